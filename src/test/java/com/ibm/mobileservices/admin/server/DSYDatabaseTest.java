/*
 * Seeds the control database with plain SQL through query, runs one DSYDatabase singleton call,
 * then checks the rows it leaves. The expected strings show how rows prints: the columns of a row
 * joined by "=", and each row ended by ";". Each test first calls TestSupport.controlDb so that
 * the tables exist before any SQL runs.
 */
package com.ibm.mobileservices.admin.server;

import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.rows;
import static com.ibm.mobileservices.TestSupport.runXml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.device.Device;
import org.junit.Test;

/**
 * The control database access of the administration: a subscription set's order 0 moves after the others of that set
 * alone, and enabling or disabling a device changes the row of its id and type alone.
 */
public class DSYDatabaseTest {

    @Test
    public void zeroOrderIsFixedInItsOwnSetOnly() throws Exception {
        TestSupport.controlDb();
        String db = "jdbc:db2:DSYCTLDB";
        // The deletes come first so that a rerun on a database that kept earlier rows starts
        // clean. The two sets share the one subscription: ORD_SET1 holds it at order 0 and
        // ORD_SET2 at order 5.
        query(db, "DELETE FROM DSY.APPLICATIONS WHERE NAME IN ('ORD_SET1', 'ORD_SET2')",
            "DELETE FROM DSY.SUBSCRIPTIONS WHERE NAME='ORD_SUB'",
            "INSERT INTO DSY.APPLICATIONS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'ORD_SET1')",
            "INSERT INTO DSY.APPLICATIONS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'ORD_SET2')",
            "INSERT INTO DSY.SUBSCRIPTIONS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'ORD_SUB')",
            "INSERT INTO DSY.APPLICATION_SUBS (APPLICATION_ID, SUBSCRIPTION_ID, ORDER) SELECT A.ID, S.ID, 0"
                + " FROM DSY.APPLICATIONS A, DSY.SUBSCRIPTIONS S WHERE A.NAME='ORD_SET1' AND S.NAME='ORD_SUB'",
            "INSERT INTO DSY.APPLICATION_SUBS (APPLICATION_ID, SUBSCRIPTION_ID, ORDER) SELECT A.ID, S.ID, 5"
                + " FROM DSY.APPLICATIONS A, DSY.SUBSCRIPTIONS S WHERE A.NAME='ORD_SET2' AND S.NAME='ORD_SUB'");
        // ORD_SET1 has only this one subscription, so its 0 must become 1. ORD_SET2's 5 must stay
        // as it was, which shows that the shared subscription does not tie the orders of the two
        // sets together.
        DSYDatabase.getSingleInstance().fixApplication_subs_Order();
        // ORDER BY A.NAME fixes the order of the rows in the compared string.
        assertEquals("ORD_SET1=1;ORD_SET2=5;", rows(db, "SELECT A.NAME, X.ORDER FROM DSY.APPLICATION_SUBS X, DSY.APPLICATIONS A"
            + " WHERE X.APPLICATION_ID=A.ID AND A.NAME LIKE 'ORD_SET%' ORDER BY A.NAME"));
    }

    @Test
    public void deviceIsDisabledForItsTypeOnly() throws Exception {
        TestSupport.controlDb();
        runXml("<AddGroup><Name>DEVGRP</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddUser><Name>DEVUSER</Name><UserGroup>DEVGRP</UserGroup><Password>pw</Password>"
            + "<AddDevice><Id>SHAREDDEV</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser>");
        // Reads back the TYPE stored for the device added as PALM, so that the loop below can pick
        // that device by the value the table actually holds.
        String palmType = query("jdbc:db2:DSYCTLDB", "SELECT TYPE FROM DSY.DEVICES WHERE ID='SHAREDDEV'");
        // a second device of the same id and another type
        query("jdbc:db2:DSYCTLDB", "INSERT INTO DSY.DEVICES (ID, TYPE, CLIENT_ID, ENABLED) SELECT ID, '2', CLIENT_ID, 'Y'"
            + " FROM DSY.DEVICES WHERE ID='SHAREDDEV'");
        DSYDatabase db = DSYDatabase.getSingleInstance();
        Client client = db.getClientByName("DEVUSER");
        Device device = null;
        // Picks the device whose type matches PALM's stored value, which skips the copy with type
        // '2'. If no device matches, device stays null.
        for (Object d : client.getDevices())
            if (((Device) d).getType().equals(palmType))
                device = (Device) d;
        // Only the PALM row may turn N. The expected "N;Y;" relies on that row sorting before the
        // type '2' copy under ORDER BY TYPE.
        assertTrue(db.updateDeviceEnabled(client, device, false));
        assertEquals("N;Y;", rows("jdbc:db2:DSYCTLDB", "SELECT ENABLED FROM DSY.DEVICES WHERE ID='SHAREDDEV' ORDER BY TYPE"));
    }
}
