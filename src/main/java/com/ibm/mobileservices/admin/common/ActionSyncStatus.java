/*
 * Menu action that refreshes the synchronization status of the selected clients. actionPerformed
 * gathers the selection array, or the single object when the array is null, into a Vector. It then
 * calls refreshStatus on each element that is a Client and skips other objects, including a null
 * single object.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;

import common.ObjectDataInterface;

import java.awt.event.ActionEvent;
import java.util.Vector;

import navigator.NavAction;
import navigator.NavObject;

public class ActionSyncStatus extends NavAction
{
  // Copyright notice
  public static final String copyrightNotice = "Licensed Materials -- Property of Acme Software\n" +
                                               "(c) Copyright Acme Software, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Acme Software.";

  // Constructor
  
  public ActionSyncStatus(NavObject aObject)
  {
    // Both constructors use pooled string 388 as the label.
    super(DSYStringPool.get(388), aObject);
  }
  
  public ActionSyncStatus(ObjectDataInterface[] aObjects)
  {
    super(DSYStringPool.get(388), aObjects);
  }
 
  // Refresh status
  
  public void actionPerformed(ActionEvent e)
  {
    Vector v = new Vector();
    
    if (objects != null)
    {
      for (int i = 0; i < objects.length; i++)
        v.addElement(objects[i]);
    }
    else
      v.addElement(object);

    // No confirmation step: status is refreshed for each element in selection order, and an
    // exception stops the remaining ones.
    for (int i = 0; i < v.size(); i++)
      doIt(v.elementAt(i));
  }

  private void doIt(Object object)
  {
    if (object instanceof Client)
      ((Client) object).refreshStatus();
  }
  
} // ActionSyncStatus
