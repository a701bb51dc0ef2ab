package com.ibm.db2ess.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfoWebServiceTest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Users of DB2e-prefixed groups are created in the user services and their control-DB rows point at them. */
public class DSYMigrateStandaloneToLDAPTest {

    /** The user services in Jetty, named as the router of DSYLDAP.properties with an admin login. */
    @BeforeClass
    public static void userServices() throws Exception {
        ForceRecoveryTest.controlDb();
        UserGroupInfoWebServiceTest.startRouter();
        System.setProperty("DSYLDAP.WEBSERVICE_SOAP_ROUTER", UserGroupInfoWebServiceTest.router);
        DSYLDAPProperties p = DSYLDAPProperties.getSingleInstance();
        p.loadEnvironmentProperties("DSYLDAP.");
        p.setUsername("wpsadmin");
        p.setPassword("wpsadmin");
    }

    @AfterClass
    public static void stop() throws Exception {
        UserGroupInfoWebServiceTest.stopRouter();
    }

    /** Gives the columns of the control-DB row that the query selects. */
    static String[] row(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB", "u", "p"); Statement s = c.createStatement()) {
            if (!s.execute(sql))
                return null;
            ResultSet rs = s.getResultSet();
            rs.next();
            return new String[] {rs.getString(1), rs.getString(2), rs.getString(3)};
        }
    }

    @Test
    public void createsTheUsersOfPrefixedGroups() throws Exception {
        row("INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'22000000000000000000000001', 'DB2eLDG')");
        row("INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME, PASSWORD) VALUES(X'22000000000000000000000002', X'22000000000000000000000001', 'ldapann', 'secret1')");

        DSYMigrateStandaloneToLDAP.main(new String[0]);

        String[] r = row("SELECT NAME, LDAP_UID, LDAP_SECURITYNAME FROM DSY.CLIENTS WHERE ID=X'22000000000000000000000002'");
        assertEquals("ldapann", r[2]);
        assertEquals(UserGroupInfoWebServiceTest.client().getUserBySecurityName("ldapann", null).getUniqueIdentifier(), r[1]);
        assertEquals(r[1], r[0]);
        assertEquals("ldapann", ((User) UserGroupInfoWebServiceTest.client().getUsersForGroupBySecurityName("DB2eLDG", null).get(0)).getSecurityName());
    }
}
