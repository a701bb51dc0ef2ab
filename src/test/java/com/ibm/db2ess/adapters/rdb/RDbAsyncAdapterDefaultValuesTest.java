/*
 * Builds a control database, a Derby source and a mirror, and then a subscription, set, group and
 * user in XML. A device session is left in staging with a stored upload. ForceRecovery replays
 * that upload, and the test checks the device's DV row. Replicate is then run, and the test checks
 * the applied row in both databases and that the DV table is empty. The steps must run in this
 * order, because each reads the rows the previous one wrote.
 */
package com.ibm.db2ess.adapters.rdb;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecovery;
import com.ibm.db2ess.repl.Replicate;

import org.junit.Test;

/**
 * A table with a default column (replicated, not subscribed, its value from the user's property
 * :OWNER): the staged upload gets the device's DSY.DV row, so Replicate applies it with that value.
 */
public class RDbAsyncAdapterDefaultValuesTest {

    @Test
    public void uploadedRowGetsTheUsersDefaultValue() throws Exception {
        controlDb();
        String mir = derby("DVMIR"), src = derby("DVSRC");
        // OWNER is NOT NULL in the source, so a device row that carries only ID and NAME can be
        // inserted only if OWNER gets its value from somewhere else.
        query(src, "CREATE TABLE DB2ADMIN.ITEMS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30), OWNER VARCHAR(20) NOT NULL)");
        // The group's :OWNER filter is nobody and the user's override is alice; the assertions
        // expect alice, so the user's value is taken over the group's.
        runXml(jdbcSubscription("DVSUB", src, "jdbc:db2:DVMIR", table("DB2ADMIN", "ITEMS", columns("ID", "NAME")
            + "<AddColumn><SourceColumn>OWNER</SourceColumn><Subscribe>N</Subscribe><Replicate>Y</Replicate><ColumnDataFilter>:OWNER</ColumnDataFilter></AddColumn>"))
            + "<AddSubscriptionSet><Name>DVSET</Name><IncludeSubscription><Name>DVSUB</Name></IncludeSubscription></AddSubscriptionSet>"
            + "<AddGroup><Name>DVGRP</Name><Enabled>Y</Enabled><AddDataFilter><Name>:OWNER</Name><Value>nobody</Value></AddDataFilter>"
            + "<IncludeSubscriptionSet><Name>DVSET</Name></IncludeSubscriptionSet></AddGroup>"
            + "<AddUser><Name>dvuser</Name><UserGroup>DVGRP</UserGroup><Password>pw</Password><OverrideDataFilter><Name>:OWNER</Name>"
            + "<Value>alice</Value></OverrideDataFilter><AddDevice><Id>dvdev</Id><Type>DB2J</Type><Enabled>Y</Enabled></AddDevice></AddUser>");

        // session 5 of the device left in staging, its stored upload inserting row 2
        String subId = query("jdbc:db2:DSYCTLDB", "SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='DVSUB'").toUpperCase();
        // The session number 5 in state 4 is what ForceRecovery is pointed at. DEVICE_ID uses the
        // same '11_dvdev' form that the DV row's CLIENT column is later queried with.
        query("jdbc:db2:DVMIR", "INSERT INTO DSY.SESSIONMONITOR(CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER) VALUES('dvuser', '11_dvdev', '" + subId + "', 5, 4, 0)");
        upload(subId, "dvdev", "DVMIR", "ITEMS", 2, "Two");

        ForceRecovery.main(new String[] {"DVMIR", "DVGRP", "DVSUB", "dvdev"});
        // Staging table names come from the mirror table's suffix in DSY.TABLESUFFIX, which is
        // trimmed before it is appended.
        String dv = "DSY.DV" + query(mir, "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='ITEMS'").trim();
        assertEquals("alice", query(mir, "SELECT \"$OWNER\" FROM " + dv + " WHERE CLIENT='11_dvdev'"));

        Replicate.main(new String[] {"jdbc:db2:DVMIR"});
        assertEquals("Two alice", query(src, "SELECT NAME || ' ' || OWNER FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals("Two alice", query(mir, "SELECT NAME || ' ' || OWNER FROM DB2ADMIN.ITEMS WHERE ID=2"));
        // Once Replicate has applied the staged row, the device's DV row is gone.
        assertEquals("0", query(mir, "SELECT COUNT(*) FROM " + dv));
    }
}
