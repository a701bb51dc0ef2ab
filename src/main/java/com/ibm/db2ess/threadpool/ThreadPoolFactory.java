package com.ibm.db2ess.threadpool;

import java.util.HashMap;
import java.util.Map;

/**
 * ThreadPoolFactory maintains a static Map of ThreadPools
 * so that only one ThreadPool is instantiated per name.
 *
 */
public class ThreadPoolFactory {

    /**
     * There is one pool per name for the life of the class. Entries are never removed, so a
     * quiesced pool is still returned for its name.
     */
    private static Map tPools = new HashMap();

    /**
    getInstance returns the ThreadPool singleton for the specified
    pool name, or null if no ThreadPool matches the name.
     */
    static public synchronized ThreadPool getInstance(String name) {
        // This never creates a pool; an unknown name gives null.
        return (ThreadPool)(tPools.get(name));
    }

    /**
    getInstance returns the ThreadPool singleton for the specified
    pool name.  If no ThreadPool exists for the name, one is created using
    the specified number of threads and a FIFOWorkUnitQueue.
    @param name the name of the ThreadPool
    @param numThreads the number of threads in the ThreadPool
    @return a ThreadPool singleton for the specified name
     */
    static public ThreadPool getInstance(String name, int numThreads) {
        // A new FIFOWorkUnitQueue is built on every call and discarded whenever the pool already
        // exists.
        return getInstance(name, numThreads, new FIFOWorkUnitQueue());
    }

    /**
    getInstance returns the ThreadPool singleton for the specified
    pool name.  If no ThreadPool exists for the name, one is created using
    the specified number of threads and WorkUnitQueue.
    @param name the name of the ThreadPool
    @param numThreads the number of threads in the ThreadPool
    @param queue the queue to use for holding WorkUnits
    @return a ThreadPool singleton for the specified name
     */
    static public synchronized ThreadPool getInstance(String name, int numThreads,
        WorkUnitQueue queue) {

        // When a pool with this name exists, numThreads and queue are ignored.
        ThreadPool tPool = (ThreadPool)(tPools.get(name));

        if (tPool == null) {
            // The constructor throws for numThreads <= 0 or a null queue. In that case nothing is
            // stored.
            tPool = new ThreadPool(name, numThreads, queue);
            tPools.put(name, tPool);
        }

        return tPool;
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
