/*
 * Coordinates replication for one mirror database. It builds one ReplicationTableMgr per
 * configured table, then drives those managers and a ReplicationEngine through four phases: moving
 * staged rows to the mirrors, engine replication, tuple-version table updates and change-version
 * pruning. Each phase is recorded in a shared RDbReplicationState. initialize must run first,
 * because it stores the connection pool and fills both the map and the ordered list of table
 * managers. The phase and recovery methods borrow a pooled connection into myConnection_, call
 * helpers that read that shared field, and release it in a finally block. A separate wait/notify
 * flag serializes transactions across threads.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.climpl.CLReplicateDbState;
import com.ibm.db2ess.lf.LookupFiltering;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.events.SyncServerEventHandler;
import com.ibm.mobileservices.admin.server.events.SyncServerReplicationEvent;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReplicationDbMgr
{
  public static final String  copyrightNotice = 
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private static final String CLASSNAME = "ReplicationDbMgr";

  /**
   * Source of the output version and version numbers; shutdown clears it.
   */
  private ReplicationMgr          myRepMgr_ = null;
  private RDbInfo                 myDbInfo_;
  private String                  myDatabaseName_;

  /**
   * Per-database state record, looked up by database name in the constructor. Each phase writes
   * its current step here so that a recovery handler can resume from it.
   */
  private RDbReplicationState     repState_ = null;
  private ConnectionPool          myConnPool_ = null;
  /**
   * Connection shared by the phase methods and their helpers. It is non-null only between a
   * getConnectionHP call and the matching release in a finally block. Helpers such as getMinCV,
   * pruneCVComplete, processRiPhases and updateTupleVersionTables use it without taking a
   * parameter, so they must only run while it is set.
   */
  private Connection              myConnection_ = null;

  /**
   * Table managers keyed by full target table name. HashMap iteration order is unspecified, so
   * steps that need a fixed order use myTableMgrList_ instead.
   */
  public Map                      myTableMgrs_ = new HashMap();         // <String> <ReplicationTableMgr>
  /**
   * The same managers in the order of myDbInfo_.getTables(). processRiPhases walks this list
   * forward and then backward.
   */
  private List                    myTableMgrList_ = new ArrayList();    // <ReplicationTableMgr>
  /**
   * Maximum tuple version per mirror name, filled by setMaxTV and read by getMaxTV.
   */
  private Map                     maxTupleVersions_ = new HashMap();    // <String> <Int>
  private boolean                 recoverStart_ = false;

  private ReplicationEngine       myRepEngine_ = null;

  /**
   * Monitor for the transaction flag below. getTransactionLock waits on it and
   * releaseTransactionLock notifies it.
   */
  private Object                  myTransactionLock_ = new Object();
  private boolean                 isTransactionLocked_ =  false;

  /**
   * Day of year seen by the latest isCVPruneRequired call. It is copied to lastCVPruneDay_ only
   * when a prune completes.
   */
  private int                     newCVPruneDay_ = 0;
  /**
   * Day of year of the last completed CV prune. -1 means no prune has completed yet, so the first
   * check always differs from the current day.
   */
  private int                     lastCVPruneDay_ = -1;
  /**
   * Version bound set by setCVPruneVersion and used by both the per-table CV prune and the
   * GLOBALCV delete.
   */
  private int                     pruneVersion_;

  /**
   * Created fresh for each replication or engine recovery run and closed in that run's finally
   * block.
   */
  protected CLReplicateDbState    clState_ = null;

  private final static String     DEFAULT_GLOBAL_TABLESPACE = "USERSPACE1";
  private String                  myGlobalTablespaceString_ = " IN " + DEFAULT_GLOBAL_TABLESPACE;
  /**
   * Filled by setMirrorDbProductVersion during initialize from the pool's database product version
   * string.
   */
  private int                     mirrorDB2Version_;
  private int                     mirrorDB2Release_;
  private int                     mirrorDB2Modification_;

  /**
   * Instantiate the main replication entry object for a database.
   */

  public ReplicationDbMgr(RDbInfo iRDbInfo, ReplicationMgr iReplicationMgr) throws SQLException
  {
    // The constructor only records references and fetches the state object; no connection is
    // touched until initialize supplies the pool.
    myDbInfo_ = iRDbInfo;
    myDatabaseName_ = myDbInfo_.getDatabase();
    myRepMgr_ = iReplicationMgr;

    repState_ = RDbSessionMonitor.getRDbReplicationStateInstance(myDatabaseName_);

    if (DSYUtilities.tracingConstructor())
    {
      DSYUtilities.traceConstructor(CLASSNAME, new Object[]
                { iRDbInfo, iReplicationMgr });
    }
  }

  /**
   * After replication add global change version entry.
   */

  private void addGCVEntry(Connection iConn, int iSWVer) throws SQLException 
  {
    // The version is concatenated into the SQL text rather than bound, which is possible because
    // it is an int.
    String verStr = String.valueOf(iSWVer);
    if (DSYUtilities.tracingEntry())
   {
      DSYUtilities.traceEntry(CLASSNAME, "addGCVEntry", new Object[]
               { iConn, verStr });
      }

    ResultSet     rs = null;
    Statement     stmt = null;
    PreparedStatement pStmt = null;

    try
    {
      // Autocommit is turned off so that the insert and commit form one unit that can be rolled
      // back. The finally block restores autocommit to true whatever happens.
      iConn.setAutoCommit(false);
      stmt = iConn.createStatement();

      String query = "INSERT INTO DSY.GLOBALCV" +
                     "(VERSION,COUNT,REPL_DATE) VALUES(" + verStr + ",0,CURRENT DATE)";

      if (DSYUtilities.tracingSQL())
      {
        DSYUtilities.traceSQL(CLASSNAME, "addGCVEntry", null, query);
      }

      try
      {
          stmt.executeUpdate(query);
      }
      catch (SQLException se)
      {
          // Only error code -803 is tolerated, and the row is then left as it is. Any other SQL
          // error is rethrown, which leads to the rollback below.
          if (se.getErrorCode() != -803)
        {
          throw se;
        }
      }
      iConn.commit();
    }
    catch (SQLException sqle)
    {
      if (DSYUtilities.tracingException())
      {
        DSYUtilities.traceException(CLASSNAME, "addGCVEntry", sqle);
      }
      try
      {
        // A failure during rollback is discarded so that the original insert error is the one
        // rethrown.
        iConn.rollback();
      }
      catch (SQLException se)
      {}
      throw sqle;
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
      if (stmt != null)
      {
        stmt.close();
        stmt = null;
      }
      if (pStmt != null)
      {
        pStmt.close();
        pStmt = null;
      }
      iConn.setAutoCommit(true);
    }
    
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "addGCVEntry", null);
    }
  }

  /**
   * Create the Revisions table on the target database.
   */

  private void createRevisionsTable() throws ConnectionPoolException, SQLException
  {
    Connection      conn = null;

    try
    {
      // Uses a pooled connection only for the DDL and returns it in finally, even if the create
      // fails.
      conn = myConnPool_.getConnectionHP();
      createRevisionsTable( conn );
    }
    finally
    {
      myConnPool_.releaseConnection(conn);
    }
  }

  /**
   * To create the Revisions table on the target database.
   */

  void createRevisionsTable( Connection iConn )
    throws SQLException
  {
    String    fName = "createRevisionsTable";
	if( DSYUtilities.tracingEntry() ) {
      DSYUtilities.traceEntry(CLASSNAME, fName, new Object[] { iConn });
	}

    String query ;
	Statement stmt = null;
    
	try {
      
      Connection  conn = iConn;
      // Called on every initialize, so the create must be repeatable; the -601 handling below
      // makes a second run a no-op.
      stmt = conn.createStatement();

	    query = "CREATE TABLE DSY.REVISIONS" +
                " (SUFFIX " + "CHAR(16) NOT NULL, " +
                        "LEVEL INT NOT NULL, PRIMARY KEY (SUFFIX))";
		  
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, fName, null, query);
      }

      stmt.executeUpdate(query);
    } catch (SQLException e) {
	  /* error: 601 Name is identical to the name of another object in the
       * same class of objects. */
	                                        
      if (e.getErrorCode() != -601 ) {
        // Only unexpected errors are traced and rethrown. When the table already exists, the
        // method returns normally.
        DSYUtilities.traceException(CLASSNAME, fName, e);
        throw e;
      } // else ignore this error - table already exists

	} finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception e) {}
    }
    
	if( DSYUtilities.tracingExit() )
    {
      DSYUtilities.traceExit(CLASSNAME, fName, null);
    }
  }

  /**
   * Delete a revision level
   */

  void deleteRevisionLevel( String iSuffix, Connection iConn )
  {
    String    fName = "deleteRevisionLevel";
	if( DSYUtilities.tracingEntry() )
    {
      DSYUtilities.traceEntry(CLASSNAME, fName,
                         new Object[] { iSuffix, iConn });
    }

    PreparedStatement   stmt = null;

    try
    {
      // Removes the row for one suffix. SQL errors are caught and not passed to the caller, so a
      // missing row or a failed delete both end silently.
      String query = "DELETE FROM DSY.REVISIONS" +
                     " WHERE SUFFIX = ?";

      if (DSYUtilities.tracingSQL())
      {
        DSYUtilities.traceSQL(CLASSNAME, fName, null, query);
      }

      stmt = iConn.prepareStatement(query);
      stmt.setString(1, iSuffix);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception e) {}
    }

    if( DSYUtilities.tracingExit() )
    {
      DSYUtilities.traceExit(CLASSNAME, fName, null);
    }
  }

  /**
   * Return the connection pool.
   */

  public ConnectionPool getConnectionPool()
  {
    return(myConnPool_);
  }

  /**
   * get the identify deletes SQL.
   */

  public String getIdentifyDeletesSQL(String iPrincipal, int iOutputVersion)
  {
    // Returns null when no table manager is registered under iPrincipal. Otherwise it delegates to
    // that manager with the caller's output version; the two methods below follow the same
    // pattern.
    String ret = null;
    ReplicationTableMgr tTableMgr = (ReplicationTableMgr)myTableMgrs_.get(iPrincipal);
    if (tTableMgr != null)
    {
      ret = tTableMgr.getIdentifyDeletesSQL(iOutputVersion);
    }
    return(ret);
  }

  /**
   * get the identify inserts SQL.
   */

  public String getIdentifyInsertsSQL(String iPrincipal, int iOutputVersion)
  {
    String ret = null;
    ReplicationTableMgr tTableMgr = (ReplicationTableMgr)myTableMgrs_.get(iPrincipal);
    if (tTableMgr != null)
    {
      ret = tTableMgr.getIdentifyInsertsSQL(iOutputVersion);
    }
    return(ret);
  }

  /**
   * get the identify updates SQL.
   */

  public String getIdentifyUpdatesSQL(String iPrincipal, int iOutputVersion)
  {
    String ret = null;
    ReplicationTableMgr tTableMgr = (ReplicationTableMgr)myTableMgrs_.get(iPrincipal);
    if (tTableMgr != null)
    {
      ret = tTableMgr.getIdentifyUpdatesSQL(iOutputVersion);
    }
    return(ret);
  }

  /**
   * Return minimum CV over all table managers.
   */

  private int getMinCV() throws SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "getMinCV", null);
    }

    // Starts at Integer.MAX_VALUE, so with no table managers the result is Integer.MAX_VALUE. With
    // managers reporting 12 and 9, the result is 9.
    int ret = Integer.MAX_VALUE;
    Iterator        tEnum = myTableMgrs_.values().iterator();
    while (tEnum.hasNext())
    {
      ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.next();
      // Reads through myConnection_, so callers must have set it first. Any SQLException from a
      // manager ends the whole scan.
      ret = Math.min(ret, tMgr.getMinCV(myConnection_));
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "getMinCV", new Object[]
               { new Integer(ret) });
    }
    return(ret);
  }

  /**
   * Return the maximum tuple version for a mirror table and its lookups if it
   * has any.
   */

  public int getMaxTV(String iPrinciple, Vector iLookups)
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "getMaxTV", new Object[]
               { iPrinciple });
    }

    // Takes the largest stored tuple version among the principal and its lookups. For example,
    // principal 5 with lookups 7 and 3 returns 7. Every name passed must already have an entry
    // from setMaxTV.
    int ret = ((Integer)maxTupleVersions_.get(iPrinciple)).intValue();
    if (iLookups != null)
    {
      for (Enumeration enumeration = iLookups.elements(); enumeration.hasMoreElements();)
      {
        int newTV = ((Integer)maxTupleVersions_.get(enumeration.nextElement()))
            .intValue();
        if (newTV > ret)
        {
          ret = newTV;
        }
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "getMaxTV", new Object[]
               { new Integer(ret) });
    }
    return(ret);
  }

  /**
   * Return the ReplicationMgr's output version.
   */

  int getOutputVersion()
  {
    return(myRepMgr_.getOutputVersion());
  }

  /**
   * Return the ReplicationDbMgr's DB2 Version.
   */

  public int getMirrorDB2Version()
  {
    return(mirrorDB2Version_);
  }

  /**
   * Return the ReplicationDbMgr's DB2 Release.
   */

  public int getMirrorDB2Release()
  {
    return(mirrorDB2Release_);
  }

  /**
   * Return the ReplicationDbMgr's DB2 Modification.
   */

  public int getMirrorDB2Modification()
  {
    return(mirrorDB2Modification_);
  }

  /**
   * Return the ReplicationMgr's version.
   */

  int getVersion()
  {
    return(myRepMgr_.getVersion());
  }

  /**
   * Return this database's replication state.
   */

  public RDbReplicationState getRepState()
  {
    return repState_;
  }

  /**
   * Get the replication engine's state.
   */

  public int getReplicationEngineState(Connection iConn)
    throws SessionMonitorException
  {
    return(repState_.getReplicationEngineState(iConn));
  }

  /**
   * Get the revision level from the Revisions table.
   */

  public int getRevisionLevel(String iSuffix)
      throws ReplicationException
  {
    String    fName = "getRevisionLevel";
    if( DSYUtilities.tracingEntry() )
    {
      DSYUtilities.traceEntry(CLASSNAME, fName, new Object[] { iSuffix });
    }
    Connection      conn = null;
    PreparedStatement stmt = null;
    ResultSet       rs = null;
    int             ret = 0;

    try
    {
      // Reads with its own pooled connection, which is released in finally on both success and
      // failure.
      conn = myConnPool_.getConnectionHP();
      String query = "SELECT LEVEL FROM DSY.REVISIONS" +
                     " WHERE SUFFIX = ?";

      if (DSYUtilities.tracingSQL())  {
        DSYUtilities.traceSQL(CLASSNAME, fName, null, query);
      }

      stmt = conn.prepareStatement(query);
      stmt.setString(1, iSuffix);
      rs = stmt.executeQuery();
      // When no row exists for the suffix, the result stays 0.
      if (rs.next())
        ret = rs.getInt(1);
    }
    catch (Exception e)
    {
      DSYUtilities.traceException(CLASSNAME, fName, e);
      // Every failure, including a failure to get a connection, is traced and reported as a single
      // ReplicationException naming the database.
      throw new ReplicationException(
          "Unable to read Revisions table for database " + myDatabaseName_);
    }
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception e1) {}
      myConnPool_.releaseConnection(conn);
    }
    if( DSYUtilities.tracingExit() )
    {
      DSYUtilities.traceExit(CLASSNAME, fName, new Object[]   { new Integer(ret) });
    }
    return(ret);
  }

  /**
   * Obtain the transaction lock.
   */

  boolean getTransactionLock()
  {
    synchronized (myTransactionLock_)
    {
      // The loop rechecks the flag after each wakeup because another waiter may take the lock
      // first.
      while (isTransactionLocked_)
      {
        try
        {
          if (DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo(CLASSNAME, "getTransactionLock", "Waiting to get transaction lock.");
          }
          myTransactionLock_.wait();
        }
        catch (InterruptedException ioe)
        {
          // An interrupt gives up without taking the lock, so the caller must check the result
          // before doing locked work.
          return(false);
        }
      }
      // Set while still holding the monitor, so only one thread can see the flag false and claim
      // it.
      isTransactionLocked_ = true;
      return(true);
    }
  }

  /**
   * Check to see if a client has a stale replicated tuple for any tables within
   * the subscription.
   */

  boolean hasReplicatedSince(Sub iSub, String iClient, int iVersion, Connection _conn)
      throws ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "hasReplicatedSince", new Object[]
                       { iSub, iClient, new Integer(iVersion) });
    }

    boolean ret = false;
    // Uses the caller's connection when one is given; otherwise it borrows one and the finally
    // block releases only that borrowed connection.
    Connection conn = _conn;
    try
    {
      // iSub is cast to RDbSub. Each of its tables must have a manager registered under its full
      // target table name.
      RDbTableInfo tInfos[] = ((RDbSub)iSub).getTables();
      if (conn == null)
      {
        conn = myConnPool_.getConnectionHP();
      }

      for (int i = 0; i < tInfos.length; i++)
      {
        if (((ReplicationTableMgr)myTableMgrs_.get(
            ((SubTable)tInfos[i]).getFullTargetTableName())).isClientStale(conn, iClient, iVersion))
        {
          // Stops at the first table that reports the client stale, so later tables are not
          // queried.
          ret = true;
          break;
        }
      }
    }
    finally
    {
      if (_conn == null)
      {
        myConnPool_.releaseConnection(conn);
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "hasReplicatedSince", new Object[]
               { new Boolean(ret) });
    }
    return(ret);
  }

  /**
   * Initialize.
   */

  public void initialize(ConnectionPool iConnPool)
      throws ReplicationException, Exception
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "initialize", new Object[]
               { iConnPool });
    }
    // The pool is stored before anything else because every following step borrows connections
    // from it.
    myConnPool_ = iConnPool;
    try
    {
      createRevisionsTable();
      // Reads the mirror database version while the pool is fresh. Parsing needs a version string
      // with at least three numeric dot-separated parts.
      setMirrorDbProductVersion();
      // Engine and table managers are built only when an engine class name is configured.
      // Otherwise the map and list stay empty and the per-table loops elsewhere do nothing.
      if ((myDbInfo_.getReplicationEngineClassName()) != null)  {

        myRepEngine_ = ReplicationEngineFactory.getEngineInstance(myDbInfo_, this );
        myRepEngine_.initialize(this, myDbInfo_);
        // Table completion is turned off on the engine; this class calls replicateComplete per
        // table itself in updateTupleVersionTables.
        myRepEngine_.setAutoTableCompletion(false);
        RDbTableInfo tTables[] = myDbInfo_.getTables();
        for (int i = 0; i < tTables.length; i++)
        {
                RDbTableInfo tInfo = tTables[i];
          ReplicationTableMgr tTMgr = new ReplicationTableMgr(tInfo, myRepEngine_);
          // Registered in both the map and the ordered list before initialize runs, so the map key
          // and the list position exist even if initialize or initMaxTV throws.
          myTableMgrs_.put(((SubTable)tInfo).getFullTargetTableName(), tTMgr);
          myTableMgrList_.add(tTMgr);
          tTMgr.initialize(this);
          Connection tConn = null;
          try
          {
            // Each table gets its own short-lived pooled connection for initMaxTV, which is
            // returned before the next table.
            tConn = myConnPool_.getConnectionHP();
            tTMgr.initMaxTV(tConn);
          }
          finally
          {
            if (tConn != null)
            {
              myConnPool_.releaseConnection(tConn);
              tConn = null;
            }
          }
        }
      }
    } 
    catch (Exception te)
    {
      // Any failure tears down whatever was built so far, then rethrows the original exception.
      shutdown();
      throw te;
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "initialize", null);
    }
  }

  /**
   * Initialize the maximum tuple version for each mirror.
   */

  void initMaxTV() throws ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "initMaxTV", null);
    }
    Connection      tConn = null;
    try
    {
      tConn = myConnPool_.getConnectionHP();
      // Unlike initialize, all managers share one borrowed connection here.
      for (Iterator iterator = myTableMgrs_.values().iterator();  iterator.hasNext();)
      {
        ((ReplicationTableMgr)iterator.next()).initMaxTV(tConn);
      }
    }
    finally
    {
      if (tConn != null)
      {
        myConnPool_.releaseConnection(tConn);
        tConn = null;
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "initMaxTV", null);
    }
  }

  /**
   * Determine if the CV tables need to be pruned based on the
   * MaxSyncPeriod.Days property, at most once per day.
   */

  private boolean isCVPruneRequired(Connection iConn)
  {
    boolean ret = false;
    // Prune checks happen at most once per calendar day. The day is recorded as done only in
    // pruneCVComplete, so if no prune version is found the check repeats on the next call.
    newCVPruneDay_ = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    if (newCVPruneDay_ != lastCVPruneDay_)
    {
      // When the property is absent, the default -1 skips pruning. A value of 0 prunes entries
      // dated before today.
      int days = DSYPropertiesInstance.getSingleInstance().getInt( "DSYGdflt", "MaxSyncPeriod.Days", -1);
      if (days >= 0)
      {
        ret = setCVPruneVersion(iConn, days);
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "isCVPruneRequired", new Object[]
               { new Boolean(ret) });
    }
    return(ret);
  }

  /**
   * Set updated day and delete pruned versions from the GLOBALCV table.
   */

  private void pruneCVComplete()
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "pruneCVComplete", null);
    }

    // Marks today as done before the delete, so a failed delete is not retried the same day.
    lastCVPruneDay_ = newCVPruneDay_;
    Statement stmt = null;
    try
    {
      stmt = myConnection_.createStatement();
      // Strictly less than keeps the GLOBALCV row for pruneVersion_ itself. With pruneVersion_ 40,
      // versions 39 and below are removed.
      String query = "DELETE FROM DSY.GLOBALCV" +
                     " WHERE VERSION < " + String.valueOf(pruneVersion_);

      if (DSYUtilities.tracingSQL())
      {
        DSYUtilities.traceSQL(CLASSNAME, "pruneCVComplete", null, query);
      }

      stmt.executeUpdate(query);
    }
    catch (SQLException se) {}
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception e1) {}
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "pruneCVComplete", null);
    }
  }

  /**
   * RECOVERY HANDLER FOR UPDATING MODIFYING STAGED ENTRIES.
   */

  public void recoverModifyingStagedEntries(int iSWVer)
     throws ConnectionPoolException, SessionMonitorException, SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "recoverModifiedStagedEntries", new Object[]
               { new Integer(iSWVer) });
    }
    try
    {
      // Runs the same steps as normal staged-entry resolution; the finally block clears the
      // recovery flag on all table managers even if it fails.
      resolveUpdatesForMirrors(iSWVer);
    }
    finally
    {
      setRecoverStart(false);
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "recoverModifiedStagedEntries", null);
    }
  }

  /**
   * RECOVERY HANDLER FOR MOVING STAGED ENTRIES.
   */

  public void recoverMovingStagedToMirror(int iSWVer)
     throws ConnectionPoolException, SessionMonitorException, SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "recoverMovingStagedToMirror", new Object[]
               { new Integer(iSWVer) });
    }
    try
    {
      myConnection_ = myConnPool_.getConnectionHP();
      // Records the moving phase again before re-running both RI passes. processRiPhases needs
      // myConnection_, which is set just above.
      repState_.setMovingStagedToMirror(myConnection_);
      processRiPhases(iSWVer);
    }
    finally
    {
      setRecoverStart(false);
      if (myConnection_ != null)
      {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "recoverMovingStagedToMirror", null);
    }
  }

  /**
   * RECOVERY HANDLER FOR REPLICATION CLEANUP.
   */

  void recoverReplicationCleanup()
      throws ConnectionPoolException, ReplicationException,
             SessionMonitorException, Exception
  {
    try
    {
      myConnection_ = myConnPool_.getConnectionHP();
      // Repeats the engine's completion step and then returns the state to waiting, matching the
      // end of tablesReplicate.
      myRepEngine_.replicateComplete(myConnection_);
      repState_.setWaiting(myConnection_);
    }
    finally
    {
      setRecoverStart(false);
      if (myConnection_ != null)
      {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }
  }

  /**
   * RECOVERY HANDLER FOR REPLICATION.
   */

  void recoverReplicationEngineReplication(int iState, int iVersion)
     throws ConnectionPoolException, ReplicationException,
            SessionMonitorException, Exception
  {

    try
    {
      myConnection_ = myConnPool_.getConnectionHP();

      // Wraps engine recovery in the same executeBefore/executeAfter bracket that tablesReplicate
      // uses.
      clState_ = new CLReplicateDbState( myDbInfo_, myRepEngine_ );
      clState_.executeBefore( myConnection_ );

      myRepEngine_.recover(myConnection_, iVersion, iState);
      // The GLOBALCV insert tolerates error code -803, so re-adding the entry for an already
      // recorded version does not fail recovery.
      addGCVEntry(myConnection_, iVersion);
    }
    finally
    {
      if( clState_ != null ) {
        // executeAfter and close run even when recovery throws, and clState_ is nulled so that
        // shutdown does not close it twice.
        clState_.executeAfter();
        clState_.close();
        clState_ = null;
      }

      setRecoverStart( false );

      if (myConnection_ != null) {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }
  }

  /**
   * Recovery handler for updating the tuple version table.
   */

  public void recoverUpdatingTupleVersionTable()
      throws ConnectionPoolException, SessionMonitorException, SQLException,
             Exception
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "recoverUpdatingTupleVersionTable", null);
    }
    try
    {
      myConnection_ = myConnPool_.getConnectionHP();
      // updateTupleVersionTables reads myConnection_, which is why it is assigned just before.
      updateTupleVersionTables();
    }
    finally
    {
      setRecoverStart(false);
      if (myConnection_ != null)
      {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "recoverUpdatingTupleVersionTable", null);
    }
  }

  /**
   * Release the transaction lock.
   */

  void releaseTransactionLock()
  {
    synchronized (myTransactionLock_)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(CLASSNAME, "releaseTransactionLock", "Releasing transaction lock.");
      }
      isTransactionLocked_ = false;
      // notify wakes a single waiter; the others stay blocked until later releases.
      myTransactionLock_.notify();
    }
  }

  /**
   * Check for delayed inserts or updates for all mirrors.  This is usually
   * called if a transaction goes away before it could post to all staging
   * tables.
   */

  void resolveUpdatesForMirrors(int iSWVer)
      throws SessionMonitorException, ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "resolveUpdatesForMirror", new Object[]
               { new Integer(iSWVer) });
    }
    // The connection is taken before the try, so a pool failure here leaves nothing to release.
    myConnection_ = myConnPool_.getConnectionHP();
    try
    {
      // The state is recorded before any table is touched, so an interrupted run can be recognized
      // and resumed.
      repState_.setModifyingStagedEntries(myConnection_);

      // delay incomplete staged entries for each table.
      Iterator tEnum = myTableMgrs_.values().iterator();
      while (tEnum.hasNext())
      {
        ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.next();
        // All tables delay their incomplete entries before the minimum CV is computed, so the
        // minimum reflects every table's delayed state.
        tMgr.delayIncompleteStagedEntries(myConnection_, iSWVer);
      }

      // If the minimum CV cannot be read, use -1 and let replication
      // continue.
      int minCV;
      try
      {
        minCV = getMinCV();
      }
      catch(SQLException sqle)
      {
        minCV = -1;
      }

      tEnum = myTableMgrs_.values().iterator();
      while (tEnum.hasNext())
      {
        ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.next();
        // Each table prunes its tuple-version table against the shared minimum and then resolves
        // its staged updates, one table at a time.
        tMgr.pruneTVTable(myConnection_, minCV);
        tMgr.resolveStagedUpdates(myConnection_, iSWVer);
      }
    }
    finally
    {
      if (myConnection_ != null)
      {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "resolveUpdatesForMirror", null);
    }
  }

  /**
   * Set prune version as the maximum CV replicated more than iDays days ago,
   * as determined from the GlobalCV table.
   */

  private boolean setCVPruneVersion(Connection iConn, int iDays)
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "setCVPruneVersion", new Object[]
               { iConn, new Integer(iDays) });
    }

    boolean ret = false;
    // Finds the newest version whose replication date is more than iDays days before today. For
    // example, with iDays 30 only rows dated over 30 days ago count.
    String query =
      "SELECT MAX(VERSION),COUNT(VERSION) FROM DSY.GLOBALCV" +
      " WHERE REPL_DATE + " + iDays + " DAYS < CURRENT DATE";

    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = iConn.createStatement();

      if (DSYUtilities.tracingSQL())
      {
        DSYUtilities.traceSQL(CLASSNAME, "setCVPruneVersion", null, query);
      }

      rs = stmt.executeQuery(query);
      if (rs.next())
      {
        // COUNT guards the MAX read: with no qualifying rows, MAX is SQL NULL, getInt would return
        // 0, and pruneVersion_ would be set wrongly.
        if (rs.getInt(2) > 0)
        {
          pruneVersion_ = rs.getInt(1);
          if (DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo(CLASSNAME, "setCVPruneVersion", "Setting CV prune version = " +
                          String.valueOf(pruneVersion_));
          }
          ret = true;
        }
      }
    }
    catch (SQLException ex) {}
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
        if (stmt != null)
        {
          stmt.close();
          stmt = null;
        }
      }
      catch (SQLException sqle) {}
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "setCVPruneVersion", new Object[]
               { new Boolean(ret) });
    }

    return(ret);
  }

  /**
   * Set the maximum tuple version for a mirror table.
   */

  public void setMaxTV(String iMirror, int iTV)
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "setMaxTV", new Object[]
               { iMirror, new Integer(iTV) });
    }

    maxTupleVersions_.put(iMirror, new Integer(iTV));
  }

  /**
   * Set the mirror DB2 version.
   */

  void setMirrorDbProductVersion()
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "setMirrorDbProductVersion", null);
    }

    String dbversion = myConnPool_.getDatabaseProductVersion();
    // Splits the version string on dots. For example, "9.7.2" gives version 9, release 7 and
    // modification 2. Fewer than three parts, or a non-numeric part, throws at runtime.
    StringTokenizer st = new StringTokenizer(dbversion,".");
    mirrorDB2Version_ = (Integer.parseInt(st.nextToken()));
    mirrorDB2Release_ = (Integer.parseInt(st.nextToken()));
    mirrorDB2Modification_ = (Integer.parseInt(st.nextToken()));

    if (DSYUtilities.tracingInfo())
    {
      DSYUtilities.traceInfo(CLASSNAME, "setMirrorDbProductVersion", "Mirror database " + myDatabaseName_ +
                    " version = " + String.valueOf(mirrorDB2Version_) + "." +
                    String.valueOf(mirrorDB2Release_) + "." +
                    String.valueOf(mirrorDB2Modification_));
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "setMirrorDbProductVersion", null);
    }

  }

  /**
   * Set recovery start state.
   */

  public void setRecoverStart(boolean iRecoverStart)
  {
    // Managers are told only when the flag actually changes, so repeated calls with the same value
    // do nothing.
    if (recoverStart_ != iRecoverStart)
    {
      recoverStart_ = iRecoverStart;
      Iterator tEnum = myTableMgrs_.values().iterator();
      while (tEnum.hasNext())
      {
        ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.next();
        tMgr.setRecoverStart(iRecoverStart);
      }
    }
  }

  /**
   * Set the replication engine's state.
   */

  public void setReplicationEngineState(int     iState,
                                        Connection iConn)
    throws SessionMonitorException
  {
    repState_.setReplicationEngineReplicating(iState, iConn);
  }

  /**
   * To set the revision level in the Revisions table.
   */

  void setRevisionLevel(int iLevel, String iSuffix, Connection iConn)
     throws SQLException
  {
    String fName = "setRevisionLevel";
    if( DSYUtilities.tracingEntry() )
    {
      DSYUtilities.traceEntry(CLASSNAME, fName,
                         new Object[] { new Integer(iLevel), iSuffix, iConn });
    }
    PreparedStatement       stmt = null;
    try
    {
      // Tries an insert first. On error code -803 it falls back to updating the existing row for
      // the suffix, so the method works as an upsert. Any other error is traced and rethrown.
      String query = "INSERT INTO DSY.REVISIONS" +
                     " VALUES(?," + String.valueOf(iLevel) + ")";

      if (DSYUtilities.tracingSQL())
      {
        DSYUtilities.traceSQL(CLASSNAME, fName, null, query);
      }

      stmt = iConn.prepareStatement(query);
      stmt.setString(1, iSuffix);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
        if (ex.getErrorCode() != -803)
      {
        DSYUtilities.traceException(CLASSNAME , fName, ex);
        throw (ex);
      }
      else
      {
        try
        {
          String query = "UPDATE DSY.REVISIONS" +
                         " SET LEVEL = " + String.valueOf(iLevel) + " WHERE SUFFIX = ?";

          if (DSYUtilities.tracingSQL())
          {
            DSYUtilities.traceSQL(CLASSNAME, fName, null, query);
          }

          try
          {
            if (stmt != null)
            {
              // The insert statement is closed before the variable is reused for the update, so
              // the finally block closes only the second statement.
              stmt.close();
            }
          }
          catch (Exception e2) {}
          stmt = iConn.prepareStatement(query);
          stmt.setString(1, iSuffix);
          stmt.executeUpdate();
        }
        catch (SQLException ex1)
        {
          DSYUtilities.traceException(CLASSNAME, fName, ex1);
          throw (ex1);
        }
      }
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception e1) {}
    }
    if( DSYUtilities.tracingExit() )
    {
      DSYUtilities.traceExit(CLASSNAME, fName, null);
    }
  }

  /**
   * Set the sync version.
   */

  public void setSyncVersion(int iVersion)
  {
    // Passes the same version to every table manager; the order does not matter because each call
    // is independent.
    Iterator tEnum = myTableMgrs_.values().iterator();
    while (tEnum.hasNext())
    {
      ((ReplicationTableMgr)tEnum.next()).setSyncVersion(iVersion);
    }
  }

  /**
   * Shutdown.
   */

  void shutdown()
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);
    }

    // Closes the state without executeAfter; the normal and recovery paths call executeAfter in
    // their own finally blocks.
    if (clState_ != null)
    {
      clState_.close();
      clState_ = null;
    }

    if (myTableMgrs_ != null)
    {
      for (Iterator tEnum = myTableMgrs_.values().iterator();  tEnum.hasNext(); )
      {
              ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.next();
        tMgr.shutdown();
      }
      // Both collections are emptied and nulled, so no method that walks them can be used after
      // shutdown.
      myTableMgrs_.clear();
      myTableMgrs_ = null;
      myTableMgrList_.clear();
      myTableMgrList_ = null;
    }

    if (myRepEngine_ != null)
    {
      myRepEngine_.shutdown();
      myRepEngine_ = null;
    }

    myRepMgr_ = null;
    myDbInfo_ = null;

    if (myConnection_ != null)
    {
      // Returns a connection still held by an interrupted phase before the pool reference itself
      // is dropped.
      myConnPool_.releaseConnection(myConnection_);
      myConnection_ = null;
    }
    myConnPool_ = null;
  }

  /**
   * Do replication.
   */

  @SuppressWarnings(value={"unchecked"})
  void tablesReplicate(int iSWVer)
    throws ReplicationException, SessionMonitorException,
           ConnectionPoolException, SQLException, Exception
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "tablesReplicate", new Object[]
             { new Integer(iSWVer) });
    }

    // The connection is taken before the try, so if the pool fails there is nothing to release or
    // close.
    myConnection_ = myConnPool_.getConnectionHP();

    try
    {

      clState_ = new CLReplicateDbState( myDbInfo_, myRepEngine_ );
      // executeBefore runs on the shared connection before any replication work, and the finally
      // block always pairs it with executeAfter and close.
      clState_.executeBefore( myConnection_ );

      //prune lookup filtering tables
      LookupFiltering.pruneLFTables( myConnection_, myDbInfo_ );

      if (DSYUtilities.tracingPerform())
      {
        TraceMgr.tracePerformance( "PERFORMANCE TRACE MESSAGE => Entering " +
                                   "Replication processing.", null );
      }

      SyncServerEventHandler sseHandler = SyncServerEventHandler.getInstance();

      SyncServerReplicationEvent replStartEvent = null;
      // Events are built only while the handler is active for level 1. A start event has type 2
      // and a stop event has type 1, and each stop event points to its start event through
      // setDepends.
      if( sseHandler.isActive( 1 ))
      {
        replStartEvent = new SyncServerReplicationEvent();
        replStartEvent.setMessage( "Starting Replication, database " + myDatabaseName_ );
        replStartEvent.setTimeStamp( System.currentTimeMillis() );
        replStartEvent.setType( 2L );
        sseHandler.newSyncServerEvent( replStartEvent );
      }

      //transfers data from stage table to mirror table
      myRepEngine_.replicate( myConnection_, iSWVer );

      if( sseHandler.isActive( 1 ))
      {
        SyncServerReplicationEvent replStopEvent = new SyncServerReplicationEvent();
        replStopEvent.setMessage( "Replication Data Transfer Complete, database " + myDatabaseName_ );
        replStopEvent.setTimeStamp( System.currentTimeMillis() );
        replStopEvent.setType( 1L );
        replStopEvent.setDepends( replStartEvent );
        sseHandler.newSyncServerEvent( replStopEvent );
      }

      if (DSYUtilities.tracingPerform())
      {
        TraceMgr.tracePerformance( "PERFORMANCE TRACE MESSAGE => Exiting " +
                                   "Replication processing.", null);
      }

      //adds global change version entry in DSY.GLOBALCV
      addGCVEntry(myConnection_, iSWVer);

      SyncServerReplicationEvent tupleStartEvent = null;
      if( sseHandler.isActive( 1 ))
      {
        tupleStartEvent = new SyncServerReplicationEvent();
        tupleStartEvent.setMessage( "Tuple Version Update Started, database " + myDatabaseName_ );
        tupleStartEvent.setTimeStamp( System.currentTimeMillis() );
        tupleStartEvent.setType( 2L );
        sseHandler.newSyncServerEvent( tupleStartEvent );
      }

      // Sets the updating-tuple-version state and lets the engine complete each table in turn.
      updateTupleVersionTables();

      if( sseHandler.isActive( 1 ))
      {
        SyncServerReplicationEvent tupleStopEvent = new SyncServerReplicationEvent();
        tupleStopEvent.setMessage( "Tuple Version Update Complete, database " + myDatabaseName_ );
        tupleStopEvent.setTimeStamp( System.currentTimeMillis() );
        tupleStopEvent.setType( 1L );
        tupleStopEvent.setDepends( tupleStartEvent );
        sseHandler.newSyncServerEvent( tupleStopEvent );
      }

      // post processing
      repState_.setReplicationCleanup(myConnection_);

      myRepEngine_.replicateComplete(myConnection_);

      // Waiting is recorded only after the whole sequence succeeds. An exception leaves the last
      // recorded phase in place for recovery.
      repState_.setWaiting(myConnection_);

      if( sseHandler.isActive( 1 ))
      {
        SyncServerReplicationEvent replStopEvent = new SyncServerReplicationEvent();
        replStopEvent.setMessage( "Replication Complete, database " + myDatabaseName_ );
        replStopEvent.setTimeStamp( System.currentTimeMillis() );
        replStopEvent.setType( 1L );
        replStopEvent.setDepends( replStartEvent );
        sseHandler.newSyncServerEvent( replStopEvent );

      }

    }
    finally
    {
      if( clState_ != null ) {
        clState_.executeAfter();
        clState_.close();
        clState_ = null;
      }
      if (myConnection_ != null) {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "tablesReplicate", null);
    }
  }

  /**
   * toString.
   */

  public String toString()
  {
    return(new String("ReplicationDbMgr for database " + myDatabaseName_));
  }

  /**
   * Process updates to mirror tables.
   *
   * 1. Prune CV tables if required.
   * 2. Process updates for mirror table per referential integrity order.
   */

  void updatesToMirrors(int iSWVer)
      throws SessionMonitorException, ConnectionPoolException, SQLException
  {
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "updatesToMirrors", new Object[]
               { new Integer(iSWVer) });
    }
    // The prune decision is made before the moving state is recorded, using the same borrowed
    // connection.
    myConnection_ = myConnPool_.getConnectionHP();
    boolean pruneCV = isCVPruneRequired(myConnection_);
    try
    {
      repState_.setMovingStagedToMirror(myConnection_);

      Iterator tEnum = myTableMgrs_.values().iterator();
      while (tEnum.hasNext())
      {
        ReplicationTableMgr tMgr = (ReplicationTableMgr)tEnum.next();
        // Each table prunes its CV rows up to pruneVersion_ before the RI passes run.
        if (pruneCV)
          tMgr.pruneCVTable(myConnection_, pruneVersion_);
      }

      //do top down and bottom up processing in a loop
      processRiPhases(iSWVer);

      if (pruneCV)
      {
        // Runs only after both RI passes succeed: it marks the day as pruned and deletes the
        // matching GLOBALCV rows.
        pruneCVComplete();
      }
    }
    finally
    {
      if (myConnection_ != null)
      {
        myConnPool_.releaseConnection(myConnection_);
        myConnection_ = null;
      }
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "updatesToMirrors", null);
    }
  }

  void processRiPhases(int iSWVer) throws SQLException
  {
    Object[] msgArgs = new Object[] { new Integer(iSWVer) };
    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "processRiPhases", msgArgs);
    }
    int tIdx = 0;
    ReplicationTableMgr tMgr;
    // The first pass walks the tables in configuration order with phase code 1. The second pass
    // walks them in reverse with phase code 2. The list is used instead of the map because the map
    // has no defined order.
    for (tIdx = 0; tIdx < myTableMgrList_.size(); tIdx++)
    {
      tMgr = (ReplicationTableMgr)myTableMgrList_.get(tIdx);
      tMgr.updatesToMirror(myConnection_, iSWVer, 1,
                           "RI_MGR_TOP_DOWN_PHASE");
    }
    for (tIdx = myTableMgrList_.size() - 1; tIdx >= 0; tIdx--)
    {
      tMgr = (ReplicationTableMgr)myTableMgrList_.get(tIdx);
      tMgr.updatesToMirror(myConnection_, iSWVer, 2,
                           "RI_MGR_BOTTOM_UP_PHASE");
    }
    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "processRiPhases", msgArgs);
    }
  }

  /**
   * Update tuple version tables.
   */

  void updateTupleVersionTables()
      throws SessionMonitorException, SQLException, Exception
  {
    Iterator tEnum;
    ReplicationTableMgr tTableMgr = null;

    // Records this phase before any table is updated, so recoverUpdatingTupleVersionTable can redo
    // the whole loop.
    repState_.setUpdatingTupleVersionTable(myConnection_);

    tEnum = myTableMgrs_.values().iterator();
    while (tEnum.hasNext())
    {
      tTableMgr = (ReplicationTableMgr)tEnum.next();
      tTableMgr.updateTupleVersionTable(myConnection_);
      // Each table is completed with the engine right after its own tuple-version update, not once
      // after all tables.
      myRepEngine_.replicateComplete(myConnection_, tTableMgr.getTableInfo());
    }
  }

}
