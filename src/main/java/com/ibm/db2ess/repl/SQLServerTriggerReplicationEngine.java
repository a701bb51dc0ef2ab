/*
 * Adapts the Sybase trigger replication engine to Microsoft SQL Server, mainly by overriding how
 * it checks for tables, classifies constraint errors, locks rows and tables, and builds
 * history-table columns. The setup transaction hooks switch the shared master_ connection to
 * manual commit, and rollback or commit only while auto-commit is off. A lock taken by
 * lockMasterTable with HOLDLOCK is kept until the transaction ends, so it outlasts the query only
 * after setupMasterTransactionForSetup has run. History columns are copied as declared, without
 * the parent's per-column NULL or DEFAULT 0 suffixes.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * SQLServerTriggerReplicationEngine is the replication engine class used  for
 * Microsoft SQL replication capture.
 */
public class SQLServerTriggerReplicationEngine
    extends SybTriggerReplicationEngine
{
    public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * SQLSTATE class 23000 covers every integrity-constraint violation, so any such error counts
     * as a conflict in isPkConflict.
     */
    private static final String MSSQL_CONSTRAINT_VIOLATION_SQLSTATE = "23000";

    /**
     * Reports whether DSYRC and its refCount column can be queried; any SQLException, not only a
     * missing table, yields false.
     */
    protected boolean doesRefCountTableExist() throws SQLException
    {
        String methodName = "doesRefCountTableExist";
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry(getClass().getName(), methodName, null);
        }

        boolean refCountTableExists = false;

        // Created outside the try, so a failure here propagates to the caller instead of being
        // read as a missing table.
        Statement stmt = this.master_.createStatement();
        ResultSet rs = null;
        try
        {
            // The 1=0 predicate returns no rows, so the query only proves the table and column
            // resolve.
            String sqlString = "SELECT refCount FROM DSYRC WHERE 1=0";

            if( DSYUtilities.tracingSQL() )
            {
                DSYUtilities.traceSQL(getClass().getName(), methodName, null,
                                sqlString);
            }
            rs = stmt.executeQuery(sqlString);

            refCountTableExists = true;

        }
        catch( SQLException se )
        {
            if( DSYUtilities.tracingInfo() )
            {
                DSYUtilities.traceInfo(getClass().getName(), methodName, se
                            .toString());
                DSYUtilities
                            .traceInfo(
                                       getClass().getName(),
                                       methodName,
                                       "This is normal during the first subscription creation because the ref count table has not been created yet.");
            }
        }
        finally
        {
            // Either close can throw SQLException from the finally block, which would replace the
            // method's result.
            if( rs != null )
            {
                rs.close();
                rs = null;
            }

            if( stmt != null )
            {
                stmt.close();
                stmt = null;
            }
        }

        if( DSYUtilities.tracingInfo() )
        {
            DSYUtilities.traceInfo(getClass().getName(), methodName,
                             "8920:MS: refCountTableExists="
                                         + refCountTableExists);
        }
        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit(getClass().getName(), methodName, null);
        }
        return refCountTableExists;

    }

    protected boolean isPkConflict(SQLException sqlException)
    {
        String methodName = "isPkConflict";
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry(getClass().getName(), methodName,
                              new Object[] { sqlException });
        }

        // A null SQLSTATE gives false, because equals on the constant handles a null argument.
        boolean isPkConflict = MSSQL_CONSTRAINT_VIOLATION_SQLSTATE.equals( sqlException.getSQLState() );

        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit(getClass().getName(), methodName,
                             new Object[] { String.valueOf(isPkConflict) });
        }
        return isPkConflict;
    }

    /**
     * Returns a new string with the lock hint placed before the where clause, without changing the
     * buffer; for example " WHERE ID=1" becomes " WITH (UPDLOCK) WHERE ID=1". Callers must append
     * the result right after the table name, where SQL Server expects table hints.
     */
    protected String addRRIsolationClause(StringBuffer whereClause)
    {
        StringBuffer isolationClause = new StringBuffer(" WITH (UPDLOCK)");
        return isolationClause.append(whereClause.toString()).toString();
    }

    protected String sqlLockMasterTable(String fullTableName)
    {
        // TABLOCK takes a lock on the whole table and HOLDLOCK keeps it until the transaction
        // ends.
        String sqlString = "SELECT * FROM " + fullTableName + " WITH (TABLOCK, HOLDLOCK)";

        if( DSYUtilities.tracingSQL() ) DSYUtilities.traceSQL(
                                                  getClass().getName(),
                                                  "sqlLockMasterTable",
                                                  null,
                                                  sqlString);

        return sqlString;
    }

    protected void lockMasterTable(Connection con, String fullTableName) throws SQLException
    {
        final String methodName = "lockMasterTable";
        if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), methodName, new Object[] { con, fullTableName } );

        Statement     stmt = null;
        ResultSet     rs   = null;

        try {
            stmt = con.createStatement();
            // The rows are never read; the query runs only for the lock it acquires.
            rs   = stmt.executeQuery(sqlLockMasterTable(fullTableName));
        }
        finally {
            DBUtils.close(rs);
            DBUtils.close(stmt);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(), methodName, null);
        }
    }

    protected void setupMasterTransactionForSetup() throws Exception
    {
        this.master_.setAutoCommit(false);
    }

    protected void rollbackMasterTransactionForSetup() throws Exception
    {
        // Guarding on auto-commit lets this run safely even when setup never turned auto-commit
        // off.
        if ( this.master_.getAutoCommit() == false) this.master_.rollback();
    }

    protected void commitMasterTransactionForSetup() throws Exception
    {
        if ( this.master_.getAutoCommit() == false) this.master_.commit();
    }

    /**
     * Existence is inferred from whether the query from sqlSelectRowCountFromTable runs; an error
     * from createStatement still propagates.
     */
    protected boolean tableExists(Connection con, String tableName) throws SQLException
    {
        final String methodName = "tableExists";
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(getClass().getName(), methodName, new Object [] { con, tableName });
        }

        Statement stmt = null;
        ResultSet rs   = null;
        boolean exists = false;

        try {
            stmt = con.createStatement();
            try {
                // Any SQLException from the query is traced and treated as absence rather than
                // rethrown.
                rs = stmt.executeQuery(sqlSelectRowCountFromTable(tableName));
                exists = true;
            }
            catch (SQLException sqlException) {
                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(getClass().getName(), methodName, sqlException.toString());
                }
            }
        }
        finally {
            DBUtils.close(rs);
            DBUtils.close(stmt);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(), methodName, new Object [] { String.valueOf(exists) });
        }
        return exists;
    }

    /**
     * Builds the column list for the history table: each master column's create SQL, then the
     * change-type, version and readers columns. With columns "ID INT NOT NULL" and "NAME
     * VARCHAR(10)" the result starts "ID INT NOT NULL,NAME VARCHAR(10),DSYCHGTYPE CHAR(1) NOT
     * NULL, DSYT INTEGER NOT NULL, DSYREADERS ". An empty column list yields only the three fixed
     * columns.
     */
    protected String sqlCreateHxxxColumns(RDbTableInfo masterTableInfo)
    {
        List colInfos = masterTableInfo.getColumnsList();
        RDbColumnInfo colInfo = null;
        int numCols = colInfos.size();
        StringBuffer sql = new StringBuffer();

        for(int i=0; i<numCols ;i++)
        {
            colInfo = (RDbColumnInfo)colInfos.get(i);

            sql.append (colInfo.getCreateColumnSQL());
            // The comma after every column, including the last, is what separates the master
            // columns from the fixed DSYCHGTYPE column.
            sql.append(",");
        }

        //The history table has the following additional columns:
        //so make sure there's space here!
        sql.append("DSYCHGTYPE CHAR(1) NOT NULL, DSYT INTEGER NOT NULL, ");

        sql.append("DSYREADERS ");
        sql.append(getHxxxReadersColumnType());
        // Together with the next two appends, this makes the readers column default to the
        // one-character string ';'.
        sql.append(" DEFAULT \'");
        sql.append(";");
        sql.append("\' NOT NULL");

        String sqlString = sql.toString();

        if( DSYUtilities.tracingSQL()) DSYUtilities.traceSQL(
                                           getClass().getName(),
                                           "sqlCreateHxxxColumns",
                                           null,
                                           sqlString);

        return sqlString;
    }

}
