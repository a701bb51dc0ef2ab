/*
 * Runs a client synchronization session against a sync server over HTTP, leaving storage,
 * transport and listener delivery to subclasses through abstract hooks. The public sync(),
 * syncConfig() and resume() reset counters and pass subscription sets to the private sync(Vector).
 * That method walks each enabled set and subscription through phases 1 to 3, preceded by a connect
 * request (phase 7) while no device id is known. Each request goes through syncRequest:
 * makePostRequest builds and posts a binary message, checkResponseCode reads the headers, and a
 * phase 2 reply is parsed into sets, subscriptions, tables and files. Session and message numbers,
 * nonce and device id are shared state, persisted so a later run can resume.
 */
package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.CL;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.db2j.CSIndex;
import com.ibm.mobileservices.isync.db2j.CSTableMetaData;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.db2j.ISyncSubscriptionImpl;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.debug.MDSPSymDebug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncListener;
import com.ibm.mobileservices.isync.filterISync.FISyncSubscription;
import com.ibm.mobileservices.isync.filterISync.FilterSSSet;
import com.ibm.mobileservices.isync.filterISync.FilterTableMetaData;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.util.WBXMLProtoDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Abstract class. Implements message flow and common routines designed to
 * isolate connectivity and Subscription logic.
 *
 */
public abstract class JavaCommonISync
{
    protected static final long MAX_COL_SIZE = 4194304L;  // 4194304 =  4MB.
    protected static final long MAX_ROW_SIZE = 4718592L;  // 4718592  = 4.5 times 1024 * 1024;
    /**
     * MAX_ALLOWED_MSG_SIZE sits 1024 bytes below MAX_MSG_SIZE, which equals 5 × 1024 × 1024. The
     * size check in makePostRequest writes that product out as a literal instead of naming either
     * constant.
     */
    protected static final long MAX_ALLOWED_MSG_SIZE = 5241856L; // max allowed upload size
    protected static final long MAX_MSG_SIZE = 5242880L; // max upload size

    /**
     * Trace sink. setService creates it through setStream, as a file or a wrapped stream, and the
     * servlet-side constructor receives one ready-made. The one-argument traceln falls back to
     * System.out when it is null, but the two-argument form then drops the message.
     */
    protected Log log;
    /**
     * Percentage from 0 to 100 sent with listener events. syncSubscriptions recomputes it as
     * phaseCount*100/(maxSubscriptions*2), readFile and updateProgress refine it within a phase,
     * and the end of a run sets it to 100.
     */
    protected int progress;
	// to turn progress trace on/off
    protected boolean trace = false; // default is no debugging
    /**
     * Request timeout in milliseconds. The stream constructor reads isync.timeout in seconds and
     * multiplies by 1000. The HTTP_SERVER_TIMEOUT wait in syncSubscriptions caps its sleeps
     * against this value, and a value of -1 or below removes the cap.
     */
    protected int timeout = 60000;
    protected String strtimeout = "60000";
    /**
     * Cleared by makePostRequest when sendModifiedRows2 reports -1, meaning not all rows fit.
     * syncSubscriptions then advances msgNO instead of resetting it, and for a subscription
     * without an adapter name it repeats phase 1 to send the rest.
     */
    protected boolean isLastMsg = true;
	// SYNC timing
    // The time when the message was send
    protected long timeOfFlush;
    /**
     * beginSync resets totalSyncTime, totalMessages, timeoutCount and timeoutTime at the start of
     * each run. endPerformanceCallbacks copies them into endHashtable as whole-run statistics.
     */
    protected long totalSyncTime;
    protected int totalMessages;
    protected int timeoutCount;
    protected long timeoutTime;
    // per subs stats
    // number of subscriptions sync'ed
    protected int totalSubscriptions;
	// members to track client/server bytes received
    // client/server bytes received for 
	// all synchronizations
    protected long totalBytesReceived;
    /**
     * beginSync leaves the byte totals alone, so they keep growing over successive runs on the
     * same instance. close() traces both when performance debugging is on.
     */
    protected long totalBytesSent;
    /**
     * Raised by one per table and per file subscription in infoStatistics. endPerformanceCallbacks
     * then reports them as the objects type and objects number entries.
     */
    protected int totalTables;
    protected int totalFiles;

	// subscription data
    protected long perSubscriptionTime;
    /**
     * Despite the note beside it, makePostRequest adds outgoing message byte lengths here, and
     * checkResponseCode adds reply Content-Length values to perSubscriptionReceived.
     * infoStatistics reports both as bytes sent and bytes received.
     */
    protected int perSubscriptionSent;  // #rows# actually sent
    // client/server bytes received for
	// current subscription
    protected int perSubscriptionReceived; // #rows# actually received

    /**
     * Zeroed at the start of each subscription and reported by infoStatistics as
     * isync.database.time for table subscriptions.
     */
    protected long perSubDatabaseTime; // accumulated time spent reading/writing DB
    protected long perSubscriptionSendTime;
    protected long perSubscriptionReceiveTime;
    // time to build request
    protected long perSubscriptionBuildTime;
    // time to do inserts
    protected long perSubscriptionApplyTime;

    /**
     * Bracketed, comma-separated lists. syncSubscriptions starts the sent list as "[", and
     * infoStatistics appends "0" per table in refresh mode and adds the closing bracket. Two
     * tables in refresh mode give "[0,0]".
     */
    protected String perSubSentRowCount; // the number of rows sent and received
    protected String perSubReceivedRowCount;
    /** send the extra automation events */
    private boolean automationEvents = false;

    /**
     * Set to 1014 on a cancel, to 1009 when syncConfig fails, and to 0 when sync or syncConfig
     * completes.
     */
    private int syncState = 0;


    protected static final byte RET_NULL = 1;
    protected static final int MORE_DATA = 1;
    /**
     * Seconds to wait between requests after HTTP_SERVER_TIMEOUT when the service property
     * isync.retryinterval is absent or not an integer. syncSubscriptions multiplies it by 1000.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 10;

    // Client to Server Return Codes
    private static final int HTTP_OK =                          200;
    protected static final int HTTP_NO_CONTENT =                204;
    protected static final int HTTP_UNAUTHORIZED =              401;
    private static final int HTTP_NOT_QUITE_READY =             403;
    private static final int HTTP_NOT_FOUND =                   404;
    protected static final int HTTP_SERVER_TIMEOUT =            408;
    /**
     * The values from 488 to 499 are results specific to the sync server rather than plain HTTP
     * statuses. syncRequest maps most of them to messages or exceptions, and syncSubscriptions
     * turns the rest into retries, skips or failures.
     */
    protected static final int HTTP_SERVER_ERROR =              488;
    protected static final int HTTP_SUBSCRIPTION_ALTERED =      489;
    protected static final int HTTP_PROTO_PARSE_ERROR =         499;
    protected static final int HTTP_INVALID_VERSION =           498;

    protected static final int HTTP_PROTO_INVALID_SUBSID =      497;
	// 496: the client ID in the server entry duplicates a different one;
	// the client should use the backup ID from the server to do the sync.
    protected static final int HTTP_PROTO_DUP_REQUEST_SE =      496;
	/**
	 * Same value as HTTP_PROTO_DUP_REQUEST_SE. The request and set loops compare against the
	 * literal 496 rather than either name.
	 */
	private static final int DUP_SE_USE_BACKUP_FOR_SYNC =       496;

	/**
	 * Internal result, not an HTTP code. makePostRequest returns it when a synchronize-mode
	 * subscription has no rows to send, its sync flag (64) is clear and it is not an upload
	 * subscription. syncSubscriptions then ends that subscription's phases without an error.
	 */
	protected static final int RTN_SUBSCRIPTION_SYNC_FALSE =    99;

  protected static final int HTTP_PROTO_SERVER_BLOCKED =      495;
  protected static final int HTTP_PROTO_ALL_SERVER_BLKED =    494;
  protected static final int HTTP_PROTO_SUB_BLOCKED      =    493;
    protected static final int HTTP_SERVICE_MDSS_ERROR =        492;

    protected static final int HTTP_ERROR_USER_ALREADY_REG =    491;
    protected static final int HTTP_ERROR_UNKNOWN_USER     =    490;

    protected static final int HTTP_ERROR_SERVER_ERROR  =       500;

    /**
     * Internal result that abandons the rest of the current subscription set. It is returned for
     * an oversized message, a blocked or unknown subscription, or a server timeout. syncSubSets
     * moves on to the next set, and when the last set ends this way the run reports -1.
     */
    private static final int GOTO_NEXT_SUBSCRIPTIONSET = -858;

    /**
     * Message texts with their message ids. The same texts also appear as string literals inside
     * syncRequest and syncSubscriptions.
     */
    private static final String ISCSTR_FatIncompVersion         = "DSYC310E: Incompatible SyncClient version";
    private static final String ISCSTR_ErrSubsNotFound         = "DSYC311E: Subscription not found ";
    private static final String ISCSTR_FatInvalidSession        = "DSYC313E: Invalid synchronization session ID";
    private static final String ISCSTR_FatServerNotAvail        = "DSYC614E: Server not responding" ;
    private static final String ISCSTR_FatServer                = "DSYC613E: Server error";
    private static final String ISCSTR_FatSyncGroup             = "DSYC314E: User not assigned to any group with synchronization capability";
    private static final String ISCSTR_ErrSubsNotAvail          = "DSYC312E: Subscription not available ";
    private static final String ISCSTR_FatRegisterDevice        = "DSYC315E: Failed to register the device";
    private static final String ISCSTR_ErrSubsDefAltered        = "DSYC316E: Definition of subscription altered ";

    protected static final int LENGTH_NULL = 128;
    protected String configDbName = "Configdb";
    /** vector of ISSSets */
    protected Vector allSubSets = new Vector();
    /** vector of ISSSets for differential config */
    protected Vector diffConfigSubSets;
    /**
     * True while the current subscription is the CONFIG entry, whose name is null. readInputStream
     * then parses the reply with readConfig rather than readSubscriptions, and phase 2 sends the
     * configuration back with sendConfigDB.
     */
    private boolean readConfig;

    // Construct once
    private String baseUrl;
    /**
     * Base server address ending in '/'. The string setService appends the slash when missing, and
     * buildUri builds it from host and port; buildBaseUrl reads it once per cached base URL.
     */
    private String uri;
    private String host, port;
    /**
     * Cookie value sent by encodeUserAuthValues. checkResponseCode replaces it from the reply
     * headers, and a 496 restart sets it to null so the next request starts a new session.
     */
    private String sessionId;
    /** codepage to tell the server */
    protected String codepage = "2252";
    /**
     * MIB enum number from codePageToMibEnum. It goes into every message header, and the values
     * 1013 and 1014 switch inline strings to two-byte characters and terminators.
     */
    protected int intCodePage = 2252;
    /**
     * Java charset name used for every String-to-byte conversion in requests and replies: user
     * name, credentials, inline strings and parsed text.
     */
    protected String cp_CodePage = "Cp1252"; //default
    /**
     * Appended by buildBaseUrl unless the configured address already has a path after host and
     * port; see userSpecifiedServlet.
     */
    private String servletPath = "db2e/db2erdb";
    /** user name we're syncing */
    private String user, password;

    /**
     * Number of the message within the current phase, sent as NO in the URL and in the message
     * header. It resets to 1 after the last message of a phase, and readFile truncates the
     * destination only when it is 1.
     */
    protected int msgNO;

    protected static final int ALLMSG_DONE = -1;

    /** session number */
    protected int sessNoSE = 8;
    /** mobile device identifier */
    protected String deviceId = null;
    /**
     * Holds the previous device id after a 496 reply when backups are allowed. buildUrl sends it
     * as BACKUP, and it is cleared, with session info persisted, once a phase 1 request succeeds.
     */
    protected String backUpDeviceId = null;
    /**
     * Stored in place of the device id by persistSessionInfo after a successful offline refresh.
     * sync and syncConfig pass the same text as a literal.
     */
    protected static final String BACKUP_DEVICE_MARKER = "B_A_C_K_U_P_M_A_R_K";
    protected String databaseType = null;
    /**
     * Raised by one at the start of each sync(Vector) run. It is passed to uploadTrace,
     * log_sync_stats and log_subs_stats to tie statistics to a run.
     */
    protected int syncOpID;
    /** device name / model */
    protected String deviceName;

    /**
     * Device type codes sent as DN. deviceName holds one of these, and several branches compare it
     * with the literals "10", "263", "519" and "775" instead of the names.
     */
    public static final String PALM_CLIENT = "1";
    public static final String JAVA_CLIENT = "10";

    public static final String DB2J_CLIENT = "263";
    public static final String DB2CS_CLIENT = "519"; // as PE
    public static final String PE_CLIENT = "519";  // as PE
    public static final String SYBASE_CLIENT = "775";

    public static final String DBTYPE_JAVA = "midp";
    public static final String DBTYPE_DB2J = "db2j";
    public static final String DBTYPE_DB2CS = "db2cs";
    public static final String DBTYPE_PE = "db2";
    public static final String DBTYPE_SYBASE = "sybase";

    /**
     * Sent as EN in every base URL; this class does not change it from 0.
     */
    private int encodingNumber = 0;

    // used by read config file error recovery
    private ISyncSubscriptionSet cfgLastSubSet;
    /**
     * cfgLastSubSet and cfgLastHashTable carry readConfig's partial state from one reply to the
     * next while the server marks more messages. readConfig clears both once a reply is final.
     */
    private Hashtable            cfgLastHashTable;
    private int                  timesRetried;

    /**
     * Flag bits on a protocol tag byte. The parsers test the same bits as 0x80 and 0x40 and take
     * the low six bits (0x3f) as the tag number. Each flag that is set opens one level that an end
     * tag (1) later closes.
     */
    protected static final int HAS_ATTRS = 128;   // 1000 0000
    protected static final int HAS_ELEMENTS = 64; // 0100 0000

    private byte [] data = new byte [60];

    /**
     * Summed from the response times measured in syncRequest, but only when tracing or performance
     * debugging is on. close() reports the total.
     */
    protected long totalWaitTimeOnServer = 0;

    // Set once
	// MD5 key for the current nonce; cleared when the server sends a new nonce
    private String md5base64Key;
    // Set once
    private String base64UserName;
    /** nonce to verify request */
    protected String nonce;
    /** server group id for cs request */
    protected String serverGroupId;
    /** server group id from cs response - maybe not match mine */
    private String readServerGroupId;

    // user has canceled sync
	// true - the user asked to cancel the synchronization
	// false - default value
    protected boolean cancelSync;
	// a reference to the listener object the user created to receive messages
	// from the ISync client
    protected ISyncListener listener;

    /**
     * Switched by checkResponseCode on every 401 reply: true when WWW-Authenticate starts with a
     * Basic realm. While true, encodeUserAuthValues adds a Basic Authorization header and
     * checkResponseCode gathers session cookies from all headers.
     */
    private boolean basicAuth; // true is basic, false is digest Authentication

    /**
     * Sent unchanged in each message header; setService replaces it when given a non-null value.
     */
    protected String transferMax = "5000000"; // default max to transfer is 5 megabytes

    /**
     * True while resume() replays the interrupted subscription. syncSubscriptions then runs
     * performResumeTasks for file-style tables and counts one extra subscription for progress.
     */
    protected boolean resuming;

    /**
     * Set after resume() has replayed its subscription, so progress in the full sync that follows
     * also counts that extra subscription.
     */
    protected boolean resumed;

	// Instance variables used for current operation
	// the current connection object.  a reference is maintained in order to
	// close the connection upon error/end of synchronization.
    private Object httpConn;
    private DataOutputStream dout;
	// a reference to the InputStream object of the connection
    private DataInputStream din;
    /**
     * Holds the phase 2 reply body read in full by checkBytesInStream. din_cp wraps it and is the
     * stream the parsers read; syncRequest closes and clears both after parsing.
     */
    protected ByteArrayInputStream din_array = null;
	// the data input stream the server reply is parsed from
    protected DataInputStream din_cp = null;
    /**
     * Set by checkBytesInStream when the bytes read differ from the Content-Length value, and
     * cleared at the start of each check.
     */
    protected boolean is_din_recv_error = false;

	// true if the server reply is gzip content-encoded
	// default value is false
    private boolean gzipInputStream;
	// true - check the server reply for gzip content-encoding
	// false - default
    protected boolean doGZIPCompression;

  private String subSetName;
	// a List of parameters for the current subscription
    private Hashtable subscripParams;
    private String tableName;
    /**
     * Sent as VE and in every message. The value "8.1.4" makes both the URL and the message send
     * the device name "11" instead of deviceName.
     */
    private String clientVersion;

    /**
     * Sets supplied by the servlet-side constructor. When non-null, sync() uses this vector as
     * allSubSets instead of the CONFIG-based one.
     */
    private Vector filterServletSubSets;

    /** hash of table names */
    protected Hashtable tableHashtable = new Hashtable();
    /** hash of all files that Sync uses */
    protected Hashtable fileHashtable  = new Hashtable();
    /**
     * Whole-run statistics filled by endPerformanceCallbacks and cleared by beginSync.
     * tableHashtable and fileHashtable hold one subscription's statistics and are cleared at the
     * start of syncSubscriptions.
     */
    protected Hashtable endHashtable   = new Hashtable();

    // Some Phases that are defined for the JAVA client
    protected static final int EVT_AUTO_START_PHASE1 = 8*1000+1;
    /**
     * Automation event codes of 8000 plus a step. They are sent only when automationEvents is on,
     * and the code mostly passes the literals 8001 to 8003, 8006 and 8011 to 8013 directly.
     */
    protected static final int EVT_AUTO_START_PHASE2 = 8*1000+2;
    protected static final int EVT_AUTO_START_PHASE3 = 8*1000+3;
    protected static final int EVT_AUTO_START_PHASE5 = 8*1000+5;
    protected static final int EVT_AUTO_START_PHASE7 = 8*1000+6;
    protected static final int EVT_AUTO_START_PHASE6 = 8*1000+7;
    protected static final int EVT_AUTO_TABLE_SUMMARY    = 8000+11;
    protected static final int EVT_AUTO_FILE_SUMMARY     = 8000+12;
    protected static final int EVT_AUTO_SYNC_SUMMARY     = 8000+13;
    protected static final int EVT_AUTO_MSG_SENT = 1000+18;

    /**
     * Properties given to the stream constructor. Besides the startup keys, syncSubscriptions
     * reads isync.retryinterval from them during timeouts, and null here means the default
     * interval.
     */
    protected Properties serviceProps;
    /**
     * Set by setGlobalStateFlags from the server property isync.info.limit.count. It falls back to
     * DEFAULT_PRUNE_COUNT when the property is absent or not an integer.
     */
    protected int pruneCount;
    private static int DEFAULT_PRUNE_COUNT = 5000; // how many rows to delete before commit

    /**
     * Both flags are reset by beginSync at the start of each run.
     */
    protected boolean checkedCollectSize;
    protected boolean checkedPropogateSize;

    protected int persistedStateFlags;
    /** state flags */
    protected int globalStateFlags;

    /**
     * Bit layout of globalStateFlags. Bits 0 and 1 hold the trace collect mode (never, always, on
     * error), bit 2 trace upload, and higher bits mark image creation, backup permission and
     * file-style handling of tables. The code mostly tests these with literal masks such as 0x03,
     * 0x04, 0x08, 0x10 and 0x20.
     */
    protected static final int  GS_COLLECT_NEVER = 0;
    protected static final int  GS_COLLECT_ALWAYS = 1;
    protected static final int  GS_COLLECT_ERROR = 2;
    protected static final int  GS_COLLECT_MASK = 3;

    protected static final int  GS_UPLOAD_YES = 4;
    protected static final int  GS_UPLOAD_MASK = 4;

    protected static final int  GS_CREATE_IMAGE = 8;
    protected static final int  GS_ALLOW_BACKUP = 16;
    protected static final int GS_PROCESS_TABLES_AS_FILES = 32;

    /**
     * Resource bundle read by resumeTest for fault injection: the subscription and phase to fail
     * on, and whether to fail before or after the request.
     */
    private static final String PROP_FILE = "testProp";
    private PropertyResourceBundle testProps;
    private String dieOnSubscription;
    private int dieOnPhase;
    /** simulate failure before sending request */
    private boolean dieBeforeRequest;
    protected static final String TRACE_FILE_NAME = "trace-isyn";
    private static final String SRV_PROP_FILE = "server";
    private PropertyResourceBundle serverProps;
    private static final String DEBUG_FILE = "debug"; // optional debug.properties
    private static final String DEFAULT_CODE_PAGE = "CP1252";
    /**
     * Classpath resource mapping Java code page names to MIB enum numbers. The static block loads
     * it once into cpToMibProps for codePageToMibEnum.
     */
    private static final String ENC_TO_MIB_PROP_FILE = "/com/ibm/mobileservices/isync/shared/EncToMib.properties";
    private static Properties cpToMibProps = new Properties();

    public static final String DEVICE_TYPE_LINUX = "5"; // Linux device type code
    public static final String DEVICE_TYPE_WINDOWS = "7"; // Windows device type code

    /**
     * Reusable one-element vector that syncConfig fills with the CONFIG set before calling
     * sync(Vector).
     */
    private Vector oneSubSet = new Vector(1);
	// saved off on progress update messages so other progress messages can
	// see the name.
    String lastSubSetName;
    /**
     * lastSubSetName and lastSubscriptionName name the set and subscription being synced for
     * failure traces and listener events. The CONFIG entry is reported as "CONFIG".
     */
    String lastSubscriptionName;
	//for resume
    protected String lastSubscription;
    /**
     * Resume position: subscription, phase, mode, message number and session number. resume()
     * restarts the matching subscription from these values.
     */
    protected int lastPhase;
    protected int lastMode;
    protected int lastMsgNO;
    protected int lastSessNoSE;
    int numberOfMessages;
    /**
     * Makes buildUrl add F1=Y to the first phase 1 request of a run; buildUrl clears it after use.
     */
    boolean isFirstSubscription;
    /**
     * Id of the last enabled subscription, from findLastSubscription. buildUrl adds L3=Y to the
     * phase 3 request of that subscription and then clears it.
     */
    String lastSubscriptionSB;
    /**
     * Number of subscriptions from countSubscriptions. Progress treats maxSubscriptions*2 as the
     * total number of phase steps.
     */
    int maxSubscriptions;
    /**
     * Completed phase steps: phases other than 3 of subscriptions whose type is not 100.
     */
    int phaseCount;
    // true once a full CONFIG section was read
    boolean gotConfig;
    // flag to indicate differential config was processed
    protected boolean gotDifferentialConfig;
	// Set a member so we can resend the last Message
    private byte[] lastByteArray;
    /**
     * Scratch buffer of 32768 bytes for readInlineString, created on the first read that keeps its
     * string.
     */
    private byte[] inlineBA;
    /**
     * Last table created by processProperties. Index entries that follow attach to it, and
     * readConfig clears it when a config reply is complete.
     */
    TableMetaData lastTableMD;
    /**
     * Opaque bytes from the latest opaque DATA element. processProperties passes them to
     * FilterTableMetaData when the device code is "10".
     */
    private byte[] binarySchema;
    /**
     * Scratch for writeWbInt32: five 7-bit groups cover any non-negative int.
     */
    private byte[] fLengthBuffer = new byte[5];
    private static final int SIZE_WIDTH = 7;
    private static final int SIZE_MASK = 127;
    private static final int FLAG_MASK = 128;
    /**
     * Static traceln(String,String,String) found by reflection through findClassToTraceToDsyLogs.
     * While it is set, every two-argument trace goes through it instead of log.
     */
    private Method tracelnMethod;
    private String[] traceArgs;
    private boolean checkedForServletTraceClass = false;

    static {
        // Runs once when the class loads. If the resource is missing, cpToMibProps stays empty,
        // every lookup in codePageToMibEnum yields null, and its Integer.parseInt then throws
        // NumberFormatException.
        InputStream iStream = null;
        try {
            iStream = JavaCommonISync.class.getResourceAsStream(ENC_TO_MIB_PROP_FILE);
            if (iStream != null) {
                cpToMibProps.load(iStream);
                System.out.println("LOADED EncToMib");
            } else {
                System.out.println("FAILED to load EncToMib");
            }
        } catch (IOException ioe) {
            System.out.println("Cannot load "+ENC_TO_MIB_PROP_FILE+": "+ioe.toString());
        }
    }

    /**
     * With no stream, traces go to a file named TRACE_FILE_NAME, placed under getTargetDir() when
     * a subclass supplies one, with that directory created if needed. The isResumeable() result is
     * handed to Log with the file name. A non-null stream is wrapped directly.
     */
    private void setStream(PrintStream stream) {
        if (stream == null) {
            String trcfile = TRACE_FILE_NAME;
            String targetDir = getTargetDir();
            if (targetDir != null) {
                File dir = new File(targetDir);
                if (!dir.exists()) {
                    if(!dir.mkdirs()){ 
                        System.out.println("mkdirs " +targetDir+ " failed");
                    }
                }
                trcfile = targetDir + "/" + TRACE_FILE_NAME;
            }
            log = new Log(trcfile, isResumeable());
        } else if (stream!=null) {
            log = new Log(stream);
        }
    }

    /**
     * The trace level "detailed" or "debug" (any case) loads debug flags and turns tracing on,
     * "debug" also enables automation events, and "default" (exact case) only turns tracing on.
     * Any other value leaves tracing off. The service properties then set the timeout, the global
     * flags and gzip.
     */
    protected JavaCommonISync(PrintStream stream, String trc, Properties p) {
        if (trc != null) {
            if (trc.equalsIgnoreCase("detailed") || trc.equalsIgnoreCase("debug")) {
                readDebugPropFile();
                trace = true;
                if (trc.equalsIgnoreCase("debug")) {
                    automationEvents = true;
                }
            } else if (trc.equals("default")) {
                trace = true;
            }
        }
        // Without properties the timeout, flags and gzip keep their defaults and serviceProps
        // stays null, so timeouts use DEFAULT_RETRY_INTERVAL.
        if (p == null)
            return;
        serviceProps = p;
        String x = p.getProperty("isync.timeout");
        if (x!=null) {
            try {
                // Example: isync.timeout=90 gives 90000 ms. A value that is not an integer keeps
                // the 60000 default.
                timeout = Integer.parseInt(x) * 1000;
            } catch (NumberFormatException nfe) {
                traceln("JavaCommonISync", "Bad timeout value "+x);
            }
        }
        x = p.getProperty("isync.createimage");
        // Each yes-style property only sets its bit. Nothing in the constructor clears bits, so
        // the flags only accumulate.
        if (isYes(x)) globalStateFlags |= GS_CREATE_IMAGE;
        x = p.getProperty("isync.allowbackup");
        if (isYes(x)) globalStateFlags |= GS_ALLOW_BACKUP;
        x = p.getProperty("isync.verylarge.tables");
        if (isYes(x)) globalStateFlags |= GS_PROCESS_TABLES_AS_FILES;
        x = p.getProperty("isync.enable.gzip");
        if (isYes(x)) doGZIPCompression = true;
    }

    /**
     * Accepts "yes" or "true" in any case and exactly "1". Null and every other value give false.
     */
    protected boolean isYes(String x) {
        if (x == null) return false;
        if (x.equalsIgnoreCase("yes") || x.equalsIgnoreCase("true") || x.equals("1"))
            return true;
        return false;
    }

    /**
     * Fills the fault-injection fields from the testProp bundle. A missing bundle or key ends it
     * silently, which leaves the later fields at their defaults.
     */
    private void resumeTest() {
        String func = "JCom(strm)";
        try {
            testProps = (PropertyResourceBundle)ResourceBundle.getBundle(PROP_FILE);
            traceln(func, "Loaded properties " + testProps);
            dieOnSubscription = testProps.getString("subscription");
            if (dieOnSubscription!=null)
                dieOnSubscription = dieOnSubscription.trim();
            traceln(func, "DIE: subscription " + dieOnSubscription);
            String phase = testProps.getString("phase");
            if (phase != null) {
                phase = phase.trim();
                dieOnPhase = Integer.parseInt(phase);
                traceln(func, "DIE: phase " + dieOnPhase);
            }
            String preRequest = testProps.getString("prerequest").trim();
            dieBeforeRequest = Boolean.valueOf(preRequest).booleanValue();
            traceln(func, "DIE: pre " + dieBeforeRequest);
        } catch (MissingResourceException mre) {
        }
    }

    /**
     * Copies each key=value of the optional debug bundle into both debug flag tables, using 0 for
     * values that are not integers. Without the bundle it installs a fixed set of default levels
     * in both tables.
     */
    private void readDebugPropFile() {
        String func = "readDebugPropFile";
        try {
            PropertyResourceBundle debugProps;
            debugProps = (PropertyResourceBundle)
                ResourceBundle.getBundle(DEBUG_FILE);
            // The stream constructor calls this before any log exists, so this trace is skipped
            // there and the println below reports the load.
            if (log != null && (ServletDebug.DEBUG && ServletDebug.LEVEL > 15))
                    traceln(func, "Loaded properties " + debugProps);
            System.out.println("Loaded properties " + debugProps);

            Enumeration keys = debugProps.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = debugProps.getString(key);
                int iVal = 0;
                try {
                    iVal = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    System.out.println("Bad value in debug key=value of "+key+"="+value);
                }
                DB2jDebug.setFlag(key, iVal);
                ServletDebug.setFlag(key, iVal);
            }
        } catch (MissingResourceException mre) {
            DB2jDebug.setFlag("DEBUG", 10);
            ServletDebug.setFlag("DEBUG", 10);
            DB2jDebug.setFlag("PROTO", 5);
            ServletDebug.setFlag("PROTO", 5);
            DB2jDebug.setFlag("JDBC", 5);
            ServletDebug.setFlag("JDBC", 5);
            DB2jDebug.setFlag("CONFIG", 00);
            ServletDebug.setFlag("CONFIG", 00);
            DB2jDebug.setFlag("PERF", 00);
            ServletDebug.setFlag("PERF", 00);
            DB2jDebug.setFlag("DB2J", 10);
            ServletDebug.setFlag("DB2J", 10);
            DB2jDebug.setFlag("TEST", 00);
            ServletDebug.setFlag("TEST", 00);
            DB2jDebug.setFlag("SERVLET", 10);
            ServletDebug.setFlag("SERVLET", 10);
            DB2jDebug.setFlag("RESUME", 10);
            ServletDebug.setFlag("RESUME", 10);
        }
    }

    /**
     * Normalizes the address to end with '/', stores credentials and the trace choice, maps the
     * code page, and only then opens the trace log through setStream. Traces written before this
     * call have no log to go to.
     */
    protected void setService(String uri, String user, String pw,
        boolean trc, String xferMax, String cp)
    {
        if (uri != null) {
            int len = uri.length();
            // A one-character address is kept without the added slash.
            if (len > 1) {
                if (uri.charAt(len-1) != '/') {
                    uri+="/";
                }
            }                
        }
        this.uri = uri;
        this.user = user;
        this.password = pw;
        this.trace = trc;
        if (xferMax != null)
            transferMax = xferMax;
        // codePageToMibEnum also updates cp_CodePage and codepage as side effects, so all three
        // stay consistent.
        if (cp != null)
            intCodePage = codePageToMibEnum(cp);
        setStream(null);
        if (trace)
            traceln("DSYC000I: DB2 Everyplace V"+clientVersion+" BUILD "+"01192009");
        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 15)
            traceln("setService", " setService uri " + uri
                + "' user '" + user + "'"
                + " pw '****'");
    }

    /**
     * Resolves a Java code page name to its MIB enum number through cpToMibProps. Null, blank or
     * unknown names fall back to CP1252, and cp_CodePage and codepage are set to the name and
     * number actually used. Lookup is case-sensitive on the trimmed name, so "cp1252" differs from
     * "CP1252" unless the resource lists both.
     */
    protected int codePageToMibEnum(String userCodePage) {
        String mibenum;
        if (userCodePage == null)
            userCodePage = DEFAULT_CODE_PAGE;
        userCodePage = userCodePage.trim();
        if (userCodePage.length()==0)
            userCodePage = DEFAULT_CODE_PAGE;
        mibenum = cpToMibProps.getProperty(userCodePage);
        if (mibenum == null) {
            userCodePage = DEFAULT_CODE_PAGE;
            mibenum = cpToMibProps.getProperty(userCodePage);
        }
        cp_CodePage = userCodePage;
        codepage = mibenum;
        return Integer.parseInt(mibenum);
    }

    /**
     * buildUri assigns uri itself, so its return value is not needed here.
     */
    protected void setService(String host, String port, String user, String pw) {
        this.host = host;
        this.port = port;
        buildUri(host, port);
        this.user = user;
        this.password = pw;
        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 15)
            traceln("setService", " setService host " + host
                + " port '" + port + "'"
                + " user '" + user + "'"
                + " pw '****'"
                + " uri " + uri);
    }

    protected void setDeviceName(String dname) {
        deviceName = dname;
    }

    /**
     * Determine the device type based on OS info and return it as a String.
     * Falls back to the passed-in device name if the OS can't be matched.
     */
    private String determinePlatform() {
		// The JAVA_CLIENT code is returned as is; other device names may be replaced by an
		// operating-system-based type. Examples: "x86" with "Windows" gives the Windows code,
		// "i386" with "Linux" gives the Linux code, and "amd64" with "Linux" keeps the name passed
		// in, since "amd64" does not end in "86".
		if (deviceName.equals(JAVA_CLIENT)) {
			return deviceName;
		}
		String os_arch = System.getProperties().getProperty("os.arch");
		String os_name = System.getProperties().getProperty("os.name");
		// Missing os.arch or os.name properties default to the Windows device code.
		if (os_arch == null || os_name == null)
			return DEVICE_TYPE_WINDOWS;
		os_arch = os_arch.toLowerCase();
		os_name = os_name.toLowerCase();
		if (os_arch.startsWith("x86") && os_name.startsWith("windows")) {
			return DEVICE_TYPE_WINDOWS;
		}
		// AIX on a PowerPC architecture also reports the Windows device code.
		if (os_arch.startsWith("ppc") || os_arch.startsWith("power_pc")) {
			if (os_name.startsWith("aix")) {
				return DEVICE_TYPE_WINDOWS;
			}
		}
		if (os_arch.endsWith("86") && os_name.startsWith("linux")) {
			return DEVICE_TYPE_LINUX;
		}
		return deviceName; // use the passed in code
	}

    protected void setDatabaseType(String type) {
        databaseType = type;
    }

    protected void setClientVersion(String ver) {
        clientVersion = ver;
    }

    protected abstract void updateConfigDBSubSetMode(String mode, int errorAction);

    protected abstract void readConfigDB()
        throws IOException, Exception;

    protected abstract int readSessionInfo() throws ISyncException;

    protected abstract void saveSessionInfo()
            throws IOException, ISyncException;

    /**
     * Called after each sync attempt with the session number, the device id or the backup marker,
     * the nonce and the server group id, in that order.
     */
    protected abstract void persistSessionInfo(int sess, String cfg, String ctr, String sgid)
            throws ISyncException;

    // subclasses may supply a directory for the trace file
    protected String getTargetDir() { return null; }

    /**
     * Server-side constructor: takes host, port and an existing Log, forces the "midp" database
     * type and the JAVA_CLIENT device name, and adopts the caller's subscription sets. With no
     * sets it builds the default CONFIG set instead.
     */
    protected JavaCommonISync (String host, String port, String user,
        String password, String clientVersion, Vector filterServletSubSets,
        int sessionNumber, String deviceId, String cp, Log log)
    {
        String func = null;
        // func stays null unless protocol debugging is on; the traces below only run when it is.
        if (ServletDebug.PROTO_DEBUG)
                func = "init(SSSSViSSSLog)";
        sessNoSE = sessionNumber;
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 17)
            traceln(func, "sessNoSE is " + sessNoSE + " codepage "+cp);
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
            traceln(func, " Client Version " + clientVersion);
        this.clientVersion = clientVersion;
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
            trace = true;
        this.uri = buildUri(host, port);
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.deviceId = deviceId;
        this.log = log;
        setDatabaseType(DBTYPE_JAVA);
        if (cp != null)
            intCodePage = codePageToMibEnum(cp);
        deviceName = JAVA_CLIENT;
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln(func, "Device id "+deviceId+" deviceName "+deviceName);
        // An empty vector is treated like null, so sync() falls back to the CONFIG-based
        // allSubSets built by resetConfig.
        if (filterServletSubSets == null || filterServletSubSets.size()==0) {
            filterServletSubSets = null; // clean up
            resetConfig();
        }
        this.filterServletSubSets = filterServletSubSets;
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
            if (log != null) dumpSubSets(filterServletSubSets, "Client set");
    }

    /**
     * Replaces all sets with one refresh-mode CONFIG set holding a single subscription with a null
     * name and the id "configentry". syncConfig depends on the set being at position 0, and the
     * null name is what makes syncSubscriptions read the reply as configuration.
     */
    public void resetConfig() {
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln("resetConfig", "");
        allSubSets.removeAllElements();
        ISyncSubscriptionSet subSet = getNewSSS("CONFIG", null,
            ISSSet.MODE_REFRESH);
        ISyncSubscription subscription = new FISyncSubscription(null,
            "configentry", log);
        SSS_addSubscription(subscription, subSet);
        allSubSets.addElement(subSet);
    }

	/**
	 * Set and subscription operations implemented per storage type. SSS_setSyncState receives mode
	 * -1 from enable and disable, 2 from reset, and 1 from syncSubSets after a set completes.
	 */
	protected abstract ISyncSubscriptionSet getNewSSS(String subSetName, String subsetId, int syncMode);	
	protected abstract Vector SSS_getSubscriptions(ISyncSubscriptionSet iss);	
	protected abstract void SSS_addSubscription(ISyncSubscription newSub, ISyncSubscriptionSet iss);
	protected abstract void SSS_setSyncState(ISyncSubscriptionSet iSS, boolean enable, int mode);
		
	/**
	 * Closes streams and connection, runs the endSync hook, traces performance totals when
	 * enabled, and closes the log last so those traces still reach it.
	 */
	public void close() {
		String func = "close";
		closeConn();
		endSync();
		if(ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3){
				traceln(func, "PERF_TOTAL: Total time waiting on sync server: "+totalWaitTimeOnServer);
				traceln(func, "PERF_TOTAL: Bytes written : "+totalBytesSent);
				traceln(func, "PERF_TOTAL: Bytes received : "+totalBytesReceived);	
		}

		if (log != null) {
			if(ServletDebug.DEBUG && ServletDebug.LEVEL > 30){
				traceln(func, " CLOSE TRACE LOG ");
			}
			log.close();
		}		
	}
	/**
	 * Closes input, output and connection in that order and clears each reference even when its
	 * close throws, so a second call finds nulls and does nothing.
	 */
	protected void closeConn() {
		try {
			if (din != null) din.close();
			din = null;
		} catch (IOException ioe) {
			din = null;
		}

		try {
			if (dout != null) dout.close();
			dout = null;
		} catch (IOException ioe) {
			dout = null;
		}
		try {
			if (httpConn != null) {
				closeConnection(httpConn);			
			}
			httpConn = null;
		} catch (IOException ioe) {
			httpConn = null;
		}
	}

	/**
	 * Resets per-run counters and flags; byte totals, session number, nonce and device id carry
	 * over between runs.
	 */
	protected void beginSync() {
		endHashtable.clear();
		readServerGroupId = null;
		progress = 0;
		totalTables = 0;
		totalFiles = 0;
		totalSyncTime = 0;
		totalSubscriptions = 0;
		totalMessages = 0;
		timeoutCount = 0;
		timeoutTime = 0;
		checkedCollectSize = false;
		checkedPropogateSize = false;
	}
	protected void endSync() {
	}

	/**
	 * Hook that syncSubscriptions runs while resuming with file-style tables (flag 0x20).
	 * resumeMsgNO -1 then tells it the subscription needs no more requests.
	 */
	protected void performResumeTasks(String subSetName, ISyncSubscription sub, int resumeMsgNO) throws IOException, Exception{
	}

	/**
	 * Enables the set with mode -1. disable passes false, and reset passes true with mode 2.
	 */
	public void enable(ISyncSubscriptionSet iss) throws ISyncException {
		SSS_setSyncState(iss, true, -1);
		
	}

	public void disable(ISyncSubscriptionSet iss) throws ISyncException {		
		SSS_setSyncState(iss, false, -1);
		
	}

	public void reset(ISyncSubscriptionSet iss) {
		SSS_setSyncState(iss, true, 2);
		
	}
	
	public void enable() {
		changeSubSetState(true, -1);
	}

	public void disable() {		
		changeSubSetState(false, -1);		
	}

	public void reset() throws ISyncException {
		changeSubSetState(true, 2);
	}
	
	protected abstract boolean isResumeable();
	/**
	 * Applies the change to every set in allSubSets, including the CONFIG set at position 0.
	 */
	private void changeSubSetState(boolean enable, int mode) {
		if (allSubSets == null || allSubSets.isEmpty()) {
			return;
		}
		for (int ss = 0; ss < allSubSets.size(); ss++) {
			SSS_setSyncState((ISyncSubscriptionSet)allSubSets.elementAt(ss), enable, mode);
		}	
	}

	/**
	 * Synchronizes only the CONFIG set at position 0 of allSubSets. Session info is persisted
	 * whatever the outcome, and a successful run with the image flag (0x08) set also records the
	 * backup marker. Returns -1 with no sets, -2 on cancel, otherwise the result of sync(Vector);
	 * exceptions are rethrown as ISyncException.
	 */
	public final int syncConfig() throws ISyncException {
		String func = null;
		if(trace || ServletDebug.DEBUG) {
			func = "syncConfig";
		}	
		resumed = false;
		beginSync();
		if (trace) {
			traceln("DSYC000I: DB2 Everyplace V"+clientVersion+" BUILD "+ "01192009" );
			traceln("DSYC330I: Synchronization started");

			traceln("DSYC000I: Codepage: "+cp_CodePage);
			traceln("DSYC000I: User: "+user);
			if(deviceName.equals("10")){
				traceln("DSYC000I: Device type: MIDP");	
			}
			else if(deviceName.equals("263")){
				traceln("DSYC000I: Device type:\tDB2j");
			}
			else if(deviceName.equals("519")){
				traceln("DSYC000I: Device type: DB2 PE");
			}
			else if(deviceName.equals("775")){
				traceln("DSYC000I: Device type: SYBASE");					
			}			
		}		
		// With no set vector there is nothing to sync, and -1 is returned before any listener
		// event.
		if(allSubSets == null) return -1;
		ISyncSubscriptionSet configSubSet = (ISyncSubscriptionSet) allSubSets.elementAt(0);
		oneSubSet.removeAllElements();
		oneSubSet.addElement(configSubSet);
		int ret = 0;
		notifyListener(1001, null, 1, null);
		try { 
			ret = sync(oneSubSet);
		} catch (Exception e) {
			if(ServletDebug.DEBUG){
				traceln(func, "failed "+e.toString());		
			}
			syncState = 1009;
			if (trace) traceln("DSYC354I: Synchronization of  CONFIG failed");
			throw new ISyncException(e.toString());
		} finally {
			// This finally block also runs when an exception is thrown, so the session number and
			// nonce advanced by a partial run are kept.
			persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
			//If this was an offline refresh, on success set the backup marker
			boolean offlineRefresh = ((globalStateFlags & 0x08) == 0x08);
			if(ret == 0 && offlineRefresh) {
				persistSessionInfo(sessNoSE, "B_A_C_K_U_P_M_A_R_K", nonce, null);
			}
		}
		
		if (ret == -2) {
			syncState = 1014;
			if (trace) traceln("DSYC332I: Synchronization canceled");
			return -2;
		}
		if (ret == 0) notifyListener(1012, null, 1, null);
		else notifyListener(1013, null, 1, null);
		syncState = 0;
		// The set's own status can report failure even when ret is 0; the success trace needs
		// both.
		int subSetSSStatus = ((ISSSet)configSubSet).getStatus();
		if (automationEvents) {
			notifyListener(8013, null, null, 1, endHashtable, progress);
		}
		if (trace) {
			if ((ret == 0) && (subSetSSStatus == 0)) 
				traceln("DSYC331I: Synchronization succeeded");
			else traceln("DSYC1013I: Synchronization failed");
		}
		return ret;
	}
	
	/**
	 * Full synchronization entry point. With servlet-supplied sets it syncs those. If the subclass
	 * reports a resumable state, it first replays the interrupted subscription through resume()
	 * and then runs a full sync when resume returns 0 or -3 (not found). Returns 0, -1 or -2 for a
	 * cancel; errors become ISyncException.
	 */
	public int  sync()  throws ISyncException	
	{
		String func = "sync";
		resuming = false;
		diffConfigSubSets = null;
		System.currentTimeMillis();
		resumed = false;
        beginSync();
		if (filterServletSubSets != null) {
 			// allSubSets becomes the very same vector object, so configuration changes made during
 			// the run land in the caller's vector.
 			allSubSets = filterServletSubSets;
 			if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {	
 				traceln(func, " === have subsets " + allSubSets.size());
 			}
 			for (int ss = 0; ss < filterServletSubSets.size(); ss++) {
 				ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)filterServletSubSets.elementAt(ss);
 				int mode = ((ISSSet)subSet).getSyncMode();
 				String ssName = subSet.getName();
 				String ssId = subSet.getId();
 				if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {	
 					traceln(func, " > > > sync(): " +ssName + " id " + ssId + " mode " + mode);
 				}
 				Vector subs = ((ISSSet)subSet).getSubscriptions();
 				if (subs != null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {		
 					for (int s = 0; s < subs.size(); s++) {
 						traceln(func,"sub : "+(ISyncSubscription)subs.elementAt(s));
 					}
 				}
 			}
 		}		
		int ret = 0;
		if (trace) {
			traceln("DSYC000I: DB2 Everyplace V"+clientVersion+" BUILD "+ "01192009" );
			traceln("DSYC330I: Synchronization started");

			traceln("DSYC000I: Codepage: "+codepage);
			traceln("DSYC000I: User: "+user);
			if(deviceName.equals("10")){
				traceln("DSYC000I: Device type: MIDP");	
			}
			else if(deviceName.equals("263")){
				traceln("DSYC000I: Device type: DB2j");
			}
			else if(deviceName.equals("519")){
				traceln("DSYC000I: Device type: DB2 PE");
			}
			else if(deviceName.equals("775")){
				traceln("DSYC000I: Device type: SYBASE");					
			}	
			traceln("DSYC000I: Message size "+transferMax);	
		}
		
	try { 
		try {
		if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2) {	
			traceln(func, " === sync allsubsets "+ allSubSets);
		}		
		if (isResumeable()) {
			ret = resume();
			if (ret == -2) {
				syncState = 1014;
				if (trace) traceln("DSYC332I: Synchronization canceled");
				return -2;
			}
			// -3 means the recorded subscription was not found; the session number moves on by one
			// before the full sync.
			if (ret == -3 || ret == 0) {
				if (ret == -3) {
					//increment sessnoSE
					sessNoSE++;
				}
				if(ServletDebug.DEBUG && ServletDebug.LEVEL > 8){
					if (ret == -3) {
						traceln(func, "Didn't find lastsubscription");
					}
					traceln(func, "Continue on to full SYNC");
				}
				// Counters are reset again so the statistics of the resumed part do not mix with
				// the full run.
				beginSync();
				ret = sync(allSubSets);
			}
		} else { // a full sync
			ret = sync(allSubSets);
		}
		  
		if (ret == -2) {   //user canceled
			syncState = 1014;
			if (trace) traceln("DSYC332I: Synchronization canceled");
			return -2;
		}
		} catch (ISyncException se) { 
			if (trace) {
				traceln("DSYC354I: Synchronization of "+lastSubSetName+" subscription "+lastSubscriptionName+" failed");
			}
			if(ServletDebug.DEBUG && ServletDebug.LEVEL > 8){
				traceException(func, se);
			}
			throw se;
		} catch	(Exception e) {		
			if (trace) {
				traceln("DSYC354I: Synchronization of "+lastSubSetName+" subscription "+lastSubscriptionName+" failed");
			}
			traceException(func, e);
			throw new ISyncException(e.toString());	
		}	
	} finally {
		
		// Persisted even when an exception is leaving, like in syncConfig, including the backup
		// marker after a successful offline refresh.
		persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
		boolean offlineRefresh = ((globalStateFlags & 0x08) == 0x08);
		if(ret == 0 && offlineRefresh) {
			persistSessionInfo(sessNoSE, "B_A_C_K_U_P_M_A_R_K", nonce, null);
		}
	}
		
		syncState = 0;
		if (automationEvents) {
			notifyListener(8013, null, null, 1, endHashtable, progress);
		}
		if (trace) {
			if (ret == 0) 
				traceln("DSYC331I: Synchronization succeeded");
			else 
				traceln("DSYC1013I: Synchronization failed");
		}
		return ret;
	}
	/**
	 * Clears the cancel flag at the start of resume and of each set loop, so a cancel requested
	 * before that point is dropped.
	 */
	private void setup() {
		cancelSync = false;
	
	}
	
	/**
	 * Finds the subscription named lastSubscription in allSubSets, where null matches the CONFIG
	 * entry, and syncs only it from lastPhase and lastMsgNO in lastMode. Returns -1 with no sets,
	 * -3 when nothing matches, -2 on cancel, otherwise the subscription's result after a final
	 * 1012 or 1013 event.
	 */
	public int resume() throws ISyncException {
		String func = "resume";
		diffConfigSubSets = null;
		int ret = 0;
		if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2) {
			traceln(func, "resume() lastSubscription " + lastSubscription);
		}
		setup();
		if (trace) traceln("DSYC350I: Synchronization resumed");
		// Takes the larger of the stored and current session numbers; the matching branch below
		// then sets lastSessNoSE directly.
		if (lastSessNoSE > sessNoSE) {
			sessNoSE = lastSessNoSE;
		}
		if (allSubSets.isEmpty()) {
			if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2) {
				traceln(func, "\t\tNothing to do");	
			}	
			return -1;
		}
		boolean matched = false;
		traceln(func, " # subsets "+ allSubSets.size());
		for (int ss = 0; ss < allSubSets.size(); ss++) {
			ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)allSubSets.elementAt(ss);
			String subSetName = subSet.getName();
			if (trace) traceln(func, "RESUME SUBSET " + subSetName);
			Vector subscriptions = SSS_getSubscriptions(subSet);
			if (subscriptions != null) {
				for (int s = 0; !matched && s < subscriptions.size(); s++) {
					ISyncSubscription sub = (ISyncSubscription)subscriptions.elementAt(s);
					String subName = sub.getName();
					if(trace)	traceln(func, "RESUME SUB "+subName);
					if (subName == null && lastSubscription == null ||
						subName != null && subName.equals(lastSubscription)) {
						matched = true;
						if(trace)	traceln("DSYC000I: resume on "+subName);
						ret = 0;
						try {	
							((ISSSet)subSet).setSyncMode(lastMode);	
							Vector copy = new Vector(1);
							copy.addElement(sub);
							sessNoSE = lastSessNoSE;
							notifyListener(1001, null, 1, null);
							boolean tablesChanged = false;
							// For mode 1 at phase 2 the listener is queried about the
							// subscription. The base notifyListenerQuery answers 1, so only a
							// trace follows, and tablesChanged stays false either way.
							if (lastMode == 1 && lastPhase == 2) {
								int rc = notifyListenerQuery(5003, subSetName, sub, 3);
								if (rc == 1) {
									if(ServletDebug.DEBUG && ServletDebug.LEVEL > 3){
										traceln(func, "JavaCommon subsTarg "+sub.getSubscriptionDir());
									}
								}
							}
							resuming = true;
							ret = syncSubscriptions(subSet, copy, lastMode, lastPhase, lastMsgNO, tablesChanged);
							// Here 496 ends the resume with an exception after dropping the
							// session cookie, whereas syncSubSets retries the whole set.
							if (ret == 496) {
								sessionId = null;
								throw new ISyncException(1);
							}
							resuming = false;
							resumed = true;
							// GOTO_NEXT_SUBSCRIPTIONSET stops the search; ret keeps that value, so
							// the final event reports failure.
							if (ret == GOTO_NEXT_SUBSCRIPTIONSET) {
								if(trace){
									traceln(func, "Skip to next subscription set");
								}
								break; //out of sub search
							}
							if (ret == -2)  {
								//canceled
								return -2;
							}
						} catch (ISyncException se)	 { 
							throw se;
						} catch	(Exception e) {		
							throw new ISyncException(e.getMessage());	
						} finally {
							// resuming is cleared on every exit from the block, including
							// exceptions.
							resuming = false;
						}
					}
					if (matched) break;
				}
				if (matched) break;
			}
			else	traceln(func, "No subscriptions");
		}
		if (!matched)  {
			traceln(func, "resume returns NOT_FOUND");
			return -3;
		}
		if (ret == 0) {
			progress = 100;
			notifyListener(1012, null, 1, null, 100);
		} else {
			progress = 100;
			notifyListener(1013, null, 1, null, 100);
		}
		return ret;
	}

	/**
	 * Counts the subscriptions in enabled sets and subtracts one, which removes the CONFIG entry
	 * from the count when it is in the vector. Example: CONFIG with one entry plus a set of three
	 * gives 3. A set whose isEnabled throws is still counted, and an empty vector gives -1.
	 */
	private int countSubscriptions(Vector subSets) {
		int t = 0;
		for (int ss = 0; subSets != null && ss < subSets.size(); ss++) {
			ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)subSets.elementAt(ss);
			try {
				if (!subSet.isEnabled()) continue;
			} catch (ISyncException ignore) {
			}
			Vector subs = SSS_getSubscriptions(subSet);
			if (subs == null) continue;
			t += subs.size();
		}
		return t - 1;
	}	
	/**
	 * Applies the server's trace properties to globalStateFlags. A non-null collect value clears
	 * bits 0 and 1 and then sets bit 0 for "always" or bit 1 for "error", so anything else means
	 * never. An upload of yes, true or 1 sets bit 2, another non-null value leaves it, and null
	 * clears it. pruneCount resets to the default before a numeric prune value replaces it.
	 */
	private void setGlobalStateFlags(String collect, String up, String prune) {
		if (collect != null) {
			globalStateFlags &= ~0x03;
			if (collect.equalsIgnoreCase("always")) globalStateFlags |= 0x01;
			else if (collect.equalsIgnoreCase("error")) globalStateFlags |= 0x02;
		}
		if (up != null) {
			if (up.equalsIgnoreCase("yes") || up.equalsIgnoreCase("true") ||
				up.equals("1")) {
				globalStateFlags |= 0x04;
			}
		} else {
			globalStateFlags &= ~0x04;
		}
        pruneCount = DEFAULT_PRUNE_COUNT;
		try {
	        if (prune != null) pruneCount = Integer.parseInt(prune);
		} catch (Exception e) {
	        traceln("setGlobalStateFlags", "Failed to parse "+prune + e.toString());
		} 
	}

	/**
	 * Runs syncSubSets with timing, and posts the performance callbacks whether it succeeds or
	 * throws. For device codes other than "775" it then uploads traces and statistics according to
	 * globalStateFlags. Any set left with status -1 turns the result into -1. It ends with event
	 * 1012 on success or 1013 otherwise, except that a cancel (-2) returns without a final event.
	 */
	private int sync(Vector iSyncSubscriptionSets)  throws ISyncException, Exception {

		String func = "sync";
		Vector subSets = iSyncSubscriptionSets;
		long syncStart = System.currentTimeMillis();
		notifyListener(1001, null, 1, null, 0);
		syncOpID++;
		// -1 remains when syncSubSets throws, and the finally block uses it to decide an on-error
		// trace upload.
		int ret = -1;	//in case of exception
		try {
			ret = syncSubSets(subSets);
			endPerformanceCallbacks(syncStart, ret);
		} catch (ISyncException se) {
			ret = -1;
			endPerformanceCallbacks(syncStart, -1);
			throw se;
		} catch (Throwable t) {
			ret = -1;
			endPerformanceCallbacks(syncStart, -1);
			traceln(func, " Throwable in sync Vector "+t.toString());
			traceException(func, t);
			throw new ISyncException(t.toString());
		} finally {
			// A trace upload runs when collect mode is always (bit 0), or on error (bit 1) with a
			// non-zero result. Example: collect "error" with ret -1 uploads, and with ret 0 it
			// does not.
			if(!deviceName.equals("775")){
				// Check condition to see if we upload the trace to the server
			    if ( ((globalStateFlags & 0x01) == 0x01) || (ret != 0 && (globalStateFlags & 0x02) == 0x02)) {
			    	uploadTrace(syncOpID, user, deviceId);
			    }
			   	propogateUploadStats();			    
			    if ((globalStateFlags & 0x04) == 0x04) {
			        try {
						propogateUploadTrace();
					} catch (Exception sqle) {
						traceln(func, "Propogate failed");
						traceException(func, sqle);
					}
			    }
			}
		}
	
		if(ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3){
			long end = System.currentTimeMillis();
			traceln(func, "PERF_TOTAL: Time to sync() (millis) "+(end-syncStart));
		}
		if (ret == -2) return -2;
		// Scans allSubSets rather than the vector passed in, so any set marked -1 fails the run.
		for (int ss = 0; ss < allSubSets.size(); ss++) {
			ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)allSubSets.elementAt(ss);
			int subSetSSStatus = ((ISSSet)subSet).getStatus();
			if (subSetSSStatus == -1) ret = -1;
		}
		if (ret == 0) {
			progress = 100;
			notifyListener(1012, null, 1, null, 100);
		} else {
			progress = 100;
			notifyListener(1013, null, 1, null, 100);
		}
		if(ServletDebug.DEBUG && ServletDebug.LEVEL > 3){
			traceln(func, "sync(Vector subs) done");
		}
		return ret;
	}

    /**
            For each enabled subscription set, sync all subscriptions.
            @param subSets Vector of ISyncSubscriptionSet
            @exception ISyncException, Exception
    */
    private int syncSubSets(Vector subSets) throws ISyncException, Exception
    {
        // Walks the sets in order; disabled sets only log statistics. An enabled set is announced
        // with command -10, synced, closed with command 102 and then, unless it was skipped,
        // marked synced and written to the config store. A 496 retries the same set with a new
        // session, while cancel and the CONFIG_ONLY flag stop the walk. The session number and
        // device id are written as commands at the end.
        String func = "syncSubSets";
        int ret = 0;

        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln(
                func,
                " ==== size " + subSets.size());

        numberOfMessages = 0;

        setup();

        isFirstSubscription = true;
        int ss  = 0;
        progress = 0;
        phaseCount = 0;
        // Progress total computed up front; syncSubscriptions recomputes it from allSubSets for
        // each subscription.
        maxSubscriptions = countSubscriptions(subSets);

        while (subSets != null && ss < subSets.size())
        {
            ISyncSubscriptionSet subSet =
                ((ISyncSubscriptionSet) subSets.elementAt(ss));


            int subSetSyncMode = ((ISSSet)subSet).getSyncMode();

            Vector subs = SSS_getSubscriptions(subSet);

            // isEnabled can throw ISyncException here, which leaves this method and the run.
            if (subSet.isEnabled() == false)
            {
                if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3)
                    traceln(
                        "syncSubSets",
                        "\tDISABLED subscription set " + subSet.getName());

                log_disabled_stats((ISSSet) subSet, subSetSyncMode, subs);
                ss++;
            }
            else
            {
                String subSetName = subSet.getName();
                lastSubSetName = subSetName;

                // Send subscription set name to listener
                ((ISSSet)subSet).setStatus(1);

                notifyListener(1007, subSetName, 1,null);

                writeCmd((byte) -10, subSetName);

                if (trace)
                {
                    traceln("DSYC353I: Synchronizing " + subSetName);
                    String x = "DSYC000I: ss_id=";
                    String ss_id = ((ISSSet)subSet).getId();
                    if (ss_id == null)
                        x += "configjob";
                    else
                        x += ss_id;
                    x += ";" + ((ISSSet)subSet).getName() + ";";
                    if (subSetSyncMode == ISSSet.MODE_REFRESH)
                        x += "mode=R";
                    else
                    	x += "mode=S";
                    traceln(x);
                }

                //Synchronize the subscriptions in this subscription set
                if (subSetSyncMode == ISSSet.MODE_SYNCHRONIZE && lastSubscriptionSB == null)
                    lastSubscriptionSB = findLastSubscription(subSets);

                ret =
                    syncSubscriptions(subSet, subs, subSetSyncMode);

                // Server asked to restart: retry the same subscription set
                if (ret == 496)
                {
                    // continue without ss++, so the same set index is tried again; the device id
                    // was cleared, so the next attempt starts with a connect request.
                    sessionId = null;
                    continue;
                }

                // A cancel request noticed after the set finishes turns whatever result it had
                // into -2.
                if (cancelSync)
                {
                    closeConn();
                    cancel("syncSubSets");
                    ret = -2;
                }

                if (ret == -2)
                {
                    ((ISSSet)subSet).setStatus(-2);

                    notifyListener(
                        1010,
                        subSetName,
                        1,
                        null,
                        progress);

                    break;
                }

                int subSetStatus = ((ISSSet)subSet).getStatus();
                // Status 1 was set when the set started, and a failed subscription sets it to -1,
                // so success needs both ret 0 and the unchanged status.
                if (ret == 0 && subSetStatus == 1)
                {
                    ((ISSSet)subSet).setStatus(0);

                   notifyListener(
                        1011, subSetName, 1, null, progress);
                }
                else
                {
                    if (trace)
                            traceln("DSYC354I: Synchronization of " + subSetName + " failed");

                    notifyListener(
                        1009, subSetName, 1,null);

                    ((ISSSet)subSet).setStatus(-1);
                }

                writeCmd((byte) 102);

                // After a refreshed CONFIG set, look up the last subscription again
           if (subSetSyncMode == ISSSet.MODE_REFRESH && ((ISSSet)subSet).getName().equals("CONFIG"))
                    lastSubscriptionSB = findLastSubscription(subSets);

                // Flag 0x20 on a filter set marks a config-only run; the walk stops before this
                // set is marked synced or written.
                if (subSet instanceof FilterSSSet)
                {
                    byte flags = ((FilterSSSet)subSet).getFlags();
                    if ((flags & 0x20) != 0)
                    {
                        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3)
                            traceln(func, " +===== CONFIG_ONLY, done");
                        break;
                    }
                }
                // A skipped set is neither marked synced nor written to the config store. ret
                // keeps the skip value unless a later set overwrites it.
                if (ret == GOTO_NEXT_SUBSCRIPTIONSET)
                {
                    traceln(func, "Skip to next subscription set");
                    ss++;
                    continue;
                }

             	// Mark the subscription set as synchronized
            	SSS_setSyncState(subSet, true, 1);

            	writeConfigDB();

                ss++;
            }
        }
        //make sure to write session number
        try
        {
	        // Reached even after a cancel break, so the stored session number and device id stay
	        // current.
	        writeCmd((byte) -29, sessNoSE);
	        if (deviceId != null)
	        {
		        writeCmd((byte) -33, deviceId);
	        }
		} catch (IOException ioe) {
		
			throw ioe;
		}

        if (ret == -2) return -2;
        // Only the last set's result decides the return value: a skip from it gives -1, and
        // anything other than -2 gives 0. Failures of individual sets are carried in their status
        // instead.
        if (ret == GOTO_NEXT_SUBSCRIPTIONSET) return -1; // quit subscription set
        return 0;
    }

    /**
     * Logs each subscription of a disabled set with start and end both -1, so the recorded time is
     * 0, without a listener event and with status 0.
     */
    private void log_disabled_stats(
        ISSSet subSet,
        int subSetSyncMode,
        Vector subs)
    {

        for (int s = 0; s < subs.size(); s++)
        {
            ISyncSubscription sub = ((ISyncSubscription) subs.elementAt(s));
            if (sub != null)
            {
                int subSyncMode = sub.getSyncMode();
                infoStatistics(
                    subSet,
                    sub,
                    -1,
                    "[",
                    subSetSyncMode,
                    subSyncMode,
                    -1,
                    false,
                    0, 0);
            }
        }
    }

    /**
     * Scans enabled sets from the end and returns the id of the last non-null subscription in the
     * first set that has one; null if no set has any.
     */
    private String findLastSubscription(Vector subSets)
    {
        String lastSubSB = null;
        ISyncSubscription sub = null;
        ISSSet subSet = null;

        for (int ss = subSets.size() - 1; subSets != null && ss >= 0; ss--)
        {
            subSet = (ISSSet) subSets.elementAt(ss);
            if (subSet.isEnabled())
            {
                Vector subs = subSet.getSubscriptions();
                if (subs != null)
                {
                    for (int s = 0; s < subs.size(); s++)
                    {
                        sub = ((ISyncSubscription) subs.elementAt(s));
                        if (sub != null)
                        {
                                lastSubSB = sub.getId();
                        }
                    }
                    if (lastSubSB != null)
                        return lastSubSB;
                }
            }
        }

        return lastSubSB;
    }

    /**
     * Normal path without resume: starts at phase 1, message 1, with no new client changes.
     */
    private int syncSubscriptions(
        ISyncSubscriptionSet subSet,
        Vector subs,
        int subSetSyncMode)
        throws ISyncException, Exception
   {
        return syncSubscriptions(
            subSet,
            subs,
            subSetSyncMode,
            1,
            1,
            false);
    }

    /**
     * Synchronize a set of subscriptions. For each subscription in the set,
     * synchronization runs through up to three phases, retrying requests and
     * reporting errors to the listener as needed.
     * 
     * @param _subSet
     *                Subscription set to synchronize
     * @param subs
     *                Vector of subscriptions to synchronize.
     * @param subSetSyncMode
     *                Subscription set sync mode for the subscription set.
     * @param resumePhase
     * @param resumeMsgNO
     * @return 0 normal, -1 or -858 completed with errors, IOException if bad
     *         news
     */
    private int syncSubscriptions(ISyncSubscriptionSet _subSet, Vector subs, int subSetSyncMode, int resumePhase,
        int resumeMsgNO, boolean hasNewClientChanges) throws ISyncException, Exception {
        // For each subscription: query the listener, connect with phase 7 if no device id is
        // known, then run phases from resumePhase to 3. Each phase persists resume info, opens a
        // store batch, loops syncRequest until a final code, handles errors, and closes the batch.
        // Afterwards the session number goes up and statistics are logged; once all subscriptions
        // finish, the persisted resume info is cleared.
        String func = "syncSubscriptions";
        ISSSet subSet = (ISSSet) _subSet;
        String subSetName = subSet.getName();
        beginNewSync();
        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
            traceln(func, "syncSubscriptions phase " + resumePhase + " msgNO " + resumeMsgNO);
            for (int s = 0; s < subs.size(); ++s) {
                ISyncSubscription subscription = (ISyncSubscription) subs.elementAt(s);
                if (subscription != null) {
                    traceln(func, "sub # " + s + " " + subscription.getName());
                }
            }
        }
        tableHashtable.clear();
        fileHashtable.clear();
        // During a resume with file-style tables (0x20) the subclass finishes work for the first
        // subscription. A resumeMsgNO of -1 means that completed it and no requests are needed.
        if (resuming && (globalStateFlags & 0x20) != 0) {
            ISyncSubscription sub = (ISyncSubscription) subs.elementAt(0);
            try {
                performResumeTasks(subSetName, sub, resumeMsgNO);
            } catch (Exception e1) {
                // abort the whole sync
                throw new ISyncException(e1.toString());
            }
            if (resumeMsgNO == -1) {
                return 0;
            }
        }
        for (int s = 0; s < subs.size(); ++s) {

            long subscriptionStart = 0;
            perSubscriptionReceived = 0;
            perSubscriptionSent = 0;
            perSubscriptionSendTime = 0;
            perSubscriptionApplyTime = 0;
            perSubscriptionReceiveTime = 0;
            perSubscriptionBuildTime = 0;
            perSubDatabaseTime = 0;
            String perPhaseMsgs = "[";
            perSubSentRowCount = perPhaseMsgs;
            perSubReceivedRowCount = null;
            subscriptionStart = System.currentTimeMillis();
            gotConfig = false;
            gotDifferentialConfig = false;
            ISyncSubscription subscription = (ISyncSubscription) subs.elementAt(s);
            int subSyncMode = subscription.getSyncMode();
            String subName = subscription.getName();
            int subType = subscription.getSubsType();
            // Subscriptions of type 100 are left out of listener queries and progress counting,
            // here and in the phaseCount update below.
            if (subType != 100) {
                int rc = notifyListenerQuery(5003, subSetName, subscription, 3);
                if (rc == 1 && ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
                    traceln(func, "JavaCommon subsTarg " + subscription.getSubscriptionDir());
                }
                maxSubscriptions = countSubscriptions(allSubSets);
                if (resuming || resumed) {
                    // A resumed run syncs one more subscription than countSubscriptions reports.
                    ++maxSubscriptions;
                }
                if (maxSubscriptions > 0) {
                    // Example: phaseCount 3 with maxSubscriptions 2 gives 3*100/4 = 75 percent.
                    progress = (phaseCount * 100) / (maxSubscriptions * 2);
                }
            }
            ++totalSubscriptions;

            if (trace) {
                String x = "DSYC000I: id=" + subscription.getId() + ";subs=" + subName + ";";
                if (subSyncMode == ISSSet.MODE_REFRESH) {
                    x = x + "mode=R;";
                } else {
                    x = x + "mode=S;";
                }

                if (subscription instanceof FileSubscription) {
                    x += "st=F;";
                } else {
                    x += "st=J;";
                }
                x += "op=" + subscription.getSubscriptionType() + ";tdir=" + getTargetDir() + ";MibEnum=" + codepage;
                String subsTarg = subscription.getSubscriptionDir();
                if (subsTarg != null) {
                    x += ";SubsTargetDir=" + subsTarg;
                }
                if (subscription.flagIsSet(64)) {
                    x += ";sync=true";
                } else {
                    x += ";sync=false";
                }
                traceln(x);
            }
            if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
                traceln(func, "\t\t\t>>> adap " + subscription.getAdapterName() + " targ "
                    + subscription.getTarget() + " id " + subscription.getId());
            }
            String errName = subName;
            // config db has null subscription name
            if (subName == null) {
                errName = "CONFIG";
            }
            lastSubscriptionName = errName;
            setPerfProperty(subscription, "isync.subscription.name", lastSubscriptionName);
            if (trace) {
                if (subName == null) {
                    traceln("DSYC356I: Syncing subscription...");
                } else {
                    traceln("DSYC356I: Syncing subscription... " + subName);
                }
            }
            String subsSB = subscription.getId();
            String targetName = subscription.getTarget();
            String adapterAD = subscription.getAdapterName();
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
                traceln(func, "\t\tsubsSB " + subsSB + " name " + subName);
            }
            int httpRes_More = 0;
            // A null name marks the CONFIG entry, whose reply readInputStream parses as
            // configuration.
            if (subName == null) {
                readConfig = true;
            } else {
                readConfig = false;
            }

            // first request connects
            if (deviceId == null) {
                // No device id while the image flag (0x08) is set is refused with code 317 instead
                // of registering the device.
                if ((globalStateFlags & 8) == 8) {
                    throw new ISyncException(317);
                }
                // Phase 7 registers the device. checkResponseCode picks up the new id from the
                // MDSS_DEVICEID header and clears baseUrl, so later URLs carry it.
                httpRes_More = syncRequest(adapterAD, targetName, subsSB, null, 7, // connect
                    false);
                if (httpRes_More == -2) {
                    return doCancel(subSet, subscription, subSetSyncMode, subSyncMode);
                }
                if (automationEvents) {
                    notifyListener(8006, subSetName, subscription, 1, null, progress);
                }
                switch (httpRes_More) {
                    case 0:
                        // proceed to next step
                        break;
                    case HTTP_NOT_FOUND:
                        String msg = "404: Servlet Not Found";
                        if (trace) {
                            traceln("DSYC418E: " + msg);
                        }
                        notifyListener(612, msg, 5, null);
                        throw new ISyncException(612);
                    case HTTP_ERROR_UNKNOWN_USER:
                        writeError(httpRes_More, "Error: Unknown user");
                        return -1;
                    case HTTP_ERROR_USER_ALREADY_REG:
                        writeError(httpRes_More, "Error: User already registered");
                        return -1;
                    case HTTP_SERVICE_MDSS_ERROR:
                        writeError(httpRes_More, "Service MDSS Error");
                        return -1;
                    default:
                        // Other codes, such as a 401 that survived the retry, are only traced, and
                        // the phases still start.
                        traceln(func, "Unknown device Rescode " + httpRes_More);
                        break;
                }
                // After a fresh registration the new device id is persisted at once, unless a
                // backup id is pending; in that case a successful phase 1 persists it.
                if (backUpDeviceId == null) {
                    persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
                }
            }
            // msgNO starts from resumeMsgNO. Phase 3 resets the local resume values to 1, so later
            // subscriptions in this call start at message 1.
            msgNO = resumeMsgNO;
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5) {
                traceln(func, " Start with phase " + resumePhase + " msgNO " + msgNO);
            }
            if (trace) {
                traceln("DSYC000I: subscription:begin");
            }

            for (int phase = resumePhase; phase <= 3; phase++) {
                if (maxSubscriptions > 0) {
                    progress = (phaseCount * 100) / (maxSubscriptions * 2);
                }

                int endSubRc = 0;

                // nothing left to do for the remaining phases
                if (httpRes_More == HTTP_NO_CONTENT) {
                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
                        traceln(func, "@@@@@@@@@@@@@@  no need for phase2,3");
                    }
                    // The subscription is logged with status 204 before the remaining phases are
                    // skipped, except for device code "775".
                    if (!deviceName.equals("775")) {
                        log_subs_stats(subSet, syncOpID, user, deviceId, subscription, (Hashtable) null, subSyncMode,
                            HTTP_NO_CONTENT, 0);
                    }
                    break;
                }

                try {
                    // Persisted before each phase so an interrupted run can restart at this phase
                    // and message.
                    persistSyncInfo(subName, phase, subSyncMode, msgNO, sessNoSE);
                    if (phase > 1) {
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 20) {
                            if (subscription != null) {
                                traceln(func, "WAIT: lastSubSetName " + subSetName + " sub.getName "
                                    + subscription.getName());
                            }
                        }
                        // prev phase is complete so update waiting
                        notifyListener(1004, subSetName, subscription, 1, null, progress);
                    }
                    beginSubscriptionSetSync(subscription, phase, HTTP_OK);
                    notifyListener(1008, subSetName, subscription, 1, null, progress);
                    if (automationEvents) {
                        int event;
                        if (phase == 1) {
                            event = 8001;
                        } else if (phase == 2) {
                            event = 8002;
                        } else {
                            event = 8003;
                        }
                        notifyListener(event, subSetName, subscription, 1, null, progress);
                    }
                    httpRes_More = 0;

                    // retryCnt counts consecutive retryable replies; a reply of 1 (more data) or
                    // 200 resets it to zero.
                    int retryCnt = 0;
                    long requestStart = System.currentTimeMillis();
                    for (;;) {
                        // 1 means more messages belong to this phase: the message number advances
                        // and is persisted before the next request.
                        if (httpRes_More == 1) {
                            msgNO++;
                            persistSyncInfo(subName, phase, subSyncMode, msgNO, sessNoSE);
                        }

                        if (httpRes_More == 1 || httpRes_More == HTTP_OK) {
                            retryCnt = 0;
                        }
                        httpRes_More = syncRequest(adapterAD, targetName, subsSB, subscription, phase,
                            hasNewClientChanges);

                        if (httpRes_More == RTN_SUBSCRIPTION_SYNC_FALSE) {
                            break;
                        }

                        if (httpRes_More == GOTO_NEXT_SUBSCRIPTIONSET) {
                            return httpRes_More;
                        }
                        if (httpRes_More == -2 || cancelSync) {
                            return (doCancel(subSet, subscription, subSetSyncMode, subSyncMode));
                        }

                        // have a backup deviceid
                        if (backUpDeviceId != null
                            && (phase == 1 && (httpRes_More == HTTP_OK || httpRes_More == 0))) {
                            backUpDeviceId = null;
                            // request succeeded - persist the current session
                            persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
                        }

                        // In phase 2 each intermediate reply (1) closes the current store batch
                        // and opens the next, so every message's rows go into their own batch.
                        if (phase == 2 && httpRes_More == 1) {
                            // end the current batch and begin the next one
                            endSubRc = endSubscriptionSetSync(subscription, httpRes_More, phase);
                            if (endSubRc != 0) {
                                subSet.setStatus(-1);
                            }
                            beginSubscriptionSetSync(subscription, phase, httpRes_More);
                        }

                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
                            traceln(func, "\t\t##### syncReq ret " + httpRes_More);
                            traceln(func, "retryCnt " + retryCnt);
                        }
                        // The pause happens before the result is handled below, where 403 counts
                        // as a retry.
                        if (httpRes_More == HTTP_NOT_QUITE_READY) {
                            // wait a little for the server to process the
                            // subscription
                            Thread.sleep(3 * 1000);
                        } else if (httpRes_More == HTTP_SERVER_TIMEOUT) {
                            // server is slow, let user cancel
                            // or app has retry period
                            String strRetryInterval = serviceProps != null ? serviceProps.getProperty("isync.retryinterval") : null;
                            int retryInterval = DEFAULT_RETRY_INTERVAL; // default
                            if (strRetryInterval != null) {
                                try {
                                    retryInterval = Integer.parseInt(strRetryInterval);
                                } catch (NumberFormatException nfe) {
                                    traceln(func, "Bad isync.retryinterval value " + strRetryInterval);
                                }
                            }
                            // Example: isync.retryinterval=5 waits 5000 ms between requests.
                            retryInterval = retryInterval * 1000; // to millis
                            if (cancelSync) {
                                // user pressed cancel but still waiting on
                                // server
                                cancel(func);
                                return -2;
                            }
                            long now = System.currentTimeMillis();
                            long timespent = now - requestStart;
                            // do not sleep past the timeout
                            long sleepyTime = retryInterval;
                            // Example: timeout 60000 with 55000 ms already spent and a 10000 ms
                            // interval sleeps only 5000 ms.
                            if (timeout > -1 && sleepyTime > timeout - timespent) {
                                sleepyTime = timeout - timespent;
                            }
                            if (sleepyTime > 0) {
                                Thread.sleep(sleepyTime);
                            }
                            now = System.currentTimeMillis();
                            timespent = now - requestStart;
                            // Past the timeout the listener decides: 2 cancels, 3 restarts the
                            // wait from now, and anything else, including the base answer 1,
                            // counts as a retry. Before the timeout the loop asks again without
                            // counting a retry.
                            if (timeout > -1 && timespent > timeout) {
                                int rep = notifyListenerQuery(4616, subSetName, subscription, 4);
                                if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) {
                                    traceln(func, "SERVER_TIMEOUT retry resp " + rep);
                                }
                                if (rep == 2) {
                                    return (doCancel(subSet, subscription, subSetSyncMode, subSyncMode));
                                } else if (rep == 3) {
                                    requestStart = System.currentTimeMillis();
                                    continue;
                                }
                                // otherwise count this as a retry
                            } else {
                                // not timed out yet, retry at once
                                continue;
                            }
                        }

                        if (httpRes_More == HTTP_UNAUTHORIZED
                            || httpRes_More == HTTP_NOT_QUITE_READY
                            || httpRes_More == HTTP_PROTO_SERVER_BLOCKED
                            || httpRes_More == HTTP_SERVER_TIMEOUT
                            || httpRes_More == HTTP_PROTO_SUB_BLOCKED) {
                            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
                                traceln(func, "ret " + httpRes_More + " retry " + retryCnt);
                            }
                            // Example: two 401 replies in a row bring retryCnt to 2, the loop ends
                            // with 401, and the failure handling below throws 304.
                            ++retryCnt;
                        }
                        // Only 401, 403, 495, 493, 408 and 1 keep the loop going. Any other code,
                        // including 200 and 0, ends it.
                        if (retryCnt >= 2
                            || !(httpRes_More == HTTP_UNAUTHORIZED
                                || httpRes_More == HTTP_NOT_QUITE_READY
                                || httpRes_More == HTTP_PROTO_SERVER_BLOCKED
                                || httpRes_More == HTTP_PROTO_SUB_BLOCKED
                                || httpRes_More == HTTP_SERVER_TIMEOUT || httpRes_More == 1)) {
                            break;
                        }
                    }

                    // A 496 switch to the backup id is passed up so syncSubSets retries the whole
                    // set.
                    if (httpRes_More == 496) {
                        traceln(func, "User Requested backup");
                        return 496;
                    }

                    // no more to do
                    if (httpRes_More == RTN_SUBSCRIPTION_SYNC_FALSE) {
                        break;
                    }
                    // check return value - if not "OK" then quit
                    if (httpRes_More > 200 && httpRes_More != 204) {
                        // errors
                        subSet.setStatus(-1);
                        // Only subscriptions that are not file subscriptions abort their store
                        // batch here.
                        if (!(subscription instanceof FileSubscription)) {
                            abortSubscriptionSetSync();
                        }
                        if (httpRes_More == HTTP_UNAUTHORIZED) {
                            String msg = "DSYC304E: Authentication failed - synchronization aborted.";
                            writeError(httpRes_More, msg);
                            throw new ISyncException(304);
                        }

                        if (httpRes_More == HTTP_SUBSCRIPTION_ALTERED) {
                            traceln("DSYC316E: Definition of subscription altered " + subName);
                            writeError(httpRes_More, "DSYC316E: Definition of subscription altered " + subName);
                            return -1;
                        }
                        if (httpRes_More == HTTP_PROTO_PARSE_ERROR) {
                            writeError(httpRes_More, "DSYI412E: Unexpected message format");
                            return -1;
                        }
                        if (httpRes_More == HTTP_PROTO_SUB_BLOCKED) {
                            traceln("DSYC312E: Subscription not available " + subName);
                            writeError(httpRes_More, "DSYC312E: Subscription not available  " + subName);
                            return GOTO_NEXT_SUBSCRIPTIONSET;
                        }
                        if (httpRes_More == HTTP_PROTO_INVALID_SUBSID) {
                            return GOTO_NEXT_SUBSCRIPTIONSET;
                        }
                        if (httpRes_More == HTTP_SERVER_TIMEOUT) {
                            writeError(httpRes_More, "Server timed out");
                            return GOTO_NEXT_SUBSCRIPTIONSET;
                        }
                        // The remaining codes from 493 to 499, such as 489's neighbors 495, 498 or
                        // 499 when they reach here, end the subscription with -1. Other failures
                        // such as 500 throw and fail the whole run.
                        if (httpRes_More > 492 && httpRes_More < 500) { // general
                            return -1;
                        }
                        Exception e = new Exception("Communication failed");
                        if (trace) {
                            traceln("DSYC354I: Synchronization of " + subSetName + " failed");
                        }
                        notifyListener(1009, subName, 1, e);
                        throw e;
                    }
                    // -2 can come from a cancel noticed by checkResponseCode or readInputStream.
                    if (httpRes_More == -2) {
                        if (!(subscription instanceof FileSubscription)) {
                            abortSubscriptionSetSync();
                        }
                        return doCancel(subSet, subscription, subSetSyncMode, subSyncMode);
                    }

                    // Returns non-zero when the store could not complete the batch; the set is
                    // then marked failed but the phases continue.
                    endSubRc = endSubscriptionSetSync(subscription, httpRes_More, phase);

                    // After the confirming phase 3, sync flag 64 is cleared. The next
                    // synchronize-mode run with no local rows then ends early with
                    // RTN_SUBSCRIPTION_SYNC_FALSE.
                    if (phase == 3) {
                        subscription.clearFlag(64);
                    }

                    if (endSubRc != 0) {
                        subSet.setStatus(-1);
                    }
                } catch (IOException ioe) {
                    // The three handlers log failure statistics, send event 1013 and abort the
                    // batch before rethrowing. The IO and generic paths skip the abort for file
                    // subscriptions.
                    infoStatistics(subSet, subscription, 0, "[", subSetSyncMode, subSyncMode, 0, false,
                        699, -1);
                    if (ServletDebug.DEBUG) {
                        traceln(func, "JavaComISync.sync() IOException " + ioe.toString());
                    }
                    traceException(func, ioe);
                    notifyListener(1013, subSetName, subscription, 1, ioe,
                        progress);
                    if (!(subscription instanceof FileSubscription)) {
                        abortSubscriptionSetSync();
                    }
                    throw new ISyncException("IO failure : " + errName + ": " + ioe.getMessage());
                } catch (ISyncException se) {
                    infoStatistics(subSet, subscription, 0, "[", subSetSyncMode, subSyncMode, 0, false, se.getCode(),
                        -1);
                    traceln(func, "JavaComISync.sync() ISyncException " + se.toString());
                    traceException(func, se);
                    abortSubscriptionSetSync();
                    notifyListener(1013, subSetName, subscription, 1, se,
                        progress);
                    int userRet = notifyListener(5002, subSetName, subscription,
                        3, se, progress);
                    // Answering 3 to event 5002 also sets the cancel flag before the exception
                    // leaves.
                    if (userRet == 3) {
                        cancelSync();
                    }
                    throw se;
                } catch (Exception e) {
                    infoStatistics(subSet, subscription, 0, "[", subSetSyncMode, subSyncMode, 0, false,
                        1013, -1);
                    if (trace) {
                        traceln("DSYC000I: sync() Exception " + e.toString());
                    }
                    traceException(func, e);
                    notifyListener(1013, subSetName, subscription, 1, e,
                        progress);
                    if (!(subscription instanceof FileSubscription)) {
                        abortSubscriptionSetSync();
                    }
                    throw new Exception("Exception : " + errName + ": " + e.getMessage());
                }
                // outbound rows were acknowledged, mark them sent
                if (phase == 1 && httpRes_More != 1) {
                    if (!(subscription instanceof FileSubscription)) {
                        markRowsSent(subscription);
                        if (!isLastMsg) {
                            String adName = subscription.getAdapterName();
                            if (adName == null) {
                                // Phase 0 plus the loop's increment repeats phase 1, so the rows
                                // that did not fit go out in another phase 1 round.
                                phase = 0; // force another cycle
                            }
                        }
                    }
                } else if (readConfig && phase == 2 && httpRes_More != 1) {
                    // The first server group id reported is adopted. A later reply naming a
                    // different group aborts with code 15.
                    if (serverGroupId == null) {
                        serverGroupId = readServerGroupId; // use server
                        // group id
                        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 40) {
                            traceln(func, "got new grpid " + serverGroupId);
                        }
                    } else if (readServerGroupId != null && !serverGroupId.equals(readServerGroupId)) {
                        throw new ISyncException(15,
                            "Syncing to wrong Server Group " + readServerGroupId);
                    }

                    try {

                        // A full config read sends every set back, while a differential one sends
                        // only the changed sets.
                        if (gotConfig) {
                            sendConfigDB(allSubSets, subSetSyncMode);
                        } else if (gotDifferentialConfig) {
                            sendConfigDB(diffConfigSubSets, subSetSyncMode);
                        }
                    } catch (IOException ioe) {
                        traceln(func, " sendConfigDB failed " + ioe.toString());
                        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 8) {
                            if (log != null) {
                                traceException(func, ioe);
                            }
                        }
                        throw new IOException("IOerr sendConfig : " + ioe.getMessage());
                    }
                } else if (phase == 3) {
                    if (trace) {
                        traceln("DSYC000I: confirm...");
                    }
                    // Affects only later subscriptions in this call: their phases start at 1 with
                    // message 1.
                    resumePhase = 1; // for next subscription
                    resumeMsgNO = 1;
                }
                // Fault injection after the request, driven by the fields resumeTest fills.
                if (subName != null && dieOnSubscription != null && dieOnSubscription.equals(subName)
                    && phase == dieOnPhase && !dieBeforeRequest) {
                    // do it after the request
                    traceln(func, "die SE  " + sessNoSE);
                    throw new ISyncException("Fake POST Failure on " + subName + " phase " + phase + " SE " + sessNoSE);
                }

                // did msgs to POST and received response so bump messageNO
                if (phase > 1) {
                    // With one message per phase, three phases build "[1,1,1"; infoStatistics adds
                    // the closing bracket.
                    perPhaseMsgs += ",";
                }
                perPhaseMsgs += msgNO;
                // Rows still pending keep the message number running into the next phase;
                // otherwise numbering restarts.
                if (!isLastMsg) {
                    msgNO++;
                } else {
                    // last message to update - next phase starts over
                    msgNO = 1;
                }
                // Phases 1 and 2 each count as one of the maxSubscriptions*2 steps.
                if (phase != 3 && subType != 100) {
                    ++phaseCount;
                }
            }
            if (trace) {
                if (httpRes_More == RTN_SUBSCRIPTION_SYNC_FALSE) {
                    traceln("DSYC000I: subscription:sync=false");
                } else {
                    traceln("DSYC000I: subscription:end");
                }
            }

            // Each finished subscription uses up one session number.
            ++sessNoSE;
            long end = System.currentTimeMillis();
            if (ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3) {
                traceln(func, "PERF: Time (millis) to sync Subscription " + errName + " " + (end - subscriptionStart));
            }
            // Device code "10" skips the per-subscription statistics here.
            if (!deviceName.equals("10")) {
                int retCode = 0;
                if (httpRes_More == RTN_SUBSCRIPTION_SYNC_FALSE) {
                    retCode = httpRes_More;
                }
                infoStatistics(subSet, subscription, subscriptionStart, perPhaseMsgs, subSetSyncMode, subSyncMode,
                    end, true, 0, retCode);
            }
        }
        // all subscriptions completed
        clearPersistentSyncInfo();
        // Reached only when every subscription in the vector finished; the early returns above
        // leave the persisted resume info in place.
        return 0;
    }

	/**
	 * Logs cancellation statistics with status -2 and no listener event, then returns -2, the
	 * cancel code callers pass up.
	 */
	private int doCancel(ISSSet subSet, ISyncSubscription subscription, int subSetSyncMode, int subSyncMode ) {
		//send performance callback before cancellation
		infoStatistics(subSet, subscription, 0,"[",subSetSyncMode, subSyncMode, 0, false/*notify listener*/,0,-2);
		return -2;
	}

//	append performance histogram, log per subs stats and send callbacks to listeners
      private void infoStatistics(ISSSet subSet, ISyncSubscription subscription,long subscriptionStart,
    		                           String perPhaseMsgs, int subSetSyncMode, int subSyncMode,
                                     long end, boolean notify, int excEvtError, int status ){
  		// Fills tableHashtable or fileHashtable with the subscription's byte, time and message
  		// figures plus table or file details. With tracing and notify on, it sends them to the
  		// listener as event 1019. Except for device code "775", it hands them to log_subs_stats.
  		// It also raises totalTables or totalFiles.
  		final String func = "infoStatistics";
  		if (trace) traceln(func, subscription.getName());
		// append performance information
		setPerfProperty(subscription, "isync.statsType","substats");
		setPerfProperty(subscription, "isync.protocol.messages.bytes.sent",perSubscriptionSent);
		setPerfProperty(subscription, "isync.protocol.messages.bytes.received",perSubscriptionReceived);

		// Callers that pass 0 for both start and end, such as error and cancel paths, record a
		// time of 0.
		perSubscriptionTime = (end-subscriptionStart);
		setPerfProperty(subscription, "isync.protocol.messages.bytes.time",perSubscriptionTime);
		setPerfProperty(subscription, "isync.protocol.messages.number",perPhaseMsgs + "]");
		// file data
		if (subscription instanceof FileSubscription) {
			FileSubscription fileSub = (FileSubscription) subscription;
			totalFiles++;
			setPerfProperty(subscription, "isync.io.time", fileSub.getIOTime());
			setPerfProperty(subscription, "isync.protocol.messages.bytes.recv.time", fileSub.getIOTime());
			setPerfProperty(subscription, "isync.protocol.messages.bytes.send.time","0");
			setPerfProperty(subscription, "isync.subscription.objects.number",1);
			setPerfProperty(subscription, "isync.io.bytes.sent",
					"[" + fileSub.getBytesSent() + "]");
			setPerfProperty(subscription, "isync.io.bytes.received",
					"[" + fileSub.getBytesRead() + "]");


		} else {
			Vector tbls = subscription.getTableMetaDataVector();
			int sz = 0;
			String tableString = "[";
			if(tbls != null){
				sz = tbls.size();
				// Example: tables named A and B give the table string "['A','B']".
				perSubReceivedRowCount = "[";
				for (int t = 0; t < sz; ++t) {
					totalTables++;
					TableMetaData tab = (TableMetaData) tbls.elementAt(t);
					if (t > 0){
						tableString += ",";
					}
					tableString += "'"+ tab.getTableName() +"'";
					if (t > 0) {
						perSubReceivedRowCount += ",";
						if (subSetSyncMode == ISSSet.MODE_REFRESH) {
							perSubSentRowCount += ",";
						}
					}
					if (tab instanceof CSTableMetaData){
						// Received counts come only from CSTableMetaData tables. Two other tables
						// leave empty slots and give "[,]".
						perSubReceivedRowCount += ((CSTableMetaData)tab).getRowsReceived();
					}
					if (subSetSyncMode == ISSSet.MODE_REFRESH) {
						perSubSentRowCount += "0";
					}
				}
				perSubReceivedRowCount += "]";
			}
			tableString += "]";
			setPerfProperty(subscription, "isync.subscription.objects.number",sz);
			setPerfProperty(subscription, "isync.database.rows.tables",tableString);
			if (perSubReceivedRowCount != null){
				setPerfProperty(subscription, "isync.database.rows.received.number",perSubReceivedRowCount);
			}
			setPerfProperty(subscription, "isync.database.time",perSubDatabaseTime);
			setPerfProperty(subscription, "isync.database.rows.sent.number",perSubSentRowCount +"]");
			setPerfProperty(subscription, "isync.protocol.messages.bytes.send.time",perSubscriptionSendTime);
			setPerfProperty(subscription, "isync.protocol.messages.bytes.recv.time",perSubscriptionReceiveTime);
		}
		Object p;
		if (subscription instanceof FileSubscription) {
			p = fileHashtable;
		} else {
			p = tableHashtable;
		}
		// p is the same hash the setPerfProperty calls above wrote into.
		if (trace && notify) {
			notifyListener(1019, lastSubSetName, subscription,
					1,
					p, progress);
		}
		if (!this.deviceName.equals("775")) {
			log_subs_stats(subSet, this.syncOpID, this.user, this.deviceId, subscription, (Hashtable) p,
					subSyncMode, status, excEvtError);
		}
	}
	/**
	 * Routes a statistic to the file or table hash by subscription kind. The int and long
	 * overloads convert to decimal strings first.
	 */
	private void setPerfProperty(ISyncSubscription sub, String key, String val) {
		if (sub instanceof FileSubscription) {
			fileHashtable.put(key, val);
		} else {
			tableHashtable.put(key, val);
		}
	}

	private void setPerfProperty(ISyncSubscription sub, String key, int val) {
		String v = Integer.toString(val);
		setPerfProperty(sub, key, v);
	}
	private void setPerfProperty(ISyncSubscription sub, String key, long val) {
		String v = Long.toString(val);
		setPerfProperty(sub, key, v);
	}



/**
 *  notifies listeners and generates statistics for the entire sync
 */
	private void endPerformanceCallbacks(long start, int rtn_status) {
		// Records whole-run statistics. The status letter is S, F or C for 0, -1 or -2, and any
		// other code counts as S. It calls log_sync_stats except for device code "775" and fills
		// endHashtable, sending it as event 1019 when tracing.
		final long endSync = System.currentTimeMillis();
		totalSyncTime = endSync - start;

		String stat = "S";

        // Example: 3 tables and 1 file give objects type "[tables,files]" and number "[3,1]";
        // files alone give "[files]" and "[1]".
        if(rtn_status == -1)
		  stat ="F";
		 else if(rtn_status == -2)
		  stat = "C";
		if (!this.deviceName.equals("775")) {
			log_sync_stats(this.syncOpID, this.user,this.deviceId, start, endSync, 0, stat);
		}
		// append performance information
		endHashtable.put("isync.sync.time", Long.toString(totalSyncTime));
		endHashtable.put("isync.sync.messages.number", Integer.toString(totalMessages));
		endHashtable.put("isync.sync.timeouts.number", Integer.toString(timeoutCount));
		endHashtable.put("isync.sync.timeouts.time", Long.toString(timeoutTime));
		endHashtable.put("isync.sync.bytes.sent.number", Long.toString(totalBytesSent));
		endHashtable.put("isync.sync.subscriptions.number",
				Integer.toString(totalSubscriptions));
		endHashtable.put("isync.sync.bytes.received", Long.toString(totalBytesReceived));
		String x = null;
		String cnt = null;
		if (totalTables > 0) {
			x = "[tables";
			cnt = "[" + totalTables;
		}
		if (totalFiles > 0) {
			if (x == null) {
				x = "[files]";
				cnt = "[" + totalFiles + "]";
			} else {
				x = x + ",files]";
				cnt = cnt + "," + totalFiles + "]";
			}
		} else if (x != null) {
			x = x + "]";
			cnt = cnt + "]";
		}
		if (x != null) {
			endHashtable.put("isync.sync.objects.type",x);
		}
		if (cnt != null) {
			endHashtable.put("isync.sync.objects.number",cnt);
		}
		endHashtable.put("isync.statsType", "syncstats");
		if (trace) {
			notifyListener(1019, null, null, 1,
					endHashtable, progress);
		}
	}


	// statistics and trace hooks, empty unless overridden
	protected void log_sync_stats(int syncOpID, String user, String deviceId, long start, long endSync, long serverts, String stat){

	}
	protected void log_subs_stats(ISSSet subSet, int syncOpID, String user, String deviceId, ISyncSubscription subscription, Hashtable ht, int syncMode, int status, int dsyError) {

	}

	protected void uploadTrace(int syncOpID, String user, String deviceId) {

	}
	protected void propogateUploadStats() throws Exception {

	}
	protected void propogateUploadTrace() throws Exception {

	}
	protected void beginNewSync() {
		// to be overridden by subclasses
	}


//set ByteArrayInputStream/ DataInputStream according to content-length value
private boolean checkBytesInStream(int phase) throws IOException
{
	// Phase 2 only: reads the whole reply body into memory, using Content-Length as the expected
	// size, and exposes it as din_cp. Returns true when syncRequest should post again: an empty
	// body, or a byte count that differs from the length. Other phases return false and leave
	// din_cp null. An unknown length (-1) makes the first chunk count as overlong.
	final String func = "checkBytesInStream";
	try{
		if (phase != 2) {
			return false;
		}
	    int headersize=0;
		headersize = getContentLength(httpConn);
		is_din_recv_error = false;
	    if (headersize == 0) {
	    	return true;
	    }

	    ByteArrayOutputStream received = new ByteArrayOutputStream();

	    byte[] tmpArray = new byte[1024];
	    int tmpRt = 0, tmpCnt = 0;

		while (-1 != (tmpRt = din.read(tmpArray, 0, 1024))) {
			// A chunk that runs past Content-Length is counted but not kept, and the loop stops,
			// leading to the overlong branch. Example: length 1500 read as 1024 then 476 matches;
			// if the second read returns 600, tmpCnt reaches 1624 and the body is rejected.
			if (tmpRt > headersize - tmpCnt) {
				tmpCnt += tmpRt;
				break;
			}
			received.write(tmpArray, 0, tmpRt);
			tmpCnt += tmpRt;
	    }

		if (tmpCnt == headersize) {
			byte[] buffer = received.toByteArray();
			din_array = new ByteArrayInputStream(buffer);
			din_cp = new DataInputStream(din_array);
			return false;
		} else if(tmpCnt < headersize){
			is_din_recv_error = true;
			traceln(func, "receive is not ok! tmpCnt is little than content-length value");
			byte[] bufferL = received.toByteArray();
			din_array = new ByteArrayInputStream(bufferL);
			din_cp = new DataInputStream(din_array);
			return true;
		} else {
			is_din_recv_error = true;
			traceln(func, "receive is not ok! tmpCnt is bigger than content-length value");
			return true;
		}
	}	catch(IOException ie) {
		traceln(func, " IOException is thrown");
		ie.printStackTrace();
		throw ie;
	}

}

	/**
	 * Sends a request to the server and reads its response.
	 */
	private int syncRequest(String adapterAD, String targetName, String subsSB,
			ISyncSubscription subscription, int phase, boolean hasNewClientChanges)
			throws ISyncException, Exception, IOException {
		// Posts one message and checks the reply, repeating at most twice (maxRetries) after a 401
		// or an incomplete phase 2 body. The quiet codes 401, 204, 403, 495 and 493 go back to the
		// caller's retry logic. Other non-200 codes get a message and, except for device code
		// "10", mostly an exception. For 200 it unwraps gzip, and in phase 2 parses the reply,
		// returning 1 when more messages follow.
		final String func = "syncRequest";

		int ret = 0;
		final int maxRetries = 2;
		int retry = 0;
		long start = System.currentTimeMillis();
		boolean isNeedRetry = false;

		// Cleared once before the loop, so a retry that buffers nothing leaves the earlier buffer
		// in place.
		din_cp = null;
		din_array = null;

		do {
			ret = makePostRequest(adapterAD, targetName, subsSB, subscription, phase, retry);
			// These internal results mean makePostRequest sent nothing, so there is no reply to
			// check.
			if (ret == RTN_SUBSCRIPTION_SYNC_FALSE) return ret;
			if (ret == GOTO_NEXT_SUBSCRIPTIONSET) return ret;

			ret = checkResponseCode();

			final long end = System.currentTimeMillis();
			// timeOfFlush is set by makePostRequest when the request is flushed, so this measures
			// the wait for the reply headers.
			final long elapsed = end-timeOfFlush;
			perSubscriptionReceiveTime += elapsed;
			++totalMessages;
			++retry;

			// checkResponseCode closed the connection and chose Basic or digest mode, so the next
			// attempt carries matching credentials.
			if (ret == HTTP_UNAUTHORIZED) {
				traceln(func,"got 401: retry "+retry);
			} else if (ret == HTTP_OK) {
				try {
					din = getConnectionInputStream(httpConn);
					isNeedRetry = checkBytesInStream(phase);
					if (isNeedRetry) {
						traceln(func,"failed in receiving data from server and need retry. retryno: "+retry);
					}
				} catch (IOException ie) {
					throw ie;
				}
			}

			if (ret == -2) return ret;

		} while ((ret == HTTP_UNAUTHORIZED || isNeedRetry) && retry < maxRetries);

		// these codes are returned quietly
		if (ret == HTTP_UNAUTHORIZED || ret == HTTP_NO_CONTENT || ret == HTTP_NOT_QUITE_READY ||
				ret == HTTP_PROTO_SERVER_BLOCKED || ret == HTTP_PROTO_SUB_BLOCKED) {
			return ret;
		}

		if (ret != HTTP_OK) {
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>2) traceln(func," resCode return: "+ret);
			String msg;
 			switch(ret) {
				case HTTP_SERVER_ERROR:
				case HTTP_ERROR_SERVER_ERROR:
       				msg = "DSYC613E: Server error";
					notifyListener(613,
							msg+": http result "+ret,
							5,
							(Exception)null);
					this.writeError(ret, msg);
					traceln(msg);
					if (!this.deviceName.equals("10")){
						throw new ISyncException(613);
					}
					break;
       	case HTTP_ERROR_UNKNOWN_USER:
       		 msg = "DSYC315E: Failed to register the device";
	          this.writeError(ret, msg);
	            traceln(msg);
	          if (!this.deviceName.equals("10")){
	             throw new ISyncException(315, msg);
	          }
			  break;
			    case HTTP_ERROR_USER_ALREADY_REG:
			        msg = "DSYC315E: Failed to register the device";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(315, msg);
		            }
		            break;
			    case HTTP_SERVICE_MDSS_ERROR:
			        msg = "DSYC314E: User not assigned to any group with synchronization capability";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(314, msg);
		            }
					break;
			    case HTTP_PROTO_ALL_SERVER_BLKED:
			        msg = "DSYC614E: Server not responding";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(614, msg);
		            }
					break;
			    case HTTP_PROTO_SERVER_BLOCKED:
			        msg = "DSYC614E: Server not responding";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(315, msg);
		            }
					break;
				// With backups allowed (0x10), the current id becomes the backup, the device id is
				// cleared and saved, and 496 is returned so the set is retried through a new
				// registration. Otherwise 496 is treated as an invalid session.
				case 496:
					if ((this.globalStateFlags & 0x10) != 16) {
						msg = "DSYC313E: Invalid synchronization session ID";
						this.writeError(ret, msg);
						traceln(msg);
						if (!this.deviceName.equals("10")) {
							throw new ISyncException(313, msg);
						}
						break;
					} else {
						// switch to the backup device ID
						if (ServletDebug.DEBUG && ServletDebug.LEVEL>3) traceln(func, "JavaCommon USE_BACKUP_FOR_SYNC "+this.deviceId);
						this.backUpDeviceId = this.deviceId;
						this.deviceId = null;
						saveSessionInfo();
						return 496;
					}
       	// A null subscription name belongs to the CONFIG entry and is reported as "CONFIG".
       	case HTTP_PROTO_INVALID_SUBSID:
       		 String subName = subscription.getName();
       		if(subName == null) subName = "CONFIG";

       		msg = "DSYC311E: Subscription not found "+subName ;
	          this.writeError(ret, msg);
	            traceln(msg);

	            return ret;
		   case HTTP_INVALID_VERSION:
		       msg = "DSYC310E: Incompatible SyncClient version";
               notifyListener(310,
						msg+": http result "+ret,
						5,
						(Exception)null);
		       this.writeError(ret, msg);
               traceln(msg);
               if (!this.deviceName.equals("10")){
                  throw new ISyncException(310);
               }
               break;
			case HTTP_PROTO_PARSE_ERROR:
				msg = "Protocol Parse Error";
				break;
			default:
				msg = "Failed: http result code "+ret;
			}
 			// Device code "10" reports through writeError; others only trace. The code itself is
 			// then returned.
 			if (this.deviceName.equals("10")) {
				writeError(ret, msg);
			} else {
				traceln(func, "Sync Server error: "+msg);
			}
			return ret;
		}

		// The gzip wrapper goes around the buffered copy when one exists, so the parsers read
		// decompressed bytes.
		if(doGZIPCompression == true && gzipInputStream){
			if (din_cp != null)
				din_cp = new DataInputStream(new GZIPInputStream(din_cp));
			else
				din = new DataInputStream(new GZIPInputStream(din));
		}
		if (trace ||
			(ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL>3)) {
			long end = System.currentTimeMillis();
			long elapsed = end - start;
			if (!trace) {
				traceln(func,"PERF: POST open to check response time (millis) "+elapsed);
			} else {
				traceln("DSYC000I: Response time: " + elapsed + " millis");
			}
			totalWaitTimeOnServer += elapsed;
		}
		// Only phase 2 carries a reply body to parse; phases 1, 3 and 7 succeed with 0.
		if (phase != 2) {
			return 0;
		}
		if (ServletDebug.PROTO_DEBUG && din != null) {
			traceln(func, "din.available: "+din.available());
		}
		ret = readInputStream(subscription, hasNewClientChanges);
		if(din_cp != null) {
			din_cp.close();
			din_cp = null;
		}
		if(din_array != null) {
			din_array.close();
			din_array = null;
		}
		if (ret == 1) {
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>2)traceln(func,"returns 1");
			return 1;
		}
		return ret;
	}




	public void setSyncListener(ISyncListener listener) {
		this.listener = listener;
	}

	private int makePostRequest(String adapterAD, String targetName,
			String subsSB, ISyncSubscription subscription, int phaseMO,
			int passNo) throws Exception, IOException {

		String func = "makePostRequest";
		String subName = null;

		long buildStart = System.currentTimeMillis();
		if (subscription != null) {
			subName = subscription.getName();
		}

		notifyListener(1002, lastSubSetName, subscription, 1, null, progress);
		if (trace) {
			traceln("DSYC000I: Preparing message...");
		}
		// The URL is built before the connection opens, so F1 and L3 markers are used up even if
		// the request later fails.
		String url = buildUrl(adapterAD, subsSB, phaseMO);

		if (ServletDebug.DEBUG && ServletDebug.LEVEL > 2) {
			traceln(func, "subSB " + subName + " phase " + phaseMO + " SE="
					+ sessNoSE + " retry " + passNo);
			traceln(func, "url " + url);
		}

		try {
			// This closes anything already open
			closeConn();

			if (trace) {
				if (phaseMO == 2)
					traceln("DSYC000I: Starting phase 2.");
			}

			httpConn = openUrlConnection(url);

			// Cookie, user, code page and authorization headers are set on the new connection
			// before its output stream is requested.
			encodeUserAuthValues();

			notifyListener(1003, lastSubSetName, subscription, 1, null,
					progress);

			if (trace) {
				traceln("DSYC000I: Sending message...");
			}
			long start = System.currentTimeMillis();
			long elapsed = 0;

			dout = getConnectionOutputStream(httpConn);

			if (phaseMO != 1) { // Single message
				dout.flush();
				timeOfFlush = System.currentTimeMillis();
				elapsed = timeOfFlush - start;
				perSubscriptionSendTime += elapsed;
				perSubscriptionBuildTime += timeOfFlush - buildStart;
				if (trace)
					traceln("DSYC000I: Awaiting server reply...");
				return 0;
			}

			// Retry: resend the previous message unchanged
			if (phaseMO == 1 && passNo > 0 && lastByteArray != null) {
				// passNo is syncRequest's retry count. The earlier message goes out byte for byte,
				// so message number and rows are not rebuilt.
				dout.write(lastByteArray, 0, lastByteArray.length);
				if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
					traceln(func, " Resend: call flush ");
				}
				dout.flush();
				timeOfFlush = System.currentTimeMillis();
				elapsed = timeOfFlush - start;
				perSubscriptionSendTime += elapsed;
				perSubscriptionBuildTime += timeOfFlush - buildStart;

				return 0;
			}

			// The message is built in memory first, optionally gzipped
			DataOutputStream saveDout = dout;
			// The connection stream is kept in saveDout while the message is built in memory. Size
			// checks can then skip the set before anything is written to the server.
			ByteArrayOutputStream bout = null;
			bout = new ByteArrayOutputStream();
			GZIPOutputStream gos = null;
			if (doGZIPCompression) {
				gos = new GZIPOutputStream(bout);
				dout = new DataOutputStream(gos);
			} else {
				dout = new DataOutputStream(bout);
			}
			DataOutputStream ldout = dout;

			// WBXML header
			ldout.writeByte(2);
			// The code page field is intCodePage written as a multi-byte integer. Fixed bytes and
			// tagged inline strings follow: the literal "1.0", msgNO, client version, session
			// number, target and transfer maximum, in that order.
			ldout.writeByte(1);
			writeWbInt32(intCodePage, ldout);
			ldout.writeByte(0);

			ldout.writeByte(219);
			ldout.writeByte(31);
			writeInLineString(ldout, "1.0");

			ldout.writeByte(20);
			writeInLineString(ldout, Integer.toString(msgNO));

			ldout.writeByte(44);
			writeInLineString(ldout, clientVersion);

			ldout.writeByte(36);
			writeInLineString(ldout, Integer.toString(sessNoSE));

			ldout.writeByte(29);
			writeInLineString(ldout, targetName);

			ldout.writeByte(42);
			writeInLineString(ldout, transferMax);

			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 7)
				traceln( func," Wrote transferMax " + transferMax);

			ldout.writeByte(37);
			// The byte pair 0x25 (37) and 0xA8 (-88) is what the row-overflow path below searches
			// for and rewrites to 0x25 0xA9.
			ldout.writeByte(-88);
			ldout.writeByte(1);

			// User name
			ldout.writeByte(144);
			ldout.writeByte(33);
			ldout.writeByte(-116);
			ldout.writeByte(21);
			writeInLineString(ldout, user);
			ldout.writeByte(1);

			// Device name
			ldout.writeByte(144);
			ldout.writeByte(33);
			ldout.writeByte(-115);
			ldout.writeByte(21);

			String tmp = deviceName;
			// Client version "8.1.4" sends device name "11" instead of deviceName, here and in
			// buildBaseUrl.
			if( clientVersion.equals( "8.1.4"))
				tmp = "11";
			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)
				traceln(func, " client Ver "+clientVersion+" DN "+tmp);
			writeInLineString(ldout, tmp);

			// Device id
			ldout.writeByte(35);
			// writeInLineString writes nothing for null, so a request without a device id omits
			// the value.
			writeInLineString(ldout, deviceId);
			ldout.writeByte(1);

			boolean isResetFile = false;
			int sendRows = 0;

			// Rows or a file reset are sent only in phase 1 and only for named subscriptions,
			// never for the CONFIG entry.
			if (phaseMO == 1 && subName != null) {

				// File subscription: the local destination file is recreated empty before the
				// download, once its path is checked to stay inside the target directory.
				if (subscription instanceof FileSubscription) {
					isResetFile = true;
					String destFileName = ((FileSubscription) subscription)
							.getDestFileName();
					String path = null;
					int ind = 0;
					// path ends up as the part before the last '/' when present, else the part
					// before the first backslash. Example: "docs/a/b.txt" gives "docs/a".
					if ((ind = destFileName.indexOf("\\")) > 0) {
						path = destFileName.substring(0, ind);
					}
					if ((ind = destFileName.lastIndexOf("/")) > 0) {
						path = destFileName.substring(0, ind);
					}
					// Get the full name for the directory
					String perSubPath = ((FileSubscription) subscription)
							.getSubscriptionDir();
					String targetDir = getTargetDir();
					String fullPath = "";
					if (targetDir != null) {
						fullPath = targetDir + "/";
					}
					int err = 0;
					if (perSubPath != null) {
						char c = perSubPath.charAt(0);
						// perSubPath should be a relative path
						if (c == '/' || c == '~') {
							// 0x1aa (426) marks an absolute per-subscription path, or a
							// destination outside the directories; the file is then not created.
							err = 0x1aa;
						}
						fullPath += perSubPath + "/";
					}
					if (!fullPath.equals("")) {
						destFileName = fullPath + destFileName;
						// Canonical comparison, so ".." segments in the file name cannot leave
						// fullPath.
						if (err == 0 && !isWithinDir(fullPath, destFileName)) {
							err = 0x1aa;
						}
					}
					if (path != null)
						fullPath += path;
					if (fullPath == null || fullPath.equals("")) {
						// just writing to the working directory
						// No need to create it
					} else {
						// could be more than one subdir for a
						// file
						File f = new File(fullPath);
						if (err != 0 || !(f.isDirectory() || f.mkdirs())) {
							traceln(
									func,
									"Could not create path for "
											+ destFileName);
						} else {
							// An existing file is deleted and recreated empty, so the download
							// starts from zero bytes.
							File file = new File(destFileName);
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
						}
					}
				} else {
					// A true answer reports event 700 and skips the set; the base
					// checkModifiedRows answers false.
					if (checkModifiedRows(subscription) == true) {
						int code = 700;
						notifyListener(code, lastSubSetName, subscription, 5, null, progress );
						traceln("DSYC700E: Data too long for synchronization");
						return GOTO_NEXT_SUBSCRIPTIONSET;

					}

					// Send the modified rows that fit
					sendRows = sendModifiedRows2(subscription, ldout);

					if (sendRows == -1)
					{
						// Not all rows fit: change the byte following 0x25 in the
						// header from 0xa8 to 0xa9 and rebuild the buffer
						int j = 1;
						byte[] barray = bout.toByteArray();
						// Only the first 1000 bytes are searched, which covers the header written
						// above. An end byte is appended to the rebuilt message.
						for (j = 1; j < 1000; j++)
						{
							if (barray[j - 1] == (byte) 0x25 && barray[j] == (byte) 0xa8)
							{
								break;
							}
						}
						barray[j] = (byte) 0xa9;
						bout = new ByteArrayOutputStream();
						ldout = new DataOutputStream( bout );
						ldout.write(barray, 0, barray.length);
						ldout.writeByte(1);
						// Marks rows as still pending, so syncSubscriptions continues with more
						// messages.
						isLastMsg = false;
					} else
						isLastMsg = true;
				}
				// Check for SYNC_TEST_TRUE
				if (!isResetFile && sendRows == 0
						&& subscription.getSyncMode() == ISSSet.MODE_SYNCHRONIZE) {
					// Synchronize mode, no rows sent, flag 64 clear and not an upload subscription
					// means there is nothing to do, so no request is sent.
					if (!subscription
							.flagIsSet(64) && subscription.getSubscriptionType() != ISyncSubscription.SUB_UPLOAD) {
						traceln(func, "p1 SYNC_TRUE false");
						return RTN_SUBSCRIPTION_SYNC_FALSE;
					}
				}
			}
			// Only a message that carried no rows gets the sync or refresh element here.
			if (sendRows == 0) {
				writeSyncRefreshElement(subscription, false, ldout);
			}

			ldout.writeByte(1);
			ldout.flush();

			// finish() writes the remaining compressed data and trailer into bout without closing
			// it, so the byte array below is complete.
			if( gos != null)
				gos.finish();

			byte[] sdata = bout.toByteArray();
			long l = sdata.length;

			// The limit is 5 × 1024 × 1024 = 5242880 bytes, measured after any compression.
			if (l > 1024 * 1024 * 5) {
				notifyListener(700, lastSubSetName, subscription, 5, null, progress);
				traceln(func,
						"p1 Sending message exceeds the max message size limit");
				return GOTO_NEXT_SUBSCRIPTIONSET;
			}
			// Kept so a phase 1 retry in syncRequest can resend the same bytes.
			lastByteArray = sdata;
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL> 70)
			{
				if (sdata != null && log != null)
				{
					try {
						WBXMLProtoDump.dumpBinaryBA(sdata,intCodePage,this);
					} catch (Exception ex) {
						traceln( func, "WBXMLProtoDump failed " + ex.toString());
					}
				}
			}
			// Do all accounting
			totalBytesSent += sdata.length;
			perSubscriptionSent += sdata.length;

			if (trace) {
				traceln("DSYC000I: Bytes Sent " + sdata.length);
			}
			start = System.currentTimeMillis();

			// The finished message goes to the saved connection stream; closing ldout only closes
			// the in-memory chain.
			saveDout.write(sdata, 0, sdata.length);
			ldout.close();
			ldout = saveDout;

			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func," call flush ");
			ldout.flush();
			timeOfFlush = System.currentTimeMillis();
			elapsed = timeOfFlush - start;
			perSubscriptionSendTime += elapsed;
			perSubscriptionBuildTime += timeOfFlush - buildStart;

			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func," flush done ");

			if (automationEvents == true) {
				notifyListener(1018, subSetName,
						subscription, 1, null, progress);
			}
		} // try
		catch (IOException e) {
			// A write failure closes the connection before the exception is rethrown.
			traceln(func, "Write Failed " + e.toString());
			closeConn();
			throw e;
		}
		return 0;
	}

	/*-------------------------------------------------------------*/
	// Write the sync or refresh code
	/*-------------------------------------------------------------*/
	protected void writeSyncRefreshElement(ISyncSubscription subscription,
			boolean sendingData, DataOutputStream dout) throws IOException {
		// Writes the mode tag: 31 for refresh, 38 for synchronize. Bit 0x80 is added when only
		// attributes follow, and 0xc0 when content follows (cookies, data or a file). Example:
		// synchronize with no cookies and no data writes 38|0x80 = 0xA6. Then come the value "1",
		// the subscription name (inside an extra element for files) and the cookies.
		String func = "writeSyncRefreshElement";

		if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
			traceln(func, " >>>>>>>>>>>>> writeSyncRefreshElement sending "
					+ sendingData);
		}
		// A null subscription writes nothing.
		if( subscription == null)
		{
			return;
		}
		DataOutputStream ldout = dout;

		String subName = subscription.getName();
		int subSyncMode = subscription.getSyncMode();

		if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func,"MODE IS " + subSyncMode + " name " + subscription.getName());
		if (subSyncMode == ISSSet.MODE_REFRESH) {
			subSyncMode = 31;
		} else {
			subSyncMode = 38;
		}
		if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func,"#\tsubscription " + subName + " subSyncMode: " + ServletDebug.lookupTag( subSyncMode));

		boolean hasCookies = false;

		if (gotCookies(subscription))
			hasCookies = true;

		if (!hasCookies && !sendingData
				&& !(subscription instanceof FileSubscription)) {
			subSyncMode |= 0x80;
		} else {
			subSyncMode |= 0xc0;
		}

		if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func,"\t\t>>>> SENT mode " + Integer.toHexString( subSyncMode & 0xff));
		ldout.writeByte(subSyncMode);

		ldout.writeByte(16);
		writeInLineString(ldout, "1");

		if (subscription instanceof FileSubscription) {
			ldout.writeByte(1);
			ldout.writeByte(0x8f);
			ldout.writeByte(29);

			// Always send the subscription name
			writeInLineString( ldout, subName);

			ldout.writeByte(1);
		}
		else
		{
			if (subName != null) {
				ldout.writeByte(29);
				writeInLineString(ldout, subName);
			}
		}

		ldout.writeByte(1);

		sendCookies(subscription, ldout);
		// Without data but with cookies, an extra end byte closes the element opened by the 0x40
		// bit.
		if (!sendingData && hasCookies) {
			dout.writeByte(1);
		}
		return;
	}

	/**
	 * Sets the cookie, user, code page and authorization request properties
	 * of the current connection.
	 */
	private void encodeUserAuthValues() throws IOException {
		// Sets per-request headers: the session cookie when known, the Base64 user name, the MIB
		// enum, and an Authorization header built from the nonce. A Basic header is set after it
		// when the server asked for Basic.
		String func = "encodeUserAuthValues";

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
			traceln(func, " >>>>>>>>>>>> encode User Auth Values");
		}
		if (sessionId != null) {
			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func," Send Cookie "+sessionId);
			setRequestProperty(httpConn, "Cookie", sessionId);
		}

		// The encoded user name is computed once and reused, so later changes to user do not reach
		// this header.
		if (base64UserName == null) {
			base64UserName = java.util.Base64.getEncoder().encodeToString(user.getBytes(cp_CodePage));
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27) {
				traceln(func, " base64UserName is " + base64UserName);
			}
		}

		setRequestProperty(httpConn, "User", base64UserName);

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27) {
			traceln(func, " set MibEnum to " + codepage);
		}
		setRequestProperty(httpConn, "MibEnum", codepage);

		// Computed once per nonce: checkResponseCode clears md5base64Key when a new nonce arrives.
		// The 16 bytes written into hex are Base64-encoded for the header.
		if (nonce != null && md5base64Key == null) {
			// MD5 of user:password:nonce, Base64 encoded
			byte[] data = md5(user, password, nonce, intCodePage, cp_CodePage);

			byte[] hex = new byte[16];
			CL.md5(null, data, 0, data.length, hex, 0);
			md5base64Key = java.util.Base64.getEncoder().encodeToString(hex);
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27) {
				traceln(func, " nonce md5base64Key is " + md5base64Key);
			}
		}
		if (nonce != null) {
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL> 7)traceln( func,"Authorization: Digest nonce=\"" + nonce
					+ "\",response=\"" + md5base64Key + "\"");
			setRequestProperty(
					httpConn,
					"Authorization",
					"Digest nonce=\"" + nonce + "\",response=\""
							+ md5base64Key + "\"");

		}

		if (basicAuth == true) {

			// Base64 encode of user:password
			String base64UserNamePassword = java.util.Base64.getEncoder().encodeToString((user + ":"
					+ password).getBytes(cp_CodePage));
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27) {
				traceln(func, "base64UserNamePassword set");
			}
			setRequestProperty(httpConn, "Authorization", "Basic "
					+ base64UserNamePassword);
		}

	}

	// Builds user:password:nonce, with user and password in the given encoding
	private byte[] md5(String user, String pw, String nonce, int mibenum,
			String encoding) throws IOException {

		// Returns user:password:nonce as bytes, with user and password in the given charset and
		// the nonce in the platform default charset; mibenum is only traced. Example: user "u",
		// password "p" and nonce "n" give 5 bytes.
		String func = "md5";

		if( ServletDebug.DEBUG && ServletDebug.LEVEL> 13)  traceln( func,"md5 '" + user
				+ "' nonce '" + nonce + "' mibenum " + mibenum);

		byte[] userba = user.getBytes(encoding);
		byte[] pwba = pw.getBytes(encoding);
		byte[] nonceBytes = nonce.getBytes();

		int slen = userba.length + 1 + pwba.length + 1 + nonceBytes.length;
		byte[] serverData = new byte[slen];

		int pos = 0;
		System.arraycopy(userba, 0, serverData, 0, userba.length);
		pos += userba.length;

		serverData[pos++] = (byte) ':';

		System.arraycopy(pwba, 0, serverData, pos, pwba.length);
		pos += pwba.length;

		serverData[pos++] = (byte) ':';
		System.arraycopy(nonceBytes, 0, serverData, pos, nonceBytes.length);

		return serverData;
	}

	private String buildUrl(String adapterAD, String subsSB, int phaseMO) {

		String func = "buildUrl";

		// Built once and cached. checkResponseCode clears baseUrl when the server assigns a new
		// device id, so the DI parameter is rebuilt.
		if (baseUrl == null) {
			baseUrl = buildBaseUrl();
		}

		StringBuffer buf = new StringBuffer();
		// Phases 1 to 3 send session, subscription id, message number and phase, plus the adapter
		// when present. The connect phase 7 sends only MO and SB.
		if (phaseMO != 7) {
			buf.append(baseUrl).append("&SE=").append(sessNoSE)
					.append("&SB=").append(subsSB).append("&NO=")
					.append(msgNO).append("&MO=").append(phaseMO);

			if (adapterAD != null) {
				buf.append("&AD=").append(adapterAD);
			}

			// F1=Y marks the first phase 1 of a run and L3=Y the phase 3 of the last subscription;
			// each is added once and then cleared.
			if (isFirstSubscription && phaseMO == 1) {
				buf.append("&F1=Y");
				isFirstSubscription = false;
			} else if ((phaseMO == 3)
					&& (lastSubscriptionSB != null)
					&& (subsSB.equals(lastSubscriptionSB))) {
				buf.append("&L3=Y");
				lastSubscriptionSB = null;
			}
		} else {
			buf.append(baseUrl).append("&MO=7")
					.append("&SB=").append(subsSB);
		}

		buf.append("&BeatThatJVMBug.html");

		// A pending backup device id is appended last, after the fixed suffix.
		if (backUpDeviceId != null) {
			buf.append("&BACKUP=");
			buf.append(backUpDeviceId);
		}

		return buf.toString();
	}

	private String buildUri(String host, String port) {
		uri = "http://" + host;

		// :80/
		if (port == null)
			port = "80";
		// Default port 80 when none is given; the result always ends with '/'.
		uri += ":" + port + "/";

		return uri;
	}

	private String buildBaseUrl() {

		StringBuffer buf = new StringBuffer(uri);

		// Append the default servlet path unless the URL already names one
		if (userSpecifiedServlet(uri) == false)
			buf.append(servletPath);

		buf.append("?");

		// DI is included only when a device id is already known while the base URL is built.
		if (deviceId != null) {
			buf.append("&DI=").append(deviceId);
		}

		String tmp = deviceName;
		if( clientVersion.equals( "8.1.4"))
			tmp = "11";
		if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3) traceln("buildBaseUrl", " client Ver "+clientVersion+" DN "+tmp);

		buf.append("&DN=").append(tmp).append("&VE=").append(clientVersion)
				.append("&EN=").append(encodingNumber);

		return buf.toString();
	}

	/*---------------------------------------------------------------------------
	// Determine if the user's URL specifies a servlet. If the user specifies
	// his own servlet, we should not append our servlet path. But we do need
	// it if we are calling db2e/db2erdb.
	//----------------------------------------------------------------------------
	*/
	private boolean userSpecifiedServlet(String uri) {

		StringTokenizer tok = new StringTokenizer(uri, "/", true);
		int i = 1;
		while (tok.hasMoreElements()) {
			String val = (String) tok.nextElement();
			if (i > 5) {
				// There is a path after http://host:port/
				return true;
			}
			i++;
		}
		return false;
	}

	protected void writeInLineString(DataOutputStream dout, String s)
			throws IOException {

		if (s == null)
			return;

		dout.writeByte(3);
		// Writes the inline-string marker 3, the bytes in cp_CodePage, and a zero terminator,
		// doubled for code pages 1013 and 1014. Null writes nothing, not even the marker. Example:
		// "1.0" in a one-byte page takes 5 bytes.
		byte[] ba = s.getBytes(cp_CodePage);
		int len = ba.length;
		for (int i = 0; i < len; i++) {
			dout.writeByte(ba[i]);
		}
		dout.writeByte(0);
		// Two-byte terminator for the UTF-16 code pages
		if (intCodePage == 1013
				|| intCodePage == 1014) {
			dout.writeByte(0);
		}

	}

	/*********
	 * @brief Checks the server response of the current connection
	 * <p>Picks up a new nonce, device id, gzip encoding and session cookies
	 * from the response headers.
	 *
	 *@return	200 on success
	 *@return	-2 if the synchronization was canceled
	 *@return	the HTTP response code otherwise; the connection is closed
	 *
	 *@throws	IOException on connection errors
	 ********/
	private int checkResponseCode() throws IOException
	{
		// Header data is collected for every status before the 401 and cancel checks, so a new
		// nonce or device id from an error reply is kept. The connection stays open only when 200
		// or -2 is returned.
		int code = 0, len;
		String h, func = "checkResponseCode";

		try {		
			code = this.getResponseCode(this.httpConn);
			if (ServletDebug.DEBUG && ServletDebug.LEVEL >3)
				traceln(func,"checkResCode: "+code);
		}
		catch (IOException ioe) {
			// disconnect or error
			if (this.httpConn != null) 
				closeConn();
			if (ServletDebug.DEBUG)
				traceln(func,"!!!! ioexception: "+ioe.toString());
			throw ioe;
		}

		try {
			// look for next nonce 
			h = this.getHeaderField(this.httpConn, "mdss");
			if (h != null) {
				if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func," >> Key mdss = "+h);
				// The first two characters of the header value are dropped to get the nonce, and
				// clearing md5base64Key forces a new digest.
				this.nonce = h.substring(2);
				this.md5base64Key = null;
				if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func," NONCE is "+this.nonce);
			}
			// Check if the server sent us a new deviceId
			h = this.getHeaderField(this.httpConn,"MDSS_DEVICEID");
			if (h != null) { // we got a new device id
				// A new device id also clears baseUrl so the next URL carries it as DI.
				this.deviceId = h;
				this.baseUrl = null;
				if (ServletDebug.DEBUG && h != null) traceln(func,"Server Sent p7 deviceID " + this.deviceId);
			}

			h = this.getHeaderField(this.httpConn, "content-length");
			if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30 && h != null) traceln(func,"content-length: "+h);
			if (trace && h != null) {
				traceln("DSYC000I: Received " + h + " bytes");
			}

			len = this.getContentLength(this.httpConn);
			if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func," getLength returns: "+len);
			if (trace && h == null) {
				if(len >= 0)
					traceln("DSYC000I: Received " + len + " bytes");
			}

			// The gzip flag is re-evaluated only while compression is enabled; otherwise it keeps
			// its earlier value.
			if (this.doGZIPCompression) {
				h = this.getHeaderField(this.httpConn, "content-encoding");
				if (h != null && h.equalsIgnoreCase("gzip")) 
					this.gzipInputStream = true;
				else
					this.gzipInputStream = false;
				if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func,"gzipInputStream "+this.gzipInputStream);
			}

			// look for cookie or ltp cookie and save in sessionId
			if (this.basicAuth) {
				// In Basic mode every header is read by position until a null value. Only the
				// first ';' segment of the two recognized cookies is kept, and both together are
				// joined with "; ". Example: "JSESSIONID=abc; Path=/" keeps "JSESSIONID=abc".
				String ltpcookie=null;
				String scookie=null;
				String cval=null;
				int i = 0;
				do {
					cval = this.getHeaderField(this.httpConn, i); // cookie
					if (cval == null) break;
					if (cval.startsWith("LtpaToken=")) {
						// remove stuff after ';'
						ltpcookie = cval;
						StringTokenizer tok = new StringTokenizer(ltpcookie, ";");
						if (tok.hasMoreElements()) {
							cval = (String) tok.nextElement();
							ltpcookie = cval;
						}
					}
					else if (cval.startsWith("JSESSIONID=")) {
						scookie = cval;
						StringTokenizer tok = new StringTokenizer(scookie, ";");
						if (tok.hasMoreElements()) {
							cval = (String) tok.nextElement();
							scookie = cval;
						}
					}
					i++;
				} while (cval != null);
				// Merge sessionids...
				if(ltpcookie == null && scookie == null) {
					if(ServletDebug.DEBUG && ServletDebug.LEVEL > 30)traceln(func,"NO COOKIE, keeping old cookie");
				}
				else {
					if (ltpcookie == null)
						this.sessionId = scookie;
					else if (scookie == null)
						this.sessionId = ltpcookie;
					else
						this.sessionId = ltpcookie+"; "+scookie;
					if(ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func," cookie session updated");
				}
			}
			else {
				// Session ID...
				String cval = this.getHeaderField(this.httpConn, "Set-Cookie");
				// Otherwise only a Set-Cookie value starting with JSESSIONID= replaces the
				// session, trimmed at the first ';'.
				if (cval != null && cval.startsWith("JSESSIONID=")) {
					this.sessionId = cval;
					if(ServletDebug.DEBUG && ServletDebug.LEVEL > 30)traceln(func," cookie session updated");
					StringTokenizer tok = new StringTokenizer(this.sessionId, ";");
					if (tok.hasMoreElements()) {
						cval = (String) tok.nextElement();
						this.sessionId = cval;
					}
				}
				else
					if(ServletDebug.DEBUG && ServletDebug.LEVEL > 30)traceln(func,"NO COOKIE, keeping old cookie");
			}

			// An unknown length (-1) or zero adds nothing to the byte counters.
			if (len > 0) {
				this.totalBytesReceived += len;
				this.perSubscriptionReceived += len;
			}

			// The WWW-Authenticate header decides the mode for the retry that syncRequest makes
			// next.
			if (code == HTTP_UNAUTHORIZED) { // basic authentication...
				String wwwauth = this.getHeaderField(this.httpConn, "WWW-Authenticate");
				if (wwwauth != null && wwwauth.startsWith("Basic realm=")) {
					this.basicAuth = true;
				} else {
					this.basicAuth = false;
				}
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5) 
					traceln(func, "401 basicAuth=" + this.basicAuth);
				if (this.httpConn != null) 
					closeConn();
				return code;
			} 

			// Cancel is checked after the headers, so a cancel returns -2 with the connection
			// still open.
			if (this.cancelSync) { 
				cancel(func);
				return -2;
			}

			if (code == HTTP_OK)
				return HTTP_OK;

		} catch (IOException ioe) {
			if (this.httpConn != null) 
				closeConn();
			traceln(func, "!!!!ioexception: "+ioe.toString());
			throw ioe;
		}

		if (this.httpConn != null) 
			closeConn();

		return code;

	} // end checkResponseCode method 

	/*********
	 * @brief Read inputstream from the server
	 * <p>
	 *@param	subscription subscription being synchronized
	 *
	 *@return	the result of parsing the server reply
	 *@return	-2 if the synchronization was canceled
	 *
	 *@throws	IOException fatal error; transmission problem
	 *@throws	Exception fatal error; database probably
	 ********/
	private int readInputStream(ISyncSubscription subscription, boolean hasNewClientChanges) throws Exception, IOException
	{
		// Sends the buffered reply to a parser: config replies go to parseConfigInputStream with
		// allSubSets, others to parseSubscriptionInputStream. When nothing was buffered (din_cp
		// null) it returns 0 without parsing. Returns the parser's result, 1 when more messages
		// follow, or -2 on cancel.
		String func = "readInputStream";
		int retcode;
		if (ServletDebug.DEBUG && ServletDebug.LEVEL> 5)
			traceln(func,"din "+din);

		if (this.cancelSync) {
			closeConn();
			cancel("readInputStream");	
			return -2;
		}

		// notify the listener before reading the server reply
		notifyListener(1005,lastSubSetName,
				subscription, 1, null, this.progress);
		if(trace)traceln("DSYC000I: Awaiting server reply...");

		retcode = 0;

		long s1 = System.currentTimeMillis();
		if (this.readConfig) {
			if (this.din_cp != null)
				retcode = parseConfigInputStream(din_cp, this.allSubSets);
		} else {
			if (din_cp != null) {
				retcode = parseSubscriptionInputStream(din_cp, subscription, hasNewClientChanges);
			}
		}
		if (ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3) {
			long s2 = System.currentTimeMillis();
			traceln(func, "PERF: time to process protocol (millis) "+(s2 - s1));
		}

		return retcode;

	} // end readInputStream

	/*********
	 * @brief Marks the synchronization as canceled
	 ********/
	public void cancelSync() {
		// Only sets a flag. The running sync notices it at its next check (set loop, request loop,
		// response check or parser) and ends with -2.
		if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3)
			traceln("cancelSync","User cancelSync");
		if(trace)traceln("DSYC332I: Synchronization canceled");
		cancelSync = true;
	}

	/*********
	 * @brief Notifies the listener that the synchronization was canceled
	 *<p>
	 *@param msg String for future use
	 ********/
	protected void cancel(String msg) {

		// The message argument is not passed on; listeners receive event 1014 without text.
		notifyListener(
				1014,null,1, null);

	} // end cancel method

	/*********
	 * @brief Gets configuration preferences
	 * <p>The preferences returned are...
	 * <br>1 Trace
	 * <br>2 Dir
	 * <br>3 Device ID
	 * <br>255 AutomationEvents
	 * 
	 *@param  preference ID of the desired preference
	 *
	 *@return preference if found
	 *
	 *@throws ISyncException if the preference ID is unknown
	 ********/
	public String	getPref(int preference) throws ISyncException {
		// Preference 2 (Dir) yields the empty string here, and unknown ids throw code 4.
		if(preference == 3)
			return deviceId;

		if(preference == 1) {
			if (trace)
				return "Y";
			else
				return "N";
		}
		if(preference == 2) {
			return "";
		}
		if(preference == 255) {
			if (automationEvents)
				return "Y";
			else
				return "N";
		}
		// unknown preference
		throw new ISyncException(4);
	} // end getPref method 

	/*********
	 * @brief Sets configuration values
	 * <p>The preferences set are...
	 * <br>1 Trace
	 * <br>2 Dir
	 * <br>3 Device ID
	 * <br>255 AutomationEvents
	 * 
	 *@param  preference ID of the desired preference
	 *@param  prefValue value associated with preference
	 ********/
	public void setPref(int preference, String prefValue) throws ISyncException {

		String func = "setPref";
		if(ServletDebug.DEBUG && ServletDebug.LEVEL > 7)
			traceln(func,preference+"="+prefValue);

		if (preference == 3) { // Device ID
			deviceId = prefValue;
		}
		else if (preference == 1) { // Trace
			// Trace and automation events are on only for exactly "Y"; a null value throws
			// NullPointerException for these two.
			if(prefValue.equals("Y"))
				trace = true;
			else
				trace = false;
		}
		else if (preference == 2) { // Dir: nothing to set here
		}
		else if (preference == 255) { // AutomationEvents
			if(prefValue.equals("Y"))
				automationEvents = true;
			else
				automationEvents = false;
		}
		else
			throw new ISyncException(4); 
	} // end setPref method 

	/*********
	 * @brief Add provided subscription parameter
	 *<p>
	 * @param  key Name of parameter to add
	 * @param  val Value of parameter
	 ********/
	private void addSubscriptionParam(String key, String val) {
		if (this.subscripParams == null)
			this.subscripParams = new Hashtable();
		this.subscripParams.put(key, val);
	} // end addSubscriptionParam method

	/*********
	 * @brief Notify the listener
	 *<p>
	 *@param event ID
	 *@param eventType type of the event
	 *@param e the Exception to reflect
	 *
	 *@return 0 if there is no listener, otherwise the listener's result
	 ********/
	private int notifyListener(int eventID, int eventType, Exception e) 
	{
		// Returns 0 without a listener; otherwise forwards with the current progress to the
		// abstract five-argument form.
		if(listener == null)
			return 0;
		return notifyListener(eventID,null,eventType,e,progress);
	}

	/******
	 * @brief Notify the listener
	 *<p>
	 * @param eventCode Reason of message to be passed
	 * @param eventMsg useful string, may be 'null'
	 * @param eventType type of the event
	 * @param e exception tied to this event if applicable
	 *
	 *@return 0 if there is no listener, otherwise the listener's result
	 ****/
	protected int notifyListener(int eventCode, String eventMsg, 
			int eventType, Exception e)
	{
		if(listener == null) 
			return 0;

		return notifyListener(eventCode,eventMsg,eventType, e, progress);

	} // end notifyListener

	// for progress events

	protected int notifyListenerQuery(int eventCode, String refUUID, ISyncSubscription subscription, int eventType) throws ISyncException {
		// The base answer is 1 for every query. With it, the timeout query in syncSubscriptions
		// counts as a retry and the subscription directory query only traces.
		return 1;
	} // end notifyListenerQuery

	protected abstract int notifyListener(int eventCode, String refUUID, ISyncSubscription subscription, int eventType, Object obj, int progress);

	protected abstract int notifyListener(int eventID,String eventMsg,int eventType, Exception e,int progress);

	/**
	 * syncSubscriptions passes the subscription name, phase, mode, message number and session
	 * number, in that order.
	 */
	protected abstract void persistSyncInfo(String refUUID,int lastServerChangeLogStep,int serverChangeLogInstr,int lastClientChangeLogStep,int tranz) throws Exception;

	protected abstract boolean readPersistentSyncInfo() throws Exception, IOException;

	protected abstract void clearPersistentSyncInfo();

	/**
	 * Called with the phase and 200 at the start of a phase, and with the phase and 1 between
	 * phase 2 messages.
	 */
	protected abstract void beginSubscriptionSetSync(ISyncSubscription subscription, int syncType, int tranz) throws Exception;

	/**
	 * Called as (subscription, result, phase); a non-zero return marks the set failed without
	 * stopping the phases.
	 */
	protected abstract int endSubscriptionSetSync(ISyncSubscription subscription, int syncType, int tranz) throws Exception;

	// subsetsync exception
	protected abstract void abortSubscriptionSetSync() throws Exception;

	/***
	 * @brief Writes a command
	 *</p>
	 * @param cmd byte value of command
	 *
	 * @throws IOException
	 ****/
	protected abstract void writeCmd(byte cmd) throws IOException; 

	/***
	 * @brief Writes a command with a String
	 *</p>
	 * @param cmd byte value of command
	 * @param string written after the command
	 *
	 * @throws IOException
	 ****/
	protected abstract void writeCmd(byte cmd, String string) throws IOException;

	/***
	 * @brief Writes a command with an integer (of a length)
	 *</p>
	 * @param cmd byte value of command
	 * @param length written after the command
	 *
	 * @throws IOException
	 ****/
	protected abstract void writeCmd(byte cmd, int length) throws IOException;

	/***
	 * @brief Writes error message and text
	 *</p>
	 * @param code error code
	 * @param text written after the error
	 *
	 * @throws IOException
	 ****/
	protected abstract void writeError(int code, String text) throws IOException;

	// url connection...

	protected abstract Object openUrlConnection(String urlString) throws IOException;

	protected abstract int getContentLength(Object urlConn) throws IOException;

	protected abstract DataInputStream getConnectionInputStream(Object urlConn) throws IOException;

	protected abstract DataOutputStream getConnectionOutputStream(Object urlConn) throws IOException;

	protected abstract int getResponseCode(Object urlConn) throws IOException;

	protected abstract String getHeaderField(Object urlConn,String field) throws IOException;

	protected abstract String getHeaderField(Object urlConn,int position) throws IOException;

	protected abstract void setRequestProperty(Object urlConn,String field,String value) throws IOException;

	protected abstract void closeConnection(Object urlConn) throws IOException;

	/***
	 * @brief Open the table specified by the subscription
	 *</p>
	 * @param subscription subscription for which table is being opened
	 * @param tableName name of the table to open
	 * @param sendNewWhereClause
	 * @param sendNewSendWhereClause
	 * @param sendNewInsertStmt
	 * @param requestRespInfo
	 *
	 * @return table column info from opened table
	 *
	 * @throws IOException
	 * @throws Exception
	 ****/
	protected abstract TableMetaData openTable(ISyncSubscription subscription,String tableName, boolean sendNewWhereClause, int sendNewSendWhereClause, int sendNewInsertStmt, int requestRespInfo) throws IOException, Exception;

	/***
	 * @brief Read row data
	 *</p>
	 * @param dis stream to read from
	 * @param subscription subscription under operation
	 * @param table Table being updated
	 * @param moreTables
	 * @param deltaRowCount
	 * @param responseTable
	 * @param clearTableIfServerSide
	 *
	 * @throws IOException
	 * @throws Exception
	 ****/
	protected abstract int readRowData(DataInputStream dis, ISyncSubscription subscription, TableMetaData table,
			int moreTables, int deltaRowCount, boolean responseTable, boolean clearTableIfServerSide) 
	throws IOException, Exception;

	/*********
	 * @brief Closes one table from a subscription
	 * <p>
	 *
	 * @param subscription subscription containing the table to close
	 *
	 * @throws Exception
	 *******/
	protected abstract void closeTable(ISyncSubscription subscription) throws Exception;

	/*********
	 * @brief Sends all changes in a subscription to the server
	 * <p>
	 *@param curSubscription subscription containing modifications
	 *@param	dout stream the changes are written to
	 *
	 *@throws	Exception from some database errors
	 *@throws	IOException from broken connection
	 ********/
	protected abstract boolean sendModifiedRows(ISyncSubscription curSubscription, DataOutputStream dout) throws Exception, IOException;

	/*********
	 * @brief Check if we need to sendModifiedRows for this subscription 
	 * <p>
	 *
	 *@param curSubscription subscription that may be modified
	 ********/
	protected boolean checkModifiedRows(ISyncSubscription curSubscription) {
		// The base answer is false. An override answering true makes makePostRequest report event
		// 700 and skip the set.
		return false;
	}

	/*********
	 * @brief Send modified rows
	 * <p>
	 *@param curSubscription subscription containing modifications
	 *@param	dout stream the changes are written to
	 *
	 *@throws	Exception from some database errors
	 *@throws	IOException from broken connection
	 ********/
	protected abstract int sendModifiedRows2(ISyncSubscription curSubscription, DataOutputStream dout) throws Exception, IOException;

	/*********
	 * @brief Check if any tables in this subscription have changes
	 * <p>
	 *
	 *@param curSubscription subscription from which modified tables will be found
	 ********/
	protected abstract boolean subscriptionTablesHaveChanges(ISyncSubscription curSubscription);

	/*********
	 * @brief Mark all rows in a subscription as 'sent'
	 * <p>
	 *
	 *@param curSubscription subscription containing modifications
	 ********/
	protected abstract void markRowsSent(ISyncSubscription curSubscription)	throws IOException, Exception ;

	/*********
	 * @brief Write changes out to server in CDATA format
	 * <p>
	 *
	 *@param	dout stream the changes are written to
	 *@param	tableName Table to update
	 *@param	transactionVerb operation verb
	 *@param	tmpBout buffered statements; reset after writing
	 ********/
	protected void writeCData(DataOutputStream dout, String tableName, String transactionVerb,ByteArrayOutputStream tmpBout) 
	throws IOException
	{
		// Writes one CDATA block for a table and verb: the tag bytes, the name and verb strings, a
		// length-prefixed copy of tmpBout, and an end byte. tmpBout is reset so the caller can
		// reuse it. Example: 300 buffered bytes get the prefix 0x82 0x2C.
		DataOutputStream ldout = dout;
		byte[] ba;
		String func = "writeCData";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1)
			traceln(func,"writeCData");

		ldout.writeByte(0xea);					//	CDATA tag byte1 
		ldout.writeByte(0x15);					//	CDATA tag byte2
		writeInLineString(ldout,tableName);			// full database table name
		ldout.writeByte(0x27);
		writeInLineString(ldout,transactionVerb);	// operation as verb
		ldout.writeByte(0x01);

		ldout.writeByte(0xc3); 	// Number follows

		ba = tmpBout.toByteArray();
		int tlen = ba.length;

		writeWbInt32(tlen,ldout);
		ldout.write(ba, 0, tlen);

		tmpBout.reset();

		ldout.writeByte(0x01);


	} /* end writeCData() */

	protected abstract void writeConfigDB() throws IOException;

	/**
	 * syncSubscriptions passes the set's sync mode as the second argument.
	 */
	protected abstract void sendConfigDB(Vector diffConfigSubSets, int disconnect) throws IOException; 

	/*********
	 * @brief Returns a vector containing sub sets
	 * <p>
	 *
	 *@return	all subscription sets, or null
	 ********/
	public Vector getSubSets() {
		// Returns the live vector, so callers see, and can change, the sets the next sync uses.
		if (allSubSets == null)
			return null;
		return allSubSets;
	} 

	/*********
	 * @brief Applies changes to known subscription sets
	 * <p>Applies the differential configuration in diffConfigSubSets
	 * to allSubSets and clears it.
	 *
	 *@return	true if any change was applied
	 ********/
	protected boolean updateConfigDB() {
		// Merges diffConfigSubSets into allSubSets by operation code, matching sets by id. For
		// sets, D removes and A appends. For subscriptions, D removes and A adds, while others get
		// their tables with an operation replaced through updateTable, then updateSubscriptions or
		// the flag copy. Returns whether any operation or copied flag was seen, and clears
		// diffConfigSubSets.
		String func = "updateConfigDB";
		int			s, t, ss;
		ISSSet		dcSubSet;
		String		subName;
		String		ssOp;
		ISSSet		curSubSet;

		int			curSS;	
		ISyncSubscription	dcSub;
		String		dcSubName;
		Vector		subs;
		String		subOp;

		  int             curS;
		  ISyncSubscription   curSub;
		  Vector          tables;

		TableMetaData	dcTab;
		String		tabOp;

		  int             curT;
		  TableMetaData   curTab;

		int 		ret[] = new int[1];
		boolean		hadChanges = false;
		curSS = -1;
		if(trace)
			traceln("DSYC000I: (Differential Config) #subSets="+(diffConfigSubSets==null?0:diffConfigSubSets.size()));

		if (diffConfigSubSets == null || diffConfigSubSets.size() == 0) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func,"No Diff Config vector");
			return false;
		}
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
			dumpSubSets(diffConfigSubSets, "updateConfigDB: diffConfigSubSets");
			dumpSubSets(allSubSets, "updateConfigDB: allSubSets");
		}
		for (ss=0; ss<diffConfigSubSets.size(); ss++) {
			dcSubSet = (ISSSet) (diffConfigSubSets.elementAt(ss) );
			subName = dcSubSet.getName();
			ssOp = dcSubSet.operation;
			if (ssOp != null)
				hadChanges = true;

			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func,"DIFFCONFIG: SubSet #"+ss+" "+subName+" op "+ssOp );

			// find it in the tree
			curSubSet = null; 
			// ret[0] receives the set's index in allSubSets, or -1 when the id is not there.
			curSubSet = findSubSetByID(dcSubSet.getId(), allSubSets, ret);
			curSS = ret[0];

			if (ssOp != null && ssOp.equals("D")) 
			{	// delete subset 
				if (curSubSet != null) { 
					allSubSets.removeElementAt(curSS); // Delete ISSSet object from vec
					if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
						traceln(func,"Deleted subset "+subName);;

				}
				else
					if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
						traceln(func,"DELETE: COULD NOT FIND subset "+subName);;

			}
			else {
				if(ssOp != null && ssOp.equals("A") ) {
					// add it to the vector
					allSubSets.addElement(dcSubSet);
					if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
						traceln(func,"ADD: "+subName);;
					curSubSet = dcSubSet;
				}

			// Proceeds only for a set found in allSubSets; for a newly added one curSS is still -1
			// from the lookup, so it moves to the next set.
			if (curSubSet == null || curSS < 0) {
					if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
						traceln(func,"Cannot find subset for "+dcSubSet.getName());
					continue; // next subset in diffConfig
				}

				// curSubSet may be dcSubSet itself on Adds

				subs = dcSubSet.getSubscriptions();

				if (ServletDebug.JDBC_DEBUG && ServletDebug.JDBC_LEVEL > 5)
					traceln(func,"subs size "+subs.size());

				for (s=0; s<subs.size();s++) {
					dcSub = (ISyncSubscription) subs.elementAt(s);
					dcSubName = dcSub.getName();
					subOp = dcSub.getOperation();
					if (subOp != null)
						hadChanges = true;

					if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
						traceln(func,"Subscription #"+s+" "+dcSubName+" op "+subOp+"dcSub "+dcSub);

					// Subscriptions are looked up by id across all sets, and curS is the index
					// inside whichever set held the match.
					curSub = findSubByID(dcSub.getId(), allSubSets, ret);
					curS = ret[0];

					if (curSub != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
						traceln(func,"curSub "+curSub.toString());
					}

					if (subOp != null && subOp.equals("D")) { // delete
						if (curSub != null && curS >= 0) {
							if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
								traceln(func,"Delete subscription at "+curS);
							Vector curSubs = curSubSet.getSubscriptions();
							curSubs.removeElementAt(curS); // Delete from ISSSet object
							if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
								traceln(func,"removed subscription "+dcSub.getName() );
						}
						else
						{
							if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
								traceln(func,"XXX no curSub to Delete "+dcSub.getName() );
						}

						continue; // next dcSub
					}

					if (subOp != null && subOp.equals("A")) { // aka add
						if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
							traceln(func,"Add subscription "+dcSub.getName() );
						curSubSet.addSubscription(dcSub);
						curSub = dcSub;
						continue; // next dcSub
					}

					// remaining operations: update the tables of the subscription
					else {
						if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
							traceln(func, "Get Vector from dcSub "+dcSub);
					}

					tables = dcSub.getTableMetaDataVector();

					if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
						if (tables == null)
							traceln(func, "No Tables in "+dcSubName +" skipping tbls");
						else
							traceln(func,"dcSub tables size "+tables.size());
						dumpSubSets(diffConfigSubSets, "updateConfigDB dcSub "+dcSub.toString());
					}
					for (t=0;  tables != null && t < tables.size(); t++) {
						dcTab = (TableMetaData) tables.elementAt(t);
						tabOp = dcTab.operation;
						if (tabOp != null)
							hadChanges = true;

						if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
							traceln(func,"dcTab "+dcTab.getTableName()+" "+dcTab.toString());

						curTab = findTableByName(dcTab.getTableName(), curSub, ret);
						curT = ret[0];

						if (curTab != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
							traceln(func,"found current table "+curTab.getTableName());
						}

						if (curTab == null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
							traceln(func,"Didn't find table "+dcTab.getTableName()+" op "+tabOp);

						// Table changes are applied to curSub before updateSubscriptions runs, so
						// an update that takes curSub's table list keeps them.
						if (dcTab.operation != null) // if curTab Exists or not
							updateTable(curSubSet, curSub, dcTab, curTab, curT);

					} // tables	

					// Only subscriptions without an operation get the sync flag copied, which can
					// also count as a change.
					if(subOp != null) {
						updateSubscriptions(dcSubSet,curSubSet, dcSub, curSub, curS);
					}
					else if (updateSubscriptionsMetaData(dcSubSet,curSubSet, dcSub, curSub, curS) )
						hadChanges = true;

				} // end Subscriptions for dcConfig

				if (ssOp != null) 
					updateAllSubSets(dcSubSet, curSubSet, curSS);

			}

		}

		if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			dumpSubSets(allSubSets, "updateConfigDB DONE: allSubSets");

		diffConfigSubSets = null;
		return hadChanges;

	} // end updateConfigDB() 

	private void updateAllSubSets(ISSSet dcSubSet, ISSSet curSubSet, int curSS) {
		String func = null;
		if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
			func = "updateAllSubSets";
			traceln(func, "dcSubSet " + dcSubSet + " curSubSet " + curSubSet);
		}

		if (dcSubSet == null || curSubSet == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "dc or cur subset are null " + dcSubSet + " cur "
						+ curSubSet);
			}
			return;
		}
		// Differential sync will send a op code to specify what to do with the
		// subset.
		if (dcSubSet.operation == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "no operation, return");
			return;
		}

		// Only the set name is taken over; mode and id stay as they were.
		curSubSet.setName(dcSubSet.getName());
	}

	private void updateSubscriptions(ISSSet dcSubSet, ISSSet curSubSet,
			ISyncSubscription dcSub, ISyncSubscription curSub, int curS) {
		String func = "updateSubscriptions";
		String operation = dcSub.getOperation();
		int[] ret = new int[2];

		if (dcSubSet == null && curSubSet == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "XXXXXXXXXXXXXXX no dc or cur subset");
			return;
		}

		Vector subs = curSubSet.getSubscriptions();
		// D removes at curS, A appends curSub, and U replaces the entry with dcSub carrying
		// curSub's table list. Both vectors are dumped to the trace afterwards.
		if (operation.equals("D")) {
			subs.removeElementAt(curS);
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "removed subscription " + dcSub.getName());
		} else if (operation.equals("A")) {
			subs.addElement(curSub);
		} else if (operation.equals("U")) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "U: Remove at " + curS);
			subs.removeElementAt(curS);

			// use TMD from curSub
			Vector tables = curSub.getTableMetaDataVector();
			dcSub.setTableMetaDataVector(tables);

			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "U: add " + dcSub);
			}
			subs.addElement(dcSub);

		}
		dumpSubSets(diffConfigSubSets, "updateSubscriptions DONE");
		dumpSubSets(allSubSets, "allSubSets; updateSubscriptions DONE");
	}

	/**
	 * copy metadata only subscriptions
	 * 
	 * @param dcSubSet
	 * @param curSubSet
	 * @param dcSub
	 * @param curSub
	 * @param curS
	 * @return true if the flag was copied to curSub
	 */
	private boolean updateSubscriptionsMetaData(ISSSet dcSubSet,
			ISSSet curSubSet, ISyncSubscription dcSub, ISyncSubscription curSub,
			int curS) {
		String func = "updateSubscriptionsMetaData";

		if (dcSubSet == null && curSubSet == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "XXXXXXXXXXXXXXX no dc or cur subset");
			return false;
		}
		// Copies only sync flag 64, and only when it is set in the differential copy.
		if (dcSub.flagIsSet(64)) {
			curSub.setFlag(64);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param dcSubSet
	 *            new subscription set
	 * @param curSub
	 *            current subscription
	 * @param dcTab
	 *            new table
	 * @param curTab
	 *            current table
	 * @param curT
	 *            index of current table
	 */
	private void updateTable(ISSSet dcSubSet, ISyncSubscription curSub,
			TableMetaData dcTab, TableMetaData curTab, int curT) {
		// Removes the current table at curT if one was found, then adds dcTab for A or U, so D
		// only removes. Example: U for the table at index 2 removes entry 2 and appends the new
		// definition at the end, so table order changes.
		String func = "updateTable";

		if (ServletDebug.JDBC_DEBUG && ServletDebug.JDBC_LEVEL > 2) {
			traceln(func,
					"dcSubSet " + dcSubSet + " curSub " + curSub + " dcTab "
							+ dcTab);
			if (curTab != null)
				traceln(func, "curTab " + curTab + " curT " + curT);
		}

		if (ServletDebug.JDBC_DEBUG && ServletDebug.JDBC_LEVEL > 2) {
			if (dcSubSet != null)
				traceln(func, "dcSubSet " + dcSubSet.getName());
			if (curSub != null)
				traceln(func, "curSub " + curSub.getName());
			if (dcTab != null)
				traceln(func, "dcTab " + dcTab.getTableName());
		}
		String operation = dcTab.operation;
		dcTab.getTableName();

		char op = operation.charAt(0);
		traceln(func, "\top " + op);
		if (curT >= 0) {
			Vector curTables = curSub.getTableMetaDataVector();
			traceln(func, "Drop table in curSub at " + curT);
			try {
				curTables.removeElementAt(curT);
			} catch (Exception e) {
				traceln(func,
						"Failed to remove element " + e.toString());
			}

		}
		if (curSub == null || !(op == 'A' || op == 'U')) {
			traceln(func, "No curSubscription to modify");
		}
		else { 
			curSub.addTableMetaData(dcTab);
		}

		dumpSubSets(diffConfigSubSets, "diffConfigSubSets: updateTable DONE");
		dumpSubSets(allSubSets, "allSubSets; updateTable DONE");
	} // updateTable

	// removes the table named like curTab from the subscription
	private void removeTableFromSub(ISyncSubscription sub, TableMetaData curTab) {
		// Removes the first table whose name equals curTab's name; no match leaves the list
		// unchanged.
		String func = "removeTableFromSub";

		if (sub == null || curTab == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "no sub or tab");
			return;
		}

		String search_tabName = curTab.getTableName();
		if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
			traceln(func, "" + search_tabName);
		}

		Vector tables = sub.getTableMetaDataVector();
		if (tables == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "No tables in sub " + sub.getName() + " tab "
						+ search_tabName);
			}
			return;
		}

		for (int t = 0; t < tables.size(); t++) {
			TableMetaData tab = (TableMetaData) tables.elementAt(t);
			String tabName = tab.getTableName();
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "check " + tabName);
			}

			if (!tabName.equals(search_tabName)) {
				continue;
			}
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "Found table to remove " + tabName);
			}
			// found it
			tables.removeElementAt(t);
			return;
		}
	}

	private int parseConfigInputStream(DataInputStream din, Vector allSubscriptionSets) throws IOException {
		String func = "parseConfigInputStream";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1)
			traceln(func, "enter");
		// The header is skipped unchecked before the tag stream starts.
		tossHeader(din);
		int ret = 0;
		try {
			ret = readConfig(din, allSubscriptionSets);
		} catch (IOException e) {
			traceln(func, "readConfig got exception " + e.toString());
			throw e;
		}
		return ret;
	}

	private int parseSubscriptionInputStream(DataInputStream din, ISyncSubscription subscription, boolean hasNewClientChanges) throws IOException, Exception {
		
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
			traceln("parseSubscriptionInputStream", "enter");
		}

		tossHeader(din);

		long start = System.currentTimeMillis();

		int ret = 0;
		ret = readSubscriptions(din, subscription, hasNewClientChanges);

		// Measures the time spent parsing and applying the reply; it overwrites, rather than adds
		// to, the figure from an earlier message.
		perSubscriptionApplyTime = System.currentTimeMillis() - start;

		return ret;
	}

	// reads len bytes of opaque data, growing the buffer only as data arrives
	private static byte[] readOpaque(DataInputStream din, int len) throws IOException {
		// Reads exactly len bytes in chunks of at most 8192. A large bogus length fails with
		// EOFException when the stream ends, instead of allocating len bytes up front. Negative
		// lengths are rejected.
		if (len < 0) {
			throw new IOException("Invalid opaque data length " + len);
		}
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			din.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private void tossHeader(DataInputStream din) throws IOException {
		// Consumes the reply header: two single bytes, two multi-byte integers with the second as
		// the string table length, then that many bytes.
		int wbxmlver = din.readByte();
		din.readByte();
		int lang = getWbInt32(din);
		int strTabSize = getWbInt32(din);
		String func = "tossHeader";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
			traceln(func, "wbxmlver " + wbxmlver + " lang " + lang + " strTabSize " + strTabSize);
		}

		while (strTabSize-- > 0) {
			din.readByte();
		}
	}

	private int readConfig(DataInputStream din, Vector allSubscriptionSets)
	throws IOException {
		// Parses a config reply tag by tag. Each flag bit on a tag opens a level in ends, and end
		// tags (1) close one; the loop stops at zero. Name and DATA elements fill hashTable, which
		// processProperties turns into sets, subscriptions, tables and indexes at structure and
		// property-map boundaries. Returns 1 when more messages follow; a server error throws
		// after the whole reply is read.
		byte tag;
		int savetag;
		boolean hasAttrs = false;
		boolean hasEntities = false;
		int ends = 0;
		String attrVal = null;
		String error = null;
		int errorCnt;
		boolean loop = true;
		DataInputStream l_din = din;
		String trueFalse;

		String configDataType = null;
		String func = "readConfig";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5)
			traceln(func, "");

		ends = 0;
		int moreMessages = 0;

		Hashtable hashTable;
		ISyncSubscriptionSet subSet;

		// continue with the state left by a previous message, if any
		hashTable = cfgLastHashTable;
		if (hashTable == null) {
			hashTable = new Hashtable(4);
		}

		subSet = cfgLastSubSet;

		errorCnt = 0;
		int struct_data_end = -1;
		int dataElemEnd = -1;
		int dataColEnd = -1;
		int property_map_end = -1;
		int configSyncMode = 0;
		Vector updateConfigSubSets = allSubscriptionSets;
		while (loop) {
			hasAttrs = false;
			hasEntities = false;
			configDataType = null;

			if (cancelSync) {
				return -2;
			}

			tag = l_din.readByte();

			if ((tag & 0x80) != 0)
			{
				hasAttrs = true;
				ends++;
			}
			// VERY important that this is not else-if; a tag can have both attrs and entities!
			if ((tag & 0x40) != 0)
			{
				hasEntities = true;
				ends++;
			}

			savetag = tag;
			// Example: 0xA6 has bit 0x80 set and 0x40 clear, so it opens one level and is tag 0x26
			// = 38, SYNCHRONIZE with attributes.
			tag &= 0x3f;

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
				traceln(func, "readConfig ends=" + ends + " tag: 0x"
						+ Integer.toHexString(tag) + "="
						+ ServletDebug.lookupTag(tag) + " attrs="
						+ hasAttrs + 
						" ents="
						+ hasEntities);
			}
			switch (tag) {
			case 1: // end of an element
				// ends is decremented first. When it returns to the level recorded at tag 37, a
				// finished PROPERTY entry is applied and cleared. In a differential config the
				// current set is also forgotten, so following entries find their own set.
				if (struct_data_end == --ends) {
					if (gotDifferentialConfig) {
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
							traceln(func, "END: Zap subSet for diffConfig");
						subSet = null;
					}
					String cdt = (String) hashTable.get("configDataType");
					if (cdt != null && cdt.equals("PROPERTY")) {
						subSet = processProperties(hashTable, updateConfigSubSets, subSet, null);
						hashTable.clear();
					}
				}
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
					traceln(func, "\t\tends " + ends);
				// The closing end applies any entry still pending.
				if (ends <= 0) {
					loop = false;
					subSet = processProperties(hashTable, updateConfigSubSets, subSet, null);
				}
				break;

			case 29:
				// The returned value becomes the key for the following DATA element.
				attrVal = readAttrs(l_din, null, tag, false);
				// readAttrs consumed the attribute list through its end byte, so one level is
				// closed here.
				ends--;
				break;

			case 14: { // DATA
				if (hasAttrs) {
					readAttrs(l_din, null, tag, true);
					ends--;
				}
				tag = l_din.readByte();
				// An empty DATA element maps the key to the empty string.
				if (tag == 1) {
					hashTable.put(attrVal, "");
					ends--;
					break;
				}
				boolean skip = false;
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
					traceln(func, " DATA:  attrVal " + attrVal); //$NON-NLS-1$
					traceln(func, " tag is " //$NON-NLS-1$
							+ Integer.toHexString(tag));
				}

				// 0xC3 is the opaque-data form: a length followed by raw bytes, stored as
				// binarySchema while the key is mapped to "true".
				if (tag == (byte) 0xC3) {
					// Will be one element (len) followed by opaque data
					int len = getWbInt32(l_din);
					binarySchema = readOpaque(l_din, len);
					if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
						traceln(func, " CDATA " + len + " for attrVal " + attrVal + "\n\t'" + binarySchema + "'");
					}

					hashTable.put(attrVal, "true");
				} else if (tag == 3) { // inline string
					String strVal = readInlineString(l_din, skip);
					// A value starting with "tables=" is stored without that prefix.
					if (strVal != null && strVal.startsWith("tables=")) {
						strVal = strVal.substring(7);
					}

					if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
						traceln(func, "\ttDATA attrVal " + attrVal
								+ " strVal " + strVal);
					}

					if (!skip) {
						hashTable.put(attrVal, strVal);
					}
				}

				else {
					traceln(func, " WE HAVE A PROBLEM HOUSTON, tag is "
							+ Integer.toHexString((int) tag & 0xff)); //$NON-NLS-1$
				}
				break;
			}
			case 15:
				dataColEnd = ends;
				break;
			case 17:
				dataElemEnd = ends;
				break;

			case 16: // config type description
				// We need an attribute, but I don't care which one!
				configDataType = readAttrs(l_din, null,
						tag, false);

				hashTable.put("configDataType", configDataType); //$NON-NLS-1$
				ends--;

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
					traceln(func, "t_DESC config type " + configDataType); //$NON-NLS-1$


				if (configDataType.equals("CONFIG")) { //$NON-NLS-1$

					// configSyncMode is 1 after a SYNCHRONIZE tag (38) or 2 after a REFRESH_RESULT
					// (32) seen earlier in the same reply. Mode 1 starts a new differential
					// vector, and any other mode rebuilds the full configuration.
					if (configSyncMode == 1) {
						// differential config: collect into a new subset vector
						diffConfigSubSets = new Vector();
						gotDifferentialConfig = true;
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
							traceln(func, "Set new differential config subset vector");
						}
						updateConfigSubSets = diffConfigSubSets;
					} else {
						gotConfig = true;
						// drop all but the first subset, like a refresh
						int sz = allSubscriptionSets.size();
						// Example: four sets leave only the CONFIG set at index 0 after indices 3,
						// 2 and 1 are removed.
						for (int ss = sz - 1; ss > 0; ss--) {
							allSubscriptionSets.removeElementAt(ss);
						}
						// preserve only the first set
						ISSSet ss = (ISSSet) allSubscriptionSets.elementAt(0);
						// break leaves the switch, not the loop, when the CONFIG set lacks parts.
						if (ss == null)
							break;
						ss.setSyncMode(configSyncMode);
						Vector subs = ss.getSubscriptions();
						if (subs == null)
							break;
						ISyncSubscription s = (ISyncSubscription) subs.elementAt(0);
						if (s == null)
							break;
						s.setSyncMode(configSyncMode);

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
							traceln(func, "\t\tREAD CONFIG SECTION");
						}
					}
					break;
				}
				// A FILES description applies the pending entry, but the returned set is not kept.
				if (configDataType.equals("FILES")) {
					processProperties(hashTable, updateConfigSubSets, subSet, null);
				}

				break;

			case 19: // ERROR
				// The error is reported at once, but the exception is thrown only after the whole
				// reply is read.
				error = readAttrs(l_din, null, tag, false);
				if (error == null)
					error = "No error sent";
				traceln(func, "\t\t>>>>>> ERROR is " + error);
				if (!deviceName.equals("10")) {
					if (trace) 
						traceln("DSYC418E: " + error);
					notifyListener(418, error, 5, null);
				} else
					writeError(0 /* lineNumber */, error);
				ends--;
				break;

			case 20:
				break;

			case 37:
				struct_data_end = ends;
				break;

			case 27: // fall through
			case 32: {
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7
						&& tag == 32)
					traceln(
							func,
							" CONFIG REFRESH_RESULT");

				trueFalse = null;
				if (hasAttrs) {
					trueFalse = readAttrs(
							l_din, null, tag, true);
					ends--;
				}
				// readAttrs returns non-null for tag 27 only as "f". That happens for attribute 37
				// with the value byte 0xA9, the pair the client writes when rows remain, or with
				// the string "false"; either sets moreMessages.
				if (tag == 27
						&& trueFalse != null) {
					if (ServletDebug.PROTO_DEBUG
							&& ServletDebug.PROTO_LEVEL > 3)
						traceln(func,"\t\tmoreMessages is TRUE");
					moreMessages = 1;
					break;
				}
				if (tag == 32) {
					configSyncMode = 2;
				}
				break;
			}
			case 30:
				property_map_end = ends;
				// Entering a property map applies whatever entry was collected before it.
				subSet = processProperties(hashTable, updateConfigSubSets, subSet, null);
				break;

			case 38: { // SYNCHRONIZE
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
					traceln(func, " got t_SYNCHRONIZE: hasAttrs " + hasAttrs);

				if (hasAttrs) {
					readAttrs(l_din, null, tag, true);
					ends--;
				}
				configSyncMode = 1;
				break;
			}
			
			default:

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 0) {
					traceln(func, "UNHANDLED CASE: "
							+ ServletDebug.lookupTag(tag));
				}

				// Unknown tags are counted. With protocol debugging at a level below 40, the
				// fourth one aborts the parse; without protocol debugging they are skipped without
				// limit.
				errorCnt++;

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL < 40) {
					if (errorCnt > 3) {
						throw new IOException(
						"Unknown or Upsupported protocol encountered");
					}
				}
				break;
			} // end of switch

		} // end of while ()
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
			if (log != null)
				dumpSubSets(updateConfigSubSets, "FINAL");
		}

		// While more messages follow, the entry and set are kept for the next reply. A final reply
		// clears them and lastTableMD.
		if (moreMessages == 1) {
			cfgLastHashTable = hashTable;
			cfgLastSubSet = subSet;
		} else {
			cfgLastHashTable = null;
			cfgLastSubSet = null;
			lastTableMD = null;
		}
		// A server error still lets the whole reply be parsed and the state above be updated
		// before this exception.
		if (error != null) {
			throw new IOException(func + " failed " + error);
		}
		return moreMessages;
	} // readConfig

    private ISyncSubscriptionSet processProperties(Hashtable hashTable,
        Vector subSets, ISyncSubscriptionSet subSet, ISyncSubscription currentSub)
        throws IOException {
            
        // Interprets one collected entry. A delete outside differential mode is ignored, a
        // PROPERTY entry sets trace flags, and a version entry stores cookies. Otherwise, with a
        // name or jobID, it becomes a set (no adapter, target or job), a subscription (no adapter
        // and no subscription value), a file subscription, an index or a table. Returns the set
        // later entries attach to; only the creation paths clear the entry.
        String func = "processProperties";
       
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
            Enumeration enumeration = hashTable.keys();
            traceln(func, "processProps hashTable contains\t-----");
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String val = (String) hashTable.get(key);
                traceln(func, "\tElem: " + key + "=" + val);
            }
            traceln(func, "\t-----");
        }

        String operation = null;
        
        operation = (String) hashTable.get("operation");

        if (!gotDifferentialConfig && operation != null && operation.equals("D")) {
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, "have op=D on REFRESH results");
            }
            return (subSet);
        }
        
        String configDataType = (String) hashTable.get("configDataType");
        
        // Trace settings come from this entry type and nothing is created; the entry is left in
        // hashTable.
        if (configDataType != null &&
            configDataType.equalsIgnoreCase("PROPERTY") == true) {
            
            // We assume there is only one entry with this in the
            // config space!  Set the trace flags from it for all
            // subscriptions!
            String collect = (String) hashTable.get("isync.trace.collect.status");
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, " ======= GOT FROM SERVER isync.trace.collect.status "
                        + collect);
            }

            String up = (String) hashTable.get("isync.trace.upload");
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, " ======= GOT FROM SERVER isync.trace.upload " + up);
            }
            
            String prune = (String) hashTable.get("isync.info.limit.count");
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, " ======= GOT FROM SERVER isync.info.limit.count "
                        + prune);
            }

            setGlobalStateFlags(collect, up, prune);

            // This was a property, not an actual entry added to the
            // config file! Nothing more to do here.
            return (subSet);
        }
        
        // The version cookie is passed inside the subscription.
        
        String cookieVersion = (String) hashTable.get("version");
        // Cookies without a given subscription go to the CONFIG entry, the first subscription of
        // the first set.
        if (cookieVersion != null) {
            if (currentSub == null) {
                currentSub = getConfigSubscription(allSubSets);
            }

            setCookies(currentSub, hashTable);

            return (subSet);
        }

        // A current subscription is given: nothing more to add here.
        
        if (currentSub != null) {
            // readSubscriptions passes its own subscription, so an entry parsed there creates
            // nothing.
            return (subSet);
        }

        
        // Subscription sets can be of the following forms:
        //
        // "target=100&mode=F/R&subscription=/etc/passwd&signature=...
        // .&name=Filter"
        //
        // "target=100&subscription=/etc/passwd&signature=...
        // .&name=All User Tables"
        //
        // "name=User Apps&id=5652-456-00-00"
        //
        // In any case the name is valid!  In addition a FileTransfer object has
        // the following imporant members:
        //
        // "name=/etc/passwd&FileSubscripton=Filter"

        String target   = (String) hashTable.get("target");
        String subscription = (String) hashTable.get("subscription");
        String name     = (String) hashTable.get("name");
        String id       = (String) hashTable.get("id");
        String adapterId = (String) hashTable.get("adapterEntryID");
        String signature = (String) hashTable.get("signature");
        String mode      = (String) hashTable.get("mode");
        
        String schema   = (String) hashTable.get("schema");
        String info     = (String) hashTable.get("info");
        String type     = (String) hashTable.get("type");
        String jobID = (String) hashTable.get("jobID");
        if (jobID == null) {
            jobID = (String) hashTable.get("jobId");
        }
        
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
            traceln(func, "\t\tsubset " + subSet + " name " + name + " id " + id +
                    " mode " + mode + " sig " + signature + " info " + info +
                    " schema " + schema + " type " + type + " jobID " + jobID +
                    " subs " + subscription + " op " + operation);
            
        }

        // An entry with neither name nor jobID creates nothing and stays in hashTable.
        if (name == null && jobID == null) {
            return(subSet);
        }

        // Default is two-way
        int iMode = ISSSet.MODE_SYNCHRONIZE;
        // Mode "R" or no mode means refresh; any other value means synchronize.
        if (mode == null || mode.equals("R") == true) {
            iMode = ISSSet.MODE_REFRESH;
        }
        // No adapter, target or job marks a new subscription set, which is appended to the vector
        // being built.
        if (adapterId == null && target == null && jobID == null) {

            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                traceln(func, "New Subscription Set " + name);
            }
            // Create a new subscription set
            subSet = getNewSSS(name, id, iMode); 
            
            if (gotDifferentialConfig) {
                if (operation != null) {
                    ((ISSSet) subSet).operation = operation;
                }
            }

            // Add our just created subset to subscriptionSet
            subSets.addElement(subSet);

            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                dumpSubSets(subSets, "Add Subscription Set");
            }
        }
        else {
            // It's either a subscription, a file subscription (because it
            // has a 'subscription' entry), an index or a table
            if (adapterId == null && subscription == null) {
                // Configure 'loosely' coupled subscription that belongs to a
                // resultset
                
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        dumpSubSets(allSubSets, "Add Subscription allSubSets");
                    }
                }
                if (gotDifferentialConfig) {
                    // In differential mode, a set that is not current is found by jobID or cloned
                    // into diffConfigSubSets.
                    subSet = findOrCloneSubSet(subSet, jobID); 
                }
                // The entry's name and id become the subscription's name and id.
                ISyncSubscription sub = new FISyncSubscription(name, id, log);
                
                if (gotDifferentialConfig) {
                    if (operation != null) {
                        sub.setOperation(operation);
                    }
                }
        
                SSS_addSubscription(sub, subSet);

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        dumpSubSets(subSets, "new subscription " + name + " added");
                    }
                }
                String comm = (String) hashTable.get("comm");
                // Try to parse the OP subscription type. Default type is 0
                // Features bitmask:
                // 0x01 Set if a deletion of a sync mapping table, rather than the rows
                //      content, should be sent.
                // 0x02 Set if for subscribed rowsets incremental synchronization is 
                //      enabled. It is recommended that this feature default to 'on', 
                //      and possibly be set based on rowset 'write' permission
                // 0x04 If set optimistic locking according to DCS is enabled. Note
                //      this is only allowed for rowsets where DCS constraints are satisfied
                // 0x08 If set incremental mapping (retaining of mapping after deletion)
                //      shall be used. The default is set.

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        traceln(func, "\tsubscription comm is " + comm);
                    }
                }

                if (comm != null) {
                    // Example: comm "x=1;OP=4" tokenizes to x, 1, OP, 4 and gives type 4. Without
                    // OP the type stays 0, and a value that is not a number throws
                    // NumberFormatException.
                    StringTokenizer tok = new StringTokenizer(comm,";=");
                    String val, subType = "0";
                    int subTypeInt = 0;

                    while (tok.hasMoreElements() == true) {
                        val = (String) tok.nextElement();
                        if (val.equals("OP") == true && tok.hasMoreElements() == true) {
                            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                traceln(func, "found OP");
                            }
                            subType = (String) tok.nextElement();
                            break;
                        }
                    }
                    
                    subTypeInt = new Integer(subType).intValue();
                    
                    sub.setSubscriptionType(subTypeInt);
                }

                // "true" or "false" in any case sets or clears flag 64; other values leave it.
                String sync = (String) hashTable.get("sync");
                if (sync != null) {
                    if (sync.equalsIgnoreCase("true")) {
                        sub.setFlag(64);
                    } else if (sync.equalsIgnoreCase("false")) {
                        sub.clearFlag(64);
                    }
                }
            } // End of subscription handling
            else
            if (subscription != null) {
                // Configure a file subscription, which holds the source and target
                // filename
                
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, " FILE " + jobID + " target " + target);
                }
                // For a file, target is the local destination and subscription the source name.
                String destFileName = target;
                String srcFileName = subscription;
                
                ISyncSubscription fsub = new FileSubscription(id, 
                    destFileName, srcFileName, adapterId);
                        
                if (gotDifferentialConfig) {
                    if (operation != null) {
                        fsub.setOperation(operation);
                    }
                }
        
            // Search for the subscriptionSet whose id matches the jobID
            for (int ss=0; ss < subSets.size(); ss++) {
                // The file subscription joins the set whose id equals jobID; when no set matches,
                // it is dropped.
                ISyncSubscriptionSet tSubSet = 
                    (ISyncSubscriptionSet)subSets.elementAt(ss);
                try {
                    String ssId = tSubSet.getId();
                    if (ssId == null) {
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                            traceln(func, "Skipping subset w/null id " +
                                tSubSet.getName());
                        }
                        continue;
                    }
                    // Have we found the corresponding subSet!
                    if (ssId.equals(jobID) == true) {
                        SSS_addSubscription(fsub, tSubSet);
                        break;
                    }
                } catch (ISyncException se) {
                    traceln(func, "Failed to get Id or Name " + se.toString());
                    continue;
                }
            } // end for
           } // end file xfer processing
           else
           if (type != null && type.equals("index") == true) {
 
               if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, "type is " + type + " name " + name + " info " + info + " adapterId " + adapterId
                        + " op=" + operation);
                }
               // CSIndex derives the table name from the index entry.
               CSIndex index = new CSIndex(name, info, operation);

               String indexTableName = index.getTableName();

               if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, "Found table nane for index " + indexTableName);
                }
               // An index directly after a table attaches to that table, whatever the mode.
               if (lastTableMD != null) {
                   CSTableMetaData csrs = (CSTableMetaData)lastTableMD;
                   csrs.addCreateIndex(index);
               }
               else {
                   if (gotDifferentialConfig == true) {  
                       boolean exists = false;
                       if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
                           traceln(func, "Search allSubSets");
                       // Differential mode without a preceding table: the index applies to an
                       // existing table of that name.
                       TableMetaData curCsrs = findTableInSubSet(
                           allSubSets, indexTableName);
                       if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
                           traceln(func, "Index: curCsrs " + curCsrs);
                       if (curCsrs != null) {
                            exists = true;
                       }
                                
                       if (curCsrs == null) {
                           if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                               traceln(func, "no index CSRS found");
                           }
                       }
                       else if (operation != null) {
                           if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                               traceln(func, "found index CSRS");
                           }
                           if (operation.equals("A")) {
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode A, add to curCsrs");
                                }
                                if (curCsrs instanceof CSTableMetaData) {
                                    ((CSTableMetaData)curCsrs).addCreateIndex(index);
                                }
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode A, curCsrs " + curCsrs);
                                }
                            }
                            else if (operation.equals("U")) {
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX:  update ");
                                }
                                if (curCsrs instanceof CSTableMetaData
                                    && deleteCreateIndex(curCsrs, name, info) == true) {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Dropped index " + name);
                                    }
                                }
                                else {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Couldn't Drop index " + name);
                                    }
                                }

                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode U, add to curCsrs");
                                }

                                ((CSTableMetaData)curCsrs).addCreateIndex(index);

                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX: mode U, curCsrs " + curCsrs);
                                }
                            }
                           else if (operation.equals("D")) {
                                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                    traceln(func, "INDEX:  Delete index " + name);
                                }
                                if (curCsrs instanceof CSTableMetaData
                                    && deleteCreateIndex(curCsrs, name, info) == true) {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Dropped index " + name);
                                    }
                                }
                                else {
                                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                        traceln(func, "Couldn't Drop index " + name);
                                    }
                                }
                            }
                        }
                        else {
                            traceln(func, "index: CSRS null and no operation");
                        }
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                               dumpSubSets(diffConfigSubSets, "post addIndex " + name + " added");
                        }
                    }
               }
           } // end index processing
           else
           if (type == null || (type != null && type.equals("table"))) {
                // We have a resultset!
                String attrVal = (String) hashTable.get("attributes");

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, " New TableMetaData " + name);
                    if (schema != null) {
                        traceln(func, " schema " + schema);
                    }
                    else
                    if (info != null) {
                         traceln(func, " info " + info);
                    }
                    traceln(func, "attrs " + attrVal);
                }
                // The schema value is discarded before any table is built.
                schema = null;  // schemas are not used yet
                TableMetaData rs;
                if (gotDifferentialConfig == true) {  
                    if (operation != null) {
                        ISyncSubscription[] ret_sub = new ISyncSubscription[1];
                        // in case of DIFFCONFIG: new sub within existing subSet?
                        subSet = setupSubSetandSub(subSet, adapterId, ret_sub);
                        if (subSet == null && operation.equals("D")) {
                            //DELETE subsets and or non-tables
                            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                traceln(func, " ############### We have something, but it could be an index or a table " + name);
                            }
                            hashTable.clear();
                            return (null);
                        }
                    }
                }
                
                // Only the read-only attribute is handled
                rs = null;
                boolean readOnlyTable = false;
                // Only the value "1" marks the table read-only.
                if (attrVal != null && attrVal.equals("1")) {
                      readOnlyTable = true;
                }
                boolean mapTypes = false;
                
                // Device code "10" builds FilterTableMetaData from the opaque schema bytes; other
                // devices build CSTableMetaData from the info statement, mapping types for device
                // code "263".
                if (deviceName.equals("10") == true) {
                    
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                            traceln(func, " new FilterTableMetaData ");
                        }
                        rs = new FilterTableMetaData(name, binarySchema, log, 
                            readOnlyTable);                
                   
                }
                else {
                    if (deviceName.equals("263")) {
                        mapTypes = true;
                    }
                
                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                        traceln(func, "New CSTableMetaData");
                    }
                
                    int flags = 0;
                    // New tables and added ones get flags 3, while other operations get 0.
                    if (operation == null || operation.equals("A")) {
                        flags = 3;
                    }
                    info = mungeCreateStmt(info);
                    rs = new CSTableMetaData(mapTypes, name, info, schema, 
                        log, readOnlyTable, adapterId, flags);
                }
                
                if (gotDifferentialConfig == true) {  
                    if (operation != null) {
                        rs.operation = operation;
                    }
                }
                // Remembered so index entries that follow can attach to this table.
                lastTableMD = rs;

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    traceln(func, " Add resultset to sub ");
                }
                // The table joins the subscription whose id equals the adapter entry id in the
                // vector being built.
                addTableInfo(subSets, rs, adapterId);

                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                    if (log != null) {
                        dumpSubSets(subSets, "post addTableInfo " + name + " added");
                    }
                }
        }
        }

        // Clear hashTable for next parsing cycle
        hashTable.clear();
        return (subSet);
    }
    
    private ISyncSubscription getConfigSubscription(Vector subSets) {
         String func = "getConfigSubscription";
            
         traceln(func,"OFFLINE REFRESH: get config's sub");
         
         // For offline config refresh: set the config's sub 
                            
         if (subSets == null) {
              traceln(func,"No subsets");
              return null;
         }
                            
         // The CONFIG set is expected at position 0 with its subscription first.
         ISSSet configSubSet = (ISSSet)subSets.elementAt(0);
                            
         if (configSubSet == null) {
              traceln(func,"No configSubSet");
              return null;
         }
                            
         Vector subs = configSubSet.getSubscriptions();
                            
         if (subs == null) {
              return null;
         }
         ISyncSubscription currentSub = 
             (ISyncSubscription)subs.elementAt(0);
         
         traceln(func,"got currentSub " + currentSub);
         return currentSub;
     
    }

    private boolean deleteCreateIndex(TableMetaData tab, 
        String name, String info) {
        
        CSTableMetaData csrs = (CSTableMetaData)tab;
        Vector indexes = csrs.getIndexes();
        // Removes the first index whose name equals name, or whose create statement equals info.
        // Returns false when nothing matched or the table has no indexes.
        if (indexes != null && indexes.size() > 0) {
            for (int i=0; i < indexes.size(); i++) {
                CSIndex index = (CSIndex)indexes.elementAt(i);
                String indexName = index.getIndexName();
                String createIndex = index.getCreateStatement();
                if (indexName != null && indexName.equals(name) == true) {
                    indexes.removeElementAt(i);
                    return true;
                }
                else
                if (info.equals(createIndex) == true) {
                    indexes.removeElementAt(i);
                    return true;
                }
            }
        } else {
            return false;
        }
        
        return false;
    }
    
     private ISyncSubscriptionSet setupSubSetandSub(ISyncSubscriptionSet subSet, 
         String adapterId, ISyncSubscription []ret_sub) {

         String func = "setupSubSetandSub";
         
         if (gotDifferentialConfig == false) {
             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                 traceln(func, "No diffconfig, return subSet");
             }
             return (subSet);
         }
         // Gets a copy of the subscription with this adapter id from allSubSets, or the
         // differential one, so the live subscription stays untouched.
         ISyncSubscription sub = findOrCloneSubscription(adapterId);   
                 
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "findOrClone sub " + sub);
         }

         ret_sub[0] = sub;
         // no subscription found
         if (sub == null) {
                  return null;
         }
         // sub found (existing), check for subscription set on diff_equiv list
         subSet = findSubSetContainingSub(diffConfigSubSets, sub);

         // No differential set holds a subscription of that name yet, so the live set is cloned by
         // name, id and mode and receives the copy.
         if (subSet == null) {
                  if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                      traceln(func, "Can't find subset in diffConfig, " +
                          "clone from all");
                  }
                  // Find and clone subset
                  subSet = findSubSetContainingSub(allSubSets, sub);
                  String ssname = ((ISSSet)subSet).getName();
                  ISSSet clone = (ISSSet)getNewSSS(ssname, ((ISSSet)subSet).getId(), 
                      ((ISSSet)subSet).getSyncMode());
                  SSS_addSubscription(sub, clone);
                  diffConfigSubSets.addElement(clone);
         }
         // Adds the subscription only when no set in either vector already holds one of that name.
         addIfNeededToSubSet(subSet, sub);

         return subSet;
     }
     private void addIfNeededToSubSet(ISyncSubscriptionSet subSet, ISyncSubscription sub)
     {
         String func = "addIfNeededToSubSet";
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "subSet " + subSet + " sub " + sub);
         }

         // Searches by subscription name, first in the differential vector and then in allSubSets.
         ISyncSubscriptionSet ss = findSubSetContainingSub(diffConfigSubSets, sub);
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "diffconfig found ss " + ss);
         }
         if (ss == null) {
             // try one more from allSubSets ...
             ss = findSubSetContainingSub(allSubSets, sub);
             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                 traceln(func, " tried allSubSets got " + ss);
             }
         }
         if (ss == null) {
             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                 traceln(func, " Couldn't find sub in diff or all");
             }

             SSS_addSubscription(sub, subSet);
         }
     }
     
     /**
      * Returns subSet when one is given. Otherwise it looks up jobID in diffConfigSubSets and then
      * in allSubSets, where a hit is cloned by name, id and mode into diffConfigSubSets so the
      * live set stays unchanged. Returns null when neither holds it.
      */
     protected ISyncSubscriptionSet findOrCloneSubSet(ISyncSubscriptionSet subSet,
         String jobID) {
         
         String func = "findOrCloneSubSet";
         
         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
             traceln(func, "RDB SUBSCRIPTION jobid " + jobID);
         }
         ISSSet foundSubSet = (ISSSet)subSet;
         if (subSet != null) {
             return subSet;
         } 
         else { 
             if (subSet == null && jobID != null) { 
                 int[] ret_values = new int[2]; 
                 if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                     traceln(func, "subSet is null");
                 }
                 foundSubSet = findSubSetByID(jobID, 
                     diffConfigSubSets, ret_values);

                 if (foundSubSet == null) {
                     // Search allSubSets
                     foundSubSet = findSubSetByID(jobID, 
                         allSubSets, ret_values);
                         if (foundSubSet == null) { 
                             if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                                 traceln(func, " NO SUB by jobID " + jobID);
                             }
                             return null;
                         }
                         if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                             traceln(func, "\tfound subset " + foundSubSet.getName());
                         }
                         // CLONE SUBSCRIPTION SET IF NEEDED
                         String ssname = foundSubSet.getName();
                         ISSSet clone = (ISSSet)getNewSSS(ssname, foundSubSet.getId(), 
                             foundSubSet.getSyncMode()); 
                         diffConfigSubSets.addElement(clone);
                         foundSubSet = clone;
                 }
                 else if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
                     traceln(func, "\tfound subset " + foundSubSet.getName());
                 }
                 subSet = foundSubSet;
             }
         }
         return subSet;

     }

    protected ISyncSubscription findOrCloneSubscription(String adapterId) 
    {
        String            func           = "findOrCloneSubscription";
        // use an array to pass back extra info
        int[]             ret            = new int[1];
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
        {
            traceln(func, "adapterEntryId " + adapterId);
        }
        // The copy carries only ids, names, adapter id and mode.
        ISyncSubscription curSub = findSubByID(adapterId,  allSubSets,ret);
        ISyncSubscription clone;
        if (curSub != null )
        {
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
            {
                traceln(func, "found sub in allSubSets " + curSub.getName());
            }
            // type 2 is a file subscription
            if (curSub.getSubscriptionType() == ISyncSubscription.SUB_FILE) {
                // A file subscription is copied as a file subscription, with its name passed as
                // the source file name.
                FileSubscription fsub = (FileSubscription) curSub;
                clone = new FileSubscription(fsub.getId(), fsub.getDestFileName(), fsub.getName(), fsub.getAdapterId());
                clone.setSyncMode(fsub.getSyncMode());
            } else {
                clone = new ISyncSubscriptionImpl(curSub.getName(), curSub.getId());
                clone.setSyncMode( curSub.getSyncMode());
            }
            // return a copy so the one in allSubSets is not changed
            return clone;
        }
        else
        {
            // not in allSubSets, look in diffConfigSubSets
            curSub = findSubByID(adapterId,diffConfigSubSets,ret);
            // A subscription known only in the differential vector is returned as is, without a
            // copy.
            if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
            {
                if ( curSub != null )
                {
                    traceln(func, "found sub in allSubSets " + curSub.getName());
                }
                else
                {
                    traceln(func, "did NOT find sub in allSubSets ");
                }
            }
        }
        return curSub;
    }
	
	/**
	 * Find a subset containing a subcription with the given name
	 * @param subSets Vector of ISSSets. Which vector to search in (allSubSets, diffConfigSubSets)
	 * @param search_sub Subscription to search for
	 * @return subset containing search_sub
	*/
	protected ISyncSubscriptionSet findSubSetContainingSub(Vector subSets,ISyncSubscription search_sub) {
		String     func           = "findSubSetContainingSub";
		String     search_subName = search_sub.getName();
        
        if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) 
        {
            if ( subSets == allSubSets )
                traceln(func, "SEARCHING allSubSets");
            else
                traceln(func, "SEARCHING diffConfigSubSets");
        }
        
        // Subscriptions are matched by name, so a null name cannot match.
        if (search_subName == null) {
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) 
            {
                traceln(func, "findSubSetContainingSub no name");
            }
            return null;
        }
        
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) 
        {
            traceln(func, "search for " + search_subName );
        }
        // Returns the first set holding a subscription with that name.
        for (int ss = 0; ss < subSets.size(); ss++) {
            ISSSet subSet = (ISSSet) subSets.elementAt(ss);
            Vector subs = subSet.getSubscriptions();
            if (subs == null) {
            } else
                for (int s = 0; s < subs.size(); s++) {
                    ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                    if (sub != null) {
                        String subName = sub.getName();
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) {
                            traceln(func, "test " + subName );
                        }
                        if (subName != null) {
                            if (search_subName.equals(subName)) {
                                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                                {
                                    traceln(func, "Matched sub " + subName + " in subset " + subSet.getName());
                                }
                                return subSet;
                            }
                        }
                    }
                }
        }
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
            traceln(func, "\tNo Match " + search_subName);
        return null;
	}
	
	
	/**
	 * Find a subset with the given id.
	 * Returns -1 in ret[0] if not found
	*/
	protected ISSSet findSubSetByID(String search_id,Vector subSets,int[] ret) {
		String     func           = "findSubSetByID";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
        {
            traceln(func, "search_id " + search_id );
        }
        for (int ss = 0; ss < subSets.size(); ss++) {
            ISSSet subSet = (ISSSet) subSets.elementAt(ss);
            String id = subSet.getId();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
            {
                traceln(func, "\tMatch name " + subSet.getName() + " id " + id);
            }
            // A set with a null id is skipped.
            if (id != null)
                if (id.equals(search_id)) {
                    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                    {
                        traceln(func, "\tMatched name " + subSet.getName());
                    }
                    ret[0] = ss;
                    return subSet;
                }
        }
		ret[0] = -1;
		return null;
	}
	
	
	/**
	 * Find a subscription with the given id.
	 * Returns -1 in ret[0] if not found
	*/
	protected ISyncSubscription findSubByID(String search_id,Vector subSets,int[] ret) {
        String     func           = "findSubByID";
        Vector subs;
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
        {
            traceln(func, "search_id " + search_id + " subsets.size " + subSets.size());
        }
        for (int ss = 0; ss < subSets.size(); ss++) {
            ISSSet subSet = (ISSSet) subSets.elementAt(ss);
            subs = subSet.getSubscriptions();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
            {
                traceln(func, "subs size " + subs.size());
            }
            // ret[0] receives the index inside the matching set, not a position across all sets.
            for (int s = 0; s < subs.size(); s++) {
                ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                if (sub != null) {
                    String id = sub.getId();
                    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                    {
                        traceln(func, "\tMatch name " + sub.getName() + " id " + id);
                    }
                    if (id.equals(search_id)) {
                        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                        {
                            traceln(func, "\tMatched name " + sub.getName());
                        }
                        ret[0] = s;
                        return sub;
                    }
                }
            }
        }
        ret[0] = -1;
        return null;
    	}
    
    /**
     * Returns the first subscription in allSubSets with this name; null names match nothing.
     */
    protected ISyncSubscription findSubscriptionByName(Vector subSets, String subName) {
        if (subName == null) return null;
        Vector subs;
        for (int ss = 0; ss < allSubSets.size(); ss++) {
            ISSSet subSet = (ISSSet) allSubSets.elementAt(ss);
            subs = subSet.getSubscriptions();
            if (subs != null) {
                for (int s = 0; s < subs.size(); s++) {
                    ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                    if (sub != null) {
                        String name = sub.getName();
                        if (name != null) {
                            if (name.equals(subName)) {
                                return sub;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    
    /**
     * Find a table with the given name in the specified subscription.
     * Returns -1 in ret[0] if not found
     */
    protected TableMetaData findTableByName(String search_tabName, ISyncSubscription sub, int[] ret) {
        String     func           = "findTableByName";
        // ret may be null. When given, it is set to -1 first and to the table's index on a match.
        if ( ret != null )
            ret[0] = -1;

        if ( sub == null )
        {
            traceln(func, search_tabName + " no sub ");
            return null;
            
        }

        Vector tables = sub.getTableMetaDataVector();

        if ( tables == null )
        {
            traceln(func,"No tables in sub");
            return null;
        }
        for (int t = 0; t < tables.size(); t++) {
            TableMetaData tab = (TableMetaData) tables.elementAt(t);
            String tabName = tab.getTableName();
            if (tabName.equals(search_tabName)) {
                traceln(func,"Found match " + tabName + " " + tab);
                if ( ret != null ) ret[0] = t;
                return tab;
            }
        
        }
        traceln(func, "no match for " + search_tabName);
        return null;
    }
	
	private TableMetaData findTableInSubSet(Vector subSets,String tabName) {
		Vector subs;
		for (int ss = 0; ss < subSets.size(); ss++) {
			ISSSet i_subSet = (ISSSet) subSets.elementAt(ss);
			subs = i_subSet.getSubscriptions();
			if (subs == null) {
			} else
				for (int s = 0; s < subs.size(); s++) {
					ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
					if (sub != null) {
                        // Returns the first table with this name across all sets, cast to
                        // CSTableMetaData.
                        CSTableMetaData csrs = (CSTableMetaData)findTableByName(tabName,sub,null);
						if ( csrs != null )
                        {
                            
							traceln("findTableInSubSet","found tab " + csrs);
							return csrs;
						}
					}
				}
		}
		return null;
	}
    
	// reads a series of attr tag, attr value tag, attr value (if string)
	// until the end byte. A "more data" attribute of false makes the
	// result "f".
	private String readAttrs(DataInputStream din, Hashtable hashTable, byte tag, boolean tossOnFloor) throws IOException {
        // Reads attribute and value byte pairs until an end byte (1). A value byte of 3 starts an
        // inline string. Error tags (19) join all strings with ": ", while tag 27 handles the
        // more-data attribute (37) and the server group id (45) without returning them. String
        // attributes go into hashTable unless tossOnFloor. Returns "f" once the more-data flag is
        // seen, else the last string.
        String strVal = null;
        String saveRet = null;
        String func = "readAttrs"; 
		
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) {
                traceln(func, "readAttrs \t");
        }
        byte attr;
        while ((attr = din.readByte()) != 1) {
            String str = MDSPSymDebug.mdspGetAttribute(attr);
            if ( str == null )
            {
                str = Integer.toHexString(attr & 0xFF);
            }
            int value = din.readByte();
            
			// For attribute 37 on tag 27, the value byte 0xA9 (-87) counts as the flag without a
			// following string.
			if ( (tag == 27) && (attr == 37) && (value == -87) ) {
				saveRet = "f";
			}
            
            
			 // Attributes 21, 39, 14 and 29 get the fixed key names that readSubscriptions looks
			 // up; others use a symbol-table name or their hex value.
			 if ( attr == 21 )
			    str = "a_name";
			 else
            	if ( attr == 39 )
                	str = "a_verb";
            	else
                	if ( attr == 14 )
                    	str = "a_error";
                	else
                    	if ( attr == 29 )
                        	str = "a_target";
            
			if (value == 3){ 
                    // Attributes 37 and 45 are read into memory even when tossing, so the flag and
                    // the group id can be checked.
                    if (attr == 37 || attr == 45 )
                        strVal = readInlineString(din,false);   // don't toss these flavors
                    else
                        strVal = readInlineString(din,tossOnFloor);

                    if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                    {
                        traceln(func, "toss " + tossOnFloor + " " + str + "=" + strVal);
                    }

                        // multiple string values are joined
                    if ( tag == 19 ) {
                        // Example: strings "E1" and "bad row" give "E1: bad row".
                        if ( saveRet == null )  
                            saveRet = strVal;
                        else
                            saveRet = saveRet + ": " + strVal;
                    }
                    
                    // For tag 27 the string is used here and then cleared, so it is neither
                    // returned nor stored.
                    if ( (tag == 27) )     // ignore these
                    {
                        if (attr == 37) {
                            if ( strVal != null )
                                if ( strVal.equals("false") ) {
                                    if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                                    {
                                        traceln(func, "set MOREDATA false");
                                    }
                                    saveRet = "f";
                                }
                        }
                        else if ( attr == 45 ) {
                            if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                            {
                                traceln(func, "svrgrp " + strVal);
                            }
                            readServerGroupId = strVal;
                        }
                        strVal = null;
                    }
                    
                    if (str != null) {
                        if (hashTable != null) {
                            if (!tossOnFloor) {
                                hashTable.put(str, strVal);
                            }
                        }
                    }

                }
            }
            if ( saveRet != null )
            {
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                {
                    traceln(func, "Return saveRet " +  saveRet);
                }
                return saveRet; 
            }
            return strVal;
        }

	/**
	 * Parses a subscription reply. Property maps (30) and attribute tags (15, 42) fill hashTable.
	 * Opaque data (3, from byte 0xC3) is then streamed, either as a file through readFile or as
	 * rows through openTable, readRowData and closeTable. Verb insert maps to 1, update to 2 and
	 * anything else to 4, and an error of "conflict" is passed on. Returns 1 when more messages
	 * follow, -2 on cancel.
	 */
	private int readSubscriptions(
		DataInputStream		din,
		ISyncSubscription	subscription,
		boolean				hasNewClientChanges)

	throws IOException, Exception
	{
		final String func = "readSubscriptions";

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
		{
			traceln(func, "");
		}

		String protoError = null;
		int errorCnt = 0;

		String attrVal = null;
		String a_error = null;

		boolean loop = true;

		Hashtable hashTable = null;

		DataInputStream l_din = din;

		int moreMessages = 0;

		int ends = 0;
		byte tag = 0;
		int tagsRead = 0;

		int resultMode = 0;

		int prop_map_end = -1;

		try
		{
			while (loop)
			{
				if(cancelSync)
				{
					return -2;
				}
				boolean hasAttrs = false;
				boolean hasEntities = false;

				// byte tag
				tag = l_din.readByte();
				tagsRead++;
				// Example: 0xC3 sets both flag bits, opening two levels, and is tag 3.
				if ((tag & 0x80) != 0)
				{
					hasAttrs = true;
					ends++;
				}
				if ((tag & 0x40) != 0)
				{
					hasEntities = true;
					ends++;
				}

				int savetag = tag;

				tag &= 0x3F;

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				{
					traceln(func, "ends=" + ends + " tag: 0x" +
						Integer.toHexString(tag) + "=" +
						ServletDebug.lookupTag(tag) +
						" attrs=" + hasAttrs + " ents=" + hasEntities);
				}

				switch (tag)
				{
					case 1:
					{
						// Closing the property map's level applies the collected entry to this
						// subscription, which can store cookies.
						if (--ends < prop_map_end)
						{
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
								traceln(func, "HIT END OF PROP_MAP " + ends);
							if (hashTable != null)
							{
								processProperties(hashTable, null, null, subscription);
							}
							prop_map_end = -1;
						}

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27)
							traceln(func, "\t\tends " + ends);
						if (ends <= 0)
							loop = false;
						break;
					}

					case 3:
					{
						// The 0xC3 byte opened two levels that no end tags close, so both are
						// closed here.
						ends -= 2;

						// Length of the opaque data that follows, in bytes.
						int len = getWbInt32(l_din);

						String fileName  = (String)hashTable.get("a_target");

						String tabName  = (String)hashTable.get("a_name");
						String verb = (String)hashTable.get("a_verb");

						a_error = (String)hashTable.get("a_error");

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
						{
							traceln(func, "tableName = " + tabName + " verb " + verb
						 		+ " a_error " + a_error + " fileName " + fileName);
						}

						int verbMode = 4;
						if (verb != null)
						{
							if (verb.equals("insert"))
								verbMode = 1;
							else if (verb.equals("update"))
								verbMode = 2;
						}

						boolean hadErrorConflict = false;

						// A conflict error is passed to openTable and readRowData as a flag.
						if (a_error != null && a_error.equals("conflict"))
						{
							hadErrorConflict = true;
							if(trace)
							{
								traceln("DSYC000I: CONFLICTING ROWS " + tabName);
							}
						}

						// A target attribute means file data; no table is opened.
						if (fileName != null)
						{
							readFile(l_din, fileName, len);
							break;
						}

						try
						{
							TableMetaData rs = openTable(subscription, tabName, hadErrorConflict, verbMode, msgNO, resultMode);

							// readRowData receives the opaque length, the verb mode, the conflict
							// flag and hasNewClientChanges.
							int rows = readRowData(l_din, subscription, rs, len, verbMode, hadErrorConflict, hasNewClientChanges);

							// Progress within the phase follows the table's completion.
							progress = updateProgress(subscription, rs, progress, phaseCount, maxSubscriptions*2);
							if (automationEvents)
							{
								String msg = "action=" + verb + ";rows=" + rows + ";table=" + tabName;
								notifyListener(8011,
														              null, subscription,
														              1,
														              msg,
														              progress);
							}

							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "processed " + rows + " rows");
						}
						catch (Exception e)
						{
							traceException(func, e);
							traceln(func, "failed " + e.toString());
							throw e;
						}

						try
						{
							// Failures while closing the table are only traced, after its rows
							// were applied.
							closeTable(subscription);
						}
						catch (Exception e)
						{
							traceln(func, "closeTable failed " + e.toString());
						}
						
						break;
					}

					case 14:
					{
						// Outside a property map the DATA element is ignored here.
						if (prop_map_end < 0)
							break;
						// throw away
						if (hasAttrs)
						{
							readAttrs(l_din, null, tag, true);
							ends--;
						}
						// next el must be an END of a property tag
						// skip over
						tag = l_din.readByte();
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
							traceln(func, " DATA: post attr tag is " + Integer.toHexString(tag));

						// An empty DATA element maps the key to the empty string.
						if (tag == 1)
						{
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
								traceln(func, " DATA: tag is END");

							hashTable.put(attrVal, "");
							ends--;
							break;
						}

						boolean skip = false;
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
							traceln(func, " DATA:  attrVal " + attrVal);

						String strVal;

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
							traceln(func, " tag is " + Integer.toHexString(tag));
						// -61 is the 0xC3 opaque form; the bytes are read into a new array of the
						// stated length.
						if (tag == -61)
						{
							int clen = getWbInt32(l_din);
							binarySchema = new byte[clen];
							l_din.readFully(binarySchema, 0, clen);

							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, " CDATA " + clen + " for attrVal " + attrVal +
								 "\n\t'" + binarySchema + "'");
						 	hashTable.put(attrVal, "true");
						}
						else if (tag == 3)
						{
							strVal = readInlineString(l_din, skip);
							if (strVal != null && strVal.startsWith("tables="))
								strVal = strVal.substring(7);
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "\ttDATA attrVal " + attrVal + " strVal " + strVal);

							if (!skip)
							{
								hashTable.put(attrVal, strVal);
							}
						}
						else
						{
							traceln(func, " WE HAVE A PROBLEM HOUSTON, tag is " + Integer.toHexString(tag & 0xFF));
						}
						break;
					}

					case 19:
					{
						// ATTRS_EXPECTED: code -- error message
						String error = readAttrs(l_din, null, tag, false);
						traceln(func, " ERROR from Sync Server: " + error);

						// The subclass decides how the server's error is reported; parsing
						// continues.
						postError(error);
						ends--;
						break;
					}

					case 32:
					case 27:
					case 38:
					{
						// The mode from REFRESH_RESULT (2) or SYNCHRONIZE (1) is passed to
						// openTable for later tables.
						if (tag == 32)
						{
							resultMode = 2;
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "got REFRESH_RESULT");
						}
						else if (tag == 38)
						{
							resultMode = 1;
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "got SYNCHRONIZE");
						}

						String trueFalse = null;

						// ATTRS_EXPECTED: inline-string code
						if (hasAttrs)
						{
							trueFalse = readAttrs(l_din, null, tag, true);
							ends--;
						}

						// As in readConfig, readAttrs returns non-null for tag 27 only when the
						// more-data flag was seen.
						if (tag == 27 && trueFalse != null)
						{
							moreMessages = 1;
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "\t\tmoreMessages is TRUE");
						}

						break;
					}
					

					case 17:
					case 20:
					{
						break;
					}

					case 29:
					{
						// ATTRS_EXPECTED: value
						attrVal = readAttrs(l_din, null, tag, false);
						ends--;

						break;
					}

					case 30:
					{
						// Records the depth so the matching end tag can apply the entry; any
						// previous entry is cleared.
						prop_map_end = ends;
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
							traceln(func, "PROPERTY_MAP ends " + ends);
						break;
					}

					case 15:
					{
						// ATTRS_EXPECTED: name/value
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();
						// Attributes are stored under their key names, such as a_name, a_verb,
						// a_error and a_target.
						readAttrs(l_din, hashTable, tag, false);
						ends--;
						break;
					}

					case 42:
					{
						// ATTRS_EXPECTED: name/value
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();
						readAttrs(l_din, hashTable, tag, false);
						ends--;
						break;
					}

					default:
					{
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 00)
							traceln(func, " readSub UNHANDLED CASE: " + Integer.toHexString(tag) + " " + ServletDebug.lookupTag(tag));

						// The fourth unknown tag aborts the parse whatever the debug settings.
						if (++errorCnt > 3)
						{
							throw new IOException("DSYC105E: Unexpected message format " + Integer.toHexString(tag) + " " + ServletDebug.lookupTag(tag));
						}

						break;
					}
				}
			}
		}
		catch (IOException ioe)
		{
			traceException(func, ioe);
			// With protocol debugging the exception is rethrown as a plain IOException naming the
			// last tag and the tag count.
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 00)
				throw new IOException("last tag " + ServletDebug.lookupTag((int)tag) +
									  " tags read " + tagsRead + " " + ioe.toString());
			else
				throw ioe;
		}
		if (protoError != null)
		{
			throw new IOException(protoError);
		}

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
		{
			traceln(func, " DONE");
		}
		return moreMessages;
	}

	/**
	 * Writes len bytes of file data to the destination of the file subscription with that name.
	 * The destination is resolved under the target and per-subscription directories and rejected
	 * (event 426) if it leaves them, in which case the bytes are drained. Message 1 truncates the
	 * file, later messages append. Returns -1 when nothing was written.
	 */
	private int readFile(
		DataInputStream		din,
		String				fileName,
		int					len)
	throws IOException
	{
		DataInputStream l_din = din;
		final String func = "readFile";

		int ret = 0;

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
			traceln(func, fileName + " len " + len + " msgNO " + msgNO);

		FileSubscription fileSub = null;
		String subSetName = null;
		String subName = null;

		for (int ss=0; ss<allSubSets.size(); ss++)
		{
			ISSSet subSet = (ISSSet)allSubSets.elementAt(ss);
			Vector subs = subSet.getSubscriptions();

			if (subs != null)
			{
				for (int s=0; s<subs.size(); s++)
				{
					ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);

					if (sub == null || !(sub instanceof FileSubscription))
							continue;

					String fsName = sub.getName();

					if (fsName != null && fsName.equals(fileName))
					{
						fileSub = (FileSubscription)sub;
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
						{
							traceln(func, "fileSub previously had #bytes " + fileSub.getBytesRead());
						}

						subSetName = subSet.getName();
						subName = fsName;
						// break leaves only the inner loop, so a later set with a file
						// subscription of the same name replaces this match.
						break;
					}
				}
			}
		}

		if (fileSub == null)
		{
			traceln(func, " Cannot locate FileSubscription for " + fileName);
			try
			{
				// The data is consumed so the stream stays aligned for the tags that follow.
				for ( ; len-- > 0 ; )
					l_din.readByte();
			}
			catch (IOException ioe)
			{
				traceln(func, "Failed to read file stream " + ioe.toString());
			}
			return -1;
		}

		String destFileName = null;

		FileOutputStream fos = null;
		boolean openedOk = false;

		try
		{
			destFileName = fileSub.getDestFileName();

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "DEST FILE " + destFileName);

			int ind;
			String path = null;

			// path ends up as the part before the last '/' when present, else before the first
			// backslash.
			if ((ind = destFileName.indexOf("\\")) > 0)
				path = destFileName.substring(0, ind);

			if ((ind = destFileName.lastIndexOf("/")) > 0)
				path = destFileName.substring(0, ind);

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, " > > PATH is " + path);

			String perSubPath = fileSub.getSubscriptionDir();
			String targetDir = getTargetDir();

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "perSubPath " + perSubPath + " targetDir " + targetDir);

			String fullPath = "";
			if (targetDir != null) {
				fullPath = targetDir + "/";
			}

			int err = 0;

			// an absolute per-subscription path is an error
			if (perSubPath != null)
			{
				// An empty per-subscription path would throw StringIndexOutOfBoundsException here.
				char c = perSubPath.charAt(0);
				if (c == '/' || c == '~')
					err = 426;

				fullPath += perSubPath + "/";

				// Example: target dir "data" with per-subscription path "../x" resolves outside
				// "data" and sets 426.
				if (err == 0 && targetDir != null && !isWithinDir(targetDir, fullPath))
					err = 426;
			}

			if (!fullPath.equals(""))
			{
				destFileName = fullPath + destFileName;

				if (err == 0 && !isWithinDir(fullPath, destFileName))
					err = 426;
			}

			if (path != null) {
				fullPath += path;
			}

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "path " + path + "  fullPath " + fullPath);

			// no path, or exists
			if (fullPath != null && !fullPath.equals(""))
			{
				File f = new File(fullPath);
				// A rejected or uncreatable directory drains the data, reports 1013 only if
				// draining fails, and reports 426 for a rejected path.
				if (err != 0 || (!f.isDirectory() && !f.mkdirs()))
				{
					traceln(func, "Could not create path for " + destFileName);
					// Skip the file data; the destination file is not written.
					try
					{
						for ( ; len-- > 0 ; )
							l_din.readByte();
					}
					catch (IOException ioe)
					{
						notifyListener(1013,
											              subSetName, fileSub,
											              1,
											              ioe, progress);
						traceln(func, "Failed to read file stream " + ioe.toString());
					}
					if (err != 0)
					{
						traceln(func, "Invalid target path " + destFileName);
						notifyListener(err,
								              subSetName, fileSub,
								              5,
								              null, progress);
					}
					return -1;
				}
			}

			// Later messages of the same phase append to the file started by message 1.
			boolean append = msgNO==1 ? false : true;
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, fileName + " APPEND MODE " + append);
			fos = new FileOutputStream(destFileName, append);
			openedOk = true;

		}
		catch (IOException ioe)
		{
			traceln(func, "readFile " + fileName + " failed " + ioe.toString());
			notifyListener(1013,
								              subSetName, fileSub,
								              1,
								              ioe, progress);
			ret = -1;
		}

		int saveLen = len;

		long start = System.currentTimeMillis();
		try
		{
			// read it in in blocks

			final int BLEN = 16*1024;
			byte [] buf = new byte[BLEN];
			long bytesRead = 0;
			// Example: maxSubscriptions 2 gives this file 100/4 = 25 percent, so a 1,000,000-byte
			// file moves progress by 1 every 40,000 bytes.
			int progressPrcntThisFile = maxSubscriptions > 0 ? 100/(maxSubscriptions*2) : 0;
			// Adjusts for this file making up the rest of the progress
			int updateEvery = progressPrcntThisFile > 0 ? len/progressPrcntThisFile : 0;
			// Progress is computed from the value at the start, not accumulated.
			int saveProgress = progress;
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "progress=" + progress + " updateEvery=" + updateEvery + " progressPrcntThisFile=" + progressPrcntThisFile);

			while (len > 0)
			{
				int tlen = len > buf.length ? buf.length : len;
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
					traceln(func, "read " + tlen);
				// DataInputStream.readFully(byte[]) blocks until buf is filled or
				// an IOException is thrown
				l_din.readFully(buf, 0, tlen);
				if (fos != null)
					fos.write(buf, 0, tlen);
				len -= tlen;
				bytesRead += tlen;
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
					traceln(func, "remaining " + len + " bytesRead " + bytesRead);
				// files too small for a progress step leave the progress unchanged
				if (updateEvery > 0)
				{
					if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
						traceln(func, "bytesRead/updateEvery " + bytesRead/updateEvery);
					progress = saveProgress+(int)(bytesRead/updateEvery);
				}
			}

			// Recorded even when the file could not be opened and the data was discarded.
			fileSub.setBytesRead(saveLen);

		}
		catch (IOException ioe)
		{
			traceln(func, "readFile " + fileName + " failed " + ioe.toString());
			notifyListener(1013,
								              subSetName, fileSub,
								              1,
								              ioe, progress);
			// The stream is closed before the exception leaves, so the partial file is not held
			// open.
			if (fos != null)
				fos.close();
			throw ioe;
		}

		if (automationEvents)
		{
			String msg = "file=" + fileName + ";length=" + saveLen;
			notifyListener(8012,
											              subSetName, fileSub,
											              1,
											              msg,
											              progress);
		}

		long end = System.currentTimeMillis();

		fileSub.setIOTime(end-start);

		// A failed open still consumed the data above, but reports -1.
		if (fos == null)
		{
			return -1;
		}
		fos.close();
		return ret;
	}



	private static boolean isWithinDir(String baseDir, String name) throws IOException
	{
		// An empty base means the working directory.
		String base = new File(baseDir.equals("") ? "." : baseDir).getCanonicalPath();
		String target = new File(name).getCanonicalPath();
		// Canonical paths resolve ".." segments and symbolic links first. The separator suffix
		// keeps a sibling such as "data2" from counting as inside "data".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Cookie hooks default to no cookies, so writeSyncRefreshElement writes no cookie content.
	 */
	protected void setCookies(ISyncSubscription sub, Hashtable cookie) throws IOException
	{
	}

	protected boolean gotCookies(ISyncSubscription sub)
	{
		return false;
	}

	protected void sendCookies(ISyncSubscription sub, DataOutputStream dout) throws IOException
	{
	}
	
	/**
	 * Returns (phaseCount + tablePercentComplete) × 100 / maxPhases, truncated to an int; the
	 * progress argument is only traced.
	 */
	protected int updateProgress(ISyncSubscription sub, TableMetaData tmd, int progress, int phaseCount, int maxPhases)
	{
		final String func = "updateProgress";
		
		double ret = ((phaseCount + sub.tablePercentComplete(tmd))*100.0)/maxPhases;
		
		
		if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>11)
		{
			traceln(func, "phaseCount " + phaseCount + " sub.tablePercentComplete(tmd) " + sub.tablePercentComplete(tmd) + " progress=" + progress + " table progress " + ret);
		}
		if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>10)
		{
			traceln(func, "table progress " + ret);
		}
		
		return (int)ret; 
	}
	
	protected abstract String mungeCreateStmt(String sql);
	protected abstract void postError(String error) throws IOException;

	private int getWbInt32(DataInputStream din) throws IOException
	{
		return getWbInt32(din, null);
	}

	/**
	 * Reads a multi-byte integer of 7-bit groups, most significant first, where a set high bit
	 * means another byte follows. Example: 0x82 0x2C gives 2<<7 | 44 = 300. A first byte of
	 * exactly 0x80 stops at once with 128. cntRead[0] gets the byte count and cntRead[1] marks
	 * that case.
	 */
	protected int getWbInt32(DataInputStream din, byte cntRead[])
	                                        throws IOException
	{
		int ret = 0;
		int i;
		byte numRead = 0;
		if (cntRead != null) {
		    cntRead[1] = 0;
		}

		do
		{
			i = din.readByte();

			if (numRead == 0 && (i & 0xFF) == 0x80)
			{
				numRead++;
				ret = 128;
				if (cntRead != null) {
				    cntRead[1] = 1;
				}
				break;
			}

			numRead++;

			if ((i & 0x80) != 0)
				ret = ret << 7 |  (i & 0x7F);
			else
				ret = ret << 7 |  i;
		}
		while((i & 0x80) != 0);

		if (cntRead != null) {
		    cntRead[0] = numRead;
		}

		return ret;
	}

	/**
	 * Writes length as 7-bit groups, most significant first, with the high bit set on all but the
	 * last. Example: 300 writes 0x82 0x2C, and 127 writes the single byte 0x7F.
	 */
	protected void writeWbInt32(int length, DataOutputStream dout)
	              throws IOException {

		int value;
		int i;
		int numBytes = 0;
		do
		{
			i = length;
			value = i & 0x7F;
			if (numBytes != 0)
			{
				// Groups are collected least significant first, so every group after the first
				// gets the continuation bit before the loop below reverses the order.
				value |= 0x80;
			}

			fLengthBuffer[numBytes++] = (byte)value;
			length >>= 7;
		}
		while( length != 0);

		for (i = numBytes-1; i>=0; i--)
			dout.writeByte(fLengthBuffer[i]);
	}

	private String readInlineString(DataInputStream din,
			boolean tossOnFloor) throws IOException
	{
			String func = "readInlineString";
			// Reads up to a zero terminator, two zero bytes in the two-byte code pages, and
			// decodes with cp_CodePage. Just under 32 KB is kept; longer strings are consumed
			// fully but truncated. tossOnFloor consumes the string and returns null.
			if (!tossOnFloor && inlineBA == null) inlineBA = new byte[32768];
			byte b1;
			byte b2 = 0;
			int i = 0;

			int charSize = 1;
			boolean multibyte = false;
			if (intCodePage == 1013 || intCodePage == 1014) 
			{
				multibyte = true;
				charSize = 2;
			}

			do 
			{
				b1 = din.readByte();
				if (multibyte)
					b2 = din.readByte();

				// In one-byte pages b2 stays 0, so a single zero byte ends the string.
				if (!tossOnFloor && (i+charSize < inlineBA.length) &&
					!(b1 == 0 && b2 == 0)) 
				{
						inlineBA[i++] = b1;
						if (multibyte)
						  inlineBA[i++] = b2;
				}

			} while (b1 != 0 || b2 != 0);

			if (tossOnFloor) 
			{
					if (ServletDebug.PROTO_DEBUG &&
						ServletDebug.PROTO_LEVEL > 30)
							traceln(func,"toss string");
					return null;
			}

			if (i > inlineBA.length) 
				i = inlineBA.length;

			String retVal = new String(inlineBA, 0, i, cp_CodePage);

			if (ServletDebug.PROTO_DEBUG &&
				ServletDebug.PROTO_LEVEL > 15)
					traceln(func,"readInlineString " + retVal);
			return retVal;
	}


	private void addTableInfo(Vector subSets, TableMetaData tab, String adapterEntryID)
	{
			 String func = "addTableInfo";
			 if (ServletDebug.PROTO_DEBUG &&
			 	ServletDebug.PROTO_LEVEL > 15)
				 traceln(func,tab.getTableName() + "  adapterEntryID: " + adapterEntryID);
			 int ret[] = new int[1];
			 if (ServletDebug.PROTO_DEBUG &&
			 	ServletDebug.PROTO_LEVEL > 15)
				 traceln(func," calls findsubbyid");
			 // Matches the subscription whose id equals the adapter entry id across the given
			 // sets; without a match the table is only traced.
			 ISyncSubscription curSub = findSubByID(adapterEntryID,subSets,ret);

			 if (ServletDebug.PROTO_DEBUG &&
			 	ServletDebug.PROTO_LEVEL > 15)
				 traceln(func,"findsubbyid done " + curSub);

			 if (curSub != null)
			 {
					 curSub.addTableMetaData(tab);
					 if (ServletDebug.PROTO_DEBUG &&
					 	ServletDebug.PROTO_LEVEL > 15)
					     traceln(func,"Added table to " + curSub.getName());
					 return;
			 }
			 traceln(func,"Did NOT add table to any subscription");
			 return;
	}




	public void traceln(String msg)
	{
			// Device code "10" routes through the two-argument form; others write the raw text to
			// log, or to System.out when there is no log.
			if (deviceName.equals("10"))
				traceln("traceln", msg);
			else
			{
				if (log != null)
					log.log(msg);
				else
					System.out.println(msg);
			}
	}

	public void traceException(String method, Throwable e)
	{
			if (e != null)
			{
					// The whole stack trace goes out as one trace message.
					StringWriter sw = new StringWriter(8092);
					PrintWriter ps = new PrintWriter(sw);
					e.printStackTrace(ps);
					traceln(method, sw.getBuffer().toString());
					ps.close();
			}
	}

	public void traceln(String method, String msg)
	{
			// The servlet trace class is looked up once. When it exists, traces go through it by
			// reflection with a fixed class tag; otherwise they go to log with a prefix, or
			// nowhere when log is null.
			if (!checkedForServletTraceClass)
			{
				findClassToTraceToDsyLogs();
				checkedForServletTraceClass = true;
			}

			if (tracelnMethod != null)
			{
					if (traceArgs == null)
						traceArgs = new String[3];

					traceArgs[0] = ".JavaCommonISync";
					traceArgs[1] = method;
					traceArgs[2] = msg;

					try
					{
							tracelnMethod.invoke(null, (Object[])traceArgs);
					}
					catch (InvocationTargetException ite)
					{
							System.out.println(" ITE: Failed to invoke " +
								ite.toString());
					}
					catch (Throwable t)
					{
							System.out.println(" T: Failed to invoke " +
								t.toString());
					}
			}
			else
			{
					if (log != null)
						log.log("DSYC000I: JavaCommonISync."+method+": "+msg);
			}
	}

	private void findClassToTraceToDsyLogs()
	{
			try
			{
					// Any failure leaves tracelnMethod null, and traces fall back to log.
					String className = "com.ibm.mobileservices.servlet.Trace";
					Class traceClass = Class.forName(className);
					Class stringRef = Class.forName("java.lang.String");
					Class classArgs[] = new Class[3];
					classArgs[0] = stringRef;
					classArgs[1] = stringRef;
					classArgs[2] = stringRef;
					tracelnMethod =
							traceClass.getMethod("traceln", classArgs);
			}
			catch (Exception e)
			{ /* Silently fail */ }
	}

	public void dumpSubSets(Vector subscriptionSets, String msg)
	{
		String func = "dss";
		traceln(func, "dumpSubSets: " + msg);

		if (subscriptionSets == null || subscriptionSets.isEmpty())
		{
			traceln(func, "\tNo SubSets");
			return;
		}

		for (int ss=0; ss<subscriptionSets.size(); ss++)
		{
			ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)subscriptionSets.elementAt(ss);
			// An ISyncException while formatting a set skips its header line but still lists its
			// subscriptions.
			try {
				traceln(func, subSetToString(subSet));
			} catch (ISyncException never) {}

			Vector subs = ((ISSSet)subSet).getSubscriptions();
			if (subs != null)
			{
				for (int s=0; s<subs.size(); s++)
				{
					ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
					if (sub != null)
						traceln(func, "\t" + sub.toString());
				}
			}
		}
	}
	private static String subSetToString(ISyncSubscriptionSet subSet) throws ISyncException
	{
		// Produces name and mode, then the id and operation only when present.
		String ret = "subSet: " + subSet.getName() + " mode: " +
		((ISSSet)subSet).getSyncMode();
		String id = subSet.getId();
		if (id != null)
			ret += " id: " + id;
		String op = ((ISSSet)subSet).operation;
		if (op != null)
			ret += " op=" + op;

		return ret;
	}


}
