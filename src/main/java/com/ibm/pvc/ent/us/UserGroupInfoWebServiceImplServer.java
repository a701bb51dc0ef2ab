package com.ibm.pvc.ent.us;

import com.ibm.portal.WpsException;
import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.pvc.wes.puma.WESGroupManager;
import com.ibm.pvc.wes.puma.WESUserManager;
import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.websphere.ras.Manager;
import com.ibm.websphere.wmm.MemberService;
import com.ibm.websphere.wmm.datatype.MemberIdentifier;
import com.ibm.websphere.wmm.exception.WMMException;
import com.ibm.websphere.wmm.objects.MemberServiceHome;
import com.ibm.wps.command.puma.CreateGroupCommand;
import com.ibm.wps.puma.GroupManager;
import com.ibm.wps.puma.Principal;
import com.ibm.wps.puma.UserManager;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.naming.Naming;
import com.ibm.wps.services.puma.PumaService;
import com.ibm.wps.util.DataBackendException;
import com.ibm.ws.security.util.ServerSideAuthenticator;
import com.ibm.ws.wmm.datatype.impl.BaseMemberIdentifierData;
import com.ibm.ws.wmm.datatype.impl.MemberIdentifierFactory;
import com.ibm.ws.wmm.util.wmm_crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.soap.encoding.soapenc.Base64;
import org.omg.SecurityLevel2.Credentials;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class implements the User and Group Information Service as a Web Service.
 */
public class UserGroupInfoWebServiceImplServer
{
	
	private static final String COPYRIGHT="Product #5724-C94, "
											+" (C) COPYRIGHT International Business Machines Corp., 2002.\n"
											+"All Rights Reserved * Licensed Materials - Property of IBM\n"
											+"US Government Users Restricted Rights - Use, duplication or "
											+"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	// The property name of the use and group information properties file
	private static final String PROPERTIES = "com.ibm.pvc.ent.us.UserGroupInfo";
	private static final String LDAP_HOSTNAME = "LDAP_HOSTNAME";
	private static final String LDAP_PORT = "LDAP_PORT";
	private static final String LDAP_ADMIN_ID = "LDAP_ADMIN_ID";
	private static final String LDAP_ADMIN_PASSWORD = "LDAP_ADMIN_PASSWORD";
	private static final String LDAP_USER_BASE_DN = "LDAP_USER_BASE_DN";
	
	private static final String DATABASE_ADMIN_ID = "DATABASE_ADMIN_ID";
	private static final String DATABASE_ADMIN_PASSWORD = "DATABASE_ADMIN_PASSWORD";
	private static final String DATABASE_DATASOURCE = "DATABASE_DATASOURCE";
	
	private RASMessageLogger msgLog = null;
	private RASTraceLogger traceLog = null;
	private UGIUtilities utility = null;
	private static final String ORGANIZATION = "PVC";
	private static final String PRODUCT = "User Services";
	private static final String PACKAGE = "com.ibm.pvc.ent.us";
	private MemberService memberService = null;
	
	private com.ibm.wps.puma.User requester = null;
	
	private String adminUserId = "wpsadmin";
	
	private final String PUMA_GROUP_SECURITY_NAME_ATTRIBUTE = "cn";

	// sql constants
	private static final String SQL_QUERY_GET_NEW_UNIQUE_ID = "select WMM_UUID from WMMUUIDMAP where WMS_UUID = ?";

	
	/**
	 * Constructor for use by the Web Services server. This object has to be stateless.
	 */
	public UserGroupInfoWebServiceImplServer()
	{
		// create loggers
		Manager logMgr = Manager.getManager();
		msgLog = logMgr.createRASMessageLogger(ORGANIZATION, PRODUCT, PACKAGE, this.getClass().getName());
		traceLog = logMgr.createRASTraceLogger(ORGANIZATION, PRODUCT , PACKAGE, this.getClass().getName());
		
		try {
			utility = new UGIUtilities(this.msgLog, this.traceLog);
			
		} catch (UserGroupInfoException e) {
			if (traceLog.isLoggable(8L)) {
				traceLog.exception(8L, this, "UserGroupInfoWebServiceImplServer", e);
			}
		}
		
		if (traceLog.isLoggable(16L)) {
			traceLog.trace(16L, this, "UserGroupInfoWebServiceImplServer", "New Instance");
		}
		
	}
	
	/**
	 * Accepts user ID and password as in java jar service and attempts to match.
	 * No support for message digest.
	 * @deprecated  Use {@link checkPasswordV2(java.lang.String,java.lang.String)}
	 */
	public ConcreteUserV1 checkPassword(String userId, String passwd)
	{
		if(traceLog.isLoggable(4L)){
			Object[] parms = {userId, "********"};
			traceLog.entry(4L, this,"checkPassword", parms);
		}
		
		ConcreteUserV1 cu = null;
		// only used with version 1
		com.ibm.wps.puma.User pu = getPumaUserBySecurityName(userId);
		try {
			if (pu != null) {
				ServerSideAuthenticator authenticator = new ServerSideAuthenticator();
				Credentials retCreds = authenticator.authenticate( pu.getUserID(), passwd );
				
				//valid authentication, need to check credentials
				if (retCreds != null) {
					cu = (ConcreteUserV1)createUser( pu, 1 );		
				}
			}	
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this, "checkPassword", e);
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"checkPassword", cu);
		} 
		
		return cu;
	}
	
	/**
   	 * Accepts user ID and password as in java jar service and attempts to match.
     * No support for message digest.
	 * @param userId user security name or unique user identifier.
	 * @param passwd password.
	 * @return complete Concrete User object with unique user ID and security name.
	 */
	public ConcreteUser checkPasswordV2(String userId, String passwd)
	{
		return checkPasswordV2(userId, passwd, "WEBSERVICE_DEFAULT");
	}

	/**
   	 * Accepts user ID and password as in java jar service and attempts to match.
     * No support for message digest.
	 * @param userId user security name or unique user identifier.
	 * @param passwd password.
	 * @return complete Concrete User object with unique user ID and security name.
	 */
	public ConcreteUser checkPasswordV2(String userId, String passwd, String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] parms = {userId, "********", userIdType};
			traceLog.entry(4L, this,"checkPasswordV2", parms);
		}
		
		ConcreteUser cu = null;
		
		// If multi-realm aware given a realm qualified security name as userID then get the unique ID
		if ("WEBSERVICE_REALM_QUALIFIED".equalsIgnoreCase(userIdType)) {
			
			UserManager um = getPumaUserManager();
			if (um instanceof WESUserManager) {
				WESUserManager wum = (WESUserManager) um;
				userId = wum.prepareDN(userId);
			} else {
				// not supported on WEA
				if( traceLog.isLoggable(8L) )
					traceLog.trace(8L, this, "createGroup", utility.getMessage("multiRealmInWEA"));
			}
		}
		
		com.ibm.wps.puma.User pu = null;
		String uid = null;
		
		if (userId.indexOf("=") >= 0) {
			// unique ID
			pu = getPumaUserByUniqueId( userId );
			uid = (pu != null) ? ((Principal)pu).getId() : null;
		} else {
			// security name
			pu = getPumaUserBySecurityName( userId, userIdType );
			uid = (pu != null) ? pu.getUserID() : null;
		}
		if (pu != null) {

			try {
				ServerSideAuthenticator authenticator = new ServerSideAuthenticator();
				Credentials retCreds = authenticator.authenticate( uid , passwd );
				
				//valid authentication, need to check credentials
				if (retCreds != null) {
					cu = (ConcreteUser)createUser( pu, 2 );		
				}	
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "checkPassword", e);
			}
			
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"checkPasswordV2", cu);
		} 
		
		return cu;
	}
    
    /**
   	 * Accepts user ID, MD5 digest, server nonce, version and realm admin ID.
     * If the MD5 digest is correct then returns the ConcreteUser.
     * @param MD5Digest is the byte array of the MD5 digest of user ID and password.
     * @param MD5nonce is either null or a server nonce created for this transaction
     * @param version is either V11 or null or empty string. If V11 then
     *			the server nonce will be used to also encode the MD5 digest.
     */
    public ConcreteUser checkMD5(
    		String userId, byte[] MD5Digest, 
    		String MD5nonce, 
    		String version, 
    		String realmAdminId)
    {
		return checkMD5(userId, MD5Digest, MD5nonce, version, realmAdminId, "WEBSERVICE_DEFAULT");
    }
    
 
    /**
   	 * Accepts user ID, MD5 digest, server nonce, version and realm admin ID.
     * If the MD5 digest is correct then returns the ConcreteUser.
     * @param MD5Digest is the byte array of the MD5 digest of user ID and password.
     * @param MD5nonce is either null or a server nonce created for this transaction
     * @param version is either V11 or null or empty string. If V11 then
     *			the server nonce will be used to also encode the MD5 digest.
     */
    public ConcreteUser checkMD5(
    		String userId, byte[] MD5Digest, 
    		String MD5nonce, 
    		String version, 
    		String realmAdminId,
    		String userIdType)
    {
		if(traceLog.isLoggable(4L)){
			Object[] args = {userId, utility.toHex(MD5Digest), MD5nonce, version, realmAdminId, userIdType};
			traceLog.entry(4L, this,"checkMD5", args);
		}
		
		ConcreteUser cu = null;
		
        // (1) retrieve password from back-end LDAP
        String clearTextPassword = retrieveLDAPPassword(userId, userIdType);
		
		if(clearTextPassword != null) {

			// (2) MD5 hash "ID:password:ServerNonce" or
			//     create the MD5 hash "ID:password" 
			//     in case the client MD5 hash the user ID.
			String concat = null;
			if ("V11".equalsIgnoreCase(version)) {
				concat = new StringBuffer().append(userId).append(":").append(clearTextPassword).toString();
			} else {
				concat = new StringBuffer().append(userId).append(":").append(clearTextPassword)
								.append(":").append(MD5nonce).toString();
			}
			boolean compDigests = false;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(concat.getBytes());
				byte[] calcMD5Digest = md.digest();
				
				// (3) For V11 MD5 hash again "MD5Hash:ServerNonce"
				if ("V11".equalsIgnoreCase(version)) {
					concat = new StringBuffer().append(Base64.encode(calcMD5Digest)).append(":")
									.append(MD5nonce).toString();
					md.reset();
					md.update(concat.getBytes());
					calcMD5Digest = md.digest();					
				}
				
				if(traceLog.isLoggable(16L)){
					traceLog.trace(16L, this,"checkMD5",
							 utility.getMessage("calc.md5", utility.toHex(calcMD5Digest)));
				}
				
				// (4) compare hash from service request with calculated result
				// if the same then user approved.
				if(calcMD5Digest.length == MD5Digest.length) {
					compDigests = true;
					for(int i = 0; i < calcMD5Digest.length; i++) {
						if(calcMD5Digest[i] != MD5Digest[i])
						{
							compDigests = false;
							
							if(traceLog.isLoggable(16L)){
								traceLog.trace(16L, this,"checkMD5",
										 utility.getMessage("byte.mismatch", new Integer(i)));
							}
							
							break;
						}
					}
				} else {
					if(traceLog.isLoggable(16L)){
						traceLog.trace(16L, this,"checkMD5",
								 utility.getMessage("length.md5"));
					}
				}
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "checkMD5", e);
			}
			
			
			// (5) if digests are the same the retrieve user information and return concrete user
			if (compDigests) {
				cu = checkPasswordV2( userId, clearTextPassword, userIdType);
			}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"checkPassword", cu);
		} 
		
		return cu;
    }


	
	/**
	 * Creates a user with provided attribute values.  Output is
	 * the complete concrete user created; requires admin permission.
	 * @param attrMap a table of attribute name-value pairs.
	 * @return ConcreteUser object with unique user ID and security name.
	 */
	public ConcreteUser createUser(Hashtable attrMap) throws UserGroupInfoException
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"createUser", attrMap);
		}
		
		com.ibm.wps.puma.User user = null;
		javax.naming.directory.Attributes attributes = utility.createAttributes( attrMap );

		if (utility.validateNewUser(attributes)) {
			user = utility.finishNewUser(attributes);
		}
		
		ConcreteUser cu = (ConcreteUser)createUser( user, 2 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"createUser", cu);
		}
		
		return cu;
	}
	
	/**
	 * Deletes a user with the provided user ID.  Requires admin permission.
	 * Returns null for success or a String with the error message.
	 * @param uid user name.
	 * @return nil for success or error message.
	 */
	public String deleteUser(String uid, String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {uid, userIdType};
			traceLog.entry(4L, this,"deleteUser", args);
		}
		
		String errMsg = null;
		com.ibm.wps.puma.User pu = getPumaUserBySecurityName(uid, userIdType);
		if (pu != null) {
			try {
				UserManager um = getPumaUserManager();
				um.delete(pu);
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "deleteUser", e);
				errMsg = e.getMessage();
			}
		} else {
			errMsg = utility.getMessage("user.notfound", uid);
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"deleteUser");
		}
		
		return errMsg;
	}
	
	
	/**
	 * Creates a group using the provided group name.
	 * Output is the group if created; requires admin permission.
	 * @param groupName group name.
	 * @return ConcreteGroup object, or null.
	 */
	public ConcreteGroup createGroup(String groupName, String realmAdminId)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {groupName, realmAdminId};
			traceLog.entry(4L, this,"createGroup", args);
		}
		
		ConcreteGroup cg = null;
		
		// if realm is qualified
		// (if security name contains "@" then use security name to find member service group)		
		boolean realmAware = false;
		final int notPresent = -1;
		int atSign = groupName.indexOf('@');
		
		if (atSign != notPresent) {
			realmAware = true;
		}

		if (realmAware) {
			
			try {
				
				GroupManager gm = getPumaGroupManager();
				UserManager um = getPumaUserManager();
				
				if ((Object) gm instanceof WESGroupManager && um instanceof WESUserManager) {
				
					WESGroupManager wgm = (WESGroupManager) (Object) gm;
					WESUserManager wum = (WESUserManager) um;
					com.ibm.wps.puma.User requester = getPumaUserBySecurityName(realmAdminId);
					
					com.ibm.wps.puma.Group newGroup = new com.ibm.wps.puma.Group(null);
					
					String groupShortName = groupName.substring(0, atSign);
					((Principal) newGroup).setCommonName(groupShortName);
					
					String groupDN = wum.prepareDN(groupName);
					String groupRealmId = wgm.getMyRealmId(groupDN);
					String groupContainer = wgm.getGroupContainerForRealm(groupRealmId);

					wgm.add(newGroup, null, groupContainer, requester);
				
					// recreate the puma group based on security name
					cg = createGroup( getPumaGroupBySecurityName(groupName, realmAdminId) );

				} else {
					if( traceLog.isLoggable(8L) )
						traceLog.trace(8L, this, "createGroup", utility.getMessage("multiRealmInWEA"));
				}
				
			
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "createGroup", e);
			}
			
		} else {
			
			// if realm is not qualified, appserver is not multi-realm aware
		
			try {
				CreateGroupCommand cgc = new CreateGroupCommand();
				com.ibm.wps.puma.User user = getPumaUserBySecurityName(realmAdminId);
				cgc.setCaller(user);
				cgc.setGroupID(groupName);
				cgc.execute();
				
				// recreate the puma group based on security name
				cg = createGroup( getPumaGroupBySecurityName(groupName, realmAdminId) );
				
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "createGroup", e);
			}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"createGroup");
		}
		
		return cg;
	}

	public ConcreteGroup createGroup(String groupName, String adminUser, String realmAdminId)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {groupName, adminUser, realmAdminId};
			traceLog.entry(4L, this,"createGroup", args);
		}
		
		ConcreteGroup cg = null;
		
		try {
			CreateGroupCommand cgc = new CreateGroupCommand();
			com.ibm.wps.puma.User user = getPumaUserBySecurityName(adminUser);
			cgc.setCaller(user);
			cgc.setGroupID(groupName);
			cgc.execute();

			// recreate the puma group based on security name
			cg = createGroup( getPumaGroupBySecurityName(groupName, adminUser) );
				
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "createGroup", e);
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"createGroup");
		}
		
		return cg;
	}
	
	/**
	 * Deletes a group given a group ID.
	 * Returns null for success or a String with the error message.
	 * Requires admin permission.
	 * @param groupName group name.
	 * @return nil for success or error message.
	 */
	public String deleteGroup(String groupName, String realmAdminId)
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"deleteGroup", groupName);
		}
		
		String errMsg = null;
		
		if (groupName != null && !groupName.equals("")) {
			
			com.ibm.wps.puma.Group group = getPumaGroupBySecurityName(groupName, realmAdminId);
			
			if (group != null) {
				try {
					GroupManager gm = getPumaGroupManager();
					gm.delete(group);
				} catch (Exception e) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this, "deleteGroup", e);
					errMsg = e.getMessage();
				}
			} else {
				errMsg = utility.getMessage("group.notfound", groupName);
			}
		}

		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"deleteGroup");
		}
		
		return errMsg;
	}
	
	/**
	 * Adds a user to a group.  Returns null for success
	 * or a String with the error message.  Requires admin permission.
	 *
	 * @param uid user security name.
	 * @param groupName group name.
	 * @return nil for success or error message.
	 */
	public String addUserToGroup(String uid, String groupName, String realmAdminId, String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {uid, groupName};
			traceLog.entry(4L, this,"addUserToGroup", args);
		}
		
		String errMsg = null;
		try {
			com.ibm.wps.puma.Group group = getPumaGroupBySecurityName(groupName, realmAdminId);
			
			if (group == null) {
				throw new UserGroupInfoException( utility.getMessage("group.notfound", groupName) );
			} else {
				com.ibm.wps.puma.User user = getPumaUserBySecurityName(uid, userIdType);
				if (user == null) {
					throw new UserGroupInfoException( utility.getMessage("user.notfound", uid));
				} else {
					group.add(user);
					GroupManager gm = getPumaGroupManager();
					gm.sync(group);
				}
			}
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this, "addUserToGroup", e);
			errMsg = e.getMessage();
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"addUserToGroup");
		}
		
		return errMsg;
	}		
	
	/**
	 * Adds a list of users to a group.  Returns null for success
	 * or a String with the error message.  Requires admin permission.
	 *
	 * @param uids List of user security names.
	 * @param groupName group name.
	 * @return nil for success or error message.
	 */
	public String addUserToGroup(List uids, String groupName, String realmAdminId, String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {uids, groupName, realmAdminId, userIdType};
			traceLog.entry(4L, this,"addUserToGroup", args);
		}
		
		String errMsg = null;
		try {
			com.ibm.wps.puma.Group group = getPumaGroupBySecurityName(groupName, realmAdminId);
			
			if (group == null) {
				throw new UserGroupInfoException(utility.getMessage("group.notfound", groupName));
			} else {
				
				if (uids == null || uids.size() == 0) {
					// nothing to add, just sync group
					GroupManager gm = getPumaGroupManager();
					gm.sync(group);
				} else {
					
					Vector validUsers = new Vector();
					
					for (int i = 0; i < uids.size(); i++) {
						com.ibm.wps.puma.User user = getPumaUserBySecurityName((String)uids.get(i),
																				userIdType);
						if (user == null) {
							throw new UserGroupInfoException(utility.getMessage("user.notfound", uids.get(i)));
						} else {
							validUsers.add(user);
						}
					}
					
					for (int i = 0; i < validUsers.size(); i++) {
						group.add((com.ibm.wps.puma.User)validUsers.get(i));
					}
					
					GroupManager gm = getPumaGroupManager();
					gm.sync(group);
				}	
			}
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this, "addUserToGroup", e);
			errMsg = e.getMessage();
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"addUserToGroup");
		}
		
		return errMsg;
	}
	
	
	/**
	 * Deletes a user from a group.  Returns null for success
	 * or a String with the error message.  Requires admin permission.
	 *
	 * @param uid user security name.
	 * @param groupName group name.
	 * @return nil for success or error message.
	 */
	public String deleteUserFromGroup(String uid, String groupName, String realmAdminId)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {uid, groupName};
			traceLog.entry(4L, this,"deleteUserFromGroup", args);
		}
		
		String errMsg = null;
		try {
			com.ibm.wps.puma.Group group = getPumaGroupBySecurityName(groupName, realmAdminId);
			
			if (group == null) {
				throw new UserGroupInfoException( utility.getMessage("group.notfound", groupName) );
			} else {
				com.ibm.wps.puma.User user = getPumaUserBySecurityName(uid);
				if (user == null) {
					throw new UserGroupInfoException( utility.getMessage("user.notfound", uid));
				} else {
					group.remove(user);
					GroupManager gm = getPumaGroupManager();
					gm.sync(group);
				}
			}
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this, "deleteUserFromGroup", e);
			errMsg = e.getMessage();
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"deleteUserFromGroup");
		}
		
		return errMsg;
	}

	/**
	 * Deletes a list of users from a group.  Returns null for success
	 * or a String with the error message.  Requires admin permission.
	 *
	 * @param uids List of user security names.
	 * @param groupName group name.
	 * @return nil for success or error message.
	 */
	public String deleteUserFromGroup(List uids, String groupName, String realmAdminId)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {uids, groupName, realmAdminId};
			traceLog.entry(4L, this,"deleteUserFromGroup", args);
		}
		
		String errMsg = null;
		
		// do nothing if there are no ids to delete
		if (uids != null && uids.size() > 0) {
			
			try {
				com.ibm.wps.puma.Group group = getPumaGroupBySecurityName(groupName, realmAdminId);
				
				if (group == null) {
					throw new UserGroupInfoException( utility.getMessage("group.notfound", groupName) );
				} else {
					for(int i = 0; i < uids.size(); i++) {
						com.ibm.wps.puma.User user = getPumaUserBySecurityName( (String)uids.get(i) );
						if (user != null) {
							group.remove(user);
						} else {
							if (traceLog.isLoggable(16L)) {
								traceLog.trace(16L, this, "deleteUserFromGroup", utility.getMessage("user.notfound", uids.get(i)));
							}
						}
					}
					GroupManager gm = getPumaGroupManager();
					gm.sync(group);
				}
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "deleteUserFromGroup", e);
				errMsg = e.getMessage();
			}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"deleteUserFromGroup");
		}
		
		return errMsg;
	}
	
	/**
	 * Updates the attributes of a user.  Returns null for success
	 * or a String with the error message.  Requires admin permission.
	 *
	 * @param uid user security name.
	 * @param attributes to be modified, a hash with attribute name and attribute value.
	 * @return nil for success or error message.
	 */
	public String updateUserAttributes(String uid, Hashtable attributes)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {uid, attributes};
			traceLog.entry(4L, this,"updateUserAttributes", args);
		}
		
		String errMsg = null;
		
		try {
			com.ibm.wps.puma.User user = getPumaUserBySecurityName(uid);
				
				if (user == null) {
					throw new UserGroupInfoException( utility.getMessage("user.notfound", uid) );
				} else {
					
					UserManager um = getPumaUserManager();
					
					Iterator it = attributes.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry map = (Map.Entry) it.next();
						String key = (String) map.getKey();
						String value = (String) map.getValue();
						if (key.equalsIgnoreCase(UGIUtilities.PASSWORD))
							value = new String(Base64.decode(value));

						user.setAttribute(key, value);
					}
					
					um.sync(user);
					
				}
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this, "updateUserAttributes", e);
			errMsg = e.getMessage();
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"updateUserAttributes");
		}
		
		return errMsg;
	}		
	
	
	/**
	 * Provides a simple Vector of all user groups.
	 * If there are no user groups an empty Vector is returned.
	 * @return a Vector containing ConcreteGroup objects.
	 */
	public Vector getGroups() {
		
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroups");
		}

		Vector vGroups = null;

		try {
			GroupManager gm = getPumaGroupManager();
			List vPumaGroups = gm.findAll();
			vGroups = groupVectorFromPumaGroupList(vPumaGroups);

		} catch (WpsException wpse) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this,"getGroups", wpse);
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroups", vGroups);
		}
		
		return vGroups;
	}
	
	/**
	 * Provides a simple Vector of all user groups that match the security name pattern.
	 * @param pattern group security name pattern.
	 * @return a Vector of ConcreteGroup objects.
	 */
	public Vector getGroupsBySecurityNamePattern( String pattern, String realmAdminId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroupsBySecurityNamePattern");
		} 
		
		List vPumaGroups = getPumaGroupsBySecurityNamePattern(pattern, realmAdminId);		
		Vector vg = groupVectorFromPumaGroupList( vPumaGroups );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroupsBySecurityNamePattern", vg);
		} 
		
		return vg;
	}
	
	/**
	 * Provides a simple Vector of all groups to which a user belongs.
	 * If the user belongs to no groups an empty Vector is returned.
	 * @param userSecurityName user name.
	 * @return a Vector containing ConcreteGroup objects.
	 * @deprecated Use {@link getGroupsForUserByUniqueId(java.lang.String)}.
	 */
	public Vector getGroupsForUserBySecurityName( String userSecurityName )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroupsForUserBySecurityName", userSecurityName);
		}
		
		com.ibm.wps.puma.User pu = getPumaUserBySecurityName(userSecurityName);
		Vector vGroups = null;
		
		if (pu != null) {
			try {
				vGroups = groupVectorFromPumaGroupList( pu.getGroups() );
			} catch (WpsException wpse) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getGroupsForUserBySecurityName", wpse);	
			}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroupsForUserBySecurityName", vGroups);
		}
		
		return vGroups;
	}
	
	/**
	 * Provides a simple Vector of all groups to which a user belongs.
	 * If the user belongs to no groups an empty Vector is returned.
	 * @param userUniqueId unique user identifier.
	 * @return a Vector containing ConcreteGroup objects.
	 * @deprecated Use {@link getGroupsForUserByUniqueIdentifier(java.lang.String)}
	 */
	public Vector getGroupsForUserByUniqueId( String userUniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroupsForUserByUniqueId", userUniqueId);
		}
				
		Vector vGroups = getGroupsForUserByDN( userUniqueId );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroupsForUserByUniqueId", vGroups);
		}
		
		return vGroups;
	}
	
	/**
	 * Provides a simple Vector of all groups to which a user belongs.
	 * If the user belongs to no groups an empty Vector is returned.
	 * @param userDN user distinguished name.
	 * @return a Vector containing ConcreteGroup objects.
	 */
	public Vector getGroupsForUserByDN( String userDN )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroupsForUserByDN", userDN);
		} 
		
		com.ibm.wps.puma.User pu = getPumaUserByUniqueId(userDN);
		Vector vGroups = null;
		
		if (pu != null) {
			try {
				vGroups = groupVectorFromPumaGroupList( pu.getGroups() );
			} catch (WpsException wpse) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getGroupsForUserByDN", wpse);	
			}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroupsForUserByDN", vGroups);
		}
		
		return vGroups;
	}
	
	
	/**
	 * Provides a simple Vector of all groups to which a user belongs.
	 * If the user belongs to no groups an empty Vector is returned.
	 * @param uniqueId unique user identifier.
	 * @return a Vector containing ConcreteGroup objects.
	 */
	public Vector getGroupsForUserByUniqueIdentifier( String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroupsForUserByUniqueIdentifier", uniqueId);
		} 
		
		com.ibm.wps.puma.User pu = getPumaUserByUniqueIdentifier(uniqueId);
		Vector vGroups = null;
		
		if (pu != null) {
				try {
					vGroups = groupVectorFromPumaGroupList( pu.getGroups() );
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getGroupsForUserByUniqueIdentifier", wpse);
				}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroupsForUserByUniqueIdentifier", vGroups);
		} 
		
		return vGroups;
	}

		
	/**
	 * Retrieves the complete information for one user.
	 * @param userSecurityName user name.
	 * @return ConcreteUser object.
	 * @deprecated Use {@link getUserBySecurityNameV2(java.lang.String)}
	 */
	public ConcreteUserV1 getUserBySecurityName( String userSecurityName )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserBySecurityName", userSecurityName);
		}
		
		ConcreteUserV1 cu = null;
		com.ibm.wps.puma.User pu = getPumaUserBySecurityName(userSecurityName);
		cu = (ConcreteUserV1)createUser( pu, 1 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserBySecurityName", cu);
		} 
		
		return cu;
	}
	
	/**
	 * Retrieves the complete information for one user.
	 * @param userSecurityName user name.
	 * @return ConcreteUser object.
	 */
	public ConcreteUser getUserBySecurityNameV2( String userSecurityName)
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserBySecurityNameV2", userSecurityName);
		}
		
		ConcreteUser cu = null;
		com.ibm.wps.puma.User pu = getPumaUserBySecurityName(userSecurityName);
		cu = (ConcreteUser)createUser( pu, 2 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserBySecurityNameV2", cu);
		} 
		
		return cu;
	}
	
	/**
	 * Retrieves the complete information for one user.
	 * @deprecated Use {@link getUserByUniqueIdentifier(java.lang.String)}
	 * @param userUniqueId unique user identifier.
	 * @return ConcreteUser object.
	 */
	public ConcreteUserV1 getUserByUniqueId( String userUniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserByUniqueId", userUniqueId);
		}
		
		ConcreteUserV1 cu = null;
		com.ibm.wps.puma.User pu = getPumaUserByUniqueId(userUniqueId);
		cu = (ConcreteUserV1)createUser( pu, 1 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserByUniqueId", cu);
		} 
		
		return cu;
	}
	
	/**
	 * Retrieves the complete information for one user.
	 * @deprecated Use {@link getUserByUniqueIdentifierV2(java.lang.String)}
	 * @param userUniqueId unique user identifier.
	 * @return ConcreteUser object.
	 */
	public ConcreteUser getUserByUniqueIdV2( String userUniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserByUniqueIdV2", userUniqueId);
		}
		
		ConcreteUser cu = getUserByDN( userUniqueId );
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserByUniqueIdV2", cu);
		} 
		
		return cu;
	}
	
	/**
	 * Retrieves the complete information for one user.
	 * @param userDN user distinguished name.
	 * @return ConcreteUser object.
	 */
	public ConcreteUser getUserByDN( String userDN )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserByDN", userDN);
		}
		
		ConcreteUser cu = null;
		com.ibm.wps.puma.User pu = getPumaUserByUniqueId(userDN);
		cu = (ConcreteUser)createUser( pu, 2 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserByDN", cu);
		} 
		
		return cu;
	}
	
	
	/**
	 * Retrieves all users whose attribute has the given value.
	 * @param attributeName attribute name.
	 * @param attributeValue attribute value.
	 * @return Vector of ConcreteUser objects.
	 */
	public Vector getUsersByAttribute( String attributeName, String attributeValue,
										List filter, String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {attributeName, attributeValue, filter, userIdType};
			traceLog.entry(4L, this,"getUsersByAttribute", args);
		}
		
		Vector vUsers = null;

		vUsers = userVectorFromPumaUserList( getPumaUsersByAttribute(attributeName, attributeValue,
																	 userIdType), 2) ;

		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUsersForGroupByUniqueId", vUsers);
		}
		
		return vUsers;
	}
	
	// numericUniqueId is the legacy unique id
	
	public String getUniqueIdentifierFromNumericUniqueId(long numericUniqueId) {

		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUniqueIdentifierFromNumericUniqueId", new java.lang.Long(numericUniqueId));
		}

		String uniqueIdentifier = null;
		
		HashMap dbConfig = getDatabaseConfiguration();
		if (dbConfig == null) {
			return uniqueIdentifier;
		}
		String dataSourceName = (String) dbConfig.get(DATABASE_DATASOURCE);
		
		try {
			Context ctx = new InitialContext();
			DataSource dataSource = (DataSource) ctx.lookup(dataSourceName);
			
			Connection connection = null;
			PreparedStatement querySQL = null;
			ResultSet results = null;

			try {
					connection = dataSource.getConnection();
					
					querySQL = connection.prepareStatement(SQL_QUERY_GET_NEW_UNIQUE_ID);
					
					querySQL.setLong(1, numericUniqueId);
					
					results = querySQL.executeQuery();
					
					while (results.next()) {
						uniqueIdentifier = results.getString(1);

						if (traceLog.isLoggable(16L)) {
							traceLog.trace(16L, this, "getUniqueIdentifierFromNumericUniqueId", 
								"found new id=" + uniqueIdentifier + " for old id=" + numericUniqueId);
							}
					}
			} catch (SQLException ex) {
					if (traceLog.isLoggable(8L)) {
					traceLog.exception(8L, this, "removeOfflinePortletInfo", ex);
					}
			} finally {
					if (querySQL != null) {
					try {
						querySQL.close();
					}
					catch (SQLException e) {
						//Nothing can be done										
					}
					
					}
					if (connection != null) {
					try {
						connection.close();
					}
					catch (SQLException e) {
						//Nothing can be done
					}
					}
			} 
		} catch (NamingException ex) {
			if (traceLog.isLoggable(8L)) {
				traceLog.exception(8L, this, "removeOfflinePortletInfo", ex);
			}
		}
				
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this, "getUniqueIdentifierFromNumericUniqueId", uniqueIdentifier);
		}

		return uniqueIdentifier;
	}

	public ConcreteUserV1 getUserByUniqueIdentifier(String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserByUniqueIdentifier", uniqueId);
		}
		
		ConcreteUserV1 cu = null;
		com.ibm.wps.puma.User pu = getPumaUserByUniqueIdentifier(uniqueId);
		cu = (ConcreteUserV1)createUser( pu, 1 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserByUniqueIdentifier", cu);
		} 
		
		return cu;
	}
	
	public ConcreteUser getUserByUniqueIdentifierV2(String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserByUniqueIdentifierV2", uniqueId);
		}
		
		ConcreteUser cu = null;
		com.ibm.wps.puma.User pu = getPumaUserByUniqueIdentifier(uniqueId);
		cu = (ConcreteUser)createUser( pu, 2 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserByUniqueIdentifierV2", cu);
		} 
		
		return cu;
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param groupName group name.
	 * @return Vector of ConcreteUserV1 objects.
	 * @deprecated Use {@link getUsersForGroupBySecurityNameV2(java.lang.String)}
	 */
	public Vector getUsersForGroupBySecurityName( String groupName, String realmAdminId ) {
		return getUsersForGroupBySecurityName(groupName, 1, realmAdminId);
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param groupName group name.
	 * @return Vector of ConcreteUser objects.
	 */
	public Vector getUsersForGroupBySecurityNameV2( String groupName, String realmAdminId ) {
		return getUsersForGroupBySecurityName(groupName, 2, realmAdminId);
	}
	
	/**
	 * Provides a simple Vector of all users in a group.  If the group has no users
	 * an empty Vector is returned.
	 * @param groupName group name.
	 * @param version of protocol.
	 * @return Vector of user objects.
	 */
	public Vector getUsersForGroupBySecurityName( String groupName, int version, String realmAdminId ) {
		
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUsersForGroupBySecurityName",
						   groupName, new Integer(version));
		} 
		
		com.ibm.wps.puma.Group pg = getPumaGroupBySecurityName(groupName, realmAdminId);
		Vector vUsers = null;
		if (pg != null) {
				try {
					vUsers = userVectorFromPumaUserList( pg.getUsers(), version );
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getUsersForGroupBySecurityName",
														wpse);
										
				}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUsersForGroupBySecurityName", vUsers);
		} 
		
		return vUsers;
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param uniqueGroupId unique group identifier.
	 * @return Vector of user objects.
	 * @deprecated Use {@link getUsersForGroupByUniqueIdentifier(java.lang.String)}
	 */
	public Vector getUsersForGroupByUniqueId( String uniqueGroupId )
	{
		return getUsersForGroupByUniqueId( uniqueGroupId, 1 );
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param uniqueGroupId unique group identifier.
	 * @return Vector of user objects.
	 * @deprecated Use {@link getUsersForGroupByUniqueIdentifierV2(java.lang.String)}
	 */
	public Vector getUsersForGroupByUniqueIdV2( String uniqueGroupId )
	{
		return getUsersForGroupByUniqueId( uniqueGroupId, 2 );
	}
	
	
	/**
	 * Provides a simple Vector of all users in a group.  If the group has no users
	 * an empty Vector is returned.
	 * @param uniqueGroupId unique group identifier.
	 * @param version of protocol.
	 * @return Vector of user objects.
	 * @deprecated Use {@link getUsersForGroupByUniqueIdentifier(java.lang.String, int)}
	 */
	public Vector getUsersForGroupByUniqueId( String uniqueGroupId, int version )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUsersForGroupByUniqueId", uniqueGroupId, 
							new Integer(version));
		} 
		
		com.ibm.wps.puma.Group pg = null;
	
		pg = getPumaGroupByUniqueId(uniqueGroupId);

		Vector vUsers = null;
		if (pg != null) {
				try {
					vUsers = userVectorFromPumaUserList( pg.getUsers(), version );
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getUsersForGroupByUniqueId",
														wpse);	
				}
		}
		
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUsersForGroupByUniqueId", vUsers);
		} 
		
		return vUsers;
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param uniqueGroupId unique group identifier.
	 * @return Vector of ConcreteUserV1 objects.
	 */
	public Vector getUsersForGroupByUniqueIdentifier( String uniqueGroupId )
	{
		return getUsersForGroupByUniqueIdentifier( uniqueGroupId, 1 );
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param uniqueGroupId unique group identifier.
	 * @return Vector of ConcreteUsers.
	 */
	public Vector getUsersForGroupByUniqueIdentifierV2( String uniqueGroupId )
	{
		return getUsersForGroupByUniqueIdentifier( uniqueGroupId, 2 );
	}
	
	/**
	 * Provides a simple Vector of all users in a group
	 * If the group has no users an empty Vector is returned.
	 * @param groupDN group identifier
	 * @return Vector of ConcreteUsers.
	 */
	public Vector getUsersForGroupByDN( String groupDN )
	{
		return getUsersForGroupByUniqueIdentifier( groupDN, 2 );    
	}
	
	/**
	 * Provides a simple Vector of all users in a group.
	 * If the group has no users an empty Vector is returned.
	 * @param uniqueGroupId unique group identifier.
	 * @param version of protocol.
	 * @return Vector of user objects.
	 */
	public Vector getUsersForGroupByUniqueIdentifier( String uniqueGroupId, int version )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUsersForGroupByUniqueIdentifier", uniqueGroupId,
							new Integer(version));
		}

		com.ibm.wps.puma.Group pg = getPumaGroupByUniqueIdentifier(uniqueGroupId);

		Vector vUsers = null;
		if (pg != null) {
				try {
					vUsers = userVectorFromPumaUserList( pg.getUsers(), version );
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getUsersForGroupByUniqueIdentifier", wpse);
				}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUsersForGroupByUniqueIdentifier", vUsers);
		}
		
		return vUsers;
	}
	
	/**
	 * Retrieves the complete information for one user given the user's numeric unique ID assigned by the
	 * the PUMA service.
	 * @param numericUniqueUserId Numeric unique ID.
	 * @return ConcreteUser object.
	 */
	public ConcreteUser getUserByPumaNumericUniqueId( long numericUniqueUserId ) {
		
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getUserByPumaNumericUniqueId", new java.lang.Long(numericUniqueUserId));
		}
		
		com.ibm.wps.puma.User pumaUser = getPumaUserByPumaNumericUniqueId (numericUniqueUserId);
		
		ConcreteUser cu = (ConcreteUser)createUser( pumaUser, 2 );
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getUserByPumaNumericUniqueId", cu);
		} 
		
		return cu;
	}
	
	/**
	 * Retrieves the complete information for a group given the group's numeric unique
	 * ID assigned by the PUMA service.
	 * @param numericUniqueGroupId Numeric unique ID.
	 * @return ConcreteGroup object.
	 */	
		
	public ConcreteGroup getGroupByPumaNumericUniqueId( long numericUniqueGroupId ) {
		
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getGroupByPumaNumericUniqueId", new java.lang.Long(numericUniqueGroupId));
		}
		
		ConcreteGroup cg = createGroup( getPumaGroupByUniqueId( Long.toString(numericUniqueGroupId) ) );

		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getGroupByPumaNumericUniqueId", cg);
		} 
		
		return cg;
	}
	
	/** Gets any user attribute given the user name and attribute name
	 * @param userId user name.
	 * @param attributeName attribute name.
	 * @return Vector of the attribute values.
	 */
	public Vector getAttribute(String userId, String attributeName) throws UserGroupInfoException {
		
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L, this, "getAttribute", userId, attributeName);
		}
		
		String errMsg = null;
		Vector vAttributes = new Vector();
		com.ibm.wps.puma.User user = getPumaUserBySecurityName(userId);
		if (user == null) {
			throw new UserGroupInfoException(utility.getMessage("user.notfound", userId));
		}
		UserManager um = getPumaUserManager();
		
		try {
			if (um instanceof WESUserManager) {
				WESUserManager wum = (WESUserManager) um;
				List lAttributes = wum.getMultiValuedAttribute(user, attributeName);
				
				vAttributes.addAll(lAttributes);
			} else {
				vAttributes.add(user.getAttribute(attributeName));
			}
		} catch (MemberNotFoundException e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getAttribute", e);	
				errMsg = "MemberNotFoundException: " + e.getMessage();
				throw new UserGroupInfoException(errMsg);
		} catch (InvalidMemberIdException e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getAttribute", e);
				errMsg="InvalidMemberIdException: " + e.getMessage();
				throw new UserGroupInfoException(errMsg);
		} catch (SchemaViolationException e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getAttribute", e);
				errMsg="SchemaViolationException:" + e.getMessage();
				throw new UserGroupInfoException(errMsg);					
		} catch (DataBackendException e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getAttribute", e);
				errMsg="DataBackendException:" + e.getMessage();
				throw new UserGroupInfoException(errMsg);		 
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L, this, "getAttribute", vAttributes);
		}
		
		return vAttributes;
	}
	
	/**
	* Retrieve the clear text password from LDAP.
	*/
	private final String retrieveLDAPPassword( String userLogin, String userIdType ) {
		
		if(traceLog.isLoggable(4L)){
			Object[] args = {userLogin, userIdType};
			traceLog.entry(4L, this,"retrieveLDAPPassword", args);
		}
		String attribName = null;
		String passwordString = null;
		
		// retrieve the clear text password from LDAP
		HashMap ldapConfig = getLDAPConfiguration();
		if (ldapConfig != null) {
		
			if(traceLog.isLoggable(4L)){
				HashMap loggedConfig = new HashMap(ldapConfig);
				loggedConfig.remove(LDAP_ADMIN_PASSWORD);
				traceLog.entry(4L, this,"ldapConfig", loggedConfig);
			}
			
			// a single LDAP server, plain ldap:// connection
			final String LDAPServer = "ldap://" + ldapConfig.get(LDAP_HOSTNAME) 
			 			+ ":" + ldapConfig.get(LDAP_PORT);
			
			Hashtable env = new Hashtable(11);
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
				
			env.put(Context.PROVIDER_URL, LDAPServer);
			
			// simple authentication
			env.put(Context.SECURITY_AUTHENTICATION,"simple");
			env.put(Context.SECURITY_PRINCIPAL, 
				(String) ldapConfig.get(LDAP_ADMIN_ID));
			env.put(Context.SECURITY_CREDENTIALS, 
				(String) ldapConfig.get(LDAP_ADMIN_PASSWORD));
			
			DirContext ctx = null;
			try {
				
				ctx = new InitialDirContext(env);
				// Create array with attribute IDs you want to retrieve
				env = null; // no longer needed					
				String[] attrIDs = { "userpassword" };
						
				if ("WEBSERVICE_REALM_QUALIFIED".equalsIgnoreCase(userIdType)) {
					
					UserManager um = getPumaUserManager();
					if (um instanceof WESUserManager) {
						WESUserManager wum = (WESUserManager) um;																									  

						Attributes userAttribs = ctx.getAttributes(wum.prepareDN(userLogin), attrIDs);
						// got one user, now check password
				
						Attribute attr = userAttribs.get("userpassword");							
					
						for (NamingEnumeration e = attr.getAll(); e.hasMore();) {
							// only one entry
							Object value = e.next();
							if (attr.getID().equals("userpassword")) {
								byte[] passwordBytes = (byte[])value;
								passwordString = new String(passwordBytes);
							}
						}
						
					} else {
						if (traceLog.isLoggable(8L)) {
							traceLog.trace(8L, this, "retrieveLDAPPassword", utility.getMessage("multiRealmInWEA"));
						}
					}
				} else {

					Attributes matchAttrs = new BasicAttributes(true);
					
 					matchAttrs.put(new BasicAttribute("userpassword"));
 					matchAttrs.put(new BasicAttribute(getUserDefaultSearchAttribute(), userLogin));
 		
					NamingEnumeration answer = ctx.search(
						(String) ldapConfig.get(LDAP_USER_BASE_DN), 
						matchAttrs, 
						attrIDs);
				
					if (answer.hasMore()) {
						// got one user, now check password
					do {
						SearchResult sr = (SearchResult) answer.next();
					
						// get attributes
						Attributes resultsAttrib = sr.getAttributes();
				
						// find the user password attribute
						NamingEnumeration ae = resultsAttrib.getAll();
										
						while (ae.hasMore()) {
							Attribute attr = (Attribute) ae.next();
							for (NamingEnumeration e = attr.getAll(); e.hasMore();) {
							// only one entry
								Object value = e.next();
								if (attr.getID().equals("userpassword")) {
									byte[] passwordBytes = (byte[])value;
									passwordString = new String(passwordBytes);
								}
						
							}
						}
					} while (answer.hasMore());
					}
				}	
			} catch (Exception e) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"retrieveLDAPPassword", e);
			} finally {
				if (ctx != null) {
					try {
						ctx.close();
					} catch (NamingException e) {
						// Nothing can be done
					}
				}
			}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"retrieveLDAPPassword", passwordString != null ? "********" : null);
		}
		
		return passwordString;
	}
    
	
	/**
	 * Create vector of ConcreteGroups from a list of WPS Groups
	 */
	private Vector groupVectorFromPumaGroupList( List vPumaGroups ) {
		
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"groupVectorFromPumaGroupList", vPumaGroups);
		}
		
		Vector vGroups = null;
		if (vPumaGroups != null) {
					vGroups = new Vector(vPumaGroups.size());
					Iterator iPumaGroups = vPumaGroups.iterator();
					while (iPumaGroups.hasNext()) {
						com.ibm.wps.puma.Group pumaGroup = (com.ibm.wps.puma.Group)iPumaGroups.next();
						vGroups.add( createGroup(pumaGroup) );
					}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"groupVectorFromPumaGroupList", vGroups);
		}
		
		return vGroups;
	}
	
	/**
	 * Create vector of ConcreteUsers from a list of WPS Users
	 */
	private Vector userVectorFromPumaUserList( List vPumaUsers, int version ) {
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"userVectorFromPumaUserList", vPumaUsers,
									new Integer(version));
		}

		Vector vUsers = null;
		if (vPumaUsers != null) {

			vUsers = new Vector(vPumaUsers.size());
			Iterator iPumaUsers = vPumaUsers.iterator();
			while (iPumaUsers.hasNext()) {
				com.ibm.wps.puma.User pumaUser = (com.ibm.wps.puma.User)iPumaUsers.next();
				vUsers.add( createUser(pumaUser, version) );
			}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"groupVectorFromPumaUserVector", vUsers);
		}
		
		return vUsers;
	}
		
	/**
	* Form the user object from the PUMA result.
	*/
	private ConcreteMember createUser( com.ibm.wps.puma.User pumaUser , int version) {
		
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"createUser", pumaUser, 
									new Integer(version));
		}
		
		ConcreteMember cu = null;
		if (pumaUser != null) {
				String securityName = null;
				try {
					securityName = pumaUser.getUid();
					String dn = ((Principal)pumaUser).getId();
					String uniqueId = ((Principal)pumaUser).getMember().getMemberIdentifier().getMemberUniqueId();
					String language = null;

					if (traceLog.isLoggable(16L)){
						traceLog.trace(16L, this,"createUser", utility.getMessage("user.version",
										String.valueOf(version)));
					}
					
					if (version == 1) {
						cu = new ConcreteUserV1(securityName, dn, uniqueId);
					} else {
						
						Locale[] preferredLocale = pumaUser.getPreferredLanguage();
						
						if (preferredLocale != null && preferredLocale.length != 0) {
							language = preferredLocale[0].toString();
						}
						
						cu = new ConcreteUser(securityName, dn, uniqueId, language);
					}
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"createUser", wpse);
				}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"createUser", cu);
		}
			
		return cu;
	}
	
	/**
	* Create a ConcreteGroup from a WPS Group
	*/
	private ConcreteGroup createGroup( com.ibm.wps.puma.Group pumaGroup ) {
		
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"createGroup", pumaGroup);
		}

		ConcreteGroup cg = null;
		if (pumaGroup != null) {

			try	{
				String securityName = pumaGroup.getCommonName();
				String dn = pumaGroup.getId();
				String uniqueId =  pumaGroup.getMember().getMemberIdentifier().getMemberUniqueId();

				if (securityName == null) {
					
					if( traceLog.isLoggable(16L) )
						traceLog.trace(16L, this, "createGroup", utility.getMessage("fix.groupname"));
					
					GroupManager gm = getPumaGroupManager();
					pumaGroup = (com.ibm.wps.puma.Group) gm.findById(pumaGroup.getObjectID());
					securityName = pumaGroup.getCommonName();
				}
				
				cg = new ConcreteGroup(securityName, dn, uniqueId);
	
			} catch (WpsException wpse) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"createGroup", wpse);
			}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"createGroup", cg);
		}
		
		return cg;
	}
	
	/**
	 * Retrieve the portal Puma representation of the user.  
	 */
	private com.ibm.wps.puma.User getPumaUserBySecurityName( String securityName )
	{
		return getPumaUserBySecurityName(securityName, "WEBSERVICE_DEFAULT");
	}
	
	private com.ibm.wps.puma.User getPumaUserBySecurityName( String securityName, String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {securityName, userIdType};
			traceLog.entry(4L, this,"getPumaUserBySecurityName", args);
		}
		
		boolean realmAware = false;
		
		if ("WEBSERVICE_REALM_QUALIFIED".equalsIgnoreCase(userIdType)) {
			realmAware = true;
		}
		
		com.ibm.wps.puma.User user = null;
		List vUsers = null;
		UserManager um = getPumaUserManager();
		
		if (realmAware) {

			if (um instanceof WESUserManager) {
				WESUserManager wum = (WESUserManager) um;
				if (wum != null) {
					try {
						String myDN = wum.prepareDN(securityName);
						user = (com.ibm.wps.puma.User) ((UserManager)wum).findById(myDN);
					}catch (MemberNotFoundException e) {
						if( traceLog.isLoggable(8L))
							traceLog.exception(8L, this,"getPumaUserBySecurityName", e);
					}
					catch (InvalidMemberIdException e) {
						if( traceLog.isLoggable(8L))
							traceLog.exception(8L, this,"getPumaUserBySecurityName", e);
					}
					catch (SchemaViolationException e) {
						if( traceLog.isLoggable(8L))
							traceLog.exception(8L, this,"getPumaUserBySecurityName", e);
					}
					catch (DataBackendException e) {
						if( traceLog.isLoggable(8L))
							traceLog.exception(8L, this,"getPumaUserBySecurityName", e);
					}
				}
			} else {
				// user cannot be found since the name is realm qualified
				if( traceLog.isLoggable(8L) ) {
					traceLog.trace(8L, this, "getPumaUserBySecurityName", utility.getMessage("multiRealmInWEA"));
				}
			}
		
		} else {
		
			if (um != null) {
				try {
					vUsers = um.findByAttribute( getUserDefaultSearchAttribute(), securityName);
				} catch (Exception e) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getPumaUserBySecurityName", e);
				}
				if (vUsers == null || vUsers.size() == 0) {
					if( traceLog.isLoggable(8L) ) {
							traceLog.trace(8L, this, "getPumaUserBySecurityName", utility.getMessage("user.notfound", securityName));
					}	
				} else {
					if (vUsers.size() > 1) {
						if( traceLog.isLoggable(8L) ) {
							traceLog.trace(8L, this, "getPumaUserBySecurityName", 
											utility.getMessage("multiple.users", securityName) );
						}
					} else {
						// exactly one user
						 user = (com.ibm.wps.puma.User) vUsers.get(0);
					}
				}
			}
		}

		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaUserBySecurityName", user);
		} 
		
		return user;
	}

	/**
	 * Retrieve the portal Puma representation of the user given its unique ID.  
	 */
	private com.ibm.wps.puma.User getPumaUserByUniqueId( String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getPumaUserByUniqueId", uniqueId);
		}
		
		com.ibm.wps.puma.User user = null;
		UserManager um = getPumaUserManager();

		if (um != null) {
				try {
					user = (com.ibm.wps.puma.User)um.findById( uniqueId );
					if (user == null && traceLog.isLoggable(8L) )
						traceLog.trace(8L, this, "getPumaUserByUniqueId", utility.getMessage("user.notfound", uniqueId));
				// unchecked exceptions from PUMA are logged and execution continues
				} catch (RuntimeException e) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this, "getPumaUserByUniqueId", e);
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getPumaUserByUniqueId", wpse);
				} 
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaUserByUniqueId", user);
		}
		
		return user;
	}

	/**
	 * Retrieve the portal Puma representation of the user given its unique identifier.  
	 */
	private com.ibm.wps.puma.User getPumaUserByUniqueIdentifier( String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getPumaUserByUniqueIdentifier", uniqueId);
		}
		
		UserManager um = getPumaUserManager();
		com.ibm.wps.puma.User user = null;

		if (um != null) {
			user = getPumaUserByUniqueId( getDNByUniqueIdentifier(uniqueId) );
			if (user == null && traceLog.isLoggable(8L) )
				traceLog.trace(8L, this, "getPumaUserByUniqueIdentifier", utility.getMessage("user.notfound", uniqueId));
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaUserByUniqueIdentifier", user);
		}
		
		return user;
	}

	/**
	 * Retrieve the portal Puma representation of the user given its Puma unique ID.  
	 * The Puma unique user ID is here called <code>numericUniqueId</code>.
	 */
	private com.ibm.wps.puma.User getPumaUserByPumaNumericUniqueId (long numericUniqueId) {
		
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getPumaUserByPumaNumericUniqueId", new java.lang.Long(numericUniqueId));
		}
		
		UserManager um = getPumaUserManager();
		com.ibm.wps.puma.User user = null;
		if (um != null) {
			try {
				String oid = Long.toString(numericUniqueId);
					user = (com.ibm.wps.puma.User)um.findById( oid );
					if (user == null && traceLog.isLoggable(8L) )
						traceLog.trace(8L, this, "getPumaUserByPumaNumericUniqueId", utility.getMessage("user.notfound", String.valueOf(numericUniqueId)));
			} catch (WpsException wpse) {
				if( traceLog.isLoggable(8L))
					traceLog.exception(8L, this,"getPumaUserByPumaNumericUniqueId", wpse);
			}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaUserByPumaNumericUniqueId", user);
		}
		
		return user;

	}

	private List getPumaUsersByAttribute( String attributeName, String attributeValue,
										  String userIdType)
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {attributeName, attributeValue, userIdType};
			traceLog.entry(4L, this,"getPumaUsersByAttribute", args);
		}
		
		com.ibm.wps.puma.User user = null;
		List vUsers = null;
		UserManager um = getPumaUserManager();
		
		if (um != null) {
				try {
					vUsers = um.findByAttribute(attributeName, attributeValue);
				} catch (Exception e) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getPumaUsersByAttribute", e);
				}
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaUsersByAttribute", user);
		} 
		
		return vUsers;
	}	
	
	/**
	 * Retrieve the portal Puma groups whose security name matches the pattern.
	 */
	private List getPumaGroupsBySecurityNamePattern( String securityNamePattern, String realmAdminId )
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {securityNamePattern, realmAdminId};
			traceLog.entry(4L, this,"getPumaGroupsBySecurityNamePattern", securityNamePattern);
		} 
		
		List vGroups = null;
		
		// if realm is qualified
		// (if security name contains "@" then use security name to find member service group)		
		boolean realmAware = false;
		final int notPresent = -1;
		int atSign = securityNamePattern.indexOf('@');
		
		if (atSign != notPresent) {
			realmAware = true;
		}
		
		GroupManager gm = getPumaGroupManager();
		UserManager um = getPumaUserManager();
		
		if (realmAware) {
			
			if ((Object) gm instanceof WESGroupManager && um instanceof WESUserManager) {
			
				WESGroupManager wgm = (WESGroupManager) (Object) gm;
				WESUserManager wum = (WESUserManager) um;
			
				com.ibm.wps.puma.User requester = getPumaUserBySecurityName(realmAdminId);
				
				if (wgm != null) {
					try {
						String patternDN  = wum.prepareDN(securityNamePattern);
						String patternRealmId = wgm.getMyRealmId(patternDN);
						String patternShortName = securityNamePattern.substring(0, atSign);
						vGroups = wgm.findByAttribute(PUMA_GROUP_SECURITY_NAME_ATTRIBUTE, patternShortName,
														patternRealmId, requester);
						if (vGroups == null && traceLog.isLoggable(8L) ) {
							traceLog.trace(8L, this, "getPumaGroupsBySecurityNamePattern", 
											utility.getMessage("group.notfound", securityNamePattern));
						}
						
					} catch (Exception e) {
						if( traceLog.isLoggable(8L)) {
							traceLog.exception(8L, this,"getPumaGroupsBySecurityNamePattern", e);
						}
					
						if (e instanceof RuntimeException) {
							vGroups = new Vector();
						}
					}
				}
			} else {
				if( traceLog.isLoggable(8L) )
					traceLog.trace(8L, this, "getPumaGroupsBySecurityNamePattern", utility.getMessage("multiRealmInWEA"));
			}
		} else {
			
			if (gm != null) {
				try {
					vGroups = gm.findByAttribute(PUMA_GROUP_SECURITY_NAME_ATTRIBUTE, securityNamePattern);
					if (vGroups == null && traceLog.isLoggable(8L) ) {
						traceLog.trace(8L, this, "getPumaGroupsBySecurityNamePattern", 
										utility.getMessage("group.notfound", securityNamePattern));
					}
				} catch (Exception e) {
					if( traceLog.isLoggable(8L)) {
							traceLog.exception(8L, this,"getPumaGroupsBySecurityNamePattern", e);
					}
					
					if (e instanceof RuntimeException) {
							vGroups = new Vector();
					}
				}
			}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaGroupsBySecurityNamePattern", vGroups);
		}

		return vGroups;
	}
	
	/**
	 * Retrieve the portal Puma representation of the group.  
	 */
	private com.ibm.wps.puma.Group getPumaGroupBySecurityName( String securityName, String realmAdminId )
	{
		if(traceLog.isLoggable(4L)){
			Object[] args = {securityName, realmAdminId};
			traceLog.entry(4L, this,"getPumaGroupBySecurityName", args);
		}
		
		com.ibm.wps.puma.Group group = null;
		List vGroups = null;
		vGroups = getPumaGroupsBySecurityNamePattern(securityName, realmAdminId);

		if (vGroups != null) {
				if (vGroups.size() != 1) {
					if( traceLog.isLoggable(8L) ) {
						traceLog.trace(8L, this, "getPumaGroupBySecurityName", 
										utility.getMessage("multiple.groups", securityName) );
					}
				} else { 
					group = (com.ibm.wps.puma.Group) vGroups.get(0); 
				}
		} 
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaGroupBySecurityName", group);
		}
		
		return group;
	}
	
	/**
	 * Retrieve the portal Puma representation of the group given its unique ID.  
	 */
	private com.ibm.wps.puma.Group getPumaGroupByUniqueId( String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getPumaGroupByUniqueId", uniqueId);
		}
		
		com.ibm.wps.puma.Group group = null;
		GroupManager gm = getPumaGroupManager();
		
		if (gm != null) {
				try {
					group = (com.ibm.wps.puma.Group) gm.findById( uniqueId );
					if (group == null) {
						if( traceLog.isLoggable(8L) ) {
							traceLog.trace(8L, this, "getPumaGroupByUniqueId", 
							utility.getMessage("group.notfound", uniqueId) );
						}
					}	
				// unchecked exceptions from PUMA are logged and execution continues
				} catch (RuntimeException e) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getPumaGroupByUniqueId", e);
				} catch (WpsException wpse) {
					if( traceLog.isLoggable(8L))
						traceLog.exception(8L, this,"getPumaGroupByUniqueId", wpse);
				}
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaGroupByUniqueId", group);
		}
		
		return group;
	}
	
	/**
	 * Retrieve the portal Puma representation of the group given its unique identifier.  
	 */
	private com.ibm.wps.puma.Group getPumaGroupByUniqueIdentifier( String uniqueId )
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getPumaGroupByUniqueIdentifier", uniqueId);
		}
		
		com.ibm.wps.puma.Group group = null;
		GroupManager gm = getPumaGroupManager();
		
		if (gm != null) {
			group = getPumaGroupByUniqueId( getDNByUniqueIdentifier(uniqueId) );
			if (group == null) {
				if( traceLog.isLoggable(8L) ) {
					traceLog.trace(8L, this, "getPumaGroupByUniqueIdentifier", utility.getMessage("group.notfound", uniqueId) );
				}
			}
		}	
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getPumaGroupByUniqueIdentifier", group);
		}
		
		return group;
	}
	
	private UserManager getPumaUserManager() {
		
		// always get the current instance of the user manager
		PumaService ps =
			(PumaService) ServiceManager
				.getService(PumaService.class, true);
		UserManager um = ps.userManagerInstance();
		
		if (um == null) {
			if( traceLog.isLoggable(8L) ) {
				traceLog.trace(8L, this, "getPumaUserManager", utility.getMessage("no.usermanager") );
			}
		}
		
		return um;
	}

	private GroupManager getPumaGroupManager() {
		
		// always get the current instance of the group manager
		PumaService ps =
			(PumaService) ServiceManager
				.getService(PumaService.class, true);
		GroupManager gm = ps.groupManagerInstance();
		
		if (gm == null) {
			if( traceLog.isLoggable(8L) ) {
				traceLog.trace(8L, this, "getPumaGroupManager", utility.getMessage("no.groupmanager") );
			}
		}
			
		return gm;
	}
	
	private String getDNByUniqueIdentifier(String uniqueId) {
		
		String dn = null;
		
		if (traceLog.isLoggable(4L)){
			traceLog.entry(4L,"getDNByUniqueIdentifier", uniqueId);
		} 
		
		// get dn from member service
		try {
			com.ibm.websphere.wmm.datatype.Member member = getMemberServiceEjb().getMember(MemberIdentifierFactory.getInstance(null, uniqueId), null);
			if (member != null) {
				MemberIdentifier mi = member.getMemberIdentifier();
				if (mi != null && mi instanceof BaseMemberIdentifierData) {
					dn = ((BaseMemberIdentifierData)mi).getMemberDN();
				}
			}
			
		} catch (RemoteException e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this,"getDNByUniqueIdentifier", e);
		} catch (WMMException e) {
			if( traceLog.isLoggable(8L))
				traceLog.exception(8L, this,"getDNByUniqueIdentifier", e);
		}
		
		if (traceLog.isLoggable(4L)){
			traceLog.exit(4L,"getDNByUniqueIdentifier", dn);
		} 
		
		return dn;
	}
	
	private HashMap getLDAPConfiguration()
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getLDAPConfiguration");
		}
		
		HashMap rtnMap = new HashMap();
  		
  		try {
			// parse the wmm.xml file for the ldap hostname, ldap port,
			// ldap user base DN, ldap userid and admin password (encrypted)
  			
			Document doc = getWMSXMLDocument();
			
			// ldap repository tag name
			String tag = "ldapRepository";
			Hashtable parms = getAttributes(doc, tag);
			
			if (!parms.isEmpty()) {
				// only gather the LDAP information if the ldapType = 0
				if ("0".equalsIgnoreCase((String)parms.get("ldapType"))) {
					String adminId = (String) parms.get("adminId");
					String adminPwd = (String) parms.get("adminPassword");
					String adminPassword = wmm_crypt.decrypt( adminPwd, null );
					String host = (String) parms.get("ldapHost");
					String port = (String) parms.get("ldapPort");
					String base = getUserSearchBase(doc, "supportedMemberType");
					
					if (host != null) {
						rtnMap.put(LDAP_HOSTNAME, host);
					}
					
					if (port != null) {
						rtnMap.put(LDAP_PORT, port);
					}
					
					if (base != null) {
						rtnMap.put(LDAP_USER_BASE_DN, base);
					}
					
					if (adminId != null) {
						rtnMap.put(LDAP_ADMIN_ID, adminId);
					}
					
					if (adminPassword != null) {
						rtnMap.put(LDAP_ADMIN_PASSWORD, adminPassword);
					}			
				}
			}	
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
			traceLog.exception(8L, this,"getLDAPConfiguration", e);
		}
		
		if(traceLog.isLoggable(4L)){
			HashMap loggedConfig = new HashMap(rtnMap);
			loggedConfig.remove(LDAP_ADMIN_PASSWORD);
			traceLog.exit(4L, this,"getLDAPConfiguration", loggedConfig);
		} 
		
		if (rtnMap.isEmpty()) {
			return null;
		}
		
		return rtnMap;
	}
	
 	private HashMap getDatabaseConfiguration()
	{
		if(traceLog.isLoggable(4L)){
			traceLog.entry(4L, this,"getDatabaseConfiguration");
		}
		
		HashMap rtnMap = new HashMap();
  		
  		try {
			// parse the wmm.xml file for the WMM configuration file location,
			// then wmm_DB.xml next to it for the database datasource name
  			
			Document doc = getWMSXMLDocument();
			
			// WMM configuration file name tag
			String tag = "wmm";
			Hashtable parms = getAttributes(doc, tag);
			String attributesFileString = (String) parms.get("configurationFile");			
			File attributesFile = new File(attributesFileString);
			File wmmDBFile = new File(attributesFile.getParentFile(), "wmm_DB.xml");
			
			 FileInputStream fis = new FileInputStream(wmmDBFile);
			 Document wmmDBDoc = null;
			 try {
				 DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				 dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 DocumentBuilder db = dbFactory.newDocumentBuilder();
				 wmmDBDoc = db.parse(fis);
			 } finally {
				 fis.close();
			 }
			 
			 // database datasource tag name
			 tag = "databaseRepository";
			 Hashtable dbParams = getAttributes(wmmDBDoc, tag);
			 String dataSource = (String) dbParams.get("dataSourceName");
			 			
			if (dataSource != null) {
				rtnMap.put(DATABASE_DATASOURCE, dataSource);
			}			
		} catch (Exception e) {
			if( traceLog.isLoggable(8L))
			traceLog.exception(8L, this,"getDatabaseConfiguration", e);
		}
		
		if(traceLog.isLoggable(4L)){
			traceLog.exit(4L, this,"getDatabaseConfiguration", rtnMap);
		} 
		
		if (rtnMap.isEmpty()) {
			return null;
		}
		
		return rtnMap;
	}
	
	private Document getWMSXMLDocument() throws FactoryConfigurationError,
										ParserConfigurationException, 
										SAXException, IOException {
		 // opens stream to the wmm.xml file from the classpath.
		 InputStream is = UserGroupInfoWebServiceImplServer.class.getClassLoader().getResourceAsStream("wmm//wmm.xml");
		 
		 // parses the xml file
		 Document doc = null;
		 try {
			 DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			 dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 DocumentBuilder db = dbFactory.newDocumentBuilder();
			 doc = db.parse(is);
		 } finally {
			 if (is != null) {
				 is.close();
			 }
		 }
		 return doc;		
	}
	
	private Hashtable getAttributes(Document node, String tag) throws Exception {
		Hashtable rtnMap = new Hashtable();
		
		boolean found = false;
		NamedNodeMap attrs = null;
		
		NodeList nList = node.getElementsByTagName(tag);
		
		for( int i=0; i < nList.getLength() && found == false ; i++) {
			if (nList.item(i).getNodeName().equals(tag)) {
				found = true;
				attrs = nList.item(i).getAttributes();
				
				for( int j=0; j < attrs.getLength(); j++) {
					Node aNode = attrs.item(j);
					rtnMap.put(aNode.getNodeName(), aNode.getNodeValue());
				}
			}
		}
		
		return rtnMap;
	}
	
	public MemberService getMemberServiceEjb() {
			if (memberService != null) {
				return memberService;
			}
			try {	
				// Get MemberServiceBean reference.
				MemberServiceHome msHome = (MemberServiceHome) Naming.lookup( null, "ejb/MemberServiceHome" );
				if ( msHome != null ) {
					memberService = msHome.create();
				}
			} catch (CreateException e) {
				if (traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "getMemberServiceEjb", e);
				
			} catch (RemoteException e) {
				if (traceLog.isLoggable(8L))
					traceLog.exception(8L, this, "getMemberServiceEjb", e);
			}

		return memberService;
	}
	
	/* 
	 * Returns the "defaultParentMember" attribute of the first <tag name="Person" ...>
	 * element, the base DN to search for user information.
	 */
	private String getUserSearchBase(Document node, String tag) {
		String rtn = null;
		
		NodeList nList = node.getElementsByTagName(tag);
		
		for(int i = 0; i < nList.getLength(); i++) {
			Node n = nList.item(i);
			NamedNodeMap attr = n.getAttributes();
			Node nTag = attr.getNamedItem("name");
			if (nTag != null) {
				if ("Person".equals(nTag.getNodeValue())) {
					Node searchNode = attr.getNamedItem("defaultParentMember");
					if (searchNode != null) {
						return searchNode.getNodeValue();
					}
				}
			} 
		} 
		
		return rtn;		
	}
	
	private String getUserDefaultSearchAttribute() {
		String searchAttr = getPumaUserManager().getDefaultSearchAttribute();
		if (searchAttr.equalsIgnoreCase("cn")) {
			return "uid";
		}	
		return searchAttr;
	}
	
}
