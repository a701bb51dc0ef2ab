package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The InterServerCommunicatorFactory generates the correct
 * RemoteServiceObjects based on the configured protocol.
 * <p>
 * By default (this behavior can be changed with the ISC property), Data Sync
 * uses the HTTPRemoteServiceObject. The current protocol can be accessed by
 * getISC_TYPE(). Using static constants defined in the
 * InterServerCommunicatorFactory, the current RemoteServiceObject protocol can
 * be determined.
 */
public class InterServerCommunicatorFactory {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";
    private static final String dsyClassName = "InterServerCommunicatorFactory";
    private static InterServerCommunicator isc;
	private static Hashtable serverStatus = new Hashtable();

    /**
     * Defines a remote service object communicating over RMI.
     */
    public static final int RMI = 0;

    /**
     * Defines a remote service object communicating over HTTP.
     */
    public static final int HTTP = 1;

    /**
     * The default remote service object to be used.
     */
    public static final int DEFAULT = HTTP;

    public static final int UNSET = -1;

    private static int ISC_TYPE = UNSET;

    private static void setISC_TYPE() {
        if (ISC_TYPE == UNSET) {
            // The ISC used is given by the ISC property.
            // HTTP specifies the servlet, RMI specifies RMI.
            // The default value is used if the ISC property is not set
            // or if the property value is not a valid value (HTTP, RMI)
            DSYGdfltProperties props = DSYGdfltProperties.getSingleInstance();
            String prop = props.getString("ISC");

            if (prop == null) {
                ISC_TYPE = DEFAULT;
            } else if (prop.equals("HTTP")) {
                ISC_TYPE = HTTP;
            } else if (prop.equals("RMI")) {
                ISC_TYPE = RMI;
            } else {
                ISC_TYPE = DEFAULT;
            }
        }
    }

    /**
     * Get the type of InterServerCommunicator being used.
     * 
     * @return The type of InterServerCommunicator being used.
     */
    public static int getISC_TYPE() {
        return ISC_TYPE;
    }

    /**
     * Get the InterServerCommunicator, creating it on first use. If it cannot
     * be created, null is returned.
     * 
     * @return The InterServerCommunicator or null if it could not be created.
     */
    public static synchronized InterServerCommunicator getInterServerCommunicator() {
        if (isc == null) {
            setISC_TYPE();
            try {
                if (ISC_TYPE == RMI) {
                    isc = new RMIInterServerCommunicator();
                } else if (ISC_TYPE == HTTP) {
                    isc = new HTTPInterServerCommunicator();
                }
            } catch (Exception e) {
                LogErrorMgr.getInstance();
                LogErrorMgr.logError(1, 1, null, null, null, e);
                DSYUtilities.traceException(dsyClassName, "getInterServerCommunicator", e);
            }
        }

        return isc;
    }

    /**
     * Get a newly constructed remote service object.
     * 
     * @param server The ISyncServer on which the service is running.
     * @param serviceName The name under which the service is registered.
     * @return A RemoteServiceObject based on defined connection protocols and
     *         mechanisms.
     */
    public static RemoteServiceObject getRemoteService(ISyncServer server, String serviceName) {
        RemoteServiceObject ret = null;

        try {
            setISC_TYPE();
            if (ISC_TYPE == RMI) {
                ret = new RMIRemoteServiceObject(server, serviceName);
            } else if (ISC_TYPE == HTTP) {
                ret = new HTTPRemoteServiceObject(server, serviceName);
            }

            communicationSucceeded(server);
        } catch (Exception e) {
            DSYUtilities.traceException(dsyClassName, "getRemoteService", e);
            communicationFailed(server, e);
        }

        return ret;
    }

    /**
     * Execute the service registered under the specified name with the
     * parameters specified.
     * 
     * @param servers The servers on which to run the provided service.
     * @param serviceName The name under which the service is registered.
     * @param params The parameters to pass into the service.
     * @return The object results of the service from each server. Indices
     *         correspond to the indices of servers passed into this method.
     * @throws Exception
     */
    public static Object[] executeOnTheseServers(Vector servers, String serviceName, Object[] params) throws Exception {
        int size = servers.size();
        Object[] ret = new Object[size];
        ISyncServer iss;
        RemoteServiceObject rso;

        for (int i = 0; i < size; i++) {
            iss = (ISyncServer) servers.elementAt(i);
            rso = getRemoteService(iss, serviceName);
            ret[i] = (rso != null) ? rso.execute(params) : null;
        }

        return ret;
    }

	/*
	 * Register that communication with the server has failed.
	 * 
	 * If server communication to iss has failed on the last 3 attempts, log
	 * that server communications is suspect for this server.
	 */
	public static void communicationFailed(ISyncServer iss, Exception e) {
		InterServerCommunicatorStatusObject so = getStatusObject(iss);
		
		if (e == null){
			e = new Exception();
		}

		if (so != null && so.failure(e)) {
			String name;
			try{
				name = iss.getName();
			} catch (Exception ex){
				name = null;
				if (DSYUtilities.tracingException()){
					DSYUtilities.traceException(dsyClassName, "communicationFailed", ex);
				}
			}
            DSYDatabase.getSingleInstance().log(Messages.DSYD038E, new String[] {name}, null, null, null);
        }
	}

	/*
	 * Register that communication with the server has succeeded.
	 */
	public static void communicationSucceeded(ISyncServer iss){
		InterServerCommunicatorStatusObject so = getStatusObject(iss);
		if (so != null) {
			so.success();
		}
	}
	
	/*
	 * Extract the status object from the serverStatus Hashtable.
	 * 
	 * If the name of the given iss cannot be obtained, null is returned.
	 */
	private static InterServerCommunicatorStatusObject getStatusObject(ISyncServer iss){
		String name;
		try{
			name = iss.getName();
		} catch (Exception e){
			name = null;
			if (DSYUtilities.tracingException()){
				DSYUtilities.traceException(dsyClassName, "getStatusObject", e);
			}
			return null;
		}
		synchronized (serverStatus) {
			InterServerCommunicatorStatusObject so = (InterServerCommunicatorStatusObject)serverStatus.get(name);
			
			//Create a status object if one is not found.
			if (so == null){
				so = new InterServerCommunicatorStatusObject();
				serverStatus.put(name, so);
			}
			
			return so;
		}
	}
}
