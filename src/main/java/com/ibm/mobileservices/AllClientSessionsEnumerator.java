package com.ibm.mobileservices;

import java.util.Enumeration;

// This class steps through the client sessions held by an
// AllClientSessions object so callers can retrieve the data.
public class AllClientSessionsEnumerator implements Enumeration {

	// The enumeration for our Properties item.
	Enumeration enAllClientSessions_;

	// Constructor for this class.
	public AllClientSessionsEnumerator(AllClientSessions allClientSessions) {
		enAllClientSessions_ = allClientSessions.getAllClientSessionsProp().elements();
	}

	// Determine if there are any more elements contained in our enumeration.
	public boolean hasMoreElements() {
		return enAllClientSessions_.hasMoreElements();
	}

	// Return the next element in our enumeration.
	public Object nextElement() {
		return enAllClientSessions_.nextElement();
	}
}
