package com.ibm.db2ess.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfoWebServiceTest;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A client of the 4.3 level keeps the numeric LDAP id; the migration swaps it for the unique identifier the user services map it to. */
public class DSYMigrateLDAPToWEAv5Test {

    @BeforeClass
    public static void userServices() throws Exception {
        DSYMigrateStandaloneToLDAPTest.userServices();
    }

    @AfterClass
    public static void stop() throws Exception {
        UserGroupInfoWebServiceTest.stopRouter();
    }

    @Test
    public void replacesNumericIdsByUniqueIdentifiers() throws Exception {
        User u = UserGroupInfoWebServiceTest.createUser(UserGroupInfoWebServiceTest.client(), "weabob", "secret2");
        File wmm = new File(System.getProperty("db2.stub.home"), "WMMDB");
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + wmm.getAbsolutePath() + ";create=true"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE WMMUUIDMAP(WMS_UUID BIGINT, WMM_UUID VARCHAR(254))");
            s.execute("INSERT INTO WMMUUIDMAP VALUES(77, '" + u.getUniqueIdentifier() + "')");
        }
        DSYMigrateStandaloneToLDAPTest.row("ALTER TABLE DSY.CLIENTS ADD COLUMN LDAP_NUMERICUNIQUEID BIGINT NOT NULL DEFAULT 0");
        DSYMigrateStandaloneToLDAPTest.row("ALTER TABLE DSY.GROUPS ADD COLUMN LDAP_NUMERICUNIQUEID BIGINT NOT NULL DEFAULT 0");
        DSYMigrateStandaloneToLDAPTest.row("INSERT INTO DSY.CLIENTS(ID, NAME, LDAP_SECURITYNAME, LDAP_NUMERICUNIQUEID) VALUES(X'23000000000000000000000002', 'weabob', 'weabob', 77)");

        DSYMigrateLDAPToWEAv5.main(new String[0]);

        String[] r = DSYMigrateStandaloneToLDAPTest.row("SELECT LDAP_UID, LDAP_NUMERICUNIQUEID, NAME FROM DSY.CLIENTS WHERE ID=X'23000000000000000000000002'");
        assertEquals(u.getUniqueIdentifier(), r[0]);
        assertEquals("0", r[1]);
    }
}
