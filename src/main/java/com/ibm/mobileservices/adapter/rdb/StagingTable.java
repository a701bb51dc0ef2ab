package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds only static helpers and code values for staging tables and cannot be instantiated.
 */
public class StagingTable
{	
	private static final String CLASSNAME = "StagingTable";
	
	// Static constants
	// ----------------------------------------
	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$
	
	public interface Op
	{
			char INSERT = 'I';                          // write action
			char UPDATE = 'U';                          // write action
			char DELETE = 'D';                          // write action
			char BYPASS_INSERT = 'B';
		
	}
	public interface SWVer
	{
		/**
		 * Integer.MAX_VALUE compares greater than any other int version value.
		 */
		int UNCONFIRMED = Integer.MAX_VALUE;
	}
	
	public interface RejectCode
	{
			String MASTER_CONFLICT = "Master Conflict";
			String PEER_CONFLICT = "Peer Conflict";
			String MIRROR_UPDATE_ERROR = "Mirror Update Error";
			String UNAUTHORIZED_OPERATION = "Unauthorized Operation";
			String CUSTOM_LOGIC = "Custom Logic";
	}
 
	// Prevent "public" use:
	private StagingTable()
	{
	}

	// Class code
	// ----------


	/**
	 * dumpStagingTable
	 * Traces every column of every row in the staging table.
	 * 
	 * @param stagingTableName
	 * @param con
	 */
	protected static void dumpStagingTable (String stagingTableName, Connection con)
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(CLASSNAME, "dumpStagingTable", new Object [] {stagingTableName, con});
		}

		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * Execute a query to retrieve the All Entries
			 * in the Staging Table
			 */
			String queryString =
				new StringBuffer()
					.append(" SELECT * FROM ")
					.append(stagingTableName)
					.toString (); 

			stmt = con.createStatement();
			// Every row is fetched even when info tracing is off; only the per-column output
			// depends on it.
			rs = stmt.executeQuery(queryString);

			// The query is traced only after it succeeds, so a failing query leaves no SQL trace.
			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(CLASSNAME, "dumpStagingTable", null, queryString);
			}

			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			int j = 0;                           // Row counter
	
			while (rs.next())
			{
				j++;                // Increment the row counter
				String str;

				// Retrieve and trace each column
				for (int i = 1; i <= colCount; i++)
				{
					// Columns are read as strings whatever their SQL type, and SQL NULL appears as
					// "null" in the trace.
					str = rs.getString(i);
					if (DSYUtilities.tracingInfo())
					{
						DSYUtilities.traceInfo (CLASSNAME, "dumpStagingTable", "Staging Table Result Set: " + String.valueOf(i) + "; " + str ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					}
				}
			}
		}
		catch (SQLException se)
		{
			// Dump is diagnostic only; errors are ignored
		}
		finally
		{
			// Closing the statement also closes its result set under JDBC. Each close is guarded
			// separately so one failure does not skip the other.
			try { if (stmt != null) stmt.close(); } catch (Exception ignore) {};
			try { if (rs != null) rs.close(); } catch (Exception ignore) {};
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(CLASSNAME, "dumpStagingTable", null);
		}

	}

}
