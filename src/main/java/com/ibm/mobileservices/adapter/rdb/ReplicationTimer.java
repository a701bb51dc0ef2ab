package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicator;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Runs on its own thread and asks its ReplicationMgr to replicate, either when the sleep time runs
 * out or when replicateOnDemand wakes it early. Outside test mode, each instance registers itself
 * in registry_ under its mirror database name, so on-demand callers can find it.
 */
public class ReplicationTimer implements Runnable{

    
    private static final String CLASSNAME = "ReplicationTimer"; //$NON-NLS-1$
    public static final String copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    ReplicationMgr myMgr_ = null;
    ReplHALBState halbState_ = null;
    long myTime_;
    /**
     * Shared by all timers and keyed by mirror database name. Every put, get and remove here locks
     * the table itself.
     */
    protected static Hashtable registry_ = new Hashtable();
    protected boolean replicationOnDemand_ = false;
    /**
     * True only while run() sits in wait(myTime_). It is written and read under this instance's
     * monitor.
     */
    public boolean isWaiting_ = false;
    /**
     * Counts the notifyAll calls that run() makes before each wait, under this instance's monitor.
     */
    private int passCount_ = 0;
    /**
     * Set under this instance's monitor when run() leaves its loop outside test mode.
     */
    private boolean ended_ = false;
    protected String myDatabaseName_ = null;
    private TraceMgr tr = null;
    boolean testFlag = false;
    
    public ReplicationTimer(ReplicationMgr iMgr, int iTime){
       	myMgr_ = iMgr;
       	halbState_ = new ReplHALBState();
        myDatabaseName_ = myMgr_.getDatabaseName();
        tr = TraceMgr.getInstance();
    	PropertyResourceBundle myProps = (PropertyResourceBundle)ResourceBundle.getBundle("com.ibm.mobileservices.DSYGdflt");
    	// If the bundle has no SWTimer.TestFlag key, getString throws, the exception is swallowed,
    	// and testFlag stays false.
    	try {
    		String testFlagStr = myProps.getString("SWTimer.TestFlag");
    		if (testFlagStr.toLowerCase().equals("true")) testFlag = true;
    	} catch (Exception e){};
    	if (!testFlag) {
	    	// iTime is in seconds, so 30 becomes 30000 ms. The product is computed in int, which
	    	// holds for iTime up to 2147483.
	    	myTime_ = iTime*1000;
	    	
	    	synchronized(registry_) {
	    		// Only the first timer into an empty registry publishes the recovery service. If
	    		// every timer shuts down, the next one publishes it again. A publishing failure is
	    		// only traced, and the timer still registers.
	    		if (registry_.size() == 0) {
			    	//Register services to handle recovery messages
					try {
						InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator();
			            Object tObject = ReplicationRecoveryMgr.getInstance();
			            // enable(String) is looked up by reflection on the recovery singleton so
			            // the communicator can invoke it by service name.
			            Method tMethod = tObject.getClass().getMethod("enable",//$NON-NLS-1$
			                new java.lang.Class[]{
			                    (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) //$NON-NLS-1$
			                });
			            isc.publishService("adapter.rdb.ReplicationRecoveryMgr.enable", tObject, tMethod);//$NON-NLS-1$
					} catch(Exception e){
			            if (DSYUtilities.tracingInfo())
			                DSYUtilities.traceError(CLASSNAME,
			                				"constructor",
			                				"Unable to publish the replication services");  //$NON-NLS-1$  //$NON-NLS-2$
			            if (DSYUtilities.tracingError())
			                DSYUtilities.traceError(CLASSNAME,
			                		"constructor",  //$NON-NLS-1$
			                		e.toString() );
					}
				}
			
		        // A second timer with the same database name replaces the first in the table.
		        registry_.put(myDatabaseName_, this);
	    	}
        } else {
        	// In test mode the timer is never registered, so replicateOnDemand for this database
        	// throws IllegalStateException.
        	myTime_ = 0;
        }
        if (DSYUtilities.tracingExit()) {
        	TraceMgr.traceExit(1, 2, "ReplicationTimer constructed for "+myMgr_, null, null); //$NON-NLS-1$
    	}
    }

	/**
	 * Blocks the caller until the timer thread has run one pass and is about to wait again, or has
	 * left its loop. An unknown database name throws IllegalStateException. Any other exception,
	 * InterruptedException included, is only traced, and the method returns normally.
	 */
	public static void replicateOnDemand(String iDatabaseName, Integer iTimeout)  {
		if (DSYUtilities.tracingEntry()) {
	        DSYUtilities.traceEntry(CLASSNAME,
    	                            "replicateOnDemand",  //$NON-NLS-1$
    	                            new Object[] { iDatabaseName });
		}

		ReplicationTimer rt = null;
		synchronized(registry_) {
			rt = (ReplicationTimer)registry_.get(iDatabaseName);
		}
	    if (rt == null) {
			if (DSYUtilities.tracingInfo())
	            DSYUtilities.traceInfo(CLASSNAME,
	                			   "replicateOnDemand",
                                   "The request for replication is invalid.  Mirror db name '"
                                   + iDatabaseName + "' is not found in "
                                   + "registry_: " + registry_);
			String message = Messages.getText(Messages.DSYG003E, new String[] {iDatabaseName});
			if (DSYUtilities.tracingError()) {
                DSYUtilities.traceError(CLASSNAME,
                						"replicateOnDemand",
                						message);
                	}
			throw new IllegalStateException("Replication infrastructure has not been "
				                            + "initialized for mirror database '"
                                            + iDatabaseName + '\'');
		}
		//Lock on the replication timer that is relevant
		synchronized(rt) {
			try {
				rt.setTimeout(iTimeout);
				
				// While the timer sits in wait(myTime_), notifyAll makes that wait return before the
				// timeout. The pass is then flagged as on demand.
				if (rt.isWaiting_) {
		        	//Set replicationOnDemand_ then notify rt
		        	rt.setReplicationOnDemand(true);
		        	if (DSYUtilities.tracingInfo()) {
		        		DSYUtilities.traceInfo(CLASSNAME, "replicateOnDemand", "5926: Before rt.notify() (rt.isWaiting_==true)"); //$NON-NLS-1$  //$NON-NLS-2$ 
		        	}
		        	rt.notifyAll();
				}
				else {
		        	//Wait for rt to get ready to wait.
		        	//This is done because we want to postpone the notification to
		        	//rt until rt calls wait.
		        	//The rt object would initially have isWaiting_==false before it
		        	//calls wait.  Once it gets ready to wait, it would notify all
		        	//threads waiting on "rt".  This is the point where the thread
		        	//that's executing the current method would be awakened.
		        	//If there is a delay in the initialization of the rt object
		        	//after it starts running, a notify() issued before rt
		        	//entered the wait would not have any effect.
		        	if (DSYUtilities.tracingInfo()) {
		        		DSYUtilities.traceInfo(CLASSNAME, "replicateOnDemand", "5926: Before rt.wait() (rt.isWaiting_==false)"); //$NON-NLS-1$  //$NON-NLS-2$ 
		        	}
		        	// wait releases rt's monitor and returns after run() calls notifyAll. run()
		        	// holds the monitor from that notifyAll until its own wait, so by the time
		        	// this thread gets the lock back, the timer is already waiting and the notifyAll
		        	// below reaches it, unless run() has left its loop.
		        	int readyPass = rt.passCount_;
		        	while (rt.passCount_ == readyPass && !rt.ended_) {
		        		rt.wait();
		        	}
	        		rt.setReplicationOnDemand(true);
	        		rt.notifyAll();
				}
	        	if (DSYUtilities.tracingInfo()) {
	        		DSYUtilities.traceInfo(CLASSNAME, "replicateOnDemand", "5926: Before rt.wait()"); //$NON-NLS-1$  //$NON-NLS-2$ 
	        	}
	        	// Returns when run() loops back to its notifyAll before the next wait, which comes
	        	// after replicate and exitCriticalSection, or when run() does its final notifyAll
	        	// on shutdown.
	        	int pass = rt.passCount_;
	        	while (rt.passCount_ == pass && !rt.ended_) {
	        		rt.wait();
	        	}
	        	if (DSYUtilities.tracingInfo()) {
	        		DSYUtilities.traceInfo(CLASSNAME, "replicateOnDemand", "5410: After rt.wait()"); //$NON-NLS-1$  //$NON-NLS-2$ 
	        	}
				
    	    } catch (Exception e) {
   	            if (DSYUtilities.tracingError()) {
	                DSYUtilities.traceError(CLASSNAME,
    	                                	"replicateOnDemand",
    	                                	e.toString());
	                }
	        }
		}
		if (DSYUtilities.tracingExit()) {
	        DSYUtilities.traceExit(CLASSNAME,
    	                           "replicateOnDemand",
    	                           new Object[] { iDatabaseName });
		}
	}
	
    protected void setReplicationOnDemand(boolean onDemandOrNot) {
    	replicationOnDemand_ = onDemandOrNot;
    }
    
    protected void setTimeout(Integer iTimeout){
    	halbState_.setTimeout(iTimeout);
    }

    public void run(){
    	Thread.currentThread().setName("ReplicateTimer");
    	if (DSYUtilities.tracingEntry()) {
       		TraceMgr.traceEntry(1, 2, "ReplicationTimer.run", null, null); //$NON-NLS-1$ 
    	}
		if (!testFlag) {
            boolean replicationIsBlocked = false;
	    	// oldSWVer is refreshed only after a pass that was not blocked. A blocked pass keeps
	    	// the earlier version as the baseline.
	    	int oldSWVer = -1;
	        while(myMgr_ != null && myMgr_.isAvailable()) {
	            if (!replicationIsBlocked) {
	                oldSWVer = myMgr_.getVersion();
	            }
	            replicationIsBlocked = false;
	            // The sleep time is recomputed each pass from the previous value.
	            myTime_ =  halbState_.getSleepTime(myDatabaseName_, myTime_);
	            try {
	               synchronized(this) {
	        		    // The flag is cleared before waiting, so only a replicateOnDemand call
	        		    // during this wait marks the pass as on demand. notifyAll releases a
	        		    // caller parked in either of its waits.
	        		    setReplicationOnDemand(false);
	        		    isWaiting_ = true;
	        		    passCount_++;
	    	            this.notifyAll();
	                    // wait(0) has no timeout. A sleep time of 0 means only a notify wakes the
	                    // thread.
	                    this.wait(myTime_);
	                    isWaiting_ = false;
	                }
	            } catch (InterruptedException e) {
	                // An interrupt returns at once and skips the final notifyAll and the myMgr_
	                // reset.
	                return; //oops - we have been told to die
	            }
	        	if (DSYUtilities.tracingInfo()) {
	        		DSYUtilities.traceInfo(getClass().getName(), "run", "6065: This timer wakes up for " + myDatabaseName_+" replicationOnDemand_=" + replicationOnDemand_);   //$NON-NLS-1$ //$NON-NLS-2$
	            }
	            if (DSYUtilities.tracingInfo()) {
	                TraceMgr.trace(1, "Replication Timer Expired for "+myMgr_, null);//$NON-NLS-1$
	            }
	            ReplicationMgr mgr = myMgr_;
	            if (mgr != null) {
	        		boolean mgrAvail = mgr.isAvailable();
	        		boolean replEnabled = halbState_.isAbleToReplicate(myDatabaseName_);
	            	if (DSYUtilities.tracingInfo()) {
	            		DSYUtilities.traceInfo(CLASSNAME, "run", "5410: mgrAvail=" + mgrAvail + " replEnabled=" + replEnabled);   //$NON-NLS-1$ //$NON-NLS-2$
	            	}
	            } else {
	               	if (DSYUtilities.tracingInfo()) {
	               		DSYUtilities.traceInfo(CLASSNAME, "run", "5410: myMgr_ == null");   //$NON-NLS-1$ //$NON-NLS-2$
	               	}
	            }
	            mgr = myMgr_;
	            if (mgr != null && mgr.isAvailable() && halbState_.isAbleToReplicate(myDatabaseName_)){
	                try {
	                    boolean succeeded = false;
	                    // Status 1 or 2 blocks the pass. The mode is set to 0 or 1 respectively,
	                    // nothing is replicated, and the version baseline is kept.
	                    int status = halbState_.enterCriticalSection(myDatabaseName_,replicationOnDemand_);
	                    try {
	                        if (status == 1){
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
	                            // watch for SW upgrade
	                            int newSWVer = myMgr_.getVersion();
	                            // A scheduled pass replicates only if the manager version has not
	                            // changed since the last unblocked pass, and it alerts the other
	                            // servers first. An on-demand pass replicates regardless of
	                            // version.
	                            if ((newSWVer == oldSWVer) || (replicationOnDemand_)) {
	                                if (!replicationOnDemand_) {
	                                	ReplHALBState.alertRecoveryOnOtherServers(myDatabaseName_);
	                                }
	                                myMgr_.replicate();
	        		              	if (DSYUtilities.tracingInfo()) {
	        		              		DSYUtilities.traceInfo(CLASSNAME, "run", "5926: After myMgr_.replicate()");   //$NON-NLS-1$ //$NON-NLS-2$
	        		              	}
	                           } 
           
	                            // The mode is reset and success reported even when a changed
	                            // version skipped replicate.
	                            halbState_.setMode(0);
	                            succeeded = true;
	                        }
	                    } finally {
	                    	//Always leave the critical section, even when
	                    	//replication is interrupted or fails.
	                        halbState_.exitCriticalSection(myDatabaseName_,replicationOnDemand_,succeeded);
		        			if (DSYUtilities.tracingInfo()) {
		        				DSYUtilities.traceInfo(CLASSNAME, "run", "5926: After halbState_.exitCriticalSection");   //$NON-NLS-1$ //$NON-NLS-2$
	        				}
	                   }
	                } catch (Exception e) {
	                    if (DSYUtilities.tracingInfo()) {
	                        DSYUtilities.traceInfo(CLASSNAME, "run", "failed for "+e);   //$NON-NLS-1$ //$NON-NLS-2$
	                    }
	                }
	            }
	        }
	
	        synchronized(this) {
	        	//Notify all threads that are waiting on this
	        	//instance.  When myMgr_ is shut down, this thread
	        	//shuts itself down.  In order to let other threads
	        	//know that they should wake up, the thread calls
	        	//notifyAll so that they can exit any wait.
	        	ended_ = true;
	        	if (DSYUtilities.tracingInfo()) {
	        		DSYUtilities.traceInfo(CLASSNAME, "run", "5926: Before notifyAll() (after myMgr_ was shut down)");   //$NON-NLS-1$ //$NON-NLS-2$
	        	}
	            this.notifyAll();
	        	if (DSYUtilities.tracingInfo()) {
	        		DSYUtilities.traceInfo(CLASSNAME, "run", "5926: After notifyAll() (after myMgr_ was shut down)");   //$NON-NLS-1$ //$NON-NLS-2$
	        	}
	        }
		}
		else {
			// Test mode polls every 5 s for a file named GoRepl in the working directory. The file
			// is deleted only after replicate returns normally, so a failed run is repeated right
			// away. Interrupts during the sleep are ignored.
			File inFile = new File("GoRepl");
			while(myMgr_ != null && myMgr_.isAvailable()) {
                while (!inFile.exists() && myMgr_ != null && myMgr_.isAvailable()){
                	try {
                		Thread.sleep(5000);
                	} catch (InterruptedException e){
                	}
                }
                if (DSYUtilities.tracingInfo()) {
                    TraceMgr.trace(1, "Starting Replication (Test Version)", null);//$NON-NLS-1$
                }
	            if (myMgr_ != null && myMgr_.isAvailable()) {
					try {
		                myMgr_.replicate();
		                inFile.delete();
		            } catch (Exception e) {
	                }
	            }
			}
		}
	        // Reached on every exit from the loops except an interrupt.
	        myMgr_=null;
    }
    
    /**
     * The registry entry is removed only if it still maps to this instance, so a newer timer under
     * the same name stays. Clearing myMgr_ ends run()'s loop at its next check, after the current
     * wait returns.
     */
    void shutdown() {
    	if (DSYUtilities.tracingEntry()) {
       		TraceMgr.traceEntry(1, 2, "ReplicationTimer.shutdown", null, null); //$NON-NLS-1$ 
    	}
		synchronized(registry_) {
			ReplicationTimer rt = (ReplicationTimer)registry_.get(myDatabaseName_);
			if (rt != null && rt == this) {
        		registry_.remove(myDatabaseName_);
        	}
        	else {
        		if (DSYUtilities.tracingInfo()) {
        			DSYUtilities.traceInfo(getClass().getName(), "shutdown", "6065: shutdown of this instance may have been called, and now is being called again!");   //$NON-NLS-1$ //$NON-NLS-2$
        		}
        	}
        }
        myMgr_ = null;
    	if (DSYUtilities.tracingExit()) {
   			TraceMgr.traceExit(1, 2, "ReplicationTimer.shutdown", null, null); //$NON-NLS-1$ 
    	}
    }
    
    public String toString(){
        // Milliseconds shown as whole minutes, e.g. 90000 shows as 1.
        return new String("ReplicationTimer,  time = "+(myTime_/60/1000)+" minutes, linked to "+myMgr_);//$NON-NLS-1$
    }
    
    static Class stringClass; // Cached String class for the reflective lookup

    /**
     * ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
