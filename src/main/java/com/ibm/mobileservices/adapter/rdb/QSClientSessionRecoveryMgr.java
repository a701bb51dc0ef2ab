package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.ScheduledTask;
import com.ibm.mobileservices.util.SchedulerTaskEntry;

// *************************************************************************************************
//
//
//   Class Name:    QSClientSessionRecoveryMgr
//
//   Package:       com.ibm.mobileservices.adapter.rdb
//
//   Purpose:       This class executes the recovery of a ClientSession object,
//                  it is started by the Scheduler instance when the ClientSesion
//                  holding its associated TimerEntry instance has been either
//                  notified as hung or dead.
//
//                  When hung, the action is to stop the ClientSession thread, then
//                  have a new ClientSession restarted for the adapter.
//                  When dead, then we know an exception has caused the thread to die, so
//                  in this case know the state of the ReplicationMgr and RDb and restart
//                  if necessary.
//
// *************************************************************************************************
public class QSClientSessionRecoveryMgr implements ScheduledTask{

    // Static members
    //
    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final String className_ = "QSClientSessionRecoveryMgr";
	protected static LogErrorMgr lm_ = null;

    // Link the thread's entry into scheduler queue.
    //
  protected SchedulerTaskEntry  schedulerTaskEntry_ = null;
  /**
   * Starts blocked; only enable or setUnblocked clear it.
   */
  private boolean blocked_  = true;
  private boolean done_     = false;
  private int     state_     = 0;
  private int     stateCount_ = 0;
  private int     lastState_  = 0;
  private ReplicationMgr repMgr_ = null;
  private RDb rdbServlet_ = null;
  private String          databaseName_ = null;
  private Thread thread_;
  private RDbDbAdapter rDbAdapter_;

  //--------------------------------------------------
  // constructor
  //--------------------------------------------------
  public QSClientSessionRecoveryMgr(Thread thread, RDbDbAdapter rDbAdapter) {
   if (DSYUtilities.tracingConstructor()){
    DSYUtilities.traceConstructor( className_, new Object[] {thread, rDbAdapter});
   }

   thread_ = thread;
   rDbAdapter_ = rDbAdapter;
  }

  //--------------------------------------------------
  // performTask
  //
  // Make replicationMgr and RDb available,
  // then restart the database through MasterRDbAdapter.
  //
  // Set this performer object done.
  //--------------------------------------------------
  public void performTask() {

	  if (DSYUtilities.tracingEntry()) {
		  DSYUtilities.traceEntry(className_, "performTask", null);
	  }

	  // Re-blocks before working, so the task stays blocked after this run, whether or not
	  // recovery succeeds, until it is enabled again.
	  blocked_     = true;

	  RDb rDbservlet = null;
	  ReplicationMgr repMgr = null;

	  try {

		  // enable must have been called first. Otherwise repMgr is null, the isAvailable call
		  // throws, and the exception is caught and logged below.
		  String databaseName = databaseName_;
		  rDbservlet = rdbServlet_;
		  repMgr     = repMgr_;

		  // If replication manager is dead, then restart it.
		  //
		  if( !(repMgr.isAvailable()) ) {
			  // Runs only when the manager is not available, in this order: shutdown, initialize,
			  // recover, start.
			  repMgr.shutdown();
			  repMgr.initialize();
			  repMgr.recover();
			  repMgr.start();
		  }

		  MasterRDbAdapter masterRDb = MasterRDbAdapter.getInstance();

		  masterRDb.restartDb( databaseName, rDbservlet );

		  // Reached only on success; after an exception done_ keeps its earlier value.
		  done_        = true;
		  // Resets the hung count so checking starts fresh after recovery.
		  stateCount_  = 0;
	  }
	  catch ( Exception sme )
	  {
		  sme.printStackTrace();
		  LogErrorMgr.logError( 1, 1, null, null, null, sme);
	  }
  if (DSYUtilities.tracingExit()){
   DSYUtilities.traceExit(className_, "performTask", null);
  }
 } // end performTask

  //--------------------------------------------------
  // performHungRecoveryTask:
  //
  // Stop the ClientSession thread, then have
  // MasterRDbAdapter restart the ClientSession.
  //--------------------------------------------------
  public void performHungRecoveryTask() {

   if (DSYUtilities.tracingEntry()){
    DSYUtilities.traceEntry(className_, "performHungRecoveryTask", null);
   }

   try {

	// Thread.stop ends the session thread by throwing ThreadDeath in it, so it does not keep
	// running next to the restarted session. A runtime that no longer supports stop gets an
	// interrupt instead, which asks the thread to end.
	try {
	thread_.stop();
	} catch (UnsupportedOperationException uoe) {
	thread_.interrupt();
	}
      System.gc();

	  MasterRDbAdapter masterRDb = MasterRDbAdapter.getInstance();

	  masterRDb.restartClientSession(rDbAdapter_);

	  // Set only when the restart call returns without an exception.
	  done_        = true;
   } catch (Exception tde) {

     tde.printStackTrace();
    LogErrorMgr.logError(1, 1, null, null, null, tde);
   }
   if (DSYUtilities.tracingExit()){
    DSYUtilities.traceExit(className_, "performHungRecoveryTask", null);
   }
 } // end performHungRecoveryTask


  //--------------------------------------------------
  // enable the recovery thread's task: record the
  // database, replication manager and servlet to use,
  // then unblock the task.
  //--------------------------------------------------
  public void enable(String database, ReplicationMgr repMgr, RDb rDbServlet) {

   if (DSYUtilities.tracingEntry()){
    DSYUtilities.traceEntry(className_, "enable", new Object[] {database,repMgr,rDbServlet});
   }

   databaseName_ = database;
   repMgr_ = repMgr;
   rdbServlet_ = rDbServlet;

   blocked_     = false;

   if (DSYUtilities.tracingExit()){
    DSYUtilities.traceExit(className_, "enable", null);
   }
  } // end enable

  public void setDone() {

   done_ = true;
  }

  public boolean isDone() {

   return done_;
  }


  public boolean blockedStatus() {

   return blocked_;
  }



  public void     setState(int state) {

	state_ = state;
  }



  /**
   * Returns true once state_ has been unchanged for 11 checks in a row. For example, with no
   * setState call, checks 1 to 10 return false and check 11 returns true. The count then restarts,
   * so the next true needs 11 more unchanged checks. Any change of state_ resets the count at the
   * next check.
   */
  public boolean  stateHung() {

    // check if state has not changed.
    // if the state stayed the same on more than 10 checks, then we declare hung
    //
    // reset the counter since only get one chance!
    //
    if (lastState_ == state_) {

      stateCount_++;

      if (stateCount_ > 10) {
        stateCount_ = 0; // we don't want to repeat ourselves
        return true;
      }
    }
    else {
      lastState_  = state_;
      stateCount_ = 0;
    }

    return false;
  }




  public void setBlocked() {

    blocked_     = true;

  }

  public void setUnblocked() {

    blocked_     = false;

  }

  public void setEntry(SchedulerTaskEntry iSchedulerTaskEntry) {

	  schedulerTaskEntry_ = iSchedulerTaskEntry;
  }


	public String toString() {

		return "Recovery Manager Task" + " for ClientSession";
	}
} // end QSClientSessionRecoveryMgr
