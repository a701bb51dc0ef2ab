package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCorrespondent;

/**
 * CLCorrespondent that represents the source server as the correspondent
 * that changed the row.
 */

public class CLSourceCorrespondent implements CLCorrespondent {
  	/**
  	 * Created on first use. getSingleInstance is synchronized, so concurrent first calls still
  	 * create only one instance.
  	 */
  	private static CLSourceCorrespondent singleInstance_ = null;
  	public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Private, so getSingleInstance() is the only way to obtain an instance.
	 */
	private CLSourceCorrespondent() {
	}
	
	/**
	 * Gets the single instance of the the CLSourceCorrespondent.
	 *
	 * @return A CLSourceCorrespondent representing the server that made the change.
	 */
	public static synchronized CLSourceCorrespondent getSingleInstance() {
		if(singleInstance_ == null) {
			singleInstance_ = new CLSourceCorrespondent();
		}
		return singleInstance_;
	}

	/**
	 * Returns the device id.
	 *
	 * @return Always null.
	 */
	public String getDeviceId() {
		return null;
	}
	
	/**
	 * Returns the user name.
	 *
	 * @return Always null.
	 */
	public String getUserName() {
		return null;
	}
	
	/**
	 * Returns whether the correspondent was the PDA user.
	 *
	 * @return false.
	 */
	public boolean isUser() {
		return false;
	}
	
	/**
	 * Returns whether the correspondent was custom logic.
	 *
	 * @return false.
	 */
	public boolean isCustomLogic() {
		return false;
	}
	
	/**
	 * Returns whether the correspondent was a source server.
	 *
	 * @return true.
	 */
	public boolean isSource() {
		return true;
	}
}
