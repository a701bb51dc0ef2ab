/*
 * Holds one replicated subscription's settings: a master and a mirror data source, a target
 * database name and an apply qualifier, all tied to a parent Subscription. refresh reads these
 * values from DSY.repl_subscriptions, reloads the subtables and then builds the master's
 * subscriptions. insertRs and updateRs write them back through a caller-supplied Context.
 * dropReplicationSubscription deletes the matching rows from replication control tables on the
 * master and mirror databases and drops the mirror's target and changed-data tables. Dialog pages
 * read and change the master and mirror credentials through getMasterAs and getMirrorAs.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.common.DSYDoNotDisplayAgainTextDialog;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.admin.server.DB2TableInfo;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.Messages;

import common.Context;
import common.SQLExecute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import repl.ReplicationSubscription;

public class SubscriptionDPropr extends SubscriptionRDb
{
	private DB2DbInfo db2DbInfo								= null;
	private SubscriptionDProprMaster master					= null;
	private SubscriptionDProprMirror mirror					= null;
	private String target_database							= "";
	private String apply_qualifier							= "";

	public static final String copyrightNotice =
		"Licensed Materials -- Property of Northwind Software\n" +
		"(c) Copyright Northwind Software, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Northwind Software.";

	/**
	 * The no-argument form leaves the parent null, so refresh does nothing until a parent is set.
	 */
	public SubscriptionDPropr()												{this(null);}
	public SubscriptionDPropr(Subscription aParent)
	{
		super();
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{aParent});
		setParent(aParent);
		// A new object always starts with empty master and mirror objects, so getMasterAs and
		// getMirrorAs are non-null unless a setter later clears them.
		setMaster(new SubscriptionDProprMaster(this));
		setMirror(new SubscriptionDProprMirror(this));
	}

	public SubscriptionDPropr cloneIt()
	{
		// The constructor builds default master and mirror objects, and the next two lines replace
		// them with clones of this object's.
		SubscriptionDPropr newst = new SubscriptionDPropr(this.getParent());
		newst.setMaster(this.getMasterAs().cloneIt());
		newst.setMirror(this.getMirrorAs().cloneIt());
        newst.setTarget_database(getTarget_database());
		newst.setApply_qualifier(getApply_qualifier());
		// The subtables Vector is passed as returned by getSubscriptionRDbSubTables, and no copy
		// is made here.
		newst.setSubtables(this.getSubscriptionRDbSubTables());
		return newst;
	}

	public void refresh()
	{
		if (getParent() != null)
		{
			// This has to run first because it may replace the master object, and the id check
			// below reads the replaced one.
			getRepl_subscriptions();
			setSubtables(SubscriptionRDbSubTable.getRepl_sub_tables(this.getParent()));
			// Subscriptions are built only when the stored row gave the master an id.
			if (this.getMasterAs().getId() != null)
				this.getMasterAs().createSubs();
		}
	}
	public ReplicationSubscription getReplicationSubscription()
	{
		return new ReplicationSubscription(getMasterAs().getSubDatabase(), getParent().getName(), getApply_qualifier(),
											getMirrorAs().getDatabase(), getMirrorAs().getDatabase());
	}
	/**
	 * Loads the first repl_subscriptions row for the parent and rebuilds master and mirror from
	 * the stored ids. If no row matches, the current master, mirror and fields stay as they were.
	 */
	private void getRepl_subscriptions()
	{
		Context context = new Context(null);
		Connection db2con = getParent().getDatabase().getConnection(context);
		if (context.getSQLException() != null)
		{
			DSYUtilGUI.handleException(context);
			// The connection is released on this early return as well as at the end, so both paths
			// give it back to the parent database.
			getParent().getDatabase().freeConnection(db2con);
			return;
		}
		String sql = "select repl_master_id,repl_mirror_id,target_database,apply_qualifier";
		sql += " from DSY.repl_subscriptions";
		sql += " where (subscription_id = " + getParent().getSQLId() + ")";
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(getClass().getName(), "getRepl_Subscriptions", null, sql);
		context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
		ResultSet rs = context.getResultSet();
		// A null ResultSet means the query failed, and its error is reported from the context.
		if (rs == null)
			DSYUtilGUI.handleException(context);
		else
		{
			try
			{
				// Only the first row is read, since one row per subscription id is expected.
				if (rs.next())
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
					String rs4 = rs.getString(4);
					if (rs4 != null)
						rs4 = rs4.trim();
					setMaster(new SubscriptionDProprMaster(this, rs1));
					setMirror(new SubscriptionDProprMirror(this, rs2));
					setTarget_database(rs3);
					setApply_qualifier(rs4);
				}
			}
			catch (SQLException e) {DSYUtilGUI.handleException(e);}
			finally
			{
				try {rs.close();} catch (SQLException e) {DSYUtilGUI.handleException(e);}
			}
		}
		getParent().getDatabase().freeConnection(db2con);
	}

	/**
	 * Builds the INSERT from SQL-formatted ids and the quoted apply qualifier. TARGET_DATABASE is
	 * not in this statement, and updateTarget_database writes it. Errors are left in the caller's
	 * context.
	 */
	public void insertRs(Context context)
	{
		String sql = "INSERT INTO DSY.REPL_SUBSCRIPTIONS";
		sql += " (SUBSCRIPTION_ID,REPL_MASTER_ID,REPL_MIRROR_ID,APPLY_QUALIFIER)";
		sql += " VALUES(" + getParent().getSQLId() + "," + getMasterAs().getSQLId() +
									"," + getMirrorAs().getSQLId() + "," + this.getSQLApply_qualifier() + ")";
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(getClass().getName(), "insertRs", null, sql);
		context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
	}
	public void updateTarget_database(Context context, String aValue)
	{
		updateRs(context, "TARGET_DATABASE", "" + this.getSQLTarget_database(aValue));
	}
	public void updateApply_qualifier(Context context, String aValue)
	{
		updateRs(context, "APPLY_QUALIFIER", "" + this.getSQLApply_qualifier(aValue));
	}
	/**
	 * aValue must already be a formatted SQL literal, as the two callers above supply. The single
	 * row to change is picked by the parent's subscription id.
	 */
	private void updateRs(Context context, String aField, String aValue)
	{
		String sql = "UPDATE DSY.REPL_SUBSCRIPTIONS ";
		sql += "SET " + aField + " =";
		sql += " " + aValue;
		sql += " WHERE(SUBSCRIPTION_ID=" + getParent().getSQLId() + ")";
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(getClass().getName(), "updateRs", null, sql);
		context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
	}
	
	public String getSQLTarget_database() {return getSQLTarget_database(getTarget_database());}
	/**
	 * The target database is quoted with flag true and the apply qualifier with flag false. What
	 * each flag means is set by DSYUtilities.quote.
	 */
	public static String getSQLTarget_database(String s) {return DSYUtilities.quote(s, true);}
	public String getSQLApply_qualifier() {return getSQLApply_qualifier(getApply_qualifier());}
	public static String getSQLApply_qualifier(String s) {return DSYUtilities.quote(s, false);}

	/**
	 * Each delete or drop is tried and any failure is only traced, so the method always returns
	 * true. The master database gets its prune-control rows deleted. The mirror gets five control
	 * tables cleared, then a register row deleted and a target table dropped for each subtable,
	 * then every changed-data table dropped.
	 */
	public boolean dropReplicationSubscription()
	{
		DB2DbInfo dbinfo = new DB2DbInfo(getParent());
		// The changed-data table list comes from the parent's table info. It is gathered before
		// any connection is opened and is used only in the mirror step.
		Vector cdtables = dbinfo.getTablesAsDB2DbInfo();
		if ((getMasterAs() != null) && (getMasterAs().getSubDatabase() != null))
		{
			Context context = new Context(null);
			Connection masterCon = getMasterAs().getSubDatabase().getConnection(context);
			// If the master connection fails, only a trace is written and the mirror step below
			// still runs.
			if (context.getSQLException() != null)
			{
				if (DSYUtilities.tracingException())
					DSYUtilities.traceException(getClass().getName(), "dropReplicationSubscription", context.getSQLException());
			}
			else
				dropReplicationSubscription(context, "ASN.IBMSNAP_PRUNCNTL");
			getMasterAs().getSubDatabase().freeConnection(masterCon);
		}
		// The mirror step is skipped when no mirror database name is set, including an empty name.
		if ((getMirrorAs() != null) && (getMirrorAs().getDatabase() != null) && !getMirrorAs().getDatabase().equals(""))
		{
			DSYDatabase mirrorDB = getMirrorAs().connect();
			if (mirrorDB.isConnected())
			{
				dropReplicationSubscription(mirrorDB, "ASN.IBMSNAP_PRUNCNTL");
				dropReplicationSubscription(mirrorDB, "ASN.IBMSNAP_SUBS_COLS");
				dropReplicationSubscription(mirrorDB, "ASN.IBMSNAP_SUBS_MEMBR");
				dropReplicationSubscription(mirrorDB, "ASN.IBMSNAP_SUBS_STMTS");
				dropReplicationSubscription(mirrorDB, "ASN.IBMSNAP_SUBS_SET");
				if ((getSubscriptionRDbSubTables() != null) && (getSubscriptionRDbSubTables().size() > 0))
				{
					for (int i=0; i<getSubscriptionRDbSubTables().size(); i++)
					{
						SubscriptionRDbSubTable subtable = (SubscriptionRDbSubTable) getSubscriptionRDbSubTables().elementAt(i);
						dropReplicationSubscriptionMirror(mirrorDB, "ASN.IBMSNAP_REGISTER", subtable);
						dropReplicationSubscriptionMirrorTable(mirrorDB, subtable.getTargetName());
					}
				}
				for (int i=0; i<cdtables.size(); i++)
				{
					DB2TableInfo tinfo = (DB2TableInfo) cdtables.elementAt(i);
					dropReplicationSubscriptionMirrorTable(mirrorDB, tinfo.getChangedDataTableName());
				}
			}
			else
			{
				if (DSYUtilities.tracingError())
					DSYUtilities.traceError(getClass().getName(), "dropReplicationSubscription",
								"unable to connect to mirror database '" + getMirrorAs().getDatabase() + "'");
			}
			if (mirrorDB != null)
			{
				// The mirror connection opened by connect is shut down here whether or not it
				// connected.
				mirrorDB.shutdown();
			}
		}
		return true;
	}
	// Doubles single quotes so the value stays inside an SQL string literal
	private static String escapeLiteral(String s)
	{
		if (s == null)
			return null;
		return s.replace("'", "''");
	}
	/**
	 * Rows are matched on apply qualifier and on the parent subscription's name used as set name.
	 * For example, qualifier AQ1 and name S1 on table T give DELETE FROM T WHERE APPLY_QUAL='AQ1'
	 * AND SET_NAME='S1'.
	 */
	private String buildDropSQL(String table)
	{
		return "DELETE FROM " + table + " WHERE APPLY_QUAL='" + escapeLiteral(getApply_qualifier()) +
				"' AND SET_NAME='" + escapeLiteral(getParent().getName()) + "'";
	}
	private boolean dropReplicationSubscription(Context context, String table)
	{
		String sql	= buildDropSQL(table);
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(getClass().getName(), "dropReplicationSubscription", new Object[]{context, table}, sql);
		context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
		// This variant returns false when the context reports an API error, so callers can tell a
		// failed delete.
		if (context.apiError())
			return false;
		return true;
	}
	private boolean dropReplicationSubscription(DSYDatabase db, String table)
	{
		String sql	= buildDropSQL(table);
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "dropReplicationSubscription", new Object[]{db, table});
		DSYDatabaseObject dbobj = null;
		try
		{
			dbobj = db.execute(sql);
		}
		catch (Exception e)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(getClass().getName(), "dropReplicationSubscription", e);
		}
		// close is called even when execute threw and dbobj is still null.
		db.close(dbobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "dropReplicationSubscription", new Object[]{"true"});
		return true;
	}
	private boolean dropReplicationSubscriptionMirror(DSYDatabase db, String table, SubscriptionRDbSubTable st)
	{
		// Register rows are keyed by source owner and table, matched here to the subtable's target
		// schema and target table.
		String sql	= "DELETE FROM " + table + " WHERE SOURCE_OWNER='" + escapeLiteral(st.getTarget_schema()) +
						"' AND SOURCE_TABLE='" + escapeLiteral(st.getTarget_table()) + "'";
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "dropReplicationSubscriptionMirror", new Object[]{db, table, st});
		DSYDatabaseObject dbobj = null;
		try
		{
			dbobj = db.execute(sql);
		}
		catch (Exception e)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(getClass().getName(), "dropReplicationSubscriptionMirror", e);
		}
		db.close(dbobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "dropReplicationSubscriptionMirror", new Object[]{"true"});
		return true;
	}
	private boolean dropReplicationSubscriptionMirrorTable(DSYDatabase db, String table)
	{
		// The table name is put into the statement as given, with no quoting.
		String sql	= "DROP TABLE " + table;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "dropReplicationSubscriptionMirrorTable", new Object[]{db, table});
		DSYDatabaseObject dbobj = null;
		try
		{
			dbobj = db.execute(sql);
		}
		catch (Exception e)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(getClass().getName(), "dropReplicationSubscriptionMirrorTable", e);
		}
		db.close(dbobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(getClass().getName(), "dropReplicationSubscriptionMirrorTable", new Object[]{"true"});
		return true;
	}
	/**
	 * Only the target database and apply qualifier take part in the comparison, so changes to
	 * master, mirror or subtables are not detected. For example, target SAMPLE and qualifier AQ
	 * give SAMPLE;AQ;.
	 */
	public String toCompareString()
	{
		return	target_database +  ';' + apply_qualifier +  ';';
	}
	public boolean isChanged(SubscriptionDPropr sub)
	{
		// A null argument counts as changed.
		if (sub == null)
			return true;
		return !toCompareString().equals(sub.toCompareString());
	}

	public DB2DbInfo getDb2DbInfo()                     { return this.db2DbInfo; }
    public void setDb2DbInfo(DB2DbInfo param)           { this.db2DbInfo = param; }

	public SubscriptionDProprMaster getMasterAs()       { return this.master; }
    public void setMaster(SubscriptionDProprMaster param)     { this.master = param; }

	public SubscriptionDProprMirror getMirrorAs()       { return this.mirror; }
    public void setMirror(SubscriptionDProprMirror param)     { this.mirror = param; }
    
	public String getTarget_database()                  { return this.target_database; }
    public void setTarget_database(String param)        { this.target_database = param; }

	public String getApply_qualifier()                  { return this.apply_qualifier; }
    public void setApply_qualifier(String param)        { this.apply_qualifier = param; }

	public Vector getSubscriptionRDbSubTables()
    {
        return getSubtables();
    }

	/**
	 * This type has no JDBC subtables, and each call returns a fresh empty Vector.
	 */
	public Vector getSubscriptionJdbcSubTables()
    {
        return new Vector();
    }

	public SubscriptionDatasourceObject getMaster()
    {
        return getMasterAs();
    }

	public SubscriptionDatasourceObject getMirror()
    {
        return getMirrorAs();
    }
    /**
     * Returns true only when the installed properties report database version 8 and the DSYM178I
     * dialog's do-not-display-again choice is not set. In every other case it returns false.
     */
    public static boolean displayUDBv8Installed()
    {
        if (DSYIdfltProperties.getSingleInstance().isInstalledDB2Version8())
        {
			DSYDoNotDisplayAgainTextDialog d = new DSYDoNotDisplayAgainTextDialog (
				"MDAC_PERMANENT",
				"DSYM178I",
				DSYDoNotDisplayAgainTextDialog.CLOSE_BUTTONTYPE,
				null,
				Messages.getText(Messages.DSYM178I));						
			if (!d.doNotDisplayAgain())
			    return(true);
        }
        return(false);
    }    
}
