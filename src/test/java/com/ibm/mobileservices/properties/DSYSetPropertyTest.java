/*
 * Runs DSYSetProperty.main and DSYMigrateProperties.main against the shared control database,
 * capturing what they print, and reads single values straight from dsy.properties with a prepared
 * query. In the tests, one argument lists a property type, three set a name under a type to a
 * value, and ALL lists every type.
 */
package com.ibm.mobileservices.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.BeforeClass;
import org.junit.Test;

/** DSYSetProperty and DSYMigrateProperties on the control database, through the DSYDatabase singleton. */
public class DSYSetPropertyTest {

    /** The singletons keep their connections for the JVM, so all tests share one control database. */
    @BeforeClass
    public static void controlDatabase() throws Exception {
        TestSupport.controlDb();
    }

    /**
     * Returns the first matching value, or null when no row has that type and name.
     */
    static String value(String type, String name) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
            PreparedStatement ps = c.prepareStatement("select value from dsy.properties where type=? and name=?");
            ps.setString(1, type);
            ps.setString(2, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static String run(String... args) throws Exception {
        // TestSupport.printed returns what main wrote while it ran, so the listings can be
        // searched as text.
        return TestSupport.printed(() -> DSYSetProperty.main(args));
    }

    @Test
    public void listsSetsAndListsAgain() throws Exception {
        assertTrue(run("DSYIdflt").contains("dsyctldb.version=8"));
        run("DSYGdflt", "Test.SetProperty", "first");
        // Setting the same name twice must leave only the later value, checked both in the table
        // and in the ALL listing.
        run("DSYGdflt", "Test.SetProperty", "second");
        assertEquals("second", value("DSYGdflt", "Test.SetProperty"));
        assertTrue(run("ALL").contains("Test.SetProperty=second"));
    }

    @Test
    public void migratePropertiesCopiesTheShippedGeneralSettings() throws Exception {
        // With no arguments, the run must leave Log.KeepDays under DSYGdflt set to 7.
        DSYMigrateProperties.main(new String[0]);
        assertEquals("7", value("DSYGdflt", "Log.KeepDays"));
    }
}
