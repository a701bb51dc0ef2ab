package com.ibm.mobileservices.admin.servlet;

import java.rmi.server.UnicastRemoteObject;

/**
 * The RMISimpleRemoteImpl binds a RMI stub and remotely calls an object
 * instantiation of an InterServerCommunicator.
 */
public class RMISimpleRemoteImpl
	extends UnicastRemoteObject
	implements RMISimpleRemote {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

	private InterServerCommunicator isc;

	/**
	 * Creates an instance of the RMISimpleRemoteImpl.
	 * 
	 * @param risc The RMI InterServerCommunicator whose execute method is exposed.
	 * @throws Exception
	 */
	public RMISimpleRemoteImpl(RMIInterServerCommunicator risc) throws Exception {
		isc = risc;
	}

	/**
	 * Execute the named service object using the name and parameters
	 * passed. This method is called remotely through the RMI stub.
	 */
	public Object execute(String serviceName, Object params[]) throws Exception {
		return isc.execute(serviceName, params);
	}
}
