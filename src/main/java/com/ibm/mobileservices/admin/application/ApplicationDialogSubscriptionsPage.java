package com.ibm.mobileservices.admin.application;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionTypeDialog;

import java.util.Vector;

/**
 * Tab that moves subscriptions between an available list and the list selected for the
 * application. The order of the selected list can be changed with up/down buttons.
 */
public class ApplicationDialogSubscriptionsPage extends CommonSloshBucketPage
{
    //------------------------------------------------------------------------
    // Instance Data
    //------------------------------------------------------------------------

    /**
     * The parent dialog.
     */
    private ApplicationDialog parent;

    /**
     * Copyright
     */
    public static final String copyrightNotice = 
    "Licensed Materials -- Property of Example Vendor\n"
    + "(c) Copyright Example Vendor Company, 2000-2003.\n"
    + "All Rights Reserved.\n"
    + "US Government Users Restricted Rights -\n"
    + "Use, duplication or disclosure restricted by\n"
    + "GSA ADP Schedule Contract with Example Vendor.";


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param aParent Parent dialog.
     */
    public ApplicationDialogSubscriptionsPage(ApplicationDialog aParent)
    {
        // The superclass constructor runs before parent is assigned. Overrides reached from it
        // would see parent as null.
        super(aParent);
        parent = aParent;
        // init() runs after parent is set, because refreshAvailableSelected and enableCreateButton
        // dereference parent.
        init();
    }


    //------------------------------------------------------------------------
    // Public Instance Methods
    //------------------------------------------------------------------------

    /**
     * Returns the tab title for this dialog.
     *
     * @return The tab title for this dialog.
     */
    public static String getTabTitle() { return DSYStringPool.get(373); }

    /**
     * Returns whether the dialog displays a create button.
     *
     * @return Whether the create button is displayed.
     */
    public boolean displayCreateButton() { return true; }

    /**
     * Returns whether the create button should be enabled when the page is 
     * changed
     *
     * @return Whether the create button is enabled.
     */
    public boolean enableCreateButton()
    {
        // The parent dialog decides this, so the same page can be shown with the create button
        // disabled.
        return parent.getAllowSubscriptionCreateButton();
    }

    /**
     * Check page for errors.
     */
    public void checkPage()
    {
        // The whole dialog is checked before this page's own list checks.
        parent.checkAllPages();
        super.checkPage();
    }

    /**
     * Returns the titles used for the available/selected lists.
     *
     * @return The available title.
     */
    public String getAvailableText() { return DSYStringPool.get(33); }
    /**
     * Title of the selected list, paired with getAvailableText above.
     */
    public String getSelectedText() { return DSYStringPool.get(314); }

    /**
     * Returns the instruction text for this tab page.
     *
     * @return The instruction text.
     */
    public String getInstructionText()
    {
        return DSYStringPool.get(23);
    }

    /**
     * Performs the create button processing.
     */
    public void processCreateButton()
    {
        // The new subscription dialog works on the same database as the application.
        SubscriptionTypeDialog d = new SubscriptionTypeDialog(parent.getApplication().getDatabase());
        d.init();
        // The lists are reloaded from the database afterwards, so they show its current state, not
        // the state from before the dialog.
        refreshFields();
    }

    /**
     * Gets available information (infrequently changed data).
     */
    public void refreshAvailableSelected()
    {
        // the subscriptions associated with this application
        // are the selected ones
        parent.getApplication().refreshSubscriptions();
        // Subscriptions are refreshed before they are read, so the selected list matches what is
        // stored rather than a cached copy.
        setSelected(parent.getApplication().getSubscriptions());

        // get the collection of all available subscriptions
        Vector subscriptions = Subscription.getSubscriptionsIdName(parent.getApplication().getDatabase());

        // for each of these subscriptions, see if it already exists as a selected
        // subscription.  if it does, don't add it to the available collection
        for (int i = 0; i < subscriptions.size(); i++)
        {
            // Each candidate is compared with every selected entry. The cost grows with available
            // × selected.
            Subscription asubscription = (Subscription)subscriptions.elementAt(i);
            boolean found = false;
            for (int j = 0; j < getSelected().size(); j++)
            {
                Subscription ssubscription = (Subscription)getSelected().elementAt(j);
                // Entries are matched by id, not by object identity. The selected entries and
                // these candidates are separate objects for the same subscription.
                if (ssubscription.getId().equals(asubscription.getId()))
                {
                    found = true;
                    break;
                }
            }
            // Only subscriptions not already selected are added, so none appears in both lists.
            if (!found)
                getAvailable().addElement(asubscription);
        }
    }

    /**
     * Returns flag indicating if this container supports up/down arrow buttons.
     *
     * @return See description
     */
    public boolean supportsUpDownOrdering() { return true; }
}
