package com.ibm.mobileservices.admin.ldap;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.pvc.ent.us.UserGroupInfo;
import com.ibm.pvc.ent.us.UserGroupInfoWebServiceTest;

import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The administration GUI's "Refresh wps ldap users": the sync group's users become clients of the control database. */
public class WPSLDAPServicesGUITest {
	@BeforeClass
	public static void startRouter() throws Exception {
		UserGroupInfoWebServiceTest.startRouter();
	}

	@AfterClass
	public static void stopRouter() throws Exception {
		UserGroupInfoWebServiceTest.stopRouter();
	}

	@Test
	public void usersRefreshAsFirstRefreshInsertsSyncGroupUsers() throws Exception {
		// no display: the refresh's message dialogs are dropped
		System.setProperty("java.awt.headless", "true");
		System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
		COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
		DSYDatabase.setRunningInServer(false);
		UserGroupInfo ugi = UserGroupInfoWebServiceTest.client();
		UserGroupInfoWebServiceTest.createUser(ugi, "ann", "pw");
		ugi.createGroup("SyncUsers", null);
		ugi.addUserToGroup("ann", "SyncUsers", null);
		System.setProperty("wpstest.WEBSERVICE_SOAP_ROUTER", UserGroupInfoWebServiceTest.router);
		DSYLDAPProperties ldap = DSYLDAPProperties.getSingleInstance();
		ldap.loadEnvironmentProperties("wpstest.");
		ldap.setUsername("wpsadmin");
		ldap.setPassword("secret");
		ldap.setSyncgroup("SyncUsers");

		WPSLDAPServicesGUI.refreshDSYCTLDBClients();

		Vector clients = DSYDatabase.getSingleInstance().getAllClients(false);
		assertEquals(1, clients.size());
		assertEquals("ann", ((Client) clients.elementAt(0)).getLdap_SecurityName());
	}
}
