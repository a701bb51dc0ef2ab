package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Properties;

/* OVERVIEW:
 * The AllClients class contains a Properties object with a key/value pairing
 * of client device ID and the Client class that is associated with it.
 */
public class AllClients
{
    /**
     * Static, so every AllClients instance shares one table keyed by client ID.
     */
    private static Properties allClientsProp_ = new Properties();

    /* persistNonceInfo_ is set by setPersistNonceInfo() to mark that the
     * nonce values should be persisted along with the user record.
     */
	private static boolean persistNonceInfo_ = false;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

    /* -------------- add()
  	 * This method will add an item to the allClientsProp_ variable defined
  	   above.
   	 * @param clientStr (String)	This is the client ID of the client to be
  	 							added.
  	 * @param client (Client)		This is the Client to be added to the hash.
  	 */
  	void add(String clientStr, Client client) {
		// An existing entry for the same ID is replaced. A null ID or client throws, because
		// Hashtable rejects nulls.
		allClientsProp_.put(clientStr, client);
  	}

   /* -------------- get()
  	 * This method will get an item from the allClientsProp_ variable defined
  	   above.
   	 * @param clientStr (String)	This is the client ID of the client to get.
  	 */
	Client get(String clientStr) {
		Client result = null;

		// Null when no client is stored under this ID.
		result = (Client)allClientsProp_.get(clientStr);

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("com.ibm.mobileservices.AllClients", "get", new Object[]{ clientStr, result });
    	return result;
	}

   /* -------------- remove()
     * This method removes an item from the list of clients.
     * @param clientStr (String)	This is the client ID of the client to be
  	 							removed.
  	 */
	void remove(String clientStr)
	{
		// Removing an unknown ID does nothing.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry("com.ibm.mobileservices.AllClientSessions", "remove", new Object[]{clientStr, allClientsProp_});

		// Remove without locking on the collection.
		allClientsProp_.remove(clientStr);

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("com.ibm.mobileservices.AllClientSessions", "remove", new Object[]{allClientsProp_});
	}

	/* -------------- setPersistNonceInfo()
  	 * This method marks that the user's nonce information should be
  	 * persisted.
  	 */
	void setPersistNonceInfo()
	{
		// One-way switch: nothing here sets it back to false. Because it is static, it applies to
		// every instance.
		persistNonceInfo_ = true;
	}
}
