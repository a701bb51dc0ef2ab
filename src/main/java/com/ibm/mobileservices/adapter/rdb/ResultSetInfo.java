package com.ibm.mobileservices.adapter.rdb;

import java.sql.ResultSet;

/**
 * data structure holding a query result together with its database,
 * table name and table layout
 * 
 */

public class ResultSetInfo {
    /**
     * Holds plain references to what the caller passes in. This class never reads from or closes
     * the ResultSet, so closing it stays with whoever created it.
     */
    private String tableName_;
    private String databaseName_;
    private ResultSet rs_;
    private TableInfo tableInfo_;
    
	public static final String copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
			    
    /**
     * ResultSetInfo constructor
     * 
     * @param rs - the actual results from a query
     * @param databaseName - the name of the database from which we retrieved the data
     * @param tableName - the table that was intially queried
     * @param tableInfo - the record layout for the table
     */
    public ResultSetInfo(ResultSet rs, String databaseName, String tableName, TableInfo tableInfo) {
        // Nulls are accepted for every argument; only toString guards against them.
        rs_ = rs;
        databaseName_ = databaseName;
        tableName_ = tableName;
        tableInfo_ = tableInfo;
    }
    
    /**
     * getDatabaseName is a protected method which returns the name of the database,
     * in which the records are stored.
     * 
     * @return the database name in which the records are stored
     */
    protected String getDatabaseName() {
        return databaseName_;
    }
    
    /**
     * getResultSet is a protected method which returns the ResultSet containing
     * the query results.
     * 
     * @return ResultSet containing the query results
     */
    protected ResultSet getResultSet() {
        return rs_;
    }
    
    /**
     * getTableInfo is a protected method which returns the TableInfo object 
     * describing the record layout of the table
     * 
     * @return TableInfo with the record layout
     */
    protected TableInfo getTableInfo() {
        return tableInfo_;
    }
    
    /**
     * getTableName is a protected method  which returns the table name associated 
     * with the data in the ResultSet
     * 
     * @return the table name 
     */
    protected String getTableName() {
        return tableName_;
    }    
    
  
    /**
     * Null names print as empty, e.g. database DB1 with a null table gives "ResultSetInfo
     * /'database:DB1 tableName: /'".
     */
    public String toString() {
        String database = "";
        String tableName = "";
        if (databaseName_ != null)
            database = databaseName_;
        if (tableName_ != null)
            tableName = tableName_;
        return "ResultSetInfo /'database:" + database + " tableName: "
            + tableName + "/'";
    }
}
