package com.ibm.mobileservices.admin.ldap;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.pvc.ent.us.UserGroupInfo;

import java.util.Vector;

import org.junit.Test;

/** The administration GUI's "Refresh wps ldap users": the sync group's users become clients of the control database. */
public class WPSLDAPServicesGUITest {
	@Test
	public void usersRefreshAsFirstRefreshInsertsSyncGroupUsers() throws Exception {
		// no display: the refresh's message dialogs are dropped
		System.setProperty("java.awt.headless", "true");
		TestSupport.controlDb();
		TestSupport.ldap("secret").setSyncgroup("SyncUsers");
		UserGroupInfo ugi = TestSupport.client();
		TestSupport.createUser(ugi, "ann", "pw");
		ugi.createGroup("SyncUsers", null);
		ugi.addUserToGroup("ann", "SyncUsers", null);

		WPSLDAPServicesGUI.refreshDSYCTLDBClients();

		Vector clients = DSYDatabase.getSingleInstance().getAllClients(false);
		assertEquals(1, clients.size());
		assertEquals("ann", ((Client) clients.elementAt(0)).getLdap_SecurityName());
	}
}
