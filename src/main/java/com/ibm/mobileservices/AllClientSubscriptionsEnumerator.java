package com.ibm.mobileservices;

import java.util.Enumeration;

// This class steps through the subscriptions held by an
// AllClientSubscriptions object so callers can retrieve the data.
public class AllClientSubscriptionsEnumerator implements Enumeration{
	// The enumeration for our Properties item.
	Enumeration enAllClientSubscriptions_;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

	// Constructor for this class.
	public AllClientSubscriptionsEnumerator(AllClientSubscriptions allClientSubscriptions){
		// Walks the table's values, which are what add() stored, not the user/subscription keys.
		// It is bound to the table present now, so after reset() it still walks the old one.
		enAllClientSubscriptions_ = allClientSubscriptions.getAllClientSubscriptionsProp().elements();
	}
	// Determine if there are any more elements contained in our enumeration.
	public boolean hasMoreElements(){
		return enAllClientSubscriptions_.hasMoreElements();
	}

	// Return the next element in our enumeration.
	public Object nextElement(){
		return enAllClientSubscriptions_.nextElement();
	}
}
