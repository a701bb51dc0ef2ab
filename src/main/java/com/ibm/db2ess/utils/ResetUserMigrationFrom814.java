package com.ibm.db2ess.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This class provides the functionality to reset the devices
 * as part of a migration of an 8.1.4 ctrl db. 
 */
public class ResetUserMigrationFrom814 extends ResetUserMigration {

	/**
	 * @param xmlFilename
	 */
	public ResetUserMigrationFrom814(String xmlFilename) {
		super(xmlFilename);
	}

	/**
	 * @param ctrlDBCon
	 * @throws SQLException
	 * @see com.ibm.db2ess.utils.ResetUserMigration#determineDevicesToReset(Connection)
	 */
	public void determineDevicesToReset(Connection ctrlDBCon) throws SQLException {
		// Devices come from the control database and from every mirror site; users are always
		// resolved against the control database.
		Connection mirCon = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			// devices with a session in any state other than 8
			final String smSQL = "select distinct device_id from dsy.sessionmonitor where state <> 8";

			// The union merges identical rows, so a mirror listed under both JDBC and replication
			// subscriptions is contacted once.
			pStmt =
				ctrlDBCon.prepareStatement(
					"select database, userid, password " 
					 + "from dsy.jdbc_mirror "
				     + "where id in (select jdbc_mirror_id from dsy.jdbc_subscriptions) "
					 + "union "
					 + "select database, userid, password "
					 + "from dsy.repl_mirror " 
				     + "where id in (select repl_mirror_id from dsy.repl_subscriptions)");
			
			// get the deviceIds for the devices that need to be reset
			List deviceIds = getDeviceTypeIds(smSQL, ctrlDBCon);
					
			// adds the devicesIds for the result
			addDevicesToBeReset(ctrlDBCon, deviceIds);
			
			// Each mirror's sessionmonitor is read, but the ids are looked up in the control
			// database's dsy.devices, so only devices known there add a user.
			rs = pStmt.executeQuery();
			while (rs.next()) {
				String dbUrl = rs.getString(1);
				String dbUser = rs.getString(2);
				String dbPswd = rs.getString(3);
				
				// The prefix test ignores case; a bare database name such as "MIRDB" becomes
				// "jdbc:db2:MIRDB".
				if (!dbUrl.toUpperCase().startsWith("JDBC:DB2:")) {
					dbUrl = new StringBuffer("jdbc:db2:").append(dbUrl).toString(); 
				}
				
				// contact each site
				mirCon = DriverManager.getConnection(dbUrl, dbUser, dbPswd);
				// get the deviceIds for the devices that need to be reset
				deviceIds = getDeviceTypeIds(smSQL, mirCon);

				// adds the devicesIds for the result
				addDevicesToBeReset(ctrlDBCon, deviceIds);
				// Closed on each pass so only one mirror connection is open at a time; the finally
				// block closes it if an exception stops the loop.
				mirCon.close();
			}
		}
		finally {
			if (rs != null) try {rs.close();} catch (SQLException ex) { }
			if (pStmt != null) try {pStmt.close();} catch (SQLException ex) { }
			if (mirCon != null) try {mirCon.close();} catch (SQLException ex) { }
		}
	}

}
