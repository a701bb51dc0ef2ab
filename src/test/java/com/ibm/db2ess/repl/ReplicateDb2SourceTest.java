package com.ibm.db2ess.repl;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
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
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("repl").toString());
        File home = new File(System.getProperty("db2.stub.home"));
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        String src = "jdbc:db2:DB2SRC", mir = "jdbc:db2:DB2MIR";
        DriverManager.getConnection(mir + ";create=true").close();
        ReplicateTest.exec(src + ";create=true", "CREATE TABLE DB2ADMIN.DEPT (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))",
             "INSERT INTO DB2ADMIN.DEPT VALUES (1,'Sales'),(2,'Dev')");

        String db = "<Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver><UserId>db2admin</UserId><Password>db2admin</Password>";
        String column = "</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>";
        File script = new File(home, "db2repl.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>" + src + "</Database>" + db + "</AddJdbcMaster>"
            + "<AddJdbcMirror><Database>" + mir + "</Database>" + db + "<SyncWindow>3600</SyncWindow></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>DB2SUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
            + "<MasterDriver>COM.ibm.db2.jdbc.app.DB2Driver</MasterDriver><MirrorDb>" + mir + "</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver><AddTable><SourceSchema>DB2ADMIN</SourceSchema>"
            + "<SourceTable>DEPT</SourceTable><TargetSchema>DB2ADMIN</TargetSchema><TargetTable>DEPT</TargetTable>"
            + "<AddColumn><SourceColumn>ID" + column + "<AddColumn><SourceColumn>NAME" + column
            + "</AddTable></AddJdbcSubscription></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
        assertEquals("1=Sales;2=Dev;", ReplicateTest.rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));

        ReplicateTest.exec(src, "INSERT INTO DB2ADMIN.DEPT VALUES (3,'Ops')", "UPDATE DB2ADMIN.DEPT SET NAME='Devs' WHERE ID=2",
             "DELETE FROM DB2ADMIN.DEPT WHERE ID=1");
        Replicate.main(new String[] {mir});
        assertEquals("2=Devs;3=Ops;", ReplicateTest.rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));

        // A client update of a row the source left alone, staged as the sync servlet stages it.
        String st = "DSY.ST" + ReplicateTest.rows(mir, "SELECT SUFFIX, SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='DEPT'").split("=")[0];
        String swv = ReplicateTest.rows(mir, "SELECT SWVER, STATE FROM DSY.REPLICATIONSTATE").split("=")[0];
        ReplicateTest.exec(mir, "INSERT INTO " + st + " (CLIENT, OP, \"$ID\", \"$NAME\", ACCEPT, SWVER) VALUES ('c1', 'U', 3, 'Client', " + swv + ", " + swv + ")");
        Replicate.main(new String[] {mir});
        assertEquals("2=Devs;3=Client;", ReplicateTest.rows(src, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));
        assertEquals("2=Devs;3=Client;", ReplicateTest.rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));
    }
}
