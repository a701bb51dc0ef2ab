package com.ibm.mobileservices;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class returns as an enumeration a list of ClientSession to
 * which a particular event has been published.
 *
 */

public class ClientSessionsInSubscriptionEnumerator implements Enumeration
{
	/**
	 * The vector is held by reference, and its size is read on every call, so elements added later
	 * are also returned.
	 */
	private Vector clientSessionVector_; 

	/**
	 * Index on where the enumeration is processing the vector of ClientSessions.
	 */
	
	private int index_ = 0;

/**
 * Creates a new ClientSessionsInSubscriptionEnumerator..
 *
 * @param Vector of ClientSessions to enumerate
 */

	public ClientSessionsInSubscriptionEnumerator(
	Vector v)
{
	clientSessionVector_ = v;
}

/**
 * Indicates if the enumeration object is still able to return ClientSession objects.
 */

	public boolean hasMoreElements()
	{
		if (index_ < clientSessionVector_.size())
			return(true);
		else
			return(false);
	}

/**
 * Returns the next element in the enumeration
 */

	public Object nextElement()
	{
		// Calling past the end throws ArrayIndexOutOfBoundsException from elementAt, so check
		// hasMoreElements first.
		return(clientSessionVector_.elementAt(index_++));
	}

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
