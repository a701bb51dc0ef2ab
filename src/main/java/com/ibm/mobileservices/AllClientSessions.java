package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Properties;

// this class represents a list of all the client sessions, keyed by client and session number
public class AllClientSessions {

	// properties of this list. The key for each property item is the client name and the
	// session number
	private Properties allClientSessionsProp_ = new Properties();

	// This method adds a new item to the list, replacing one with the same key
	void add(String client, int session, ClientSession clientSession) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "add", new Object[]{client, new Integer(session), clientSession});
		synchronized (allClientSessionsProp_) {
			allClientSessionsProp_.put(getKey(client, session), clientSession);
		}
	}

	// This method gets an item from this list, or null
	ClientSession get(String client, int session) {
		synchronized (allClientSessionsProp_) {
			return (ClientSession) allClientSessionsProp_.get(getKey(client, session));
		}
	}

	// this method returns the properties of this object
	Properties getAllClientSessionsProp() {
		return allClientSessionsProp_;
	}

	// This method removes an item from this list
	void remove(String client, int session) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "remove", new Object[]{client, new Integer(session)});
		synchronized (allClientSessionsProp_) {
			allClientSessionsProp_.remove(getKey(client, session));
		}
	}

	// This method removes the item of the given client session
	void remove(ClientSession clientSession) {
		remove(clientSession.getClient(), clientSession.getSession());
	}

	// this method returns a key value for an item in this list
	private String getKey(String client, int session) {
		return new StringBuffer().append(client.trim()).append(" ").append(session).toString();
	}
}
