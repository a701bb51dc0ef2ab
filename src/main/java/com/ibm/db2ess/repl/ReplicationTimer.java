/*
 * Runs a periodic replication loop for one mirror database as a TimerTask. On each pass it asks
 * the HALB state for a sleep time and waits on this instance's monitor. It then replicates through
 * the manager inside a HALB critical section, if the manager is still available and replication is
 * allowed. Instances register in a static map keyed by database name, which replicateOnDemand uses
 * to find a timer, set a timeout and wake it so it replicates even after a software version
 * change. The timer thread and on-demand callers coordinate on this monitor through isWaiting_,
 * passCount_ and ended_. shutdown removes the registry entry and clears the manager, and a test
 * flag swaps the timed loop for polling a GoRepl file.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicator;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimerTask;

/** The ReplicationTimer is created by the ReplicationMgr.  It wakes up at regular periods
  * and tells myMgr_ to replicate the database.  In the case there is softwareVersioning and two 
  * successive sleeps end on different softwareVersion, the timer will not notify the ReplicationMgr
  * to replicate, unless replication on demand has been requested.
  */

public class ReplicationTimer extends TimerTask {
    /**
     * Class name used in trace calls.
     */
    private static final String CLASSNAME = "ReplicationTimer";

	public static final String copyrightNotice =
        "Licensed Materials - Property of IBM "
        + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by "
        + "GSA ADP Schedule Contract with IBM Corp.";
    
            // the mgr this timer has been notify to act upon
    ReplicationMgr myMgr_ = null;

    /**
     * Supplies the sleep time, the may-replicate check, the mode and the critical section around
     * each replicate call; one is created per timer in the constructor.
     */
    ReplHALBState halbState_ = null;

    /**
     * Wait in milliseconds: the constructor sets it from seconds (or 0 in test mode), and run
     * replaces it on each pass with what halbState_ returns for the previous value.
     */
    long myTime_;

    // keep track of all the timers created
    protected static Map registry_ = new HashMap();

    /**
     * Cleared by run under the monitor just before each wait and set by replicateOnDemand. When it
     * is true after waking, replication proceeds despite a version change and recovery on other
     * servers is not alerted.
     */
    protected boolean replicationOnDemand_ = false;
    
    /**
     * True only between run setting it before wait and clearing it after wait returns, both under
     * this monitor. replicateOnDemand reads it under the same lock to choose between notifying now
     * and waiting first.
     */
    public boolean isWaiting_ = false;

    // Counts the notifyAll calls that run makes before each wait, under this instance's monitor.
    private int passCount_ = 0;

    // Set under this instance's monitor when run leaves its loop outside test mode.
    private boolean ended_ = false;

    // myDatabaseName_ is used as the key (in registry_) for this timer
    protected String myDatabaseName_ = null;

    private TraceMgr tr = null;

    /**
     * Read once in the constructor from SWTimer.TestFlag. When true the timer is never registered,
     * myTime_ is 0 and run takes the file-polling branch.
     */
    boolean testFlag = false;
    
    // Cached String class, used to look up alertRecoveryMgr(String).
    static Class stringClass;

    /**
     * iTime is in seconds. Only non-test timers enter registry_, so replicateOnDemand cannot find
     * a test-mode timer.
     */
    public ReplicationTimer(ReplicationMgr iMgr, int iTime) {
        myMgr_ = iMgr;
        halbState_ = new ReplHALBState();

        myDatabaseName_ = myMgr_.getDatabaseName();
        
	    tr = TraceMgr.getInstance();

        // The bundle lookup sits outside the try, so a missing bundle aborts construction with an
        // exception. A missing key only leaves testFlag false.
        PropertyResourceBundle myProps =
            (PropertyResourceBundle) ResourceBundle.getBundle("com.ibm.mobileservices.DSYGdflt");
        try {
            String testFlagStr = myProps.getString("SWTimer.TestFlag");
            // Lowercasing first makes the match case-insensitive, so TRUE or True also enable test
            // mode.
            if (testFlagStr.toLowerCase().equals("true"))
                testFlag = true;
        } catch (Exception e) {
        }

        if (!testFlag) {
            // Convert from seconds to milliseconds.
            myTime_ = iTime * 1000;

            // Holding the registry lock makes the empty check and the put one step, so the
            // recovery service is published only when a timer registers into an empty map.
            synchronized (registry_) {
                if (registry_.size() == 0) {
                    try {
                        InterServerCommunicator isc = 
                            InterServerCommunicatorFactory.getInterServerCommunicator();
                        Object tObject = ReplicationServer.getSingleInstance();
                        // Looks up alertRecoveryMgr(String) by reflection on the server
                        // singleton's runtime class; the String class is cached in stringClass on
                        // first use.
                        Method tMethod = tObject.getClass().getMethod("alertRecoveryMgr", 
                                                                      new Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
                        // Exposes that method to other servers under this service name. Any
                        // failure here is only traced, and the timer is still registered below.
                        isc.publishService("adapter.rdb.ReplicationRecoveryMgr.enable", tObject, tMethod);
                    }
                    catch (Exception e) {
                        if (DSYUtilities.tracingInfo()) {
                            DSYUtilities.traceError(CLASSNAME, 
                                                    "constructor", 
                                                    "Unable to publish the replication services");
                        }
                        if (DSYUtilities.tracingError()) {
                            DSYUtilities.traceError(CLASSNAME, "constructor", e.toString());
                        }
                    }
                }
                
                // A second timer for the same database name replaces the earlier entry, so
                // replicateOnDemand reaches only the latest one.
                registry_.put(myDatabaseName_, this);
            }
        } else {
            // Test mode never uses myTime_ as a wait, because run takes the file-polling branch.
            myTime_ = 0;
        }

        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(CLASSNAME, new Object[] { myMgr_ });
        }
    }

    /**
     * Blocks the caller until the timer finishes a pass begun with the on-demand flag set, or
     * until run leaves its loop.
     */
    public static void replicateOnDemand(String iDatabaseName, Integer iTimeout) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "replicateOnDemand", new Object[] { iDatabaseName });
        }
        
        ReplicationTimer rt = null;
        synchronized (registry_) {
            // Only the lookup runs under the registry lock; everything after it runs under the
            // found timer's own monitor.
            rt = (ReplicationTimer) registry_.get(iDatabaseName);
        }
        if (rt == null) {
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, 
                                       "replicateOnDemand", 
                                       "The request for replication is " + 
                                       "invalid.  Mirror db name '" 
                                       + iDatabaseName + "' is not found in " 
                                       + "registry_: " + registry_);
            }
            String message = Messages.getText(Messages.DSYG003E, new String[] { iDatabaseName });
            if (DSYUtilities.tracingError()) {
                DSYUtilities.traceError(CLASSNAME, "replicateOnDemand", message);
            }
            // An unknown name, including that of a test-mode timer, is traced with the DSYG003E
            // message text and then raises IllegalStateException.
            throw new java.lang.IllegalStateException("Replication infrastructure has not been initialized for mirror database '" + iDatabaseName + '\'');
        } else {
            synchronized (rt) {
                try {
                    // The timeout reaches halbState_ before the flag is set, while this caller
                    // holds the timer's monitor.
                    rt.setTimeout(iTimeout);

                    // Wake the timer if it is waiting; otherwise wait until it starts
                    // waiting before flagging the on-demand request.
                    if (rt.isWaiting_) {
                        // run is parked in wait(myTime_) and has released the monitor, so the flag
                        // set here is still true when run wakes from the notifyAll below.
                        rt.setReplicationOnDemand(true);

                        if (DSYUtilities.tracingInfo()) {
                            DSYUtilities.traceInfo(CLASSNAME, 
                                                   "replicateOnDemand", 
                                                   "5926: Before rt.notify() (rt.isWaiting_==true)");
                        }
                        rt.notifyAll();
                    } else {
                        if (DSYUtilities.tracingInfo()) {
                            DSYUtilities.traceInfo(CLASSNAME, 
                                                   "replicateOnDemand", 
                                                   "5926: Before rt.wait() (rt.isWaiting_==false)");
                        }
                        // This releases rt's lock. The timer's notifyAll when it starts waiting
                        // wakes this caller, unless run has left its loop. The flag is set only
                        // afterwards because run clears it just before waiting.
                        int readyPass = rt.passCount_;
                        // Looping on the counter absorbs spurious wakeups and notifyAll calls from
                        // other on-demand callers, which leave passCount_ unchanged.
                        while (rt.passCount_ == readyPass && !rt.ended_) {
                            rt.wait();
                        }

                        rt.setReplicationOnDemand(true);
                        rt.notifyAll();
                    }

                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, "replicateOnDemand", "5926: Before rt.wait()");
                    }
                    // run increments passCount_ again only after finishing this wake-up's
                    // replication attempt. For example, with passCount_ at 4 here, the caller
                    // returns when run reaches 5 or ended_ is set.
                    int pass = rt.passCount_;
                    while (rt.passCount_ == pass && !rt.ended_) {
                        rt.wait();
                    }
                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, "replicateOnDemand", "5410: After rt.wait()");
                    }
                }
                catch (Exception e) {
                    if (DSYUtilities.tracingError()) {
                        DSYUtilities.traceError(CLASSNAME, "replicateOnDemand", e.toString());
                    }
                }
            }
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "replicateOnDemand", new Object[] { iDatabaseName });
        }
    }

    protected void setReplicationOnDemand(boolean onDemandOrNot) {
        replicationOnDemand_ = onDemandOrNot;
    }

    protected void setTimeout(Integer iTimeout) {
        halbState_.setTimeout(iTimeout);
    }

    /**
     * Each pass picks the software-version baseline, sleeps, and then replicates if allowed. The
     * loop keeps going while the manager is set and available.
     */
    public void run() {
        // This renames the thread that executes the task, and the name stays on that thread after
        // run returns.
        Thread.currentThread().setName("ReplicateTimer-" + myDatabaseName_);
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "run", null);
        }
        
        try {
            if (!testFlag) {
                boolean replicationIsBlocked = false;
                // The value -1 never reaches a comparison, because replicationIsBlocked starts
                // false and the first pass overwrites it.
                int oldSWVer = -1;

                while (myMgr_ != null && myMgr_.isAvailable()) {
                    // After a blocked pass the earlier baseline is kept, so a version change that
                    // happened while blocked still suppresses the next scheduled replication.
                    if (!replicationIsBlocked) {
                        oldSWVer = myMgr_.getVersion();
                    }
                    replicationIsBlocked = false;

                    // Set the appropriate sleep time and then sleep until it expires.
                    myTime_ = halbState_.getSleepTime(myDatabaseName_, myTime_);
                    try {
                        synchronized (this) {
                            // Clearing the flag under the lock discards any on-demand request set
                            // during the previous pass, so only one that arrives during this wait
                            // counts.
                            setReplicationOnDemand(false);

                            isWaiting_ = true;
                            // passCount_ goes up once per wait and is what replicateOnDemand
                            // watches. The notifyAll wakes callers waiting for the timer to be
                            // ready or for the prior pass to end.
                            passCount_++;

                            // Let a pending on-demand request know this timer is now waiting.
                            notifyAll();

                            // The wait ends on timeout or on a notifyAll from replicateOnDemand,
                            // and releases the monitor meanwhile. If halbState_ returned 0, this
                            // would wait until notified.
                            wait(myTime_);
                            isWaiting_ = false;
                        }
                    }
                    catch (InterruptedException e) {
                        // An interrupt returns from run at once, so ended_ is not set, the final
                        // notifyAll is not sent and myMgr_ is not cleared.
                        return;
                    }

                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(getClass().getName(), 
                                               "run", 
                                               "6065: This timer wakes up for " 
                                               + myDatabaseName_ 
                                               + " replicationOnDemand_=" 
                                               + replicationOnDemand_);
                    }
                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, 
                                               "run", 
                                               "Replication Timer Expired for " + myMgr_);
                    }

                    // the Mgr could have disappeared while sleeping
                    ReplicationMgr mgr = myMgr_;
                    if (mgr != null) {
                        // Refreshes the metadata cache before the checks. The two values computed
                        // here only feed the trace.
                        MetaData.updateCacheIfNotUptoDate();
                        boolean mgrAvail = mgr.isAvailable();
                        boolean replEnabled = halbState_.isAbleToReplicate(myDatabaseName_);
                        if (DSYUtilities.tracingInfo()) {
                            DSYUtilities.traceInfo(CLASSNAME, 
                                                   "run", 
                                                   "5410: mgrAvail=" 
                                                   + mgrAvail 
                                                   + " replEnabled=" + replEnabled);
                        }
                    } else if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, "run", "5410: myMgr_ == null");
                    }

                    // Check again, since myMgr_ may have been cleared by another thread.
                    mgr = myMgr_;
                    // Replication needs the manager still set and available and halbState_
                    // allowing it. Otherwise the pass ends and the loop condition is checked
                    // again.
                    if (mgr != null && mgr.isAvailable() && halbState_.isAbleToReplicate(myDatabaseName_)) {
                        // do the replication
                        try {
                            boolean succeeded = false;
                            // Status 1 and status 2 both mark the pass blocked, setting mode 0 and
                            // mode 1 respectively. Any other value lets replication proceed.
                            int status = halbState_.enterCriticalSection(myDatabaseName_, replicationOnDemand_);

                            try {
                                if (status == 1) {
                                    halbState_.setMode(0);
                                    succeeded = false;

                                    replicationIsBlocked = true;
                                }

                                if (status == 2) {

                                    halbState_.setMode(1);
                                    succeeded = false;
                                    replicationIsBlocked = true;
                                }

                                if (!replicationIsBlocked) {
                                    int newSWVer = myMgr_.getVersion();
                                    /* If the software version hasn't changed or Replication On Demand has been requested */
                                    if (newSWVer == oldSWVer || replicationOnDemand_) {
                                        // Recovery on other servers is alerted only for scheduled
                                        // runs, not on-demand ones.
                                        if (!replicationOnDemand_) {
                                            ReplHALBState.alertRecoveryOnOtherServers(myDatabaseName_);
                                        }
                                        myMgr_.replicate();
                                        
                                        if (DSYUtilities.tracingInfo()) {
                                            DSYUtilities.traceInfo(CLASSNAME, 
                                                                   "run", 
                                                                   "5926: After myMgr_.replicate()");
                                        }
                                    }
                                    halbState_.setMode(0);
                                    succeeded = true;
                                }
                            }
                            finally {
                                // This runs on every path after entering the section. Blocked
                                // passes and passes where replicate throws report succeeded as
                                // false.
                                halbState_.exitCriticalSection(myDatabaseName_, replicationOnDemand_, succeeded);
                                if (DSYUtilities.tracingInfo()) {
                                    DSYUtilities.traceInfo(CLASSNAME, 
                                                           "run", 
                                                           "5926: After halbState_.exitCriticalSection");
                                }
                            }
                        }
                        catch (Exception e) {
                            // Failures from the critical section or from replicate are traced, and
                            // the loop continues with the next pass.
                            if (DSYUtilities.tracingInfo()) {
                                DSYUtilities.traceInfo(CLASSNAME, 
                                                       "run", 
                                                       "failed for " + e);
                            }
                        }
                    }
                }

                // Reached when the loop condition fails. Setting ended_ under the monitor and
                // notifying lets on-demand callers stop waiting on passCount_.
                synchronized (this) {
                    ended_ = true;
                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, 
                                               "run", 
                                               "5926: Before notifyAll() (after myMgr_ was " 
                                               + "shut down)");
                    }
                    notifyAll();
                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, 
                                               "run", 
                                               "5926: After notifyAll() (after myMgr_ was " 
                                               + "shut down)");
                    }
                }
            } else {
                // Test mode: a file named GoRepl in the working directory triggers replication.
                // Its presence is checked every five seconds instead of by a timed wait.
                File inFile = new File("GoRepl");

                while (myMgr_ != null && myMgr_.isAvailable()) {
                    // This inner poll also checks myMgr_, so it stops waiting for the file after
                    // shutdown.
                    while (inFile.exists() != true && myMgr_ != null && myMgr_.isAvailable()) {
                        try {
                            Thread.sleep(5 * 1000);
                        }
                        catch (InterruptedException e) {
                        }
                    }

                    if (myMgr_ != null && myMgr_.isAvailable()) {
                        try {
                            myMgr_.replicate();
                            // The trigger file is deleted only after replicate returns. If
                            // replicate throws, the file stays and the next check replicates again
                            // at once.
                            inFile.delete();
                        }
                        catch (Exception e1) {
                        }
                    }
                }
            }
        } catch(Exception ex) {
            // Any exception escaping the loops is printed, and run falls through to clear myMgr_.
            ex.printStackTrace();
        }
        myMgr_ = null;
    }



    /**
     * Removes the registry entry only when it still points to this instance, so a newer timer
     * under the same name stays reachable. Clearing myMgr_ does not notify, so a waiting run stops
     * only after its wait ends and the loop condition is checked.
     */
    void shutdown() {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);
        }
        
        synchronized (registry_) {
            ReplicationTimer rt = (ReplicationTimer) registry_.get(myDatabaseName_);
            if (rt != null && rt == this) {
                registry_.remove(myDatabaseName_);
            } else {
                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(getClass().getName(), 
                                           "shutdown", 
                                           "6065: shutdown of this instance may have " 
                                           + "been called, and now is being called again!");
                }
            }
        }
        
        myMgr_ = null;
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "shutdown", null);
        }
    }



    /**
     *  The toString method is to return a string representation of the timer.
     *
     * @return    toString
     */

    public String toString() {
        // For example, a myTime_ of 300000 ms prints 5 minutes. Integer division drops the
        // remainder, so 90000 ms prints 1.
        return new String("ReplicationTimer, "
                            + " time = "
                            + myTime_ / 60 / 1000
                            + " minutes, linked to "
                            + myMgr_);
    }
    
    /**
     * A missing class surfaces as NoClassDefFoundError, an unchecked Error, instead of the checked
     * ClassNotFoundException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
