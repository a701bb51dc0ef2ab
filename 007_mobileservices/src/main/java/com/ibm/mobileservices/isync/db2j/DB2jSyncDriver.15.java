package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Driver for the db2j target. It copies collected sync statistics and trace rows from the control
 * database into the SYNC_* tables of the default database.
 */
class DB2jSyncDriver extends JavaCommonISync
                             implements ISyncDriver {

  /**
   * dbType 1 enables the targetDir URL handling and schema creation in getDefaultConnection.
   */
  protected short dbType = 1;
  private String targetJdbcUrl = "jdbc:db2j:syncDB;create=true";
  private String targetDbUserName = "db2admin";
  private String defaultJdbcUrl = null;
  private Properties connCache = new Properties();
  protected String targetDir;
  private int collectSubsStatCount;
  private int collectSyncStatCount;
  private int collectTraceCount;
  private int propogateSubsStatCount;
  private int propogateSyncStatCount;
  private int propogateTraceCount;

/**
 * Check the stats and trace table sizes.
 * If collectTables is true the row counts of the DSY_STATS, DSY_SUBS_STATS and
 * DSY_TRACE tables are read. Otherwise the rows of the SYNC_STATS, SYNC_SUBS_STATS
 * and SYNC_TRACE tables whose syncopid is not in the matching MH table are deleted
 * and the remaining rows are counted.
 * @param c database connection.
 * @param collectTables Check the collected control Database tables if true.
 * @return false if fails to check the table sizes, for example if the table does not exist
 */
  private boolean checkDefDbStatsSize(Connection c, boolean collectTables) {
    String func = "checkDefDbStatsSize";
    Statement stmt = null;
    try {
      stmt = c.createStatement();

      if (collectTables == true) {
        // Count the collected control database tables.
        collectSubsStatCount = collectSyncStatCount = collectTraceCount = -1;
        collectSubsStatCount = getTableCount(stmt, "DSY_STATS");
        collectSyncStatCount = getTableCount(stmt, "DSY_SUBS_STATS");
        collectTraceCount = getTableCount(stmt, "DSY_TRACE");
      }
      else {
        // If not the collected table then we are moving all tables.
        int cnt = 0;
        // Counts start at -1 so that any count not reached before a failure stays -1.
        propogateSubsStatCount = propogateSyncStatCount = propogateTraceCount = -1;
        // Rows whose syncopid no longer appears in the matching MH table are deleted before
        // counting, so the counts reflect only rows still referenced there.
        cnt = pruneTable(stmt, "delete from SYNC_STATS where syncopid not in (select syncopid from MHSYNC_STATS)");
        propogateSubsStatCount = getTableCount(stmt, "SYNC_STATS");

        cnt += pruneTable(stmt, "delete from SYNC_SUBS_STATS where syncopid not in (select syncopid from MHSYNC_SUBS_STATS)");
        propogateSyncStatCount = getTableCount(stmt, "SYNC_SUBS_STATS");

        cnt += pruneTable(stmt, "delete from SYNC_TRACE where syncopid not in (select syncopid from MHSYNC_TRACE)");
        propogateTraceCount = getTableCount(stmt, "SYNC_TRACE");

        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Pruned " + cnt + " rows");
      }
    }
    catch (SQLException sqle) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Insert to DSY_STATS failed");
        printSQLExceptions(sqle);
      }
      return false;
    }
    finally {
      closeStatement(stmt);
    }
    // The checked flag is set only after every statement succeeded; the catch above returns before
    // reaching it.
    if (collectTables == true)
      checkedCollectSize = true;
    else
      checkedPropogateSize = true;
    return true;
  }
  private int pruneTable(Statement stmt, String cmd)
    throws SQLException {
    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln("pruneTable", cmd);
    int i = stmt.executeUpdate(cmd);
    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln("pruneTable",  " Deleted " + i);
    return i;
  }
/**
 * Get the number of records in a table.
 * @param stmt database statement to execute count of table record
 * @param tableName name of the table to get the record count.
 * @return count of number of rows in table.
 */
  private int getTableCount(Statement stmt, String tableName)
    throws SQLException {
    String func = "getTableCount";
    ResultSet rs = null;
    // -1 is returned when the query fails or yields no row. Query failures are traced and
    // swallowed; only closing the result set can throw.
    int cnt = -1;
    try {
      rs = stmt.executeQuery("select count(*) from " + tableName);
      if (rs.next())
        cnt = rs.getInt(1);
    }
    catch (SQLException sqle) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "select of DSY_STATS failed");
        printSQLExceptions(sqle);
      }
      return cnt;
    }
    finally {
      if (rs != null) rs.close();
    }
    return cnt;
  }
/**
 * Open the connection for the trace/stats processing.
 * Connections are cached by their JDBC URL.
 */
  protected Connection getDefaultConnection()
    throws SQLException {

    String func = "getDefaultConnection";
    // When dbType is 1 and targetDir is set, targetJdbcUrl keeps its current value. Otherwise it
    // is replaced by defaultJdbcUrl.
    if (dbType == 1  && targetDir != null) {
      addPathToJdbcUrl(defaultJdbcUrl, targetDir);
    }
    else
      targetJdbcUrl = defaultJdbcUrl;

    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, " DEF TARGET DB URL " + targetJdbcUrl);
    // A null URL yields no connection; callers treat null as "nothing to propagate" and return.
    if (targetJdbcUrl == null) return null;

    Connection c = null;
    if (connCache != null) {
      // connCache is a Properties used as a map from URL to Connection. A cached connection is
      // returned as is, so the schema is created only when a URL is first opened.
      c = (Connection)connCache.get(targetJdbcUrl);
    }
    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 2) {
      traceln(func, "Cache returned " + c);
    }
    if (c != null) return c;


    try {
      // for db2j create the schema of the target user
      c = openJDBCDatabase(false);
      // For db2j the target user's schema is created on the new connection before it is cached.
      if (targetDbUserName != null && dbType == 1) {
        Statement stmt = c.createStatement();

        execute(stmt, "create schema " + targetDbUserName, true);
        stmt.close();
      }
    }
    catch (SQLException sqle) {
      traceln(func, "Failed to connect to " + targetJdbcUrl);
      printSQLExceptions(sqle);
      // A failed open is traced even without debug enabled, then rethrown; nothing is cached for
      // this URL.
      throw sqle;
    }
    connCache.put(targetJdbcUrl, c);

    return c;
  }
  protected void propogateUploadStats()
  throws SQLException {
    String func = "propogateUploadStats";
    Connection ctrlDbConn = getUploadTraceConn();
    Connection defConn = getDefaultConnection();
    Statement stmt;
    if (ctrlDbConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get ctrlDbConn");
      return;
    }
    if (defConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get defConn");
      return;
    }
    stmt = ctrlDbConn.createStatement();
    long start = System.currentTimeMillis();
    int cnt = 0;
    try {
      // Auto-commit is turned off so both stats copies on defConn are committed together by the
      // commitWork call below.
      if (defConn.getAutoCommit())
        defConn.setAutoCommit(false);
      cnt += propogateSyncStats(ctrlDbConn, stmt, defConn);
      cnt += propogateSubsSyncStats(ctrlDbConn, stmt, defConn);
      commitWork(defConn, true);
    }
    catch (SQLException sqle) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Can be Ignored: Failed to propogate trace");
        printSQLExceptions(sqle);
      }
    }
    finally {
      // cnt only includes steps that returned, so after a failure it counts the rows of the copies
      // that finished.
      long elapsed = System.currentTimeMillis() - start;
      if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
        traceln(func, "PERF: propogate " + cnt + " rows " + (elapsed) + " millis");
      }
      if (stmt != null)
        closeStatement(stmt);
    }
  }
  protected void propogateUploadTrace()
  throws SQLException {
    String func = "propogateUploadTrace";
    Connection ctrlDbConn = getUploadTraceConn();
    Connection defConn = getDefaultConnection();
    Statement stmt;
    if (ctrlDbConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get ctrlDbConn");
      return;
    }
    if (defConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get defConn");
      return;
    }
    // The size check runs only until it succeeds once. checkDefDbStatsSize sets the flag only on
    // success, so a failed check is tried again on the next call.
    if (!checkedPropogateSize) {
      checkDefDbStatsSize(defConn, false);
    }

    // A count of -1, left when the size check or count query failed, is below any non-negative
    // pruneCount, so the copy still runs when the target size is unknown.
    if (propogateTraceCount < pruneCount) {
      stmt = ctrlDbConn.createStatement();
      long start = System.currentTimeMillis();
      int cnt = 0;
      try {
        if (defConn.getAutoCommit())
        defConn.setAutoCommit(false);
        cnt += propogateTrace(ctrlDbConn, stmt, defConn);
        commitWork(defConn, true);
      }
      catch (SQLException sqle) {
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Can be Ignored: Failed to propogate trace");
          printSQLExceptions(sqle);
        }
      }
      finally {
        long elapsed =System.currentTimeMillis() - start;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
          traceln(func, "PERF: propogate " + cnt + " rows " + (elapsed) + " millis");
        }
        if (stmt != null)
          closeStatement(stmt);
      }
    }
    else {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Do Not Propogate, have " + propogateTraceCount);
      return;
    }
  }
  /**
   * Returns the first table metadata matching tableName, searching subscription sets and then
   * subscriptions in order. subRet needs at least one slot. It is written only on a match and left
   * untouched when null is returned.
   */
  private CSTableMetaData getTableMetaDataByName(String tableName, ISyncSubscription[] subRet) {
    CSTableMetaData csrs = null;
    for (int ss=0; ss<allSubSets.size(); ss++) {
      ISSSet subSet = (ISSSet)allSubSets.elementAt(ss);
      Vector subs = subSet.getSubscriptions();
      if (subs != null) {
        int subSize = subs.size();
        for (int s=0; s<subSize; s++) {
          ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
          if (sub != null) {
            csrs = (CSTableMetaData)sub.getTableMetaDataByName(tableName);
            if (csrs != null) {
              subRet[0] = sub;
              return csrs;
            }
          }
        }
      }
    }
    return null;
  }
  private int propogateSyncStats(Connection src, Statement stmt, Connection dest)
  throws SQLException
  {
    String func = "propogateSyncStats";
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String cmd = "select * from MHDSY_STATS";
    int cnt = 0;

    if (!checkedPropogateSize) {
      checkDefDbStatsSize(dest, false);
    }
    // Stats are copied only while the target table holds fewer than pruneCount rows. Otherwise
    // nothing is read and 0 is returned.
    if (propogateSyncStatCount < pruneCount) {
      try {
        rs = stmt.executeQuery(cmd);
        cmd = "insert into " + "SYNC_STATS" + " values (?,?,?,?,?,?,?)";
        pstmt = dest.prepareStatement(cmd);
        while (rs.next()) {
          pstmt.setString(1, rs.getString(1));
          pstmt.setString(2, rs.getString(2));
          // Columns are copied by position: 1, 2 and 7 as strings, 3 and 6 as ints, 4 and 5 as
          // timestamps. A SQL NULL in an int column arrives from getInt as 0, so it is written as
          // 0, not NULL.
          pstmt.setInt(3, rs.getInt(3));
          pstmt.setTimestamp(4, rs.getTimestamp(4));
          pstmt.setTimestamp(5, rs.getTimestamp(5));
          pstmt.setInt(6, rs.getInt(6));
          pstmt.setString(7, rs.getString(7));
          cnt += pstmt.executeUpdate();
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Wrote " + cnt + " rows to " +"SYNC_STATS");
        }

        // Integer.MAX_VALUE for pruneCount means the source rows are kept after copying. Any other
        // value empties both DSY_STATS and MHDSY_STATS once the rows are written to dest.
        if (pruneCount != Integer.MAX_VALUE) {

          // Clear these tables in both the collected and MH database.
          cmd = "delete from DSY_STATS";
          int i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from crltDb " + "DSY_STATS");
          }

          cmd = "delete from MHDSY_STATS";
          i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from MH" + "DSY_STATS");
          }

          // The source deletes are committed here only when src is not auto-committing; with
          // auto-commit on, each delete has already taken effect.
          if (!src.getAutoCommit())
            commitWork(src, true);
        }

      }
      catch (SQLException sqle) {
        // Only src is rolled back here. Inserts already made on dest stay pending for the caller's
        // transaction.
        if (!src.getAutoCommit())
          src.rollback();
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Failed to propogate trace");
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 50) {
          traceException(func, sqle);
        }
        throw sqle;
      }
      finally {
        if (rs != null) rs.close();
        if (pstmt != null) pstmt.close();
      }
    }
    else {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Do Not Propogate, have " + propogateSyncStatCount);
      return 0;
    }

    return cnt;
  }
  private int propogateSubsSyncStats(Connection src, Statement stmt, Connection dest)
  throws SQLException
  {
    String func = "propogateSubsSyncTrace";
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String cmd = "select * from MHDSY_SUBS_STATS";
    int cnt = 0;
    if (!checkedPropogateSize) {
      checkDefDbStatsSize(dest, false);
    }
    if (propogateSubsStatCount < pruneCount) {

      try {
        // Auto-commit on dest is off so the inserts wait for the caller's commitWork.
        dest.setAutoCommit(false);
        rs = stmt.executeQuery(cmd);

        cmd = "insert into " + "SYNC_SUBS_STATS" + "  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        pstmt = dest.prepareStatement(cmd);
        while (rs.next()) {
          // Every one of the 23 columns is moved as a string. The source row and the insert must
          // both have exactly 23 columns, in the same order.
          for (int col=1; col<= 23; col++)
            pstmt.setString(col, rs.getString(col));
          cnt += pstmt.executeUpdate();
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Wrote " + cnt  + " rows to " + "SYNC_SUBS_STATS");
        }

        if (pruneCount != Integer.MAX_VALUE) {
          cmd = "delete from " + "DSY_SUBS_STATS";
          int i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from " + "DSY_SUBS_STATS");
          }

          cmd = "delete from MHDSY_SUBS_STATS";
          i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from " + "MH" +  "DSY_SUBS_STATS");
          }
          if (!src.getAutoCommit())
            commitWork(src, true);
        }
      }
      catch (SQLException sqle) {
        if (!src.getAutoCommit())
          src.rollback();
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Failed to propogate trace");
          traceException(func, sqle);
          printSQLExceptions(sqle);
        }
        throw sqle;
      }
      finally {
        if (rs != null) rs.close();
        if (pstmt != null) pstmt.close();
      }
    }
    else {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Do Not Propogate, have " + propogateSubsStatCount);
      return 0;
    }
    return cnt;

  }

  /**
   * Unlike the stats copies, this method has no size check; propogateUploadTrace applies the
   * pruneCount limit before calling it.
   */
  private int propogateTrace(Connection src, Statement stmt, Connection dest)
  throws SQLException
  {
    String func = "propogateTrace";
    int cnt = 0;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      dest.setAutoCommit(false);
      String cmd = "select * from MHDSY_TRACE";
      rs = stmt.executeQuery(cmd);

      cmd = "insert into " + "SYNC_TRACE" + " values (?,?,?,?,?,?,?)";
      pstmt = dest.prepareStatement(cmd);
      while (rs.next()) {
        // All 7 trace columns are moved as strings, in position order.
        for (int col=1; col<= 7; col++)
          pstmt.setString(col, rs.getString(col));

        cnt += pstmt.executeUpdate();
      }
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Wrote " + cnt + " rows to " + "SYNC_TRACE");
      }

      if (pruneCount != Integer.MAX_VALUE) {
        cmd = "delete from " + "DSY_TRACE";
        int i = stmt.executeUpdate(cmd);
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Delete " + i + " rows from " + "DSY_TRACE");
        }

        cmd = "delete from MHDSY_TRACE";
        i = stmt.executeUpdate(cmd);
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Delete " + i + " rows from " + "MH" + "DSY_TRACE");
        }

        if (!src.getAutoCommit())
          commitWork(src, true);
      }
    }
    catch (SQLException sqle) {
      if (!src.getAutoCommit())
        src.rollback();
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Failed to propogate trace");
      }
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 50) {
        traceException(func, sqle);
      }
      throw sqle;
    }
    finally {
      if (rs != null) rs.close();
      if (pstmt != null) pstmt.close();

    }
    return cnt;
  }
}
