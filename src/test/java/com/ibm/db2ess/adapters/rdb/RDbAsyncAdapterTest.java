package com.ibm.db2ess.adapters.rdb;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.engines.mdsp.rdb.RelMdspEncoder;
import com.ibm.db2ess.engines.mdsp.tools.ForceRecovery;
import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.repl.Replicate;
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
 * Rows a device uploaded for a JDBC subscription are staged by RDbAsyncAdapter in the mirror's
 * staging table (replayed here from the input store by ForceRecovery), and the next Replicate
 * applies them to the mirror and the source through the table's custom logic (CapitalNamePolicy,
 * registered in DSY.CL_IMPL_MAP as its TableReplicatePolicy).
 */
public class RDbAsyncAdapterTest {

    static String query(String url, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "db2admin", "db2admin");
             Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    @Test
    public void uploadedRowsReachTheSourceThroughCustomLogic() throws Exception {
        File home = ForceRecoveryTest.controlDb();
        String mir = "jdbc:derby:" + new File(home, "UPMIR").getAbsolutePath();
        DriverManager.getConnection(mir + ";create=true").close();
        String src = "jdbc:derby:" + new File(home, "UPSRC").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(src + ";create=true", "db2admin", "db2admin"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DB2ADMIN.ITEMS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))");
            s.execute("INSERT INTO DB2ADMIN.ITEMS VALUES (1,'One')");
        }
        DSYPropertiesInstance.getSingleInstance().setProperty(
            new DSYProperty("DSYJdbcDriverList", "org.apache.derby.jdbc.EmbeddedDriver", "CS", null));
        String col = "<Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>";
        File script = new File(home, "up.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>" + src + "</Database><Driver>org.apache.derby.jdbc.EmbeddedDriver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:UPMIR</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password><SyncWindow>3600</SyncWindow></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>UPSUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
            + "<MasterDriver>org.apache.derby.jdbc.EmbeddedDriver</MasterDriver><MirrorDb>jdbc:db2:UPMIR</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>"
            + "<AddTable><SourceSchema>DB2ADMIN</SourceSchema><SourceTable>ITEMS</SourceTable><TargetSchema>DB2ADMIN</TargetSchema>"
            + "<TargetTable>ITEMS</TargetTable><AddColumn><SourceColumn>ID</SourceColumn>" + col
            + "<AddColumn><SourceColumn>NAME</SourceColumn>" + col + "<AddCustomLogic><PolicyType>TableReplicatePolicy</PolicyType>"
            + "<ClassName>com.ibm.db2ess.climpl.CapitalNamePolicy</ClassName><Enabled>Y</Enabled></AddCustomLogic></AddTable></AddJdbcSubscription></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
        assertEquals("One", query(mir, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=1"));

        // the device's group, its session 5 left in staging and its stored upload of one insert
        String subId;
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB", "u", "p"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='UPSUB'");
            rs.next();
            subId = String.format("%026X", new java.math.BigInteger(1, rs.getBytes(1)));
            s.execute("INSERT INTO DSY.APPLICATIONS(ID, NAME) VALUES(X'31000000000000000000000005', 'UPAPP')");
            s.execute("INSERT INTO DSY.APPLICATION_SUBS(APPLICATION_ID, SUBSCRIPTION_ID) VALUES(X'31000000000000000000000005', X'" + subId + "')");
            s.execute("INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'31000000000000000000000006', 'UPGRP')");
            s.execute("INSERT INTO DSY.GROUP_APPLICATIONS(GROUP_ID, APPLICATION_ID) VALUES(X'31000000000000000000000006', X'31000000000000000000000005')");
            s.execute("INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME, PASSWORD) VALUES(X'31000000000000000000000010', X'31000000000000000000000006', 'upuser', 'pw')");
            s.execute("INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID, VERSION) VALUES('updev', '7', X'31000000000000000000000010', '8.1.4')");
        }
        try (Connection c = DriverManager.getConnection("jdbc:db2:UPMIR", "u", "p"); Statement s = c.createStatement()) {
            s.execute("INSERT INTO DSY.SESSIONMONITOR(CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER) VALUES('upuser', '7_updev', '" + subId + "', 5, 4, 0)");
        }
        MessageStoreRepository.init();
        FileSystemStoreFactory f = (FileSystemStoreFactory) MessageStoreRepository.getFactory();
        f.baseDir = new File(home, "MSGSTORE");
        f.backupsDir = new File(home, "MSGDUMPS");
        MessageStore in = MessageStoreRepository.getInputStore(subId, "updev", "5");
        RelMdspEncoder e = new RelMdspEncoder();
        e.setMessageStore(in);
        e.setEncoding("UTF-8");
        e.setIsRefresh(false);
        e.start();
        e.startDatabase("UPMIR", true);
        e.startTable("ITEMS");
        e.startOperation("insert", false);
        for (int id = 2; id <= 3; id++) {
            e.startRow();
            e.addInt(id, false, null);
            e.addString(id == 2 ? "Two" : "Reject", null);
            e.endRow();
        }
        e.endOperation("insert", false);
        e.endTable("ITEMS");
        e.endDatabase(true);
        e.end();

        ForceRecovery.main(new String[] {"UPMIR", "UPGRP", "UPSUB", "updev"});
        String st = "DSY.ST" + query(mir, "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='ITEMS'").trim();
        assertEquals("7_updev", query(mir, "SELECT CLIENT FROM " + st + " WHERE \"$ID\"=2 AND OP='I'"));
        assertEquals(null, query(src, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=2"));

        Replicate.main(new String[] {"jdbc:db2:UPMIR"});
        assertEquals("TWO", query(src, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals("TWO", query(mir, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals(null, query(src, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=3"));
        assertEquals(null, query(mir, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=3"));
        assertEquals("-2 Custom Logic", query(mir, "SELECT TRIM(CHAR(ACCEPT)) || ' ' || REJECTCODE FROM " + st + " WHERE \"$ID\"=3"));

        // the table's custom logic goes with the subscription
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<RemoveSubscription><Name>UPSUB</Name></RemoveSubscription></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
        assertEquals("0", query("jdbc:db2:DSYCTLDB", "SELECT COUNT(*) FROM DSY.CL_IMPL_MAP"));
    }
}
