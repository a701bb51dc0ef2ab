package com.ibm.db2ess.tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clean up mirror database
 * 
 */
public class DSYPreMigrateDPropRV7V8 {

	private static String mirrorDb = null;

	private static Connection mirror = null;

	/**
	 * These lists are static and only appended to, so each run expects a single call to init.
	 */
	private static ArrayList mirrorTables = new ArrayList();

	private static ArrayList suffixes = new ArrayList();

	public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n"
			+ "(c) Copyright Sample Vendor, 2004-2004.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights -\n"
			+ "Use, duplication or disclosure restricted by\n"
			+ "GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Main method 
	 * 
	 * @param argv
	 *            IN: command line arguments
	 */
	public static void main(String argv[]) {
		// Checked before any connection is opened.
		if (argv.length != 3) {
			throw new IllegalArgumentException(
					"Usage: "
							+ DSYPreMigrateDPropRV7V8.class.getName()
							+ " <mirror_db_alias>"
							+ " <mirror_db_user>"
							+ " <mirror_db_password>");
		}
		migrate(argv[0], argv[1], argv[2]);
	}

	/**
	 * Delete all rows from REVISIONS table except the row with the all-zero
	 * suffix
	 * 
	 * @throws SQLException
	 */
	private static void cleanRevisionsTable() throws SQLException {
		final String sql = "DELETE FROM DSY.REVISIONS WHERE SUFFIX <> '0000000000000000'";

		DSYMigrateUtils.executeUpdate(mirror, sql);
	}

	/**
	 * Close database connection
	 */
	private static void close() {
		// Close errors are ignored, and mirror is always reset to null.
		try {
			if (mirror != null) {
				mirror.close();
			}
		} catch (Exception e) {
		} finally {
			mirror = null;
		}
	}

	/**
	 * Drop mirror control tables and associated triggers, except global control
	 * tables
	 * 
	 * @throws SQLException
	 */
	private static void dropDB2eMirrorControlTables() throws SQLException {
		System.out.println("Dropping DB2e control tables on mirror database "
				+ mirrorDb + ".");
		// prefixes of the per-table control tables, combined with each suffix
		final String prefixArray[] = { "TV", "ST", "CV", "SC", "OT", "DV" };

		// Drops one table per prefix and suffix. With 3 suffixes, 6 prefixes give 18 tables, each
		// named "DSY." + prefix + suffix.
		for (int i = 0; i < prefixArray.length; i++) {
			String prefix = prefixArray[i];
			for (Iterator iter = suffixes.iterator(); iter.hasNext();) {
				String tableName = "DSY." + prefix + (String) iter.next();
				DSYMigrateUtils.dropTableAndTriggers(mirror, tableName);
			}
		}
	}

	/**
	 * Drop mirror global control tables and associated triggers
	 * 
	 * @throws SQLException
	 */
	private static void dropDB2eMirrorGlobalControlTables() throws SQLException {
		System.out
				.println("Dropping DB2e global control tables on mirror database "
						+ mirrorDb + ".");

		final String tableArray[] = { "SESSIONMONITOR", "REPLICATIONSTATE",
				"GLOBALCV", "TABLESUFFIX", "REVISIONS" };

		for (int i = 0; i < tableArray.length; i++) {
			String tableName = "DSY." + tableArray[i];
			DSYMigrateUtils.dropTableAndTriggers(mirror, tableName);
		}
	}

	/**
	 * Delete all rows in mirror control tables
	 * 
	 * @throws SQLException
	 */
	private static void emptyDB2eMirrorControlTables() throws SQLException {
		System.out.println("Emptying DB2e control tables on mirror database "
				+ mirrorDb + ".");

		DSYMigrateUtils.emptyTable(mirror, "DSY.SESSIONMONITOR");
		DSYMigrateUtils.emptyTable(mirror, "DSY.REPLICATIONSTATE");
		DSYMigrateUtils.emptyTable(mirror, "DSY.TABLESUFFIX");
		DSYMigrateUtils.emptyTable(mirror, "DSY.GLOBALCV");
		cleanRevisionsTable();
	}

	/**
	 * Empty DPropR control tables
	 * 
	 * @throws SQLException
	 */
	private static void emptyDPropRControlTables() throws SQLException {
		System.out.println("Emptying DPropR control tables on mirror database "
				+ mirrorDb + ".");

		ArrayList cdTables = getMirrorCDTables();
		for (Iterator iter = cdTables.iterator(); iter.hasNext();) {
			DSYMigrateUtils.emptyTable(mirror, (String)iter.next());
		}
		DSYMigrateUtils.emptyTable(mirror, "ASN.IBMSNAP_UOW");
		DSYMigrateUtils.emptyTable(mirror, "ASN.IBMSNAP_APPLYTRAIL");
		// If emptying IBMSNAP_TRACE throws, IBMSNAP_CAPTRACE is emptied instead. If that also
		// fails, the exception propagates to migrate.
		try {
			DSYMigrateUtils.emptyTable(mirror, "ASN.IBMSNAP_TRACE");
		} catch (SQLException e) {
			DSYMigrateUtils.emptyTable(mirror, "ASN.IBMSNAP_CAPTRACE");
		}
	}

	/**
	 * Delete all rows from mirror data tables
	 * 
	 * @throws SQLException
	 */
	private static void emptyMirrorTables() throws SQLException {
		System.out
				.println("Emptying data tables on mirror database "
						+ mirrorDb + ".");
		for (Iterator iter = mirrorTables.iterator(); iter.hasNext();) {
			DSYMigrateUtils.emptyTable(mirror, (String)iter.next());
		}
	}

	/**
	 * Return the CD table names of registrations with source structure 7
	 * 
	 * @return CD table names
	 * @throws SQLException
	 */
	private static ArrayList getMirrorCDTables() throws SQLException {
		ArrayList ret = new ArrayList();
		DSYDbObject dbobj = null;
		ResultSet rs = null;

		final String sql = "SELECT CD_OWNER,CD_TABLE FROM ASN.IBMSNAP_REGISTER WHERE SOURCE_STRUCTURE  = 7";
		try {

			dbobj = DSYMigrateUtils.getDbObject(mirror, sql);
			rs = dbobj.getResultSet();

			while (rs.next()) {

				// CD_OWNER is trimmed but CD_TABLE is not, matching how mirror table names are
				// built in initMetadata.
				String cdTable = rs.getString("CD_OWNER").trim() + "."
						+ rs.getString("CD_TABLE");

				ret.add(cdTable);
			}
			return ret;
		} finally {
			rs = null;
			// The DbObject is closed even when reading the result set throws.
			if (dbobj != null) {
				dbobj.close();
			}
		}
	}

	/**
	 * Establish DB2 connection and read table metadata
	 * 
	 * @param iDbname
	 *            IN: DB2 database name
	 * @param iUser
	 *            IN: DB2 user name
	 * @param iPw
	 *            IN: DB2 password
	 * @throws Exception
	 */
	private static void init(String iDbname, String iUser, String iPw)
			throws Exception {
		mirror = DSYMigrateUtils.getDbConnection(iDbname, iUser, iPw);
		mirrorDb = iDbname;
		initMetadata();
	}

	/**
	 * Read table metadata
	 * 
	 * @throws SQLException
	 */
	private static void initMetadata() throws SQLException {
		DSYDbObject dbobj = null;

		final String sql = "SELECT SCHEMANAME,MIRRORTBLNAME,SUFFIX FROM DSY.TABLESUFFIX";

		try {
			dbobj = DSYMigrateUtils.getDbObject(mirror, sql);
			// If no DbObject is returned, both lists stay empty, and the later steps drop and
			// empty no per-table objects.
			if (dbobj != null) {
				ResultSet rs = dbobj.getResultSet();
				while (rs.next()) {
					// Only the schema name is trimmed. The table name is used as returned.
					String s1 = rs.getString("SCHEMANAME").trim() + "."
							+ rs.getString("MIRRORTBLNAME");
					// mirrorTables and suffixes are filled together, so the same index refers to
					// the same TABLESUFFIX row.
					mirrorTables.add(s1);
					String s2 = rs.getString("SUFFIX");
					suffixes.add(s2);
				}
			}
		} finally {
			if (dbobj != null) {
				dbobj.close();
			}
		}
	}

	/**
	 * Prepare DB2e mirror database and control tables for Data Propagator
	 * migration
	 * 
	 * @param iDbname
	 *            IN: DB2 database name
	 * @param iUser
	 *            IN: DB2 user name
	 * @param iPw
	 *            IN: DB2 password
	 */
	private static void migrate(String iDbname, String iUser, String iPw) {

		try {
			init(iDbname, iUser, iPw);
			// Each step stops the run on the first SQLException, and the steps before it stay
			// done.
			dropDB2eMirrorControlTables();
			emptyMirrorTables();
			// TABLESUFFIX is dropped here, so its rows must already be loaded into mirrorTables
			// and suffixes by init. Moving this step before init or before the earlier steps would
			// leave nothing to drop or empty.
			dropDB2eMirrorGlobalControlTables();
			emptyDPropRControlTables();
			System.out.println("Pre Data Propagator migration steps successful.");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			System.out.println("Pre Data Propagator migration steps failed.");
		} finally {
			close();
		}
	}
}
