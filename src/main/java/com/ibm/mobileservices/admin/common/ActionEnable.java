/*
 * Menu action that enables groups, clients or sync server instances, the counterpart of the
 * disable action with the same dispatch. Each element of the selection array, or the single object
 * when no array is set, goes to doIt. doIt calls enable on the matching type and ignores others.
 * Only SyncServerInstance.enable receives the stored sync server type.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.servergroup.SyncServerInstance;

import common.ObjectDataInterface;

import java.awt.event.ActionEvent;

import navigator.NavAction;
import navigator.NavObject;

public class ActionEnable extends NavAction 
{
  /**
   * Stays -1 with the label-less constructors and is set only by those that take an explicit label
   * and server type.
   */
  private int syncServerType = -1;

  // Copyright statement
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";
  
  public ActionEnable(NavObject aObject)
  {
    // The default label is pooled string 174; the other constructors replace it with the caller's
    // label.
    super(DSYStringPool.get(174), aObject);
  }
  
  public ActionEnable(ObjectDataInterface[] aObjects)
  {
    super(DSYStringPool.get(174), aObjects);
  }

  public ActionEnable(NavObject aObject, String aLabel, int aSyncServerType)
  {
    super(aLabel, aObject);
    syncServerType = aSyncServerType;
  }
  
  public ActionEnable(ObjectDataInterface[] aObjects, String aLabel, int aSyncServerType)
  {
    super(aLabel, aObjects);
    syncServerType = aSyncServerType;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Objects are enabled one at a time in array order, and an exception from one enable stops the
    // rest. A null single object is ignored by doIt.
    if (objects != null)
    {
      for (int i = 0; i < objects.length; i++)
        doIt(objects[i]);
    }
    else
      doIt(object);
  }

  private void doIt(Object object)
  {
    if (object instanceof Group)
      ((Group) object).enable();
    else
    if (object instanceof Client)
      ((Client) object).enable();
    else
    if (object instanceof SyncServerInstance) 
       ((SyncServerInstance) object).enable(syncServerType);
  }
  
} // ActionEnable
