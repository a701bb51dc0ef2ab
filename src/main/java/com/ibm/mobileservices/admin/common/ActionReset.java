/*
 * Menu action that resets clients, groups or file subscriptions. actionPerformed collects the
 * selection, asks for confirmation when the first element is a Client or a Group, and passes the
 * confirmed elements to doIt. Clients lose their devices and groups lose their clients' devices. A
 * file subscription is reloaded and blocked, its refresh timestamp is updated and it is dropped
 * from the DSYDatabase cache; it is then unblocked unless it was already blocked before the reset.
 * Subscriptions of other types are left untouched.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.ObjectDataInterface;

import java.awt.event.ActionEvent;
import java.util.Vector;

import navigator.NavAction;
import navigator.NavObject;

public class ActionReset extends NavAction
{
  // Copyright notice
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  // Constructor
  
  public ActionReset(NavObject aObject)
  {
    // The default label is pooled string 304; the txt forms let the caller supply the label.
    super(DSYStringPool.get(304), aObject);
  }
  
  public ActionReset(ObjectDataInterface[] aObjects)
  {
    super(DSYStringPool.get(304), aObjects);
  }
  
  public ActionReset(NavObject aObject, String txt)
  {
    super(txt, aObject);
  }
  
  public ActionReset(ObjectDataInterface[] aObjects, String txt)
  {
    super(txt, aObjects);
  }

  public void actionPerformed(ActionEvent e)
  {
    common.ConfirmationDialog d;
    Vector v = new Vector();
    
    if (objects != null)
    {
      for (int i = 0; i < objects.length; i++)
        v.addElement(objects[i]);
    }
    else
      v.addElement(object);
      
    // Only the first element's type is checked, so a mixed selection whose first item is a Client
    // is confirmed as a whole through the client dialog.
    if ((v.size() > 0) && (v.elementAt(0) instanceof Client))
    {
      d = new common.ConfirmationDialog(DSYUtilGUI.getJFrame(), DSYStringPool.get(304), v, "dsysync/darc", true);
      // confirm() replaces the vector. A null result means nothing proceeds, which the null checks
      // below rely on.
      v = d.confirm();
    }

    // A Group selection reaches this second dialog, titled with pooled string 305. A confirmed
    // client selection skips it because its first element is still a Client.
    if ((v != null) && (v.size() > 0) && (v.elementAt(0) instanceof Group))
    {
      d = new common.ConfirmationDialog(DSYUtilGUI.getJFrame(), DSYStringPool.get(305), v, "dsysync/darcc", true);
      v = d.confirm();
    }

    // Subscriptions skip both dialogs and are reset without confirmation.
    if (v != null)
    {
      for (int i = 0; i < v.size(); i++)
        doIt(v.elementAt(i));
    }
  }

  private void doIt(Object object)
  {
    if (object instanceof Client)
    {
      ((Client) object).removeDevices();
    }
    else
    if (object instanceof Group)
    {
      ((Group) object).removeClientDevices();
    }
    else if (object instanceof Subscription) // alter reset of subscription if it is a file subscription
    {
      Subscription s = (Subscription)object;
      // Subscriptions that are not of the file type fall through with no change.
      if (s != null && s.isTypeFile()) // special consideration for file subscriptions only
      {
        boolean blocked, origBlock;
        
        s.refreshObject();
        s.refreshMisc();

        // 1. check for block status
        origBlock = DSYUtilities.isY(s.getBlock());
        
        blocked = false;
        try
        {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(getClass().getName(), "doIt", "Step #1: block subscription" );
          // An exception from block() is traced and treated the same as a false result.
          blocked = s.block();
        }
        catch (Exception exc)
        {
          if (DSYUtilities.tracingException())
            DSYUtilities.traceException(getClass().getName(), "doIt-block", exc);
        }

        // When blocking fails, message DSYM157E is shown with the subscription's name and the
        // unblock step is still tried under the same origBlock rule. The timestamp and cache steps
        // are skipped.
        if (!blocked)         // abort if cannot block
        {
          DSYUtilGUI.displayDSYMessage(Messages.DSYM157E, UICache.array(s.getName()));
          if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(getClass().getName(), "doIt", null);
          
          try
          {
            if (DSYUtilities.tracingInfo()) 
              DSYUtilities.traceInfo(getClass().getName(), "doIt", "Step #7: unblock subscription");
            if (origBlock)
            {
              if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(getClass().getName(), "doIt", "skipping unblock as subscription was manually blocked by user");
            }
            else
              s.unblock();
          }
          catch (Exception exc)
          {
            if (DSYUtilities.tracingException())
              DSYUtilities.traceException(getClass().getName(), "doIt-unblock", exc);
          }                

          return;
        }

        // 3. Update last_refresh_timestamp
        if (DSYUtilities.tracingInfo()) 
          DSYUtilities.traceInfo(getClass().getName(), "doIt", "Step #3: update subscription" );
        // The timestamp update and the cache removal run only after a successful block, and in
        // this order.
        s.getObjectAsFile().updateRefresh_Timestamp();

        // 4. Remove subscription from cache.
        if (DSYUtilities.tracingInfo()) 
          DSYUtilities.traceInfo(getClass().getName(), "doIt", "Step #4: remove subscription from cache" );
        DSYDatabase.getSingleInstance().removeSubscriptionFromCache(s);

        // 7. Unblock
        if (DSYUtilities.tracingInfo()) 
          DSYUtilities.traceInfo(getClass().getName(), "doIt", "Step #7: unblock subscription" );
        // Unblocking is skipped for a subscription that was blocked before the reset. Here, unlike
        // the abort path, an exception from unblock is not caught.
        if (origBlock)
        {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(getClass().getName(), "doIt", "skipping unblock as subscription was manually blocked by user");
        }
        else
          s.unblock();

        // Runs only on the success path, after the unblock decision.
        s.refreshSubscription();
      }
    }
  }
} // ActionReset
