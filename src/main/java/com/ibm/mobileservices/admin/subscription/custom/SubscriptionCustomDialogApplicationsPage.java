/*
 * Provides the applications tab of the custom-subscription dialog. It lists every application as
 * available, marks those already bound to the current subscription, and lets the owning dialog
 * decide whether new applications may be created from here. Every override reads the owning
 * dialog, so it is stored before init runs.
 */
package com.ibm.mobileservices.admin.subscription.custom;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;

/**
* Title:        SubscriptionCustomDialogApplicationsPage
* Description:  Provide a GUI for modifying the applications
*               bound to this subscription
*/

public class SubscriptionCustomDialogApplicationsPage extends CommonApplicationsPage {

    private SubscriptionCustomDialog parent;

    public final static String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Inc.";

    public SubscriptionCustomDialogApplicationsPage(SubscriptionCustomDialog aParent) {
        super(aParent);
        parent = aParent;
        // init is called only after parent is set, because the overrides below dereference it.
        init();
    }

    public String getInstructionText() {
        return DSYStringPool.get(343);
    }

    public boolean enableCreateButton() {
        return parent.getAllowApplicationCreateButton();
    }

    public void checkPage() {
         // Revalidates every page of the owning dialog before this page's own check.
         parent.checkAllPages();
         super.checkPage();
    }

    public void processCreateButton() {
        // The new application dialog works on the same database, and its subscription-create
        // button is disabled.
        ApplicationDialog d = new ApplicationDialog(parent.getSubscription().getDatabase(), null, null);
        d.setAllowSubscriptionCreateButton(false);
        d.init();
        // The base class handling runs only after the application dialog's init has returned.
        super.processCreateButton();
    }

    public void refreshAvailableSelected() {
        // Fills the available list with all applications, then selects those bound to this
        // subscription id, taken from that same list.
        Application.getApplications(parent.getSubscription().getDatabase(), getAvailable(), null, "");
        setSelected(Application.getApplicationsForSubscriptionId(parent.getSubscription().getDatabase(), parent.getSubscription().getId(), getAvailable()));
    }

}
