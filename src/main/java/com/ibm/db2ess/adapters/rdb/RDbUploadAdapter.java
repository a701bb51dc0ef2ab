package com.ibm.db2ess.adapters.rdb;

import com.ibm.db2ess.adapters.config.CtrlDBSyncMonitor;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.sub.RDbSub;

import java.sql.SQLException;

/**
 * Applies the rows of an upload subscription straight to its source database; the sessions are
 * kept by the control database's sync monitor.
 */
public class RDbUploadAdapter extends RDbAsyncAdapter
{
  public String getName() { return "RDbUploadAdapter"; }

  public SyncMonitor getSyncMonitor(SyncSession session) throws SQLException
  {
    return new CtrlDBSyncMonitor();
  }

  protected boolean isStaged() { return false; }

  protected DataSource getTarget(RDbSub sub)
  {
    return (DataSource) sub.getMaster();
  }
}
