package com.ibm.mobileservices.util;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base (abstract) class for scheduled tasks that are loaded by class name.
 */
public abstract class  InitialScheduledTask implements ScheduledTask
{
    public static final String copyrightNotice = 
      "Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";
   
    private final static String className_ = "InitialScheduledTask";    
    protected SchedulerTaskEntry schedulerTaskEntry_ = null;

    /**
     * Factory looked up by name in load(); subclasses provide their own.
     */
    public static InitialScheduledTask getInitialScheduledTask () {
        // load() invokes this static method reflectively on the named class, so each subclass must
        // declare its own public static getInitialScheduledTask(). This base version returns null.
        return null;
    }
    
    /**
     * Loads a scheduled task class.
     * @param taskName name of task an implementing class
     * @param repeatInterval periodicity for task
     */
    public final static void load (String taskName, long repeatInterval) throws Exception {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry (className_,"load", new Object[]{taskName, new Long(repeatInterval)});
        }
        InitialScheduledTask task = null;
        try {
            Class taskClass = Class.forName (taskName);
            // A null parameter-type array selects the no-argument method. invoke(null) needs no
            // instance because the method is static.
            Method getInstanceMethod = taskClass.getMethod ("getInitialScheduledTask",null);
            task = (InitialScheduledTask) getInstanceMethod.invoke(null);
            // The task is registered only after the factory returned. If lookup or invocation
            // fails, load() throws before adding anything.
            TaskScheduler.getInstance().addTask(task,repeatInterval);
        }
        catch (InvocationTargetException e) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException (className_,"load",e); 
            }
            // Only the target's toString() is carried over, so its type and stack trace are lost.
            // Other exceptions from lookup or the cast are not caught here and propagate
            // unchanged. Exit is traced only on success.
            Exception e1  = new Exception (e.getTargetException().toString()); 
            throw e1;
        }
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit (className_,"load",null);
        }
    }
    
    // =========================
    // CONCEPTUAL INTERFACE
    // =========================
    
    /**
     * @see ScheduledTask#performTask
     */
    public abstract void performTask();
    
    /**
     * @see ScheduledTask#performHungRecoveryTask
     */
    public abstract void performHungRecoveryTask();
    
    /**
     * @see ScheduledTask#isDone
     */
    public abstract boolean isDone();
        
    /**
     * @see ScheduledTask#blockedStatus
     */
    public abstract boolean blockedStatus();
            
    /**
     * @see ScheduledTask#stateHung
     */
    public abstract boolean stateHung();
    
    /**
     * @see ScheduledTask#setBlocked
     */
    public abstract void setBlocked();
    
    /**
     * @see ScheduledTask#setUnblocked
     */
    public abstract void setUnblocked();
    
    public void setEntry(SchedulerTaskEntry iSchedulerTaskEntry)
    {
        // Remains null until setEntry() is called.
        schedulerTaskEntry_ = iSchedulerTaskEntry;
    }
}
