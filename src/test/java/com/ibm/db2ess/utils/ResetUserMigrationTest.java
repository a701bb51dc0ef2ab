/*
 * Seeds the control database with one user owning two devices whose session-monitor rows differ
 * only in state. It then runs ResetUserMigration.main with the URL, login and output path, and
 * checks that the written XML script resets only the unfinished device.
 */
package com.ibm.db2ess.utils;

import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ResetUserMigration names, per user, the devices whose last session did not end (state other than 8). */
public class ResetUserMigrationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAResetUserScriptForDevicesInTheMiddleOfASync() throws Exception {
        TestSupport.controlDb();
        // The fifth SESSIONMONITOR value is the state: 4 leaves rumdev1 mid-sync and 8 marks
        // rumdev2 as ended. Monitor rows name devices with the 7_ type prefix, which the script's
        // deviceid drops.
        TestSupport.query("jdbc:db2:DSYCTLDB", "INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'01000000000000000000000077', 'RUMG')",
            "INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME) VALUES(X'02000000000000000000000077', X'01000000000000000000000077', 'rum1')",
            "INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID) VALUES('rumdev1', '7', X'02000000000000000000000077')",
            "INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID) VALUES('rumdev2', '7', X'02000000000000000000000077')",
            "INSERT INTO DSY.SESSIONMONITOR VALUES('rum1', '7_rumdev1', 'S1', 3, 4, 1)",
            "INSERT INTO DSY.SESSIONMONITOR VALUES('rum1', '7_rumdev2', 'S1', 3, 8, 1)");
        File xml = new File(tmp.getRoot(), "reset.xml");

        ResetUserMigration.main(new String[] {"jdbc:db2:DSYCTLDB", "u", "p", xml.getPath()});

        String script = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(script, script.contains("<Name>rum1</Name>"));
        assertTrue(script, script.contains("<!-- Reset deviceid=\"rumdev1\" -->"));
        // rumdev2 must not appear anywhere in the script, not even in a comment.
        assertTrue(script, !script.contains("rumdev2"));
    }
}
