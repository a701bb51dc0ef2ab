package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements a trigger-based replication engine.
 * 
 * @see  RDbReplication
 * @see  ReplicationEngine
 * @see  ReplicationDbMgr
 */
public abstract class TriggerReplicationEngine extends SimpleReplicationEngine
                                               implements ReplicationEngine, 
                                                          TriggerReplicationEngineConst {
  
  
  /** Constant that contains copyright notice. **/
  public final static String copyrightNotice =
    "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

  /** Class name for trace. **/
  private static String dsyClassName = "TriggerReplicationEngine";

  /** The currentTime read from DSYMLD for this mirror; -1 means no download has been done yet. **/
  protected int mirrorLastDownloadTime_ = 0;

  /** When DB2 on OS/390 has a trigger name length constraint of 8, this flag is set to true.  **/
  protected boolean os390Mode_ = false;

  /**
   * Calls 'iMethodName' method of the Replication Engine for the driver of the master database.
   *
   * @param iMethodName The method name. This is "setup" or "remove".
   * @param iSubscription SubscriptionRDb object representing the subscription currently processed.
   * @param iRDbTableInfoVect The Vector that contains an RDbTableInfo for each
   *                          subscribed table in iSubscription.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
   
  protected static void commonSubscription(String iMethodName, 
                                           Subscription iSubscription, 
                                           Vector iRDbTableInfoVect)
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(dsyClassName, "commonSubscription", new Object[]{iMethodName});
    }

    // Put subscriptions return before any engine class is loaded.
    SubscriptionJdbc jSubs = iSubscription.getObjectAsJdbc();
    if (jSubs.isPut()) {
      if(DSYUtilities.tracingInfo()){
        DSYUtilities.traceInfo(dsyClassName, "commonSubscription", "MDAC should not call any Replication Engine for a Put subscription.  Request ignored.");
      }
      if(DSYUtilities.tracingExit()){
        DSYUtilities.traceExit(dsyClassName, "commonSubscription", new Object[]{iMethodName});
      }
      return;
    }

    String driverName = null;
    String reName = null;

    driverName = jSubs.getMaster().getDriver();
    // The driver name selects the engine subclass by name. That class needs a public no-argument
    // constructor for newInstance and a public method named iMethodName taking (Subscription,
    // Vector).
    reName = getReplicationEngineClassName(driverName);

    Class reClass = Class.forName(reName);
    Object re = reClass.newInstance();

    Class[] paramTypes = new Class[2];
    paramTypes[0] = Class.forName ("com.ibm.mobileservices.admin.subscription.Subscription");
    paramTypes[1] = Class.forName ("java.util.Vector");
    Method reMethod = reClass.getMethod (iMethodName, paramTypes);
    try {
      reMethod.invoke (re, iSubscription, iRDbTableInfoVect);
    }
    catch (InvocationTargetException ite) {
      // An Exception thrown by the target, runtime ones included, is rethrown unchanged. An Error
      // fails the cast and is logged, printed and rethrown wrapped in a plain Exception carrying
      // its text.
      Throwable realError = ite.getTargetException();
      //re-throw error as incoming type
      try {
        throw (Exception)realError;
      }
      catch (ClassCastException cce) {
        logInternalError(dsyClassName, "commonSubscription", realError.toString(), 
                         iSubscription.getName(), null);
        realError.printStackTrace();
        Exception e = new Exception (realError.toString());
        dumpStack (e);
        throw e;
      }
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(dsyClassName, "commonSubscription", new Object[]{iMethodName});
    }
  }

  /**
   * Creates a new subscription.
   * This static method does not instantiate any instance.  The JDBC driver of the subscription's master identifies the subclass and this method makes the appropriate method calls on it.
   *
   * @param iSubscription Subscription object representing the subscription currently processed.
   * @param iRDbTableInfoVect The Vector that contains an RDbTableInfo for each
   *                          subscribed table in iSubscription.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  public static void createSubscription (Subscription iSubscription, Vector iRDbTableInfoVect)
  throws Exception {
    commonSubscription("setup", iSubscription, iRDbTableInfoVect);
  }
/**
 * Creates a table.
 * @param iCon The database Connection.
 * @param iTable The table name.
 * @param iColumns The table columns part.
 * @exception java.sql.SQLException May be thrown by JDBC.
 */
  protected void createTable(Connection iCon, String iTable, String iColumns)
  throws SQLException {
    createTable(iCon, iTable, iColumns, null);
  }

/**
 * Creates a table.
 * @param iCon The database Connection.
 * @param iTable The table name.
 * @param iColumns The table columns part.
 * @param iTablespace The tablespace clause.
 * @exception java.sql.SQLException May be thrown by JDBC.
 */
  protected void createTable(Connection iCon, String iTable, String iColumns, 
                             String iTablespace)
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "createTable", new Object[]{iTable, iColumns, iTablespace});
    }

    Statement stmt;
    String tbsStr = "";
    if (iTablespace != null) {
      // Table T, columns a int and tablespace TS give CREATE TABLE T (a int) IN TS. A null
      // tablespace omits the IN clause.
      tbsStr = new StringBuffer().append(" IN ").append(iTablespace).toString();
    }
    try {
      stmt = iCon.createStatement();
      String sqlString = new StringBuffer().append("CREATE TABLE ").append(iTable).append(" (").append(iColumns).append(")").append(tbsStr).toString();
      if(DSYUtilities.tracingSQL()){
        DSYUtilities.traceSQL(getClass().getName(), "createTable", null, sqlString);
      }
      stmt.executeUpdate(sqlString);
      stmt.close();
    } catch (SQLException se) {
      logDatabaseError("createTable", se);
      throw se;
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "createTable", new Object[]{iTable, iColumns});
    }
  }

/**
 * Creates an index.
 * @param iCon The database Connection.
 * @param iIndex The index name.
 * @param iTable The table name.
 * @param iClause The index clause.
 * @exception java.sql.SQLException May be thrown by JDBC.
 */
  protected void createIndex(Connection iCon, String iIndex, String iTable, String iClause)
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "createIndex", new Object[]{iIndex, iTable, iClause});
    }

    Statement stmt;
    try {
      stmt = iCon.createStatement();
      // iClause follows the table after one space, for example CREATE INDEX I ON T (A,
      // DSYchgtype).
      String sqlString = new StringBuffer().append("CREATE INDEX ").append(iIndex).append(" ON ").append(iTable).append(' ').append(iClause).toString();
      if(DSYUtilities.tracingSQL()){
        DSYUtilities.traceSQL(getClass().getName(), "createIndex", null, sqlString);
      }
      stmt.executeUpdate(sqlString);
      stmt.close();
    } catch (SQLException se) {
      if(DSYUtilities.tracingInfo()){
        DSYUtilities.traceInfo(getClass().getName(), "createIndex", se.toString());
      }
      if(DSYUtilities.tracingExit()){
        DSYUtilities.traceExit(getClass().getName(), "createIndex", new Object[]{iIndex, iTable, iClause});
      }
      throw se;
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "createIndex", new Object[]{iIndex, iTable, iClause});
    }
  }

  
  /** 
   * Creates triggers on the specified user table on the Master database.
   * 
   * @param iUserSchema The user-defined schema in which the user-defined table is defined.
   * @param iUserTable The user-defined table.
   * @param iMasterHistoryTable The Master History table for iUserTable.
   * @param iPrimaryKeyCols The RDbColumnInfo array containing information on all primary key columns.
   * @param iNonPrimaryKeyCols The RDbColumnInfo array containing information on all non primary key columns.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void createTriggers(String iUserSchema, 
                                String iUserTable, 
                                String iMasterHistoryTable, 
                                RDbColumnInfo[] iPrimaryKeyCols, 
                                RDbColumnInfo[] iNonPrimaryKeyCols)
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "createTriggers", new Object[]{iUserSchema, iUserTable});
    }

    int i, j;
    boolean isFirstTrial = true;
    Statement stmt = master_.createStatement();
    // Trigger types run from 1 to 4, which genCleanupStmt reads as insert success, update, insert
    // failed and delete. A null statement for a type is skipped.
    for (i = 1, j = 4; i <= j; i++) {
      String sqlString = genCreateTriggerStmt(i, iUserSchema, iUserTable,
                                              iMasterHistoryTable, iPrimaryKeyCols,
                                              iNonPrimaryKeyCols);
      if (sqlString != null) {
        try {
          if(DSYUtilities.tracingSQL()){
            DSYUtilities.traceSQL(getClass().getName(), "createTriggers", null, sqlString);
          }
          stmt.executeUpdate(sqlString);
        }
        // at least for DB2/OS390
        catch (SQLException se) {
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "createTriggers", new StringBuffer().append("The following exception is expected  only for DB2 on OS/390.  ").append(se).toString());
          }
          // The first failure switches the engine to the short OS/390 names and steps i back to
          // retry the same trigger type. os390Mode_ stays set, so later triggers and
          // genTriggerName calls also use short names. A second failure of any trigger is
          // rethrown.
          if(isFirstTrial == false){
            logDatabaseError("createTriggers", se);
            stmt.close();
            throw se;
          }

          // Retry the same trigger with OS/390 trigger names.
          os390Mode_ = true;
          
          i--;
          isFirstTrial = false;

        }
      } else {
        if(DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(getClass().getName(), "createTriggers", new StringBuffer().append(iUserSchema).append('.').append(iUserTable).append(" has no non-PK columns.").toString());
        }
      }
    }
    stmt.close();

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "createTriggers", new Object[]{iUserSchema, iUserTable});
    }
  }

  /**
   * Downloads all the data from the master table to the mirror.
   * Used only if this is the first download.
   * @param iConnection The mirror database connection.
   * @param iIsRecovery Tells whether we're doing this as part of a
   *                    recovery (call, e.g., for subsequent uploads and downloads).
   * @param iState Describes how far in the recovery we've come. Used only for
   *                subsequent calls.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void downloadFirstTime(Connection iConnection, 
                                   boolean iIsRecovery, int iState)
  throws Exception {

    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "downloadFirstTime", new Object[]{iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)});
    }

    Statement mldStmt = master_.createStatement();
    String swvString = "(SELECT SWV FROM DSYSWV)";
    // previousTime and currentTime both take the current Sync Window Version, so the next general
    // download applies only history rows with DSYt above it.
    String mldString = new StringBuffer().append("UPDATE DSYMLD SET previousTime = ").append(swvString).append(", currentTime = ").append(swvString).append(" WHERE mirrorId='").append(mirrorId_).append('\'').toString();
    if(DSYUtilities.tracingSQL()){
      DSYUtilities.traceSQL(getClass().getName(), "downloadFirstTime", null, mldString);
    }
    mldStmt.executeUpdate(mldString);
    mldStmt.close();

    RDbTableInfo mirTabInfo = mirrorTableInfos_[mirTabIdx_];
    RDbTableInfo masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);
    String filter = masTabInfo.getWhere_clause_MasterToMirror();

    StringBuffer mirColNames = new StringBuffer();
    StringBuffer masColNames = new StringBuffer();
    StringBuffer allParamMarkers = new StringBuffer();
    StringBuffer pKParamMarkers = new StringBuffer();
    StringBuffer mirPKNames = new StringBuffer();
    Vector mirColInfos = new Vector();
    Vector masColInfos = new Vector();
    genSQLLists(mirTabInfo, masTabInfo, mirColNames, masColNames, allParamMarkers, mirColInfos, masColInfos,
                pKParamMarkers, mirPKNames);

    String selectString = new StringBuffer().append("SELECT ").append(masColNames).append(" FROM ").append(mirTabInfo.getFullSourceTableName()).toString();
    // An empty filter adds no WHERE clause; otherwise the master-to-mirror filter limits the
    // copied rows.
    if (filter.length() > 0) {
      selectString = new StringBuffer().append(selectString).append(" WHERE ").append(filter).toString();
    }
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadFirstTime", new StringBuffer().append("selectString = ").append(selectString).toString());
    }

    String insertString = new StringBuffer().append("INSERT INTO ").append(mirTabInfo.getFullTargetTableName()).append(" (").append(mirColNames).append(") VALUES (").append(allParamMarkers).append(')').toString();
    traceInfo("downloadFirstTime", new StringBuffer().append("insertString = ").append(insertString).toString());

    String deleteString;
    if (iIsRecovery) {

      if(DSYUtilities.tracingInfo()){
        traceInfo("downloadFirstTime", "Delete every row from mirror and mark CI.");
      }

      Statement deleteStmt = null;
      // In recovery, each setup step ignores its own errors, so a missing or already dropped table
      // does not stop the reload. The DELETE that follows empties the table even when the old one
      // survived.
      try {
        // The table structure and index may have been altered since the last download
        //  or they might never have existed at all.  Either way, re-create them.
        try {
          // Drop the mirror table and its CI table; errors are ignored.
          removeTable(mirTabInfo, true);  // true --> drop the mirror table
        } catch (Exception e) {
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "downloadFirstTime", new StringBuffer().append("removeTable threw ").append(e).toString());
          }
        }
        try {
          // create new mirror table
          reCreateMirrorTable(mirTabInfo);
          // Create the CI table and trigger table, etc.
          setupTable(mirTabInfo);
        } catch (Exception e) {
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "downloadFirstTime", new StringBuffer().append("setupTable threw ").append(e).toString());
          }
        }

        // Delete all rows in the mirror table.
        deleteString = new StringBuffer().append("DELETE FROM ").append(mirTabInfo.getFullTargetTableName()).toString();

        deleteStmt = iConnection.createStatement();
        if(DSYUtilities.tracingSQL()){
          DSYUtilities.traceSQL(getClass().getName(), "downloadFirstTime", null, deleteString);
        }
        deleteStmt.executeUpdate(deleteString);

      } catch (SQLException se) {
        String message = Messages.getText(Messages.DSYG001E, new Object[]{rowTraceBuffer.toString()});
        logInternalError(getClass().getName(), "downloadFirstTime", message);
        SimpleReplicationEngine.dumpStack(se);
        throw se;
      } finally {
        if(deleteStmt != null){
          deleteStmt.close();
        }
      }
    }
    String mirTabName = mirTabInfo.getFullTargetTableName();

    Statement stmt = mirror_.createStatement();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadFirstTime", new StringBuffer().append("Altering table ").append(mirTabName).toString());
    }
    // DB2 accepts ACTIVATE NOT LOGGED INITIALLY only on a table created with NOT LOGGED INITIALLY,
    // as reCreateMirrorTable does. The inserts that follow are then not logged until the unit of
    // work commits.
    stmt.executeUpdate(new StringBuffer().append("ALTER TABLE ").append(mirTabName).append(" ACTIVATE NOT LOGGED INITIALLY").toString());
    stmt.close();

    Statement selectStmt = master_.createStatement();
    ResultSet rs = selectStmt.executeQuery(selectString);
    PreparedStatement insertStmt = mirror_.prepareStatement(insertString);
    if (rs != null){
      while (rs.next()) {
        rowTraceBuffer.setLength(0);
        int mirPKJdbcIdx = 1;
        int mirColIdx;
        try {
          // genSQLLists returns the mirror and master column lists in matching order, so INSERT
          // marker n and select column n describe the same column.
          for (mirColIdx = 0; mirColIdx < mirColInfos.size(); mirColIdx++) {
            RDbColumnInfo mirColInfo = (RDbColumnInfo)mirColInfos.elementAt(mirColIdx);
            RDbColumnInfo masColInfo = (RDbColumnInfo)masColInfos.elementAt(mirColIdx);
            bindColumn((mirColIdx+1), masColInfo, rs, (mirColIdx+1), mirColInfo, insertStmt);

            if(0 < mirColInfo.getKeySeq()){
              mirPKJdbcIdx++;
            }
          }
          insertStmt.executeUpdate();
        } catch (SQLException se) {
          String message = Messages.getText(Messages.DSYG001E, new Object[]{rowTraceBuffer.toString()});
          logInternalError(getClass().getName(), "downloadFirstTime", message);
          SimpleReplicationEngine.dumpStack(se);
          throw se;
        }
      }
    }

    selectStmt.close();
    insertStmt.close();

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "downloadFirstTime", new Object[]{iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)});
    }
  }

  /**
   * Downloads changes from the master table to the mirror.
   * @param iConnection The mirror database connection.
   * @param iIsRecovery Tells whether we're doing this as part of a
   *                    recovery (call, e.g., for subsequent uploads and downloads).
   * @param iState Describes how far in the recovery we've come. Used only for
   *                subsequent calls.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void downloadGeneral(Connection iConnection, 
                                 boolean iIsRecovery, int iState)
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "downloadGeneral", new Object[]{iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)});
    }

    ResultSet rs = null;

    // Read the ts for the last download for which this mirror successfully performed final completion.
    Statement mldStmt = master_.createStatement();
    rs = mldStmt.executeQuery(new StringBuffer().append("SELECT currentTime FROM DSYMLD WHERE mirrorId='").append(mirrorId_).append('\'').toString());
    // A DSYMLD row for mirrorId_ must exist. Without one, next() finds no row and getInt throws
    // SQLException.
    rs.next();
    int ts = rs.getInt(1);

    mldStmt.close();
    
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("The Sync Window Version (ts) where the mirror last time performed download successfully is ").append(ts).toString());
    }

    // previousTime keeps the old window before currentTime is advanced. The history query below
    // still uses the ts read above. Example: old currentTime 5 and SWV 8 give previousTime 5 and
    // currentTime 8, and history rows with DSYt above 5 are applied.
    mldStmt = master_.createStatement();
    mldStmt.executeUpdate(new StringBuffer().append("UPDATE DSYMLD SET previousTime=currentTime WHERE mirrorId='").append(mirrorId_).append('\'').toString());
    mldStmt.close();

    mldStmt = master_.createStatement();
    mldStmt.executeUpdate(new StringBuffer().append("UPDATE DSYMLD SET currentTime=(SELECT SWV FROM DSYSWV) WHERE mirrorId='").append(mirrorId_).append('\'').toString());
    mldStmt.close();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("Saved the current Sync Window Version as currentTime. mirrorId_=").append(mirrorId_).toString());
    }

    RDbTableInfo mirTabInfo = mirrorTableInfos_[mirTabIdx_];
    RDbTableInfo masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);
    String filter = masTabInfo.getWhere_clause_MasterToMirror();

    StringBuffer mirColNames = new StringBuffer();
    StringBuffer masColNames = new StringBuffer();
    StringBuffer allParamMarkers = new StringBuffer();
    StringBuffer pKParamMarkers = new StringBuffer();
    StringBuffer mirPKNames = new StringBuffer();
    StringBuffer masPKNames = new StringBuffer();
    StringBuffer mirPKCond = new StringBuffer();
    StringBuffer masPKCond = new StringBuffer();
    StringBuffer mirUpdateClause = new StringBuffer();
    Vector mirColInfos = new Vector();
    Vector masColInfos = new Vector();
    Vector mirPKInfos = new Vector();
    Vector masPKInfos = new Vector();
    genSQLLists(mirTabInfo, masTabInfo, mirColNames, masColNames, allParamMarkers, mirColInfos, masColInfos,
                pKParamMarkers, mirPKNames, masPKNames, mirPKCond, masPKCond, mirUpdateClause,
                mirPKInfos, masPKInfos);

    String masterHistoryTableName = fullName("DSYH", mirTabInfo.getSourceSchemaName(), mirTabInfo.getSourceTableName());

    // The select finds the master row by PK and also applies the filter. A changed row that now
    // falls outside the filter returns nothing, and downloadGeneralApply turns it into a delete.
    String selectString = new StringBuffer().append("SELECT ").append(masColNames).append(" FROM ").append(mirTabInfo.getFullSourceTableName()).append(" WHERE ").append(masPKCond).toString();
    if (filter.length() > 0) {
      selectString = new StringBuffer().append(selectString).append(" AND ").append(filter).toString();
    }
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("selectString = ").append(selectString).toString());
    }

    String insertString = new StringBuffer().append("INSERT INTO ").append(mirTabInfo.getFullTargetTableName()).append(" (").append(mirColNames).append(") VALUES (").append(allParamMarkers).append(')').toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("insertString = ").append(insertString).toString());
    }

    String deleteString = new StringBuffer().append("DELETE FROM ").append(mirTabInfo.getFullTargetTableName()).append(" WHERE ").append(mirPKCond).toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("deleteString = ").append(deleteString).toString());
    }

    String updateString = new StringBuffer().append("UPDATE ").append(mirTabInfo.getFullTargetTableName()).append(" SET ").append(mirUpdateClause).append(" WHERE ").append(mirPKCond).toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("updateString = ").append(updateString).toString());
    }

    String ciTabName = fullName("CI", mirTabInfo.getTargetSchemaName(), mirTabInfo.getTargetTableName());
    String ciString = new StringBuffer().append("INSERT INTO ").append(ciTabName).append(" (").append("DSY").append("chgtype,").append(mirPKNames).append(") VALUES (?,").append(pKParamMarkers).append(')').toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("ciString = ").append(ciString).toString());
    }

    PreparedStatement selectStmt = master_.prepareStatement(selectString);
    PreparedStatement insertStmt = mirror_.prepareStatement(insertString);
    PreparedStatement deleteStmt = mirror_.prepareStatement(deleteString);
    PreparedStatement updateStmt = mirror_.prepareStatement(updateString);
    PreparedStatement ciStmt = mirror_.prepareStatement(ciString);

    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", "Prepared the SELECT SQL statement for the Master and INSERT/DELETE/UPDATE SQL statements for the Mirror.");
    }
    // Column 1 is the change type and the PK columns follow from column 2, which is why
    // downloadGeneralApply binds from htOffset 2. DISTINCT collapses repeated changes of one type
    // on one PK into a single apply. Sorting by PK and then by change type applies a row's changes
    // in the order D, I, U.
    String htSelectString = new StringBuffer().append("SELECT DISTINCT DSYchgtype,").append(masPKNames).append(" FROM ").append(masterHistoryTableName).append(" WHERE ").append("DSY").append("t>").append(ts).append(" ORDER BY ").append(masPKNames).append(", ").append("DSY").append("chgtype").append(" ASC").toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("htSelectString = ").append(htSelectString).toString());
    }

    Statement htSelectStmt = master_.createStatement();
    ResultSet htRs = htSelectStmt.executeQuery(htSelectString);
    if (htRs != null) {
      while (htRs.next()) {
        StringBuffer traceBuffer = new StringBuffer(256);
        rowTraceBuffer.setLength(0);
        try {
          downloadGeneralApply(htRs,
                              selectStmt, insertStmt, deleteStmt, updateStmt, ciStmt,
                              masColInfos, mirColInfos, masPKInfos, mirPKInfos, iIsRecovery,
                              traceBuffer);
        }
        catch (SQLException se) {
          String message = Messages.getText(Messages.DSYG001E, new Object[]{rowTraceBuffer.toString()});
          if(DSYUtilities.tracingError()){
            DSYUtilities.traceError(getClass().getName(), "downloadGeneral", message);
          }
          message = Messages.getText(Messages.DSYG001E, new Object[]{new StringBuffer().append(traceBuffer.toString()).append(se).toString()});
          logInternalError(getClass().getName(), "downloadGeneral", message);
          SimpleReplicationEngine.dumpStack(se);
          htSelectStmt.close();
          selectStmt.close();
          deleteStmt.close();
          insertStmt.close();
          updateStmt.close();
          ciStmt.close();
          throw se;
        }
      }
    }

    htSelectStmt.close();
    selectStmt.close();
    deleteStmt.close();
    insertStmt.close();
    updateStmt.close();
    ciStmt.close();

    // Trim the History table.
    String trimHtString = new StringBuffer().append("DELETE FROM ").append(masterHistoryTableName).append(" WHERE ").append("DSY").append("t <= (SELECT min(currentTime) FROM ").append("DSYMLD").append(')').toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("downloadGeneral", new StringBuffer().append("trimHtString = ").append(trimHtString).toString());
    }
    Statement trimHtStmt = master_.createStatement();
    trimHtStmt.executeUpdate(trimHtString);
    trimHtStmt.close();

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "downloadGeneral", new Object[]{iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)});
  }
  }

  /**
   * Apply a single changed row to the mirror during download.
   * This method is called once for each changed row that is identified
   * in the history table.
   * @param iHtRs current row of history table.
   * @param iSelectStmt select statement for master user table
   * @param iInsertStmt insert statement for mirror table
   * @param iDeleteStmt delete statement for mirror table
   * @param iUpdateStmt update statement for mirror table
   * @param iCiStmt insert statement for the change identification table
   * @param iMasColInfos column information for all columns of master user table
   * @param iMirColInfos column information for all columns of mirror table
   * @param iMasPKInfos column information for primary key columns of master user table
   * @param iMirPKInfos column information for primary key columns of mirror table
   * @param iIsRecovery flag indicating whether it is recovery
   * @param oTraceBuffer buffer that collects the trace text
   * @exception SQLException May be thrown by JDBC.
   */
  protected void downloadGeneralApply
                (ResultSet iHtRs,
                 PreparedStatement iSelectStmt, PreparedStatement iInsertStmt,
                 PreparedStatement iDeleteStmt, PreparedStatement iUpdateStmt,
                 PreparedStatement iCiStmt,
                 Vector iMasColInfos, Vector iMirColInfos,
                 Vector iMasPKInfos, Vector iMirPKInfos,
                 boolean iIsRecovery,
                 StringBuffer oTraceBuffer)
  throws SQLException {
    // Only the first character of the change type is used; a null or empty value throws here.
    char chgtype0 = iHtRs.getString(1).charAt(0);  // One of 'I', 'D', 'U'.
    oTraceBuffer.append("downloadGeneralApply");
    oTraceBuffer.append(": chgtype0=");
    oTraceBuffer.append(chgtype0);
    oTraceBuffer.append(' ');

    ResultSet rs = null;
    int pKIdx = 0;
    int colIdx = 0;
    int htOffset = 2;

    boolean needToDoMore = false;
    int applyRowCount = 0;
    // The loop lets one history row change its action. An insert that hits a PK conflict becomes
    // an update, and an update that finds no mirror row becomes an insert. An update whose master
    // row fails the filter becomes a delete. The CI row written after the loop records the last
    // action taken.
    do {
      needToDoMore = false;
      traceAppend(new StringBuffer().append("chgtype0=").append(chgtype0).append(' ').toString(), oTraceBuffer);
      switch (chgtype0) {
        case 'D':
          {

            traceAppend("Bind PK to DELETE statement.", oTraceBuffer);
            bindColumns(htOffset,  iMasPKInfos, iHtRs, 1, iMirPKInfos, iDeleteStmt);
            try{
              applyRowCount = iDeleteStmt.executeUpdate();

              iDeleteStmt.clearParameters();
              
              if(applyRowCount == 0){
                  // This row was already deleted.
                  // Don't generate any CI row.
                  if(DSYUtilities.tracingInfo()){
                    DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row did not exist in mirror and therefore can not be deleted:");
                    DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
                  }
                  return;
              }
            }
            catch(SQLException se){
              logDatabaseError("downloadGeneralApply", se);
              throw se;
            }

            break;
          }
        case 'I':
          {

            traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
            // The select runs on the master, so master PK infos describe both the source and the
            // target markers here. The delete and update statements use mirror PK infos instead.
            bindColumns(htOffset,  iMasPKInfos, iHtRs, 1, iMasPKInfos, iSelectStmt);
            rs = iSelectStmt.executeQuery();
            iSelectStmt.clearParameters();

            if (rs != null) {

              boolean passedFilter = false;
              while (rs.next()) {

                traceAppend("Bind columns to INSERT statement.", oTraceBuffer);
                bindColumns(1,
                            iMasColInfos, rs, 1, iMirColInfos, iInsertStmt);

                passedFilter = true;
              }

              rs.close();
              if (!passedFilter) {
                // Row does not pass the filter, so done with it.
                return;
              }

              try{
                
                
                // Error code -803 is read as a duplicate primary key. Only that case switches to
                // an update; every other insert error is rethrown.
                iInsertStmt.executeUpdate();

              } catch (SQLException se) {

                // If PK conflict, fall through to the UPDATE case.
                if (se.getErrorCode() != -803) {
                  // Not a PK conflict.
                  logDatabaseError("downloadGeneralApply", se);
                  throw se;
                }

                // We need to transition to an UPDATE, and note the update.

                if(DSYUtilities.tracingInfo()){
                  DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row is already in mirror and INSERT causes a PK conflict:");
                  DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());

                }
                needToDoMore = true;
                chgtype0 = 'U';  // Fall through to the UPDATE case.

              }
              iInsertStmt.clearParameters();
            }
            break;
          }
        case 'U':
          {
            // Find the Master row.
            traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
            bindColumns(htOffset,  iMasPKInfos, iHtRs, 1, iMasPKInfos, iSelectStmt);

            traceAppend("Bind PK to UPDATE statement.", oTraceBuffer);
            // UPDATE markers hold the SET values first and the PK after them. With 5 mirror
            // columns, the SET clause takes markers 1 to 5 and the PK starts at marker 6.
            int updateOffset = iMirColInfos.size() + 1;
            bindColumns(htOffset,  iMasPKInfos, iHtRs, updateOffset, iMirPKInfos, iUpdateStmt);  // bind PK columns also, for the WHERE.
            rs = iSelectStmt.executeQuery();
            iSelectStmt.clearParameters();


            if (rs != null) {
              boolean passedFilter = false;
              while (rs.next()) {
                // Bind the columns of the master data to the set= clause of the UPDATE for mirror.

                traceAppend("Bind columns to UPDATE statement.", oTraceBuffer);
                bindColumns(1,  iMasColInfos, rs, 1, iMirColInfos, iUpdateStmt);

                // Apply to the mirror table for each master row IF one exists.
                passedFilter = true;
              }
              rs.close();

              // An update that changes no mirror row retries as an insert. A master row missing
              // from the filtered select means the row left the filter, so the mirror copy is
              // deleted.
              if(passedFilter){
                applyRowCount = iUpdateStmt.executeUpdate();
                if(applyRowCount == 0){
                  // This row does not exist in mirror.
                  // Must transition to INSERT;
                  if(DSYUtilities.tracingInfo()){
                    DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row does not exist in mirror.  Try to INSERT instead of UPDATE:");
                    DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
                  }
                  needToDoMore = true;
                  chgtype0 = 'I';
                }
              }else{
                // The Update no longer passes the filter.
                // Make this into a delete.
                if(DSYUtilities.tracingInfo()){
                  DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row does not pass the filter.  Try to delete it:");
                  DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
                }
                needToDoMore = true;
                chgtype0 = 'D';
              }

              iUpdateStmt.clearParameters();
            }

            break;

          }
        default:
          {
            String message = Messages.getText(Messages.DSYG001E, new Object[]{new String(new StringBuffer().append("bad chgtype0=").append(chgtype0).toString())});
            logInternalError(getClass().getName(), "downloadGeneralApply", message);
            break;
          }
      }
    } while(needToDoMore);


    // Record the applied change in CI.


    iCiStmt.setString(1, String.valueOf(chgtype0));  // Contains I, D or U.
    // The CI statement's first marker is the change type, so the PK values start at marker 2.
    bindColumns(htOffset,  iMasPKInfos, iHtRs, 2, iMirPKInfos, iCiStmt);
    try {
      iCiStmt.executeUpdate();
    } catch (SQLException ciSe) {
      // The CI primary key is the replicated PK plus DSYchgtype. A second change of the same type
      // on the same row therefore gives -803 and is dropped, since that change is already
      // reported.
      if (ciSe.getErrorCode() == -803) {
        // already exists in CI table, so ignore
        if(DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "CI Table has a PK conflict");
          DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", new StringBuffer().append(oTraceBuffer.toString()).append(ciSe).toString());
          DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
        }
        // Return without error
      } else {
        logDatabaseError("downloadGeneralApply", ciSe);
        throw ciSe;
      }
    } finally {
      iCiStmt.clearParameters();
    }
  }

  /**
   * Removes a subscription.
   * This static method does not instantiate any instance.  The JDBC driver of the subscription's master identifies the subclass and this method makes the appropriate method calls on it.
   *
   * @param iSubscription Subscription object representing the subscription currently processed.
   * @param iRDbTableInfoVect The Vector that contains an RDbTableInfo for each
   *                          subscribed table in iSubscription.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  public static void dropSubscription (Subscription iSubscription, Vector iRDbTableInfoVect)
  throws Exception {
    commonSubscription("remove", iSubscription, iRDbTableInfoVect);
  }

  /**
   * Drops a table.
   * @param iCon The database Connection.
   * @param iTable The table name.
   * @exception java.sql.SQLException May be thrown by JDBC.
   */
  protected void dropTable(Connection iCon, String iTable)
  throws SQLException {
    dropTableIndex(iCon, iTable, "TABLE");
  }

  /**
   * Drops an index.
   * @param iCon The database Connection.
   * @param iTable The table name (not used).
   * @param iIndex The index name.
   * @exception java.sql.SQLException May be thrown by JDBC.
   */
  protected void dropIndex(Connection iCon, String iTable, String iIndex)
  throws SQLException {
    // Only the index name is used; iTable is ignored.
    dropTableIndex(iCon, iIndex, "INDEX");
  }

  /**
   * Drops a table or index.
   * @param iCon The database Connection.
   * @param iName The table or index name.
   * @param iType The type: TABLE, INDEX, etc.
   * @exception java.sql.SQLException May be thrown by JDBC.
   */
  protected void dropTableIndex(Connection iCon, String iName, String iType)
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "dropTableIndex", new Object[]{iName, iType});
    }

    Statement stmt = iCon.createStatement();
    try {
      String sqlString = new StringBuffer().append("DROP ").append(iType).append(' ').append(iName).toString();
      if(DSYUtilities.tracingSQL()){
        DSYUtilities.traceSQL(getClass().getName(), "dropTableIndex", null, sqlString);
      }
      // Drop errors are logged and swallowed, so dropping an object that does not exist never
      // aborts the caller. The statement is closed in either case.
      stmt.executeUpdate(sqlString);
    } catch (SQLException se) {
      logDatabaseError("dropTableIndex", se);
    }
    finally{
      stmt.close();
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "dropTableIndex", new Object[]{iName, iType});
      }
  }

  /**
   * A normal trigger name is the prefix plus the table's master suffix; the OS/390 form keeps only
   * each prefix's last letter.
   */
  static final String triggerPrefixes[] = { "DSYI", "DSYP", "DSYN", "DSYD" };

  /**
   * Drops the triggers of the given user table, trying the OS/390 trigger names when the normal ones fail.
   */
  public void dropTriggers (String iUserSchemaName, String iUserTableName)
  throws Exception {
    Object[] msgArgs = {iUserSchemaName, iUserTableName};
    DSYUtilities.traceEntry(getClass().getName(), "dropTriggers", msgArgs);

    int i;
    for (i = 0; i < triggerPrefixes.length; i++) {
      Statement stmt = master_.createStatement();
      try {
        // The first name follows os390Mode_. When it fails, the short OS/390 name is tried too,
        // because the triggers may have been created in either form. Errors from both attempts are
        // swallowed.
        stmt.executeUpdate(new StringBuffer().append("DROP TRIGGER ").append(genTriggerName(triggerPrefixes[i], iUserSchemaName, iUserTableName)).toString());
      }
      catch (SQLException se) {
        if(DSYUtilities.tracingInfo()){
          traceInfo("dropTriggers", se.toString());
          traceInfo("dropTriggers", "The trigger-does-not-exist error message is expected if the source database is Sybase, Microsoft SQL Server, DB2 on OS/390, or all the columns in the table are part of the PK.");
        }

        try {
          stmt.executeUpdate(new StringBuffer().append("DROP TRIGGER ").append(genTriggerNameForOs390(triggerPrefixes[i], iUserSchemaName, iUserTableName)).toString());
        }
        catch (SQLException se2) {
          if(DSYUtilities.tracingInfo()){
            traceInfo("dropTriggers", "The trigger-does-not-exist error message is expected if all the columns in the table are part of the PK.");
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "dropTriggers", new Object[]{iUserSchemaName, iUserTableName});
    }
  }

  /**
   * Generate a prefixed suffixed name.
   * @param iPrefix prefix name
   * @param iSchemaName the schema name.
   * @param iObjName the object name.
   * @return the full name
   * @exception Exception May be thrown by JDBC or this engine.
   */
  protected String fullName(String iPrefix, String iSchemaName, String iObjName)
      throws Exception {
    // CI tables are mirror objects named DSY.CI plus the current mirror's suffix, so mirrorId_
    // must already be set, and the schema and object names are not used. Every other prefix gets
    // the master table's suffix and no schema. For example, prefix DSYH with suffix 987654321
    // gives DSYH987654321.
    if (iPrefix.equals("CI")) {
      // Mirror objects
      return new StringBuffer().append("DSY.").append(iPrefix).append(getMirrorSuffix()).toString();
    } else {
      // Master objects
      return new StringBuffer().append(iPrefix).append(getMasterSuffix(iSchemaName, iObjName)).toString();
    }
  }

  /**
   * Returns the SQL text of the cleanup statement fragment used in triggers.
   *
   * @param iTriggerType Integer type to differentiate between Insert, Update, Delete, and Insert Failed triggers.
   * @param iCorrelation The correlation, for example, new. or old.
   * @param iMasterHistoryTable The Master History table for this subscribed table.
   * @param iPrimaryKeyCols The RDbColumnInfo array containing information on all primary key columns.
   * @return Cleanup statement fragment.
   */
  protected String genCleanupStmt(int iTriggerType, String iCorrelation, String iMasterHistoryTable, RDbColumnInfo iPrimaryKeyCols[]) {

    String stmt = null;
    switch(iTriggerType) {
      case 1:                                    // Insert success trigger
        stmt = "";
        break;
      case 2:                                    // Update trigger
      case 4:                                    // Delete trigger
        // Update and delete triggers remove every history row for the PK, while insert-failed
        // removes only the U rows. Insert-success needs no cleanup and gets an empty string. Any
        // other type is logged, and null is returned.
        stmt = new StringBuffer().append("DELETE FROM ").append(iMasterHistoryTable).append(" WHERE ").append(genPKCondition(iCorrelation, iPrimaryKeyCols)).toString();
        break;
      case 3:                                    // Insert failed trigger
        stmt = new StringBuffer().append("DELETE FROM ").append(iMasterHistoryTable).append(" WHERE ").append("DSY").append("chgtype='").append("U").append("' AND ").append(genPKCondition(iCorrelation, iPrimaryKeyCols)).toString();
        break;
      default:
        String message = Messages.getText(Messages.DSYG001E, new Object[]{new String(new StringBuffer().append("bad trigger type=").append(iTriggerType).toString())});
        logInternalError(getClass().getName(), "genCleanupStmt", message);

        Exception e = new Exception (message);
        dumpStack (e);

        break;
    }

    return stmt;
  }

  /**
   * Returns a string of column names delimited by the given delimiter.
   * @param iSeparator Fragment separator string, for example, ", ".
   * @param iCols The RDbColumnInfo array containing information on all the columns.
   * @return String of column names list.
   */
  protected String genColSepList (String iSeparator, RDbColumnInfo[] iCols) {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "genColSepList", new Object[]{iSeparator});
    }

    StringBuffer sepList = new StringBuffer(iCols.length * (iSeparator.length() +16));
    String colName;
    int i = 0;
    while(true){
      // iCols must hold at least one column, since an empty array throws on iCols[0]. For example,
      // A, B and C joined by ', ' give 'A, B, C'.
      colName = iCols[i].getName();
      sepList.append(colName);
      i++;
      if(i >= iCols.length){
        break;
      }
      sepList.append(iSeparator);
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "genColSepList", new Object[]{iSeparator});
    }
    return sepList.toString();
  }

  /**
   * Returns the SQL text of the create trigger statement used in triggers.
   * This method is abstract, because each relational database Replication Engine must implement it.
   *
   * @param iTriggerType Integer type to differentiate between Insert, Update, and Delete triggers.
   * @param iUserSchema The user-defined schema in which the user-defined table is defined.
   * @param iUserTable The user-defined table.
   * @param iMasterHistoryTable The Master History table for iUserTable.
   * @param iPrimaryKeyCols The RDbColumnInfo array containing information on all primary key columns.
   * @param iNonPrimaryKeyCols The RDbColumnInfo array containing information on all non primary key columns.
   * @return String of Create trigger statement.
   */
  abstract protected String genCreateTriggerStmt(int iTriggerType, String iUserSchema, String iUserTable, String iMasterHistoryTable, RDbColumnInfo iPrimaryKeyCols[], RDbColumnInfo iNonPrimaryKeyCols[])
  throws Exception;  // It could have thrown an exception from getMasterSuffix().

  /**
   * Returns the SQL text of the primary key condition (M1 = old.M1 and M2=old.M2 and ...).
   *
   * @param iCorrelation The correlation, for example, new. or old.
   * @param iPrimaryKeyCols The RDbColumnInfo array containing information on all primary key columns.
   * @return String of primary key condition.
   */
  protected String genPKCondition(String iCorrelation, RDbColumnInfo iPrimaryKeyCols[]) {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "genPKCondition", new Object[]{iCorrelation});
    }

    StringBuffer cond = new StringBuffer(iPrimaryKeyCols.length * (iCorrelation.length() + 16));
    String colName;
    int i = 0;
    while(true){
      colName = iPrimaryKeyCols[i].getName();
      cond.append(colName);
      cond.append('=');
      cond.append(iCorrelation);
      cond.append(colName);
      i++;
      if(i >= iPrimaryKeyCols.length){
        break;
      }
      cond.append(" AND ");
    }
    // The condition ends in a semicolon and a space, closing a statement inside a trigger body.
    // For example, old. with columns A and B gives A=old.A AND B=old.B; . At least one PK column
    // is required, because an empty array throws on iPrimaryKeyCols[0].
    cond.append("; ");
    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "genPKCondition", new Object[]{cond});
    }
    return cond.toString();
  }


  /**
   * Generate a prefixed suffixed triggerName.  If on OS390 mode use the OS390 specific trigger naming routine.
   * @param iPrefix prefix name
   * @param iSchemaName the schema name.
   * @param iObjName the object name.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected String genTriggerName (String iPrefix, String iSchemaName, String iObjName)
  throws Exception {
      // os390Mode_ is set only by createTriggers after a creation failure and is never cleared in
      // this class.
      if (os390Mode_) {
        return genTriggerNameForOs390(iPrefix, iSchemaName, iObjName);
      } else {
        return new StringBuffer().append(iPrefix).append(getMasterSuffix(iSchemaName, iObjName)).toString();
      }
  }

  /**
   * Generate a short trigger name for DB2 on OS/390: the last prefix character
   * followed by the first 7 characters of the master suffix, in the DSY schema.
   */
  protected String genTriggerNameForOs390(String iPrefix, String iSchemaName, String iObjName)
  throws Exception {
    int len = iPrefix.length();
    // The name is the last letter of the prefix plus the first 7 suffix characters, 8 in all, in
    // the DSY schema. For example, prefix DSYI with suffix 987654321 gives DSY.I9876543. The four
    // prefixes end in I, P, N and D, so a table's triggers stay distinct. A suffix shorter than 7
    // characters makes substring throw.
    return new StringBuffer().append("DSY.").append(iPrefix.substring(len - 1, len)).append(getMasterSuffix(iSchemaName, iObjName).substring(0, 7)).toString();
  }

  /**
   * Returns the SQL text of the user primary key list (new.c1, new.c2, ...).
   *
   * @param iCorrelation The correlation, for example, new. or old.
   * @param iPrimaryKeyCols The RDbColumnInfo array containing information on all primary key columns.
   * @return String of user primary keys.
   */
  protected String genUserPrimaryKey(String iCorrelation, RDbColumnInfo iPrimaryKeyCols[]) {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "genUserPrimaryKey", new Object[]{iCorrelation});
    }

    StringBuffer cols = new StringBuffer(iPrimaryKeyCols.length * (iCorrelation.length() + 16));
    int i;
    // Every name, the last included, is followed by a comma and a space, so new. with A and B
    // gives new.A, new.B, . Callers that need a bare list cut at the last comma.
    for (i = 0; i < iPrimaryKeyCols.length; i++) {
      cols.append(iCorrelation);
      cols.append(iPrimaryKeyCols[i].getName());
      cols.append(", ");
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "genUserPrimaryKey", new Object[]{cols});
    }
    return cols.toString();
  }

  /**
   * Generate a suffix from the current time to make object names unique.
   */
  protected String generateSuffix( )
  {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "generateSuffix", null);
    }

    Date date = new Date( );
    // The reversed digits put the fastest-changing digit first, which keeps the 7 characters taken
    // by OS/390 trigger names varied. Example: a difference of 123456789 gives suffix 987654321.
    // Two calls within the same millisecond return the same suffix.
    long milliseconds = date.getTime( ) - 990812021535L;
    // Reverse the digits so the fastest-changing ones come first.
    String suffix = new StringBuffer(String.valueOf(milliseconds)).reverse().toString();

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "generateSuffix", new Object[]{suffix});
    }
    return suffix;
  }

  /**
   * Return the DSY schema
   */
  protected static String getGlobalSchema () {
    return "DSY";
  }



  /**
   * Returns the SQL text that selects the PK columns of every row in the CI table
   * of the given mirror, with a flag that is 1 for deletes and 0 otherwise.
   *
   * @param iMirrorName The fully-qualified name of the mirror table.
   */
  public String getIdentifyChangesSQL (String iMirrorName) {
    // mirrorId_ must be set before fullName, because the CI table name uses the mirror suffix read
    // from DSYMLD by mirrorId_.
    setMirrorId(iMirrorName);

    int dotIndex = iMirrorName.indexOf('.');
    String schemaName = iMirrorName.substring(0, dotIndex);
    String tableName = iMirrorName.substring(dotIndex + 1);

    String pKList = null;

    Vector v = rdbInfo_.getTable(schemaName, tableName).getReplicatedPrimaryKeyColumns();
    RDbColumnInfo[] pKInfos = new RDbColumnInfo[v.size()];
    v.copyInto(pKInfos);
    pKList = genUserPrimaryKey("", pKInfos);
    // Strips the trailing separator left by genUserPrimaryKey, so A, B, becomes A, B. An empty PK
    // list has no comma and stays empty.
    int lastCommaIndex = pKList.lastIndexOf(',');
    if(lastCommaIndex > -1){
      pKList = pKList.substring(0, lastCommaIndex);
    }

    String ciString = null;
    try {
      // getMirrorSuffix queries through master_, so a connection is opened just to build the name
      // and is released in finally. If the mirror has no DSYMLD row yet, that query path also
      // inserts one.
      master_ = masterDsyDatabase_.getConnection();

      String ciTabName = fullName("CI", schemaName, tableName);
      // Returns the PK columns, an empty CLIENT column and a flag of 1 for D changes and 0
      // otherwise, for every CI row of any type.
      ciString = new StringBuffer().append("SELECT ").append(pKList).append(" ,'' CLIENT").append(" ,CASE DSYChgType WHEN 'D' THEN 1 ELSE 0 END CASE FROM ").append(ciTabName).toString();

    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    } finally {
      safelyReleaseConnection(masterDsyDatabase_, master_);
    }
    return ciString;
  }



  /**
   * Returns the SQL text that selects the PK columns of the CI rows with the given change type.
   *
   * This method is used solely for getIdentifyDeletesSQL/getIdentifyInsertsSQL/getIdentifyUpdatesSQL/getIdentifyRejectsSQL
   *
   * @param iMirrorName The fully-qualified name of the mirror table.
   * @param iChgType changed type.  signs:  'D' for  Deletes, 'I' for Inserts, "U" for Updates and 'R' for Rejects
   */
   protected String getIdentifyChangesSQL (String iMirrorName, String iChgType) {
    setMirrorId(iMirrorName);

    int dotIndex = iMirrorName.indexOf('.');
    String schemaName = iMirrorName.substring(0, dotIndex);
    String tableName = iMirrorName.substring(dotIndex + 1);

    String pKList = null;

    Vector v = rdbInfo_.getTable(schemaName, tableName).getReplicatedPrimaryKeyColumns();
    RDbColumnInfo[] pKInfos = new RDbColumnInfo[v.size()];
    v.copyInto(pKInfos);
    pKList = genUserPrimaryKey("", pKInfos);
    int lastCommaIndex = pKList.lastIndexOf(',');
    if(lastCommaIndex > -1){
      pKList = pKList.substring(0, lastCommaIndex);
    }

    String ciString = null;
    try {
      master_ = masterDsyDatabase_.getConnection();

      String ciTabName = fullName("CI", schemaName, tableName);
      // The change type becomes a quoted literal, for example DSYchgtype='R' for rejects.
      ciString = new StringBuffer().append("SELECT ").append(pKList).append(" FROM ").append(ciTabName).append(" WHERE ").append("DSY").append("chgtype='").append(iChgType).append('\'').toString();

    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    } finally {
      safelyReleaseConnection(masterDsyDatabase_, master_);
    }
    return ciString;
  }

  /**
   * Returns the SQL text that call to the identifyDeletesForDownload method will return.
   *
   * @param iMirrorName The fully-qualified name of the mirror table.
   */
  public String getIdentifyDeletesSQL (String iMirrorName) {
    return (getIdentifyChangesSQL(iMirrorName, "D"));
  }

  /**
   * Returns the SQL text that call to the identifyInsertsForDownload method will return.
   *
   * @param iMirrorName The fully-qualified name of the mirror table.
   */
  public String getIdentifyInsertsSQL (String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "I");
  }

   /**
   * Returns the SQL text that call to the identifyRejectsForDownload method will return.
   *
   * @param iMirrorName The fully-qualified name of the mirror table.
   */
  public String getIdentifyRejectsSQL (String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "R");
  }


  /**
   * Returns the SQL text that call to the identifyUpdatesForDownload method will return.
   *
   * @param iMirrorName The fully-qualified name of the mirror table.
   */
  public String getIdentifyUpdatesSQL (String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "U");
  }


  /**
   * Gets the suffix for the Master Trigger Replication Server objects for the given table.
   * @param  iSchemaName Master schema name.
   * @param  iObjName Master table name.
   * @return the suffix
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected String getMasterSuffix(String iSchemaName, String iObjName)
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "getMasterSuffix", new Object[]{iSchemaName, iObjName});
    }

    String suffix = null;
    Statement stmt = null;
    try {
      stmt = master_.createStatement();
      String selectString = new StringBuffer().append("SELECT suffix FROM DSYRC WHERE schemaName='").append(iSchemaName).append("' AND objName='").append(iObjName).append('\'').toString();
      if(DSYUtilities.tracingSQL()){
        DSYUtilities.traceSQL(getClass().getName(), "getMasterSuffix", null, selectString);
      }
      ResultSet rs = stmt.executeQuery(selectString);
      if (rs != null) {
        if (rs.next())
          suffix = rs.getString ("suffix");
      }

      // A missing suffix is created once and stored with type H and refCount 0. Later calls for
      // the same schema and table return the same suffix, so every name built from it stays
      // stable.
      if (suffix == null) {
        suffix = generateSuffix();
        String insertString = new StringBuffer().append("INSERT INTO DSYRC").append("(schemaName, objName, type, refCount, suffix) ").append("VALUES ('").append(iSchemaName).append("', '").append(iObjName).append("', '").append("H").append("', 0, '").append(suffix).append("')").toString();
        if(DSYUtilities.tracingSQL()){
          DSYUtilities.traceSQL(getClass().getName(), "getMasterSuffix", null, insertString);
        }
        stmt.executeUpdate(insertString);
      }
    } catch (SQLException se) {
      DSYUtilities.traceInfo(getClass().getName(), "getMasterSuffix", new StringBuffer().append(se).append("iSchemaName=").append(iSchemaName).append("iTableName=").append(iObjName).toString());
      logDatabaseError("getMasterSuffix", se);

      dumpStack (se);
      throw se;
    }
    finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "getMasterSuffix", new Object[]{iSchemaName, iObjName, suffix});
    }
    return suffix;
  }

  /**
   * Gets the suffix for the mirror Trigger Replication Server objects for the mirror.
   * @return the suffix
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected String getMirrorSuffix()
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "getMirrorSuffix", new Object[]{mirrorId_});
    }

    String suffix = null;
    Statement stmt = null;
    try {
      stmt = master_.createStatement();
      String selectString = new StringBuffer().append("SELECT suffix FROM DSYMLD WHERE mirrorId='").append(mirrorId_).append('\'').toString();
      if(DSYUtilities.tracingSQL()){
        DSYUtilities.traceSQL(getClass().getName(), "getMirrorSuffix", null, selectString);
      }
      ResultSet rs = stmt.executeQuery(selectString);
      if (rs != null) {
        if (rs.next())
          suffix = rs.getString ("suffix");
      }

      // A new mirror row starts with previousTime and currentTime at -1, which isDownloadFirstTime
      // reads as no download done yet.
      if (suffix == null) {
        suffix = generateSuffix();
        String insertString = new StringBuffer().append("INSERT INTO DSYMLD(mirrorId, previousTime, currentTime, suffix) VALUES ('").append(mirrorId_).append("', -1, -1, '").append(suffix).append("')").toString();
        if(DSYUtilities.tracingSQL()){
          DSYUtilities.traceSQL(getClass().getName(), "getMirrorSuffix", null, insertString);
        }
        stmt.executeUpdate(insertString);
      }
    } catch (SQLException se) {
      if(DSYUtilities.tracingInfo()){
        DSYUtilities.traceInfo(getClass().getName(), "getMirrorSuffix", new StringBuffer().append(se).append("mirrorId_=").append(mirrorId_).toString());
      }
      logDatabaseError("getMirrorSuffix", se);
      dumpStack (se);
      throw se;
    }
    finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "getMirrorSuffix", new Object[]{mirrorId_, suffix});
    }
    return suffix;
  }

  /**
   * Gets the ref count from DSYRC of the given object and type.
   * @param  iSchemaName Schema name.
   * @param  iObjName Table or index name.
   * @param  iType Type of object:  A for Admin, H for history table, B for backup.
   * @return ref count
   * @exception java.sql.SQLException May be thrown by JDBC.
   */
  protected int getRefCount(String iSchemaName, String iObjName, String iType)
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "getRefCount", new Object[]{iObjName, iType});
    }

    int refCount = 0;
    DatabaseMetaData dbmd = null;
    ResultSet tablesRs = null;
    try {
      // Check if the ref count table exists.
      boolean refCountTableExists;
      // Only a lookup of DSYRC itself first checks that the table exists, since it is asked for
      // before DSYRC is created. For any other object the table is assumed to exist, and a failing
      // query leaves the count at 0.
      if(iObjName.equals("DSYRC")){
        dbmd = master_.getMetaData();
        String masterUserid = masterDsyDatabase_.getUserid();
        if(DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(getClass().getName(), "getRefCount", new StringBuffer().append("8579: masterDsyDatabase_.getUserid() returned ").append(masterUserid).toString());
        }
        Connection con = null;
        try{
          con = MetaDataFactory.getConnection();
          Master master =
            MetaDataFactory.getMasterFactory().getJdbcMaster(con, masterDsyDatabase_.getJdbcServer(), masterDsyDatabase_.getJdbcDriver());
          IdentifierStringHandler identifierHandler =((DataSource)master).getIdentifierStringHandler();
          // The user id is converted to the database's default identifier case before serving as
          // the schema pattern, because metadata lookups compare names as stored.
          masterUserid=identifierHandler.toDefaultCase(masterUserid);
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "getRefCount", new StringBuffer().append("8598: identifierHandler.toDefaultCase(masterUserid) returned ").append(masterUserid).toString());
          }
        }finally{
          MetaDataFactory.release(con);
            }
        tablesRs = dbmd.getTables(null, masterUserid, "DSYRC", null);
        // The table counts as present when getTables returns at least one row.
        refCountTableExists = (tablesRs != null) && (tablesRs.next() == true);
      }else{
        refCountTableExists = true;
      }

      if (refCountTableExists) {
        Statement stmt = master_.createStatement();
        ResultSet rs = null;
        try{
          rs = stmt.executeQuery(new StringBuffer().append("SELECT refCount FROM DSYRC WHERE schemaName='").append(iSchemaName).append("' AND objName='").append(iObjName).append("' AND type='").append(iType).append('\'').toString());
          if (rs != null) {
            if (rs.next())
              refCount = rs.getInt ("refCount");
          }
        } catch (SQLException se) {
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "getRefCount", new StringBuffer().append(se).append("iObjName=").append(iObjName).append("iType=").append(iType).toString());
            DSYUtilities.traceInfo(getClass().getName(), "getRefCount", "This error is normal during the first subscription creation because the ref count table has not been created yet.");
          }
        } finally{
          if(rs != null){
            rs.close();
            rs = null;
          }
          if(stmt != null){
            stmt.close();
            stmt = null;
          }
        }
      }else{
        if(DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(getClass().getName(), "getRefCount", "8277: DSYRC does not exist.");
        }

        // Asking for another object's count while DSYRC is missing is an internal error and is
        // thrown as a RuntimeException.
        if (!iObjName.equals("DSYRC")) {
          String message = Messages.getText(Messages.DSYG001E, new Object[]{new StringBuffer().append("Attempt to get ref count of ").append(iSchemaName).append(".").append(iObjName).append("(type ").append(iType).append(") when ").append("DSYRC").append(" does not exist.").toString()});
          logInternalError(getClass().getName(), "getRefCount", message);

          RuntimeException re = new RuntimeException (message);
          dumpStack (re);
          throw re;
        }

        // The ref count table does not exist, so return zero.
        refCount = 0;
        DSYUtilities.traceInfo(getClass().getName(), "getRefCount", "This is normal during the first subscription creation because the ref count table has not been created yet.");
      }
    } finally {
      if(tablesRs != null){
        tablesRs.close();
        tablesRs = null;
      }
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "getRefCount", new Object[]{iObjName, iType, String.valueOf(refCount)});
    }
    return refCount;
  }

  /**
   * Return the appropriate subclass name of the database Replication Engine to be used, based on the JDBC database driver name.
   *
   * @param iDriverName The JDBC database driver name.
   * @exception Exception May be thrown by JDBC or this engine.
   */
   public static String getReplicationEngineClassName (String iDriverName)
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(dsyClassName, "getReplicationEngineClassName", new Object[]{iDriverName});
    }

    String reName = null;

    String dbBrand = null;
    dbBrand = DSYPropertiesInstance.getSingleInstance().getString("DSYJdbcDriverList",
                                                                  iDriverName,
                                                                  null);
    if (dbBrand == null) {
      if(DSYUtilities.tracingInfo()){
        DSYUtilities.traceInfo(dsyClassName, "getReplicationEngineClassName", new StringBuffer().append("Invalid JDBC driver: ").append(iDriverName).toString());
      }

      String message = Messages.getText(Messages.DSYJ002E, new Object[]{iDriverName});
      if(DSYUtilities.tracingError()){
        DSYUtilities.traceError(dsyClassName, "getReplicationEngineClassName",  message);
      }

      DSYDatabase.getSingleInstance().log(Messages.DSYJ002E,
                                            new String[]{iDriverName},
                                            null,
                                            null,
                                            null);
      throw new Exception (message);
    }
    if(DSYUtilities.tracingInfo()){
      DSYUtilities.traceInfo(dsyClassName, "getReplicationEngineClassName", new StringBuffer().append("dbBrand=").append(dbBrand).toString());
    }

    // Brand Foo gives com.ibm.mobileservices.adapter.rdb.FooTriggerReplicationEngine. A driver
    // missing from DSYJdbcDriverList has already been logged and thrown above.
    reName = new StringBuffer().append("com.ibm.mobileservices.adapter.rdb.").append(dbBrand).append("TriggerReplicationEngine").toString();
    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(dsyClassName, "getReplicationEngineClassName", new Object[]{new StringBuffer().append("driverName=").append(iDriverName).toString(), new StringBuffer().append(" reName=").append(reName).toString()});
    }

    return reName;
  }

  /**
   * Initializes subscription-dependent parameters.
   * Called right before download or upload for this subscription.
   *
   * @param iMgr The ReplicationDbMgr which in turn
   *             contains SubscriptionRDb.
   *             iMgr contains everything about the subscription,
   *             but should only be read by this method.
   * @param iDbInfo An RDbInfo which contains all subscription information.
   *                This is a convenient form of the subscription information and
   *                should be read and written by this replication engine.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  public void initialize(ReplicationDbMgr iMgr, RDbInfo iDbInfo)
  throws Exception {
    super.initialize(iMgr, iDbInfo);

    tryToFixAnyCorruptedInstallationId();
  }

  /**
   * For the download program to function properly when it restarts,
   * JDBC Sources must each have a unique mirrorId that includes the installation id.
   * This method finds the DSYMLD rows whose mirrorId is marked
   * "/Installation corrupted" and replaces that part with the current installation id.
   */
  protected void tryToFixAnyCorruptedInstallationId() throws Exception  {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "tryToFixAnyCorruptedInstallationId", null);
  }
                               
    DSYDatabaseObject dbObjS = null;
    DSYDatabaseObject dbObjU = null;
                               
    try{
      String sqlSelectString = "SELECT mirrorId FROM DSYMLD WHERE mirrorId like '%/Installation corrupted%'";
      dbObjS = masterDsyDatabase_.execute(sqlSelectString);
                               
      ResultSet rs = dbObjS.getResultSet();
      if(rs != null){
        while(rs.next()){
          String corruptedMirrorId = rs.getString(1);
                               
          int corruptionBegin = corruptedMirrorId.lastIndexOf("/Installation corrupted");
          // Everything from the last marker on is replaced, so DB.T/Installation corrupted becomes
          // DB.T/ followed by the current installation id.
          String fixedMirrorId = new StringBuffer().append(corruptedMirrorId.substring(0,corruptionBegin)).append("/").append(getInstallationId()).toString();
                               
          String sqlUpdateString = new StringBuffer().append("UPDATE DSYMLD SET mirrorId='").append(fixedMirrorId).append("' WHERE mirrorId='").append(corruptedMirrorId).append("'").toString();
          dbObjU = masterDsyDatabase_.executeUpdate(sqlUpdateString);
          // Each update's result is closed inside the loop, so only the select result stays open.
          if(dbObjU != null){
            masterDsyDatabase_.close(dbObjU);
            dbObjU = null;
        }
      }
    }
    }catch(SQLException se){
      logDatabaseError("tryToFixAnyCorruptedInstallationId", se);
      throw se;
    }finally{
      if(dbObjS != null){
        masterDsyDatabase_.close(dbObjS);
        dbObjS = null;
      }
      if(dbObjU != null){
        masterDsyDatabase_.close(dbObjU);
        dbObjU = null;
      }
    }
                         
    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "tryToFixAnyCorruptedInstallationId", null);
    }
  }

  /**
   * Return true if the subscription is new (that is, the subscription was created for the first time after
   * all previous synchronizations have succeeded) or there were errors in the
   * previous synchronization for that subscription.  When this method
   * returns true, it means that the replication change logs are completely discarded.
   * In this case, MDAC is required to delete all the records in the client database and
   * download data from enterprise.
   * <p>
   * This method is used by application to decide whether it is a first time download.
   * If no DSYMLD row exists for the mirror, true is returned.
   *
   * @return true if this is a first time download
   * @exception SQLException May be thrown by JDBC.
   */
  public boolean isDownloadFirstTime()
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "isDownloadFirstTime", null);
    }

    boolean isFirst = true;

    Statement stmt = null;
    try {
      stmt = master_.createStatement();
      String selectString = new StringBuffer().append("SELECT currentTime FROM DSYMLD WHERE mirrorId='").append(mirrorId_).append('\'').toString();
      DSYUtilities.traceSQL(getClass().getName(), "isDownloadFirstTime", null, selectString);
      ResultSet rs = stmt.executeQuery(selectString);

      if (rs == null) {
        String message = Messages.getText(Messages.DSYG001E, new Object[]{new String(new StringBuffer().append("mirrorId (").append(mirrorId_).append(") is missing from ").append("DSYMLD").append(" in source.").toString())});
        logInternalError(getClass().getName(), "isDownloadFirstTime", message);

        SQLException e = new SQLException (message);
        dumpStack(e);
        throw e;
      }

      // With no DSYMLD row, isFirst stays true and mirrorLastDownloadTime_ is unchanged. A row
      // with currentTime -1 is a registered mirror that has never downloaded.
      if (rs.next()) {
        mirrorLastDownloadTime_ = rs.getInt("currentTime");
        if (mirrorLastDownloadTime_ == -1) {
          isFirst = true;
        } else {
          isFirst = false;
        }
      }
    }
    catch (SQLException se) {
      logDatabaseError("isDownloadFirstTime", se);
      throw se;
    }
    finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "isDownloadFirstTime", new Object[]{String.valueOf(isFirst)});
    }
    return isFirst;
  }

  /**
   * Lock the given master user table and required tables on the Master database to disallow updates.
   *
   * @param iMasTabInfo The RDbTableInfo for the master user table.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void lockTablesInOrder(RDbTableInfo iMasTabInfo)
  throws Exception {
    String masFullName = iMasTabInfo.getFullSourceTableName();
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "lockTablesInOrder", new Object[]{masFullName});
    }

    lockTablesInOrderWithoutWorkaround(iMasTabInfo);
    // The subclass hook runs after all three locks are held; here it does nothing.
    workaroundOracleSolarisDriverBug(iMasTabInfo);

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "lockTablesInOrder", new Object[]{masFullName});
    }
  }

  /**
   * Lock the given master user table and required tables on the Master database to disallow updates,
   * without a workaround for the OracleSolaris driver bug.
   *
   * @param iMasTabInfo The RDbTableInfo for the master user table.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void lockTablesInOrderWithoutWorkaround(RDbTableInfo iMasTabInfo)
  throws Exception {
    String userTableName = iMasTabInfo.getFullSourceTableName();
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "lockTablesInOrderWithoutWorkaround", new Object[]{userTableName});
    }

    SubscriptionRDbSubTable st = iMasTabInfo.getSub_table();
    String masterSchemaName = DSYUtilities.stripDoubleQuotes(st.getSource_schema());
    String masterTableName = DSYUtilities.stripDoubleQuotes(st.getSource_table());
    String masterHistoryTableName = fullName("DSYH", masterSchemaName, masterTableName);

    // The tables are locked in this order: Master User Table, DSYSWV, Master History Table.
    lockTableExclusively(master_, userTableName);
    // Every caller takes the locks in the same order, so two syncs never each hold a lock the
    // other is waiting for.
    lockTableExclusively(master_, "DSYSWV");
    lockTableExclusively(master_, masterHistoryTableName);

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "lockTablesInOrderWithoutWorkaround", new Object[]{userTableName});
    }
  }

  /**
   * Lock the given table on the Master database to disallow updates.
   * @param iConnection Connection to database with the table.
   * @param iFullTableName The table name.
   * @exception SQLException May be thrown by JDBC.
   */
  protected void lockTableExclusively(Connection iConnection, String iFullTableName)
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "lockTableExclusively", new Object[]{iFullTableName});
    }

    Statement lockStmt = iConnection.createStatement();
    String lockString = new StringBuffer().append("LOCK TABLE ").append(iFullTableName).append(" IN EXCLUSIVE MODE").toString();
    DSYUtilities.traceSQL(getClass().getName(), "lockTableExclusively", null, lockString);
    try {
      lockStmt.executeUpdate(lockString);
    } finally {
      lockStmt.close();
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "lockTableExclusively", new Object[]{iFullTableName});
    }
  }

  /**
   * Hook for subclasses that need to work around a driver bug after the tables
   * have been locked. Does nothing here.
   * @exception Exception May be thrown by subclasses.
   */
  protected void workaroundOracleSolarisDriverBug(RDbTableInfo iMasTabInfo)
  throws Exception {
  }

  /**
   * Removes the global objects from the Master database.
   * Global objects are never deleted, so this only traces.
   *
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void removeGlobal()
  throws Exception {
    if(DSYUtilities.tracingInfo()){
      traceInfo("removeGlobal", "5538: Never delete global objects.");
    }
  }
  /*
   * Removes a mirror table, its triggers, etc. from the Enterprise
   * database, including the mirror table itself.
   */
  public void removeTable(RDbTableInfo iTableInfo) throws Exception {
    removeTable(iTableInfo, true); // drop the table by default
  }
  /*
   * Removes a mirror table's CI table, triggers, history table etc.
   * Drops the mirror table only if iDropMirror is true.
   * Sets mirrorId_ so that getMirrorSuffix works.
   */
  public void removeTable(RDbTableInfo iTableInfo, boolean iDropMirror) throws Exception {
  	String mirrorTableFullName = iTableInfo.getFullTargetTableName( );
  	setMirrorId( mirrorTableFullName );
  	  	
  	Statement stmt = null;
    if( iDropMirror )
    {
      /*
       * Drop the mirror table.
       */     
      stmt = mirror_.createStatement();
      // Unlike dropTable, a failure to drop the mirror table is thrown to the caller.
      stmt.executeUpdate( "DROP TABLE " + mirrorTableFullName );
      stmt.close( );
      if( DSYUtilities.tracingInfo( ) )
      {
	    traceInfo( "removeTable", "Mirror table " + mirrorTableFullName + " dropped." );
      }  	
    }
    int refCount = 0;

    // The CI table name depends on this mirror's DSYMLD row through mirrorId_, so that row is
    // deleted last.
    SubscriptionRDbSubTable st = iTableInfo.getSub_table();
    String mirrorSchemaName = DSYUtilities.stripDoubleQuotes(st.getTarget_schema());
    String mirrorTableName = DSYUtilities.stripDoubleQuotes(st.getTarget_table());
    String masterSchemaName = DSYUtilities.stripDoubleQuotes(st.getSource_schema());
    String masterTableName = DSYUtilities.stripDoubleQuotes(st.getSource_table());

    // Drop CI Table
    dropTable(mirror_, fullName("CI", mirrorSchemaName, mirrorTableName));


    // Decrement the ref count for the master table.
    refCount = getRefCount(masterSchemaName, masterTableName, "H");
    // A count of 1 means this is the last mirror of the master table, so the shared history index,
    // history table and triggers go with it. Their names are computed while the DSYRC row, and so
    // the suffix, still exists.
    if (refCount == 1) {
      dropIndex(master_, fullName("DSYH", masterSchemaName, masterTableName), fullName("DSYI", masterSchemaName, masterTableName));
      dropTable(master_, fullName("DSYH", masterSchemaName, masterTableName));
    }

    // Drop Triggers
    if (refCount == 1) {
      dropTriggers(masterSchemaName, masterTableName);
    }
    // A count of 1 becomes 0 here, which deletes this table's DSYRC row. This call must stay after
    // every fullName and dropTriggers call above, because those names are built from the suffix
    // stored in that row. Once the row is gone, getMasterSuffix would generate and insert a fresh
    // suffix, and the names would no longer match the existing objects.
    setRefCount(masterSchemaName, masterTableName, "H", refCount - 1);

    // Delete Mirror Table record
    String mldString = new StringBuffer().append("DELETE FROM DSYMLD WHERE mirrorId='").append(mirrorId_).append('\'').toString();  // This uses mirrorId_.
    stmt = master_.createStatement();
    if (DSYUtilities.tracingSQL()) {
      DSYUtilities.traceSQL(getClass().getName(), "removeTable", null, mldString);
    }
    stmt.executeUpdate(mldString);

    stmt.close();

  }


  /**
   * Performs cleanup after a successful replication for the given mirror.
   * See ReplicationEngine.
   * @param iConnection Connection to the mirror database.
   * @param iTableInfo The table information of the mirror table.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  public void replicateComplete(Connection iConnection,
                                RDbTableInfo iTableInfo)
  throws Exception {
    String mirrorTableFullName = iTableInfo.getFullTargetTableName();
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "replicateComplete", new Object[]{mirrorTableFullName});
    }

    // A new master connection is opened because fullName for the CI table reads the mirror suffix
    // through master_; it is released in finally.
    master_ = masterDsyDatabase_.getConnection();  // opens a new JDBC connection.
    try {

      setMirrorId(mirrorTableFullName);

      // Delete the CI table contents.
      String ciTabName = fullName("CI", iTableInfo.getTargetSchemaName(), iTableInfo.getTargetTableName());
      String ciDeleteString = new StringBuffer().append("DELETE FROM ").append(ciTabName).toString();

      if(DSYUtilities.tracingInfo()){
        traceInfo("replicateComplete", new StringBuffer().append("ciDeleteString = ").append(ciDeleteString).toString());
      }

      Statement ciDeleteStmt = iConnection.createStatement();
      ciDeleteStmt.executeUpdate(ciDeleteString);
      ciDeleteStmt.close();

      // The CI delete is committed on the mirror connection at once.
      iConnection.commit();

    } finally {

      safelyReleaseConnection(masterDsyDatabase_, master_);

      if(DSYUtilities.tracingExit()){
        DSYUtilities.traceExit(getClass().getName(), "replicateComplete", new Object[]{mirrorTableFullName});
      }
    }

  }

  /**
   * Performs cleanup after a successful replication of all configured
   * tables for the given mirror.
   * See ReplicationEngine.
   * @param iConnection Connection to the mirror database.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  public void replicateComplete(Connection iConnection)
    throws Exception {
      if(DSYUtilities.tracingEntry()){
        DSYUtilities.traceEntry(getClass().getName(), "replicateComplete", null);
      }

    // For each table of the subscription...
    if (autoTableCompletion_) {
      int mirTabIdx;
      for (mirTabIdx = 0; mirTabIdx < mirrorTableInfos_.length; mirTabIdx++) {
        RDbTableInfo mirTabInfo = mirrorTableInfos_[mirTabIdx];
        replicateComplete(iConnection, mirTabInfo);
      }
    } else {
      if(DSYUtilities.tracingInfo()){
        DSYUtilities.traceInfo(getClass().getName(), "replicateComplete", "autoTableCompletion_ is false.");
      }
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "replicateComplete", null);
    }
  }

  /**
   * Sets the ref count for the given object and type in DSYRC. A count of 0 deletes the row;
   * a missing row is inserted, and an exception is thrown if more than 1 row exists in DSYRC
   * corresponding to the same object & type.
   * @param iSchemaName Schema name.
   * @param iObjName Table or index name.
   * @param iType Type of object:  A for Admin, H for history table, B for backup.
   * @param iRefCount The new ref count.
   * @exception Exception May be thrown by JDBC or this engine.
   */
  protected void setRefCount(String iSchemaName, String iObjName, String iType, int iRefCount)
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "setRefCount", new Object[]{iObjName, iType, String.valueOf(iRefCount)});
    }

    Statement stmt = master_.createStatement();
    try {
      int rowCount;

      // Don't allow negative refCounts.
      if (iRefCount < 0) {
        if(DSYUtilities.tracingInfo()){
          traceInfo("setRefCount", new StringBuffer().append("iRefCount==").append(iRefCount).append(", corrected to 0.").toString());
        }
        iRefCount = 0;
      }

      rowCount = 0;
      // A positive count updates the row and a count of 0 deletes it. One affected row is the
      // normal case. No affected row means the row is missing, and it is inserted with a newly
      // generated suffix. More than one is thrown as an internal error.
      if (iRefCount > 0) {
        rowCount = stmt.executeUpdate(new StringBuffer().append("UPDATE DSYRC SET refCount = ").append(String.valueOf(iRefCount)).append(" WHERE schemaName='").append(iSchemaName).append("' AND objName='").append(iObjName).append("' AND type='").append(iType).append('\'').toString());
      } else {
        rowCount = stmt.executeUpdate(new StringBuffer().append("DELETE FROM DSYRC WHERE schemaName='").append(iSchemaName).append("' AND objName='").append(iObjName).append("' AND type='").append(iType).append('\'').toString());
      }

      if (rowCount != 1) {
        // Missing from refcount table, so insert.
        if (rowCount == 0) {
          String insertString = new StringBuffer().append("INSERT INTO DSYRC (schemaName, objName, type, refCount, suffix) VALUES ('").append(iSchemaName).append("', '").append(iObjName).append("', '").append(iType).append("', ").append(String.valueOf(iRefCount)).append(", '").append(generateSuffix()).append("')").toString();
          if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(getClass().getName(), "setRefCount", null, insertString);
          }
          stmt.executeUpdate(insertString);
        } else {
          // more than 1 matching row in DSYRC.

          String message = Messages.getText(Messages.DSYG001E, new Object[]{new String(new StringBuffer().append("rowCount = ").append(rowCount).toString())});
          logInternalError(getClass().getName(), "setRefCount", message);

          Exception e = new Exception (message);
          dumpStack (e);
          throw e;
        }
      }

    } catch (SQLException se) {
      if(DSYUtilities.tracingInfo()){
        traceInfo("setRefCount", new StringBuffer().append(getClass().getName()).append(".setRefCount").append(se).append(" iObjName=").append(iObjName).append(" iType=").append(iType).append(" iRefCount=").append(String.valueOf(iRefCount)).toString());
      }
      logDatabaseError("setRefCount", se);
      throw se;
    } finally {
      stmt.close();
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "setRefCount", new Object[]{iObjName, iType, String.valueOf(iRefCount)});
    }
  }

  /**
   * Sets up the global objects on the Master database.
   *
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void setupGlobal()
  throws Exception {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "setupGlobal", null);
    }

    // For each global table...
    int i;
    for (i = 0; i < globalTables.length; i++) {
      // Get current RefCount

      int refCount = getRefCount(getGlobalSchema(), globalTables[i], "A");

      // If ref count is 0, create table.

      if (refCount == 0) {
        // create table
        createTable(master_, globalTables[i], globalColumns[i]);
        // DSYSWV receives its single row, starting the Sync Window Version at 1, only when the
        // table is first created. upload later advances it by one per upload.
        if (globalTables[i].equals("DSYSWV")) {
          try{
            Statement stmt = master_.createStatement();
            stmt.executeUpdate("INSERT INTO DSYSWV VALUES (1)");
            stmt.close();
          }catch(SQLException se){
            logDatabaseError("setupGlobal", se);
            throw se;
          }
        }
      }
      // The count is raised even when the table already existed, so each setup adds one reference
      // per global table.
      setRefCount(getGlobalSchema(), globalTables[i], "A", refCount + 1);
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "setupGlobal", null);
    }
  }

  /**
   * Creates the CI table on the mirror and the history table, index and triggers on the
   * master to support replication of a mirror table.
   *
   * @param iTableInfo Contains the schema and table names and additional information.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void setupTable(RDbTableInfo iTableInfo)
  throws Exception {
    String mirrorTableFullName = iTableInfo.getFullTargetTableName();
    setMirrorId(mirrorTableFullName);

    int refCount = 0;

    SubscriptionRDbSubTable st = iTableInfo.getSub_table();
    String mirrorSchemaName = DSYUtilities.stripDoubleQuotes(st.getTarget_schema());
    String mirrorTableName = DSYUtilities.stripDoubleQuotes(st.getTarget_table());
    String masterSchemaName = DSYUtilities.stripDoubleQuotes(st.getSource_schema());
    String masterTableName = DSYUtilities.stripDoubleQuotes(st.getSource_table());

    Vector v = iTableInfo.getSourcePrimaryKeyColumns();  // Expect to be unmapped.
    if(DSYUtilities.tracingInfo()){
      traceInfo("setupTable", new StringBuffer().append("getUnmappedSourcePrimaryKeyColumns() returned ").append(v.size()).append(" elements.").toString());
    }
    RDbColumnInfo primaryKeyCols[] = new RDbColumnInfo [v.size()];
    v.copyInto (primaryKeyCols);

    Vector nPKvec = iTableInfo.getSourceNonPrimaryKeyColumns();  // Expect to be unmapped.
    if(DSYUtilities.tracingInfo()){
      traceInfo("setupTable", new StringBuffer().append("getUnmappedSourceNonPrimaryKeyColumns() returned ").append(nPKvec.size()).append(" elements.").toString());
    }
    RDbColumnInfo nonPrimaryKeyCols[] = new RDbColumnInfo [nPKvec.size()];
    nPKvec.copyInto (nonPrimaryKeyCols);

    Vector replicatedPKVect = iTableInfo.getReplicatedPrimaryKeyColumns();
    // Compose the CI PK and the DSY primary key clause.
    StringBuffer replicatedPK = new StringBuffer();
    StringBuffer replicatedPKClause = new StringBuffer("primary key (");
    Enumeration e = replicatedPKVect.elements();
    while(e.hasMoreElements()){
      RDbColumnInfo col = (RDbColumnInfo)(e.nextElement());
      replicatedPK.append(col.getCreateColumnSQL());
      replicatedPK.append(", ");
      replicatedPKClause.append(col.getName());
      replicatedPKClause.append(", ");
    }
    // CI rows are keyed by the replicated PK plus DSYchgtype, allowing one row per change type per
    // mirror row. If getCreateColumnSQL gives A int and B char(3), the columns are A int, B
    // char(3), DSYchgtype char(1) not null, primary key (A, B, DSYchgtype).
    String ciPK = new StringBuffer().append(replicatedPK).append("DSY").append("chgtype char(1) not null, ").toString();
    String ciPKClause = new StringBuffer().append(replicatedPKClause).append("DSY").append("chgtype)").toString();

    // Compose the Master History Table PK and the index column list.
    StringBuffer sourcePK = new StringBuffer();
    StringBuffer sourcePKWithNoType = new StringBuffer();
    Enumeration e1 = v.elements();
    while(e1.hasMoreElements()){
      RDbColumnInfo col = (RDbColumnInfo)(e1.nextElement());
      sourcePK.append(col.getCreateColumnSQL());
      sourcePK.append(", ");
      sourcePKWithNoType.append(col.getName());
      sourcePKWithNoType.append(", ");
    }
    String mhPK = new StringBuffer().append(sourcePK).append("DSY").append("chgtype char(1) not null, ").toString();
    String mhPKWithNoType = new StringBuffer().append(sourcePKWithNoType).append("DSY").append("chgtype ").toString();

    // create CI table.
    String ciTabName = fullName("CI", mirrorSchemaName, mirrorTableName);
    createTable(mirror_, ciTabName, new StringBuffer().append(ciPK).append(ciPKClause).toString(), iTableInfo.getMirrorTablespace());

    // Create Master History Table.
    String masterHistoryTableName = fullName("DSYH", masterSchemaName, masterTableName);
    String masterHistoryIndexName = fullName("DSYI", masterSchemaName, masterTableName);
    refCount = getRefCount(masterSchemaName, masterTableName, "H");
    // The history table and index are created only when no subscription uses this master table
    // yet. Later subscriptions only raise the count.
    if (refCount == 0) {
      // The history table has the source PK columns, DSYchgtype and DSYt but no primary key
      // clause, so repeated changes to one row are all kept. Its index covers the PK columns and
      // DSYchgtype.
      createTable(master_, masterHistoryTableName, new StringBuffer().append(mhPK).append("DSY").append("t int").toString());
      createIndex(master_, masterHistoryIndexName, masterHistoryTableName, new StringBuffer().append('(').append(mhPKWithNoType).append(')').toString());
    }
    setRefCount(masterSchemaName, masterTableName, "H", refCount + 1);

    createTriggersConditionally(refCount, masterSchemaName, masterTableName, masterHistoryTableName,
                                primaryKeyCols, nonPrimaryKeyCols);
  }

  protected void createTriggersConditionally(int iRefCount, String iUserSchema, 
                                             String iUserTable,
                                             String iMasterHistoryTable, 
                                             RDbColumnInfo[] iPrimaryKeyCols, 
                                             RDbColumnInfo[] iNonPrimaryKeyCols)
  throws Exception {
    // Triggers exist once per master table. Only the first subscription, seen as a count of 0
    // before the increment, creates them.
    if (iRefCount == 0) {
      // create user table triggers.
      createTriggers(iUserSchema, iUserTable, iMasterHistoryTable, iPrimaryKeyCols, iNonPrimaryKeyCols);
    }
  }

  /**
   * Uploads all client-side changes for the given mirror: first the deletes, then the
   * inserts, then the updates.  Changes for rows that the CI table already marks as changed
   * on the master are rejected.  Afterwards the mirror's currentTime is saved and the
   * Sync Window Version is incremented.
   *
   * @param iConnection Connection to the mirror database.
   * @param iVersion The version passed to the identify SQL of the manager.
   * @param iIsRecovery Tells whether we're doing this as part of a recovery.
   * @param iState Describes how far in the recovery we've come. Used only for
   *                subsequent calls. Not used in this Replication Engine.
   * @exception Exception May be thrown by JDBC, Java run-time, or this engine.
   */
  protected void upload(Connection iConnection, int iVersion,
                        boolean iIsRecovery, int iState)
    throws Exception {
      if(DSYUtilities.tracingEntry()){
        DSYUtilities.traceEntry(getClass().getName(), "upload", new Object[]{String.valueOf(iIsRecovery), String.valueOf(iState)});
      }

    RDbTableInfo mirTabInfo = mirrorTableInfos_[mirTabIdx_];
    RDbTableInfo masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);
    String mirFullName = mirTabInfo.getFullTargetTableName();
    boolean traceInfo = DSYUtilities.tracingInfo();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("mirFullName = ").append(mirFullName).toString());
    }

    String masFullName = mirTabInfo.getFullSourceTableName();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("masFullName = ").append(masFullName).toString());
    }


    String clientDeletesString = mgr_.getIdentifyDeletesSQL(mirFullName, iVersion);
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("clientDeletesString = ").append(clientDeletesString).toString());
    }

    String clientInsertsString = mgr_.getIdentifyInsertsSQL(mirFullName, iVersion);
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("clientInsertsString = ").append(clientInsertsString).toString());
    }

    String clientUpdatesString = mgr_.getIdentifyUpdatesSQL(mirFullName, iVersion);
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("clientUpdatesString = ").append(clientUpdatesString).toString());
    }

    StringBuffer mirColNames = new StringBuffer();
    StringBuffer masColNames = new StringBuffer();
    StringBuffer allParamMarkers = new StringBuffer();
    StringBuffer pKParamMarkers = new StringBuffer();
    StringBuffer mirPKNames = new StringBuffer();
    StringBuffer masPKNames = new StringBuffer();
    StringBuffer mirPKCond = new StringBuffer();
    StringBuffer masPKCond = new StringBuffer();
    StringBuffer mirUpdateClause = new StringBuffer();
    Vector mirColInfos = new Vector();
    Vector masColInfos = new Vector();
    Vector mirPKInfos = new Vector();
    Vector masPKInfos = new Vector();
    genSQLLists(mirTabInfo, masTabInfo, mirColNames, masColNames,
                allParamMarkers, mirColInfos, masColInfos,
                pKParamMarkers, mirPKNames, masPKNames, mirPKCond, masPKCond,
                mirUpdateClause, mirPKInfos, masPKInfos);

    Vector mirNonPKInfos = new Vector();
    Vector masNonPKInfos = new Vector();
    StringBuffer mirNonPKNames = new StringBuffer();
    StringBuffer masUpdateClause = new StringBuffer();
    genSQLNonPKLists(mirTabInfo, masTabInfo,
                     mirNonPKInfos, masNonPKInfos,
                     mirNonPKNames, masUpdateClause);

    // Makes sure the history table suffix is registered.
    fullName("DSYH", mirTabInfo.getSourceSchemaName(), mirTabInfo.getSourceTableName());
    String selectString = new StringBuffer().append("SELECT ").append(mirColNames).append(" FROM ").append(mirFullName).append(" WHERE ").append(mirPKCond).toString();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("selectString = ").append(selectString).toString());
    }

    String selectNonPKString = null;
    // When every column is in the PK there is no non-PK select, and selectNonPKStmt stays null.
    if(mirNonPKNames.length() > 0){
      selectNonPKString = new StringBuffer().append("SELECT ").append(mirNonPKNames).append(" FROM ").append(mirFullName).append(" WHERE ").append(mirPKCond).toString();
      if(traceInfo){
        traceInfo("upload", new StringBuffer().append("selectNonPKString = ").append(selectNonPKString).toString());
      }
    }else{
      if(traceInfo){
        traceInfo("upload", "7768: selectNonPKString = (no non-PK column)");
      }
    }

    String insertString = new StringBuffer().append("INSERT INTO ").append(masFullName).append(" (").append(masColNames).append(") VALUES (").append(allParamMarkers).append(')').toString();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("insertString = ").append(insertString).toString());
    }

    String deleteString = new StringBuffer().append("DELETE FROM ").append(masFullName).append(" WHERE ").append(masPKCond).toString();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("deleteString = ").append(deleteString).toString());
    }

    String updateString = new StringBuffer().append("UPDATE ").append(masFullName).append(" SET ").append(masUpdateClause).append(" WHERE ").append(masPKCond).toString();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("updateString = ").append(updateString).toString());
    }

    String ciTabName = fullName("CI", mirTabInfo.getTargetSchemaName(), mirTabInfo.getTargetTableName());
    // Rejections are always recorded with the literal type R, so the only parameters are the PK
    // markers.
    String ciString = new StringBuffer().append("INSERT INTO ").append(ciTabName).append(" (").append("DSY").append("chgtype,").append(mirPKNames).append(") VALUES ('").append("R").append("',").append(pKParamMarkers).append(')').toString();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("ciString = ").append(ciString).toString());
    }

    PreparedStatement selectStmt = mirror_.prepareStatement(selectString);
    PreparedStatement selectNonPKStmt = null;
    if(mirNonPKNames.length() > 0){
      selectNonPKStmt = mirror_.prepareStatement(selectNonPKString);
    }

    PreparedStatement insertStmt = master_.prepareStatement(insertString);
    PreparedStatement deleteStmt = master_.prepareStatement(deleteString);
    PreparedStatement updateStmt = master_.prepareStatement(updateString);
    PreparedStatement ciStmt = mirror_.prepareStatement(ciString);
    if(traceInfo){
      traceInfo("upload", "Prepared the SELECT SQL statement for the Mirror and INSERT/DELETE/UPDATE SQL statements for the Master.");
    }

    // A client change is rejected if the CI table holds a non-rejected change for the same PK.
    String htSelectString = new StringBuffer().append("SELECT DSYchgtype FROM ").append(ciTabName).append(" WHERE ").append(mirPKCond).append(" AND ").append("DSY").append("chgtype <> '").append("R").append('\'').toString();

    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("htSelectString = ").append(htSelectString).toString());
    }
    PreparedStatement htSelectStmt = mirror_.prepareStatement(htSelectString);
    if(traceInfo){
      traceInfo("upload", "Prepared htSelectStmt.");
    }

    String[] clientChangesStrings = { clientDeletesString, clientInsertsString, clientUpdatesString };
    // Both arrays are indexed by iClientChanges, with 0 for delete, 1 for insert and 2 for update,
    // and uploadApply relies on that order. Deletes run first, so a client row deleted and
    // re-inserted with the same PK does not meet its old copy on the master.
    PreparedStatement[] masterStmts = { deleteStmt, insertStmt, updateStmt };
    int clientChanges = 0;
    for(clientChanges = 0; clientChanges < clientChangesStrings.length; clientChanges++){
      if(traceInfo){
        traceInfo("upload", new StringBuffer().append("clientChanges = ").append(clientChanges).toString());
      }
      Statement clientChangesStmt = iConnection.createStatement();
      ResultSet rs = clientChangesStmt.executeQuery(clientChangesStrings[clientChanges]);
      if (rs != null){

        while (rs.next()) {
          StringBuffer traceBuffer = new StringBuffer(256);
          rowTraceBuffer.setLength(0);
          try {
            uploadApply(rs, clientChanges, masterStmts,
                        selectStmt, selectNonPKStmt, ciStmt, htSelectStmt,
                        masColInfos, mirColInfos, masPKInfos, mirPKInfos, masNonPKInfos, mirNonPKInfos,
                        iIsRecovery, masColNames, ciTabName, mirPKNames, pKParamMarkers, masPKCond,
                        mirPKCond, mirUpdateClause, mirTabInfo, traceBuffer);
          }
          catch (SQLException se) {
            String message = Messages.getText(Messages.DSYG001E, new Object[]{rowTraceBuffer.toString()});
            if(DSYUtilities.tracingError()){
              DSYUtilities.traceError(getClass().getName(), "upload", message);
            }

            message = Messages.getText(Messages.DSYG001E, new Object[]{new StringBuffer().append(traceBuffer.toString()).append(se).toString()});
            logInternalError(getClass().getName(), "upload", message);

            dumpStack(se);
            clientChangesStmt.close();
            selectStmt.close();
            if(selectNonPKStmt != null){
              selectNonPKStmt.close();
            }
            deleteStmt.close();
            insertStmt.close();
            updateStmt.close();
            ciStmt.close();
            htSelectStmt.close();
            throw se;
          }
        }

      }
      clientChangesStmt.close();
    }

    selectStmt.close();
    if(selectNonPKStmt != null){
      selectNonPKStmt.close();
    }
    deleteStmt.close();
    insertStmt.close();
    updateStmt.close();
    ciStmt.close();
    htSelectStmt.close();

    Statement mldStmt = master_.createStatement();
    // currentTime is saved before SWV is incremented. With SWV 7 the mirror records 7 and SWV
    // becomes 8, so the mirror's next download applies history rows with DSYt above 7.
    mldStmt.executeUpdate(new StringBuffer().append("UPDATE DSYMLD SET currentTime=(SELECT SWV FROM DSYSWV) WHERE mirrorId='").append(mirrorId_).append('\'').toString());

    mldStmt.close();
    if(traceInfo){
      traceInfo("upload", new StringBuffer().append("Saved the current Sync Window Version as currentTime. mirrorId_=").append(mirrorId_).toString());
    }

    Statement swvStmt = master_.createStatement();
    swvStmt.executeUpdate("UPDATE DSYSWV SET SWV=SWV+1");
    swvStmt.close();
    if(traceInfo){
      traceInfo("upload", "Incremented the current Sync Window Version in SWV Table.");
    }

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "upload", null);
    }
  }

  /**
   * Apply a single changed row to the master during upload.
   * This method is called once for each changed row that is identified
   * in a client table.
   * @param iRs current row of client table (contains PK values).
   * @param iClientChanges 0 for deletes, 1 for inserts, 2 for updates
   * @param iMasterStmts SQL statements for deleting, inserting and updating in enterprise
   * @param iSelectStmt select statement for all columns of the mirror table.
   * @param iSelectNonPKStmt select statement for non-PK columns of the mirror table.
   * @param iCiStmt insert statement for the change identification table.
   * @param iHtSelectStmt select statement for changes in the change identification table.
   * @param iMasColInfos column information for all columns of master user table.
   * @param iMirColInfos column information for all columns of mirror table.
   * @param iMasPKInfos column information for PK columns of master user table.
   * @param iMirPKInfos column information for PK columns of mirror table.
   * @param iMasNonPKInfos column information for non-PK columns of master user table.
   * @param iMirNonPKInfos column information for non-PK columns of mirror table.
   * @param iIsRecovery flag indicating whether it is recovery
   * @param iMasColNames StringBuffer containing the master column names
   * @param iCiTabName name of the change identification table
   * @param iMirPKNames StringBuffer containing the mirror PK column names
   * @param iPKParamMarkers StringBuffer containing the mirror PK parameter markers
   * @param iMasPKCond StringBuffer containing the master condition for the PK columns
   * @param iMirPKCond StringBuffer containing the mirror condition for the PK columns
   * @param iMirUpdateClause StringBuffer containing the mirror update clause
   * @param iMirTabInfo the mirror table information
   * @param oTraceBuffer StringBuffer containing the trace string
   * @exception SQLException May be thrown by JDBC.
   */
  protected void uploadApply
                 (ResultSet iRs,
                  int iClientChanges,

                  PreparedStatement[] iMasterStmts,
                  PreparedStatement iSelectStmt,
                  PreparedStatement iSelectNonPKStmt,
                  PreparedStatement iCiStmt,
                  PreparedStatement iHtSelectStmt,
                  Vector iMasColInfos, Vector iMirColInfos,
                  Vector iMasPKInfos, Vector iMirPKInfos,
                  Vector iMasNonPKInfos,
                  Vector iMirNonPKInfos,
                  boolean iIsRecovery,

                  StringBuffer iMasColNames,
                  String iCiTabName,
                  StringBuffer iMirPKNames,
                  StringBuffer iPKParamMarkers,
                  StringBuffer iMasPKCond,
                  StringBuffer iMirPKCond,
                  StringBuffer iMirUpdateClause,
                  RDbTableInfo iMirTabInfo,

                  StringBuffer oTraceBuffer)
  throws SQLException {

    PreparedStatement deleteStmt = iMasterStmts[0];
    PreparedStatement updateStmt = iMasterStmts[2];

    String clientChangesDebugString;
    switch(iClientChanges){
      case CLIENT_DELETES:
        clientChangesDebugString = "CLIENT_DELETES";
        break;
      case CLIENT_INSERTS:
        clientChangesDebugString = "CLIENT_INSERTS";
        break;
      case CLIENT_UPDATES:
        clientChangesDebugString = "CLIENT_UPDATES";
        break;
      default:
        clientChangesDebugString = new StringBuffer().append("Invalid iClientChanges=").append(iClientChanges).toString();
    }
    oTraceBuffer.append("uploadApply");
    oTraceBuffer.append(": clientChangesDebugString=");
    oTraceBuffer.append(clientChangesDebugString);
    oTraceBuffer.append(' ');

    // Reject the change and record it in the CI table if the CI table
    // already holds a downloaded change for the same PK.

    traceAppend("Bind PK to Master History Table statement.", oTraceBuffer);
    // The CI lookup takes the PK values from the client change list, whose columns start at 1 in
    // iRs.
    bindColumns(1,  iMirPKInfos, iRs, 1, iMasPKInfos, iHtSelectStmt);

    ResultSet htRs = iHtSelectStmt.executeQuery();

    boolean traceInfo = DSYUtilities.tracingInfo();
    if (htRs != null && htRs.next()) {
      if(traceInfo){
        traceInfo("uploadApply", new StringBuffer().append("4283: Reject this change: ").append(clientChangesDebugString).toString());
      }
      traceAppend("* Reject the client change for obsolete data. *", oTraceBuffer);

      // Insert into the CI table.

      traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);
      // The rejection is recorded as an R row, which getIdentifyRejectsSQL later reads back. A
      // duplicate (-803) means this PK is already rejected. During recovery, other CI errors are
      // only logged.
      bindColumns(1,  iMirPKInfos, iRs, 1, iMirPKInfos, iCiStmt);
      try {
        iCiStmt.executeUpdate();
      }
      catch (SQLException se) {

        if (se.getErrorCode() == -803) {
          // already exists in CI table, so ignore.
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "uploadApply", "6464: CI Table has a PK conflict.  The rejection is due to the presence of a row in Master History Table.");
            DSYUtilities.traceInfo(getClass().getName(), "uploadApply", new StringBuffer().append(oTraceBuffer.toString()).append(se).toString());
            DSYUtilities.traceInfo(getClass().getName(), "uploadApply", rowTraceBuffer.toString());
          }
          // Return without error
        } else {

          logDatabaseError("uploadApply", se);

          if (iIsRecovery == false) {
            throw se;

          } else {
            // If this is a recovery, then ignore the error.
            traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
          }
        }
      }
      iCiStmt.clearParameters();
      htRs.close();
      return;
    }
    iHtSelectStmt.clearParameters();

    try {
      switch(iClientChanges){
        case CLIENT_DELETES:
          traceAppend("Bind PK to DELETE statement.", oTraceBuffer);
          // A client delete binds only the PK from the change list, because the row no longer
          // exists in the mirror to read from.
          bindColumns(1,  iMirPKInfos, iRs, 1, iMasPKInfos, deleteStmt);
          deleteStmt.executeUpdate();
          deleteStmt.clearParameters();

          break;
        case CLIENT_INSERTS:
          traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
          // Insert values are read from the mirror row by its PK.
          bindColumns(1,  iMirPKInfos, iRs, 1, iMirPKInfos, iSelectStmt);
          ResultSet dataRs = iSelectStmt.executeQuery();
          iSelectStmt.clearParameters();

          // iClientChanges is 1 here, so this is the master insert.
          PreparedStatement masterStmt = iMasterStmts[iClientChanges];
          if (dataRs != null) {
            if (dataRs.next()) {
              // Bind the columns of the mirror data to the values= clause of the INSERT for master.
              traceAppend("Bind columns to INSERT/UPDATE statement.", oTraceBuffer);
              bindColumns(1,  iMirColInfos, dataRs, 1, iMasColInfos, masterStmt);
              masterStmt.executeUpdate();
            } else {
              // no such mirror row; the change is skipped.
              traceAppend("* The row is missing from Mirror! *", oTraceBuffer);
            }
            dataRs.close();
            masterStmt.clearParameters();
          }
          break;
        case CLIENT_UPDATES:
          traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
          bindColumns(1,  iMirPKInfos, iRs, 1, iMirPKInfos, iSelectNonPKStmt);

          traceAppend("Bind PK to UPDATE statement.", oTraceBuffer);
          // The PK parameters follow the SET parameters: Update tab Set col1=?, col2=?, col3=? Where ...
          int updateOffset = iMasNonPKInfos.size() + 1;
          bindColumns(1,  iMirPKInfos, iRs, updateOffset, iMasPKInfos, updateStmt);
          ResultSet nonPKDataRs = iSelectNonPKStmt.executeQuery();
          iSelectNonPKStmt.clearParameters();

          PreparedStatement masterUpdateStmt = iMasterStmts[iClientChanges];
          if (nonPKDataRs != null) {
            if (nonPKDataRs.next()) {
              // Bind the non-PK columns of the mirror data to the set= clause of the UPDATE for master.
              traceAppend("Bind columns to INSERT/UPDATE statement.", oTraceBuffer);
              bindColumns(1,  iMirNonPKInfos, nonPKDataRs, 1, iMasNonPKInfos, masterUpdateStmt);
              masterUpdateStmt.executeUpdate();
            } else {
              // no such mirror row; the change is skipped.
              traceAppend("* The row is missing from Mirror! *", oTraceBuffer);
            }
            nonPKDataRs.close();
            masterUpdateStmt.clearParameters();
          }
          break;
        default:
          String message = Messages.getText(Messages.DSYG001E, new Object[]{new StringBuffer().append("Invalid iClientChanges ").append(iClientChanges).toString()});
          DSYUtilities.traceError(getClass().getName(), "uploadApply", message);
          RuntimeException e = new RuntimeException (message);
          dumpStack(e);
          throw e;
      }
    }
    catch (SQLException e) {

      logDatabaseError("uploadApply", e);

      String driverName = masterDsyDatabase_.getJdbcDriver();
      String dbBrand = DSYPropertiesInstance.getSingleInstance().getString("DSYJdbcDriverList",
                                                                            driverName,
                                                                            null);
      if(dbBrand == null){
        String message = Messages.getText(Messages.DSYJ002E, new Object[]{driverName});
        DSYUtilities.traceError(getClass().getName(), "uploadApply", new StringBuffer().append("7709: ").append(message).toString());

        RuntimeException re = new RuntimeException (message);
        dumpStack(e);
        dumpStack(re);
        throw re;
      }

      // Keys are the brand, then ERRORCODE or SQLSTATE, then the value. For a brand Foo and error
      // code -803 the key is Foo.ERRORCODE.-803.
      String dbErrorCodeKey = new StringBuffer().append(dbBrand).append(".ERRORCODE.").append(e.getErrorCode()).toString();
      traceAppend(new StringBuffer().append("7709: dbErrorCodeKey='").append(dbErrorCodeKey).append("'").toString(), oTraceBuffer);
      String errorCodeIsNonFatal = DSYPropertiesInstance.getSingleInstance().getString("JdbcSource.NonFatalError",
                                                                                       dbErrorCodeKey,
                                                                                       null);
      String dbSqlStateKey = new StringBuffer().append(dbBrand).append(".SQLSTATE.").append(e.getSQLState()).toString();
      traceAppend(new StringBuffer().append("7709: dbSqlStateKey='").append(dbSqlStateKey).append("'").toString(), oTraceBuffer);
      String sqlStateIsNonFatal = DSYPropertiesInstance.getSingleInstance().getString("JdbcSource.NonFatalError",
                                                                                       dbSqlStateKey,
                                                                                       null);
      if(errorCodeIsNonFatal == null && sqlStateIsNonFatal == null){
        // this is really a fatal error.

        if(DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(dsyClassName, "uploadApply", new StringBuffer().append("7709: This error is fatal. e=").append(e).toString());
          DSYUtilities.traceInfo(dsyClassName, "uploadApply", new StringBuffer().append("7709: dbErrorCodeKey='").append(dbErrorCodeKey).append("' errorCodeIsNonFatal=").append(errorCodeIsNonFatal).toString());
          DSYUtilities.traceInfo(dsyClassName, "uploadApply", new StringBuffer().append("7709: dbSqlStateKey='").append(dbSqlStateKey).append("' sqlStateIsNonFatal=").append(sqlStateIsNonFatal).toString());
        }

        throw e;
      }

      // reject the change for non-fatal database error

      traceAppend("7709: Reject the client change for non-fatal database error.", oTraceBuffer);
      // The mirror row is first brought back in line with the master, then the rejection is
      // recorded in CI with type R.
      handleUploadConstraintViolation
        (iClientChanges, iRs, iMasColNames, iCiTabName, iMirPKNames, iPKParamMarkers, iMasPKCond, iMirPKCond,
         iMirUpdateClause, iMirTabInfo, iMasColInfos, iMirColInfos, iMasPKInfos, iMirPKInfos, oTraceBuffer);
      // Insert into the CI table.
      traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);
      bindColumns(1,  iMirPKInfos, iRs, 1, iMirPKInfos, iCiStmt);
      try{
        iCiStmt.executeUpdate();
      }catch(SQLException se){
        if(se.getErrorCode() == -803){
          if(DSYUtilities.tracingInfo()){
            DSYUtilities.traceInfo(getClass().getName(), "uploadApply", "CI Table has a PK conflict");
            DSYUtilities.traceInfo(getClass().getName(), "uploadApply", new StringBuffer().append(oTraceBuffer.toString()).append(se).toString());
            DSYUtilities.traceInfo(getClass().getName(), "uploadApply", rowTraceBuffer.toString());
          }
        }else{
          logDatabaseError("uploadApply", se);

          if(iIsRecovery == false){
            throw se;
          }
        }
        // Reached after a duplicate rejection or, during recovery, after any other CI error.
        traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
      }
      iCiStmt.clearParameters();
    }
  }

  /**
   * Brings the mirror row back in line with the master after a rejected client change:
   * a rejected insert deletes the mirror row unless the row exists in the master;
   * a rejected update copies the master row into the mirror if it exists there.
   * @param iClientChanges 0 for deletes, 1 for inserts, 2 for updates
   * @param iMirrorRs current row of client table (contains PK values).
   * @param iMasColNames StringBuffer containing the master column names
   * @param iCiTabName name of the change identification table
   * @param iMirPKNames StringBuffer containing the mirror PK column names
   * @param iPKParamMarkers StringBuffer containing the mirror PK parameter markers
   * @param iMasPKCond StringBuffer containing the master condition for the PK columns
   * @param iMirPKCond StringBuffer containing the mirror condition for the PK columns
   * @param iMirUpdateClause StringBuffer containing the mirror update clause
   * @param iMirTabInfo the mirror table information
   * @param iMasColInfos column information for all columns of master user table.
   * @param iMirColInfos column information for all columns of mirror table.
   * @param iMasPKInfos column information for PK columns of master user table.
   * @param iMirPKInfos column information for PK columns of mirror table.
   * @param oTraceBuffer StringBuffer containing the trace string
   * @exception SQLException May be thrown by JDBC.
   */
  protected void handleUploadConstraintViolation
                 (int iClientChanges,
                  ResultSet iMirrorRs,
                  StringBuffer iMasColNames,
                  String iCiTabName,
                  StringBuffer iMirPKNames,
                  StringBuffer iPKParamMarkers,
                  StringBuffer iMasPKCond,
                  StringBuffer iMirPKCond,
                  StringBuffer iMirUpdateClause,
                  RDbTableInfo iMirTabInfo,
                  Vector iMasColInfos, Vector iMirColInfos,
                  Vector iMasPKInfos, Vector iMirPKInfos,
                  StringBuffer oTraceBuffer)
  throws SQLException {
    if(DSYUtilities.tracingEntry()){
      DSYUtilities.traceEntry(getClass().getName(), "handleUploadConstraintViolation", null);
    }

    String tSelectString = new StringBuffer().append("SELECT ").append(iMasColNames).append(" FROM ").append(iMirTabInfo.getFullSourceTableName()).append(" WHERE ").append(iMasPKCond).toString();
    if(DSYUtilities.tracingInfo()){
      traceInfo("handleUploadConstraintViolation", new StringBuffer().append("tSelectString = ").append(tSelectString).toString());
    }
    PreparedStatement tSelectStmt = master_.prepareStatement(tSelectString);
    if(DSYUtilities.tracingInfo()){
      traceInfo("handleUploadConstraintViolation", "Bind PK to SELECT statement.");
    }
    bindColumns(1,  iMirPKInfos, iMirrorRs, 1, iMasPKInfos, tSelectStmt);
    ResultSet tMasterRs = tSelectStmt.executeQuery();
    tSelectStmt.clearParameters();

    boolean tRowExistsInMaster = false;
    if(tMasterRs != null){
      tRowExistsInMaster = tMasterRs.next();
    }

    // A rejected delete leaves the mirror untouched.
    if(iClientChanges == CLIENT_INSERTS || iClientChanges == CLIENT_UPDATES){
      if(iClientChanges == CLIENT_INSERTS){
        // A rejected insert removes the client's row from the mirror only when the master has no
        // row with that PK.
        if(tRowExistsInMaster){
          if(DSYUtilities.tracingInfo()){
            traceInfo("handleUploadConstraintViolation", "tRowExistsInMaster is true; do not delete.");
          }
        }else{
          String tDeleteString = new StringBuffer().append("DELETE FROM ").append(iMirTabInfo.getFullTargetTableName()).append(" WHERE ").append(iMirPKCond).toString();
          PreparedStatement tDeleteStmt = mirror_.prepareStatement(tDeleteString);
          if(DSYUtilities.tracingInfo()){
            traceInfo("handleUploadConstraintViolation", "Bind PK to DELETE statement.");
          }
          bindColumns(1,  iMirPKInfos, iMirrorRs, 1, iMirPKInfos, tDeleteStmt);
          if(DSYUtilities.tracingSQL()){
            DSYUtilities.traceSQL(getClass().getName(), "handleUploadConstraintViolation", null, tDeleteString);
          }
          tDeleteStmt.executeUpdate();
          tDeleteStmt.clearParameters();
          tDeleteStmt.close();
        }
      }
      if(iClientChanges == CLIENT_UPDATES){
        if(tRowExistsInMaster){
          String tUpdateString = new StringBuffer().append("UPDATE ").append(iMirTabInfo.getFullTargetTableName()).append(" SET ").append(iMirUpdateClause).append(" WHERE ").append(iMirPKCond).toString();
          if(DSYUtilities.tracingInfo()){
            traceInfo("handleUploadConstraintViolation", new StringBuffer().append("tUpdateString = ").append(tUpdateString).toString());
          }
          PreparedStatement tUpdateStmt = mirror_.prepareStatement(tUpdateString);
          if(DSYUtilities.tracingInfo()){
            traceInfo("handleUploadConstraintViolation", "Bind PK to UPDATE statement.");
          }
          // SET takes markers 1 to the mirror column count and the PK follows, so with 4 mirror
          // columns the PK binds from marker 5. tMasterRs is already on the master row from the
          // next() call above.
          int tUpdateOffset = iMirColInfos.size() + 1;
          bindColumns(1,  iMirPKInfos, iMirrorRs, tUpdateOffset, iMirPKInfos, tUpdateStmt);
          if(DSYUtilities.tracingInfo()){
            traceInfo("handleUploadConstraintViolation", "Bind columns to UPDATE statement.");
          }
          bindColumns(1,  iMasColInfos, tMasterRs, 1, iMirColInfos, tUpdateStmt);
          if(DSYUtilities.tracingSQL()){
            DSYUtilities.traceSQL(getClass().getName(), "handleUploadConstraintViolation", null, tUpdateString);
          }
          tUpdateStmt.executeUpdate();
          tUpdateStmt.clearParameters();
          tUpdateStmt.close();
        }else{
          if(DSYUtilities.tracingInfo()){
            traceInfo("handleUploadConstraintViolation", "tRowExistsInMaster is false; do not update.");
          }
        }
      }
    }
    tSelectStmt.close();

    if(DSYUtilities.tracingExit()){
      DSYUtilities.traceExit(getClass().getName(), "handleUploadConstraintViolation", null);
    }
  }

  /*
   * Empty method on which a debugger breakpoint can be set.
   */
  public static int aSetBreakpointForDebug( ) {
    return 0;
  }

 /*
  * Re-create the mirror table with NOT LOGGED INITIALLY.
  */
  private void reCreateMirrorTable( RDbTableInfo tableInfo ) throws SQLException{

    String createMirTabString = tableInfo.getCreateMirrorTableSQL( tableInfo.getDbInfo( ).getSubscription( ) );
    try{
      Statement stmt = mirror_.createStatement( );
      if(DSYUtilities.tracingInfo( )){
        traceInfo( "reCreateMirrorTable", "Re-create " + createMirTabString );
      }
      // The clause is appended after the trace, so the traced statement lacks it. It is required
      // for the ACTIVATE NOT LOGGED INITIALLY done in downloadFirstTime.
      createMirTabString = createMirTabString + " NOT LOGGED INITIALLY";
      stmt.executeUpdate( createMirTabString );
      stmt.close( );
    }catch(SQLException se){
      logDatabaseError( "reCreateMirrorTable", se );
      throw se;
    }
  }
}
