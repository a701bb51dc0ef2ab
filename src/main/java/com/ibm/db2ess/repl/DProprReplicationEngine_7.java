package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.db2ess.metadata.datasrc.DB2TableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Drives one replication cycle for a DB2 subscription database. It captures local changes, runs
 * Apply for each apply qualifier and captures the applied changes, and it keeps one table engine
 * per target table.
 */
public class DProprReplicationEngine_7
  implements DProprReplicationEngine
{
  // ===================== CONSTANTS ===========================================

  public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private static final String CLASSNAME = "DProprReplicationEngine_7";

  /**
   * These values are written to the manager at the start of each phase and read back by recover.
   * They must stay in phase order for its fall-through.
   */
  private static final int CAPTURING_LOCAL_CHANGES = 0;
  private static final int RUNNING_APPLY = 1;
  private static final int CAPTURING_APPLIED_CHANGES = 2;

  // ===================== MEMBERS =============================================

  private ReplicationDbMgr myMgr_ = null;
  private DB2DbInfo myDbInfo_;
  private String myDatabaseName_;
  // Following section for IBMSNAP_UOW table maintenance
  private String sString1_ = "DELETE FROM ASN.IBMSNAP_UOW WHERE IBMSNAP_UOWID IN (SELECT IBMSNAP_UOWID FROM ASN.IBMSNAP_UOW WHERE IBMSNAP_UOWID <> (SELECT MAX(IBMSNAP_UOWID) FROM ASN.IBMSNAP_UOW))";
  /**
   * Deletes only the row with the lowest IBMSNAP_UOWID, and only when it is not also the highest.
   * For ids 5, 7 and 9 it removes 5; with a single row it removes nothing.
   */
  private String sString2_ = "DELETE FROM ASN.IBMSNAP_UOW AS U WHERE (IBMSNAP_UOWID = (SELECT MIN(IBMSNAP_UOWID) FROM ASN.IBMSNAP_UOW)) AND (IBMSNAP_UOWID <> (SELECT MAX(IBMSNAP_UOWID) FROM ASN.IBMSNAP_UOW))";
  // Following section for IBMSNAP_APPLYTRAIL table maintenance
  private String pString1_ = "DELETE FROM ASN.IBMSNAP_APPLYTRAIL WHERE APPLY_QUAL = ?";
  private String pString2_ = "SELECT STATUS FROM ASN.IBMSNAP_APPLYTRAIL WHERE APPLY_QUAL = ?";
  // Set by pruneApplyTrailTable; true only when every apply qualifier's trail rows were deleted
  private boolean applyTrailPruned_ = false;

  /**
   * Maps target table's full name to the DProprTableEngine associated with that table.
   */
  private Map myDProprTableEngines_ = new HashMap();

  private DProprImpl myDPropr_ = null;
  private List myAQs_ = new ArrayList();

  /**
   * Flags whether the ReplicationEngine should perform automatic completion
   * operations (adding and removing of rows) to the replication image.
   */
  private boolean autoTableCompletion_ = true;

  // ===================== METHODS =============================================

  // constructor(s)
  /**
   *  Constructor for the DProprReplicationEngine implementation class
   */
  public DProprReplicationEngine_7()
  {
    if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor(CLASSNAME, null);
  }

  /**
   * @param iConn
   * @throws DProprException
   * @throws SessionMonitorException
   */
  private void captureAppliedChanges(Connection iConn)
    throws DProprException, SessionMonitorException
  {
    //TODO: Add logging
    myMgr_.setReplicationEngineState(CAPTURING_APPLIED_CHANGES, iConn);
    // Both capture phases make the same call; they differ only in the state recorded beforehand.
    myDPropr_.midTierCapture(myDatabaseName_);
  }

  /**
   * @param iConn
   * @throws DProprException
   * @throws SessionMonitorException
   */
  private void captureLocalChanges(Connection iConn)
    throws DProprException, SessionMonitorException
  {
    //TODO: Add logging
    myMgr_.setReplicationEngineState(CAPTURING_LOCAL_CHANGES, iConn);
    myDPropr_.midTierCapture(myDatabaseName_);
  }

  /**
   * Checks IBMSNAP_APPLYTRAIL table to determine if Apply completed 
   * successfully.
   * @param iConnection the database Connection object
   */
  private void checkApplyTrailTable(Connection iConnection, String iAQ)
    throws DProprException
  {
    if (DSYUtilities.tracingEntry()) 
    DSYUtilities.traceEntry(CLASSNAME, "checkApplyTrailTable", new Object[] { iConnection });
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try
    {
      pStmt = iConnection.prepareStatement(pString2_);
      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(CLASSNAME, "checkApplyTrailTable", null, pString2_);
      // Qualifiers are upper-cased here and in pruneApplyTrailTable. Both must match the same way
      // or pruning and checking see different rows.
      pStmt.setString(1, iAQ.toUpperCase());
      rs = pStmt.executeQuery();
      boolean tApplyTrailFound = false;
      boolean tApplyFailed = false;
      // The flag ends true when at least one row exists. A trail row with a negative STATUS
      // records a failed Apply, so the apply fails as when no row is found.
      for (; rs.next(); tApplyTrailFound = true)
        if (rs.getInt(1) < 0)
          tApplyFailed = true;
      if (!tApplyTrailFound || tApplyFailed)
      {
        String[] msgArgs = { myDatabaseName_, iAQ };
        DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD027E, msgArgs,msgArgs[0]);
        DProprException e = new DProprException("Unsuccessful Apply Process detected.");
        if(DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "checkApplyTrailTable", e);
        throw e;
      }
    }
    catch (SQLException e)
    {      
      String[] msgArgs = { myDatabaseName_ };
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD018E, msgArgs,msgArgs[0]);
      if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "checkApplyTrailTable", e);
      // A failed query cannot confirm the apply, so replication fails
      throw new DProprException("Unable to read the apply trail table.");
    }
    finally
    {
      try
      {
        if (pStmt != null)
          pStmt.close();
        if (rs != null)
          rs.close();
      }
      catch (java.sql.SQLException sqle)
      {

      }
    }
    if (DSYUtilities.tracingExit()) 
      DSYUtilities.traceExit(CLASSNAME, "checkApplyTrailTable", null);

  }

  
  /**
   * Get the SQL statement used to identify deletes in the IBMSNAP_UOW 
   * table identification process.
   * 
   * @param iMirrorName String the mirror table name associated 
   *    with the requested statement
   * @return String containing the identify deletes statement
   */
  public String getIdentifyDeletesSQL(String iMirrorName)
  {return((DProprTableEngine_7)myDProprTableEngines_.get(iMirrorName)).getIdentifyDeletesSQL();
  
  }



  /**
   * Get the SQL statement used to identify inserts in the IBMSNAP_UOW 
   * table identification process.
   * 
   * @param iMirrorName String the mirror table name associated 
   *    with the requested statement
   * @return String containing the identify inserts statement
   */
    public String getIdentifyInsertsSQL(String iMirrorName)
    {return ((DProprTableEngine_7)myDProprTableEngines_.get(iMirrorName)).getIdentifyInsertsSQL();
    
    }

  /**
   * Get the SQL statement used to identify rejects in the IBMSNAP_UOW 
   * table identification process.
   * 
   * @param iMirrorName String the mirror table name associated 
   *    with the requested statement
   * @return String containing the identify rejects statement
   */
    public String getIdentifyRejectsSQL(String iMirrorName)
    {  return((DProprTableEngine_7)myDProprTableEngines_.get(iMirrorName)).getIdentifyRejectsSQL();
  
    }

  /**
   * Get the SQL statement used to identify updates in the IBMSNAP_UOW 
   * table identification process.
   * 
   * @param iMirrorName String the mirror table name associated 
   *    with the requested statement
   * @return String containing the identify updates statement
   */
  public String getIdentifyUpdatesSQL(String iMirrorName)
  {return ((DProprTableEngine_7)myDProprTableEngines_.get(iMirrorName)).getIdentifyUpdatesSQL();

  }

  /**
   * Not supported by this engine.
   * 
   * @param iMirrorName String the mirror table name associated 
   *    with the requested statement
   * @return always null
   */
  public String getIdentifyChangesSQL(String iMirrorName)
  {return null;
  }

  /**
   * Initializes the DProprReplicationEngine after instantiation
   * @param iMgr initialized ReplicationDbMgr the DProprReplicationEngine was 
   *             created in
   * @param iDbInfo RDbInfo describing the subscription database
   * @throws DProprException if DPropr initialization creation fails
   * @throws IOException 
   * @throws SQLException 
   */
  public void initialize(ReplicationDbMgr iMgr, RDbInfo iDbInfo)
    throws DProprException, IOException, SQLException
  {
    if (DSYUtilities.tracingEntry()) 
    DSYUtilities.traceEntry(
    CLASSNAME,
    "initialize",
    new Object[] { iMgr, iDbInfo });


    myDbInfo_ = (DB2DbInfo) iDbInfo;
    myMgr_ = iMgr;

    myDatabaseName_ = ((RDbInfo) myDbInfo_).getDatabase();

    // This replaces the empty default list. Every Apply, prune and check loop walks this list.
    myAQs_ = myDbInfo_.getApply_qualifiers();

    myDPropr_ = DProprImpl.getInstance(myMgr_);

    Iterator tAQEnum = myAQs_.iterator();
    while (tAQEnum.hasNext())
    {
      String tAQ = (String) tAQEnum.next();
      // A missing password file is logged, but initialization continues for the remaining
      // qualifiers.
      if (myDbInfo_.generateDPROPRPasswordFile(tAQ) == null){
        DSYDatabase.getSingleInstance().log(Messages.DSYD010E, new String[] {tAQ});

       
      }
    }

    RDbTableInfo[] tTables = ((RDbInfo) myDbInfo_).getTables();


    Connection tConn = null;
    ConnectionPool tConnPool = null;
    try
    {
      tConnPool = myMgr_.getConnectionPool();
      tConn = tConnPool.getConnectionHP();
      //Set up Table Engines
      for (int i = 0; i < tTables.length; i++)
      {
        DB2TableInfo tInfo = (DB2TableInfo) tTables[i];
        DProprTableEngine_7 tTEngine = new DProprTableEngine_7(tInfo);
        // Engines are keyed by full target table name. A duplicate name replaces the earlier
        // engine. The getIdentify*SQL lookups use this key, and an unknown name causes a
        // NullPointerException.
        myDProprTableEngines_.put(((SubTable) tInfo).
          getFullTargetTableName(), tTEngine);

        tTEngine.initialize(this, tConn);
      }
    }
    catch (ConnectionPoolException e)
    {
      // The pool exception is not chained; only this message reaches the caller.
      throw new DProprException(
        "Unable to initialize the DProprReplicationEngine.");
    }
    finally
    {
      // The connection is returned to the pool on every exit path. It is non-null only if the pool
      // was obtained first.
      if (tConn != null)
      {
        tConnPool.releaseConnection(tConn);
        tConn = null;
      }
    }

    if (DSYUtilities.tracingExit()) 
      DSYUtilities.traceExit(CLASSNAME, "initialize", null);
  }

  /**
   * Removes the rows of every apply qualifier from the IBMSNAP_APPLYTRAIL table.
   * 
   * @param iConnection the database Connection object
   */
  private void pruneApplyTrailTable(Connection iConnection)
  {
    if (DSYUtilities.tracingEntry()) 
        DSYUtilities.traceEntry(CLASSNAME, "pruneApplyTrailTable", new Object[] { iConnection });
    PreparedStatement pStmt = null;
    applyTrailPruned_ = false;
    try
    {
      Iterator tAQEnum = myAQs_.iterator();
      // One statement is prepared and re-executed for each qualifier.
      pStmt = iConnection.prepareStatement(pString1_);
      while (tAQEnum.hasNext())
      {
        String tAQ = (String) tAQEnum.next();
        if (DSYUtilities.tracingSQL())
          DSYUtilities.traceSQL(CLASSNAME, "pruneApplyTrailTable", null, pString1_);
        pStmt.setString(1, tAQ.toUpperCase());
        pStmt.executeUpdate();
      }
      applyTrailPruned_ = true;
    }
    catch (SQLException e)
    {
      String[] msgArgs = { myDatabaseName_ };
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD018E, msgArgs,msgArgs[0]);
      if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "pruneApplyTrailTable", e);
    }
    finally
    {
      try
      {
        if (pStmt != null)
          pStmt.close();
      }
      catch (java.sql.SQLException sqle)
      {
      }
    }
    if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "pruneApplyTrailTable", null);
  }

  /**
   * Removes superfluous rows from the IBMSNAP_UOW table.
   * @param iConnection the database Connection object
   * @throws SQLException
   */
  public void pruneUOWTable(Connection iConnection) throws SQLException
  {
    if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "pruneUOWTable", new Object[] { iConnection });
    Statement stmt = null;
    try
    {
      stmt = iConnection.createStatement();
      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(CLASSNAME, "pruneUOWTable", null, sString1_);
      stmt.executeUpdate(sString1_);
    }
    catch (SQLException e)
    {
      String[] msgArgs = { myDatabaseName_ };
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD019E, msgArgs,msgArgs[0]);
      if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "pruneUOWTable", e);
      // Unlike the apply-trail methods, UOW failures are rethrown to the caller after logging.
      throw e;
    }
    finally
    {
      try
      {
        if (stmt != null)
          stmt.close();
      }
      catch (SQLException sqle)
      {
      }
    }
    if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "pruneUOWTable", null);
  }
  /**
   *  Resumes replication at the given phase and runs all phases after it.
   * @param iConnection
   * @param iLastSyncVers
   * @param iLastPhaseCompleted
   * @throws DProprException
   * @throws SessionMonitorException
   * @throws SQLException
   */
  public void recover(Connection iConnection, int iLastSyncVers, int iLastPhaseCompleted) throws DProprException, SessionMonitorException, SQLException {
      // Cases fall through so every later phase is repeated as well
      switch (iLastPhaseCompleted){
          // Cases fall through, so the matching phase runs again along with every later one. A
          // value outside 0 to 2 runs nothing.
          case CAPTURING_LOCAL_CHANGES: 
              captureLocalChanges(iConnection);
          case RUNNING_APPLY:
              runApply(iConnection);
          case CAPTURING_APPLIED_CHANGES:
              captureAppliedChanges(iConnection);
              break;
      }

  }

    /**
     * No-op for this engine.
     */
    public void remove(Sub iSubscription, List iRDBTableInfoSet) {
    }

  /*
   *  Called to remove the current IBMSNAP_UOW table bookmark for the previous Apply session.
   */
  private void removeUOWBookmark(Connection iConnection)
    throws SQLException
  {
    if (DSYUtilities.tracingEntry()) 
        DSYUtilities.traceEntry(CLASSNAME, "removeUOWBookmark", new Object[] { iConnection });

    Statement stmt = null;
    try
    {
      stmt = iConnection.createStatement();
      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(CLASSNAME, "removeUOWBookmark", null, sString2_);
      stmt.executeUpdate(sString2_);
    }
    catch (SQLException e)
    {
      String[] msgArgs = { myDatabaseName_ };
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD019E , msgArgs,msgArgs[0]);
      if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "removeUOWBookmark", e);
      throw e;
    }
    finally
    {
      try
      {
        if (stmt != null)
          stmt.close();
      }
      catch (SQLException sqle)
      {
      }
    }
    if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "removeUOWBookmark", null);
  }

  
  /**
   *  Performs one replication cycle for a subscription: captures local
   *  changes, runs Apply and captures the applied changes.
   *
   * @param iConnection DB connection to the subscription
   * @param iLastSyncVers the last synchronization version (not used)
   * @throws DProprException
   * @throws SessionMonitorException
   * @throws SQLException
   */
   
  public void replicate(Connection iConnection, int iLastSyncVers)throws DProprException, SessionMonitorException, SQLException{
      if (DSYUtilities.tracingEntry()) 
      DSYUtilities.traceEntry(
      CLASSNAME,
      "replicate",
      new Object[] { iConnection,
        new Integer(iLastSyncVers)});

        captureLocalChanges(iConnection);
        runApply(iConnection);
        captureAppliedChanges(iConnection);
      if (DSYUtilities.tracingExit()) 
        DSYUtilities.traceExit(CLASSNAME, "replicate", null);
  }

  /**
   *  Completes the replication on all table engines if automatic table
   *  completion is on, then prunes the IBMSNAP_UOW table.
   *  
   * @throws SQLException
   */
  public void replicateComplete(Connection iConnection)
  throws SQLException
  {
    // The flag gates only the table-level completion; the UOW table is pruned either way.
    if (autoTableCompletion_) {
      //Iterate over all table-level engines
      Iterator tEnum = myDProprTableEngines_.values().iterator();
      while (tEnum.hasNext()){
        ((DProprTableEngine_7)tEnum.next()).replicateComplete(iConnection);
      }
    }
    pruneUOWTable(iConnection);
  }
  /**
   *  Completes the replication for a single table.
   *  
   * @param iConnection the database connection
   * @param iTableInfo The table that DPropRE will wait on
   * @throws SQLException
   */
  public void replicateComplete(Connection iConnection, RDbTableInfo iTableInfo)
  throws SQLException
  {
     ((DProprTableEngine_7)myDProprTableEngines_.get(((SubTable)iTableInfo).
       getFullTargetTableName())).replicateComplete(iConnection);
    return;
  }

  /**
   * Calls the Apply native program.
   * @param iConnection the database Connection object
   * @throws DProprException
   * @throws SQLException
   * @throws SessionMonitorException
   */
   
  private void runApply(Connection iConnection) throws DProprException, SessionMonitorException, SQLException {
      // The state is recorded before the work starts, so a failure leaves this phase as the one
      // recover resumes from.
      myMgr_.setReplicationEngineState(RUNNING_APPLY,iConnection);
      //TODO: Add logging
      pruneApplyTrailTable(iConnection);
      if (!applyTrailPruned_)
        throw new DProprException("Unable to prune the apply trail table.");
      Iterator tAQEnum = myAQs_.iterator();
      while (tAQEnum.hasNext()){
         String tAQ = (String)tAQEnum.next();
         myDPropr_.applyBidirectional(myDatabaseName_,tAQ);
         checkApplyTrailTable(iConnection, tAQ);
      }
      // This runs only after every qualifier passed its trail check, because checkApplyTrailTable
      // throws when no row or a failed row is found.
      removeUOWBookmark(iConnection);
  }

  /**
   * Sets whether the ReplicationEngine will attempt to perform 
   * automatic completion operations (adding and removing of rows) to the replication image.
   * @param iAutoSet
   */
  public void setAutoTableCompletion(boolean iAutoSet)
  {
    if (DSYUtilities.tracingEntry()) 
      DSYUtilities.traceEntry(CLASSNAME, "setAutoTableCompletion", new Object[]{new Boolean(iAutoSet)});

    autoTableCompletion_ = iAutoSet;
  } 

  /**
   * No-op for this engine.
   * 
   * @param iSubscription
   * @param iRDBTableInfoSet
   */
    public void setup(Sub iSubscription, List iRDBTableInfoSet) {
    }

    /**
   * Shuts down all table engines and releases the references held.
   */
  public void shutdown()
  {
    if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);

    Iterator tEnum = myDProprTableEngines_.values().iterator();
    while (tEnum.hasNext())
    {
      DProprTableEngine_7 tTable = (DProprTableEngine_7) tEnum.next();
      tTable.shutdown();
    }
    myMgr_ = null;
    myDbInfo_ = null;
    // After shutdown the map is null, so a second shutdown or any later lookup or completion call
    // throws a NullPointerException.
    myDProprTableEngines_ = null;
    myDPropr_ = null;
  }
}
