package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * The RMIInterServerCommunicator registers a single RMI stub. This stub remotely
 * invokes the execute method of the superclass InterServerCommunicator, so that
 * registered services can be run from a different host.
 */
public class RMIInterServerCommunicator extends InterServerCommunicator {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

    private transient Registry localRegistry = null;
    private RMISimpleRemoteImpl remoteImpl = null;
    private static final String dsyClassName = "RMIInterServerCommunicator";

    /**
     * Create an InterServerCommunicator to facilitate a mechanism to run
     * remote services on this host.
     */
    protected RMIInterServerCommunicator() throws Exception{
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(dsyClassName, null);
        }

        try {
            int port = ServerGroupFactory.getSyncServer().getPort();

            //Get the registry or create a registry.
            try {
                localRegistry = LocateRegistry.getRegistry(port);
				
                //Test if registry is running by a simple command
                //If an exception occurs, then the registry is not running.
                //The getRegistry call, though, always returns a valid reference
                localRegistry.list();
            } catch (Exception ex) {
                localRegistry = null;
            }

            if (localRegistry == null) {
                localRegistry = LocateRegistry.createRegistry(port);
            }

            //Bind the remote stub for this communicator
            remoteImpl = new RMISimpleRemoteImpl(this);
            localRegistry.rebind(RMISimpleRemote.PATH, remoteImpl);
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * Finalize the InterServerCommunicator.
	 */
    public void destroy() {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(dsyClassName, "destroy", null);
        }
        try {
            localRegistry.unbind(RMISimpleRemote.PATH);
        } catch (Exception ex) {
            // ignored; the registry may already be inactive
        }
        localRegistry = null;

        super.destroy();

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(dsyClassName, "destroy", null);
        }
    }
}
