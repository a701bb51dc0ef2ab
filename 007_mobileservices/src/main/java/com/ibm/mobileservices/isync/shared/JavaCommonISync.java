package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncListener;
import com.ibm.mobileservices.isync.filterISync.FISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class JavaCommonISync
{
    /**
     * This per-column limit is 4 * 1024 * 1024 bytes.
     */
    protected static final long MAX_COL_SIZE = 4194304L;  // 4194304 =  4MB.
    protected static final long MAX_ROW_SIZE = 4718592L;  // 4718592  = 4.5 times 1024 * 1024;
    /**
     * This is 1024 bytes below MAX_MSG_SIZE: 5242880 - 1024 = 5241856.
     */
    protected static final long MAX_ALLOWED_MSG_SIZE = 5241856L; // max allowed upload size
    /**
     * 5 * 1024 * 1024 bytes.
     */
    protected static final long MAX_MSG_SIZE = 5242880L; // max upload size

    protected Log log;
    protected int progress;
    protected boolean trace = false; // default is no debugging
    /**
     * In milliseconds: 60000 is 60 seconds.
     */
    protected int timeout = 60000;
    protected String strtimeout = "60000";
    protected boolean isLastMsg = true;
    protected long timeOfFlush;
    protected long totalSyncTime;
    protected int totalMessages;
    protected int timeoutCount;
    protected long timeoutTime;
    protected int totalSubscriptions;
    protected long totalBytesReceived;
    protected long totalBytesSent;
    protected int totalTables;
    protected int totalFiles;

    protected long perSubscriptionTime;
    protected int perSubscriptionSent;  // #rows# actually sent
    protected int perSubscriptionReceived; // #rows# actually received

    protected long perSubDatabaseTime; // accumulated time spent reading/writing DB
    protected long perSubscriptionSendTime;
    protected long perSubscriptionReceiveTime;
    protected long perSubscriptionBuildTime;
    protected long perSubscriptionApplyTime;

    protected String perSubSentRowCount; // the number of rows sent and received
    protected String perSubReceivedRowCount;
    private boolean automationEvents = false;

    private int syncState = 0;


    protected static final byte RET_NULL = 1;
    protected static final int MORE_DATA = 1;
    private static final int DEFAULT_RETRY_INTERVAL = 10;

    // Client to Server Return Codes
    private static final int HTTP_OK =                          200;
    protected static final int HTTP_NO_CONTENT =                204;
    protected static final int HTTP_UNAUTHORIZED =              401;
    private static final int HTTP_NOT_QUITE_READY =             403;
    private static final int HTTP_NOT_FOUND =                   404;
    protected static final int HTTP_SERVER_TIMEOUT =            408;
    protected static final int HTTP_SERVER_ERROR =              488;
    protected static final int HTTP_SUBSCRIPTION_ALTERED =      489;
    protected static final int HTTP_PROTO_PARSE_ERROR =         499;
    protected static final int HTTP_INVALID_VERSION =           498;

    protected static final int HTTP_PROTO_INVALID_SUBSID =      497;
	// 496: the client ID in the server entry duplicates a different one;
	// the client should use the backup ID from the server to do the sync.
    protected static final int HTTP_PROTO_DUP_REQUEST_SE =      496;
	private static final int DUP_SE_USE_BACKUP_FOR_SYNC =       496;

	protected static final int RTN_SUBSCRIPTION_SYNC_FALSE =    99;

  protected static final int HTTP_PROTO_SERVER_BLOCKED =      495;
  protected static final int HTTP_PROTO_ALL_SERVER_BLKED =    494;
  protected static final int HTTP_PROTO_SUB_BLOCKED      =    493;
    protected static final int HTTP_SERVICE_MDSS_ERROR =        492;

    protected static final int HTTP_ERROR_USER_ALREADY_REG =    491;
    protected static final int HTTP_ERROR_UNKNOWN_USER     =    490;

    protected static final int HTTP_ERROR_SERVER_ERROR  =       500;

    private static final int GOTO_NEXT_SUBSCRIPTIONSET = -858;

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
    protected Vector allSubSets = new Vector();
    protected Vector diffConfigSubSets;
    private boolean readConfig;

    private String baseUrl;
    private String uri;
    private String host, port;
    private String sessionId;
    protected String codepage = "2252";
    protected int intCodePage = 2252;
    protected String cp_CodePage = "Cp1252"; //default
    private String servletPath = "db2e/db2erdb";
    private String user, password;

    protected int msgNO;

    protected static final int ALLMSG_DONE = -1;

    protected int sessNoSE = 8;
    protected String deviceId = null;
    protected String backUpDeviceId = null;
    protected static final String BACKUP_DEVICE_MARKER = "B_A_C_K_U_P_M_A_R_K";
    protected String databaseType = null;
    protected int syncOpID;
    protected String deviceName;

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

    private int encodingNumber = 0;

    // used by read config file error recovery
    private ISyncSubscriptionSet cfgLastSubSet;
    private Hashtable            cfgLastHashTable;
    private int                  timesRetried;

    protected static final int HAS_ATTRS = 128;   // 1000 0000
    protected static final int HAS_ELEMENTS = 64; // 0100 0000

    private byte [] data = new byte [60];

    protected long totalWaitTimeOnServer = 0;

    private String md5base64Key;
    private String base64UserName;
    protected String nonce;
    protected String serverGroupId;
    private String readServerGroupId;

    protected boolean cancelSync;
    protected ISyncListener listener;

    private boolean basicAuth; // true is basic, false is digest Authentication

    /**
     * Kept as a string. setService replaces it only when given a non-null value.
     */
    protected String transferMax = "5000000"; // default max to transfer is 5 megabytes

    protected boolean resuming;

    protected boolean resumed;

    private Object httpConn;
    private DataOutputStream dout;
    private DataInputStream din;
    protected ByteArrayInputStream din_array = null;
    protected DataInputStream din_cp = null;
    protected boolean is_din_recv_error = false;

    private boolean gzipInputStream;
    protected boolean doGZIPCompression;

  private String subSetName;
    private Hashtable subscripParams;
    private String tableName;
    private String clientVersion;

    private Vector filterServletSubSets;

    protected Hashtable tableHashtable = new Hashtable();
    protected Hashtable fileHashtable  = new Hashtable();
    protected Hashtable endHashtable   = new Hashtable();

    // Some Phases that are defined for the JAVA client
    protected static final int EVT_AUTO_START_PHASE1 = 8*1000+1;
    protected static final int EVT_AUTO_START_PHASE2 = 8*1000+2;
    protected static final int EVT_AUTO_START_PHASE3 = 8*1000+3;
    protected static final int EVT_AUTO_START_PHASE5 = 8*1000+5;
    protected static final int EVT_AUTO_START_PHASE7 = 8*1000+6;
    protected static final int EVT_AUTO_START_PHASE6 = 8*1000+7;
    /**
     * 8011, 8012 and 8013. EVT_AUTO_MSG_SENT below is 1018.
     */
    protected static final int EVT_AUTO_TABLE_SUMMARY    = 8000+11;
    protected static final int EVT_AUTO_FILE_SUMMARY     = 8000+12;
    protected static final int EVT_AUTO_SYNC_SUMMARY     = 8000+13;
    protected static final int EVT_AUTO_MSG_SENT = 1000+18;

    protected Properties serviceProps;
    protected int pruneCount;
    private static int DEFAULT_PRUNE_COUNT = 5000; // how many rows to delete before commit

    protected boolean checkedCollectSize;
    protected boolean checkedPropogateSize;

    protected int persistedStateFlags;
    protected int globalStateFlags;

    /**
     * The collect setting uses the low two bits and is read through GS_COLLECT_MASK (3). Upload
     * and the flags below each own a separate bit (4, 8, 16, 32), so they can be ORed together.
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

    private static final String PROP_FILE = "testProp";
    private PropertyResourceBundle testProps;
    private String dieOnSubscription;
    private int dieOnPhase;
    private boolean dieBeforeRequest;
    protected static final String TRACE_FILE_NAME = "trace-isyn";
    private static final String SRV_PROP_FILE = "server";
    private PropertyResourceBundle serverProps;
    private static final String DEBUG_FILE = "debug"; // optional debug.properties
    private static final String DEFAULT_CODE_PAGE = "CP1252";
    private static final String ENC_TO_MIB_PROP_FILE = "/com/ibm/mobileservices/isync/shared/EncToMib.properties";
    private static Properties cpToMibProps = new Properties();

    public static final String DEVICE_TYPE_LINUX = "5"; // Linux device type code
    public static final String DEVICE_TYPE_WINDOWS = "7"; // Windows device type code

    private Vector oneSubSet = new Vector(1);
    String lastSubSetName;
    String lastSubscriptionName;
    protected String lastSubscription;
    protected int lastPhase;
    protected int lastMode;
    protected int lastMsgNO;
    protected int lastSessNoSE;
    int numberOfMessages;
    boolean isFirstSubscription;
    String lastSubscriptionSB;
    int maxSubscriptions;
    int phaseCount;
    boolean gotConfig;
    protected boolean gotDifferentialConfig;
    private byte[] lastByteArray;
    private byte[] inlineBA;
    TableMetaData lastTableMD;
    private byte[] binarySchema;
    /**
     * Five 7-bit groups give 35 bits, enough for any 32-bit length.
     */
    private byte[] fLengthBuffer = new byte[5];
    /**
     * 7 size bits per byte: SIZE_MASK (127) selects those bits and FLAG_MASK (128) the top bit.
     */
    private static final int SIZE_WIDTH = 7;
    private static final int SIZE_MASK = 127;
    private static final int FLAG_MASK = 128;
    private Method tracelnMethod;
    private String[] traceArgs;
    private boolean checkedForServletTraceClass = false;

    static {
        // Runs once when the class loads. If the resource is absent or unreadable, the table stays
        // empty. codePageToMibEnum then finds no entry even for DEFAULT_CODE_PAGE and throws
        // NumberFormatException, so every code page lookup depends on this file.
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
     * With a null stream the log goes to a file, placed in getTargetDir when one is given. A
     * failed mkdirs is only printed, and the Log is still opened on that path.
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
     * Trace levels: "detailed" and "debug" match in any case and also load debug.properties. Only
     * "debug" turns on automation events. "default" must be lower case and only turns trace on.
     * Any other value, or null, leaves tracing off.
     */
    protected JavaCommonISync(PrintStream stream, String trc, Properties p) {
        if (trc != null) {
            if (trc.equalsIgnoreCase("detailed") || trc.equalsIgnoreCase("debug")) {
                // Runs while log is still null, which is why readDebugPropFile checks log before
                // tracing.
                readDebugPropFile();
                trace = true;
                if (trc.equalsIgnoreCase("debug")) {
                    automationEvents = true;
                }
            } else if (trc.equals("default")) {
                trace = true;
            }
        }
        // Without properties the object keeps every default, and serviceProps stays null.
        if (p == null)
            return;
        serviceProps = p;
        String x = p.getProperty("isync.timeout");
        if (x!=null) {
            try {
                // The property is in seconds and the field in milliseconds, so "30" becomes 30000.
                // A non-numeric value keeps the earlier value, 60000 by default. strtimeout is not
                // changed here.
                timeout = Integer.parseInt(x) * 1000;
            } catch (NumberFormatException nfe) {
                traceln("JavaCommonISync", "Bad timeout value "+x);
            }
        }
        x = p.getProperty("isync.createimage");
        if (isYes(x)) globalStateFlags |= GS_CREATE_IMAGE;
        x = p.getProperty("isync.allowbackup");
        if (isYes(x)) globalStateFlags |= GS_ALLOW_BACKUP;
        x = p.getProperty("isync.verylarge.tables");
        if (isYes(x)) globalStateFlags |= GS_PROCESS_TABLES_AS_FILES;
        x = p.getProperty("isync.enable.gzip");
        if (isYes(x)) doGZIPCompression = true;
    }

    /**
     * Only "yes" and "true" in any case, or exactly "1", count as yes. Null and every other string
     * count as no.
     */
    protected boolean isYes(String x) {
        if (x == null) return false;
        if (x.equalsIgnoreCase("yes") || x.equalsIgnoreCase("true") || x.equals("1"))
            return true;
        return false;
    }

    private void resumeTest() {
        String func = "JCom(strm)";
        try {
            testProps = (PropertyResourceBundle)ResourceBundle.getBundle(PROP_FILE);
            traceln(func, "Loaded properties " + testProps);
            // ResourceBundle.getString throws MissingResourceException for a missing key rather
            // than returning null. A missing key therefore ends the method early, leaving later
            // fields as they were. A non-numeric phase throws NumberFormatException, which is not
            // caught here.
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

    private void readDebugPropFile() {
        String func = "readDebugPropFile";
        try {
            PropertyResourceBundle debugProps;
            debugProps = (PropertyResourceBundle)
                ResourceBundle.getBundle(DEBUG_FILE);
            if (log != null && (ServletDebug.DEBUG && ServletDebug.LEVEL > 15))
                    traceln(func, "Loaded properties " + debugProps);
            System.out.println("Loaded properties " + debugProps);

            // Each key's number is applied to both DB2jDebug and ServletDebug. A non-integer value
            // is reported and set as 0.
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
            // Without debug.properties, both debug classes get this fixed set of levels.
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

    protected void setService(String uri, String user, String pw,
        boolean trc, String xferMax, String cp)
    {
        if (uri != null) {
            int len = uri.length();
            if (len > 1) {
                if (uri.charAt(len-1) != '/') {
                    uri+="/";
                }
            }                
        }
        this.uri = uri;
        this.user = user;
        this.password = pw;
        // Overrides whatever trace level the constructor chose.
        this.trace = trc;
        if (xferMax != null)
            transferMax = xferMax;
        if (cp != null)
            intCodePage = codePageToMibEnum(cp);
        // Builds a new log on every call. The version trace line below must come after this so it
        // has a log to write to.
        setStream(null);
        if (trace)
            traceln("DSYC000I: DB2 Everyplace V"+clientVersion+" BUILD "+"01192009");
        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 15)
            traceln("setService", " setService uri " + uri
                + "' user '" + user + "'"
                + " pw '****'");
    }

    /**
     * Maps a code page name to its MIB number through EncToMib. A null, blank or unknown name
     * falls back to CP1252. cp_CodePage and codepage are then set to the name and number actually
     * used, so the two always agree. The trimmed name is looked up as given, so its case must
     * match the keys in the file.
     */
    protected int codePageToMibEnum(String userCodePage) {
        String mibenum;
        if (userCodePage == null)
            userCodePage = DEFAULT_CODE_PAGE;
        userCodePage = userCodePage.trim();
        if (userCodePage.length()==0)
            userCodePage = DEFAULT_CODE_PAGE;
        mibenum = (String)cpToMibProps.getProperty(userCodePage);
        if (mibenum == null) {
            userCodePage = DEFAULT_CODE_PAGE;
            mibenum = (String)cpToMibProps.getProperty(userCodePage);
        }
        cp_CodePage = userCodePage;
        codepage = mibenum;
        return Integer.parseInt(mibenum);
    }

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
		// deviceName must be set before this runs, because a null name throws NullPointerException
		// here. A JAVA_CLIENT name is returned unchanged and never replaced by an OS code.
		if (deviceName.equals(JAVA_CLIENT)) {
			return deviceName;
		}
		String os_arch = System.getProperties().getProperty("os.arch");
		String os_name = System.getProperties().getProperty("os.name");
		// A JVM that reports no os.arch or os.name is treated as Windows.
		if (os_arch == null || os_name == null)
			return DEVICE_TYPE_WINDOWS;
		os_arch = os_arch.toLowerCase();
		os_name = os_name.toLowerCase();
		if (os_arch.startsWith("x86") && os_name.startsWith("windows")) {
			return DEVICE_TYPE_WINDOWS;
		}
		// AIX on PowerPC also reports DEVICE_TYPE_WINDOWS, not a separate code.
		if (os_arch.startsWith("ppc") || os_arch.startsWith("power_pc")) {
			if (os_name.startsWith("aix")) {
				return DEVICE_TYPE_WINDOWS;
			}
		}
		// Only arches ending in "86" count as Linux, for example "i386" or "x86". "amd64" on Linux
		// does not match and falls through to deviceName.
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

    protected abstract void persistSessionInfo(int sess, String cfg, String ctr, String sgid)
            throws ISyncException;

    // subclasses may supply a directory for the trace file
    protected String getTargetDir() { return null; }

    protected JavaCommonISync (String host, String port, String user,
        String password, String clientVersion, Vector filterServletSubSets,
        int sessionNumber, String deviceId, String cp, Log log)
    {
        String func = null;
        // func is only set when PROTO_DEBUG is on. Every traceln below is guarded by the same
        // flag, so it is never passed as null.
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
        // The database type and device name are fixed to the Java client values here, whatever the
        // caller's platform.
        setDatabaseType(DBTYPE_JAVA);
        if (cp != null)
            intCodePage = codePageToMibEnum(cp);
        deviceName = JAVA_CLIENT;
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln(func, "Device id "+deviceId+" deviceName "+deviceName);
        // An empty vector is turned into null, so the field is either null or non-empty. In that
        // case resetConfig seeds allSubSets with the CONFIG set. This relies on this.log being
        // assigned above, because resetConfig hands log to the new subscription.
        if (filterServletSubSets == null || filterServletSubSets.size()==0) {
            filterServletSubSets = null; // clean up
            resetConfig();
        }
        this.filterServletSubSets = filterServletSubSets;
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
            if (log != null) dumpSubSets(filterServletSubSets, "Client set");
    }

    /**
     * Discards all known subscription sets. Afterwards allSubSets holds exactly one set, "CONFIG",
     * with a single "configentry" subscription.
     */
    public void resetConfig() {
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln("resetConfig", "");
        allSubSets.removeAllElements();
        ISyncSubscriptionSet subSet = getNewSSS("CONFIG", null,
            2);
        ISyncSubscription subscription = new FISyncSubscription(null,
            "configentry", log);
        SSS_addSubscription(subscription, subSet);
        allSubSets.addElement(subSet);
    }


}
