/*
 * Menu action that blocks one or more subscriptions. actionPerformed gathers the selected objects
 * into a Vector and hands each to doIt, which ignores anything that is not a Subscription. A
 * subscription is blocked only when its block flag is not already set. The flag is set only after
 * block() reports success, and the object is refreshed in every Subscription case so the view
 * shows the outcome.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.subscription.Subscription;

import common.ObjectDataInterface;

import calbefen.DB2UDBObject;

import java.awt.event.ActionEvent;
import java.util.Vector;

import navigator.NavAction;
import navigator.NavObject;

public class ActionBlock extends NavAction 
{

  // Copyright notice
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  /**
   * The single-object form uses pooled string 35 as its label; the txt variants let the caller
   * choose the label instead.
   */
  public ActionBlock(NavObject aObject)
  {
    super(DSYStringPool.get(35), aObject);
  }
  
  public ActionBlock(ObjectDataInterface[] aObjects)
  {
    super(DSYStringPool.get(35), aObjects);
  }
  
  public ActionBlock(NavObject aObject, String txt)
  {
    super(txt, aObject);
  }
  
  public ActionBlock(ObjectDataInterface[] aObjects, String txt)
  {
    super(txt, aObjects);
  }

  public void actionPerformed(ActionEvent e)
  {
    // The multi-selection array takes precedence. When it is null the single object is added,
    // possibly as null, which doIt then skips because instanceof fails.
    Vector v = new Vector();

    if (objects != null)
    {
      for (int i = 0; i < objects.length; i++)
        v.addElement(objects[i]);
    }
    else
      v.addElement(object);
      
    if (v != null)
    {
      for (int i = 0; i < v.size(); i++)
        doIt(v.elementAt(i));
    }
  }

  private void doIt(Object object)
  {
    if (object instanceof com.ibm.mobileservices.admin.subscription.Subscription)
    {
      Subscription s = (Subscription) object;
      // An already blocked subscription gets no second block call, but the refresh below still
      // runs for it.
      if (!DSYUtilities.isY(s.getBlock()))
      {
        boolean successful = s.block();
        if (successful)
          s.setBlock(DSYUtilities.toYN(true));
      }
      ((DB2UDBObject) s).refresh();
    }
  }
  
} // ActionBlock
