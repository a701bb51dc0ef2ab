package com.ibm.db2ess.metadata.datasrc;

/**
 * Implemented by objects which hold RDbTableInfos, to let others look up a table.
 * 
 */
public interface TableHolder {
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " + 
        "All Rights Reserved.  US Government Users Restricted Rights - Use, " + 
        "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Lookup methods for the held tables. The single-argument form accepts a name with or without
     * a schema period and returns null when not found.
     */
    public RDbTableInfo[] getTables();
    public RDbTableInfo getTable(String schema, String name);
    /**
     * Given a name with or without a period, look up a table in the table holder.
     * If not found, return null, else the table.
     */ 
    public RDbTableInfo getTable(String name);
}
