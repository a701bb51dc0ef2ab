/*
 * Holds a schema and table pair and a qualified name derived from them, which equals, hashCode,
 * toString and fullName all use. Null parts become "". A non-empty schema gives "SCHEMA.TABLE",
 * otherwise the name is just the table: ("APP","T1") gives "APP.T1", and (null,"T1") gives "T1".
 */
package com.ibm.db2ess.metadata.util;

public class TableName
{
  String schema;
  String table;
  String name;

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

  public TableName(String s, String t)
  {
    if (s == null) s = "";
    if (t == null) t = "";
    schema = s;
    table = t;
    if (s.length() > 0)
        name = s + '.' + t;
    else
       name = t;
  }

  public boolean equals(Object other)
  {
     if (other == null) return false;
    if (other instanceof TableName)
    {
    TableName tn = (TableName) other;
    // The comparison is case-sensitive on the joined name, so "app.t1" differs from "APP.T1". ("",
    // "A.B") equals ("A", "B"), since both produce "A.B".
    return (name.equals(tn.name));
    }
    else {
    return false;
    }
  }

  public int hashCode()
  {
    return name.hashCode();
  }

  public String toString()
  {
   return name;
  }

  public String getTableName()
  {
    return table;
  }

  public String getSchemaName()
  {
    return schema;
  }

  public String fullName()
  {
   return name;
  }
}
