package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.ResultSet;

/**
 * RDbTableInfo for DPropr subscriptions, adding the change data table name read from
 * ASN.IBMSNAP_REGISTER on the mirror database.
 */
public class DB2TableInfo extends RDbTableInfo {
	/** Name of the changed data table */
	private String changedDataTableName = null;
	/** the name of the source change view */
	private String sourceChangeViewName = null;
    
    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public DB2TableInfo(DB2DbInfo db2DbInfo, RDbTableInfo rdbTableInfo) {
		super(db2DbInfo, rdbTableInfo.getSub_table(), null);

		// Every column is marked subscribed and replicated, with target key set to its primary key
		// flag. The DSY_RDB_SUB_COLUMNS data is applied after these defaults.
		setColumns(rdbTableInfo.getColumns());
		for (int i = 0; i < getColumns().size(); i++) {
			RDbColumnInfo col = (RDbColumnInfo) getColumns().elementAt(i);
			col.setSubscribe(true);
			col.setReplicate(true);
			col.setTargetKey(col.isPrimaryKey());
		}

		initWithDataFromDSY_RDB_SUB_COLUMNS();
		// only does its work if a connection to the mirror database can be retrieved
		initChangedDataTableName();
	}

	/**
	 * init the changed data table name.
	 */
	private void initChangedDataTableName() {
		// Opens its own mirror connection and shuts it down at the end. If the connect fails, the
		// name stays null.
		DSYDatabase db = getDbInfo().getSubscription().getObjectAsDPropr().getMirrorAs().connect();
		if (db == null) {
			if (DSYUtilities.tracingError()) {
				DSYUtilities.traceError(getClass().getName(), "initChangedDataTableName", "failed to connect to mirror database " + db);
			}
			if (db != null)
				db.shutdown();
			return;
		}
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(), "initChangedDataTableName", null);
		}
		DSYDatabaseObject mdobj = null;
		try {
			String sql =
				"SELECT CD_OWNER,CD_TABLE FROM ASN.IBMSNAP_REGISTER WHERE (SOURCE_OWNER="
					+ toSQLStringLiteral(getSub_table().getTarget_schema())
					+ " AND SOURCE_TABLE="
					+ toSQLStringLiteral(getSub_table().getTarget_table())
					+ ")";
			if (DSYUtilities.tracingSQL()) {
				DSYUtilities.traceSQL(getClass().getName(), "initChangedDataTableName", null, sql);
			}
			mdobj = db.execute(sql);
			ResultSet rs = mdobj.getResultSet();
			// Only the first register row is used.
			if (rs != null && rs.next()) {
				String rs1 = rs.getString(1);
				if (rs1 != null)
					rs1 = rs1.trim();
				String rs2 = rs.getString(2);
				if (rs2 != null)
					rs2 = rs2.trim();
				// A null CD_OWNER gives the bare table name; otherwise OWNER.TABLE, e.g. ASN and
				// CD_T1 give "ASN.CD_T1".
				if (rs1 != null) {
					setChangedDataTableName(rs1 + '.' + rs2);
				} else {
					setChangedDataTableName(rs2);
				}
			}
			db.close(mdobj);
		} catch (Exception e) {
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(getClass().getName(), "initChangedDataTableName", e);
			}
		}
		db.close(mdobj);
		db.shutdown();
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(), "initChangedDataTableName", null);
		}
	}

	/**
	 * Returns the value as a quoted SQL string literal.
	 */
	private static String toSQLStringLiteral(String value) {
		// Embedded quotes are doubled: O'Neil becomes 'O''Neil'. A null value becomes 'null' via
		// String.valueOf.
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Returns changed data table name.
	 * @return String
	 */
	public String getChangedDataTableName() {
		return changedDataTableName;
	}

	/**
	 * Sets changed data table name.
	 * @param param
	 */
	public void setChangedDataTableName(String param) {
		changedDataTableName = param;
	}

	/**
	 * Returns changed data view name.
	 * @return String
	 */
	public String getSourceChangeViewName() {
		return sourceChangeViewName;
	}

	/**
	 * Sets changed data view name.
	 * @param param
	 */
	public void setSourceChangeViewName(String param) {
		sourceChangeViewName = param;
	}

}
