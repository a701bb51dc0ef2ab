package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.db2ess.metadata.datasrc.DB2TableInfo;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;
import com.ibm.db2ess.metadata.datasrc.ReplMirror;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
<p>Replication Engine implementation specific to version 8 DJRA.</p>

@see	  com.ibm.db2ess.repl.DProprTableEngine_8
 */

public class DProprReplicationEngine_8 implements DProprReplicationEngine {
    public static final String copyrightNotice ="Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final String CLASSNAME = "DProprReplicationEngine_8";

    // Class variables
    private ReplicationDbMgr myMgr_=null;
    private DB2DbInfo myDbInfo_;

    private String myDatabaseName_;

    /**
     * There is no WHERE clause, so every row of ASN.IBMSNAP_UOW is removed on each manual prune.
     */
    private String sStringPruneUOW_="DELETE FROM ASN.IBMSNAP_UOW";
	/**
	 * The value is read into the DELETE texts below when each instance is built. Changing it later
	 * does not alter an existing instance's SQL.
	 */
	private static int CAPTURE_PRUNE_LIMIT = 7;
	/**
	 * This deletes monitor rows older than CAPTURE_PRUNE_LIMIT days. With 7, a row timed 8 days
	 * ago is removed and one timed 6 days ago is kept.
	 */
	private String sStringPruneCapMon_="DELETE FROM ASN.IBMSNAP_CAPMON WHERE (MONITOR_TIME + "+String.valueOf(CAPTURE_PRUNE_LIMIT)+" DAYS  < CURRENT TIMESTAMP)";
	private String sStringPruneCapTrace_="DELETE FROM ASN.IBMSNAP_CAPTRACE WHERE (TRACE_TIME + "+String.valueOf(CAPTURE_PRUNE_LIMIT)+" DAYS  < CURRENT TIMESTAMP)";
	/**
	 * Signal rows go when they are in state 'C', regardless of age, or when they are older than
	 * the limit.
	 */
	private String sStringPruneSignal_="DELETE FROM ASN.IBMSNAP_SIGNAL WHERE (SIGNAL_STATE='C') OR (SIGNAL_TIME + "+String.valueOf(CAPTURE_PRUNE_LIMIT)+" DAYS  < CURRENT TIMESTAMP)";

	private static int APPLY_PRUNE_LIMIT = 7;
	/**
	 * This deletes apply trail rows whose LASTRUN is more than APPLY_PRUNE_LIMIT days old.
	 */
	private String sStringPruneApplyTrail_= new StringBuffer().
		append("DELETE FROM ASN.IBMSNAP_APPLYTRAIL ").
		append("WHERE (LASTRUN + ").
		append(String.valueOf(APPLY_PRUNE_LIMIT)).
		append(" DAYS  < CURRENT TIMESTAMP)").toString();
	private String sStringPruneApplyTrace_= new StringBuffer().
		append("DELETE FROM ASN.IBMSNAP_APPLYTRACE ").
		append("WHERE (TRACE_TIME + ").
		append(String.valueOf(APPLY_PRUNE_LIMIT)).
		append(" DAYS  < CURRENT TIMESTAMP)").toString();

	private Timestamp startTime_=null;
    private String pStringQueryCurrentTime_ = "VALUES(CURRENT TIMESTAMP)";

    private Map myDProprTableEngines_ = new HashMap();
    private DProprImpl_8 myDPropr_= null;
    private java.util.List myAQs_=new ArrayList();
    private boolean autoTableCompletion_ = true;
		
    // Class constants
    private static final int CAPTURING_LOCAL_CHANGES = 0;
    private static final int RUNNING_APPLY = 1;
    private static final int CAPTURING_APPLIED_CHANGES = 2;


    /**************************************************************************
     * Constructor
     **************************************************************************/
    public DProprReplicationEngine_8() {
        if (DSYUtilities.tracingConstructor()){
			DSYUtilities.traceConstructor(CLASSNAME,
										  null);
        }
    } 


    /**
     * <p>Capture any changes applied by DJRA</p>
 	 * @param iConn a Connection 
	 * @exception SessionMonitorException if there is a problem updating the session
     * @exception DProprException if there is a problem DJRA
	 */

    private void captureAppliedChanges(Connection iConn)
		throws DProprException, SessionMonitorException {
		// The state is recorded before capture, so that recover can resume from this step if
		// capture fails.
		myMgr_.setReplicationEngineState(CAPTURING_APPLIED_CHANGES, iConn);
		myDPropr_.midTierCapture(myDatabaseName_);
	}


    /**
     * <p>Capture any local changes</p>
 	 * @param iConn a Connection 
	 * @exception SessionMonitorException if there is a problem updating the session
     * @exception DProprException if there is a problem DJRA
	 */
    private void captureLocalChanges(Connection iConn)
		throws DProprException, SessionMonitorException {
		// Same capture call as captureAppliedChanges. Only the recorded state differs, and that
		// state decides where recover resumes.
		myMgr_.setReplicationEngineState(CAPTURING_LOCAL_CHANGES, iConn);
		myDPropr_.midTierCapture(myDatabaseName_);
	}


    // Replication engine Version 8 constants
    private String pStringQuerySubsSet_ = "SELECT WHOS_ON_FIRST,STATUS FROM ASN.IBMSNAP_SUBS_SET WHERE RTRIM(APPLY_QUAL) = ? AND LASTRUN > ? ORDER BY LASTRUN";
	private static final String FIRST = "F";
	private static final String SECOND = "S";


    /**
     * Verifies that both apply directions of the given apply qualifier
     * have run since the apply start time.
     */
    private void checkSubsSetTable(Connection iConnection, String iAQ) throws DProprException, SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                    "checkSubsSetTable",
                    new Object[] {iConnection, iAQ });
        }


        ResultSet rs = null;
        PreparedStatement pStmt = null;
		short fStatus=-1;
		short sStatus=-1;

        try { 

			pStmt = iConnection.prepareStatement(pStringQuerySubsSet_);
			pStmt.setString(1, iAQ.toUpperCase());
			pStmt.setTimestamp(2,startTime_);
	
			String[] msgArgs={iAQ.toUpperCase(),startTime_.toString()};
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                        "checkSubsSetTable",
                        msgArgs,
                        pStringQuerySubsSet_);
            }
			
			rs = pStmt.executeQuery();

			// Rows arrive in LASTRUN order, so a later run of the same direction overwrites an
			// earlier status. The most recent run decides the result.
			while (rs.next()) {
				if (rs.getString(1).equals(FIRST))
					fStatus = rs.getShort(2);
				if (rs.getString(1).equals(SECOND))
					sStatus = rs.getShort(2);
			}
			// Both directions must have a row with a non-negative status since startTime_. Each
			// status stays at -1 when its row is missing, so a missing row and a negative status
			// both fail here.
			if (fStatus < 0 || sStatus < 0) {
				String[] msgArgs1 = { myDatabaseName_,iAQ};
				// The database name is passed both as the message argument and as the database to
				// log against.
				DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD027E,  msgArgs1,msgArgs1[0]);
				DProprException e = new DProprException("Unsuccessful Apply Process detected.");
	            if (DSYUtilities.tracingException()) {
		            DSYUtilities.traceException(CLASSNAME,"checkSubsSetTable",e);
				}
				throw e;
			}


        } catch (SQLException e) {
			String[] msgArgs = { myDatabaseName_ };
			DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD018E,  msgArgs,msgArgs[0]);
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "checkSubsSetTable", e);
            }
            throw e;

        } finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (SQLException e) {
			}

        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "checkSubsSetTable", null);
        }
    }



    /**
     * <p>Returns the database dependent SQL string for identifying the row
     * indicated by the specified table name had been deleted or updated 
     * by the apply process since the last capture cycle.</p>
     *
     * @param iMirrorName the name of the mirror table (<code>schema.table</code>).
     * @return the SQL used to determine if the specified mirror table has had
     * a row updated or deleted by the apply process.
     */
    public String getIdentifyDeletesSQL(String iMirrorName) {
        // The name must be a key registered in initialize. An unknown name gives null from the map
        // and then a NullPointerException.
        return ((DProprTableEngine_8) myDProprTableEngines_.get(iMirrorName))
                .getIdentifyDeletesSQL();
    }

    /**
     * <p>Returns the database dependent SQL string for identifying the row
     * indicated by the specified table name had been added by the apply process
     * since the last capture cycle.</p>
     *
     * @param iMirrorName the name of the mirror table (<code>schema.table</code>).
     * @return the SQL used to determine if the specified mirror table has had
     * a row inserted by the apply process.
     */
    public String getIdentifyInsertsSQL(String iMirrorName) {
        return ((DProprTableEngine_8) myDProprTableEngines_.get(iMirrorName))
                .getIdentifyInsertsSQL();
    }
    
    /**
     * <p>Returns the database dependent SQL string for identifying the rows
     * indicated by the specified table name had been rejected by the apply process
     * since the last capture cycle.</p>
     *
     * @param iMirrorName the name of the mirror table (<code>schema.table</code>).
     * @return the SQL used to determine if the specified mirror table has had
     * rows rejected by the apply process.
     */
    public String getIdentifyRejectsSQL(String iMirrorName) {
        return ((DProprTableEngine_8) myDProprTableEngines_.get(iMirrorName))
                .getIdentifyRejectsSQL();
    }
    
    /**
     * <p>Returns the database dependent SQL string for identifying the row
     * indicated by the specified table name had been updated by the apply process
     * since the last capture cycle.</p>
     *
     * @param iMirrorName the name of the mirror table (<code>schema.table</code>).
     * @return the SQL used to determine if the specified mirror table has had
     * a row updated by the apply process.
     */
    public String getIdentifyUpdatesSQL(String iMirrorName) {
        return ((DProprTableEngine_8) myDProprTableEngines_.get(iMirrorName))
                .getIdentifyUpdatesSQL();
    }


    /**
    * <p>Evaluates if changes have been applied by the apply process on the
    * mirror table indicated by <code>iMirrorName</code>.</p>
    * 
    * @param iMirrorName the name of the mirror table (<code>schema.table</code> format).
    *
    * @return (<code>null</code> is not valid for DJRA Version 8).
    */
    public String getIdentifyChangesSQL(String iMirrorName) { return null;}




    /**
    * <p>Initializes this engine with the specified database information.  
    * <code>ReplicationDbMgr</code> is the class invoking method.</p>
    *
    * @param iMgr a <code>ReplicationDbMgr</code> value
    * @param iDbInfo a <code>RDbInfo</code> value
    * @exception DProprException thrown if the <code>DProprTableEngine_8</code>
    * objects are not initialized properly.
    * @exception SQLException thrown if the <code>DProprTableEngine_8</code>
    * objects are not initialized properly.
    */
    public void initialize(ReplicationDbMgr iMgr, RDbInfo iDbInfo)
            throws DProprException, IOException, SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                    "initialize",
                    new Object[] {iMgr, iDbInfo });
        }

		// It is assumed that inputs are verified on iMgr by the caller.
		myDbInfo_ = (DB2DbInfo)iDbInfo;
        myMgr_ = iMgr;
        myDatabaseName_ = myDbInfo_.getDatabase();
		myAQs_ = myDbInfo_.getApply_qualifiers();
		myDPropr_ = (DProprImpl_8)DProprImpl.getInstance(myMgr_);

		//Setup the engine, make sure there are Apply Qualifiers
		String tAQ = (String)myAQs_.get(0);
		if (myDbInfo_ instanceof ReplMirror) {
			ReplMaster master = (ReplMaster)((ReplMirror)myDbInfo_).getMaster();
			String masterAlias = master.getDatabaseAlias();
			String masterUserid = ((DataSource)master).getUserid();
			String masterPassword = ((DataSource)master).getPassword();
			String mirrorAlias = ((RDbInfo)myDbInfo_).getDatabase();
			String mirrorUserid = ((RDbInfo)myDbInfo_).getUserid();
			String mirrorPassword = ((RDbInfo)myDbInfo_).getPassword();

			// Failure to write the password file is logged, not thrown, so initialization carries
			// on. A database that is not a ReplMirror is logged with the same message.
			try {
				myDPropr_.generateDProprPasswordFile(
							masterAlias, masterUserid, masterPassword,
							mirrorAlias, mirrorUserid, mirrorPassword);
			}
			catch (DProprException e) {
				DSYDatabase.getSingleInstance().log(Messages.DSYD010E,new String[] {tAQ});
			}
		}
		else {
			DSYDatabase.getSingleInstance().log(Messages.DSYD010E,new String[] {tAQ});

		}
	

		RDbTableInfo[] tTables = ((RDbInfo) myDbInfo_).getTables();

        // Get connection
        ConnectionPool tConnPool=null;
        Connection tConn=null;

        try {

            tConnPool = myMgr_.getConnectionPool();
            tConn = tConnPool.getConnectionHP();

			for (int i = 0; i < tTables.length; i++) {
				DB2TableInfo tInfo = (DB2TableInfo) tTables[i];
				DProprTableEngine_8 tTEngine = new DProprTableEngine_8(tInfo);
				// Engines are keyed by full target table name, and the getIdentify*SQL and
				// replicateComplete lookups use that same key. If two tables share a name, the
				// later one replaces the earlier.
				myDProprTableEngines_.put(((SubTable) tInfo).
					getFullTargetTableName(), tTEngine);
				tTEngine.initialize(this, tConn);
			}

        } catch (ConnectionPoolException e) {
            throw new DProprException("Unable to initialize the DProprReplicationEngine.");

        } finally {
           if (tConn!=null) {
            tConnPool.releaseConnection(tConn);
            tConn=null;
           }
        }



        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "initialize", null);
        }
    }

    /**
     * <p>Prunes the apply trail and apply trace tables of DJRA.</p>
 	 * @param iConnection a Connection 
	 * <p>Note:SQLExceptions thrown from this method are not propagated.</p>
	 */

    private void pruneApplyTables(Connection iConnection) {

        if (DSYUtilities.tracingEntry()){
            DSYUtilities.traceEntry(CLASSNAME,
                                    "pruneApplyTables",
                                    new Object[] {iConnection});
        }

		Statement stmt = null;

		try {
			stmt = iConnection.createStatement();

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "pruneApplyTables",
                                       null,
                                       sStringPruneApplyTrail_);
            }
			stmt.executeUpdate(sStringPruneApplyTrail_);


            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "pruneApplyTables",
                                       null,
                                       sStringPruneApplyTrace_);
            }
			stmt.executeUpdate(sStringPruneApplyTrace_);

		} catch(SQLException e) {
			String[] msgArgs = { myDatabaseName_ };
			DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD018E,  msgArgs,msgArgs[0]);
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME,"pruneApplyTables",e);
			}
		}
		finally {
			try {
				if (stmt != null) {
                            stmt.close() ;
                        }
			} catch (SQLException e) {}
		}




        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,"pruneApplyTables",null);
		}


	}




    /**
     * <p>Prunes the version 8 capture tables of DJRA.</p>
 	 * @param iConnection a Connection 
	 * @exception java.sql.SQLException if there is a problem updating the table
     * @exception DProprException if there is a problem DJRA
	 */
    public void pruneCaptureTables(Connection iConnection)
		throws DProprException,SQLException {

		int rqdver = 8;
		int rqdrel = 1;
		int rqdmod = 4;
		int mirver = myMgr_.getMirrorDB2Version();
		int mirrel = myMgr_.getMirrorDB2Release();
		int mirmod = myMgr_.getMirrorDB2Modification();

		// Version gate: a mirror at 8.1.4 or later prunes through myDPropr_.prune. For example,
		// 8.2.0 and 8.1.4 use prune, while 8.1.3 and 7.x run the DELETE statements directly.
		if (mirver > rqdver ||
			(mirver == rqdver && mirrel > rqdrel) ||
			(mirver == rqdver && mirrel == rqdrel && mirmod >= rqdmod)) {
					myDPropr_.prune(myDatabaseName_);
		}
		else
        	pruneCaptureTablesManually(iConnection);
	}
	

    /**
     * Prunes the version 8 capture tables of DJRA.
 	 * @param iConnection a Connection 
	 * @exception java.sql.SQLException if there is a problem updating the table
	 */

    public void pruneCaptureTablesManually(Connection iConnection)
		throws SQLException {

        if (DSYUtilities.tracingEntry()){
            DSYUtilities.traceEntry(CLASSNAME,
                                    "pruneCaptureTablesManually",
                                    new Object[] {iConnection});
        }

		Statement stmt = null;

		try {
			stmt = iConnection.createStatement();

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "pruneCaptureTablesManually",
                                       null,
                                       sStringPruneUOW_);
            }
			stmt.executeUpdate(sStringPruneUOW_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "pruneCaptureTablesManually",
                                       null,
                                       sStringPruneCapMon_);
            }
			stmt.executeUpdate(sStringPruneCapMon_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "pruneCaptureTablesManually",
                                       null,
                                       sStringPruneCapTrace_);
            }
			stmt.executeUpdate(sStringPruneCapTrace_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "pruneCaptureTablesManually",
                                       null,
                                       sStringPruneSignal_);
            }
			stmt.executeUpdate(sStringPruneSignal_);

		} catch(SQLException e) {
			String[] msgArgs = { myDatabaseName_ };
			DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD019E,  msgArgs,msgArgs[0]);
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME,"pruneCaptureTablesManually",e);
			}
            throw e;
		}
		finally {
			try {
				if (stmt != null) 
					stmt.close() ;
			} catch (SQLException e) {}
		}


        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,"pruneCaptureTablesManually",null);
		}

	}


    /**
     * <p>Recovers the host and all the mirrors to a consistent state
	 * ruled by the status code defined in this class.</p>
 	 * @param iConnection a Connection 
	 * @exception SessionMonitorException if there is a problem updating the session
     * @exception DProprException if there is a problem with DJRA
	 * @exception java.sql.SQLException if there is a problem with SQL
	 */
    public void recover(Connection iConnection,int iVersion, int iState)
    		throws DProprException, SessionMonitorException, SQLException {

		// Deliberate fall-through: resuming from a recorded state runs that step and every later
		// one, in replicate's order. CAPTURING_LOCAL_CHANGES redoes all three steps, RUNNING_APPLY
		// redoes the last two, and CAPTURING_APPLIED_CHANGES redoes only the final capture. Any
		// other state does nothing.
		switch (iState) {
		case CAPTURING_LOCAL_CHANGES:
			captureLocalChanges(iConnection);
		case RUNNING_APPLY:
			runApply(iConnection);
		case CAPTURING_APPLIED_CHANGES:
			captureAppliedChanges(iConnection);
			break;
		default:
			break;
		}
	}


    /**
     * <p>Removes replication set-up for all passed <code>RDbTableInfo</code> objects.</p> 
     * 
     * @param iSubscription a <code>Sub</code> value
     * @param iRDbTableInfoSet a <code>List</code> of <code>RDbTableInfo</code> objects.
	 * <p>Note: empty since DJRA version 8 does not need to completely tear down replication for a table.</p>
     */
    public void remove(Sub iSubscription,java.util.List iRDbTableInfoSet) {
	}

 

    /**
     * <p>Replicates the subscription host-mirror changes.</p>
     *
 	 * @param iConnection a Connection
	 * @exception DProprException if there is a problem with DJRA
	 * @exception SessionMonitorException if there is a problem updating the session
	 * @exception java.sql.SQLException if there is a problem with SQL
     */
    public void replicate(Connection iConnection,int iVersion)
		throws DProprException,SessionMonitorException, SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                              "replicate",
                              new Object[] {iConnection, new Integer(iVersion)});
        }

		// Order matters: local changes are captured before apply so they take part in it, and the
		// changes apply wrote are captured afterwards.
		captureLocalChanges(iConnection);
		runApply(iConnection);
		captureAppliedChanges(iConnection);

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,"replicate",null);
		}
	}
	



    /**
     * <p>Executes all the processes needed to keep the host data evenly
     * distributed across the involved mirrors.</p>
 	 * @param iConnection a Connection
	 * @exception DProprException if there is a problem with DJRA
	 * @exception java.sql.SQLException if there is a problem with SQL
     * @see com.ibm.db2ess.repl.DProprReplicationEngine#replicateComplete(Connection)
     */
    public void replicateComplete(Connection iConnection)
		throws DProprException, SQLException {
		// Table engines are completed only while auto completion is on. Capture pruning runs in
		// both cases.
		if (autoTableCompletion_) {
			Iterator tEnum = myDProprTableEngines_.values().iterator();
			while (tEnum.hasNext()) {
				((DProprTableEngine_8) tEnum.next()).replicateComplete(iConnection);
			}
		}
		pruneCaptureTables(iConnection);
	}




    /**
     * <p>Notification that replication has completed for the specified
     * <code>RDbTableInfo</code>.</p>
     *
     * @param iConnection a <code>Connection</code> value
     * @param iTableInfo a <code>RDbTableInfo</code> value
	 * @exception java.sql.SQLException if there is a problem with SQL
     * @see com.ibm.db2ess.repl.DProprReplicationEngine#replicateComplete(Connection)
     */
    public void replicateComplete(Connection iConnection,
                                  RDbTableInfo iTableInfo) throws SQLException {
        ((DProprTableEngine_8)myDProprTableEngines_.get(((SubTable)iTableInfo).getFullTargetTableName())).
            replicateComplete(iConnection);
	}



    /**
     * <p>Runs the apply process on the host.</p>
 	 * @param iConnection a Connection
	 * @exception DProprException if there is a problem with DJRA
	 * @exception SessionMonitorException if there is a problem updating the session
	 * @exception java.sql.SQLException if there is a problem with SQL
	 */

	private void runApply( Connection iConnection)
		throws DProprException,SessionMonitorException,SQLException {

		myMgr_.setReplicationEngineState(RUNNING_APPLY,iConnection);
		// Pruning happens once, before any qualifier is applied. It never throws, so a failed
		// prune does not stop the apply.
		pruneApplyTables(iConnection);
		Iterator tAQEnum = myAQs_.iterator();

		for (;tAQEnum.hasNext();) {

			// The start time is taken again for each qualifier. This way checkSubsSetTable only
			// counts apply runs that began after this qualifier's apply was started.
			startTime_ = null;
			setApplyStartTime(iConnection);
			if (startTime_ == null) {
				throw new DProprException("Unable to obtain the apply start time.");
			}
			String tAQ = (String)tAQEnum.next();
			myDPropr_.applyBidirectional(myDatabaseName_, tAQ);
			checkSubsSetTable(iConnection,tAQ);
		}

	}






    /**
     * Stores the current database time in <code>startTime_</code>.
     * @param iConnection the host <code>Connection</code>
     */
    private void setApplyStartTime(Connection iConnection ) {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
					               "setApplyStartTime",
					               new Object[] {iConnection});
        }


        Statement stmt = null;
		ResultSet rs = null;


        try {
             stmt = iConnection.createStatement();

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME,
                                      "setApplyStartTime",
                                       null,
                                       pStringQueryCurrentTime_);
            }

	        // VALUES(CURRENT TIMESTAMP) returns exactly one row, so the result of next() is not
	        // checked. Using the database clock keeps the comparison with LASTRUN on one time
	        // base.
	        rs = stmt.executeQuery(pStringQueryCurrentTime_);
	        rs.next();
	        startTime_ =rs.getTimestamp(1);

        } catch (SQLException e) {

	        String[] msgArgs = {e.getMessage()};
	        DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYG001E,msgArgs,myDatabaseName_);
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME,"setApplyStartTime",e);
            }

        }
		finally {
            try {
                if (stmt != null) 
                    stmt.close() ;
            }
            catch(SQLException e) {
	        }

    		try {
                if (rs != null) 
					rs.close();
            } catch (SQLException e) {}
		}
		
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,"setApplyStartTime",null);
        }
    }

    /**
     * <p>Setter for <code>autoTableCompletion_</code>.</p>
     *
     * @param iAutoSet determines whether the table engines
	 * automatically complete replication when replication occurs.
     */
    public void setAutoTableCompletion(boolean iAutoSet) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                                    "setAutoTableCompletion",
                                    new Object[] {new Boolean(iAutoSet)});
        }
		autoTableCompletion_ = iAutoSet;
    }

  
    /**
     * <p>Sets-up replicate for all supplied <code>RDbTableInfo</code> 
     * objects.</p>
     * @param iSubscription a <code>Sub</code> object
     * @param iRDbTableInfoSet java.util.List
	 * <p>Note: this method is empty since DJRA version 8 does not need to set up replicate.</p>
     */
    public void setup(Sub iSubscription,java.util.List iRDbTableInfoSet) {
	}


    /**
     * Shuts down replication.
     */
    public void shutdown() {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                                    "shutdown",
                                    null);
        }

		Iterator tEnum = myDProprTableEngines_.values().iterator();
		while (tEnum.hasNext()) {
			((DProprTableEngine_8)tEnum.next()).shutdown();
		}
		// After shutdown, the fields are null, so every other method fails. The instance must not
		// be reused.
		myMgr_ = null;
		myDbInfo_ = null;
		myDProprTableEngines_ = null;
		myDPropr_= null;
	}
	
	
}
