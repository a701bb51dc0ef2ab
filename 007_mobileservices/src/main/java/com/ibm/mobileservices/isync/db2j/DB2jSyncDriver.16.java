package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {
	
	protected Connection conn;
	
	private Connection pconn = null;
	
	/**
	 * Sends the locally changed rows of one table.
	 * Returns -1 if the rows have to be sent in the next message.
	 */
	private final int sendTableRows2(ISyncSubscription subscription, CSTableMetaData csrs, String tableName, boolean readOnlyTable, DataOutputStream dout, boolean wroteOneAlready) throws IOException, Exception {

		String func = "sendTableRows2";
		
		DataOutputStream ldout = dout;
		DataOutputStream tmpDout = null;
		
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
			traceln(func, tableName);

		// The opened connection is kept in both conn and pconn and reused by later calls.
		if (conn == null)
		   	pconn = conn = openJDBCDatabase(false);
		
		Statement stmt = conn.createStatement();
		Statement ustmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		
		String schema = csrs.getSchemaName();
		
		String masterTableName = createMasterTableName(schema, tableName); 
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean sentInNextMsg = false;
		int sendRows = 0;
		
	
		try {

			// Only the first table written in a message opens the sync refresh element, so callers
			// pass whether an earlier table already wrote one.
			if (wroteOneAlready == false) {
			   	writeSyncRefreshElement(subscription, true, ldout);
			}
		
			int subType = subscription.getSubscriptionType();

			fillTableMetaData(csrs);
			
			int numCols 				= csrs.getNumCols();
			String[] pkColNames         = csrs.getPkColNames();
			String[] colNames     		= csrs.getColNames();
			String[] typeNames          = csrs.getTypeNames(); 	

			// Rows must be coalesced before counting, since the counts and selects below read the
			// master table afterwards.
			coalesceMH_Rows(csrs, masterTableName, 1, numCols, pkColNames); 

			int numDeletes = 0;
			int numUpdates = 0;
			int numInserts = 0;
			String cmd = "select count(*), dsychgtype from " + masterTableName + " where dsymark = 0 " +  " group by dsychgtype";

			rs = stmt.executeQuery(cmd);

			while (rs.next()) {
				int cnt = rs.getInt(1);
				String chgtype = rs.getString(2);

				traceln(func, "cnt " + cnt + " type " + chgtype);

				// Only the first character of the change type counts; unknown types are ignored,
				// and a null or empty type would throw here.
				char cg = chgtype.charAt(0);
				switch (cg) {
				case 'D':
					numDeletes = cnt;
					break;
				case 'U':
					numUpdates = cnt;
					break;
				case 'I':
					numInserts = cnt;
					break;
				default:
					break;
				}
			}
		
			if (numDeletes > 0) {

				// A delete carries only the primary key columns, except for read-only tables,
				// where every column is read for the conflict callback.
				String[] cols = pkColNames;

				if (readOnlyTable == true)
					cols = colNames;

				// dsymark is appended as the last column so the row can be marked through the
				// updatable result set; it is never serialized.
				cmd = writeCommaCols4XML("select ", numCols, null, cols, typeNames) + 
				" ,dsymark from " + masterTableName + " where dsymark = 0 and dsychgtype = 'D'";


				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
					traceln(func, "Select:  " + cmd);

				rs = ustmt.executeQuery(cmd);


				// With subscription type 1, deletes and updates are only reported to the listener,
				// while inserts below are still sent.
				if (readOnlyTable == false && subType != 1) {

					int changed = writeDeleteRowsToTemp2(tableName, rs, 4, ldout);

					if (changed == -1)
						sentInNextMsg = true;
					else 
						sendRows += changed;

				} else {
					//	Notify customer listener of any local conflict changes
					//	with no upsync
					notifyCallbackOfConflicts( subscription,  schema,  tableName, rs, 4, readOnlyTable);
				}
			
			}

		
			if (numInserts > 0 && sentInNextMsg == false) {
							
				cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames) + 
				" ,dsymark from " + masterTableName + " where dsymark = 0 and dsychgtype = 'I'";


				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
					traceln(func, "Select:  " + cmd);

				rs = ustmt.executeQuery(cmd);
				
				if (readOnlyTable == false) {

					int changed = writeDeleteRowsToTemp2(tableName, rs, 1, ldout);

					if (changed == -1)
					   	sentInNextMsg = true;
					else 
						sendRows += changed;

				} else { //notify listener of any local conflict changes with no upsync
					notifyCallbackOfConflicts( subscription,  schema,  tableName, rs, 1, readOnlyTable);
				}	 
			}
			
			if (numUpdates > 0 && sentInNextMsg == false) {
			
			cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames) + 
				" ,dsymark from " + masterTableName + " where dsymark = 0 and dsychgtype = 'U'";


				rs = ustmt.executeQuery(cmd);

				if (readOnlyTable == false && subType != 1) {

					int changed = writeDeleteRowsToTemp2(tableName, rs, 2, ldout);

					if (changed == -1)
					   	sentInNextMsg = true;
					else 
						sendRows += changed;

				} else {
					//	Notify customer listener of any local conflict changes
					//	with no upsync
					notifyCallbackOfConflicts( subscription,  schema,  tableName, rs, 2, readOnlyTable);

				}
			
			}
		
		

		} catch (Exception e) {

			traceln(func, "failed " + e.toString());
			traceException(func, e);
			// The trace is written before rethrowing; the finally block still closes the
			// statements.
			throw e;

		} finally {

			if (tmpDout != null)
				tmpDout.close();

			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();
			if (stmt != null)
				stmt.close();
			if (ustmt != null)
				ustmt.close();

		}
		
		
		if (sentInNextMsg == true)
			return -1;

		return sendRows;

	}
	
	/**
	 * Verb codes: 4 writes "remove", 1 writes "insert" and 2 writes "update". Returns the row
	 * count, or -1 when a row no longer fits and the rest must go in the next message.
	 */
	private int writeDeleteRowsToTemp2(String tableName, ResultSet rs, int verb, DataOutputStream lDout) throws SQLException, IOException {

		String func = "writeDeleteRowsToTemp2";
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
			traceln(func, "verb " + verb);

		ResultSetMetaData rsmd = rs.getMetaData();

		int numCols = rsmd.getColumnCount();

		int numRows = 0;
		
		int currentDoutSize = 0;
		
		int currentRowSize = 0;
		
		ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
		DataOutputStream currentRowDout = new DataOutputStream(tmpBout);
		
		boolean hasNextMsg = false;
		
		try {


			while (rs.next()) {

				numRows++;	

				String trc = "";

				// the last column is dsymark and is not sent
				for ( int i = 1; i < numCols; i++ ) {

					int type = rsmd.getColumnType(i);

					switch (type) {
					case java.sql.Types.BINARY:
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.VARBINARY:
					case java.sql.Types.BLOB:

						byte[] ba = rs.getBytes(i);

						// A single byte 128 marks SQL NULL; any other value is written as its
						// length followed by its bytes.
						if (rs.wasNull()) {	      		
							currentRowDout.writeByte(128);

							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) 
								trc += "NULL, ";

						} else {

							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
								DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());
							} 

							int len = ba.length;
							writeWbInt32(len, currentRowDout);
							currentRowDout.write(ba, 0, len);

						}

						break;

					default:
						String val = rs.getString(i);

						if (rs.wasNull()) {
							currentRowDout.writeByte(128);

							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) 
								trc += "NULL, ";

						} else {

							// Strings are encoded with the platform default charset, so len is in
							// bytes rather than characters.
							byte [] data = val.getBytes();
							int len = data.length;


							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) 
								trc += val + "[len=" + len + "], ";


							writeWbInt32(len, currentRowDout);
							currentRowDout.write(data, 0, len );

						}
						break;
					}

				}
				
				currentDoutSize = lDout.size();
				
				byte barray[] = tmpBout.toByteArray(); 
				
				
				currentRowSize = barray.length;
				
				// 4718592 is 4.5 * 1024 * 1024. Exceeding it is only traced; the row is still sent
				// if it fits.
				if(currentRowSize > 4718592L){
					
					traceln(func, "Row size in table "+tableName+" exceeds the data size limit 4.5MB(Current rowsize="+currentRowSize+")");
				}
				
				// the row does not fit into this message any more
				if((currentDoutSize+currentRowSize)> 5242880L){
					
					hasNextMsg = true;
					// Leaving before updateRow keeps dsymark at 0, so the row stays unsent and is
					// selected again next time.
					break;
				}
				
				// Setting dsymark to 1 marks the row as sent, so later "dsymark = 0" queries no
				// longer return it.
				rs.updateInt("DSYMARK", 1);
				rs.updateRow();
				
				if (verb == 4) {
					writeCData(lDout, tableName, "remove", tmpBout);
				}
				else if ( verb == 1 ) {
					writeCData(lDout, tableName, "insert", tmpBout);
				}

				else if ( verb == 2 ) {
					writeCData(lDout, tableName, "update",  tmpBout);
				}
				
				//	remove all data after written to dout stream
				tmpBout.reset();
				
		

				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
					traceln(func, "Added '" + trc + "'");


			}
			
		} catch (Exception e) {
			// Errors are only printed, so the caller gets the rows counted so far rather than an
			// exception.
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}

		if (trace)
		     traceln("DSYC000I: " + "Sent to server " + numRows + " records for " + tableName);
		
		
		if(hasNextMsg)
			return -1;

		return numRows;

	}

	/**
	 * Returns true if an unsent row of the subscription's tables is too large for one message.
	 */
	protected boolean checkModifiedRows(ISyncSubscription subscription){
		
		boolean hasLargeRow  = false;
		
		String func = "checkModifiedRows";
		
		try{
			String tableName;
			CSTableMetaData csrs;
			Vector tables =	subscription.getTableMetaDataVector();
						
			if (conn == null)
			   	pconn = conn = openJDBCDatabase(false);
			
			int currentRowSize =0;
			
			ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
			DataOutputStream currentRowDout = new DataOutputStream(tmpBout);
			
			for (int t = 0; t < tables.size(); t++) {

				csrs = (CSTableMetaData) tables.elementAt(t);
				tableName = csrs.getTableName();
				Statement stmt = conn.createStatement();
				
				String schema = csrs.getSchemaName();
				
				fillTableMetaData(csrs);
				
				String masterTableName = createMasterTableName(schema, tableName);
				
				int numCols 				= csrs.getNumCols();
				String[] colNames     		= csrs.getColNames();
				String[] typeNames          = csrs.getTypeNames(); 
				
				// Unlike the send path, dsymark is not selected, so the loop below covers every
				// column up to numCols.
				String cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames) + 
					" from " + masterTableName + " where dsymark = 0";
				
				ResultSet rs = stmt.executeQuery(cmd);
				
				ResultSetMetaData  rsmd = rs.getMetaData();
				
				while(rs.next()){
				
					for(int i =1; i<=numCols; i++){
						
					
						int type = rsmd.getColumnType(i);

						switch (type) {
						case java.sql.Types.BINARY:
						case java.sql.Types.LONGVARBINARY:
						case java.sql.Types.VARBINARY:
						case java.sql.Types.BLOB:

							byte[] ba = rs.getBytes(i);

							if (rs.wasNull()) {	      		
								currentRowDout.writeByte(128);

							} else {

								int len = ba.length;
								writeWbInt32(len, currentRowDout);
								currentRowDout.write(ba, 0, len);

							}

							break;

						default:

							String val = rs.getString(i);

							if (rs.wasNull()) {
								currentRowDout.writeByte(128);

							} else {

								byte [] data = val.getBytes();
								int len = data.length;


								writeWbInt32(len, currentRowDout);
								currentRowDout.write(data, 0, len );

							}
							break;
						}
						
					}
					
					byte barray[] = tmpBout.toByteArray(); 
					
					currentRowSize = barray.length;
					
					// 5241856 is 5242880 minus 1024, which leaves room for the surrounding message
					// data when the row is alone in a message.
					if(currentRowSize > 5241856L){
						
						hasLargeRow = true;
						traceln(func, "Row size in table "+tableName+" exceeds the data size limit 4.5MB(Current rowsize="+currentRowSize+")");
						break;
					}
					
					
					tmpBout.reset();
				}
				
				rs.close();
				stmt.close();
						
				if(hasLargeRow){
					
					return hasLargeRow;
				}
				
				
			}
			
		}catch(Exception e){
			
			
		}
		
		
		return hasLargeRow;
		
	}
	
	/**
	 * Sends the modified rows of the subscription's tables to the sync server.
	 * Returns -1 if the rows have to be sent in the next message.
	 */
	protected int sendModifiedRows2(ISyncSubscription subscription, DataOutputStream dout) throws Exception, IOException {
		
		String func = "sendModifiedRows2";
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
			traceln(func, subscription.getName());

		String tableName;
		
		
		CSTableMetaData csrs;
		Vector tables =	subscription.getTableMetaDataVector();

			
		if ( tables == null) {
				
			return 0;
		}
		
		

		boolean sendInNextMsg = false;
		
		
		try{
			// A missing table makes the whole subscription send nothing, and 0 is returned.
			lockTables(subscription);
			
		}catch (SQLException sqle) {
			//	Ignore table lock error if a table does not exist
			if (tableDoesNotExist(sqle) == true) {
				traceln("DSYC400E: IGNORE: Failed to lock tables " + sqle.toString());
				return 0;
			}
			
			traceln("DSYC400E: Failed to lock tables " + sqle.toString());
			notifyListener(400, "Failed to lock tables", 5, sqle);
			throw new Exception(sqle.toString()+" "+sqle.getSQLState());
		}
		
		
		//check if there are any dirty rows
		int unSentRows = getUnSendRowsNumber(subscription, tables);
		
		if(unSentRows ==0){
			
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
				traceln(func, "No changes to send for this subscription " + subscription.getName());
			
			return 0;
		}
		
		
		commitWork(conn,false);
		
		boolean wroteModified = false;
		
		for (int t = 0; t < tables.size(); t++) {
			
			csrs = (CSTableMetaData) tables.elementAt(t);
			tableName = csrs.getTableName();
			boolean readOnlyTable = csrs.isReadOnlyTable();

			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
				traceln(func, tableName);
			
			try {
			
				if (csrs.isModified() == true) {

					int sent = sendTableRows2(subscription, csrs, tableName, readOnlyTable, dout, wroteModified);
					
					if (sent == -1) {
						sendInNextMsg = true;
						break;
					
					}
					
					wroteModified = true;
					
				}
			
			} 

			catch (Exception e) {
				// a table that fails is skipped
			}

		} //outer for
		
		 
		//unlock tables
		commitWork(conn,true);
		
		if (wroteModified) {
			// The trailing byte 1 is written only after at least one table was written. In that
			// case 1 is returned even when another table is pending for the next message.
			dout.writeByte(1);
			return 1;
		}

		// -1 is reached only when the first table to be sent did not fit at all.
		if (sendInNextMsg == true) {
			
			//Need to send modified rows in next message
			return -1;
		}

		// 1 is returned with no trailing byte when no table needed writing.
		return 1;
	}
		
	/**
	 * Counts the unsent rows of the given tables and marks the tables that have such rows as modified.
	 * @param subscription
	 * @param modifiedTables
	 * @return the number of unsent rows
	 * @throws Exception
	 */
	protected  int getUnSendRowsNumber(ISyncSubscription subscription,  Vector modifiedTables ) throws Exception {

		String func = "getUnSendRowsNumber";

		int rowsChanged = 0;
		Statement stmt = null;
		String masterTableName = null;
		
		try {
			
			stmt = conn.createStatement();
			
			ResultSet rs = null;
					
			CSTableMetaData csrs;
			String tableName;
			
			for (int t = 0; t < modifiedTables.size(); t++) {
				
				csrs = (CSTableMetaData) modifiedTables.elementAt(t);
				
				tableName = csrs.getTableName();
				boolean readOnlyTable = csrs.isReadOnlyTable();
				
				
				traceln(func, tableName + " ReadOnly " + readOnlyTable + " wasCreated " + csrs.wasCreated()); 
				
				masterTableName = createMasterTableName(csrs.getSchemaName(),tableName);
				
				// The flag is cleared first so stale flags from a prior sync do not carry over. A
				// failed count leaves c at 0, and the table is then treated as unmodified.
				csrs.setModified(false);
				
				int c = 0;
				
				try{
					
					String cmd = "select count(*) from " + masterTableName + " where dsymark = 0 ";
					
					rs = stmt.executeQuery(cmd);
					
					while (rs.next()) {
					    	c = rs.getInt(1);
					    	rowsChanged += c;
					    }
					
					
					rs.close();
				}
				catch (SQLException sqle) {
					traceln(func, "sql exception code " + sqle.getErrorCode() + " state " + sqle.getSQLState());
				} 
				
		
				if ( c > 0 ) {

					csrs.setModified(true);
					if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
						traceln(func, " there's " + c + " rows in " + masterTableName);
				}

				if ( (c <= 0) && trace) {
						traceln("DSYC000I: " + "no dirty records for " + tableName);	
				}
		}
			
		} catch (SQLException sqle) {
			throw new Exception(sqle.toString());

		} catch (Exception e) {
			throw e;

		} finally {
			
			closeStatement(stmt);

		}
		
		return rowsChanged;

		
	}
	
}
