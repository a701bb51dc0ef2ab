package com.ibm.db2ess.transports.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.repl.ReplicationServer;
import com.ibm.mobileservices.TestSupport;
import org.junit.Test;

/** ReplWrapper starts the replication server with a manager per mirror in use and answers with a status page. */
public class ReplWrapperTest {

    @Test
    public void startsTheReplicationServer() throws Exception {
        TestSupport.prepare("rcrepl", "rcdev7", 7);
        String base = TestSupport.start(ReplWrapper.class, "/repl");

        String page = TestSupport.text(TestSupport.call(base + "/repl", "GET", null));

        assertTrue(page, page.startsWith("<html><body>DB2e Replication Server ("));
        assertNotNull(ReplicationServer.getSingleInstance().getReplicationMgr("jdbc:db2:RCMIR"));
    }
}
