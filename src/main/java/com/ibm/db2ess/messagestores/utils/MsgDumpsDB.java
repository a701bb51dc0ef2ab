/*
 * Implements restoring and pruning against the DSY.MSGSTORE table, using connections from the
 * DB2StoreFactory pool. recreateMessageStore runs a query chosen by the extract type. It writes
 * each row's message bytes as a .wbxml file in the devId/subId/IN|OUT/sessId layout that
 * messageStoreToXML reads. pruneOlderThan selects old rows not flagged 'N' and hands them to a
 * shared delete helper. Both methods close the result set and statement and release the connection
 * in finally blocks.
 */
package com.ibm.db2ess.messagestores.utils;

import com.ibm.db2ess.messagestores.DB2StoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.messagestores.MessageStoreFactory;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.DBUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MsgDumpsDB extends MsgDumps {
  /**
   * Selects the rows to extract. ALL takes every row, ARCHIVED takes DELETED='N' and LEFTOVER
   * takes DELETED='A'. Any other value, including the DELETED default, takes DELETED='Y'.
   */
  private String extractType = null;

  public MsgDumpsDB(MessageStoreFactory factory, String extractType) {
    super(factory);
    this.extractType = extractType;
  }

  public int pruneOlderThan(long date)
    throws MessageStoreException {
    int count = 0;
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      // Rows with DELETED='N' are never pruned. update_time is compared with the cutoff converted
      // to a Timestamp.
      String sqlSelectRowsToPrune = "SELECT dev_id, sub_id, in_out, sess_id, msg_id, deleted" +
        " FROM DSY.MSGSTORE WHERE deleted<>'N' AND update_time<?";
      conn = DB2StoreFactory.CONPOOL.getHighPriorityConnection(-1);
      pStmt = conn.prepareStatement(sqlSelectRowsToPrune);
      pStmt.setTimestamp(1, new Timestamp(date));
      rs = pStmt.executeQuery();
      // The helper deletes the rows named by the result set, and its return value is the count
      // reported to the caller.
      count = DBUtils.deleteSelectedRows(conn, "DSY", "MSGSTORE", rs, 1000);
    }
    catch (Exception ex) {
      TraceMgr.traceException(ex, null);
      // Any failure, SQL or otherwise, is traced and then wrapped, so callers only ever see
      // MessageStoreException.
      throw new MessageStoreException("Unable to prune messages older than " + date,
                                      ex);
    }
    finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
      DB2StoreFactory.CONPOOL.releaseConnection(conn);
    }

    return count;
  }

  public void recreateMessageStore(File inputDir, File outputDir)
    throws MessageStoreException {
    outputDir.mkdirs(); // If it doesn't exist

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      String sqlSelectMessages;
      if ("ALL".equals(extractType)) {
        sqlSelectMessages = "SELECT DEV_ID, SUB_ID, IN_OUT, SESS_ID, MSG_ID, MSG, UPDATE_TIME" +
          " FROM DSY.MSGSTORE";
      }
      else if ("ARCHIVED".equals(extractType)) {
        sqlSelectMessages = "SELECT DEV_ID, SUB_ID, IN_OUT, SESS_ID, MSG_ID, MSG, UPDATE_TIME" +
          " FROM DSY.MSGSTORE WHERE DELETED='N'";
      }
      else if ("LEFTOVER".equals(extractType)) {
        sqlSelectMessages = "SELECT DEV_ID, SUB_ID, IN_OUT, SESS_ID, MSG_ID, MSG, UPDATE_TIME" +
          " FROM DSY.MSGSTORE WHERE DELETED='A'";
      }
      else {
        sqlSelectMessages = "SELECT DEV_ID, SUB_ID, IN_OUT, SESS_ID, MSG_ID, MSG, UPDATE_TIME" +
          " FROM DSY.MSGSTORE WHERE DELETED='Y'";
      }

      String SEP = java.io.File.separator;

      conn = DB2StoreFactory.CONPOOL.getHighPriorityConnection(-1);
      pStmt = conn.prepareStatement(sqlSelectMessages);
      rs = pStmt.executeQuery();

      while (rs.next()) {
        try {
          String devId = rs.getString(1);
          String subId = rs.getString(2);
          // Only the code 'I' maps to IN; every other value maps to OUT.
          String in_out = rs.getString(3).equals("I") ? "IN" : "OUT";
          String sessId = rs.getString(4);
          String msgId = rs.getString(5);
          byte[] msg = rs.getBytes(6);
          Timestamp timestamp = rs.getTimestamp(7);

          ByteArrayInputStream msgStream = new ByteArrayInputStream(msg);
          // For example, devId d1, subId s1, IN_OUT 'I', sessId 9 and msgId 17 give
          // outputDir/d1/s1/IN/9/17.wbxml, dated from UPDATE_TIME.
          File outputFile = new File(outputDir, devId + SEP + subId + SEP + in_out + SEP + sessId +
                                     SEP + msgId + ".wbxml");
          addMsgToMessageStore(msgStream, outputFile, timestamp.getTime());
        }
        catch (SQLException ex) {
          System.out.println("Ignoring message");
          ex.printStackTrace(System.out);
        }
        catch (IOException ex) {
          System.out.println("Ignoring message");
          ex.printStackTrace(System.out);
        }
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace(System.out);
      throw new MessageStoreException(ex.toString(), ex);
    }
    finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
      DB2StoreFactory.CONPOOL.releaseConnection(conn);
    }
  }
}
