/*
 * Models a subscription that replicates relational tables from a master data source to a mirror
 * database, and manages its life cycle against a control database. Loading looks up the master and
 * mirror by their byte ids and reads the subscription's table rows. When asked to populate, it
 * also checks each table against the source catalog and loads its columns, indexes and custom
 * logic. create and edit block the mirror (edit also blocks the subscription), write control rows
 * through insert or update, then call createTables and dropTables to set up or tear down triggers,
 * replication tables and lookup filtering on the mirror. They roll back and unblock on failure.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.dsylog.CtrlDBLogger;
import com.ibm.db2ess.engines.mdsp.SyncRecoveryEngine;
import com.ibm.db2ess.lf.LookupFiltering;
import com.ibm.db2ess.metadata.CustomLogic;
import com.ibm.db2ess.metadata.DataLevelProvider;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.ROMirrorTableSuffix;
import com.ibm.db2ess.metadata.datasrc.TableHolder;
import com.ibm.db2ess.metadata.exceptions.CannotBlockMirrorException;
import com.ibm.db2ess.metadata.exceptions.CannotBlockSubscriptionException;
import com.ibm.db2ess.metadata.exceptions.CannotCleanJoinFilterException;
import com.ibm.db2ess.metadata.exceptions.CannotCleanMirrorException;
import com.ibm.db2ess.metadata.exceptions.CannotCleanSourceException;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.exceptions.CannotInstantiateCustomLogicClassException;
import com.ibm.db2ess.metadata.exceptions.CannotReplicateException;
import com.ibm.db2ess.metadata.exceptions.CannotSetupJoinFilterException;
import com.ibm.db2ess.metadata.exceptions.CannotSetupMirrorException;
import com.ibm.db2ess.metadata.exceptions.CannotSetupSourceException;
import com.ibm.db2ess.metadata.exceptions.TableDoesNotExistException;
import com.ibm.db2ess.metadata.factory.ColumnFactory;
import com.ibm.db2ess.metadata.factory.IndexFactory;
import com.ibm.db2ess.metadata.factory.TableFactory;
import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.TableName;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.ReplicationTableMgr;
import com.ibm.db2ess.repl.TriggerReplicationEngine;
import com.ibm.db2ess.utils.Debug;
import com.ibm.mobileservices.adapter.rdb.filterparser.FilterParser;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The subscription is its own RDbInfo, so its tables get this object as their database info and
 * read the mirror's connection settings through the delegating getters further down.
 */
public abstract class RDbSub extends Sub implements TableHolder, RDbInfo {
	private static final String CLASSNAME = RDbSub.class.getSimpleName();

	/**
	 * Byte ids of the master and mirror. setMaster and setMirror keep them in step with master_
	 * and mirror_, and they are null when those are null. loadMasterMirrorAndTables hex-encodes
	 * them to look the data sources up.
	 */
	protected byte[] masterId_;
	protected byte[] mirrorId_;

	protected Master master_;
	protected Mirror mirror_;

	protected String targetDatabase_ = "";

	/**
	 * Replaced as a whole array by setTables, addTable and removeTable rather than edited in
	 * place; starts as the shared empty array.
	 */
	RDbTableInfo[] tables_ = Util.EMPTY_TABLE_INFO_ARRAY;
	/**
	 * Set true when a populating loadTables finishes, even after an error, or once getTables has
	 * tried its lazy load. While it is false and tables_ is empty, getTables loads from the
	 * control database.
	 */
	protected boolean tablesAreLoaded_ = false;

	protected RDbInfo rdbInfo_;
	/**
	 * Lists of RDbTableInfo computed by update: tables to set up on the mirror and tables to tear
	 * down. Each update resets them to empty lists first, and edit and createTables read them
	 * afterwards.
	 */
	protected List addedTables_ = Collections.EMPTY_LIST;
	protected List removedTables_ = Collections.EMPTY_LIST;

	/**
	 * Get the master to which this subscription is attached.
	 */
	public Master getMaster() {
		return master_;
	}

	/**
	 * Get the mirror to which this subscription is attached.
	 */
	public Mirror getMirror() {
		return mirror_;
	}

	/**
	 * Loads the subscription's master, mirror and tables from the control DB.
	 * Will associate the sub with it's master and mirror.
	 */
	public void loadMasterMirrorAndTables(Connection con, boolean populate) throws SQLException {
		// Without a byte id there is nothing to look up, so the method returns and leaves master,
		// mirror and tables unchanged.
		if (byteId_ == null) {
			return;
		}
		// Master and mirror are looked up by the hex form of the stored ids. setMaster and
		// setMirror then refresh the ids from the loaded objects, so a lookup that returns null
		// clears the id.
		Master master = MetaData.getMasterById(con, DSYUtilities.toHex(getMasterId()));
		setMaster(master);

		Mirror mirror = MetaData.getMirrorById(con, DSYUtilities.toHex(getMirrorId()));
		setMirror(mirror);

		// Tables load after master and mirror are set, because loadTables takes its table factory
		// and data source from the master and table suffixes from the mirror.
		loadTables(con, populate);
		// We will add the subscriptions to the parents.

		if (getTables().length == 0) {
			Debug.print("RDbSub " + getName() + " has no tables.");
		}
		// The sub is registered with the master unconditionally and with the mirror only when one
		// was found.
		master.includeSub(this);
		if (mirror != null) {
			mirror.includeSub(this);
		}
	}

	@Override
	public boolean isTypeRDb() {
		return true;
	}

	/**
	 * Get the target database
	 */
	public String getTargetDatabase() {
		return targetDatabase_;
	}

	/**
	 * Set the Target Database
	 * @param targetDatabase
	 */
	public void setTargetDatabase(String targetDatabase) {
		targetDatabase_ = StrUtil.trim(targetDatabase);
	}

	/**
	 * Set the master to which this subscription belongs to.
	 */
	public void setMaster(Master master) {
		master_ = master;
		// Deriving the id from the object means getMasterId always matches the stored master;
		// passing null clears both.
		masterId_ = (master == null ? null : master.getByteId());
	}

	/**
	 * Set the mirror to which this subscription will replicate.
	 */
	public void setMirror(Mirror mirror) {
		mirror_ = mirror;
		mirrorId_ = (mirror == null ? null : mirror.getByteId());
	}

	/**
	 * Load the tables for this subscription
	 */
	public void loadTables(Connection con, boolean populate) throws SQLException {

		Debug.print("Loading tables of subscription: " + getName());
		Connection metaDataConn = null;
		DatabaseMetaData metaData = null;
		DSYDatabase tableMetaDataHolderDb = null;
		// With populate true, the master's database is connected only to read JDBC
		// DatabaseMetaData for checking tables and loading columns. A connection failure is logged
		// as DSYG027E and stored in lastError instead of thrown, which leaves metaDataConn and
		// metaData null.
		DataSource ds = getTableDataSource();
		if (populate) {
			tableMetaDataHolderDb = ds.connect();
			if (tableMetaDataHolderDb != null) {
				metaDataConn = tableMetaDataHolderDb.getConnection();
				if (metaDataConn == null) {
					String[] msgArgs = { tableMetaDataHolderDb.getJdbcServer(), getName()};
					String msg = Messages.getText(Messages.DSYG027E, msgArgs);
					CtrlDBLogger.log(Messages.DSYG027E, msgArgs, null, name_, msgArgs[0]);
					DSYUtilities.traceError(CLASSNAME, "loadTables", msg);
					lastError = new SQLException(msg);
				} else {
					metaData = metaDataConn.getMetaData();
				}
			} else {
				String[] msgArgs = { ds.getDatabase(), getName()};
				String msg = Messages.getText(Messages.DSYG027E, msgArgs);
				CtrlDBLogger.log(Messages.DSYG027E, msgArgs, null, name_, msgArgs[0]);
				DSYUtilities.traceError(CLASSNAME, "loadTables", msg);
				lastError = new SQLException(msg);
			}
		} else
			Debug.print("RDbSub " + getName () + " will use lazy loading for table columns.");

		// We load tables only when requested.
		if (populate) {
			// With populate false none of this block runs, so tables_ and tablesAreLoaded_ stay
			// untouched. That is the path getTables takes for its lazy load, which therefore fills
			// in master and mirror but leaves tables_ as it was.
			PreparedStatement tablesStmt = null;
			ResultSet tablesRS = null;

			TableFactory factory = getTableFactory();

			List tables = new ArrayList();

			try {
				// Rows come back ordered by the stored order column, then by target schema and
				// table. The running counter below numbers them 1, 2, 3 in that sequence.
				tablesStmt =
					con.prepareStatement(
						"select "
							+ "t.subscription_id, "
							+ "t.target_schema, "
							+ "t.target_table, "
							+ "t.source_schema, "
							+ "t.source_table, "
							+ "t.deleteauth, "
							+ "t.insertauth, "
							+ "t.selectauth, "
							+ "t.updateauth, "
							+ "t.where_clause, "
							+ "t.id, "
							+ "t.where_clause2, "
							+ "t.order, "
							+ "t.encrypt, "
							+ "t.tablespace, "
							+ "t.joinfilter, "
							+ "t.source_tablespace "
							+ "from dsy.repl_sub_tables as t "
							+ "where t.subscription_id=? "
							+ "order by t.order, t.target_schema, t.target_table for read only");
				// The single parameter is this subscription's byte id.
				tablesStmt.setBytes(1, this.byteId_);
				tablesRS = tablesStmt.executeQuery();
				// Map keyed by TableName of the tables the master reports. An empty map only draws
				// a warning, but every table row then fails the existence check below and ends up
				// in lastError.
				Map availableTables = ds.getMapOfAvailableTables(metaData);
				if (availableTables.size() == 0)
					DSYUtilities.traceWarning(
						CLASSNAME,
						"loadTables",
						"List of tables in source is empty. It may be that source database is not accessible.");
				// tSuffix stays null unless a mirror connection is obtained, and tables then get
				// no mirror table suffix. Mirror connection failures go to lastError and do not
				// stop the load.
				ROMirrorTableSuffix tSuffix = null;
				if (getMirror() != null) {
					DataSource mirror = getMirror();
					DSYDatabase mirrDb = mirror.connect();
					Connection mirrCon = null;
					try {
						if (mirrDb != null) {
							mirrCon = mirrDb.getConnection();
							if (mirrCon == null) {
								String[] msgArgs = { mirror.getDatabase(), getName()};
								String msg = Messages.getText(Messages.DSYG027E, msgArgs);
								CtrlDBLogger.log(Messages.DSYG027E, msgArgs, null, name_, msgArgs[0]);
								DSYUtilities.traceError(CLASSNAME, "loadTables", msg);
								lastError = new SQLException(msg);
							} else {
								tSuffix = new ROMirrorTableSuffix(true, mirrCon);
							}
						} else {
							String[] msgArgs = { mirror.getDatabase(), getName()};
							String msg = Messages.getText(Messages.DSYG027E, msgArgs);
							CtrlDBLogger.log(Messages.DSYG027E, msgArgs, null, name_, msgArgs[0]);
							DSYUtilities.traceError(CLASSNAME, "loadTables", msg);
							lastError = new SQLException(msg);
						}
					} catch (SQLException ex) {
						DSYUtilities.traceException(CLASSNAME, "loadTables", ex);
						lastError = ex;
					} finally {
						if (mirrDb != null) {
							// The mirror connection is released here, before any table asks
							// tSuffix for a suffix.
							mirrDb.release(mirrCon);
						}
					}

				}

				// The counter starts at 1 and each row takes the next value; three rows get 1, 2
				// and 3. The finally block later renumbers them from 0.
				int order = 1;

				while (tablesRS.next()) {
					RDbTableInfo table = factory.createTable();

					// Reads the row's columns starting at offset 0 of the result set.
					table.construct(tablesRS, 0);

					TableName tableName;
					// DProprSub tables are checked against the data source by their target schema
					// and table, other subscriptions by source schema and table.
					if (this instanceof DProprSub)
						tableName = new TableName(table.getTargetSchema(), table.getTargetTable());
					else
						tableName = new TableName(table.getSourceSchema(), table.getSourceTable());

					try {
						// On a miss the data source's table list is reloaded and checked again, so
						// a table created since the map was built is still found. A second miss
						// stores TableDoesNotExistException in lastError, but the table is still
						// added below.
						if (!availableTables.containsKey(tableName)) {
							// Refresh the list of available tables and check again.
							ds.reloadTables(metaData);
							availableTables = ds.getMapOfAvailableTables(metaData);
							if (!availableTables.containsKey(tableName)) {
								DSYUtilities.traceInfo(
								    CLASSNAME,
								    "loadTables",
								    "List of tables are: " + DSYUtilities.toString(availableTables.keySet().iterator ()));
								throw new TableDoesNotExistException(table.getFullSourceTableName(), getTableDataSource().getDatabase());
							}
						}
					} catch (TableDoesNotExistException e1) {
						DSYUtilities.traceException(CLASSNAME, "loadTables", e1);
						lastError = e1;
					}

					// Mark the child as known to someone
					table.setParentSub(this);

					// getRDbInfo returns this sub, so the table reaches connection settings
					// through the mirror-delegating getters.
					table.setDbInfo(getRDbInfo());
					table.setOrder(order);

					// Custom logic of the table
					table.loadCustomLogic(con);

					//Mirror Table Stuff
					if (tSuffix != null) {
						// Asks the suffix for this table's target schema and name, with null as
						// the third argument.
						table.setMirrorTableSuffix(tSuffix.getSuffix(table.getTargetSchema(), table.getTargetTable(), null));
					}
					// Columns, control-database data and indexes are loaded only when the metadata
					// connection opened; otherwise these three steps are skipped for every table.
					if (metaDataConn != null) {
						table.loadColumns(con, this.getColumnFactory(), metaData);

						table.initWithDataFromControlDb(con);

						table.loadIndexes(con);

					} ;
					Debug.print(table.getFullSourceTableName() + " Table columns count is: " + table.getColumns().length);
					tables.add(table);
					order++; //keep order updated
				}

				// impose the tables on the subscription.
				{
					// tables_ is replaced only after the whole result set was read. An exception
					// in the loop leaves the previous tables_ in place.
					setTables(tables);
				}

			} catch (Exception ex) {
				// Failures raised inside this try, SQL errors included, become a DSYG029E
				// SQLException stored in lastError rather than thrown.
				Debug.print("Error: " + ex.getMessage());
				DSYUtilities.traceException("RDbSub", "loadTables", ex);
				lastError =
					new SQLException(
						Messages.getText(Messages.DSYG029E, new String[] { getName(), ex.getMessage()}));
			} finally {
				if (tableMetaDataHolderDb != null)
					tableMetaDataHolderDb.releaseConnection(metaDataConn);
				Util.close(tablesRS);
				Util.close(tablesStmt);

				// Runs even after a failure. It renumbers tables_ from 0 by array position,
				// overwriting the 1-based order set in the loop, and marks the tables as loaded so
				// getTables does not retry.
				setTableOrders();
				tablesAreLoaded_ = true;
			}
		}
	}
	/**
	 *Insert the given tablelist for this subscription.
	 */
	public void associateTables(Connection conn, List tables) throws SQLException {
		// setParentSub runs before each insert, so every table knows its owning sub when it writes
		// itself. Tables go in list order; an SQLException from one insert propagates and leaves
		// the rest uninserted, and committing or rolling back is left to the caller.
		Debug.print("Inserting Tables of Sub: " + getName());
		Debug.print("Number of tables being inserted: " + tables.size());

		int n = tables.size();

		for (int i = 0; i < n; ++i) {
			RDbTableInfo t = (RDbTableInfo) tables.get(i);
			t.setParentSub(this);
			t.insert(conn);
		}
	}

	/**
	 *Delete the given tablelist for this subscription.
	 */
	public void disassociateTables(Connection conn, List tables) throws SQLException {
		// Deletes each table in list order; an SQLException stops the loop, and the caller owns
		// the transaction.
		Debug.print("Deleting Tables of Sub: " + getName());
		Debug.print(tables.toString());

		int n = tables.size();

		for (int i = 0; i < n; ++i) {
			RDbTableInfo t = (RDbTableInfo) tables.get(i);
			t.delete(conn);
		}
	}

	/**
	 * Get the master related information
	 */
	public byte[] getMasterId() {
		return masterId_;
	}

	/**
	 * Get the mirror related information
	 */
	public byte[] getMirrorId() {
		return mirrorId_;
	}

	/**
	 * Picks the engine class name from the master's driver. Any exception, including one from a
	 * null master, is traced and the method returns null.
	 */
	public String getReplicationEngineClassName() {
		try {
			return (com
				.ibm
				.db2ess
				.repl
				.TriggerReplicationEngine
				.getReplicationEngineClassName(
					getMaster().getDriver()));
		} catch (Exception ex) {
			DSYUtilities.traceException(CLASSNAME, "getReplicationEngineClassName", ex);
			return null;
		}
	}

	/**
	 * Get tables associated with this subscription
	 */
	public RDbTableInfo[] getTables() {
		// Lazy load with double-checked locking. The flag is set before loading because
		// loadMasterMirrorAndTables calls getTables again on the same thread; that reentrant call
		// then sees the flag and returns tables_ instead of recursing. Once the flag is set, an
		// empty table list returns without taking the lock.
		if ((tables_.length == 0)
			&& !tablesAreLoaded_) {
			synchronized (this) {
				if (!tablesAreLoaded_) { // Should check again.
					tablesAreLoaded_ = true;
					Connection con = null;
					try {
						// Uses its own connection from MetaDataFactory and loads with populate
						// false. SQL errors are only traced, and whatever tables_ holds is
						// returned.
						con = MetaDataFactory.getConnection();
						loadMasterMirrorAndTables(con,false);
					} catch (SQLException ex) {
						DSYUtilities.traceException(CLASSNAME, "getTables", ex);
					} finally {
						MetaDataFactory.release(con);
						tablesAreLoaded_ = true;
					}

				}
			}
		}
		return tables_;
	}

	/**
	 * Get the table with the given schema and tablename
	 */
	public RDbTableInfo getTable(String schemaName, String tableName) {
		// Both parts must be non-empty. They are joined with a dot, so ("S", "T") looks up "S.T".
		if ((schemaName == null)
			|| (tableName == null)
			|| (schemaName.length() == 0)
			|| (tableName.length() == 0))
			return null;
		else
			return getTable(schemaName + '.' + tableName);
	}

	/**
	 * Get the table with the given schematablename
	 */
	public RDbTableInfo getTable(String schematableName) {
		// Returns the first table, in tables_ order, whose bare target table name or full target
		// name equals the argument. "T" matches a table T in any schema, "S.T" only the one in
		// schema S. getTables may trigger a lazy load.
		if ((schematableName == null) || (schematableName.length() == 0))
			return null;

		RDbTableInfo[] tables = getTables();

		RDbTableInfo table = null;
		for (int i = 0, n = tables.length; i < n; ++i) {
			table = tables[i];
			if (table.getTargetTable().equals(schematableName)
				|| table.getFullTargetTableName().equals(schematableName)) {
				return table;
			}
		}

		return null;
	}

	/**
	 * Set the tables for a subscription
	 */
	public void setTables(RDbTableInfo[] tables) {
		tables_ = tables;
	}

	/**
	 * null becomes the shared empty array. Otherwise every element must be an RDbTableInfo, or
	 * toArray throws ArrayStoreException.
	 */
	public void setTables(List tables) {
		if (tables == null) {
			tables_ = Util.EMPTY_TABLE_INFO_ARRAY;
		} else {
			setTables((RDbTableInfo[]) tables.toArray(new RDbTableInfo[tables.size()]));
		}
	}

	public RDbInfo getRDbInfo() {
		return this;
	}

	/**
	 * Reads tables_ directly, so it never triggers a lazy load; each table appends its own add-XML
	 * at the given indent.
	 */
	protected void appendTablesXML(StringBuffer buff, int indent) {
		for (int i = 0; i < tables_.length; i++) {
			tables_[i].getAddXML(buff, indent);
		}
	}
	/**
	 * support the addition of tables. ( used in the UI)
	 */
	public void addTable(RDbTableInfo t) {
		// null is ignored. The table is attached to this sub and appended via Util.grow; its order
		// is set only when setTableOrders runs, for example in insert or update.
		if (t == null)
			return;
		t.setParentSub(this);
		t.setDbInfo(this);
		setTables((RDbTableInfo[]) Util.grow(tables_, t));
	}

	/**
	 * used in UI
	 */
	public void removeTable(RDbTableInfo t) {
		if (t != null) {
			// Finds the table's index with Util.find and removes by position through the overload
			// below.
			int index = Util.find(tables_, t);
			removeTable(index);
		}
	}

	/**
	 * used in UI
	 */
	public void removeTable(int index) {
		setTables((RDbTableInfo[]) Util.remove(tables_, index));
	}

	/**
	 * All four factory and data-source accessors return the master, which also serves as the table
	 * data source.
	 */
	public TableFactory getTableFactory() {
		return getMaster();
	}

	public ColumnFactory getColumnFactory() {
		return getMaster();
	}

	public IndexFactory getIndexFactory() {
		return getMaster();
	}

	public DataSource getTableDataSource() {
		return getMaster();
	}

	/**
	 * Reads each table's id and data level for one subscription; the single parameter is the
	 * subscription id.
	 */
	static final String SQL_LOAD_TABLES_DATA_LEVELS_BY_SUB = "select t.id, t.data_level from dsy.repl_sub_tables t where t.subscription_id=?";

	public String getChildDataLevelSQL() {
		return SQL_LOAD_TABLES_DATA_LEVELS_BY_SUB;
	}

	/**
	 * The tables serve as the data level providers, so this may trigger getTables' lazy load.
	 */
	public DataLevelProvider[] getDataLevelProviders() {
		return getTables();
	}

	public boolean isCachedValid() {
		return true;
	}

	/**
	 * The RDbInfo getters from here on answer with the mirror's settings, which tables receive
	 * through getRDbInfo. Each one needs a mirror to be set.
	 */
	public String getDatabaseName() {
		return getMirror().getDatabaseName();
	}

	public String getDriver() {
		return getMirror().getDriver();
	}

	public String getPassword() {
		return getMirror().getPassword();
	}

	public RDbSub getSub() {
		return this;
	}

	public int getSyncWindow() {
		return getMirror().getSyncWindow();
	}

	public String getUserid() {
		return getMirror().getUserid();
	}

	/**
	 * Returns true because the RDbInfo this sub provides describes the mirror.
	 */
	public boolean isMirror() {
		return true;
	}

	public String getDatabaseUrl() {
		return getMirror().getDatabaseUrl();
	}

	public String getDatabase() {
		return getMirror().getDatabase();
	}

	/**
	 * Writes the subscription row through Sub.insert, then numbers the tables 0 onwards by
	 * position and inserts each one. With no tables, only the subscription row is written.
	 */
	public void insert(Connection conn) throws SQLException {
		super.insert(conn);
		if (tables_.length > 0) {
			setTableOrders();
			associateTables(conn, Arrays.asList(tables_));
		}
	}
	/**
	 * Order equals array index, starting at 0; three tables get 0, 1 and 2.
	 */
	public void setTableOrders() {
		int n = tables_.length;
		for (int i = 0; i < n; i++)
			tables_[i].setOrder(i);
	}
	/**
	 * Update back to the control database.
	 *
	 * This update will insert table data as well. also is responsible for deleting tables data
	 * associated with the existing subscription.
	 */
	public void update(Connection conn) throws SQLException {
		// The change lists are cleared first, so a failure partway through leaves empty lists
		// rather than those of an earlier update.
		addedTables_ = Collections.EMPTY_LIST;
		removedTables_ = Collections.EMPTY_LIST;

		Debug.print("Updating Subscription: " + getName());
		// Load the stored state of this subscription to find the table changes.
		setTableOrders();
		// The stored subscription is read before super.update writes the new values, so the diffs
		// below compare against what the control database held.
		RDbSub oldSub = (RDbSub) MetaDataFactory.getSubFactory().getSubById(conn, id_, true);

		super.update(conn);

		// Tables are matched by name. Names only in the new list are added, names only in the old
		// list are removed, and names in both are update candidates. For new {A,B} and old {B,C}:
		// added {A}, removed {C}, candidates {B}.
		List addedTables = Util.diff(tables_, oldSub.getTables(), Domain.comparatorByName);

		List removedTables = Util.diff(oldSub.getTables(), tables_, Domain.comparatorByName);
		List updatedTables = Util.intersect(tables_, oldSub.getTables(), Domain.comparatorByName);

		ArrayList oldTablesThatAreUpdated = new ArrayList(updatedTables.size());

		// might possibly update
		RDbTableInfo[] oldTables = oldSub.getTables(); // old state of tables.
		ArrayList reallyUpdatedTables = new ArrayList(updatedTables.size());
		for (int i = 0; i < updatedTables.size(); i++) {
			RDbTableInfo t = (RDbTableInfo) updatedTables.get(i);

			String tableId = t.getId();
			if (tableId == null) {
				DSYUtilities.traceWarning(CLASSNAME, "update", "Updated table ID is null.");
				// A table with a null id is skipped; the tables after it are still compared.
				continue;
			}
			// Each candidate is paired with the old table that has the same id. Equal compare
			// strings mean nothing is written. A change that needs drop and re-create puts the old
			// copy on the removed list and the new copy on the added list; any other change is
			// updated in place.
			for (int j = 0; j < oldTables.length; j++) {
				if (tableId.equals(oldTables[j].getId())) {
					// only update if something has changed.
					if (!t.toCompareString().equals(oldTables[j].toCompareString())) {
						// Should the table be dropped and then created?
						if (t.isDropReCreateRequired(oldTables[j])) {
							reallyUpdatedTables.add(t);
							oldTablesThatAreUpdated.add(oldTables[j]);
						} else {
							t.update(conn, oldTables[j]);
						}
					}
					// Stops at the first old table with a matching id.
					break;
				}
			}
		}

		// since all updates for tables that doesnot require drop create has already completed during the t.update, these are new tables.
		removedTables.addAll(oldTablesThatAreUpdated);
		// Removals are written before additions, so a re-created table's old row is deleted before
		// its new one is inserted.
		disassociateTables(conn, removedTables);
		addedTables.addAll(reallyUpdatedTables);
		associateTables(conn, addedTables);

		// Kept for edit and createTables, which use them to tear down and set up mirror objects
		// and to decide when to request replication.
		addedTables_ = addedTables;
		removedTables_ = removedTables;
	}

	public String toStringVerbose() {
		// Capacity is 1024 characters per entry of tables_; three tables start at 3072. The loop
		// then uses getTables, which may lazily load a different count.
		StringBuffer sb = new StringBuffer(tables_.length * 1024);
		synchronized (sb) {
			sb.append(toString());
			sb.append(" \r\n{");

			RDbTableInfo[] tables = getTables();
			for (int i = 0, j = tables.length; i < j; ++i) {
				if (i > 0) {
					sb.append(",\r\n");
				}

				sb.append("\tTABLEINFO(");
				sb.append(tables[i]);
				sb.append(';');
				sb.append(tables[i].toStringVerbose());
				sb.append(")\r\n\t{\r\n");

				RDbColumnInfo[] cols = tables[i].getColumns();
				for (int k = 0, l = cols.length; k < l; ++k) {
					if (k > 0) {
						sb.append(",\r\n");
					}
					sb.append("\t\tCOLUMNINFO(");
					sb.append(cols[k]);
					sb.append(';');
					sb.append(cols[k].toStringVerbose());
					sb.append(')');
				}
				sb.append("\r\n\t}");
			}

			sb.append("\r\n}");

			return sb.toString();
		}
	}

	/**
	 * Steps run in this order: verify custom logic, block the mirror, insert control rows,
	 * register with master and mirror, then create the mirror objects. Non-SQL exceptions reach
	 * the caller as an SQLException carrying only the message, after conn is rolled back.
	 */
	public void create(
		Connection conn,
		ProgressListener l)
		throws
			SQLException,
			CannotConnectToDatabaseException,
			CannotReplicateException,
			CannotBlockMirrorException,
			CannotSetupSourceException,
			CannotSetupMirrorException,
			CannotSetupJoinFilterException {
		// Set only after block returns, so finally unblocks only a mirror that this call blocked.
		boolean blockedMirr = false;
		try {
			if (DSYUtilities.tracingEntry())
				DSYUtilities.traceEntry(CLASSNAME, "create", new Object[] { conn, l });
			if (l == null)
				l = Util.simpleProgressListener;
			// be sure to quiesce the mirr db before any updates happen during the create process.
			verifyCustomLogicsForTables(getTables());
			l.onSendBackMessage(Messages.getText(Messages.DSYG014I, new String[] { getMirror().getDatabase()}));
			getMirror().block();
			blockedMirr = true;

			l.onSendBackMessage(Messages.getText(Messages.DSYG015I, null));

			insert(conn);

			getMaster().includeSub(this);
			getMirror().includeSub(this);

			// 1. Setup Source DB
			// 2. Setup Mirr. Databases
			// 3. EITHER :commit source and exit. Let replication occur.
			//    OR: request replication right here.
			Connection mirrCon = null;
			try {
				DSYDatabase mirrDb = getMirror().connect();
				if (mirrDb == null)
					throw new CannotConnectToDatabaseException(getMirror());
				mirrCon = mirrDb.getConnection();
				if (mirrCon == null)
					throw new CannotConnectToDatabaseException(getMirror());
				try {
					// !blockUntilRepl_ decides whether createTables requests replication itself.
					createTables(conn, mirrCon, getTables(), l, !blockUntilRepl_);
				} finally {
					if (mirrDb != null) {
						mirrDb.release(mirrCon);
					}
				}
			} catch (Exception ex) {
				// If anything in mirror setup fails, the just-inserted subscription is deleted and
				// the deletion committed, so it persists despite the rollback in the outer catch.
				delete(conn);
				conn.commit();
				throw (ex);
			}
		} catch (SQLException ex) {
			conn.rollback();
			DSYUtilities.traceException(CLASSNAME, "create", ex);
			throw ex;
		} catch (Exception ex) {
			conn.rollback();
			DSYUtilities.traceException(CLASSNAME, "create", ex);
			throw new SQLException(ex.getMessage());
		} finally {
			// At this point ensure the mirror came out of the blocked state.
			if (blockedMirr) {
				// A failure to unblock is only traced, so it cannot replace the exception already
				// on its way to the caller.
				try {
					if (l != null) {
						l.onSendBackMessage(Messages.getText(Messages.DSYG016I, new String[] { getMirror().getDatabase()}));
					}
					getMirror().unblock();
				} catch (SQLException e) {
					DSYUtilities.traceException(CLASSNAME, "edit", e);
				}
			}

			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "create", new Object[] { conn, l });
		}
	}

	protected void verifyCustomLogics(CustomLogic[] cl) throws SQLException {
		// Only enabled entries are checked. A CLException from getCustomLogicPolicy becomes
		// CannotInstantiateCustomLogicClassException for that entry, and the first failure ends
		// the check.
		for (int i = 0; i < cl.length; i++) {
			try {
				if (cl[i].isEnabled())
					cl[i].getCustomLogicPolicy();
			} catch (CLException e) {
				throw new CannotInstantiateCustomLogicClassException(cl[i]);
			}
		}
	}

	protected void verifyCustomLogicsForTables(RDbTableInfo[] tables) throws SQLException {
		// Checks every table's custom logic in array order and stops at the first failure.
		for (int i = 0; i < tables.length; i++) {
			verifyCustomLogics(tables[i].getCustomLogic());
		}
	}

	protected void verifyJoinFilters(List tables) throws SQLException {
		// A table's filter is parsed when its own setting is 1, or when it is 2 and the global
		// DSYGdflt property RowFilter.OutOfScope.Delete is 1 (default 0). So with global 1 and
		// table 2 it parses, with global 0 and table 2 it skips, and table 1 always parses.
		boolean global_RowFilter_OutOfScope_Delete = DSYPropertiesInstance.getSingleInstance().getInt("DSYGdflt", "RowFilter.OutOfScope.Delete", 0) == 1 ? true : false;
		for (int i = 0; i < tables.size(); i++) {
			RDbTableInfo rst = (RDbTableInfo) tables.get(i);
			int table_RowFilter_OutOfScope_Delete = rst.getJoinFilter();
			if ((table_RowFilter_OutOfScope_Delete == 1)
				|| (global_RowFilter_OutOfScope_Delete && (table_RowFilter_OutOfScope_Delete == 2))) {
				String filter = rst.getWhereClauseMirrorToTarget();
				// Blank filters are skipped. Any Throwable from parsing becomes an SQLException
				// with the same message.
				if (filter != null && !filter.trim().equals("")) {
					try {
						FilterParser parser = new FilterParser(filter, getMirror().getUserid());
						parser.filter();
					} catch (Throwable exc) {
						DSYUtilities.traceException(CLASSNAME, "verifyJoinFilters", exc);
						throw new SQLException(exc.getMessage());
					}
				}
			}
		}
	}
	/**
	 * Create new tables.
	 *
	 * Sets up the triggers (JDBC subscriptions), the replication tables and
	 * the lookup filtering on the mirror, then commits and optionally
	 * requests replication. On failure the completed steps are rolled back.
	 */
	protected void createTables(
		Connection conn,
		Connection mirrCon,
		RDbTableInfo[] tablesToCreate,
		ProgressListener l,
		boolean replicate)
		throws
			Exception,
			CannotSetupMirrorException,
			CannotSetupSourceException,
			CannotSetupJoinFilterException {

		if (l == null)
			l = Util.simpleProgressListener;
		// Mirror table suffixes are cleared on every table before setup begins.
		for (int i = 0; i < tablesToCreate.length; i++)
			tablesToCreate[i].setMirrorTableSuffix(null);
		// Filters are checked before any source or mirror change, so a bad filter fails with
		// nothing to undo.
		verifyJoinFilters(Arrays.asList(tablesToCreate));

		// Counts completed setup steps: triggers (JDBC subs only), replication tables and lookup
		// filtering each add one. The step catches lower it for whatever they drop themselves, and
		// the outer catch uses it to choose its cleanups.
		int progressLevel = 0;

		try {
			// progressLevel 0
			if (isTypeJdbc()) {
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(
						CLASSNAME,
						"createTables",
						"Setting up triggers for subscription " + getName());
				l.onSendBackMessage(Messages.getText(Messages.DSYG020I));
				// The cast relies on isTypeJdbc being true only for JdbcSub instances.
				TriggerReplicationEngine.createSubscription((JdbcSub) this, Arrays.asList(tablesToCreate));
				progressLevel++;
			}

			// From now on, we will have to roll back triggers along with others

			// progressLevel 1
			try {
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(
						CLASSNAME,
						"createTables",
						"Setting up replication tables for subscription " + getName());
				l.onSendBackMessage(Messages.getText(Messages.DSYG021I));
				ReplicationTableMgr.setup(mirrCon, getMirror().getDatabase(), Arrays.asList(tablesToCreate));
				progressLevel++;
			} catch (Exception ex) {
				// If replication tables fail, triggers already created are dropped. The method
				// then throws CannotSetupMirrorException, which the outer catch handles with the
				// lowered progressLevel.
				DSYUtilities.traceException(CLASSNAME, "create", ex);
				if (isTypeJdbc()) {
					TriggerReplicationEngine.dropSubscription((JdbcSub) this, Arrays.asList(tablesToCreate));
					progressLevel--;
				}
				throw new CannotSetupMirrorException(this);
			}

			// progressLevel 2
			try {
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(
						CLASSNAME,
						"createTables",
						"Setting up lookup filtering for subscription " + getName());
				l.onSendBackMessage(Messages.getText(Messages.DSYG022I));
				// include join filters.
				LookupFiltering.createSub(mirrCon, this, tablesToCreate);
				progressLevel++;
			} catch (Exception ex) {
				// If lookup filtering fails, the replication tables are dropped, plus the triggers
				// for JDBC subs, before CannotSetupJoinFilterException is thrown.
				ReplicationTableMgr.dropTables(mirrCon, Arrays.asList(tablesToCreate));
				progressLevel--;

				if (isTypeJdbc()) {
					TriggerReplicationEngine.dropSubscription((JdbcSub) this, Arrays.asList(tablesToCreate));
					progressLevel--;
				}

				DSYUtilities.traceException(CLASSNAME, "create", ex);
				throw new CannotSetupJoinFilterException(this);
			}

			// Both connections are committed only after every setup step succeeded.
			conn.commit();
			mirrCon.commit();

			// DONE WITH MASTER AND MIRROR DB.

			// Request replication here only when no tables were removed.
			if (((removedTables_ == null) || (removedTables_.size() == 0)) && replicate) {

				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(CLASSNAME, "createTables", "Requesting replication for mirror " + getMirror().getDatabase());
				}

				if (l != null)
					l.onSendBackMessage(Messages.getText(Messages.DSYG023I));

				// The metadata cache is brought up to date before replication is requested.
				MetaData.updateCacheIfNotUptoDate(conn);
				getMirror().requestReplication(conn);
			}
		} // END OF BIG TRY
		catch (Exception ex) {
			// roll 'em back.
			mirrCon.rollback();
			// After the mirror rollback above, cleanups run on progressLevel thresholds of more
			// than 0, 1 and 2. Each failure is traced so later cleanups still run, and the caller
			// always gets CannotSetupSourceException whatever the cause.
			DSYUtilities.traceException(CLASSNAME, "createTables", ex);
			l.onSendBackMessage(ex.getMessage());

			if (progressLevel > 0) {
				try {
					l.onSendBackMessage(Messages.getText(Messages.DSYG024I));
					LookupFiltering.dropSub(mirrCon, this, tablesToCreate);
				} catch (Exception x) {
					DSYUtilities.traceException(CLASSNAME, "create", x);
				}
			}

			if (progressLevel > 1) {
				try {
					l.onSendBackMessage(Messages.getText(Messages.DSYG025I));
					//remove the replication tables
					ReplicationTableMgr.dropTables(mirrCon, Arrays.asList(tablesToCreate));
				} catch (Exception x) {
					DSYUtilities.traceException(CLASSNAME, "create", x);
				}
			}

			if (isTypeJdbc() && progressLevel > 2) {
				try {
					l.onSendBackMessage(Messages.getText(Messages.DSYG026I));
					TriggerReplicationEngine.dropSubscription((JdbcSub) this, Arrays.asList(tablesToCreate));
				} catch (Exception x) {
					DSYUtilities.traceException(CLASSNAME, "create", x);
				}
			}

			throw new CannotSetupSourceException(this);

		}

		// Tables were removed: request replication after setup has completed.
		if (((removedTables_ != null) && (removedTables_.size() > 0)) && replicate) {

			// When tables were removed, replication is requested here, outside the try, so a
			// failure propagates directly without the cleanups above.
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(CLASSNAME, "createTables", "Requesting replication for mirror " + getMirror().getDatabase());
			}

			if (l != null)
				l.onSendBackMessage(Messages.getText(Messages.DSYG023I));

			MetaData.updateCacheIfNotUptoDate(conn);
			getMirror().requestReplication(conn);
		}
	}

	// Drop the tables in the same way as you created them.
	protected void dropTables(
		Connection conn,
		Connection mirrCon,
		RDbTableInfo[] tablesToDrop,
		ProgressListener l,
		boolean stopOnError)
		throws
			Exception,
			CannotCleanJoinFilterException,
			CannotCleanSourceException,
			CannotCleanMirrorException {

		if (l == null)
			l = Util.simpleProgressListener;

		// Teardown runs in the reverse order of createTables: lookup filtering, replication
		// tables, then triggers for JDBC subs. With stopOnError, a failing step rolls back the
		// mirror, tries to recreate what the earlier steps dropped, and throws an exception
		// specific to that step. Without it, errors are traced and the next step runs.
		try {
			l.onSendBackMessage(Messages.getText(Messages.DSYG024I));
			// A null mirror connection skips both mirror steps, but triggers are still dropped for
			// JDBC subs.
			if (mirrCon != null)
				LookupFiltering.dropSub(mirrCon, this, tablesToDrop);
			else
				DSYUtilities.traceInfo(
					CLASSNAME,
					"dropTables",
					"Skipping mirror cleanup since mirror db is not available.");
		} catch (Exception ex) {
			DSYUtilities.traceException(CLASSNAME, "dropTables", ex);
			if (stopOnError) {
				mirrCon.rollback();
				try {
					LookupFiltering.createSub(mirrCon, this, tablesToDrop);
				} catch (Exception e2) {
					DSYUtilities.traceException(CLASSNAME, "dropTables", e2);
				}
				throw new CannotCleanJoinFilterException(this);
			}
		}

		try {
			l.onSendBackMessage(Messages.getText(Messages.DSYG025I));
			if (mirrCon != null)
				ReplicationTableMgr.dropTables(mirrCon, Arrays.asList(tablesToDrop));
			else
				DSYUtilities.traceInfo(
					CLASSNAME,
					"dropTables",
					"Skipping mirror cleanup since mirror db is not available.");
		} catch (Exception ex) {
			DSYUtilities.traceException(CLASSNAME, "dropTables", ex);
			if (stopOnError) {
				mirrCon.rollback();
				try {
					LookupFiltering.createSub(mirrCon, this, tablesToDrop);
					ReplicationTableMgr.setup(
						mirrCon,
						getMirror().getDatabase(),
						Arrays.asList(tablesToDrop));
				} catch (Exception e2) {
					DSYUtilities.traceException(CLASSNAME, "dropTables", e2);
				}
				throw new CannotCleanMirrorException(this);
			}
		}

		if (isTypeJdbc()) {
			try {
				l.onSendBackMessage(Messages.getText(Messages.DSYG026I));
				// Last step. On failure with stopOnError, lookup filtering and replication tables
				// are set up again, triggers are recreated, and CannotCleanSourceException is
				// thrown.
				TriggerReplicationEngine.dropSubscription((JdbcSub) this, Arrays.asList(tablesToDrop));
			} catch (Exception ex) {
				DSYUtilities.traceException(CLASSNAME, "dropTables", ex);
				if (stopOnError) {
					mirrCon.rollback();
					try {
						LookupFiltering.createSub(mirrCon, this, tablesToDrop);
						ReplicationTableMgr.setup(
							mirrCon,
							getMirror().getDatabase(),
							Arrays.asList(tablesToDrop));
						TriggerReplicationEngine.createSubscription(
							(JdbcSub) this,
							Arrays.asList(tablesToDrop));
					} catch (Exception e2) {
						DSYUtilities.traceException(CLASSNAME, "dropTables", e2);
					}
					throw new CannotCleanSourceException(this);
				}
			}
		}

	}

	public void edit(
		Connection conn,
		ProgressListener l)
		throws
			SQLException,
			CannotConnectToDatabaseException,
			CannotReplicateException,
			CannotBlockMirrorException,
			CannotSetupSourceException,
			CannotSetupMirrorException,
			CannotSetupJoinFilterException,
			CannotCleanSourceException,
			CannotCleanMirrorException,
			CannotCleanJoinFilterException,
			CannotBlockSubscriptionException {
		// The two flags record which blocks this call placed, so finally releases exactly those.
		boolean blockedMirr = false;
		boolean blockedSub = false;
		try {
			{
				if (DSYUtilities.tracingEntry())
					DSYUtilities.traceEntry(CLASSNAME, "edit", new Object[] { conn, l });

				if (l == null)
					l = Util.simpleProgressListener;

				// Refuse to edit an invalid subscription.
				if (!isValid() && (lastError != null)) {
					l.onSendBackMessage(Messages.getText(Messages.DSYG017E, new String[]{ lastError.getMessage()}));
					throw(lastError);
				}
				// Custom logic is checked before anything is blocked, so a bad class fails without
				// touching the subscription or the mirror.
				verifyCustomLogicsForTables(getTables());

				// Lock the sub first.
				l.onSendBackMessage(Messages.getText(Messages.DSYT024I, new String[] { getName ()}));
				// blockSub writes the block even when it returns false, so finally must undo it.
				boolean quiesced = MetaData.blockSub(getId ());
				blockedSub = true;
				if (!quiesced)
					throw(new CannotBlockSubscriptionException(this));
				// wait for the thread to be quiesced.
				if (!BlockMechanism.getSingleInstance (false).isSubscriptionThreadQuiesced (getId ()))
					throw(new CannotBlockSubscriptionException(this));

				// Remember the config level prior to blocking the mirror.
				blockedSub = true;
				// Config level read before the mirror is blocked and the update runs.
				// loadConfigChangeList later compares against it to see whether this edit changed
				// anything.
				int oldConfigLevel = MetaData.updateCacheIfNotUptoDate(conn);

				l.onSendBackMessage(Messages.getText(Messages.DSYG014I, new String[] { getMirror().getDatabase()}));
				getMirror().block();
				blockedMirr = true;

				// Synchronize the mirror before modifying it.
				if (!blockUntilRepl_) {
					getMirror().getDatabaseName();

					// Only when blockUntilRepl_ is false: a recovery run is started on the mirror
					// and replication requested before the update.
					SyncRecoveryEngine engine = new SyncRecoveryEngine();
					engine.init();
					engine.startRecovery(mirror_, false);
					l.onSendBackMessage(Messages.getText(Messages.DSYG018I, new String[] { getMirror().getDatabase()}));
					getMirror().requestReplication(conn);
				}

				getMaster().includeSub(this);
				getMirror().includeSub(this);

				//Errors on the control database or otherwise will be caught and rolled back. (see try-catch)
				l.onSendBackMessage(Messages.getText(Messages.DSYG015I));
				// Fills addedTables_ and removedTables_, which drive the join filter check and the
				// mirror steps below.
				update(conn);

				// Check the join filters of the added tables before the mirror tables are set up.
				verifyJoinFilters(addedTables_);

				// Nothing more to do if the configuration did not change.
				List changes = MetaData.loadConfigChangeList(conn, oldConfigLevel);
				if(changes.size() == 0) {
					DSYUtilities.traceInfo (CLASSNAME, "edit", "No changes were made to subscription "+getName());
					conn.commit ();
					l.onSendBackMessage(Messages.getText(Messages.DSYG019I, new String[] {getName ()}));
					// The return still passes through finally, so the mirror and the subscription
					// are unblocked.
					return;
				}
				Connection mirrCon = null;
				DSYDatabase mirrDb = getMirror().connect();
				if (mirrDb == null)
					throw new CannotConnectToDatabaseException(getMirror());
				try {
					mirrCon = mirrDb.getConnection();
					// Removed tables are dropped with stopOnError true before added ones are
					// created, so a re-created table's old mirror objects go before its new ones.
					if (removedTables_.size() > 0) {
						dropTables(
							conn,
							mirrCon,
							(RDbTableInfo[]) removedTables_.toArray(
								new RDbTableInfo[removedTables_.size()]),
							l,
							true);
					}
					if (addedTables_.size() > 0) {
						createTables(
							conn,
							mirrCon,
							(RDbTableInfo[]) addedTables_.toArray(
								new RDbTableInfo[addedTables_.size()]),
							l,
							!blockUntilRepl_);
					}
					// The mirror is committed first, then updateBlock writes the block state, then
					// the control connection is committed.
					mirrCon.commit();
					updateBlock(conn);
					conn.commit();
				} catch (Exception ex) {
					// Rethrown unchanged to the outer handlers once finally has released the
					// mirror connection.
					throw ex;
				} finally {
					if (mirrDb != null) {
						mirrDb.release(mirrCon);
					}
				}
			}
		} catch (SQLException ex) {
			// The control connection is rolled back on every failure; non-SQL exceptions are
			// wrapped in an SQLException carrying only their message.
			conn.rollback();
			DSYUtilities.traceException(CLASSNAME, "edit", ex);
			throw ex;
		} catch (Exception ex) {
			conn.rollback();
			DSYUtilities.traceException(CLASSNAME, "edit", ex);
			throw new SQLException(ex.getMessage());
		} finally {
			// Try to unblock mirror no matter what has happened (assuming it is blocked).
			if (blockedMirr) {
				try {
					if (l != null)
						l.onSendBackMessage(Messages.getText(Messages.DSYG016I, new String[] {getMirror().getDatabase()}));
					getMirror().unblock();
				} catch (SQLException e) {
					DSYUtilities.traceException(CLASSNAME, "edit", e);
				}
			}
			// The subscription is unblocked only if this call blocked it and isBlock returns
			// false. Failures are traced so they do not replace an exception already thrown.
			if (blockedSub && !isBlock ()) {
				try {
					if (l != null)
						l.onSendBackMessage(Messages.getText(Messages.DSYT025I, new String[] { getName ()}));
					MetaData.unblockSub(id_);
				} catch (Exception e) {
					DSYUtilities.traceException(CLASSNAME, "edit", e);
				}
			}

			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "edit", new Object[] { conn, l });
		}
	}
}
