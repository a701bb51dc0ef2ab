/*
 * Menu action that reloads clients or groups through WPSLDAPServicesGUI and then forces the
 * matching folder to refresh. The type of the stored folder picks which static refresh runs, and
 * any other folder does nothing.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.client.ClientFolder;
import com.ibm.mobileservices.admin.group.GroupFolder;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServicesGUI;

import calbefen.DB2UDBObject;
import calbefen.Database;

import java.awt.event.ActionEvent;

import navigator.NavAction;

public class ActionRefreshWPSLDAP extends NavAction 
{
  protected Database       database    = null;
  protected DB2UDBObject   object      = null;
  protected CommonFolder   folder      = null;
  
  // Copyright notice
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  /**
   * Only the menu text reaches NavAction; the folder passed here decides which refresh
   * actionPerformed performs.
   */
  public ActionRefreshWPSLDAP(Database aDatabase, DB2UDBObject aObject, CommonFolder aFolder, String aMenuText)
  {
    super(aMenuText);
    database  = aDatabase;
    object    = aObject;
    folder    = aFolder;
  }
  public void actionPerformed(ActionEvent e)
  {
    // The WPSLDAPServicesGUI refresh runs before forceRefresh, so the folder is reloaded only
    // after that refresh has returned.
    if (folder instanceof ClientFolder)
    {
      WPSLDAPServicesGUI.refreshDSYCTLDBClients();
      ((ClientFolder)folder).forceRefresh();
    }
    else
    if (folder instanceof GroupFolder) 
    {
      // Same order for groups; the cast is safe only because the instanceof test above matched.
      WPSLDAPServicesGUI.refreshDSYCTLDBGroups();
      ((GroupFolder)folder).forceRefresh();
    }
  }
  
} // ActionRefreshWPSLDAP
