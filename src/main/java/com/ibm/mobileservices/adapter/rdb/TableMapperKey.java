package com.ibm.mobileservices.adapter.rdb;

/**
 * Lookup key for a TableMapper. Fields are not null-checked, so a null database or mirror name in
 * this key makes equals or hashCode throw NullPointerException.
 */
public class TableMapperKey {
    public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    /**
     * Constructor - builds key
     */
    TableMapperKey(String iDbName, String iSchemaName, String iMirrorName) {
        myDb_ = iDbName;
        mySchema_ = iSchemaName;
        myMirror_ = iMirrorName;
    }

    /**
     * Get a value indicating whether this object equals another
     * @return a value indicating whether this object equals another
     */
    public boolean equals(Object iKey) {
        // Database names match regardless of case; schema and mirror names must match exactly.
        if ( iKey instanceof TableMapperKey ) {
            // Compare each field; the database name ignores case
            if (    myDb_.equalsIgnoreCase( ((TableMapperKey) iKey).getDb()     )
                 && mySchema_.equals( ((TableMapperKey) iKey).getSchema() )
                 && myMirror_.equals( ((TableMapperKey) iKey).getMirror() ) )
             return ( true );
        }
        return ( false );
    }

    /**
     * @return the object's hash code for use in a hashmap
     */
    public int hashCode() {
        // Hashing only the mirror name, which equals compares exactly, gives keys whose database
        // names differ only in case the same hash, as equals requires.
        return ( myMirror_.hashCode() );
    }

    /**
     * get the db name
     */
    String getDb() {
        return (myDb_);
    }

    /**
     * Get the schema name
     */
    String getSchema() {
        return (mySchema_);
    }

    /**
     * Get the mirror table name
     */
    String getMirror() {
        return (myMirror_);
    }

    public String toString() {
        return (new String("TableMapper key for database " + myDb_ + ", table " +
                           mySchema_ + "." + myMirror_));
    }

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------

    // Key fields
    private String     myDb_        = null;
    private String     mySchema_    = null;
    private String     myMirror_    = null;
}
