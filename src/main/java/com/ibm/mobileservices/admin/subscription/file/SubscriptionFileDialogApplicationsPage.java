/*
 * Supplies the applications step of the file subscription dialog, a dual list where the user picks
 * applications for the subscription. It defers create-button availability and page checks to the
 * owning dialog. The available list is filled with all applications before the ones already linked
 * to the subscription id are marked as selected.
 */
package com.ibm.mobileservices.admin.subscription.file;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;

public class SubscriptionFileDialogApplicationsPage extends CommonApplicationsPage {

/* Class variables */

    private SubscriptionFileDialog parent;

    public static final String copyrightNotice =
        "Licensed Materials -- Property of Sample Vendor\n" +
        "(c) Copyright Sample Vendor Inc., 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Sample Vendor Inc.";

    /**
     * Creates the applications page of the file subscription dialog.
     */
    public SubscriptionFileDialogApplicationsPage(SubscriptionFileDialog aParent) {
        super(aParent);
        parent = aParent;
        // parent is assigned before init so any overridden method that init reaches can already
        // read it.
        init();
    }
    /**
    * Get Instruction String
    * @return String
    */
    public String getInstructionText() { return DSYStringPool.get(343); }
    /**
     * Enable create button flag
     * @return boolean
     */
    public boolean enableCreateButton() {
        return parent.getAllowApplicationCreateButton();
    }
    /*
    * Check Page
    */
    public void checkPage() {
        // Lets the dialog recheck every page before this page's own check runs.
        parent.checkAllPages();
        super.checkPage();
    }
    /**
    * Process create button.
    */
    public void processCreateButton() {
        ApplicationDialog d = new ApplicationDialog(parent.getSubscription().getDatabase(), null, null);
        // The application dialog opened from here does not offer its own subscription-create
        // button.
        d.setAllowSubscriptionCreateButton(false);
        d.init();
        super.processCreateButton();
    }
    /**
    * Refresh list of available and Selected for shuffle bucket dual lists
    */
    public void refreshAvailableSelected() {
        // The available list must be filled first, because the selection lookup below takes it as
        // an argument and resolves the selected applications against it.
        Application.getApplications(parent.getSubscription().getDatabase(), getAvailable(), null, "");
        setSelected(Application.getApplicationsForSubscriptionId(parent.getSubscription().getDatabase(), parent.getSubscription().getId(), getAvailable()));
    }

}
