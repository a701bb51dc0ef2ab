package com.ibm.mobileservices;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

// This class steps through the client sessions of every client subscription
// to the given subscription.
public class AllClientSessionsForSubscriptionEnumerator implements Enumeration {

	// The client sessions found, in the order of their client subscriptions.
	private Vector clientSessions_ = new Vector();

	private int index_ = 0;

	// Constructor for this class.
	public AllClientSessionsForSubscriptionEnumerator(AllClientSubscriptions allClientSubscriptions, String subscription) {
		Enumeration en = new AllClientSubscriptionsEnumerator(allClientSubscriptions);
		while (en.hasMoreElements()) {
			ClientSubscription cSub = (ClientSubscription) en.nextElement();
			if (subscription != null && subscription.trim().equals(cSub.getTargetSubscription().trim())) {
				synchronized (cSub) {
					clientSessions_.addAll(cSub.getClientSessionsVect());
				}
			}
		}
	}

	// Determine if there are any more elements contained in our enumeration.
	public boolean hasMoreElements() {
		return index_ < clientSessions_.size();
	}

	// Return the next element in our enumeration.
	public Object nextElement() {
		if (index_ >= clientSessions_.size())
			throw new NoSuchElementException();
		return clientSessions_.elementAt(index_++);
	}
}
