package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.db2j.vti.VtiArgTable;
import com.ibm.mobileservices.isync.db2j.vti.VtiArgs;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver
{

	/*
	 * buildUpdate4XML() function Builds Update Query. For an XML column, the
	 * bind variable is enclosed in
	 * xmlparse(document cast(? as CLOB) preserve whitespace).
	 * UpdateQuery format: UPDATE TableName SET col1 = ?, col2 = ? WHERE
	 * pkcol1 = ? and pkcol2 = ?
	 */
	private String buildUpdate4XML(CSTableMetaData csrs)
	{
		String func = "buildUpdate";
		String updateQuery = "UPDATE ";
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();
		int numCols = csrs.getNumCols();
		String[] colNames = csrs.getColNames();
		String[] typeNames = csrs.getTypeNames();
		String[] pkColNames = csrs.getPkColNames();

		if (schema != null)
		{
			updateQuery = updateQuery + schema + ".";
		}
		updateQuery = updateQuery + "\"" + tableName + "\" " + "set ";

		for (int i = 0; i < numCols; i++)
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50)
				traceln(func, " Add column " + colNames[i]);
			if (i > 0)
			{
				updateQuery = updateQuery + ",";
			}
			if (0 == typeNames[i].compareToIgnoreCase("XML"))
				updateQuery = updateQuery + colNames[i]
						+ " = xmlparse(document cast(? as CLOB) preserve whitespace)";
			else
				updateQuery = updateQuery + colNames[i] + " = ?";
		} // end for
		boolean wroteOne = false;
		String whereClause = " where ";
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
				{
					whereClause = whereClause + " and ";
				}
				whereClause = whereClause + pkColNames[i] + " = ?";
				wroteOne = true;
			}
		}
		updateQuery = updateQuery + whereClause;

		return (updateQuery);
	}

	/*
	 * buildInsert4XML The function is similar to buildInsert(), but binds
	 * XML columns using the following syntax:
	 * xmlparse(document cast(? as CLOB) preserve whitespace)
	 */
	private String buildInsert4XML(CSTableMetaData csrs)
	{
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();

		String insertCmd = "INSERT INTO ";

		if (schema != null)
		{
			insertCmd = insertCmd + schema + ".";
		}
		insertCmd = insertCmd + "\"" + tableName + "\" VALUES (";
		int numCols = csrs.getNumCols();
		csrs.getColNames();
		String[] typeNames = csrs.getTypeNames();
		for (int i = 0; i < numCols; i++)
		{
			if (i > 0)
			{
				insertCmd = insertCmd + ",";
			}
			if (0 == typeNames[i].compareToIgnoreCase("XML"))
				insertCmd = insertCmd + "xmlparse(document cast(? as CLOB) preserve whitespace)";
			else
				insertCmd = insertCmd + "?";
		}
		insertCmd = insertCmd + ")";

		return insertCmd;
	}

	private String buildInsert(String schema, String tableName, int numCols)
	{

		String insertCmd = "INSERT INTO ";

		if (schema != null)
		{
			insertCmd = insertCmd + schema + ".";
		}
		insertCmd = insertCmd + "\"" + tableName + "\" VALUES (";
		for (int i = 0; i < numCols; i++)
		{
			if (i > 0)
			{
				insertCmd = insertCmd + ",";
			}
			insertCmd = insertCmd + "?";
		}
		insertCmd = insertCmd + ")";

		return insertCmd;
	}

	private String buildMHUpdate(String schema, String tableName, int numCols, String[] pkColNames)
	{
		String func = "buildMHUpdate";
		String updateStr = "UPDATE ";
		String masterHistory = createMasterTableName(schema, tableName);
		updateStr = updateStr + masterHistory + " set DSYMARK = 2 where ";

		boolean wroteOne = false;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
					updateStr = updateStr + " and ";
				else
					wroteOne = true;
				updateStr = updateStr + pkColNames[i] + " = ?";
			}
		}
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, updateStr);
		return (updateStr);
	}

	private String buildMHSelect(String schema, String tableName, int numCols, String[] colNames,
			String[] pkColNames, int targetList)
	{
		String selectStr = "SELECT ";
		if (targetList == 1)
			selectStr = selectStr + " dsychgtype";
		else
		{
			selectStr = writeCommaCols(selectStr, numCols, null, colNames);
		}

		selectStr = selectStr + " FROM ";
		String masterHistory = createMasterTableName(schema, tableName);
		selectStr = selectStr + masterHistory + " where dsymark = 0 and ";

		boolean wroteOne = false;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
					selectStr = selectStr + " and ";
				else
					wroteOne = true;
				selectStr = selectStr + pkColNames[i] + " = ?";
			}
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln("buildMHSelect", selectStr);
		return (selectStr);
	}

	// Builds Delete Query
	private String buildDelete(String tableName, int numCols, String[] pkColNames)
	{
		String deleteStr = "DELETE FROM " + tableName + " where ";

		boolean wroteOne = false;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
					deleteStr = deleteStr + " and ";
				else
					wroteOne = true;
				deleteStr = deleteStr + pkColNames[i] + " = ?";
			}
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln("buildDelete", deleteStr);
		return (deleteStr);
	}

	private boolean writeDataToFile = false; // if true writes len and xml to a
	// file instead of inserting into db
	private static final int CONFLICT_META_NUM_COLS = 2;

	SubRefreshData subRefreshData;
	Thread srThread;
	TableFiles lastTableFile;

	private int writeToFile(DataInputStream din, int len, String tableName)
	{
		String func = "writeToFile";
		traceln(func, "writeToFile " + tableName + " len " + len);

		FileOutputStream fos = null;
		byte[] buf = new byte[1024];
		int tlen;
		int bytesRead = 0;
		try
		{
			fos = new FileOutputStream("tdata/" + tableName, false);
			DataOutputStream dout = new DataOutputStream(fos);
			dout.writeInt(len);

			while (len > 0)
			{
				tlen = (len > buf.length ? buf.length : len);
				din.readFully(buf, 0, tlen);
				dout.write(buf, 0, tlen);
				len -= tlen;
				bytesRead += tlen;
				traceln(func, "remaining " + len + " bytesRead " + bytesRead);
			}
			traceln(func, "bytesRead " + bytesRead);
		}
		catch (Exception e)
		{
			traceln(func, "writeToFile " + e.toString());
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException ioe)
			{
			}
		}

		return bytesRead;
	}

	private int doOptimizedInsert_8(DataInputStream din, Connection conn, CSTableMetaData csrs,
			int numCols, int len) throws IOException, Exception
	{
		String func = "doOptimizedInsert_8";
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "()");

		Statement s = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;

		try
		{
			s = conn.createStatement();
			rs = s.executeQuery("select * from " + tableName + " where 1=0");
			rsmd = rs.getMetaData();
		}

		finally
		{
			if (rs != null)
				rs.close();
			if (s != null)
				s.close();
		}

		String methName = "SYSCS_UTIL.SYSCS_BULK_INSERT";

		String x = serviceProps.getProperty("isync.bulkinsert.method.name");
		if (x != null)
		{
			methName = x;
		}

		String pstmtString = "call " + methName + " (?, " + "'" + tableName + "',"
				+ "'com.ibm.mobileservices.isync.db2j.vti.DB2eWbxmlReader', " + "?)";

		PreparedStatement pstmt = null;
		int cnt;
		int numRows = 0;

		if (writeDataToFile)
		{
			return writeToFile(din, len, tableName);
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		{
			traceln(func, " pstmtString " + pstmtString);
		}

		Integer iHashCode = new Integer(System.identityHashCode(this));
		String hashCode = tableName + iHashCode;

		traceln(func, " hashCode " + hashCode);

		{
			VtiArgs va = new VtiArgs(schema, tableName, rsmd, din, len, this, hashCode);
			VtiArgTable.put(hashCode, va);
			try
			{
				pstmt = conn.prepareStatement(pstmtString);
				if (schema == null)
				{
					pstmt.setNull(1, java.sql.Types.VARCHAR);
				}
				else
				{
					pstmt.setString(1, schema);
				}
				pstmt.setString(2, hashCode);
			}
			catch (SQLException sqle)
			{
				VtiArgTable.remove(hashCode);
				traceln(func, "PreparedStatement Failed : ");
				printSQLExceptions(sqle);
				traceException(func, sqle);
				throw sqle;
			}

			try
			{
				cnt = pstmt.executeUpdate();
				cnt = va.getRowCount();
				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12)
					traceln(func, "Inserted " + cnt + " row");
			}
			catch (SQLException sqle)
			{
				traceln(func, " Insert Failed ");
				printSQLExceptions(sqle);
				traceException(func, sqle);
				throw sqle;
			}
			finally
			{
				VtiArgTable.remove(hashCode);
				try
				{
					if (pstmt != null)
						pstmt.close();
				}
				catch (SQLException sqle)
				{
				}
			}
			numRows += cnt;
		}

		if (trace)
		{
			traceln("DSYC000I: Inserted " + numRows + " rows");
		}

		return numRows;
	}

	private int doOptimizedInsert(DataInputStream din, Connection conn, CSTableMetaData csrs,
			int numCols, int len) throws IOException, Exception
	{
		String func = "doOptimizedInsert";

		long start = System.currentTimeMillis();
		PreparedStatement pstmt = null;
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();

		if (schema != null)
		{
			tableName = schema + ".\"" + tableName + "\"";
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "()");

		String pstmtString = "insert into " + tableName
				+ " PROPERTIES insertMode=bulkInsert select * from "
				+ " NEW com.ibm.mobileservices.isync.db2j.vti.DB2eWbxmlReader" + "(getCurrentConnection(), '"
				+ tableName + "', ?, ?, ?) AS T";

		int cnt;
		int numRows = 0;

		if (writeDataToFile)
			return writeToFile(din, len, tableName);

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, " pstmtString " + pstmtString);

		try
		{
			pstmt = conn.prepareStatement(pstmtString);
			pstmt.setObject(1, din);
			pstmt.setInt(2, len);
			pstmt.setObject(3, this);
		}
		catch (SQLException sqle)
		{
			traceln(func, "PreparedStatement Failed : ");
			printSQLExceptions(sqle);
			traceException(func, sqle);
			throw sqle;
		}

		try
		{
			cnt = pstmt.executeUpdate();

			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12)
				traceln(func, "Inserted " + cnt + " row");
			numRows += cnt;
		}

		catch (SQLException sqle)
		{
			traceln(func, " Insert Failed ");
			printSQLExceptions(sqle);
			traceException(func, sqle);
			throw sqle;
		}
		finally
		{
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException sqle)
			{
			}
		}

		long elapsed = System.currentTimeMillis() - start;
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "Inserted " + numRows + " rows " + len + " bytes, in " + elapsed + "ms");
		if (trace)
		{
			traceln("DSYC000I: Inserted " + numRows + " rows");
		}

		return numRows;
	}

	private static final byte ST_START = 0;
	private static final byte ST_CREATE = 1;
	private static final byte ST_TABLE = 2;
	private static final byte ST_INDEX_NAME = 3;
	private static final byte ST_INDEX_ON = 4;
	private static final byte ST_COPYREST = 5;

	/**
	 *
	 * Maximum trigger name length
	 */
	static final int MAX_TRIGGER_NAME_LENGTH = 16;
}
