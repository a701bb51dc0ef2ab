/*
 * Keeps message segments as rows of one database table, behind a connection pool held in a static
 * field and shared by every factory and store. init() must succeed before any other method is
 * called, since the query and update helpers and each DB2Store draw their connections from that
 * pool. getInstance hands out DB2Store objects, each fixed to one device, subscription, direction
 * and session, and those four values become the first bind parameters of each statement the store
 * runs. Removing or archiving only changes DELETED, and reads look at 'N' rows only, so marked
 * rows vanish from every query while they stay in the table.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.conpool.ConnectionPool;
import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;
import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Message stores kept in the table DSY.MSGSTORE of the message store database named by the
 * control database properties messagestore.db.*. IN_OUT holds 'I' or 'O'; DELETED is 'N' for a
 * stored message, 'Y' for a removed one and 'A' for one archived with its device. Removed and
 * archived rows stay until they are pruned.
 */
public class DB2StoreFactory implements MessageStoreFactory {
  /**
   * Null until init() succeeds and again after destroy(); every method that touches the database
   * needs it set.
   */
  public static ConnectionPool CONPOOL = null;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private static final String CREATE_TABLE =
    "CREATE TABLE DSY.MSGSTORE (DEV_ID VARCHAR(64) NOT NULL, SUB_ID VARCHAR(64) NOT NULL," +
    " IN_OUT CHAR(1) NOT NULL, SESS_ID VARCHAR(32) NOT NULL, MSG_ID INTEGER NOT NULL, MSG BLOB(2M)," +
    " MSG_LENGTH INTEGER, UPDATE_TIME TIMESTAMP, DELETED CHAR(1) NOT NULL DEFAULT 'N')";
  /**
   * Binds four parameters in the order DEV_ID, SUB_ID, IN_OUT, SESS_ID, the order key() builds;
   * callers that add " AND MSG_ID..." bind the message number fifth.
   */
  private static final String STORE_WHERE = " WHERE DEV_ID=? AND SUB_ID=? AND IN_OUT=? AND SESS_ID=? AND DELETED='N'";

  /**
   * Opens the pool on the message store database, once, and creates DSY.MSGSTORE there if it is
   * missing.
   */
  public synchronized void init() throws MessageStoreException {
    // A later call returns at once, so the pool settings are read only on the first successful
    // call.
    if (CONPOOL != null)
      return;
    Connection conn = null;
    ConnectionPool pool = null;
    try {
      Properties props = CtrlDBPropertiesLoader.getInstance();
      // The pool size is trimmed before parsing and defaults to 5 when the property is absent; a
      // non-numeric size throws NumberFormatException, which the catch below wraps like any other
      // failure.
      pool = new ConnectionPool(
        props.getProperty(CtrlDBPropertiesLoader.PROP_MSGSTORE_DBDRIVER),
        props.getProperty(CtrlDBPropertiesLoader.PROP_MSGSTORE_DBURL),
        props.getProperty(CtrlDBPropertiesLoader.PROP_MSGSTORE_DBUSER),
        props.getProperty(CtrlDBPropertiesLoader.PROP_MSGSTORE_DBPSWD),
        Integer.parseInt(props.getProperty(CtrlDBPropertiesLoader.PROP_MSGSTORE_DBCONPOOLSIZE, "5").trim()));
      conn = pool.getHighPriorityConnection(-1);
      // Any row from the JDBC metadata lookup for schema DSY and table MSGSTORE counts as the
      // table being present.
      ResultSet rs = conn.getMetaData().getTables(null, "DSY", "MSGSTORE", null);
      boolean exists = rs.next();
      rs.close();
      if (!exists) {
        Statement stmt = conn.createStatement();
        stmt.executeUpdate(CREATE_TABLE);
        stmt.close();
        // Committing is skipped in auto-commit mode, where the CREATE has already been committed.
        if (!conn.getAutoCommit())
          conn.commit();
      }
      pool.releaseConnection(conn);
      // The field is set only after the table check has passed, so a failed init leaves it null
      // and a later init tries again.
      CONPOOL = pool;
    } catch (Exception ex) {
      // The half-built pool gets its connection back and is shut down before the cause is wrapped
      // in a MessageStoreException.
      if (pool != null) {
        if (conn != null)
          pool.releaseConnection(conn);
        pool.shutdown();
      }
      throw new MessageStoreException("Unable to open the message store database", ex);
    }
  }

  public synchronized void destroy() {
    if (CONPOOL != null)
      CONPOOL.shutdown();
    // Cleared even when it was already null; a later init() builds a new pool.
    CONPOOL = null;
  }

  public MessageStore getInstance(String in_out, String subId, String devId, String sessId) {
    return new DB2Store(in_out, subId, devId, sessId);
  }

  public String[] getDirList(String in_out, String subId, String devId) throws MessageStoreException {
    List sessions = new ArrayList();
    // IN_OUT holds one character, so only the first character of in_out is bound; an empty in_out
    // throws StringIndexOutOfBoundsException. DISTINCT lists each session once however many
    // messages it holds.
    query("SELECT DISTINCT SESS_ID FROM DSY.MSGSTORE WHERE DEV_ID=? AND SUB_ID=? AND IN_OUT=? AND DELETED='N'",
          new Object[] {devId, subId, in_out.substring(0, 1)}, sessions);
    String[] list = new String[sessions.size()];
    for (int i = 0; i < list.length; i++)
      list[i] = (String) ((Object[]) sessions.get(i))[0];
    return list;
  }

  public void removeStoreWithSubId(String subId) throws MessageStoreException {
    // Only 'N' rows change, so rows already archived keep 'A'; the count of changed rows is not
    // returned.
    update("UPDATE DSY.MSGSTORE SET DELETED='Y', UPDATE_TIME=CURRENT TIMESTAMP WHERE SUB_ID=? AND DELETED='N'",
           new Object[] {subId});
  }

  public void archiveStoreForDevId(String devId) throws MessageStoreException {
    update("UPDATE DSY.MSGSTORE SET DELETED='A', UPDATE_TIME=CURRENT TIMESTAMP WHERE DEV_ID=? AND DELETED='N'",
           new Object[] {devId});
  }

  public List getAllStores() throws MessageStoreException {
    return getStoresWithInOut(null);
  }

  /**
   * A null in_out takes both directions.
   */
  public List getStoresWithInOut(String in_out) throws MessageStoreException {
    List rows = new ArrayList();
    String sql = "SELECT DISTINCT IN_OUT, SUB_ID, DEV_ID, SESS_ID FROM DSY.MSGSTORE WHERE DELETED='N'";
    if (in_out == null)
      query(sql, new Object[0], rows);
    else
      query(sql + " AND IN_OUT=?", new Object[] {in_out.substring(0, 1)}, rows);
    List stores = new ArrayList();
    for (int i = 0; i < rows.size(); i++) {
      Object[] row = (Object[]) rows.get(i);
      // 'I' maps to IN and any other value maps to OUT.
      stores.add(getInstance("I".equals(row[0]) ? MessageStoreRepository.IN : MessageStoreRepository.OUT,
                             (String) row[1], (String) row[2], (String) row[3]));
    }
    return stores;
  }

  /** Runs the query and adds each row to rows as an Object[]. */
  private static void query(String sql, Object[] params, List rows) throws MessageStoreException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      conn = CONPOOL.getHighPriorityConnection(-1);
      pStmt = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
        pStmt.setObject(i + 1, params[i]);
      rs = pStmt.executeQuery();
      int cols = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        Object[] row = new Object[cols];
        for (int i = 0; i < cols; i++)
          row[i] = rs.getObject(i + 1) instanceof String ? rs.getString(i + 1).trim() : rs.getObject(i + 1);
        rows.add(row);
      }
    } catch (SQLException ex) {
      throw new MessageStoreException(ex.toString(), ex);
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
      // The connection goes back to the pool in finally, on success and on failure alike.
      CONPOOL.releaseConnection(conn);
    }
  }

  private static int update(String sql, Object[] params) throws MessageStoreException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    try {
      conn = CONPOOL.getHighPriorityConnection(-1);
      pStmt = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
        pStmt.setObject(i + 1, params[i]);
      int count = pStmt.executeUpdate();
      // The same rule as in init(): an explicit commit only when auto-commit is off.
      if (!conn.getAutoCommit())
        conn.commit();
      return count;
    } catch (SQLException ex) {
      throw new MessageStoreException(ex.toString(), ex);
    } finally {
      DBUtils.close(pStmt);
      CONPOOL.releaseConnection(conn);
    }
  }

  /**
   * One session's messages in one direction.
   */
  static class DB2Store extends CacheStore {
    DB2Store(String in_out, String subId, String devId, String sessId) {
      super(in_out, subId, devId, sessId);
    }

    /**
     * Builds the bind values in STORE_WHERE order; a non-null extra is bound fifth. For example
     * key(new Integer(3)) gives {devId, subId, first character of in_out, sessId, 3}.
     */
    private Object[] key(Object extra) {
      return extra == null
        ? new Object[] {devId, subId, in_out.substring(0, 1), sessId}
        : new Object[] {devId, subId, in_out.substring(0, 1), sessId, extra};
    }

    public byte[] getMessage(int messageNumber, long timeout) throws MessageStoreException {
      Connection conn = null;
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      try {
        conn = CONPOOL.getHighPriorityConnection(-1);
        pStmt = conn.prepareStatement("SELECT MSG FROM DSY.MSGSTORE" + STORE_WHERE + " AND MSG_ID=?");
        Object[] params = key(new Integer(messageNumber));
        for (int i = 0; i < params.length; i++)
          pStmt.setObject(i + 1, params[i]);
        rs = pStmt.executeQuery();
        // Only the first matching 'N' row is read; null when the message is missing or marked.
        return rs.next() ? rs.getBytes(1) : null;
      } catch (SQLException ex) {
        throw new MessageStoreException(ex.toString(), ex);
      } finally {
        DBUtils.close(rs);
        DBUtils.close(pStmt);
        CONPOOL.releaseConnection(conn);
      }
    }

    public boolean addMessage(int messageNumber, boolean isLastSeg, byte[] msg) throws MessageStoreException {
      Connection conn = null;
      PreparedStatement pStmt = null;
      try {
        conn = CONPOOL.getHighPriorityConnection(-1);
        // key() fills parameters 1 to 5; MSG and MSG_LENGTH are bound at 6 and 7 below, and the
        // row always starts as 'N'.
        pStmt = conn.prepareStatement("INSERT INTO DSY.MSGSTORE (DEV_ID, SUB_ID, IN_OUT, SESS_ID, MSG_ID, MSG," +
          " MSG_LENGTH, UPDATE_TIME, DELETED) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT TIMESTAMP, 'N')");
        Object[] params = key(new Integer(messageNumber));
        for (int i = 0; i < params.length; i++)
          pStmt.setObject(i + 1, params[i]);
        pStmt.setBytes(6, msg);
        pStmt.setInt(7, msg.length);
        // True only when exactly one row was inserted.
        boolean added = pStmt.executeUpdate() == 1;
        if (!conn.getAutoCommit())
          conn.commit();
        return added;
      } catch (SQLException ex) {
        throw new MessageStoreException(ex.toString(), ex);
      } finally {
        DBUtils.close(pStmt);
        CONPOOL.releaseConnection(conn);
      }
    }

    public boolean isMsgSetComplete() throws MessageStoreException {
      // With message numbers starting at 1, a live count equal to the highest number means all of
      // 1..max are present: messages 1, 2 and 4 give max 4 and count 3, so false. max > 0 rules
      // out an empty store, and the last message is fetched only after both tests pass.
      int max = maxMessageNumber();
      return max > 0 && numberOfMessages() == max && checkLastMsg(getMessage(max, 0L));
    }

    public boolean removeMessage(int messageNumber) throws MessageStoreException {
      // True when at least one live row with that number was marked.
      return update("UPDATE DSY.MSGSTORE SET DELETED='Y', UPDATE_TIME=CURRENT TIMESTAMP" + STORE_WHERE +
                    " AND MSG_ID=?", key(new Integer(messageNumber))) > 0;
    }

    public int removePreviousMessages(int messageNumber) throws MessageStoreException {
      // Marks every live message numbered up to and including messageNumber and returns how many
      // rows changed.
      return update("UPDATE DSY.MSGSTORE SET DELETED='Y', UPDATE_TIME=CURRENT TIMESTAMP" + STORE_WHERE +
                    " AND MSG_ID<=?", key(new Integer(messageNumber)));
    }

    public int removeAllMessages() throws MessageStoreException {
      return update("UPDATE DSY.MSGSTORE SET DELETED='Y', UPDATE_TIME=CURRENT TIMESTAMP" + STORE_WHERE, key(null));
    }

    public int numberOfMessages() throws MessageStoreException {
      return count("COUNT(*)");
    }

    public int maxMessageNumber() throws MessageStoreException {
      return count("MAX(MSG_ID)");
    }

    private int count(String function) throws MessageStoreException {
      List rows = new ArrayList();
      // An aggregate without GROUP BY always returns one row, so rows.get(0) exists; MAX over no
      // live rows is NULL, which becomes 0 below.
      query("SELECT " + function + " FROM DSY.MSGSTORE" + STORE_WHERE, key(null), rows);
      Object value = ((Object[]) rows.get(0))[0];
      return value == null ? 0 : ((Number) value).intValue();
    }
  }
}
