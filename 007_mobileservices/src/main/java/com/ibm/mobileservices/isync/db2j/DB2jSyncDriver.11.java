package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class sends the rows recorded in each table's MH change table for a subscription. The rows
 * are marked and committed, then written as remove, insert and update elements, or reported to the
 * listener.
 */
class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {
    protected short dbType = 1;
    protected Connection conn;
    private Connection pconn;

    /**
     * Send the modified data to the server for the given subscription
     * by adding xml tags and data to the data output stream.  All data from
     * the modified rows in the database for our subscription is returned in the
     * data output stream.  Callbacks are made to the listener on conflicted rows.
     * The database changes get committed before returning.
     *
     * @param	subscription of the current isSubscription
     * @param	dout output stream for writing data for tags
     * @return	boolean was anything processed.
     */
    protected boolean sendModifiedRows(ISyncSubscription subscription, DataOutputStream dout)
        throws Exception, IOException {
        // Set the mark flag on the rows changed in the database for this sync,
        // then send the rows.
        // loop over the list of table names in the table meta data vector

        String func = "sendModifiedRows";

        if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
            traceln(func, subscription.getName());

        Vector tables = subscription.getTableMetaDataVector();
        // if table vector is null then problem getting tables...
        if  (tables == null)
            return false;
        try {
            // Lock the tables
            lockTables(subscription);
        } catch (SQLException sqle) {
            // A missing table is not reported to the listener. Nothing is sent for this
            // subscription and no exception is raised.
            if (tableDoesNotExist(sqle)) {
                traceln("DSYC400E: IGNORE: Failed to lock tables " + sqle.toString());
                return false;
            }
            traceln("DSYC400E: Failed to lock tables " + sqle.toString());
            notifyListener(400, "Failed to lock tables", 5, sqle);
            throw new Exception(sqle.toString() + " " + sqle.getSQLState());
        }
        // A result of 0 returns before any commit and before the subscription element is written,
        // so nothing is added to dout.
        int marksUpdated = updateMH_Mark(subscription, tables);
        if (marksUpdated == 0) {
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, "No changes to send for this subscription " + subscription.getName());
            return false;
        }
        // commit any of the db work done so far, including the lock table work
        commitWork(conn, false); // don't auto commit

        CSTableMetaData csrs;
        String tableName;
        boolean readOnlyTable;
        boolean wroteModified = false;
        boolean sent;
        for (int t=0; t<tables.size(); t++) {
            sent = false;
            csrs = (CSTableMetaData) tables.elementAt(t);
            tableName = csrs.getTableName();
            readOnlyTable = csrs.isReadOnlyTable();
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, tableName);
            try {
                if (csrs.isModified() == true) {
                    // if there were rows updated (dsymark is set) we'll send each type of change n one packet as detected.
                    sent = sendTableRows(subscription, csrs,  tableName, readOnlyTable, dout, wroteModified);
                    if (sent == true)
                        wroteModified = true;
                } // is modified
            } catch (Exception e) {
                // a failing table does not stop the other tables
            }
        } // for
        // now end this open tran with no further processing.
        // all statements are closed
        commitWork(conn, true); // leave auto commit on
        // The closing summary byte is written only when at least one table wrote its rows.
        // Otherwise the stream is left as it was.
        if (wroteModified == true) {
            // we must send the summary line of # modified rows to close out this probe.
            dout.writeByte(1);
            return true;
        } else
            return wroteModified;
    } // end sendModifiedRows

    /*
     * Create the MobileHome SQL to mark all of the updated records with dsymark=1.
     * @param   subscription of the current isSubscription
     * @param   vector of the current table meta datas
     */
    private int updateMH_Mark(ISyncSubscription sub, Vector tables)
        throws Exception {

        String func = "updateMH_Mark";

        int rowsChanged = 0;
        Statement stmt = null;
        String masterTableName = null;

        try {
            // now set the dsymark=1
            stmt = conn.createStatement();
            CSTableMetaData csrs;
            int c;
            for (int t=0; t<tables.size(); t++) {
                csrs = (CSTableMetaData) tables.elementAt(t);
                String tableName = csrs.getTableName();
                boolean readOnlyTable = csrs.isReadOnlyTable();
                traceln(func, tableName + " ReadOnly " + readOnlyTable + " wasCreated " + csrs.wasCreated());
                masterTableName = createMasterTableName(csrs.getSchemaName(), tableName);
                // The flag is cleared first so that a table whose update fails or yields no rows
                // is not sent by sendModifiedRows.
                csrs.setModified(false);
                c = 0;
                try {
                    // set dsymark=1 for all changed rows.
                    c = stmt.executeUpdate("update " + masterTableName + " set dsymark = 1");
                } catch (SQLException sqle) {
                    // Only a missing table skips the rest of this iteration. Other SQL errors
                    // leave c at 0, and the loop goes on to the next table.
                    traceln(func, "sql exception code " + sqle.getErrorCode() + " state " + sqle.getSQLState());
                    if (tableDoesNotExist(sqle) == true)
                        continue;
                }
                // if no changes, dont send this table
                rowsChanged += c;
                // perSubSentRowCount is a String here, so this appends the count followed by a
                // comma for every table except the last. For example, three tables with 2, 0 and 5
                // changed rows give "2,0,5". A table skipped as missing adds neither its count nor
                // its comma.
                perSubSentRowCount += c;
                if (t != tables.size()-1)
                    perSubSentRowCount += ",";
                // find out if any changes were made on this table.  does not matter which type if any.
                if (c > 0) {
                    csrs.setModified(true);
                    if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                        traceln(func, " updated dsymark=1 " + c + " rows in " + masterTableName);
                }
                if ((c<=0) && (trace == true))
                    traceln("DSYC000I: no dirty records for " + tableName);
            } // for each table
        } catch (SQLException sqle) {
            // This catches errors outside the per-table update, such as creating the statement. A
            // missing table there yields 0 changed rows.
            if (tableDoesNotExist(sqle) == true)
                return 0;
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, " updated dsymark=1 failed " + masterTableName + " ignore " + sqle.toString());
            throw new Exception(sqle.toString());
        } catch (Exception e) {
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, " updated dsymark=1 failed " + masterTableName + " ignore " + e.toString());
            throw e;
        } finally {
            // close the statement
            closeStatement(stmt);
        }
        // caller commits transaction
        return rowsChanged;
    } // updateMH_Mark

    /*
     * Create the name of the master table
     * @param   schema name
     * @param   table name
     */
    private String createMasterTableName(String schema, String tableName) {
        // The master table name is "MH" plus the table name. For dbType 2, a name longer than 18
        // characters is cut to 17. For example, "MH" plus a 17-character name is 19 characters
        // long and becomes its first 17.
        String mn = "MH" + tableName;
        if ((dbType == 2) && (mn.length() > 18))
            mn = mn.substring(0,17);
        // The quotes keep the name's case. The schema is prefixed unquoted.
        mn = "\"" + mn + "\"";
        if (schema != null)
            mn = schema + "." + mn;
        return mn;
    } // createMasterTableName

    /*
     * Send the modified data of one table to the server
     * by adding xml tags and data to the data output stream.  All data from
     * the modified rows of the table is written to the data output stream.
     * Callbacks are made to the listener on conflicted rows.
     * @param   subscription 	- handle for original subscription to be sync'ed with server.
     * @param   csrs 	- meta data of the table.
     * @param   tableName	- name of the table.
     * @param   dout 	- handle for data output stream to be sent to server.
     * @return	boolean true when the table was processed.
     */
    private final boolean sendTableRows(ISyncSubscription subscription,
					CSTableMetaData csrs,
					String tableName,
					boolean readOnlyTable,
					DataOutputStream dout, 
                    boolean wroteOneAlready) throws IOException, Exception {
        String func="sendTableRows";
	    DataOutputStream ldout = dout;
        DataOutputStream tmpDout = null;
        // send this table and do the next
        if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
            traceln(func, tableName);
        // The connection is opened on first use, and pconn keeps the same reference.
        if (conn == null) {
            conn = openJDBCDatabase(false);
            pconn = conn;
        }
        Statement stmt = conn.createStatement();
        // statements closed in finally

        String schema = csrs.getSchemaName();
        String masterTableName = createMasterTableName(schema, tableName);
	    PreparedStatement pstmt = null;
	    ResultSet rs            = null;
        try {
            if (wroteOneAlready == false) {
                writeSyncRefreshElement(subscription, true, ldout); // write out the subscription element to parse in client
            }
            // One buffer collects the rows of all three change types, and it is passed to
            // writeCData after each one.
            ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
            tmpDout = new DataOutputStream(tmpBout);
            int subType = subscription.getSubscriptionType();
            fillTableMetaData(csrs);
            int numCols = csrs.getNumCols();
            String[] pkColNames = csrs.getPkColNames();
            String[] colNames = csrs.getColNames();
            String[] typeNames = csrs.getTypeNames();

            // if there are updates that were marked both/either insert/delete they need to be coalesced.
            coalesceMH_Rows(csrs, masterTableName, 1, numCols, pkColNames);

            int numDeletes=0, numUpdates=0, numInserts=0, cnt=0;
            String chgtype;
            char cg;

            // Grouping by dsychgtype yields at most one row per change type. Only the first
            // character of the type decides which counter is set.
            String cmd = "select count(*), dsychgtype from " + masterTableName + " where dsymark = 1 "
                                 + " group by dsychgtype";
           	rs = stmt.executeQuery(cmd);
            while (rs.next()) {
                cnt = rs.getInt(1);
                chgtype = rs.getString(2);
                traceln(func, "cnt " + cnt + " type " + chgtype);
                cg = chgtype.charAt(0);
                switch (cg) {
                    case  'U':
                        numUpdates = cnt;
                        break;
                    case  'D':
                        numDeletes = cnt;
                        break;
                    case  'I':
                        numInserts = cnt;
                        break;
                    default:
                        break;
                }
            }
	   
            int i;

            if (numDeletes > 0) {
                // Deletes normally carry only the primary key columns. For read-only tables, all
                // columns are selected, since the rows go to the conflict callback instead.
                String[] cols = pkColNames;
                if (readOnlyTable == true)
                    cols = colNames;
                cmd = writeCommaCols4XML("select ", numCols, null, cols, typeNames);
                cmd += " from " + masterTableName + " where dsymark = 1 and dsychgtype = 'D'";

                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "Select:  " + cmd);
               	rs = stmt.executeQuery(cmd);

                // Deletes are reported to the listener rather than sent when the table is
                // read-only or the subscription type is 1. The operation code 4 marks them as
                // deletes.
                if ((readOnlyTable == true) || (subType == 1)) {
                    // cant delete records for read only but need to notify the listener on the conflict.
                    notifyCallbackOfConflicts(subscription, schema, tableName, rs, 4, readOnlyTable);
                } else {
                    // all deletes to same temp file
                    i=writeDeleteRowsToTemp(tableName, rs, 4, tmpDout);
                    if (i > 0) {
                        // write out the temp file of deletes to this as a seperate operations element
                        writeCData(ldout, tableName, "remove", tmpBout);
                    }
                }
            } // end ok to delete

            if (numInserts > 0) {
                cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames);
                cmd += " from " + masterTableName + " where dsymark = 1 and dsychgtype = ?";
                pstmt = conn.prepareStatement(cmd);
                pstmt.setString(1, "I");
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "Select:  " + cmd);
                rs = pstmt.executeQuery();

                // all inserts to same temp file
                if (readOnlyTable == false) {
                    // The same writer handles inserts, with operation code 1.
                    i=writeDeleteRowsToTemp(tableName, rs, 1, tmpDout);
                    if (i > 0) {
                        // write out the temp file of inserts to this as a seperate operations element
                        writeCData(ldout, tableName, "insert", tmpBout);
                    }
                } else {
                    // notify the listener of the inserts on read only tables.
                    notifyCallbackOfConflicts(subscription, schema, tableName, rs, 1, readOnlyTable);
                }
            } // ok to insert

            if (numUpdates > 0) {
                // The insert query has the same text, so its prepared statement is reused with
                // only the change type rebound.
                if (pstmt == null) {
                    // need to prepare the update query
                    cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames);
                    cmd += " from " + masterTableName + " where dsymark = 1 and dsychgtype = ?";
                    pstmt = conn.prepareStatement(cmd);
                }
                pstmt.setString(1, "U");
                rs = pstmt.executeQuery();

                // all updates to same temp file
                if ((readOnlyTable == false) && (subType != 1)) {
                    i=writeDeleteRowsToTemp(tableName, rs, 2, tmpDout);
                    if (i > 0) {
                        // write out the temp file of updates to this as a seperate operations element
                        writeCData(ldout, tableName, "update", tmpBout);
                    }
                } else {
                    notifyCallbackOfConflicts(subscription, schema, tableName, rs, 2, readOnlyTable);
                }
            } // ok to update
        }
        catch (Exception e) {
            traceln(func, "failed " + e.toString());
	        traceException(func, e);
            throw e;
	    } finally {
            if (tmpDout != null)
                tmpDout.close();
	        if (rs != null)    rs.close();
	        if (pstmt != null) pstmt.close();
            if (stmt != null) stmt.close();
        }
        // True is returned even when no rows were written, because the subscription element has
        // already been written for the first table. The caller relies on this to skip that element
        // for later tables and to write the closing byte.
        return true;
    } // sendTableRows


    /*
     * Remove duplicate MH entries causing conflicts on delete then insert
     * Looks for rows in MH with dsychgtype=U where there are both delete and insert MH rows
     * for the update.  The delete and insert rows are then removed.
     */
    private void coalesceMH_Rows(CSTableMetaData csrs, String masterTableName, int phase, int numCols, String[] pkColNames) throws SQLException {

        String func = "coalesceMH_Rows";

	    PreparedStatement selectPstmt = null;
        Statement stmt = null;
	    PreparedStatement deletePstmt = null;
	    PreparedStatement updatePstmt = null;
   	    ResultSet rs                  = null;
        String cmd;
        int cnt;
        int numPks = csrs.getNumPrimaryKeys();
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "MH " + masterTableName
                          + " numCols " + numCols
                          + " phase " + phase
                          );
        try {
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 150))
                dumpMH(csrs);
            // The select list starts with the primary key columns, so result columns 1 to numPks
            // are the keys bound in deleteFromMH.
            cmd = writeCommaCols("select ", numCols, null, pkColNames);
            cmd += ", dsychgtype from " + masterTableName + " t1 where dsychgtype = 'U'";
            // Phase 1 limits coalescing to rows marked for this sync.
            if (phase == 1)
                cmd += " and dsymark = 1";

            cmd += " and exists (select dsychgtype from " + masterTableName + " where ";
            // The "t1." prefix ties the subquery's key columns to the outer row, so only change
            // rows for the same keys match.
            cmd = writeQualification(cmd, numCols, "t1.", pkColNames);
            cmd += " and dsychgtype = 'D')";

            cmd += " and exists (select dsychgtype from " + masterTableName + " where ";
            cmd = writeQualification(cmd, numCols, "t1.", pkColNames);
            cmd += " and dsychgtype = 'I')";

            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, "Select:  " + cmd);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(cmd);
            // if it was an update with a insert and delete, we need to delete both/all sets of rows from MH master
     	    deletePstmt = deleteFromMH(csrs, rs, deletePstmt, masterTableName, "D", "I", numCols, numPks, pkColNames);
	        rs.close(); rs = null;
	        stmt.close(); stmt = null;
            // now look for rows of one change type that have a matching row of a second change type
            cmd = writeCommaCols("select ", numCols, null, pkColNames);
            cmd += ", dsychgtype from " + masterTableName + " t1 where dsychgtype = ?";
            if (phase == 1)
                cmd += " and dsymark = 1";

            // exists a row of the second change type with the keys of t1
            cmd += " and exists (select dsychgtype from " + masterTableName + " where ";
            cmd = writeQualification(cmd, numCols, "t1.", pkColNames);
            cmd += " and dsychgtype = ?)";
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, "Select D, I:  " + cmd);
            selectPstmt = conn.prepareStatement(cmd);
            selectPstmt.setString(1, "D");
            selectPstmt.setString(2, "I");
            rs = selectPstmt.executeQuery();
            // deletes that have a matching insert
            PreparedStatement[] pstmts = new PreparedStatement[2];
            pstmts[0] = deletePstmt;
            cnt = deleteUpdateMH(rs, pstmts, masterTableName, "I", "U", "D", "D", numCols, numPks, pkColNames);
            rs.close(); rs = null;
	        selectPstmt.close(); selectPstmt = null;
            deletePstmt = pstmts[0]; 
            updatePstmt = pstmts[1]; 
            if ((cnt > 0) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 150))
                dumpMH(csrs);
            // The same select text is prepared again, this time to find inserts that have a
            // matching update.
            selectPstmt = conn.prepareStatement(cmd);
            selectPstmt.setString(1, "I");
            selectPstmt.setString(2, "U");
            rs = selectPstmt.executeQuery();
            // inserts that have a matching update
            deleteUpdateMH(rs, pstmts, masterTableName, "U", "I", "I", "I", numCols, numPks, pkColNames);
            rs.close(); rs = null;
	        selectPstmt.close(); selectPstmt = null;
            deletePstmt = pstmts[0]; 
            updatePstmt = pstmts[1]; 
            if (deletePstmt != null) {
                deletePstmt.close();
                deletePstmt = null;
            }
            if (updatePstmt != null) {
                updatePstmt.close();
                updatePstmt = null;
            }
            if ((cnt > 0) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 150))
                dumpMH(csrs);
        } catch (SQLException sqle) {
            traceln(func, "Failed " + sqle.toString());
            sqle.printStackTrace();
            throw sqle;
  	    } finally {
            if (rs != null)    rs.close();
            try {
                if (deletePstmt != null) deletePstmt.close();
            } catch (SQLException sqle2) {}
            try {
                if (updatePstmt != null) updatePstmt.close();
            } catch (SQLException sqle2) {}
            if (selectPstmt != null) selectPstmt.close();
            closeStatement(stmt);
  	    }
	    return;
    } // end coalesceMH_Rows
    
    /*
    * Delete rows from MH which have mathcing rows with the same primary keys and MH tran type
    * of param1 or param2.
    */
    private PreparedStatement deleteFromMH(CSTableMetaData csrs, ResultSet rs, PreparedStatement deletePstmt, String masterTableName, String param1, String param2, int numCols, int numPks, String[] pkColNames) throws SQLException {
        String func = "deleteFromMH";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "p1 " + param1 + " p2 " + param2);
        try {
            String cmd;
            int cnt;
            int totalEffected = 0;
            String t;
            while (rs.next()) {
                // The delete is prepared only when the first matching row arrives. If there are no
                // matches, no statement is created.
                if (deletePstmt == null) {
                    cmd = buildDelete(masterTableName, numCols, pkColNames);
                    cmd += " and (dsychgtype = ? or dsychgtype = ?)";
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                            traceln(func, "Delete:  " + cmd);
                    deletePstmt = conn.prepareStatement(cmd);
                }
                // Keys are bound as strings whatever their column type.
                for (int pk=1; pk<=numPks; pk++) {
                    t = rs.getString(pk);
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                        traceln(func, "PK " + pk + "=" + t);
                    deletePstmt.setString(pk, t);
                } // for
                // this last set is the two dsychgtypes to match
                deletePstmt.setString(numPks+1, param1);
                deletePstmt.setString(numPks+2, param2);
                cnt = deletePstmt.executeUpdate();
                totalEffected += cnt;
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "deleted " + cnt + " rows");
            } // while
            if ((totalEffected > 0) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 50))
                dumpMH(csrs);
            else{
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                        traceln(func, "No matches");
            }
        } catch (SQLException sqle) {
            if (deletePstmt != null)     deletePstmt.close();
        }
        // The statement is handed back so the caller can reuse it and close it.
        return deletePstmt;
    } // deleteFromMH
    

} // end of DB2jSyncDriver class
