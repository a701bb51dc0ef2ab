package com.ibm.db2ess.adapters.rdb;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.engines.mdsp.MdspSyncMonitor;
import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The sync monitor of the relational subscriptions, kept in DSY.SESSIONMONITOR of the mirror
 * database.
 */
public class MirrorSyncMonitor extends MdspSyncMonitor
{
  public MirrorSyncMonitor(ConnectionFactory factory, Connection con)
  {
    super(factory, con);
  }

  /**
   * Returns the users whose sessions on this mirror were recorded at the given software version.
   */
  public static Collection retrieveAllSyncUsers(Connection con, int swVer) throws SQLException
  {
    return clients(con, "SELECT DISTINCT CLIENT_NAME FROM DSY.SESSIONMONITOR WHERE SWVER=?", swVer);
  }

  /**
   * Returns the users that have a session on this mirror that did not reach ALL_DONE.
   */
  public static ArrayList getFailedClients(Connection con) throws SQLException
  {
    return clients(con, "SELECT DISTINCT CLIENT_NAME FROM DSY.SESSIONMONITOR WHERE STATE<>?", SyncMonitor.ALL_DONE);
  }

  private static ArrayList clients(Connection con, String sql, int param) throws SQLException
  {
    ArrayList clients = new ArrayList();
    PreparedStatement pStmt = con.prepareStatement(sql);
    ResultSet rs = null;
    try {
      pStmt.setInt(1, param);
      rs = pStmt.executeQuery();
      while (rs.next())
        clients.add(rs.getString(1).trim());
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
    }
    return clients;
  }
}
