/*
 * Starts the router once for the class, and then each test takes a client and runs one job of the
 * user services. The jobs are a user's lifecycle with password checks, group membership looked up
 * by several keys, requests the service refuses, and a lookup by numeric id in the member-manager
 * database. The user and group tests delete the users and groups they create.
 */
package com.ibm.pvc.ent.us;

import static com.ibm.mobileservices.TestSupport.client;
import static com.ibm.mobileservices.TestSupport.createUser;
import static org.junit.Assert.*;

import com.ibm.mobileservices.TestSupport;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.puma.PumaService;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.naming.directory.BasicAttributes;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of the user services: the real client against rpcrouter in a Jetty on a free loopback port. */
public class UserGroupInfoWebServiceTest {
	@BeforeClass
	public static void startRouter() throws Exception {
		TestSupport.startRouter();
	}

	@Test
	public void userJob() throws Exception {
		// Each test builds its own client against the running router.
		UserGroupInfo ugi = client();
		User u = createUser(ugi, "ann", "pw1");
		assertEquals("ann", u.getSecurityName());
		// The right password returns the user. A wrong one throws PasswordCheckFailedException
		// rather than returning null.
		assertEquals("ann", ugi.checkPassword("ann", "pw1", null).getSecurityName());
		try {
			ugi.checkPassword("ann", "bad", null);
			fail("wrong password accepted");
		} catch (PasswordCheckFailedException expected) {
		}
		// The same unique identifier comes back when the user is looked up by security name.
		assertEquals(u.getUniqueIdentifier(), ugi.getUserBySecurityName("ann", null).getUniqueIdentifier());
		// the new password arrives Base64 encoded and must be stored decoded
		BasicAttributes pw = new BasicAttributes();
		pw.put("userPassword", "pw2");
		ugi.updateUserAttributes("ann", pw, null);
		// The check with the plain new password succeeds, so the stored password matches the plain
		// text.
		assertNotNull(ugi.checkPassword("ann", "pw2", null));
		// lookups by DN go to the operations of that name
		assertEquals("ann", ugi.getUserByDN(u.getDN(), null).getSecurityName());
		ugi.deleteUser("ann", null);
		try {
			// After deletion the lookup throws EntryNotFoundException instead of returning null.
			ugi.getUserBySecurityName("ann", null);
			fail("deleted user found");
		} catch (EntryNotFoundException expected) {
		}
	}

	@Test
	public void groupJob() throws Exception {
		UserGroupInfo ugi = client();
		User bob = createUser(ugi, "bob", "pw");
		Group g = ugi.createGroup("DB2eSales", null);
		assertEquals("DB2eSales", g.getSecurityName());
		// found by the numeric id the registry gave it
		String oid = ((PumaService) ServiceManager.getService(PumaService.class, true)).groupManagerInstance().findById(g.getDN()).getObjectID();
		assertEquals(g.getDN(), ugi.getGroupByPumaNumericUniqueId(Long.parseLong(oid), null).getDN());
		// The trailing * matches by prefix, and exactly the one group created here is expected to
		// match.
		assertEquals(1, ugi.getGroupsBySecurityNamePattern("DB2eSa*", null).size());
		ugi.addUserToGroup("bob", "DB2eSales", null);
		List users = ugi.getUsersForGroupBySecurityName("DB2eSales", null);
		assertEquals("bob", ((User) users.get(0)).getSecurityName());
		assertEquals(1, ugi.getUsersForGroupByDN(g.getDN(), null).size());
		// unique identifiers are resolved through the member-manager EJB
		assertEquals(1, ugi.getUsersForGroupByUniqueIdentifier(g.getUniqueIdentifier(), null).size());
		assertEquals(1, ugi.getGroupsForUserByUniqueIdentifier(bob.getUniqueIdentifier(), null).size());
		assertEquals("DB2eSales", ((Group) ugi.getGroupsForUserBySecurityName("bob", null).get(0)).getSecurityName());
		ugi.deleteUserFromGroup("bob", "DB2eSales", null);
		// Removing the only member leaves an empty list, not an exception.
		assertEquals(0, ugi.getUsersForGroupBySecurityName("DB2eSales", null).size());
		ugi.deleteGroup("DB2eSales", null);
		assertEquals(0, ugi.getGroupsBySecurityNamePattern("DB2eSa*", null).size());
		ugi.deleteUser("bob", null);
	}

	@Test
	public void refusedRequests() throws Exception {
		UserGroupInfo ugi = client();
		createUser(ugi, "cy", "pw");
		try {
			// A second create with the same uid is refused with a message that names the user.
			createUser(ugi, "cy", "pw");
			fail("second user with the same uid");
		} catch (UserGroupInfoException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("User cy is not valid."));
		}
		// These attributes have uid and password but no sn.
		BasicAttributes noSurname = new BasicAttributes();
		noSurname.put("uid", "dee");
		noSurname.put("userPassword", "pw");
		try {
			ugi.createUser(noSurname, null);
			fail("user without the required sn");
		} catch (UserGroupInfoException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Required attribute sn is missing."));
		}
		try {
			ugi.addUserToGroup("cy", "nogroup", null);
			fail("added to a missing group");
		} catch (UserGroupInfoException expected) {
			// This message is compared exactly, whereas the other refusals only need to contain
			// the expected text.
			assertEquals("Group nogroup not found.", expected.getMessage());
		}
		try {
			ugi.getAttribute("nobody", "sn", null);
			fail("attribute of an unknown user");
		} catch (UserGroupInfoException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("User nobody not found."));
		}
		ugi.deleteUser("cy", null);
	}

	@Test
	public void numericIdJob() throws Exception {
		// the member-manager database (DataSource jdbc/WMMDB of wmm_DB.xml) with one migrated id
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + new File(System.getProperty("db2.stub.home"), "WMMDB") + ";create=true");
				Statement s = c.createStatement()) {
			// The table is created in the WMMDB Derby database under the db2.stub.home folder, and
			// it maps numeric id 42 to the string id the lookup must return.
			s.execute("create table WMMUUIDMAP (WMS_UUID bigint, WMM_UUID varchar(128))");
			s.execute("insert into WMMUUIDMAP values (42, 'uuid-42')");
		}
		assertEquals("uuid-42", client().getUniqueIdentifierFromNumericUniqueId(42L, null));
	}
}
