/*
 * Starts AutoDeployServlet and AutoDeployMD5Servlet in one Jetty on a control database holding
 * user ADUSER, then asks for getUpgrade through a digest-authenticating client. Each request is
 * made twice on the same client: the first must be refused with the 401 challenge, and the second
 * carries the answer. The tests check which files come back for an architecture and that a wrong
 * password stays refused.
 */
package com.ibm.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.http.MD5AuthenticatedClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** getUpgrade through AutoDeployServlet, which hands unauthenticated requests to the digest servlet AutoDeployMD5. */
public class AutoDeployServletTest {

	/**
	 * Filled once in start(), since every test talks to the same server.
	 */
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.controlDb();
		// DSYDeploy.properties lists this folder for DEVARCH=arm.
		File names = new File("target/autodeploy-names");
		names.mkdirs();
		// Content of menü.bin; the arm test expects the body to end with exactly these bytes.
		try (FileOutputStream out = new FileOutputStream(new File(names, "men\u00fc.bin"))) {
			out.write("menu build 2\n".getBytes("UTF-8"));
		}
		TestSupport.query("jdbc:db2:DSYCTLDB", "insert into dsy.clients(id, name, password) values(x'41440000000000000000000001', 'ADUSER', 'adpw')");
		port = new URL(TestSupport.start(AutoDeployServlet.class, "/AutoDeploy/*", AutoDeployMD5Servlet.class, "/AutoDeployMD5/*")).getPort();
	}

	/** Asks twice: the first answer is the digest challenge, the second the one that counts. */
	private static MD5AuthenticatedClient getUpgrade(String password) {
		return getUpgrade(password, "x86");
	}

	private static MD5AuthenticatedClient getUpgrade(String password, String arch) {
		MD5AuthenticatedClient client = new MD5AuthenticatedClient("localhost", port, "ADUSER", password);
		client.setCookieSupport(true);
		Properties query = new Properties();
		query.setProperty("DEVTYPE", "Test");
		query.setProperty("DEVARCH", arch);
		client.setConnection(true, false, null, "db2e/AutoDeploy", null, "getUpgrade", query);
		// The first answer is 401 whatever the password, so a wrong password only shows up on the
		// second request.
		assertEquals(401, client.getResponseCode());
		client.close();
		client.setConnection(true, false, null, "db2e/AutoDeploy", null, "getUpgrade", query);
		// Returned unread, so callers check the response code and read the body themselves.
		return client;
	}

	@Test
	public void digestUserGetsTheListedFilesAndAWrongPasswordIsRefused() throws Exception {
		MD5AuthenticatedClient client = getUpgrade("adpw");
		assertEquals(200, client.getResponseCode());
		String body = new String(client.read(5000), "UTF-8");
		client.close();
		// For x86 the body names client.bin, ends with its content and holds nothing marked not
		// sent.
		assertTrue(body, body.contains("client.bin") && body.endsWith("client build 1\n") && !body.contains("not sent"));

		MD5AuthenticatedClient intruder = getUpgrade("wrong");
		assertEquals(401, intruder.getResponseCode());
		intruder.close();
	}

	@Test
	public void fileWithAnAccentedNameIsSentWhole() throws Exception {
		MD5AuthenticatedClient client = getUpgrade("adpw", "arm");
		assertEquals(200, client.getResponseCode());
		String body = new String(client.read(5000), "UTF-8");
		client.close();
		assertTrue(body, body.endsWith("menu build 2\n"));
	}
}
