/*
 * These tests compare the control database's level, held in DSY.PROPERTIES, with a requested
 * version, release and modification level through the two verify methods. setLevel rewrites only
 * the version and release rows, so the third number is never changed. Each test that lowers or
 * raises the level puts 8.1 back in finally, whether or not its assertions pass.
 */
package com.ibm.mobileservices.adapter.rdb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * The installer's level checks on the control database made from the shipped DDL (level 8.1.4),
 * and on the same database lowered to 7.2 (restored afterwards: the tests share one database).
 */
public class DsyctldbLevelVerificationTest {

    /**
     * The values are concatenated into the SQL, so callers pass plain digits; if either row is
     * missing, its UPDATE changes nothing and no error is raised.
     */
    private static void setLevel(String version, String release) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB", "db2admin", "db2admin");
             Statement s = c.createStatement()) {
            s.executeUpdate("UPDATE DSY.PROPERTIES SET VALUE='" + version + "' WHERE NAME='dsyctldb.version'");
            s.executeUpdate("UPDATE DSY.PROPERTIES SET VALUE='" + release + "' WHERE NAME='dsyctldb.release'");
        }
    }

    @Test
    public void goodAndDownLevelControlDb() throws Exception {
        TestSupport.controlDb();

        // At the shipped level, 8.1.4 verifies, while 7.2.1 is refused by the installable check.
        assertTrue(DsyctldbLevelVerification.verify("db2admin", "db2admin", "8", "1", "4"));
        assertFalse(DsyctldbInstallableCheck.verify("db2admin", "db2admin", "7", "2", "1"));
        setLevel("7", "2");
        try {
            // Once lowered to 7.2, the 8.1.4 level check fails, but 8.1.4 becomes installable over
            // it.
            assertFalse(DsyctldbLevelVerification.verify("db2admin", "db2admin", "8", "1", "4"));
            assertTrue(DsyctldbInstallableCheck.verify("db2admin", "db2admin", "8", "1", "4"));
        } finally {
            setLevel("8", "1");
        }
    }

    @Test
    public void versionTenIsNewerThanNine() throws Exception {
        TestSupport.controlDb();
        setLevel("9", "1");
        try {
            // As text, "10" sorts before "9", so this passes only if the version is compared as a
            // number: 10 is greater than 9.
            assertTrue(DsyctldbInstallableCheck.verify("db2admin", "db2admin", "10", "1", "4"));
        } finally {
            setLevel("8", "1");
        }
    }
}
