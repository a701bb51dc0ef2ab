/*
 * Recovery runs in two ways: startRecovery scans DSY.SESSIONMONITOR on a mirror for every session
 * not marked ALL_DONE, and main handles one subscription and device named on the command line.
 * Both hand each session to recover with a monitor and an adapter. recover checks the latest
 * session's state, rebuilds the session and gets its input and output stores by subscription,
 * device id and session number. recoverFailedSession then decodes that input, runs the adapter
 * again and marks the entry ALL_DONE. The monitor's connection is released by recover when there
 * is nothing to do or setup fails, and otherwise by recoverFailedSession's finally block.
 */
package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.adapters.SyncAdapter;
import com.ibm.db2ess.adapters.config.CtrlDBSyncMonitor;
import com.ibm.db2ess.adapters.rdb.MirrorSyncMonitor;
import com.ibm.db2ess.adapters.rdb.RDbAsyncAdapter;
import com.ibm.db2ess.adapters.rdb.RDbUploadAdapter;
import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.engines.mdsp.rdb.Default_MdspRDBResultSet;
import com.ibm.db2ess.engines.mdsp.rdb.RelMdspDecoder;
import com.ibm.db2ess.engines.mdsp.rdb.RelMdspEncoder;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.DBUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finishes sync sessions that stopped before ALL_DONE: the input the device sent, still in the
 * input message store, is given to the subscription's adapter again, its reply replaces the
 * output store and the session is marked ALL_DONE.
 */
public class SyncRecoveryEngine
{
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * MessageStoreRepository must be ready before recover asks it for stores. main calls this first;
   * startRecovery does not call it.
   */
  public void init() throws SQLException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    MessageStoreRepository.init();
  }

  /**
   * Recovers every session of the mirror's subscriptions that is not ALL_DONE. A session that
   * fails to recover is traced and the others go on.
   */
  public void startRecovery(Mirror mirror, boolean flag) throws SQLException
  {
    // This connection is used only for the scan below. Each session gets its own connection from
    // the same factory, which that session's monitor releases.
    ConnectionFactory factory = ((DataSource) mirror).connect();
    Connection con = factory.getConnection();
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      pStmt = con.prepareStatement("SELECT DEVICE_ID, SUBSCRIPTION_ID FROM DSY.SESSIONMONITOR WHERE STATE<>?");
      pStmt.setInt(1, SyncMonitor.ALL_DONE);
      rs = pStmt.executeQuery();
      while (rs.next()) {
        String devType_Id = rs.getString(1).trim();
        String subId = rs.getString(2).trim();
        // The try is per row, so one session that fails is traced and the scan moves on to the
        // next.
        try {
          recover(new MirrorSyncMonitor(factory, factory.getConnection()), devType_Id, subId, new RDbAsyncAdapter(), flag);
        } catch (Exception ex) {
          TraceMgr.traceException(ex, "Recovery failed for device " + devType_Id + ", subscription " + subId);
        }
      }
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
      // This releases only the scan connection; the per-session connections were released inside
      // recover.
      factory.release(con);
    }
  }

  /**
   * Usage: SyncRecoveryEngine &lt;SubscriptionName&gt; &lt;DeviceId&gt;
   */
  public static void main(String[] args) throws SQLException
  {
    if (args.length != 2) {
      System.out.println("Usage: java com.ibm.db2ess.engines.mdsp.SyncRecoveryEngine <SubscriptionName> <DeviceId>");
      return;
    }
    try {
      SyncRecoveryEngine engine = new SyncRecoveryEngine();
      engine.init();
      Sub sub = MetaData.getSubByName(args[0]);
      Device device = MetaData.getDevicePlus(args[1]);
      if (sub == null || device == null || !sub.isTypeRDb()) {
        System.out.println("No relational subscription '" + args[0] + "' or device '" + args[1] + "'");
        return;
      }
      // This builds the monitor's "type_id" key. For type X and id 42 it gives "X_42", and recover
      // later takes "42" back as the text after the first '_'.
      String devType_Id = device.getType() + "_" + ((Domain) device).getId();
      MdspSyncMonitor sm;
      SyncAdapter adapter;
      // Upload subscriptions keep their monitor rows in the control database. Other subscriptions
      // use the mirror of the relational subscription.
      if (sub.isTypeUpload()) {
        sm = new CtrlDBSyncMonitor();
        adapter = new RDbUploadAdapter();
      } else {
        ConnectionFactory factory = ((DataSource) ((RDbSub) sub).getMirror()).connect();
        sm = new MirrorSyncMonitor(factory, factory.getConnection());
        adapter = new RDbAsyncAdapter();
      }
      System.out.println(engine.recover(sm, devType_Id, ((Domain) sub).getId(), adapter, false)
                         ? "Session recovered" : "No recovery required");
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns false when the latest session of the device and subscription is ALL_DONE or unknown.
   */
  private boolean recover(MdspSyncMonitor sm, String devType_Id, String subId, SyncAdapter adapter, boolean flag)
      throws Exception
  {
    // When there is no row, getSessionNumber returns -1. The state query then looks for session
    // -1, finds nothing and also returns -1, so the entry is skipped.
    int state = sm.checkSMState(devType_Id, subId, sm.getSessionNumber(devType_Id, subId), false);
    if (state == -1 || state == SyncMonitor.ALL_DONE) {
      sm.releaseResource();
      return false;
    }
    MdspSession session;
    MessageStore iStore;
    MessageStore oStore;
    try {
      session = sm.recreateFailedSession(devType_Id, subId);
      String devId = devType_Id.substring(devType_Id.indexOf('_') + 1);
      iStore = MessageStoreRepository.getInputStore(subId, devId, session.getSessId());
      oStore = MessageStoreRepository.getOutputStore(subId, devId, session.getSessId());
    } catch (Exception ex) {
      sm.releaseResource();
      throw ex;
    }
    recoverFailedSession(flag, state, session, iStore, oStore, adapter, sm);
    return true;
  }

  /**
   * Runs the session's input store through the adapter into a new output store and marks the
   * session ALL_DONE. The monitor is released at the end.
   */
  protected void recoverFailedSession(boolean flag, int state, MdspSession session, MessageStore iStore,
                                      MessageStore oStore, SyncAdapter adapter, MdspSyncMonitor sm)
      throws Exception
  {
    try {
      // Without input there is nothing to replay. The exception leaves the entry short of
      // ALL_DONE, and the finally block still releases the monitor.
      if (iStore.isEmpty())
        throw new IOException("No input messages left for session " + session);
      RelMdspDecoder decoder = new RelMdspDecoder();
      decoder.setMessageStore(new MessageStore[] {iStore});
      decoder.setRelBlockDecoder(new Default_MdspRDBResultSet());
      // The old output is cleared first, so the replayed reply replaces it instead of being added
      // to it.
      oStore.removeAllMessages();
      RelMdspEncoder encoder = new RelMdspEncoder();
      encoder.setMessageStore(oStore);
      encoder.setEncoding(session.getEncoding() != null ? session.getEncoding() : "UTF-8");
      encoder.setIsRefresh(false);
      // The session id must be a decimal string. recreateFailedSession builds it from the integer
      // SESSIONNUM.
      adapter.doRecovery(encoder, decoder, session, Integer.parseInt(session.getSessId()), flag);
      Device device = session.getDevice();
      // The key is rebuilt from the device so it matches the entry's DEVICE_ID. If a lock left
      // autocommit off, updateSMEntryState commits.
      sm.updateSMEntryState(device.getType() + "_" + ((Domain) device).getId(), session.getSubId(),
                            SyncMonitor.ALL_DONE);
    } finally {
      sm.releaseResource();
    }
  }
}
