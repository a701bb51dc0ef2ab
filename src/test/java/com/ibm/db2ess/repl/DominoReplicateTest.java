package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

import com.ibm.mobileservices.admin.server.DSYDominoDatabase;

/**
 * Replication of a Domino source stops at the Domino stand-in, which refuses every session: the
 * engine rolls back the mirror and reports that failure.
 */
public class DominoReplicateTest {

    @Test
    public void freshEngineReportsTheRefusedSession() throws Exception {
        controlDb();
        DominoTriggerReplicationEngine engine = new DominoTriggerReplicationEngine();
        engine.masterDsyDatabase_ = new DSYDominoDatabase("jdbc:domino:/names.nsf/DOMSRV;", "lotus.jdbc.domino.DominoDriver",
            "db2admin", "db2admin", false);
        try (Connection mirror = DriverManager.getConnection("jdbc:db2:DOMMIR;create=true", "db2admin", "db2admin")) {
            engine.replicate(mirror, 1, false, 0);
            fail("replicated without a Domino session");
        } catch (Exception e) {
            // initJavaDominoServer's own failure, not a NullPointerException of the rollback
            assertEquals(Exception.class, e.getClass());
        }
    }
}
