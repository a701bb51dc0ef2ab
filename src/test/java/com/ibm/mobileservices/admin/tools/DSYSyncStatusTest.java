package com.ibm.mobileservices.admin.tools;

import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.xmlscripting.RunXML;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.Test;

/**
 * DSYSyncStatus -f prints one numbered line per user named, telling an user without devices (Disabled) from an unknown
 * one, and for a device with a session row in a mirror that RunXML made, the subscription and the session's state.
 */
public class DSYSyncStatusTest {

    private static String syncStatus(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            DSYSyncStatus.main(args);
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    @Test
    public void existingAndUnknownUser() throws Exception {
        try (Connection c = DSYResetTest.controlDatabase()) {
            c.createStatement().executeUpdate("DELETE FROM DSY.CLIENTS WHERE NAME='STATUSUSER'");
            c.createStatement().executeUpdate("INSERT INTO DSY.CLIENTS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'STATUSUSER')");
        }
        String text = syncStatus("-f", "STATUSUSER", "NOSUCHUSER");
        assertTrue(text, text.contains("1/2 STATUSUSER: Disabled"));
        assertTrue(text, text.contains("2/2 NOSUCHUSER: Not found"));
    }

    @Test
    public void sessionInMirror() throws Exception {
        DSYResetTest.controlDatabase().close();
        File home = new File(System.getProperty("db2.stub.home"));
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + new File(home, "SSSRC").getAbsolutePath() + ";create=true")) {
            c.createStatement().execute("CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
        }
        DriverManager.getConnection("jdbc:derby:" + new File(home, "SSMIR").getAbsolutePath() + ";create=true").close();
        String db2 = "<Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver><UserId>db2admin</UserId><Password>db2admin</Password>";
        File script = new File(home, "status.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>jdbc:db2:SSSRC</Database>" + db2 + "</AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:SSMIR</Database>" + db2 + "</AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>SSSUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>jdbc:db2:SSSRC</MasterDb>"
            + "<MasterDriver>COM.ibm.db2.jdbc.app.DB2Driver</MasterDriver><MirrorDb>jdbc:db2:SSMIR</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver><AddTable><SourceSchema>DB2ADMIN</SourceSchema>"
            + "<SourceTable>T</SourceTable><TargetSchema>DB2ADMIN</TargetSchema><TargetTable>T</TargetTable>"
            + "<AddColumn><SourceColumn>ID</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>"
            + "</AddTable></AddJdbcSubscription><AddGroup><Name>SSGRP</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddUser><Name>SSUSER</Name><UserGroup>SSGRP</UserGroup><Password>pw</Password>"
            + "<AddDevice><Id>SSDEV</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
        String subId;
        try (Connection c = DSYResetTest.controlDatabase(); ResultSet rs = c.createStatement().executeQuery("SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='SSSUB'")) {
            rs.next();
            subId = rs.getString(1);
        }
        try (Connection c = DriverManager.getConnection("jdbc:db2:SSMIR", "db2admin", "db2admin")) {
            // the engine's row for the device (type_id) and subscription: session 5, state MSG_DONE
            PreparedStatement p = c.prepareStatement("INSERT INTO DSY.SESSIONMONITOR (CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER)"
                + " VALUES ('SSUSER', '1_SSDEV', ?, 5, 4, 0)");
            p.setString(1, subId);
            p.executeUpdate();
        }
        String text = syncStatus("SSUSER");
        assertTrue(text, text.contains("1/1 SSUSER: " + DSYStringPool.get(342, new String[] {DSYStringPool.get(103), "5", "SSSUB"})));
    }
}
