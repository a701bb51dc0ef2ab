package com.ibm.mobileservices.admin.tools;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.DSYStringPool;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import org.junit.Test;

/**
 * DSYSyncStatus -f prints one numbered line per user named, telling an user without devices (Disabled) from an unknown
 * one, and for a device with a session row in a mirror that RunXML made, the subscription and the session's state.
 */
public class DSYSyncStatusTest {

    private static String syncStatus(String... args) throws Exception {
        return printed(() -> DSYSyncStatus.main(args));
    }

    @Test
    public void existingAndUnknownUser() throws Exception {
        controlDb();
        query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.CLIENTS WHERE NAME='STATUSUSER'",
            "INSERT INTO DSY.CLIENTS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'STATUSUSER')");
        String text = syncStatus("-f", "STATUSUSER", "NOSUCHUSER");
        assertTrue(text, text.contains("1/2 STATUSUSER: Disabled"));
        assertTrue(text, text.contains("2/2 NOSUCHUSER: Not found"));
    }

    @Test
    public void sessionInMirror() throws Exception {
        controlDb();
        query(derby("SSSRC"), "CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
        derby("SSMIR");
        runXml(jdbcSubscription("SSSUB", "jdbc:db2:SSSRC", "jdbc:db2:SSMIR", table("DB2ADMIN", "T", columns("ID")))
            + "<AddGroup><Name>SSGRP</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddUser><Name>SSUSER</Name><UserGroup>SSGRP</UserGroup><Password>pw</Password>"
            + "<AddDevice><Id>SSDEV</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser>");
        String subId = query("jdbc:db2:DSYCTLDB", "SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='SSSUB'");
        try (Connection c = DriverManager.getConnection("jdbc:db2:SSMIR", "db2admin", "db2admin")) {
            // the engine's row for the device (type_id) and subscription: session 5, state MSG_DONE
            PreparedStatement p = c.prepareStatement("INSERT INTO DSY.SESSIONMONITOR (CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER)"
                + " VALUES ('SSUSER', '1_SSDEV', ?, 5, 4, 0)");
            p.setString(1, subId);
            p.executeUpdate();
        }
        String text = syncStatus("SSUSER");
        assertTrue(text, text.contains("1/1 SSUSER: " + DSYStringPool.get(342, new String[] {DSYStringPool.get(103), "5", "SSSUB"})));
    }
}
