/*
 * Holds the database, schema and mirror names that identify one mapped table, and gives
 * TableMapper its equality and hash code.
 */
package com.ibm.db2ess.repl;

public class TableMapperKey {
    public static final String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  "
  +"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
  +"Contract with Example Vendor Inc."; //$NON-NLS-1$
    private String myDb_ = null;
    private String mySchema_ = null;
    private String myMirror_ = null;

    TableMapperKey(String iDbName, String iSchemaName, String iMirrorName) {
        myDb_ = iDbName;
        mySchema_ = iSchemaName;
        myMirror_ = iMirrorName;
    }

    public boolean equals(Object iKey) {
        // database names compare case-insensitively, schema and mirror names exactly
        if (!(iKey instanceof TableMapperKey) || !myDb_.equalsIgnoreCase(((TableMapperKey)iKey).getDb())
            || !mySchema_.equals(((TableMapperKey)iKey).getSchema())
            || !myMirror_.equals(((TableMapperKey)iKey).getMirror())) {
                return false;
        }
        return true;
    }

    /**
     * Hashing only the mirror name stays consistent with equals, which ignores database-name case;
     * keys that differ only in database or schema land in the same bucket. All three names must be
     * non-null for equals, and the mirror name must be non-null for hashCode.
     */
    public int hashCode() {return myMirror_.hashCode();}

    String getDb(){
        return myDb_;
    }

    String getSchema(){
        return mySchema_;
    }

    String getMirror(){
        return myMirror_;
    }

    public String toString() {
        return new String("TableMapper key for database " + myDb_
                          + ", table "
                          + mySchema_ + "."
                          + myMirror_);
    }

}
