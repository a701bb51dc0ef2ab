/*
 * Creates a control database and a JDBC subscription with a mirror, set, group and user, and
 * registers a device for that user. The mirror's DSY.SESSIONMONITOR is then replaced by the older
 * three-column layout holding one client row. SyncMigration writes its outcome to a log file. The
 * test then reads the new-layout table in the mirror and in the control database, and expects the
 * user's name and the old session number in both.
 */
package com.ibm.db2ess.engines.mdsp;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * SyncMigration on a control database whose JDBC subscription has a mirror with the session
 * monitor of before 8.x (one row per "type_id" client): the mirror's table is rebuilt per device
 * and subscription and the control database gets its copy.
 */
public class SyncMigrationTest {

    @Test
    public void oldMirrorSessionsMoveToTheNewMonitor() throws Exception {
        File home = controlDb();
        query(derby("MSRCDB"), "CREATE TABLE M.T(ID INT NOT NULL PRIMARY KEY)");
        derby("MMIRDB");
        runXml(jdbcSubscription("M_SUB", "jdbc:db2j:MSRCDB", "jdbc:db2:MMIRDB",
            table("M", "T", "<AddColumn><SourceColumn>ID</SourceColumn><Replicate>Y</Replicate></AddColumn>"))
            + "<AddSubscriptionSet><Name>M_SET</Name><IncludeSubscription><Name>M_SUB</Name></IncludeSubscription>"
            + "</AddSubscriptionSet><AddGroup><Name>M_GRP</Name><IncludeSubscriptionSet><Name>M_SET</Name></IncludeSubscriptionSet>"
            + "</AddGroup><AddUser><Name>M_U</Name><UserGroup>M_GRP</UserGroup><Password>pw</Password></AddUser>");
        // The device has type P and id dev1, so its old client key is P_dev1, which the migrated
        // DEVICE_ID must keep.
        query("jdbc:db2:DSYCTLDB", "INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID) SELECT 'dev1', 'P', ID FROM DSY.CLIENTS WHERE NAME = 'M_U'");
        // The old layout has no device, user or subscription columns; SESSION 3 must come back as
        // SESSIONNUM, and SWVER 2 is not asserted.
        query("jdbc:db2:MMIRDB", "DROP TABLE DSY.SESSIONMONITOR", "CREATE TABLE DSY.SESSIONMONITOR(CLIENT VARCHAR(80) NOT NULL, SESSION INT, SWVER INT)",
            "INSERT INTO DSY.SESSIONMONITOR VALUES ('P_dev1', 3, 2)");

        File log = new File(home, "migration.txt");
        SyncMigration.main(new String[] {log.getPath()});
        assertEquals("SessionMonitor migration successful!", new String(Files.readAllBytes(log.toPath())).trim());
        // Both databases must hold the same row: CLIENT_NAME found through the device's user, and
        // SESSIONNUM copied from SESSION.
        for (String db : new String[] {"MMIRDB", "DSYCTLDB"})
            try (Connection c = DriverManager.getConnection("jdbc:db2:" + db);
                 ResultSet rs = c.createStatement().executeQuery("SELECT CLIENT_NAME, SESSIONNUM FROM DSY.SESSIONMONITOR WHERE DEVICE_ID = 'P_dev1'")) {
                // If no row matches, the reads below throw an SQLException and the test fails with
                // an error.
                rs.next();
                assertEquals(db, "M_U 3", rs.getString(1) + " " + rs.getInt(2));
            }
    }
}
