package com.ibm.db2ess.repl;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.admin.servlet.RemoteServiceObject;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * This is class is maintains the state for a Mirror for High Availability and LoadBalancing.
 * This class is called by the SimpleReplicationEngine.
 */

public class ReplHALBState
{
  public final static String copyrightNotice = "Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government " +
            "Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
            "ADP Schedule Contract with Acme Corp.";

  private final static String dsyClassName_ = "ReplHALBState";
  /**
   * Wait in STANDBY mode, in milliseconds, returned by getSleepTime.
   */
  protected final static long INITIAL_STANDBY_WAITTIME = 5000;
  protected final static long INITIAL_NETWORK_TIMEOUT = 5000;  // in milliseconds
  /**
   * networkTimeout_ must exceed this before enterCriticalSection logs a failed block.
   */
  protected final static long NETWORK_TIMEOUT_ERROR_LIMIT =  20000;
  /**
   * Upper bound for doubling in networkTimeout(), which is 1800000 ms.
   */
  protected final static long MAX_NETWORK_TIMEOUT =  1000 * 60 * 30;  // 30 minutes in milliseconds

  // Name of the remote service used to alert recovery on the other servers.
  public final static String RECOVERY_ALERT_SERVICE_NAME = "adapter.rdb.ReplicationRecoveryMgr.enable";

  // Mode of the replication engine for a Mirror.
  // constants for  mode The values must be ascending numbers.
  public final static int HIBERNATION = 0;
  public final static int STANDBY = 1;
  public final static int REPLICATING = 2;

  // value return from Enter Critical section.
  public final static int OK = 0;
  public final static int SUBS_ALREADY_BLOCKED = 1;
  public final static int TIMEOUT = 2;

  /**
   * When false, every HA/LB check below is bypassed.
   */
  protected boolean enabled_ = true;
  protected long standbyWaitTime_ = INITIAL_STANDBY_WAITTIME;
  protected long networkTimeout_ = INITIAL_NETWORK_TIMEOUT;

  /**
   * Within this class only getSleepTime reads the mode.
   */
  protected int mode_ = HIBERNATION;

  protected ISyncServer syncServer_ = null;
  /**
   * One cached connection per instance, shared by both enterBlock phases and exitCriticalSection.
   */
  protected Connection mirrorConnection_ = null;
  protected int mirrorOldIsolation_ = Connection.TRANSACTION_REPEATABLE_READ;
  protected String mirrorDbName_ = null;

  /**
   * Starts non-null so that logError can always call toString on it. Each failure path overwrites
   * it, so logged messages show the most recent cause.
   */
  Exception lastException_ = new Exception("unknown reason");

  boolean isServer_ = true;

  /**
   * Constructor.  The replication engine sets the initial mode to HIBERNATION.
   * The no-argument form assumes the replication engine is running on a server.
   */
  public ReplHALBState()
  {
    this(true);
  }

  public ReplHALBState(boolean iIsServer)
  {
    // The sync server is fetched once, at construction, and reused for every check.
    syncServer_ = ServerGroupFactory.getSyncServer();
    mode_ = HIBERNATION;
    isServer_ = iIsServer;
  }

  /**
   * Test to see if all of the conditions to allow replication are correct.
   * This method is called by the replication engine to check replication is
   * enabled in the Adapter and whether the Subscription is blocked or not.
   * @return true if Replication in the ISyncServer is enabled and
   *   Replication in the Subscription is enabled.
   */
  public boolean isAbleToReplicate(String iMirrorDbName)
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "isAbleToReplicate", msgArgs);
    }

    if (!enabled_)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "isAbleToReplicate",
                     "Repl HA/LB has been disabled.");
      }
      if (DSYUtilities.tracingExit())
      {
        DSYUtilities.traceExit(getClass().getName(), "isAbleToReplicate", msgArgs);
      }

      // When HA/LB is disabled, replication is always allowed, without checking server replication
      // or subscription blocking.
      return true;
    }

    boolean replEnabled =  false;
    boolean blocked =  false;
    try
    {
      replEnabled = syncServer_.getReplication();
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "isAbleToReplicate",
                     "replEnabled=" + replEnabled);
      }

      blocked = syncServer_.getBlocked();   // Check subscription blocking here.
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "isAbleToReplicate",
                     "blocked=" + blocked);
      }


    }
    catch (Exception e)
    {
      lastException_ = e;
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "isAbleToReplicate",
                     e.toString());
      }
      if (DSYUtilities.tracingExit())
      {
        DSYUtilities.traceExit(getClass().getName(), "isAbleToReplicate", msgArgs);
      }
      // If the server state cannot be read, replication is refused and the cause is kept in
      // lastException_.
      return false;
    }

    boolean limitedByDPropR = limitedByDPropR(iMirrorDbName);

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "isAbleToReplicate", msgArgs);
    }

    if (DSYUtilities.tracingInfo())
    {
      DSYUtilities.traceInfo(getClass().getName(), "isAbleToReplicate",
                   "replEnabled=" + replEnabled + " blocked=" + blocked +
                   " limitedByDPropR=" + limitedByDPropR + "" +
                   "");
    }

    return replEnabled && !blocked && !limitedByDPropR;
  }


  /**
   * This method is called by the SimpleReplicationEngine when the engine could not replicate data
   * due to a reason.
   * @param iMirrorDbName the logical name of the Mirror database whose sync window is used
   * when not in STANDBY mode.
   * @param iTime the value on which this method will return if Repl HA/LB is disabled.
   * @return the duration to sleep.
   */
  public long getSleepTime(String iMirrorDbName, long iTime)
    throws SQLException
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "getSleepTime", msgArgs);
    }

    if (!enabled_)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "getSleepTime",
                     "Repl HA/LB has been disabled.");
      }
      if (DSYUtilities.tracingExit())
      {
        DSYUtilities.traceExit(getClass().getName(), "getSleepTime", msgArgs);
      }

      return iTime;
    }

    long result = 0;
    if (mode_ == STANDBY)
    {
      // In STANDBY the fixed standby wait is used instead of the mirror's sync window.
      result = standbyWaitTime_;  // This is in milliseconds.
    }
    else
    {
      RDbInfo rdbInfo = MetaData.getMirrorByName(iMirrorDbName);

      // The sync window is in seconds, for example 60 gives a 60000 ms sleep.
      result =  rdbInfo.getSyncWindow() * 1000; //  milliseconds
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "getSleepTime", msgArgs);
    }

    return result;

  }


  /**
   * Sets the current mode - HIBERNATION, STANDBY or REPLICATING.
   * @param iMode thie value for the new mode of the replication engine.
   */
  public void setMode(int iMode)
  {
    mode_ = iMode;
  }

  // ReplHALB obtains a Connection for blocking/waiting.  The blocking/waiting
  // must be done to the Mirror database.
  // Do nothing if there is a cached Connection.
  /**
   * Get a Connection for blocking or waiting and cache the Connection object as
   * a member of the instance of this class.
   * Throw an exception if the Connection is not obtained.
   * If this method is called a second time and a Connection has already
   * been obtained, it simply returns the existing Connection that was obtained first
   * and cached.
   * @param iMirrorDbName the logical name of the Mirror database.
   * @return a Connection object for the iMirrorDbName with auto-commit = false.
   * @throws Exception if it fails to get/establish a Connection for the Mirror.
   */
  public Connection getConnectionForBlocking(String iMirrorDbName)
    throws Exception
  {
    return getConnectionForBlocking ( iMirrorDbName, null);
  }

  public Connection getConnectionForBlocking(String iMirrorDbName, ConnectionFactory iMirrorDsyDatabase)
    throws Exception
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "getConnectionForBlocking", msgArgs);
    }

    // On a cache hit the existing connection is returned even if iMirrorDbName differs, and
    // mirrorDbName_ is not updated. The connection must be released before it is requested for
    // another mirror.
    if (mirrorConnection_ != null)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "getConnectionForBlocking",
                     "Cache hit.  Do nothing.");
      }
    }
    else
    {
      // Recorded before connecting so that releaseBlockingConnection looks up the same mirror to
      // return the connection to its pool.
      mirrorDbName_ = iMirrorDbName;
      Mirror mirror = MetaData.getMirrorByName(mirrorDbName_);
      ConnectionFactory fact = ((DataSource)mirror).connect();
      mirrorConnection_ = fact.getConnection();
      if (mirrorConnection_ == null)
      {
        String message = Messages.getText(Messages.DSYG001E,
          new Object[]{ "5269 MDAC DSYDatabase.getConnection() returned null.  " +
                                  "Mirror DB Name = " + ((DataSource)mirror).getName() });
        logInternalError(getClass().getName(), "getConnectionForBlocking", message);
        Exception e = new Exception(message);
        dumpStack(e);
        if (DSYUtilities.tracingExit())
        {
          DSYUtilities.traceExit(getClass().getName(), "getConnectionForBlocking", msgArgs);
        }
        throw e;
      }

      try
      {
        // With auto-commit off, all blocking work stays in one transaction until
        // releaseBlockingConnection commits or rolls it back.
        mirrorConnection_.setAutoCommit(false);
      }
      catch (SQLException se)
      {
        lastException_ = se;

        if (DSYUtilities.tracingInfo())
        {
          DSYUtilities.traceInfo(getClass().getName(), "getConnectionForBlocking",
            "setAutoCommit(false) failed.  Go to Standby mode for " + se);
        }
        Connection conn = mirrorConnection_;
        mirrorConnection_ = null;
        try
        {
          fact.release(conn);
        }
        catch (Exception e)
        {
          if (DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo(getClass().getName(), "getConnectionForBlocking",
              "Could not release the Blocking connection " + e + " database=" + mirrorDbName_);
          }
        }
        throw se;
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "getConnectionForBlocking", msgArgs);
    }

    return mirrorConnection_;
  }

  // Rollback is regarded an abnormal termination.
  /**
   * Commit the Transaction and finally return the Ccnnection to the Connection pool.
   */
  public void releaseBlockingConnection()
  {
    // A plain release counts as a normal end, so it commits.
    releaseBlockingConnection(true);
  }

  /**
   * Release a Connection for blocking or waiting for a Mirror.
   * This method commits (or rolls back) a Transaction before returning the Connection
   * to the Connection pool for the Mirror.
   * The Connection is kept in a member field of this class.
   * It is assumed that the Connection has auto-commit = false
   * by the caller of getConnectionForBlocking().
   */
  public void releaseBlockingConnection(boolean iCommit)
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "releaseBlockingConnection", null);
    }

    if (mirrorConnection_ != null)
    {
      // Commit or roll back the Mirror connection.
      try
      {
        if (iCommit)
        {
          mirrorConnection_.commit();
        }
        else
        {
          mirrorConnection_.rollback();
        }
        // Auto-commit is restored before the connection goes back to the pool. If this fails after
        // a successful commit, the rollback below runs on an already committed transaction.
        mirrorConnection_.setAutoCommit(true);
      }
      catch (SQLException se1)
      {
        lastException_ = se1;

        if (DSYUtilities.tracingInfo())
        {
          DSYUtilities.traceInfo(getClass().getName(), "releaseBlockingConnection",
                       "controlDBConnection_.commit() failed " + 
                       se1 + " database=" + mirrorDbName_);
        }

        logDatabaseError(getClass().getName(), "releaseBlockingConnection", se1);

        try
        {
          mirrorConnection_.rollback();
        }
        catch (SQLException se2)
        {
          lastException_ = se2;

          if (DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo(getClass().getName(), "releaseBlockingConnection",
              "mirrorConnection_.rollback() failed " + se2 +
              " database=" + mirrorDbName_);
          }

          logDatabaseError(getClass().getName(), "releaseBlockingConnection", se2);
        }

        try
        {
          mirrorConnection_.setAutoCommit(true);
        }
        catch (SQLException se3)
        {
          lastException_ = se3;
          logDatabaseError(getClass().getName(), "releaseBlockingConnection", se3);
        }
      }
      // The connection is returned to the pool even if commit or rollback failed. A failure here
      // is only traced.
      try
      {
        Mirror mirror = MetaData.getMirrorByName(mirrorDbName_);
        ConnectionFactory fact = ((DataSource)mirror).connect();

        fact.release(mirrorConnection_);
      }
      catch (Exception e)
      {
        if (DSYUtilities.tracingInfo())
        {
          DSYUtilities.traceInfo(getClass().getName(), "releaseBlockingConnection",
                       "Could not release the Blocking connection connection after replication" +
                       mirrorDbName_);
        }

      }


      // Cleared in every case so the next getConnectionForBlocking fetches a fresh connection.
      mirrorConnection_ = null;
    }
    else
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "releaseBlockingConnection",
                     "controlDBConnection_=null database=" + mirrorDbName_);
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "releaseBlockingConnection", null);
    }
  }

  /**
   * This marks the beginning of the Critical Section for the replication and uses
   * the Factory class BlockMechanism to set up the preparation for replication.
   * <p> If a Connection for blocking has not yet been obtained, it gets a Connection
   *     and caches it as a member field of this class.
   * <p> Also, auto-commit of the Connection is set to false.
   * @param  iMirrorDbName This is a String of the logical name of the Mirror database.
   * @param  iReplicationOnDemand This is a boolean indicating whether the
   *         replication is a part of 'Refresh' operation or not.  If a significant
   *         part of the degree of concurrency depends on the differentiation of
   *         'Refresh' and 'Synronize', instances of this class can be separated
   *         to Hashtables;  one for Refresh and the other for Synchronize.
   * @return OK if there is nothing to prevent the replication.
   *         TIMEOUT if there is anything to prevent the replication.
   *         The caller can use the PDA information to identify what is happening in the
   *         server regarding the Subscription to which the current instance of the
   *         replication engine is belonging.
   * @throws SQLException if the Transaction fails and a rollback is initiated
   *                      during a wait-on-timeout loop.
   */
  public int enterCriticalSection(String iMirrorDbName, boolean iReplicationOnDemand)
    throws SQLException
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "enterCriticalSection", msgArgs);
    }

    if (!enabled_)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "enterCriticalSection",
                     "Repl HA/LB has been disabled.");
      }
      if (DSYUtilities.tracingExit())
      {
        DSYUtilities.traceExit(getClass().getName(), "enterCriticalSection", msgArgs);
      }

      // When disabled, no connection is obtained and no blocking is done. exitCriticalSection then
      // also returns at once.
      return OK;
    }

    int status = OK;
    try
    {
      getConnectionForBlocking(iMirrorDbName);
    }
    catch (Exception e)
    {
      lastException_ = e;

      if (DSYUtilities.tracingException())
      {
        DSYUtilities.traceException(getClass().getName(), "enterCriticalSection", e);
      }
      // A failure to get a connection becomes TIMEOUT without growing networkTimeout_, so it never
      // reaches the logging threshold by itself.
      status = TIMEOUT;
    }

    if (status == OK)
    {
      // First wait for staging to complete, then start replicating.
      status = enterBlock(iMirrorDbName, mirrorConnection_, iReplicationOnDemand, true);
      // networkTimeout_ only passes this limit after repeated failures. Starting at 5000 ms,
      // failures double it to 10000, 20000, then 40000, so the error is logged from the third
      // consecutive failing block call on. Earlier timeouts are retried quietly.
      if (status != OK && networkTimeout_ > NETWORK_TIMEOUT_ERROR_LIMIT)
      {
        logError(iMirrorDbName);
        // The null check is needed because enterBlock releases and clears mirrorConnection_
        // whenever a block call throws. The connection stays open only when the failure came from
        // BlockMechanism.getSingleInstance or the mirror lookup, and then this rollback ends its
        // transaction.
        if (mirrorConnection_ != null)
          mirrorConnection_.rollback();
        return status;
      }

      // status is TIMEOUT or OK;
      if (status == OK)
      {
        status = enterBlock(iMirrorDbName, mirrorConnection_, iReplicationOnDemand, false);
        if (status != OK && networkTimeout_ > NETWORK_TIMEOUT_ERROR_LIMIT)
        {
          logError(iMirrorDbName);
        }
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "enterCriticalSection", msgArgs);
    }

    return status;
  }

  private void logError(String iMirrorDbName)
  {
    String[] msgD035Args = new String[]{ iMirrorDbName, lastException_.toString()};
    String message = Messages.getText(Messages.DSYD035E, msgD035Args);
    // Traced under the enterCriticalSection name because that method is the only caller.
    DSYUtilities.traceError(getClass().getName(), "enterCriticalSection", message);
    DSYDatabase.getSingleInstance().log(Messages.DSYD035E, msgD035Args,
                                                      null, null, iMirrorDbName);
  }

  // Either waits for staging to complete or starts replicating on the given Connection.
  protected int enterBlock(String iMirrorDbName, Connection iBlockConnection,
                           boolean iReplicationOnDemand, boolean waitForStagingToComplete)
    throws SQLException
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "enterBlock", msgArgs);
    }

    int status = OK;
    BlockMechanism blockMech = null;
    try
    {
      // isServer_ selects which BlockMechanism instance is used.
      blockMech = BlockMechanism.getSingleInstance(isServer_);
    }
    catch (Exception e)
    {
      lastException_ = e;
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "enterBlock",
          "Go to Standby mode for an Exception " +
          " from BlockMechanism.getSingleInstance(true) " +
          e + " database=" + iMirrorDbName);
      }

      status = TIMEOUT;
    }

    if (status == OK)
    {
      Mirror mirror = MetaData.getMirrorByName(iMirrorDbName);

      if (mirror == null)
      {
        lastException_ = new Exception(Messages.getText(Messages.DSYG001E,
          new Object[]{ "6411:MDAC DSYDatabase.getMirrorDatasourceObject returned null " +
                         " iMirrorDbName=" + iMirrorDbName}));
        // A missing mirror is reported as SUBS_ALREADY_BLOCKED and does not grow networkTimeout_.
        // The cached connection is left open for the caller to roll back or release.
        status = SUBS_ALREADY_BLOCKED;
      }
      else
      {
        String mirrorDbId = ((Domain)mirror).getId();
        try
        {
          if (waitForStagingToComplete)
          {
            // The staging wait and startReplicating both run on the same blocking connection and
            // its open transaction.
            blockMech.waitForStagingToComplete(mirrorDbId, iBlockConnection, networkTimeout_);
            // Make sure to rollback after a previous wait request in hope of
            // of getting most recent staged changes.
            mirrorConnection_.rollback();
          }
          else
          {
            blockMech.startReplicating(mirrorDbId, iBlockConnection, iReplicationOnDemand,
                                       networkTimeout_);
          }

        }
        catch (Exception e)
        {
          lastException_ = e;
          // Releasing with rollback clears mirrorConnection_. The caller then sees a null
          // connection: enterCriticalSection skips its rollback, and exitCriticalSection skips
          // finishedReplicating.
          releaseBlockingConnection(false); // release with rollback
          // Grows networkTimeout_ so the next attempt waits longer. This returns TIMEOUT, or
          // SUBS_ALREADY_BLOCKED once the 30 minute cap is reached.
          status = networkTimeout();
          if (DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo(getClass().getName(), "enterBlock",
              "Caught an Exception " +
              " from  blockMech.startReplicating " +
              e + " database=" + iMirrorDbName + " status=" + status);
          }
        }

        if (status == OK)
        {
          // A successful phase halves the timeout, but only while it is above 5000 ms. For example
          // 40000 goes to 20000, 10000, then 5000 and stays. A value such as 7000 set through
          // setTimeout becomes 3500 and then stays there. A fully successful critical section runs
          // two phases and so can halve twice.
          if (networkTimeout_ > INITIAL_NETWORK_TIMEOUT)
            networkTimeout_ = networkTimeout_ / 2;
        }

        if (DSYUtilities.tracingInfo())
        {
          DSYUtilities.traceInfo(getClass().getName(), "enterBlock",
            "standbyWaitTime_=" + standbyWaitTime_);
          DSYUtilities.traceInfo(getClass().getName(), "enterBlock",
            "networkTimeout_=" + networkTimeout_);
        }
      }
    }


    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "enterBlock", msgArgs);
    }

    return status;
  }


  public void setTimeout(Integer iTimeout)
  {
    Object[] msgArgs = new Object[] {iTimeout};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "setTimeout", msgArgs);
    }

    // A null timeout keeps the current value, which may already have been grown or shrunk by
    // earlier calls.
    if (iTimeout ==  null)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "setTimeout",
          "6305: Take the default: " + networkTimeout_ + " ms");
      }
    }
    else
    {
      // iTimeout is in seconds, for example 30 gives 30000 ms. There is no clamp here: a value at
      // or above MAX_NETWORK_TIMEOUT makes the first failure return SUBS_ALREADY_BLOCKED.
      networkTimeout_ =  iTimeout.longValue() * 1000;

      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "setTimeout",
          "6305: set networkTimeout_ to " + networkTimeout_ + " ms");
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "setTimeout", msgArgs);
    }
  }


  /**
   * The caller of this method is enterBlock().  This method doubles the
   * networkTimeout_ up to MAX_NETWORK_TIMEOUT and
   * returns an int of wheter the networkTimeout_ time is extended or not.
   * @return TIMEOUT (tentatively 2) if the networkTimeout_ is extented.
   *         SUBS_ALREADY_BLOCKED (tentatively 1) if the networkTimeout_ has already
   *         been extented to the extent meaning the Subscription is not
   *         replicating.
   */
  protected int networkTimeout()
  {
    int status = TIMEOUT;
    // Each failure doubles the timeout: 5000, 10000, ... 1280000, then 2560000, which is clamped
    // to 1800000. The next failure at the cap returns SUBS_ALREADY_BLOCKED instead of TIMEOUT.
    if (networkTimeout_ < MAX_NETWORK_TIMEOUT)
    {
      networkTimeout_ = networkTimeout_ * 2;
      if (networkTimeout_ > MAX_NETWORK_TIMEOUT)
        networkTimeout_ = MAX_NETWORK_TIMEOUT;

      status = TIMEOUT;
    }
    else
    {
      status = SUBS_ALREADY_BLOCKED;
    }

    return status;
  }


  /**
   * This is the end marker of the critical section for replication
   * for HA/LB.
   * <p> Call finishedReplicating() on Blocking Mechanism
   * <p> If mirrorConnection_ is null, finishedReplicating() is not called.
   * @param iReplicationOnDemand indicate whether the replication is 'refresh'
   *        type or not.  A HA/LB solution must differentiate 'refresh' and
   *        'synchronize' types of replication.
   * @throws SQLException if the Transaction fails and a rollback is initiated.
   */
  public void exitCriticalSection(String iMirrorDbName, boolean iReplicationOnDemand,
                                  boolean iSucceeded)
    throws SQLException
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "exitCriticalSection", msgArgs);
    }

    if (!enabled_)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(getClass().getName(), "exitCriticalSection",
                     "Repl HA/LB has been disabled.");
      }
      if (DSYUtilities.tracingExit())
      {
        DSYUtilities.traceExit(getClass().getName(), "exitCriticalSection", null);
      }

      return;
    }

    BlockMechanism blockMech = null;
    try
    {
      blockMech = BlockMechanism.getSingleInstance(isServer_);
    }
    catch (Exception e)
    {
      lastException_ = e;
      logInternalError(getClass().getName(),
                       "exitCriticalSection",
                       "BlockMechanism.getSingleInstance failed " +
                       e + " database=" + iMirrorDbName);
      dumpStack(e);
    }

    Mirror mirror = MetaData.getMirrorByName(iMirrorDbName);
    if (mirror == null)
    {
      lastException_ = new Exception(Messages.getText(Messages.DSYG001E,
        new Object[]{ "6411:MDAC DSYDatabase.getMirrorDatasourceObject returned null " +
                       " iMirrorDbName=" + iMirrorDbName}));
    }
    else
    {
      String mirrorDbId = ((Domain)mirror).getId();
      try
      {

        // mirrorConnection_ is null when enterCriticalSection could not get a connection or
        // enterBlock released it after a failure.
        if (mirrorConnection_ != null)
        {
          blockMech.finishedReplicating(mirrorDbId, mirrorConnection_, iReplicationOnDemand,
                                        iSucceeded);
        }
        else if (DSYUtilities.tracingInfo())
        {
          DSYUtilities.traceInfo(getClass().getName(), "exitCriticalSection",
            "5269 controlDBConnection_ is null.  It does not call " +
            "BlockMechanism.finishedReplicating " +
            "because BlockMechanism.startReplicating was not called.");
        }
      }
      catch (Exception e)
      {
        lastException_ = e;
        logInternalError(getClass().getName(),
                         "exitCriticalSection",
                         "BlockMechanism.finishedReplicating failed " +
                         e + " database=" + iMirrorDbName);
        dumpStack(e);
      }
    }

    // Commits when replication succeeded and rolls back otherwise. This runs even when
    // finishedReplicating failed or the mirror was not found.
    releaseBlockingConnection(iSucceeded);

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "exitCriticalSection", msgArgs);
    }
  }


  /**
   * Check whether data source is limited by DProp includes when a Subscription
   * is auto-stopped.
   * @return always false in this implementation.
   */
  protected boolean limitedByDPropR(String iMirrorDbName)
  {
    Object[] msgArgs = new Object[] {iMirrorDbName};
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(getClass().getName(), "limitedByDPropR", msgArgs);
    }

    // Always false here, so isAbleToReplicate depends only on the replication and blocking flags.
    boolean limited =  false;

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(getClass().getName(), "limitedByDPropR", msgArgs);
    }

    return limited;
  }

  public static void alertRecoveryOnOtherServers(String iMirrorDbName)
  {
    final String dsyMethodName_ = "alertRecoveryOnOtherServers";
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(dsyClassName_, dsyMethodName_, null);
    }

    // Signal the Recovery Mgr on each other alive, unblocked,
    // replication-enabled server.
    boolean succeeded = true;
    List serverVect = null;
    try
    {
      // If the server list cannot be read, no server is alerted.
      serverVect = ServerGroupFactory.getServerGroup().getAliveUnblockedReplEnabledServers();
    }
    catch (Exception e)
    {
      if (DSYUtilities.tracingError())
      {
        DSYUtilities.traceError(dsyClassName_, dsyMethodName_, e.toString());
      }

      succeeded = false;
    }

    if (succeeded)
    {
      ISyncServer thisServer = ServerGroupFactory.getSyncServer();
      Iterator serverEnum = serverVect.iterator();
      while (serverEnum.hasNext())
      {
        ISyncServer server = (ISyncServer) serverEnum.next();
        // This server is skipped. Only the other servers in the list get the alert.
        if (!server.equals(thisServer))
        {
          try
          {
            // A failure for one server is traced and the loop goes on to the rest.
            RemoteServiceObject rso = InterServerCommunicatorFactory.getRemoteService(server,
                          ReplHALBState.RECOVERY_ALERT_SERVICE_NAME);
            rso.execute(new Object[]{iMirrorDbName});
          }
          catch (Exception e)
          {
            if (DSYUtilities.tracingError())
            {
              DSYUtilities.traceError(dsyClassName_, dsyMethodName_, e.toString());
            }
          }
        }
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(dsyClassName_, dsyMethodName_, null);

    }

  }


  //---------- Log methods ----------
  public static void logDatabaseError(String iClassName, String iMethodName, SQLException se)
  {
    SimpleReplicationEngine.logDatabaseError(iClassName, iMethodName, se);
  }

  /**
   * Only the class, method and message are passed on.
   */
  public void logInternalError(String iClassName, String iMethodName, String iMessage)
  {
    // The subscription and mirror database names are not known here,
    // so null is passed for both.
    String mirrorDbName = null;
    String subsName = null;

    SimpleReplicationEngine.logInternalError(iClassName, iMethodName, iMessage, subsName,
                                             mirrorDbName);
  }

  /**
   * Synchronized on the class, so concurrent stack dumps from different instances do not
   * interleave.
   */
  public synchronized static void dumpStack(Exception e)
  {
    LogErrorMgr.logError(1, 1, null, null, null, e);
  }

}
