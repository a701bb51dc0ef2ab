/*
 * Prepares an unfinished session of device rcdev1 under subscription RCSUB. It then adds a file
 * subscription with its own state-4 session row and a stored upload for the same device.
 * CheckRecovery is given only the mirror and the group, and its standard output is captured
 * through printed. The recovery line for the JDBC subscription must still appear with the file
 * subscription's session present.
 */
package com.ibm.db2ess.engines.mdsp.tools;

import static com.ibm.mobileservices.TestSupport.prepare;
import static com.ibm.mobileservices.TestSupport.printed;
import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.upload;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CheckRecovery reports, per device and subscription, what a recovery of an unfinished session would do. */
public class CheckRecoveryTest {

    @Test
    public void wholeMirrorScanPassesOverAFileSubscription() throws Exception {
        prepare("rccheck", "rcdev1", 1);
        String fileSub = "21000000000000000000000030";
        query("jdbc:db2:DSYCTLDB", "INSERT INTO DSY.SUBSCRIPTIONS(ID, NAME, ADAPTER_ID) VALUES(X'" + fileSub + "', 'RCFILE', X'00000000000000000000000000')",
            "INSERT INTO DSY.FILE_SUBSCRIPTIONS(SUBSCRIPTION_ID, SOURCE) VALUES(X'" + fileSub + "', 'in.txt')");
        // This row has the same device and state as the prepared session but the file
        // subscription's id, so the mirror scan also meets a session whose subscription is not a
        // JDBC one.
        query("jdbc:db2:RCMIR", "INSERT INTO DSY.SESSIONMONITOR VALUES('rccheck', '7_rcdev1', '" + fileSub + "', 5, 4, 3)");
        upload(fileSub, "rcdev1", "RCMIR", "PATIENTS", 1, "patient1");

        String out = printed(() -> CheckRecovery.main(new String[] {"RCMIR", "RCGRP"}));

        assertTrue(out, out.contains("Perform recovery (mirror=jdbc:db2:RCMIR, subName=RCSUB, devId=rcdev1)"));
    }
}
