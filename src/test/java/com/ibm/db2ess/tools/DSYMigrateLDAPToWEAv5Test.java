/*
 * Gives a control-DB client the numeric LDAP id 77 and maps 77 to a real user's unique identifier
 * in a WMMUUIDMAP table. It then runs the migration and checks that LDAP_UID now holds that
 * identifier and the numeric id is back to 0.
 */
package com.ibm.db2ess.tools;

import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.rows;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import com.ibm.pvc.ent.us.User;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.Test;

/** A client of the 4.3 level keeps the numeric LDAP id; the migration swaps it for the unique identifier the user services map it to. */
public class DSYMigrateLDAPToWEAv5Test {

    @Test
    public void replacesNumericIdsByUniqueIdentifiers() throws Exception {
        TestSupport.controlDb();
        TestSupport.ldap("wpsadmin");
        User u = TestSupport.createUser(TestSupport.client(), "weabob", "secret2");
        try (Connection c = DriverManager.getConnection(TestSupport.derby("WMMDB")); Statement s = c.createStatement()) {
            // The mapping table lives in its own WMMDB database; its one row ties the numeric id
            // 77 to the identifier of the user created just above.
            s.execute("CREATE TABLE WMMUUIDMAP(WMS_UUID BIGINT, WMM_UUID VARCHAR(254))");
            s.execute("INSERT INTO WMMUUIDMAP VALUES(77, '" + u.getUniqueIdentifier() + "')");
        }
        // The numeric id columns are added with default 0 before the client row carrying 77 is
        // inserted, since the insert names LDAP_NUMERICUNIQUEID.
        query("jdbc:db2:DSYCTLDB", "ALTER TABLE DSY.CLIENTS ADD COLUMN LDAP_NUMERICUNIQUEID BIGINT NOT NULL DEFAULT 0",
              "ALTER TABLE DSY.GROUPS ADD COLUMN LDAP_NUMERICUNIQUEID BIGINT NOT NULL DEFAULT 0",
              "INSERT INTO DSY.CLIENTS(ID, NAME, LDAP_SECURITYNAME, LDAP_NUMERICUNIQUEID) VALUES(X'23000000000000000000000002', 'weabob', 'weabob', 77)");

        DSYMigrateLDAPToWEAv5.main(new String[0]);

        // rows joins a row's columns with '=' and ends it with ';', so splitting on both gives
        // LDAP_UID, LDAP_NUMERICUNIQUEID and NAME in order.
        String[] r = rows("jdbc:db2:DSYCTLDB", "SELECT LDAP_UID, LDAP_NUMERICUNIQUEID, NAME FROM DSY.CLIENTS WHERE ID=X'23000000000000000000000002'").split("[=;]");
        assertEquals(u.getUniqueIdentifier(), r[0]);
        assertEquals("0", r[1]);
    }
}
