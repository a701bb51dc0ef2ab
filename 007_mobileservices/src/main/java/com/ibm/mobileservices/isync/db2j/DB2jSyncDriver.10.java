package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ConflictReader;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

class DB2jSyncDriver extends JavaCommonISync
    implements ISyncDriver {
  private boolean cloudscapeDB2 = false;
  private String  targetJdbcUrl = "jdbc:db2j:syncDB;create=true";
  protected Connection conn          = null;
  /**
   * Keyed by JDBC URL, so each subscription directory opens one connection and reuses it.
   */
  private Properties   connCache       = new Properties(); //Map specific database directory with opened Connection
  protected String targetDir = null;
  protected String subsTargetUrl = null;
  private ISyncEvent syncEvent;

  /**
   * Builds five after-update triggers on one table. pkColNames has numCols entries, with null at
   * each non-key position, and colNames is read in the same positions. Every history row holds the
   * column values in colNames order, then a change-type code, then 0.
   */
  protected void createUpdateTriggers(String schema, String tableName, int numCols, String[] pkColNames, String[] colNames, Statement stmt, String masterHistory, String indexBaseName) throws SQLException {
    String func = "createUpdateTriggers";
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func, "");
    String schemaTableName = tableName;
    if(schema != null) {
      // The table name is quoted, which keeps its case, but only when a schema is given. Without a
      // schema the name is used as passed.
      schemaTableName = new StringBuffer().append(schema).append(".\"").append(tableName).append("\"").toString();
    }
    // u1 to u3 fire only when a key column is updated. u1 records the new key values as an 'F'
    // row.
    String cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "1")).append(" after update of ").toString();
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing new as n for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
    cmd = writeCommaCols(cmd, numCols, "n.", colNames);
    cmd = new StringBuffer().append(cmd).append(", 'F', 0)").toString();
    traceln(func, new StringBuffer().append("Update1: ").append(cmd).toString());
    executeUpdate(cmd, "UPDATE 1", stmt);

    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "2")).append(" after update of ").toString();
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing new as n old as o for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    // u2 marks 'F' rows matching the new key as 'Failed', but only when some key column really
    // changed. For keys ID and K the condition is "n.ID = ID and n.K = K and (n.ID <> o.ID or n.K
    // <> o.K) and dsychgtype='F'".
    cmd = new StringBuffer().append(cmd).append(" update ").append(masterHistory).append(" set dsychgtype='Failed' where ").toString();
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append("n.").append(pkColNames[i]).append(" = ").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and (").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk) {
        cmd = new StringBuffer().append(cmd).append(" or ").toString();
      }
      cmd = new StringBuffer().append(cmd).append("n.").append(pkColNames[i]).append(" <> o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(") and dsychgtype='F'").toString();
    traceln(func, new StringBuffer().append("Update2: ").append(cmd).toString());
    executeUpdate(cmd, "UPDATE 2", stmt);
    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "3")).append(" after update of ").toString();
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing new as n old as o for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    // u3 deletes any 'F' rows still left for the new key, so the order of u2 and u3 decides what
    // remains.
    cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append("n.").append(pkColNames[i]).append(" = ").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='F'").toString();
    traceln(func, new StringBuffer().append("Update3: ").append(cmd).toString());
    executeUpdate(cmd, "UPDATE 3", stmt);
    // u4 and u5 list only non-key columns. When every column is part of the key, the column list
    // would be empty and invalid SQL, so both triggers are skipped.
    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "4")).append(" after update of ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null) {
        if(wrotePk)
          cmd = new StringBuffer().append(cmd).append(", ").toString();
        cmd = new StringBuffer().append(cmd).append(colNames[i]).toString();
        wrotePk = true;
      }
    }
//    If there are any non-primary key columns in the table, add the trigger
    if(wrotePk) {
      cmd = referencingClause(cmd, schemaTableName, "old", "o");
      // u4 removes the old 'U' row for the key before u5 inserts the new one, so each key keeps
      // one 'U' row.
      cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where dsychgtype = 'U' and ").toString();
      cmd = writeQualification(cmd, numCols, "o.", pkColNames);
      if(wrotePk) {
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15)
          traceln(func, new StringBuffer().append("Update NPK 4: ").append(cmd).toString());
        executeUpdate(cmd, "UPDATE NPK 4", stmt);
      }
    }
    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "5")).append(" after update of ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null) {
        if(wrotePk)
          cmd = new StringBuffer().append(cmd).append(", ").toString();
        cmd = new StringBuffer().append(cmd).append(colNames[i]).toString();
        wrotePk = true;
      }
    }
//    If there are any non-primary key columns in the table, add the trigger
    if(wrotePk) {
      cmd = referencingClause(cmd, schemaTableName, "new", "n");
      cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
      cmd = writeCommaCols(cmd, numCols, "n.", colNames);
      cmd = new StringBuffer().append(cmd).append(", 'U', 0)").toString();
      if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15)
        traceln(func, new StringBuffer().append("Update NPK 5: ").append(cmd).toString());
      executeUpdate(cmd, "UPDATE NPK 5", stmt);
    }
  }

  /**
   * Builds three after-delete triggers that keep one history row per deleted key. Triggers on the
   * same event fire in creation order, so d1, d2 and d3 depend on being created in that order.
   */
  protected void createDeleteTriggers(String schema, String tableName, int numCols, String[] pkColNames, String[] colNames, Statement stmt, String masterHistory, String indexBaseName) throws SQLException {
    String func = "createDeleteTriggers";
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func, "");
    String schemaTableName = tableName;
    if(schema != null) {
      schemaTableName = new StringBuffer().append(schema).append(".\"").append(tableName).append("\"").toString();
    }
    // d1 clears earlier history rows for the deleted key when a 'D' row already exists or no 'I'
    // row exists, so the 'D' row that d2 adds is the only one left.
    String cmd = new StringBuffer().append("create trigger ").append(triggerName("d", schema, indexBaseName, "1")).append(" after delete ").toString();
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where ").toString();
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    // Unqualified key names refer to masterHistory's columns and "o." refers to the deleted row.
    // The same key match is repeated inside each count subquery.
    cmd = new StringBuffer().append(cmd).append(" and (((select count(dsychgtype) from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='D') > 0) or ((select count(dsychgtype) from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='I') = 0))").toString();
    traceln(func, new StringBuffer().append("DELETE 1: ").append(cmd).toString());
    executeUpdate(cmd, "DELETE 1", stmt);
    cmd = new StringBuffer().append("create trigger ").append(triggerName("d", schema, indexBaseName, "2")).append(" after delete ").toString();

    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
    cmd = writeCommaCols(cmd, numCols, "o.", colNames);
    cmd = new StringBuffer().append(cmd).append(", 'D', 0)").toString();
    traceln(func, new StringBuffer().append("DELETE 2: ").append(cmd).toString());
    executeUpdate(cmd, "DELETE 2", stmt);
    // d3 removes every history row for the key once an 'I' row exists, including the 'D' row just
    // added. A row inserted and then deleted before a sync leaves no history.
    cmd = new StringBuffer().append("create trigger ").append(triggerName("d", schema, indexBaseName, "3")).append(" after delete ").toString();
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and ((select count(dsychgtype) from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='I') > 0)").toString();
    traceln(func, new StringBuffer().append("DELETE 3: ").append(cmd).toString());
    executeUpdate(cmd, "DELETE 3", stmt);
  }
  /**
   * Builds a single after-insert trigger that records the new row as an 'I' history row. Its name
   * takes an empty suffix.
   */
  protected void createInsertTrigger(String schema, String tableName, int numCols, String[] pkColNames, String[] colNames, Statement stmt, String masterHistory, String indexBaseName) throws SQLException {
    String func = "createInsertTriggers";
    String schemaTableName = tableName;
    if(schema != null) {
      schemaTableName = new StringBuffer().append(schema).append(".\"").append(tableName).append("\"").toString();
    }
    String cmd = new StringBuffer().append("create trigger ").append(triggerName("i", schema, indexBaseName, "")).append(" after insert ").toString();
    cmd = referencingClause(cmd, schemaTableName, "new", "n");
    cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
    cmd = writeCommaCols(cmd, numCols, "n.", colNames);
    cmd = new StringBuffer().append(cmd).append(", 'I', 0)").toString();
    if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) traceln(func, new StringBuffer().append("INSERT: ").append(cmd).toString());
    executeUpdate(cmd, "INSERT", stmt);
  }
  /**
   * An "already exists" error is only traced, so trigger creation can be run again on a table that
   * already has its triggers. Any other SQLException is printed and rethrown.
   */
  protected void executeUpdate(String cmd, String which, Statement stmt) throws SQLException {
    String func = "executeUpdate";
    try {
      stmt.executeUpdate(cmd);
    }
    catch (SQLException sqle) {
      if(alreadyExist(sqle)) {
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
          traceln(func, new StringBuffer().append(" Trigger ").append(which).append(" already exists").toString());
        }
      }
      else {
        printSQLExceptions(sqle);
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 90) {
          traceln(func, (new StringBuffer().append(" Create ").append(which).append(" trigger failed ")).toString());
          printSQLExceptions(sqle);
        }
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) traceException(func, sqle);
        throw sqle;
      }
    }
  }
  /**
   * Accepts null and ignores any failure to close.
   */
  private void closeStatement(Statement stmt) {
    if(stmt == null)
      return;
    try {
      stmt.close();
    }
    catch (SQLException sqle) {
    }
  }
  /**
   * The name part is passed through fixName once it is longer than 16 characters. For example,
   * prefix "u", base "ORDERS" and suffix "1" with schema S give "S.uORDERS1".
   */
  protected String triggerName(String prefix, String schema, String tableName, String suffix) {
    if(tableName.length() > 16)
      tableName = fixName(tableName);
    if(schema == null)
      return new StringBuffer().append(prefix).append(tableName).append(suffix).toString();
    else
      return new StringBuffer().append(schema).append(".").append(prefix).append(tableName).append(suffix).toString();
  }
  protected String checkNameLength(String tableName) {
    if(tableName.length() > 16) {
      return fixName(tableName);
    }
    return tableName;
  }
  /**
   * Shortens a name step by step: underscores first, then uppercase A, E, I, O and U, stopping as
   * soon as it fits in 16 characters. Lowercase vowels are kept. For example,
   * MY_LONG_TABLE_NAME_XX (21) becomes MYLONGTABLENAMEXX (17) and then MYLONGTBLENMEXX (15).
   */
  protected String fixName(String name) {
    name = remove(name, "_");
    if(name.length() <= 16)
      return name;
    name = remove(name, "A");
    if(name.length() <= 16)
      return name;
    name = remove(name, "E");
    if(name.length() <= 16)
      return name;
    name = remove(name, "I");
    if(name.length() <= 16)
      return name;
    name = remove(name, "O");
    if(name.length() <= 16)
      return name;
    name = remove(name, "U");
    if(name.length() <= 16)
      return name;
    // As a last resort the end of the name is kept. A 20-character name loses its first 4
    // characters.
    int trunc = name.length() - 16;
    return name.substring(trunc);
  }
  private String remove(String n, String c) {
    int i = n.indexOf(c);
    if(i < 0)
      return n;
    try {
      do {
        n = new StringBuffer().append(n.substring(0, i)).append(n.substring(i + 1)).toString();
      }
      while((i = n.indexOf(c)) > 0);
    }
    catch (Exception e) {
    }
    return n;
  }
  /**
   * Appends " on T referencing old as o for each row ", plus MODE DB2SQL when cloudscapeDB2 is
   * set.
   */
  protected String referencingClause(String cmd, String schemaTableName, String oldNew, String refVar){
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing ").append(oldNew).toString();
    cmd = new StringBuffer().append(cmd).append(" as ").append(refVar).append(" for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    return cmd;
  }
  /**
   * Writes the non-null entries of the first numCols names, separated by commas and each prefixed
   * with refVar. {"ID", null, "K"} with "n." gives "n.ID, n.K". If all entries are null, nothing
   * is appended.
   */
  protected String writeCommaCols(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(", ").toString();
      if(refVar != null)
        cmd = new StringBuffer().append(cmd).append(refVar).toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).toString();
      wrotePk = true;
    }
    return cmd;
  }
//	Write out column segment for XML columns
  protected String writeCommaCols4XML(String cmd, int numCols, String refVar, String[] pkColNames, String[]typeNames) {
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(", ").toString();
      if(refVar != null)
        cmd = new StringBuffer().append(cmd).append(refVar).toString();
      if(0 == typeNames[i].compareToIgnoreCase("XML")) {
        cmd = new StringBuffer().append(cmd).append("xmlserialize(").toString();
        cmd = new StringBuffer().append(cmd).append(pkColNames[i]).toString();
        cmd = new StringBuffer().append(cmd).append(" as clob)").toString();
      } else {
        cmd = new StringBuffer().append(cmd).append(pkColNames[i]).toString();
      }
      wrotePk = true;
    }
    return cmd;
  }
//	Create qualification segment
  protected String writeQualification(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(refVar).append(pkColNames[i]).append(" = ").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    return cmd;
  }
  protected void closeTable(ISyncSubscription subscription) throws Exception {}
  ;
  int numRetries =0;
  /**
   * Reports no subscription and so sends subscription name null and type 0.
   */
  protected final int notifyListener(int eventCode, String subSetName, int eventType, Exception e, int progressPercent) {
    return notifyListener(eventCode, subSetName,(ISyncSubscription)null, eventType, e, progressPercent);
  }
  protected final int notifyListener(int eventCode, String subSetName, int eventType, ConflictReader listInfo) {
    // Uses the current progress field rather than a caller-supplied percent.
    return notifyListener(eventCode, subSetName, (ISyncSubscription) null, eventType, listInfo, progress);
  }
  protected final int notifyListener(int eventCode, String subSetName, ISyncSubscription sub, int eventType, Object listInfo, int progressPercent) {
    if(listener==null)	//	return 0 and do nothing if no listener specified
    			return 0;
    String subsName = null;
    int subsType = 0;
    if(sub != null) {
      subsName = sub.getName();
      // A subscription without a name is reported as "configentry".
      if(subsName == null)
        subsName = "configentry";
      subsType = sub.getSubsType();
    }
    // One ISyncEvent is reused and overwritten on every call, so a listener must not keep the
    // event after eventIssued returns.
    if(syncEvent == null) {
      syncEvent = new ISyncEvent(this,eventType,eventCode,subSetName,subsName,subsType,numRetries,progressPercent, listInfo);
    }
    else
      syncEvent.setEventValues(this,eventType,eventCode,subSetName,subsName,subsType,numRetries,progressPercent, listInfo);
    return(listener.eventIssued(syncEvent));
  }

  protected int notifyListenerQuery(int eventCode, String subSetName,
      ISyncSubscription subscription, int eventType)
      throws ISyncException {
    String func = "notifyListenerQuery";
    // The listener receives this one-element array as listInfo and may put a directory URL into
    // args[0]. That value is read only when it returns nonzero.
    String[] args = new String[1];
    int ret = notifyListener(eventCode, subSetName, subscription, eventType,
        args, progress);
//		Only the subscription directory query needs further handling
    if(eventCode != 5003)
      return ret;
    int subType = subscription.getSubsType();
//		If return code specified subscription dir - use new value
    if(ret == 0) {		//	Return code zero - disable
      // Clears the subscription target and switches back to the default connection. Subscriptions
      // other than type 101 are pointed at the default URL.
      subsTargetUrl = null;
      try {
        conn = this.getDefaultConnection();
      } catch (SQLException sqle) {
          throw new ISyncException(sqle.toString());
      }
      if(subType != 101) 
      subscription.setSubscriptionDir(targetJdbcUrl);
      return ret;
    }
//	Still have URL - check it
    subsTargetUrl = args[0];
    subscription.setSubscriptionDir(subsTargetUrl);
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
      traceln(func, new StringBuffer().append(" Got subsTargDir ").
          append(subsTargetUrl).toString());
    if(trace) traceln(new StringBuffer().append("DSYC000I: Application Subscription Target Directory ").append(subsTargetUrl).toString());
//	Exit early if APPLICATION (just had to get URL)
    if(subType == 101)
      return ret;
//	Otherwise change URL
    addPathToJdbcUrl(subsTargetUrl, targetDir);
    subscription.setSubsDirJdbcUrl(targetJdbcUrl);
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
      traceln(func, new StringBuffer().append(" New URL ").
          append(targetJdbcUrl).toString());
//	Now check to see if there is already an open connection
    Connection subConn = (Connection) connCache.get(targetJdbcUrl);
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
      traceln(func, (new StringBuffer().append("Cache returned ")).
          append(subConn).toString());
    }
    if(subConn == null) {
      try {
        // Opened only on a cache miss. If the connection fails, conn keeps its previous value and
        // nothing is cached.
        subConn = openJDBCDatabase(false);
      }
      catch (SQLException sqle) {
        traceln(func,
            (new StringBuffer()).append("Failed to connect to ")
                .append(targetJdbcUrl).toString());
        printSQLExceptions(sqle);
        throw new ISyncException(sqle.toString());
      }
      connCache.put(targetJdbcUrl, subConn);
    }
    conn = subConn;
    return(ret);
  }

}
