/*
 * Copies outgoing messages stored as segments in two database tables into the configured message
 * store. migrate opens a JDBC connection from the constructor's settings, reads each table sorted
 * by device, subscription, session and message, and joins each message's segment bytes in one
 * buffer. On the row flagged as last segment, the joined bytes go to moveMessage in the base
 * class, which parses them and stores them.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.utils.DBUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBMigration extends MessageStoreMigration {
  private String url = null;
  private String driver = null;
  private String user = null;
  private String pswd = null;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public DBMigration(String prevVer, PrintStream out,
                     String driver, String url, String user, String pswd) {
    super(prevVer, out);

    this.url = url;
    this.driver = driver;
    this.user = user;
    this.pswd = pswd;
  }

  protected void migrate() throws Exception {
    Connection con = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;

    try {
      // Loads the driver class so DriverManager can find it; a wrong class name fails here, before
      // any connection is attempted.
      Class.forName(driver);
      con = DriverManager.getConnection(url, user, pswd);

      if (con == null)
        throw new SQLException("Could not get a connection to url: " + url +
                               " using driver: " + driver);

      String sqlSelect = "SELECT device_id, subscription_id, session, msg_number, msg_segment, last_segment FROM dsy.";
      String sqlOrder = " ORDER BY device_id, subscription_id, session, msg_number, msg_segment_number";
      String[] tables = {"rdb_out", "file_out"};
      String prevMsgId = null;
      // The buffer is only reset when the device, subscription, session or message number changes,
      // and at the start of each table. Rows must therefore arrive
      // grouped by message and in segment order, or segments of different messages get mixed.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      for (int i = 0; i < tables.length; i++) {
        try {
          out.println("Migrating messages from table " + tables[i]);
          // Clearing the key makes the first row of each table reset the buffer, so bytes left
          // over from the previous table are dropped.
          prevMsgId = null;
          pStmt = con.prepareStatement(sqlSelect + tables[i] + sqlOrder);
          rs = pStmt.executeQuery();

          while (rs.next()) {
            String devId = rs.getString(1);
            String subId = rs.getString(2);
            String sessId = rs.getString(3);
            String msgId = rs.getString(4);
            byte[] msgSeg = rs.getBytes(5);
            boolean isLastSeg = rs.getInt(6) == 1 ? true : false;

            // The next segment must be the first segment of the next
            // msg
            String msgKey = devId + '\0' + subId + '\0' + sessId + '\0' + msgId;
            if (!msgKey.equals(prevMsgId)) {
              out.println("Found first segment of next message");
              baos.reset();
            }
            prevMsgId = msgKey;

            baos.write(msgSeg);
            // Only a row flagged as last segment passes the message on. The false flag given here
            // is replaced by whatever moveMessage parses from the message.
            if (isLastSeg) {
              out.println("All message segments retrieved");
              super.moveMessage("OUT", devId, subId, sessId, msgId, false,
                                baos.toByteArray());
            }
          }
        } finally {
          DBUtils.close(rs);
          DBUtils.close(pStmt);
        }
      }
    } finally {
      if (con != null) {
        try {
          // A close failure is ignored so that it cannot replace an exception thrown by the
          // migration itself.
          con.close();
        } catch (SQLException ex) {
          //ignore
        }
      }
    }
  } // end migrate method
} // end DBMigration Class
