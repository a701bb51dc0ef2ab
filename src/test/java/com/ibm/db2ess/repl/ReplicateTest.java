package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Replicate job on a JDBC subscription of two tables of a Derby source (Cloudscape brand, so
 * CSTriggerReplicationEngine) with a mirror on the DB2 stand-in: the subscription's first
 * replication copies the source rows, then source inserts, updates and deletes reach the mirror, and
 * a client change staged for a row the source changed too is rejected as a master conflict.
 */
public class ReplicateTest {

    @Test
    public void replicatesSourceChangesToMirror() throws Exception {
        controlDb();
        String mir = derby("REPLMIR"), src = derby("REPLSRC");
        query(src, "CREATE TABLE DB2ADMIN.DEPT (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))",
             "CREATE TABLE DB2ADMIN.EMP (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))",
             "INSERT INTO DB2ADMIN.DEPT VALUES (1,'Sales'),(2,'Dev')", "INSERT INTO DB2ADMIN.EMP VALUES (10,'Ann'),(11,'Bob')");
        runXml(jdbcSubscription("REPLSUB", src, "jdbc:db2:REPLMIR",
            table("DB2ADMIN", "DEPT", columns("ID", "NAME")) + table("DB2ADMIN", "EMP", columns("ID", "NAME"))));

        assertEquals("1=Sales;2=Dev;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));

        query(src, "INSERT INTO DB2ADMIN.DEPT VALUES (3,'Ops')", "UPDATE DB2ADMIN.EMP SET NAME='Bobby' WHERE ID=11",
             "DELETE FROM DB2ADMIN.EMP WHERE ID=10");
        Replicate.main(new String[] {"jdbc:db2:REPLMIR"});
        assertEquals("1=Sales;2=Dev;3=Ops;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));
        assertEquals("11=Bobby;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.EMP ORDER BY ID"));

        // A client update staged for a row the source changed too: the source wins.
        String st = "DSY.ST" + query(mir, "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='DEPT'");
        String swv = query(mir, "SELECT SWVER FROM DSY.REPLICATIONSTATE");
        query(src, "UPDATE DB2ADMIN.DEPT SET NAME='Source' WHERE ID=3");
        query(mir, "INSERT INTO " + st + " (CLIENT, OP, \"$ID\", \"$NAME\", ACCEPT, SWVER) VALUES ('c1', 'U', 3, 'Client', 0, " + swv + ")");
        Replicate.main(new String[] {"jdbc:db2:REPLMIR"});
        assertEquals("3=Source;", rows(src, "SELECT ID, NAME FROM DB2ADMIN.DEPT WHERE ID=3"));
        assertEquals("3=Source;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT WHERE ID=3"));
        assertEquals("c1=Master Conflict;", rows(mir, "SELECT CLIENT, REJECTCODE FROM " + st));
    }
}
