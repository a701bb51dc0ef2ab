package com.ibm.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.http.MD5AuthenticatedClient;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** getUpgrade through AutoDeployServlet, which hands unauthenticated requests to the digest servlet AutoDeployMD5. */
public class AutoDeployServletTest {

	private static Server server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		if (System.getProperty("db2.stub.home") == null)
			System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
		if (!new File(System.getProperty("db2.stub.home"), "DSYCTLDB").exists())
			COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			c.createStatement().executeUpdate("insert into dsy.clients(id, name, password) values(x'41440000000000000000000001', 'ADUSER', 'adpw')");
		}
		server = new Server(0);
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/db2e");
		ctx.addServlet(AutoDeployServlet.class, "/AutoDeploy/*");
		ctx.addServlet(AutoDeployMD5Servlet.class, "/AutoDeployMD5/*");
		server.setHandler(ctx);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		DSYDatabase.setRunningInServer(false);
	}

	/** Asks twice: the first answer is the digest challenge, the second the one that counts. */
	private static MD5AuthenticatedClient getUpgrade(String password) {
		MD5AuthenticatedClient client = new MD5AuthenticatedClient("localhost", port, "ADUSER", password);
		client.setCookieSupport(true);
		Properties query = new Properties();
		query.setProperty("DEVTYPE", "Test");
		query.setProperty("DEVARCH", "x86");
		client.setConnection(true, false, null, "db2e/AutoDeploy", null, "getUpgrade", query);
		assertEquals(401, client.getResponseCode());
		client.close();
		client.setConnection(true, false, null, "db2e/AutoDeploy", null, "getUpgrade", query);
		return client;
	}

	@Test
	public void digestUserGetsTheListedFilesAndAWrongPasswordIsRefused() throws Exception {
		MD5AuthenticatedClient client = getUpgrade("adpw");
		assertEquals(200, client.getResponseCode());
		String body = new String(client.read(5000), "UTF-8");
		client.close();
		assertTrue(body, body.contains("client.bin") && body.endsWith("client build 1\n") && !body.contains("not sent"));

		MD5AuthenticatedClient intruder = getUpgrade("wrong");
		assertEquals(401, intruder.getResponseCode());
		intruder.close();
	}
}
