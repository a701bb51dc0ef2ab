package com.ibm.mobileservices.admin.servlet;

import java.rmi.Remote;

/**
 * The RMISimpleRemote defines a class for performing remote service calls
 * via a RMI stub.
 */
public interface RMISimpleRemote extends Remote {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

    /**
     * The directory to bind the object to.
     * <p>
     * Must match the url specified in the Naming lookup in the
     * RMIRemoteServiceObject.
     */
	public static final String PATH = "com.ibm.mobileservices.admin.servlet.RMISimpleRemote";

	/**
	 * Execute the method registered under the specified serviceName using params.
	 * 
	 * @param serviceName The name the service is registered under.
	 * @param params The parameters to be passed to the service method.
	 * @return An object that results from the service method.
	 * @throws Exception
	 */
	Object execute(String serviceName, Object params[]) throws Exception;
}
