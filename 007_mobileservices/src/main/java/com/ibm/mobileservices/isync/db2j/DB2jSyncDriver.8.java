package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

class DB2jSyncDriver extends JavaCommonISync implements	ISyncDriver
{
	private	boolean doconcurrency = false; 
	private long totalOpenTableTime = 0;

    protected short dbType = 1;

	private String targetJdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";

	// insert, update and delete triggers
	protected static int TRIG_ALL = 7;

	protected Connection	 conn;
	private Connection	 pconn;	// persistent connection

	private SyncService service;
			SubRefreshData		subRefreshData;
	Thread srThread;
	TableFiles lastTableFile;


	private long updateMH_Row_Syncer(PreparedStatement mhUpdatePstmt, CSTableMetaData csrs, int numCols,
									 String[] pkColNames, Object [] colValues)	
		throws SQLException
	{
		String func = "updateMH_Row_Syncer";

		long start = System.currentTimeMillis();
		
		// Update MH dsymark 
		int j = 1;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null) 
			{
				// Only key columns are bound, in column order, so placeholder k takes the k-th
				// non-null entry of pkColNames. pkColNames needs at least numCols entries, with
				// null for non-key columns, and key values must be Strings or the cast throws.
				mhUpdatePstmt.setString(j++, (String)colValues[i]);
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
					traceln(func, "PK " + colValues[i]);
			}
		}
		int cnt = mhUpdatePstmt.executeUpdate();
		if (cnt > 0 && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) 
			traceln(func, "updated DSYMARK=2 " + cnt + " rows");

		// Returns the elapsed time of the update in milliseconds.
		return System.currentTimeMillis() - start;
	}

	private ResultSet getMasterHistoryRow(PreparedStatement mhSelectChgTypePstmt, CSTableMetaData csrs, int numCols,
											 String[] pkColNames, Object [] colValues)
		throws SQLException
	{
		String func = "getMasterHistoryRow";

		// Select the MH row by its primary key columns
		int j = 1;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null) 
			{
				mhSelectChgTypePstmt.setString(j++, (String)colValues[i]);
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
					traceln(func, "PK " + colValues[i]);
			}
		}
		// The caller owns the returned result set and must close it.
		ResultSet rs = mhSelectChgTypePstmt.executeQuery();
		return rs;
	}

	// Report the conflict to the listener, then delete the row from the base table and the MH
	private void conflictClientRow(PreparedStatement deletePstmt, 
								   PreparedStatement mhDeletePstmt,
								   PreparedStatement mhSelectAllColsPstmt,
								   CSTableMetaData csrs, int numCols, String[] pkColNames, Object [] colValues,
								   boolean hasInsert, boolean hasUpdate)
		throws SQLException
	{
		String func = "conflictClientRow";
		String tableName = csrs.getTableName();
		ConflictReaderImpl cr = null;

		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
			traceln(func, "table " + tableName );

		if (listener != null)
		{
			// Select all the columns from the MH row
			// Return this actual set of MH rows to the listener

			// The conflict operation depends on whether an insert or an update was seen
			int operation = 1;
			// Insert takes precedence when both insert and update were seen; with neither,
			// operation stays 1.
			if (hasInsert) operation = 2;
			else if ( hasUpdate) operation = 3;

			int j = 1;
			for (int i = 0; i < numCols; i++)
			{
				if (pkColNames[i] != null) 
				{
					mhSelectAllColsPstmt.setString(j++, (String)colValues[i]);
					if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
						traceln(func, "PK " + colValues[i]);
				}
			}
			ResultSet rs = mhSelectAllColsPstmt.executeQuery();

			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
				traceln(func, "select got rs " + rs + " op " + operation);

			
			cr = new ConflictReaderImpl(service, csrs.getSchemaName(), 
										tableName, rs, operation, "Client Conflict");

			notifyListener(2000, null, null, 2, cr, progress);
			// The result set is closed as soon as notifyListener returns, so the listener has to
			// read the conflict rows during the callback.
			rs.close();
		}

		// Now Delete the Basetable, then the MH
		int j = 1;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null) 
			{
				// Both deletes share one parameter index, so the base-table and MH statements get
				// the same key values in the same positions; j advances once per key column.
				deletePstmt.setString(j, (String)colValues[i]);
				mhDeletePstmt.setString(j, (String)colValues[i]);
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
					traceln(func, "PK " + colValues[i]);
				j++;
			}
		}
		// The base-table row is deleted before its MH row; both deletes run whether or not a
		// listener is set.
		int cnt = deletePstmt.executeUpdate();
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) 
			traceln(func, "Delete BaseTable  " + cnt + " rows");

		cnt = mhDeletePstmt.executeUpdate();
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) 
			traceln(func, "Delete MH  " + cnt + " rows");

	}

	private void dumpMH(CSTableMetaData csrs)
	{
		String func = "SYNCER dumpMH";
		String masterTableName = createMasterTableName(csrs.getSchemaName(), csrs.getTableName());

		String cmd = "select * from " + masterTableName ;
		traceln(func, cmd);
		
		Statement stmt = null;
		ResultSet rs = null;

		int rowcnt = 0;
	   try 
	   {
		stmt = conn.createStatement();
		rs = stmt.executeQuery(cmd);

		ResultSetMetaData rsmd = rs.getMetaData();
		int numCols =  rsmd.getColumnCount(); 


		for (;;)
		{
			if (! rs.next()) break;
			rowcnt++;
			// Dumping stops after 200 rows.
			if (rowcnt > 200) 
			{
				traceln(func, "EARLY BREAK don't dump whole table");
				break;
			}
			String row = "";
			for (int i = 1; i <=  numCols ; i++)
			{
				
				String v = rs.getString(i);
				if (rs.wasNull()) row = row + "NULL , ";
				else row = row + v + ", ";
			}
			traceln(func, row);
		}
	    } catch (SQLException sqle)
		{
			printSQLExceptions(sqle);
	    } finally {
	   	try
			{
				if (rs != null) rs.close();
				closeStatement(stmt);
			} catch (Exception bad)
		{
		}
		}
		
	}

	protected TableMetaData openTable(ISyncSubscription sub, String tableName, boolean conflictRows,
										  int verbMode, int msgNO, int resultMode)
	throws IOException, Exception
	{
		String func = "openTable";
		long start = System.currentTimeMillis();

		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) 
			traceln(func, tableName + " msgNO=" + msgNO);

		// A positive resultMode overrides the subscription's sync mode, and the change persists in
		// sub. Zero or less leaves the mode alone.
		if (sub.getSyncMode() != resultMode && resultMode > 0) 
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) 
				traceln(func, sub.getName() + " overwrite mode " + sub.getSyncMode() + " with result mode " + resultMode);
			sub.setSyncMode(resultMode);
		}

		CSTableMetaData csrs = (CSTableMetaData)sub.getTableMetaDataByName(tableName);
		// An unknown table is reported to the listener as 1013 and yields null rather than an
		// exception.
		if (csrs == null)
		{
			notifyListener(1013, "ConfigDB", 1, null, progress);
			return null;
		}

		// conn and pconn are opened together, once, and reused on later calls.
		if (conn == null) conn = pconn = openJDBCDatabase(false);

		String schema = csrs.getSchemaName();
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
		} catch (SQLException sqle)
		{
			traceln(func, "Can't conn.createStatement " + sqle.getMessage());
			printSQLExceptions(sqle);
			throw sqle;
		}

		// The schema is created at most once per table metadata, tracked by its schema-created
		// flag.
		if (schema != null && ! csrs.isSchemaCreated())
		{
			execute(stmt, "create schema " + schema, true);
			csrs.setSchemaCreated();
		}
		
		// Create the basetables and their triggers
		// IFF this is a conflict call, don't recreate the table/triggers,
	    if (conflictRows) 
		{
			closeStatement(stmt);
			long elapsed = System.currentTimeMillis() - start; 
			totalOpenTableTime += elapsed; perSubDatabaseTime += elapsed;
			return createConflictTMD(csrs, tableName, verbMode, sub);
		}
		else
		{
			if (csrs.flagIsSet(1)) 
			    createTableAndIndexes(stmt, csrs);
			else if (!doconcurrency)
			{
				int trigFlags = 0;
				// verbMode maps 1 to 2, 2 to 4 and 4 to 1. Any other value gives 0.
				if (verbMode == 1) trigFlags = 2;
				else if (verbMode == 2) trigFlags = 4;
				else if (verbMode == 4) trigFlags = 1;
				csrs.setTriggersAffected(trigFlags);
				// Triggers are set only when neither flag 2 nor flag 8 is set on the table.
				if (! csrs.flagIsSet(2) &&
					! csrs.flagIsSet(8))
				{
					this.setTriggers(schema, tableName, 1, csrs, trigFlags);
				}
			}
		}

	 
	TableFiles tableFile = null;
	// This path runs only in sync mode 2 with bit 0x20 of globalStateFlags set. One SubRefreshData
	// thread is started per driver, for the first table to reach this point; later tables are only
	// added to it.
	if (sub.getSyncMode() == 2 && (this.globalStateFlags & 0x20) == 32) {
		// Autocommit is switched on for this connection from here on.
		conn.setAutoCommit(true);
		tableFile = csrs.getTableFile();
		if (tableFile == null) { tableFile = new TableFiles(this, csrs,getTargetDir(),true); csrs.setTableFile(tableFile); }

		if (subRefreshData == null) {
			this.subRefreshData = new SubRefreshData(this, targetJdbcDriver, (ISyncSubscriptionImpl)sub, csrs, serviceProps);
			srThread = new Thread(subRefreshData);
			srThread.setName(sub.getName() + " BulkInsert Thread"); 
			srThread.start();
			System.out.println("\t\t\t\tSTARTED SubRefreshData thread");
			lastTableFile = tableFile;
		}

		// The first table only records lastTableFile. When a later call brings a different table
		// file, the previous one is closed first so its data is flushed and its length updated
		// before the new metadata goes to the refresh thread.
		if (lastTableFile != null && lastTableFile != tableFile) {
			// before swapping out the tableFile, make sure the data is flushed to disk to update the length.
			if (lastTableFile != null) lastTableFile.close();
			this.subRefreshData.addMetaData(csrs);
			lastTableFile = tableFile;
		}
	}

		closeStatement(stmt);
		long elapsed = System.currentTimeMillis() - start; 
		totalOpenTableTime += elapsed; perSubDatabaseTime += elapsed;
		return csrs;
	}


	protected void performResumeTasks(String subSetName, ISyncSubscription sub, int resumeMsgNO) 
		throws IOException, Exception
	{
		String func = "performResumeTasks";

			try {
				notifyListenerQuery(5003, subSetName, sub, 3);

				this.subRefreshData = SubRefreshData.restoreState(this, getTargetDir(), sub.getSubsDirJdbcUrl(), serviceProps);
				this.subRefreshData.patchCsrsIntoTableFile(sub);
				lastTableFile = this.subRefreshData.getLastTable();
			} catch (IOException ioe) {
				traceln(func,"Failed to restore SubRefreshData " + ioe.toString());
				traceException(func,ioe);
				throw ioe;
			} catch (Exception e) {
				traceln(func,"Failed to restore SubRefreshData " + e.toString());
				traceException(func,e);
				throw e;
			}

			// The refresh thread is started only after the state has been restored; any restore
			// failure is rethrown before this point.
			srThread = new Thread(this.subRefreshData);
			srThread.setName(sub.getName() + " BulkInsert Thread"); 
			srThread.start();
	}

	protected void createTableAndIndexes(Statement stmt, CSTableMetaData csrs)
		throws SQLException
	{
		String func = "createTableAndIndexes";
		String createStmt = csrs.getTableInfo();
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) traceln(func, "Table create statement: " + createStmt);

		try
        {
	    // Add schema name into base tables name
			String schema = csrs.getSchemaName();
			if (schema != null) createStmt = prefixTableName(csrs, createStmt, "", -1);


			String props = " PROPERTIES db2j.storage.pageSize=32768, " +
				" db2j.storage.pageReservedSpace=5,  db2j.storage.initialPages=100, " +
				" db2j.storage.minimumRecordSize=2210";

		    if (trace) traceln("DSYC000I: create table '" + createStmt + "'");
			stmt.execute(createStmt);

		} catch (SQLException sqle1)
		{
			try
			{
			// When create fails for dbType 1 with no pending operation and the table takes part in
			// foreign keys, the table is kept and only its rows are cleared. Otherwise it is
			// dropped and recreated.
			if (dbType == 1 && csrs.operation == null
				&& hasReferentialIntegrity(csrs) )
			{
				deleteFromBaseTable(stmt, csrs);
			}
			else dropAndCreateBaseTables(stmt, csrs, createStmt);
			} catch (SQLException sqle)
			{
				if (trace) traceln(func, "delete or (drop/create) from table '" + 
								   csrs.getTableName() + "' failed");
				printSQLExceptions(sqle);
				throw sqle;
			}
		}

		// Indexes are created on every path that reaches here; a failed index is only logged.
		createIndexes(stmt, csrs);

		csrs.setCreated();
	}

	private boolean hasReferentialIntegrity(CSTableMetaData csrs)
	{
		String func = "hasReferentialIntegrity";

		String tableName = csrs.getTableName();
		ResultSet riRS = null;

		try
		{
			DatabaseMetaData dmd = conn.getMetaData();
			// Imported keys are checked before exported keys, and a single row from either means
			// true. A metadata error counts as no referential integrity.
			riRS = dmd.getImportedKeys(null, null, tableName);

			if ( riRS.next()) return true;

			riRS = dmd.getExportedKeys(null, null, tableName);

			if ( riRS.next()) return true;

		} catch (SQLException sqle)
		{
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 9) 
				traceln(func, "Couldn't get RI info " + tableName );
			return false;
		} finally {
			try {
				if (riRS != null) riRS.close();
			} catch (SQLException bad) {}
		}

		return false;

	}

	private void dropTable(Statement stmt, String schema, String tableName)
	{
		String func = "dropTable";
		try
		{
			if (schema != null) 
				tableName = schema + ".\"" + tableName + "\"";

			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "Drop table " + tableName);

			if (trace) traceln("DSYC000I: drop table " + tableName);

			// A failed drop is swallowed, so dropping a table that does not exist is harmless.
			stmt.execute("drop table " + tableName);
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "Dropped table " + tableName);
		} catch (SQLException sqle)
		{
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "\tTable doesn't exist");
		}		
	}

	// delete from base table
	private void deleteFromBaseTable(Statement stmt, CSTableMetaData csrs)
		throws SQLException
	{
		String func = "deleteFromBaseTable";

		// Disable Triggers 
		String tableName = csrs.getTableName();
		String delimTableName = "\"" +  tableName + "\"";
		String schema = csrs.getSchemaName();

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
			traceln(func, "disable triggers " + delimTableName);

		this.setTriggers(schema, tableName, 1, csrs, 2);

		try {
			if (trace) traceln("DSYC000I: delete from " + delimTableName);
			else
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "DELETE FROM " + delimTableName);

			stmt.execute("delete from " + delimTableName);
		} catch (SQLException sqle)
		{
			traceln(func, "Failed to delete from the table " );
			printSQLExceptions(sqle);
			throw sqle;
		}


	}

	private void dropAndCreateBaseTables(Statement stmt, CSTableMetaData csrs,
										 String createStmt)
		throws SQLException
	{
		String func = "dropAndCreateBaseTables";

		String tableName = csrs.getTableName();
		String delimTableName = "\"" +  tableName + "\"";
		String schema = csrs.getSchemaName();

		// First, do a drop table
		dropTable(stmt, schema, delimTableName);

		try {


			// now drop the triggers
			this.dropTriggers(csrs, schema, tableName, stmt, TRIG_ALL);


				    // Now recreate the table
			if (trace) traceln("DSYC000I: create table '" + createStmt + "'");
			else
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "CREATE TABLE " + delimTableName);

			stmt.execute(createStmt);
		} catch (SQLException sqle)
		{
			traceln(func, "Failed to drop/create the table " );
			printSQLExceptions(sqle);
			throw sqle;
		}

	}


	private void createIndexes(Statement stmt, CSTableMetaData csrs)
	{
		String func = "createIndexes";

		Vector indexes = csrs.getIndexes();
		String schema = csrs.getSchemaName();

		// With a null or empty index list, nothing is created.
		if (indexes == null || indexes.size() <= 0) return;
		for (int i = 0; i < indexes.size(); i++)
		{
			CSIndex index = (CSIndex)indexes.elementAt(i);
			String createIndex = index.getCreateStatement();
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) 
				traceln(func, "Create createIndex " + createIndex);
			createIndex(stmt, csrs, createIndex, schema);
		}
	}

	private void createIndex(Statement stmt, CSTableMetaData csrs, String createIndex, String schema)
		// Add schema name if needed
	{
		String func = "createIndex";

		createIndex = prefixTableName(csrs, createIndex, "", -1);
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) 
			traceln(func, "prefixed name " + createIndex);

		// A statement is opened here only when none is passed in, and only that one is closed
		// afterwards.
		boolean closeStmt = false;
		try
		{
			if (stmt == null)
			{
				stmt = conn.createStatement();
				closeStmt = true;
			}
			stmt.execute(createIndex);
		} catch (SQLException sqle)
		{
			traceln(func, "Failed to create index " + createIndex);
			printSQLExceptions(sqle);
		} finally {
			if (closeStmt) closeStatement(stmt);
		}
	}

	private void dropIndexes(Statement stmt, CSTableMetaData csrs)
	{
		String func = "dropIndexes";

		Vector indexes = csrs.getIndexes();
		String schema = csrs.getSchemaName();

		if (indexes == null || indexes.size() <= 0) return;
		for (int i = 0; i < indexes.size(); i++)
		{
			CSIndex index = (CSIndex)indexes.elementAt(i);
			dropIndex(stmt, index, schema);
		}
	}

	private void dropIndex(Statement stmt, CSIndex index, String schema)
		// Add schema name
	{
		String func = "dropIndex";

		String cmd = null;
		try
		{
			String indexName =	index.getIndexName();
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) 
				traceln(func, "Drop index " + indexName);
			if (schema != null) // add schema to index name
				indexName = schema + "." + indexName;
			cmd = "drop index " + indexName;
			stmt.execute(cmd);

		} catch (SQLException sqle)
		{
			// A failed drop is logged and the loop in dropIndexes goes on with the next index.
			traceln(func, "Failed to drop index " + cmd);
			printSQLExceptions(sqle);
		}
	}

}
