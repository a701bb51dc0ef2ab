/*
 * Menu action that disables groups, clients or sync server instances. actionPerformed walks the
 * selection array, or the single object when the array is null. doIt dispatches on the runtime
 * type and ignores any other object. The stored sync server type is passed only to
 * SyncServerInstance.disable.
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

public class ActionDisable extends NavAction 
{
  /**
   * Stays -1 unless one of the three-argument constructors sets it; it is forwarded unchanged to
   * SyncServerInstance.disable.
   */
  private int syncServerType = -1;

  // Copyright statement
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  public ActionDisable(NavObject aObject)
  {
    super(DSYStringPool.get(121), aObject);
  }
  
  public ActionDisable(ObjectDataInterface[] aObjects)
  {
    super(DSYStringPool.get(121), aObjects);
  }
  
  /**
   * Form for sync server menus, where the caller supplies both the label and the server type
   * instead of the default label, pooled string 121.
   */
  public ActionDisable(NavObject aObject, String aLabel, int aSyncServerType)
  {
    super(aLabel, aObject);
    syncServerType = aSyncServerType;
  }
  
  public ActionDisable(ObjectDataInterface[] aObjects, String aLabel, int aSyncServerType)
  {
    super(aLabel, aObjects);
    syncServerType = aSyncServerType;
  }

  public void actionPerformed(ActionEvent e)
  {
    // The array wins over the single object. A null single object passes through doIt without
    // effect, and an exception from one disable stops the remaining ones.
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
      ((Group) object).disable();
    else
    if (object instanceof Client)
      ((Client) object).disable();
    else
    if (object instanceof SyncServerInstance) 
       ((SyncServerInstance) object).disable(syncServerType);
  }

} // ActionDisable
