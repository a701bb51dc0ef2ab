package com.ibm.db2ess.engines;

import java.sql.SQLException;

//******************************************************************
// This is interface of monitor to monitor sync-processing underway
// This class will encapsulate direct SQL against device related tables
//******************************************************************
public interface SyncMonitor {
    // Sync monitor states
    public final static int WORK_OUTSTANDING = 0;
    /**
     * The message states 0, 4 and 8 are the values checkSMState is meant to be compared against.
     */
    public final static int MSG_DONE         = 4; // Next Msg can be processed
    public final static int ALL_DONE         = 8; // Session complete (no more msgs)
    /**
     * Device codes start at 101 and so never equal 0, 4 or 8.
     */
    public final static int DEVICE_BUSY      = 101;
    public final static int DEVICE_IDLE      = 102;
    public final static int DEVICE_SESSION_CHANGED = 103;
    // The device has completed the last session
    public final static int DEVICE_SESSION_EMPTY = 104;

    //------------
    // constants
    //------------
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";

    // Initiate or update entries for a pair of deviceid/sessionid
    boolean initSMEntry(String deviceId, String deviceType, String sessionId, int totalMsgs)
            throws SQLException;

    boolean setNewSession(String deviceId, String sessionId, int totalMsgs)
            throws SQLException;

    /**
     * isLastMsg separates the final message from earlier ones. Database failures surface as
     * SQLException.
     */
    int checkSMState(String deviceId, String sessionId, int msgId, boolean isLastMsg)
            throws SQLException;

    /**
     * Releasing can itself fail with SQLException.
     */
    void releaseResource()
            throws SQLException;

    int getSessionNumber(String deviceId, String sessionId)
            throws SQLException;
}
