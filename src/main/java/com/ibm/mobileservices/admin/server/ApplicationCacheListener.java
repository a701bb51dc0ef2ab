package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.application.Application;

/**
 * Receives Application cache changes. It is registered and removed through
 * CacheEventProvider.addApplicationCacheListener and removeApplicationCacheListener.
 */
public interface ApplicationCacheListener {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/** 
	 * called when an Application was cached 	 
	 */
	abstract public void onApplicationCached(
		Application app);

	/** 
	 * called when an Application was removed from the cache
	 */
	abstract public void onApplicationRemovedFromCache(
		Application app);
}
