package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.server.events.SyncServerEventHandler;
import com.ibm.mobileservices.admin.server.events.SyncServerMessageBuildingEvent;
import com.ibm.mobileservices.admin.server.events.SyncServerReplicationEvent;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Class ReplicationDbMgr
 *
 *  Manages replication for one database: moves staged client updates to
 * the mirrors, maintains the GLOBALCV and tuple version tables and
 * assembles synchronize results for the tables of the database.
 *
 * A transaction lock is provided so that callers can serialize
 * replication work.
 */
public class ReplicationDbMgr
{
  public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) " +
        "Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US " +
        "Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP " +
        "Schedule Contract with IBM Corp.";

  private static final String CLASSNAME = "ReplicationDbMgr";
  private ReplicationMgr myRepMgr_ = null;

  private RDbInfo myDbInfo_;
  private String myDatabaseName_;
  private RDbReplicationState repState_ = null;
  private ConnectionPool myConnPool_ = null;

  /**
   * myConnection_ is the single connection shared by a replication step and its helpers. Each step
   * borrows it on entry, then releases and nulls it in finally, so two steps must not run at once
   * on one instance. The transaction lock is there to serialize them.
   */
  private Connection myConnection_ = null;
  private Hashtable myTableMgrs_ = new Hashtable();
  //Mirror name (String) --> Max Tuple Version (Integer)
  private Hashtable maxTupleVersions_ = new Hashtable();
  private boolean recoverStart_ = false;
  private ReplicationEngine myRepEngine_ = null;
  private Object myTransactionLock_ = new Object();
  private boolean isTransactionLocked_ = false;
  private int newCVPruneDay_ = 0;
  private int lastCVPruneDay_ = -1; //No day should be -1
  private int cVPruneVersion_;

  /**
   * Constructor
  @param iRDbInfo RdbInfo
   @param iReplicationMgr  ReplicationMgr
   */
  public ReplicationDbMgr (RDbInfo iRDbInfo, ReplicationMgr iReplicationMgr)
  {
    myDbInfo_ = iRDbInfo;
    myDatabaseName_ = myDbInfo_.getName ();
    myRepMgr_ = iReplicationMgr;
    // Replication state is looked up by database name, so managers for the same database share it.
    repState_ = RDbSessionMonitor.getRDbReplicationStateInstance (myDatabaseName_);
    if (DSYUtilities.tracingConstructor ())
      DSYUtilities.traceConstructor (CLASSNAME, new Object[] {iRDbInfo, iReplicationMgr});
  }

  //******************************************************************//
  //                          INTERFACE METHODS
  //******************************************************************//

  /**
* Method addGCVEntry
 * Adds a new entry into the GLOBALCV table.
 *
 * @param iConn    a Connection
 * @param iSWVer   the replication version
 */
  private void addGCVEntry (Connection iConn, int iSWVer)
        throws SQLException
  {
    String verStr = String.valueOf (iSWVer);
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "addGCVEntry", new Object[] {iConn, verStr});
    ResultSet rs = null;
    Statement stmt = null;
    PreparedStatement pStmt = null;
    try {
      // The insert runs in its own transaction. Autocommit is turned back on in finally whether or
      // not the insert succeeded.
      iConn.setAutoCommit (false);
      stmt = iConn.createStatement ();
      String query = "INSERT INTO " +
            DSYDatabase.getSchema() + ".GLOBALCV" +
            "(VERSION,COUNT,REPL_DATE) " +
            "VALUES(" + verStr + ",0,CURRENT DATE)";
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "addGCVEntry", null, query);
      try {
        // SQLCODE -803 is a duplicate key, meaning a GLOBALCV row for this version already exists,
        // for example when replication for the same version is repeated. The commit still follows.
        // Any other error rolls back and is rethrown.
        stmt.executeUpdate (query);
      } //end try
      catch (SQLException ins) {
        // No error because dup version implies nothing to be done
        if (ins.getErrorCode () != -803) throw ins;
      }
      iConn.commit ();
    }
    catch (SQLException e) {
      if (DSYUtilities.tracingException ())
        DSYUtilities.traceException (CLASSNAME, "addGCVEntry", e);
      try {
        iConn.rollback ();
      }
      catch (SQLException x) {}
      // Throw the exception once more
      throw e;
    }
    finally {
      if (rs != null) {
        rs.close ();
        rs = null;
      }
      if (stmt != null) {
        stmt.close ();
        stmt = null;
      }
      if (pStmt != null) {
        pStmt.close ();
        pStmt = null;
      }
      iConn.setAutoCommit (true);
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "addGCVEntry", null);
  }  //addGCVEntry

  /**
   * Creates the REVISIONS table using a pooled connection.
   */
  private void createRevisionsTable () throws ConnectionPoolException, SQLException
  {
    Connection conn = null;
    try {
      conn = myConnPool_.getConnectionHP ();
      createRevisionsTable (conn);
    }
    finally {
      myConnPool_.releaseConnection (conn);
    }
  }

  /**
   * Creates the REVISIONS table; an already existing table is not an error.
   */
  void createRevisionsTable (Connection iConn)
        throws SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "createRevisionsTable", new Object[] {iConn});
    Connection conn = null;
    Statement stmt = null;
    try {
      conn = iConn;
      stmt = conn.createStatement ();
      String query = "CREATE TABLE " +
            DSYDatabase.getSchema() + ".REVISIONS" +
            " (SUFFIX CHAR(16) NOT NULL," +
            " LEVEL INT NOT NULL," +
            " PRIMARY KEY (SUFFIX))";
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "createRevisionsTable", null, query);
      stmt.executeUpdate (query);
    }
    catch (SQLException d) {
      //Table exists already error, ignore this error
      if (d.getErrorCode () != -601) {
        DSYUtilities.traceException (CLASSNAME, "createRevisionsTable", d);
        throw d;
      }
    }  //end catch
    finally {
      try     {
        if (stmt != null) stmt.close ();
      }
      catch (Exception ignore) {}
    } //end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "createRevisionsTable", null);
  }  //createRevisionsTable


  /**
   *  deleteRevisionLevel
   */
  void deleteRevisionLevel (String iSuffix, Connection iConn)
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "deleteRevisionLevel", new Object[] {iSuffix, iConn});
    Statement stmt = null;
    try {
      stmt = iConn.createStatement ();
      String query = "DELETE FROM " +
            DSYDatabase.getSchema() + ".REVISIONS WHERE SUFFIX = '" + iSuffix + "'";
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "deleteRevisionLevel", null, query);
      // A missing row is not an error, and every SQLException is swallowed, so callers never learn
      // whether a row was deleted.
      stmt.executeUpdate (query);
    }
    catch (SQLException d) {}  //end catch
    finally {
      try     {
        if (stmt != null) stmt.close ();
      }
      catch (Exception ignore) {}
    } //end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "deleteRevisionLevel", null);
  }  //deleteRevisionLevel


  //
  // GETTER  METHODS
  //

  /**
   * Method getConnectionPool
   * @return  ConnectionPool
   */
  ConnectionPool getConnectionPool ()
  {
    return myConnPool_;
  }

  public String getIdentifyDeletesSQL (String iTableName, int iSWVer)
  {
    String tStr = null;
    ReplicationTableMgr tTableMgr = (ReplicationTableMgr)myTableMgrs_.get (iTableName);
    // A table with no manager gives null, as do the two methods below.
    if (tTableMgr != null) tStr = tTableMgr.getIdentifyDeletesSQL (iSWVer);
    return tStr;
  }

  public String getIdentifyInsertsSQL (String iTableName, int iSWVer)
  {
    String tStr = null;
    ReplicationTableMgr tTableMgr = (ReplicationTableMgr)myTableMgrs_.get (iTableName);
    if (tTableMgr != null) tStr = tTableMgr.getIdentifyInsertsSQL (iSWVer);
    return tStr;
  }

  public String getIdentifyUpdatesSQL (String iTableName, int iSWVer)
  {
    String tStr = null;
    ReplicationTableMgr tTableMgr = (ReplicationTableMgr)myTableMgrs_.get (iTableName);
    if (tTableMgr != null) tStr = tTableMgr.getIdentifyUpdatesSQL (iSWVer);
    return tStr;
  }

  /**
   * Method getMinCV
   *
   * @return   int
   */
  private int getMinCV ()
        throws SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "getMinCV", null);
    // With no table managers the result stays Integer.MAX_VALUE. Each table is queried on
    // myConnection_, so the caller must have set it.
    int ret = Integer.MAX_VALUE;
    Enumeration tEnum = myTableMgrs_.elements ();
    while (tEnum.hasMoreElements()) {
      ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.nextElement ();
      ret = Math.min (ret, tMgr.getMinCV (myConnection_));
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "getMinCV", new Object[] {new Integer (ret)});
    return ret;
  }  //getMinCV

  /**
   * Method getMaxTV
   *
   * @param    iPrinciple          a  String
   * @param    iLookups            a  Vector
   *
   * @return   int
   */
  public int getMaxTV (String iPrinciple, Vector iLookups)
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "getMaxTV", new Object[] {iPrinciple});
    int ret, newTV;
    // Every name looked up here must have been recorded through setMaxTV, because the stored
    // Integer is unboxed with no null check. For example, a principal at 12 with lookups at 15 and
    // 9 gives 15.
    ret = ((Integer)maxTupleVersions_.get (iPrinciple)).intValue ();
    if (iLookups != null) {
      for (Enumeration enumeration = iLookups.elements (); enumeration.hasMoreElements(); )
        if ((newTV = ((Integer)maxTupleVersions_.get (enumeration.nextElement ())).intValue ()) > ret)
          ret = newTV;
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "getMaxTV", new Object[] {new Integer (ret)});
    return ret;
  }  //getMaxTV


  /**
   * Method getOutputVersion
   * Return the output version held by the ReplicationMgr
   * @return   int
   */
  int getOutputVersion ()
  {
    return (myRepMgr_.getOutputVersion ());
  }  //getOutputVersion

  /**
   * Method getReplicationEngineState
   * Use the session monitor to get replication engine state
   * @param    iConn               a  Connection
   *
   * @return   int
   *
   * @throws   SessionMonitorException
   */
  public int getReplicationEngineState (Connection iConn)
        throws SessionMonitorException
  {
    return (repState_.getReplicationEngineState (iConn));
  } //getReplicationEngineState


  /**
   * Method getRevisionLevel
   *
   * @param    iSuffix             a  String
   *
   * @return   int
   *
   * @throws   ReplicationException
   *
   */
  public int getRevisionLevel (String iSuffix)
        throws ReplicationException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "getRevisionLevel", new Object[] {iSuffix});
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    int ret = 0;
    try {
      conn = myConnPool_.getConnectionHP ();
      stmt = conn.createStatement ();
      String query = "SELECT LEVEL FROM " +
            DSYDatabase.getSchema() + ".REVISIONS WHERE SUFFIX = '" + iSuffix + "'";
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "getRevisionLevel", null, query);
      rs = stmt.executeQuery (query);
      // A suffix with no row reads as level 0. Any failure, including failure to get a connection,
      // surfaces as ReplicationException naming the database.
      if (rs.next ()) {
        ret = rs.getInt (1);
      }
    } catch (Exception e) {
      DSYUtilities.traceException (CLASSNAME, "getRevisionLevel", e);
      throw new ReplicationException ("Unable to read Revisions table for database " + myDatabaseName_);
    } finally {
      try {
        if (rs != null)    rs.close ();
        if (stmt != null)  stmt.close ();
      }
      catch (Exception ignore) {}
      myConnPool_.releaseConnection (conn);
    }  //end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "getRevisionLevel", new Object[] {new Integer (ret)});
    return ret;
  }  //getRevisionLevel

  /**
   * Waits until the transaction lock is free and takes it.
   * @return false if interrupted while waiting
   */
  boolean getTransactionLock ()
  {
    synchronized (myTransactionLock_) {
      // The flag is checked again after each wakeup, because another thread may take the lock
      // first.
      while (isTransactionLocked_) {
        try {
          if (DSYUtilities.tracingInfo ())
            DSYUtilities.traceInfo (CLASSNAME, "getTransactionLock", "Waiting to get transaction lock.");
          myTransactionLock_.wait ();
        } catch (InterruptedException ie) {
          // This returns without the lock. A caller that gets false must not call
          // releaseTransactionLock, which clears the flag unconditionally and would free another
          // thread's lock.
          return false;
        }
      }
      isTransactionLocked_ = true;
      return true;
    }
  } //getTransactionLock


  /**
   * Method hasReplicatedSince
   * Answer the question "is client (iClient) stale relative to
   * version iVersion for any table of the subscription"?
   *
   * @param    iSub                a  Subscription
   * @param    iClient             a  String
   * @param    iVersion            an int
   * @param    _conn               a  Connection
   *
   * @return   boolean - true if "has replicated since"
   *
   * @throws   ConnectionPoolException
   * @throws   SQLException
   *
   */
  boolean hasReplicatedSince (Subscription iSub, String iClient, int iVersion, Connection _conn)
        throws ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "hasReplicatedSince", new Object[] {iSub, iClient, new Integer (iVersion), _conn});
    boolean ret = false;
    Connection conn = _conn;
    try {
      Vector tInfos = iSub.getRDbInfo ().getTables ();
      // A connection is borrowed only when none was passed in, and the finally returns only a
      // borrowed one.
      if (conn == null) conn = myConnPool_.getConnectionHP ();
      //Check foreach table
      for (int i = 0; i < tInfos.size(); i++) {
        // Every table of the subscription must have a manager in myTableMgrs_. The search stops at
        // the first stale table.
        if (((ReplicationTableMgr) myTableMgrs_.get (((RDbTableInfo) tInfos.elementAt (i)).getFullTargetTableName ())).isClientStale (conn, iClient, iVersion)) {
          ret = true;
          break; //out of for loop
        }
      }
    } finally {
      if (_conn == null) myConnPool_.releaseConnection (conn);
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "hasReplicatedSince", new Object[] {new Boolean (ret)});
    return ret;
  } // hasReplicatedSince


  /**
   * Method initialize
   *
   * @param    iConnPool           a  ConnectionPool
   *
   * @throws   ReplicationException
   * @throws   Exception
   *
   */
  public void initialize (ConnectionPool iConnPool)
        throws ReplicationException, Exception
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "initialize", new Object[] {iConnPool});
    myConnPool_ = iConnPool;
    ReplicationTableMgr tTMgr;
    RDbTableInfo tInfo;
    Connection tConn;
    // REVISIONS is created first, even when no replication engine is configured. Without an engine
    // class name no table managers exist, so the per-table loops elsewhere do nothing.
    createRevisionsTable ();
    if (myDbInfo_.getReplicationEngineClassName () != null) {
      myRepEngine_ = (ReplicationEngine)Class.forName (myDbInfo_.getReplicationEngineClassName ()).newInstance ();
      myRepEngine_.initialize (this, myDbInfo_);
      // With automatic completion off, updateTupleVersionTables calls replicateComplete for each
      // table itself.
      myRepEngine_.setAutoTableCompletion (false);
      Vector tTables = myDbInfo_.getTables ();
      for (int i = 0; i < tTables.size(); i++) {
        tInfo = (RDbTableInfo )tTables.elementAt (i);
        tTMgr = new ReplicationTableMgr (tInfo, myRepEngine_);
        // Managers are keyed by full target table name. Later lookups by
        // TableInfo.getFullTableName must give the same string for the same table.
        myTableMgrs_.put (tInfo.getFullTargetTableName (), tTMgr);
        tTMgr.initialize (this);
        tConn = null;
        try {
          // Each table borrows and returns its own connection for initMaxTV.
          tConn = myConnPool_.getConnectionHP ();
          tTMgr.initMaxTV (tConn);
        }
        finally {
          if (tConn != null) {
            myConnPool_.releaseConnection (tConn);
            tConn = null;
          }
        } //end finally
      } //end for
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "initialize", null);
  }  //Initialize

  /**
   * Method initMaxTV
   *
   * @throws   ConnectionPoolException
   * @throws   SQLException
   */
  void initMaxTV ()
        throws ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "initMaxTV", null);
    Connection tConn = null;
    try {
      tConn = myConnPool_.getConnectionHP ();
      // Unlike initialize, one connection serves every table here.
      for (Enumeration enumeration = myTableMgrs_.elements (); enumeration.hasMoreElements(); )
        ((ReplicationTableMgr)enumeration.nextElement ()).initMaxTV (tConn);
    }
    finally {
      if (tConn != null) {
        myConnPool_.releaseConnection (tConn);
        tConn = null;
      }
    } //end finally

    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "initMaxTV", null);
  } //initMaxTV

  /**
   * Method isCVPruneRequired
   *
   * @param    iConn               a  Connection
   *
   * @return   boolean
   */
  private boolean isCVPruneRequired (Connection iConn)
  {
    boolean ret = false;
    newCVPruneDay_ = Calendar.getInstance ().get (Calendar.DAY_OF_YEAR);
    // Pruning runs at most once per calendar day. lastCVPruneDay_ starts at -1, so the first call
    // always qualifies, and it only advances in pruneCVComplete. A run that stops before then is
    // tried again on the next call. newCVPruneDay_ is kept here for pruneCVComplete to copy.
    if (newCVPruneDay_ != lastCVPruneDay_) {
      // A MaxSyncPeriod.Days of -1, which is the default when the property is absent, turns
      // pruning off. Any value of 0 or more turns it on.
      int days = DSYPropertiesInstance.getSingleInstance ().getInt ("DSYGdflt", "MaxSyncPeriod.Days", -1);
      if (days >= 0) ret = setCVPruneVersion (iConn, days);
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "isCVPruneRequired", new Object[] {new Boolean (ret)});
    return ret;
  } // isCVPruneRequired

  /**
   * Method pruneCVComplete
   */
  private void pruneCVComplete ()
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "pruneCVComplete", null);
    // The day is recorded before the delete runs, and a failing delete is swallowed. A failed
    // GLOBALCV delete is therefore not tried again on the same day.
    lastCVPruneDay_ = newCVPruneDay_;
    Statement stmt = null;
    try {
      stmt = myConnection_.createStatement ();
      // Only rows strictly below the prune version are deleted. In the example above, versions 5
      // and 6 go and the row for 7 stays. This reads through myConnection_, so the caller must
      // have set it, as updatesToMirrors does.
      String query = "DELETE FROM " + DSYDatabase.getSchema() + ".GLOBALCV " +
            "WHERE VERSION < " + String.valueOf (cVPruneVersion_);
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "pruneCVComplete", null, query);
      stmt.executeUpdate (query);
    } catch (SQLException e) {
    } finally {
      if (stmt != null) try {
          stmt.close ();
        }
        catch (Exception ignore) {}
    } //end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "pruneCVComplete", null);
  } //pruneCVComplete

  /**
   * Method recoverModifyingStagedEntries
   *
   * @param    iSWVer              an int
   *
   * @throws   ConnectionPoolException
   * @throws   SessionMonitorException
   * @throws   SQLException
   */
  public void recoverModifyingStagedEntries (int iSWVer)
        throws ConnectionPoolException, SessionMonitorException, SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "recoverModifiedStagedEntries", new Object[] {new Integer (iSWVer)});
    try {
      // This goes straight to resolveStagedUpdates. Unlike resolveUpdatesForMirrors, it neither
      // confirms staged entries nor prunes the tuple version tables.
      myConnection_ = myConnPool_.getConnectionHP ();
      repState_.setModifyingStagedEntries (myConnection_);
      Enumeration tEnum = myTableMgrs_.elements ();
      while (tEnum.hasMoreElements())
        ((ReplicationTableMgr)tEnum.nextElement ()).resolveStagedUpdates (myConnection_, iSWVer);
    } finally {
      // Recovery start is cleared in finally even when recovery fails, as in every recover method.
      setRecoverStart (false);
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    } //end finally

    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "recoverModifiedStagedEntries", null);
  } //recoverModifyingStagedEntries

  /**
   * Method recoverMovingStagedToMirror
   *
   * @param    iSWVer              an int
   *
   * @throws   ConnectionPoolException
   * @throws   SessionMonitorException
   * @throws   SQLException
   */
  public void recoverMovingStagedToMirror (int iSWVer)
        throws ConnectionPoolException, SessionMonitorException, SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "recoverMovingStagedToMirror", new Object[] {new Integer (iSWVer)});
    try {
      myConnection_ = myConnPool_.getConnectionHP ();
      repState_.setMovingStagedToMirror (myConnection_);
      Enumeration tEnum = myTableMgrs_.elements ();
      while (tEnum.hasMoreElements())
        ((ReplicationTableMgr)tEnum.nextElement ()).updatesToMirror (myConnection_, iSWVer);
    } finally {
      setRecoverStart (false);
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    } //end finally

    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "recoverMovingStagedToMirror", null);
  } //recoverMovingStagedToMirror

  /**
   * Method recoverReplicationCleanup
   *
   * @throws   ConnectionPoolException
   * @throws   ReplicationException
   * @throws   SessionMonitorException
   * @throws   Exception
   */
  void recoverReplicationCleanup ()
        throws ConnectionPoolException, ReplicationException, SessionMonitorException, Exception
  {
    try {
      myConnection_ = myConnPool_.getConnectionHP ();
      // This repeats the tail of tablesReplicate: engine completion, then the waiting state.
      myRepEngine_.replicateComplete (myConnection_);
      repState_.setWaiting (myConnection_);
    } finally {
      setRecoverStart (false);
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    } //end finally
  } //recoverReplicationCleanup

  /**
   * Method recoverReplicationEngineReplication
   *
   * @param    iState              an int
   * @param    iVersion            an int
   *
   * @throws   ConnectionPoolException
   * @throws   ReplicationException
   * @throws   SessionMonitorException
   * @throws   Exception
   */
  void recoverReplicationEngineReplication (int iState, int iVersion)
        throws ConnectionPoolException, ReplicationException, SessionMonitorException, Exception
  {
    try {
      myConnection_ = myConnPool_.getConnectionHP ();
      myRepEngine_.recover (myConnection_, iVersion, iState);
    } finally {
      setRecoverStart (false);
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    } //end finally
  } //recoverReplicationEngineReplication

  /**
   * Method recoverUpdatingTupleVersionTable
   *
   * @throws   ConnectionPoolException
   * @throws   SessionMonitorException
   * @throws   SQLException
   * @throws   Exception
   */
  public void recoverUpdatingTupleVersionTable ()
        throws ConnectionPoolException, SessionMonitorException, SQLException, Exception
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "recoverUpdatingTupleVersionTable", null);
    try {
      myConnection_ = myConnPool_.getConnectionHP ();
      updateTupleVersionTables ();
    } finally {
      setRecoverStart (false);
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    } //end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "recoverUpdatingTupleVersionTable", null);
  } //recoverUpdatingTupleVersionTable

  /**
   * Frees the transaction lock and wakes one waiting thread.
   */
  void releaseTransactionLock ()
  {
    synchronized (myTransactionLock_) {
      if (DSYUtilities.tracingInfo ())
        DSYUtilities.traceInfo (CLASSNAME, "releaseTransactionLock", "Releasing transaction lock.");
      isTransactionLocked_ = false;
      // Waking one waiter is enough: only one thread can take the freed lock, and the rest keep
      // waiting for the next release.
      myTransactionLock_.notify ();
    }
  } //releaseTransactionLock

  /**
   * Method resolveUpdatesForMirrors
   *
   * @param    iSWVer              an int
   *
   * @throws   SessionMonitorException
   * @throws   ConnectionPoolException
   * @throws   SQLException
   */
  void resolveUpdatesForMirrors (int iSWVer)
        throws SessionMonitorException, ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "resolveUpdatesForMirror", new Object[] {new Integer (iSWVer)});
    Enumeration tEnum;
    ReplicationTableMgr tMgr;
    int minCV;
    myConnection_ = myConnPool_.getConnectionHP ();
    try {
      // The state is written first, so an interruption leaves a record for
      // recoverModifyingStagedEntries, which reruns only resolveStagedUpdates. Every table is
      // confirmed before the session monitor records the confirmation, and that record comes
      // before any pruning or resolving.
      repState_.setModifyingStagedEntries (myConnection_);
      //Confirm staged entries
      tEnum = myTableMgrs_.elements ();
      while (tEnum.hasMoreElements()) {
        tMgr = (ReplicationTableMgr)tEnum.nextElement();
        tMgr.confirmStagedEntries (myConnection_, iSWVer);
      } //end while
      // Record that the staged entries are confirmed
      RDbSessionMonitor.getInstance (myDatabaseName_).setConfirmedEntries (myConnection_);
      try {
        // getMinCV reads through myConnection_, which is set just above. If any table fails to
        // report, -1 is handed to pruneTVTable instead.
        minCV = getMinCV ();
      }
      catch (SQLException e) {
        minCV = -1;
      } //end catch
      tEnum = myTableMgrs_.elements ();
      while (tEnum.hasMoreElements())
      {
        tMgr = (ReplicationTableMgr)tEnum.nextElement();
        tMgr.pruneTVTable (myConnection_, minCV);
        tMgr.resolveStagedUpdates (myConnection_, iSWVer);
      } //end while
    } //end try
    finally {
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    } // end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "resolveUpdatesForMirror", null);
  } //resolveUpdatesForMirrors

  /**
   * Method setCVPruneVersion
   *
   * @param    iConn               a  Connection
   * @param    iDays               an int
   *
   * @return   boolean
   */
  private boolean setCVPruneVersion (Connection iConn, int iDays)
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "setCVPruneVersion", new Object[] {iConn, new Integer (iDays)});
    boolean ret = false;
    String query = "SELECT MAX(VERSION),COUNT(VERSION) FROM " +
          DSYDatabase.getSchema() + ".GLOBALCV" +
          " WHERE REPL_DATE + " + iDays + " DAYS < CURRENT DATE";
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = iConn.createStatement ();
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "setCVPruneVersion", null, query);
      rs = stmt.executeQuery (query);
      // MAX over no rows is SQL NULL, which getInt reads as 0, so the COUNT test stops an empty
      // match from setting a prune version of 0. For example, with 30 days and rows for versions
      // 5, 6 and 7 all older than 30 days, cVPruneVersion_ becomes 7. Any SQL error leaves ret
      // false, so no pruning happens.
      if (rs.next() && rs.getInt(2) > 0) {
        cVPruneVersion_ = rs.getInt(1);
        if (DSYUtilities.tracingInfo ()) DSYUtilities.traceInfo (CLASSNAME, "setCVPruneVersion", "Setting CV prune version = " + String.valueOf (cVPruneVersion_));
        ret = true;
      } //if
    }
    catch (SQLException psq) {}
    finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        } //if
        if (stmt != null) {
          stmt.close ();
          stmt = null;
        } //if
      } //try
      catch (SQLException ps) {}
    } //finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "setCVPruneVersion", new Object[] {new Boolean (ret)});
    return ret;
  } //setCVPruneVersion

  /**
   * Records the max tuple version for a mirror.
   */
  public void setMaxTV (String iMirror, int iTV)
  {
    if (DSYUtilities.tracingEntry ()) DSYUtilities.traceEntry (CLASSNAME, "setMaxTV", new Object[] {iMirror, new Integer (iTV)});
    maxTupleVersions_.put (iMirror, new Integer (iTV));
  }  //setMaxTV


  /**
   * Method setRecoverStart
   * Sets the recover start flag and passes it on to every table manager
   * when it changes.
   * @param    iRecoverStart       a  boolean
   *
   */
  public void setRecoverStart (boolean iRecoverStart)
  {
    // If already set, then do nothing
    if (recoverStart_ != iRecoverStart) {
      // Only a change is passed on, so the table managers hold the same value as recoverStart_ as
      // long as every change goes through here.
      recoverStart_ = iRecoverStart;
      Enumeration tEnum = myTableMgrs_.elements ();
      while (tEnum.hasMoreElements())
        ((ReplicationTableMgr)tEnum.nextElement ()).setRecoverStart (iRecoverStart);
    } //end if
  } //setRecoverStart

  /**
   * Method setReplicationEngineState
   * Use the session monitor object to set replication engine state
   * @param    iState              an int
   * @param    iConn               a  Connection
   *
   * @throws   SessionMonitorException
   */
  public void setReplicationEngineState (int iState, Connection iConn)
        throws SessionMonitorException
  {
    repState_.setReplicationEngineReplicating (iState, iConn);
  } //setReplicationEngineState

  /**
   * Stores the revision level for a suffix, updating an existing entry.
   */
  void setRevisionLevel (int iLevel, String iSuffix, Connection iConn)
        throws SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "setRevisionLevel", new Object[] {new Integer (iLevel), iSuffix, iConn});
    Statement stmt = null;
    try {
      stmt = iConn.createStatement ();
      String query = "INSERT INTO " +
            DSYDatabase.getSchema() + ".REVISIONS" +
            " VALUES('" + iSuffix + "'," + String.valueOf (iLevel) + ")";
      if (DSYUtilities.tracingSQL ())
        DSYUtilities.traceSQL (CLASSNAME, "setRevisionLevel", null, query);
      // The insert is tried first. On -803, meaning the suffix already has a row, the same
      // statement updates LEVEL instead. SUFFIX is the primary key, so after success there is
      // exactly one row per suffix.
      stmt.executeUpdate (query);
    }
    catch (SQLException d) {
      // Dup revision entry, so just update the existing entry
      if (d.getErrorCode () == -803) {
        try {
          String query = "UPDATE " +
                DSYDatabase.getSchema() + ".REVISIONS" +
                " SET LEVEL = " + String.valueOf (iLevel) +
                " WHERE SUFFIX = '" + iSuffix + "'";
          if (DSYUtilities.tracingSQL ())
            DSYUtilities.traceSQL (CLASSNAME, "setRevisionLevel", null, query);
          stmt.executeUpdate (query);
        }
        catch (SQLException dp) {
          DSYUtilities.traceException (CLASSNAME, "setRevisionLevel", dp);
          throw dp;
        }
      } // if duplicate
      else {
        DSYUtilities.traceException (CLASSNAME, "setRevisionLevel", d);
        throw d;
      } // else unknown error
    }  //end catch
    finally {
      try {
        if (stmt != null) stmt.close ();
      }
      catch (Exception ignore) {}
    } //end finally
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "setRevisionLevel", null);
  }  //setRevisionLevel

  /**
   * Method setSyncVersion
   *
   * @param    iVersion            an int
   *
   */
  public void setSyncVersion (int iVersion)
  {
    Enumeration tEnum = myTableMgrs_.elements ();
    while (tEnum.hasMoreElements())
      ((ReplicationTableMgr)tEnum.nextElement ()).setSyncVersion (iVersion);
  } //setSyncVersion

  /**
   * Shuts down the table managers and the replication engine and
   * releases the held connection.
   */
  void shutdown ()
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "shutdown", null);
    // Table managers are shut down before the engine. After this the instance cannot be used
    // again, because the map, the engine and the pool are all null.
    Enumeration tEnum = myTableMgrs_.elements ();
    while (tEnum.hasMoreElements())
      ((ReplicationTableMgr)tEnum.nextElement ()).shutdown ();
    myTableMgrs_.clear ();
    myTableMgrs_ = null;
    if (myRepEngine_ != null) myRepEngine_.shutdown ();
    myRepEngine_ = null;
    myRepMgr_ = null;
    myDbInfo_ = null;
    if (myConnection_ != null) {
      myConnPool_.releaseConnection (myConnection_);
      myConnection_ = null;
    }
    myConnPool_ = null;
  } //shutdown

  /**
   * Runs replication for the tables of this database: the replication
   * engine replicates, a GLOBALCV entry is added for iSWVer, the tuple
   * version tables are updated and the engine completes the replication.
   * Replication events are fired when the event handler is active.
   *
   * @param    iSWVer              a  int
   *
   * @throws   ReplicationException
   * @throws   SessionMonitorException
   * @throws   ConnectionPoolException
   * @throws   SQLException
   * @throws   Exception
   *
   */
  void tablesReplicate (int iSWVer)
        throws ReplicationException, SessionMonitorException, ConnectionPoolException, SQLException, Exception
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "tablesReplicate", new Object[] {new Integer (iSWVer)});

    // The order is fixed: engine replicate, then the GLOBALCV entry for iSWVer, then the tuple
    // version tables, then the cleanup state, replicateComplete and the waiting state. Each
    // recover method takes up one of these steps from its recorded state.
    myConnection_ = myConnPool_.getConnectionHP ();
    try {
      // Prune the lookup filtering tables
      LookupFiltering.pruneLFTables (myDbInfo_);
      if (DSYUtilities.tracingPerform())
        TraceMgr.tracePerformance("PERFORMANCE TRACE MESSAGE => Entering Replication processing.", null );

      /*
         Get the SyncServerEventHandler instance.
      */
      SyncServerEventHandler sseHandler = SyncServerEventHandler.getInstance();

      /*
         Create a SyncServerReplicationEvent object.
      */
      SyncServerReplicationEvent replStartEvent = null;
      if (sseHandler.isActive (1)) {
        replStartEvent = new SyncServerReplicationEvent();
        replStartEvent.setMessage("Starting Replication, database " + myDatabaseName_);
        replStartEvent.setTimeStamp(System.currentTimeMillis());
        replStartEvent.setType(2L);
        sseHandler.newSyncServerEvent(replStartEvent);
      }

      /*
         Replicate through the replication engine.
      */
      myRepEngine_.replicate (myConnection_, iSWVer);

      /*
         Create a SyncServerReplicationEvent object.
      */
      if (sseHandler.isActive (1)) {
        SyncServerReplicationEvent replStopEvent = new SyncServerReplicationEvent();
        replStopEvent.setMessage("Replication Data Transfer Complete, database "
              + myDatabaseName_);
        replStopEvent.setTimeStamp(System.currentTimeMillis());
        replStopEvent.setType(1L);
        // setDepends links this stop event to its start event. isActive is checked again for every
        // event, so replStartEvent is null if the handler was inactive when replication started.
        replStopEvent.setDepends(replStartEvent);
        sseHandler.newSyncServerEvent(replStopEvent);
      }

      if (DSYUtilities.tracingPerform()) {
        TraceMgr.tracePerformance("PERFORMANCE TRACE MESSAGE => Exiting Replication processing.", null );
      }

      //Store the GLOBALCV entry for this replication version
      addGCVEntry (myConnection_, iSWVer);

      /*
         Create a SyncServerReplicationEvent object.
      */
      SyncServerReplicationEvent tupleStartEvent = null;
      if (sseHandler.isActive (1)) {
        tupleStartEvent = new SyncServerReplicationEvent();
        tupleStartEvent.setMessage("Tuple Version Update Started, database "
              + myDatabaseName_);
        tupleStartEvent.setTimeStamp(System.currentTimeMillis());
        tupleStartEvent.setType(2L);
        sseHandler.newSyncServerEvent(tupleStartEvent);
      }

      updateTupleVersionTables ();

      /*
         Create a SyncServerReplicationEvent object.
      */
      if (sseHandler.isActive (1)) {
        SyncServerReplicationEvent tupleStopEvent = new SyncServerReplicationEvent();
        tupleStopEvent.setMessage("Tuple Version Update Complete, database "
              + myDatabaseName_);
        tupleStopEvent.setTimeStamp(System.currentTimeMillis());
        tupleStopEvent.setType(1L);
        tupleStopEvent.setDepends(tupleStartEvent);
        sseHandler.newSyncServerEvent(tupleStopEvent);
      }

      // Cleanup is done once the tuple versions are updated
      repState_.setReplicationCleanup (myConnection_);
      // The cleanup state written just above lets recoverReplicationCleanup redo this call and the
      // move to waiting if it is interrupted.
      myRepEngine_.replicateComplete (myConnection_);
      repState_.setWaiting (myConnection_);

      /*
         Create a SyncServerReplicationEvent object.
      */
      if (sseHandler.isActive (1)) {
        SyncServerReplicationEvent replStopEvent = new SyncServerReplicationEvent();
        replStopEvent.setMessage("Replication Complete, database " + myDatabaseName_);
        replStopEvent.setTimeStamp(System.currentTimeMillis());
        replStopEvent.setType(1L);
        replStopEvent.setDepends(replStartEvent);
        sseHandler.newSyncServerEvent(replStopEvent);
      }
    } //end try
    finally  {
      /*
         Release the connection if there is one.
      */
      if (myConnection_ != null) {
        /*
           Release the connection back into pool
        */
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      } //end if
    } //end finally

    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "tablesReplicate", null);
  } //tablesReplicate

  public String toString ()
  {
    return new String ("ReplicationDbMgr for database " + myDatabaseName_);
  }  //toString

  /**
   * Method updatesToMirrors
   * Move staged updates to the mirrors, pruning the GLOBALCV entries
   * when a prune is required.
   *
   * @param    iSWVer              an int
   *
   * @throws   SessionMonitorException
   * @throws   ConnectionPoolException
   * @throws   SQLException
   */
  void updatesToMirrors (int iSWVer)
        throws SessionMonitorException, ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry ())
      DSYUtilities.traceEntry (CLASSNAME, "updatesToMirrors", new Object[] {new Integer (iSWVer)});
    Enumeration tEnum;
    ReplicationTableMgr tMgr;
    myConnection_ = myConnPool_.getConnectionHP ();
    // The prune decision is made once, before any table is touched, so every table manager in the
    // loop gets the same cVPruneVersion_. GLOBALCV rows are deleted only after all tables have
    // been pruned and moved.
    boolean pruneCV = isCVPruneRequired (myConnection_);
    try {
      // The state is written before any table is moved, so recovery can tell this step was under
      // way. recoverMovingStagedToMirror repeats only the moves and does no pruning.
      repState_.setMovingStagedToMirror (myConnection_);
      tEnum = myTableMgrs_.elements ();
      while (tEnum.hasMoreElements()) {
        tMgr = (ReplicationTableMgr)tEnum.nextElement();
        if (pruneCV) tMgr.pruneCVTable (myConnection_, cVPruneVersion_);
        tMgr.updatesToMirror (myConnection_, iSWVer);
      }
      if (pruneCV) pruneCVComplete ();
    }
    finally {
      if (myConnection_ != null) {
        myConnPool_.releaseConnection (myConnection_);
        myConnection_ = null;
      }
    }
    if (DSYUtilities.tracingExit ())
      DSYUtilities.traceExit (CLASSNAME, "updatesToMirrors", null);
  } //updatesToMirrors

  /**
   * Method updateTupleVersionTables
   *
   * @throws   SessionMonitorException
   * @throws   SQLException
   * @throws   Exception
   *
   */
  void updateTupleVersionTables ()
        throws SessionMonitorException, SQLException, Exception
  {
    // This needs myConnection_ set by the caller; tablesReplicate and
    // recoverUpdatingTupleVersionTable both set it. The state is written before the first table,
    // so an interrupted run can be picked up by recoverUpdatingTupleVersionTable.
    repState_.setUpdatingTupleVersionTable (myConnection_);
    Enumeration tEnum = myTableMgrs_.elements ();
    while (tEnum.hasMoreElements()) {
      ReplicationTableMgr tTableMgr = (ReplicationTableMgr)tEnum.nextElement();
      //Update the tuple version table of this table
      tTableMgr.updateTupleVersionTable (myConnection_);
      // initialize turns off the engine's automatic table completion, so each table is reported
      // complete here, right after its tuple version table is updated.
      myRepEngine_.replicateComplete (myConnection_, tTableMgr.getTableInfo ());
    } //end while
  } //updateTupleVersionTables


  /**
   * Method assembleSyncResults
   * Assembles the synchronize results for the adapter's tables, firing
   * message building events when the event handler is active.
   *
   * @param    iAdapter            The Rdb Synchronize Adapter
   * @param    recoverLastSession  whether the last session is being recovered
   * @param    mb                  the MessageBuilder
   * @exception ResultAssemblyException Any exception encountered while assembling the sync result
   */
  public void assembleSyncResults (RDbDbAdapter iAdapter, boolean recoverLastSession, MessageBuilder mb)
  throws ResultAssemblyException {
   /*
      Get the SyncServerEventHandler instance.
   */
   SyncServerEventHandler sseHandler = SyncServerEventHandler.getInstance();

   /*
      Create a SyncServerMessageBuildingEvent object.
   */
   SyncServerMessageBuildingEvent msgBldgStartEvent = null;
   if (sseHandler.isActive(3)) {
      msgBldgStartEvent = new SyncServerMessageBuildingEvent();
      msgBldgStartEvent.setDeviceID(iAdapter.getClientString());
      msgBldgStartEvent.setMessage("Message Build Starting");
      msgBldgStartEvent.setTimeStamp(System.currentTimeMillis());
      msgBldgStartEvent.setType(2L);
      sseHandler.newSyncServerEvent(msgBldgStartEvent);
   }

    // Normal assembly uses the adapter's own connection, which is neither borrowed nor released
    // here. recoverAssembleSyncResults uses a pooled one instead.
    Connection tConn = iAdapter.getAllTablesInfo().getConnection();

    internalAssembleSyncResults(tConn, iAdapter, recoverLastSession, mb);

    /*
       Create a SyncServerMessageBuildingEvent object.
    */
    if (sseHandler.isActive(3)) {
       SyncServerMessageBuildingEvent msgBldgStopEvent = new SyncServerMessageBuildingEvent();
       msgBldgStopEvent.setDeviceID(iAdapter.getClientString());
       msgBldgStopEvent.setMessage("Message Build Complete");
       msgBldgStopEvent.setTimeStamp(System.currentTimeMillis());
       msgBldgStopEvent.setType(1L);
       msgBldgStopEvent.setDepends(msgBldgStartEvent);
       sseHandler.newSyncServerEvent(msgBldgStopEvent);
    }
  } //assembleSyncResults


  /**
   * Special method for assembling results during recover phase of synchronize
   */
  public void recoverAssembleSyncResults (RDbDbAdapter iAdapter, boolean recoverLastSession, MessageBuilder mb)
  throws ResultAssemblyException {
    Connection tConn = null;

    try {
      // A pool failure becomes ResultAssemblyException. The connection goes back to the pool
      // whether or not assembly succeeds.
      tConn = myConnPool_.getConnectionHP();

      internalAssembleSyncResults(tConn, iAdapter, recoverLastSession, mb);
    } catch (ConnectionPoolException cpe) {
      DSYUtilities.traceError(CLASSNAME, "recoverAssembleSyncResults",
            "SQL resultset.getString() failed: " + cpe.getMessage());
      DSYUtilities.traceException(CLASSNAME, "recoverAssembleSyncResults", cpe);
      throw new ResultAssemblyException(cpe, new CumulativeError(null, 0, "server.result_assembly", "server.internal_error", null));
    } finally {
      //
      // Release RDB connection back to pool
      //

      if (tConn != null) {
        myConnPool_.releaseConnection(tConn);
      }
    }
  }

  private void internalAssembleSyncResults(Connection iTConn, RDbDbAdapter iAdapter, boolean inRecoverLastSession, MessageBuilder inMb)
  throws ResultAssemblyException {
   String tClient = iAdapter.getClientString();
   Enumeration tEnum = iAdapter.tableInfos();
   String tTable;
   TableInfo tInfo;
   ReplicationTableMgr tTableMgr;
   String tClause;
   boolean refreshFlag = iAdapter.isRefresh();

   while (tEnum.hasMoreElements()) {
       //Assemble the results from this table
       tInfo = (TableInfo)tEnum.nextElement();
       tTable = tInfo.getFullTableName();
       // Every table the adapter lists must have a manager here.
       tTableMgr = (ReplicationTableMgr)myTableMgrs_.get(tTable);

       tClause = tInfo.getWherePredicate();
       // The predicate is wrapped so it keeps its grouping when combined with other conditions;
       // for example, A OR B becomes (A OR B). A null or empty predicate is left as it is.
       if (tClause != null && tClause.length() > 0) tClause = "(" + tClause + ")";

       if (refreshFlag) {
          //On refresh, drop the client's version entry first
          try {
             // On refresh the client's version entry is dropped first. A failure there is ignored
             // and the refresh still goes ahead.
             tTableMgr.deleteClientVersionEntry(iTConn, tClient);
          } catch (SQLException e) {
            //ignored
          }
          tTableMgr.getResultAssembler().assembleRefreshResults(iTConn, tClient, tClause, inMb);
       } else {
          tTableMgr.getResultAssembler().assembleSynchronizeResults(iTConn, tClient, tClause, inRecoverLastSession, inMb);
       }
       //Update the output version to the latest that was just assembled for this table
       tTableMgr.getResultAssembler().updateOutputVersion(iTConn, tClient);
   }
 } //internalAssembleSyncResults


  /**
   * Method confirmAssembleSyncResults
   * Confirms the assembled results for every table of the adapter,
   * using the adapter's connection.
   *
   * @param    iAdapter            an RdbDbAdapter
   *
   * @exception ResultAssemblyException Any exception encountered while assembling the sync result
   */
  public void confirmAssembleSyncResults (RDbDbAdapter iAdapter)
  throws ResultAssemblyException {

    // The adapter's own connection is used and is not released here.
    // recoverConfirmAssembleSyncResults borrows a pooled one instead.
    Connection tConn = iAdapter.getAllTablesInfo().getConnection();
    internalConfirmAssembleSyncResults(tConn, iAdapter);
  } //confirmAssembleSyncResults

  /**
   * Confirms the assembled results during recovery, using a pooled connection.
   */
  public void recoverConfirmAssembleSyncResults (RDbDbAdapter iAdapter)
  throws ResultAssemblyException {

    Connection tConn = null;

   try {

    tConn = myConnPool_.getConnectionHP();

    internalConfirmAssembleSyncResults(tConn,iAdapter);

    } catch (ConnectionPoolException cpe) {
      DSYUtilities.traceError(CLASSNAME, "recoverConfirmAssembleSyncResults",
            "SQL resultset.getString() failed: " + cpe.getMessage());
      DSYUtilities.traceException(CLASSNAME, "recoverConfirmAssembleSyncResults", cpe);
      throw new ResultAssemblyException(cpe, new CumulativeError(null, 0, "server.result_assembly", "server.internal_error", null));
    } finally {
      //
      // Release RDB connection back to pool
      //

      if (tConn != null) {
        myConnPool_.releaseConnection(tConn);
      }
    }

  } // recoverConfirmAssembleSyncResults

  /**
   * Method internalConfirmAssembleSyncResults
   * Used to confirm state by client
   * @param    tConn               a  Connection
   * @param    iAdapter            an RdbDbAdapter
   *
   * @exception ResultAssemblyException Any exception encountered while assembling the sync result
   */

  public void internalConfirmAssembleSyncResults (Connection tConn, RDbDbAdapter iAdapter)
  throws ResultAssemblyException {

     String tClient = iAdapter.getClientString();
     Enumeration tEnum = iAdapter.tableInfos();
     String tTable;
     TableInfo tInfo;
     ReplicationTableMgr tTableMgr;

     while(tEnum.hasMoreElements()) {

        tInfo = (TableInfo)tEnum.nextElement();
        tTable = tInfo.getFullTableName();
        // As in assembly, every table the adapter lists must have a manager.
        tTableMgr = (ReplicationTableMgr)myTableMgrs_.get(tTable);

        tTableMgr.getResultAssembler().confirmAssembleResults(tConn,tClient);
     }

  } //internalConfirmAssembleSyncResults


} //end class ReplicationDbMgr
