/*
 * Builds a Derby-backed db2j sync driver, sets its conn field to the test's own connection to the
 * same database, and records one insert in the NURSE.MHPATIENT history table for a PATIENT table
 * that is never created. sendModifiedRows then runs against a byte sink, with markRowsSent after
 * it, and the test passes only if the history row is still there.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Uploading the changes recorded in a table's change history. */
public class DB2jSyncDriverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tableThatFailsToSendKeepsItsChangeHistory() throws Exception {
        String dir = tmp.getRoot().getPath();
        String url = "jdbc:derby:" + dir + "/syncDB;create=true";
        Properties p = new Properties();
        p.setProperty("target.db.driver", "org.apache.derby.jdbc.EmbeddedDriver");
        p.setProperty("target.db.url", url);
        DB2jSyncDriver driver = (DB2jSyncDriver) DB2jISyncProvider.getInstance()
            .createSyncService("isync:db2j:http://127.0.0.1:1/", p).getConfigStore(dir).getSyncDriver();
        Connection c = DriverManager.getConnection(url);
        // The driver is given the test's own connection, so the history table created next is
        // visible through the connection the driver holds.
        driver.conn = c;
        // an insert is recorded for PATIENT, but the table itself is gone, so sending it fails
        c.createStatement().execute("create table NURSE.\"MHPATIENT\" (ID int, DSYCHGTYPE char(1), DSYMARK int)");
        c.createStatement().execute("insert into NURSE.\"MHPATIENT\" values (1, 'I', 0)");
        // The create text is only a column list with a primary key, and no PATIENT table exists in
        // NURSE, so reading that table to send it fails.
        CSTableMetaData patient = new CSTableMetaData(false, "PATIENT", "(ID int,PRIMARY KEY(ID))",
                                                      "NURSE", null, false, null, 0);
        Vector tables = new Vector();
        tables.addElement(patient);
        ISyncSubscriptionImpl sub = new ISyncSubscriptionImpl("NurseSub", "1", tables);

        driver.sendModifiedRows(sub, new DataOutputStream(new ByteArrayOutputStream()));
        // markRowsSent runs after the failed send, and the one history row must still be present,
        // as the count below checks.
        driver.markRowsSent(sub);

        ResultSet rs = c.createStatement().executeQuery("select count(*) from NURSE.\"MHPATIENT\"");
        rs.next();
        assertEquals(1, rs.getInt(1));
        c.close();
    }
}
