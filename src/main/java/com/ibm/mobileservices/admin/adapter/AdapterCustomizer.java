package com.ibm.mobileservices.admin.adapter;

import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustomDialog;

/**
 * Base of an adapter's customizer. The custom subscription dialog hands itself and the edited
 * subscription in, then calls showCustomizer; the customizer reads and writes the subscription's
 * OTHER text in the dialog through getOther and setOther.
 */
public abstract class AdapterCustomizer
{
    private SubscriptionCustomDialog subscriptionCustomDialog;
    private Subscription subscription;

    public abstract void showCustomizer();

    /** Called when the subscription is saved; false stops the save. */
    public abstract boolean customizerSave();

    public String getOther()
    {
        return subscriptionCustomDialog == null ? "" : subscriptionCustomDialog.getOther();
    }

    public void setOther(String other)
    {
        if (subscriptionCustomDialog != null)
            subscriptionCustomDialog.setOther(other);
    }

    public SubscriptionCustomDialog getSubscriptionCustomDialog() { return subscriptionCustomDialog; }
    public void setSubscriptionCustomDialog(SubscriptionCustomDialog d) { subscriptionCustomDialog = d; }
    public Subscription getSubscription() { return subscription; }
    public void setSubscription(Subscription s) { subscription = s; }
}
