/*
 * Applications page of the subscription dialog: it fills the list of available applications from
 * the subscription's database and, when editing, preselects the ones linked to the subscription.
 * Its checks and create action defer to the parent dialog.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;

public class SubscriptionDProprDialogApplicationsPage extends CommonApplicationsPage
{
    private SubscriptionDProprDialog parent;

	public static final String copyrightNotice =
		"Licensed Materials -- Property of Northwind Software\n" +
		"(c) Copyright Northwind Software, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Northwind Software.";

	public SubscriptionDProprDialogApplicationsPage(SubscriptionDProprDialog aParent)
    {
		super(aParent);
        parent = aParent;
		init();
	}

	public String getInstructionText()              {return DSYStringPool.get(343);}

    public boolean enableCreateButton()
    {
        return parent.getAllowApplicationCreateButton();
    }

	public void checkPage()
	{
		// The parent dialog rechecks all pages before this page's own check runs.
		parent.checkAllPages();
		super.checkPage();
	}
    
    public void processCreateButton()
    {
        // The application dialog opens on the subscription's database with its own
        // subscription-create button turned off, and init runs after that setting. The base create
        // processing runs last.
        ApplicationDialog d = new ApplicationDialog(parent.getSubscription().getDatabase(),
                                                    null,
                                                    null);
        d.setAllowSubscriptionCreateButton(false);
        d.init();
        super.processCreateButton();
    }

    public void refreshAvailableSelected()
    {
        // All applications are loaded into the available list first. In edit mode, those tied to
        // the subscription id are then picked from that same list as the selection.
        Application.getApplications(parent.getSubscription().getDatabase(), getAvailable(), null, "");
        if (parent.isEdit())
            setSelected(Application.getApplicationsForSubscriptionId(parent.getSubscription().getDatabase(),
                                                                     parent.getSubscription().getId(),
                                                                     getAvailable()));
    }
}
