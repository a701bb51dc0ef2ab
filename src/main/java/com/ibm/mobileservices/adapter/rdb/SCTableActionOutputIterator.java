/*
 * Records relational actions as rows of a session-cancellation table, one INSERT per action,
 * through a prepared statement kept open for the current target table. makeAction hands out
 * RejectAction objects; addAction binds each action's client, verb, reject flag, description and
 * subscribed-column values and executes. getInsertPreparedStmt builds the statement text, and
 * getInputColumnsForTable supplies one cached column array per table, so the statement's markers
 * and the bound values follow the same order. The current table and statement live in fields
 * between calls, so calls must not overlap.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.mdsp.RelationalAction;
import com.ibm.mobileservices.mdsp.RelationalActionOutputIterator;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.Primitives;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class SCTableActionOutputIterator
implements RelationalActionOutputIterator
{
	// Static constants
	public static final String copyrightNotice =
        "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$
	/**
	 * Fixed leading columns of every insert, bound at parameter indexes 1 to 4 in this order; data
	 * columns start at index 5.
	 */
	private static final String[] _fixedColNames = new String[] {"CLIENT", "OP", "REJECT", "REJECTCODE"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	
	// Instance Variables
	// ------------------
	private String _client = null;
	private Connection _con = null;
	/**
	 * Maps a target table name to its subscribed-column array, so the order used to build an
	 * insert is the same order used to bind it.
	 */
	private Hashtable _columnsForTableName = null;
	
	/**
	 * Table and statement of the last addAction; a following action for the same target table name
	 * reuses the statement instead of preparing it again.
	 */
	private RDbTableInfo _curTableInfo = null;
	private PreparedStatement _curInsertPreparedStmt = null;

	public SCTableActionOutputIterator(Connection con, String client)
	{
		_con = con;
		_client = client;
		_columnsForTableName = new Hashtable();
	}
	
	public RelationalAction makeAction()
	{
		return new RejectAction();
	}

	/**
	 * Binds one action into the current insert and executes it at once. Example: with three
	 * subscribed columns, parameters 1 to 4 get the client, the verb, 1 or 0 and the description,
	 * and 5 to 7 get the column values.
	 */
	public void addAction(RelationalAction action, boolean convertInsertToUpdate) throws Exception
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry("SCTableActionOutputIterator", "addAction", new Object[] {"action=" + action, //$NON-NLS-1$ //$NON-NLS-2$
									"convertInsertToUpdate=" + convertInsertToUpdate}); //$NON-NLS-1$
		
		RDbColumnInfo[] colInfos = null;
		RDbColumnInfo colInfo = null;
		RDbTableInfo tableInfo = action.getTableInfo();
		
		// Switching tables closes the old statement before preparing the new one, so only one
		// insert statement is open at a time; alternating between tables prepares again on each
		// switch.
		if (   (_curTableInfo == null)
			|| (!_curTableInfo.getTargetTableName().equals(tableInfo.getTargetTableName())))
		{
			_curTableInfo = tableInfo;	
			if (_curInsertPreparedStmt != null)
				_curInsertPreparedStmt.close();
			_curInsertPreparedStmt = getInsertPreparedStmt(_curTableInfo, _con);
		}
		
		setInsertPreparedStmt((short) Types.VARCHAR, 1, _client, _fixedColNames[0], 0);
		setInsertPreparedStmt((short) Types.CHAR, 2, String.valueOf(action.getVerb()), _fixedColNames[1], 0);
		
		// Any ErrorType assigns Reject Code as 1, otherwise 0:
		String errorCode = action.getErrorType();
		Integer errorInt;
		// An empty error type counts the same as none and gives 0.
		if (errorCode != null && errorCode.length() > 0)
			errorInt = Primitives.getInteger(1);
		else
			errorInt = Primitives.getInteger(0);
		setInsertPreparedStmt((short) Types.INTEGER, 3, errorInt, _fixedColNames[2], 0);
		
		// Set Reject Code description:
		String errorDesc = action.getErrorDescription();
		// A missing description is stored as an empty string rather than SQL NULL.
		if (errorDesc == null)
			errorDesc = ""; //$NON-NLS-1$
		setInsertPreparedStmt((short) Types.VARCHAR, 4, errorDesc, _fixedColNames[3], 0);
		
		// Same cached array used to build the statement, so index i+5 matches the marker for
		// column i.
		colInfos = getInputColumnsForTable(_curTableInfo);
		for (int i = 0; i < colInfos.length; i++)
		{
			colInfo = colInfos[i];
			
			// Convert to actual mirror input parameters (one beyond the fixed col param idx):
			setInsertPreparedStmt(colInfo.getType(), i+5, action.getValueForColumn(colInfo), 
								colInfo.getName(),colInfo.getScale());
		}

		try
		{
			_curInsertPreparedStmt.execute();
		}
		catch (SQLException ex) 
		{
			// Only vendor code -803 is absorbed and the action counts as recorded; any other
			// SQLException goes to the caller.
			switch (ex.getErrorCode()) 
			{
				// Duplicate key: the row is already there
				case -803 :
				{
					break;
				}
				default:
				{
					throw ex;
				}
			}
		}
		
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("SCTableActionOutputIterator", "addAction", new Object[] {"Action complete"}); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
    /**
     * Builds INSERT INTO schema.table (CLIENT,OP,REJECT,REJECTCODE, data columns) VALUES (?,...),
     * one marker per named column. The table comes from the TableMapper for the table's database,
     * schema and target name, the schema from DSYDatabase. With two subscribed columns there are
     * six names and six markers. Errors are logged with the client, traced and rethrown.
     */
    private PreparedStatement getInsertPreparedStmt(RDbTableInfo tableInfo, Connection con) throws Exception
    {
        StringBuffer ps  = null;
        String targetTableName = null;		
        String targetSchemaName = null;
        TableMapper tableMapper = null;
        RDbColumnInfo[] cols = null;
        
        StringBuffer qMarks = null;
        
        try
        {
            targetTableName = tableInfo.getTargetTableName();
            targetSchemaName = tableInfo.getTargetSchemaName();
            
            tableMapper = TableMapper.get( tableInfo.getDbInfo().getName(), targetSchemaName, targetTableName );
            
            cols = getInputColumnsForTable(tableInfo);
            ps = new StringBuffer();
			qMarks = new StringBuffer();

            ps.append("INSERT INTO ");
            ps.append(DSYDatabase.getSchema());
            ps.append('.');
            ps.append(tableMapper.getSessionCancellationTableName());
            ps.append(' ');
            ps.append('(');
            ps.append(_fixedColNames[0]);
            ps.append(',');
            qMarks.append('?');
            qMarks.append(',');
            ps.append(_fixedColNames[1]);
            ps.append(',');
            qMarks.append('?');
            qMarks.append(',');
            ps.append(_fixedColNames[2]);
            ps.append(',');
            qMarks.append('?');
            qMarks.append(',');
            ps.append(_fixedColNames[3]);
            // No trailing comma here: each data column below adds its own leading comma to both
            // lists.
            qMarks.append('?');

            // Get the data column names, and prepend a $ to them
            for (int i = 0; i < cols.length; i++)
            {
                ps.append(',');
                ps.append(cols[i].getName("$")); //$NON-NLS-1$
				
				qMarks.append(',');
				qMarks.append('?');
            }
            ps.append(") VALUES ("); //$NON-NLS-1$
			ps.append(qMarks.toString());
			ps.append(')');

			if (DSYUtilities.tracingSQL())
				DSYUtilities.traceSQL("SCTableActionOutputIterator", "getInsertPreparedStmt", null, ps.toString()); //$NON-NLS-1$

            return _con.prepareStatement(ps.toString());
        }
        catch (SQLException se)
        {
            LogErrorMgr.getInstance().logError(1,1,null,
                                          null,_client,se);
			DSYUtilities.traceException("SCTableActionOutputIterator", "getInsertPreparedStmt", se); //$NON-NLS-1$
            throw se;
        }
        catch (Exception e)
        {
            LogErrorMgr.getInstance().logError(1,1,null,
                                          null,_client,e);
			DSYUtilities.traceException("SCTableActionOutputIterator", "getInsertPreparedStmt", e); //$NON-NLS-1$
            throw e;
        }
    }

	
	/**
	 * Returns the cached array for the table's target name; on a miss it copies the subscribed
	 * columns from the Vector into an array and caches it. Entries stay for the life of the
	 * iterator.
	 */
	private RDbColumnInfo[] getInputColumnsForTable(RDbTableInfo tableInfo) throws Exception
	{
		Vector cols = tableInfo.getSubscribedColumns();
		String targetTableName = tableInfo.getTargetTableName();
		
		RDbColumnInfo[] colInfos = (RDbColumnInfo[])_columnsForTableName.get(targetTableName);
		if (colInfos == null)
		{
			// Cache the subscribed columns per target table
			cols = tableInfo.getSubscribedColumns();			
			colInfos = new RDbColumnInfo[cols.size()];
			for (int i=0; i < colInfos.length; i++)
				colInfos[i] = (RDbColumnInfo)cols.elementAt(i);
		
			_columnsForTableName.put(targetTableName, colInfos);
			return colInfos;
		}
		else
		{
			return colInfos;
		}
	}

	/**
	 * Binds one value on the current statement, so a statement must already be prepared. Null data
	 * becomes SQL NULL of colJdbcType. For date, time, timestamp and binary columns the value must
	 * already be the matching java.sql type or a byte array, or the cast throws
	 * ClassCastException.
	 */
	private void setInsertPreparedStmt(short colJdbcType, int pStmtIndex, Object colData,
									   String colName, int colScale) throws SQLException
	{
		if (colData == null)
		{
			_curInsertPreparedStmt.setNull(pStmtIndex, colJdbcType);
		}
		else
		{		
			switch (colJdbcType)
			{
				// Numeric values go through setObject with the column's JDBC type and scale,
				// leaving the conversion to the driver.
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.SMALLINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
				case Types.NUMERIC:
				{
					// Passing (Object) with proper JDBC type (instead of *integer* version of type)
					_curInsertPreparedStmt.setObject(pStmtIndex, colData, colJdbcType, colScale);
					break;
				}
				case Types.TIMESTAMP:
				{
					_curInsertPreparedStmt.setTimestamp(pStmtIndex, (Timestamp) colData);
					break;
				}
				case Types.TIME:
				{
					_curInsertPreparedStmt.setTime(pStmtIndex, (Time) colData);
					break;
				}
				case Types.DATE:
				{
					_curInsertPreparedStmt.setDate(pStmtIndex, (Date) colData);
					break;
				}
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				{
					// Any object is accepted for character columns; its toString() text is bound.
					_curInsertPreparedStmt.setString(pStmtIndex, colData.toString());
					break;
				}
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.LONGVARBINARY:
				{
					_curInsertPreparedStmt.setBytes(pStmtIndex, (byte[]) colData);
					break;
				}
				default:
			    {
					// The type is traced and the parameter is left to the driver to bind.
					DSYUtilities.traceWarning("SCTableActionOutputIterator", "setInsertPreparedStmt", //$NON-NLS-1$
					   "Unsupported type: (colJdbcType=" + colJdbcType + ", colName=" + colName + ", colData=" + colData + ", client=" + _client + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					_curInsertPreparedStmt.setObject(pStmtIndex, colData, colJdbcType);

			        break;
			    }
			}
		}
	}
}
