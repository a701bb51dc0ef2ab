/*
 * Defines how callers register and unregister listeners for three caches: subscriptions,
 * applications and RDb info. Each add method has a matching remove method taking the same listener
 * type, so a listener added through one is expected to be removed through its counterpart.
 */
package com.ibm.mobileservices.admin.server;

public interface CacheEventProvider {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	 public abstract void addSubscriptionCacheListener(SubscriptionCacheListener listener); 
	 public abstract void addApplicationCacheListener(ApplicationCacheListener listener); 
	 public abstract void addRDbInfoCacheListener(RDbInfoCacheListener listener); 
	 public abstract void removeSubscriptionCacheListener(SubscriptionCacheListener listener); 
	 public abstract void removeApplicationCacheListener(ApplicationCacheListener listener); 
	 public abstract void removeRDbInfoCacheListener(RDbInfoCacheListener listener); 
}
