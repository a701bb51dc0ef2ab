package com.ibm.mobileservices.xmlscripting;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DB2IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.DominoJdbcMaster;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTypeMappingsProperties;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.exceptions.ColumnAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.DomainSQLException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableDoesNotExistException;
import com.ibm.db2ess.metadata.factory.TableFactory;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.sub.UploadSub;
import com.ibm.db2ess.metadata.util.TableName;
import com.ibm.db2ess.sync.ImmeSyncEngine;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds subscription metadata in the repository from elements of an XML script, checking each
 * choice against the live master database first.
 */
class DBAccess implements XMLToolStrings {

	/**
	 * Wrong configuration of the subscription/application defined in the xml
	 * document causes this exception.
	 */
	static class DatabaseSchemaException extends XMLScriptException {
		DatabaseSchemaException(String msg, Node node) {
			super(msg, node, null);
		}
	}

	/**
	 * Signals that the source table has no primary key
	 */
	static class NoPrimaryKeyException extends DatabaseSchemaException {
		NoPrimaryKeyException(String msg, Node node) {
			super(msg, node);
		}

	}

	/**
	 * Initializes the DProprSub objects <code>Master</code> and
	 * <code>Mirror</code> (must exist within a repository)
	 */
	void initReplSub(Connection con, DProprSub rSub, Node updatesNode)
			throws XMLScriptItemDoesNotExistException, SQLException {
		NodeList items = updatesNode.getChildNodes();
		int count = items.getLength();
		for (int i = 0; i < count; i++) {
			Node aNode = items.item(i);
			// Whitespace text and comment children are skipped, so only element children are
			// matched by name.
			if (aNode.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String xmlFieldName = aNode.getNodeName();
			if ("MasterDb".equals(xmlFieldName)) {
				String database = getValue(aNode);
				// The database name is the element text, but system and instance come from
				// attributes of the enclosing updates node.
				String system = getAttrib(updatesNode, "MasterSystem");
				String instance = getAttrib(updatesNode, "MasterInstance");

				Domain replMaster = MetaDataFactory.getMasterFactory()
						.getReplMaster(con, system, instance, database);
				check("X_DprMastId", replMaster, new Object[] { system,
						instance, database }, updatesNode);
				// The lookup above only yields an id; the full Master is then read again by that
				// id before being attached to the subscription.
				Master m = MetaData.getMasterById(con, replMaster
						.getId());
				((RDbSub) rSub).setMaster(m);
			} else if ("MirrorDb".equals(xmlFieldName)) {
				String database = getValue(aNode);
				Mirror m = MetaDataFactory.getMirrorFactory()
						.getReplMirror(con, database);
				check("X_DprMirrId", m, database, updatesNode);
				m = MetaData.getMirrorById(con, ((Domain) m).getId());
				((RDbSub) rSub).setMirror(m);
			} else if ("TargetDb".equals(xmlFieldName)) {
				((RDbSub) rSub).setTargetDatabase(getValue(aNode));
			} else if ("ApplyQualifier".equals(xmlFieldName)) {
				rSub.setApplyQualifier(getValue(aNode));
			}
		}
	}

	private void verifyColDataTypes(Connection mastCon, String srcDriver,
			List tables) throws Exception {
		RDbTypeMappingsProperties mappings = RDbTypeMappingsProperties
				.getSingleInstance();
		int count = tables.size();
		for (int i = 0; i < count; i++) {
			RDbTableInfo tableInfo = (RDbTableInfo) tables.get(i);
			// validate filter
			String err;
			// Each table's filter is checked against the master before any column is looked at, so
			// a bad filter is reported even when the types would pass.
			if ((err = tableInfo.validateWhere_clause_MasterToMirror(mastCon)) != null)
				throw new Exception(err);
			RDbColumnInfo[] cols = tableInfo.getColumns();
			int colNum = cols.length;
			// A table with no columns at all is rejected, even if every other table is valid.
			if (colNum == 0)
				throw new Exception("Table "
						+ ((SubTable) tableInfo).getTargetSchema() + '.'
						+ ((SubTable) tableInfo).getTargetTable()
						+ " has no columns associated with it.");
			for (int j = 0; j < colNum; j++) {
				// Only columns marked for replication need a supported type; the rest are not
				// checked.
				if (!cols[j].isReplicate())
					continue;
				// The type mapping is applied to the result of cloneIt(), not to the column stored
				// in the table.
				RDbColumnInfo colInfo = (RDbColumnInfo) cols[j].cloneIt();
				colInfo = mappings.mapUnsupported(colInfo, srcDriver);
				if (!colInfo.isTypeSupported()) {
					throw new Exception(Messages.getText(Messages.DSYT012E,
							new String[] { colInfo.getName(),
									colInfo.getTypeName() }));
				}
			}
		}
	}

	private void traceMetaDataProps(Connection con) {
		try {
			DatabaseMetaData md = con.getMetaData();
			if (DSYUtilities.tracingInfo()) {
				final String methodName = "traceMetaDataProps";
				DSYUtilities.traceInfo("DBAccess", methodName, "Driver name="
						+ md.getDriverName());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"Driver version=" + md.getDriverVersion());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"Database Product name="
								+ md.getDatabaseProductName());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"Database Product version="
								+ md.getDatabaseProductVersion());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"supportsMixedCaseIdentifiers="
								+ md.supportsMixedCaseIdentifiers());
				DSYUtilities
						.traceInfo("DBAccess", methodName,
								"supportsMixedCaseQuotedIdentifiers="
										+ md
												.supportsMixedCaseQuotedIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesLowerCaseIdentifiers="
								+ md.storesLowerCaseIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesUpperCaseIdentifiers="
								+ md.storesUpperCaseIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesMixedCaseIdentifiers="
								+ md.storesMixedCaseIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesLowerCaseQuotedIdentifiers="
								+ md.storesLowerCaseQuotedIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesUpperCaseQuotedIdentifiers="
								+ md.storesUpperCaseQuotedIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesMixedCaseQuotedIdentifiers="
								+ md.storesMixedCaseQuotedIdentifiers());
			}
		} catch (Exception e) {
			DSYUtilities.traceException("DBAccess", "traceMetaDataProps", e);
		}
	}

	/**
	 * Gets and releases one connection to prove the master is reachable; the returned DSYDatabase
	 * is used later for real work.
	 */
	private DSYDatabase checkMasterConnectionForSub(Master ds, String subName)
			throws Exception {
		// Connect to the database to make sure that it is active.
		DSYDatabase mdb = ((DataSource) ds).connect();
		// A failed connect and a null connection produce the same message.
		if (mdb == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMast2",
					((DataSource) ds).getDatabase(), subName));
		Connection con = mdb.getConnection();
		if (con == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMast2",
					((DataSource) ds).getDatabase(), subName));
		traceMetaDataProps(con);
		mdb.releaseConnection(con);
		return mdb;
	}

	private DSYDatabase checkMirrorConnectionForSub(Mirror ds, String subName)
			throws Exception {
		// Connect to the database to make sure that it is active.
		DSYDatabase mdb = ((DataSource) ds).connect();
		if (mdb == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMirr2",
					((DataSource) ds).getDatabase(), subName));
		Connection con = mdb.getConnection();
		if (con == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMirr2",
					((DataSource) ds).getDatabase(), subName));
		traceMetaDataProps(con);
		mdb.releaseConnection(con);
		return mdb;
	}

	/**
	 * Insert a Upload subscription into the repository.
	 */
	public void insertUploadSub(Connection con, Element uploadSub)
			throws XMLScriptException, SQLException {
		String subName = getAttrib(uploadSub, "Name");
		String mastName = getAttrib(uploadSub, "MasterDb", "");
		String mastDriver = getAttrib(uploadSub, "MasterDriver", "");
		try {
			Master master = MetaDataFactory.getMasterFactory().getJdbcMaster(
					con, mastName, mastDriver);
			check("X_JdbcMastId", master, new Object[] { mastName, mastDriver },
					uploadSub);
			onSendBackMessage(StrUtil.getTextMessage("X_UpdtCtlDb", subName));
			// createSub runs only after the master lookup and its check, so an unknown master is
			// reported first.
			UploadSub uSub = (UploadSub) this.createSub(con, uploadSub);
			((RDbSub) uSub).setMaster(master);
			DSYDatabase masterDb = checkMasterConnectionForSub(master,
					((Domain) uSub).getName());
			NodeList includeTables = uploadSub.getElementsByTagName("AddTable");
			// 0: include the tables as new ones
			initTables(con, includeTables, uploadSub, uSub, null, 0);
			Connection masterCon = null;
			try {
				masterCon = masterDb.getConnection();
				// validate the table filters and column data types against the master
				verifyColDataTypes(masterCon,
						((DataSource) master).getDriver(), Arrays
								.asList(((RDbSub) uSub).getTables()));
			} // end of try
			finally {
				// Runs even when getConnection or validation throws; masterCon is still null if
				// getConnection failed.
				masterDb.release(masterCon);
			} // end of finally
			((JdbcSub) uSub).insert(con);
			// The repository rows are committed before ImmeSyncEngine.setup, so setup only sees a
			// subscription that is already stored.
			con.commit();
			ImmeSyncEngine.setup(uSub);
		} catch (TableAlreadyExistsException ex) {
			con.rollback();
			String msg = StrUtil.getTextMessage("X_TblEx", ((DomainSQLException) ex)
					.getDomain().getName());
			onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
		} catch (ColumnAlreadyExistsException ex) {
			con.rollback();
			String msg = StrUtil.getTextMessage("X_ColEx", ((DomainSQLException) ex)
					.getDomain().getName());
			onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
		} catch (SubscriptionAlreadyExistsException ex) {
			con.rollback();
			String msg = StrUtil.getTextMessage("X_SubEx");
			onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
		} catch (SQLException ex) {
			con.rollback();
			String msg;
			// DB2 reports a duplicate key as error code -803; here it is reported as an existing
			// subscription rather than a generic insert failure.
			if (ex.getErrorCode() == -803) {
				msg = StrUtil.getTextMessage("X_SubEx");
				onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
			} else {
				msg = StrUtil.getTextMessage("X_InsSub");
				onException(new XMLScriptException(msg, uploadSub, ex));
			}
		} catch (DatabaseSchemaException ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"),
					uploadSub, ex));
		} catch (Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_InsSub"), uploadSub,
					ex));
		}
	}

	void excludeTablesFromSub(Connection con, NodeList excludeTables,
			RDbSub rdbSub) throws SQLException, XMLScriptException {
		Element table = null;
		int tCount = excludeTables.getLength();
		for (int k = 0; k < tCount; k++) {
			table = (Element) excludeTables.item(k);
			String schema = getAttrib(table, "TargetSchema", "");
			String tableName = getAttrib(table, "TargetTable", "");

			Debug.print("Want to remove table with name: schema=" + schema
					+ ", table=" + tableName);
			Debug.print("Tables of this subscription are: "
					+ DSYUtilities.toCompareString(rdbSub.getTables()));

			// The names are tried first as written, then unescaped, because the stored names may
			// differ in case or quoting.
			RDbTableInfo t = rdbSub.getTable(schema, tableName);
			if (t == null) {
				// we might use wrong case there, unescape the name and try
				// again
				IdentifierStringHandler identifierHandler = new DB2IdentifierStringHandler();
				if (schema != null)
					schema = identifierHandler.unescape(schema);
				if (tableName != null)
					tableName = identifierHandler.unescape(tableName);
				t = rdbSub.getTable(schema, tableName);
			}
			// A table that is not in the subscription is ignored with a debug message, not treated
			// as an error.
			if (t != null) {
				rdbSub.removeTable(t);
				Debug.print("Removed table " + t.getName()
						+ " from subscription " + ((Domain) rdbSub).getName());
			} else {
				Debug.print("Table " + tableName
						+ " is not found in subscription " + ((Domain) rdbSub).getName()
						+ ". Ignoring request to remove table.");
			}
		}
	}

	/**
	 * actionType 0 adds the tables to the subscription, actionType 2 alters
	 * tables that the subscription already has.
	 */
	private void initTables(Connection con, NodeList tables, Element sub,
			RDbSub rdbSub, List mirrorOnlyIndexes, int actionType)
			throws Exception {
		// An empty table list is an error for both action types.
		if (tables.getLength() == 0) {
			throw new Exception(Messages.getText(
					Messages.DSYT013E, new String[] { ((Domain) rdbSub).getName() }));
		}
		// get list of available tables for this master
		DataSource master = rdbSub.getTableDataSource();
		IdentifierStringHandler identifierHandler = master
				.getIdentifierStringHandler();
		DSYDatabase masterDb = null;
		Connection masterConn = null;
		DatabaseMetaData metaData = null;
		try {
			masterDb = master.connect();
			masterConn = masterDb.getConnection();
			// Without a connection metaData stays null; then the availability and primary key
			// checks are skipped, and loadColumns receives null.
			if (masterConn != null) {
				metaData = masterConn.getMetaData();
			}
			Map availableTables = master.getMapOfAvailableTables(metaData);

			TableFactory tableFactory = rdbSub.getTableFactory();
			int n = tables.getLength();
			for (int j = 0; j < n; j++) {
				Element table = (Element) tables.item(j);
				// Target names are upper-cased before the lookup, so lookups do not depend on the
				// case used in the script.
				String targetSchema = getAttrib(table, "TargetSchema", "")
						.toUpperCase();
				String targetTable = getAttrib(table, "TargetTable", "")
						.toUpperCase();
				RDbTableInfo rdbTable = rdbSub.getTable(
						targetSchema, targetTable);
				if (actionType == 0) {
					// Adding a table the subscription already has fails with
					// TableAlreadyExistsException.
					if (rdbTable != null)
						throw new TableAlreadyExistsException(Messages
								.getText(Messages.DSYT015E, new String[] {
										((SubTable) rdbTable)
												.getFullSourceTableName(),
										((Domain) rdbSub).getName() }));
					rdbTable = tableFactory.createTable();
					rdbSub.addTable(rdbTable);
					((SubTable) rdbTable).setOrder(rdbSub.getTables().length
							- 1);

					Debug
							.print("Adding table "
									+ ((SubTable) rdbTable)
											.getFullSourceTableName()
									+ " to subscription "
									+ ((Domain) rdbSub).getName());
					onSendBackMessage(Messages.getText(Messages.DSYT014I, new String[] {
							targetSchema + '.' + targetTable, ((Domain) rdbSub).getName() }));
				} else if (actionType == 2) {
					if (rdbTable == null)
						throw new XMLScriptItemDoesNotExistException(Messages
								.getText(Messages.DSYT016E, new String[] {
										targetSchema + '.' + targetTable,
										((Domain) rdbSub).getName() }), table,
								null);
					// For an alter, everything below reads its attributes and child lists from the
					// first nested Table element, not from the outer element.
					NodeList list = table.getElementsByTagName("Table");
					table = (Element) list.item(0);
					onSendBackMessage(Messages.getText(Messages.DSYT017I, new String[] {
							((SubTable) rdbTable).getFullSourceTableName(),
							((Domain) rdbSub).getName() }));
				} else {
					throw new IllegalArgumentException("actionType must be"
							+ " TABLE_ACTION_TYPE_INCLUDE"
							+ " or TABLE_ACTION_TYPE_ALTER");
				}
				initTable(con, rdbTable, rdbSub, identifierHandler, table);
				String sourceSchema;
				String sourceTable;
				// Non-DPropR subscriptions look up the source by its source names.
				if (!((Sub) rdbSub).isTypeDPropR()) {
					sourceSchema = ((SubTable) rdbTable).getSourceSchema();
					sourceTable = ((SubTable) rdbTable).getSourceTable();
				} else {
					// DPropR subscriptions look up the source by the target names
					sourceSchema = ((SubTable) rdbTable)
							.getTargetSchema();
					sourceTable = ((SubTable) rdbTable).getTargetTable();
				}
				TableName tableName = null;
				if (metaData != null) {
					tableName = new TableName(sourceSchema, sourceTable);
					Object aTable = availableTables.get(tableName);
					// A miss may only mean the cached table list is stale, so it is reloaded once
					// before the table is declared missing.
					if (aTable == null) {
						// re-read the list as the table might have been
						// created since it was loaded
						master.reloadTables(metaData);
						availableTables = master
								.getMapOfAvailableTables(metaData);
						aTable = availableTables.get(tableName);
						if (aTable == null)
							throw new TableDoesNotExistException(tableName
									.fullName(), master.getDatabase());
					}
					// A Domino JDBC master is exempt from the primary key requirement.
					if (!(master instanceof DominoJdbcMaster)
							&& !hasPrimaryKey(metaData, null, sourceSchema, sourceTable)) {
						throw new NoPrimaryKeyException(StrUtil.getTextMessage("X_TblNtPK",
								tableName.fullName()), table);
					}
				}
				Debug.print("Initialized Table; Target Schema: "
						+ ((SubTable) rdbTable).getTargetSchema()
						+ "  Target Table: "
						+ ((SubTable) rdbTable).getTargetTable());
				// Columns are loaded from the master only for new tables; altered tables keep
				// their existing columns and only apply the add and remove lists.
				if (actionType != 2) {
					rdbTable.loadColumns(con, rdbSub.getColumnFactory(),
							metaData);
				}
				NodeList includeCols = table.getElementsByTagName("AddColumn");
				if (actionType == 2) {
					NodeList excludeCols = table
							.getElementsByTagName("RemoveColumn");
					if (excludeCols.getLength() > 0)
						excludeColumnsFromTable(con, excludeCols, rdbTable);
					if (includeCols.getLength() > 0)
						includeColumnsIntoTable(con, includeCols, rdbTable,
								identifierHandler);
				} else {
					// New tables always go through includeColumnsIntoTable, even with an empty
					// AddColumn list.
					includeColumnsIntoTable(con, includeCols, rdbTable,
							identifierHandler);
				}
				// Runs after all column adds and removes, so key sequences cover only the final
				// column set.
				rdbTable.initKeySequenceForPkColumns();
				NodeList includeIndices = table.getElementsByTagName("AddIndex");
				// Index removal applies only to alters; index additions below apply in both modes.
				if (actionType == 2) {
					NodeList excludeIndices = table
							.getElementsByTagName("RemoveIndex");
					if (excludeIndices.getLength() > 0)
						excludeIndexes(con, excludeIndices, rdbTable);
				}
				if (includeIndices.getLength() > 0)
					includeIndexes(con, includeIndices, rdbTable, rdbSub
							.getIndexFactory(), mirrorOnlyIndexes);
				NodeList includeCustomLogicList = table
						.getElementsByTagName("AddCustomLogic");
				if (actionType == 2) {
					NodeList excludeCustomLogicList = table
							.getElementsByTagName("RemoveCustomLogic");
					// Include and exclude lists for custom logic are compared by their Name
					// attribute before anything is removed.
					checkIncludeExcludeConflicts(includeCustomLogicList,
							excludeCustomLogicList, "Name");
					if (excludeCustomLogicList.getLength() > 0)
						excludeCustomLogics(con, excludeCustomLogicList,
								rdbTable);
				}
				if (includeCustomLogicList.getLength() > 0)
					includeCustomLogics(con, includeCustomLogicList, rdbTable);
			} // end of for ( j )
			// Tables are reordered once, after every table has been added or altered.
			rdbSub.setTables(com.ibm.db2ess.metadata.util.Util.orderTables(rdbSub.getTables()));
		} finally {
			// Released only when both the DSYDatabase and the connection were obtained.
			if (masterDb != null && masterConn != null)
				masterDb.release(masterConn);
		}
	}
}
