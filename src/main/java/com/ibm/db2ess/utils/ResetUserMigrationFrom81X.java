package com.ibm.db2ess.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This class provides the functionality to reset the devices
 * as part of a migration of an 8.1.x (where x != 4) ctrl db. 
 */
public class ResetUserMigrationFrom81X extends ResetUserMigration {

	/**
	 * @param xmlFilename
	 */
	public ResetUserMigrationFrom81X(String xmlFilename) {
		super(xmlFilename);
	}

	/**
	 * @param ctrlDBCon
	 * @throws SQLException
	 * @see com.ibm.db2ess.utils.ResetUserMigration#determineDevicesToReset(Connection)
	 */
	public void determineDevicesToReset(Connection ctrlDBCon)
		throws SQLException {
		Connection mirCon = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Devices are collected from the control database first and then from each mirror site;
		// duplicates are merged in addDevicesToBeReset.
		try {
			// 1. Devices with a deviceconfig entry are reset regardless of state;
			// get their device type ids, e.g. m200_d27779
			final String deviceConfigSQL = 
				"select d1.type || '_' || d1.id from dsy.devices as d1 where d1.id in (select device_id from dsy.deviceconfig)";
			
			// get the deviceIds for the devices that need to be reset
			List deviceIds = getDeviceTypeIds(deviceConfigSQL, ctrlDBCon);
			// add the devicesIds for the result
			addDevicesToBeReset(ctrlDBCon, deviceIds);
			
			// 2. Contact each known site that could be serving data to
			// this central site

			// query statement to get the jdbc information
			pStmt = ctrlDBCon.prepareStatement(
				"select database, userid, password " 
			+ "from dsy.jdbc_mirror "
		    + "where id in "
			+ "(select jdbc_mirror_id from dsy.jdbc_subscriptions) "
			+ "union "
			+ "select database, userid, password "
			+ "from dsy.repl_mirror "
			+ "where id in "
			+ "(select repl_mirror_id from dsy.repl_subscriptions)");

			// clients whose highest session state is below 104 and not 64
			final String smSQL =
                "select * from (select client, max(state) as max_state"
              + " from dsy.sessionmonitor group by client) as t(client, max_state)"
 			  + " where max_state < 104 and max_state <> 64";

			// Mirror results are resolved to users through the control database connection, not
			// through the mirror's own connection.
			rs = pStmt.executeQuery();
			while (rs.next()) {
				String dbUrl = rs.getString(1);
				String dbUser = rs.getString(2);
				String dbPswd = rs.getString(3);
				
				// Case-insensitive prefix test; a bare database name gets "jdbc:db2:" prepended.
				if (!dbUrl.toUpperCase().startsWith("JDBC:DB2:")) {
					dbUrl = new StringBuffer("jdbc:db2:").append(dbUrl).toString(); 
				}
				
				// contact each site
				mirCon = DriverManager.getConnection(dbUrl, dbUser, dbPswd);
				// get the deviceIds for the devices that need to be reset
				deviceIds = getDeviceTypeIds(smSQL, mirCon);

				// adds the devicesIds for the result
				addDevicesToBeReset(ctrlDBCon, deviceIds);
				// One mirror connection is open at a time; an exception mid-loop leaves it for the
				// finally block to close.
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
