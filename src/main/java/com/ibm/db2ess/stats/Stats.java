package com.ibm.db2ess.stats;

/**
 * Common Statistics interface.<br>
 *
 * <b>Usage:</b><br>
 * Implemented by {@link com.ibm.db2ess.threadpool.ThreadPool} and {@link com.ibm.mobileservices.adapter.rdb.ConnectionPool}.
 * Reported by {@link StatsTask#handleStats(Stats)}.<br>
 */
public interface Stats {

    /**
     * totalWaits return the total number of waits.<br>
     */
    public long totalWaits();

    /**
     * waitTime return the total wait time so far.<br>
     */
    public long waitTime();

    /**
     * total return the total number of operations.<br>
     */
    public long total();

    /**
     * executionTime return the total execution time.<br>
     */
    public long executionTime();

    /**
     * getDescription returns a string describing stats for this object.<br>
     */
    public String getDescription();

    /**
     * reset resets all statistics.<br>
     */
    public void reset();


    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
