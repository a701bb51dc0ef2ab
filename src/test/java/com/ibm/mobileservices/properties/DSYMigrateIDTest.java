/*
 * Sets the instance id in a Derby control database, shuts Derby down in this JVM, runs
 * DSYMigrateID in a child JVM on the same database, and checks that the properties table then
 * holds only the instance id row and that the log ends with a statement carrying id-1. The child's
 * exit status must be 0.
 */
package com.ibm.mobileservices.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DSYMigrateID ends with System.exit, so it runs in its own JVM on a control database of its own; its log holds the statements it ran. */
public class DSYMigrateIDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recreatesPropertiesKeepingOnlyTheInstanceId() throws Exception {
        File home = TestSupport.controlDb();
        String url = "jdbc:derby:" + new File(home, "DSYCTLDB").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate(
                    "update dsy.properties set value='id-1' where name='INSTALL.DSYINSTANCEID'");
        }
        // Embedded Derby reports a successful shutdown by throwing SQLException, so it is caught
        // and ignored; the shutdown releases the database so the child JVM can open it.
        try {
            DriverManager.getConnection(url + ";shutdown=true");
        } catch (SQLException shutDown) {
        }

        File log = new File(tmp.getRoot(), "migrate.log");
        // db2.stub.home points the child at the same control database home; the two db2admin
        // arguments and the log path follow the class name.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Ddb2.stub.home=" + home.getPath(),
                DSYMigrateID.class.getName(), "db2admin", "db2admin", log.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        assertTrue(new String(Files.readAllBytes(log.toPath())).endsWith("'id-1')"));

        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("select type, name, value from dsy.properties");
            rs.next();
            // The first row must be the DSYIdflt instance id with value id-1, and the next
            // assertion rules out any further row.
            assertEquals("DSYIdflt INSTALL.DSYINSTANCEID id-1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
            assertEquals(false, rs.next());
        }
    }
}
