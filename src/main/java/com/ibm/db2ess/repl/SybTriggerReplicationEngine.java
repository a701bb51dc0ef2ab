package com.ibm.db2ess.repl;

import com.ibm.db2ess.climpl.CLReplEngine;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

/**
 *        SybTriggerReplicationEngine is the trigger based replication
 *        engine class used for Sybase.
 */
public class SybTriggerReplicationEngine
    extends CLReplEngine
{
    /**
     *  Construct the DELETE statement which removes the history rows
     *  matching the primary keys of the correlation.
     *  @param iTriggerType the trigger type (insert, update, delete)
     *  @param iCorrelation the correlation string ("deleted." or
     *  "inserted.")
     *  @param iMasterHistoryTable the fully qualified name of the master
     *  history table
     *  @param iPrimaryKeyCols an array of the primary key column names
     *  @return the DELETE statement
     */
    protected String genCleanupStmt( int iTriggerType,
                                     String iCorrelation,
                                     String iMasterHistoryTable,
                                     RDbColumnInfo[] iPrimaryKeyCols )
    {
        //	DELETE *H* FROM <<*H*>> t, <correlation>
        //	WHERE t.pk1=<correlation>.pk1 AND t.pk2=<correlation>.pk2

        String stmt = "DELETE " + iMasterHistoryTable
                    + " FROM "
                    + iMasterHistoryTable
                    + " t,"
                    + iCorrelation.substring(0,iCorrelation.lastIndexOf('.'))
                    + " WHERE "
                    + genPKCondition(  "t.", iCorrelation, iPrimaryKeyCols);
        // For example, history table "S.H1", correlation "inserted." and keys A,B give "DELETE
        // S.H1 FROM S.H1 t,inserted WHERE t.A=inserted.A AND t.B=inserted.B ". The trailing space
        // lets the next statement text be appended directly.
        return stmt;

    }

    /**
     *  Construct the CREATE TRIGGER based on the type. Each history
     *  insert is preceded by the cleanup stmt.
     *  @param iTriggerType the trigger type (insert, update, delete)
     *  @param iUserSchema the table schema
     *  @param iUserTable the User data source table name
     *  @param iMasterHistoryTable the fully qualified name of the master
     *  history table
     *  @param iPrimaryKeyCols an array of the primary key column names
     *  @param iNonPrimaryKeyCols an array of the nonprimary key column
     *  names
     *  @param iSuffix a uniquifier
     *  @return the CREATE TRIGGER statement
     */
    protected String genCreateTriggerStmt( int iTriggerType,
                                           String iUserSchema,
                                           String iUserTable,
                                           String iMasterHistoryTable,
                                           RDbColumnInfo[] iPrimaryKeyCols,
                                           RDbColumnInfo[] iNonPrimaryKeyCols,
                                           String iSuffix )
    throws Exception
    {
        Object[] msgArgs = { String.valueOf(iTriggerType),
                             iUserSchema,
                             iUserTable,
                             iMasterHistoryTable
        };

        // Types 1, 3 and 4 build insert, update and delete triggers. Type 2 returns null, and
        // callers get no statement for it.
        DSYUtilities.traceEntry( getClass().getName(), "genCreateTriggerStmt", msgArgs);

        //     CREATE TRIGGER hhhh
        //	ON <table>
        //	FOR INSERT|UPDATE|DELETE AS
        //
        //	do not use THEN keyword

        StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");
        String fullUserTableName = iUserSchema + "." + iUserTable;

        String triggerName = null;
        String triggeringEvent = null;
        String nonPKIfClause = null;
        String chgtype = null;
        String correlation = null;
        String cleanupStmt = "";

        switch (iTriggerType)
        {
            case 1: // insert
                triggerName = getTriggerName("DSYI", iSuffix, iUserSchema);
                triggeringEvent = "INSERT AS";
                chgtype = "I";
                correlation = "inserted.";
                break;
            case 2:
                return null;
            case 3: // update
                triggerName = getTriggerName("DSYN", iSuffix, iUserSchema);
                // The update trigger body runs only when a key column is in the SET list. With
                // keys A,B, assuming the names are joined by the separator, this gives "UPDATE AS
                // IF UPDATE (A) OR UPDATE (B)".
                triggeringEvent = "UPDATE AS IF UPDATE ("
                                + genColSepList(") OR UPDATE (", iPrimaryKeyCols)
                                + ")";
                if (iNonPrimaryKeyCols.length == 0)
                {
                    DSYUtilities
                    .traceInfo(
                               getClass().getName(),
                               "genCreateTriggerStmt",
                               "iNonPrimaryKeyCols.length == 0");
                    nonPKIfClause = null;
                }
                else
                {
                    nonPKIfClause = "IF UPDATE ("
                                    + genColSepList(") OR UPDATE (", iNonPrimaryKeyCols)
                                    + ")";
                }
                correlation = "deleted.";
                break;
            case 4: // delete
                triggerName = getTriggerName("DSYD", iSuffix, iUserSchema);
                triggeringEvent = "DELETE AS";
                chgtype = "D";
                correlation = "deleted.";
                break;
            default:
                String message = Messages.getText(Messages.DSYG001E,
                                                  new Object[] { new String("bad trigger type="
                                                                            + iTriggerType)});
                logInternalError(getClass().getName(),
                                 "genCreateTriggerStmt", message);
                dumpStack(new Exception(message));

        }
        String clientVersionTableName
        = "DSYCV"
        + iSuffix;

        stmt.append(triggerName
                    + " ON " + fullUserTableName
                    + " FOR " + triggeringEvent);

        // Opens the first statement block. The same text is reused to open the non-key block.
        String lockTabStmt = " BEGIN ";

        stmt.append(lockTabStmt);

        // Four slots leave a null after the three update entries. The loop below stops at the
        // first null correlation, so no more than three history rows can be written per trigger.
        String[] chgtypes = { chgtype, null, null, null };
        String[] correlations = { correlation, null, null, null };
        if (iTriggerType == 3)
        {
            chgtypes[0] = "D";
            correlations[0] = "deleted.";
            chgtypes[1] = "I";
            correlations[1] = "inserted.";

            if (iNonPrimaryKeyCols.length > 0)
            {
                chgtypes[2] = "U";
                correlations[2] = "inserted.";
            }
        }

        int i = 0;
        for (i = 0; correlations[i] != null; i++)
        {
            // insert the cleanup statement
            cleanupStmt = genCleanupStmt( iTriggerType,
                                          correlations[i],
                                          iMasterHistoryTable,
                                          iPrimaryKeyCols);
            stmt.append(cleanupStmt);

            //	INSERT INTO <<*H*>> (pk_1,pk_2,...)
            //	SELECT pk_1,pk_2,...,'chgtype',clientversion
            //	FROM <<V*>>,<correlation>
            //	WHERE DSYCLIENT='SERVER'

            //Table Hhhh with columns pk_1, pk_2, pk_3...
            stmt.append("INSERT INTO " + iMasterHistoryTable);

            //Columns to insert into on H:
            //primary key columns
            stmt.append(" ("
                        + genColSepList(",", iPrimaryKeyCols));

            //non primary key columns
            if (iNonPrimaryKeyCols.length > 0)
            {
                stmt.append("," + genColSepList(",", iNonPrimaryKeyCols));
            }

            //change type and version columns
            stmt.append(",DSYCHGTYPE,DSYT)" + " SELECT ");

            //get the primary key columns' values out 0f the correlation
            stmt.append(
                        genUserPrimaryKey(correlations[i], iPrimaryKeyCols));

            //get the nonprimary key columns' values out 0f the correlation
            if (iNonPrimaryKeyCols.length > 0)
            {
                stmt
                .append(
                        genUserPrimaryKey(correlations[i], iNonPrimaryKeyCols));
            }

            //'chgtype' is a literal string telling whether the change
            //is an insert, update, or delete
            stmt.append("\'" + chgtypes[i] + "\', DSYVERSION");

            // The cross join with DSYCV<suffix>, filtered to DSYCLIENT='SERVER', stamps each
            // changed row with the server's DSYVERSION as DSYT.
            stmt.append(" FROM " + clientVersionTableName);

            //we need to join clientversion to the correlation
            //to get the version #
            stmt.append(","
                        + correlations[i].substring(0,
                                                    correlations[i].lastIndexOf('.')));

            //Check it all with the client version
            stmt.append(" WHERE DSYCLIENT=\'SERVER\' ");

            // put an IF around the *H* insert into an UPDATE trigger...
            if (iTriggerType == 3)
            {
                // insert this stmt only if non-pk cols are involved
                if (i == 1 && nonPKIfClause != null)
                {
                    stmt.append("END ");
                    stmt.append(nonPKIfClause);
                    stmt.append(lockTabStmt);
                }
            }
        }
        
        // This closes whichever block is open last.
        stmt.append("END");
        
        DSYUtilities.traceExit( getClass().getName(), "genCreateTriggerStmt", new Object[] { stmt } );
        return stmt.toString();
    }

    /**
     *  Generate a search condition joining the primary key columns of
     *  the two correlations.
     *  @param iCorrelation1 the first correlation name
     *  @param iCorrelation2 the second correlation name
     *  @param iPrimaryKeyCols the array of primary key column names
     *  @return the statement
     */
    protected String  genPKCondition(  String iCorrelation1, String iCorrelation2,
                                       RDbColumnInfo[] iPrimaryKeyCols )
    {
        DSYUtilities.traceEntry(getClass().getName(), "genPKCondition", new Object[] { iCorrelation1, iCorrelation2 });

        // The size is only an initial capacity estimate. StringBuffer grows past it as needed.
        StringBuffer cond = new StringBuffer( iPrimaryKeyCols.length * (iCorrelation2.length() + 16) );
        int i = 0;

        // The do-while reads iPrimaryKeyCols[0] before any length check, so at least one key
        // column is required.
        do
        {
            String colName = iPrimaryKeyCols[i].getName();
            cond.append(iCorrelation1 + colName + "=" + iCorrelation2 + colName);

            if (++i < iPrimaryKeyCols.length)
            cond.append(" AND ");
        }
        while( i < iPrimaryKeyCols.length );
        // The trailing space separates the condition from text appended right after it, such as
        // the next INSERT in a trigger body.
        cond.append(" ");

        DSYUtilities.traceExit(getClass().getName(), "genPKCondition", new Object[] { cond } );
        return cond.toString();
    }

    /**
     * Sybase setup uses no JDBC transaction. lockMasterTable opens its own with BEGIN TRANSACTION.
     */
    protected void setupMasterTransactionForSetup() throws Exception {} // no op
    protected void rollbackMasterTransactionForSetup() throws Exception {}
    protected void commitMasterTransactionForSetup() throws Exception {}

    protected String sqlDropIndex(String tableName, String indexName)
    {
        String sqlString = "DROP INDEX " + tableName + "." + indexName;

        if( DSYUtilities.tracingSQL() ) DSYUtilities.traceSQL(
                                                  getClass().getName(),
                                                  "sqlDropIndex",
                                                  null,
                                                  sqlString);

        return sqlString;
    }

    public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    private static final String CLASSNAME = "SybTriggerReplicationEngine";
    /**
     * 23000 is the general integrity-constraint-violation state.
     */
    private static final String SYB_CONSTRAINT_VIOLATION_SQLSTATE = "23000";
    /**
     * A single error code covers indexes, tables and triggers, so the three isNonexistent checks
     * below give the same answer for any exception.
     */
    private static final int NONEXISTENT_OBJECT_ERROR_CODE = 3701;

    protected boolean isPkConflict(SQLException sqlException)
    {
        String methodName = "isPkConflict";
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry(getClass().getName(), methodName,
                              new Object[] { sqlException });
        }

        boolean isPkConflict = SYB_CONSTRAINT_VIOLATION_SQLSTATE.equals(sqlException.getSQLState());

        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit(getClass().getName(), methodName,
                             new Object[] { String.valueOf(isPkConflict) });
        }
        return isPkConflict;
    }

    protected String addRRIsolationClause(StringBuffer whereClause)
    {
        // This appends to and changes the caller's buffer. " WHERE A=1" becomes " WHERE A=1 at
        // isolation repeatable read", so the clause must come last.
        return whereClause.append(" at isolation repeatable read").toString();
    }

    /**
     * For example, schema "S", prefix "DSYI" and suffix "7" give "S.DSYI7".
     */
    protected String getTriggerName(String prefix, String suffix, String schemaName)
    {
        // trigger names are qualified with the schema
        return schemaName  + "." + prefix + suffix;
    }

    protected void lockMasterTable(Connection con, String fullTableName) throws SQLException
    {
        final String methodName = "lockMasterTable";
        if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), methodName, new Object[] { con, fullTableName } );

        Statement     stmt = null;

        try {
            stmt = con.createStatement();
            // The explicit transaction keeps the lock after the statement closes. The caller must
            // commit or roll back on this connection to release it.
            stmt.executeUpdate("BEGIN TRANSACTION");
            stmt.executeUpdate(sqlLockMasterTable(fullTableName));
        }
        finally {
            DBUtils.close(stmt);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(), methodName, null);
        }
    }

    /**
     * Return the SQL column definitions for the history table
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
            // Key columns keep their declared definitions so that history keys match user keys.
            if ( !colInfo.isPrimaryKey() )
            {
                // Keep hist table pk columns as declared; non-pk bit columns default to 0, others allow nulls
                switch (colInfo.getType()) {
                    case Types.BIT:
                        sql.append(" DEFAULT 0");
                        break;
                    default:
                        sql.append(" NULL");
                }
            }
            sql.append(",");
        }

        //The history table has the following additional columns:
        //so make sure there's space here!
        sql.append("DSYCHGTYPE CHAR(1) NOT NULL, DSYT INTEGER NOT NULL, ");

        // The tail reads ", DSYCHGTYPE CHAR(1) NOT NULL, DSYT INTEGER NOT NULL, DSYREADERS <type>
        // DEFAULT ';' NOT NULL". DSYCHGTYPE holds the one-letter I, D or U that triggers write,
        // and DSYT holds the version.
        sql.append("DSYREADERS ");
        sql.append(getHxxxReadersColumnType());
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

    /**
     * Returns true if the SQLException is a nonexistent index type of exception. 
     * Returns false if the SQLException is NOT a nonexistent index type of exception.
     * @param sqlException the exception to check
     */
    protected boolean isNonexistentIndexException(SQLException sqlException)
    {
        String methodName = "isNonexistentIndexException";
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry(getClass().getName(), methodName,
                              new Object[] { sqlException });
        }

        boolean isNonexistentException = (sqlException.getErrorCode() == NONEXISTENT_OBJECT_ERROR_CODE);

        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit(getClass().getName(), methodName,
                             new Object[] { String.valueOf(isNonexistentException) });
        }
        return isNonexistentException;
    }

    /**
     * Returns true if the SQLException is a nonexistent table type of exception. 
     * Returns false if the SQLException is NOT a nonexistent table type of exception.
     * @param sqlException the exception to check
     */
    protected boolean isNonexistentTableException(SQLException sqlException)
    {
        String methodName = "isNonexistentTableException";
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry(getClass().getName(), methodName,
                              new Object[] { sqlException });
        }

        boolean isNonexistentException = (sqlException.getErrorCode() == NONEXISTENT_OBJECT_ERROR_CODE);

        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit(getClass().getName(), methodName,
                             new Object[] { String.valueOf(isNonexistentException) });
        }
        return isNonexistentException;
    }

    /**
     * Returns true if the SQLException is a nonexistent trigger type of exception. 
     * Returns false if the SQLException is NOT a nonexistent trigger type of exception.
     * @param sqlException the exception to check
     */
    protected boolean isNonexistentTriggerException(SQLException sqlException)
    {
        String methodName = "isNonexistentTriggerException";
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry(getClass().getName(), methodName,
                              new Object[] { sqlException });
        }

        boolean isNonexistentException = (sqlException.getErrorCode() == NONEXISTENT_OBJECT_ERROR_CODE);

        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit(getClass().getName(), methodName,
                             new Object[] { String.valueOf(isNonexistentException) });
        }
        return isNonexistentException;
    }
}
