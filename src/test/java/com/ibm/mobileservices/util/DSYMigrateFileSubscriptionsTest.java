/*
 * Seeds two subscriptions, each with a file subscription row, into a Derby control database. It
 * then shuts that database down and runs the migration tool in a child JVM with a log name and two
 * credentials. Finally it checks the log text and the device type lists the tool rewrote. The java
 * helper builds the child's command line from this JVM's own java binary and class path, and derby
 * builds URLs to the database folder under home. Both helpers depend on home being set first.
 */
package com.ibm.mobileservices.util;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** The tool ends with System.exit, so it runs in its own JVM, on a control database of its own. */
public class DSYMigrateFileSubscriptionsTest {

	private File home;

	private void java(String... mainAndArgs) throws Exception {
		// The command has four fixed entries (the java executable, the home property, -cp and the
		// class path), followed by the main class and its arguments.
		String[] cmd = new String[4 + mainAndArgs.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-Ddb2.stub.home=" + home.getPath();
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		System.arraycopy(mainAndArgs, 0, cmd, 4, mainAndArgs.length);
		// The working directory is home, so the relative log name migrate.log is written there and
		// can be read back below. An exit status other than 0 fails the test.
		assertEquals(0, new ProcessBuilder(cmd).directory(home).inheritIO().start().waitFor());
	}

	private String derby(String suffix) {
		return "jdbc:derby:" + new File(home, "DSYCTLDB").getPath() + suffix;
	}

	@Test
	public void fileSubscriptionsForEpocMoveToEpocUnicode() throws Exception {
		home = TestSupport.controlDb();
		try (Connection c = DriverManager.getConnection(derby(""))) {
			// device_types is a list of ids, each ended by ';'. The assertions below expect '1;3;'
			// to become '1;8;', while '3;8;' stays as it is.
			c.createStatement().executeUpdate("insert into dsy.subscriptions(id, name, device_types) values(x'46530000000000000000000001', 'FSUB1', '1;3;')");
			c.createStatement().executeUpdate("insert into dsy.subscriptions(id, name, device_types) values(x'46530000000000000000000002', 'FSUB2', '3;8;')");
			// Copying every subscription id into file_subscriptions makes both rows file
			// subscriptions, so the tool handles both.
			c.createStatement().executeUpdate("insert into dsy.file_subscriptions(subscription_id, source) select id, 'f' from dsy.subscriptions");
		}
		try {
			DriverManager.getConnection(derby(";shutdown=true"));
		} catch (SQLException closed) {
			// Derby reports a database shut down this way; the tool's JVM can open it now
		}
		java("com.ibm.mobileservices.util.DSYMigrateFileSubscriptions", "migrate.log", "db2admin", "db2admin");
		assertEquals("File Subscription migration successful.", new String(Files.readAllBytes(new File(home, "migrate.log").toPath())));
		try (Connection c = DriverManager.getConnection(derby(""))) {
			// Ordering by name makes the first row FSUB1 and the second FSUB2.
			ResultSet rs = c.createStatement().executeQuery("select device_types from dsy.subscriptions order by name");
			rs.next();
			assertEquals("1;8;", rs.getString(1));
			rs.next();
			assertEquals("3;8;", rs.getString(1));
		} finally {
			try {
				// The database is shut down again so its files are released for later tests. Derby
				// signals a completed shutdown by throwing SQLException, which is ignored here.
				DriverManager.getConnection(derby(";shutdown=true"));
			} catch (SQLException closed) {
			}
		}
	}
}
