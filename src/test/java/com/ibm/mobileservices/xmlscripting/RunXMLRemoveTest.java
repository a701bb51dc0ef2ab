package com.ibm.mobileservices.xmlscripting;

import static org.junit.Assert.assertEquals;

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

/** RunXML -d RemoveUser: the control database takes the user's devices with the user. */
public class RunXMLRemoveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void controlDatabase() throws Exception {
		RunXMLTest.controlDatabase();
	}

	private void apply(String body) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
				+ body + "</Root>").getBytes("UTF-8"));
		RunXML.main(new String[] {"-d", f.getPath()});
	}

	/** Rows of device RM_PALM1; with a user name, those of that user only. */
	private static int devices(String user) throws Exception {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			PreparedStatement ps = c.prepareStatement("select count(*) from dsy.devices d where d.id = ?" + (user == null ? ""
					: " and d.client_id in (select c.id from dsy.clients c where c.name = ?)"));
			ps.setString(1, "RM_PALM1");
			if (user != null)
				ps.setString(2, user);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void removedUserCanBeAddedAgainWithItsDevice() throws Exception {
		String user = "<AddUser><Name>RM_U1</Name><UserGroup>RM_GRP</UserGroup><Password>pw</Password>"
				+ "<AddDevice><Id>RM_PALM1</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser>";
		apply("<AddGroup><Name>RM_GRP</Name><Enabled>Y</Enabled></AddGroup>" + user);
		assertEquals(1, devices("RM_U1"));
		apply("<RemoveUser><Name>RM_U1</Name></RemoveUser>");
		assertEquals(0, devices(null));
		apply(user);
		assertEquals(1, devices("RM_U1"));
	}
}
