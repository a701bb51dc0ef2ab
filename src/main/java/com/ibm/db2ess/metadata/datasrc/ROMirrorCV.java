package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the client versions from the table named "DSY.CV" followed by the suffix. With cacheOn
 * all rows are read once into ROMirrorCVRow objects and getOutVersion answers from memory.
 */
public class ROMirrorCV extends ROMirror
{
	public static final String dsyClassName = "ROMirrorCV";
	protected String suffix = null;
	private Map rows = new HashMap(); // client -> ROMirrorCVRow, only filled if cacheOn == true

	private static final String sqlReloadPrefix = "SELECT CLIENT, STAGE_VERSION, OUT_VERSION FROM DSY.CV";
	private static final String sqlReloadClientSuffix = " WHERE CLIENT=?";

	public ROMirrorCV(String suffix, boolean cacheOn, Connection con) throws java.sql.SQLException
	{
		super(cacheOn);
		this.suffix = suffix;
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
			pStmt = con.prepareStatement(sqlReloadPrefix + suffix);
			rs = pStmt.executeQuery();
			while (rs.next())
			{
				ROMirrorCVRow row = new ROMirrorCVRow(rs.getString(1), rs.getInt(2), rs.getInt(3));
				map.put(row.getClient(), row);
			}
		} finally {
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
		rows = map;
	}	// reload

	/**
	 * @return the out version of the client or -1 if the client has no row.
	 */
	public int getOutVersion(String client, Connection con) throws java.sql.SQLException
	{
		if (client == null)
			throw new IllegalArgumentException("The client is null");
		if (super.isCacheOn())
		{
			ROMirrorCVRow row = (ROMirrorCVRow) rows.get(client);
			return row == null ? -1 : row.getOutVersion();
		}
		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try
		{
			pStmt = con.prepareStatement(sqlReloadPrefix + suffix + sqlReloadClientSuffix);
			pStmt.setString(1, client);
			rs = pStmt.executeQuery();
			return rs.next() ? rs.getInt(3) : -1;
		} finally {
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
	}	// getOutVersion

	public String toString()
	{
		return new StringBuffer().append("cacheOn=").append(super.isCacheOn()).append(", suffix=")
								 .append(suffix).append(", rows=").append(rows.values()).toString();
	}
}// ROMirrorCV
