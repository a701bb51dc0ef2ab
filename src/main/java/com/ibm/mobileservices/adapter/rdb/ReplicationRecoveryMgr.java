package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.ScheduledTask;
import com.ibm.mobileservices.util.SchedulerTaskEntry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is a singleton that takes care of recovery after an
 * exception from an online MDAC request
 * and is manifested through ReplicationRecoveryAlertException.
 * Registered databases get their replication manager reinitialized,
 * recovered and restarted.
 */
public class ReplicationRecoveryMgr implements ScheduledTask{

    public static final String
    copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    private final static String className_="ReplicationRecoveryMgr";
    protected static LogErrorMgr lm_; // Used to log errors to adminDB

    /** Reference to our entry in a SchedulerTask */
    protected SchedulerTaskEntry schedulerTaskEntry_ = null;
    /**
     * Keys are names of databases awaiting recovery. The value is always Boolean.FALSE and is
     * never read.
     */
    private Hashtable dbt_;
    private static ReplicationRecoveryMgr RMgr_=null;
    /**
     * True means there is no pending work. enable clears it, and performTask sets it again once no
     * database remains registered.
     */
    private boolean blocked_ = true; //Initially the task is idle.
    private int state_ = 0;
    private int stateCount_=0;
    private int lastState_ = 0;
    ReplHALBState halbState_ = null;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private ReplicationRecoveryMgr() {
        if(DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(className_, null);
        }
        dbt_ = new Hashtable();
        halbState_ = new ReplHALBState();
    }

    /**
     * Return reference to this singleton class
     */
    public static synchronized ReplicationRecoveryMgr getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if(RMgr_ == null){
            RMgr_= new ReplicationRecoveryMgr();
        }
        return RMgr_;
    }

    /**
     * performs the task. Recovers each database registered for
     * replication recovery.
     */
    public void performTask() {
        if(DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(className_, "performTask", null);
        }
        MasterRDbAdapter masterRDbAdapter = MasterRDbAdapter.getInstance();
        String databaseName = null;
        ReplicationMgr repMgr=null;
        // A Hashtable keys() enumeration is not fail-fast, so removing entries inside this loop
        // does not throw. Every continue leaves the database registered for a later run.
        for (Enumeration hte = dbt_.keys() ; hte.hasMoreElements();) {
           try{
              databaseName=(String)hte.nextElement();
              repMgr = masterRDbAdapter.getReplicationMgr(databaseName);
              // A null manager means the database is not available now. It stays registered and is
              // retried on the next run.
              if (null == repMgr) {
                 if(DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(className_, "performTask", "repMgr=null for databaseName=" + databaseName + ". Online MDAC may be in progress. Try recovery later.");
                 }
                 continue;
              }
           }catch(Exception e) {
                e.printStackTrace();

                if(DSYUtilities.tracingException()) {
                  DSYUtilities.traceException(className_, "performTask", e);
                }
                LogErrorMgr.logError(
                1, // log type
                1, // log level
                null, // exception's Class Object Reference
                null, // message catalog
                null, // serial num for msg catalog
                e); // the actual exception
                continue;
           }

           boolean succeeded=false;
           try{
              /*
               * reset their zombie status.
               */
              repMgr.shutdown();
              // Initialization follows shutdown, so recovery always runs on a freshly initialized
              // manager.
              repMgr.initialize();

              // If the database cannot replicate, recovery is skipped, but the manager is still
              // started and the database is unregistered below.
              if(halbState_.isAbleToReplicate(databaseName))
              {

                  // A continue inside the try still runs the finally block, so a status of 2 still
                  // calls exitCriticalSection, with succeeded false.
                  int tStatus = halbState_.enterCriticalSection(databaseName, false);
                  try{
                     if (tStatus == 2){
                        // Recovery is not possible now; the database stays registered for a later run
                        continue;
                     }
                     repMgr.recover();
                     succeeded=true;
                  }finally{
                     // Always paired with enterCriticalSection, even when recover throws.
                     halbState_.exitCriticalSection(databaseName, false, succeeded);
                  }
              }
            }catch(Exception sme) {
                sme.printStackTrace();

                if(DSYUtilities.tracingException()) {
                  DSYUtilities.traceException(className_, "performTask", sme);
                }
                LogErrorMgr.logError(
                1, // log type
                1, // log level
                null, // exception's Class Object Reference
                null, // message catalog
                null, // serial num for msg catalog
                sme); // the actual exception
                // A failed shutdown, initialize or recover keeps the database registered for
                // retry.
                continue;
            }

            // A failed start is only logged. The database is removed anyway and is not retried.
            try {
                repMgr.start();
            } catch (Exception e) {
                if(DSYUtilities.tracingInfo()) {
                    ISyncServer myself = ServerGroupFactory.getSyncServer();
                    DSYUtilities.traceInfo(className_, "performTask", "repMgr.start() of server(" + myself + ") failed because " + e);
                }
                if(DSYUtilities.tracingException()) {
                    DSYUtilities.traceException(className_, "performTask", e);
                }
                LogErrorMgr.logError(
                    1, // log type
                    1, // log level
                    null, // exception's Class Object Reference
                    null, // message catalog
                    null, // serial num for msg catalog
                    e); // the actual exception

            }
            // Reached only after the start attempt, whether that start succeeded or failed.
            dbt_.remove(databaseName);
        }
        // The task goes back to blocked only when no database remains registered.
        synchronized(this) {
            if(dbt_.isEmpty()) {
                blocked_=true;
            }
        }

        if(DSYUtilities.tracingExit()) {
           DSYUtilities.traceExit(className_, "performTask", null);
        }

    }

    /**
     * Hook for recovery of hung replication; currently does nothing
     * besides tracing.
     */
    public void performHungRecoveryTask(){
        if(DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(className_, "performHungRecoveryTask", null);
        }

      if(DSYUtilities.tracingExit()) {
          DSYUtilities.traceExit(className_, "performHungRecoveryTask", null);
      }
    }

    /**
     * Register database for recovery
     * @param databaseName name of the database to recover
     */
    public void enable(String databaseName)
    {
       if(DSYUtilities.tracingEntry()) {
           DSYUtilities.traceEntry(className_, "enable", new Object[] {databaseName});
        }
     // Registering the same name again only overwrites the entry, so duplicates collapse into one
     // recovery.
     synchronized(this) {
         dbt_.put(databaseName,Boolean.FALSE);
         blocked_=false;
     }
     if(DSYUtilities.tracingExit()) {
           DSYUtilities.traceExit(className_, "enable", new Object[] {databaseName});
        }

    }

    /**
     * Required for the scheduler task
     */
    public boolean isDone()
    {
    // Never done, so the scheduler keeps the task. blocked_ signals whether there is work.
    return false;
    }

    /**
     * return true if this task is blocked,
     */
    public boolean blockedStatus()
    {
    return blocked_;
    }

    /**
     * Set the state of the recovery task.
     */
    public void setState(int state)
    {
    state_=state;
    }


    /**
     * Always reports that the task is not hung.
     */
    public boolean stateHung(){
        return false;
    }


    /**
     * Marks the recovery task as blocked (idle).
     */
    public void setBlocked()
    {
    blocked_=true;
    }

	/**
     * Marks the recovery task as unblocked so pending recoveries are performed.
     */
    public void setUnblocked(){
        blocked_=false;
    }
    
    /**
     * Saves the entry corresponding to this object. Used while
     * scheduling this task for a later time.
     * @param iSchedulerTaskEntry SchedulerTaskEntry associated with this
     * object
     */
    public void setEntry(SchedulerTaskEntry iSchedulerTaskEntry)
    {
        schedulerTaskEntry_ = iSchedulerTaskEntry;
    }

    public String toString()
    {
        return("Recovery Manager Task for Replication");
    }

}
