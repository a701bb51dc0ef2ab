/*
 * Keeps one server's replication high-availability/load-balancing state: the mode, the standby
 * sleep time, an adaptive network timeout and a cached control-database connection. Callers
 * bracket each replication in enterCriticalSection and exitCriticalSection. Entry gets the
 * connection (repeatable read, autocommit off) and asks BlockMechanism to start replicating the
 * mirror's id. Exit reports the finish on that same connection, then commits or rolls back and
 * hands it back to DSYDatabase. The timeout doubles on each failed start, up to 30 minutes, and
 * halves on each success while above 5 s. When enabled_ is false the public methods return neutral
 * results without touching the database.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.admin.servlet.RemoteServiceObject;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines the state of High Availability/Load Balancing feature.
 */

public class ReplHALBState {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " +
		"All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Class name used for tracing in the static alertRecoveryOnOtherServers, where getClass() is
	 * not available.
	 */
	private static final String dsyClassName_ = "ReplHALBState";
	
	
	/**
	 * Sleep time in ms that getSleepTime returns while the mode is STANDBY.
	 */
	protected static final long INITIAL_STANDBY_WAITTIME = 5000L;
	/**
	 * Starting network timeout in ms, and the floor that successful starts halve networkTimeout_
	 * down to.
	 */
	protected static final long INITIAL_NETWORK_TIMEOUT = 5000L;
	/**
	 * enterCriticalSection logs DSYD035E for a failed block only when networkTimeout_ is above
	 * this. Starting from 5000, consecutive failed starts take it to 10000, 20000 and 40000, so
	 * the third failure is the first one logged.
	 */
	protected static final long NETWORK_TIMEOUT_ERROR_LIMIT = 20000L; // 20 s

	/**
	 * Upper bound for networkTimeout_; once it is reached, a further failed start yields
	 * SUBS_ALREADY_BLOCKED instead of TIMEOUT.
	 */
	protected static final long MAX_NETWORK_TIMEOUT = 30 * 60 * 1000L; // 30 min

	
	// Replication Recovery
	public static final String RECOVERY_ALERT_SERVICE_NAME = "adapter.rdb.ReplicationRecoveryMgr.enable";

	
	/**
	 * Server modes set through setMode; getSleepTime treats STANDBY apart from the other two.
	 */
	public static final int HIBERNATION = 0;
	public static final int STANDBY     = 1;
	public static final int REPLICATING = 2;

	/**
	 * Status codes returned by enterCriticalSection and enterBlock; only OK lets the caller go
	 * ahead with replication.
	 */
	public static final int OK                  = 0;
	public static final int SUBS_ALREADY_BLOCKED= 1;
	public static final int TIMEOUT             = 2; // networkTimeout
	
	// Instance Variable
	// -----------------
	
	/* enabled_ : Switch to enable or disable the Repl HA/LB feature.
	 */
	protected boolean enabled_        = true;
	/**
	 * Milliseconds; not changed anywhere in this class after initialisation.
	 */
	protected long standbyWaitTime_   = INITIAL_STANDBY_WAITTIME;
	/**
	 * Milliseconds; grown by networkTimeout(), shrunk by enterBlock on success, overwritten by
	 * setTimeout, and passed to BlockMechanism.startReplicating.
	 */
	protected long networkTimeout_    = INITIAL_NETWORK_TIMEOUT;
	protected int   mode_             = HIBERNATION;
	/**
	 * Taken from ServerGroupFactory in the constructor; isAbleToReplicate reads its replication
	 * and blocked flags.
	 */
	protected ISyncServer syncServer_ = null;
	/**
	 * Cached connection shared by getRrConnection, enterBlock, exitCriticalSection and
	 * releaseRrConnection; null means no connection is held.
	 */
	protected Connection controlDBConnection_ = null;
	/**
	 * Isolation level the connection had before getRrConnection forced repeatable read, restored
	 * by releaseRrConnection.
	 */
	protected int         mirrorOldIsolation_ = Connection.TRANSACTION_REPEATABLE_READ;
	/**
	 * Mirror name recorded when a new connection is fetched; used only in release trace messages.
	 */
	protected String      mirrorDbName_       = null;
	/**
	 * Most recent failure seen by any method; enterCriticalSection puts its text in the DSYD035E
	 * message. The initial value keeps it non-null before any failure.
	 */
	Exception lastException_ = new Exception("unknown reason");

	// Whether or not this class is running in the MDAC server
	boolean isServer_        = true;

	public ReplHALBState() {
		// The no-argument form assumes it runs inside the server.
		this(true);
	}

	public ReplHALBState(boolean iIsServer) {
		syncServer_ = ServerGroupFactory.getSyncServer();
		mode_       = HIBERNATION;
		isServer_   = iIsServer;
	}

	
	/**
	 * Check whether the current server is able to replicate or not.
	 * @param 'iMirrorDbName'         Name of mirror database
	 * @return boolean.               True if able to replicate, False if not.
	 */
	public boolean isAbleToReplicate(String iMirrorDbName) {
		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				                    "isAbleToReplicate", msgArgs);
		}

		// Reports true when the feature is off, so callers behave as if every server could
		// replicate.
		if (! enabled_) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(getClass().getName(),
									   "isAbleToReplicate",
				                       "Repl HA/LB has been disabled.");				
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(),
									   "isAbleToReplicate", msgArgs);				
			}
			
			// an enabled state is simulated by this return value.
			return true;
		}
		
		// Check the replEnabled and blocked fields.
		boolean replEnabled = false;
		boolean blocked     = false;
		
		// Any exception while reading the sync server's flags is recorded and makes the answer
		// false.
		try {
			replEnabled = syncServer_.getReplication();
			if (DSYUtilities.tracingInfo()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("replEnabled=").append(replEnabled);
				DSYUtilities.traceInfo(getClass().getName(),
									   "isAbleToReplicate",
				                       buffer.toString());
			}

			blocked = syncServer_.getBlocked();
			if (DSYUtilities.tracingInfo()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("blocked=").append(blocked);
				DSYUtilities.traceInfo(getClass().getName(),
									   "isAbleToReplicate",
				                       buffer.toString());
			}
		} catch (Exception e) {
			lastException_ = e;
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(getClass().getName(),
									  "isAbleToReplicate",
									  e.toString());
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(),
									   "isAbleToReplicate", msgArgs);				
			}
			return false;
		}

		// A true result here vetoes replication even when replication is enabled and the server is
		// not blocked.
		boolean limitedByDPropR  = limitedByDPropR(iMirrorDbName);

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "isAbleToReplicate", msgArgs);
		}
		if (DSYUtilities.tracingInfo()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("replEnabled=").append(replEnabled)
				  .append(" blocked=").append(blocked)
				  .append(" limitedByDPropR=").append(limitedByDPropR);
			DSYUtilities.traceInfo(getClass().getName(),
								   "isAbleToReplicate",
			                       buffer.toString());
		}

		// Replication is allowed only when it is enabled, the server is not blocked, and
		// limitedByDPropR reports no limit.
		return (replEnabled   &&
				(! blocked)   &&
				(! limitedByDPropR));
	}

	
	/**
	 * Return the sleep time, the time to wait next before resuming the calls to
	 * subscription synchronization methods.
	 * @param 'iTime'               The usual sync window time in ms
	 * @return long.                The time to sleep in ms
	 */
	public long getSleepTime(String iMirrorDbName, long iTime) {
		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				                    "getSleepTime", msgArgs);
		}

		// iTime is only read on this path; when the feature is on, the result ignores it.
		if (! enabled_) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(getClass().getName(),
									   "getSleepTime",
				                       "Repl HA/LB has been disabled.");				
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(),
									   "getSleepTime", msgArgs);				
			}

			// Take iTime as a default wait time if
			// the state of HA/LB is disabled.  That is,
			// the wait time is same as the current setting
			// of sync windows.
			return iTime; 
		}

		
		long result = 0;
		// In STANDBY the fixed standby wait is used. In HIBERNATION or REPLICATING the mirror's
		// sync window, in seconds, is scaled to ms; a window of 60 gives 60000.
		if (mode_ == STANDBY) {
			result = standbyWaitTime_;
		} else {
			RDbInfo rdbInfo = DSYDatabase.getSingleInstance().getRDbInfo(iMirrorDbName);
			rdbInfo.getSync_window();
			result = rdbInfo.getSync_window() * 1000;
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "getSleepTime", msgArgs);
		}
		return result;
	}
	
	/**
	 * Set the current server mode to iMode, which has to be HIBERNATION, STANDBY or
	 * REPLICATING.
	 * @param 'iMode'                  mode
	 */	
	public void setMode(int iMode) {
		// Any int is stored as given; getSleepTime only tells STANDBY apart from everything else.
		mode_ = iMode;
	}

	/**
	 * Obtain the connection to DD database where HA/LB information is stored.
	 * @param 'iMirrorDbName'         Name of mirror database
	 */	
	public Connection getRrConnection(String iMirrorDbName) throws Exception {
		// Delegates with no DSYDatabase; the returned connection stays cached until
		// releaseRrConnection.
		return getRrConnection(iMirrorDbName, null);
	}

	public Connection getRrConnection(String iMirrorDbName, DSYDatabase iMirrorDsyDatabase)
		throws Exception {

		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				                    "getRrConnection", msgArgs);
		}

		// On a cache hit the held connection is returned as is, and mirrorDbName_ keeps the name
		// from when it was first fetched.
		if (controlDBConnection_ != null) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(getClass().getName(),
									  "getRrConnection",
									  "Cache hit.  Do nothing.");
			}
		} else {

			mirrorDbName_       = iMirrorDbName;
			controlDBConnection_ = DSYDatabase.getSingleInstance().getConnection();
			// A null connection is logged as an internal error and thrown, leaving
			// controlDBConnection_ null so the next call tries again.
			if (controlDBConnection_ == null) {
				String msg = Messages.getText(Messages.DSYG001E,
					new Object[]{"5269 MDAC DSYDatabase.getConnection() returned null." +
					"  controlDbName=DSYCTLDB"});

				logInternalError(getClass().getName(),
								 "getRrConnection",
								 msg);
				Exception ee = new Exception(msg);
				dumpStack(ee);
				if (DSYUtilities.tracingExit()) {
					DSYUtilities.traceExit(getClass().getName(),
						"getRrConnection", msgArgs);
				}
				throw ee;
			}
			
			int trial = 1;
			boolean succeeded = true;
			// Repeats until the switch to repeatable read succeeds, waiting 500 ms between tries;
			// an interrupt during the wait is the only other way out and is rethrown.
			do {
				try {
					// Saved before the change so releaseRrConnection can put the connection back
					// as it was.
					mirrorOldIsolation_ = controlDBConnection_.getTransactionIsolation();
					controlDBConnection_.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
					succeeded = true;
				} catch (SQLException se) {
					succeeded = false;
					lastException_ = se;
					if (DSYUtilities.tracingInfo()) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("Trial #").append(trial++).
							append(" resulted in ").append(se);
						DSYUtilities.traceInfo(getClass().getName(),
							"getRrConnection",
							buffer.toString());
					}
					// Commit to clean the leftover state if any.
					try {
						controlDBConnection_.commit();
					} catch (SQLException se2) {
						lastException_ = se2;
						// Failed to commit.
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
						lastException_ = ie;
						String msg = Messages.getText(Messages.DSYG001E,
							new Object[]{ie});
						logInternalError(getClass().getName(),
										 "getRrConnection",
										 msg);
						dumpStack(ie);
						throw ie;
					}
				}
			} while (! succeeded);

			// With autocommit off, work done on this connection stays in one transaction until
			// releaseRrConnection commits or rolls it back.
			try {
				controlDBConnection_.setAutoCommit(false);
			} catch (SQLException se) {
				lastException_ = se;
				if (DSYUtilities.tracingInfo()) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("setAutoCommit(false) failed.")
						.append("  Go to Standby mode for ").append(se);
					DSYUtilities.traceInfo(getClass().getName(),
						"getRrConnection",
						buffer.toString());
				}
				// Rolls back, restores the connection and drops the cache before rethrowing, so a
				// later call fetches a fresh connection.
				releaseRrConnection(false);
				throw se;
			}
		}

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "getRrConnection", msgArgs);
		}
		return controlDBConnection_;
	}

	public void releaseRrConnection() {
		// The no-argument form commits.
		releaseRrConnection(true);
	}
	
	/**
	 * Release the connection to DD database if it is not null.
	 */	
	public void releaseRrConnection(boolean iCommit) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				                    "releaseRrConnection", null);
		}

		// Ends the transaction, restores isolation and autocommit, and returns the connection to
		// DSYDatabase. If any of these fails, it rolls back and tries the restore again, each step
		// in its own catch. In every case the connection is released and the field cleared.
		if (controlDBConnection_ != null) {
			try {
				if (iCommit) {
					controlDBConnection_.commit();
				} else {
					controlDBConnection_.rollback();
				}

				controlDBConnection_.setTransactionIsolation(mirrorOldIsolation_);
				controlDBConnection_.setAutoCommit(true);
			} catch (SQLException se1) {
				lastException_ = se1;
				if (DSYUtilities.tracingInfo()) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("controlDBConnection_.commit() failed ")
						  .append(se1).append(" database=").append(mirrorDbName_);
					DSYUtilities.traceInfo(getClass().getName(),
									  "releaseRrConnection",
									  buffer.toString());
				}
				logDatabaseError(getClass().getName(),"releaseRrConnection",se1);

				try {
					controlDBConnection_.rollback();
				} catch (SQLException se2) {
					lastException_ = se2;
					if (DSYUtilities.tracingInfo()) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("controlDBConnection_.rollback() failed ")
							  .append(se2).append(" database=").append(mirrorDbName_);
						DSYUtilities.traceInfo(getClass().getName(),
										  "releaseRrConnection",
										  buffer.toString());
					}
					logDatabaseError(getClass().getName(), "releaseRrConnection", se2);
				}
				try {
					controlDBConnection_.setTransactionIsolation(mirrorOldIsolation_);
					controlDBConnection_.setAutoCommit(true);
				} catch (SQLException se3) {
					lastException_ = se3;
					logDatabaseError(getClass().getName(), "releaseRrConnection", se3);
				}
			}

			DSYDatabase.getSingleInstance().releaseConnection(controlDBConnection_);

			// Clearing the field makes the next getRrConnection fetch a new connection rather than
			// reuse the one just released.
			controlDBConnection_ = null;
		} else {
			if (DSYUtilities.tracingInfo()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("controlDBConnection_=null")
					  .append(" database=").append(mirrorDbName_);
				DSYUtilities.traceInfo(getClass().getName(),
									   "releaseRrConnection",
				                       buffer.toString());
			}
		}


		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "releaseRrConnection", null);
		}
	}


	/**
	 * Do double sync check and obtain the right of block.
	 * @param 'iMirrorDbName'         Name of mirror database
	 */	
	public int enterCriticalSection(String iMirrorDbName, boolean iReplicationOnDemand) {
		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				                    "enterCriticalSection", msgArgs);
		}

		if (! enabled_) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(getClass().getName(),
									   "enterCriticalSection",
				                       "Repl HA/LB has been disabled.");				
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(),
									   "enterCriticalSection", msgArgs);				
			}
			return OK;
		}

		
		// Obtain the RR connection
		int status  = OK;
		// Failing to get the connection counts as TIMEOUT; enterBlock is not called and
		// networkTimeout_ is left unchanged.
		try {
			getRrConnection(iMirrorDbName);
		} catch (Exception e) {
			lastException_ = e;
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(getClass().getName(),
								   "enterCriticalSection", e);
			}
			// Served As a Standby Server
			status = TIMEOUT;
		}
		
		// Enter Block
		if (status == OK) {
			// enterBlock may already have doubled networkTimeout_, so the check below sees the
			// grown value.
			status = enterBlock(iMirrorDbName, controlDBConnection_, iReplicationOnDemand);
			if (status != OK) {
				if (networkTimeout_ > NETWORK_TIMEOUT_ERROR_LIMIT) {
					String[] msgD035Args = {iMirrorDbName, lastException_.toString()};
					String traceMsg = Messages.getText(Messages.DSYD035E, msgD035Args);
					
					DSYUtilities.traceError(getClass().getName(),
											"enterCriticalSection",
											traceMsg);

					DSYDatabase.getSingleInstance().log(
						Messages.DSYD035E,
						msgD035Args,
						null,
						null,
						iMirrorDbName);
				}
			}
		}

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
				"enterCriticalSection", msgArgs);
		}
		return status;

	}


	/**
	 * Returns TIMEOUT if BlockMechanism cannot be obtained and SUBS_ALREADY_BLOCKED if the mirror
	 * has no datasource object. If startReplicating throws, the connection is rolled back and
	 * released, and networkTimeout() picks TIMEOUT or SUBS_ALREADY_BLOCKED.
	 */
	protected int enterBlock(String iMirrorDbName, Connection iRrConnection, boolean iReplicationOnDemand) {
		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				"enterBlock", msgArgs);
		}


		int status = OK;
		
		BlockMechanism blockMech = null;
		try {
			blockMech = BlockMechanism.getSingleInstance(isServer_);
		} catch (Exception e) {
			lastException_ = e;
			if (DSYUtilities.tracingInfo()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("Go to Standby mode for an Exception ")
					  .append(" from BlockMechanism.getSingleInstance(true) ")
					  .append(e).append(" database=").append(iMirrorDbName);
				DSYUtilities.traceInfo(getClass().getName(),
									   "enterBlock",
				                       buffer.toString());
			}

			// Served As a Standby Server
			status = TIMEOUT;
		}
		if (status == OK) {
			DSYDatabase dsyDb = DSYDatabase.getSingleInstance();
			SubscriptionDatasourceObject sdo =
				dsyDb.getMirrorDatasourceObject(iMirrorDbName);
			if (sdo == null) {
				lastException_ = new Exception(Messages.getText(Messages.DSYG001E,
					new Object[]{"6411:MDAC DSYDatabase.getMirrorDatasourceObject returned null" +
					"  iMirrorDbName=" + iMirrorDbName}));
				// Served As a Standby Server
				status = SUBS_ALREADY_BLOCKED;
			} else {
				String  mirrorDbId  = sdo.getId();
				try {
					// Starts replication on the mirror's id over the caller's connection, bounded
					// by the current networkTimeout_.
					blockMech.startReplicating(mirrorDbId,
											   iRrConnection,
											   iReplicationOnDemand,
											   networkTimeout_);
				} catch (Exception e) {
					lastException_ = e;
					// Releasing here leaves controlDBConnection_ null, so exitCriticalSection
					// skips finishedReplicating for this attempt.
					releaseRrConnection(false);
					status = networkTimeout();
					if (DSYUtilities.tracingInfo()) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("Caught an Exception ")
							  .append(" from  blockMech.startReplicating ")
							  .append(e).append(" database=").append(iMirrorDbName)
							  .append(" status=").append(status);
						DSYUtilities.traceInfo(getClass().getName(),
											   "enterBlock",
						                       buffer.toString());
					}
				}

				// Each success halves the timeout while it is above 5000 ms: 40000 becomes 20000,
				// then 10000, then 5000, and then stays. A value set below 5000 through setTimeout
				// is never halved.
				if ((status == OK) && (networkTimeout_ > INITIAL_NETWORK_TIMEOUT)) {
					networkTimeout_ = networkTimeout_ / 2;
				}

				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(getClass().getName(),
										   "enterBlock",
										   "standbyWaitTime_=" +  standbyWaitTime_);
					DSYUtilities.traceInfo(getClass().getName(),
										   "enterBlock",
										   "networkTimeout_=" +  networkTimeout_);
				}
			}
		}
						
			
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "enterBlock", msgArgs);
		}
		return status;
	}

	
	/**
	 * Set network timeout value.
	 * @param iTimeout — time out value in seconds.  The networkTimeout_
	 *                   take default value if iTimeout is null.		
	 */
	public void setTimeout(Integer iTimeout) {
		// Converts seconds to ms, so 30 becomes 30000; null keeps the current value. There is no
		// cap here, and networkTimeout() treats any value at or above the maximum as already
		// capped.
		final Object[] msgArgs = new Object[] { iTimeout };
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				"setTimeout", msgArgs);
		}

		if (iTimeout == null) {
			if (DSYUtilities.tracingInfo()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("6305: Take the default: ")
					  .append(networkTimeout_)
					  .append(" ms");
				DSYUtilities.traceInfo(getClass().getName(),
									   "setTimeout",
									  buffer.toString());
			}
		} else {
			networkTimeout_ = iTimeout.longValue()
							  * 1000L;
			if (DSYUtilities.tracingInfo()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("6305: set networkTimeout_ to ")
					  .append(networkTimeout_)
					  .append(" ms");
				DSYUtilities.traceInfo(getClass().getName(),
									   "setTimeout",
									  buffer.toString());
			}
		}

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
				"setTimeout", msgArgs);
		}

	}


	/**
	 * Below the cap it doubles the timeout and reports TIMEOUT; at or above it, the value is
	 * unchanged and the result is SUBS_ALREADY_BLOCKED. For example 1200000 doubles to 2400000, is
	 * cut to 1800000, and the next failure gives SUBS_ALREADY_BLOCKED.
	 */
	protected int networkTimeout() {
		int status = TIMEOUT;
		if (networkTimeout_ < MAX_NETWORK_TIMEOUT) {
			// Double the timeout, capped at MAX_NETWORK_TIMEOUT.
			networkTimeout_ = networkTimeout_ * 2;
			if (networkTimeout_ > MAX_NETWORK_TIMEOUT) {
				networkTimeout_ = MAX_NETWORK_TIMEOUT;
			}
			status = TIMEOUT;
		} else {
			status = SUBS_ALREADY_BLOCKED;
		}
		return status;
	}

	
	/**
	 * Finish replicating on the block and release the RR connection.
	 * @param 'iMirrorDbName'         Name of mirror database
	 */	
	public void exitCriticalSection(String iMirrorDbName, boolean iReplicationOnDemand, boolean iSucceeded) {
		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				"exitCriticalSection", msgArgs);
		}


		// The disabled path skips both the finish call and the connection release, matching
		// enterCriticalSection, which obtained nothing.
		if (! enabled_) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(getClass().getName(),
									   "exitCriticalSection",
				                       "Repl HA/LB has been disabled.");				
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(),
									   "exitCriticalSection", null);				
			}
			return;
		}


		BlockMechanism blockMech = null;
		try {
			blockMech = BlockMechanism.getSingleInstance(isServer_);
		} catch (Exception e) {
			lastException_ = e;
			logInternalError(getClass().getName(),
							 "exitCriticalSection",
							 "BlockMechanism.getSingleInstance failed " + e +
							 " database=" + iMirrorDbName);
			dumpStack(e);
		}

		DSYDatabase dsyDb = DSYDatabase.getSingleInstance();
		SubscriptionDatasourceObject sdo =
			dsyDb.getMirrorDatasourceObject(iMirrorDbName);
		if (sdo == null) {
			lastException_ = new Exception(Messages.getText(Messages.DSYG001E,
				new Object[]{"6411:MDAC DSYDatabase.getMirrorDatasourceObject returned null" +
				"  iMirrorDbName=" + iMirrorDbName}));
		} else {
			String       mirrorDbId    = sdo.getId();

			try {
				// A null connection means either getRrConnection failed on entry or enterBlock
				// released the connection after a failed start.
				if (controlDBConnection_ != null) {
					blockMech.finishedReplicating(mirrorDbId,
												  controlDBConnection_,
												  iReplicationOnDemand,
												  iSucceeded);
				} else {
					if (DSYUtilities.tracingInfo()) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("5269 controlDBConnection_ is null.  It does not call ")
							  .append("BlockMechanism.finishedReplicating")
							  .append(" because BlockMechanism.startReplicating")
							  .append(" was not called.");
						DSYUtilities.traceInfo(getClass().getName(),
											   "exitCriticalSection",
											   buffer.toString());
					}
				}
			} catch (Exception e) {
				lastException_ = e;
				logInternalError(getClass().getName(),
								 "exitCriticalSection",
								 "BlockMechanism.finishedReplicating failed " + e +
								 " database=" + iMirrorDbName);
				dumpStack(e);
			}
		}
			
		// Release the connection to ConnectionManager
		releaseRrConnection(iSucceeded);
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "exitCriticalSection", msgArgs);
		}
	}



	/**
	 * Consulted only by isAbleToReplicate, where a true result blocks replication.
	 */
	protected boolean limitedByDPropR(String iMirrorDbName) {
		final Object[] msgArgs = new Object[] {iMirrorDbName};
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),
				                    "limitedByDPropR", msgArgs);
		}
		
		boolean limited = false;
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),
								   "limitedByDPropR", msgArgs);
		}
		return limited;
	}


    /**
	 * Broadcast recovery event to all servers
	 * @param 'iMirrorDbName'         Name of mirror database
	 */	
	public static void alertRecoveryOnOtherServers(String iMirrorDbName) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(dsyClassName_,
				"alertRecoveryOnOtherServers", null);
		}

		// Only when the server list is fetched is any alert sent; a failure there is traced and
		// the method returns having notified no one.
		boolean success = true;
		Vector serverVect = null;
		try {
			serverVect = ServerGroupFactory.getServerGroup().
				         getAliveUnblockedReplEnabledServers();
		} catch (Exception e) {
			success = false;
			if (DSYUtilities.tracingError()) {
				DSYUtilities.traceError(dsyClassName_,
							            "alertRecoveryOnOtherServers",
							            e.toString());
			}
		}
		if (success) {
			ISyncServer thisServer = ServerGroupFactory.getSyncServer();
			Enumeration serverEnum = serverVect.elements();
			while (serverEnum.hasMoreElements()) {
				ISyncServer server = (ISyncServer) serverEnum.nextElement();
				// The current server is skipped by equals. Each remote call runs in its own try,
				// so one unreachable server does not stop the others from being alerted.
				if (! server.equals(thisServer)) {
					try {
						RemoteServiceObject rso =
							InterServerCommunicatorFactory.getRemoteService(server,
								RECOVERY_ALERT_SERVICE_NAME);
						// The mirror name is the only argument passed to the remote recovery
						// service.
						rso.execute(new Object[] {iMirrorDbName});
					} catch (Exception e) {
						if (DSYUtilities.tracingError()) {
							DSYUtilities.traceError(dsyClassName_,
												    "alertRecoveryOnOtherServers",
												    e.toString());
						}
					}
				}
			}
		}

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(dsyClassName_,
								   "alertRecoveryOnOtherServers", null);
		}

	}


	public static void logDatabaseError(String iClassName,
										String iMethodName,
										SQLException se) {

		// Kept as a static entry point so callers in this package can log through
		// SimpleReplicationEngine without an instance.
		SimpleReplicationEngine.logDatabaseError(iClassName,
												 iMethodName,
												 se);
	}

	
	/**
	 * <code>logInternalError</code> logs the supplied message as an
	 * internal error through SimpleReplicationEngine.
	 * 
	 * @param iClassName  Java class name that is logging the error.
	 * @param iMethodName Method name that is logging the error.
	 * @param iMessage    Internal message describing the error.
	 */
	public void logInternalError(String iClassName,
								 String iMethodName,
			                     String iMessage) {
		// No subscription or mirror name is passed, whatever mirror this instance is serving.
		String mirrorDbName = null;
		String subsName     = null;

		SimpleReplicationEngine.logInternalError(iClassName,
												 iMethodName,
											     iMessage,
												 subsName,
												 mirrorDbName);
	}

	/**
	 * Static and synchronized, so calls from all instances go to the LogErrorMgr singleton one at
	 * a time.
	 */
	public static synchronized void dumpStack(Exception e) {
		
		LogErrorMgr logErrorMgr_ = LogErrorMgr.getInstance();
		logErrorMgr_.logError(1,
							  1,
							  null,
							  null,
							  null,
							  e);
	}
}
