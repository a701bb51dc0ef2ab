package com.ibm.db2ess.repl;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolConnection;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class SimpleReplicationEngine
   implements ReplicationEngine
{
   public static final String      copyrightNotice ="Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   /**
    * Short class name.
    */
   private static String  dsyClassName = "SimpleReplicationEngine";

   // Parameter vars
   protected ReplicationDbMgr mgr_ = null;
   protected RDbInfo        rdbInfo_ = null;
   protected boolean        autoTableCompletion_ = true;

   // Other vars set during setup or replicate 
   protected JdbcSub        jdbcSubscription_ = null;   

   public DSYDatabase       masterDsyDatabase_ = null;
   protected DSYDatabase       mirrorDsyDatabase_ = null;

   public Connection        master_ = null; 
   protected Connection        mirror_ = null;

   protected Connection      masterConnection = null;
   protected Connection      mirrorConnection = null;


   protected String        installationId_ = null;
   protected String        mirrorId_ = null;


   protected int           mirTabIdx_ = 0;
   protected MirrorTableInfo[] mirrorTableInfos_ = null;
   protected RDbTableInfo []   masterTableInfos_ = null;

   protected StringBuffer  rowTraceBuffer = null;

   /**
    * The values are written through setReplicationEngineState. Their numeric order is not the run
    * order: UPLOADED (2) is recorded before DOWNLOADED (1).
    */
   public static final    int BEGINNING    = 0;
   public static final    int DOWNLOADED   = 1;
   public static final    int UPLOADED     = 2;
   
   public static final    int DEBUG_DATA_LENGTH = 30;
   public static final    int TRACE_BUF_SIZE = 256;
   public static final    int ROW_TRACE_BUF_SIZE = 1024;

   protected HashMap masterSuffixMap = new HashMap();
   protected HashMap mirrorVersionMap = new HashMap();
   protected HashMap mirrorReaderIdMap = new HashMap();

   protected int swv = -1;

   /**
    * The type of the JDBC specific properties stored in the DSYProperties
    * table.
    */
   protected static final String JDBC_REPLICATION_PROPERTY_TYPE =
      "DSYGdflt";

   /**
    * The name of the property in the DSYProperties table controlling the
    * number of commands (SQL statements) per transaction.
    */
   private static final String JDBC_REPLICATION_OPERATIONS_PER_TRANSACTION_PROPERTY_NAME =
      "Jdbc.Replication.OperationsPerTransaction";

   /**
    * The default value of the property in the DSYProperties table controlling
    * the number of commands (SQL statements) per transaction.
    */
   private static final String JDBC_REPLICATION_OPERATIONS_PER_TRANSACTION_PROPERTY_VALUE =
      "50";

   /**
    * The default number of commands (SQL statements) per transaction.
    */
   protected static final int DEFAULT_NUM_OPERATIONS_PER_TRANSACTION = 50;

   /**
    * The number of commands (SQL statements) per transaction.
    */
   protected int numOpsPerTransaction = 50;   
   

   protected boolean         isDB2OnAS400 = false;
   protected boolean         isDB2OnOS390 = false;
   
  /**
    * Method that is called at the very end to clean up.
    */
   public void shutdown() {
      // Both releases null their fields, so calling shutdown twice releases nothing the second
      // time.
      safelyReleaseConnection(masterDsyDatabase_, master_);
      safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
   }

   protected abstract void setupGlobal()
   throws Exception;
   protected abstract void setupTable(RDbTableInfo iTableInfo)
   throws Exception;
   protected abstract void upload(RDbTableInfo iMasTabInfo,
      MirrorTableInfo iMirTabInfo,
      boolean iIsUpload,
      boolean iIsRecovery)
   throws SQLException;
   protected abstract void download(RDbTableInfo iMasTabInfo,
      MirrorTableInfo iMirTabInfo,
      boolean iIsRecovery)
   throws SQLException;
   protected abstract void removeGlobal()
   throws Exception;

   public abstract void removeTable(RDbTableInfo iTableInfo)
   throws Exception;
   // With criterias
   public abstract void replicateComplete(Connection iConnection, RDbTableInfo iTableInfo)
   throws Exception;
   // Without criteria
   public abstract void replicateComplete(Connection iConnection)
   throws Exception;

   /**
    * Override this method if necessary.
    */
   protected Object appendSpace(RDbColumnInfo iColInfo, Object iColData) {
     // The default returns the data unchanged.
     return iColData;
   }
   /**
    * Override this method if necessary.
    */
   protected void setLockWaitTime(DSYDatabase masterDsyDb, 
                                  Connection masterCon, 
                                  List rDbTableInfos
                                     )throws Exception {}
  /**
   *  STATIC METHOD
   */
   public static synchronized void dumpStack(Exception e) {
     LogErrorMgr.logError(1, 1,
           null, null, null, e);
   }
  public abstract String getIdentifyChangesSQL(String fullMirPri);
  public abstract String getIdentifyInsertsSQL(String fullMirPri);
  public abstract String getIdentifyRejectsSQL(String fullMirPri);
  public abstract String getIdentifyDeletesSQL(String fullMirPri);
  public abstract String getIdentifyUpdatesSQL(String fullMirPri);

  /**
   * STATIC METHOD
   * This version always asks the server group and bypasses the cached
   * installationId.
   *
   */
  public static String getInstallationIdNoCache() throws Exception {
    return ServerGroupFactory.getServerGroup().getId();
  }

  /**
   * Returns the installation id, looking it up on first use and caching it.
   *
   * @return the installation id
   */
  public String getInstallationId() throws SQLException {
    // The id is cached only after a successful lookup. A failure is thrown as SQLException, and
    // the next call tries again.
    if (installationId_ == null) {
      traceInfo("getInstallationId", "cache miss");
      try {
        installationId_ = ServerGroupFactory.getServerGroup().getId();
      } catch (SQLException se) {
        logDatabaseError("getInstallationId", se);
        throw se;
      } catch (Exception se) {
        throw new SQLException(se.toString());
      }
    }
    traceInfo("getInstallationId", "installationId_=" + installationId_);
    return installationId_;
  }

  protected RDbColumnInfo getMasterColumnInfo(RDbColumnInfo iMirColInfo,
   RDbTableInfo iMasTabInfo) {
     RDbColumnInfo masColInfo = null;
     String srcColName = iMirColInfo.getSrcName();
     List masColInfos = iMasTabInfo.getReplicatedColumns();
     int i = 0;
     for (i=0; i < masColInfos.size(); i++) {
       masColInfo  = (RDbColumnInfo)masColInfos.get(i);
       if (srcColName.equals(masColInfo.getName())) {
         break;
       }
     }
     return (i < masColInfos.size()) ? masColInfo : null;
  }

  protected Connection getMasterConnection(DSYDatabase iMasterDsyDatabase) throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "getMasterConnection",
                              new Object[]{iMasterDsyDatabase});
    }
        
    Connection masterCon = iMasterDsyDatabase.getConnection();

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(this.getClass().getName(),
                            "getMasterConnection",
                            new Object[]{masterCon});
    }
    return masterCon;
  }
  protected RDbTableInfo getMasterTableInfo(RDbTableInfo iMirrorTabInfo, RDbInfo iRDbInfo) {
    RDbTableInfo masTabInfo = null;
    int i;
    // The master info is found by the index of the matching mirror entry, compared with equals.
    // Returns null when nothing matches. initialize must have run first, since the arrays are
    // built there.
    for (i = 0; i < mirrorTableInfos_.length; i++) {
      if (iMirrorTabInfo.equals(mirrorTableInfos_[i])) {
        masTabInfo = masterTableInfos_[i];
        return masTabInfo;
      }
    }
    return masTabInfo;
  }
  public void initialize(ReplicationDbMgr iMgr, RDbInfo iDbInfo)
    throws Exception {
    mgr_ = iMgr;
    rdbInfo_ = iDbInfo;

    // Only the factories are kept here. Connections are opened per call in replicate, setup and
    // remove.
    mirrorDsyDatabase_ = ((DataSource)iDbInfo.getMirror()).connect();
    masterDsyDatabase_ =((DataSource) iDbInfo.getMirror().getMaster()).connect();
          
    master_ = null;
    mirror_ = null;
    
    masterTableInfos_ = rdbInfo_.getTables();

    // create empty mirror table infos
    mirrorTableInfos_ = new MirrorTableInfo[masterTableInfos_.length];
    // clone master info into mirror info
    for (int i=0; i < masterTableInfos_.length; i++) {
      // mirrorTableInfos_[i] always mirrors masterTableInfos_[i]. getMasterTableInfo and the loops
      // in replicate depend on this index alignment.
      mirrorTableInfos_[i] = masterTableInfos_[i].cloneToMirror();
    }

    rowTraceBuffer = new StringBuffer(ROW_TRACE_BUF_SIZE);

  }

  public abstract boolean isDownloadFirstTime()
   throws SQLException;

  /**
   * Takes an exception and logs each nested exception for diagnostic purposes.
   *
   * @param iMethodName the calling method name, for logging purposes
   * @param se the exception to dump
   */
  protected void logDatabaseError(String iMethodName, SQLException se) {
    logDatabaseError(getClass().getName(), iMethodName, se);
  }

  /**
   * Takes an exception and logs each nested exception for diagnostic purposes.
   *
   * @param iClassName the calling class name, for logging purposes
   * @param iMethodName the calling method name, for logging purposes
   * @param se the exception to dump
   */
  public static void logDatabaseError(String iClassName,
                                      String iMethodName,
                                      SQLException se)

  {
    StringBuffer databaseMessage = new StringBuffer();
    // Walks the whole getNextException chain and writes one line per exception.
    while (se != null) {
      databaseMessage.append(se.getLocalizedMessage());
      databaseMessage.append("  SQL state=" + se.getSQLState());
      databaseMessage.append(" Error code=" +
                             Integer.toString(se.getErrorCode()));
      databaseMessage.append('\n');
      se = se.getNextException();
    }
    // Drops the newline added after the last exception in the chain.
    databaseMessage.setLength(databaseMessage.length() - 1);
    String[] msgArgs = new String[] {databaseMessage.toString()};
    String message = Messages.getText(Messages.DSYJ001E, msgArgs);

    DSYUtilities.traceError(iClassName, iMethodName, message);

    DSYDatabase.getSingleInstance().
      log(Messages.DSYJ001E, msgArgs, null, null, null);
  }

  /**
   * Logs an internal error.
   *
   * @param iClassName the calling class name, for logging purposes
   * @param iMethodName the calling method name, for logging purposes
   * @param iMessage the message
   */
  /* I18N: Input parameter iMethodName is used for error message
   * formatting and should therefore not be translated.
   */
  public void logInternalError(String iClassName, String iMethodName, String iMessage) {
    String mirrorDbName = null;
    String subsName = null;
    if (mirrorDsyDatabase_ != null) {
      mirrorDbName = mirrorDsyDatabase_.getJdbcServer();
    }
    // The subscription name is read through Domain. A missing database or subscription is passed
    // on as null.
    if (jdbcSubscription_  != null) {
  	   subsName =((Domain) jdbcSubscription_).getName();
    }
    logInternalError(iClassName, iMethodName, iMessage, subsName, mirrorDbName);
  }  

  /**
   * Logs an internal error.
   *
   * @param iClassName the calling class name, for logging purposes
   * @param iMethodName the calling method name, for logging purposes
   * @param iMessage the message
   * @param iSubsName the subscription name that was being processed when the error occurred
   * @param iDbName the database name that was being processed when the error occurred
   */
  /* I18N: Input parameters iClassName, iMethodName, iSubsName, and iDbName are
   * used only for error message formatting and should therefore not be
   * translated.
   */
  public static void logInternalError(String iClassName, String iMethodName, String iMessage, String iSubsName, String iDbName) {
    DSYUtilities.traceError(iClassName, iMethodName, iMessage);
    String[] msgArgs = new String[] {iMessage};
	DSYDatabase.getSingleInstance().log(Messages.DSYG001E, msgArgs, null, iSubsName, iDbName);
  }

  public void recover(Connection iConnection, int iVersion, int iState)
   throws Exception
  {
    // Recovery runs the same full upload-then-download pass, with the recovery flag set.
    replicate(iConnection, iVersion, true, iState);
  }
  public void remove(Sub iSubscription, List iRDbTableInfoSet)
   throws Exception
  {
   
    DSYUtilities.traceEntry(this.getClass().getName(),
                            "remove",
                            null);

    jdbcSubscription_ = (JdbcSub) iSubscription;
    
    masterDsyDatabase_ =((DataSource) ((RDbSub) jdbcSubscription_).getMaster()).connect();
    mirrorDsyDatabase_ =((DataSource) ((RDbSub) jdbcSubscription_).getMirror()).connect();	

    try {
      master_ = masterDsyDatabase_.getConnection();  // SimpleReplicationEngine - Do we need to open two connections to master?
      mirror_ = mirrorDsyDatabase_.getConnection();  

      isDB2OnAS400 = masterDsyDatabase_.isDB2400();   
      isDB2OnOS390 = masterDsyDatabase_.isDB2390();

      setupMasterTransactionForSetup();      

      mirror_.setAutoCommit(false);
      
      if (DSYUtilities.tracingInfo()) {
        traceInfo("remove", "6909: setAutoCommit(false) for dropping mirror tables.");
      }      
      Iterator  e = iRDbTableInfoSet.iterator();      
      // remove each table of the subscription
      while (e.hasNext()) {
        RDbTableInfo    tableInfo = (RDbTableInfo)e.next();
        removeTable( tableInfo); 
        
      }  
      removeGlobal();
        
      // commit the changes to the mirror db.
      mirror_.commit();
      
      // finally  make any changes persistent in master
      commitMasterTransactionForSetup();		            	      

      if (DSYUtilities.tracingInfo()) {
        traceInfo("remove", "6909: Subscription has been removed by replication engine successfully.");
      }
	   
    }
    catch (Exception e) {
      if (DSYUtilities.tracingInfo()) {
        traceInfo("remove", "*** 6909: Try to rollback transactions for "+e);
      }
            
      // A failed rollback is traced and swallowed, so the original exception is the one rethrown
      // below.
      try {
        rollbackMasterTransactionForSetup();
          
        mirror_.rollback();	
      }
      catch (Exception e1) {
        // unable to rollback, there is nothing JDBC can do
        String message = "unable to rollback because "+e1;
        if (DSYUtilities.tracingError()) {
          DSYUtilities.traceError(this.getClass().getName(), "remove", message);
        }
      }

      // Logged with the subscription name but no database name.
      logInternalError(this.getClass().getName(), "remove", e.toString(), ((Domain)iSubscription).getName(), null);
      dumpStack(e);

      throw e;
    }
    finally {
      safelyReleaseConnection(masterDsyDatabase_, master_);      
      safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
      if(DSYUtilities.tracingExit()){
        DSYUtilities.traceExit(this.getClass().getName(),
                               "remove",
                               null);         
      }      
    } 
    
  } 

  public void replicate(Connection iConnection, int iVersion)
  throws Exception
  {
    replicate(iConnection, iVersion, false, BEGINNING);
  }
  protected void replicate(Connection iConnection, int iVersion, boolean iIsRecovery, int iState) 
  throws Exception
  {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "replicate",
                              new Object[]{iConnection,
                                           String.valueOf(iVersion),
                                           String.valueOf(iIsRecovery),
                                           String.valueOf(iState)});
    }

    // Initialize variables
    // mirror_ is the caller's connection. This method never closes or releases it and only rolls
    // it back on failure.
    mirror_ = iConnection;

    // The version is kept in swv for the rest of the run.
    swv = iVersion;

    numOpsPerTransaction = getNumOpsPerTransaction();
    
    isDB2OnAS400 = masterDsyDatabase_.isDB2400();
    isDB2OnOS390 = masterDsyDatabase_.isDB2390();

    try {

      master_ = getMasterConnection(masterDsyDatabase_);
      masterConnection = getMasterConnection(masterDsyDatabase_);
      mirrorConnection = mirrorDsyDatabase_.getConnection();

      iState = BEGINNING;
      if (!iIsRecovery) { 
        traceInfo("replicate","* This is NOT recovery. *");
      } else {
          traceInfo("replicate","*** This is recovery. ***");
      }

      // Set Transaction
      setupTransactions();

      // Upload Logic
      mirTabIdx_ = 0;
      // First pass runs front to back with iIsUpload true. mirTabIdx_ is a field, so subclass
      // upload and download code can see which table is current.
      while (mirTabIdx_ < mirrorTableInfos_.length) {
        upload(masterTableInfos_[mirTabIdx_],mirrorTableInfos_[mirTabIdx_],true, iIsRecovery); 
        ++mirTabIdx_;
      }

      // Upload master table
      mirTabIdx_ = mirrorTableInfos_.length - 1;
      // Second pass runs back to front with iIsUpload false. Keep this order when changing the
      // loops.
      while (mirTabIdx_ >= 0) {
        upload(masterTableInfos_[mirTabIdx_],mirrorTableInfos_[mirTabIdx_],false, iIsRecovery);
        --mirTabIdx_;
      }

      // record upload state in repState table
      mgr_.setReplicationEngineState(UPLOADED, mirror_);

      // Download Logic
      mirTabIdx_= 0;
      while (mirTabIdx_ < mirrorTableInfos_.length) {
        download(masterTableInfos_[mirTabIdx_], mirrorTableInfos_[mirTabIdx_], iIsRecovery);
        ++mirTabIdx_;
      }

     // record download state in repState table
      mgr_.setReplicationEngineState(DOWNLOADED, mirror_);

    } 
    catch (Throwable e) {
      if (e instanceof SQLException) {
        logDatabaseError("replicate", (SQLException) e);
      }
      e.printStackTrace();
      DSYUtilities.traceException(this.getClass().getName(), "replicate", e);
      traceInfo("replicate", "Rollback transactions for "+e);
      // mirror_ is rolled back only when it is not in auto-commit. mirrorConnection and
      // masterConnection are rolled back unconditionally.
      if (!mirror_.getAutoCommit()) {
         mirror_.rollback();
      }
      if (mirrorConnection != null) {
        mirrorConnection.rollback();
      }

      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After mirror_.rollback();");
      }

      if (master_ != null && !master_.getAutoCommit()) {
        master_.rollback();
      }
      if (masterConnection != null) {
        masterConnection.rollback();
      }

      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After master_.rollback();");
      }
      
      // An Error or other non-Exception throwable is rethrown as a plain Exception that carries
      // only its text.
      if (e instanceof Exception) {
        dumpStack((Exception)e);
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After dumpStack((Exception)e);");
        }
        throw (Exception)e;
      }
      else {
        throw new Exception(e.toString());
      }
    }
    finally {
      // The per-run maps are cleared even after a failure, so the next replicate call starts with
      // empty maps.
      masterSuffixMap.clear(); 
      mirrorVersionMap.clear();
      mirrorReaderIdMap.clear();

      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: Before safelyReleaseConnection(masterDsyDatabase_, master_);");
      }

      // releaseLocks closes master_ before it goes back to its factory. A pooled connection is
      // closed with closeNoRelease, so the release on the next line still hands it back. That
      // release also nulls master_, but it never touches masterConnection or mirrorConnection,
      // which is why those two are nulled by hand below.
      if (master_ != null) {
        try {
          releaseLocks(master_);
        } catch (SQLException se) {
          logDatabaseError("replicate", se);
        }
      }
      safelyReleaseConnection(masterDsyDatabase_, master_);

      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After safelyReleaseConnection(masterDsyDatabase_, master_);");
      }	

      if (masterConnection != null) {
        try {
          releaseLocks(masterConnection);
        } catch (SQLException se) {
          logDatabaseError("replicate", se);
        }
      }
      safelyReleaseConnection(masterDsyDatabase_, masterConnection);
      masterConnection = null;
    
      safelyReleaseConnection(mirrorDsyDatabase_, mirrorConnection);
      mirrorConnection = null;

    }

    traceInfo("replicate","* Replication finishes. *");
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(this.getClass().getName(),
                             "replicate",
                             null);
    }

  }

  // Closes the connection; pooled connections are closed without being released.
  private void releaseLocks(Connection con) throws SQLException {
	if (DSYUtilities.tracingEntry()) {
		DSYUtilities.traceEntry(getClass().getName(),
								"releaseLocks",
								new Object[]{con});
	}
	
	// A pooled connection is closed without returning it to the pool. Returning it is left to
	// safelyReleaseConnection.
	if(con instanceof ConnectionPoolConnection){ 
		((ConnectionPoolConnection)con).closeNoRelease();
	}else{
		con.close();
	}

	if(DSYUtilities.tracingExit()) {
		DSYUtilities.traceExit(this.getClass().getName(),"releaseLocks",null);
	}
  }

  /**
   * Safely releases a connection to its factory, and assigns null to the
   * matching field to avoid use of a released connection.
   *
   * @param iDb the factory the connection came from
   * @param iCon the connection to release
   */
  protected void safelyReleaseConnection(ConnectionFactory iDb, Connection iCon) {

    // A null connection is a no-op. With a null factory the problem is logged, the connection is
    // not released, and master_ and mirror_ keep their values.
    if (iCon == null) {
      return;
    }

    if (iDb == null) {
      String message = Messages.getText(Messages.DSYG001E, new Object[] {"DSYDatabase is null."});
      DSYUtilities.traceError(getClass().getName(), "safelyReleaseConnection", message);
      Exception e = new Exception(message);
      dumpStack(e);
      return;
    }
    
    iDb.release(iCon);

    // Fields are matched by identity, so only the exact connection object that was released is
    // nulled.
    if (iCon == master_) {
      master_ = null;
    }
    if (iCon == mirror_) {
      mirror_ = null;
    }
  }

  public void setAutoTableCompletion(boolean iAutoSet) {
    autoTableCompletion_ = iAutoSet;
  }

  protected void setMirrorId(String mirrorFullTableName) {
    if (rdbInfo_ != null) {
      mirrorId_ = ((DataSource) rdbInfo_.getMirror()).getDatabase();
      traceInfo("setMirrorId", "rdbInfo_.getMirrorDatasourceObject().getDatabase() returned '"+mirrorId_+"'.");
    }
    else { // Most simple mirroring
      mirrorId_ = ((DataSource) ((RDbSub)jdbcSubscription_).getMirror()).getDatabase();
      traceInfo("setMirrorId", "jdbcSubscription_.getMirror().getDatabase() returned '"+mirrorId_+"'.");
    }
    // Builds database/table/installation id. Example: database "MIRDB", table "S.T1" and id "G1"
    // give "MIRDB/S.T1/G1". A failed lookup appends the "Installation corrupted" marker instead.
    mirrorId_ = mirrorId_ +"/" + mirrorFullTableName;
    try {
      mirrorId_ = mirrorId_ + "/" + getInstallationId();
    } catch (Exception e) {
      mirrorId_ = mirrorId_ + "/Installation corrupted/" + e;
    }
    traceInfo("setMirrorId", "mirrorId_ is set to '"+mirrorId_+"'.");
  }
  public void setup(Sub iSubscription, List iRDbTableInfoSet)
    throws Exception
  {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "setup",
                              null);
    jdbcSubscription_ = (JdbcSub) iSubscription;
    masterDsyDatabase_ =((DataSource) ((RDbSub) jdbcSubscription_).getMaster()).connect();
    mirrorDsyDatabase_ =((DataSource) ((RDbSub) jdbcSubscription_).getMirror()).connect();	

    isDB2OnAS400 = masterDsyDatabase_.isDB2400();
    isDB2OnOS390 = masterDsyDatabase_.isDB2390();
    
    try {

      // Create mirror tables for all tables included in tableReplicationGroup
      master_ = masterDsyDatabase_.getConnection(); // SimpleReplicationEngine - Do we need to open two connections to master?
      mirror_ = mirrorDsyDatabase_.getConnection(); 
      Statement stmt = null;
      try{
        try{
          mirror_.setAutoCommit(false);  // otherwise creating mirror tables will fail
            traceInfo("setup", "*** setAutoCommit(false) for creating mirror tables. ***");
          String createMirTabString;
          stmt = mirror_.createStatement();

          Iterator  e = iRDbTableInfoSet.iterator();
          while (e.hasNext()) {
            RDbTableInfo    tableInfo = (RDbTableInfo)e.next();
            createMirTabString = tableInfo.getCreateMirrorTableSQL();
            // The clause is appended to every generated CREATE statement, so
            // getCreateMirrorTableSQL must end where a table option may follow.
            createMirTabString = createMirTabString + " NOT LOGGED INITIALLY";
            
            traceInfo("setup", "MDAC RDbTableInfo.getCreateMirrorTableSQL() returned: " + createMirTabString);            
            stmt.executeUpdate(createMirTabString);
            traceInfo("setup", "Mirror table created.");
          }
        }
        catch (Exception e){
          traceInfo("setup", "during mirror-table creation, " + e);
          mirror_.rollback();
          throw e;
        }
        finally {
          DBUtils.close(stmt);            
        }

        // put a DB2 lock on tables in the subscription for the setup
        setupMasterTransactionForSetup();

        // add logic to create set up global tables that are required
        setupGlobal();
        // create triggers on master tables to support replication
        Iterator  e = iRDbTableInfoSet.iterator();
        while (e.hasNext()) {
          RDbTableInfo    tableInfo = (RDbTableInfo)e.next();
          setupTable( tableInfo);
        }
      }
      catch(Exception e){
        if (e instanceof SQLException) {
          logDatabaseError("setup", (SQLException) e);
        }
        traceInfo("setup", "Caught "+e);
        traceInfo("setup", "Rollback mirror transaction for "+e);
        mirror_.rollback();

        rollbackMasterTransactionForSetup();

        // release locks acquired during setup
        safelyReleaseConnection(masterDsyDatabase_, master_);      
        // Releasing here nulls master_ and mirror_. The second release in the outer finally then
        // gets a null connection and returns without doing anything.
        safelyReleaseConnection(mirrorDsyDatabase_, mirror_);      
        throw e;
      }
      mirror_.commit();
      commitMasterTransactionForSetup();
    }
    finally{              
      // Try to release locks acquired due to setup operations
      safelyReleaseConnection(masterDsyDatabase_, master_);      
      safelyReleaseConnection(mirrorDsyDatabase_, mirror_);      
    }    

    DSYDatabase masterDsyDb = null;
    Connection masterCon = null;		

    // setLockWaitTime runs on its own master connection, after both setup transactions have
    // committed. If it fails, remove undoes the whole subscription and the original exception is
    // rethrown. If remove throws, that exception propagates instead of the original.
    try{
      masterDsyDb = ((DataSource)iSubscription.getMaster()).connect();
      masterCon = masterDsyDb.getConnection();
      // The default setLockWaitTime does nothing.
      setLockWaitTime(masterDsyDb, masterCon, iRDbTableInfoSet);
    }
    catch( Exception exception) {

      // cleanup any metadata created if creation fails
      remove(iSubscription, iRDbTableInfoSet); // may throw an Exception

      throw exception;
    }
    finally{
      safelyReleaseConnection(masterDsyDb, masterCon);
    }

    DSYUtilities.traceExit(this.getClass().getName(),
                           "setup",
                           null);
  }

  /**
   * Prepares the master transaction during setup and removal.
   */
  protected void setupMasterTransactionForSetup() throws Exception {
    // master_ must already be open. setup and remove open it before calling this.
    master_.setAutoCommit(false);
  }

  protected void rollbackMasterTransactionForSetup() throws Exception {
    // The rollback is guarded by the auto-commit check, so this can run whether or not
    // setupMasterTransactionForSetup completed.
    if(!master_.getAutoCommit()){
      master_.rollback();
    }
  }

  protected void commitMasterTransactionForSetup() throws Exception {
    if(!master_.getAutoCommit()){	
      master_.commit();
    }	
  }

  protected void setupTransaction(Connection con, 
                                  int isolationLevel, 
                                  boolean autoCommit)
  throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "setupTransaction",
                              new Object[]{con,
                                           String.valueOf(isolationLevel),
                                           String.valueOf(autoCommit)});
    }

    // Commit pending transactions before changing the auto-commit state
    if (!con.getAutoCommit()) {
      // Committing first also means the isolation change below happens outside a transaction. JDBC
      // leaves a change made mid-transaction to the driver.
      con.commit();
    }

    // set transaction isolation level
    setTransactionIsolation(con, isolationLevel);

    // enable or disable auto-commit
    con.setAutoCommit(autoCommit);

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(this.getClass().getName(),
                             "setupTransaction",
                             null);
    }
  }

   /**
   * Setup transactions.
   *
   * Sets the auto-commit flag of <code>master_</code> and <code>mirror_</code>
   * to <code>true</code>, and the auto-commit flag of
   * <code>masterConnection</code> and <code>mirrorConnection</code> to
   * <code>false</code>.
   *
   * Additionally, this method sets the transaction isolation level for the
   * given connection to <code>Connection.TRANSACTION_READ_COMMITTED</code>.
   *
   * @throws SQLException if thrown when attempting to set the auto-commit flag
   * @see java.sql.Connection#setTransactionIsolation
   */
  private void setupTransactions() throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "setupTransactions",
                              null);
    }

    // Master connection
    setupTransaction(master_, Connection.TRANSACTION_READ_COMMITTED, true);
    // After these calls, master_ and mirror_ commit every statement. masterConnection and
    // mirrorConnection hold explicit transactions, which the catch in replicate always rolls back.
    setupTransaction(masterConnection, Connection.TRANSACTION_READ_COMMITTED, false);

    // Mirror connection
    // Commit pending transactions before changing the auto-commit state
    setupTransaction(mirror_, Connection.TRANSACTION_READ_COMMITTED, true);
    setupTransaction(mirrorConnection, Connection.TRANSACTION_READ_COMMITTED, false);

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(this.getClass().getName(),
                             "setupTransactions",
                             null);
    }
  }

  /**
   * Sets the transaction isolation level for the given connection.
   *
   * If the given connection does not support the given isolation level, this
   * method will not attempt to set the isolation level and throw a
   * RuntimeException.
   *
   * @param con the database connection
   * @param isolationLevel the transaction isolation level to be set
   * @throws SQLException if thrown when querying or setting the isolation level
   */
  protected void setTransactionIsolation(Connection con,
                                      int isolationLevel)
  throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "setTransactionIsolation",
                              new Object[]{con,
                                           String.valueOf(isolationLevel)});
    }

    boolean supported =
      con.getMetaData().supportsTransactionIsolationLevel(isolationLevel);
    if (supported) {
      // The level is only set when it differs, which avoids a driver call on every run.
      if (con.getTransactionIsolation() != isolationLevel) {
        con.setTransactionIsolation(isolationLevel);
      }

      if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(this.getClass().getName(),
                               "setTransactionIsolation",
                               null);
      }
      return;
    }

    String isolationLevelString = null;
    switch (isolationLevel) {
      case Connection.TRANSACTION_NONE:
        isolationLevelString = "TRANSACTION_NONE";
        break;
      case Connection.TRANSACTION_READ_UNCOMMITTED:
        isolationLevelString = "TRANSACTION_READ_UNCOMMITTED";
        break;
      case Connection.TRANSACTION_READ_COMMITTED:
        isolationLevelString = "TRANSACTION_READ_COMMITTED";
        break;
      case Connection.TRANSACTION_REPEATABLE_READ:
        isolationLevelString = "TRANSACTION_REPEATABLE_READ";
        break;
      case Connection.TRANSACTION_SERIALIZABLE:
        isolationLevelString = "TRANSACTION_SERIALIZABLE";
        break;
      default:
        isolationLevelString = "UNKNOWN";
    }
    // This is a RuntimeException and is not in the throws clause. In replicate it reaches the
    // Throwable catch, which rolls back all connections.
    throw new RuntimeException("The transaction isolation level " +
                               isolationLevelString +
                               " (" +
                               isolationLevel                              +
                               ") is not supported.");
  }
 
  //debug 
  public void traceAppend(String iMessage, StringBuffer oTraceBuffer) {
    oTraceBuffer.append(iMessage);
    oTraceBuffer.append("-->");
    // rowTraceBuffer is created in initialize, so this method requires initialize to have run.
    // That buffer gets the message without the separator.
    rowTraceBuffer.append(iMessage);
  }
    
  protected void traceInfo(String iMethodName, String iMessage) {
    DSYUtilities.traceInfo(this.getClass().getName(), iMethodName, iMessage);
  }
      
    
  /**
   * Returns the replication state.
   *
   * @return the replication state
   */
  public RDbReplicationState getRepState () {
    return mgr_.getRepState();
  }
    
  /**
   * Gets the number of commands (SQL statements) per transaction.
   *
   * @return the number of commands (SQL statements) per transaction
   */
  private int getNumOpsPerTransaction() {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(this.getClass().getName(),
                              "getNumOpsPerTransaction",
                              null);
    }

    int numOpsPerTxn = DEFAULT_NUM_OPERATIONS_PER_TRANSACTION;
    try {
      // retrieve property from DSYProperties table 
      numOpsPerTxn =
        Integer.parseInt(DSYPropertiesInstance.getSingleInstance().getString(
         JDBC_REPLICATION_PROPERTY_TYPE,
         JDBC_REPLICATION_OPERATIONS_PER_TRANSACTION_PROPERTY_NAME,
         JDBC_REPLICATION_OPERATIONS_PER_TRANSACTION_PROPERTY_VALUE));
      // Zero is accepted as configured. A negative value falls back to the default of 50, and so
      // does a non-numeric one through the catch below. Example: "-5" gives 50, "abc" gives 50,
      // "0" gives 0, "200" gives 200.
      if (numOpsPerTxn < 0) {
        numOpsPerTxn = DEFAULT_NUM_OPERATIONS_PER_TRANSACTION;
      }
    }
    catch (Exception exception) {
      if (DSYUtilities.tracingError()) {
        DSYUtilities.traceError(this.getClass().getName(),
                                "getNumOpsPerTransaction",
                                exception.toString());
      }
      numOpsPerTxn = DEFAULT_NUM_OPERATIONS_PER_TRANSACTION;
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(this.getClass().getName(),
                             "getNumOpsPerTransaction",
                             new Object[] {String.valueOf(numOpsPerTxn)} );
    }

    return numOpsPerTxn;
  }
    
    
}
