package com.ibm.db2ess.stats;

import com.ibm.db2ess.threadpool.ThreadPool;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * StatsTask handles the periodic statistics reporting task.<br>
 */
public class StatsTask extends TimerTask {

    /**
     * This name is passed as the class label in every trace call.
     */
    public static final String
        dsyClassName = "StatsTask";


    /**
     * Objects are reported in the order they were added. Adding the same object twice means it is
     * reported and reset twice per run.
     */
    protected List statObjects = null;


    public StatsTask() {
        statObjects = new ArrayList();
    }



    /**
     * run is called by the Timer framework.<br>
     */
    public void run() {

        Stats stats = null;

        // Loop all object managed
        for (int i=0; i<statObjects.size(); i++) {

            // Get Stats from pool
            stats = (Stats) statObjects.get(i);

            // Report first, then reset, so each report covers exactly the interval since the
            // previous run. Swapping the two calls would always report zeros.
            handleStats(stats);

            // Reset all statistics
            stats.reset();
        }
    }



    /**
     * handleStats handles specific stats for the object.<br>
     */
    protected void handleStats(Stats stats) {

        // Get the stats
        long total = stats.total();
        // Averages use integer milliseconds, so 250 ms over 4 executions reports 62ms. Nothing is
        // traced when a count is 0, so there is never a division by zero.
        long waits = stats.totalWaits();

        // If we have some operations to count
        if (total > 0) {

            // Get the average execution time
            TraceMgr.traceInfo("handleStats", dsyClassName,
                stats.getDescription() + ": Average time for " +
                total + " executions was " +
                ((total > 0) ? stats.executionTime() / total : total) + "ms");
        }

        // If we have some waits to count
        if (waits > 0) {

            // The warning message depends on the concrete type. Any other Stats implementation
            // with waits gets only the trace line.
            if (stats instanceof ThreadPool) {
                DSYDatabase.getSingleInstance().log(
                    Messages.DSYS024W, null,null, null, null);
            }
            else if (stats instanceof ConnectionPool) {
                ConnectionPool cPool = (ConnectionPool) stats;
                // The connection pool warning carries the pool's short database name as its last
                // argument.
                DSYDatabase.getSingleInstance().log(
                    Messages.DSYS025W, null,null, null, cPool.getShortDbName());
            }

            // Get the average wait time
            TraceMgr.traceInfo("handleStats", dsyClassName,
                stats.getDescription() + ": Average time for " +
                waits + " waits was " +
                ((waits > 0) ? stats.waitTime() / waits : waits) + "ms");
        }
    }



    /**
     * addStats adds an object to include in the perf framework.<br>
     */
    public void addStats(Stats stats) {
        statObjects.add(stats);
    }



    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
