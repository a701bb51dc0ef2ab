/*
 * Timer task that retries recovery of mirror databases queued by enable. Each run takes every
 * queued name, fetches its ReplicationMgr from the ReplicationServer, shuts it down and
 * reinitializes it, runs recover inside a ReplHALBState critical section when that state allows
 * replication, then starts the manager and drops the name from the queue. Names with no manager
 * yet, an unreachable database or a failed reinitialize or recovery stay queued for the next run.
 * blocked_ is set again once the queue is empty; enable clears it.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.util.SchedulerTaskEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

public class ReplicationRecoveryMgr extends TimerTask {
  public static final String copyrightNotice =
      "Licensed Materials - Property of IBM "
          + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
          + "US Government Users Restricted Rights - Use, duplication or "
          + "disclosure restricted by GSA ADP Schedule Contract with "
          + "IBM Corp.";

  private static final String className_ = "ReplicationRecoveryMgr";

  protected SchedulerTaskEntry schedulerTaskEntry_ = null;

  private static ReplicationRecoveryMgr RMgr_ = null;

  // initially everything is blocked, until enable gets called

  private boolean blocked_ = true;

  private int state_ = 0;

  private int stateCount_ = 0;

  private int lastState_ = 0;

  /**
   * Queue of database names awaiting recovery; only enable adds keys and every value is
   * Boolean.FALSE, so only the key set matters.
   */
  private Map dbt_;

  private ReplicationServer replServer = null;

  ReplHALBState halbState_ = null;

  public ReplicationRecoveryMgr(ReplicationServer replServer) {
    if (DSYUtilities.tracingConstructor()) {
      DSYUtilities.traceConstructor(className_, null);
    }
    dbt_ = new HashMap();
    halbState_ = new ReplHALBState();
    this.replServer = replServer;
  }

  public void run() {
    // The thread carries a fixed name during the run and gets its old name back at the end.
    String origName = Thread.currentThread().getName();
    Thread.currentThread().setName("ReplRecoveryMgr");
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(className_, "run", null);
    }

    ReplicationMgr repMgr = null;

    // Go through every database waiting for recovery
    
    Iterator hte = dbt_.keySet().iterator();
    while (hte.hasNext()) {
      String databaseName;
      try {
        databaseName = (String) hte.next();
        repMgr = replServer.getReplicationMgr(databaseName);

        // Without a replication manager the recovery is tried later
        if (repMgr == null) {
          if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(className_, "performTask",
                "repMgr=null for databaseName=" + databaseName
                    + ". Online MDAC may be in progress. Try recovery later.");
          }
          // The name stays in dbt_, so the next run tries it again.
          continue;
        }
      } catch (Exception e) {
        e.printStackTrace();
        TraceMgr.traceException(e, null);
        continue;
      }

      boolean succeeded = false;
      try {
          // The manager is shut down and reinitialized before recovery; an exception here reaches
          // the catch below and also leaves the name queued.
          repMgr.shutdown();
          repMgr.initialize();

        // When replication is not allowed, recover is skipped, but the manager is still started
        // and the name removed.
        if (halbState_.isAbleToReplicate(databaseName)) {
          int status = halbState_.enterCriticalSection(databaseName, false);
          try {
            // Status 2 means the database could not be reached; the database
            // stays queued for the next run.
            if (status == 2) {
              succeeded = false;
              // continue runs the finally first, so the critical section is left with succeeded
              // false; start and removal are then skipped.
              continue;
            }

            repMgr.recover();
            succeeded = true;
          }
          finally {
            halbState_.exitCriticalSection(databaseName, false, succeeded);
          }
        }
      } catch (Exception sme) {
        TraceMgr.traceException(sme, null);
        continue;
      }

      try {
        // A failed start is only traced; the name is still removed, so no further recovery is
        // tried for it.
        repMgr.start();
      } catch (Exception e) {
        if (DSYUtilities.tracingInfo()) {
          ISyncServer myself = ServerGroupFactory.getSyncServer();
          DSYUtilities.traceInfo(className_, "performTask",
              "repMgr.start() of server(" + myself + ") failed because "
                  + e);
        }
        TraceMgr.traceException(e, null);

      }
      // Now remove it from the List and move on.
      hte.remove();
    }

    // If we have no DBs to recover, then block this task
    synchronized (this) {
      // Checked under the same lock as enable, so a name queued at the same time cannot sit in
      // dbt_ while blocked_ stays true.
      if (dbt_.isEmpty()) {
        blocked_ = true; /* Set Flag before we are blocked */
      }
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(className_, "run", null);
    }

    Thread.currentThread().setName(origName);
  }

  /**
   * Only traces entry and exit; no recovery is done here.
   */
  public void performHungRecoveryTask() {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(className_, "performHungRecoveryTask", null);
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(className_, "performHungRecoveryTask", null);
    }
  }

  public void enable(String databaseName) {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(className_, "enable",
          new Object[] { databaseName });
    }
    // Here we enable the RecoveryMgr so that it can run and process the DBs
    // in the RecoveryManager Queue.
    synchronized (this) {
      // Putting a name already queued replaces its entry, so each database appears once.
      dbt_.put(databaseName, Boolean.FALSE);
      blocked_ = false;
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(className_, "enable",
          new Object[] { databaseName });
    }
  }

  /**
   * Always false, as is stateHung below.
   */
  public boolean isDone() {
    return false;
  }

  public boolean blockedStatus() {
    return blocked_;
  }

  public void setState(int state) {
    state_ = state;
  }

  public boolean stateHung() {
    return false;
  }

  public void setBlocked() {
    blocked_ = true;
  }

  public void setUnblocked() {
    blocked_ = false;
  }

  public void setEntry(SchedulerTaskEntry iSchedulerTaskEntry) {
    schedulerTaskEntry_ = iSchedulerTaskEntry;
  }

  public String toString() {
    return "Recovery Manager Task for Replication";
  }

  public boolean cancel() {
    return super.cancel();
  }

  public long scheduledExecutionTime() {
    return super.scheduledExecutionTime();
  }
}
