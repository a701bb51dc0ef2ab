/*
 * Keeps the database's clients and groups in step with an LDAP directory, reached through the
 * UserGroupInfo that WPSLDAPServices supplies. insertClient and alterClient build a client from
 * the script element via initClient, which first imports a group that exists only in LDAP. They
 * then check that the client's group carries the configured prefix, confirm the named LDAP groups
 * exist, and write user attributes and memberships to the directory. Only after that do they write
 * and commit the database record. insertGroup links to a matching LDAP group or creates one.
 * alterGroup refuses renames, the drop methods delegate, and resetDevicesForGroup deletes the
 * devices of a group's clients. Failures call con.rollback(), which reverts only database work;
 * directory calls already made stay in effect.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.ac.LDAPClient;
import com.ibm.db2ess.metadata.ac.LDAPGroup;
import com.ibm.db2ess.metadata.ac.WPSLDAPServices;
import com.ibm.db2ess.metadata.exceptions.ClientAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.GroupAlreadyExistsException;
import com.ibm.db2ess.metadata.factory.DeviceFactory;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import com.ibm.pvc.ent.us.EntryNotFoundException;
import com.ibm.pvc.ent.us.Member;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfo;
import com.ibm.pvc.ent.us.UserGroupInfoException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**************************************************************************************************
 * <code>DBAccessLDAP</code> is a specialization of <code>DBAccess</code> that keeps the users and groups
 * of the database in sync with the LDAP server.
 * 
 * 
 * @see <code>DBAccess</code>.
 * 
 */
class DBAccessLDAP extends DBAccess {

    public final static String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * The returned instance is discarded; the call only makes sure the shared service instance is
     * obtained when this object is built, before any method here uses WPSLDAPServices.
     */
    public DBAccessLDAP() {
        WPSLDAPServices.getSingleInstance();
    }

    /**
     * Alters a client and mirrors the change in LDAP. It reads the User child of the element,
     * rebuilds the client with initClient and checks its name and group. It then applies data
     * filter changes, writes LDAP attributes and group memberships, and finally updates and
     * commits the database row.
     */
    @Override
    public Client alterClient(Connection con, Element client) throws XMLScriptException, SQLException {
        String name = getAttrib(client, "Name"); //$NON-NLS-1$
        LDAPClient c = (LDAPClient) MetaDataFactory.getClientFactory().getClientByName(con, name, true);
        String prefix = DSYLDAPProperties.getSingleInstance().getPrefix();
        try {
            // Runs inside the try, so anything check throws goes through the rollback in the catch
            // below before it reaches the caller.
            check("X_UsrId", c, name, client);//$NON-NLS-1$

            NodeList updates = client.getElementsByTagName("User"); //$NON-NLS-1$
            // With no User child nothing is changed: the client is returned as loaded, with no
            // directory calls and no commit.
            if (updates.getLength() == 0) return (c);

            Node updatesNode = updates.item(0);

            // The name and group are captured before initClient overwrites them. The name is
            // needed for the rename test just below, and the group for the device reset after
            // commit.
            String oldName = ((Domain) c).getName();
            Group oldGroup = c.getGroup();
            
            initClient(con,c, updatesNode);
            // Renames are not allowed. For example, a stored name "jdoe" with a script name
            // "jsmith" raises DSYT029E. A null old name skips the test, and the emptiness check
            // below then applies instead.
            if (oldName != null && !oldName.equals(((Domain)c).getName())) { throw new XMLScriptException(Messages
                    .getText(Messages.DSYT029E));
            }
            else {
                if (((Domain) c).getName() == null || ((Domain) c).getName().length() == 0) { throw new XMLScriptException(
                        Messages.getText(Messages.DSYT033E), client, null);
                }
            }
                      
            // load the group so that the resulting record can be validated
            if (((Client) c).getGroupId() != null) {
                Group g = c.getGroup();
                if (g == null) c.loadGroup(con);
            }
            if (c.getGroup() != null) {
                // The client's group must start with the configured prefix. With prefix "DSY_",
                // "DSY_Sales" passes and "Sales" fails with DSYT037E, which names the group.
                if (!(((Domain)c.getGroup()).getName().startsWith(prefix))) { throw new XMLScriptException(Messages.getText(
                        Messages.DSYT037E, new String[] { ((Domain)c.getGroup()).getName() }));
                }
            }
                        
            // Removals are applied before overrides, so a filter named in both lists ends up
            // present after this method.
            NodeList list = ((Element) updatesNode).getElementsByTagName("RemoveDataFilter"); //$NON-NLS-1$
            removeDataFilterFromClient(list, c);

            list = ((Element) updatesNode).getElementsByTagName("OverrideDataFilter"); //$NON-NLS-1$
            addDataFilterIntoClient(list, c);

            UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();

            // The user must already exist in LDAP. Its unique identifier is stored on the client
            // because the membership lookup further down searches by that identifier, not by name.
            User ldapUser = ugi.getUserBySecurityName(((Domain) c).getName(), null);
            if (ldapUser == null) { throw new XMLScriptException(StrUtil.getTextMessage("X_UsrId", ((Domain) c).getName())); }
            c.setLdapUID(ldapUser.getUniqueIdentifier());

            Attributes attr = new BasicAttributes();
            list = client.getElementsByTagName("LDAPProperties"); //$NON-NLS-1$
            List includeToSyncGroupList = new ArrayList();
            List removeFromSyncGroupList = new ArrayList();
            // With no LDAPProperties element the method still runs with null. The sync-group lists
            // then stay empty, because populateLDAPProps reads them only from a non-null element.
            if (list.getLength() > 0) {
                Element ldapProps = (Element) list.item(0);
                populateLDAPProps(c, attr, includeToSyncGroupList, removeFromSyncGroupList, ldapProps);
            }
            else populateLDAPProps(c, attr, includeToSyncGroupList, removeFromSyncGroupList, null);
            // All requested sync groups are checked before any membership changes, so one missing
            // group aborts the call with the directory untouched.
            verifyLDAPGroups(includeToSyncGroupList, ugi);

            // Memberships are changed only when the client has a group. Without one, the
            // AddToSyncGroup and RemoveFromSyncGroup lists are read but never applied.
            if (c.getGroup() != null) {
                verifyLDAPGroup(((Domain)c.getGroup()).getName(), ugi);
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo("DBAccess", "alterClient", "Adding user "
                            + ((Domain) c).getName() + " to group " + ((Domain)c.getGroup()).getName()); //$NON-NLS-1$
                ugi.addUserToGroup(((Domain) c).getName(), ((Domain)c.getGroup()).getName(), null);

                for (int i = 0; i < includeToSyncGroupList.size(); i++) {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("DBAccess", "alterClient", "Adding user "
                                + ((Domain) c).getName() + " to sync group " + includeToSyncGroupList.get(i));
                    ugi.addUserToGroup(((Domain) c).getName(), (String) includeToSyncGroupList.get(i), null);
                }

                for (int i = 0; i < removeFromSyncGroupList.size(); i++) {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("DBAccess", "alterClient", "Removing user "
                                + ((Domain) c).getName() + " from sync group " + removeFromSyncGroupList.get(i));
                    // A failed removal is traced and skipped, so removing the user from a sync
                    // group it is not in does not abort the alteration.
                    try {
                        ugi.deleteUserFromGroup(((Domain) c).getName(), (String) removeFromSyncGroupList.get(i), null);
                    }
                    catch (Exception ex) {
                        DSYUtilities.traceException("DBAccess", "alterClient", ex);
                        // ignore
                    }
                }

                // Any group of the user whose name starts with the prefix and is not the current
                // group is treated as a previous group and left. For example, with prefix "DSY_",
                // a user in DSY_A and DSY_B whose group is now DSY_B is removed from DSY_A.
                List groupsOfUser = ugi.getGroupsForUserByUniqueIdentifier(c.getLdapUID(), null);
                for (int i = 0; i < groupsOfUser.size(); i++) {
                    com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) groupsOfUser.get(i);
                    if (ldapGroup.getSecurityName().startsWith(prefix)) {
                        if (!((Domain) c.getGroup()).getName().equals(ldapGroup.getSecurityName())) {
                            if (DSYUtilities.tracingInfo())
                                DSYUtilities.traceInfo("DBAccess", "alterClient", "Removing user "
                                        + ((Domain) c).getName() + " from previous group " + ldapGroup.getSecurityName()); //$NON-NLS-1$
                            ugi.deleteUserFromGroup(((Domain) c).getName(), ldapGroup.getSecurityName(), null);
                        }
                    }
                }
            }

            // The password comes from the User child and is added only when present. It is written
            // together with the name attributes in the single updateUserAttributes call below.
            String pass = getAttrib(updatesNode, "Password"); //$NON-NLS-1$
            if (pass != null) {
                attr.put(new BasicAttribute("userPassword", pass)); //$NON-NLS-1$            
            }
            // The directory is updated before the database row, so a failure in update or commit
            // rolls back only the database side.
            ugi.updateUserAttributes(((Domain) c).getName(), attr, null);
            c.update(con);
            con.commit();
            
            // Devices are reset only when the client had a group that has now been cleared or
            // replaced. Old group id 5 and new id 7 triggers a reset; the same id, or no old
            // group, does not.
            if (oldGroup != null && (c.getGroup() == null || !(((Domain)oldGroup).getId().equals(((Domain)c.getGroup()).getId()))))
            	((Client)c).resetDevices(con);
            
            return (c);
        }
        catch (Exception ex) {
            // XMLScriptException passes through unchanged; any other failure, including directory
            // errors, is wrapped with message DSYT029E.
            con.rollback();
            if (ex instanceof XMLScriptException)
                throw (XMLScriptException) ex;
            else
                throw new XMLScriptException(Messages.getText(Messages.DSYT029E), ex);//$NON-NLS-1$
        }
    }

    /**
     * Alters a group; the group name cannot be changed.
     * 
     * @param con
     *            - A database connection
     * @param group
     *            - The AlterGroup element
     * @throws XMLScriptException
     */
    @Override
    public void alterGroup(Connection con, Element group) throws XMLScriptException, SQLException {
        String name = getAttrib(group, "Name"); //$NON-NLS-1$

        NodeList list = group.getElementsByTagName("Group"); //$NON-NLS-1$
        if (list.getLength() > 0) {
            Node updatesNode = list.item(0);
            String newName = getAttrib(updatesNode, "Name"); //$NON-NLS-1$
            // An absent Name, or one equal to the original, passes. A different name raises
            // DSYT032E before the parent method runs, so no database change is made.
            if (newName != null && !newName.equals(name)) { throw new XMLScriptException(Messages
                    .getText(Messages.DSYT032E)); //$NON-NLS-1$
            }
        }
        super.alterGroup(con, group);
    }

    /**
     * Drops a client.
     *
     * @param con
     *            - A database connection
     * @param client
     *            - The dropClient element
     * @throws XMLScriptException
     */
    @Override
    public void dropClient(Connection con, Element client) throws XMLScriptException, SQLException {
        // Delegates unchanged to DBAccess; nothing here calls the directory.
        super.dropClient(con, client);
    }

    /**
     * Drops a group.
     *
     * @param con
     *            - A database connection
     * @param group
     *            - The DropGroup element
     * @throws XMLScriptException
     */
    @Override
    public void dropGroup(Connection con, Element group) throws XMLScriptException, SQLException {
        // Delegates unchanged to DBAccess; nothing here calls the directory.
        super.dropGroup(con, group);
    }

    /**
     * Inserts a client and creates or reuses the matching LDAP user.
     * 
     * @param con
     *            - A database connection
     * @param client
     *            - The AddClient element
     * @return The inserted client
     * @throws XMLScriptException
     */
    @Override
    public Client insertClient(Connection con, Element client) throws XMLScriptException, SQLException {
        // Builds the client from the script, checks its name and group prefix, and collects
        // devices and data filters. It then links to or creates the LDAP user before inserting and
        // committing the database row.
        LDAPClient c = (LDAPClient) MetaDataFactory.getClientFactory().createClient();
        String prefix = DSYLDAPProperties.getSingleInstance().getPrefix();

        try {
            // fill in a new Client object
            initClient(con, c, client);

            // An empty or missing name is rejected with DSYT033E before any directory work.
            if (((Domain) c).getName() == null || ((Domain) c).getName().length() == 0) { throw new XMLScriptException(
                    Messages.getText(Messages.DSYT033E), client, null); }
                        
            // load the group so that the resulting record can be validated
            if (((Client) c).getGroupId() != null) {
                Group g = c.getGroup();
                if (g == null) c.loadGroup(con);
            }
            
            if (c.getGroup() != null) {
                if (!(((Domain)c.getGroup()).getName().startsWith(prefix))) { throw new XMLScriptException(Messages.getText(
                        Messages.DSYT037E, new String[] { ((Domain)c.getGroup()).getName() }));
                }
            }                       

            // add any override data filters from the script
            NodeList props = client.getElementsByTagName("OverrideDataFilter"); //$NON-NLS-1$
            addDataFilterIntoClient(props, c);

            // Each AddDevice child becomes one Device. Only an Enabled value of exactly "Y"
            // enables it; any other value, or none, leaves it disabled.
            NodeList devices = client.getElementsByTagName("AddDevice"); //$NON-NLS-1$
            DeviceFactory deviceFactory = MetaDataFactory.getDeviceFactory();
            int deviceCount = devices.getLength();
            ArrayList deviceList = new ArrayList(deviceCount);
            for (int i = 0; i < deviceCount; i++) {
                Node device = devices.item(i);
                Device d = deviceFactory.createDevice();
                d.setId(getAttrib(device, "Id")); //$NON-NLS-1$
                d.setType(Device.getDeviceTypeNumber(getAttrib(device, "Type"))); //$NON-NLS-1$
                d.setEnabled("Y".equals(getAttrib(device, "Enabled"))); //$NON-NLS-1$ //$NON-NLS-2$
                deviceList.add(d);
            }
            c.setDevices(deviceList);

            UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();

            Attributes attr = new BasicAttributes();
            // uid and userPassword are written only when a new LDAP user is created further down.
            // When the user already exists in LDAP, these attributes are never sent.
            attr.put(new BasicAttribute("uid", ((Domain) c).getName())); //$NON-NLS-1$
            attr.put(new BasicAttribute("userPassword", c.getPassword())); //$NON-NLS-1$

            List includeToSyncGroupList = new ArrayList();
            List removeFromSyncGroupList = new ArrayList();

            NodeList list = client.getElementsByTagName("LDAPProperties"); //$NON-NLS-1$
            if (list.getLength() > 0) {
                Element ldapProps = (Element) list.item(0);
                populateLDAPProps(c, attr, includeToSyncGroupList, removeFromSyncGroupList, ldapProps);
            }
            else populateLDAPProps(c, attr, includeToSyncGroupList, removeFromSyncGroupList, null);

            // RemoveFromSyncGroup has no meaning for a new user, so its entries are only traced
            // and otherwise ignored.
            if (removeFromSyncGroupList.size() > 0)
                DSYUtilities.traceInfo("DBAccess", "insertClient",
                        "<RemoveFromSyncGroup> tag is ignored while creating a user.");

            // Check the groups first so that no User and Client records are inserted
            // when one of the specified groups does not exist.
            if (c.getGroup() != null)
                verifyLDAPGroup(((Domain)c.getGroup()).getName(), ugi);

            verifyLDAPGroups(includeToSyncGroupList, ugi);
            // An existing database client with the same name is looked up here. It decides the
            // conflict case below, and it is deleted before the insert when a new LDAP user is
            // created.
            Client existing = MetaDataFactory.getClientFactory().getClientByName(con, ((Domain) c).getName(), false);
            try {
                // There are three outcomes. If the LDAP user and the database client both exist,
                // ClientAlreadyExistsException is thrown. If only the LDAP user exists, the new
                // client is linked to it. If there is no LDAP user (null or
                // EntryNotFoundException), a new user is created below.
                User ldapUser = ugi.getUserBySecurityName(((Domain) c).getName(), null);
                if (ldapUser != null) {
                    if (existing != null) {
                        throw new ClientAlreadyExistsException(StrUtil.getTextMessage("X_UserEx")); //$NON-NLS-1$
                    }
                    else {
                        c.setLdapUID(ldapUser.getUniqueIdentifier());                        
                        if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("DBAccess", "insertClient", "User "
                                    + ((Domain) c).getName() + " already exists in ldap server.");  //$NON-NLS-1$
                        boolean validateSuccess = false;
                        try {
                            // Validation is attempted once. If it throws, group memberships are
                            // repaired and validation is retried, so the second attempt's
                            // exception is the one that aborts the insert.
                            WPSLDAPServices.getSingleInstance().validateLDAPUser(c);
                            validateSuccess = true;
                        }
                        catch (Exception ex) {
                            // The repair mirrors alterClient: add the user to its group and sync
                            // groups, then leave other groups carrying the prefix. Errors are
                            // traced and swallowed, leaving the retry to decide.
                            if (c.getGroup() != null) {
                                try {
                                    if (DSYUtilities.tracingInfo())
                                        DSYUtilities.traceInfo("DBAccess", "insertClient", 
                                                "Adding user " + ((Domain) c).getName() + " to group " + ((Domain)c.getGroup()).getName());  //$NON-NLS-1$
                                    ugi.addUserToGroup(((Domain) c).getName(), ((Domain)c.getGroup()).getName(), null);

                                    for (int i = 0; i < includeToSyncGroupList.size(); i++) {
                                        if (DSYUtilities.tracingInfo())
                                            DSYUtilities.traceInfo("DBAccess", "insertClient", 
                                                    "Adding user " + ((Domain) c).getName() + " to sync group " + includeToSyncGroupList.get(i));
                                        ugi.addUserToGroup(((Domain) c).getName(), (String) includeToSyncGroupList.get(i), null);
                                    }

                                    List groupsOfUser = ugi.getGroupsForUserByUniqueIdentifier(c.getLdapUID(), null);
                                    for (int i = 0; i < groupsOfUser.size(); i++) {
                                        com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) groupsOfUser.get(i);
                                        if (ldapGroup.getSecurityName().startsWith(prefix)) {
                                            if (!((Domain) c.getGroup()).getName().equals(ldapGroup.getSecurityName())) {
                                                if (DSYUtilities.tracingInfo())
                                                    DSYUtilities.traceInfo("DBAccess", "insertClient", 
                                                            "Removing user " + ((Domain) c).getName() + " from previous group " + ldapGroup.getSecurityName()); //$NON-NLS-1$
                                                ugi.deleteUserFromGroup(((Domain) c).getName(), ldapGroup.getSecurityName(), null);
                                            }
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    DSYUtilities.traceException("DBAccess", "insertClient", e);
                                    // ignore
                                }
                            }
                        }

                        if (!validateSuccess) WPSLDAPServices.getSingleInstance().validateLDAPUser(c);                        
                        onSendBackMessage(Messages.getText(Messages.DSYT034I));
                        // The client is inserted linked to the existing LDAP user, and the method
                        // returns here without creating anything in the directory.
                        c.insert(con);
                        con.commit();
                        return c;
                    }
                }
            }
            catch (EntryNotFoundException ex) {// ignore
            }

            // The new user gets the uid, password and name attributes collected above, and its
            // unique identifier links the database row to it.
            User user = ugi.createUser(attr, null);
            c.setLdapUID(user.getUniqueIdentifier());

            // A failure to join the group is only traced; the client is still inserted. A freshly
            // created user has no earlier prefixed groups, so no cleanup loop is needed here.
            if (c.getGroup() != null) {
                try {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("DBAccess", "insertClient", 
                                "Adding user " + ((Domain) c).getName() + " to group " + ((Domain)c.getGroup()).getName());
                    ugi.addUserToGroup(((Domain) c).getName(), ((Domain)c.getGroup()).getName(), null);
                }
                catch (Exception ex) {
                    DSYUtilities.traceException("DBAccess", "insertClient", ex);
                }
            }

            // All sync-group adds share one try, so the first failure skips the remaining groups
            // but does not stop the insert.
            try {
                for (int i = 0; i < includeToSyncGroupList.size(); i++) {
                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo("DBAccess", "insertClient", "Adding user " + ((Domain) c).getName() + " to sync group "
                                + includeToSyncGroupList.get(i));
                    }
                    ugi.addUserToGroup(((Domain) c).getName(), (String) includeToSyncGroupList.get(i), null);
                }
            }
            catch (Exception ex) {
                DSYUtilities.traceException("DBAccess", "insertClient", ex);
                // ignore
            }

            // A database client that exists without an LDAP user is replaced: its row is deleted
            // and the new client inserted in the same transaction.
            if (existing != null) ((Domain) existing).delete(con);
            c.insert(con);
            con.commit();

            return c;
        }
        catch (UserGroupInfoException ex) {
            // A directory error with a password shorter than 5 or longer than 60 characters is
            // reported as an invalid length. For example, a 4-character password gives "Invalid
            // password length."; otherwise DSYT030E is used.
            con.rollback();
            
            // report an out-of-range password length explicitly
            if (c.getPassword() != null && (c.getPassword().length() < 5 || c.getPassword().length() > 60)) 
                throw new XMLScriptException("Invalid password length.", ex);
            
            throw new XMLScriptException(Messages.getText(Messages.DSYT030E), ex);
            
        }
        catch (Exception ex) {
            // Every other failure, including XMLScriptException from validation or group checks,
            // is wrapped with message DSYT030E.
            con.rollback();
            throw new XMLScriptException(Messages.getText(Messages.DSYT030E), ex);
        }
    }

    /**
     * Copies the name, language and interest fields from LDAPProperties into both the directory
     * attribute set and the client, and fills the two caller-owned lists with sync-group names to
     * add and remove.
     */
    protected void populateLDAPProps(LDAPClient c, Attributes attr, List includeToSyncGroupList, List removeFromSyncGroupList, Element ldapProps)
            throws XMLScriptException {
        // FirstName and LastName are passed "DSY" as the default argument, so given name and
        // surname are always written, unlike the two optional fields below.
        String fn = getAttrib(ldapProps, "FirstName", "DSY"); //$NON-NLS-1$ //$NON-NLS-2$
        String sn = getAttrib(ldapProps, "LastName", "DSY"); //$NON-NLS-1$ //$NON-NLS-2$
        String interest = getAttrib(ldapProps, "Interest"); //$NON-NLS-1$
        String preferredLang = getAttrib(ldapProps, "PreferredLanguage"); //$NON-NLS-1$

        attr.put(new BasicAttribute("givenName", fn)); //$NON-NLS-1$ //$NON-NLS-2$
        attr.put(new BasicAttribute("sn", sn)); //$NON-NLS-1$ //$NON-NLS-2$
        
        c.setGivenName(fn);
        c.setLastName(sn);

        if (preferredLang != null) {
            attr.put(new BasicAttribute("preferredLanguage", preferredLang)); //$NON-NLS-1$
            c.setPreferredLanguage(preferredLang);
        }

        if (interest != null) {
            attr.put(new BasicAttribute("Interest", interest)); //$NON-NLS-1$
            c.setInterest(interest);
        }

        if (ldapProps != null) {
            // Every AddToSyncGroup name must be in the configured sync-group list. For example,
            // with SyncA and SyncB configured, SyncC raises DSYT036E and nothing after it is
            // collected.
            List ldapSyncGroups = DSYLDAPProperties.getSingleInstance().getSyncgroups();
            NodeList syncGroupAddList = ldapProps.getElementsByTagName("AddToSyncGroup");
            for (int i = 0; i < syncGroupAddList.getLength(); i++) {
                Node node = syncGroupAddList.item(i);
                String name = getValue(node);
                if (!DSYUtilities.contains(ldapSyncGroups, name))
                    throw new XMLScriptException(Messages.getText(Messages.DSYT036E, new String[] { name }));
                includeToSyncGroupList.add(name);
            }

            // collect the sync groups the user is to be removed from
            NodeList syncGroupRemoveList = ldapProps.getElementsByTagName("RemoveFromSyncGroup");
            // Names to remove are not checked against the configured list; alterClient ignores
            // failures when removing the user from them.
            for (int i = 0; i < syncGroupRemoveList.getLength(); i++) {
                Node node = syncGroupRemoveList.item(i);
                String name = getValue(node);
                removeFromSyncGroupList.add(name);
            }
        }
    }

    /**
     * Builds the group from the script, adds data filters and subscription sets, and then links to
     * an LDAP group of the same name or creates one. The database row is inserted and committed
     * only after the directory step.
     */
    @Override
    public Group insertGroup(Connection con, Element group) throws XMLScriptException, SQLException {
        LDAPGroup g = (LDAPGroup) MetaDataFactory.getGroupFactory().createGroup();
        try {
            initGroup(g, group);

            // An empty or missing group name is rejected with DSYT035E.
            if (((Domain) g).getName() == null || ((Domain) g).getName().length() == 0) { throw new XMLScriptException(
                    Messages.getText(Messages.DSYT035E)); }
            
            // add data filters
            NodeList props = group.getElementsByTagName("AddDataFilter"); //$NON-NLS-1$
            addDataFilterIntoGroup(props, g);

            // include applications
            NodeList apps = group.getElementsByTagName("IncludeSubscriptionSet"); //$NON-NLS-1$
            includeAppIntoGroup(con, apps, g);

            UserGroupInfo ugi = WPSLDAPServices.getAdminUserGroupInfo();
            Group existing = MetaDataFactory.getGroupFactory().getGroupByName(con, ((Domain) g).getName(), false);
            com.ibm.pvc.ent.us.Group temp;

            // The pattern search may return several groups; only one whose security name equals
            // the new name exactly counts as a match.
            List groups = ugi.getGroupsBySecurityNamePattern(((Domain) g).getName(), null);            
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    temp = (com.ibm.pvc.ent.us.Group) groups.get(i);
                    if (((Domain) g).getName().equals(temp.getSecurityName())) {
                        // A group in both LDAP and the database is a conflict. A group only in
                        // LDAP is linked by its unique identifier and inserted without creating
                        // anything in the directory.
                        if (existing != null)
                            throw new GroupAlreadyExistsException(StrUtil.getTextMessage("X_GrpEx")); //$NON-NLS-1$
                        else {
                            if (DSYUtilities.tracingInfo())
                                DSYUtilities.traceInfo("DBAccess", "insertGroup", "Group " + ((Domain) g).getName() + " already exists in ldap server.");  //$NON-NLS-1$
                            g.setLdapUID(temp.getUniqueIdentifier());
                            onSendBackMessage(Messages.getText(Messages.DSYT034I));
                            ((Group)g).insert(con);

                            con.commit();
                            return g;
                        }
                    }
                }
            }

            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("DBAccess", "insertGroup", "Creating Group " + ((Domain) g).getName() + " on LDAP.");
            // The configured username is passed as the second argument when the group is created.
            com.ibm.pvc.ent.us.Group ldapGroup = ugi.createGroup(((Domain) g).getName(), DSYLDAPProperties.getSingleInstance()
                    .getUsername(), null);
            
            g.setLdapUID(ldapGroup.getUniqueIdentifier());
            onSendBackMessage(Messages.getText(Messages.DSYT034I));            

            // A database group without a matching LDAP group is replaced: its row is deleted and
            // the new one inserted before the commit.
            if (existing != null) ((Domain) existing).delete(con);
            ((Group)g).insert(con);
            con.commit();

            return g;
        }
        catch (Exception ex) {
            // Every failure, including the already-exists case, is traced, rolled back and wrapped
            // with message DSYT031E.
            con.rollback();
            DSYUtilities.traceException("DBAccess", "insertGroup", ex);
            throw new XMLScriptException(Messages.getText(Messages.DSYT031E), ex); //$NON-NLS-1$
        }
    }

    /**
     * Passes only when the pattern search returns a group whose security name equals grpName
     * exactly (case-sensitive String.equals); otherwise it throws with the X_GrpId message naming
     * the group.
     */
    private void verifyLDAPGroup(String grpName, UserGroupInfo ugi) throws XMLScriptException, UserGroupInfoException {
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "verifyLDAPGroup", "Verifying that group " + grpName + " exists.");
        List groups = ugi.getGroupsBySecurityNamePattern(grpName, null);
        com.ibm.pvc.ent.us.Group group;
        boolean found = false;
        for (int i = 0; i < groups.size(); i++) {
            group = (com.ibm.pvc.ent.us.Group) groups.get(i);
            if (grpName.equals(group.getSecurityName()))
                found = true;
        }
        if (!found) throw new XMLScriptException(StrUtil.getTextMessage("X_GrpId", grpName));        
    }

    /**
     * Checks names in list order and stops at the first one that does not exist. An empty list
     * passes.
     */
    private void verifyLDAPGroups(List grpNames, UserGroupInfo ugi) throws XMLScriptException, UserGroupInfoException {
        for (int i = 0; i < grpNames.size(); i++) {
            verifyLDAPGroup((String) grpNames.get(i), ugi);
        }
    }

    /**
     * When the UserGroup attribute names a group missing from the database, any LDAP group with
     * exactly that name is first copied into the database. This lets super.initClient resolve the
     * name to a database group.
     */
    void initClient(Connection con, Client c, Node updatesNode) throws SQLException, XMLScriptItemDoesNotExistException {
        String groupName = getAttrib(updatesNode, "UserGroup");
        // A null or empty UserGroup skips the import entirely.
        if (groupName != null && groupName.length() > 0) {
            Group group = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, false);
            if (group == null) {
                // check ldap
                List groups = WPSLDAPServices.getSingleInstance().getGroupsBySecurityNamePattern(groupName);
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    com.ibm.pvc.ent.us.Group ldapGroup = (com.ibm.pvc.ent.us.Group) it.next();
                    String gname = ldapGroup.getSecurityName();
                    if (groupName.equals(gname)) {
                        WPSLDAPServices.insertDSYCTLDBGroup(con, ldapGroup);
                    }
                }
            }
        }
        // Runs after the import, so a group found only in LDAP is already in the database. A name
        // found in neither place is left to the parent's handling.
        super.initClient(con, c, updatesNode);
    }

    /**
     * Deletes the devices of all clients in a group.
     *
     * @param con
     *            - A database connection
     * @param group
     *            - The ResetDevicesForGroup element
     * @throws XMLScriptException
     */
    @Override
    public void resetDevicesForGroup(Connection con, Node group) throws XMLScriptException, SQLException {
        try {
            String groupName = getAttrib(group, "Name"); //$NON-NLS-1$
            LDAPGroup g = (LDAPGroup) MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, false);

            check("X_GrpId", g, groupName, group); //$NON-NLS-1$

            int count = 0;
            // reset any devices for clients in the group
            List clients = WPSLDAPServices.getSingleInstance().getClients(g);
            onSendBackMessage(new StringBuffer().append(clients.size()).append(" number of clients found for group ").append(groupName).toString());
            for (int i = 0; i < clients.size(); i++) {
                Client c = (Client) clients.get(i);

                Device[] d = c.getDevices();
                // Devices are loaded from the database only when none are held in memory, so a
                // client already holding devices is not reloaded.
                if (d.length == 0) {
                    c.loadDevices(con);
                    d = c.getDevices();
                }
                // Each device is deleted, reported with the client name, device id and type, and
                // counted for the total message.
                for (int j = 0; j < d.length; j++) {
                    String deviceId = ((Domain) d[j]).getId();
                    String deviceType = d[j].getType();
                    ((Domain) d[j]).delete(con);
                    onSendBackMessage(Messages.getText(Messages.DSYM168I, new String[] { ((Domain) c).getName(), deviceId, deviceType }));
                    count++;
                }
            }

            onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));//$NON-NLS-1$

            // A single commit covers every deletion, so any failure rolls back all of them.
            con.commit();            

        }
        catch (XMLScriptItemDoesNotExistException ex) {// throw by check()

            // Errors are reported through onException instead of being thrown; a failed check is
            // passed on as it is, and anything else is wrapped with the X_ResetDevice message.
            con.rollback();
            onException(ex);            

        }
        catch (Exception ex) {

            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), group, ex));
        }
    }
}
