package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DB2jISyncProvider extends JavaCommonISync implements ISyncDriver, ISyncProvider, ISyncService, ISyncConfigStore {

  protected long totalTriggerTime = 0;

  private PrintStream stream = System.out;

  protected Connection conn;
  /**
   * Return the correct SQL syntax for creating a table. Correct means any SQL
   * that gets the right types and columns created.
   * 
   * @param tableName Name of the table to be created
   * @param numCols The number of columns in the table.
   * @return The SQL 'create table' statement
   */
  private String createTableStatement(String tableName, int numCols, String[] colNames, short[] types, 
                              String[] typeNames, int[] colLens, int[] colFracs, String lastCol, String[] pkColNames, boolean isConflictTable)
    throws SQLException {
    String cmd = "create table "+tableName+" (";
    if (isConflictTable) {
      cmd = cmd + "conflictType varchar(30), conflictMsg varchar(512), ";
      cmd = cmd + "type char(1), ";
    }

    boolean wroteOne = false;
    for (int i = 0; i < numCols; i++) {
      // Null names are skipped, so a sparse pkColNames yields only the key columns. wroteOne keeps
      // the comma off the first one written.
      if (colNames[i] != null) {
        if (wroteOne) {
          cmd = cmd + ", ";
        } else {
          wroteOne = true;
        }
        cmd = cmd + colNames[i] + " " + typeNames[i];
        switch (types[i]) {
        case Types.CHAR:
        case Types.VARCHAR:
          cmd= cmd + "(" + colLens[i] + ")";
          break;
        case Types.DECIMAL:
        case Types.NUMERIC:
          cmd= cmd + "(" + colLens[i];
          // A scale of 0 is left out, giving e.g. "DECIMAL(10)" rather than "DECIMAL(10, 0)"; a
          // null colFracs drops every scale.
          if ((colFracs != null) && (colFracs[i] != 0)) {
            cmd = cmd + ", " + colFracs[i];
          }
          cmd = cmd + ")";
          break;
        default: 
          // No change
        }
        // Conflict tables never get a primary key.
        if (!isConflictTable && (pkColNames != null) && pkColNames[i] != null) {
          if (!pkColNames[i].equals(colNames[i]) && ((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 10) {
            log.log(" pkColName != colName for "+i+" pk "+pkColNames[i]+" col "+colNames[i]);
          }
          cmd = cmd + " primary key";
        }
      }
    }
    // lastCol is appended with no separator, so it must start with its own comma, as in ", chgtype
    // CHAR(1)".
    if (lastCol != null) {
      cmd  = cmd + lastCol;
    }
    cmd = cmd + ")";
    return cmd;    
  }

  private void getTableInfo(CSTableMetaData csrs, String tableName, DatabaseMetaData dmd,
                            int numCols,
                            String[] colNames, short[] types, String[] typeNames,
                            int[] colLens, int[] colFracs)
    throws SQLException {
    String schema = csrs.getSchemaName();
    // A null schema becomes the pattern "%", which matches a table of this name in any schema.
    if (schema == null) {
      schema = "%";
    }
    ResultSet rs = dmd.getColumns("%", schema, tableName, "%");
    try {
      // Stops at whichever runs out first, numCols or the result rows. Entries past the last row
      // keep null or 0. Indexes 4, 5, 6, 7 and 9 are the JDBC COLUMN_NAME, DATA_TYPE, TYPE_NAME,
      // COLUMN_SIZE and DECIMAL_DIGITS.
      for (int i = 0; rs.next() && i < numCols; i++) {
        if (colNames != null) {
          colNames[i] = rs.getString(4);
        }
        types[i] = rs.getShort(5);
        if (typeNames != null) {
          typeNames[i] = rs.getString(6);
        }
        if (colLens != null) {
          colLens[i] = rs.getInt(7);
        }
        if (colFracs != null) {
          colFracs[i] = rs.getInt(9);
        }
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }

  private int getNumberOfColumns(DatabaseMetaData dmd, String tableName, CSTableMetaData csrs) 
    throws SQLException {
    String schema = csrs.getSchemaName();
    if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 10) {
      log.log("getNumberOfColumns for '"+tableName+"'");
    }
    if (schema == null) {
      schema = "%";
    }
    if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 10) {
      log.log(" SCHEMA '"+schema+"'");
    }
    ResultSet rs = dmd.getColumns(null, schema, tableName, null);
    int numCols = 0;
    try {
      while (rs.next()) {
        numCols++;
      }
      // The count is cached in csrs, so later createTriggers calls skip this query.
      csrs.setNumCols(numCols);
      if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 10) {
        log.log("\tnumCols is "+numCols);
      }
      return numCols;
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }
  
  /**
   * Create the master history table and the synchronization
   * triggers on a mobileservices table.
   *
   * @param csrs object with table information
   * @param tableName name of the table to trigger 
   *  
   * @exception SQLException for any unexpected database exception
   */
  protected void createTriggers(CSTableMetaData csrs, String tableName, int trigFlags)
    throws SQLException {

    // Build the create trigger statements from info from DatabaseMetaData
    
    if ((((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 5)) {
      log.log(" CREATE TRIGGERS");
    }

    long trigStart = 0;
    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
      trigStart = System.currentTimeMillis();
    }
   
    DatabaseMetaData dmd = conn.getMetaData();   
    // What are the column names.
    int numCols = csrs.getNumCols();
    // Only a non-positive cached count triggers a metadata query.
    if (numCols <= 0) {
      numCols = getNumberOfColumns(dmd, tableName, csrs);
    }

    String [] colNames = new String[numCols];
    short [] types = new short[numCols];
    String [] typeNames = new String[numCols];
    int [] colLens = new int[numCols];
    int [] colFracs = new int[numCols];
    getTableInfo(csrs, tableName, dmd, numCols, colNames, types, typeNames, colLens, colFracs);

    String [] pkColNames = new String[numCols];
    String [] temp = new String[numCols];
    int numPks = 0;
    try {
      numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
    } catch (Exception e) {
      throw new SQLException(e.toString());
    }
    reorderPkCols(numPks, numCols, colNames, temp, pkColNames);

    String schema = csrs.getSchemaName();
    Statement stmt = conn.createStatement();
    
    // If the master history table exists, clear it; otherwise create it
    String masterHistory = createMasterTableName(schema, tableName);
    try {
      // Any failure of this delete is taken to mean the table is missing. An existing history
      // table is emptied, not recreated, so its column layout is never refreshed.
      stmt.executeUpdate("delete from "+createMasterTableName(schema,tableName));
      if ((((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 10)) {
        log.log("deleted from history table");
      }
    } catch (SQLException sqle) {
      // Assume it failed because the table didn't exist
      String cmd = createTableStatement(masterHistory, numCols, pkColNames, types,
                                        typeNames, colLens, colFracs, ", chgtype CHAR(1)", null, false);
      if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
        log.log("NoMH, create '"+cmd+"'");
      }
      try {
        stmt.executeUpdate(cmd);
      } catch (SQLException createSqle) {

        // We could not create the history table
      
        closeStatement(stmt);
        // The statement is closed here only because the exception leaves the method.
        if (log != null) {
          log.log(" Create MasterHistory table failed "+createSqle.toString());
        }
        createSqle.printStackTrace(stream); 
      
        throw createSqle;
      }
    }
    
    // Now, create the actual triggers (flags: 4 = update, 1 = delete, 2 = insert)
    if ((trigFlags & 4) != 0) {
      createUpdateTriggers(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory);
    }
    
    if ((trigFlags & 1) != 0) {
      createDeleteTriggers(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory);
    }

    if ((trigFlags & 2) != 0) {
      createInsertTrigger(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory);
    }

    // trigStart is set only when PERF_DEBUG and PERF_LEVEL > 3. The same test, plus a non-null
    // log, guards this block, so totalTriggerTime grows only when both hold.
    if (((log != null) && DB2jDebug.PERF_DEBUG) && DB2jDebug.PERF_LEVEL > 3) {
      long end = System.currentTimeMillis();
      log.log("PERF: Time to create Triggers (millis) " + (end - trigStart));
      totalTriggerTime += end - trigStart;
    }
  }     

  protected void createUpdateTriggers(String schema, String tableName, int numCols, String[] pkColNames, 
                                      String[] colNames, Statement stmt, String masterHistory) 
    throws SQLException {

    if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 5) {
      log.log("createUpdateTriggers");
    }

    String schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + "." + tableName;
    }
    
    // UPDATE Trigger
    //
    String cmd = "create trigger " + triggerName("u", schema, tableName, "1") + " after update of ";
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    // With u2 and u3 this records a key change as a 'D' row for the old key plus an 'I' row for
    // the new one. Any pending 'U' row for the old key is dropped first, e.g. "... where
    // chgtype='U' and o.ID = ID".
    cmd = cmd + " delete from " + masterHistory + " where chgtype='U' and ";
    cmd = writeQualification(cmd, numCols, "o.", pkColNames);
    
    boolean wrotePk = false;
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("Update1: "+cmd);
    }
    executeUpdate(cmd, "UPDATE 1", stmt);
    
    cmd = "create trigger " + triggerName("u", schema, tableName, "2") + " after update of ";
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
      
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
    
    cmd = cmd + ", 'D')";

    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("Update2: "+cmd);
    }
    executeUpdate(cmd, "UPDATE 2", stmt);

    cmd = "create trigger " + triggerName("u", schema, tableName, "3") + " after update of ";
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);

    cmd = referencingClause(cmd, schemaTableName, "new", "n");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "n.", pkColNames);

    cmd = cmd + ", 'I')";
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("Update3: "+cmd);
    }
    executeUpdate(cmd, "UPDATE 3", stmt);

    // Only needed when some columns are not primary keys
    cmd = "create trigger " + triggerName("u", schema, tableName, "4") + " after update of ";
    wrotePk = false;

    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] == null) {
        // not Primary key
        if (wrotePk) {
          cmd = cmd + ", ";
        }
        cmd = cmd + colNames[i];
        wrotePk = true;
      }
    }

    if (wrotePk) {
      cmd = referencingClause(cmd, schemaTableName, "old", "o");
      cmd = cmd + " delete from " + masterHistory + " where chgtype = 'U' AND ";
      cmd = writeQualification(cmd, numCols, "o.", pkColNames);

      if (wrotePk) {
        if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
          log.log("Update NPK 4: "+cmd);
        }
        executeUpdate(cmd, "UPDATE NPK 4", stmt);
      }

      cmd = "create trigger " + triggerName("u", schema, tableName, "5") + " after update of ";
      wrotePk = false;
      for (int i = 0 ; i < numCols ; i++) {
        if (pkColNames[i] == null) {
          // not Primary key
          if (wrotePk) {
            cmd = cmd + ", ";
          }
          cmd = cmd + colNames[i];
          wrotePk = true;
        }
      }
      if (wrotePk) {
        cmd = referencingClause(cmd, schemaTableName, "old", "o");
        cmd = cmd + " insert into " + masterHistory + " values (";
        cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
        
        cmd = cmd + ", 'U')";
        if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
          log.log("Update NPK 5: "+cmd);
        }
        executeUpdate(cmd, "UPDATE NPK 5", stmt);
      }
    }
  }    
  
  protected void createDeleteTriggers(String schema, String tableName, int numCols, String[] pkColNames, 
                                      String[] colNames, Statement stmt, String masterHistory) 
    throws SQLException {

    if ((((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 5)) {
      log.log("createDeleteTriggers");
    }

    String schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + "." + tableName;
    }

    // DELETE Trigger
    //
    String cmd = "create trigger " + triggerName("d", schema, tableName, "1") + " after delete ";
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    // Removes every history row for the key, whatever its chgtype, before d2 records a single 'D'
    // row.
    cmd = cmd + " delete from " + masterHistory + " where ";
    boolean wrotePk = false;
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] != null) {
        if (wrotePk) {
          cmd = cmd + " and ";
        }
        cmd  = cmd + pkColNames[i] + " = o." + pkColNames[i];
        wrotePk = true;
      }
    }
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("DELETE 1: "+cmd);
    }
    executeUpdate(cmd, "DELETE 1", stmt);

    cmd = "create trigger " + triggerName("d", schema, tableName, "2") + " after delete ";
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
    cmd = cmd + ", 'D')";

        
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("DELETE 2: "+cmd);
    }
    executeUpdate(cmd, "DELETE 2", stmt); 
  }
  
  protected void createInsertTrigger(String schema, String tableName, int numCols, String[] pkColNames, 
                                     String[] colNames, Statement stmt, String masterHistory) 
    throws SQLException {

    String schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + "." + tableName;
    }

    // INSERT Trigger
    //
    String cmd = "create trigger " + triggerName("i", schema, tableName, "") + " after insert ";
    cmd = referencingClause(cmd, schemaTableName, "new", "n");
    // Values follow pkColNames in index order with the change type last, matching the history
    // table's column order.
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "n.", pkColNames);

    cmd = cmd + ", 'I')";
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("INSERT: "+cmd);
    }
    executeUpdate(cmd, "INSERT", stmt);
  }

  protected  void executeUpdate(String cmd, String which, Statement stmt) {
    try {
      // Every SQLException is swallowed, not just "already exists", so calling createTriggers
      // again on a table that already has triggers goes on without error. The exception details
      // are logged only above level 90.
      stmt.executeUpdate(cmd);
    } catch (SQLException sqle) {
      // If they already exist, that's OK
      if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 10) {
        log.log(" Trigger "+which+" already exists");
      }
      if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 90) {
        log.log(" Create "+which+" trigger failed ");
        printSQLExceptions(sqle);
      }
    }
  }

  /**
   * A null statement is allowed, and close failures are ignored.
   */
  private void closeStatement(Statement stmt) {
    if (stmt == null) {
      return;
    }
    try {
      stmt.close();
    } catch (SQLException sqle) {
      ;
    }
  }

  /**
   * For example, prefix "u", schema S, table T and suffix "1" give "S.uT1"; with no schema, "uT1".
   */
  protected String triggerName(String prefix, String schema, String tableName, String suffix) {
    if (schema == null) {
      return prefix + tableName + suffix;
    }
    return schema + "." + prefix + tableName + suffix;
  }
  
  /**
   * Gives e.g. " on S.T referencing old as o for each row ".
   */
  protected String referencingClause(String cmd, String schemaTableName, String oldNew, String refVar) {
    cmd = cmd + " on " + schemaTableName  + " referencing " + oldNew;
    cmd = cmd + " as " + refVar + " for each row ";
    return cmd;
  }

  /**
   * A null refVar writes bare names for the "after update of" list. "o." gives e.g. "o.ID,
   * o.NAME".
   */
  protected String writeCommaCols(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] != null) {
        if (wrotePk) {
           cmd = cmd + ", ";
        }
        if (refVar != null) {
          cmd = cmd + refVar;
        }
        cmd = cmd + pkColNames[i];
        wrotePk = true;
      }
    }
    return cmd;
  }

  /**
   * Gives e.g. "o.ID = ID and o.NAME = NAME". The bare name refers to the history table being
   * deleted from.
   */
  protected String writeQualification(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] != null) {
        if (wrotePk) {
          cmd = cmd + " and ";
        }
        cmd = cmd + refVar + pkColNames[i] + " = " + pkColNames[i];
        wrotePk = true;
      }
    }
    return cmd;
  }

  protected void closeTable(ISyncSubscription subscription)
                     throws Exception {
  }

  /*****************************************************************
   * NOTIFICATION METHODS
   ****************************************************************/

  int numRetries = 0;

  protected final int notifyListener(int eventCode, String subSetName,
                                     int eventType,
                                     Exception e, int progressPercent) {
    return notifyListener(eventCode, subSetName, null, eventType, e, progressPercent);
  }

  /**
   * The casts fix which six-argument overload is chosen, and -1 stands in for the progress
   * percentage.
   */
  protected final int notifyListener(int eventCode, String subSetName,
                                     int eventType, ConflictReader listInfo) {
    return notifyListener(eventCode, subSetName, (String)null, eventType, 
                           (Object)listInfo, -1);
  }
}
