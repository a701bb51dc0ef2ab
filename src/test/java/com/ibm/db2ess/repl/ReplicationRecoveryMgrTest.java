package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.servlet.BlockMechanism;

import org.junit.Test;

/**
 * The recovery manager's pass over the mirrors queued for recovery, with the replication server of
 * two mirrors of JDBC subscriptions: each recovered mirror leaves the queue and the pass ends.
 */
public class ReplicationRecoveryMgrTest {

    @Test(timeout = 180000)
    public void recoversEveryQueuedMirror() throws Exception {
        controlDb();
        String src = derby("RRSRC");
        query(src, "CREATE TABLE DB2ADMIN.A (ID INT NOT NULL PRIMARY KEY)", "CREATE TABLE DB2ADMIN.B (ID INT NOT NULL PRIMARY KEY)");
        derby("RRMIR1");
        derby("RRMIR2");
        runXml(jdbcSubscription("RRSUB1", src, "jdbc:db2:RRMIR1", table("DB2ADMIN", "A", columns("ID")))
            + jdbcSubscription("RRSUB2", src, "jdbc:db2:RRMIR2", table("DB2ADMIN", "B", columns("ID")))
                .replaceFirst("<AddJdbcMaster>.*?</AddJdbcMaster>", ""));

        BlockMechanism.destroySingleInstance(); // RunXML made the tool (non-server) instance
        BlockMechanism.getSingleInstance(true);
        ReplicationServer server = new ReplicationServer();
        server.init(null);
        try {
            ReplicationRecoveryMgr recovery = new ReplicationRecoveryMgr(server);
            recovery.enable("jdbc:db2:RRMIR1");
            recovery.enable("jdbc:db2:RRMIR2");
            recovery.run();
            assertTrue(recovery.blockedStatus());
        } finally {
            server.destroy();
        }
    }
}
