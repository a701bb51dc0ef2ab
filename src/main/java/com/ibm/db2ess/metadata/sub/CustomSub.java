/*
 * Extends a subscription with one extra string, other_, stored in dsy.custom_subscriptions and
 * keyed by the subscription id. insert and update run the superclass step first and then write the
 * custom row, which binds byteId_. create, edit and drop each perform their write and commit at
 * once. The XML form carries the value Base64-encoded from its UTF-8 bytes.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.apache.xerces.utils.Base64;
import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CustomSub extends Sub {
	protected String other_ = "";
	
	final static String CUSTOMSUB_COLUMNS = 
		" cs.other ";
	final static int CUSTOMSUB_COLUMN_COUNT = 1;
	
	final static String SQL_INSERT_CUSTOMSUB =
		"insert into dsy.custom_subscriptions(subscription_id, other) values(?,?)";
	final static String SQL_UPDATE_CUSTOMSUB = 
		"update dsy.custom_subscriptions set other=? where subscription_id=?";	
		
	/**
	 * XML element tags.
	 */
	final static String ADD_TAG_START = "<AddCustomSubscription>";
	final static String ADD_TAG_END = "</AddCustomSubscription>";

	/**
	 * Reads the extra value from result column 10, a fixed position, so any query feeding this
	 * must place cs.other there.
	 */
	public void construct(ResultSet rs, int offset) throws SQLException {
		super.construct(rs, offset);
		other_ = rs.getString(10);	
		Debug.ASSERT(true);
	}

	public Object getGUI() {
		return super.getGUI();
	}

	/**
	 * The custom row binds byteId_, which must hold the subscription's id once super.insert
	 * returns.
	 */
	public void insert(Connection conn) throws SQLException {
		super.insert(conn);

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL_INSERT_CUSTOMSUB);
			ps.setBytes(1, byteId_);
			ps.setString(2, other_);
			ps.executeUpdate();
		} finally {
			Util.close(ps);
		}
	}

	/**
	 * Updates the base subscription, then rewrites other_ for this id; no row is inserted if the
	 * custom row is missing.
	 */
	public void update(Connection conn) throws SQLException {
		super.update(conn);

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL_UPDATE_CUSTOMSUB);
			ps.setString(1, other_);
			ps.setBytes(2, byteId_);
			ps.executeUpdate();
		} finally {
			Util.close(ps);
		}
	}
	
	/**
	 * Opens the element, adds the shared subscription attributes one level deeper, then the Other
	 * value, and closes at the original indent.
	 */
	public void getAddXML(StringBuffer buff, int indent) {
		char[] space = Util.repeat(indent, Util.xmlspace);
		
		// open tag: ex: <AddCustomSubscription
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);
		
		appendCommonSubXML(buff, indent+1);
		
		char[] space2 = Util.repeat(indent+1, Util.xmlspace);
		
		// Additional custom subscription attributes
		if (other_ == null)
		{
			// A null value goes through XMLUtil.addAttrib, since there are no bytes to encode.
			XMLUtil.addAttrib(buff, "Other", other_, true, space2);			
		} else {
			try {
				// Encoding the UTF-8 bytes as Base64 lets any characters pass as element text;
				// e.g. "ab" becomes YWI=.
				byte[] bytes = other_.getBytes("UTF-8");
				String value = new String(Base64.encode(bytes), "UTF-8");

				buff.append(Util.CRLF);
				buff.append(space2);
				buff.append('<');
				buff.append("Other");
				buff.append(" Encoding=\"Base64\">");

				buff.append(value);

				buff.append("</");
				buff.append("Other");
				buff.append('>');
				// The trailing line break lets the close tag follow with only its indentation.
				buff.append(Util.CRLF);
			} catch (UnsupportedEncodingException e) {
				// Java platforms must support UTF-8, so this catch is not expected to run; if it
				// did, nothing is written for Other because the failure comes before any append.
				DSYUtilities.traceException("CustomSub", "getAddXML", e);
			}
		}
		
		// close tag: ex: </AddCustomSubscription>
		buff.append(space);
		buff.append(ADD_TAG_END);				
	}

	public boolean isTypeCustom() {
		return true;
	}

	/**
	 * Inserts then commits, so the new subscription is durable on return; a failing insert throws
	 * before the commit.
	 */
	public void create(Connection con, ProgressListener l) throws SQLException {
		insert(con);
		con.commit();
	}	

	/**
	 * Deletes then commits at once, in the same way as create and edit.
	 */
	public void drop(Connection con, ProgressListener l, boolean stopOnError) throws SQLException {
		delete(con);
		con.commit();
	}

	public void edit(Connection con, ProgressListener l) throws SQLException {
		update(con);	
		con.commit();
	}
	
	public int getType() {return 16; }
	
	/**
	 * @return The other
	 */
	public String getOther() {
		return other_;
	}
	/**
	 * @param other The other to set
	 */
	public void setOther(String other) {
		// Stores the value untrimmed, unlike the setters of App.
		other_ = other;
	}	
	
	public static final String copyrightNotice =
	 "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
	 + "     All Rights Reserved.  US Government Users Restricted Rights - Use, "
	 + "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
