package com.ibm.db2ess.repl;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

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
            String cv = "DSY.CV" + column(s, "SELECT SUFFIX FROM DSY.TABLESUFFIX").replace(";", "");
            s.executeUpdate("INSERT INTO DSY.SESSIONMONITOR VALUES ('u1', '7_dev1', 'S', 3, 8, 0), ('u2', '7_dev2', 'S', 5, 8, 0)");
            s.executeUpdate("INSERT INTO " + cv + " (CLIENT, STAGE_VERSION, OUT_VERSION) VALUES ('7_dev1', 1, 1), ('7_dev2', 1, 1)");

            ResetDevice.main(new String[] {"7", "dev1"});

            assertEquals("7_dev2;", column(s, "SELECT DEVICE_ID FROM DSY.SESSIONMONITOR"));
            assertEquals("7_dev2;", column(s, "SELECT CLIENT FROM " + cv));
        }
    }
}
