/*
 * Provides the subscriptions tab of the adapter dialog as a two-list page, with the adapter's
 * current subscriptions on the selected side and candidates on the available side.
 * refreshAvailableSelected reloads the adapter's subscriptions into the selected list. It then
 * fills the available list from the database's subscriptions, skipping any already selected or
 * already tied to this adapter. checkPage notifies the parent dialog before the superclass check.
 */
package com.ibm.mobileservices.admin.adapter;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionTypeDialog;

import java.util.Vector;

public class AdapterDialogSubscriptionsPage extends CommonSloshBucketPage
{
	private AdapterDialog parent;
	public final static String copyrightNotice = 
		"Licensed Materials -- Property of Acme\n" + 
		"(c) Copyright Acme Corporation, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Acme Corp.";

	public AdapterDialogSubscriptionsPage(AdapterDialog aParent)
	{
		super(aParent);

		parent = aParent;
		init();
	}

  	public static String getTabTitle() {return DSYStringPool.get(373);}
	public String getInstructionText() 		{return DSYStringPool.get(23);}
	public boolean enableCreateButton()		{return false;}
    public boolean displayCreateButton() {return true;}
	/**
	 * The parent revalidates all dialog pages first, then the superclass runs its own page check.
	 */
	public void checkPage() 				{parent.checkAllPages(); super.checkPage();}
	public String getAvailableText() 		{return DSYStringPool.get(33);}
	public String getSelectedText() 		{return DSYStringPool.get(314);}
	
    /**
     * Opens a subscription type dialog on the adapter's database, runs its init, and then
     * refreshes this page so the lists are rebuilt afterwards.
     */
    public void processCreateButton()
    {
    	SubscriptionTypeDialog d = new SubscriptionTypeDialog(parent.getAdapter().getDatabase());
    	d.init();
    	this.refreshFields();
    }
    
	/**
	 * Matching is by id in both tests. For example, take database subscriptions 1, 2 and 3, with 1
	 * already selected and 2 carrying this adapter's id as adapter id: only 3 is appended to the
	 * available list. A null or empty adapter id never excludes a subscription.
	 */
	public void refreshAvailableSelected()
	{
        parent.getAdapter().refreshSubscriptions();
        
		setSelected(parent.getAdapter().getSubscriptions());
		Vector subscriptions = Subscription.getSubscriptionsIdName(parent.getAdapter().getDatabase());
		for (int i=0; i < subscriptions.size(); i++)
		{
			Subscription asubscription = (Subscription) subscriptions.elementAt(i);
			boolean isAvailable = true;
			for (int ii=0; ii < getSelected().size(); ii++)
			{
				Subscription tsubscription = (Subscription) getSelected().elementAt(ii);
				if (tsubscription.getId().equals(asubscription.getId()))
				{
					isAvailable = false;
					break;
				}
			}
			if (isAvailable)
			{
		        if
		        (
		            asubscription.getAdapter_id() != null &&
		            !asubscription.getAdapter_id().equals("") &&
		            asubscription.getAdapter_id().equals(parent.getAdapter().getId())
		        )
		            isAvailable = false;
			}
			if (isAvailable)
				getAvailable().addElement(asubscription);
		}
	}
}
