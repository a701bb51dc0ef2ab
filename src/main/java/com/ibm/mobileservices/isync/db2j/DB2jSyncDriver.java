package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ConflictReader;
import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.db2j.vti.VtiArgTable;
import com.ibm.mobileservices.isync.db2j.vti.VtiArgs;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import com.ibm.mobileservices.isync.shared.XMLColumnObject;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Sync driver working on a JDBC database
 */
class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {

    // Set from the isync.concurrent.users property
    private boolean doconcurrency = false;

    private boolean useOriginal = false;

    // PERF measurements
    protected long totalTriggerTime = 0, configTime = 0; // PERF measurements
    // Total data processing time
    private long totalMetaTime = 0, openDbTime = 0, totalDataTime = 0; // PERF
                                                                       // measurements
    private long totalBulkInsertTime = 0, totalOpenTableTime = 0,
            totalCommitTime = 0; // PERF measurements

    private static final String COOKIE_FILE = "prop1";

    // Client Side DB types
    protected static final short DB_DB2J = 1;
    protected static final short DB_DB2UDB = 2;
    protected static final short DB_SYBASE = 3;
    // client side we are running on.
    protected short dbType = DB_DB2J;

    // Whether we are connected to CS8 via DB2
    private boolean cloudscapeDB2 = false;

    private String uri;

    /**
     * SQLSTATEs for "already exists", one per client database type: DB2, DB2j and Sybase.
     */
    private final static String DB2_ALREADY_EXISTS = "42710";
    private final static String DB2j_ALREADY_EXISTS = "X0Y32";
    private final static String SYB_ALREADY_EXISTS = "52010";
    /**
     * SQLSTATEs for "does not exist", per client database type.
     */
    private final static String DB2_DOES_NOT_EXIST = "42704";
    private final static String DB2j_DOES_NOT_EXIST = "42X05";
    private final static String SYB_DOES_NOT_EXIST = "42W33";
    /**
     * SQLSTATEs for duplicate primary key, per client database type.
     */
    private final static String DB2_DUPLICATE_PK = "23505";
    private final static String DB2j_DUPLICATE_PK = "23500";
    private final static String SYB_DUPLICATE_PK = "23W01";

    // this is the default DB2Driver and jdbc url
    // default driver name
    private String targetJdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";
    // default url
    private String targetJdbcUrl = "jdbc:db2j:syncDB;create=true";

    // database user identifier to use when accessing the mobile database
    private String targetDbUserName = "db2admin";
    private String targetDbPassword = "db2admin";

    // the control database connection properties
    private String controlJdbcDriver;
    //maybe modified
    private String controlJdbcUrl;
    private String controlDbUserName;
    private String controlDbPassword;

    // the jdbc url before the target directory is added to it
    private String defaultJdbcUrl = null;

    // master history table name prefix
    private static final String MASTER_HISTORY_PREFIX = "MH";

    // Trigger kinds
    protected static final int TRIG_DELETE = 1;
    protected static final int TRIG_INSERT = 2;
    protected static final int TRIG_UPDATE = 4;
    /**
     * Trigger kinds are bit flags, so TRIG_ALL starts as 1|2|4 = 7.
     */
    protected static int TRIG_ALL = (TRIG_DELETE | TRIG_INSERT | TRIG_UPDATE);

    protected static final int DISABLE_TRIG = 1;
    protected static final int ENABLE_TRIG = 2;

    protected static final short DISABLE_CONSTRAINTS = 1;
    protected static final short ENABLE_CONSTRAINTS = 2;

    // Constants for file names
    protected static final String FILE_CONFIG = "config";
    protected static final String FILE_SYNCSTATE = "syncstate";
    protected static final String FILE_SESSINFO = "sessinfo";

    // Configuration files
    protected String configFile = FILE_CONFIG;
    protected String syncStateFile = FILE_SYNCSTATE;
                                        // Name of the file that holds the session info.
    protected String sessInfoFile = FILE_SESSINFO;

    // set once close() has run
    private boolean closed = false;

    private HttpURLConnection httpConn;
    private DataSource ds;
    // Connection to local device database
    protected Connection conn;
    // copy of conn, set whenever conn is opened here
    // persistent connection
    private Connection pconn;
    private Connection ctlDbConn;
  /**
   * Keyed by JDBC URL, so each subscription directory opens one connection and reuses it.
   */
    private Properties connCache = new Properties();
    // connection properties.
    protected Properties connectionProperties;
    protected String targetDir;
    protected String subsTargetUrl;
    /**
     * Shared read buffer for column data, reused by both readers.
     */
    private byte[] rowData;
    private int numRows;
    private ISyncEvent syncEvent;

    private byte status = 1;
    private PreparedStatement upSubModeStmt;

    private static final int CHG_TYPE = 1;
    private static final int ALL_COLS = 2;

    private String host;
    private String port;
    private String user;
    private String password;

    private SyncService service;
    private ConfigStore config;

    // Client side trace and statistics tables
    private static final String CLIENT_TRACE = "DSY_TRACE";
    private static final String CREATE_SYNC_TRACE = "create table DSY_TRACE (UserID\tVARCHAR(254),DeviceID\tVARCHAR(56) NOT NULL,SyncOpID\tINT NOT NULL,LineNo\tINT NOT NULL,LogTime\tTIMESTAMP,DSYCode\tCHAR(9),Msg\t\tVARCHAR(256),PRIMARY KEY (SyncOpID, DeviceID, LineNo))";
    private static final String CLIENT_SYNC_STATS = "DSY_STATS";
    private static final String CREATE_SYNC_STATS = "create table DSY_STATS (UserID\tVARCHAR(254),DeviceID\tVARCHAR(56) NOT NULL,SyncOpID\tINT NOT NULL,StartTS \tTIMESTAMP,ServerTS\tTIMESTAMP,SyncTime\tINT,Status\tCHAR(4),PRIMARY KEY (SyncOpID, DeviceID))";
    private static final int NUM_COLS_SYNC_STATS = 7;
    private static final String CLIENT_SUBS_STATS = "DSY_SUBS_STATS";
    private static final String CREATE_SYNC_SUBS_STATS = "create table DSY_SUBS_STATS (UserID\tVARCHAR(254),DeviceID\tVARCHAR(56) NOT NULL,SyncOpID\tINT NOT NULL,SessionID\tINT NOT NULL,SubsID\tVARCHAR(30),SubsName\tVARCHAR(20),ClientTS\tTIMESTAMP,ServerTS\tTIMESTAMP,SyncMode\t\tCHAR(1),Resume\tCHAR(1),Status\tCHAR(1),DSYCError INT,TotalRequests\tINT,FailedRequests\tINT,BytesSent\tINT,BytesRecv\tINT,SendTime\tINT,RecvTime\tINT,BuildTime\tINT,ApplyTime\tINT,TotalTime\tINT,UnitsUploaded\tINT,UnitsApplied\tINT,PRIMARY KEY (SyncOpID, DeviceID, SessionID))";
    private static final int NUM_COLS_SUBS_STATS = 23;

    // Server side statistics and trace tables
    private static final String UPLOAD_SYNC_STATS = "SYNC_STATS";
    private static final String UPLOAD_SUBS_STATS = "SYNC_SUBS_STATS";
    private static final String UPLOAD_SYNC_TRACE = "SYNC_TRACE";
    private static final String UPLOAD_STATS_PRUNE_CMD = "delete from SYNC_STATS where syncopid not in (select syncopid from MHSYNC_STATS)";
    private static final String UPLOAD_SUBS_STATS_PRUNE_CMD = "delete from SYNC_SUBS_STATS where syncopid not in (select syncopid from MHSYNC_SUBS_STATS)";
    private static final String UPLOAD_TRACE_PRUNE_CMD = "delete from SYNC_TRACE where syncopid not in (select syncopid from MHSYNC_TRACE)";

    private static final int EOFSTREAM = -1;
    private static final String EOFPROMPTS = "unexpected end of the current stream";

    private boolean dsySchemaCreated;

    // name of the subscription set holding the configuration entry
    static final String CONFIG_NAME = "Configuration";

    private ISyncSubscriptionSet[] ssArray;

  SubRefreshData subRefreshData;
  Thread srThread;
  TableFiles lastTableFile;

	private boolean writeDataToFile = false; // if true writes len and xml to a
	// file instead of inserting into db
	private static final int CONFLICT_META_NUM_COLS = 2;

	private static final byte ST_START = 0;
	private static final byte ST_CREATE = 1;
	private static final byte ST_TABLE = 2;
	private static final byte ST_INDEX_NAME = 3;
	private static final byte ST_INDEX_ON = 4;
	private static final byte ST_COPYREST = 5;

	/**
	 *
	 * Maximum trigger name length
	 */
	static final int MAX_TRIGGER_NAME_LENGTH = 16;

  int numRetries =0;

    private boolean jdbcDriverLoaded = false;
    private int collectSubsStatCount;
    private int collectSyncStatCount;
    private int collectTraceCount;
    private int propogateSubsStatCount;
    private int propogateSyncStatCount;
    private int propogateTraceCount;

    /**************************************************************************
     * Resolves the config, sync state and session info file names under the
     * target directory and reads the configuration, purging it on failure.
     **************************************************************************/
    public void openConfigStore(String targetDir) throws ISyncException {
        String func = "openConfigStore";
        long configStart = System.currentTimeMillis();
        this.targetDir = targetDir;
        configFile = FILE_CONFIG;
        // A blank directory is treated as no directory for the rest of this method. The field set
        // above keeps the value exactly as passed.
        if (targetDir != null && targetDir.trim().length() == 0) {
            targetDir = null;
        }
        if (targetDir != null && targetDir.trim().length() > 0) {
            File dir = new File(targetDir);
            // mkdirs runs only when the directory is missing, and its failure aborts the open.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new ISyncException("mkdir " + targetDir + " failed");
            }
            configFile = targetDir + "/" + configFile;
            dir = new File(configFile);
            // Files that do not exist yet pass this check. Only an existing file without both read
            // and write access is rejected.
            if (dir.exists() && (!dir.canRead() || !dir.canWrite())) {
                throw new ISyncException("config " + configFile
                        + " can't read or write");
            }
            syncStateFile = targetDir + "/" + syncStateFile;
            dir = new File(syncStateFile);
            if (dir.exists() && (!dir.canRead() || !dir.canWrite())) {
                throw new ISyncException("sync state " + syncStateFile
                        + " can't read or write");
            }
            sessInfoFile = targetDir + "/" + sessInfoFile;
            dir = new File(sessInfoFile);
            if (dir.exists() && (!dir.canRead() || !dir.canWrite())) {
                throw new ISyncException("Session Info " + sessInfoFile
                        + " can't read or write");
            }
        }
        if (trace) {
            traceln("DSYC000I: openConfigStore targetDir " + targetDir);
        }
        if (targetJdbcUrl != null && targetJdbcUrl.startsWith("jdbc:db2:")) {
            dbType = DB_DB2UDB;
        }
        if (targetJdbcUrl != null && targetJdbcUrl.startsWith("jdbc:sybase:")) {
            dbType = DB_SYBASE;
        }
        // Only the DB2j type gets the target directory added to its JDBC URL.
        if (dbType == DB_DB2J && targetDir != null) {
            addPathToJdbcUrl(null, targetDir);
        }
        // Session info is read before the config, so sessNoSE is set even if the config read fails
        // and purge runs.
        sessNoSE = readSessionInfo();
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
            traceln(func, " set sessNoSE to " + sessNoSE);
        }
        try {
            // Any exception while reading the config, not only a missing file, resets the stored
            // configuration through purge. purge can itself throw ISyncException.
            readConfigDB();
        } catch (Exception e) {
            purge();
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 5) {
            dumpSubSets(allSubSets, "getConfigStore");
        }
        long end = System.currentTimeMillis();
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
            traceln(func,
                    "PERF: Time to readConfig or purge/createSchema (millis) "
                            + (end - configStart));
        }
        configTime += end - configStart;
    }

    protected String getTargetDir() {
        return targetDir;
    }

    // Creates the dsy schema once per primary connection; failures are only
    // traced.
    private void createSchema(Statement stmt) {
        // The schema is skipped only on the primary connection after one success. On any other
        // connection it is attempted again.
        if (conn == pconn && dsySchemaCreated) {
            return;
        }
        boolean createdStmt = false;
        try {
            // A statement created here is closed in the finally block. A statement passed in by
            // the caller is left open for the caller.
            if (stmt == null) {
                createdStmt = true;
                if (conn == null) {
                    // With no open connection, a new one becomes both conn and pconn, which makes
                    // the early return above possible next time.
                    pconn = conn = openJDBCDatabase(false);
                }
                stmt = conn.createStatement();
            }
            // A failure here, including when the schema already exists, is only traced.
            // dsySchemaCreated then stays false, so the next call tries again.
            execute(stmt, "create schema dsy", true);
            dsySchemaCreated = true;
        } catch (SQLException sqle) {
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                traceln("createSchema", "Failed to create schema");
                printSQLExceptions(sqle);
            }
        } finally {
            try {
                if (createdStmt && stmt != null) {
                    stmt.close();
                }
            } catch (SQLException s) {
            }
        }
    }

    // Returns all subscription sets except the configuration set at index 0.
    ISyncSubscriptionSet[] getSubscriptionSets() {
        String func = "getSubScriptionSets";
        int vecSize = 0;
        if (allSubSets != null) {
            vecSize = allSubSets.size();
        }
        if (trace) {
            traceln("DSYC000I: getSubScriptionSets");
        }
        if (allSubSets != null && vecSize > 1) {
            // The array is kept across calls and replaced only when it is too small, so callers
            // share the same array instance.
            if (ssArray == null || ssArray.length < vecSize - 1) {
                ssArray = new ISyncSubscriptionSet[vecSize - 1];
            }
            // This starts at 1 because index 0 always holds the configuration set that purge puts
            // first. With only that set, or none, an empty array is returned.
            for (int ss = 1; ss < vecSize; ss++) {
                ssArray[ss - 1] = (ISyncSubscriptionSet) allSubSets.elementAt(ss);
                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
                    traceln(func, "\tssArray[" + (ss - 1) + "] = "
                            + ssArray[ss - 1]);
                }
            }
            return ssArray;
        }
        return new ISyncSubscriptionSet[0];
    }

    // Resets the configuration to the single configuration set and writes it.
    final void purge() throws ISyncException {
        if (trace) {
            traceln("purge", "()");
        }
        // This drops every subscription set, then adds back only the configuration set, so it ends
        // up at index 0.
        allSubSets.removeAllElements();
        ISyncSubscriptionSet subSet = new ISSSet(CONFIG_NAME, null, 1, ISSSet.MODE_REFRESH);
        ISyncSubscription subscription = new ISyncSubscriptionImpl(null,
                "configentry");
        ((ISSSet) subSet).addSubscription(subscription);
        allSubSets.addElement(subSet);
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
            dumpSubSets(allSubSets, "purge");
        }
        // Persistent sync info is cleared before the reset config is written. A write failure
        // keeps only the message text in the thrown ISyncException.
        clearPersistentSyncInfo();
        try {
            writeConfigDB();
        } catch (Exception e) {
            throw new ISyncException(e.toString());
        }
    }

    public byte getStatus() {
        return status;
    }

    /**************************************************************************
     * DB2j Constructor
     **************************************************************************/
    DB2jSyncDriver(ISyncService iservice, ISyncConfigStore iconfig,
            String deviceName, String databaseType, String protoVersion,
            String transferMax, short childDbType) {
        // The service must be a SyncService, or this cast throws ClassCastException. The same
        // holds for the config store in doConstructor.
        super(null, ((SyncService) iservice).getTrace(),
                ((SyncService) iservice).getProperties());
        // dbType is set before doConstructor, so it is already in place for the URL handling done
        // there.
        dbType = childDbType;
        doConstructor(iservice, iconfig, deviceName, databaseType, protoVersion,
                transferMax);
    }

    DB2jSyncDriver(ISyncService iservice, ISyncConfigStore iconfig,
            String deviceName, String databaseType, String protoVersion,
            String transferMax) {
        super(null, ((SyncService) iservice).getTrace(),
                ((SyncService) iservice).getProperties());
        doConstructor(iservice, iconfig, deviceName, databaseType, protoVersion,
                transferMax);
    }

    /**************************************************************************
     * Uses detailed tracing and empty service properties.
     **************************************************************************/
    protected DB2jSyncDriver() {
        super(null, "detailed", new Properties());
    }

    /**************************************************************************
     * Copies the connection settings from the service and the config store.
     **************************************************************************/
    private void doConstructor(ISyncService iservice, ISyncConfigStore iconfig,
            String deviceName, String databaseType, String protoVersion,
            String transferMax) {
        service = ((SyncService) iservice);
        config = (ConfigStore) iconfig; // to access config store
        setDeviceName(deviceName);
        setDatabaseType(databaseType);

        if (serviceProps != null) {
            String x = serviceProps.getProperty("isync.client.version");
            // The isync.client.version property overrides the protocol version passed to the
            // constructor.
            if (x != null) {
                System.out.println(" PROTO VERSION property " + x);
                protoVersion = x;
            }

            String doConcur = serviceProps
                    .getProperty("isync.concurrent.users");
            if (doConcur != null) {
                // "yes" and "true" match in any case, as does "1". Any other value leaves
                // concurrency off.
                if (doConcur.equalsIgnoreCase("yes") || doConcur.equals("1")
                        || doConcur.equalsIgnoreCase("true")) {
                    doconcurrency = true;
                }
            }

            // Allow disabling triggers
            String disTrigger = serviceProps
                    .getProperty("isync.disable.triggers");
            // Only the exact lowercase strings "1", "true" and "yes" disable triggers, unlike the
            // case-insensitive check for concurrency.
            if (disTrigger != null
                    && (disTrigger.equals("1") || disTrigger.equals("true") || disTrigger
                            .equals("yes"))) {
                // TRIG_ALL is static, so zero applies to every driver in the JVM. Nothing here
                // sets it back.
                TRIG_ALL = 0;
            }
        }

        setClientVersion(protoVersion);

        uri = service.getUri();
        user = service.getUser();
        password = service.getPassword();
        targetDir = config.getTargetDir();

        targetDbUserName = service.getTargetDbUserName();
        targetDbPassword = service.getTargetDbPassword();
        targetJdbcDriver = service.getTargetJdbcDriver();
        setTargetJdbcUrl(service.getTargetJdbcUrl());

        // Cloudscape accessed through a DB2 driver
        if (databaseIsCs8(null, targetJdbcDriver)) {
            // This replaces the device name passed to the constructor.
            setDeviceName("519");
            cloudscapeDB2 = true;
        }

        // the control database connection properties
        controlDbUserName = service.getControlDbUserName();
        controlDbPassword = service.getControlDbPassword();
        controlJdbcDriver = service.getControlJdbcDriver();
        controlJdbcUrl = service.getControlJdbcUrl();

        addPathToJdbcUrl(null, targetDir);

        String codepage = service.getCharEncoding();
        // The superclass is configured last, after every connection setting above has been copied.
        super.setService(uri, user, password, trace, transferMax, codepage);
    }

    // Write config file if any subscription set has been modified.
    private void writeConfigIfNeeded() {
        boolean write = false;
        // One modified set is enough to rewrite the whole configuration. A write failure is only
        // traced, so endSync still continues.
        for (int ss = 0; ss < allSubSets.size(); ss++) {
            ISSSet subSet = (ISSSet) allSubSets.elementAt(ss);
            if (subSet.modified) {
                write = true;
                break;
            }
        }
        if (write == false) {
            return;
        }
        try {
            writeConfigDB();
        } catch (Exception e) {
            traceln("writeConfigIfNeeded", "Failed to write config "
                    + e.toString());
        }
    }

    /**************************************************************************
     * Writes the config if needed, closes cached connections and traces
     * timing totals.
     **************************************************************************/
    protected void endSync() {
        String func = "endSync";
        // The config is written before any connection is closed.
        writeConfigIfNeeded();
        try {
            if (upSubModeStmt != null) {
                upSubModeStmt.close();
                upSubModeStmt = null;
            }
        } catch (SQLException sqle) {
        }
        // Every cached connection is closed, then the cache is emptied. The primary and control
        // connections are closed separately below.
        Enumeration enumeration = connCache.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
                traceln(func, " Close JdbcUrl " + key);
            }
            Connection c = (Connection) connCache.get(key);
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
                traceln(func, "\t conn " + c);
            }
            closeConn(c);
        }
        connCache.clear();

        // Close the current connection and the control DB connection.
        closeConn(pconn);
        closeConn(ctlDbConn);

        // openDbTime, bulk insert time and open table time are left out of the sum. They are
        // traced on their own lines.
        long totalSyncTime = configTime + totalTriggerTime + totalMetaTime
                + totalDataTime + totalWaitTimeOnServer + totalCommitTime;

        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
            traceln(func, "PERF_TOTAL: Total time to read/write Config: "
                    + configTime);
            traceln(func,
                    "PERF_TOTAL: Total time to manipulate triggers: "
                            + totalTriggerTime);
            traceln(func, "PERF_TOTAL: Time doing getMetaData "
                    + totalMetaTime);
            traceln(func,
                    "PERF_TOTAL: Time to insert/update/delete "
                            + totalDataTime);
            traceln(func, "PERF_TOTAL: Time for REFRESH bulk insert "
                    + totalBulkInsertTime);
            traceln(func, "PERF_TOTAL: Time to open Tables "
                    + totalOpenTableTime);
            traceln(func, "PERF_TOTAL: Time to commit changes "
                    + totalCommitTime);
            traceln(func, "PERF_TOTAL: Time to open database "
                    + openDbTime);
            traceln(func, "PERF_TOTAL: Sum totals w/o openDbTime "
                    + totalSyncTime);
        }

    }

    /**
     * A null connection is ignored, and errors on close are swallowed.
     */
    private void closeConn(Connection conn) {
        if (conn != null)
            try {
                conn.close();
                conn = null;
            } catch (SQLException sqle) {
                conn = null;
            } finally {
                conn = null;
            }
    }

    private void db2jCheckPoint() {
        // Shuts down the target database
        Statement stmt = null;
        try {

            // Debugging to run GC
            {
                Runtime r = Runtime.getRuntime();
                String func = "end";
                traceln(func, "========================================");
                traceln(func, "total " + r.totalMemory() + " free "
                        + r.freeMemory());
                traceln(func, "========================================");
                r.gc();
                traceln(func, "========================================");
                traceln(func, "POST GC: total " + r.totalMemory() + " free "
                        + r.freeMemory());
                traceln(func, "========================================");
            }

            // pass shutdown=true to the jdbc url of the database being opened
            StringTokenizer tok = new StringTokenizer(targetJdbcUrl, ";");
            String tmpJdbcUrl = targetJdbcUrl;
            if (tok.hasMoreElements()) {
                tmpJdbcUrl = tok.nextToken();
            }
            tmpJdbcUrl = tmpJdbcUrl + ";shutdown=true";
            // A successful shutdown is reported as an SQLException, so the catch below is the
            // normal path and the returned connection is never used.
            DriverManager.getConnection(tmpJdbcUrl);

        } catch (SQLException sqle) {
            // shutdown is reported through an exception
        }
    }

    private void setTargetJdbcUrl(String url) {
        // defaultJdbcUrl keeps the URL without the target directory so getTargetJdbcUrl can
        // rebuild from it.
        targetJdbcUrl = url;
        defaultJdbcUrl = url;
    }

    public String getTargetJdbcUrl() {
        // For DB2j with a target directory the URL is rebuilt from defaultJdbcUrl on every call.
        // Otherwise any path added earlier is discarded.
        if ((dbType == DB_DB2J) && (targetDir != null)) {
            addPathToJdbcUrl(defaultJdbcUrl, targetDir);
        } else {
            targetJdbcUrl = defaultJdbcUrl;
        }
        return targetJdbcUrl;
    }

  protected String addPathToJdbcUrl(String useUrl, String targetDir) {
    String func = "addPathToJdbcUrl";
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2 && log != null)
      traceln(func, useUrl+" dbp "+targetDir);

    // With no target dir, targetJdbcUrl is left untouched and the given or default URL is returned
    // as is.
    if (targetDir == null) {
      if (useUrl == null)
	return defaultJdbcUrl;
      else
	return useUrl;
    }
    if (defaultJdbcUrl == null && useUrl == null) {
      if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2 && log != null)
	traceln(func,"no targetJdbcUrl");
      return null;
    }
    if (useUrl == null)
      useUrl = defaultJdbcUrl;
    // Only dbType 1 URLs are rewritten. Other types are stored and returned unchanged.
    if (dbType != DB_DB2J) {
      targetJdbcUrl = useUrl;
      return targetJdbcUrl;
    }
    //
    // look for targetDir in jdbc url
    //
    StringTokenizer tok = new StringTokenizer(useUrl, ":;", true);
    boolean hasTargetDir = false;
    targetDir = targetDir.trim();
    String baseTargetDir = stripDotSlash(targetDir);
    int tokNum = 1;
    while (tok.hasMoreElements()) {
      String val = tok.nextToken();
      // The first four tokens are "jdbc", ":", "db2j", ":". Only later tokens are checked for the
      // target dir.
      if (tokNum > 4) { // skip jdbc:db2j:

	// A "net" token followed by ":" marks a network URL, which is never prefixed with a directory.
	// The check consumes the following token.
	if (val.equalsIgnoreCase ("net") && tok.hasMoreTokens() && 
	    tok.nextToken().equals (":")) {
	  hasTargetDir = true;
	  break;
	}

	val = stripDotSlash(val);
	// Any later token starting with the raw or "./"-stripped target dir counts as already pathed,
	// so "./data" and "data" match each other.
	if (val.startsWith (targetDir) ||
	    val.startsWith (baseTargetDir)) {
	  hasTargetDir = true;
	  break;
	}
      }
      tokNum++;
    }
    if (hasTargetDir) {
      targetJdbcUrl = useUrl;
      return targetJdbcUrl;
    }
    //
    // insert the target dir in front of the fifth token
    //
    String newUrl = "";
    tok = new StringTokenizer(useUrl, ":;", true);
    boolean addedTarget = false;
    int tokNum1 = 1;
    while (tok.hasMoreElements()) {
      String val = tok.nextToken();
      // Inserts targetDir before the fifth token. With targetDir "data",
      // "jdbc:db2j:syncDB;create=true" becomes "jdbc:db2j:data/syncDB;create=true". A URL with
      // fewer than five tokens is copied unchanged.
      if (!addedTarget && tokNum1 >= 5) {
          newUrl = newUrl + targetDir + "/";
	  addedTarget = true;
      }
      newUrl = newUrl + val;
      tokNum1++;
    }

    targetJdbcUrl = newUrl;
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2 && log != null)
      traceln(func," new url is '"+targetJdbcUrl+"'");

    return targetJdbcUrl;

  }

  /**
   * Removes one leading "./" or ".\". Strings shorter than two characters are returned unchanged.
   */
  private String stripDotSlash(String val) {
    if (val.length() < 2)
      return val;
    char c = val.charAt(0);
    char c2 = val.charAt(1);
    if (c == '.' && (c2 == '/' || c2 == '\\')) {
      return val.substring(2);
    }
    return val;
  }

  private void loadDriver(String driver) throws SQLException {
    String func = "loadDriver";
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func,driver);

    try {
      // newInstance runs the driver's class initialisation. Any failure is reported as an
      // SQLException carrying the original message.
      Class.forName(driver).newInstance();


    } catch (Exception e) {
      traceln(func, "Could not load driver - please check your CLASSPATH '"+driver+"'");
      System.err.println("Could not load driver - please check your CLASSPATH '"+driver+"'");
      throw new SQLException(e.toString());
    }
  }


  protected final ISyncSubscriptionSet getNewSSS(String name, String id, int mode)
  {
    return new ISSSet(name, id, 1, mode);
  }

  protected final Vector SSS_getSubscriptions(ISyncSubscriptionSet sss) {
    return ((ISSSet) sss).getSubscriptions();
  }

  protected final void SSS_addSubscription(ISyncSubscription sub,
                                           ISyncSubscriptionSet sss) {
    ((ISSSet) sss).addSubscription(sub);
  }

  protected final void SSS_setSyncState(ISyncSubscriptionSet sss,
                                   boolean enable, int mode) {
    ((ISSSet) sss).setSyncState(enable, mode);
  }


  // URLConnection methods
  //
  protected final Object openUrlConnection(String url)
    throws IOException, MalformedURLException {

    HttpURLConnection httpConn = null;
    URL myURL = new URL(url);
    httpConn = (HttpURLConnection) myURL.openConnection();

    //try at runtime if methods are not available
    try{	
	// Probes for setConnectTimeout by reflection. On a JVM without it, NoSuchMethodException is
	// caught and no timeouts are set.
	Class[] cls = new Class[1];
	cls[0]=Integer.TYPE;
	httpConn.getClass().getMethod("setConnectTimeout",cls);
	httpConn.setConnectTimeout(timeout);
	httpConn.setReadTimeout(timeout);
	}catch(NoSuchMethodException e){
		traceln("openUrlConnection", "setConnectTimeout|setReadTimeout doesn't exist in current JVM ");	
	}finally{
		    httpConn.setRequestMethod("POST");
    	    httpConn.setRequestProperty("Content-type", "application/vnd.mdsp+wbxml");
    	    // The gzip headers are sent only when compression is enabled.
    	    if (doGZIPCompression) {
	      		httpConn.setRequestProperty ("Content-encoding", "gzip");
	      		httpConn.setRequestProperty ("Accept-Encoding", "compress, gzip");
    	    }
		httpConn.setDoInput(true); 
		httpConn.setDoOutput(true);
    }
	
    return httpConn;
  }

  protected final int getContentLength(Object httpConn)
  	throws IOException
  {
    return ((HttpURLConnection)httpConn).getContentLength();
  }

  protected final DataInputStream getConnectionInputStream(Object httpConn)
    	throws IOException
  {
    return new DataInputStream(((HttpURLConnection) httpConn).getInputStream());
  }

  protected final DataOutputStream getConnectionOutputStream(Object httpConn)
    	throws IOException
  {
    return new DataOutputStream(
      ((HttpURLConnection) httpConn).getOutputStream());
  }

  protected final int getResponseCode(Object httpConn) throws IOException
  {
    try {
      InputStream in = ((HttpURLConnection)httpConn).getErrorStream();
      if (in != null)
	traceln("getResponseCode",
		"Have an error Stream "+in.toString());
      return ((HttpURLConnection)httpConn).getResponseCode();
    } catch (IOException ioe) {
      ((HttpURLConnection)httpConn).getErrorStream();
      throw ioe;
    }
  }

  protected final String getHeaderField(Object httpConn, String key)
  	throws IOException
  {
    return ((HttpURLConnection)httpConn).getHeaderField(key);
  }

  protected final String getHeaderField(Object httpConn, int n)
  	throws IOException
  {
    return ((HttpURLConnection)httpConn).getHeaderField(n);
  }

  protected final void setRequestProperty(Object httpConn, String key, String value)
  	throws IOException
  {
    ((HttpURLConnection)httpConn).setRequestProperty(key, value);
  }

  protected final void closeConnection(Object httpConn) throws IOException
  {
    ((HttpURLConnection)httpConn).disconnect();
  }
  // JDBC methods
  //
  protected final void beginSubscriptionSetSync(ISyncSubscription sub, int phase, int httpres)
  	throws SQLException
  {
    String func = "beginSubscriptionSetSync";
    String subName = sub.getName();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func, subName + " p "+ phase + " hres "+httpres);

    // A null name or a FileSubscription returns before any connection is opened or autocommit is
    // changed.
    if (subName == null)
      return;
    if(sub instanceof FileSubscription) 
	    return;
    //
    // select target connection 
    //
    if (conn == null)
	pconn = conn = openJDBCDatabase(false);
    int syncMode = sub.getSyncMode();

    if (phase == 1) {
      //
      // Clear row count for tables
      //
      Vector tables = sub.getTableMetaDataVector();

      for (int t = 0; tables != null && t < tables.size(); t++) {
        CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) 
          traceln(func, "Check for diff Config table " + csrs.getTableName());

        csrs.clearRowCount();
        // In sync mode 2, flag 1 is set on the first pass; once it is set, flag 2 is set instead.
        if (syncMode == ISSSet.MODE_REFRESH) {
          int flags = csrs.getFlags();
          if ((flags & CSTableMetaData.FLG_CREATE_TABLE) == 0)
            csrs.setFlag(CSTableMetaData.FLG_CREATE_TABLE);
          else
            csrs.setFlag(CSTableMetaData.FLG_CREATE_TRIGGERS);
        }

        if (gotDifferentialConfig) {
          if (csrs.operation != null)
            createDiffConfigEntities(csrs);
        }

      }
    } else if (phase == 2) {
      //
      // disable constraints for first sync
      //
       setConstraints(DISABLE_CONSTRAINTS);

    }

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
      traceln(func, "set autocommit off");
    // From here on all work of the set stays in one transaction until commitWork or
    // abortSubscriptionSetSync ends it.
    conn.setAutoCommit(false);

  }

  protected void lockTables(ISyncSubscription sub) throws SQLException {

    Vector tables = sub.getTableMetaDataVector();
    Statement stmt = null;
    String func = "lockTables";

    // One Statement is shared by all lock calls and closed in finally, even when a lock error
    // propagates.
    try {
        for (int t = 0; tables != null && t < tables.size(); t++) {
            CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
            // Only modified tables are locked.
            if (! csrs.isModified()) {
                continue; // skip unmodified table
            }

            try {
		stmt = lockTable(stmt, csrs);
            } catch (SQLException sqle) {

                //
                // ignore tables that don't exist yet
                //
                if (!tableDoesNotExist(sqle)) {
                    throw sqle;
                }

                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                    traceln(func, "table doesn't exist");

        	
            }
        }
    }  finally {

        if (stmt != null) {
            stmt.close();
	}
    }
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
	    traceln(func, "lock Table returns normally");
  }

    /**
     * Maps dbType to that database's SQLState for an unknown table. Any other dbType always gives
     * false.
     */
    protected boolean tableDoesNotExist(SQLException sqle) {

	String sqlState = sqle.getSQLState();
	switch (dbType) {
	case DB_DB2J:
            return (sqlState.equals("42X05"));

	case DB_DB2UDB:
	    return (sqlState.equals("42704"));
	case DB_SYBASE:
	    return (sqlState.equals("42W33"));
	    
	}
	return false;
    }

    protected boolean alreadyExist(SQLException sqle) {
	String sqlState = sqle.getSQLState();	
	switch (dbType) {
	case DB_DB2J:
            return (sqlState.equals("X0Y32"));
	case DB_DB2UDB:
	    return (sqlState.equals("42710"));
	case DB_SYBASE:
	    return (sqlState.equals("52010"));
	}
	return false;
    }

    protected boolean isDuplicateKey(SQLException sqle) {

	String sqlState = sqle.getSQLState();	

	switch (dbType) {
	case DB_DB2J:
            return (sqlState.equals("23500"));

	case DB_DB2UDB:
	    return (sqlState.equals("23505"));

	case DB_SYBASE:
	    return (sqlState.equals("23W01"));
	    
	}
	return false;
    }

    /**
     * Lock master+history table if exists
     */
    protected Statement lockTable(Statement stmt, CSTableMetaData csrs)
	throws SQLException
    {
        String func = "lockTable";

        String schema = csrs.getSchemaName();
        String tableName = csrs.getTableName();
        String masterHistory = createMasterTableName(schema, tableName);

        try {
            // The statement is created once and handed back, so the caller owns closing it.
            if (stmt == null)
		stmt = conn.createStatement();

            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, "lock table "+masterHistory);
            stmt.execute("lock table "+masterHistory+" in exclusive mode");
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, "Locked table "+masterHistory);

        } catch (SQLException sqle) {
            traceln(func, "lock table failed "+masterHistory + " state "+sqle.getSQLState());
            printSQLExceptions(sqle);
	    throw sqle;
        } 
	return stmt;
	
    }



  protected final int endSubscriptionSetSync(ISyncSubscription sub, 
					     int res, 
					     int phase)
    throws IOException, SQLException
  {
    String func = "endSubscriptionSetSync";
    String subName = sub.getName();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
      traceln(func,"res "+res+" phase "+phase);
    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 30) {
      Runtime r = Runtime.getRuntime();
      traceln(func,"========================================");
      traceln(func,"total "+r.totalMemory()+" free "+r.freeMemory());
      traceln(func,"========================================");
    }

    int rc = 0;
    // Runs before the null-name and FileSubscription checks, so phase 3 resets the sync mode and
    // writes the config for every subscription.
    if (phase == 3) {
      //
      // final phase: switch the subscription back to sync mode 1
      //
      sub.setSyncMode(ISSSet.MODE_SYNCHRONIZE);
      writeConfigDB();
    }

    if (subName == null)
      return rc;
    if (sub instanceof FileSubscription) 
	return rc;


    // Buffers are flushed in phase 2 whatever res is, but the file is closed and the thread joined
    // only when res != 1.
    if (subRefreshData != null  && phase == 2) {
      subRefreshData.flushBuffersToFile(lastTableFile);
    }
    if (phase == 2 && res != 1 && 
	!(sub instanceof FileSubscription)) {
     
      if (lastTableFile != null) {
	lastTableFile.close();
      }

      if ((globalStateFlags & 0x20) == 32) {
        try {
          persistSyncInfo(subName, phase, sub.getSyncMode(), 
	    -1, sessNoSE);
        } catch (Exception ee) {
          traceException(func, ee);
          throw new IOException(ee.toString());
        }
      }
      if (subRefreshData != null) {
	// The refresh thread must be told all tables have arrived and then joined before the tables
	// are created below.
	subRefreshData.setHasAllTables();
        try {
          srThread.join();

        } catch (InterruptedException ie) {
          if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
                traceln(func,"Join of srThread interrupted");
        }
        subRefreshData = null;
        lastTableFile = null;
      }
      //
      // Create the empty (download) or upload table
      //
      rc = createEmptyOrUploadTables(sub);
    }    
    boolean tablesAsFiles = false;
    if ((globalStateFlags & 0x20) == 32)
    {
      tablesAsFiles = true;
    }
    // 
    // mark rows as sent after the initial phase
    //
    if (phase > 1) {
      if (tablesAsFiles) {
        //
        // only for 1st sync do we need this
        //
        if (phase == 2 && res != 1) {
          //
          // write done records so modified rows are not uploaded
          //
	  markRowsSent(sub);
	}
      } else { // not tablesAsFiles
        //
        // write done records so modified rows are not uploaded
        //
        markRowsSent(sub);
      }
    }
    if (phase > 1) {
      //
      // Commit result & enable constraints if any
      //
      commitWork (conn,true);
      if (pconn != null && pconn != conn) {
    	 if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
           traceln(func,"Commit pconn");
         commitWork(pconn, true);

      }    
      // Constraints are re-enabled only after both connections have committed.
      setConstraints(ENABLE_CONSTRAINTS);
    }

    if (pconn != null && phase == 3) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
   	 traceln(func," **** Restore to pconn conn=pconn "+ (conn == pconn));
       conn = pconn;
    }
    //
    // write contents of ss_ obj to config db after
    // subscription set sync completes.
    //
    writeConfigDB();
    return rc;
  }


  private void commitWork(Connection c, boolean autoOn)
    throws SQLException
  {
    if (c == null)
	return;

    String func = "commitWork";
    // Commit only runs with autocommit off, as JDBC rejects commit in autocommit mode. Each
    // commit's time is added to totalCommitTime.
    if (!c.getAutoCommit()) {
      if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
        traceln(func, "commit");

      long start = System.currentTimeMillis();
      c.commit();
      long elapsed = System.currentTimeMillis() - start;
      if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
        traceln(func,"PERF: Time to commit (millis) "+elapsed );

      totalCommitTime += elapsed;
    }
    // With autoOn false the connection stays in manual commit mode.
    if (!autoOn)
	return;
    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
      traceln(func, "set autocommit on");
    c.setAutoCommit(true);
  }


  protected final void abortSubscriptionSetSync()
    	throws SQLException
  {
    if (conn == null)
	return;

    String func = "abortSubscriptionSetSync";
    if (trace) 
    	traceln("DSYC000I: abortSubscriptionSetSync");
    // Rolls back only an open manual transaction. Constraints and autocommit are restored either
    // way.
    if (!conn.getAutoCommit()) {
       if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
        traceln(func, "rollback work");
      conn.rollback();
    }

    setConstraints(ENABLE_CONSTRAINTS);

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
      traceln(func, "set autocommit on");
    conn.setAutoCommit(true);
  }
  protected void setConstraints(short how) throws SQLException {
        String func = "setConstraints";
	// Constraint switching is skipped entirely for cloudscapeDB2.
	if (cloudscapeDB2)
		return;
        // Only 1 disables. Any other value enables.
        String sHow = how == DISABLE_CONSTRAINTS ? "disabled" : "enabled";
        if (trace)
            traceln ("DSYC000I: "+func+" "+sHow);

	Statement stmt = null;

	try {
	    stmt = conn.createStatement();

	    execute(stmt,"set constraints all "+ sHow,false);

	} catch (SQLException sqle) {
	    traceln(func,"set constraints "+how+ " failed ");
	    printSQLExceptions (sqle);
	    throw sqle;
	}
  }

  protected final int createEmptyOrUploadTables(ISyncSubscription sub)
    throws SQLException
  {
    String func = "createEmptyOrUploadTables";
    int rc = 0;
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func,""+sub);

    Vector tables = sub.getTableMetaDataVector();
    if (tables == null)
       return rc;

    String subJdbcUrl = sub.getSubsDirJdbcUrl();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        traceln(func, "subs jdbcurl " + subJdbcUrl);
    if (subJdbcUrl != null) {
	Connection c = (Connection)connCache.get(subJdbcUrl);
	if (c != null) {
	    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
               traceln(func,"switch to subjdbc conn "+c);

	    // This switch of conn lasts beyond this method. endSubscriptionSetSync restores pconn in
	    // phase 3.
	    conn = c;
	}
    }

    sub.getSyncMode();
    Statement stmt = null;

    for (int t = 0; t < tables.size(); t++) {

      CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
      String tableName = csrs.getTableName();
      if (tableName == null)
        continue;
      int createTrigFlag = TRIG_ALL;
      if (sub.getSubscriptionType() == ISyncSubscription.SUB_UPLOAD) {
        if (!csrs.wasCreated()) {
          // Upload table failures are not rethrown; they only set rc to -1.
          try {
            createUploadTable(csrs, sub);
	    createTrigFlag = TRIG_ALL;
          } catch (SQLException sqle) {
            rc = -1;
          }
        }
      } else { // download table
          // A download create failure from SQL aborts the whole set. Any other exception only
          // marks rc and carries on with the next table.
          if (!csrs.wasCreated()) {
	      try {
		  if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                      traceln(func, csrs.getTableName());
		  if (stmt == null)
		      stmt = conn.createStatement();
 		  createTableAndIndexes(stmt,csrs);
	      } catch (SQLException sqle) {
                  traceln(func, "Create failed "+sqle.toString());
		  printSQLExceptions(sqle);
                  rc = -1;
		  throw sqle;
	      }catch (Exception e) {
                  traceln(func, "Exc: Create failed "+e.toString());
                  rc = -1;
		  
	      }
	  }
      }

      // rc is never reset to 0, so after one table fails, trigger work is skipped for that table
      // and for every later table in the set.
      if (rc == -1) // a table failed, skip the trigger work
        continue;
      //
      // get trigger info
      //
      int trigFlags = csrs.getTriggersAffected();
      if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
        traceln(func,"table "+tableName + " trigFlags "+trigFlags);

      boolean createTriggers = csrs.flagIsSet(CSTableMetaData.FLG_CREATE_TRIGGERS);

      if (!doconcurrency && !createTriggers &&(csrs.flagIsSet(CSTableMetaData.FLG_TRIG_DISABLED))) {
 
            setTriggers(csrs.getSchemaName(), tableName, ENABLE_TRIG,
                        csrs, trigFlags);
      } 

      else if (createTriggers) {
        //
        // create triggers as needed
        //
        try {
          createTriggers(csrs, tableName, createTrigFlag);
        } catch (Exception e) {
          traceln(func, "createTriggers failed "+e.toString());
          traceException(func,e);
          throw new SQLException(e.toString());
        }
      } else {
        //
        // no trigger work needed
        //
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
            traceln(func, "wasCreated or has triggers "+tableName);
        continue;
      }

      // Reached only when setTriggers or createTriggers ran, so the affected-trigger info is kept
      // when no trigger work was done.
      csrs.clearTriggersAffected();

    }
    if (stmt != null)
	closeStatement(stmt);
    return rc;
  }

    /**
     * Creates the table if needed, then applies each index change. Failures are only traced, so a
     * missing table or index never stops the caller.
     */
    private void createDiffConfigEntities(CSTableMetaData csrs)
    {
        String func = "createDiffConfigEntities";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) traceln(func,""+ csrs);

        // Create the table if it has not been created yet
        if (!csrs.wasCreated())
        {
            try
            {
                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func, csrs.getTableName());
                createTable(csrs);
            }
            catch (SQLException sqle)
            {

                traceln(func,"Create failed ");
                printSQLExceptions(sqle);
            }
            catch (Exception e)
            {
                traceln(func,"Create failed ");
            }
        }

        Vector indexes  = csrs.getIndexes();
        Statement stmt=null;
        for (int i = 0; indexes != null && i < indexes.size(); i++)
        {
            CSIndex index = (CSIndex)indexes.elementAt(i);
            String operation = index.getOperation();
            if (operation == null) continue;
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func,"Create index " + index.toString());
            String createIndex = index.getCreateStatement();
            try
            {
                // The finally block closes the statement after every index, so a new statement is
                // created on each pass.
                if (stmt == null ) stmt = conn.createStatement();

                // If delete or update operations, drop the index first
                if (operation.equals("D") || operation.equals("U"))
                {
                    dropIndex(stmt, index, csrs.getSchemaName());
                } // end if operation is D or U
                // if operation is add or update, create the index
                if (operation.equals("A") || operation.equals("U"))
                {
                    createIndex(stmt, csrs, createIndex, csrs.getSchemaName());
                } // end operation is A or U
            }
            catch (SQLException sqle)
            {
                // Index failures are only traced
                traceln(func,"failed to create " + createIndex);
            }
            finally
            {
                if (stmt != null)
                {
                    try { stmt.close(); } catch (SQLException x){};
                    stmt = null;
                }
            }
        } // end for all indexes
    }		

    /**
    * Close the connections and mark the driver as closed
    */
    public final void close()
    {
        if (closed) return;
        if (trace) traceln("DSYC000I: close");
        super.close();
        if (conn != null)
        {
            try {conn.close(); } catch (java.sql.SQLException sqle) {};
            conn = null; 
        }

        closed = true;
    }

    /**
     * Returns the failure instead of throwing it. When ignore is true, the result is always null,
     * so callers cannot see errors.
     */
    private SQLException execute(Statement stmt, String cmd, boolean ignore)
    {
        String func = "execute";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5) traceln(func, cmd);
        try
        {
            stmt.execute(cmd);
            return null;
        }
        catch (SQLException sqle)
        {
            if (ignore) return null;
            return sqle;
        }
    }
    private void printSQLExceptions(SQLException sqle)
    {
        while (sqle != null)
        {
            traceln("","Error: " + sqle.toString());
            sqle = sqle.getNextException();
        }
    }

    protected void updateConfigDBSubSetMode(String subSetName, int mode)
    {
        String func = "updateConfigDBSubSetMode";
        // quotes in the name are doubled so it stays a single SQL literal
        String cmd = "update dsy.db2subsets set mode = " + mode + " where name = '"
            + (subSetName == null ? null : subSetName.replace("'", "''")) + "'";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func," : set mode for " + subSetName + "=" + mode);
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            // The update's own error is discarded. Only failures of createStatement or close reach
            // the trace below.
            execute(stmt, cmd, true);
            stmt.close();
            stmt = null;
        }
        catch (SQLException sqle)
        {
            traceln(func,"cmd " + cmd + " failed " + sqle.toString());
        }
        finally
        {
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (SQLException x) {};
        }
    }

    // Replace the file 'to' with the file 'from'
    private boolean renameFile(String from, String to) throws IOException
    {
        File src = new File(from);
        File dest = new File(to);
        if (dest.exists())
        {
            if (!dest.delete())
                throw new IOException("Can't delete " + to);
        }
        return src.renameTo(dest);
    }

    // Serialize allSubSets to configFile through a temporary file
    protected final void writeConfigDB() throws IOException
    {
        String func = "writeConfigDB";
        long configStart = 0;
        configStart = System.currentTimeMillis();
        try
        {
            // write the allSubsets vector to a file
            FileOutputStream ostream = new FileOutputStream (configFile + ".tmp");
            try
            {
            ObjectOutputStream p = new ObjectOutputStream(ostream);
            p.writeObject(allSubSets);
            p.flush();
            }
            finally
            {
            ostream.close();
            }
            // rename the temporary file to configFile
            if (!renameFile(configFile + ".tmp", configFile))
            {
                throw new IOException("RENAME FILE " + configFile + ".tmp " +configFile+ " FAILED");
            }
        }
        catch (Exception e)
        {
            traceln(func,"Failed to write config " + e.toString());
            e.printStackTrace();
        }
        long elapsed = System.currentTimeMillis() - configStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) traceln(func,"PERF: Time to writeConfig (millis) " + elapsed);
        configTime += elapsed;
    }

    private void setVarChar(PreparedStatement pstmt, int col, String val) throws SQLException
    {
        if (val == null)
            pstmt.setNull(col, Types.VARCHAR);
        else
            pstmt.setString(col, val);
    }

    private void updateConfigDBTableColNums(ISyncSubscription sub)
    {
    }

    /**
     * Drops and recreates the upload table, so any rows it held are discarded. If the old table
     * survives the drop, "already exists" is tolerated; other create errors propagate.
     */
    private void createUploadTable(CSTableMetaData csrs, ISyncSubscription sub) throws SQLException
    {
        String func = "createUploadTable";
        Statement stmt = null;

        String createStmt = csrs.getTableInfo();

        // Use the cached connection for this subscription's JDBC URL, if any
        String subJdbcUrl = sub.getSubsDirJdbcUrl();
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func,"createUploadTable: subs jdbcurl " + subJdbcUrl);
        if (subJdbcUrl != null)
        {
            Connection c = (Connection) connCache.get(subJdbcUrl);
            if (c != null)
            {
                if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func,"conn " + c);
                // The switch to the cached connection outlasts this call: later uses of conn go to
                // this URL. pconn is not updated.
                conn = c;
            }
        }
        try
        {
            stmt = conn.createStatement();
        }
        catch (SQLException sqle)
        {
            traceln(func,"Failed to createStatement: " + sqle.getMessage());
            printSQLExceptions(sqle);
            throw sqle;
        }
        String schema = csrs.getSchemaName();
        if (schema != null && ! csrs.isSchemaCreated())
        {
            // Schema creation errors are ignored, and the schema is marked created either way, so
            // it is attempted once per table metadata.
            execute(stmt, "create schema " + schema, true);
            csrs.setSchemaCreated();
        }

        String tableName = "\"" + csrs.getTableName() + "\"";

        // First drop the table.
        dropTable(stmt, schema, tableName);

        createStmt = prefixTableName(csrs, createStmt, "", -1);
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "createUploadTable " + createStmt);
        try
        {
            stmt.execute(createStmt);
            csrs.setCreated();
            if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "\tSUCCEEDED");
        }
        catch(SQLException sqle)
        {
            if (alreadyExist(sqle))
            {
                if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "\tTable already exists: "+sqle.toString()+" state "+ sqle.getSQLState());
            }
            else throw sqle;
        }
        finally
        {
            closeStatement(stmt);
        }
    }

    /**
     * A missing config file is rethrown without a trace, so the caller sees a bare
     * FileNotFoundException. Any other failure is traced and rethrown. configTime only grows when
     * the read succeeds.
     */
    protected void readConfigDB() throws IOException, Exception
    {
        String func = "readConfigDB";
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1) traceln(func, "");
        long configStart = 0;
        configStart = System.currentTimeMillis();
        FileInputStream fin=null;
        try
        {
            fin = new FileInputStream(configFile);

            ObjectInputStream in = new ObjectInputStream(fin);
            allSubSets = (Vector) in.readObject();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                dumpSubSets(allSubSets, "read Serialized ConfigDB");
        }
        catch (FileNotFoundException fnf)
        {
            throw fnf;
        }
        catch (Exception e)
        {
            traceln(func,"Failed to read config " + e.toString());
            e.printStackTrace();
            throw (e);
        }
        finally
        {
            if (fin != null) fin.close();
        }

        long elapsed = System.currentTimeMillis() - configStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) traceln(func,"PERF: Time to writeConfig (millis) " + elapsed);
        configTime += elapsed;
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1) traceln(func,"readConfigDB done");

    }

    /* Determine if any subscription table for this subscription contains
     * changes
     */
    protected boolean subscriptionTablesHaveChanges(ISyncSubscription sub)
    {
        String func = "subscriptionTablesHasChanges";
        Vector tables = sub.getTableMetaDataVector();
        if (tables == null || tables.size() <= 0) return false;

        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) traceln(func,"Check for changes");
        int rowsChanged = 0;
        for (int t = 0; t < tables.size(); t++)
        {
            CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
            String tableName = csrs.getTableName();
            String schema = csrs.getSchemaName();
            
            if (DB2jDebug.CONFIG_DEBUG&&DB2jDebug.CONFIG_LEVEL>10) {
            	traceln(func,"\ttable "+tableName); 
            	
            }
            

            String masterHistory = createMasterTableName(schema, tableName);

            String cmd =
                "select count(*) from " +
                masterHistory +
                " where "
                + "dsymark"
                +" = 0";
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) traceln(func,"cmd '" + cmd + "'");
            try
            {
                if (stmt == null) stmt = conn.createStatement();
                rs = stmt.executeQuery(cmd);
                while(rs.next()) 
                {
                    int cnt = rs.getInt(1);
                    csrs.setModified(cnt > 0);
                    rowsChanged += cnt; 
                }
                rs.close();
                rs = null;
            }
            catch(SQLException sqle)
            {
                traceln(func,"Failed " + cmd);
                printSQLExceptions(sqle);
            }
        }

        try
        {
            if (rs != null) rs.close();
        }
        catch (SQLException sqle) {};

        closeStatement(stmt);
        // True when at least one table has a pending row, for example counts 0, 3 and 0 across
        // three tables.
        if (rowsChanged > 0) return true;
        return false;
    }

    //
    // Process each table in the subscription.  This subscription
    // may have none, some or all of the tables that have changes.
    // For each table in the sub that has changes, clear the rows
    // already sent.  Subscriptions in sync mode 2 are skipped.
    //
    protected void markRowsSent(ISyncSubscription subscription) throws SQLException
    {
        String func = "markRowsSent";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            traceln(func, "sub name: " + subscription.getName() + " mode " + subscription.getSyncMode());

        // Mode 2 subscriptions never have sent rows cleared here.
        if (subscription.getSyncMode() == ISSSet.MODE_REFRESH) return;

        Vector tmds = subscription.getTableMetaDataVector();
        if (tmds == null)
        {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func, "\t\tNo TableMetaData vector");
            return;
        }
        for (int t = 0; t < tmds.size(); t++)
        {
            CSTableMetaData csrs = (CSTableMetaData) tmds.elementAt(t);

            if (! csrs.isModified())
            {	
                if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10) traceln(func," Not modified resultSets " + csrs.getTableName());
            }
            else
                clearSentChangedRows(csrs);
        }
    }	// end markRowSent

    // Clear rows that have been sent...
    private void clearSentChangedRows(CSTableMetaData csrs) throws SQLException
    {
        String func = "clearSentChangedRows";
        Statement stmt = null;
        try
        {
            if (! csrs.isModified()) return;
            // pconn mirrors every connection opened here.
            if (conn == null) pconn = conn = openJDBCDatabase(false);

            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 150) dumpMH(csrs);

            stmt = conn.createStatement();
            String tableName = csrs.getTableName();
            String schema = csrs.getSchemaName();
            String masterTableName = createMasterTableName(schema, tableName);
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func,masterTableName);

            String cmd;

            // Only rows already marked as sent (dsymark > 0) are deleted. Pending rows (dsymark =
            // 0), which subscriptionTablesHaveChanges counts, are kept.
            cmd = "delete from "+masterTableName+" where "+"dsymark"+" > 0";
            int cnt;

            cnt = stmt.executeUpdate(cmd);
            // Reset only after the delete succeeds, so a failed delete leaves the table flagged
            // for the next attempt.
            csrs.setModified(false);

            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func," Deleted " + cnt +
                    " rows from " + masterTableName);
        }
        catch (SQLException sqle)
        {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL >1) 
            {
                traceln(func,"clearSentChangedRows exception ");
                printSQLExceptions(sqle);
            }
            throw sqle;
        }
        finally
        {
            try { if (stmt != null) stmt.close(); } catch (SQLException sqle){};
        }
    }
    

    private void createTable(CSTableMetaData csrs) throws SQLException
    {
        String func = "createTable";

        String tableName = csrs.getTableName();
        String schema = csrs.getSchemaName();
        Statement stmt = null;

        try
        {
            if (conn == null) pconn = conn = openJDBCDatabase(false);
            stmt = conn.createStatement();
        }
        catch (SQLException sqle)
        {
            traceln(func, "Create Statement failed ");
            printSQLExceptions(sqle);
            throw sqle;
        }
        // Create schema first
        if (schema != null && ! csrs.isSchemaCreated())
        {
            execute(stmt, "create schema " + schema, true);
            csrs.setSchemaCreated();
        }

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
            traceln(func, "Create empty non-existent base table " + tableName);
        String createStmt = csrs.getTableInfo();

        // prefix here
        createStmt = prefixTableName(csrs, createStmt, "", -1);
        try
        {
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, "Create table " + createStmt);

            if (trace) traceln ("DSYC000I: createTable " + createStmt);
            stmt.execute(createStmt);
            csrs.setCreated();
        } catch(SQLException sqle)
        {
            traceln(func, "Create table failed " + createStmt);
            // Tables whose operation is null or "A" are treated as created
            // even when the create fails.
            if (csrs.operation != null && ! csrs.operation.equals("A"))
            {
                printSQLExceptions(sqle);
                throw sqle;
            }
            csrs.setCreated();
        }
        finally
        {
            try { if (stmt != null) stmt.close(); } catch (SQLException s){};
        }
    }


    /**
     * Opens the connection and loads column metadata before anything else. A table with no columns
     * is an error even in the buffering path below.
     */
    protected final int readRowData(DataInputStream din, ISyncSubscription sub,
        TableMetaData db2ers,
        int len, int verbMode, boolean hadConflictErrors, boolean hasNewClientChanges) throws IOException, Exception
    {
        String func = "readRowData";
        CSTableMetaData csrs = (CSTableMetaData) db2ers;
        String tableName = null;

        if (csrs == null)
            throw new Exception("readRowData got null table");

        int subSyncMode = sub.getSyncMode();

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 4)
            traceln(func,"readRowData: " + len + " csrs " + csrs + " verbmode " + verbMode +
                " hadConflict " + hadConflictErrors +
                " syncMode " + subSyncMode +
                " csrs.isConflictTable() " + csrs.isConflictTable()
            );
        if (conn == null) pconn = conn = openJDBCDatabase(false);

        fillTableMetaData(csrs);
        int numCols = csrs.getNumCols();

        if (numCols <= 0)
        {
            throw new Exception("Cannot get number of columns for " +
                csrs.getTableName());

        }
        tableName = csrs.getTableName();
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15) traceln(func,"The name of the table is: " + tableName);
        if (trace)
        {
            traceln("DSYC000I: Synchronizing " + tableName);
        } // end if trace output

        long start = System.currentTimeMillis();
        long elapsed=0;

        // In sync mode 2 with state flag 0x20 set, the data is only
        // appended to the table's file buffer.
        if (subSyncMode == ISSSet.MODE_REFRESH && (globalStateFlags & 0x20 ) == 32)
        {
            TableFiles tableFile = csrs.getTableFile();
            tableFile.appendToBuffer(din, len);
            return 0;
        }

        // Conflict tables are never marked modified here, so markRowsSent leaves their history
        // rows alone.
        if (! csrs.isConflictTable())
            csrs.setModified(true);

        // Any verbMode 1 reaches doInsert, either here or in the next branch. Both insert paths
        // return before setRowsReceived, so only deletes and updates record rows received.
        if (csrs.isConflictTable() ||
            (verbMode == 1 && targetJdbcDriver.equals("com.ibm.db2.jcc.DB2Driver")) ||
            (verbMode == 1 && (dbType == DB_DB2UDB ||dbType == DB_SYBASE || (dbType == DB_DB2J && hasBlobColumn(csrs)))))
        {
            numRows = doInsert(din, conn, csrs, numCols, len, verbMode, subSyncMode);
            elapsed = System.currentTimeMillis() - start;
            totalDataTime += elapsed;
            perSubDatabaseTime += elapsed;
            return numRows;
        }
        if (verbMode == 1)
        {
            numRows = doInsert(din, conn, csrs, numCols, len, verbMode, subSyncMode);
            elapsed = System.currentTimeMillis() - start;
            totalDataTime += elapsed;
            perSubDatabaseTime += elapsed;
            return numRows;

        } else if (verbMode == 4)
        {
            numRows = doDelete(din, conn, csrs, numCols, len);
        } else
        {
            numRows = doUpdate(din, conn, csrs, numCols, len);
        }
        elapsed = System.currentTimeMillis() - start;
        totalDataTime += elapsed;
        perSubDatabaseTime += elapsed;
        csrs.setRowsReceived(numRows);
        return numRows;
    }

    /**
     * Binary types and CLOB both count. Assumes getTypes() holds at least getNumCols() entries.
     */
    private boolean hasBlobColumn(CSTableMetaData csrs)
    {
        short [] types = csrs.getTypes();
        int numCols = csrs.getNumCols();
        for (int i = 0; i < numCols; i++)
        {
            switch(types[i])
            {
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.BINARY:
                case java.sql.Types.BLOB:
                case java.sql.Types.CLOB:
                    return true;
            } // end switch
        }
        return false;
    }

    // Gets the columns that make up the primary key for the specified table.
    private int getPrimaryKeyInfo(CSTableMetaData csrs, DatabaseMetaData dmd,
        String tableName, int numCols, String[] pkColNames) throws SQLException, Exception
    {
        String func = "getPrimaryKeyInfo";
        ResultSet keyRs = null;
        int numPks = 0;
        if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
            traceln(func,tableName);
        try{
            String schema = csrs.getSchemaName();

            // Get the primary key column information.
            keyRs = dmd.getPrimaryKeys(null, schema, tableName);
            if (keyRs == null) {
                throw new SQLException("IMPOSSIBLE: no primary keys in " + tableName);
            }

            int pkColNum = pkColNames.length;
            if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
                traceln(func,"got primary key info " + keyRs + " pkColName len " + pkColNum);
            // Get the specified primary key columns.
            numPks = 0;
            // KEY_SEQ is 1-based and gives the column's position within the key, so names land in
            // key order. Example: key (B, A) yields pkColNames[0] = "B" and pkColNames[1] = "A".
            // Slots beyond the key count stay null.
            for (int i = 0; keyRs.next(); i++)
            {
                if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
                    traceln(func,"PK loop");
                ++numPks;
                // Positions 4 and 5 are COLUMN_NAME and KEY_SEQ in the JDBC getPrimaryKeys result.
                String colName = keyRs.getString(4); // col name is in pos 4
                short seq = keyRs.getShort(5); // seq is in pos 5
                if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
                    traceln(func,">>> PK " + colName + " seq " + seq);
                if( seq - 1 < 0 || seq -1 > pkColNum )
                    traceln(func,"   getPrimKey index out of range " + seq + " (seq -1 ) array size " + pkColNum + " pkName " + colName + " tableName " + tableName);
                pkColNames[seq - 1] = colName; // seq-1 so starts at 0
                if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
                    traceln(func," set pk into " + (seq-1));
            }
            // A table with no primary key cannot be synced by key, so zero rows is an error rather
            // than an empty result.
            if (numPks == 0)
                throw new SQLException("Could not get Primary Key info for " + tableName);
        }catch(Exception e){
            traceln(func,"getPrimaryKeyInfo failed " + e.toString());
            traceException(func,e);
            // The failure is traced here, then rethrown unchanged; the finally still closes the
            // key result set.
            throw e;
        }finally{
                if(keyRs != null)
                    keyRs.close();
        }
        return numPks;
    } // getPrimaryKeyInfo

    // Deletes the rows whose primary key values are read from the stream.
    private int doDelete( DataInputStream din, Connection conn, CSTableMetaData csrs, int numCols, int len )
        throws IOException, Exception
        {
            String func = "doDelete";
            int numRows = 0;
            String tableName = csrs.getTableName();
            String schema = csrs.getSchemaName();
            csrs.getColNames();
            String[] pkColNames = csrs.getPkColNames();
            short[] types = csrs.getTypes();
            int numPks = csrs.getNumPrimaryKeys();
            // Build the statement
            // like "DELETE FROM table where pk1 = ? and pk2 = ?..."
            String deleteCmd = "DELETE FROM " ;
            if( schema != null )
                deleteCmd = deleteCmd + schema + "." ;
            // Only the table name is quoted, so its case is kept. The schema and key column names
            // go in as given. Example: schema S, table T, keys A and B give DELETE FROM S."T"
            // where A = ? and B = ?
            deleteCmd = deleteCmd + "\"" + tableName + "\"" + " where ";
            boolean wroteOne = false;
            // Keys are listed in column order, skipping null slots. readCDataExecuteDelete packs
            // key names by the same scan, so parameter positions match.
            for (int i = 0; i < numCols; i++)
            {
                if (pkColNames[i] != null)
                {
                    if( wroteOne )
                        deleteCmd = deleteCmd + " and " ;
                    deleteCmd = deleteCmd + pkColNames[i] + " = ?";
                    wroteOne = true;
                }
            }
            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10  )
                traceln(func," numPks=" + numPks + " stmt=" + deleteCmd);
            PreparedStatement deletePstmt = null;
            try{
                deletePstmt = conn.prepareStatement( deleteCmd );
                numRows = readCDataExecuteDelete( len, din, deletePstmt, numPks, types, tableName, "doDelete" , csrs );
            }catch(SQLException sqle){
                traceln(func,"doDelete failed: " + sqle.toString());
                printSQLExceptions( sqle );
                throw sqle;
            }finally{
                // A failure on close is dropped so it cannot replace an exception already thrown
                // from the try block.
                try{
                    if( deletePstmt != null )
                        deletePstmt.close();
                }catch(SQLException sqle ){
                    // ignore
                }
            }

            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 && trace )
                traceln("DSYC000I: " + tableName + ": Deleted " + numRows + " rows" );
            return numRows;
        } // doDelete

    private int readCDataExecuteDelete( int len, DataInputStream din,
        PreparedStatement deletePstmt, int numPks, short[] types, String tableName, String callerName, CSTableMetaData csrs )
        throws IOException, SQLException, Exception
        {
            String func = "readCDataExecuteDelete";
            int colNum;
            int numRows = 0;
            String col;
            Object[] columnValues;

            String[] pkColNames = csrs.getPkColNames();
            // Key names are packed by the same null-skipping scan doDelete uses. columnValues[k]
            // therefore belongs to packedPkColNames[k] in the master history lookup and update.
            String[] packedPkColNames = new String[numPks];

            int numCols = csrs.getNumCols();
            // collect only the pk columns
            int j = 0;
            for( int i = 0; i < numCols; i++ )
            {
                if( pkColNames[i] != null )
                {
                    packedPkColNames[j++] = pkColNames[i];
                }

            }

            // Setup the master history update
            String mhUpdateCmd = buildMHUpdate( csrs.getSchemaName(), tableName, numCols, pkColNames );
            if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15 )
                traceln(func,"MH Update " + mhUpdateCmd);
            PreparedStatement mhUpdatePstmt = conn.prepareStatement( mhUpdateCmd );

            // Setup to check the chgtype
            columnValues = new Object[numPks];
            String schema = csrs.getSchemaName();
            String[] colNames = csrs.getColNames();
            // modetype of 1 gets only chgtype
            String mhSelectChgtypeCmd =  buildMHSelect(schema,tableName,numCols,colNames,pkColNames,CHG_TYPE);
            PreparedStatement mhSelectChgTypePstmt = conn.prepareStatement( mhSelectChgtypeCmd );

            // modetype of 2 gets all columns regardless of target list
            String mhPstmtSelectAllCols =  buildMHSelect(schema,tableName,numCols,colNames,pkColNames,ALL_COLS);
            PreparedStatement mhSelectAllColsPstmt = null;

            String delimTableName = "\"" + tableName + "\"";
            if( schema != null  )
            {
                delimTableName = schema +"." + delimTableName;
            }
            String baseTableDeleteCmd = buildDelete( delimTableName, numCols, pkColNames );
            PreparedStatement deleteBaseTablePstmt = null;

            String mhDeleteCmd = buildDelete( createMasterTableName(schema, tableName), numCols, pkColNames );
            PreparedStatement mhDeletePstmt = null;

            // Filled by getWbInt32: [0] is the number of bytes the length prefix took, [1] is 1
            // when the value is flagged null.
            byte[] cntRead = new byte[2];

            long start;
            long timeToCheck;
            long totalTimeToCheck = 0;
            long totalTimeToUpdate = 0;

            try{
                // len counts the bytes left for this table's delete rows. Each row is exactly
                // numPks values, each a length prefix followed by that many bytes.
                while( len > 0 )	// outer while
                {

                    // check if user cancelled the operation
                    if( cancelSync )
                    {
                        // Rows already deleted stay counted in the returned total; the finally
                        // still closes every statement.
                        cancel("doDelete");
                        return numRows;
                    }
                    if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15 )
                        traceln(func," len is " + len);

                    for( colNum = 0; colNum < numPks; colNum ++ )
                    {
                        //check if array size is large enough for the column
                        int colLen = getWbInt32( din, cntRead );
                        // The prefix bytes are charged against len before the value length is
                        // checked. The check then sees only what remains for the value.
                        len -= cntRead[0];
                        if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
                            traceln(func,"Column Length = " + colLen + ": " );
                        if( cntRead[1] == 1 )
                            throw new Exception("Bad data, can't have nulls for PK");
                        // A value may not run past the remaining byte count, so a bad length is
                        // caught before any read.
                        if( colLen < 0 || colLen > len )
                            throw new IOException("Bad data, column length " + colLen + " exceeds remaining " + len);
                        // The 20 extra bytes let slightly longer later values reuse the buffer
                        // without reallocating.
                        if( rowData == null || colLen > rowData.length )
                            rowData = new byte[colLen + 20];
                        len -= colLen;
                        int saveLen = colLen;
                        int tlen;
                        int offset = 0;
                        do
                        {
                            // read may return fewer bytes than asked, so the loop continues at the
                            // new offset until the whole value is in. A zero-length value reads 0
                            // bytes and exits.
                            tlen = din.read( rowData, offset, colLen );
                            if(tlen == -1)
                            {
                                if(is_din_recv_error)
                                {
                                    traceln(func,"dev_id:("
                                        + deviceId + ")");
                                    traceln(func,"msg_id:("
                                        + msgNO + ")");
                                    traceln(func,"sess_id:("
                                        + sessNoSE + ")");
                                }



                                // The stream cannot be resynchronised mid-value, so the connection
                                // and both copy streams are closed before failing.
                                closeConn();
                                if(din_cp != null)
                                {
                                    din_cp.close();
                                    din_cp = null;
                                }
                                if(din_array != null)
                                {
                                    din_array.close();
                                    din_array = null;
                                }
                                throw(new IOException("unexpected end of the current stream"));
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while( colLen > 0 );

                        switch( types[colNum] )
                        {
                            case Types.LONGVARBINARY :
                            case Types.VARBINARY :
                            case Types.BINARY :
                            case Types.BLOB :
                                {
                                    byte[] myData = new byte [saveLen];
                                    if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
                                    {
                                        traceln(func,"Cp " + saveLen + " bytes to myData");
                                        DB2jDebug.printBytes(rowData, saveLen, "BIN data cp", log.getStream());
                                    }

                                    // A right-sized copy is needed because rowData is longer than
                                    // the value and is overwritten by the next one.
                                    System.arraycopy(rowData, 0, myData, 0, saveLen);
                                    deletePstmt.setBytes( colNum + 1, myData );
                                    columnValues[colNum] = myData;
                                    break;
                                }
                            default :
                                {
                                    // Bytes are decoded with the platform default charset.
                                    col = new String(rowData, 0, saveLen);
                                    if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12 )
                                        traceln(func,"setString:(" + (colNum + 1) + " '" + col + "')" + " " + tableName + " table" );
                                    deletePstmt.setString( colNum + 1, col);
                                    columnValues[colNum] = col;
                                }
                        }
                    }

                    // Check the master history for a conflicting change to this row
                    if( doconcurrency )
                    {
                        // The master history is checked before the delete runs, so
                        // conflictClientRow sees the row as it stands.
                        start = System.currentTimeMillis();
                        ResultSet chgtypeRS = getMasterHistoryRow( mhSelectChgTypePstmt, csrs, numPks, packedPkColNames, columnValues );
                        boolean hasInsert = false;
                        boolean hasUpdate = false;
                        boolean hasDelete = false;
                        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50 )
                            traceln(func,"Look for dsychgtype from select");
                        while( chgtypeRS.next() )
                        {
                            String dsychgtype = chgtypeRS.getString(1);
                            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                                traceln(func,"Got dsychgtype '" + dsychgtype + "'");
                            // Null change types are skipped; only I, U and D set a flag. Several
                            // flags may be set for one key.
                            if( chgtypeRS.wasNull() )
                            {
                                continue;
                            }
                            if( dsychgtype.equals("I") )
                            {
                                hasInsert = true;
                            }
                            if( dsychgtype.equals("U") )
                            {
                                hasUpdate = true;
                            }
                            if( dsychgtype.equals("D") )
                            {
                                hasDelete = true;
                            }
                        }
                        chgtypeRS.close();

                        if( hasUpdate || hasInsert || hasDelete )
                        {
                            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                                traceln(func,"Found MH row I row=" + hasInsert + " U row=" + hasUpdate + " D row=" + hasDelete);

                            // Open these only when we need them
                            if( deleteBaseTablePstmt == null )
                            {
                                // These three statements are prepared only on the first
                                // conflicting row, so deletes with no conflicts never prepare
                                // them.
                                deleteBaseTablePstmt = conn.prepareStatement( baseTableDeleteCmd );
                            }
                            if( mhDeletePstmt == null )
                            {
                                mhDeletePstmt = conn.prepareStatement( mhDeleteCmd );
                            }
                            if( mhSelectAllColsPstmt == null )
                            {
                                mhSelectAllColsPstmt = conn.prepareStatement( mhPstmtSelectAllCols );
                            }
                            conflictClientRow( deleteBaseTablePstmt, mhDeletePstmt, mhSelectAllColsPstmt, csrs, numCols,
                                pkColNames, columnValues, hasInsert, hasUpdate );
                        }
                        else
                        {
                            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                                traceln(func,"Could not find a conflict");
                        }
                        timeToCheck = System.currentTimeMillis() - start;
                        totalTimeToCheck += timeToCheck;
                        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                            traceln(func,"Time to do conflict " + timeToCheck);

                    }
                    // A failed delete is traced and skipped. The loop goes on with the next row,
                    // and numRows counts only rows the database reports deleted.
                    try{
                        int cnt = deletePstmt.executeUpdate();
                        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 )
                            traceln(func,callerName + " " + cnt + " row(s)");
                        numRows += cnt;
                        if( doconcurrency )
                        {
                            // The master history is updated only after the delete succeeded; a
                            // failed delete leaves it untouched.
                            totalTimeToUpdate += updateMH_Row_Syncer( mhUpdatePstmt, csrs, numPks, packedPkColNames, columnValues );
                        }
                    }catch(SQLException sqle2){
                        traceln(func,callerName + " Failed ");
                        printSQLExceptions(sqle2 );

                    }
                } // outer while loop
                return( numRows );
            }finally{
                if( mhUpdatePstmt != null )
                    mhUpdatePstmt.close();
                if( mhSelectChgTypePstmt != null )
                    mhSelectChgTypePstmt.close();
                if( mhSelectAllColsPstmt != null )
                    mhSelectAllColsPstmt.close();
                if( deleteBaseTablePstmt != null )
                    deleteBaseTablePstmt.close();
                if( mhDeletePstmt != null )
                    mhDeletePstmt.close();
                if( DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 30 )
                {
                    traceln(func,"PERF: Total time to check for conflicts " + totalTimeToCheck );
                    traceln(func,"PERF: Total time to update MH=2 " + totalTimeToUpdate );
                }
            }
        }


    /**
     * getXMLSQLStatement
     * This method generates an SQL statement which selects all the columns,
     * with XML columns serialized to clob
     *
     */
    private String getXMLSQLStatement(String strDDL, String schema, String tbName, Vector vecXMLobj)
    {
        StringBuffer strXMLSQL = new StringBuffer();
        StringBuffer strColType ;
        String strColName ;
        int iColIdx = 0;

        strXMLSQL.append("select ");
        // Columns are read from the DDL text between the first '(' and the last ')'. Each
        // definition must be the name, one space, then the type. Commas must not be followed by a
        // space, because the name ends at the first space.
        int ddlStmtBegin = strDDL.indexOf("(");
        int ddlStmtEnd = strDDL.lastIndexOf(")");
        String colContent = strDDL.substring(ddlStmtBegin+1, ddlStmtEnd);
        int colStmtBegin = 0;
        int colStmtEnd = 0;
        String strColBuff = null;
        String stPK = "PRIMARY KEY";
        int iColNameEnd;
        int buffLen;
        char chType;
        String decColName = "DECIMAL";
        String colType;
        while(true)
        {
            // A definition is emitted only when a comma follows it, so the list relies on a later
            // element such as the PRIMARY KEY clause.
            colStmtEnd = colContent.indexOf(",");
            if(colStmtEnd != -1)
            {
                strColBuff = colContent.substring(colStmtBegin, colStmtEnd);
                //Stop at the PRIMARY KEY definition
                if( -1 != strColBuff.indexOf(stPK) )
                    break;

                iColNameEnd = strColBuff.indexOf(" ");
                strColName = strColBuff.substring(colStmtBegin, iColNameEnd);
                strColBuff = strColBuff.substring(iColNameEnd + 1);
                strColType = new StringBuffer();
                buffLen = strColBuff.length();
                int colTypeIndex = 0;
                //Retrieve the column's datatype
                do
                {
                    chType = strColBuff.charAt(colTypeIndex++);
                    if(' '!= chType && '(' != chType)
                        strColType.append(chType);
                    else
                        break;
                }while(colTypeIndex != buffLen);

                colType = strColType.toString();
                //If XML datatype then cast it to string type
                if(0 == colType.compareToIgnoreCase("XML"))
                {
                    strXMLSQL.append("xmlserialize(");
                    strXMLSQL.append(strColName); // Column Name
                    strXMLSQL.append(" as clob)");

                    // The column index recorded is its position in the select list built here.
                    XMLColumnObject xmlObj = new XMLColumnObject(iColIdx, strColName, "XML", (short) 1651);

                    vecXMLobj.addElement(xmlObj);
                }
                else
                {
                    strXMLSQL.append(strColName);
                }

                //Append "," for next column
                strXMLSQL.append(",");
                colContent = colContent.substring(colStmtEnd + 1);
                // DECIMAL(p,s) holds an extra comma; skip past it
                if(0 == colType.compareToIgnoreCase(decColName))
                {
                    // DECIMAL is the only type treated as holding an inner comma. Example: AMT
                    // DECIMAL(10,2),PRIMARY KEY (ID) leaves "2)," after the first split, and this
                    // skip drops it.
                    int tempIndex = colContent.indexOf(",");
                    colContent = colContent.substring(tempIndex+1);
                }
                iColIdx++;
            }
            else
                break;
        }
        // Example: (ID INT,DOC XML,AMT DECIMAL(10,2),PRIMARY KEY (ID)) gives select
        // ID,xmlserialize(DOC as clob),AMT from "T" where 1=0, with one XML entry at index 1.
        strXMLSQL.deleteCharAt(strXMLSQL.length()-1);// Remove the , symbol
        strXMLSQL.append(" from ");
        if(schema != null)
        {
            strXMLSQL.append(schema);
            strXMLSQL.append(".");
        }
        strXMLSQL.append("\"");
        strXMLSQL.append(tbName);
        // where 1=0 returns no rows, so only the result's column metadata is produced.
        strXMLSQL.append("\" where 1=0");
        return strXMLSQL.toString();
    }

    // Just get the meta data info for the table and set into CSTableMetaData
    private void fillTableMetaData( CSTableMetaData csrs, boolean isOldversion ) throws SQLException, Exception
    {
        String func = "fillTableMetaData";
        // Metadata is filled once per CSTableMetaData; later calls return at once and add no time.
        if(csrs.isMetaSet()){
            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 )
                traceln(func,"\tMetaSet");
            return;
        }
        long start = System.currentTimeMillis();
        long end = 0L;
        String tableName = csrs.getTableName();
        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 )
            traceln(func," fillTableMetaData "+ tableName );
        String schema = csrs.getSchemaName();
        String cmd = "select * from ";
        if( schema != null )
            cmd = cmd + schema + "." ;
        // where 1=0 returns no rows but still yields full column metadata.
        cmd = cmd + "\"" + tableName + "\"" + " where 1=0";
        int numPks = 0;

        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        try{
            stmt = conn.createStatement();
            rs = stmt.executeQuery( cmd );
            rsmd = rs.getMetaData();
            int numCols = rsmd.getColumnCount();

            String[] colNames = new String[numCols];
            String[] typeNames = new String[numCols];
            short[] types = new short[numCols];
            int[] colLens = new int[numCols], colFracs = new int[numCols];
            for (int i = 0; i < numCols; i++)
            {
                colNames[i] = rsmd.getColumnName(i + 1);
                types[i] = (short) rsmd.getColumnType(i + 1);
                typeNames[i] = rsmd.getColumnTypeName(i + 1);
                int prec = rsmd.getPrecision(i + 1);
                int dispLen = rsmd.getColumnDisplaySize(i + 1);
                // Precision is used as the column length. When the driver reports none (0 or
                // less), the display size stands in.
                colLens[i] = prec;
                if (prec <= 0)	// fall back to the display size
                    colLens[i] = dispLen;
                colFracs[i] = rsmd.getScale(i + 1);
            }
            rs.close();

            String[] temp = new String[numCols];
            DatabaseMetaData dmd = conn.getMetaData();

            // temp receives key names in key-sequence order; reorderPkCols rearranges them into
            // the column-sized pkColNames stored on csrs.
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols,temp);
            if (numPks == 0)
                throw new SQLException("Could not get Primary Key info for " + tableName);
            String[] pkColNames = new String[numCols];
            reorderPkCols( numPks, numCols, colNames, temp, pkColNames );
            csrs.setMetaData(numCols, colNames, typeNames, types, colLens, colFracs, numPks, pkColNames);
        }catch(Exception e){
            traceln(func,"fillTableMetaData failed " + e.toString());
            traceException(func,e);
            throw e;
        }finally{
            if(rs != null)
                rs.close();
            closeStatement(stmt);
        }
        // Time is added only on success, since any failure is rethrown before this point.
        end = System.currentTimeMillis();
        long elapsed = end - start;
        totalMetaTime += elapsed;
        perSubDatabaseTime += elapsed;
    } // fillTable

    /**
     * fillTableMetaData -- Fill a retrieve set object with the meta data. This
     * function does the real work of ferreting out the table information from
     * the catalog and fills the associated meta data object (csrs)
     * 
     * @param csrs
     *                - The retrieve set meta data object to fill in
     * @exception Throws
     *                an exception if it can not store the meta data
     */
    private void fillTableMetaData(CSTableMetaData csrs) throws SQLException,
            java.lang.Exception {

        String createStmt = csrs.getTableInfo();
        String func = "fillTableMetaData";

        // Metadata is filled at most once per CSTableMetaData. Later calls return at once and add
        // no time to the totals.
        if (csrs.isMetaSet()) {
            if (DB2jDebug.DB2j_DEBUG) {
                if (DB2jDebug.DB2j_LEVEL > 10)
                    traceln(func, "\tMetaSet");
            }
            return;
        }

        long start = System.currentTimeMillis();
        long end = 0;

        String tableName = csrs.getTableName();
        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " fillTableMetaData " + tableName);
        }

        String schema = csrs.getSchemaName();

        // Build a query with no data
        String cmd = "select * from ";
        if (schema != null) {
            cmd = cmd + schema + ".";
        }

        cmd = cmd + "\"" + tableName + "\" where 1=0";
        Vector vecXMLObj = new Vector();
        // This fills vecXMLObj with the XML columns of the table. The query actually run is
        // XMLcmd.
        String XMLcmd = getXMLSQLStatement(createStmt, schema, tableName,
                vecXMLObj);
        // get the metadata for the statement

        int numPks = 0;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        try {
            // Get the metadata
            stmt = conn.createStatement();
            rs = stmt.executeQuery(XMLcmd);
            rsmd = rs.getMetaData();

            int numCols = rsmd.getColumnCount();
            String[] colNames = new String[numCols];
            String[] typeNames = new String[numCols];

            // Save the meta data in the helper
            short[] types = new short[numCols];
            int[] colLens = new int[numCols];
            int[] colFracs = new int[numCols];

            // going through the list to check if there are XML columns.
            // If so, map these columns with some internal data
            // structures
            int xmlSize = vecXMLObj.size();
            XMLColumnObject xmlColObj = null;
            // get_colIndex is zero-based and must be below numCols. Entries are placed by
            // position, not in list order.
            for (int j = 0; j < xmlSize; j++) {
                xmlColObj = (XMLColumnObject) vecXMLObj.elementAt(j);
                colNames[xmlColObj.get_colIndex()] = xmlColObj
                        .get_colName();
                typeNames[xmlColObj.get_colIndex()] = xmlColObj
                        .get_colType();
                types[xmlColObj.get_colIndex()] = xmlColObj
                        .get_colTypeID();
            } // end for
            // Go through all columns and fill the meta data array. Skip this
            // if the column is an xml column.
            for (int i = 0; i < numCols; i++) {
                // Columns whose type was set to 1651 from the XML list keep the name and type set
                // above. All other slots still hold 0 and are filled from the result set metadata.
                if (1651 != types[i]) {
                    colNames[i] = rsmd.getColumnName(i + 1);
                    types[i] = (short) rsmd.getColumnType(i + 1);
                    typeNames[i] = rsmd.getColumnTypeName(i + 1);

                } // end if

                // Use the display size when the precision is not positive
                int prec = rsmd.getPrecision(i + 1);
                int dispLen = rsmd.getColumnDisplaySize(i + 1);
                colLens[i] = prec;
                if (prec <= 0) colLens[i] = dispLen;

                colFracs[i] = rsmd.getScale(i + 1);

            } // end for i...

            // Have the meta data
            rs.close(); // All done with this...

            // Now find out the PK columns
            String[] temp = new String[numCols];
            DatabaseMetaData dmd = conn.getMetaData();
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
            // A table without primary key columns is rejected. The exception is traced and
            // rethrown, and the finally block closes the result set and statement.
            if (numPks == 0) {
                throw new SQLException("Could not get Primary Key info for "
                        + tableName);
            }

            // Map the pk columns onto their column positions
            String[] pkColNames = new String[numCols];
            reorderPkCols(numPks, numCols, colNames, temp, pkColNames);

            // Save the meta data in the cache
            csrs.setMetaData(numCols, colNames, typeNames, types, colLens,
                    colFracs, numPks, pkColNames);

        } catch (Exception e) {
            traceln(func, "fillTableMetaData failed " + e.toString());
            traceException(func, e);
            throw e;

        } finally {
            // This runs even after the earlier close. Closing a ResultSet twice has no effect in
            // JDBC.
            if (rs != null) rs.close();
            closeStatement(stmt);
        }

        // Time is added only when the fill succeeds. An exception skips this.
        end = System.currentTimeMillis();
        long elapsed = (end - start);
        totalMetaTime += elapsed;
        // This adds to the superclass total as well as the per-driver total.
        perSubDatabaseTime += elapsed;

    } // fillTableMetaData

    /**
     * Takes the primary key names in temp, which may have gaps and any order, and stores each one
     * in pkColNames at the position of the matching column. Every other slot of pkColNames stays
     * null.
     */
    private void reorderPkCols(int numPks, int numCols, String[] colNames,
            String[] temp, String[] pkColNames) {
        String func = "reorderPkCols";

        // Go through the JDBC pk columns and find the real column names
        int pksSeen = 0;
        for (int pk = 0; pk < numCols; pk++) {

            if (DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "Match pk " + temp[pk]);
            }

            // Only non-null entries count toward numPks. The scan stops once that many have been
            // seen, even when a name matched no column.
            if (temp[pk] != null) {
                for (int i = 0; i < numCols; i++) {
                    // The match is case-sensitive, and every colNames entry must be non-null.
                    if (colNames[i].equals(temp[pk])) {
                        // Save the metadata value
                        pkColNames[i] = colNames[i];
                        if (DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 10)
                                traceln(func, " Matched pk # " + pk
                                        + " with colName # " + i + " "
                                        + colNames[i]);
                        }
                        break;
                    }
                } // end for i...

                pksSeen++;
                if (pksSeen == numPks) break;

            }
        } // end for

        return;
    }

    /**
     * UPDATE/INSERT(UPSERT) rows in the client from the input stream
     */
    private int doUpdate(DataInputStream din, java.sql.Connection conn,
            CSTableMetaData csrs, int numCols, int len) throws java.io.IOException, java.lang.Exception {
        String func = "doUpdate";
        
        String tableName = csrs.getTableName();
        String schema = csrs.getSchemaName();

        // Build the update query using the meta data from the retrieve set
        String[] colNames = csrs.getColNames();
        String[] pkColNames = csrs.getPkColNames();
        int numPks = csrs.getNumPrimaryKeys();
        short[] types = csrs.getTypes();

        // Build a prepared Statement for the actual update work
        String updateQuery = buildUpdate4XML(csrs);

        PreparedStatement updatePStmt = conn.prepareStatement(updateQuery);
        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " numPks=" + numPks +
                        " stmt=" + updateQuery);
        }

        // Build a prepared statement for an optional insert
        String insertCmd = buildInsert4XML(csrs);
        PreparedStatement insertPStmt = conn.prepareStatement(insertCmd);
        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " numPks=" + numPks +
                        " stmt=" + insertCmd);
        }

        // Build prepared statements to read the master history rows
        // of the table
        String mhSelectChgtypeCmd = buildMHSelect(schema, tableName, numCols,
                colNames, pkColNames, CHG_TYPE);
        PreparedStatement mhSelectChgTypePstmt = conn
                .prepareStatement(mhSelectChgtypeCmd);

        String mhPstmtSelectAllCols = buildMHSelect(schema, tableName, numCols,
                colNames, pkColNames, ALL_COLS);
        PreparedStatement mhSelectAllColsPstmt = null;

        // Build a prepared statement to record the master history row
        String mhUpdateCmd = buildMHUpdate(schema, tableName, numCols, pkColNames);
        PreparedStatement mhUpdatePstmt = conn.prepareStatement(mhUpdateCmd);

        // Only the table name is quoted; the schema is used as given.
        String delimTableName = "\"" + tableName + "\"";
        if (schema != null) {
            delimTableName = schema + "." + delimTableName;
        }

        // Delete from the client table
        String baseTableDeleteCmd = buildDelete(delimTableName, numCols,
                pkColNames);
        PreparedStatement deletePstmt = null;

        // Delete from the client master history table
        String mhDeleteCmd = buildDelete(
                createMasterTableName(schema, tableName), numCols, pkColNames);
        PreparedStatement mhDeletePstmt = null;

        Object[] colValues = new Object[numCols];
        String[] pkValues = new String[numCols];
        long totalTimeToCheck = 0;
        long totalTimeForUpdate = 0;
        long totalTimeForInsert = 0;
        long totalTimeToUpdate = 0;
        int numRows = 0;
        try {
            byte[] cntRead = new byte[2]; // 2 bytes of information

            while (len > 0) {
                // Parameters are cleared on every row, so a value bound for one row cannot carry
                // over to the next.
                updatePStmt.clearParameters();
                insertPStmt.clearParameters();

                // On cancel, this returns the rows applied so far. The finally block still closes
                // the statements.
                if (cancelSync) {
                    cancel(func);
                    return numRows;
                }

                if (DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 15)
                        traceln(func, " len is " + len);
                }

                boolean tracedTypes = false;
                for (int colNum = 0; colNum < numCols; colNum++) {

                    int colLen = getWbInt32(din, cntRead);
                    // cntRead[0] holds the number of bytes the length prefix itself took, so len
                    // keeps tracking the bytes left for this table.
                    len -= cntRead[0]; // only used to track what is left to
                                       // read

                    if (!tracedTypes && DB2jDebug.JDBC_DEBUG && (DB2jDebug.JDBC_LEVEL > 20)) {
                        traceln(func, "col " + (colNum + 1) + " type "
                                + types[colNum]);
                    }
                    // cntRead[1] == 1 flags a null column that has no data bytes. The column
                    // counts as null for both statements, and colValues gets null.
                    if (cntRead[1] == 1) {
                        // A null column; xml columns are set as CLOB nulls
                        int tpVal = types[colNum];
                        // A null XML column is bound as a CLOB null, because 1651 is not passed to
                        // setNull as a type.
                        if (1651 == tpVal) {
                            tpVal = java.sql.Types.CLOB;
                        }
                        updatePStmt.setNull(colNum + 1, tpVal);
                        insertPStmt.setNull(colNum + 1, tpVal);
                        colValues[colNum] = null;
                        if (DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 20)
                                traceln(func, "<NULL>");
                        }

                    } else {
                        // get the data for the column

                        if (colLen < 0 || colLen > len) {
                            throw new java.io.IOException(
                                    "invalid column length " + colLen);
                        }

                        // rowData is shared by every column of every row and only ever grows, with
                        // 20 spare bytes. Bytes past saveLen are left over from earlier columns,
                        // so readers must stop at saveLen.
                        if (rowData == null || colLen > rowData.length) {
                            rowData = new byte[colLen + 20];
                        }
                        len -= colLen;

                        int saveLen = colLen;
                        int offset = 0;
                        // read() may return fewer bytes than asked for, so this loops until the
                        // column is complete. colLen counts down the bytes still missing, and
                        // saveLen keeps the full length.
                        do {
                            int tlen = din.read(rowData, offset, colLen);
                            // On a premature end of stream, the connection and both input streams
                            // are closed before throwing, so the session cannot go on after this.
                            if (tlen == -1) {
                                // The data stream entered into unexpected
                                // termination or interruption
                                if (is_din_recv_error) {
                                    traceln(func, "dev_id:(" + deviceId + ")");
                                    traceln(func, "msg_id:(" + msgNO + ")");
                                    traceln(func, "sess_id:(" + sessNoSE + ")");
                                }

                                closeConn();

                                if (din_cp != null) {
                                    din_cp.close();
                                    din_cp = null;
                                }
                                if (din_array != null) {
                                    din_array.close();
                                    din_array = null;
                                }

                                throw new java.io.IOException(
                                        "unexpected end of the current stream");
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while (colLen > 0);

                        String col = null;
                        switch (types[colNum]) {
                        case java.sql.Types.BINARY:
                        case java.sql.Types.VARBINARY:
                        case java.sql.Types.LONGVARBINARY:
                        case java.sql.Types.BLOB:
                            col = "BINARY DATA";
                            // The binary value gets its own array because rowData is overwritten
                            // by the next column. colValues keeps this array for the master
                            // history steps.
                            byte[] myData = new byte[saveLen];
                            if (DB2jDebug.JDBC_DEBUG) {
                                if (DB2jDebug.JDBC_LEVEL > 20)
                                    traceln(func, "Cp " + saveLen
                                            + " bytes to myData");
                            }
                            if (DB2jDebug.JDBC_DEBUG) {
                                if (DB2jDebug.JDBC_LEVEL > 20)
                                    DB2jDebug.printBytes(myData, saveLen,
                                            "BIN data cp", log.getStream());
                            }
                            System.arraycopy(rowData, 0, myData, 0, saveLen);
                            updatePStmt.setBytes(colNum + 1, myData);
                            insertPStmt.setBytes(colNum + 1, myData);
                            colValues[colNum] = myData;
                            break;

                        default:
                            // This decodes with the platform default charset, and it covers every
                            // non-binary type, including numbers and dates.
                            col = new String(rowData, 0, saveLen);
                            updatePStmt.setString(colNum + 1, col);
                            insertPStmt.setString(colNum + 1, col);
                            colValues[colNum] = col;
                            break;
                        }

                        if (DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 15)
                                traceln(func, "setString:(" + (colNum + 1)
                                    + ", '" + col + "') "
                                    + csrs.getTableName() + " table");
                        }

                        if (pkColNames[colNum] != null) {
                            // This is a pk value
                            if (DB2jDebug.JDBC_DEBUG) {
                                if (DB2jDebug.JDBC_LEVEL > 45)
                                    traceln(func, " Have a pk, save value "
                                        + colNum + " " + pkColNames[colNum]);
                            }
                            pkValues[colNum] = col;
                        }
                    }

                } // for all columns for the row...
                tracedTypes = true;

                // Add in the pk where clause...
                int pks = 1;
                for (int colNum = 0; colNum < numCols; colNum++) {
                    if (pkValues[colNum] != null) {
                        // This is a pk value
                        int paramIndex = numCols + pks;
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 10)
                                traceln(func, "Add where clause param "
                                    + paramIndex + " val " + pkValues[colNum]);
                        }
                        updatePStmt.setString(paramIndex, pkValues[colNum]);
                        pks++;
                    }
                }

                /*
                 * A master history row of change type I, U or D for this row
                 * marks a concurrency conflict that is resolved before the
                 * row is updated or inserted.
                 */
                if (doconcurrency) {
                    // Now do the check to see if there is a concurrency
                    // conflict to deal with.
                    long start = System.currentTimeMillis();
                    ResultSet chgtypeRS = getMasterHistoryRow(
                            mhSelectChgTypePstmt, csrs, numCols, pkColNames,
                            colValues);

                    boolean hasInsert = false;
                    boolean hasUpdate = false;
                    boolean hasDelete = false;
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 50)
                            traceln(func, "Look for dsychgtype from select");
                    }

                    while (chgtypeRS.next()) {
                        String dsychgtype = chgtypeRS.getString(1);
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 30)
                                traceln(func,
                                    "Got dsychgtype '" + dsychgtype + "'");
                        }

                        // wasNull() must follow getString(). A null change type is ignored.
                        if (chgtypeRS.wasNull()) continue;

                        if (dsychgtype.equals("I")) hasInsert = true;
                        if (dsychgtype.equals("U")) hasUpdate = true;
                        if (dsychgtype.equals("D")) hasDelete = true;
                    }

                    chgtypeRS.close();

                    // Any I, U or D history row counts as a conflict. The statements below are
                    // prepared on the first conflict and reused for later rows of this table.
                    if (!hasUpdate && !hasInsert && !hasDelete) {
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 50)
                                traceln(func, "Could not find a conflict");
                        }
                    } else {
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 30)
                                traceln(func, "Found MH row I row=" + hasInsert
                                    + " U row=" + hasUpdate + " D row="
                                    + hasDelete);
                        }

                        // There is a conflict that needs to get resolved.
                        // Depending on the concurrency state pull back
                        // the client row and mark it as in conflict.

                        // Prepare these statements only when they are needed.
                        if (deletePstmt == null) {
                            deletePstmt = conn
                                    .prepareStatement(baseTableDeleteCmd);
                        }
                        if (mhDeletePstmt == null) {
                            mhDeletePstmt = conn.prepareStatement(mhDeleteCmd);
                        }
                        if (mhSelectAllColsPstmt == null) {
                            mhSelectAllColsPstmt = conn
                                    .prepareStatement(mhPstmtSelectAllCols);
                        }

                        conflictClientRow(deletePstmt, mhDeletePstmt,
                                mhSelectAllColsPstmt, csrs, numCols,
                                pkColNames, colValues, hasInsert, hasUpdate);

                    }
                    long timeToCheck = System.currentTimeMillis() - start;
                    totalTimeToCheck += timeToCheck;
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 50)
                            traceln(func, "Time to do conflict " + timeToCheck);
                    }
                } // Do concurrency check

                // Now all of the Prepared statements and parameters are ready
                // to execute for just the update case
                try {
                    // Each row is an upsert. It tries the update first; a count of 0 or an
                    // SQLException falls through to the insert below.
                    int cnt = updatePStmt.executeUpdate();
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10)
                            traceln(func, "Updated " + cnt + " rows");
                    }
                    numRows += cnt;

                    if (cnt > 0) {
                        // If we actually did any update, then record the new
                        // master history row.

                        if (numRows % 100 == 0) {
                            Thread.sleep(20);
                        }

                        // Now build the mh row for the update
                        if (doconcurrency) {
                            totalTimeToUpdate += updateMH_Row_Syncer(
                                    mhUpdatePstmt, csrs, numCols, pkColNames,
                                    colValues);
                        }
                        // continue to the next row
                        continue;
                    }
                } catch (SQLException sqle2) {
                    // Could not do an update of the row
                    traceln(func, " Update Failed ");
                    printSQLExceptions(sqle2);

                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10) {
                            traceException(func, sqle2);
                        }
                    }

                } // end catch on update

                // No row was updated, so insert it
                try {
                    int cnt = insertPStmt.executeUpdate();
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10)
                            traceln(func, "Updated (inserted) " + cnt
                                + " rows");
                    }

                    numRows += cnt;

                    // Now build the mh row for the insert
                    if (doconcurrency) {
                        totalTimeToUpdate += updateMH_Row_Syncer(mhUpdatePstmt,
                                csrs, numCols, pkColNames, colValues);
                    }
                } catch (SQLException sqle2) {
                    // Could not do an insert of the row
                    traceln(func, " Update (Insert) Failed ");
                    printSQLExceptions(sqle2);
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10) {
                            traceException(func, sqle2);
                        }
                    }

                } // end catch the insert

            } // end while
        } catch (SQLException sqle) {
            traceln(func, "failed: ");
            printSQLExceptions(sqle);
            if (DB2jDebug.DB2j_DEBUG) {
                if (DB2jDebug.DB2j_LEVEL > 10) {
                    traceException(func, sqle);
                }
            }
            throw sqle;

        } finally {
            // All done here...
            try {
                if (insertPStmt != null) insertPStmt.close();
                if (updatePStmt != null) updatePStmt.close();
                if (mhSelectChgTypePstmt != null) mhSelectChgTypePstmt.close();
                if (mhUpdatePstmt != null) mhUpdatePstmt.close();
                if (mhDeletePstmt != null) mhDeletePstmt.close();
                if (mhSelectAllColsPstmt != null) mhSelectAllColsPstmt.close();
            } catch (SQLException sqle) {
                // Ignore failures on close
            }

            if (DB2jDebug.PERF_DEBUG) {
                if (DB2jDebug.PERF_LEVEL > 30) {
                    traceln(func,
                            "PERF: Total time to check for conflicts "
                                    + totalTimeToCheck);
                    traceln(func, "PERF: Total time to update MH=2 "
                            + totalTimeToUpdate);
                }
            }
        }

        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " Updated " + numRows + " rows");
        }

        if (trace) {
            traceln("DSYC000I: " + tableName + ": Updated/Inserted "
                    + numRows + " rows");
        }
        return numRows;

    } // doUpdate

    /**
     * Builds text such as UPDATE S."T" set A = ?,B = ?,C = ? where A = ? for columns A, B, C with
     * primary key A. Column names are not quoted. Parameter order is all columns, then primary key
     * columns in column order.
     */
    private String buildUpdate(String schema, String tableName, int numCols,
            String[] colNames, String[] pkColNames) {
        String func = "buildUpdate";
        // Build a prepared Statement for the actual update work
        String updateQuery = "UPDATE ";
        if (schema != null) {
            updateQuery = updateQuery + schema + ".";
        }
        updateQuery = updateQuery + "\"" + tableName + "\" set ";
        for (int i = 0; i < numCols; i++) {
            if (DB2jDebug.DB2j_DEBUG) {
                if (DB2jDebug.DB2j_LEVEL > 50)
                    traceln(func, " Add column " + colNames[i]);
            }

            // The comma goes before every column except the first, so there is no trailing
            // separator.
            if (i > 0) {
                updateQuery = updateQuery + ",";
            }
            updateQuery = updateQuery + colNames[i] + " = ?";
        } // end for

        // Build the where clause
        boolean wroteOne = false;
        String whereClause = " where ";
        for (int i = 0; i < numCols; i++) {
            if (pkColNames[i] != null) {
                // This is a pk value
                if (wroteOne) {
                    whereClause = whereClause + " and ";
                }
                whereClause = whereClause + pkColNames[i] + " = ?";
                wroteOne = true;
            }
        } // end for

        // All done.
        updateQuery = updateQuery + whereClause;
        return updateQuery;
    }

	/*
	 * buildUpdate4XML() function Builds Update Query. For an XML column, the
	 * bind variable is enclosed in
	 * xmlparse(document cast(? as CLOB) preserve whitespace).
	 * UpdateQuery format: UPDATE TableName SET col1 = ?, col2 = ? WHERE
	 * pkcol1 = ? and pkcol2 = ?
	 */
	private String buildUpdate4XML(CSTableMetaData csrs)
	{
		String func = "buildUpdate";
		String updateQuery = "UPDATE ";
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();
		int numCols = csrs.getNumCols();
		String[] colNames = csrs.getColNames();
		String[] typeNames = csrs.getTypeNames();
		String[] pkColNames = csrs.getPkColNames();

		if (schema != null)
		{
			updateQuery = updateQuery + schema + ".";
		}
		updateQuery = updateQuery + "\"" + tableName + "\" " + "set ";

		for (int i = 0; i < numCols; i++)
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50)
				traceln(func, " Add column " + colNames[i]);
			if (i > 0)
			{
				updateQuery = updateQuery + ",";
			}
			if (0 == typeNames[i].compareToIgnoreCase("XML"))
				updateQuery = updateQuery + colNames[i]
						+ " = xmlparse(document cast(? as CLOB) preserve whitespace)";
			else
				updateQuery = updateQuery + colNames[i] + " = ?";
		} // end for
		boolean wroteOne = false;
		String whereClause = " where ";
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
				{
					whereClause = whereClause + " and ";
				}
				whereClause = whereClause + pkColNames[i] + " = ?";
				wroteOne = true;
			}
		}
		updateQuery = updateQuery + whereClause;

		return (updateQuery);
	}

	/*
	 * buildInsert4XML The function is similar to buildInsert(), but binds
	 * XML columns using the following syntax:
	 * xmlparse(document cast(? as CLOB) preserve whitespace)
	 */
	private String buildInsert4XML(CSTableMetaData csrs)
	{
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();

		String insertCmd = "INSERT INTO ";

		if (schema != null)
		{
			insertCmd = insertCmd + schema + ".";
		}
		insertCmd = insertCmd + "\"" + tableName + "\" VALUES (";
		int numCols = csrs.getNumCols();
		csrs.getColNames();
		String[] typeNames = csrs.getTypeNames();
		for (int i = 0; i < numCols; i++)
		{
			if (i > 0)
			{
				insertCmd = insertCmd + ",";
			}
			if (0 == typeNames[i].compareToIgnoreCase("XML"))
				insertCmd = insertCmd + "xmlparse(document cast(? as CLOB) preserve whitespace)";
			else
				insertCmd = insertCmd + "?";
		}
		insertCmd = insertCmd + ")";

		return insertCmd;
	}

	private String buildInsert(String schema, String tableName, int numCols)
	{

		String insertCmd = "INSERT INTO ";

		if (schema != null)
		{
			insertCmd = insertCmd + schema + ".";
		}
		insertCmd = insertCmd + "\"" + tableName + "\" VALUES (";
		for (int i = 0; i < numCols; i++)
		{
			if (i > 0)
			{
				insertCmd = insertCmd + ",";
			}
			insertCmd = insertCmd + "?";
		}
		insertCmd = insertCmd + ")";

		return insertCmd;
	}

	private String buildMHUpdate(String schema, String tableName, int numCols, String[] pkColNames)
	{
		String func = "buildMHUpdate";
		String updateStr = "UPDATE ";
		String masterHistory = createMasterTableName(schema, tableName);
		updateStr = updateStr + masterHistory + " set DSYMARK = 2 where ";

		boolean wroteOne = false;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
					updateStr = updateStr + " and ";
				else
					wroteOne = true;
				updateStr = updateStr + pkColNames[i] + " = ?";
			}
		}
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, updateStr);
		return (updateStr);
	}

	private String buildMHSelect(String schema, String tableName, int numCols, String[] colNames,
			String[] pkColNames, int targetList)
	{
		String selectStr = "SELECT ";
		if (targetList == CHG_TYPE)
			selectStr = selectStr + " dsychgtype";
		else
		{
			selectStr = writeCommaCols(selectStr, numCols, null, colNames);
		}

		selectStr = selectStr + " FROM ";
		String masterHistory = createMasterTableName(schema, tableName);
		selectStr = selectStr + masterHistory + " where dsymark = 0 and ";

		boolean wroteOne = false;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
					selectStr = selectStr + " and ";
				else
					wroteOne = true;
				selectStr = selectStr + pkColNames[i] + " = ?";
			}
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln("buildMHSelect", selectStr);
		return (selectStr);
	}

	// Builds Delete Query
	private String buildDelete(String tableName, int numCols, String[] pkColNames)
	{
		String deleteStr = "DELETE FROM " + tableName + " where ";

		boolean wroteOne = false;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null)
			{
				if (wroteOne == true)
					deleteStr = deleteStr + " and ";
				else
					wroteOne = true;
				deleteStr = deleteStr + pkColNames[i] + " = ?";
			}
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln("buildDelete", deleteStr);
		return (deleteStr);
	}

	private int writeToFile(DataInputStream din, int len, String tableName)
	{
		String func = "writeToFile";
		traceln(func, "writeToFile " + tableName + " len " + len);

		FileOutputStream fos = null;
		byte[] buf = new byte[1024];
		int tlen;
		int bytesRead = 0;
		try
		{
			fos = new FileOutputStream("tdata/" + tableName, false);
			DataOutputStream dout = new DataOutputStream(fos);
			dout.writeInt(len);

			while (len > 0)
			{
				tlen = (len > buf.length ? buf.length : len);
				din.readFully(buf, 0, tlen);
				dout.write(buf, 0, tlen);
				len -= tlen;
				bytesRead += tlen;
				traceln(func, "remaining " + len + " bytesRead " + bytesRead);
			}
			traceln(func, "bytesRead " + bytesRead);
		}
		catch (Exception e)
		{
			traceln(func, "writeToFile " + e.toString());
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException ioe)
			{
			}
		}

		return bytesRead;
	}

	private int doOptimizedInsert_8(DataInputStream din, Connection conn, CSTableMetaData csrs,
			int numCols, int len) throws IOException, Exception
	{
		String func = "doOptimizedInsert_8";
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "()");

		Statement s = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;

		try
		{
			s = conn.createStatement();
			rs = s.executeQuery("select * from " + tableName + " where 1=0");
			rsmd = rs.getMetaData();
		}

		finally
		{
			if (rs != null)
				rs.close();
			if (s != null)
				s.close();
		}

		String methName = "SYSCS_UTIL.SYSCS_BULK_INSERT";

		String x = serviceProps.getProperty("isync.bulkinsert.method.name");
		if (x != null)
		{
			methName = x;
		}

		String pstmtString = "call " + methName + " (?, " + "'" + tableName + "',"
				+ "'com.ibm.mobileservices.isync.db2j.vti.DB2eWbxmlReader', " + "?)";

		PreparedStatement pstmt = null;
		int cnt;
		int numRows = 0;

		if (writeDataToFile)
		{
			return writeToFile(din, len, tableName);
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		{
			traceln(func, " pstmtString " + pstmtString);
		}

		Integer iHashCode = new Integer(System.identityHashCode(this));
		String hashCode = tableName + iHashCode;

		traceln(func, " hashCode " + hashCode);

		{
			VtiArgs va = new VtiArgs(schema, tableName, rsmd, din, len, this, hashCode);
			VtiArgTable.put(hashCode, va);
			try
			{
				pstmt = conn.prepareStatement(pstmtString);
				if (schema == null)
				{
					pstmt.setNull(1, java.sql.Types.VARCHAR);
				}
				else
				{
					pstmt.setString(1, schema);
				}
				pstmt.setString(2, hashCode);
			}
			catch (SQLException sqle)
			{
				VtiArgTable.remove(hashCode);
				traceln(func, "PreparedStatement Failed : ");
				printSQLExceptions(sqle);
				traceException(func, sqle);
				throw sqle;
			}

			try
			{
				cnt = pstmt.executeUpdate();
				cnt = va.getRowCount();
				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12)
					traceln(func, "Inserted " + cnt + " row");
			}
			catch (SQLException sqle)
			{
				traceln(func, " Insert Failed ");
				printSQLExceptions(sqle);
				traceException(func, sqle);
				throw sqle;
			}
			finally
			{
				VtiArgTable.remove(hashCode);
				try
				{
					if (pstmt != null)
						pstmt.close();
				}
				catch (SQLException sqle)
				{
				}
			}
			numRows += cnt;
		}

		if (trace)
		{
			traceln("DSYC000I: Inserted " + numRows + " rows");
		}

		return numRows;
	}

	private int doOptimizedInsert(DataInputStream din, Connection conn, CSTableMetaData csrs,
			int numCols, int len) throws IOException, Exception
	{
		String func = "doOptimizedInsert";

		long start = System.currentTimeMillis();
		PreparedStatement pstmt = null;
		String schema = csrs.getSchemaName();
		String tableName = csrs.getTableName();

		if (schema != null)
		{
			tableName = schema + ".\"" + tableName + "\"";
		}

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "()");

		String pstmtString = "insert into " + tableName
				+ " PROPERTIES insertMode=bulkInsert select * from "
				+ " NEW com.ibm.mobileservices.isync.db2j.vti.DB2eWbxmlReader" + "(getCurrentConnection(), '"
				+ tableName + "', ?, ?, ?) AS T";

		int cnt;
		int numRows = 0;

		if (writeDataToFile)
			return writeToFile(din, len, tableName);

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, " pstmtString " + pstmtString);

		try
		{
			pstmt = conn.prepareStatement(pstmtString);
			pstmt.setObject(1, din);
			pstmt.setInt(2, len);
			pstmt.setObject(3, this);
		}
		catch (SQLException sqle)
		{
			traceln(func, "PreparedStatement Failed : ");
			printSQLExceptions(sqle);
			traceException(func, sqle);
			throw sqle;
		}

		try
		{
			cnt = pstmt.executeUpdate();

			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12)
				traceln(func, "Inserted " + cnt + " row");
			numRows += cnt;
		}

		catch (SQLException sqle)
		{
			traceln(func, " Insert Failed ");
			printSQLExceptions(sqle);
			traceException(func, sqle);
			throw sqle;
		}
		finally
		{
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException sqle)
			{
			}
		}

		long elapsed = System.currentTimeMillis() - start;
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "Inserted " + numRows + " rows " + len + " bytes, in " + elapsed + "ms");
		if (trace)
		{
			traceln("DSYC000I: Inserted " + numRows + " rows");
		}

		return numRows;
	}

    /**
     * Insert records
     * @param din
     * @param conn
     * @param csrs
     * @param numCols
     * @param len
     * @param verbMode
     * @param subSyncMode
     * @return int
     */
    private int doInsert(DataInputStream din,
			 Connection conn,
			 CSTableMetaData csrs,
			 int numCols,
			 int len,
			 int verbMode,
			 int subSyncMode)
      throws IOException, java.lang.Exception
    {
	String func = "doInsert";
	String schema = csrs.getSchemaName();
	String tableName = csrs.getTableName();
	boolean conflict = csrs.isConflictTable();

        int numRows = 0;
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
            traceln(func, " Get column types ");
        }

	short[] types = csrs.getTypes();
	String[] typeNames = csrs.getTypeNames();

	PreparedStatement insertPstmt = null;

	String[] pkColNames = null;

	PreparedStatement mhSelectChgTypePstmt = null;
	String mhPstmtSelectAllCols = null;
	PreparedStatement mhSelectAllColsPstmt = null;
	PreparedStatement mhUpdatePstmt = null;

	String mhDeleteCmd = null;
	PreparedStatement mhDeletePstmt = null;

	String baseTableDeleteCmd = null;
	PreparedStatement deletePstmt = null;

	boolean noMhTable = false;

	if (conflict) {
	    String conType = null;
	    if (verbMode == 1) {
		conType = "I";
	    } else if (verbMode == 2) {
		conType = "U";
	    } else {
		conType = "D";
		// Any verbMode other than 1 or 2 hands the whole remaining stream to the delete-conflict
		// reader and returns its count.
		return doDeleteConflicts(din, conn, csrs, numCols, len,
					 verbMode, conType);
	    }
	    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
		traceln(func, "Conflict type is " + conType);
	    }
	} else {

	    pkColNames = csrs.getPkColNames();

	    // For ordinary tables the column count comes from the metadata, and the numCols argument
	    // is ignored.
	    numCols = csrs.getNumCols();
	    String[] colNames = csrs.getColNames();

	    String insertCmd = buildInsert4XML(csrs);
	    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
		traceln(func, " stmt " + insertCmd);
	    }
	    insertPstmt = conn.prepareStatement(insertCmd);

	    if (subSyncMode == ISSSet.MODE_SYNCHRONIZE) 
	    {
		String mhUpdateCmd =
		    buildMHUpdate(schema, tableName,
				  numCols, pkColNames);
		try {
		    mhUpdatePstmt = conn.prepareStatement(mhUpdateCmd);

		    String mhSelectChgtypeCmd = buildMHSelect(schema,
							      tableName,
							      numCols,
							      colNames,
							      pkColNames,
							      CHG_TYPE);

		    mhSelectChgTypePstmt =
			conn.prepareStatement(mhSelectChgtypeCmd);

		    mhPstmtSelectAllCols =
			buildMHSelect(schema,
				      tableName,
				      numCols,
				      colNames,
				      pkColNames,
				      ALL_COLS);
		    mhSelectAllColsPstmt = null;
		
		    // The table name is quoted and the schema is prefixed unquoted.
		    String delimTableName = "\"" + tableName + "\"";
		    if (schema != null) {
			delimTableName = schema + "." + delimTableName;
		    }
		    baseTableDeleteCmd =
			buildDelete(delimTableName, numCols, pkColNames);

		    mhDeleteCmd =
			buildDelete(createMasterTableName(schema, tableName),
				    numCols, pkColNames);

		    mhDeletePstmt = null;
		} catch (SQLException sqle) {
		    // A missing master-history table is tolerated: noMhTable switches off all history
		    // checks and updates. Any other SQL error aborts.
		    if (! tableDoesNotExist(sqle)) {
			throw sqle;
		    }
		    noMhTable = true;
		}
	    }
	}

	long totalTimeToCheck = 0;
	long totalTimeToUpdate = 0;
        try {

	    // Captured before the conflict adjustment below, so colValues holds exactly the table
	    // columns. The wire row has two extra leading columns for conflict tables.
	    int trueNumCols = numCols;
	    Object[] colValues = new Object[trueNumCols];

	    // Conflict rows carry the conflict type and reason ahead of the table columns
	    if (conflict) {
		numCols += 2;
	    }

	    String conflictType = null;
	    String conflictReason = null;
            byte[] cntRead    = new byte[2];
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 51) {
                for (int colNum = 0; colNum < trueNumCols; colNum++) {
                    traceln(func, "col " + (colNum + 1) + " type " + types[colNum] +
                        " typeName " + typeNames[colNum]);
                }
            }
            // len counts the payload bytes still unread and drops by each length prefix and column
            // body. A zero len reads no rows.
            while (len > 0) {
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, " len is " + len);
                }

		// Do possible cancel.
		if (cancelSync) {
		    cancel("doInsert");
		    return numRows;
		}

		String trc = ""; 
                for (int colNum = 0; colNum < numCols; colNum++) {
                    int colLen = getWbInt32 (din, cntRead);
                    len -= cntRead[0];
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
                        traceln(func, "Column Length = " + colLen + ": ");
                    }

		    int tableColNum = colNum;
		    if (conflict) {
			// For conflict tables the first two wire columns map to -1 and -2. No table column or
			// statement parameter is touched for them.
			tableColNum = colNum - 2;
		    }

                    // cntRead[1] == 1 marks a null value with no data bytes following. cntRead[0]
                    // is the size of the length prefix, which is always deducted from len.
                    if (cntRead[1] == 1) {

			if (conflict && colNum < 2) {
			    if (colNum == 0) {
				conflictType = null;
			    } else {
				conflictReason = null;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols <NULL> " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {

			    if (tableColNum >= 0) {
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				    traceln(func, "### setNull types is " +
					    types +
					    " tableColNum " + tableColNum +
					    " types len " +
					    types.length +
					    " conflict " + conflict);
				}

				if (! conflict) {
				    int tpVal = types[tableColNum];

				    if (1651 == tpVal)
				    {
					tpVal = Types.CLOB;
				    }

				    insertPstmt.setNull(tableColNum + 1, tpVal);
				}
				colValues[tableColNum] = null;
			    }

                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                        trc += "NULL, ";
                    }
			}
                    } else {
                        // The length must fit in what remains of the payload. This rejects
                        // negative lengths and overruns before the buffer is sized or read.
                        if (colLen < 0 || colLen > len) {
                            throw new IOException(
                                "invalid column length " + colLen);
                        }
                        if ((rowData == null) || (colLen > rowData.length)) {
                            // rowData only grows, with 256 bytes of slack, and is reused by every
                            // column, row and call. Bytes past saveLen are left over from earlier
                            // reads.
                            rowData = new byte[colLen + 256];
                        }
                        len -= colLen;
                        int saveLen = colLen;
                        int offset = 0;
                        // A single read may return fewer bytes than asked, so reading continues
                        // until colLen bytes have arrived.
                        do {
                            int tlen = din.read(rowData, offset, colLen);
                            // End of stream mid-column leaves the message incomplete. The
                            // connection and both copies of the input stream are closed before
                            // failing.
                            if (tlen == -1) {
				if (is_din_recv_error == true)
				{
				    traceln(func, "dev_id:("+deviceId+")");
				    traceln(func, "msg_id:("+msgNO+")");
				    traceln(func, "sess_id:("+sessNoSE+")");
				}

				// close connection.
				closeConn();

				// close streams
				if (din_cp != null)
				{ 
				    din_cp.close();
				    din_cp = null;
				}
				if (din_array != null)
				{ 
				    din_array.close();
				    din_array = null;
				}

                                throw new IOException(
                                    "unexpected end of the current stream");
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while (colLen > 0);

			if (conflict && colNum < 2) {
			    String v = new String(rowData, 0, saveLen);
			    if (colNum == 0) {
				conflictType = v;
			    } else {
				conflictReason = v;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {
			    String col = null;
			    switch (types[tableColNum]) {
			    case Types.LONGVARBINARY :
			    case Types.VARBINARY :
			    case Types.BINARY :
			    case Types.BLOB :

				// Copied out because rowData is overwritten by the next column.
				byte[] myData = new byte[saveLen];
				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
				    traceln(func, "Cp " + saveLen +
					    " bytes to myData");
				}

				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
				    int tlen = saveLen;
				    if (tlen > 20) {
					tlen = 20;
				    }
				    DB2jDebug.printBytes(rowData, tlen, "BIN data cp",
					       log.getStream());
				}

				System.arraycopy(rowData, 0, myData, 0,
						 saveLen);

				if (! conflict) {
				    // Only reached when the table is not a conflict table, so colNum equals
				    // tableColNum here.
				    insertPstmt.setBytes(colNum + 1, myData);
				}

				colValues[tableColNum] = myData;

				break;
			    default :
				// Decoded with the platform default charset.
				col = new String(rowData, 0, saveLen);
                                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                                    trc += col + "[len=" + saveLen + "], ";
                                }

				if (! conflict) {
				    insertPstmt.setString(colNum + 1, col);
				}

				colValues[tableColNum] = col;

                                break;
                            }
                        }
                    }
                }

                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                    traceln(func, "Row '" + trc + "'");
                }

		// History checks run only with an existing master-history table, an ordinary table,
		// doconcurrency set and subSyncMode 1.
		if (! noMhTable &&
		    ! conflict &&
		    doconcurrency &&
		    subSyncMode == ISSSet.MODE_SYNCHRONIZE)
		{
		    long start = System.currentTimeMillis();

		    ResultSet chgtypeRS = getMasterHistoryRow(mhSelectChgTypePstmt,
							      csrs,
							      numCols,
							      pkColNames,
							      colValues);

		    boolean hasDelete = false;
		    boolean hasInsert = false;
		    boolean hasUpdate = false;

		    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50) {
			traceln(func, "Look for dsychgtype from select");
		    }
		    while (chgtypeRS.next()) {
			String dsychgtype = chgtypeRS.getString(1);
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30) {
			    traceln(func, "Got dsychgtype '" + dsychgtype + "'");
			}
			// Null change types are ignored. Any I, U or D row means the incoming row conflicts
			// with a client change.
			if (chgtypeRS.wasNull()) {
			    continue;
			}

			if (dsychgtype.equals("I")) {
			    hasInsert = true;
			}
			if (dsychgtype.equals("U")) {
			    hasUpdate = true;
			}
			if (dsychgtype.equals("D")) {
			    hasDelete = true;
			}
		    }
		    chgtypeRS.close();

		    if (! hasUpdate && ! hasInsert && ! hasDelete) {
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50) {
			    traceln(func, "Could not find a conflict");
			}
		    } else {
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30) {
			    traceln(func, "Found MH row I row=" + hasInsert +
				    " U row=" + hasUpdate +
				    " D row=" + hasDelete);
			}
			// The delete and select statements are prepared on the first conflict only, and the
			// finally block closes them. Their preparation time counts toward timeToCheck.
			if (deletePstmt == null) {
			    deletePstmt =
				conn.prepareStatement(baseTableDeleteCmd);
			}
			if (mhDeletePstmt == null) {
			    mhDeletePstmt = conn.prepareStatement(mhDeleteCmd);
			}
			if (mhSelectAllColsPstmt == null) {
			    mhSelectAllColsPstmt =
				conn.prepareStatement(mhPstmtSelectAllCols);
			}

			conflictClientRow(deletePstmt, mhDeletePstmt,
					  mhSelectAllColsPstmt,
					  csrs, numCols, pkColNames, colValues,
					  hasInsert, hasUpdate);
		    }
			
		    long timeToCheck = System.currentTimeMillis() - start;
		    totalTimeToCheck += timeToCheck;
		}
		
		// A failed insert is logged and the loop moves on to the next row. That row is not
		// counted.
		try {
		    if (! conflict) {
			int cnt = insertPstmt.executeUpdate();

			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12) {
			    traceln(func, "Inserted " + cnt + " row");
			}
			numRows += cnt;

			if (! noMhTable &&
			    subSyncMode == ISSSet.MODE_SYNCHRONIZE &&
			    doconcurrency) {
			    long timeToUpdate =
				updateMH_Row_Syncer(mhUpdatePstmt,
						    csrs,
						    numCols,
						    pkColNames,
						    colValues);
			    totalTimeToUpdate += timeToUpdate;
			}
		    } else {
			// Conflict rows are never inserted. They are handed to the listener through the
			// table's conflict reader.
			ConflictReaderImpl cr =
			    (ConflictReaderImpl) csrs.getConflictReader();
			cr.setColumnData(conflictType, conflictReason, colValues);
			
			notifyListener(2000,
                            null, null, 2, cr, progress);
		    }

                } catch (SQLException sqle2) {
		    traceln(func, " Insert Failed ");
                    printSQLExceptions(sqle2);
                }
            }
        } catch (SQLException sqle) {
	    traceln(func, "PreparedStatement Failed : ");
            printSQLExceptions(sqle);
        }
	finally {
	    try {
		if (insertPstmt != null) {
		    insertPstmt.close();
		}
		if (mhUpdatePstmt != null) {
		    mhUpdatePstmt.close();
		}
		if (mhSelectChgTypePstmt != null) {
		    mhSelectChgTypePstmt.close();
		}
		if (mhDeletePstmt != null) {
		    mhDeletePstmt.close();
		}
		if (mhSelectAllColsPstmt != null) {
		    mhSelectAllColsPstmt.close();
		}
		if (deletePstmt != null) {
		    deletePstmt.close();
		}
	    } catch (SQLException sqle) {}

	    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 30) {
		traceln(func, "PERF: Total time to check for conflicts " +
			totalTimeToCheck);
		traceln(func, "PERF: Total time to update MH=2 " +
			totalTimeToUpdate);
	    }
	}

	if (trace) {
	    traceln("DSYC000I: " + tableName + ": Inserted " + 
		    numRows + " rows");
	}

        return numRows;
    }

    /**
     * Handles delete Conflicts to notify listeners
     * @param din
     * @param conn
     * @param csrs
     * @param numCols
     * @param len
     * @param verbMode
     * @param conType
     * @return
     * @throws IOException
     * @throws java.lang.Exception
     */
    private int doDeleteConflicts(DataInputStream din,
				  Connection conn,
				  CSTableMetaData csrs,
				  int numCols,
				  int len,
				  int verbMode,
				  String conType)
      throws IOException, java.lang.Exception
    {
	String func = "doDeleteConflicts";
	String tableName = null; 
	csrs.getSchemaName();
	boolean conflict = csrs.isConflictTable();

	tableName = csrs.getTableName();

        int numRows = 0;
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
            traceln(func, " Get column types ");
        }

	short[] types = csrs.getTypes();
	String[] typeNames = csrs.getTypeNames();

	String[] pkColNames = csrs.getPkColNames();
	int numPks = csrs.getNumPrimaryKeys();

        try {

	    int trueNumCols = numCols;
	    Object[] columnValues = null;
	    // doInsert calls this only for conflict tables, so columnValues is allocated on that path.
	    if (conflict) {
		columnValues = new Object[trueNumCols];
	    }

	    int trueNumPks = numPks;
	    // Conflict type and reason precede the primary key columns
	    numPks += 2;

	    String conflictType = null;
	    String conflictReason = null;
            byte[] cntRead    = new byte[2];
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 51) {
                for (int colNum = 0; colNum < numCols; colNum++) {
                    traceln(func, "col " + (colNum + 1) + " type " + types[colNum] +
                        " typeName " + typeNames[colNum]);
                }
            }

            int curPk = 0;
            while (len > 0) {
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, " len is " + len);
                }
		curPk = 0;

		String trc = ""; 
                for (int colNum = 0; colNum < numPks; colNum++) {
                    int colLen = getWbInt32 (din, cntRead);
                    len -= cntRead[0];
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
                        traceln(func, "Column Length = " + colLen);
                    }

		    int tableColNum = colNum;
		    if (conflict) {
			tableColNum = colNum - 2;
		    }

		    if (tableColNum >= 0) {
			// pkColNames is indexed by table column, with null for non-key columns, so this skips
			// ahead to the next key column. Key values then land at their table positions in
			// columnValues. For example, with pkColNames {null, "ID", null, "K"} the two key
			// values go to slots 1 and 3, and the other slots stay null.
			while (curPk < trueNumCols && pkColNames[curPk] == null) {
			    curPk++;
			}
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
			    traceln(func, "Positioned on pk # " + curPk);
			}
			if (curPk >= trueNumCols) {
			    traceln(func, "COULD NOT FIND PK");
			}
		    }

		    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12) {
			traceln(func, "colNum " + colNum + " tableColNum " +
				tableColNum + " curPk " + curPk);
		    }

                    if (cntRead[1] == 1) {

			if (colNum < 2) {
			    if (colNum == 0) {
				conflictType = null;
			    } else {
				conflictReason = null;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols <NULL> " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {

			    if (tableColNum >= 0) {
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				    traceln(func, "### setNull  curPk " +
					    curPk +
					    " types len " + types.length);
				}
				columnValues[curPk] = null;
			    }

                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                        trc += "NULL, ";
                    }
			}
                    } else {
                        if (colLen < 0 || colLen > len) {
                            throw new IOException(
                                "invalid column length " + colLen);
                        }
                        if ((rowData == null) || (colLen > rowData.length)) {
                            rowData = new byte[colLen + 256];
                        }
                        len -= colLen;
                        int saveLen = colLen;
                        int offset = 0;
                        do {
                            int tlen = din.read(rowData, offset, colLen);
                            if (tlen == -1) {
				if (is_din_recv_error == true)
				{
				    traceln(func, "dev_id:("+deviceId+")");
				    traceln(func, "msg_id:("+msgNO+")");
				    traceln(func, "sess_id:("+sessNoSE+")");
				}

				// close connection.
				closeConn();

				// close streams
				if (din_cp != null)
				{ 
				    din_cp.close();
				    din_cp = null;
				}
				if (din_array != null)
				{ 
				    din_array.close();
				    din_array = null;
				}

                                throw new IOException(
                                    "unexpected end of the current stream");
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while (colLen > 0);

			if (conflict && colNum < 2) {
			    String v = new String(rowData, 0, saveLen);
			    if (colNum == 0) {
				conflictType = v;
			    } else {
				conflictReason = v;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {
			    String col = null;
			    switch (types[curPk]) {
			    case Types.LONGVARBINARY :
			    case Types.VARBINARY :
			    case Types.BINARY :
			    case Types.BLOB :

				byte[] myData = new byte[saveLen];
				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
				    traceln(func, "Cp " + saveLen +
					    " bytes to myData");
				}

				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
				    int tlen = saveLen;
				    if (tlen > 20) {
					tlen = 20;
				    }
				    DB2jDebug.printBytes(rowData, tlen, "BIN data cp",
					       log.getStream());
				}

				System.arraycopy(rowData, 0, myData, 0,
						 saveLen);


				columnValues[curPk] = myData;

				break;
			    default :
				col = new String(rowData, 0, saveLen);
                                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                                    trc += col + "[len=" + saveLen + "], ";
                                }

				columnValues[curPk] = col;

                                break;
                            }

			    // Advances past the key column just filled, so the next value goes to the
			    // following key column.
			    curPk++;
			}
                    }
                }

                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                    traceln(func, "Row '" + trc + "'");
                }

		ConflictReaderImpl cr =
		    (ConflictReaderImpl) csrs.getConflictReader();
		cr.setColumnData(conflictType, conflictReason, columnValues);
		
		notifyListener(2000,
                       null, null, 2, cr, progress);
		// Each row read counts as one reported conflict.
		numRows++;
            }
        } catch (java.lang.Exception sqle) {
	    traceln(func, "Failed : " + sqle.toString());
        }

	if (trace) {
	    traceln("DSYC000I: CONFLICTED " + numRows + " rows");
	}

        return numRows;
    }

	private long updateMH_Row_Syncer(PreparedStatement mhUpdatePstmt, CSTableMetaData csrs, int numCols,
									 String[] pkColNames, Object [] colValues)	
		throws SQLException
	{
		String func = "updateMH_Row_Syncer";

		long start = System.currentTimeMillis();
		
		// Update MH dsymark 
		int j = 1;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null) 
			{
				// Only key columns are bound, in column order, so placeholder k takes the k-th
				// non-null entry of pkColNames. pkColNames needs at least numCols entries, with
				// null for non-key columns, and key values must be Strings or the cast throws.
				mhUpdatePstmt.setString(j++, (String)colValues[i]);
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
					traceln(func, "PK " + colValues[i]);
			}
		}
		int cnt = mhUpdatePstmt.executeUpdate();
		if (cnt > 0 && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) 
			traceln(func, "updated DSYMARK=2 " + cnt + " rows");

		// Returns the elapsed time of the update in milliseconds.
		return System.currentTimeMillis() - start;
	}

	private ResultSet getMasterHistoryRow(PreparedStatement mhSelectChgTypePstmt, CSTableMetaData csrs, int numCols,
											 String[] pkColNames, Object [] colValues)
		throws SQLException
	{
		String func = "getMasterHistoryRow";

		// Select the MH row by its primary key columns
		int j = 1;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null) 
			{
				mhSelectChgTypePstmt.setString(j++, (String)colValues[i]);
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
					traceln(func, "PK " + colValues[i]);
			}
		}
		// The caller owns the returned result set and must close it.
		ResultSet rs = mhSelectChgTypePstmt.executeQuery();
		return rs;
	}

	// Report the conflict to the listener, then delete the row from the base table and the MH
	private void conflictClientRow(PreparedStatement deletePstmt, 
								   PreparedStatement mhDeletePstmt,
								   PreparedStatement mhSelectAllColsPstmt,
								   CSTableMetaData csrs, int numCols, String[] pkColNames, Object [] colValues,
								   boolean hasInsert, boolean hasUpdate)
		throws SQLException
	{
		String func = "conflictClientRow";
		String tableName = csrs.getTableName();
		ConflictReaderImpl cr = null;

		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
			traceln(func, "table " + tableName );

		if (listener != null)
		{
			// Select all the columns from the MH row
			// Return this actual set of MH rows to the listener

			// The conflict operation depends on whether an insert or an update was seen
			int operation = 1;
			// Insert takes precedence when both insert and update were seen; with neither,
			// operation stays 1.
			if (hasInsert) operation = 2;
			else if ( hasUpdate) operation = 3;

			int j = 1;
			for (int i = 0; i < numCols; i++)
			{
				if (pkColNames[i] != null) 
				{
					mhSelectAllColsPstmt.setString(j++, (String)colValues[i]);
					if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
						traceln(func, "PK " + colValues[i]);
				}
			}
			ResultSet rs = mhSelectAllColsPstmt.executeQuery();

			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
				traceln(func, "select got rs " + rs + " op " + operation);

			
			cr = new ConflictReaderImpl(service, csrs.getSchemaName(), 
										tableName, rs, operation, "Client Conflict");

			notifyListener(2000, null, null, 2, cr, progress);
			// The result set is closed as soon as notifyListener returns, so the listener has to
			// read the conflict rows during the callback.
			rs.close();
		}

		// Now Delete the Basetable, then the MH
		int j = 1;
		for (int i = 0; i < numCols; i++)
		{
			if (pkColNames[i] != null) 
			{
				// Both deletes share one parameter index, so the base-table and MH statements get
				// the same key values in the same positions; j advances once per key column.
				deletePstmt.setString(j, (String)colValues[i]);
				mhDeletePstmt.setString(j, (String)colValues[i]);
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 20) 
					traceln(func, "PK " + colValues[i]);
				j++;
			}
		}
		// The base-table row is deleted before its MH row; both deletes run whether or not a
		// listener is set.
		int cnt = deletePstmt.executeUpdate();
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) 
			traceln(func, "Delete BaseTable  " + cnt + " rows");

		cnt = mhDeletePstmt.executeUpdate();
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) 
			traceln(func, "Delete MH  " + cnt + " rows");

	}

	private void dumpMH(CSTableMetaData csrs)
	{
		String func = "SYNCER dumpMH";
		String masterTableName = createMasterTableName(csrs.getSchemaName(), csrs.getTableName());

		String cmd = "select * from " + masterTableName ;
		traceln(func, cmd);
		
		Statement stmt = null;
		ResultSet rs = null;

		int rowcnt = 0;
	   try 
	   {
		stmt = conn.createStatement();
		rs = stmt.executeQuery(cmd);

		ResultSetMetaData rsmd = rs.getMetaData();
		int numCols =  rsmd.getColumnCount(); 


		for (;;)
		{
			if (! rs.next()) break;
			rowcnt++;
			// Dumping stops after 200 rows.
			if (rowcnt > 200) 
			{
				traceln(func, "EARLY BREAK don't dump whole table");
				break;
			}
			String row = "";
			for (int i = 1; i <=  numCols ; i++)
			{
				
				String v = rs.getString(i);
				if (rs.wasNull()) row = row + "NULL , ";
				else row = row + v + ", ";
			}
			traceln(func, row);
		}
	    } catch (SQLException sqle)
		{
			printSQLExceptions(sqle);
	    } finally {
	   	try
			{
				if (rs != null) rs.close();
				closeStatement(stmt);
			} catch (Exception bad)
		{
		}
		}
		
	}

	protected TableMetaData openTable(ISyncSubscription sub, String tableName, boolean conflictRows,
										  int verbMode, int msgNO, int resultMode)
	throws IOException, Exception
	{
		String func = "openTable";
		long start = System.currentTimeMillis();

		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) 
			traceln(func, tableName + " msgNO=" + msgNO);

		// A positive resultMode overrides the subscription's sync mode, and the change persists in
		// sub. Zero or less leaves the mode alone.
		if (sub.getSyncMode() != resultMode && resultMode > 0) 
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) 
				traceln(func, sub.getName() + " overwrite mode " + sub.getSyncMode() + " with result mode " + resultMode);
			sub.setSyncMode(resultMode);
		}

		CSTableMetaData csrs = (CSTableMetaData)sub.getTableMetaDataByName(tableName);
		// An unknown table is reported to the listener as 1013 and yields null rather than an
		// exception.
		if (csrs == null)
		{
			notifyListener(1013, "ConfigDB", 1, null, progress);
			return null;
		}

		// conn and pconn are opened together, once, and reused on later calls.
		if (conn == null) conn = pconn = openJDBCDatabase(false);

		String schema = csrs.getSchemaName();
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
		} catch (SQLException sqle)
		{
			traceln(func, "Can't conn.createStatement " + sqle.getMessage());
			printSQLExceptions(sqle);
			throw sqle;
		}

		// The schema is created at most once per table metadata, tracked by its schema-created
		// flag.
		if (schema != null && ! csrs.isSchemaCreated())
		{
			execute(stmt, "create schema " + schema, true);
			csrs.setSchemaCreated();
		}
		
		// Create the basetables and their triggers
		// IFF this is a conflict call, don't recreate the table/triggers,
	    if (conflictRows) 
		{
			closeStatement(stmt);
			long elapsed = System.currentTimeMillis() - start; 
			totalOpenTableTime += elapsed; perSubDatabaseTime += elapsed;
			return createConflictTMD(csrs, tableName, verbMode, sub);
		}
		else
		{
			if (csrs.flagIsSet(CSTableMetaData.FLG_CREATE_TABLE)) 
			    createTableAndIndexes(stmt, csrs);
			else if (!doconcurrency)
			{
				int trigFlags = 0;
				// verbMode maps 1 to 2, 2 to 4 and 4 to 1. Any other value gives 0.
				if (verbMode == 1) trigFlags = TRIG_INSERT;
				else if (verbMode == 2) trigFlags = TRIG_UPDATE;
				else if (verbMode == 4) trigFlags = TRIG_DELETE;
				csrs.setTriggersAffected(trigFlags);
				// Triggers are set only when neither flag 2 nor flag 8 is set on the table.
				if (! csrs.flagIsSet(CSTableMetaData.FLG_CREATE_TRIGGERS) &&
					! csrs.flagIsSet(CSTableMetaData.FLG_TRIG_DISABLED))
				{
					this.setTriggers(schema, tableName, DISABLE_TRIG, csrs, trigFlags);
				}
			}
		}

	 
	TableFiles tableFile = null;
	// This path runs only in sync mode 2 with bit 0x20 of globalStateFlags set. One SubRefreshData
	// thread is started per driver, for the first table to reach this point; later tables are only
	// added to it.
	if (sub.getSyncMode() == ISSSet.MODE_REFRESH && (this.globalStateFlags & 0x20) == 32) {
		// Autocommit is switched on for this connection from here on.
		conn.setAutoCommit(true);
		tableFile = csrs.getTableFile();
		if (tableFile == null) { tableFile = new TableFiles(this, csrs,getTargetDir(),true); csrs.setTableFile(tableFile); }

		if (subRefreshData == null) {
			this.subRefreshData = new SubRefreshData(this, targetJdbcDriver, (ISyncSubscriptionImpl)sub, csrs, serviceProps);
			srThread = new Thread(subRefreshData);
			srThread.setName(sub.getName() + " BulkInsert Thread"); 
			srThread.start();
			System.out.println("\t\t\t\tSTARTED SubRefreshData thread");
			lastTableFile = tableFile;
		}

		// The first table only records lastTableFile. When a later call brings a different table
		// file, the previous one is closed first so its data is flushed and its length updated
		// before the new metadata goes to the refresh thread.
		if (lastTableFile != null && lastTableFile != tableFile) {
			// before swapping out the tableFile, make sure the data is flushed to disk to update the length.
			if (lastTableFile != null) lastTableFile.close();
			this.subRefreshData.addMetaData(csrs);
			lastTableFile = tableFile;
		}
	}

		closeStatement(stmt);
		long elapsed = System.currentTimeMillis() - start; 
		totalOpenTableTime += elapsed; perSubDatabaseTime += elapsed;
		return csrs;
	}


	protected void performResumeTasks(String subSetName, ISyncSubscription sub, int resumeMsgNO) 
		throws IOException, Exception
	{
		String func = "performResumeTasks";

			try {
				notifyListenerQuery(5003, subSetName, sub, 3);

				this.subRefreshData = SubRefreshData.restoreState(this, getTargetDir(), sub.getSubsDirJdbcUrl(), serviceProps);
				this.subRefreshData.patchCsrsIntoTableFile(sub);
				lastTableFile = this.subRefreshData.getLastTable();
			} catch (IOException ioe) {
				traceln(func,"Failed to restore SubRefreshData " + ioe.toString());
				traceException(func,ioe);
				throw ioe;
			} catch (Exception e) {
				traceln(func,"Failed to restore SubRefreshData " + e.toString());
				traceException(func,e);
				throw e;
			}

			// The refresh thread is started only after the state has been restored; any restore
			// failure is rethrown before this point.
			srThread = new Thread(this.subRefreshData);
			srThread.setName(sub.getName() + " BulkInsert Thread"); 
			srThread.start();
	}

	protected void createTableAndIndexes(Statement stmt, CSTableMetaData csrs)
		throws SQLException
	{
		String func = "createTableAndIndexes";
		String createStmt = csrs.getTableInfo();
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) traceln(func, "Table create statement: " + createStmt);

		try
        {
	    // Add schema name into base tables name
			String schema = csrs.getSchemaName();
			if (schema != null) createStmt = prefixTableName(csrs, createStmt, "", -1);


			String props = " PROPERTIES db2j.storage.pageSize=32768, " +
				" db2j.storage.pageReservedSpace=5,  db2j.storage.initialPages=100, " +
				" db2j.storage.minimumRecordSize=2210";

		    if (trace) traceln("DSYC000I: create table '" + createStmt + "'");
			stmt.execute(createStmt);

		} catch (SQLException sqle1)
		{
			try
			{
			// When create fails for dbType 1 with no pending operation and the table takes part in
			// foreign keys, the table is kept and only its rows are cleared. Otherwise it is
			// dropped and recreated.
			if (dbType == DB_DB2J && csrs.operation == null
				&& hasReferentialIntegrity(csrs) )
			{
				deleteFromBaseTable(stmt, csrs);
			}
			else dropAndCreateBaseTables(stmt, csrs, createStmt);
			} catch (SQLException sqle)
			{
				if (trace) traceln(func, "delete or (drop/create) from table '" + 
								   csrs.getTableName() + "' failed");
				printSQLExceptions(sqle);
				throw sqle;
			}
		}

		// Indexes are created on every path that reaches here; a failed index is only logged.
		createIndexes(stmt, csrs);

		csrs.setCreated();
	}

	private boolean hasReferentialIntegrity(CSTableMetaData csrs)
	{
		String func = "hasReferentialIntegrity";

		String tableName = csrs.getTableName();
		ResultSet riRS = null;

		try
		{
			DatabaseMetaData dmd = conn.getMetaData();
			// Imported keys are checked before exported keys, and a single row from either means
			// true. A metadata error counts as no referential integrity.
			riRS = dmd.getImportedKeys(null, null, tableName);

			if ( riRS.next()) return true;

			riRS = dmd.getExportedKeys(null, null, tableName);

			if ( riRS.next()) return true;

		} catch (SQLException sqle)
		{
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 9) 
				traceln(func, "Couldn't get RI info " + tableName );
			return false;
		} finally {
			try {
				if (riRS != null) riRS.close();
			} catch (SQLException bad) {}
		}

		return false;

	}

	private void dropTable(Statement stmt, String schema, String tableName)
	{
		String func = "dropTable";
		try
		{
			if (schema != null) 
				tableName = schema + ".\"" + tableName + "\"";

			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "Drop table " + tableName);

			if (trace) traceln("DSYC000I: drop table " + tableName);

			// A failed drop is swallowed, so dropping a table that does not exist is harmless.
			stmt.execute("drop table " + tableName);
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "Dropped table " + tableName);
		} catch (SQLException sqle)
		{
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "\tTable doesn't exist");
		}		
	}

	// delete from base table
	private void deleteFromBaseTable(Statement stmt, CSTableMetaData csrs)
		throws SQLException
	{
		String func = "deleteFromBaseTable";

		// Disable Triggers 
		String tableName = csrs.getTableName();
		String delimTableName = "\"" +  tableName + "\"";
		String schema = csrs.getSchemaName();

		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
			traceln(func, "disable triggers " + delimTableName);

		this.setTriggers(schema, tableName, DISABLE_TRIG, csrs, 2);

		try {
			if (trace) traceln("DSYC000I: delete from " + delimTableName);
			else
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "DELETE FROM " + delimTableName);

			stmt.execute("delete from " + delimTableName);
		} catch (SQLException sqle)
		{
			traceln(func, "Failed to delete from the table " );
			printSQLExceptions(sqle);
			throw sqle;
		}


	}

	private void dropAndCreateBaseTables(Statement stmt, CSTableMetaData csrs,
										 String createStmt)
		throws SQLException
	{
		String func = "dropAndCreateBaseTables";

		String tableName = csrs.getTableName();
		String delimTableName = "\"" +  tableName + "\"";
		String schema = csrs.getSchemaName();

		// First, do a drop table
		dropTable(stmt, schema, delimTableName);

		try {


			// now drop the triggers
			this.dropTriggers(csrs, schema, tableName, stmt, TRIG_ALL);


				    // Now recreate the table
			if (trace) traceln("DSYC000I: create table '" + createStmt + "'");
			else
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) 
				traceln(func, "CREATE TABLE " + delimTableName);

			stmt.execute(createStmt);
		} catch (SQLException sqle)
		{
			traceln(func, "Failed to drop/create the table " );
			printSQLExceptions(sqle);
			throw sqle;
		}

	}


	private void createIndexes(Statement stmt, CSTableMetaData csrs)
	{
		String func = "createIndexes";

		Vector indexes = csrs.getIndexes();
		String schema = csrs.getSchemaName();

		// With a null or empty index list, nothing is created.
		if (indexes == null || indexes.size() <= 0) return;
		for (int i = 0; i < indexes.size(); i++)
		{
			CSIndex index = (CSIndex)indexes.elementAt(i);
			String createIndex = index.getCreateStatement();
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) 
				traceln(func, "Create createIndex " + createIndex);
			createIndex(stmt, csrs, createIndex, schema);
		}
	}

	private void createIndex(Statement stmt, CSTableMetaData csrs, String createIndex, String schema)
		// Add schema name if needed
	{
		String func = "createIndex";

		createIndex = prefixTableName(csrs, createIndex, "", -1);
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) 
			traceln(func, "prefixed name " + createIndex);

		// A statement is opened here only when none is passed in, and only that one is closed
		// afterwards.
		boolean closeStmt = false;
		try
		{
			if (stmt == null)
			{
				stmt = conn.createStatement();
				closeStmt = true;
			}
			stmt.execute(createIndex);
		} catch (SQLException sqle)
		{
			traceln(func, "Failed to create index " + createIndex);
			printSQLExceptions(sqle);
		} finally {
			if (closeStmt) closeStatement(stmt);
		}
	}

	private void dropIndexes(Statement stmt, CSTableMetaData csrs)
	{
		String func = "dropIndexes";

		Vector indexes = csrs.getIndexes();
		String schema = csrs.getSchemaName();

		if (indexes == null || indexes.size() <= 0) return;
		for (int i = 0; i < indexes.size(); i++)
		{
			CSIndex index = (CSIndex)indexes.elementAt(i);
			dropIndex(stmt, index, schema);
		}
	}

	private void dropIndex(Statement stmt, CSIndex index, String schema)
		// Add schema name
	{
		String func = "dropIndex";

		String cmd = null;
		try
		{
			String indexName =	index.getIndexName();
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2) 
				traceln(func, "Drop index " + indexName);
			if (schema != null) // add schema to index name
				indexName = schema + "." + indexName;
			cmd = "drop index " + indexName;
			stmt.execute(cmd);

		} catch (SQLException sqle)
		{
			// A failed drop is logged and the loop in dropIndexes goes on with the next index.
			traceln(func, "Failed to drop index " + cmd);
			printSQLExceptions(sqle);
		}
	}

    private String prefixTableName(CSTableMetaData csrs, String createStmt,
            String prefix, int verb) {
        final String func = "prefixTableName";
        // Create statements are sometimes modified to have a different
        // table prefix.

        String newCreateStmt = "";
        String tableName = null;
        String schema = csrs.getSchemaName();

        // The delimiters are returned as tokens, so joining every token rebuilds the statement
        // exactly; only the table name token is changed. A "(" token is not whitespace and still
        // goes through the state switch.
        StringTokenizer tok = new StringTokenizer(createStmt, " \t(", true);
        byte state = ST_START;
        while (tok.hasMoreElements()) {
            String val = tok.nextToken();
            // write out whitespace as found
            if (val.equals(" ") || val.equals("\t")) {
                newCreateStmt += val;
                continue;
            }
            // beyond this point it checks for certain patterns in order to
            // append the prefix to the correct spot.
            switch (state) {
                case ST_START: // look for create table/index
                    if (val.equalsIgnoreCase("create"))
                        state = ST_CREATE;
                    break;
                case ST_CREATE: // create found; what item do we need to wait for now?
                    if (val.equalsIgnoreCase("table"))
                        state = ST_TABLE;
                    else if (val.equalsIgnoreCase("index"))
                        state = ST_INDEX_NAME;
                    break;
                // Example: with prefix "p" and schema "S", "create table T(a int)" becomes "create
                // table S.pT(a int)". Without a schema the name is only prefixed.
                case ST_TABLE: // create table, now waiting for table name
                    val = prefix + val;
                    if (schema != null) {
                        val = schema + "." + val;
                    }
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                        traceln(func, "tablename " + val);
                    state = ST_COPYREST;
                    break;
                case ST_INDEX_NAME: // create index, now waiting for index name
                    state = ST_INDEX_ON;
                    break;
                // Any token after the index name, normally "on", moves to ST_TABLE, so "create
                // index ix on T (a)" becomes "create index ix on S.pT (a)".
                case ST_INDEX_ON: // index name found, now what table?
                    state = ST_TABLE;
                    break;
                // Once the table name is rewritten, no later token is changed. A statement with no
                // "create" is returned unchanged.
                case ST_COPYREST: // table name found, now just write out everything else
                    break;
            }
            newCreateStmt += val;
        }

        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "'" + newCreateStmt + "'");

        return newCreateStmt;
    }

    protected void setTriggers(String schema, String tableName, int mode,
            CSTableMetaData csrs, int trigFlags) throws SQLException {
        final String func = "setTriggers";

        long trigStart = 0;
        long end = 0;
        long elapsed = 0;

        trigStart = System.currentTimeMillis();
        Statement stmt = conn.createStatement();
        try {

            // useOriginal issues a single "set triggers" statement. Otherwise the triggers are
            // physically created or dropped.
            if (useOriginal) {
                String cmd = getTriggerCmd(stmt, tableName, schema, mode);
                stmt.execute(cmd);
            } else {
                getTriggerCmd(csrs, stmt, tableName, schema, mode);
            }
            // flag 8 is cleared when triggers are switched on, set otherwise
            if (mode == ENABLE_TRIG)
                csrs.clearFlag(CSTableMetaData.FLG_TRIG_DISABLED);
            else
                csrs.setFlag(CSTableMetaData.FLG_TRIG_DISABLED);
        } catch (Exception e) {
            // errors are ignored
        } finally {
            closeStatement(stmt);
        }
        end = System.currentTimeMillis();
        elapsed = end - trigStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
            traceln(func, ("PERF: Time to setTriggers() (millis) " + elapsed));
        totalTriggerTime += elapsed;
        perSubDatabaseTime += elapsed;
    }

    private void getTriggerCmd(CSTableMetaData csrs, Statement stmt,
            String tableName, String schema, int mode) throws SQLException,
            Exception {
        // Mode 2 switches triggers on by creating all three kinds, and any other mode drops them.
        // The master history table is not created here; createTriggers does that.
        if (mode == ENABLE_TRIG) {
            fillTableMetaData(csrs);
            int numCols = csrs.getNumCols();
            String[] colNames = csrs.getColNames();
            String[] pkColNames = csrs.getPkColNames();
            String masterHistory = createMasterTableName(schema, tableName);

            String trigBaseName = checkNameLength(tableName);
            createUpdateTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
            createDeleteTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
            createInsertTrigger(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        } else {
            dropUpdateTriggers(schema, tableName, stmt);
            dropDeleteTriggers(schema, tableName, stmt);
            dropInsertTriggers(schema, tableName, stmt);
        }

    }

    private String getTriggerCmd(Statement stmt, String tableName,
            String schema, int mode) {
        String cmd = "set triggers for ";
        if (schema != null)
            cmd += schema + ".";
        // Only the table name is quoted, for example: set triggers for S."T" enabled.
        cmd += "\"" + tableName + "\" ";
        if (mode == ENABLE_TRIG)
            cmd += "enabled";
        else
            cmd += "disabled";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
            traceln("getTriggerCmd", cmd);
        return cmd;
    }

    // drop a subscription's triggers in the host table being subscribed
    protected void dropTriggers(CSTableMetaData csrs, String schema,
            String tableName, Statement stmt, int trigFlags) {
        final String func = "dropTriggers";

        long trigStart = 0;
        long end = 0;
        long elapsed = 0;
        boolean failed = false;
        trigStart = System.currentTimeMillis();

        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, tableName);

        // checkNameLength is applied only to names of 16 characters or fewer; longer names are
        // used as passed.
        if (tableName.length() <= 16)
            tableName = checkNameLength(tableName);

        // Bit 4 selects update triggers, bit 1 delete triggers and bit 2 insert triggers, the same
        // bits used in createTriggers.
        if ((trigFlags & TRIG_UPDATE) != 0) {
            failed = dropUpdateTriggers(schema, tableName, stmt);
            // If update trigger failed to drop assume others are missing too
            if (failed) {
                csrs.setFlag(CSTableMetaData.FLG_CREATE_TRIGGERS);
                end = System.currentTimeMillis();
                elapsed = end - trigStart;
                if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
                    traceln(func,
                            "PERF: Time to dropTriggers failed (millis) "
                                    + elapsed);
                totalTriggerTime += elapsed;
                perSubDatabaseTime += elapsed;
                return;
            }
        }
        if ((trigFlags & TRIG_DELETE) != 0)
            dropDeleteTriggers(schema, tableName, stmt);
        if ((trigFlags & TRIG_INSERT) != 0)
            dropInsertTriggers(schema, tableName, stmt);

        // Flag 2 is set after any drop attempt; createTriggers clears it.
        csrs.setFlag(CSTableMetaData.FLG_CREATE_TRIGGERS);
        end = System.currentTimeMillis();
        elapsed = end - trigStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
            traceln(func, "PERF: Time to drop Triggers (millis) " + elapsed);
        totalTriggerTime += elapsed;
        perSubDatabaseTime += elapsed;
    }

    protected boolean dropUpdateTriggers(String schema, String tableName,
            Statement stmt) {
        final String func = "dropUpdateTriggers";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "");

        // dbType 1, and any value other than 2 or 3, has five update triggers named with suffixes
        // "1" to "5".
        int numTriggers = 5;
        if (dbType == DB_DB2UDB)
            numTriggers = 2;
        else if (dbType == DB_SYBASE)
            numTriggers = 1;

        for (int i = 1; i <= numTriggers; i++) {
            // drop each trigger
            String trigName = triggerName("u", schema, tableName, Integer
                    .toString(i));
            String cmd = "drop trigger " + trigName;
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, cmd);
            try {
                stmt.execute(cmd);
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, "dropped trigger " + trigName);
                }
            } catch (SQLException sqle) {
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, "drop trigger failed " + sqle.getMessage());
                }
                // at least 1 update trigger doesn't exist, then
                // assume else doesn't
                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
                    traceln(func,
                            "dropTrig: EARLY RETURN: assuming no other triggers");
                // Triggers with lower suffixes have already been dropped at this point. Returning
                // true tells dropTriggers to skip the remaining drops.
                return true;
            }
        }
        return false;
    }

    protected void dropDeleteTriggers(String schema, String tableName,
            Statement stmt) {
        final String func = "dropDeleteTriggers";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "");

        // Two delete triggers by default, one for dbType 2 or 3.
        int numTriggers = 2;
        if (dbType == DB_DB2UDB || dbType == DB_SYBASE)
            numTriggers = 1;

        for (int i = 1; i <= numTriggers; i++) {
            // drop each trigger

            String trigName = triggerName("d", schema, tableName, Integer
                    .toString(i));
            execute(stmt, "drop trigger " + trigName, true);
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                traceln(func, "dropped trigger " + trigName);
            }
        }
    }

    protected void dropInsertTriggers(String schema, String tableName,
            Statement stmt) {
        final String func = "dropInsertTriggers";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "");
        // There is a single insert trigger, named with an empty suffix.
        String trigName = triggerName("i", schema, tableName, "");
        execute(stmt, "drop trigger " + trigName, true);
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
            traceln(func, "dropped trigger " + trigName);
        }

    }

    /**
     * This routine will set up the table metadata definition such that it
     * reflects the format for the table that is created for conflict resolution
     */
    private CSTableMetaData createConflictTMD(CSTableMetaData csrs,
            String tableName, int verbMode, ISyncSubscription sub)
            throws SQLException, Exception {
        final String func = "createConflictTMD";

        // Fills the metadata before the column arrays are read below.
        fillTableMetaData(csrs);

        int numCols = csrs.getNumCols();
        String[] colNames = csrs.getColNames();
        String[] pkColNames = csrs.getPkColNames();
        short[] types = csrs.getTypes();
        int[] colLens = csrs.getColLens();
        int[] colFracs = csrs.getColFracs();
        String[] typeNames = csrs.getTypeNames();
        int numPk = csrs.getNumPrimaryKeys();

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 1)
            traceln(func, "numCols " + numCols);

        String schema = csrs.getSchemaName();

        // Map the verb mode to the conflict reader's operation
        int operation;
        if (verbMode == 1) {
            operation = 2;
        } else if (verbMode == 2) {
            operation = 3;
        } else {
            operation = 1;
        }
        ConflictReader cr = new ConflictReaderImpl(service, schema, tableName,
                operation, numCols, colNames, types, typeNames, colLens,
                pkColNames);

        // The clone keeps the source column count and schema; the column details come from the
        // conflict reader.
        CSTableMetaData clone = new CSTableMetaData(tableName, csrs
                .getNumCols(), schema, log, cr);

        // Mark the clone as a conflict table.
        clone.setConflictTable();
        return clone;
    }

    private String createTableStatement(String tableName, int numCols,
            String[] colNames, short[] types, String[] typeNames, int[] colLens,
            int[] colFracs, String lastCol, String[] pkColNames,
            boolean isConflictTable) throws SQLException {
        final String func = "createTableStatement";
        String cmd = "create table " + tableName + " (";

        // The conflict prefix ends with ", ", so the first user column still needs no leading
        // comma.
        if (isConflictTable) {
            cmd += "conflictType varchar(30), "
                    + "conflictMsg varchar(512), ";
            cmd += "type char(1), ";

        }
        boolean wroteOne = false;
        for (int i = 0; i < numCols; i++) {
            // Columns with a null name are skipped together with their type and length.
            if (colNames[i] == null) {
                continue;
            }
            if (wroteOne) {
                cmd += ", ";
            } else
                wroteOne = true;

            if (cloudscapeDB2 == false)
                cmd += colNames[i] + " " + typeNames[i];
            else if (cloudscapeDB2 == true && types[i] != Types.VARBINARY)
                cmd += colNames[i] + " " + typeNames[i];

            switch (types[i]) {
                // java.sql.Types CHAR, VARCHAR, BLOB and CLOB take a single length.
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.BLOB:
                case Types.CLOB:
                    cmd += "(" + colLens[i] + ")";
                    break;
                // NUMERIC and DECIMAL: the scale is added only when non-zero, for example (10) or
                // (10, 2).
                case Types.NUMERIC:
                case Types.DECIMAL:
                    cmd += "(" + colLens[i];
                    if (colFracs != null && colFracs[i] != 0)
                        cmd += ", " + colFracs[i];
                    cmd += ")";
                    break;
                // java.sql.Types VARBINARY. On the cloudscapeDB2 path the column name was not
                // written above, so it is written here together with the type name.
                case Types.VARBINARY:
                    // No column length: rely on the type name alone.
                    if (colLens[i] == 0)
                        break;
                    if (dbType == DB_DB2J && cloudscapeDB2 == false) {
                        // length given in bits
                        cmd += "(" + (colLens[i] * 8) + ")";
                        break;
                    } else if (dbType == DB_DB2J
                            && cloudscapeDB2 == true) {
                        // fill the length into an empty "()" in the type name
                        String tn = typeNames[i];
                        int ind = 0;
                        if ((ind = tn.indexOf("()")) > 0) {
                            String tn1 = tn.substring(0, ind + 1);
                            String tn2 = tn.substring(ind + 1);
                            tn = tn1 + colLens[i] + tn2;
                            cmd += colNames[i] + " " + tn;
                            break;

                        } else {
                            cmd += colNames[i] + " " + typeNames[i];
                            break;
                        }

                    } else {
                        cmd += "(" + colLens[i] + ")";
                    }
                    break;
            }

            // Sybase: declare non-key columns as nullable
            if (this instanceof SybSyncDriver && pkColNames[i] == null)
                cmd += " null";
        }
        // lastCol is appended verbatim after the last column, so it must begin with its own ", ".
        if (lastCol != null) {
            cmd += lastCol;
        }
        cmd += ")";
        return cmd;
    }

    protected void createTriggers(CSTableMetaData csrs, String tableName,
            int trigFlags) throws SQLException, Exception {
        final String func = "createTriggers";

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
            traceln(func, "");

        long trigStart = 0;
        long end = 0;
        long elapsed = 0;
        trigStart = System.currentTimeMillis();

        // Must run before the column arrays are read below.
        fillTableMetaData(csrs);

        int numCols = csrs.getNumCols();
        String[] colNames = csrs.getColNames();
        String[] pkColNames = csrs.getPkColNames();
        String schema = csrs.getSchemaName();

        Statement stmt = conn.createStatement();

        String masterHistory = createMasterTableName(schema, tableName);

        // Any existing master history table is dropped first, so earlier history rows are
        // discarded on every call.
        dropTable(stmt, schema, masterHistory);
        // The table is created before the triggers, which are given its name.
        createMHTable(csrs, stmt, masterHistory, numCols, colNames, pkColNames);

        // base name for the triggers, shortened as necessary
        String trigBaseName = checkNameLength(tableName);

        if ((trigFlags & TRIG_UPDATE) != 0) {
            createUpdateTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        }
        if ((trigFlags & TRIG_DELETE) != 0) {
            createDeleteTriggers(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        }
        if ((trigFlags & TRIG_INSERT) != 0) {
            createInsertTrigger(schema, tableName, numCols, pkColNames,
                    colNames, stmt, masterHistory, trigBaseName);
        }
        // Flag 2 is cleared only if every requested trigger was created without an exception.
        csrs.clearFlag(CSTableMetaData.FLG_CREATE_TRIGGERS);

        end = System.currentTimeMillis();
        elapsed = end - trigStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
            traceln(func, "PERF: Time to create Triggers (millis) " + elapsed);
        totalTriggerTime += elapsed;
        perSubDatabaseTime += elapsed;
    }

    private void createMHTable(CSTableMetaData csrs, Statement stmt,
            String masterHistory, int numCols, String[] colNames,
            String[] pkColNames) throws SQLException {

        final String func = "createMHTable";
        short[] types = csrs.getTypes();
        int[] colLens = csrs.getColLens();
        int[] colFracs = csrs.getColFracs();
        String[] typeNames = csrs.getTypeNames();

        // Create Master History Table
        String cmd = createTableStatement(masterHistory, numCols, colNames,
                types, typeNames, colLens, colFracs,
                ", dsychgtype CHAR(1), dsymark int", pkColNames, false);

        String props = " PROPERTIES db2j.storage.pageSize=32768, "
                + " db2j.storage.pageReservedSpace=5, "
                + " db2j.storage.initialPages=100, "
                + " db2j.storage.minimumRecordSize=" + (2210);
        if (trace)
            traceln(func, "NoMH, create '" + cmd + "'");

        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15)
            traceln(func, "NoMH, create '" + cmd + "'");
        try {
            stmt.execute(cmd);
        } catch (SQLException sqle) {
            // On failure the caller's statement is closed before the exception is rethrown, so the
            // caller cannot reuse it.
            closeStatement(stmt);
            traceln(func, " Create MasterHistory table failed "
                    + sqle.toString());
            traceException(func, sqle);
            throw (sqle);
        }
        // Add index on DSYMARK and table PK
        String tableBaseName = checkNameLength(csrs.getTableName());

        // Index names are quoted and built from the shortened base table name, for example "mkT"
        // and "pkT".
        cmd = "create index \"mk" + tableBaseName + "\" on " + masterHistory
                + "(dsymark)";
        try {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, cmd);
            stmt.execute(cmd);
        } catch (SQLException sqle) {
            closeStatement(stmt);
            traceln(func, " Create MasterHistory index on DSYMARK failed "
                    + sqle.toString());
            traceException(func, sqle);
            throw (sqle);
        }
        // add index on table pk.
        cmd = "create index \"pk" + tableBaseName + "\" on " + masterHistory
                + "(";
        cmd = writeCommaCols(cmd, numCols, null, pkColNames);
        cmd += ")";
        try {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, cmd);
            stmt.execute(cmd);
        } catch (SQLException sqle) {
            closeStatement(stmt);
            traceln(func, " Create MasterHistory index on DSYMARK failed "
                    + sqle.toString());
            traceException(func, sqle);
            throw (sqle);
        }
    }

  /**
   * Builds five after-update triggers on one table. pkColNames has numCols entries, with null at
   * each non-key position, and colNames is read in the same positions. Every history row holds the
   * column values in colNames order, then a change-type code, then 0.
   */
  protected void createUpdateTriggers(String schema, String tableName, int numCols, String[] pkColNames, String[] colNames, Statement stmt, String masterHistory, String indexBaseName) throws SQLException {
    String func = "createUpdateTriggers";
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func, "");
    String schemaTableName = tableName;
    if(schema != null) {
      // The table name is quoted, which keeps its case, but only when a schema is given. Without a
      // schema the name is used as passed.
      schemaTableName = new StringBuffer().append(schema).append(".\"").append(tableName).append("\"").toString();
    }
    // u1 to u3 fire only when a key column is updated. u1 records the new key values as an 'F'
    // row.
    String cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "1")).append(" after update of ").toString();
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing new as n for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
    cmd = writeCommaCols(cmd, numCols, "n.", colNames);
    cmd = new StringBuffer().append(cmd).append(", 'F', 0)").toString();
    traceln(func, new StringBuffer().append("Update1: ").append(cmd).toString());
    executeUpdate(cmd, "UPDATE 1", stmt);

    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "2")).append(" after update of ").toString();
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing new as n old as o for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    // u2 marks 'F' rows matching the new key as 'Failed', but only when some key column really
    // changed. For keys ID and K the condition is "n.ID = ID and n.K = K and (n.ID <> o.ID or n.K
    // <> o.K) and dsychgtype='F'".
    cmd = new StringBuffer().append(cmd).append(" update ").append(masterHistory).append(" set dsychgtype='Failed' where ").toString();
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append("n.").append(pkColNames[i]).append(" = ").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and (").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk) {
        cmd = new StringBuffer().append(cmd).append(" or ").toString();
      }
      cmd = new StringBuffer().append(cmd).append("n.").append(pkColNames[i]).append(" <> o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(") and dsychgtype='F'").toString();
    traceln(func, new StringBuffer().append("Update2: ").append(cmd).toString());
    executeUpdate(cmd, "UPDATE 2", stmt);
    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "3")).append(" after update of ").toString();
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing new as n old as o for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    // u3 deletes any 'F' rows still left for the new key, so the order of u2 and u3 decides what
    // remains.
    cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append("n.").append(pkColNames[i]).append(" = ").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='F'").toString();
    traceln(func, new StringBuffer().append("Update3: ").append(cmd).toString());
    executeUpdate(cmd, "UPDATE 3", stmt);
    // u4 and u5 list only non-key columns. When every column is part of the key, the column list
    // would be empty and invalid SQL, so both triggers are skipped.
    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "4")).append(" after update of ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null) {
        if(wrotePk)
          cmd = new StringBuffer().append(cmd).append(", ").toString();
        cmd = new StringBuffer().append(cmd).append(colNames[i]).toString();
        wrotePk = true;
      }
    }
//    If there are any non-primary key columns in the table, add the trigger
    if(wrotePk) {
      cmd = referencingClause(cmd, schemaTableName, "old", "o");
      // u4 removes the old 'U' row for the key before u5 inserts the new one, so each key keeps
      // one 'U' row.
      cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where dsychgtype = 'U' and ").toString();
      cmd = writeQualification(cmd, numCols, "o.", pkColNames);
      if(wrotePk) {
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15)
          traceln(func, new StringBuffer().append("Update NPK 4: ").append(cmd).toString());
        executeUpdate(cmd, "UPDATE NPK 4", stmt);
      }
    }
    cmd = new StringBuffer().append("create trigger ").append(triggerName("u", schema, indexBaseName, "5")).append(" after update of ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null) {
        if(wrotePk)
          cmd = new StringBuffer().append(cmd).append(", ").toString();
        cmd = new StringBuffer().append(cmd).append(colNames[i]).toString();
        wrotePk = true;
      }
    }
//    If there are any non-primary key columns in the table, add the trigger
    if(wrotePk) {
      cmd = referencingClause(cmd, schemaTableName, "new", "n");
      cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
      cmd = writeCommaCols(cmd, numCols, "n.", colNames);
      cmd = new StringBuffer().append(cmd).append(", 'U', 0)").toString();
      if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15)
        traceln(func, new StringBuffer().append("Update NPK 5: ").append(cmd).toString());
      executeUpdate(cmd, "UPDATE NPK 5", stmt);
    }
  }

  /**
   * Builds three after-delete triggers that keep one history row per deleted key. Triggers on the
   * same event fire in creation order, so d1, d2 and d3 depend on being created in that order.
   */
  protected void createDeleteTriggers(String schema, String tableName, int numCols, String[] pkColNames, String[] colNames, Statement stmt, String masterHistory, String indexBaseName) throws SQLException {
    String func = "createDeleteTriggers";
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func, "");
    String schemaTableName = tableName;
    if(schema != null) {
      schemaTableName = new StringBuffer().append(schema).append(".\"").append(tableName).append("\"").toString();
    }
    // d1 clears earlier history rows for the deleted key when a 'D' row already exists or no 'I'
    // row exists, so the 'D' row that d2 adds is the only one left.
    String cmd = new StringBuffer().append("create trigger ").append(triggerName("d", schema, indexBaseName, "1")).append(" after delete ").toString();
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where ").toString();
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    // Unqualified key names refer to masterHistory's columns and "o." refers to the deleted row.
    // The same key match is repeated inside each count subquery.
    cmd = new StringBuffer().append(cmd).append(" and (((select count(dsychgtype) from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='D') > 0) or ((select count(dsychgtype) from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='I') = 0))").toString();
    traceln(func, new StringBuffer().append("DELETE 1: ").append(cmd).toString());
    executeUpdate(cmd, "DELETE 1", stmt);
    cmd = new StringBuffer().append("create trigger ").append(triggerName("d", schema, indexBaseName, "2")).append(" after delete ").toString();

    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
    cmd = writeCommaCols(cmd, numCols, "o.", colNames);
    cmd = new StringBuffer().append(cmd).append(", 'D', 0)").toString();
    traceln(func, new StringBuffer().append("DELETE 2: ").append(cmd).toString());
    executeUpdate(cmd, "DELETE 2", stmt);
    // d3 removes every history row for the key once an 'I' row exists, including the 'D' row just
    // added. A row inserted and then deleted before a sync leaves no history.
    cmd = new StringBuffer().append("create trigger ").append(triggerName("d", schema, indexBaseName, "3")).append(" after delete ").toString();
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = new StringBuffer().append(cmd).append(" delete from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and ((select count(dsychgtype) from ").append(masterHistory).append(" where ").toString();
    wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).append(" = o.").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    cmd = new StringBuffer().append(cmd).append(" and dsychgtype='I') > 0)").toString();
    traceln(func, new StringBuffer().append("DELETE 3: ").append(cmd).toString());
    executeUpdate(cmd, "DELETE 3", stmt);
  }
  /**
   * Builds a single after-insert trigger that records the new row as an 'I' history row. Its name
   * takes an empty suffix.
   */
  protected void createInsertTrigger(String schema, String tableName, int numCols, String[] pkColNames, String[] colNames, Statement stmt, String masterHistory, String indexBaseName) throws SQLException {
    String func = "createInsertTriggers";
    String schemaTableName = tableName;
    if(schema != null) {
      schemaTableName = new StringBuffer().append(schema).append(".\"").append(tableName).append("\"").toString();
    }
    String cmd = new StringBuffer().append("create trigger ").append(triggerName("i", schema, indexBaseName, "")).append(" after insert ").toString();
    cmd = referencingClause(cmd, schemaTableName, "new", "n");
    cmd = new StringBuffer().append(cmd).append(" insert into ").append(masterHistory).append(" values (").toString();
    cmd = writeCommaCols(cmd, numCols, "n.", colNames);
    cmd = new StringBuffer().append(cmd).append(", 'I', 0)").toString();
    if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) traceln(func, new StringBuffer().append("INSERT: ").append(cmd).toString());
    executeUpdate(cmd, "INSERT", stmt);
  }
  /**
   * An "already exists" error is only traced, so trigger creation can be run again on a table that
   * already has its triggers. Any other SQLException is printed and rethrown.
   */
  protected void executeUpdate(String cmd, String which, Statement stmt) throws SQLException {
    String func = "executeUpdate";
    try {
      stmt.executeUpdate(cmd);
    }
    catch (SQLException sqle) {
      if(alreadyExist(sqle)) {
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
          traceln(func, new StringBuffer().append(" Trigger ").append(which).append(" already exists").toString());
        }
      }
      else {
        printSQLExceptions(sqle);
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 90) {
          traceln(func, (new StringBuffer().append(" Create ").append(which).append(" trigger failed ")).toString());
          printSQLExceptions(sqle);
        }
        if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15) traceException(func, sqle);
        throw sqle;
      }
    }
  }
  /**
   * Accepts null and ignores any failure to close.
   */
  private void closeStatement(Statement stmt) {
    if(stmt == null)
      return;
    try {
      stmt.close();
    }
    catch (SQLException sqle) {
    }
  }
  /**
   * The name part is passed through fixName once it is longer than 16 characters. For example,
   * prefix "u", base "ORDERS" and suffix "1" with schema S give "S.uORDERS1".
   */
  protected String triggerName(String prefix, String schema, String tableName, String suffix) {
    if(tableName.length() > 16)
      tableName = fixName(tableName);
    if(schema == null)
      return new StringBuffer().append(prefix).append(tableName).append(suffix).toString();
    else
      return new StringBuffer().append(schema).append(".").append(prefix).append(tableName).append(suffix).toString();
  }
  protected String checkNameLength(String tableName) {
    if(tableName.length() > 16) {
      return fixName(tableName);
    }
    return tableName;
  }
  /**
   * Shortens a name step by step: underscores first, then uppercase A, E, I, O and U, stopping as
   * soon as it fits in 16 characters. Lowercase vowels are kept. For example,
   * MY_LONG_TABLE_NAME_XX (21) becomes MYLONGTABLENAMEXX (17) and then MYLONGTBLENMEXX (15).
   */
  protected String fixName(String name) {
    name = remove(name, "_");
    if(name.length() <= 16)
      return name;
    name = remove(name, "A");
    if(name.length() <= 16)
      return name;
    name = remove(name, "E");
    if(name.length() <= 16)
      return name;
    name = remove(name, "I");
    if(name.length() <= 16)
      return name;
    name = remove(name, "O");
    if(name.length() <= 16)
      return name;
    name = remove(name, "U");
    if(name.length() <= 16)
      return name;
    // As a last resort the end of the name is kept. A 20-character name loses its first 4
    // characters.
    int trunc = name.length() - 16;
    return name.substring(trunc);
  }
  private String remove(String n, String c) {
    int i = n.indexOf(c);
    if(i < 0)
      return n;
    try {
      do {
        n = new StringBuffer().append(n.substring(0, i)).append(n.substring(i + 1)).toString();
      }
      while((i = n.indexOf(c)) > 0);
    }
    catch (Exception e) {
    }
    return n;
  }
  /**
   * Appends " on T referencing old as o for each row ", plus MODE DB2SQL when cloudscapeDB2 is
   * set.
   */
  protected String referencingClause(String cmd, String schemaTableName, String oldNew, String refVar){
    cmd = new StringBuffer().append(cmd).append(" on ").append(schemaTableName).append(" referencing ").append(oldNew).toString();
    cmd = new StringBuffer().append(cmd).append(" as ").append(refVar).append(" for each row ").toString();
    if(cloudscapeDB2)
      cmd = new StringBuffer().append(cmd).append(" MODE DB2SQL ").toString();
    return cmd;
  }
  /**
   * Writes the non-null entries of the first numCols names, separated by commas and each prefixed
   * with refVar. {"ID", null, "K"} with "n." gives "n.ID, n.K". If all entries are null, nothing
   * is appended.
   */
  protected String writeCommaCols(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(", ").toString();
      if(refVar != null)
        cmd = new StringBuffer().append(cmd).append(refVar).toString();
      cmd = new StringBuffer().append(cmd).append(pkColNames[i]).toString();
      wrotePk = true;
    }
    return cmd;
  }
//	Write out column segment for XML columns
  protected String writeCommaCols4XML(String cmd, int numCols, String refVar, String[] pkColNames, String[]typeNames) {
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(", ").toString();
      if(refVar != null)
        cmd = new StringBuffer().append(cmd).append(refVar).toString();
      if(0 == typeNames[i].compareToIgnoreCase("XML")) {
        cmd = new StringBuffer().append(cmd).append("xmlserialize(").toString();
        cmd = new StringBuffer().append(cmd).append(pkColNames[i]).toString();
        cmd = new StringBuffer().append(cmd).append(" as clob)").toString();
      } else {
        cmd = new StringBuffer().append(cmd).append(pkColNames[i]).toString();
      }
      wrotePk = true;
    }
    return cmd;
  }
//	Create qualification segment
  protected String writeQualification(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0; i < numCols; i++) {
      if(pkColNames[i] == null)
        continue;
      if(wrotePk)
        cmd = new StringBuffer().append(cmd).append(" and ").toString();
      cmd = new StringBuffer().append(cmd).append(refVar).append(pkColNames[i]).append(" = ").append(pkColNames[i]).toString();
      wrotePk = true;
    }
    return cmd;
  }
  protected void closeTable(ISyncSubscription subscription) throws Exception {}

  /**
   * Reports no subscription and so sends subscription name null and type 0.
   */
  protected final int notifyListener(int eventCode, String subSetName, int eventType, Exception e, int progressPercent) {
    return notifyListener(eventCode, subSetName,(ISyncSubscription)null, eventType, e, progressPercent);
  }
  protected final int notifyListener(int eventCode, String subSetName, int eventType, ConflictReader listInfo) {
    // Uses the current progress field rather than a caller-supplied percent.
    return notifyListener(eventCode, subSetName, (ISyncSubscription) null, eventType, listInfo, progress);
  }
  protected final int notifyListener(int eventCode, String subSetName, ISyncSubscription sub, int eventType, Object listInfo, int progressPercent) {
    if(listener==null)	//	return 0 and do nothing if no listener specified
    			return 0;
    String subsName = null;
    int subsType = 0;
    if(sub != null) {
      subsName = sub.getName();
      // A subscription without a name is reported as "configentry".
      if(subsName == null)
        subsName = "configentry";
      subsType = sub.getSubsType();
    }
    // One ISyncEvent is reused and overwritten on every call, so a listener must not keep the
    // event after eventIssued returns.
    if(syncEvent == null) {
      syncEvent = new ISyncEvent(this,eventType,eventCode,subSetName,subsName,subsType,numRetries,progressPercent, listInfo);
    }
    else
      syncEvent.setEventValues(this,eventType,eventCode,subSetName,subsName,subsType,numRetries,progressPercent, listInfo);
    return(listener.eventIssued(syncEvent));
  }

  protected int notifyListenerQuery(int eventCode, String subSetName,
      ISyncSubscription subscription, int eventType)
      throws ISyncException {
    String func = "notifyListenerQuery";
    // The listener receives this one-element array as listInfo and may put a directory URL into
    // args[0]. That value is read only when it returns nonzero.
    String[] args = new String[1];
    int ret = notifyListener(eventCode, subSetName, subscription, eventType,
        args, progress);
//		Only the subscription directory query needs further handling
    if(eventCode != 5003)
      return ret;
    int subType = subscription.getSubsType();
//		If return code specified subscription dir - use new value
    if(ret == 0) {		//	Return code zero - disable
      // Clears the subscription target and switches back to the default connection. Subscriptions
      // other than type 101 are pointed at the default URL.
      subsTargetUrl = null;
      try {
        conn = this.getDefaultConnection();
      } catch (SQLException sqle) {
          throw new ISyncException(sqle.toString());
      }
      if(subType != 101) 
      subscription.setSubscriptionDir(targetJdbcUrl);
      return ret;
    }
//	Still have URL - check it
    subsTargetUrl = args[0];
    subscription.setSubscriptionDir(subsTargetUrl);
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
      traceln(func, new StringBuffer().append(" Got subsTargDir ").
          append(subsTargetUrl).toString());
    if(trace) traceln(new StringBuffer().append("DSYC000I: Application Subscription Target Directory ").append(subsTargetUrl).toString());
//	Exit early if APPLICATION (just had to get URL)
    if(subType == 101)
      return ret;
//	Otherwise change URL
    addPathToJdbcUrl(subsTargetUrl, targetDir);
    subscription.setSubsDirJdbcUrl(targetJdbcUrl);
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
      traceln(func, new StringBuffer().append(" New URL ").
          append(targetJdbcUrl).toString());
//	Now check to see if there is already an open connection
    Connection subConn = (Connection) connCache.get(targetJdbcUrl);
    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
      traceln(func, (new StringBuffer().append("Cache returned ")).
          append(subConn).toString());
    }
    if(subConn == null) {
      try {
        // Opened only on a cache miss. If the connection fails, conn keeps its previous value and
        // nothing is cached.
        subConn = openJDBCDatabase(false);
      }
      catch (SQLException sqle) {
        traceln(func,
            (new StringBuffer()).append("Failed to connect to ")
                .append(targetJdbcUrl).toString());
        printSQLExceptions(sqle);
        throw new ISyncException(sqle.toString());
      }
      connCache.put(targetJdbcUrl, subConn);
    }
    conn = subConn;
    return(ret);
  }

    /**
     * Send the modified data to the server for the given subscription
     * by adding xml tags and data to the data output stream.  All data from
     * the modified rows in the database for our subscription is returned in the
     * data output stream.  Callbacks are made to the listener on conflicted rows.
     * The database changes get committed before returning.
     *
     * @param	subscription of the current isSubscription
     * @param	dout output stream for writing data for tags
     * @return	boolean was anything processed.
     */
    protected boolean sendModifiedRows(ISyncSubscription subscription, DataOutputStream dout)
        throws Exception, IOException {
        // Set the mark flag on the rows changed in the database for this sync,
        // then send the rows.
        // loop over the list of table names in the table meta data vector

        String func = "sendModifiedRows";

        if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
            traceln(func, subscription.getName());

        Vector tables = subscription.getTableMetaDataVector();
        // if table vector is null then problem getting tables...
        if  (tables == null)
            return false;
        try {
            // Lock the tables
            lockTables(subscription);
        } catch (SQLException sqle) {
            // A missing table is not reported to the listener. Nothing is sent for this
            // subscription and no exception is raised.
            if (tableDoesNotExist(sqle)) {
                traceln("DSYC400E: IGNORE: Failed to lock tables " + sqle.toString());
                return false;
            }
            traceln("DSYC400E: Failed to lock tables " + sqle.toString());
            notifyListener(400, "Failed to lock tables", 5, sqle);
            throw new Exception(sqle.toString() + " " + sqle.getSQLState());
        }
        // A result of 0 returns before any commit and before the subscription element is written,
        // so nothing is added to dout.
        int marksUpdated = updateMH_Mark(subscription, tables);
        if (marksUpdated == 0) {
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, "No changes to send for this subscription " + subscription.getName());
            return false;
        }
        // commit any of the db work done so far, including the lock table work
        commitWork(conn, false); // don't auto commit

        CSTableMetaData csrs;
        String tableName;
        boolean readOnlyTable;
        boolean wroteModified = false;
        boolean sent;
        for (int t=0; t<tables.size(); t++) {
            sent = false;
            csrs = (CSTableMetaData) tables.elementAt(t);
            tableName = csrs.getTableName();
            readOnlyTable = csrs.isReadOnlyTable();
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, tableName);
            int sizeBefore = dout.size();
            try {
                if (csrs.isModified() == true) {
                    // if there were rows updated (dsymark is set) we'll send each type of change n one packet as detected.
                    sent = sendTableRows(subscription, csrs,  tableName, readOnlyTable, dout, wroteModified);
                    if (sent == true)
                        wroteModified = true;
                } // is modified
            } catch (Exception e) {
                // a failing table does not stop the other tables. It is no longer marked
                // modified, so markRowsSent keeps its marked rows for the next sync. If it
                // already wrote the subscription element, the closing byte must still follow.
                csrs.setModified(false);
                if (dout.size() > sizeBefore)
                    wroteModified = true;
            }
        } // for
        // now end this open tran with no further processing.
        // all statements are closed
        commitWork(conn, true); // leave auto commit on
        // The closing summary byte is written only when at least one table wrote to the stream.
        // Otherwise the stream is left as it was.
        if (wroteModified == true) {
            // we must send the summary line of # modified rows to close out this probe.
            dout.writeByte(1);
            return true;
        } else
            return wroteModified;
    } // end sendModifiedRows

    /*
     * Create the MobileHome SQL to mark all of the updated records with dsymark=1.
     * @param   subscription of the current isSubscription
     * @param   vector of the current table meta datas
     */
    private int updateMH_Mark(ISyncSubscription sub, Vector tables)
        throws Exception {

        String func = "updateMH_Mark";

        int rowsChanged = 0;
        Statement stmt = null;
        String masterTableName = null;

        try {
            // now set the dsymark=1
            stmt = conn.createStatement();
            CSTableMetaData csrs;
            int c;
            for (int t=0; t<tables.size(); t++) {
                csrs = (CSTableMetaData) tables.elementAt(t);
                String tableName = csrs.getTableName();
                boolean readOnlyTable = csrs.isReadOnlyTable();
                traceln(func, tableName + " ReadOnly " + readOnlyTable + " wasCreated " + csrs.wasCreated());
                masterTableName = createMasterTableName(csrs.getSchemaName(), tableName);
                // The flag is cleared first so that a table whose update fails or yields no rows
                // is not sent by sendModifiedRows.
                csrs.setModified(false);
                c = 0;
                try {
                    // set dsymark=1 for all changed rows.
                    c = stmt.executeUpdate("update " + masterTableName + " set dsymark = 1");
                } catch (SQLException sqle) {
                    // Only a missing table skips the rest of this iteration. Other SQL errors
                    // leave c at 0, and the loop goes on to the next table.
                    traceln(func, "sql exception code " + sqle.getErrorCode() + " state " + sqle.getSQLState());
                    if (tableDoesNotExist(sqle) == true)
                        continue;
                }
                // if no changes, dont send this table
                rowsChanged += c;
                // perSubSentRowCount is a String here, so this appends the count followed by a
                // comma for every table except the last. For example, three tables with 2, 0 and 5
                // changed rows give "2,0,5". A table skipped as missing adds neither its count nor
                // its comma.
                perSubSentRowCount += c;
                if (t != tables.size()-1)
                    perSubSentRowCount += ",";
                // find out if any changes were made on this table.  does not matter which type if any.
                if (c > 0) {
                    csrs.setModified(true);
                    if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                        traceln(func, " updated dsymark=1 " + c + " rows in " + masterTableName);
                }
                if ((c<=0) && (trace == true))
                    traceln("DSYC000I: no dirty records for " + tableName);
            } // for each table
        } catch (SQLException sqle) {
            // This catches errors outside the per-table update, such as creating the statement. A
            // missing table there yields 0 changed rows.
            if (tableDoesNotExist(sqle) == true)
                return 0;
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, " updated dsymark=1 failed " + masterTableName + " ignore " + sqle.toString());
            throw new Exception(sqle.toString());
        } catch (Exception e) {
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
                traceln(func, " updated dsymark=1 failed " + masterTableName + " ignore " + e.toString());
            throw e;
        } finally {
            // close the statement
            closeStatement(stmt);
        }
        // caller commits transaction
        return rowsChanged;
    } // updateMH_Mark

    /*
     * Create the name of the master table
     * @param   schema name
     * @param   table name
     */
    private String createMasterTableName(String schema, String tableName) {
        // The master table name is "MH" plus the table name. For dbType 2, a name longer than 18
        // characters is cut to 17. For example, "MH" plus a 17-character name is 19 characters
        // long and becomes its first 17.
        String mn = "MH" + tableName;
        if ((dbType == DB_DB2UDB) && (mn.length() > 18))
            mn = mn.substring(0,17);
        // The quotes keep the name's case. The schema is prefixed unquoted.
        mn = "\"" + mn + "\"";
        if (schema != null)
            mn = schema + "." + mn;
        return mn;
    } // createMasterTableName

    /*
     * Send the modified data of one table to the server
     * by adding xml tags and data to the data output stream.  All data from
     * the modified rows of the table is written to the data output stream.
     * Callbacks are made to the listener on conflicted rows.
     * @param   subscription 	- handle for original subscription to be sync'ed with server.
     * @param   csrs 	- meta data of the table.
     * @param   tableName	- name of the table.
     * @param   dout 	- handle for data output stream to be sent to server.
     * @return	boolean true when the table was processed.
     */
    private final boolean sendTableRows(ISyncSubscription subscription,
					CSTableMetaData csrs,
					String tableName,
					boolean readOnlyTable,
					DataOutputStream dout, 
                    boolean wroteOneAlready) throws IOException, Exception {
        String func="sendTableRows";
	    DataOutputStream ldout = dout;
        DataOutputStream tmpDout = null;
        // send this table and do the next
        if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 2))
            traceln(func, tableName);
        // The connection is opened on first use, and pconn keeps the same reference.
        if (conn == null) {
            conn = openJDBCDatabase(false);
            pconn = conn;
        }
        Statement stmt = conn.createStatement();
        // statements closed in finally

        String schema = csrs.getSchemaName();
        String masterTableName = createMasterTableName(schema, tableName);
	    PreparedStatement pstmt = null;
	    ResultSet rs            = null;
        try {
            if (wroteOneAlready == false) {
                writeSyncRefreshElement(subscription, true, ldout); // write out the subscription element to parse in client
            }
            // One buffer collects the rows of all three change types, and it is passed to
            // writeCData after each one.
            ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
            tmpDout = new DataOutputStream(tmpBout);
            int subType = subscription.getSubscriptionType();
            fillTableMetaData(csrs);
            int numCols = csrs.getNumCols();
            String[] pkColNames = csrs.getPkColNames();
            String[] colNames = csrs.getColNames();
            String[] typeNames = csrs.getTypeNames();

            // if there are updates that were marked both/either insert/delete they need to be coalesced.
            coalesceMH_Rows(csrs, masterTableName, 1, numCols, pkColNames);

            int numDeletes=0, numUpdates=0, numInserts=0, cnt=0;
            String chgtype;
            char cg;

            // Grouping by dsychgtype yields at most one row per change type. Only the first
            // character of the type decides which counter is set.
            String cmd = "select count(*), dsychgtype from " + masterTableName + " where dsymark = 1 "
                                 + " group by dsychgtype";
           	rs = stmt.executeQuery(cmd);
            while (rs.next()) {
                cnt = rs.getInt(1);
                chgtype = rs.getString(2);
                traceln(func, "cnt " + cnt + " type " + chgtype);
                cg = chgtype.charAt(0);
                switch (cg) {
                    case  'U':
                        numUpdates = cnt;
                        break;
                    case  'D':
                        numDeletes = cnt;
                        break;
                    case  'I':
                        numInserts = cnt;
                        break;
                    default:
                        break;
                }
            }
	   
            int i;

            if (numDeletes > 0) {
                // Deletes normally carry only the primary key columns. For read-only tables, all
                // columns are selected, since the rows go to the conflict callback instead.
                String[] cols = pkColNames;
                if (readOnlyTable == true)
                    cols = colNames;
                cmd = writeCommaCols4XML("select ", numCols, null, cols, typeNames);
                cmd += " from " + masterTableName + " where dsymark = 1 and dsychgtype = 'D'";

                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "Select:  " + cmd);
               	rs = stmt.executeQuery(cmd);

                // Deletes are reported to the listener rather than sent when the table is
                // read-only or the subscription type is 1. The operation code 4 marks them as
                // deletes.
                if ((readOnlyTable == true) || (subType == ISyncSubscription.SUB_UPLOAD)) {
                    // cant delete records for read only but need to notify the listener on the conflict.
                    notifyCallbackOfConflicts(subscription, schema, tableName, rs, 4, readOnlyTable);
                } else {
                    // all deletes to same temp file
                    i=writeDeleteRowsToTemp(tableName, rs, 4, tmpDout);
                    if (i > 0) {
                        // write out the temp file of deletes to this as a seperate operations element
                        writeCData(ldout, tableName, "remove", tmpBout);
                    }
                }
            } // end ok to delete

            if (numInserts > 0) {
                cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames);
                cmd += " from " + masterTableName + " where dsymark = 1 and dsychgtype = ?";
                pstmt = conn.prepareStatement(cmd);
                pstmt.setString(1, "I");
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "Select:  " + cmd);
                rs = pstmt.executeQuery();

                // all inserts to same temp file
                if (readOnlyTable == false) {
                    // The same writer handles inserts, with operation code 1.
                    i=writeDeleteRowsToTemp(tableName, rs, 1, tmpDout);
                    if (i > 0) {
                        // write out the temp file of inserts to this as a seperate operations element
                        writeCData(ldout, tableName, "insert", tmpBout);
                    }
                } else {
                    // notify the listener of the inserts on read only tables.
                    notifyCallbackOfConflicts(subscription, schema, tableName, rs, 1, readOnlyTable);
                }
            } // ok to insert

            if (numUpdates > 0) {
                // The insert query has the same text, so its prepared statement is reused with
                // only the change type rebound.
                if (pstmt == null) {
                    // need to prepare the update query
                    cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames);
                    cmd += " from " + masterTableName + " where dsymark = 1 and dsychgtype = ?";
                    pstmt = conn.prepareStatement(cmd);
                }
                pstmt.setString(1, "U");
                rs = pstmt.executeQuery();

                // all updates to same temp file
                if ((readOnlyTable == false) && (subType != ISyncSubscription.SUB_UPLOAD)) {
                    i=writeDeleteRowsToTemp(tableName, rs, 2, tmpDout);
                    if (i > 0) {
                        // write out the temp file of updates to this as a seperate operations element
                        writeCData(ldout, tableName, "update", tmpBout);
                    }
                } else {
                    notifyCallbackOfConflicts(subscription, schema, tableName, rs, 2, readOnlyTable);
                }
            } // ok to update
        }
        catch (Exception e) {
            traceln(func, "failed " + e.toString());
	        traceException(func, e);
            throw e;
	    } finally {
            if (tmpDout != null)
                tmpDout.close();
	        if (rs != null)    rs.close();
	        if (pstmt != null) pstmt.close();
            if (stmt != null) stmt.close();
        }
        // True is returned even when no rows were written, because the subscription element has
        // already been written for the first table. The caller relies on this to skip that element
        // for later tables and to write the closing byte.
        return true;
    } // sendTableRows


    /*
     * Remove duplicate MH entries causing conflicts on delete then insert
     * Looks for rows in MH with dsychgtype=U where there are both delete and insert MH rows
     * for the update.  The delete and insert rows are then removed.
     */
    private void coalesceMH_Rows(CSTableMetaData csrs, String masterTableName, int phase, int numCols, String[] pkColNames) throws SQLException {

        String func = "coalesceMH_Rows";

	    PreparedStatement selectPstmt = null;
        Statement stmt = null;
	    PreparedStatement deletePstmt = null;
	    PreparedStatement updatePstmt = null;
   	    ResultSet rs                  = null;
        String cmd;
        int cnt;
        int numPks = csrs.getNumPrimaryKeys();
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "MH " + masterTableName
                          + " numCols " + numCols
                          + " phase " + phase
                          );
        try {
            if ((DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 150))
                dumpMH(csrs);
            // The select list starts with the primary key columns, so result columns 1 to numPks
            // are the keys bound in deleteFromMH.
            cmd = writeCommaCols("select ", numCols, null, pkColNames);
            cmd += ", dsychgtype from " + masterTableName + " t1 where dsychgtype = 'U'";
            // Phase 1 limits coalescing to rows marked for this sync.
            if (phase == 1)
                cmd += " and dsymark = 1";

            cmd += " and exists (select dsychgtype from " + masterTableName + " where ";
            // The "t1." prefix ties the subquery's key columns to the outer row, so only change
            // rows for the same keys match.
            cmd = writeQualification(cmd, numCols, "t1.", pkColNames);
            cmd += " and dsychgtype = 'D')";

            cmd += " and exists (select dsychgtype from " + masterTableName + " where ";
            cmd = writeQualification(cmd, numCols, "t1.", pkColNames);
            cmd += " and dsychgtype = 'I')";

            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, "Select:  " + cmd);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(cmd);
            // if it was an update with a insert and delete, we need to delete both/all sets of rows from MH master
     	    deletePstmt = deleteFromMH(csrs, rs, deletePstmt, masterTableName, "D", "I", numCols, numPks, pkColNames);
	        rs.close(); rs = null;
	        stmt.close(); stmt = null;
            // now look for rows of one change type that have a matching row of a second change type
            cmd = writeCommaCols("select ", numCols, null, pkColNames);
            cmd += ", dsychgtype from " + masterTableName + " t1 where dsychgtype = ?";
            if (phase == 1)
                cmd += " and dsymark = 1";

            // exists a row of the second change type with the keys of t1
            cmd += " and exists (select dsychgtype from " + masterTableName + " where ";
            cmd = writeQualification(cmd, numCols, "t1.", pkColNames);
            cmd += " and dsychgtype = ?)";
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, "Select D, I:  " + cmd);
            selectPstmt = conn.prepareStatement(cmd);
            selectPstmt.setString(1, "D");
            selectPstmt.setString(2, "I");
            rs = selectPstmt.executeQuery();
            // deletes that have a matching insert
            PreparedStatement[] pstmts = new PreparedStatement[2];
            pstmts[0] = deletePstmt;
            cnt = deleteUpdateMH(rs, pstmts, masterTableName, "I", "U", "D", "D", numCols, numPks, pkColNames);
            rs.close(); rs = null;
	        selectPstmt.close(); selectPstmt = null;
            deletePstmt = pstmts[0]; 
            updatePstmt = pstmts[1]; 
            if ((cnt > 0) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 150))
                dumpMH(csrs);
            // The same select text is prepared again, this time to find inserts that have a
            // matching update.
            selectPstmt = conn.prepareStatement(cmd);
            selectPstmt.setString(1, "I");
            selectPstmt.setString(2, "U");
            rs = selectPstmt.executeQuery();
            // inserts that have a matching update
            deleteUpdateMH(rs, pstmts, masterTableName, "U", "I", "I", "I", numCols, numPks, pkColNames);
            rs.close(); rs = null;
	        selectPstmt.close(); selectPstmt = null;
            deletePstmt = pstmts[0]; 
            updatePstmt = pstmts[1]; 
            if (deletePstmt != null) {
                deletePstmt.close();
                deletePstmt = null;
            }
            if (updatePstmt != null) {
                updatePstmt.close();
                updatePstmt = null;
            }
            if ((cnt > 0) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 150))
                dumpMH(csrs);
        } catch (SQLException sqle) {
            traceln(func, "Failed " + sqle.toString());
            sqle.printStackTrace();
            throw sqle;
  	    } finally {
            if (rs != null)    rs.close();
            try {
                if (deletePstmt != null) deletePstmt.close();
            } catch (SQLException sqle2) {}
            try {
                if (updatePstmt != null) updatePstmt.close();
            } catch (SQLException sqle2) {}
            if (selectPstmt != null) selectPstmt.close();
            closeStatement(stmt);
  	    }
	    return;
    } // end coalesceMH_Rows
    
    /*
    * Delete rows from MH which have mathcing rows with the same primary keys and MH tran type
    * of param1 or param2.
    */
    private PreparedStatement deleteFromMH(CSTableMetaData csrs, ResultSet rs, PreparedStatement deletePstmt, String masterTableName, String param1, String param2, int numCols, int numPks, String[] pkColNames) throws SQLException {
        String func = "deleteFromMH";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            traceln(func, "p1 " + param1 + " p2 " + param2);
        try {
            String cmd;
            int cnt;
            int totalEffected = 0;
            String t;
            while (rs.next()) {
                // The delete is prepared only when the first matching row arrives. If there are no
                // matches, no statement is created.
                if (deletePstmt == null) {
                    cmd = buildDelete(masterTableName, numCols, pkColNames);
                    cmd += " and (dsychgtype = ? or dsychgtype = ?)";
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                            traceln(func, "Delete:  " + cmd);
                    deletePstmt = conn.prepareStatement(cmd);
                }
                // Keys are bound as strings whatever their column type.
                for (int pk=1; pk<=numPks; pk++) {
                    t = rs.getString(pk);
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                        traceln(func, "PK " + pk + "=" + t);
                    deletePstmt.setString(pk, t);
                } // for
                // this last set is the two dsychgtypes to match
                deletePstmt.setString(numPks+1, param1);
                deletePstmt.setString(numPks+2, param2);
                cnt = deletePstmt.executeUpdate();
                totalEffected += cnt;
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "deleted " + cnt + " rows");
            } // while
            if ((totalEffected > 0) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL > 50))
                dumpMH(csrs);
            else{
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                        traceln(func, "No matches");
            }
        } catch (SQLException sqle) {
            if (deletePstmt != null)     deletePstmt.close();
        }
        // The statement is handed back so the caller can reuse it and close it.
        return deletePstmt;
    } // deleteFromMH

    /**
     * For each primary key row in rs, deletes the master table rows whose
     * change type is param1 or param2 and sets the change type of the rows
     * with oldChgType to newChgType.  The prepared statements are created
     * on first use and kept in pstmts.
     *
     * Returns the number of rows deleted and updated.
     */
    private int deleteUpdateMH(ResultSet rs, PreparedStatement[] pstmts,
                               String masterTableName, String oldChgType, String newChgType,
                               String param1, String param2, int numCols, int numPks, String[] pkColNames) throws SQLException{

		String func="deleteUpdateMH";
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "oldChg " + oldChgType + " newChgType " + newChgType + "p1 " + param1 + " p2 " + param2);

		PreparedStatement deletePstmt=pstmts[0];
       	PreparedStatement updatePstmt=pstmts[1];
       	int cnt = 0;
       	int j,i,t;

       	try
       	{
       		while (rs.next())
       		{
       			traceln(func, "Have a row");

       			// Statements built here are stored back into pstmts, so later calls with the same
       			// array reuse them.
       			if (deletePstmt == null)
       			{
       				String cmd = buildDelete( masterTableName, numCols, pkColNames);

       				cmd += " and (dsychgtype = ?"
       				+ " or dsychgtype = ?)";

		            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		            	traceln(func, "Delete:  " + cmd);
       				deletePstmt = conn.prepareStatement(cmd);
       				pstmts[0] = deletePstmt;
       			}
       			if (updatePstmt == null)
				{
					String cmd = "update " + masterTableName + " set dsychgtype = ? where ";
					boolean wroteOne = false;
					for (i =0; i<numCols; i++ )
					{
						if (pkColNames[i] != null)
						{
							if (wroteOne)
								cmd += " and ";
							else
								wroteOne = true;
							cmd += pkColNames[i] + " = ?";
						}
					}

  					cmd += " and " +  "dsychgtype = ?";
		            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		            	traceln(func, "Update:  " + cmd);
					updatePstmt = conn.prepareStatement(cmd);
					pstmts[1] = updatePstmt;
				}

       			// Key values come from the first numPks columns of rs, matched to the non-null
       			// pkColNames entries in order; the number of those entries must equal numPks or
       			// the placeholders of both statements will not line up.
       			for (j = 1; j <= numPks; j++)
       			{
       				String t1 = rs.getString(j);
		            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		            	traceln(func, "PK " + j + "=" + t1);
       				deletePstmt.setString(j, t1);
       				updatePstmt.setString(j + 1, t1);
       			}
       			// Delete placeholders are the numPks key values, then the two change types to
       			// remove at numPks+1 and numPks+2.
       			deletePstmt.setString(numPks + 1, param1);
       			deletePstmt.setString(numPks + 2, param2);
		        // For each row the delete runs before the update, so a row whose change type is
		        // param1 or param2 is already gone when the update looks for oldChgType.
		        t = deletePstmt.executeUpdate();
		        // cnt adds deleted and updated rows together, so zero means no row of either kind
		        // matched.
		        cnt += t;
		        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		        	traceln(func, "deleted " + t + " rows");
		        updatePstmt.setString(1, newChgType);
       			// Update placeholders are shifted by one against the delete: 1 is the new change
       			// type, 2..numPks+1 are the key values and numPks+2 is the old change type.
       			updatePstmt.setString(numPks + 2, oldChgType);
                t = updatePstmt.executeUpdate();
		        cnt += t;
		        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		        	traceln(func, "updated " + t + " rows");
       		}
       		if (cnt == 0 )
       		{
       			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
       				traceln(func, "No matches");
       		}
       	}
       	catch (SQLException sqle)
       	{
       		traceln(func, "Failed " + sqle.toString() );
       		if (deletePstmt != null)
       			deletePstmt.close();
       		if (updatePstmt != null)
       			updatePstmt.close();
       		throw sqle;
       	}
       	return cnt;
    }


	/**
	 * This method calls back to the listener to return any conflict errors
	 */
	private void notifyCallbackOfConflicts(ISyncSubscription sub, String schema, String tableName, ResultSet rs,
	                                       int rowOp, boolean readOnlyTable)
	{
    	// rowOp 4 maps to op 1, rowOp 2 to op 3, and every other value to op 2.
    	int op = 2;
    	if (rowOp == 4)
    		op = 1;
    	else if (rowOp == 2)
    		op = 3;

    	String what = "Upload Conflicts";
    	// readOnlyTable only changes the label passed to the ConflictReader.
    	if (readOnlyTable)
    		what = "ReadOnly Table";

    	if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
    		traceln( "notifyCallbackOfConflicts", "op  " + op + " conflicts on tbl " + tableName + " what " + what);
    	ConflictReader cr = new ConflictReaderImpl(service, schema, tableName, rs, op, what);
		notifyListener(2000, sub.getName(), 2, cr);
	}
	

    //   Writes the rows of the ResultSet to "tmpDout".  Binary columns are written as raw bytes,
    //   all other columns as the bytes of their String value; each value is preceded by its
    //   length, and a NULL value is written as the single byte 128.
    //   Closes the ResultSet and returns the number of rows written.
    private int writeDeleteRowsToTemp(String tableName, ResultSet rs, int verb, DataOutputStream tmpDout) throws SQLException, IOException
    {
     	String func="writeDeleteRowsToTemp";

	    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
       		traceln(func, "verb " + verb);

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
    	try
    	{

    		while(rs.next())
    		{
    			numRows++;
    			String trc = "";
    			for (int i=1;i<=numCols;i++)
        		{
        			int type = rsmd.getColumnType(i);
                	switch (type)
                	{
                   	case Types.BINARY:
                   	case Types.LONGVARBINARY:
                   	case Types.VARBINARY:
                   	case Types.BLOB:
                   		byte[] ba = rs.getBytes(i);
                   		// wasNull must follow the get for the same column. NULL is written as the
                   		// byte 128 in place of a length, so a reader must check for it before
                   		// reading a length.
                   		if (rs.wasNull())          // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                    		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                    			trc += "NULL, ";
                    	}
                    	else
                    	{
			                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20)
		                    	DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());

        	    			int len = ba.length;
                    		writeWbInt32(len, tmpDout);
                            tmpDout.write(ba,0,len);
                    	}
                    	break;

                 	default:
               			String val = rs.getString(i);
                   		if (rs.wasNull())   // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                    		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                    			trc += "NULL, ";
                    	}
                    	else
                    	{
                            // getBytes() without a charset uses the platform default encoding, so
                            // the length counts bytes of that encoding, not characters.
                            byte [] data = val.getBytes();
        	    			int len = data.length;
                    		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                    			trc += val + "[len=" + len +  "], ";

                            writeWbInt32(len, tmpDout);

                            tmpDout.write(data,0,len);
                    	}
                    	break;
                	}
        		}
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                	traceln(func, "Added " + "'" + trc + "'");
 	    	}
 	    }
       	finally
       	{
       		// The ResultSet is closed even when a write fails, so callers must not use it
       		// afterwards.
       		if (rs != null)
       			rs.close();
      	}
		if (trace)
			traceln("DSYC000I: Sent to server " + numRows +" records for " + tableName);
    	return numRows;
    }           
        
    //   Uses the key columns of "rs" (all but its last column) to select the rows of "tableName"
    //   that are marked in the master table as inserted ('I') or, for verb 2, updated ('U'), and
    //   writes them to "tmpDout".  Binary columns are written as raw bytes, all other columns as
    //   the bytes of their String value; each value is preceded by its length, and a NULL value
    //   is written as the single byte 128.
    //   Returns the number of rows written.

    private int writeRowsToTemp(ResultSet rs, String masterTableName, String schema, String tableName,
                                int verb, DataOutputStream tmpDout) throws SQLException, IOException
    {
     	String func="writeRowsToTemp";

     	if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
       		traceln(func, verb+ " master " + masterTableName + " schema " + schema + " tablename " + tableName);

    	// Reading the first row checks for an empty result before any statement is created; the
    	// values of that row are not used.
    	if (!rs.next()) 
     	{
    		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
       			traceln(func, " Empty ResultSet");
       		rs.close();
       		return 0;
       	}

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
        Statement stmt = null;
    	try
    	{
    		stmt = conn.createStatement();

    		// Only the table name is quoted, keeping its case; the schema is used as given. For
    		// example, schema S, table T, master M and key columns ID and NAME give "select t.*
    		// from S."T" t, M m where dsymark = 1 and dsychgtype = 'I' and t.ID= m.ID and t.NAME=
    		// m.NAME".
    		tableName = "\"" + tableName + "\"";
    		if (schema != null)
    		{
    			tableName = schema + "." + tableName;
    		}
            String cmd = "select t.* from " + tableName + " t, " + masterTableName + " m "
    		+ "where dsymark = 1 and dsychgtype = ";
    		
    		// Verb 2 selects updated rows; every other verb selects inserted rows.
    		if (verb == 2)
    			cmd += "'U'";
    		else
    			cmd += "'I'";

    		cmd += " and ";
    		// The loop stops before the last column of rs; only the leading columns are used as
    		// join keys.
    		for (int i=1;i<numCols;i++)
        	{
    			String pkColNames = rsmd.getColumnName(i);
    			if (i>1)
    				cmd += " and ";
    			cmd += "t." +  pkColNames + "= m." + pkColNames;
    		}
  			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
  				traceln(func, " Cmd " + cmd);
     		// The key query is closed before the join query runs, and rs is reassigned so the
     		// finally block closes the join result.
     		rs.close();
     		rs = null;
    		rs = stmt.executeQuery(cmd);        		
            rsmd = rs.getMetaData();
            numCols = rsmd.getColumnCount();
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
				traceln(func, "numCols " + numCols);
    		while(rs.next())
    		{
    			numRows++;	            
    			for (int i=1;i<=numCols;i++)
        		{
        			int type = rsmd.getColumnType(i);
                	switch (type)
                	{
                   	case Types.BINARY:
                   	case Types.LONGVARBINARY:
                   	case Types.VARBINARY:
                   	case Types.BLOB:
                   		byte[] ba = rs.getBytes(i);
                   		if (rs.wasNull())          // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                				traceln(func, "\tNULL col");
                    	}
                    	else
                    	{
			                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20)
		                    	DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());

        	    			int len = ba.length;
                    		writeWbInt32(len, tmpDout);
                            tmpDout.write(ba,0,len);
                    	}
                    	break;

                 	default:
               			String val = rs.getString(i);
                   		if (rs.wasNull())   // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                				traceln(func, "\tadd NULL col");
                    	}
                    	else
                    	{
                            byte [] data = val.getBytes();
        	    			int len = data.length;
                			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                				traceln(func, "\tadd col " + val + " len " + len);

                            writeWbInt32(len, tmpDout);

                            tmpDout.write(data,0,len);
                    	}
                    	break;
                	}
        		}
 	    	}
 	    }
       	finally
       	{
       		if (rs != null)
       			rs.close();

       		if (stmt != null)
       			stmt.close();
      	}
		if (trace)
			traceln("DSYC000I: Sent to server " + numRows + " records for " + tableName);
    	return numRows;
    }           

    //
    //  Opens a JDBC connection to the target database, or to the control
    //  database when controlDB is set (null if no control url is configured).
    //
    private Connection openJDBCDatabase(boolean controlDB)  throws SQLException
    {
    	String func="openJDBCDatabase";
		Connection conn = null;

        long start = System.currentTimeMillis();

        String url = targetJdbcUrl;
		String user = targetDbUserName;
		String pw = targetDbPassword;

		// With no control url, null is returned before any driver is loaded or connection opened.
		if (controlDB) {
			if (controlJdbcUrl == null)
				return null;
    		url = controlJdbcUrl;
			user= controlDbUserName;
			pw = controlDbPassword;
    	} 
		// Both drivers are loaded on the first open of either database, and only once.
		if (!jdbcDriverLoaded)
		{
			loadDriver(targetJdbcDriver);
			if (controlJdbcDriver != null && !controlJdbcDriver.equals(targetJdbcDriver))
				loadDriver(controlJdbcDriver);

			jdbcDriverLoaded = true;
		}
			
    	try
    	{
    		if (!controlDB)
    		{
       			// dbType is set only from the target url; opening the control database leaves it
       			// unchanged, and a url without these prefixes keeps the current value.
       			if (url.startsWith("jdbc:db2:"))
       				dbType = DB_DB2UDB;
    			else if (url.startsWith("jdbc:sybase:"))
    				dbType = DB_SYBASE;
    		}

    		if (user != null)
    		{
    			traceln(func, " DB USER " + user);
    			// A configured DataSource takes the place of the url. User and password are passed
    			// only when a user is set; otherwise the url gets connectionProperties.
    			if (ds != null)
    				conn = ds.getConnection(user, pw);
    			else
    				conn = DriverManager.getConnection(url, user, pw);
			}
    		else
    		{
    			if (ds != null)
    				conn = ds.getConnection();
    			else
    				conn = DriverManager.getConnection(url, connectionProperties);
			}

 			// Only the target driver name is checked, and only for dbType 1.
 			if (dbType == DB_DB2J && databaseIsCs8(conn, targetJdbcDriver))
				cloudscapeDB2 =true;
       	}
		
		catch (SQLException sqle)
    	{
    		SQLException save = sqle;
    		traceln(func, "Failed to open JDBC connection " + url );

    		// Every exception in the chain is traced, but the first one is rethrown.
    		do
    		{
    			traceln(func, sqle.toString());
    		} while ( (sqle = sqle.getNextException()) != null);

    		throw save;
    	}
        long end = System.currentTimeMillis();
        long t = end-start;

        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3 && log!=null)
			traceln(func,"PERF: Time to open Database (millis) " + t + " url " + url);

		// Both totals grow only on a successful open, control database opens included.
		openDbTime += t;

		perSubDatabaseTime += t;

		// Control database connections get no lock settings
		if (controlDB)
			return conn;
			
       	// Turn down the timeout and deadlocktimeout for cloudscape
       	if (dbType == DB_DB2J )
       	{
       		Statement stmt = null;
       		CallableStatement cs = null;

       		// A failure to set the lock timeouts is traced and does not fail the open; the
       		// connection is still returned.
       		try
       		{
   				if (cloudscapeDB2)
        		{
        			// The property prefix and procedure name can be overridden through
        			// serviceProps.
        			String propPrefix = "cloudscape";
        			String x = serviceProps.getProperty("isync.cloudscape.property.prefix");
   					if (x != null)
   					{
   						propPrefix = x;
   					}

        			String methName = "SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY";
        			x = serviceProps.getProperty("isync.setdatabaseproperty.method.name");
   					if (x != null)
   					{
   						methName = x;
   					}

       				cs = conn.prepareCall("CALL " + methName + "(?, ?)");
              	 	cs.setString(1, propPrefix + ".locks.waitTimeout");
               		cs.setString(2, "30");
               		cs.execute();
              		cs.setString(1, propPrefix + ".locks.deadlockTimeout");
             		cs.setString(2, "15");
               		cs.execute();
        		}
				else
				{
				    stmt = conn.createStatement();
					String cmd = "CALL PropertyInfo::setDatabaseProperty('db2j.locks.waitTimeout', '30')";

			       	execute(stmt, cmd, false);

			        cmd = "CALL PropertyInfo::setDatabaseProperty('db2j.locks.deadlockTimeout', '15')";

			        execute(stmt, cmd, false);
				}
        	}
        	catch (SQLException sqle)
        	{
        		traceln(func, "Failed to set lock properties" );
            	printSQLExceptions(sqle);
        	}
        	finally 
        	{
        		try 
        		{
        			if (cs != null)
        				cs.close();
        		}
        		catch (SQLException ignore)
        		{        			
        		}
        		closeStatement(stmt);
        	}
       	}
       	return conn;
    }


	boolean databaseIsCs8(Connection conn, String driver)
	{
		String func="databaseIsCs8";

		if (driver != null)
		{
			// Driver names are checked first; the connection metadata is consulted only when no
			// name rule decides.
			if (driver.equals("com.ibm.db2j.jdbc.DB2jDriver"))
				return false;

			String override_Driver = serviceProps.getProperty("cloudscapeDB2.driver");

			// indexOf(...) > 0 needs the text after the first character, so a driver name that
			// starts with it does not match this rule.
			if (driver.indexOf("ihost.cs.jdbc") > 0
				|| driver.startsWith("org.apache")
				|| (override_Driver != null && driver.equals(override_Driver)))
			{
				return true;
			}
		}
		if (conn == null)
			return false;

		DatabaseMetaData dmd = null;
		try 
		{
			dmd = conn.getMetaData();

			// The major number is the text before the first dot, or the whole version when there
			// is none; "10.2.1" gives 10 and true, "5.1" gives false, and an unparsable number
			// gives false.
			String ver = dmd.getDatabaseProductVersion();

			int index = ver.indexOf(".");
			String num = ver;

			if (index > 0)
				num = ver.substring(0, index);

			int major = 5;
			try
			{
				major = Integer.parseInt(num);

				if (major <= 5)
					return false;	  // major version 5 or below

				return true;		  // major version above 5
			} 
			catch (NumberFormatException nfe) 
			{
			 	traceln(func, "Failed to parse DMD version " +ver);
			}
		}
		catch (SQLException sqle)
		{
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			{
				traceln(func, " Can't get DMD version : " + sqle.toString());
       			printSQLExceptions(sqle);
       		}
		}
		return false;
	}
	                                      
	
	//   Reads the session number, device id, nonce, server group id, sync operation id,
	//   prune count and persisted state flags from the session info file.
	//   Returns the session number, or 1 if the file cannot be read.

	protected int readSessionInfo() throws ISyncException
	{
		String func="readSessionInfo";

		int sessionNumber = 1;    // default value
                                  
    	FileInputStream fin = null;
    	try
    	{
			fin = new FileInputStream(sessInfoFile);
    		DataInputStream din = new DataInputStream(fin);

	    	// If a later read fails, the number read here is still returned and the fields read so
	    	// far stay set.
	    	sessionNumber = din.readInt();
	    	deviceId = din.readUTF();

	    	// An empty string stands for "not set" and becomes null.
	    	if (deviceId.equals(""))
	    	    deviceId = null;

			nonce = din.readUTF();

		    if (nonce.equals(""))
    			nonce = null;

			serverGroupId = null;

			// Fields after the nonce are optional and read in fixed order only while bytes remain,
			// so a shorter file still loads. syncOpID, pruneCount and persistedStateFlags keep
			// their earlier values when absent, while serverGroupId was reset to null first.
			if (din.available() > 0)
			{
			    serverGroupId = din.readUTF();

			    if (serverGroupId.trim().length() <= 0)
			        serverGroupId = null;
			}
			if (din.available() > 0)
				syncOpID                = din.readInt();

			if (din.available() > 0)
				pruneCount                = din.readInt();

			if (din.available() > 0)
				persistedStateFlags  = din.readInt() & 0xFFFFFFF8;

			// This value is a marker, not a device id: it sets backUpDeviceId to an empty string
			// and clears deviceId.
			if (deviceId != null && deviceId.equals("B_A_C_K_U_P_M_A_R_K"))
			{
			    backUpDeviceId = "";
			    deviceId = null;
			}
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, " Read Session Number: " + sessionNumber + " deviceId " + deviceId
					+ " nonce " + nonce + " grpid " + serverGroupId + " syncOpID " + syncOpID
					+ " persistedState " + persistedStateFlags + " pruneCount " + pruneCount );

    	}
    	catch (IOException ioe)
    	{
           	if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
    			traceln(func, "Failed to read session number " + ioe.toString());
    	}
    	finally
    	{
    		try
    		{
    			if (fin != null)
    				fin.close();
    		}
    		catch(IOException ioe)
    		{
    		}
    	}
		return sessionNumber;	
	}

  protected void persistSessionInfo(int sessNoSE,
      String deviceId, String nonce,
    String serverGroupId)
      throws ISyncException {
    final String func = "persistSessionInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
      traceln(func, sessNoSE + "");
    }
    // When backUpDeviceId is set, nothing is written and any existing session file stays as it
    // was.
    if (backUpDeviceId != null) {
      if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
        traceln(func,"Don't persist deviceId while backing up or syncing 1st time from offline image");
      }
      return;
    }
    // The file is written under a ".tmp" name and renamed over sessInfoFile only after every field
    // is flushed and closed, so a failed write leaves the previous session info in place.
    try {
      /* write a new file */
      FileOutputStream fout = new FileOutputStream(sessInfoFile+".tmp");
      try {
      DataOutputStream dout = new DataOutputStream(fout);
      // Field order is fixed: session number, device id, nonce, server group id, then syncOpID,
      // pruneCount and persistedStateFlags. Any reader must consume them in exactly this order.
      dout.writeInt(sessNoSE);
      // A null string is stored as "" because writeUTF cannot take null, so null and empty cannot
      // be told apart once read back.
      if (deviceId != null) dout.writeUTF(deviceId);
      else dout.writeUTF("");
      if (nonce != null) dout.writeUTF(nonce);
      else dout.writeUTF("");
      if (serverGroupId != null) dout.writeUTF(serverGroupId);
      else dout.writeUTF("");
      dout.writeInt(syncOpID);
      dout.writeInt(pruneCount);
      dout.writeInt(persistedStateFlags);
      dout.flush();
      } finally {
      fout.close();
      }
      if (!renameFile(sessInfoFile+".tmp", sessInfoFile))
        throw new IOException("RENAME FILE "+sessInfoFile+".tmp "+sessInfoFile+" FAILED");
    }
    catch (IOException ioe) {
      traceln(func,"Failed to persist session number");
      throw new ISyncException(ioe.toString());
    }
  }

  /**
   * Moves the session info file to its backup name
   */
  protected void saveSessionInfo()
    throws IOException, ISyncException {
    final String func = "saveSessionInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
      traceln(func," to "+sessInfoFile+".bck");
    // This throws when the rename fails, including when no session info file exists yet.
    if (!renameFile(sessInfoFile, sessInfoFile+".bck"))
      throw new ISyncException("RENAME FILE "+sessInfoFile+" to "+sessInfoFile+".bck FAILED");
  }
 
  /**
   * Checks whether a previous sync attempt can be resumed
   */
  protected final boolean isResumeable() {
    // lastSubscription is cleared first so a false result never leaves a stale name from an
    // earlier call. An IOException reaching here can only come from closing the file, and it
    // leaves ret false.
    final String func="isResumeable";
    lastSubscription = null;
    boolean ret = false;
    try {
      ret =  readPersistentSyncInfo();
      if (log != null &&
         DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
        traceln(func, "lastSubscription "+lastSubscription+" isresumeable "+ret);
      }
    }
    catch (IOException ioe) {}
    return(ret);
  }

  /**
   * Indicates this sync should be tried a future time.
   */
  protected void persistSyncInfo(String subscriptionName,
      int phase, int mode,
      int msgNO, int sessNoSE) throws Exception {
    final String func = "persistSyncInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
      traceln(func, subscriptionName+" phase "+phase+
         " mode "+
         mode+ " msgNo "+msgNO+" SE "+sessNoSE);
    }
    /* write a new file */
    FileOutputStream fout = new FileOutputStream(syncStateFile+".tmp");
    try {
    DataOutputStream dout = new DataOutputStream(fout);
    // A null subscription is stored as "", and readPersistentSyncInfo turns "" back into null.
    if (subscriptionName == null) subscriptionName = "";
    dout.writeUTF(subscriptionName);
    dout.writeInt(phase);
    dout.writeInt(mode);
    dout.writeInt(msgNO);
    dout.writeInt(sessNoSE);
    dout.flush();
    } finally {
    fout.close();
    }
    if (!renameFile(syncStateFile+".tmp", syncStateFile))
      throw new ISyncException("RENAME FILE "+syncStateFile+".tmp "+syncStateFile+" FAILED");
  }

  /**
   * Read file containing information about a failed sync attempt
   */
  protected boolean readPersistentSyncInfo()
    throws IOException {
    final String func = "readPersistentSyncInfo";
    if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
      traceln(func, "");
    lastSubscription = null;
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(syncStateFile);
      DataInputStream din = new DataInputStream(fin);
      lastSubscription = din.readUTF();
      if (lastSubscription.equals(""))
        lastSubscription = null;
      lastPhase = din.readInt();
      lastMode = din.readInt();
      lastMsgNO = din.readInt();
      lastSessNoSE = din.readInt();
      din.close();
      if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
        traceln(func,"Got "+lastSubscription+
               " p "+lastPhase+
               " mode "+ lastMode+
               " msg "+ lastMsgNO+
               " se " + lastSessNoSE);
      return(true);
    }
    catch (FileNotFoundException fnf) {
      return(false);
    }
    catch (IOException ioe) {
      System.out.println("ioe "+ioe.toString());
      return(false);
    }
    finally {
         if (fin != null)
           fin.close();
    }
  }

  /**
   * Clear the file containing information about a failed sync attempt
   */
  protected void clearPersistentSyncInfo() {
    final String func = "clearPersisentSyncInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
      traceln(func, "");
    File psi = new File(syncStateFile);
    // The delete result is ignored, so clearing when no state file exists is harmless.
    if (!psi.delete()) {}
  }

  /**
   * Reports an error through writeError.
   */
  protected final void postError(String error)
                throws IOException {
    final String func = "postError";
    if (DB2jDebug.DB2j_DEBUG)
      traceln(func, error);
    writeError(0, error);
  }

  /**
   * setup config info in outgoing message
   */
  protected final void sendConfigDB(
     Vector subSets,
     int subSetSyncMode)
    throws IOException {
    final String func = "sendConfigDB";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 2) {
        traceln(func, "SS mode "+subSetSyncMode);
    }
    // Only mode 1 refreshes the config data before it is written. Every other mode writes it as
    // is.
    if (subSetSyncMode == ISSSet.MODE_SYNCHRONIZE) {
       updateConfigDB();
    }
    writeConfigDB();
  }

  /**
    no-op
  */
  protected void writeCmd(byte cmd) throws IOException {}
  /**
    no-op
  */
  protected void writeCmd(byte cmd, String val) throws IOException {}
  /**
    no-op
  */
  protected void writeCmd(byte cmd, int val) throws IOException {}

  protected void writeError(int httpres, String msg) throws IOException {
     // Status codes not listed below are reported as 418. For example, postError passes 0, which
     // yields 418. The codes 490 and 491 share 315, and 493 and 497 share 312.
     int err = 418;
     // 491 less session info
     // 490 sync session not complete
     if (httpres == 492) err = 314;
     if ((httpres == 491) ||
         (httpres == 490)) err = 315;
     if (httpres == 401) err = 423;
     if (httpres == 499) err = 412;
     // 495 window out of range
     if (httpres == 495) err = 612;
     // 493 invalid request url
     // 497 wrong content type
     if (httpres == 493) err = 312;
     if (httpres == 497) err = 312;
     // 408 timeout
     if (httpres == 408) err = 604;
     // 489 Incompatible message version number
     if (httpres == 489) err = 316;
     notifyListener(err, msg + ": http result " + httpres,
                5, (Exception)null);
  }

  public void traceln(String cls, String method, String msg) {
     if (log != null)
       log.log("DSYC000I: " + cls + "." + method + ": " + msg);
     else
       System.out.println(cls + "." + method + ": " + msg);
  }
  /**
   * Log output is tagged with DB2jISyncProvider whichever class calls it. Without a log, plain
   * lines go to standard output.
   */
  public void traceln(String method, String msg) {
     if (log != null)
       log.log("DSYC000I: DB2jISyncProvider." + method + ": " + msg);
     else
       System.out.println(method + ": " + msg);
  }
  public void traceln(String msg) {
    if (log != null)
      log.trace(msg);
    else
      System.out.println(msg);
  }

  public int setup() throws ISyncException {
    final String func = "setup";
    // This returns -1 when there is no subscription-set list. Disabled sets, sets without
    // subscriptions and null subscription entries are skipped.
    if (allSubSets == null) {
      System.out.println("No subscription sets");
      return(-1);
    }
    for (int ss=0;ss<allSubSets.size();ss++) {
      ISSSet subSet =  (ISSSet)allSubSets.elementAt(ss);
      String subSetName = subSet.getName();
      if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
        traceln(func, "subSet name "+subSetName);
      if (!subSet.isEnabled()) {
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
          traceln(func,"Not enabled");
        continue;
      }

      Vector subs = subSet.getSubscriptions();

      if (subs == null){
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
          traceln(func, "No subs");
        continue;
      }
      int subSize = subs.size();
      for (int s = 0; s < subSize; s++) {
        ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
        if (sub == null)
          continue;

        createTriggers(sub, subSetName);
      }
    }
    return(0);
  }

  private void createTriggers(ISyncSubscription sub, 
      String subSetName) throws ISyncException {
    final String func = "createTriggers";

    Vector tables;
    tables = sub.getTableMetaDataVector();
    if (tables == null)
      return;
   
    // A failure from the listener notification is ignored and trigger creation proceeds.
    try {
      notifyListenerQuery(5003,
         subSetName, sub, 3);
    } 
    catch (ISyncException ise) {}
    // Autocommit is switched off so that all trigger work for this subscription is committed
    // together by commitWork at the end.
    try {
      conn.setAutoCommit(false);
    }
    catch (SQLException sqle) {
      traceln(func,"Cannot autocommit false");
      printSQLExceptions(sqle);
    }
    for (int t=0;t<tables.size();t++) {
     CSTableMetaData csrs;
     csrs = (CSTableMetaData)tables.elementAt(t);
     String tableName = csrs.getTableName();
     if (tableName == null)
       continue;
     int trigFlags = csrs.getTriggersAffected();
     if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) 
         traceln(func, "table "+tableName+" trigFlags "+trigFlags);
     try {
         // Tables with flag 8 go through setTriggers instead. The continue also skips
         // clearTriggersAffected below, so those tables keep their affected flags.
         if (csrs.flagIsSet(CSTableMetaData.FLG_TRIG_DISABLED)) {
           setTriggers(csrs.getSchemaName(), tableName, ENABLE_TRIG, csrs, trigFlags);
           continue;
         }
         createTriggers(csrs, tableName, TRIG_ALL);
     }
     catch (SQLException sqle) {
       traceln(func, "createTriggers failed "+sqle.toString());
       throw new ISyncException(sqle.toString());
     }
     catch (Exception e) {
       traceln(func, "createTriggers failed "+e.toString());
       throw new ISyncException(e.toString());
     }
     csrs.clearTriggersAffected();
   }
   try {
     commitWork(conn, true);
   }
   catch (SQLException sqle) {
     traceln(func, "Failed to commit "+sqle.toString());
     printSQLExceptions(sqle);
   }
  }

  /**
   * Set the cookies matching the MIME field to cookie value
   */
  protected void setCookies(ISyncSubscription sub,
      Hashtable ht) throws IOException {
    final String func = "setCookies";
    if (sub == null)
      return;
    String subName = sub.getRealName();
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
      traceln(func,subName);
    setCookies(subName, ht);
  }

   private void setCookies(String subName, Hashtable ht) throws IOException {
 
     final String func = "setCookies";
     String fileName = getCookieFileName();
     if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
       traceln(func,subName+" "+fileName);

     BufferedReader brIn = null;
 
     // A missing or unreadable cookie file is not an error here. The new file then holds only this
     // subscription's entries.
     try {
        brIn = openReader(fileName);
     }
     catch (Exception e) {
     }
     BufferedWriter brOut = null;
     try {
        brOut = openWriter(fileName+".tmp");
     }
     catch (IOException e) {
       traceln(func,"Cannot open "+fileName+".tmp "+e.toString());
       throw e;
     }
     // The cookie file is rebuilt in full. Lines of other subscriptions are copied, this
     // subscription's old lines are dropped, and its current entries are appended as
     // "sub.key=value". For example, key "a" with value "b" under "S1" becomes "S1.a=b". The tmp
     // file then replaces the original.
     try {
       if (brIn != null) {
         filterOutSub(subName, brIn, brOut);
         brIn.close();
       }
       writeCookies(subName, brOut, ht);
       brOut.close();
       // Setting brOut to null keeps the finally block from closing it a second time.
       brOut = null;
       if (!renameFile(fileName+".tmp", fileName))
       throw new IOException("RENAME "+fileName+".tmp to "+fileName+" FAILED");
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         dumpCookies(fileName, subName);
     }
     catch (IOException e) {
       traceln(func, "Copy/write failed "+e.toString());
       throw e;
     }
     finally {
       if (brIn != null) brIn.close();
       if (brOut != null) brOut.close();
     }
   }

   private void dumpCookies(String fileName, String subName) throws IOException {
     final String func = "dumpCookies";
     BufferedReader brIn = null;
     String line;
     boolean hasSub;
     try {
       brIn = openReader(fileName);
       hasSub = false;
     }
     catch (Exception e) {
       return;
     }
     try {
       while ((line = brIn.readLine()) != null) {
         if (line.startsWith(subName))
           hasSub = true;
         traceln(func, line);
       }
       // This check runs only at DB2j_LEVEL above 15. It throws when no line for subName was
       // stored, for example when ht was null or held only configDataType keys.
       if (!hasSub) throw new IOException("Failed to store cookie for "+subName);
     }
     finally {
       if (brIn != null) brIn.close();
     }

   }

   private void filterOutSub(String subName, BufferedReader brIn,
        BufferedWriter brOut) throws IOException {
     final String func = "filterOutSub";
     // A dot is appended so that subscription "S1" does not also drop lines of "S10".
     subName = subName+".";
     if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
       traceln(func, subName);
     String line;
     while ((line=brIn.readLine()) != null) {
        if (line.startsWith(subName)) {
          if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
              traceln(func, "filter "+line);
          continue;
        }
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
               traceln(func,"keep "+line);
        line = line+"\n";
        brOut.write(line, 0, line.length());
     }
     brOut.flush();
   }

   private void writeCookies(
           String subName, BufferedWriter brOut, Hashtable ht)
                        throws IOException {
     // A null table writes no entries, so the rebuilt file keeps only the other subscriptions'
     // lines.
     if (ht == null)
       return;
     Enumeration enumeration = ht.keys();
     while (enumeration.hasMoreElements()) {
       String key = (String)enumeration.nextElement();
       // Keys beginning with "configDataType" are never stored as cookies.
       if (key.startsWith("configDataType"))
         continue;
       String val = (String)ht.get(key);
       String line = subName+"."+key+"="+val+"\n";
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
         traceln("writeCookies",subName+"."+key+"="+val);
       brOut.write(line, 0, line.length());
     }
     brOut.flush();
   }

   private BufferedReader openReader(String fileName) throws IOException{
     final String func = "openReader";
     FileReader fr = null;
     BufferedReader br = null;
     try {
       fr = new FileReader(fileName);
       br = new BufferedReader(fr);
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
         traceln(func, "Opened file "+fileName);
       return(br);
     }
     catch (IOException e) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         traceln(func,"Failed to read "+fileName+" "+e.toString());
       throw e;
     }
   }

   private BufferedWriter openWriter(String fileName) throws IOException {
     final String func = "openWriter";
     FileWriter fr = null;
     BufferedWriter br = null;
     try {
       fr = new FileWriter(fileName);
       br = new BufferedWriter(fr);
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
         traceln(func, "Opened file "+fileName);
       return(br);
     }
     catch (IOException e) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         traceln(func,"Failed to read "+fileName+" "+e.toString());
       throw e;
     }
   }

  /**
   * Check for cookies affiliated with the subscription
   */
  protected boolean gotCookies(ISyncSubscription sub) {
    if (sub == null)
      return(false);
    String subName = sub.getRealName();
    BufferedReader brIn = null;
    try {
       brIn = openReader(getCookieFileName());
    }
    catch (Exception e) {
      if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
        traceln("gotCookies?","No server version cookies");
      // A missing cookie file means no cookies, not an error.
      return(false);
    }
    try {
      String line;
      while ((line=brIn.readLine()) != null) {
        // The match includes the trailing dot, with the same prefix rule as filterOutSub and
        // sendCookies.
        if (line.startsWith(subName+".")) {
          return(true);
        }
      }
      return(false);
    }
    catch (IOException ioe) {
      return(false);
    }
    finally {
       try {
         if (brIn != null) brIn.close();
       }
       catch (IOException x) {}
    }
   }

   private String getCookieFileName() {
       // The cookie file is "prop1" in the target directory, or in the working directory when none
       // is set.
       String targetDir = getTargetDir();
       String fileName = "prop1";
       if (targetDir != null)
         fileName = targetDir+"/"+fileName;
       return(fileName);
   }

   /** send cookies set in config record */
   protected void sendCookies(ISyncSubscription sub, DataOutputStream dout)
                           throws IOException {
    final String func = "sendCookies";
    String subName = sub.getRealName();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
      traceln(func, subName);
     boolean wroteMap = false;
     DataOutputStream ldout = dout;

     BufferedReader brIn = null;
     String fileName = getCookieFileName();
     try {
         brIn = openReader(fileName);
     }
     catch (Exception e) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         traceln(func, "No server version cookies");
       return;
     }
 
     try {
     String line;
     while ((line=brIn.readLine()) != null) {
        if (!line.startsWith(subName+"."))
           continue;
        // This strips the "subName." prefix. For subName "S1", "S1.a=b" leaves "a=b".
        String key = line.substring(subName.length()+1);
        // The split is at the first '=', so values may contain '='. For example, "S1.a=b=c" gives
        // key "a" and value "b=c". Lines with no '=' are skipped.
        int index = key.indexOf("=");
        if (index < 0) {
           continue;
        }
        String val = key.substring(index+1);
        key = key.substring(0, index);
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
          traceln(func,"\tCookie: "+key+"="+val);
        // The opening byte 94 is written once, before the first matching cookie. If no line
        // matches, nothing at all is written to dout.
        if (!wroteMap) ldout.writeByte(94);
        wroteMap = true;
        ldout.writeByte(221);
        ldout.writeByte(21);
        writeInLineString(ldout, key);
        ldout.writeByte(1);
        ldout.writeByte(78);
        writeInLineString(ldout, val); 
        ldout.writeByte(1);
        ldout.writeByte(1);
     }
     }
     finally {
         if (brIn != null) brIn.close();
     }

     // The closing byte is written only when the opening byte was, so the two stay paired.
     if (wroteMap) {
       // end of map  
       ldout.writeByte(1);
     }

   }
   /**
    * The statement is returned unchanged here.
    */
   protected String mungeCreateStmt(String createStmt) {
     return(createStmt);
   }

	protected void log_sync_stats(int syncOpID, String user, String deviceId, 
	                              long start, long endSync,long serverts,
	                              String stat)
	{
		String func="log_sync_stats";		
		Connection c = getUploadTraceConn();
		if (c==null)
			return;
		if (!checkedCollectSize)
			checkDefDbStatsSize(c, true);
		if (collectSyncStatCount >= pruneCount)
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>25)
			traceln(func, "Do Not Collect SYNC, have "+collectSyncStatCount);
			return;
		}
		
		final String insert = "insert into DSY_STATS values ( ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pstmt = null;	
		int cnt = 0;
		int retry=0;
		// At most two attempts are made. A missing table is created after the first failure and
		// then the insert is retried. A duplicate key means the row is already there and is not an
		// error.
		while (true)
			{
			try { 
			pstmt = c.prepareStatement(insert);			
			pstmt.setString (1, user);	//UserID	
			pstmt.setString (2, deviceId); //DeviceID	
			pstmt.setInt    (3, syncOpID);		 //SyncOpID	
			Timestamp st = new Timestamp(start);
			pstmt.setTimestamp(4, st);	 //StartTS	
			// Both StartTS and ServerTS take the start time.
			pstmt.setTimestamp(5, st); 		 //ServerTS	
		   // Elapsed milliseconds are narrowed to int to fit the SyncTime INT column.
		   pstmt.setInt(6, (int)(endSync-start));	 //SyncTime	
			pstmt.setString(7, stat);
			cnt = pstmt.executeUpdate();
			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
				traceln(func, "Inserted "+cnt+" row");		
			return;
			      }
		   	catch (SQLException sqle)
		   	{      if (isDuplicateKey(sqle)) return;
		   			 if (retry == 0 && tableDoesNotExist(sqle))
		   			 {
		   	if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
		   		traceln(func,"table doesn't exist");
		   	try
		   		{
  	  		   createUploadTraceTables(c);
  	  			}
  	  	catch (SQLException sqle2)
      	{
      	// If the tables cannot be created, the statistics are dropped without further notice.
      	return;
      	}
  			}
		else
			{
 			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
 				traceln(func,"Insert to DSY_STATS failed");			 		
 			printSQLExceptions(sqle);
			}
		// Other SQL errors are printed and tried once more.
		if (++retry < 2)
		  continue;			
  		 	}
		break;
    }
    return;
	}    


	protected void log_subs_stats(ISSSet subSet, int syncOpID, String user, String deviceId, 
	ISyncSubscription subscription, Hashtable ht, int syncMode,
	int status, int dsyerror )
{
		String func="log_subs_stats";
		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
			traceln(func,"");

		// This early exit avoids opening the control connection when the cap is already reached.
		if (collectSubsStatCount >= pruneCount)
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>15)
			traceln(func, "Do Not Collect, have "+collectSubsStatCount);
			return;
		}
	ISyncSubscriptionImpl sub = (ISyncSubscriptionImpl) subscription;
	FileSubscription fileSub = null;
	if (subscription instanceof FileSubscription)
	 fileSub = (FileSubscription) subscription;
	Connection c = getUploadTraceConn();
	if (c==null)
		return;
	if (!checkedCollectSize)
		checkDefDbStatsSize(c, true);
	if (collectSubsStatCount >= pruneCount)
	{
		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
		traceln(func, "Do Not Collect SUBS_STATS, have "+collectSubsStatCount);
		return;
	}	
	// There is no column list, so the 23 values must follow the DSY_SUBS_STATS create order
	// exactly.
	final String insert = "insert into DSY_SUBS_STATS values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	PreparedStatement pstmt = null;	
	int cnt = 0;
	if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
		traceln(func, sub.toString());
		
	int retry=0;
	while (true)
	{	
		try { 
		pstmt = c.prepareStatement(insert);
		int col=1;			
		pstmt.setString (col++, user);	//UserID	
		pstmt.setString (col++, deviceId); //DeviceID	
		pstmt.setInt(col++, syncOpID);		 //SyncOpID	
		pstmt.setInt(col++, sessNoSE);	//SessionID	

		pstmt.setString(col++,sub.getId());
		String subName = sub.getName();
		// A blank or null subscription name is stored as "Configuration".
		if (subName == null || subName.trim().length() == 0)
				subName = "Configuration";
		pstmt.setString (col++, subName);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		pstmt.setTimestamp(col++, ts); 		 //ClientTS	
		// A disabled subscription set gets a null ServerTS and status "x".
		if (! subSet.isEnabled())
			pstmt.setNull(col++, java.sql.Types.TIMESTAMP);
		else
			pstmt.setTimestamp(col++, ts); 		 //ServerTS	

		if (syncMode==ISSSet.MODE_REFRESH)
	 		pstmt.setString    (col++, "R");  //SyncMode
	 	else
	 		pstmt.setString    (col++, "S"); 
	 
	 	if (resuming)		
			pstmt.setString    (col++, "T");  //Resume
	 	else
			pstmt.setString    (col++, "F"); 
	 	
	 	//Status

		if (! subSet.isEnabled())
	 	pstmt.setString (col++, "x");  
	 	else
	 	{
	 	// Status codes are mapped as follows: 0 to S, -2 to C, -1 to F, and 204 or 99 to N.
	 	if (status==0)
	 		pstmt.setString (col++, "S");  
	 	else if (status==-2)
	 		pstmt.setString (col++, "C");  
	 	else if (status==-1)
	 		pstmt.setString (col++, "F");
	 	else if (status==HTTP_NO_CONTENT || status==RTN_SUBSCRIPTION_SYNC_FALSE)
	 		pstmt.setString (col++, "N");	 	
	 	}
		pstmt.setInt (col++, dsyerror);		//DSYCErr

		int msgs = parseProperty(ht,"isync.protocol.messages.number"); 
		pstmt.setInt    (col++, msgs);		//TotReq
		pstmt.setInt    (col++, 0);				//FailedReq
	
		pstmt.setInt    (col++, perSubscriptionSent);			//BytesSent
		pstmt.setInt    (col++, perSubscriptionReceived);		//BytesRecv
		pstmt.setInt    (col++, (int)perSubscriptionSendTime);		//SendTime
		// For file subscriptions, RecvTime is the file I/O time. Applied counts bytes read and
		// Uploaded stays 0.
		if (fileSub==null)
			pstmt.setInt    (col++, (int)perSubscriptionReceiveTime);		//RecvTime
		else
			pstmt.setInt    (col++, (int)fileSub.getIOTime());		//RecvTime
		
		
		pstmt.setInt(col++, (int)perSubscriptionBuildTime);		//BuildTime
		pstmt.setInt(col++, (int)perSubscriptionApplyTime);		//ApplyTime	
		long subTime = perSubscriptionTime;		//TotalTime
		pstmt.setInt(col++, (int)subTime);
			
		int up=0, down=0;
		if (fileSub==null)	
		{	
		 down = parseProperty(ht,"isync.database.rows.received.number"); 
		 up = parseProperty(ht,"isync.database.rows.sent.number");
		}
		else
		{
			down = (int)fileSub.getBytesRead();
		}
		pstmt.setInt(col++, up);	//Uploaded
		pstmt.setInt(col++, down);	//Applied

		cnt = pstmt.executeUpdate();

		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.DB2j_LEVEL>5)
			traceln(func, "Inserted "+cnt+" row");
		return;
		      }	
	   	catch (SQLException sqle)
      {      
      sqle.getSQLState();
 	if (isDuplicateKey(sqle)) return;
 	
		 if (retry == 0 && tableDoesNotExist(sqle))
		 {
   	if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
   		traceln(func,"table doesn't exist");
   	try
   		{
  	   createUploadTraceTables(c);
		   }
    	catch (SQLException sqle2)
    	{
    	return; 
    	}
  	}
		else
			{
 			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
 				traceln(func,"Insert to DSY_STATS failed");			 		
 			printSQLExceptions(sqle);
			}
		if (++retry < 2)
		  continue;			
		 	}
		break;	
}
	return;
}    

/**
 * Sums every integer in a value such as "[3,4,5]", giving 12. Brackets and commas are treated as
 * delimiters. Tokens that are not numbers are traced and ignored. A null table, name or value
 * gives 0.
 */
private int parseProperty(Hashtable ht, String name)
{
	if (ht == null || name == null)
		return 0;
	
	String p=(String) ht.get(name);
	
	if (p==null)
		return 0;
	
	int v=0;
	StringTokenizer tok = new StringTokenizer(p,"[,]");
	while (tok.hasMoreElements())
	{
		String y = (String) tok.nextElement();
		try 
		{
			v += Integer.parseInt(y);
		}
		catch(NumberFormatException nfe)
		{
			traceln("parseProperty",nfe.toString());
		}
	}
	return v;
}



/**
 * The connection is cached once opened. It uses the control URL if one is set, otherwise the
 * default connection. Null means statistics are not recorded.
 */
private Connection getUploadTraceConn()
{	
		if (ctlDbConn!=null)
			return ctlDbConn;
		try
		{					
		if (controlJdbcUrl != null)
		{
			// For dbType 1 the target directory is added to the URL, so the control database is
			// opened there.
			if (dbType == DB_DB2J && targetDir!=null)
				controlJdbcUrl = addPathToJdbcUrl(controlJdbcUrl, targetDir);	
				
	      ctlDbConn = openJDBCDatabase(true);
		}
		
		if (ctlDbConn==null)
			ctlDbConn = getDefaultConnection();					
	}
		catch (SQLException sqle)
		{
			final String func="getUploadTraceConn";
			traceln(func,"Could not open ctrldb "+controlJdbcUrl);
			traceException(func, sqle);
			return null;			
		}					

	return ctlDbConn;
}    


/**
 * The three tables are created in turn. A failure stops the remaining ones, and the statement is
 * closed in any case.
 */
private void createUploadTraceTables(Connection c)throws SQLException
{
	final String func = "createUploadTraceTable";	
 Statement stmt = null;
	try {stmt = c.createStatement();}
	catch (SQLException sqle)
	{
	 traceln(func,"Create Statement failed ");
	 printSQLExceptions(sqle);
	 throw sqle;
	}
	try
	{
	createUploadTraceTable(c, stmt,"DSY_TRACE",
	 "create table DSY_TRACE (" +
	 "UserID\tVARCHAR(254),"+
	 "DeviceID\tVARCHAR(56) NOT NULL,"	+     
	 "SyncOpID\tINT NOT NULL,"+
	 "LineNo\tINT NOT NULL," +
	 "LogTime\tTIMESTAMP,"	+		 
	 "DSYCode\tCHAR(9),"+
	 "Msg\t\tVARCHAR(256),"+
	 "PRIMARY KEY (SyncOpID, DeviceID, LineNo)"+
	")");
	createUploadTraceTable(c, stmt,"DSY_STATS",
	"create table DSY_STATS (" +
	"UserID\tVARCHAR(254),"+
	"DeviceID\tVARCHAR(56) NOT NULL,"	+     
	"SyncOpID\tINT NOT NULL,"+
 "StartTS \tTIMESTAMP,"+		 
 "ServerTS\tTIMESTAMP,"+		 	
	"SyncTime\tINT,"+
	"Status\tCHAR(4),"+
	"PRIMARY KEY (SyncOpID, DeviceID)"+
	")");				
	   
	createUploadTraceTable(c, stmt,"DSY_SUBS_STATS",
	"create table DSY_SUBS_STATS (" +
	"UserID\tVARCHAR(254),"+
	"DeviceID\tVARCHAR(56) NOT NULL,"	+     
	"SyncOpID\tINT NOT NULL,"+
	"SessionID\tINT NOT NULL,"+
	"SubsID\tVARCHAR(30),"+
	"SubsName\tVARCHAR(20),"+  
	"ClientTS\tTIMESTAMP,"+		 		//client send
 	"ServerTS\tTIMESTAMP,"+		 			//server rec 
	"SyncMode\t\tCHAR(1),"+
	"Resume\tCHAR(1),"+
	"Status\tCHAR(1),"    +				
 "DSYCError INT,"	+    		  	//Info at end of sync		 
	"TotalRequests\tINT,"	+
	"FailedRequests\tINT,"	+			 	
	"BytesSent\tINT,"+
  "BytesRecv\tINT,"+		 	
	"SendTime\tINT,"+
  "RecvTime\tINT,"+		 	
  "BuildTime\tINT,"  +
  "ApplyTime\tINT,"+
  "TotalTime\tINT,"+
  "UnitsUploaded\tINT,"+
   "UnitsApplied\tINT,"+
	"PRIMARY KEY (SyncOpID, DeviceID, SessionID)"+
	")");
	}
	finally
	{
		closeStatement(stmt);	
	}
	return;	
}

	private void createUploadTraceTable(Connection c, Statement stmt,String tableName, String createStmt)throws SQLException
	{
		final String func = "createUploadTraceTable";
		CSTableMetaData csrs = null;
	try 
	{
		if (trace)
			traceln("DSYC000I: " +"createUploadTraceTable "+createStmt); 
		stmt.execute(createStmt);
		csrs = new CSTableMetaData(false, tableName, createStmt, null, log,false,null, 0);
	}
	catch (SQLException sqle)
	{
		// An existing table is left as it is, and no triggers are created for it.
		if (alreadyExist(sqle))
		{
			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
				traceln(func,"Already exists "+tableName);			
			return;
		}
		traceln(func,"Create table failed "+createStmt);
		printSQLExceptions(sqle);
		throw sqle;
	}						
	// createUploadTraceTriggers works on the conn field. It is pointed at the trace connection for
	// the call and always restored afterwards.
	Connection saveConn = conn;
	try
	{
		conn = c;
		createUploadTraceTriggers(csrs);			
	}
	catch (SQLException sqle)
	{
		traceln(func,"Create triggers failed");
		printSQLExceptions(sqle);			
		throw sqle;					
	}
	catch (Exception e)
	{
	 traceln(func,"Create triggers failed "+e.toString());
	 // Non-SQL failures are rethrown as SQLException so callers handle a single exception type.
	 throw new SQLException(e.toString());
	}
	finally
	{
		conn = saveConn;
	}		
}

private void createUploadTraceTriggers(CSTableMetaData csrs)
throws Exception, SQLException
{

	if (csrs == null)
	{
	    return;
	}
	fillTableMetaData(csrs, true);
	String tableName = csrs.getTableName();
	int numCols = csrs.getNumCols();
	String [] colNames = csrs.getColNames();
	String [] pkColNames = csrs.getPkColNames();
	String schema = csrs.getSchemaName();
	Statement stmt = conn.createStatement();

	String masterHistory = createMasterTableName(schema, tableName);			
	// The master history table is dropped and rebuilt from the current metadata before the insert
	// trigger is created.
	dropTable(stmt, schema, masterHistory);
	createMHTable(csrs, stmt, masterHistory, numCols, colNames, pkColNames);

	final String trigBaseName = checkNameLength(tableName);

	createInsertTrigger(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory, trigBaseName);
}

protected void uploadTrace(int syncOpID, String user, String deviceId)
	{
	String func = "uploadTrace";
		long start = System.currentTimeMillis();
		Connection c = getUploadTraceConn();
		if (c==null)
			return;
		else if (!checkedCollectSize)
			checkDefDbStatsSize(c, true);
		if (collectTraceCount >= pruneCount)
		{
			traceln(func, "TRACE: Do Not Collect, have "+collectTraceCount);
			return;
		}
		
		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
			traceln(func, "");
		// The file name is relative unless a target directory is known. That directory is created
		// first if it is missing.
		String trcfile = "trace-isyn";
		String targetDir = getTargetDir();
		if (targetDir != null)
		{
			File dir = new File(targetDir);
			if (!dir.exists())
	  	{
	  		if (!dir.mkdirs() && DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
	  			traceln(func,"mkdirs "+targetDir+" failed");
	   	}
	   		trcfile = targetDir +"/"+trcfile;
		}
	
		// Buffered log output is flushed before the trace file is read.
		try {if (log!=null) log.flush();} 
		catch(IOException ioe){
			traceln(func,"Can't flush log");
		}
		
	PreparedStatement pstmt = null;
	int cnt = 0;
	try 
	{
	 	         FileReader fr = new FileReader(trcfile);
		         LineNumberReader lnr = new LineNumberReader(fr);
		 String line = "insert into DSY_TRACE values (?, ?, ?, ?, ?,?,?)";
		 pstmt = c.prepareStatement(line);
		 Timestamp lastTs = null;
		 boolean endloop=false;
		  while (!endloop)
			 {		 
		    line = lnr.readLine();
			  if (line == null)
			    break;
			    // Only lines containing "DSYC" are uploaded. The text before it, minus one
			    // separator character, must parse as a JDBC timestamp, or the line is skipped.
			    int dsycIndex = line.indexOf("DSYC");			   	
		  		if (dsycIndex <0)
		  			continue;
			    String datepart = line.substring(0,dsycIndex-1);
			    // The code is taken as the 8 characters starting at "DSYC". The message starts 2
			    // characters after the code ends.
			    String dsyCode  = line.substring(dsycIndex, dsycIndex+8);
			    String msg = line.substring(dsycIndex+10);
			    // Longer messages are cut so they fit the Msg VARCHAR(256) column.
			    if (msg.length()>256)
			    	msg = msg.substring(0,255);
			    Timestamp ts = null;
			    //Timestamp was dropped if datepart was not good
			try 
			{
				ts = Timestamp.valueOf(datepart);
				lastTs = ts;
			}
			catch (IllegalArgumentException ia)
			{
				if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
					traceln(func, "IllegalArgumentException "+ia.toString()+" "+datepart);
			}										 
		 	if (ts == null)
		 		continue;
		 	pstmt.setString (1, user);	//UserID	
			pstmt.setString (2, deviceId); //DeviceID	
			pstmt.setInt    (3, syncOpID);		 //SyncOpID	
			// LineNo is the file's own line number, so skipped lines leave gaps. It is part of the
			// DSY_TRACE primary key, which keeps rows from one sync op distinct.
			pstmt.setInt (4,   lnr.getLineNumber());
			pstmt.setTimestamp (5,ts);
			pstmt.setString(6, dsyCode);
			pstmt.setString(7, msg);

			cnt +=pstmt.executeUpdate();
			// Stops after the row that brings this batch plus the earlier count up to pruneCount.
			// For example, with pruneCount 1000 and collectTraceCount 990, the loop ends after 10
			// inserts.
			if (collectTraceCount<0 && cnt >= pruneCount
				|| (cnt+collectTraceCount) >= pruneCount)
			{
				traceln(func,"COLLECT MAX "+(cnt+collectTraceCount));
				endloop = true;	
			}
			}
			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>5)
				traceln(func, "Uploaded "+cnt+" trace lines");
			return;
	}
	catch (SQLException sqle)
	{
		traceln(func," "+sqle.toString());
		printSQLExceptions(sqle);							
	}
	catch (FileNotFoundException fnf)
	{
		traceln(func," File not found "+trcfile+" "+fnf.toString());
	}
	catch(IOException ioe)
	{
		traceln(func," File not found "+trcfile+" "+ioe.toString());
	}		
	finally
	{
			long elapsed = System.currentTimeMillis() - start;
	    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL>3)
		    traceln(func, "PERF: upload "+cnt+" trace millis "+elapsed);	    
		    if (pstmt!=null)
		    {
		      try
		      {pstmt.close();}
		      catch (SQLException ignore){}
		    }		
	}
}

/**
 * Check the stats and trace table sizes.
 * If collectTables is true the row counts of the DSY_STATS, DSY_SUBS_STATS and
 * DSY_TRACE tables are read. Otherwise the rows of the SYNC_STATS, SYNC_SUBS_STATS
 * and SYNC_TRACE tables whose syncopid is not in the matching MH table are deleted
 * and the remaining rows are counted.
 * @param c database connection.
 * @param collectTables Check the collected control Database tables if true.
 * @return false if fails to check the table sizes, for example if the table does not exist
 */
  private boolean checkDefDbStatsSize(Connection c, boolean collectTables) {
    String func = "checkDefDbStatsSize";
    Statement stmt = null;
    try {
      stmt = c.createStatement();

      if (collectTables == true) {
        // Count the collected control database tables.
        collectSubsStatCount = collectSyncStatCount = collectTraceCount = -1;
        collectSubsStatCount = getTableCount(stmt, "DSY_STATS");
        collectSyncStatCount = getTableCount(stmt, "DSY_SUBS_STATS");
        collectTraceCount = getTableCount(stmt, "DSY_TRACE");
      }
      else {
        // If not the collected table then we are moving all tables.
        int cnt = 0;
        // Counts start at -1 so that any count not reached before a failure stays -1.
        propogateSubsStatCount = propogateSyncStatCount = propogateTraceCount = -1;
        // Rows whose syncopid no longer appears in the matching MH table are deleted before
        // counting, so the counts reflect only rows still referenced there.
        cnt = pruneTable(stmt, "delete from SYNC_STATS where syncopid not in (select syncopid from MHSYNC_STATS)");
        propogateSubsStatCount = getTableCount(stmt, "SYNC_STATS");

        cnt += pruneTable(stmt, "delete from SYNC_SUBS_STATS where syncopid not in (select syncopid from MHSYNC_SUBS_STATS)");
        propogateSyncStatCount = getTableCount(stmt, "SYNC_SUBS_STATS");

        cnt += pruneTable(stmt, "delete from SYNC_TRACE where syncopid not in (select syncopid from MHSYNC_TRACE)");
        propogateTraceCount = getTableCount(stmt, "SYNC_TRACE");

        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Pruned " + cnt + " rows");
      }
    }
    catch (SQLException sqle) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Insert to DSY_STATS failed");
        printSQLExceptions(sqle);
      }
      return false;
    }
    finally {
      closeStatement(stmt);
    }
    // The checked flag is set only after every statement succeeded; the catch above returns before
    // reaching it.
    if (collectTables == true)
      checkedCollectSize = true;
    else
      checkedPropogateSize = true;
    return true;
  }
  private int pruneTable(Statement stmt, String cmd)
    throws SQLException {
    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln("pruneTable", cmd);
    int i = stmt.executeUpdate(cmd);
    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln("pruneTable",  " Deleted " + i);
    return i;
  }
/**
 * Get the number of records in a table.
 * @param stmt database statement to execute count of table record
 * @param tableName name of the table to get the record count.
 * @return count of number of rows in table.
 */
  private int getTableCount(Statement stmt, String tableName)
    throws SQLException {
    String func = "getTableCount";
    ResultSet rs = null;
    // -1 is returned when the query fails or yields no row. Query failures are traced and
    // swallowed; only closing the result set can throw.
    int cnt = -1;
    try {
      rs = stmt.executeQuery("select count(*) from " + tableName);
      if (rs.next())
        cnt = rs.getInt(1);
    }
    catch (SQLException sqle) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "select of DSY_STATS failed");
        printSQLExceptions(sqle);
      }
      return cnt;
    }
    finally {
      if (rs != null) rs.close();
    }
    return cnt;
  }
/**
 * Open the connection for the trace/stats processing.
 * Connections are cached by their JDBC URL.
 */
  protected Connection getDefaultConnection()
    throws SQLException {

    String func = "getDefaultConnection";
    // When dbType is 1 and targetDir is set, targetJdbcUrl keeps its current value. Otherwise it
    // is replaced by defaultJdbcUrl.
    if (dbType == DB_DB2J  && targetDir != null) {
      addPathToJdbcUrl(defaultJdbcUrl, targetDir);
    }
    else
      targetJdbcUrl = defaultJdbcUrl;

    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, " DEF TARGET DB URL " + targetJdbcUrl);
    // A null URL yields no connection; callers treat null as "nothing to propagate" and return.
    if (targetJdbcUrl == null) return null;

    Connection c = null;
    if (connCache != null) {
      // connCache is a Properties used as a map from URL to Connection. A cached connection is
      // returned as is, so the schema is created only when a URL is first opened.
      c = (Connection)connCache.get(targetJdbcUrl);
    }
    if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 2) {
      traceln(func, "Cache returned " + c);
    }
    if (c != null) return c;


    try {
      // for db2j create the schema of the target user
      c = openJDBCDatabase(false);
      // For db2j the target user's schema is created on the new connection before it is cached.
      if (targetDbUserName != null && dbType == DB_DB2J) {
        Statement stmt = c.createStatement();

        execute(stmt, "create schema " + targetDbUserName, true);
        stmt.close();
      }
    }
    catch (SQLException sqle) {
      traceln(func, "Failed to connect to " + targetJdbcUrl);
      printSQLExceptions(sqle);
      // A failed open is traced even without debug enabled, then rethrown; nothing is cached for
      // this URL.
      throw sqle;
    }
    connCache.put(targetJdbcUrl, c);

    return c;
  }
  protected void propogateUploadStats()
  throws SQLException {
    String func = "propogateUploadStats";
    Connection ctrlDbConn = getUploadTraceConn();
    Connection defConn = getDefaultConnection();
    Statement stmt;
    if (ctrlDbConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get ctrlDbConn");
      return;
    }
    if (defConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get defConn");
      return;
    }
    stmt = ctrlDbConn.createStatement();
    long start = System.currentTimeMillis();
    int cnt = 0;
    try {
      // Auto-commit is turned off so both stats copies on defConn are committed together by the
      // commitWork call below.
      if (defConn.getAutoCommit())
        defConn.setAutoCommit(false);
      cnt += propogateSyncStats(ctrlDbConn, stmt, defConn);
      cnt += propogateSubsSyncStats(ctrlDbConn, stmt, defConn);
      commitWork(defConn, true);
    }
    catch (SQLException sqle) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Can be Ignored: Failed to propogate trace");
        printSQLExceptions(sqle);
      }
    }
    finally {
      // cnt only includes steps that returned, so after a failure it counts the rows of the copies
      // that finished.
      long elapsed = System.currentTimeMillis() - start;
      if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
        traceln(func, "PERF: propogate " + cnt + " rows " + (elapsed) + " millis");
      }
      if (stmt != null)
        closeStatement(stmt);
    }
  }
  protected void propogateUploadTrace()
  throws SQLException {
    String func = "propogateUploadTrace";
    Connection ctrlDbConn = getUploadTraceConn();
    Connection defConn = getDefaultConnection();
    Statement stmt;
    if (ctrlDbConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get ctrlDbConn");
      return;
    }
    if (defConn == null) {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Cannot get defConn");
      return;
    }
    // The size check runs only until it succeeds once. checkDefDbStatsSize sets the flag only on
    // success, so a failed check is tried again on the next call.
    if (!checkedPropogateSize) {
      checkDefDbStatsSize(defConn, false);
    }

    // A count of -1, left when the size check or count query failed, is below any non-negative
    // pruneCount, so the copy still runs when the target size is unknown.
    if (propogateTraceCount < pruneCount) {
      stmt = ctrlDbConn.createStatement();
      long start = System.currentTimeMillis();
      int cnt = 0;
      try {
        if (defConn.getAutoCommit())
        defConn.setAutoCommit(false);
        cnt += propogateTrace(ctrlDbConn, stmt, defConn);
        commitWork(defConn, true);
      }
      catch (SQLException sqle) {
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Can be Ignored: Failed to propogate trace");
          printSQLExceptions(sqle);
        }
      }
      finally {
        long elapsed =System.currentTimeMillis() - start;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
          traceln(func, "PERF: propogate " + cnt + " rows " + (elapsed) + " millis");
        }
        if (stmt != null)
          closeStatement(stmt);
      }
    }
    else {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Do Not Propogate, have " + propogateTraceCount);
      return;
    }
  }
  /**
   * Returns the first table metadata matching tableName, searching subscription sets and then
   * subscriptions in order. subRet needs at least one slot. It is written only on a match and left
   * untouched when null is returned.
   */
  private CSTableMetaData getTableMetaDataByName(String tableName, ISyncSubscription[] subRet) {
    CSTableMetaData csrs = null;
    for (int ss=0; ss<allSubSets.size(); ss++) {
      ISSSet subSet = (ISSSet)allSubSets.elementAt(ss);
      Vector subs = subSet.getSubscriptions();
      if (subs != null) {
        int subSize = subs.size();
        for (int s=0; s<subSize; s++) {
          ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
          if (sub != null) {
            csrs = (CSTableMetaData)sub.getTableMetaDataByName(tableName);
            if (csrs != null) {
              subRet[0] = sub;
              return csrs;
            }
          }
        }
      }
    }
    return null;
  }
  private int propogateSyncStats(Connection src, Statement stmt, Connection dest)
  throws SQLException
  {
    String func = "propogateSyncStats";
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String cmd = "select * from MHDSY_STATS";
    int cnt = 0;

    if (!checkedPropogateSize) {
      checkDefDbStatsSize(dest, false);
    }
    // Stats are copied only while the target table holds fewer than pruneCount rows. Otherwise
    // nothing is read and 0 is returned.
    if (propogateSyncStatCount < pruneCount) {
      try {
        rs = stmt.executeQuery(cmd);
        cmd = "insert into " + "SYNC_STATS" + " values (?,?,?,?,?,?,?)";
        pstmt = dest.prepareStatement(cmd);
        while (rs.next()) {
          pstmt.setString(1, rs.getString(1));
          pstmt.setString(2, rs.getString(2));
          // Columns are copied by position: 1, 2 and 7 as strings, 3 and 6 as ints, 4 and 5 as
          // timestamps. A SQL NULL in an int column arrives from getInt as 0, so it is written as
          // 0, not NULL.
          pstmt.setInt(3, rs.getInt(3));
          pstmt.setTimestamp(4, rs.getTimestamp(4));
          pstmt.setTimestamp(5, rs.getTimestamp(5));
          pstmt.setInt(6, rs.getInt(6));
          pstmt.setString(7, rs.getString(7));
          cnt += pstmt.executeUpdate();
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Wrote " + cnt + " rows to " +"SYNC_STATS");
        }

        // Integer.MAX_VALUE for pruneCount means the source rows are kept after copying. Any other
        // value empties both DSY_STATS and MHDSY_STATS once the rows are written to dest.
        if (pruneCount != Integer.MAX_VALUE) {

          // Clear these tables in both the collected and MH database.
          cmd = "delete from DSY_STATS";
          int i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from crltDb " + "DSY_STATS");
          }

          cmd = "delete from MHDSY_STATS";
          i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from MH" + "DSY_STATS");
          }

          // The source deletes are committed here only when src is not auto-committing; with
          // auto-commit on, each delete has already taken effect.
          if (!src.getAutoCommit())
            commitWork(src, true);
        }

      }
      catch (SQLException sqle) {
        // Only src is rolled back here. Inserts already made on dest stay pending for the caller's
        // transaction.
        if (!src.getAutoCommit())
          src.rollback();
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Failed to propogate trace");
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 50) {
          traceException(func, sqle);
        }
        throw sqle;
      }
      finally {
        if (rs != null) rs.close();
        if (pstmt != null) pstmt.close();
      }
    }
    else {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Do Not Propogate, have " + propogateSyncStatCount);
      return 0;
    }

    return cnt;
  }
  private int propogateSubsSyncStats(Connection src, Statement stmt, Connection dest)
  throws SQLException
  {
    String func = "propogateSubsSyncTrace";
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String cmd = "select * from MHDSY_SUBS_STATS";
    int cnt = 0;
    if (!checkedPropogateSize) {
      checkDefDbStatsSize(dest, false);
    }
    if (propogateSubsStatCount < pruneCount) {

      try {
        // Auto-commit on dest is off so the inserts wait for the caller's commitWork.
        dest.setAutoCommit(false);
        rs = stmt.executeQuery(cmd);

        cmd = "insert into " + "SYNC_SUBS_STATS" + "  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        pstmt = dest.prepareStatement(cmd);
        while (rs.next()) {
          // Every one of the 23 columns is moved as a string. The source row and the insert must
          // both have exactly 23 columns, in the same order.
          for (int col=1; col<= NUM_COLS_SUBS_STATS; col++)
            pstmt.setString(col, rs.getString(col));
          cnt += pstmt.executeUpdate();
        }
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Wrote " + cnt  + " rows to " + "SYNC_SUBS_STATS");
        }

        if (pruneCount != Integer.MAX_VALUE) {
          cmd = "delete from " + "DSY_SUBS_STATS";
          int i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from " + "DSY_SUBS_STATS");
          }

          cmd = "delete from MHDSY_SUBS_STATS";
          i = stmt.executeUpdate(cmd);
          if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
            traceln(func, "Delete " + i + " rows from " + "MH" +  "DSY_SUBS_STATS");
          }
          if (!src.getAutoCommit())
            commitWork(src, true);
        }
      }
      catch (SQLException sqle) {
        if (!src.getAutoCommit())
          src.rollback();
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Failed to propogate trace");
          traceException(func, sqle);
          printSQLExceptions(sqle);
        }
        throw sqle;
      }
      finally {
        if (rs != null) rs.close();
        if (pstmt != null) pstmt.close();
      }
    }
    else {
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "Do Not Propogate, have " + propogateSubsStatCount);
      return 0;
    }
    return cnt;

  }

  /**
   * Unlike the stats copies, this method has no size check; propogateUploadTrace applies the
   * pruneCount limit before calling it.
   */
  private int propogateTrace(Connection src, Statement stmt, Connection dest)
  throws SQLException
  {
    String func = "propogateTrace";
    int cnt = 0;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      dest.setAutoCommit(false);
      String cmd = "select * from MHDSY_TRACE";
      rs = stmt.executeQuery(cmd);

      cmd = "insert into " + "SYNC_TRACE" + " values (?,?,?,?,?,?,?)";
      pstmt = dest.prepareStatement(cmd);
      while (rs.next()) {
        // All 7 trace columns are moved as strings, in position order.
        for (int col=1; col<= 7; col++)
          pstmt.setString(col, rs.getString(col));

        cnt += pstmt.executeUpdate();
      }
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Wrote " + cnt + " rows to " + "SYNC_TRACE");
      }

      if (pruneCount != Integer.MAX_VALUE) {
        cmd = "delete from " + "DSY_TRACE";
        int i = stmt.executeUpdate(cmd);
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Delete " + i + " rows from " + "DSY_TRACE");
        }

        cmd = "delete from MHDSY_TRACE";
        i = stmt.executeUpdate(cmd);
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
          traceln(func, "Delete " + i + " rows from " + "MH" + "DSY_TRACE");
        }

        if (!src.getAutoCommit())
          commitWork(src, true);
      }
    }
    catch (SQLException sqle) {
      if (!src.getAutoCommit())
        src.rollback();
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) {
        traceln(func, "Failed to propogate trace");
      }
      if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 50) {
        traceException(func, sqle);
      }
      throw sqle;
    }
    finally {
      if (rs != null) rs.close();
      if (pstmt != null) pstmt.close();

    }
    return cnt;
  }

	/**
	 * Sends the locally changed rows of one table.
	 * Returns -1 if the rows have to be sent in the next message.
	 */
	private final int sendTableRows2(ISyncSubscription subscription, CSTableMetaData csrs, String tableName, boolean readOnlyTable, DataOutputStream dout, boolean wroteOneAlready) throws IOException, Exception {

		String func = "sendTableRows2";
		
		DataOutputStream ldout = dout;
		DataOutputStream tmpDout = null;
		
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
			traceln(func, tableName);

		// The opened connection is kept in both conn and pconn and reused by later calls.
		if (conn == null)
		   	pconn = conn = openJDBCDatabase(false);
		
		Statement stmt = conn.createStatement();
		Statement ustmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		
		String schema = csrs.getSchemaName();
		
		String masterTableName = createMasterTableName(schema, tableName); 
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean sentInNextMsg = false;
		int sendRows = 0;
		
	
		try {

			// Only the first table written in a message opens the sync refresh element, so callers
			// pass whether an earlier table already wrote one.
			if (wroteOneAlready == false) {
			   	writeSyncRefreshElement(subscription, true, ldout);
			}
		
			int subType = subscription.getSubscriptionType();

			fillTableMetaData(csrs);
			
			int numCols 				= csrs.getNumCols();
			String[] pkColNames         = csrs.getPkColNames();
			String[] colNames     		= csrs.getColNames();
			String[] typeNames          = csrs.getTypeNames(); 	

			// Rows must be coalesced before counting, since the counts and selects below read the
			// master table afterwards.
			coalesceMH_Rows(csrs, masterTableName, 1, numCols, pkColNames); 

			int numDeletes = 0;
			int numUpdates = 0;
			int numInserts = 0;
			String cmd = "select count(*), dsychgtype from " + masterTableName + " where dsymark = 0 " +  " group by dsychgtype";

			rs = stmt.executeQuery(cmd);

			while (rs.next()) {
				int cnt = rs.getInt(1);
				String chgtype = rs.getString(2);

				traceln(func, "cnt " + cnt + " type " + chgtype);

				// Only the first character of the change type counts; unknown types are ignored,
				// and a null or empty type would throw here.
				char cg = chgtype.charAt(0);
				switch (cg) {
				case 'D':
					numDeletes = cnt;
					break;
				case 'U':
					numUpdates = cnt;
					break;
				case 'I':
					numInserts = cnt;
					break;
				default:
					break;
				}
			}
		
			if (numDeletes > 0) {

				// A delete carries only the primary key columns, except for read-only tables,
				// where every column is read for the conflict callback.
				String[] cols = pkColNames;

				if (readOnlyTable == true)
					cols = colNames;

				// dsymark is appended as the last column so the row can be marked through the
				// updatable result set; it is never serialized.
				cmd = writeCommaCols4XML("select ", numCols, null, cols, typeNames) + 
				" ,dsymark from " + masterTableName + " where dsymark = 0 and dsychgtype = 'D'";


				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
					traceln(func, "Select:  " + cmd);

				rs = ustmt.executeQuery(cmd);


				// With subscription type 1, deletes and updates are only reported to the listener,
				// while inserts below are still sent.
				if (readOnlyTable == false && subType != ISyncSubscription.SUB_UPLOAD) {

					int changed = writeDeleteRowsToTemp2(tableName, rs, 4, ldout);

					if (changed == -1)
						sentInNextMsg = true;
					else 
						sendRows += changed;

				} else {
					//	Notify customer listener of any local conflict changes
					//	with no upsync
					notifyCallbackOfConflicts( subscription,  schema,  tableName, rs, 4, readOnlyTable);
				}
			
			}

		
			if (numInserts > 0 && sentInNextMsg == false) {
							
				cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames) + 
				" ,dsymark from " + masterTableName + " where dsymark = 0 and dsychgtype = 'I'";


				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
					traceln(func, "Select:  " + cmd);

				rs = ustmt.executeQuery(cmd);
				
				if (readOnlyTable == false) {

					int changed = writeDeleteRowsToTemp2(tableName, rs, 1, ldout);

					if (changed == -1)
					   	sentInNextMsg = true;
					else 
						sendRows += changed;

				} else { //notify listener of any local conflict changes with no upsync
					notifyCallbackOfConflicts( subscription,  schema,  tableName, rs, 1, readOnlyTable);
				}	 
			}
			
			if (numUpdates > 0 && sentInNextMsg == false) {
			
			cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames) + 
				" ,dsymark from " + masterTableName + " where dsymark = 0 and dsychgtype = 'U'";


				rs = ustmt.executeQuery(cmd);

				if (readOnlyTable == false && subType != ISyncSubscription.SUB_UPLOAD) {

					int changed = writeDeleteRowsToTemp2(tableName, rs, 2, ldout);

					if (changed == -1)
					   	sentInNextMsg = true;
					else 
						sendRows += changed;

				} else {
					//	Notify customer listener of any local conflict changes
					//	with no upsync
					notifyCallbackOfConflicts( subscription,  schema,  tableName, rs, 2, readOnlyTable);

				}
			
			}
		
		

		} catch (Exception e) {

			traceln(func, "failed " + e.toString());
			traceException(func, e);
			// The trace is written before rethrowing; the finally block still closes the
			// statements.
			throw e;

		} finally {

			if (tmpDout != null)
				tmpDout.close();

			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();
			if (stmt != null)
				stmt.close();
			if (ustmt != null)
				ustmt.close();

		}
		
		
		if (sentInNextMsg == true)
			return -1;

		return sendRows;

	}
	
	/**
	 * Verb codes: 4 writes "remove", 1 writes "insert" and 2 writes "update". Returns the row
	 * count, or -1 when a row no longer fits and the rest must go in the next message.
	 */
	private int writeDeleteRowsToTemp2(String tableName, ResultSet rs, int verb, DataOutputStream lDout) throws SQLException, IOException {

		String func = "writeDeleteRowsToTemp2";
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
			traceln(func, "verb " + verb);

		ResultSetMetaData rsmd = rs.getMetaData();

		int numCols = rsmd.getColumnCount();

		int numRows = 0;
		
		int currentDoutSize = 0;
		
		int currentRowSize = 0;
		
		ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
		DataOutputStream currentRowDout = new DataOutputStream(tmpBout);
		
		boolean hasNextMsg = false;
		
		try {


			while (rs.next()) {

				numRows++;	

				String trc = "";

				// the last column is dsymark and is not sent
				for ( int i = 1; i < numCols; i++ ) {

					int type = rsmd.getColumnType(i);

					switch (type) {
					case java.sql.Types.BINARY:
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.VARBINARY:
					case java.sql.Types.BLOB:

						byte[] ba = rs.getBytes(i);

						// A single byte 128 marks SQL NULL; any other value is written as its
						// length followed by its bytes.
						if (rs.wasNull()) {	      		
							currentRowDout.writeByte(128);

							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) 
								trc += "NULL, ";

						} else {

							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
								DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());
							} 

							int len = ba.length;
							writeWbInt32(len, currentRowDout);
							currentRowDout.write(ba, 0, len);

						}

						break;

					default:
						String val = rs.getString(i);

						if (rs.wasNull()) {
							currentRowDout.writeByte(128);

							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) 
								trc += "NULL, ";

						} else {

							// Strings are encoded with the platform default charset, so len is in
							// bytes rather than characters.
							byte [] data = val.getBytes();
							int len = data.length;


							if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) 
								trc += val + "[len=" + len + "], ";


							writeWbInt32(len, currentRowDout);
							currentRowDout.write(data, 0, len );

						}
						break;
					}

				}
				
				currentDoutSize = lDout.size();
				
				byte barray[] = tmpBout.toByteArray(); 
				
				
				currentRowSize = barray.length;
				
				// MAX_ROW_SIZE is 4.5 * 1024 * 1024. Exceeding it is only traced; the row is still sent
				// if it fits.
				if(currentRowSize > MAX_ROW_SIZE){
					
					traceln(func, "Row size in table "+tableName+" exceeds the data size limit 4.5MB(Current rowsize="+currentRowSize+")");
				}
				
				// the row does not fit into this message any more
				if((currentDoutSize+currentRowSize)> MAX_MSG_SIZE){
					
					hasNextMsg = true;
					// Leaving before updateRow keeps dsymark at 0, so the row stays unsent and is
					// selected again next time.
					break;
				}
				
				// Setting dsymark to 1 marks the row as sent, so later "dsymark = 0" queries no
				// longer return it.
				rs.updateInt("DSYMARK", 1);
				rs.updateRow();
				
				if (verb == 4) {
					writeCData(lDout, tableName, "remove", tmpBout);
				}
				else if ( verb == 1 ) {
					writeCData(lDout, tableName, "insert", tmpBout);
				}

				else if ( verb == 2 ) {
					writeCData(lDout, tableName, "update",  tmpBout);
				}
				
				//	remove all data after written to dout stream
				tmpBout.reset();
				
		

				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
					traceln(func, "Added '" + trc + "'");


			}
			
		} catch (Exception e) {
			// Errors are only printed, so the caller gets the rows counted so far rather than an
			// exception.
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}

		if (trace)
		     traceln("DSYC000I: " + "Sent to server " + numRows + " records for " + tableName);
		
		
		if(hasNextMsg)
			return -1;

		return numRows;

	}

	/**
	 * Returns true if an unsent row of the subscription's tables is too large for one message.
	 */
	protected boolean checkModifiedRows(ISyncSubscription subscription){
		
		boolean hasLargeRow  = false;
		
		String func = "checkModifiedRows";
		
		try{
			String tableName;
			CSTableMetaData csrs;
			Vector tables =	subscription.getTableMetaDataVector();
						
			if (conn == null)
			   	pconn = conn = openJDBCDatabase(false);
			
			int currentRowSize =0;
			
			ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
			DataOutputStream currentRowDout = new DataOutputStream(tmpBout);
			
			for (int t = 0; t < tables.size(); t++) {

				csrs = (CSTableMetaData) tables.elementAt(t);
				tableName = csrs.getTableName();
				Statement stmt = conn.createStatement();
				
				String schema = csrs.getSchemaName();
				
				fillTableMetaData(csrs);
				
				String masterTableName = createMasterTableName(schema, tableName);
				
				int numCols 				= csrs.getNumCols();
				String[] colNames     		= csrs.getColNames();
				String[] typeNames          = csrs.getTypeNames(); 
				
				// Unlike the send path, dsymark is not selected, so the loop below covers every
				// column up to numCols.
				String cmd = writeCommaCols4XML("select ", numCols, null, colNames, typeNames) + 
					" from " + masterTableName + " where dsymark = 0";
				
				ResultSet rs = stmt.executeQuery(cmd);
				
				ResultSetMetaData  rsmd = rs.getMetaData();
				
				while(rs.next()){
				
					for(int i =1; i<=numCols; i++){
						
					
						int type = rsmd.getColumnType(i);

						switch (type) {
						case java.sql.Types.BINARY:
						case java.sql.Types.LONGVARBINARY:
						case java.sql.Types.VARBINARY:
						case java.sql.Types.BLOB:

							byte[] ba = rs.getBytes(i);

							if (rs.wasNull()) {	      		
								currentRowDout.writeByte(128);

							} else {

								int len = ba.length;
								writeWbInt32(len, currentRowDout);
								currentRowDout.write(ba, 0, len);

							}

							break;

						default:

							String val = rs.getString(i);

							if (rs.wasNull()) {
								currentRowDout.writeByte(128);

							} else {

								byte [] data = val.getBytes();
								int len = data.length;


								writeWbInt32(len, currentRowDout);
								currentRowDout.write(data, 0, len );

							}
							break;
						}
						
					}
					
					byte barray[] = tmpBout.toByteArray(); 
					
					currentRowSize = barray.length;
					
					// MAX_ALLOWED_MSG_SIZE is MAX_MSG_SIZE minus 1024, which leaves room for the surrounding message
					// data when the row is alone in a message.
					if(currentRowSize > MAX_ALLOWED_MSG_SIZE){
						
						hasLargeRow = true;
						traceln(func, "Row size in table "+tableName+" exceeds the data size limit 4.5MB(Current rowsize="+currentRowSize+")");
						break;
					}
					
					
					tmpBout.reset();
				}
				
				rs.close();
				stmt.close();
						
				if(hasLargeRow){
					
					return hasLargeRow;
				}
				
				
			}
			
		}catch(Exception e){
			
			
		}
		
		
		return hasLargeRow;
		
	}
	
	/**
	 * Sends the modified rows of the subscription's tables to the sync server.
	 * Returns -1 if the rows have to be sent in the next message.
	 */
	protected int sendModifiedRows2(ISyncSubscription subscription, DataOutputStream dout) throws Exception, IOException {
		
		String func = "sendModifiedRows2";
		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
			traceln(func, subscription.getName());

		String tableName;
		
		
		CSTableMetaData csrs;
		Vector tables =	subscription.getTableMetaDataVector();

			
		if ( tables == null) {
				
			return 0;
		}
		
		

		boolean sendInNextMsg = false;
		
		
		try{
			// A missing table makes the whole subscription send nothing, and 0 is returned.
			lockTables(subscription);
			
		}catch (SQLException sqle) {
			//	Ignore table lock error if a table does not exist
			if (tableDoesNotExist(sqle) == true) {
				traceln("DSYC400E: IGNORE: Failed to lock tables " + sqle.toString());
				return 0;
			}
			
			traceln("DSYC400E: Failed to lock tables " + sqle.toString());
			notifyListener(400, "Failed to lock tables", 5, sqle);
			throw new Exception(sqle.toString()+" "+sqle.getSQLState());
		}
		
		
		//check if there are any dirty rows
		int unSentRows = getUnSendRowsNumber(subscription, tables);
		
		if(unSentRows ==0){
			
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
				traceln(func, "No changes to send for this subscription " + subscription.getName());
			
			return 0;
		}
		
		
		commitWork(conn,false);
		
		boolean wroteModified = false;
		
		for (int t = 0; t < tables.size(); t++) {
			
			csrs = (CSTableMetaData) tables.elementAt(t);
			tableName = csrs.getTableName();
			boolean readOnlyTable = csrs.isReadOnlyTable();

			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
				traceln(func, tableName);
			
			try {
			
				if (csrs.isModified() == true) {

					int sent = sendTableRows2(subscription, csrs, tableName, readOnlyTable, dout, wroteModified);
					
					if (sent == -1) {
						sendInNextMsg = true;
						break;
					
					}
					
					wroteModified = true;
					
				}
			
			} 

			catch (Exception e) {
				// a table that fails is skipped
			}

		} //outer for
		
		 
		//unlock tables
		commitWork(conn,true);
		
		if (wroteModified) {
			// The trailing byte 1 is written only after at least one table was written. In that
			// case 1 is returned even when another table is pending for the next message.
			dout.writeByte(1);
			return 1;
		}

		// -1 is reached only when the first table to be sent did not fit at all.
		if (sendInNextMsg == true) {
			
			//Need to send modified rows in next message
			return -1;
		}

		// 1 is returned with no trailing byte when no table needed writing.
		return 1;
	}
		
	/**
	 * Counts the unsent rows of the given tables and marks the tables that have such rows as modified.
	 * @param subscription
	 * @param modifiedTables
	 * @return the number of unsent rows
	 * @throws Exception
	 */
	protected  int getUnSendRowsNumber(ISyncSubscription subscription,  Vector modifiedTables ) throws Exception {

		String func = "getUnSendRowsNumber";

		int rowsChanged = 0;
		Statement stmt = null;
		String masterTableName = null;
		
		try {
			
			stmt = conn.createStatement();
			
			ResultSet rs = null;
					
			CSTableMetaData csrs;
			String tableName;
			
			for (int t = 0; t < modifiedTables.size(); t++) {
				
				csrs = (CSTableMetaData) modifiedTables.elementAt(t);
				
				tableName = csrs.getTableName();
				boolean readOnlyTable = csrs.isReadOnlyTable();
				
				
				traceln(func, tableName + " ReadOnly " + readOnlyTable + " wasCreated " + csrs.wasCreated()); 
				
				masterTableName = createMasterTableName(csrs.getSchemaName(),tableName);
				
				// The flag is cleared first so stale flags from a prior sync do not carry over. A
				// failed count leaves c at 0, and the table is then treated as unmodified.
				csrs.setModified(false);
				
				int c = 0;
				
				try{
					
					String cmd = "select count(*) from " + masterTableName + " where dsymark = 0 ";
					
					rs = stmt.executeQuery(cmd);
					
					while (rs.next()) {
					    	c = rs.getInt(1);
					    	rowsChanged += c;
					    }
					
					
					rs.close();
				}
				catch (SQLException sqle) {
					traceln(func, "sql exception code " + sqle.getErrorCode() + " state " + sqle.getSQLState());
				} 
				
		
				if ( c > 0 ) {

					csrs.setModified(true);
					if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
						traceln(func, " there's " + c + " rows in " + masterTableName);
				}

				if ( (c <= 0) && trace) {
						traceln("DSYC000I: " + "no dirty records for " + tableName);	
				}
		}
			
		} catch (SQLException sqle) {
			throw new Exception(sqle.toString());

		} catch (Exception e) {
			throw e;

		} finally {
			
			closeStatement(stmt);

		}
		
		return rowsChanged;

		
	}

}
