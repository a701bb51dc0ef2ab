/*
 * Prepares one shared control database with the message tables, then queues an input and an output
 * message in a LocalFile store, migrates them to DB2 and counts the rows, and migrates back and
 * reads the files. migrate points the tool's static log at a fresh file and returns the log text,
 * whose final ok marks success. The static fields messagesPath_ and log_ are assigned before the
 * calls that follow them, so each run writes under this test's temporary folder and log.
 */
package com.ibm.mobileservices.messageStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.wbxml.DOM_to_WBXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The message store migration between the local file store and the DB2 (Derby) store, both ways. */
public class MessageStoreMigrationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The singletons keep their connections for the JVM, so all tests share one control database. */
	@BeforeClass
	public static void messageStoreDatabase() throws Exception {
		TestSupport.controlDb();
		// The message tables are created only when RDB_IN is missing, so a later caller, such as
		// DB2Test, reuses them.
		if (count("select count(*) from sys.systables where tablename='RDB_IN'") == 0) {
			// DerbyDriver.main is given a file path, so the packaged DDL resource is first copied
			// out to a temporary file.
			File ddl = File.createTempFile("dsymsgdb", ".sql");
			try (InputStream in = MessageStoreMigrationTest.class.getResourceAsStream("dsymsgdb.sql")) {
				Files.write(ddl.toPath(), in.readAllBytes());
			}
			COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB", ddl.getPath()});
		}
	}

	private static int count(String sql) throws Exception {
		// Each count opens its own connection through the jdbc:db2 URL and closes it when done.
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		}
	}

	private String migrate(boolean toDB2) throws Exception {
		File log = tmp.newFile();
		// log_ is static, so each migration points it at its own file before running.
		MessageStoreMigration.log_ = new FileWriter(log);
		// Both directions use the RDB adapter; the argument arrays swap LocalFile and DB2 as
		// source and target store.
		if (toDB2)
			MessageStoreMigration.localFileToDB2(new String[] {log.getPath(), "RDB", "LocalFile", "DB2"},
					new String[] {"RDB", "CONFIG"}, new String[] {"RDB", "CONFIG", "FILE"});
		else
			MessageStoreMigration.db2ToLocalFile(new String[] {log.getPath(), "RDB", "DB2", "LocalFile"},
					new String[] {"RDB", "CONFIG", "FILE"}, new String[] {"RDB", "CONFIG", "CONFIG"});
		return new String(Files.readAllBytes(log.toPath()));
	}

	@Test
	public void movesQueuedMessagesToTheDatabaseAndBack() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element msg = doc.createElement("MDSP_MESSAGE");
		msg.setAttribute("last_message", "true");
		doc.appendChild(msg);
		ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
		new DOM_to_WBXML().write(doc, wbxml, 106);
		byte[] bytes = wbxml.toByteArray();

		// The path ends in a separator and is set before the store is created, so the queued
		// messages are written under the temporary folder.
		MDSSServlet.messagesPath_ = tmp.getRoot().getPath() + File.separator;
		LocalFile files = new LocalFile("RDB", new String[] {"RDB", "CONFIG"});
		// One input message for session 3 and one output message for SUB1, both for device MIGDEV.
		files.putInMsg(bytes, "RDB", "7", "MIGDEV", 3, 1);
		files.putOutMsg("RDB", "7", "MIGDEV", "SUB1", 3, 1, 1, bytes);

		assertTrue(migrate(true).endsWith("ok"));
		assertEquals(1, count("select count(*) from dsy.rdb_in where device_id='MIGDEV' and session=3"));
		assertEquals(1, count("select count(*) from dsy.rdb_out where device_id='MIGDEV' and subscription_id='SUB1'"));
		// After the move to DB2 the local input queue must be empty, so the migration moves
		// messages rather than copying them.
		assertEquals(0, files.getAllInputMsgs("RDB", "RDB").size());

		assertTrue(migrate(false).endsWith("ok"));
		assertEquals(0, count("select count(*) from dsy.rdb_in where device_id='MIGDEV'"));
		// A new LocalFile reads the migrated input back from disk instead of relying on the first
		// store object.
		Vector in = new LocalFile("RDB", new String[] {"RDB", "CONFIG"}).getAllInputMsgs("RDB", "RDB");
		assertEquals(1, in.size());
		// The bytes must come through both trips unchanged.
		assertArrayEquals(bytes, ((InputMsgFile) in.elementAt(0)).getMsgBytes());
		assertEquals(1, files.getAllOutMsgs("RDB", "RDB").size());
	}
}
