package com.ibm.db2ess.repl;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.properties.DSYProperty;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The Replicate job on a JDBC subscription of two tables of a Derby source (Cloudscape brand, so
 * CSTriggerReplicationEngine) with a mirror on the DB2 stand-in: the subscription's first
 * replication copies the source rows, then source inserts, updates and deletes reach the mirror, and
 * a client change staged for a row the source changed too is rejected as a master conflict.
 */
public class ReplicateTest {

    static String rows(String url, String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (Connection c = DriverManager.getConnection(url, "db2admin", "db2admin");
             Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            while (r.next())
                b.append(r.getString(1)).append('=').append(r.getString(2)).append(';');
        }
        return b.toString();
    }

    static void exec(String url, String... sqls) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "db2admin", "db2admin"); Statement s = c.createStatement()) {
            for (String sql : sqls)
                s.executeUpdate(sql);
        }
    }

    private static String column(String name) {
        return "<AddColumn><SourceColumn>" + name + "</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>";
    }

    @Test
    public void replicatesSourceChangesToMirror() throws Exception {
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("repl").toString());
        File home = new File(System.getProperty("db2.stub.home"));
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        String mir = "jdbc:derby:" + new File(home, "REPLMIR").getAbsolutePath();
        DriverManager.getConnection(mir + ";create=true").close();
        String src = "jdbc:derby:" + new File(home, "REPLSRC").getAbsolutePath();
        exec(src + ";create=true", "CREATE TABLE DB2ADMIN.DEPT (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))",
             "CREATE TABLE DB2ADMIN.EMP (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))",
             "INSERT INTO DB2ADMIN.DEPT VALUES (1,'Sales'),(2,'Dev')", "INSERT INTO DB2ADMIN.EMP VALUES (10,'Ann'),(11,'Bob')");
        DSYPropertiesInstance.getSingleInstance().setProperty(
            new DSYProperty("DSYJdbcDriverList", "org.apache.derby.jdbc.EmbeddedDriver", "CS", null));

        String table = "</SourceTable><TargetSchema>DB2ADMIN</TargetSchema><TargetTable>";
        File script = new File(home, "repl.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>" + src + "</Database><Driver>org.apache.derby.jdbc.EmbeddedDriver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:REPLMIR</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password><SyncWindow>3600</SyncWindow></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>REPLSUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
            + "<MasterDriver>org.apache.derby.jdbc.EmbeddedDriver</MasterDriver><MirrorDb>jdbc:db2:REPLMIR</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>"
            + "<AddTable><SourceSchema>DB2ADMIN</SourceSchema><SourceTable>DEPT" + table + "DEPT</TargetTable>"
            + column("ID") + column("NAME") + "</AddTable>"
            + "<AddTable><SourceSchema>DB2ADMIN</SourceSchema><SourceTable>EMP" + table + "EMP</TargetTable>"
            + column("ID") + column("NAME") + "</AddTable></AddJdbcSubscription></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});

        assertEquals("1=Sales;2=Dev;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));

        exec(src, "INSERT INTO DB2ADMIN.DEPT VALUES (3,'Ops')", "UPDATE DB2ADMIN.EMP SET NAME='Bobby' WHERE ID=11",
             "DELETE FROM DB2ADMIN.EMP WHERE ID=10");
        Replicate.main(new String[] {"jdbc:db2:REPLMIR"});
        assertEquals("1=Sales;2=Dev;3=Ops;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT ORDER BY ID"));
        assertEquals("11=Bobby;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.EMP ORDER BY ID"));

        // A client update staged for a row the source changed too: the source wins.
        String st = "DSY.ST" + rows(mir, "SELECT SUFFIX, SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='DEPT'").split("=")[0];
        String swv = rows(mir, "SELECT SWVER, STATE FROM DSY.REPLICATIONSTATE").split("=")[0];
        exec(src, "UPDATE DB2ADMIN.DEPT SET NAME='Source' WHERE ID=3");
        exec(mir, "INSERT INTO " + st + " (CLIENT, OP, \"$ID\", \"$NAME\", ACCEPT, SWVER) VALUES ('c1', 'U', 3, 'Client', 0, " + swv + ")");
        Replicate.main(new String[] {"jdbc:db2:REPLMIR"});
        assertEquals("3=Source;", rows(src, "SELECT ID, NAME FROM DB2ADMIN.DEPT WHERE ID=3"));
        assertEquals("3=Source;", rows(mir, "SELECT ID, NAME FROM DB2ADMIN.DEPT WHERE ID=3"));
        assertEquals("c1=Master Conflict;", rows(mir, "SELECT CLIENT, REJECTCODE FROM " + st));
    }
}
