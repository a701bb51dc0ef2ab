/*
 * Two tests run ResetDevice.main for device type 7 and id dev1 and check that only that device's
 * data goes. The first test works on the mirror's DSY.SESSIONMONITOR and client view table. The
 * second works on queued message files under an installation directory. Both start from controlDb.
 * The second test points DSYINSTDIR at a temporary folder through the shared DSYIdfltProperties
 * instance, then loads the saved value back so the change does not leak into other tests.
 */
package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.DSYIdfltProperties;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The ResetDevice job on the mirror of a JDBC subscription: the device's rows (key type_id) go from
 * the mirror's session monitor and client view table, another device's rows stay.
 */
public class ResetDeviceTest {

    /**
     * Joins the first column of every result row, each followed by ';'. Rows 'a' and 'b' give
     * "a;b;", and no rows give an empty string, so assertions compare whole strings.
     */
    private static String column(Statement s, String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (ResultSet r = s.executeQuery(sql)) {
            while (r.next())
                b.append(r.getString(1)).append(';');
        }
        return b.toString();
    }

    @Test
    public void clearsOneDeviceInMirror() throws Exception {
        controlDb();
        String src = derby("RDSRC");
        query(src, "CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
        derby("RDMIR");
        runXml(jdbcSubscription("RDSUB", src, "jdbc:db2:RDMIR", table("DB2ADMIN", "T", columns("ID"))));

        try (Connection c = DriverManager.getConnection("jdbc:db2:RDMIR"); Statement s = c.createStatement()) {
            // The subscription has one table, so DSY.TABLESUFFIX yields one row; dropping the ';'
            // leaves the bare suffix that names the client view table DSY.CV<suffix>.
            String cv = "DSY.CV" + column(s, "SELECT SUFFIX FROM DSY.TABLESUFFIX").replace(";", "");
            // Device ids take the form type_id, so '7_dev1' is the row the reset (type 7, id dev1)
            // targets and '7_dev2' the row that must survive.
            s.executeUpdate("INSERT INTO DSY.SESSIONMONITOR VALUES ('u1', '7_dev1', 'S', 3, 8, 0), ('u2', '7_dev2', 'S', 5, 8, 0)");
            s.executeUpdate("INSERT INTO " + cv + " (CLIENT, STAGE_VERSION, OUT_VERSION) VALUES ('7_dev1', 1, 1), ('7_dev2', 1, 1)");

            ResetDevice.main(new String[] {"7", "dev1"});

            assertEquals("7_dev2;", column(s, "SELECT DEVICE_ID FROM DSY.SESSIONMONITOR"));
            assertEquals("7_dev2;", column(s, "SELECT CLIENT FROM " + cv));
        }
    }

    @Test
    public void deletesQueuedMessagesOfTheDevice() throws Exception {
        controlDb();
        File inst = Files.createTempDirectory("inst").toFile();
        // Inbound files sit under RDBsync and are named type_id_n; each device has its own
        // outbound RDBSYNC.OUT.<type_id>.S directory. Only dev1's inbound file and outbound
        // directory are expected to vanish, while dev2's file stays.
        File qm = new File(inst, "Server/SyncServ/RDbadapterQM");
        File in1 = new File(qm, "RDBsync/7_dev1_5"), in2 = new File(qm, "RDBsync/7_dev2_5");
        File out1 = new File(qm, "RDBSYNC.OUT.7_dev1.S");
        in1.getParentFile().mkdirs();
        out1.mkdirs();
        in1.createNewFile();
        in2.createNewFile();
        new File(out1, "0").createNewFile();
        DSYIdfltProperties idflt = DSYIdfltProperties.getSingleInstance();
        String instDir = idflt.getString("DSYINSTDIR");
        // The property is read through the "resetdevicetest." prefix as DSYINSTDIR, redirecting
        // the job to the temporary folder. The finally block sets the saved directory and loads it
        // back, then clears the property so nothing of it stays behind.
        System.setProperty("resetdevicetest.DSYINSTDIR", inst.getPath());
        idflt.loadEnvironmentProperties("resetdevicetest.");
        try {
            ResetDevice.main(new String[] {"7", "dev1"});
        } finally {
            System.setProperty("resetdevicetest.DSYINSTDIR", instDir);
            idflt.loadEnvironmentProperties("resetdevicetest.");
            System.clearProperty("resetdevicetest.DSYINSTDIR");
        }

        assertFalse(in1.exists());
        assertFalse(out1.exists());
        assertTrue(in2.exists());
    }
}
