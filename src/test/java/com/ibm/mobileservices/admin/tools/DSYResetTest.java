/*
 * Before each test, clears DSY.DEVICES, creates RESETUSER again and gives it two devices, so every
 * test starts with exactly two device rows. reset with USER and an existing name must return 2 and
 * leave the table empty. An unknown name must throw DSYResetException.
 */
package com.ibm.mobileservices.admin.tools;

import static com.ibm.mobileservices.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.mobileservices.TestSupport;
import org.junit.Before;
import org.junit.Test;

/** DSYReset on a control database: a user's devices are reset (removed), an unknown user is refused. */
public class DSYResetTest {

    @Before
    public void userWithTwoDevices() throws Exception {
        TestSupport.controlDb();
        // All devices are deleted, not only this user's, so the COUNT(*) check below counts only
        // the two inserted rows.
        query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.DEVICES", "DELETE FROM DSY.CLIENTS WHERE NAME='RESETUSER'",
            "INSERT INTO DSY.CLIENTS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'RESETUSER')",
            "INSERT INTO DSY.DEVICES (ID, TYPE, CLIENT_ID) SELECT 'DEV1', '1', ID FROM DSY.CLIENTS WHERE NAME='RESETUSER'",
            "INSERT INTO DSY.DEVICES (ID, TYPE, CLIENT_ID) SELECT 'DEV2', '11', ID FROM DSY.CLIENTS WHERE NAME='RESETUSER'");
    }

    @Test
    public void userDevicesAreReset() throws Exception {
        assertEquals(2, DSYReset.reset(DSYReset.USER, "RESETUSER"));
        assertEquals("0", query("jdbc:db2:DSYCTLDB", "SELECT COUNT(*) FROM DSY.DEVICES"));
    }

    @Test
    public void unknownUserIsRefused() {
        try {
            // Any normal return fails the test; only DSYResetException is caught.
            DSYReset.reset(DSYReset.USER, "NOSUCHUSER");
            fail();
        } catch (DSYResetException expected) {
        }
    }
}
