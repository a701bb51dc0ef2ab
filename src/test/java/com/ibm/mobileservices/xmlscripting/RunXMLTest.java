/*
 * Runs RunXML.main with -v, -d, -x and -x -remove and captures what it prints. Scripts are written
 * to files by TestSupport.script. All tests share one control database that is created once for
 * the class, so every test uses its own name prefix. count tallies only rows named CORE_. The
 * tests cover a full create, export and remove cycle, devices nested in AddUser, the Alter
 * elements, and a failed alter.
 */
package com.ibm.mobileservices.xmlscripting;

import static com.ibm.mobileservices.TestSupport.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RunXML -v, -d, -x and -x -remove on the control database; a user's devices. */
public class RunXMLTest {

	/**
	 * Each test gets a fresh temporary folder for its data, export and script files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The singletons keep their connections for the JVM, so all tests share one control database. */
	@BeforeClass
	public static void controlDatabase() throws Exception {
		TestSupport.controlDb();
	}

	private static int count(String table) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			// The table name is pasted into the SQL, and only fixed names are passed. The CORE_
			// filter keeps rows added by other tests in the shared database out of the counts.
			ResultSet rs = c.createStatement().executeQuery("select count(*) from dsy." + table + " where name like 'CORE_%'");
			rs.next();
			return rs.getInt(1);
		}
	}

	private static String run(String... args) throws Exception {
		// Whatever RunXML.main prints during the call is returned as a string.
		return TestSupport.printed(() -> RunXML.main(args));
	}

	private static String user(String name) {
		return "<AddUser><Name>" + name + "</Name><UserGroup>CORE_GRP</UserGroup><Password>pw</Password></AddUser>";
	}

	@Test
	public void scriptCreatesExportHoldsRemoveDrops() throws Exception {
		File data = tmp.newFile("data.txt");
		// The objects are created in dependency order: the file subscription, then the set that
		// includes it, then the group that includes the set, then the users of that group. The
		// source file is an empty temporary file.
		File add = script("<AddFileSubscription><Name>CORE_FSUB</Name><SubAdapter>DSYFILE</SubAdapter>"
				+ "<DeviceTypes>Palm;Epoc</DeviceTypes><SourceFileName>" + data.getPath() + "</SourceFileName>"
				+ "<TargetFileName>data.txt</TargetFileName></AddFileSubscription>"
				+ "<AddSubscriptionSet><Name>CORE_SET</Name><IncludeSubscription><Name>CORE_FSUB</Name></IncludeSubscription></AddSubscriptionSet>"
				+ "<AddGroup><Name>CORE_GRP</Name><Enabled>Y</Enabled>"
				+ "<IncludeSubscriptionSet><Name>CORE_SET</Name></IncludeSubscriptionSet></AddGroup>"
				+ user("CORE_U1") + user("CORE_U2"));
		assertTrue(run("-v", add.getPath()).contains("XML file is valid."));
		// Renaming the element makes the script invalid, and the output must name the unknown
		// element.
		String bad = run("-v", script(user("CORE_U3").replace("AddUser", "AddUsr")).getPath());
		assertTrue(bad.contains("XML file is not valid.") && bad.contains("AddUsr"));

		assertTrue(run("-d", add.getPath()).contains("XML file applied."));
		assertEquals(2, count("clients"));
		assertEquals(1, count("groups"));
		assertEquals(1, count("applications"));
		assertEquals(1, count("subscriptions"));

		File export = new File(tmp.getRoot(), "export.xml");
		run("-x", export.getPath());
		String xml = new String(Files.readAllBytes(export.toPath()), "UTF-8");
		for (String name : new String[] {"CORE_U1", "CORE_U2", "CORE_GRP", "CORE_SET", "CORE_FSUB"})
			assertTrue(name, xml.contains("<Name>" + name + "</Name>"));
		// The exported file must itself pass validation as a script.
		assertTrue(run("-v", export.getPath()).contains("XML file is valid."));

		File remove = new File(tmp.getRoot(), "remove.xml");
		// With -remove the export writes Remove elements instead of Add elements.
		run("-x", remove.getPath(), "-remove");
		String rm = new String(Files.readAllBytes(remove.toPath()), "UTF-8");
		// The array holds pairs of element name and object name, ordered so that users go before
		// their group, the group before the set, and the set before the subscription.
		String[] drops = {"RemoveUser", "CORE_U1", "RemoveUser", "CORE_U2", "RemoveGroup", "CORE_GRP",
				"RemoveSubscriptionSet", "CORE_SET", "RemoveSubscription", "CORE_FSUB"};
		// Only the remove elements for CORE_ objects are gathered, so applying them leaves the
		// objects of other tests alone.
		StringBuffer ours = new StringBuffer();
		for (int i = 0; i < drops.length; i += 2) {
			String one = "<" + drops[i] + ">\n    <Name>" + drops[i + 1] + "</Name>\n  </" + drops[i] + ">";
			// Whitespace is stripped from both sides before comparing, so the indentation written
			// by the export does not matter, only the element names and their contents.
			assertTrue(one, rm.replaceAll("\\s+", "").contains(one.replaceAll("\\s+", "")));
			ours.append(one);
		}
		assertTrue(run("-d", script(ours.toString()).getPath()).contains("XML file applied."));
		// The sum is 0 only if every CORE_ client, group, application and subscription row is
		// gone.
		assertEquals(0, count("clients") + count("groups") + count("applications") + count("subscriptions"));
	}

	/** An AddDevice inside AddUser is written with the user, under its id, and exported again. */
	@Test
	public void addUserWritesItsDevices() throws Exception {
		File add = script("<AddGroup><Name>DEV_GRP</Name><Enabled>Y</Enabled></AddGroup>"
				+ "<AddUser><Name>DEV_U1</Name><UserGroup>DEV_GRP</UserGroup><Password>pw</Password>"
				+ "<AddDevice><Id>DEV_PALM1</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser>");
		run("-d", add.getPath());
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			// Joining device to client by client_id proves that the device was stored under the
			// named user, not just stored somewhere.
			PreparedStatement ps = c.prepareStatement("select d.type, d.enabled from dsy.devices d, dsy.clients c"
					+ " where d.client_id = c.id and d.id = ? and c.name = ?");
			ps.setString(1, "DEV_PALM1");
			ps.setString(2, "DEV_U1");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			// Type PALM is stored as 1 in dsy.devices.
			assertEquals("1 Y", rs.getString(1) + " " + rs.getString(2));
		}
		File export = new File(tmp.getRoot(), "export.xml");
		run("-x", export.getPath());
		String xml = new String(Files.readAllBytes(export.toPath()), "UTF-8").replaceAll("\\s+", "");
		// The device has to come back nested inside AddUser, right after Password.
		assertTrue(xml.contains("<Password>pw</Password><AddDevice><Id>DEV_PALM1</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser>"));
	}

	/** AlterCustomSubscription, AlterUploadSubscription and AlterJdbcMaster write what their child element holds. */
	@Test
	public void alterElementsWriteTheirChildValues() throws Exception {
		// A separate Derby database in the temporary folder serves as the master and source
		// database.
		String src = "jdbc:derby:" + new File(tmp.getRoot(), "ALTSRC").getAbsolutePath();
		// create=true creates the database under user alt, whose table T the upload subscription
		// below maps.
		try (Connection c = DriverManager.getConnection(src + ";create=true", "alt", "pw")) {
			c.createStatement().execute("CREATE TABLE ALT.T (ID INT NOT NULL PRIMARY KEY)");
		}
		String master = "<Database>" + src + "</Database><Driver>org.apache.derby.jdbc.EmbeddedDriver</Driver>";
		run("-d", script("<AddAdapter><Name>ALT_ADP</Name><Signature>ALT_ADP</Signature></AddAdapter>"
				+ "<AddCustomSubscription><Name>ALT_CSUB</Name><SubAdapter>ALT_ADP</SubAdapter><Other>k=v</Other></AddCustomSubscription>"
				+ "<AddJdbcMaster>" + master + "<UserId>alt</UserId><Password>pw</Password></AddJdbcMaster>"
				+ "<AddUploadSubscription><Name>ALT_USUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
				+ "<MasterDriver>org.apache.derby.jdbc.EmbeddedDriver</MasterDriver><AddTable><SourceSchema>ALT</SourceSchema><SourceTable>T</SourceTable>"
				+ "<TargetSchema>ALT</TargetSchema><TargetTable>T</TargetTable><AddColumn><SourceColumn>ID</SourceColumn><Subscribe>Y</Subscribe>"
				+ "<Replicate>Y</Replicate></AddColumn></AddTable></AddUploadSubscription>").getPath());
		// Each Alter element carries its new values inside a child element named after the kind of
		// object being altered.
		run("-d", script("<AlterCustomSubscription><Name>ALT_CSUB</Name><CustomSubscription><Other>k=w</Other></CustomSubscription></AlterCustomSubscription>"
				+ "<AlterUploadSubscription><Name>ALT_USUB</Name><UploadSubscription><Description>two</Description></UploadSubscription></AlterUploadSubscription>"
				+ "<AlterJdbcMaster>" + master + "<JdbcMaster><ControlTableSpace>TS2</ControlTableSpace></JdbcMaster></AlterJdbcMaster>").getPath());
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			// Three scalar subqueries are read as one row from sysdummy1, and max collapses any
			// number of matching jdbc_master rows to a single value.
			ResultSet rs = c.createStatement().executeQuery("select (select c.other from dsy.custom_subscriptions c, dsy.subscriptions s"
					+ " where c.subscription_id = s.id and s.name = 'ALT_CSUB'), (select description from dsy.subscriptions where name = 'ALT_USUB'),"
					+ " (select max(control_tablespace) from dsy.jdbc_master where database = '" + src + "') from sysibm.sysdummy1");
			rs.next();
			assertEquals("k=w two TS2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
	}

	/** An AlterJdbcSubscription of attributes only whose save fails leaves the subscription unblocked. */
	@Test
	public void failedAlterOfJdbcSubscriptionUnblocksIt() throws Exception {
		String src = TestSupport.derby("BLKSRC");
		TestSupport.query(src, "CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
		TestSupport.derby("BLKMIR");
		TestSupport.runXml(TestSupport.jdbcSubscription("BLK_SUB", src, "jdbc:db2:BLKMIR",
				TestSupport.table("DB2ADMIN", "T", TestSupport.columns("ID"))));
		// This makes a description of 200 'x' characters, which the test relies on to make the
		// save fail.
		String tooLong = String.format("%200s", "").replace(' ', 'x');
		run("-d", script("<AlterJdbcSubscription><Name>BLK_SUB</Name><JdbcSubscription><Description>" + tooLong
				+ "</Description></JdbcSubscription></AlterJdbcSubscription>").getPath());
		// The block column must read N after the failed save.
		assertEquals("N", TestSupport.query("jdbc:db2:DSYCTLDB", "select block from dsy.subscriptions where name = 'BLK_SUB'"));
	}
}
