package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Naming;
import java.rmi.RemoteException;

/**
 * The RMIRemoteServiceObject allows methods registered in an
 * InterServerCommunicator to be run remotely via RMI.
 */
public class RMIRemoteServiceObject implements RemoteServiceObject {
	public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

	private RMISimpleRemote remote;
	private String methodName;
	private ISyncServer iss;
	private static final String dsyClassName = "RMIRemoteServiceObject";

	/**
	 * Create a remote service object which can execute the selected method
	 * in the object found in the ISyncServer.
	 * 
	 * @param server The ISyncServer in which the InterServerCommunicator
	 * of interest is found.
	 * @param serviceName The Method represented by this remote service. This method
	 * is one of the objects registered in the InterServerCommunicator.
	 * @throws Exception
	 */
	protected RMIRemoteServiceObject(ISyncServer server, String serviceName) throws Exception{
		if (DSYUtilities.tracingConstructor()) {
			DSYUtilities.traceConstructor(dsyClassName, new Object[] { server, serviceName });
		}

		iss = server;
		methodName = serviceName;

		// Find the remote object/executer.
		StringBuffer sb = new StringBuffer();
		sb.append("rmi://");
		sb.append(server.getIP());
		sb.append(':');
		sb.append(Integer.toString(server.getPort()));
		sb.append('/');
		sb.append(RMISimpleRemote.PATH);

		remote = (RMISimpleRemote)Naming.lookup(sb.toString());
	}

	/**
	 * Execute the selected method with the parameters defined.
	 * 
	 * @param params The parameters of the method to call.
	 * @return The result Object of the called method.
	 * @throws Exception
	 */
	public Object execute(Object[] params) throws Exception {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(dsyClassName, "execute", params);
		}

		try {
			Object ret = remote.execute(methodName, params);
			InterServerCommunicatorFactory.communicationSucceeded(iss);
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(dsyClassName, "execute", new Object[] { ret });
			}
			return ret;
		} catch(InvocationTargetException ite){
			//Do not fail communications, even if the invoked service failed.
			InterServerCommunicatorFactory.communicationSucceeded(iss);
			Throwable t = ite.getTargetException();
			if (t instanceof Exception){
				throw (Exception)t;
			} else{
				throw new Exception(t.getMessage());
			}
		} catch (RemoteException re) {
			InterServerCommunicatorFactory.communicationFailed(iss, re);
			throw re;
		} catch (Exception e) {
			InterServerCommunicatorFactory.communicationFailed(iss, e);
			throw e;
		}
	}
}
