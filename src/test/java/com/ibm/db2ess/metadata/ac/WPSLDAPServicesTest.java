package com.ibm.db2ess.metadata.ac;

import static org.junit.Assert.*;

import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfo;
import com.ibm.pvc.ent.us.UserGroupInfoWebServiceTest;

import java.util.List;

import javax.naming.directory.BasicAttributes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Portal mode of the sync server's metadata: users and groups come from the user services. */
public class WPSLDAPServicesTest {
	@BeforeClass
	public static void startRouter() throws Exception {
		UserGroupInfoWebServiceTest.startRouter();
	}

	@AfterClass
	public static void stopRouter() throws Exception {
		UserGroupInfoWebServiceTest.stopRouter();
	}

	@Test
	public void checksPasswordAndListsGroupUsers() throws Exception {
		UserGroupInfo ugi = UserGroupInfoWebServiceTest.client();
		UserGroupInfoWebServiceTest.createUser(ugi, "wpsadmin", "secret");
		UserGroupInfoWebServiceTest.createUser(ugi, "eve", "pw");
		ugi.createGroup("DB2eField", null);
		ugi.addUserToGroup("eve", "DB2eField", null);
		// DSYLDAP settings of this run: the router started above and the administrator's login
		System.setProperty("wpstest.WEBSERVICE_SOAP_ROUTER", UserGroupInfoWebServiceTest.router);
		DSYLDAPProperties ldap = DSYLDAPProperties.getSingleInstance();
		ldap.loadEnvironmentProperties("wpstest.");
		ldap.setUsername("wpsadmin");
		ldap.setPassword("secret");
		assertNotNull(WPSLDAPServices.getSingleInstance());
		assertEquals("wpsadmin", WPSLDAPServices.checkPassword().getSecurityName());
		List users = WPSLDAPServices.getUsersForGroupBySecurityName("DB2eField");
		assertEquals("eve", ((User) users.get(0)).getSecurityName());
		ldap.setPassword("wrong");
		try {
			WPSLDAPServices.checkPassword();
			fail("wrong administrator password accepted");
		} catch (Exception expected) {
		}
	}
}
