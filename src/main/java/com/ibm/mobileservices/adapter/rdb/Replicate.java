/*
 * Adapter over com.ibm.db2ess.repl.Replicate: each instance owns one delegate, and every call
 * forwards DSYDatabase.isRunningInServer() so the delegate knows whether it runs inside the
 * server.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.SQLException;

public class Replicate {

    /**
     * Service name under which on-demand replication is looked up.
     */
    public static final String REPLICATION_ON_DEMAND_SERVICE_NAME = "replicateOnDemand";

    private com.ibm.db2ess.repl.Replicate replicate = null;

    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " 
                                               + "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " 
                                               + "restricted by GSA ADP Schedule Contract with IBM Corp."; 

    public Replicate() {
        this.replicate = new com.ibm.db2ess.repl.Replicate();
    }

    public void block(DSYDatabase iMirrorDsyDatabase)
                                throws Exception {

        // Blocks using the mirror database's JDBC server.
        this.replicate.block(iMirrorDsyDatabase.getJdbcServer(),DSYDatabase.isRunningInServer());

    }

    public void requestReplication(String iMirrorDbName)
                               throws Exception {

        Connection con = null;
        try {
            // The metadata connection is released in finally, even when requestReplication throws.
            con = MetaDataFactory.getConnection();
            this.replicate.requestReplication(iMirrorDbName,con,DSYDatabase.isRunningInServer());
        } finally {
            MetaDataFactory.release(con);
        }

    }

    public void unblock() {

        try {

            // An SQLException from unblock is printed and not passed to the caller.
            this.replicate.unblock();

        }  catch (SQLException ex) {
            ex.printStackTrace();
        }

    }


    public static void replicate(String[] args)
                          throws Exception {

        com.ibm.db2ess.repl.Replicate.replicate(args,DSYDatabase.isRunningInServer());

    }

    /**
     * Returns true on every call.
     */
    public static boolean isTimeoutAvailable() {

        return true;

    }

    public static void main(String[] args) {

        com.ibm.db2ess.repl.Replicate.main(args);

    }

}
