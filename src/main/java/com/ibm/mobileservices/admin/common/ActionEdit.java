/*
 * Menu action that opens the edit dialog for one object, chosen by the object's runtime type.
 * Groups, clients, applications and sync server instances each get their own dialog. A
 * subscription's dialog depends on its type, and JDBC put subscriptions open in put mode. An
 * adapter is edited only when its id is not among Adapter.DSY_ADAPTER_IDS. Each dialog is built
 * from the object alone and then init() is called; any other type, or a subscription of none of
 * the four kinds, opens nothing.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.adapter.AdapterDialog;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.client.ClientDialog;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.group.GroupDialog;
import com.ibm.mobileservices.admin.servergroup.SyncServerDialog;
import com.ibm.mobileservices.admin.servergroup.SyncServerInstance;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustomDialog;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFileDialog;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog;

import java.awt.event.ActionEvent;

import navigator.NavAction;

public class ActionEdit extends NavAction
{
  /**
   * Declared here and set by the constructor, so actionPerformed works on this value rather than
   * on any selection kept by NavAction.
   */
  Object object = null;
  
  // Copyright statement
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  public ActionEdit(Object aObject)
  {
    // The label joins pooled strings 171 and 124, the same suffix the create action appends to its
    // default label.
    super(DSYStringPool.get(171) + 
          DSYStringPool.get(124));
    object = aObject;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (object instanceof Group)
    {
      GroupDialog d = new GroupDialog((Group) object);
      d.init();
    }
    else
    if (object instanceof Client)
    {
      ClientDialog d = new ClientDialog((Client) object);
      d.init();
    }
    else
    if (object instanceof Application)
    {
      ApplicationDialog d = new ApplicationDialog((Application) object);
      d.init();
    }
    else
    if (object instanceof SyncServerInstance) 
    {
      SyncServerDialog d = new SyncServerDialog((SyncServerInstance) object);
      d.init();
    } 
    else
    if (object instanceof Subscription) 
    {
      Subscription subscription = (Subscription) object;
      // The type tests run in the order file, JDBC, DPROPR, custom, so the first test that matches
      // decides the dialog.
      if (subscription.isTypeFile()) 
      {
        SubscriptionFileDialog d = new SubscriptionFileDialog(subscription);
        d.init();
      }
      else if (subscription.isTypeJdbc())
      {
        SubscriptionJdbcDialog d = new SubscriptionJdbcDialog(subscription);
        // The put flag is read from the JDBC view of the subscription, so a subscription created
        // through the upload path reopens in put mode, as in creation, where the flag is set
        // before init().
        if (subscription.getObjectAsJdbc().isPut())
          d.setPut(true);
        d.init();
      } 
      else if (subscription.isTypeDPropr())
      {
        SubscriptionDProprDialog d = new SubscriptionDProprDialog(subscription);
        d.init();
      }
      else if (subscription.isTypeCustom())
      {
        SubscriptionCustomDialog d = new SubscriptionCustomDialog(subscription);
        d.init();
      } 
    } 
    else if (object instanceof Adapter) 
    {
      // An adapter whose id is contained in Adapter.DSY_ADAPTER_IDS gets no dialog, so choosing
      // edit on it does nothing.
      if (!DSYUtilities.contains(Adapter.DSY_ADAPTER_IDS, ((Adapter) object).getId()))
      {
        AdapterDialog d = new AdapterDialog((Adapter) object);
        d.init();
      }
    }
  }

} // ActionEdit
