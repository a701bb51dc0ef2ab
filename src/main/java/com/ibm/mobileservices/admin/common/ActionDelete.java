/*
 * Menu action that deletes the selected navigator objects. It first removes the
 * pending-sync-delete entry from the temporary properties. It then hands the event, the single
 * object, the object array and the DSYCenter instance to a new common.Delete, which performs the
 * deletion.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

import common.Delete;
import common.ObjectDataInterface;

import java.awt.event.ActionEvent;

import navigator.NavAction;
import navigator.NavObject;

public class ActionDelete extends NavAction
{
  // Copyright notice
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  public ActionDelete(NavObject object)
  {
    // Both constructors use pooled string 89 as the label; they differ only in whether one object
    // or an array is stored.
    super(DSYStringPool.get(89), object);
  }
  
  public ActionDelete(ObjectDataInterface[] objects)
  {
    super(DSYStringPool.get(89), objects);
  }

  public void actionPerformed(ActionEvent e)
  {
    // clear the pending sync delete message from the temporary properties
    DSYPropertiesInstance.getSingleInstance().deleteProperty(DSYPropertiesInstance.getSingleInstance().getProperty("MDAC_TEMPORARY", 
                                                "PENDING_SYNC_DELETE_MSG"));
    // Delete receives both object and objects unchanged, so the choice between single and multiple
    // selection is made there.
    Delete actionDelete = new Delete();
    actionDelete.actionPerformed(e, object, objects, DSYCenter.getInstance());
  }

  
}
