/*
 * Wraps an LDAP user and group service behind one lazily created singleton and keeps the control
 * database's client and group rows in step with what that directory reports. Each directory call
 * first builds a UserGroupInfo from the static factory and logger that the singleton's constructor
 * sets up. It is logged in either with the configured administrative credentials or with a
 * client's single-sign-on token, so getSingleInstance must have run before the static helpers can
 * reach the directory. Lookups trace and swallow directory failures, returning null or an empty
 * list, while most create, delete and alter methods throw UserGroupInfoException when no
 * UserGroupInfo can be made. A group whose security name starts with the configured prefix counts
 * as a DB2e group, and getDB2eGroup, getClients and the insertDSYCTLDB methods use that rule to
 * insert, migrate or relink control-database rows.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.logging.FileHandler;
import com.ibm.logging.Gate;
import com.ibm.logging.Handler;
import com.ibm.logging.Logger;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.common.DSYProperties;
import com.ibm.mobileservices.common.Messages;
import com.ibm.pvc.ent.us.EntryNotFoundException;
import com.ibm.pvc.ent.us.Member;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfo;
import com.ibm.pvc.ent.us.UserGroupInfoException;
import com.ibm.pvc.ent.us.UserGroupInfoFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

public class WPSLDAPServices {

	private static final String CLASSNAME = WPSLDAPServices.class.getSimpleName();
	/**
	 * Set once by getSingleInstance and left null if construction threw, so a later call tries to
	 * build it again.
	 */
	private static WPSLDAPServices singleInstance;
	/**
	 * Shared by the static and instance methods alike; it stays null until the constructor runs,
	 * and any getUserGroupInfo call made before that fails inside its try block and returns null.
	 */
	private static UserGroupInfoFactory ugiFactory = null;
	/**
	 * Static so that every UserGroupInfo made by either getUserGroupInfo overload writes to the
	 * same UserServices log that startLogging configured.
	 */
	private static transient Logger logger;
	private transient FileHandler logFile;
	public static final String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	/**
	 * Synchronized so that two threads racing on the first call cannot both run the constructor,
	 * which would replace the shared factory and logger a second time.
	 */
	public static synchronized WPSLDAPServices getSingleInstance() {
		if (singleInstance == null) {
			try {
				singleInstance = new WPSLDAPServices();
			} catch (Exception e) {
				if (DSYUtilities.tracingException()) {
					DSYUtilities.traceException(CLASSNAME, "getSingleInstance", e);
				}
				// Returning null rather than rethrowing leaves singleInstance unset, so callers
				// must check for null and the next call retries construction.
				singleInstance = null;
			}
		}
		return singleInstance;
	}

	private WPSLDAPServices() {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "constructor", null);
		// The factory is stored in a static field, which is why the static helpers such as
		// getAdminUserGroupInfo depend on this constructor having run first.
		WPSLDAPServices.ugiFactory = new UserGroupInfoFactory();
		// Assigns the static logger that createUserGroupInfo receives below; the factory and
		// logger are set together here so that neither is used without the other.
		this.startLogging();
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "constructor", null);
	}

	/**
	 * Both getProperties overloads start from this set, so the SOAP router setting is the one key
	 * every UserGroupInfo is initialized with, whichever login is used.
	 */
	private static Properties initProperties() {
		Properties props = new Properties();
		props.setProperty("WEBSERVICE_SOAP_ROUTER", DSYLDAPProperties.getSingleInstance()
				.getRouter());
		return props;
	}
	/**
	 * Username and password login; only the username is traced, and the password stays out of the
	 * trace.
	 */
	private static Properties getProperties(String username, String password) {
		Properties props = initProperties();
		props.setProperty("WEBSERVICE_HTTP_USERNAME", username);
		props.setProperty("WEBSERVICE_HTTP_PASSWORD", password);

		if (DSYUtilities.tracingInfo()) {
			DSYUtilities.traceInfo(CLASSNAME, "getProperties",
					new StringBuffer().append("WEBSERVICE_HTTP_USERNAME=").append(
							username).toString());
		}
		return props;
	}

	/**
	 * Single-sign-on login: the token takes the place of a username and password, and only the
	 * router is traced.
	 */
	private Properties getProperties(String ltpaToken) {
		Properties props = initProperties();
		props.setProperty("WEBSERVICE_HTTP_SSO_TOKEN", ltpaToken);

		if (DSYUtilities.tracingInfo()) {
			// the SSO token is kept out of the trace
			DSYUtilities.traceInfo(CLASSNAME, "getProperties",
					new StringBuffer().append("WEBSERVICE_SOAP_ROUTER=").append(
							props.getProperty("WEBSERVICE_SOAP_ROUTER")).toString());
		}
		return props;
	}

	/**
	 * Reads the administrative credentials from DSYLDAPProperties on every call, so each admin
	 * operation builds a fresh, separately logged-in UserGroupInfo instead of reusing one.
	 */
	public static UserGroupInfo getAdminUserGroupInfo() {
		return getUserGroupInfo(DSYLDAPProperties.getSingleInstance().getUsername(), DSYLDAPProperties.getSingleInstance().getPassword());
	}

	/**
	 * Creates a web service UserGroupInfo logged in with the given credentials.
	 */
	private static UserGroupInfo getUserGroupInfo(String username, String password) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getUserGroupInfo", new Object[] {username});
		// Stays null if either creation or initialize throws, and that null is the failure signal
		// every caller checks for.
		UserGroupInfo ugi = null;
		try {
			// The logger passed here is the static one from startLogging, so it is null until the
			// singleton has been constructed.
			ugi = WPSLDAPServices.ugiFactory.createUserGroupInfo(1,
					logger);

			// Initialization happens after creation, and if it throws, the created but
			// uninitialized instance is thrown away because ugi is never returned from the catch
			// path.
			ugi.initialize(getProperties(username, password));
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUserGroupInfo", exc);
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUserGroupInfo",
						new StringBuffer().append("failed to create UserGroupInfo(").append(username)
								.append(") instance").toString());
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getUserGroupInfo", new Object[] {ugi});
		return ugi;
	}

	/**
	 * Instance method, but it uses only the static factory and logger, so it behaves the same on
	 * whichever instance calls it.
	 */
	public UserGroupInfo getUserGroupInfo(String ltpaToken) {
		// the SSO token is kept out of the trace
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getUserGroupInfo", null);
		UserGroupInfo ugi = null;
		try {
			ugi = WPSLDAPServices.ugiFactory.createUserGroupInfo(1,
					logger);

			// If the token is stale or rejected and initialize throws, the method returns null and
			// the caller sees the same result as a failed creation.
			ugi.initialize(getProperties(ltpaToken));
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUserGroupInfo", exc);
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUserGroupInfo",
						"failed to create UserGroupInfo(SSO token) instance");
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getUserGroupInfo", new Object[] {ugi});
		return ugi;
	}

	/**
	 * Builds the log path from the Trace.Path setting, attaches a file handler to a new logger and
	 * switches logging on; the constructor calls it once.
	 */
	private Logger startLogging() {
		// This default survives only if reading Trace.Path throws; a Trace.Path that reads as an
		// empty string replaces it with "" and leaves the file name relative.
		String logfileName = File.separator;// default to root path
		try {
			logfileName = ((DSYProperties) DSYGdfltProperties.getSingleInstance()).getString(
					"Trace.Path", "");
		} catch (Exception e) { //IGNORE EXCEPTION since if something is invalid then we should
			// use the default
		}
		// Appends a separator only when the path lacks one, so "/var/trace" becomes "/var/trace/"
		// plus the file name, while "/var/trace/" is used as it is.
		if (logfileName.length() != 0 && !logfileName.endsWith("/") && !logfileName.endsWith("\\")) {
			logfileName = new StringBuffer().append(logfileName).append(File.separator).toString();
		}
		// Worked cases: Trace.Path "/var/trace" gives "/var/trace/UserServices.log"; an exception
		// while reading keeps File.separator, giving "/UserServices.log" on a Unix system.
		logfileName = new StringBuffer().append(logfileName).append("UserServices.log").toString();

		// Replaces the static logger, so UserGroupInfo instances created afterwards log to this
		// logger's handler.
		logger = new Logger("UserServices", "UserServices Logger");

		logFile = new FileHandler("LogFile", "UserServices LogFile");
		logFile.setFileName(logfileName);
		// The handler is attached before isLogging is set, so logging starts with its file
		// destination already in place.
		logger.addHandler(logFile);
		((Gate) logger).isLogging = true;

		return logger;
	}

	private void stopLogging() {
		((Handler) logFile).stop();
	}

	/**
	 * Package-private test shared by insertDSYCTLDBGroup and validateLDAPUser: a null group or a
	 * group without a security name is never a DB2e group.
	 */
	static boolean isDB2eGroup(com.ibm.pvc.ent.us.Group ldapGroup) {
		// The prefix is read from configuration on every call, so a change to it takes effect
		// without restarting.
		final String DSYPREFIX = DSYLDAPProperties.getSingleInstance().getPrefix();
		if (ldapGroup != null && ((Member) ldapGroup).getSecurityName() != null
				&& ((Member) ldapGroup).getSecurityName().startsWith(DSYPREFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Records an LDAP group in the control database and returns the stored LDAPGroup; a group
	 * without the DB2e prefix gets null and leaves the database untouched.
	 */
	public static LDAPGroup insertDSYCTLDBGroup(Connection conToCtldb, com.ibm.pvc.ent.us.Group ldapGroup)
			throws SQLException {
		if (!WPSLDAPServices.isDB2eGroup(ldapGroup)) {
			return null;
		}
		// In migration mode a control-database group of the same name is turned into an
		// LDAP-backed group by giving it the LDAP unique identifier, keeping its existing id.
		if (DSYLDAPProperties.getSingleInstance().isDSYMIGRATELDAP()) {
			Group existingGroup = new Group();
			existingGroup.setName(((Member) ldapGroup).getSecurityName());
			// load looks the group up by the name set just above; true means a row exists and its
			// id is now available through getId.
			if (existingGroup.load(conToCtldb)) {
				LDAPGroup dsygroup = new LDAPGroup();
				dsygroup.setName(((Member) ldapGroup).getSecurityName());
				dsygroup.setLdapUID(((Member) ldapGroup).getUniqueIdentifier());
				// Reusing the existing id makes the update rewrite the old row rather than add a
				// second group with the same name.
				dsygroup.setId(existingGroup.getId());
				dsygroup.setEnabled(true);
				dsygroup.update(conToCtldb);
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(CLASSNAME, "insertDSYCTLDBgroup",
							new StringBuffer().append("migration complete from dsygroup: ").append(
									dsygroup).append(" to ldapGroup: ").append(ldapGroup).toString());
				}
				return dsygroup;
			} 
			// When migration finds no existing row, control falls through to the plain insert
			// below, so migration mode never loses the group.
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceError(CLASSNAME, "insertDSYCTLDBgroup",
						new StringBuffer().append("migrating from dsygroup: ").append(existingGroup)
								.append(" to ldapUser: ").append(ldapGroup).append(
										" failed as no existing dsygroup was found").toString());
			}
		} 
		// Insert path, used outside migration mode or when migration found nothing: a new, enabled
		// row keyed by the LDAP unique identifier.
		LDAPGroup g = new LDAPGroup();
		g.setName(((Member) ldapGroup).getSecurityName());
		g.setLdapUID(((Member) ldapGroup).getUniqueIdentifier());
		g.setEnabled(true);
		g.insert(conToCtldb);	
	return g;
	}

	/**
	 * Creates a directory group named after the control-database group; only the name is sent, and
	 * a null group gives null without contacting the directory.
	 */
	public com.ibm.pvc.ent.us.Group createGroupOnLDAP(LDAPGroup g) throws UserGroupInfoException {
		if (g == null) {
			return null;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		// Unlike the lookup methods, a missing UserGroupInfo is turned into an exception here, so
		// the caller cannot take a null return for a failed login.
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		com.ibm.pvc.ent.us.Group grp = ugi.createGroup(g.getName(), null);
		return grp;

	}

	/**
	 * Same as the LDAPGroup overload but for a plain control-database Group; exceptions from
	 * createGroup reach the caller unchanged.
	 */
	public com.ibm.pvc.ent.us.Group createGroupOnLDAP(Group g) throws UserGroupInfoException {
		if (g == null) {
			return null;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		return ugi.createGroup(g.getName(), null);
	}

	/**
	 * Builds the directory entry from the client's uid, password, given name and surname, then
	 * asks the admin UserGroupInfo to create it.
	 */
	public User createUserOnLDAP(LDAPClient c) throws UserGroupInfoException {

		if (c == null) {
			return null;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		Attributes attr = new BasicAttributes();
		attr.put("uid", c.getName());
		attr.put("userPassword", c.getPassword());
		// A given name of "DSY" is replaced by the login name, so a client named "alice" with
		// given name "DSY" is created with givenName "alice".
		attr.put("givenName", "DSY".equals(c.getGivenName()) ? c.getName() : c.getGivenName());
		attr.put("sn", c.getLastName());

		User user = ugi.createUser(attr, null);
		return user;

	}

	/**
	 * Plain clients carry no personal names, so the entry gets the login name as givenName and the
	 * fixed surname "DSY".
	 */
	public User createUserOnLDAP(Client c) throws UserGroupInfoException {
		if (c == null) {
			return null;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		Attributes attr = new BasicAttributes();
		attr.put("uid", c.getName());
		attr.put("userPassword", c.getPassword());
		attr.put("givenName", c.getName());
		attr.put("sn", "DSY");

		return ugi.createUser(attr, null);
	}

	/**
	 * Adds the client to its group's directory entry by name and reports success as a boolean
	 * instead of throwing.
	 */
	public boolean addUserToGroup(Client c) throws UserGroupInfoException {
		// Every name needed for the call must be present; a client without a group, or a group
		// without a name, gives false before the directory is contacted.
		if (c == null || c.getName() == null || c.getGroup() == null || c.getGroup().getName() == null)
			return false;

		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		// Here a failed login gives false, whereas the create and delete methods throw; an
		// exception from addUserToGroup itself still propagates.
		if (ugi == null)
			return false;
		ugi.addUserToGroup(c.getName(), c.getGroup().getName(), null);
		return true;
	}

	/**
	 * Deletes the directory group by name; a null argument is a no-op, and a failed login throws.
	 */
	public void deleteGroupOnLDAP(LDAPGroup g) throws UserGroupInfoException {
		if (g == null) {
			return;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		ugi.deleteGroup(g.getName(), null);
	}

	/**
	 * Deletes the directory user by the client's name, with the same null and login-failure
	 * handling as deleteGroupOnLDAP.
	 */
	public void deleteUserOnLDAP(LDAPClient c) throws UserGroupInfoException {
		if (c == null) {
			return;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		ugi.deleteUser(c.getName(), null);
	}

	public void alterGroupOnLDAP(LDAPGroup g) throws UserGroupInfoException {
		if (g == null) {
			return;
		}

		// The login is still attempted, so an unreachable directory surfaces as an exception even
		// though nothing is changed.
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		// The LDAP group holds only its name, which an alter cannot change, so the group and its
		// members stay as they are.
	}

	/**
	 * Only ever adds the client to its control-database group in the directory; memberships in
	 * other groups are left alone.
	 */
	public void alterUserOnLDAP(LDAPClient c) throws UserGroupInfoException, EntryNotFoundException {
		if (c == null) {
			return;
		}
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null)
			throw new UserGroupInfoException("failed to create UserGroupInfo instance");
		// A client with no group, or whose group has a null or empty name, causes no directory
		// change.
		Group existing = c.getGroup();
		if (existing != null) {
			// Looks up the user's current groups by security name, which may throw
			// EntryNotFoundException when the user does not exist in the directory.
			List/* <Group> */groups = ugi.getGroupsForUserBySecurityName(c.getName(), null);
			String gname = existing.getName();
			boolean found = false;
			if (gname != null && gname.length() > 0) {
				// Compares exact security names: a user in groups [DSYsales, staff] whose group is
				// "DSYsales" is found and not added again.
				for (int i = 0; i < groups.size(); i++) {
					com.ibm.pvc.ent.us.Group grp = (com.ibm.pvc.ent.us.Group) groups.get(i);
					if (((Member) grp).getSecurityName().equals(gname)) {
						found = true;
					}
				}
				if (!found) {
					// Reached only when no current group matched, so the user is added at most
					// once per call.
					ugi.addUserToGroup(c.getName(), gname, null);
				}
			}
		}

	}

	/**
	 * Gets the LDAP groups whose security name matches the pattern.
	 *
	 * @return List of Group objects, or null if the LDAP call failed.
	 */
	public List/* <Group> */getGroupsBySecurityNamePattern(String pattern) {
		// Uses the admin login; a failed login and a failed query both give null, so callers
		// cannot tell "no matches" from failure unless the directory returns an empty list.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getGroupsBySecurityNamePattern",
					new Object[] {pattern});
		List groups = null;
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getGroupsBySecurityNamePattern",
						"unable refresh groups as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getGroupsBySecurityNamePattern", null);
			return groups;
		}
		try {

			// Any exception is traced and dropped, leaving groups null.
			groups = ugi.getGroupsBySecurityNamePattern(pattern, null);
		} catch (Exception exc) { //IGNORE intentionally
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getGroupsBySecurityNamePattern", exc);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getGroupsBySecurityNamePattern", new Object[] {groups});
		return groups;
	}

	/**
	 * Looks up one user with the admin login; null means not found, failed login or a failed
	 * query.
	 */
	public User getUserBySecurityName(String pattern) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getUserBySecurityName", new Object[] {pattern});
		User u = null;
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUserBySecurityName",
						"unable refresh groups as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getUserBySecurityName", null);
			return u;
		}
		u = null;
		try {
			u = ugi.getUserBySecurityName(pattern, null);
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUserBySecurityName", exc);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getUserBySecurityName", new Object[] {u});
		return u;
	}

	/**
	 * Convenience overload that borrows a control-database connection and always hands it back in
	 * the finally block, also when getDB2eGroup throws.
	 */
	public LDAPGroup getDB2eGroup(LDAPClient client) throws SQLException {
		Connection con = null;
		try {
			con = MetaDataFactory.getConnection();
			return this.getDB2eGroup(con, client);
		} finally {
			MetaDataFactory.release(con);
		}
	}

	/**
	 * Finds the client's DB2e group among its LDAP groups and brings the group stored for the
	 * client in the control database in line with it.
	 *
	 * @param conToCtldb
	 * @param client
	 * @return the DB2e group, or null if the client has none
	 */
	public LDAPGroup getDB2eGroup(Connection conToCtldb, LDAPClient client) throws SQLException {
		// Read before the guard below, so the prefix is fetched even for clients that are rejected
		// at once.
		final String DSYPREFIX = DSYLDAPProperties.getSingleInstance().getPrefix();
		// A client without a usable LDAP unique identifier (null, empty or "0") has no directory
		// groups and gets null without any lookup.
		if (client == null || client.getLdapUID() == null || client.getLdapUID().equals("")
				|| client.getLdapUID().equals("0")) {
			return null;

		}
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getDB2eGroup", new Object[] {client});
		List ldapGroups = null;
		try {
			// Uses the client's cached group list when there is one; otherwise it queries the
			// directory and caches the result on the client.
			ldapGroups = this.getLDAPGroups(client);
		} catch (UserGroupInfoException e) {
			DSYUtilities.traceException(CLASSNAME, "getDB2eGroup", e);
			// Directory failures are rethrown as SQLException so callers only need to handle one
			// exception type.
			throw new SQLException(e.getLocalizedMessage());
		}
		// The first group in LDAP order whose name has the prefix decides the result; later DB2e
		// groups are ignored here, and validateLDAPUser is what rejects clients with more than
		// one.
		Iterator it = ldapGroups.iterator();
		while (it.hasNext()) {
			com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) it.next();

			String gname = ((Member) ldapGroup).getSecurityName();
			if (gname != null && gname.startsWith(DSYPREFIX)) {
				// Looks the group up in the control database by its LDAP security name and casts
				// it to LDAPGroup.
				LDAPGroup g = (LDAPGroup) MetaData.getGroupByName(conToCtldb, gname);
				// A DB2e group known to the directory but not to the control database is inserted,
				// or migrated, and then read back, so g is the stored row with its id.
				if (g == null) { // migrate the group from LDAP
					WPSLDAPServices.insertDSYCTLDBGroup(conToCtldb, ldapGroup);
					g = (LDAPGroup) MetaData.getGroupByName(conToCtldb, gname);
				}
				// Only a client that already has a control-database id can have its group link
				// written.
				if (client.getByteId() != null) {
					if (client.getGroupId() == null) {
						client.setGroup(g);
						client.updateGroupId(conToCtldb);
					} else {
						// The stored group id is converted with DSYUtilities.toHex so it can be
						// compared with the string form returned by g.getId(); the link is
						// rewritten only when the two differ.
						String gId = DSYUtilities.toHex(client.getGroupId());
						if (!gId.equals(g.getId())) {
							client.setGroup(g);
							client.updateGroupId(conToCtldb);
						}
					}
				}
				return g;

			}
		}
		// The client is in no DB2e group, so a stored group link is cleared to match the
		// directory.
		if (client.getGroupId() != null && client.getByteId() != null) { // no DB2e group in LDAP:
			// clear the stored group
			client.setGroup(null);
			client.updateGroupId(conToCtldb);
		}

		return null;
	}

	/**
	 *
	 * @return returns a List&lt;com.ibm.pvc.ent.us.Group&gt;
	 * @param client
	 * @throws com.ibm.pvc.ent.us.UserGroupInfoException
	 */
	private List getLDAPGroups(LDAPClient client) throws UserGroupInfoException {
		// Returns the client's directory groups, using or filling the cache held on the
		// LDAPClient, and never returns null.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getLDAPGroups", new Object[] {client});
		// Same identifier guard as getDB2eGroup; such clients get the shared immutable empty list,
		// which callers must not modify.
		if (client == null || client.getLdapUID() == null || client.getLdapUID().equals("")
				|| client.getLdapUID().equals("0")) {
			return Collections.EMPTY_LIST;
		}
		// Once set, the cache is used for the life of this LDAPClient object, so directory changes
		// made later are not seen through it.
		List ldapGroups = client.getLdapGroups();
		if (ldapGroups != null) { //cache
			return ldapGroups;
		}

		UserGroupInfo ugi = null;
		// The client's own single-sign-on login is used only when both the remote user and the
		// token are present; otherwise the admin login is used.
		if (client.getLdapRemoteUser() != null && client.getLdapLTPAToken() != null) {
			ugi = this.getUserGroupInfo(client.getLdapLTPAToken());
		} else {
			// fall back on the LDAP administrative user
			ugi = WPSLDAPServices.getAdminUserGroupInfo();
		}
		// A failed login gives an empty list and nothing is cached, so the next call tries the
		// directory again.
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getLDAPGroups",
						"unable get groups as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getLDAPGroups", new Object[] {Collections.EMPTY_LIST});
			return Collections.EMPTY_LIST;
		}
		try {
			// Only EntryNotFoundException is caught; any other exception from this call propagates
			// to the caller.
			ldapGroups = ugi.getGroupsForUserByUniqueIdentifier(client.getLdapUID(), null);
		} catch (EntryNotFoundException exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getLDAPGroups", exc);
		}
		// An unknown user also ends here, and the empty result is not cached.
		if (ldapGroups == null) {
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getLDAPGroups", new Object[] {"ldapGroups is null",
						Collections.EMPTY_LIST});
			return Collections.EMPTY_LIST;
		}
		// Tracing is checked once around the loop so the list is not walked when info tracing is
		// off.
		if (DSYUtilities.tracingInfo()) {
			Iterator it = ldapGroups.iterator();
			while (it.hasNext()) {
				com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) it.next();
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(CLASSNAME, "getLDAPGroups", "LDAP returned group: "
							+ ldapGroup);
			}
		}
		// cache
		client.setLdapGroups(ldapGroups);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getLDAPGroups", new Object[] {ldapGroups});
		return ldapGroups;
	}

	/**
	 * Returns the security names of the client's directory groups that DSYUtilities.contains finds
	 * in the configured sync groups setting, in directory order.
	 */
	public List/* <String> */getSyncGroups(LDAPClient client) throws UserGroupInfoException {

		if (client == null || client.getLdapUID() == null || client.getLdapUID().equals("")
				|| client.getLdapUID().equals("0")) {
			return Collections.EMPTY_LIST;
		}
		// Goes through getLDAPGroups, so it shares that method's cache and returns an empty list
		// when the directory gives nothing.
		List groups = this.getLDAPGroups(client);
		List syncGroups = new ArrayList(groups.size());
		for (int i = 0; i < groups.size(); i++) {
			com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) groups.get(i);
			if (DSYUtilities.contains(DSYLDAPProperties.getSingleInstance().getSyncgroups(),
					((Member) ldapGroup).getSecurityName())) {
				syncGroups.add(((Member) ldapGroup).getSecurityName());
			}
		}
		return syncGroups;
	}

	/**
	 * Package-private twin of insertDSYCTLDBGroup for users: in migration mode an existing client
	 * of the same name gets the LDAP identifier, otherwise a new LDAPClient row is inserted.
	 */
	static LDAPClient insertDSYCTLDBClient(Connection conToCtldb, User ldapUser) throws SQLException {
		if (DSYLDAPProperties.getSingleInstance().isDSYMIGRATELDAP()) {
			Client existingClient = new Client();
			existingClient.setName(ldapUser.getSecurityName());
			if (existingClient.load(conToCtldb)) {
				LDAPClient dsyclient = new LDAPClient();
				dsyclient.setName(ldapUser.getSecurityName());
				dsyclient.setLdapUID(ldapUser.getUniqueIdentifier());
				// The migrated client's password is set to null, so after migration the
				// control-database row no longer holds a password.
				dsyclient.setPassword(null);
				// Keeping the existing id makes update rewrite the old row instead of adding a
				// duplicate client.
				dsyclient.setId(existingClient.getId());
				dsyclient.update(conToCtldb);
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(CLASSNAME, "insertDSYCTLDBClient",
							new StringBuffer().append("migration complete from dsyClient: ").append(
									dsyclient).append(" to ldapUser: ").append(ldapUser).toString());
				}
				return dsyclient;
			} 
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceError(CLASSNAME, "insertDSYCTLDBClient",
						new StringBuffer().append("migrating from dsyClient: ").append(existingClient)
								.append(" to ldapUser: ").append(ldapUser).append(
										" failed as no existing dsyClient was found").toString());
			}
		}
		// New rows get only the name and the LDAP unique identifier; no password is set on this
		// path.
		LDAPClient c = new LDAPClient();
		c.setName(ldapUser.getSecurityName());
		c.setLdapUID(ldapUser.getUniqueIdentifier());
		c.insert(conToCtldb);
		return c;
	}

	/**
	 * Looks up the LDAP user as the remote user of the ltpaToken and stores it in the control
	 * database.
	 */
	public LDAPClient insertDSYCTLDBClient(Connection conToCtldb, String securityName,
			String ltpaToken) throws SQLException {
		// The lookup uses the client's single-sign-on login, not the admin login.
		User ldapUser = this.getUserBySecurityName(securityName, ltpaToken);
		if (ldapUser == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME, "insertDSYCTLDBClient",
						"LDAP user is null; aborting");
			return null;
		}
		// Delegates to the static insert, so migration mode applies here as well.
		return WPSLDAPServices.insertDSYCTLDBClient(conToCtldb, ldapUser);
	}
	
	/**
	 * get an LDAP user as remote user specified by the ltpaToken
	 * @return null if user not found or the LDAP call failed
	 */
	private User getUserBySecurityName(String securityName, String ltpaToken) {
		// the SSO token is kept out of the trace
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getUserBySecurityName", new Object[] {securityName});
		User ldapUser = null;
		// Logs in with the single-sign-on token alone; a rejected token gives null here.
		UserGroupInfo ugi = this.getUserGroupInfo(ltpaToken);
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUserBySecurityName",
						"unable set user as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getUserBySecurityName", null);
			return ldapUser;
		}
		try {
			// Any exception, including a user that cannot be found, is traced and dropped.
			ldapUser = ugi.getUserBySecurityName(securityName, null);
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUserBySecurityName", exc);
		}
		// A warning is traced both for a missing user and for a failed lookup, since the two are
		// not told apart here.
		if (ldapUser == null && DSYUtilities.tracingWarning())
			DSYUtilities.traceWarning(CLASSNAME, "getUserBySecurityName", new StringBuffer().append("no LDAP user '").append(securityName)
				.append("' found").toString());
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getUserBySecurityName", new Object[] {ldapUser});
		return ldapUser;
	}

	/**
	 *
	 * @return a list of ldap users in the corresponding group found by security name.
	 */
	static List/* <User> */getUsersForGroupBySecurityName(String name) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getUsersForGroupBySecurityName", new Object[] {name});
		// Stays null on a failed login or a failed query, so callers must check for null rather
		// than for an empty list.
		List ldapUsers = null;
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUsersForGroupBySecurityName",
						"unable set client as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getUsersForGroupBySecurityName", new Object[] {ldapUsers});
			return ldapUsers;
		}
		try {
			// Looks up the group's members by group security name with the admin login.
			ldapUsers = ugi.getUsersForGroupBySecurityName(name, null);
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUsersForGroupBySecurityName", exc);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getUsersForGroupBySecurityName", new Object[] {ldapUsers});
		return ldapUsers;
	}

	/**
	 * Returns the control-database clients for the members of an LDAP group, inserting members
	 * that have no row yet.
	 */
	public List/* <LDAPClient> */getClients(LDAPGroup group) {
		// Groups without a usable LDAP unique identifier get an empty list without any directory
		// call.
		if (group == null || group.getLdapUID() == null || group.getLdapUID().equals("")
				|| group.getLdapUID().equals("0")) {
			return Collections.EMPTY_LIST;
		}
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getClients", new Object[] {group});
		List ldapUsers = null;
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getClients", "unable get clients as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getClients", new Object[] {DSYUtilities.toString(Collections.EMPTY_LIST.iterator())});
			return Collections.EMPTY_LIST;
		}
		try {
			// Members are looked up by the group's LDAP unique identifier, not by its name.
			ldapUsers = ugi.getUsersForGroupByUniqueIdentifier(group.getLdapUID(), null);
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getClients", exc);
		}
		if (ldapUsers == null) {
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getClients", new Object[] {"ldapUsers is null",
						DSYUtilities.toString(Collections.EMPTY_LIST.iterator())});
			return Collections.EMPTY_LIST;
		}
		// Sized for the case where every member ends up with a row; members whose insert fails are
		// left out.
		List clients = new ArrayList(ldapUsers.size());
		Connection conToCtldb = null;
		try {
			conToCtldb = MetaDataFactory.getConnection();
			// All stored clients are loaded once and each is cast to LDAPClient when it is
			// compared below.
			List mdacClients = MetaDataFactory.getClientFactory().getClients(conToCtldb);
			Iterator it2 = ldapUsers.iterator();
			while (it2.hasNext()) {
				User ldapUser = (User) it2.next();
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(CLASSNAME, "getClients", "LDAP returned user: "
							+ ldapUser);
				boolean found = false;
				// Matched stored clients are removed from the working list, so each row matches at
				// most one member and later searches are shorter.
				for (int i = 0; i < mdacClients.size(); i++) {
					LDAPClient mdacClient = (LDAPClient) mdacClients.get(i);
					// match on the LDAP unique identifier, not on the name
					if (((Member) ldapUser).getUniqueIdentifier().equals(mdacClient.getLdapUID())) {
						clients.add(mdacClient);
						mdacClients.remove(i);
						found = true;
						break;
					}
				}
				// An SQL failure while inserting one member is traced and the loop goes on with
				// the next member.
				if (!found) {
					try {
						// not yet in the control database: add it
						LDAPClient c = insertDSYCTLDBClient(conToCtldb, ldapUser);
						// Only a non-null inserted client is added to the result.
						if (c != null)
							clients.add(c);
					} catch (SQLException e) {
						if (DSYUtilities.tracingException())
							DSYUtilities.traceException(CLASSNAME, "getClients", e);
					}
				}
			}
		} catch (SQLException e) {
			// A failure to get the connection or to load the clients ends the whole pass, and the
			// members matched so far are still returned.
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getClients", e);
		} finally {
			// The connection is released whether or not the pass completed.
			MetaDataFactory.release(conToCtldb);
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getClients", new Object[] {DSYUtilities.toString(clients.iterator())});
		return clients;
	}

	public List/* <String> */getAllClientNames(LDAPGroup group) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getAllClientNames", new Object[] {group});
		// Goes through getClients, so this may also insert missing members into the control
		// database.
		List clients = this.getClients(group);
		List/* <String> */clientNames = new ArrayList();
		for (int i = 0; i < clients.size(); i++) {
			LDAPClient c = (LDAPClient) clients.get(i);
			// Clients without an LDAP security name are skipped, so the name list can be shorter
			// than the client list.
			if(c.getLdapSecurityName() != null){
				clientNames.add(c.getLdapSecurityName());
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getAllClientNames", new Object[] {DSYUtilities.toString(clientNames.iterator())});
		return clientNames;
	}

	/**
	 * checks a user in the LDAP server whether they are registered with the DSY group
	 *
	 * @param client
	 * @throws DSYLDAPException
	 */
	public void validateLDAPUser(LDAPClient client) throws DSYLDAPException, UserGroupInfoException {
		if (client == null) {
			if (DSYUtilities.tracingWarning()) {
				DSYUtilities.traceWarning(CLASSNAME, "validateLDAPUser",
						"client is null; aborting");
			}
			return;
		}
		// Set if any of the client's groups is a sync group; the loop runs over all groups because
		// it also counts DB2e groups.
		boolean isMemberSyncGroup = false;
		// Counts groups with the DB2e prefix; exactly zero or one is accepted.
		int db2eGroupCount = 0;
		// A client whose directory groups cannot be read gets an empty list here and so fails the
		// sync-group check below.
		List groups = this.getLDAPGroups(client);
		for (int i = 0; i < groups.size(); i++) {
			com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) groups.get(i);
			if (DSYUtilities.contains(DSYLDAPProperties.getSingleInstance().getSyncgroups(),
					((Member) ldapGroup).getSecurityName())) {
				isMemberSyncGroup = true; //NOTE: we don't break here, as we also want to check db2egroup below:
			}
			if (WPSLDAPServices.isDB2eGroup(ldapGroup)) {
				db2eGroupCount++;
			}
		}
		// The sync-group check runs first: a client in no sync group gets code -111 even if it is
		// also in several DB2e groups.
		if (!isMemberSyncGroup) {
			String clientName = "null";
			if (client != null) {
				clientName = client.getName();
			}
			DSYLDAPException exc = new DSYLDAPException(Messages.getText(Messages.DSYS021E, new String[] {
					clientName, DSYLDAPProperties.getSingleInstance().getSyncgroup()}), -111);
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "validateLDAPUser", exc);

			throw exc;
		}

		// With groups [sync, DSYa, DSYb] the count is 2, so the client is rejected with code -222
		// because its DB2e group would be ambiguous.
		if (db2eGroupCount > 1) {
			String clientName = "null";
			if (client != null) {
				clientName = client.getName();
			}
			DSYLDAPException exc = new DSYLDAPException(Messages.getText(Messages.DSYS023E, new String[] {clientName}), -222);
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getSubscriptions", exc);

			throw exc;
		}
	}

	/**
	 * Checks the configured administrative credentials by logging in with them and then calling
	 * checkPassword with the same pair; returns null when the login fails.
	 */
	public static User checkPassword() throws Exception {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "checkPassword", null);
		User user = null;
		// An exception from checkPassword is not caught and reaches the caller through the
		// declared throws clause.
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "checkPassword", "LDAP call failed");
		} else {
			// Verify that the password is valid.
			user = ugi.checkPassword(DSYLDAPProperties.getSingleInstance().getUsername(),
					DSYLDAPProperties.getSingleInstance().getPassword(), null);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "checkPassword", new Object[] {user});
		return user;
	}

	/**
	 *
	 * @return null if not found OR ldap called failed
	 */
	public static String getUniqueIdentifierFromNumericUniqueId(long numericUniqueId) {
		// Uses the admin login and converts the numeric id to the directory's unique identifier
		// string.
		UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
		String ldap_uid = null;
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUniqueIdentifierFromNumericUniqueId", "unable to getUniqueIdentifierFromNumericUniqueId(" + numericUniqueId + ") as LDAP call failed");
			return ldap_uid;
		}
		try {
			// Failures are traced and dropped, so null covers both an unknown id and a failed
			// call.
			ldap_uid = ugi.getUniqueIdentifierFromNumericUniqueId(numericUniqueId, null);
		} catch (Exception exc) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUniqueIdentifierFromNumericUniqueId", exc);
		}
		return ldap_uid;

	}
}
