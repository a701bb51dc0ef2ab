package com.ibm.db2ess.adapters.config;

import com.ibm.db2ess.engines.mdsp.MdspSyncMonitor;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.SQLException;

/**
 * The sync monitor of the upload and configuration subscriptions, kept in DSY.SESSIONMONITOR of
 * the control database.
 */
public class CtrlDBSyncMonitor extends MdspSyncMonitor
{
  public CtrlDBSyncMonitor() throws SQLException
  {
    super(DSYDatabase.getSingleInstance(), DSYDatabase.getSingleInstance().getConnection());
  }
}
