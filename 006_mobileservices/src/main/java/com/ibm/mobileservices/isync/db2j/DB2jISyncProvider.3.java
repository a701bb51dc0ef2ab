package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Sync provider backed by a DB2j database. It reads subscription table definitions from the dsy
 * catalog tables, creates those tables locally, applies the row data sent for them, and clears
 * their master tables after a sync.
 */
public class DB2jISyncProvider extends JavaCommonISync implements ISyncDriver, 
                                        ISyncProvider, 
                                        ISyncService,
                                        ISyncConfigStore {


    /**
     * Target of the stack traces printed when getPrimaryKeyInfo fails.
     */
    private PrintStream stream = System.out;


    /**
     * Opened lazily through openJDBCDatabase by the first method that finds it null, then shared
     * by later calls. readTables uses the connection it is given instead.
     */
    protected Connection conn ;

    /**
     * Row count of the last readRowData call, which is also its return value.
     */
    private int numRows;
	
    /** 
     * Read the table definitions of a subscription from the DB2j catalog tables
     * @param conn JDBC connection
     * @param sub  Subscription the tables are added to
     * @param id   user ID
     * @param mode 2 leaves the schemas marked as not yet created
     **/
    private void readTables( 
                             Connection conn,
                             ISyncSubscription sub, 
                             String id, 
                             int mode )
        throws SQLException
    {
        PreparedStatement stmt = null;
        PreparedStatement schemaStmt = null;
        ResultSet rs = null;
        String x;
        try {
            x =	"select name, tabschema, numCols, flags from dsy.db2tables where id = ?";
            stmt = conn.prepareStatement(x);
            stmt.setString(1, id);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String tableName = rs.getString(1);
                String schema = rs.getString(2);
                int numCols = rs.getInt(3);
                int flags = rs.getInt(4);
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>1 )){
                    log.log ("\t\treadTables " + tableName + " #cols " + numCols + " schema " + schema + " flags " + flags);
                }
                boolean readOnlyTable = false;
                // Bit value 1 of flags marks the table read-only. Other bits are ignored here.
                if ( (flags & 1) != 0 ){
                    readOnlyTable = true;
                }
                CSTableMetaData csrs = new CSTableMetaData( tableName,
                                                            numCols,
                                                            schema,
                                                            log, 
                                                            readOnlyTable );
                // In mode 2 the schema stays marked as not created, so createTable issues "create
                // schema" for it first.
                if ( mode != 2 ) {
                    csrs.setSchemaCreated();
                }
                sub.addTableMetaData( csrs );
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>10 )){
                    log.log("\tAdding rs " + schema + "." + tableName + " " + numCols);
                }
            }
            rs.close();
            // Nulled so the finally block does not close this result set a second time, since rs
            // is reused for the schema query.
            rs = null;
		
            // get the create table statements
            Vector tables = sub.getTableMetaDataVector();
            // Walks every table in the subscription vector, not only the ones added above. Each
            // element must be a CSTableMetaData, or the cast below throws.
            if ((tables != null) && (tables.size() > 0)){
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>5 )){
                    log.log(" read TABLE INFO");
                }
                x =	 "select type, dmlstmt from dsy.db2tableSchema where name = ?";
                // Prepared once and re-executed for each table.
                schemaStmt = conn.prepareStatement(x);
                // get the createTable statements
                for (int t=0; t<tables.size(); t++){
                    CSTableMetaData csrs = (CSTableMetaData)tables.elementAt(t);
                    String tableName = csrs.getTableName();
                    if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>10 )){
                        log.log("\ttable " + tableName);
                    }
                    schemaStmt.setString(1, tableName);
                    // Under JDBC, re-executing the statement closes the previous result set. Only
                    // the last one is left for the finally block.
                    rs = schemaStmt.executeQuery();
                    while (rs.next()) {
                        String type = rs.getString(1);
                        String createStmt = rs.getString(2);
                        if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>10 )){
                            log.log(" type " + type + "  createStmt " + createStmt);
                        }
                        // Type "C" rows hold only the column part of the create statement. Every
                        // other type is stored as a complete statement without an index name.
                        if (type.equals("C")) { // creating the table - stmt contains the "(..." part
                            csrs.setTableInfo( createStmt);
                        } 
                        else { // all others - stmt is the full create stmt
                            csrs.addCreateIndex( (String) null, createStmt);
                        }
                    }
                }
            }
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (schemaStmt != null) {
                schemaStmt.close();
            }
            if (stmt != null) {
                stmt.close();
            }
		
        }

    }



    /**
     * Called after sync to clear the recorded changes of every
     *  modified table of the subscription
     *
     * @param subSetSyncMode sync mode; 2 leaves the changes in place
     * @param subscription subscription affected by the sync
     **/
    protected void markRowsSent(int subSetSyncMode,
                                ISyncSubscription subscription)
    {
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>2)) {
            log.log("markRowsSent: sub name: " + subscription.getName() + " mode " + subSetSyncMode);
        }
        // Mode 2 leaves the master tables untouched.
        if (subSetSyncMode == 2){
            return;
        }
        Vector tmds = subscription.getTableMetaDataVector();
        if (tmds == null) {
            if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>5)) {
                log.log("\t\tNo TableMetaData vector");
            }
            return;
        }
        for (int t=0; t<tmds.size(); t++){
            CSTableMetaData csrs = (CSTableMetaData)tmds.elementAt(t);
            if (!(csrs.isModified()) ) {
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && (DB2jDebug.CONFIG_LEVEL>10)) {
                    log.log(" Not modified resultSets " + csrs.getTableName());
                }
                continue; // rs not changed
            }
		
            // Deletes every row of the table's master table, not a subset of them.
            clearSentChangedRows(csrs);
				
        } // for each resultSet

    } // markRowsSent

    /**
     * we got a create table message which we interpret as
     *  a request to create the table locally
     *
     * @param csrs The instance with the create statement
     **/
    private void createTable( CSTableMetaData csrs )
        throws java.sql.SQLException
    {
        String tableName =  csrs.getTableName();
        String schema =  csrs.getSchemaName();
        Statement stmt = null;
        try {
            if (conn == null) {
                conn = openJDBCDatabase();
            }
            stmt = conn.createStatement();
        }
        catch ( java.sql.SQLException sqle) {
            if ((log != null)) {
                log.log("Create Statment failed " );
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
	
        // create the schema if need be - and we haven't already done it
        if ((schema != null) && !( csrs.isSchemaCreated() ) ) {
            execute( stmt, "create schema " + schema, true);
            csrs.setSchemaCreated();
        }

        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>10)) {
            log.log("createTable: Create empty non-existent base table " + tableName );
        }
        // This is the "(..." text that readTables stored for type "C". It is incomplete until
        // prefixTableName is applied.
        String createStmt = csrs.getTableInfo();
        createStmt = prefixTableName( csrs, createStmt, "", -1);

        try {
            if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                log.log("Create table " + createStmt);
            }
            stmt.execute( createStmt );
            // The table is marked created only when the statement succeeded.
            csrs.setCreated();
        }
        catch ( java.sql.SQLException sqle) {
            if ((log != null)) {
                log.log("Create table failed " + createStmt);
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
        finally {
            // Close errors are ignored so that a create failure reaches the caller unchanged.
            try {
                if (stmt != null ) {
                    stmt.close();
                }
            } catch (SQLException s){}
        }
    } // createTable

    /**
     * Called after sync to delete all rows from the master table
     *  of a modified table
     *
     * @param csrs table affected by the sync
     **/
    private void clearSentChangedRows( CSTableMetaData csrs)
    {
        Statement stmt = null;
        try {
            if ( csrs.isModified()) {
                if (conn == null) {
                    conn = openJDBCDatabase();
                }
                stmt = conn.createStatement();
                String tableName = csrs.getTableName();
                String schema = csrs.getSchemaName();
                String masterTableName = createMasterTableName( schema, tableName );
                if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>5)) {
                    log.log("clearSentChangedRows: " + masterTableName);
                }
                String cmd = "delete from " + masterTableName;
                int cnt = stmt.executeUpdate( cmd );
                if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>5)) {
                    log.log(" Deleted " + cnt + " rows");
                }
		
            }
        }  catch (SQLException sqle){
            if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>1)) {
                log.log("clearSentChangedRows exception ");
                printSQLExceptions(sqle);
            }
        } finally {
            try {
                if (stmt != null ) {
                    stmt.close();
                }
            } catch (SQLException s){}
        }

    } // clearSentChangedRows
	

    /**
     * Applies the rows for one table and one verb, then resets triggers, and returns the number of
     * rows applied. Verb 1 inserts and verb 4 deletes. Any other verb updates. Conflict tables
     * always take the insert path.
     */
    protected final int readRowData ( DataInputStream din, 
                                      int subSetSyncMode,
                                      ISyncSubscription sub, 
                                      TableMetaData db2ers, 
                                      int len, 
                                      int verbMode, 
                                      boolean hadConflictErrors )
        throws java.io.IOException, java.lang.Exception 
    {
        CSTableMetaData csrs = (CSTableMetaData) db2ers ;
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>4)) {
            log.log("readRowData: "
                    + len + " csrs " + csrs 
                    + " verbmode " + verbMode
                    + " hadConflict " + hadConflictErrors
                    + " csrs.isConflictTable() " + csrs.isConflictTable() );
        }
	
        String tableName = null;
        // 2 means insert, 1 means delete and 4 means update. It stays 0 if the method fails before
        // a verb is chosen. createTriggers receives 7, which is all three bits.
        int trigFlags = 0; // flags of the triggers to enable after the data is loaded
		
        try {
	    
            if (csrs == null) { // how did this happen?
                throw new Exception ("readRowData got null table");
            }

            int numCols = csrs.getNumCols();

            // Conflict tables and non-atomic syncs write straight into the base table. An atomic
            // sync writes into the per-verb insert, update or delete table.
            if ( csrs.isConflictTable() || (!atomicSync) ) {
                tableName = csrs.getTableName();
            }
            else {
                if( verbMode == 1 ) {
                    tableName = csrs.getInsTableName();
                } else if (verbMode == 2 ) {
                    tableName = csrs.getUpTableName();
                } else {
                    tableName = csrs.getDelTableName();
                }
            }
            if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>4)) {
                log.log ("The name of the table is: " + tableName);
            }
	
            if (conn == null) {
                conn = openJDBCDatabase();
            }

            DatabaseMetaData dmd = conn.getMetaData();

            // A count of zero or less means it was not stored, so it is looked up from the
            // database metadata.
            if (numCols <= 0) {
                numCols = getNumberOfColumns( dmd, tableName, csrs);
            }

            if (numCols<=0) {
                throw new Exception ("Cannot get number of columns for "  + tableName);
            }
	    
            /*-------------------------------------------------------*/
            /* Special Handling for Conflict Table or Insert Verb    */
            /*-------------------------------------------------------*/
            if (csrs.isConflictTable() || (verbMode == 1))  {
                // The insert path returns early, so the trigger reset below is skipped. Triggers
                // are created here only for a non-atomic sync without conflict errors. The finally
                // block still runs.
                trigFlags = 2;
                numRows = doInsert( din, conn, csrs, numCols, dmd,len, verbMode);
                if ((!atomicSync) && (!hadConflictErrors)){ // normal sync
                    createTriggers( csrs, tableName, 7);
                }
                return numRows;
            }
            else{
                if (verbMode == 4)  {
                    trigFlags = 1;
		
                    if( atomicSync) {
                        numRows = doDeleteInsert( din, conn, csrs, numCols,dmd,len);
                    } else { // delete only - single procedure
                        numRows = doDelete( din, conn, csrs, numCols,dmd,len);
                    }
                } else { // any other verb is applied as an update
                    trigFlags = 4;
                    if( atomicSync) {
                        numRows = doUpdateInsert( din, conn, csrs, numCols,dmd,len);
                    } else { // just apply the update
                        numRows = doUpdate( din, conn, csrs, numCols,dmd,len);
                    }
                }
            }
	
            // now reset the triggers - except for subset sync mode 1
            if ( subSetSyncMode != 1) {
                createTriggers( csrs, tableName, 7 );
            }
        } finally {
            // Runs on normal return, early return and exception alike. In subset mode 1 this sets
            // the triggers of the chosen verb instead of recreating them.
            if ((subSetSyncMode == 1)
                && (tableName != null) 
                && (!atomicSync) 
                && (!csrs.isConflictTable()) ) { 
                setTriggers( csrs.getSchemaName(), tableName , 2, csrs , trigFlags);
            }
        }
		
        return numRows;
    } // readRowData
	
	
    /**
     * Fills pkColNames by the 1-based KEY_SEQ (column 5 of getPrimaryKeys) with COLUMN_NAME
     * (column 4), so names end up in key order. Returns the number of key columns. Any failure is
     * logged, its stack trace printed to stream, and rethrown.
     */
    private int getPrimaryKeyInfo( CSTableMetaData csrs,
                                   DatabaseMetaData dmd, 
                                   String tableName,
                                   int numCols,
                                   String[] pkColNames )
        throws java.sql.SQLException, Exception
    {
        ResultSet keyRs = null;
        int numPks = 0;	
        try {
            String schema = csrs.getSchemaName();
            keyRs = dmd.getPrimaryKeys( null, schema, tableName );
            if (keyRs == null) {
                throw new SQLException("IMPOSSIBLE: no primary keys in " + tableName);
            }

            int pkColNum = pkColNames.length;
            if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                log.log ("got primary key info " + keyRs +
                         " pkColName len " + pkColNum);
            }
            numPks=0;
            int i=0;
            while( keyRs.next() ) {
                if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                    log.log("PK loop");
                }
                numPks++;
                String colName = keyRs.getString(4);
                short seq = keyRs.getShort(5);
                if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                    log.log (">>> PK " + colName + " seq " + seq);
                }
                if (((seq-1) < 0) || ( (seq-1)> pkColNum)) {
                    if (log != null) {
                        log.log ("   getPrimKey index out of range "   
                                 + seq + " (seq -1 ) array size " + pkColNum 
                                 + " pkName " + colName 
                                 + " tableName " + tableName);
                    }
                }
                pkColNames[seq-1] = colName;
                if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>20)) {
                    log.log  (" set pk into " + (seq-1) );
                }
                i++;
            }
            // A table without a primary key is rejected. doDelete therefore never builds a DELETE
            // without a WHERE clause.
            if (numPks == 0) {
                throw new SQLException("Could not get Primary Key info for " + tableName);
            }
            return numPks;
        } catch (Exception e) {    
            if (log != null) {
                log.log ("getPrimaryKeyInfo failed " + e.toString());
            }
            e.printStackTrace(stream);
            throw e;
        } finally {
            if (keyRs != null) {
                keyRs.close();
            }
        }
    } // getPrimaryKeyInfo


    /**
     * Deletes the rows sent by the client from the table,
     *  matching them by their primary key columns
     *
     * @return number of rows deleted
     **/
    private int doDelete( DataInputStream din, 
                          Connection conn,
                          CSTableMetaData csrs,
                          int numCols, 
                          DatabaseMetaData dmd,
                          int len ) 
        throws java.io.IOException, java.lang.Exception  
    {
        String tableName = csrs.getTableName();
        String schema = csrs.getSchemaName();
        // Sized by the column count, because a key cannot have more columns than its table.
        String [] pkColNames = new String[numCols];
        int numPks = getPrimaryKeyInfo( csrs, dmd, tableName, numCols, pkColNames );
        short[] types = new short[numCols];
        // Only the column types are requested, and the other outputs are passed as null.
        getTableInfo( csrs, tableName, dmd ,numCols, null, types, null, null, null );

        // DELETE FROM [<schema>.]<table> where <pk1> = ? and <pk2> = ? ...
        String pstmtString = "DELETE FROM ";
        if( schema != null) {
            pstmtString = pstmtString + schema + ".";
        }
        pstmtString = pstmtString + tableName + " where ";
        // Placeholders follow key order. For schema S, table T and key columns ID then REGION,
        // this gives "DELETE FROM S.T where ID = ? and REGION = ?".
        for (int i=0; i<numPks; i++) {
            if ( i > 0 ) {
                pstmtString = pstmtString + " and ";
            }
            pstmtString = pstmtString + pkColNames[i] + " = ?";
        }
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>10)) {
            log.log (" numPks=" + numPks + " stmt=" + pstmtString);
        }

        int numRows = 0;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement( pstmtString );
            numRows = readCDataExecuteDelete( len, din, pstmt, numPks, types, tableName, "doDelete");
        } catch (java.sql.SQLException sqle) {
            if (log != null) {
                log.log ("doDelete failed: " + sqle.toString());
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
        finally {
            // Close errors are ignored so that a delete failure reaches the caller unchanged.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException sqle){}
        }
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>10)) {
            log.log (" Deleted " + numRows + " rows");
        }
        return numRows;
    } // doDelete

}
