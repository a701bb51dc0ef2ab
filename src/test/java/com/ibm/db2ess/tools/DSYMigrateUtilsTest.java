/*
 * Creates a REVISIONS table in both the DSY and APP schemas, each with an insert trigger. It drops
 * DSY.REVISIONS through dropTableAndTriggers and checks that SYS.SYSTRIGGERS then lists only TRG2.
 */
package com.ibm.db2ess.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.Test;

/** The pre-migration drops a mirror control table with its own triggers only. */
public class DSYMigrateUtilsTest {

    @Test
    public void droppingATableKeepsTheTriggersOfItsNamesakeInAnotherSchema() throws Exception {
        TestSupport.home();
        // The driver is loaded by name so the jdbc:db2 URL resolves, and create=true creates MUMIR
        // on first connect.
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        try (Connection c = DriverManager.getConnection("jdbc:db2:MUMIR;create=true", "u", "p"); Statement s = c.createStatement()) {
            for (String sql : new String[] {"CREATE TABLE DSY.REVISIONS(A INT)", "CREATE TABLE APP.REVISIONS(A INT)",
                "CREATE TABLE APP.LOG(A INT)",
                "CREATE TRIGGER DSY.TRG1 AFTER INSERT ON DSY.REVISIONS FOR EACH ROW INSERT INTO APP.LOG VALUES(1)",
                "CREATE TRIGGER APP.TRG2 AFTER INSERT ON APP.REVISIONS FOR EACH ROW INSERT INTO APP.LOG VALUES(2)"})
                s.execute(sql);

            DSYMigrateUtils.dropTableAndTriggers(c, "DSY.REVISIONS");
        }

        // TRG2 sits on a table of the same name, so it would go too if triggers were matched by
        // table name alone; its survival shows the schema counts.
        assertEquals("TRG2;", TestSupport.rows("jdbc:db2:MUMIR", "SELECT TRIGGERNAME FROM SYS.SYSTRIGGERS"));
    }
}
