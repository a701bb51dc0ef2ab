package com.ibm.mobileservices.admin.servlet;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.tools.DSYResetTest;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.Test;

/** BlockMechanism -sub + name / - name blocks and unblocks a subscription in the control database. */
public class BlockMechanismTest {

    @Test
    public void subscriptionIsBlockedAndUnblocked() throws Exception {
        try (Connection c = DSYResetTest.controlDatabase()) {
            c.createStatement().executeUpdate("DELETE FROM DSY.SUBSCRIPTIONS WHERE NAME='BLOCKSUB'");
            c.createStatement().executeUpdate("INSERT INTO DSY.SUBSCRIPTIONS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'BLOCKSUB')");
        }
        BlockMechanism.main(new String[] {"-sub", "+", "BLOCKSUB"});
        assertEquals("Y", block());
        BlockMechanism.main(new String[] {"-sub", "-", "BLOCKSUB"});
        assertEquals("N", block());
    }

    private static String block() throws Exception {
        try (Connection c = DSYResetTest.controlDatabase();
             ResultSet rs = c.createStatement().executeQuery("SELECT BLOCK FROM DSY.SUBSCRIPTIONS WHERE NAME='BLOCKSUB'")) {
            rs.next();
            return rs.getString(1);
        }
    }
}
