/*
 * Menu action that opens the create dialog matching the folder it was built for. The constructor
 * stores the database, the object, the folder and a signature that only matters for subscription
 * folders. actionPerformed tests the folder type in a fixed order, builds the matching dialog from
 * the stored database, the object cast to that folder's item type and the folder, then calls
 * init(). For a subscription folder the signature picks among file, JDBC, DPROPR, upload and
 * custom dialogs. Any folder or signature not matched does nothing.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.adapter.AdapterDialog;
import com.ibm.mobileservices.admin.adapter.AdapterFolder;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.application.ApplicationFolder;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.client.ClientDialog;
import com.ibm.mobileservices.admin.client.ClientFolder;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.group.GroupDialog;
import com.ibm.mobileservices.admin.group.GroupFolder;
import com.ibm.mobileservices.admin.servergroup.SyncServerDialog;
import com.ibm.mobileservices.admin.servergroup.SyncServerFolder;
import com.ibm.mobileservices.admin.servergroup.SyncServerInstance;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionFolder;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustomDialog;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFileDialog;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog;

import calbefen.DB2UDBObject;
import calbefen.Database;

import java.awt.event.ActionEvent;

import navigator.NavAction;

public class ActionCreate extends NavAction
{
  /**
   * These three are passed unchanged to whichever dialog is opened. The object is cast to the
   * folder's item type, so a non-null object of another type makes the cast throw
   * ClassCastException.
   */
  protected Database       database    = null;
  protected DB2UDBObject   object      = null;
  protected CommonFolder   folder      = null;
  
  /**
   * Selects the subscription dialog by an equals comparison, so it must be non-null whenever the
   * folder is a SubscriptionFolder.
   */
  protected String         signature   = null;
  
  // Subscription types
  public static final String  DSYUPLOAD       = "DSYUPLOAD";
  /**
   * These constants are matched exactly against signature. DSYUPLOAD has no dialog of its own; it
   * reuses the JDBC dialog in put mode.
   */
  public static final String  DSYFILE         = "DSYFILE";
  public static final String  DSYJDBC         = "DSYJDBC";
  public static final String  DSYDPROPR       = "DSYDPROPR";
  public static final String  DSYCUSTOM       = "DSYCUSTOM";
  
  // Copyright notice
  public static final String  copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                                "(c) Copyright Acme Software, 2000-2003.\n" +
                                                "All Rights Reserved.\n" +
                                                "US Government Users Restricted Rights -\n" +
                                                "Use, duplication or disclosure restricted by\n" +
                                                "GSA ADP Schedule Contract with Acme Software.";

  public ActionCreate(Database aDatabase, DB2UDBObject aObject, CommonFolder aFolder)
  {
    // The default menu text joins pooled strings 61 and 124. The signature stays null, so this
    // form fits only the non-subscription folders.
    this(aDatabase, aObject, aFolder, DSYStringPool.get(61) + 
                                      DSYStringPool.get(124), null);
  }

  public ActionCreate(Database aDatabase, DB2UDBObject aObject, CommonFolder aFolder, String aMenuText, String aSignature)
  {
    super(aMenuText);
    database  = aDatabase;
    object    = aObject;
    folder    = aFolder;
    
    signature = aSignature;
  }
  /**
   * Each invocation builds a fresh dialog and calls init() on it; no reference to the dialog is
   * kept after the method returns.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (folder instanceof SyncServerFolder)
    {
      SyncServerDialog d = new SyncServerDialog(database, (SyncServerInstance) object, (SyncServerFolder) folder);
      d.init();
    }
    else
    if (folder instanceof GroupFolder)
    {
      GroupDialog d = new GroupDialog(database, (Group) object, (GroupFolder) folder);
      d.init();
    }
    else
    if (folder instanceof ClientFolder)
    {
      ClientDialog d = new ClientDialog(database, (Client) object, (ClientFolder) folder);
      d.init();
    }
    else
    if (folder instanceof ApplicationFolder)
    {
      ApplicationDialog d = new ApplicationDialog(database, (Application) object, (ApplicationFolder) folder);
      d.init();
    }
    else
    if (folder instanceof AdapterFolder)
    {
      AdapterDialog d = new AdapterDialog(database, (Adapter) object, (AdapterFolder) folder);
      d.init();
    }
    else
    if (folder instanceof SubscriptionFolder)
    {
      // The fixed signatures are checked before Adapter.isCustomSignature. A signature equal to
      // one of them therefore never reaches the custom dialog, even if that check would accept it.
      if (signature.equals(DSYFILE))
      {
        SubscriptionFileDialog d = new SubscriptionFileDialog(database, (Subscription) object, (SubscriptionFolder) folder);
        d.init();
      }
      else
      if (signature.equals(DSYJDBC))
      {
        SubscriptionJdbcDialog d = new SubscriptionJdbcDialog(database, (Subscription) object, (SubscriptionFolder) folder);
        d.init();
      }
      else
      if (signature.equals(DSYDPROPR)) 
      {
        SubscriptionDProprDialog d = new SubscriptionDProprDialog(database, (Subscription) object, (SubscriptionFolder) folder);
        d.init();
      } 
      else
      if (signature.equals(DSYUPLOAD))
      {
        SubscriptionJdbcDialog d = new SubscriptionJdbcDialog(database, (Subscription) object, (SubscriptionFolder) folder);
        // Upload creation uses the same JDBC dialog as plain JDBC creation, differing only in the
        // put flag, which is set before init() runs.
        d.setPut(true);
        d.init();
      }
      else
      if (Adapter.isCustomSignature(signature))
      {
        SubscriptionCustomDialog d = new SubscriptionCustomDialog(database, (Subscription) object, (SubscriptionFolder) folder);
        d.init();
      }
    }
  }
  
} // ActionCreate
