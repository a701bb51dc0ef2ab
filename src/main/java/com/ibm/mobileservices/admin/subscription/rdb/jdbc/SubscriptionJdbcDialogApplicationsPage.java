/*
 * Applications page of the JDBC subscription dialog. It lists every application in the
 * subscription's database as available, and in edit mode preselects the ones already linked to
 * this subscription. Whether the create button is enabled is decided by the parent dialog.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;

public class SubscriptionJdbcDialogApplicationsPage extends CommonApplicationsPage {
  private SubscriptionJdbcDialog parent;

  public static final String copyrightNotice = "Licensed Materials -- Property of Northwind\n" +
    "(c) Copyright Northwind Systems Limited, 2000-2003.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with Northwind Ltd.";

  public SubscriptionJdbcDialogApplicationsPage(SubscriptionJdbcDialog aParent) {
    super( aParent );
    parent = aParent;
    init();
  }

  public String getInstructionText() {
    return DSYStringPool.get(343);
  }

  public boolean enableCreateButton() {
    return parent.getAllowApplicationCreateButton();
  }

  /**
   * Opens an application dialog with its own subscription-create button turned off, so only an
   * application can be made from here, and then runs the base create handling.
   */
  public void processCreateButton() {
    // we only want the user to create an application here... they should NOT create a subscription
    ApplicationDialog d = new ApplicationDialog( parent.getSubscription().getDatabase(), null, null );
    d.setAllowSubscriptionCreateButton( false );
    d.init();
    super.processCreateButton();
  }

  /**
   * Fills the available list first, because the edit-mode lookup is given that list to choose the
   * selected applications from.
   */
  public void refreshAvailableSelected() {
    Application.getApplications (  parent.getSubscription().getDatabase(),
                                   getAvailable(),
                                   null,
                                   "");

    if (parent.isEdit()) {
    setSelected( Application.getApplicationsForSubscriptionId (
                   parent.getSubscription().getDatabase(),
                   parent.getSubscription().getId(),
                   getAvailable() ));
    }
  }

}
