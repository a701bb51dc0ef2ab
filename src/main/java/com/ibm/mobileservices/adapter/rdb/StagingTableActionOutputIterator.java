package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.climpl.CLSync;
import com.ibm.db2ess.climpl.CLSyncQSState;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.mdsp.RelationalAction;
import com.ibm.mobileservices.mdsp.RelationalActionOutputIterator;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Writes the uploaded rows of one client into the staging (ST) tables of the mirror, one row per
 * action with the client, the operation and the sync version. Tables with a custom sync-in policy
 * pass each row through the policy first (CLSyncQSState), which calls execute back.
 */
public class StagingTableActionOutputIterator implements RelationalActionOutputIterator {

	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$

	protected int fSWVersion;
	protected Connection fConnection;
	protected String fClient;
	protected boolean fConvertInsertToUpdate;
	protected SubscriptionRDb fSubscription;
	protected ArrayList fBuckets;
	protected CLSyncQSState fCLSyncQSState = null;

	/**
	 * @param iClient "type_id" of the device
	 * @param iBuckets the three candidate lists the custom logic fills (see CLSyncQSState)
	 */
	public StagingTableActionOutputIterator(int iSWVersion, Connection iConnection, String iClient,
		boolean iConvertInsertToUpdate, SubscriptionRDb iSubscription, ArrayList iBuckets) {
		fSWVersion = iSWVersion;
		fConnection = iConnection;
		fClient = iClient;
		fConvertInsertToUpdate = iConvertInsertToUpdate;
		fSubscription = iSubscription;
		fBuckets = iBuckets;
	}

	public RelationalAction makeAction() {
		return new JdbcAction();
	}

	public void addAction(RelationalAction action, boolean convertInsertToUpdate) throws Exception {
		JdbcAction jdbcAction = (JdbcAction) action;
		RDbTableInfo tableInfo = action.getTableInfo();
		CLSyncQSState state = getCLSyncQSState();
		state.setTable(tableInfo);
		if (state.getCurrentTableSyncInPolicy() != null && state.getCurrentTableSyncInPolicy().implementsExecute()) {
			state.setInputAction(jdbcAction);
			CLSync.processRow(state);
		} else {
			execute(jdbcAction, tableInfo, null, convertInsertToUpdate);
		}
	}

	public void close() throws SQLException {
		if (fCLSyncQSState != null) {
			fCLSyncQSState.close();
			fCLSyncQSState = null;
		}
	}

	/** The sync state is made on the first row, so the device lookup happens once per upload. */
	protected CLSyncQSState getCLSyncQSState() {
		if (fCLSyncQSState == null) {
			String deviceId = fClient.substring(fClient.indexOf("_") + 1);
			String deviceType = fClient.substring(0, fClient.indexOf("_"));
			String userName = DSYDatabase.getSingleInstance().getClientByDeviceIdType(deviceId, deviceType).getName();
			fCLSyncQSState = new CLSyncQSState(this, fSubscription, deviceId, userName);
			fCLSyncQSState.setClient(fClient);
			fCLSyncQSState.setBuckets(fBuckets);
		}
		return fCLSyncQSState;
	}

	/**
	 * Inserts the action as a row of the table's staging table: CLIENT, OP, the subscribed columns
	 * (named with a "$" suffix) and SWVER. A row already staged for the same key, version and
	 * client (duplicate key, as on recovery) is left as it is.
	 */
	public void execute(JdbcAction action, RDbTableInfo tableInfo, CLCandidate iCandidate, boolean convertInsertToUpdate)
		throws com.ibm.db2ess.cl.CLCandidateException {
		String stagingTable;
		try {
			stagingTable = DSYDatabase.getSchema() + "." + TableMapper.get(tableInfo.getDbInfo().getName(),
				tableInfo.getTargetSchemaName(), tableInfo.getTargetTableName()).getStagingTableName();
		} catch (SessionMonitorException sme) {
			throw new com.ibm.db2ess.cl.CLCandidateException(iCandidate, sme.toString(), sme);
		}
		Vector cols = tableInfo.getSubscribedColumns();
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(stagingTable).append(" (CLIENT,OP");
		StringBuffer marks = new StringBuffer("?,?");
		for (int i = 0; i < cols.size(); i++) {
			sql.append(',').append(((RDbColumnInfo) cols.elementAt(i)).getName("$"));
			marks.append(",?");
		}
		sql.append(",SWVER) VALUES (").append(marks).append(",?)");
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("StagingTableActionOutputIterator", "execute", null, sql.toString());

		char verb = action.getVerb();
		if (verb == StagingTable.Op.INSERT && (convertInsertToUpdate || fConvertInsertToUpdate))
			verb = StagingTable.Op.UPDATE;
		PreparedStatement pStmt = null;
		try {
			pStmt = fConnection.prepareStatement(sql.toString());
			pStmt.setString(1, fClient);
			pStmt.setString(2, String.valueOf(verb));
			for (int i = 0; i < cols.size(); i++) {
				RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
				setPreparedStatmentData(pStmt, col.getType(), i + 3, action.getValueForColumn(col), col.getName(), col.getScale());
			}
			pStmt.setInt(cols.size() + 3, fSWVersion);
			pStmt.execute();
		} catch (SQLException se) {
			if (se.getErrorCode() != -803 && !"23505".equals(se.getSQLState()))
				throw new com.ibm.db2ess.cl.CLCandidateException(iCandidate, se.toString(), se);
		} finally {
			try { if (pStmt != null) pStmt.close(); } catch (SQLException ignore) {}
		}
	}

	/**
	 * Binds one column value by its JDBC type; null binds SQL NULL of that type.
	 */
	protected void setPreparedStatmentData(PreparedStatement pStmt, short colJdbcType, int index, Object colData,
		String colName, int colScale) throws SQLException {
		if (colData == null) {
			pStmt.setNull(index, colJdbcType);
			return;
		}
		switch (colJdbcType) {
			case Types.TIMESTAMP:
				pStmt.setTimestamp(index, (Timestamp) colData);
				break;
			case Types.TIME:
				pStmt.setTime(index, (Time) colData);
				break;
			case Types.DATE:
				pStmt.setDate(index, (Date) colData);
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				pStmt.setString(index, colData.toString());
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				pStmt.setBytes(index, (byte[]) colData);
				break;
			default:
				pStmt.setObject(index, colData, colJdbcType, colScale);
		}
	}
}
