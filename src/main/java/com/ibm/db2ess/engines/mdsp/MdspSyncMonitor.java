package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the state of MDSP sync sessions in DSY.SESSIONMONITOR: one row per device
 * ("type_id") and subscription, holding the user, the latest session number, its state
 * (WORK_OUTSTANDING, MSG_DONE, ALL_DONE) and the software version.
 */
public abstract class MdspSyncMonitor implements SyncMonitor
{
  protected ConnectionFactory factory;
  protected Connection con;

  public MdspSyncMonitor(ConnectionFactory factory, Connection con)
  {
    this.factory = factory;
    this.con = con;
  }

  /**
   * Starts the entry of the device and subscription at the given session, WORK_OUTSTANDING.
   * The user is the device's client.
   */
  public boolean initSMEntry(String devType_Id, String subId, String sessionNum, int totalMsgs)
      throws SQLException
  {
    if (setNewSession(devType_Id, subId, sessionNum, WORK_OUTSTANDING))
      return true;
    Device device = MetaData.getDevicePlus(devType_Id.substring(devType_Id.indexOf('_') + 1));
    PreparedStatement pStmt = con.prepareStatement("INSERT INTO DSY.SESSIONMONITOR" +
      " (CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER) VALUES (?, ?, ?, ?, ?, 0)");
    try {
      pStmt.setString(1, device == null ? devType_Id : ((Domain) device.getClient()).getName());
      pStmt.setString(2, devType_Id);
      pStmt.setString(3, subId);
      pStmt.setInt(4, Integer.parseInt(sessionNum));
      pStmt.setInt(5, WORK_OUTSTANDING);
      return pStmt.executeUpdate() == 1;
    } finally {
      DBUtils.close(pStmt);
    }
  }

  /**
   * Moves an existing entry to the given session, WORK_OUTSTANDING.
   */
  public boolean setNewSession(String devType_Id, String subId, int totalMsgs) throws SQLException
  {
    return setNewSession(devType_Id, subId, String.valueOf(getSessionNumber(devType_Id, subId) + 1),
                         WORK_OUTSTANDING);
  }

  private boolean setNewSession(String devType_Id, String subId, String sessionNum, int state)
      throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement("UPDATE DSY.SESSIONMONITOR SET SESSIONNUM=?, STATE=?" +
      " WHERE DEVICE_ID=? AND SUBSCRIPTION_ID=?");
    try {
      pStmt.setInt(1, Integer.parseInt(sessionNum));
      pStmt.setInt(2, state);
      pStmt.setString(3, devType_Id);
      pStmt.setString(4, subId);
      return pStmt.executeUpdate() > 0;
    } finally {
      DBUtils.close(pStmt);
    }
  }

  /**
   * Returns the state of the given session of the device and subscription, or -1 when that
   * session is not the one recorded.
   */
  public int checkSMState(String devType_Id, String subId, int sessionNum, boolean isLastMsg)
      throws SQLException
  {
    return queryInt("SELECT STATE FROM DSY.SESSIONMONITOR WHERE DEVICE_ID=? AND SUBSCRIPTION_ID=? AND SESSIONNUM=?",
                    devType_Id, subId, new Integer(sessionNum));
  }

  /**
   * Returns the latest session number of the device and subscription, -1 when there is none.
   */
  public int getSessionNumber(String devType_Id, String subId) throws SQLException
  {
    return queryInt("SELECT SESSIONNUM FROM DSY.SESSIONMONITOR WHERE DEVICE_ID=? AND SUBSCRIPTION_ID=?",
                    devType_Id, subId, null);
  }

  /**
   * Locks the entry of the given session until updateSMEntryState or unlockSMEntry, and tells
   * whether it is in the expected state.
   */
  public boolean lockAndCheckSMEntryState(String devType_Id, String subId, int sessionNum, int expectedState,
                                          boolean isLastMsg) throws SQLException
  {
    con.setAutoCommit(false);
    PreparedStatement pStmt = con.prepareStatement("SELECT STATE FROM DSY.SESSIONMONITOR" +
      " WHERE DEVICE_ID=? AND SUBSCRIPTION_ID=? AND SESSIONNUM=? FOR UPDATE");
    ResultSet rs = null;
    try {
      pStmt.setString(1, devType_Id);
      pStmt.setString(2, subId);
      pStmt.setInt(3, sessionNum);
      rs = pStmt.executeQuery();
      if (rs.next() && rs.getInt(1) == expectedState)
        return true;
    } catch (SQLException e) {
      try {
        unlockSMEntry();
      } catch (SQLException ignored) {
      }
      throw e;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
    }
    unlockSMEntry();
    return false;
  }

  public void unlockSMEntry() throws SQLException
  {
    if (!con.getAutoCommit()) {
      con.rollback();
      con.setAutoCommit(true);
    }
  }

  public void updateSMEntryState(String devType_Id, String subId, int state) throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement("UPDATE DSY.SESSIONMONITOR SET STATE=?" +
      " WHERE DEVICE_ID=? AND SUBSCRIPTION_ID=?");
    try {
      pStmt.setInt(1, state);
      pStmt.setString(2, devType_Id);
      pStmt.setString(3, subId);
      pStmt.executeUpdate();
      if (!con.getAutoCommit()) {
        con.commit();
        con.setAutoCommit(true);
      }
    } finally {
      DBUtils.close(pStmt);
    }
  }

  /**
   * Rebuilds the session recorded for the device and subscription: its number, state, software
   * version, user, device and subscription.
   */
  public MdspSession recreateFailedSession(String devType_Id, String subId) throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement("SELECT CLIENT_NAME, SESSIONNUM, STATE, SWVER" +
      " FROM DSY.SESSIONMONITOR WHERE DEVICE_ID=? AND SUBSCRIPTION_ID=?");
    ResultSet rs = null;
    try {
      pStmt.setString(1, devType_Id);
      pStmt.setString(2, subId);
      rs = pStmt.executeQuery();
      if (!rs.next())
        throw new SQLException("No session monitor entry for device " + devType_Id + ", subscription " + subId);
      MdspSession session = new MdspSession(null);
      session.setClientName(rs.getString(1).trim());
      session.setSessId(String.valueOf(rs.getInt(2)));
      session.setState(rs.getInt(3));
      session.setSWVer(rs.getInt(4));
      session.setSubId(subId);
      session.setSub(MetaData.getSubById(subId));
      Device device = MetaData.getDevicePlus(devType_Id.substring(devType_Id.indexOf('_') + 1));
      // re-read the client by name, with its group and properties, as CheckRecovery.prepareDevice does
      device.setClient(MetaData.getClientByName(((Domain) device.getClient()).getName()));
      session.setDevice(device);
      return session;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
    }
  }

  public void releaseResource() throws SQLException
  {
    if (con != null && factory != null)
      factory.release(con);
    con = null;
  }

  private int queryInt(String sql, String devType_Id, String subId, Integer sessionNum) throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement(sql);
    ResultSet rs = null;
    try {
      pStmt.setString(1, devType_Id);
      pStmt.setString(2, subId);
      if (sessionNum != null)
        pStmt.setInt(3, sessionNum.intValue());
      rs = pStmt.executeQuery();
      return rs.next() ? rs.getInt(1) : -1;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
    }
  }
}
