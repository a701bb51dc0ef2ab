package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.BlockMechanismListener;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TaskScheduler;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.SQLException;

/**
*
* Manages the server side replication of a single mirror database.
*
**/
public class ReplicationMgr extends BlockMechanismListener
{
   public static final String copyrightNotice =
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. "
      + "1999, 2003     "
      + "All Rights Reserved.  "
      + "US Government Users Restricted Rights - "
      + "Use, duplication or disclosure "
      + "restricted by GSA ADP Schedule Contract with IBM Corp.";

   private final static String CLASSNAME = "ReplicationMgr";

   // Name of the database that controls this object.
   private String myDatabaseName_         = null;

    // DbMgr serves as an object that interfaces to the database.
   private ReplicationDbMgr myDbMgr_             = null;
   protected ReplicationRecoveryMgr replicationRecoveryMgr_ = null;

   // This is the RDbInfo from the MetaData repository
   private RDbInfo myDbInfo_         = null;

   // RDbReplicationState contains information about rep state
   private RDbReplicationState repState_ = null;

   // SyncWindow timer for the ReplicationMgr
   private ReplicationTimer mySWTimer_   = null;
   private Thread myTimerThread_    = null;
   // The connection pool for the database this class controls
   private ConnectionPool myConnPool_    = null;

   //
   // Use this version as the syncWindow Version.  This indicates the version
   // on the database upon which the current active replication session will operate.
   // After a replication has completed, this version is incremented.
   //
   private int version_               = 0;

   private boolean activeStagingListClosed_ = false;

   private boolean shutdown_ = false;

   private boolean available_ = false;
   private boolean registering_ = false;
   //
   // If state of replication engine indicates that RDB needs recovery:
   //     If true - try to recover at once.
   //     If false - delay recovery.
   //
   private boolean immediateRecovery_ = false;

   // Serializes replication and shutdown.
   private Object replicationLock_ = new Object();

   // Indicates if the manager runs standalone, without registering
   // with the BlockMechanism.
   private boolean standalone_ = false;

   /**
    *
    * Creates the Controller Listener for the server side replication.
    *
    **/
   public ReplicationMgr( RDbInfo iDbInfo )
   {
      myDatabaseName_ = iDbInfo.getDatabase();
      myDbInfo_ = iDbInfo;
      if (DSYUtilities.tracingConstructor()) {
         DSYUtilities.traceConstructor(CLASSNAME, null);
      }
   }

   private void cycleRDbInfo() throws ReplicationException {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "cycleRDbInfo", null);
      }

      // Tears everything down first, which sets shutdown_ so that initialize() reads fresh
      // metadata for this database name.
      shutdownReplication();

      try {
         initialize();
         start();
      } catch (Exception e) {
         DSYUtilities.traceException("ReplicationMgr",
            "cycleRDbInfo", e);
         throw new ReplicationException("Unable to update replication " +
            "framework");
      }
   }

   /**
    *
    * Shutdown the engine cleanly, stopping the sync window timer.
    *
    **/
   public void destroy()
   {
      registering_ = false;
      // Waits for a replicate() in progress to finish before stopping the timer and shutting down.
      synchronized(replicationLock_)
      {
         shutdownSWTimer();

         shutdown();
      }
   }

   /**
    *
    * This is the database this replication manager controls
    *
    *
    **/
   public String getDatabaseName()
   {
      return myDatabaseName_;
   }

   private void incrementVersion(Connection iConn)
            throws SessionMonitorException
   {

       // The new version is stored before the subscriptions are unblocked, so an unblocked
       // subscription never sees the old version_.
       version_ = RDbReplicationState.incrementOpenStagingSWVer(iConn);

      Sub tSubs[] = ((DataSource)myDbInfo_.getMirror()).getSubs(); // enumerates subs referencing this datasrc


      for (int i=0; i< tSubs.length; i++)
      {
         tSubs[i].setBlockUntilReplicate(false);

         tSubs[i].updateBlockUntilReplicate();
      }
   }

   int getOutputVersion()
   {
      // version_ is the open sync window version that the next replication will use. The last
      // completed one is therefore one lower: with version_ at 7, output is version 6.
      return version_ - 1;
   }
   /**
    *
    * The version of this replication manager is defined as the version
    * in the OpenStagingSW table on the RDb
    *
    * @returns    The version of this replication manager's OpenSyncWindowTable
    *
    **/
   public int getVersion()
   {
      Connection tConn = null;
      try
      {
         tConn = myConnPool_.getConnectionHP();
         // Refreshes the cached version_ as a side effect. On any failure, the old cached value is
         // returned.
         version_ = repState_.getOpenStagingSWVer(tConn);
      }
         catch (Exception e)
         {
               if (DSYUtilities.tracingError() )
               {
              SimpleReplicationEngine.logInternalError( CLASSNAME,
               "getVersion",
              e.toString(),
              null,
              myDatabaseName_ );
            }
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
    *
    * Queries the Tuple Version Table as to a tuple has replicated since
    *
    *
    * @returns boolean         True  - if the tuple has replicated since
    *                          False - if the tuple has not replicated since
    *
    **/
   public boolean hasReplicatedSince(Sub   iSub,
                         String  iClient,
                             Connection     conn)
         throws ConnectionPoolException,
                SQLException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "hasReplicatedSince",
            new Object [] {iSub, iClient, conn});
      }

      boolean ret = true;

      // JDBC upload subs are not looked up in the Tuple version table.
      if((iSub.isTypeJdbc()) && (iSub.isTypeUpload())){
          ret = false;
      }else if (myDbMgr_ != null) {
             // Passes the last completed version, the same value getOutputVersion() returns. This
             // branch is skipped after shutdownReplication() has cleared myDbMgr_, and the result
             // then stays true.
             ret = myDbMgr_.hasReplicatedSince(iSub,
                               iClient,
                               version_-1,
                               conn);
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "hasReplicatedSince",
            new Object [] {new Boolean(ret)});
      }

      return ret;
   }


   /**
    *
    * This loads the database and runs through
    * building up the mirrors for replication.
    *
    *
    **/
   public void initialize() throws ReplicationException, Exception
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "initialize", null);
      }

      try {
         // shutdownReplication() sets shutdown_ and nulls myDbInfo_, so after a shutdown the
         // mirror metadata must be fetched again before the pool is built from it.
         if (shutdown_) {
            shutdown_ = false;
            myDbInfo_ = MetaData.getMirrorByName(myDatabaseName_);
         }
         repState_ = RDbSessionMonitor.getRDbReplicationStateInstance(myDatabaseName_);

         try
         {
            myConnPool_ = new ConnectionPool(myDbInfo_.getDriver(),
                    myDbInfo_.getDatabase(),
                    myDbInfo_.getUserid(),
                    myDbInfo_.getPassword(),
                    1 );
         }
         catch (ConnectionPoolException e) {
            throw new ReplicationRecoveryAlertException( "Unable to create " +
               "ConnectionPool", this, true );
         }

         myDbMgr_ = new ReplicationDbMgr(myDbInfo_, this);

         myDbMgr_.initialize(myConnPool_);

         {
            Connection tConn = null;
            try {
               tConn = myConnPool_.getConnectionHP();
               version_ = repState_.getOpenStagingSWVer(tConn);
            }
            catch (SessionMonitorException e) {
               throw new ReplicationRecoveryAlertException( "Unable to read " +
                  "sync window version", this, true );
            }
            catch (ConnectionPoolException e) {
               throw new ReplicationRecoveryAlertException( "Unable to read " +
                  "sync window version", this, true );
            }
            catch (Exception e) {
            }
            finally
            {
               // Any exception other than the two above is ignored here, and version_ keeps its
               // previous value.
               if (myConnPool_ != null) {
                  myConnPool_.releaseConnection(tConn);
               }
            }
         }

         // available_ must be true before registration so that the shutdown() in the catch below
         // actually runs its body, because shutdown() acts only when setAvailable(false) reports a
         // previous true.
         available_ = true;
         registering_ = true;

         // Now, register interest in the BlockMechanism
         // unless running standalone.
         try {
            if (!isStandalone()) {
               // global static variable is returned
               BlockMechanism blockMech = BlockMechanism.getSingleInstance(true);

               if (DSYUtilities.tracingInfo()) {
                  DSYUtilities.traceInfo( "ReplicationMgr",
                    "initialize", "BlockMechanism.getSingleInstance(true)" +
                    " returned "+blockMech );
               }
                // Registers interest in the BlockMechanism
                blockMech.registerListener(this);
            }
         }
         catch (Exception e) {
            DSYUtilities.traceException( "ReplicationMgr",
                "initialize", e );
            shutdown();
            throw new ReplicationException( "Unable to register as BlockMechanismListener because "
               + e.getLocalizedMessage() );
         }
      } catch (Exception te) {
            // Any failure tears down whatever was created so far and leaves shutdown_ set. The
            // next initialize() therefore reloads the metadata.
            shutdownReplication();
            throw te;
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "initialize", null);
      }
   }


   /**
    *
    * Initializes this manager for standalone operation.
    *
    **/
   public void initializeForStandalone() throws ReplicationException, Exception
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "initializeForStandalone", null);
      }

      RDbSessionMonitor rSM = null;
      rSM = new RDbSessionMonitor(myDbInfo_);
      // The session monitor is added before initialize() looks up the replication state by this
      // database name.
      if (rSM !=null)
      { rSM.add();
      }

      // Must be set before initialize(), which then skips BlockMechanism registration.
      setStandalone();
      initialize();

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "initializeForStandalone", null);
      }
   }


   /**
    *
    * Is the ReplicationManager available for replication
    *
    * @returns   True if the ReplicationManager is available for replication
    *
    **/
   public boolean isAvailable()
   {
      return available_;
   }

   /**
    *
    * Indicates if the manager runs in standalone mode.
    *
    * @returns True if running standalone.
    *
    **/
   public boolean isStandalone()
   {
      return standalone_;
   }

   /**
    *
    * Callback for the BlockMechanismListener
    * Called when BlockMechanism is run on the database
    * this replication manager is managing.
    * Allows this class to get notification when it is unblocked.
    *
    * @param mirrorId     Id of the mirror.  Either the database name itself
    *                     or a name whose part after the last ':' is the database name
    *
    **/
   public void mirrorDatabaseUnblocked(String mirrorId)
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "mirrorDatabaseUnblocked",
            new Object [] {mirrorId});
      }

      // Accepts either the exact database name or an id whose text after the last ':' matches. For
      // example, "x:DB1" matches a manager for DB1, while an id without ':' that differs is
      // ignored.
      if (!mirrorId.equals(myDatabaseName_)) {
         int delimIndex = mirrorId.lastIndexOf(":");

         if (delimIndex < 0) {
            return;
         }

         String dbName = mirrorId.substring(delimIndex + 1);
         if (!dbName.equals(myDatabaseName_)) {
            return;
         }
      }

      // Java evaluates the left operand first, so the cached version_ is read before getVersion()
      // overwrites it. Swapping the operands would make them always equal. If getVersion() fails,
      // it returns the cached value unchanged, so initMaxTV is skipped.
      try {
         // Since it's unblocked, it needs a new maxTV
         // if the version has changed.
         if (version_ != getVersion()) {
            myDbMgr_.initMaxTV();
         }
      }
      catch (Exception e) {
         shutdown();
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "mirrorDatabaseUnblocked", null);
      }
   }

   public synchronized void recover() throws ReplicationRecoveryAlertException,
        SQLException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "recover", null);
      }

      int swVer = getVersion();

      if (DSYUtilities.tracingInfo())
      {
         DSYUtilities.traceInfo("ReplicationMgr",
            "recover","getVersion() returned " + swVer);
      }

      myDbMgr_.setRecoverStart(true);

      myDbMgr_.setSyncVersion(version_);

      Connection tConn = null;
      try {
         tConn =  myConnPool_.getConnectionHP();

         int tRepState = repState_.getReplicationState(tConn);

         // The connection is returned before the recovery steps run, and a new one is fetched for
         // the final version bump.
         myConnPool_.releaseConnection(tConn);
         tConn = null;

         // The low three bits hold the minor state; the rest is the major state.
         // Each major state also runs the recovery steps of the states after it.
         switch(tRepState & ~RDbReplicationState.REPLICATION_ENGINE_STATE_MASK) {
            // The missing breaks are deliberate: recovery resumes at the stored major state and
            // then runs every later step down to cleanup. For example, a stored state of 26 masks
            // to 24, so recovery starts with recoverMovingStagedToMirror. Major values with no
            // case here, such as 40 or 48, go to default and recover nothing.
            case RDbReplicationState.MODIFYING_STAGED_ENTRIES:
               myDbMgr_.recoverModifyingStagedEntries(version_);

            case RDbReplicationState.MOVING_STAGED_TO_MIRROR:
               myDbMgr_.recoverMovingStagedToMirror(version_);

            case RDbReplicationState.REPLICATION_ENGINE_REPLICATING:
               // Only this step receives the minor state. For example, a stored state of 35 gives
               // major 32 and minor 3.
               myDbMgr_.recoverReplicationEngineReplication(tRepState & RDbReplicationState.REPLICATION_ENGINE_STATE_MASK,
                  version_);

            case RDbReplicationState.UPDATING_TUPLE_VERSION_TABLE:
               myDbMgr_.recoverUpdatingTupleVersionTable();

            case RDbReplicationState.REPLICATION_CLEANUP:
               myDbMgr_.recoverReplicationCleanup();

               //
               // All done recovering, set to Inactive with new OpenStagingSWVer
               //
               tConn =  myConnPool_.getConnectionHP();

               // The version is bumped and the state set to Inactive only after every step above
               // has succeeded. A failure before this point leaves the stored state unchanged, so
               // the next attempt repeats the recovery.
               incrementVersion(tConn);

               repState_.setInactive(tConn);

               myConnPool_.releaseConnection(tConn);

               tConn = null;
               break;

            default:
               // nothing to recover
               break;
         }
      }

      catch (Exception e)
      {
         throw new ReplicationRecoveryAlertException( "Unable to replicate", this, true );
      }
      finally
      {
         if (myConnPool_ !=null) {
           myConnPool_.releaseConnection(tConn);
         } else {
            try {
               tConn.close();
            } catch (Exception sqlEx) {} // ignore any exception
         }
         tConn = null;
      }


      // Reached only when recovery succeeded. An exception leaves this flag set.
      myDbMgr_.setRecoverStart(false);



      String [] msgArgs1 = { myDatabaseName_ };
      DSYDatabase.getSingleInstance().
    logDatabasename(Messages.DSYS004I,
             msgArgs1, msgArgs1[0]);

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "recover", null);
      }
   }


   public void replicate()
      throws
        ReplicationRecoveryAlertException,
        ReplicationException,
        SessionMonitorException,
        ConnectionPoolException,
        SQLException,
        java.lang.InterruptedException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "replicate", null);
      }

     // Replication and destroy() share this lock, so a shutdown cannot run partway through a
     // replication.
     synchronized( replicationLock_ )
     {
         Connection tConn  = null;
         Exception dbException = null;

         // Recover Database State if necessary
         int tRepState = 0;

         // Starts as true so that failing to get a connection or read the state is handled as
         // needing recovery, not as a normal run.
         boolean tNeedRecovery = true;
         try
         {
            tConn = myConnPool_.getConnectionHP();
            tNeedRecovery = repState_.needRecovery(tConn);
         } catch (Exception e) {
            if (DSYUtilities.tracingInfo()) {
               DSYUtilities.traceInfo("ReplicationMgr",
                  "replicate","Could not get tRepState because " + e);
            }
            dbException = e;
         }
         finally
         {
            myConnPool_.releaseConnection(tConn);
            tConn = null;
         }
         if (tNeedRecovery)
         {
            // Outside replicateInitially this flag is false, so a pending recovery is only
            // reported here, with an alert whose third argument is false. replicateInitially sets
            // the flag so that startup recovers at once.
            if ( !immediateRecovery_ )
            {
               if (DSYUtilities.tracingInfo())
               {
                  DSYUtilities.traceInfo("ReplicationMgr",
                     "replicate","tRepState=" + tRepState
                     + ". Recovery stands by. "
                     + "myDatabaseName=" + myDatabaseName_ );
               }
               throw new ReplicationRecoveryAlertException( "Recovery stands " +
                  "by", this, false );
            }

            if (DSYUtilities.tracingInfo())
            {
               DSYUtilities.traceInfo("ReplicationMgr",
                  "replicate","tRepState=" + tRepState
                  + ".  Recovery will be attempted on database "
                  + myDatabaseName_ );
            }
            recover();
         }
         else
         {
            try {
               if (dbException != null) {
                  throw dbException;
               }

               activeStagingListClosed_= true;

               String [] msgArgs = { myDatabaseName_ };
               DSYDatabase.getSingleInstance().
                       logDatabasename(Messages.DSYS003I,
               msgArgs, msgArgs[0]);

             if ( DSYUtilities.tracingPerform() )
                   TraceMgr.tracePerformance( "PERFORMANCE TRACE MESSAGE => Entering backend Relational Database Adapter processing.", null );

            // set the blockUntilReplicate flags
            Sub tSubs[] = ((DataSource)myDbInfo_.getMirror()).getSubs(); // enumerates subs referencing this datasrc

            // Subscriptions stay blocked until incrementVersion clears the flags after the version
            // bump. If any step below throws, the flags are left set.
            for (int i=0; i<tSubs.length; i++)
            {
               tSubs[i].setBlockUntilReplicate(true);
               tSubs[i].updateBlockUntilReplicate();
            }

            resolveUpdatesForMirrors();
            tablesReplicate();

             if ( DSYUtilities.tracingPerform() )
             {
                TraceMgr.tracePerformance( "PERFORMANCE TRACE MESSAGE => Exiting backend Relational Database Adapter processing.", null );

                TraceMgr.resetTracePerformance();
             }

            {
               Connection tConn2 = null;
               try {
                  tConn2 = myConnPool_.getConnectionHP();
                  incrementVersion(tConn2);
               }
               finally {
                  myConnPool_.releaseConnection(tConn2);
                  tConn2 = null;
               }
            }
            String [] msgArgs1 = { myDatabaseName_ };
            DSYDatabase.getSingleInstance().
               logDatabasename(Messages.DSYS004I,
               msgArgs1, msgArgs1[0]);
         }
         catch (Exception e)
         {
            String [] msgArgs = { myDatabaseName_, e.toString() };
            DSYDatabase.getSingleInstance().
               logDatabasename(Messages.DSYS005E,
               msgArgs, msgArgs[0]);
            e.printStackTrace();
            throw new ReplicationRecoveryAlertException("Unable to replicate", this, true);
         }
         finally
         {
            // The flag is true only while the non-recovery path of replicate() runs, and it is
            // cleared even when that path fails.
            activeStagingListClosed_ = false;
         }

      }
      } // synchronized


      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "replicate", null);
      }
   }


   /**
    *
    *  <OL>
    *  <LI> Apply inbound updates to mirrors if they correspond to a version
    *       less than the syncWindow.
    *  <LI> Remove any updates that correspond to an outdated version
    *  </OL>
    *
    **/
   private void resolveUpdatesForMirrors()
      throws ReplicationException,
        SessionMonitorException,
        ConnectionPoolException,
        SQLException,
        Exception
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "resolveUpdatesForMirrors", null);
      }

      myDbMgr_.resolveUpdatesForMirrors(version_);

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "resolveUpdatesForMirrors", null);
      }
   }


   /**
    *
    * Sets the available flag.  True means the database is available for replication.
    * This method will return the last available state
    *
    * @param iAvailable   Set the object to available for replication
    *
    * @returns            Was the database previously available for replication
    *
    **/
   synchronized boolean setAvailable(boolean iAvailable)
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "setAvailable",
            new Object [] { new Boolean(iAvailable) });
      }

      boolean ret = available_;
      available_ = iAvailable;
      return ret;
   }

   /**
    *
    * Method setImmediateRecovery.
    * @param iImmediateRecovery
    *
    **/
   public void setImmediateRecovery(boolean iImmediateRecovery)
   {
      immediateRecovery_ = iImmediateRecovery;
   }

   /**
    *
    * Marks this manager as running standalone.
    *
    **/
   private void setStandalone()
   {
      standalone_ = true;
   }


   /**
    *
    * Shutdown the engine cleanly if it was available.
    *
    **/
   public void shutdown()
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "shutdown", null);
      }

      // setAvailable returns the previous value, so the body runs at most once per initialize(). A
      // second call does nothing.
      if (setAvailable(false)) {
         try {
            if (!isStandalone()) {
               // Removes listener from BlockMechanism
               BlockMechanism.getSingleInstance(true).unregisterListener(this);
            } else {
               // In standalone mode no listener was registered. Instead the shared BlockMechanism
               // is destroyed and the scheduler thread is interrupted.
               BlockMechanism.destroySingleInstance();

               // interrupt timer thread in standalone mode
               ((Thread) TaskScheduler.getInstance()).interrupt();
            }
         } catch (Exception e) {
         }

         // Listener errors are ignored above so that this teardown always runs.
         shutdownReplication();

         RDbSessionMonitor.shutdown(myDatabaseName_);
      }
   }


          /**
    *
    * Shuts down the database manager, the sync window timer
    * and the connection pool.
    *
    **/
   public void shutdownReplication()
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "shutdownReplication", null);
      }

      setAvailable(false);

      // Makes the next initialize() reload the mirror metadata, because myDbInfo_ is cleared
      // below.
      shutdown_ = true;

      // Each resource is null-checked and then cleared, so repeated calls are harmless.
      if (myDbMgr_ != null) {
         myDbMgr_.shutdown();
         myDbMgr_ = null;
      }

      shutdownSWTimer();

      if ( myConnPool_ !=null){
         myConnPool_.shutdown();
      myConnPool_    = null;}
      myDbInfo_ = null;
   }


   private void shutdownSWTimer()
   {
      if (myTimerThread_ != null) {
         // The timer thread may call this itself, for example through shutdown(), and it is not
         // interrupted in that case.
         if (myTimerThread_ != Thread.currentThread()) {
            myTimerThread_.interrupt();
         }

         mySWTimer_.shutdown();
         mySWTimer_ = null;
         myTimerThread_ = null;
      }
   }


   /**
    *
    * Starts the replication job specified by this ReplicationManager
    *
    *
    **/
   public void start()
         throws ReplicationException,
                ReplicationRecoveryAlertException,
                SessionMonitorException,
                ConnectionPoolException,
                SQLException,
                java.lang.InterruptedException
   {
      start(false);
   }


   /**
    *
    * Starts the replication job specified by this ReplicationManager
    *
    *
    **/
   public void start( boolean iBypassInitialReplication )
         throws ReplicationException,
                ReplicationRecoveryAlertException,
                SessionMonitorException,
                ConnectionPoolException,
                SQLException,
                java.lang.InterruptedException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "start",
            new Object [] { new Boolean(iBypassInitialReplication) });
      }

        try {
         if (!iBypassInitialReplication) {
            replicateInitially();
         }

         // No timer runs in standalone mode or after initial replication has made the manager
         // unavailable.
         if (isAvailable() && !isStandalone()) {
            mySWTimer_ = new ReplicationTimer( this, myDbInfo_.getSyncWindow());   // from mirror metadata

            Connection tConn  = null;
            try {
               tConn = myConnPool_.getConnectionHP();
               // The state is set to waiting before the timer thread starts.
               repState_.setWaiting(tConn);
            }
            finally
            {
               myConnPool_.releaseConnection(tConn);
            }
            myTimerThread_ = new Thread(mySWTimer_);
            myTimerThread_.start();
        }
      }
      catch (ReplicationRecoveryAlertException rrae)
      {
               // Only alerts that report isCrashing() propagate. Any other alert from
               // replicateInitially ends start() normally, and the sync window timer is then not
               // started.
               if (rrae.isCrashing())
         {
            throw rrae;
         }
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "start", null);
      }
   }


   /**
    *
    * Conditions must be met before initially replicating:
    * 1.  ReplEnabled = Yes
    * 2.  The critical section could be entered
    *
    * Retries while the critical section state is unknown.
    *
    **/
   protected void replicateInitially()
          throws ReplicationRecoveryAlertException,
             ReplicationException,
             SessionMonitorException,
             ConnectionPoolException,
             SQLException,
             java.lang.InterruptedException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "replicateInitially", null);
      }

      ReplHALBState halbState = new ReplHALBState();

      if (!halbState.isAbleToReplicate(myDatabaseName_)) {
         if (DSYUtilities.tracingInfo())
         {
            DSYUtilities.traceInfo("ReplicationMgr",
               "replicateInitially","Case 1: ReplEnabled = No");
         }
      }
      else {
         if (DSYUtilities.tracingInfo())
         {
            DSYUtilities.traceInfo("ReplicationMgr",
               "replicateInitially","Case 2: ReplEnabled = Yes");
         }

         if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo("ReplicationMgr",
               "replicateInitially","Always replicate initially for 5307.");
         }

         boolean succeeded = true;
         int status = 0;

         do {
            succeeded = true;
            status = halbState.enterCriticalSection(myDatabaseName_,
               false);

            // entering the critical section failed
            if (status == 1) {
               // A refused entry ends the loop, since status is not 2, and replication is skipped.
               // Any status other than 1 or 2 counts as entered.
               halbState.setMode(0);
               succeeded = false;
            }

            // state of the critical section is unknown
            if (status == 2) {
               // An unknown state is first recorded as a failed entry. The loop then sleeps and
               // retries with no limit on attempts. An interrupt during the sleep propagates as
               // InterruptedException.
               succeeded = false;

               // mark critical section entry status as Failed.
               halbState.exitCriticalSection(myDatabaseName_,
                  false,
                  succeeded);
               halbState.setMode(1);

               // wait before retrying
               long sleepTime = halbState.getSleepTime( myDatabaseName_, 20000L );

               if ( DSYUtilities.tracingInfo() )
                  DSYUtilities.traceInfo("ReplicationMgr",
                    "replicateInitially","Network problem.  Sleep for "
                    + sleepTime + "ms.");

               Thread.sleep(sleepTime);

               if ( DSYUtilities.tracingInfo() )
                  DSYUtilities.traceInfo("ReplicationMgr",
                    "replicateInitially","Network problem.  Slept for "
                    + sleepTime + "ms.  Now try again.");
            }
         }
         while (status==2);

         try {
            // With immediate recovery on, a replicate() that finds a pending recovery runs
            // recover() instead of throwing "Recovery stands by". The finally block turns it back
            // off, so timer-driven runs only report a pending recovery.
            setImmediateRecovery(true);
            if (succeeded) {
               succeeded = false;
               int swVer = getVersion();

               if (DSYUtilities.tracingInfo()) {
                  DSYUtilities.traceInfo("ReplicationMgr",
                     "replicateInitially","getVersion() returned "
                     + swVer);
               }

               replicate();
               succeeded = true;
            }
         } finally {
            setImmediateRecovery(false);

            // Always runs, so the critical section is exited with the real outcome. This includes
            // a status of 1, where replicate() is never called and succeeded stays false.
            halbState.exitCriticalSection(myDatabaseName_,
               false,
               succeeded);
         }
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "replicateInitially", null);
      }
   }


   private void tablesReplicate()
   throws ReplicationException,
        SessionMonitorException,
        ConnectionPoolException,
        SQLException,
        Exception
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry("ReplicationMgr", "tablesReplicate", null);
      }

      // First apply the updates that need replicating on this mirror
      myDbMgr_.updatesToMirrors(version_);
      myDbMgr_.tablesReplicate( version_ );

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit("ReplicationMgr", "tablesReplicate", null);
      }
   }

   public String toString()
   {
      return new String( "ReplicationMgr for database "
         + myDatabaseName_ );
   }

   /**
    * Returns the replicationRecoveryMgr_.
    * @return ReplicationRecoveryMgr
    */
   public ReplicationRecoveryMgr getReplicationRecoveryMgr()
   {
      return replicationRecoveryMgr_;
   }

   /**
    * Sets the replicationRecoveryMgr_.
    * @param iReplicationRecoveryMgr The replicationRecoveryMgr_ to set
    */
   public void setReplicationRecoveryMgr(ReplicationRecoveryMgr iReplicationRecoveryMgr)
   {
      this.replicationRecoveryMgr_ = iReplicationRecoveryMgr;
   }


   public boolean isScheduledReplicationNeeded()
          throws ConnectionPoolException,
                SQLException
   {
      AsciiTracer.traceEntry( "isScheduledReplicationNeeded", CLASSNAME,
         null );

      Connection con = null;
      boolean needed;

      try
      {
         con = myConnPool_.getConnectionHP();

         // if recovery is set, need it
         if ( repState_.needRecovery(con) )
         {
            needed = true;
         }
         else
         {
            // needed once less than a minute of the sync window remains
            long lastReplUpdate = repState_.getUpdateTime(con);
            long replPeriod = myDbInfo_.getSyncWindow()*1000;
            long curTime = System.currentTimeMillis();
            long EXPIRE_SAFETY = 1000*60;    // have 1 minute to go before expire

            // The sync window is in seconds. For example, a 600 s window gives 600000 ms, so
            // replication is needed once 540000 ms have passed since the last update. A window of
            // 60 s or less makes the threshold zero or negative, so the result is true whenever
            // the update time is not in the future.
            needed = ( (curTime - lastReplUpdate) >= ( replPeriod - EXPIRE_SAFETY ) );
         }
      }
      finally
      {
         myConnPool_.releaseConnection(con);
      }

      AsciiTracer.traceExit( needed, "isScheduledReplicationNeeded", CLASSNAME );
      return needed;
   }
}
