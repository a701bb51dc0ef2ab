/*
 * Builds a UserGroupInfo for a numeric implementation type and traces entry and exit through the
 * given logger while its isLogging flag is set.
 */
package com.ibm.pvc.ent.us;

import com.ibm.logging.Logger;

public class UserGroupInfoFactory {
    private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Example Corp., 2002.\nAll Rights Reserved * Licensed Materials - Property of Example Corp.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public static final int WEBSERVICE_IMPLEMENTATION = 1;

	public UserGroupInfo createUserGroupInfo(int implementationType, Logger logger) {
		final String METHOD = "createUserGroupInfo";

		// The logger must not be null, because isLogging is read first.
		if ( logger.isLogging ) {
			logger.entry( 16384L, this, METHOD
					, new Integer(implementationType), logger );
		}

		UserGroupInfo ugi = null;
		// Only type 1 yields an object; any other value, such as 2, returns null.
		if (implementationType == WEBSERVICE_IMPLEMENTATION){
			ugi = new UserGroupInfoWebServiceImplClient(logger);
		}

		if ( logger.isLogging ) {
			logger.exit( 16384L
					, this, METHOD, ugi );
		}


		return ugi;
	}

}
