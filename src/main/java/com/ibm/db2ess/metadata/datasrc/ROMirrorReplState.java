package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.utils.DBUtils;

import java.sql.Connection;

/**
 * Reads the current sync window version (SWVER) from the mirror's DSY.REPLICATIONSTATE. With
 * cacheOn the value is read once at construction.
 */
public class ROMirrorReplState extends ROMirror
{
	public static final String dsyClassName = "ROMirrorReplState";
	protected int swVer = -1; // only cached if cacheOn == true

	private static final String sqlReload = "SELECT SWVER FROM DSY.REPLICATIONSTATE";

	public ROMirrorReplState(boolean cacheOn, Connection con) throws java.sql.SQLException
	{
		super(cacheOn);
		if (super.isCacheOn()) swVer = read(con);
	}	// constructor

	public void reload(Connection con) throws java.sql.SQLException
	{
		int ver = read(con);
		if (super.isCacheOn()) swVer = ver;
	}	// reload

	/**
	 * @return the sync window version, or -1 if REPLICATIONSTATE has no row.
	 */
	public int getSWVer(Connection con) throws java.sql.SQLException
	{
		if (super.isCacheOn()) return swVer;
		return read(con);
	}	// getSWVer

	private int read(Connection con) throws java.sql.SQLException
	{
		if (con == null)
			throw new IllegalArgumentException("The connection is null");
		java.sql.PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try
		{
			pStmt = con.prepareStatement(sqlReload);
			rs = pStmt.executeQuery();
			int ver = -1;
			// The last row wins, as in the replication engine's own read of this table.
			while (rs.next())
				ver = rs.getInt(1);
			return ver;
		} finally {
			DBUtils.close(rs);
			DBUtils.close(pStmt);
		}
	}	// read

	public String toString()
	{
		return new StringBuffer().append("cacheOn=").append(super.isCacheOn()).append(", swVer=")
								 .append(swVer).toString();
	}
}// ROMirrorReplState
