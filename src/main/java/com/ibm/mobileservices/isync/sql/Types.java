package com.ibm.mobileservices.isync.sql;

/**
 * Minimum support in WTK for the types
 * we actually use.
 * 
 */
public interface Types {

    /**
     * The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL value
     * <code>NULL</code>.
     */

    final short NULL = (short) 0;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>CHAR</code>.
     */

    final short CHAR = (short) 1;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>LONGVARCHAR</code>.
     *
     */

    final short LONGVARCHAR = (short) -1;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>NUMERIC</code>.
     */

    final short NUMERIC = (short) 2;
    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>DECIMAL</code>.
     */

    final short DECIMAL = (short) 3;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>INTEGER</code>.
     */

    final short INTEGER = (short) 4;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>SMALLINT</code>.
     */

    final short SMALLINT = (short) 5;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>BIGINT</code>.
     */

    final short BIGINT = (short) -5;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>TINYINT</code>.
     */

    final short TINYINT = (short) -6;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>FLOAT</code>.
     */

    final short FLOAT = (short) 6;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>BIT</code>.
     */


    final short BIT = (short) -7;
 
    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>REAL</code>.
     */

    final short REAL = (short) 7;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>DOUBLE</code>.
     */

    final short DOUBLE = (short) 8;
    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>VARCHAR</code>.
     */

    final short VARCHAR = (short) 12;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>DATE</code>.
     */

    final short DATE = (short) 91;

    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>TIME</code>.
     */

    final short TIME = (short) 92;


    /**
     * <P>The constant in the Java programming language, sometimes referred
     * to as a type code, that identifies the generic SQL type 
     * <code>TIMESTAMP</code>.
     */

    final short TIMESTAMP = (short) 93;


    /**
     * The constant in the Java programming language, sometimes referred to
     * as a type code, that identifies the generic SQL type
     * <code>BLOB</code>.
     */

    final short BLOB = (short) 2004;

}
