package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds one fetched row as trimmed name/value strings, keyed by the mirror column name from
 * getName() even when read from the staging table.
 */
public class RowInfo
implements AdapterConst
{	
	// Static constants
	// ----------------
	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$
	
	// Member Variables
	// ----------------
	protected Properties rowProps_ = new Properties(); // property list of pairs (name, value)
	protected String rowType_;

	protected static TraceMgr tr_ = TraceMgr.getInstance();
	protected static LogErrorMgr lm_ = MasterRDbAdapter.getInstance().getLogErrorMgr();

	protected String rejectCode_;
	protected int opType_;
	
	public RowInfo(ResultSet rs, TableInfo tableInfo, ResultSetInfo rsInfo,
		int opType, boolean stagingTable) 
		throws SQLException
	{
		String classMethodInfo = getClass().getName() + ".constructor"; //$NON-NLS-1$
		Object[] args = new Object[] {rs, tableInfo, rsInfo};
		TraceMgr.traceEntry(1, 1, classMethodInfo, args, null);
		
		String mirrorColName = ""; //$NON-NLS-1$
		String tableColName = ""; //$NON-NLS-1$
		String colValue = ""; //$NON-NLS-1$
		int opType_ = opType;
		
		// Get the reject code from RS
		if (opType_ == C_OP_ERROR)
		{
			// This read is outside the try below, so a missing RejectCode column throws
			// SQLException out of the constructor instead of being logged.
			rejectCode_ = rs.getString("RejectCode"); //$NON-NLS-1$
		}
		
		// Non-key columns are loaded first and key columns second. If a name appears in both
		// lists, a non-null value from the key loop replaces the earlier entry.
		Vector dataColumns = 
			rsInfo.getTableInfo().getRDbTableInfo().getSubscribedColumnsNotReplicatedPrimaryKeyColumns();
		
		Vector PKDataColumns = 
			rsInfo.getTableInfo().getRDbTableInfo().getReplicatedPrimaryKeyColumns();
	
		// Create Property List
		rowProps_ = new Properties();

		// A failure partway through is logged and then thrown to the caller, so no partial row is
		// returned.
		try
		{
			// Non Pk Columns
			for (int i = 0; i < dataColumns.size(); i++)
			{
				mirrorColName = ((RDbColumnInfo)dataColumns.elementAt(i)).getName();
				String mirrorColNamePrepend = 
					((RDbColumnInfo)dataColumns.elementAt(i)).getName("$"); //$NON-NLS-1$
				
				// For the staging table, prepend an '$' to the column name
				if (stagingTable)
				{
					tableColName = mirrorColNamePrepend;			
				}
				else
				{
					tableColName = mirrorColName;			
				}

				colValue = rs.getString(tableColName);
					
				// A null value is stored with the column name as its value
				if (colValue != null)
				{
					rowProps_.put((Object)mirrorColName.trim(), (Object)colValue.trim());
				}
				else
				{
					// Properties rejects null values, so the column name stands in for SQL NULL. A
					// real value equal to the column name cannot be told apart from it.
					String stringObj = mirrorColName.trim();
					rowProps_.put(stringObj, stringObj);
				}
			}

			// PK Columns
			for (int j = 0; j < PKDataColumns.size(); j++)
			{
				mirrorColName = ((RDbColumnInfo)PKDataColumns.elementAt(j)).getName();
				String mirrorColNamePrepend = 
					((RDbColumnInfo)PKDataColumns.elementAt(j)).getName("$"); //$NON-NLS-1$

				// For the staging table, prepend an '$' to the column name
				if (stagingTable)
				{
					tableColName = mirrorColNamePrepend;			
				}
				else
				{
					tableColName = mirrorColName;			
				}
				// A null key value is simply left out, so getProperty returns null for that
				// column.
				colValue = rs.getString(tableColName);
						
				// Only add the pair if the value is not null
				if (colValue != null)
				{
					rowProps_.put((Object)mirrorColName.trim(), (Object)colValue.trim());
				}	
			}
		}
		catch (SQLException se)
		{
			LogErrorMgr.logError(1, 1, null,null,null,se);
			throw se;
		}

		TraceMgr.traceExit(1, 1, classMethodInfo, null, null);
	}
	
	public String getRejectCode()
	{
		return rejectCode_;
	}
	
	public Properties getRowProps()
	{
		return rowProps_;
	}
	
	public String getRowType()
	{
		return rowType_;
	}
	
	public void setRowType(String s)
	{
		rowType_ = s;
	}

	public String toString()
	{
		String results = "RowInfo "; //$NON-NLS-1$
		results = results + "rowType: " + rowType_ + "rowProps_: "; //$NON-NLS-1$ //$NON-NLS-2$
		
		// Pairs appear in hash order, not column order.
		Enumeration enRowProps = rowProps_.keys();
		String key = null;
		String value = null;
		String delimiter = ""; //$NON-NLS-1$
		
		while (enRowProps.hasMoreElements())
		{
			key = (String)enRowProps.nextElement();
			value = rowProps_.getProperty(key);
			results += delimiter + " (" + key + ", " + value + ") "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			delimiter = ","; //$NON-NLS-1$
		
		}
		return results;
	}
}
