/*
 * Adds a group and a user with one device through runXml, removes the user, and then adds the same
 * user again. After each step it counts the rows of device RM_PALM1. devices counts every row with
 * that id when given null, and only the rows linked to the named client otherwise.
 */
package com.ibm.mobileservices.xmlscripting;

import static com.ibm.mobileservices.TestSupport.runXml;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** RunXML -d RemoveUser: the control database takes the user's devices with the user. */
public class RunXMLRemoveTest {

	/** Rows of device RM_PALM1; with a user name, those of that user only. */
	private static int devices(String user) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
			// With no user the query has a single parameter, so the second setString must be
			// skipped, as it is below.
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
		TestSupport.controlDb();
		String user = "<AddUser><Name>RM_U1</Name><UserGroup>RM_GRP</UserGroup><Password>pw</Password>"
				+ "<AddDevice><Id>RM_PALM1</Id><Type>PALM</Type><Enabled>Y</Enabled></AddDevice></AddUser>";
		runXml("<AddGroup><Name>RM_GRP</Name><Enabled>Y</Enabled></AddGroup>" + user);
		assertEquals(1, devices("RM_U1"));
		runXml("<RemoveUser><Name>RM_U1</Name></RemoveUser>");
		// The count covers every client, so the device row has been deleted and not merely
		// unlinked from the user.
		assertEquals(0, devices(null));
		// Running the identical script again must once more give the user its device.
		runXml(user);
		assertEquals(1, devices("RM_U1"));
	}
}
