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

        assertEquals("patient1 2", staged(1));
        assertEquals(null, query("jdbc:db2:RCMIR", "SELECT NAME FROM APP.PATIENTS WHERE ID=1"));
        assertEquals("8", query("jdbc:db2:RCMIR", "SELECT STATE FROM DSY.SESSIONMONITOR WHERE DEVICE_ID='7_rcdev1'"));
        assertEquals("2", query("jdbc:db2:RCMIR", "SELECT STAGE_VERSION FROM DSY.CV001 WHERE CLIENT='7_rcdev1'"));
    }
}
