/*
 * Shows the client dialog's data filters, taken from the client's own property vector, and allows
 * them only to be edited in place. Adding and removing are switched off. Each edit builds a
 * ClientDialogDataFilterDialog for the chosen filter and then redraws the list.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonDataFilterPage;
import com.ibm.mobileservices.admin.common.DataFilter;

import java.util.Vector;

public class ClientDialogDataFilterPage extends CommonDataFilterPage
{
  private ClientDialog parent;

  public ClientDialogDataFilterPage(ClientDialog aParent)
  {
    super(aParent);
    // Set before init(), so any override that init() reaches and that reads parent, such as
    // getOriginalProperties, finds it already assigned.
    parent = aParent;
    init();
  }

  public boolean isAddSupported()
  {
    return false;
  }

  public boolean isRemoveSupported()
  {
    return false;
  }

  public Vector getOriginalProperties()
  {
    // Goes through the dialog to the client's live property vector on every call, so it always
    // reflects the client the dialog currently holds.
    return parent.getClient().getProperties();
  }

  public void processDataFilter(DataFilter aDataFilter, boolean isEdit)
  {
    // The dialog is not kept; its constructor takes this page as its parent and does the work.
    new ClientDialogDataFilterDialog(this, aDataFilter, isEdit);
    // Runs once the dialog's constructor returns, so the list shows whatever state the dialog left
    // in aDataFilter.
    redrawContainer();
  }

  public String getInstructionText()
  {
    return DSYStringPool.get(51);
  }

  public static final String copyrightNotice = 
    "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";
}
