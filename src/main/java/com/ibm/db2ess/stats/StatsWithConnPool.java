package com.ibm.db2ess.stats;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StatsWithConnPool loops through all subs to get the
 * connection pool statistics.<br>
 */
public class StatsWithConnPool extends StatsTask {

    /**
     * run is called by the Timer framework.<br>
     */
    public void run() {
        // Every exception is caught here, because an exception escaping run would cancel the whole
        // Timer. A failure on one data source still skips all the remaining subs until the next
        // run.
        try {
            Stats stats = null;

            // Call base
            super.run();

            // Create a Map of dbNames done
            Map done = new HashMap();
    
            // Get all the Subs that are defined
            List subs = MetaData.getSubs();
    
            // Get the Adapter connection pool statistics
            stats = DSYDatabase.getSingleInstance().getConnectionPool();
            // The adapter's own pool is reported and reset on every run, whether or not any subs
            // exist.
            handleStats(stats);
            stats.reset();
    
            // Surf all the subs
            for (int i=0, count = subs.size(); i<count; i++) {
    
                // Get sub and dataSource
                Sub sub = (Sub) subs.get(i);
                // Only RDb subs have mirror and master data sources; all other subs are skipped.
                if (sub.isTypeRDb()) {
                    RDbSub rdbSub = (RDbSub) sub;
                    DataSource ds = rdbSub.getMirror();
    
                    // Process MirrorDataSource
                    if (ds != null) {
                        // The key is the database name, so a database shared by several subs is
                        // reported and reset only once per run. Only the keys matter; the values
                        // are always null.
                        if (!done.containsKey(ds.getDatabase())) {
    
                            // Get the stats for the DataSource
                            stats = ds.connect().getConnectionPool();
                            handleStats(stats);
                            stats.reset();
    
                            // Put in list as already gathered
                            done.put(ds.getDatabase(), null);
                        }
                    }
    
                    // Process MasterDataSource
                    ds = rdbSub.getMaster();
                    if (ds != null) {
                        // If the master uses the same database as the mirror, it is skipped here,
                        // because the mirror has already been recorded.
                        if (!done.containsKey(ds.getDatabase())) {
    
                            // Get the stats for the DataSource
                            stats = ds.connect().getConnectionPool();
                            handleStats(stats);
                            stats.reset();
    
                            // Put in list as already gathered
                            done.put(ds.getDatabase(), null);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            TraceMgr.traceException(ex, "Unable to check connection pool statistics");
        }
    }


    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
