package com.ibm.mobileservices.admin.ldap;

import com.ibm.logging.FileHandler;
import com.ibm.logging.Gate;
import com.ibm.logging.Logger;
import com.ibm.logging.LoggerCfg;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;
import com.ibm.pvc.ent.us.Group;
import com.ibm.pvc.ent.us.PasswordCheckFailedException;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfo;
import com.ibm.pvc.ent.us.UserGroupInfoException;
import com.ibm.pvc.ent.us.UserGroupInfoFactory;

import java.io.File;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Manage access to the WPS LDAP Service via invocations of User Services of AMRDF
 */


public class WPSLDAPServices {

  private static final String CLASSNAME = "WPSLDAPServices";

  private static WPSLDAPServices singleInstance = null;
  /**
   * This is set only by the constructor, but the static lookup helpers read it. Until
   * getSingleInstance() has succeeded, those helpers hit a null factory, catch the exception and
   * return null.
   */
  private static UserGroupInfoFactory ugiFactory = null;

  /**
   * Assigned in startLogging(). Every UserGroupInfo created afterwards logs through it.
   */
  private static transient Logger logger = null;
  private transient FileHandler logFile = null;

  /**
   * Returns the singleton instance of WPSLDAPServices.
   *
   * @return instance  singleton instance of WPSLDAPServices, or null if it could not be created
   */

  public synchronized static WPSLDAPServices getSingleInstance() {
    // Synchronized so that concurrent first calls build only one instance.
    if (singleInstance == null) {
      try {
        singleInstance = new WPSLDAPServices();
      } catch (Exception e) {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException(CLASSNAME, "getSingleInstance", e);
        // Leaving the field null makes the next call try construction again instead of keeping the
        // failure.
        singleInstance = null;
      }
    }
    return singleInstance;
  }

  /**
   * Create the UserGroupInfo factory and start logging.
   */
  private WPSLDAPServices() {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "constructor", null);
    // The factory and the logger must both exist before any UserGroupInfo is created, because
    // createUserGroupInfo receives the logger.
    ugiFactory = new UserGroupInfoFactory();
    startLogging();    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "constructor", null);
  }

  /**
   * Initialize properties to invoke the LDAP services
   * @return props the properties as a java.util.Properties object
   */
  private static Properties initProperties() {
    Properties props = new Properties();
    // The router is read from the LDAP properties each time a property set is built.
    props.setProperty("WEBSERVICE_SOAP_ROUTER", DSYLDAPProperties.getSingleInstance().getRouter());
    return props;
  }

  /**
   * Get the properties to invoke the 
   * LDAP services using a specific username/password.
   * @param username the username
   * @param password the password for username
   * @return props the properties as a java.util.Properties object
   */
  private static Properties getProperties(String username, String password) {
    Properties props = initProperties();
    // Properties rejects null values with a NullPointerException. A null username or password
    // therefore ends in getUserGroupInfo's catch and a null result.
    props.setProperty("WEBSERVICE_HTTP_USERNAME", username);
    props.setProperty("WEBSERVICE_HTTP_PASSWORD", password);
    // Only the username is traced; the password stays out of the trace.
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(CLASSNAME, "getProperties", "WEBSERVICE_HTTP_USERNAME="+username);
    return props;
  }
  
  /**
   * Get the properties to invoke the 
   * LDAP services using a specific ltpaToken  .
   * @param ltpaToken the ltpa token obtained from J2EE security
   * @return props the properties as a java.util.Properties object
   */
  private Properties getProperties(String ltpaToken) {
    Properties props = initProperties();
    // A null token also throws here and becomes a null UserGroupInfo.
    props.setProperty("WEBSERVICE_HTTP_SSO_TOKEN", ltpaToken);
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(CLASSNAME, "getProperties", "WEBSERVICE_SOAP_ROUTER="+props.getProperty("WEBSERVICE_SOAP_ROUTER"));
    return props;
  }
  
  
  /**
   * Get the administrator's UserGroupInfo object to invoke the LDAP services.
   */
  private static UserGroupInfo getAdminUserGroupInfo() {
		// The administrator credentials are read from the LDAP properties on every call.
		return getUserGroupInfo(
      DSYLDAPProperties.getSingleInstance().getUsername(), 
      DSYLDAPProperties.getSingleInstance().getPassword());
  }

  /**
   * Get the UserGroupInfo object to invoke the 
   * LDAP services using a specific username/password.
   * @param username the username
   * @param password the password for username
   */
  private static UserGroupInfo getUserGroupInfo(String username, String password) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getUserGroupInfo", new Object[] {username});
    UserGroupInfo ugi = null;
    try {
      // A new UserGroupInfo is created and initialized on every call. Nothing is cached between
      // lookups.
      ugi = ugiFactory.createUserGroupInfo(1, logger);
      ugi.initialize(getProperties(username, password));
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getUserGroupInfo", exc);
      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(CLASSNAME, "getUserGroupInfo", "failed to create UserGroupInfo("+username+") instance");
    }
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getUserGroupInfo", new Object[] {ugi});
    return ugi;
  }
  
  /**
   * Get the UserGroupInfo object to invoke the 
   * LDAP services using a specific ltpaToken  .
   * @param ltpaToken the ltpa token obtained from J2EE security
   */
  private UserGroupInfo getUserGroupInfo(String ltpaToken) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getUserGroupInfo", null);
    UserGroupInfo ugi = null;
    try {
      ugi = ugiFactory.createUserGroupInfo(1, logger);
      ugi.initialize(getProperties(ltpaToken));
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getUserGroupInfo", exc);
      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(CLASSNAME, "getUserGroupInfo", "failed to create UserGroupInfo(ltpaToken) instance");    
    }
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getUserGroupInfo", new Object[] {ugi});
    return ugi;
  }
  
  /**
   * Start trace logging for UserGroupInfo services.
   */
  private Logger startLogging() {

    // This value survives only if reading Trace.Path throws. The name then becomes the separator
    // followed by UserServices.log, for example "/UserServices.log".
    String logfileName = File.separator;
    
    try {
      logfileName = DSYGdfltProperties.getSingleInstance().getString("Trace.Path", "");
    } catch (Exception e) {
    }
    
    // An empty Trace.Path gets no separator, which gives a bare "UserServices.log" in the working
    // directory. A path of "logs" becomes "logs" + File.separator + "UserServices.log". A path
    // already ending in either slash style is used unchanged.
    if (logfileName.length() != 0 && !logfileName.endsWith("/") && !logfileName.endsWith("\\")) {
      logfileName += File.separator;
    }
    logfileName += "UserServices.log";
    
    // This replaces the shared static logger, so each construction sends all later lookups to the
    // new logger.
    logger = new Logger("UserServices", "UserServices Logger");
    logFile = new FileHandler("LogFile", "UserServices LogFile");
    logFile.setFileName(logfileName);
    ((LoggerCfg) logger).addHandler(logFile);
    ((Gate) logger).isLogging = true;
    
    return logger;
  }

  /**
   * Stop trace logging for UserGroupInfo services.
   */
  private void stopLogging() {
    logFile.stop();
  }

  
  /**************** RETRIEVE FROM L D A P *************************/
  

  /**
   * Determine whether the LDAP group's SecurityName starts with the configured prefix.
   *
   * @param ldapGroup the LDAP group 
   * @return true if the LDAP group is a dblinke Group
   */
  static boolean isDB2eGroup(Group ldapGroup) {
    String prefix = DSYLDAPProperties.getSingleInstance().getPrefix();
		// A null group or a null security name counts as not matching. The test is a
		// case-sensitive prefix match, and a null configured prefix would throw once a security
		// name is present.
		if (ldapGroup != null && ldapGroup.getSecurityName() != null &&
        ldapGroup.getSecurityName().startsWith(prefix))
      return true;
    return false;
  }

  /**
   * Create a dsyGroup to match the supplied LDAP group, insert it in the database,
   * and return the dsyGroup. Returns null if the LDAP group is not a dblinke Group.
   *
   * @param ldapGroup the LDAP group 
   * @return the group in the MDAC database
   */
  static com.ibm.mobileservices.admin.group.Group insertDSYCTLDBGroup(Group ldapGroup) {
    com.ibm.mobileservices.admin.group.Group dsygroup = null;
    // Groups without the configured prefix are never written to the database. Callers receive null
    // and skip them.
    if (!isDB2eGroup(ldapGroup))
      return null;
    boolean dsyMIGRATELDAP = DSYLDAPProperties.getSingleInstance().isDSYMIGRATELDAP();
    // In migration mode, an existing group whose name equals the LDAP security name is relinked
    // instead of a duplicate being inserted. The comparison is case-sensitive, and only the first
    // matching group is migrated.
    if (dsyMIGRATELDAP) {
      Vector allMDACGroups = DSYDatabase.getSingleInstance().getAllGroups();
      for (int i=0; i<allMDACGroups.size(); i++) {
        dsygroup = (com.ibm.mobileservices.admin.group.Group)allMDACGroups.elementAt(i);
        if (dsygroup != null &&
          dsygroup.getName().equals(ldapGroup.getSecurityName())) {
          // After migration, both the group's name and its Ldap_UID hold the LDAP unique
          // identifier, and the group is forced to enabled.
          dsygroup.setName(ldapGroup.getUniqueIdentifier());
          dsygroup.setEnabled(DSYUtilities.toYN(true));
          dsygroup.setLdap_UID(ldapGroup.getUniqueIdentifier());
					dsygroup.setLdap_SecurityName(ldapGroup.getSecurityName());
          DSYDatabase.getSingleInstance().updateGroup(
            dsygroup,
            ldapGroup.getUniqueIdentifier(),
            dsygroup.getDescription(),
            dsygroup.getEnabled(),
            dsygroup.getLdap_UID(),
            dsygroup.getLdap_SecurityName());
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "insertDSYCTLDBGroup",
               "migration complete from dsyGroup: "+dsygroup+" to ldapGroup: "+ldapGroup);
          // Returning here skips the insert below, so a migrated group is never stored twice.
          return dsygroup;
        }
      }
    }
    
    // New groups get the same shape as migrated ones: name and Ldap_UID both set to the unique
    // identifier, no description, enabled "Y".
    return DSYDatabase.getSingleInstance().insertGroup(
      ldapGroup.getUniqueIdentifier(), 
      null, 
      "Y", 
      ldapGroup.getUniqueIdentifier(),
      ldapGroup.getSecurityName());
  }

  /**
   * Get all dblinke Groups that have SecurityName fields that match the given pattern.
   *
   * @param pattern the pattern that specifies the SecurityName search condition.
   * @return the dblinke computergroups for securityName pattern
   */
  static List getGroupsBySecurityNamePattern(String pattern) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getGroupsBySecurityNamePattern", new Object[] {pattern});
    List ldapGroups = null;
    // Get the administrative use to make this call.
    UserGroupInfo ugi = getAdminUserGroupInfo();
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getGroupsBySecurityNamePattern", "unable refresh groups as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getGroupsBySecurityNamePattern", null);
      // Callers cannot tell this null apart from the null left by a failed search.
      return ldapGroups;
    }
    
    try {
      ldapGroups = ugi.getGroupsBySecurityNamePattern(pattern, null);
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getGroupsBySecurityNamePattern", exc);
    }
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getGroupsBySecurityNamePattern", new Object[] {ldapGroups});
    return ldapGroups;
  }


  /**
   * Get all groups to which client is a member. For each group, insert the LDAP
   * group in the corresponding group in the MDAC database, and return the 
   * corresponding dsyGroup object (MDAC object), not the LDAP object.
   *
   * @param client the client who is a member of the group.
   * @return the groups for the client
   */
  public Vector getGroups(Client client) {
    Vector groups = new Vector();
    // An Ldap_UID of "0" means "not linked to LDAP". Both this case and a null client give an
    // empty vector, never null.
    if (client == null || client.getLdap_UID() == null || client.getLdap_UID().equals("0"))
      return groups;
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getGroups", new Object[] {client});
    List ldapGroups = null;
    UserGroupInfo ugi = null;
    // The caller's own token is used only when both the remote user and the token are set.
    // Otherwise the lookup runs with the stored administrator credentials.
    if (client.getLdap_RemoteUser() != null && client.getLdap_LTPAToken() != null) 
      ugi = getUserGroupInfo(client.getLdap_LTPAToken());
    else
      ugi = getAdminUserGroupInfo();

		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getGroups", "unable get groups as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getGroups", new Object[] {DSYUtilities.toString(groups)});
      return groups;
    }

    try {
      ldapGroups = ugi.getGroupsForUserByUniqueIdentifier(client.getLdap_UID(), null);
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getGroups", exc);
    }

    // A failed search is reported the same way as a user with no groups: an empty vector.
    if (ldapGroups == null) {
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "getGroups", new Object[] {"ldapGroups is null", DSYUtilities.toString(groups)});
      return groups;
    }

    // Insert LDAP groups in MDAC database, and replace with the MDAC groups.
    // First retrieve all groups from MDAC database. For each group in the 
    // LDAP list, look for it in the retrieved list, and if seen 
    // then replace its value.
    Vector mdacGroups = DSYDatabase.getSingleInstance().getAllGroups(false);
    Iterator it = ldapGroups.iterator();
    while (it.hasNext()) {
      Group ldapGroup = (Group)it.next();
      if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "getGroups", "client "+client+"; LDAP returned group: "+ldapGroup);
      boolean found = false;
      for (int i=0; i<mdacGroups.size(); i++) {
        com.ibm.mobileservices.admin.group.Group mdacGroup = (com.ibm.mobileservices.admin.group.Group)mdacGroups.elementAt(i);
        // Check to see if this group was already in the dsy tables.
        if (ldapGroup.getUniqueIdentifier().equals(mdacGroup.getLdap_UID())) {
          groups.addElement(mdacGroup);
          // Removing the matched row stops one database group from being returned twice and
          // shortens later scans. The break right after it keeps the loop index from running past
          // the removal.
          mdacGroups.removeElementAt(i);   // remove since it is not longer needed.
          found = true;
          break;
        }
      }
      if (!found) {
        // This read has a side effect: it writes to the database. Groups without the prefix come
        // back null and are left out.
        com.ibm.mobileservices.admin.group.Group g = insertDSYCTLDBGroup(ldapGroup);
        if (g != null)
          groups.addElement(g);
      }
    }

    // Replaces dsygroups with new values from the MDAC database.
    for (int i=0; i<groups.size(); i++) {
      com.ibm.mobileservices.admin.group.Group g = (com.ibm.mobileservices.admin.group.Group)groups.elementAt(i);
      groups.setElementAt(DSYDatabase.getSingleInstance().refresh(g), i);
    }
   
    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getGroups", new Object[] {DSYUtilities.toString(groups)});
    return groups;
  }
  

  /**
   * Get all LDAP groups to which client is a member for each group
   *
   * @param client the client who is a member of the group.
   * @return the LDAP groups for the client
   */
  private Vector getLDAPGroups(Client client) {
    // Unlike getGroups, this returns the raw LDAP Group objects and never touches the database.
    Vector groups = new Vector();
    if (client == null || client.getLdap_UID() == null || client.getLdap_UID().equals("0"))
      return groups;
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getLDAPGroups", new Object[] {client});
    List ldapGroups = null;
    UserGroupInfo ugi = null;
    if (client.getLdap_RemoteUser() != null && client.getLdap_LTPAToken() != null) 
      ugi = getUserGroupInfo(client.getLdap_LTPAToken());
    else
      ugi = getAdminUserGroupInfo();
		
     if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getLDAPGroups", "unable get groups as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getLDAPGroups", new Object[] {DSYUtilities.toString(groups)});
      return groups;
    }
    
    try {
      ldapGroups = ugi.getGroupsForUserByUniqueIdentifier(client.getLdap_UID(), null);
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getLDAPGroups", exc);
    }

    if (ldapGroups == null) {
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "getLDAPGroups", new Object[] {"ldapGroups is null", DSYUtilities.toString(groups)});
      return groups;
    }

    Iterator it = ldapGroups.iterator();
    while (it.hasNext()) {
			Group ldapGroup = (Group)it.next();
      if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "getLDAPGroups", "LDAP returned group: "+ldapGroup);
      groups.addElement(ldapGroup);
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getLDAPGroups", new Object[] {DSYUtilities.toString(groups)});
    return groups;
  }
  

  /**
   * Create a dsyClient to match the supplied LDAP user, insert it in the database,
   * and return the dsyClient.
   *
   * @param ldapUser the LDAP user 
   * @return the client in the MDAC database
   */
  static Client insertDSYCTLDBClient(User ldapUser) {
    Client dsyclient = null;
    
    boolean dsyMIGRATELDAP = DSYLDAPProperties.getSingleInstance().isDSYMIGRATELDAP();
    // Users get no prefix filter, unlike groups, so every LDAP user passed here ends up as a
    // client.
    if (dsyMIGRATELDAP) {
      Vector allMDACClients = DSYDatabase.getSingleInstance().getAllClients();
      for (int i=0; i<allMDACClients.size(); i++) {
        dsyclient = (Client)allMDACClients.elementAt(i);
        if (dsyclient != null &&
          dsyclient.getName().equals(ldapUser.getSecurityName())) {
          dsyclient.setName(ldapUser.getUniqueIdentifier());
          dsyclient.setLdap_UID(ldapUser.getUniqueIdentifier());
          dsyclient.setLdap_SecurityName(ldapUser.getSecurityName());
          // A migrated client loses its stored password. Its DB2e user id and password are carried
          // over unchanged.
          dsyclient.setPassword(null);
          DSYDatabase.getSingleInstance().updateClient(
            dsyclient,
            ldapUser.getUniqueIdentifier(),
            dsyclient.getDescription(),
            dsyclient.getPassword(),
            dsyclient.getLdap_UID(),
            dsyclient.getLdap_SecurityName(),
            dsyclient.getDb2e_Userid(),
            dsyclient.getDb2e_Password());
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "insertDSYCTLDBClient",
               "migration complete from dsyClient: "+dsyclient+" to ldapUser: "+ldapUser);
          return dsyclient;
        }
      }
    }
    
    // An inserted client has its name and Ldap_UID both set to the unique identifier, with no
    // description and no password.
    dsyclient = DSYDatabase.getSingleInstance().insertClient(
      ldapUser.getUniqueIdentifier(), 
      null, 
      null, 
      ldapUser.getUniqueIdentifier(),
      ldapUser.getSecurityName(),
      null,
      null);
    return dsyclient;
  }

  /**
   * Create a dsyClient to match the supplied LDAP user, insert it in the database,
   * and return the dsyClient.
   *
   * @param securityName the security name of the user
   * @param ltpaToken the user's ltpa token
   * @return the client in the MDAC database
   */
  public Client insertDSYCTLDBClient(String securityName, String ltpaToken) {
    // The lookup runs with the user's own token. A null or rejected token gives null, and nothing
    // is inserted.
    User ldapUser = getUserBySecurityName(securityName, ltpaToken);
    if (ldapUser == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "insertDSYCTLDBClient", "LDAP user is null; aborting");  
      return null;
    }
    Client dsyClient = insertDSYCTLDBClient(ldapUser);
    return dsyClient;
  }
  
  /**
   * Look up the LDAP user with the given security name using the user's ltpa token.
   *
   * @param securityName the security name of the user
   * @param ltpaToken the user's ltpa token
   * @return the LDAP user, or null if none was found
   */
  private User getUserBySecurityName(String securityName, String ltpaToken) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getUserBySecurityName", new Object[] {securityName});
    User ldapUser = null;
    // Use the user's own (non-admin) authority for this call.
    UserGroupInfo ugi = getUserGroupInfo(ltpaToken);
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUserBySecurityName", "unable set user as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getUserBySecurityName", null);
      return ldapUser;
    }
    
    try {
      ldapUser = ugi.getUserBySecurityName(securityName, null);
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getUserBySecurityName", exc);
    }

    // Null means either that no such user exists or that the call failed; the two cases are not
    // told apart.
    if (ldapUser == null && DSYUtilities.tracingWarning())
      DSYUtilities.traceWarning(CLASSNAME, "getUserBySecurityName", "no LDAP user '"+securityName+"' found");
    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getUsersForGroupBySecurityName", new Object[] {ldapUser});
    return ldapUser;
  }

  /**
   * Get all dblinke AuthorizedUsers for the group with the given SecurityName.
   *
   * @param name the SecurityName of the group.
   * @return the AuthorizedUsers for the group
   */
  static List getUsersForGroupBySecurityName(final String name) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getUsersForGroupBySecurityName", new Object[] {name});
    List ldapUsers = null;
    // Use the administrator's authority to make this call.
    UserGroupInfo ugi = getAdminUserGroupInfo();
    
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUsersForGroupBySecurityName", "unable set client as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getUsersForGroupBySecurityName", new Object[] {ldapUsers});
      return ldapUsers;
    }
    
    try {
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
   * Get all dblinke AuthorizedUsers for group. 
   * For each user, insert the LDAP user in the corresponding client in the 
   * MDAC database, and return the corresponding dsyClient object (MDAC object), 
   * not the LDAP object.
   *
   * @param group the dsyGroup that has the client as a member.
   * @return the users for the group
   */
  public Vector getClients(com.ibm.mobileservices.admin.group.Group group) {
    Vector clients = new Vector();
    // Same rule as getGroups: a null group, a null Ldap_UID or "0" yields an empty vector.
    if (group == null || group.getLdap_UID() == null || group.getLdap_UID().equals("0"))
      return clients;
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getClients", new Object[] {group});
    List ldapUsers = null;
    // Use the adminstrator's authority to get the affected group's clients.
    UserGroupInfo ugi = getAdminUserGroupInfo();
    
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getClients", "unable get clients as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getClients", new Object[] {DSYUtilities.toString(clients)});
      return clients;
    }

    try {
      ldapUsers = ugi.getUsersForGroupByUniqueIdentifier(group.getLdap_UID(), null);
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getClients", exc);
    }

    if (ldapUsers == null) {
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "getClients", new Object[] {"ldapUsers is null", DSYUtilities.toString(clients)});
      return clients;
    }


    // Insert LDAP clients in MDAC database, and replace with the MDAC clients.
    // First retrieve all clients from MDAC database. For each user in the 
    // LDAP list, look for it in the retrieved list, and if seen 
    // then replace its value.
    Vector mdacClients = DSYDatabase.getSingleInstance().getAllClients(false);
    Iterator it = ldapUsers.iterator();
    while (it.hasNext()) {
      User ldapUser = (User)it.next();
      if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "getClients", "LDAP returned user: "+ldapUser);
      boolean found = false;
      for (int i=0; i<mdacClients.size(); i++) {
        Client mdacClient = (Client)mdacClients.elementAt(i);
        // Same one-to-one matching by unique identifier as in getGroups. A matched row is removed
        // so it can pair with only one LDAP user.
        if (ldapUser.getUniqueIdentifier().equals(mdacClient.getLdap_UID())) {
          clients.addElement(mdacClient);
          mdacClients.removeElementAt(i);
          found = true;
          break;
        }
      }
      if (!found) {
        // Every unmatched LDAP user is inserted, so one call can add many clients at once.
        Client c = insertDSYCTLDBClient(ldapUser);
        if (c != null)
          clients.addElement(c);
      }
    }

    // Replaces dsyclients with new values from the MDAC database.
    for (int i=0; i<clients.size(); i++) {
      Client c = (Client)clients.elementAt(i);
      clients.setElementAt(DSYDatabase.getSingleInstance().refresh(c), i);
    }

    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getClients", new Object[] {DSYUtilities.toString(clients)});
    return clients;
  }
  

  /**
   * Get the MDAC clients of the group's LDAP users that already exist in the
   * MDAC database and have one or more devices.
   *
   * @param group the dsyGroup that has the client as a member.
   * @return the clients with devices for the group
   */
  private Vector getClientsWithDevices(com.ibm.mobileservices.admin.group.Group group) {
    Vector clients = new Vector();
    if (group == null || group.getLdap_UID() == null || group.getLdap_UID().equals("0"))
      return clients;
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getClientsWithDevices", new Object[] {group});
    List ldapUsers = null;
    // Use the adminstrator's authority to get the affected group's clients.
    UserGroupInfo ugi = getAdminUserGroupInfo();
    
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getClientsWithDevices", "unable get clients as LDAP call failed");
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "getClientsWithDevices", new Object[] {DSYUtilities.toString(clients)});
      return clients;
    }

    try {
      ldapUsers = ugi.getUsersForGroupByUniqueIdentifier(group.getLdap_UID(), null);
    } catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getClientsWithDevices", exc);
    }

    if (ldapUsers == null) {
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "getClientsWithDevices", new Object[] {"ldapUsers is null", DSYUtilities.toString(clients)});
      return clients;
    }


    // Collect the MDAC clients that match the LDAP users.
    Vector mdacClients = DSYDatabase.getSingleInstance().getAllClients(false);
    Iterator it = ldapUsers.iterator();
    while (it.hasNext()) {
      User ldapUser = (User)it.next();
      if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "getClientsWithDevices", "LDAP returned user: "+ldapUser);
      boolean found = false;
      for (int i=0; i<mdacClients.size(); i++) {
        Client mdacClient = (Client)mdacClients.elementAt(i);
        if (ldapUser.getUniqueIdentifier().equals(mdacClient.getLdap_UID())) {
          clients.addElement(mdacClient);
          mdacClients.removeElementAt(i);
          found = true;
          break;
        }
      }
    }

    Vector clientsWithDevices = new Vector();
    for (int i=0; i<clients.size(); i++) {
      Client c = (Client)clients.elementAt(i);
      // see if the client has one or more devices.
      Vector v = DSYDatabase.getSingleInstance().getDevices(c);
      // Clients without devices are dropped. An empty result can mean no LDAP users, no matching
      // clients, or no devices.
      if (v.size() > 0) {
        // The device list is attached to the client object itself, and later steps read it from
        // there.
        c.setDevices(v);
        clientsWithDevices.addElement(c);
      }
    }
    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getClientsWithDevices", new Object[] {DSYUtilities.toString(clientsWithDevices)});
    return clientsWithDevices;
  }
  

  
  /**
   * Get the names of all AuthorizedUsers for group. 
   * For each user, insert the LDAP user in the corresponding client in the 
   * MDAC database, and return the corresponding dsyClient object (MDAC object), 
   * not the LDAP object.
   *
   * @param group the dsyGroup that has the clients as members.
   * @return the SecurityNames of all users of the group
   */
  public Vector getAllClientNames(com.ibm.mobileservices.admin.group.Group group) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getAllClientNames", new Object[] {group});

    
    // This goes through getClients, so missing clients are inserted as a side effect of reading
    // names.
    Vector clients = getClients(group);
    Vector clientNames = new Vector();
     for (int i=0; i<clients.size(); i++) {
      Client c = (Client)clients.elementAt(i);
      // Clients without a security name are left out, so the result can be shorter than the member
      // list.
      if (c.getLdap_SecurityName() != null)
        clientNames.addElement(c.getLdap_SecurityName());
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getAllClientNames", new Object[] {DSYUtilities.toString(clientNames)});
    return clientNames;
  }
  
  /**
   * Get all DataFilter properties that directly involve groups and client
   *
   * @param client the client who is a member of a group that has the property.
	 * @return the Vector of DataFilter property objects
   */
  public Vector getGroupProperties(Client client) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getGroupProperties", new Object[] {client});
    Vector props = new Vector();
    // Properties from every group are appended without removing duplicates, unlike getApplications
    // and getSubscriptions. Group lookup here can also insert groups.
    Vector groups = getGroups(client);
    for (int i=0; i<groups.size(); i++) {
      com.ibm.mobileservices.admin.group.Group group = (com.ibm.mobileservices.admin.group.Group)groups.elementAt(i);
      Vector groupProps = DSYDatabase.getSingleInstance().getProperties(group);
      for (int j=0; j<groupProps.size(); j++) {
        props.addElement((DataFilter)groupProps.elementAt(j));
      }
    }
    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getGroupProperties", new Object[] {props});        
    return props; 
  }

  /**
   * Get all dblinke Applications that are on those LDAP groups that also 
   * have the client as a member. For each LDAP group that is on the Application
   * insert the LDAP group in the corresponding group in the MDAC 
   * database, and include the corresponding dsyGroup object (MDAC object) in the 
   * Application object, not the LDAP object.
   *
   * @param client the client who is a member of a group 
   * @return the Vector of dsynergy Applications
   */
  public Vector getApplications(Client client) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getApplications", new Object[] {client});
    Vector apps = new Vector();
    Vector groups = getGroups(client);
    for (int i=0; i<groups.size(); i++) {
      com.ibm.mobileservices.admin.group.Group group = (com.ibm.mobileservices.admin.group.Group)groups.elementAt(i);
      Vector groupApps = DSYDatabase.getSingleInstance().getApplications(group);
      
      for (int j=0; j<groupApps.size(); j++) {
        Application app = (Application)groupApps.elementAt(j);

        // see if the app is already in the list. if not, then add it.
        if (!DSYUtilities.contains(apps, app.toString())) {
          apps.addElement(app);
        }
      }
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getApplications", new Object[] {DSYUtilities.toString(apps)});        
    return apps; 
  }


  /**
   * Validate the LDAP user attributes.
   *
   * @param client the client who is a member of a group 
   * @exception com.ibm.mobileservices.admin.ldap.DSYLDAPException on failure
   */
  public void validateLDAPUser(Client client) throws DSYLDAPException {
    if (client == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "validateLDAPUser", "client is null; aborting");  
      return;
    }
    
    boolean isMemberSyncGroup = false;
    int db2eGroupCount = 0;
    // This uses the raw LDAP groups, so validation writes nothing to the database.
    Vector groups = getLDAPGroups(client);
    for (int i=0; i<groups.size(); i++) {
      Group ldapGroup = (Group)groups.elementAt(i);
      // Membership in any one configured sync group is enough. The check compares against the LDAP
      // group's security name.
      if (DSYUtilities.contains(DSYLDAPProperties.getSingleInstance().getSyncgroups(), ldapGroup.getSecurityName()))       
        isMemberSyncGroup = true;
      if (isDB2eGroup(ldapGroup))
        db2eGroupCount += 1;
    }

    // If the LDAP lookup fails, the group list is empty and the user is rejected here as not being
    // in a sync group.
    if (!isMemberSyncGroup) {
      String clientName = "null";
      if (client != null)
        clientName = client.getName();
      DSYLDAPException exc = new DSYLDAPException(
        Messages.getText(Messages.DSYS021E, new String[] { 
          clientName,
          DSYLDAPProperties.getSingleInstance().getSyncgroup()
        }), -111);
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateLDAPUser", exc);
      throw exc;
    }

    // A user with zero prefixed groups passes. Only more than one prefixed group is rejected, with
    // code -222.
    if (db2eGroupCount > 1) {
      String clientName = "null";
      if (client != null)
        clientName = client.getName();
      DSYLDAPException exc = new DSYLDAPException(
        Messages.getText(Messages.DSYS023E, new String[] { 
          clientName
        }), -222);
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getSubscriptions", exc);
      throw exc;
    }
  }
  

  /**
   * Get all dblinke subscriptions that are on those LDAP groups that also 
   * have the client as a member. For each LDAP group that is on the subscription
   * insert the LDAP group in the corresponding group in the MDAC 
   * database, and include the corresponding dsyGroup object (MDAC object) in the 
   * subscription object, not the LDAP object.
   *
   * @param client the client who is a member of a group 
   * @return the Vector of dsynergy Subscriptions
   */
  public Vector getSubscriptions(Client client) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getSubscriptions", new Object[] {client});
    Vector subs = new Vector();
    Vector groups = getGroups(client);
    for (int i=0; i<groups.size(); i++) {
      com.ibm.mobileservices.admin.group.Group group = (com.ibm.mobileservices.admin.group.Group)groups.elementAt(i);
      Vector groupSubs = DSYDatabase.getSingleInstance().getSubscriptions(group);
      for (int j=0; j<groupSubs.size(); j++) {
        Subscription sub = (Subscription)groupSubs.elementAt(j);
        
        // see if the sub is already in the list. if not, then add it.
        if (!DSYUtilities.contains(subs, sub.toString())) {
          subs.addElement(sub);
        }
      }
    }


    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getSubscriptions", new Object[] {DSYUtilities.toString(subs)});        
    return subs; 
  }

  /**
   * Determine if the stored administrator username/password is accepted by the LDAP service.
   *
   * @exception com.ibm.pvc.ent.us.PasswordCheckFailedException on failure
	 * @exception com.ibm.pvc.ent.us.UserGroupInfoException on failure
   */
  public static void checkPassword2() throws PasswordCheckFailedException, UserGroupInfoException {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "checkPassword2", null);

		UserGroupInfo ugi;
		try {
    	ugi = WPSLDAPServices.getAdminUserGroupInfo();
    	if (ugi == null) {
      	// This is thrown inside the try, so the catch below turns a connection failure into a
      	// PasswordCheckFailedException as well.
      	throw new UserGroupInfoException("Error connecting to WebService.");
    	}
    	// Indicate a bogus lookup so that username/password is verified, but no data is actually retrieved.
    	ugi.getGroupsBySecurityNamePattern("!-", null);
		} catch (UserGroupInfoException ex) {
      // Only UserGroupInfoException is converted. Other exceptions from the lookup propagate
      // unchanged, and any throw skips the exit trace.
      throw new PasswordCheckFailedException(ex.getLocalizedMessage());  
		}

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "checkPassword2", null);
  }
  

  /**************** H E L P E R   M E T H O D S *************************/
  

  /**
   * Get all DB2e devices that are on those groups that are associated with 
   * the object.
   *
   * @param obj is a group, client, application, subscription, 
   *            table, column, index
   * @return the device for the groups for the object
   */
  public Vector getReferencedDevices(Object obj) {
    if (obj == null)
      return new Vector();
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry("com.ibm.mobileservices.admin.ldap.WPSLDAPServices", "getReferencedDevices", new Object[] {obj});
    Vector groups  = new Vector();
    Vector devices = new Vector();
    String sql = null;
    // A group stands for itself. A client contributes its own devices directly and adds no groups,
    // so the group loop below does nothing for it.
    if (obj instanceof com.ibm.mobileservices.admin.group.Group) {
      groups.addElement((com.ibm.mobileservices.admin.group.Group)obj);
    } else if (obj instanceof Client) {
      if (((Client)obj).hasDevices()) {
        devices = ((Client)obj).getDevices();
      }
    } else if (obj instanceof Application) {
      // Each remaining type is mapped to group ids by walking up a chain: index or column to
      // subscription table, table to subscription, subscription to application, application to
      // group.
      sql = "select dsy.group_applications.group_id from dsy.group_applications where dsy.group_applications.application_id=" +
        ((Application)obj).getSQLId();
    } else if (obj instanceof Subscription) {
      sql = "select dsy.group_applications.group_id from dsy.group_applications " +
        "where dsy.group_applications.application_id in (" +
          "select dsy.application_subs.application_id " +
          "from dsy.application_subs " +
          "where dsy.application_subs.subscription_id=" + ((Subscription)obj).getSQLId() + ")";
    } else if (obj instanceof RDbTableInfo) {
      // A table is resolved through its subscription table's SQL id, not an id of its own.
      sql = "select dsy.group_applications.group_id from dsy.group_applications " +
        "where dsy.group_applications.application_id in (" +
          "select dsy.application_subs.application_id " +
          "from dsy.application_subs " +
          "where dsy.application_subs.subscription_id in (" +
            "select dsy.repl_sub_tables.subscription_id " +
            "from dsy.repl_sub_tables " +
            "where dsy.repl_sub_tables.id=" + ((RDbTableInfo)obj).getSub_table().getSQLId() + "))";
    } else if (obj instanceof RDbColumnInfo) {
      sql = "select dsy.group_applications.group_id from dsy.group_applications " +
        "where dsy.group_applications.application_id in (" +
          "select dsy.application_subs.application_id " +
          "from dsy.application_subs " +
          "where dsy.application_subs.subscription_id in (" +
            "select dsy.repl_sub_tables.subscription_id " +
            "from dsy.repl_sub_tables " +
            "where dsy.repl_sub_tables.id in (" +
              "select dsy.rdb_sub_columns.REPL_SUB_TABLE_ID " +
              "from dsy.rdb_sub_columns where id=" + ((RDbColumnInfo)obj).getSQLId() + ")))";
    } else if (obj instanceof RDbIndexInfo) {
        sql = "select dsy.group_applications.group_id from dsy.group_applications " +
          "where dsy.group_applications.application_id in (" +
            "select dsy.application_subs.application_id " +
            "from dsy.application_subs " +
            "where dsy.application_subs.subscription_id in (" +
              "select dsy.repl_sub_tables.subscription_id " +
              "from dsy.repl_sub_tables " +
              "where dsy.repl_sub_tables.id in (" +
                "select dsy.RDB_SUB_INDEXES.REPL_SUB_TABLE_ID " +
                "from dsy.RDB_SUB_INDEXES where id=" + ((RDbIndexInfo)obj).getSQLId() + ")))";
    }
    
    // Objects of any other type leave sql null and groups empty, so the result is an empty vector.
    if (sql != null) {
      DSYDatabase db = DSYDatabase.getSingleInstance();
      DSYDatabaseObject mdobj = null;
      try {
        mdobj = db.execute(sql);
        ResultSet rs = mdobj.getResultSet();
        if (rs != null) {
          while (rs.next()) {
            String groupId = rs.getString(1);
            // A null id is passed on unchanged; other ids are trimmed before the lookup.
            if (groupId != null)
              groupId = groupId.trim();
            // get the group associated with this value
            com.ibm.mobileservices.admin.group.Group group = db.getGroup(groupId);
            // The group is added even if getGroup finds none. getClientsWithDevices returns an
            // empty vector for null, so such entries add no devices.
            groups.addElement(group);
          }
        }
      } catch (Exception e) {
        if (DSYUtilities.tracingException())
					DSYUtilities.traceException("com.ibm.mobileservices.admin.ldap.WPSLDAPServices", "getReferencedDevices", e);
      }
      // This runs after the catch, so the database object is closed on failure too. If execute
      // itself threw, mdobj is still null at this point.
      db.close(mdobj);
    }
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo("com.ibm.mobileservices.admin.ldap.WPSLDAPServices", "getReferencedDevices", "affected groups: "+DSYUtilities.toString(groups));

    // Each group makes a separate LDAP call with administrator credentials and reads all clients
    // from the database. Cost grows with the number of groups.
    for (int i=0; i<groups.size(); i++) {
      com.ibm.mobileservices.admin.group.Group group = (com.ibm.mobileservices.admin.group.Group)groups.elementAt(i);
      Vector clientsInGroup = getClientsWithDevices(group);

      Vector clientDevices = new Vector();
      for (int j=0; j<clientsInGroup.size(); j++) {
        Client client = (Client)clientsInGroup.elementAt(j);
        for (int k=0; k<client.getDevices().size(); k++) {
          clientDevices.addElement((Device)client.getDevices().elementAt(k));
        }
      }
      // Merging is skipped for groups that contribute no devices.
      if (clientDevices.size() > 0) {
        devices = Device.combineReferencedVectors(devices, clientDevices);
      }
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit("com.ibm.mobileservices.admin.ldap.WPSLDAPServices", "getReferencedDevices", new Object[] {devices});
    return devices;
  }

  /**
   * Get the LDAP UniqueIdentifier that corresponds to a numeric unique id.
   *
   * @param numericUniqueId the numeric part of the LDAP UniqueIdentifier
   * @return the string default LDAP UniqueIdentifier, or null on failure
   */
  public static String getUniqueIdentifierFromNumericUniqueId(long numericUniqueId) {
    UserGroupInfo ugi = getAdminUserGroupInfo();
		String ldap_uid = null;
		// Null is returned both when no connection could be made and when the lookup itself fails.
		if (ugi == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME, "getUniqueIdentifierFromNumericUniqueId", "unable to getUniqueIdentifierFromNumericUniqueId("+numericUniqueId+") as LDAP call failed");
      return ldap_uid;
    }
		try {
			ldap_uid = ugi.getUniqueIdentifierFromNumericUniqueId(numericUniqueId, null);
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getUniqueIdentifierFromNumericUniqueId", e);
		}
		return ldap_uid;
  }


  public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n" +
                                               "(c) Copyright Example Vendor, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Example Vendor.";

}
