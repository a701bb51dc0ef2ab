/*
 * Builds DB2 SQL text for row-level insert, update and delete triggers on a master table, and runs
 * it through executeUpdate with a caller-supplied Statement. Each trigger records changed rows in
 * a sync table, as the table's column values followed by a change type of 'I', 'D' or 'U' and a 0.
 * setTriggers is the entry point: mode 1 drops triggers chosen by bit flags, and any other mode
 * hands creation to the inherited createTriggers. In the masterPK_cols array, a slot holds the
 * column name when that column is in the primary key and null otherwise.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.debug.DB2jDebug;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The DB2PeSyncDriver handles device and sync specific processing for DB2
 * PE (e.g. change tracking triggers).
 *
 */

class DB2PeSyncDriver extends DB2jSyncDriver {
	 
		 private ISyncService service;
		
		 /**
		  * All arguments go unchanged to the parent constructor, with the fixed short value 2
		  * added as its last argument.
		  */
		 DB2PeSyncDriver(ISyncService service, ISyncConfigStore isyncSto, 
	            String deviceName,
	            String databaseType,
			    String protoVersion,
			    String xferMax) {
		   
		 	super(service, isyncSto,
		 			deviceName, 
		            databaseType, 
		            protoVersion, 
				    xferMax,
				    (short)2
				    );
		    
		 }
		     
	    /**
	     * Create the Update triggers for the given Master DB table: one for
	     * changes of the PK columns and one for changes of the non PK columns.
	     */
	    protected void createUpdateTriggers(String schemaName,
	            String tableName,
	            int masterColCount,
	            String[] masterPK_cols,
	            String[] tabColumns,
	            Statement stmt, 
				String syncTableName, 
		        String indexBaseName) 
	    throws SQLException {
	        
	        final String func = "createUpdateTriggers";
	        // Tracing happens only when the debug switch is on and the level is above 5.
	        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) {
	            traceln(func,
	                    "" + schemaName + "." + tableName);
	        }
	        
	        // Only the table reference inside the SQL gets the schema prefix; triggerName receives
	        // schemaName separately.
	        String tabName = tableName;
	        if (schemaName != null) {
	            tabName = schemaName + "." + tableName;
	        }
	        
	     // 1st Update trigger is for changing the PK
	        String cmd = "create trigger " + triggerName("u", schemaName, indexBaseName, "1") +
	                " after update of ";
	        // A null prefix writes the bare primary key column names, so this trigger fires only
	        // when a key column is updated.
	        cmd = writeCommaCols(cmd, masterColCount, null, masterPK_cols);
	        cmd += " on " + tabName +
	                " referencing old as o new as n";
	        cmd += " for each row MODE DB2SQL BEGIN ATOMIC";
	        
	        // Any pending 'U' rows for the old key are removed first. Example: if key id changes
	        // from 5 to 6, the 'U' rows for id 5 are deleted, then a 'D' row with the old values
	        // and an 'I' row with the new values are written.
	        cmd += " delete from " + syncTableName + " where dsychgtype='U' and ";
	        cmd = writeQualification(cmd, masterColCount, "o." , masterPK_cols);
	        cmd += "; ";
	   
	        // record the old row as deleted
	        cmd += "insert into " + syncTableName + " values (";
	        cmd = writeCommaCols(cmd, masterColCount, "o.", tabColumns);
	        cmd += ", 'D', 0); ";
	        // record the new row as inserted
	        cmd += " insert into " + syncTableName + " values (";
	        cmd = writeCommaCols(cmd, masterColCount, "n.", tabColumns);
	        cmd += ", 'I', 0); ";
	   
	        // end the trigger.
	        cmd += "END";
	        
	        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15) {
	            traceln(func,
	                    "Update1: " + cmd);
	        }
	        executeUpdate(cmd, "UPDATE 1", stmt);

	        // 2nd create trigger is for changing any NON PK columns
	        boolean needParen = false;
	         // needParen actually means a column has already been written and the next one needs a
	         // comma before it. Example: for columns (id, name, age) with key id, the list becomes
	         // "name, age".
	         cmd = "create trigger " + triggerName("u", schemaName, indexBaseName, "2") +
		          " after update of ";
		    // write Column-list
		    for (int i = 0; i < masterColCount; i++) {
		        if (masterPK_cols[i] == null) {
		            // This column is not in the pk
		            if (needParen) {
		               cmd += ", ";
		                needParen = false;
		            }
		            cmd += tabColumns[i];
		        needParen = true;
		    }
		}
	    // end of Column-list
	        if (needParen) {
	              cmd += " on " + tabName +
				       " referencing old as o new as n";
	              cmd += " for each row MODE DB2SQL BEGIN ATOMIC";

	              // remove the earlier update record for the row's PK
	              cmd += " delete from "+ syncTableName +
	                     " where dsychgtype = 'U' AND ";
	              // Earlier 'U' rows for the row's key are deleted before the new one is inserted,
	              // so each update leaves a single 'U' row holding the latest values.
	              cmd = writeQualification(cmd, masterColCount, "o." , masterPK_cols);
	              cmd += "; ";

		          // write new values 
		          cmd += " insert into " + syncTableName + " values (";
	              cmd = writeCommaCols(cmd, masterColCount, "n.", tabColumns);
	              cmd += ", 'U', 0); ";
	              cmd += "END";
		
	              if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15) {
	                  traceln(func,
		              "Update NPK: " + cmd);
		    }
		    // end create trigger
	            executeUpdate(cmd, "UPDATE NPK", stmt);
	        }
	   
	    }
	    
	    /**
	     * Create a Delete trigger for the given Master DB table.
	     */
	    protected void createDeleteTriggers(String schemaName,
	            String tableName,
	            int masterColCount,
	            String[] masterPK_cols,
	            String[] tabColumns,
	            Statement stmt, 
				String syncTableName, 
				String indexBaseName) 
	    throws SQLException {
	        
	        final String func = "createDeleteTriggers";
	        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) {
	            traceln(func,
	                    "" + schemaName + "." + tableName);
	        }
	        
	        String tabName = tableName;
	        if (schemaName != null) {
	            tabName = schemaName + "." + tableName;
	        }
	        
	        String cmd = "create trigger " + triggerName("d", schemaName, indexBaseName, "1") +
	                " after delete ";   
	        cmd = referencingClause(cmd, tabName, "old", "o");  // referencing old as o
	        cmd += " MODE DB2SQL BEGIN ATOMIC" +           // MODE DB2SQL BEGIN ATOMIC
	                " delete from ";                    // delete from
	        cmd +=  syncTableName + 
	                " where ";                          // <history table> where
	        // Joins one equality per key column with "and". Example: key (a, b) gives "a = o.a and
	        // b = o.b".
	        boolean wrotePk = false;
	        for (int i = 0; i < masterColCount; i++) {
	                if (masterPK_cols[i] != null) {
	                	if (wrotePk) {
	    	                cmd += " and ";     // a=1 and b=2    
	                	}
	                    cmd += masterPK_cols[i] + " = o." + masterPK_cols[i];
	                    	wrotePk = true;
	                }
	        }
	        
	         // The delete has no change-type filter, so all sync rows for the key are removed
	         // ('I', 'U' and 'D' alike) before the single 'D' row is written.
	         cmd += "; ";     
	         cmd += " insert into " + syncTableName + " values (";
	         cmd = writeCommaCols(cmd, masterColCount, "o.", tabColumns);
	         cmd += ", 'D', 0); END";
	        
	         if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15) {
	            traceln(func,
	                    "DELETE: " + cmd);
	        }
	        executeUpdate(cmd, "DELETE", stmt);
	    }  
	   
	    /**
	     * Create an Insert trigger for the given Master DB table.
	     */
	    protected void createInsertTrigger(String schemaName,
	            String tableName,
	            int masterColCount,
	            String[] masterPK_cols,
	            String[] tabColumns,
	            Statement stmt, 
				String syncTableName, 
				String indexBaseName) 
	    throws SQLException {

		String tabName = tableName;
		if (schemaName != null) {
			tabName = schemaName + "." + tableName;
		}
							  
		// An empty suffix is passed because a table gets only one insert trigger.
		String cmd = "create trigger " + triggerName("i", schemaName, indexBaseName, "") +
				" after insert ";
		cmd = referencingClause(cmd, tabName, "new", "n");
		cmd += " MODE DB2SQL BEGIN ATOMIC";         // ->  MODE DB2SQL BEGIN ATOMIC
			   
		cmd += " insert into " + syncTableName + " values (";
		cmd = writeCommaCols(cmd, masterColCount, "n.", tabColumns);
		   // end the trigger.
		cmd += ", 'I', 0); END"; 
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15) {
			traceln("createInsertTrigger",
					"INSERT: " + cmd);
		}
		executeUpdate(cmd, "INSERT", stmt);
	}
	/**
	 * Drops or creates the change-tracking triggers for one table, depending on trigCmd.
	 */
	protected void setTriggers(
			   String schemaName,
			   String tableName,
			   int trigCmd,
			   CSTableMetaData tableMeta,
			   int trigFlags)
	throws SQLException {
	   final String func = "setTriggers";
	      
	   long trigStart = System.currentTimeMillis();
	   // The statement is created before the try block so that the finally block closes it on both
	   // the drop path and the create path.
	   Statement stmt = conn.createStatement();
	   try {
	  
	   // This trace line is written on every call, with or without the debug switch.
	   traceln(func, tableName+
			" mode "+trigCmd+
			" flg "+trigFlags);      
	   // mode 1: drop the triggers selected by trigFlags
	   if (trigCmd == 1 ) {
	   
		   // Flag bits: 4 selects the update triggers, 2 the insert triggers and 1 the delete
		   // triggers. Example: flags 6 drops the update and insert triggers and leaves the delete
		   // trigger in place.
		   if((trigFlags & 4) != 0)  dropUpdateTriggers(schemaName, tableName, stmt);
		   if((trigFlags & 2) != 0)  dropInsertTriggers(schemaName, tableName, stmt);
		   if((trigFlags & 1) != 0)  dropDeleteTriggers(schemaName, tableName, stmt);
	   
	   } else { // create  
		   try {
			   // The create path does not pass schemaName or the local statement; createTriggers
			   // works only from tableMeta, tableName and the flags.
			   createTriggers(tableMeta, tableName, trigFlags);
		   } catch (Exception e) {
			   traceln(func," failed "+e.toString());
			   // Any failure, checked or unchecked, is rethrown as an SQLException whose message
			   // is the original exception's toString text.
			   throw new SQLException(e.toString());
		   }
	  
	   } // end else
	   // Timing is taken only under PERF_DEBUG.
	   if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
		   long end = System.currentTimeMillis();
		   traceln(func, " Time to setTriggers() (millis) " + (end - trigStart));
		   // The running total in totalTriggerTime grows across calls, but only while performance
		   // tracing is enabled.
		   totalTriggerTime                += end - trigStart;
	   }
	   } finally {
		   stmt.close();
	   }
	}

}
