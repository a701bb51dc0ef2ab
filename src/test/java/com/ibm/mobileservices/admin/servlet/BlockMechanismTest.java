/*
 * Runs the BlockMechanism command-line entry with "-sub", a sign and a subscription name, then
 * reads that subscription's BLOCK column after each run. "+" must leave Y and "-" must leave N.
 * The row is deleted and inserted again first, so the test starts from a fresh subscription.
 */
package com.ibm.mobileservices.admin.servlet;

import static com.ibm.mobileservices.TestSupport.query;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import org.junit.Test;

/** BlockMechanism -sub + name / - name blocks and unblocks a subscription in the control database. */
public class BlockMechanismTest {

    @Test
    public void subscriptionIsBlockedAndUnblocked() throws Exception {
        TestSupport.controlDb();
        query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.SUBSCRIPTIONS WHERE NAME='BLOCKSUB'",
            "INSERT INTO DSY.SUBSCRIPTIONS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'BLOCKSUB')");
        BlockMechanism.main(new String[] {"-sub", "+", "BLOCKSUB"});
        assertEquals("Y", block());
        BlockMechanism.main(new String[] {"-sub", "-", "BLOCKSUB"});
        assertEquals("N", block());
    }

    /**
     * Reads the single BLOCK value of the test subscription's row.
     */
    private static String block() throws Exception {
        return query("jdbc:db2:DSYCTLDB", "SELECT BLOCK FROM DSY.SUBSCRIPTIONS WHERE NAME='BLOCKSUB'");
    }
}
