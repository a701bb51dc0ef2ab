/*
 * Holds the JDBC side of a subscription: a master and a mirror datasource, a target database name
 * and a list of subscribed tables. refresh reads the DSY.jdbc_subscriptions row keyed by the
 * parent's id to rebuild master, mirror and target database. It then builds one
 * SubscriptionJdbcSubTable per replication subtable, using metadata from the master's connection.
 * insertJs and updateJs write that row back through a Context-driven SQLExecute, and the lookup
 * methods walk the subtable list to find RDbTableInfo by full source or target name. Inside the
 * server, getSubscriptionRDbSubTables caches its result until the next refresh.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;

import common.Context;
import common.SQLExecute;

import java.sql.ResultSet;
import java.util.Vector;

public class SubscriptionJdbc extends SubscriptionRDb
{
	private RDbInfo rdbInfo;
	private String target_database;
	private SubscriptionJdbcMaster jdbcMaster = null;
	private SubscriptionJdbcMirror jdbcMirror = null;

	/**
	 * Read once at construction; it decides whether the table-list cache is ever reused.
	 */
	private boolean isRunningInServer;
	/**
	 * Cached result of getSubscriptionRDbSubTables; null forces a rebuild, and refresh resets it
	 * to null.
	 */
	private Vector constantVectorOfTables;

	public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

	public SubscriptionJdbc()
	{
		this(null);
	}

	public SubscriptionJdbc(Subscription aParent)
	{
		rdbInfo = null;
		target_database = "";
		jdbcMaster = null;
		jdbcMirror = null;

		DSYDatabase.getSingleInstance();
		isRunningInServer = DSYDatabase.isRunningInServer();
		constantVectorOfTables = null;

		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(getClass().getName(), new Object[]{aParent});

		// The parent, when given, is linked to this object here. Master and mirror start as
		// fresh objects until refresh loads the stored ones.
		setParent(aParent);
		if (aParent != null)
			aParent.setObject(this);
		setMaster(new SubscriptionJdbcMaster(this));
		setMirror(new SubscriptionJdbcMirror(this));
		// fall back to the default JDBC adapter id when none is set
		String id = aParent == null ? "" : aParent.getAdapter_id();
        // A null parent gets no default, because the id is then "" but the assignment is skipped;
        // a parent whose id is already set keeps it.
        if(aParent != null && (id == null || id.length() == 0))
        {
            aParent.setAdapter_id("00000000000000000000000002");
        }
     
	}

	public SubscriptionJdbc cloneIt()
	{
		// The clone is built on the same parent, so its constructor calls setObject with the clone
		// and relinks the parent to it. Master and mirror are cloned, while the subtables are
		// handed to setSubtables as they are.
		SubscriptionJdbc obj = new SubscriptionJdbc(getParent());
		obj.setMaster(getMasterAs().cloneIt());
		obj.setMirror(getMirrorAs().cloneIt());
		obj.setTarget_database(getTarget_database());
		obj.setSubtables(getSubscriptionJdbcSubTables());
		return obj;
	}

	public void refresh()
	{
		// Without a parent nothing is loaded, since both queries key on its id. The order matters:
		// master and mirror must be loaded before initSub_tables connects through the master. The
		// cache is cleared last so the next getSubscriptionRDbSubTables sees the new tables.
		if (getParent() != null)
		{
			getJdbc_subscriptions();
			Vector v = SubscriptionRDbSubTable.getRepl_sub_tables(getParent());
			initSub_tables(v);
			constantVectorOfTables = null;
		}
	}

	private void initSub_tables(Vector st)
	{
		// The list is emptied first, so an invalid or unreachable master leaves no tables rather
		// than stale ones.
		setSubtables(new Vector());
		if (getMasterAs() != null && getMasterAs().isValid())
		{
			DSYDatabase db = getMasterAs().connect();
			if (db != null && db.isConnected())
			{
        		DSYDatabaseObject mdobj = null;
        		try
        		{
            		// One metadata object serves every subtable. An exception on any table ends
            		// the loop, keeps the tables added so far and is only traced.
            		mdobj = db.getDatabaseMetaData();
            		for (int i = 0; i < st.size(); i++)
            		{
            			SubscriptionRDbSubTable srst = (SubscriptionRDbSubTable) st.elementAt(i);
            		    if (DSYUtilities.tracingInfo())
            		    {
            		        DSYUtilities.traceInfo(getClass().getName(), "initSub_tables",
            		                "create new RDbTableInfo instance: metadata=" + mdobj.getMetaData()
            		                + "; schema.table=" + srst.getSource_schema() + "." + srst.getSource_table());
            		    }
            			RDbTableInfo table = new RDbTableInfo(getParent().getRDbInfo(), srst, mdobj.getMetaData(), srst.getSource_schema(), srst.getSource_table());
            			table.initWithDataFromDSY_RDB_SUB_COLUMNS();
            			getSubscriptionJdbcSubTables().addElement(new SubscriptionJdbcSubTable(table));
            		}
        		}
        		catch (Exception e)
        		{
					if (DSYUtilities.tracingException())
						DSYUtilities.traceException(getClass().getName(), "initSub_tables", e);
        		}
        		// The metadata object is closed whether or not the loop threw.
        		db.close(mdobj);
			}
		}
	}

	private void getJdbc_subscriptions()
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "getJdbc_subscriptions", null);

		DSYDatabase dsyDatabase = DSYDatabase.getSingleInstance();
		DSYDatabaseObject databaseObject = null;
		final String sql = "select jdbc_master_id,jdbc_mirror_id,target_database from DSY.jdbc_subscriptions " + DSYUtilities.whereId("SUBSCRIPTION_ID", getParent().getId(), false);
		try
		{
			databaseObject = dsyDatabase.execute(sql);
			ResultSet rs = databaseObject.getResultSet();
			// Only the first matching row is read; the columns are trimmed because fixed-width
			// values may carry trailing blanks.
			if (rs != null && rs.next())
			{
				String rs1 = rs.getString(1);
				if (rs1 != null)
					rs1 = rs1.trim();
				String rs2 = rs.getString(2);
				if (rs2 != null)
					rs2 = rs2.trim();
				String rs3 = rs.getString(3);
				if (rs3 != null)
					rs3 = rs3.trim();

				// Master and mirror are replaced only when a row exists; otherwise the fresh
				// objects from the constructor remain.
				setMaster(new SubscriptionJdbcMaster(this, rs1, false));
				setMirror(new SubscriptionJdbcMirror(this, rs2, false));
				setTarget_database(rs3);
			}
		}
		catch (Exception e)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(getClass().getName(), "getJdbc_subscriptions", e);
		}
		dsyDatabase.close(databaseObject);

		// Each datasource loads its own details even when no row was found, and even after a
		// failed query.
		if (getMaster() != null)
			getMasterAs().refresh();
		if (getMirror() != null)
			getMirrorAs().refresh();

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "getJdbc_subscriptions", null);
	}

	public void insertJs(Context context)
	{
		// TARGET_DATABASE is not part of this insert; updateTarget_database writes it with a
		// separate update.
		String sql = "INSERT INTO DSY.JDBC_SUBSCRIPTIONS" + " (" + "SUBSCRIPTION_ID" + "," + "JDBC_MASTER_ID" + "," + "JDBC_MIRROR_ID" + ") VALUES(";
		sql = sql + getParent().getSQLId() + ',';
		sql = sql + getMasterAs().getSQLId() + ',';
		// A null or empty mirror id is written as SQL NULL instead of a quoted empty string.
		if (getMirrorAs().getId() == null || getMirrorAs().getId().equals(""))
			sql = sql + "null";
		else
			sql = sql + getMirrorAs().getSQLId();
		sql = sql + ')';

		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc", "insertJs", null, sql);

		context.setSQL(sql);
		SQLExecute execute = new SQLExecute(context);
		execute.run();
	}

	public void updateTarget_database(Context context, String aValue)
	{
		// The value is quoted here because updateJs places aValue into the statement as given.
		updateJs(context, "TARGET_DATABASE", String.valueOf(getSQLTarget_database(aValue)));
	}

	private void updateJs(Context context, String aField, String aValue)
	{
		// aField and aValue go in as written, so callers must pass a ready SQL literal; the row is
		// chosen by the parent's SQL id.
		String sql = "UPDATE DSY.JDBC_SUBSCRIPTIONS SET " + aField + " = " + aValue + " WHERE" + "(SUBSCRIPTION_ID=" + getParent().getSQLId() + ')';
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc", "updateJs", null, sql);

		context.setSQL(sql);
		SQLExecute execute = new SQLExecute(context);
		execute.run();
	}

	public Vector getAllRDbTableInfo()
	{
		// The result keeps the subtable order, with one RDbTableInfo per subtable, and each
		// element is cast without a type check.
		Vector tables = getSubscriptionJdbcSubTables();
		int size = tables.size();
		Vector v = new Vector(size);
		for (int i = 0; i < size; i++)
		{
			SubscriptionJdbcSubTable sjst = (SubscriptionJdbcSubTable) tables.elementAt(i);
			v.addElement(sjst.getTableInfo());
		}
		return v;
	}

	public RDbTableInfo getRDbTableInfo(final String tname)
	{
		final Vector v = getAllRDbTableInfo();
		// Returns the first exact, case-sensitive match on the full source name, or null when none
		// matches.
		for (int i = 0; i < v.size(); i++)
		{
			final RDbTableInfo t = (RDbTableInfo) v.elementAt(i);
			if (t.getFullSourceTableName().equals(tname))
				return t;
		}
		return null;
	}

	public RDbTableInfo getRDbTableInfoByFullTargetTableName(final String tname)
	{
		// Same search as getRDbTableInfo, but matching the full target table name.
		Vector v = getAllRDbTableInfo();
		for (int i = 0; i < v.size(); i++)
		{
			RDbTableInfo t = (RDbTableInfo) v.elementAt(i);
			if (t.getFullTargetTableName().equals(tname))
				return t;
		}

		return null;
	}

	public String getSQLTarget_database()
	{
		return getSQLTarget_database(getTarget_database());
	}

	public static String getSQLTarget_database(String s)
	{
		return DSYUtilities.quote(s, true);
	}

	public Vector getRDbSub_tables()
	{
		Vector tables = getSubscriptionJdbcSubTables();
		int size = tables.size();
		Vector v = new Vector(size);
		for (int i = 0; i < size; i++)
		{
			Object obj = tables.elementAt(i);
			// Elements that are not SubscriptionJdbcSubTable are skipped here rather than cast.
			if (obj instanceof SubscriptionJdbcSubTable)
			{
				SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable) obj;
				v.addElement(st.getTableInfo().getSub_table());
			}
		}
		return v;
	}

	public boolean isPut()
	{
		// True only when the master has an id and there is either no mirror or a mirror without an
		// id; a missing master or master id gives false.
		if (getMasterAs() != null && getMasterAs().getId() != null)
		{
			if (getMirrorAs() == null || getMirrorAs().getId() == null)
				return true;
		}
		return false;
	}

	public String toCompareString()
	{
		// Only the target database takes part in change detection; a null value becomes the text
		// "null;".
		return "" + target_database + ';';
	}

	public boolean isChanged(SubscriptionJdbc sub)
	{
		// Comparing against null always counts as a change.
		if (sub == null)
			return true;
		return !toCompareString().equals(sub.toCompareString());
	}

	public RDbInfo getRDbInfo()
	{
		return rdbInfo;
	}

	public void setRDbInfo(RDbInfo param)
	{
		rdbInfo = param;
	}

	public SubscriptionJdbcMaster getMasterAs()
	{
		return jdbcMaster;
	}

	public void setMaster(SubscriptionJdbcMaster param)
	{
		jdbcMaster = param;
	}

	public SubscriptionJdbcMirror getMirrorAs()
	{
		return jdbcMirror;
	}

	public void setMirror(SubscriptionJdbcMirror param)
	{
		jdbcMirror = param;
	}

	public String getTarget_database()
	{
		return target_database;
	}

	public void setTarget_database(String param)
	{
		target_database = param;
	}

	public Vector getSubscriptionRDbSubTables()
	{
	    // inside the server the table list is built once per refresh and reused
	    if (isRunningInServer && constantVectorOfTables != null)
	        return constantVectorOfTables;
	    
		// Outside the server, or after refresh has cleared the cache, the list is rebuilt from the
		// current subtables.
		Vector v = new Vector();
		Vector t = getSubtables();
		int size = t.size();
		for (int i = 0; i < size; i++)
		{
			SubscriptionJdbcSubTable jst = (SubscriptionJdbcSubTable) t.elementAt(i);
			v.addElement(jst.getSubscriptionRDbSubTable());
		}
		
		// The list is stored even outside the server, but it is read back only when
		// isRunningInServer was true at construction.
		constantVectorOfTables = v;
		return v;
	}

	public Vector getSubscriptionJdbcSubTables()
	{
		return getSubtables();
	}

	public SubscriptionDatasourceObject getMaster()
	{
		// getMaster and getMirror return the typed fields under the base-class type that
		// getJdbc_subscriptions checks for null.
		return getMasterAs();
	}

	public SubscriptionDatasourceObject getMirror()
	{
		return getMirrorAs();
	}
}
