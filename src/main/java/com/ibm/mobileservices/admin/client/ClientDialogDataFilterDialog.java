/*
 * Supplies the client-specific settings to the shared data-filter dialog, which does all the
 * layout and event handling: it marks the filter as belonging to a single client rather than a
 * group, and gives the instruction text and help location.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonDataFilterDialog;
import com.ibm.mobileservices.admin.common.DataFilter;

public class ClientDialogDataFilterDialog extends CommonDataFilterDialog
{
  public ClientDialogDataFilterDialog(ClientDialogDataFilterPage aParent,
                                      DataFilter                aDataFilter,
                                      boolean                   aIsEdit)
  {
    // The owning page, the filter and the edit flag go straight to the shared dialog, so this
    // class only answers the questions the superclass asks.
    super(aParent, aDataFilter, aIsEdit);
  }

  public boolean isGroup()
  {
    // Always false, so the shared dialog treats the filter as one client's filter, not a group's.
    return false;
  }

  public String getInstructionText()
  {
    return DSYStringPool.get(50);
  }

  public String getHelpFilename()
  {
    // A help path relative to the help root, not a string-pool entry like the instruction text.
    return "dsysync/ddfc";
  }

  public static final String copyrightNotice = 
    "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";
}
