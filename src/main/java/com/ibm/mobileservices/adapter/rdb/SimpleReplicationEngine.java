package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract replication engine use simple incremental and/or full replication algorithms
 * to replicate changes from the master tables to the mirror tables.
 */
public abstract class SimpleReplicationEngine implements ReplicationEngine {

	public static final String copyrightNotice =
		"Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	// Class name for debugging messages.
	private static String dsyClassName = "SimpleReplicationEngine";

	/** Manager invoking this engine */
	protected ReplicationDbMgr mgr_ = null;

	/** Mirror Database information */
	protected RDbInfo rdbInfo_ = null;

	/** Flag to specify whether to maintain mirror tables when master is incomplete */
	protected boolean autoTableCompletion_ = true;

	/** JDBC Subscription */
	protected SubscriptionJdbc jdbcSubscription_ = null;

	/** Subscription Master DSYDatabase object */
	protected DSYDatabase masterDsyDatabase_ = null;

	/** Subscription Mirror DSYDatabase object */
	protected DSYDatabase mirrorDsyDatabase_ = null;

	/** Master database connection */
	protected Connection master_ = null;
	/** Mirror database connection */
	protected Connection mirror_ = null;
	/** Unique id for the installation (GroupId) */
	protected String installationId_ = null;
	/** Unique id for the mirror database + connectionName */
	protected String mirrorId_ = null;
	/** Current table index used for replication */
	protected int mirTabIdx_ = 0;
	/** Mirror tables to replicate */
	protected RDbTableInfo[] mirrorTableInfos_ = null;
	
	//Buffer for use to trace a single row replicated.
	protected StringBuffer rowTraceBuffer = null;
	/**
	 * Flag whether qualified column names can be used in the SQL correlation name.
	 * If qualified column names cannot be used with a correlation name,
	 * unqualfied colum names should be used.
	 */
	protected boolean sourceSupportsQualifiedColumnNames_ = true;

	// Keywords
	public static final int BEGINNING = 0;
	/**
	 * These replication states are recorded through mgr_ after the download and upload of each
	 * table.
	 */
	public static final int DOWNLOADED = 1;
	public static final int UPLOADED = 2;
	/**
	 * Maximum number of characters of a string value shown in the row trace.
	 */
	public static final int DEBUG_DATA_LENGTH = 30;
	/**
	 * Initial capacities of the trace buffers. They grow as needed.
	 */
	public static final int TRACE_BUF_SIZE = 256;
	public static final int ROW_TRACE_BUF_SIZE = 1024;

	/**
	 * It is the reserved method for future when we might need pad spaces to char column.
	 * This method is used with bindColumn(). If it is implemented in this abstract class
	 * it can be overridden by any subclass that needs space padding (Informix). If not used
	 * simply provide implementation like this one.
	 */
	protected Object appendSpace(RDbColumnInfo iColInfo, Object iColData) {
		return iColData;
	}

	/**
	 * Bind all the columns retrieved from iFromRs to iToPs
	 *
	 * @param  iFromOffset  Offset to determine the position from iFromRs
	 * @param  iFromColInfos  Projected column info from iFromRs.  Must correspond to the offset.
	 * @param  iFromRs  ResultSet from which the values are retrieved
	 * @param  iToOffset  Offset to determine the position from iToRs
	 * @param  iToColInfos  Projected column info from iToRs.  Must correspond to the offset.
	 * @param  ioToStmt  PreparedStatement to which parameters are set
	 */
	protected void bindColumns(
		int iFromOffset,
		Vector iFromColInfos,
		ResultSet iFromRs,
		int iToOffset,
		Vector iToColInfos,
		PreparedStatement ioToStmt)
		throws SQLException {

		// Both vectors are walked by the same index, so they must be the same size and in matching
		// order. JDBC positions are 1-based: with offsets of 1, element 0 is read from result
		// column 1 and bound to parameter 1.
		for (int colIdx = 0; colIdx < iFromColInfos.size(); colIdx++) {
			RDbColumnInfo fromColInfo = (RDbColumnInfo) iFromColInfos.elementAt(colIdx);
			RDbColumnInfo toColInfo = (RDbColumnInfo) iToColInfos.elementAt(colIdx);
			bindColumn(colIdx + iFromOffset, fromColInfo, iFromRs, colIdx + iToOffset, toColInfo, ioToStmt);
		}
	}

	/**
	 * Bind a column retrieved from iFromRs to iToPs
	 *
	 * @param  iFromPos  Position of the iFromRs
	 * @param  iFromColInfo  Column info for the column in iFromRs
	 * @param  iFromRs  ResultSet from which the value is retrieved
	 * @param  iToPos  Position of the iToRs
	 * @param  iToColInfo  Column info for the column in iToRs
	 * @param  ioToStmt  PreparedStatement to which a value is set
	 */
	protected void bindColumn(
		int iFromPos,
		RDbColumnInfo iFromColInfo,
		ResultSet iFromRs,
		int iToPos,
		RDbColumnInfo iToColInfo,
		PreparedStatement ioToStmt)
		throws SQLException {
		ResultSetMetaData rsmd = iFromRs.getMetaData();
		rowTraceBuffer.append("\n iFromPos=");
		rowTraceBuffer.append(iFromPos);
		rowTraceBuffer.append(" fromColName=");
		rowTraceBuffer.append(rsmd.getColumnName(iFromPos));
		rowTraceBuffer.append(" fromTypeName=");
		rowTraceBuffer.append(rsmd.getColumnTypeName(iFromPos));
		rowTraceBuffer.append("\n iToPos=");
		rowTraceBuffer.append(iToPos);
		rowTraceBuffer.append(" toColName=");
		rowTraceBuffer.append(iToColInfo.getName());
		rowTraceBuffer.append(" toTypeName=");
		rowTraceBuffer.append(iToColInfo.getTypeName());
		
		try {
			int fromType = rsmd.getColumnType(iFromPos);
			rowTraceBuffer.append(" fromType=");
			rowTraceBuffer.append(fromType);
			short toType = iToColInfo.getType();
			rowTraceBuffer.append(" toType=");
			rowTraceBuffer.append(toType);
			rowTraceBuffer.append(" data=");

			// The value is read with the getter for the source type, and the target type is used
			// only for setNull and for the object conversions. A JDBC getter returns 0 or false
			// for SQL NULL, so wasNull must be checked right after each get.
			switch (fromType) {
				case Types.BIT :
					{
						boolean booleanData = iFromRs.getBoolean(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(booleanData));
							ioToStmt.setBoolean(iToPos, booleanData);
						}
						rowTraceBuffer.append(" [boolean]");
					}
					break;

				case Types.TINYINT :
					{
						byte byteData = iFromRs.getByte(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(byteData));
							ioToStmt.setByte(iToPos, byteData);
						}
						rowTraceBuffer.append(" [byte]");
					}
					break;

				case Types.BIGINT :
					{
						long longData = iFromRs.getLong(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(longData));
							ioToStmt.setLong(iToPos, longData);
						}
						rowTraceBuffer.append(" [long]");
					}
					break;

				case Types.BINARY :
				case Types.VARBINARY :
				case Types.LONGVARBINARY :
					{
						byte[] binaryData = iFromRs.getBytes(iFromPos);

						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(binaryData.length);
							rowTraceBuffer.append(" bytes long");
							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(
									getClass().getName(),
									"bindColumn",
									"* We are using BlobWrapper V2.2. *");

							// Bytes go to binary targets directly, and a BLOB target receives
							// them wrapped as a Blob.
							switch (toType) {
								case Types.LONGVARBINARY :
								case Types.VARBINARY :
								case Types.BINARY :
								ioToStmt.setBytes(iToPos, binaryData);
								break;

								case Types.BLOB :
								{
								Blob wrappedBlobData = new BlobWrapper(binaryData);
								ioToStmt.setBlob(iToPos, wrappedBlobData);
								break;
								}
								
								default :
								{
								rowTraceBuffer.append(
									"(This ((LONG)VAR)BINARY is mapped to an unexpected type.)");
								ioToStmt.setObject(iToPos, binaryData, toType);
								break;
								}
							}
						}
						rowTraceBuffer.append(" [((LONG)VAR)BINARY]");
					}
					break;

				case Types.CHAR :
				case Types.LONGVARCHAR :
				case Types.VARCHAR :
					{
						String stringData = iFromRs.getString(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							// Only the trace is shortened. Strings over DEBUG_DATA_LENGTH
							// characters appear as their first 30 characters followed by "...",
							// while the full value is always bound.
							if (stringData.length() > DEBUG_DATA_LENGTH) {
								rowTraceBuffer.append(stringData.substring(0, DEBUG_DATA_LENGTH));
								rowTraceBuffer.append("...");
							} else {
								rowTraceBuffer.append(stringData);
							}
							ioToStmt.setString(iToPos, stringData);
						}
						rowTraceBuffer.append(" [String]");
					}
					break;

				case Types.INTEGER :
					{
						int intData = iFromRs.getInt(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(intData));
							ioToStmt.setInt(iToPos, intData);
						}
						rowTraceBuffer.append(" [int]");
					}
					break;

				case Types.SMALLINT :
					{
						short shortData = iFromRs.getShort(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(shortData));
							ioToStmt.setShort(iToPos, shortData);
						}
						rowTraceBuffer.append(" [short]");
					}
					break;

				// JDBC FLOAT is double precision, so it is read as a double like DOUBLE. REAL is
				// read as a float.
				case Types.FLOAT :
				case Types.DOUBLE :
					{
						double doubleData = iFromRs.getDouble(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(doubleData));
							ioToStmt.setDouble(iToPos, doubleData);
						}
						rowTraceBuffer.append(" [double]");
					}
					break;

				case Types.REAL :
					{
						float floatData = iFromRs.getFloat(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(String.valueOf(floatData));
							ioToStmt.setFloat(iToPos, floatData);
						}
						rowTraceBuffer.append(" [float]");
					}
					break;

				case Types.BLOB :
					{
						Blob blobData = iFromRs.getBlob(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							rowTraceBuffer.append(blobData.length());
							rowTraceBuffer.append(" bytes long");
							// A BLOB source bound to a binary target is read fully into memory, so
							// its length must fit in an int.
							switch (toType) {
								case Types.LONGVARBINARY :
								case Types.VARBINARY :
								case Types.BINARY :
								{
								// Blob positions are 1-based; read the whole blob.
								byte[] convertedBytesData =
									blobData.getBytes(1, (int) blobData.length());
								ioToStmt.setBytes(iToPos, convertedBytesData);
								break;
								}
								case Types.BLOB :
								{
								Blob wrappedBlobData = new TrivialBlobWrapper(blobData);
								ioToStmt.setBlob(iToPos, wrappedBlobData);
								wrappedBlobData = null;
								break;
								}

								default :
								{
								rowTraceBuffer.append("(This BLOB is mapped to an unexpected type.)");
								ioToStmt.setObject(iToPos, blobData, toType);
								break;
								}
							}
						}
						rowTraceBuffer.append(" [BLOB]");
					}
					break;

				default :
					{
						// Other types are passed through as objects with the target scale.
						Object colData = iFromRs.getObject(iFromPos);
						if (iFromRs.wasNull()) {
							rowTraceBuffer.append("(null)");
							ioToStmt.setNull(iToPos, toType);
						} else {
							String colDataString = colData.toString();
							if (colDataString.length() > DEBUG_DATA_LENGTH) {
								rowTraceBuffer.append(colDataString.substring(0, DEBUG_DATA_LENGTH));
								rowTraceBuffer.append("...");
							} else {
								rowTraceBuffer.append(colData);
							}
							// The target column's scale is passed so that numeric values such as
							// DECIMAL are converted to the mirror column's scale.
							int toScale = iToColInfo.getScale();
							rowTraceBuffer.append(" toScale=");
							rowTraceBuffer.append(toScale);
							ioToStmt.setObject(iToPos, colData, toType, toScale);
						}
						rowTraceBuffer.append(" [Object]");
					}
					break;
			} //end switch
			rowTraceBuffer.append(" set");
		} catch (SQLException se) {
			logDatabaseError("bindColumn", se);
			dumpStack(se);
			throw se;
		}
	}

	/**
	 * Get rows from the master table and load them into the mirror table.
	 *
	 * @param  iConnection Connection to the mirror database
	 *
	 * @param  iState The state of the previous download
	 */
	protected void download(Connection iConnection, boolean iIsRecovery, int iState)
		throws Exception {
		// Whether the first-time or the general download path runs is decided by the subclass
		// through isDownloadFirstTime.
		if (isDownloadFirstTime()) {
			downloadFirstTime(iConnection, iIsRecovery, iState);
		} else {
			downloadGeneral(iConnection, iIsRecovery, iState);
		}
	}

	/**
	 * Get rows from the master table and load them into the mirror table
	 *
	 * @param  iConnection Connection to the mirror database
	 *
	 * @param  iState The state of the previous download
	 */
	protected abstract void downloadFirstTime(Connection iConnection, boolean iIsRecovery, int iState)
		throws Exception;

	/**
	 * Get rows from the master table and load them into the mirror table
	 *
	 * @param  iConnection Connection to the mirror database
	 *
	 * @param  iState The state of the previous download
	 */
	protected abstract void downloadGeneral(Connection iConnection, boolean iIsRecovery, int iState)
		throws Exception;

	/**
	* Log the stack trace of the given exception.
	*/
	public static synchronized void dumpStack(Exception e) {

		// get log error object
		LogErrorMgr.getInstance();

		// log the stack trace
		LogErrorMgr.logError(1, 1, null, null, null, e);

	}

	/**
	 * Generate simple column name and parameter marker lists from individual mirror and source columns.
	 * 
	 * @param RDbTableInfo iMirTabInfo [in] The RDbTableInfo of the mirror replication table to be generated
	 * @param RDbTableInfo iMasTabInfo [in] The RDbTableInfo of the master table
	 * @param StringBuffer oMirColNames [out] Names of mirror columns to be replicated
	 * @param StringBuffer oMasColNames [out] Names of source columns to be replicated
	 * @param StringBuffer oParamMarkers [out] Parameter markers to be used in prepared statements
	 * @param Vector oMirColInfos [out] RDbColumnInfo of the mirror columns to be replicated
	 * @param Vector oMasColInfos [out] RDbColumnInfo of the source columns to be replicated
	 * @param StringBuffer oPKParamMarkers [out] Parameter markers to be used in prepared statements for primary keys
	 * @param StringBuffer oMirPKNames [out] Names of mirror primary keys of the mirror table to be generated
	 */
	protected void genSQLLists(
		RDbTableInfo iMirTabInfo,
		RDbTableInfo iMasTabInfo,
		StringBuffer oMirColNames,
		StringBuffer oMasColNames,
		StringBuffer oParamMarkers,
		Vector oMirColInfos,
		Vector oMasColInfos,
		StringBuffer oPKParamMarkers,
		StringBuffer oMirPKNames) {
		// Call the full method, discarding the extra outputs.
		StringBuffer junkBuf = new StringBuffer(512);
		// The same throwaway buffer and vector receive several outputs at once. Their combined
		// contents are meaningless and are discarded.
		Vector junkVec = new Vector(32);
		genSQLLists(
			iMirTabInfo,
			iMasTabInfo,
			oMirColNames,
			oMasColNames,
			oParamMarkers,
			oMirColInfos,
			oMasColInfos,
			oPKParamMarkers,
			oMirPKNames,
			junkBuf,
			junkBuf,
			junkBuf,
			junkBuf,
			junkVec,
			junkVec);
	}

	/**
	 * Generate simple column name and parameter marker lists from individual mirror and source columns.
	 * Also generate the primary key lists for master and mirror.
	 * 
	 * @param RDbTableInfo iMirTabInfo [in] The RDbTableInfo of the mirror replication table to be generated
	 * @param RDbTableInfo iMasTabInfo [in] The RDbTableInfo of the source table
	 * @param StringBuffer oMirColNames [out] Names of mirror columns to be replicated
	 * @param StringBuffer oMasColNames [out] Names of source columns to be replicated
	 * @param StringBuffer oAllParamMarkers [out] Parameter markers to be used in prepared statements
	 * @param Vector oMirColInfos [out] RDbColumnInfo of the mirror columns to be replicated 
	 * @param Vector oMasColInfos [out] RDbColumnInfo of the source columns to be replicated 
	 * @param StringBuffer oPKParamMarkers [out] Parameter markers to be used in prepared statements for primary keys
	 * @param StringBuffer oMirPKNames [out] Names of mirror primary keys of the mirror table to be generated
	 * @param StringBuffer oMasPKNames [out] Names of master primary keys of the mirror table
	 * @param StringBuffer oMirPKCond [out] Condition string used in the WHERE clause of the SELECT and DELETE SQLs for the mirror table
	 * @param StringBuffer oMasPKCond [out] Condition string used in the WHERE clause of the SELECT and DELETE SQLs for the mater table
	 * @param StringBuffer oMirUpdateClause [out] String used in the UPDATE SQL of the mirror table
	 * @param Vector oMirPKInfos [out] Vector of mirror key columns
	 * @param Vector oMasPKInfos [out] Vector of master key columns
	 */
	protected void genSQLLists(
		RDbTableInfo iMirTabInfo,
		RDbTableInfo iMasTabInfo,
		StringBuffer oMirColNames,
		StringBuffer oMasColNames,
		StringBuffer oAllParamMarkers,
		Vector oMirColInfos,
		Vector oMasColInfos,
		StringBuffer oPKParamMarkers,
		StringBuffer oMirPKNames,
		StringBuffer oMasPKNames,
		StringBuffer oMirPKCond,
		StringBuffer oMasPKCond,
		StringBuffer oMirUpdateClause,
		Vector oMirPKInfos,
		Vector oMasPKInfos) {
		DSYUtilities.traceEntry(this.getClass().getName(), "genSQLLists", null);

		// Both loops append a trailing separator after each item, which is then trimmed below.
		// Example with replicated columns A and B, key A, and qualified names on: mirror names
		// "T.A,T.B", markers "?,?", update clause "T.A=?,T.B=?", key condition "A=?", key markers
		// "?". Key names and key conditions are never table-qualified.
		Vector mirColInfos = iMirTabInfo.getReplicatedColumns();
		int i;
		for (i = 0; i < mirColInfos.size(); i++) {
			RDbColumnInfo mirColInfo = (RDbColumnInfo) mirColInfos.elementAt(i);
			RDbColumnInfo masColInfo = getMasterColumnInfo(mirColInfo, iMasTabInfo);
			String mirColName;
			String masColName;
			// When qualification is off, the master and mirror names are bare column names. The
			// SQL built from them must then avoid ambiguous references.
			if (sourceSupportsQualifiedColumnNames_) {
				mirColName = iMirTabInfo.getFullTargetTableName() + "." + mirColInfo.getName();
				masColName = iMasTabInfo.getFullSourceTableName() + "." + masColInfo.getName();
			} else {
				mirColName = mirColInfo.getName();
				masColName = masColInfo.getName();
			}
			oMirColNames.append(mirColName + ",");
			oMasColNames.append(masColName + ",");
			oAllParamMarkers.append("?,");
			oMirColInfos.addElement(mirColInfo);
			oMasColInfos.addElement(masColInfo);
			oMirUpdateClause.append(mirColName + "=?,");
		}

		Vector mirPKInfos = iMirTabInfo.getReplicatedPrimaryKeyColumns();
		for (i = 0; i < mirPKInfos.size(); i++) {
			RDbColumnInfo mirPKInfo = (RDbColumnInfo) mirPKInfos.elementAt(i);
			RDbColumnInfo masPKInfo = getMasterColumnInfo(mirPKInfo, iMasTabInfo);
			String mirPKName = mirPKInfo.getName();
			String masPKName = masPKInfo.getName();
			oPKParamMarkers.append("?,");
			oMirPKCond.append(mirPKName + "=? AND ");
			oMasPKCond.append(masPKName + "=? AND ");
			oMirPKNames.append(mirPKName + ",");
			oMasPKNames.append(masPKName + ",");
			oMirPKInfos.addElement(mirPKInfo);
			oMasPKInfos.addElement(masPKInfo);
		}

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(getClass().getName(), "genSQLLists", "5535: oMirPKNames=" + oMirPKNames);

		// The trimming is unconditional, so the table must have at least one replicated column and
		// at least one replicated key column. Otherwise setLength receives a negative length.
		oMirColNames.setLength(oMirColNames.length() - 1); //-1 to eliminate the comma at end.
		oMasColNames.setLength(oMasColNames.length() - 1); //-1 to eliminate the comma at end.
		oAllParamMarkers.setLength(oAllParamMarkers.length() - 1); //-1 to eliminate the comma at end.
		oPKParamMarkers.setLength(oPKParamMarkers.length() - 1); //-1 to eliminate the comma at end.
		// The key conditions end in " AND ", so five characters are removed. For example, "A=? AND
		// B=? AND " becomes "A=? AND B=?".
		oMirPKCond.setLength(oMirPKCond.length() - " AND ".length()); //-5 to eliminate the " AND " at end.
		oMasPKCond.setLength(oMasPKCond.length() - " AND ".length()); //-5 to eliminate the " AND " at end.
		oMirPKNames.setLength(oMirPKNames.length() - 1); //-1 to eliminate the comma at end.
		oMasPKNames.setLength(oMasPKNames.length() - 1); //-1 to eliminate the comma at end.
		oMirUpdateClause.setLength(oMirUpdateClause.length() - 1); //-1 to eliminate the comma at end.

		DSYUtilities.traceExit(getClass().getName(), "genSQLLists", null);
	}

	/**
	 * Compare the non-primary key columns in mirror and source tables.  
	 * Generate names of non-primary key columns in mirror table and update clause for source table.
	 * 
	 * @param RDbTableInfo iMirTabInfo [in] The RDbTableInfo of the mirror replication table to be generated
	 * @param RDbTableInfo iMasTabInfo [in] The RDbTableInfo of the source table
	 * @param Vector oMirNonPKInfos [out] RDbColumnInfo of the non-primary key mirror columns
	 * @param Vector oMasNonPKInfos [out] RDbColumnInfo of the non-primary key master columns
	 * @param StringBuffer oMirNonPKNames [out] Comma separated names of the non-primary key mirror columns
	 * @param StringBuffer oMasUpdateClause [out] Update clause for the non-primary key master columns
	 */
	protected void genSQLNonPKLists(
		RDbTableInfo iMirTabInfo,
		RDbTableInfo iMasTabInfo,
		Vector oMirNonPKInfos,
		Vector oMasNonPKInfos,
		StringBuffer oMirNonPKNames,
		StringBuffer oMasUpdateClause) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "genSQLNonPKLists", null);

		Vector mirColInfos = iMirTabInfo.getReplicatedColumns();
		int i;
		for (i = 0; i < mirColInfos.size(); i++) {
			RDbColumnInfo mirColInfo = (RDbColumnInfo) mirColInfos.elementAt(i);
			RDbColumnInfo masColInfo = getMasterColumnInfo(mirColInfo, iMasTabInfo);
			String mirColName;
			String masColName;
			if (sourceSupportsQualifiedColumnNames_) {
				mirColName = iMirTabInfo.getFullTargetTableName() + "." + mirColInfo.getName();
				masColName = iMasTabInfo.getFullSourceTableName() + "." + masColInfo.getName();
			} else {
				mirColName = mirColInfo.getName();
				masColName = masColInfo.getName();
			}
			// A key sequence of 0 marks a column that is not part of the master primary key. Only
			// those columns go into the non-key lists.
			if (masColInfo.getKeySeq() == 0) {
				oMirNonPKInfos.addElement(mirColInfo);
				oMasNonPKInfos.addElement(masColInfo);
				oMirNonPKNames.append(mirColName + ",");
				// The update clause uses master column names, qualified by the master table when
				// qualification is on. For example, non-key columns B and C give "S.B=?,S.C=?".
				oMasUpdateClause.append(masColName + "=?,");
			}
		}

		// If every column is a key column, both outputs stay empty. The check prevents trimming a
		// separator that was never appended.
		if (oMirNonPKNames.length() > 0) {
			oMirNonPKNames.setLength(oMirNonPKNames.length() - 1); //-1 to eliminate the comma at end.
			oMasUpdateClause.setLength(oMasUpdateClause.length() - 1); //-1 to eliminate the comma at end.
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "genSQLNonPKLists", null);
	}

	/**
	 * Returns the SQL to identify deleted rows in a <code>RDbTableInfo</code>.
	 *
	 * @return SQL to identify deleted rows in the <code>RDbTableInfo</code>.
	 */
	public abstract String getIdentifyDeletesSQL(String tableName);

	/**
	 * Returns the SQL to identify inserted rows in a <code>RDbTableInfo</code>.
	 *
	 * @return SQL to identify inserted rows in the <code>RDbTableInfo</code>.
	 */
	public abstract String getIdentifyInsertsSQL(String tableName);

	/**
	 * Returns the SQL to identify rejected rows in a <code>RDbTableInfo</code>.
	 *
	 * @return SQL to identify rejected rows in the <code>RDbTableInfo</code>.
	 */
	public abstract String getIdentifyRejectsSQL(String tableName);

	/**
	 * Returns the SQL to identify updated rows in a <code>RDbTableInfo</code>.
	 *
	 * @return SQL to identify updated rows in the <code>RDbTableInfo</code>.
	 */
	public abstract String getIdentifyUpdatesSQL(String tableName);

	/**
	 * Returns the SQL to identify changed rows in a <code>RDbTableInfo</code>.
	 *
	 * @return SQL to identify changed rows in the <code>RDbTableInfo</code>.
	 */
	public abstract String getIdentifyChangesSQL(String tableName);
	/**
	 * Get the unique identifier for the installation (used by other APIs).
	 * This method calls the method in ServerGroupFactory.
	 *
	 * @return The string version of the installationId
	 */
	public static String getInstallationIdNoCache() throws Exception {
		//Get the installationId from the ServerGroup object.
		return (ServerGroupFactory.getServerGroup().getId());
	}

	/**
	 * Get the unique identifier for the installation (used by other APIs).
	 * This method calls the ServerGroup
	 *
	 * @return The string version of the installationId
	 */
	public String getInstallationId() throws SQLException {
		// A successfully fetched id is cached for the life of the engine. A null result is fetched
		// again on the next call.
		if (installationId_ == null) {
			traceInfo("getInstallationId", "cache miss");
			try {
				installationId_ = ServerGroupFactory.getServerGroup().getId();
			} catch (SQLException se) {
				logDatabaseError("getInstallationId", se);
				throw se;
			} catch (Exception se) {
				throw new SQLException(se.toString());
			}
		}
		traceInfo("getInstallationId", "installationId_=" + installationId_);
		return installationId_;
	}

	/**
	 * Get the column in the master which corresponds to
	 * the column in the mirror.
	 *
	 * @param  iMirColInfo      ctinfo for a column in the mirror
	 * @param  iMasTabInfo      ctinfo for the master table
	 */
	protected RDbColumnInfo getMasterColumnInfo(RDbColumnInfo iMirColInfo, RDbTableInfo iMasTabInfo) {
		// Search the corresponding column of iMasTabInfo with the same column name.
		RDbColumnInfo masColInfo = null;
		String mirColName = iMirColInfo.getName();
		Vector masColInfos = iMasTabInfo.getReplicatedColumns();
		int i;
		// The match is on exact, case-sensitive column names.
		for (i = 0; i < masColInfos.size(); i++) {
			masColInfo = (RDbColumnInfo) masColInfos.elementAt(i);
			if (mirColName.equals(masColInfo.getName())) {
				break;
			}
		}
		return masColInfo;
	}

	/**
	 * Get a connection to the master database
	 *
	 * @param  iMasterDsyDatabase      DSYDatabase for the master database
	 */
	protected Connection getMasterConnection(DSYDatabase iMasterDsyDatabase) throws SQLException {
		return iMasterDsyDatabase.getConnection();
	}

	/**
	 * Get the column infos of the master table.
	 *
	 * TODO: determine how the mirror table information would relate back to the master?
	 */
	protected RDbTableInfo getMasterTableInfo(RDbTableInfo iMirrorTabInfo, RDbInfo iRDbInfo) {
		return iMirrorTabInfo;
	}

	/**
	 * Initialize the engine
	 *
	 * @param iMgr Manager for replication database
	 * @param iDbInfo Information describing the Replication Database
	 */
	public void initialize(ReplicationDbMgr iMgr, RDbInfo iDbInfo) throws Exception {

		// Manager used to track attributes of the replication activity.
		mgr_ = iMgr;

		// Passed the replication database information
		rdbInfo_ = iDbInfo;

		//
		// Connection to Master (source) and Mirror (target) database
		//
		masterDsyDatabase_ = iDbInfo.getMasterDatasourceObject().connect();
		mirrorDsyDatabase_ = iDbInfo.getMirrorDatasourceObject().connect();

		master_ = null;
		mirror_ = null;

		// Save the table information in a local array.
		Vector v = rdbInfo_.getTables();
		// The tables are copied into an array once, so replicate iterates a fixed set even if the
		// vector changes later.
		mirrorTableInfos_ = new RDbTableInfo[v.size()];
		v.copyInto(mirrorTableInfos_);

		// bindColumn and traceAppend write to this buffer, so initialize must run before either of
		// them.
		rowTraceBuffer = new StringBuffer(ROW_TRACE_BUF_SIZE);
		
		// Check whether the source supports qualified column names.
		DSYDatabaseObject dbObj = null;
		// This probe decides whether genSQLLists and genSQLNonPKLists qualify column names with
		// the table name. The statement assigns a column to itself, so it changes no data. Any
		// SQLException, whatever its cause, turns qualification off.
		try {
			// Test a typical SQL string which fails on sources without qualified column name support.
			String sqlTestQualifiedColNameString =
				"update DSYSWV set DSYSWV.swv = DSYSWV.swv";

			dbObj = masterDsyDatabase_.executeUpdate(sqlTestQualifiedColNameString);
			sourceSupportsQualifiedColumnNames_ = true;
		} catch (SQLException se) {
			sourceSupportsQualifiedColumnNames_ = false;
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(
					this.getClass().getName(),
					"initialize",
					"Source does not support qualified column  names"
						+ " but gives the error "
						+ se);
		} finally {
			// The database object is closed whether the probe succeeded or failed.
			if (dbObj != null) {
				masterDsyDatabase_.close(dbObj);
				dbObj = null;
			}
		}
	}

	/**
	 * Returns true if this is the first download.
	 */
	public abstract boolean isDownloadFirstTime() throws SQLException;

	/**
	 * Lock tables in a consistent order for the given table and all related parent tables.
	 * @param iTabInfo,  table information
	 */
	protected abstract void lockTablesInOrder(RDbTableInfo iTabInfo) throws Exception;

	/**
	 * Logs a database error to the error logger and the standard debug output.
	 * Used to trace SQLExceptions.
	 * @param iMethodName  Name of the method where the error occurs
	 * @param se  SQLException
	 */
	protected void logDatabaseError(String iMethodName, SQLException se) {
		logDatabaseError(this.getClass().getName(), iMethodName, se);
	}

	/**
	 * Logs a database error to the error logger and the standard debug output.
	 * Used to trace SQLExceptions.
	 * @param iClassName  Name of the class where the error occurs
	 * @param iMethodName  Name of the method where the error occurs
	 * @param se  SQLException
	 */
	public static void logDatabaseError(String iClassName, String iMethodName, SQLException se) {
		StringBuffer databaseMessage = new StringBuffer();
		// Each exception in the chain adds one line. For example, two chained errors produce two
		// lines, each with its message, SQL state and error code, and the last newline is then
		// removed. A null exception leaves the buffer empty, and trimming it would fail.
		for (; se != null; se = se.getNextException()) {
			databaseMessage.append(se.getLocalizedMessage());
			databaseMessage.append("  SQL state=" + se.getSQLState());
			databaseMessage.append(" Error code=" + Integer.toString(se.getErrorCode()));
			databaseMessage.append('\n');
		}
		// Remove the last LF.
		databaseMessage.setLength(databaseMessage.length() - 1);
		
		String [] msgArgs = new String[] {databaseMessage.toString()};
		
		// Get the message text and render.
		String message = Messages.getText(Messages.DSYJ001E, msgArgs);

		// Trace the error.
		DSYUtilities.traceError(iClassName, iMethodName, message);

		// Log the error to the alert log db.
		DSYDatabase.getSingleInstance().log(
			Messages.DSYJ001E,
			msgArgs,
			null,
			null,
			null);
	}

	/**
	 * Logs an internal logic error.
	 * Used to trace cases that should not happen in the replication logic.
	 * 
	 * @param iClassName  Name of the class where the error occurs
	 * @param iMethodName  Name of the method where the error occurs
	 * @param iMessage Debug message
	 */
	public void logInternalError(String iClassName, String iMethodName, String iMessage) {
		// Names used for logging
		String mirrorDbName = null;
		String subsName = null;
		if (mirrorDsyDatabase_ != null) {
			mirrorDbName = mirrorDsyDatabase_.getJdbcServer();
		}
		if (jdbcSubscription_ != null) {
			Subscription subsParent = jdbcSubscription_.getParent();
			if (subsParent != null) {
				subsName = subsParent.getName();
			}
		}
		logInternalError(iClassName, iMethodName, iMessage, subsName, mirrorDbName);
	}

	/**
	 * Logs an internal logic error.
	 * Used to trace cases that should not happen in the replication logic.
	 * 
	 * @param iClassName  Name of the class where the error occurs
	 * @param iMethodName  Name of the method where the error occurs
	 * @param iMessage Debug message
	 * @param iSubsName Subscription name affected
	 * @param iDbName Database name affected
	 */
	public static void logInternalError(String iClassName, String iMethodName, String iMessage, String iSubsName, String iDbName) {
		
			// Trace the error.
			DSYUtilities.traceError(iClassName, iMethodName, iMessage);
	
			String [] msgArgs = new String[] {iMessage};
			
			// Log the error to the alert log db.
			DSYDatabase.getSingleInstance().log(
				Messages.DSYG001E,
				msgArgs,
				null,
				iSubsName,
				iDbName);
	}

	/**
	* Recover the subscription.
	* Update the mirror to make changes up to date.
	* @param iConnection Connection to the database.
	* @param iVersion Timestamp used to find the changes in the master
	* @param iState Current replication state
	*/
	public void recover(Connection iConnection, int iVersion, int iState) throws Exception {
		replicate(iConnection, iVersion, true, iState);
	}

	/**
	* Remove a subscription's replication artifacts from the mirror and the master.
	* @param iSubscription Subscription to remove
	* @param iRDbTableInfoSet RDbTableInfo set for the subscription
	*/
	public void remove(Subscription iSubscription, Vector iRDbTableInfoSet) throws Exception {

		// Trace entry
		DSYUtilities.traceEntry(this.getClass().getName(), "remove", null);

		// The subscription replaces the connection targets set by initialize. The connections
		// opened here are released in the finally block.
		jdbcSubscription_ = iSubscription.getObjectAsJdbc();
		masterDsyDatabase_ = jdbcSubscription_.getMaster().connect();
		mirrorDsyDatabase_ = jdbcSubscription_.getMirror().connect();

		try {
			// Get the master and mirror database connections.
			master_ = masterDsyDatabase_.getConnection();
			mirror_ = mirrorDsyDatabase_.getConnection();

			// Setup a transaction on the set of mirror tables.
			setupMasterTransactionForSetup();
			mirror_.setAutoCommit(false);
			if (DSYUtilities.tracingInfo())
				traceInfo("remove", "6909: setAutoCommit(false) for dropping mirror tables.");
			// Remove each mirror table.
			Enumeration e = iRDbTableInfoSet.elements();
			while (e.hasMoreElements()) {
				RDbTableInfo tableInfo = (RDbTableInfo) (e.nextElement());
				removeTable(tableInfo);
			}
			// Remove common artifacts.
			removeGlobal();
			mirror_.commit();
			commitMasterTransactionForSetup();
			if (DSYUtilities.tracingInfo())
				traceInfo("remove", "6909: Subscription has been removed by replication engine successfully.");

		} catch (Exception e) {

			// Try to rollback in order to prevent locking the master up too severely.
			// Then Re-throw the exception.
			if (DSYUtilities.tracingInfo())
				traceInfo("remove", "*** 6909: Try to rollback transactions for " + e);
			// The master is rolled back first. A rollback failure is only traced, so the original
			// exception is still logged and re-thrown.
			try {
				rollbackMasterTransactionForSetup();
				mirror_.rollback();
			} catch (Exception rollbackException) {
				String message = "unable to rollback because " + rollbackException;
				if (DSYUtilities.tracingError()) {
					DSYUtilities.traceError(getClass().getName(), "remove", message);
				}
			}
			logInternalError(this.getClass().getName(), "remove", e.toString(), iSubscription.getName(), null);
			dumpStack(e);
			throw e;
		} finally {
			// Release the connections.
			safelyReleaseConnection(masterDsyDatabase_, master_);
			safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
			if (DSYUtilities.tracingExit()){
				DSYUtilities.traceExit(this.getClass().getName(), "remove", null);
			}
		}
	}

	/**
	 * Remove global replication artifacts for the given subscription mirror tables.
	 */
	protected abstract void removeGlobal() throws Exception;

	/** 
	* Perform the subscription cleanup needed for a mirror table.
	* 
	* This method should be overridden by the SimpleReplicationEngine subclass,
	* and if needed, by the derived class.
	* 
	* The overriding method should assume that a transaction is in progress on this mirror table.
	* The transaction should be defined before this method is called.
	* The overriding method should perform a rollback and throw an exception after a SQLException.
	* 
	* @param iTableInfo Mirror TableInfo to remove
	*/
	public abstract void removeTable(RDbTableInfo iTableInfo) throws Exception;

	/**
	 * Replicate the subscription.
	 * Update the mirror to make changes up to date.
	 *
	 * @param  iConnection Connection to the mirror database.
	 * @param  iVersion Timestamp used to find the changes in the master
	 */
	public void replicate(Connection iConnection, int iVersion) throws Exception {
		replicate(iConnection, iVersion, false, 0);
	}

	/**
	 * Replicate the subscription.
	 * Update the mirror to make changes up to date.
	 * @param  iConnection Connection to the mirror database
	 * @param  iVersion Timestamp used to find the changes in the master
	 * @param  iIsRecovery TRUE if this is recovery, FALSE otherwise
	 * @param  iState Current replication state
	 */
	protected void replicate(Connection iConnection, int iVersion, boolean iIsRecovery, int iState)
		throws Exception {

		DSYUtilities.traceEntry(getClass().getName(), "replicate", null);

		// Get the master source database connection
		master_ = getMasterConnection(masterDsyDatabase_);

		// Get the mirror connection.
		mirror_ = iConnection;

		try {

			// Start replication at zeroeth state.
			iState = BEGINNING;

			if (!iIsRecovery)
				traceInfo("replicate", "* This is NOT recovery. *");
			else
				traceInfo("replicate", "*** This is recovery. ***");

			setupTransactions();

			// Get each table from Master and store into Mirror.
			mirTabIdx_ = 0;
			// Tables are processed one at a time in mirrorTableInfos_ order. For each table the
			// sequence is: lock the master tables, download, record DOWNLOADED, commit the mirror,
			// start a new mirror transaction, upload, record UPLOADED, then commit the mirror and
			// the master. The master is committed only after the upload, so a failure at any step
			// rolls back the master work for the current table. Tables committed earlier stay
			// committed.
			while (mirTabIdx_ < mirrorTableInfos_.length) {
				RDbTableInfo mirTabInfo = mirrorTableInfos_[mirTabIdx_];
				String mirrorTableFullName = mirTabInfo.getFullTargetTableName();
				setMirrorId(mirrorTableFullName);
				traceInfo("replicate", "* Download begins. * " + mirrorTableFullName);
				lockTablesInOrder(getMasterTableInfo(mirTabInfo, rdbInfo_));
				download(iConnection, iIsRecovery, iState);
				// The state is written through the mirror connection, so it becomes durable only
				// with the mirror commit that follows.
				mgr_.setReplicationEngineState(DOWNLOADED, mirror_);
				mirror_.commit();
				// The commit ends the mirror transaction, so isolation and auto-commit must be
				// applied again before the upload.
				setupTransaction(mirror_);
				traceInfo("replicate", "* Upload begins. * " + mirrorTableFullName);
				upload(iConnection, iVersion, iIsRecovery, iState);
				mgr_.setReplicationEngineState(UPLOADED, mirror_);
				mirror_.commit();
				// The mirror is committed before the master. If the master commit fails, the
				// mirror already holds this table's UPLOADED state.
				master_.commit();
				traceInfo("replicate", "* Upload finished. * " + mirrorTableFullName);
				mirTabIdx_++;
			}
		} catch (Throwable e) {
			if (e instanceof SQLException) {
				logDatabaseError("replicate", (SQLException) e);
			}
			e.printStackTrace();
			DSYUtilities.traceError(this.getClass().getName(), "replicate", e.toString());

			// Rollback database changes, and then re-throw the exception.
			traceInfo("replicate", "Rollback transactions for " + e);

			// Both connections are rolled back before the exception is re-thrown. An Error or
			// other non-Exception throwable is re-thrown as a plain Exception carrying only its
			// text.
			mirror_.rollback();
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After mirror_.rollback();");
			master_.rollback();
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After master_.rollback();");

			if (e instanceof Exception) {
				dumpStack((Exception)e);
				if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After dumpStack((Exception)e);");
				throw (Exception)e;
			} else {
				throw new Exception(e.toString());
			}

		} finally {
			// Release the master connection no matter how this method exits.
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: Before safelyReleaseConnection(masterDsyDatabase_, master_);");
			// If it is a connection pool connection close it without release.
			try
			{
				// A pooled master connection is closed without being released. Its SQLException is
				// ignored so that safelyReleaseConnection below still runs.
				if (master_ instanceof ConnectionPoolConnection)
				{
					ConnectionPoolConnection coreMaster = (ConnectionPoolConnection)master_;
					coreMaster.closeNoRelease();
				}
			}
			catch (SQLException ec){}
			safelyReleaseConnection(masterDsyDatabase_, master_);
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(this.getClass().getName(), "replicate", "5926: After safelyReleaseConnection(masterDsyDatabase_, master_);");
		}

		traceInfo("replicate", "* Replication finishes. *");
		DSYUtilities.traceExit(this.getClass().getName(), "replicate", null);
	}

	/** 
	 * Determine if replication is complete for all tables for the given replication engine.
	 * 
	 * @param iCon Connection to a replication database.
	 * @throws SQLException A replication-specific SQL Exception condition
	 */
	public abstract void replicateComplete(Connection iCon) throws Exception;

	/** 
	 * Determine if replication is complete for the given replication table.
	 * 
	 * @param iCon Connection to a replication database.
	 * @param iTabInfo Mirror table object to check
	 * @throws SQLException A replication-specific SQL Exception condition
	 */
	public abstract void replicateComplete(Connection iCon, RDbTableInfo iTabInfo) throws Exception;

	/**
	* Release a connection to the given database.
	* If the database is null, an error is traced and the connection is not released.
	*/
	protected void safelyReleaseConnection(DSYDatabase iDb, Connection iCon) {
		// A null connection means nothing was acquired or it was already released, so nothing is
		// done.
		if (iCon == null)
			return;
		// Without the owning DSYDatabase the connection cannot be returned. The error is traced
		// and logged, and the field keeps its connection.
		if (iDb == null) {
			// Log a warning, because something to clean-up was neglected.
			String message = Messages.getText(Messages.DSYG001E, new Object [] {"DSYDatabase is null."});
			DSYUtilities.traceError(this.getClass().getName(), "safelyReleaseConnection", message);
			Exception e = new Exception(message);
			dumpStack(e);
			return;
		}

		iDb.releaseConnection(iCon);
		// The field is cleared only when it holds this same connection. A second call with the
		// cleared field returns at once, which is why setup, remove and shutdown can each release
		// the connections without releasing them twice.
		if (iCon == master_)
			master_ = null;
		if (iCon == mirror_)
			mirror_ = null;
	}

	/** 
	 * Specify whether to maintain or drop mirror tables when master is incomplete.
	 * Default is to maintain.
	 * 
	 * @param iAutoSet TRUE if should be maintained, FALSE otherwise
	 */
	public void setAutoTableCompletion(boolean iAutoSet) {
		autoTableCompletion_ = iAutoSet;
	}

	/** 
	 * Set the identifier for the mirror: database name, mirror table name and installation id.
	 *
	 * Requires: mirror database to be available.
	 * 
	 * The identifier will be used to distinguish between:
	 *     1. replication-specific mirror tables at the same site
	 *        Peer-to-Peer transactional replication involves two or more mirror tables for each master table.
	 *     2. different data on the same mirror table from different connections
	 *        If instances of an application share an underlying data server, different connections
	 *        from different instances of an application may share the same mirror table eventually.
	 *        The identifier must enable such an application to restrict reading to relevant replicated data.
	 * 
	 * @param mirrorFullTableName Full name of the mirror table
	 */
	protected void setMirrorId(String mirrorFullTableName) {

		// rdbInfo_ is set by initialize. Without it the mirror database comes from
		// jdbcSubscription_, which setup or remove must have set.
		if (rdbInfo_ != null)
		{
			mirrorId_ = rdbInfo_.getMirrorDatasourceObject().getDatabase();
			traceInfo(
					"setMirrorId",
					"rdbInfo_.getMirrorDatasourceObject().getDatabase() returned '"
						+ mirrorId_
						+ "'.");
		}
		else
		{
			mirrorId_ = jdbcSubscription_.getMirror().getDatabase();
			traceInfo(
					"setMirrorId",
					"jdbcSubscription_.getMirror().getDatabase() returned '"
						+ mirrorId_
						+ "'.");
		}

		// The id has the form database, then mirror table, then installation id, separated by "/".
		// For example, database "DB", table "S.T" and installation "G1" give "DB/S.T/G1".
		mirrorId_ = mirrorId_ + "/" + mirrorFullTableName;

		try {
			mirrorId_ = mirrorId_ + "/" + getInstallationId();
		} catch (Exception e) {
			// A failure to get the installation id is recorded inside the id itself, so
			// replication continues with a distinguishable id.
			mirrorId_ = mirrorId_ + "/Installation corrupted/" + e;
		}

		traceInfo("setMirrorId", "mirrorId_ is set to '" + mirrorId_ + "'.");
	}

	/** 
	 * Perform the necessary setup of the replication artifacts for the given subscription.
	 * The subscription's attributes are used to perform this setup.
	 * 
	 * A quiescent database state is required for this method to succeed. No locks (within reason) 
	 * or data should be on either the source or target tables.
	 *  
	 * @param iSubscription Subscription object to setup
	 * @param iRDbTableInfoSet RDbTableInfo set of mirror tables to setup
	 */
	public void setup(Subscription iSubscription, Vector iRDbTableInfoSet) throws Exception {

		// Trace entry
		DSYUtilities.traceEntry(this.getClass().getName(), "setup", null);

		jdbcSubscription_ = iSubscription.getObjectAsJdbc();
		masterDsyDatabase_ = jdbcSubscription_.getMaster().connect();
		mirrorDsyDatabase_ = jdbcSubscription_.getMirror().connect();
		try {
			// Get the master and mirror database connections.
			master_ = masterDsyDatabase_.getConnection();
			mirror_ = mirrorDsyDatabase_.getConnection();
			try {
				// Setup a transaction on the set of mirror tables.
				// Use autocommit(false) to guard against cases like environment failures, etc.
				try {
					mirror_.setAutoCommit(false);
					traceInfo("setup", "*** setAutoCommit(false) for creating mirror tables. ***");
	
					// Create each mirror table.
					Enumeration e = iRDbTableInfoSet.elements();
					while (e.hasMoreElements()) {
						String createMirTabString = null;
						Statement stmt = null;
						RDbTableInfo tableInfo = (RDbTableInfo) (e.nextElement());
						// The clause is appended after the generated CREATE TABLE text, so that
						// text must end where table options may follow.
						createMirTabString =
							tableInfo.getCreateMirrorTableSQL(iSubscription) + " NOT LOGGED INITIALLY";
						traceInfo("setup", "MDAC RDbTableInfo.getCreateMirrorTableSQL() returned: " + createMirTabString);
						stmt = mirror_.createStatement();
						try {
							stmt.executeUpdate(createMirTabString);
						} finally {
							stmt.close();
						}
						traceInfo("setup", "Mirror table created.");
					}
				} catch (Exception e) {
					traceInfo("setup", "during mirror-table creation, " + e);
					mirror_.rollback();
					throw e;
				}
	
				// Setup a transaction on the master.
				setupMasterTransactionForSetup();
				
				// Define global artifacts (other than the tables, and their columns).
				setupGlobal();
	
				// Setup each table.
				Enumeration e = iRDbTableInfoSet.elements();
				while (e.hasMoreElements()) {
					RDbTableInfo tableInfo = (RDbTableInfo) (e.nextElement());
					setupTable(tableInfo);
				}
			}
	
			// Drop mirror artifacts for other Exceptions thrown by lower-level code.
			catch (Exception e) {
				traceInfo("setup", "Caught " + e);
				traceInfo("setup", "Rollback mirror transaction for " + e);
				mirror_.rollback();
				rollbackMasterTransactionForSetup();
				safelyReleaseConnection(masterDsyDatabase_, master_);
				safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
				throw e;
			}
	
			// Commit for the normal return case.
			mirror_.commit();
			commitMasterTransactionForSetup();
		} finally {
			// Release the connections.
			safelyReleaseConnection(masterDsyDatabase_, master_);
			safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
		}
		DSYUtilities.traceExit(this.getClass().getName(), "setup", null);
	}

	/**
	 * Setup the transaction for setup processing on the master.
	 */
	protected void setupMasterTransactionForSetup() throws Exception {
		master_.setAutoCommit(false);
	}

	/**
	 * Rollback the transaction for setup processing on the master.
	 */
	protected void rollbackMasterTransactionForSetup() throws Exception {
		// Rollback and commit are skipped when the master is in auto-commit mode, because there is
		// no open transaction to end.
		if (!master_.getAutoCommit()) {
			master_.rollback();
		}
	}

	/**
	 * Commit the transaction for setup processing on the master.
	 */
	protected void commitMasterTransactionForSetup() throws Exception {
		if (!master_.getAutoCommit()) {
			master_.commit();
		}
	}

	/** 
	 * Perform the necessary setup of the artifacts for a set of replication tables.
	 */
	protected abstract void setupGlobal() throws Exception;

	/** 
	 * Perform the subscription setup needed for a mirror table.
	 * 
	 * This method should be overridden by the SimpleReplicationEngine subclass,
	 * and if needed, by the derived class.
	 * 
	 * The overriding method should assume that a transaction is in progress on this mirror table.
	 * The transaction should be defined before this method is called.
	 * The overriding method should perform a rollback and throw an exception after a SQLException.
	 * 
	 * @param iTableInfo Mirror TableInfo to create
	 */
	protected abstract void setupTable(RDbTableInfo iTableInfo) throws Exception;

	/**
	 * Create a new transaction, for the given connection.
	 *
	 * The isolation level is set to RR if supported, otherwise to serializable.
	 * If setting RR fails, the current transaction is committed and the method waits briefly.
	 * Auto-commit is then turned off.
	 *
	 * @param iCon Connection (master or mirror) to which the transaction applies
	 *
	 */
	protected void setupTransaction(Connection iCon) throws SQLException {
		// Isolation is set to REPEATABLE_READ when the driver supports it, otherwise to
		// SERIALIZABLE. Auto-commit is turned off only after the isolation is set.
		StringBuffer traceBuffer = new StringBuffer(TRACE_BUF_SIZE);
		traceBuffer.append("setupTransaction: ");

		try {
			boolean isRrSupported = iCon.getMetaData().supportsTransactionIsolationLevel(Connection.TRANSACTION_REPEATABLE_READ);
				
			if (isRrSupported) {
				traceAppend("TRANSACTION_REPEATABLE_READ is supported.", traceBuffer);

				if (iCon.getTransactionIsolation() != Connection.TRANSACTION_REPEATABLE_READ) {
					traceAppend("iCon.getTransactionIsolation() != RR", traceBuffer);
					int trial = 1;
					boolean succeeded = false;
					do {
						try {
							// JDBC allows the isolation level to change only outside an active
							// transaction. The handler below commits and pauses before continuing.
							iCon.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
							succeeded = true;
						} catch (SQLException se) {
							traceInfo(
								"setupTransaction",
								"Trial #" + (trial++) + " resulted in " + se);
							// Terminates any active transaction (required to perform the isolation level change)
							// so setTransactionIsolation operation can proceed.
							iCon.commit();
							try {
								// An interrupt during the 500 ms pause is turned into an
								// SQLException, which the outer handler traces and re-throws.
								Thread.sleep(500);
							} catch (InterruptedException ie) {
								throw new SQLException(ie.toString());
							}
						}
					} while (!succeeded);
				} else {
					traceAppend("iCon.getTransactionIsolation() == RR", traceBuffer);
				}
			} else {
				traceAppend("TRANSACTION_REPEATABLE_READ is NOT supported.", traceBuffer);
				iCon.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}
			traceAppend("Transaction Isolation has been set.", traceBuffer);
			iCon.setAutoCommit(false);
			traceAppend("Transaction AutoCommit has been set to false.", traceBuffer);
			
		} catch (SQLException se) {
			// The message includes every step appended to traceBuffer so far, which shows how far
			// the setup got before it failed.
			String message = Messages.getText(Messages.DSYG001E, new Object [] {traceBuffer.toString() + se +
							" connection=" + iCon});
			DSYUtilities.traceError(this.getClass().getName(), "setupTransaction", message);
			throw se;
		}
	}

	/**
	 * Create a new transaction, for the master.
	 * Create a new transaction, for the mirror.
	 *
	 * Any current transaction on each connection is committed first,
	 * then the transaction is set up by setupTransaction.
	 */
	protected void setupTransactions() throws SQLException {
		DSYUtilities.traceEntry(this.getClass().getName(), "setupTransactions", null);

		// Commit the current transaction (if any) so the new transaction can be started.
		try {
			// A failing commit is ignored, for example when the connection is already in
			// auto-commit mode. The transaction is then set up anyway.
			master_.commit();
		} catch (SQLException se) {
			// If the transaction (according to Connection.getAutoCommit) is already in AutoCommit mode,
			// no work needs to be done.
			// If the transaction is not already in AutoCommit mode, the exception is unexpected,
			// and some transaction scoping information is now lost.
		}
		// The master transaction is set up before the mirror transaction.
		setupTransaction(master_);
		traceInfo("setupTransactions", "*** The Master transaction has been set up. ***");

		// Commit the current transaction (if any) so the new transaction can be started.
		try {
			mirror_.commit();
		} catch (SQLException se) {
			// If the transaction (according to Connection.getAutoCommit) is already in AutoCommit mode,
			// no work needs to be done.
			// If the transaction is not already in AutoCommit mode, the exception is unexpected,
			// and some transaction scoping information is now lost.
		}
		setupTransaction(mirror_);
		traceInfo("setupTransactions", "*** The Mirror transaction has been set up. ***");

		DSYUtilities.traceExit(this.getClass().getName(), "setupTransactions", null);
	}

	/**
	 * Shutdown a particular engine.
	 * Free local engine resources.
	 */
	public void shutdown() {
		// Disconnect if necessary
		safelyReleaseConnection(masterDsyDatabase_, master_);
		safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
	}

	/**
	 * Append an element of a debug trace message.
	 *
	 * @param iMessage  Debug message for one element
	 * @param oTraceBuffer  Buffer for the debug message for the row being replicated
	 */
	public void traceAppend(String iMessage, StringBuffer oTraceBuffer) {
		// The "-->" separator goes only to the buffer passed in. The row trace gets the bare
		// message.
		oTraceBuffer.append(iMessage);
		oTraceBuffer.append("-->");		
		rowTraceBuffer.append(iMessage);
	}

	/**
	 * Logs an informational message to the standard debug output.
	 * @param iMethodName  Name of the method writing the message
	 * @param iMessage Debug message
	 */
	protected void traceInfo(String iMethodName, String iMessage) {
		DSYUtilities.traceInfo(this.getClass().getName(), iMethodName, iMessage);
	}

	/**
	 * Upload the subscription.
	 * Update the changes in the mirror back to the master.
	 * @param  iConnection Connection to the mirror database
	 * @param  iVersion Timestamp used to find the changes in the master
	 * @param  iIsRecovery TRUE if this is recovery, FALSE otherwise
	 * @param  iState Current replication state
	 */
	protected abstract void upload(Connection iConnection, int iVersion, boolean iIsRecovery, int iState)
		throws Exception;

}
