package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.admin.server.DB2TableInfo;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A ReplicationEngine implementation for DPROPR.
 */
public class DProprReplicationEngine implements ReplicationEngine {
    public final static String copyrightNotice = 
        "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Stays null until initialize runs; every replication step calls through it, so initialize
     * must come first.
     */
    private ReplicationDbMgr myMgr_ = null;
    private DB2DbInfo myDbInfo_;
    private String myDatabaseName_;
    
    // State of the Replication Engine, see setReplicationEngineState in ReplicationDbMgr
    private static final int CAPTURING_LOCAL_CHANGES = 0;
    /**
     * recover relies on these three values following the order of the steps in replicate.
     * Renumbering or reordering them changes which steps a resumed run performs.
     */
    private static final int RUNNING_APPLY = 1;
    private static final int CAPTURING_APPLIED_CHANGES = 2;

    /*
     *  SQL statements for UOW pruning.
     *
     *  Algorithm for sString1: remove all non-maximal bookmarks from UOW table
     *  Algorithm for sString2: remove the bookmark whose IBMSNAP_UOWID is minimal,
     *  unless it is also the maximal one.
     */
    private String sString1_ = "DELETE FROM ASN.IBMSNAP_UOW "
                                + "WHERE IBMSNAP_UOWID IN "
                                +   "(SELECT IBMSNAP_UOWID " 
                                +   "FROM ASN.IBMSNAP_UOW " 
                                +   "WHERE IBMSNAP_UOWID <> (SELECT MAX(IBMSNAP_UOWID) FROM ASN.IBMSNAP_UOW))";

    /**
     * Deletes only the row with the lowest IBMSNAP_UOWID, and only when it is not also the
     * highest. With UOWIDs 5, 7 and 9 only 5 goes; with a single row nothing is deleted. On an
     * empty table MIN and MAX are NULL, the comparisons are unknown, and no row matches.
     */
    private String sString2_ = "DELETE FROM ASN.IBMSNAP_UOW AS U "
                                + "WHERE (IBMSNAP_UOWID = (SELECT MIN(IBMSNAP_UOWID) FROM ASN.IBMSNAP_UOW)) "
                                +  "AND (IBMSNAP_UOWID <> (SELECT MAX(IBMSNAP_UOWID) FROM ASN.IBMSNAP_UOW))";
    
    private String pString1_ = "DELETE FROM ASN.IBMSNAP_APPLYTRAIL WHERE APPLY_QUAL = ?";
    
    private String pString2_ = "SELECT STATUS FROM ASN.IBMSNAP_APPLYTRAIL WHERE APPLY_QUAL = ?";
    
    // Set by pruneApplyTrailTable; true only when every apply qualifier's trail rows were deleted
    private boolean applyTrailPruned_ = false;
    
    // Hashtable of the engines for each DB table being Synchronized
    private Hashtable myDProprTableEngines_ = new Hashtable();
    
    // DPROPR
    private DProprImpl myDPropr_ = null;
    
    // Vector of String; caches the apply qualifiers defined for this database
    private Vector myAQs_ = new Vector();
    
    /**
     * Defaults to true, so replicateComplete(Connection) completes every table unless
     * setAutoTableCompletion(false) is called.
     */
    private boolean autoTableCompletion_ = true;

    /**
     * Create a replication engine.
     */
    public DProprReplicationEngine() 
    {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor("DProprReplicationEngine",null);
        }
    }

    // ----------------------------------------------------------------------------------------
    private void captureAppliedChanges (Connection iConn) 
        throws DProprException, SessionMonitorException {
            // The state is recorded before the capture runs, so if the capture fails the stored
            // state names this step and recover restarts from it.
            myMgr_.setReplicationEngineState (CAPTURING_APPLIED_CHANGES, iConn);
            myDPropr_.midTierCapture (myDatabaseName_);
    }  
    
    // ----------------------------------------------------------------------------------------    
    private void captureLocalChanges (Connection iConn) 
        throws DProprException, SessionMonitorException {
            // Recording the state first lets recover repeat this capture and then every later
            // step.
            myMgr_.setReplicationEngineState (CAPTURING_LOCAL_CHANGES, iConn);
            myDPropr_.midTierCapture (myDatabaseName_);
    }    
    
    // ----------------------------------------------------------------------------------------     
    /**
     * This subclass-specific method checks for dpropr bidirectional apply errors. It fails
     * the replication when no entry for the apply qualifier is found in the apply trail
     * table, or when an entry has a negative STATUS.
     *
     * @param iConnection a SQL Connection object
     * @param iAQ a String that represents an Apply Qualifier
     */
    private void checkApplyTrailTable(Connection iConnection, String iAQ)
    throws DProprException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","checkApplyTrailTable",
                               new Object[]{iConnection});
        }
        
        PreparedStatement pStmt = null; 
        ResultSet rs = null;
        // Query for STATUS column
        try {
            //Prepare the querying statement
            pStmt = iConnection.prepareStatement(pString2_); // throws SQLException
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL("DProprReplicationEngine","checkApplyTrailTable",
                                      null, pString2_);
            }
            // The qualifier is upper-cased exactly as in pruneApplyTrailTable, so the prune and
            // the check address the same trail rows.
            pStmt.setString(1, iAQ.toUpperCase());
            // Execute query
            rs = pStmt.executeQuery(); // throws SQLException
            boolean tApplyTrailFound = false;
            boolean tApplyFailed = false;

            while (rs.next()) {
                //If we can retrieve something from the table, an apply trail entry exists
                tApplyTrailFound = true;
                // A negative STATUS records a failed apply
                if (rs.getInt(1) < 0) {
                    tApplyFailed = true;
                }
            } 
            // An empty result or a failed entry fails replication, and that DProprException is
            // not caught by the SQLException handler below.
            if (tApplyTrailFound == false || tApplyFailed) { // There should be an entry in the APPLY_TRAIL table
                    String[] tArgs = {myDatabaseName_, iAQ};
                    DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD027E, tArgs, tArgs[0]);
                    DProprException e = new DProprException("Unsuccessful Apply Process detected.");
                    if (DSYUtilities.tracingException()) {
                        DSYUtilities.traceException("DProprReplicationEngine", "checkApplyTrailTable", e);
                    }
                    throw e;
            }
        } catch (SQLException e) {
            String[] tArgs = {myDatabaseName_};
            DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD018E, tArgs, tArgs[0]);
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException("DProprReplicationEngine", "checkApplyTrailTable", e);
            }
            // A failed query cannot confirm the apply, so replication fails
            throw new DProprException("Unable to read the apply trail table.");
        } finally {
            try {
                // Each object is closed in its own null check. A failure while closing is ignored
                // and skips whatever close call comes after it.
                if (pStmt != null) {
                    pStmt.close();
                }
                if (rs != null) {
                	rs.close();
                }
            } catch (SQLException e) {
            }
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprReplicationEngine","checkApplyTrailTable",null);
        }

    }
    
    // ----------------------------------------------------------------------------------------     
    /**
     * This subclass-specific method returns an identify deletes SQL statement for the specified
     * table.
     *
     * @param iMirrorName a String that represents the mirror info.
     *
     * @return a String containing an identify deletes SQL statement.
     */
    public String getIdentifyDeletesSQL(String iMirrorName) {
        // A name with no registered engine makes get return null, and the cast call then throws
        // NullPointerException. The same holds for the other getIdentify*SQL methods.
        return (((DProprTableEngine) myDProprTableEngines_.get(iMirrorName)).
                getIdentifyDeletesSQL());
    }
    
    // ----------------------------------------------------------------------------------------      
    /**
     * This subclass-specific method returns an identify inserts SQL statement for the specified
     * table.
     *
     * @param iMirrorName a String that represents the mirror info..
     *
     * @return a String containing an identify inserts SQL statement.
     */
    public String getIdentifyInsertsSQL(String iMirrorName) {
        return (((DProprTableEngine) myDProprTableEngines_.get(iMirrorName)).
                getIdentifyInsertsSQL());
    }
    
    // ----------------------------------------------------------------------------------------     
    /**
     * This subclass-specific method returns an identify rejects SQL statement for the specified
     * table.
     *
     * @param iMirrorName a String that repesent the mirror info.
     *
     * @return a String containing an identify rejects SQL statement.
     */
    public String getIdentifyRejectsSQL(String iMirrorName) {
        return (((DProprTableEngine) myDProprTableEngines_.get(iMirrorName)).
                getIdentifyRejectsSQL());
    }
    
    // ----------------------------------------------------------------------------------------     
    /**
     * This subclass-specific method returns an identify updates SQL statement for the specified
     * table.
     *
     * @param iMirrorName a String that represents the mirror info.
     *
     * @return a String containing an identify updates SQL statement.
     */
    public String getIdentifyUpdatesSQL(String iMirrorName) {
        return (((DProprTableEngine) myDProprTableEngines_.get(iMirrorName)).
                getIdentifyUpdatesSQL());
    }
    
    // ----------------------------------------------------------------------------------------     
    /**
     * Identify changes SQL is not provided by this engine.
     *
     * @param iMirrorName a String that represents the mirror info.
     *
     * @return always null.
     */
    public String getIdentifyChangesSQL(String iMirrorName) {
         // Always null; changes are described only through the separate insert, update, delete and
         // reject statements.
         return null;
    }
    
    //----------------------------------------------------------------------------------------
    /**
     * @see ReplicationEngine#initialize
     *
     * Sets up the environment for the DPROPR Replication Engines to run. This method generates 
     * the DPROPR password files for each apply qualifier of the database.
     * Of note is that a DPROPR replication engine serves ONE db_name but can have multiple 
     * apply qualifiers.
     *
     *
     * @param iDbInfo <tt>RDbInfo</tt> object contains information about the database instance.
     * @param iMgr <tt>ReplicationDbMgr</tt> object
     *
     * @exception DProprException Exception thrown by the DPropr Engine
     */
    public void initialize(ReplicationDbMgr iMgr, RDbInfo iDbInfo)
        throws DProprException {
        
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","initialize",new Object[] {iMgr, iDbInfo});
        }

        // Cast the Db Info object
        myDbInfo_ = (DB2DbInfo) iDbInfo;
        myMgr_ = iMgr;
        myDatabaseName_ = myDbInfo_.getName();
        
        // Cache all the apply qualifier strings here
        myAQs_ = myDbInfo_.getApply_qualifiers();
        
        // Initiate dpropr instance
        myDPropr_ = DProprImpl.getInstance();
        
        // An empty qualifier list generates no password files. runApply then applies nothing but
        // still prunes the trail and removes a UOW bookmark.
        Enumeration tAQEnum = myAQs_.elements();
        while (tAQEnum.hasMoreElements())
        {
            String tAQ = (String)tAQEnum.nextElement();
            //Generate the DPRPassWordFile with tAQ
            if (myDbInfo_.generateDPROPRPasswordFile(tAQ) == null) {
                DSYDatabase.getSingleInstance().log(Messages.DSYD010E, new String[]{tAQ});
            }
        }

        // Iterate through the vector of DB2TableInfo
        Vector tTables = myDbInfo_.getTables();
        
        ConnectionPool tConnPool = null;
        Connection tConn = null;

        try {
            tConnPool = myMgr_.getConnectionPool();
            tConn = tConnPool.getConnectionHP();                
            
            for (int i=0; i < tTables.size(); i++) {
                DB2TableInfo tInfo = (DB2TableInfo) tTables.elementAt(i);
                // Populate the DPropr Engine hastable with one DPropr table engine per table synchronized
                DProprTableEngine tTEngine = new DProprTableEngine(tInfo);
                // The key is the full target table name, which getIdentify*SQL and
                // replicateComplete(Connection, RDbTableInfo) use to look engines up. Two tables
                // with the same target name leave only the later engine in the table. The engine
                // is stored before its initialize call runs.
                myDProprTableEngines_.put(tInfo.getFullTargetTableName(), tTEngine);
                // Call the engine initializer
                tTEngine.initialize(this, tConn);
            }        
        } catch (ConnectionPoolException e) {
           // The ConnectionPoolException is replaced and its message is not carried over.
           throw new DProprException( "Unable to initialize the DProprReplicationEngine." );
        } finally {
            // The pooled connection is returned even when table initialization throws. tConnPool
            // is always set whenever tConn is.
            if (tConn != null) {                
                tConnPool.releaseConnection(tConn);
                tConn = null;
            }
        }             
        
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprReplicationEngine","initialize",null);
        }
    }
    
    // ----------------------------------------------------------------------------------------     
    /**
     * This method prunes the SQL apply trail table
     *
     * @param iConnection a SQL connection object
     */
    private void pruneApplyTrailTable (Connection iConnection) {
        
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","pruneApplyTrailTable",
                                    new Object[]{iConnection});
        }

        PreparedStatement pStmt = null;
        
        applyTrailPruned_ = false;
        // Delete records from the apply trail table
        try {
        	Enumeration tAQEnum = myAQs_.elements();
            pStmt = iConnection.prepareStatement(pString1_);
            while (tAQEnum.hasMoreElements()) {
            	String tAQ = (String)tAQEnum.nextElement();
                if (DSYUtilities.tracingSQL()) {
                    DSYUtilities.traceSQL("DProprReplicationEngine","pruneApplyTrailTable",
                                          null, pString1_);
                }
                // Set the apply qualifier
                pStmt.setString(1, tAQ.toUpperCase());
                // Execute the update
                pStmt.executeUpdate(); // throws SQLException
            }
            applyTrailPruned_ = true;
        } catch (SQLException e) {
            String[] tArgs = {myDatabaseName_};
            DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD018E, tArgs, tArgs[0]);
            if (DSYUtilities.tracingException()) {
               DSYUtilities.traceException("DProprReplicationEngine","pruneApplyTrailTable",e);
            }
            // Not rethrown; runApply stops before applying when the prune did not complete
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
        }
        
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprReplicationEngine","pruneApplyTrailTable",null);
        }
    }
     
    // ----------------------------------------------------------------------------------------   
    /**
     * This method prunes the unit of work table
     *
     * @param iConnection a SQL connection object.
     */
    public void pruneUOWTable (Connection iConnection)
    throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","pruneUOWTable",
                                    new Object[]{iConnection});
        }
    
        // Remove all but the most recent bookmark from the unit of work table
        Statement stmt = null;
        try {
        stmt = iConnection.createStatement();
        if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL("DProprReplicationEngine","pruneUOWTable",
                                          null, sString1_);
            }
        // sString1_ keeps only the row with the highest IBMSNAP_UOWID; with rows 5, 7 and 9 only 9
        // survives. A table with one row or no rows is left unchanged.
        stmt.executeUpdate(sString1_);       
        } catch (SQLException e) {
            // If pruning of the UOW table fails, log it then throw the exception
            String[] tArgs = {myDatabaseName_};
            DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD019E, tArgs, tArgs[0]);
            if (DSYUtilities.tracingException()) {
               DSYUtilities.traceException("DProprReplicationEngine","pruneUOWTable",e);
            }  
            // Rethrown so the caller sees the failure, unlike the apply trail prune.
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
        
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprReplicationEngine","pruneUOWTable",null);
        }
    }

    // ----------------------------------------------------------------------------------------    
    /**
     * Recovery method for DPROPR.
     *
     * @param iVersion Version for which to replicate.
     * @param iConnection <tt>Connection</tt> to the database.
     * @param iState State of the replication engine from which to resume.
     *
     * @exception SQLException Exception thrown when replication could not succeed
     * @exception DProprException Exception thrown by DPropr
     * @exception SessionMonitorException Exception thrown when session monitor could not be updated
     */
    public void recover (Connection iConnection, int iVersion, int iState) 
        throws DProprException, SessionMonitorException, SQLException {
        // Each case deliberately falls through, so recovery resumes at the recorded step and then
        // runs every later step in the same order as replicate. State 0 runs all three steps, 1
        // runs apply and the applied-changes capture, 2 runs only that final capture, and any
        // other value does nothing.
        switch (iState) { 
        // Fall through should be a normal state in our switch statement            
                case CAPTURING_LOCAL_CHANGES:
                    captureLocalChanges (iConnection);
                case RUNNING_APPLY:
                    runApply (iConnection);
                case CAPTURING_APPLIED_CHANGES:
                    captureAppliedChanges (iConnection);
                    break;
                default:
                    break;
        }
    }
    
    
    // ----------------------------------------------------------------------------------------
    public void remove(Subscription iSubscription, Vector iRDbTableInfoSet) {
        
    }

    // ----------------------------------------------------------------------------------------     
    /**
     * Remove the UOW bookmark for this replication engine
     *
     * @param iConnection <tt>Connection</tt> to the database
     * @exception SQLException Exception thrown when we could not remove the apply bookmark
     */
    private void removeUOWBookmark (Connection iConnection) throws SQLException {
    
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","removeUOWBookmark",
                                    new Object[]{iConnection});
        }

        // Remove the oldest bookmark record from the unit of work table unless it is the only one
        Statement stmt = null;
        try {
        stmt = iConnection.createStatement();
        if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL("DProprReplicationEngine","removeUOWBookmark",
                                          null, sString2_);
            }
        stmt.executeUpdate(sString2_); // throws SQLException
        } catch (SQLException e) {
            String[] tArgs = {myDatabaseName_};
            DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD019E, tArgs, tArgs[0]);
            if (DSYUtilities.tracingException()) {
               DSYUtilities.traceException("DProprReplicationEngine","removeUOWBookmark",e);
            }  
            // Rethrown; in runApply this makes apply fail after every qualifier has already been
            // applied.
            throw e;                   
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
        
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprReplicationEngine","removeUOWBookmark",null);
        }
    }    

    // ----------------------------------------------------------------------------------------
    /**
     * Replicate the updates for DPROPR.
     *
     * @param iVersion Version for which to replicate.
     * @param iConnection <tt>Connection</tt> to the database.
     *
     * @exception SQLException Exception thrown when replication could not succeed
     * @exception DProprException Exception thrown by DPropr
     * @exception SessionMonitorException Exception thrown when session monitor could not be updated
     */
    public void replicate (Connection iConnection, int iVersion) 
        throws DProprException, SessionMonitorException, SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","replicate",
                                    new Object[]{iConnection, new Integer(iVersion)});
        }

        // Capture changes made since last capture
        captureLocalChanges (iConnection);

        // Run apply
        runApply (iConnection);

        // Capture changes made by apply
        captureAppliedChanges (iConnection);
    
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprReplicationEngine","replicate",null);
        }

    }

    // ----------------------------------------------------------------------------------------
    public void replicateComplete(Connection iConnection) throws SQLException {
        // Call table engines replicate complete method
        if(autoTableCompletion_){
            // Per-table completion runs only while autoTableCompletion_ is true. The UOW table is
            // pruned either way, and a pruning failure propagates to the caller.
            Enumeration tEnum = myDProprTableEngines_.elements();
            while (tEnum.hasMoreElements()) {
                ((DProprTableEngine) tEnum.nextElement()).replicateComplete (iConnection);
            }
        }
        // Call pruneUOWTable always
        pruneUOWTable(iConnection);

    }

    // ----------------------------------------------------------------------------------------
    public void replicateComplete(Connection iConnection, 
                                  RDbTableInfo iTableInfo) throws SQLException {
        // Find table engine and call its method
         ((DProprTableEngine) myDProprTableEngines_.get(iTableInfo.getFullTargetTableName()))
            .replicateComplete (iConnection);
    }
    
    // ----------------------------------------------------------------------------------------
    /**
     * Private method for running apply for every apply qualifier.
     *
     * @param iConnection <tt>Connection</tt> to the database.
     *
     * @exception DProprException Exception thrown by DPropr
     * @exception SessionMonitorException Exception thrown when session monitor could not be updated
     * @exception SQLException Exception thrown when the apply bookmark could not be removed
     */
    private void runApply (Connection iConnection) 
        throws DProprException, SessionMonitorException, SQLException {
            // If anything after this point fails, recover restarts at pruning and applying every
            // qualifier again, not at the failed qualifier.
            myMgr_.setReplicationEngineState (RUNNING_APPLY, iConnection);
            // The apply trail is cleared for every qualifier before any apply runs, so the rows
            // checkApplyTrailTable later finds can only have been written by this run.
            pruneApplyTrailTable(iConnection);
            if (!applyTrailPruned_) {
                throw new DProprException("Unable to prune the apply trail table.");
            }
            Enumeration tAQEnum = myAQs_.elements();
            while (tAQEnum.hasMoreElements()) {
                String tAQ = (String) tAQEnum.nextElement();
                myDPropr_.applyBidirectional (myDatabaseName_, tAQ);
                // A missing or failed trail entry throws DProprException. That stops the remaining
                // qualifiers and skips removeUOWBookmark, so the bookmark is removed only when
                // every qualifier was applied and checked.
                checkApplyTrailTable(iConnection, tAQ);
            }
        	removeUOWBookmark (iConnection);
    }

    // ----------------------------------------------------------------------------------------
    public void setAutoTableCompletion(boolean iAutoSet) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","setAutoTableCompletion",
                                    new Object[]{new Boolean(iAutoSet)});
        }
        autoTableCompletion_ = iAutoSet;
    }
    // ----------------------------------------------------------------------------------------
    public void setup(Subscription iSubscription, Vector iRDbTableInfoSet) {
    }

    // ----------------------------------------------------------------------------------------     
    /**
     * Clean up the SQL table engines.  Also, initialize variables so as to
     * help gc clean the resources exclusively used by this engine.
     */
    public void shutdown() {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprReplicationEngine","shutdown",null);
        }
       
        // Clean up all the table engines
        Enumeration tEnum = myDProprTableEngines_.elements();
        while (tEnum.hasMoreElements()) {
            ((DProprTableEngine) tEnum.nextElement()).shutdown();
        }
        myMgr_ = null;
        myDbInfo_ = null;
        // After shutdown the engine map and the manager are null, so replicate, replicateComplete
        // and getIdentify*SQL throw NullPointerException. A second shutdown fails at the same
        // point.
        myDProprTableEngines_ = null;
        myDPropr_ = null;
    }
}
