package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the trigger-based replication engine between a JDBC master (source) database and a
 * mirror database.
 * <p>
 * Source side, per user table with suffix xxx (kept in DSYRC): the history table DSYHxxx, written
 * by the triggers of the subclass (one row per key, with the change type DSYCHGTYPE, the version
 * DSYT and the list of mirrors that already hold the change, DSYREADERS), and the version table
 * DSYCVxxx, with the SERVER row stamping the changes and one row per mirror table holding the last
 * version it downloaded.
 * <p>
 * Mirror side, per mirror table with suffix yyy: the staging table STyyy (client changes, written
 * by the sync adapter and the table manager), the tuple version table TVyyy, and the change id
 * table CIyyy, which records the changes the engine made to the mirror table until the table
 * manager has moved them into TVyyy (see getIdentify*SQL and replicateComplete).
 */
public abstract class TriggerReplicationEngine extends SimpleReplicationEngine
                                               implements TriggerReplicationEngineConst {

  public final static String copyrightNotice =
    "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

  /** Class name for trace. **/
  private static String dsyClassName = "TriggerReplicationEngine";

  /** Reject code written into STyyy when the master wins over a client change. */
  protected static final String MASTER_CONFLICT = "Master Conflict";

  // The table currently replicated, and what is derived from it (set by setTableContext).
  protected RDbTableInfo      masterTableInfo = null;
  protected MirrorTableInfo   mirrorTableInfo = null;
  /** Suffix of the source objects DSYHxxx, DSYCVxxx, triggers. */
  protected String            masterSuffix = null;
  /** Suffix of the mirror objects STyyy, TVyyy, CIyyy. */
  protected String            mirrorSuffix = null;
  /** The id written into DSYREADERS for this mirror table. */
  protected String            mirrorReaderId = null;

  /** Replicated mirror columns, and the master columns paired with them by position. */
  protected List              mirrorColInfos = null;
  protected List              masterColInfos = null;
  protected List              mirrorPkColInfos = null;
  protected List              masterPkColInfos = null;
  protected List              mirrorNonPkColInfos = null;
  protected List              masterNonPkColInfos = null;

  // Statements prepared once per table upload; postUpload closes them.
  protected PreparedStatement pStmtInsertRowIntoMaster = null;
  protected PreparedStatement pStmtUpdateMasterRow = null;
  protected PreparedStatement pStmtDeleteRowFromMaster = null;
  protected PreparedStatement pStmtSelectRowFromMasterForUpdate = null;

  //--------------------------------------------------------------------------------------
  // Static entry points

  /**
   * Whether the JDBC replication infrastructure is below the level of this engine, so that
   * JdbcReplicationMigration must run first.
   */
  public static boolean isDownLevel() {
    int level = DSYPropertiesInstance.getSingleInstance().getInt(JDBC_REPLICATION_PROPERTY_TYPE,
                                                                 "Jdbc.Replication.Level", 1);
    return level < 1;
  }

  /**
   * Returns the engine class for the JDBC driver: the brand is looked up in the DSYJdbcDriverList
   * properties, giving com.ibm.db2ess.repl.&lt;Brand&gt;TriggerReplicationEngine.
   */
  public static String getReplicationEngineClassName(String iDriverName) throws Exception {
    String dbBrand = DSYPropertiesInstance.getSingleInstance().getString("DSYJdbcDriverList",
                                                                         iDriverName, null);
    if (dbBrand == null) {
      String message = Messages.getText(Messages.DSYJ002E, new Object[]{iDriverName});
      DSYDatabase.getSingleInstance().log(Messages.DSYJ002E, new String[]{iDriverName},
                                          null, null, null);
      throw new Exception(message);
    }
    return new StringBuffer().append("com.ibm.db2ess.repl.").append(dbBrand)
                             .append("TriggerReplicationEngine").toString();
  }

  /** Sets up replication for the tables of a subscription with the engine of its master. */
  public static void createSubscription(JdbcSub iSubscription, List iRDbTableInfoVect)
  throws Exception {
    ((RDbSub) iSubscription).getMaster().createReplicationEngine().setup(iSubscription, iRDbTableInfoVect);
  }

  /** Removes replication for the tables of a subscription with the engine of its master. */
  public static void dropSubscription(JdbcSub iSubscription, List iRDbTableInfoVect)
  throws Exception {
    ((RDbSub) iSubscription).getMaster().createReplicationEngine().remove(iSubscription, iRDbTableInfoVect);
  }

  //--------------------------------------------------------------------------------------
  // Hooks of the subclasses

  protected int getNumTriggers() {
    return NUM_TRIGGERS;
  }

  protected String getTriggerPrefix(int triggerType) {
    switch (triggerType) {
      case INSERT_TRIGGER:     return INSERT_TRIGGER_PREFIX;
      case UPDATE_PK_TRIGGER:  return UPDATE_PK_TRIGGER_PREFIX;
      case UPDATE_NPK_TRIGGER: return UPDATE_NPK_TRIGGER_PREFIX;
      case DELETE_TRIGGER:     return DELETE_TRIGGER_PREFIX;
      default:
        throw new IllegalArgumentException("The trigger type (" + triggerType + ") is invalid.");
    }
  }

  /** Returns the CREATE TRIGGER statement of the given type, or null when there is none. */
  protected abstract String genCreateTriggerStmt(int iTriggerType, String iUserSchema,
                                                 String iUserTable, String iMasterHistoryTable,
                                                 RDbColumnInfo[] iPrimaryKeyCols,
                                                 RDbColumnInfo[] iNonPrimaryKeyCols,
                                                 String iSuffix) throws Exception;

  protected abstract boolean isNonexistentIndexException(SQLException sqlException);
  protected abstract boolean isNonexistentTableException(SQLException sqlException);
  protected abstract boolean isNonexistentTriggerException(SQLException sqlException);

  /** Whether the exception reports a duplicate key; the SQL standard state by default. */
  protected boolean isPkConflict(SQLException sqlException) {
    return "23505".equals(sqlException.getSQLState()) || sqlException.getErrorCode() == -803;
  }

  /** Whether the exception is caused by the data of the row (data or constraint error). */
  protected boolean isDataError(SQLException sqlException) {
    String state = sqlException.getSQLState();
    return isPkConflict(sqlException)
      || (state != null && (state.startsWith("22") || state.startsWith("23")));
  }

  /** Whether the transaction was rolled back because of a deadlock or a lock timeout. */
  protected boolean isDeadlockOrTimeout(SQLException sqlException) {
    String state = sqlException.getSQLState();
    int code = sqlException.getErrorCode();
    return code == -911 || code == -913
      || "40001".equals(state) || "40XL1".equals(state) || "40XL2".equals(state)
      || "57033".equals(state);
  }

  protected String getTriggerName(String prefix, String suffix, String schemaName) {
    return prefix + suffix;
  }

  /** The type of the DSYREADERS column of the history table. */
  protected String getHxxxReadersColumnType() {
    return "VARCHAR(254)";
  }

  /** The column definitions of the history table DSYHxxx. */
  protected String sqlCreateHxxxColumns(RDbTableInfo iMasterTableInfo) {
    List colInfos = iMasterTableInfo.getColumnsList();
    StringBuffer sql = new StringBuffer();
    for (int i = 0; i < colInfos.size(); i++) {
      sql.append(((RDbColumnInfo) colInfos.get(i)).getCreateColumnSQL());
      sql.append(",");
    }
    sql.append("DSYCHGTYPE CHAR(1) NOT NULL, DSYT INTEGER NOT NULL, ");
    sql.append("DSYREADERS ").append(getHxxxReadersColumnType()).append(" DEFAULT ';' NOT NULL");
    return sql.toString();
  }

  protected String sqlCreateDsyTableInMasterDatabase(String tableName, String elementList,
                                                     String tableSpaceName) {
    StringBuffer sql = new StringBuffer("CREATE TABLE ").append(tableName)
                                                          .append(" (").append(elementList).append(")");
    if (tableSpaceName != null && tableSpaceName.length() > 0) {
      sql.append(" IN ").append(tableSpaceName);
    }
    return sql.toString();
  }

  protected String sqlDropIndex(String tableName, String indexName) {
    return "DROP INDEX " + indexName;
  }

  protected String sqlLockMasterTable(String fullTableName) {
    return "LOCK TABLE " + fullTableName + " IN EXCLUSIVE MODE";
  }

  protected void lockMasterTable(Connection con, String fullTableName) throws SQLException {
    Statement stmt = con.createStatement();
    try {
      stmt.executeUpdate(sqlLockMasterTable(fullTableName));
    } finally {
      DBUtils.close(stmt);
    }
  }

  /** Returns the where clause with the clause that keeps the selected rows locked. */
  protected String addRRIsolationClause(StringBuffer whereClause) {
    return whereClause.toString();
  }

  protected String sqlSelectRowCountFromTable(String tableName) {
    return "SELECT COUNT(*) FROM " + tableName;
  }

  protected boolean tableExists(Connection con, String tableName) throws SQLException {
    Statement stmt = con.createStatement();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sqlSelectRowCountFromTable(tableName));
      return true;
    } catch (SQLException se) {
      traceInfo("tableExists", se.toString());
      return false;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(stmt);
    }
  }

  /** Whether the reference count table DSYRC exists in the schema of the master user. */
  protected boolean doesRefCountTableExist() throws SQLException {
    String masterUserid = masterDsyDatabase_.getUserid();
    Connection con = null;
    try {
      con = MetaDataFactory.getConnection();
      IdentifierStringHandler identifierHandler = ((DataSource) MetaDataFactory.getMasterFactory()
        .getJdbcMaster(con, masterDsyDatabase_.getJdbcServer(), masterDsyDatabase_.getJdbcDriver()))
        .getIdentifierStringHandler();
      masterUserid = identifierHandler.toDefaultCase(masterUserid);
    } catch (Exception e) {
      traceInfo("doesRefCountTableExist", e.toString());
    } finally {
      MetaDataFactory.release(con);
    }
    ResultSet rs = null;
    try {
      DatabaseMetaData dbmd = master_.getMetaData();
      rs = dbmd.getTables(null, masterUserid, REF_COUNT_TABLE, null);
      return rs.next();
    } finally {
      DBUtils.close(rs);
    }
  }

  //--------------------------------------------------------------------------------------
  // SQL generation helpers of the triggers

  protected String genColSepList(String iSeparator, RDbColumnInfo[] iCols) {
    StringBuffer sepList = new StringBuffer();
    for (int i = 0; i < iCols.length; i++) {
      if (i > 0) {
        sepList.append(iSeparator);
      }
      sepList.append(iCols[i].getName());
    }
    return sepList.toString();
  }

  /** Each column prefixed by the correlation and followed by ", ". */
  protected String genUserPrimaryKey(String iCorrelation, RDbColumnInfo[] iPrimaryKeyCols) {
    StringBuffer cols = new StringBuffer();
    for (int i = 0; i < iPrimaryKeyCols.length; i++) {
      cols.append(iCorrelation).append(iPrimaryKeyCols[i].getName()).append(", ");
    }
    return cols.toString();
  }

  /** "K1=corrK1 AND K2=corrK2; " - the statement ends with "; ". */
  protected String genPKCondition(String iCorrelation, RDbColumnInfo[] iPrimaryKeyCols) {
    StringBuffer cond = new StringBuffer();
    for (int i = 0; i < iPrimaryKeyCols.length; i++) {
      if (i > 0) {
        cond.append(" AND ");
      }
      String colName = iPrimaryKeyCols[i].getName();
      cond.append(colName).append('=').append(iCorrelation).append(colName);
    }
    cond.append("; ");
    return cond.toString();
  }

  /** Removes the history rows of the key of the correlation before a new one is written. */
  protected String genCleanupStmt(int iTriggerType, String iCorrelation,
                                  String iMasterHistoryTable, RDbColumnInfo[] iPrimaryKeyCols) {
    return "DELETE FROM " + iMasterHistoryTable + " WHERE " + genPKCondition(iCorrelation, iPrimaryKeyCols);
  }

  protected String generateSuffix() {
    long milliseconds = new Date().getTime() - 990812021535L;
    return new StringBuffer(String.valueOf(milliseconds)).reverse().toString();
  }

  private static RDbColumnInfo[] toArray(List iList) {
    return (RDbColumnInfo[]) iList.toArray(new RDbColumnInfo[iList.size()]);
  }

  //--------------------------------------------------------------------------------------
  // Setup and removal

  protected void createTable(Connection iCon, String iTable, String iColumns, String iTablespace)
  throws SQLException {
    executeUpdate(iCon, sqlCreateDsyTableInMasterDatabase(iTable, iColumns, iTablespace), "createTable");
  }

  private void executeUpdate(Connection iCon, String iSql, String iMethodName) throws SQLException {
    if (DSYUtilities.tracingSQL()) {
      DSYUtilities.traceSQL(getClass().getName(), iMethodName, null, iSql);
    }
    Statement stmt = iCon.createStatement();
    try {
      stmt.executeUpdate(iSql);
    } finally {
      DBUtils.close(stmt);
    }
  }

  /** Runs a DROP statement; a missing object is only traced. */
  private void dropObject(Connection iCon, String iSql) throws SQLException {
    try {
      executeUpdate(iCon, iSql, "dropObject");
    } catch (SQLException se) {
      if (!(isNonexistentTableException(se) || isNonexistentIndexException(se)
            || isNonexistentTriggerException(se))) {
        logDatabaseError("dropObject", se);
        throw se;
      }
      traceInfo("dropObject", iSql + ": " + se);
    }
  }

  /** Returns the suffix in DSYRC of the object, or null. */
  protected String selectSuffixFromRC(Connection con, String schemaName, String objName, String type)
  throws SQLException {
    PreparedStatement ps = con.prepareStatement(
      "SELECT suffix FROM " + REF_COUNT_TABLE + " WHERE schemaName=? AND objName=? AND type=?");
    ResultSet rs = null;
    try {
      ps.setString(1, schemaName);
      ps.setString(2, objName);
      ps.setString(3, type);
      rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(ps);
    }
  }

  /** Returns the suffix of the source table, creating its DSYRC row when there is none. */
  protected String getMasterSuffix(String iSchemaName, String iTableName) throws Exception {
    return lookupMasterSuffix(iSchemaName, iTableName);
  }

  private String lookupMasterSuffix(String iSchemaName, String iTableName) throws SQLException {
    String key = iSchemaName + "." + iTableName;
    String suffix = (String) masterSuffixMap.get(key);
    if (suffix == null) {
      suffix = selectSuffixFromRC(master_, iSchemaName, iTableName, TABLE_TYPE);
      if (suffix == null) {
        suffix = generateSuffix();
        PreparedStatement ps = master_.prepareStatement("INSERT INTO " + REF_COUNT_TABLE
          + " (schemaName, objName, type, refCount, suffix) VALUES (?, ?, ?, 0, ?)");
        try {
          ps.setString(1, iSchemaName);
          ps.setString(2, iTableName);
          ps.setString(3, TABLE_TYPE);
          ps.setString(4, suffix);
          ps.executeUpdate();
        } finally {
          DBUtils.close(ps);
        }
      }
      masterSuffixMap.put(key, suffix);
    }
    return suffix;
  }

  protected int getRefCount(String iSchemaName, String iObjName, String iType) throws SQLException {
    if (iObjName.equals(REF_COUNT_TABLE) && !doesRefCountTableExist()) {
      return 0;
    }
    PreparedStatement ps = master_.prepareStatement("SELECT refCount FROM " + REF_COUNT_TABLE
      + " WHERE schemaName=? AND objName=? AND type=?");
    ResultSet rs = null;
    try {
      ps.setString(1, iSchemaName);
      ps.setString(2, iObjName);
      ps.setString(3, iType);
      rs = ps.executeQuery();
      return rs.next() ? rs.getInt(1) : 0;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(ps);
    }
  }

  /** Writes the reference count; a count of zero deletes the row. */
  protected void setRefCount(String iSchemaName, String iObjName, String iType, int iRefCount)
  throws Exception {
    if (iRefCount < 0) {
      iRefCount = 0;
    }
    PreparedStatement ps;
    if (iRefCount > 0) {
      ps = master_.prepareStatement("UPDATE " + REF_COUNT_TABLE
        + " SET refCount=? WHERE schemaName=? AND objName=? AND type=?");
      ps.setInt(1, iRefCount);
      ps.setString(2, iSchemaName);
      ps.setString(3, iObjName);
      ps.setString(4, iType);
    } else {
      ps = master_.prepareStatement("DELETE FROM " + REF_COUNT_TABLE
        + " WHERE schemaName=? AND objName=? AND type=?");
      ps.setString(1, iSchemaName);
      ps.setString(2, iObjName);
      ps.setString(3, iType);
    }
    int rowCount;
    try {
      rowCount = ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
    if (rowCount == 0 && iRefCount > 0) {
      ps = master_.prepareStatement("INSERT INTO " + REF_COUNT_TABLE
        + " (schemaName, objName, type, refCount, suffix) VALUES (?, ?, ?, ?, ?)");
      try {
        ps.setString(1, iSchemaName);
        ps.setString(2, iObjName);
        ps.setString(3, iType);
        ps.setInt(4, iRefCount);
        ps.setString(5, generateSuffix());
        ps.executeUpdate();
      } finally {
        DBUtils.close(ps);
      }
    }
  }

  protected void setupGlobal() throws Exception {
    for (int i = 0; i < globalTables.length; i++) {
      int refCount = getRefCount(DSY, globalTables[i], TABLE_TYPE);
      if (refCount == 0 && !(globalTables[i].equals(REF_COUNT_TABLE) && doesRefCountTableExist())) {
        createTable(master_, globalTables[i], globalColumns[i], null);
      }
      setRefCount(DSY, globalTables[i], TABLE_TYPE, refCount + 1);
    }
  }

  /** Global objects are never deleted, since other subscriptions of the source may use them. */
  protected void removeGlobal() throws Exception {
    traceInfo("removeGlobal", "Never delete global objects.");
  }

  /**
   * Creates the history table, its index, the version table and the triggers of a source table,
   * when no other subscription did, and counts this subscription in DSYRC.
   */
  protected void setupTable(RDbTableInfo iTableInfo) throws Exception {
    SubTable st = (SubTable) iTableInfo;
    setMirrorId(st.getFullTargetTableName());
    String schema = st.getSourceSchema();
    String table = st.getSourceTable();
    String suffix = getMasterSuffix(schema, table);
    int refCount = getRefCount(schema, table, TABLE_TYPE);
    if (refCount == 0) {
      String tablespace = st.getSourceTableSpace();
      String historyTable = MASTER_HISTORY_TABLE_PREFIX + suffix;
      RDbColumnInfo[] pkCols = toArray(iTableInfo.getSourcePrimaryKeyColumns());
      RDbColumnInfo[] nonPkCols = toArray(iTableInfo.getSourceNonPrimaryKeyColumns());
      createTable(master_, historyTable, sqlCreateHxxxColumns(iTableInfo), tablespace);
      executeUpdate(master_, "CREATE INDEX " + MASTER_HISTORY_INDEX_PREFIX + suffix + " ON "
                    + historyTable + " (" + genColSepList(", ", pkCols) + ")", "setupTable");
      String cvTable = CLIENT_VERSION_TABLE_PREFIX + suffix;
      createTable(master_, cvTable, "DSYCLIENT VARCHAR(254) NOT NULL PRIMARY KEY, DSYVERSION INT NOT NULL", tablespace);
      executeUpdate(master_, "INSERT INTO " + cvTable + " (DSYCLIENT, DSYVERSION) VALUES ('SERVER', 1)", "setupTable");
      createTriggers(schema, table, historyTable, pkCols, nonPkCols, suffix);
    }
    setRefCount(schema, table, TABLE_TYPE, refCount + 1);
  }

  protected void createTriggers(String iUserSchema, String iUserTable, String iMasterHistoryTable,
                                RDbColumnInfo[] iPrimaryKeyCols, RDbColumnInfo[] iNonPrimaryKeyCols,
                                String iSuffix) throws Exception {
    for (int i = 1; i <= getNumTriggers(); i++) {
      String sqlString = genCreateTriggerStmt(i, iUserSchema, iUserTable, iMasterHistoryTable,
                                              iPrimaryKeyCols, iNonPrimaryKeyCols, iSuffix);
      if (sqlString != null) {
        executeUpdate(master_, sqlString, "createTriggers");
      }
    }
  }

  protected void dropTriggers(String iUserSchema, String iSuffix) throws SQLException {
    for (int i = 1; i <= getNumTriggers(); i++) {
      dropObject(master_, "DROP TRIGGER " + getTriggerName(getTriggerPrefix(i), iSuffix, iUserSchema));
    }
  }

  public void removeTable(RDbTableInfo iTableInfo) throws Exception {
    removeTable(iTableInfo, true);
  }

  /**
   * Drops the mirror objects of the table and, when this was the last subscription of the source
   * table, its triggers, history and version tables.
   */
  public void removeTable(RDbTableInfo iTableInfo, boolean iDropMirror) throws Exception {
    SubTable st = (SubTable) iTableInfo;
    setMirrorId(st.getFullTargetTableName());
    if (iDropMirror) {
      dropObject(mirror_, "DROP TABLE " + st.getFullTargetTableName());
    }
    String mirSuffix = getMirrorSuffix(iTableInfo);
    if (mirSuffix != null) {
      dropObject(mirror_, "DROP TABLE " + getCITableName(mirSuffix));
    }
    String schema = st.getSourceSchema();
    String table = st.getSourceTable();
    String suffix = selectSuffixFromRC(master_, schema, table, TABLE_TYPE);
    if (suffix == null) {
      return;
    }
    int refCount = getRefCount(schema, table, TABLE_TYPE);
    if (refCount <= 1) {
      dropTriggers(schema, suffix);
      dropObject(master_, sqlDropIndex(MASTER_HISTORY_TABLE_PREFIX + suffix, MASTER_HISTORY_INDEX_PREFIX + suffix));
      dropObject(master_, "DROP TABLE " + MASTER_HISTORY_TABLE_PREFIX + suffix);
      dropObject(master_, "DROP TABLE " + CLIENT_VERSION_TABLE_PREFIX + suffix);
    } else {
      PreparedStatement ps = master_.prepareStatement("DELETE FROM " + CLIENT_VERSION_TABLE_PREFIX
                                                      + suffix + " WHERE DSYCLIENT=?");
      try {
        ps.setString(1, mirrorId_);
        ps.executeUpdate();
      } finally {
        DBUtils.close(ps);
      }
    }
    setRefCount(schema, table, TABLE_TYPE, refCount - 1);
  }

  //--------------------------------------------------------------------------------------
  // Mirror change id table CIyyy

  protected String getCITableName(String iMirrorSuffix) {
    return DSYDatabase.getSchema() + "." + CHG_ID_TABLE_PREFIX + iMirrorSuffix;
  }

  /** The suffix of the mirror objects of the table, from the table or the table mapper. */
  protected String getMirrorSuffix(RDbTableInfo iTableInfo) throws SQLException {
    String suffix = iTableInfo.getMirrorTableSuffix();
    if (suffix == null) {
      SubTable st = (SubTable) iTableInfo;
      String dbName = (rdbInfo_ != null) ? ((DataSource) rdbInfo_.getMirror()).getDatabase()
                      : ((DataSource) ((RDbSub) jdbcSubscription_).getMirror()).getDatabase();
      suffix = TableMapper.getSuffix(dbName, st.getTargetSchema(), st.getTargetTable());
    }
    return suffix;
  }

  private RDbTableInfo findMirrorTableInfo(String iMirrorName) {
    if (mirrorTableInfos_ != null) {
      for (int i = 0; i < mirrorTableInfos_.length; i++) {
        if (mirrorTableInfos_[i].getFullTargetTableName().equalsIgnoreCase(iMirrorName)) {
          return mirrorTableInfos_[i];
        }
      }
    }
    int dot = iMirrorName.indexOf('.');
    return rdbInfo_.getTable(iMirrorName.substring(0, dot), iMirrorName.substring(dot + 1));
  }

  private void createCITableIfNeeded(Connection con) throws SQLException {
    String ciName = getCITableName(mirrorSuffix);
    if (!tableExists(con, ciName)) {
      StringBuffer cols = new StringBuffer();
      StringBuffer keys = new StringBuffer();
      for (int i = 0; i < mirrorPkColInfos.size(); i++) {
        RDbColumnInfo col = (RDbColumnInfo) mirrorPkColInfos.get(i);
        cols.append(col.getCreateColumnSQL()).append(", ");
        keys.append(col.getName()).append(", ");
      }
      executeUpdate(con, "CREATE TABLE " + ciName + " (" + cols + "DSYCHGTYPE CHAR(1) NOT NULL, PRIMARY KEY ("
                    + keys.substring(0, keys.length() - 2) + "))", "createCITableIfNeeded");
    }
  }

  /**
   * Records a change made to the mirror table, so that the table manager moves it into TVyyy.
   * An insert followed by an update stays an insert.
   */
  protected void recordChangeInCI(Connection con, ResultSet rs, int rsIndex, List srcColInfos,
                                  char op) throws SQLException {
    String ciName = getCITableName(mirrorSuffix);
    List tgtColInfos = (srcColInfos.size() == mirrorPkColInfos.size()) ? mirrorPkColInfos : mirrorColInfos;
    String pkCond = DBUtils.getColumnEqualityStringWithRightSideQMarks(mirrorPkColInfos, null);
    PreparedStatement ps = con.prepareStatement("SELECT DSYCHGTYPE FROM " + ciName + " WHERE " + pkCond);
    ResultSet ciRs = null;
    String oldOp = null;
    try {
      DBUtils.setPreparedStmtParametersPkOnly(ps, 1, rs, rsIndex, srcColInfos, tgtColInfos, rowTraceBuffer);
      ciRs = ps.executeQuery();
      if (ciRs.next()) {
        oldOp = ciRs.getString(1);
      }
    } finally {
      DBUtils.close(ciRs);
      DBUtils.close(ps);
    }
    if (oldOp != null) {
      if (oldOp.charAt(0) == INSERT0 && op == UPDATE0) {
        return;
      }
      ps = con.prepareStatement("DELETE FROM " + ciName + " WHERE " + pkCond);
      try {
        DBUtils.setPreparedStmtParametersPkOnly(ps, 1, rs, rsIndex, srcColInfos, tgtColInfos, rowTraceBuffer);
        ps.executeUpdate();
      } finally {
        DBUtils.close(ps);
      }
    }
    ps = con.prepareStatement("INSERT INTO " + ciName + " ("
      + DBUtils.getColumnNames(mirrorPkColInfos, ",", null, false, false) + ", DSYCHGTYPE) VALUES ("
      + DBUtils.getQuestionMarksForColumns(mirrorPkColInfos.size(), ",") + ", ?)");
    try {
      DBUtils.setPreparedStmtParametersPkOnly(ps, 1, rs, rsIndex, srcColInfos, tgtColInfos, rowTraceBuffer);
      ps.setString(mirrorPkColInfos.size() + 1, String.valueOf(op));
      ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  /** Selects the keys, the client ('') and the deleted flag of all recorded changes. */
  public String getIdentifyChangesSQL(String iMirrorName) {
    try {
      RDbTableInfo tableInfo = findMirrorTableInfo(iMirrorName);
      return "SELECT " + DBUtils.getColumnNames(tableInfo.getReplicatedPrimaryKeyColumns(), ",", null, false, false)
        + ", '' CLIENT, CASE DSYCHGTYPE WHEN 'D' THEN 1 ELSE 0 END DSYDELETED FROM "
        + getCITableName(getMirrorSuffix(tableInfo));
    } catch (SQLException se) {
      logDatabaseError("getIdentifyChangesSQL", se);
      throw new RuntimeException(se.toString());
    }
  }

  /** Selects the keys of the recorded changes of one type (iChgType: its SQL literal, e.g. 'D'). */
  protected String getIdentifyChangesSQL(String iMirrorName, String iChgType) {
    try {
      RDbTableInfo tableInfo = findMirrorTableInfo(iMirrorName);
      return "SELECT " + DBUtils.getColumnNames(tableInfo.getReplicatedPrimaryKeyColumns(), ",", null, false, false)
        + " FROM " + getCITableName(getMirrorSuffix(tableInfo)) + " WHERE DSYCHGTYPE=" + iChgType;
    } catch (SQLException se) {
      logDatabaseError("getIdentifyChangesSQL", se);
      throw new RuntimeException(se.toString());
    }
  }

  public String getIdentifyDeletesSQL(String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "'D'");
  }

  public String getIdentifyInsertsSQL(String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "'I'");
  }

  public String getIdentifyRejectsSQL(String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "'R'");
  }

  public String getIdentifyUpdatesSQL(String iMirrorName) {
    return getIdentifyChangesSQL(iMirrorName, "'U'");
  }

  /** Empties the change id table once the table manager has moved its rows into TVyyy. */
  public void replicateComplete(Connection iConnection, RDbTableInfo iTableInfo) throws Exception {
    String mirSuffix = getMirrorSuffix(iTableInfo);
    if (mirSuffix != null && tableExists(iConnection, getCITableName(mirSuffix))) {
      executeUpdate(iConnection, "DELETE FROM " + getCITableName(mirSuffix), "replicateComplete");
      if (!iConnection.getAutoCommit()) {
        iConnection.commit();
      }
    }
  }

  public void replicateComplete(Connection iConnection) throws Exception {
    if (autoTableCompletion_) {
      for (int i = 0; i < mirrorTableInfos_.length; i++) {
        replicateComplete(iConnection, mirrorTableInfos_[i]);
      }
    }
  }

  //--------------------------------------------------------------------------------------
  // Versions

  /** Sets the fields describing the table pair replicated now. */
  protected void setTableContext(RDbTableInfo iMasTabInfo, MirrorTableInfo iMirTabInfo) throws SQLException {
    masterTableInfo = iMasTabInfo;
    mirrorTableInfo = iMirTabInfo;
    SubTable mas = (SubTable) iMasTabInfo;
    setMirrorId(((SubTable) iMirTabInfo).getFullTargetTableName());
    masterSuffix = lookupMasterSuffix(mas.getSourceSchema(), mas.getSourceTable());
    mirrorSuffix = (String) mirrorReaderIdMap.get(mirrorId_);
    if (mirrorSuffix == null) {
      mirrorSuffix = getMirrorSuffix(iMirTabInfo);
      mirrorReaderIdMap.put(mirrorId_, mirrorSuffix);
    }
    mirrorReaderId = mirrorSuffix;
    mirrorColInfos = iMirTabInfo.getReplicatedColumns();
    masterColInfos = new ArrayList(mirrorColInfos.size());
    mirrorPkColInfos = new ArrayList();
    masterPkColInfos = new ArrayList();
    mirrorNonPkColInfos = new ArrayList();
    masterNonPkColInfos = new ArrayList();
    for (int i = 0; i < mirrorColInfos.size(); i++) {
      RDbColumnInfo mirCol = (RDbColumnInfo) mirrorColInfos.get(i);
      RDbColumnInfo masCol = getMasterColumnInfo(mirCol, iMasTabInfo);
      masterColInfos.add(masCol);
      if (mirCol.isPrimaryKey()) {
        mirrorPkColInfos.add(mirCol);
        masterPkColInfos.add(masCol);
      } else {
        mirrorNonPkColInfos.add(mirCol);
        masterNonPkColInfos.add(masCol);
      }
    }
  }

  /** The version in DSYCVxxx of the client (SERVER or a mirror), or -1 when it has no row. */
  protected int selectVersionFromCVxxx(Connection con, String iClient) throws SQLException {
    PreparedStatement ps = con.prepareStatement("SELECT DSYVERSION FROM " + CLIENT_VERSION_TABLE_PREFIX
                                                + masterSuffix + " WHERE DSYCLIENT=?");
    ResultSet rs = null;
    try {
      ps.setString(1, iClient);
      rs = ps.executeQuery();
      return rs.next() ? rs.getInt(1) : -1;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(ps);
    }
  }

  protected void updateCVxxxServerVersion(Connection con) throws SQLException {
    executeUpdate(con, "UPDATE " + CLIENT_VERSION_TABLE_PREFIX + masterSuffix
                  + " SET DSYVERSION=DSYVERSION+1 WHERE DSYCLIENT='SERVER'", "updateCVxxxServerVersion");
  }

  /** Writes the last downloaded version of this mirror table. */
  protected void updateCVxxxMirrorVersion(Connection con, int iVersion) throws SQLException {
    PreparedStatement ps = con.prepareStatement("UPDATE " + CLIENT_VERSION_TABLE_PREFIX + masterSuffix
                                                + " SET DSYVERSION=? WHERE DSYCLIENT=?");
    try {
      ps.setInt(1, iVersion);
      ps.setString(2, mirrorId_);
      if (ps.executeUpdate() == 0) {
        DBUtils.close(ps);
        ps = con.prepareStatement("INSERT INTO " + CLIENT_VERSION_TABLE_PREFIX + masterSuffix
                                  + " (DSYVERSION, DSYCLIENT) VALUES (?, ?)");
        ps.setInt(1, iVersion);
        ps.setString(2, mirrorId_);
        ps.executeUpdate();
      }
    } finally {
      DBUtils.close(ps);
    }
    mirrorVersionMap.put(mirrorId_, new Integer(iVersion));
  }

  /**
   * Locks the master table, closes the current version and commits. Changes stamped up to the
   * returned version are complete; later changes get a higher version.
   */
  protected int incrementVersion(Connection con) throws SQLException {
    lockMasterTable(con, ((SubTable) masterTableInfo).getFullSourceTableName());
    updateCVxxxServerVersion(con);
    int currentVersion = selectVersionFromCVxxx(con, "SERVER") - 1;
    con.commit();
    return currentVersion;
  }

  /** The version this mirror table downloaded last, -1 before the first download. */
  protected int getMirrorVersion() throws SQLException {
    Integer version = (Integer) mirrorVersionMap.get(mirrorId_);
    if (version == null) {
      version = new Integer(selectVersionFromCVxxx(master_, mirrorId_));
      mirrorVersionMap.put(mirrorId_, version);
    }
    return version.intValue();
  }

  public boolean isDownloadFirstTime() throws SQLException {
    return getMirrorVersion() < 0;
  }

  //--------------------------------------------------------------------------------------
  // Row statements

  private String masterName() {
    return ((SubTable) masterTableInfo).getFullSourceTableName();
  }

  private String mirrorName() {
    return ((SubTable) mirrorTableInfo).getFullTargetTableName();
  }

  private String stName() {
    return DSYDatabase.getSchema() + ".ST" + mirrorSuffix;
  }

  private String traced(String iMethodName, String iSql) {
    if (DSYUtilities.tracingSQL()) {
      DSYUtilities.traceSQL(getClass().getName(), iMethodName, null, iSql);
    }
    return iSql;
  }

  protected String sqlInsertRowIntoMaster() {
    return traced("sqlInsertRowIntoMaster", "INSERT INTO " + masterName() + " ("
      + DBUtils.getColumnNames(masterColInfos, ",", null, false, false) + ") VALUES ("
      + DBUtils.getQuestionMarksForColumns(masterColInfos.size(), ",") + ")");
  }

  /** Non-key columns in the SET list first, then the keys in the WHERE clause. */
  protected String sqlUpdateMasterRow() {
    return traced("sqlUpdateMasterRow", "UPDATE " + masterName() + " SET "
      + DBUtils.getColumnNames(masterNonPkColInfos, "=?,", null, false, false) + "=? WHERE "
      + DBUtils.getColumnEqualityStringWithRightSideQMarks(masterPkColInfos, null));
  }

  protected String sqlDeleteRowFromMaster() {
    return traced("sqlDeleteRowFromMaster", "DELETE FROM " + masterName() + " WHERE "
      + DBUtils.getColumnEqualityStringWithRightSideQMarks(masterPkColInfos, null));
  }

  protected String sqlSelectRowFromMasterForUpdate() {
    return traced("sqlSelectRowFromMasterForUpdate", "SELECT "
      + DBUtils.getColumnNames(masterColInfos, ",", null, false, false) + " FROM " + masterName()
      + addRRIsolationClause(new StringBuffer(" WHERE ").append(
          DBUtils.getColumnEqualityStringWithRightSideQMarks(masterPkColInfos, null))));
  }

  /** All master rows of the master-to-mirror filter. */
  protected String sqlSelectFilteredRowsFromMaster() {
    String filter = ((SubTable) masterTableInfo).getWhereClauseMasterToMirror();
    StringBuffer where = new StringBuffer();
    if (filter != null && filter.trim().length() > 0) {
      where.append(" WHERE ").append(filter);
    }
    return traced("sqlSelectFilteredRowsFromMaster", "SELECT "
      + DBUtils.getColumnNames(masterColInfos, ",", null, false, false) + " FROM " + masterName() + where);
  }

  /** Inserts the row at rsIndex (replicated mirror columns) into the master table. */
  protected int insertRowIntoMaster(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    if (pStmtInsertRowIntoMaster == null) {
      pStmtInsertRowIntoMaster = con.prepareStatement(sqlInsertRowIntoMaster());
    }
    DBUtils.setPreparedStmtParameters(pStmtInsertRowIntoMaster, 1, rs, rsIndex, mirrorColInfos,
                                      masterColInfos, rowTraceBuffer);
    return pStmtInsertRowIntoMaster.executeUpdate();
  }

  protected int updateMasterRow(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    if (masterNonPkColInfos.size() == 0) {
      return 1;
    }
    if (pStmtUpdateMasterRow == null) {
      pStmtUpdateMasterRow = con.prepareStatement(sqlUpdateMasterRow());
    }
    DBUtils.setPreparedStmtParameters(pStmtUpdateMasterRow, 1 + masterNonPkColInfos.size(), 1, rs,
                                      rsIndex, mirrorColInfos, masterColInfos, rowTraceBuffer);
    return pStmtUpdateMasterRow.executeUpdate();
  }

  /** Deletes the master row of the keys at rsIndex (mirror key columns). */
  protected int deleteRowFromMaster(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    if (pStmtDeleteRowFromMaster == null) {
      pStmtDeleteRowFromMaster = con.prepareStatement(sqlDeleteRowFromMaster());
    }
    DBUtils.setPreparedStmtParameters(pStmtDeleteRowFromMaster, 1, rs, rsIndex, mirrorPkColInfos,
                                      masterPkColInfos, rowTraceBuffer);
    return pStmtDeleteRowFromMaster.executeUpdate();
  }

  /** Selects the master row of the keys at rsIndex; its columns follow masterColInfos. */
  protected ResultSet selectRowFromMasterForUpdate(Connection con, ResultSet rs, int rsIndex)
  throws SQLException {
    if (pStmtSelectRowFromMasterForUpdate == null) {
      pStmtSelectRowFromMasterForUpdate = con.prepareStatement(sqlSelectRowFromMasterForUpdate());
    }
    DBUtils.setPreparedStmtParameters(pStmtSelectRowFromMasterForUpdate, 1, rs, rsIndex,
                                      mirrorPkColInfos, masterPkColInfos, rowTraceBuffer);
    return pStmtSelectRowFromMasterForUpdate.executeQuery();
  }

  /** Selects the mirror row of the keys at rsIndex; its columns follow mirrorColInfos. */
  protected ResultSet selectRowFromMirror(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    PreparedStatement ps = con.prepareStatement(traced("selectRowFromMirror", "SELECT "
      + DBUtils.getColumnNames(mirrorColInfos, ",", null, false, false) + " FROM " + mirrorName()
      + " WHERE " + DBUtils.getColumnEqualityStringWithRightSideQMarks(mirrorPkColInfos, null)));
    DBUtils.setPreparedStmtParameters(ps, 1, rs, rsIndex, mirrorPkColInfos, mirrorPkColInfos, rowTraceBuffer);
    return ps.executeQuery();
  }

  /** Inserts the master row at rsIndex (columns of masterColInfos) into the mirror table. */
  protected int insertRowIntoMirror(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    PreparedStatement ps = con.prepareStatement(traced("insertRowIntoMirror", "INSERT INTO " + mirrorName()
      + " (" + DBUtils.getColumnNames(mirrorColInfos, ",", null, false, false) + ") VALUES ("
      + DBUtils.getQuestionMarksForColumns(mirrorColInfos.size(), ",") + ")"));
    try {
      DBUtils.setPreparedStmtParameters(ps, 1, rs, rsIndex, masterColInfos, mirrorColInfos, rowTraceBuffer);
      return ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  /** Updates the mirror row from the master row at rsIndex (columns of masterColInfos). */
  protected int updateMirrorRow(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    if (mirrorNonPkColInfos.size() == 0) {
      return 1;
    }
    PreparedStatement ps = con.prepareStatement(traced("updateMirrorRow", "UPDATE " + mirrorName() + " SET "
      + DBUtils.getColumnNames(mirrorNonPkColInfos, "=?,", null, false, false) + "=? WHERE "
      + DBUtils.getColumnEqualityStringWithRightSideQMarks(mirrorPkColInfos, null)));
    try {
      DBUtils.setPreparedStmtParameters(ps, 1 + mirrorNonPkColInfos.size(), 1, rs, rsIndex,
                                        masterColInfos, mirrorColInfos, rowTraceBuffer);
      return ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  /** Deletes the mirror row whose keys are the key columns of srcColInfos, read from rsIndex. */
  protected int deleteRowFromMirror(Connection con, ResultSet rs, int rsIndex, List srcColInfos,
                                    List tgtColInfos) throws SQLException {
    List tgtPk = new ArrayList();
    for (int i = 0; i < tgtColInfos.size(); i++) {
      if (((RDbColumnInfo) tgtColInfos.get(i)).isPrimaryKey()) {
        tgtPk.add(tgtColInfos.get(i));
      }
    }
    PreparedStatement ps = con.prepareStatement(traced("deleteRowFromMirror", "DELETE FROM " + mirrorName()
      + " WHERE " + DBUtils.getColumnEqualityStringWithRightSideQMarks(tgtPk, null)));
    try {
      DBUtils.setPreparedStmtParametersPkOnly(ps, 1, rs, rsIndex, srcColInfos, tgtColInfos, rowTraceBuffer);
      return ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  //--------------------------------------------------------------------------------------
  // Staging table, history table and tuple version table rows

  /** Counts the accepted staged changes of one operation for this sync window. */
  protected int selectRowCountFromST(Connection con, char op) throws SQLException {
    PreparedStatement ps = con.prepareStatement(traced("selectRowCountFromST", "SELECT COUNT(*) FROM "
      + stName() + " WHERE OP=? AND SWVER=? AND ACCEPT>=0"));
    ResultSet rs = null;
    try {
      ps.setString(1, String.valueOf(op));
      ps.setInt(2, swv);
      rs = ps.executeQuery();
      rs.next();
      return rs.getInt(1);
    } finally {
      DBUtils.close(rs);
      DBUtils.close(ps);
    }
  }

  /** Selects CLIENT and the keys (from column 2) of the accepted staged changes of one operation. */
  protected ResultSet selectRowsFromSTyyy(Connection con, char op) throws SQLException {
    String keys = DBUtils.getColumnNames(mirrorPkColInfos, ",", "$", false, false);
    PreparedStatement ps = con.prepareStatement(traced("selectRowsFromSTyyy", "SELECT CLIENT, " + keys
      + " FROM " + stName() + " WHERE OP=? AND SWVER=? AND ACCEPT>=0 ORDER BY " + keys));
    ps.setString(1, String.valueOf(op));
    ps.setInt(2, swv);
    return ps.executeQuery();
  }

  private String stKeyCondition() {
    return DBUtils.getColumnEqualityStringWithRightSideQMarks(mirrorPkColInfos, "$")
      + " AND SWVER=? AND CLIENT=?";
  }

  protected void updateSTyyyRowToBeReject(Connection con, ResultSet rs, int rsIndex, String iClient,
                                          int iAccept, String iRejectCode) throws SQLException {
    PreparedStatement ps = con.prepareStatement(traced("updateSTyyyRowToBeReject", "UPDATE " + stName()
      + " SET ACCEPT=?, REJECTCODE=? WHERE " + stKeyCondition()));
    try {
      ps.setInt(1, iAccept);
      ps.setString(2, iRejectCode);
      DBUtils.setPreparedStmtParameters(ps, 3, rs, rsIndex, mirrorPkColInfos, mirrorPkColInfos, rowTraceBuffer);
      ps.setInt(3 + mirrorPkColInfos.size(), swv);
      ps.setString(4 + mirrorPkColInfos.size(), iClient);
      ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  protected void deleteRowFromSTyyy(Connection con, ResultSet rs, int rsIndex, String iClient)
  throws SQLException {
    PreparedStatement ps = con.prepareStatement(traced("deleteRowFromSTyyy", "DELETE FROM " + stName()
      + " WHERE " + stKeyCondition()));
    try {
      DBUtils.setPreparedStmtParameters(ps, 1, rs, rsIndex, mirrorPkColInfos, mirrorPkColInfos, rowTraceBuffer);
      ps.setInt(1 + mirrorPkColInfos.size(), swv);
      ps.setString(2 + mirrorPkColInfos.size(), iClient);
      ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  /**
   * Marks the history row of the keys at rsIndex as held by the reader, so that the change the
   * mirror uploaded is not downloaded back to it. iOldReaders is the readers list to extend;
   * null for the fresh row the trigger just wrote.
   */
  protected void updateHxxxReaders(Connection con, ResultSet rs, int rsIndex, String iOldReaders,
                                   String iReaderId, List srcPkColInfos, List tgtPkColInfos)
  throws SQLException {
    String readers = (iOldReaders == null ? ";" : iOldReaders) + iReaderId + ";";
    PreparedStatement ps = con.prepareStatement(traced("updateHxxxReaders", "UPDATE "
      + MASTER_HISTORY_TABLE_PREFIX + masterSuffix + " SET DSYREADERS=? WHERE "
      + DBUtils.getColumnEqualityStringWithRightSideQMarks(tgtPkColInfos, null)));
    try {
      ps.setString(1, readers);
      DBUtils.setPreparedStmtParameters(ps, 2, rs, rsIndex, srcPkColInfos, tgtPkColInfos, rowTraceBuffer);
      ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
  }

  /** Records an accepted client change in TVyyy for this sync window. */
  protected void recordChangeInTVyyy(Connection con, ResultSet rs, int rsIndex, char op, String iClient,
                                     List srcPkColInfos, List tgtPkColInfos) throws SQLException {
    String tvName = DSYDatabase.getSchema() + ".TV" + mirrorSuffix;
    int deleted = (op == DELETE0) ? 1 : 0;
    PreparedStatement ps = con.prepareStatement(traced("recordChangeInTVyyy", "UPDATE " + tvName
      + " SET VERSION=?, DELETED=?, CLIENT=? WHERE "
      + DBUtils.getColumnEqualityStringWithRightSideQMarks(tgtPkColInfos, "$")));
    int n;
    try {
      ps.setInt(1, swv);
      ps.setInt(2, deleted);
      ps.setString(3, iClient);
      DBUtils.setPreparedStmtParameters(ps, 4, rs, rsIndex, srcPkColInfos, tgtPkColInfos, rowTraceBuffer);
      n = ps.executeUpdate();
    } finally {
      DBUtils.close(ps);
    }
    if (n == 0) {
      ps = con.prepareStatement(traced("recordChangeInTVyyy", "INSERT INTO " + tvName + " (SRID, "
        + DBUtils.getColumnNames(tgtPkColInfos, ",", "$", false, false) + ", VERSION, DELETED, CLIENT) VALUES ('0', "
        + DBUtils.getQuestionMarksForColumns(tgtPkColInfos.size(), ",") + ", ?, ?, ?)"));
      try {
        DBUtils.setPreparedStmtParameters(ps, 1, rs, rsIndex, srcPkColInfos, tgtPkColInfos, rowTraceBuffer);
        int i = tgtPkColInfos.size();
        ps.setInt(i + 1, swv);
        ps.setInt(i + 2, deleted);
        ps.setString(i + 3, iClient);
        ps.executeUpdate();
      } finally {
        DBUtils.close(ps);
      }
    }
  }

  /**
   * Whether the master changed the row of the keys at rsIndex since this mirror table downloaded
   * last: a history row newer than its version that it does not hold yet.
   */
  protected boolean conflictExists(Connection con, ResultSet rs, int rsIndex) throws SQLException {
    PreparedStatement ps = con.prepareStatement(traced("conflictExists", "SELECT COUNT(*) FROM "
      + MASTER_HISTORY_TABLE_PREFIX + masterSuffix + " WHERE "
      + DBUtils.getColumnEqualityStringWithRightSideQMarks(masterPkColInfos, null)
      + " AND DSYT>? AND DSYREADERS NOT LIKE ?"));
    ResultSet countRs = null;
    try {
      DBUtils.setPreparedStmtParameters(ps, 1, rs, rsIndex, mirrorPkColInfos, masterPkColInfos, rowTraceBuffer);
      ps.setInt(masterPkColInfos.size() + 1, getMirrorVersion());
      ps.setString(masterPkColInfos.size() + 2, "%;" + mirrorReaderId + ";%");
      countRs = ps.executeQuery();
      return countRs.next() && countRs.getInt(1) > 0;
    } finally {
      DBUtils.close(countRs);
      DBUtils.close(ps);
    }
  }

  /** A client deleted a row the master no longer has: the delete is taken as done. */
  protected void handleRedundantDelete(Connection masterCon, Connection mirrorCon, ResultSet rs,
                                       int rsIndex, String iClient) throws SQLException {
    updateHxxxReaders(masterCon, rs, rsIndex, null, mirrorReaderId, mirrorPkColInfos, masterPkColInfos);
    recordChangeInTVyyy(mirrorCon, rs, rsIndex, DELETE0, iClient, mirrorPkColInfos, mirrorPkColInfos);
  }

  //--------------------------------------------------------------------------------------
  // Replication

  /**
   * Uploads the accepted client changes of the table: inserts and updates in the first pass
   * (parents first), deletes in the second pass (children first).
   */
  protected void upload(RDbTableInfo iMasTabInfo, MirrorTableInfo iMirTabInfo, boolean iIsUpload,
                        boolean iIsRecovery) throws SQLException {
    setTableContext(iMasTabInfo, iMirTabInfo);
    if (mirrorSuffix == null || !tableExists(mirror_, stName())) {
      traceInfo("upload", "No staging table for " + mirrorName());
      return;
    }
    try {
      if (iIsUpload) {
        uploadInserts(iIsRecovery);
        uploadUpdates(iIsRecovery);
      } else {
        uploadDeletes(iIsRecovery);
      }
    } finally {
      postUpload();
    }
  }

  protected void uploadInserts(boolean iRecovery) throws SQLException {
    uploadChanges(INSERT0);
  }

  protected void uploadUpdates(boolean iRecovery) throws SQLException {
    uploadChanges(UPDATE0);
  }

  protected void uploadDeletes(boolean iRecovery) throws SQLException {
    uploadChanges(DELETE0);
  }

  /** Closes the statements prepared for the table. */
  protected void postUpload() {
    DBUtils.close(pStmtInsertRowIntoMaster);
    DBUtils.close(pStmtUpdateMasterRow);
    DBUtils.close(pStmtDeleteRowFromMaster);
    DBUtils.close(pStmtSelectRowFromMasterForUpdate);
    pStmtInsertRowIntoMaster = null;
    pStmtUpdateMasterRow = null;
    pStmtDeleteRowFromMaster = null;
    pStmtSelectRowFromMasterForUpdate = null;
  }

  /**
   * Applies the staged changes of one operation to the master. The master wins a conflict: the
   * client change is rejected and the mirror row is put back to the master row. Work is
   * committed every numOpsPerTransaction rows; a deadlock or timeout is retried twice.
   */
  private void uploadChanges(char op) throws SQLException {
    int numRowsToUpload = selectRowCountFromST(mirror_, op);
    int numRowsUploaded = 0;
    int numRetries = 0;
    while (numRowsUploaded < numRowsToUpload) {
      ResultSet rsST = null;
      Statement stmtST = null;
      int numUncommitted = 0;
      try {
        rsST = selectRowsFromSTyyy(mirror_, op);
        stmtST = rsST.getStatement();
        while (rsST.next()) {
          rowTraceBuffer.setLength(0);
          uploadRow(rsST, op);
          if (++numUncommitted == numOpsPerTransaction) {
            masterConnection.commit();
            mirrorConnection.commit();
            numRowsUploaded += numUncommitted;
            numUncommitted = 0;
            numRetries = 0;
          }
        }
        masterConnection.commit();
        mirrorConnection.commit();
        numRowsUploaded += numUncommitted;
        break;
      } catch (SQLException se) {
        if (isDeadlockOrTimeout(se) && numRetries++ < 2) {
          masterConnection.rollback();
          mirrorConnection.rollback();
        } else {
          DSYUtilities.traceError(getClass().getName(), "uploadChanges", rowTraceBuffer.toString());
          throw se;
        }
      } finally {
        DBUtils.close(rsST);
        DBUtils.close(stmtST);
      }
    }
  }

  private void uploadRow(ResultSet rsST, char op) throws SQLException {
    String client = rsST.getString(1);
    ResultSet rsMaster = selectRowFromMasterForUpdate(masterConnection, rsST, 2);
    ResultSet rsMirror = null;
    Statement mirrorStmt = null;
    try {
      boolean masterRowExists = rsMaster.next();
      boolean conflict = masterRowExists && conflictExists(masterConnection, rsST, 2);
      if (op == DELETE0 && !masterRowExists) {
        handleRedundantDelete(masterConnection, mirrorConnection, rsST, 2, client);
        deleteRowFromSTyyy(mirrorConnection, rsST, 2, client);
        return;
      }
      boolean accepted = false;
      if (!conflict && (op == INSERT0 ? !masterRowExists : masterRowExists)) {
        try {
          if (op == DELETE0) {
            accepted = deleteRowFromMaster(masterConnection, rsST, 2) > 0;
          } else {
            rsMirror = selectRowFromMirror(mirrorConnection, rsST, 2);
            mirrorStmt = rsMirror.getStatement(); // before next() may close the result set
            if (rsMirror.next()) {
              accepted = ((op == INSERT0) ? insertRowIntoMaster(masterConnection, rsMirror, 1)
                                          : updateMasterRow(masterConnection, rsMirror, 1)) > 0;
            }
          }
        } catch (SQLException se) {
          if (!isDataError(se)) {
            throw se;
          }
          traceInfo("uploadRow", "Rejected for " + se + " " + rowTraceBuffer);
        }
      }
      if (accepted) {
        updateHxxxReaders(masterConnection, rsST, 2, null, mirrorReaderId, mirrorPkColInfos, masterPkColInfos);
        recordChangeInTVyyy(mirrorConnection, rsST, 2, op, client, mirrorPkColInfos, mirrorPkColInfos);
        deleteRowFromSTyyy(mirrorConnection, rsST, 2, client);
      } else {
        // put the mirror row back to the master row and reject the client change
        if (!masterRowExists) {
          deleteRowFromMirror(mirrorConnection, rsST, 2, mirrorPkColInfos, mirrorPkColInfos);
          recordChangeInCI(mirrorConnection, rsST, 2, mirrorPkColInfos, DELETE0);
        } else if (op == DELETE0) {
          insertRowIntoMirror(mirrorConnection, rsMaster, 1);
          recordChangeInCI(mirrorConnection, rsMaster, 1, masterColInfos, INSERT0);
        } else {
          updateMirrorRow(mirrorConnection, rsMaster, 1);
          recordChangeInCI(mirrorConnection, rsMaster, 1, masterColInfos, UPDATE0);
        }
        updateSTyyyRowToBeReject(mirrorConnection, rsST, 2, client, -1, MASTER_CONFLICT);
      }
    } finally {
      DBUtils.close(rsMirror);
      DBUtils.close(mirrorStmt);
      DBUtils.close(rsMaster);
    }
  }

  /**
   * Downloads the master changes of the table into the mirror table: all filtered rows the first
   * time, then the history rows this mirror table does not hold yet.
   */
  protected void download(RDbTableInfo iMasTabInfo, MirrorTableInfo iMirTabInfo, boolean iIsRecovery)
  throws SQLException {
    setTableContext(iMasTabInfo, iMirTabInfo);
    if (mirrorSuffix == null) {
      traceInfo("download", "No suffix for " + mirrorName());
      return;
    }
    createCITableIfNeeded(mirror_);
    int lastVersion = getMirrorVersion();
    int currentVersion = incrementVersion(masterConnection);
    if (lastVersion < 0) {
      downloadFirstTime(iIsRecovery);
    } else {
      downloadGeneral(lastVersion, currentVersion);
    }
    updateCVxxxMirrorVersion(masterConnection, currentVersion);
    mirrorConnection.commit();
    masterConnection.commit();
  }

  /** Replaces the mirror table rows with the filtered master rows. */
  protected void downloadFirstTime(boolean iIsRecovery) throws SQLException {
    Statement del = mirrorConnection.createStatement();
    ResultSet rs = null;
    try {
      del.executeUpdate(traced("downloadFirstTime", "DELETE FROM " + mirrorName()));
    } finally {
      DBUtils.close(del);
    }
    Statement stmt = master_.createStatement();
    try {
      rs = stmt.executeQuery(sqlSelectFilteredRowsFromMaster());
      while (rs.next()) {
        rowTraceBuffer.setLength(0);
        insertRowIntoMirror(mirrorConnection, rs, 1);
        recordChangeInCI(mirrorConnection, rs, 1, masterColInfos, INSERT0);
      }
    } finally {
      DBUtils.close(rs);
      DBUtils.close(stmt);
    }
  }

  /** Applies the history rows stamped after iLastVersion up to iCurrentVersion. */
  protected void downloadGeneral(int iLastVersion, int iCurrentVersion) throws SQLException {
    String filter = ((SubTable) masterTableInfo).getWhereClauseMasterToMirror();
    StringBuffer sql = new StringBuffer("SELECT ")
      .append(DBUtils.getColumnNames(masterColInfos, ",", null, false, false))
      .append(", DSYCHGTYPE FROM ").append(MASTER_HISTORY_TABLE_PREFIX).append(masterSuffix)
      .append(" WHERE DSYT>? AND DSYT<=? AND DSYREADERS NOT LIKE ?");
    if (filter != null && filter.trim().length() > 0) {
      sql.append(" AND (DSYCHGTYPE='D' OR (").append(filter).append("))");
    }
    PreparedStatement ps = master_.prepareStatement(traced("downloadGeneral", sql.toString()));
    ResultSet rs = null;
    int chgTypeIndex = masterColInfos.size() + 1;
    try {
      ps.setInt(1, iLastVersion);
      ps.setInt(2, iCurrentVersion);
      ps.setString(3, "%;" + mirrorReaderId + ";%");
      rs = ps.executeQuery();
      while (rs.next()) {
        rowTraceBuffer.setLength(0);
        char chgType = rs.getString(chgTypeIndex).charAt(0);
        if (chgType == DELETE0) {
          if (deleteRowFromMirror(mirrorConnection, rs, 1, masterColInfos, mirrorColInfos) > 0) {
            recordChangeInCI(mirrorConnection, rs, 1, masterColInfos, DELETE0);
          }
        } else if (updateMirrorRow(mirrorConnection, rs, 1) > 0 && mirrorNonPkColInfos.size() > 0) {
          recordChangeInCI(mirrorConnection, rs, 1, masterColInfos, UPDATE0);
        } else {
          try {
            insertRowIntoMirror(mirrorConnection, rs, 1);
            recordChangeInCI(mirrorConnection, rs, 1, masterColInfos, INSERT0);
          } catch (SQLException se) {
            if (!isDataError(se)) {
              throw se;
            }
            traceInfo("downloadGeneral", "row already in the mirror: " + se);
          }
        }
      }
    } finally {
      DBUtils.close(rs);
      DBUtils.close(ps);
    }
  }

  //--------------------------------------------------------------------------------------
  // Migration of the infrastructure of JDBC replication 8.1.2 and earlier

  /**
   * Brings the source objects of masterTableInfo to this level: the history table gets the
   * DSYREADERS column, the table its version table DSYCVxxx, and the triggers are created again.
   *
   * @return false when the table was already at this level
   */
  protected boolean reviseInfrastructure(String iTableSpace) throws Exception {
    SubTable st = (SubTable) masterTableInfo;
    String schema = st.getSourceSchema();
    String table = st.getSourceTable();
    String suffix = selectSuffixFromRC(master_, schema, table, TABLE_TYPE);
    if (suffix == null) {
      suffix = selectSuffixFromRC(master_, schema, table, MASTER_HISTORY_TABLE_TYPE);
      if (suffix == null) {
        return false;
      }
      int refCount = getRefCount(schema, table, MASTER_HISTORY_TABLE_TYPE);
      PreparedStatement ps = master_.prepareStatement("UPDATE " + REF_COUNT_TABLE
        + " SET type=? WHERE schemaName=? AND objName=? AND type=?");
      try {
        ps.setString(1, TABLE_TYPE);
        ps.setString(2, schema);
        ps.setString(3, table);
        ps.setString(4, MASTER_HISTORY_TABLE_TYPE);
        ps.executeUpdate();
      } finally {
        DBUtils.close(ps);
      }
      traceInfo("reviseInfrastructure", "refCount=" + refCount);
    }
    String cvTable = CLIENT_VERSION_TABLE_PREFIX + suffix;
    if (tableExists(master_, cvTable)) {
      return false;
    }
    String historyTable = MASTER_HISTORY_TABLE_PREFIX + suffix;
    executeUpdate(master_, "ALTER TABLE " + historyTable + " ADD DSYREADERS " + getHxxxReadersColumnType()
                  + " DEFAULT ';' NOT NULL", "reviseInfrastructure");
    createTable(master_, cvTable, "DSYCLIENT VARCHAR(254) NOT NULL PRIMARY KEY, DSYVERSION INT NOT NULL", iTableSpace);
    executeUpdate(master_, "INSERT INTO " + cvTable + " (DSYCLIENT, DSYVERSION) VALUES ('SERVER', 1)", "reviseInfrastructure");
    dropTriggers(schema, suffix);
    createTriggers(schema, table, historyTable, toArray(masterTableInfo.getSourcePrimaryKeyColumns()),
                   toArray(masterTableInfo.getSourceNonPrimaryKeyColumns()), suffix);
    return true;
  }

  /** Whether global source objects of the old level (DSYSWV) are still there. */
  protected boolean needToRevisePerDatabaseObjects(Connection con) throws SQLException {
    return tableExists(con, SWV_TABLE);
  }

  /** Commits the revision work of the source and mirror connections. */
  protected void postReviseInfrastructure() throws SQLException {
    if (master_ != null && !master_.getAutoCommit()) {
      master_.commit();
    }
    if (mirror_ != null && !mirror_.getAutoCommit()) {
      mirror_.commit();
    }
  }
}
