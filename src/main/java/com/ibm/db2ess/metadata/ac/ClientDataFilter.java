/*
 * Models one per-client name/value property row stored in dsy.client_properties, keyed by the
 * owning client's id and the property name. The inherited construct fills name, value and parent
 * id from a result row. The statement builders bind the current fields into parameterised insert,
 * load, update and delete SQL for the caller to execute and close. getAddXML and getDropXML write
 * override and removal XML fragments into a caller's buffer.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.exceptions.ClientDataFilterAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ClientDataFilterDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Client level name/value pair of data that gets sent to the client.
 * Stored in dsy.client_properties.
 */
public class ClientDataFilter extends DataFilter {
    /**
     * Returned by getDefaultValue here in place of value_, which the base class's getDefaultValue
     * returns; nothing in this class sets it except setDefaultValue.
     */
    protected String defaultValue_;

    // prepared statement constants
    static final String SQL_DELETE_CLIENT_PROP_BY_NAME = 
        "delete from dsy.client_properties where "
        + "client_id=? and name=?";


    static final String SQL_INSERT_CLIENT_PROP = 
        "insert into dsy.client_properties(client_id, name, value) "
        + "values(?,?,?)";


    /**
     * The key is client_id plus name, and "fetch first row only" limits the result to one row even
     * if duplicates exist.
     */
    static final String SQL_LOAD_CLIENT_PROP = 
        "select client_id, name, value "
        + "from dsy.client_properties where "
        + "client_id=? and name=? fetch first row only for read only";

    /**
     * The value parameter comes first and the two key parameters after it; getUpdateStmt binds in
     * that same order.
     */
    static final String SQL_UPDATE_CLIENT_PROP = 
        "update dsy.client_properties "
        +"set value=? where client_id=? and name=?";

    static final String ADD_TAG_START = "<OverrideDataFilter>";
    static final String ADD_TAG_END = "</OverrideDataFilter>";
    static final String RM_TAG_START = "<RemoveDataFilter>";
    static final String RM_TAG_END = "</RemoveDataFilter>";
    
	public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    ClientDataFilter() {
        super();
    }

   
    /**
     * Every statement builder reads parent_.getByteId(), so parent_ must be set through setParent
     * first; construct fills only parentId_, which is not enough.
     */
    protected PreparedStatement getDeleteStmt(Connection con) throws SQLException {

        // create the statement
        PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_CLIENT_PROP_BY_NAME);

        pStmt.setBytes(1, parent_.getByteId());
        pStmt.setString(2, name_);
        
        return pStmt;
    }
    
    protected PreparedStatement getInsertStmt(Connection con) throws SQLException {

        // create the statement
        PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_CLIENT_PROP);

        pStmt.setBytes(1, parent_.getByteId());
        pStmt.setString(2, name_);
        pStmt.setString(3, value_);
        
        return pStmt;
    }

    protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException {
        return null;
    }
    
    protected PreparedStatement getLoadStmt(Connection con) throws SQLException {
        // create the statement
        PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_CLIENT_PROP);
        pStmt.setBytes(1, parent_.getByteId());     
        pStmt.setString(2, name_);
        
        return pStmt;
    }

    /**
     * The indexes follow SQL_UPDATE_CLIENT_PROP: 1 is the new value, while 2 and 3 are the client
     * id and name in the where clause.
     */
    protected PreparedStatement getUpdateStmt(Connection con) throws SQLException {

        // create the statement
        PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_CLIENT_PROP);
        pStmt.setString(1, value_);
        pStmt.setBytes(2, parent_.getByteId());        
        pStmt.setString(3, name_);
        return pStmt;
    }
    
    public String getDefaultValue() {
        return defaultValue_;
    }
    
    public void setDefaultValue(String defaultValue) {
        defaultValue_ = defaultValue;
    }
    
    
    /**
     * Writes a new line, the open tag at indent, the Name and Value attributes at indent+1, then
     * the close tag back on its own line at indent.
     */
    public void getAddXML(StringBuffer buff, int indent) {
        char[] space = Util.repeat(indent, Util.xmlspace);
        
        buff.append(Util.CRLF);
        buff.append(space);
        buff.append(ADD_TAG_START);
        char[] space2 = Util.repeat(indent+1, Util.xmlspace);
        
        XMLUtil.addAttrib(buff, "Name", name_, space2);
        XMLUtil.addAttrib(buff, "Value", value_, space2);
        buff.append(Util.CRLF);
        buff.append(space);
        buff.append(ADD_TAG_END);        
    }

    
    /**
     * Writes only the Name attribute, because a removal needs no value.
     */
    public void getDropXML(StringBuffer buff, int indent) {
        
        char[] space = Util.repeat(indent, Util.xmlspace);
        
        buff.append(Util.CRLF);
        buff.append(space);
        buff.append(RM_TAG_START);
        char[] space2 = Util.repeat(indent+1, Util.xmlspace);
        
        XMLUtil.addAttrib(buff, "Name", name_, space2);
        buff.append(Util.CRLF);
        buff.append(space);
        buff.append(RM_TAG_END);
    }

    /**
     * @see com.ibm.db2ess.metadata.Domain#getType()
     */
    public int getType() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.Domain#createAlreadyExistsException()
     */
    public SQLException createAlreadyExistsException(SQLException e) {
        // Wraps the driver's error in a client-filter-specific exception that keeps a reference to
        // this filter.
        return new ClientDataFilterAlreadyExistsException(this, e);
    }

	/* (non-Javadoc)
	 * @see com.ibm.db2ess.metadata.Domain#createDoesNotExistException()
	 */
	public SQLException createDoesNotExistException(SQLException e) {
		return new ClientDataFilterDoesNotExistException(this, e);
	}
}
