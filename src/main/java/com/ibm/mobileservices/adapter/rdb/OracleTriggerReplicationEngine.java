/*
 * Generates Oracle CREATE TRIGGER text that copies row changes on a user table into a master
 * history table, and resets the master transaction before table locking. genCreateTriggerStmt
 * picks the trigger name prefix, event, change type and correlation from the trigger type, then
 * puts the genCleanupStmt output first. It then adds one history INSERT per recorded change, each
 * stamped with the SWV read from DSYSWV, which the trigger first locks in share mode.
 * workaroundOracleSolarisDriverBug rolls back master_, sets up a new transaction on it, and only
 * then locks tables through lockTablesInOrderWithoutWorkaround.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.common.Messages;

/**
 * OracleTriggerReplicationEngine re-defines the TriggerReplicationEngine
 * so as to implement SQL which is different for Oracle.
 * SyncServer will create triggers which use Oracle syntax.
 * Full class name is com.ibm.mobileservices.adapter.rdb.OracleTriggerReplicationEngine.
 */
public class OracleTriggerReplicationEngine extends TriggerReplicationEngine {

	protected final String dsyClassName_ = "OracleTriggerReplicationEngine";

	/** The copyright notice. */
	public static final String copyrightNotice =
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Constructor
	 */
	public OracleTriggerReplicationEngine() {
		super();
	}

	/**
	 * @see TriggerReplicationEngine#genCreateTriggerStmt(int, String, String, String, RDbColumnInfo[], RDbColumnInfo[])
	 */
	protected String genCreateTriggerStmt(
		int iTriggerType,
		String iUserSchema,
		String iUserTable,
		String iMasterHistoryTable,
		RDbColumnInfo[] iPrimaryKeyCols,
		RDbColumnInfo[] iNonPrimaryKeyCols)
		throws Exception
	{

		// Trigger type and names are collected only for the entry trace.
		Object[] msgArgs =
			{
				String.valueOf(iTriggerType),
				iUserSchema,
				iUserTable,
				iMasterHistoryTable };
		DSYUtilities.traceEntry(getClass().getName(), "genCreateTriggerStmt", msgArgs);

		StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");
		String fullUserTableName = new StringBuffer(iUserSchema).append(".").append(iUserTable).toString();
		String triggerName = null;
		String triggeringEvent = null;
		String chgtype = null;
		String correlation = null;
		String cleanupStmt = "";

		// Types are 1 insert, 2 primary key update, 3 non primary key update and 4 delete.
		switch (iTriggerType) {
			case 1 : // insert
				triggerName = genTriggerName("DSYI", iUserSchema, iUserTable);
				triggeringEvent = "INSERT";
				chgtype = "I";
				correlation = ":NEW.";
				break;

			case 2 : // primary key update
				triggerName = genTriggerName("DSYP", iUserSchema, iUserTable);
				triggeringEvent = new StringBuffer("UPDATE OF ").append(genColSepList(",", iPrimaryKeyCols)).toString();
				chgtype = "U";
				correlation = ":OLD.";
				break;

			case 3 : // non primary key update
				// An UPDATE OF list needs at least one column, so with no non-key columns no
				// trigger is produced and null is returned.
				if (iNonPrimaryKeyCols.length == 0) {
					DSYUtilities.traceInfo(getClass().getName(), "genCreateTriggerStmt", "iNonPrimaryKeyCols.length == 0");
					DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", null);
					return null;
				}
				triggerName = genTriggerName("DSYN", iUserSchema, iUserTable);
				triggeringEvent = new StringBuffer("UPDATE OF ").append(genColSepList(",", iNonPrimaryKeyCols)).toString();
				chgtype = "U";
				correlation = ":OLD.";
				break;

			case 4 : // delete
				triggerName = genTriggerName("DSYD", iUserSchema, iUserTable);
				triggeringEvent = "DELETE";
				chgtype = "D";
				correlation = ":OLD.";
				break;

			default :
				String parmDesc = "bad trigger type=" + iTriggerType;
				String message = Messages.getText(Messages.DSYG001E, new Object[] { new String(parmDesc) });
				logInternalError(getClass().getName(), "genCreateTriggerStmt", message);
				SimpleReplicationEngine.dumpStack(new Exception(message));
		}

		cleanupStmt = genCleanupStmt(iTriggerType, correlation, iMasterHistoryTable, iPrimaryKeyCols);

		// Gives text such as "<name> BEFORE INSERT ON S.T FOR EACH ROW BEGIN LOCK TABLE DSYSWV IN
		// SHARE MODE; " followed by the cleanup statement.
		stmt.append(new StringBuffer(triggerName).append(" BEFORE ").append(triggeringEvent).append(" ON ").append(fullUserTableName).toString());
		stmt.append(" FOR EACH ROW BEGIN LOCK TABLE ");
		stmt.append("DSYSWV");
		stmt.append(" IN SHARE MODE; ");
		stmt.append(cleanupStmt);

		// The arrays use null as a terminator: type 2 fills two slots and every other type one, so
		// the third slot always stays null and ends the loop.
		final int MAX_CHANGES = 3;
		String[] chgtypes = new String[MAX_CHANGES];
		chgtypes[0] = chgtype;
		chgtypes[1] = null;
		chgtypes[2] = null;

		String[] correlations = new String[MAX_CHANGES];
		correlations[0] = correlation;
		correlations[1] = null;
		correlations[2] = null;

		// A key change is recorded as a delete of the old key (:OLD.) followed by an insert of the
		// new key (:NEW.).
		if (iTriggerType == 2) {
			// PK Update, really
			chgtypes[0] = "D";
			correlations[0] = ":OLD.";

			chgtypes[1] = "I";
			correlations[1] = ":NEW.";
		}

		int i = 0;
		for (i = 0; correlations[i] != null; i++) {
			// Each pass adds "INSERT INTO <history> SELECT <key columns> '<type>', SWV FROM
			// DSYSWV; ", reading key values through that pass's correlation prefix.
			stmt.append("INSERT INTO ").append(iMasterHistoryTable).append(" SELECT ");
			stmt.append(genUserPrimaryKey(correlations[i], iPrimaryKeyCols));

			// change type ('I', 'U' or 'D') followed by the SWV taken from the SWV table
			stmt.append("'").append(chgtypes[i]).append("', SWV FROM ").append("DSYSWV").append("; ");
		}
		stmt.append("END;");

		DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", new Object[] { stmt });
		return stmt.toString();
	}

	/**
	 * @see TriggerReplicationEngine#workaroundOracleSolarisDriverBug
	 */
	protected void workaroundOracleSolarisDriverBug(RDbTableInfo iMasTabInfo) throws Exception {

		DSYUtilities.traceEntry(getClass().getName(), "workaroundOracleSolarisDriverBug", null);
		// Rolling back discards any uncommitted work on master_ before a fresh transaction is set
		// up and the tables are locked again.
		master_.rollback();
		traceInfo("workaroundOracleSolarisDriverBug", "Master transaction has been rolled back.");
		setupTransaction(master_);
		traceInfo("workaroundOracleSolarisDriverBug", "Master transaction has been reestablished.");

		lockTablesInOrderWithoutWorkaround(iMasTabInfo);

		DSYUtilities.traceExit(getClass().getName(), "workaroundOracleSolarisDriverBug", null);
	}

}
