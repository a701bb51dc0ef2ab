package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.climpl.CLPolicyMgr;
import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.ClientSubscription;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.adapter.ThreadPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.SubscriptionCacheListener;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.mdsp.SessionInfo;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.StrUtil;
import com.ibm.mobileservices.util.TaskScheduler;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the MasterRDbAdapter class.<p>
 *
 * This class is the master adapter for RDbDbAdapter objects.
 */
public class MasterRDbAdapter implements SubscriptionCacheListener, AdapterConst {

    private static ThreadPool threadPool_;
    private static MasterRDbAdapter    the_MasterRDbAdapter = null;
    /**
     * Maps a database name to its ReplicationMgr. Entries exist only for mirror databases that
     * have been initialized.
     */
    private static Hashtable repMgrProp_ = new Hashtable();
    private RDb                        rDbServlet_;
    private TaskScheduler              tm_;
    protected static TraceMgr         tr_;
    protected static LogErrorMgr         lm_;

    /**
     * Maps a database name to its ConnectionPool. Values are not Strings, so only get/put/remove
     * are used, never getProperty.
     */
    private static Properties          dbConnPoolProp_ = new Properties();
    private static DSYDatabase          msacDb_;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private static final String CLASSNAME = "MasterRDbAdapter";

    static {
        // If trace or log setup fails here, tr_ and lm_ may stay null. The failure is only logged.
        try {
            tr_ = TraceMgr.getInstance();
            lm_ = LogErrorMgr.getInstance();
        } catch( Exception e ) {
            LogErrorMgr.logError( 1,1,null,null,null, e );
        }
    }

    /**
     * Default constructor.
     */
    public MasterRDbAdapter() {
        super();
        try {
            if( DSYUtilities.tracingConstructor() )
                DSYUtilities.traceConstructor( CLASSNAME,null );
        } catch( Exception e ) {
            /* Trace exceptions are captured but ignored. */
        }
     }

    /**
     * Processes results of a Quantum Synchronization request.
     * @param database Name of subscribed database.
     * @param rDbAdapter RDbDbAdapter handling the request.
     * @param recoverLastSession Indicates whether to reconstruct the last Quantum Synchronization session
     * @param mb MessageBuilder associated with the request.
     * @exception ResultAssemblyException Thrown if an error occurs during processing.
     */
    void assembleSyncResults(String database,RDbDbAdapter rDbAdapter, boolean recoverLastSession,
                             MessageBuilder mb) throws ResultAssemblyException {

        // The database must already have a manager. Unlike registerBuildReplyMsg, no lazy
        // initialization happens here, so an unknown name fails on the call below.
        ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(database);

        repMgr.assembleSyncResults(rDbAdapter,recoverLastSession,mb);

    }


    /**
     *  Processes request to shutdown all workers for a given database
     *
     * @param dbName      Name of the database
     * @param  rDbServlet Pointer to the RDb servlet object
     */
    public void completeShutdownDb (String dbName, RDb rDbServlet) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"completeShutdownDb", new Object[] { dbName, rDbServlet } );

        Enumeration en = ((MDSSServlet)rDbServlet).getClientSubscriptions();

        /*----------------------------------------------------------------------------
         *  Go through subscriptions and shutting down any Worker sessions that are
         *  using the database
         *----------------------------------------------------------------------------
         */
        while (en.hasMoreElements()) {

            ClientSubscription cSub = (ClientSubscription)en.nextElement();
            if(cSub.getDatabaseName() != null && cSub.getDatabaseName().equals(dbName)) {
               Enumeration enCS = cSub.getClientSessions();
               // Only the first client session of each matching subscription is handled.
               if (enCS.hasMoreElements()) {
                  ClientSession cs = (ClientSession)enCS.nextElement();
                  // Input DOMs are released before the pool is shut down. A pool must exist for
                  // dbName, because the lookup result is used without a check.
                  cs.releaseInputDoms();
               }
            }
        }

        ((ConnectionPool)dbConnPoolProp_.get(dbName)).shutdown();
        dbConnPoolProp_.remove(dbName);

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"completeShutdownDb", null );
    }


    /**
     * Processes results of a Quantum Synchronization request.
     * @param database Name of subscribed database.
     * @param rDbAdapter RDbDbAdapter handling the request.
     * @exception ResultAssemblyException Thrown if an error occurs during processing.
     */
    void confirmAssembleSyncResults(String database,RDbDbAdapter rDbAdapter) throws ResultAssemblyException {

        ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(database);

        repMgr.confirmAssembleSyncResults(rDbAdapter);

    }


    /**
     * Deregisters a dependent adapter from its master.
     * @param database Name of subscribed database.
     * @param op Operation being deregistered.
     * @param rDbAdapter RDbDbAdapter handling the request.
     */
    public void deregister(String database, int op, RDbDbAdapter rDbAdapter) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"deregister", new Object[] { database, new Integer(op), rDbAdapter } );


        ReplicationMgr repMgr = (ReplicationMgr) repMgrProp_.get(database);
        if (repMgr != null) {
           repMgr.deregister(rDbAdapter);
        }

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"deregister", null );

    }


    /**
     * Cancels all active threads.
     */
    public void destroy() {
        CLPolicyMgr.unloadAll() ;
        if( DSYUtilities.tracingInfo() )
             DSYUtilities.traceInfo( getClass().getName(), "destroy", "6301: before calling blockMech.waitForAllThreadsToExit() for a graceful shutdown" );
        // Wait for other threads within this servlet to exit gracefully
        BlockMechanism blockMech = null;
        boolean blockMechFailed = false;
        // The loop retries with no pause until an instance is obtained, because
        // waitForAllThreadsToExit below needs a non-null BlockMechanism.
        do {
           try {
              blockMech = BlockMechanism.getSingleInstance(true);
              blockMechFailed = false;
           } catch( Exception e ) {
              if( DSYUtilities.tracingInfo() )
                 DSYUtilities.traceInfo( getClass().getName(), "destroy", 
                                         "Caught an Exception  from BlockMechanism.getSingleInstance(true) "+e );
              blockMechFailed = true;
           }
        } while (blockMechFailed);
        
        // Worker threads must finish before the scheduler is interrupted and the replication
        // managers are destroyed. Otherwise a running request could reach a manager that has
        // already been torn down.
        blockMech.waitForAllThreadsToExit();
        if( DSYUtilities.tracingInfo() )
             DSYUtilities.traceInfo( getClass().getName(), "destroy", "6301: blockMech.waitForAllThreadsToExit() returned" );
        tm_.interrupt();
        // The listener is removed before the managers are destroyed, so a late cache event cannot
        // start handleSubscriptionChange and rebuild a manager during shutdown.
        DSYDatabase.getSingleInstance().getCacheEventProvider().removeSubscriptionCacheListener(this);

        for( Enumeration enRepMgr = repMgrProp_.elements(); enRepMgr.hasMoreElements(); ) {
            ReplicationMgr repMgr = (ReplicationMgr)enRepMgr.nextElement();
            repMgr.destroy();
        }
        // After clearing, every manager lookup returns null. Callers that do not check for null,
        // such as assembleSyncResults, will fail.
        repMgrProp_.clear();
    }


    /**
     * Establishes a connection pool to the specified database.
     * @param iDbInfo Database information.
     * @exception ConnectionPoolException Thrown if an error occurs during processing.
     */
    private static void establishConnectionPool (RDbInfo iDbInfo) throws ConnectionPoolException {
        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"establishConnectionPool", new Object[] { iDbInfo } );

        // A null RDbInfo is ignored, so no pool is created. getConnectionPool then returns null
        // for that database.
        if( iDbInfo == null )
            return;

        String databaseName   = iDbInfo.getName();
        String   user         = iDbInfo.getUserid();
        String   password     = iDbInfo.getPassword();

        int        tNumberOfConns  = 0;
        try {
            // The default of 12 connections is used when the property is missing, negative or
            // unreadable. A value of 0 is kept as it is.
            tNumberOfConns = DSYPropertiesInstance.getSingleInstance().getInt( "DSYGdflt", "DB2ClientSession.Connections", 12 );
            if( tNumberOfConns < 0 )
               tNumberOfConns = 12;
        } catch( Exception e ) {
            tNumberOfConns = 12;
        }

        ConnectionPool aConnPool = new ConnectionPool("COM.ibm.db2.jdbc.app.DB2Driver", databaseName, user, password, tNumberOfConns );
        // Properties.put replaces an earlier pool with the same name and throws if databaseName is
        // null.
        dbConnPoolProp_.put( databaseName, aConnPool );

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"establishConnectionPool", new Object[] { dbConnPoolProp_ } );
    }

    public static ConnectionPool getConnectionPool( String databaseName ) {
        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry(CLASSNAME, "getConnectionPool", new Object [] { databaseName });

        ConnectionPool connPool = (ConnectionPool) dbConnPoolProp_.get( databaseName );
        if( DSYUtilities.tracingExit() )
           DSYUtilities.traceExit(CLASSNAME, "getConnectionPool", new Object [] { connPool });
        return ( connPool );
    }


    /**
     * Returns the replication manager properties.
     * @return Hashtable containing replication manager instances for all mirrored database.
     */
    public Hashtable getDPMgrProperties() {
        // Returns the live table, so changes made by a caller affect every lookup in this class.
        return repMgrProp_;
    }


    /**
     * Returns the model instance of this class. This method ensures that the class is being used in singleton mode.
     * @return Instance of MasterRDbAdapter class.
     */
    public synchronized static MasterRDbAdapter getInstance() {
        if (the_MasterRDbAdapter == null) {
           the_MasterRDbAdapter = new MasterRDbAdapter();
        }

        return the_MasterRDbAdapter;
    }


    /**
     * Returns the LogErrorMgr object.
     * @return Currently active LogErrorMgr object.
     */
    public LogErrorMgr getLogErrorMgr() {
        return lm_;
    }


    /**
     * Returns the msac database object. 
     * @return Msac database.
     */
    public static DSYDatabase getMSACDb() {

        // This is null until initialize has run.
        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry( CLASSNAME, "getMSACDb", null );

        if( DSYUtilities.tracingExit() )
           DSYUtilities.traceExit( CLASSNAME, "establishConnectionPool", new Object [] { msacDb_ } );

        return (msacDb_);
    }


    /**
     * Returns the replication manager property for a specifed database.
     * @param database Database name.
     * @return Replication manager for the specified database.
     */
    public ReplicationMgr getReplicationMgr(String database) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"getReplicationMgr", new Object[] { database } );

         ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(database);

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,".getReplicationMgr", new Object[] { repMgr } );

        return repMgr;

    }


    /**
     * Recollects stage version number for the client.
     *@param iClient Mobile client.
     *@param iDatabase Name of database subscribed to.
     *@param iCvt CVT table name.
     *@param iConn Connection object
     *@exception SessionMonitorException Thrown if an error occurs during processing.
     */
    protected static int  getStageVersion(String iClient, String iDatabase, String iCvt, Connection iConn) throws SessionMonitorException {

        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry(CLASSNAME, "getStageVersion", new Object[] { iClient, iDatabase, iCvt,iConn } );

        String query   = null;
        PreparedStatement stmt = null;
        Connection conn = iConn;
        boolean   gotConn = false;
        ConnectionPool connPool = null;
        int version    = 0;
        try {
           if (conn == null) {
              try {
                 connPool = getConnectionPool(iDatabase);
                 conn = connPool.getConnectionHP();
                 gotConn = true;
              } catch (ConnectionPoolException cpe) {
                 LogErrorMgr.logError( 1,1,null,null,null, cpe );
                 throw new SessionMonitorException("Unable to get a connection for the SessionMonitor table");
              }
           }

           // The CVT table name is appended to the SQL text, not bound, so iCvt must be a valid
           // table identifier in the schema.
           query = new StringBuffer().append("SELECT STAGE_VERSION FROM  ")
                        .append(DSYDatabase.getSchema())
                        .append('.').append(iCvt)
                        .append(" WHERE CLIENT=?").toString();
           stmt = conn.prepareStatement(query);
           stmt.setString(1, iClient);

            if( DSYUtilities.tracingSQL() )
                DSYUtilities.traceSQL( CLASSNAME,"getStageVersion", null, query );

            ResultSet rs = stmt.executeQuery();
            // If several rows match, the last row read wins. If no row matches, the result stays
            // 0.
            while (rs.next()) {
                    version =  rs.getInt("STAGE_VERSION");
            }

            stmt.close();

        } catch (SQLException e) {
           Object msgArgs[] = { "SQL statement" };
            LogErrorMgr.getInstance().logError(1,1,
                    msgArgs,"SessionMonitor_SQLException",null,e);

             throw new SessionMonitorException("Unable to update SessionMonitor table");
         } finally {
            if(stmt != null) {
               try {
                   stmt.close();
               } catch(SQLException e) {
                  Object msgArgs[] = { "Statement.close()" };
                  lm_ = LogErrorMgr.getInstance();
                  LogErrorMgr.logError(1,1,
                    msgArgs,"SessionMonitor_SQLException",null, e);
               }
            }
            // Only a connection borrowed from the pool here is released. A connection passed in by
            // the caller is left open for the caller to manage.
            if (gotConn)
               connPool.releaseConnection(conn);
         }

        query = null;
        stmt  = null;

        if( DSYUtilities.tracingExit() )
           DSYUtilities.traceExit( CLASSNAME,"getStageVersion", new Object[] { new Integer(version)} );

        return (version);
    }

    /**
     * A subscription without RDbInfo yields null. Callers then skip the replication rebuild but
     * still update policies.
     */
    private String getSubscriptionDbName(Subscription iSub) { 
        RDbInfo ri = iSub.getRDbInfo();
        return (ri == null) ? null : ri.getName(); 
    }


    /**
     * Returns task schedule for this database adapter.
     * @return Task scheduler.
     */
    public TaskScheduler getTaskScheduler() {
       return tm_;
    }


    /**
     * Returns thread pool for this database adapter.
     * @return Thread pool.
     */
    public ThreadPool getThreadPool() {
        return threadPool_;
    }


    /**
     * Returns the TraceMgr object.
     * @return Currently active TraceMgr object.
     */
    public TraceMgr getTraceMgr() {
        return tr_;
    }


    // Rebuilds the replication agent for a database whose subscriptions changed
    private synchronized void handleSubscriptionChange(String iDbName) {
        // Shut down current replication agent 
        shutdownDb(iDbName);
        // Remove replication agent from list of active agents
        repMgrProp_.remove(iDbName);
        // Create new replication agent
        Vector rDbInfoVect = msacDb_.getUniqueRDbInfo();
        // Only the first RDbInfo whose name matches is initialized. If the database no longer
        // appears in MSAC, no new manager is created and lookups for it return null.
        for (int i=0;i<rDbInfoVect.size();i++) {
            RDbInfo tRDbInfo = (RDbInfo)rDbInfoVect.elementAt(i);
            if (!tRDbInfo.getName().equals(iDbName)) 
                continue;
            try {
                // Passing true skips initial replication on this rebuild. Exceptions are only
                // traced, which leaves the database without a manager.
                initializeDb(tRDbInfo, true);
            } catch (Exception e) {
                if( DSYUtilities.tracingException() )
                    DSYUtilities.traceException(CLASSNAME,"handleSubscriptionChange",e);
            }
            break;
        }
    }


    /**
     * Initializes the RDb adapter with appropriate information. This method provides methods to initialize msac data base, register timers, Quantum Sychronization recovery.   
     * @param rDb RDb servlet instance which is called by this adapter.
     */
    public void initialize(RDb rDb) throws ReplicationException {
        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"initialize", new Object[] { rDb } );

        // Set appropriate class instances
        rDbServlet_ = rDb;

        // Connect to the MSAC database
        msacDb_ = DSYDatabase.getSingleInstance();

        Vector rDbInfoVect = msacDb_.getUniqueRDbInfo();
        tm_ = TaskScheduler.getInstance();

        // Create/start recovery manager
        ReplicationRecoveryMgr repRecoveryMgr = ReplicationRecoveryMgr.getInstance();
        // Both recovery managers run as scheduled tasks with an interval of 60000.
        tm_.addTask(repRecoveryMgr, 60000L);
        
        // Create/start staging table recovery manager 
        if(((MDSSServlet)rDbServlet_).getServerEnvironment()== 
            1)  {
           StagingTableRecoveryMgr stagingTableRecoveryMgr =
               StagingTableRecoveryMgr.getInstance(rDbServlet_);
           tm_.addTask(stagingTableRecoveryMgr, 60000L);
        }
    
        if( DSYUtilities.tracingInfo() )
            DSYUtilities.traceInfo(CLASSNAME,"initialize", "db2dbInfoVect.size() = " + String.valueOf(rDbInfoVect.size()) );
       
        for (int i=0;i<rDbInfoVect.size();i++) {
            RDbInfo rDbInfo = (RDbInfo)rDbInfoVect.elementAt(i);
            initializeDb(rDbInfo);
        }

        // The cache listener is registered only after every database has been initialized, so
        // subscription changes before this point do not trigger rebuilds of this instance.
        DSYDatabase.getSingleInstance().getCacheEventProvider().addSubscriptionCacheListener(this);

        try {
            registerReplicateOnDemand();
        }
        catch (java.lang.NoSuchMethodException nsme) {
            DSYUtilities.traceException(CLASSNAME, "initialize", nsme);
        }

        // Policies load last. destroy unloads them first.
        CLPolicyMgr.loadAll();

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"initialize", null );
    }


    /**
     * Initializes the specified RDbInfo. 
     * @param iRDbInfo RDbInfo instance to initialize.
     */
    protected void initializeDb(RDbInfo iRDbInfo) throws ReplicationException {
        initializeDb(iRDbInfo, false);
    }


    /**
     * Initializes the specified RDbInfo. This method is being called by initialize method.
     * @param iRDbInfo RDbInfo instance to initialize.
     * @param iBypassInitialReplication true if initial replication is to be bypassed; must be 'false' for start-up initialization.
     */
    protected void initializeDb(RDbInfo iRDbInfo, boolean iBypassInitialReplication) throws ReplicationException {
        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"initializeDb", 
                new Object[] { iRDbInfo, Boolean.valueOf(iBypassInitialReplication) } );

        String databaseName = iRDbInfo.getName();
        // Only mirror databases get a session monitor, a replication manager and a connection
        // pool. For any other RDbInfo this method does nothing.
        if (iRDbInfo.isMirror()) {
            // Make sure a session monitor exists for the database
            RDbSessionMonitor.getInstance(iRDbInfo.getName());

            ReplicationMgr repMgr = new ReplicationMgr(iRDbInfo);
            try {
                repMgr.initialize();
                repMgr.start(iBypassInitialReplication);
            } catch( SessionMonitorException sme) {
                LogErrorMgr.logError( 1,1,null,null,null, sme );
            } catch (ConnectionPoolException cpe) {
                LogErrorMgr.logError( 1,1,null,null,null, cpe );
            } catch( SQLException se) {
                // Log SQLException stack trace
                LogErrorMgr.logError( 1,1,null,null,null, se );
            } catch (Exception e) {
                LogErrorMgr.logError( 1,1,null,null,null, e );
            }
            // The manager is stored even when initialize or start threw. Those failures are only
            // logged, so a later lookup finds a manager that may not be running.
            repMgrProp_.put(databaseName, repMgr);
            
            try {
                // The pool is created after the manager has started, and it replaces any pool
                // already stored under this name without shutting that pool down.
                establishConnectionPool (iRDbInfo);
            } catch(ConnectionPoolException cpe) {
                LogErrorMgr.logError( 1,1,null,null,null, cpe );
            }
        }

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"initializeDb", null );
    }


    /**
     * Check if database is available.
     * @param dbName Name of database.
     * @return Availability (true/false).
     */
    public boolean isAvailable(String dbName) {
       if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry( CLASSNAME,"isAvailable", new Object[] { dbName } );

       boolean result = false;
       // An unknown database reports false.
       ReplicationMgr tMgr = (ReplicationMgr)repMgrProp_.get(dbName);
       if (tMgr != null) {
          if (tMgr.isAvailable()) 
              result = true;
       }
       if( DSYUtilities.tracingExit() )
           DSYUtilities.traceExit( CLASSNAME,"isAvailable", new Object[] { new Boolean(result) } );

       return result;
    }


    public void onSubscriptionCached(Subscription iSub) { 
        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry( CLASSNAME,"onSubscriptionCached", new Object[] { iSub } );
        String dbName = getSubscriptionDbName(iSub);
        if (dbName != null) {
            handleSubscriptionChange(dbName);
        }
        // Policies are loaded whether or not the subscription names a database.
        CLPolicyMgr.load(iSub);
    }


    public void onSubscriptionRemovedFromCache(Subscription iSub) { 
        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry( CLASSNAME,"onSubscriptionRemovedFromCache", new Object[] { iSub } );
        String dbName = getSubscriptionDbName(iSub);
        if (dbName != null) {
            handleSubscriptionChange(dbName);
        }
        CLPolicyMgr.unload(iSub);
    }


    public void onSubscriptionReplacedInCache(Subscription iOldSub, Subscription iNewSub) { 
        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry( CLASSNAME,"onSubscriptionReplacedInCache", new Object[] { iOldSub, iNewSub } );
        // Refresh the replication agent assocated with the database
        // to which the subscription belongs

        // Refresh replication agent for the old database (if
        // one was found)
        String dbName = getSubscriptionDbName(iOldSub);
        if (dbName != null) {
            handleSubscriptionChange(dbName);
        }
        
        // Refresh replication agent for the new database if it's
        // different from the old database
        String dbName1 = getSubscriptionDbName(iNewSub);
        // The new database is rebuilt only when it differs from the old one, so a subscription
        // that stays on one database triggers a single rebuild. A null new name rebuilds nothing.
        if ((dbName == null && dbName1 != null) ||
            (dbName != null && dbName1 != null &&
             !dbName.equals(dbName1))) {
            handleSubscriptionChange(dbName1);
        }
        // The policy manager is updated even when neither subscription has an RDbInfo.
        CLPolicyMgr.replace(iOldSub, iNewSub);
    }


    /**
     * Prune the specified clients from the specified outputTable.
     * Log any SQL exceptions.
     * Do not commit operations.
     *@param iDbName The database to operate upon.
     *@param iOTName The outputTable to operate upon.
     *@param iClients A Vector of CLIENTs to prune.
     */
    static void pruneOutputTable(String iDbName, String iOTName, Vector iClients) {

        if( DSYUtilities.tracingEntry() )
           DSYUtilities.traceEntry(CLASSNAME, "pruneOutputTable", new Object[] { iOTName, iClients } );

        int nClients = (iClients == null) ? 0 : iClients.size();
        if(iClients!=null && nClients!=0) {
            // This builds one "CLIENT = ?" marker per non-null client, joined by OR. Example with
            // [a, null, b]: "DELETE FROM <schema>.<iOTName> WHERE (CLIENT = ? OR CLIENT = ?)",
            // with 1=a and 2=b. The nClients*30 value only sizes the buffer to start with.
            StringBuffer sql = new StringBuffer(nClients*30);

            sql.append("DELETE FROM ").append(DSYDatabase.getSchema()).append('.').append(iOTName);
            sql.append(" WHERE ");
            sql.append('(');

            boolean haveFirst = false;
            for (int i=0; i<nClients; i++) {
                String client = (String)iClients.elementAt(i);
                if (client != null) {
                    if (haveFirst) sql.append(" OR ");
                    else           haveFirst = true;
                    sql.append("CLIENT").append(" = ?");
                }
            }
            sql.append(')');

            String tStr = sql.toString();
            sql = null;

            // If every element is null, no marker was appended and the "WHERE ()" text is never
            // executed.
            if (haveFirst) {
                // We have at least one clause, so make the call

                ConnectionPool    connPool = null;
                PreparedStatement stmt     = null;
                Connection        conn     = null;
                try {
                    connPool  = getConnectionPool(iDbName);
                    conn      = connPool.getConnectionLP();
                    stmt      = conn.prepareStatement(tStr);

                    // Bind the non-null clients in the order their markers were appended
                    int param = 1;
                    for (int i=0; i<nClients; i++) {
                        String client = (String)iClients.elementAt(i);
                        if (client != null)
                            stmt.setString(param++, client);
                    }
    
                    //------------------------------------------------------------
                    // Make SQL trace and execute now.
                    //------------------------------------------------------------
    
                    if( DSYUtilities.tracingSQL()) 
                        DSYUtilities.traceSQL( CLASSNAME, "pruneOutputTable", null, tStr );
    
                    // Every failure below is only traced, so the caller never learns whether rows
                    // were deleted. Per the method contract no commit is issued here.
                    stmt.executeUpdate();
                } catch (ConnectionPoolException e) {
                    if( DSYUtilities.tracingException() )
                       DSYUtilities.traceException( CLASSNAME, "pruneOutputTable", e );
                } catch (SQLException e) {
                    if( DSYUtilities.tracingException() )
                       DSYUtilities.traceException( CLASSNAME, "pruneOutputTable", e );
                } catch (Exception e) {
                    if( DSYUtilities.tracingException() )
                       DSYUtilities.traceException( CLASSNAME, "pruneOutputTable", e );
                } finally {
                    if (conn != null) {
                        connPool.releaseConnection(conn);
                        conn = null;
                    }
                    if (stmt != null) {
                        try {
                            stmt.close();
                        } catch (SQLException e) {}
                    }
                }
            }
        }

        if( DSYUtilities.tracingExit() )
           DSYUtilities.traceExit( CLASSNAME, "pruneOutputTable", null );
    }


    /**
     * Recovers all incomplete Quantum Synchronization sessions.
     * @exception SessionMonitorException Thrown if an error occurs during processing.
     */
    public void recover() throws SessionMonitorException {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"recover", null );

        String serverEnvironment = DSYIdfltProperties.getSingleInstance().getString("DB2.ServerEnvironment", "Standalone");
        if (serverEnvironment.equalsIgnoreCase("Standalone")) {

            Vector sessionMonitorEntryVect = RDbSessionMonitor.getAllSessionMonitorEntriesOrderedByClientSessionState();

            QSSessionMonitorEntry currSme = null;
            QSSessionMonitorEntry prevSme = null;
            int highestIndexRecovered = -1;
       
            // Entries come ordered so that rows of one client and session sit next to each other.
            // Within a run of matching client and session, every entry after the first is
            // recovered as it is reached. An entry that differs from its successor is recovered
            // when the successor is reached, unless it was already recovered. Example with keys
            // A,A,B,C at indices 0..3: i=1 recovers index 1; i=2 recovers index 1 again only if 1
            // > highestIndexRecovered, which it is not, so nothing happens; i=3 recovers index 2
            // (B). highestIndexRecovered keeps any index from being recovered twice.
            for (int i=0; i<sessionMonitorEntryVect.size(); i++) {
       
                if (i > 0)
                    prevSme = currSme;
       
                currSme = (QSSessionMonitorEntry)sessionMonitorEntryVect.elementAt(i);
       
                if (i > 0) {
                    if ((prevSme.getClient()).equals(currSme.getClient()) &&
                        (prevSme.getSession() == currSme.getSession())) {
       
                        if (i > highestIndexRecovered) {
                            recoverSessionMonitorEntry(currSme);
                            highestIndexRecovered = i;
                        }
                    }
                    else if (i-1 > highestIndexRecovered) {
                        recoverSessionMonitorEntry(prevSme);
                        highestIndexRecovered = i-1;
                    }
                }
            }
            // The last entry has no successor, so it is recovered here if still pending.
            if (sessionMonitorEntryVect.size() - 1 > highestIndexRecovered)
                recoverSessionMonitorEntry(currSme);
      }  
      
      if( DSYUtilities.tracingExit() )
          DSYUtilities.traceExit( CLASSNAME,"recover", null );
    }


    /**
     * Recovers incomplete Quantum Synchronization session with assemble sync requests with unaccessed dump data file.
     * @param dbName Name of subscribed database.
     * @param rDbAdapter RDbDbAdapter handling the request.
     * @param recoverLastSession Indicates whether to reconstruct the last Quantum Synchronization session
     * @param mb MessageBuilder associated with the request.
     * @exception ResultAssemblyException Thrown if an error occurs during processing.
     */
    void recoverAssembleSyncResults(String dbName, RDbDbAdapter rDbAdapter, boolean recoverLastSession,
                                    MessageBuilder mb) throws ResultAssemblyException {

        ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(dbName);

        repMgr.recoverAssembleSyncResults(rDbAdapter,recoverLastSession,mb);

    }


    /**
     * Recovers incomplete Quantum Synchronization session which is in confirm assemble sync request with unaccessed dump data file.
     * @param dbName Name of subscribed database.
     * @param rDbAdapter RDbDbAdapter handling the request.
     * @exception ResultAssemblyException Thrown if an error occurs during processing.
     */
    void recoverConfirmAssembleSyncResults(String dbName, RDbDbAdapter rDbAdapter)
         throws ResultAssemblyException {

        ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(dbName);

        repMgr.recoverConfirmAssembleSyncResults(rDbAdapter);

    }


    /**
     * Recovers the specified Quantum Synchronization session.
     * @param allTablesInfo AllTablesInfo object corresponding to the  client session.
     * @param cs Client session with incomplete processing.
     * @param sessionInfo CLient session information corresponding to the client session.
     * @param rDbServlet RDb servlet instance being called by this adapter.
     */
    public void recoverSession(AllTablesInfo allTablesInfo, ClientSession cs, 
                               SessionInfo sessionInfo, RDb rDbServlet) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"recoverSession", new Object[] { allTablesInfo,cs,sessionInfo,rDbServlet } );

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"recoverSession", null );

    }


    /**
     * Recovers the specified Quantum Synchronization session with unaccessed dump data file.
     * @param objects Vectors of objects corresponding to the client session.
     * @exception ReplicationException Thrown if an error occurs during processing.
     */
    public void recoverSession(Vector objects) throws ReplicationException {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"recoverSession", new Object[] { objects } );

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"recoverSession", null );

    }


    /**
     * Recovers the specified Quantum Synchronization session monitor entry.
     * @param sme Session monitor entry associated with the client session.
     */
    public void recoverSessionMonitorEntry(QSSessionMonitorEntry sme) throws SessionMonitorException {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"recoverSessionMonitorEntry", new Object[] { sme } );

        // Remove Quantum Synchronization sessions with invalid or outdated Subscription

        Subscription smSubscription = msacDb_.getSubscription(sme.getSubscriptionId());
        // An entry whose subscription no longer exists in MSAC is discarded together with the rest
        // of its session.
        if (smSubscription == null) {

            // Subscription is missing from Quantum Synchronization session
            // Remove all entries associated with the Quantum Synchronization session
            RDbSessionMonitor.removeAllEntries(sme.getClient(), sme.getSession());
            
        } else {

            String deviceName = null;
            String deviceUniqueId  = null;
            Client msacClient       = null;
            Subscription clientSubscription = null;
            String[] tokens = null;
           
            /*-----------------------------------------------------------
             * Get the client data from the Quantum Synchronization session monitor table
             * from a unique id and its device type
             *-----------------------------------------------------------
             */

            tokens = StrUtil.SplitInTwo(sme.getClient(), '_');
            deviceName = tokens[0];
            deviceUniqueId  = tokens[1];
            msacClient = msacDb_.getClientByDeviceIdType(deviceUniqueId,deviceName) ;

            if (msacClient == null) {

                // Client record is missing from MSAC
                // Remove all entries associated with the Quantum Synchronization session
                RDbSessionMonitor.removeAllEntries(sme.getClient(), sme.getSession());

            } else {

                // Get client session's top-level subscription that it should be using.
                // This may not be the same subscription that was used for the session when
                // Quantum Synchronization session monitor entries were created. So make sure the
                // subscription is still the one that the client session should be using.
                String target = smSubscription.getName();
                clientSubscription = msacDb_.getSubscriptionByName(msacClient,target);

                // Note that the Subscription object is a shared instance within an adapter
                // so we can compare for pointer equality
                if (clientSubscription != smSubscription) {

                    // Client's subscription has changed since the Quantum Synchronization session was run
                    // Remove all entries associated with the Quantum Synchronization session
                    RDbSessionMonitor.removeAllEntries(sme.getClient(), sme.getSession());

                } else {

                    // Resume the session unless it has reached the final state for its operation
                    if ( ((sme.getOp() == C_OP_REFRESH) &&
                          (sme.getState() != RDbSessionMonitor.REFRESH_COMPLETED_STATE)) ||
                         ((sme.getOp() == C_OP_SYNCHRONIZE) &&
                          (sme.getState() != RDbSessionMonitor.SYNC_COMPLETED_STATE))) {

                        // Only op 0 and op 1 entries are resumed. An entry with any other op, or
                        // one already in its op's final state, is left as it is.
                        new QSRDbDbAdapter(sme.getClient(), sme.getSession(), sme.getState(), sme, rDbServlet_).process(sme.getState());

                    }
                }
            }
        }

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"recoverSessionMonitorEntry", null );
    }

    

    /**
     * Registers build reply message for a Quantum Synchronization request.
     * @param database Name of subscribed database.
     * @param op Operation being registered.
     * @param rDbAdapter RDbDbAdapter handling the request.
     * @return Reply message ID (int).
     * @exception SessionMonitorException Thrown if an error occurs during processing.
     * @exception ReplicationException Thrown if an error occurs during processing.
     */
    int registerBuildReplyMsg(String database, int op, RDbDbAdapter rDbAdapter) 
        throws SessionMonitorException, ReplicationException {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"registerBuildReplyMsg", new Object[] { database,new Integer(op),rDbAdapter } );

        int result = 0;
        ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(database);
        // A manager missing at this point is created on demand. No startup bypass flag is passed,
        // so initial replication is not skipped.
        if( repMgr == null ) {
            if( DSYUtilities.tracingInfo() )
               DSYUtilities.traceInfo( CLASSNAME, "registerBuildReplyMsg",
                                       "A new table subscription has been added since the last initialization." );
            msacDb_ = DSYDatabase.getSingleInstance();
            RDbInfo rDbInfo = msacDb_.getRDbInfo( database );
            initializeDb(rDbInfo);
            repMgr = (ReplicationMgr)repMgrProp_.get(database);
        }
        // This is still null when the database is not a mirror, because initializeDb creates no
        // manager for non-mirrors.
        if( repMgr == null ) {
            String message = Messages.getText( Messages.DSYG001E, new Object[] {
                                               "repMgr is null even after re-initialization of  database: "+database } );
            if( DSYUtilities.tracingError() )
               DSYUtilities.traceError( CLASSNAME, "registerBuildReplyMsg", message );
            throw new ReplicationException( message );
        }
        result = repMgr.register(rDbAdapter);
        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"registerBuildReplyMsg", new Object[] { new Integer(result) } );

        return result;
    }

    private void registerReplicateOnDemand () throws java.lang.NoSuchMethodException {
        try {
            com.ibm.mobileservices.admin.servlet.InterServerCommunicator isc = 
                com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory.
                    getInterServerCommunicator();
            // Without a communicator the method is simply not published for remote calls, and
            // startup continues.
            if (isc == null) {
                if (DSYUtilities.tracingWarning()) {
                    DSYUtilities.traceWarning(CLASSNAME,"registerRemoteMethod","InterServerCommunicator is null.");
                    DSYUtilities.traceWarning(CLASSNAME,"registerRemoteMethod","Could not register method <replicateOnDemand> for remote calls.");
                }
                return;
            }
            
            java.lang.reflect.Method method = null;

            // getMethod finds only public methods with exactly (String, Integer). Renaming
            // replicateOnDemand or changing its parameters raises NoSuchMethodException, which
            // initialize only traces.
            method = getClass().getMethod("replicateOnDemand", replicationOnDemandParams_);
            isc.publishService("replicateOnDemand", this, method);
        } catch (java.lang.NoSuchMethodException ex) {
            if( DSYUtilities.tracingException() )
               DSYUtilities.traceException(CLASSNAME, "registerRemoteMethod", ex);
            throw ex;
        }

        if( DSYUtilities.tracingInfo() )
           DSYUtilities.traceInfo(CLASSNAME, "registerRemoteMethod", 
                                 "Registered method <replicateOnDemand> for remote calls.");
    }

    /**
     * The order and types must match the replicateOnDemand signature for the reflective lookup to
     * succeed.
     */
    static Class[]  replicationOnDemandParams_ =
           new Class[] {String.class, Integer.class};
   


    /**
     * Registers a staging request for a QS operation.
     *@param database Database name.
     *@param op Operation being registered.
     *@param rDbAdapter RDbDbAdapter handling the request.
     *@return Staging message ID (int).
     *@exception SessionMonitorException Thrown if an error occurs during processing.
     */
    int registerStaging(String database, int op, RDbDbAdapter rDbAdapter) 
        throws SessionMonitorException, ReplicationException {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"registerStaging", new Object[] { database,new Integer(op),rDbAdapter } );

        int result = 0;
        // There is no lazy initialization here. registerBuildReplyMsg is the path that creates a
        // missing manager.
        ReplicationMgr repMgr = (ReplicationMgr)repMgrProp_.get(database);
        result = repMgr.registerStaging(rDbAdapter);

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"registerStaging", new Object[] { new Integer(result) } );

        return result;
    }


    /**
     *  Releases reply data if it was not accessed within the pre-specified time window.
     */
    public void releaseUnaccessedReplyData() {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"releaseUnaccessedReplyData", null );

        Calendar nowCal = Calendar.getInstance();

        Enumeration enCSubs = ((MDSSServlet)rDbServlet_).getClientSubscriptions();
        while (enCSubs.hasMoreElements()) {

            ClientSubscription cSub = (ClientSubscription)enCSubs.nextElement();
            Enumeration enCS = cSub.getClientSessions();
            // Only the first client session of each subscription is examined. The reply time is
            // moved forward 10 minutes before it is compared with the current time.
            if (enCS.hasMoreElements()) {
               ClientSession cs = (ClientSession)enCS.nextElement();
               Calendar csCal = (Calendar)cs.getReplyWrittenCal().clone();
               csCal.add(Calendar.MINUTE, 10);
               if (csCal.before(nowCal))
               cs.resetReplyData();
            }
        }

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"releaseUnaccessedReplyData", null );
    }

    /**
     * This is published for remote calls. It reports true whatever the on-demand replication does.
     */
    public boolean replicateOnDemand( String iMirrorDatabaseName, Integer iTimeout ) {
        ReplicationTimer.replicateOnDemand(iMirrorDatabaseName, iTimeout);
        return true;
    }

    /**
     * Restarts a suspended client session from a RDb Adapter Object.
     * @param rDbadapter RDbDbAdapter handling the request.
     */
    public void restartClientSession(RDbDbAdapter rDbadapter) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"restartClientSession", new Object[] { rDbadapter } );

        AllTablesInfo allTablesInfo = rDbadapter.getAllTablesInfo();
        RDb rDbServlet = rDbadapter.getRDbServlet();

        String client = allTablesInfo.getClient();
        int session = allTablesInfo.getSession();

        ((MDSSServlet)rDbServlet).restart(((MDSSServlet)rDbServlet).getClientSession(client, session));

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"restartClientSession", null );

    }


    /**
     * Restarts a suspended client session.
     * @param client Mobile client.
     * @param session Client session.
     * @param rDbServlet RDb servlet instance being called by this adapter.
     */
    public void restartClientSession(String client, int session, RDb rDbServlet) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"restartClientSession", new Object[] { client,new Integer(session) } );

        ((MDSSServlet)rDbServlet_).restart(((MDSSServlet)rDbServlet).getClientSession(client, session));

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"restartClientSession", null );

    } 


    /**
     * Processes request to restart client sessions for a given mirrored database.
     * @param dbName Database name.
     * @param rDbServlet Pointer to the RDb servlet object.
     * @exception SessionMonitorException Thrown if an error occurs during processing.
     * @exception ReplicationException Thrown if an error occurs during processing.
     * @exception InterruptedException Thrown if an error occurs during processing.
     */
    public synchronized void restartDb(String dbName, RDb rDbServlet) 
        throws SessionMonitorException, ReplicationException, InterruptedException {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"restartDb", new Object[] { dbName, rDbServlet } );

        boolean available = false;
        ReplicationMgr tMgr = (ReplicationMgr)repMgrProp_.get(dbName);
        if (tMgr != null) {
          if (tMgr.isAvailable())
                     available = true;
        }

        // Try to reestablish connections if database is unavailable
        if (available == false) {
           try {
              RDbInfo rDbInfo = msacDb_.getRDbInfo(dbName);
              ConnectionPool oldPool = (ConnectionPool)dbConnPoolProp_.get(dbName);
              establishConnectionPool (rDbInfo);    
              if (oldPool != null && oldPool != dbConnPoolProp_.get(dbName))
                 oldPool.shutdown();
           } catch(ConnectionPoolException cpe) {
              LogErrorMgr.logError( 1,1,null,null,null, cpe );
           }
        }

/*-----------------------------------------------------------------------------
* Reconstruct the input DOMs of the complete client sessions that use this
* database.
*------------------------------------------------------------------------------ 
*/
        Vector failedCs = new Vector();
        Enumeration en = ((MDSSServlet)rDbServlet).getClientSubscriptions();
        while (en.hasMoreElements()) {
            ClientSubscription cSub = (ClientSubscription)en.nextElement();

            if (cSub.getDatabaseName() != null) {
               if (cSub.getDatabaseName().equals(dbName)) {

// Lock client sessions so that we can process those that have not been started...
                 synchronized (((MDSSServlet)rDbServlet_).getAllClientSessions()) {
                   // Only the first client session of each ClientSubscription
                   // object is handled, accessed directly.
                   Enumeration enCS = cSub.getClientSessions();
                   if (enCS.hasMoreElements()) {
                      ClientSession cs = (ClientSession)enCS.nextElement();
                      // Only sessions whose input is complete get their DOMs rebuilt. A failed
                      // rebuild is logged and that session is not restarted below.
                      if(cs.inputIsComplete())
                         try {
                            cs.reconstructInputDoms();
                         } catch (MdspException e) {
                            LogErrorMgr.logError( 1,1,null,null,null, e );
                            failedCs.addElement(cs);
                         }
                   }
                 }
               }
            }
        }

/*-----------------------------------------------------------------------------
* Now recover the session monitor entries of the database
*------------------------------------------------------------------------------ 
*/

        Vector allSmeVect = RDbSessionMonitor.getSessionMonitorEntriesOrderedByClientSessionState(dbName);
        Vector uniqueSmeVect = new Vector();

        QSSessionMonitorEntry prevSme = null;
        QSSessionMonitorEntry currSme = null;
        int highestIndexAdded = -1;

        // This uses the same run logic as recover(), but collects entries instead of recovering
        // them at once. Example with keys A,A,A,B,C: indices 1 and 2 are added while the A run
        // continues; i=3 adds nothing because index 2 is already counted; i=4 adds index 3 (B);
        // the last entry (C) is added after the loop. An empty vector adds nothing.
        for (int i=0; i<allSmeVect.size(); i++) {

            if (i > 0)
            prevSme = currSme;

            currSme = (QSSessionMonitorEntry)allSmeVect.elementAt(i);

            if (i > 0) {

                if ((prevSme.getClient()).equals(currSme.getClient()) &&
                    (prevSme.getSession() == currSme.getSession())) {

                    if (i > highestIndexAdded) {
                        uniqueSmeVect.addElement(currSme);
                        highestIndexAdded = i;
                    }
                } else if (i-1 > highestIndexAdded) {
                    uniqueSmeVect.addElement(prevSme);
                    highestIndexAdded = i-1;
                }

            }
        }
        // The last entry has no successor, so it is added here if still pending.
        if (allSmeVect.size() - 1 > highestIndexAdded)
            uniqueSmeVect.addElement(currSme);

        // at this point, we have obtained unique session states.
        for (int i=0; i<uniqueSmeVect.size(); i++) {

            recoverSessionMonitorEntry((QSSessionMonitorEntry)uniqueSmeVect.elementAt(i));
        }

        /*----------------------------------------------------------------------------
        * Restart complete client sessions that have not been started yet.
        *----------------------------------------------------------------------------
        */
        en = ((MDSSServlet)rDbServlet).getClientSubscriptions();
        while (en.hasMoreElements()) {

            ClientSubscription cSub = (ClientSubscription)en.nextElement();

           if (cSub.getDatabaseName() != null) {
               if (cSub.getDatabaseName().equals(dbName)) {
 // Lock client sessions again.
                 synchronized (((MDSSServlet)rDbServlet_).getAllClientSessions()) {
                    // Again, only one call is necessary
                    Enumeration enCS = cSub.getClientSessions();
                    if (enCS.hasMoreElements()) {
                       ClientSession cs = (ClientSession)enCS.nextElement();
                       if(cs.inputIsComplete()) {
                          // Only complete sessions that have not started are restarted, so
                          // sessions already running are not started twice.
                          if (cs.isSessionStarted() == false && !failedCs.contains(cs)) {
                              ((MDSSServlet)rDbServlet_).restart(cs);
                          }
                       }
                    }
                 }
              }
           }
        }

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"restartDb", null );
    }


    /**
     * Shuts down a client session.
     * @param client Mobile client.
     * @param session Client session.
     * @param rDbServlet RDb servlet instance being called by this adapter.
     */
    public void shutdownClientSession(String client, int session, RDb rDbServlet) {

        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"shutdownClientSession", new Object[] { client,new Integer(session), rDbServlet } );

        ClientSession cs = ((MDSSServlet)rDbServlet).getClientSession(client, session);
        // The started flag is cleared before the DOMs are released.
        cs.resetSessionStarted();
        cs.releaseInputDoms();

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"shutdownClientSession", null );
    }


    /**
     *  Shutdown for the databases which export data this peer contols.
     */
    public void shutdownControlDb () {
        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"shutdownControlDb", null );

        // shutdownDb does not change repMgrProp_, so iterating its keys here is stable.
        for( Enumeration enDbNames = repMgrProp_.keys(); enDbNames.hasMoreElements(); ) {
           String dbName = (String)enDbNames.nextElement();
           shutdownDb(dbName, rDbServlet_);
        }

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"shutdownControlDb", null );

    }

    /**
     *  Shutdown for the specified database.
     *  @param dbName Database name.
     */
    public void shutdownDb (String dbName) {
        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"shutdownDb", new Object[] { dbName } );

        shutdownDb (dbName, rDbServlet_);

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"shutdownDb", null );
    }

    /**
     *  Shutdown for the specified database.
     *  @param dbName Database name.
     *  @param rDbServlet Pointer to the RDb servlet object.
     */
    public void shutdownDb (String dbName, RDb rDbServlet) {
        if( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME,"shutdownDb", new Object[] { dbName, rDbServlet } );

        boolean available = false;

        // Only the availability check runs under the table lock. The shutdown work below runs
        // outside it and looks the manager up again.
        synchronized( repMgrProp_ ) {
           ReplicationMgr tMgr = (ReplicationMgr)repMgrProp_.get(dbName);
           if (tMgr != null) {
              if (tMgr.isAvailable()) 
                 available = true;
           }
        }

        // The manager, session DOMs and connection pool are torn down only for an available
        // database. The session monitor is shut down in every case.
        if (available == true) {
           getReplicationMgr(dbName).shutdown();

           Enumeration enCSubs = ((MDSSServlet)rDbServlet).getClientSubscriptions();

           /*----------------------------------------------------------------------------
            *  Go through subscriptions and shutting down any Worker sessions that are
            *  using the database
            *----------------------------------------------------------------------------
            */
           if(enCSubs != null) {
               while (enCSubs.hasMoreElements()) {

                   ClientSubscription cSub = (ClientSubscription)enCSubs.nextElement();
                   if (cSub == null) continue;
                
                   String cSDbName = cSub.getDatabaseName();
                   if(cSDbName != null) {
                      if(cSDbName.equals(dbName)) {
                         Enumeration enCS = cSub.getClientSessions();
                         if(enCS != null) {
                            if (enCS.hasMoreElements()) {
                               ClientSession cs = (ClientSession)enCS.nextElement();
                               if (cs != null) 
                                   cs.releaseInputDoms();
                            }
                         }
                      }
                  }
               }
           }

           ((ConnectionPool)dbConnPoolProp_.get(dbName)).shutdown();
           dbConnPoolProp_.remove(dbName);
        }

        RDbSessionMonitor.shutdown(dbName);

        if( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME,"shutdownDb", null );
    }
}
