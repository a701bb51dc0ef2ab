/*
 * Wraps a JDBC connection pool over the control database and turns the admin operations on
 * clients, groups, devices, applications, subscriptions, adapters and log entries into SQL,
 * mapping rows back into model objects. A static single instance, built by getSingleInstance from
 * property-file credentials, also creates the static cache manager shared by every instance, so
 * that call has to come before any cache-backed lookup. Other databases are reached through
 * getCachedDatabase, which keeps a static list of instances keyed by driver, server and
 * credentials. Every query passes through execute or executeUpdate, which borrow a pooled
 * connection when none is given and return a DSYDatabaseObject whose close releases the result
 * set, the statement and, when owned, the connection. Outside the server, cache changes are also
 * pushed to every alive server; inside it, the matching cache methods are published so other
 * servers can call them.
 */
package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.dsylog.CtrlDBLogger;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.adapter.rdb.ReplicationTableMgr;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYControlDatabaseConst;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.admin.log.Log;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicator;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFile;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMaster;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcSubTable;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.StrUtil;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Class that manages accessing a database.
 * 
 */
public class DSYDatabase implements ConnectionFactory {

// ------------------------------------------------------------------

public static final String copyrightNotice =
"Licensed Materials -- Property of Acme Software Ltd\n" +
"(c) Copyright Acme Software Ltd, 2000-2003.\n" +
"All Rights Reserved.\n" +
"US Government Users Restricted Rights -\n" +
"Use, duplication or disclosure restricted by\n" +
"GSA ADP Schedule Contract with Acme Software Ltd.";

// ------------------------------------------------------------------
private static String CLASSNAME = "DSYDatabase";
// ------------------------------------------------------------------

public static final String DEFAULT_JDBCDRIVER_NET 	= "COM.ibm.db2.jdbc.net.DB2Driver";
public static final String DEFAULT_JDBCDRIVER_APP 	= "COM.ibm.db2.jdbc.app.DB2Driver";
/**
 * Default driver class used by the constructor when no driver is given, and the only driver
 * getJdbcMaxConnections ever loads, because that method runs before any pool exists.
 */
public static final String DEFAULT_JDBCDRIVER 		= "COM.ibm.db2.jdbc.app.DB2Driver";

/**
 * Default URL built from the control database name; the constructor falls back to it when the
 * server argument is null, and getJdbcMaxConnections always connects to it directly.
 */
public static final String DEFAULT_JDBCSERVER 			= "JDBC:DB2:" + DSYControlDatabaseConst.DATABASE;
/**
 * Null defaults mean that when neither the caller nor the properties supply credentials, the pool
 * is opened with a null userid and password and the driver decides what that means.
 */
public static final String DEFAULT_USERID 				= null;
public static final String DEFAULT_PASSWORD 			= null;
/**
 * Keys read from the default properties by getPropertiesUserid and getPropertiesPassword, which
 * the constructor consults only when all four connection arguments are null.
 */
public static final String DEFAULT_PROPERTIES_USERID 	= "SSDB2.Userid";
public static final String DEFAULT_PROPERTIES_PASSWORD 	= "SSDB2.Password";

/**
 * Pool size used when neither the properties nor the control database give a value.
 * DEFAULT_MINCONNECTIONS is the floor the constructor enforces: a configured value of 2 is raised
 * to 5, while 30 is kept as 30.
 */
public static final int DEFAULT_MAXCONNECTIONS = 25;
public static final int DEFAULT_MINCONNECTIONS = 5;

// ------------------------------------------------------------------
private static DSYDatabase singleInstance = null;
	/*
	 * Flag indicating whether this instance is running within the
	 * MobileServices Server JVM. When it is false, cache changes are also
	 * sent to all alive servers.
	 */
protected static boolean runningInServer = false;

//DB2
private String jdbcServer = DEFAULT_JDBCSERVER;
private String jdbcDriver = DEFAULT_JDBCDRIVER;

//DB2 (OPTIONAL)
private String userid = DEFAULT_USERID;
private String password = DEFAULT_PASSWORD;

/**
 * Built by connect. It stays null when the server or driver is missing or when pool creation
 * throws; in that state getConnection, getConnections and swapConnection return null instead of
 * failing.
 */
private ConnectionPool connectionPool;

/**
 * Upper size handed to the ConnectionPool. It is fixed at construction, so
 * invalidateConnectionPool rebuilds with the same size and a changed property affects only
 * instances built later.
 */
private int maxConnections = DEFAULT_MAXCONNECTIONS;

/**
 * Static list shared by every instance. getCachedDatabase searches it linearly and cacheDatabase
 * appends to it; nothing in this class ever removes an entry, so a cached database and its pool
 * live as long as the class.
 */
private static Vector cachedDatabases = new Vector();
/**
 * Set through cacheDatabase. shutdown reads it and leaves the pool of a cached instance open,
 * because other callers may hold the same instance from getCachedDatabase.
 */
private boolean isCached = false;

// Caching features
// These flags indicate if a database supports caching of a specific type of information.
private boolean supportsCachingRDbInfo = true;
/**
 * Checked by the application, subscription and adapter lookups to choose between the cache manager
 * and a direct SELECT, and by runGetSubscriptions to decide whether freshly loaded subscriptions
 * are stored in the cache.
 */
private boolean supportsCachingSubscription = true;


	/** Used for caching subscription, groups and applications.  This should be used only if supportsCachingSubscription is set to true. **/
private static DSYCacheManager cacheManager;

/**
 * Resolves credentials and pool size and only then opens the pool, because connect reads every
 * field set above it. Passing null for all four arguments, as getSingleInstance does, switches to
 * the property-file credentials; any non-null argument keeps the arguments as given.
 */
protected DSYDatabase(String aJdbcServer, String aJdbcDriver, 
                      String aUserid, String aPassword, boolean cache) {

	final String METHODNAME = "constructor";

	if( DSYUtilities.tracingConstructor() )
	{
		DSYUtilities.traceConstructor( CLASSNAME,
			new Object[] { aJdbcServer, aJdbcDriver, aUserid, String.valueOf(cache) } );
	}

	this.jdbcServer = aJdbcServer; // do not set the default here
	this.jdbcDriver = aJdbcDriver; // do not set the default here

	this.userid = aUserid;
	this.password = aPassword;

	// Once the single instance exists the properties service is used; the very first construction
	// cannot rely on it yet and reads the value straight from the control database over a
	// throwaway connection.
	if (singleInstance != null) {
		// use the configured number of connections from the properties
		maxConnections = DSYPropertiesInstance.getSingleInstance().getInt("DSYGdflt", "Jdbc.MaxConnections", DEFAULT_MAXCONNECTIONS);
	} else {
		maxConnections = getJdbcMaxConnections(); // get from DB if not initialized
	}
	// Keeping at least 5 connections
	if (maxConnections < DEFAULT_MINCONNECTIONS) {
		maxConnections = DEFAULT_MINCONNECTIONS;
	}

	// Pick up the userid and password from the properties
	// if the jdbcServer/jdbcDriver/userid/password have not been specified
	if (jdbcServer == null && jdbcDriver == null && userid == null && password == null) {
		try {
			// The inner test repeats the outer one; the try guards only the two property reads,
			// and any exception from them leaves both credentials null, which then fall through to
			// the null defaults below.
			if (jdbcServer == null && jdbcDriver == null && userid == null && password == null) {
				userid = getPropertiesUserid();
				password = getPropertiesPassword();
			}
		} catch (Exception e) {
			if( DSYUtilities.tracingException() )
				DSYUtilities.traceException( CLASSNAME, METHODNAME, e );
			userid = null;
			password = null;
		}
	}

	// Only server and driver get real fallbacks. The userid and password defaults are null, so
	// these two lines leave a missing credential null.
	if (jdbcDriver == null) jdbcDriver = DEFAULT_JDBCDRIVER;
	if (jdbcServer == null) jdbcServer = DEFAULT_JDBCSERVER;
	if (userid == null) userid = DEFAULT_USERID;
	if (password == null) password = DEFAULT_PASSWORD;

	// Needs the resolved values above. A failure is traced inside connect and leaves
	// connectionPool null rather than throwing out of the constructor, so a constructed instance
	// may have no pool.
	connect();

	// Only the getCachedDatabase path passes true; the single instance is built with false, which
	// lets shutdown close its pool.
	if (cache)
		cacheDatabase(this);

}

public String getUserid() {
	return userid;
}

public String getPassword() {
	return password;
}

protected int getMaxConnections() {
	return maxConnections;
}

public String getJdbcServer() {
	return jdbcServer;
}

public String getJdbcDriver() {
	return jdbcDriver;
}

/**
 * Returns the live shared vector, not a copy, so callers see and can change the cache directly.
 */
public static Vector getCachedDatabases() {
	return cachedDatabases;
}

/**
 * Fixed schema used when SQL_INSERT_LOG_ENTRY is built; the other statements in this class spell
 * the DSY schema out directly.
 */
public static String getSchema( ) {
	return "DSY";
}

public static String getDatabase( ) {
	return DSYControlDatabaseConst.DATABASE;
}

public static DSYIdfltProperties getProperties( ) {
	return DSYIdfltProperties.getSingleInstance();
}

/**
 * Returns null when the properties singleton is missing or name is null; the constructor treats
 * such a null like an unset credential.
 */
public static String getProperties( String name ) {
	if (getProperties() == null || name == null) return null;
	return getProperties().getString(name);
}

public static String getPropertiesUserid( ) {
	return getProperties(DEFAULT_PROPERTIES_USERID);
}

public static String getPropertiesPassword( ) {
	return getProperties(DEFAULT_PROPERTIES_PASSWORD);
}

public ConnectionPool getConnectionPool() {
	return connectionPool;
}

/**
 * Borrows one connection from the pool. A missing pool or any pool exception yields null rather
 * than an exception, so every caller must test for null and later hand the connection back through
 * release or releaseConnection.
 */
public Connection getConnection() throws SQLException {
	Connection connection = null;
	try {
		if (connectionPool != null)
			connection = connectionPool.getConnectionHP();
	} catch(Exception e) 
	{
		if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getConnection", e);
	}
	return connection;
}

/**
 * Same null-on-failure rule as getConnection, applied to a batch of numConnections connections
 * that the caller must release one by one.
 */
public Connection[] getConnections(int numConnections) throws SQLException {
	Connection[] connections = null;
	try {
		if (connectionPool != null)
			connections = connectionPool.getConnectionsHP(numConnections);
	} catch(Exception e) 
	{
		if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getConnection", e);
	}
	return connections;
}

/**
 * Delegates to the pool's swap call for the given connection and returns what the pool hands back;
 * null when the pool is missing or the call throws.
 */
public Connection swapConnection(Connection conn) throws SQLException {
	Connection connection = null;
	try {
		if (connectionPool != null)
			connection = connectionPool.swapConnectionHP(conn);
	} catch(Exception e) 
	{
		if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getConnection", e);
	}
	return connection;
}

public void checkConnection(Connection conn) throws SQLException {
	connectionPool.checkConnection(conn);
}

/**
 * Wraps a freshly borrowed connection together with its metadata. The true flag marks the
 * connection as owned, so calling close on the returned object puts the connection back in the
 * pool. Returns null, after tracing, when no connection can be had.
 */
public DSYDatabaseObject getDatabaseMetaData() throws SQLException {
	Connection connection = getConnection();
	if (connection == null) {
		if( DSYUtilities.tracingError() )
			DSYUtilities.traceError( CLASSNAME, "getDatabaseMetaData",
						 "connection is null" );
		return null;
	}
	return new DSYDatabaseObject(connection, connection.getMetaData(), true);
}

/**
 * Builds the pool only when both server and driver are set; missing values and creation failures
 * are traced and leave connectionPool null.
 */
private void connect() {

	final String METHODNAME = "connect";

	if (jdbcServer == null) {
		if( DSYUtilities.tracingWarning() )
			DSYUtilities.traceWarning( CLASSNAME, METHODNAME, "jdbcServer is null" );
		return;
	}

	if (jdbcDriver == null) {
		if( DSYUtilities.tracingWarning() )
			DSYUtilities.traceWarning( CLASSNAME, METHODNAME, "jdbcDriver is null" );
		return;
	}

	if( DSYUtilities.tracingInfo() )
		DSYUtilities.traceInfo( CLASSNAME, METHODNAME,
					"server=" + jdbcServer +
				    "; driver=" + jdbcDriver +
				    "; userid=" + userid );
	
	try {
		connectionPool = createConnectionPool();
	} catch(Exception e) {
		if( DSYUtilities.tracingException() )
			DSYUtilities.traceException( CLASSNAME, METHODNAME, e );
	}
}

/**
 * Protected so subclasses can supply their own pool; it uses the fields exactly as the constructor
 * resolved them, including a possibly null userid and password.
 */
protected ConnectionPool createConnectionPool() throws ConnectionPoolException {

	final String METHODNAME = "createConnectionPool";

	if( DSYUtilities.tracingInfo() )
		DSYUtilities.traceInfo( CLASSNAME, METHODNAME,
					"server=" + jdbcServer +
				    "; driver=" + jdbcDriver +
				    "; userid=" + userid );

	return new ConnectionPool(jdbcDriver, jdbcServer, userid, password, maxConnections);
}

/**
 * Looks the mirror up by name in the static cache manager, which exists only after
 * getSingleInstance has run, and connects through its datasource object; an unknown name gives
 * null.
 */
public static DSYDatabase getMirrorDatabase( String mirrorName ) {
	SubscriptionDatasourceObject dataSource = cacheManager.getMirrorByName(mirrorName);
	if (dataSource != null)
		return dataSource.connect();
	return null;
}

public static SubscriptionDatasourceObject getMirrorDatasourceObject( String mirrorName ) {
	return cacheManager.getMirrorByName(mirrorName);
}

// Returns a cached database matching driver, server, userid and password,
// or creates and caches a new one.
public static DSYDatabase getCachedDatabase( String jdbcServer, String jdbcDriver, String userid, String password ) {

	// Linear search: the driver must match exactly and the server ignoring case, and the userid
	// and password must each be null on both sides or equal. Example: a cached entry for
	// jdbc:db2:MIR matches a request for JDBC:DB2:MIR with the same driver and credentials.
	Vector cacheVect = getCachedDatabases();
	int size = cacheVect.size();

	for (int i = 0; i < size; i++) {
		DSYDatabase mdb = (DSYDatabase) cacheVect.elementAt(i);
		boolean uidmatch = false;
		boolean pidmatch = false;

		if (mdb.getJdbcDriver().equals(jdbcDriver) && mdb.getJdbcServer().equalsIgnoreCase(jdbcServer)) {

			if (mdb.getUserid() == null && userid == null)
				uidmatch = true;
			else if (mdb.getUserid() != null && userid != null && mdb.getUserid().equals(userid))
				uidmatch = true;

			if (mdb.getPassword() == null && password == null)
				pidmatch = true;
			else if (mdb.getPassword() != null && password != null && mdb.getPassword().equals(password))
				pidmatch = true;

			if (uidmatch && pidmatch)
				return mdb;
		}
	}

	// On a miss the instance type is chosen by driver class name, with two specialised subclasses
	// for the listed drivers and a plain DSYDatabase otherwise; the true flag makes the
	// constructor add the new instance to the cache.
	DSYDatabase db;
	if ("lotus.jdbc.domino.DominoDriver".equals(jdbcDriver))
		db = new DSYDominoDatabase(jdbcServer, jdbcDriver, userid, password, true);
	else if (jdbcDriver != null && "com.ibm.as400.access.AS400JDBCDriver".equals(jdbcDriver))
		db = new DSYAS400Database(jdbcServer, jdbcDriver, userid, password, true);
	else
		db = new DSYDatabase(jdbcServer, jdbcDriver, userid, password, true);

	cacheDatabase(db);

	if( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( "com.ibm.mobileservices.admin.server.DSYDatabase", "getCachedDatabase",
				new Object[] { db } );

	return db;
}

/**
 * Marks the instance as cached and appends it without checking whether it is already in the list.
 */
private static void cacheDatabase( DSYDatabase mdb ) {
	mdb.setIsCached(true);
	getCachedDatabases().addElement(mdb);
}

public boolean isCached() {
	return isCached;
}

/**
 * Cached instances are shared through cachedDatabases, so only an uncached one closes its pool.
 * Afterwards the pool field is null and getConnection returns null for this instance until
 * invalidateConnectionPool or a new instance is used.
 */
public void shutdown() {
	if (!isCached()) {
		connectionPool.shutdown();
		connectionPool = null;
	}
}

/**
 * Borrows one connection, reports whether it is open and hands it back. A null connection makes
 * isClosed throw inside the try, which counts as not connected, and release ignores the null.
 */
public boolean isConnected() {
	Connection connection = null;
	boolean connected = false;
	try {
		connection = getConnection();
		connected = !connection.isClosed();
	} catch(Exception e) {
		connected = false;
	}
	release(connection);
	return connected;
}

/**
 * Same as release: both skip a null connection or a missing pool, so callers can pass whatever
 * getConnection returned.
 */
public void releaseConnection( Connection connection ) {
	if (connectionPool != null && connection != null)
		connectionPool.releaseConnection(connection);
}

public void release( Connection connection ) {
	if (connectionPool != null && connection != null)
		connectionPool.releaseConnection(connection);
}

/**
 * Closes the result set, then the statement, then returns the connection, attempting each step
 * even if an earlier one failed. It accepts null and returns at once, which is why callers can
 * close after a failed execute without a check.
 */
public void close( DSYDatabaseObject mdobj ) {
	if (mdobj == null)
		return;

	if (mdobj.getResultSet() != null) {
		try {
			mdobj.getResultSet().close();
		} catch(Exception e) {
			if( DSYUtilities.tracingInfo() )
				DSYUtilities.traceException( CLASSNAME, "close resultSet", e );
		}
	}

	if (mdobj.getStatement() != null) {
		try {
			mdobj.getStatement().close();
		} catch(Exception e) {
			if( DSYUtilities.tracingInfo() )
				DSYUtilities.traceException( CLASSNAME, "close statement", e );
		}
	}

	// Only connections owned by the object go back to the pool
	if (mdobj.getConnection() != null && mdobj.getOwnsConnection()) {
		try {
			releaseConnection(mdobj.getConnection());
		} catch(Exception e) {
			if( DSYUtilities.tracingInfo() )
				DSYUtilities.traceException( CLASSNAME, "close releaseConnection", e );
		}
	}
}

// Reads the configured maximum number of connections directly from the control database
private int getJdbcMaxConnections() {

	// Reads the pool size before any pool exists, so the value is fetched over a direct connection
	// rather than through connectionPool.
	final String METHODNAME = "getJdbcMaxConnections";

	if( DSYUtilities.tracingEntry() )
		DSYUtilities.traceEntry( CLASSNAME, METHODNAME, null );

	Connection connection = null;
	ResultSet rs = null;
	Statement statement = null;
	// The default stays when the connection or query fails or no row is found; with several
	// matching rows the last one read wins.
	int maxconnections = DEFAULT_MAXCONNECTIONS;

	try {
		// Loads the default driver class so DriverManager can resolve the default URL; the
		// connection opened here is never pooled and is closed below.
		Class.forName(DEFAULT_JDBCDRIVER);
		connection = DriverManager.getConnection(DEFAULT_JDBCSERVER, getPropertiesUserid(), getPropertiesPassword());
		statement = connection.createStatement();
		statement.execute("select value from dsy.properties where (type='DSYGdflt' and name='Jdbc.MaxConnections')");
		rs = statement.getResultSet();
		while (rs.next()) {
			maxconnections = rs.getInt(1);
		}
	} catch(Exception e) {
		if( DSYUtilities.tracingException() )
			DSYUtilities.traceException( CLASSNAME, METHODNAME, e );
	}

	// Each resource is closed in its own try so that one failing close does not stop the others
	// from being attempted.
	if (statement != null) {
		try {
			statement.close();
		} catch(Exception exc) {
		}
	}
	if (rs != null) {
		try {
			rs.close();
		} catch(Exception exc) {
		}
	}
	if (connection != null) {
		try {
			connection.close();
		} catch(Exception exc) {
		}
	}

	if( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( CLASSNAME, METHODNAME, new Object[] { "" + maxconnections } );

	return maxconnections;
}

///////////////////////////////////////////////////////////////////////////////////////

static Class[] stringClass = new Class[] { String.class };

/**
 * Synchronized so concurrent first callers build exactly one instance. All-null arguments make the
 * constructor take credentials from the properties. The static cache manager is created only here,
 * after the database, and is shared by every DSYDatabase, cached ones included.
 */
public synchronized static DSYDatabase getSingleInstance() {
	if (singleInstance == null) {
		singleInstance = new DSYDatabase(null, null, null, null, false);
		cacheManager = new DSYCacheManager();

		if( DSYUtilities.tracingInfo() )
			DSYUtilities.traceInfo( CLASSNAME, "getSingleInstance",
					"Getting single instance. Running in server?" + runningInServer );

		try {
			// Remote methods are published only inside the server; outside it, cache changes are
			// pushed out instead through executeOnAllAliveServers.
			if (runningInServer) {
				singleInstance.registerRemoteMethods();
			}
		} catch (NoSuchMethodException ex)
		{
			if( DSYUtilities.tracingException() )
				DSYUtilities.traceException( CLASSNAME, "getSingleInstance", ex );
			// Rethrown as an unchecked error because this method declares no checked exception;
			// the single instance has already been assigned at this point.
			throw new java.lang.NoSuchMethodError(ex.getMessage());
		}
	}

	return singleInstance;
}

/**
 * A change of mode discards the current singleton so it can be rebuilt under the new mode; an
 * unchanged value only reassigns the flag.
 */
public synchronized static void setRunningInServer( boolean inServer ) {

	if (inServer != runningInServer)
	{
		if (singleInstance != null)
		{
			// The singleton is built with caching off, so shutdown closes its pool before the
			// reference is dropped.
			singleInstance.shutdown();				
		}

		singleInstance = null;
		runningInServer = inServer;

		//reinit trace
	 	if (inServer)
	 		AsciiTracer.init("dsy");

		// Rebuilding also replaces the static cache manager with a new one, so everything cached
		// before the switch is discarded.
		getSingleInstance(); //so remote methods get registered
	}

	else runningInServer = inServer;
}

public static boolean isRunningInServer()
{
	return (runningInServer);
}

// ------------------------------------------------------------------

	public Client insertClient(String clientName, String clientDescription, String clientPassword) {
		// Creates a client without LDAP data: the uid is passed as "0" and the security name and
		// the two remaining credentials as null.
		return insertClient(clientName, clientDescription, clientPassword, "0", null, null, null);
	}

///////////////////////////////////////////////////////////////////////////////////////

public DSYDatabaseObject execute( String aStatement ) throws SQLException {
	// Runs the SQL on a borrowed connection with no timeout and no row limit; close on the result
	// returns the connection.
	return execute( aStatement, 0, 0 );
}

/**
 * Runs on the caller's connection; the returned object does not own it, so close leaves that
 * connection open for the caller.
 */
public DSYDatabaseObject execute( Connection connection, String aStatement ) throws SQLException {
	return execute( connection, aStatement, 0, 0 );
}

public DSYDatabaseObject execute( String aStatement, int queryTimeout, int maxRows ) throws SQLException {
	return execute( null, aStatement, queryTimeout, maxRows );
}

/**
 * A zero or negative queryTimeout or maxRows leaves the driver default in place. Returns null when
 * no connection is available, so a caller that then calls getResultSet on the result fails inside
 * its own try and ends in its catch.
 */
private DSYDatabaseObject execute( Connection connection, String aStatement, int queryTimeout, int maxRows ) throws SQLException {

	final String METHODNAME = "execute";

	Connection con = connection;
	if (con == null) {
		con = getConnection();
	}

	if (con == null) {
		if (DSYUtilities.tracingError())
			DSYUtilities.traceError(CLASSNAME, METHODNAME, "connection=null; sql=" + aStatement);
		return null;
	}

	try {
		Statement statement = con.createStatement();
	
		// A setting the driver rejects is ignored and the statement still runs without it.
		if (queryTimeout > 0) {
			try {
				statement.setQueryTimeout(queryTimeout);
			} catch(Exception e) {
			}
		}
	
		if (maxRows > 0) {
			try {
				statement.setMaxRows(maxRows);
			} catch(Exception e) {
			}
		}
	
		if (DSYUtilities.tracingSQL()) {
			DSYUtilities.traceSQL(CLASSNAME, METHODNAME, new Object[] {getJdbcServer(), getJdbcDriver(), getUserid()}, aStatement);
		}
	
		statement.execute(aStatement);
		// connection == null marks the connection as owned because it was borrowed here, so close
		// must return it. For statements that produce no rows, getResultSet is null and callers
		// test for that.
		DSYDatabaseObject dsyobj = new DSYDatabaseObject(con, statement.getResultSet(), statement, connection == null);
	
		return dsyobj;
	} catch(SQLException e) {
		// If the caller gives us a connection, don't clean it up...
		if (connection == null) {
			// A borrowed connection goes back at once because no result object will exist to
			// release it; a caller's connection stays with the caller.
			releaseConnection(con);
		}
		throw e;
	}
}

////////////////////////////////////////////////////////////////////////////////////

private DSYDatabaseObject executeUpdate( Connection connection, String aStatement ) throws SQLException {

	// Unlike execute, a missing connection yields an object with update count -1 instead of null,
	// so callers that test for exactly one row see a failure without a null check.
	final String METHODNAME = "executeUpdate";

	DSYDatabaseObject dsyobj;
	Connection con = connection;

	if (con == null)
		con = getConnection();

	if (con == null) {
		if( DSYUtilities.tracingError() )
			DSYUtilities.traceError( CLASSNAME, METHODNAME,
						 "connection=null; sql=" + aStatement );
		dsyobj = new DSYDatabaseObject( con, -1, null, false );
		return dsyobj;
	}

	Statement statement = con.createStatement( );

	if( DSYUtilities.tracingSQL() )
		DSYUtilities.traceSQL( CLASSNAME, METHODNAME,
				       new Object[] {
				           getJdbcServer() ,
					   getJdbcDriver() ,
					   getUserid()
				       },
				       aStatement );

	// Only a borrowed connection is released when the statement fails; a connection supplied by
	// the caller stays with the caller.
	if ( connection == null) {
		try{
			statement.execute(aStatement);
		} catch (SQLException ex) {releaseConnection(con); throw ex;}
	} else {
		statement.execute(aStatement);
	}

	// The update count comes straight from the statement, e.g. 1 for one inserted row and 0 when
	// the WHERE clause matched nothing; callers compare it with 1.
	dsyobj = new DSYDatabaseObject(con, statement.getUpdateCount(), statement, connection==null); 
	return dsyobj;
}

public DSYDatabaseObject executeUpdate( String aStatement ) throws SQLException {
	return executeUpdate( null, aStatement );
}

//------------------------------------------------------------------------------
// Returns the difference in milliseconds between the local time and the
// database's CURRENT TIMESTAMP, or null if it cannot be determined.
//------------------------------------------------------------------------------

public static Long getCurrentTimestampDelta() {

	DSYDatabaseObject mdobj = null;
	Calendar cal = null;
	Long ret=null;
	Timestamp ts = null;
	// Reads the singleton field without creating it, so the answer is null until getSingleInstance
	// has run.
	DSYDatabase db = singleInstance;
	if (db == null) return ret;
	
	try {
		
		mdobj = db.execute("VALUES(CURRENT TIMESTAMP)");
		// The local time is taken after the query returns, so the round trip adds to the delta.
		cal = Calendar.getInstance();

		ResultSet rs = mdobj.getResultSet();

		if (rs == null) {
			// do nothing
		} else if (rs.next()) {
			ts = rs.getTimestamp(1);
		}

	} catch (Exception e) {			
		
	} finally { db.close( mdobj ); }
	
	// Local minus database time in milliseconds: local 12:00:05.000 against database 12:00:02.500
	// gives 2500, a positive value meaning the local clock is ahead. Stays null when no row or
	// timestamp came back.
	if (ts != null)
		ret = new Long(cal.getTime().getTime()-ts.getTime());
	
	return ret;
}

//------------------------------------------------------------------------------

public String toString() {
	// Leaves the password out of the text.
	return "com.ibm.mobileservices.admin.server.DSYDatabase.toString()\n" +
	       "  jdbcServer=" + jdbcServer +
	           "\n  jdbcDriver=" + jdbcDriver +
	           "\n  userid=" + userid;
}

// ------------------------------------------------------------------

// Statement for inserting a log entry
static final String SQL_INSERT_LOG_ENTRY =
"INSERT INTO " + getSchema() + ".LOG " +
"(ID,TIMESTAMP,MSGNUM,MSGTEXT,USERNAME,SUBSCRIPTIONNAME,DATABASENAME,HOSTPORT)" +
" VALUES" +
"(generate_unique(),CURRENT TIMESTAMP,?,?,?,?,?,?)";

//--------------------------------------------------------------------------

	/**
	 * LDAP is supported when the WPS property is set to 1
	 */
static Boolean ldapSupported = null;

  /**************************************
   *  CLIENTS: INSERT, UPDATE & DELETE
   **************************************/

  public Client insertClient(String clientName, String clientDescription, String clientPassword, String ldap_UID, String ldap_SecurityName, String db2e_Userid, String db2e_Password) {
    // Inserts with a generated ID, each value rendered by the matching Client getSQL helper, then
    // re-reads the client by name so the result carries stored values and populated objects.
    // Returns null when the insert failed or did not add exactly one row. Under LDAP the re-read
    // searches by security name, so clientName must hold that name for the lookup to find the row.
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "insertClient", new Object[] {clientName, clientDescription, ldap_UID, ldap_SecurityName});

    String sql = new StringBuffer().append("INSERT INTO DSY.CLIENTS(ID, NAME, DESCRIPTION, PASSWORD, LDAP_UID, LDAP_SecurityName, Db2e_Userid, Db2e_Password) VALUES(").append(DSYUtilities.generateUnique()).append(", ").append(Client.getSQLName(clientName)).append(", ").append(Client.getSQLDescription(clientDescription)).append(", ").append(Client.getSQLPassword(clientPassword)).append(", ").append(Client.getSQLLdap_UID(ldap_UID)).append(", ").append(Client.getSQLLdap_SecurityName(ldap_SecurityName)).append(", ").append(Client.getSQLDb2e_Userid(db2e_Userid)).append(", ").append(Client.getSQLDb2e_Password(db2e_Password)).append(')').toString();

    Client client = null;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      // The re-read happens after close so the insert's connection is back in the pool before the
      // lookup borrows another.
      if (count == 1)
        client = getClientByName(clientName);
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "insertClient", e);
    }
    // Repeated close covers the path where an exception skipped the one inside the try.
    close(mdobj);

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "insertClient", new Object[] {client});

    return client;
  }

  public boolean updateClient(Client client) {
    // Writes back the client's own current field values, i.e. saves changes already made through
    // its setters.
    return updateClient(client, client.getName(), client.getDescription(), client.getPassword(), client.getLdap_UID(), client.getLdap_SecurityName(), client.getDb2e_Userid(), client.getDb2e_Password());
  }

  /**
   * A null client or id returns false without touching the database. All seven columns are
   * overwritten, so passing null for a field clears it.
   */
  public boolean updateClient(Client client, String newClientName, String newClientDescription, String newClientPassword, String newLdap_UID, String newLdap_SecurityName, String newDb2e_Userid, String newDb2e_Password) {
    if ((client == null) || (client.getId() == null) )
      return false;

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "updateClient", new Object[] {client, newClientName, newClientDescription, newLdap_UID, newLdap_SecurityName, newDb2e_Userid});

    String sql = new StringBuffer().append("UPDATE DSY.CLIENTS SET NAME=").append(Client.getSQLName(newClientName)).append(", DESCRIPTION=").append(Client.getSQLDescription(newClientDescription)).append(", PASSWORD=").append(Client.getSQLPassword(newClientPassword)).append(", LDAP_UID=").append(Client.getSQLLdap_UID(newLdap_UID)).append(", LDAP_SecurityName=").append(Client.getSQLLdap_SecurityName(newLdap_SecurityName)).append(", Db2e_Userid=").append(Client.getSQLDb2e_Userid(newDb2e_Userid)).append(", Db2e_Password=").append(Client.getSQLDb2e_Password(newDb2e_Password)).append(' ').append(DSYUtilities.whereId(client.getId())).toString();

    boolean successful = false;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      // The object's fields change only after exactly one row was updated, so a failed or no-match
      // update leaves the in-memory client as it was.
      if (count == 1) {
        client.setName(newClientName);
        client.setDescription(newClientDescription);
        client.setPassword(newClientPassword);
        client.setLdap_UID(newLdap_UID);
        client.setLdap_SecurityName(newLdap_SecurityName);
        client.setDb2e_Userid(newDb2e_Userid);
        client.setDb2e_Password(newDb2e_Password);

        successful = true;
      }
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "updateClient", e);
    }
    close(mdobj);

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "updateClient", new Object[] { String.valueOf(successful) });

    return successful;
  }

  /**
   * True only when exactly one row was deleted; an id that matches no row gives false without an
   * exception.
   */
  public boolean deleteClient(Client client) {
    if ((client == null) || (client.getId() == null) )
      return false;

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "deleteClient", new Object[] {client});

    String sql = new StringBuffer().append("DELETE FROM DSY.CLIENTS ").append(DSYUtilities.whereId(client.getId())).toString();

    boolean successful = false;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      if (count == 1)
        successful = true;
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "deleteClient", e);
    }
    close(mdobj);
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "deleteClient", new Object[] { String.valueOf(successful) });

    return successful;
  }

  /**
   * Resets each device in list order and returns true whatever the individual results; false only
   * for a missing client, id or device list.
   */
  public boolean resetDevices(Client client) {
    if ((client == null) || (client.getId() == null) || (!client.hasDevices()) )
      return false;

    for (int i = 0; i < client.getDevices().size(); i++) {
      Device device = (Device)client.getDevices().elementAt(i);
      resetDevice(device);
    }
    return true;
  }

  /**
   * The replication reset for this id and type runs before any control-table change, and also when
   * the steps below fail.
   */
  public boolean resetDevice(Device device) {
    if ((device == null) || (device.getId() == null) || (device.getType() == null) )
      return false;

    ResetDevice.resetDevice(device.getType(), device.getId());

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "resetDevice", new Object[] {device});

    // First, let's retrieve the device's client
    Client dclient = device.getClient();
    // Without an attached client the lookup goes through the device's client id; the client is
    // needed only for the log entry at the end.
    if (dclient == null)
      dclient = getClient(device);

    // Then, uncorrelate the DB2e user from the client
    String sql = new StringBuffer().append("UPDATE DSY.CLIENTS SET DB2E_USERID=NULL, DB2E_PASSWORD=NULL WHERE (DSY.CLIENTS.ID IN (SELECT DSY.DEVICES.CLIENT_ID FROM DSY.DEVICES WHERE ID=").append(device.getSQLId()).append(" AND TYPE=").append(device.getSQLType()).append("))").toString();

    DSYDatabaseObject mdobj = null;
    try {
      // This update must run before the device row is deleted, because its subquery finds the
      // client through that very row; clearing the two credential columns afterwards would match
      // nothing.
      mdobj = executeUpdate(sql);
      close(mdobj);
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "resetDevice", e);
    }
    close(mdobj);

    // Finally, delete the device from the device table
    sql = new StringBuffer().append("DELETE FROM DSY.DEVICES WHERE (ID=").append(device.getSQLId()).append(" AND TYPE=").append(device.getSQLType()).append(')').toString();

    // The result reports only the delete: true when exactly one row with this id and type was
    // removed.
    boolean successful = false;
    mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      if (count == 1)
        successful = true;
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "resetDevice", e);
    }
    close(mdobj);

    try {
      // Logged even when the delete failed. A null client makes getName throw, which the empty
      // catch absorbs, so logging can never change the result.
      logUsername(Messages.DSYM168I, new String[] {dclient.getName(), device.getId(), device.getType()},dclient.getName());
    } catch (Exception exc) {
      // failures while logging are ignored
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "resetDevice", new Object[] { String.valueOf(successful) });

      return successful;
  }


  /*******************
   *  CLIENTS: LOOK UP
   *******************/

  public Vector getAllClients() {
    // Loads every client with its group, devices and properties.
    return getAllClients(true);
  }

  /**
   * Collects all ids and closes that query first, then loads each client with its own query, so
   * the id result set is released before the per-client queries start. Ids whose lookup fails are
   * dropped from the result.
   */
  public Vector getAllClients(boolean populate) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getAllClients", new Object[] {"" + populate});

    Vector clientIds = new Vector(); // of String
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = execute("SELECT ID FROM DSY.CLIENTS");
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        while (rs.next())
          clientIds.addElement(trim(rs.getString(1)));
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getAllClients", e);
    }
    close(mdobj);

    Vector clients = new Vector(); // of Client
    // Each getClient call runs a separate query, so the cost grows with the number of clients.
    for (int i = 0; i < clientIds.size(); i++) {
      String id = (String)clientIds.elementAt(i);
      Client c = getClient(id, populate);
      if (c != null)
        clients.addElement(c);
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getAllClients", new Object[] {DSYUtilities.toString(clients)});

    return clients;
  }

  /**
   * With LDAP the directory answers directly; otherwise names from the control table are looked up
   * one by one and names that no longer resolve are skipped.
   */
  public Vector getAllClients(Group group) {
    //If LDAP is supported, a call for retrieving clients from the LDAP server is made
    if(isLDAPSupported())
      return WPSLDAPServices.getSingleInstance().getClients(group);
    //Otherwise, DSY is used as a client directory.
    Vector names = getAllClientNames(group); // of String
    Vector clients = new Vector(); // of Client
    for (int i = 0; i < names.size(); i++) {
      String clientname = (String)names.elementAt(i);
      Client client = getClientByName(clientname);
      if (client != null)
        clients.addElement(client);
    }
    return clients;
  }

  /**
   * Counts every device of every client, using the list sizes taken before each reset, whatever
   * the individual outcomes. Example: two clients with 2 and 3 devices give 5. A null group or id
   * gives 0.
   */
  public int resetDevices(Group group) {
    int resetCount = 0; // number of devices of the group's clients
    if ((group == null) || (group.getId() == null) )
      return resetCount;

    Vector clients = getAllClients(group); // of Client
    for (int i = 0; i < clients.size(); i++) {
      Client c = (Client)clients.elementAt(i);
      // The size is read before resetDevices runs, because reset does not shrink the in-memory
      // list and the count must reflect what was asked for.
      resetCount += c.getDevices().size();
      resetDevices(c);
    }
    return resetCount;
  }

  /**
   * Returns names sorted by the chosen column; under LDAP the security name column stands in for
   * the name, matching the column getClientByName searches.
   */
  public Vector getAllClientNames() {
    Vector clientNames = new Vector(); // of String

    DSYDatabaseObject mdobj = null;
    try {
      // Without a connection execute returns null and the following getResultSet throws, which the
      // catch turns into an empty list.
      if (!isLDAPSupported())
        mdobj = execute("SELECT NAME FROM DSY.CLIENTS ORDER BY NAME");
      else
        mdobj = execute("SELECT LDAP_SecurityName FROM DSY.CLIENTS ORDER BY LDAP_SecurityName");
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        while (rs.next())
          clientNames.addElement(trim(rs.getString(1)));
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getAllClientNames", e);
    }
    close(mdobj);
    return clientNames;
  }

  /**
   * Empty list for a null group or id; with LDAP the directory supplies the names instead of the
   * control table.
   */
  public Vector getAllClientNames(Group group) {
    Vector clientNames = new Vector(); // of String
    if ((group == null) || (group.getId() == null) )
      return clientNames;

    if (isLDAPSupported())
      return WPSLDAPServices.getSingleInstance().getAllClientNames(group);

    DSYDatabaseObject mdobj = null;
    try {
      // The third argument of whereId is passed as true here, unlike most other calls in this
      // class that pass false.
      mdobj = execute(new StringBuffer().append("SELECT NAME FROM DSY.CLIENTS ").append(DSYUtilities.whereId("GROUP_ID", group.getId(), true)).append(" ORDER BY NAME").toString());
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        while (rs.next())
          clientNames.addElement(trim(rs.getString(1)));
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getAllClientNames", e);
    }
    close(mdobj);
    return clientNames;
  }

  /**
   * Null id returns null after a warning; otherwise an ID= predicate is handed to runGetClient.
   */
  public Client getClient(String id, boolean populateObjects) {
    if (id == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClient", "id is null");
      return null;
    }

    // Client.getSQLId renders the id as an SQL value, so the clause reads ID= followed by that
    // literal.
    return runGetClient(new StringBuffer().append("ID=").append(Client.getSQLId(id)).toString(), populateObjects);
  }

  public Client getClient(String id) {
    return getClient(id, true);
  }

  /**
   * Null name returns null. The lookup always populates group, devices and properties.
   */
  public Client getClientByName(String name) {
    if (name == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByName", "name is null");
      return null;
    }

    // The lookup column follows the LDAP setting, so with LDAP the argument must be a security
    // name, not a client name.
    if (!isLDAPSupported())
      return runGetClient(new StringBuffer().append("dsy.clients.name=").append(Client.getSQLName(name)).toString());
    else
      return runGetClient(new StringBuffer().append("Ldap_SecurityName=").append(Client.getSQLLdap_SecurityName(name)).toString());
  }

  /**
   * Under LDAP a client not yet in the control table is created from the directory using the
   * token, then populated and validated, and a failed validation is rethrown. Without LDAP this
   * behaves like the one-argument form and ignores the token.
   */
  public Client getClientByName(String name, String ltpaToken) throws DSYLDAPException {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getClientByName", new Object[] {name, ltpaToken});

    if (name == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByName", "name is null");
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "getClientByName", null);

      return null;
    }

    Client client = null;
    if (!isLDAPSupported())
      client=runGetClient(new StringBuffer().append("dsy.clients.name=").append(Client.getSQLName(name)).toString());
    else {
      // Loaded without population because the group lookup does not apply under LDAP; devices and
      // properties are filled in below instead.
      client=runGetClient(new StringBuffer().append("Ldap_SecurityName=").append(Client.getSQLLdap_SecurityName(name)).toString(),false);

      // A first-time LDAP user gets a control-table row created by the directory service with the
      // token supplied here.
      if (client == null)
        client = WPSLDAPServices.getSingleInstance().insertDSYCTLDBClient(name,ltpaToken);

      if (client!=null) {
        //populate additional fields
        client.setLdap_RemoteUser(name);
        client.setLdap_LTPAToken(ltpaToken);
        client.setDevices(getDevices(client));
        client.setProperties(getProperties(client));
      }

      // Validation runs on every LDAP lookup, including one where neither lookup nor insert
      // produced a client.
      try {
        WPSLDAPServices.getSingleInstance().validateLDAPUser(client);
      } catch(DSYLDAPException exc) {
        if (DSYUtilities.tracingWarning())
          DSYUtilities.traceWarning(CLASSNAME, "getClientByName", new StringBuffer().append("failed WPSLDAPServices.validateLDAPUser tests: ").append(exc).toString());
        throw exc;
      }
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getClientByName", new Object[] {client});

    return client;
  }

  /**
   * Prefers a client already attached to the device; otherwise reads it through the device's
   * client id with full population. Null device or client id gives null.
   */
  public Client getClient(Device d) {
    if (d == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClient", "device is null");
      return null;
    }

    Client c = d.getClient();
    if (c != null)
      return c;

    if (d.getClient_id() == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClient", "device.client_id is null");
      return null;
    }

    return getClient(d.getClient_id());
  }

  /**
   * Null when either argument is null or no device matches; getClient(Device) traces a null
   * device.
   */
  public Client getClientByDeviceIdType(String deviceId, String deviceType) {
    if (deviceId == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByDeviceIdType", "id is null");
      return null;
    }
    if (deviceType == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByDeviceIdType", "type is null");
      return null;
    }
    return getClient(getDeviceByIdType(deviceId, deviceType));
  }

  /**
   * Returns a fresh, fully populated copy read from the database; the argument object itself is
   * not changed, so callers must use the returned one.
   */
  public Client refresh(Client c) {
    if (c == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "refresh", "client is null");
      return null;
    }
    if (c.getId() == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "refresh", "client id is null");
      return null;
    }
    c = getClient(c.getId());
    return c;
  }

  private Client runGetClient(String whereClause) {
    return runGetClient(whereClause, true);
  }

  /**
   * Only the first matching row is used, so a clause matching several clients returns whichever
   * the database lists first.
   */
  private Client runGetClient(String whereClause, boolean populateObjects) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "runGetClient", new Object[] {whereClause, String.valueOf(populateObjects)});

    Client c = null;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = execute(new StringBuffer().append("SELECT GROUP_ID,ID,NAME,DESCRIPTION,PASSWORD,LDAP_UID,LDAP_SecurityName,Db2e_Userid,Db2e_Password FROM DSY.CLIENTS WHERE ").append(whereClause).toString());
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        if (rs.next()) {
          c = new Client();
          c.setGroup_id(trim(rs.getString(1)));
          c.setId(trim(rs.getString(2)));
          c.setName(trim(rs.getString(3)));
          c.setDescription(trim(rs.getString(4)));
          c.setPassword(trim(rs.getString(5)));
          // LDAP_UID is stored as read, without the trimming applied to the other columns.
          c.setLdap_UID(rs.getString(6));
          c.setLdap_SecurityName(trim(rs.getString(7)));
          c.setDb2e_Userid(trim(rs.getString(8)));
          c.setDb2e_Password(trim(rs.getString(9)));
        }
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "runGetClient", e);
      // Any failure, even after some setters ran, discards the partial client so callers never see
      // half-filled objects.
      c = null;
    }
    close(mdobj);

    if (c == null) {
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "runGetClient", new Object[] {"client is null"});
      return null;
    }
    // Order matters: the group is attached before getProperties, which without LDAP takes the
    // property list from the client's group and returns nothing when it is missing.
    if (populateObjects)
    {
      if (!isLDAPSupported()) // the group is only looked up here when LDAP is not supported
        c.setGroup(getGroup(c));
      c.setDevices(getDevices(c));
      c.setProperties(getProperties(c));
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "runGetClient", new Object[] {c});

    return c;
  }

  /**
   * Returns an empty list for a null group or id, and the group's own list when already loaded and
   * non-empty. Otherwise each GROUP_PROPERTIES row becomes a DataFilter of trimmed name and value;
   * a read error returns the rows collected so far.
   */
  public Vector getProperties(Group g) {
    if (g == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getProperties", "group is null");
      return new Vector();
    }

    if (g.getId() == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getProperties", "group id is null");
      return new Vector();
    }

    // An empty loaded list is treated like an unloaded one and triggers a database read.
    Vector groupProps = g.getProperties();
    if ((groupProps !=null) && (groupProps.size() > 0))
      return groupProps;

    Vector dataFilters = new Vector(); // of DataFilter

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getProperties-Group", new Object[] {g});

    DSYDatabaseObject mdobj = null;
    try {
      // Rows are filtered by the group id rendered through DataFilter.getSQLGroup_id.
      mdobj = execute(new StringBuffer().append("SELECT DSY.GROUP_PROPERTIES.NAME, DSY.GROUP_PROPERTIES.VALUE FROM DSY.GROUP_PROPERTIES where (DSY.GROUP_PROPERTIES.GROUP_ID=").append(DataFilter.getSQLGroup_id(g.getId())).append(')').toString());
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
      {
        while (rs.next())
        {
          DataFilter df = new DataFilter(trim(rs.getString(1)),
                                         trim(rs.getString(2)));
          dataFilters.addElement(df);
        }
      }
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getProperties-Group", e);
    }
    close(mdobj);

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getProperties-Group", new Object[] {DSYUtilities.toString(dataFilters)});

    return dataFilters;
  }

	/**
	 * Get the list of properties for a client
	 */
	public Vector getProperties(Client c) {
		// Returns an empty list for a null client or id; a client whose properties are already
		// loaded and non-empty gets them back unchanged.
		if(c == null || c.getId() == null)
			return new Vector();
		//without LDAP the property filters come from the client's group
		if(!isLDAPSupported() && (c.getGroup() == null || c.getGroup().getProperties() == null))
			return new Vector();
		//reuse the properties already loaded on the client
		Vector clientProps = c.getProperties();
		if(clientProps != null && clientProps.size() > 0)
			return clientProps;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getProperties-Client",new Object[] {c});		
		Vector dataFilters = null;
		// Under LDAP the directory supplies the filters; otherwise a copy of the group's vector is
		// used so that the client's list can be changed without adding to or removing from the
		// group's vector.
		if(isLDAPSupported())
			dataFilters = WPSLDAPServices.getSingleInstance().getGroupProperties(c);
		else
			dataFilters = (Vector) c.getGroup().getProperties().clone();
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT DSY.CLIENT_PROPERTIES.NAME, DSY.CLIENT_PROPERTIES.VALUE"
				+ " FROM DSY.CLIENT_PROPERTIES"
				+ " where (DSY.CLIENT_PROPERTIES.CLIENT_ID=" + DataFilter.getSQLClient_id(c.getId()) + ')');
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String rs1 = rs.getString(1);
					if(rs1 != null) {
						rs1 = rs1.trim();
					}
					String rs2 = rs.getString(2);
					if(rs2 != null) {
						rs2 = rs2.trim();
					}
					// Each client row overrides the value of the filter with the same name, and
					// rows whose name matches no filter are ignored. Example: group filters REGION
					// and DEPT with one client row DEPT=42 return REGION unchanged and DEPT set to
					// 42.
					for(int i=0;i < dataFilters.size(); i++) {
						DataFilter gdf = (DataFilter) dataFilters.elementAt(i);
						if(gdf.getName().equals(rs1)){
							gdf.setValue(rs2);
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getProperties-Client", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getProperties-Client", new Object[] { DSYUtilities.toString(dataFilters) });
		return dataFilters;
	}

	
	/**
	 * Under LDAP every client may sync; otherwise both the client's group and the client itself
	 * must be enabled.
	 */
	public boolean isSyncable(Client c) {
		if(isLDAPSupported()) {
			return true;
		}
		else {
			if(!isGroupEnabled(c) || !isDevicesEnabled(c))
				return false;
		}
		return true;
	}

	
	/**
	 * Null userid or client fails. A null password on either side counts as empty, so a client
	 * with no stored password accepts an empty or null one. The name must match exactly, case
	 * included, before the passwords are compared.
	 */
	public boolean validateClient(Client c, String userid, String password)
	{
		if(userid == null || c == null)
			return false;
		if(password == null)
			password = "";
		String cpwd = c.getPassword();
		if(cpwd == null)
			cpwd = "";
		if (!c.getName().equals(userid))
			return false;
		if (!passwordsMatch(cpwd, password))
			return false;
		return true;
	}

	/**
	 * Starts diff with the XOR of the two lengths, so any length difference leaves it non-zero,
	 * then ORs in the XOR of each supplied character with the expected character at i % len. Every
	 * supplied character is visited whatever earlier results were. Example: expected ab, supplied
	 * ab gives 0 throughout and true; supplied ax adds b^x, which is non-zero, so false.
	 */
	private static boolean passwordsMatch(String expected, String supplied) {
		int diff = expected.length() ^ supplied.length();
		int len = expected.length();
		for (int i = 0; i < supplied.length(); i++) {
			// An empty expected string is read as character 0 so charAt is never called on it; the
			// length term already makes such a pair fail unless both strings are empty, and two
			// empty strings skip the loop and match.
			char e = len == 0 ? 0 : expected.charAt(i % len);
			diff |= e ^ supplied.charAt(i);
		}
		return diff == 0;
	}

	
	/**
	 * Get the default columns of the table, with their default values
	 * taken from the client properties when the client has any
	 */
	public List getColumnsWithDefaultValues(Client c, RDbTableInfo table ) {
		// Returns null for a null client or table. With no client properties the table's own
		// default column list is returned; otherwise each column is cloned and given the client's
		// value for its data filter as its default, leaving the table's columns untouched.
		Vector cols = null;
		if(c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"setColumnDefaultValues","client is null");
			return cols;
		}
		if(table == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"setColumnDefaultValues","table is null");
			return cols;
		}
		// The table decides which columns have defaults; the client only supplies values for them.
		cols = table.getDefaultColumns();
		Vector clientProps = c.getProperties();
		if(clientProps == null || clientProps.size() == 0)
			return cols;
		else {
			// The result is a new vector sized for the columns, one clone per column in the
			// table's order.
			int size = cols.size();
			Vector retCols = new Vector(size, 1);
			for(int i=0; i < size; i++) {
				RDbColumnInfo col = ((RDbColumnInfo) cols.elementAt(i)).cloneIt();
				col.setDefaultValue(c.getPropertyValue(col.getDatafilter()));
				retCols.addElement(col);
			}
			return retCols;
		}
	}


	/**
	 * Inserts with a generated ID. The re-read uses the LDAP security name under LDAP and the name
	 * otherwise, the same column getGroupByName searches; null when the insert failed or did not
	 * add one row.
	 */
	public Group insertGroup(String groupName, String groupDescription, String groupEnabled, String ldap_UID, String ldap_SecurityName) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "insertGroup", new Object[] { groupName, groupDescription, groupEnabled, ldap_UID, ldap_SecurityName });
		String sql = "INSERT INTO DSY.GROUPS(ID,NAME,DESCRIPTION,ENABLED,LDAP_UID,LDAP_SecurityName) VALUES(" 
				+ DSYUtilities.generateUnique() + ", " + Group.getSQLName(groupName) + ", " + Group.getSQLDescription(groupDescription) 
				+ ", " + Group.getSQLEnabled(groupEnabled) + ", " + Group.getSQLLdap_UID(ldap_UID) + 
				", " + Group.getSQLLdap_SecurityName(ldap_SecurityName) + ')';
		Group group = null;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			int count = mdobj.getUpdateCount();
			close(mdobj);
			// A group whose name is shared with older rows may be resolved to an older one, since
			// getGroupByName returns the first match.
			if (count == 1)
				group = getGroupByName(isLDAPSupported() ? ldap_SecurityName : groupName);
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "insertGroup", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "insertGroup", new Object[] { group });
		return group;
	}

	
	/**
	 * Writes back the group's own current field values, i.e. saves changes made through its
	 * setters.
	 */
	public boolean updateGroup(Group group) {
		return updateGroup(group, group.getName(), group.getDescription(), group.getEnabled(), group.getLdap_UID(), group.getLdap_SecurityName()); 
	}


	/**
	 * Null group or id returns false without a query. All five columns are overwritten, so a null
	 * argument clears that column.
	 */
	public boolean updateGroup(Group group, String newGroupName, String newGroupDescription, String newGroupEnabled, String ldap_UID, String ldap_SecurityName) {
		if (group == null || group.getId() == null)
			return false;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "updateGroup", new Object[] { group, newGroupName, newGroupDescription, newGroupEnabled, ldap_UID, ldap_SecurityName });
		String sql = "UPDATE DSY.GROUPS SET NAME=" + Group.getSQLName(newGroupName)
				+ ", DESCRIPTION=" + Group.getSQLDescription(newGroupDescription)
				+ ", ENABLED=" + Group.getSQLDescription(newGroupEnabled)
				+ ", LDAP_UID=" + Group.getSQLLdap_UID(ldap_UID)
				+ ", LDAP_SecurityName=" + Group.getSQLLdap_SecurityName(ldap_SecurityName)
				+ ' ' + DSYUtilities.whereId(group.getId());
		boolean successful = false;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			// Local fields change only after exactly one row was updated, so the object stays as
			// it was on failure.
			if (mdobj.getUpdateCount() == 1) {
				group.setName(newGroupName);
				group.setDescription(newGroupDescription);
				group.setEnabled(newGroupEnabled);
				group.setLdap_UID(ldap_UID);
				group.setLdap_SecurityName(ldap_SecurityName);
				successful = true;
			}
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "updateGroup", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "updateGroup", new Object[] { String.valueOf(successful) });
		return successful;
	}

	
	/**
	 * True only when exactly one row was deleted; a missing row gives false.
	 */
	public boolean deleteGroup(Group group) {
		if (group == null || group.getId() == null)
			return false;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "deleteGroup", new Object[] { group });
		String sql = "DELETE FROM DSY.GROUPS " + DSYUtilities.whereId(group.getId());
		boolean successful = false;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			if (mdobj.getUpdateCount() == 1)
				successful = true;
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "deleteGroup", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "deleteGroup", new Object[] { String.valueOf(successful) });
		return successful;
	}


	/**
	 * Retrieve the groups that belong to a client.
	 */
	public Vector getGroups(Client c) {
		// The LDAP check comes before the null check, so under LDAP even a null client is passed
		// to the directory service.
		if(isLDAPSupported())
			return WPSLDAPServices.getSingleInstance().getGroups(c);
		if(c==null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroup","client is null");
			return null;
		}
		// Without LDAP the list holds at most one group, the one named by the client's group id.
		Vector v = new Vector();
		Group g = getGroup(c.getGroup_id());
		if (g != null)
			v.addElement(g);
		return v;
	}

	
	/**
	 * Always null under LDAP, where groups come from the directory.
	 */
	public Group getGroup(Client c) {
		if(isLDAPSupported()) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroup","not applicable for LDAP");
			return null;
		}
		if(c==null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroup","client is null");
			return null;
		}
		// Prefers the group already attached to the client and reads the table only when none is
		// attached.
		if (c.getGroup() != null)
			return c.getGroup();
		return getGroup(c.getGroup_id());
	}

	
	/**
	 * Loads the group together with its applications and properties.
	 */
	public Group getGroup(String id) {
		return runGetGroup("ID=" + Group.getSQLId(id), true);
	}


	/**
	 * populate false skips loading applications and properties, leaving those fields as a new
	 * Group has them.
	 */
	public Group getGroup(String id, boolean populate) {
		return runGetGroup("ID=" + Group.getSQLId(id), populate);
	}

	//get group by NAME, or by LDAP_SecurityName when LDAP is supported
	public Group getGroupByName(String name) {
		// Null name returns null; the column searched follows the LDAP setting.
		if(name == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroupByName","name is null");
			return null;
		}
		if(!isLDAPSupported())
			//This will return the first group with that specific name
			//when there are groups with the same name and different property filters
			return runGetGroup("NAME=" + Group.getSQLName(name), true);
		return runGetGroup("Ldap_SecurityName=" + Group.getSQLLdap_SecurityName(name), true);
	}

	
	/**
	 * Loads every group with applications and properties.
	 */
	public Vector getAllGroups() {
		return getAllGroups(true);
	}


	/**
	 * Reads all ids first and closes that query, then loads each group with its own query; ids
	 * that no longer resolve are skipped.
	 */
	public Vector getAllGroups(boolean populate) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getAllGroups", new Object[] { populate + "" });
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT ID FROM DSY.GROUPS");
			ResultSet rs = mdobj.getResultSet();
			if (rs != null)
				while (rs.next())
					v.addElement(trim(rs.getString(1)));
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getAllGroups", e);
		}
		close(mdobj);
		int size = v.size();
		Vector groups = new Vector(size, 1);
		for (int i = 0; i < size; i++) {
			String id = (String) v.elementAt(i);
			Group g = getGroup(id, populate);
			if (g != null) {
				// Under LDAP every group is reported enabled whatever the stored flag says.
				if(isLDAPSupported())
					g.setEnabled("Y");
				groups.addElement(g);
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getAllGroups", new Object[] { DSYUtilities.toString(v) });
		return groups;
	}


	/**
	 * Only the first matching row is used, and the clause is wrapped in parentheses so an OR
	 * inside it stays grouped.
	 */
	private Group runGetGroup(String whereClause, boolean populate) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "runGetGroup", new Object[] { whereClause, populate + "" });
		Group g = null;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT ID,NAME,DESCRIPTION,ENABLED,LDAP_UID,LDAP_SecurityName FROM DSY.GROUPS"
				+ " WHERE (" + whereClause + ')');
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				if(rs.next()) {
					g = new Group();
					g.setId(trim(rs.getString(1)));
					g.setName(trim(rs.getString(2)));
					g.setDescription(trim(rs.getString(3)));
					g.setEnabled(trim(rs.getString(4)));
					g.setLdap_UID(rs.getString(5));
					g.setLdap_SecurityName(trim(rs.getString(6)));
					// Under LDAP the stored ENABLED value is overridden with Y.
					if(isLDAPSupported())
						g.setEnabled("Y");
				}
			}
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "runGetGroup", e);
			g = null;
		}
		close(mdobj);
		if (g == null) {
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "runGetGroup", new Object[] { "group is null"});
			return null;
		}
		// Applications and properties are loaded after the group's result set is closed, each
		// through its own queries.
		if(populate) {
			g.setApplications(getApplications(g));
			g.setProperties(getProperties(g));
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "runGetGroup", new Object[] { g } );
		return g;
	}


	/**
	 * Returns a fresh copy with applications and properties; the argument object is unchanged, so
	 * callers must use the result.
	 */
	public Group refresh(Group g) {
		if(g == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"refresh","group is null");
			return null;
		}
		if(g.getId() == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"refresh","group id is null");
			return null;
		}
		g = getGroup(g.getId());
		return g;
	}

	
	/**
	 * Under LDAP groups are always enabled; without LDAP a null client or a client with no
	 * resolvable group counts as disabled.
	 */
	public boolean isGroupEnabled(Client c) {
		if(isLDAPSupported())
			return true;
		if(c == null)
			return false;
		return isGroupEnabled(getGroup(c));
	}

	
	/**
	 * Same LDAP rule as the client form; a null group is disabled.
	 */
	public boolean isGroupEnabled(Group g) {
		if(isLDAPSupported())
			return true;
		if(g == null)
			return false;
		return g.isEnabled();
	}

	
	///
	// Retrieve the devices for the client
	// or a specific device by its id
	//
	public Vector getDevices(Client c) {
		// Empty vector rather than null for a missing client so callers can iterate without a
		// check.
		if(c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDevice","client is null");
			return new Vector();
		}
		// A client with a null id produces a CLIENT_ID predicate from that null through
		// Device.getSQLClient_id.
		return runGetDevices("CLIENT_ID=" + Device.getSQLClient_id(c.getId()));
	}


	/**
	 * Looks up by id alone across all types.
	 */
	public Device getDeviceById(String id) {
		if(id == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDeviceById","id is null");
			return null;
		}
		// With several devices sharing the id under different types, the first row returned wins.
		Vector v = runGetDevices("ID=" + Device.getSQLId(id));
		if (v.size() == 0)
			return null;
		return (Device) v.elementAt(0);
	}


	/**
	 * Both id and type are required; one matching device is expected.
	 */
	public Device getDeviceByIdType(String id, String type) {
		if(id == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDeviceByIdType","id is null");
			return null;
		}
		if(type == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDeviceByIdType","type is null");
			return null;
		}
		// id and type together pick the device, so the same id under two types are distinct
		// devices.
		Vector v = runGetDevices("ID=" + Device.getSQLId(id) +
			" AND TYPE=" + Device.getSQLType(type));
		if (v.size() == 0)
			return null;
		return (Device) v.elementAt(0);
	}


	/**
	 * Builds one Device per row from client id, id, type, enabled flag and version, all trimmed.
	 */
	private Vector runGetDevices(String whereClause) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "runGetDevices", new Object[] { whereClause } );
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT CLIENT_ID,ID,TYPE,ENABLED,VERSION FROM DSY.DEVICES"
					+ " WHERE " + whereClause);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null)
				while (rs.next())
					v.addElement(new Device(trim(rs.getString(1)), trim(rs.getString(2)), trim(rs.getString(3)), trim(rs.getString(4)), trim(rs.getString(5))));
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "runGetDevices", e);
			// Any read error discards the partial list and returns an empty one.
			v = new Vector();
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "runGetDevices", new Object[] { v });
		return v;
	}

	
	/**
	 * Reads the client's own enabled flag; under LDAP always true.
	 */
	public boolean isDevicesEnabled(Client c) {
		if(isLDAPSupported())
			return true;
		if(c == null)
			return false;
		return c.isEnabled();
	}

	
	/**
	 * The null check comes before the LDAP check, so a null device is reported disabled even under
	 * LDAP.
	 */
	public boolean isDeviceEnabled(Device d) {
		if(d == null)
			return false;
		// Under LDAP the stored device flag is ignored.
		if(isLDAPSupported())
			return true;
		return d.isEnabled();
	}

	
	/**
	 * Register a new device for the client and set its enabled status
	 * (always enabled when LDAP is supported)
	 */
	public Device registerDevice(Client client, String deviceId, String deviceType, String version, boolean enabled) {
		// Null client returns null without any database work.
		if(client == null){
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"registerDevice","client is null");
			return null;
		}
		if(client.getId() == null) {
			// The client's device list is replaced by an empty one even though nothing is
			// registered.
			client.setDevices(new Vector());
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"registerDevice","client id is null");
			return null;
		}
		// Under LDAP the requested flag is ignored and the device is always enabled.
		if(isLDAPSupported())
			enabled = true;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "registerDevice", new Object[] { client, deviceId, deviceType, String.valueOf(enabled) } );
		// ENABLED is not part of the insert; it is written afterwards by updateDeviceEnabled.
		String sql = "INSERT INTO DSY.DEVICES(CLIENT_ID,ID,TYPE,VERSION) VALUES(" +
		Device.getSQLClient_id(client.getId()) + ',' + Device.getSQLId(deviceId) + ',' +
		Device.getSQLType(deviceType) + ',' + Device.getSQLVersion(version) + ')';
		Device device = null;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			int count = mdobj.getUpdateCount();
			close(mdobj);
			// The device is re-read by id and type so the object carries the stored values.
			if (count == 1)
				device = getDeviceByIdType(deviceId, deviceType);
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "registerDevice", e);
			//Log it now if device already exists for a different client
			Device ownerDevice = getDeviceByIdType(deviceId, deviceType);
			// Logged only when the existing device belongs to another client; a repeated
			// registration by the same client is only traced.
			if(ownerDevice != null) {
				Client ownerClient = getClient(ownerDevice);
				if(ownerClient != null && !ownerClient.getId().equals(client.getId()) )
					logUsername(Messages.DSYA002E, new String[] {client.getName(),deviceId, ownerClient.getName()} , client.getName());
			}
		}
		close(mdobj);
		// The device is added to the client's list only when the insert succeeded.
		if (device != null) {
			// Added to the client's list first because updateDeviceEnabled returns false for a
			// client with no devices; the reverse order would leave ENABLED unset.
			client.getDevices().addElement(device);
			updateDeviceEnabled(client, device, enabled);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "registerDevice", new Object[] { device } );
		return device;
	}

    /**
    Updates the enabled flag of the device; returns true if the update succeeded or false otherwise.
    @param Client c
    @param Device d
    @param boolean enabled
    @return boolean
    @see Device#setEnabled(String)
    */
    public boolean updateDeviceEnabled(final Client c,final Device d,boolean enabled){
		// Fails for a null client, a client with an empty device list or a client with no group
		// id, without looking at the device itself.
		if(c==null||
		   c.getDevices().size()==0||
		   c.getGroup_id()==null) {
			return false;
		}
		// Under LDAP the flag is forced to true, matching registerDevice.
		if(isLDAPSupported()){
			enabled=true;
		}
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"updateDeviceEnabled",new Object[]{c,String.valueOf(enabled)});
		}
			        
		// The flag is rendered as Y or N by toYN, and the row is found by the device's id and
		// type.
		String sql="UPDATE DSY.DEVICES SET ENABLED="+Device.getSQLEnabled(DSYUtilities.toYN(enabled))+" WHERE (DSY.DEVICES.ID="+d.getSQLId()+" AND DSY.DEVICES.TYPE="+d.getSQLType()+')';
				        
       	DSYDatabaseObject mdobj=null;
		boolean successful=false;

		try{
       		mdobj=executeUpdate(sql);
       		if(mdobj.getUpdateCount()==1){
       			successful=true;
       		}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"updateDeviceEnabled",e);
			}
		}
		close(mdobj);
	 
		// The device's local flag is set only after exactly one row changed, so on failure it
		// keeps its old value.
		if(successful){
			d.setEnabled(DSYUtilities.toYN(enabled));
		}
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"updateDeviceEnabled",new Object[]{String.valueOf(successful)});
		}
	 	 
		return successful;
    }
    
    /**
    Returns true if version is updated on device or false otherwise.

    @param Client c
    @param Device d
    @param String version
    @return boolean
    */
    public boolean updateDeviceVersion(final Client c,final Device d,String version){
		// Requires a client with devices; the version is stored on the device object only after
		// exactly one row changed.
		if(c==null||!c.hasDevices()){
			return false;
		}
		
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"updateDeviceVersion",new Object[]{c,d,version});
		}
		        
		String sql="UPDATE DSY.DEVICES SET VERSION="+Device.getSQLVersion(version)+
				   " WHERE (DSY.DEVICES.ID="+d.getSQLId()+
				   " AND DSY.DEVICES.TYPE="+d.getSQLType()+
				   ')';
		     
       	DSYDatabaseObject mdobj=null;
      					
		boolean successful=false;
		
		try{
       		mdobj=executeUpdate(sql);
       		if(mdobj.getUpdateCount()==1){
       			successful=true;
       		}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"updateDeviceVersion",e);
			}
		}
		close(mdobj);
				 
		if(successful){
			d.setVersion(version);
		}
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"updateDeviceVersion",new Object[]{String.valueOf(successful)});
		}
		 	     	 
		return successful;
    }
    
    /**
    Returns true if userid and password are verified or false otherwise.
    @param Client c        <br>
    @param String userid   <br>
    @param String password <br>
    @return boolean <br>
    */
    public boolean validate(final Client c,final String userid,String password){
		// Same rules as validateClient: null userid or client fails and a null password on either
		// side counts as empty.
		if(userid==null||c==null){
			return false;
		}
		if(password==null){
			password="";
		}
		String cpwd=c.getPassword();
		if(cpwd==null){
			cpwd="";
		}
	 
		if(!c.getName().equals(userid)){
			return false;
		}
		// Compared with String.equals, whereas validateClient uses passwordsMatch.
		if(!cpwd.equals(password)){
			return false;
		}
		
		return true;
    }
               
    /**
    Retrieves an application using the application's unique id.
    @param String id <br>
    @return Application <br>
    */
    public Application getApplication(String id) {
    	// Null id returns null after a warning.
    	if(id==null) {
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplication","id is null");
    		}
    		return null;
    	}
       
    	// With caching, a miss is loaded through the cache manager and its result returned, even
    	// if null; without caching a direct SELECT is run.
    	if(supportsCachingSubscription){
    		Application app = cacheManager.getApplication(null, id);
    		if(app== null){
    			app = cacheManager.loadAppById(null, id);
    		}
    		return app;
    	}
    	
    	//without caching, just fetch the app from the table
    	
    	return runGetApplication("ID="+Application.getSQLId(id));
    }
    
    /**
    Retrieves an application by application name.
    There is no guarantee that the application name will be unique.
    @param String name <br>
    @return Application <br>
    @see #getApplication(String)
    */
    public Application getApplicationByName(String name){
    	
		// Null name returns null; several applications may share a name and the first found wins.
		if(name==null) {
			if(DSYUtilities.tracingWarning()){
				DSYUtilities.traceWarning(CLASSNAME,"getApplicationByName","name is null");
			}
			return null;
		}
		
	    
    	// Same cache-first rule as getApplication, keyed by name.
    	if(supportsCachingSubscription){
    		Application app = cacheManager.getApplicationByName(null, name);
    		if(app==null){
    			app = cacheManager.loadAppByName(null, name);
    		}
    		return app;
    	}
	    return runGetApplication("NAME="+Application.getSQLName(name));
    }
    
    /**
     * Reads one application; only the first row is used.
     */
    private Application runGetApplication(final String whereClause) {
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"runGetApplication",new Object[]{whereClause});
		}
		
		DSYDatabaseObject mdobj=null;
		Application a=null;
      
		try{
			String sql="SELECT ID,NAME,DESCRIPTION,SIGNATURE FROM DSY.APPLICATIONS";
			// A null clause reads the whole table, so the first application listed is returned.
			if(whereClause!=null){
				sql=sql+" WHERE "+whereClause;
			}
		           
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
		  
			// Subscriptions are attached only after the result set is closed.
			if(rs!=null&&rs.next()){
				a=new Application();
				a.setId(trim(rs.getString(1)));
				a.setName(trim(rs.getString(2)));
				a.setDescription(trim(rs.getString(3)));
				a.setSignature(trim(rs.getString(4)));
			}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"runGetApplication",e);
			}
		}
		close(mdobj);
	 
		if(a==null){
			if(DSYUtilities.tracingExit()){
				DSYUtilities.traceExit(CLASSNAME,"runGetApplication",new Object[]{"application is null"});
			}
			return null;
		}
	
		//get the list of subscriptions for this application...
		a.setSubscriptions(getSubscriptions(a));
		
	 	
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"runGetApplication",new Object[]{a});
		}
		
		return a;
    }
    
    /**
    Returns a vector of applications that exist for a specific client.
    @param Client c  <br>
    @return Vector <br>
    */
    public Vector getApplications(final Client c){
    	// Empty vector for a null client or id.
    	Vector v=new Vector();
    	
    	if(c==null){
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","client is null");
    		}
    		return v;
    	}
    	else if(c.getId()==null){
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","client id is null");
    		}
    		return v;
    	}
	
    	// Without LDAP the applications come from the client's attached group, which may be null;
    	// getApplications(Group) then returns an empty list.
    	if(!isLDAPSupported()){
    		return getApplications(c.getGroup());
    	}
    	return WPSLDAPServices.getSingleInstance().getApplications(c);
    }
    
    /**
    Returns a vector of applications that exist for a specific group.
    @param Group g  <br>
    @return Vector <br>
    @see Group#getApplications()
    */
    public Vector getApplications(final Group g){
		// Empty vector for a null group or id.
		if(g==null){
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","group is null");
    		}
    		return new Vector();
    	}
		else if(g.getId()==null){
			if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","group id is null");
    		}
			return new Vector();
		}
	 	
		// An already loaded, non-empty list is returned as is without a database read.
		Vector groupApps=g.getApplications();
		if(groupApps!=null&&groupApps.size()>0){
			return groupApps;
		}
		Vector v=new Vector();
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"getApplications",new Object[]{g});
		}
		
		DSYDatabaseObject mdobj=null;
	  
		try{
			Vector appIds=new Vector();
	
			// Ids come back ordered by the ORDER column so the result keeps the configured
			// sequence.
			String sql="SELECT APPLICATION_ID FROM DSY.GROUP_APPLICATIONS "+DSYUtilities.whereId("GROUP_ID",g.getId(),false)+" order by order";
	    
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
	    
			if(rs!=null){
				while(rs.next()){
					appIds.addElement(trim(rs.getString(1)));
				}
			}
	
			// Closed before the per-application lookups so the id query does not stay open during
			// them.
			close(mdobj);
		 		 
			int size=appIds.size();
			for(int i=0;i<size;i++){
		
				String appId=(String)appIds.elementAt(i);
					  
				// Applications that cannot be loaded are skipped rather than added as null.
				Application a=getApplication(appId);
				            	
				if(a!=null) {
					v.addElement(a);
				}
			}     
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"getApplications",e);
			}
		}
		close(mdobj);
	
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"getApplications",new Object[]{DSYUtilities.toString(v)});
		}
		return v;
    }
    
    /**
     * Gives every APPLICATION_SUBS row still at order 0 a real position. The pairs are collected
     * and the query closed first, then updated one by one, so each update sees the maximum left by
     * the previous one.
     */
    public void fixApplication_subs_Order(){
    	Vector v=new Vector();
       
    	DSYDatabaseObject mdobj=null;
		try{
			// Order 0 marks rows that have no position yet.
			String sql="SELECT APPLICATION_ID,SUBSCRIPTION_ID FROM DSY.APPLICATION_SUBS where order = 0";
	     
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
     	
			if(rs!=null){
				while(rs.next()){
					v.addElement(new String[]{trim(rs.getString(1)),trim(rs.getString(2))});
				}
			}
		 
			close(mdobj);
		
			// Each pair is application id then subscription id.
			for(int i=0;i<v.size();i++){
				String[] array=(String[])v.elementAt(i);
				updateApplication_subs_Order(array[0],array[1]);
			}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"fixApplication_subs_Order",e);
			}
		}
		close(mdobj);
    }
    
    /**
     * Sets the row's order to its application's current maximum plus one. Example: an application
     * whose rows have orders 0, 0 and 3 gets 4 for the first zero row and 5 for the second;
     * failures are traced only.
     */
    private void updateApplication_subs_Order(final String application_id,final String subscription_id){
		//select the largest order; then order the last one +1 ...
       	String sql="update dsy.application_subs set order = ((select max(order) from dsy.application_subs "+DSYUtilities.whereId("APPLICATION_ID",application_id,false)+")+1) "+
			   	   DSYUtilities.whereId("SUBSCRIPTION_ID",subscription_id,false)+" AND APPLICATION_ID="+Application.getSQLId(application_id);
    	DSYDatabaseObject mdobj=null;     
	
		try{
			mdobj=executeUpdate(sql);
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"updateApplication_subs_Order",e);
			}
		}
		close(mdobj);   
    }  
	
	/**
	 * Inserts with a generated ID and returns the row re-read by name; null when the insert failed
	 * or did not add one row.
	 */
	private Subscription insertSubscription(
		 final String name,
		 final String description,
		 final String adapter_id,
		 final int encryption_level,
		 final String block,
		 final String device_types,
		 final String blockUntilReplicate){
		 	
		 if(DSYUtilities.tracingEntry()){
			 DSYUtilities.traceEntry(CLASSNAME,"insertSubscription",new Object[]{name,description,adapter_id,String.valueOf(encryption_level),block, device_types, blockUntilReplicate});
		 }	
        
        // Each value is rendered by the matching Subscription getSQL helper; the timestamp column
        // is not written here.
        String sql="INSERT INTO DSY.SUBSCRIPTIONS(ID,NAME,DESCRIPTION,ADAPTER_ID,ENCRYPTION_LEVEL,BLOCK,DEVICE_TYPES,BLOCK_UNTIL_REPLICATE) VALUES("+
					DSYUtilities.generateUnique()+','+
					Subscription.getSQLName(name)+','+
					Subscription.getSQLDescription(description)+','+
					Subscription.getSQLAdapter_id(adapter_id)+','+
					Subscription.getSQLEncryption_level(encryption_level)+','+
					Subscription.getSQLBlock(block)+','+
					Subscription.getSQLDevice_types(device_types)+','+
					Subscription.getSQLBlockUntilReplicate(blockUntilReplicate)+
        			')';
       	
       	Subscription subscription=null;
		DSYDatabaseObject mdobj=null;
		
       	try{
       		mdobj=executeUpdate(sql);
			int count=mdobj.getUpdateCount();
			close(mdobj);
			// The re-read goes through getSubscriptionByName, so with caching it may be served and
			// stored by the cache manager.
			if(count==1){
				subscription=getSubscriptionByName(name);
			}
       	}
       	catch(Exception e){
       		if(DSYUtilities.tracingException()){
       			DSYUtilities.traceException(CLASSNAME,"insertSubscription",e);
       		}
       	}
       	close(mdobj);	    
	   	
	   	if(DSYUtilities.tracingExit()){
	  		DSYUtilities.traceExit(CLASSNAME,"insertSubscription",new Object[]{subscription});
	   	}  
	   	return subscription;
    }

    /**
     * True only when exactly one row was deleted; rows in other tables that refer to the
     * subscription are not touched here.
     */
    private boolean deleteSubscription(final Subscription subscription){
    	if(subscription==null || subscription.getId()==null) {
    		return false;
    	}
		
	 	if(DSYUtilities.tracingEntry()){
	 		DSYUtilities.traceEntry(CLASSNAME,"deleteSubscription",new Object[]{subscription});
	 	}
	 	String sql="DELETE FROM DSY.SUBSCRIPTIONS "+DSYUtilities.whereId(subscription.getId());
	 	
	 	boolean successful=false;
	 	DSYDatabaseObject mdobj=null;
	 	
		try{
			mdobj=executeUpdate(sql);
			if(mdobj.getUpdateCount()==1){
				successful=true;
			}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"deleteSubscription",e);
			}
		}
		close(mdobj);
			 	 	   	
	 	if(DSYUtilities.tracingExit()){
	 		DSYUtilities.traceExit(CLASSNAME,"deleteSubscription",new Object[]{String.valueOf(successful)});
	 	}
		return successful;
    }
 
   /**
    * Removes the subscription from the local cache. When not running in the server,
    * all alive servers are asked to remove it as well.
    * 
    * @param s the subscription that you wish removed from the cache.
    * @return <code>true</code> if the subscription was successfully removed from the cache.
    * 
    * @see DSYDatabase#removeSubscriptionFromCache(String)
    */
    public boolean removeSubscriptionFromCache(Subscription s){
    	if(DSYUtilities.tracingEntry()){
	  		DSYUtilities.traceEntry(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(Subscription)"+s});
	 	}
    	//we support this method, but there's nothing we need to do.
    	if(s == null){
    		if(DSYUtilities.tracingExit()){
    			DSYUtilities.traceExit(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"subscription instance is null; returning true"});
    		}
    		// A null subscription counts as removed.
    		return true;
    	}
    	
    	//if the subscription is not null, call this method again, but specify the subscription id.
    	boolean successful = removeSubscriptionFromCache(s.getId());
    	
    	if(DSYUtilities.tracingExit()){
    		DSYUtilities.traceExit(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(Subscription)"+successful});
    	}
    	return successful;
    }
    
    /**
     * Removes the subscription with the given id from the local cache. When not running
     * in the server, all alive servers are asked to remove it as well.
     * 
     * @param subId the Id of the subscription that you wish removed from the cache.
     * @return <code>true</code> if the subscription was successfully removed from the cache.
     */
    public boolean removeSubscriptionFromCache(String subId){
    	if(DSYUtilities.tracingEntry()){
	  		DSYUtilities.traceEntry(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(String)"+subId});
	 	}
    	// Starts true so that inside the server only the local removal decides the result.
    	boolean success=true;
    	//if we're not in the server right now, then we need to dump this subscription from all
     	//-- alive servers
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"removeSubscriptionFromCache","removing subscription from cache. Running in server?"+runningInServer+" Sub Id: "+subId);
    	}
     	// Outside the server every alive server is told first; a remote failure makes the result
     	// false, but the local removal below still runs.
     	if(!runningInServer){
     		success = executeOnAllAliveServers("removeSubscriptionFromCache",new Object[]{subId});
     	}
     	
     	// The non-short-circuit & evaluates the local removal even when success is already false;
     	// with && the local cache would keep the entry after a remote failure.
     	boolean successful=success & cacheManager.removeSubscriptionFromCache(subId);

    	if(DSYUtilities.tracingExit()){
    		DSYUtilities.traceExit(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(String)"+successful});
    	}
    	return successful;
    }

    /**
     * Removes the application from the local cache. When not running in the server,
     * all alive servers are asked to remove it as well.
     * 
     * @param a the application/subscription set that you wish removed from the cache.
     * @return <code>true</code> if the application was successfully removed from the cache.
     */
    public boolean removeApplicationFromCache(Application a){
    	
    	//we support this method, but there's nothing we need to do.
    	if(a == null){
    		// A null application counts as removed.
    		return true;
    	}
    	
    	//if the application is not null, call this method again, but specify the application id.
    	return removeApplicationFromCache(a.getId());
    }

    /**
     * Removes the application with the given id from the local cache. When not running
     * in the server, all alive servers are asked to remove it as well.
     * 
     * @param appId the Id of the application that you wish removed from the cache.
     * @return <code>true</code> if the application was successfully removed from the local cache.
     */
    public boolean removeApplicationFromCache(String appId){
    	//if we're not in the server right now, then we need to dump this subset from all
    	//-- alive servers
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"removeApplicationFromCache","Removing subscription set from cache. Running in server?"+runningInServer+" Sub Set Id: "+appId);
    	}
    	// Outside the server the other servers are told first; their answer is not used.
    	if(!runningInServer){
    		executeOnAllAliveServers("removeApplicationFromCache",new Object[]{appId});
    	}
    	// The return value reflects only the local removal.
    	return cacheManager.removeApplicationFromCache(appId);

    }
    
    /**
     * Flush the local cache used to store subscription information.
     * Also look at {@link #flushCache()} and {@link #flushApplicationCache()} to make sure you're calling 
     * the right flush method.
     */
    public void flushSubscriptionCache(){
    		// Local only; no other server is told, unlike flushCache.
    		cacheManager.flushSubscriptionCache();
    }
    /**
     * Flush the local cache used to store the applications (and their subscription sets).
     * Also look at {@link #flushCache()} and {@link #flushSubscriptionCache()} to make sure you're calling 
     * the right flush method.
     */
    public void flushApplicationCache(){
    		// Local only, covering applications and their subscription sets.
    		cacheManager.flushAppsCache();
    }
    
    /**
     * Flush the cache used to locally store Applications and Subscriptions.
     * When not running in the server, all alive servers are asked to flush their cache as well.
     * Also look at {@link #flushApplicationCache()} and {@link #flushSubscriptionCache()}.
     * 
     * @return <code>true</code> only if this was successful for all servers.  If false then one of the servers did not flush the cache.
     * 
     */
    public boolean flushCache(){
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"flushCache","Flushing cache. Running in server?"+runningInServer);
    	}
    	boolean success=true;
    	//if this object is not running in the server then we need to tell every alive server
    	//-- to flush this cache.  Else we just flush the local cache.
    	if(!runningInServer){
    		// The remote result is kept; the local flush has no result of its own.
    		success = executeOnAllAliveServers("flushCache",new Object[]{});
    	}
    	//we have to flush the local one regardless.
    	cacheManager.flushCache();
    	// Returns the remote outcome only, so inside the server this is always true.
    	return success;

    }
    
    /**
     * Static local flush that never contacts other servers; needs the cache manager created by
     * getSingleInstance.
     */
    public static void flushLocalCache(){
    	cacheManager.flushCache();
    }
    
    /**
     * If there is any issue with the connection pool then this method can be called 
     * to invalidate the pool and create a new one.
     */
    public void invalidateConnectionPool(){
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"invalidateConnectionPool","Updating connection pool with a new one.");
    	}
    	// Without a pool nothing happens, so a pool that failed to build at construction is not
    	// retried here. The new pool uses the same server, driver, credentials and size.
    	if(connectionPool!=null){
    		connectionPool.shutdown();
    		connectionPool=null;
    		// connect traces and swallows failures, so after this call the pool may still be null.
    		connect();
    	}
    }

    

   /**
    * Returns the subscriptions that this client has access to.  Without LDAP it uses the group associated with the client, and returns the subscriptions associated with the
    * group's applications; with LDAP the LDAP services are asked.
    *
    * @param c		<code>Client</code> The client that you want to get the subscriptions for.
    * @return	<code>Vector</code> of the subscriptions that the client is allowed to use.
    */
	public Vector getSubscriptions(final Client c) {
		
		if(c == null){
			if(DSYUtilities.tracingWarning()){
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptions","client is null");
			}
			return new Vector();
		}
		
		// Without LDAP the subscriptions come from the client's group, read through getGroup; with
		// LDAP the directory answers.
		if(!isLDAPSupported()){
			return getSubscriptions(getGroup(c));
		}
		//LDAP Version
		return WPSLDAPServices.getSingleInstance().getSubscriptions(c);
	}
	
   /**
    Returns a vector of subscriptions that exist for a specific group.
    @param Group g  <br>
    @return Vector  <br>
    */
    public Vector getSubscriptions(final Group g){
    	// Empty list for a null group.
    	Vector v=new Vector();
		if(g==null){
			return v;
		}
	 	
		//start with the applications
	 	Vector apps=getApplications(g);
	 	// Concatenates the subscriptions of each of the group's applications in application order;
	 	// a subscription shared by two applications appears twice.
	 	int nApps=apps.size();
	 	for(int i=0;i<nApps;i++){
	 		Application a=(Application)apps.elementAt(i);
	 		Vector subs=getSubscriptions(a);
	 		int nSubs=subs.size();
	 		for(int ii=0;ii<nSubs;ii++){
	 			v.addElement(subs.elementAt(ii));
	 		}
	 	}	
		
	 	if(DSYUtilities.tracingExit()){
	 		DSYUtilities.traceExit(CLASSNAME,"getSubscriptions(Group)",new Object[]{DSYUtilities.toString(v)});
	 	}
		return v;
    }
    
   /**
    Returns a vector of subscriptions that exist for a specific application.
    @param Application a  <br>
    @return Vector  <br>
    */
    public Vector getSubscriptions(final Application a){
    	if(a==null) {
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getSubscriptions","application is null");
    		}
    		return new Vector();
    	}
    	
    	// An already loaded, non-empty list is returned as is.
    	Vector appSubs=a.getSubscriptions();
    	if(appSubs!=null&&appSubs.size()>0){
    		return appSubs;
    	}
    	
    	Vector v=new Vector();
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"getSubscriptions",new Object[]{a});
		}
	
		DSYDatabaseObject mdobj=null;
	 	
		//get the list of subscription ids for this application...
		try {
			Vector subIds=new Vector();
		
			// Ids come back in ORDER sequence, so the list keeps the configured subscription order
			// within the application.
			String sql="SELECT SUBSCRIPTION_ID FROM DSY.APPLICATION_SUBS "+DSYUtilities.whereId("APPLICATION_ID",a.getId(),false)+" order by order";
		     
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
		     
			if(rs!=null){
				while(rs.next()){
					subIds.addElement(trim(rs.getString(1)));
				}
			}
	
			close(mdobj);	
		 		 
			int size=subIds.size();
			for(int i=0;i<size;i++){
			
				String subId=(String)subIds.elementAt(i);

				// Each id goes through getSubscription, so with caching the cache manager supplies
				// or loads it; unknown ids are skipped.
				Subscription s = getSubscription(subId);
				if(s==null){
					continue;
				}
			
				// A subscription whose type object is missing gets it loaded before being
				// returned.
				if(s.getObject()==null){
					s.refreshObject();
				}							            	
				v.addElement(s);
			}
		}
		catch (Exception e) {
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"getSubscriptions",e);
			}
		}
		close(mdobj);		
		
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"getSubscriptions(Application)",new Object[]{DSYUtilities.toString(v)});
		}
		
		return v;
	}
	
   /**
    Returns the subscription that exists for a specific Subscription id.
    @param String id  <br>
    @return Subscription  <br>
    */
    public Subscription getSubscription(String id) {
    	if(id==null) {
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getSubscription","id is null");
    		}
    		return null;
    	}
    	
    	//see if we can get it out of the cache.
    	if(supportsCachingSubscription){
    		// With caching, a miss is loaded through the cache manager and its result returned
    		// even if null; without it, runGetSubscription needs exactly one matching row.
    		Subscription sub = cacheManager.getSubscription(null, id);
    		if(sub == null){
    			sub = cacheManager.loadSubById(null, id);
    		}
    		return sub;
    	}
    	
    	//without caching, go get it from the database itself.	
    	return runGetSubscription("ID="+Subscription.getSQLId(id));
    }

	/**
	 * Searches only the subscriptions the client may use, comparing names exactly; the first match
	 * wins and null means none.
	 */
	public Subscription getSubscriptionByName(Client c,String name) {
		if (c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionByName","client is null");
			return null;
		}
		if (name == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionByName","name is null");
			return null;
		}
		Vector v = getSubscriptions(c);
		// Each call recomputes the client's subscriptions, so repeated lookups repeat that work.
		for (int i=0;i<v.size();i++) {
			Subscription s = (Subscription)(v.elementAt(i));
			if (name.equals(s.getName()))
				return s;
		}
		return null;
	}
	/**
	 * Safe way to reference subscription as custom.
	 */
	public SubscriptionCustom getSubscriptionCustom(Subscription s) {
		if (s == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionCustom","subscription is null");			
			return null;
		}
		// Returns null rather than a wrongly typed object when the subscription is not custom.
		if (!s.isTypeCustom()) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionCustom","subscription not type custom");
			return null;
		}
		return s.getObjectAsCustom();
	}
	/**
	 * Safe way to reference subscription as jdbc.
	 */
	public SubscriptionJdbc getSubscriptionJdbc(Subscription s) {
		if (s == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionJdbc","subscription is null");
			return null;
		}
		// Returns null unless the subscription is of the JDBC type.
		if (!s.isTypeJdbc()) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionJdbc","subscription not type jdbc");
			return null;
		}
		return s.getObjectAsJdbc();
	}
	/**
	 * Safe way to reference subscription as dpropr
	 */
	public SubscriptionDPropr getSubscriptionDPropr(Subscription s) {
		if (s == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionDPropr","subscription is null");
			return null;
		}
		// Returns null unless the subscription is of the DPropr type.
		if (!s.isTypeDPropr()) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionDPropr","subscription not type dpropr");
			return null;
		}
		return s.getObjectAsDPropr();		
	}
	/**
	 * Same cache-or-database rule as getSubscription, keyed by name; null name returns null.
	 */
	public Subscription getSubscriptionByName(String name) {
		if (name == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionByName","name is null");
			return null;			
		}
		// With caching, a miss falls back to the cache manager's load by name.
		if (supportsCachingSubscription) {
			Subscription sub = cacheManager.getSubscriptionByName(null,name);
			if (sub == null) {
				sub = cacheManager.loadSubByName(null,name);
			}						
			return sub;
		} else {
			return runGetSubscription("NAME=" + Subscription.getSQLName(name));
		}	
	}
	/**
	 * False for a missing subscription or id.
	 */
	public boolean hasNewChanges(Subscription s) {
		if (s == null || s.getId() == null)
			return false;
		// Asks for the row only if its stored TIMESTAMP is later than the one held locally; any
		// row back means the database copy changed since this object was read.
		Subscription newsub = runGetSubscription("dsy.subscriptions.id=" + s.getSQLId() + " and dsy.subscriptions.timestamp > " + s.getSQLTimestamp());
		if (newsub != null)
			return true;
		return false;
	}
	/**
	 * Retrieves the subscriptions that meet the criteria outlined in the
	 * where clause. If more then one sub is retrieved then null is returned.
	 * @param whereClause - additional criteria to accept or reject the results
	 * @return subscription object
	 */
	private Subscription runGetSubscription(String whereClause) {
		// Zero rows and several rows both give null; only a unique match is returned.
		Vector v = runGetSubscriptions(whereClause);
		if (v != null && v.size() == 1)
			return (Subscription)(v.elementAt(0));
		if (DSYUtilities.tracingWarning())
			DSYUtilities.traceWarning(CLASSNAME,"runGetSubscription","no subscription found");
		return null;
	}
	/**
	 * Retrieves the subscriptions that meet the criteria outlined in the
	 * where clause.
	 * @param whereClause - additional criteria to accept or reject the results
	 * @return vector of subscription objects
	 */
	private synchronized Vector runGetSubscriptions(String whereClause) {
		// Synchronized on the instance so two threads do not both build and cache the same
		// subscription. Rows whose id is already cached reuse the cached object; others are built
		// from the row and their ids recorded in subIdsToCache.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"runGetSubscriptions",new Object[] {whereClause});
		/*
		 * Vector to track the ids of subs loaded from the database rather than the cache.
		 */
		Vector subIdsToCache = new Vector();
		
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			String sql = "SELECT ID,NAME,DESCRIPTION,ADAPTER_ID,TIMESTAMP,ENCRYPTION_LEVEL,BLOCK,DEVICE_TYPES,BLOCK_UNTIL_REPLICATE FROM DSY.SUBSCRIPTIONS";
			if (whereClause != null)
				sql += " WHERE " + whereClause;
			mdobj = execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					Subscription s = new Subscription();
					String id = rs.getString(1);
					if (id != null)
						id = id.trim();
					// A cached object is used as is, so its fields may differ from this row and no
					// setters are applied to it.
					Subscription cachedSub = cacheManager.isSubscriptionCached(id);
					if (cachedSub != null) {
						s = cachedSub;
						if (DSYUtilities.tracingInfo())
							DSYUtilities.traceInfo(CLASSNAME,"runGetSubscriptions","using cached subscription " + s);						
					} else {	
						String name = rs.getString(2);
						if (name != null)
							name = name.trim();
						String description = rs.getString(3);
						if (description != null)
							description = description.trim();
						String adapterId = rs.getString(4);
						if (adapterId != null)
							adapterId = adapterId.trim();
						String timestamp = rs.getString(5);
						if (timestamp != null)
							timestamp = timestamp.trim();
						String encryptionLevel = rs.getString(6);
						if (encryptionLevel != null)
							encryptionLevel = encryptionLevel.trim();
						// Null or empty level becomes 0 so parseInt below does not fail; a
						// non-numeric value still throws and ends the loop with the rows read so
						// far.
						if (encryptionLevel == null || encryptionLevel.length() == 0)
							encryptionLevel = String.valueOf(0);
						String block = rs.getString(7);
						if (block != null)
							block = block.trim();
						/*
						 * device types
						 */
						String deviceTypes = rs.getString(8);
						if (deviceTypes != null)
							deviceTypes = deviceTypes.trim();
						/*
						 * block until replicate
						 */
						String blockUntilReplicate = rs.getString(9);
						if (blockUntilReplicate != null)
							blockUntilReplicate = blockUntilReplicate.trim();
						s.setId(id);
						s.setName(name);
						s.setDescription(description);
						s.setAdapter_id(adapterId);
						s.setTimestamp(timestamp);
						// The level is stored as an int, e.g. the text 2 becomes 2.
						s.setEncryptionLevel(Integer.parseInt(encryptionLevel));
						s.setBlock(block);
						s.setDevice_types(deviceTypes);
						s.setBlockUntilReplicate(blockUntilReplicate);
						// Only ids built here are recorded, so cached subscriptions skip the
						// adapter and object loading below.
						subIdsToCache.addElement(id);
					}					
					v.addElement(s);
				}
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"runGetSubscriptions",e);
		}
		// The result set is closed before the loop below, whose adapter and type-object lookups
		// run their own queries.
		close(mdobj);
		/*
		 * Set the adapters and subscription objects for new subs.
		 */
		for (int i=0;i<v.size();i++) {
			Subscription s = (Subscription) v.elementAt(i);
			// Only subscriptions built from rows in this call get their adapter and type object
			// and are cached; a cached one is returned as it was.
			if (subIdsToCache.contains(s.getId())) {
				s.setAdapter(getAdapter(s.getAdapter_id()));
				refreshSubscriptionObject(s);
				/*
				 * Add to the subscription cache
				 */
				if (getSupportsCachingSubscription()) {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo(CLASSNAME, "runGetSubscriptions", "caching subscription " + s);					
					// Marked valid before being handed to the cache manager.
					s.setCachedValid(true);					
					cacheManager.cacheSubscription(s);
				}
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"runGetSubscriptions",new Object[] {DSYUtilities.toString(v)});		
		return v;		
	}
	/**
	 * Updates the subscription object based on the type and id of the subscription passed.
	 */
	public void refreshSubscriptionObject(Subscription s) {
		// Picks the loader by type; a subscription of none of these four types keeps its current
		// object.
		if (s.isTypeJdbc())
			runSetSubscriptionJdbc(s);			
		else if (s.isTypeFile())
			runSetSubscriptionFile(s);
		else if (s.isTypeDPropr())
			runSetSubscriptionDPropr(s);
		else if (s.isTypeCustom())
			runSetSubscriptionCustom(s);
	}
	/**
	 * Used to get all subscriptions for a client and group that are associated with adapters which match the
	 * passed signature.
	 * @param c - client object
	 * @param signature - signature of adapter associated to subscription
	 * @return vector of subscription objects
	 */
	private Vector getSubscriptionsAll(Client c,String signature) {
		if (c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionsAll","client is null");
			return new Vector();
		}
		Vector apps;
		// Without LDAP the client's already loaded group and its applications are used without
		// database reads, so a client loaded without population yields an empty list; with LDAP
		// the directory supplies the applications.
		if (!isLDAPSupported()) {
			Group clientGroup = c.getGroup();
			if (clientGroup == null) {
				if (DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionsAll","group is null");
				return new Vector();
			}
			apps = clientGroup.getApplications();
			if (apps == null) {
				if (DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionsAll","applications is null");
				return new Vector();
			}
		} else {
			apps = WPSLDAPServices.getSingleInstance().getApplications(c);
		}
		Vector v = new Vector();
		int nApps = apps.size();
		for (int i=0;i<nApps;i++) {
			Application a = (Application)(apps.elementAt(i));
			Vector subs = getSubscriptionsAll(a,signature);
			int nSubs = subs.size();
			for (int j=0;j<nSubs;j++) {
				v.addElement(subs.elementAt(j));
			}
		}
		return v;
	}	
	/**
	 * Used to get all subscriptions for an application that are associated with adapters which match the
	 * passed signature.
	 * @param a - application object
	 * @param signature - signature of adapter associated to subscription
	 * @return vector of subscription objects
	 */
	private Vector getSubscriptionsAll(Application a,String signature) {
		if (a == null) {
			if (DSYUtilities.tracingWarning()) 
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionAll","application is null");
			return new Vector();
		}
		// Uses only the application's loaded subscription list; nothing is read from the database.
		Vector appSubs = a.getSubscriptions();
		if (appSubs == null) {
			if (DSYUtilities.tracingWarning()) 
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionAll","subscriptions is null");
			return new Vector();
		}
		Vector v = new Vector();
		for (int i=0,size=appSubs.size();i<size;i++) {
			Subscription s = (Subscription)(appSubs.elementAt(i));
			// Each fixed adapter id is paired with one signature: the first with DSYFILE, the one
			// ending in 2 with DSYJDBC, the one ending in 1 with DSYDPROPR. A subscription is kept
			// only when its adapter id and the requested signature form one of these pairs, so any
			// other signature matches nothing.
			if (s != null && s.getAdapter_id() != null && 
					(s.getAdapter_id().equals("00000000000000000000000000") && signature.equals("DSYFILE")
							|| s.getAdapter_id().equals("00000000000000000000000002") && signature.equals("DSYJDBC")
							|| s.getAdapter_id().equals("00000000000000000000000001") && signature.equals("DSYDPROPR")
				)) {
				v.addElement(s);
			}
		}
		return v;
	}
	/**
	 * Writes BLOCK as Y or N for the subscription's id and updates the local object only after
	 * exactly one row changed.
	 */
	public boolean blockSubscription(Subscription s,boolean sw) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"blockSubscription",new Object[] {s,String.valueOf(sw)});
		String sql = "UPDATE DSY.SUBSCRIPTIONS SET BLOCK=" + Subscription.getSQLBlock(DSYUtilities.toYN(sw)) + " " + DSYUtilities.whereId(s.getId());
		boolean successful = false;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			int count = mdobj.getUpdateCount();
			close(mdobj);			
			if (count == 1) { // Update successful then set the local record as well.
				s.setBlock(DSYUtilities.toYN(sw));
				successful = true;
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"blockSubscription",e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"blockSubscription",new Object[] {String.valueOf(successful)});
		return successful;
	}
	/**
	 * Determines whether a given subscription record is blocked.
	 * @param s Subscription to determine blocked status.
	 * @param refresh - whether to pull it from the db or not
	 * @return true if blocked else false
	 */
	public boolean isBlockingSubscription(Subscription s,boolean refresh) {
		if (s == null || s.getId() == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"isBlockingSubscription","subscription or subscription id is null");
			return false;
		}
		// With refresh, the BLOCK column is re-read into the object first; without it the object's
		// current value alone decides.
		if (refresh) {
			if (DSYUtilities.tracingEntry())
				DSYUtilities.traceEntry(CLASSNAME,"isBlockingSubscription",new Object[] {s});
			DSYDatabaseObject mdobj = null;
			try {
				String sql = "SELECT BLOCK FROM DSY.SUBSCRIPTIONS " + DSYUtilities.whereId("ID",s.getId(),false);
				mdobj = execute(sql);
				ResultSet rs = mdobj.getResultSet();
				if (rs != null && rs.next()) {
					s.setBlock(trim(rs.getString(1)));
				}
				close(mdobj);
			} catch (Exception e) {
				if (DSYUtilities.tracingException())
					DSYUtilities.traceException(CLASSNAME,"isBlockingSubscription",e);
			}
			close(mdobj);
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME,"isBlockingSubscription",new Object[] {s.getBlock()});
		}
		// True when the stored value reads as yes through DSYUtilities.isY; a subscription with no
		// block value is treated as isY treats null.
		return DSYUtilities.isY(s.getBlock());
	}
	/**
	 * Get all subscription ids.
	 * @return vector of subscription ids
	 */
	public Vector getAllSubscriptionIds() {
		return getAllSubscriptionIds(null);
	}
	/**
	 * Get all subscription ids that meet the where clause.
	 * @return vector of subscription ids
	 */
	public Vector getAllSubscriptionIds(String whereclause) {
		// Ids are trimmed; a read failure returns the ids collected so far.
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			String sql = "SELECT ID FROM DSY.SUBSCRIPTIONS";
			// A null clause lists every id; the clause is appended after WHERE as given.
			if (whereclause != null)
				sql += " WHERE " + whereclause;
			mdobj = execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					v.addElement(trim(rs.getString(1)));
				}
			}
			close(mdobj);
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"getAllSubscriptionIds",e);
		}
		close(mdobj);
		return v;
	}
	/**
	 * Returns a vector of all subscriptions held by the cache manager.
	 * @return Vector
	 */
	public Vector getSubscriptionsAll() {
		// Only what the cache manager currently holds; nothing is read from the database.
		return cacheManager.getSubscriptions();
	}
	/**
	 * File subscriptions of the application's loaded list, using the fixed adapter id pairing.
	 */
	public Vector getSubscriptionFileAll(Application a) {
		return getSubscriptionsAll(a,"DSYFILE");
	}
	public Vector getSubscriptionFileAll() {
		// With caching the cache manager filters by type; without it the subscriptions are
		// selected by the adapter whose signature is DSYFILE.
		if (supportsCachingSubscription) {
			return cacheManager.getSubscriptionsOfType("DSYFILE");
		} else 
			return runGetSubscriptions("adapter_id in (select " +
					"dsy.adapters.id from dsy.adapters where dsy.adapters.signature="
						+ DSYUtilities.quote("DSYFILE",false) + ")");
	}
	/**
	 * Dirty file subscriptions only, found through their FILE_SUBSCRIPTIONS rows marked Y.
	 */
	public Vector getSubscriptionFileAllDirty() {
		return runGetSubscriptionFile("DIRTY=" + SubscriptionFile.getSQLDirty("Y"));
	}
	/**
	 * Returns a vector of subscription objects that represent the
	 * file subscriptions that meet the where clause.
	 * @return Vector
	 */
	private Vector runGetSubscriptionFile(String whereClause) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"runGetSubscriptionFile",new Object[] {whereClause});
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			String sql = "SELECT SUBSCRIPTION_ID FROM DSY.FILE_SUBSCRIPTIONS";
			// An empty clause is treated like a null one and lists every file subscription.
			if (whereClause != null && whereClause.length() != 0)
				sql += " WHERE " + whereClause;
			mdobj = execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) v.addElement(trim(rs.getString(1)));
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"runGetSubscriptionFile",e);
		}
		close(mdobj);
		Vector subs = new Vector();
		// Each id goes through getSubscription, and an id that cannot be resolved adds a null
		// entry to the result.
		for (int i=0;i<v.size();i++) {
			subs.addElement(getSubscription((String)(v.elementAt(i))));
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"runGetSubscriptionFile",new Object[] {DSYUtilities.toString(subs)});
		return subs;
	}
	/**
	 * Sets the file object of the passed subscription to the
	 * associated database value. 
	 * @param s Subscription to set with file data.
	 */
	private void runSetSubscriptionFile(Subscription s) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"runGetSubscriptionFile",new Object[] {s});
		// The file object is attached even when no row is found, leaving its fields unset.
		SubscriptionFile sf = new SubscriptionFile();
		sf.setParent(s);
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT SOURCE,TARGET,DIRTY,REFRESH_TIMESTAMP FROM DSY.FILE_SUBSCRIPTIONS " + DSYUtilities.whereId("SUBSCRIPTION_ID",s.getId(),false));
			ResultSet rs = mdobj.getResultSet();
			if (rs != null && rs.next()) {
				sf.setSource(trim(rs.getString(1)));
				sf.setTarget(trim(rs.getString(2)));
				sf.setDirty(trim(rs.getString(3)));
				sf.setRefresh_timestamp(trim(rs.getString(4)));
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"runGetSubscriptionFile",e);
		}
		close(mdobj);
		// Attaching replaces any previous object on the subscription.
		s.setObject(sf);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"runGetSubscriptionFile",new Object[] {sf});
	}
	/**
	 * False unless the subscription is a file subscription with its file object loaded; no
	 * database read is made.
	 */
	public boolean isSubscriptionFileDirty(Subscription s) {
		if (s != null && s.isTypeFile() && s.getObjectAsFile() != null)
			return s.getObjectAsFile().isDirty();
		return false;
	}
	/**
	 * Sets the subsription file dirty field.
	 * @param s Subsription to set dirty field.
	 * @param dirty true or false to where to set field.
	 * @return true if success or false if unsuccessful (such as bad subscription, db issue)
	 */
	public boolean setSubscriptionFileDirty(Subscription s,boolean dirty) {
		// Null subscription returns false.
		if (s == null)
			return false;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"setSubscriptionFileDirty",new Object[] {s,String.valueOf(dirty)});
		DSYDatabaseObject mdobj = null;
		boolean successful = false;
		try {
			// Only the database row changes; the in-memory file object keeps its old dirty value
			// until reloaded.
			mdobj = executeUpdate("UPDATE DSY.FILE_SUBSCRIPTIONS SET DIRTY=" + SubscriptionFile.getSQLDirty(DSYUtilities.toYN(dirty)) + " WHERE SUBSCRIPTION_ID=" + s.getSQLId());
			if (mdobj.getUpdateCount() == 1)
				successful = true;
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"setSubscriptionFileDirty",e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"setSubscriptionFileDirty",new Object[] {String.valueOf(successful)});
		return successful;
	}
	/**
	 * Get all relational database subscriptions for a vector of subscriptions.
	 * @param subs Vector of subs to evaluate
	 * @return vector of jdbc/dpropr subscriptions
	 */
	private Vector getRDbSubscriptions(Vector subs) {
		// Keeps only relational subscriptions, in input order; the input must not contain null
		// entries.
		Vector rdbsubs = new Vector();
		for (int i=0;i<subs.size();i++) {
			Subscription sub = (Subscription)(subs.elementAt(i));
			if (sub.isTypeRDb())
				rdbsubs.addElement(sub);
		}
		return rdbsubs;
	}

//==============================================================================
/**
 *   Return all RDb subscriptions for specified Client.
**/
//------------------------------------------------------------------------------
    public Vector getAllRDbSubscriptions(Client c) {
            // Empty list for a null client.
            if(c == null) {
                if(DSYUtilities.tracingWarning())
                    DSYUtilities.traceWarning(CLASSNAME,"getAllRDbSubscriptions","client is null");
                return new Vector();
            }
    // Without LDAP the subscriptions come through the client's group; with LDAP from the
    // directory. Either way only relational ones are kept.
    if (!isLDAPSupported()) {
            return getRDbSubscriptions(getSubscriptions(getGroup(c)));
    }
    else {
            return getRDbSubscriptions(WPSLDAPServices.getSingleInstance().getSubscriptions(c));
    }
    }

//==============================================================================
/**
 *   Return all RDb subscriptions for specified Group.
**/
//------------------------------------------------------------------------------
    public Vector getAllRDbSubscriptions(Group g) {
        if(g == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllRDbSubscriptions","group is null");
            return new Vector();
        }
        // Relational subscriptions of the group's applications, in application order.
        return getRDbSubscriptions(getSubscriptions(g));
    }

    /**
     *   Return all RDbSubscriptions.
     */
    public Vector getSubscriptionRDbAll() {
        // With caching, the JDBC subscriptions come first and the DPropr ones are appended to the
        // vector the cache manager returned.
        if (supportsCachingSubscription) {
            Vector subs = cacheManager.getSubscriptionsOfType("DSYJDBC");
            Vector dproprSubs = cacheManager.getSubscriptionsOfType("DSYDPROPR");
            int dproprSubCount = dproprSubs.size();
            for (int i = 0; i < dproprSubCount; i++) {
                subs.addElement(dproprSubs.elementAt(i));
            }
            return subs;
        }
        // Without caching, one query selects subscriptions whose adapter has either signature.
        String sql = new StringBuffer("adapter_id")
        .append(" in (select dsy.adapters.id from dsy.adapters where (dsy.adapters.signature=")
        .append(DSYUtilities.quote("DSYJDBC",false))
        .append(" or dsy.adapters.signature=")
        .append(DSYUtilities.quote("DSYDPROPR",false))
        .append("))")
        .toString();
        return runGetSubscriptions(sql);
    }

    /**
     *   Return all RDbSubscriptions by mirror id.
     */
    public Vector getSubscriptionRDbAllByMirrorId(String id) {
        // Matches by mirror datasource id; subscriptions without a mirror object or mirror id are
        // skipped.
        Vector v = new Vector();
        Vector rdbsubs = getSubscriptionRDbAll();
        int size = rdbsubs.size();
        for(int i=0;i<size;++i) {
            Subscription s = (Subscription)rdbsubs.elementAt(i);
            RDbInfo r = s.getRDbInfo();
            SubscriptionDatasourceObject dataSourceObj = r.getMirrorDatasourceObject();
            // Each subscription's RDb info is read directly, so every entry must carry one.
            if ((dataSourceObj != null)
             && (dataSourceObj.getId() != null)
             && (dataSourceObj.getId().equals(id))) {
                v.addElement(s);
            }
        }
        return(v);
    }

    /**
     *   Return all RDbSubscriptions by mirror name.
     */
    public Vector getSubscriptionRDbAllByMirrorName(String mirrorName) {
        Vector v = new Vector();
        Vector rdbsubs = getSubscriptionRDbAll();
        int size = rdbsubs.size();
        for(int i=0;i<size;++i) {
            Subscription s = (Subscription)rdbsubs.elementAt(i);
            RDbInfo r = s.getRDbInfo();
            SubscriptionDatasourceObject dataSourceObj = r.getMirrorDatasourceObject();
            // A stored mirror name matches when it equals the argument ignoring case, or when it
            // ends with a colon followed by the argument. Example: stored jdbc:db2:MIRDB with
            // argument mirdb becomes JDBC:DB2:MIRDB, which ends with :MIRDB, so it matches.
            if (dataSourceObj != null && dataSourceObj.getDatabase() != null ) {
                String subMirrorName = dataSourceObj.getDatabase();
                String uSubMirrorName = subMirrorName.toUpperCase();
                String uMirrorName = mirrorName.toUpperCase();
                if (subMirrorName.equalsIgnoreCase(mirrorName) ||
                     uSubMirrorName.endsWith(new StringBuffer(":").append(uMirrorName).toString())) {
                    v.addElement(s);
                }
            }
        }
        return(v);
    }

//==============================================================================
/**
 *   Return all SubscriptionDPropR subscriptions for specified Application.
**/
//------------------------------------------------------------------------------
    public Vector getSubscriptionDProprAll(Application a) {
        // DPropr subscriptions of the application's loaded list, using the fixed adapter id
        // pairing.
        return getSubscriptionsAll(a,"DSYDPROPR");
    }

//==============================================================================
/**
 *   Set SubscriptionDPropr technology object within Subscription.
**/
//------------------------------------------------------------------------------
    private void runSetSubscriptionDPropr(Subscription s)
    {
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"runSetSubscriptionDPropr",new Object[] {s});

        // Fills the type object in four steps: link row, master, mirror, then the sub-tables in
        // ORDER sequence. A failing step stops the rest, and the object is still attached with
        // what was read.
        SubscriptionDPropr st = new SubscriptionDPropr(s);


        DSYDatabaseObject mdobj = null;
        try {

            // The link row gives the master and mirror ids used by the next two queries, plus
            // target database and apply qualifier.
            mdobj = execute("SELECT REPL_MASTER_ID,REPL_MIRROR_ID,TARGET_DATABASE,APPLY_QUALIFIER FROM DSY.REPL_SUBSCRIPTIONS WHERE SUBSCRIPTION_ID=" + Subscription.getSQLId(st.getParent().getId()));
            ResultSet rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setId(trim(rs.getString(1)));
                st.getMirrorAs().setId(trim(rs.getString(2)));
                st.setTarget_database(trim(rs.getString(3)));
                st.setApply_qualifier(trim(rs.getString(4)));
            }
            close(mdobj);


            // Uses the master id read above; without a link row that id is unset and the lookup
            // matches nothing.
            mdobj = execute("SELECT SYSTEM,INSTANCE,DATABASE,USERID,PASSWORD,DATABASEALIAS FROM DSY.REPL_MASTER " + DSYUtilities.whereId(st.getMasterAs().getId()));
            rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setSystem(trim(rs.getString(1)));
                st.getMasterAs().setInstance(trim(rs.getString(2)));
                st.getMasterAs().setDatabase(trim(rs.getString(3)));
                st.getMasterAs().setUserid(trim(rs.getString(4)));
                st.getMasterAs().setPassword(trim(rs.getString(5)));
                st.getMasterAs().setDatabasealias(trim(rs.getString(6)));
            }
            close(mdobj);


            // The mirror's SYNC_MAX_CLIENTS column is selected but only the first four columns are
            // copied.
            mdobj = execute("SELECT DATABASE,USERID,PASSWORD,SYNC_WINDOW,SYNC_MAX_CLIENTS FROM DSY.REPL_MIRROR " + DSYUtilities.whereId(st.getMirrorAs().getId()));
            rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMirrorAs().setDatabase(trim(rs.getString(1)));
                st.getMirrorAs().setUserid(trim(rs.getString(2)));
                st.getMirrorAs().setPassword(trim(rs.getString(3)));
                st.getMirrorAs().setSync_window(trim(rs.getString(4)));
            }
            close(mdobj);


            // Sub-tables are read in the ORDER column's sequence so the subscription keeps its
            // table order.
            mdobj = execute("SELECT SOURCE_SCHEMA,SOURCE_TABLE,TARGET_SCHEMA,TARGET_TABLE,DELETEAUTH,INSERTAUTH,SELECTAUTH,UPDATEAUTH,WHERE_CLAUSE,ID,WHERE_CLAUSE2,ENCRYPT,TABLESPACE,JOINFILTER,SOURCE_TABLESPACE FROM DSY.REPL_SUB_TABLES " + DSYUtilities.whereId("SUBSCRIPTION_ID",s.getId(),false) + " order by order" );
            rs = mdobj.getResultSet();
            if (rs != null) {
                while (rs.next() ) {
                    // Column 14 is read with getInt, so a null value becomes 0.
                    SubscriptionRDbSubTable srst = new SubscriptionRDbSubTable(
                        trim(rs.getString(1)),
                        trim(rs.getString(2)),
                        trim(rs.getString(3)),
                        trim(rs.getString(4)),
                        trim(rs.getString(5)),
                        trim(rs.getString(6)),
                        trim(rs.getString(7)),
                        trim(rs.getString(8)),
                        trim(rs.getString(9)),
                        trim(rs.getString(10)),
                        trim(rs.getString(11)),
                        trim(rs.getString(12)),
                        trim(rs.getString(13)),
                        rs.getInt(14),
                        trim(rs.getString(15)));
                    st.getSubscriptionRDbSubTables().addElement(srst);
                }
            }
            close(mdobj);
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"runSetSubscriptionDPropr",e);
        }
        close(mdobj);

        // Attaching happens after all reads, replacing any previous object.
        s.setObject(st);

        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"runSetSubscriptionDPropr",new Object[] {st});
    }

    public Vector getSubscriptionDProprAll()
    {
        // With caching the cache manager filters by type; otherwise the adapter signature selects
        // the rows.
        if (supportsCachingSubscription) {
            return(cacheManager.getSubscriptionsOfType("DSYDPROPR"));
        }
        return(runGetSubscriptions("adapter_id in (select dsy.adapters.id from dsy.adapters where dsy.adapters.signature=" + DSYUtilities.quote("DSYDPROPR",false) + ")"));
    }

    /**
     * Same clause as getSubscriptionWhereClause, which uses the mirror-to-target clause.
     */
    public String getSubscriptionDProprWhereClause(Client c,RDbTableInfo table)
    {
        return getSubscriptionWhereClause(c,table);
    }

    /**
     * Distinct apply qualifiers of the subscriptions linked to this mirror id; null for a null id.
     */
    public String[] getAllApply_qualifiers(String dbid) {


        if(dbid == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","id is null");
            return null;
        }

        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"getAllApply_qualifiers",new Object[] {dbid});

        Vector v = new Vector();

        DSYDatabaseObject mdobj = null;
        try {
            // DISTINCT removes repeats, so a qualifier shared by several subscriptions appears
            // once.
            String sql = "SELECT DISTINCT APPLY_QUALIFIER FROM DSY.REPL_SUBSCRIPTIONS " + DSYUtilities.whereId("REPL_MIRROR_ID",dbid,false);
            mdobj = execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if (rs != null) {
                while(rs.next()) {
                    v.addElement(trim(rs.getString(1)));
                }
            }
            close(mdobj);
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"getAllApply_qualifiers",e);
        }
        close(mdobj);

        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"getAllApply_qualifiers",new Object[] {DSYUtilities.toString(v)});

        return DSYUtilities.toArray(v);
    }

    /**
     * Resolves the mirror id through the info's DPropr subscription; null whenever a link in that
     * chain is missing or the type is wrong.
     */
    public String[] getAllApply_qualifiers(RDbInfo db) {

        if(db == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","rdbinfo is null");
            return null;
        }

        Subscription s = db.getSubscription();
        if(s == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","subscription is null");
            return null;
        }
        if(!s.isTypeDPropr()) {
            if(DSYUtilities.tracingError())
                DSYUtilities.traceError(CLASSNAME,"getAllApply_qualifiers","subscription not type DPropr");
            return null;
        }
        SubscriptionDProprMirror mirror = s.getObjectAsDPropr().getMirrorAs();
        if(mirror == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","subscription mirror is null");
            return null;
        }
        // The mirror id, not its name, keys the qualifier lookup.
        return getAllApply_qualifiers(mirror.getId());


    }


    public String[] getAllApply_qualifiers(DB2DbInfo db) {

        // The cast only selects the RDbInfo overload.
        return getAllApply_qualifiers((RDbInfo)db);

    }


    /**
     *      Return the mirror table names (schema.table) of the subscriptions
     *      that use the given apply qualifier.
     */
    public String[] getMirrorTableNamesForApply_qualifier(String apply) {


        if(apply == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getMirrorTableNamesForApply_qualifier","apply qualifier is null");
            return null;
        }

        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"getMirrorTableNamesForApply_qualifier",new Object[] {apply});


        Vector v = new Vector();

        DSYDatabaseObject mdobj = null;
        try {
            // The qualifier is quoted by DSYUtilities.quote before being placed in the subquery.
            String sql = "select target_schema,target_table from dsy.repl_sub_tables where subscription_id in (select subscription_id from dsy.repl_subscriptions where apply_qualifier = " + DSYUtilities.quote(apply,false) + ")";
            mdobj = execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if(rs != null) {
                while(rs.next()) {
                    // Each entry is schema.table, e.g. MIR.ORDERS, both parts trimmed.
                    v.addElement(trim(rs.getString(1)) + '.' + trim(rs.getString(2)));
                }
            }
            close(mdobj);
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"getMirrorTableNamesForApply_qualifier",e);
        }
        close(mdobj);

        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"getMirrorTableNamesForApply_qualifier",new Object[] {DSYUtilities.toString(v)});

        return DSYUtilities.toArray(v);
    }

//==============================================================================
/**
 *   Return all JDBC subscriptions for specified Application.
**/
//------------------------------------------------------------------------------
    public Vector getSubscriptionJdbcAll(Application a) {
        // JDBC subscriptions of the application's loaded list, using the fixed adapter id pairing.
        return getSubscriptionsAll(a,"DSYJDBC");
    }

//==============================================================================
/**
 *   Set SubscriptionJdbc technology object within Subscription.
**/
//------------------------------------------------------------------------------
    private void runSetSubscriptionJdbc(Subscription s)
    {
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"runSetSubscriptionJdbc",new Object[] {s});

        // Builds the JDBC type object with its RDb info, master and mirror details and one table
        // info per sub-table.
        SubscriptionJdbc st = new SubscriptionJdbc(s);
        // Attached before loading, so a failure below still leaves a partly filled object on the
        // subscription.
        s.setObject(st);

        RDbInfo rdbinfo = new RDbInfo();
        st.setRDbInfo(rdbinfo);
        DSYDatabaseObject mdobj = null;
        DSYDatabase masterdb = null;
        DSYDatabaseObject mastermdobj = null;
        DatabaseMetaData mastermetadata = null;

        try {

            // The link row gives the master and mirror ids and the target database.
            mdobj = execute("SELECT JDBC_MASTER_ID,JDBC_MIRROR_ID,TARGET_DATABASE FROM DSY.JDBC_SUBSCRIPTIONS WHERE SUBSCRIPTION_ID=" + Subscription.getSQLId(st.getParent().getId()));
            ResultSet rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setId(trim(rs.getString(1)));
                st.getMirrorAs().setId(trim(rs.getString(2)));
                st.setTarget_database(trim(rs.getString(3)));
            }
            close(mdobj);


            mdobj = execute("SELECT DATABASE,DRIVER,USERID,PASSWORD,CONTROL_TABLESPACE FROM DSY.JDBC_MASTER " + DSYUtilities.whereId(st.getMasterAs().getId()));
            rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setDatabase(trim(rs.getString(1)));
                st.getMasterAs().setDriver(trim(rs.getString(2)));
                st.getMasterAs().setUserid(trim(rs.getString(3)));
                st.getMasterAs().setPassword(trim(rs.getString(4)));
                st.getMasterAs().setControlTablespace(trim(rs.getString(5)));
            }
            close(mdobj);
            // The master database supplies metadata for each table's info object; the metadata
            // stays null when the master cannot be reached.
            masterdb = st.getMasterAs().connect();
            if(masterdb != null) {
                // Closing a null object returns at once, so this line has no effect on a first
                // pass.
                masterdb.close(mastermdobj);
                mastermdobj = masterdb.getDatabaseMetaData();
                if(mastermdobj != null)
                    mastermetadata = mastermdobj.getMetaData();
            }

            // The mirror row is read only when a mirror id was linked.
            if (null != st.getMirrorAs() && null != st.getMirrorAs().getId())
            {
                mdobj = execute("SELECT DATABASE,DRIVER,USERID,PASSWORD,SYNC_WINDOW,SYNC_MAX_CLIENTS FROM DSY.JDBC_MIRROR " + DSYUtilities.whereId(st.getMirrorAs().getId()));
                rs = mdobj.getResultSet();
                if (rs != null && rs.next() ) {
                    st.getMirrorAs().setDatabase(trim(rs.getString(1)));
                    st.getMirrorAs().setDriver(trim(rs.getString(2)));
                    st.getMirrorAs().setUserid(trim(rs.getString(3)));
                    st.getMirrorAs().setPassword(trim(rs.getString(4)));
                    st.getMirrorAs().setSync_window(trim(rs.getString(5)));
                }
                close(mdobj);
            }


            // Rows are copied into a local vector so this result set is closed before any table
            // object is built.
            st.setSubtables(new Vector());

            mdobj = execute("SELECT SOURCE_SCHEMA,SOURCE_TABLE,TARGET_SCHEMA,TARGET_TABLE,DELETEAUTH,INSERTAUTH,SELECTAUTH,UPDATEAUTH,WHERE_CLAUSE,ID,WHERE_CLAUSE2,ENCRYPT,TABLESPACE,JOINFILTER,SOURCE_TABLESPACE FROM DSY.REPL_SUB_TABLES " + DSYUtilities.whereId("SUBSCRIPTION_ID",s.getId(),false) + " order by order" );
            rs = mdobj.getResultSet();

            //--
            // Read in data to local vector
            //--
            Vector v = new Vector();
            // All fifteen columns are kept as trimmed strings, including the JOINFILTER value
            // parsed below.
            if (rs != null) {
                while (rs.next() ) {
                    v.addElement(new String[] {
                        trim(rs.getString(1)),
                        trim(rs.getString(2)),
                        trim(rs.getString(3)),
                        trim(rs.getString(4)),
                        trim(rs.getString(5)),
                        trim(rs.getString(6)),
                        trim(rs.getString(7)),
                        trim(rs.getString(8)),
                        trim(rs.getString(9)),
                        trim(rs.getString(10)),
                        trim(rs.getString(11)),
                        trim(rs.getString(12)),
                        trim(rs.getString(13)),
                        trim(rs.getString(14)),
                        trim(rs.getString(15))});
                }
            }
            close(mdobj);
            //--
            // Now create subscription table and table information from local data
            //--
            for(int i=0;i<v.size();++i) {
            String [] foo = (String [])(v.elementAt(i));

                // Column 14 is parsed with parseInt; a null or non-numeric value throws and ends
                // the loop, leaving the tables built so far.
                SubscriptionRDbSubTable srst = new SubscriptionRDbSubTable(
                        foo[0],foo[1],foo[2],foo[3],foo[4],foo[5],foo[6],foo[7],
                        foo[8],foo[9],foo[10],foo[11],foo[12],Integer.parseInt(foo[13]), foo[14]);

                if(DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(CLASSNAME, "runSetSubscriptionJdbc",
                            new StringBuffer("create new RDbTableInfo instance: metadata=")
                            .append(mastermetadata)
                            .append("; schema.table=")
                            .append(srst.getSource_schema())
                            .append('.')
                            .append(srst.getSource_table())
                            .toString());
                }
                // The info gets the master metadata, which may be null, and the source schema and
                // table.
                RDbTableInfo tableInfo = new RDbTableInfo(rdbinfo,
                        srst,mastermetadata,srst.getSource_schema(),srst.getSource_table());
                SubscriptionJdbcSubTable jst = new SubscriptionJdbcSubTable(tableInfo);
                // Each table loads its column settings before being added to both the
                // subscription's sub-tables and the database info.
                tableInfo.initWithDataFromDSY_RDB_SUB_COLUMNS();
                st.getSubscriptionJdbcSubTables().addElement(jst);
                rdbinfo.getTables().addElement(tableInfo);
            }
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"runSetSubscriptionJdbc",e);
        }

        close(mdobj);
        // Returns the metadata connection borrowed from the master database.
        if(masterdb != null)
            masterdb.close(mastermdobj);
        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"runSetSubscriptionJdbc",new Object[] {s});
    }

    /**
     * With caching the cache manager filters by type; otherwise the adapter signature selects the
     * rows.
     */
    public Vector getSubscriptionJdbcAll()
    {
        if (supportsCachingSubscription) {
            return(cacheManager.getSubscriptionsOfType("DSYJDBC"));
        }
        return(runGetSubscriptions("adapter_id in (select dsy.adapters.id from dsy.adapters where dsy.adapters.signature=" + DSYUtilities.quote("DSYJDBC",false) + ")"));
    }

    /**
     * Uses the mirror-to-target clause.
     */
    public String getSubscriptionWhereClause(Client c,RDbTableInfo table)
    {
        return getSubscriptionWhereClause_MirrorToTarget(c,table);
    }

    public String getSubscriptionWhereClause_MirrorToTarget(Client c,
            RDbTableInfo table)
    {
        // Returns an empty string for a null client or table or an empty clause, so callers can
        // append the result without null checks.
        if (c == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "getSubscriptionWhereClause_MirrorToTarget",
                        "client is null");
            }

            return "";
        }

        if (table == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "getSubscriptionWhereClause_MirrorToTarget",
                        "table is null");
            }

            return "";
        }

        if (table.getWhere_clause_MirrorToTarget() == null
                || table.getWhere_clause_MirrorToTarget().length() == 0)
        {
            return "";
        }

        String whereClause_MirrorToTarget =
                table.getWhere_clause_MirrorToTarget();
        // The client's properties must be loaded; each property's name is replaced with the
        // client's value through DSYUtilities.replace, in property order.
        Vector vClientProperties = c.getProperties();
        for (int i1 = 0, s1 = vClientProperties.size(); i1 < s1; i1++)
        {

            DataFilter componentDataFilter = (DataFilter)
                    vClientProperties.elementAt(i1);

            whereClause_MirrorToTarget =
                DSYUtilities.replace(whereClause_MirrorToTarget,
                              componentDataFilter.getName(),
                              componentDataFilter.getClientValue(), true);
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME,
                    "getSubscriptionWhereClause_MirrorToTarget",
                    "whereClause_MirrorToTarget="
                            + whereClause_MirrorToTarget + "; client=" + c
                            + "; client properties="
                            + DSYUtilities.toString(vClientProperties)
                            + "; table=" + table
                            );
        }


        return whereClause_MirrorToTarget;
    }

    /**
     * Same substitution as the mirror-to-target form, on the master-to-mirror clause; null
     * arguments are traced as errors instead of warnings.
     */
    public String getSubscriptionWhereClause_MasterToMirror(Client c,
            RDbTableInfo table)
    {
        if (c == null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "getSubscriptionWhereClause_MasterToMirror",
                        "client is null");
            }

            return "";
        }

        if (table == null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "getSubscriptionWhereClause_MasterToMirror",
                        "table is null");
            }

            return "";
        }

        // An empty or missing clause gives an empty string without substitution.
        if (table.getWhere_clause_MasterToMirror() == null
                || table.getWhere_clause_MasterToMirror().length() == 0)
        {
            return "";
        }

        String whereClause_MasterToMirror =
                table.getWhere_clause_MasterToMirror();
        Vector vClientProperties = c.getProperties();
        for (int i2 = 0, s2 = vClientProperties.size(); i2 < s2; i2++)
        {

            DataFilter componentDataFilter = (DataFilter)
                    vClientProperties.elementAt(i2);

            whereClause_MasterToMirror =
                DSYUtilities.replace(whereClause_MasterToMirror,
                              componentDataFilter.getName(),
                              componentDataFilter.getClientValue(), true);
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME,
                    "getSubscriptionWhereClause_MasterToMirror",
                    "whereClause_MasterToMirror="
                            + whereClause_MasterToMirror + "; client=" + c
                            + "; client properties="
                            + DSYUtilities.toString(vClientProperties)
                            + "; table=" + table
                            );
        }


        return whereClause_MasterToMirror;
    }


    /**
     * The custom object is attached even when no row is found, leaving OTHER unset.
     */
    private void runSetSubscriptionCustom(Subscription s)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "runSetSubscriptionCustom",
                    new Object[]
                    {s});
        }
        SubscriptionCustom sc = new SubscriptionCustom();
        sc.setParent(s);

        DSYDatabaseObject mdobj = null;
        try
        {
            mdobj = execute("SELECT OTHER FROM DSY.CUSTOM_SUBSCRIPTIONS "
                    + DSYUtilities.whereId("SUBSCRIPTION_ID", s.getId(), false));
            ResultSet rs = mdobj.getResultSet();
            if (rs != null && rs.next())
            {
                sc.setOther(trim(rs.getString(1)));
            }

        }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException(CLASSNAME,
                        "runGetSubscriptionCustom", e);
            }

        }
        close(mdobj);
        s.setObject(sc);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "runSetSubscriptionCustom",
                    new Object[]
                    {sc});
        }
    }


    public Subscription createDPROPRSubscription(
            String aName,
            String aDescription,
            String apply_qualifier,
            String target_database,
            String masterSystem,
            String masterInstance,
            String masterDatabase,
            String masterDatabasealias,
            String masterUserid,
            String masterPassword,
            String mirrorDatabase,
            String mirrorUserid,
            String mirrorPassword,
            String mirrorSync_window,
            Vector  repl_sub_tables)
    {

        // Refuses a name already in use. Every later failure deletes the new SUBSCRIPTIONS row
        // before returning null, while master, mirror and link rows already written stay.
        Subscription subscription = getSubscriptionByName(aName);
        if (subscription != null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDPROPRSubscription", "subscription "
                        + subscription.getName()
                        + " already exists");
            }

            return null;
        }
        // Uses the adapter id paired with the DSYDPROPR signature in getSubscriptionsAll,
        // encryption level 0, not blocked, no device types, blocking until replicate.
        subscription = insertSubscription(aName, aDescription, "00000000000000000000000001", 0, "N", null,"Y");
        if (subscription == null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDPROPRSubscription",
                        "subscription insert failed");
            }

            return null;
        }

        // Insert failures are ignored; the ids are looked up afterwards by their natural keys, so
        // an existing master or mirror row with the same keys is reused.
        insertDProprSubscriptionMaster(masterSystem,masterInstance,masterDatabase,masterUserid,masterPassword,masterDatabasealias);
        insertDProprSubscriptionMirror(mirrorDatabase,mirrorUserid,mirrorPassword,mirrorSync_window);
        // The master is found by system, instance and database; a null id means neither an insert
        // nor an earlier row exists.
        String masterId = getDProprSubscriptionMasterId(masterSystem,masterInstance,masterDatabase);
        if (masterId == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "createDProprSubscription", "master id is null");
            }
            // Only the SUBSCRIPTIONS row is removed on this path.
            deleteSubscription(subscription);
            return null;
        }

        String mirrorId = getDProprSubscriptionMirrorId(mirrorDatabase);
        if (mirrorId == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "createDProprSubscription", "mirror id is null");
            }
            deleteSubscription(subscription);
            return null;
        }
        // The link row ties the subscription to the master and mirror ids found above.
        if (!insertDProprReplSubscriptions(subscription.getId(),masterId,mirrorId,apply_qualifier,target_database))
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDProprSubscription", "insert dpropr repl subscriptions failed");
            }
            deleteSubscription(subscription);
            return null;
        }
        // Re-read through getSubscription so the next step works on the stored form of the
        // subscription.
        subscription = getSubscription(subscription.getId());
        if (!insertDProprRepl_sub_tables(subscription,repl_sub_tables))
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDProprSubscription", "insert dpropr repl sub tables failed");
            }
            deleteSubscription(subscription);
            return null;
        }
        subscription = getSubscription(subscription.getId());


        // Creating the replication tables is the last step; if it fails, createDPROPRTableMgr has
        // already tried to drop what it made.
        if (!createDPROPRTableMgr(subscription))
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDProprSubscription", "createDPROPRTableMgr failed");
            }
            deleteSubscription(subscription);
            return null;
        }
        // Returns the subscription as getSubscription reads it after all steps.
        subscription = getSubscription(subscription.getId());
        return subscription;
    }

    private void insertDProprSubscriptionMaster(
            String masterSystem,String masterInstance,String masterDatabase,String masterUserid,String masterPassword,String masterDatabasealias)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprSubscriptionMaster"
                    , new Object[]
                    {masterSystem,masterInstance,masterDatabase,masterUserid,masterDatabasealias});
        }



        String sql = "INSERT INTO DSY.REPL_MASTER (ID,SYSTEM,INSTANCE,DATABASE,USERID,PASSWORD,DATABASEALIAS) VALUES("
                +  DSYUtilities.generateUnique()
                + ','
                + SubscriptionDProprMaster.getSQLSystem(masterSystem)
                + ','
                + SubscriptionDProprMaster.getSQLInstance(masterInstance)
                + ','
                + SubscriptionDatasourceObject.getSQLDatabase(masterDatabase)
                + ','
                + SubscriptionDatasourceObject.getSQLUserid(masterUserid)
                + ','
                + SubscriptionDatasourceObject.getSQLPassword(masterPassword)
                + ','
                + SubscriptionDProprMaster.getSQLDatabasealias(masterDatabasealias)
                + ')';

        DSYDatabaseObject mdobj = null;
        try
        {
            // Failures are swallowed; getDProprSubscriptionMasterId later tells the caller whether
            // a row exists.
            mdobj = executeUpdate(sql);
        }
        catch (Exception e)
        {

        }


        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprSubscriptionMaster"
                    , null);
        }
        close(mdobj);
    }

    private String getDProprSubscriptionMasterId(
   String masterSystem,String masterInstance,
            String masterDatabase)
   {
       if (DSYUtilities.tracingEntry())
       {
           DSYUtilities.traceEntry(CLASSNAME, "getDProprSubscriptionMasterId", new Object[]
                   {masterSystem,masterInstance,masterDatabase});
       }

       // Matches on system, instance and database; the first matching row's id is returned,
       // trimmed.
       String sql = "SELECT ID FROM DSY.REPL_MASTER WHERE( SYSTEM = "
                + SubscriptionDProprMaster.getSQLSystem(masterSystem)
                + " AND"
                + " INSTANCE = "
                + SubscriptionDProprMaster.getSQLInstance(masterInstance)
                + " AND"
                + " DATABASE = "
                + SubscriptionDProprMaster.getSQLInstance(masterDatabase)
                + ')';

       DSYDatabaseObject mdobj = null;
       String ID = null;
       try
       {
           mdobj = execute(sql);
           ResultSet mdrs = mdobj.getResultSet();
           if (mdrs != null && mdrs.next())
           {
               String rs = mdrs.getString(1);
               if ( rs != null ) {
                   rs = rs.trim();
               }
               ID = rs;
           }

       }
       catch (Exception e)
       {
           if (DSYUtilities.tracingException())
           {
               DSYUtilities.traceException(CLASSNAME,
                                           "getDProprSubscriptionMasterId", e);
           }
       }

       close(mdobj);
       if (DSYUtilities.tracingExit())
       {
           DSYUtilities.traceExit(CLASSNAME, "getDProprSubscriptionMasterId", new Object[]
                                  {ID});
       }
       return ID;

    }

    private void insertDProprSubscriptionMirror(
            String mirrorDatabase,String mirrorUserid,String mirrorPassword,String mirrorSync_window)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprSubscriptionMirror"
                    , new Object[]
                    { mirrorDatabase,mirrorUserid,mirrorSync_window});
        }

        // Failures are swallowed; getDProprSubscriptionMirrorId later tells the caller whether a
        // row exists.
        String sql = "INSERT INTO DSY.REPL_MIRROR (ID, DATABASE, USERID, PASSWORD, SYNC_WINDOW) VALUES("
                +  DSYUtilities.generateUnique()
                + ','
                + SubscriptionDatasourceObject.getSQLDatabase(mirrorDatabase)
                + ','
                + SubscriptionDatasourceObject.getSQLUserid(mirrorUserid)
                + ','
                + SubscriptionDatasourceObject.getSQLPassword(mirrorPassword)
                + ','
                + SubscriptionDProprMirror.getSQLSync_window(mirrorSync_window)
                + ')';


        DSYDatabaseObject mdobj = null;
        try
        {
            mdobj = executeUpdate(sql);
        }
        catch (Exception e)
        {

        }


        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprSubscriptionMirror"
                    , null);
        }
        close(mdobj);
    }
    private String getDProprSubscriptionMirrorId(
            String mirrorDatabase)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "getDProprSubscriptionMirrorId", new Object[]
                                    {mirrorDatabase});
        }




        // Matches on database alone; the first row wins, trimmed.
        String sql = "SELECT ID FROM DSY.REPL_MIRROR WHERE( DATABASE = "
                + SubscriptionDatasourceObject.getSQLDatabase(mirrorDatabase)
                + ')';


        DSYDatabaseObject mdobj = null;
        String ID = null;
        try
        {
            mdobj = execute(sql);
            ResultSet mdrs = mdobj.getResultSet();
            if (mdrs != null && mdrs.next())
            {
                String rs = mdrs.getString(1);
                if ( rs != null ) {
                    rs = rs.trim();
                }
                ID = rs;
            }

        }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException(CLASSNAME,
                                            "getDProprSubscriptionMirror", e);
            }
        }

        close(mdobj);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "getDProprSubscriptionMirrorId", new Object[]
                                   {ID});
        }
        return ID;

    }
    private boolean insertDProprReplSubscriptions( String subscriptionId,String masterId, String mirrorId, String apply_qualifier,String target_database)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprReplSubscriptions", new Object[]
                    {subscriptionId,masterId,mirrorId,apply_qualifier,target_database});
        }
        String sql = "INSERT INTO DSY.REPL_SUBSCRIPTIONS (SUBSCRIPTION_ID,REPL_MASTER_ID,REPL_MIRROR_ID,APPLY_QUALIFIER,TARGET_DATABASE) VALUES("
                + Subscription.getSQLId(subscriptionId)
                + ','
                + SubscriptionDatasourceObject.getSQLId(masterId)
                + ','
                + SubscriptionDatasourceObject.getSQLId(mirrorId)
                + ','
                + SubscriptionDPropr.getSQLApply_qualifier(apply_qualifier)
                + ','
                + SubscriptionDPropr.getSQLTarget_database(target_database)
                + ')';
        boolean successful = false;
        DSYDatabaseObject mdobj = null;
        try
            {
                mdobj = executeUpdate(sql);

                // Success is set whenever the insert does not throw; the update count is not
                // tested.
                if (mdobj.getUpdateCount()==1)
                {

                }
                successful = true;


            }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException(CLASSNAME,
                                            "insertDProprReplSubscriptions", e);
            }
        }
        close(mdobj);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprReplSubscriptions", new Object[]
                                   {String.valueOf(successful)});
        }
        return successful;
    }
    private boolean insertDProprRepl_sub_tables(Subscription subscription,Vector repl_sub_tables)
    {
        if ( subscription == null ) {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                                          "insertDProprRepl_sub_tables", "subscription is null");
            }
            return false;
        } else {
         // A null tables vector is treated as empty, so rows are inserted without any extra
         // settings.
         if ( repl_sub_tables == null ) {
            repl_sub_tables = new Vector();
         }
        }

        // The mirror's own member list decides which rows are inserted; a null or empty list stops
        // the whole step with false.
        Vector v = getMirrorTables(subscription);
        if ( v == null ) {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                                          "insertDProprRepl_sub_tables", "getMirrorTables returned null");
            }
            return false;
        }

        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprRepl_sub_tables", new Object[]
                                    {subscription,DSYUtilities.toString(repl_sub_tables)});
        }

        // Starts true and is cleared by any row that did not insert or update, but the loop always
        // goes on.
        boolean successful = true;
        DSYDatabaseObject mdobj = null;
        for ( int i=0;i < v.size(); i++ )
        {
            // source schema, source table, target schema, target table
            String[] tables = (String[])v.elementAt(i);
            // ORDER is the 1-based position in the mirror list, e.g. the third table gets 3.
            String sql = "INSERT INTO DSY.REPL_SUB_TABLES "
                         + "(SUBSCRIPTION_ID,"
                         + "SOURCE_SCHEMA,"
                         + "SOURCE_TABLE,"
                         + "TARGET_SCHEMA,"
                         + "TARGET_TABLE,"
                         + "ID,"
                         + "ORDER"
                         + ") VALUES("
                         + subscription.getSQLId()
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLSource_schema(tables[0])
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLSource_table(tables[1])
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLTarget_schema(tables[2])
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLTarget_table(tables[3])
                         + ','
                         + DSYUtilities.generateUnique()
                         + ','
                         + String.valueOf(i+1)
                         + ')';

            try
            {
                mdobj = executeUpdate(sql);

                if (mdobj.getUpdateCount()==1)
                {
                }
                else {
                    // A row that did not insert marks failure, but the next table is still
                    // processed.
                    successful = false;
                }


            }
            catch (Exception e)
            {
                if (DSYUtilities.tracingException())
                {
                    DSYUtilities.traceException(CLASSNAME,
                                                "insertDProprRepl_sub_tables", e);
                }
            }
            // Closed before the settings update reuses mdobj.
            close(mdobj);
            // copy the settings of the matching sub table onto the inserted row
            for ( int ii=0;ii < repl_sub_tables.size();ii++ )
            {
                SubscriptionRDbSubTable srst = (SubscriptionRDbSubTable)repl_sub_tables.elementAt(ii);
                // Settings apply only when all four names match exactly; a table with no match
                // keeps just the inserted columns.
                if ( !tables[0].equals(srst.getSource_schema()) ) {
                    continue;
                }
                if ( !tables[1].equals(srst.getSource_table()) ) {
                    continue;
                }
                if ( !tables[2].equals(srst.getTarget_schema()) ) {
                    continue;
                }
                if ( !tables[3].equals(srst.getTarget_table()) ) {
                    continue;
                }
                // The update is keyed by subscription and the four names, the same values just
                // inserted.
                sql = "UPDATE DSY.REPL_SUB_TABLES SET"
                             + " DELETEAUTH = " + srst.getSQLDeleteauth()
                             + ", INSERTAUTH = " + srst.getSQLInsertauth()
                             + ", SELECTAUTH = " + srst.getSQLSelectauth()
                             + ", UPDATEAUTH = " + srst.getSQLUpdateauth()
                             + ", WHERE_CLAUSE = " + srst.getSQLWhere_clause()
                             + ", WHERE_CLAUSE2 = " + srst.getSQLWhere_clause_MasterToMirror()
                             + ", ENCRYPT = " + srst.getSQLEncrypt()
                             + ", TABLESPACE = " + srst.getSQLMirrorTablespace()
                             + ", JOINFILTER = " + srst.getSQLJoinfilter()
                             + ", SOURCE_TABLESPACE = " + srst.getSQLSourceTablespace()
                             + " WHERE ("
                             + " SUBSCRIPTION_ID = "
                         + subscription.getSQLId()
                         + " and"
                         + " SOURCE_SCHEMA = "
                         + srst.getSQLSource_schema()
                         + " and"
                         + " SOURCE_TABLE = "
                         + srst.getSQLSource_table()
                         + " and"
                         + " TARGET_SCHEMA = "
                         + srst.getSQLTarget_schema()
                         + " and"
                         + " TARGET_TABLE = "
                         + srst.getSQLTarget_table()
                         + ')';

                try
                    {
                        mdobj = executeUpdate(sql);

                        if (mdobj.getUpdateCount()==1)
                        {
                        }
                        else {
                            // A settings update that did not change exactly one row marks failure.
                            successful = false;
                        }


                    }
                    catch (Exception e)
                    {
                        if (DSYUtilities.tracingException())
                        {
                            DSYUtilities.traceException(CLASSNAME,
                                                        "insertDProprRepl_sub_tables", e);
                        }
                    }
                    close(mdobj);
            }
                close(mdobj);
        }

        close(mdobj);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprRepl_sub_tables", new Object[]
                                   {String.valueOf(successful)});
        }
        return successful;
}

    /**
     * Get list of mirror tables based on a DPropR subscription name.
     * @param subscription
     */
    private Vector getMirrorTables(Subscription subscription) {
        // The subscription must already carry its DPropr object.
        SubscriptionDProprMirror mirrorObj = subscription.getObjectAsDPropr().getMirrorAs();
        if (mirrorObj == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getMirrorTables","subscription mirror object is null");
            return null;
        }

        // The mirror URL is built from the stored database name with the default prefix.
        String jdbcserver = "JDBC:DB2:"+mirrorObj.getDatabase();
        // Connects through getCachedDatabase with the app driver and the mirror's stored
        // credentials, so the same mirror is reused across calls.
        DSYDatabase mirror = getCachedDatabase(jdbcserver,"COM.ibm.db2.jdbc.app.DB2Driver",mirrorObj.getUserid(),mirrorObj.getPassword());

        // if connect to mirror
        if (mirror == null || !mirror.isConnected()) {
            if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getMirrorTables","failed to connect to mirror");
            return null;
        }

        // get list from mirror
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"getMirrorTables",new Object[] {subscription});

        String setName = subscription.getName();
        if (setName != null) { setName = setName.replace("'", "''"); } // escape quotes in SQL literal

        String sql;
        // Lists the members of the set whose name equals the subscription name, restricted to
        // WHOS_ON_FIRST = 'S'; each entry is source owner, source table, target owner and target
        // table.
        sql = "SELECT "
            + "SOURCE_OWNER, "
            + "SOURCE_TABLE, "
            + "TARGET_OWNER, "
            + "TARGET_TABLE "
            + "FROM "
            + "ASN.IBMSNAP_SUBS_MEMBR "
            + "WHERE( "
            + "SET_NAME = '"+setName+"'"
            + " AND"
            + " WHOS_ON_FIRST = 'S'"
            + ")";

        DSYDatabaseObject mdobj = null;
        Vector v = new Vector();
        try {
            mdobj = mirror.execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if (rs != null) {
                String rs1,rs2,rs3,rs4;
                while (rs.next()) {
                    rs1 = rs.getString(1); if (rs1 != null) { rs1 = rs1.trim(); }
                    rs2 = rs.getString(2); if (rs2 != null) { rs2 = rs2.trim(); }
                    rs3 = rs.getString(3); if (rs3 != null) { rs3 = rs3.trim(); }
                    rs4 = rs.getString(4); if (rs4 != null) { rs4 = rs4.trim(); }
                    v.addElement(new String[] {rs1,rs2,rs3,rs4});
                }
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"getMirrorTables",e);
        }
        mirror.close(mdobj);
        // shutdown closes the pool only for an uncached database; the one from getCachedDatabase
        // is cached, so its pool stays open.
        mirror.shutdown();

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"getMirrorTables",new Object[] {DSYUtilities.toString(v)});

        // An empty list is reported as null so callers treat it like a failure.
        if (v.size() == 0) { return null; }

        return v;
    }

    /**
     * Create DPROPR table manager
     * @param subscription
     * @return true is created, false otherwise
     */
    private boolean createDPROPRTableMgr(Subscription subscription) {
        // Builds the table list from the subscription and runs setup only when there is at least
        // one table.
        Vector tables = new Vector();
        boolean successful = false;
        try {
            if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry("DSYDatabase", "createDPROPRTableMgr", new Object[] {"call QSDProprTableMgr.setup", tables});

            DB2DbInfo db2dbinfo = new DB2DbInfo(subscription);
            tables = db2dbinfo.getTablesAsDB2DbInfo();

            // No tables means no setup and a false result.
            if (tables != null && tables.size() > 0) {
                ReplicationTableMgr.setup(subscription, tables);
                successful = true;
            }

        } catch (Exception e) /* setup QSDProprTableMgr */ {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"createDPROPRTableMgr setup",e);
        }

        // On failure the tables are dropped again; errors while dropping are only traced.
        if (!successful && tables != null && tables.size() > 0) {
            // on setup error attempt clean up
            try {
                ReplicationTableMgr.dropTables(subscription,tables);
            } catch (Exception e) {
                if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"createDPROPRTableMgr drop tables",e);
            }
        }

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit("SubscriptionDProprDialog", "createDPROPRTableMgr", new Object[] {"done QSDProprTableMgr.setup","successful="+successful});

        return successful;
    }

    public Adapter getAdapter(String id) {
        if (id == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getAdapter","id is null");
            return null;
        }
        // With caching the cache manager answers alone, so a miss returns null without a database
        // read.
        if (supportsCachingSubscription) {
            // get from cache
            return cacheManager.getAdapter(null,id);
        }
        // Without caching exactly one row is required; none or several give null.
        Vector v = runGetAdapters("ID="+Adapter.getSQLId(id)); // get from database
        if (v != null && v.size() == 1) {
            return (Adapter)v.elementAt(0);
        }
        if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getAdapter","no adapters found");
        return null;
    }

    /**
     * Same cache-or-database rule as getAdapter, keyed by name.
     */
    public Adapter getAdapterByName(String name) {
        if (name == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getAdapterByName","name is null");
            return null;
        }
        if (supportsCachingSubscription) {
            // get from cache
            return cacheManager.getAdapterByName(null,name);
        }
        Vector v = runGetAdapters("NAME="+Adapter.getSQLName(name)); // get from database
        if (v != null && v.size() == 1) {
            return (Adapter)v.elementAt(0);
        }
        if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getAdapterByName","adapter not found");
        return null;
    }

    /**
     * Looks up the subscription's adapter id; null subscription gives null.
     */
    public Adapter getAdapter(Subscription sub) {
        if (sub == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getAdapter","subscription is null");
            return null;
        }
        return getAdapter(sub.getAdapter_id());
    }

    private Vector runGetAdapters(String whereClause) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"runGetAdapters",new Object[] {whereClause});

        Vector v = new Vector();

        DSYDatabaseObject mdobj = null;
        try {
            String sql = "SELECT ID,NAME,DESCRIPTION,FILE_ATTRIBUTES,COMM_ATTRIBUTES,SIGNATURE,CLASSNAME FROM DSY.ADAPTERS";
            // A null clause reads all adapters.
            if (whereClause != null) {
                sql = sql + " WHERE " + whereClause;
            }

            mdobj = execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if (rs != null) {
                while (rs.next()) {
                    Adapter obj = new Adapter();
                    obj.setId(trim(rs.getString(1)));
                    obj.setName(trim(rs.getString(2)));
                    obj.setDescription(trim(rs.getString(3)));
                    obj.setFile_attributes(trim(rs.getString(4)));
                    obj.setComm_attributes(trim(rs.getString(5)));
                    obj.setSignature(trim(rs.getString(6)));
                    obj.setClassname(trim(rs.getString(7)));
                    v.addElement(obj);
                }
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"runGetAdapters",e);
        }
        close(mdobj);

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"runGetAdapters",new Object[] {DSYUtilities.toString(v)});

        return v;
    }

    /**
     * Every log variant ends in CtrlDBLogger.log with the fields it does not take set to null.
     */
    public boolean log(String msgnum) {
        return log(msgnum, null, null, null, null);
    }

    public boolean log(String msgnum, String[] msgvalues) {
        return log(msgnum,msgvalues,null,null,null);
    }

    public boolean logUsername(String msgnum, String[] msgvalues, String username) {
        return log(msgnum,msgvalues,username,null,null);
    }

    public boolean logUsernameSubscriptionname(String msgnum, String[] msgvalues, String username, String subscriptionname) {
        return log(msgnum,msgvalues,username,subscriptionname,null);
    }

    public boolean logDatabasename(String msgnum, String[] msgvalues, String databasename) {
        return log(msgnum,msgvalues,null,null,databasename);
    }

    /**
     * Returns what CtrlDBLogger.log returns.
     */
    public boolean log(String msgnum, String[] msgvalues, String username, String subscriptionname, String databasename) {
        return CtrlDBLogger.log(msgnum,msgvalues,username,subscriptionname,databasename);
    }

    /**
     * Purge logs older than time in days
     * @param days the maximum age in days
     * @return the number of rows deleted
     */
    public int logPurgeOlderThan(int days) {
        // Deletes rows whose day number is below today's minus days; e.g. 30 deletes entries older
        // than 30 days and keeps the rest. Returns the delete count, or -1 when the delete fails.
        return logPurgeRun(" where (days(dsy.log.timestamp) < (days(CURRENT TIMESTAMP) - "+days+"))");
    }

    /**
     * Purge logs to size.
     * Number of logs in database kept at Log.PruneToSize value.  Purges oldest log records first.
     * Default Log.PruneToSize is 10000.
     */
    public int logPruneToSize() {
        // Reads Log.PruneToSize from the general properties, defaulting to 10000.
        int pruneToSize = DSYPropertiesInstance.getSingleInstance().getInt("DSYGdflt","Log.PruneToSize",10000);
        // A size of zero or less disables pruning.
        if (pruneToSize <= 0) {
            return 0;
        }

        // Counting and reading use the singleton, while the delete runs on this instance through
        // logPurgeRun.
        DSYDatabase db = getSingleInstance();
        DSYDatabaseObject mdobj = null;

        // count number of logs
        int rowCount = 0;
        try {
            mdobj = db.execute("select count(*) from dsy.log");
            ResultSet rs = mdobj.getResultSet();
            if (rs.next()) {
                rowCount = rs.getInt(1);
            }
        } catch (Exception e) {
            // Any failure while counting abandons pruning and returns 0.
            db.close(mdobj);
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"logPruneToSize",e);
            return 0;
        }
        db.close(mdobj);

        // verify number of logs over prune length
        if (rowCount < pruneToSize) {
            return 0;
        }

        // get timestamp
        String timestamp = null;
        // Walks timestamps oldest first and keeps the one at position rowCount minus pruneToSize.
        // Example: 10050 rows with a limit of 10000 give the 50th oldest, and every row at or
        // before it is deleted, more than 50 if several share that timestamp. When the count
        // equals the limit the counter is 0 and nothing is deleted.
        int counter = rowCount - pruneToSize;
        try {
            mdobj = db.execute("select timestamp from dsy.log order by timestamp");
            ResultSet rs = mdobj.getResultSet();
            // next is called before the counter test, so the cursor advances one row past the last
            // one kept; the extra row is not used.
            while (rs.next() && counter > 0) {
                timestamp = rs.getString(1);
                counter--;
            }
        } catch (Exception e) {
            db.close(mdobj);
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"logPruneToSize",e);
            return 0;
        }
        db.close(mdobj);

        // Stays null when no row was read, which avoids a delete with an empty bound.
        if (timestamp == null) {
            return 0;
        }

        // Log.getSQLTimestamp renders the kept timestamp as an SQL value.
        return logPurgeRun(" where (timestamp<="+Log.getSQLTimestamp(timestamp)+")");
    }

    /**
     * Run delete on logs.
     * @param whereClause where clause
     * @return int number of rows deleted
     */
    private int logPurgeRun(String whereClause) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"logPurgeRun",new Object[] {whereClause});

        // -1 reports a failed delete; 0 means nothing matched.
        int count = -1;
        DSYDatabaseObject mdobj = null;
        try {
            String sql = "DELETE FROM DSY.LOG";
            if (whereClause != null) {
                sql = sql + ' ' + whereClause;
            }

            mdobj = executeUpdate(sql);
            count = mdobj.getUpdateCount();

        } catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"logPurgeRun",e);
        }
        close(mdobj);

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"logPurgeRun",new Object[] {String.valueOf(count)});

        return count;
    }

    /**
     * Return a vector of unique RDbInfo(s)
     * @return Vector of unique RDbInfo(s), or empty Vector if none
     */
    public Vector getUniqueRDbInfo() {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"getUniqueRDbInfo",null);

        Vector v = null;

        // With caching the cache manager's list is returned as is.
        if (supportsCachingSubscription) {
            // get from cache
            v = cacheManager.getUniqueRDbInfo();
            if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"getUniqueRDbInfo",new Object[] {DSYUtilities.toString(v)});
            return v;
        }

        // Without caching, valid infos of all relational subscriptions are merged by name: the
        // first of a name is cloned into the result and later ones add only tables not yet
        // present.
        v = new Vector();
        Vector subs = getSubscriptionRDbAll();
        if (subs == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getUniqueRDbInfo","subscriptions is null");
            return v;
        }

        if (DSYUtilities.tracingInfo()) {
            String className = CLASSNAME;
            DSYUtilities.traceInfo(className,"getUniqueRDbInfo","cached allSubscriptions.size="+cacheManager.getSubscriptionCount()+": "+DSYUtilities.toString(cacheManager.subscriptions()));
            DSYUtilities.traceInfo(className,"getUniqueRDbInfo","found "+subs.size()+" RDb subscriptions: "+DSYUtilities.toString(subs));
        }
        for (int i=0; i < subs.size(); i++) {
            Subscription s = (Subscription)(subs.elementAt(i));
            RDbInfo dbinfo = getRDbInfo(s);
            if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","subscription #"+i+" "+s.getName()+" RDbInfo="+dbinfo);
            RDbInfo existing_dbinfo = null;
            // Example: subscriptions A and B both on database MIRDB give one entry holding the
            // union of their tables; invalid infos are skipped and only traced.
            if (dbinfo.isValid()) {
                if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo is valid");
                // check unique
                boolean foundsw = false;
                for (int ii=0; ii < v.size(); ii++) {
                    RDbInfo tdbinfo = (RDbInfo)(v.elementAt(ii));
                    if (tdbinfo.getName().equals(RDbInfo.getName(s))) {
                        existing_dbinfo = tdbinfo;
                        foundsw = true;
                        break;
                    }
                }

                // Names are compared with equals, so MIRDB and mirdb become two entries.
                if (!foundsw) {
                    // this is a unique RDbInfo add it to our list
                    if (dbinfo.isValid()) {
                        if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo not found in vector, adding");
                        // Clones keep the DB2DbInfo subtype so later callers can still cast to it.
                        if (dbinfo instanceof DB2DbInfo) {
                            v.addElement(((DB2DbInfo)dbinfo).cloneDB2DbInfo());
                        } else {
                            v.addElement(dbinfo.cloneRDbInfo());
                        }
                    }
                } else {
                    // add the unique table(s) of this RDbInfo that have not already been added
                    if (dbinfo instanceof DB2DbInfo) {
                        existing_dbinfo.addUniqueTables(((DB2DbInfo)dbinfo).cloneDB2DbInfo());
                    } else {
                        existing_dbinfo.addUniqueTables(dbinfo.cloneRDbInfo());
                    }
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo found in vector, adding unique tables");
                }
            } else {
                if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo is invalid: "+dbinfo);
            }
        }

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"getUniqueRDbInfo",new Object[] {DSYUtilities.toString(v)});

        return v;
    }

    /**
     * Get RDbInfo of subscription
     */
    public synchronized RDbInfo getRDbInfo(Subscription s) {
        // Null for a missing or non-relational subscription.
        if (s == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getRDbInfo","subscription is null");
            return null;
        }
        if (!s.isTypeRDb()) {
            if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getRDbInfo","subscription not type rdb");
            return null;
        }

        return s.getRDbInfo();
    }

    /**
     * Get RDbInfo by database name
     */
    public RDbInfo getRDbInfo(String database) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"getRDbInfo",new Object[] {database});

        if (database == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getRDbInfo","name is null");
            return null;
        }

        // The unique list is rebuilt on each call when caching is off.
        Vector v = getUniqueRDbInfo();
        for (int i=0; i < v.size(); i++) {
            RDbInfo dbinfo = (RDbInfo)v.elementAt(i);
            if (dbinfo != null) {
                // Name comparison ignores case; the first match is returned.
                if (dbinfo.getName().equalsIgnoreCase(database)) {
                    return dbinfo;
                }
            }
        }
        return null;
    }

    /**
     * Return true if parameter is a UDB driver
     */
    public static boolean isDB2Driver(String foo) {
        // Recognises only the two driver class names listed; any other value or null gives false.
        if (foo != null && (
            foo.equals("COM.ibm.db2.jdbc.app.DB2Driver")
         || foo.equals("COM.ibm.db2.jdbc.net.DB2Driver")  ))  {
            return true;
        }
        return false;
    }

    /**
     * Return true if parameter is a UDB Type 2 driver (local)
     */
    public static boolean isDB2DriverLocal(String foo) {
        // Only the app driver counts as local; the net driver gives false.
        if (foo != null && (
            foo.equals("COM.ibm.db2.jdbc.app.DB2Driver") ))  {
            return true;
        }
        return false;
    }

    /**
     * Return true if current database selection is a UDB driver
     */
    public boolean isDB2() {
        // Decided by the configured driver name only, without contacting the database.
        return isDB2Driver(getJdbcDriver());
    }

    /**
     * Return true if url supports DB2 390
     */
    public boolean isDB2390() {
        // Reads the product name from a freshly borrowed connection's metadata and then returns
        // the connection; any failure reports false.
        boolean is390 = false;
        DSYDatabaseObject obj = null;
        try {
            obj = getDatabaseMetaData();
            // The product name must equal DB2 ignoring case.
            is390 = ((obj.getMetaData().getDatabaseProductName().equalsIgnoreCase("DB2")));
        } catch (Exception e) { }
        close(obj);
        return is390;
    }

    /**
     * Return true if url supports DB2 400
     */
    public boolean isDB2400() {
        boolean isAS400 = false;
        DSYDatabaseObject obj = null;
        try {
            obj = getDatabaseMetaData();
            // The product name must equal AS ignoring case.
            isAS400 = ((obj.getMetaData().getDatabaseProductName().equalsIgnoreCase("AS")));
        } catch (Exception e) { }
        close(obj);
        return isAS400;
    }

    /**
     * Return true if url supports DB2 400 version 5 release 1
     */
    public boolean isDB2400SupportedVersion() {
        // Keeps the text before the first space, turns dots into ; separators for
        // DSYUtilities.getPropertiesAsVector, then rebuilds a number: the first piece, a dot, the
        // second piece, and any further pieces appended without separators.
        if (!isDB2400()) {
            return false;
        }

        boolean isSupported = false;
        DSYDatabaseObject obj = null;
        try {
            obj = getDatabaseMetaData();
            String version = obj.getMetaData().getDatabaseProductVersion();
            version = StrUtil.trim(version);
            int indexOfSpace = version.indexOf(' ');
            if (indexOfSpace  > -1) { // get first item or none
                version = version.substring(0,indexOfSpace);
            }
            if (version == null || version.length() == 0) {
                close(obj);
                return false;
            }
            // If the split yields 5, 1 and 0, the text becomes 5.10, read as 5.1, which passes the
            // 5.01 threshold; 5 and 0 give 5.0, which fails.
            version = version.replace('.', ';');
            Vector versions = DSYUtilities.getPropertiesAsVector(version);
            version = "";
            for (int i=0; i<versions.size(); i++) {
                String av = (String)versions.elementAt(i);
                if (i == 0) {
                    version = av;
                } else if (i == 1) {
                    version = version+"."+av;
                } else {
                    version = version+av;
                }
            }
            Double dv = new Double(version);
            double v = dv.doubleValue();
            // Values below 5.01, or text that does not parse, give false.
            if (v >= 5.01) { // 5.1 supported, support no older
                isSupported = true;
            }
        } catch (Exception e) {
            DSYUtilities.traceException(CLASSNAME,"isDB2400SupportedVersion",e);
        }

        close(obj);

        return isSupported;
    }

	/**
	 * Builds entries of the form column=check(...); a second constraint on the same column is
	 * appended after a semicolon, e.g. PRICE=check(PRICE>0);check(PRICE<1000). Column 1 of each
	 * row is the column name and column 2 the clause.
	 */
	private void processConstraints(String sql, String tabschema, String tabname, Vector constraints) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"processConstraints", new Object[] {sql, tabschema, tabname, DSYUtilities.toString(constraints)});
		
		DSYDatabaseObject mdobj = null;

		try {
			mdobj = this.execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String columnName   = rs.getString(1);
					if (columnName != null)
						columnName = columnName.trim();
					String checkClause  = rs.getString(2);
					if (checkClause != null)
						checkClause = checkClause.trim();
					String constraintName = rs.getString(3);
					if (constraintName != null)
						constraintName = constraintName.trim();
					
					// Only a non-empty clause is wrapped in check(...); an empty one stays as it
					// is.
					if (checkClause != null && !checkClause.equals(""))
						checkClause = "check("+checkClause+')';
					
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME,"processConstraints", "added constraint "+tabschema+"."+tabname+"."+columnName+" constraint "+checkClause);
					
					boolean exists      = false;
					// Existing entries are matched by DSYUtilities.getPropertyName against the
					// column name.
					for (int i=0; i<constraints.size(); i++) {
						String constraint = (String)constraints.elementAt(i);
						if (DSYUtilities.getPropertyName(constraint).equals(columnName)) {
							constraint = constraint+';'+checkClause;
							constraints.setElementAt(constraint,i);
							exists      = true;
							break;
						}
					}	
					// A column seen for the first time starts a new entry.
					if (!exists)
						constraints.addElement(columnName+'='+checkClause);
				}	
			}	
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"processConstraints",e);
		}
		
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"processConstraints",null);
		
		this.close(mdobj);
	}

	public Vector getConstraints(String tabschema, String tabname) {
		
		Vector constraints = new Vector();

		// Only the two recognised driver names are handled; other databases get an empty list.
		if (!isDB2())		
			return constraints;
		
		// quotes are doubled so that the names stay inside the SQL string literals
		String schemaLiteral = tabschema == null ? null : tabschema.replace("'", "''");
		String nameLiteral = tabname == null ? null : tabname.replace("'", "''");
		
		// The catalogue queried depends on the product name the connection reports; both queries
		// put the escaped schema and table names inside string literals.
		if (isDB2400()) {
			this.processConstraints(
					"select qsys2.syscstcol.system_column_name,qsys2.syschkcst.check_clause,qsys2.syschkcst.constraint_name from qsys2.syscstcol,qsys2.syschkcst " +
					"where (qsys2.syschkcst.constraint_schema = qsys2.syscstcol.constraint_schema and qsys2.syschkcst.constraint_name = qsys2.syscstcol.constraint_name " +
					"and qsys2.syscstcol.system_table_schema = '"+schemaLiteral+"' and qsys2.syscstcol.system_table_name = '"+nameLiteral+"')", 
					tabschema,tabname, constraints);
		} else {
			this.processConstraints(
					"SELECT SYSCAT.COLCHECKS.COLNAME,SYSCAT.CHECKS.TEXT,SYSCAT.CHECKS.CONSTNAME FROM SYSCAT.CHECKS,SYSCAT.COLCHECKS " +
					"WHERE ((SYSCAT.COLCHECKS.TABSCHEMA = SYSCAT.CHECKS.TABSCHEMA AND SYSCAT.COLCHECKS.TABNAME = SYSCAT.CHECKS.TABNAME AND SYSCAT.COLCHECKS.CONSTNAME = SYSCAT.CHECKS.CONSTNAME) "+
					"AND (SYSCAT.COLCHECKS.TABSCHEMA='"+schemaLiteral+"' AND SYSCAT.CHECKS.TABNAME = '"+nameLiteral+"'))",tabschema,tabname, constraints);
		}	
		
		return constraints;
	}
  

	/**
	 * Groups the JDBC index metadata rows by index name, ignoring case, into entries whose column
	 * list reads +COL; for ascending and -COL; for descending, e.g. +ID;-CREATED;. Column 6 is the
	 * index name, 9 the column name and 10 the sort order.
	 */
	public Vector importIndexes (String tabschema, String tabname) {
		Vector indexes = new Vector(); // Vector of RDbIndexInfo
		
		DSYDatabaseObject mdobj = null;
		
		try {
			
			mdobj = this.getDatabaseMetaData();
			// Unique indexes are not filtered out and approximate values are allowed, per the two
			// false arguments.
			ResultSet rs = mdobj.getMetaData().getIndexInfo (
					null,
					tabschema,
					tabname,
					false,
					false
				);
			if (rs != null) {
				while (rs.next()) {
					String indexName  = rs.getString(6);
					if (indexName != null)
						indexName = indexName.trim();
					String columnName = rs.getString(9);
					if (columnName != null)
						columnName = columnName.trim();
					String sortOrder  = rs.getString(10);
					if (sortOrder != null)
						sortOrder = sortOrder.trim();
					
					// Rows without an index or column name are skipped.
					if (indexName != null && columnName != null) {
						
						//Determine if an index with the name already exists
						int foundIndexPos = -1;
						// Columns are appended in the order the metadata lists them.
						for (int i=0; i<indexes.size(); i++) {
							RDbIndexInfo index = (RDbIndexInfo) indexes.elementAt(i);
							if (index.getName().equalsIgnoreCase(indexName)) {
								foundIndexPos = i;
								break;
							}
						}
						if (foundIndexPos == -1) {
							indexes.addElement(new RDbIndexInfo(null,null,indexName,null));
							foundIndexPos = indexes.size()-1;
						}
						
						RDbIndexInfo index = (RDbIndexInfo) indexes.elementAt(foundIndexPos);
						
						// Any sort order other than D, including null, is treated as ascending.
						String col = "+";
						if (sortOrder != null && sortOrder.equalsIgnoreCase("D"))
							col = "-";
						col = col+columnName+';';
						
						String colnames = index.getColnames();
						
						if (colnames == null) {
							colnames = col;
						} else {
							colnames = colnames+col;
						}
					
						index.setColnames(colnames);
					}
				}
			}	
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"getIndexes",e);
		}	
		
		this.close(mdobj);
		
		// short index names are padded with a generated key up to 18 characters
		for (int i=0; i<indexes.size(); i++) {
			RDbIndexInfo index = (RDbIndexInfo) indexes.elementAt(i);
			// Example: an index named IX1 has 3 characters, so 15 generated characters are
			// appended; names of 18 or more characters are left alone.
			int keylen = 18 - index.getName().length();
			if (keylen > 0) {
				index.setName(  index.getName() +DSYUtilities.generateKey(keylen) );
			}
		}
		
		return indexes;
	}

	/**
	 * Only mirrors that some DPropr subscription references.
	 */
	public Vector getUniqueReplMirrorDatabaseNames()
	{
		String replSql = "select distinct database from dsy.repl_mirror where id in (select repl_mirror_id from dsy.repl_subscriptions)";
		return getUniqueMirrorDatabaseNames(replSql);
	}

	/**
	 * Only mirrors that some JDBC subscription references.
	 */
	public Vector getUniqueJdbcMirrorDatabaseNames()
	{
		String jdbcSql = "select distinct database from dsy.jdbc_mirror where id in (select jdbc_mirror_id from dsy.jdbc_subscriptions)";
		return getUniqueMirrorDatabaseNames(jdbcSql);
	}

	/**
	 * DISTINCT in each caller's query applies to the stored values, before the prefix is stripped
	 * below.
	 */
	private Vector getUniqueMirrorDatabaseNames(String sql)
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"getUniqueMirrorDatabaseNames", new Object[] {sql});

		Vector databases = new Vector();
		
		DSYDatabaseObject mdobj = null;
		
		try {
			mdobj = this.execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String databaseName  = rs.getString(1);
					if (databaseName != null)
						databaseName = databaseName.trim();
					// The prefix test ignores case, so jdbc:db2:MIR becomes MIR.
					String upperName = databaseName.toUpperCase();

					// Names stored with a "JDBC:DB2:" prefix are
					// returned without it; the stored value is unchanged.
					if (upperName.startsWith("JDBC:DB2:"))
						databaseName = databaseName.substring("JDBC:DB2:".length());

					databases.addElement(databaseName);
				}
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"getUniqueMirrorDatabaseNames",e);
		}

		this.close(mdobj);

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"getUniqueMirrorDatabaseNames", new Object[] {DSYUtilities.toString(databases)});
		
		return databases;
	}

	/**
	 * Upper-cases both names and strips the prefix from the mirror so it compares in the same form
	 * getExistingMirrorDatabaseNamesNotUsingSource produces.
	 */
	public boolean isValidMirrorDatabaseNameNotUsingSource(String currentSourceName, String currentMirrorName)
	{
		if (currentSourceName != null)
			currentSourceName = currentSourceName.toUpperCase();
		if (currentMirrorName != null)
		{
			currentMirrorName = currentMirrorName.toUpperCase();
			if (currentMirrorName.startsWith("JDBC:DB2:"))
				currentMirrorName = currentMirrorName.substring("JDBC:DB2:".length());
		}

		// Example: source SRC with mirror jdbc:db2:mir becomes MIR, which is refused if a
		// subscription under another source already uses MIR.
		Vector currentMirrors = getExistingMirrorDatabaseNamesNotUsingSource(currentSourceName);

		// The point being, if these mirror names exist under a different source
		// we cannot use them.
		return(!DSYUtilities.contains(currentMirrors, currentMirrorName));
	}

	/**
	 * Walks every relational subscription, collecting upper-cased mirror names, without the prefix
	 * and without repeats, whose source differs from the given one. Null source gives an empty
	 * list.
	 */
	public Vector getExistingMirrorDatabaseNamesNotUsingSource(String currentSourceName)
	{
		if (currentSourceName == null)
			return new Vector();

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"getExistingMirrorDatabaseNamesNotUsingSource", new Object[] {currentSourceName});

		Vector allSubscriptions = getSubscriptionRDbAll();

		Vector mirrorDatabaseNames = new Vector();

		// Go through all the subscriptions and extract the mirror databases
		// that are not under this source
		for (int i=0; i<allSubscriptions.size(); i++)
		{
			Subscription subscription = (Subscription)allSubscriptions.elementAt(i);
			String sourceDatabaseName = null;
			String mirrorDatabaseName = null;

			// DPropr subscriptions take the source from the master's SID, JDBC ones from the
			// master's database.
			if (subscription.isTypeDPropr())
			{
				try {
					sourceDatabaseName = subscription.getObjectAsDPropr().getMasterAs().getSID().toUpperCase();
					mirrorDatabaseName = subscription.getObjectAsDPropr().getMirror().getDatabase().toUpperCase();
				}
				catch (Exception e)
				{
					// incomplete subscriptions leave the names unset
				}
			}
			else if (subscription.isTypeJdbc())
			{
				try {
					sourceDatabaseName = subscription.getObjectAsJdbc().getMaster().getDatabase().toUpperCase();
					mirrorDatabaseName = subscription.getObjectAsJdbc().getMirror().getDatabase().toUpperCase();
				}
				catch (Exception e)
				{
					// incomplete subscriptions leave the names unset
				}
			}

			// Mirrors under the same source are no conflict, so they are
			// not added to the list of mirror name conflicts.
			if (sourceDatabaseName == null || sourceDatabaseName.equalsIgnoreCase(currentSourceName))
				continue;

			// A subscription whose mirror name could not be read adds nothing.
			if (mirrorDatabaseName == null)
				continue;

			// Remove JDBC:DB2: when inserting it into the vector of strings
			if (mirrorDatabaseName.startsWith("JDBC:DB2:"))
				mirrorDatabaseName = mirrorDatabaseName.substring("JDBC:DB2:".length());

			// Be sure to add only a mirror name one time
			if (!mirrorDatabaseNames.contains(mirrorDatabaseName))
				mirrorDatabaseNames.addElement(mirrorDatabaseName);
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"getExistingMirrorDatabaseNamesNotUsingSource", new Object[] {DSYUtilities.toString(mirrorDatabaseNames)});

		return mirrorDatabaseNames;
	}

	public boolean getIsCached() {
		return isCached;
	}

	public void setIsCached(boolean param) {
		isCached = param;
	}

	public boolean getSupportsCachingRDbInfo() {
		return supportsCachingRDbInfo;
	}

	public void setSupportsCachingRDbInfo(boolean param) {
		this.supportsCachingRDbInfo = param;
	}

	public boolean getSupportsCachingSubscription() {
		return supportsCachingSubscription;
	}

	public void setSupportsCachingSubscription(boolean param) {
		this.supportsCachingSubscription = param;
	}


	/**
	 * Null-tolerant trim applied to almost every column read in this class.
	 */
	private final String trim (String s) {
		if (s == null)
			return null;
		else
			return s.trim();
	}

	/**
	 * Publishes the three cache methods under their own names so other servers can invoke them;
	 * getSingleInstance calls this only when running in the server.
	 */
	public void registerRemoteMethods() throws NoSuchMethodException {		
		registerRemoteMethod ("removeSubscriptionFromCache", 1);
		registerRemoteMethod ("removeApplicationFromCache", 1);
		registerRemoteMethod ("flushCache", 0);
	}
	
	/* int: 0 means no param, 1 means one String param */
	private void registerRemoteMethod (String methodName, int numParams) throws NoSuchMethodException {
		// Publishes one method of this instance by name through the inter-server communicator.
		try {
			InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator ();
			
			// A missing communicator only traces warnings and returns, so the method is simply not
			// published.
			if (isc == null) {
				if (DSYUtilities.tracingWarning()) {
					DSYUtilities.traceWarning(CLASSNAME,"registerRemoteMethod","InterServerCommunicator is null.");
					DSYUtilities.traceWarning(CLASSNAME,"registerRemoteMethod","Could not register method <"+methodName+"> for remote calls.");
				}
				return;
			}
			
			Method method = null;
			// getMethod finds only public methods of the runtime class, so the published methods
			// must stay public with these exact parameter lists.
			if (numParams == 1) 
				method = this.getClass().getMethod (methodName, stringClass);
			else if (numParams == 0)
				method = this.getClass().getMethod (methodName);
			else
				throw new IllegalArgumentException ("registerRemoteMethod int parameter should either be 0 or 1.");

			// The service name is the method name, which executeOnAllAliveServers sends as
			// methodName.
			isc.publishService (methodName, this, method);
		} catch (NoSuchMethodException ex) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException (CLASSNAME, "registerRemoteMethod", ex);
			throw ex;
		}
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo (CLASSNAME, "registerRemoteMethod",	"Registered method <"+methodName+"> for remote calls.");
	}
	
	/**
	 * Sends the call to every alive server and retries those that answered false until all answer
	 * true. Example: answers TRUE, FALSE, TRUE from three servers send a second round to the
	 * middle server only.
	 */
	public static boolean executeOnAllAliveServers (String methodName, Object [] param) {
		// A null parameter array becomes an empty one for no-argument methods such as flushCache.
		if (param == null)
			param = new Object [0];			
		
		Vector servers = new Vector();

		Vector failedServers = new Vector ();
		
		try {
			// Alive servers are read once; the retry rounds use shrinking subsets of this list.
			servers = ServerGroupFactory.getServerGroup ().getAliveServers();
			
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "executing method <"+methodName+">, parameter: "+DSYUtilities.toString(param)+" on servers: "+DSYUtilities.toString(servers));			
						
			// The loop repeats until every remaining server returns true. Only a null answer from a
			// server or an exception stops it with false.
			do {
				// Answers are positional: index i belongs to the server at index i of servers.
				Object [] retValues = InterServerCommunicatorFactory.executeOnTheseServers (servers,methodName,param);
				
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "retValues: "+DSYUtilities.toString(retValues));
				
				// Reset each round so only this round's failures are retried.
				failedServers = new Vector();
				/* checking for exceptions */
				if (retValues != null) {
					
					// does keeping track of servers for which remote call failed 
					for (int i = 0; i < retValues.length; i++) {
						// A null answer means the call itself failed on that server, which ends
						// the whole attempt with false.
						if (retValues[i] == null) {
							failedServers.addElement (servers.elementAt(i));
						}
					}
					if (failedServers.size() > 0) {
						if (DSYUtilities.tracingError())
							DSYUtilities.traceError (CLASSNAME, "executeOnAllAliveServers", "remote execution of method <"+methodName+"> failed on servers: "+DSYUtilities.toString(failedServers)+"; returing");					
						return false;
					}
					
					/* Keeping track of servers which failed.	*/				
					for (int i = 0; i < retValues.length; i++) {
						// Every answer is expected to be a Boolean; anything else throws and ends
						// the attempt with false.
						Boolean b = (Boolean) retValues[i];
						if (!b.booleanValue())
							failedServers.addElement (servers.elementAt(i));
					}				
				}
				// When retValues is null, failedServers is empty, so the loop ends and reports
				// success.
				servers = failedServers;			
				if (failedServers.size() > 0 && DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning (CLASSNAME, "executeOnAllAliveServers", "remote method <"+methodName+"> invocation failed on servers: "+DSYUtilities.toString(servers));
			} while (failedServers.size() > 0);
		} catch (Exception ex) {
			if (DSYUtilities.tracingException()) 
				DSYUtilities.traceException(CLASSNAME,"executeOnAllAliveServers",ex);
			if (DSYUtilities.tracingInfo()) 
				DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "remote method execution failed on one or more servers: method <"+methodName+">, parameter: "+DSYUtilities.toString(param)+", servers: "+DSYUtilities.toString(servers)+", failedServers: "+DSYUtilities.toString(failedServers));
			
			return false;
		}			
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "execution succeeded: remote method <"+methodName+">, parameter: "+DSYUtilities.toString(param));
		
		return true;
	}

	/**
	 * The cache manager doubles as the cache event provider, shared by every instance.
	 */
	public CacheEventProvider getCacheEventProvider() {
		return cacheManager;
	}	

	/**
	 * Read once from the WPS property, where only 1 enables LDAP, and kept in the static field
	 * afterwards, so later property changes are not seen.
	 */
	public static boolean isLDAPSupported() {
		// The property default is 0, so a missing key means no LDAP.
		if (ldapSupported == null)
			ldapSupported = DSYIdfltProperties.getSingleInstance().getString("WPS", "0").equals("1") ? Boolean.TRUE : Boolean.FALSE;
		return ldapSupported.booleanValue();
	}

	/**
	 * Tries one system catalogue first and, if it yields no names, a second catalogue listing
	 * DBNAME.NAME pairs; errors in either are ignored, and unsupported drivers get an empty list.
	 */
	public Vector getTablespaceNames()
	{
		Vector names = new Vector();

		if (!supportsTablespaces())
			return names;

		DSYDatabaseObject mdobj = null;

		try {
			// Temporary and catalogue tablespaces are left out, and names come back sorted.
			mdobj = this.execute("SELECT TBSPACE FROM SYSIBM.SYSTABLESPACES WHERE (TBSPACE NOT LIKE 'TEMPSPACE%' AND TBSPACE NOT LIKE 'SYSCAT%') ORDER BY TBSPACE");
			ResultSet rs = mdobj.getResultSet();
			if (rs != null)
			{
				while (rs.next())
				{
					names.addElement(rs.getString(1).trim());
				}
			}
								
		}
		catch (Exception e)
		{
		}

		close (mdobj);

		// A non-empty first answer ends the search.
		if (names.size() != 0)
		{
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME,"getTablespaceNames",names.toString());
			return names;
		}

		try {
			// The fallback names combine the database and tablespace, e.g. DB1.TS1, sorted by
			// database then name.
			mdobj = this.execute("SELECT NAME,DBNAME FROM SYSIBM.SYSTABLESPACE WHERE CREATOR NOT LIKE 'SYSIBM' ORDER BY DBNAME,NAME");
			ResultSet rs = mdobj.getResultSet();
			String fullName = null;
			if (rs != null)
			{
				while (rs.next())
				{
					fullName = rs.getString(2).trim() + "." + rs.getString(1).trim();
					names.addElement(fullName);
				}
			}
								
		}
		catch (Exception e)
		{
		}

		close (mdobj);

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CLASSNAME,"getTablespaceNames",names.toString());

		return names;
	}

	public boolean supportsTablespaces()
	{
		// The same two driver names as isDB2Driver.
		if ((getJdbcDriver() != null) && (getJdbcDriver().equals("COM.ibm.db2.jdbc.app.DB2Driver")|| getJdbcDriver().equals("COM.ibm.db2.jdbc.net.DB2Driver")))
			return true;
		return false;
	}

}
