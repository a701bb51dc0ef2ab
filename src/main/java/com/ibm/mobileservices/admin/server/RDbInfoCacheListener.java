package com.ibm.mobileservices.admin.server;

/**
 * Receives RDbInfo cache events. onRDbInfoCached can run on a background thread rather than the
 * thread that asked for the entry.
 */
public interface RDbInfoCacheListener {

    /** copyright statement */
    public static final String copyrightNotice =
    "Licensed Materials - Property of IBM "
  + "(c) Copyright IBM Corp. 1999, 2003 "
  + "    All Rights Reserved.  US Government Users Restricted Rights "
  + "- Use, duplication or disclosure restricted by GSA ADP Schedule "
  + "Contract with IBM Corp.";

    /**
     * Called when an RDbInfo has been cached in a background thread.
     */
    public void onRDbInfoCached(RDbInfo rdb);

    /**
     * Called when an RDbInfo has been removed from the cache.
     */
    public void onRDbInfoRemovedFromCache(RDbInfo rdb);
}
