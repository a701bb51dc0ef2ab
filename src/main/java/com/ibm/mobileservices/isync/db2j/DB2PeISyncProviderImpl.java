package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;

/**
 * Implements the DB2 ISyncProvider interface specifically as the DB2PE ISyncProvider implementation.
 * 
 */
class DB2PeISyncProviderImpl 
implements ISyncProvider {
	
	private static final String  deviceName = "519";	// DB2PE id
	private static final String  databaseType = "db2";
	
	private ISyncService service;
	private static final int MAJOR_VERSION = 9;
	private static final int MINOR_VERSION = 1;
	private static final int MOD_VERSION = 1;
	private static final int FIX_VERSION = 0;
	private static final String  protoVersion = MAJOR_VERSION+"."+MINOR_VERSION+"."+MOD_VERSION+"."+FIX_VERSION;   
	
	
	/**
	 * Returns the version of this provider implementation, one byte per
	 * version part (major, minor, mod, fix).
	 */
	public int getVersion() {
		return (MAJOR_VERSION << 24) | (MINOR_VERSION << 16) | (MOD_VERSION << 8) | FIX_VERSION;
	}
	
	/**
	 * Returns the build date of the provider JAR file.  The date is
	 * formatted as MMddyyyy.
	 */
	public String getBuildDate()
	throws ISyncException {
		return "01192009";
	}
	
	/**
	 * Create an ISyncService based on the given information.
	 */
	public ISyncService createSyncService(final String host, 
			final String port,
			final String user,
			final String password) {
		// Each call replaces the stored service; the provider keeps only the most recent one.
		service = new SyncService(deviceName,
				databaseType, protoVersion,
				host, port, 
				user, password);
		
		return service;
	}
	
	/**
	 * Create an ISyncService based on the given information.
	 * Parameter 'uri' is either:
	 * 		1. isync:<device>:serverURL
	 * 		2. serverURL
	 * Parameter 'propObj' is either:
	 * 		1. SyncParameters object
	 * 		2. SyncProperties (atomized) object
	 */
	public ISyncService createSyncService(String uri, Object propObj) throws ISyncException
	{
		String serverURL = uri;
		// Only "isync:db2pe:" URIs are stripped; any other uri, null included, is passed on
		// unchanged as the server URL.
		if (acceptsURL(uri)) {
			// Find 2nd ':' in uri (isync:<device>:serverURL)
			int idx;
			if ((idx = uri.indexOf(":")) < 0 ||
					(idx = uri.indexOf(":", idx+1)) < 0) {
				throw new ISyncException(8, "Bad format uri " + uri);
			}
			serverURL = uri.substring(idx+1);
		}
		service = new SyncService(deviceName,
				databaseType, protoVersion,
				serverURL, propObj);
		
		return service;
	}
	
	/**
	 * Returns whether the given URL is handled by this provider.  The URL
	 * must be in the format "isync:db2pe:...".
	 */
	public boolean acceptsURL(String jdbcURL) {
		// Must not be null.
		// Must start with "isync:db2pe:"
		boolean retval = false;
		
		if (jdbcURL!=null && jdbcURL.startsWith("isync:db2pe:")){	// Make specific for DB2PE
			retval = true;
		}
		return retval;
	}
	
}
