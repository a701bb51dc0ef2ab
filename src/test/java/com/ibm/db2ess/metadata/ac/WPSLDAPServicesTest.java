/*
 * Sets up LDAP properties and a user-services client through TestSupport, creates users and groups
 * there, and checks that WPSLDAPServices sees them. The first test checks the administrator
 * password and reads a group's members. It then changes the stored password and expects
 * checkPassword to fail. The second test alters a group and checks that it still exists with its
 * member.
 */
package com.ibm.db2ess.metadata.ac;

import static org.junit.Assert.*;

import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.TestSupport;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfo;

import java.util.List;

import org.junit.Test;

/** Portal mode of the sync server's metadata: users and groups come from the user services. */
public class WPSLDAPServicesTest {
	@Test
	public void checksPasswordAndListsGroupUsers() throws Exception {
		// ldap is kept so that the same test can change the password later.
		DSYLDAPProperties ldap = TestSupport.ldap("secret");
		UserGroupInfo ugi = TestSupport.client();
		TestSupport.createUser(ugi, "wpsadmin", "secret");
		TestSupport.createUser(ugi, "eve", "pw");
		ugi.createGroup("DB2eField", null);
		ugi.addUserToGroup("eve", "DB2eField", null);
		assertNotNull(WPSLDAPServices.getSingleInstance());
		// wpsadmin is created with the same password ldap holds, and checkPassword returns that
		// user.
		assertEquals("wpsadmin", WPSLDAPServices.checkPassword().getSecurityName());
		List users = WPSLDAPServices.getUsersForGroupBySecurityName("DB2eField");
		assertEquals("eve", ((User) users.get(0)).getSecurityName());
		// After this change the stored password no longer matches wpsadmin's, so checkPassword
		// must throw.
		ldap.setPassword("wrong");
		try {
			WPSLDAPServices.checkPassword();
			fail("wrong administrator password accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void alterGroupKeepsTheGroupAndItsUsers() throws Exception {
		TestSupport.ldap("secret");
		UserGroupInfo ugi = TestSupport.client();
		TestSupport.createUser(ugi, "ann", "pw");
		ugi.createGroup("DB2eWard", null);
		ugi.addUserToGroup("ann", "DB2eWard", null);
		LDAPGroup g = new LDAPGroup();
		g.setName("DB2eWard");
		// The group object passed in carries only its name.
		WPSLDAPServices.getSingleInstance().alterGroupOnLDAP(g);
		assertEquals(1, ugi.getGroupsBySecurityNamePattern("DB2eWard", null).size());
		List users = WPSLDAPServices.getUsersForGroupBySecurityName("DB2eWard");
		assertEquals("ann", ((User) users.get(0)).getSecurityName());
	}
}
