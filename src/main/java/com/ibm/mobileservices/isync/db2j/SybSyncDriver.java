/*
 * Sybase variant of the DB2j sync driver that builds Sybase trigger SQL recording row changes into
 * a history table and rewrites DB2j create-table text into a form Sybase accepts. setTriggers
 * either drops the triggers chosen by a bit mask or passes creation to the inherited
 * createTriggers. Each create method assembles one trigger as a string, using referencingClause
 * for the header and the two private helpers for key-column lists, then runs it through
 * executeUpdate. A history row is the affected row's columns followed by a change type ('I', 'D'
 * or 'U') and 0. mungeCreateStmt walks the create statement token by token and hands the column
 * list to parseColumns.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.debug.DB2jDebug;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

class SybSyncDriver extends DB2jSyncDriver {

  private ISyncService service;

  // States of the "create table" statement parser
  private static final byte ST_START = 0;
  private static final byte ST_CREATE = 1;
  private static final byte ST_TABLE = 2;
  private static final byte ST_PAREN = 3;

  // Constructor

  SybSyncDriver(ISyncService service,
                           ISyncConfigStore config, 
                           String deviceName, 
                           String databaseType,
                           String protoVersion, 
                           String xferMax) {

    super(service, config, deviceName, databaseType, protoVersion,  //calls super()
     xferMax, DB_SYBASE);
  }

  

  //==============================================================================================
  //					sybase functions for creating triggers
  //==============================================================================================

  private String writeSybCommaCols(
    String cmd,
    int numCols,
    String refVar,
    String[] pkColNames) {

    /* For getting correct sybase syntax need to get this both 
     * on ( column ) or update ( column ). Actually need to 
     * generate this twice, for primary key and non-primary keys
    */

    boolean wrotePk = false;
    // pkColNames has one slot per column, null for non-key columns, and must hold at least numCols
    // entries. With refVar null and pkColNames {"ID", null, "K"} this appends (ID) OR UPDATE (K),
    // which after the caller's IF UPDATE reads IF UPDATE (ID) OR UPDATE (K).
    cmd = cmd + "(";
    for (int i = 0; i < numCols; i++) {
      if (pkColNames[i] != null) {
        if( wrotePk )
          cmd = cmd + " OR UPDATE (";
        if (refVar != null) {
          cmd = cmd + refVar;
        }
        cmd = cmd + pkColNames[i] + ")";
        wrotePk = true;
      }
    }

    return cmd;
  }

  private String writeSybQualification(
    String cmd,
    int numCols,
    String refVar,
    String[] pkColNames) {

    boolean wrotePk = false;

    // Joins one equality per key column with and; with refVar "deleted." and keys ID and K it
    // appends deleted.ID = t.ID and deleted.K = t.K, where t is the alias the callers give the
    // history table.
    for(int i = 0; i < numCols; i++) {
      if(pkColNames[i] != null) {
        if( wrotePk )
          cmd += " and ";
        cmd += refVar + pkColNames[i] + " = t." + 
          pkColNames[i];
        wrotePk = true;
      }
    }

    return cmd;
  }

  protected void createUpdateTriggers(
    String schema,
    String tableName,
    int numCols,
    String[] pkColNames,
    String[] colNames,
    Statement stmt,
    String masterHistory,
    String indexBaseName)
    throws SQLException {

    String func = "createUpdateTriggers";
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) {
      traceln(func, "");
    }

    String cmd, schemaTableName;
    // With a schema only the table name is quoted, e.g. S."T"; without one the bare table name is
    // used.
    schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + ".\"" + tableName + "\"";
    }

    //
    // Update trigger when at least one of the primary key column is updated
    //

    cmd = "create trigger " + triggerName("u", schema, indexBaseName, "1");
    cmd = referencingClause(cmd, schemaTableName, "update", null);

    cmd += " \nIF UPDATE ";
    cmd = writeSybCommaCols(cmd, numCols, null, pkColNames);

    // When a key column changes, earlier 'U' history rows for the old key are removed and the
    // change is recorded as a 'D' row for the old values plus an 'I' row for the new ones.
    cmd += " \nBEGIN \n\tdelete "
      + masterHistory
      + " from "
      + masterHistory
      + " t, deleted where dsychgtype = 'U' and ";
    cmd =
      writeSybQualification(cmd, numCols, "deleted.", pkColNames);

    cmd +=
      " \n\tinsert into "
        + masterHistory
        + " select *, 'D', 0 from deleted";
    cmd +=
      " \n\tinsert into "
        + masterHistory
        + " select *, 'I', 0 from inserted \nEND";

    //
    // Update trigger when a non-primary key column is updated
    //

    boolean hasNonPks = false;

    // The second IF block is only emitted when some column is outside the key; a table whose
    // columns are all key columns gets the key block alone.
    for (int i = 0; i < numCols; i++) {
      if (pkColNames[i] == null) {
        hasNonPks = true;
        break;
      }
    }

    if (hasNonPks) {

      cmd += " \nIF UPDATE (";

      boolean wrotePk = false;
      // wrotePk here tracks non-key columns; colNames supplies their names because their
      // pkColNames slots are null.
      for (int i = 0; i < numCols; i++) {
        if (pkColNames[i] == null) {
          if( wrotePk )
            cmd += " OR UPDATE (";

          cmd += colNames[i] + ")";
          wrotePk = true;
        }
      }

      // A non-key change replaces any earlier 'U' history row for the old key with a 'U' row
      // holding the new values.
      cmd += " \nBEGIN \n\tdelete "
        + masterHistory
        + " from "
        + masterHistory
        + " t, deleted where dsychgtype = 'U' and ";
      cmd =
        writeSybQualification(
          cmd,
          numCols,
          "deleted.",
          pkColNames);

      cmd +=
        " \n\tinsert into "
          + masterHistory
          + " select *, 'U', 0 from inserted \nEND";
    }

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) {
      traceln(func, "Update PK/NPK: " + cmd);
    }

    // Both IF blocks go out together as a single create trigger statement on the caller's
    // Statement.
    executeUpdate(cmd, "UPDATE PK/NPK", stmt);
  }

  protected void createDeleteTriggers(
    String schema,
    String tableName,
    int numCols,
    String[] pkColNames,
    String[] colNames,
    Statement stmt,
    String masterHistory,
    String indexBaseName)
    throws SQLException {

    String func = "createDeleteTriggers";
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) {
      traceln(func, "");
    }

    String cmd, schemaTableName;
    schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + ".\"" + tableName + "\"";
    }

    cmd = "create trigger " + triggerName("d", schema, indexBaseName, "1");
    cmd = referencingClause(cmd, schemaTableName, "delete", null);

    // Unlike the update trigger, this removes every history row for the deleted key, whatever its
    // change type, before adding the 'D' row.
    cmd += " \nBEGIN \n\tdelete "
      + masterHistory
      + " from "
      + masterHistory
      + " t, deleted where ";

    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] != null) {
        if( wrotePk )
          cmd += " and ";
        cmd +=
          "t." + pkColNames[i] + " = deleted." + pkColNames[i];
        wrotePk = true;
      }
    }
    cmd +=
      " \n\tinsert into "
        + masterHistory
        + " select *, 'D', 0 from deleted \nEND";

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) {
      traceln(func, "DELETE 2: " + cmd);
    }

    executeUpdate(cmd, "DELETE 2", stmt);
  }

  protected void createInsertTrigger(
    String schema,
    String tableName,
    int numCols,
    String[] pkColNames,
    String[] colNames,
    Statement stmt,
    String masterHistory,
    String indexBaseName)
    throws SQLException {

    String func = "createInsertTriggers";

    //
    // FOR INSERT trigger
    //

    String cmd, schemaTableName;
    schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + ".\"" + tableName + "\"";
    }

    // The insert trigger name uses an empty suffix where the update and delete triggers use "1".
    cmd = "create trigger " + triggerName("i", schema, indexBaseName, "");
    cmd = referencingClause(cmd, schemaTableName, "insert", null);

    // Each inserted row is recorded as type 'I' without removing any earlier history.
    cmd +=
      " \nBEGIN \n\tinsert into " + masterHistory + " select *, 'I', 0 from inserted \nEND";

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) {
      traceln(func, "INSERT: " + cmd);
    }

    executeUpdate(cmd, "INSERT", stmt);
  }

  protected String referencingClause(
    String cmd,
    String schemaTableName,
    String iud,
    String refVar) {

    // refVar is not used in this form; for S."T" and update this appends ON S."T", then FOR update
    // AS on the next line.
    cmd += " ON " + schemaTableName + " \nFOR " + iud + " AS \n";

    return cmd;
  }

  protected void setTriggers(
    String schema,
    String tableName,
    int mode,
    CSTableMetaData csrs,
    int trigFlags)
    throws SQLException {

    String func = "setTriggers";

    long trigStart = System.currentTimeMillis();

    // The Statement is used only by the drop calls and is closed in the finally block on every
    // path, including when creation fails.
    Statement stmt = conn.createStatement();
    try {

    traceln(
      func,
      tableName
        + " mode "
        + mode
        + " flg "
        + trigFlags);

    // mode 1 drops the triggers selected by trigFlags (4 update, 2 insert, 1 delete)
    if (mode == 1) {
      // With trigFlags 6, for example, only the update and insert drops run.
      if ((trigFlags & 4) != 0) {
        dropUpdateTriggers(schema, tableName, stmt);
      }

      if ((trigFlags & 2) != 0) {
        dropInsertTriggers(schema, tableName, stmt);

      }

      if ((trigFlags & 1) != 0) {
        dropDeleteTriggers(schema, tableName, stmt);

      }
    } else {
      try {
        // Any failure while creating is traced and rethrown as an SQLException carrying the
        // original exception's text.
        createTriggers(csrs, tableName, trigFlags);

      } catch (Exception e) {
        traceln(func, " failed " + e.toString());
        throw new SQLException(e.toString());
      }
    }

    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
      long end = System.currentTimeMillis();
      traceln(
        func,
        " Time to setTriggers() (millis) " + (end - trigStart));
      // Elapsed time is added to totalTriggerTime only when performance tracing is enabled.
      totalTriggerTime += end - trigStart;
    }
    } finally {
      stmt.close();
    }

  }

  /**
   * This function parses through the "create table" stmt and replaces syntactical 
   * constructs that are valid in DB2j but not supported in sybase.
   * 
   * "long bit varying" is mapped to a binary type, and " null" is added to
   * column definitions that do not mention null.
   */
  protected String mungeCreateStmt(String createStmt) {
    String func = "mungeCreateStmt";

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
      traceln(func, createStmt);
    }

    String newCreateStmt = "";
    // delim is " \t(,)" and delimiters are returned as tokens

    StringTokenizer tok = new StringTokenizer(createStmt, " \t(,)", true);
    // Tokens before create table, including create and table themselves, are copied unchanged by
    // the append at the bottom of the loop.
    byte state = ST_START;

    while (tok.hasMoreElements()) {
      String val = tok.nextToken();

      // copy whitespace and commas
      if (val.equals(" ") || val.equals("\t") || val.equals(",")) {
        newCreateStmt += val;
        continue;
      }

      switch (state) {
        case ST_START :
          {
            if (val.equalsIgnoreCase("create")) {
              state = ST_CREATE;
            }
            break;
          }

        case ST_CREATE :
          {
            if (val.equalsIgnoreCase("table")) {
              state = ST_TABLE;
            }
            break;
          }

        case ST_TABLE :
          {
            // The first non-blank token after table is copied as the table name before the column
            // list is rewritten.
            newCreateStmt += val;

            // parseColumns consumes the rest of the statement
            newCreateStmt = parseColumns(tok, newCreateStmt);

            traceln(func, "'" + newCreateStmt + "'");
            return newCreateStmt;
          }

        case ST_PAREN :
          {
            newCreateStmt = parseColumns(tok, newCreateStmt);
            break;
          }
        default :
          {
            break;
          }
      }

      // If the text never reaches create table, every token is copied and the input comes back
      // unchanged.
      newCreateStmt += val;

    }

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
      traceln(func, "'" + newCreateStmt + "'");
    }

    return newCreateStmt;
  }

  /**
   * Worked example: after create table T the remainder (A int, B decimal(10,2) not null, C long
   * bit varying) becomes (A int null, B decimal(10,2) not null, C long  binary null), keeping the
   * whitespace that surrounded bit.
   */
  private String parseColumns(StringTokenizer tok, String stmt) {

    String func = "parseColumns";

    // lparen is 1 inside the column list and briefly 2 while a type length or key list is being
    // copied.
    int lparen = 0;
    boolean hasNot = false;
    boolean hasNull = false;
    boolean hasPrimary = false;
    boolean hasKey = false;
    boolean hasPrimaryParens = false;
    boolean hasLong = false;

    while (tok.hasMoreElements()) {

      String val = tok.nextToken();
      // copy whitespace
      if (val.equals(" ") || val.equals("\t")) {
        stmt += val;
        continue;
      }

      // primary followed by key marks a key clause; if a ( then follows, the clause's closing
      // delimiter is passed through without ' null'.
      if(val.equalsIgnoreCase("primary")){
        stmt += val;
        hasPrimary = true;
        continue;
      }
      
      if(hasPrimary && val.equalsIgnoreCase("key")){
        stmt+= val;
        hasKey = true;
        continue;
      }
      
      // map longvarbit to longbinary
      if(val.equalsIgnoreCase("long")){
        stmt += val;
        hasLong = true;
        continue;
      }
      
      // bit after long is dropped and tokens are copied until varying, which becomes binary; if a
      // , or ) comes first, binary is written just before it and that delimiter ends the column
      // without the ' null' check.
      if( hasLong && val.equalsIgnoreCase("bit") ) {
        while (tok.hasMoreElements()) {
          String next = tok.nextToken();
          if(next.equals(",") || next.equals(")")) {
            stmt += "binary"+next;
            break;
          } else if (next.equalsIgnoreCase("varying")) {
            stmt += "binary";
            break;
          } else {
            stmt += next;
          }
        }
        hasLong = false;
        continue;
      }

      if (val.equals("(")) {
        stmt += val;
        lparen++;
        if( hasPrimary && hasKey ){
          hasPrimaryParens = true;
        }
        
        // A nested ( such as in varchar(20) is copied verbatim through its first ), so the comma
        // inside decimal(10,2) does not end the column.
        if (lparen > 1){
          String part ;
          while (tok.hasMoreElements()) {
            part = tok.nextToken();
            stmt += part;
            if(part.equals(")")) {
              lparen--;
              break;
            }
          }
        }
        continue;
      }

      // The end of the column or table definition?
      // TODO: what if name is called "not" or 'null'
      if (val.equals(",") || val.equals(")")) {

        hasPrimary = false;
        hasKey = false;

        traceln(
          func,
          "hasPrimaryParens "
            + hasPrimaryParens
            + " hasPrimary "
            + hasPrimary
            + " hasKey "
            + hasKey);

        // primary key definition needs to just take the ')' through
        if (hasPrimaryParens) {
          hasPrimaryParens = false;
          stmt += val;
          continue;
        }

        // A column that mentions null anywhere, as in not null, is left alone; any other gets '
        // null' before its delimiter, so A int, becomes A int null,.
        if (hasNull == false) {
          stmt += " null";
        }

        stmt += val;

        // Flags reset at each column boundary so one column's null or long does not carry into the
        // next.
        hasNot = false;
        hasNull = false;
        hasLong = false;
        continue;
      }

      if (val.equalsIgnoreCase("not")) {
        hasNot = true;
      }

      if (val.equalsIgnoreCase("null")) {
        hasNull = true;
      }

      stmt += val;
    }
    return stmt;
  }
}
