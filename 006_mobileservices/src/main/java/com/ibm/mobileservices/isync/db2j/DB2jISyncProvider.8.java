package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Simple DB2j driver and engine.
 */
public class DB2jISyncProvider extends JavaCommonISync implements ISyncDriver,		// Connectivity
        ISyncProvider,							// Access to data
        ISyncService,
        ISyncConfigStore
{
    private PrintStream stream = System.out;
    protected Connection conn;
    private ISyncEvent syncEvent;

    int numRetries = 0;

    protected final int notifyListener(int state, String sid, String serr, int infoType, Object pInfo, int percentComplete) {
        // With no listener, nothing is reported and 0 is returned.
        if (listener == null)
            return 0;
        // One event object is reused and overwritten on every notification. A listener must copy
        // any values it needs to keep after eventIssued returns.
        if (syncEvent == null)	// First time through
        {
            syncEvent = new ISyncEvent(this, infoType, state, sid, serr, 102, numRetries, percentComplete, pInfo);
        } else {
            syncEvent.setEventValues(this, infoType, state, sid, serr, 102, numRetries, percentComplete, pInfo);
        }
        return listener.eventIssued(syncEvent);
    }

    protected boolean sendModifiedRows(int subSetSyncMode, ISyncSubscription subscription, DataOutputStream dout)
        throws IOException {
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log("sendModifiedRows: " + subscription.getName());

        Vector tables = subscription.getTableMetaDataVector();
        if (tables == null) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log("\tno tables in subscription, return false");
            return false;
        }

        boolean wroteModified = false;
        for (int t = 0; t < tables.size(); t++) {
            CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
            String tableName = csrs.getTableName();
            boolean readOnlyTable = csrs.isReadOnlyTable();
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log("> > sendModifiedRows: " + tableName + " ReadOnly " + readOnlyTable);
            try {
                String schema = csrs.getSchemaName();
                // Passing wroteModified lets sendTableRows skip the refresh element after the
                // first table that had changes.
                boolean sent = sendTableRows(subSetSyncMode, subscription, schema, tableName, readOnlyTable, dout,
                                             wroteModified);
                csrs.setModified(sent);
                if (sent)
                    wroteModified = true;
            } catch (Exception e) {
                // A table that fails is skipped; the others are still sent
            }
        }

        // The trailing byte 1 is written only when at least one table produced output. With no
        // changes, nothing at all is added to the stream.
        if (wroteModified) {
            dout.writeByte(1);
            return true;
        }
        return wroteModified;
    }

    /**
     * Builds the master (change) table name as "MH" plus the table name, cut to 18 characters
     * before the schema is prefixed. For example, schema S and table CUSTOMER_ADDRESSES give
     * "S.MHCUSTOMER_ADDRESS". Tables whose names share their first 16 characters therefore map to
     * the same master table.
     */
    private String createMasterTableName(String schema, String tableName) {
        String mn = "MH" + tableName;
        if (mn.length() > 18)
            mn = mn.substring(0, 18);
        if (schema != null)
            mn = schema + "." + mn;
        return mn;
    }

    private final boolean sendTableRows(int subSetSyncMode, ISyncSubscription subscription, String schema,
                                        String tableName, boolean readOnlyTable, DataOutputStream dout,
                                        boolean wroteOneAlready)
        throws IOException, SQLException {
        DataOutputStream ldout = dout;
        DataOutputStream tmpDout = null;
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log("sendTableRows " + tableName);

        // The connection is opened on first use.
        if (conn == null)
            conn = openJDBCDatabase();

        Statement stmt = conn.createStatement();
        String masterTableName = createMasterTableName(schema, tableName);
        String cmd = "select count(*) from " + masterTableName;
        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
            log.log("Select:  " + cmd);

        ResultSet rs = stmt.executeQuery(cmd);
        int numChanges = 0;
        try {
            if (rs.next())
                numChanges = rs.getInt(1);
        } finally {
            if (rs != null)
                rs.close();
            rs = null;
        }

        // A missing or empty master table means nothing is sent and the table is not marked
        // modified.
        if (numChanges <= 0) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log(" no changes to send");
            return false;
        }

        try {
            // The refresh element is written once, ahead of the first table that has changes.
            // Tables with no changes return before this point and write nothing.
            if (!wroteOneAlready)
                writeSyncRefreshElement(subSetSyncMode, subscription, true, ldout);

            ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
            tmpDout = new DataOutputStream(tmpBout);
            int subType = subscription.getSubscriptionType();

            // Deletes
            cmd = "select * from " + masterTableName + " where chgtype = 'D'";
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("Select:  " + cmd);
            rs = stmt.executeQuery(cmd);
            int changed;
            // Deletes and updates are uploaded only for writable tables whose subscription type is
            // not 1. Inserts need only a writable table. All other changes go to the listener as
            // conflicts instead of being sent.
            if (!readOnlyTable && subType != 1) {
                changed = writeDeleteRowsToTemp(rs, 4, tmpDout);
                if (changed > 0)
                    writeCData(ldout, tableName, "remove", tmpBout);
            } else {
                notifyCallbackOfConflicts(subscription, schema, tableName, rs, 4, readOnlyTable);
            }

            // Inserts
            cmd = "select * from " + masterTableName + " where chgtype = 'I'";
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("Select:  " + cmd);
            rs = stmt.executeQuery(cmd);
            if (!readOnlyTable) {
                changed = writeRowsToTemp(rs, masterTableName, schema, tableName, 1, tmpDout);
                if (changed > 0)
                    writeCData(ldout, tableName, "insert", tmpBout);
            } else {
                notifyCallbackOfConflicts(subscription, schema, tableName, rs, 1, readOnlyTable);
            }

            // Updates
            cmd = "select * from " + masterTableName + " where chgtype = 'U'";
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("Select:  " + cmd);
            rs = stmt.executeQuery(cmd);
            if (!readOnlyTable && subType != 1) {
                changed = writeRowsToTemp(rs, masterTableName, schema, tableName, 2, tmpDout);
                if (changed > 0)
                    writeCData(ldout, tableName, "update", tmpBout);
            } else {
                notifyCallbackOfConflicts(subscription, schema, tableName, rs, 2, readOnlyTable);
            }
        } catch (Exception e) {
            if (log != null)
                log.log("sendModified failed " + e.toString());
            e.printStackTrace(stream);
            // A failure part-way through still reports the table as sent. The caller then marks it
            // modified and writes the trailing byte.
            return true;
        } finally {
            if (tmpDout != null)
                tmpDout.close();
        }
        return true;
    }

    private void notifyCallbackOfConflicts(ISyncSubscription sub, String schema, String tableName, ResultSet rs,
                                           int rowOp, boolean readOnlyTable) {
        // Maps row verbs to conflict ops: delete (4) becomes 1, update (2) becomes 3, and insert
        // (1) or anything else becomes 2.
        int op = 2;
        if (rowOp == 4)
            op = 1;
        else if (rowOp == 2)
            op = 3;

        String what = "Upload Conflicts";
        if (readOnlyTable)
            what = "ReadOnly Table";

        ConflictReader cr = new ConflictReader(this, schema, tableName, rs, op, what);
        notifyListener(2000, sub.getName(), 2, cr);
    }

    private int writeDeleteRowsToTemp(ResultSet rs, int verb, DataOutputStream tmpDout)
        throws SQLException, IOException {
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log(" writeDeleteRowsToTemp verb " + verb);

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
        try {
            while (rs.next()) {
                numRows++;
                // The last column of the master table is not part of the key
                for (int i = 1; i < numCols; i++) {
                    String key = rs.getString(i);
                    // Each key column is written as a 32-bit length followed by its bytes in the
                    // platform default charset. Delete rows carry no null marker, so a NULL key
                    // value fails here.
                    byte[] data = key.getBytes();
                    int len = data.length;
                    if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 7)
                        log.log("\tadd col " + key + " len " + len);
                    writeWbInt32(len, tmpDout);
                    tmpDout.write(data, 0, len);
                }
            }
            return numRows;
        } finally {
            if (rs != null)
                rs.close();
        }
    }

    private int writeRowsToTemp(ResultSet rs, String masterTableName, String schema, String tableName, int verb,
                                DataOutputStream tmpDout)
        throws SQLException, IOException {
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log(" writeRowsToTemp " + verb + " master " + masterTableName + " schema " + schema
                    + " tablename " + tableName);

        // Reading the first row tells an empty change set from a non-empty one. Past this point
        // the master result set supplies only the key column names, and the rows themselves are
        // fetched by the join below.
        if (!rs.next()) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log(" Empty ResultSet");
            rs.close();
            return 0;
        }

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            if (schema != null)
                tableName = schema + "." + tableName;

            // Join the base table with the master table on the key columns
            String cmd = "select t.* from " + tableName + " t, " + masterTableName + " m where chgtype = ";
            // Verb 2 selects updates; any other verb selects inserts.
            if (verb == 2)
                cmd = cmd + "'U'";
            else
                cmd = cmd + "'I'";
            cmd = cmd + " and ";
            for (int i = 1; i < numCols; i++) {
                String pkColNames = rsmd.getColumnName(i);
                if (i > 1)
                    cmd = cmd + " and ";
                cmd = cmd + "t." + pkColNames + "= m." + pkColNames;
            }
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log(" Cmd " + cmd);

            // The master result set must be closed before the variable is reused. The finally
            // block closes only the join result set.
            rs.close();
            rs = null;
            rs = stmt.executeQuery(cmd);
            rsmd = rs.getMetaData();
            numCols = rsmd.getColumnCount();
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("numCols " + numCols);

            while (rs.next()) {
                numRows++;
                // Insert and update rows carry every base-table column, unlike deletes, which
                // carry only the key.
                for (int i = 1; i <= numCols; i++) {
                    int type = rsmd.getColumnType(i);
                    switch (type) {
                        // Binary columns are copied as raw bytes. Every other type is sent as its
                        // string form in the default charset.
                        case Types.LONGVARBINARY:
                        case Types.VARBINARY:
                        case Types.BINARY: {
                            byte[] ba = rs.getBytes(i);
                            if (rs.wasNull()) {
                                // A single byte 128 stands in for a NULL column in place of the
                                // length prefix. Non-null values are written as length plus bytes.
                                tmpDout.writeByte(128);	// NULL marker
                                if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                                    log.log("\tNULL col");
                                break;
                            }
                            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20)
                                DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());
                            int len = ba.length;
                            writeWbInt32(len, tmpDout);
                            tmpDout.write(ba, 0, len);
                            break;
                        }
                        default: {
                            String val = rs.getString(i);
                            if (rs.wasNull()) {
                                tmpDout.writeByte(128);	// NULL marker
                                if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                                    log.log("\tadd NULL col");
                                break;
                            }
                            byte[] data = val.getBytes();
                            int len = data.length;
                            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                                log.log("\tadd col " + val + " len " + len);
                            writeWbInt32(len, tmpDout);
                            tmpDout.write(data, 0, len);
                            break;
                        }
                    }
                }
            }
            return numRows;
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
    }

    protected void applyUpdatesToDatabase(Vector v) 
        throws ISyncException {

        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
            log.log("applyUpdatesToDatabase " + v);

        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
            log.log("set autocommit false");
        try {
            // Autocommit is turned off so that all subscription sets are applied in one
            // transaction, committed below. If this fails, the failure is only logged and each
            // statement commits on its own.
            conn.setAutoCommit(false);
        } catch (SQLException sqle) {
            if (log != null)
                log.log("Cannot autocommit false");
            printSQLExceptions(sqle);
        }

        int cnt = 0;
        for (int ss = 0; ss < v.size(); ss++) {
            ISSSet subSet;
            subSet = (ISSSet) v.elementAt(ss);

            String subSetName = subSet.getName();
            if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                log.log("subSet name " + subSetName);

            if (!subSet.isEnabled()) {
                if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                    log.log("Not enabled");
                continue;
            }

            // The original mode is captured before the mode is reset to 1 in both the config
            // database and the in-memory set. All later work in this pass uses the captured mode.
            int mode = subSet.getSyncMode();
            
            updateConfigDBSubSetMode(subSetName, 1);

            subSet.setSyncMode(1);

            if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
                log.log("\tsubSet original mode is " + mode);

            Vector subs = subSet.getSubscriptions();
            if (subs == null) {
                if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
                    log.log("No subs");
                continue;
            }

            int subSize = subs.size();
            for (int s = 0; s < subSize; ++s) {
                ISyncSubscription subscr = (ISyncSubscription) subs.elementAt(s);
                String subName = subscr.getName();
                if (subName == null)
                    continue;

                int subType = subscr.getSubscriptionType();
                if (subType == 0 || subType == 1) {
                    cnt += copyTableToBaseTables(mode, subscr, subType);
                }

                // A failure here throws before the commit below. The transaction is left
                // uncommitted and autocommit stays off.
                if (atomicSync && mode == 2) {
                    try {
                        updateConfigDBTableColNums(subscr);
                    } catch (SQLException sqle) {
                        if (log != null)
                            log.log("updateConfigDBTableColNums failed ");
                        printSQLExceptions(sqle);
                        throw new ISyncException("Could not update ConfigDB");
                    }
                }
            }

        }

        try {
            // Commit is needed only while autocommit is still off. If it could not be disabled,
            // the changes are already committed.
            if (!conn.getAutoCommit()) {
                if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                    log.log("commit");
                conn.commit();
            }
            if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                log.log("set autocommit on");
            conn.setAutoCommit(true);
        } catch (SQLException sqle) {
            if (log != null)
                log.log("Cannot commit/autocommit true");
            printSQLExceptions(sqle);
        }

        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
            log.log("applyUpdatesToDatabase: " + cnt + " rows processed");
    }

    private int copyTableToBaseTables(int mode, ISyncSubscription subscr, int subType)
        throws ISyncException {
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log("copyTableToBaseTables");

        Vector tabs = subscr.getTableMetaDataVector();
        if (tabs == null)
            return 0;

        Statement stmt = null;
        String tableName = null;
        int numRowsProcessed = 0;

        try {
            stmt = conn.createStatement();

            for (int t = 0; t < tabs.size(); t++) {
                CSTableMetaData csrs = (CSTableMetaData) tabs.elementAt(t);
                if (csrs == null) {
                    if (log != null)
                        log.log("BUG XXX: csrs in copyTableToBaseTables null: all " + tabs);
                    continue;
                }

                tableName = csrs.getTableName();
                // In mode 2, type 1 subscriptions get an upload table, and triggers only when that
                // table was newly created. Trigger failures are logged but do not stop the sync.
                // Other subscription types get their rows inserted into the base table.
                if (mode == 2) {
                    if (subType == 1) {
                        if (createUploadTable(csrs, subscr)) {
                            try {
                                createTriggers(csrs, tableName, 7);
                            } catch (SQLException sqle) {
                                if (log != null)
                                    log.log("Create UPLOAD triggers failed " + sqle.toString());
                            }
                        }
                    } else {
                        numRowsProcessed += insTableToBaseTable(stmt, csrs, tableName, subscr);
                    }
                    continue;
                }

                // Outside mode 2, type 1 subscriptions have nothing to copy.
                if (subType == 1) {
                    continue;
                }

                csrs.getSchemaName();
                try {
                    numRowsProcessed += copyTableData(stmt, csrs, tableName);
                } catch (SQLException sqle) {
                    if (log != null)
                        log.log("Copy tables to Base tables failed");
                    printSQLExceptions(sqle);
                }
            }

            return numRowsProcessed;
        } catch (SQLException sqle) {
            if (log != null)
                log.log("copyTableToBaseTables failed ABORT???");
            printSQLExceptions(sqle);
            sqle.printStackTrace(stream);
            throw new ISyncException("Could not copy changes to table " + tableName);
        } finally {
            closeStatement(stmt);
        }
    }
}
