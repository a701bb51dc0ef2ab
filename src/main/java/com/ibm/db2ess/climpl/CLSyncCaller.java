package com.ibm.db2ess.climpl;

import java.sql.SQLException;

/**
 * The interface to the logic that calls the user's custom logic policies
 * for a single ST during sync in.
 */
public interface CLSyncCaller {

	public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	   	
	/**
	 * Finally applies a single SyncInRecord.
	 */
	public void apply(Object[] o) throws SQLException;
    
}
