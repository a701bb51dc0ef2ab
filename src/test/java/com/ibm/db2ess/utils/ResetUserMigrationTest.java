package com.ibm.db2ess.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ResetUserMigration names, per user, the devices whose last session did not end (state other than 8). */
public class ResetUserMigrationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void controlDatabase() throws Exception {
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
        if (!new File(System.getProperty("db2.stub.home"), "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
    }

    @Test
    public void writesAResetUserScriptForDevicesInTheMiddleOfASync() throws Exception {
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB", "u", "p"); Statement s = c.createStatement()) {
            s.execute("INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'01000000000000000000000077', 'RUMG')");
            s.execute("INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME) VALUES(X'02000000000000000000000077', X'01000000000000000000000077', 'rum1')");
            s.execute("INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID) VALUES('rumdev1', '7', X'02000000000000000000000077')");
            s.execute("INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID) VALUES('rumdev2', '7', X'02000000000000000000000077')");
            s.execute("INSERT INTO DSY.SESSIONMONITOR VALUES('rum1', '7_rumdev1', 'S1', 3, 4, 1)");
            s.execute("INSERT INTO DSY.SESSIONMONITOR VALUES('rum1', '7_rumdev2', 'S1', 3, 8, 1)");
        }
        File xml = new File(tmp.getRoot(), "reset.xml");

        ResetUserMigration.main(new String[] {"jdbc:db2:DSYCTLDB", "u", "p", xml.getPath()});

        String script = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(script, script.contains("<Name>rum1</Name>"));
        assertTrue(script, script.contains("<!-- Reset deviceid=\"rumdev1\" -->"));
        assertTrue(script, !script.contains("rumdev2"));
    }
}
