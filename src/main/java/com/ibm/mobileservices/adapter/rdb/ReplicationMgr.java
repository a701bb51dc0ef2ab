package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.BlockMechanismListener;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TaskScheduler;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class ReplicationMgr
extends BlockMechanismListener
{

    /** private constant string for class name */
	private static final String CLASSNAME = "ReplicationMgr";
	
    //***********************************
	// Instance data
	//***********************************
	
	/** specifies the name of the database being monitored */
	private String myDatabaseName_;
	/** database manager object */
	private ReplicationDbMgr myDbMgr_;
	/** database replication recovery manager object */
	protected ReplicationRecoveryMgr replicationRecoveryMgr_;
	/** database information */
	private RDbInfo myDbInfo_;
	/** database replication state */
	private RDbReplicationState repState_;
	/** timer for this database replication manager */
	private ReplicationTimer mySWTimer_;
	/** thread for timer for this database replication manager */
	private Thread myTimerThread_;
	/** list of active adapters */
	private Vector activeOutputList_;
	/** list of active staging adapters */
	private Vector activeStagingList_;
	/** list of next active staging adapters */
	private Vector nextActiveStagingList_;
	/** database connection pool */
	private ConnectionPool myConnPool_;
	/** version of sync window */
	private int version_;
	/** true = activeStagingList is closed
	 *  false = activeStagingList is open for business
	 */
	private boolean activeStagingListClosed_;
	/** <b>true</b> = my replication framework is shutting down
	 * <p><b>false</b> = my replication framework is not shutting down
	 */
	private boolean shutdown_;
	private boolean available_;
	private boolean registering_;
	/** true = should immediate recover */
	private boolean immediateRecovery_;
	
	/** replication lock */
	private Object replicationLock_;
	
	private boolean standalone_;
	
    //***********************************
    // Static data
    //***********************************
	
	/**
	 * Specifies the copyright information
	 */
	public static final String copyrightNotice = 
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " +
		"All Rights Reserved.  US Government Users Restricted Rights - Use, duplication " +
		"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	//***********************************
	// Constructors
	//***********************************

	/**
	 * Initialize instance data
	 * @param iDbInfo RDbInfo for this database
	 */
	public ReplicationMgr(RDbInfo iDbInfo)
	{
		myDatabaseName_ = null;
		myDbMgr_ = null;
		replicationRecoveryMgr_ = null;
		myDbInfo_ = null;
		repState_ = null;
		mySWTimer_ = null;
		myTimerThread_ = null;
		activeOutputList_ = null;
		activeStagingList_ = null;
		nextActiveStagingList_ = null;
		myConnPool_ = null;
		version_ = 0;
		activeStagingListClosed_ = false;
		shutdown_ = false;
		available_ = false;
		registering_ = false;
		immediateRecovery_ = false;
		replicationLock_ = new Object();
		standalone_ = false;

		myDatabaseName_ = iDbInfo.getName();
		myDbInfo_ = iDbInfo;

		activeOutputList_ = new Vector();
		activeStagingList_ = new Vector();
		nextActiveStagingList_ = new Vector();

		//READY: ReplicationMgr default constructor
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(CLASSNAME, null);
	}
	//***********************************
	// Instance methods
	//***********************************
	
	/**
	 * Restarts the replication framework with fresh configuration information
	 * @exception ReplicationException replication exception occurred
	 */
	private void cycleRDbInfo() throws ReplicationException
	{
		// READY: cycleRDbInfo entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "cycleRDbInfo", null);

		// drain replication and deactivate the adapter
		shutdownReplication();
		
		// re-initialize the adapter and resume the replication framework
		try {
			// Both steps run again after shutdownReplication has discarded the pool, database
			// manager and lists.
			initialize();
			start();
		}
		catch (Exception e) {
			// return a failure
			DSYUtilities.traceException(CLASSNAME, "cycleRDbInfo", e);
			// Any failure, including a crashing alert, is reported only as a ReplicationException.
			throw new ReplicationException("Unable to update replication framework");
		}
	}
	/**
	 * Deregister an adapter
	 * @param iAdapter RDbDbAdapter
	 */
	public void deregister(RDbDbAdapter iAdapter)
	{
		//READY: deregister entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "deregister", new Object[]{iAdapter});
		
		if (!isAvailable())
			return;
		
		// first deregister as output
		if (!deregisterOutput(iAdapter)) {
			// then deregister as staging
			synchronized(activeStagingList_) {
				if (activeStagingList_.removeElement(iAdapter)) {
					// Wakes a thread blocked in waitForQuiesced once the last staging adapter is
					// gone.
					if (activeStagingList_.isEmpty())
						activeStagingList_.notify();
				}
				else {
					nextActiveStagingList_.removeElement(iAdapter);
				}
			}
		}
		
		//READY: deregister exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "deregister", null);
	}
	/**
	 * @param iAdapter RDbDbAdapter
	 * @return boolean
	 * <p><b>true</b> adapter found and deregistered
	 * <p><b>false</b> adapter not found
	 */
	private boolean deregisterOutput(RDbDbAdapter iAdapter)
	{
		//READY: deregisterOutput entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "deregisterOutput", new Object[]{iAdapter});
		
		boolean ret = false;
				
		if (!isAvailable())
			return ret;
		
		synchronized(activeOutputList_)
		{
			if (activeOutputList_.removeElement(iAdapter)) {
				ret = true;
				// Wakes a thread blocked in waitForQuiesced once the last output adapter is gone.
				if (activeOutputList_.isEmpty())
					activeOutputList_.notify();
			}
		}
		
		//READY: deregisterOutput exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "deregisterOutput", null);
		
		return ret;
	} 
	/**
	 * Stops accepting registrations, waits for active adapters and shuts down
	 */
	public void destroy()
	{
		// Cleared first so that register and registerStaging refuse new adapters while active ones
		// drain.
		registering_ = false;
		
		synchronized(replicationLock_)
		{
		// terminate replication timer
		shutdownSWTimer();
		
		// Blocks until both adapter lists are empty, unless the database is unavailable or the
		// thread is interrupted.
		waitForQuiesced();
		
		shutdown();
		}
	}
	/**
	 * Returns database name
	 */
	public String getDatabaseName()
	{
		return myDatabaseName_;
	}
	/**
	 * Increments the staging version
	 */
	private void incrementVersion(Connection iConn) throws SessionMonitorException
	{
		// Stores the incremented value returned from the replication state, not a local count.
		version_ = RDbReplicationState.incrementOpenStagingSWVer(iConn);
	}
	/**
	 * Returns output version
	 */
	int getOutputVersion()
	{
		// Output adapters read the window before the open staging one; with version_ 7 this
		// returns 6.
		return version_ - 1;
	}
	/**
	 * Returns staging version
	 */
	public int getVersion()
	{
		// On failure version_ keeps its previous value and that value is returned.
		Connection tConn = null;
		
		try
		{
			tConn = myConnPool_.getConnectionHP();
			
			// get the current sync window version
			version_ = repState_.getOpenStagingSWVer(tConn);
		}
		catch(Exception e)
		{
			if (DSYUtilities.tracingError())
				SimpleReplicationEngine.logInternalError(CLASSNAME, "getVersion", e.toString(), null, myDatabaseName_);
			
			SimpleReplicationEngine.dumpStack(e);
		}
		finally
		{
			myConnPool_.releaseConnection(tConn);
			tConn = null;
		}
		
		return version_;
	}
	/**
	 * Returns whether an active subscription needs to be synced
	 * @param iSub Subscription
	 * @param iClient String identifying client
	 * @param conn Connection (Database Connection)
	 * @return boolean indicating whether an active subscription needs to be synced
	 * <p><b>true</b> client has a pending sync
	 * <p><b>false</b> client has completed to the most recent sync
	 * @exception ConnectionPoolException cannot get connection from pool
	 * @exception SQLException unexpected SQL exception
	 */
	public boolean hasReplicatedSince(Subscription iSub, String iClient, Connection conn)
		throws ConnectionPoolException,
			   SQLException
    {
        //READY: hasReplicatedSince entry
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "hasReplicatedSince", new Object[]{iSub, iClient, conn});

        // Stays true when the database manager is gone after shutdown.
        boolean ret = true;

		// Put subscriptions only send data to the server, so they never count as needing a sync.
		if (iSub.isTypeJdbc() && iSub.getObjectAsJdbc().isPut()) {
			// this subscription passes data to server and does not need
			// to be synced.
			ret = false; 
		}
		else {
			// this subscription needs to be contacted
			if (myDbMgr_ != null) {
            // Checked against the output version, i.e. the last finished window.
            ret = myDbMgr_.hasReplicatedSince(iSub, iClient, version_ - 1, conn);
			}
		}
        //READY: hasReplicatedSince exit
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "hasReplicatedSince", new Object[]{new Boolean(ret)});

        return ret; 
    } 
	/**
	 * Initialize replication
	 * @exception ReplicationException replication exception occurred
	 * @exception Exception unexpected exception occurred
	 */
	public void initialize()
		throws ReplicationException,
			   Exception
	{
		//READY: initialize entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "initialize", null);
		
		// shutdownReplication sets shutdown_ and nulls the lists and database info, so a restart
		// must rebuild them before use.
		if (shutdown_) {
			// restarting after a previous shutdown
			
			// start up replication again
			shutdown_ = false; // allow business again
			
			// DB state has changed
			myDbInfo_ = DSYDatabase.getSingleInstance().getRDbInfo(myDatabaseName_);
			
			activeOutputList_ = new Vector();
			activeStagingList_ = new Vector();
			nextActiveStagingList_ = new Vector();
		}
		
        // retrieve repState_ from session monitor for this database
		repState_ = RDbSessionMonitor.getRDbReplicationStateInstance(myDatabaseName_);
		
		try	{
			myConnPool_ = new ConnectionPool(myDbInfo_.getDriver(),
											 myDbInfo_.getName(),
											 myDbInfo_.getUserid(),
											 myDbInfo_.getPassword(),
											 1);
		}
		catch (ConnectionPoolException e) {
			// A pool failure is raised as a crashing alert, which start() does not swallow.
			throw new ReplicationRecoveryAlertException("Unable to create ConnectionPool", this, true);
		}
		myDbMgr_ = new ReplicationDbMgr(myDbInfo_, this);
		myDbMgr_.initialize(myConnPool_);

		Connection tConn = null;
		
		try
		{
			tConn = myConnPool_.getConnectionHP();
			
			// get the current sync window version
			version_ = repState_.getOpenStagingSWVer(tConn);
		}
		catch(SessionMonitorException e) {
			throw new ReplicationRecoveryAlertException("Unable to read sync window version", this, true);
		}
		catch(ConnectionPoolException e) {
			throw new ReplicationRecoveryAlertException("Unable to read sync window version", this, true);
		}
		catch(Exception e) {
		}
		finally {
			myConnPool_.releaseConnection(tConn);
		}
		
		// Registration opens only after the pool, database manager and version are in place.
		available_ = true;
		registering_ = true;
		
		// register for mirror unsynced events
		
		try {
			// A standalone manager never registers with the block mechanism; shutdown destroys the
			// singleton instead.
			if (!isStandalone()) {
				BlockMechanism blockMech = BlockMechanism.getSingleInstance(true);
				// trace returned BlockMechanism
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(CLASSNAME, "initialize", "BlockMechanism.getSingleInstance(true) returned " + blockMech);
				// register this
				blockMech.registerListener(this);
			}
		} catch(Exception e) {
			DSYUtilities.traceException(CLASSNAME,"initialize",e);
			
			// problems registering with block mechanism - trace exception and shutdown DB
			shutdown();
			throw new ReplicationException("Unable to register as BlockMechanismListener because " + e.getLocalizedMessage());
      	}
		
		//READY: initialize exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "initialize", null);
	}
	/**
	 * Initialize replication framework for standalone
	 * @exception ReplicationException MobileServices exception occurred
	 * @exception Exception unexpected exception occurred
	 */
	public void initializeForStandalone()
	throws ReplicationException,
		   Exception
    {
    	//READY: initializeForStandalone entry
    	if (DSYUtilities.tracingEntry())
    		DSYUtilities.traceEntry(CLASSNAME, "initializeForStandalone", null);
		
    	RDbSessionMonitor rSM = null;
	
        // Adds the session monitor before initialize fetches the replication state for this
        // database.
        rSM = new RDbSessionMonitor(myDbInfo_);
		
		if (rSM != null)
			rSM.add();
		
		// Must be set before initialize so that the block mechanism registration is skipped.
		setStandalone();
		initialize();
		
    	//READY: initializeForStandalone exit
    	if (DSYUtilities.tracingExit())
    		DSYUtilities.traceExit(CLASSNAME, "initializeForStandalone", null);
    }	/**
	 * @return boolean indicating whether this database is available
	 * <p><b>true</b> this database is active
	 * <p><b>false</b> this database is not active
	 */
	public boolean isAvailable()
	{
		return available_;
	}
	public boolean isStandalone()
	{
		return standalone_;
	}	
	/**
	 * Called to notify listener that a mirror server has been unblocked
	 * @param mirrorId, unique identifier of mirror blocked
	 */
	public void mirrorDatabaseUnblocked(String mirrorId)
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "mirrorDatabaseUnblocked", new Object[]{mirrorId});

		// Events for other databases are ignored.
		if (!mirrorId.equals(myDatabaseName_))
			return;
		
		// attempt to initialize database
		try	{
			// The left operand is read before getVersion refreshes version_, so this compares the
			// old value with the stored one.
			if (version_ != getVersion())
				myDbMgr_.initMaxTV();
		} 
		catch(Exception e) {
			// some exception occurred - shutdown this database
			shutdown();
		}				

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "mirrorDatabaseUnblocked", null);
	} 
	/**
	 * @exception ReplicationRecoveryAlertException replication has crashed
	 */
	public synchronized void recover()
		throws ReplicationRecoveryAlertException
	{
		//READY: recover entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "recover", null);
		
	      // trace returned getVersion()
	      int swVer = getVersion();
	      if (DSYUtilities.tracingInfo())
	    	  DSYUtilities.traceInfo(CLASSNAME, "recover", "getVersion() returned " + swVer);

		// set "recover start" flag
		myDbMgr_.setRecoverStart(true);
		
		// set global version to myVersion
		myDbMgr_.setSyncVersion(version_);
		
		Connection tConn = null;
		
		recovery:
		try
		{
			// see if repState_ has recovery states
			tConn = myConnPool_.getConnectionHP();
			int tRepState = repState_.getReplicationState(tConn);
			myConnPool_.releaseConnection(tConn);
			tConn = null;
			
			// the low three bits hold the minor state
			switch (tRepState & ~RDbReplicationState.REPLICATION_ENGINE_STATE_MASK)
			{
				case RDbReplicationState.MODIFYING_STAGED_ENTRIES: 
					myDbMgr_.recoverModifyingStagedEntries(version_); 
					; // fall through
				case RDbReplicationState.MOVING_STAGED_TO_MIRROR: 
					myDbMgr_.recoverMovingStagedToMirror(version_);
					; // fall through
				case RDbReplicationState.REPLICATION_ENGINE_REPLICATING: 
					myDbMgr_.recoverReplicationEngineReplication(tRepState & RDbReplicationState.REPLICATION_ENGINE_STATE_MASK, version_);
					; // fall through
				case RDbReplicationState.UPDATING_TUPLE_VERSION_TABLE: 
					myDbMgr_.recoverUpdatingTupleVersionTable(); // run it again
					break;
				case RDbReplicationState.REPLICATION_CLEANUP: 
					break; // ok
				default:
					// unknown state: leave the replication state untouched
					break recovery;
			}

			// Only reached for the known states, including 64, which needs no step of its own
			// before cleanup.
			myDbMgr_.recoverReplicationCleanup();

			// SWVer incremented
			tConn = myConnPool_.getConnectionHP();
			// A completed recovery closes the window: the staging version moves on and the
			// replication state is set inactive.
			incrementVersion(tConn);
			repState_.setInactive(tConn);
			myConnPool_.releaseConnection(tConn);
			tConn = null;
		}
		catch (Exception e) {
			throw new ReplicationRecoveryAlertException("Unable to replicate", this, true);
		}
		finally {
			// With the pool gone, the connection is closed directly instead of being handed back.
			if (myConnPool_ != null)
				myConnPool_.releaseConnection(tConn);
			else
				try {
					tConn.close();
				}
				catch (Exception de) {
				}
			tConn = null;			
		}

		// reset recover start flag
		myDbMgr_.setRecoverStart(false);
		String[] msgArgs1 = {myDatabaseName_};
		DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYS004I, msgArgs1, msgArgs1[0]);
				
		//READY: recover exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "recover",  null);
	}
	/**
	 * Registers an adapter
	 * @param iAdapter RDbDbAdapter
	 * @return int version number of adapter
	 * @exception ReplicationException unexpected exception occurred
	 */
	public int register(RDbDbAdapter iAdapter)
	throws ReplicationException
	{
		//READY: register entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "register", new Object[]{iAdapter});
		
		int tVersion;
		
		if (isAvailable() && registering_) {
			synchronized(activeOutputList_) {
				activeOutputList_.addElement(iAdapter);
				// Read under the list lock, so the adapter receives the output version current
				// when it joined, e.g. 6 when version_ is 7.
				tVersion = version_ - 1;
			}
		}	
		else {	        
			throw new ReplicationException("Database " + myDatabaseName_ + " is not available.");
		}	

		//READY: register exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "register", new Object[]{new Integer(tVersion)});
		
		return tVersion;
	}
	/**
	 * Registers an adapter
	 * @param iAdapter RDbDbAdapter
	 * @return int version number of adapter
	 * @exception ReplicationException unexpected exception occurred
	 */
	public int registerStaging(RDbDbAdapter iAdapter)
	throws ReplicationException
	{
		//ready: registerStaging entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "registerStaging", new Object[]{iAdapter});
		
		// Read before the staging lock; adapters that join while replication is running get one
		// more, e.g. 8 when version_ is 7.
		int tVersion = version_;
		
		if (!isAvailable())
			throw new ReplicationException("Database " + myDatabaseName_ + " is not available.");
		
		// Moves the adapter off the output list before it is put on a staging list. The removal
		// happens even when registration is refused below.
		deregisterOutput(iAdapter);
				
		// Checked after the output removal so that an adapter refused during destroy does not stay
		// on the output list.
		if (!registering_)
			throw new ReplicationException("Database " + myDatabaseName_ + " is not available.");
		
		synchronized(activeStagingList_) {
			if (!activeStagingListClosed_) {
				activeStagingList_.addElement(iAdapter);
			}
			else {
				nextActiveStagingList_.addElement(iAdapter);
				tVersion = version_ + 1;
			}
		}
		
		//ready: registerStaging exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "registerStaging", new Object[]{new Integer(tVersion)});
		
		return tVersion;
	}
	/**
	 * Replicate database
	 * @exception ReplicationRecoveryAlertException replication has crashed
	 * @exception ReplicationException replication exception occurred
	 * @exception SessionMonitorException session monitor exception occurred
	 * @exception ConnectionPoolException connection pool error occurred
	 * @exception SQLException unexpected SQL exception
	 * @throws InterruptedException
	 */
	public void replicate()
		throws ReplicationRecoveryAlertException, 
			   ReplicationException, 
			   SessionMonitorException, 
			   ConnectionPoolException, 
			   SQLException,
			   InterruptedException
	{
		//READY: replicate entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "replicate", null);

        synchronized (replicationLock_)
        {
		Connection tConn = null;
		Exception dbException = null;
		int tRepState = 0;
		// Starts as true, so if the state cannot be read the recovery branch is taken rather than
		// a normal replication.
		boolean tNeedRecovery = true;
		
		try
		{
		// ask the replication state whether recovery is needed
		tConn = myConnPool_.getConnectionHP();
		tNeedRecovery = repState_.needRecovery(tConn);
		}
		catch(Exception e)
		{
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "replicate", "Could not get tRepState because " + e);
			
			dbException = e;
		}
		finally
		{
			myConnPool_.releaseConnection(tConn);
			tConn = null;
		}
		
		if (tNeedRecovery)
		{
			// caller can request to recover

			if (!immediateRecovery_)
			{
				// caller is not in process and should not recover
				
				//  Log a message and refuse to recover
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(CLASSNAME, "replicate", "tRepState=" + tRepState + 
						". Recovery stands by. myDatabaseName=" + myDatabaseName_);

				//  Throw exception.  This intrusion will knock us out of our thread
				//  of replication.
				throw new ReplicationRecoveryAlertException("Recovery stands by", this, false);
			}
			
			// caller is in process and should recover

			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "replicate", "tRepState=" + tRepState + ".  Recovery will be attempted on database " + myDatabaseName_);

			recover();		
		}
		else
		{
			// no recovery is needed
			
			try
			{
				if (dbException != null)
					throw dbException;
	
				// need to get readlock on activeStagingList
				activeStagingListClosed_ = true;
				
				String[] msgArgs = {myDatabaseName_};
				DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYS003I, msgArgs, msgArgs[0]);

				if (DSYUtilities.tracingPerform()) {
					TraceMgr.tracePerformance("PERFORMANCE TRACE MESSAGE => Entering backend Relational Database Adapter processing.", null);
				}

				// resolve updates for the mirrors before replicating
				resolveUpdatesForMirrors();
		
				// migrate staged entries
				tablesReplicate();

				if (DSYUtilities.tracingPerform()) {
					TraceMgr.tracePerformance("PERFORMANCE TRACE MESSAGE => Exiting backend Relational Database Adapter processing.", null);
					TraceMgr.resetTracePerformance();
				}
				
				// need to upgradeLock activeStagingList
				synchronized(activeStagingList_)
				{
					// switch activeStagingList
					Vector tVector = activeStagingList_;
				    // Adapters that registered during this replication become the active list for
				    // the new window.
				    activeStagingList_ = nextActiveStagingList_;
				    nextActiveStagingList_ = tVector;
					tVector = null;
					tConn = null;
				} // end synchronized(activeStagingList_)
				
				try
				{
					//  Increment staging table version.  SWVer incremented
					tConn = myConnPool_.getConnectionHP();
					// The version is incremented only after tables are replicated and the lists
					// are swapped, so output adapters then read the window just finished.
					incrementVersion(tConn);
				}
				finally
				{
					myConnPool_.releaseConnection(tConn);
					tConn = null;
				}
				
				String[] msgArgs1 = {myDatabaseName_};
				DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYS004I, msgArgs1, msgArgs1[0]);
			}
			catch(Exception e)
			{
				String[] msgArgs = {myDatabaseName_, e.toString()};
				DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYS005E, msgArgs, msgArgs[0]);
				// Every failure in the normal path is reported as a crashing alert.
				throw new ReplicationRecoveryAlertException("Unable to replicate", this, true);
			}
			finally
			{
				// Reopens the staging list whether replication succeeded or failed.
				activeStagingListClosed_ = false;				
			}
		} // end if !recoveryNeeded
        } // end synchronized (replicationLock_)
		//READY: replicate exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "replicate", null);
	}

	/**
	 * Move updates for mirrors
	 * @exception ReplicationException MobileServices replication exception occurred
	 * @exception SessionMonitorException session monitor exception occurred
	 * @exception ConnectionPoolException connection pool error occurred
	 * @exception SQLException unexpected SQL exception
	 */
	private void resolveUpdatesForMirrors()
		throws ReplicationException, 
			   SessionMonitorException, 
			   ConnectionPoolException, 
			   SQLException,
			   Exception
	{
		//READY: resolveUpdatesForMirrors entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "resolveUpdatesForMirrors", null);

		myDbMgr_.resolveUpdatesForMirrors(version_);
		
		//READY: resolveUpdatesForMirrors exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "resolveUpdatesForMirrors", null);
	}
	/**
	 * Change the availability of the adapter
	 * @param iAvailable boolean
	 * <p><b>true</b> adapter is active
	 * <p><b>false</b> adapter is not active
	 * @return boolean indicating the original availability of the adapter
	 * <p><b>true</b> adapter was active
	 * <p><b>false</b> adapter was not active
	 */
	synchronized boolean setAvailable(boolean iAvailable)
	{
		//READY: setAvailable entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "setAvailable", new Object[]{new Boolean(iAvailable)});
		
		boolean ret = available_;
		available_ = iAvailable;
		
		return ret;
	}
	
	/**
	 * Set immediate recovery
	 * @param iImmediateRecovery boolean
	 * <p><b>true</b> Immediately recover this database
	 * <p><b>false</b> Do not immediately recover database
	 */
	public void setImmediateRecovery(boolean iImmediateRecovery)
	{
		immediateRecovery_ = iImmediateRecovery;
	}
    /**
     * Marks this replication manager as running standalone
     */
    private void setStandalone()
    {
		standalone_ = true;
    }
	/**
	 * Prepare to shutdown this database replication manager
	 */
	public void shutdown()
	{
		//READY: shutdown entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);
		
		// prevent duplicate shutdowns
		if (setAvailable(false))
		{
			try
			{
				if (!isStandalone())
					// unregister when not standalone
					BlockMechanism.getSingleInstance(true).unregisterListener(this);
				else
				{
					// clean up BlockMechanism singleton used by standalone server
					BlockMechanism.destroySingleInstance();
					// clean up TaskScheduler started during this session by the standalone server
					TaskScheduler.getInstance().interrupt();
				}
			} 
			catch(Exception e) {
			}
			// DB state has changed
			// drain replication and deactivate the adapter
			shutdownReplication();
			if (!isStandalone())
				// clean up MasterRDbAdapter singleton
				MasterRDbAdapter.getInstance().shutdownDb(myDatabaseName_);	
			else
			{
				// clean up RDbSessionMonitor singleton
				RDbSessionMonitor.shutdown(myDatabaseName_);
			}
		}
	}
	/**
	 * Prepare to shutdown this database replication manager
	 */
	public void shutdownReplication()
	{
		//READY: shutdownReplication entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "shutdownReplication", null);
		
		// Unlike shutdown, this always runs, which lets cycleRDbInfo drain replication without
		// unregistering from the block mechanism.
		setAvailable(false);
		shutdown_ = true; // ensure no business after this point
		
		Enumeration tEnum = null;
		// force the adapters to disconnect *IMMEDIATELY* -- do not wait for the end of sync window
		if (activeStagingList_ != null)
		{
			tEnum = activeStagingList_.elements();
			while(tEnum.hasMoreElements())
				((RDbDbAdapter)tEnum.nextElement()).shutdown();
		}
		if (nextActiveStagingList_ != null)
		{
			tEnum = nextActiveStagingList_.elements();
			while(tEnum.hasMoreElements())
				((RDbDbAdapter)tEnum.nextElement()).shutdown();
		}
		
		// clear other data structures
		if (myDbMgr_ != null) {
			myDbMgr_.shutdown();
			myDbMgr_ = null;
		}

		// The timer is stopped before the pool so that it does not start a replication on a closed
		// pool.
		shutdownSWTimer();

		if (myConnPool_ != null) {
			myConnPool_.shutdown();
			myConnPool_ = null;
		}

		myDbInfo_ = null;
		
		// The lists are discarded, so register, deregister and waitForQuiesced must not be used
		// again until initialize rebuilds them.
		if (activeStagingList_ != null) {
			activeStagingList_.removeAllElements();
			activeStagingList_ = null;
		}
		if (nextActiveStagingList_ != null) {
			nextActiveStagingList_.removeAllElements();
			nextActiveStagingList_ = null;
		}
	}
	
	/**
	 * On termination
	 */
	private void shutdownSWTimer()
	{
		if (myTimerThread_ != null) {
			// interrupt waiting thread if not currently running
			if (myTimerThread_ != Thread.currentThread())
				myTimerThread_.interrupt();
			
			mySWTimer_.shutdown();
			mySWTimer_ = null;
			myTimerThread_ = null;
		}
	}

	/**
	 * Start listening for replication
	 * @exception ReplicationException replication exception occurred
	 * @exception ReplicationRecoveryAlertException replication has crashed
	 * @exception SessionMonitorException session monitor exception occurred
	 * @exception ConnectionPoolException connection pool error occurred
	 * @exception SQLException unexpected SQL exception
	 * @exception InterruptedException exception while waiting for sync window timer
	 */
	public void start()
		throws ReplicationException, 
			   ReplicationRecoveryAlertException, 
			   SessionMonitorException, 
			   ConnectionPoolException, 
			   SQLException,
			   InterruptedException
	{
		start(false);
	}
	
	/**
	 * Start listening for replication
	 * @param iBypassInitialReplication boolean
	 * <p><b>true</b> bypass initial replication of database
	 * <p><b>false</b> do not bypass initial replication of database
	 * @exception ReplicationException replication exception occurred
	 * @exception ReplicationRecoveryAlertException replication has crashed
	 * @exception SessionMonitorException session monitor exception occurred
	 * @exception ConnectionPoolException connection pool error occurred
	 * @exception SQLException unexpected SQL exception
	 * @exception InterruptedException exception while waiting for sync window timer
	 */
	public void start(boolean iBypassInitialReplication)
		throws ReplicationException, 
			   ReplicationRecoveryAlertException, 
			   SessionMonitorException, 
			   ConnectionPoolException, 
			   SQLException,
			   InterruptedException
	{
		//READY: start entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "start", new Object[]{new Boolean(iBypassInitialReplication)});
		
		try {
			if (!iBypassInitialReplication) {
				replicateInitially();
			}
	
			// Only a database that is still available after the initial replication gets a sync
			// window timer; standalone managers never do.
			if (isAvailable() && !isStandalone()) {
				mySWTimer_ = new ReplicationTimer(this, myDbInfo_.getSync_window());
				
				// set replication state to waiting
				Connection tConn = null;
				try	{
					tConn = myConnPool_.getConnectionHP();
					// this thread of execution waits for the next sync window
					repState_.setWaiting(tConn);
				}
				finally	{
					myConnPool_.releaseConnection(tConn);
				}
				
				myTimerThread_ = new Thread(mySWTimer_);
				myTimerThread_.start();
			}
		} catch (ReplicationRecoveryAlertException rrae) {
			// only a crashing alert is passed on
			if (rrae.isCrashing()) {
				throw rrae;
			}
		}

		//READY: start exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "start", null);
	}
	
	/**
	 * Immediately (if necessary) replicate this database when started
	 * @exception ReplicationRecoveryAlertException replication has crashed
	 * @exception ReplicationException replication exception occurred
	 * @exception SessionMonitorException session monitor exception occurred
	 * @exception ConnectionPoolException connection pool error occurred
	 * @exception SQLException unexpected SQL exception
	 * @exception InterruptedException exception while waiting for sync window timer
	 */
	protected void replicateInitially()
		throws ReplicationRecoveryAlertException, 
		   	ReplicationException, 
		   	SessionMonitorException, 
		   	ConnectionPoolException, 
		   	SQLException,
		   	InterruptedException {
		//READY: replicateInitially entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "replicateInitially", null);
		
		ReplHALBState halbState = new ReplHALBState();
		// When replication is not enabled the manager starts without replicating.
		if (!halbState.isAbleToReplicate(myDatabaseName_)) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(CLASSNAME, "replicateInitially", "Case 1: ReplEnabled = No"); 
			}
			// this server is disabled from normal replication
		} else {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(CLASSNAME, "replicateInitially", "Case 2: ReplEnabled = Yes");
			}
			boolean blockMechNeedsReplication = true;
			Connection tConn = null;
			if (DSYUtilities.tracingInfo()) { 
				DSYUtilities.traceInfo(CLASSNAME, "replicateInitially", "Always replicate initially for 5307."); 
			}
			boolean succeeded = true;
			int status = 0;
			do
			{
				succeeded = true;
				status = halbState.enterCriticalSection(myDatabaseName_, false);
				// With status 1 the mode is reset and replication is skipped, but the critical
				// section is still exited in the finally block.
				if (status == 1)
				{
					// Mode unconfirmed.  Don't exit, just leave it unconfirmed.
					halbState.setMode(0);
					succeeded = false;
				}					
				if (status == 2)
				{
					// Network problem.  Exit the critical section,
					// then sleep and try again.
					succeeded = false;
					// With status 2 the critical section is left before sleeping, so the retry
					// enters it afresh.
					halbState.exitCriticalSection(myDatabaseName_, false, succeeded);
					halbState.setMode(1);
					// default, 20 sec
					long sleepTime = halbState.getSleepTime(myDatabaseName_, 20000L);
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME, "replicateInitially", "Network problem.  Sleep for " + sleepTime + "ms.");
					Thread.sleep(sleepTime);
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME, "replicateInitially", "Network problem.  Slept for " + sleepTime + "ms.  Now try again.");
				}
			}
			while (status == 2);
			try
			{
				// Lets replicate run recover instead of throwing the stand-by alert.
				setImmediateRecovery(true); // so I get to replicate
				if (succeeded)
				{
					// only replicate if permitted
					succeeded = false;
					int swVer = getVersion();
					// trace returned getVersion()
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME, "replicateInitially", "getVersion() returned " + swVer);

					replicate();
					// Set only after replicate returns, so the critical section is exited as
					// failed if it throws.
					succeeded = true;
				}
			}
			finally
			{
				// Always cleared so that later timer-driven calls to replicate do not recover on
				// their own.
				setImmediateRecovery(false);
				halbState.exitCriticalSection(myDatabaseName_, false, succeeded);
			}
		}		
		//READY: replicateInitially exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "replicateInitially", null);
	}	
	/**
	 * Replicate database
	 * @exception ReplicationException replication exception occurred
	 * @exception SessionMonitorException session monitor exception occurred
	 * @exception ConnectionPoolException connection pool error occurred
	 * @exception SQLException unexpected SQL exception
	 */
	private void tablesReplicate()
		throws ReplicationException, 
			   SessionMonitorException, 
			   ConnectionPoolException, 
			   SQLException,
			   Exception
	{
		//READY: tablesReplicate entry
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "tablesReplicate", null);
		
		// push updates to the mirrors
		myDbMgr_.updatesToMirrors(version_);
		
		// replicate the tables for this version
		myDbMgr_.tablesReplicate(version_);
		
		//READY: tablesReplicate exit
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "tablesReplicate", null);
	}
	/**
	 * Returns the String version of this object
	 * @return String
	 */
	public String toString()
	{
		return new String("ReplicationMgr for database " + myDatabaseName_);
	}
	/**
	 * @param iAdapter RDbDbAdapter
	 * @param recoverLastSession boolean
	 * @param mb MessageBuilder
	 * @exception ResultAssemblyException exception occurred during assembly of results in staged state
	 */
	public void assembleSyncResults(RDbDbAdapter iAdapter, boolean recoverLastSession, MessageBuilder mb)
	throws ResultAssemblyException
	{
		myDbMgr_.assembleSyncResults(iAdapter, recoverLastSession, mb);
	}
	public void recoverAssembleSyncResults(RDbDbAdapter iAdapter, boolean recoverLastSession, MessageBuilder mb)
	throws ResultAssemblyException
	{
		myDbMgr_.recoverAssembleSyncResults(iAdapter, recoverLastSession, mb);
	}
	public void confirmAssembleSyncResults(RDbDbAdapter iAdapter) throws ResultAssemblyException
	{
		myDbMgr_.confirmAssembleSyncResults(iAdapter);
	}
	public void recoverConfirmAssembleSyncResults(RDbDbAdapter iAdapter) throws ResultAssemblyException
	{
		myDbMgr_.recoverConfirmAssembleSyncResults(iAdapter);
	}
	/**
	 * Waits until no output or staging adapters remain registered
	 */
	public void waitForQuiesced()
	{
		// Returns at once when unavailable, since shutdownReplication may already have emptied and
		// discarded the lists.
		if (!isAvailable())
			return;
		
		// Output adapters are drained first, then staging adapters; each list is waited on under
		// its own monitor.
		synchronized(activeOutputList_) {
			// check outputList
			while(!activeOutputList_.isEmpty()) {
				try {
					activeOutputList_.wait();
				}
				catch (InterruptedException e) {
					// An interrupt ends the wait early, and the staging list is then not checked.
					return;
				}
			}
		}
		
		synchronized(activeStagingList_) {
			// check stagingList
			while(!activeStagingList_.isEmpty()) {
				try {
					activeStagingList_.wait();
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Returns the replicationRecoveryMgr_.
	 */
	public ReplicationRecoveryMgr getReplicationRecoveryMgr() {
		return replicationRecoveryMgr_;
	}

	/**
	 * Sets the replicationRecoveryMgr_.
	 * @param iReplicationRecoveryMgr The replicationRecoveryMgr_ to set
	 */
	public void setReplicationRecoveryMgr(ReplicationRecoveryMgr iReplicationRecoveryMgr) {
		replicationRecoveryMgr_ = iReplicationRecoveryMgr;
	}

}
