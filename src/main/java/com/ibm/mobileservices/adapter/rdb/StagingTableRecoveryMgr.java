/*
 * Recovers stalled uploads by walking every unique relational database, asking that database's
 * session monitor for sessions whose staging has not started, and calling phase1MessageSetArrived
 * again for each session this servlet can still resolve. A single instance is shared, bound to the
 * RDb given on the first getInstance call. Failures are traced per database, so the loop goes on
 * to the next one.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;

import java.util.Vector;

/**
 * Scheduled in a clustered server environment: finds sessions whose messages were queued longer
 * than the restart staging wait time without staging having started (the server that took them
 * stopped) and starts their processing again on this server.
 */
public class StagingTableRecoveryMgr extends QSClientSessionRecoveryMgr {

    public static final String
    copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    private final static String className_ = "StagingTableRecoveryMgr";
    private static StagingTableRecoveryMgr instance_ = null;
    private RDb rDbServlet_ = null;

    private StagingTableRecoveryMgr(RDb iRDb) {
        super(null, null);
        rDbServlet_ = iRDb;
        setUnblocked();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the argument is ignored
     * once the instance exists.
     */
    public static synchronized StagingTableRecoveryMgr getInstance(RDb iRDb) {
        if (instance_ == null)
            instance_ = new StagingTableRecoveryMgr(iRDb);
        return instance_;
    }

    public void performTask() {
        Vector rDbInfoVect = DSYDatabase.getSingleInstance().getUniqueRDbInfo();
        // A null list from getUniqueRDbInfo makes the loop run zero times instead of throwing.
        for (int i = 0; rDbInfoVect != null && i < rDbInfoVect.size(); i++) {
            String dbName = ((RDbInfo) rDbInfoVect.elementAt(i)).getName();
            try {
                Vector entries = RDbSessionMonitor.getInstance(dbName).getSessionMonitorEntriesWhereStagingNotStarted(rDbServlet_);
                for (int j = 0; j < entries.size(); j++) {
                    QSSessionMonitorEntry entry = (QSSessionMonitorEntry) entries.elementAt(j);
                    ClientSession cs = rDbServlet_.getClientSession(entry.getClient(), entry.getSession());
                    // Entries whose session getClientSession cannot return are skipped.
                    if (cs != null)
                        rDbServlet_.phase1MessageSetArrived(cs);
                }
            } catch (Exception e) {
                // Catching inside the loop keeps one database's failure from stopping recovery on
                // the rest.
                DSYUtilities.traceException(className_, "performTask", e);
            }
        }
    }
}
