/*
 * Represents a file subscription, stored in dsy.file_subscriptions on top of the common
 * subscription row handled by Sub. It holds a source file path, the target name it is delivered
 * under, a dirty flag and a refresh timestamp. construct reads the file columns from a row of the
 * joined subscription query, and insert and update write the base row through Sub and then the
 * file row. getAddXML wraps the common subscription XML with the two file names. When no target is
 * stored, the target defaults to the last path segment of the source.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class FileSub extends Sub
{
	/**
	 * Defaults to empty, but construct overwrites it with whatever the row holds, which is null
	 * when the left join found no file row.
	 */
	protected String source_ = "";

	protected String target_ = "";

	protected boolean dirty_;

	protected Timestamp refreshTimestamp_;

	/**
	 * Mirrors the last four columns of SUB_SELECT; construct reads them at fixed positions 19 to
	 * 22 without using these constants.
	 */
	static final String FILESUB_COLUMNS =
		" fs.source as fs_source, fs.target as fs_target, fs.dirty as fs_dirty, "
			+ " fs.refresh_timestamp as fs_refresh_timestamp ";
	static final int FILESUB_COLUMN_COUNT = 4;

	static final String SQL_INSERT_FILESUB =
		"insert into dsy.file_subscriptions(subscription_id, source, target, dirty, refresh_timestamp) values(?,?,?,?,current timestamp)";
	static final String SQL_UPDATE_FILESUB =
		"update dsy.file_subscriptions set source=?, target=?, dirty=?, refresh_timestamp=?"
			+ "where subscription_id=?";

	static final String ADD_TAG_START = "<AddFileSubscription>";
	static final String ADD_TAG_END = "</AddFileSubscription>";
	public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	public void construct(ResultSet rs, int offset)
		throws java.sql.SQLException
	{
		super.construct(rs, offset);
		// Positions are absolute and not shifted by offset, so the row must follow the SUB_SELECT
		// layout.
		source_ = rs.getString(19);
		target_ = rs.getString(20);
		target_ = computeTargetNameFromSource(source_, target_);
		// A null or any other non-Y value reads as not dirty.
		dirty_ = "Y".equals(rs.getString(21));
		refreshTimestamp_ = rs.getTimestamp(22);
		Debug.ASSERT(true);
	}
	
	public static String computeTargetNameFromSource(
		String source,
		String target)
	{
		// Example with separator "/": source "/data/a.txt" and an empty target give "a.txt",
		// source "a.txt" gives "a.txt", and source "/data/" ends in the separator and gives "". A
		// non-empty target is returned unchanged, and so is a null or empty target when the source
		// is also empty.
		if ((target == null || target.length() == 0)
			&& source != null
			&& source.length() > 0)
		{
			// take text after last path separator. If no path separator, return
			// the source itself

			String delim = System.getProperty("file.separator");
			// If the file.separator property is missing or empty, the method falls through and
			// returns "".
			if (delim != null && delim.length() > 0)
			{

				int index = source.lastIndexOf(delim);
				if (index == -1)
				{
					return source;
				}
				else if (index < source.length() - 1)
				{
					return source.substring(index + 1);
				}
			}
			// all attempts exhausted. give up.
			return "";
		}
		return target;
	}

	public Object getGUI()
	{
		return super.getGUI();
	}

	public void insert(Connection conn)
		throws java.sql.SQLException, SQLException
	{
		super.insert(conn);

		PreparedStatement ps = null;
		try
		{
			// refresh_timestamp is set by the database to current timestamp, so refreshTimestamp_
			// keeps its in-memory value; byteId_ is bound as subscription_id.
			ps = conn.prepareStatement(SQL_INSERT_FILESUB);
			ps.setBytes(1, byteId_);
			ps.setString(2, source_);
			ps.setString(3, target_);
			ps.setString(4, dirty_ ? "Y" : "N");
			ps.executeUpdate();
		}
		finally
		{
			Util.close(ps);
		}
	}

	public void update(Connection conn)
		throws java.sql.SQLException
	{
		super.update(conn);

		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement(SQL_UPDATE_FILESUB);
			ps.setString(1, source_);
			ps.setString(2, target_);
			ps.setString(3, dirty_ ? "Y" : "N");
			// A null refresh timestamp is replaced with the current time and kept in the field, so
			// later reads see the value that was written.
			if (refreshTimestamp_ == null)
			{
				refreshTimestamp_ = new Timestamp(System.currentTimeMillis());
			}
			ps.setTimestamp(4, refreshTimestamp_);
			ps.setBytes(5, this.byteId_);
			ps.executeUpdate();
		}
		finally
		{
			Util.close(ps);
		}
	}

	public void getAddXML(StringBuffer buff, int indent)
	{
		// The start and end tags sit at indent, and the common and file attributes one level
		// deeper.
		char[] space = Util.repeat(indent, Util.xmlspace);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);

		appendCommonSubXML(buff, indent + 1);
		
		char[] space2 = Util.repeat(indent + 1, Util.xmlspace);
		XMLUtil.addAttrib(buff, "SourceFileName", getSource(), space2);
		XMLUtil.addAttrib(buff, "TargetFileName", getTarget(), space2);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_END);
	}

	public boolean isTypeFile()
	{
		return true;
	}

	public boolean isDirty()
	{
		return dirty_;
	}

	public Timestamp getRefreshTimestamp()
	{
		return refreshTimestamp_;
	}

	public String getSource()
	{
		return source_;
	}

	public String getTarget()
	{
		return target_;
	}

	public void setDirty(boolean dirty)
	{
		dirty_ = dirty;
	}

	public void setRefreshTimestamp(Timestamp refreshTimestamp)
	{
		refreshTimestamp_ = refreshTimestamp;
	}

	public void setSource(String source)
	{
		// Setters trim with StrUtil.trim, while construct assigns the column values without
		// trimming.
		source_ = StrUtil.trim(source);
	}

	public void setTarget(String target)
	{
		target_ = StrUtil.trim(target);
	}

	public void create(Connection conn, ProgressListener l)
		throws java.sql.SQLException
	{
	}

	public void edit(Connection conn, ProgressListener l)
		throws java.sql.SQLException
	{
	}

	public int getType()
	{
		return 8;
	}

	/**
	 * File subscriptions report no blocking until replication, and the block-until-replicate
	 * refresh and update methods here change nothing.
	 */
	public boolean isBlockUntilReplicate()
	{
		return false;
	}

	public void refreshBlockUntilReplicate()
	{
	}

	public void refreshBlockUntilReplicate(Connection con)
		throws SQLException
	{
	}

	public void updateBlockUntilReplicate()
	{
	}

	public void updateBlockUntilReplicate(Connection con)
		throws SQLException
	{
	}

}
