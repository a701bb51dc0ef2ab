package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A data container class for column info.
 */
public class RDbColumnInfo
{
  private String id = null;
  private String repl_sub_table_id = null;
        private String name = null;
        private short type = 0;
        private String typeName = null;
        private short keySeq = 0;
        private int length = 0;
        private int scale = 0;
        private int charOctetLength = 0;
        private boolean nullable = false;
        private Object defaultValue = null;
        private boolean replicate = false;
        private boolean subscribe = false;
        private String datafilter = null;
        private String constraint = null;
        private String targetName = null;
        private boolean targetKey = false;
        private boolean typeSupported = true;
  /**
   * Values restored into replicate and subscribe whenever setTypeSupported(true) is called.
   */
  private boolean origReplicate = false;
  private boolean origSubscribe = false;

  /*
   * Maximum length of a DB2 Everyplace column name.
   */
  public static final int MAX_DB2ECOLUMN_NAME_LENGTH = 18;


  /**
   * SOURCE turns a SYSDATE default into CURRENT <type>. TARGET uses targetName, quotes defaults,
   * appends the constraint and strips "DEFAULT NULL". MIRROR gets none of these.
   */
  public static final int MAPPINGTYPE_SOURCE = 0;
  public static final int MAPPINGTYPE_MIRROR = 1;
  public static final int MAPPINGTYPE_TARGET = 2;
  private int mappingType = MAPPINGTYPE_SOURCE;

  /**
   * When set, a target key also counts as a primary key.
   */
  private boolean isDomino;

        public static final String copyrightNotice =
"Licensed Materials -- Property of Acme Software\n" +
"(c) Copyright Acme Software, 2000-2003.\n" +
"All Rights Reserved.\n" +
"US Government Users Restricted Rights -\n" +
"Use, duplication or disclosure restricted by\n" +
"GSA ADP Schedule Contract with Acme Software.";

        /**
         * RDbColumnInfo constructor
   *
   * @param   aName Name of the column
   * @param   aType Type of the column
   * @param   aTypeName Name of the column type
   * @param   aLength length of the column
   * @param   aScale  scale of column
   * @param   aOctetLength octet length of column
   * @param   aDefaultValue default of column
   * @param   aNullable Flag indicating if column is nullable
         */

  public RDbColumnInfo(String aName, short aType, String aTypeName,
                       int aLength, int aScale,
                       int aOctetLength, Object aDefaultValue,
                       boolean aNullable)
        {
                // setType must run before setDefaultValue, because the default is converted
                // according to the current type.
                setName(aName);
                setType(aType);
                setTypeName(aTypeName);
                setLength(aLength);
                setScale(aScale);
                setCharOctetLength(aOctetLength);
                setDefaultValue(aDefaultValue);
                setNullable(aNullable);
        }

        public RDbColumnInfo()
        {
        }

        /**
   * Return a clone of the current object
   *
   * @return    RDbColumnInfo
   */

        public RDbColumnInfo cloneIt()
        {
                // Order matters here. setKeySeq comes before setTargetKey because a primary key
                // forces targetKey true. setTypeSupported clears both flags for unsupported types,
                // and the later setters cannot turn them back on. setSubscribe comes before
                // setReplicate, so a source that is replicated but not subscribed is copied
                // exactly.
                RDbColumnInfo col = new RDbColumnInfo();


    col.setId( getId() );
    col.setRepl_sub_table_id( getRepl_sub_table_id() );
                col.setName(getName());
                col.setType(getType());
                col.setTypeName(getTypeName());
                col.setKeySeq(getKeySeq());
                col.setIsDomino(isDomino());
                col.setLength(getLength());
                col.setScale(getScale());
                col.setCharOctetLength(getCharOctetLength());
                col.setNullable(isNullable());
                col.setDefaultValue(getDefaultValue());
                col.setTargetName(getTargetName());
                col.setTargetKey(isTargetKey());
                col.setTypeSupported(isTypeSupported());
    col.setOrigReplicate(getOrigReplicate());
    col.setOrigSubscribe(getOrigSubscribe());
    col.setMappingType(getMappingType());
    col.setSubscribe(isSubscribed());
    col.setReplicate(isReplicated());
    col.setDatafilter(getDatafilter());
    col.setConstraint(getConstraint());

                return col;
        }


        /**
         * Test if this column is part of a primary key
         */
        public boolean isPrimaryKey()
        {
                // && binds tighter than ||, so this reads keySeq > 0 || (isDomino &&
                // isTargetKey()).
                return getKeySeq() > 0 || isDomino && isTargetKey();
        }


        /**
         * Get the SQL for creating this column (in target table).
         * This does not prepend characters to the colum name.
         */
        public String getCreateColumnSQL()
        {
          return getCreateColumnSQL(null);
        }

        /**
         * Get the SQL for creating this column (in target table)
   *
   * @param     prependString
   * @return    String
         */
        public String getCreateColumnSQL(String prependString)
        {
                // A column without a name or type name yields an empty string rather than a
                // partial definition.
                if (getName() == null || getTypeName() == null)
                {
                  return "";
                }
                if(prependString == null)
                  prependString = "";
                  // The prefix applies only to the source name; TARGET mapping replaces it with an
                  // unprefixed targetName.
                  String aName = getName(prependString);
                String aTypeName = getTypeName();
                short aType = getType();
                int aLength = getLength();
                String aDefaultValue = null;

       if (getMappingType() == MAPPINGTYPE_TARGET)
       {
                       // getTargetName also fixes targetName to the current name if it was still
                       // null.
                       aName = getTargetName();
       }
       if (getDefaultValue() != null)
                {
                        aDefaultValue = getDefaultValue().toString();
                        // Only TARGET mapping quotes defaults, and only for quotable types whose
                        // value neither starts nor ends with a quote. For example, abc becomes
                        // 'abc'.
                        if(getMappingType() == MAPPINGTYPE_TARGET && isQuotable(aType))
                        {
                    if(!aDefaultValue.startsWith("'") && !aDefaultValue.endsWith("'"))
                    {
                      // Date and time defaults beginning with CURRENT, in any case, stay bare so
                      // they remain SQL expressions; every other quotable type is always quoted.
                      if(aType != Types.DATE &&
                         aType != Types.TIME &&
                         aType != Types.TIMESTAMP ||
                         !((String)getDefaultValue()).toUpperCase().startsWith("CURRENT"))
                             aDefaultValue = '\'' + aDefaultValue + '\'';
                        }
                        }
                }

        String sql = aName;
        sql += " ";
                // For example, "CHAR()" with length 10 gives "CHAR(10)", and with length 0 it
                // stays "CHAR()". The substring up to pos + 1 keeps the '('.
                if(aTypeName.indexOf("()") > -1) // length goes inside the parentheses of the type name
                {
                        String len = "";
                        if(aLength > 0)
                                len = String.valueOf(aLength);
                        int pos = aTypeName.indexOf("()");
                        sql += aTypeName.substring(0, pos + 1) + len + aTypeName.substring(pos + 1);
                }
        else
        {
          sql += aTypeName;  // start with typeName

                        // add length if appropriate

          if (aLength > 0 && isLengthable(aType, aTypeName))
          {
             sql += '(' + String.valueOf(aLength);
             if(isScalable(aType))
                         sql += ',' + String.valueOf(getScale());
             sql += ')';
          }
        }

                // add default value
                if (aDefaultValue != null)
                {
                        sql += " DEFAULT ";
                                // For example, a SYSDATE default (any case) on a DATE column under
                                // SOURCE mapping gives "DEFAULT CURRENT DATE".
                                if (getMappingType() == MAPPINGTYPE_SOURCE && aDefaultValue.toUpperCase().equals("SYSDATE"))
                                        sql += "CURRENT " + aTypeName;
                                else
                                        sql += aDefaultValue;
                }

                // add not null
    if (!isNullable())
        sql += " NOT NULL";

                String cnst = getConstraint();
                if (getMappingType() == MAPPINGTYPE_TARGET){
                        if (cnst != null && cnst.length() > 0){
                                // Semicolons become spaces so the appended constraint carries no
                                // statement terminator.
                                sql += ' ' + cnst.replace(';',' ');
                        }
                }


                // Removes the literal text wherever it occurs and leaves the spaces around it in
                // place.
                if (getMappingType() == MAPPINGTYPE_TARGET)
                        return DSYUtilities.replace(sql, "DEFAULT NULL", "");
                else
                        return sql;
        }


        /**
         * Return true if the given type may have a scale in its definition

   * @param     aType short   Specifies the data type

   * @return    boolean
         */
        public boolean isScalable(short aType)
        {
                // Only these types get ",scale" inside the length parentheses.
                switch (aType)
                {
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                                return true;
                }
                return false;
        }

        /**
         * Return true if the given type may have a length in its definition

    * @param     aType short   Specifies the data type
    * @param     typename String Specifies the type name

    * @return    boolean
         */
        public boolean isLengthable(short aType, String typename)
        {
      // This type name never takes a length, whatever its type code.
      if(typename != null && typename.equalsIgnoreCase("LONG VARCHAR FOR BIT DATA"))
                    return false;

      switch (aType)
                {
                        case Types.NVARCHAR:
                        case Types.ROWID:
                        case Types.VARBINARY:
                        case Types.BINARY:
                        case Types.CHAR:
                        case Types.NUMERIC:
                        case Types.DECIMAL:
                        case Types.VARCHAR:
                        case Types.BLOB:
                        case Types.CLOB:
                                return true;
            // Long types take a length only when named BLOB or CLOB; otherwise they fall through
            // to default and return false.
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
                if(typename != null &&
                   (typename.equalsIgnoreCase("BLOB") || typename.equalsIgnoreCase("CLOB")))
                      return true;
            default:
                                return false;
                }
        }


        /**
         * Return true if the type of this column needs quotes in SQL

    * @return    true if the type needs quotes in SQL
         */
        public boolean isQuotable()
        {
          return isQuotable(type);
        }

        /**
         * Return true if the given type needs quotes in SQL

    * @param     aType short   Specifies the data type

    * @return    true if the type needs quotes in SQL
   *
         */
        public boolean isQuotable(short aType)
        {
                // Numeric and large object types are written unquoted.
                switch (aType)
                {
                        case Types.CHAR:
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                        case Types.BINARY:
                        case Types.VARBINARY:
                        case Types.LONGVARBINARY:
                        case Types.DATE:
                        case Types.TIME:
                        case Types.TIMESTAMP:
                                return true;
                }
                return false;
        }

        /**
         * Get the attribute for SQL
         */
  public String getSQLKey()
        {
                // The flag is converted with toYN and then quoted like the other attributes.
                return getSQLKey(DSYUtilities.toYN(isTargetKey()));
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLKey(String s)
        {
    return DSYUtilities.quote(s, false);
        }

        /**
         * Get the attribute for SQL
         */
        public String getSQLSource()
        {
                return getSQLSource(getName());
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLSource(String s)
        {
                return DSYUtilities.quote(s, false);
        }

        /**
         * Get the attribute for SQL
         */
        public String getSQLTarget()
        {
                return getSQLTarget(getTargetName());
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLTarget(String s)
        {
                return DSYUtilities.quote(s, false);
        }

        /**
         * Get the attribute for SQL
         */
        public String getSQLConstraint()
        {
                return getSQLConstraint(getConstraint());
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLConstraint(String s)
        {
                // Constraint and datafilter are the only attributes quoted with the second
                // argument true.
                return DSYUtilities.quote(s, true);
        }

        /**
         * Get the attribute for SQL
         */
        public String getSQLDatafilter()
        {
                return getSQLDatafilter(getDatafilter());
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLDatafilter(String s)
        {
                return DSYUtilities.quote(s, true);
        }

 /**
         * Get the attribute for SQL
         */
  public String getSQLId()
        {
    return getSQLId(getId());
        }

        /**
         * Get the attribute for SQL
         */
  public static String getSQLId(String s)
        {
    // Ids go through quoteId, not quote.
    return DSYUtilities.quoteId(s, false);
        }

  /**
         * Get the attribute for SQL
         */
  public String getSQLRepl_sub_table_id()
        {
    return getSQLRepl_sub_table_id(getRepl_sub_table_id());
        }

        /**
         * Get the attribute for SQL
         */
  public static String getSQLRepl_sub_table_id(String s)
        {
    return DSYUtilities.quoteId(s, false);
        }

 /**
         * Get the attribute for SQL
         */
  public String getSQLSubscribe()
        {
                return getSQLSubscribe(DSYUtilities.toYN(isSubscribed()));
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLSubscribe(String s)
        {
    return DSYUtilities.quote(s, false);
        }

  /**
         * Get the attribute for SQL
         */
  public String getSQLReplicate()
        {
                return getSQLReplicate(DSYUtilities.toYN(isReplicated()));
        }

        /**
         * Get the attribute for SQL
         */
        public static String getSQLReplicate(String s)
        {
    return DSYUtilities.quote(s, false);
        }


        /**
         * Test if a datafilter is required
   *
   * @return    boolean
         */
  public boolean requiresDatafilter(boolean isInsert)
  {
    return requiresDatafilter(isReplicated(), isSubscribed(), isInsert);
  }

  /**
         * Test if a datafilter is required
   *
         */
  private boolean requiresDatafilter(boolean aIsReplicated,
                           boolean aIsSubscribed, boolean isInsert)
        {
                // All five conditions must hold: insert, replicated, not subscribed, NOT NULL, and
                // no default. These are the allowsDatafilter conditions plus two more, so a
                // required datafilter is always an allowed one.
                return !aIsSubscribed && aIsReplicated &&
                                isInsert && !isNullable() && getDefaultValue() == null;
        }

        /**
         * Test if a datafilter is allowed
   *
   * @return   boolean
         */
  public boolean allowsDatafilter(boolean isInsert)
        {
    return allowsDatafilter(isReplicated(), isSubscribed(), isInsert);
        }

  /**
         * Test if a datafilter is allowed
   *
   * @param    aIsReplicated boolean if replicated
   * @param    aIsSubscribed boolean if subscribed
         */
        private boolean allowsDatafilter(boolean aIsReplicated,
                          boolean aIsSubscribed, boolean isInsert)
        {
    return !aIsSubscribed && aIsReplicated &&
                isInsert;
  }



        /**
         * Get the id
   *
   * @return    String
         */
  public String getId()
        {
                return id;
        }

        /**
         * Set the id
         */
  public void setId(String param)
        {
                this.id = param;
  }

  /**
         * Get the repl_sub_table_id
   *
   * @return    String
         */
  public String getRepl_sub_table_id()
        {
    return repl_sub_table_id;
        }

        /**
         * Set the repl_sub_table_id
         */
  public void setRepl_sub_table_id(String param)
        {
    this.repl_sub_table_id = param;
        }

        /**
         * Get the name
         */
        public String getName()
        {
                return getName(null);
        }

        /**
         * Get the name with ability to prepend characters

    * @return    String

         */
        public String getName(String prependCharacter)
        {
                // A null or empty prefix, or a null name, returns the name unchanged.
                if (prependCharacter == null || prependCharacter.length() == 0 || name == null)
                        return name;

                // for quoted names the characters are inserted after the opening quote

                if (name.startsWith("\"") && name.endsWith("\""))
                        return name.substring(0, 1) + prependCharacter + name.substring(1);
                else
                        return prependCharacter + name;
        }

        /**
         * Set the name
         */
        public void setName(String param)
        {
                name = param;
        }

        /**
         * Get the type
         */
        public short getType()
        {
                return type;
        }

        /**
         * Set the type.
         * This also encodes the isSupported attribute
         * (Non supported Types are encoded with a type of 1111)
         */
        public void setType(short param)
        {
                type = param;
                // 1111 is java.sql.Types.OTHER. Marking the type unsupported clears replicate and
                // subscribe, and setting another type later does not mark it supported again.
                if (type == 1111)  // encoding for non-supported Types
                        setTypeSupported(false);
        }

        /**
         * Get the type name
         */
        public String getTypeName()
        {
                return typeName;
        }

        /**
         * Set the type name
         */
        public void setTypeName(String param)
        {
                typeName = param;
        }

        /**
         * Get the key sequence
    @return    short
         */
        public short getKeySeq()
        {
                return keySeq;
        }

        /**
         * Set the key sequence
         */
        public void setKeySeq(short param)
        {
                keySeq = param;
        }

        /**
         * Set the key sequence
   *
   * @param     param   Key sequence
         */
        public void setKeySeq(int param)
        {
                // The int is narrowed to short, so 32768 becomes -32768, and isPrimaryKey then
                // treats the column as a non-key.
                keySeq = (short)param;
        }

        /**
         * Get the length
         */
        public int getLength()
        {
                return length;
        }

        /**
         * Set the length
         */
        public void setLength(int param)
        {
                length = param;
        }

        /**
         * Get the scale
         */
        public int getScale()
        {
                return scale;
        }

        /**
         * Set the scale
         */
        public void setScale(int param)
        {
                scale = param;
        }

        /**
         * Get the octet length
         */
        public int getCharOctetLength()
        {
                return charOctetLength;
        }

        /**
         * Set the octet length
         */
        public void setCharOctetLength(int param)
        {
                charOctetLength = param;
        }

        /**
         * Get the nullability
         */
        public boolean isNullable()
        {
                return nullable;
        }

        /**
         * Set the nullability
         */
        public void setNullable(boolean state)
        {
                nullable = state;
        }

        /**
         * Set the nullability
         */
        public void setNullable(String param)
        {
                nullable = DSYUtilities.isY(param);
        }

        /**
         * Get the default value
         */
        public Object getDefaultValue()
        {
                return defaultValue;
        }

        /**
         * Set the default value
         */

  public void setDefaultValue(Object param)
        {
                // Only strings are converted; other objects are stored as given. "NULL" in any
                // case becomes null. A DECIMAL or NUMERIC default that is not a valid number makes
                // the BigDecimal constructor throw NumberFormatException.
                if (param != null && param instanceof String)
                {
                        String s = ((String)param);
                        if (s.equalsIgnoreCase("NULL"))
                                param = null;
                        else if (  type == Types.DECIMAL || type ==  Types.NUMERIC  )
                                param = new BigDecimal(s);
                        else if (  type ==  Types.DATE  || type ==  Types.TIME  || type == Types.TIMESTAMP  )
                        {
                                // For date and time types, a blank or (after trimming) "NULL"
                                // default becomes null, and CURRENT_X becomes CURRENT X. Other
                                // strings are kept as they are.
                                if (s.trim().equals(""))
                                        param = null;
                                else if (s.trim().equals("NULL"))
                                        param = null;
                                else if (s.indexOf("CURRENT_") > -1)
                                {
                                        s = DSYUtilities.replace(s, "CURRENT_TIMESTAMP", "CURRENT TIMESTAMP");
                                        s = DSYUtilities.replace(s, "CURRENT_TIME", "CURRENT TIME");
                                        s = DSYUtilities.replace(s, "CURRENT_DATE", "CURRENT DATE");
                                        param = s;
                                }
                        }
                }

                defaultValue = param;
        }


        /**
         * Get the replication flag
         */
        public boolean isReplicated()
        {
                return replicate;
        }

        /**
         * Set the replication flag
         */
        public void setReplicate(boolean state)
        {
                // This setter and setSubscribe together keep two rules: subscribed implies
                // replicated, and an unsupported type has neither flag. The mutual calls stop
                // after one step, because each call then finds the rule already holds.
                replicate = state;
                if (!isTypeSupported()) // non-supported types are never replicated
                        replicate = false;
                if (!isReplicated() && isSubscribed())
                        setSubscribe(false);
        }

        /**
         * Get the subscribing flag
         */
        public boolean isSubscribed()
        {
                return subscribe;
        }

        /**
         * Set the subscribing flag
         */
        public void setSubscribe(boolean state)
        {
                subscribe = state;
                if (!isTypeSupported()) // non-supported types are never subscribed
                        subscribe = false;
                // Subscribing switches replication on, whereas clearing replication clears
                // subscription.
                if (!isReplicated() && isSubscribed())
                        setReplicate(true);
        }

        /**
         * Get the datafilter
         */
        public String getDatafilter()
        {
                return datafilter;
        }

        /**
         * Set the datafilter
         */
        public void setDatafilter(String param)
        {
                datafilter = param;
        }

        /**
         * Get the constraint
         */
        public String getConstraint()
        {
                return constraint;
        }

        /**
         * Set the constraint
         */
        public void setConstraint(String param)
        {
                constraint = param;
        }

        /**
         * Get the target name
         */
        public String getTargetName()
        {
          // The name is captured on first read, and a later setName does not change it. Setting
          // null makes it follow the name again.
          if(targetName == null)
            targetName = getName();
                return targetName;
        }

        /**
         * Set the target name
         */
        public void setTargetName(String param)
        {
                targetName = param;
        }

        /**
         * Get the target key flag
         */
        public boolean isTargetKey()
        {
                return targetKey;
        }

        /**
         * Set the target key flag
         */
        public void setTargetKey(boolean state)
        {
                // A primary key column is always a target key, so false is ignored while keySeq >
                // 0. Call this after setKeySeq.
                targetKey = state;

        if (isPrimaryKey())
          targetKey = true;
        }

        /**
         * Test if the type is supported
         */
        public boolean isTypeSupported()
        {
                return typeSupported;
        }

        /**
         * Set if the type is supported or not.
   *
         */
        public void setTypeSupported(boolean param)
        {
                typeSupported = param;
                if ( !typeSupported )
                {
                        setReplicate(false);
                        setSubscribe(false);
                }
        else
        {
          // Subscribe is restored first, so an original replicate of false also clears a restored
          // subscribe.
          setSubscribe(getOrigSubscribe());
          setReplicate(getOrigReplicate());
        }
        }


        /**
         * Get the mapping type
         */
        public int getMappingType()
        {
                return mappingType;
        }

        /**
         * Set the mapping type
         */
        public void setMappingType(int param)
        {
                mappingType = param;
        }

  /**
   * Get the original replicate
   */
  public boolean getOrigReplicate()
  {
    return origReplicate;
  }

  /**
   * Set the original replicate
   */
  public void setOrigReplicate(boolean param)
  {
    origReplicate = param;
  }

  /**
   * Get the original subscribe
   */
  public boolean getOrigSubscribe()
  {
    return origSubscribe;
  }

  /**
   * Set the original subscribe
   */
  public void setOrigSubscribe(boolean param)
  {
    origSubscribe = param;
  }

  public void setIsDomino(boolean isDomino)
  {
        this.isDomino = isDomino;
  }

  public boolean isDomino()
  {
        return this.isDomino;
  }


  /**
   * String representation of object
   */
  public String toString()
  {
    // getTargetName fixes targetName as a side effect, even when only printing.
    return "RDbColumnInfo" +
                        " --> name=" + getName() +
                        "; type=" + getType() +
                        "; typeName=" + getTypeName() +
                        "; length=" + getLength() +
                        "; defaultValue=" + getDefaultValue() +
                        "; typeSupported=" + isTypeSupported() +
                        "; nullable=" + isNullable() +
                        "; isPrimaryKey=" + isPrimaryKey() +
                        "; isSubscribed=" + isSubscribed() +
                        "; isReplicated=" + isReplicated() +
                        "; datafilter=" + getDatafilter() +
                        "; constraint=" + getConstraint() +
                        "; targetName=" + getTargetName() +
                        "; isTargetKey=" + isTargetKey() +
                        "; mappingType=" + getMappingType() +
                        "; origSubscribe=" + getOrigSubscribe() +
                        "; origReplicate=" + getOrigReplicate() +
                        "; id=" + getId();

  }

}
