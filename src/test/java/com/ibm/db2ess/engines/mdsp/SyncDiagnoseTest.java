/*
 * Prepares an unfinished session for user rcdiag on device rcdev3 through TestSupport.prepare,
 * then runs SyncDiagnose with the user and a report path. The test checks the report text, the
 * staged row for patient 3 and the session's state afterwards.
 */
package com.ibm.db2ess.engines.mdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SyncDiagnose reports the user's unfinished session and recovers it from the input store. */
public class SyncDiagnoseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsAndRecoversTheUnfinishedSession() throws Exception {
        TestSupport.prepare("rcdiag", "rcdev3", 3);
        File report = new File(tmp.getRoot(), "diag.txt");

        SyncDiagnose.main(new String[] {"rcdiag", report.getPath()});

        String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        // The report gives the session as it was before recovery, number 5 in state 4; after
        // recovery the monitor shows state 8.
        assertTrue(text, text.contains("rcdiag's latest session number is 5, its State is 4"));
        assertTrue(text, text.contains("Succeed"));
        assertEquals("patient3 -1", TestSupport.staged(3));
        assertEquals("8", TestSupport.query("jdbc:db2:RCMIR", "SELECT STATE FROM DSY.SESSIONMONITOR WHERE DEVICE_ID='7_rcdev3'"));
    }
}
