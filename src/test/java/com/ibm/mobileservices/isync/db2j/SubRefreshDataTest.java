/*
 * Before each test a Derby-backed db2j driver is opened on a syncDB in the temporary folder, and a
 * subscription is pointed at the same JDBC URL. tableFile fills a TableFiles buffer with column
 * values and attaches it to a table's metadata, which SubRefreshData then reads. One test runs a
 * load job to completion and counts the rows; the other builds a job, restores a job with
 * restoreState and checks which table file the restored job ends on.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The background bulk load of downloaded tables into the Derby store, and its resume after a restart. */
public class SubRefreshDataTest {

    private static final String DERBY = "org.apache.derby.jdbc.EmbeddedDriver";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String dir;
    private String url;
    private DB2jSyncDriver driver;
    private ISyncSubscriptionImpl sub;
    private final Properties props = new Properties();

    @Before
    public void openStore() throws Exception {
        dir = tmp.getRoot().getPath();
        // create=true makes Derby create syncDB on first use; the subscription gets the same URL,
        // so the load job and the test's queries use one database.
        url = "jdbc:derby:" + dir + "/syncDB;create=true";
        Properties p = new Properties();
        p.setProperty("target.db.driver", DERBY);
        p.setProperty("target.db.url", url);
        driver = (DB2jSyncDriver) DB2jISyncProvider.getInstance()
            .createSyncService("isync:db2j:http://127.0.0.1:1/", p).getConfigStore(dir).getSyncDriver();
        sub = new ISyncSubscriptionImpl("NurseSub", "1");
        sub.setSubsDirJdbcUrl(url);
    }

    /** A received table file: each column is its length byte and its characters. */
    private TableFiles tableFile(CSTableMetaData t, String... cols) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String c : cols) {
            b.write(c.length());
            b.write(c.getBytes("UTF-8"));
        }
        TableFiles tf = new TableFiles(driver, t, dir, true);
        // setTableFile links the buffer to the metadata object that SubRefreshData is later given.
        t.setTableFile(tf);
        tf.appendToBuffer(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), b.size());
        // The buffer is closed before any job reads it.
        tf.close();
        return tf;
    }

    @Test
    public void tableOfASchemaIsLoaded() throws Exception {
        Connection c = DriverManager.getConnection(url);
        c.createStatement().execute("create table NURSE.PATIENT (ID int, NAME varchar(20))");
        CSTableMetaData patient = new CSTableMetaData(false, "PATIENT", null, "NURSE", null, false, null, 0);
        // Four values for a two-column table, so the job should load two rows: 1 Smith and 2
        // Jones.
        tableFile(patient, "1", "Smith", "2", "Jones");
        SubRefreshData job = new SubRefreshData(driver, DERBY, sub, patient, props);
        // setHasAllTables is called before run, and afterwards both rows must be committed in
        // NURSE.PATIENT.
        job.setHasAllTables();
        job.run();
        ResultSet rs = c.createStatement().executeQuery("select count(*) from NURSE.PATIENT");
        rs.next();
        assertEquals(2, rs.getInt(1));
        c.close();
    }

    @Test
    public void resumeQueuesOnlyTablesNotYetCommitted() throws Exception {
        CSTableMetaData patient = new CSTableMetaData(false, "PATIENT", null, "NURSE", null, false, null, 0);
        CSTableMetaData visit = new CSTableMetaData(false, "VISIT", null, "NURSE", null, false, null, 0);
        tableFile(patient, "1", "Smith");
        SubRefreshData job = new SubRefreshData(driver, DERBY, sub, patient, props);
        // VISIT's file is marked committed while PATIENT's is not, so only PATIENT should remain
        // queued when the job is resumed.
        tableFile(visit, "9", "first visit").committed();
        job.addMetaData(visit);

        // the subscription's tables as the config file stores them
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(b);
        // Round-tripping through Java serialization yields new metadata objects, as reading a
        // stored config would, so the restored job has to patch its table files into these copies.
        out.writeObject(new Vector(Arrays.asList(patient, visit)));
        out.close();
        Vector tables = (Vector) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();

        // restoreState rebuilds a job from the state kept under dir for this URL, without the job
        // object built above.
        SubRefreshData resumed = SubRefreshData.restoreState(driver, dir, url, props);
        resumed.patchCsrsIntoTableFile(new ISyncSubscriptionImpl("NurseSub", "1", tables));
        // assertSame checks identity: the restored job's last table must be the very TableFiles
        // now attached to the deserialized PATIENT.
        assertSame(((CSTableMetaData) tables.elementAt(0)).getTableFile(), resumed.getLastTable());
    }
}
