package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYControlDatabaseConst;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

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
public static final String DEFAULT_JDBCDRIVER 		= "COM.ibm.db2.jdbc.app.DB2Driver";

public static final String DEFAULT_JDBCSERVER 			= "JDBC:DB2:" + DSYControlDatabaseConst.DATABASE;
public static final String DEFAULT_USERID 				= null;
public static final String DEFAULT_PASSWORD 			= null;
public static final String DEFAULT_PROPERTIES_USERID 	= "SSDB2.Userid";
public static final String DEFAULT_PROPERTIES_PASSWORD 	= "SSDB2.Password";

public static final int DEFAULT_MAXCONNECTIONS = 25;
public static final int DEFAULT_MINCONNECTIONS = 5;

// ------------------------------------------------------------------
private static DSYDatabase singleInstance = null;
protected static boolean runningInServer = false;

//DB2
private String jdbcServer = DEFAULT_JDBCSERVER;
private String jdbcDriver = DEFAULT_JDBCDRIVER;

//DB2 (OPTIONAL)
private String userid = DEFAULT_USERID;
private String password = DEFAULT_PASSWORD;

private ConnectionPool connectionPool;

private int maxConnections = DEFAULT_MAXCONNECTIONS;

private static Vector cachedDatabases = new Vector();
private boolean isCached = false;

// Caching features
// These flags indicate if a database supports caching of a specific type of information.
private boolean supportsCachingRDbInfo = true;
private boolean supportsCachingSubscription = true;


private static DSYCacheManager cacheManager;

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

	// The singleton's constructor runs while singleInstance is still null, so the first instance
	// reads the limit straight from the control database. Later instances use the loaded
	// properties instead.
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

	// Defaults are applied after the property lookup so they cannot mask the all-null check above.
	// The userid and password defaults are null, so those two stay null.
	if (jdbcDriver == null) jdbcDriver = DEFAULT_JDBCDRIVER;
	if (jdbcServer == null) jdbcServer = DEFAULT_JDBCSERVER;
	if (userid == null) userid = DEFAULT_USERID;
	if (password == null) password = DEFAULT_PASSWORD;

	// A failure here is only traced. connectionPool then stays null, and getConnection returns
	// null.
	connect();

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
 * Returns the shared Vector itself, so changes made by callers affect getCachedDatabase lookups.
 */
public static Vector getCachedDatabases() {
	return cachedDatabases;
}

public static String getSchema( ) {
	return "DSY";
}

public static String getDatabase( ) {
	return DSYControlDatabaseConst.DATABASE;
}

public static DSYIdfltProperties getProperties( ) {
	return DSYIdfltProperties.getSingleInstance();
}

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
 * Pool errors are traced and swallowed. A null result means no connection was obtained, so callers
 * must check for it.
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

/**
 * Unlike the other pool calls, this one assumes the pool was created.
 */
public void checkConnection(Connection conn) throws SQLException {
	connectionPool.checkConnection(conn);
}

public DSYDatabaseObject getDatabaseMetaData() throws SQLException {
	Connection connection = getConnection();
	if (connection == null) {
		if( DSYUtilities.tracingError() )
			DSYUtilities.traceError( CLASSNAME, "getDatabaseMetaData",
						 "connection is null" );
		return null;
	}
	// The true flag marks the connection as owned, so close(mdobj) returns it to the pool.
	return new DSYDatabaseObject(connection, connection.getMetaData(), true);
}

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
 * cacheManager is created only in getSingleInstance, so this method and getMirrorDatasourceObject
 * need that to have run first.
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

	Vector cacheVect = getCachedDatabases();
	int size = cacheVect.size();

	for (int i = 0; i < size; i++) {
		DSYDatabase mdb = (DSYDatabase) cacheVect.elementAt(i);
		boolean uidmatch = false;
		boolean pidmatch = false;

		// The driver must match exactly and the server ignoring case. userid and password match
		// only when both are null or both are equal. The constructor fills in defaults, so a null
		// driver or server argument never matches a cached entry.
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

	DSYDatabase db;
	// The driver class name selects which database class is created.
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

private static void cacheDatabase( DSYDatabase mdb ) {
	mdb.setIsCached(true);
	getCachedDatabases().addElement(mdb);
}

public boolean isCached() {
	return isCached;
}

/**
 * Cached instances are shared through the cache, so they keep their pool. Any other instance loses
 * its pool, and its later getConnection calls return null.
 */
public void shutdown() {
	if (!isCached()) {
		connectionPool.shutdown();
		connectionPool = null;
	}
}

/**
 * A null connection makes isClosed throw, which is reported as not connected. release ignores
 * null.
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

public void releaseConnection( Connection connection ) {
	if (connectionPool != null && connection != null)
		connectionPool.releaseConnection(connection);
}

public void release( Connection connection ) {
	if (connectionPool != null && connection != null)
		connectionPool.releaseConnection(connection);
}

/**
 * Closes the result set, then the statement, then hands back an owned connection. A failure at one
 * step is traced, at info level only, and does not stop the next step.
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

	final String METHODNAME = "getJdbcMaxConnections";

	if( DSYUtilities.tracingEntry() )
		DSYUtilities.traceEntry( CLASSNAME, METHODNAME, null );

	Connection connection = null;
	ResultSet rs = null;
	Statement statement = null;
	int maxconnections = DEFAULT_MAXCONNECTIONS;

	// This opens its own DriverManager connection with the default driver and server, because the
	// pool cannot exist yet: its size is the value being read. If several rows match, the last one
	// wins. No row, or any error, keeps 25.
	try {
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

	// Each close is attempted on its own, so one failure does not keep the others from running.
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
 * singleInstance is assigned before remote methods are registered. If registration fails, the
 * error is rethrown but singleInstance stays set, so later calls return it without retrying.
 */
public synchronized static DSYDatabase getSingleInstance() {
	if (singleInstance == null) {
		singleInstance = new DSYDatabase(null, null, null, null, false);
		cacheManager = new DSYCacheManager();

		if( DSYUtilities.tracingInfo() )
			DSYUtilities.traceInfo( CLASSNAME, "getSingleInstance",
					"Getting single instance. Running in server?" + runningInServer );

		try {
			if (runningInServer) {
				singleInstance.registerRemoteMethods();
			}
		} catch (NoSuchMethodException ex)
		{
			if( DSYUtilities.tracingException() )
				DSYUtilities.traceException( CLASSNAME, "getSingleInstance", ex );
			throw new java.lang.NoSuchMethodError(ex.getMessage());
		}
	}

	return singleInstance;
}

public synchronized static void setRunningInServer( boolean inServer ) {

	// Only a real change of mode rebuilds the singleton. The old one is not cached, so shutdown
	// closes its pool. The new one, with a new cacheManager, registers remote methods when in
	// server mode.
	if (inServer != runningInServer)
	{
		if (singleInstance != null)
		{
			singleInstance.shutdown();				
		}

		singleInstance = null;
		runningInServer = inServer;

		//reinit trace
	 	if (inServer)
	 		AsciiTracer.init("dsy");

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
		return insertClient(clientName, clientDescription, clientPassword, "0", null, null, null);
	}

///////////////////////////////////////////////////////////////////////////////////////

public DSYDatabaseObject execute( String aStatement ) throws SQLException {
	return execute( aStatement, 0, 0 );
}

public DSYDatabaseObject execute( Connection connection, String aStatement ) throws SQLException {
	return execute( connection, aStatement, 0, 0 );
}

public DSYDatabaseObject execute( String aStatement, int queryTimeout, int maxRows ) throws SQLException {
	return execute( null, aStatement, queryTimeout, maxRows );
}

/**
 * When connection is null, a pooled connection is taken and the result owns it, so the caller must
 * pass the result to close() to return it. A connection supplied by the caller is never released
 * here. Returns null if no connection could be obtained.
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
	
		// A timeout or row limit of zero or less keeps the driver's default. If the driver rejects
		// the setting, the statement still runs.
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
		DSYDatabaseObject dsyobj = new DSYDatabaseObject(con, statement.getResultSet(), statement, connection == null);
	
		return dsyobj;
	} catch(SQLException e) {
		// If the caller gives us a connection, don't clean it up...
		if (connection == null) {
			releaseConnection(con);
		}
		throw e;
	}
}

////////////////////////////////////////////////////////////////////////////////////

private DSYDatabaseObject executeUpdate( Connection connection, String aStatement ) throws SQLException {

	final String METHODNAME = "executeUpdate";

	DSYDatabaseObject dsyobj;
	Connection con = connection;

	if (con == null)
		con = getConnection();

	// A missing connection yields an object with update count -1 rather than null.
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

	// This follows the same rule as execute: on failure, only a connection taken from the pool
	// here is released.
	if ( connection == null) {
		try{
			statement.execute(aStatement);
		} catch (SQLException ex) {releaseConnection(con); throw ex;}
	} else {
		statement.execute(aStatement);
	}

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
	DSYDatabase db = singleInstance;
	if (db == null) return ret;
	
	try {
		
		mdobj = db.execute("VALUES(CURRENT TIMESTAMP)");
		// Local time is taken after the query returns, so the delta includes the round-trip time.
		cal = Calendar.getInstance();

		ResultSet rs = mdobj.getResultSet();

		if (rs == null) {
			// do nothing
		} else if (rs.next()) {
			ts = rs.getTimestamp(1);
		}

	} catch (Exception e) {			
		
	} finally { db.close( mdobj ); }
	
	// A positive value means the local clock is ahead. For example, local 10:00:00.500 against
	// database 10:00:00.200 gives 300. Any failure, including having no connection, leaves ts
	// null, and the result is null.
	if (ts != null)
		ret = new Long(cal.getTime().getTime()-ts.getTime());
	
	return ret;
}

//------------------------------------------------------------------------------

public String toString() {
	// The password is left out of this text.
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

static Boolean ldapSupported = null;

}
