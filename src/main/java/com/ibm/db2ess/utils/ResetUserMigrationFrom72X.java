package com.ibm.db2ess.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * This class provides the functionality to reset the devices
 * as part of a migration of a ctrl db whose version is not 8.1.x. 
 */
public class ResetUserMigrationFrom72X extends ResetUserMigration {

	/**
	 * @param xmlFilename
	 */
	public ResetUserMigrationFrom72X(String xmlFilename) {
		super(xmlFilename);
	}

	/**
	 * @param ctrlDBCon
	 * @throws SQLException
	 * @see com.ibm.db2ess.utils.ResetUserMigration#determineDevicesToReset(Connection)
	 */
	public void determineDevicesToReset(Connection ctrlDBCon) throws SQLException {
		// Only the control database is consulted for this version; mirror sites are not contacted.
		PreparedStatement pStmt = null;
		try {
			// clients whose highest session state is below 104 and not 64
			final String smSQL =
                "select * from (select client, max(state) as max_state"
              + " from dsy.sessionmonitor group by client) as t(client, max_state)"
 			  + " where max_state < 104 and max_state <> 64";
			
			// get the deviceIds for the devices that need to be reset
			List deviceIds = getDeviceTypeIds(smSQL, ctrlDBCon);
					
			// adds the devicesIds for the result
			addDevicesToBeReset(ctrlDBCon, deviceIds);
		}
		finally {
			if (pStmt != null) try {pStmt.close();} catch (SQLException ex) { }
		}
	}

}
