package com.ibm.db2ess.adapters.rdb;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecovery;
import com.ibm.db2ess.repl.Replicate;

import org.junit.Test;

/**
 * Rows a device uploaded for a JDBC subscription are staged by RDbAsyncAdapter in the mirror's
 * staging table (replayed here from the input store by ForceRecovery), and the next Replicate
 * applies them to the mirror and the source through the table's custom logic (CapitalNamePolicy,
 * registered in DSY.CL_IMPL_MAP as its TableReplicatePolicy).
 */
public class RDbAsyncAdapterTest {

    @Test
    public void uploadedRowsReachTheSourceThroughCustomLogic() throws Exception {
        controlDb();
        String mir = derby("UPMIR"), src = derby("UPSRC");
        query(src, "CREATE TABLE DB2ADMIN.ITEMS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30))", "INSERT INTO DB2ADMIN.ITEMS VALUES (1,'One')");
        runXml(jdbcSubscription("UPSUB", src, "jdbc:db2:UPMIR", table("DB2ADMIN", "ITEMS", columns("ID", "NAME")
            + "<AddCustomLogic><PolicyType>TableReplicatePolicy</PolicyType><ClassName>com.ibm.db2ess.climpl.CapitalNamePolicy</ClassName><Enabled>Y</Enabled></AddCustomLogic>")));
        assertEquals("One", query(mir, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=1"));

        // the device's group, its session 5 left in staging and its stored upload of one insert
        String subId = query("jdbc:db2:DSYCTLDB", "SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='UPSUB'").toUpperCase();
        query("jdbc:db2:DSYCTLDB", "INSERT INTO DSY.APPLICATIONS(ID, NAME) VALUES(X'31000000000000000000000005', 'UPAPP')",
            "INSERT INTO DSY.APPLICATION_SUBS(APPLICATION_ID, SUBSCRIPTION_ID) VALUES(X'31000000000000000000000005', X'" + subId + "')",
            "INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'31000000000000000000000006', 'UPGRP')",
            "INSERT INTO DSY.GROUP_APPLICATIONS(GROUP_ID, APPLICATION_ID) VALUES(X'31000000000000000000000006', X'31000000000000000000000005')",
            "INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME, PASSWORD) VALUES(X'31000000000000000000000010', X'31000000000000000000000006', 'upuser', 'pw')",
            "INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID, VERSION) VALUES('updev', '7', X'31000000000000000000000010', '8.1.4')");
        query("jdbc:db2:UPMIR", "INSERT INTO DSY.SESSIONMONITOR(CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER) VALUES('upuser', '7_updev', '" + subId + "', 5, 4, 0)");
        upload(subId, "updev", "UPMIR", "ITEMS", 2, "Two", 3, "Reject");

        ForceRecovery.main(new String[] {"UPMIR", "UPGRP", "UPSUB", "updev"});
        String st = "DSY.ST" + query(mir, "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='ITEMS'").trim();
        assertEquals("7_updev", query(mir, "SELECT CLIENT FROM " + st + " WHERE \"$ID\"=2 AND OP='I'"));
        assertEquals(null, query(src, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=2"));

        Replicate.main(new String[] {"jdbc:db2:UPMIR"});
        assertEquals("TWO", query(src, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals("TWO", query(mir, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals(null, query(src, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=3"));
        assertEquals(null, query(mir, "SELECT NAME FROM DB2ADMIN.ITEMS WHERE ID=3"));
        assertEquals("-2 Custom Logic", query(mir, "SELECT TRIM(CHAR(ACCEPT)) || ' ' || REJECTCODE FROM " + st + " WHERE \"$ID\"=3"));

        // the table's custom logic goes with the subscription
        runXml("<RemoveSubscription><Name>UPSUB</Name></RemoveSubscription>");
        assertEquals("0", query("jdbc:db2:DSYCTLDB", "SELECT COUNT(*) FROM DSY.CL_IMPL_MAP"));
    }
}
