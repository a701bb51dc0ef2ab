/*
 * Each test prepares unfinished sessions through TestSupport.prepare and runs ForceRecovery with
 * mirror, group, subscription and device. It then checks the staging table through staged and the
 * other mirror tables through query.
 */
package com.ibm.db2ess.engines.mdsp.tools;

import static com.ibm.mobileservices.TestSupport.prepare;
import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.staged;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ForceRecovery replays the input the device left in the store into the mirror's staging table and ends the session. */
public class ForceRecoveryTest {

    @Test
    public void replaysTheUploadIntoTheStagingTable() throws Exception {
        prepare("rcforce", "rcdev1", 1);

        ForceRecovery.main(new String[] {"RCMIR", "RCGRP", "RCSUB", "rcdev1"});

        // The replayed row reaches only staging and not APP.PATIENTS. The session ends in state 8,
        // and DSY.CV001 records stage version 2 for the client.
        assertEquals("patient1 2", staged(1));
        assertEquals(null, query("jdbc:db2:RCMIR", "SELECT NAME FROM APP.PATIENTS WHERE ID=1"));
        assertEquals("8", query("jdbc:db2:RCMIR", "SELECT STATE FROM DSY.SESSIONMONITOR WHERE DEVICE_ID='7_rcdev1'"));
        assertEquals("2", query("jdbc:db2:RCMIR", "SELECT STAGE_VERSION FROM DSY.CV001 WHERE CLIENT='7_rcdev1'"));
    }

    @Test
    public void recoversTheRequestedDeviceNotOneWhoseIdEndsTheSame() throws Exception {
        // Device 0rcdev2 ends with the requested id and has its own unfinished session, so
        // matching by suffix would pick up rows under 7_0rcdev2, which must stay at zero.
        prepare("rcother", "0rcdev2", 3);
        prepare("rcforce2", "rcdev2", 2);

        ForceRecovery.main(new String[] {"RCMIR", "RCGRP", "RCSUB", "rcdev2"});

        assertEquals("patient2 2", staged(2));
        assertEquals("0", query("jdbc:db2:RCMIR", "SELECT COUNT(*) FROM DSY.ST001 WHERE CLIENT='7_0rcdev2'"));
    }

    @Test
    public void recoversAnUnknownDeviceUnderTheRecoveryUserThatIsThere() throws Exception {
        prepare("rcforce4", "rcdev4", 4);
        // With the device gone and the session's user renamed below, the only user for the replay
        // is the DSYRecoveryUser client added here.
        query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.DEVICES WHERE ID='rcdev4'",
            "INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME) VALUES(X'21000000000000000000000020', X'21000000000000000000000006', 'DSYRecoveryUser')");
        query("jdbc:db2:RCMIR", "UPDATE DSY.SESSIONMONITOR SET CLIENT_NAME='nobody' WHERE DEVICE_ID='7_rcdev4'");

        ForceRecovery.main(new String[] {"RCMIR", "RCGRP", "RCSUB", "rcdev4"});

        assertEquals("patient4 2", staged(4));
    }
}
