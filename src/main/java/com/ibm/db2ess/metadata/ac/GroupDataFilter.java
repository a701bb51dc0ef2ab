package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.exceptions.GroupDataFilterAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.GroupDataFilterDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 A group's data filter.

 It does not have an ID, because it is identified by its group and its name.
*/
public class GroupDataFilter extends DataFilter {
    // SQL QUERIES
    // DELETE
    static final String SQL_DELETE_GROUP_PROP_BY_NAME   = "delete from dsy.group_properties where group_id=? and name=?";

    // INSERT
    static final String SQL_INSERT_GROUP_PROP = "insert into dsy.group_properties(group_id, name, value) values(?,?,?)";

	// LOAD
    static final String SQL_LOAD_GROUP_PROP = "select group_id, name, value from dsy.group_properties where group_id=? and name=? fetch first row only for read only";

    // UPDATE
    static final String SQL_UPDATE_GROUP_PROP = "update dsy.group_properties set value=? where group_id=? and name=?";

	// TAGS
	static final String ADD_TAG_START = "<AddDataFilter>";
	static final String ADD_TAG_END = "</AddDataFilter>";
	static final String RM_TAG_START = "<RemoveDataFilter>";
	static final String RM_TAG_END = "</RemoveDataFilter>";

     public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	/**
	 returns a JDBC Statement for deleting a GroupDataFilter

	 @param con the opened JDBC Connection for the operation
	*/
	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException{
		PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_GROUP_PROP_BY_NAME);
		// The row is keyed by the parent group's id and the filter name, so parent_ and name_ must
		// both be set before any statement here is built.
		pStmt.setBytes(1, parent_.getByteId());
		pStmt.setString(2, name_);
		return pStmt;
	}

	/**
	 returns a JDBC Statement for inserting a GroupDataFilter

	 @param con the opened JDBC Connection for the operation
	*/
	protected PreparedStatement getInsertStmt(Connection con) throws SQLException{
		PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_GROUP_PROP);
		pStmt.setBytes(1, parent_.getByteId());
		pStmt.setString(2, name_);
		pStmt.setString(3, value_);
		return pStmt;
	}

	/**
	 returns no statement, since a GroupDataFilter has no ID to load

	 @param con the opened JDBC Connection for the operation
	*/
	protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException{
		// There is no generated id to read back, because the row is found by group id and name
		// alone.
		return null;
	}

	/**
	 returns a JDBC Statement for loading a GroupDataFilter

	 @param con the opened JDBC Connection for the operation
	*/
	protected PreparedStatement getLoadStmt(Connection con) throws SQLException{
		PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_GROUP_PROP);
		pStmt.setBytes(1, parent_.getByteId());
		pStmt.setString(2, name_);
		return pStmt;
	}

	/**
	 returns a JDBC PreparedStatement for updating a GroupDataFilter

	 @param con the opened JDBC Connection for the operation
	*/
	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException{
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_GROUP_PROP);
		// Parameters follow the SQL text: the new value comes first, then the two where-clause
		// keys.
		pStmt.setString(1, value_);
		pStmt.setBytes(2, parent_.getByteId());
		pStmt.setString(3, name_);
		return pStmt;
	}

	/*
	 appends the XML which represents this GroupDataFilter add.

	 @param   buff    the buffer to append to
	 @param   indent  required number of indentations
	*/
	public void getAddXML(StringBuffer buff, int indent){
		// The tags sit at the given indent and the attributes one level deeper; each tag starts on
		// a new line after CRLF.
		char[] space = Util.repeat(indent, Util.xmlspace);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);

		char[] space2 = Util.repeat(indent+1,Util.xmlspace);
		XMLUtil.addAttrib(buff, "Name", name_, space2);
		XMLUtil.addAttrib(buff, "Value", value_, space2);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_END);

		return;
	}

	/**
	 * Appends the XML for removing this filter. Only Name is written, because the owning group and
	 * the name are enough to identify the row.
	 */
	public void getDropXML(StringBuffer buff, int indent){
		char[] space = Util.repeat(indent, Util.xmlspace);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_START);

		char[] space2 = Util.repeat(indent+1,Util.xmlspace);
		XMLUtil.addAttrib(buff, "Name", name_, space2);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_END);

		return;
	}

	/**
	 @return int the type code of a group data filter
	*/
	public int getType(){
		// Always 2 for every group data filter, whatever its name or value.
		return 2;
	}

	/**
	 *  create a GroupDataFilterAlreadyExistsException
	 */
	public SQLException createAlreadyExistsException(SQLException e) {
		// Passes this filter and the original SQL error to the new exception, so the caller can
		// tell which filter clashed.
		return new GroupDataFilterAlreadyExistsException(this, e);
	}

	/**
	 *  create a GroupDataFilterDoesNotExistException
	 */
	public SQLException createDoesNotExistException(SQLException e) {
		return new GroupDataFilterDoesNotExistException(this, e);
	}

}
