package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ConflictReader;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {
    private boolean useOriginal = false;
    /**
     * Sums trigger work across all calls; it is never reset here.
     */
    protected long totalTriggerTime = 0;
    protected short dbType = 1;
    private boolean cloudscapeDB2 = false;
    protected Connection conn;
    private SyncService service;

    private String prefixTableName(CSTableMetaData csrs, String createStmt,
            String prefix, int verb) {
        final String func = "prefixTableName";
        // Create statements are sometimes modified to have a different
        // table prefix.

        String newCreateStmt = "";
        String tableName = null;
        String schema = csrs.getSchemaName();

        // The delimiters are returned as tokens, so joining every token rebuilds the statement
        // exactly; only the table name token is changed. A "(" token is not whitespace and still
        // goes through the state switch.
        StringTokenizer tok = new StringTokenizer(createStmt, " \t(", true);
        byte state = 0;
        while (tok.hasMoreElements()) {
            String val = tok.nextToken();
            // write out whitespace as found
            if (val.equals(" ") || val.equals("\t")) {
                newCreateStmt += val;
                continue;
            }
            // beyond this point it checks for certain patterns in order to
            // append the prefix to the correct spot.
            switch (state) {
                case 0: // look for create table/index
                    if (val.equalsIgnoreCase("create"))
                        state = 1;
                    break;
                case 1: // create found; what item do we need to wait for now?
                    if (val.equalsIgnoreCase("table"))
                        state = 2;
                    else if (val.equalsIgnoreCase("index"))
                        state = 3;
                    break;
                // Example: with prefix "p" and schema "S", "create table T(a int)" becomes "create
                // table S.pT(a int)". Without a schema the name is only prefixed.
                case 2: // create table, now waiting for table name
                    val = prefix + val;
                    if (schema != null) {
                        val = schema + "." + val;
                    }
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                        traceln(func, "tablename " + val);
                    state = 5;
                    break;
                case 3: // create index, now waiting for index name
                    state = 4;
                    break;
                // Any token after the index name, normally "on", moves to state 2, so "create
                // index ix on T (a)" becomes "create index ix on S.pT (a)".
                case 4: // index name found, now what table?
                    state = 2;
                    break;
                // Once the table name is rewritten, no later token is changed. A statement with no
                // "create" is returned unchanged.
                case 5: // table name found, now just write out everything else
                    break;
            }
            newCreateStmt += val;
        }

        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "'" + newCreateStmt + "'");

        return newCreateStmt;
    }

    protected void setTriggers(String schema, String tableName, int mode,
            CSTableMetaData csrs, int trigFlags) throws SQLException {
        final String func = "setTriggers";

        long trigStart = 0;
        long end = 0;
        long elapsed = 0;

        trigStart = System.currentTimeMillis();
        Statement stmt = conn.createStatement();
        try {

            // useOriginal issues a single "set triggers" statement. Otherwise the triggers are
            // physically created or dropped.
            if (useOriginal) {
                String cmd = getTriggerCmd(stmt, tableName, schema, mode);
                stmt.execute(cmd);
            } else {
                getTriggerCmd(csrs, stmt, tableName, schema, mode);
            }
            // flag 8 is cleared when triggers are switched on, set otherwise
            if (mode == 2)
                csrs.clearFlag(8);
            else
                csrs.setFlag(8);
        } catch (Exception e) {
            // errors are ignored
        } finally {
            closeStatement(stmt);
        }
        end = System.currentTimeMillis();
        elapsed = end - trigStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
            traceln(func, ("PERF: Time to setTriggers() (millis) " + elapsed));
        totalTriggerTime += elapsed;
        perSubDatabaseTime += elapsed;
    }

    private void getTriggerCmd(CSTableMetaData csrs, Statement stmt,
            String tableName, String schema, int mode) throws SQLException,
            Exception {
        // Mode 2 switches triggers on by creating all three kinds, and any other mode drops them.
        // The master history table is not created here; createTriggers does that.
        if (mode == 2) {
            fillTableMetaData(csrs);
            int numCols = csrs.getNumCols();
            String[] colNames = csrs.getColNames();
            String[] pkColNames = csrs.getPkColNames();
            String masterHistory = createMasterTableName(schema, tableName);

            String trigBaseName = checkNameLength(tableName);
            createUpdateTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
            createDeleteTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
            createInsertTrigger(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        } else {
            dropUpdateTriggers(schema, tableName, stmt);
            dropDeleteTriggers(schema, tableName, stmt);
            dropInsertTriggers(schema, tableName, stmt);
        }

    }

    private String getTriggerCmd(Statement stmt, String tableName,
            String schema, int mode) {
        String cmd = "set triggers for ";
        if (schema != null)
            cmd += schema + ".";
        // Only the table name is quoted, for example: set triggers for S."T" enabled.
        cmd += "\"" + tableName + "\" ";
        if (mode == 2)
            cmd += "enabled";
        else
            cmd += "disabled";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
            traceln("getTriggerCmd", cmd);
        return cmd;
    }

    // drop a subscription's triggers in the host table being subscribed
    protected void dropTriggers(CSTableMetaData csrs, String schema,
            String tableName, Statement stmt, int trigFlags) {
        final String func = "dropTriggers";

        long trigStart = 0;
        long end = 0;
        long elapsed = 0;
        boolean failed = false;
        trigStart = System.currentTimeMillis();

        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, tableName);

        // checkNameLength is applied only to names of 16 characters or fewer; longer names are
        // used as passed.
        if (tableName.length() <= 16)
            tableName = checkNameLength(tableName);

        // Bit 4 selects update triggers, bit 1 delete triggers and bit 2 insert triggers, the same
        // bits used in createTriggers.
        if ((trigFlags & 4) != 0) {
            failed = dropUpdateTriggers(schema, tableName, stmt);
            // If update trigger failed to drop assume others are missing too
            if (failed) {
                csrs.setFlag(2);
                end = System.currentTimeMillis();
                elapsed = end - trigStart;
                if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
                    traceln(func,
                            "PERF: Time to dropTriggers failed (millis) "
                                    + elapsed);
                totalTriggerTime += elapsed;
                perSubDatabaseTime += elapsed;
                return;
            }
        }
        if ((trigFlags & 1) != 0)
            dropDeleteTriggers(schema, tableName, stmt);
        if ((trigFlags & 2) != 0)
            dropInsertTriggers(schema, tableName, stmt);

        // Flag 2 is set after any drop attempt; createTriggers clears it.
        csrs.setFlag(2);
        end = System.currentTimeMillis();
        elapsed = end - trigStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
            traceln(func, "PERF: Time to drop Triggers (millis) " + elapsed);
        totalTriggerTime += elapsed;
        perSubDatabaseTime += elapsed;
    }

    protected boolean dropUpdateTriggers(String schema, String tableName,
            Statement stmt) {
        final String func = "dropUpdateTriggers";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "");

        // dbType 1, and any value other than 2 or 3, has five update triggers named with suffixes
        // "1" to "5".
        int numTriggers = 5;
        if (dbType == 2)
            numTriggers = 2;
        else if (dbType == 3)
            numTriggers = 1;

        for (int i = 1; i <= numTriggers; i++) {
            // drop each trigger
            String trigName = triggerName("u", schema, tableName, Integer
                    .toString(i));
            String cmd = "drop trigger " + trigName;
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, cmd);
            try {
                stmt.execute(cmd);
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, "dropped trigger " + trigName);
                }
            } catch (SQLException sqle) {
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, "drop trigger failed " + sqle.getMessage());
                }
                // at least 1 update trigger doesn't exist, then
                // assume else doesn't
                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
                    traceln(func,
                            "dropTrig: EARLY RETURN: assuming no other triggers");
                // Triggers with lower suffixes have already been dropped at this point. Returning
                // true tells dropTriggers to skip the remaining drops.
                return true;
            }
        }
        return false;
    }

    protected void dropDeleteTriggers(String schema, String tableName,
            Statement stmt) {
        final String func = "dropDeleteTriggers";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "");

        // Two delete triggers by default, one for dbType 2 or 3.
        int numTriggers = 2;
        if (dbType == 2 || dbType == 3)
            numTriggers = 1;

        for (int i = 1; i <= numTriggers; i++) {
            // drop each trigger

            String trigName = triggerName("d", schema, tableName, Integer
                    .toString(i));
            execute(stmt, "drop trigger " + trigName, true);
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                traceln(func, "dropped trigger " + trigName);
            }
        }
    }

    protected void dropInsertTriggers(String schema, String tableName,
            Statement stmt) {
        final String func = "dropInsertTriggers";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "");
        // There is a single insert trigger, named with an empty suffix.
        String trigName = triggerName("i", schema, tableName, "");
        execute(stmt, "drop trigger " + trigName, true);
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
            traceln(func, "dropped trigger " + trigName);
        }

    }

    /**
     * This routine will set up the table metadata definition such that it
     * reflects the format for the table that is created for conflict resolution
     */
    private CSTableMetaData createConflictTMD(CSTableMetaData csrs,
            String tableName, int verbMode, ISyncSubscription sub)
            throws SQLException, Exception {
        final String func = "createConflictTMD";

        // Fills the metadata before the column arrays are read below.
        fillTableMetaData(csrs);

        int numCols = csrs.getNumCols();
        String[] colNames = csrs.getColNames();
        String[] pkColNames = csrs.getPkColNames();
        short[] types = csrs.getTypes();
        int[] colLens = csrs.getColLens();
        int[] colFracs = csrs.getColFracs();
        String[] typeNames = csrs.getTypeNames();
        int numPk = csrs.getNumPrimaryKeys();

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 1)
            traceln(func, "numCols " + numCols);

        String schema = csrs.getSchemaName();

        // Map the verb mode to the conflict reader's operation
        int operation;
        if (verbMode == 1) {
            operation = 2;
        } else if (verbMode == 2) {
            operation = 3;
        } else {
            operation = 1;
        }
        ConflictReader cr = new ConflictReaderImpl(service, schema, tableName,
                operation, numCols, colNames, types, typeNames, colLens,
                pkColNames);

        // The clone keeps the source column count and schema; the column details come from the
        // conflict reader.
        CSTableMetaData clone = new CSTableMetaData(tableName, csrs
                .getNumCols(), schema, log, cr);

        // Mark the clone as a conflict table.
        clone.setConflictTable();
        return clone;
    }

    private String createTableStatement(String tableName, int numCols,
            String[] colNames, short[] types, String[] typeNames, int[] colLens,
            int[] colFracs, String lastCol, String[] pkColNames,
            boolean isConflictTable) throws SQLException {
        final String func = "createTableStatement";
        String cmd = "create table " + tableName + " (";

        // The conflict prefix ends with ", ", so the first user column still needs no leading
        // comma.
        if (isConflictTable) {
            cmd += "conflictType varchar(30), "
                    + "conflictMsg varchar(512), ";
            cmd += "type char(1), ";

        }
        boolean wroteOne = false;
        for (int i = 0; i < numCols; i++) {
            // Columns with a null name are skipped together with their type and length.
            if (colNames[i] == null) {
                continue;
            }
            if (wroteOne) {
                cmd += ", ";
            } else
                wroteOne = true;

            if (cloudscapeDB2 == false)
                cmd += colNames[i] + " " + typeNames[i];
            else if (cloudscapeDB2 == true && types[i] != -3)
                cmd += colNames[i] + " " + typeNames[i];

            switch (types[i]) {
                // java.sql.Types CHAR, VARCHAR, BLOB and CLOB take a single length.
                case 1:
                case 12:
                case 2004:
                case 2005:
                    cmd += "(" + colLens[i] + ")";
                    break;
                // NUMERIC and DECIMAL: the scale is added only when non-zero, for example (10) or
                // (10, 2).
                case 2:
                case 3:
                    cmd += "(" + colLens[i];
                    if (colFracs != null && colFracs[i] != 0)
                        cmd += ", " + colFracs[i];
                    cmd += ")";
                    break;
                // java.sql.Types VARBINARY. On the cloudscapeDB2 path the column name was not
                // written above, so it is written here together with the type name.
                case -3:
                    // No column length: rely on the type name alone.
                    if (colLens[i] == 0)
                        break;
                    if (dbType == 1 && cloudscapeDB2 == false) {
                        // length given in bits
                        cmd += "(" + (colLens[i] * 8) + ")";
                        break;
                    } else if (dbType == 1
                            && cloudscapeDB2 == true) {
                        // fill the length into an empty "()" in the type name
                        String tn = typeNames[i];
                        int ind = 0;
                        if ((ind = tn.indexOf("()")) > 0) {
                            String tn1 = tn.substring(0, ind + 1);
                            String tn2 = tn.substring(ind + 1);
                            tn = tn1 + colLens[i] + tn2;
                            cmd += colNames[i] + " " + tn;
                            break;

                        } else {
                            cmd += colNames[i] + " " + typeNames[i];
                            break;
                        }

                    } else {
                        cmd += "(" + colLens[i] + ")";
                    }
                    break;
            }

            // Sybase: declare non-key columns as nullable
            if (this instanceof SybSyncDriver && pkColNames[i] == null)
                cmd += " null";
        }
        // lastCol is appended verbatim after the last column, so it must begin with its own ", ".
        if (lastCol != null) {
            cmd += lastCol;
        }
        cmd += ")";
        return cmd;
    }

    protected void createTriggers(CSTableMetaData csrs, String tableName,
            int trigFlags) throws SQLException, Exception {
        final String func = "createTriggers";

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
            traceln(func, "");

        long trigStart = 0;
        long end = 0;
        long elapsed = 0;
        trigStart = System.currentTimeMillis();

        // Must run before the column arrays are read below.
        fillTableMetaData(csrs);

        int numCols = csrs.getNumCols();
        String[] colNames = csrs.getColNames();
        String[] pkColNames = csrs.getPkColNames();
        String schema = csrs.getSchemaName();

        Statement stmt = conn.createStatement();

        String masterHistory = createMasterTableName(schema, tableName);

        // Any existing master history table is dropped first, so earlier history rows are
        // discarded on every call.
        dropTable(stmt, schema, masterHistory);
        // The table is created before the triggers, which are given its name.
        createMHTable(csrs, stmt, masterHistory, numCols, colNames, pkColNames);

        // base name for the triggers, shortened as necessary
        String trigBaseName = checkNameLength(tableName);

        if ((trigFlags & 4) != 0) {
            createUpdateTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        }
        if ((trigFlags & 1) != 0) {
            createDeleteTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        }
        if ((trigFlags & 2) != 0) {
            createInsertTrigger(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        }
        // Flag 2 is cleared only if every requested trigger was created without an exception.
        csrs.clearFlag(2);

        end = System.currentTimeMillis();
        elapsed = end - trigStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
            traceln(func, "PERF: Time to create Triggers (millis) " + elapsed);
        totalTriggerTime += elapsed;
        perSubDatabaseTime += elapsed;
    }

    private void createMHTable(CSTableMetaData csrs, Statement stmt,
            String masterHistory, int numCols, String[] colNames,
            String[] pkColNames) throws SQLException {

        final String func = "createMHTable";
        short[] types = csrs.getTypes();
        int[] colLens = csrs.getColLens();
        int[] colFracs = csrs.getColFracs();
        String[] typeNames = csrs.getTypeNames();

        // Create Master History Table
        String cmd = createTableStatement(masterHistory, numCols, colNames,
                types, typeNames, colLens, colFracs,
                ", dsychgtype CHAR(1), dsymark int", pkColNames, false);

        String props = " PROPERTIES db2j.storage.pageSize=32768, "
                + " db2j.storage.pageReservedSpace=5, "
                + " db2j.storage.initialPages=100, "
                + " db2j.storage.minimumRecordSize=" + (2210);
        if (trace)
            traceln(func, "NoMH, create '" + cmd + "'");

        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15)
            traceln(func, "NoMH, create '" + cmd + "'");
        try {
            stmt.execute(cmd);
        } catch (SQLException sqle) {
            // On failure the caller's statement is closed before the exception is rethrown, so the
            // caller cannot reuse it.
            closeStatement(stmt);
            traceln(func, " Create MasterHistory table failed "
                    + sqle.toString());
            traceException(func, sqle);
            throw (sqle);
        }
        // Add index on DSYMARK and table PK
        String tableBaseName = checkNameLength(csrs.getTableName());

        // Index names are quoted and built from the shortened base table name, for example "mkT"
        // and "pkT".
        cmd = "create index \"mk" + tableBaseName + "\" on " + masterHistory
                + "(dsymark)";
        try {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, cmd);
            stmt.execute(cmd);
        } catch (SQLException sqle) {
            closeStatement(stmt);
            traceln(func, " Create MasterHistory index on DSYMARK failed "
                    + sqle.toString());
            traceException(func, sqle);
            throw (sqle);
        }
        // add index on table pk.
        cmd = "create index \"pk" + tableBaseName + "\" on " + masterHistory
                + "(";
        cmd = writeCommaCols(cmd, numCols, null, pkColNames);
        cmd += ")";
        try {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, cmd);
            stmt.execute(cmd);
        } catch (SQLException sqle) {
            closeStatement(stmt);
            traceln(func, " Create MasterHistory index on DSYMARK failed "
                    + sqle.toString());
            traceException(func, sqle);
            throw (sqle);
        }
    }

}
