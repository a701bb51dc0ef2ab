package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.BlockMechanismStateInfo;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.common.MsgId;
import com.ibm.mobileservices.mdsp.DomToRelationalActionConverter;
import com.ibm.mobileservices.mdsp.SessionInfo;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Refresh Database adapter base class.
 */
abstract public class RDbDbAdapter
implements AdapterConst, 
StagingTable.Op,
MdspConst
{
	/* dsyClassName_ may be required for tracings */
	static private final String dsyClassName_ = "RDbDbAdapter";

	/* Client */
	protected String client_;

	/* Session */
	protected int session_;

	/* messageId */
	protected MsgId msgId_;

	protected boolean resultSetsGathered_ = false;
	protected boolean stagingTablesLoaded_ = false;
	protected boolean allTasksDone_ = false;
	protected AllTablesInfo allTablesInfo_ = null;
	protected CumulativeErrorsInfo cumulativeErrorsInfo_ = null;

	protected com.ibm.mobileservices.mdsp.SessionInfo sessionInfo_ = null;
	protected Vector subReplSubTableVect_ = null;
	protected SubscriptionRDbSubTable subReplSubTable_ = null;

	protected int operation_;

	/* Instance of MasterRDbAdapter */
	protected static MasterRDbAdapter masterRDbAdapter_ = 
		MasterRDbAdapter.getInstance();

	/* SWVersion is used for MDB messaging. */
	protected int SWVersion_ = 0;

	/* This is used to track the sync state of this adapter instance */
	protected int syncState_ = 0;

	/* The ClientSession object supplies the input DOMs and the
	 * client information used for build/refresh responses.
	 */
	protected com.ibm.mobileservices.ClientSession clientSession_;
	/**
	 * RDbServlet used for responding with HTTP on request completion.
	 */
	protected RDb rDbServlet_ = null;
	/*
	 * Session monitor used to report cumulative errors for this client and session.
	 */
	protected RDbSessionMonitor rSM_;

	/* The shutdown_ variable will let us know if shutdown has been requested */
	protected boolean shutdown_ = false;

	/* The last message successfully written to DOMs. */
	protected int lastMsgWritten_;

	/* The block mechanism state info allows the adapter to track various stats that help
	 * break a large unit of adapter work by blocks.
	 */
	protected BlockMechanismStateInfo bmStateInfo_;

	public static final String copyrightNotice = "Licensed Materials - Property of Acme Corp. (c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * Create an adapter for use with resume
	 * @param msgId the message id 
	 * @param syncState current state
	 */
	public RDbDbAdapter(MsgId msgId, int syncState) {
		msgId_ = msgId;
		client_ = msgId.getClient();
		session_ = msgId.getSession();
		syncState_ = syncState;
	}

	/**
	 * The common constructor used by RDb Adapter classes.
	 * @param clientSession The clientSession object,
	 * which contains all the client information needed
	 * for a request to the RDb
	 * @param msgId The MDB's message ID
	 * @param syncState The sync state in which the adapter is entering
	 * @param rDbServlet The rDbServlet instance that created this RDbAdapter.
	 * It will be used when it returns from processing for creating an HTTP 
	 * response.
	 * @param bmStateInfo The state in which a block mechanism is at if it
	 * is being supported by the adapter.
	 */
	public RDbDbAdapter(MsgId msgId, com.ibm.mobileservices.ClientSession clientSession, 
			int syncState, RDb rDbServlet, BlockMechanismStateInfo bmStateInfo)
	{
		DSYUtilities.traceConstructor(dsyClassName_, 
				new Object[]{clientSession, new Integer(syncState), bmStateInfo});

		clientSession_ = clientSession;
		syncState_ = syncState;
		rDbServlet_ = rDbServlet;

		// The client session's adapter object must be a non-null AllTablesInfo. A different type
		// throws ClassCastException, and null fails at the next dereference.
		allTablesInfo_ = (AllTablesInfo)clientSession.getAdapterObject();
		client_ = clientSession.getClient();
		session_ = clientSession.getSession();
		cumulativeErrorsInfo_ = allTablesInfo_.getCumulativeErrorsInfo();
		// The operation is cached here. Later changes to allTablesInfo_ do not affect isRefresh or
		// the client getters, although deregister and the register methods read it afresh.
		operation_ = allTablesInfo_.getOperationInt();

		msgId_ = msgId;

		bmStateInfo_ = bmStateInfo;	

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "constructor", new Object[]{clientSession_});}
	}

	public void deregister() {
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "deregister", new Object[]{clientSession_});}

		// deregister adapter
		masterRDbAdapter_.deregister(allTablesInfo_.getDatabase(), allTablesInfo_.getOperationInt(), (QSRDbDbAdapter)this);

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "deregister", new Object[]{clientSession_});}
	}

	/**
	 * Getter method for the allTablesInfo
	 * @return allTablesInfo
	 */
	public AllTablesInfo getAllTablesInfo()
	{
		return allTablesInfo_;
	}

	/*
	 * Convenience method for getting the client as a string.
	 */
	public String getClientString()
	{
		if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, "getClientString", "client=" + client_);} 

		return client_;
	}

	/**
	 * Get a database connection for operating on the database (non-staging tables). 
	 * Gets a single connection.
	 */
	public void getDbConnectionHP() 
	throws ConnectionPoolException, SQLException 
	{
		Connection con = null;

		// Check if we already have a connection
		if (allTablesInfo_.getConnection() != null) {
			releaseDbConnection();
		}

		// Get a connection
		con = getUniqueDbConnectionHP();

		// Set the connection
		allTablesInfo_.setConnection(con);
	}

	public Connection getUniqueDbConnectionHP() 
	throws ConnectionPoolException, SQLException 
	{
		ConnectionPool conPool = null;
		Connection con = null;

		/* Get the appropriate connection pool */
		conPool = MasterRDbAdapter.getConnectionPool(allTablesInfo_.getDatabase());

		con = conPool.getConnectionHP();

		if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, "getUniqueDbConnectionHP",
			"conPool=" + conPool + ", con=" + con);} 

		return con;
	}

	public Connection [] getDbConnectionsHP(int count) 
	throws ConnectionPoolException 
	{
		ConnectionPool conPool = null;
		Connection [] cons = null;

		// Get the appropriate connection pool
		conPool = MasterRDbAdapter.getConnectionPool(allTablesInfo_.getDatabase());

		// Get the connections
		cons = conPool.getConnectionsHP(count);

		if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, "getDbConnectionsHP",
			"conPool=" + conPool + ", cons.length=" + cons.length);} 

		return cons;
	}

	/**
	 * Get a database connection for operating on the database (non-staging tables). 
	 * Gets a single connection.
	 */
	public void getDbConnectionLP() 
	throws ConnectionPoolException, SQLException 
	{
		Connection con = null;

		// Check if we already have a connection
		if (allTablesInfo_.getConnection() != null) {
			releaseDbConnection();
		}

		// Get a connection
		con = getUniqueDbConnectionLP();

		// Set the connection
		allTablesInfo_.setConnection(con);
	}

	public Connection getUniqueDbConnectionLP() 
	throws ConnectionPoolException, SQLException 
	{
		ConnectionPool conPool = null;
		Connection con = null;

		// Get the appropriate connection pool
		conPool = MasterRDbAdapter.getConnectionPool(allTablesInfo_.getDatabase());

		con = conPool.getConnectionLP();

		if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, "getUniqueDbConnectionLP",
			"conPool=" + conPool + ", con=" + con);} 

		return con;
	}

	public Connection [] getDbConnectionsLP(int count) 
	throws ConnectionPoolException 
	{
		ConnectionPool conPool = null;
		Connection [] cons = null;

		// Get the appropriate connection pool
		conPool = MasterRDbAdapter.getConnectionPool(allTablesInfo_.getDatabase());

		// Get the connections
		cons = conPool.getConnectionsLP(count);

		if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, "getDbConnectionsLP",
			"conPool=" + conPool + ", cons.length=" + cons.length);} 

		return cons;
	}

	/**
	 * get the corresponding rdb servlet.  This is used
	 * for processing HTTP responses.
	 */
	public RDb getRDbServlet() 
	{
		return rDbServlet_;
	}

	/**
	 * Gets the refresh client based on the given values
	 */
	public String getRefreshClient()  {
		String result = null;
		// Operation 0 means refresh, as in isRefresh. Other operations yield null here.
		if (operation_ == C_OP_REFRESH) {
			result = client_;
		}
		return result;
	}

	/**
	 * Gets the refresh client based on the given values
	 */
	public String getRefreshClient(String iSchema, String iTable) {
		// Returns client_ only for a refresh (operation 0) and only when the table is a subscribed
		// target. The match is an exact, case-sensitive comparison with "schema.table", so schema
		// "S" and table "T" must appear as target "S.T". Any other case returns null.
		String result = null;
		if (operation_ == C_OP_REFRESH) {
			String iName = iSchema + "." + iTable;
			// Loop through all the publications
			Enumeration tEnum = allTablesInfo_.getSubscriptionReplSubTableVect().elements();
			while (tEnum.hasMoreElements()) {
				// Get the subscription table
				SubscriptionRDbSubTable subscriptionReplSubTable = (SubscriptionRDbSubTable)tEnum.nextElement();
				// Get the target table name
				String tableName = subscriptionReplSubTable.getTargetName();
				if (tableName.equals(iName)) {
					result = client_;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Gets the sync client based on the given values
	 */
	public String getSyncClient()  {
		String result = null;
		// Any operation other than 0 counts as sync here. A refresh yields null.
		if (operation_ != C_OP_REFRESH) {
			result = client_;
		}
		return result;
	}

	/**
	 * Gets the sync client based on the given values
	 * @param iSchema The schema of the table.
	 * @param iTable The name of the table.
	 */
	public String getSyncClient(String iSchema, String iTable) {
		// The mirror image of getRefreshClient: client_ is returned only for a non-refresh
		// operation whose target name equals "schema.table" exactly. Any other case returns null.
		String result = null;
		if (operation_ != C_OP_REFRESH) {
			String iName = iSchema + "." + iTable;
			// Loop through all the publications
			Enumeration tEnum = allTablesInfo_.getSubscriptionReplSubTableVect().elements();
			while (tEnum.hasMoreElements()) {
				// Get the subscription table
				SubscriptionRDbSubTable subscriptionReplSubTable = (SubscriptionRDbSubTable)tEnum.nextElement();
				// Get the target table name
				String tableName = subscriptionReplSubTable.getTargetName();
				if (tableName.equals(iName)) {
					result = client_;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Gets the predicate for constructing the result set for this table.
	 * If this method returns null, no rows are selected for the table.
	 * If this method returns empty string, all rows are selected.
	 */
	public String getWherePredicate(String tableName) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(dsyClassName_, "getWherePredicate", 
				new Object[]{tableName, clientSession_});
		}

		// The base class always selects all rows. Subclasses override this to restrict rows, or
		// return null to select none.
		String result = "";

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(dsyClassName_, "getWherePredicate", 
				new Object[]{result, clientSession_});
		}

		return result;
	}

	/**
	 * Gets the predicate for constructing the result set for this table.
	 * If this method returns null, no rows are selected for the table.
	 * If this method returns empty string, all rows are selected.
	 */
	public String getWherePredicate(
	String schema, String tableName) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(dsyClassName_, "getWherePredicate", 
				new Object[]{schema, tableName, clientSession_});
		}

		// Also always empty here, meaning all rows for the schema-qualified table.
		String result = "";
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(dsyClassName_, "getWherePredicate", 
				new Object[]{result, clientSession_});
		}
		return result;
	}

	/**
	 * Convenience method for creating a sessionInfo object.
	 */
	public void initSessionInfo()
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "initSessionInfo", new Object[]{clientSession_});}

		// The client is set from the device id rather than client_. User name and password are set
		// only when present, so otherwise SessionInfo keeps its own defaults.
		sessionInfo_ = new SessionInfo(cumulativeErrorsInfo_);
		sessionInfo_.setClient(allTablesInfo_.getDeviceId());
		sessionInfo_.setSession(session_);
		sessionInfo_.setDeviceName(allTablesInfo_.getDeviceName());
		if (allTablesInfo_.getUserName() != null)
			sessionInfo_.setUserName(allTablesInfo_.getUserName());
		if (allTablesInfo_.getUserPassword() != null)
			sessionInfo_.setUserPassword(allTablesInfo_.getUserPassword());
		sessionInfo_.setOperation(allTablesInfo_.getOperationInt());
		sessionInfo_.setDbInfo(allTablesInfo_.getRDbInfo());
		sessionInfo_.setReplSubTables(allTablesInfo_.getSubscriptionReplSubTableVect());

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "initSessionInfo", new Object[]{sessionInfo_, clientSession_});}
	}

	/**
	 * Is the operation a refresh
	 * @return <code>true</code>
	 * (is a refresh) or <code>false</code>
	 * (is not a refresh)
	 */
	public boolean isRefresh()
	{
		return (operation_ == C_OP_REFRESH);
	}

	/**
	 * does the acutal processing of the adapter.
	 *
	 */
	abstract protected void process(int operation);

	/**
	 * processInputMsgs from input queue
	 */
	public void processInputMsgs(boolean convertInsertToUpdate)
	throws SessionMonitorException, 
	com.ibm.mobileservices.MdspException, 
	IOException, 
	StagingException,
	Exception 
	{
		processInputMsgs(convertInsertToUpdate, null);
	}//End of processInputMsgs

	/**
	 * Processes the incoming messages from the input queue
	 *
	 */
	public void processInputMsgs(boolean convertInsertToUpdate, ArrayList oBuckets)
	throws SessionMonitorException, 
	com.ibm.mobileservices.MdspException, 
	IOException,
	StagingException,
	Exception
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "processInputMsgs", new Object[]{clientSession_});}

		TraceMgr.tracePerformance(this.getClass().getName() + ".processInputMsgs", 
			new Object[]{"Process input msgs entry"});

		allTablesInfo_.getConnection();

		/*
		 * Check to see if cumulative error is set before processing input msgs.
		 * If cumulative error was set, process the error and not the input msgs.
		 */
		if (cumulativeErrorsInfo_.isEmpty()) {
			StagingTableActionOutputIterator actionOutput =  new StagingTableActionOutputIterator(
					SWVersion_, allTablesInfo_.getConnection(),
					client_,
					convertInsertToUpdate,
					allTablesInfo_.getSubscriptionTable(), oBuckets);

			/* Convert the client session's input DOMs into staging table actions */
			DomToRelationalActionConverter converter = new DomToRelationalActionConverter(
					sessionInfo_,
					CharSetHandlerChooser.getCharSetHandler(
							allTablesInfo_.getMIBEnum()
					)
			);
			// sessionInfo_ must already have been built by initSessionInfo, or the converter
			// receives null. The iterator is closed only after every DOM has been converted.
			converter.convertDomsToActions(clientSession_.getDomInputIterator(),
					actionOutput, convertInsertToUpdate, false);
			actionOutput.close();
		} else {
			writeCumErrors();
		}

		TraceMgr.tracePerformance(this.getClass().getName() + ".processInputMsgs", 
			new Object[]{"Process input msgs exit"});

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "processInputMsgs", new Object[]{clientSession_});}

	}//End of processInputMsgs

	/**
	 * Recover build:get ReplyMsg (don't start a new operation, request)
	 */
	protected void recoverBuildMsg(int iSWVer) 	
	{
	}

	/**
	 * Recover ClientProcessInputMsgs from input queue
	 */
	public void recoverProcessInputMsgs()
	throws com.ibm.mobileservices.MdspException, 
	IOException,
	SessionMonitorException,
	Exception
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, 
			"recoverProcessInputMsgs", new Object[]{clientSession_});}
		TraceMgr.tracePerformance(this.getClass().getName() + 
			".recoverProcessInputMsgs", 
			new Object[]{"Recover Process input msgs entry"});

		// Recovery always converts inserts to updates, whereas the normal path lets the caller
		// choose.
		final boolean convertInsertToUpdate = true;
		processInputMsgs(convertInsertToUpdate);

		TraceMgr.tracePerformance(this.getClass().getName() + 
			".recoverProcessInputMsgs", new Object[]{"Process input msgs exit"});
		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, 
			"recoverProcessInputMsgs", new Object[]{clientSession_});}


	} //Of recoverProcessInputMsgs


	/**
	 * Recover ReadyToReplicateSyncStates
	 */
	protected void recoverReadyToReplicate(int iSWVer) 
	{
	}

	/**
	 * Recover ReplicatingSyncStates
	 */
	protected void recoverReplicating(int iSWVer) 
	{
	}

	/**
	 * Recover StagingSyncStates
	 */
	protected void recoverStaging(int iSWVer) 
	{
	}

	/**
	 * Register build:get ReplyMsg
	 */
	public int registerBuildReplyMsg()
	throws SessionMonitorException,
	ReplicationException 
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "registerStaging", new Object[]{clientSession_});}

		TraceMgr.tracePerformance(this.getClass().getName() + ".registerStaging", new Object[]{"Front end entry"});

		// Register build reply msg; the version is kept locally, not in the field
		int SWVersion_ = masterRDbAdapter_.registerBuildReplyMsg(allTablesInfo_.getDatabase(),allTablesInfo_.getOperationInt(), (QSRDbDbAdapter)this);

		setSyncStateStaging(SWVersion_);

		allTablesInfo_.setSWVersion(SWVersion_);

		TraceMgr.tracePerformance(this.getClass().getName() + ".registerStaging", 
			new Object[]{"Front end exit"});

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, 
			"registerStaging", new Object[]{new Integer(SWVersion_), clientSession_});}

		return SWVersion_;
	}

	/**
	 * Register QuickStart Build reply msg
	 */
	public int registerQSBuildReplyMsg()
	throws SessionMonitorException,
	ReplicationException 
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "registerQSBuildReplyMsg", new Object[]{clientSession_});}

		TraceMgr.tracePerformance(this.getClass().getName() + ".registerQSBuildReplyMsg", new Object[]{"Front end entry"});

		// Register build reply msg; the version is kept locally, not in the field
		int SWVersion_ = masterRDbAdapter_.registerBuildReplyMsg(allTablesInfo_.getDatabase(),allTablesInfo_.getOperationInt(), (QSRDbDbAdapter)this);

		allTablesInfo_.setSWVersion(SWVersion_);

		TraceMgr.tracePerformance(this.getClass().getName() + ".registerQSBuildReplyMsg", 
			new Object[]{"Front end exit"});

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, 
			"registerQSBuildReplyMsg", new Object[]{new Integer(SWVersion_), clientSession_});}

		return SWVersion_;
	}

	/**
	 * Registers this adapter for staging and stores the SW version.
	 */
	public void registerStaging()
	throws SessionMonitorException,
	ReplicationException 
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "registerStaging", new Object[]{clientSession_});}

		TraceMgr.tracePerformance(this.getClass().getName() + ".registerStaging", new Object[]{"Front end entry"});

		// Register Staging
		SWVersion_ = masterRDbAdapter_.registerStaging(allTablesInfo_.getDatabase(),
		allTablesInfo_.getOperationInt(), this);

		allTablesInfo_.setSWVersion(SWVersion_);

		TraceMgr.tracePerformance(this.getClass().getName() + ".registerStaging", 
			new Object[]{"Front end exit"});

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "registerStaging", 
			new Object[]{new Integer(SWVersion_), clientSession_});}

	}

	/**
	 * Release the DB connection held by allTablesInfo
	 */
	public void releaseDbConnection() 
	{
		ConnectionPool conPool = null;
		Connection con = null;

		// Does nothing when allTablesInfo_ is null. A null connection is passed on, and
		// releaseUniqueDbConnection ignores it.
		if (allTablesInfo_ != null) {
			con = allTablesInfo_.getConnection();
			releaseUniqueDbConnection(con);
			// Set connection for db to null
			allTablesInfo_.setConnection(null);
		}
	}

	/**
	 * Release individiual Db connection: roll back, restore autocommit
	 * and return it to the pool.
	 * @param con the connection to return to the pool 
	 */
	public void releaseUniqueDbConnection(Connection con)  
	{
		ConnectionPool conPool = null;
		String db = allTablesInfo_.getDatabase();

		// Release the connection
		if (con != null) {
			try {
				con.rollback();
				con.setAutoCommit(true);
			} catch (Exception ex) {
				/* Rollback failure is only traced */
				if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, 
					"releaseUniqueDbConnection", "Rollback failed on connection to db=" + db);}
			}

			// With no database name the pool cannot be found. The connection is then not returned
			// to any pool, and only an error is traced.
			if (db != null) {
				conPool = MasterRDbAdapter.getConnectionPool(db);
				if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, 
					"releaseUniqueDbConnection","conPool=" + conPool + ", con=" + con + ", db=" + db);}
				conPool.releaseConnection(con);
			} else {
				DSYUtilities.traceError(dsyClassName_, "releaseUniqueDbConnection", 
					"Unable to release connection because db is null");
			}
		}
	}


	/**
	 * Deletes every row of every staging table, not only this client's rows, so that entries left
	 * by an abnormal shutdown do not carry over. The statement is built as "DELETE FROM " + schema
	 * + "." + stagingTable, giving "DELETE FROM S.T" for schema "S" and table "T". The tables come
	 * from the field allTablesInfo_, but the connection comes from the argument.
	 */
	protected void removeOldStagingEntries(AllTablesInfo allTablesInfo)
	throws SQLException 
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, 
			"removeOldStagingEntries", new Object[]{allTablesInfo_.getDatabase(), clientSession_});}

		/* Go through each table and remove any entries that might be
		 * left over from abnormal shutdown
		 */
		Enumeration enAllTables = allTablesInfo_.tableInfos();
		while (enAllTables.hasMoreElements()) {
			TableInfo tableInfo = (TableInfo)enAllTables.nextElement();

			Statement stmt = allTablesInfo.getConnection().createStatement();
			String temp1 = DSYDatabase.getSchema();
			String temp2 = tableInfo.getStagingTableName();
			String query = "DELETE FROM " + temp1 + "." + temp2;
			stmt.execute(query);
			stmt.close();
		}

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "removeOldStagingEntries", null);}
	}

	/*
	 * Resets the SW version; does nothing here.
	 */
	public void resetSWVer() 
	{
	}

	/*
	 * setDone: indicates to the adapter all tasks are done.
	 */
	protected synchronized void setDone() 
	{
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(dsyClassName_, "setDone", 
				new Object[]{clientSession_});
		}
		// The flag is never cleared, so every later waitForAllTasksDone returns immediately.
		allTasksDone_ = true;
		notifyAll();
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(dsyClassName_, "setDone", 
				new Object[]{clientSession_});
		}
	}

	/**
	 *
	 * Sets the resultsetsgathered variable.
	 */
	public synchronized void setResultSetsGathered()
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_,"setResultSetGathered",
		new Object[]{clientSession_});}

		// The flag is never cleared, so every later waitForResultSetsGathered returns immediately.
		resultSetsGathered_ = true;
		notifyAll();

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_,"setResultSetGathered",
		new Object[]{clientSession_});}
	}

	/**
	 * Set the shutdownvariable to let us know that we have
	 * requested shutdown
	 *
	 */
	public void setShutdown()
	{
		shutdown_ = true;
	}

	/**
	 * Sets the stagingtables loaded variable
	 */
	protected synchronized void setStagingTablesLoaded()
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_,"setStagingTablesLoaded",
		new Object[]{clientSession_});}

		// The flag is never cleared, so every later waitForStagingTablesLoaded returns
		// immediately.
		stagingTablesLoaded_ = true;
		notifyAll();

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_,"setStagingTablesLoaded",
		new Object[]{clientSession_});}
	}

	/*
	 * set the SWVersion for the adapter.
	 * @param swVersion the software version
	 */
	public void setSWVer(int swVersion) 
	{
		SWVersion_ = swVersion;
	}

	public void setSyncStateStaging(int iSWVer) 
	throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "setSyncStateStaging", 
			new Object[]{clientSession_});}

		syncState_ = 80;

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, 
			"setSyncStateStaging", new Object[]{clientSession_});}
	}
	/*
	 *shutdown: first deregister and set RequestComplete, then
	 * cleanup any database things.  If this adapter still has 
	 * access to database connections, return them.
	 */
	public void shutdown() 
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, 
			"shutdown", new Object[]{clientSession_});}

		// Every exception is swallowed, so shutdown never throws and a failure in one step
		// silently skips the later steps. Deregistration and request completion happen only while
		// the replication manager is available; connection cleanup is attempted either way.
		try {
			/* If the replication mgr is up,
			 * then do normal shutdown process
			 */
			if (masterRDbAdapter_.getReplicationMgr(
				allTablesInfo_.getDatabase()).isAvailable()) {
				/* Deregister so we won't be getting any more DOMs */
				deregister();

				/* Set request complete for subscription id */
				rDbServlet_.setRequestComplete(clientSession_.getSubscriptionId(),
				clientSession_.getDeviceName(), clientSession_.getDeviceId(),
				clientSession_.getUser(), clientSession_.getSession());
			}  

			if (allTablesInfo_ != null) {
				Connection tConn = allTablesInfo_.getConnection();
				if (tConn != null) {
					// Also nulls the allTablesInfo's connection
					releaseDbConnection();
				} //of if
			}
		} catch (Exception e) { }

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "shutdown", 
			new Object[]{clientSession_});}
	}//end of shutdown

	Enumeration tableInfos() 
	{
		return allTablesInfo_.tableInfos();
	}//end of tableInfos

	/**
	 * toString : general to string
	 *
	 * @return the string represenatation
	 */
	public String toString()
	{
		String database = "";
		String client = "";

		// A null client gives "RDbAdapter client: " with an empty name instead of "null".
		if (client_ != null)
			client = client_;

		return "RDbAdapter client: " + client;
	}

	/*
	 * Wait for all tasks to be done so the servlet can be destroyed.
	 */
	public synchronized boolean waitForAllTasksDone()
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_, "waitForAllTasksDone", 
			new Object[]{clientSession_});}

		// An interrupt ends the wait early and returns the flag as it stands, which may still be
		// false. Callers must check the result rather than assume the tasks finished. The flag is
		// never reset, so once setDone has run, later calls return true at once.
		while (!allTasksDone_) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_, "waitForAllTasksDone", "DBAdapter_interupt_exception");}
				LogErrorMgr.getInstance();
				LogErrorMgr.logError(1, 1,
				new Object[]{getClass().getName() + ".waitForAllTasksDone"},"DBAdapter_interupt_exception",
				client_, e);
				return allTasksDone_;
			}
		}

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_, "waitForAllTasksDone", 
			new Object[]{clientSession_});}
		return allTasksDone_;
	}

	/**
	 * waitForResultsGathered. this method is called from the DBAdapter
	 * thread. Checks for the resultsGathered flag.
	 */
	public synchronized boolean waitForResultSetsGathered()
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_,"waitForResultSetsGathered",
		new Object[]{clientSession_});}
		while(!resultSetsGathered_)
		{
			try {
				wait();
			} catch (InterruptedException e ) {
				if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_,
				"waitForResultsGathered","DBAdapter_interupt_exception");}

				LogErrorMgr.getInstance();
				LogErrorMgr.logError(1,
				1,
				new Object[]{getClass().getName() + ".waitForResultSetsGathered"},
				"DBAdapter_interupt_exception", client_, e);

				// On interrupt this returns the current flag, which may be false, so the return
				// value must be checked before using result sets.
				return resultSetsGathered_;
			}
		}
		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_,
		"waitForResultSetsGathered",new Object[]{clientSession_});}

		return resultSetsGathered_;
	}

	/**
	 * waitForStagingTablesLoaed. This is called from the DBAdapter thread
	 * to wait for the staging tables to be loaded.
	 * The method checks for the StagingtablesLoaded  flag
	 */
	public synchronized boolean waitForStagingTablesLoaded()
	{
		if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(dsyClassName_,"waitForStagingTablesLoaded",new Object[]{clientSession_});}

		while(!stagingTablesLoaded_)
		{
			try {
				wait();
			} catch (InterruptedException e) {
				if (DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(dsyClassName_,"waitForStaginTablesLoaded","DBAdapter_interupt_exception");}

				LogErrorMgr.getInstance();
				LogErrorMgr.logError(1,1,new Object[]{getClass().getName() +".waitForStagingTablesLoaded"},"DBAdapter_interupt_exception", client_, e);
				// On interrupt this returns the current flag, which may be false, so callers must
				// check it before touching staging tables.
				return stagingTablesLoaded_;
			}
		}

		if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(dsyClassName_,"waitForStagingTablesLoaded",new Object[]{clientSession_});}

		return stagingTablesLoaded_;
	}

	/**
	 * Reports the first cumulative error to the session monitor
	 * for this client and session.
	 */
	public void writeCumErrors() 
	throws com.ibm.mobileservices.adapter.rdb.SessionMonitorException
	{
		// Only the first cumulative error on the vect is reported.
		Vector cumErrorVect = cumulativeErrorsInfo_.getCumulativeErrorsVect();
		CumulativeError ce = (CumulativeError)cumErrorVect.elementAt(0); // get first element
		rSM_.setCumulativeError(client_, session_, ce.getError(), ce.getType(),ce.getOperation());
	}
}
