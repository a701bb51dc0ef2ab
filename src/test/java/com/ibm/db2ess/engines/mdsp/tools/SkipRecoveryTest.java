/*
 * Prepares an unfinished session for device rcdev2 and runs SkipRecovery with mirror, group,
 * subscription and device. The test expects the session in state 8, no patient row in the mirror,
 * and an empty input store for that subscription, device and session 5.
 */
package com.ibm.db2ess.engines.mdsp.tools;

import static com.ibm.mobileservices.TestSupport.SUB_ID;
import static com.ibm.mobileservices.TestSupport.prepare;
import static com.ibm.mobileservices.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.db2ess.messagestores.MessageStoreRepository;
import org.junit.Test;

/** SkipRecovery drops the input left by an unfinished session and marks the session done without replaying it. */
public class SkipRecoveryTest {

    @Test
    public void endsTheSessionWithoutReplayingIt() throws Exception {
        prepare("rcskip", "rcdev2", 2);

        SkipRecovery.main(new String[] {"RCMIR", "RCGRP", "RCSUB", "rcdev2"});

        assertEquals("8", query("jdbc:db2:RCMIR", "SELECT STATE FROM DSY.SESSIONMONITOR WHERE DEVICE_ID='7_rcdev2'"));
        assertNull(query("jdbc:db2:RCMIR", "SELECT NAME FROM APP.PATIENTS WHERE ID=2"));
        // The store is found by subscription id, device id and the session number as a string; 5
        // is the session that prepare leaves.
        assertEquals(0, MessageStoreRepository.getInputStore(SUB_ID, "rcdev2", "5").numberOfMessages());
    }
}
