package com.ibm.db2ess.engines.mdsp;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * SyncMigration on a control database whose JDBC subscription has a mirror with the session
 * monitor of before 8.x (one row per "type_id" client): the mirror's table is rebuilt per device
 * and subscription and the control database gets its copy.
 */
public class SyncMigrationTest {

    @Test
    public void oldMirrorSessionsMoveToTheNewMonitor() throws Exception {
        DSYDatabase.setRunningInServer(false);
        BlockMechanism.destroySingleInstance();
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
        String home = System.getProperty("db2.stub.home");
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + home + "/MSRCDB;create=true")) {
            c.createStatement().execute("CREATE TABLE M.T(ID INT NOT NULL PRIMARY KEY)");
        }
        DriverManager.getConnection("jdbc:derby:" + home + "/MMIRDB;create=true").close();
        File script = new File(home, "migration.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>jdbc:db2j:MSRCDB</Database><Driver>com.ibm.db2j.jdbc.DB2jDriver</Driver><UserId>u</UserId><Password>pw</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:MMIRDB</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver><UserId>u</UserId><Password>pw</Password></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>M_SUB</Name><SubAdapter>DSYJDBC</SubAdapter>"
            + "<MasterDb>jdbc:db2j:MSRCDB</MasterDb><MasterDriver>com.ibm.db2j.jdbc.DB2jDriver</MasterDriver>"
            + "<MirrorDb>jdbc:db2:MMIRDB</MirrorDb><MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>"
            + "<AddTable><SourceSchema>M</SourceSchema><SourceTable>T</SourceTable><TargetSchema>M</TargetSchema><TargetTable>T</TargetTable>"
            + "<AddColumn><SourceColumn>ID</SourceColumn><Replicate>Y</Replicate></AddColumn></AddTable>"
            + "</AddJdbcSubscription><AddSubscriptionSet><Name>M_SET</Name><IncludeSubscription><Name>M_SUB</Name></IncludeSubscription>"
            + "</AddSubscriptionSet><AddGroup><Name>M_GRP</Name><IncludeSubscriptionSet><Name>M_SET</Name></IncludeSubscriptionSet>"
            + "</AddGroup><AddUser><Name>M_U</Name><UserGroup>M_GRP</UserGroup><Password>pw</Password></AddUser></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB"); Statement s = c.createStatement()) {
            s.execute("INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID) SELECT 'dev1', 'P', ID FROM DSY.CLIENTS WHERE NAME = 'M_U'");
        }
        try (Connection c = DriverManager.getConnection("jdbc:db2:MMIRDB"); Statement s = c.createStatement()) {
            s.execute("DROP TABLE DSY.SESSIONMONITOR");
            s.execute("CREATE TABLE DSY.SESSIONMONITOR(CLIENT VARCHAR(80) NOT NULL, SESSION INT, SWVER INT)");
            s.execute("INSERT INTO DSY.SESSIONMONITOR VALUES ('P_dev1', 3, 2)");
        }

        File log = new File(home, "migration.txt");
        SyncMigration.main(new String[] {log.getPath()});
        assertEquals("SessionMonitor migration successful!", new String(Files.readAllBytes(log.toPath())).trim());
        for (String db : new String[] {"MMIRDB", "DSYCTLDB"})
            try (Connection c = DriverManager.getConnection("jdbc:db2:" + db);
                 ResultSet rs = c.createStatement().executeQuery("SELECT CLIENT_NAME, SESSIONNUM FROM DSY.SESSIONMONITOR WHERE DEVICE_ID = 'P_dev1'")) {
                rs.next();
                assertEquals(db, "M_U 3", rs.getString(1) + " " + rs.getInt(2));
            }
    }
}
