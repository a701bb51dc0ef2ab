/*
 * Diagnoses and recovers a named client's sync sessions from the command line. main opens a log
 * file for appending, runs init, then diagnose looks up the client, walks every subscription of
 * every app in its group, and sends upload ones to diagnoseUpload and RDb ones to diagnoseRDb.
 * Each of those asks isRecoveryNeeded for the latest session state through one monitor, releases
 * it, and, if recovery is wanted, builds a fresh monitor and adapter for recoverData. doRecovery
 * recreates the failed session and its message stores and hands everything to the inherited
 * recoverFailedSession.
 */
package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.adapters.SyncAdapter;
import com.ibm.db2ess.adapters.config.CtrlDBSyncMonitor;
import com.ibm.db2ess.adapters.rdb.MirrorSyncMonitor;
import com.ibm.db2ess.adapters.rdb.RDbAsyncAdapter;
import com.ibm.db2ess.adapters.rdb.RDbUploadAdapter;
import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.repl.Replicate;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * This class provides a command line tool to diagnose session states and recover failed sessions.
 */

public class SyncDiagnose extends SyncRecoveryEngine {

  public final static String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public void init() throws SQLException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
    super.init();
  }

  /**
   * The monitor used for the check is released in the finally block. recoverData therefore needs a
   * second CtrlDBSyncMonitor, not the released one.
   */
  private void diagnoseUpload(Client client, Sub sub, PrintWriter pw) throws Exception {
    SyncMonitor sm = new CtrlDBSyncMonitor();
    int returnCode;
    try {
      // A result of -1 means nothing to recover. Any other value is the session state passed on to
      // recovery.
      returnCode = isRecoveryNeeded(sm, client, sub, pw);
    } finally {
      sm.releaseResource();
    }
    if (returnCode != -1) {
      sm = new CtrlDBSyncMonitor();
      SyncAdapter adapter = new RDbUploadAdapter();
      recoverData(adapter, sm, client, sub, pw, returnCode);
    }
  }

  private void diagnoseRDb(Client client, Sub sub, PrintWriter pw) throws Exception {
    RDbSub rdbSub = (RDbSub) sub;
    Mirror mirror = rdbSub.getMirror();
    // Every MirrorSyncMonitor created here takes its own connection from this one factory.
    ConnectionFactory connFactory = ((DataSource) mirror).connect();

    SyncMonitor sm = new MirrorSyncMonitor(connFactory, connFactory.getConnection());
    Replicate r = null;
    int returnCode;
    try {
      returnCode = isRecoveryNeeded(sm, client, sub, pw);
    } finally {
      sm.releaseResource();
    }

    if (returnCode != -1) {
      try {
        sm = new MirrorSyncMonitor(connFactory, connFactory.getConnection());
        SyncAdapter adapter = new RDbAsyncAdapter();

        r = new Replicate();
        // The mirror database stays blocked while recovery runs. The finally block unblocks it
        // only if the Replicate was created, and an unblock failure is printed, not thrown.
        r.block(mirror.getDatabaseName(), false);

        recoverData(adapter, sm, client, sub, pw, returnCode);
      } finally {
        try {
          if (r != null)
            r.unblock();
        } catch (Exception se) {
          System.out.println("Can't unblock mirror ... ");
          se.printStackTrace();
        }
      }
    }
  }

  /**
   * Builds the device key as type, underscore, id, so type "A" and id "7" give "A_7". checkSMState
   * runs before the -1 session check, so it is called even when the session number is -1. Returns
   * -1 for an unavailable session or state 8, else the state itself.
   */
  private int isRecoveryNeeded(SyncMonitor sm, Client client, Sub sub, PrintWriter pw) throws Exception {
    Device device = client.getDevice();
    String devId = ((Domain) device).getId();
    String devType = device.getType();
    String devType_Id = devType + "_" + devId;
    String subId = ((Domain) sub).getId();
    int dbSessNum = sm.getSessionNumber(devType_Id, subId);
    int dbState = sm.checkSMState(devType_Id, subId, dbSessNum, false);
    String logMsg;

    if (dbSessNum == -1) {
      logMsg = ((Domain) client).getName() + " is not available right now, try later ...";
      report(pw, logMsg);
      return -1;
    }
    // state 8 means all done
    if (dbState != 8) {
      logMsg =
          ((Domain) client).getName() + "'s latest session number is " + dbSessNum + ", its State is " + dbState;
      report(pw, logMsg);
      return dbState;
    } else {
      logMsg =
          ((Domain) client).getName() + "'s latest session number is " + dbSessNum + ", its State is ALL_DONE";
      report(pw, logMsg);
      return -1;
    }
  }

  /**
   * No exception escapes this method. Any failure, including a failed cast of the monitor to
   * MdspSyncMonitor, is printed and logged as "Failed." with its reason.
   */
  private void recoverData(SyncAdapter adapter, SyncMonitor sm, Client client, Sub sub, PrintWriter pw,
      int dbState) {
    Device device = client.getDevice();
    String devId = ((Domain) device).getId();
    String devType = device.getType();
    String devType_Id = devType + "_" + devId;
    String subId = ((Domain) sub).getId();
    String logMsg = "Now, start doing recovery ... ";

    try {
      doRecovery(adapter, (MdspSyncMonitor) sm, subId, devId, devType_Id, dbState);
      logMsg += "Succeed.";
      report(pw, logMsg);
    } catch (Exception ex) {
      ex.printStackTrace();
      logMsg += "Failed. Reason : " + ex.toString();
      report(pw, logMsg);
    }

  }

  /**
   * The message stores are looked up by subscription id, plain device id (not the type-prefixed
   * key) and the recovered session id. If any lookup fails, the monitor is released here and the
   * exception rethrown. On success the monitor is handed on to the superclass unreleased.
   */
  private void doRecovery(SyncAdapter adapter, MdspSyncMonitor syncMonitor, String subId, String devId, String devType_Id,
      int dbState)
  throws Exception {

    MdspSession recoveredSess;
    MessageStore iStore;
    MessageStore oStore;
    try {
      recoveredSess = syncMonitor.recreateFailedSession(devType_Id, subId);
      String recoveredSessId = recoveredSess.getSessId();
      iStore = MessageStoreRepository.getInputStore(subId, devId, recoveredSessId);
      oStore = MessageStoreRepository.getOutputStore(subId, devId, recoveredSessId);
    } catch (Exception ex) {
      syncMonitor.releaseResource();
      throw ex;
    }
    super.recoverFailedSession(false, dbState, recoveredSess, iStore, oStore, adapter, syncMonitor);
  }

  private void report(PrintWriter pw, String logString) {
    pw.println(logString);
  }

  public static void main(String[] args) {
    // Exactly two arguments are needed. args[1] is used as the file path, with a leading -f removed.
    if (args.length != 2) {
      System.out
          .println("Usage: java com.ibm.db2ess.engines.mdsp.SyncDiagnose <ClientName> <-ffilename>");
      System.exit(-1);
    }

    Replicate r = null;
    PrintWriter pw = null;
    try {
      // Append mode adds each run's report to the same file. "-fdiag.log" opens "diag.log", and a
      // name without "-f" is used as given.
      FileWriter fw = new FileWriter(args[1].startsWith("-f") ? args[1].substring(2) : args[1],true);
      pw = new  PrintWriter(fw);
      SyncDiagnose sd = new SyncDiagnose();
      sd.init();
      sd.diagnose(args[0],pw);
    } catch (Exception se) {
      System.out.println("Recovery task for Mirror DB '" + args[0] + "' is failed.");
      se.printStackTrace();
      return;
    } finally {
    	if (pw != null)
    		pw.close();
    }
  }


  /**
   * The cache is refreshed before the lookup, so the name is matched against current metadata.
   */
  public void diagnose(String clientName, PrintWriter pw) throws Exception {
    MetaData.updateCacheIfNotUptoDate();

    Client client = MetaData.getClientByName(clientName);
    if (client == null) {
      report(pw, "Client '" + clientName + "' does not exist in the DSYCTLDB");
      // The flush is needed because System.exit skips main's finally block, which would otherwise
      // close the writer.
      pw.flush();
      System.exit(-1);
    }

    Group group = client.getGroup();
    if (group == null) {
      report(pw, "Client '" + clientName + "' does not have an associated group in the DSYCTLDB");
      pw.flush();
      System.exit(-1);
    }

    App apps[] = group.getApps();
    // Subscriptions that are neither upload nor RDb are skipped. An exception from one
    // subscription stops the remaining ones and propagates to main.
    for (int i = 0; i < apps.length; i++) {
      Sub subs[] = apps[i].getSubs();
      for (int j = 0; j < subs.length; j++) {
        if (subs[j].isTypeUpload()) {
          diagnoseUpload(client, subs[j], pw);
        } else if (subs[j].isTypeRDb()) {
          diagnoseRDb(client, subs[j], pw);
        }
      }
    }
  }

}
