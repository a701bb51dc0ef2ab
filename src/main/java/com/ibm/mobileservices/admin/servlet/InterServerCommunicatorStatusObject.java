package com.ibm.mobileservices.admin.servlet;

/**
 * Stores the status of the communications between data sync servers.
 * <p>
 * This class maintains information about the last 3 connection attempts between
 * a sync server and another sync server. If any of these 3 connections
 * completed successfully, communications are not presumed to be dead. If all 3
 * attempts failed, then communication with this server may be dead.
 */
public class InterServerCommunicatorStatusObject {
	public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

	/**
	 * Maintains information on the last 3 connection attempts. A null entry
	 * marks a successful attempt.
	 */
	private Exception[] exceptions = new Exception[3];


	/**
	 * Create an InterServerCommunicatorStatusObject with the 3 exceptions set to
	 * null.
	 */
	public InterServerCommunicatorStatusObject(){
		exceptions[0] = null;
		exceptions[1] = null;
		exceptions[2] = null;
	}

	/**
	 * Record the latest attempt and return true if the 3 latest attempts have
	 * failed.
	 * 
	 * @param e The Exception indicating failure, or null on success.
	 * @return True if the last 3 attempts have failed, false otherwise. 
	 */
	private synchronized boolean update(Exception e){
		exceptions[2] = exceptions[1];
		exceptions[1] = exceptions[0];
		exceptions[0] = e;

		//If any of the exceptions are null, one of the last 3 attempts succeeded.
		return ((exceptions[0] != null) && (exceptions[1] != null) && (exceptions[2] != null));
	}

	/**
	 * Record a successful connection attempt.
	 */
	public void success(){
		update(null);
	}

	/**
	 * Update the connection attempts with the latest failure and return
	 * whether or not the server is thought to need maintenance.
	 * 
	 * @param e The exception thrown during the failure
	 * @return Whether or not the server is suspect to need maintenance. This is
	 * true if the last 3 connection attempts have failed.
	 */
	public boolean failure(Exception e){
		return update(e);
	}

}
