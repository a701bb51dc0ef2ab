/*
 * Loads subscriptions and applications from the dsy metadata tables over a caller-supplied JDBC
 * connection and builds their in-memory objects. The three subscription lookups run variants of
 * one joined query and hand each row to initSub. initSub picks the concrete subscription class
 * from the adapter id and lets that object read its own columns by position. Application lookups
 * leave the loading to App itself, and getApps also loads each application's subscriptions. Every
 * method closes the statements and result sets it opens but leaves the connection to the caller.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.factory.AppFactory;
import com.ibm.db2ess.metadata.factory.SubFactory;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DefaultAppSubFactoryImpl implements SubFactory,
						 AppFactory {

    /**
     * Class name passed to exception tracing in getSubs.
     */
    static final String  CLASSNAME = "DefaultAppSubFactoryImpl";
    //Subscriptions 

    //note: the order of fields in this select is crucial, since initSub and
    //the subscription classes read the columns by position.

    static final String SUB_SELECT = "select " 
	+ " s.id, s.name, s.description, s.adapter_id, s.timestamp, s.encryption_level, s.block, s.device_types, s.block_until_repl"
	+ " , cs.other"
	+ " , rs.repl_master_id, rs.repl_mirror_id, rs.target_database as repl_target_db, rs.apply_qualifier as repl_apply_qualifier, rs.mirror_only"
	+ " , js.jdbc_master_id, js.jdbc_mirror_id, js.target_database as jdbc_target_database"
	+ " , fs.source as fs_source, fs.target as fs_target, fs.dirty as fs_dirty,  fs.refresh_timestamp as fs_refresh_timestamp ";

    /**
     * Each join ends with a closing parenthesis that pairs with one of the four opening
     * parentheses written after from in the queries below, so the join count and the parenthesis
     * count must change together. The left outer joins keep subscriptions with no row in a subtype
     * table; that table's columns then read as null.
     */
    static final String SUB_JOINS = "left outer join dsy.custom_subscriptions cs on s.id=cs.subscription_id)"
	+ " left outer join dsy.repl_subscriptions rs on s.id=rs.subscription_id)"
	+ " left outer join dsy.jdbc_subscriptions js on s.id=js.subscription_id)"
	+ " left outer join dsy.file_subscriptions fs on s.id=fs.subscription_id) ";

    /**
     * Columns come out in SUB_SELECT order: 1 to 9 from subscriptions, 10 custom, 11 to 15
     * replication, 16 to 18 JDBC, 19 to 22 file. initSub reads 4 and 17, and FileSub.construct
     * reads 19 to 22.
     */
    static final String SQL_GET_SUB_BY_ID = SUB_SELECT + "from (((("
	+ "dsy.subscriptions s " + SUB_JOINS
	+ " where s.id=? "
	+ " fetch first row only for read only";

    static final String SQL_GET_SUBS = SUB_SELECT + "from (((("
	+ "dsy.subscriptions s " + SUB_JOINS
	+ " order by s.name for read only";

    static final String SQL_GET_SUB_BY_NAME = SUB_SELECT + "from (((("
	+ "dsy.subscriptions s " + SUB_JOINS
	+ " where s.name=? "
	+ " fetch first row only for read only";

    /**
     * Rows come back ordered by the order column, with target schema and then target table
     * breaking ties.
     */
    public static final String SQL_GET_SUB_TABLES_BY_SUB_ID = "select t.subscription_id, t.target_schema, t.target_table, t.source_schema, t.source_table, t.deleteauth, t.insertauth, t.selectauth, t.updateauth, t.where_clause, t.id, t.where_clause2, t.order, t.encrypt, t.tablespace, t.joinfilter, t.source_tablespace"
	+ " from dsy.repl_sub_tables as t where t.subscription_id=? order by t.order, t.target_schema, t.target_table for read only";

    public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * The name must match exactly; only the first matching row is read, and null is returned when
     * none matches.
     */
    public Sub getSubByName(Connection conn, String name, boolean populate)
	throws SQLException {
	PreparedStatement subsStmt = null;
	ResultSet subsRS = null;
	try{
	    subsStmt = conn.prepareStatement (SQL_GET_SUB_BY_NAME );
	    subsStmt.setString(1, name);
	    subsRS = subsStmt.executeQuery();
	    if (subsRS.next())
		return initSub(conn, subsRS, populate);
	    return null;
	} finally {
	    Util.close(subsRS);
	    Util.close(subsStmt);
	}
    }
    
    /* initializes the sub from a row read with SUB_SELECT
     */
    protected Sub initSub(Connection conn, ResultSet subsRS, boolean populate) 
	throws SQLException {
	Sub sub = null;
	// Create new Subscription object, and set the field data
	String adapterId = subsRS.getString(4);
	// A null adapter id means a custom subscription, built without an adapter lookup and never
	// populated.
	if (adapterId != null) {
	    // Get adapter and set it in the subscription
	    Adapter adapter = MetaData.getAdapterById(conn, adapterId);
	    // A row with this fixed adapter id becomes a replicated RDb subscription when its JDBC
	    // mirror id (column 17) is set, and an upload subscription otherwise.
	    if (adapterId.equals("00000000000000000000000002")) {
		//no jdbc mirror id means an upload subscription
		sub = createRDbSub(adapter, (subsRS.getBytes(17)!= null));
	    } else {
		sub = createSub(adapter);
	    }
	    // Offset 0 because the row follows the SUB_SELECT layout from column 1; the adapter is
	    // attached only after construct has run.
	    sub.construct(subsRS, 0);
	    sub.setAdapter(adapter);
	    
	    // Only RDb subscriptions load master, mirror and tables, and only when populate is set;
	    // this issues further queries on conn while the caller's result set is still open.
	    if (populate && sub.isTypeRDb()) {
		RDbSub rdbSub = (RDbSub)sub;
		rdbSub.loadMasterMirrorAndTables(conn, populate);
	    }
	} else {
	    sub = new CustomSub();
	    sub.construct(subsRS, 0);
	}
	return sub;
    }

    public Sub getSubById(Connection conn, String id, boolean populate)
	throws SQLException {
	PreparedStatement subsStmt = null;
	ResultSet subsRS = null;
	try{
	    subsStmt = conn.prepareStatement (SQL_GET_SUB_BY_ID );
	    // The id string goes through DSYUtilities.toDecimal and is bound as bytes, whereas
	    // getSubByName binds a plain string.
	    subsStmt.setBytes(1,  DSYUtilities.toDecimal(id));
	    subsRS = subsStmt.executeQuery();
	    if (subsRS.next())
		return  initSub(conn, subsRS, populate);
	    return null;
	} finally {
	    Util.close(subsRS);
	    Util.close(subsStmt);
	}
    }
    
    public Sub createSub(Adapter adapter) {
	return adapter.createSub();
    }
    
    public RDbSub createRDbSub(Adapter adapter, boolean isReplicated) {
	// When isReplicated is false no adapter call is made and an UploadSub is returned; when true,
	// the adapter's subscription must be an RDbSub or the cast throws ClassCastException.
	return isReplicated ? (RDbSub)adapter.createSub() : new UploadSub();
    }
    
    public List getSubs(Connection conn, boolean populate)
	throws SQLException {
	PreparedStatement subsStmt = null;
	ResultSet subsRS = null;
	try {
	    subsStmt = conn.prepareStatement(SQL_GET_SUBS );
	    subsRS = subsStmt.executeQuery();
	    // Subscriptions are collected in name order, as the query sorts them.
	    ArrayList subs = new ArrayList();
	    while (subsRS.next()) {
		Sub sub = null;
		// Any exception while building one row, including SQLException from the populate queries,
		// is traced and the row skipped, so the list can be shorter than the row count. Failures
		// of the outer query or of next still propagate.
		try {
		    sub = initSub(conn, subsRS, populate);
		    subs.add(sub);
		} catch  (Exception ex) {
		    // do not stop the loop if one subscription fails to load;
		    // trace it and go on with the next one
		    
		    if (DSYUtilities.tracingException()) {
			DSYUtilities.traceException(CLASSNAME, "getSubs", ex);
		    }
		}
	    }
	    return subs;
	} finally {
	    Util.close(subsRS);
	    Util.close(subsStmt);
	}
    }
    
    /* Apps */
    public App createApp() {
	return new App();
    }
    
    public App getAppByName(Connection conn, String name, boolean populate)
	throws SQLException {
	App app  = createApp();
	app.setName(name);
	// populate chooses between App.load and App.loadAppOnly; either one returning false yields
	// null rather than an exception.
	if (populate) {
	    if (app.load(conn))
		return app;
	} else {
	    if  (app.loadAppOnly(conn))
		return app;
	}
	return null;
    }
    
    public App getAppById(Connection conn, String id, boolean populate)
	throws SQLException {
	App app  = createApp();
	// Same flow as getAppByName, keyed on the id instead of the name.
	app.setId(id);
	if (populate) {
	    if (app.load(conn)) 
		return app;
	} else if (app.loadAppOnly(conn)) {
	    return app;
	}
	return null;
    }
    
    /** Returns the SQL statement used to load Applications */
    protected String getLoadAppsSQL() {
	// Subclasses may override this query, but getApps passes each row to App.construct at offset
	// 0, so the column layout that construct expects must be kept.
	return "select " 
	    + " a.id, a.name, a.description "
	    + " from dsy.applications a";
    }
    
    public List getApps(Connection con, boolean populate)
	throws SQLException {
	Statement appStmt = null;
	ResultSet appRS = null;
	try {
	    appStmt = con.createStatement();
	    appRS = appStmt.executeQuery(getLoadAppsSQL());
	    ArrayList apps = new ArrayList();
	    // Each app loads its own subscriptions while appRS is still open; unlike getSubs, a
	    // failure for one application aborts the whole call.
	    while (appRS.next()) {
		App app = createApp();
		app.construct(appRS,0);
		app.loadSubs(con,populate);
		apps.add(app);
	    }
	    return apps;
	} finally {
	    Util.close(appRS);
	    Util.close(appStmt);
	}
    }
}
