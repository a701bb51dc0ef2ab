/*
 * Holds the SQL that creates the DSYSM table, which records client name, device, subscription,
 * session number and state; setup takes an upload subscription.
 */
package com.ibm.db2ess.sync;

import com.ibm.db2ess.metadata.sub.UploadSub;

import java.sql.SQLException;

public class ImmeSyncEngine {

    /**
     * The composite primary key on DEVICE_ID and SUBSCRIPTION_ID allows at most one row per device
     * per subscription.
     */
    public static final String SM_CREATE_SQL =
        "Create Table DSYSM (" +
        "CLIENT_NAME varchar(254) not null, " +
        "DEVICE_ID varchar(56) not null, " +
        "SUBSCRIPTION_ID varchar(26) not null, " +
        "SESSIONNUM int, " +
        "STATE int, " +
        "primary key (DEVICE_ID, SUBSCRIPTION_ID))";

    static public void setup(UploadSub iSubscription) throws SQLException {
    }


    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
