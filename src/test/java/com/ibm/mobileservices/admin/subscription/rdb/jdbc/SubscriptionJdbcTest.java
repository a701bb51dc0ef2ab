/*
 * Creates source and mirror databases through derby and defines a JDBC subscription on one table
 * through runXml. It then reads the subscription back from the control database while DSYDatabase
 * is flagged as running in the server. After the subscription's table row is deleted with SQL,
 * refresh must reload the table list from the database, so the count drops from 1 to 0.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import static com.ibm.mobileservices.TestSupport.columns;
import static com.ibm.mobileservices.TestSupport.controlDb;
import static com.ibm.mobileservices.TestSupport.derby;
import static com.ibm.mobileservices.TestSupport.jdbcSubscription;
import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.runXml;
import static com.ibm.mobileservices.TestSupport.table;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import org.junit.Test;

/** The JDBC subscription's table list in the server follows what a refresh loads. */
public class SubscriptionJdbcTest {

    @Test
    public void refreshInServerGivesTheReloadedTables() throws Exception {
        controlDb();
        query(derby("SJSRC"), "CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
        derby("SJMIR");
        runXml(jdbcSubscription("SJSUB", "jdbc:db2:SJSRC", "jdbc:db2:SJMIR", table("DB2ADMIN", "T", columns("ID"))));
        // The flag is set through a static call, so the finally block sets it back to false for
        // the tests that follow.
        DSYDatabase.setRunningInServer(true);
        try {
            SubscriptionJdbc sj = DSYDatabase.getSingleInstance().getSubscriptionByName("SJSUB").getObjectAsJdbc();
            assertEquals(1, sj.getSubscriptionRDbSubTables().size());
            // The delete bypasses the SubscriptionJdbc object, so only a reload from the database
            // can notice it.
            query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.REPL_SUB_TABLES WHERE SOURCE_TABLE='T' AND SUBSCRIPTION_ID IN"
                + " (SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='SJSUB')");
            sj.refresh();
            assertEquals(0, sj.getSubscriptionRDbSubTables().size());
        } finally {
            DSYDatabase.setRunningInServer(false);
        }
    }
}
