package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncManager;
import com.ibm.mobileservices.isync.ISyncProvider;

/* DB2jISyncProvider registers the provider with the iSync manager
 */
public class DB2jISyncProvider {
	private static DB2jISyncProviderImpl instance;    

	/* 
	 * Register the implementation when
	 * this class is loaded.
	 */
	static {
		// Loading this class registers the provider, so Class.forName on it is enough to make it
		// available.
		ISyncManager.registerProvider(getInstance());
	}  

	/**
	 * Returns the provider instance, creating it on first use
	 */
	public static ISyncProvider getInstance() {
		// The instance is created on the first call and reused afterwards.
		if (instance == null) instance = new DB2jISyncProviderImpl();
		return instance;
	}

}
