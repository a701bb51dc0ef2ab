package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Properties;
import java.util.Vector;

// this class represents a list of all the subscriptions and the clients subscribed for it
public class AllClientSubscriptions {
	// properties of this list. The key for each property item will be
	// the user's name and the subscription name
	private Properties allClientSubscriptionsProp_ = new Properties();

	public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

	// This method adds a new item to the list
	void add(String user, String subscription, ClientSubscription cSub) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "add", new Object[]{user, subscription, cSub, allClientSubscriptionsProp_});
		// A null subscription is ignored without error. cSub must be non-null, because the table
		// is a Hashtable and rejects null values.
		if (subscription != null) {
			// Lock the entire collection while changing its contents.
			synchronized (allClientSubscriptionsProp_) {
				// Keys are built from trimmed names, so " bob " and "bob" land on the same entry.
				// An existing entry with the same key is replaced.
				String key = getKey(user, subscription);
				allClientSubscriptionsProp_.put(key, cSub);
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "add", new Object[]{allClientSubscriptionsProp_});
	}

	// This method checks if an item exists in this list
	boolean exists(String user, String subscription) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "exists", new Object[]{user, subscription});
		boolean result = false;
		// A null subscription counts as absent.
		if ((subscription != null) && allClientSubscriptionsProp_.containsKey(getKey(user, subscription)))
					result = true;
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "exists", new Object[]{user, new Boolean(result)});
		return result;
	}

	// This method gets an item from this list
	ClientSubscription get(String user, String subscription) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "get", new Object[]{user, subscription});
		// Null is returned both for a null subscription and for a key with no entry.
		if(subscription==null)
			return null;
		// Lock the entire collection while reading from it.
		ClientSubscription result = null;
		synchronized (allClientSubscriptionsProp_) {
			String key = getKey(user, subscription);
			if (allClientSubscriptionsProp_.containsKey(key))
				result = (ClientSubscription) allClientSubscriptionsProp_.get(key);
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(getClass().getName(), "get", new Object[]{user, result});
			return result;
		}
	}

	// this method returns the properties of this object
	Properties getAllClientSubscriptionsProp() {
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "getAllClientSubscriptionsProp", new Object[]{allClientSubscriptionsProp_});
		// Returns the live table, not a copy, so callers see and make changes directly. A later
		// reset() swaps in a new table that earlier callers won't see.
		return allClientSubscriptionsProp_;
	}

	// this method returns a key value for an item in this list
	private String getKey(String user, String subscription) {
		// The key is the trimmed user, one space, then the trimmed subscription: user " bob " and
		// subscription "sales " give "bob sales". Both arguments must be non-null, or trim()
		// throws NullPointerException.
		String result = new StringBuffer().append(user.trim()).append(" ").append(subscription.trim()).toString();
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "getKey", new Object[]{user, subscription, result});
		return result;
	}

	// This method removes an item from this list
	void remove(ClientSession clientSession) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "remove", new Object[]{clientSession});

		// The entry must exist. If get() returns null, the synchronized statement below throws
		// NullPointerException.
		ClientSubscription clientSubscription =
			get(clientSession.getUser(), clientSession.getSubscription());
		// Locks only this subscription, so changes to its session list are serialized without
		// blocking the whole collection.
		synchronized (clientSubscription) {
			Vector clientSessionsVect = clientSubscription.getClientSessionsVect();
			for ( int i=0; i<clientSessionsVect.size(); i++ ) {
				ClientSession tempClientSession = (ClientSession)clientSessionsVect.elementAt(i);
				if (tempClientSession.equals(clientSession)) {
					clientSessionsVect.removeElementAt(i);
					// Only the first equal session is removed. Stopping here also avoids the index
					// shift caused by removeElementAt.
					break;
				}
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "remove", new Object[]{allClientSubscriptionsProp_});
	}

	// This method removes an item from this list
	void remove(ClientSubscription clientSubscription) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "remove", new Object[]{clientSubscription, allClientSubscriptionsProp_});
		// Lock the entire collection while changing its contents.
		synchronized (allClientSubscriptionsProp_) {
			// The key uses the target subscription name, which must match the name the entry was
			// added under.
			String key = getKey(clientSubscription.getUser(), clientSubscription.getTargetSubscription());
			Properties tempProp = allClientSubscriptionsProp_;
			tempProp.remove(key);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "remove", new Object[]{allClientSubscriptionsProp_});
	}

	// This method removes an item from this list if it is not equal to the
	// given client session
	void removeNotEqual(ClientSession clientSession) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "removeNotEqual", new Object[]{clientSession});

		// Same precondition as remove(ClientSession): the entry must exist.
		ClientSubscription clientSubscription =
		get(clientSession.getUser(), clientSession.getSubscription());
		synchronized (clientSubscription) {
			Vector clientSessionsVect = clientSubscription.getClientSessionsVect();
			for ( int i=0; i<clientSessionsVect.size(); i++ ) {
				ClientSession tempClientSession = (ClientSession)clientSessionsVect.elementAt(i);
				// A session is kept if it equals clientSession or holds the very same session
				// object, compared by reference. All others are removed.
				if ((!tempClientSession.equals(clientSession)) && (tempClientSession.getSession()!= clientSession.getSession())) {
					clientSessionsVect.removeElementAt(i);
					// stay on this index, the next element has moved into it
					i--;
				}
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "removeNotEqual", new Object[]{allClientSubscriptionsProp_});
	}

	// This method resets this list of all client subscriptions
	void reset() {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( "com.ibm.mobileservices.AllClientSubscriptions", "reset", new Object[]{allClientSubscriptionsProp_});
		// Swaps in a new table instead of clearing the old one. Enumerators and callers holding
		// the old table keep using it.
		allClientSubscriptionsProp_  = new Properties();
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit( "com.ibm.mobileservices.AllClientSubscriptions", "reset", new Object[]{allClientSubscriptionsProp_});
	}
}
