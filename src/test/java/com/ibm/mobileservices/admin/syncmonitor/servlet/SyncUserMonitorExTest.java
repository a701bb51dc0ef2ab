/*
 * Writes two log rows for MONUSER: a start message, then five seconds later a subscription start
 * that names SUB1. It then reads the user's status through a SyncUserMonitorEx bound to the
 * control database. The monitor is set up with setControlDatabase before getUserStatus and closed
 * afterwards. The checks cover the state code, the subscription name taken from the later row, and
 * that getVal with 3 gives the same text as getUserStatusDesc for 3.
 */
package com.ibm.mobileservices.admin.syncmonitor.servlet;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.SyncUserStatus;
import com.ibm.mobileservices.TestSupport;
import org.junit.Test;

/** The sync monitor's view of a user from the DSY log: state, subscription and the state's column text. */
public class SyncUserMonitorExTest {

    @Test
    public void userInSubscriptionSyncIsShownAsProcessing() throws Exception {
        TestSupport.controlDb();
        TestSupport.query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.LOG WHERE USERNAME='MONUSER'",
            "INSERT INTO DSY.LOG (ID, TIMESTAMP, MSGNUM, MSGTEXT, USERNAME) VALUES "
            + "(DSY.GENERATE_UNIQUE(), TIMESTAMP('2026-01-01 10:00:00'), 'DSYS008I', 'started', 'MONUSER')",
            "INSERT INTO DSY.LOG (ID, TIMESTAMP, MSGNUM, MSGTEXT, USERNAME, SUBSCRIPTIONNAME) VALUES "
            + "(DSY.GENERATE_UNIQUE(), TIMESTAMP('2026-01-01 10:00:05'), 'DSYS000I', 'sub started', 'MONUSER', 'SUB1')");
        // The user name and password passed on the next line are the ones the other tests in this
        // document use to connect to the control database.
        SyncUserMonitorEx monitor = new SyncUserMonitorEx();
        monitor.setControlDatabase("DSYCTLDB", "db2admin", "db2admin");
        SyncUserStatus status = monitor.getUserStatus("MONUSER");
        monitor.close();

        assertEquals(3, status.getStateCode());
        assertEquals("SUB1", status.getSubscriptionName());
        assertEquals(SyncUserMonitorEx.getUserStatusDesc(3), SyncUserMonitorEx.getVal(status, 3));
    }
}
