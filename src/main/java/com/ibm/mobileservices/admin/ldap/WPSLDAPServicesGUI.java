/*
 * Brings the local control database's groups and clients in line with an LDAP user registry after
 * an administrator logs on. showLogonDialog shows the logon dialog, checks the password and that
 * every configured sync group exists in the registry, and on any failure shows a message and calls
 * itself again. Once every check passes it calls refreshDSYCTLDB, which runs the group pass and
 * then the client pass. Each pass loads the local records as a work list, matches them to registry
 * entries by unique identifier, updates changed security names, inserts registry entries with no
 * local match, and offers the local records still unmatched for deletion through a yes/no prompt
 * and a confirmation dialog. Both passes are static synchronized methods, so they share the class
 * monitor and never run at the same time.
 */
package com.ibm.mobileservices.admin.ldap;

import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.pvc.ent.us.Group;
import com.ibm.pvc.ent.us.Member;
import com.ibm.pvc.ent.us.PasswordCheckFailedException;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfoException;

import common.ConfirmationDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods and constants; all state it reads or changes lives in the singletons
 * it calls.
 */
public class WPSLDAPServicesGUI
{
    // component
    static final String  CLASSNAME       = "WPSLDAPServicesGUI";

    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * Retries by recursion: each failed attempt stops the progress window, shows a message and
     * calls this method again, then returns as soon as that call returns. Only the attempt that
     * passes all checks reaches refreshDSYCTLDB, so the refresh runs once per successful logon.
     */
    public static void showLogonDialog()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "showLogonDialog", null);

        WPSLDAPServices wpsldapServices = WPSLDAPServices.getSingleInstance();
        // The dialog object is not stored; nothing below refers to it.
        new LDAPLogonDialog();
        ProgressWindow  progressIndicator = null;

        try
        {
            // Message 233 takes the configured router name as its parameter.
            progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(233, new String[] { DSYLDAPProperties.getSingleInstance().getRouter() }), 0);

            // check password
            wpsldapServices.checkPassword2();

            // check for valid syncgroups
            Vector syncgroups = DSYLDAPProperties.getSingleInstance().getSyncgroups();
            // A missing or empty sync group list is rejected before any registry search.
            if ((syncgroups == null) || (syncgroups.size() <= 0))
            {
                progressIndicator.stop();
                DSYUtilGUI.displayDSYMessage(Messages.DSYT035E);

                // show logon dialog again
                showLogonDialog();
                if (DSYUtilities.tracingExit())
                    DSYUtilities.traceExit(CLASSNAME, "showLogonDialog", null);

                return;
            }
            // Every configured sync group must exist with exactly this security name; the first
            // one missing stops the loop and reopens the dialog.
            for (int i = 0; i < syncgroups.size(); i++)
            {
                String syncgroup_name = (String) syncgroups.get(i);
                List groups = WPSLDAPServices.getSingleInstance().getGroupsBySecurityNamePattern(syncgroup_name);
                // May contain subgroups with similar naming. 
                // -> Search returned group list for expected syncgroup
                boolean found = false;
                // A null search result is handled like an empty one, so the name counts as
                // missing. Example: if the search for "sales" returns only "sales2", no name is
                // equal and found stays false.
                for (int j = 0; (groups != null) && (j < groups.size()); j++)
                {
                	Group g = (Group)groups.get(j);
                    if (syncgroup_name.equals(((Member) g).getSecurityName()))
                    {
                    	found = true;
                    	break;
                    }
                }
                if (!found)
                {
                    progressIndicator.stop();
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM023E, new String[] { syncgroup_name });

                    // show logon dialog again
                    showLogonDialog();
                    if (DSYUtilities.tracingExit())
                        DSYUtilities.traceExit(CLASSNAME, "showLogonDialog", null);

                    return;
                }
            }

            // This window is stopped before the refresh starts; each refresh pass opens its own.
            progressIndicator.stop();
        }
        catch (PasswordCheckFailedException exc)
        {
            // A failed password check reports router, user name and exception text, then reopens
            // the dialog.
            progressIndicator.stop();
            DSYUtilGUI.displayDSYMessage(Messages.DSYM158E, new String[] { DSYLDAPProperties.getSingleInstance().getRouter(), DSYLDAPProperties.getSingleInstance().getUsername(), exc.toString() });

            // show logon dialog again
            showLogonDialog();
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(CLASSNAME, "showLogonDialog", null);

            return;
        }
        catch (UserGroupInfoException exc)
        {
            // A registry lookup error reports the exception text and reopens the dialog.
            progressIndicator.stop();
            DSYUtilGUI.displayDSYMessage(Messages.DSYG001E, new String[] { exc.toString() });

            // show logon dialog again
            showLogonDialog();
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(CLASSNAME, "showLogonDialog", null);

            return;
        }

        try
        {
            // By this point the logon checks have passed; a refresh exception is only traced and
            // is not shown to the user.
            refreshDSYCTLDB();
        }
        catch (Exception exc)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "showLogonDialog", exc);
        }

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "showLogonDialog", null);
    }


    public static void refreshDSYCTLDB()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "refreshDSYCTLDB", null);

        // refresh groups and clients populations
        refreshDSYCTLDBGroups();
        refreshDSYCTLDBClients();

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "refreshDSYCTLDB", null);
    }


    /**
     * The local group list loaded below is a work list: entries are removed as they are accounted
     * for, and whatever remains after the loop becomes the set of deletion candidates.
     */
    public static synchronized void refreshDSYCTLDBGroups()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "refreshDSYCTLDBGroups", null);

        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(231), 0);

        // init group list
        Vector mdacGroups = DSYDatabase.getSingleInstance().getAllGroups(false);

        // get eGroups from ldap users registry
        String searchFilterPattern = DSYLDAPProperties.getSingleInstance().getPrefix() + "*";
        // The filter is the configured prefix followed by "*", e.g. prefix "DSY" gives "DSY*".
        List ldapGroups = WPSLDAPServices.getSingleInstance().getGroupsBySecurityNamePattern(searchFilterPattern);
        // A null result shows a warning naming the router and returns before any update, insert or
        // deletion prompt, so no local group is offered for deletion on this path.
        if (ldapGroups == null)
        {
            DSYUtilGUI.displayDSYMessage(Messages.DSYM160W, new String[] { DSYLDAPProperties.getSingleInstance().getRouter() });
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(CLASSNAME, "refreshDSYCTLDBGroups", null);
            progressIndicator.stop();
            return;
        }

        // for all ldap groups...
        for (Iterator it = ldapGroups.iterator(); it.hasNext();)
        {
            Group ldapGroup = (Group) it.next();
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "refreshDSYCTLDBGroups", "LDAP returned group: " + ldapGroup);

            boolean found = false;
            for (int i = 0; i < mdacGroups.size(); i++)
            {
                com.ibm.mobileservices.admin.group.Group mdacGroup = (com.ibm.mobileservices.admin.group.Group) mdacGroups.elementAt(i);
                // Matching uses the unique identifier, not the name, so a group renamed in the
                // registry still matches and only its stored security name is updated. A matched
                // group leaves the work list only when isDB2eGroup is true; any other matched
                // group stays in it and so reaches the deletion prompt.
                if (((Member) ldapGroup).getUniqueIdentifier().equals(mdacGroup.getLdap_UID()))
                {
                    // MDAC group already exists -> remove from local MDAC group list
                    // a) correct for internal db2e groups
                    if (WPSLDAPServices.isDB2eGroup(ldapGroup))
                        mdacGroups.removeElementAt(i);

                    // MDAC group exists in LDAP User Registry
                    found = true;

                    // check for name update
                    if (!((Member) ldapGroup).getSecurityName().equals(mdacGroup.getLdap_SecurityName()))
                    {
                        // yes -> update local MDAC group
                        mdacGroup.setLdap_SecurityName(((Member) ldapGroup).getSecurityName());
                        DSYDatabase.getSingleInstance().updateGroup(mdacGroup);
                    }
                    // Stops at the first local match, so at most one local group is updated for
                    // each registry group.
                    break;
                }
            }

            // MDAC group not found locally -> insert to local group list
            if (!found)
            {
                com.ibm.mobileservices.admin.group.Group insertedGroup = WPSLDAPServices.insertDSYCTLDBGroup(ldapGroup);
                // A null result from the insert skips this step. Otherwise any local group whose
                // name equals the new group's LDAP security name is dropped from the work list, so
                // it is not offered for deletion.
                if (insertedGroup != null)
                {
                    // b) correct for internal db2e groups (delayed correction step)
                    for (int i = 0; i < mdacGroups.size(); i++)
                    {
                        com.ibm.mobileservices.admin.group.Group eGroup = (com.ibm.mobileservices.admin.group.Group) mdacGroups.elementAt(i);
                        if (eGroup.getName().equals(insertedGroup.getLdap_SecurityName()))
                            mdacGroups.removeElementAt(i);
                    }
                }
            }
        }

        // ldap groups end. remove obsolete MDAC groups from local DB list
        if ((mdacGroups.size() > 0) && DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(92), DSYStringPool.get(91, new String[] { "" + mdacGroups.size() })))
        {
            // refresh the remaining groups before showing the confirmation dialog
            for (int i = 0; i < mdacGroups.size(); i++)
            {
                // Runs only after the user answers yes, and only when the work list is not empty.
                // Each remaining group is reloaded through refresh and replaced at the same index,
                // so the dialog shows current database values.
                com.ibm.mobileservices.admin.group.Group g = (com.ibm.mobileservices.admin.group.Group) mdacGroups.elementAt(i);
                mdacGroups.setElementAt(DSYDatabase.getSingleInstance().refresh(g), i);
            }
            // The yes/no prompt received the remaining count as text; e.g. 5 local groups with 3
            // removed during matching leaves 2, so message 91 gets "2".
            ConfirmationDialog d = new ConfirmationDialog(null, DSYStringPool.get(90), mdacGroups, null, true);
            // confirm returns the groups chosen for deletion, or null, in which case nothing is
            // deleted.
            Vector toDelete = d.confirm();
            if (toDelete != null)
            {
                for (int i = 0; i < toDelete.size(); i++)
                {
                    com.ibm.mobileservices.admin.group.Group mdacGroup = (com.ibm.mobileservices.admin.group.Group) toDelete.elementAt(i);
                    DSYDatabase.getSingleInstance().deleteGroup(mdacGroup);
                }
            }
        }

        // Normal exit; the early return above stops the window on its own path.
        progressIndicator.stop();

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "refreshDSYCTLDBGroups", null);
    }


    /**
     * Follows the same steps as refreshDSYCTLDBGroups, but walks the users of each configured sync
     * group, and every matched local client leaves the work list whatever its kind.
     */
    public static synchronized void refreshDSYCTLDBClients()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "refreshDSYCTLDBUsers", null);

        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(232), 0);

        WPSLDAPServices.getSingleInstance();
        // init users list
        Vector mdacClients = DSYDatabase.getSingleInstance().getAllClients(false);

        // get new, modified and removed eUsers from ldap user registry
        Vector syncgroups = DSYLDAPProperties.getSingleInstance().getSyncgroups();
        // Becomes true once any sync group returns a user list. If none does, the method returns
        // before the deletion prompt, so a pass that got no user list at all never turns every
        // local client into a deletion candidate.
        boolean atLeastOneSyncGroupFound = false;
        for (int z = 0; z < syncgroups.size(); z++)
        {
	    	String syncgroup = (String) syncgroups.elementAt(z);
	        List ldapUsers = WPSLDAPServices.getUsersForGroupBySecurityName(syncgroup);
	        // A null list only skips this sync group; the remaining groups are still processed.
	        if (ldapUsers == null)
	        {
	            continue;
	        }
	        atLeastOneSyncGroupFound = true;	
	
	        // for all ldap users...
	        for (Iterator it = ldapUsers.iterator(); it.hasNext();)
	        {
	            User ldapUser = (User) it.next();
	
	            if (DSYUtilities.tracingInfo())
	                DSYUtilities.traceInfo(CLASSNAME, "refreshDSYCTLDBClients", "LDAP returned user: " + ldapUser);
	
	            boolean found = false;
	            for (int i = 0; i < mdacClients.size(); i++)
	            {
	                com.ibm.mobileservices.admin.client.Client mdacClient = (com.ibm.mobileservices.admin.client.Client) mdacClients.elementAt(i);
	                // Matching by unique identifier lets a renamed user keep its local client.
	                // Because a matched entry is removed right away, each local client can be
	                // matched at most once in this refresh, even across sync groups.
	                if (((Member) ldapUser).getUniqueIdentifier().equals(mdacClient.getLdap_UID()))
	                {
	                    // MDAC user already exists -> remove from local list
	                    mdacClients.removeElementAt(i);
	
	                    // MDAC user exists in LDAP User Registry
	                    found = true;
	
	                    // check for name update
	                    if (!((Member) ldapUser).getSecurityName().equals(mdacClient.getLdap_SecurityName()))
	                    {
	                        // yes -> update MDAC user
	                        mdacClient.setLdap_SecurityName(((Member) ldapUser).getSecurityName());
	                        DSYDatabase.getSingleInstance().updateClient(mdacClient);
	                    }
	                    break;
	                }
	            }
	
	            // MDAC user not found locally -> insert to local list
	            if (!found)
	            {
	                com.ibm.mobileservices.admin.client.Client insertedClient = WPSLDAPServices.insertDSYCTLDBClient(ldapUser);
	                // A null result from the insert skips this step. Otherwise any local client
	                // whose name equals the new client's LDAP security name is dropped from the
	                // work list, so it is not offered for deletion.
	                if (insertedClient != null)
	                {
	                    // b) correct for internal db2e users (delayed correction step)
	                    for (int j = 0; j < mdacClients.size(); j++)
	                    {
	                        Client eClient = (Client) mdacClients.elementAt(j);
	                        if (eClient.getName().equals(insertedClient.getLdap_SecurityName()))
	                            mdacClients.removeElementAt(j);
	                    }
	                }
	            }
	        }
    	}

        if (!atLeastOneSyncGroupFound)
        {
            // The warning passes the single value from getSyncgroup() together with the router
            // name.
            DSYUtilGUI.displayDSYMessage(Messages.DSYM161W, new String[] { DSYLDAPProperties.getSingleInstance().getSyncgroup(), DSYLDAPProperties.getSingleInstance().getRouter() });
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(CLASSNAME, "refreshDSYCTLDBClients", null);
            progressIndicator.stop();
            return;
        }
	
		// Unlike the group pass, the remaining clients are passed to the dialog without being
		// reloaded from the database first.
		if (mdacClients.size() > 0)
		{
	        // remove obsolete MDAC users
	        if (DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(94), DSYStringPool.get(93, new String[] { "" + mdacClients.size() })))
	        {
	            ConfirmationDialog d = new ConfirmationDialog(null, DSYStringPool.get(97), mdacClients, null, true);
	            // A null result means nothing is deleted; otherwise each returned client is
	            // deleted in the order given.
	            Vector toDelete = d.confirm();
	            if (toDelete != null)
	            {
	                for (int i = 0; i < toDelete.size(); i++)
	                {
	                    com.ibm.mobileservices.admin.client.Client mdacClient = (com.ibm.mobileservices.admin.client.Client) toDelete.elementAt(i);
	                    DSYDatabase.getSingleInstance().deleteClient(mdacClient);
	                }
	            }
	        }
        }

        // Normal exit; the early return above stops the window on its own path.
        progressIndicator.stop();
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "refreshDSYCTLDBClients", null);
    }

}
