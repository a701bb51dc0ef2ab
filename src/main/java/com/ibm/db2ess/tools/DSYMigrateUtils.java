package com.ibm.db2ess.tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * 
 * This class implements static util functions shared among the DSYMigrate tool.
 * If there are multiple versions, functions shared among multiple versions should
 * go here. Function uniq to specific versions should not go in this class.
 *
 */
class DSYMigrateUtils {
    public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2004-2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

    /**
     * drops db entity
     * 
     * @param iCon
     * @param iName
     * @param iType
     * @throws SQLException
     */
    static void dropDbEntity(Connection iCon, String iName, String iType)
        throws SQLException
    {
        // iType and iName are inserted unquoted, so both must already be valid SQL text.
        String sql = "DROP " + iType + " " + iName;
        // Dropping is idempotent: only the not-found error is swallowed, every other SQL error
        // propagates.
        try 
        {
            executeUpdate(iCon,sql);
        }
        catch (SQLException e)
        {
        	// -204: object does not exist
        	if ( e.getErrorCode() != -204)
        		throw e;
        }    
    }
    
    /**
     * drops table and all assocoated triggers
     * @param iCon
     * @param iTable
     * @throws SQLException
     */
    static void dropTableAndTriggers(Connection iCon, String iTable)
        throws SQLException {
        // Triggers are dropped before the table; a failure while listing or dropping them is only
        // printed, and the table drop still runs.
        ArrayList triggers = null;
        try {
            triggers = getAssociatedTriggers(iCon,iTable);
            Iterator iter = triggers.iterator();
            while (iter.hasNext()) {
                dropDbEntity(iCon,(String)iter.next(),"TRIGGER");
            }
        }
        catch (SQLException e) {
            System.out.println(e.toString());
        }
        dropDbEntity(iCon,iTable,"TABLE");

    }
    /*
     * Clears table rows
     */
    static void emptyTable(Connection iCon, String iTable)
        throws SQLException {
        // Empties the table in one statement instead of deleting row by row; all rows are removed.
        String sql = "ALTER TABLE " + iTable +
            " ACTIVATE NOT LOGGED INITIALLY WITH EMPTY TABLE";
        executeUpdate(iCon,sql);
    }
    
    /**
     * executes an update statement
     */
    static int executeUpdate(Connection iCon, String iSql)
        throws SQLException {
        return executeUpdate(iCon,iSql,true);
    }
    
    static int executeUpdate(Connection iCon, String iSql, boolean iTrace)
        throws SQLException {
        // The statement is closed in finally even when the update throws.
        Statement stmt = null;
        int ret = 0;
        try {
        	if (iTrace) 
	            System.out.println("Executing " + iSql + ".");
            stmt = iCon.createStatement();
            ret = stmt.executeUpdate(iSql);
            if (iTrace)
	            System.out.println(String.valueOf(ret) + " row(s) affected.");
        }
        finally {
            if (stmt != null)
                stmt.close();
        }
        return ret;
    }
    
    /**
     * executes a arraylist of updates
     */
    static int executeUpdates(Connection iCon, ArrayList iSql)
        throws SQLException {
        Statement stmt = null;
        int ret = 0;
        // Returns the sum of affected row counts; the first failure propagates and the remaining
        // statements are not run.
        Iterator iter = iSql.iterator();
        while(iter.hasNext()) {
            ret += executeUpdate(iCon,(String)iter.next());
        }
        return ret;
    }

    /**
     * get all triggers associated with a given table
     * @throws SQLException
     */
    static ArrayList getAssociatedTriggers(Connection iCon, String iTable)
        throws SQLException {
        ArrayList ret = new ArrayList();
        // Splits "S.T" into schema "S" and table "T"; the schema is used in the query when given.
        StringTokenizer tok = new StringTokenizer(iTable,".");
        String tblName = null;
        String tblSchema = null;
        DSYDbObject dbobj = null;
        ResultSet rs = null;
        while (tok.hasMoreTokens()) {
            tblSchema = tblName;
            tblName = tok.nextToken();
        }

        String sql = "SELECT SCHEMA,NAME"+
            " FROM SYSIBM.SYSTRIGGERS" +
            " WHERE TBNAME = " + "'" + String.valueOf(tblName).replace("'", "''") + "'" +
            (tblSchema != null ? " AND TBCREATOR = ?" : "");
        PreparedStatement ps = null;
        try {
            System.out.println("Executing " + sql + ".");
            ps = iCon.prepareStatement(sql);
            if (tblSchema != null)
                ps.setString(1, tblSchema);
            dbobj = new DSYDbObject(ps.executeQuery(), ps);
            rs = dbobj.getResultSet();
            while (rs.next()) {
                // Builds "SCHEMA.NAME", the form dropDbEntity takes; only the schema is trimmed.
                String trigger = rs.getString("SCHEMA").trim() + "." + rs.getString("NAME");
                ret.add(trigger);
            }
            return ret;
        }
        finally {
            rs = null;
            // Closing the DSYDbObject releases its result set and statement.
            if (dbobj != null)
                dbobj.close();
            else if (ps != null)
                ps.close();
        }
    }

    /**
     * Returns a Connection to iDbName
     *
     * @param iDbName
     * @param iUser
     * @param iPw
     * @return Connection
     * @throws Exception
     */
    static Connection getDbConnection(String iDbName, String iUser, String iPw)
        throws Exception {
        Connection ret = null;
        try {
            String jdbcURL = iDbName;
            // A value without a colon is treated as a DB2 alias: "SAMPLE" becomes
            // "jdbc:db2:SAMPLE"; full URLs pass through unchanged.
            if (jdbcURL.indexOf(":") == -1)
                jdbcURL = "jdbc:db2:" + jdbcURL;
                
            // Load the DB2 JDBC app driver and register it if not yet registered.
            Class driverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
            // Registers the driver only if no registered driver is of that class, so repeated
            // calls do not add duplicates.
            Enumeration tEnum = DriverManager.getDrivers();
            boolean tHaveDriver = false;
            while (tEnum.hasMoreElements()) {
                if (tEnum.nextElement().getClass().equals(driverClass)) {
                    tHaveDriver = true;
                    break;
                }
            }
            if (!tHaveDriver)   
                DriverManager.registerDriver((Driver)driverClass.newInstance());
            
            ret = DriverManager.getConnection(jdbcURL, iUser, iPw);
            return  ret;
        }
        catch (Exception e) {
            System.out.println("Unable to get database connection for " + iDbName + ", reason: " + e.toString());
            throw e;
        }
    }
    
    /**
     * Returns the database version for a given JDBC connection
     * @throws IllegalStateException
     */
    static int getDbMajorVersion(Connection iCon) {
        int ret = 0;
        try {
            DatabaseMetaData metadata = iCon.getMetaData();
            String version = metadata.getDatabaseProductVersion();
            // Takes the part before the first dot: "08.01.0000" gives 8. Any failure, such as a
            // non-numeric part, becomes IllegalStateException.
            StringTokenizer tok = new StringTokenizer(version,".");
            String majorVersion = tok.nextToken();
            ret = Integer.parseInt(majorVersion);
            return ret;
        }
        catch (Exception e) {
            System.out.println("Unable to get database version for " + iCon.toString() + ", reason: " + e.toString());
            throw new IllegalStateException("Database version not found.");
        }
    }
    
    /**
     * Returns a DSYDbObject
     * @param iCon
     * @param iSql
     * @return DSYDbObject (encapsulates a ResultSet)
     * @throws SQLException
     */
    static DSYDbObject getDbObject(Connection iCon, String iSql)
        throws SQLException {
        return getDbObject(iCon,iSql,true);
    }

    /**
     * Returns a DSYDbObject
     * @param iCon
     * @param iSql
     * @return DSYDbObject (encapsulates a ResultSet), or null if the query fails
     * @throws SQLException
     */
    static DSYDbObject getDbObject(Connection iCon, String iSql, boolean iTrace)
    	throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        DSYDbObject ret = null;
        try {
        	if (iTrace) 
	            System.out.println("Executing " + iSql + ".");
            stmt = iCon.createStatement();
            rs = stmt.executeQuery(iSql);
            // On success the DSYDbObject owns both the result set and the statement, and the
            // caller must close it.
            ret = new DSYDbObject(rs,stmt);
        }
        catch (SQLException e) {
            // On a failed query both handles are closed, close errors are ignored, and ret stays
            // null, so callers must check for null.
            try{if (rs != null) rs.close();}catch (SQLException e1) {}
            rs = null;
            try{if (stmt != null) stmt.close();}catch (SQLException e1) {}
            stmt = null;
        }
        return ret;
    }
    
    /**
     * Returns true if the database version for the given connection is v8
     * @param iCon
     * @return boolean
     */
    static boolean isV8(Connection iCon) {
        // Any major version other than 8 gives false; an unreadable version throws
        // IllegalStateException instead.
        int version = getDbMajorVersion(iCon);
        return (version == 8);
    }
    
}
