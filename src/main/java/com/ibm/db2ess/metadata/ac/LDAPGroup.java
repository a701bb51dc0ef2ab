package com.ibm.db2ess.metadata.ac;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 LDAPGroup is a minor extension to the Group object.  It is always enabled and is the same as group.
*/
public class LDAPGroup extends Group {

     public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    private static final String CLASSNAME = "LDAPGroup";

	protected String  ldapUID_;


    // SQL QUERIES
    // DELETE
    static final String SQL_DELETE_GROUP_BY_ID   = "delete from dsy.groups g where g.id=?";
    static final String SQL_DELETE_GROUP_BY_NAME = "delete from dsy.groups g where g.name=?";

    // INSERT
    // here we set the group's name to the group's ldapUID_.
    static final String SQL_INSERT_LDAPGROUP = "insert into dsy.groups(id, name, description, enabled, "+
                                               "ldap_UID, ldap_securityname) values(GENERATE_UNIQUE(),?,?,?,?,?)";

    // LOAD
	static final String SQL_LOAD_GROUP_BY_SECURITY_NAME = "select  g.id, g.name, g.description, g.enabled, g.ldap_UID, " +
                                                          "g.ldap_securityname, g.data_level  "+
														 "from dsy.groups g where g.ldap_securityname=? fetch first row only for read only";
    // UPDATE
	static final String SQL_UPDATE_LDAPGROUP = "update dsy.groups set name=?, description=?, enabled=?, "+
                                               "ldap_UID=?, ldap_securityname=? where id=?";

    // Only the factory class, LDAPGroupFactoryImpl, constructs this
	LDAPGroup() {
	    // nothing here
	}
	/**
     populate this from a result set
    */
    public void construct(ResultSet rs, int offset) throws SQLException {
	    // Columns 5 and 6 after the offset are ldap_UID and ldap_securityname. name_ is
	    // overwritten with the security name, replacing whatever super.construct read.
	    super.construct(rs, offset);

        ldapUID_ = rs.getString(5+offset);
        name_ = rs.getString(6+offset);
	}
    /**
     returns a JDBC PreparedStatement for deleting a group
    */
	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException{
		PreparedStatement pStmt;

		// Without an id, the delete matches the name column, which holds ldapUID_ because insert
		// writes the uid there.
		if (byteId_ != null){
			pStmt = con.prepareStatement(SQL_DELETE_GROUP_BY_ID);
			pStmt.setBytes(1, byteId_);
		}else{
			pStmt = con.prepareStatement(SQL_DELETE_GROUP_BY_NAME);
			pStmt.setString(1, ldapUID_);
		}

		return pStmt;
	}
    /**
     returns a JDBC PreparedStatement for inserting a group

     @param con Connection to use
    */
	protected PreparedStatement getInsertStmt(Connection con) throws SQLException{
		// The name and ldap_UID columns both get ldapUID_, and ldap_securityname gets name_.
		// enabled_ is stored as "Y" or "N", but isEnabled ignores it. The id comes from
		// GENERATE_UNIQUE().
		PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_LDAPGROUP);
        pStmt.setString(1, ldapUID_);
		pStmt.setString(2, description_);
		pStmt.setString(3, enabled_ ? "Y" : "N");
        pStmt.setString(4, ldapUID_);
		pStmt.setString(5, name_);

		return pStmt;
	}
    /**
     returns a JDBC PreparedStatement for loading a group by id, uid or security name.

     // name attribute will persist as group's Ldap_SecurityName
     // the name column holds the ldapUID
     @param con Connection to use
    */
	protected PreparedStatement getLoadStmt(Connection con) throws SQLException{
		PreparedStatement pStmt;

		if (byteId_ != null){
			pStmt = con.prepareStatement("select  g.id, g.name, g.description, g.enabled, g.ldap_UID, g.ldap_securityname, g.data_level  from dsy.groups g where g.id=? fetch first row only for read only");
			pStmt.setBytes(1, byteId_);
		}else{
            // Lookup order: by id, then by uid against the name column, then by security name. An
            // empty uid or "0" counts as no uid.
            if (ldapUID_ != null && !ldapUID_.equals("") && !ldapUID_.equals("0")) {
				 pStmt = con.prepareStatement("select  g.id, g.name, g.description, g.enabled, g.ldap_UID, g.ldap_securityname, g.data_level  from dsy.groups g where g.name=? fetch first row only for read only");
                 pStmt.setString(1, ldapUID_);
				 }else{
				    pStmt = con.prepareStatement(SQL_LOAD_GROUP_BY_SECURITY_NAME);
                     pStmt.setString(1, name_);
				}
		}
		return pStmt;
	}
    /**
     returns a JDBC PreparedStatement for updating a group

     @param con Connection to use
    */
	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException{
		// byteId_ must be set, because "id=NULL" matches no row and the update would change
		// nothing.
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_LDAPGROUP);
		pStmt.setString(1,  ldapUID_);
		pStmt.setString(2, description_);
		pStmt.setString(3, enabled_ ? "Y" : "N");
        pStmt.setString(4, ldapUID_);
        pStmt.setString(5, name_);
		pStmt.setBytes(6, byteId_);

		return pStmt;
	}

	public String getLdapUID() {
        return ldapUID_;
    }
    public void setLdapUID(String ldapUID) {
        ldapUID_ = ldapUID;
    }

	/**
	 returns a JDBC PreparedStatement for loading a group's ID

	 @param con the opened JDBC Connection for the operation
	*/
	protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException{
		// The parent's id query takes the uid as its only parameter. A null statement from the
		// parent is passed on unchanged.
		PreparedStatement pStmt = super.getLoadIdStmt(con);
		if (pStmt != null){
			pStmt.setString(1, ldapUID_);
		}
		return pStmt;
	}
	
	/**
     LDAP groups are always enabled.
    */
    public boolean isEnabled() {
        // Always true, whatever enabled_ holds or the enabled column says.
        return true;
    }
}
