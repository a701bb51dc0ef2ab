package com.ibm.db2ess.utils;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.conpool.SQLExceptionHandler;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.adapter.rdb.BlobWrapper;
import com.ibm.mobileservices.adapter.rdb.TrivialBlobWrapper;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

/**
 *	Helper methods for building SQL statements and setting statement parameters.
 *
 */

public class DBUtils {

	/*
	 *  Definition of Class Constants
	 */
	public static final String dsyClassName = "DBUtils";

	/**
	 * Maximum number of characters of a string or object value copied into a row trace before it
	 * is cut and followed by "...".
	 */
	public static final int DEBUG_DATA_LENGTH = 30;

	public static final int DEFAULT_CONNECTION_TIMEOUT = 0;

	public static final String copyrightNotice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1999, 2003     All Rights Reserved.  US Government Users "
			+ "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with Sample Corp.";



	/**
	 * Creates an String that has question marks(?) with commas, i.e., "?,?,?,?,?"
	 * used in Prepared Statements.
	 * This is called while building up SQL statements.
	 *
	 * @param	numColumns int Number of question marks we want
	 * @param	delimiter  String to be used to separate ?'s (e.g., ',')
	 * @return  ?,?,?,?,?
	 */
	public static String getQuestionMarksForColumns( int numColumns, String delimiter){

		/*
		 * capacity = numColumns + numColumns*delimiter_string_length - 1
		 */
		StringBuffer sb = new StringBuffer(Math.max(0, (numColumns + (delimiter.length()*numColumns)) - 1));

		// With 3 columns and ",", the capacity is 3 + 3 - 1 = 5, giving "?,?,?". Math.max keeps 0
		// columns from asking for a capacity of -1, which StringBuffer rejects; 0 columns return
		// "".
		for (int n=0; n < numColumns; n++) {

			sb.append('?');

			// The delimiter goes only between marks, never after the last one.
			if ((n + 1) < numColumns) {

				sb.append(delimiter);
			}
		}

		return sb.toString();
	}

	/**
	 * Creates an string of column names separated by a comma.
	 * This is called while building up SQL statements.  It will be used
	 * in select and insert SQL statements.
	 *
	 *
	 * @param	columns  	the list containing Metadata objects.
	 * @param	delimiter 	String to be used to separate the column names (e.g., ',')
	 * @param	columPrefix String to be prepended to column names.
	 * @param	withAsOriginalName boolean  append the "AS <name of the col>
	 * @param	useRTRIM	wrap CHAR columns in RTRIM(...)
	 * @return  COL1, COL2, COL3, COL4, COL5
	 */
	public static String getColumnNames(	List			columns,
											String		delimiter,
											String		columPrefix,
											boolean		withAsOriginalName,
											boolean		useRTRIM) {

		StringBuffer sb = new StringBuffer();

		RDbColumnInfo colInfo = null;
 		for(Iterator it = columns.iterator(); it.hasNext();) {

			colInfo = (RDbColumnInfo) it.next();

			//To strip off trailing blanks of CHARACTER columns, use RTRIM function
			if( useRTRIM ) {
				// Only CHAR is trimmed; VARCHAR and other types are left as they are. The prefix
				// goes inside the call, giving RTRIM(T.COL).
				if( colInfo.getType()==Types.CHAR)
					sb.append("RTRIM(");
			}

			// The prefix is appended as it is, so a qualifier must include its own dot, as in
			// "T.".
			if( columPrefix != null) {
				sb.append(columPrefix);
			}

			sb.append(colInfo.getName());

			//To strip off trailing blanks of CHARACTER columns, use RTRIM function
			if( useRTRIM ) {
				if( colInfo.getType()==Types.CHAR)
					sb.append(")");
			}

			// The alias uses the bare name without prefix or RTRIM. In "RTRIM(T.COL) AS COL" the
			// result column label stays equal to the column name.
			if( withAsOriginalName ) {

				sb.append(" AS " + colInfo.getName());
			}

			if (it.hasNext() ) {
				sb.append(delimiter);
			}
		}

		return sb.toString();
	}

	/**
	 * Creates the String for columns for the column list,
	 * e.g., TABLE1.COL1 = TABLE2.COL1 AND TABLE1.COL2 = TABLE2.COL2
	 *
	 * @param columns 				the list containing Metadata objects.
	 * @param leftColumnPrefix 		the name of the table for the left side of expression.
	 * @param rightColumnPrefix 	the name of the table for the right side of expression.
	 * @return    TABLE1.COL1 = TABLE2.COL1 AND TABLE1.COL2 = TABLE2.COL2
	 */
	public static String getColumnEqualityString(	List columns,
													String leftColumnPrefix,
													String rightColumnPrefix) {

		return getColumnQualityString(columns, leftColumnPrefix, rightColumnPrefix, "=");
	}

	/**
	 * Creates the String for columns for the column list,
	 * e.g., TABLE1.COL1 <> TABLE2.COL1 AND TABLE1.COL2 <> TABLE2.COL2
	 *
	 * @param columns 				the list containing Metadata objects.
	 * @param leftColumnPrefix 		the name of the table for the left side of expression.
	 * @param rightColumnPrefix 	the name of the table for the right side of expression.
	 * @return    TABLE1.COL1 <> TABLE2.COL1 AND TABLE1.COL2 <> TABLE2.COL2
	 */
	public static String getColumnInequalityString(	List columns,
													String leftColumnPrefix,
													String rightColumnPrefix) {

		return getColumnQualityString(columns, leftColumnPrefix, rightColumnPrefix, "<>");
	}

	/**
	 * A helper function that does the real work.
	 */
	private static String getColumnQualityString( List columns, String leftColumnPrefix, String rightColumnPrefix, String equality) {

		StringBuffer sb = new StringBuffer();

		RDbColumnInfo colInfo = null;

		for (Iterator it = columns.iterator(); it.hasNext();) {

			colInfo = (RDbColumnInfo) it.next();

			if(leftColumnPrefix != null)
				sb.append(leftColumnPrefix);

			// No spaces are added around the operator, and the prefixes are used as they are,
			// including any dot. With columns A and B, prefixes "T1." and "T2." and "<>", the
			// result is "T1.A<>T2.A AND T1.B<>T2.B". An empty list gives "".
			sb.append(colInfo.getName() + equality);

			if(rightColumnPrefix != null)
				sb.append(rightColumnPrefix);

			sb.append(colInfo.getName());

			// Conditions are always joined with AND, also for "<>", so every column must differ
			// for a row to match.
			if( it.hasNext() ) {
				sb.append(" AND ");
			}
		}

		return sb.toString();
	}
	/**
	 * Creates the String for columns for the column list, e.g., TABLE1.COL1=? AND TABLE1.COL2=?
	 *
	 * @param	columns the list containing Metadata objects.
	 *
	 * @param	leftColumnPrefix prefix for the column names, may be null.
	 * @return	TABLE1.COL1=? AND TABLE1.COL2=?
	 */
	public static String getColumnEqualityStringWithRightSideQMarks(List columns, String leftColumnPrefix) {

		StringBuffer sb = new StringBuffer();

		RDbColumnInfo colInfo = null;

		for (Iterator it = columns.iterator(); it.hasNext();) {

			colInfo = (RDbColumnInfo) it.next();

			if(leftColumnPrefix != null)
				sb.append(leftColumnPrefix);

			// With columns A and B and prefix "T.", this yields "T.A=? AND T.B=?". The parameters
			// follow list order.
			sb.append(colInfo.getName() + "=?");

			if( it.hasNext() ) {
				sb.append(" AND ");
			}
		}

		return sb.toString();
	}

	/**
	 * Copies the value of a result set column into a statement parameter,
	 * using the getter and setter that match the given SQL type.
	 */
	public static void setPreparedStmtParameterWithResultSet(	PreparedStatement 	target,
																int 				targetIndex,
																ResultSet 			source,
																int 				sourceIndex,
																int 				sqlType)
								throws SQLException {
		// Primitive types need wasNull after the read because their getters return 0 for NULL.
		// Object types return null directly. Types with no case here, BIT and BLOB included, are
		// copied as strings through getString.
		switch (sqlType) {
		
										case Types.TINYINT:
											byte b = source.getByte(sourceIndex);
											if(source.wasNull())
												target.setNull(targetIndex, sqlType);
											else
												target.setByte(targetIndex,b);
											break;

										case Types.BINARY:
										case Types.VARBINARY:
										case Types.LONGVARBINARY:
											byte[] byteArray = source.getBytes(sourceIndex);
											if (byteArray == null)
												target.setNull(targetIndex, sqlType);
											else
												target.setBytes(targetIndex,byteArray);
											break;
											
										case Types.BIGINT:
											long l = source.getLong(sourceIndex);
											if(source.wasNull())
												target.setNull(targetIndex, sqlType);
											else
												target.setLong(targetIndex,l);
											break;

										case Types.DECIMAL:
										case Types.NUMERIC:
											BigDecimal bd = source.getBigDecimal(sourceIndex);
											if (bd == null)
												target.setNull(targetIndex, sqlType);
											else
												target.setBigDecimal(targetIndex, bd);
											break;

										case Types.INTEGER:
											int i = source.getInt(sourceIndex);
											if(source.wasNull())
												target.setNull(targetIndex,sqlType);
											else
												target.setInt(targetIndex,i);
											break;

										case Types.SMALLINT:
											short s = source.getShort(sourceIndex);
											if(source.wasNull())
												target.setNull(targetIndex,sqlType);
											else
												target.setShort(targetIndex,s);
											break;

										case Types.DOUBLE:
										case Types.FLOAT:
											double d = source.getDouble(sourceIndex);
											if(source.wasNull())
												target.setNull(targetIndex,sqlType);
											else
												target.setDouble(targetIndex,d);
											break;

										case Types.REAL:
											float f = source.getFloat(sourceIndex);
											if(source.wasNull())
												target.setNull(targetIndex,sqlType);
											else
												target.setFloat(targetIndex,f);
											break;
										
										case Types.DATE:
											Date date = source.getDate(sourceIndex);
											if (date == null)
												target.setNull(targetIndex,sqlType);
											else
												target.setDate(targetIndex, date);
											break;

										case Types.TIME:
											Time time = source.getTime(sourceIndex);
											if (time == null)
												target.setNull(targetIndex,sqlType);
											else
											target.setTime(targetIndex, time);
											break;

										case Types.TIMESTAMP:
											Timestamp ts = source.getTimestamp(sourceIndex);
											if (ts == null)
												target.setNull(targetIndex,sqlType);
											else
												target.setTimestamp(targetIndex, ts);
											break;
			
										default:
											String str = source.getString(sourceIndex);
											if (str == null)
												target.setNull(targetIndex,sqlType);
											else
												target.setString(targetIndex, str);
											break;
		}
	}

	/**
	 * Closes the given statement, if any; a failure is passed to the SQL exception handler.
	 */
	public static void close(Statement stmt) {

		// A null statement is ignored. A close failure is not rethrown, so this can be called from
		// a finally block without a further try.
		try {
			if (stmt != null)
				stmt.close();

		} catch (SQLException ex) {

			SQLExceptionHandler.analyze(ex, null);
		}
	}


	/**
	 * Closes the given result set, if any; a failure is passed to the SQL exception handler.
	 */
	public static void close(ResultSet rs) {
		// Same handling as for statements: null is ignored and a close failure is not rethrown.
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException ex) {
			SQLExceptionHandler.analyze(ex, null);
		}
	}

	/**
	 * Given a string representing an operation, this method returns
	 * the operation in lower case format, i.e., insert, update or remove.
	 *
	 * @param operation	String "I", "U", "D"
	 *					"insert", "update", or "remove" (in upper or lower case)
	 *
	 * @return	String value containing lowercase insert, update or remove.
	 */
	public static String convertCharOperationToLowercaseString(String operation) {

		// Only the first character is examined, so "insert" and "I" give the same result. An empty
		// string throws StringIndexOutOfBoundsException, and any first letter other than I, R or D
		// yields "update".
		switch (operation.charAt(0)) {

			case 'I': case 'i':
				return("insert");

			case 'R': case 'r':
			case 'D': case 'd':

				return("remove");

			default:
				return("update");
		}
	}

	/**
	 * Given a string representing an operation, this method returns
	 * the operation in lower case format, i.e., insert, update or remove.
	 *
	 * @param operation	'I' insert; 'U' update; 'D' or 'R' remove.
	 *
	 * @return	String value containing the lowercase format insert, update or remove.
	 */
	public static String convertCharOperationToLowercaseString(char operation) {

		// Any character other than I, R or D, in either case, yields "update".
		switch (operation) {

			case 'I': case 'i':

				return("insert");

			case 'R': case 'r':
			case 'D': case 'd':

				return("remove");

			default:

				return("update");
		}
	}

	/**
	 * Given a string representing an operation, this method returns
	 * the operation in upper case char format, i.e., I, U or D.
	 *
	 * @param operation	String: either "update", "remove" or "insert".
	 *
	 * @return	String value containing the char "I", "U", or "D".
	 */
	public static String converStringOperationToUppercaseChar(String operation) {

		String rc = null;

		char op = operation.charAt(0);

		switch (op) {

			case 'I': case 'i':

				rc = "I";
				break;

			case 'R': case 'r':

				rc = "D";
				break;

			default:

				rc = "U";
				break;
		}

		return rc;
	}

	/**
	 * Returns a string including the values from the current row of the specified result set.
	 *
	 * @param rs Resultset from which all values are retrieved.
	 *
	 * @return A string containing the values of all columns.
	 */
	public final static String toString(ResultSet rs) {

		// A null result set yields "" rather than "[  ]".
		if( rs == null)
			return "";

		StringBuffer	sb		= new StringBuffer("[ ");

		// Reads the row the result set is currently on, so the caller must have positioned it. Any
		// exception is only traced; the text gathered so far is still closed with " ]" and
		// returned.
		try {

			ResultSetMetaData metaData = rs.getMetaData();

			int count = metaData.getColumnCount();

			for(int i=1; i<=count; i++) {

				// SQL NULL is shown as "<null>", and other values by their toString.
				Object anObject = rs.getObject(i);

				if(anObject != null ) {

					sb.append(anObject.toString());

					if( i < count ) {

						sb.append(", ");
					}

				} else {

					sb.append("<null>");

					if( i < count ) {

						sb.append(", ");
					}
				}

			}
		} catch(Exception ex) {

			if(DSYUtilities.tracingException() )
				DSYUtilities.traceException(dsyClassName,"toString(ResultSet)", ex );
		}

		sb.append(" ]");

		return sb.toString();
	}


	/**
	 * Sets the primary key parameters of a statement with the provided column values.
	 *
	 * @param pStmt			Dynamic Prepared Statement.
	 * @param pStmtIndex	Start parameter index where we set the statement.
	 * @param colInfos		ColumnInfo objects of the columns.
	 * @param colValues		column values.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParametersPkOnly(	PreparedStatement	pStmt,
														int					pStmtIndex,
														List				colInfos,
														Object []			colValues) throws SQLException {

		if (pStmt == null || colInfos == null || colValues== null) {
			throw new IllegalArgumentException(		"The arguments pStmt="
												+ pStmt
												+ ", colInfos="
												+ colInfos
												+ ", colValues="
												+ colValues
												+ " should not be null.");
		}

		int numCols = colInfos.size();

		// Values are matched to metadata by position, so both must have the same length.
		if (numCols != colValues.length) {
			throw new IllegalArgumentException(	"The number of metadata objects ("
												+ numCols
												+ ") should equal the number of column values ("
												+ colValues.length
												+ ").");
		}

		RDbColumnInfo colInfo = null;

		for (int i = 0; i < numCols; i++) {

			colInfo = (RDbColumnInfo) colInfos.get(i);

			// Only key columns are bound, and only they advance pStmtIndex, so the statement uses
			// as many parameters as there are key columns. With ID (key), NAME, CODE (key) and a
			// start of 1, ID binds to 1 and CODE to 2.
			if(colInfo.isPrimaryKey())
				pStmt.setObject(pStmtIndex++, colValues[i], colInfo.getType(), colInfo.getScale());
		}
	}

	/**
	 * Sets the parameters of a statement with the provided column values. 
	 *
	 * @param pStmt			Dynamic Prepared Statement. 
	 * @param pStmtIndex	Start parameter index where we set the statement.
	 * @param colInfos		ColumnInfo objects of the columns.
	 * @param colValues		column values.
	 * @param isDelete Whether this is for DELETE statement or not
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParameters(	PreparedStatement 	pStmt, 
													int 				pStmtIndex,
													List 				colInfos,
													Object [] 			colValues,
													boolean				isDelete) throws SQLException {

		if (pStmt == null || colInfos == null || colValues== null) {
			
				throw new IllegalArgumentException(	"The arguments pStmt="
												+ pStmt
												+ ", colInfos="
												+ colInfos
												+ ", colValues="
												+ colValues
												+ " should not be null.");
		}
		
		int numCols = colInfos.size();

		if(numCols != colValues.length) {

			throw new IllegalArgumentException(	"The number of metadata objects ("
												+ numCols
												+ ") should equal the number of column values ("
												+ colValues.length
												+ ").");
		}
		
		RDbColumnInfo colInfo = null;

		for(int i=0; i< numCols; i++) {

			colInfo = (RDbColumnInfo) colInfos.get(i);
			
			// On a delete, every non-key column is bound as NULL whatever its value. It still
			// takes a parameter slot, so the statement needs one parameter per column.
			if((colValues[i] == null) || (isDelete && (!colInfo.isPrimaryKey()))) {
				pStmt.setNull(pStmtIndex++, colInfo.getType());
			} else {
				pStmt.setObject(pStmtIndex++, colValues[i], colInfo.getType(), colInfo.getScale());
			}
		}
	}	
	
	/**
	 * Sets the parameters of a statement with the provided column values. 
	 *
	 * @param pStmt			Dynamic Prepared Statement. 
	 * @param pkIndex		Start parameter index for the Primary keys.
	 * @param nonPkIndex	Start parameter index for the non-primary keys.
	 * @param colInfos		ColumnInfo objects of the columns.
	 * @param colValues		column values.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParameters(	PreparedStatement 	pStmt, 
													int 				pkIndex,
													int					nonPkIndex,
													List 				colInfos,
													Object [] 			colValues) throws SQLException {

		if (pStmt == null || colInfos == null || colValues== null) {
			
				throw new IllegalArgumentException(	"The arguments pStmt="
												+ pStmt
												+ ", colInfos="
												+ colInfos
												+ ", colValues="
												+ colValues
												+ " should not be null.");
		}
		
		int numCols = colInfos.size();

		if(numCols != colValues.length) {

			throw new IllegalArgumentException(	"The number of metadata objects ("
												+ numCols
												+ ") should equal the number of column values ("
												+ colValues.length
												+ ").");
		}
		
		RDbColumnInfo colInfo = null;

		// Key and non-key columns fill two separate parameter ranges, and the caller must choose
		// start indexes whose ranges do not overlap. With ID (key), NAME, AGE, nonPkIndex 1 and
		// pkIndex 3, NAME binds to 1, AGE to 2 and ID to 3.
		for(int i=0; i< numCols; i++) {

			colInfo = (RDbColumnInfo) colInfos.get(i);

			if(colInfo.isPrimaryKey())
			{
				// Key values go to setObject even when null; non-key values below use setNull
				// instead.
				pStmt.setObject(pkIndex++, colValues[i], colInfo.getType(), colInfo.getScale());
			}
			else
			{
				if(colValues[i] == null)
				{
					pStmt.setNull(nonPkIndex++, colInfo.getType());
				}
				else
				{
					pStmt.setObject(nonPkIndex++, colValues[i], colInfo.getType(), colInfo.getScale());
				}
			}
		}
	}	


	/**
	 * Writes a line in the log
	 *
	 * @param dbName	Database name.
	 * @param tblSchema	Schema name.
	 * @param tblName 	Table name.
	 * @param pkValues	values of the primary key.
	 * @param deviceId	deviceId.
	 * @param message	The cause for why the rejection was done.
	 */
	public static void logReject(String			dbName,
								 String			tblSchema,
								 String			tblName,
								 Object []		pkValues,
								 String 		deviceId,
								 String			message) {

		// Nothing is logged when pkValues is null. An empty array still logs, with an empty key
		// string.
		if(pkValues != null) {

			StringBuffer sb = new StringBuffer();

			for(int i = 0, j=pkValues.length; i < j; i++ ) {

				 // Key values are joined with " | ", so {5, "A"} becomes "5 | A"; a null element
				 // appears as "null".
				 sb.append(pkValues[i]);

				 if((i + 1) < j)
					 sb.append(" | ");
			}

			// The order of these arguments is the order in which the message receives them.
			String [] msgArgs = { dbName, tblSchema, tblName, sb.toString(), deviceId,	message	};

			DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD028I, msgArgs, dbName);
		}
	}

	/**
	 * Executes the update on the statement but will try the operation
	 * once more if a deadlock (error code -911) occurs.
	 *
	 * @param pStmt The prepared statement on which the update is executed.
	 * @return The result from the call to executeUpdate, i.e., an update count
	 *	containing the number of rows affected.
	 */

	public static int executeUpdateForDeadlock(PreparedStatement pStmt)
							throws SQLException {

		int result = 0;

		try {
			result = pStmt.executeUpdate();

		} catch(SQLException ex) {

			// Only error code -911 triggers a retry, and only once; if the second execution fails,
			// its exception propagates. The parameters already bound on the statement stay in
			// force for the second run.
			if(ex.getErrorCode() == -911 ) {

				TraceMgr.traceException(ex, "Deadlock occurred...retrying execution once");

				result = pStmt.executeUpdate();

				TraceMgr.traceInfo("executeUpdateForDeadlock", "DBUtils", "Second execution successful!");

			} else {

				throw ex;
			}
		}

		return result;
	}

	/**
	 * Sets the parameters of a statement with the provided result set.
	 * The rowTraceBuffer collects a trace of the current row.
	 *
	 * @param pStmt			Dynamic Prepared Statement.
	 * @param pStmtIndex	Start parameter index where we set the statement.
	 * @param rs			ResultSet used to retrieve values to set the parameters.
	 * @param rsIndex 		Start index of the columns in the ResultSet
	 * @param sourceColInfos ColumnInfo objects from source database.
	 * @param targetColInfos ColumnInfo objects from target database.
	 * @param rowTraceBuffer buffer with previous processed columns.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParameters(	PreparedStatement 	pStmt, 
													int 				pStmtIndex,
													ResultSet 			rs, 
													int 				rsIndex,
													List 				sourceColInfos,
													List 				targetColInfos,
													StringBuffer 		rowTraceBuffer) throws SQLException {

		RDbColumnInfo sColInfo = null;
		RDbColumnInfo tColInfo = null;

		int numCols = sourceColInfos.size();
		// Source and target lists are paired by position, so targetColInfos must have at least as
		// many entries as sourceColInfos. Both indexes advance together, one parameter per column.
		for(int i=0; i< numCols; i++) {

			sColInfo = (RDbColumnInfo) sourceColInfos.get(i);
			tColInfo = (RDbColumnInfo) targetColInfos.get(i);
			setParameter(pStmt, pStmtIndex++, rs, rsIndex++, sColInfo, tColInfo, rowTraceBuffer);
		}
	}
	
	/**
	 * Sets the parameters of a statement with the provided result set.
	 * The rowTraceBuffer collects a trace of the current row.
	 *
	 * @param pStmt			Dynamic Prepared Statement.
	 * @param pkIndex		Start parameter index for primary keys.
	 * @param nonPkIndex	Start parameter index for non-primary keys.
	 * @param rs			ResultSet used to retrieve values to set the parameters.
	 * @param rsIndex 		Start index of the columns in the ResultSet
	 * @param sourceColInfos ColumnInfo objects from source database.
	 * @param targetColInfos ColumnInfo objects from target database.
	 * @param rowTraceBuffer buffer with previous processed columns.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParameters(	PreparedStatement 	pStmt, 
													int 				pkIndex,
													int					nonPkIndex,
													ResultSet 			rs, 
													int 				rsIndex,
													List 				sourceColInfos,
													List 				targetColInfos,
													StringBuffer 		rowTraceBuffer) throws SQLException {

		RDbColumnInfo sColInfo = null;
		RDbColumnInfo tColInfo = null;

		int numCols = sourceColInfos.size();
		// The result set index advances for every column, but only one of pkIndex and nonPkIndex
		// advances per column, picked by the source column's key flag. Take columns ID (key),
		// NAME, AGE read from result set positions 1 to 3, with nonPkIndex 1 and pkIndex 3: NAME
		// goes to 1, AGE to 2 and ID to 3.
		for(int i=0; i< numCols; i++, rsIndex++) {

			sColInfo = (RDbColumnInfo) sourceColInfos.get(i);
			tColInfo = (RDbColumnInfo) targetColInfos.get(i);
			if( sColInfo.isPrimaryKey() ) {
				setParameter(pStmt, pkIndex++, rs, rsIndex, sColInfo, tColInfo, rowTraceBuffer);
			}
			else
			{
				setParameter(pStmt, nonPkIndex++, rs, rsIndex, sColInfo, tColInfo, rowTraceBuffer);
			}
		}
	}

	/**
	 * Sets the Pk parameters of a statement with the provided result set. 
	 * The rowTraceBuffer collects a trace of the current row.
	 *
	 * @param pStmt			Dynamic Prepared Statement. 
	 * @param pStmtIndex	Start parameter index where we set the statement.
	 * @param rs			ResultSet used to retrieve values to set the parameters.
	 * @param rsIndex 		Start index of the columns in the ResultSet
	 * @param sourceColInfos ColumnInfo objects from source database.
	 * @param targetColInfos ColumnInfo objects from target database.
	 * @param rowTraceBuffer buffer with previous processed columns.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParametersPkOnly( PreparedStatement 	pStmt, 
														int 				pStmtIndex,
														ResultSet 			rs, 
														int 				rsIndex,
														List 				sourceColInfos,
														List 				targetColInfos,
														StringBuffer 		rowTraceBuffer) throws SQLException {

		RDbColumnInfo sColInfo = null;
		RDbColumnInfo tColInfo = null;

		int numCols = sourceColInfos.size();
		// rsIndex advances for every column so it stays aligned with sourceColInfos, but
		// pStmtIndex advances only for key columns. Non-key columns are neither read from the
		// result set nor bound.
		for(int i=0; i< numCols; i++, rsIndex++) {

			sColInfo = (RDbColumnInfo) sourceColInfos.get(i);
			tColInfo = (RDbColumnInfo) targetColInfos.get(i);
			if( sColInfo.isPrimaryKey() ) {
				setParameter(pStmt, pStmtIndex++, rs, rsIndex, sColInfo, tColInfo, rowTraceBuffer);
			}
		}
	}

	/**
	 * Sets a parameter of a statement with the provided result set.
	 *
	 * @param pStmt			Dynamic Prepared Statement.
	 * @param pStmtIndex	Parameter index where we set the statement.
	 * @param rs			ResultSet used to retrieve values to set the parameters.
	 * @param rsIndex 		Index of the column in the ResultSet
	 * @param sourceColInfo ColumnInfo from source database.
	 * @param targetColInfo ColumnInfo from target database.
	 * @param rowTraceBuffer buffer with previous processed columns to trace current row.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setParameter(	PreparedStatement 	pStmt, 
										int 				pStmtIndex,
										ResultSet 			rs, 
										int 				rsIndex,
										RDbColumnInfo 		sourceColInfo,
										RDbColumnInfo 		targetColInfo,
										StringBuffer 		rowTraceBuffer) throws SQLException {

		int sourceSqlType	= sourceColInfo.getType();
		int targetSqlType	= targetColInfo.getType();

		// The column description is appended before the value is read. If reading or binding
		// throws, the buffer already names the column that failed.
		rowTraceBuffer.append( "\n sourceColName=");
		rowTraceBuffer.append( sourceColInfo.getName());
		rowTraceBuffer.append( " sourceTypeName=");
		rowTraceBuffer.append( sourceColInfo.getTypeName());
		rowTraceBuffer.append( " sourceType=");
		rowTraceBuffer.append( sourceSqlType);
		rowTraceBuffer.append( " sourceIndex=");
		// This is the 1-based result set position.
		rowTraceBuffer.append( rsIndex);
		rowTraceBuffer.append( " targetColName=");
		rowTraceBuffer.append( targetColInfo.getName());
		rowTraceBuffer.append( " targetTypeName=");
		rowTraceBuffer.append( targetColInfo.getTypeName());
		rowTraceBuffer.append( " targetType=");
		rowTraceBuffer.append( targetSqlType);
		rowTraceBuffer.append( " targetIndex=");
		rowTraceBuffer.append( pStmtIndex);
		rowTraceBuffer.append( " data=");

		// The getter is chosen by the source column type. The target type is used only for setNull
		// and for the conversions below. A source type with no case here, such as DATE or
		// TIMESTAMP, is read with getObject and bound through setObject with the target type and
		// scale.
		switch (sourceSqlType) {

			case Types.BIT:
				boolean booleanData	= rs.getBoolean(rsIndex);
				// Primitive getters return 0 or false for SQL NULL. wasNull must be checked right
				// after the read to tell a NULL from a real zero or false.
				if( rs.wasNull()) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(booleanData));
					pStmt.setBoolean(pStmtIndex, booleanData);
				}
				rowTraceBuffer.append(" [boolean]" );
				break;

			case Types.TINYINT:
				byte byteData	= rs.getByte(rsIndex);
				if( rs.wasNull()) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(byteData));
					pStmt.setByte(pStmtIndex, byteData);
				}
				rowTraceBuffer.append(" [byte]" );
				break;

			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				byte[] binaryData = rs.getBytes(rsIndex);
				if(rs.wasNull()){

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					// Only the length goes into the trace; the bytes themselves are never traced.
					rowTraceBuffer.append(binaryData.length);
					rowTraceBuffer.append(" bytes long");

	                if(DSYUtilities.tracingInfo()) {
	                	DSYUtilities.traceInfo(dsyClassName,"setParameter", "* We are using BlobWrapper V2.2. *");
	                }

	                // Binary targets take the array directly, and a BLOB target gets the bytes
	                // wrapped as a Blob. Any other target type is left to the driver's setObject
	                // conversion and is marked in the trace.
	                switch(targetSqlType) {

	                	case Types.BINARY:
	                	case Types.VARBINARY:
	                	case Types.LONGVARBINARY:
	                		pStmt.setBytes(pStmtIndex, binaryData);
	                		break;

	                	case Types.BLOB:
	            			Blob wrappedBlobData = (Blob) new BlobWrapper(binaryData);
	                		pStmt.setBlob(pStmtIndex, wrappedBlobData);
	                		break;

	                	default:
	                		rowTraceBuffer.append("(This ((LONG)VAR)BINARY is mapped to an unexpected type.)");
	                		pStmt.setObject(pStmtIndex, binaryData, targetSqlType );
	                		break;
	                }//end of switch
				}
				rowTraceBuffer.append(" [((LONG)VAR)BINARY]" );
				break;

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:

				String stringData = rs.getString(rsIndex);
				if ( rs.wasNull()) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					// Only the first DEBUG_DATA_LENGTH characters are traced, but the full string
					// is still bound. A 45-character value traces as its first 30 characters
					// followed by "...".
					if(stringData.length() > DEBUG_DATA_LENGTH ) {

						rowTraceBuffer.append(stringData.substring(0,DEBUG_DATA_LENGTH));
						rowTraceBuffer.append("...");
					} else {

						rowTraceBuffer.append(stringData);
					}

					pStmt.setString(pStmtIndex, stringData);
				}

				rowTraceBuffer.append(" [String]" );
				break;

			case Types.BIGINT:
				long longData = rs.getLong(rsIndex);
				if(rs.wasNull()) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(longData));
					pStmt.setLong(pStmtIndex, longData);
				}

				rowTraceBuffer.append(" [long]" );
				break;

			case Types.DECIMAL:
			case Types.NUMERIC:

				BigDecimal bigDecimalData	= rs.getBigDecimal(rsIndex);
				if (rs.wasNull()) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					// A failure to render the value only marks the trace; the value is still bound
					// below.
					try{

						rowTraceBuffer.append(bigDecimalData);

					} catch (Exception e){

						rowTraceBuffer.append(" [BigDecimal toString() exception.]");
					}

					pStmt.setBigDecimal(pStmtIndex, bigDecimalData);
				}

				rowTraceBuffer.append(" [BigDecimal]" );
				break;

			case Types.INTEGER:
				int intData	= rs.getInt(rsIndex);
				if (rs.wasNull()) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(intData));
					pStmt.setInt(pStmtIndex, intData);
				}
				rowTraceBuffer.append(" [int]" );
				break;

			case Types.SMALLINT:
				short shortData	= rs.getShort(rsIndex);
				if (rs.wasNull()) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(shortData));
					pStmt.setShort(pStmtIndex, shortData);
				}

				rowTraceBuffer.append(" [short]" );
				break;


			case Types.DOUBLE:
			case Types.FLOAT:
				double doubleData =	rs.getDouble(rsIndex);
				if (rs.wasNull()) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(doubleData));
					pStmt.setDouble(pStmtIndex, doubleData);
				}

				rowTraceBuffer.append(" [double]" );
				break;


			case Types.REAL:
				float floatData = rs.getFloat(rsIndex);

				if (rs.wasNull()) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					rowTraceBuffer.append(String.valueOf(floatData));
					pStmt.setFloat(pStmtIndex, floatData);
				}

				rowTraceBuffer.append(" [float]" );
				break;

		    case Types.BLOB:
		    	Blob blobData = rs.getBlob(rsIndex);

				if (rs.wasNull()) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

	            } else {

					rowTraceBuffer.append(blobData.length());
					rowTraceBuffer.append(" bytes long");

					switch(targetSqlType) {

						case Types.BINARY:
						case Types.VARBINARY:
						case Types.LONGVARBINARY:
		                	// Blob positions are 1-based, so reading from 1 for length() bytes
		                	// copies the whole value into memory.
		                	byte[] convertedBytesData = blobData.getBytes(1L, (int)blobData.length());
		                	pStmt.setBytes(pStmtIndex, convertedBytesData);
		                	break;

						case Types.BLOB:
	            			// The source Blob is wrapped before binding rather than passed as it
	            			// is.
	            			Blob wrappedBlobData = (Blob) new TrivialBlobWrapper(blobData);
	                		pStmt.setBlob(pStmtIndex, wrappedBlobData);
	                		wrappedBlobData = null;
	                		break;

		                default:
		                	rowTraceBuffer.append("(This BLOB is mapped to an unexpected type.)");
		                	pStmt.setObject(pStmtIndex, blobData, targetSqlType );
		                    break;
						} //End --- switch
					} //End -- else case

					rowTraceBuffer.append(" [BLOB]" );
					break;

			default:
				Object colData = rs.getObject(rsIndex);
				if (rs.wasNull()) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {
					String colDataString = colData.toString();
					// The target column's scale, not the source's, is passed to setObject, so
					// decimal places follow the target column.
					int targetScale =targetColInfo.getScale();
					if(colDataString.length() > DEBUG_DATA_LENGTH ) {

						rowTraceBuffer.append(colDataString.substring(0,DEBUG_DATA_LENGTH));
						rowTraceBuffer.append("...");
					} else {

						rowTraceBuffer.append(colData);
					}

					rowTraceBuffer.append( " targetScale=");
					rowTraceBuffer.append( targetScale );

					pStmt.setObject(pStmtIndex, colData,targetSqlType, targetScale);
				}

				rowTraceBuffer.append(" [Object]" );
				break;

			}//end switch
	}

	/**
	 * Sets the parameters of a statement with the values of the provided candidate. 
	 * The rowTraceBuffer collects a trace of the current row.
	 *
	 * @param pStmt			Dynamic Prepared Statement. 
	 * @param pStmtIndex	Start parameter index where we set the statement.
	 * @param candidate		Candidate used to retrieve values to set the parameters.
	 * @param sourceColInfos ColumnInfo objects from source database.
	 * @param targetColInfos ColumnInfo objects from target database.
	 * @param rowTraceBuffer buffer with previous processed columns.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParameters(	PreparedStatement 	pStmt, 
													int 				pStmtIndex,
													CLCandidate 		candidate, 
													List 				sourceColInfos,
													List 				targetColInfos,
													StringBuffer 		rowTraceBuffer) throws SQLException, CLCandidateException {

		RDbColumnInfo sColInfo = null;
		RDbColumnInfo tColInfo = null;

		int numCols = sourceColInfos.size();
		for(int i=0; i< numCols; i++) {

			sColInfo = (RDbColumnInfo) sourceColInfos.get(i);
			tColInfo = (RDbColumnInfo) targetColInfos.get(i);
			// The candidate is read at position i in sourceColInfos, independent of the parameter
			// index. Candidate values must therefore follow the source column order.
			setParameter(pStmt, pStmtIndex++, candidate, i, sColInfo, tColInfo, rowTraceBuffer);
		}
	}

	/**
	 * Sets the Pk and non-PK parameters of a statement with the values of the provided candidate. 
	 * The rowTraceBuffer collects a trace of the current row.
	 *
	 * @param pStmt			Dynamic Prepared Statement. 
	 * @param pkIndex		Start parameter index for primary keys.
	 * @param nonPkIndex	Start parameter index for non-primary keys.
	 * @param candidate		Candidate used to retrieve values to set the parameters.
	 * @param sourceColInfos ColumnInfo objects from source database.
	 * @param targetColInfos ColumnInfo objects from target database.
	 * @param rowTraceBuffer buffer with previous processed columns.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParameters(	PreparedStatement 	pStmt, 
													int 				pkIndex,
													int 				nonPkIndex,
													CLCandidate 		candidate, 
													List 				sourceColInfos,
													List 				targetColInfos,
													StringBuffer 		rowTraceBuffer) throws SQLException, CLCandidateException {

		RDbColumnInfo sColInfo = null;
		RDbColumnInfo tColInfo = null;

		int numCols = sourceColInfos.size();
		// Only one of the two parameter indexes advances per column, chosen by the source column's
		// key flag. The candidate position is always i.
		for(int i=0; i< numCols; i++) {

			sColInfo = (RDbColumnInfo) sourceColInfos.get(i);
			tColInfo = (RDbColumnInfo) targetColInfos.get(i);
			if( sColInfo.isPrimaryKey() ) {
				setParameter(pStmt, pkIndex++, candidate, i, sColInfo, tColInfo, rowTraceBuffer);
			}
			else
			{
				setParameter(pStmt, nonPkIndex++, candidate, i, sColInfo, tColInfo, rowTraceBuffer);
			}
		}
	}
	
	/**
	 * Sets the Pk parameters of a statement with the values of the provided candidate. 
	 * The rowTraceBuffer collects a trace of the current row.
	 *
	 * @param pStmt			Dynamic Prepared Statement. 
	 * @param pStmtIndex	Start parameter index where we set the statement.
	 * @param candidate		Candidate used to retrieve values to set the parameters.
	 * @param sourceColInfos ColumnInfo objects from source database.
	 * @param targetColInfos ColumnInfo objects from target database.
	 * @param rowTraceBuffer buffer with previous processed columns.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setPreparedStmtParametersPkOnly( PreparedStatement	pStmt, 
														int					pStmtIndex,
														CLCandidate 		candidate, 
														List 				sourceColInfos,
														List 				targetColInfos,
														StringBuffer 		rowTraceBuffer) throws SQLException, CLCandidateException {

		RDbColumnInfo sColInfo = null;
		RDbColumnInfo tColInfo = null;

		int numCols = sourceColInfos.size();
		for(int i=0; i< numCols; i++) {

			sColInfo = (RDbColumnInfo) sourceColInfos.get(i);
			tColInfo = (RDbColumnInfo) targetColInfos.get(i);
			// Only key columns are bound, and only they advance pStmtIndex. The candidate position
			// still follows i, so it stays aligned with sourceColInfos.
			if( sColInfo.isPrimaryKey() ) {
				setParameter(pStmt, pStmtIndex++, candidate, i, sColInfo, tColInfo, rowTraceBuffer);
			}
		}
	}

	/**
	 * Sets a parameter of a statement with a value of the provided candidate.
	 *
	 * @param pStmt			Dynamic Prepared Statement.
	 * @param pStmtIndex	Parameter index where we set the statement.
	 * @param candidate		Candidate used to retrieve the value to set the parameter.
	 * @param colIndex 		Index of the column in the candidate
	 * @param sourceColInfo ColumnInfo from source database.
	 * @param targetColInfo ColumnInfo from target database.
	 * @param rowTraceBuffer buffer with previous processed columns to trace current row.
	 * @exception SQLException The database failed to set the parameter.
	 */
	public static void setParameter(	PreparedStatement 	pStmt, 
										int 				pStmtIndex,
										CLCandidate 		candidate, 
										int 				colIndex,
										RDbColumnInfo 		sourceColInfo,
										RDbColumnInfo 		targetColInfo,
										StringBuffer 		rowTraceBuffer) throws SQLException, CLCandidateException {

		int sourceSqlType	= sourceColInfo.getType();
		int targetSqlType	= targetColInfo.getType();

		rowTraceBuffer.append( "\n sourceColName=");
		rowTraceBuffer.append( sourceColInfo.getName());
		rowTraceBuffer.append( " sourceTypeName=");
		rowTraceBuffer.append( sourceColInfo.getTypeName());
		rowTraceBuffer.append( " sourceType=");
		rowTraceBuffer.append( sourceSqlType);
		rowTraceBuffer.append( " sourceIndex=");
		// This is the 0-based candidate position, unlike the 1-based result set index traced by
		// the other setParameter.
		rowTraceBuffer.append( colIndex);
		rowTraceBuffer.append( " targetColName=");
		rowTraceBuffer.append( targetColInfo.getName());
		rowTraceBuffer.append( " targetTypeName=");
		rowTraceBuffer.append( targetColInfo.getTypeName());
		rowTraceBuffer.append( " targetType=");
		rowTraceBuffer.append( targetSqlType);
		rowTraceBuffer.append( " targetIndex=");
		rowTraceBuffer.append( pStmtIndex);
		rowTraceBuffer.append( " data=");

		// Unlike the result set variant, BIT has no case here and is handled by the default branch
		// through getObject and setObject. The null check comes first, so typed getters are only
		// called for non-null values.
		switch (sourceSqlType) {

			case Types.TINYINT:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					byte byteData	= candidate.getByte(colIndex);
					rowTraceBuffer.append(String.valueOf(byteData));
					pStmt.setByte(pStmtIndex, byteData);
				}
				rowTraceBuffer.append(" [byte]" );
				break;

			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				if(candidate.isNull(colIndex)){

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					byte[] binaryData = candidate.getBytes(colIndex);

					rowTraceBuffer.append(binaryData.length);
					rowTraceBuffer.append(" bytes long");

	                if(DSYUtilities.tracingInfo()) {

	                	DSYUtilities.traceInfo(dsyClassName,"setParameter", "* We are using BlobWrapper V2.2. *");
	                }

	                switch(targetSqlType) {

	                	case Types.BINARY:
	                	case Types.VARBINARY:
	                	case Types.LONGVARBINARY:

	                		pStmt.setBytes(pStmtIndex, binaryData);
	                		break;

	                	case Types.BLOB:
	            			Blob wrappedBlobData = (Blob) new BlobWrapper(binaryData);
	                		pStmt.setBlob(pStmtIndex, wrappedBlobData);
	                		break;

	                	default:

	                		rowTraceBuffer.append("(This ((LONG)VAR)BINARY is mapped to an unexpected type.)");
	                		pStmt.setObject(pStmtIndex, binaryData, targetSqlType );
	                		break;
	                }//end of switch
				}
				rowTraceBuffer.append(" [((LONG)VAR)BINARY]" );
				break;

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				if(candidate.isNull(colIndex)){

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					String stringData = candidate.getString(colIndex);

					if(stringData.length() > DEBUG_DATA_LENGTH ) {

						rowTraceBuffer.append(stringData.substring(0,DEBUG_DATA_LENGTH));
						rowTraceBuffer.append("...");

					} else {

						rowTraceBuffer.append(stringData);
					}
					pStmt.setString(pStmtIndex, stringData);
				}

				rowTraceBuffer.append(" [String]" );
				break;

			case Types.BIGINT:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					long longData = candidate.getLong(colIndex);
					rowTraceBuffer.append(String.valueOf(longData));
					pStmt.setLong(pStmtIndex, longData);
				}

				rowTraceBuffer.append(" [long]" );
				break;

			case Types.DECIMAL:
			case Types.NUMERIC:
				if(candidate.isNull(colIndex)){

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					BigDecimal bigDecimalData	= candidate.getBigDecimal(colIndex);
					try{

						rowTraceBuffer.append(bigDecimalData);

					} catch (Exception e){

						rowTraceBuffer.append(" [BigDecimal toString() exception.]");
					}

					pStmt.setBigDecimal(pStmtIndex, bigDecimalData);
				}
				rowTraceBuffer.append(" [BigDecimal]" );
				break;

			case Types.INTEGER:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					int intData	= candidate.getInt(colIndex);
					rowTraceBuffer.append(String.valueOf(intData));
					pStmt.setInt(pStmtIndex, intData);
				}

				rowTraceBuffer.append(" [int]" );
				break;

			case Types.SMALLINT:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					short shortData	= candidate.getShort(colIndex);
					rowTraceBuffer.append(String.valueOf(shortData));
					pStmt.setShort(pStmtIndex, shortData);
				}

				rowTraceBuffer.append(" [short]" );
				break;


			case Types.DOUBLE:
			case Types.FLOAT:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					double doubleData =	candidate.getDouble(colIndex);
					rowTraceBuffer.append(String.valueOf(doubleData));
					pStmt.setDouble(pStmtIndex, doubleData);
				}

				rowTraceBuffer.append(" [double]" );
				break;


			case Types.REAL:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					float floatData = candidate.getFloat(colIndex);
					rowTraceBuffer.append(String.valueOf(floatData));
					pStmt.setFloat(pStmtIndex, floatData);
				}

				rowTraceBuffer.append(" [float]" );
				break;

		    case Types.BLOB:
		    	if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append("(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

	            } else {

	            	// The candidate value for a BLOB column must be a Blob, since it is cast
	            	// directly.
	            	Blob blobData = (Blob)candidate.getObject(colIndex);
					rowTraceBuffer.append(blobData.length());
					rowTraceBuffer.append(" bytes long");

					switch(targetSqlType) {

						case Types.BINARY:
						case Types.VARBINARY:
						case Types.LONGVARBINARY:
		                	byte[] convertedBytesData = blobData.getBytes(1L, (int)blobData.length());
		                	pStmt.setBytes(pStmtIndex, convertedBytesData);
		                	break;

						case Types.BLOB:
	            			Blob wrappedBlobData = (Blob) new TrivialBlobWrapper(blobData);
	                		pStmt.setBlob(pStmtIndex, wrappedBlobData);
	                		wrappedBlobData = null;
	                		break;

		                default:
		                	rowTraceBuffer.append("(This BLOB is mapped to an unexpected type.)");
		                	pStmt.setObject(pStmtIndex, blobData, targetSqlType );
		                    break;
						} //End --- switch
					} //End -- else case

					rowTraceBuffer.append(" [BLOB]" );
					break;

			default:
				if(candidate.isNull(colIndex)) {

					rowTraceBuffer.append( "(null)");
					pStmt.setNull(pStmtIndex, targetSqlType);

				} else {

					Object colData = candidate.getObject(colIndex);
					String colDataString = colData.toString();
					int targetScale =targetColInfo.getScale();
					if( colDataString.length() > DEBUG_DATA_LENGTH ) {

						rowTraceBuffer.append(colDataString.substring(0,DEBUG_DATA_LENGTH));
						rowTraceBuffer.append("...");
					} else {

						rowTraceBuffer.append(colData);
					}

					rowTraceBuffer.append( " targetScale=");
					rowTraceBuffer.append( targetScale );

					pStmt.setObject(pStmtIndex, colData,targetSqlType, targetScale);
				}

				rowTraceBuffer.append(" [Object]" );
				break;

			}//end switch
	}

	/**
	* Deletes the rows of the given result set from the given table, matching
	* on all columns of the result set. A commit is done whenever the number of
	* deleted rows is a multiple of commitCount, and once more at the end.
	*
	* @param conn Database connection used to delete records.
	* @param tblSchema the schema of the table from which we want to delete rows.
	* @param tblName  the name of the table from which we want to delete rows.
	* @param rs the rows to delete.
	* @param commitCount number of deleted rows between commits.
	*
	* @return The total number of rows deleted, will be non-negative.
	*
	* @throws SQLException
	*/
	public static int deleteSelectedRows(	Connection			conn,
											String				tblSchema,
											String				tblName,
											ResultSet			rs,
											int					commitCount) throws SQLException {

		int					count				= 0;
		ResultSetMetaData	rsmd				= null;
		PreparedStatement	delPStmt			= null;

		try {

			// Auto-commit is switched off so that commits happen only at the commitCount
			// boundaries and at the end. The finally block always switches it back on, whatever it
			// was on entry.
			conn.setAutoCommit(false);
	
			rsmd = rs.getMetaData();

			int colCount = rsmd.getColumnCount();

			// Need to create delete sql.
			StringBuffer sqlDelete = new StringBuffer();

			sqlDelete.append("DELETE FROM ");
			// Schema and table name are written into the SQL as given, joined by a dot, with no
			// quoting added.
			sqlDelete.append(tblSchema);
			sqlDelete.append('.');
			sqlDelete.append(tblName);
			sqlDelete.append(" WHERE ");

			// Every result set column is matched with "=". Under SQL comparison rules, a row
			// holding NULL in any column therefore matches nothing and adds 0 to the count.
			// Identical rows are all removed by one execution, so a single execution can add more
			// than 1.
			for (int i = 1; i <= colCount; i++) {

				// Column names come from the result set metadata and are trimmed. They must also
				// be names of columns in the target table.
				sqlDelete.append(rsmd.getColumnName(i).trim());
				sqlDelete.append("=?");

				if (i < colCount) {

					sqlDelete.append(" AND ");
				}
			}

			delPStmt = conn.prepareStatement(sqlDelete.toString());

			while(rs.next() ) {

				for (int i = 1; i <= colCount; i++) {

					// Parameter i is bound to result set column i with that column's own type and
					// scale. This follows the order of the WHERE clause built above.
					delPStmt.setObject(i,rs.getObject(i),rsmd.getColumnType(i),rsmd.getScale(i));
				}

				count += delPStmt.executeUpdate();

				// A commit is issued whenever the running total of deleted rows lands on a
				// multiple of commitCount. commitCount must therefore be positive, because zero
				// makes the remainder throw ArithmeticException. With commitCount 100 and 250 rows
				// that each delete one row, commits happen at 100 and 200, and the last 50 rows
				// are committed by the final commit.
				if(count % commitCount == 0) {

					conn.commit();
				}
			} // end while

			// Commits the rows deleted since the last boundary. It runs even when nothing was
			// deleted.
			conn.commit();

		} catch (SQLException ex) {

			// A failure of the rollback itself is ignored, so the original exception is the one
			// rethrown.
			try {
				conn.rollback();

			} catch (SQLException ex2) {
			
				
			}
			
			throw ex;
		} finally {
			
			DBUtils.close(delPStmt);
			// Runs on success and failure alike. A failure to restore auto-commit is ignored so it
			// cannot replace the result or the original exception.
			try {
				conn.setAutoCommit(true);
			} catch (SQLException ex3) {
			}			
		}		
		// The total is the sum of executeUpdate results, so it counts deleted table rows, not
		// result set rows.
		return count;		
	}
}
