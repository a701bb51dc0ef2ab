/*
 * Supplies the authentication tab of ClientDialog with client-specific settings. Edit mode and the
 * stored password come from the owning dialog, passwords are optional and at most 254 characters,
 * and checkPage sends validation back to the dialog so its buttons update.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;

import java.awt.event.ActionListener;

public class ClientDialogAuthenticationPage extends CommonAuthenticationPage
	implements ActionListener
{
  // fields
  private ClientDialog parent;

  public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n"
      + "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights -\n"
      + "Use, duplication or disclosure restricted by\n"
      + "GSA ADP Schedule Contract with IBM Corp.";

  /**
   * parent is stored before init() runs, so the overrides below can reach the dialog while the
   * page is being built.
   */
  public ClientDialogAuthenticationPage(ClientDialog aParent)
  {
    super(aParent);
    parent = aParent;
    init();
  }
  
  
  public String getInstructionText()
  {
  	return DSYStringPool
			.get(49);
  }
  
  
  public boolean isEdit()
  {
  	return parent.isEdit();
  }
  
  
  public String getOrigPassword()
  {
  	return parent.getClient().getPassword();
  }
  
  
  /**
   * Delegates to ClientDialog, which re-evaluates the OK, Apply and Reset buttons and the sync
   * checkbox.
   */
  public void checkPage()
  {
  	parent.checkAllPages();
  }
  
  
  public int getMaxPasswordLength()
  {
  	return 254;
  }
  
  
  public boolean getPasswordRequired()
  {
  	return false;
  }

}
