package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sync provider for a local db2j database.
 */

public class DB2jISyncProvider extends JavaCommonISync implements ISyncDriver, ISyncProvider, ISyncService,
        ISyncConfigStore {

    /**
     * Accumulated milliseconds spent in setTriggers and dropTriggers. It is updated only under
     * performance logging.
     */
    protected long totalTriggerTime = 0;

    private boolean db2 = false; // is the base database db2

    // database connection
    protected Connection conn;

    // === Protected/Private Methods ============================================================

    /**
     * (re)creates the IN/UP/DL copy tables.
     *
     * @param verbMode copy verb: 1 insert, 2 update, 4 delete
     */
    private void recreateCopyTables(CSTableMetaData csrs, String createStmt, int subSetSyncMode, int verbMode)
            throws SQLException {
        String insTableName = null;

        DatabaseMetaData dmd = conn.getMetaData();
        Statement stmt = conn.createStatement();
        String schema = csrs.getSchemaName();

        // Create IN copy table
        if (verbMode == 1) {
            insTableName = csrs.getInsTableName();
            createStmt = prefixTableName(csrs, createStmt, "IN", verbMode);
            // prefixTableName stores the prefixed name in csrs, so the name has to be read again
            // after that call.
            insTableName = csrs.getInsTableName();
            if (log != null && DB2jDebug.JDBC_DEBUG)
                if (DB2jDebug.JDBC_LEVEL > 2)
                    log.log("Insert table "
                            + insTableName + " create statement: "
                            + createStmt);
            // If the create fails, the table is assumed to exist already. It is emptied instead,
            // and only a failed delete is thrown to the caller.
            try {
                stmt.execute(createStmt);
                csrs.setCopyInsTableCreated(true);
            }

                // Exception thrown if the copy table already exists
            catch (SQLException sqle) {
                if (log != null) {
                    log.log("Create table failed ");
                }
                // Try to delete the contents from the table
                try {
                    // add schema if any
                    if (schema != null) {
                        insTableName = schema + "." + insTableName;
                    }
                    stmt.execute("delete from " + insTableName);
                    csrs.setCopyInsTableCreated(true);
                }

                    // Table probably doesn't exist
                catch (SQLException sqle2) {
                    if (log != null) {
                        log.log("Delete from table " + insTableName
                                + " failed ");
                    }
                    printSQLExceptions(sqle2);
                    closeStatement(stmt);
                    throw sqle2;
                }
            }

            // A failure to count columns is logged and not thrown, because the copy table already
            // exists or has been emptied by this point.
            try {
                // if they have told us the number of columns then use it
                // do not calc it ourselves.
                if (csrs.getNumCols() <= 0) {
                    getNumberOfColumns(dmd, insTableName, csrs);
                }
            } catch (SQLException sqle) {
                if (log != null) {
                    log.log("Failed to calc numCols");
                }
                printSQLExceptions(sqle);
            }
            closeStatement(stmt);
        }

        // Now create UPDATE copy table
        else if (verbMode == 2) {
            // change the create statement so we create the correct
            // type of copy table.
            createStmt = prefixTableName(csrs, createStmt, "UP", verbMode);
            String upTableName = csrs.getUpTableName();

            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 2)
                    log.log("Update table "
                            + upTableName + " create statement: "
                            + createStmt);
            }
            try {
                stmt.execute(createStmt);
                csrs.setCopyUpTableCreated(true);
            }

                // Exception thrown if the copy table already exists
            catch (SQLException sqle) {
                if (log != null) {
                    log.log("Create table failed ");
                }
                // Try to delete the contents from the table
                try {
                    // add schema if any
                    if (schema != null) {
                        upTableName = schema + "." + upTableName;
                    }
                    stmt.execute("delete from " + upTableName);

                    csrs.setCopyUpTableCreated(true);
                }

                    // Table probably doesn't exist
                catch (SQLException sqle2) {
                    if (log != null) {
                        log.log("Delete from table " + upTableName
                                + " failed ");
                    }
                    printSQLExceptions(sqle2);
                    closeStatement(stmt);
                    throw sqle2;
                }
            }
            try {
                // if they have told us the number of columns then use it
                // do not calc it ourselves.
                if (csrs.getNumCols() <= 0) {
                    getNumberOfColumns(dmd, upTableName, csrs);
                }
            } catch (SQLException sqle) {
                if (log != null) {
                    log.log("Failed to calc numCols");
                }
                printSQLExceptions(sqle);
            }
            closeStatement(stmt);
        }

        // Create DELETE copy table
        else if (verbMode == 4) {

            // The delete copy table is built from the base table's metadata. The createStmt
            // argument is not used on this path.
            String tableName = csrs.getTableName();
            // Have they passed in numCols?
            int numCols = csrs.getNumCols();
            if (numCols <= 0)
                numCols = getNumberOfColumns(dmd, tableName, csrs);
            String[] colNames = new String[numCols];
            String[] pkColNames = new String[numCols];
            short[] types = new short[numCols];
            int[] colLens = new int[numCols];
            int[] colFracs = new int[numCols];
            String[] typeNames = new String[numCols];

            int numPks = 0;
            try {
                // getColumnInfo fills pkColNames and getTableInfo fills the types, lengths and
                // fractions. All arrays are sized to numCols.
                numPks =
                        getColumnInfo(csrs, tableName, dmd, numCols, colNames,
                                pkColNames);
                getTableInfo(csrs, tableName, dmd,
                        numCols, colNames, types, typeNames, colLens, colFracs);
            } catch (SQLException sqle) {
                if (log != null) {
                    log.log("Can't get ColumnInfo/TableInfo ");
                }
                printSQLExceptions(sqle);
                throw sqle;
            } catch (Exception e) {
                if (log != null) {
                    log.log("Can't get ColumnInfo/TableInfo " + e.getMessage());
                }
                throw new SQLException(e.getMessage());
            }
            // The delete copy table only holds the primary key columns.
            String deleteTable = "DL" + tableName;
            // The unqualified name is recorded before the create is attempted, so it is set even
            // if the create and delete both fail.
            csrs.setDelTableName(deleteTable);
            String schemaDeleteTable = deleteTable;
            if (schema != null) {
                schemaDeleteTable = schema + "." + deleteTable;
            }
            String cmd = createTableStatement(schemaDeleteTable,
                    numCols, pkColNames, types, typeNames, colLens, colFracs,
                    null, null, false);

            // Drop and recreate the delete copy table
            dropTable(stmt, schema, deleteTable);
            // The table has just been dropped, so the create normally succeeds. The delete
            // fallback only matters if the drop failed silently.
            try {
                if (log != null && DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 10)
                        log.log("Create DELETE table " + cmd);
                }
                stmt.execute(cmd);
                csrs.setCopyDelTableCreated(true);
            }
                // probably already exists
            catch (SQLException sqle) {
                if (log != null) {
                    log.log("Create table failed ");
                }
                // Try to delete the contents from the table
                try {
                    stmt.execute("delete from " + schemaDeleteTable);
                    csrs.setCopyDelTableCreated(true);
                }
                    // Table probably doesn't exist
                catch (SQLException sqle2) {
                    if (log != null) {
                        log.log("Delete from table " + schemaDeleteTable
                                + " failed ");
                    }
                    printSQLExceptions(sqle2);
                    closeStatement(stmt);
                    throw sqle2;
                }
            } finally {
                // This closes the statement on every path out of the delete branch.
                closeStatement(stmt);
            }
        }
    }

    /**
     * Drops the given table, ignoring the error if it doesn't exist.
     */
    private void dropTable(Statement stmt, String schema, String tableName) {

        // Any SQLException from the drop is swallowed, so a missing table is not an error.
        try {
            // add schema if any
            if (schema != null) {
                tableName = schema + "." + tableName;
            }
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("Drop table " + tableName);
            }
            stmt.execute("drop table " + tableName);
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("Dropped table " + tableName);
            }
        }

        // Table probably doesn't exist
        catch (SQLException sqle) {
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("\tTable doesn't exist");
            }
        }
    }

    /**
     * Drops and recreates the user's base table, dropping its triggers too.
     */
    private void dropAndCreateBaseTables(Statement stmt, CSTableMetaData csrs, String tableName,
                                         String createStmt) throws SQLException {
        // Drop the cs relation and recreate it
        String schema = csrs.getSchemaName();

        // discard the base table
        dropTable(stmt, schema, tableName);

        // dropTriggers declares no SQLException, so this catch reports a failure of the create
        // statement. Mask 7 selects delete, insert and update triggers.
        try {
            // drop all triggers (insert, delete and update)
            dropTriggers(schema, tableName, stmt, 7);

            // create the base table
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("CREATE TABLE " + tableName);
            }
            stmt.execute(createStmt);
        } catch (SQLException sqle) {
            if (log != null) {
                log.log("Failed to drop/create the table ");
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
    }

    /**
     * Create indexes on the user's table
     */
    private void createIndexes(Statement stmt, CSTableMetaData csrs) {
        // The first failing index statement stops the remaining ones. The error is only logged and
        // is never passed to the caller.
        try {
            Vector indexes = csrs.getIndexes();
            if (indexes != null && indexes.size() > 0) {
                for (int i = 0; i < indexes.size(); i++) {
                    String index = (String) indexes.elementAt(i);
                    if (log != null && DB2jDebug.JDBC_DEBUG) {
                        if (DB2jDebug.JDBC_LEVEL > 2)
                            log.log("Create index " + index);
                    }
                    stmt.execute(index);
                }
            }
        } catch (SQLException sqle) {
            if (log != null) {
                log.log("Failed to create index ");
            }
            printSQLExceptions(sqle);
            // ignore the error.
        }
    }

    /**
     * add prefix and  Schema if supplied to create statement.
     * Returns a new create statement string code
     */
    private String prefixTableName(CSTableMetaData csrs,
                                   String createStmt, String prefix, int verb) {
        String newCreateStmt = "";
        String tableName = null;
        String schema = csrs.getSchemaName();

        // Spaces, tabs and "(" are also returned as tokens, so the rebuilt statement keeps its
        // spacing. For example, "create table T (a int)" with prefix "IN" and schema S becomes
        // "create table S.INT (a int)". Only spaces and tabs separate words, so a name followed
        // directly by "(" is still found.
        StringTokenizer tok = new StringTokenizer(createStmt, " \t(", true);
        // State 0 looks for "create", state 1 for "table", state 2 for the table name, and state 3
        // copies the rest. Words between "create" and "table" are copied and skipped. If either
        // keyword is never found, the statement comes back unchanged and no copy table name is
        // stored.
        int state = 0;
        // loop through tokens in create table statement
        while (tok.hasMoreElements()) {
            String val;
            switch (state) {
                case 0:
                    // lookForCreate
                    val = tok.nextToken();
                    if (val.equalsIgnoreCase("create"))
                        state = 1;
                    break;
                case 1:
                    // lookForTable
                    val = tok.nextToken();
                    if (val.equalsIgnoreCase("table"))
                        state = 2;
                    break;
                case 2:
                    // lookForTablename
                    val = tok.nextToken();
                    // skip spaces
                    if (val.equals(" ") || val.equals("\t"))
                        break;
                    // prefix
                    val = prefix + val;
                    // The stored name is the prefixed name without the schema. Callers add the
                    // schema themselves before a "delete from".
                    if (verb == 1)
                        csrs.setInsTableName(val);
                    else if (verb == 2)
                        csrs.setUpTableName(val);
                    else if (verb == 4)
                        csrs.setDelTableName(val);

                    // Append Schema if any
                    if (schema != null)
                        val = schema + "." + val;
                    else {
                        if (log != null && DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 10)
                                log.log("tablename " + val);
                        }
                    }
                    state = 3;
                    break;
                default:
                    // just copy
                    val = tok.nextToken();
                    break;
            }
            // Every token is appended, including skipped delimiters and keywords, so only the
            // table name token is changed.
            newCreateStmt = newCreateStmt + val;
        }
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("prefixTableName '" + newCreateStmt + "'");
        }
        return newCreateStmt;
    }

    // === Protected & Private Triggers Methods ================================================================

    /**
     * Set the triggers on modifications that affect the given tablename.
     */
    protected void setTriggers(String schema, String tableName,
                               int mode, CSTableMetaData csrs, int trigFlags) throws SQLException {
        long trigStart = 0;
        if (DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3)
                trigStart = System.currentTimeMillis();
        }
        Statement stmt = conn.createStatement();

        System.out.println("DB2j.setTriggers");


        // tablename
        String cmd = "set triggers for ";
        if (schema != null) {
            cmd = cmd + schema + ".";
        }
        cmd = cmd + tableName + " ";

        // mode
        if (mode == 2) {
            // Only mode 2 enables triggers; any other value disables them. For schema S, table T
            // and mode 2 the command is "set triggers for S.T enabled".
            cmd = cmd + "enabled";
        } else {
            cmd = cmd + "disabled";
        }

        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 5) {
                log.log("setTriggers " + cmd);
            }
        }

        // Execute the set triggers statement
        try {
            // Failures are ignored, so the caller cannot tell whether the trigger state changed.
            stmt.execute(cmd);
        }
        // ignore any exceptions
        catch (SQLException sqle) {
        } finally {

            closeStatement(stmt);
        }
        if (log != null && DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3) {
                long end = System.currentTimeMillis();
                log.log("PERF: Time to setTriggers() (millis) "
                        + (end - trigStart));
                // totalTriggerTime grows only when performance logging is on and a log exists.
                totalTriggerTime += end - trigStart;
            }
        }
    }


    /**
     * Drops the 'automatically created' triggers.
     * If dropping an update trigger fails, no other triggers are assumed
     * to exist and the remaining drops are skipped.
     *
     * @param trigFlags which triggers to drop: 1 delete, 2 insert, 4 update
     */
    protected void dropTriggers(String schema, String tableName, Statement stmt, int trigFlags) {
        long trigStart = 0;
        if (DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3)
                trigStart = System.currentTimeMillis();
        }
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropTriggers " + schema + "." + tableName);
        }

        // Update triggers are dropped first because a failure there decides whether the delete and
        // insert drops run at all.
        if ((trigFlags & 4) != 0) {
            boolean failed = dropUpdateTriggers(schema, tableName, stmt);
            // Assume that no other triggers exist.
            if (failed) {
                if (log != null && DB2jDebug.PERF_DEBUG) {
                    if (DB2jDebug.PERF_LEVEL > 3) {
                        long end = System.currentTimeMillis();
                        log.log("PERF: Time to dropTriggers failed (millis) "
                                + (end - trigStart));
                        totalTriggerTime += end - trigStart;
                    }
                }
                return;
            }
        }

        if ((trigFlags & 1) != 0)
            dropDeleteTriggers(schema, tableName, stmt);
        if ((trigFlags & 2) != 0)
            dropInsertTriggers(schema, tableName, stmt);

        if (log != null && DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3) {
                long end = System.currentTimeMillis();
                log.log("PERF: Time to drop Triggers (millis) "
                        + (end - trigStart));
                totalTriggerTime += end - trigStart;
            }
        }
    }

    protected boolean dropUpdateTriggers(String schema, String tableName, Statement stmt) {
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropUpdateTriggers");
        }

        // update - up to 5 triggers (2 on db2)
        int numTriggers = 5;
        if (db2)
            numTriggers = 2;
        // Names are u<table>1 to u<table>n, for example uT1 to uT5. The first failed drop ends the
        // loop, so a gap in the numbering leaves the later triggers in place.
        for (int i = 1; i <= numTriggers; i++) {
            String trigName = "u" + tableName + i;
            if (schema != null)
                trigName = schema + "." + trigName;
            String cmd = "drop trigger " + trigName;
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log(cmd);
            }
            try {
                stmt.execute(cmd);
                if (log != null && DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 10)
                        log.log("dropped trigger " + trigName);
                }
            }
            // Statement failed - most probably there are no more
            // triggers of the current sequence with this prefix
            // Assume NO more update triggers exist.
            catch (SQLException sqle) {
                if (log != null && DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 10)
                        log.log("drop trigger failed " + sqle.getMessage());
                }
                if (log != null && DB2jDebug.DB2j_DEBUG) {
                    if (DB2jDebug.DB2j_LEVEL > 10)
                        log.log("dropTrig: "
                                + "EARLY RETURN: assuming no other triggers");
                }
                // true means the loop stopped early. dropTriggers then skips the delete and insert
                // drops.
                return true;
            }
        }
        // false means every numbered update trigger was dropped.
        return false;
    }

    protected void dropDeleteTriggers(String schema, String tableName, Statement stmt) {
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropDeleteTriggers");
        }

        // delete - chain of 2 (1 on db2)
        int numTriggers = 2;
        if (db2)
            numTriggers = 1;
        for (int i = 1; i <= numTriggers; i++) {
            // Names are d<table>1 to d<table>n. Every drop is attempted, and the "dropped" line is
            // logged whatever execute did.
            String trigName = "d" + tableName + i;
            if (schema != null)
                trigName = schema + "." + trigName;
            execute(stmt, "drop trigger " + trigName, true);
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("dropped trigger " + trigName);
            }
        }
    }

    protected void dropInsertTriggers(String schema, String tableName, Statement stmt) {
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropInsertTriggers");
        }

        // insert - chain of 1
        String trigName = "i" + tableName;
        // The insert trigger name has no numeric suffix, for example iT.
        if (schema != null)
            trigName = schema + "." + trigName;
        execute(stmt, "drop trigger " + trigName, true);
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropped trigger " + trigName);
        }
    }


    /**
     * Make a Conflict Reader object.
     */
    private CSTableMetaData createConflictRowsTable(CSTableMetaData csrs, String tableName, int verbMode) throws SQLException {
        DatabaseMetaData dmd = conn.getMetaData();
        int numCols = csrs.getNumCols();
        // A column count already held by csrs is used as given. Database metadata is read only
        // when that count is zero or less.
        if (numCols <= 0)
            numCols = getNumberOfColumns(dmd, tableName, csrs);
        if (log != null && DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 1)
                log.log("createConflictRowsTable numCols " + numCols);
        }
        String[] colNames = new String[numCols];
        short[] types = new short[numCols];
        String[] typeNames = new String[numCols];
        int[] colLens = new int[numCols];
        int[] colFracs = new int[numCols];

        getTableInfo(csrs, tableName, dmd, numCols, colNames, types, typeNames, colLens, colFracs);
        String[] pkColNames = new String[numCols];
        String temp[] = new String[numCols];
        int numPks = 0;
        try {
            // getPrimaryKeyInfo fills temp, and reorderPkCols then builds pkColNames from temp and
            // colNames.
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
        } catch (Exception e) {
            throw new SQLException(e.toString());
        }
        reorderPkCols(numPks, numCols, colNames, temp, pkColNames);

        String schema = csrs.getSchemaName();

        // operation for the Conflict table: 2 insert, 3 update, otherwise 1.
        int operation = 1;
        if (verbMode == 1)
            operation = 2;
        else if (verbMode == 2)
            operation = 3;

        ConflictReader cr =
                new ConflictReader(this, schema, tableName,
                        operation,
                        numCols, colNames, types,
                        typeNames, colLens, pkColNames);
        notifyListener(2000,
                null, tableName, 2, null, -1);

        // A new CSTableMetaData is returned and marked as a conflict table. Its rows come through
        // the ConflictReader built above.
        CSTableMetaData clone =
                new CSTableMetaData(tableName, csrs.getNumCols(), schema, log, cr);
        clone.setConflictTable();
        return clone;
    }


}
