package com.ibm.mobileservices.util;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

/**
 * Scheduled task that prunes the log.
 */
 
public class PruneLogTask extends InitialScheduledTask {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Co. "+
                                               "(c) Copyright Example "+
                                               "Co. 1999, 2003 "+
                                               "    All Rights Reserved.  "+
                                               "US Government Users "+
                                               "Restricted Rights - Use,"+ 
                                               " duplication or disclosure "+
                                               "restricted by GSA " +
                                               "ADP Schedule Contract with "+
                                               "Example Co.";

//------------------------------------------------------------------------------
// Private Static and Instance Variables
//------------------------------------------------------------------------------
  private static final String className_ =
    "PruneLogTask";

  private static final int PURGE_INTERVAL_DAYS_DEFAULT = 7;
  
  private static PruneLogTask instance_ = null;

  private int purgeIntervalDays_;
  
  private boolean blocked_ = false;

  /**
   * Log.KeepDays is read only when the singleton is first built. Later property changes do not
   * reach the existing instance.
   */
  static PruneLogTask getInstance() {
    if (instance_ == null) {
      // Retrieve the interval, in days, at which to purge the log.
      int purgeInt = DSYPropertiesInstance.getSingleInstance()
          .getInt(
          "DSYGdflt",
          "Log.KeepDays",
          PURGE_INTERVAL_DAYS_DEFAULT);
      // A negative setting falls back to 7 days. Zero is kept and turns off the age purge.
      if (purgeInt < 0) {
        purgeInt = PURGE_INTERVAL_DAYS_DEFAULT;
      }
      instance_ = new PruneLogTask(purgeInt);
    }
    return instance_;
  }

  /**
   * Returns an instance of this InitialScheduledTask singleton.
   *
   * @return  Returns the initial scheduled task for pruning the log.
   */     
  public static InitialScheduledTask getInitialScheduledTask()
  {
    return getInstance();
  }
  
  /**
   * Leaves purgeIntervalDays_ at 0, so an instance built this way only prunes by size.
   */
  PruneLogTask() {
    if (DSYUtilities.tracingConstructor())
    {
      String[] traceParms = null;
      DSYUtilities.traceConstructor(className_, traceParms);
    }
  }

  private PruneLogTask(int interval) {
    purgeIntervalDays_ = interval;
    
    if (DSYUtilities.tracingConstructor())
    {
      Object[] traceObjs = { new Integer(interval) };
      DSYUtilities.traceConstructor(className_, traceObjs);
    }
  }

  /**
   * Prunes the log to its size limit and purges entries older than
   * the configured number of days.
   */
  public void performTask()
  {
    if (DSYUtilities.tracingEntry())
    {
      String[] traceParms = null;
      DSYUtilities.traceEntry(className_, "performTask", traceParms);
    }
    
    // blocked_ stays true while the database work runs, so blockedStatus() tells callers to wait.
    // enable() and setUnblocked() also clear it.
    blocked_ = true;

    // Size pruning always runs, and it runs before the age purge.
    DSYDatabase.getSingleInstance().logPruneToSize();

    // Prune the Log by the Days parameter set in the property file.
    // If value is zero, do nothing.
    if (purgeIntervalDays_ != 0) {
      DSYDatabase.getSingleInstance().logPurgeOlderThan(purgeIntervalDays_);
    }

    blocked_ = false;

    if (DSYUtilities.tracingExit())
    {
      String[] traceParms = null;
      DSYUtilities.traceExit(className_, "performTask", traceParms);
    }     
  }  

  /**
   * Recover from a hung task, if possible.
   */
  public void performHungRecoveryTask()
  {
  }  


  /**
   * Unblocks this task.
   */
  public void enable()
  {
    blocked_ = false;
  }


  /**
   * This task is never done.
   * @return boolean always false
   */
  public boolean isDone()
  {
    return(false);
  }

   /**
   * Indicates if caller should wait.
   */
  public boolean blockedStatus() {
    return blocked_;
  }

  /**
   * Never reports hung, so the empty recovery hook above is never needed for this task.
   */
  public boolean stateHung() {
    return false;
  }

  public void setBlocked() {
    blocked_ = true;
  }

  public void setUnblocked() {
    blocked_ = false;
  }

  /**
   * Returns a string describing this task.
   * @return String the string describing this task
   */
  public String toString() {
    return("Prune Log Task");
  }

}
