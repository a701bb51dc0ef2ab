/*
 * Tracks per-client sync sessions in a SESSIONMONITOR table on each mirror database, along with a
 * TABLESUFFIX table of per-table suffixes and a REPLICATIONSTATE row, through one monitor object
 * per mirror. A static registry maps database names to monitors. getInstance and
 * ensureSessionMonitors create and register monitors lazily, add replaces an older monitor, and
 * invalidate shuts its pool and removes it. Instance methods either borrow a pooled connection or
 * use the caller's, run one statement, and release whatever they borrowed in finally blocks. A
 * session row moves through numbered states by guarded or unguarded UPDATEs keyed by client,
 * session and row TYPE. main is a standalone migration that moves rows from the older dsyctldb
 * tables into each mirror and then adds the TYPE column.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.adapter.rdb.QSSessionMonitorEntry;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.MsgId;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one mirror database: it owns that database's connection pool, its
 * RDbReplicationState and a cache of TableMapper objects loaded from TABLESUFFIX. Static state
 * (owner schema, registry, state strings) is shared by all instances and is set up by
 * initializeStatic when the class loads.
 */
public class RDbSessionMonitor implements AdapterConst
{
    public static final String copyrightNotice =
        "Licensed Materials - Property of Northwind " +
        "(c) Copyright Northwind Corp. 1999, 2003     All Rights Reserved.  " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Northwind Corp.";
    
    /**
     * Class label passed as the first argument of every trace call in this file.
     */
    private static String dsyClassName_ = "RDbSessionMonitor";
    /**
     * Source of the database name that getDbName returns and the registry uses as its key. Set by
     * the constructor and cleared by invalidate, after which getDbName returns null.
     */
    private RDbInfo myDbInfo_ = null;
    /**
     * Recreated by every initialize call with this monitor as its owner, and cleared by
     * invalidate.
     */
    private RDbReplicationState repState_ = null;
    /**
     * Pool for this mirror. initialize creates it only when it is null, so a recover that could
     * not discard the old pool keeps reusing it. invalidate shuts it down and sets it to null,
     * after which getConnection cannot be used.
     */
    private ConnectionPool myConnPool_ = null;
    /**
     * Schema qualifier prefixed to every table name in the SQL built here. initializeStatic sets
     * it to DSY, so queries read, for example, DSY.SessionMonitor.
     */
    private static String myOwnerName_;
    /**
     * True after initialize succeeds and false after invalidate; isValid reports it.
     */
    private boolean valid_;
    /**
     * Cache of TableMapper objects keyed by TableMapper.getKey(). refreshTableMappers replaces the
     * whole map, saveTableMapper and deleteTableMapper keep it in step with TABLESUFFIX, and
     * invalidate sets it to null.
     */
    private Map myTableMappers_ = new HashMap();
	/**
	 * Registry from database name (RDbInfo.getDatabase()) to its monitor. add puts entries,
	 * invalidate removes them, and the static query and cleanup methods iterate over its values.
	 */
	private static Map sMCollection_ = null;
	/**
	 * Maps Integer state codes to display strings for getClientStateStrings; filled by
	 * initClientStateStrings.
	 */
	private static Map clientStateStrings_ = null;

    
    /**
     * Session states stored in the STATE column. The numeric order matters: every state above
     * MESSAGE_QUEUED (STAGING 80, FLUSHIN_AFTER_STAGING 96, CONFIRM_STAGING 104, STAGING_COMPLETE
     * 112) is treated as a staging state by addSessionMonitorEntrySetType and migrateAddTypeCol.
     */
    static final int REGISTERING =                  0;
	static final int SESSION_CANCELLATION_HANDLING =	16;
	static final int MOVING_RESULTS_TO_OUTPUT_TABLE =	32;
    static final int BUILDING_MESSAGE =					48;
    static final int MESSAGE_QUEUED =					64;
	/**
	 * Same value, 64, as MESSAGE_QUEUED.
	 */
	static final int REFRESH_COMPLETED_STATE =			MESSAGE_QUEUED;
    static final int STAGING =							80;
    static final int FLUSHIN_AFTER_STAGING =            96;
    /**
     * CONFIRM_STAGING breaks the step of 16 with 104. That keeps it between 96 and 112, so it
     * still sorts after FLUSHIN_AFTER_STAGING and before STAGING_COMPLETE.
     */
    static final int CONFIRM_STAGING =					104;
    static final int STAGING_COMPLETE =					112;  // sync complete
	/**
	 * Same value, 112, as STAGING_COMPLETE.
	 */
	static final int SYNC_COMPLETED_STATE =				STAGING_COMPLETE;
	/**
	 * Same value, 16, as SESSION_CANCELLATION_HANDLING. setAborted writes it to the SPECIALACTION
	 * column, not to STATE.
	 */
	static final int ABORTED =							SESSION_CANCELLATION_HANDLING;

    /**
     * Column names of the mirror SessionMonitor table as used by the queries in this file.
     */
    static final String CLIENT =                        "CLIENT";
    static final String SESSION =                       "SESSION";
    static final String SWVER =                         "SWVER";
    static final String STATE =                         "STATE";
    static final String OP =                            "OP";
    static final String LASTMSG =                       "LASTMSG";
    static final String MIBENUM =                       "MIBENUM";
    static final String STARTTIME =                     "STARTTIME";
    static final String UPDATETIME =                    "UPDATETIME";
    static final String SPECIALACTION =                 "SPECIALACTION";
    static final String SUBSCRIPTION_ID =               "SUBSCRIPTION_ID";
    static final String MAXMSGSIZE =                    "MAXMSGSIZE";
    static final String CUMERRORTYPE =                  "CUMERRORTYPE";
    static final String CUMERROR =                      "CUMERROR";
    static final String CUMERROROP =                    "CUMERROROP";
    static final String TYPE =                          "TYPE";
    
    /**
     * SQL keyword returned by nullableSQLString for a null value, so a concatenated statement gets
     * an SQL NULL in that position.
     */
    public static final String NULL_SQL_STR =           "NULL";

    //  SessionMonitor row types (TYPE column in the sessionmonitor table).
    public static int TYPE_MESSAGE_BUILDING =           0;
    /**
     * Row types in the TYPE column. One client and session can have one row of each type. Setters
     * for message states filter on TYPE 0 and setters for staging states filter on TYPE 1, so a
     * state change on one row never touches the other.
     */
    public static int TYPE_STAGING =                    1;

    private static final String DEFAULT_GLOBAL_TABLESPACE = "USERSPACE1";
    private String myGlobalTablespaceString_ = " IN USERSPACE1";

    static {
        // Runs once when the class loads, so the registry, owner name and state strings exist
        // before any static method is called; an exception here is discarded.
        try {
            initializeStatic();
        }
        catch (Exception e) {
        }
    }

    /**
     * Opens the pool and replication state through initialize but does not register the monitor;
     * callers call add afterwards. A null iDbInfo makes initialize throw SessionMonitorException.
     */
    RDbSessionMonitor (RDbInfo iDbInfo) throws SessionMonitorException
    {
        myDbInfo_ = iDbInfo;
        initialize(myDbInfo_);
        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(dsyClassName_, new Object[]{iDbInfo});
    }
    
    /**
     * Registers this monitor under its database name. A monitor already registered under that name
     * is invalidated first, which shuts its pool and removes it, and this one is put in its place.
     * A monitor with no database name is not registered.
     */
    void add()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "add", null);
        String dbName = getDbName();
        if (dbName == null) {
            return;
        }
        
        // Replace any monitor already registered for this database.
        RDbSessionMonitor rsm = (RDbSessionMonitor)sMCollection_.get(dbName);
        if (rsm != null) {
            // invalidate also removes the old entry from sMCollection_, so the put below is a
            // fresh insert.
            rsm.invalidate();		// shutdown sessionmonitor.
        }
        
        // register the new one 
        sMCollection_.put(dbName, this);
    }
    
    /**
     * Creates this mirror's SESSIONMONITOR, REPLICATIONSTATE and TABLESUFFIX tables if they are
     * missing, and seeds REPLICATIONSTATE with one row (SWVER 0, STATE REGISTERING). Tables that
     * already exist are left as they are, so calling it on an installed mirror changes nothing.
     * The caller's autocommit setting is restored on exit.
     */
    public void addDatabase(Connection iConn) throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "addDatabase", 
                                    new Object[]{iConn});
        Statement stmt = null;
        String query = null;
        boolean autoCommit = true;
        
        try {
            // Read before any change, so a failure here throws without touching the tables or the
            // autocommit setting.
            autoCommit = iConn.getAutoCommit();
        }
        catch (SQLException e) {
            throw new SessionMonitorException();
        }
        
        // Autocommit is turned off while the sessionmonitor tables are created.
        try {
            autoCommit = iConn.getAutoCommit();
            iConn.setAutoCommit(false);
            stmt = iConn.createStatement();
            query =
                "CREATE TABLE " + myOwnerName_ + ".SESSIONMONITOR(" +
                " CLIENT_NAME VARCHAR(254) NOT NULL ," +                
                " DEVICE_ID VARCHAR(56) NOT NULL ," +
                " SUBSCRIPTION_ID VARCHAR(26) NOT NULL, " +
                " SESSIONNUM INTEGER ," +
                " STATE INTEGER, " +
                " SWVer INTEGER, " +

                " PRIMARY KEY (DEVICE_ID, SUBSCRIPTION_ID))";
                
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
            // executeCreate reports whether the table was new, so ALTER ... VOLATILE runs only on
            // a freshly created SESSIONMONITOR.
            boolean smCreated = executeCreate(stmt, query);
            query = "ALTER TABLE " + myOwnerName_ + ".SESSIONMONITOR" + 
                    " VOLATILE";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
            if (smCreated)
                stmt.executeUpdate(query);
            query =
                "CREATE TABLE " + myOwnerName_ + ".REPLICATIONSTATE(" + 
                "SWVER INT NOT NULL," +
                "STATE INTEGER NOT NULL WITH DEFAULT," +
                "UPDATETIME TIMESTAMP NOT NULL WITH DEFAULT)";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
            // Remembered so the seed row is inserted only when REPLICATIONSTATE was just created.
            // On a second run the one existing row is left alone instead of gaining a duplicate.
            boolean repStateCreated = executeCreate(stmt, query);
            query =
                "CREATE TABLE " + myOwnerName_ + ".TABLESUFFIX(" +
                "SCHEMANAME VARCHAR(128) NOT NULL," +
                "MIRRORTBLNAME VARCHAR(128) NOT NULL," +
                "SUFFIX CHAR(16)," +
                "PRIMARY KEY(SCHEMANAME,MIRRORTBLNAME))";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
            executeCreate(stmt, query);
            // The creates are committed before the seed insert, so a failed insert rolls back only
            // the insert.
            iConn.commit();
            query =
                "INSERT INTO " + myOwnerName_ + ".REPLICATIONSTATE VALUES (" + 0 + "," +
                String.valueOf(REGISTERING) + "," +
                "CURRENT TIMESTAMP)"; 

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "addDatabase", null, query);
            if (repStateCreated)
                stmt.executeUpdate(query);
            iConn.commit();           
        }
        // A -601 SQLException (table already exists) is ignored.
        catch (SQLException e) {
            // Any other SQL error rolls back the open work and throws with the failing statement
            // text. An error from the rollback itself is dropped, so the original failure is the
            // one reported.
            if (e.getErrorCode() != -601) {
                try {
                    iConn.rollback();
                }
                catch (SQLException e1) {
                }
                throw new SessionMonitorException(query);
            }
        }
        finally {
            try {
                iConn.setAutoCommit(autoCommit);  // turn autocommit back on if it was on.
            }
            catch (SQLException e2) {
            }
            release(stmt);
            stmt = null;
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "addDatabase", null);
    }
    
    /**
     * Executes a CREATE statement, ignoring the error for an object that
     * already exists. Returns true if the object was created.
     */
    private static boolean executeCreate(Statement iStmt, String iQuery)
        throws SQLException
    {
        try {
            iStmt.executeUpdate(iQuery);
            return true;
        }
        catch (SQLException e) {
            // Returns false only for error -601. For example, on a second install CREATE TABLE ...
            // TABLESUFFIX fails with -601 and the method returns false instead of throwing; any
            // other error code propagates.
            if (e.getErrorCode() != -601) {
                throw e;
            }
            return false;
        }
    }

    /**
     * Borrows a pooled connection for the insert and returns it in finally, even when the insert
     * throws; a pool failure becomes SessionMonitorException.
     */
    void addRegistering(String iClient, int iSession, int iVersion, int iState,
                        int iOp, int iMibEnum, String iSubscriptionName, int iMaxMsgSize, int iSMType) throws SessionMonitorException
    {
        Connection conn = null;
        
        try {
            conn = getConnection();
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        
        try {
            addRegistering(iClient, iSession, iVersion, iState, iOp, iMibEnum,
                           iSubscriptionName, iMaxMsgSize,iSMType, conn);
        }
        finally {
            release(conn);
        }
    }

    void addRegistering(String iClient, int iSession, int iVersion, int iState,
                        int iOp, int iMibEnum, String iSubscriptionName, int iMaxMsgSize, int iSMType, Connection iConn) throws SessionMonitorException
    {

        String methodName = "addRegistering";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, 
                                    new Object [] {iClient, new
            Integer(iSession),
                                                       new Integer(iVersion),
                                                       iSubscriptionName,new
            Integer(iMaxMsgSize),
                                                       iConn});
        Statement stmt = null;
        String query = null;

        
        try {
            // Only the client name is a bound parameter; the numbers are inlined, and
            // SUBSCRIPTION_ID is the Domain id of the named subscription written as a hex literal.
            // For iSession 5 and iVersion 3 the values start (?, 5, 3, ... and STARTTIME and
            // UPDATETIME both get the current timestamp.
            query =
                "INSERT INTO " + myOwnerName_ + ".SessionMonitor " +
                "(CLIENT,SESSION,SWVER,STATE,OP,MIBENUM,STARTTIME," +
                "UPDATETIME,SUBSCRIPTION_ID,MAXMSGSIZE, TYPE) VALUES (?, " +
                String.valueOf(iSession) + ", " + String.valueOf(iVersion) + ", " +
                String.valueOf(iState) + ", " +
                String.valueOf(iOp) + ", " + String.valueOf(iMibEnum) + ", " +
                "CURRENT TIMESTAMP, " + "CURRENT TIMESTAMP, " +
                "x'" + ((Domain)MetaData.getSubByName(iSubscriptionName)).getId() + "', " +
                String.valueOf(iMaxMsgSize) + ", " + String.valueOf(iSMType)   + ")";
            // stmt holds the prepared statement so the finally block closes it on every path.
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(dsyClassName_, methodName, e);
            throw new SessionMonitorException(query);
        }
        finally {
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, methodName, null);
    }
    
    /**
     * Add a new SessionMonitorEntry using the data in the SME to this sm.
     * 
     * @param sme holds data for the entries to be added.
     * @param iConn connection over which the call will be made.
     * @throws SessionMonitorException for SQLException
     */
    private void addSessionMonitorEntry(QSSessionMonitorEntry sme,
                                        Connection iConn) throws SessionMonitorException
    {
        String methodName = "addSessionMonitorEntry";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] {sme, iConn});
        Statement stmt = null;
        String query = null;

        
        try {
            stmt = iConn.createStatement();
            // Inserts positionally, so the value order must match the column order of the mirror
            // SESSIONMONITOR table, ending with TYPE. String fields go through DSYUtilities.quote
            // or quoteId and then nullableSQLString. Both timestamps are reset to the current time
            // rather than copied from the entry.
            query = "INSERT INTO " + myOwnerName_ + ".SESSIONMONITOR VALUES('" + sme.getClient() + "'," + 
                String.valueOf(sme.getSession()) + "," + nullableSQLString(String.valueOf(sme.getSwver())) + "," + 
                String.valueOf(sme.getState()) + "," + String.valueOf(sme.getOp()) + "," + 
                nullableSQLString(String.valueOf(sme.getLastMsg())) + "," + String.valueOf(sme.getMibenum()) + "," + 
                "CURRENT TIMESTAMP,CURRENT TIMESTAMP," + 
                nullableSQLString(String.valueOf(sme.getSpecialAction())) + "," +
                nullableSQLString(DSYUtilities.quoteId(sme.getSubscriptionId(), true)) + "," +
                nullableSQLString(String.valueOf(sme.getMaxMsgSize())) + "," + 
                nullableSQLString(DSYUtilities.quote(sme.getCumErrorType(), true)) + "," + 
                nullableSQLString(DSYUtilities.quote(sme.getCumError(), true)) + "," + 
                nullableSQLString(DSYUtilities.quote(sme.getCumErrorOp(), true)) + "," +
                String.valueOf(sme.getType()) + ")";  
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
            stmt.executeUpdate(query);
        }
        catch (SQLException e) {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(dsyClassName_, methodName, e);
            throw new SessionMonitorException();
        }
        finally {
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, methodName, null);
    }
    /**
     * Add a new SessionMonitorEntry using the data in the SME to this sm,
     * marking entries past MESSAGE_QUEUED as staging entries.
     * 
     * @param sme holds data for the entries to be added.
     * @param iConn connection over which the call will be made.
     * @throws SessionMonitorException for SQLException
     */
    private void addSessionMonitorEntrySetType(QSSessionMonitorEntry sme,
                                        Connection iConn) throws SessionMonitorException
    {
        String methodName = "addSessionMonitorEntrySetType";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] {sme, iConn});
        
        // Mutates the entry before inserting it. For example, state 96 (FLUSHIN_AFTER_STAGING)
        // becomes TYPE 1, while state 64 (MESSAGE_QUEUED) keeps the entry's existing type, which
        // the dsyctldb read sets to 0.
        if (sme.getState() > MESSAGE_QUEUED)
            sme.setType(TYPE_STAGING);    
        
        addSessionMonitorEntry(sme, iConn);
    }
    /**
     * Proves the pool can hand out a connection by borrowing one and returning it at once; a
     * ConnectionPoolException from the borrow reaches the caller.
     */
    void checkConnection () throws ConnectionPoolException
    {
        Connection tConn = getConnection();  // okay if this throws CPE
        release(tConn);
    }
    
    /**
     * Static entry point that resolves the monitor through getInstance, which may create and
     * register one, and does nothing when the database is not a known mirror. The connection it
     * borrows is returned to that monitor's pool in finally.
     */
    static void deleteTableMapper(TableMapper iTableMapper)
        throws SessionMonitorException, SQLException
    {
        RDbSessionMonitor instance = getInstance(iTableMapper.getDatabaseName());
        if (instance != null) {
            Connection conn = null;
            try {
                conn = instance.getConnection();
            } catch (ConnectionPoolException e) {
                throw new SessionMonitorException();
            }
            try {
                instance.deleteTableMapper(iTableMapper, conn);
            } finally {
                instance.release(conn);
            }
        }
    }
    void deleteTableMapper (TableMapper iTableMapper, Connection iConn)
        throws SessionMonitorException
    {        
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "deleteTableMapper",
                                    new Object []{iTableMapper, iConn});
        // Short-circuit order: when the mapper was cached, its removal is enough to proceed and no
        // existence query runs. Otherwise TABLESUFFIX is checked, so a row written elsewhere can
        // still be deleted. When neither holds, no SQL is run.
        if (myTableMappers_.remove(iTableMapper.getKey()) != null || tableMapperExists(iTableMapper, iConn)) {        
            Statement stmt = null;
            String query = null;
            try {
                stmt = iConn.createStatement();
                query =
                    "DELETE FROM " + myOwnerName_ + ".TableSuffix " +
                    "WHERE SCHEMANAME = '" + iTableMapper.getSchemaName() + "' " +
                    "AND MIRRORTBLNAME = '" + iTableMapper.getMirrorTableName() + "' ";
                if (DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL(dsyClassName_, "deleteTableMapper",
                                          null, query);
                stmt.executeUpdate(query);
            } catch (SQLException e) {
                throw new SessionMonitorException(query);
            }
            finally {
                release(stmt);
            }
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "deleteTableMapper", null);
    }
    
    /**
     * Drop the dsyctldb sessionmonitor (and related) tables.
     *
     * @param iConn a connection to dsyctldb over which to perform the actions.
     *
     * @throws SessionMonitorException if there are SQLExceptions.
     */
     private static void dropDsyctldbSessionMonitorTables(Connection iConn)
        throws SessionMonitorException
    {
        // Drops SESSIONMONITOR, OPENSTAGINGSWVER and TABLESUFFIX from dsyctldb in one transaction.
        // The commit happens here only when the caller had autocommit on; with it off, the drops
        // remain in the caller's open transaction. Any failure rolls back all three drops.
        String methodName = "dropDsyctldbSessionMonitorTables";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName,
                                    new Object[]{iConn});
        Statement stmt = null;
        String query = null;
        boolean autoCommit = true;

        try {
            autoCommit = iConn.getAutoCommit();
        } catch (SQLException e) {
            throw new SessionMonitorException();
        }

        try {
            // Autocommit is switched off so the three drops succeed or fail together.
            iConn.setAutoCommit(false);
            stmt = iConn.createStatement();
            query = "DROP TABLE " + myOwnerName_ + ".SESSIONMONITOR";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
            stmt.executeUpdate(query);
            query = "DROP TABLE " + myOwnerName_ + ".OPENSTAGINGSWVER";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
            stmt.executeUpdate(query);
            query = "DROP TABLE " + myOwnerName_ + ".TABLESUFFIX";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
            stmt.executeUpdate(query);
            if (autoCommit)
                iConn.commit();
        } catch (SQLException e) {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(dsyClassName_, methodName, e);
            try {
                iConn.rollback();
            } catch (Exception e1) {
            }
            throw new SessionMonitorException(query);
        }
        finally {
            try {
                iConn.setAutoCommit(autoCommit);  // turn autocommit back on if it was on.
            } catch (Exception e1) {
            }
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, methodName, null);
    }

    /**
     * See if the sessionmonitor and related table exist on dsyctldb.
     * This is used for migration.
     *
     * @param iConn connection on which to execute this call.
     *
     * @return true if the dsyctldb sessionmonitor table exists, else false.
     *
     * @throws SessionMonitorException if there is any sql problem.
     */
    static boolean dsyctldbSessionMonitorExists(Connection iConn)
        throws SessionMonitorException
    {
        String methodName = "dsyctldbSessionMonitorExists";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName,
                                    new Object[]{iConn});
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        // Starts true: any successful query counts as existence, and only error -204 turns it
        // false. The row count itself is never read.
        boolean ret = true;

        try {
            stmt = iConn.createStatement();

            query = "SELECT COUNT(*) FROM " + myOwnerName_ +
                ".OPENSTAGINGSWVER";
            rs = stmt.executeQuery(query);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
        }
        // A -204 SQLException (table not found) is used to determine its non-existence.
        catch (SQLException e) {
            if (e.getErrorCode() != -204) {          
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(dsyClassName_, methodName, e);
                throw new SessionMonitorException();
            }
            else {
                ret = false;
            }
        }
        finally {
            release(rs);
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, methodName,
                                   new Object[]{new Boolean(ret)});
        return ret;
    }
    /**
     * Creates and registers a monitor for each mirror in use that has none yet. Monitors already
     * registered are kept, unlike refreshSessionMonitors, which replaces all of them. A failure to
     * create one stops the loop with an exception.
     */
    private static void ensureSessionMonitors() throws SessionMonitorException, SQLException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "ensureSessionMonitors", null);
		
		// iterate over mirrors and create sessionmonitors as needed.
		List rDbInfoVect = MetaData.getMirrorsInUse();
		Iterator dbInfos = rDbInfoVect.iterator();
		
		while (dbInfos.hasNext())
		{
			RDbInfo info = (RDbInfo)dbInfos.next();
			// The containment test uses the same key, RDbInfo.getDatabase(), that add registers
			// under, so a mirror that is already present is skipped.
			if ( info.isMirror() && !(sMCollection_.containsKey(info.getDatabase())) )
			{
				RDbSessionMonitor rSM = new RDbSessionMonitor(info);
				rSM.add();
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(dsyClassName_, "ensureSessionMonitors", null);
	}
    /**
     * Get all QSSessionMonitorEntry's in all known RDbSessionMonitor's. 
     * 
     * @return a non-null list holding all entries found.
     */
    static List getAllSessionMonitorEntries() throws SessionMonitorException
    {   
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getAllSessionMonitorEntries", null);
		
        // Each registered monitor appends its rows to the shared list. Databases are visited in
        // HashMap order, so entries are grouped by database in no fixed order, and the first
        // failing database ends the call with an exception.
        List result = new ArrayList();

        Iterator sMs = sMCollection_.values().iterator();

        while (sMs.hasNext())
        {
            ((RDbSessionMonitor)sMs.next()).getSessionMonitorEntries(result);
        }
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(dsyClassName_, "getAllSessionMonitorEntries",
					new Object[]{result});
		
        return result;
    }
    
    /**
     * Get all QSSessionMonitorEntry's in all known RDbSessionMonitor's,
     * ordered by client, then session, then state. 
     * 
     * @return a non-null list holding all entries found.
     */
    static List getAllSessionMonitorEntriesOrderedByClientSessionState() throws SessionMonitorException
    {   
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getAllSessionMonitorEntriesOrderedByClientSessionState", null);
		
        // The ordering by client, session and state holds only within each database's group; the
        // groups themselves follow HashMap order.
        List result = new ArrayList();

        Iterator sMs = sMCollection_.values().iterator();

        while (sMs.hasNext())
        {
            ((RDbSessionMonitor)sMs.next()).getSessionMonitorEntriesOrderedByClientSessionState(result);
        }
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(dsyClassName_, "getAllSessionMonitorEntriesOrderedByClientSessionState",
					new Object[]{result});
		
        return result;
    }
    
    /**
     * Borrows a connection for the lookup and returns it in finally; a pool failure becomes
     * SessionMonitorException.
     */
    int getClientSessionSWVer(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getClientSessionSWVer",
                                    new Object [] {iClient, new Integer(iSession)});
        Connection conn = null;
        int tSWVer = 0;

        try {
            conn = getConnection();        
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        try {
            tSWVer = getClientSessionSWVer(iClient, iSession, conn);
        }
        finally {
            release(conn);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getClientSessionSWVer", 
                                   new Object[]{new Integer(tSWVer)});
        return tSWVer;
    }
    /**
     * Matches every TYPE row of the client and session. When both a message-building and a staging
     * row exist, the SWVER of whichever row the cursor returns last wins; with no matching row the
     * result is 0.
     */
    int getClientSessionSWVer(String iClient, int iSession, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getClientSessionSWVer",
                                    new Object [] {iClient, new Integer(iSession)});
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        int tSWVer = 0;
        
        try {
            query =
                "SELECT SWVer FROM " + myOwnerName_ + ".SessionMonitor WHERE " +
                "CLIENT = ? AND " +
                "SESSION = " + String.valueOf(iSession);
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getClientSessionSWVer", null, query);
            rs = ps.executeQuery();
            while (rs.next()) {
                tSWVer = rs.getInt("SWVer");
            }
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(rs);
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getClientSessionSWVer", 
                                   new Object[]{new Integer(tSWVer)});
        return tSWVer;
    }

	/**
	 * Return a list of String[3] {<Clientstatus>,<session number>,<subscription_name>}.
	 * 
	 * @param iDevice device whose session states are listed
	 * @return list of String[3] entries collected from all session monitors
	 */
	public static List getClientStateStrings(Device iDevice)
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getClientStateStrings",
					new Object [] {iDevice});
		
		List result = new ArrayList();

		// Builds the client key as device type, underscore, device id; for example type X and id 7
		// give X_7. The key is matched against DEVICE_ID in each mirror.
		String tClient = iDevice.getType() + "_" + ((Domain)iDevice).getId();

        // Every registered monitor contributes. The helper swallows SQL and pool errors, so a
        // database that cannot be read adds nothing instead of failing the call.
        Iterator sMs = sMCollection_.values().iterator();
        while (sMs.hasNext())
        {
            ((RDbSessionMonitor)sMs.next()).getClientStateStrings(tClient, result);
        }
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(dsyClassName_, "getClientStateStrings",
					new Object[]{result});
		
        return result;
	}
	/**
	 * Appends one String[3] per matching row to iResult. The connection is borrowed from this
	 * monitor's pool, and both it and the statement are returned in finally, even when an error is
	 * swallowed.
	 */
	private void getClientStateStrings(String iClient, List iResult)
	{        
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getClientStateStrings",
					new Object [] {iClient, iResult});
        
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();
            query =
                "SELECT STATE,SESSIONNUM,SUBSCRIPTION_ID FROM " + myOwnerName_ +
                ".SessionMonitor WHERE DEVICE_ID = ?";
            PreparedStatement ps = conn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getClientStateStrings", null, query);
            rs = ps.executeQuery();
            while (rs.next())
            {
            	String[] resultArray = new String[3];
                // A state with no entry in clientStateStrings_ puts null in position 0 of the
                // array.
                resultArray[0] = (String)clientStateStrings_.get(new Integer(rs.getInt(1)));
                resultArray[1] = rs.getString(2);
            	// The stored SUBSCRIPTION_ID is turned back into the subscription's name through
            	// MetaData.getSubById.
            	resultArray[2] = 
            			((Domain)MetaData.getSubById(rs.getString(3))).getName();
            	iResult.add(resultArray);
            }
        }
        catch(SQLException e)
        {
        }
        catch (ConnectionPoolException e)
        {
        }
        finally
        {
            release(rs);
            releaseResources(conn, stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getClientStateStrings",
                                   new Object[]{iResult});
	}
    /**
     * Uses the pool's getConnectionHP. After invalidate the pool is null, so an invalidated
     * monitor cannot hand out connections.
     */
    private Connection getConnection() throws ConnectionPoolException
    {       
        return myConnPool_.getConnectionHP();
    }
    /**
     * Null when the monitor has no RDbInfo, which is the case after invalidate; add uses this null
     * to skip registration.
     */
    String getDbName()
    {
        if (myDbInfo_ == null) {
            return null;
        }
        return myDbInfo_.getDatabase();
    }
    // Get this database's entries from the dsyctldb sessionmonitor table
    // (the form of the table with a DBNAME column).  Used for migration only.
    List getDsyctldbSessionMonitorEntries(Connection iConn)
        throws SessionMonitorException
    {
        // Reads only this database's rows from the older dsyctldb table, filtered by DBNAME. The
        // column list is aliased so the result has the same column names as the mirror table,
        // letting the QSSessionMonitorEntry constructor read both kinds of row.
        String methodName = "getDsyctldbSessionMonitorEntries";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] {iConn});
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        List result = new ArrayList();
        String dbName = getDbName();

        try {
            stmt = iConn.createStatement();
            // MSGDEFERTIME is read as STARTTIME and TYPE is always 0.
            query =
                "SELECT CLIENT,SESSION,SWVER,STATE,OP,LASTMSG,MIBENUM," +
                "MSGDEFERTIME AS STARTTIME," +
                "UPDATETIME,SPECIALACTION,SUBSCRIPTION_ID,MAXMSGSIZE," +
                "CUMERRORTYPE,CUMERROR,CUMERROROP," +
                "CAST(0 AS INT) AS TYPE" +
                " FROM " +
                myOwnerName_ + ".SESSIONMONITOR " +
                "WHERE DBNAME = '" + dbName + "'";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                result.add(new QSSessionMonitorEntry(dbName, rs));
            }
        }
        catch (SQLException e) {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(dsyClassName_, methodName, e);
            throw new SessionMonitorException(query);
        }
        finally {
            release(rs);
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, methodName, 
                                   new Object[]{result});
        return result;
    }
    /**
     * Synchronized on the class so two callers cannot both create a monitor for the same database.
     * The name is first resolved through MetaData.getMirrorByName, and the registry is keyed by
     * the resolved getDatabase(). A null name, an unknown mirror or a creation failure gives null.
     */
    public static synchronized RDbSessionMonitor getInstance(String iDbName)
        throws SQLException
    {
        RDbSessionMonitor instance = null;
        if (iDbName != null) {
            RDbInfo dBInfo = MetaData.getMirrorByName(iDbName);
            if (dBInfo != null) {
                instance = (RDbSessionMonitor)sMCollection_.get(dBInfo.getDatabase());
            }
            // A missing monitor is created and registered here; a SessionMonitorException from the
            // constructor is traced and turned into a null result.
            if (instance == null && dBInfo != null) {
                try {
                    instance = new RDbSessionMonitor(dBInfo);
                    instance.add();
                } catch (SessionMonitorException e) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(dsyClassName_, "getInstance", e);
                    return null;
                }
            }
        }
        return instance;
    }
    /**
     * Same lookup pattern as getClientSessionSWVer but reading LASTMSG: rows of either TYPE match,
     * the last row read wins, and the default is 0.
     */
    int getLastMsg(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getLastMsg",
                                    new Object [] {iClient, new Integer(iSession)});
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        int tLastMsg = 0;
        
        try {
            conn = getConnection();
            query =
                "SELECT LASTMSG FROM " + myOwnerName_ + ".SessionMonitor WHERE " +
                "CLIENT = ? AND " +
                "SESSION = " + String.valueOf(iSession);
            PreparedStatement ps = conn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getLastMsg", null, query);
            rs = ps.executeQuery();
            while (rs.next()) {
                tLastMsg = rs.getInt("LASTMSG");
            }
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            release(rs);
            releaseResources(conn, stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getLastMsg",
                                   new Object[]{new Integer(tLastMsg)});
        return tLastMsg;
    }
    
    List getMsgIdsForMovingResultsToOutputTable() throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForMovingResultsToOutputTable",
				                                                    null);
        
        return getMsgIdsForState(MOVING_RESULTS_TO_OUTPUT_TABLE);
    }
    List getMsgIdsForMsgBuild() throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForMsgBuild", null);

        return getMsgIdsForState(BUILDING_MESSAGE);
    }
    /**
     * Runs the same query as getMsgIdsForState(MESSAGE_QUEUED) and builds the same list.
     */
    List getMsgIdsForMsgQueued() throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForMsgQueued", null);
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        List tMsgIds = new ArrayList();
        
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            query =
                "SELECT CLIENT, SESSION FROM " + myOwnerName_ + ".SessionMonitor " +                
                "WHERE STATE = " + String.valueOf(MESSAGE_QUEUED);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getMsgIdsForMsgQueued", null, query);
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                tMsgIds.add(new MsgId(rs.getString("Client"),
                                        rs.getInt("Session")));
            }
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            release(rs);
            releaseResources(conn, stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getMsgIdsForMsgQueued",
                                   new Object[]{tMsgIds});
        return tMsgIds;
    }

    List getMsgIdsForRegistering() throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForRegistering", null);
		
        return getMsgIdsForState(REGISTERING);
    }

	List getMsgIdsForSessionCancellationHandling() throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForSessionCancellationHandling", null);
		
        return getMsgIdsForState(SESSION_CANCELLATION_HANDLING);
	}

    List getMsgIdsForStaging() throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForStaging", null);
		
        return getMsgIdsForState(STAGING);
    }
    /**
     * Adds one MsgId per matching row, so a client and session whose rows of both TYPEs are in
     * iState appear twice. An empty list means no row is in that state.
     */
    List getMsgIdsForState(int iState) throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsForState",
                                    new Object[] {new Integer(iState)});
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        List tMsgIds = new ArrayList();
        
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            query =
                "SELECT CLIENT, SESSION FROM " + myOwnerName_ + ".SessionMonitor " +                
                "WHERE STATE = " + String.valueOf(iState);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getMsgIdsForState", null, query);
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                tMsgIds.add(new MsgId(rs.getString("Client"),
                                        rs.getInt("Session")));
            }
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            release(rs);
            releaseResources(conn, stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getMsgIdsForState",
                                   new Object[]{tMsgIds});
        return tMsgIds;
    }
	
	List getMsgIdsOlderThan(int iHours) throws SessionMonitorException
	{
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getMsgIdsOlderThan",
                                    new Object[] {new Integer(iHours)});
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        List tMsgIds = new ArrayList();
        
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            // Age is measured from UPDATETIME, which the state, last-message and special-action
            // setters refresh but updateRegistering and setCumulativeError do not. For iHours 24
            // the predicate is UPDATETIME < CURRENT TIMESTAMP - 24 HOURS.
            query =
                "SELECT CLIENT, SESSION FROM " + myOwnerName_ + ".SessionMonitor " +                
                "WHERE UPDATETIME < CURRENT TIMESTAMP - " + 
				String.valueOf(iHours) + " HOURS";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getMsgIdsOlderThan", null, query);
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                tMsgIds.add(new MsgId(rs.getString("Client"),
                                        rs.getInt("Session")));
            }
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            release(rs);
            releaseResources(conn, stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getMsgIdsOlderThan",
                                   new Object[]{tMsgIds});
        return tMsgIds;
	}
    
    /**
     * Borrows its own connection through getClientSessionSWVer; the second overload reuses the
     * caller's connection instead.
     */
    int getMsgIdSWVer(MsgId iMsgId) throws SessionMonitorException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"getMsgIdSWVer",
				new Object[] {iMsgId});
        
        return getClientSessionSWVer(iMsgId.getClient(), iMsgId.getSession());
    }
    int getMsgIdSWVer(MsgId iMsgId, Connection iConn)
        throws SessionMonitorException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"getMsgIdSWVer",
				new Object[] {iMsgId});
        
        return getClientSessionSWVer(iMsgId.getClient(), 
                                     iMsgId.getSession(), iConn);
    }
    
    /**
     * Null once the monitor has been invalidated.
     */
    RDbReplicationState getRDbReplicationStateInstance()
    {                
        return repState_;
    }

    /**
     * Goes through getInstance, so asking about a mirror without a registered monitor creates one.
     * Returns null when the name does not resolve to a mirror or creation fails.
     */
    static RDbReplicationState getRDbReplicationStateInstance(String iDbName)
    throws SQLException
    {
        RDbSessionMonitor instance = getInstance(iDbName);
        if (instance == null) {
            return null;
        }
        return instance.getRDbReplicationStateInstance();
    }

    /**
     * Get the QSSessionMonitorEntry's (QSSM rows) associated with the indicated 
     * dbname (mirror name).  Note that this only makes sense for a 
     * dbname (mirror name) and not a client id.
     * 
     * @param iDbName name of the RDb (mirror name)
     * @return collected entries or null if mirror name not found . 
     */
    static List getSessionMonitorEntries(String iDbName)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntries", new Object[]{iDbName});
        }
        // Looks only in the registry and never creates a monitor, unlike getInstance; iDbName must
        // equal the registered getDatabase() value.
        RDbSessionMonitor sM = (RDbSessionMonitor)sMCollection_.get(iDbName);
        if (sM == null)
        {
            return null;
        }

        List results = new ArrayList();
        sM.getSessionMonitorEntries(results);

        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "getSessionMonitorEntries", new Object[]{results});
        }
        return results;
    }
    /**
     * Appends every row of this database's table to iResults, each tagged with getDbName();
     * entries already in the list are kept.
     */
    void getSessionMonitorEntries(List iResults)
    throws SessionMonitorException
    {
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntries",
                                    new Object[] {iResults});
        
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        
        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            query = "SELECT * FROM " + myOwnerName_ + ".SessionMonitor ";
            if (DSYUtilities.tracingSQL())
            {
                DSYUtilities.traceSQL(dsyClassName_,
                            "getAllSessionMonitorEntries", null, query);
            }
            
            rs = stmt.executeQuery(query);
            while(rs.next())
            {
                iResults.add(new QSSessionMonitorEntry(getDbName(), rs));
            }
        }
        catch(SQLException e)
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
            DSYUtilities.traceExit(dsyClassName_,
                                   "getSessionMonitorEntries", null);
    }

	/**
	 * Get the QSSessionMonitorEntry's (QSSM rows) associated with the indicated 
	 * dbname (mirror name).  Note that this only makes sense for a 
	 * dbname (mirror name) and not a client id.
	 * 
	 * The results are ordered by client, then session, then state.
	 * 
	 * @param iDbName name of the RDb (mirror name)
	 * @return collected entries or null if mirror name not found . 
	 */
	static List getSessionMonitorEntriesOrderedByClientSessionState(String iDbName)
	throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
		{
		    DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", new Object[]{iDbName});
		}
		// Same registry-only lookup as getSessionMonitorEntries(String): null when no monitor is
		// registered under iDbName.
		RDbSessionMonitor sM = (RDbSessionMonitor)sMCollection_.get(iDbName);
		if (sM == null) {
		    return null;
		}

		List results = new ArrayList();
		sM.getSessionMonitorEntriesOrderedByClientSessionState(results);

		if (DSYUtilities.tracingExit())
		{
		    DSYUtilities.traceExit(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", new Object[]{results});
		}
		return results;
	}

	/**
	 * Collect the QSSessionMonitorEntry's (QSSM rows) of this database's
	 * sessionmonitor table, ordered by client, then session, then state.
	 * 
     * @param iResults place in which to collect the entries.
	 * @throws SessionMonitorException on errors fetching from the sessionmonitor
	 *                                 table.
	 */
	void getSessionMonitorEntriesOrderedByClientSessionState(List iResults) throws SessionMonitorException
	{
		if(DSYUtilities.tracingEntry())
		    DSYUtilities.traceEntry(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState",
		                            new Object[] {iResults});
		
		Connection conn = null;
		Statement stmt = null;
		String query = null;
		ResultSet rs = null;
		
		try
		{
		    conn = getConnection();
		    stmt = conn.createStatement();
		    query = "SELECT * FROM " + myOwnerName_ + ".SessionMonitor " +
                    "ORDER BY CLIENT, SESSION, STATE ASC "; 
		    if (DSYUtilities.tracingSQL())
		    {
		        DSYUtilities.traceSQL(dsyClassName_,
		                    "getAllSessionMonitorEntriesOrderedByClientSessinState", null, query);
		    }
		    
		    rs = stmt.executeQuery(query);
		    while(rs.next())
		    {
		        iResults.add(new QSSessionMonitorEntry(getDbName(), rs));
		    }
		}
		catch(SQLException e)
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
		    DSYUtilities.traceExit(dsyClassName_, "getSessionMonitorEntriesOrderedByClientSessionState", null);
	}

    /**
     * Get a table mapper object associated with the indicated table
     * found in the database served by this object.  If no mapper is
     * found, even after refreshing, the result will be null.
     * 
     * @param iSchemaName schema of the mirror table
     * @param iMirrorName name of the mirror table
     * @return the table mapper, or null if none is found
     */
    TableMapper getTableMapper(String iSchemaName, String iMirrorName)
        throws SessionMonitorException
    {        
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "getTableMapper",
            		new Object[]{iSchemaName, iMirrorName});
        TableMapper ret = null;
      
        // The cache is loaded lazily on first use, and a miss forces one more full reload, so a
        // mapper saved elsewhere after the last load is still found. For example, an empty cache
        // with no matching row in the table causes two loads in one call.
        if (myTableMappers_.isEmpty()) 
        {
            refreshTableMappers();
        }
        // This mapper exists only to compute the lookup key, so the key format stays defined in
        // TableMapper.
        TableMapper tTableMapper = new TableMapper(getDbName(),
                                    iSchemaName, iMirrorName);
        ret = (TableMapper)myTableMappers_.get(tTableMapper.getKey());
        if (ret == null) 
        {
            // We may need to refresh the mappers in case a new subscription
            // has been dynamically added.
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(dsyClassName_, "getTableMapper",
                                       "A new table subscription may have been added dynamically.");

            // Reload all mappers, since existing ones may no longer exist.
            refreshTableMappers();

            ret = (TableMapper)myTableMappers_.get(tTableMapper.getKey());
            if (ret == null && DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(dsyClassName_, "getTableMapper",
                                       "The Table Mapper is null even after refreshing HashMap.");
            }
            
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "getTableMapper",
                                   new Object[]{ret});
        return ret;
    }

    // Static, so no session monitor instance is needed to get a table suffix;
    // the caller's connection is used.
    public static String getTableSuffix(MirrorTableInfo aTable, Connection iConn)
        throws SessionMonitorException
    {
        // TABLESUFFIX is keyed on schema and table name, so at most one row matches; the result is
        // null when none does. The result set is closed along with its statement in finally.
        String suffix = null;
        Statement stmt = null;
        String query = null;

        try {
            stmt = iConn.createStatement();

            // aTable must be a SubTable, since the target schema and table come from SubTable
            // methods.
            query = "SELECT suffix FROM " + myOwnerName_ + ".TABLESUFFIX " +
                    " WHERE SCHEMANAME = '" + ((SubTable)aTable).getTargetSchema() + "'" +
                    " AND MIRRORTBLNAME = '" + ((SubTable)aTable).getTargetTable() + "'";
            
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "getTableSuffix", null,
                                      query);
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                suffix = rs.getString(1);
            }               
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(stmt);
        }
        return suffix;
    }
    /**
     * Resolves or creates the monitor through getInstance; returns null when the database is not a
     * known mirror.
     */
    public static TableMapper getTableMapper(String iDbName, String iSchemaName,
                                             String iMirrorName)
        throws SessionMonitorException, SQLException
    {
        RDbSessionMonitor instance = getInstance(iDbName);
        if (instance == null) {
            return null;
        }
        return instance.getTableMapper(iSchemaName, iMirrorName);                
    }
    /**
     * REGISTERING gets pool string 104, STAGING_COMPLETE and SyncMonitor.ALL_DONE get 102, and
     * every other listed state gets 103. Keys are Integer objects, so getClientStateStrings can
     * look up with new Integer(state).
     */
    private static void initClientStateStrings()
    {
		clientStateStrings_ = new HashMap();
		clientStateStrings_.put(new Integer(REGISTERING),
								DSYStringPool.get(104));        
		clientStateStrings_.put(new Integer(SESSION_CANCELLATION_HANDLING),
								DSYStringPool.get(103));        
		clientStateStrings_.put(new Integer(MOVING_RESULTS_TO_OUTPUT_TABLE),
								DSYStringPool.get(103));        
		clientStateStrings_.put(new Integer(BUILDING_MESSAGE),
								DSYStringPool.get(103));        
		clientStateStrings_.put(new Integer(MESSAGE_QUEUED),
								DSYStringPool.get(103));        
		clientStateStrings_.put(new Integer(STAGING),
								DSYStringPool.get(103));        
		clientStateStrings_.put(new Integer(FLUSHIN_AFTER_STAGING),
								DSYStringPool.get(103));        
		clientStateStrings_.put(new Integer(CONFIRM_STAGING),
								DSYStringPool.get(103));
		clientStateStrings_.put(new Integer(STAGING_COMPLETE),
								DSYStringPool.get(102));        
		// the states of the current engine's sessions (com.ibm.db2ess.engines.SyncMonitor)
		clientStateStrings_.put(new Integer(SyncMonitor.MSG_DONE),
								DSYStringPool.get(103));
		clientStateStrings_.put(new Integer(SyncMonitor.ALL_DONE),
								DSYStringPool.get(102));
    }
    /**
     * Opens the pool only when there is none, builds a new RDbReplicationState on every call and
     * marks the monitor valid. A null RDbInfo throws, which includes a recover after invalidate.
     */
    public void initialize(RDbInfo iDbInfo)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "initialize", null);
        
        if (iDbInfo == null)
        {
            throw new SessionMonitorException();
        }
        if (myConnPool_ == null) 
        {
            String databaseName = iDbInfo.getDatabase();
            String user = iDbInfo.getUserid();
            String password = iDbInfo.getPassword();
            
            try
            {
                // A pool failure is rethrown as SessionMonitorException, leaving myConnPool_ null
                // and valid_ unchanged.
                myConnPool_ = new ConnectionPool("COM.ibm.db2.jdbc.app.DB2Driver",
                                                 databaseName, user, password, 1);
            }
            catch (ConnectionPoolException e)
            {
                throw new SessionMonitorException();
            }
        }
        repState_ = new RDbReplicationState(this);
        valid_ = true;
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "initialize", null);
    }


    /**
     * Replaces the registry with an empty map; monitors held by the old map are dropped without
     * being invalidated.
     */
    public static void initializeStatic() throws SessionMonitorException
    {
        myOwnerName_ = "DSY";
        sMCollection_ = new HashMap();
		initClientStateStrings();

    }
    /**
     * Invalidate the RDbSessionMonitor and all associated data.
     */
    
    public void invalidate()
    {
        // Marks the monitor invalid first, then shuts the pool, clears the cached state and
        // finally removes it from the registry.
        valid_ = false;
        
        // shutdown the conn pool
        if (myConnPool_ != null)
        {
            myConnPool_.shutdown();
            myConnPool_ = null;
        }
        
        // The name must be read before myDbInfo_ is cleared, since getDbName derives it from
        // myDbInfo_.
        String tDbName = getDbName();
        myDbInfo_ = null;
        repState_ = null;
        // The mappers are cleared and the map is set to null, so getTableMapper and
        // saveTableMapper cannot be used on an invalidated monitor.
        myTableMappers_.clear();        
        myTableMappers_ = null;
        // Removes whatever is registered under this name; add relies on this when it replaces an
        // older monitor.
        sMCollection_.remove(tDbName);
    }
    public boolean isValid()
    {
        return valid_;
    }
    /**
     * Standalone migration entry point that expects exactly one argument, the path of a status
     * file. It moves any rows still in the dsyctldb tables into each mirror, adds the TYPE column
     * to every mirror's table, and writes a status line. It exits with 0 on success and 1 on any
     * failure.
     */
    public static void main(String[] args) throws SQLException
    {
        // expect a file name to write status to when we are done.
        if (args.length != 1) {
            System.exit(1);
        }

        File logFile = null;
        FileWriter log = null;
        
        try {
            logFile = new File(args[0]);
            log = new FileWriter(logFile);
        }
        catch (Exception e) {
            System.exit(1);
        }

        ConnectionPool ctlConnPool = null;
        Connection ctlConn = null;
        // The mirror list is read once and used for both passes below.
        List rDbInfoVect = MetaData.getMirrorsInUse();
        try {
            ctlConnPool =
                new ConnectionPool("COM.ibm.db2.jdbc.app.DB2Driver", DSYDatabase.getDatabase(),
                                   DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword(), 1);
            ctlConn = ctlConnPool.getConnectionHP();
            // The transfer from dsyctldb runs only while its tables are still there, so running
            // the tool again skips it.
            if (dsyctldbSessionMonitorExists(ctlConn)) {
                // migrate and drop the older dsyctldb sessionmonitor table.

                Iterator dbInfos = rDbInfoVect.iterator();
                while (dbInfos.hasNext()) {
                    RDbInfo info = (RDbInfo)dbInfos.next();
                    if (info.isMirror()) {
                        RDbSessionMonitor rSM = getInstance(info.getDatabase());
                    
                        // getInstance may create and register the monitor here, which opens that
                        // mirror's pool before migrate borrows from it.
                        rSM.migrate(ctlConn);
                    }
                }

                // this also drops .OPENSTAGINGSWVER, so migrate first.
                dropDsyctldbSessionMonitorTables(ctlConn);
            }

            // Add the TYPE column to each mirror's sessionmonitor table.
            Iterator dbInfos = rDbInfoVect.iterator();

            // Runs for every mirror whether or not a transfer took place; migrateAddTypeCol itself
            // checks whether the column already exists.
            while (dbInfos.hasNext()) {
                RDbInfo info = (RDbInfo)dbInfos.next();
                if (info.isMirror()) {
                    RDbSessionMonitor rSM = getInstance(info.getDatabase());
                    
                    rSM.migrateAddTypeCol(log);
                }
            }	
            // Success text for the status file; the catch block writes error and the exception
            // text instead.
            log.write("dsyctltblmove migration ok");
            log.flush();
            log.close();
        }
        catch (Exception e) {
            try {
                DSYUtilities.traceException("RDBSessionMonitor", "main", e);                
                log.write(" error " + e.toString());
                log.flush();
                log.close();
            }
            catch (Exception e2) {
                DSYUtilities.traceException("RDBSessionMonitor", "main", e2);
            }
            System.exit(1);
        }
        finally {
            // On a failure, System.exit(1) in the catch block ends the JVM before this block runs,
            // so the release happens on the success path.
            ctlConnPool.releaseConnection(ctlConn);
        }
        System.exit(0);
    }

    /**
     * Perform migration of this database's data in the dsyctldb sessionmonitor
     * and related tables (rows selected by DBNAME) to this database's
     * sessionmonitor and related tables.
     *
     * @param iConn connection to dsyctldb over which to perform the migration.
     * @throws Exception for any errors.
     */
    private void migrate(Connection iConn) throws Exception
    {
        // Moves this database's rows from the dsyctldb tables into the mirror over two
        // connections, both with autocommit off: iConn for dsyctldb and a pooled connection for
        // the mirror. Steps in order: create the mirror tables, copy the session entries, delete
        // them from dsyctldb, copy the OPENSTAGINGSWVER state, then copy the TABLESUFFIX rows. Any
        // failure rolls back both connections and rethrows.
        String methodName = "migrate";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_,
                                    methodName, new Object[] {iConn});

        // iConn is the connection to the old dsyctldb sessionmonitor table
        boolean cbAutoCommit = true;
        cbAutoCommit = iConn.getAutoCommit();
        iConn.setAutoCommit(false);
        
        // Borrowed before the try so the outer finally releases it on every exit.
        Connection tConn = getConnection();       // connection to this mirror
        try {
            boolean mAutoCommit = true;
            mAutoCommit = tConn.getAutoCommit();
            tConn.setAutoCommit(false);        
            // addDatabase commits its table creation on tConn itself and restores tConn to the
            // autocommit-off setting made just above, so the later steps stay in one transaction.
            addDatabase(tConn);
            
            try {
                // Transfer the sessionmonitor entries for this mirror db.
                List smeList = getDsyctldbSessionMonitorEntries(iConn);
                if (smeList != null) {
                    Iterator smes = smeList.iterator();
                    // Each old entry is inserted with its TYPE set from its state by
                    // addSessionMonitorEntrySetType.
                    while(smes.hasNext()) {
                        addSessionMonitorEntrySetType((QSSessionMonitorEntry)smes.next(), tConn);
                    }
                }
            
                // Using iConn to delete the SessionMonitor table rows.
                Statement stmt = null;
                String query = null;
                String dbName = getDbName();
                try {
                    stmt = iConn.createStatement();
                    query =
                        "DELETE FROM " + myOwnerName_+ ".SESSIONMONITOR WHERE DBNAME = '" +
                        dbName + "'";
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                    stmt.executeUpdate(query);
                
                }
                catch (SQLException e) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(dsyClassName_, methodName, e);
                    // Roll back on both connections.
                    release(stmt);
                    iConn.rollback();
                    tConn.rollback();
                    throw e;
                }
            
                // Copy any OPENSTAGINGSWVER entry to the .REPLICATIONSTATE table.
                ResultSet rs = null;
                Statement stmt1 = null;
                try {
                    query =
                        "SELECT SWVER,STATE FROM " + myOwnerName_ + ".OPENSTAGINGSWVER WHERE DBNAME = '" +
                        dbName + "'";
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                    // Reuses stmt, which was created on iConn, so this select reads dsyctldb;
                    // stmt1 writes to the mirror.
                    rs = stmt.executeQuery(query);
                    stmt1 = tConn.createStatement();
                    // Only the first matching row is copied. The existing REPLICATIONSTATE rows,
                    // including any seed row addDatabase just inserted, are deleted first so the
                    // mirror ends with one row.
                    if (rs.next()) {

                        query =
                            "DELETE FROM " + myOwnerName_ + ".REPLICATIONSTATE";
                        if (DSYUtilities.tracingSQL())
                            DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                        stmt1.executeUpdate(query);
                        query =
                            "INSERT INTO " + myOwnerName_ + ".REPLICATIONSTATE(SWVER,STATE,UPDATETIME)" +
                            " VALUES (" + rs.getString("SWVER") + "," +
                            rs.getInt("STATE") + "," +
                            "CURRENT TIMESTAMP)";
                        if (DSYUtilities.tracingSQL())
                            DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                        stmt1.executeUpdate(query);
                    }

                    query =
                        "DELETE FROM " + myOwnerName_ + ".OPENSTAGINGSWVER" +
                        " WHERE DBNAME = '" + dbName+ "'";
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                    stmt.executeUpdate(query);
                }
                catch (SQLException e) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(dsyClassName_, methodName, e);
                    // Roll back on both connections.
                    release(rs);
                    release(stmt);
                    release(stmt1);
                    iConn.rollback();
                    tConn.rollback();
                    throw e;
                }
            
                // Copy this database's .TableSuffix rows to the mirror's .TABLESUFFIX table.
                try {
                    // Rows are copied one INSERT at a time through stmt1 while the cursor on stmt
                    // is still open; the source rows are then deleted through stmt.
                    query =
                        "SELECT SCHEMANAME,MIRRORTBLNAME,SUFFIX FROM " + myOwnerName_ + ".TableSuffix WHERE DBNAME = '" +
                        dbName + "'";
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                    rs = stmt.executeQuery(query);
                    while (rs.next()) {
                        query =
                            "INSERT INTO " + myOwnerName_ + ".TABLESUFFIX" +
                            "(SCHEMANAME, MIRRORTBLNAME, SUFFIX)" +
                            " VALUES ('" + rs.getString("SchemaName") + "','" +
                            rs.getString("MirrorTblName") + "','" +
                            rs.getString("Suffix") + "')";
                        if (DSYUtilities.tracingSQL())
                            DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                        stmt1.executeUpdate(query);
                    }
                    query =
                        "DELETE FROM " + myOwnerName_ + ".TableSuffix WHERE DBNAME = '" +
                        dbName + "'";
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
                    stmt.executeUpdate(query);
                } catch (SQLException e) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(dsyClassName_, methodName, e);
                    // Roll back on both connections.
                    iConn.rollback();
                    tConn.rollback();
                    throw e;
                }
                finally {
                    release(rs);
                    release(stmt);
                    release(stmt1);
                }

                // The mirror commits before dsyctldb, so the old rows are deleted only once the
                // copies are committed.
                tConn.commit();
                iConn.commit();
            }
            catch (SessionMonitorException e) {
                // A SessionMonitorException here comes from addDatabase or the entry inserts, and
                // this path rolls back both connections. SQLExceptions were already rolled back by
                // the inner handlers.
                iConn.rollback();
                tConn.rollback();
                throw e;
            }
            finally {
                // Restores both connections' autocommit settings whatever the outcome.
                tConn.setAutoCommit(mAutoCommit);
                iConn.setAutoCommit(cbAutoCommit); 
            }
        }
        finally {
            release(tConn);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_,
                                   methodName, null);
    }

    /**
     * Add the TYPE column to this database's sessionmonitor table if missing,
     * re-key the table and copy staging entries as TYPE 1 rows; then widen
     * the CLIENT column.
     *
     * @param log migration status log
     */
    private void migrateAddTypeCol (FileWriter log) throws Exception
    {
        // Adds the TYPE column only when it is missing, then always widens CLIENT. All of it runs
        // in one transaction on a borrowed mirror connection, which is rolled back on any SQL
        // error.
        String methodName = "migrateTypeCol";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] {myDbInfo_});
        Connection tConn = getConnection();       // connection to this mirror
        try {
            boolean mAutoCommit = true;
            mAutoCommit = tConn.getAutoCommit();  
            tConn.setAutoCommit(false);        
            
            try {
                Statement stmt = null;
                String query = null;
                ResultSet rs = null;
                boolean foundColType = false;
                try {                    
                    stmt = tConn.createStatement();
	
					// First, find out if the SESSIONMONITOR has the TYPE column.
	                query =
						"SELECT * FROM  " + myOwnerName_ + ".SESSIONMONITOR ";
					if (DSYUtilities.tracingSQL())
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
					// Only the result metadata is used, to look for a column named exactly TYPE;
					// the rows themselves are not read.
					rs = stmt.executeQuery(query);
					
					ResultSetMetaData rsmd = rs.getMetaData();

					int numberOfColumns = rsmd.getColumnCount();
					for (int i = 1; i <= numberOfColumns; i++) {
					    String colName = rsmd.getColumnName(i);
					    if (colName.equals("TYPE")) {
		                    foundColType = true;
		                    break;
					    }
					}
					rs.close();
					stmt.close();
					stmt = null;
					// When TYPE is missing, the column is added with default 0 so every existing
					// row becomes a message-building row. The primary key is then rebuilt on
					// (CLIENT, SESSION, TYPE) so a second row with the same client and session can
					// exist, and staging rows are duplicated as TYPE 1.
					if (!foundColType) {
                        // first, add the TYPE column.
						stmt = tConn.createStatement();
						String alter = (
						    "ALTER TABLE " + myOwnerName_ + ".SESSIONMONITOR ADD column type int not null with default 0");
						if (DSYUtilities.tracingSQL())
                            DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter);
						stmt.executeUpdate(alter);						
						stmt.close();
						stmt = null;
						
						alter = ("ALTER TABLE " + myOwnerName_ +
									".SESSIONMONITOR DROP PRIMARY KEY");
						if (DSYUtilities.tracingSQL())
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter);
						stmt = tConn.createStatement();

						stmt.executeUpdate(alter);
						stmt.close();
						stmt = null;
						alter = ("ALTER TABLE " + myOwnerName_ +
									".SESSIONMONITOR ADD PRIMARY KEY (CLIENT, SESSION, TYPE)");
						if (DSYUtilities.tracingSQL())
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter);
						stmt = tConn.createStatement();

						stmt.executeUpdate(alter);
						stmt.close();
						stmt = null;

						// Copy all rows past MESSAGE_QUEUED as staging rows (TYPE 1).
						stmt = tConn.createStatement();
						// Selects rows past MESSAGE_QUEUED, that is states 80, 96, 104 and 112.
						// Each keeps its TYPE 0 original; for example, client A session 5 in state
						// 96 ends with rows (A, 5, TYPE 0) and (A, 5, TYPE 1).
						query = (" SELECT * FROM " + myOwnerName_ + ".SESSIONMONITOR WHERE STATE > " + MESSAGE_QUEUED);
						if (DSYUtilities.tracingSQL())
							DSYUtilities.traceSQL(dsyClassName_, methodName, null, query);
						
						rs = stmt.executeQuery(query);
						// Rows are gathered into a list and the cursor is closed before any insert
						// into the same table.
						List smeVect = new ArrayList();
						while (rs.next()) {
							// Each entry is labelled with the owner name joined directly to
							// SESSIONMONITOR, that is DSYSESSIONMONITOR, in place of a database
							// name.
							smeVect.add(new QSSessionMonitorEntry(myOwnerName_ + "SESSIONMONITOR", rs));
						}
						rs.close();
						stmt.close();
						stmt = null;
						
						for (int i = 0; i < smeVect.size(); i++) {
						    stmt = tConn.createStatement();
                    
						    QSSessionMonitorEntry sme = (QSSessionMonitorEntry)smeVect.get(i);
                    
							// Each nullable text value is wrapped in single quotes, or written as
							// the bare keyword null when absent. For example, a null CUMERROR
							// gives null and the value x gives 'x'.
							String subId = "'" + sme.getSubscriptionId() + "'";
							if (sme.getSubscriptionId() == null) {
							    subId = "null";
							}
	
							String cumErrorType = "'" + sme.getCumErrorType() + "'";
							if (sme.getCumErrorType() == null) {
							    cumErrorType = "null";
							}
                            
							String cumError = "'" + sme.getCumError() + "'";
							if (sme.getCumError() == null) {
							    cumError = "null";
							}
	
							String cumErrorOp = "'" + sme.getCumErrorOp() + "'";
							if (sme.getCumErrorOp() == null) {
							    cumErrorOp = "null";
							}
						
							// The timestamps are inserted as quoted text from the entry's getters,
							// and the TYPE value is the literal 1.
							String query2 = ("INSERT INTO " + myOwnerName_ + ".SESSIONMONITOR (" +
									" CLIENT, SESSION, SWVER, STATE, OP, LASTMSG, MIBENUM, STARTTIME, UPDATETIME, SPECIALACTION, " +
									" SUBSCRIPTION_ID, MAXMSGSIZE, CUMERRORTYPE, CUMERROR, CUMERROROP, TYPE)" +
									" VALUES (" +
									"'" + sme.getClient() + "', " +
									sme.getSession() + ", " +
									sme.getSwver() + ", " +
									sme.getState() + ", " +
									sme.getOp() + ", " + 
									sme.getLastMsg() + ", " +
									sme.getMibenum() + ", " +
									"'" + sme.getStartTime() + "', " +
									"'" + sme.getUpdateTime() + "', " +
									sme.getSpecialAction() + ", " +
									subId + ", " +
									sme.getMaxMsgSize() + ", " +
									cumErrorType + ", " +
									cumError + ", " +
									cumErrorOp + ", " +
									1 + ")");
							if (DSYUtilities.tracingSQL())
                                DSYUtilities.traceSQL(dsyClassName_, methodName, null, query2);
							
							stmt.executeUpdate(query2);
							stmt.close();
							stmt = null;
                            
						}						
					}
					// Now, alter the CLIENT field to VARCHAR(60).
					rs.close();
					// Widening CLIENT runs on every call, including when TYPE already existed.
					stmt = tConn.createStatement();
					
					String alter = ("ALTER TABLE " + myOwnerName_ + ".SESSIONMONITOR ALTER COLUMN CLIENT SET DATA TYPE VARCHAR(60)");
					if (DSYUtilities.tracingSQL())
						DSYUtilities.traceSQL(dsyClassName_, methodName, null, alter);
					stmt.executeUpdate(alter);
					stmt.close();
					stmt = null;
				}
                catch (SQLException e) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(dsyClassName_, methodName, e);
                    
                    release(stmt);
                    // Only this mirror's work is rolled back; mirrors that main processed earlier
                    // have already committed.
                    tConn.rollback();
                    throw e;
                }
                
                tConn.commit();
                
            }
            finally {
                tConn.setAutoCommit(mAutoCommit);
            }
        }
        finally {
            release(tConn);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, methodName, null);
    }
    
    /**
     * Returns the input unchanged, adding no quotes, or NULL when it is null; callers quote values
     * themselves before calling.
     */
    public static String nullableSQLString(String s) {
        if (s == null) {
            return NULL_SQL_STR;
        }
        return s;
    }
    /**
     * Returns the int that the pool's shutdown reports. Only when that value is 0 is the pool
     * discarded so that initialize opens a new one; otherwise the old pool is kept and reused. The
     * replication state is rebuilt either way.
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
	 * Create and register a new session monitor for every mirror in use.
	 * 
	 * @throws SessionMonitorException
	 * @throws SQLException
	 */
	private static void refreshSessionMonitors() throws SessionMonitorException, SQLException
	{
		// Creates and registers a new monitor for every mirror in use. add invalidates any monitor
		// already registered under the same name, so every pool is reopened.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "refreshSessionMonitors", null);
		
		// iterate over mirrors and create sessionmonitors.
		List rDbInfoVect = MetaData.getMirrorsInUse();
		Iterator dbInfos = rDbInfoVect.iterator();
		
		while (dbInfos.hasNext())
		{
			RDbInfo info = (RDbInfo)dbInfos.next();
			if ( info.isMirror() )
			{
				RDbSessionMonitor rSM = new RDbSessionMonitor(info);
				rSM.add();
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(dsyClassName_, "refreshSessionMonitors", null);
	}
    /**
     * Rebuilds the mapper cache from TABLESUFFIX. Existing mappers are marked invalid so holders
     * of references can tell they are stale. The new map is built separately and installed only
     * after the whole read succeeds, so a failure leaves the cache empty rather than partly
     * filled.
     */
    private void refreshTableMappers() throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "refreshTableMappers", null);
        // Invalidate existing mappers and clear the table to start fresh.
        if (!myTableMappers_.isEmpty()) {
            Iterator e = myTableMappers_.values().iterator();
            while (e.hasNext()) {
                ((TableMapper)e.next()).setInvalid();
            }
        }
        myTableMappers_.clear();

        // Load the table mappers from the TableSuffix table.
        HashMap tTableMappers = new HashMap();
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            query =
                "SELECT * FROM " + myOwnerName_ + ".TableSuffix";
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "refreshTableMappers", null, query);
            rs = stmt.executeQuery(query);
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(dsyClassName_, "refreshTableMappers",
                                       "7380: After executeQuery(query)");
            // Each row becomes a mapper tagged with this database's name, keyed the same way as
            // the lookups in getTableMapper.
            while (rs.next()) {
                TableMapper tTableMapper = new TableMapper(getDbName(),
                                            rs.getString("SchemaName"),
                                            rs.getString("MirrorTblName"),
                                            rs.getString("Suffix"));
                tTableMappers.put(tTableMapper.getKey(), tTableMapper);
            }
            DSYUtilities.traceInfo(dsyClassName_, "refreshTableMappers",
                                   "7380: End while (rs.next())");
        }
        catch(SQLException e){
            DSYUtilities.traceInfo(dsyClassName_, "refreshTableMappers",
                                   "7380: e=" + e);
            SimpleReplicationEngine.logDatabaseError(dsyClassName_,
                                                     "refreshTableMappers", e);
            throw new SessionMonitorException(query + " caused " + e);
        }
        catch(ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            release(rs);
            releaseResources(conn, stmt);
        }
        myTableMappers_ = tTableMappers;
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "refreshTableMappers", null);
    }
	
	/**
	 * Return a connection to the pool as is; commits and rollbacks
	 * are left to its user.
	 * 
	 * @param iConn the connection to release
	 */
    private void release(Connection iConn)
    { 
        // Returns the connection to this monitor's pool without committing or rolling back.
        if (iConn != null)
        {
            myConnPool_.releaseConnection(iConn);
        }
    }
    
    /**
     * Close a temporary result set.
     * 
     * @param iRs the result set to close
     */
    static void release(ResultSet iRs)
    {
        // Close errors are dropped so that cleanup in finally blocks never masks the original
        // exception.
        if (iRs != null) {
            try {
                iRs.close();
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * Close a temporary statement.
     * 
     * @param iStmt the statement to close
     */
    static void release(Statement iStmt)
    {
        if (iStmt != null) {
            try {
                iStmt.close();
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * The statement is closed before its connection goes back to the pool.
     */
    private void releaseResources(Connection iConn, Statement iStmt)
    {
        release(iStmt);
        release(iConn);
    }
    /**
     * Deletes every DEVICE_ID row for the client in each mirror; ensureSessionMonitors runs first
     * so mirrors without a monitor are covered too. When conn is non-null the same connection is
     * used for every database; when it is null, each monitor borrows its own.
     */
    static void removeAllEntries(String iClient, Connection conn) throws SessionMonitorException, SQLException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "removeAllEntries", new Object[] {iClient, conn});
		
        ensureSessionMonitors();		// throws SQLException 
            
        Iterator sMs = sMCollection_.values().iterator();
        while (sMs.hasNext())
        {
            ((RDbSessionMonitor)sMs.next()).removeEntries(iClient, conn);
        }        
    }
    /**
     * Same as the connection overload but limited to one session, and each monitor always borrows
     * its own connection.
     */
    static void removeAllEntries(String iClient, int iSession) throws SessionMonitorException, SQLException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "removeAllEntries",
					new Object[] {iClient, new Integer(iSession)});
		
        ensureSessionMonitors();		// throws SQLException 
            
        Iterator sMs = sMCollection_.values().iterator();
        while (sMs.hasNext())
        {
    		((RDbSessionMonitor)sMs.next()).removeEntries(iClient, iSession);
        }        
    }
    /**
     * Uses the caller's connection when one is given and otherwise borrows one. Only a borrowed
     * connection is released, which the finally block decides by testing _conn.
     */
    void removeEntries(String iClient, Connection _conn)
        throws SessionMonitorException
        {
            if (DSYUtilities.tracingEntry())
                DSYUtilities.traceEntry(dsyClassName_, "removeEntries",
                                        new Object[] {iClient, _conn});
            Connection conn = _conn;
            Statement stmt = null;
            String query = null;
        
            try {
                if (conn == null) {
                    conn = getConnection();
                }
                query =
                    "DELETE FROM " + myOwnerName_ + ".SessionMonitor WHERE " +
                    "DEVICE_ID = ?";
                PreparedStatement ps = conn.prepareStatement(query);
                stmt = ps;
                ps.setString(1, iClient);
                if (DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL(dsyClassName_, "removeEntries", null, query);
                ps.executeUpdate();
            }
            catch(SQLException e) {
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(dsyClassName_, "removeEntries", e);
                // SQLSTATE 42704 (undefined object) is ignored.
                if (!"42704".equals(e.getSQLState())) {
                    throw new SessionMonitorException(query);
                }
            }
        catch(ConnectionPoolException e) {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(dsyClassName_, "removeEntries", e);
            throw new SessionMonitorException();
        }
        finally {
            release(stmt);
            if (_conn == null) {
                release(conn);
            }
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "removeEntries", null);
    }
    /**
     * Deletes the client's rows for one session by DEVICE_ID and SESSIONNUM, through a borrowed
     * connection returned in finally.
     */
    void removeEntries(String iClient, int iSession)
		throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "removeEntries",
									new Object[] {iClient, new Integer(iSession)});
        Connection conn = null;
        Statement stmt = null;
        String query = null;
        
        try {
            conn = getConnection();
            query =
                "DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
                "WHERE DEVICE_ID = ? AND " +
                "SESSIONNUM = " + String.valueOf(iSession);
            PreparedStatement ps = conn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "removeEntries", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch(ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            releaseResources(conn, stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "removeEntries", null);
    }
    /**
     * Borrowed-connection wrapper for the overload below; a pool failure becomes
     * SessionMonitorException.
     */
    void removeEntriesUsingOp (String iClient, int iSession, String op)
                            throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "removeEntriesUsingOp",
                                    new Object[]{iClient, new Integer(iSession), op});
        Connection conn = null;
        try {
            conn = getConnection();
            removeEntriesUsingOp(iClient, iSession, op, conn);
        }
        catch(ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            release(conn);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "removeEntriesUsingOp",
                                   null);
    }
    /**
     * Delete all rows in the SessionMonitor table for a client whose session
     * relates to a given value by the given comparison operator.
     * 
     * @param iClient client id
     * @param iSession session to compare against
     * @param op SQL comparison operator, such as =, < or >
     * @param iConn connection over which the delete is made
     * @throws SessionMonitorException
     */
    
    void removeEntriesUsingOp(String iClient, int iSession, String op, Connection iConn)
							throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "removeEntriesUsingOp",
									new Object[] {iClient, new Integer(iSession), op});
        Statement stmt = null;
        String query = null;

        try {
            // op is spliced into the SQL text as given. For example, op < with iSession 7 deletes
            // the client's rows whose SESSION is below 7, and op = deletes just session 7.
            query =
                "DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
                "WHERE CLIENT = ? AND " +
                "SESSION " + op + " " + String.valueOf(iSession);
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "removeEntriesUsingOp", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "removeEntriesUsingOp", null);
    }
    /**
     * Borrows a connection for removeEntry and returns it in finally, even when the delete throws.
     */
    private void removeEntry(String iClient, int iSession)
        throws SessionMonitorException
    {
        Connection conn = null;
        
        try {
            conn = getConnection();
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        try {
            removeEntry(iClient, iSession, conn);
        }
        finally {
            release(conn);
        }        
    }
    private void removeEntry(String iClient, int iSession, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "removeEntry",
                                    new Object[]{iClient, new Integer(iSession),
                                                 iConn});

        Statement stmt = null;
        String query = null;

        try {
            // Deletes rows of both TYPEs for the client and session.
            query =
                "DELETE FROM " + myOwnerName_ + ".SessionMonitor " +
                "WHERE CLIENT = ? AND " +
                "SESSION = " + String.valueOf(iSession);
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "removeEntry", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "removeEntry", null);    
    }
    
    /**
     * Static entry point that works like deleteTableMapper: it resolves or creates the monitor
     * through getInstance and saves through that monitor's pool. Nothing happens for a database
     * that is not a known mirror.
     */
    static void saveTableMapper(TableMapper iTableMapper)
        throws SessionMonitorException, SQLException
    {
        RDbSessionMonitor instance = getInstance(iTableMapper.getDatabaseName());
        if (instance != null) {
            Connection conn = null;
            try {
                conn = instance.getConnection();
            } catch (ConnectionPoolException e) {
                throw new SessionMonitorException();
            }
            try {
                instance.saveTableMapper(iTableMapper, conn);
            } finally {
                instance.release(conn);
            }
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
        try {
            stmt = iConn.prepareStatement(query);
            stmt.setString(1, iMapper.getSchemaName());
            stmt.setString(2, iMapper.getMirrorTableName());
            rs = stmt.executeQuery();
            // COUNT(*) always returns one row, so the test is true exactly when at least one
            // matching row exists.
            return rs.next() && rs.getInt(1) > 0;
        }
        catch (SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(rs);
            release(stmt);
        }
    }

    /**
     * Updates the suffix when the mapper is cached or its row already exists, and otherwise
     * inserts it. The cache entry is put only after the SQL succeeds, so a failed write leaves the
     * cache unchanged.
     */
    public void saveTableMapper(TableMapper iMapper, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "saveTableMapper",
                                    new Object[]{iMapper, iConn});
        Statement stmt = null;
        String query = null;
        try {                    
            stmt = iConn.createStatement();
            if (myTableMappers_.containsKey(iMapper.getKey()) || tableMapperExists(iMapper, iConn)) {
                query =
                    "UPDATE " + myOwnerName_ + ".TABLESUFFIX " +
                    "SET SUFFIX = '" + iMapper.getSuffix() + "' " + 
                    "WHERE SCHEMANAME = '" + iMapper.getSchemaName() + "' " +
                    "AND MIRRORTBLNAME = '" + iMapper.getMirrorTableName() + "'";
                if (DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL(dsyClassName_, "saveTableMapper", null, query);
                stmt.executeUpdate(query);
            }
            else {
                query =
                    "INSERT INTO " + myOwnerName_ + ".TABLESUFFIX " +
                    "(SCHEMANAME, MIRRORTBLNAME, SUFFIX)" +
                    " VALUES ('" + iMapper.getSchemaName() + "', '" +
                    iMapper.getMirrorTableName() + "', '" + iMapper.getSuffix() + "')";
                if (DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL(dsyClassName_, "saveTableMapper", null, query);
                stmt.executeUpdate(query);
            }
            myTableMappers_.put(iMapper.getKey(), iMapper);
        }
        catch (SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "saveTableMapper", null);
    }
    /**
     * Writes ABORTED into SPECIALACTION for every row of the client and session, of either TYPE;
     * STATE is not changed.
     */
    void setAborted(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setAborted",
                                    new Object [] {iClient, new Integer(iSession)});
        setSpecialActionCS(iClient, iSession, ABORTED);
    }
    /**
     * Moves the message-building (TYPE 0) row to BUILDING_MESSAGE from any state, on a borrowed
     * connection.
     */
    void setBuildingMessage(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setBuildingMessage",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, BUILDING_MESSAGE, TYPE_MESSAGE_BUILDING);
    }
    void setBuildingMessage(String iClient, int iSession, Connection iConn)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setBuildingMessage",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, BUILDING_MESSAGE, TYPE_MESSAGE_BUILDING, iConn);
    }
    /**
     * Moves the TYPE 0 row to BUILDING_MESSAGE only if it is in iWhereState, and returns the
     * updated row count. For example, with iWhereState REGISTERING it returns 1 for a row in state
     * 0 and 0 for a row already past it.
     */
    int setBuildingMessage(String iClient, int iSession, int iWhereState, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setBuildingMessage",
                                    new Object [] {iClient, new Integer(iSession)});
        return setStateCS(iClient, iSession, BUILDING_MESSAGE, TYPE_MESSAGE_BUILDING, iWhereState, iConn);
    }
    /**
     * Only the staging (TYPE 1) row gets the error fields, and UPDATETIME is left unchanged. The
     * client and the three error strings are bound as parameters.
     */
    void setCumulativeError(String iClient, int iSession, String ce,
                            String ceType, String ceOp)
        throws SessionMonitorException
    {
        // set cumulative error for a client/session staging entry.
        Connection conn = null;
        Statement stmt = null;
        String query = null;

        try {
            conn = getConnection();
            query =
                "UPDATE " + myOwnerName_ + ".SessionMonitor " +
                "SET CUMERROR = ?" +
                ", CUMERRORTYPE = ?" +
                ", CUMERROROP = ?" +
                " WHERE CLIENT = ?" +
                " AND SESSION = " + String.valueOf(iSession) +
                " AND TYPE = " + String.valueOf(TYPE_STAGING);
            PreparedStatement ps = conn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, ce);
            ps.setString(2, ceType);
            ps.setString(3, ceOp);
            ps.setString(4, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "setCumulativeError", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch(ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            releaseResources(conn, stmt);
        }
    }
    
    /**
     * FLUSHIN_AFTER_STAGING setters act on the staging (TYPE 1) row. The form taking iWhereState
     * is the guarded variant that returns the updated row count.
     */
    void setFlushInAfterStaging(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setFlushInAfterStaging",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, FLUSHIN_AFTER_STAGING, TYPE_STAGING);
    }
    void setFlushInAfterStaging(String iClient, int iSession, Connection iConn)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setFlushInAfterStaging",
                        new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, FLUSHIN_AFTER_STAGING, TYPE_STAGING, iConn);
    }
    int setFlushInAfterStaging(String iClient, int iSession, int iWhereState, Connection iConn)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setFlushInAfterStaging",
                                    new Object [] {iClient, new Integer(iSession)});
       return  setStateCS(iClient, iSession, FLUSHIN_AFTER_STAGING, TYPE_STAGING, iWhereState, iConn);
    }
    /**
     * CONFIRM_STAGING setters come in the same three shapes: borrowed connection, caller's
     * connection, and a guarded update returning the row count.
     */
    void setConfirmStaging(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setConfirmStaging",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, CONFIRM_STAGING, TYPE_STAGING);
    }
    void setConfirmStaging(String iClient, int iSession, Connection iConn)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry(dsyClassName_, "setConfirmStaging",
                                new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, CONFIRM_STAGING, TYPE_STAGING, iConn);
    }
    int setConfirmStaging(String iClient, int iSession, int iWhereState, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry(dsyClassName_, "setConfirmStaging",
                                new Object [] {iClient, new Integer(iSession)});
        return setStateCS(iClient, iSession, CONFIRM_STAGING, TYPE_STAGING, iWhereState, iConn);
    }
    /**
     * Borrows a connection for the update below and returns it in finally; a pool failure becomes
     * SessionMonitorException.
     */
    void setLastMsg(String iClient, int iSession, int iMsgNumber) 
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setLastMsg",
                                    new Object [] {iClient, new Integer(iSession), new
                                                                  Integer(iMsgNumber)});
        Connection conn = null;
        try {        
            conn = getConnection();
            setLastMsg(iClient, iSession, iMsgNumber,conn);
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        
        finally {
            release(conn);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "setLastMsg",
                                   null);
    }
    /**
     * Updates only the TYPE 0 row and also refreshes UPDATETIME, which keeps the session out of
     * getMsgIdsOlderThan for the given age.
     */
    void setLastMsg(String iClient, int iSession, int iMsgNumber, Connection iConn) 
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setLastMsg",
                                    new Object [] {iClient, new Integer(iSession), new
                                            Integer(iMsgNumber), iConn});
        Statement stmt = null;
        String query = null;

        try {
            query =
                "UPDATE " + myOwnerName_ + ".SessionMonitor " +
                "SET (LASTMSG,UPDATETIME) = " +
                "(" + String.valueOf(iMsgNumber) +
                ", CURRENT TIMESTAMP) " +
                "WHERE CLIENT = ?" +
                " AND SESSION = " + String.valueOf(iSession) +
                " AND TYPE = " + String.valueOf(TYPE_MESSAGE_BUILDING);
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "setLastMsg", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        finally {
            release(stmt);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "setLastMsg",
                                   null);
    }
    /**
     * MESSAGE_QUEUED setters act on the TYPE 0 row, which getMsgIdsForMsgQueued later lists.
     */
    void setMessageQueued(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setMessageQueued",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, MESSAGE_QUEUED, TYPE_MESSAGE_BUILDING);
    }
    void setMessageQueued(String iClient, int iSession, Connection iConn)
    throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setMessageQueued",
                                new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, MESSAGE_QUEUED, TYPE_MESSAGE_BUILDING, iConn);
    }
    int setMessageQueued(String iClient, int iSession, int iWhereState, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setMessageQueued",
                                new Object [] {iClient, new Integer(iSession)});
        return setStateCS(iClient, iSession, MESSAGE_QUEUED, TYPE_MESSAGE_BUILDING, iWhereState, iConn); 
    }
    /**
     * Moves the TYPE 0 row to MOVING_RESULTS_TO_OUTPUT_TABLE from any state, on a borrowed
     * connection.
     */
    void setMovingResultsToOutputTable(String iClient, int iSession)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setMovingResultsToOutputTable",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, MOVING_RESULTS_TO_OUTPUT_TABLE, TYPE_MESSAGE_BUILDING );
    }
	/**
	 * The cancellation state lives on the TYPE 0 row. The int overload moves the row only if it is
	 * in fromState and returns the count.
	 */
	void setSessionCancellationHandling(String iClient, int iSession)
        throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "setSessiongCancellationHandling",
									new Object [] {iClient, new Integer(iSession)});
		setStateCS(iClient, iSession, SESSION_CANCELLATION_HANDLING, TYPE_MESSAGE_BUILDING );
	}
	int setSessionCancellationHandling(String iClient, int iSession, int fromState,  Connection iConn)
        throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "setSessiongCancellationHandling",
									new Object [] {iClient, new Integer(iSession)});
		return setStateCS(iClient, iSession, SESSION_CANCELLATION_HANDLING, TYPE_MESSAGE_BUILDING, fromState, iConn );
	}
	void setSessionCancellationHandling(String iClient, int iSession, Connection iConn)
	throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_, "setSessiongCancellationHandling",
									new Object [] {iClient, new Integer(iSession)});
		setStateCS(iClient, iSession, SESSION_CANCELLATION_HANDLING, TYPE_MESSAGE_BUILDING, iConn );
	}
    /**
     * Sets SPECIALACTION and UPDATETIME on every row of the client and session regardless of TYPE,
     * on a borrowed connection.
     */
    private void setSpecialActionCS(String iClient, int iSession, int iAction) 
        throws SessionMonitorException
    {
        Connection conn = null;
        Statement stmt = null;
        String query = null;

        try {
            conn = getConnection();
            query =
                "UPDATE " + myOwnerName_ + ".SessionMonitor " +
                "SET (SPECIALACTION, UPDATETIME) = " +
                "(" + String.valueOf(iAction) + ", CURRENT TIMESTAMP) " +
                "WHERE CLIENT = ?" +
                " AND SESSION = " + String.valueOf(iSession);
            PreparedStatement ps = conn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "setSpecialActionCS", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw new SessionMonitorException(query);
        }
        catch(ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        finally {
            releaseResources(conn, stmt);
        }
    }
    /**
     * Moves the TYPE 1 row to STAGING. There is no borrowed-connection form, so callers supply the
     * connection.
     */
    void setStaging(String iClient, int iSession, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setStaging",
                                    new Object [] {iClient, new Integer(iSession), iConn});
        setStateCS(iClient, iSession, STAGING, TYPE_STAGING, iConn);
    }
    /**
     * Moves the TYPE 1 row to STAGING_COMPLETE, the value also named SYNC_COMPLETED_STATE. The int
     * overload does so only from iWhereState and returns the row count.
     */
    void setStagingComplete(String iClient, int iSession, Connection iConn)
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "setStagingComplete",
                                    new Object [] {iClient, new Integer(iSession)});
        setStateCS(iClient, iSession, STAGING_COMPLETE, TYPE_STAGING, iConn);
    }
    int setStagingComplete(String iClient, int iSession, int iWhereState, Connection iConn)
    	throws SessionMonitorException
    {
    	if (DSYUtilities.tracingEntry())
    		DSYUtilities.traceEntry(dsyClassName_, "setStagingComplete",
    			new Object [] {iClient, new Integer(iSession)});
    	return setStateCS(iClient, iSession, STAGING_COMPLETE, TYPE_STAGING, iWhereState, iConn);
    }
    /**
     * Borrowed-connection wrapper: a pool failure becomes SessionMonitorException, and the
     * connection is returned in finally.
     */
    private void setStateCS(String iClient, int iSession, int iState, int iType) 
    throws SessionMonitorException
    {
        Connection conn = null;        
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
    private void setStateCS(String iClient, int iSession, int iState, int iType, Connection iConn)
    throws SessionMonitorException
    {
        Statement stmt = null;
        String query = null;

        try
        {
            // There is no STATE predicate, so the row moves from any state. When no row has the
            // given client, session and TYPE, nothing changes and no error is raised.
            query =
                "UPDATE " + myOwnerName_ + ".SessionMonitor " +
                "SET (STATE, UPDATETIME) = " +
                "(" + String.valueOf(iState) +
                ", CURRENT TIMESTAMP" +
                ") " +
                "WHERE CLIENT = ?" +
                " AND SESSION = " + String.valueOf(iSession) +
                " AND TYPE = " + String.valueOf(iType);
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "setStateCS", null, query);
            ps.executeUpdate();
        }
        catch(SQLException e)
        {
            throw new SessionMonitorException(query);
        }
        finally
        {
            release(stmt);
        }
    }
        private int setStateCS(String iClient, int iSession, int iState, int iType, int iWhereState, Connection iConn)
    throws SessionMonitorException
    {
        Statement stmt = null;
        StringBuffer query = null;
        String sql = null;

        // The current state is part of the predicate, so the row is only
        // updated if it is in iWhereState; the number of updated rows is returned.
        int rowsUpdated = 0;
        try {
            // For iState 48, iSession 5, iType 0 and iWhereState 0, the text ends (48,CURRENT
            // TIMESTAMP) WHERE CLIENT = ? AND SESSION = 5 AND TYPE = 0 AND STATE = 0. A concurrent
            // change away from state 0 therefore makes it update nothing and return 0.
            query = new StringBuffer("UPDATE ");
            query.append(myOwnerName_);
            query.append(".SessionMonitor SET (STATE, UPDATETIME) = (");
            query.append(iState);
            query.append(",CURRENT TIMESTAMP) WHERE CLIENT = ?");
            query.append(" AND SESSION = ");
            query.append(iSession);
            query.append(" AND TYPE = ");
            query.append(iType);
            query.append(" AND STATE = ");
            query.append(iWhereState);
            sql = query.toString();
            PreparedStatement ps = iConn.prepareStatement(sql);
            stmt = ps;
            ps.setString(1, iClient);
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(dsyClassName_, "setStateCS", null, sql);
            rowsUpdated = ps.executeUpdate();
        }
        catch(SQLException e)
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
     * Shutdown all registered session monitors.
     */
    public static void shutdown()
    {
        if (DSYUtilities.tracingEntry())
           DSYUtilities.traceEntry(dsyClassName_, "shutdown", null);
        
        // A fresh iterator is taken on every pass because invalidate removes the monitor from
        // sMCollection_. Continuing with the old iterator after that change would throw
        // ConcurrentModificationException. The loop ends once every monitor has removed itself.
        while (!sMCollection_.isEmpty())
        {
            Iterator iterator = sMCollection_.values().iterator();
            if (iterator.hasNext())
            {
                ((RDbSessionMonitor)iterator.next()).invalidate();
            }
        }

        if (DSYUtilities.tracingExit())
           DSYUtilities.traceExit(dsyClassName_, "shutdown", null);
    }
    
    /**
     * Invalidates only the monitor registered under dbName; an unknown name does nothing.
     */
    public static void shutdown(String dbName)
    {
        if (DSYUtilities.tracingEntry())
           DSYUtilities.traceEntry(dsyClassName_, "shutdown",
        		   new Object[]{dbName});
        
        RDbSessionMonitor rsm = (RDbSessionMonitor)sMCollection_.get(dbName);
        if (rsm != null) {
            rsm.invalidate();
        }
        if (DSYUtilities.tracingExit())
           DSYUtilities.traceExit(dsyClassName_, "shutdown", null);
    }
    /**
     * Borrowed-connection wrapper for the update below; the connection is returned in finally.
     */
    void updateRegistering(String iClient, int iSession, int iVersion, int iSMType) 
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "updateRegistering", 
                                    new Object[] {iClient, new Integer(iSession), new
                                    Integer(iVersion)});
        Connection conn = null;
        try {
            conn = getConnection();
            updateRegistering(iClient, iSession, iVersion, iSMType,  conn);
        }
        catch (ConnectionPoolException e) {
            throw new SessionMonitorException();
        }
        
        finally {
            release(conn);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(dsyClassName_, "updateRegistering",
                                   null);
    }
    void updateRegistering(String iClient, int iSession, int iVersion, 
        							int iSMType, Connection iConn) 
        throws SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, "updateRegistering", 
                                    new Object[] {iClient, new Integer(iSession), new
                                    Integer(iVersion)});
        Statement stmt = null;
        String query = null;
        
        try
        {
            // Changes only SWVER on the row of type iSMType; UPDATETIME is not touched, so
            // getMsgIdsOlderThan does not see this as activity.
            query =
                "UPDATE " + myOwnerName_ + ".SessionMonitor " +
                " SET SWVER =" + iVersion +
                " WHERE " +
                " CLIENT = ? AND" +
                " SESSION =" + iSession + " AND " +
                " TYPE = " + String.valueOf(iSMType);
            PreparedStatement ps = iConn.prepareStatement(query);
            stmt = ps;
            ps.setString(1, iClient);
            
            if (DSYUtilities.tracingSQL())
            {
                DSYUtilities.traceSQL(dsyClassName_, "updateRegistering", null, query);
            }
            
            ps.executeUpdate();
            // The explicit close is followed by release in finally; closing an already closed JDBC
            // statement has no effect.
            stmt.close();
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
            DSYUtilities.traceExit(dsyClassName_, "updateRegistering", null);
        }
    }
    /**
     * The was... checks report whether any row of this database, of either TYPE, is in the named
     * state, by running getMsgIdsForState and testing for a non-empty list.
     */
    boolean wasBuildingMessage()
        throws SessionMonitorException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"wasBuildingMessage", null);
		
        return ! getMsgIdsForState(BUILDING_MESSAGE).isEmpty();
    }
    boolean wasMovingResultsToOutputTable()
        throws SessionMonitorException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"wasMovingResultsToOutputTable", null);
        
        return !getMsgIdsForState(MOVING_RESULTS_TO_OUTPUT_TABLE).isEmpty();
    }
    boolean wasRegistering() throws SessionMonitorException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"wasRegistering", null);
		
        return ! getMsgIdsForState(REGISTERING).isEmpty();
    }
	boolean wasSessionCancellationHandling() throws SessionMonitorException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"wasSessionCancellationHandling", null);
		
        return ! getMsgIdsForState(SESSION_CANCELLATION_HANDLING).isEmpty();
	}
    boolean wasStaging() throws SessionMonitorException
    {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(dsyClassName_,"wasStaging", null);
		
        return ! getMsgIdsForState(STAGING).isEmpty();
    }
}
