package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.mdsp.RelationalAction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One row change (verb and column values) of one table, as it is read from a device message or
 * from a table and applied through JDBC.
 */
public class JdbcAction implements RelationalAction, Cloneable
{
	protected char fVerb;
	protected RDbTableInfo fTableInfo;
	/** The column values by column name. */
	protected HashMap fValues = new HashMap();
	protected boolean fIsError = false;
	protected String fErrorCode = null;
	protected String fErrorDescription = null;

	public JdbcAction()
	{
	}

	/** The action of the current row of iResults (column OP and the subscribed columns). */
	public JdbcAction(ResultSet iResults, RDbTableInfo iTableInfo) throws SQLException
	{
		fTableInfo = iTableInfo;
		fVerb = iResults.getString("OP").charAt(0);
		for (Iterator it = iTableInfo.getSubscribedColumns().iterator(); it.hasNext();) {
			RDbColumnInfo col = (RDbColumnInfo) it.next();
			setValueForColumn(iResults.getObject(col.getName()), col);
		}
	}

	protected Object clone() throws CloneNotSupportedException
	{
		JdbcAction copy = (JdbcAction) super.clone();
		copy.fValues = (HashMap) fValues.clone();
		return copy;
	}

	public char getVerb() { return fVerb; }
	public void setVerb(char verb) { fVerb = verb; }
	public boolean isError() { return fIsError; }
	public Object getValueForColumn(RDbColumnInfo column) { return fValues.get(column.getName()); }
	public void setValueForColumn(Object value, RDbColumnInfo column) { fValues.put(column.getName(), value); }
	public void setTableInfo(RDbTableInfo table) { fTableInfo = table; }
	public RDbTableInfo getTableInfo() { return fTableInfo; }
	public String getErrorType() { return fErrorCode; }
	public String getErrorDescription() { return fErrorDescription; }

	public String toString()
	{
		return "JdbcAction[" + fVerb + (fTableInfo == null ? "" : " " + fTableInfo.getTargetTableName())
			+ (fIsError ? " error=" + fErrorCode : "") + " " + fValues + "]";
	}
}
