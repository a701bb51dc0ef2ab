package com.ibm.db2ess.metadata.ac;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

// LDAPClient is a minor extension to the Client object.
// basically it is the same as a client except for the few LDAP-specific attributes.

public class LDAPClient extends Client {

     public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    private static final String CLASSNAME = "LDAPClient";

	// name_ holds the ldap_securityname of the client.

	// UIDs return the uid of the user in LDAP
	protected String  ldapUID_;
	/**
	 * The remote user and LTPA token are held in memory only; no statement in this class writes
	 * them to dsy.clients.
	 */
	private String ldapRemoteUser_ = null;
	private String ldapLTPAToken_ = null;

	protected String preferredLanguage_ = null;
	// default values
	protected String  givenName_ = "DSY";
	protected String  lastName_ = "DSY";
	protected String  email_ = null;
	protected String  interest_ = null;

	/**
	 * Set once a group lookup has finished, so getGroup does not query LDAP again even when that
	 * lookup found no group.
	 */
	protected boolean groupLoaded_ = false;
	protected boolean ldapPropsLoaded_ = false;

	protected List ldapGroups_ = null;

	// SQL QUERIES
	// DELETE
    static final String SQL_DELETE_LDAPCLIENT_BY_ID   = "delete from dsy.clients c where c.id=?";
    static final String SQL_DELETE_LDAPCLIENT_BY_NAME = "delete from dsy.clients c where c.name=?";

	// INSERT
    // here we set the client's name to the client's uid.
    static final String SQL_INSERT_LDAPCLIENT = "insert into dsy.clients(id, group_id, name, description, password," +
                                                                        "nextnonce, ldap_UID, ldap_securityname ) values(GENERATE_UNIQUE(),?,?,?,?,?,?,?)";
	// LOAD
	static final String SQL_LOAD_CLIENT_BY_SECURITYNAME = "select  c.id, c.name, c.group_id, c.description, c.password, c.nextnonce, "+
                                                                 " c.ldap_uid, c.ldap_securityname " +
                                                                 " from dsy.clients as c where c.ldap_securityname=? fetch first row only for read only";
	// UPDATE
	static final String SQL_UPDATE_LDAPCLIENT = "update dsy.clients set group_id=?,name=?,description=?,password=?,nextnonce=?," +
                                                     "ldap_UID=?,ldap_securityname=? where id=?";

	// Only the factory class, LDAPClientDeviceFactoryImpl, constructs this
	LDAPClient() {
	}
	public String getLdapUID() {
        return ldapUID_;
    }
    // returns the ldap_securityname, which is held in name_.
    public String getLdapSecurityName() {
        return name_;
    }

    public void setLdapUID(String ldapUID) {
        ldapUID_ = ldapUID;
    }
    // set the Ldap_SecurityName, which is held in name_.
    public void setLdapSecurityName(String ldapSecurityName) {
        name_ = ldapSecurityName;
    }

    /**
     populate this from a result set
    */
    public void construct(ResultSet rs, int offset) throws SQLException {
	    // Columns 7 and 8 after the offset are ldap_uid and ldap_securityname; with offset 0 they
	    // are columns 7 and 8. name_ is overwritten with the security name, replacing whatever
	    // super.construct read.
	    super.construct(rs, offset);

        ldapUID_ = rs.getString(7+offset);
        name_ = rs.getString(8+offset);
	}
	/**
	 returns a JDBC PreparedStatement for deleting a client
	*/
	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException{
		PreparedStatement pStmt;

		// Without an id, the delete matches the name column, which holds ldapUID_ because insert
		// writes the uid there.
		if (byteId_ != null){
			pStmt = con.prepareStatement(SQL_DELETE_LDAPCLIENT_BY_ID);
			pStmt.setBytes(1, byteId_);
		}else{
			pStmt = con.prepareStatement(SQL_DELETE_LDAPCLIENT_BY_NAME);
			pStmt.setString(1, ldapUID_ );
		}

		return pStmt;
	}
	/**
	 returns a JDBC PreparedStatement for inserting a client
	*/
	protected PreparedStatement getInsertStmt(Connection con) throws SQLException{
		// The name and ldap_UID columns both get ldapUID_, ldap_securityname gets name_, and the
		// password is always null. The id comes from GENERATE_UNIQUE(), so this insert does not
		// set byteId_.
		PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_LDAPCLIENT);
		pStmt.setBytes( 1, groupId_);
        pStmt.setString(2, ldapUID_);
        pStmt.setString(3, description_);
        pStmt.setString(4, null);
		pStmt.setString(5, nextNonce_);
		pStmt.setString(6, ldapUID_);
		pStmt.setString(7, name_);

		return pStmt;
	}
	/**
	 returns a JDBC PreparedStatement for loading a client by id, uid or security name

	 @param con the opened JDBC Connection for the operation
    */
	protected PreparedStatement getLoadStmt(Connection con) throws SQLException{
		PreparedStatement pStmt ;

		if (byteId_ != null){
			pStmt = con.prepareStatement("select  c.id, c.name, c.group_id, c.description, c.password, c.nextnonce,  c.ldap_uid, c.ldap_securityname  from dsy.clients as c where c.id=? fetch first row only for read only");
			pStmt.setBytes(1, byteId_);
		}else{
            // Lookup order: by id, then by uid against the name column, then by security name. An
            // empty uid or "0" counts as no uid.
            if (ldapUID_ != null && !ldapUID_.equals("") && !ldapUID_.equals("0")) {
				 pStmt = con.prepareStatement("select  c.id, c.name, c.group_id, c.description, c.password, c.nextnonce,  c.ldap_uid, c.ldap_securityname  from dsy.clients as c where c.name=? fetch first row only for read only");
                 pStmt.setString(1, ldapUID_ );
				 }else{
				    pStmt = con.prepareStatement(SQL_LOAD_CLIENT_BY_SECURITYNAME);
                     pStmt.setString(1, name_ );
				}
		}
		return pStmt;
	}
	/**
	 returns a JDBC PreparedStatement for updating a client
	*/
	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException{
		// byteId_ must be set, because "id=NULL" matches no row and the update would change
		// nothing.
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_LDAPCLIENT);
		pStmt.setBytes(1, groupId_);
        pStmt.setString(2, ldapUID_);
		pStmt.setString(3, description_);
		pStmt.setString(4, null);	// currently not used
		pStmt.setString(5, nextNonce_);
		pStmt.setString(6, ldapUID_);
		pStmt.setString(7, name_);
		pStmt.setBytes(8, byteId_);

		return pStmt;
	}

	public void update(Connection conn) throws SQLException
	{
		super.update(conn);
	}

	public void delete(Connection conn) throws SQLException
	{
		super.delete(conn);
	}

	public void insert(Connection conn) throws SQLException
	{
		super.insert(conn);
	}
	public String getLdapRemoteUser() {
        return ldapRemoteUser_;
    }
    public void setLdapRemoteUser(String remoteUser) {
        ldapRemoteUser_ = remoteUser;
    }
    public String getLdapLTPAToken() {
        return ldapLTPAToken_;
    }
    public void setLdapLTPAToken(String ltpaToken) {
        ldapLTPAToken_ = ltpaToken;
    }
	public String getPreferredLanguage() {
        return preferredLanguage_;
    }
    public void setPreferredLanguage(String preferredLanguage) {
        preferredLanguage_ = preferredLanguage;
    }

	public String getGivenName() {
        return givenName_;
    }
    public void setGivenName(String givenName) {
        givenName_ = givenName;
    }
    public String getLastName() {
        return lastName_;
    }
    public void setLastName(String lastName) {
        lastName_ = lastName;
    }
    public String getEmail() {
        return email_;
    }
    public void setEmail(String email) {
        email_ = email;
    }
    public String getInterest() {
        return interest_;
    }
    public void setInterest(String interest) {
        interest_ = interest;
    }

	/**
	 returns a JDBC PreparedStatement for loading a client's ID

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

	public Group getGroup(){
		// The group is loaded lazily through WPSLDAPServices. groupLoaded_ is set only after a
		// lookup succeeds, so a failed lookup is retried on the next call. The SQLException is
		// traced and rethrown unchecked, carrying only its message.
		if (group_ == null && !groupLoaded_) {
			try {
		        LDAPGroup g = WPSLDAPServices.getSingleInstance().getDB2eGroup(this);
		        setGroup(g);
		        groupLoaded_ = true;
	        } catch (SQLException e) {
				DSYUtilities.traceException(LDAPClient.CLASSNAME, "getGroup", e);
				throw new RuntimeException(e.getLocalizedMessage());
			}
		}
		return group_;
	}
	public List getLdapGroups(){
	    return ldapGroups_;
	}
	public void setLdapGroups(List list){
	    ldapGroups_ = list;
	}
	public void loadGroup(Connection conn) throws SQLException {
        // Always reloads the group on the given connection, whatever groupLoaded_ says.
        LDAPGroup g = WPSLDAPServices.getSingleInstance().getDB2eGroup(conn, this);
        setGroup(g);
        groupLoaded_ = true;
	}
}
