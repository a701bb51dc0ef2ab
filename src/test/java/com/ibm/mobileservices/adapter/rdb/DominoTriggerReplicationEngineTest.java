package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import lotus.domino.NotesException;

import org.junit.Test;

import com.ibm.mobileservices.admin.server.DSYDominoDatabase;

/**
 * Replication of a Domino source through the Domino stand-in, which refuses every session.
 */
public class DominoTriggerReplicationEngineTest {

    @Test
    public void refusedSessionStopsTheReplication() throws Exception {
        controlDb();
        DominoTriggerReplicationEngine engine = new DominoTriggerReplicationEngine();
        engine.masterDsyDatabase_ = new DSYDominoDatabase("jdbc:domino:/names.nsf/DOMSRV;", "lotus.jdbc.domino.DominoDriver",
            "db2admin", "db2admin", false);
        try (Connection mirror = DriverManager.getConnection("jdbc:db2:DOMMIR2;create=true", "db2admin", "db2admin")) {
            engine.replicate(mirror, 1, false, 0);
            fail("replicated without a Domino session");
        } catch (NotesException e) {
            // the Domino stand-in's refusal itself, not a later failure on the missing session
        }
    }
}
