package com.ibm.db2ess.utils;

import java.util.List;

/**
 * This interface is implemented by classes that handle the functions necessary to provide
 * "Expirable" objects with on demand expiration.
 */
public interface ExpirableContainer
{
    /**
     * Code that reads or changes the list from getExpirableObjects() should hold the monitor of
     * getLockMonitor(), since that object guards access to the expirable objects.
     */
    public static final String copyrightNotice =
      com.ibm.db2ess.db2e.DB2e.copyright;
        
    /**
     * Return the list of objects managed within the container.
     */
    public List getExpirableObjects();
    
    /**
     * Return the object that is used by the container to synchronize access to the
     * expirable objects.
     */
    public Object getLockMonitor();

    /**
     * Return the Expiration time interval.
     */
    public long getExpirationTimemillisLength();
    
}
