package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Configuration store and sync provider backed by a DB2j database reached through JDBC, keeping
 * subscription sets, subscriptions and table definitions in tables of the dsy schema.
 */
public class DB2jISyncProvider extends JavaCommonISync
  implements ISyncDriver, ISyncProvider, ISyncService, ISyncConfigStore {

  private PrintStream stream = System.out;
 
  private String jdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";

  protected Connection conn;


  // status of provider

  private byte status = 1;

  /**
   * A null value is bound as a typed SQL NULL of VARCHAR instead of being passed to setString.
   */
  private void setVarChar(PreparedStatement pstmt, int col, String val) throws SQLException {
	  if (val == null) {
		  pstmt.setNull(col, java.sql.Types.VARCHAR);
		  
	  } else {
		  pstmt.setString(col, val);
	  }
  }
	/**
	 * Writes the subscriptions of a subscription set into the config db
	 * @param conn
	 * @param subInsert insert into dsy.db2subscriptions
	 * @param tableInsert insert into the tables of the config db
	 * @param subSet
	 * @throws SQLException
	 */
  private final void writeSubscription(Connection conn, 
		  			PreparedStatement subInsert, PreparedStatement tableInsert,
		            ISSSet subSet)
		  			  throws SQLException {
     
    // get subscriptions
    Vector subs = subSet.getSubscriptions();
    if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
      log.log("writeSubscriptions subs "+subs);
    if (subs == null) return;
    String subSetId = subSet.getId();		    
    int subSetSyncMode = subSet.getSyncMode();
    
    try {

      // loop for each subscription
      for (int s=0; s < subs.size(); s++) {
        ISyncSubscription sub =
               (ISyncSubscription)subs.elementAt(s);
        String subName = sub.getName();
        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
           log.log("Subscription #"+s+" "+subName);

        setVarChar (subInsert, 1, subName);
        
        String id = sub.getId();
        setVarChar (subInsert, 2, id);
        setVarChar (subInsert, 3, subSetId);
        
        
        int subType = 0;
        String destFile = null;
        subType = sub.getSubscriptionType();
        // Only a FileSubscription has a destination file; every other subscription stores NULL in
        // column 5.
        if (sub instanceof FileSubscription) {
        	FileSubscription fsub = (FileSubscription)sub;
        	destFile = fsub.getDestFileName();
        }
        subInsert.setInt(4, subType);
        setVarChar (subInsert, 5, destFile);
        
        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
           log.log(" execute insert to dsy.db2subscriptions "+subName+
            " id "+id+" subSetId "+subSetId+" subType "+subType+
             " destFile "+destFile);
        
        // The subscription row is inserted before its tables, which are written with the same id.
        subInsert.execute();
       
        writeTables(tableInsert, id, sub, subSetSyncMode);
      }      
    } catch (SQLException sqle) {
    	printSQLExceptions(sqle);
	}
  }
  
  private void writeTables (PreparedStatement pstmt,  
		  					String id, 
		  					ISyncSubscription sub,
		  					int subSetSyncMode)
		  					throws SQLException {

    Vector tables = sub.getTableMetaDataVector();
    if (tables == null)
      return;
  
    // loop for each table in subscription
    CSTableMetaData csrs;
    
    for (int t=0; t < tables.size(); t++) {
      // Every element of the vector must be a CSTableMetaData, or the cast throws.
      csrs = (CSTableMetaData)tables.elementAt(t);
      
      String tableName = csrs.getTableName();
      String schema = csrs.getSchemaName();
        
      boolean readOnlyTable = csrs.isReadOnlyTable();
      // Flags are 1 for a read-only table and 0 otherwise.
      int flags = 0;
      if (readOnlyTable)
        flags = 1;
      
      int numCols = csrs.getNumCols();
      
      if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
        log.log("id "+id+" name "+tableName+" schema "+schema+" numCols "+numCols);
            
      pstmt.setString(1, id);                // subscription ID
      pstmt.setString(2, tableName);	     // table name
      pstmt.setString(3, schema);
      pstmt.setInt(4,  numCols);		   	 // Number of Cols
      pstmt.setInt(5,  flags);				 // Flags, Read-Only
      
      if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
        log.log("execute insert to tables "+id+" name "+tableName+" numCols "
        + numCols+" schema "+schema);
      pstmt.execute ();
      
      writeTableInfo(csrs);
      
      // Subscriptions of type 1 also get a local upload table. Triggers are created only when that
      // table was created, and a trigger failure is logged but does not stop the remaining tables.
      if (sub.getSubscriptionType() == 1) {
        // create Upload table
    	if (createUploadTable(csrs, sub)) {  // false if the table could not be created
    		try {
    			// create trigger
    			createTriggers(csrs, tableName, 7);
    		} catch (SQLException sqle) {
    			if (log != null)
    				log.log("Create UPLOAD triggers failed "+sqle.toString());
    		}
    	}
      }
    }
    
    
  }
 
	/**
	 * Creates the tables of a subscription that have not been created yet.
	 * @param subSetSyncMode
	 * @param subscription
	 */
  
  protected void createEmptyTables (int subSetSyncMode, ISyncSubscription subscription) {
		
		if (log != null)
		   log.log("createEmptyTables: "+subscription);

		
		if (subscription == null) 
			return;
		
		// create tables
		Vector tabs = subscription.getTableMetaDataVector();
	    
	    if (tabs == null) 
	      return;	    
	    
	    // to each table, create
	    CSTableMetaData csrs;
	    for (int t=0; t < tabs.size(); t++) {
	      csrs = (CSTableMetaData)tabs.elementAt(t);
	      // create the tables that were not created yet
	      if (csrs != null && !atomicSync) {
	    	  // Tables are created only for sync mode 2, outside an atomic sync, and only once per
	    	  // table metadata. A null entry is skipped.
	    	  if (    (subSetSyncMode == 2)
	    			  && !csrs.wasCreated()) {
			      try {
			    	  if (log != null)
			    	     log.log("createEmptyTables: "+csrs.getTableName());
			    	  
			    	  createTable(csrs);
			    	  createTriggers(csrs, csrs.getTableName(), 7);
			      } catch (SQLException sqle) {
			    	  if (log != null)
			    	     log.log("createEmptyTables: Create failed ");
			    	  printSQLExceptions(sqle);
				}
	      
			      
	    	  }
	      }
	    }
		
	}
	
   
   
	/**
	 * Updates the column counts of the subscription's tables in the config DB.
	 * @param sub
	 * @exception SQLException
	 */
   
	private void updateConfigDBTableColNums (ISyncSubscription sub) throws SQLException {

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 2)
		   log.log("updateConfigDBTableColNums "+sub);


		Vector tables = sub.getTableMetaDataVector();
	    
	    if (tables == null) 
	      return;	    
	    
	  // Update db2tables setting numCols
	    
	    String uptabs = "update dsy.db2tables set numcols = ? where name = ? and tabschema = ?";
	    
		PreparedStatement pstmt = conn.prepareStatement(uptabs);
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 9)
			log.log("updateConfigDBTableColNums: "+uptabs);
		
		
		
		PreparedStatement stmt = null;
		
		try {
			
			CSTableMetaData csrs;
			for (int t=0; t < tables.size(); t++) {
				
				csrs = (CSTableMetaData)tables.elementAt(t);
				String tableName = csrs.getTableName();
				String schema = csrs.getSchemaName();
				int numCols = csrs.getNumCols();
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
					log.log("update db2tables where name="+tableName+
							" & schema="+schema+
							" set numCols="+numCols);
				
				// Rows without a schema are matched by tableName alone, using a second statement
				// prepared on first need and reused. Its failures are printed and swallowed, while
				// failures on the schema path are rethrown.
				if (schema != null) {
					pstmt.setInt(1, numCols);
					pstmt.setString(2, tableName);
					pstmt.setString(3, schema);
					pstmt.execute();
				} else {

					try {
						if (stmt == null) 
							stmt = conn.prepareStatement("update dsy.db2tables set numCols = ? where tableName = ?");

						stmt.setInt(1, numCols);
						stmt.setString(2, tableName);
						stmt.execute();
					} catch (SQLException se) {
						printSQLExceptions(se);
					}
				}
			}
			
		} catch (SQLException sqle) {
			if (log != null) 
				log.log("updateConfigDBTableColNums failed");
			printSQLExceptions(sqle);
			throw sqle;
		} finally {
			// Both statements are closed on success and on failure.
			if (pstmt != null)
				pstmt.close();
			
			if (stmt!=null)
				stmt.close();
		}
		
	}

	/**
	 * Writes the create statement and the index statements of a table
	 * into the config db
	 * @param csrs
	 * @throws SQLException
	 */
   
	private void writeTableInfo(CSTableMetaData csrs) throws SQLException {
		   
		// Writes one "C" row with the create statement, then one "I" row per index, all keyed by
		// the table name. The statement is closed before each rethrow.
		PreparedStatement stmt = conn.prepareStatement("insert into dsy.db2tableSchema values (?, ?, ?)");

		// 	 write download store to config db as db2tableschema - type = C(reate)
		
		// get CSTableMetaData
		//
		String tableName = csrs.getTableName();
		String createTable = csrs.getTableInfo();
		// get indexes

		java.util.Vector indexes = csrs.getIndexes();


		try {
			stmt.setString(1, "C");
			stmt.setString(2, tableName);
			stmt.setString(3, createTable);
			stmt.execute();
		} catch (SQLException sqle) {

			printSQLExceptions (sqle);
			stmt.close();
			throw sqle;
		}

		if (indexes != null) {
			// for each index, write it as type = I(ndex)
			String createIndex = null;
			for (int i=0; i < indexes.size(); i++) {
				createIndex = (String)indexes.elementAt(i);
				//
				// write to db2tableschema
				try {
					stmt.setString(1, "I");
					stmt.setString(2, tableName);
					stmt.setString(3, createIndex);
					stmt.execute();
				} catch (SQLException sqle) {
					printSQLExceptions(sqle);
					stmt.close();
					throw sqle;
				}

			}
		}

		stmt.close();
	}

  

 private boolean createUploadTable (CSTableMetaData csrs, ISyncSubscription sub) {
  	 Statement st = null;
  	 String createStmt = csrs.getTableInfo();

    	try {
			st = conn.createStatement();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("Failed to createStatement: "+sqle.getMessage());
		
			printSQLExceptions (sqle);
			return false;
		}
   		// if schema, we need to issue a create schema
   		//
   		String schema = csrs.getSchemaName();
   		// The create schema is issued at most once per table metadata, because it is marked as
   		// created right after.
   		if (schema != null) {
   			if (csrs.isSchemaCreated() == false) {
   				execute(st, "create schema "+schema, true);
   				csrs.setSchemaCreated();
   			}
   		}
		
		// prefix the table name in createStmt
		//
		String pfx = "";
		createStmt = prefixTableName(csrs, createStmt, pfx, -1);
		
		if (log != null && DB2jDebug.DB2j_DEBUG)
			log.log("createUploadTable "+createStmt);
		
		try {
			st.execute(createStmt);
			if (log != null && DB2jDebug.DB2j_DEBUG)
				log.log("\tSUCCEEDED");
  
		}	catch (SQLException sqle) {
			return false;
		} finally {
			closeStatement(st);
		}
		
	 	return true;
    
  }
  	
  
	/**
	 * Reads the subscription sets, their subscriptions and tables
	 * from the config DB.
	 * @param configDbName
	 * @exception Exception
	 */
   
	protected void readConfigDB(String configDbName) 
	throws  java.io.IOException, Exception {

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
			log.log("readConfigDB");

		// loads the JDBC driver

		try {
			// The driver class is loaded by name. Any failure is reported as an ISyncException.
			Class.forName(jdbcDriver).newInstance();
		} catch (Exception e) {
			System.err.println("Could not load " +
			"driver - please check your CLASSPATH");
			throw new ISyncException(e.toString ());
		}

		Vector configSubSets = new Vector (2);


		// read from config db, fill in the
		//
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// The connection is opened on first use and kept for later calls.
			if (conn == null)
				conn = openJDBCDatabase();

			stmt = conn.createStatement();

			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log(" Select * from dsy.db2subsets");

			rs = stmt.executeQuery("select * from dsy.db2subsets");

			short mode;  
			String name;
			String id;
			int status;
			int enabled;

			ISSSet subSet = null;   	  		
			while (rs.next()) {

				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log(" Got a row ");

				// Columns are read by position, so this depends on the column order of
				// dsy.db2subsets: mode, name, id, status, enabled.
				mode = rs.getShort(1);	            
				name = rs.getString(2);
				// get Id
				id = rs.getString(3);
				status = rs.getShort(4);
				enabled = rs.getShort(5);

				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
					log.log(" SUBSET:  name "+name
							+" id "+id
							+" mode "+mode
							+" status "+status
							+" enabled "+enabled);

				subSet = new ISSSet(name, id, status, mode);
				
				// Only the value 1 enables the set. Any other value, including 0, disables it.
				if (enabled == 1)
					subSet.enable();
				else
					subSet.disable();

				configSubSets.addElement(subSet);  

			}  // each subset	
			// These are closed and set to null here, so the finally block does not close them a
			// second time.
			rs.close();
			stmt.close();
			rs=null;
			stmt = null;
		
			ISyncSubscription sub;
			
			// for each subSet, get the subscriptions
			for (int ss=0; ss < configSubSets.size(); ss++) {
				subSet = (ISSSet)configSubSets.elementAt(ss);

					readSubscription (conn, subSet);

					Vector subs = subSet.getSubscriptions();
					if (subs == null) 
						continue;
					int syncMode = subSet.getSyncMode();
					// for each subscription, read the tables
					for (int s = 0; s < subs.size(); s++) {
						
						sub = (ISyncSubscription)subs.elementAt(s);
						id = sub.getId();
					
						// read tables
						readTables(conn, sub, id, syncMode);
					}
				
			}
			
			

			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) 
				DB2jDebug.dumpSubSets (configSubSets, "readConfig", log.getStream());


		} catch (Exception e) {
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
				log.log("readConfigDB Exception "+e.toString());
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 99)
				e.printStackTrace(stream);
			throw e;
		} finally {

			// cleanup
			try {
				if (rs!=null)
					rs.close();
				if (stmt!=null) {
					stmt.close();
				}
			} catch (Exception ce) {
				// A failure while closing replaces any exception that is already propagating.
				throw new Exception ("Can't close rs or stmt "+ce.getMessage());
			}
		}

		// The previous sets are replaced only after the whole read succeeded. On any exception
		// they stay unchanged.
		this.allSubSets = configSubSets;

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
			log.log("readConfigDB done");

	}
	
	private void readSubscription (Connection conn, ISSSet subSet) throws SQLException {

		ISyncSubscription subscription;
		
		
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log("readSubscription 's ");

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			// Select just the subscriptions for this subSet

			String subSetId = subSet.getId();
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log("readSubscription subSetId is "+subSetId);
			
			// A set without an id gets a single placeholder subscription built with "configentry",
			// and no rows are queried for it.
			if (subSetId == null) {
				// create the null subscription.
				subscription = new ISyncSubscription(null,
						       "configentry",
						       null);
                subSet.addSubscription (subscription);
				return;
			}

			String query = 
				"select name, id, subtype, destfile from dsy.db2subscriptions where subSetId = ?";
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log(" Issue : "+query);

			stmt = conn.prepareStatement(query);
			stmt.setString(1, subSetId);
			rs = stmt.executeQuery();
			
			String name, id, dest;
			int subType;

			// for this subset, read subscription info
			while (rs.next()) {

				name = rs.getString(1);	            
				// get Id
				id = rs.getString(2);
				
				subType = rs.getInt(3);
				
				dest = rs.getString(4);
				// The destination file stays null when the column is NULL.
				if (rs.wasNull()) 
					dest = null;

				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
					log.log(" CONFIG_SUBSCRIPTION "
							+" name "+name
							+" id "+id
							+" subType "+subType);

				subscription = null;
				// Type 0 and 1 build a plain subscription, with type 1 also recorded, and type 2
				// builds a FileSubscription. For any other type, null is passed to
				// addSubscription.
				if (subType == 0) {
					subscription = new ISyncSubscription (name, id);
				} else if (subType == 1) {
					subscription = new ISyncSubscription (name, id);
					subscription.setSubscriptionType(subType);
				} else if (subType == 2) {
					subscription = new FileSubscription (id, dest, name);
				}

				subSet.addSubscription (subscription);
			}

		} finally {

			// cleanup
			if (rs!=null)
				rs.close();
			if (stmt!=null) {
				stmt.close();
			}
		}	

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log("readSubscription's DONE");
	}

}
