package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.sql.DriverManager;

import org.junit.Test;

/**
 * The Replicate job on a JDBC subscription of a DB2 source (DB2 brand, so DB2TriggerReplicationEngine and its
 * BEGIN ATOMIC triggers): source rows reach the mirror, then a source insert, update and delete, and a client
 * update staged on the mirror reaches the source.
 */
public class ReplicateDb2SourceTest {

    @Test
    public void replicatesBetweenDb2SourceAndMirror() throws Exception {
        controlDb();
        String src = "jdbc:db2:DB2SRC", mir = "jdbc:db2:DB2MIR";
        DriverManager.getConnection(mir + ";create=true").close();
        query(src + ";create=true", "CREATE TABLE DB2ADMIN.DEPT (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))",
             "INSERT INTO DB2ADMIN.DEPT VALUES (1,'Sales'),(2,'Dev')");
        runXml(jdbcSubscription("DB2SUB", src, mir, table("DB2ADMIN", "DEPT", columns("ID", "NAME"))));
        assertEquals("1=Sales;2=Dev;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));

        query(src, "INSERT INTO DB2ADMIN.DEPT VALUES (3,'Ops')", "UPDATE DB2ADMIN.DEPT SET NAME='Devs' WHERE ID=2",
             "DELETE FROM DB2ADMIN.DEPT WHERE ID=1");
        Replicate.main(new String[] {mir});
        assertEquals("2=Devs;3=Ops;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));

        // A client update of a row the source left alone, staged as the sync servlet stages it.
        String st = "DSY.ST" + query(mir, "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='DEPT'");
        String swv = query(mir, "SELECT SWVER FROM DSY.REPLICATIONSTATE");
        query(mir, "INSERT INTO " + st + " (CLIENT, OP, \"$ID\", \"$NAME\", ACCEPT, SWVER) VALUES ('c1', 'U', 3, 'Client', " + swv + ", " + swv + ")");
        Replicate.main(new String[] {mir});
        assertEquals("2=Devs;3=Client;", rows(src, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));
        assertEquals("2=Devs;3=Client;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));
    }
}
