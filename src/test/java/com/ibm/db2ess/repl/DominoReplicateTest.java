/*
 * Drives DominoTriggerReplicationEngine with no working Domino session. The first test gives it
 * only a master database description and a new Derby mirror, and expects replicate to fail with a
 * plain Exception. The second builds a JavaDomino whose session and database directory are dynamic
 * proxies, with the directory throwing NotesException on every call. It sets the engine's mirror
 * and master fields directly and calls uploadApply for one client row. The row is rejected, which
 * leaves an R row in the CI table.
 */
package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static com.ibm.mobileservices.TestSupport.derby;
import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import lotus.domino.DbDirectory;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.junit.Test;

import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;
import com.ibm.mobileservices.admin.server.DSYDominoDatabase;

/**
 * Replication of a Domino source stops at the Domino stand-in, which refuses every session: the
 * engine rolls back the mirror and reports that failure. A client change that Domino refuses to
 * store is rejected.
 */
public class DominoReplicateTest {

    @Test
    public void freshEngineReportsTheRefusedSession() throws Exception {
        controlDb();
        // Only masterDsyDatabase_ is set on the engine; no subscription data is loaded.
        DominoTriggerReplicationEngine engine = new DominoTriggerReplicationEngine();
        engine.masterDsyDatabase_ = new DSYDominoDatabase("jdbc:domino:/names.nsf/DOMSRV;", "lotus.jdbc.domino.DominoDriver",
            "db2admin", "db2admin", false);
        try (Connection mirror = DriverManager.getConnection("jdbc:db2:DOMMIR;create=true", "db2admin", "db2admin")) {
            // The call must throw before anything is replicated.
            engine.replicate(mirror, 1, false, 0);
            fail("replicated without a Domino session");
        } catch (Exception e) {
            // initJavaDominoServer's own failure, not a NullPointerException of the rollback
            assertEquals(Exception.class, e.getClass());
        }
    }

    @Test
    public void clientInsertRefusedByDominoIsRejected() throws Exception {
        controlDb();
        String mir = derby("DOMUPMIR"), src = derby("DOMUPSRC");
        // The mirror holds row 1 with no NOTEUNID and an empty CI table, while the source table
        // stays empty.
        query(mir, "CREATE TABLE DB2ADMIN.ITEMS (ID INT NOT NULL PRIMARY KEY, NOTEUNID VARCHAR(33), NAME VARCHAR(30), NOTEMODIFIED TIMESTAMP)",
            "CREATE TABLE DB2ADMIN.CIITEMS (DSYCHGTYPE CHAR(1) NOT NULL, ID INT NOT NULL)", "INSERT INTO DB2ADMIN.ITEMS (ID, NAME) VALUES (1, 'One')");
        query(src, "CREATE TABLE DB2ADMIN.ITEMS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))");
        // a Domino whose source database cannot be opened
        ClassLoader cl = getClass().getClassLoader();
        // Every call on the directory proxy throws NotesException, so any attempt to open the
        // source database fails.
        DbDirectory dir = (DbDirectory) Proxy.newProxyInstance(cl, new Class[] {DbDirectory.class}, (p, m, a) -> {
            throw new NotesException(4005, "File does not exist");
        });
        JavaDomino domino = new JavaDomino();
        // Each call on the session proxy returns dir, so any directory that JavaDomino gets from
        // the session is the failing one.
        domino.setDominoSession((Session) Proxy.newProxyInstance(cl, new Class[] {Session.class}, (p, m, a) -> dir));
        domino.setDominoDbDir("");
        // The key list holds one INTEGER column, ID, and the same list is passed for each key-list
        // parameter of uploadApply.
        RDbColumnInfo id = new ReplMaster().createColumn();
        id.setName("ID");
        id.setType((short) Types.INTEGER);
        List pk = Arrays.asList(id);
        MirrorTableInfo table = new MirrorTableInfo();
        table.setSourceSchema("DB2ADMIN");
        table.setSourceTable("ITEMS");
        table.setTargetSchema("DB2ADMIN");
        table.setTargetTable("ITEMS");

        DominoTriggerReplicationEngine engine = new DominoTriggerReplicationEngine();
        engine.rowTraceBuffer = new StringBuffer();
        try (Connection mirror = DriverManager.getConnection(mir); Connection master = DriverManager.getConnection(src)) {
            engine.mirror_ = mirror;
            engine.master_ = master;
            // The change cursor is one row holding 1, which is the ID of the mirror row, and
            // next() positions it on that row before uploadApply reads it.
            ResultSet change = mirror.createStatement().executeQuery("VALUES 1");
            change.next();
            // The three statements look up the mirror row by ID, write an R row to CIITEMS, and
            // read any change type other than R for that ID.
            engine.uploadApply(change, 1, null, mirror.prepareStatement("SELECT ID, NOTEUNID, NAME FROM DB2ADMIN.ITEMS WHERE ID=?"),
                mirror.prepareStatement("INSERT INTO DB2ADMIN.CIITEMS (DSYCHGTYPE, ID) VALUES ('R', ?)"),
                mirror.prepareStatement("SELECT DSYCHGTYPE FROM DB2ADMIN.CIITEMS WHERE ID=? AND DSYCHGTYPE <> 'R'"),
                pk, pk, pk, pk, false, new StringBuffer("ID"), "DB2ADMIN.CIITEMS", new StringBuffer("ID"), new StringBuffer("?"),
                new StringBuffer("ID=?"), new StringBuffer("ID=?"), new StringBuffer("ID=?"), table, new StringBuffer(), domino);
        }
        // the insert is rejected: the client's row leaves the mirror, which matches the master again
        assertEquals("", rows(mir, "SELECT ID FROM DB2ADMIN.ITEMS"));
        // The CI table then holds exactly one R row, for ID 1.
        assertEquals("R=1;", rows(mir, "SELECT DSYCHGTYPE, ID FROM DB2ADMIN.CIITEMS"));
    }
}
