package com.ibm.db2ess.transports.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import com.ibm.db2ess.repl.ReplicationServer;
import org.junit.AfterClass;
import org.junit.Test;

/** ReplWrapper starts the replication server with a manager per mirror in use and answers with a status page. */
public class ReplWrapperTest {

    @AfterClass
    public static void stop() throws Exception {
        BCServletTest.stop();
    }

    @Test
    public void startsTheReplicationServer() throws Exception {
        ForceRecoveryTest.prepare("rcrepl", "rcdev7", 7);
        String base = BCServletTest.start(ReplWrapper.class, "/repl");

        String page = BCServletTest.text(BCServletTest.call(base + "/repl", "GET", null));

        assertTrue(page, page.startsWith("<html><body>DB2e Replication Server ("));
        assertNotNull(ReplicationServer.getSingleInstance().getReplicationMgr("jdbc:db2:RCMIR"));
    }
}
