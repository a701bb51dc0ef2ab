/*
 * Adds a group named DB2eLDG with one client, runs the standalone-to-LDAP migration, then checks
 * the result against the user services. LDAP_SECURITYNAME should hold the name, and both LDAP_UID
 * and NAME should hold the new user's unique identifier. The user should also be a member of
 * DB2eLDG.
 */
package com.ibm.db2ess.tools;

import static com.ibm.mobileservices.TestSupport.client;
import static com.ibm.mobileservices.TestSupport.query;
import static com.ibm.mobileservices.TestSupport.rows;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import com.ibm.pvc.ent.us.User;
import org.junit.Test;

/** Users of DB2e-prefixed groups are created in the user services and their control-DB rows point at them. */
public class DSYMigrateStandaloneToLDAPTest {

    @Test
    public void createsTheUsersOfPrefixedGroups() throws Exception {
        TestSupport.controlDb();
        TestSupport.ldap("wpsadmin");
        query("jdbc:db2:DSYCTLDB", "INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'22000000000000000000000001', 'DB2eLDG')",
              "INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME, PASSWORD) VALUES(X'22000000000000000000000002', X'22000000000000000000000001', 'ldapann', 'secret1')");

        DSYMigrateStandaloneToLDAP.main(new String[0]);

        // The select order is NAME, LDAP_UID, LDAP_SECURITYNAME, so after splitting on '=' and ';'
        // r[0] is NAME, r[1] the uid and r[2] the security name.
        String[] r = rows("jdbc:db2:DSYCTLDB", "SELECT NAME, LDAP_UID, LDAP_SECURITYNAME FROM DSY.CLIENTS WHERE ID=X'22000000000000000000000002'").split("[=;]");
        assertEquals("ldapann", r[2]);
        assertEquals(client().getUserBySecurityName("ldapann", null).getUniqueIdentifier(), r[1]);
        assertEquals(r[1], r[0]);
        assertEquals("ldapann", ((User) client().getUsersForGroupBySecurityName("DB2eLDG", null).get(0)).getSecurityName());
    }
}
