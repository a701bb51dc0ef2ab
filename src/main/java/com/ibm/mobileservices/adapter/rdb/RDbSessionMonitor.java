package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.common.MsgId;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the Database States and is used to perform common
 * database operations on the SESSIONMONITOR table.
 * Every database has their own unique connection pool.
 * Some methods have versions with a Connection parameter because the Database operations must
 * be part of a bigger transaction. The users of these methods are responsible for
 * committing the transaction and MUST ALWAYS use finally block to free the
 * acquired connection with a call to releaseConnection(Connection).
 */
public class RDbSessionMonitor implements AdapterConst
{
	private static String dsyClassName_ = "RDbSessionMonitor";

	private RDbInfo myDbInfo_ = null;

	private RDbReplicationState repState_ = null;
	private ConnectionPool myConnPool_ = null;
	private static String myOwnerName_;
	private boolean valid_;

	private Hashtable myTableMappers_ = new Hashtable();

	private static Hashtable sMCollection_ = null;

	private static Hashtable clientStateStrings_ = null;

	// These are the states going from DSY to the User Client
	static final int REGISTERING                    = 0;
	static final int SESSION_CANCELLATION_HANDLING  = 16;
	 static final int MOVING_RESULTS_TO_OUTPUT_TABLE = 32;
	static final int BUILDING_MESSAGE               = 48;
	static final int MESSAGE_QUEUED                 = 64; // Same value as the Refresh Completed state
	static final int REFRESH_COMPLETED_STATE    = MESSAGE_QUEUED; 
	// These are the states going from the User Client to DSY
	static final int STAGING                        = 80;
	static final int FLUSHIN_AFTER_STAGING          = 96;
	static final int CONFIRM_STAGING                = 104;
	static final int STAGING_COMPLETE               = 112; // Same value as the Sync Completed state
	static final int SYNC_COMPLETED_STATE          = STAGING_COMPLETE;
	// Special action marking that a parent session was aborted.
	static final int ABORTED                        = 16;

	static final String CLIENT             = "CLIENT";
	static final String SESSION            = "SESSION";
	static final String SWVER              = "SWVER";
	static final String STATE              = "STATE";
	static final String OP                 = "OP";
	static final String LASTMSG            = "LASTMSG";
	static final String MIBENUM            = "MIBENUM";
	static final String STARTTIME          = "STARTTIME";
	static final String UPDATETIME         = "UPDATETIME";
	static final String SPECIALACTION      = "SPECIALACTION";
	static final String SUBSCRIPTION_ID    = "SUBSCRIPTION_ID";
	static final String MAXMSGSIZE         = "MAXMSGSIZE";
	static final String CUMERRORTYPE       = "CUMERRORTYPE";
	static final String CUMERROR           = "CUMERROR";
	static final String CUMERROROP         = "CUMERROROP";
	static final String TYPE               = "TYPE";
    
	/** Used when inserting a null value in SQL. */
	public final static String NULL_SQL_STR = "NULL";

       // Session Monitor Type
    public static int TYPE_MESSAGE_BUILDING = 0;
    public static int TYPE_STAGING = 1;

	static
	{
		try
		{
			initializeStatic();
		}
		catch (Exception e)
		{}
	}

	/**
	 * Constructor is used for database per mirror database
	 *
	 * @param iDbInfo is the databaseLocation information
	 */
	RDbSessionMonitor(RDbInfo iDbInfo) throws SessionMonitorException
	{
		myDbInfo_ = iDbInfo;
		initialize(myDbInfo_);

		if (DSYUtilities.tracingConstructor())
		{
			DSYUtilities.traceConstructor(dsyClassName_, new Object[]{iDbInfo});
		}
	}

	/**
	 * This method is used to add this database to the collection
	 */
	void add()
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "add", null);
		}

		String dbName = getDbName();
		if (dbName == null)
		{
			return;
		}

		RDbSessionMonitor rsm = (RDbSessionMonitor)sMCollection_.get(dbName);

		if (rsm != null)
		{
			rsm.invalidate();
		}

		sMCollection_.put(dbName, this);
	}

	/**
	 * This method creates the SESSIONMONITOR, REPLICATIONSTATE and TABLESUFFIX
	 * tables in this database and adds the initial REPLICATIONSTATE record.
	 */
	public void addDatabase(Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "addDatabase", new Object[]{iConn});
		}


		Statement stmt = null;
		String query = null;
		boolean autoCommit = true;

		try
		{
			autoCommit = iConn.getAutoCommit();
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException();
		}

		try
		{
			autoCommit = iConn.getAutoCommit();
			iConn.setAutoCommit(false);
			stmt = iConn.createStatement();

			// Create the SESSIONMONITOR table if needed
			query =
				"CREATE TABLE " + myOwnerName_ + ".SESSIONMONITOR(" +
				"CLIENT VARCHAR(60) NOT NULL," +
				"SESSION INT NOT NULL," +
				"SWVER INT," +
				"STATE INT NOT NULL," +
				"OP INT NOT NULL," +
				"LASTMSG INT," +
				"MIBENUM INT NOT NULL," +
				"STARTTIME TIMESTAMP NOT NULL," +
				"UPDATETIME TIMESTAMP NOT NULL," +
				"SPECIALACTION INT," +
				"SUBSCRIPTION_ID CHAR(13) FOR BIT DATA," +
				"MAXMSGSIZE INT," +
				"CUMERRORTYPE VARCHAR(40)," +
				"CUMERROR VARCHAR(40)," +
				"CUMERROROP VARCHAR(40)," +
				"TYPE INT NOT NULL with default 0," +
				"PRIMARY KEY (CLIENT, SESSION, TYPE))";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
			}

			executeCreate(stmt, query);

			// Create the REPLICATIONSTATE table if needed
			query =
				"CREATE TABLE " + myOwnerName_ + ".REPLICATIONSTATE(" +
				"SWVER INT NOT NULL," +
				"STATE INTEGER NOT NULL WITH DEFAULT," +
				"UPDATETIME TIMESTAMP NOT NULL WITH DEFAULT)";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
			}

			boolean repStateCreated = executeCreate(stmt, query);

			// Create the TABLESUFFIX table if needed
			query =
				"CREATE TABLE " + myOwnerName_ + ".TABLESUFFIX(" +
				"SCHEMANAME VARCHAR(128) NOT NULL," +
				"MIRRORTBLNAME VARCHAR(128) NOT NULL," +
				"SUFFIX CHAR(16)," +
				"PRIMARY KEY(SCHEMANAME,MIRRORTBLNAME))";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
			}

			executeCreate(stmt, query);

			iConn.commit();

			// Add the initial REPLICATIONSTATE entry
			query = "INSERT INTO " + myOwnerName_ + ".REPLICATIONSTATE VALUES (0," +
					String.valueOf(0) + ",CURRENT TIMESTAMP)";

			if (DSYUtilities.tracingSQL())
				DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
			if (repStateCreated)
				stmt.executeUpdate(query);
			iConn.commit();
		}
		catch (SQLException e)
		{
			// Ignore errors for objects that already exist
			if (e.getErrorCode() != -601)
			{
				try
				{
					iConn.rollback();
				}
				catch (SQLException e1)
				{}
				throw new SessionMonitorException(query);
			}
		}
		finally
		{
			try
			{
				iConn.setAutoCommit(autoCommit);
			} catch( SQLException e2 ) {}
			release(stmt);
			stmt = null;
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "addDatabase", null);
		}
	}

	/**
	 * Executes a CREATE statement, ignoring the error for an object that
	 * already exists. Returns true if the object was created.
	 */
	private static boolean executeCreate(Statement iStmt, String iQuery)
		throws SQLException
	{
		try
		{
			iStmt.executeUpdate(iQuery);
			return true;
		}
		catch (SQLException e)
		{
			if (e.getErrorCode() != -601)
			{
				throw e;
			}
			return false;
		}
	}

	/**
	 * This method is used to add a registering entry for a client session
	 */
	void addRegistering(
		String iClient,
		int iSession,
		int iVersion,
		int iState,
		int iOp,
		int iMibEnum,
		String iSubscriptionName,
		int iMaxMsgSize,
		int iSMType)
		throws SessionMonitorException
	{
		Connection conn = null;

		try
		{
			conn = getConnection();
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}

		try
		{
			addRegistering(iClient, iSession, iVersion, iState, iOp, iMibEnum, iSubscriptionName, iMaxMsgSize, iSMType, conn);
		}
		finally
		{
			release(conn);
		}
	}

	/**
	 * This method is used to add a registering entry for a client session.
	 * Uses existing connection.
	 */
	void addRegistering(
		String iClient,
		int iSession,
		int iVersion,
		int iState,
		int iOp,
		int iMibEnum,
		String iSubscriptionName,
		int iMaxMsgSize,
		int iSMType,
		Connection iConn)
		throws SessionMonitorException
	{
		String methodName = "addRegistering";

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(
				dsyClassName_,
				methodName,
				new Object[]
				{
					iClient,
					new Integer(iSession),
					new Integer(iVersion),
					iSubscriptionName,
					new Integer(iMaxMsgSize),
					iConn
				});
		}

		PreparedStatement stmt = null;
		String query = null;

		try
		{
			query =
				"INSERT INTO " + myOwnerName_ + ".SessionMonitor " +
				"(CLIENT,SESSION,SWVER,STATE,OP,MIBENUM,STARTTIME," +
				"UPDATETIME,SUBSCRIPTION_ID,MAXMSGSIZE, TYPE) VALUES (?, " +
				String.valueOf(iSession) + ", " +
				String.valueOf(iVersion) + ", " +
				String.valueOf(iState) + ", " +
				String.valueOf(iOp) + ", " +
				String.valueOf(iMibEnum) + ", " +
				"CURRENT TIMESTAMP, CURRENT TIMESTAMP, x'" +
				DSYDatabase.getSingleInstance().getSubscriptionByName(iSubscriptionName).getId() + "', " +
				String.valueOf(iMaxMsgSize) + ", " +
				String.valueOf(iSMType) + ")";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}

			stmt = iConn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			if (DSYUtilities.tracingException())
			{
				DSYUtilities.traceException(dsyClassName_, methodName, e);
			}
			throw new SessionMonitorException(query);
		}
		finally
		{
			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, methodName, null);
		}
	}

	/**
	 * This method adds a session monitor entry.
	 *
	 * @param  QSSessionMonitorEntry sme - The SM entry to be added.
	 *
	 */
	private void addSessionMonitorEntry(QSSessionMonitorEntry sme, Connection iConn)
        	 throws SessionMonitorException {

		String methodName = "addSessionMonitorEntry";

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{sme, iConn});

		PreparedStatement stmt = null;
		String query = null;

		try {
			// insert new session entry
			query = "INSERT INTO " +  myOwnerName_ + ".SESSIONMONITOR VALUES(?," +
					String.valueOf(sme.getSession()) +  "," +
					nullableSQLString(String.valueOf(sme.getSwver())) +  "," +
					String.valueOf(sme.getState()) +  "," +
					String.valueOf(sme.getOp()) +  "," +
					nullableSQLString(String.valueOf(sme.getLastMsg())) +  "," +     
					String.valueOf(sme.getMibenum()) +  "," +
					"CURRENT TIMESTAMP"  +  "," +
					"CURRENT TIMESTAMP"  +  "," +
					nullableSQLString(String.valueOf(sme.getSpecialAction())) +  "," +
					nullableSQLString(DSYUtilities.quoteId(sme.getSubscriptionId(), true)) +  "," +     
					nullableSQLString(String.valueOf(sme.getMaxMsgSize())) +  "," +
					nullableSQLString(DSYUtilities.quote(sme.getCumErrorType(), true)) +  "," +
					nullableSQLString(DSYUtilities.quote(sme.getCumError(), true)) +  "," +
					nullableSQLString(DSYUtilities.quote(sme.getCumErrorOp(), true)) +  "," +
					String.valueOf(sme.getType()) +  ")";

			if (DSYUtilities.tracingSQL()) {
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}

			stmt = iConn.prepareStatement(query);
			stmt.setString(1, sme.getClient());
			stmt.executeUpdate();
		} catch (SQLException e) {
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(dsyClassName_, methodName, e);
			}
			throw new SessionMonitorException();
		} finally {
			release(stmt);
		}

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(dsyClassName_, methodName, null);
		}
	}

	/**
	 * This method adds a session monitor entry, marking entries past
	 * MESSAGE_QUEUED as staging entries.
	 *
	 * @param  QSSessionMonitorEntry sme - The SM entry to be added.
	 *
	 */
	private void addSessionMonitorEntrySetType(QSSessionMonitorEntry sme, Connection iConn)
        	 throws SessionMonitorException {

		String methodName = "addSessionMonitorEntrySetType";

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{sme, iConn});

		// Type has a default value from database = 0
		if(sme.getState() > MESSAGE_QUEUED)
			 sme.setType(TYPE_STAGING);

	        addSessionMonitorEntry(sme, iConn);
	}

	/**
	 * This method is used to check if there is problem with the connection
	 * Throw ConnectionPoolException when problem exists
	 */
	void checkConnection() throws ConnectionPoolException
	{
		Connection tConn = getConnection();
		release(tConn);
	}

	/**
	 * This method delete a specific tableMapper pattern
	 * @param iTableMapper is tableMapper
	 */
	static void deleteTableMapper(TableMapper iTableMapper)
		throws SessionMonitorException
	{
		RDbSessionMonitor instance = getInstance(iTableMapper.getDatabaseName());

		if (instance != null)
		{
			Connection conn = null;

			try
			{
				conn = instance.getConnection();
			}
			catch (ConnectionPoolException e)
			{
				throw new SessionMonitorException();
			}

			try
			{
				instance.deleteTableMapper(iTableMapper, conn);
			}
			finally
			{
				instance.release(conn);
			}
		}
	}

	/**
	 * This method delete a specific tableMapper pattern
	 * @param iTableMapper is tableMapper
	 */
	void deleteTableMapper(TableMapper iTableMapper, Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "deleteTableMapper", new Object[]{iTableMapper, iConn});
		}

		if (myTableMappers_.remove(iTableMapper.getKey()) != null || tableMapperExists(iTableMapper, iConn))
		{
			Statement stmt = null;
			String query = null;

			try
			{
				stmt = iConn.createStatement();

				query =
					"DELETE FROM " + myOwnerName_ + ".TableSuffix " +
					"WHERE SCHEMANAME = '" + iTableMapper.getSchemaName() + "' " +
					"AND MIRRORTBLNAME = '" + iTableMapper.getMirrorTableName() + "' ";

				if (DSYUtilities.tracingSQL())
				{
					DSYUtilities.traceSQL(dsyClassName_, "deleteTableMapper", null, query);
				}

				stmt.executeUpdate(query);
			}
			catch (SQLException e)
			{
				throw new SessionMonitorException(query);
			}
			finally
			{
				release(stmt);
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "deleteTableMapper", null);
		}
	}

	/**
	 * This method drops the SESSIONMONITOR, OPENSTAGINGSWVER, AND TABLESUFFIX
	 * TABLES from dsyctldb.
	 * The method assumes that the entire OPENSTAGINGSWVER table is for
	 * dsyctldb and will be dropped.
	 */
	private static void dropDsyctldbSessionMonitorTables(Connection iConn)
		throws SessionMonitorException
	{
		String methodName = "dropDsyctldbSessionMonitorTables";

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{iConn});
		}

		Statement stmt = null;
		String query = null;
		boolean autoCommit = true;

		try
		{
			autoCommit = iConn.getAutoCommit();
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException();
		}

		try
		{
			iConn.setAutoCommit(false);
			stmt = iConn.createStatement();

			query = "DROP TABLE " + myOwnerName_ + ".SESSIONMONITOR";
			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}
			stmt.executeUpdate(query);

			query = "DROP TABLE " + myOwnerName_ + ".OPENSTAGINGSWVER";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}
			stmt.executeUpdate(query);

			query = "DROP TABLE " + myOwnerName_ + ".TABLESUFFIX";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}
			stmt.executeUpdate(query);

			if (autoCommit)
			{
				iConn.commit();
			}
		}
		catch (SQLException e)
		{
			if (DSYUtilities.tracingException())
			{
				DSYUtilities.traceException(dsyClassName_, methodName, e);
			}

			try
			{
				iConn.rollback();
			}
			catch (Exception e1)
			{}

			throw new SessionMonitorException(query);
		}
		finally
		{
			try
			{
			 iConn.setAutoCommit(autoCommit);
			} catch( Exception e1 ) {}

			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, methodName, null);
		}
	}

	/**
	 * This method returns true if the OPENSTAGINGSWVER table exists on
	 * dsyctldb, false otherwise.
	 * @return boolean is true if the dsyctldb session monitor existed, false
	 * otherwise
	 */
	static boolean dsyctldbSessionMonitorExists(Connection iConn)
		throws SessionMonitorException
	{
		String methodName = "dsyctldbSessionMonitorExists";

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{iConn});
		}

		Statement stmt = null;
		ResultSet rs = null;
		String query = null;
		boolean ret = true;

		try
		{
			stmt = iConn.createStatement();
			query =
				"SELECT COUNT(*) FROM " + myOwnerName_ + ".OPENSTAGINGSWVER";

			rs = stmt.executeQuery(query);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}
		}
		catch (SQLException e)
		{
			if (e.getErrorCode() != -204)
			{
				if (DSYUtilities.tracingException())
				{
					DSYUtilities.traceException(dsyClassName_, methodName, e);
				}

				throw new SessionMonitorException();
			}
			else
			{
				ret = false;
			}
		}
		finally
		{
			release(rs);
			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, methodName, new Object[]{ new Boolean(ret)});
		}

		return ret;
	}

	/**
	 * This method checks the collection of session monitors against the databases.
	 * If a new mirror is found it is added accordingly.
	 */
	private static void ensureSessionMonitors() throws SessionMonitorException
	{	
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "ensureSessionMonitors", null);
		}

		DSYDatabase ctlDb = DSYDatabase.getSingleInstance();
		Vector rDbInfoVect = ctlDb.getUniqueRDbInfo();
		Enumeration dbInfos = rDbInfoVect.elements();

		while (dbInfos.hasMoreElements())
		{
			RDbInfo info = (RDbInfo) dbInfos.nextElement();
			if (info.isMirror())
			{
				if (!sMCollection_.containsKey(info.getName()))
				{
					RDbSessionMonitor rSM = new RDbSessionMonitor(info);
					rSM.add();
				}
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "ensureSessionMonitors", null);
		}
	}

	/**
	 * This method is used to get database states from all databases
	 * @return Vector - Returned database states, which is a vector of
	 * QSSessionMonitorEntry objects
	 */
	static Vector getAllSessionMonitorEntries()
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getAllSessionMonitorEntries", null);
		}

		Vector result = new Vector();
		Enumeration sMs = sMCollection_.elements();

		while (sMs.hasMoreElements())
		{
			((RDbSessionMonitor) sMs.nextElement()).getSessionMonitorEntries(result);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getAllSessionMonitorEntries", new Object[]{result});
		}

		return result;
	}

	/**
	 * This method is used to get database states from all databases
	 * @return Vector - Returned database states, which is a vector of
	 * QSSessionMonitorEntry objects
	 */
	static Vector getAllSessionMonitorEntriesOrderedByClientSessionState()
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getAllSessionMonitorEntriesOrderedByClientSessionState", null);
		}

		Vector result = new Vector();
		Enumeration sMs = sMCollection_.elements();
		while (sMs.hasMoreElements())
		{
			((RDbSessionMonitor) sMs.nextElement()).getSessionMonitorEntriesOrderedByClientSessionState(result);
		}
		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getAllSessionMonitorEntriesOrderedByClientSessionState", new Object[]{result});
		}
		return result;
	}

	/**
	 * This method is used to get OSW Version for a client session
	 * @param iSession is session number
	 * @param iClient is client id
	 * @return int - Returned OSW Version
	 */
	int getClientSessionSWVer(String iClient, int iSession)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getClientSessionSWVer", new Object[]{ iClient, new Integer(iSession)});
		}

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;
		int tSWVer = 0;

		try
		{
			conn = getConnection();
			tSWVer = getClientSessionSWVer( iClient, iSession, conn);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			release(conn);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getClientSessionSWVer", new Object[]{new Integer(tSWVer)});
		}

		return tSWVer;
	}

	/**
	 * This method is used to get OSW Version for a client session
	 * @param iSession is session number
	 * @param iClient is client id
	 * @param iConn is Database Connection
	 * @return int - Returned OSW Version
	 */
	int getClientSessionSWVer(String iClient, int iSession, Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getClientSessionSWVer", new Object[]{iClient, new Integer(iSession)});
		}

		PreparedStatement stmt = null;
		String query = null;
		ResultSet rs = null;
		int tSWVer = 0;

		try
		{
			query =
					"SELECT SWVer FROM " + myOwnerName_ + ".SessionMonitor " +
					"WHERE " +
					"CLIENT = ? AND " +
					"SESSION = " + String.valueOf(iSession);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "getClientSessionSWVer", null, query);
			}

			stmt = iConn.prepareStatement(query);
			stmt.setString(1, iClient);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				tSWVer = rs.getInt("SWVer");
			}
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		finally
		{
			release(rs);
			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getClientSessionSWVer", new Object[]{new Integer(tSWVer)});
		}

		return tSWVer;
	}

	/**
	* This method is used to get an array of client names for clients ready for staging.
	* @return Vector of clients
	*/
	Vector getClientsForStaging()
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getClientsForStaging", null );

		return getClientsForState( STAGING );
	}

	/**
	* Get clients from synchronization system for given state.
	*
	* @param int iState - The state to get clients for
	* @returns Vector of client strings that are in the given state
	*/
	Vector getClientsForState( int iState )
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "getClientForState", new Object[]{new Integer(iState)} );

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;
		Vector tClients = new Vector();

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			query = "SELECT CLIENT FROM " + myOwnerName_ + ".SessionMonitor " +
						"WHERE STATE = " + String.valueOf( iState );
			if( DSYUtilities.tracingSQL() ) {
				DSYUtilities.traceSQL( dsyClassName_, "getClientForState", null, query );
			}
			rs = stmt.executeQuery( query );
			while( rs.next() ) {
				tClients.addElement( rs.getString( "Client" ) );
			} // while
		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "getClientForState", new Object[]{ tClients } );
		return( tClients );
	} // getClientForState

	/**
	 * This method is used to get an array of strings reporting the status of
	 * all subscriptions for the given client device.
	 * @return Vector - Vector of Strings as reported from the Sync Server
	 * @param iDevice Device on which to report the status
	 */
	public static Vector getClientStateStrings(Device iDevice)
	{
		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "getClientStateStrings", new Object[]{ iDevice } );

		Vector result = new Vector();
		String tClient = iDevice.getType() + "_" + iDevice.getId();
		try {
			ensureSessionMonitors();
		} catch( SessionMonitorException e ) {
		}
		Enumeration sMs = sMCollection_.elements();

		while( sMs.hasMoreElements() )
			((RDbSessionMonitor) sMs.nextElement()).getClientStateStrings( tClient, result );

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "getClientStateStrings", new Object[]{ result } );

		return( result );
	} // getClientStateStrings

	/**
	 * This method is used to get an array of strings reporting the status of
	 * all subscriptions of the given client device from the given database.
	 * Database and connection errors are ignored.
	 * @param iClient Client device to report status for
	 * @param iResult Vector on which to add each status string
	 */
	private void getClientStateStrings(String iClient, Vector iResult)
	{
		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "getClientStateStrings", new Object[]{iClient, iResult} );

		Connection conn = null;
		PreparedStatement stmt = null;
		String query = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			query = "SELECT STATE,SESSIONNUM,SUBSCRIPTION_ID FROM " + myOwnerName_ + ".SessionMonitor " +
						"WHERE DEVICE_ID = ?";

			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "getClientStateStrings", null, query );

			stmt = conn.prepareStatement( query );
			stmt.setString( 1, iClient );
			rs = stmt.executeQuery();

			while( rs.next())
				iResult.addElement( new String[]{(String) clientStateStrings_.get(new Integer( rs.getInt( 1 ) ) ),
													rs.getString( 2 ), 
													DSYDatabase.getSingleInstance().getSubscription(rs.getString( 3 )).getName()} );

		} catch( SQLException e ) {
		} catch( ConnectionPoolException e ) {
		} finally {
			release( rs );
			releaseResources( conn, stmt );
		}

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "getClientStateStrings", new Object[]{ iResult } );
	} // getClientStateStrings

	private Connection getConnection() throws ConnectionPoolException
	{
		return myConnPool_.getConnectionHP();
	}

	/**
	 * This method is used to get database name
	 */
	String getDbName()
	{
		if (myDbInfo_ == null)
		{
			return null;
		}
		
		return myDbInfo_.getName();
	}

	/**
	 * This method gets ApiDbSessionMonitorEntries from ApiDb SESSIONMONITOR table for
	 * this database.
	 */
	Vector getDsyctldbSessionMonitorEntries(Connection iConn)
		throws SessionMonitorException
	{
		String methodName = "getDsyctldbSessionMonitorEntries";

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{iConn});
		}

		Statement stmt = null;
		ResultSet rs = null;
		String query = null;
		Vector result = new Vector();
		String dbName = getDbName();

		try
		{
			stmt = iConn.createStatement();
			query =
				"SELECT CLIENT,SESSION,SWVER,STATE,OP,LASTMSG,MIBENUM," +
				"MSGDEFERTIME AS STARTTIME,UPDATETIME,SPECIALACTION," +
				"SUBSCRIPTION_ID,MAXMSGSIZE,CUMERRORTYPE,CUMERROR,CUMERROROP," +
				"CAST(0 AS INT) AS TYPE FROM " + myOwnerName_ + ".SESSIONMONITOR " +
				"WHERE DBNAME = '" + dbName + "'";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
			}

			rs = stmt.executeQuery(query);

			while (rs.next())
			{
				result.addElement(new QSSessionMonitorEntry(dbName, rs));
			}
		}
		catch (SQLException e)
		{
			if (DSYUtilities.tracingException())
			{
				DSYUtilities.traceException(dsyClassName_, methodName, e);
			}

			throw new SessionMonitorException(query);
		}
		finally
		{
			release(rs);
			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, methodName, new Object[]{result});
		}

		return result;
	}

	/**
	 * This method is used to get database instance
	 * @param  iDbName is the name of database
	 * @return RDbSessionMonitor - Return the database instance
	 */
	public static synchronized RDbSessionMonitor getInstance(String iDbName)
	{
		RDbSessionMonitor instance = null;

		if (iDbName != null)
		{
			instance = (RDbSessionMonitor)sMCollection_.get(iDbName);

			if (instance == null)
			{
				// Try to determine if it is a valid database from the Context Db
				RDbInfo dBInfo = DSYDatabase.getSingleInstance().getRDbInfo(iDbName);

				if (dBInfo != null)
				{
					try
					{
						instance = new RDbSessionMonitor(dBInfo);
						instance.add();
					}
					catch (SessionMonitorException e)
					{
						if (DSYUtilities.tracingException())
						{
							DSYUtilities.traceException(dsyClassName_, "getInstance", e);
						}

						return null;
					}
				}
			}
		}

		return instance;
	}

	/**
	 * This method is used to get lastMsg for a client session
	 * @param  iSession is session number
	 * @param  iClient is client id
	 * @return int - Returned last msg
	 */
	int getLastMsg(String iClient, int iSession)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getLastMsg", new Object[]{iClient, new Integer(iSession)});
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		String query = null;
		ResultSet rs = null;
		int tLastMsg = 0;

		try
		{
			conn = getConnection();
			query =
					"SELECT LASTMSG FROM " + myOwnerName_ + ".SessionMonitor " +
					"WHERE " +
					"CLIENT = ? AND " +
					"SESSION = " + String.valueOf(iSession);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "getLastMsg", null, query);
			}

			stmt = conn.prepareStatement(query);
			stmt.setString(1, iClient);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				tLastMsg = rs.getInt("LASTMSG");
			}
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			release(rs);
			releaseResources(conn, stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getLastMsg", new Object[]{new Integer(tLastMsg)});
		}

		return tLastMsg;
	}

	/**
	* This method is used to get an array of (client, session#) message IDs,
	* for which the results need to be moved to the Output Table.
	* @return Vector of MsgIds (client, session#) pairs.
	*/
	Vector getMsgIdsForMovingResultsToOutputTable()
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsForMovingResultsToOutputTable", null );

		return getMsgIdsForState( MOVING_RESULTS_TO_OUTPUT_TABLE );
	}

	/**
	* This method is used to get an array of (client, session#) message IDs
	* ready to for building messages.
	* @return Vector of MsgIds (client, session#) pairs.
	*/
	Vector getMsgIdsForMsgBuild()
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsForMsgBuild", null );

		return getMsgIdsForState( BUILDING_MESSAGE );
	}

	/**
	 * This method is used to get an array of (client, session#) message IDs
	 * whose messages are queued.
	 * @return Vector of MsgIds (client, session#) pairs.
	 */
	Vector getMsgIdsForMsgQueued()
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForMsgQueued", null);
		}

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;
		Vector tMsgIds = new Vector();

		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
			query =
				"SELECT CLIENT, SESSION FROM " + myOwnerName_ + ".SessionMonitor " +
				"WHERE STATE = " + String.valueOf(MESSAGE_QUEUED);

			if(DSYUtilities.tracingSQL())
				DSYUtilities.traceSQL(dsyClassName_, "getMsgIdsForMsgQueued", null, query);

			rs = stmt.executeQuery(query);

			while(rs.next())
			{
				tMsgIds.addElement(new MsgId(rs.getString("Client"), rs.getInt("Session")));
			}
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "getMsgIdsForMsgQueued", new Object[]{ tMsgIds } );

		return( tMsgIds );
	}

	Vector getMsgIdsForRegistering()
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsForRegistering", null );

		return getMsgIdsForState( REGISTERING );
	}

	Vector getMsgIdsForSessionCancellationHandling()
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsForSessionCancellationHandling", null );

		return getMsgIdsForState( SESSION_CANCELLATION_HANDLING );
	}

	Vector getMsgIdsForStaging()
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsForStaging", null );

		return getMsgIdsForState( STAGING );
	}

	Vector getMsgIdsForState( int iState )
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsForState", new Object[]{ new Integer( iState ) } );

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;
		Vector tMsgIds = new Vector();

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			query = "SELECT CLIENT, SESSION FROM " + myOwnerName_ + ".SessionMonitor " +
						"WHERE STATE = " + String.valueOf( iState );

			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "getMsgIdsForState", null, query );

			rs = stmt.executeQuery( query );

			while( rs.next() )
				tMsgIds.addElement( new MsgId( rs.getString( "Client" ), rs.getInt( "Session" ) ) );

		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "getMsgIdsForState", new Object[]{ tMsgIds } );

		return( tMsgIds );

	} // getMsgIdsForState

	Vector getMsgIdsOlderThan( int iHours )
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdsOlderThan", new Object[]{ new Integer( iHours ) } );

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;
		Vector tMsgIds = new Vector();

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			query = "SELECT CLIENT, SESSION FROM " + myOwnerName_ + ".SessionMonitor " +
						"WHERE UPDATETIME < CURRENT TIMESTAMP - " +
						String.valueOf( iHours ) + " HOURS";

			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "getMsgIdsOlderThan", null, query );

			rs = stmt.executeQuery( query );

			while( rs.next() )
				tMsgIds.addElement( new MsgId( rs.getString( "Client" ), rs.getInt( "Session" ) ) );

		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "getMsgIdsOlderThan", new Object[]{ tMsgIds } );

		return( tMsgIds );

	} // getMsgIdsOlderThan

	int getMsgIdSWVer(MsgId iMsgId)
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdSWVer", new Object[]{ iMsgId } );

		return getClientSessionSWVer( iMsgId.getClient(), iMsgId.getSession());
	}

	int getMsgIdSWVer(MsgId iMsgId, Connection iConn)
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getMsgIdSWVer", new Object[]{ iMsgId } );

		return getClientSessionSWVer( iMsgId.getClient(), iMsgId.getSession(), iConn );
	}

	RDbReplicationState getRDbReplicationStateInstance()
	{
		return(repState_);
	}

	static RDbReplicationState getRDbReplicationStateInstance(String iDbName)
	{
		RDbSessionMonitor instance = getInstance(iDbName);

		if (instance == null)
		{
			return(null);
		}

		return(instance.getRDbReplicationStateInstance());
	}

	/**
	 * This method is used to get database status
	 * @return Vector - Returned database status, which is a vector of QSSessionMonitorEntry objects
	 */
	static Vector getSessionMonitorEntries(String iDbName)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntries", new Object[]{ iDbName });
		}

		RDbSessionMonitor sM = (RDbSessionMonitor)sMCollection_.get(iDbName);

		if (sM == null)
		{
			return null;
		}

		Vector results = new Vector();
		sM.getSessionMonitorEntries(results);

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getSessionMonitorEntries", new Object[]{results});
		}

		return results;
	}

	/**
	 * This method is used to get database status
	 * @param iResults Vector to which the QSSessionMonitorEntry objects are added
	 */
	void getSessionMonitorEntries(Vector iResults)
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "getSessionMonitorEntries", new Object[]{iResults} );

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			query = "SELECT * FROM " + myOwnerName_ + ".SessionMonitor ";
			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "getAllSessionMonitorEntries", null, query );

			rs = stmt.executeQuery( query );

			while( rs.next() )
				iResults.addElement( new QSSessionMonitorEntry( getDbName(), rs ) );

		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "getSessionMonitorEntries", null );
	} // getSessionMonitorEntries

	/**
	 * This method is used to get database status, ordered by Client, Session and State
	 * @return Vector - Returned database status, which is a vector of QSSessionMonitorEntry objects
	 */
	static Vector getSessionMonitorEntriesOrderedByClientSessionState(String iDbName)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", new Object[]{iDbName});
		}

		RDbSessionMonitor sM = (RDbSessionMonitor) sMCollection_.get(iDbName);

		if (sM == null)
		{
			return null;
		}

		Vector results = new Vector();
		sM.getSessionMonitorEntriesOrderedByClientSessionState(results);

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", new Object[]{results});
		}

		return results;
	}

	/**
	 * This method is used to get database status, ordered by Client, Session and State
	 * @param iResults Vector to which the QSSessionMonitorEntry objects are added
	 */
	void getSessionMonitorEntriesOrderedByClientSessionState(Vector iResults)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", new Object[]{iResults});
		}

		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;

		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
			query = "SELECT * FROM " + myOwnerName_ + ".SessionMonitor " + "ORDER BY CLIENT, SESSION, STATE ASC ";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "getAllSessionMonitorEntriesOrderedByClientSessinState", null, query);
			}

			rs = stmt.executeQuery(query);

			while (rs.next())
			{
				iResults.addElement(new QSSessionMonitorEntry(getDbName(), rs));
			}
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", null );
	} // getSessionMonitorEntriesOrderedByClientSessionState

	/**
	 * This method is used to get the message building entries with OP 1 and
	 * state MESSAGE_QUEUED that are older than the restart staging wait time
	 * and have no matching staging entry.
	 *
	 * @return Vector - Returned list of SM entries where staging not started
	 */
	Vector getSessionMonitorEntriesWhereStagingNotStarted(RDb rDbServlet)
		throws SessionMonitorException {

		String methodName = "getSessionMonitorEntriesWhereStagingNotStarted";

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, methodName, null );

		Vector results = new Vector();
		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();


			query = "SELECT * FROM " + myOwnerName_ + ".SessionMonitor as SM_MB " +
			        "WHERE Type=" + TYPE_MESSAGE_BUILDING + " AND " +
					   " OP= 1 " + " AND " +
					   " STATE =" + MESSAGE_QUEUED + " AND " +
					   " ((CURRENT TIMESTAMP - UPDATETIME) > " + rDbServlet.getRestartStagingWaitTime() + ") AND " +
					   " NOT EXISTS ( SELECT client, session, type " +
					                    " FROM " + myOwnerName_  + ".SessionMonitor as SM_ST " +
					                    " WHERE SM_MB.client=SM_ST.client AND " + 
					                    " SM_MB.session=SM_ST.session AND " +
					                    " SM_ST.type=" + TYPE_STAGING + ")" ;


						if( DSYUtilities.tracingSQL() )
			DSYUtilities.traceSQL( dsyClassName_, methodName, null, query );

			rs = stmt.executeQuery( query );

			while( rs.next() )
				results.addElement( new QSSessionMonitorEntry( getDbName(), rs ) );

		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			release( rs );
			releaseResources( conn, stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, methodName, new Object[]{ results } );
		return( results );
	} // getSessionMonitorEntriesWhereStagingNotStarted

	/**
	 * This method gets tableMapper from tableMapper pattern
	 * @param iSchemaName is schema of mirror table
	 * @param iMirrorName is the name of mirror table
	 * @return TableMapper - Return the matching TableMapper or null
	 */
	TableMapper getTableMapper(String iSchemaName, String iMirrorName)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "getTableMapper", new Object[]{ iSchemaName, iMirrorName});
		}

		TableMapper ret = null;
		if (myTableMappers_.isEmpty())
		{
			refreshTableMappers();
		}

		TableMapper tTableMapper = new TableMapper(getDbName(), iSchemaName, iMirrorName);
		ret = (TableMapper)myTableMappers_.get(tTableMapper.getKey());

		//if tableMapper is null, A new table subscription may have been
		//added dynamically
		if (ret == null)
		{
			if (DSYUtilities.tracingInfo())
			{
				DSYUtilities.traceInfo(dsyClassName_, "getTableMapper",
									  "A new table subscription may have been " +
									  "added dynamically.");
			}

			refreshTableMappers(); //Refresh TABLEMAPPER Hashtable
			ret = (TableMapper)myTableMappers_.get(tTableMapper.getKey());

			if (ret == null)
			{
				if (DSYUtilities.tracingInfo())
				{
					DSYUtilities.traceInfo(dsyClassName_,
										  "getTableMapper",
										  "The Table Mapper is null even after " +
										  "refreshing Hashtable.");
				}
			}
		}

		if (DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(dsyClassName_, "getTableMapper", new Object[]{ ret });
		}

		return ret;
	}

	/**
	 * This method gets tableMapper from tableMapper pattern
	 * @param iDbName is database mirror name
	 * @param iSchemaName is schema of mirror table
	 * @param iMirrorName is the name of mirror table
	 * @return TableMapper - Return the matching TableMapper or null
	 */
	public static TableMapper getTableMapper(String iDbName, String iSchemaName, String iMirrorName)
		throws SessionMonitorException
	{
		RDbSessionMonitor instance = RDbSessionMonitor.getInstance(iDbName);

		if (instance == null)
		{
			return null;
		}

		return instance.getTableMapper(iSchemaName, iMirrorName);
	}

	private static void initClientStateStrings()
	{
		clientStateStrings_ = new Hashtable();
		clientStateStrings_.put( new Integer( REGISTERING ),
								 DSYStringPool.get( 104 ) );
		clientStateStrings_.put( new Integer( SESSION_CANCELLATION_HANDLING ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( MOVING_RESULTS_TO_OUTPUT_TABLE ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( BUILDING_MESSAGE ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( MESSAGE_QUEUED ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( STAGING ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( FLUSHIN_AFTER_STAGING ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( CONFIRM_STAGING ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( STAGING_COMPLETE ),
								 DSYStringPool.get( 102 ) );
		// the states of the current engine's sessions (com.ibm.db2ess.engines.SyncMonitor)
		clientStateStrings_.put( new Integer( SyncMonitor.MSG_DONE ),
								 DSYStringPool.get( 103 ) );
		clientStateStrings_.put( new Integer( SyncMonitor.ALL_DONE ),
								 DSYStringPool.get( 102 ) );
	}

	/**
	 * This method initializes the members of this class
	 */
	public void initialize(RDbInfo iDbInfo) throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "initialize", null);
		}

		if (iDbInfo == null)
		{
			throw new SessionMonitorException();
		}

		if( myConnPool_ == null) {
			// Create the connection pool for this mirror database
			String databaseName = iDbInfo.getName();
			String user = iDbInfo.getUserid();
			String password = iDbInfo.getPassword();

			try
			{
				myConnPool_ = new ConnectionPool("COM.ibm.db2.jdbc.app.DB2Driver", databaseName, user, password, 1);
			}
			catch (ConnectionPoolException e)
			{
				throw new SessionMonitorException();
			}
		};

		repState_ = new RDbReplicationState(this);
		valid_ = true;

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "initialize", null);
		}
	}

	/**
	 * This method initializes the static members of this class
	 */
	public static void initializeStatic() throws SessionMonitorException
	{
		myOwnerName_ = DSYDatabase.getSchema();
		sMCollection_ = new Hashtable();
		initClientStateStrings();
	}

	/**
	 * This method is used to invalidate this database
	 */
	public void invalidate()
	{
		valid_ = false;

		if (myConnPool_ != null)
		{
			myConnPool_.shutdown();
			myConnPool_ = null;
		}
		String tDbName = getDbName();
		myDbInfo_ = null;
		repState_ = null;
		myTableMappers_.clear();
		myTableMappers_ = null;
		sMCollection_.remove(tDbName);
	}

	/**
	 * This method is used to get valid flag
	 * @return boolean
	 */
	public boolean isValid()
	{
		return valid_;
	}

	/**
	 * Migrates the session monitor tables of the control database to the
	 * mirror databases and adds the TYPE column to each mirror's
	 * SESSIONMONITOR table. The single argument is the log file path.
	 */
	public static void main(String[] args)
	{
		// Check passed in parameters.
		if (args.length != 1)
		{
			// Invoke program with log file.
			System.exit(1);
		}

		// File descriptor.
		File logFile = null;
		FileWriter log = null;

		try
		{
			logFile = new File(args[0]);
			log = new FileWriter(logFile);
		}
		catch (Exception e)
		{
			// Log file create failed.  Cannot log errors, just exit program.
			System.exit(1);
		}

		// Get information from ctl db.
		DSYDatabase ctlDb = DSYDatabase.getSingleInstance();
		ConnectionPool ctlConnPool = null;
		Connection ctlConn = null;
		RDbSessionMonitor rSM = null;

		Vector rDbInfoVect = ctlDb.getUniqueRDbInfo();

		try
	   	{
	    		// Create the connection
	    		ctlConnPool = new ConnectionPool("COM.ibm.db2.jdbc.app.DB2Driver", DSYDatabase.getDatabase(), DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword(), 1);
			ctlConn = ctlConnPool.getConnectionHP();

	    		if (dsyctldbSessionMonitorExists(ctlConn))
			{
				  //*************************************************************
           	 		  // Migrate dsyctldb tables SESSIONMONITOR, TABLESUFFIX,
				  // OPENSTAGINGSWVER, and REPLICATIONSTATE.
				  //*************************************************************
				Enumeration dbInfos = rDbInfoVect.elements();

				while (dbInfos.hasMoreElements())
				{
	        			RDbInfo info = (RDbInfo) dbInfos.nextElement();

					if (info.isMirror())
					{
						rSM = getInstance(info.getName());
	         				rSM.migrate(ctlConn);
					}
				}

				dropDsyctldbSessionMonitorTables(ctlConn);
			}

			//*************************************************************
			// Migrate each mirror database SESSIONMONITOR table
			//*************************************************************
			Enumeration dbInfos = rDbInfoVect.elements();

			while (dbInfos.hasMoreElements())
			{
	        		RDbInfo info = (RDbInfo) dbInfos.nextElement();

				if (info.isMirror())
				{
					rSM = getInstance(info.getName());
					rSM.migrateAddTypeCol(log);
				}
			}

			log.write("dsyctltblmove migration ok");
			log.flush();
			log.close();
		}
		catch (Exception e)
		{
	 		try
			{
				DSYUtilities.traceException("RDBSessionMonitor", "main", e);
				log.write(" error " + e.toString());
				log.flush();
				log.close();
	 		}
	 		catch (Exception e2)
			{
				DSYUtilities.traceException("RDBSessionMonitor", "main", e2);
	 		}

	 		System.exit(1);
		}
		finally
		{
			ctlConnPool.releaseConnection(ctlConn);
		}

		System.exit(0);
	}

	/**
	 * This method migrates dbctldb data for this database to mirror database tables
	 */
	private void migrate(Connection iConn) throws Exception
	{
		String methodName = "migrate";

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{iConn});
		}

		boolean cbAutoCommit = true;
		cbAutoCommit = iConn.getAutoCommit();
		iConn.setAutoCommit(false);

		Connection tConn = getConnection();

		try
		{
			boolean mAutoCommit = true;
			mAutoCommit = tConn.getAutoCommit();
			tConn.setAutoCommit(false);

       			// Create the session monitor tables for this database
	 		addDatabase(tConn);

	 		try
			{
				//*************************************************************
 				// Collect old ApiDb SessionMonitor Entries
 				//*************************************************************
				Vector smeVector = getDsyctldbSessionMonitorEntries(iConn);

				if ((smeVector != null ) && (smeVector.size() > 0))
				{
					// Add old ApiDb SessionMonitor Entry to the mirror database
					Enumeration smes = smeVector.elements();

					while (smes.hasMoreElements())
					{
					    addSessionMonitorEntrySetType(
						    (QSSessionMonitorEntry)smes.nextElement(), tConn);  //set Type field
					}
				}

				//***********************************************************
				// Remove the old SessionMonitor entries of this database
				// from the ctldb database
				//***********************************************************
				Statement stmt = null;
				Statement stmt1 = null;
				String query = null;
				String dbName = getDbName();

				try
				{
					stmt = iConn.createStatement();

					query =
						"DELETE FROM " + myOwnerName_ + ".SESSIONMONITOR " +
						"WHERE DBNAME = '" + dbName + "'";

					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					}

					stmt.executeUpdate(query);
	       			}
		     		catch (SQLException e)
				{
					if (DSYUtilities.tracingException())
					{
						DSYUtilities.traceException(dsyClassName_, methodName, e);
					}

       					release(stmt);
                                        iConn.rollback();
                                        tConn.rollback();
		     			throw e;
	       			}

				ResultSet rs = null;

				try
				{
				        query =
						"SELECT SWVER,STATE FROM " + myOwnerName_ + ".OPENSTAGINGSWVER " +
						"WHERE DBNAME = '" + dbName + "'";

					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					}

					rs = stmt.executeQuery(query);
					stmt1 = tConn.createStatement();

					if (rs.next())
					{
						// Delete old entries from this database
						query = "DELETE FROM " + myOwnerName_ + ".REPLICATIONSTATE";

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
						}

						stmt1.executeUpdate(query);

		       				query =
								"INSERT INTO " + myOwnerName_ + ".REPLICATIONSTATE" +
								"(SWVER,STATE,UPDATETIME) " +
								"VALUES (" +
								rs.getString("SWVER") + "," +
								rs.getInt("STATE") +
								",CURRENT TIMESTAMP)";

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
						}

						stmt1.executeUpdate(query);
		       			}

					query =
						"DELETE FROM " + myOwnerName_ + ".OPENSTAGINGSWVER " +
						"WHERE DBNAME = '" + dbName + "'";

					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					}

					stmt.executeUpdate(query);
				}
		     		catch (SQLException e)
				{
					if (DSYUtilities.tracingException())
					{
						DSYUtilities.traceException(dsyClassName_, methodName, e);
					}

	       				release(rs);
		       			release(stmt);
	       				release(stmt1);
                                        iConn.rollback();
                                        tConn.rollback();
		     			throw e;
	       			}

				//***********************************************************
				// Collect tableSuffix data for this database
				// Put this data into mirror database tables. Then remove it
				// from the ctldb tables
				//***********************************************************
		     		try
				{
					query =
							"SELECT SCHEMANAME,MIRRORTBLNAME,SUFFIX FROM " + myOwnerName_ + ".TableSuffix " +
							"WHERE DBNAME = '" + dbName + "'";

					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					}

					rs = stmt.executeQuery(query);

					while (rs.next())
					{
						query =
							"INSERT INTO " + myOwnerName_ + ".TABLESUFFIX" +
							"(SCHEMANAME, MIRRORTBLNAME, SUFFIX)" +
							" VALUES ('" +
							rs.getString("SchemaName") + "','" +
							rs.getString("MirrorTblName") + "','" +
							rs.getString("Suffix") + "')";

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
						}

						stmt1.executeUpdate(query);
					}

					query =
						"DELETE FROM " + myOwnerName_ + ".TableSuffix " +
						"WHERE DBNAME = '" + dbName + "'";

					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					}

					stmt.executeUpdate(query);
				}
		     		catch (SQLException e)
				{
					if (DSYUtilities.tracingException())
					{
						DSYUtilities.traceException(dsyClassName_, methodName, e);
					}

                        		iConn.rollback();
                                        tConn.rollback();
		     			throw e;
	       			}
				finally
				{
	       				release(rs);
	       				release(stmt);
	       				release(stmt1);
	       			}

	                        tConn.commit();
                       		iConn.commit();
			}
			catch (SessionMonitorException e)
			{
				iConn.rollback();
				tConn.rollback();
				throw e;
			}
			finally
			{
				tConn.setAutoCommit(mAutoCommit);
				iConn.setAutoCommit(cbAutoCommit);
			}
		}
		finally
		{
			release(tConn);
		}


		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, methodName, null);
		}
	}

	/**
	 * This method adds the TYPE column to the SESSIONMONITOR table of this
	 * database if it is missing and widens the CLIENT column.
	 */
	private void migrateAddTypeCol(FileWriter log) throws Exception
	{
		String methodName = "migrateTypeCol";

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[]{myDbInfo_});
		}

		Connection tConn = getConnection();

		try
		{
			boolean mAutoCommit = true;
			mAutoCommit = tConn.getAutoCommit();
			tConn.setAutoCommit(false);

	 		try
			{
                                Statement stmt = null;
		                String query = null;
		                ResultSet rs = null;

		                boolean foundColType = false;
				try
				{
					stmt = tConn.createStatement();

					query =  "SELECT * FROM  " + myOwnerName_ + ".SESSIONMONITOR ";


					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					}

					rs = stmt.executeQuery(query);
					ResultSetMetaData rsmd = rs.getMetaData();
					int numberOfColumns = rsmd.getColumnCount();

					for(int i=1; i <=numberOfColumns; i++)
					{
						String colName = rsmd.getColumnName(i);
						if(colName.equals("TYPE"))
						{
							foundColType = true;
							break;
						}
					}
					rs.close();
					stmt.close();
					stmt = null;

					 if(foundColType == false)
					 {
					   	 //add column type
						stmt = tConn.createStatement();
					 	String alter = "ALTER TABLE " + myOwnerName_ + ".SESSIONMONITOR ADD column type int not null with default 0";

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter );
						}

						stmt.executeUpdate(alter);
						stmt.close();
						stmt = null;

	                    			//readd the primary key to the SESSIONMONITOR table
						alter = "ALTER TABLE " +   myOwnerName_ +  ".SESSIONMONITOR DROP PRIMARY KEY";

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter);
						}

						stmt = tConn.createStatement();
						stmt.executeUpdate(alter);
						stmt.close();
						stmt = null;

						alter = "ALTER TABLE " +   myOwnerName_ +  ".SESSIONMONITOR ADD PRIMARY KEY (CLIENT, SESSION, TYPE)";

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter );
						}


						stmt = tConn.createStatement();
						stmt.executeUpdate(alter);
						stmt.close();
						stmt = null;
						
						// Entries with STATE > MESSAGE_QUEUED are copied
						// as staging entries (TYPE = TYPE_STAGING)
						stmt = tConn.createStatement();

						query =  " SELECT * FROM " + myOwnerName_ + ".SESSIONMONITOR WHERE STATE > " + MESSAGE_QUEUED;

						if (DSYUtilities.tracingSQL())
						{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
						}

						rs = stmt.executeQuery(query);

        					Vector smeVect = new Vector();
		        			while (rs.next())
							smeVect.addElement(new QSSessionMonitorEntry( myOwnerName_ + "SESSIONMONITOR" , rs ) );

						rs.close();
						stmt.close();
						stmt = null;
					 
						for(int i=0; i < smeVect.size(); i++)
						{
 						        stmt = tConn.createStatement();

							QSSessionMonitorEntry  sme =  (QSSessionMonitorEntry) smeVect.elementAt(i);
							String subId = "'" + sme.getSubscriptionId() + "'";
							if(sme.getSubscriptionId() == null)
						 		 subId = "null";

					    	 	String cumErrorType = "'" + sme.getCumErrorType() + "'";
					     		if(sme.getCumErrorType() == null)
						 		 cumErrorType = "null";

					     		String cumError = "'" + sme.getCumError() + "'";
							if(sme.getCumError() == null)
						 		cumError = "null";
		        
					     		String cumErrorOp = "'" + sme.getCumErrorOp() + "'";
							if(sme.getCumErrorOp() == null)
						 		cumErrorOp = "null";
		        
			   				String query2 =
							"INSERT INTO " + myOwnerName_ + ".SESSIONMONITOR (" +
							" CLIENT, SESSION, SWVER, STATE, OP, LASTMSG, MIBENUM, STARTTIME, UPDATETIME, SPECIALACTION, "  +
							" SUBSCRIPTION_ID, MAXMSGSIZE, CUMERRORTYPE, CUMERROR, CUMERROROP, TYPE)" +
					 		" VALUES ("  + 
							 "'" + sme.getClient() + "', "  +
							sme.getSession() + ", "  +
							sme.getSwver() + ", "  +
							sme.getState() + ", "  +
							sme.getOp() + ", "  +
							sme.getLastMsg() + ", "  +
							sme.getMibenum() + ", "  +
							"'" + sme.getStartTime() + "', "  +
							"'" + sme.getUpdateTime() + "', "  +
							sme.getSpecialAction() + ", "  +
							subId + ", "  +
							sme.getMaxMsgSize() + ", "  +
							cumErrorType + ", "  + 
							cumError + ", "  + 
							cumErrorOp + ", "  +
							"1" +            //this entries are set as STAGING
							")" ;

							if (DSYUtilities.tracingSQL())
							{
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, query2);
							}
                       					stmt.executeUpdate(query2);
	                                        stmt.close();
	                                        stmt = null;
						}


					}   //if(foundColType == false)

				         rs.close();
                                         stmt = tConn.createStatement();
					 String alter = "ALTER TABLE " + myOwnerName_ + ".SESSIONMONITOR ALTER COLUMN CLIENT SET DATA TYPE VARCHAR(60)";

					if (DSYUtilities.tracingSQL())
					{
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter);
					}

					stmt.executeUpdate(alter);
					stmt.close();
					stmt = null;	



			    	}
		     		catch (SQLException e)
				{
					if (DSYUtilities.tracingException())
					{
						DSYUtilities.traceException(dsyClassName_, methodName, e);
					}

                                                release(stmt);
                                                tConn.rollback();
		     			throw e;
			    	}  

	                tConn.commit();
			}
		    finally
		    {
		 	    tConn.setAutoCommit(mAutoCommit);
		    }

		}
		finally
		{
			release(tConn);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, methodName, null);
		}
	}

	/**
	 * Returns the SQL literal NULL for a null string, otherwise the string itself.
	 */
	public static String nullableSQLString(String s) {
		if (s == null) {
			return(NULL_SQL_STR);
		} else {
			return(s);
		} // if
	} // nullableSQLString

	/**
	 * Shuts down and re-initializes the connection pool.
	 * @return int - The number of connections still in use
	 */
	public int recover() throws SessionMonitorException
	{
		int inUse = 0;

		if (myConnPool_ != null)
		{
			inUse = myConnPool_.shutdown();

			if (inUse == 0)
			{
				myConnPool_ = null;
			}
		}

		initialize(myDbInfo_);

		return inUse;
	}

	/**
	 * This method checks the collection of session monitors against the databases
	 * and resets the in-memory DB values
	 */
	private static void refreshSessionMonitors() throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "refreshSessionMonitors", null);
		}

		DSYDatabase ctlDb = DSYDatabase.getSingleInstance();
		Vector rDbInfoVect = ctlDb.getUniqueRDbInfo();
		Enumeration dbInfos = rDbInfoVect.elements();

		while (dbInfos.hasMoreElements())
		{
			RDbInfo info = (RDbInfo) dbInfos.nextElement();

			if (info.isMirror())
			{
				RDbSessionMonitor rSM = new RDbSessionMonitor(info);
				rSM.add();
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "refreshSessionMonitors", null);
		}
	}

	/**
	 * This method refreshes TableMapper entries from TABLESUFFIX table
	 */
	private void refreshTableMappers() throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "refreshTableMappers", null);
		}

		if (!myTableMappers_.isEmpty())
		{
			Enumeration e = myTableMappers_.elements();
			while (e.hasMoreElements())
			{
				((TableMapper)e.nextElement()).setInvalid();
			}
		}

		myTableMappers_.clear();

		Hashtable tTableMappers = new Hashtable();
		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;

		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
			query = "SELECT * FROM " + myOwnerName_ + ".TableSuffix";

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "refreshTableMappers", null, query);
			}

			rs = stmt.executeQuery(query);

			if (DSYUtilities.tracingInfo())
			{
				DSYUtilities.traceInfo(dsyClassName_, "refreshTableMappers","7380: After executeQuery(query)");
			}

			while (rs.next())
			{
				TableMapper tTableMapper =
					new TableMapper(
						getDbName(),
						rs.getString("SchemaName"),
						rs.getString("MirrorTblName"),
						rs.getString("Suffix"));
				tTableMappers.put(tTableMapper.getKey(), tTableMapper);
			}

			DSYUtilities.traceInfo(dsyClassName_, "refreshTableMappers","7380: End while (rs.next())");
		}
		catch (SQLException e)
		{
			DSYUtilities.traceInfo(dsyClassName_, "refreshTableMappers","7380: e=" + e);
			SimpleReplicationEngine.logDatabaseError(
				dsyClassName_,
				"refreshTableMappers",
				e);
			throw new SessionMonitorException(query + " caused " + e);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			release(rs);
			releaseResources(conn, stmt);
		}

		myTableMappers_ = tTableMappers;

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "refreshTableMappers", null);
		}
	}

	private void release(Connection iConn)
	{
		if (iConn != null)
		{
			myConnPool_.releaseConnection(iConn);
		}
	}

	static void release(ResultSet iRs)
	{
		if (iRs != null)
		{
			try
			{
				iRs.close();
			}
			catch (Exception e)
			{}
		}
	}

	static void release(Statement iStmt)
	{
		if (iStmt != null)
		{
			try
			{
				iStmt.close();
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * Returns true if a TABLESUFFIX row exists for the given tableMapper.
	 */
	private boolean tableMapperExists(TableMapper iMapper, Connection iConn)
		throws SessionMonitorException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query =
			"SELECT COUNT(*) FROM " + myOwnerName_ + ".TABLESUFFIX " +
			"WHERE SCHEMANAME = ? AND MIRRORTBLNAME = ?";

		try
		{
			stmt = iConn.prepareStatement(query);
			stmt.setString(1, iMapper.getSchemaName());
			stmt.setString(2, iMapper.getMirrorTableName());
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		finally
		{
			release(rs);
			release(stmt);
		}
	}

	private void releaseResources(Connection iConn, Statement iStmt)
	{
		release(iStmt);
		release(iConn);
	}

	/**
	 * This method is used to remove session monitor entries
	 */
	static void removeAllEntries(String iClient, Connection conn) throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "removeAllEntries", new Object[]{ iClient, conn} );

		ensureSessionMonitors();
		Enumeration sMs = sMCollection_.elements();

		while (sMs.hasMoreElements())
			((RDbSessionMonitor) sMs.nextElement()).removeEntries(iClient, conn);
	}

	/**
	 * This method is used to remove session monitor entries
	 */
	static void removeAllEntries( String iClient, int iSession )
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry( dsyClassName_, "removeAllEntries", new Object[]{ iClient, new Integer( iSession )} );
		}

		ensureSessionMonitors();
		Enumeration sMs = sMCollection_.elements();

		while (sMs.hasMoreElements())
		{
			((RDbSessionMonitor)sMs.nextElement()).removeEntries( iClient, iSession );
		}
	}

	/**
	 * This method is used to remove session monitor entries
	 */
	void removeEntries( String iClient, Connection _conn )
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry( dsyClassName_, "removeEntries", new Object[]{ iClient, _conn} );
		}

		Connection conn = _conn;
		PreparedStatement stmt = null;
		String query = null;

		try
		{
			if( conn == null )
				conn = getConnection();

			query =
					"DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
					"WHERE " +
					"CLIENT = ?";
			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "removeEntries", null, query);
			}

			stmt = conn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			if (DSYUtilities.tracingException())
			{
				DSYUtilities.traceException(dsyClassName_, "removeEntries", e);
			}
			throw new SessionMonitorException(query);
		}
		catch (ConnectionPoolException e)
		{
			if (DSYUtilities.tracingException())
			{
				DSYUtilities.traceException(dsyClassName_, "removeEntries", e);
			}
			throw new SessionMonitorException();
		}
		finally
		{
			release(stmt);
			if( _conn == null )
				release(conn);
		}

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "removeEntries", null );
	}

	/**
	 * This method is used to remove session monitor entries
	 */
	void removeEntries( String iClient, int iSession )
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry( dsyClassName_, "removeEntries", new Object[]{ iClient,new Integer( iSession )} );
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		String query = null;

		try
		{
			conn = getConnection();
			query =
					"DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
					"WHERE " +
					"CLIENT = ? AND " +
					"SESSION = " + String.valueOf(iSession);
			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "removeEntries", null, query);
			}

			stmt = conn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			releaseResources(conn, stmt);
		}

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "removeEntries", null );
	}

	void removeEntriesUsingOp( String iClient, int iSession, String op )
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry( dsyClassName_, "removeEntriesUsingOp", new Object[]{ iClient,new Integer( iSession ), op} );
		}

		Connection conn = null;
		try
		{
			conn = getConnection();

			removeEntriesUsingOp( iClient, iSession, op, conn );
		}
		catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		}
		finally
		{
			release( conn );
		}

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "removeEntriesUsingOp", null );
	}

	void removeEntriesUsingOp( String iClient, int iSession, String op, Connection iConn )
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry( dsyClassName_, "removeEntriesUsingOp", new Object[]{ iClient,new Integer( iSession ), op} );
		}

		PreparedStatement stmt = null;
		String query = null;

		try
		{
			query =
					"DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
					"WHERE " +
					"CLIENT = ? AND " +
					"SESSION "   + op + " " + String.valueOf(iSession);

			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "removeEntriesUsingOp", null, query );

			stmt = iConn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		} catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		} finally
		{
			release(stmt);
		} // finally

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "removeEntriesUsingOp", null );
	} // removeEntriesUsingOp

	/**
	 * This method is used to remove session monitor entries
	 * @param  String iClient - The client to be processed
	 * @param  int iSession - The session for this specified client to be processed
	 */
	private void removeEntry(String iClient, int iSession)
		throws SessionMonitorException {

		Connection conn = null;

		try {
			conn = getConnection();
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		}

		try {
			removeEntry( iClient, iSession, conn );
		} finally
		{
			release( conn );
		}
	} // private void removeEntry(..)

	/**
	* This method is used to remove session monitor entries
	* @param  String iClient - The client to be processed
	* @param  int iSession - The session for this specified client to be processed
	*/
	private void removeEntry( String iClient, int iSession, Connection iConn )
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "removeEntry", new Object[]{ iClient, new Integer( iSession ), iConn } );

		PreparedStatement stmt = null;
		String query = null;

		try {
			query =
				"DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
				"WHERE " +
				"CLIENT = ? AND " +
				"SESSION = " + String.valueOf( iSession );

			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "removeEntry", null, query );
			stmt = iConn.prepareStatement( query );
			stmt.setString( 1, iClient );
			stmt.executeUpdate();
		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} finally
		{
			release( stmt );
		} // finally

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "removeEntry", null );
	} // private void removeEntry( .. )

	/**
	 * This method is used to reset the LastMsg parameter.
	 * @param  iClient - The client name of concern
	 * @param  iSession - The session number to set
	 */
	private void resetLastMsg(String iClient, int iSession)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "resetLastMsg", new Object[]{iClient, new Integer(iSession)});
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		String query = null;

		try
		{
			conn = getConnection();
			query =
					"UPDATE " + myOwnerName_ + ".SessionMonitor " +
					"SET (LASTMSG,UPDATETIME) = (NULL,CURRENT TIMESTAMP) " +
					"WHERE " +
					"CLIENT = ? AND " +
					"SESSION = " + String.valueOf(iSession) + " AND " +
					"TYPE = " + String.valueOf(TYPE_MESSAGE_BUILDING);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "resetLastMsg", null, query);
			}

			stmt = conn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			releaseResources(conn, stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "resetLastMsg", null);
		}
	}

	/**
	 * This method saves tableMapper to tableMapper pattern
	 * @param iTableMapper is tableMapper
	 */
	static void saveTableMapper(TableMapper iTableMapper)
		throws SessionMonitorException
	{
		RDbSessionMonitor instance = getInstance(iTableMapper.getDatabaseName());

		if (instance != null)
		{
			Connection conn = null;

			try
			{
				conn = instance.getConnection();
			}
			catch (ConnectionPoolException e)
			{
				throw new SessionMonitorException();
			}

			try
			{
				instance.saveTableMapper(iTableMapper, conn);
			}
			finally
			{
				instance.release(conn);
			}
		}
	}

	/**
	 * This method saves tableMapper to tableMapper pattern
	 * @param iMapper is tableMapper
	 */
	public void saveTableMapper(TableMapper iMapper, Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "saveTableMapper", new Object[]{iMapper, iConn});
		}

		Statement stmt = null;
		String query = null;

		try
		{
			stmt = iConn.createStatement();

			if (myTableMappers_.containsKey(iMapper.getKey()) || tableMapperExists(iMapper, iConn))
			{
				query =
					"UPDATE " + myOwnerName_ + ".TABLESUFFIX " +
					"SET SUFFIX = '" + iMapper.getSuffix() +
					"' WHERE SCHEMANAME = '" + iMapper.getSchemaName() +
					"' AND MIRRORTBLNAME = '" + iMapper.getMirrorTableName() + "'";

				if (DSYUtilities.tracingSQL())
				{
					DSYUtilities.traceSQL(dsyClassName_, "saveTableMapper", null, query);
				}

				stmt.executeUpdate(query);
			}
			else
			{
				query =
					"INSERT INTO " + myOwnerName_ + ".TABLESUFFIX " +
					"(SCHEMANAME, MIRRORTBLNAME, SUFFIX)" +
					" VALUES ('" +
					iMapper.getSchemaName() + "', '" +
					iMapper.getMirrorTableName() + "', '" +
					iMapper.getSuffix() + "')";

				if (DSYUtilities.tracingSQL())
				{
					DSYUtilities.traceSQL(dsyClassName_, "saveTableMapper", null, query);
				}

				stmt.executeUpdate(query);
			}

			myTableMappers_.put(iMapper.getKey(), iMapper);
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		finally
		{
			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "saveTableMapper", null);
		}
	}

	/**
	* This method is used to set the special action of an entry to ABORTED
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setAborted(String iClient, int iSession)
		throws SessionMonitorException {

		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "setAborted", new Object[]{ iClient, new Integer( iSession )} );

		setSpecialActionCS(iClient, iSession, ABORTED);
	}

	/**
	* This method is used to set the state parameter of an entry to BuildingMessage
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setBuildingMessage(String iClient, int iSession) throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setBuildingMessage", new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, BUILDING_MESSAGE, TYPE_MESSAGE_BUILDING);
	}

	/**
	* This method is used to set the state parameter of an entry to BuildingMessage
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setBuildingMessage(String iClient, int iSession, Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setBuildingMessage", new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, BUILDING_MESSAGE, TYPE_MESSAGE_BUILDING, iConn);
	}

	/**
	 * This method is used to set the state parameter of an entry to the new state
	 * if the old state is equal to iWhereState.
	 * Returns the update count.
	 * @param  iClient - The Client name of concern
	 * @param  iSession - The session number of concern
	 * @return int - The update count
	 */
	int setBuildingMessage(String iClient, int iSession, int iWhereState, Connection iConn)
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setBuildingMessage", new Object[]{iClient, new Integer(iSession)});
		}

		return setStateCS(iClient, iSession, BUILDING_MESSAGE, TYPE_MESSAGE_BUILDING, iWhereState,  iConn);
	}

	/**
	* This method is used to set the cumulative error reported during the session.
	*/
	void setCumulativeError( String iClient, int iSession,
							 String ce, String ceType, String ceOp )
		throws SessionMonitorException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String query = null;

		try {
			conn = getConnection();
			query =
				"UPDATE " + myOwnerName_ + ".SessionMonitor " +
				"SET CUMERROR = ?, " +
					"CUMERRORTYPE = ?, " +
					"CUMERROROP = ? " +
				"WHERE "+
					"CLIENT = ? AND " +
					"SESSION = " + String.valueOf( iSession ) + " AND " +
					"TYPE = " + String.valueOf(TYPE_STAGING);

			if( DSYUtilities.tracingSQL() )
				DSYUtilities.traceSQL( dsyClassName_, "setCumulativeError", null, query );

			stmt = conn.prepareStatement( query );
			stmt.setString( 1, ce );
			stmt.setString( 2, ceType );
			stmt.setString( 3, ceOp );
			stmt.setString( 4, iClient );
			stmt.executeUpdate();
		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		} finally
		{
			releaseResources( conn, stmt );
		} // finally
	} // setCumulativeError

	/**
	 * This method is used to set all entries in Confirm Staging state
	 * to Staging Complete
	 * @param  iConn - Connection to the database
	 */
	void setConfirmedEntries(Connection iConn) throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setConfirmedEntries", new Object[]{iConn});
		}

		Statement stmt = null;
		String query = null;

		try
		{
			stmt = iConn.createStatement();
			query =
				"UPDATE " + myOwnerName_ + ".SessionMonitor " +
				"SET (STATE, UPDATETIME) = (" + String.valueOf(STAGING_COMPLETE)  +
				", CURRENT TIMESTAMP) " + "WHERE STATE = " +
				String.valueOf(CONFIRM_STAGING);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "setConfirmedEntries", null, query);
			}

			stmt.executeUpdate(query);
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		finally
		{
			release(stmt);
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "setConfirmedEntries", null);
		}
	}

	/**
	* This method is used to set the state parameter of an entry 
	* to Flushin After Staging
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setFlushInAfterStaging(String iClient, int iSession) 
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setFlushInAfterStaging",
									new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, FLUSHIN_AFTER_STAGING, TYPE_STAGING);
	}

	/**
	* This method is used to set the state parameter of an entry 
	* to Flushin After Staging
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setFlushInAfterStaging(String iClient, int iSession, Connection iConn) 
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setFlushInAfterStaging",
									new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, FLUSHIN_AFTER_STAGING, TYPE_STAGING, iConn);
	}

	/**
	* This method is used to set the state parameter of an entry   
	* to Flushin After Staging if the old state is equal to 
	* iWhereState. Returns the update Count.
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	* @return int - The update count
	*/
	int setFlushInAfterStaging(String iClient,            
							   int iSession,
							   int iWhereState, Connection iConn) 
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setFlushInAfterStaging",
									new Object[]{iClient, new Integer(iSession)});
		}

		return  setStateCS(iClient, iSession, FLUSHIN_AFTER_STAGING, TYPE_STAGING, 
						   iWhereState, iConn);         
	}

	/**
	* This method is used to set the state parameter of an entry 
	* to Confirm Staging
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setConfirmStaging(String iClient, int iSession) 
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setConfirmStaging", new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, CONFIRM_STAGING, TYPE_STAGING);
	}

	/**
	* This method is used to set the state parameter of an entry 
	* to Confirm Staging
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setConfirmStaging(String iClient, int iSession, Connection iConn) 
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setConfirmStaging", new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, CONFIRM_STAGING, TYPE_STAGING, iConn);
	}

	/**
	* This method is used to set the state parameter of an entry   
	* to Confirm Staging if the old state is equal to 
	* iWhereState. Returns the update Count.
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	* @return int - The update count
	*/
	int setConfirmStaging(String iClient, int iSession,                   
						   int iWhereState, Connection iConn) 
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setConfirmStaging", new Object[] {iClient, new Integer(iSession)});
		}

		return setStateCS(iClient, iSession, CONFIRM_STAGING, TYPE_STAGING, iWhereState, iConn);
	}

	/** This method is used to set the lastMsg for an entry.
	 */
	void setLastMsg( String iClient, int iSession, int iMsgNumber )
		throws SessionMonitorException
	{
		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "setLastMsg", new Object[]{ iClient, new Integer( iSession ), new Integer( iMsgNumber ) } );

		Connection conn = null;
		Statement stmt = null;
		String query = null;

		try
		{
			conn = getConnection();

			setLastMsg( iClient, iSession, iMsgNumber, conn );
		}
		catch( ConnectionPoolException e )
		{
			throw new SessionMonitorException();
		}
		finally
		{
			release( conn );
		}

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "setLastMsg", null );
	}

	/** This method is used to set the lastMsg for an entry
	 */
	void setLastMsg( String iClient, int iSession, int iMsgNumber, Connection iConn )
		throws SessionMonitorException
	{
		if( DSYUtilities.tracingEntry() )
			 DSYUtilities.traceEntry( dsyClassName_, "setLastMsg", new Object[]{ iClient, new Integer( iSession ), new Integer( iMsgNumber ), iConn } );

		PreparedStatement stmt = null;
		String query = null;

		try
		{
			query =
					"UPDATE " + myOwnerName_ + ".SessionMonitor " +
					"SET (LASTMSG,UPDATETIME) = " +
					"(" + String.valueOf( iMsgNumber ) + ", CURRENT TIMESTAMP) " +
					"WHERE CLIENT = ? AND " +
					"SESSION = " + String.valueOf( iSession ) + " AND " +
					"TYPE = " + String.valueOf(TYPE_MESSAGE_BUILDING);

			if( DSYUtilities.tracingSQL() )
				 DSYUtilities.traceSQL( dsyClassName_, "setLastMsg", null, query );

			stmt = iConn.prepareStatement( query );
			stmt.setString( 1, iClient );
			stmt.executeUpdate();
		} catch( SQLException e )
		{
			throw new SessionMonitorException( query );
		} finally
		{
			release( stmt );
		}

		if( DSYUtilities.tracingExit() )
			 DSYUtilities.traceExit( dsyClassName_, "setLastMsg", null );
	} // setLastMsg(..)

	/**
	* This method is used to set the state parameter of an entry to MessageQueued
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setMessageQueued(String iClient, int iSession) throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setMessageQueued", new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, MESSAGE_QUEUED, TYPE_MESSAGE_BUILDING);
	}

	/**
	* This method is used to set the state parameter of an entry to MessageQueued
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setMessageQueued(String iClient, int iSession, Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setMessageQueued", new Object[]{iClient, new Integer(iSession)});
		}

		setStateCS(iClient, iSession, MESSAGE_QUEUED, TYPE_MESSAGE_BUILDING, iConn);
	}

	/**
	 * This method is used to set the state parameter of an entry to the new state
	 * if the old state is equal to iWhereState.
	 * Returns the update count.
	 * @param  iClient - The Client name of concern
	 * @param  iSession - The session number of concern
	 * @return int - The update count
	 */
	int setMessageQueued( String iClient, int iSession, int iWhereState, Connection iConn)
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "setMessageQueued", new Object[]{iClient, new Integer(iSession)});
		}

		return setStateCS( iClient, iSession, MESSAGE_QUEUED, TYPE_MESSAGE_BUILDING, iWhereState, iConn );
	}

	/**
	* This method is used to set the state parameter of an entry to
	* Moving Results To Output Table
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setMovingResultsToOutputTable(String iClient, int iSession)
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "setMovingResultsToOutputTable", new Object[]{ iClient, new Integer( iSession ) } );
		setStateCS(iClient, iSession, MOVING_RESULTS_TO_OUTPUT_TABLE, TYPE_MESSAGE_BUILDING);
	}

	void setSessionCancellationHandling(String iClient, int iSession)
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "setSessiongCancellationHandling", new Object[]{ iClient, new Integer( iSession ) } );

		setStateCS(iClient, iSession, SESSION_CANCELLATION_HANDLING, TYPE_MESSAGE_BUILDING);
	}

	/**
	 * This method is used to set the state parameter of an entry to Session Cancellation Handling
	 * if the old state is equal to fromState.
	 * Returns the update count.
	 * @param  iClient - The Client name of concern
	 * @param  iSession - The session number of concern
	 * @return int - The update count
	 */
	int setSessionCancellationHandling(String iClient, int iSession, int fromState, Connection iConn)
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "setSessiongCancellationHandling", new Object[]{ iClient, new Integer( iSession ) } );

		return setStateCS( iClient, iSession, SESSION_CANCELLATION_HANDLING, TYPE_MESSAGE_BUILDING, fromState, iConn );
	}
	
	
	void setSessionCancellationHandling(String iClient, int iSession, Connection iConn)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry( dsyClassName_, "setSessiongCancellationHandling", new Object[]{ iClient, new Integer( iSession ) } );
		}

		setStateCS(iClient, iSession, SESSION_CANCELLATION_HANDLING, TYPE_MESSAGE_BUILDING, iConn);
	}
	
	/**
	 * This method is used to set special action field
	 *
	 * @param  iClient - The Client name of concern
	 * @param  iSession - The session number of concern
	 */
	private void setSpecialActionCS(String iClient, int iSession, int iAction) 
		throws SessionMonitorException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String query = null;

		try
		{
			conn = getConnection();
			query =
					"UPDATE " + myOwnerName_ + ".SessionMonitor " +
					"SET (SPECIALACTION, UPDATETIME) = " +
					"(" + String.valueOf(iAction) + ", CURRENT TIMESTAMP) " +
					"WHERE CLIENT = ? AND " +
					"SESSION = " + String.valueOf(iSession);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "setSpecialActionCS", null, query);
			}

			stmt = conn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			releaseResources(conn, stmt);
		}
	}

	/**
	* This method is used to set the state parameter of an entry to Staging
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setStaging( String iClient, int iSession, Connection iConn )
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "setStaging",
									 new Object[]{ iClient, new Integer( iSession ), iConn } );

		setStateCS( iClient, iSession, STAGING, TYPE_STAGING, iConn );
	}

	/**
	* This method is used to set the state parameter of an entry to Staging Complete
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	*/
	void setStagingComplete(String iClient, int iSession, Connection iConn ) 
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "setStagingComplete", new Object[]{ iClient, new Integer( iSession ) } );

		setStateCS(iClient, iSession, STAGING_COMPLETE, TYPE_STAGING, iConn);
	}

	/**
	 * This method is used to set the state parameter of an entry to the new state
	 * if the old state is equal to iWhereState.
	 * Returns the update count.
	 * @param  iClient - The Client name of concern
	 * @param  iSession - The session number of concern
	 * @return int - The update count
	 */
	int setStagingComplete(String iClient, int iSession, int iWhereState, Connection iConn )
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "setStagingComplete", new Object[]{ iClient, new Integer( iSession ) } );

		return setStateCS( iClient, iSession, STAGING_COMPLETE, TYPE_STAGING, iWhereState, iConn );
	}

	/**
	* This method is used to set the state parameter of an entry
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	* @param  iState - The state to set
	*/
	private void setStateCS(String iClient, int iSession, int iState, int iType)
		throws SessionMonitorException {
		
		Connection conn = null;
		Statement stmt = null;
		String query = null;

		try
		{
			conn = getConnection();
			setStateCS(iClient, iSession, iState, iType, conn);
		}
		catch (ConnectionPoolException e)
		{
			throw new SessionMonitorException();
		}
		finally
		{
			release(conn);
		}
	}

	/**
	* This method is used to set the state parameter of an entry
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	* @param  iState - The state to set
	*/
	private void setStateCS(String iClient, int iSession, int iState, int iType, Connection iConn)
		throws SessionMonitorException {
		
		PreparedStatement stmt = null;
		String query = null;

		try
		{
			query =
					"UPDATE " + myOwnerName_ + ".SessionMonitor " +
					"SET (STATE, UPDATETIME) = " +
					"(" + String.valueOf(iState) + ", CURRENT TIMESTAMP" + ") " +
					"WHERE CLIENT = ? AND " +
					"SESSION = " + String.valueOf(iSession) + " AND " +
					"TYPE = " + String.valueOf(iType);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "setStateCS", null, query);
			}

			stmt = iConn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new SessionMonitorException(query);
		}
		finally
		{
			release(stmt);
		}
	}

	/**	
	 * This method is used to set the state parameter of an entry to a 
	 * new state if old state:<br>     
	 *       UPDATE TABLE xxx SET (STATE, UPDATETIME) =        
	 * ( iState, CURRENT TIMESTAMP)        
	 * WHERE CLIENT = iClient AND SESSION = iSession AND       
	 * TYPE = iType AND STATE = iWhereState                   
	 * <p>     
	 * @param iClient - The Client name of concern    
	 * @param iSession - The session number of concern  
	 * @param iState - The state to set     
	 * @param iType - The TYPE to match   
	 * @param iWhereState - The state to test    
	 * @param iConn Connection to the database                     
	 * @return int - The number of rows updated 
	 */                     
	private int setStateCS(String iClient, int iSession, int iState, int iType,  
						   int iWhereState, Connection iConn) 
		throws SessionMonitorException
	{
                PreparedStatement stmt = null;
                StringBuffer query = null;
		String sql = null;
		int rowsUpdated = 0;

                try
                {
			query = new StringBuffer("UPDATE ");
			query.append(myOwnerName_);
			query.append(".SessionMonitor SET (STATE, UPDATETIME) = (");          	
			query.append(iState);
			query.append(",CURRENT TIMESTAMP) WHERE CLIENT = ? AND SESSION = ");
			query.append(iSession);
			query.append(" AND TYPE = ");          	
			query.append(iType);
			query.append(" AND STATE = ");          	
			query.append(iWhereState);          	
			sql = query.toString();
                       
			if (DSYUtilities.tracingSQL())
			{
			        DSYUtilities.traceSQL(dsyClassName_, "setStateCS", null, sql);
                        }
                   
                        stmt = iConn.prepareStatement(sql);
                        stmt.setString(1, iClient);
                        rowsUpdated = stmt.executeUpdate();
		}
                catch (SQLException e)
                {
                        throw new SessionMonitorException(sql);
                }
		finally
		{
                        release(stmt);
		}

		return rowsUpdated;
	}       
                           	

	/**
	* This method is used to set the state of all entries carrying the
	* the version number to the specified state
	*/
	private void setStateDV(int iVersion, int iState)
		throws SessionMonitorException {

		Connection conn = null;
		Statement stmt = null;
		String query = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();

			query =
				"UPDATE " + myOwnerName_ + ".SessionMonitor " +
				"SET (STATE, UPDATETIME) = " +
				"(" + String.valueOf( iState ) + ", CURRENT TIMESTAMP) " +
				"WHERE SWVER = " + String.valueOf( iVersion );

			if (DSYUtilities.tracingSQL())
			{
				 DSYUtilities.traceSQL(dsyClassName_, "setStateDV", null, query);
			}

			stmt.executeUpdate(query);
		} catch (SQLException e) 
			{throw new SessionMonitorException(query);} catch ( ConnectionPoolException e) 
			{throw new SessionMonitorException();} finally{
				releaseResources(conn, stmt);
			}
	}

	public static void shutdown()
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "shutdown", null);
		}

		while (!sMCollection_.isEmpty())
		{
			Enumeration enumeration = sMCollection_.elements();

			if (enumeration.hasMoreElements())
			{
				((RDbSessionMonitor)enumeration.nextElement()).invalidate();
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "shutdown", null);
		}
	}

	public static void shutdown(String dbName)
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "shutdown", new Object[]{dbName});
		}

		RDbSessionMonitor rsm = (RDbSessionMonitor)sMCollection_.get(dbName);

		if (rsm != null)
		{
			rsm.invalidate();
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "shutdown", null);
		}
	}

	/**
	 * This method is used to update version of an entry
	 * @param  iClient - The Client name of concern
	 * @param  iSession - The session number of concern
	 * @param  iVersion - The version to set
	 */
	void updateRegistering(String iClient, int iSession, int iVersion, int iSMType)
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "updateRegistering",new Object[]{ iClient,new Integer( iSession ),new Integer( iVersion ) } );

		Connection conn = null;
		Statement stmt = null;
		String query = null;

		try {
			conn = getConnection();
			updateRegistering(iClient, iSession, iVersion, iSMType, conn);
		} catch (ConnectionPoolException e)
			{throw new SessionMonitorException();} finally
				{release(conn);}

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "updateRegistering", null );
	}

	/**
	* This method is used to update version of an entry
	* @param  iClient - The Client name of concern
	* @param  iSession - The session number of concern
	* @param  iVersion - The version to set
	*/
	void updateRegistering( String iClient, int iSession, int iVersion, int iSMType, Connection iConn )
		throws SessionMonitorException {

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry( dsyClassName_, "updateRegistering",new Object[]{ iClient,new Integer( iSession ),new Integer( iVersion ) } );

		PreparedStatement stmt = null;
		String query = null;

		try {
			query =
			"UPDATE " + myOwnerName_ + ".SessionMonitor " +
			                 " SET SWVER =" + iVersion  + " WHERE " +
				                 " CLIENT = ? AND" +
				                 " SESSION =" + iSession + " AND " +
				                 " TYPE = " + String.valueOf(iSMType);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "updateRegistering", null, query);
			}

			stmt = iConn.prepareStatement(query);
			stmt.setString(1, iClient);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e)
			{throw new SessionMonitorException (query);} finally
				{release(stmt);}

		if( DSYUtilities.tracingExit() )
			DSYUtilities.traceExit( dsyClassName_, "updateRegistering", null );
	}

	/**
	* This method is used to check if an table subscription was building message when thread was lost.
	* @param  None
	*/
	boolean wasBuildingMessage() throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "wasBuildingMessage", null);
		}

		return !getMsgIdsForState( BUILDING_MESSAGE ).isEmpty();
	}

	/**
	 * This method is used to check if an entry was MovingResultsToOutputTable and
	 * for some reason was not completed
	 * @param  None
	 */
	boolean wasMovingResultsToOutputTable() throws SessionMonitorException
	{
		if( DSYUtilities.tracingEntry() ) {
			DSYUtilities.traceEntry( dsyClassName_, "wasMovingResultsToOutputTable", null );
		}

		return !getMsgIdsForState( MOVING_RESULTS_TO_OUTPUT_TABLE ).isEmpty();
	}

	/**
	* This method is used to check if an entry was Registering and for some reason was not completed
	* @param  None
	*/
	boolean wasRegistering() throws SessionMonitorException
	{
		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "wasRegistering", null );

		return !getMsgIdsForState( REGISTERING ).isEmpty();
	}

	/**
	* This method is used to check if an entry was SessionCancellationHandling 
	* and for some reason was not completed.  
	* @param  None
	*/
	boolean wasSessionCancellationHandling() throws SessionMonitorException {
		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "wasSessionCancellationHandling", null );

		return !getMsgIdsForState( SESSION_CANCELLATION_HANDLING ).isEmpty();
	}

	/**
	* This method is used to check if an entry was Staging 
	* and for some reason was not completed.  
	* @param  None
	*/
	boolean wasStaging() throws SessionMonitorException {
		if( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( dsyClassName_, "wasStaging", null );

		return !getMsgIdsForState( STAGING ).isEmpty();
	}
}
