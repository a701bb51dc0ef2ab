package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.Test;

/**
 * The session monitor's addDatabase makes the tables it needs in a mirror, each one that is missing, and
 * the initial replication state row with a REPLICATIONSTATE table it made.
 */
public class RDbSessionMonitorTest {

    @Test
    public void addDatabaseMakesMissingTablesBesideAnExistingSessionMonitor() throws Exception {
        controlDb();
        query(derby("SMASRC"), "CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
        derby("SMAMIR");
        runXml(jdbcSubscription("SMASUB", "jdbc:db2:SMASRC", "jdbc:db2:SMAMIR", table("DB2ADMIN", "T", columns("ID"))));
        String mir = "jdbc:db2:SMAMIR";
        query(mir, "DROP TABLE DSY.REPLICATIONSTATE", "DROP TABLE DSY.TABLESUFFIX");
        RDbInfo info = DSYDatabase.getSingleInstance().getRDbInfo(DSYDatabase.getSingleInstance().getSubscriptionByName("SMASUB"));
        RDbSessionMonitor.initializeStatic();
        try (Connection c = DriverManager.getConnection(mir, "db2admin", "db2admin")) {
            new RDbSessionMonitor(info).addDatabase(c);
        }
        assertEquals("0", query(mir, "SELECT COUNT(*) FROM DSY.TABLESUFFIX"));
        assertEquals("1", query(mir, "SELECT COUNT(*) FROM DSY.REPLICATIONSTATE"));
    }
}
