package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;

/**
 * Implements the DB2j ISyncProvider interface specifically as the DB2j ISyncProvider implementation.
 * 
 */
class DB2jISyncProviderImpl
implements ISyncProvider {
	
	private static final String  deviceName = "263";	// DB2j id
	private static final String  databaseType = "db2j";
	
	private ISyncService service;
	private static final int MAJOR_VERSION = 9;
	private static final int MINOR_VERSION = 1;
	private static final int MOD_VERSION = 2;
	private static final int FIX_VERSION = 0;
	/**
	 * Three parts only, "9.1.2", while getVersion also packs the fix part.
	 */
	private static final String  protoVersion = MAJOR_VERSION+"."+MINOR_VERSION+"."+MOD_VERSION;   

	/**
	 * Create an ISyncService based on the given information.
	 */
	public ISyncService createSyncService(final String host, 
										  final String port,
										  final String user,
										  final String password) {
		// Each call replaces the stored service; only the latest one is kept.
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
		// Only "isync:db2j:" URIs are stripped; other values, null included, go on unchanged as
		// the server URL.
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
		System.out.println("Sync Service:Device:"+deviceName);
		return service;
	}
	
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
	 * Returns whether the given URL is handled by this provider.  The URL
	 * must be in the format "isync:db2j:...".
	 */
	public boolean acceptsURL(String jdbcURL) {
		// Must not be null.
		// Must start with "isync:db2j:"
		boolean retval = false;
		
		// The prefix match is case-sensitive, so "ISYNC:db2j:" is not accepted.
		if (jdbcURL!=null && jdbcURL.startsWith("isync:db2j:")){	// Make specific for DB2j
			retval = true;
		}
		return retval;
	}
	
}
