package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the suffix of a mirror table's replication tables from DSY.TABLESUFFIX. With cacheOn all
 * rows are read once at construction and getSuffix answers from memory.
 */
public class ROMirrorTableSuffix extends ROMirror
{
	public static final String dsyClassName = "ROMirrorTableSuffix";
	private Map suffixes = new HashMap(); // only filled if cacheOn == true

	private static final String sqlReload = "SELECT SCHEMANAME, MIRRORTBLNAME, SUFFIX FROM DSY.TABLESUFFIX";
	private static final String sqlGetSuffix = "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE SCHEMANAME=? AND MIRRORTBLNAME=?";

	public ROMirrorTableSuffix(boolean cacheOn, Connection con) throws java.sql.SQLException
	{
		super(cacheOn);
		if (super.isCacheOn()) reload(con);
	}	// constructor

	public void reload(Connection con) throws java.sql.SQLException
	{
		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		Map map = new HashMap();
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try
		{
			pStmt = con.prepareStatement(sqlReload);
			rs = pStmt.executeQuery();
			while (rs.next())
				map.put(key(rs.getString(1), rs.getString(2)), trim(rs.getString(3)));
		} finally {
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
		suffixes = map;
	}	// reload

	/**
	 * @return the suffix of the mirror table schema.table, or null if it has none.
	 */
	public String getSuffix(String schema, String table, Connection con) throws java.sql.SQLException
	{
		if (super.isCacheOn()) return (String) suffixes.get(key(schema, table));

		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try
		{
			pStmt = con.prepareStatement(sqlGetSuffix);
			pStmt.setString(1, schema);
			pStmt.setString(2, table);
			rs = pStmt.executeQuery();
			return rs.next() ? trim(rs.getString(1)) : null;
		} finally {
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
	}	// getSuffix

	private static String key(String schema, String table)
	{
		return trim(schema) + "." + trim(table);
	}

	private static String trim(String s)
	{
		return s == null ? null : s.trim();
	}

	public String toString()
	{
		return new StringBuffer().append("cacheOn=").append(super.isCacheOn()).append(", suffixes=")
								 .append(suffixes).toString();
	}
}// ROMirrorTableSuffix
