package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;

/**
 * Reads MAX(VERSION) from the table named "DSY.TV" followed by the suffix. The suffix is
 * concatenated into the SQL text, e.g. suffix "_A" reads DSY.TV_A, while the client value is bound
 * as a parameter.
 */
public class ROMirrorTV extends ROMirror
{
	public static final String dsyClassName = "ROMirrorTV";
	protected String suffix = null;
	/**
	 * Only reload writes this field, and only when cacheOn is set, so it stays -1 without caching.
	 */
	protected int maxTV = -1; // only cached if cacheOn == true

	private static final String sqlReloadPrefix = "SELECT MAX(VERSION) FROM DSY.TV";
	private static final String sqlReloadClientSuffix = " WHERE CLIENT=?";
	private static final int SQL_SET_CLIENT_INDEX = 1;
	private static final int SQLSINGLEVALUE_INDEX = 1;

	public static final String copyrightNotice 
		= "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
		  "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
		  "restricted by GSA ADP Schedule Contract with IBM Corp.";


	/**
	 * Stores the table suffix and, if cacheOn is true, calls 'reload' to populate
	 * this ROMirrorTV object from the database.
	 *
	 *
	 * This constructor will throw an SQLException if the reload fails.  If this
	 * error occurs, the object will not be initialized.  It is up to the caller
	 * to dispose of this object.
	 **/
	public ROMirrorTV(String suffix, boolean cacheOn, Connection con) throws java.sql.SQLException
	{
		super(cacheOn);
		this.suffix = suffix;
		// Without caching no query runs here and con is not checked.
		if (super.isCacheOn()) reload(con);

	}	// constructor

	/**
	 * Reads the maximum tuple version from the database.
	 *
	 * If cacheOn == true, the value is stored into memory and later calls to
	 * getMaxTupleVersion(Connection) will return the memory copy without
	 * accessing the database.
	 *
	 * @param con -- cannot be null
	 * @throws SQLException if a database problem occurs
	 **/
	public void reload(Connection con) throws java.sql.SQLException
	{
		// record the max TV regardless of the state of cacheOn
		// Once we have this value, then we can assign it if cacheOn
		// is true.
		int maxTupleVersion = -1;
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		// Checked before the try block, so no statement is opened for a null connection.
		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		try
		{
			StringBuffer sql = new StringBuffer(sqlReloadPrefix).append(suffix);
			pStmt = con.prepareStatement(sql.toString());
			rs = pStmt.executeQuery();
			// -1 is kept when the query returns no row or a NULL maximum (empty table).
			if (rs.next())
			{
				maxTupleVersion = rs.getInt(SQLSINGLEVALUE_INDEX);
				if (rs.wasNull()) maxTupleVersion = -1;
			}
			else
			{
				TraceMgr.traceInfo("reload", dsyClassName,
                  "There were no entries in this table");

				// no op
			}// if/else resultSet
		} finally {	// for rs & pStmt
				DBUtils.close(rs);
				DBUtils.close(pStmt);
		}

		// Assigned only after the query succeeded; an exception leaves the earlier cached value.
		if (super.isCacheOn())	this.maxTV = maxTupleVersion;
	}	// reload


	/**
	 * Always reads from the database.
	 *
	 * @return the maximum tuple version for the given client or -1 if it does not exist.
	 */
	public int getMaxTupleVersion(String client, java.sql.Connection con) throws java.sql.SQLException
	{
		if (client == null)
			throw new IllegalArgumentException("The client is null");
		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(sqlReloadPrefix).append(suffix).append(sqlReloadClientSuffix);
			pStmt = con.prepareStatement(sql.toString());
			// The client is bound as parameter 1, matching the single "?" in the WHERE suffix.
			pStmt.setString(SQL_SET_CLIENT_INDEX, client);
			rs = pStmt.executeQuery();
			int maxTupleVersion = -1;
			if (rs.next())
			{
				maxTupleVersion = rs.getInt(SQLSINGLEVALUE_INDEX);
				if (rs.wasNull()) maxTupleVersion = -1;
			}
			else
			{
				TraceMgr.traceInfo("getStageVersion", dsyClassName,
                  "There were no entries in this table");

				// no op
			}// if/else resultSet
			return maxTupleVersion;
		} finally {	// for rs & pStmt
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
	}	// getMaxTupleVersion

	/**
	 * If cacheOn == true, the cached value is returned; otherwise this method
	 * will access the database.
	 *
	 * @return the maximum tuple version or -1 if it does not exist.
	 */
	public int getMaxTupleVersion(Connection con) throws java.sql.SQLException
	{		
		// With caching this returns the value from the last reload without touching the database,
		// so a null con is accepted here.
		if (super.isCacheOn()) return maxTV;

		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(sqlReloadPrefix).append(suffix);
			pStmt = con.prepareStatement(sql.toString());
			rs = pStmt.executeQuery();
			int maxTupleVersion = -1;
			if (rs.next())
			{
				maxTupleVersion = rs.getInt(SQLSINGLEVALUE_INDEX);
				if (rs.wasNull()) maxTupleVersion = -1;
			}
			else
			{
				TraceMgr.traceInfo("getOutVersion", dsyClassName,
                  "There were no entries in this table");

				// no op
			}// if/else resultSet
			return maxTupleVersion;
		} finally {	// for rs & pStmt
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
	}	// getMaxTupleVersion

	/**
	 * @return A formatted string
	 */
	public String toString()
    {
        return new StringBuffer().append("cacheOn=").append(super.isCacheOn()).append(", suffix=")
								 .append(suffix).append(", maxTV=").append(maxTV).toString();
    }

}// ROMirrorTV
