package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DB2jISyncProvider extends JavaCommonISync
    implements ISyncDriver, ISyncProvider, ISyncService,
               ISyncConfigStore
{
  
  /**
   * Instance Variables
   */
  protected Connection conn;

  
  /**
   * Replaces the base table's contents with the Ins_ table's rows. Returns the number of rows
   * copied, or 0 when there is no Ins_ table or the insert fails.
   */
  private int insTableToBaseTable(Statement stmt, CSTableMetaData csrs, 
                                  String tableName, ISyncSubscription sub)
    throws SQLException
  {
    String insTableName = csrs.getInsTableName();
    String schema = csrs.getSchemaName();
    String insSchemaTableName = insTableName;
    if(schema != null){
      insSchemaTableName = schema + "." + insSchemaTableName;
    }
    if(schema != null && ! csrs.isSchemaCreated()){
      execute(stmt, "create schema " + schema, true);
      csrs.setSchemaCreated();
    }

    //make sure Ins_ table exists
    boolean inTableExists = false;
    ResultSet rs = null;
    // Table existence is probed by querying it. Any SQLException is taken to mean the Ins_ table
    // is missing.
    try{
      String cmd = "select count(*) from " + insSchemaTableName;
      if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
        log.log("Select:  " + cmd);
      rs = stmt.executeQuery(cmd);
      inTableExists = true;
      
    }catch(SQLException sqle){
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("insTableToBaseTable: "
                +"Ignore " + insSchemaTableName + " doesn't exist, no changes sent");
    }finally{
      if(rs != null) rs.close();
      rs = null;
    }
    
    boolean tableExists = false;
    String baseSchemaTableName = tableName;
    if(schema != null){
      baseSchemaTableName = schema + "." + baseSchemaTableName;
    }
    try{
      String cmd = "select count(*) from " + baseSchemaTableName;
      if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
        log.log("Select:  " + cmd);
      rs = stmt.executeQuery(cmd);
      // If the base table exists but there is no Ins_ table, there is nothing to copy, so return
      // without touching the triggers.
      if(inTableExists) tableExists = true;
      else return 0;//return if ins_table doesn't exist
    }catch(SQLException sqle){
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("insTableToBaseTable: "
                +"Create empty non-existent base table " + tableName);
      // A missing base table is created empty. With no Ins_ table it only gets triggers for all
      // three flags (1+2+4=7) and 0 is returned.
      createTable(csrs);
      if(!inTableExists){
        createTriggers(csrs, tableName, 7);
        return 0;
      }
    }finally{
      if(rs != null) rs.close();
      rs = null;
    }

    // Flags 3 cover delete (1) and insert (2), the two statements run below. Mode 1 here and mode
    // 2 in the finally block bracket the copy, so the finally block must stay.
    if(tableExists)setTriggers(schema, tableName,
                               1, csrs, 
                               3);
    try{
      // A freshly created base table is already empty, so only an existing one is cleared.
      if(tableExists){
        int c = stmt.executeUpdate("delete from " + baseSchemaTableName);
        if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
          log.log("deleted " + c + " rows from " + baseSchemaTableName);
      }
    }catch(SQLException sqle){
      // A failed delete is only logged. The insert still runs, so old rows may remain beside the
      // copied ones.
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("insTableToBaseTable: "
                +"delete from " + baseSchemaTableName + " failed");
      printSQLExceptions(sqle);
    }
    int cnt  = 0;
    try{
      cnt = stmt.executeUpdate("insert into " + baseSchemaTableName +
                               " select * from " + insSchemaTableName);
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("Inserted " + cnt + " rows from " + insSchemaTableName+
                " to " + tableName);

      //drop ins_table
      csrs.setCreated(); //table is created
      dropTable(stmt, schema, insTableName);
      csrs.setCopyInsTableCreated(false);
    }catch(SQLException sqle){
      if(log != null)
        log.log("insTableToBaseTable: insert into failed table "+insSchemaTableName
                +" to " + baseSchemaTableName);
      printSQLExceptions(sqle);
    }finally {
      // A base table created above gets fresh triggers for all flags instead of a mode 2 reset.
      if(tableExists) setTriggers(schema, tableName, 2, csrs,
                                  3);
      else createTriggers(csrs, tableName, 7);
    }
    
    return cnt;
  }


  
  /**
   * Applies the Del_, Ins_ and Upd_ tables to the base table in that order. The order matters
   * because updates fall back to inserts.
   */
  private int copyTableData(Statement stmt, CSTableMetaData csrs,
                               String tableName)
    throws SQLException
  {
    //Ins_, Ups_, Del_ tables should exists if non-zero RCs are returned from
    //numRows calls... if not, its a programming error that CS_  table
    //in the ISYNC DB is out of sync with the above CS_ tables
    
    //FIXME: If the baseTable has no PKs, then we can't do updates...
    //       revert to deleting and inserting to get correct results
    
    //is there data in Del_*?
    String deleteTableName = csrs.getDelTableName();
    String schema = csrs.getSchemaName();
    int numDeleted = checkModified(stmt, schema, deleteTableName);
    
    //is there data in Ins_*?
    String insTableName = csrs.getInsTableName();
    int numInserted = checkModified(stmt, schema, insTableName);
    
    //is there data in Upd_*?
    String upTableName  = csrs.getUpTableName();
    int numUpdated = checkModified(stmt, schema, upTableName);
    
    if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
      log.log("numDeleted "+numDeleted
              +" numInserted "+numInserted
              +" numUpdated "+numUpdated);

    // A count of zero or below is treated as having nothing to apply, so the triggers are never
    // touched in that case.
    if(numDeleted  <= 0 &&
       numInserted <= 0 &&
       numUpdated  <= 0){
      return 0; //nothing to do
    }
    
    // trigger flags: 1 = delete, 2 = insert, 4 = update
    int trigFlags = 0;
    // For example, deletes and updates but no inserts give 1 + 4 = 5.
    if(numDeleted > 0) trigFlags += 1;
    if(numInserted > 0)trigFlags += 2;
    if(numUpdated > 0) trigFlags += 4;
    setTriggers(schema, tableName, 1, csrs, trigFlags);
    
    int numRowsProcessed = 0;
    try{
      ResultSet rs = null;
      if(numDeleted > 0){
        try{
          //setup del_ prepared statement
          int numCols = csrs.getNumCols();
          String pkColNames[] = new String[numCols];
          //determine pks
          DatabaseMetaData dmd = conn.getMetaData();
          int numPks = 0;
          try{
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, pkColNames);
          }catch(Exception e){
            throw new SQLException(e.toString());
          }
          String schemaTableName = tableName;
          if(schema != null){
            schemaTableName = schema + "." + tableName;
          }
          String pstmtString = "delete from "+ schemaTableName + " where ";
          for(int i = 0; i < numPks; i++){
            if(i > 0)pstmtString = pstmtString + " and ";
            pstmtString = pstmtString+pkColNames[i] + " = ?";
          }
          if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            log.log(" Delete stmt " + pstmtString);
          PreparedStatement pstmt = conn.prepareStatement(pstmtString);
          if(schema != null){
            deleteTableName = schema+"."+deleteTableName;
          }
          rs = stmt.executeQuery("select * from "+deleteTableName);
          // The first numPks columns of each Del_ row are bound as string key values, in the key
          // order from getPrimaryKeyInfo. The count is of Del_ rows read, not of rows actually
          // deleted.
          while(rs.next()){
            numRowsProcessed++;
            for(int i = 1; i <= numPks; i++){
              String val = rs.getString(i);
              pstmt.setString(i, val);
              if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log(" Add delete pk# " + i + " " + val);
            }
            int cnt = pstmt.executeUpdate();
            if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
              log.log("Deleted " + cnt + " rows");
          }
          
          //delete del_ table
          dropTable(stmt, schema, deleteTableName);
          csrs.setCopyDelTableCreated(false);
        }catch(SQLException sqle){
          if(log != null)
            log.log("Could not process deletes");
          printSQLExceptions(sqle);
          // A delete failure skips the inserts and updates. The outer finally block still calls
          // setTriggers with mode 2.
          return numRowsProcessed;
        }finally{
          if(rs != null) rs.close();
          rs = null;
        }
      }
      
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("numInserted " + numInserted);
      if(numInserted > 0){
          try{
            //copy data from INS_ table to table
            String schemaTableName = tableName;
            String schemaInsTableName = insTableName;
            if(schema != null){
              schemaTableName = schema + "." + tableName;
              schemaInsTableName = schema + "." + insTableName;
            }
            int cnt = stmt.executeUpdate("insert into "+schemaTableName+" select * from "+schemaInsTableName);
            if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
              log.log("Inserted " + cnt + " rows");
            //delete INS_ table
            dropTable(stmt, schema, insTableName);
            csrs.setCopyInsTableCreated(false);
            numRowsProcessed += cnt;
          }catch(SQLException sqle){
            if(log != null)
              log.log("Problem with insert table " + insTableName);
            printSQLExceptions(sqle);
          }
      }

      // Perform updates last
      if(numUpdated > 0){
        rs = null;
        // This is declared outside the try so the catch block can log the last row read.
        String results[] = null;
        try{
          //setup updt_ prepared statement
          DatabaseMetaData dmd = conn.getMetaData();
          String schemaUpTableName = upTableName;
          if(schema != null){
            schemaUpTableName = schema + "." + upTableName;
          }
          rs = stmt.executeQuery("select * from " + schemaUpTableName);
          ResultSetMetaData rsmd = rs.getMetaData();
          int numCols = rsmd.getColumnCount();
          if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
            log.log("rsmd numcols " + numCols);
          
          String colNames[] = new String[numCols];
          String pkColNames[] = new String[numCols];
          results    = new String[numCols];
          PreparedStatement updatePStmt;
          PreparedStatement insertPStmt;
          
          String insertQuery = null, updateQuery = null;
          //determine column types and names
          insertQuery = buildInsert(schema, tableName, numCols);
          if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            log.log("tryInsert's "+insertQuery);
          try{
            getColumnInfo(csrs, tableName, dmd, numCols, colNames,
                          pkColNames);
          }catch(Exception e){
            if(log != null)
              log.log("getColumnInfo failed " + e.getMessage());
            throw new SQLException(e.toString());
          }
            updateQuery = buildUpdate(schema, tableName, numCols,
                                      colNames, pkColNames);
            if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
              log.log("tryUpdate's query " + updateQuery);

          
          updatePStmt = conn.prepareStatement(updateQuery);
          insertPStmt = conn.prepareStatement(insertQuery);
          
          while(rs.next()){
            byte[] ba;
            // Clearing the parameters keeps a value from the previous row from leaking into this
            // one.
            updatePStmt.clearParameters();
            insertPStmt.clearParameters();
            // Position c is bound on both statements, so each must take one parameter per Upd_
            // column in column order.
            for(int c = 1; c <= numCols; c++){
              int type  = rsmd.getColumnType(c);
              if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("setup tryUpdateTable col "+c+" type "+type);
              switch(type){
              case java.sql.Types.LONGVARBINARY:
              case java.sql.Types.VARBINARY:
              case java.sql.Types.BINARY:
                ba = rs.getBytes(c);
                if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 && ba != null){
                  DB2jDebug.printBytes(ba, ba.length, "BIN data cp",
                                       log.getStream());
                }
                // Binary columns are bound as raw bytes. A String copy is kept in results for
                // tryUpdateTable, tryInsert and logging. Other types go through getString and
                // setString and rely on driver conversion.
                results[c-1] = (ba == null) ? null : new String(ba);
                updatePStmt.setBytes(c, ba);
                insertPStmt.setBytes(c, ba);
                break;
              default:
                results[c-1] = rs.getString(c);
                insertPStmt.setString(c, results[c-1]);
                updatePStmt.setString(c, results[c-1]);
                break;                  
              }//switch
            }//end for(c)

  
            int cnt = tryUpdateTable(updatePStmt, tableName, numCols,
                                     results, pkColNames);
            // A row the update did not match is inserted instead, which gives upsert behaviour.
            if(cnt <= 0){
              //problem with update, try insert
              cnt = tryInsert(insertPStmt, tableName, numCols, results);
            }
            numRowsProcessed += cnt;
          }//while(rs.next())

          //delete upt_ table
          dropTable(stmt, schema, upTableName);
          csrs.setCopyUpTableCreated(false);
        }catch(SQLException sqle){
          if(log != null)
            log.log("copyTableData: could not update/Insert to " + upTableName);
          if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
            if(results != null){
              log.log("Columns are:");
              for(int i = 0; i < results.length; i++)
                log.log("\t" + results[i]);
            }
          printSQLExceptions(sqle);
        }finally {
          if(rs != null) rs.close();
          rs = null;
        }
      }
    }finally{
      // This mirrors setTriggers mode 1 above with the same flags. It runs on every exit path
      // after that call, including the early return.
      setTriggers(schema, tableName, 2, csrs, trigFlags);
    }
    
    return numRowsProcessed;
  } //copyTableData
  
}
