package com.ibm.mobileservices.admin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Before;
import org.junit.Test;

/** DSYReset on a control database: a user's devices are reset (removed), an unknown user is refused. */
public class DSYResetTest {

    private static File home;

    /** One control database for the JVM, because DSYDatabase is a singleton. */
    public static Connection controlDatabase() throws Exception {
        if (home == null) {
            home = java.nio.file.Files.createTempDirectory("dsyadmin").toFile();
            System.setProperty("db2.stub.home", home.getPath());
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        }
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return DriverManager.getConnection("jdbc:db2:DSYCTLDB", "db2admin", "db2admin");
    }

    @Before
    public void userWithTwoDevices() throws Exception {
        try (Connection c = controlDatabase(); Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM DSY.DEVICES");
            s.executeUpdate("DELETE FROM DSY.CLIENTS WHERE NAME='RESETUSER'");
            s.executeUpdate("INSERT INTO DSY.CLIENTS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'RESETUSER')");
            s.executeUpdate("INSERT INTO DSY.DEVICES (ID, TYPE, CLIENT_ID) SELECT 'DEV1', '1', ID FROM DSY.CLIENTS WHERE NAME='RESETUSER'");
            s.executeUpdate("INSERT INTO DSY.DEVICES (ID, TYPE, CLIENT_ID) SELECT 'DEV2', '11', ID FROM DSY.CLIENTS WHERE NAME='RESETUSER'");
        }
    }

    @Test
    public void userDevicesAreReset() throws Exception {
        assertEquals(2, DSYReset.reset(DSYReset.USER, "RESETUSER"));
        try (Connection c = controlDatabase(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM DSY.DEVICES")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void unknownUserIsRefused() {
        try {
            DSYReset.reset(DSYReset.USER, "NOSUCHUSER");
            fail();
        } catch (DSYResetException expected) {
        }
    }
}
