package com.ibm.db2ess.conpool;

import com.ibm.db2ess.trace.TraceMgr;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  A simple class providing pooling of database connections.
 */

public class ConnectionPool
{
	public final static String dsyClassName = "ConnectionPool";
	private List          connections       = null;
	private String          driverName      = null;
	private String          url             = null;
	private String          username        = null;
	private String          password        = null;
	private int             maxAlloc        = 0; // Maximum number of connections that can be allocated
	private int             inUse           = 0; // Number of connections that are in use
	private int             numAlloc        = 0; // Number  of connections allocated
	private int             waiting         = 0; // Number of threads waiting for a connection
	private String          databaseMetaDataDetails = null;
	
	public static final String kSQLSTATE_UNABLETOESTABLISHCONN       = "08001";
	public static final String kSQLSTATE_USERNAMEPASSWORDINCORRECT   = "08004";
	public static final String kSQLSTATE_SHUTDOWNFORCEAPPL           = "08007";
	public final static String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
   /**
    *  Create a new pooling driver class, using explicitly provided paramaters
    */
	public ConnectionPool(String driverName, String url,
		String username, String password, int maxAlloc) throws InstantiationException,
                                                              IllegalAccessException,
			                                                  ClassNotFoundException,
			                                                  SQLException {
		this.url            = url;
		this.username       = username;
		this.password       = password;
		// A zero or negative limit becomes 1, so at least one connection can be opened; the
		// metadata probe at the end of construction relies on that.
		this.maxAlloc       = (maxAlloc > 0) ? maxAlloc : 1;
		connections         = new Vector(this.maxAlloc);
		this.driverName     = driverName;
		
		// Register the driver with the JDBC driver manger
		Class driverClass = Class.forName(this.driverName);
        Driver driver = (Driver)driverClass.newInstance();
		DriverManager.registerDriver(driver);
		
		// Must run after the fields are set and the driver is registered, because it opens a real
		// connection through getConnection.
		setDatabaseMetaDataDetails();
		
		TraceMgr.traceInfo(ConnectionPool.class.getName(), "constructor", this.toString());
	}

	/**
	 *  Constructor for pooler driver class when user/password is not used
	 * 
	 * <p>Creates a new pooling driver class, using explicitly provided paramaters,
	 * with no user/password for database connections</p>
	 */
	public ConnectionPool(String executorDriver, String url, int inNumberPooledConnections)throws
			InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException
	{
		this(executorDriver,url,null,null,inNumberPooledConnections);
	}
	

   /**
    * Shutdown this connection pool, freeing any connections that have been allocated.
    */
	public synchronized void shutdown() {
		// Zeroing the limit first makes releaseConnection close each connection instead of adding
		// it back to the list being iterated.
		maxAlloc = 0;
		if(connections == null) return;			// can't shutdown if already shutdown

		// Actually release all of the connections held by the pool
		
		for( Iterator allConnections = connections.iterator(); allConnections.hasNext();)
		{
			Connection con = (Connection) allConnections.next();
			inUse++;				// idle connection: releaseConnection counts it as returned from use
			releaseConnection(con);	// close the pooled connection
		}
		// A null list makes every getConnection loop exit and throw, and notifyAll wakes the
		// threads blocked in wait so they see it.
		connections = null;				// empty the connections list
		notifyAll();					// Wake up any threads waiting on this connection
		return;
	}

   /**
    * Set the maximum number of connections that can be held by the pool
    */
	public void setmaxConnections(int size) {
		maxAlloc = size;
	}

   /**
    * Get the number of connections that are currently in use
    */
	public int getInUse() {
		return inUse;
	}

   /**
    * Get the maximum number of connections that can be held by the pool
    */
	public int getMaxAlloc() {
		return maxAlloc;
	}

   /**
    * Get the number of connections that have been allocated by the driver
    */
	public int getNumAlloc() {
		return numAlloc;
	}

	/**
	 * Get a connection on a high-priority basis.
	 */
	public Connection getHighPriorityConnection(int waitTime) 
	throws SQLException
	{
		return this.getConnection(true, waitTime);
	}

	/**
	 * Get a connection, respecting maxAlloc and waiting for availability.
	 */
	private synchronized Connection getConnection(boolean allowIfOverMax, int waitTime)
	throws SQLException
	{
		Connection con = null;
		int attempt = 1;

		while(connections != null) 							// Exit if connection pool is shut down
		{
			// If there are connections in the pool, use one of them.
			if (inUse < numAlloc) {
				con = (Connection)connections.remove(0);
			}

			// If there are no connections in the pool, try to get one
			if ((con == null) && (inUse < maxAlloc))
			{	
				try 
				{
					if (username!=null && password!=null)
					   con = DriverManager.getConnection(url, username, password);
					else
					   con = DriverManager.getConnection(url);
					con.setAutoCommit(true);
					numAlloc++;

				} catch (SQLException sqle) {
					if (con != null)
					{	try {
							con.close();
						} catch (SQLException ignore) {
							// ignore exception in order to throw this one
						}
						con = null;
					}
					// Only failures to reach the database or bad credentials are thrown at once.
					// Other connection errors fall through to the wait-and-retry path.
					if (kSQLSTATE_UNABLETOESTABLISHCONN.equals(sqle.getSQLState())
					  ||
	                    kSQLSTATE_USERNAMEPASSWORDINCORRECT.equals(sqle.getSQLState())
					   )
					{
						throw sqle;
					}
				}
			}
			
			// A negative waitTime means never wait: return a connection now or throw.
			if (waitTime < 0 || con != null)
				break;

			// No connection allocated. Retry the operation after waiting
			try {
				waiting++;
				// Zero waits in rounds of 600000 ms until a connection appears, the pool shuts
				// down or the thread is interrupted. A positive value waits once, then gets one more attempt, because it is set
				// to -1 below.
				wait( (waitTime > 0) ? waitTime : 600000 );  // TODO : Parameterize this?
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				waitTime = -1;
			}
			finally
			{
				waiting--;
			}
			if (waitTime > 0)
				waitTime = -1;
			
			TraceMgr.traceInfo(
				"getConnection",
				"ConnectionPool",
				Thread.currentThread().getName()+" Attempt #"+(attempt++)+" to get a connection" );

			if (con != null)
				break;
		}

		// inUse is counted only for a connection actually handed out.
		if (con == null) {
			throw new SQLException(
				"Unable to get a database connection "+
				this
				);
		}
		else
			inUse++;

		return con;
	}

   /**
    * Return a connection to the pool.
    */
	public synchronized void releaseConnection(Connection con) {

		// If the connection is null, just return
		if (con == null)
			return;

		// If the current number of allocated connections exceeds the maximum, don't put
		// the new connection thru the pool. Instead throw it away so that the count of
		// total connections gradually gets back to the limit
		
		if ((numAlloc > maxAlloc)) 
		{
			try {
				// Rollback discards uncommitted work before the surplus connection is closed.
				con.rollback();
				con.close();
			} catch (SQLException sqle) {
				try {con.close();} catch (Exception ignore) {}
			} finally {
				TraceMgr.traceInfo("releaseConnection",
						"ConnectionPool",
						"Removing extra allocated connection from pool "+
						this);
				numAlloc--;
				inUse--;
			}
			return;
		}

		try {
			// Rollback and autocommit reset give the next borrower a clean connection. If either
			// fails, the connection is closed and no longer counted as allocated.
			con.rollback();
			con.setAutoCommit(true);

			// Get the connection back into the pool
			
			connections.add(con);
		} catch (SQLException sqle) {
			try {con.close();} catch (SQLException ignore) {}
			numAlloc--;
		}
		inUse--;
		if ((waiting > 0)) {
			// One returned connection can satisfy only one waiter.
			notify(); // Wake up a single thread waiting on this pool
		}
	}

	private void setDatabaseMetaDataDetails()
	{
		// Starts empty, so toString shows empty braces if the probe fails.
		databaseMetaDataDetails = "";
		Connection connection = null;
		DatabaseMetaData metadata = null;

		try{
			// -1 makes the probe fail fast instead of waiting.
			connection = this.getHighPriorityConnection(-1);
			metadata = connection.getMetaData();
			databaseMetaDataDetails += "databaseProductName="+metadata.getDatabaseProductName();
			databaseMetaDataDetails += "; databaseProductVersion="+metadata.getDatabaseProductVersion();
			databaseMetaDataDetails += "; driverMajorVersion="+metadata.getDriverMajorVersion();
			databaseMetaDataDetails += "; driverMinorVersion="+metadata.getDriverMinorVersion();
			databaseMetaDataDetails += "; driverName="+metadata.getDriverName();
			databaseMetaDataDetails += "; driverVersion="+metadata.getDriverVersion();
		}
		catch(Exception exc)
		{
			//ignore any exceptions, the metadata details are optional
		}
		// releaseConnection returns at once on null, so a failed probe is harmless here.
		this.releaseConnection(connection);
	}
	
	public String toString()
	{
		return "driver="+this.driverName
			+ ", url="+this.url
			+ ", user="+this.username
			+ ", maxAlloc="+this.maxAlloc
			+ ", numAlloc="+this.numAlloc
			+ ", inUse="+this.inUse
			+ ", waiting="+this.waiting
			+	", database metadata details={" + this.databaseMetaDataDetails
			+	"}"
			;
	}
	
	/**
	 * Synchronized, unlike toString, so the counters are read consistently.
	 */
	public synchronized String getStatistics()
	{
		return ", maxAlloc="+this.maxAlloc
			+ ", numAlloc="+this.numAlloc
			+ ", inUse="+this.inUse
			+ " Waiting="+this.waiting;
	}

}// ConnectionPool
