package com.ibm.mobileservices.isync.db2j;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/*
 * Class for activating the sync provider via OSGi.
 */
public class ISyncBundleActivator implements BundleActivator {

    public void start(BundleContext arg0) throws Exception {

        // Loading each provider class runs its static registration. A missing class is ignored so
        // the later providers still get loaded.
        try {
            // Load the provider if it is available
            Class.forName("com.ibm.mobileservices.isync.db2j.DB2jISyncProvider");
        } catch (ClassNotFoundException e) {
        	/* If not, ignore it. */
        } catch (NoClassDefFoundError e) {
        	/* If not, ignore it. */
        }
        try {
            // Load the provider if it is available
            Class.forName("com.ibm.mobileservices.isync.db2j.DB2PeISyncProvider");
        } catch (ClassNotFoundException e) {
        	/* If not, ignore it. */
        } catch (NoClassDefFoundError e) {
        	/* If not, ignore it. */
        }
        try {
            // Load the provider if it is available
            Class.forName("com.ibm.mobileservices.isync.db2j.SybISyncProvider");
        } catch (ClassNotFoundException e) {
        	/* If not, ignore it. */
        } catch (NoClassDefFoundError e) {
        	/* If not, ignore it. */
        }
	}

	/**
	 * Nothing is unregistered when the bundle stops.
	 */
	public void stop(BundleContext arg0) throws Exception {
	}
}
