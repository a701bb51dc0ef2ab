/*
 * Drives one queue-sync session for a client through the states kept in the session monitor, and
 * can resume at whatever state the thread is handed. The constructor rebuilds the session context
 * from a monitor entry: the client session, the subscription, the tables info and the database
 * info. run then calls process with the stored state. process first registers the session and
 * builds the reply on a high-priority connection, committing after each output step, then stages
 * the client's input on two low-priority connections, committing after each input step. Whatever
 * happens, the finally block releases the block mechanism and the connections, and a failure
 * before the reply was queued becomes an error message for the client.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.climpl.CLSyncQS;
import com.ibm.db2ess.climpl.CLSyncQSState;
import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.ClientSubscription;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.adapter.BlockMechanismStateInfo;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcSubTable;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.common.MsgId;
import com.ibm.mobileservices.mdsp.SessionInfo;
import com.ibm.mobileservices.messageStore.MessageStoreException;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.StrUtil;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * RDb servlet Database Adapter for Queue Sync operations
 * 
 */
public class QSRDbDbAdapter extends RDbDbAdapter implements Runnable {

	private static final String dsyClassName_ = "QSRDbDbAdapter";
	//CLIENTSESSIONRECOVER_SLEEPINTERVAL is the interval in milliseconds of the client session recovery task.  
	//It can be set by property ClientSessionRecovery.SleepInterval.  The default is 60000 (60 seconds or 1 minute).
	private int CLIENTSESSIONRECOVER_SLEEPINTERVAL = 60000;
	/**
	 * State at which run starts process; process treats REGISTERING as a fresh start and any other
	 * value as a resumed session.
	 */
	protected int state_ = 0;
	/**
	 * Monitor entry from which the third constructor reads the database name, operation, maximum
	 * message size, character set, last message and subscription id.
	 */
	protected QSSessionMonitorEntry sessionMonitorEntry_;
	/**
	 * Created in processInit and scheduled as a recurring task; outputProcessInit,
	 * processInputStep and shutdown all call it, so processInit must run before any of them.
	 */
	protected QSClientSessionRecoveryMgr clientSessionRecoveryMgr_ = null;
	/**
	 * Created in processInit; the output and input steps use it to recover, reject and purge data
	 * of canceled sessions.
	 */
	private CanceledSessionHandler canceledSessionHandler_ = null;
	
	/**
	 * Builds the reply. It is injected through setMessageBuilder and handed to CLSyncQSState; the
	 * finally block of process creates one only when it is still null and an error must be sent.
	 */
	private MessageBuilder messageBuilder_ = null;
	/**
	 * Passed to CLSyncQSState and to any MessageBuilder that process creates for an error reply.
	 */
	protected int startingMsgIndex_ = 0;
	
	/**
	 * Set by the constructor from the per-client lookup by name; processInit refreshes the
	 * database info from it when it is non-null.
	 */
	protected Subscription subscription_ = null;

	/**
	 * Lives only around the CLSyncQS.processQS call in process, and is closed and set back to null
	 * right after it.
	 */
	protected CLSyncQSState clSyncQSState_ = null;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	public QSRDbDbAdapter(MsgId msgId, int syncState) {
		super(msgId, syncState);		
	} 
 
	public QSRDbDbAdapter(MsgId msgId, ClientSession clientSession, int syncState, RDb rDbServlet, BlockMechanismStateInfo bmStateInfo) {		
		super(msgId, clientSession, syncState, rDbServlet, bmStateInfo);		
	}

	/**
	 * Rebuilds a session from a session monitor entry so that a thread can run or resume it. The
	 * subscription is first found by the entry's id only to get its name, then looked up again by
	 * that name for this client. That second object feeds the tables info, the database info and
	 * setSubscription.
	 */
	public QSRDbDbAdapter(String clientStr, int session, int state, QSSessionMonitorEntry sessionMonitorEntry, RDb rDbServlet) {
		this(new MsgId(clientStr, session), state);
		session_ = session;
		state_ = state;
		rDbServlet_ = rDbServlet;
		
		sessionMonitorEntry_ = sessionMonitorEntry;
		// Bound here to the entry's database name; processInit binds it again to
		// allTablesInfo_.getDatabase(), which by then holds the name from the subscription's
		// RDbInfo set further down.
		rSM_ = RDbSessionMonitor.getInstance(sessionMonitorEntry_.getDbName());
		
		// The property replaces the 60000 ms default only when it is set; processInit uses the
		// value when it schedules the recovery task.
		CLIENTSESSIONRECOVER_SLEEPINTERVAL = DSYGdfltProperties.getSingleInstance().getInt("ClientSessionRecovery.SleepInterval", CLIENTSESSIONRECOVER_SLEEPINTERVAL);
		
		DSYDatabase msacDb = DSYDatabase.getSingleInstance();
		allTablesInfo_ = new AllTablesInfo();
		cumulativeErrorsInfo_ = new CumulativeErrorsInfo();
		allTablesInfo_.setCumulativeErrorsInfo(cumulativeErrorsInfo_);
		sessionInfo_ = new SessionInfo(cumulativeErrorsInfo_);
		sessionInfo_.setClient(client_);
		sessionInfo_.setSession(session);
		allTablesInfo_.setDatabaseName(sessionMonitorEntry_.getDbName());
		operation_ = sessionMonitorEntry_.getOp();
		// Only the synchronize and refresh codes set an operation name on the tables info; any
		// other code leaves it unset, while sessionInfo_ still gets the numeric code.
		if (operation_ == C_OP_SYNCHRONIZE) {
			allTablesInfo_.setOperation("SYNCHRONIZE");
		} else if (operation_ == C_OP_REFRESH) {
			allTablesInfo_.setOperation("REFRESH");
		}
		sessionInfo_.setOperation(operation_);
		allTablesInfo_.setMaxMsgSize(sessionMonitorEntry_.getMaxMsgSize());
		allTablesInfo_.setMIBEnum(sessionMonitorEntry_.getMibenum());
		lastMsgWritten_ = sessionMonitorEntry_.getLastMsg();

		String clientId = "";
		String deviceName = null;
		String deviceUniqueId = null;
		// The first token is used as the device name and the second as the device's unique id, so
		// a client string such as "PDA_42" gives "PDA" and "42"; both are joined again with '_'
		// for the reply queue name and the client id.
		String[] tokens = StrUtil.SplitInTwo(clientStr, '_');
		deviceName = tokens[0];
		deviceUniqueId = tokens[1];

		sessionInfo_.setDeviceName(deviceName);

		Subscription subscription = msacDb.getSubscription(sessionMonitorEntry_.getSubscriptionId());

		String databaseName = sessionMonitorEntry_.getDbName();
		
		// Reuses the servlet's client session for this client and session if there is one;
		// otherwise it builds one with the reply queue and client name and registers it with the
		// servlet. Both casts need rDbServlet_ to be an MDSSServlet.
		clientSession_ = ((MDSSServlet) rDbServlet_).getClientSession(clientStr, session);
		if (clientSession_ == null) {
			clientSession_ = new ClientSession(client_, session_, RDb.getReplyQueueName(deviceName + '_' + deviceUniqueId, subscription), "RDb", DSYDatabase.getSingleInstance().getClientByDeviceIdType(deviceUniqueId, deviceName).getName());
			clientSession_.setSubscription(subscription.getName());
			clientSession_.setAdapterName(rDbServlet_.getAdapterName());
			clientSession_.setAdapterQMName(((rDbServlet_.getQueueManagerName() + "adapterQM")));
			((MDSSServlet) rDbServlet_).addClientSession(client_, session, clientSession_);
		}		
		// Set on reused and new sessions alike, so the block-mechanism calls later use the entry's
		// subscription id.
		clientSession_.setSubscriptionId(sessionMonitorEntry_.getSubscriptionId());
		
		clientSession_.setAdapterObject(allTablesInfo_);

		allTablesInfo_.setSession(session);
		allTablesInfo_.setWbxml(true);
		
		allTablesInfo_.setDeviceNameId(deviceName, deviceUniqueId);
		Client client = msacDb.getClientByDeviceIdType(deviceUniqueId, deviceName);
		clientId = deviceName + '_' + deviceUniqueId;
		allTablesInfo_.setClient(client);
		String target = subscription.getName();
		allTablesInfo_.setTargetSubscription(target);

		clientSession_.setSubscription(target);
		// Replaces the id-based lookup with the subscription registered under this client and
		// name; everything below works on this object.
		subscription = msacDb.getSubscriptionByName(client, target);

		allTablesInfo_.setSubscription(subscription);

		// The cast expects an RDb subscription object; any other kind fails here with a
		// ClassCastException.
		SubscriptionRDb subscriptionTable = (SubscriptionRDb) subscription.getObject();

		setSubscription(subscription);

		allTablesInfo_.setSubscriptionTable(subscriptionTable);
		allTablesInfo_.setSubscriptionReplSubTableVect(subscriptionTable.getSubtables());
		sessionInfo_.setReplSubTables(subscriptionTable.getSubtables());		
		RDbInfo rDbInfo = subscription.getRDbInfo();
		allTablesInfo_.setRDbInfo(rDbInfo);
		sessionInfo_.setDbInfo(rDbInfo);
		// The database name from the subscription's RDbInfo overrides the entry's name stored on
		// the tables info earlier.
		databaseName = rDbInfo.getName();
		allTablesInfo_.setDatabaseName(databaseName);
		
		String outputQueueName = RDb.getReplyQueueName(deviceName + '_' + deviceUniqueId, subscription);
		clientSession_.setOutputQueueName(outputQueueName);
		clientSession_.setCharSet(sessionMonitorEntry_.getMibenum());
		clientSession_.setMaxMessageSize(sessionMonitorEntry_.getMaxMsgSize());
		clientSession_.setReplyDataSize(((MDSSServlet) rDbServlet_).initMaxMsgNoReady(rDbServlet_.getAdapterName(), deviceName, deviceUniqueId, clientSession_.getSubscriptionId()));
		ClientSubscription cSub = ((MDSSServlet) rDbServlet_).getClientSubscription(clientSession_);
		clientSession_.setClientSubscription(cSub);
		// For a DPropr subscription, the client subscription's database name is replaced by the
		// apply qualifier.
		if (subscription.isTypeDPropr()) {
			SubscriptionDPropr subTable = subscription.getObjectAsDPropr();	
			cSub.setDatabaseName(subTable.getApply_qualifier());
		}
		
		// Each construction starts a fresh block-mechanism state, so the adapter does not hold the
		// wait-to-sync slot until process or processInputStep acquires it.
		bmStateInfo_ = new BlockMechanismStateInfo(clientSession_.getSubscriptionId());
	}
	
	/**
	 * Prepares the output half of a session. It registers the QS reply builder, whose result
	 * becomes SWVersion_, checks the database again if the caller saw it as down, and takes a
	 * high-priority connection. The return value tells process whether the database can be used;
	 * false makes process skip all further work. For REGISTERING it adds a TYPE_MESSAGE_BUILDING
	 * monitor entry, and for the other states up to BUILDING_MESSAGE it only updates the entry's
	 * version and type.
	 */
	boolean outputProcessInit(boolean dbAvailable, int state) throws SessionMonitorException, ReplicationException, Exception {
		// Register QS Build Reply Message for assembling responses for MDSS sessions
		SWVersion_ = registerQSBuildReplyMsg();
		// A second availability check covers a database that came back after process took its
		// first reading.
		if (!dbAvailable) {
			dbAvailable = masterRDbAdapter_.isAvailable(allTablesInfo_.getDatabase());
			DSYUtilities.traceInfo(getClass().getName(), "outputProcessInit", "dbAvailable is now " + String.valueOf(dbAvailable) + ".  Expect dbAvailable to be true.");
		}
		// With the database still down, the input DOMs are released, and shutdown deregisters and
		// re-enables the recovery manager for this database.
		if (!dbAvailable) {
			clientSession_.releaseInputDoms();
			String subName = allTablesInfo_.getSubscription().getName();
			String dbName = allTablesInfo_.getDatabase();
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo("QSRDbDbAdapter", "outputProcessInit", "DB2Adapter_sessionSuspendDbOfflineclient=" + client_ + ", session=" + session_ + ", subName" + subName + ", db=" + dbName);
			}
			shutdown();
		} else {
			try {
				getDbConnectionHP(); //high priority.
			} catch (ConnectionPoolException cpe) {
				// Without a high-priority connection the session leaves the monitor, hands the
				// subscription to the next waiting thread and shuts the database down. dbAvailable
				// is returned as false.
				deregister();
				//If the block mechanism was employed, rDbServlet_.setRequestComplete() is used to allow another
				//thread for this subscription id to begin processing.
				if (bmStateInfo_.isWaitToSyncThreadInvoked()) {
					rDbServlet_.setRequestComplete(subscription_.getId(), clientSession_.getDeviceName(), clientSession_.getDeviceId(), clientSession_.getUser(), clientSession_.getSession());
					bmStateInfo_.setWaitToSyncThreadInvoked(false);
				}
				RDbDbAdapter.masterRDbAdapter_.shutdownDb(allTablesInfo_.getDatabase(), rDbServlet_);
				dbAvailable = false;
			}
		}

		// Only a fresh session adds a monitor entry and moves the recovery manager to REGISTERING;
		// when adding throws SessionMonitorException, the entry is updated in place with the same
		// version, type and connection instead.
		if (state == RDbSessionMonitor.REGISTERING) {
			try {
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "outputProcessInit", "Add SessionMonitor entry of type TYPE_MESSAGE_BUILDING and set state REGISTERING" + " state=" + state + ", session=" + session_ + ", client=" + client_);
				}
				rSM_.addRegistering(client_, session_, SWVersion_, RDbSessionMonitor.REGISTERING, allTablesInfo_.getOperationInt(), allTablesInfo_.getMIBEnum(), allTablesInfo_.getTargetSubscription(), allTablesInfo_.getMaxMsgSize(), RDbSessionMonitor.TYPE_MESSAGE_BUILDING, allTablesInfo_.getConnection());
			} catch (SessionMonitorException se) {
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "outputProcessInit", "Update SessionMonitor entry to type TYPE_MESSAGE_BUILDING and set state REGISTERING" + " state=" + state + ", session=" + session_ + ", client=" + client_);
				}
				rSM_.updateRegistering(client_, session_, SWVersion_, RDbSessionMonitor.TYPE_MESSAGE_BUILDING, allTablesInfo_.getConnection());
			}
			// Needs processInit to have created the recovery manager before this call.
			clientSessionRecoveryMgr_.setState(RDbSessionMonitor.REGISTERING);

			
		} else if (state <= RDbSessionMonitor.BUILDING_MESSAGE) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo("QSRDbDbAdapter", "outputProcessInit", "Update SessionMonitor entry to type TYPE_MESSAGE_BUILDING and set state REGISTERING" + " state=" + state + ", session=" + session_ + ", client=" + client_);
			}
			rSM_.updateRegistering(client_, session_, SWVersion_, RDbSessionMonitor.TYPE_MESSAGE_BUILDING);
		}

		return dbAvailable;		
	}
	
	/*
	 * Performs the logic for MDSS QS Synchronize or Refresh Requests.
	 *
	 */
	protected void process(int state) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry("QSRDbDbAdapter", "process", new Object[] { new Integer(syncState_), clientSession_, bmStateInfo_ });
		}
		if (DSYUtilities.tracingPerformance()) {
			DSYUtilities.tracePerformance("process", new Object[] { "process entry" });
		}
		// shutdown records that outputProcessInit found the database unusable; currentState
		// records progress so that the finally block can tell whether the reply was already
		// queued.
		boolean shutdown = false;
		int currentState = state;
		// finalException keeps the caught exception for the finally block, which maps it to the
		// error sent to the client.
		Exception finalException = null;
		Exception origException = null;
		Connection smCon = null;

		// Set before anything else because processInit, outputProcessInit and shutdown all go
		// through masterRDbAdapter_.
		masterRDbAdapter_ = MasterRDbAdapter.getInstance();
		boolean dbAvailable = masterRDbAdapter_.isAvailable(allTablesInfo_.getDatabase());
		
		
		// With the servlet's init_ flag set, DSYS007I is logged together with the starting state;
		// otherwise DSYS000I is logged with an operation text from the string pool, picked by
		// synchronize versus any other operation.
		if (((MDSSServlet)rDbServlet_).init_) {
			DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS007I, new String[]{ clientSession_.getUser(), String.valueOf(clientSession_.getSession()), clientSession_.getSubscription(), new Integer(state).toString()}, clientSession_.getUser(), clientSession_.getSubscription());
		} else {
			String msgOp = null;
				
			if (operation_ == C_OP_SYNCHRONIZE) {
				msgOp = DSYStringPool.get(391);
			} else {
				msgOp = DSYStringPool.get(294);
			}
			DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS000I, new String[]{ msgOp, clientSession_.getUser(), String.valueOf(clientSession_.getSession()), clientSession_.getSubscription()}, clientSession_.getUser(), clientSession_.getSubscription());
		}
		
		try {
			// Waits on the block mechanism only for states before STAGING and only when the slot
			// is not already held; the flag tells the finally block that setRequestComplete must
			// release it.
			if (state < RDbSessionMonitor.STAGING && !bmStateInfo_.isWaitToSyncThreadInvoked()) {
				rDbServlet_.waitToStartSyncThread(clientSession_.getSubscriptionId(), clientSession_.getDeviceName(), clientSession_.getDeviceId(), clientSession_.getUser(), clientSession_.getSession());
				bmStateInfo_.setWaitToSyncThreadInvoked(true);
			}
			// processInit must come before outputProcessInit because it creates the recovery
			// manager and the canceled-session handler that the later steps use.
			processInit();
			
			if (state < RDbSessionMonitor.STAGING) {
				dbAvailable = outputProcessInit(dbAvailable, state);
 
				shutdown = !dbAvailable; //setup shutdown flag
			}
			if (!shutdown) {
				// Runs for resumed states at or beyond STAGING as well; for them the output loop
				// below does nothing, since their state is already past BUILDING_MESSAGE.
				clSyncQSState_ = new CLSyncQSState(this);
				clSyncQSState_.setClient(client_);
				clSyncQSState_.setSession(session_);
				clSyncQSState_.setAllTablesInfo(allTablesInfo_);
				clSyncQSState_.setBmStateInfo(bmStateInfo_);
				clSyncQSState_.setRDbServlet(rDbServlet_);
				clSyncQSState_.setClientSession(clientSession_);
				clSyncQSState_.setCumulativeErrorsInfo(cumulativeErrorsInfo_);
				clSyncQSState_.setMessageBuilder(messageBuilder_);
				clSyncQSState_.setStartingMsgIndex(startingMsgIndex_);
				CLSyncQS.processQS(clSyncQSState_);
				clSyncQSState_.close();
				clSyncQSState_ = null;

				SWVersion_--;
				// The connection is replaced by a fresh high-priority one with autocommit off, so
				// each output step's monitor update stays uncommitted until the commit after that
				// step.
				releaseDbConnection();
				getDbConnectionHP();
				allTablesInfo_.getConnection().setAutoCommit(false);
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "process", "AutoCommit=false");
				}
				// The recovery flag is true only for the first step of a resumed session. Started
				// at BUILDING_MESSAGE, the first call gets true and may assemble results through
				// the recovery path; started at REGISTERING, every call gets false. The loop ends
				// once a step returns a state above BUILDING_MESSAGE, normally MESSAGE_QUEUED.
				while (currentState <= RDbSessionMonitor.BUILDING_MESSAGE) {
					int nextState = processOutputStep(currentState, (currentState == state && state != RDbSessionMonitor.REGISTERING));
					// Committing after every step keeps each state change that is already done
					// when a later step fails.
					allTablesInfo_.getConnection().commit();
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo("QSRDbDbAdapter", "process", "Committed state=" + currentState + ", session=" + session_ + ", client=" + client_);
					}
					currentState = nextState;
				}
				// Autocommit is restored before the connection goes back to the pool.
				allTablesInfo_.getConnection().setAutoCommit(true);
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "process", "AutoCommit=true");
				}
				releaseDbConnection();

			}
			// A shut-down session returns here; the finally block still runs, but it skips the
			// client error message because shutdown is true.
			if (shutdown) {
				return;
			}
			// Input staging uses two low-priority connections: the first replaces allTablesInfo_'s
			// connection for table work, and the second carries the session monitor updates and is
			// committed after each input step.
			Connection[] cons = getDbConnectionsLP(2);//low priority.

			allTablesInfo_.setConnection(cons[0]);
			smCon = cons[1];
			smCon.setAutoCommit(false);
			// The recovery flag follows the same rule as in the output loop: a session resumed at
			// STAGING passes true on its first step, while one that came through the output loop
			// arrives at MESSAGE_QUEUED, a different state from its start, and passes false.
			while (currentState < RDbSessionMonitor.CONFIRM_STAGING) {
				int nextState = processInputStep(smCon, currentState, (currentState == state && state != RDbSessionMonitor.REGISTERING));
				smCon.commit();
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "process", "Committed state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				currentState = nextState;
			}
			releaseDbConnection();

			smCon.setAutoCommit(true);

			releaseUniqueDbConnection(smCon);
			// The recovery manager is marked done only after every input step has committed;
			// DSYS001I then logs that the session completed.
			clientSessionRecoveryMgr_.setDone();
			DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS001I, new String[]{ clientSession_.getUser(), String.valueOf(clientSession_.getSession()), clientSession_.getClientSubscription().getTargetSubscription()}, clientSession_.getUser(),  clientSession_.getClientSubscription().getTargetSubscription());
			
		} catch (Exception ex) {
			finalException = ex;
			// Only NoRowsUpdatedException clears this flag: it means a step found the monitor row
			// outside the state it expected, and it is traced as a warning instead of being logged
			// as an error.
			boolean logInitialException = true;
			String errStr = "state=" + state + ", session=" + session_ + ", client=" + client_;
			// Check whether the db connection was lost
			
			if (ex instanceof NoRowsUpdatedException) {
				DSYUtilities.traceWarning("QSRDbDbAdapter", "process", ex.getMessage());
				logInitialException = false;
			} else if (ex instanceof SQLException) {
				if (allTablesInfo_.getConnection() != null) {
					try {
						ConnectionPoolConnection conn = (ConnectionPoolConnection)allTablesInfo_.getConnection();
						conn.getConnPool().checkConnection(allTablesInfo_.getConnection());
					} catch (Exception conEx) {
						if (masterRDbAdapter_.getReplicationMgr(allTablesInfo_.getDatabase()).isAvailable()) {
							masterRDbAdapter_.shutdownDb(allTablesInfo_.getDatabase(), rDbServlet_);
						} else {
							shutdown();
						}
					}
				}
			} else if (ex instanceof ConnectionPoolException) {
				// A connection pool failure shuts down the control database.
				MasterRDbAdapter.getInstance().shutdownControlDb();
			} else if (ex instanceof ReplicationException) {
				if (masterRDbAdapter_.getReplicationMgr(allTablesInfo_.getDatabase()).isAvailable()) {
					masterRDbAdapter_.shutdownDb(allTablesInfo_.getDatabase(), rDbServlet_);
				} else {
					shutdown();
				}
			} else if (ex instanceof ResultAssemblyException) {
				// The cumulative error and the wrapped original exception are traced, and the
				// original is also logged; the wrapper itself is logged below.
				ResultAssemblyException rae = (ResultAssemblyException)ex;
				CumulativeError ce = rae.getError();
				if (ce != null) {
					DSYUtilities.traceError("QSRDbDbAdapter", "process", "ResultAssemblyException: " + errStr + ", CumErrType=" + ce.getType() + ", CumErrError" + ce.getError());
				}
				origException = rae.getOriginalException();
				if (origException != null) {
					DSYUtilities.traceError("QSRDbDbAdapter", "process", "Original Exception to Follow!");
					DSYUtilities.traceException("QSRDbDbAdapter", "process", origException);
					LogErrorMgr.getInstance().logError(1, 1, null, null, errStr, origException);
				}
			} 
			// A StagingException still produces DSYS002E and a trace, but it gets no LogErrorMgr
			// entry.
			if (logInitialException) {
				DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS002E, new String[]{ clientSession_.getUser(), String.valueOf(clientSession_.getSession()), clientSession_.getClientSubscription().getTargetSubscription(), ex.toString()}, clientSession_.getUser(),  clientSession_.getClientSubscription().getTargetSubscription());				
				DSYUtilities.traceException("QSRDbDbAdapter", "process", ex);
				if (!(ex instanceof StagingException)) {
					LogErrorMgr.getInstance().logError(1, 1, null, null, errStr, ex);
				}
			}
		} finally {
			try {
				// Releases the block-mechanism slot if this thread still holds it, whether the
				// session finished, failed or shut down; a failure here is only traced and logged.
				if (bmStateInfo_.isWaitToSyncThreadInvoked()) {
					rDbServlet_.setRequestComplete(clientSession_.getSubscriptionId(), clientSession_.getDeviceName(), clientSession_.getDeviceId(), clientSession_.getUser(), clientSession_.getSession());
					bmStateInfo_.setWaitToSyncThreadInvoked(false);
				}
			} catch (Exception ex) {
				DSYUtilities.traceException("QSRDbDbAdapter", "process", ex);
				LogErrorMgr.getInstance().logError(1, 1, null, null, null, ex);
			}
			// Releasing again here covers the exception paths that skipped the releases inside the
			// try.
			releaseDbConnection();
			if (smCon != null) {
				releaseUniqueDbConnection(smCon);
			}
			
				// If the message was not yet queued, attempt to queue an error message to the client
				// and deregister the session.
				if (!shutdown && currentState <= RDbSessionMonitor.BUILDING_MESSAGE && !(finalException instanceof NoRowsUpdatedException)) {
					// For example, an IOException while the reply is built leaves currentState at
					// BUILDING_MESSAGE, so the client gets server.result_assembly with
					// server.io_error; a NoRowsUpdatedException sends nothing.
					try {
						CumulativeError ce;
						// A ResultAssemblyException carries its own error, which processOutputStep
						// creates with a null client and session 0, so both are filled in here.
						if (finalException instanceof ResultAssemblyException) {
							ce = ((ResultAssemblyException)finalException).getError();
							ce.setSession(session_);
							ce.setClient(client_);
						} else { 
							String error;
							if (finalException instanceof SQLException) {
								error = "server.sql_error";
							} else if (finalException instanceof IOException) {
								error = "server.io_error";
							} else {
								error = "server.internal_error";
							}
							ce = new CumulativeError(client_, session_, "server.result_assembly", error, null);
						}
						// When no builder was injected, one is made from the tables info's
						// character set and size limit and from startingMsgIndex_. The refresh or
						// synchronize reply is then opened unless it was already started.
						if (messageBuilder_ == null) {
							messageBuilder_ = new MessageBuilder(rDbServlet_, clientSession_, CharSetHandlerChooser.getCharSetHandler(allTablesInfo_.getMIBEnum()), allTablesInfo_.getMaxMsgSize(), startingMsgIndex_);
						}
						if (!messageBuilder_.operationStarted()) {
							if (isRefresh()) {
								messageBuilder_.startRefresh(allTablesInfo_.getDatabase());
							} else {
								messageBuilder_.startSynchronize(allTablesInfo_.getDatabase());
							}
						}
						messageBuilder_.addCumulativeError(ce);
						messageBuilder_.done();
	
						// Deregisters only after the error reply is done; any failure on this path
						// is traced and swallowed.
						deregister();
					} catch (Exception e) {
						DSYUtilities.traceError("QSRDbDbAdapter", "process", "Attempt send error message failed: client: " + client_ + " session: " + session_ + " - " + e.toString());
						DSYUtilities.traceException("QSRDbDbAdapter", "process", e);
					}
				}
			
		}

		TraceMgr.tracePerformance(getClass().getName() + ".process", new Object[] { "process exit" });

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit("QSRDbDbAdapter", "process", new Object[] { new Boolean(dbAvailable), clientSession_ });
		}
	}

	/**
	 * Sets up the state for one run. It marks the client session started, schedules a new recovery
	 * manager for the current thread every CLIENTSESSIONRECOVER_SLEEPINTERVAL ms, refreshes the
	 * database info, creates the canceled-session handler and binds rSM_ again. Finally it
	 * registers a TableInfo for each usable subtable of the subscription.
	 */
	private void processInit() throws SessionMonitorException {
		String tableName = null;
		String schema = null;
		TableInfo tableInfo = null;

		clientSession_.setSessionStarted();
		
		clientSessionRecoveryMgr_ = new QSClientSessionRecoveryMgr(Thread.currentThread(), this);
		masterRDbAdapter_.getTaskScheduler().addTask(clientSessionRecoveryMgr_, CLIENTSESSIONRECOVER_SLEEPINTERVAL);
		
		// Init SessionInfo object
		initSessionInfo();

		subReplSubTableVect_ = allTablesInfo_.getSubscriptionReplSubTableVect();
			
		if (subscription_ != null) {
			// Refresh the database info from the subscription
			RDbInfo dbInfo = DSYDatabase.getSingleInstance().getRDbInfo(subscription_);
			allTablesInfo_.setRDbInfo(dbInfo);
			sessionInfo_.setDbInfo(dbInfo);
		}
		canceledSessionHandler_ = new CanceledSessionHandler(allTablesInfo_,
		                                                     rDbServlet_,
		                                                     clientSession_,
		                                                     sessionInfo_);

		rSM_ = RDbSessionMonitor.getInstance(allTablesInfo_.getDatabase());

		// JDBC subtables are unwrapped to their RDb subtable and plain RDb subtables are used
		// directly; any other element is logged as an internal error and skipped. Each accepted
		// subtable is keyed in allTablesInfo_ by its target schema and table, and subReplSubTable_
		// ends up holding the last accepted one.
		int tableCount = subReplSubTableVect_.size();
		for (int i = 0; i < tableCount; i++) {
			Object obj = subReplSubTableVect_.elementAt(i);
			if (obj instanceof SubscriptionJdbcSubTable) {
				DSYUtilities.traceInfo(getClass().getName(), "processInit", (((SubscriptionJdbcSubTable)obj).getFullName()) + " is SubscriptionJdbcSubTable");
				subReplSubTable_ = ((SubscriptionJdbcSubTable)obj).getSubscriptionRDbSubTable();
 
			} else if (obj instanceof SubscriptionRDbSubTable) {
				DSYUtilities.traceInfo(getClass().getName(), "processInit", ((SubscriptionRDbSubTable)obj).getSource_schema() + "." + ((SubscriptionRDbSubTable)obj).getSource_table() + " is SubscriptionRDbSubTable");
				subReplSubTable_ = (SubscriptionRDbSubTable)subReplSubTableVect_.elementAt(i);
			} else {
				String message = Messages.getText(Messages.DSYG001E, new Object[] { "Bad type in subReplSubTableVect_: " + obj.getClass().getName() 
																								+ ": elementAt " + i
																			 });
				SimpleReplicationEngine.logInternalError(getClass().getName(),
				                                         "processInit",
				                                         message,
				                                         subscription_.getName(),
				                                         null);
				Exception e = new Exception(message);
				SimpleReplicationEngine.dumpStack(e);
				continue;
			}
			tableName = subReplSubTable_.getTarget_table();
			schema = subReplSubTable_.getTarget_schema();
			tableInfo = new TableInfo(allTablesInfo_, subReplSubTable_);
			allTablesInfo_.addTable(schema, tableName, tableInfo);
		} //for int i
	}

	/**
	 * Performs one input step for state and returns the next state; a state not handled here comes
	 * back unchanged. smCon carries the session monitor updates, which the caller commits after
	 * each step. recovery changes only the STAGING case.
	 */
	private int processInputStep(Connection smCon, int state, boolean recovery) throws SessionMonitorException, 
	                                                                            ReplicationException, 
	                                                                            MessageStoreException,
	                                                                            MdspException, 
	                                                                            ResultAssemblyException, 
	                                                                            IOException,
	                                                                            SQLException,
	                                                                            SubscriptionDoesNotExistException,
	                                                                            NoRowsUpdatedException,
	                                                                            StagingException, Exception {
		int currentState = state;
		int rowsUpdated = 0;

		switch (state) {
			case RDbSessionMonitor.MESSAGE_QUEUED:
				// MESSAGE_QUEUED: register for staging on synchronize, otherwise flush in
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "Begin MESSAGE_QUEUED" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				clientSessionRecoveryMgr_.setState(RDbSessionMonitor.MESSAGE_QUEUED);
				masterRDbAdapter_.confirmAssembleSyncResults(allTablesInfo_.getDatabase(), this);
				// Synchronize stages the client's input and moves to STAGING; refresh skips
				// staging, flushes the input, deregisters and jumps straight to STAGING_COMPLETE.
				if (allTablesInfo_.getOperationInt() == C_OP_SYNCHRONIZE) {
					// Register
					if (!bmStateInfo_.isWaitToSyncThreadInvoked()) {
						rDbServlet_.waitToStartSyncThread(clientSession_.getSubscriptionId(), clientSession_.getDeviceName(), clientSession_.getDeviceId(), clientSession_.getUser(), clientSession_.getSession());
						bmStateInfo_.setWaitToSyncThreadInvoked(true);
					}
					registerStaging();
					// A failure to add the STAGING monitor entry is traced and logged but does not
					// stop the step; the state still moves to STAGING.
					try {
						rSM_.addRegistering(client_, session_, SWVersion_,
												RDbSessionMonitor.STAGING,
												allTablesInfo_.getOperationInt(),
												allTablesInfo_.getMIBEnum(),
												allTablesInfo_.getTargetSubscription(),
												allTablesInfo_.getMaxMsgSize(),
												RDbSessionMonitor.TYPE_STAGING,
												smCon);
						if (DSYUtilities.tracingInfo()) {
							DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "Add SessionMonitor entry of type TYPE_STAGING and set state STAGING" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
						}
					} catch (SessionMonitorException se) {
						DSYUtilities.traceError("QSRDbDbAdapter", "processInputStemp", "Failed to register for staging");
						DSYUtilities.traceException("QSRDbDbAdapter", "processInputStemp", se);
						LogErrorMgr.getInstance().logError(1, 1, new Object[]{"client=" + client_, "session=" + session_, "state=MESSAGE_QUEUED (" + state_ + ")"}, null, null, se);
					}
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "End MESSAGE_QUEUED" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
					}
					currentState = RDbSessionMonitor.STAGING;
					break;
				} else {
					((MDSSServlet)rDbServlet_).flushIn(clientSession_);
					deregister();
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "End MESSAGE_QUEUED" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
					}
					currentState = RDbSessionMonitor.STAGING_COMPLETE;
					break;
					}

			case RDbSessionMonitor.STAGING:
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "Begin STAGING" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				// A resumed session acquires the block mechanism again and updates its existing
				// monitor entry to TYPE_STAGING instead of adding a new one.
				if (recovery) {
					// Register for staging again on recovery
					if (!bmStateInfo_.isWaitToSyncThreadInvoked()) {
						rDbServlet_.waitToStartSyncThread(clientSession_.getSubscriptionId(), clientSession_.getDeviceName(), clientSession_.getDeviceId(), clientSession_.getUser(), clientSession_.getSession());
						bmStateInfo_.setWaitToSyncThreadInvoked(true);
					}
					registerStaging();
					try {
						rSM_.updateRegistering(client_, session_, SWVersion_,
												RDbSessionMonitor.TYPE_STAGING,
												smCon);
						if (DSYUtilities.tracingInfo()) {
							DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "Add SessionMonitor entry of type TYPE_STAGING and set state STAGING" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
						}
					} catch (SessionMonitorException se) {
						DSYUtilities.traceError("QSRDbDbAdapter", "processInputStemp", "Failed to register for staging");
						DSYUtilities.traceException("QSRDbDbAdapter", "processInputStemp", se);
						LogErrorMgr.getInstance().logError(1, 1, new Object[]{"client=" + client_, "session=" + session_, "state=MESSAGE_QUEUED (" + state_ + ")"}, null, null, se);
					}
				}
				// The monitor update is given the current state. Zero rows means the row was not
				// in STAGING, and the resulting exception ends the input loop, where process
				// treats it only as a warning.
				rowsUpdated = rSM_.setFlushInAfterStaging(client_, session_, currentState, smCon);
				if (rowsUpdated == 0) {
					throw new NoRowsUpdatedException("Cannot begin transaction by setting the session monitor state from STAGING" + " to FLUSHIN_AFTER_STAGING for session=" + session_ + ", client=" + client_);
				}

				// A resumed session reprocesses its input through the recovery path. If
				// canceled-session data was recovered, immediate rejects are determined before the
				// staging tables are marked loaded.
				if (recovery) {
					recoverProcessInputMsgs();
				} else {
					processInputMsgs(false); //not a recovery situation
				}
				if (canceledSessionHandler_.recoveryOccurred()) {
					canceledSessionHandler_.determineImmediateRejects();
				}
				setStagingTablesLoaded();

				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "End STAGING" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				currentState = RDbSessionMonitor.FLUSHIN_AFTER_STAGING;
				break;

			case RDbSessionMonitor.FLUSHIN_AFTER_STAGING:
				// Set session monitor state to CONFIRM_STAGING
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "Begin FLUSHIN_AFTER_STAGING" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				// Guarded the same way: only after the row moves to CONFIRM_STAGING is recovered
				// canceled data purged and the input flushed and deregistered.
				rowsUpdated = rSM_.setConfirmStaging(client_, session_, currentState, smCon);
				if (rowsUpdated == 0) {
					throw new NoRowsUpdatedException("Cannot begin transaction by setting the session monitor state from" + " FLUSHIN_AFTER_STAGING to CONFIRM_STAGING for session=" + session_ + ", client=" + client_);
				}
				if (canceledSessionHandler_.recoveryOccurred()) {
					canceledSessionHandler_.purgeCanceledSessionData();
				}
				
				((MDSSServlet)rDbServlet_).flushIn(clientSession_);
				deregister();
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "ProcessInputStep", "End FLUSHIN_AFTER_STAGING" + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				currentState = RDbSessionMonitor.CONFIRM_STAGING;
				break;

			// Any other state is returned unchanged.
			default:
				break;
		} //switch case

		return currentState;
	}

	/**
	 * Performs one output step on allTablesInfo_'s connection. REGISTERING moves to
	 * SESSION_CANCELLATION_HANDLING, that moves to BUILDING_MESSAGE after canceled-session data is
	 * recovered, and BUILDING_MESSAGE moves to MESSAGE_QUEUED after the reply is built. Each step
	 * first moves the monitor row away from the state passed in, and zero rows updated throws
	 * NoRowsUpdatedException. Other failures are wrapped in a ResultAssemblyException carrying a
	 * server.internal_error cumulative error.
	 */
	private int processOutputStep(int state, boolean recovery) throws ResultAssemblyException, NoRowsUpdatedException {
		int currentState = state;
		int rowsUpdated = 0;
		
		Connection con = allTablesInfo_.getConnection();
		try {
			switch (currentState) {
				case RDbSessionMonitor.REGISTERING:
					// Update session monitor to SESSION_CANCELLATION_HANDLING state
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo("QSRDbDbAdapter", "processOutputStep", "Begin REGISTERING"
										+ " state=" + currentState + ", session=" + session_ + ", client=" + client_);
					}
					rowsUpdated = rSM_.setSessionCancellationHandling(client_, session_, currentState, con);
					if (rowsUpdated == 0) {
						throw new NoRowsUpdatedException("Cannot begin transaction by setting the session monitor state from" + " REGISTERING to SESSION_CANCELLATION_HANDLING for session=" + session_ + ", client=" + client_);
					}
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo("QSRDbDbAdapter", "processOutputStep", "End REGISTERING"
										+ " state=" + currentState + ", session=" + session_ + ", client=" + client_);
					}
					currentState = RDbSessionMonitor.SESSION_CANCELLATION_HANDLING;
					break;
				case RDbSessionMonitor.SESSION_CANCELLATION_HANDLING:
				    if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo("QSRDbDbAdapter",
					                       "processOutputStep",
					                       "Begin SESSION_CANCELLATION_HANDLING"
					                       + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
                }
                rowsUpdated = rSM_.setBuildingMessage(client_,
					                                  session_,
					                                  currentState,
					                                  con);
				if (rowsUpdated == 0) {
					throw new NoRowsUpdatedException("Cannot begin transaction by setting the session monitor state from" + " SESSION_CANCELLATION_HANDLING to BUILDING_MESSAGE for session=" + session_ + ", client=" + client_);
			    }
                canceledSessionHandler_.recoverCanceledSessionData();
                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo("QSRDbDbAdapter",
					                       "processOutputStep",
					                       "End SESSION_CANCELLATION_HANDLING"
					                       + " state=" + currentState + ", session=" + session_ + ", client=" + client_);
                }
                currentState = RDbSessionMonitor.BUILDING_MESSAGE;
                break;
			case RDbSessionMonitor.BUILDING_MESSAGE:
				// Update session monitor to MESSAGE_QUEUED state
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "processOutputStep", "Begin MESSAGE_BUILDING"
									+ " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				// The row is marked MESSAGE_QUEUED before the message is built; process commits
				// this change only after the whole step returns.
				rowsUpdated = rSM_.setMessageQueued(client_, session_, currentState, con);
				if (rowsUpdated == 0) {
					throw new NoRowsUpdatedException("Cannot begin transaction by setting the session monitor state from" + " BUILDING_MESSAGE to MESSAGE_QUEUED for session=" + session_ + ", client=" + client_);
				}
				canceledSessionHandler_.purgeLeftOverMessages();
				
				// Now we can start building the message

				if (isRefresh()) {
					messageBuilder_.startRefresh(allTablesInfo_.getDatabase());
				}
				// Collected cumulative errors replace the sync results entirely. Otherwise results
				// are assembled normally, or through the recovery path on the first step of a
				// resumed session, and the assembler is told whether canceled-session recovery
				// occurred.
				if (cumulativeErrorsInfo_ != null && cumulativeErrorsInfo_.getCumulativeErrorsVect().size() > 0) {
					messageBuilder_.addCumulativeErrors(cumulativeErrorsInfo_);
				} else {
					if (recovery) {
						// Recovery mode
						masterRDbAdapter_.recoverAssembleSyncResults(allTablesInfo_.getDatabase(), this, canceledSessionHandler_.recoveryOccurred(), messageBuilder_);
					} else {
						// Normal operation mode
						masterRDbAdapter_.assembleSyncResults(allTablesInfo_.getDatabase(), this, canceledSessionHandler_.recoveryOccurred(), messageBuilder_);
					}
				}
				messageBuilder_.done();

				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo("QSRDbDbAdapter", "processOutputStep", "End MESSAGE_BUILDING"
									+ " state=" + currentState + ", session=" + session_ + ", client=" + client_);
				}
				currentState = RDbSessionMonitor.MESSAGE_QUEUED;
				break;

				default:
					break;
			}
		} catch (NoRowsUpdatedException nru) {
			// NoRowsUpdatedException and ResultAssemblyException pass through unchanged so that
			// process can tell them apart.
			throw nru;
		} catch (ResultAssemblyException rae) {
			throw rae;
		} catch (SessionMonitorException sme) {
			DSYUtilities.traceError("QSRDbDbAdapter", "processOutputStep", "SessionMonitor access failed: " + sme.getMessage());
			DSYUtilities.traceException("QSRDbDbAdapter", "processOutputStep", sme);
			// Client and session are left as null and 0; process fills them in before it sends the
			// error to the client.
			throw new ResultAssemblyException(sme, new CumulativeError(null, 0, "server.result_assembly", "server.internal_error", null));
		} catch (Exception e) {
			DSYUtilities.traceError("QSRDbDbAdapter", "processOutputStep", "Unknown exception: " + e.getMessage());
			DSYUtilities.traceException("QSRDbDbAdapter", "processOutputStep", e);
			throw new ResultAssemblyException(e, new CumulativeError(null, 0, "server.result_assembly", "server.internal_error", null));
		}
		return currentState;
	}
	

	/**
	 * The Runnable interface calls this method, which calls the process method.
	 */
	public void run() {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry("QSRDbDbAdapter", "run", new Object[] { new Integer(syncState_), clientSession_ });
		}
		try {
			// Exceptions that escape process are logged with the client, session and starting
			// state; nothing is rethrown to the thread.
			process(state_);
		} catch (Exception e) {
			LogErrorMgr.getInstance().logError(1, 1, new Object[] { client_, new Integer(session_), new Integer(state_) }, null, client_, e);
		}
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit("QSRDbDbAdapter", "run", new Object[] { new Integer(state_), clientSession_ });
		}
	}
	
	public void setSubscription(Subscription subscription) {
		subscription_ = subscription;
	}
	
	/**
	 * Needed for a session that reaches BUILDING_MESSAGE, because that step uses the builder
	 * without creating one.
	 */
	public void setMessageBuilder(MessageBuilder iMessageBuilder) {
		messageBuilder_ = iMessageBuilder;
	}
	/**
	 * Deregister this thread and return.
	 */
	public void shutdown() {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry("QSRDbDbAdapter", "shutdown", new Object[] { new Integer(syncState_), clientSession_ });
		}
		try {
			// Deregistering and releasing the block mechanism happen only while the database's
			// replication manager is available; any exception in this block, a missing manager
			// included, is suppressed.
			if (masterRDbAdapter_.getReplicationMgr(allTablesInfo_.getDatabase()).isAvailable()) {
				// If database replication is available, deregister this RDbDbAdapter from the session monitor table
				deregister();
				rDbServlet_.setRequestComplete(clientSession_.getSubscriptionId(), clientSession_.getDeviceName(), clientSession_.getDeviceId(), clientSession_.getUser(), clientSession_.getSession());
			}
			if (allTablesInfo_ != null) {
				Connection tConn = allTablesInfo_.getConnection();
				if (tConn != null) {
					releaseDbConnection();
				}
			}
		} catch (Exception e) {
			// Suppress any further exceptions while performing shutdown
		}
		// Re-enables the recovery manager for this database with its ReplicationMgr from the
		// properties map. This call is outside the try, so its exceptions reach the caller, and it
		// needs processInit to have created the manager.
		clientSessionRecoveryMgr_.enable(allTablesInfo_.getDatabase(), (ReplicationMgr)masterRDbAdapter_.getDPMgrProperties().get(allTablesInfo_.getDatabase()), rDbServlet_);
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit("QSRDbDbAdapter", "shutdown", new Object[] { new Integer(state_), clientSession_ });
		}
	}
}
