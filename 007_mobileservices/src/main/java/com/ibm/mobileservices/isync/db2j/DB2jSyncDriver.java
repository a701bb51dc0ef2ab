package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.File;
import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.sql.DataSource;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {

    // Set from the isync.concurrent.users property
    private boolean doconcurrency = false;

    private boolean useOriginal = false;

    // PERF measurements
    protected long totalTriggerTime = 0, configTime = 0; // PERF measurements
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
    private String targetJdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";
    private String targetJdbcUrl = "jdbc:db2j:syncDB;create=true";

    // database user identifier to use when accessing the mobile database
    private String targetDbUserName = "db2admin";
    private String targetDbPassword = "db2admin";

    // the control database connection properties
    private String controlJdbcDriver;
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
    protected String sessInfoFile = FILE_SESSINFO;

    private boolean closed = false;

    private HttpURLConnection httpConn;
    private DataSource ds;
    protected Connection conn;
    private Connection pconn;
    private Connection ctlDbConn;
    private Properties connCache = new Properties();
    protected Properties connectionProperties;
    protected String targetDir;
    protected String subsTargetUrl;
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
        ISyncSubscriptionSet subSet = new ISSSet(CONFIG_NAME, null, 1, 2);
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

}
