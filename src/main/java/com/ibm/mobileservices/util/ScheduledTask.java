package com.ibm.mobileservices.util;

/**
 * This is an interface which will be implemented by various scheduled
 * tasks.
 */

public interface ScheduledTask  {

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
  /**
   * Performs the specified task.
   */
  public void performTask();


  /**
   * Recover from a hung task, if possible.
   */
  public void performHungRecoveryTask();

  /**
   * Returns whether this task is done, i.e. completed.
   * @return boolean whether task is done
   */
  public boolean isDone();

  /**
   * Indicates if caller should wait.
   */
  public boolean blockedStatus();

  /**
   * Reports whether the task is stuck. performHungRecoveryTask is the hook for that state.
   */
  public boolean stateHung();

  /**
   * After this call blockedStatus() is expected to return true until setUnblocked() is called, as
   * PruneLogTask does.
   */
  public void setBlocked();

  public void setUnblocked();
  
  
  /**
   * Set the queue entry for reference from the task
   */
  public void setEntry(SchedulerTaskEntry entry) ;
  
}
