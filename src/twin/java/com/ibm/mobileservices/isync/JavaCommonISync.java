/*
 * Runs the client side of a WBXML-over-HTTP synchronization protocol, with subclasses supplying
 * storage, connections, protocol commands and listener delivery through the abstract methods.
 * sync, syncConfig and resume walk the subscription sets in allSubSets. syncSubscriptions drives
 * each subscription through request phases 1 to 3, persisting phase, message number and session
 * number before each phase so an interrupted run can restart there. Unless the host is WEA, a
 * phase-5 request first obtains a nonce. makePostRequest builds each POST body and auth headers,
 * checkResponseCode reads status, nonce and cookie headers, and readConfig or readSubscriptions
 * parse reply bodies. Connection streams, nonce, cookie, session number and config parse state are
 * fields shared across these calls.
 */
package com.ibm.mobileservices.isync;

import com.ibm.mobileservices.isync.db2j.CSTableMetaData;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.debug.Debug;
import com.ibm.mobileservices.isync.debug.MDSPSymDebug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncListener;
import com.ibm.mobileservices.isync.filterISync.FISyncSubscription;
import com.ibm.mobileservices.isync.filterISync.FilterSSSet;
import com.ibm.mobileservices.isync.filterISync.FilterTableMetaData;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.util.WBXMLProtoDump;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class JavaCommonISync  {
	protected Log log;
    protected boolean trace = false;
    private static final String PROP_FILE = "testProp";
    protected long totalBytesReceived;
    protected long totalBytesSent;
    protected boolean atomicSync = false;
    /**
     * Outcome of the last top-level sync: 0 after success, 1014 after a cancelled run (result -2),
     * and 1009 when syncConfig fails.
     */
    private int syncState = 0;

    /**
     * Returned by the parsers and syncRequest when the server has more messages for the same
     * phase; being below HTTP_OK, it never trips the greater-than-HTTP_OK error checks.
     */
    private static final int MORE_DATA = 1;
    private static final int HTTP_OK = 200;

	/**
	 * Statuses above 200 are failures in syncSubscriptions. Codes 493 to 499 end a subscription
	 * with -1 instead of an exception, except 497, which skips to the next set, and 496 and 498,
	 * which syncRequest throws for non-Java clients.
	 */
	private static final int HTTP_NO_CONTENT = 204;
    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_NOT_QUITE_READY = 403;
    private static final int HTTP_SUBSCRIPTION_ALTERED = 489;
    private static final int HTTP_PROTO_PARSE_ERROR = 499;
    private static final int HTTP_INVALID_VERSION = 498;
    private static final int HTTP_PROTO_INVALID_SUBSID = 497;
    private static final int HTTP_PROTO_DUP_REQUEST_SE = 496;
    private static final int HTTP_PROTO_SERVER_BLOCKED = 495;
    private static final int HTTP_PROTO_ALL_SERVER_BLKED = 494;
    private static final int HTTP_PROTO_SUB_BLOCKED = 493;

    // returned by syncSubscriptions to skip to the next subscription set
    private static final int GOTO_NEXT_SUBSCRIPTIONSET = -858;

    /**
    * Null Length Value
    */
    protected static final int LENGTH_NULL = 0x80;

    // name of the config DB which holds the property information.
    protected String configDbName = "Configdb";

    /**
     * Working list of subscription sets. syncConfig takes element 0 as the config set, which
     * resetConfig and a CONFIG section in readConfig both provide by clearing the list and adding
     * that set first. sync() may replace the list with the filter servlet's sets.
     */
    protected Vector allSubSets = new Vector();

    /**
     * Chooses the parser in readInputStream; set true before the phases of a null-named
     * subscription run, false otherwise.
     */
    private boolean readConfig;

    private String baseUrl;
    private String uri;
    private String host;
    private String port;
    private String sessionId;

    /**
     * The three codepage fields must agree. The constructor derives the other two from codepage:
     * cp_CodePage is the Java charset for every string written or read, and intCodePage goes into
     * the WBXML header and decides two-byte string terminators.
     */
    protected String codepage = "2252";
    protected int intCodePage = 2252;
    protected String cp_CodePage = "Cp1252";

    private String servletPath = "db2e/db2erdb";

    private String user;
    private String password;
    private int msgNO;
    protected int sessNoSE = 8;
    protected String deviceId = "222";
    protected String deviceName;
    protected static final String PALM_CLIENT	= "1";
    protected static final String JAVA_CLIENT	= "10";
    protected static final String DB2J_CLIENT	= "11";
    protected static final String PE_CLIENT	= "12";

    private int encodingNumber = 0;

    /**
     * Config parse state carried between messages: when readConfig sees more data, its half-filled
     * property table and current set are kept here for the next readConfig call; otherwise both
     * are cleared.
     */
    private ISyncSubscriptionSet cfgLastSubSet;
    private Hashtable cfgLastHashTable;
    // timeout value for network connection
    private int timeOut;
    private int timesRetried;
    private byte[] data = new byte[60];
    private long start;
    // time waiting on server, derived from times between posts and receives
    // including for authentication.
    private long totalWaitTimeOnServer = 0;
    /**
     * Authentication state: nonce comes from the mdss reply header, md5base64Key caches the digest
     * for that nonce and is cleared whenever a new nonce arrives, base64UserName is computed once,
     * and basicAuth follows a 401's WWW-Authenticate header on WEA hosts.
     */
    private String md5base64Key;
    private String base64UserName;
    private String nonce;
    private boolean basicAuth;
    /**
     * Set by cancelSync() and polled between steps; setup() clears it at the start of syncSubSets
     * and resume.
     */
    protected boolean cancelSync;
    protected ISyncListener listener;

    /**
     * Sent as a string in every phase-1 request body.
     */
    protected String transferMax = "250000";

    private boolean syncModesChanged;

    // Filter Client Variables
    private Object httpConn;
    /**
     * Streams of the current POST; makePostRequest replaces them on each request, and closeConn
     * nulls them.
     */
    private DataOutputStream dout;
    private DataInputStream din;
    private String subSetName;
    private Hashtable subscripParams;
    // sync subscription variables
    private String tableName;
    private String clientVersion;
    /**
     * When non-null, sync() uses this list in place of allSubSets.
     */
    private Vector filterServletSubSets;

    // Sync Start Op Codes
    protected static final int EVT_AUTO_START_PHASE1 = 8001;
    protected static final int EVT_AUTO_START_PHASE2 = 8002;
    protected static final int EVT_AUTO_START_PHASE3 = 8003;
    protected static final int EVT_AUTO_START_PHASE5 = 8005;
    protected static final int EVT_AUTO_START_PHASE7 = 8006;
    protected static final int EVT_AUTO_START_PHASE6 = 8007;

    protected static final int EVT_AUTO_TABLE_SUMMARY = 8011;
    protected static final int EVT_AUTO_FILE_SUMMARY = 8012;
    protected static final int EVT_AUTO_SYNC_SUMMARY = 8013;

    protected static final int EVT_AUTO_MSG_SENT = 1018;

    // failure injection for testing
    private PropertyResourceBundle testProps;
    private String dieOnSubscription;
    private int dieOnPhase;
    private boolean dieBeforeRequest;

    private static final String SRV_PROP_FILE = "server";
    private PropertyResourceBundle serverProps;
    /**
     * When set, syncSubscriptions skips the nonce request, and checkResponseCode handles cookies
     * and Basic auth in the WEA way.
     */
    private boolean hostIsWEA;

    private static final String DEBUG_FILE = "debug";
    /**
     * Reads SyncServer from the server bundle; hostIsWEA is true only when its trimmed value
     * starts with WEA. A missing bundle or a missing key both raise MissingResourceException,
     * which leaves hostIsWEA false.
     */
    private void readServerPropFile()
    {
		String func = "readServerPropFile";
		try
		{
			serverProps = (PropertyResourceBundle) ResourceBundle.getBundle(SRV_PROP_FILE);
			String server = serverProps.getString("SyncServer");
			if(server != null)
				server = server.trim();
			
			if(server.startsWith("WEA"))
				hostIsWEA = true;
			else
				hostIsWEA = false;
		}
		catch (MissingResourceException mre)
		{
			hostIsWEA = false;
		}
    }

    /**
     * Pushes each key of the debug bundle into both debug flag tables as an integer. A value that
     * does not parse is reported and applied as 0, so the key is still set; a missing bundle is
     * only traced.
     */
    private void readDebugPropFile()
    {
		String func = "readDebugPropFile";
		try
		{
			PropertyResourceBundle debugProps = (PropertyResourceBundle) ResourceBundle.getBundle(DEBUG_FILE);
			traceln(func, "Loaded properties " + debugProps);
			Enumeration keys = debugProps.getKeys();
			while(keys.hasMoreElements())
			{
				int iVal = 0;

				String key = (String) keys.nextElement();
				String value = debugProps.getString(key);
				traceln(func, "Key " + key + "=" + value);
				try {
					iVal = Integer.parseInt(value);
				}
				catch (NumberFormatException nfe)
				{
					System.out.println("Bad value in debug key=value of " + key + "=" + value);
				}
				
				DB2jDebug.setFlag(key, iVal);
				ServletDebug.setFlag(key, iVal);
			}

		}
		catch(MissingResourceException mre)
		{
			traceln(func, "CAN'T OPEN DEBUG PROP FILE " + mre.toString());
		}
	} 
 
	
    // used for Set Services when there isn't a port.
    protected void setService(String uri, String user, String pw)
    {
		if (uri != null)
		{
			// make sure there is a trailing slash
			int len = uri.length();
			if(len > 1)
			{
				if(uri.charAt(len-1) != '/')
					uri = uri + "/";
			}
        }
	
		this.uri = uri;
		this.user  = user;
		this.password = pw;

		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 1 )
			traceln("setService", " setService uri " + uri + "' user '" + user + "' pw '****'");
    }

    protected void setService(String host, String port, String user, String pw)
    {
		this.host = host;
		this.port = port;
		// buildUri assigns the uri field itself, so its return value is not needed here.
		buildUri(host, port);
		this.user  = user;
		this.password = pw;

		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 1 )
			traceln("setService", " setService host " + host + " port '" + port + "' user '" + user + "' pw '****'" + " uri " + uri);
    }

    protected void setDeviceName(String devName)
    {
        if( ServletDebug.DEBUG && ServletDebug.LEVEL > 1 )
			traceln("setDeviceName", "setDeviceName " + devName);

        deviceName = devName;
    }

    protected void setClientVersion(String ver)
    {
		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 1 )
			traceln("setClientVersion", ver);

		clientVersion = ver;
    }

    protected abstract void updateConfigDBSubSetMode(String subSetName, int mode);

    protected abstract void readConfigDB(String dbName) throws IOException, Exception;

    /**
    * Reads the sessionNumber from the persistent store.
    * @return starting session number, will be incremented after sync.
    */
    protected abstract int readSessionNumber() throws ISyncException;

    /**
    * Peristently stores the next session number that should
    * be used. This will be read at sync start and incremented
    * after sync ends
    */
    protected abstract void persistSessionNumber(int sessionNumber) throws ISyncException;

    protected JavaCommonISync(PrintStream stream)
    {
	   	// Only the log stream and debug flags are set here; host, uri, user and the codepage
	   	// fields keep their defaults until setService or a subclass sets them.
	   	setStream(stream);
		readDebugPropFile();			
    }
    
    private void setStream(PrintStream stream)
    {
		if(stream != null)
			log = new Log(stream);
    }

    /**
    * Constructor
    */
    protected JavaCommonISync(String host, String port, String user,
           String password, String clientVersion,
           Vector filterServletSubSets, int sessionNumber, String deviceId, String cp, Log log)
    {
		String func = null;
		if( ServletDebug.PROTO_DEBUG )
			func = "init(SSSSViSSSLog)";

		this.syncModesChanged = false;

		// Starts from the caller's session number; syncSubscriptions increments it once per
		// completed subscription.
		sessNoSE = sessionNumber;
		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 ) { traceln(func, "sessNoSE is " + sessNoSE + " codepage " + cp ); }

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
			traceln(func, " Client Version " + clientVersion);

		this.clientVersion = clientVersion;
		// buildUri also assigns uri itself, so this assignment stores the same value.
		uri = buildUri(host, port);

		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.deviceId = deviceId;


		this.log = log;
		this.codepage = cp;
		{
			// parseInt throws on a non-numeric codepage. Only 1013 and 2252 select a charset name,
			// so any other number keeps Cp1252 for string conversion while still being sent as
			// intCodePage.
			intCodePage = Integer.parseInt(codepage);
			if (intCodePage == 1013)
				cp_CodePage = "UnicodeBigUnmarked";
			else if (intCodePage == 2252)
				cp_CodePage = "Cp1252";
		}

		// Every instance built here reports the Java client name. deviceName decides several
		// branches: writeError versus listener errors, atomic handling, and which table metadata
		// type is built.
		deviceName = JAVA_CLIENT;

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
			traceln(func, " JavaCommon: Device id " + deviceId);

		// An empty list is treated like null: filter servlet sets are not used, and a fresh
		// config-only list is built instead.
		if(filterServletSubSets == null || filterServletSubSets.size() == 0)
		{
			filterServletSubSets = null;
			resetConfig();
		}
		this.filterServletSubSets = filterServletSubSets;

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
		{
			// dump the client subsets so we can marry them up
			// with the server subsets.
			if(log != null)
				Debug.dumpSubSets(filterServletSubSets, "Client set", log.getStream());
		}

		// hostIsWEA is decided once, at construction.
		readServerPropFile();

    }

    /**
     * Leaves allSubSets holding one CONFIG set in mode 2 with a single subscription, the shape
     * syncConfig expects at index 0.
     */
    public void resetConfig()
    {
		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
			traceln("resetConfig", "");

		allSubSets.removeAllElements();
		ISyncSubscriptionSet subSet = getNewSSS("CONFIG", null, 2);
		ISyncSubscription subscription = new FISyncSubscription(null, "configentry", log);
		SSS_addSubscription( subscription, subSet );
		allSubSets.addElement(subSet);
    }

    public abstract int getVersion();

    protected abstract ISyncSubscriptionSet getNewSSS(String name, String id, int syncMode);

    protected abstract Vector SSS_getSubscriptions(ISyncSubscriptionSet subSet);

    protected abstract void SSS_addSubscription(ISyncSubscription sub, ISyncSubscriptionSet subSet);

    protected abstract void SSS_setSyncState(ISyncSubscriptionSet subSet, boolean enableOnly, int mode);

    public void close()
    {
		String func = "close";
		closeConn();
		endSync();

		traceln(func, "PERF_TOTAL: Total time waiting on sync server: " + totalWaitTimeOnServer);

		traceln(func, "PERF_TOTAL: Bytes written : " + totalBytesSent);
		traceln(func, "PERF_TOTAL: Bytes received : " + totalBytesReceived);
    }

    /**
     * Each resource is closed in its own try so one failure does not keep the others open. Every
     * field is nulled even when close throws, so the next request starts without stale streams.
     */
    void closeConn()
    {
		// Turn off conn stuff

		try
		{
			if (din != null)
				din.close();
			din = null;
		}
		catch (IOException ioe) { din = null; }

		try
		{
			if (dout != null)
				dout.close();
			dout = null;
		}
		catch (IOException ioe) { dout = null; }

		try
		{
			if (httpConn != null)
				closeConnection(httpConn);
			httpConn = null;
		}
		catch (IOException ioe) { httpConn = null; }
    }

    protected void endSync()
    {
    }

    public void enable(ISyncSubscriptionSet subscriptionSet)
        throws ISyncException
    {
        SSS_setSyncState(subscriptionSet, true, -1);
    }

    public void disable(ISyncSubscriptionSet subscriptionSet)
        throws ISyncException
    {
        SSS_setSyncState(subscriptionSet, false, -1);
    }

    /**
     * enable and disable pass mode -1 with enableOnly true or false. reset passes mode 2, the same
     * number resetConfig gives the config set and processProperties gives sets with mode R or no
     * mode.
     */
    public void reset(ISyncSubscriptionSet subscriptionSet)
    {
        SSS_setSyncState(subscriptionSet, true, 2);
    }

    /**
    * Enable all subscriptions in all subscription Sets
    */
    public void enable()
    {
        changeSubSetState(true, -1);
    }

    /**
    * disable all subscriptions in all subscription Sets
    */
    public void disable()
    {
        changeSubSetState(false, -1);
    }

    public void reset() throws ISyncException
    {
        changeSubSetState(true, 2);
    }

    protected abstract boolean isResumeable() throws ISyncException;

    /**
    * Does the work of disable/enabling subscription states
    */
    private void changeSubSetState(boolean enableOnly, int mode)
    {
        // Applies the same SSS_setSyncState call to every set in allSubSets; a null or empty list
        // is a no-op.
        if(allSubSets == null || allSubSets.isEmpty())
            return;

        for(int ss= 0; ss< allSubSets.size(); ss++)
        {
            ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)allSubSets.elementAt(ss);
            SSS_setSyncState(subSet, enableOnly, mode);
        }
    }

    /**
     * Reused single-element list through which syncConfig passes only the config set to
     * sync(Vector).
     */
    private Vector oneSubSet = new Vector(1);
    /**
     * Resume point used by resume(): subscription name, phase, sync mode, message number and
     * session number. This class reads these values but does not set them.
     */
    protected String lastSubscription;
    protected int lastPhase;
    protected int lastMode;
    protected int lastMsgNO;
    protected int lastSessNoSE;

    int numberOfMessages;

    /**
     * Reset to false for each subscription and set when readConfig meets a CONFIG section; if
     * still set after phase 3, sendConfigDB runs.
     */
    boolean gotConfig;

    /**
     * Last phase-1 body built in memory, resent unchanged when syncRequest retries after a 401.
     */
    private byte[] lastByteArray;
    /**
     * A 4096-byte buffer shared by every readInlineString call, allocated on first non-toss read.
     */
    private byte[] inlineBA;
    /**
     * Most recent table metadata from processProperties, needed by later create-index groups;
     * cleared when a config read finishes without more data.
     */
    TableMetaData lastTableMD;
	/**
	 * Opaque property bytes from readConfig, used when the next FilterTableMetaData is built.
	 */
	private byte[] binarySchema;

    /**
    * Syncs the config subscription set.
    * Persists the session number afterwards.
    */
    public final int syncConfig() throws ISyncException
    {
        String func = null;
        if (trace || ServletDebug.DEBUG)
            func = "syncConfig";

        if (trace)
            traceln( func, "" );

        if(allSubSets == null)
            return -1;

        // Only the config set is synced, passed through the shared oneSubSet list.
        ISyncSubscriptionSet configSubSet = (ISyncSubscriptionSet)allSubSets.elementAt(0);
        oneSubSet.removeAllElements();
        oneSubSet.addElement(configSubSet);

        int ret = 0;
        // The listener gets event 1001 before and 1012 after; sync(Vector) sends the same pair
        // again around the exchange.
        notifyListener(1001, null, 1, null );

        try {
            ret = sync(oneSubSet);
        }
        catch (Exception e)
        {
            if( ServletDebug.DEBUG )
                traceln(func, "failed " + e.toString());
            // Any failure is rewrapped as ISyncException with syncState 1009. The finally block
            // still persists sessNoSE, so the next read starts from the number reached so far.
            syncState = 1009;
            throw new ISyncException( e.toString());
        }
        finally {
            persistSessionNumber(sessNoSE);
        }
        notifyListener(1012, null, 1, null );

	    // -2 means the user cancelled.
	    if (ret == -2)
	    {
		    syncState = 1014;
		    return -2;
	    }

        syncState = 0;
        return ret;
    }

    public int sync() throws ISyncException
    {
        String func = "sync";
        // If the Filter Servlet set up subscription sets for us, use them
        if(filterServletSubSets != null)
        {
            allSubSets = filterServletSubSets;
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                traceln(func, " === have subsets " + allSubSets.size());

            for(int ss= 0; ss< filterServletSubSets.size(); ss++)
            {
                ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)filterServletSubSets.elementAt(ss);
                int mode = ((ISSSet)subSet).getSyncMode();
                String ssName = subSet.getName();
                String ssId = subSet.getId();
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                    traceln(func, " > > > sync(): " + ssName + " id " + ssId + " mode " + mode);
                Vector subs = ((ISSSet)subSet).getSubscriptions();
                if (subs != null)
                {
                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
                    {
                        for (int s = 0; s < subs.size(); s++)
                        {
                            ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
                            traceln( func, "sub : " + sub );
                        }
                    }
                }
            }

        }

        int ret = 0;
        try
        {
	    	if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2 )
	            traceln(func, " === sync allsubsets " + allSubSets);
	            
            // A resumable state restarts from the persisted subscription. When resume returns -3,
            // that subscription was not found in the current sets, so everything is synced from
            // the start.
            if(isResumeable() == true)
            {
                ret = resume();
                if(ret == -3)
                {
                    traceln(func, "\tDidn't find lastsubscription, do sync");
                    ret = sync(allSubSets);
                }
            }
            else
                ret = sync(allSubSets);

            if(ret == -2)
            {
                syncState = 1014;
                return -2;
            }
        }
        catch (ISyncException se)
        {
            if( ServletDebug.DEBUG && ServletDebug.LEVEL > 8 && log != null )
   				se.printStackTrace(log.getStream());
            throw se;
        }
        catch (Exception e)
        {
            if(log != null)
   			    e.printStackTrace(log.getStream());
            throw new ISyncException(e.toString());
        }
        finally
        {
			// Runs on success, failure and cancel alike, so the persisted session number matches
			// sessNoSE after any subscriptions already completed.
			persistSessionNumber(sessNoSE);
        }

        syncState = 0;
        return ret;
    }

    private void setup()
    {
        cancelSync = false;
    }

    /**
    * Resumes an interrupted sync at the last persisted subscription.
    */
    public int resume() throws ISyncException
    {
        String func = "resume";
        if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
            traceln(func, "resume() lastSubscription " + lastSubscription);

        setup();
 		if(allSubSets.isEmpty())
 		{
		    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
              traceln(func, "\t\tNothing to do");
 		    return -1;
 		}

 		// Sets before the match are skipped entirely, and each is scanned for the persisted name.
 		// The matched set restarts at that subscription with the persisted mode, phase, message
 		// and session numbers. Every later set is synced in full from phase 1.
 		boolean matched = false;

        traceln(func, " # subsets " + allSubSets.size());

        // Step thru the SubscriptionSets so that the ones in front that were
        // completed can be skipped over.
        for(int ss= 0; ss< allSubSets.size(); ss++)
        {
            ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)allSubSets.elementAt(ss);
            String subSetName = subSet.getName();
            traceln(func, "RESUME SUBSET " + subSetName);
            Vector subscriptions = SSS_getSubscriptions(subSet);
			if (subscriptions == null)
		    {
                traceln(func, "No subscriptions");
                continue;
            }
            if(matched == false)
            {
                for(int s=0; matched == false && s < subscriptions.size(); s++)
			    {
				    ISyncSubscription sub = (ISyncSubscription)subscriptions.elementAt(s);
				    String subName = sub.getName();
                    traceln(func, "RESUME SUB " + subName);

				    if (subName != null && subName.equals(lastSubscription))
				    {
					    traceln(func, "\t\tresume matched on " + subName);
					    int ret = 0;
					    try {
						    ((ISSSet)subSet).setSyncMode(lastMode);
						    // restart at the matched subscription
						    Vector copy = new Vector();
						    // Copies the tail from the matched index. Example: with subscriptions
						    // A, B, C and lastSubscription B, the copy holds B and C.
						    for(int c= s; c< subscriptions.size(); c++)
							    copy.addElement(subscriptions.elementAt(c));
						    matched = true;
						    sessNoSE = lastSessNoSE;
						    notifyListener(1001, null, 1, null );
						    ret = syncSubscriptions(subSetName, copy, lastMode, lastPhase, lastMsgNO);
						    if (ret == GOTO_NEXT_SUBSCRIPTIONSET)
						    {
							    traceln(func, "Skip to next subscription set");
							    break;
						    }
						    if (ret == -2)
							    return -2;
						    // For an atomic sync on a non-Java client, the set is not marked here;
						    // applyUpdatesToDatabase runs after all sets.
						    if (atomicSync && deviceName.equals(JAVA_CLIENT) == false)
							    break;
						    SSS_setSyncState(subSet, true, 1);
						    break;
					    }
					    catch (ISyncException se) { throw se; }
					    catch (Exception e) { throw new ISyncException(e.getMessage()); }
				    }
			    }
            }
            else
            {
                // the subscription was found, so we're now sync'ing everything
			    int subSetSyncMode = ((ISSSet)subSet).getSyncMode();
			    int ret = 0;
			    try
			    {
				    ret = syncSubscriptions(subSetName, subscriptions, subSetSyncMode);
			    }
			    catch (ISyncException se) { throw se; }
			    catch (Exception e) { throw new ISyncException(e.getMessage()); }

			    if (ret == GOTO_NEXT_SUBSCRIPTIONSET)
			    {
				    traceln(func, "Skip to next subscription set");
				    continue;
			    }
			    else if (ret == -2)
			    {
				    return -2;
			    }
			    if(atomicSync == false || deviceName.equals(JAVA_CLIENT))
			    	SSS_setSyncState(subSet, true, 1);
            }

        }

	    // -3 tells sync() to fall back to a full sync.
	    if (matched == false)
	    {
		    traceln(func, "resume returns NOT_FOUND");
		    return -3;
	    }

        if (atomicSync && deviceName.equals(JAVA_CLIENT) == false)
			applyUpdatesToDatabase(allSubSets);

	    notifyListener(1012, null, 1, null );

		return 0;
    }



    /**
    * Syncs the given subscription sets with the sync server.
    */
    private int sync(Vector iSyncSubscriptionSets) throws ISyncException, Exception
    {
		Vector subSets = iSyncSubscriptionSets;

		long syncStart = System.currentTimeMillis();

		notifyListener(1001, null, 1, null );
		int ret = -1;

		try
		{
			// Failures other than ISyncException, including Errors, come back as ISyncException.
			ret = syncSubSets(subSets);
		}
		catch (ISyncException se) {
			throw se;
		}
		catch(Throwable t)
		{
		    traceln("sync", " Throwable in sync Vector " + t.toString() );
		    if (log != null)
		   	    t.printStackTrace(log.getStream());
			throw new ISyncException(t.toString());
		}

		if( ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3 )
		{
    		long end = System.currentTimeMillis();
			traceln("sync", "PERF_TOTAL: Time to sync() (millis) " + (end-syncStart) );
		}

		// On cancel, the closing 1012 event is not sent.
		if (ret == -2)
		{
			return -2;
		}

		notifyListener(1012, null, 1, null );

		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
			traceln("sync", "sync(Vector subs) done");

		return ret;
    }

    private int syncSubSets(Vector subSets) throws ISyncException, Exception
    {
		String func = "syncSubSets";
		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
			traceln(func, " ==== size " + subSets.size());
		numberOfMessages = 0;

    	// Step thru subscriptionSets and call the sync()
        setup();
		int ret = 0;
        // A null list skips the loop, but the final session command is still written.
        for(int ss= 0; subSets != null && ss< subSets.size(); ss++)
		{
            ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)subSets.elementAt(ss);
            // Disabled sets are skipped: no commands are written for them, and their status is
            // left as it was.
            if (!subSet.isEnabled())
            {
                if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
			        traceln(func, "\tDISABLED subscription set " + subSet.getName());

            }
            else
            {

                String subSetName = subSet.getName();
                ((ISSSet)subSet).setStatus(1);
		        notifyListener(1007, subSetName, 1, null );

				// Each enabled set is bracketed by command 0xF6 with its name and command 0x66.
				// The session number follows once after all sets as command 0xE3.
				writeCmd((byte) 0xF6, subSetName);
                Vector subs = SSS_getSubscriptions(subSet);
                int subSetSyncMode = ((ISSSet)subSet).getSyncMode();
                ret = syncSubscriptions(subSetName, subs, subSetSyncMode);
                // Status mapping: -2 is cancelled and stops the loop, and 0 is success. Anything
                // else, including GOTO_NEXT_SUBSCRIPTIONSET and -1, becomes status -1 with event
                // 1009.
                if (ret == -2)
                {
                    ((ISSSet)subSet).setStatus(-2);
                    notifyListener(1010, subSetName, 1, null );
                    break;
                }
                else if (ret == 0)
                {
                    ((ISSSet)subSet).setStatus(0);
                notifyListener(1011, subSetName, 1, null );
                }
                else
                {
                    notifyListener(1009, subSetName, 1, null );
                    ((ISSSet)subSet).setStatus(-1);
                }

				writeCmd((byte) 0x66);

				// After a filter set whose flags have bit 0x20, no further sets are synced.
				if (subSet instanceof FilterSSSet) {
					byte flags = ((FilterSSSet)subSet).getFlags();
					// config only
					if ((flags & 0x20) != 0)
					{
						if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
							traceln(func, " +===== CONFIG_ONLY, done");
						break;
					}
				}

				// A set that asked to skip keeps its state. Others are marked with mode 1 in
				// memory and in the config DB, except during an atomic sync on a non-Java client.
				if (ret == GOTO_NEXT_SUBSCRIPTIONSET) {
					traceln(func, "Skip to next subscription set");
				} else {
					if(atomicSync == false || deviceName.equals(JAVA_CLIENT))
					{
						SSS_setSyncState(subSet, true, 1);
						updateConfigDBSubSetMode(subSet.getName(), 1);
					}
				}
            }
        }

    	try {
    		writeCmd((byte) 0xE3, sessNoSE);
		}
    	catch (IOException ioe) { throw ioe; }

        // Only cancellation is returned as such; a set that ended with -1 still yields 0 here,
        // with its failure kept in the set status.
        if (ret == -2)
        {
            return -2;
        }

        // Atomic syncs on non-Java clients apply all updates only after every set has been
        // exchanged.
        if (atomicSync && deviceName.equals(JAVA_CLIENT) == false)
			applyUpdatesToDatabase(subSets);

		return 0;
    }

	/**
	* If we're performing an atomic sync, then the client needs this
	* callback to update the database with the sync updates after all
	* of the file and client subscriptions have been sync'd.
	*/
    protected abstract void applyUpdatesToDatabase(Vector subSets) throws ISyncException;

    private int syncSubscriptions(String subSetName, Vector subs, int subSetSyncMode) throws ISyncException, Exception, ISyncException
    {
        // A fresh run starts at phase 1 with message number 1.
        return syncSubscriptions(subSetName, subs, subSetSyncMode, 1, 1);
    }

    /**
    * @param subSetName The name of the subscription set.
    * @param subs Vector of reqired subscriptions.
    * @param subSetSyncMode need to add to sync element of packet.
    * @throws ISyncException
    * @throws Exception
    */

	private int syncSubscriptions(String subSetName, Vector subs, int subSetSyncMode, int resumePhase, int resumeMsgNO)
		throws ISyncException, Exception, ISyncException
	{
		String func = "syncSubscriptions";

		beginNewSync();

        if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
        {
          traceln(func, "syncSubscriptions phase "+resumePhase+" msgNO "+resumeMsgNO);
          for(int s=0; s< subs.size(); s++)
          {
              ISyncSubscription subscription = (ISyncSubscription)subs.elementAt(s);
              traceln(func, "sub # " + s + " " + subscription.getName());
          }
        }
        // Subscriptions run strictly in order. Each runs its phases up to 3 and then increments
        // sessNoSE, so each subscription carries its own session number in the URL and body.
        for(int s=0; s< subs.size(); s++)
        {
           long subscriptionStart = 0;

           if( ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3 )
			  subscriptionStart = System.currentTimeMillis();

		   gotConfig = false;	// whether we have config data
		   ISyncSubscription subscription = (ISyncSubscription)subs.elementAt(s);

		   // File subscriptions are skipped in mode 1
		   if (subSetSyncMode == 1
			   && subscription instanceof FileSubscription)
           {
				// A skipped file subscription does not consume a session number.
				continue;
           }

            if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
                traceln(func, "\t\t\t>>> adap " +subscription.getAdapterName()+ " targ "
					+ subscription.getTarget() + " id " + subscription.getId());
            }



		   // get adapter name and Entry number
		   String subName = subscription.getName();
		   // errName labels error messages; a null-named subscription is reported as CONFIG.
		   String errName = subName;
		   if (subName == null) {
			   errName = "CONFIG";
		   }

		   String subsSB = subscription.getId();
		   String targetName = subscription.getTarget();
		   String adapterAD = subscription.getAdapterName();

		   if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
               traceln(func, "\t\tsubsSB " + subsSB + " name " + subName);
           }

		   int httpRes_More = 0;
		   // Unless the host is WEA, a nonce is fetched with a phase-5 request whenever none is
		   // held. checkResponseCode stores it from the mdss header, and later requests build
		   // their digest from it.
		   if( !hostIsWEA ) {
			  try
			   {
				   // Get first nonce
				   msgNO = 1;
                   if(nonce == null)
                   {
                       int readyRetry = 0;
                       do {
                           if( httpRes_More == HTTP_NOT_QUITE_READY )
                           {
                               if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1)
                               {
                                   System.out.println(" Sleeping 5 on a 403 SS not ready");
                                   traceln(func, " Sleeping 5 on a 403 SS not ready");
                               }
                               // The wait grows by 250 ms per retry: the second attempt waits 3250
                               // ms and the eleventh 5500 ms. readyRetry++ < 10 allows at most 11
                               // requests in all.
                               Thread.sleep(3000+(250*readyRetry));
                           }
                           httpRes_More = syncRequest(adapterAD, targetName, subsSB, null, 5, subSetSyncMode);
                       }while(readyRetry++ < 10 && httpRes_More == HTTP_NOT_QUITE_READY);
                       // A 404 is reported as event 418 and thrown as ISyncException 612, which
                       // the catch below rethrows unchanged; any other status above 200 becomes
                       // 304.
                       if(httpRes_More == 404)
                       {
                       	   String msg = "404: Servlet Not Found";
						   notifyListener(418, msg, 5, null );
                           throw new ISyncException(612);
                       }
                       else if(httpRes_More > HTTP_OK)
                           throw new ISyncException(304);
                       if(httpRes_More == -2)
                           return -2;
                   }
			   }
			   catch (Exception e)
			   {
				   // Every other failure here, including the 304 above and an interrupted sleep,
				   // is reported as event 1013 with AUTHENTICATION and rethrown as ISyncException
				   // 304.
				   if (httpRes_More == 404 && e instanceof ISyncException)
					   throw (ISyncException) e;
				   if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
				   {
					   traceln(func, "JavaComISync.sync() phase 5 Exception " + e.toString());
						if(log != null)
				  			e.printStackTrace(log.getStream());
				   }
				   notifyListener(1013, "AUTHENTICATION", 1, e);
				   throw new ISyncException(304);
			   }
            }

		   // A null-named subscription has its phase-2 reply parsed as config data.
		   if(subName == null)
		   {
			   readConfig = true;
		   }
		   else
		   {
			   readConfig = false;

		   }
           int phase;
           // The resume message number and phase apply to the first subscription only; phase 3
           // resets both to 1 for the rest.
           msgNO = resumeMsgNO;
           if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5)
                 traceln(func, " Start with phase " + resumePhase + " msgNO " + msgNO);
		   for(phase= resumePhase; phase <= 3; phase++)
		   {
               try {
						// Persisting before the request lets an interrupted run resume by
						// repeating this phase with the same message and session numbers. A
						// failure here is handled like any other phase exception.
						persistSyncInfo(subName, phase, subSetSyncMode, msgNO, sessNoSE);
						if(subName != null)
						{
							if( dieOnSubscription != null && dieOnSubscription.equals(subName)
							 && phase == dieOnPhase && dieBeforeRequest)
							{
								traceln(func, "die SE  " + sessNoSE);
								throw new ISyncException("Fake PRE Failure on "+subName+" phase "+ phase+" SE "+sessNoSE);
							}
						}

						// beginSubscriptionSetSync opens each phase's changes;
						// endSubscriptionSetSync or abortSubscriptionSetSync closes them.
						beginSubscriptionSetSync(subscription);
			    		notifyListener(1008, subSetName, subName, 1, null, -1);

						httpRes_More = 0;
						int retryCnt = 0;
						do
						{
							// Paging: each MORE_DATA reply increments msgNO before the next
							// request of the same phase. It never counts against retryCnt, so a
							// phase may span any number of messages.
							if (httpRes_More == MORE_DATA)
								msgNO++;

							// Check if an authorization failure - this can be caused by a server issue
							// or we need a new digest.
							// Retry on this failure.
							if (httpRes_More == HTTP_UNAUTHORIZED && phase > 1)
							{
								// The phase-1 request is sent again, up to twice, to pick up a
								// fresh nonce. It rebuilds the full phase-1 body, and a reply that
								// is still 401 ends the phase with an IOException.
								int retry;
								for (retry = 0; retry < 2; retry++)
								{
									httpRes_More = syncRequest(adapterAD, targetName, subsSB, subscription, 1, subSetSyncMode);
									if (httpRes_More == HTTP_OK)
										break;
								}
								if (httpRes_More == HTTP_UNAUTHORIZED)
								{
									if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
										traceln(func, " COULD NOT GET NONCE");
									throw new IOException("Authorization failure : " + errName);
								}
								if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
									traceln(func, " GOT NONCE");
							}

						    httpRes_More = syncRequest(adapterAD, targetName, subsSB, subscription, phase, subSetSyncMode);

                            // In phase 2 each partial reply is committed as it arrives, before the
                            // next message is requested.
                            if(phase == 2 && httpRes_More == MORE_DATA)
                                endSubscriptionSetSync(subscription);

							// Server was not ready to proceed, try again
							if (httpRes_More == HTTP_NOT_QUITE_READY)
							{
								Thread.sleep(3000);
								retryCnt++;
							}
							else if (httpRes_More == HTTP_UNAUTHORIZED || httpRes_More == HTTP_PROTO_SERVER_BLOCKED
								|| httpRes_More == HTTP_PROTO_SUB_BLOCKED)
							{
								retryCnt++;
							}
						}
						while (retryCnt < 2 && (httpRes_More == HTTP_UNAUTHORIZED || httpRes_More == HTTP_PROTO_SERVER_BLOCKED
									|| httpRes_More == HTTP_PROTO_SUB_BLOCKED || httpRes_More == MORE_DATA
									|| httpRes_More == HTTP_NOT_QUITE_READY) );


						// After retries, a status above 200 aborts the phase's changes first. 401,
						// 495 and 493 are written as errors and end this set with -1, and 497
						// skips to the next set. Other codes from 493 to 499 return -1, and
						// anything else, including a lasting 403, is thrown.
						if (httpRes_More > HTTP_OK)
						{
                            abortSubscriptionSetSync();

							if (httpRes_More == HTTP_UNAUTHORIZED)
							{
								writeError(httpRes_More, "Authentication Failed");
								return -1;
							}
							else if (httpRes_More == HTTP_PROTO_SERVER_BLOCKED)
							{
								writeError(httpRes_More, "This Server blocked");
								return -1;
							}
							else if (httpRes_More == HTTP_PROTO_SUB_BLOCKED)
							{
								writeError(httpRes_More, "Subscription Blocked");
								return -1;
							}
							else if (httpRes_More == HTTP_PROTO_INVALID_SUBSID)
							{
								return GOTO_NEXT_SUBSCRIPTIONSET;
							}
							else if( httpRes_More > 492 && httpRes_More < 500 )
							{
								return -1;
							}
							else
							{
								Exception e = new Exception("Communication failed");
								notifyListener(1009, subName, 1, e);
								throw e;
							}
						}
						else if (httpRes_More == -2)
						{
							// Cancellation also aborts the phase's pending changes.
							abortSubscriptionSetSync();
							return -2;
						}

					// Reached only for results of 200 or below: the phase's changes are committed.
					endSubscriptionSetSync(subscription);

				} catch (IOException ioe) {

					// IO failures abort and are rethrown as ISyncException naming the
					// subscription. ISyncException passes through, and other exceptions are
					// rethrown as plain Exception.
					if( ServletDebug.DEBUG )
						traceln(func, "JavaComISync.sync() IOException " + ioe.toString());
					if( log != null )
						ioe.printStackTrace(log.getStream());

					notifyListener(1013, subSetName, subName, 1, ioe, -1);
                    abortSubscriptionSetSync();
					throw new ISyncException("IO failure : " + errName + ": " +
						ioe.getMessage());
				} catch (ISyncException se) {
					traceln(func, "JavaComISync.sync() ISyncException " + se.toString());
					if( log != null )
   						se.printStackTrace(log.getStream());

                    abortSubscriptionSetSync();
				  notifyListener(1013, subSetName, subName, 1, se, -1);
				  throw se;
				} catch (Exception e) {

					traceln(func, "JavaComISync.sync() Exception " + e.toString());
					if( log != null )
   						e.printStackTrace(log.getStream());


				  notifyListener(1013, subSetName, subName, 1, e, -1);
                  abortSubscriptionSetSync();

				  throw new Exception("Exception : " + errName + ": " +
					e.getMessage());
				}

				if( phase == 1 )
				{
                    // Phase 1 uploaded local changes, so those rows are marked sent only once the
                    // phase succeeded.
                    markRowsSent(subSetSyncMode, subscription);
				}
		     else if ( phase == 3 )
		     {
                // Phase 3 ends the subscription; later subscriptions start at phase 1, message 1.
                createEmptyTables(subSetSyncMode, subscription);

				resumePhase = 1;
				resumeMsgNO = 1;
			}

            if( subName != null && dieOnSubscription != null && dieOnSubscription.equals(subName) && phase == dieOnPhase && dieBeforeRequest == false)
            {
                traceln(func, "die SE  "+sessNoSE);
    		    throw new ISyncException("Fake POST Failure on "+subName+" phase "+ phase+" SE "+sessNoSE);
            }
        }

        if( ServletDebug.PROTO_DEBUG )
    		traceln(func, "> > > > set sync mode to SYNC " + subName);

        try {
           // gotConfig is still set only when this subscription's replies held a CONFIG section.
           if(gotConfig)
                sendConfigDB(allSubSets, subSetSyncMode);
        }
        catch (IOException ioe)
        {
           traceln(func, " sendConfigDB failed " + ioe.toString());
           if (ServletDebug.DEBUG && ServletDebug.LEVEL > 8 && log != null)
              ioe.printStackTrace(log.getStream());
           throw new IOException("IOerr sendConfig : " + ioe.getMessage());
        }

        // Incremented only after the subscription completes; a failure leaves sessNoSE as it is.
        sessNoSE++;

        if( ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3 )
        {
           long end = System.currentTimeMillis();
           traceln(func, "PERF: Time (millis) to sync Subscription " + errName + " " + (end - subscriptionStart));
        }
		} // end subscription loop

		// The persisted resume point is cleared only after every subscription in the list
		// finished; an earlier exception leaves it for resume().
		clearPersistentSyncInfo();

        return 0;
    }

	/**
	* Hook called before the subscriptions of a set are synced.
	*/
	protected void beginNewSync()
	{
		return;
	}

	/**
	 * @return 0 when done, 1 when more data follows, -2 when cancelled,
	 * otherwise the HTTP result code
	 */
	private int syncRequest(String adapterAD, String targetName, String subsSB, ISyncSubscription subscription, int phase,
	    int subSetSyncMode)
		throws ISyncException, Exception, IOException
	{
		String func = "syncRequest";

		int ret = 0;
		int resCode;
		int retry = 0;
		// Phase 1 is posted up to twice when the server answers 401. The second post resends
		// lastByteArray carrying the nonce and cookie taken from the first reply.
		do
		{
			ret = makePostRequest(adapterAD, targetName, subsSB, subscription, phase,
				subSetSyncMode, retry);

			if (ret == -2) // User cancelled
				return ret;

			resCode = checkResponseCode();
			retry++;
		} while (phase == 1 && resCode == 401 && retry < 2);

		// Retryable statuses go back to syncSubscriptions unchanged; checkResponseCode has already
		// closed the connection.
		if (resCode == 401 || resCode == 403 ||
			resCode == HTTP_PROTO_SERVER_BLOCKED || resCode == HTTP_PROTO_SUB_BLOCKED)
		{
			return resCode;
		}

		if (resCode != HTTP_OK)
		{
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2 )
				traceln(func, " resCode return: " + resCode);

			String msg = null;
			// For non-Java clients, 498 and 496 are thrown straight to the caller. 497 is always
			// written as an error and returned. For other codes, the Java client writes the
			// message before the code is returned.
			switch (resCode)
			{
				case HTTP_PROTO_PARSE_ERROR:
					msg =  "Protocol Parse Error";
					break;

				case HTTP_INVALID_VERSION:
					msg =  "Invalid Version";
					if(deviceName.equals(JAVA_CLIENT) == false)
						// throw to job thread
						throw new ISyncException(310);
					break;

				case HTTP_PROTO_INVALID_SUBSID:
					writeError(resCode, "Invalid Subs ID");
					return resCode;

				case HTTP_PROTO_DUP_REQUEST_SE:
					msg =  "Duplicate Request Session Number";
					if(deviceName.equals(JAVA_CLIENT) == false)
						// throw to job thread
						throw new ISyncException(313, msg);
					break;

				case HTTP_PROTO_ALL_SERVER_BLKED:
					msg =  "All Servers blocked";
					break;

				default:
					msg = "Failed: http result code " + resCode;
					break;
			}

			if(deviceName.equals(JAVA_CLIENT))
				writeError(resCode, msg);
			return resCode;
		}

		// The input stream is opened only after a 200.
		din = getConnectionInputStream(httpConn);

		if( ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3 )
		{
			long end = System.currentTimeMillis();
			traceln(func, "PERF: POST open to check response time (millis) " +
				(end-start));
			totalWaitTimeOnServer += (end-start);
			start = end;
		}

		// Only the data phase returns a body to parse
		if (phase != 2)
		{
			ret = 0;
		}
		else
		{
			if( ServletDebug.PROTO_DEBUG && din != null )
			{
				{
					traceln(func, "din.available: " + din.available());
				}
			}
			// readInputStream returns MORE_DATA, -2 on cancel, or 0.
			ret = readInputStream(subscription, subSetSyncMode);
            if(ret == MORE_DATA)
            {
                if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
                    traceln(func, "returns 1");
                return 1;
            }
		}
		return ret;
	}


    public void setSyncListener(ISyncListener listener)
    {
		this.listener = listener;
    }




	/**
	 * Create the POST call to the sync server and write down the parms for the
	 * POST including subsSB, serverURL. Will stream the data down the the
	 * server at the same time if this is a new upsync request
	 */
	private int makePostRequest(String adapterAD, String targetName, String subsSB, ISyncSubscription subscription,
		int phase, int subSetSyncMode, int retry)
	    throws IOException
	{
		String subName = null;
		if (subscription != null)
			subName = subscription.getName();
		notifyListener(1002, subName, 1, null );
		// The URL carries session, subscription id, msgNO and phase as they are now, so msgNO must
		// be advanced before the next request.
		String url = buildUrl(adapterAD, subsSB, phase);

		String func = "makePostRequest";
		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
			traceln(func, "makePostRequest subSB " + subName + " phase " + phase + " retry " + retry
			 + "\n\turl " + url);

		try
		{
			// Any previous connection is closed, so each POST uses its own connection.
			closeConn();

			// Open Post Connection
			start = System.currentTimeMillis();

            httpConn = openUrlConnection(url);

			// Auth and cookie headers are set on the new connection before its output stream is
			// taken.
			encodeUserAuthValues();

			if (cancelSync) {
				closeConn();
				cancel("makePost 1");
				return -2;
			}

			notifyListener(1003, subName, 1, null );

            dout = getConnectionOutputStream(httpConn);

		if (cancelSync) {
				closeConn();
				cancel("makePost 2");
				return -2;
			}

			// Phases other than 1 carry only an int -1 as body. A phase-1 retry resends the saved
			// body unchanged, so rows are not read again.
			if (phase != 1)
			{
				dout.writeInt(-1);
				dout.flush();
				return 0;
			} else if (phase == 1 && retry > 0) {
				// resend the last request
				dout.write(lastByteArray, 0, lastByteArray.length);
				if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
					traceln(func, " Resend: call flush ");

				dout.flush();
				return 0;
			}

			// The body is built in memory first. This lets it be saved in lastByteArray for a
			// resend, counted in totalBytesSent and optionally dumped, then copied to the
			// connection in one write.
			DataOutputStream saveDout = dout;
			ByteArrayOutputStream bout = null;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);

			//-------------------------------------------------
			// init ldout, write protocol header to ldout
			DataOutputStream ldout = dout;
			// WBXML header: version byte, public id byte, charset as a multi-byte integer, and a
			// zero string-table length; tossHeader reads the same layout from replies.
			ldout.writeByte(0x2);
			ldout.writeByte(0x01);
			writeWbInt32(intCodePage, ldout);
			ldout.writeByte(0x00);
			//-------------------------------------------------

			ldout.writeByte(0xDB); // Write Tag
			ldout.writeByte(0x1F);	// Write Attribute Name
			writeInLineString(ldout, "1.0");

			// MsgID
			ldout.writeByte(0x14); // Write Tag
			writeInLineString(ldout, Integer.toString(msgNO));

			// client version
			ldout.writeByte(0x2C); // Write Tag
			writeInLineString(ldout, clientVersion);

			// SessionID
			ldout.writeByte(0x24); // Write Tag
			writeInLineString(ldout, Integer.toString(sessNoSE));

			// Target
			ldout.writeByte(0x1D); // Write Tag
			writeInLineString(ldout, targetName);

			ldout.writeByte(0x2A);
			writeInLineString(ldout, transferMax);

			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 7 )
				traceln(func, " Wrote transferMax " + transferMax);

			// user name
			ldout.writeByte(0x25);
			ldout.writeByte(0xA8);
			ldout.writeByte(0x01);
			ldout.writeByte(0x90);
			ldout.writeByte(0x21);
			ldout.writeByte(0x8C);
			ldout.writeByte(0x15);
			writeInLineString(ldout, user);

			// device name
			ldout.writeByte(0x01);
			ldout.writeByte(0x90);
			ldout.writeByte(0x21);
			ldout.writeByte(0x8D);
			ldout.writeByte(0x15);
			writeInLineString(ldout, deviceName);

			// device id
			ldout.writeByte(0x23);
			writeInLineString(ldout, deviceId);
			ldout.writeByte(0x01);

			// SYNC INFO
			boolean sentRows = false;
			// Only mode-1 phase-1 requests of named subscriptions can carry changed rows. When
			// sendModifiedRows sends none, or in any other case, a sync element without data is
			// written.
			if (phase == 1
				&& subName != null)
			{
				if (subSetSyncMode == 1) {
					sentRows = sendModifiedRows(subSetSyncMode, subscription, ldout);
				}
			}

			if (!sentRows) {
				writeSyncRefreshElement(subSetSyncMode, subscription, false, ldout);
			}

			ldout.writeByte( 0x01 ); // Ends

			ldout.flush();

			byte sdata[] = bout.toByteArray();
			lastByteArray = sdata;
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 10 && sdata != null && log != null)
			{
				try
				{
					WBXMLProtoDump.dumpBinaryBA(sdata, intCodePage, log.getStream());
				} catch (Exception e) { traceln(func, "WBXMLProtoDump failed " + e.toString()); }
			}
			totalBytesSent += sdata.length;
			saveDout.write(sdata, 0, sdata.length);
			// Closing the in-memory stream leaves the connection stream open; ldout then points at
			// the connection stream for the flush.
			ldout.close();
			ldout = saveDout;

			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, " call flush ");

			ldout.flush();

			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, " flush done ");

		} catch (IOException e) {
			traceln(func, " makePostRequest: Write Failed " + e.toString());
			closeConn();
			throw e;
		}
		return 0;
	}




	/**
	* Write a Sync/Replace packet to the wire
	* for Full Refresh and on End of Sync
	*/
	protected void writeSyncRefreshElement(int subSetSyncMode,
											ISyncSubscription subscription,
											boolean sendingData,
											DataOutputStream dout)
		throws IOException
	{
			String func = "writeSyncRefreshElement";
			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, " >>>>>>>>>>>>> writeSyncRefreshElement sending " + sendingData);

			// A null subscription adds nothing to the body.
			if (subscription == null)
				return;

			DataOutputStream ldout = dout;

			String subName = subscription.getName();
			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, "MODE IS " + subSetSyncMode + " name " + subscription.getName());

			// Mode 2 selects tag 0x1F and any other mode 0x26. Bit 0x80 marks attributes and 0x40
			// content, so a mode-2 element with data goes out as 0xDF and a mode-1 element without
			// data as 0xA6.
			if (subSetSyncMode == 2)
				subSetSyncMode = 0x1F;
			else
				subSetSyncMode = 0x26;

			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, "#\tsubscription " + subName + " subSetSyncMode: "
					+ ServletDebug.lookupTag(subSetSyncMode));

			if (sendingData || subscription instanceof FileSubscription) {
				subSetSyncMode |= 0xC0;
			}
			else
			{
		    	subSetSyncMode |= 0x80;
			}

			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, "\t\t>>>> SENT mode " + Integer.toHexString(
					subSetSyncMode & 0xFF ));

			ldout.writeByte(subSetSyncMode);

			ldout.writeByte(0x10); // Write Tag
			writeInLineString(ldout, "1");

			// File subscriptions write a nested element carrying the file name. Other
			// subscriptions carry the name as an attribute only when it is not null.
			if (subscription instanceof FileSubscription)
			{
				ldout.writeByte(0x01);
				ldout.writeByte(0x8F);
				ldout.writeByte(0x1D); // Write Tag
				writeInLineString(ldout, subName);
				ldout.writeByte(0x01);
				ldout.writeByte(0x01);
			}
			else
			{
				if (subName != null)
				{
					ldout.writeByte(0x1D); // Write Tag
					writeInLineString(ldout, subName);
				}
			}

			ldout.writeByte(0x01);

	}

	/**
	* Encode MD5 hash, save in member variable if in wbxml mode
	*/
	private void encodeUserAuthValues()
		throws IOException
	{
		String func = "encodeUserAuthValues";

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
			traceln(func, " >>>>>>>>>>>> encode User Auth Values");

		// The cookie from the last reply is sent with every request.
		if (sessionId != null)
		{
			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, " Send Cookie " + sessionId);
			setRequestProperty(httpConn, "Cookie", sessionId);
		}

		// User is sent Base64-encoded in the client charset, computed once and reused.
		if (base64UserName == null)
		{
			// Base64 encode this string with the codepage as the target
			base64UserName = Base64.base64_Encode(user, cp_CodePage);
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27 )
				traceln(func, " base64UserName is " + base64UserName);
		}
		setRequestProperty(httpConn, "User", base64UserName);

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27 )
			traceln(func, " set MibEnum to " + codepage);
		setRequestProperty(httpConn, "MibEnum", codepage);

		// Once we have nonce, encode the Userid and password
		if (nonce != null)
		{
			// The digest for a nonce is computed once; checkResponseCode clears md5base64Key when
			// a new nonce arrives. The 16 bytes written into hex from the user:password:nonce
			// bytes are Base64-encoded as the response value.
			if( md5base64Key == null )
			{
				byte[] data = md5(user, password, nonce, intCodePage, cp_CodePage);

				byte[] hex = new byte[16];
				CL.md5(null, data, 0, data.length, hex, 0);

				md5base64Key = Base64.base64_Encode(hex);
				if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27 )
					traceln(func, " nonce md5base64Key is " + md5base64Key);
			}

			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
				traceln(func, "Authorization: Digest nonce=\"" + nonce + "\",response=\"" + md5base64Key + "\"");
			setRequestProperty(httpConn,
				"Authorization",
				"Digest nonce=" + "\"" + nonce + "\",response=\"" + md5base64Key + "\"");
		}
		// Basic credentials are added only on WEA hosts, after a 401 announced a Basic realm.
		if (hostIsWEA && basicAuth)	// Use basic auth when the server asked for it
		{
			// Base64 encode this string with the codepage as the target
			String base64UserNamePassword = Base64.base64_Encode(user + ":" + password,
 				cp_CodePage);
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27 )
				traceln(func, "base64UserNamePassword=****");

			setRequestProperty(httpConn, "Authorization", "Basic " + base64UserNamePassword);
		}
	}

	private byte[] md5(String user, String pw, String nonce, int mibenum, String encoding)
		throws IOException
	{
		String func = "md5";
		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 13)
			traceln(func, "md5 '" + user + "' pw '****' nonce '" + nonce + "' mibenum " + mibenum);

		// Builds the user:pw:nonce bytes; user and password use the client charset, while the
		// nonce uses the platform default. Example: user u, password p and nonce n give the five
		// bytes u:p:n.
		byte[] userba = user.getBytes(encoding);
		byte[] pwba = pw.getBytes(encoding);
		byte[] nonceBytes = nonce.getBytes();

		// Build string to hash - format = user:pw:nonceBytes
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


	private String buildUrl(String adapterAD, String subsSB, int phaseMO)
	{
		String func = "buildUrl";

        // The base URL is built once and cached, so later changes to uri, deviceId, deviceName or
        // clientVersion do not reach it.
        if (baseUrl == null) {
            baseUrl =  buildBaseUrl();
        }

        StringBuffer buf = new StringBuffer();
		// Example: session 8, subscription id S, message 1, phase 5 and no adapter append
		// &SE=8&SB=S&NO=1&MO=5, then the fixed &BeatThatJavaBug.html suffix.
		buf.append(baseUrl).append("&SE=").append(sessNoSE).append("&SB=").append(subsSB)
			.append("&NO=").append(msgNO).append("&MO=").append(phaseMO);

		if (adapterAD != null ) {
			buf.append("&AD=").append(adapterAD);
		}

		String ret = buf.toString();
		return ret + "&BeatThatJavaBug.html";
	}

	private String buildUri(String host, String port)
	{
		uri = "http://" + host;
		if( port != null )
			uri = uri + ":" + port + "/";
		else
			uri = uri + "/";
		return uri;
	}

	private String buildBaseUrl()
	{
		// uri must end with a slash for servletPath to form a path; buildUri and setService both
		// ensure this.
		StringBuffer buf = new StringBuffer(uri);
		buf.append(servletPath).append("?")
		   .append("&DI=").append(deviceId)
		   .append("&DN=").append(deviceName).append("&VE=").append(clientVersion)
		   .append("&EN=").append(encodingNumber);
        return buf.toString();
	}

	private void writeInLineString(DataOutputStream dout, String s)
		throws IOException
	{
		// A null string writes nothing, so only the caller's tag byte reaches the stream.
		if (s == null) {
			return;
		}

		// inline string token
		dout.writeByte(0x03);

		// Token 0x03 starts the string, and its bytes follow in cp_CodePage. It ends with a zero
		// byte, or two for codepage 1013, matching readInlineString. Example: 1.0 in Cp1252 gives
		// 03 31 2E 30 00.
		byte[] ba = s.getBytes(cp_CodePage);

		int len = ba.length;

		for (int i = 0; i < len; i++) {
			dout.writeByte(ba[i] & 0xFF);
		}

		// write a NULL
		dout.writeByte(0);
		if (intCodePage == 1013)
			dout.writeByte(0);
	}


	/**
	 * Reads the response code of the POST and picks up the nonce and
	 * session cookie headers. Returns the HTTP result code.
	 */
	private int checkResponseCode()
		throws IOException
	{
		int code = 0;
		String func = "checkResponseCode";

		try {
			// An IO error while reading the status closes the connection and propagates.
			code = getResponseCode(httpConn);

			if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
				traceln(func, "checkResponseCode checkResCode: " + code);
		}
		catch (IOException ioe)
		{
			if (httpConn != null)
				closeConn();
			if( ServletDebug.DEBUG )
				traceln(func, "!!!!checkResponseCode ioexception: " + ioe.toString());
			throw ioe;
		}

		try {
			String header = getHeaderField(httpConn, "mdss");
			if (header != null)
			{
				if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
					traceln(func, " >> Key mdss = " + header);

				// The first two characters of the mdss header are dropped to get the nonce.
				// Clearing md5base64Key makes the next request compute a digest for this nonce.
				nonce = header.substring(2);
				md5base64Key = null;

				if( ServletDebug.DEBUG && ServletDebug.LEVEL > 7 )
				{
					traceln(func, " NONCE is " + nonce);
				}
			}

			header = getHeaderField(httpConn, "content-length");
			if( header != null )
			{
				if( ServletDebug.DEBUG && header != null )
					traceln(func, "content-length: " + header);
			}

			int len = getContentLength(httpConn);

			if (ServletDebug.DEBUG) {
				traceln(func, " getLength returns: " + len);
			}

			// Take the Cookie
            int i;
			// On WEA with Basic auth, numbered headers from 1 upward are scanned for LtpaToken=
			// and JSESSIONID=, each trimmed at its first semicolon. When both appear, they are
			// joined with "; ". A reply with neither keeps the previous cookie.
			if(hostIsWEA && basicAuth)
			{
				i = 1;
				String ltpatoken = null;
				String jsessionid = null;
				String X = null;
				do
				{
					X = getHeaderField(httpConn, i);
					if( X == null ) break;
					if (X.startsWith("LtpaToken="))
					{
						ltpatoken = X;
						StringTokenizer tok = new StringTokenizer(ltpatoken, ";");
						String val = null;
						if (tok.hasMoreElements())
						{
							val = (String) tok.nextElement();
							ltpatoken = val;
						}
					} else if (X.startsWith("JSESSIONID="))
					{
						jsessionid = X;
						StringTokenizer tok = new StringTokenizer(jsessionid, ";");
						String val = null;
						if (tok.hasMoreElements())
						{
							val = (String) tok.nextElement();
							jsessionid = val;
						}
					}
					i++;
				}while( X != null );

				if( ltpatoken == null && jsessionid == null )
				{
					if (ServletDebug.DEBUG) { traceln(func, "NO COOKIE, old cookie " + sessionId); }
				}
				else
				{
					sessionId = ltpatoken == null ? jsessionid : jsessionid == null ? ltpatoken : ltpatoken + "; " + jsessionid;

System.out.println("sessionId=" + sessionId);

					if (ServletDebug.DEBUG ) { traceln(func, " cookie session " + sessionId); }
				}
			}
			else
			{
				// Otherwise only Set-Cookie is read, trimmed at its first semicolon:
				// JSESSIONID=abc; Path=/ becomes JSESSIONID=abc.
				String X = getHeaderField(httpConn, "Set-Cookie");
				if( X != null )
				{
					sessionId = X;
					if (ServletDebug.DEBUG ) { traceln(func, " cookie session " + sessionId); }

					StringTokenizer tok = new StringTokenizer(sessionId, ";");
					String val = null;
					if (tok.hasMoreElements()) {
						val = (String) tok.nextElement();
						sessionId = val;
					}
				} else
				{
					if (ServletDebug.DEBUG) { traceln(func, "NO COOKIE, old cookie " + sessionId); }
				}
			}

			// Only a positive content length is counted; an unknown length adds nothing.
			if (len > 0)
				totalBytesReceived += len;

			// Any non-200 status closes the connection before returning, so syncRequest opens the
			// input stream only after a 200.
			if (code == HTTP_UNAUTHORIZED) {
				if( hostIsWEA )
				{
					String auth = getHeaderField(httpConn, "WWW-Authenticate");
					if (auth != null && auth.startsWith("Basic realm="))
					{
						basicAuth = true;
					}
					else
						basicAuth = false;
				}
				if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5 ) { traceln(func, "401 basicAuth=" + basicAuth); }
				if( httpConn != null )
					closeConn();
				return code;
			} else if (code != HTTP_OK) {
				if( httpConn != null )
					closeConn();
				return code;
			}
			code = HTTP_OK;
		} catch (IOException ioe) {
			if( httpConn != null )
   			 	closeConn();
			traceln(func, "!!!!checkResponseCode ioexception: " + ioe.toString());
			throw ioe;
		}
		return code;
	}

	private int readInputStream(ISyncSubscription subscription, int subSetSyncMode) throws Exception, IOException
	{
		String func = "readInputStream";
		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 5 )
		traceln(func, "din " + din);

		if (cancelSync) {
            closeConn();
            cancel("readInputStream");
			return -2;
		}

		notifyListener(1005, subscription.getName(), 1, null );
		int moreMessages = 0;
		try
		{
			// readConfig selects the parser; syncSubscriptions sets it from whether the
			// subscription has a name.
			if (readConfig)
				moreMessages = parseConfigInputStream(din, allSubSets);
			else
				moreMessages = parseSubscriptionInputStream(din, subscription, subSetSyncMode);

			if( ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3 )
			{
				long end = System.currentTimeMillis();
				traceln(func, "PERF: time to process protocol (millis) " + (end-start) );
			}
		}
		catch (IOException ioe)
		{
			if (listener != null)
			{
				String subName = null;
				if (subscription != null)
					subName = subscription.getName();
			}
			throw ioe;
		}
		return moreMessages;
	}

	public void cancelSync() {
	   if( ServletDebug.DEBUG && ServletDebug.LEVEL > 3 )
	      traceln( "cancelSync", "User cancelSync" );

	   // Only sets the flag. A running sync stops at its next check in makePostRequest,
	   // readInputStream or a parser loop, and returns -2.
	   cancelSync = true;
	}

    /**
     * Only notifies event 1014; callers close the connection themselves.
     */
    private void cancel(String who)
    {
        notifyListener(1014, null, 1, null );
    }

    public String getPref(int prefID) throws ISyncException
    {
        // Preference 3 is the device id and 1 is the trace flag as Y or N; any other id throws
        // ISyncException 4.
        if (prefID == 3)
            return deviceId;
        else if (prefID == 1)
        {
            if (trace)
                return "Y";
            else
                return "N";
        }
        else
            throw new ISyncException(4);
    }

    public void setPref(int prefID, String value) throws ISyncException
    {
		String func = "setPref";
		if( ServletDebug.DEBUG && ServletDebug.LEVEL > 7 )
			traceln(func,  "" + prefID + "=" + value);

        if (prefID == 3)
        {
            deviceId = value;
        }
        else if (prefID == 1)
        {
            // Any value other than exactly Y turns tracing off.
            if (value.equals("Y")) {
                trace = true;
            }
            else {
                trace = false;
            }
        }
        else
            throw new ISyncException(4);
    }

    private void addSubscriptionParam(String key, String val)
    {
        if (subscripParams == null)
            subscripParams = new Hashtable();
        subscripParams.put(key, val);
    }

    /**
    * Translates from Protocol/Proxy code to client code
    */
    private int notifyListener(int eventCode, int eventType, Exception e)
    {
		if (listener == null)
			return 0;
	    return notifyListener(eventCode, null, eventType, e, -1);
	}

    /**
    * Translates from Protocol/Proxy code to client code
    */
    protected int notifyListener(int eventCode, String eventMsg, int eventType, Exception e)
    {
		// Without a listener, nothing is delegated and 0 is returned; otherwise errCode -1 is
		// passed on.
		if (listener == null) {
			return 0;
		}
		return notifyListener(eventCode, eventMsg, eventType, e, -1);
	}

    protected abstract int notifyListener(int eventCode, String eventMsg, int eventType, Exception e, int errCode);

    /**
    * Both a SubscriptionSet name and Subscription Name
    * can be passed in.
    */
    protected abstract int notifyListener(int eventCode, String subSetName,
		String subName, int eventType, Object e, int errCode);


    protected abstract void persistSyncInfo(String subName, int phase, int subSetSyncMode, int msgID, int sessionNumber) throws Exception;

    protected abstract void readPersistentSyncInfo() throws Exception, IOException;

    protected abstract void clearPersistentSyncInfo();

    // Called before a subscription is synced
    protected abstract void beginSubscriptionSetSync(ISyncSubscription subscription) throws Exception;

    // commits the changes to the subscription.
    protected abstract void endSubscriptionSetSync(ISyncSubscription subscription) throws Exception;

    // Aborts the changes to the subscription.
    protected abstract void abortSubscriptionSetSync() throws Exception;

    // Protocol Methods
    protected abstract void writeCmd(byte cmd) throws IOException;
    protected abstract void writeCmd(byte cmd, String subSetName) throws IOException;
    protected abstract void writeCmd(byte cmd, int value) throws IOException;
    protected abstract void writeError(int code, String msg) throws IOException;

    protected abstract Object openUrlConnection(String url) throws IOException;

    protected abstract int getContentLength(Object connection) throws IOException;
    protected abstract DataInputStream getConnectionInputStream(Object connection) throws IOException;
    protected abstract DataOutputStream getConnectionOutputStream(Object connection) throws IOException;
    protected abstract int getResponseCode(Object connection) throws IOException;
    protected abstract String getHeaderField(Object connection, String key) throws IOException;
    protected abstract String getHeaderField(Object connection, int pos) throws IOException;
    protected abstract void setRequestProperty(Object connection, String key, String value) throws IOException;
    protected abstract void closeConnection(Object connection) throws IOException;


    // Table access methods
    //
    /**
    * Returns the table meta data for the particular subscription
    */
    protected abstract TableMetaData openTable(ISyncSubscription subscription,
							String tabName, int subSetSyncMode, boolean hadErrorConflict,
							int verbMode, int msgNO)
            throws IOException, Exception;

    protected abstract int readRowData(DataInputStream din, int subSetSyncMode, ISyncSubscription subscription,
							TableMetaData rs, int len, int verbMode, boolean hadErrorConflict)
            throws IOException, Exception;

    protected abstract void closeTable(ISyncSubscription subscription) throws Exception;
    /**
    * Populates the request stream with modified rows
    * @return true if data was sent, false otherwise
    */
    protected abstract boolean sendModifiedRows(int subSetSyncMode, ISyncSubscription subscription,
																DataOutputStream ldout)
        throws IOException;

    /**
    * Marks the rows that were sent on the sync message written to Server
    */
    protected abstract void markRowsSent(int subSetSyncMode, ISyncSubscription subscription) throws IOException;

    protected abstract void createEmptyTables(int subSetSyncMode, ISyncSubscription subscription);

    /**
	* Convenience function to write CData out to the client stream.
	*/

	protected void writeCData(DataOutputStream dout, String tabName,
		String verb, ByteArrayOutputStream tmpBout)
		throws IOException
	{
		// The layout matches what readSubscriptions reads: tag 0x2A with attributes and content,
		// name and verb attributes, then opaque token 0xC3 with a multi-byte length and the bytes.
		// tmpBout is emptied afterwards so the caller can refill it for the next block.
		DataOutputStream ldout = dout;
		String func = "writeCData";

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1 )
			traceln(func, "writeCData");

        // set Data
        ldout.writeByte(0xEA);

		// write name and verb attributes
		ldout.writeByte(0x15);
		writeInLineString(ldout, tabName);
		ldout.writeByte(0x27);
		writeInLineString(ldout, verb);
		ldout.writeByte(0x01);

		// opaque data
		ldout.writeByte(0xC3);

		byte[] ba = tmpBout.toByteArray();
		int tlen = ba.length;
		writeWbInt32(tlen, ldout);

		// write out the ByteArrayOutputStream
		ldout.write(ba, 0, tlen);
		tmpBout.reset();

		ldout.writeByte(0x01);
	}



	/**
	* Send the config subscription which has SQL commands sent up from Server
	*/
	protected abstract void sendConfigDB(Vector subSets, int syncMode) throws IOException;

	public Vector getSubSets()
	{
        // Returns the live list, not a copy.
        if (allSubSets == null)
            return null;
        else
            return allSubSets;
    }


	private int parseConfigInputStream(DataInputStream din, Vector allSubscriptionSets)
		throws IOException
	{
        String func = "parseConfigInputStream";
        if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1 )
			traceln(func, "enter");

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

	private int parseSubscriptionInputStream(DataInputStream din,
		ISyncSubscription subscription, int subSetSyncMode)
		throws IOException, Exception
	{

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1 )
            traceln("parseSubscriptionInputStream", "enter");
		tossHeader(din);
		return readSubscriptions(din, subscription, subSetSyncMode);
	}

	private void tossHeader(DataInputStream din)
		throws IOException
	{
	int	   wbxmlver;
	int	   lang;
	int	   strTabSize;

		// Reads the header layout makePostRequest writes; the string table is skipped byte by byte
		// and not kept.
		wbxmlver = din.readByte();
		din.readByte();
		lang	 = getWbInt32(din);
		strTabSize = getWbInt32(din);

		String func = "tossHeader";
		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
			traceln(func, "wbxmlver " + wbxmlver + " lang " + lang + " strTabSize " + strTabSize);

		if( strTabSize > 0 )
		{
			while( strTabSize-- > 0 )
			{
				din.readByte();
			}
		}
	}

	/**
	* Reads the config section of a response
	*/
	private int readConfig(DataInputStream din, Vector allSubscriptionSets)
		throws IOException
	{
		String attrVal = null;
        String strVal = null;
		boolean loop = true;
		DataInputStream l_din = din;
        String func = "readConfig";

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5 )
			traceln(func, "");

        int ends = 0; // balance the syncbody ends with this counter
        int moreMessages = 0;
		String configDataType;
		int errorCnt = 0;

		// Continues from the table and set left by the previous message when that message
		// announced more data.
		Hashtable hashTable = cfgLastHashTable;
		if (hashTable == null)
			hashTable = new Hashtable(4);
		ISyncSubscriptionSet subSet = cfgLastSubSet;

		String error = null;

		while (loop)
		{
			boolean hasAttrs = false;
			boolean hasEntities = false;
			configDataType = null;

			if (cancelSync)
				return -2;

			// read down tag and handle
			byte tag = l_din.readByte();

			// Bits 0x80 and 0x40 flag attributes and content, each adding one expected end byte to
			// ends; the low six bits are the tag. Example: 0xDB counts two ends and is handled as
			// tag 0x1B.
			if ((tag & 0x80) != 0) { hasAttrs = true; ++ends; }
			if ((tag & 0x40) != 0) { hasEntities = true; ++ends; }
            int savetag = tag;
			tag = (byte)(tag & 0x3F);

			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
			traceln(func, "readConfig ends=" + ends + " tag: 0x" + Integer.toHexString(tag & 0xFF) + "="
				+ ServletDebug.lookupTag(tag) + " attrs=" + hasAttrs + " ents=" + hasEntities);

			switch (tag)
			{
				// end
				case 0x01:
		            --ends;
					if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
						traceln(func, "\t\tends " + ends);

					// When ends reaches zero, the body is complete, and properties still pending
					// become a set, subscription or table.
					if (ends <= 0)
					{
						loop = false;
						// process any left over table
						subSet = processProperties(hashTable, allSubscriptionSets, subSet );
					}
					break;

				// config data type
				case 0x10:
					// readAttrs consumes the attribute list and its end byte, so one expected end
					// is taken off here; the other readAttrs cases do the same.
					configDataType = readAttrs(l_din, null, tag, false);
                    --ends;

  					if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
						traceln(func, "t_DESC config type " + configDataType);
					// A CONFIG section replaces all sets with a new config set in mode 1 and sets
					// gotConfig. FILES first turns the pending properties into objects.
					if (configDataType.equals("CONFIG"))
					{
						gotConfig = true;
						allSubscriptionSets.removeAllElements();
                      	if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                            traceln(func, "\t\tREAD CONFIG SECTION");

						subSet = getNewSSS(configDataType, null, 1);
						ISyncSubscription sub = new FISyncSubscription(null, "configentry", log);
						SSS_addSubscription( sub, subSet );
						allSubscriptionSets.addElement(subSet);
					}
					else if (configDataType.equals("FILES"))
					{
						// process all the properties seen so far before the
						// file entries arrive
						processProperties(hashTable, allSubscriptionSets, subSet);
					}
					break;

				// error
				case 0x13:
					error = readAttrs(l_din, null, tag, false);
                    if (error == null)
                        error = "No error sent";
					traceln(func, "\t\t>>>>>> ERROR is " + error);
					// Errors go to the listener for non-Java clients and through writeError for
					// the Java client; once the body is read, the error is thrown as an
					// IOException.
					if(deviceName.equals(JAVA_CLIENT) == false)
						notifyListener(418, error, 5, null);
                    else
                        writeError(0, error);
                    --ends;
					break;

				case 0x1B:
				case 0x20:
                    String trueFalse = readAttrs(l_din, null, tag, true );
					--ends;
					// For tag 0x1B, readAttrs returns non-null only when it stored f for attribute
					// 0x25, and that is the case that sets moreMessages here.
					if (tag == 0x1B && trueFalse != null)
					{
						if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
							traceln(func, "\t\tmoreMessages is TRUE");
						moreMessages = 1;
					}
					break;

                // property name
                case 0x1D:
				    attrVal = readAttrs(l_din, null, tag, false);
                    --ends;
                    break;

				// Tag 0x1E closes one property group, which is turned into objects at once.
				case 0x1E:
					subSet = processProperties(hashTable, allSubscriptionSets, subSet);
                    break;

				// property value
                case 0x0E:
                    // A property value: an end byte right after means an empty string. Opaque
                    // bytes are kept in binarySchema, with true recorded as the value. An inline
                    // string is stored under the last property name with any tables= prefix
                    // stripped; values of the adapter property are read but not stored.
                    if( hasAttrs == true )
                    {
                        readAttrs(l_din, null, tag, true );
                        --ends;
                    }

                    tag = l_din.readByte();
                    // see if string or CDATA
					if (tag == 0x01)	// Null Value
					{
						hashTable.put(attrVal, "");
						--ends;
						break;
					}
					// toss adapter id's
					boolean skip = false;

					if( attrVal != null && attrVal.equals("adapter") )
						skip = true;
                    if (tag == (byte) 0xC3) // opaque
                    {
                        int len = getWbInt32(l_din);
						binarySchema = new byte[len];
						l_din.readFully(binarySchema, 0, len);

	                    if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
	                        traceln(func, " CDATA " + len + " for attrVal " + attrVal + "\n\t'" + binarySchema + "'" );

						hashTable.put(attrVal, "true");
                    }
                    else if (tag == 0x03) // INLINE
                    {
                        strVal = readInlineString(l_din, skip);
						// Adapter config information comes over with tables=somename
						if (strVal != null && strVal.startsWith("tables="))
							strVal = strVal.substring(7);

						if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
								traceln(func, "\ttDATA attrVal " + attrVal + " strVal " + strVal);
						if( skip == false )
							hashTable.put(attrVal, strVal);
                    }
                    else
                    {
						traceln(func, " WE HAVE A PROBLEM HOUSTON, tag is " + Integer.toHexString(tag & 0xFF));
					}
                    break;

				// These tags carry nothing this parser keeps; their end bytes still balance ends
				// through case 0x01.
				case 0x0F:
                case 0x11:
                case 0x14:
				case 0x25:
					break;

				case 0x26:
          if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
						traceln(func, " t_SYNCHRONIZE: hasAttrs " + hasAttrs);
                    if( hasAttrs == true )
                    {
                        readAttrs(l_din, null, tag, true );
                        --ends;
			        }
					break;

				// Unknown tags are tolerated three times; the fourth throws.
				default:
					if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 0 )
						traceln(func, " XXXXXX UNHANDLED CASE: " + ServletDebug.lookupTag(tag));
					if(++errorCnt > 3)
						throw new IOException("Unknown or Upsupported protocol encountered");
			}
        } // end while (loop)

        if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 0 && log != null )
            Debug.dumpSubSets(allSubscriptionSets, "FINAL", log.getStream());

        // With more data, the parse state is saved for the next message's readConfig; otherwise it
        // is dropped along with lastTableMD.
        if (moreMessages == MORE_DATA)
        {
			cfgLastHashTable = hashTable;
			cfgLastSubSet = subSet;
        }
        else
        {
			cfgLastHashTable = null;
			cfgLastSubSet = null;
			lastTableMD = null;	// Can't resume on this, we're done
		}


		if (error != null)
			throw new IOException("readConfig failed " + error);

		return moreMessages;
	}


    private ISyncSubscriptionSet processProperties(
		Hashtable hashTable,
		Vector allSubscriptionSets,
		ISyncSubscriptionSet subSet)
    {
        String func = "processProperties";
		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
		{
			Enumeration enumeration = hashTable.keys();
			traceln(func, "processProps hashTable contains\n\t-----");
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				String val = (String) hashTable.get(key);
				traceln(func, "\tElem: " + key + "=" + val);
			}
			traceln(func, "\t-----");
		}

        String target = (String) hashTable.get("target");
        String name = (String) hashTable.get("name");
		String id = (String) hashTable.get("id");
		String adapterId = (String) hashTable.get("adapterEntryID");
		String signature = (String) hashTable.get("signature");
        String mode = (String) hashTable.get("mode");
        String schema= (String) hashTable.get("schema");
        String info = (String) hashTable.get("info");
		String type = (String) hashTable.get("type");

		String jobID = (String) hashTable.get("jobID");

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
            traceln(func, "\t\tprocessProperties subset " + subSet +
				" name " +
					name + " id " + id + " mode " + mode + " sig " + signature + " info " + info +
					" schema " + schema + " type " + type + " jobID " + jobID );

   		// A group with neither name nor jobID produces nothing and is not cleared, so its
   		// properties carry into the next group.
   		if (name == null && jobID == null)
        {
            return subSet;
        }

		int iMode = 1;

		// Mode R or no mode maps to 2; any other value maps to 1.
		if (mode == null || mode.equals("R"))
			iMode = 2;

		// Neither adapter entry id nor target: a new subscription set
		if (adapterId == null && target == null)
        {
            // The new set becomes current, so the subscription groups that follow attach to it.
            subSet = getNewSSS(name, id, iMode);
            allSubscriptionSets.addElement(subSet);
        }
		else if (adapterId == null && jobID == null)
		{
			// A group with a target but no adapter entry id or jobID becomes a subscription of the
			// current set.
			ISyncSubscription sub = new FISyncSubscription(name, id, log);
			SSS_addSubscription( sub, subSet );
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3  && log != null )
				Debug.dumpSubSets(allSubscriptionSets, "new subscription " + name + " added", log.getStream());
            String comm = (String) hashTable.get("comm");
            if (comm != null)
            {
                String subType = "0";
                int subTypeInt = 0;

                // comm is split on ; and =, and the token after OP is the subscription type.
                // Example: X=1;OP=3 gives tokens X, 1, OP, 3 and type 3; without OP the type stays
                // 0.
                StringTokenizer tok = new StringTokenizer(comm, ";=");
                while (tok.hasMoreElements())
                {
                    String val  = (String) tok.nextElement();
                    if( val.equals("OP") )
                    {
                        if( tok.hasMoreElements() )
                        {
                            if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
                                traceln(func, "found OP");
                            subType = (String)tok.nextElement();
                            break;
                        }
                    }
                }
                subTypeInt = Integer.parseInt(subType);
                sub.setSubscriptionType(subTypeInt);
            }
		}
		else if( jobID != null )
		{
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
				traceln(func, " FILE " + jobID + " target " + target);

			String destFileName = target;
			String srcFileName = (String) hashTable.get("subscription");

			// A jobID group becomes a file subscription added to the set whose id equals jobID;
			// when no set matches, it is not added anywhere.
			ISyncSubscription fsub = new FileSubscription(id, destFileName, srcFileName);

			ISyncSubscriptionSet tSubSet = null;
			String ssId;
			for( int ss = 0; ss < allSubscriptionSets.size(); ss++ )
			{
				tSubSet = (ISyncSubscriptionSet) allSubscriptionSets.elementAt(ss);
				try {
					ssId = tSubSet.getId();
					if( ssId == null )
						traceln(func, "Skipping subset w/null id " + tSubSet.getName());
					else if( ssId.equals(jobID) )
					{
						SSS_addSubscription( fsub, tSubSet );
						break;
					}
				}
				catch (ISyncException se) { traceln(func, "Failed to get Id or Name " + se.toString()); }
			}
		}
		// CreateIndex
		else if (type != null)
		{
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
				traceln(func, "type is " + type + " name " + name + " info " + info);
			// Index definitions attach to the table read just before, and the cast requires that
			// table to be CSTableMetaData.
			if( lastTableMD != null )
			{
				CSTableMetaData csrs = (CSTableMetaData) lastTableMD;
				csrs.addCreateIndex(name, info);
			}
		}
        else
        {
			String attrVal = (String) hashTable.get("attributes");

            // New Table Schema
            if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            {
                traceln(func, " New TableMetaData " + name);
                if( schema != null ) traceln(func, " schema " + schema);
                else if( info != null ) traceln(func, " info " + info);
				traceln(func, "attrs " + attrVal);
            }

            TableMetaData rs = null;
			boolean readOnlyTable = false;
			// An attributes value of 1 marks a read-only table.
			if( attrVal != null && attrVal.equals("1") )
				readOnlyTable = true;

			// The Java client builds FilterTableMetaData from binarySchema. Other clients build
			// CSTableMetaData from info and schema, with type mapping turned off only for the PE
			// client.
			if(deviceName.equals(JAVA_CLIENT))
				rs = new FilterTableMetaData(name, binarySchema, log, readOnlyTable);
			else
			{
				boolean mapTypes = true;
				if( deviceName.equals(PE_CLIENT) )
					mapTypes = false;
				rs = new CSTableMetaData(mapTypes, name, info, schema, log, readOnlyTable);
			}
			lastTableMD = rs;
            if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
                traceln(func, " Add resultset to sub ");

            // The table is attached to every subscription, in any set, whose id equals
            // adapterEntryID.
            addTableInfo(allSubscriptionSets, rs, adapterId);
        }

        hashTable.clear();
        return subSet;
    }



	private String readAttrs(DataInputStream din, Hashtable hashTable, byte tag, boolean tossOnFloor)
		throws IOException
	{
		String strVal = null;
		byte readByte;
		String saveRet = null;
		int value;
		String func = "readAttrs";

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
			traceln(func, "readAttrs \t");

		// 0x01 marks end
		while ((readByte = din.readByte()) != 1)
		{
			String attrStr = null;

			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
			{
				attrStr = MDSPSymDebug.mdspGetAttribute(readByte);
				if( attrStr == null )
					attrStr = Integer.toHexString(readByte & 0xFF);

				traceln(func, attrStr + "=");
			}

			// Each attribute is a code byte followed by a value byte. Only value 0x03 is followed
			// by an inline string; any other value byte stands alone.
			value = din.readByte();

			if( tag == 0x1B && readByte == 0x25 && value == -87 )
				saveRet = "f";

			// These names are the keys readSubscriptions looks up in the hashtable.
			if (readByte == 0x15)
				attrStr = "a_name";
            else if (readByte == 0x27)
                attrStr = "a_verb";
            else if (readByte == 0x0E)
                attrStr = "a_error";
            else if (readByte == 0x1D)
                attrStr = "a_target";

			if (value == 0x03)
			{
				// Attribute 0x25 is always read into the buffer, even in toss mode, because its
				// text is inspected below.
				if (readByte == 0x25) {
					strVal = readInlineString(din, false);
				} else
						strVal = readInlineString(din, tossOnFloor);

				// For error tags, the string values are joined: values A and B give A: B.
				if (tag == 0x13)
				{
					if (saveRet == null)
						saveRet = strVal;
					else
						saveRet = saveRet + ": " + strVal;
				}

				// more messages flag
				if (tag == 0x1B && readByte == 0x25)
				{
					if (strVal != null && strVal.equals("false"))
					{
						if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
							traceln(func, "set MOREDATA false");
						saveRet = "f";
					}
					// don't return "true" for moredata
					strVal = null;
				}

				if (attrStr != null && hashTable != null && tossOnFloor == false)
					hashTable.put(attrStr, strVal);
			}
		} // end loop

		// saveRet takes precedence; otherwise the last inline string read is returned, which is
		// null in toss mode.
		if (saveRet != null) {
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
				traceln(func, "Return saveRet " + saveRet);
			return saveRet;
		}
		return strVal;
	}

	/**
	* Reads the subscription data packets from the response stream.
	*/
	private int readSubscriptions(DataInputStream din,
		ISyncSubscription subscription, int subSetSyncMode)
		    throws IOException, Exception
	{
        String func = "readSubscriptions";
        if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln(func, " readSubscriptions");

		String protoError = null;
		// error counter
		int errorCnt = 0;

		String attrVal = null;
		Hashtable hashTable = null;
		boolean loop = true;
		DataInputStream l_din = din;
		int moreMessages = 0;
		int ends = 0; // balance the syncbody ends with this counter
		byte tag = 0;

		int tagsRead = 0;
		try {
			while (loop)
			{
				if (cancelSync)
					return -2;

				boolean hasAttrs = false;
				boolean hasEntities = false;

				// read down tag and handle
				tag = l_din.readByte();
				tagsRead++;

				if ( (tag & 0x80) != 0) { hasAttrs = true; ++ends; }
				if ( (tag & 0x40) != 0) { hasEntities = true; ++ends; }
	            int savetag = tag;

				tag = (byte)(tag & 0x3F);

				if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
					traceln(func, "readSubscription ends=" + ends + " tag: 0x" + Integer.toHexString(tag & 0xFF) + "="
						+ ServletDebug.lookupTag(tag)
						+ " attrs=" + hasAttrs + " ents=" + hasEntities);

				switch (tag)
				{
					// end
					case 0x01:
						--ends;
						if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
							traceln(func, "\t\tends " + ends);
						if (ends <= 0)
							loop = false;
						break;

					case 0x0F:
					case 0x2A:
						// Attributes are collected into one hashtable cleared for each element, so
						// an opaque block uses the attributes of the element read just before it.
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();

						readAttrs(l_din, hashTable, tag, false);
						--ends;

						break;

					// opaque data
					case 0x03:
					{
						// Opaque token 0xC3 has both flag bits set but no end bytes, so the two
						// ends it added are taken back.
						ends -= 2;
						int len = getWbInt32(l_din);
						String fileName = (String)hashTable.get("a_target");

						String tabName = (String)hashTable.get("a_name");
						String verb = (String)hashTable.get("a_verb");
						String a_error = (String)hashTable.get("a_error");

						if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2 )
							traceln(func, "tableName = " + tabName + " verb " + verb
								+ " a_error " + a_error + " fileName " + fileName);

						// Map verb to int
						int verbMode = 4;
						// insert maps to 1 and update to 2; any other verb, or none, maps to 4.
						if (verb != null) {
							if (verb.equals("insert"))
								verbMode = 1;
							else if (verb.equals("update"))
								verbMode =  2;
						}

						boolean hadErrorConflict = false;
						if (a_error != null && (a_error.equals("conflict")) )
						{
							hadErrorConflict = true;
	                        traceln(func,"  # # # # # # # # CONFLICTING ROWS " +
								tabName + " <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
						}

						// A target attribute marks file content. readFile consumes exactly len
						// bytes unless reading fails, keeping the stream aligned on the next
						// token.
						if( fileName != null )
						{
							readFile(l_din, fileName, len);
							continue;
						}


						try
						{
							// A failure opening or filling the table stops the parse; a failure
							// closing it is only traced.
							TableMetaData rs = openTable(subscription, tabName, subSetSyncMode,
								hadErrorConflict, verbMode, msgNO);

							int rows = readRowData(l_din, subSetSyncMode,
								subscription,
								rs, len, verbMode, hadErrorConflict);

							if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 4 )
								traceln(func, "processed "+rows+" rows");
						}
						catch (Exception e)
						{
	                        if(log != null)
	   			    			e.printStackTrace(log.getStream());
							traceln(func, "openTable failed "+e.toString());

							throw e;

						}

						try
						{
							closeTable(subscription);
						}
						catch (Exception e)
						{
							traceln(func, "closeTable failed "+e.toString());
						}

						break;
					}

					case 0x0E:
					case 0x11:
					case 0x14:
						break;

					// error
					case 0x13:
                        // Server errors are passed to postError, and parsing continues.
                        String error = readAttrs(l_din, null, tag, false );
						traceln(func, " ERROR from Sync Server: " + error);

						// Send it to the user
						postError(error);

						--ends;
						break;

					case 0x1B:
					case 0x20:
					case 0x26:
                        // Same more-messages rule as in readConfig.
                        String trueFalse = readAttrs(l_din, null, tag, true);
						--ends;

						if (tag == 0x1B && trueFalse != null)
						{
							moreMessages = 1;
							if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
								traceln(func, "\t\tmoreMessages is TRUE");
						}
						break;

					default:
						if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 0 )
							traceln(func, " XXXXXX readSub UNHANDLED CASE: " + Integer.toHexString(tag) + " " + ServletDebug.lookupTag(tag));
						if(++errorCnt > 3)
							throw new IOException("Unknown or Unsupported protocol encountered");
				}
			}

		} catch(IOException ioe) {

			// At high protocol debug levels, the IOException is replaced by one naming the last
			// tag and the number of tags read.
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
			{

	   				if(log != null)
	   			    	ioe.printStackTrace(log.getStream());
	   			    throw new IOException("last tag " + ServletDebug.lookupTag(tag)
	   			     + " tags read " + tagsRead + " " + ioe.toString());
			} else
				throw ioe;
		}

		if (protoError != null) {
			throw new IOException(protoError);
		}

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7 )
			traceln(func, " readSubscriptions DONE");

		return moreMessages;
	}

	private int readFile(DataInputStream din, String fileName, int len)
		throws IOException
	{
		// find the matching file sub, open the file
		DataInputStream l_din = din;
		String func = "readFile";
		int ret = 0;

		traceln(func, fileName + " len " + len);

		FileSubscription fileSub = null;
		String subSetName = null;
		String subName = null;

		// The break leaves only the inner loop, so when several sets hold a matching file name,
		// the last one found is used.
		for (int ss = 0; ss < allSubSets.size(); ss++)
		{
			ISSSet subSet = (ISSSet)allSubSets.elementAt(ss);
			Vector subs = subSet.getSubscriptions();

			if (subs != null)
			{
				for(int s=0; s< subs.size(); s++)
				{
					ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
					if (sub instanceof FileSubscription)
					{
						String fsName = sub.getName();
						if (fsName != null && fsName.equals(fileName))
						{
							fileSub = (FileSubscription) sub;
							subSetName = subSet.getName();
							subName = fsName;
							break;
						}
					}
				}
			} // end a subset
		}

		// Without a matching subscription, the len bytes are still read, so the stream stays
		// positioned at the next token.
		if (fileSub == null)
		{
			traceln(func, " Cannot locate FileSubscription for " + fileName);
			try
			{
				while (len-- > 0)
					l_din.readByte();
			}
			catch (IOException ioe)
			{
				traceln(func, "Failed to read file stream " + ioe.toString());
			}
			return -1;
		}

		FileOutputStream fos = null;
		boolean openedOk = false;

		try
		{
			String destFileName = fileSub.getDestFileName();
			traceln(func, "DEST FILE " + destFileName );

			// Add support for creating the necessary path hierarchy
			String path = null;
			int ind;
			// The parent path ends at the last backslash or, if present, at the last slash, which
			// is checked second and takes priority; a separator at index 0 gives no parent.
			if( ( ind = destFileName.lastIndexOf("\\")) > 0 )
			{
				path = destFileName.substring(0, ind);
			}

			if( ( ind=destFileName.lastIndexOf("/") ) > 0 )
			{
				path = destFileName.substring(0, ind );
			}

			if( path != null )
			{
				File f = new File(path);
				if( f.isDirectory() == false && f.mkdirs() == false )
				{
						traceln(func, "Could not create path for " + destFileName);
						try
						{
							while (len-- > 0)
								l_din.readByte();
						}
						catch (IOException ioe)
						{
							traceln(func, "Failed to read file stream " + ioe.toString());
						}
						return -1;
				}
			}

			// When the file cannot be opened, the data is still read and discarded below, and -1
			// is returned.
			fos = new FileOutputStream(destFileName);
			openedOk = true;
		}
		catch (IOException ioe)
		{
			traceln(func, "readFile " + fileName + " failed " + ioe.toString() );

			notifyListener(1013, subSetName, subName, 1, ioe, -1);
			ret = -1;
			// keep going and pull data off the DIS
		}

		int saveLen = len;
		try
		{
			// Copies in chunks of at most 2048 bytes; 5000 bytes are read as 2048, 2048 and 904.
			byte[] buf = new byte[2048];
			while( len > 0 )
			{
				int tlen = len > 2048 ? 2048 : len;
				traceln(func, "read "+tlen);

				l_din.readFully(buf, 0, tlen);
				// write byte arr to disk
				if( fos != null )
					fos.write(buf, 0, tlen);
				len -= tlen;
				traceln(func, "remaining "+len);
			}

		}
		catch (IOException ioe)
		{
			traceln(func, "readFile " + fileName + " failed " + ioe.toString() );
			notifyListener(1013, subSetName, subName, 1, ioe, -1);
			if( fos != null )
				fos.close();
			throw ioe;
		}
		if( fos == null )
			return -1;
		fos.close();

		return ret;
	}

    /**
    * just posts the message and exits prog
    */
    protected abstract void postError(String error) throws IOException;

	private int getWbInt32(DataInputStream din)
            throws IOException
	{
        return getWbInt32(din, null);
	}

	/**
	 * Reads a WBXML multi-byte integer: seven bits per byte, most significant first, with the high
	 * bit set on every byte but the last. Example: 0x81 0x01 gives (1 << 7) | 1 = 129. A lone
	 * first byte 0x80 is read as 128, pairing with writeWbInt32.
	 */
	protected int getWbInt32(DataInputStream din, byte[] cntRead)
		throws IOException
	{
		int ret = 0;
		int i;
        int numRead = 0;

		do
		{
			i = din.readByte();

			if (numRead == 0 && ((i & 0xFF) == 0x80)) {
				++numRead;
				ret = 128; // 0x80
				break;
			}

			++numRead;
			if ( (i & 0x80) != 0) {
				ret = (ret << 7) | (i & 0x7F);
			} else {
				ret = (ret << 7) | i;
			}

		} while ( (i & 0x80) != 0);

        // cntRead, when given, receives the number of bytes consumed in element 0.
        if (cntRead != null)
            cntRead[0] = (byte)numRead;

		return ret;
	}


	byte[] fLengthBuffer = new byte[5];

	protected void writeWbInt32(int length, DataOutputStream dout) throws IOException
	{
	    int SIZE_WIDTH = 7;
	    int SIZE_MASK = (1 << SIZE_WIDTH) -1;
	    int FLAG_MASK = (1 << SIZE_WIDTH);
        int numBytes = 0;

        // Example: 300 splits into 7-bit groups 44 and 2, stored low group first and written in
        // reverse as 0x82 0x2C. The value 128 is written as the single byte 0x80 that getWbInt32
        // reads back as 128. The shared five-byte buffer holds the groups of any 32-bit value.
        if (length != 0x80)
        {
		    do {
			    int value = (length & SIZE_MASK);
			    if (numBytes != 0)
				    value |= FLAG_MASK;
			    fLengthBuffer[numBytes++] = (byte) value;
			    length >>= SIZE_WIDTH;
		    } while (length != 0);
	    }
        else
        {
            fLengthBuffer[numBytes++] = (byte)0x80;
        }

	    for (int i = numBytes - 1; i >= 0; i--)
	    {
			dout.writeByte(fLengthBuffer[i]);
	    }
	}

	private String readInlineString(DataInputStream din, boolean tossOnFloor)
		throws IOException
	{
		String func = "readInlineString";
		String retVal;
		byte b1, b2;

		b2 = 0;	// for start of loop

		if (!tossOnFloor && inlineBA == null)
			inlineBA = new byte[4096];

		int i = 0;
		int charSize = 1;
		boolean multibyte = false;
		// Codepages 1013 and 1014 read two-byte characters ending with a two-byte zero; others
		// read single bytes ending at a zero byte.
		if (intCodePage == 1013 || intCodePage == 1014) {
			multibyte = true;
		   charSize = 2;
		}
		do {
			b1 = din.readByte();

			if (multibyte)
                b2 = din.readByte();

			// Bytes are stored only while the next character still fits in the buffer; longer text
			// is still read to its terminator but cut short in the result.
			if (tossOnFloor == false && i + charSize < inlineBA.length) {
				if (b1 == 0 && b2 == 0)
					break;
				inlineBA[i++] = b1;
				if (multibyte)
					inlineBA[i++] = b2;
			}
		} while (b1 != 0 || b2 != 0);

		if (tossOnFloor) {
			if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3 )
				traceln(func, "toss string");
			return null;
		}

		if (i > inlineBA.length)
			i = inlineBA.length;

		retVal = new String(inlineBA, 0, i, cp_CodePage);

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5 )
		{
			traceln(func, "readInlineString " + retVal);
		}
		return retVal;

	}

	private void addTableInfo(Vector allSubscriptionSets, TableMetaData tab,
		String adapterEntryID)
	{
        String func = "addTableInfo";

		if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5 )
			traceln(func, "addTableInfo adapterEntryID: " + adapterEntryID);
		// Scans every subscription in every set; subscriptions without a list are skipped.
		for( int ss = 0; ss < allSubscriptionSets.size(); ss++ )
		{
			ISyncSubscriptionSet subSet =
				(ISyncSubscriptionSet) allSubscriptionSets.elementAt(ss);

			Vector subscriptions = SSS_getSubscriptions(subSet);
			if (subscriptions == null)
				continue;

			for( int s = 0; s<subscriptions.size(); s++ )
			{
				ISyncSubscription sub =
					(ISyncSubscription) subscriptions.elementAt(s);

                if( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5 )
				traceln(func, "addTableInfo " + sub.getName() + " id " + sub.getId() +
					" adapterEntryID: " + adapterEntryID);

				if( sub.getId().equals(adapterEntryID) )
				{
					sub.addTableMetaData( tab );
				}
			}
		}
	}

    private boolean checkedForServletTraceClass = false;
    protected final void traceln(String method, String msg)
    {
    	if (checkedForServletTraceClass == false) {
    		findClassToTraceToDsyLogs();
    		checkedForServletTraceClass = true;
    	}

    	// The reflective lookup runs once per instance. When the servlet Trace class is found,
    	// each message goes to its static traceln with this class's tag; otherwise it goes to log,
    	// and with neither it is dropped.
    	if (tracelnMethod != null) {
    		if (traceArgs == null)
    			traceArgs = new String[3];
    		traceArgs[0] = ".JavaCommonISync";
    		traceArgs[1] = method;
    		traceArgs[2] = msg;
    		try {
    			tracelnMethod.invoke(null, traceArgs);
    		}
    		catch (InvocationTargetException ite) {
    			System.out.println(" ITE: Failed to invoke " + ite.toString());
    		}
    		catch (Throwable t) {
    			System.out.println(" T: Failed to invoke " + t.toString());
    		}
    	}
    	else if (log != null)
    		log.log("JavaCommonISync." + method + ": " + msg);
    }

    private void findClassToTraceToDsyLogs()
    {
    	// Failing to find the class or method leaves tracelnMethod null, which selects the log
    	// fallback.
    	try {
    		String className = "com.ibm.mobileservices.servlet.Trace";
    		Class traceClass = Class.forName(className);
    		Class stringRef = Class.forName("java.lang.String");
    		Class[] classArgs = {stringRef, stringRef, stringRef};
    		tracelnMethod = traceClass.getMethod("traceln", classArgs);
    	}
    	catch (Exception e) {
    		// if null, then we'll use log variable
    	}
    }
    private Method tracelnMethod;
    private String[] traceArgs;
}
