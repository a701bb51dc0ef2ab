/*
 * Serves as the abstract base of the sync-server servlets. doPost parses a client request's query
 * string, checks the client version, authenticates, and dispatches by the MO parameter to one of
 * eight phase handlers; doGet only prints a status page. Phase 1 reads WBXML input, DES-decrypting
 * it if needed, stores it in the message store and feeds it through processBytes. processBytes
 * builds ClientSession and ClientSubscription entries and starts a SyncServerThread once a message
 * set is complete; putMsgSet later stores the replies and wakes phase 2 requests waiting on the
 * session's reply semaphore. State shared across requests is the client, session and subscription
 * registries plus the static message store, thread pool and code level set up by init, which must
 * finish before requests are handled.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.adapter.ThreadPool;
import com.ibm.mobileservices.adapter.rdb.DsyctldbLevelVerification;
import com.ibm.mobileservices.adapter.rdb.RDb;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.events.SyncServerEvent;
import com.ibm.mobileservices.admin.server.events.SyncServerEventHandler;
import com.ibm.mobileservices.admin.server.events.SyncServerInfoImpl;
import com.ibm.mobileservices.admin.server.events.SyncServerSyncronizationEvent;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.client.dom.DOM_to_XML;
import com.ibm.mobileservices.common.LogManager;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.messageStore.DB2;
import com.ibm.mobileservices.messageStore.InputMsg;
import com.ibm.mobileservices.messageStore.LocalFile;
import com.ibm.mobileservices.messageStore.MessageStoreException;
import com.ibm.mobileservices.messageStore.MessageStoreInterface;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.Primitives;
import com.ibm.mobileservices.util.TaskScheduler;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.DOM_to_WBXML;
import com.ibm.mobileservices.wbxml.WBXML_to_DOM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Base servlet of the sync server.
 * <p>
 * Handles the phased requests of the client devices and keeps the client
 * sessions, client subscriptions and clients it is responsible for.
 */
public abstract class MDSSServlet extends HttpServlet implements MdspConst, AdapterConst{

    private static final boolean DEBUG = false;
    private static final String dsyClassName_ = "MDSSServlet";
    private static final String dsyCMVCVersion_ = "%G% %U%";
    private String  loadTime_ = "";    // Load time of this servlet.
    private String  currentTime_= "";  // Current time shown by doGet.
    
    /**
     * Maps a queue manager name to its adapter servlet. The map is static, so every servlet
     * instance in the class loader sees the same entries, and getAdapter and removeAdapterServlet
     * both search it by exact key match.
     */
    private static Properties adapterProps_ = new Properties();
    
    // This contains all the client session information for all the clients.
    protected AllClientSessions allClientSessions_ =
                            new AllClientSessions();
    // This contains all the client subscription information for all the
	// clients
    protected AllClientSubscriptions allClientSubscriptions_ =
                            new AllClientSubscriptions();
    /**
     * Registry of Client objects keyed by user name. doPostPreprocessRequest and processBytes each
     * create and add an entry the first time a user is seen, so later lookups for the same user
     * return the same Client.
     */
    protected AllClients allClients_ =
                            new AllClients();
    private String qmName_;
    private String[] inputQueueNames_;
    private String qmQueueStoreDir_;
    /**
     * Set in init from isAuthenticateClientMD5. When true, doPostPreprocessRequest checks the MD5
     * Authorization header for every mode except 0 and 5, and doPostPhase3 resolves the
     * subscription, creates missing sessions, sends the session nonce and removes older sessions
     * of the subscription.
     */
    protected boolean isClientAuthenticate_ = false;

    protected String version_;
    protected String release_;
    protected String modification_;
    /**
     * Built in init as version.release.modification, or version.release when the modification
     * string is empty; it is written to the startup trace and logged when the control database
     * level does not match.
     */
    protected String fullVersion_;
    protected String suffix_ = null;
	/**
	 * Set to true on entry to init and back to false only at the very end of a successful run, so
	 * it stays true after init throws.
	 */
	public boolean init_;
    /**
     * Static, so every servlet instance shares one message store; each run of init replaces it
     * with a store built for that instance's adapter name and input queues.
     */
    private static MessageStoreInterface messageStoreImpl_;
    /**
     * Read from the MessageStoreVersion property, default 0. With 0 the store addresses output
     * messages by queue name and client; with any other value by device, subscription id and
     * session. With value 1 and a non-zero store type, CONFIG traffic other than configentry is
     * filed under the adapter name "FILE".
     */
    private int messageStoreVersion_ = 0;
    /**
     * Read from the MessageStoreType property, default 0; init builds the DB2 store for 1 and a
     * LocalFile store for every other value.
     */
    private int messageStoreType_ = 0;

    /**
     * Read from the ServerEnvironment property, default 0. With 0, init runs recover at startup
     * and processBytes starts sync threads based on the client's session state. With any other
     * value, processBytes starts them once the last message of a set has arrived and the set is
     * complete, and a value of 1 lets a phase 2 timeout replay a session from its stored input.
     */
    private int serverEnvironment_ = 0;

    // A timeout of 60 seconds to wait for reply messages. 
    private int PHASE2_TIMEOUT_INTERVAL = 60000;
    /**
     * Static flag set in init when the WPS property equals "1". doPost then requires a token from
     * WPS.getLTPAToken on every request and hands it, with the remote user, to adapterWpsSetup.
     */
    private static boolean wps_ = false;
    /**
     * Static pool created in init with threadPoolCount_ threads; processBytes submits each
     * SyncServerThread to it, and each init replaces the pool shared by all instances.
     */
    private static ThreadPool threadPool_;
    /**
     * Replaced in init by the ThreadPoolCount property when the DSYGdflt properties exist.
     */
    private int threadPoolCount_ = 20; // default value
    /**
     * Server code level built in init from the version, release, modification and suffix
     * properties; doPostCheckClientVersion refuses any client whose level is greater than this
     * one.
     */
    public static CodeLevel codeLevel_ = null;
     /**
      * Set in init to the DSYINSTDIR property followed by the file separator, "Server" and another
      * separator.
      */
     public static String messagesPath_;
     /**
      * Static formatter shared by the class; doGet and init each build a local formatter instead,
      * so request threads never share one SimpleDateFormat instance, which is not thread-safe.
      */
     public static SimpleDateFormat sdf_ =
                            new SimpleDateFormat("MM/dd/yy HH:mm:ss:SS zzz");
     public static final String copyrightNotice = 
                "Licensed Materials - Property of IBM " +
                "(c) Copyright IBM Corp. 1999, 2003" +
                "     All Rights Reserved." +
                "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; 
    static {
        // Runs once at class load, before any servlet instance exists, marking DSYDatabase as
        // running inside the server and setting the shared formatter to the JVM default time zone.
        DSYDatabase.setRunningInServer(true);
        sdf_.setTimeZone(TimeZone.getDefault());
    }
/**
 * Default constructor.
 */
public MDSSServlet()
{
    super();
}
/**
 * Called only for phase 1 requests by doPostCheckBlockedSubscription once the subscription name
 * has been resolved; its return value becomes the request status, so anything other than 200 stops
 * the request before the phase 1 handler runs.
 */
public abstract int adapterAcceptPhase1Message(String subscriptionId,
                                               String deviceType,
                                               String deviceId,
                                               String user) throws Exception;
/**
 * Called by destroy after the event handler has been stopped; an exception is logged and the
 * database is still shut down afterwards.
 */
public abstract void adapterDestroy();
/**
 * Called first for every doPost that has a query string; only a 200 result lets the request reach
 * the version check and phase dispatch, and any other value becomes the HTTP status.
 */
public abstract int adapterDoPost(HttpServletRequest request);
/**
 * Not called in this class; the int argument is an adapter-defined event code.
 */
public abstract void adapterEvent(int event);
public abstract void adapterEvent(String client, int event);
/**
 * Called with flag false when a reset device re-sends the first config message of an obsolete
 * session, and with flag true after the first config reply of session 1 has been read in
 * getPhase2Message.
 */
public abstract void adapterFlush(String adapterName,
                                  String deviceType,
                                  String deviceId,
                                  String user,
                                  boolean flag) throws Exception;
/**
 * Runs on the background thread that init starts, so requests can arrive before it completes; a
 * failure is only logged and does not fail init.
 */
public abstract void adapterInit() throws Exception;
/**
 * Called by recover after all stored input messages have been replayed and before the complete
 * message sets are dispatched.
 */
public abstract void adapterRecover();
/**
 * Receives the remote user and the token from WPS.getLTPAToken; doPost and doPostWpsSetup call it,
 * doPost only when wps_ is set.
 */
public abstract void adapterWpsSetup(String user, String ltpaToken)
                                     throws DSYLDAPException, Exception;
/**
 * Adds a client session to the all client sessions group.
 * @param clientSession String
 * @param sess Client session ID
 * @param cs Client session
 */
public void addClientSession(String clientSession, int sess, 
                                ClientSession cs)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet","addClientSession",
                                new Object[]{clientSession,cs.getSessionStr()});

    // The session is filed under the client key and session number, the same pair that the phase
    // handlers later pass to allClientSessions_.get to find it.
    allClientSessions_.add(clientSession, sess, cs);
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet","addClientSession",null);
}
public void archiveOutMsg(String adapterName,
                                        String deviceType,
                                        String deviceName,
                                        String subscriptionId)
                                       throws MessageStoreException
{
    // Delegates to the message store without any state change here; messageStoreImpl_ must already
    // have been set by init.
    messageStoreImpl_.archiveOutMsg(adapterName,deviceType, deviceName,
                                      subscriptionId);
}
/**
 * Checks a client's 16-byte MD5 response against the subscription state for the given code level.
 * It fails when no nonce is stored or the client's nonce differs. Otherwise it compares against
 * the cached MD5, and if that is absent or different it recomputes the MD5 from user, password,
 * stored nonce and mibenum, caches it, and compares again. Only the first 16 bytes of
 * clientMd5Bytes are read, so a shorter array throws ArrayIndexOutOfBoundsException.
 */
public boolean authenticateClientMD5(ClientSubscription cSub, 
    String user, String pw, byte[] clientMd5Bytes, int mibenum, 
                    String nonceStr, CodeLevel clientCl)
                    throws Exception
{

    boolean result = false;
    // The array created here is always replaced by the cached or recomputed digest before any
    // comparison reads it.
    byte[] serverMd5Bytes = new byte[16]; // New one to create from pw.
    // Try to compare the incoming MD5 with the cached value
    // first. If that fails, recompute it.
    String clientNonce = cSub.getNonce(clientCl);

    // Without a stored nonce for this code level there is nothing to compare against, so the
    // result stays false.
    if (clientNonce != null)
    {
        // The nonce sent by the client must equal the stored one exactly; a stale nonce fails
        // without any MD5 being computed.
        if (nonceStr.equals(clientNonce))
        {
            // Nonces match, try MD5's.
            if (cSub.getMd5Value(clientCl) != null)
            {
                serverMd5Bytes = cSub.getMd5Value(clientCl);
                result = true;
                // Compares all 16 digest bytes in order; the first mismatch clears result and ends
                // the loop, so a match needs every byte equal.
                for(int i=0; i < 16; i++)
                    if (clientMd5Bytes[i] != serverMd5Bytes[i])
                    {
                        result = false;
                        break; // Out of for loop.
                    }
            }
            // Slow path, no cached MD5 value or it is incorrect.
            // We have to recompute the MD5 from the pw.
            if (!result)
            {
                // The recomputed digest is cached with setMd5Value even when it then fails to
                // match, so the next request with the same nonce takes the fast path against this
                // value.
                serverMd5Bytes = Security.md5(user,
                                              pw,
                                              clientNonce,
                                              mibenum);
                cSub.setMd5Value(serverMd5Bytes, clientCl);
                result = true;
                for(int i=0; i < 16; i++)
                    if (clientMd5Bytes[i] != serverMd5Bytes[i])
                    {
                        result = false;
                        break;
                    }
            }
        }
        else
            result = false;
    }
    else
        result = false;
    return result;
}

/*
 * Adapter-specific MD5 authentication of a client.
 */
protected abstract boolean authenticateClientMD5(String clientName,
                                   ClientSubscription cSub, 
                                   byte[] clientMd5Bytes,
                                   int mibenum,
                                   String clientNonce,
                                   CodeLevel clientCl) throws Exception;
/**
 * Overload used by doPostPreprocessRequest. It drops the session, device name and device id and
 * forwards the remaining arguments to the adapter's abstract authenticateClientMD5, not to the
 * public nonce-and-cache method above.
 */
private boolean authenticateClientMD5(String clientName,
                                   ClientSubscription cSub, int session,
                                   byte[] clientMd5Bytes,
                                   String deviceName,
                                   String deviceId,
                                   int mibenum,
                                   String clientNonce,
                                   CodeLevel clientCl)
                                   throws Exception
{
boolean result = false;

result = authenticateClientMD5(clientName,
                                        cSub,
                                        clientMd5Bytes,
                                        mibenum,
                                        clientNonce,
                                        clientCl);
return result;
}
/**
 * Called only by doPostPhase0 with the decoded User and Password headers plus device type and id;
 * false yields 401, and no key material is written.
 */
protected abstract boolean authenticateUser(String user, String password,
										String deviceType, String deviceId);
public String byteToAscii(byte[] bytes)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet","byteToAscii",
                                new Object[]{bytes});

    String result = null;

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet","byteToAscii",
                                new Object[]{result});

    return result;
}
/**
 * Removes the output messages of the named queue through the store's deleteOutMsgs; adapterQMName
 * only appears in the entry trace.
 */
public final void deleteMsgs(String qName, String adapterQMName)
                                 throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet","deleteMsgs",
                                new Object[]{qName, adapterQMName});

    messageStoreImpl_.deleteOutMsgs(qName);
    
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet","deleteMsgs",null);
}
/**
 * Maps CONFIG requests to the right store key before flushing. A null subscription with a session
 * number other than -1 becomes "configentry", and a subscription other than configentry is filed
 * under "FILE" when the store is version 1 and of non-zero type. For example, adapter CONFIG with
 * subscription "S1", version 1 and type 1 flushes FILE/S1, while adapter RDB passes through
 * unchanged.
 */
public final  void deleteMsgs(String adapterName, String deviceType,
                                    String deviceName, int sess,
                                    String subscription)
                                    throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet","deleteMsgs",
                                new Object[]{adapterName, deviceType,
                                             deviceName,
                                             new Integer(sess),
                                             subscription});

   if (adapterName.equals("CONFIG"))
   {

    if (subscription == null && sess != -1)
    {
        subscription = "configentry";
    }
    else
    {
       if (!subscription.equals("configentry"))
       {

        if (messageStoreVersion_ == 1 && messageStoreType_ != 0)
        adapterName = "FILE";
       }
    }
   }
   // The first flags after the session number are deleteMessages true and deleteQueue false,
   // followed by two false flags; deleteMsgsExceptThisSessionSubscription differs only by passing
   // true for the last two.
   messageStoreImpl_.flushOut(adapterName,deviceType, deviceName,
                                      subscription, sess, true, false, false,
                                      false);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet","deleteMsgs",null);
}
/**
 * Applies the same CONFIG remapping as deleteMsgs, then flushes with the last two store flags set
 * to true, the only difference from deleteMsgs.
 */
public final  void deleteMsgsExceptThisSessionSubscription(String adapterName, String deviceType,
                                   String deviceName, int sess,
                                   String subscription)
                                   throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet","deleteMsgsExceptThisSessionSubscription",
                                new Object[]{adapterName, deviceType,
                                        deviceName,
                                        new Integer(sess),
                                        subscription});

   if (adapterName.equals("CONFIG"))
   {

    if (subscription == null && sess != -1)
    {
        subscription = "configentry";
    }
    else
    {
       if (!subscription.equals("configentry"))
       {

        if (messageStoreVersion_ == 1 && messageStoreType_ != 0)
        adapterName = "FILE";
       }
    }
   }   
   messageStoreImpl_.flushOut(adapterName,deviceType, deviceName,
                                            subscription, sess, true, false,true,
                                            true);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet","deleteMsgsExceptThisSessionSubscription",null);
}
    /**
     * Called on a session's adapter object just before that session is removed by
     * flushAllClientSessions or flushAllClientSessionsExceptThisClientSession; the same object is
     * stored back on the session afterwards.
     */
    protected abstract void dereferenceAdapterObjectMembers(Object o);
    /*
     * @see javax.servlet.Servlet#destroy()
     */
    public void destroy()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry("MDSSServlet", "destroy", null);

        // The inner catch logs an InterruptedException from stopHandler so that adapterDestroy
        // still runs; any other exception from either call is logged by the outer catch.
        try
        {
            try
            {
                SyncServerEventHandler.getInstance().stopHandler();
            }
            catch (InterruptedException ie)
            {
            	LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.destroy"},
                        "MobileServices.exception", null, ie);
            }
            adapterDestroy();
        }
        catch (Exception e)
        {
            LogErrorMgr.logError(1, 1,
                    new Object[] {"MDSSServlet.destroy"},
                    "MobileServices.exception", null, e);           
        }
        
        // Placed outside the try block, so the database shutdown runs even when stopping the
        // handler or adapterDestroy throws an Exception.
        DSYDatabase.getSingleInstance().shutdown();
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("MDSSServlet", "destroy", null);
    }
/**
 * Returns whatever the message store reports for the adapter, device and subscription, with
 * nothing cached here.
 */
public Vector  determineLeftOverMsgs(String adapterName, String deviceType,
                                     String deviceName, String subscriptionId)
                                     throws MessageStoreException
{
    return messageStoreImpl_.determineLeftOverMsgs(adapterName,deviceType,
                                                   deviceName,
                                                   subscriptionId);
}
/**
 * doGet
 * 
 * @param request
 *            HttpServletRequest
 * @param response
 *            HttpServletResponse
 */
public final void doGet(HttpServletRequest request,
                        HttpServletResponse response)
    throws ServletException, IOException
{
        // Creates an HTTP session when none exists; the status page itself does not read it.
        request.getSession(true);    
    String query;
        PrintWriter out;
    query = request.getQueryString();
    DSYIdfltProperties dsyprop = DSYIdfltProperties.getSingleInstance();
        String version  = "";
        String release  = "";
        String modification = "";
        String DSYVRMSuffix = "";
        String buildDate  = "";
        // A local formatter shadows the static sdf_, so concurrent GET requests never format with
        // the same SimpleDateFormat instance.
        SimpleDateFormat sdf_ = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SS zzz");
        sdf_.setTimeZone(TimeZone.getDefault());
        currentTime_ = sdf_.format(new java.util.Date());
        // The version parts are read only when the DSYIdflt properties were loaded; otherwise they
        // stay empty and the page shows an empty version string.
        if (dsyprop != null){
            version  = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                    "DSYVersion", "0");
            release  = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                    "DSYRelease", "0");
            modification = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                    "DSYModification", "0");
            DSYVRMSuffix = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                    "DSYVRMSuffix", "");
            buildDate  = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                    "DSYBuildDate", "");
        }

    // With any query string the reply is plain text and the HTML page below is not written. The
    // query must split into at least two tokens at '=', otherwise nextToken throws
    // NoSuchElementException.
    if (query != null)
    {
        StringTokenizer strTok = new StringTokenizer(query,"=");
        String errorInt;
            
        strTok.nextToken();
        errorInt = strTok.nextToken();
        response.setContentType("text/plain");
        out = response.getWriter();
    }
    else
    {
        
                response.setContentType("text/html");
        out = response.getWriter();
             // The page shows the load time stamped at the end of init, the version string built
             // above and the request time; before init has finished, loadTime_ is still empty.
             out.println("<html><head><title>MDSSServlet Information</title></head>"+
                                                        "<body bgcolor=\"#FFFFFF\">"+
                                                        "<h1>MDSSServlet Information </h1>"+
                                                        "<table>");
             out.println("<tr><td>MDSSServlet loaded at "+loadTime_+
                       " </td></tr>");
             out.println("<tr><td>DB2 Everyplace SyncServer "+version+"."+
                release+"."+modification+" "+DSYVRMSuffix+buildDate+
                "</td></tr>");
       out.println("<tr><td> The current time is "+ currentTime_+ " </td></tr>");
            out.println("</table></center></body></html>");
       out.close();
        }
}

/**
 * doPost handles all http requests from the client. The phase of the
 * request is given by the MO parameter of the query string.
 * 
 * @param request
 *            HttpServletRequest
 * @param response
 *            HttpServletResponse
 */
public final void doPost(HttpServletRequest request,
                         HttpServletResponse response) throws IOException,
    ServletException
{
    // Starts at 400, so a request without a query string is answered with Bad Request. A failure
    // raised before info is rebuilt also reports through this default object unless a catch block
    // sets another status.
    DoPostInfo info = new DoPostInfo();
    info.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    String query;
    // The handler is a process-wide singleton; events are built only when its synchronization
    // queue is active.
    SyncServerEventHandler sseHandler = SyncServerEventHandler.getInstance();        
    SyncServerSyncronizationEvent syncStartEvent = null;
    
    // Make sure the session establish.    
    request.getSession(true);
    query = request.getQueryString();
    
    if (DSYUtilities.tracingRequest())
        DSYUtilities.traceRequest("MDSSServlet", "doPost", query);
    
    if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry("MDSSServlet", "doPost", 
                                    new Object[] {query});
        
    // Performance trace points bracket the whole request: this entry and the matching exit after
    // the status is written.
    TraceMgr.tracePerformance("MDSSServlet.doPost",
        new Object[]{"doPost entry"});
    try
    {
            // With wps_ set every request needs a token; a null token throws, and the generic
            // catch below turns that into status 500.
            if (wps_) {
                String LTPATokenString = WPS.getLTPAToken();
                if (LTPATokenString == null) throw new Exception ("WPS LTPATokenString is null");
                adapterWpsSetup(request.getRemoteUser(),LTPATokenString); 
            }
            // Without a query string nothing is parsed or dispatched and the response keeps status
            // 400 with an empty body.
            if (query != null)
            {                
                    // info is replaced by an object holding the request, response, parsed query
                    // parameters and raw query; the catch blocks use whichever info exists when
                    // the exception is raised.
                    info = new DoPostInfo(request,response,doPostGetURLParmsProp(query),query);
                    // The adapter's own check runs before the version check; only 200 lets
                    // processing continue.
                    info.setStatus(adapterDoPost(request));
                    if( info.getStatus() == HttpServletResponse.SC_OK)
                    {
                        // A refused client version leaves 498 in info, and that status is written
                        // to the response at the end of doPost.
                        if (doPostCheckClientVersion(info) == HttpServletResponse.SC_OK)
                        {                   
                            // The query string must be parsed before the sync event below, since
                            // the event reads the client, mode, message number and session from
                            // info.
                            doPostProcessQueryString(info);
                            // The start event carries client, mode, message number and session;
                            // the stop event at exit links back to it through setDepends, and
                            // links to null when no start event was created.
                            if (sseHandler.isActive(SyncServerEventHandler.SS_QUEUE_SYNCHRONIZATION)) {
                                syncStartEvent = new SyncServerSyncronizationEvent();
                                syncStartEvent.setDeviceID(info.getClient());
                                syncStartEvent.setMessage(
                                    "DoPost entry Phase "+info.getMode());
                                syncStartEvent.setTimeStamp(System.currentTimeMillis());
                                syncStartEvent.setType(SyncServerEvent.TYPE_TASK_START);
                                syncStartEvent.setClientMessageNumber(new Long (info.getMsgNo()));
                                syncStartEvent.setClientSessionID(String.valueOf(info.getSession()));
                                sseHandler.newSyncServerEvent(syncStartEvent);
                            }                                            
                            // Preprocessing resolves the user, the Client, the subscription and
                            // MD5 authentication; any status other than 200 skips the phase
                            // handler and is sent as it is.
                            if (doPostPreprocessRequest(info) ==
                                HttpServletResponse.SC_OK)
                              switch (info.getMode())
                            {
                                // Dispatch uses the MO mode; a mode outside 0 to 7 runs no
                                // handler, and the 200 left by preprocessing is sent with an empty
                                // body.
                                case 0:
                                    doPostPhase0(info);
                                    break;
                                case 1:
                                   doPostPhase1(info);
                                    break;
                                case 2:
                                    doPostPhase2(info);
                                    break;
                                case 3:
                                    doPostPhase3(info);
                                    break;
                                case 4:
                                    doPostPhase4(info);
                                    break;
                                case 5:
                                    doPostPhase5(info);
                                    break;
                                case 6:
                                    doPostPhase6(info);
                                    break;
                                case 7:
                                    doPostPhase7(info);
                                    break;
                                }
                            }
                    }
            }
    }
    catch (MdspException me)
    {
        // Parse errors on requests encrypted at one of the three DES levels are logged and
        // answered with 499, which is written here unless a handler already committed a status. On
        // requests with no DES level the error is rethrown as an IOException to the container.
        if(info.getEncryptionLevel() == Security.ENCRYPT_DES ||
            info.getEncryptionLevel() == Security.ENCRYPT_DES2 ||
            info.getEncryptionLevel() == Security.ENCRYPT_DES3)
        {
            LogErrorMgr.logError(1, 1,
                        new Object[]{
                                "MDSSServlet.doPost"
                                },
                        "MobileServices.exception",
                        null,
                        me);

            info.setStatus(499);
            DSYUtilities.traceError("MDSSServlet", "doPost",
                    new StringBuffer().append("MobileServices.badStatusQueryString - status=")
                               .append(info.getStatus())
                               .append(", query=")
                               .append(query).toString());
            DSYUtilities.traceException("MDSSServlet", "doPost", me);
           
            if (!info.isHttpResponseSet())
           {
                response.setStatus(info.getStatus());
                info.setHttpResponseSet();
            }            
        }
        else
        {
            LogErrorMgr.logError(1, 1,
                        new Object[]{
                                "MDSSServlet.doPost"
                                },
                        "MobileServices.exception",
                        null,
                        me);

            throw new IOException(new StringBuffer().append("Request failed").append(me).toString());
        }
    }        
    catch (DSYLDAPException ldap)
    {
        // LDAP failures map to status 492 and an MDSS_RSN response header; the final status write
        // below sets that header again for 492.
        info.setStatus(492);

        int ldapCode = ldap.getErrorCode();
        if (ldapCode == -111)
        {
	      response.setHeader("MDSS_RSN: ", "314");
        }
        else
        {
	      response.setHeader("MDSS_RSN: ", "314");
        }
        
    }
    catch (Exception e)
    {
        // An exception with the message "Info Duplicate Request", thrown by
        // doPostPreprocessRequest and getPhase2Message, becomes 496 without logging; every other
        // exception is logged and traced and becomes 500.
        if (e.getMessage() != null)
        {
            if (e.getMessage().equals("Info Duplicate Request"))
            {
                info.setStatus(496);
            }
            else
            {
            info.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LogErrorMgr.logError(1, 1,
                    new Object[] {"MDSSServlet.doPost"},
                    "MobileServices.exception",
                    null, e);
            DSYUtilities.traceException("MDSSServlet", "doPost", e);
        }
        }
        else
        {
            info.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LogErrorMgr.logError(1, 1,
                new Object[]{
                        "MDSSServlet.doPost"
                        },
                "MobileServices.exception",
                null,
                e);
            DSYUtilities.traceException("MDSSServlet", "doPost", e);
        }
    }

    // Handlers that already wrote a body call setHttpResponseSet. Setting the status after the
    // body is committed is ignored by the container, so the status is written here only when no
    // handler did so.
    if (!info.isHttpResponseSet())
    {
        if(info.getStatus() == 492)
        {
            response.setStatus(492);
            response.setHeader("MDSS_RSN: ", String.valueOf(info.getStatus()));
        }else
        response.setStatus(info.getStatus());
    }
    // Mirrors the start event with the mode and message number known at exit, so the two events
    // bracket the request.
    if (sseHandler.isActive(SyncServerEventHandler.SS_QUEUE_SYNCHRONIZATION)) {
        SyncServerSyncronizationEvent syncStopEvent =
            new SyncServerSyncronizationEvent();
        syncStopEvent.setDeviceID(info.getClient());
        syncStopEvent.setMessage("doPost exit Phase "+info.getMode());
        syncStopEvent.setTimeStamp(System.currentTimeMillis());
        syncStopEvent.setType(SyncServerEvent.TYPE_TASK_END);
        syncStopEvent.setClientMessageNumber(new Long (info.getMsgNo()));
        syncStopEvent.setClientSessionID(String.valueOf(info.getSession()));
        syncStopEvent.setDepends(syncStartEvent);
        sseHandler.newSyncServerEvent(syncStopEvent);        
    }
    TraceMgr.tracePerformance("MDSSServlet.doPost",
       new Object[]{"doPost exit"});
    if (DSYUtilities.tracingExit())
                    DSYUtilities.traceExit("MDSSServlet", "doPost", 
                                           new Object[] {query,
                                                         info.getNewNonceStr(),
                                                         new Integer(info.getStatus()),
                                                         response
                                                            });
}
/**
 * Resolves the subscription name for the request's subscription id unless it is configentry. An
 * unresolvable id, including one whose lookup throws, gives 497. For a phase 1 request with a
 * resolved name, the status comes from adapterAcceptPhase1Message. The resolved name, or null, is
 * stored in info, and the status is both stored and returned.
 */
public final int doPostCheckBlockedSubscription(DoPostInfo info)
                                         throws IOException, Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostCheckBlockedSubscription",
                                new Object[]{info.getSubId()});

    int status = HttpServletResponse.SC_OK;
    String subName = null;

    if (!info.getSubId().equals("configentry"))
    {
        try
        {
            subName = getSubscriptionName(info.getSubId(),
                                                     info.getDeviceType(),
                                                     info.getDeviceId(), 
                                                     info.getUser());
        }
        catch (Exception e)
        {
            // A lookup failure is treated exactly like an unknown subscription and leads to 497
            // below.
            subName = null;
        }
        if (subName == null)
        {
            status = 497;
        }
        else
            if (info.getMode() == 1)
        {
            status = adapterAcceptPhase1Message(info.getSubId(), 
                                                info.getDeviceType(), 
                                                info.getDeviceId(), 
                                                info.getUser());
        }
        info.setSubscription(subName);
    }

    info.setStatus(status);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostCheckBlockedSubscription",
                               new Object[]{subName,
                                            new Integer(status)});

    return status;
}
/**
 * Reads the VE parameter as the client's code level. A missing or empty value sets the
 * bV72GAorLower flag and returns 498; a parsed level below CLIENT_7_2_1_ or above the server's
 * codeLevel_ also returns 498. The result is stored in info as well as returned.
 */
private int doPostCheckClientVersion(DoPostInfo info)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "checkClientVersion",
                                new Object[]{info.getURLProps()});

    int status = HttpServletResponse.SC_OK;

    Properties urlProps = info.getURLProps();
    info.setClientVersion(urlProps.getProperty("VE",""));
    if (info.getClientVersion().length() == 0)
    {
        info.setbV72GAorLower(true);
        status = 498;
    }
    else
    {
        // codeLevel_ must already have been set by init; a client newer than the server is refused
        // just like one older than CLIENT_7_2_1_.
        CodeLevel cl = CodeLevel.parse(info.getClientVersion());
        if(cl.lessThan(CodeLevel.CLIENT_7_2_1_) ||
            cl.greaterThan(codeLevel_))
        status = 498;
    }
    info.setStatus(status);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "checkClientVersion",
                               new Object[]{new Integer(status)});
    return status;
}
/**
 * Splits a query string at '&' into pairs and each pair at '=' into a key and a URL-decoded value.
 * A pair with no value maps to "", and a repeated key keeps its last value. For example
 * "MO=1&AD=rdb&SB=" gives MO=1, AD=rdb and SB="". Keys are stored as given, without decoding.
 */
public static Properties doPostGetURLParmsProp(String inString){

	Properties results = new Properties();

	StringTokenizer keyValuePairST = new StringTokenizer(inString, "&");
	String keyValuePair = "";
	while (keyValuePairST.hasMoreTokens()) {

		keyValuePair = keyValuePairST.nextToken();
		StringTokenizer keyValueST = new StringTokenizer(keyValuePair, "=");
		String key = "";
		String value = "";

		while (keyValueST.hasMoreTokens()) {

			key = new String(keyValueST.nextToken());
			if (keyValueST.hasMoreTokens()) {
				value = urlDecode(keyValueST.nextToken());
			} else
				value = "";
		}
		// Properties.put replaces any earlier value for the same key, so with "SE=1&SE=2" the
		// session parameter is "2".
		results.put(key, value);
	}
	return results;
}
    /**
     * Phase 0 decodes the User and Password headers with the charset number from the MibEnum
     * header and checks them through authenticateUser. On success it derives a DES key of 8, 16 or
     * 24 bytes from the adapter secret for the requested EN level and writes a body. The body is 8
     * zero bytes unless LogManager.supportsLogging(28L) is true, in which case it is the derived
     * key itself. Every failure gives 401.
     */
    private void doPostPhase0(DoPostInfo info)throws Exception
{

    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase0",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
    // The default holds only until the header is parsed. A missing or non-numeric MibEnum header
    // makes parseInt throw NumberFormatException, which is logged and rethrown, and doPost answers
    // with 500.
    int mibenum = 2252;
    String mibenumStr = "";
    try
    {
        mibenumStr = request.getHeader("MibEnum");
        mibenum = Integer.parseInt(mibenumStr);
    }
    catch(NumberFormatException nfe)
    {
        LogErrorMgr.logError(1, 1,
                new Object[]{
                        "MDSSServlet.doPost mibenum",mibenumStr
                        },
                "MobileServices.exception",
                null,
                nfe);
        throw nfe;
    }
    // The credentials are decoded with the mibenum read above, so the MibEnum header must be valid
    // before they are read.
    info.setUser(Base64.decodeHeaderField(request,"User",mibenum));
    info.setPassword(Base64.decodeHeaderField(request,"Password",mibenum));
    try
    {
        boolean user_authenicated = authenticateUser(info.getUser(),
        			info.getPassword(), info.getDeviceType(), info.getDeviceId());
        if (user_authenicated)
        {
            // Create the encryption key.
            byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            // The key is derived with a zero 8-byte IV, no salt and one iteration; phase 1
            // decryption and encrypt use the same parameters, so all three derive the same key
            // from the same secret.
            long iteration = 1;
            byte[] salt = null;
            byte[] rawKey = null;
            byte[] outputData = null;

            // The key length follows the EN level: 8 bytes for ENCRYPT_DES, 16 for ENCRYPT_DES2
            // and 24 for ENCRYPT_DES3. Any other level leaves rawKey null, the genDESKey call then
            // throws, and the catch below answers 401.
            if (info.getEncryptionLevel() == Security.ENCRYPT_DES)
                rawKey = new byte[8];
            else if (info.getEncryptionLevel() == Security.ENCRYPT_DES2)
                rawKey = new byte[16];
            else if (info.getEncryptionLevel() == Security.ENCRYPT_DES3)
                rawKey = new byte[24];

            // The passphrase is the adapter secret for this device and user, converted with the
            // platform default charset; a null secret throws and also ends in 401.
            byte[] passphrase = getSecret(info.getDeviceType(), 
                                          info.getDeviceId(),
                                          info.getUser()).getBytes();
            Security.genDESKey(passphrase,
                               passphrase.length,
                               salt,
                               0,
                               iteration,
                               rawKey.length,
                               rawKey,
                               iv);
            // The content-length headers below always follow the array actually written: 8 bytes
            // by default, or the key length when the key is copied in.
            outputData = new byte[8];
            if (LogManager.supportsLogging(28L))
            {
                outputData = new byte[rawKey.length];
                for (int i = 0; i < rawKey.length ; i++)
                {
                    outputData[i] = rawKey[i];
                }
            }
            // The content length is set both through setContentLength and as an explicit header
            // before the body is written, since writing the body commits the response headers.
            response.setContentLength(outputData.length);
            response.setIntHeader("content-length",
                                     outputData.length);
            info.getOutputS().write(outputData);
        }
        else //user is not authorized
        {
            // A failed user check writes no body; the 401 is stored in info and written by doPost.
            status = HttpServletResponse.SC_UNAUTHORIZED;
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("MDSSServlet", 
                                 "doPostPhase0",
                                new StringBuffer().append("MobileServices.badStatusQueryString - status=")
                                       .append(status)
                                        .append(", queryString=")
                                       .append(info.getQueryString()).toString());
        }
    }
    catch (Exception e)
    {
        // Any exception during authentication or key derivation is traced and answered with 401
        // instead of propagating to doPost.
        status = HttpServletResponse.SC_UNAUTHORIZED;
        DSYUtilities.traceError("MDSSServlet", "doPostPhase0",
                    new StringBuffer().append("MobileServices.badStatusQueryString - status=")
                           .append(info.getStatus())
                           .append(", query=")
                           .append(info.getQueryString()).toString());
        DSYUtilities.traceException("MDSSServlet", "doPostPhase0", e);
    }
    info.setStatus(status);

    if (DSYUtilities.tracingExit())
    DSYUtilities.traceExit("MDSSServlet",
                           "doPostPhase0",
                           new Object[]{new Integer(info.getStatus())});
}
/**
 * Phase 1 receives the client's WBXML input. It reads one chunk when the content length is known,
 * or repeats until a message marked last arrives, and decrypts chunks sent at a DES level. Each
 * chunk is parsed into a message whose session, number, device and client fields are copied into
 * info; the message is then stored and, if it was new, passed to processBytes. A parse error ends
 * the loop with 499, and a storage or processing error sets 500.
 */
private void doPostPhase1(DoPostInfo info) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase1",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
    byte[] inputData = null;
    boolean previousFileFound = true;
    boolean readFirstChunk = false;
    boolean lastInputMsg = false;
    String adapterName = info.getAdapterName();
    // For CONFIG an empty or missing subscription keeps the store key CONFIG; otherwise a version
    // 1 store of non-zero type files the messages under FILE, the same rule deleteMsgs applies.
    if (info.getAdapterName().equals("CONFIG"))
    {
        if (info.getSubscription() == null || 
                    info.getSubscription().length() == 0)
        {
            adapterName = "CONFIG";
        }
        else
        {
            if (messageStoreVersion_ == 1 && messageStoreType_ != 0)
                adapterName = "FILE";
        }
    }
    int cLen = info.getContentLength();
    // The servlet input stream is read directly here; the request body must not have been consumed
    // by an earlier parameter read.
    ServletInputStream inputS = request.getInputStream();
    
    // With a known content length the body is read as one chunk,
    // otherwise chunks are read until the last message arrives.
    while (!lastInputMsg && (!readFirstChunk || cLen <= 0))
    {

        // getWbxmlChunk reads using the known content length, or chunk by chunk when the request
        // is transfer-encoding chunked; a null chunk ends the loop.
        inputData = InNOutMsgHandler.getWbxmlChunk(inputS, cLen, 
                                                   info.isTransferEncodingChunked());
        readFirstChunk = true;
        if (inputData == null)
            break;
        byte[] cleartext = inputData;
        // Decrypt the stream here.
        SyncMsg syncMsg = null;
        try
        {
            if (info.getEncryptionLevel() == Security.ENCRYPT_DES ||
                info.getEncryptionLevel() == Security.ENCRYPT_DES2 ||
                info.getEncryptionLevel() == Security.ENCRYPT_DES3)
            {
                int mibenum = 2252;
                String mibenumStr = "";
                try
                {
                    // On an encrypted request a missing or non-numeric MibEnum header aborts phase
                    // 1 with NumberFormatException, which the generic catch below rethrows to
                    // doPost, and doPost answers 500.
                    mibenumStr = request.getHeader("MibEnum");
                    mibenum = Integer.parseInt(mibenumStr);
                }
                catch(NumberFormatException nfe)
                {
                    LogErrorMgr.logError(1, 1,
                            new Object[]{
                                    "MDSSServlet.doPost mibenum",mibenumStr
                                    },
                            "MobileServices.exception",
                            null,
                            nfe);
                    throw nfe;
                }

                // The same adapter secret and derivation parameters as phase 0 and encrypt produce
                // the decryption key, so a client that used the key from phase 0 can be decrypted
                // here.
                byte[] passphrase = getSecret(info.getDeviceType(), 
                                              info.getDeviceId(),
                                              info.getUser()).getBytes();
                // Create the encryption key.
                byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
                long iteration = 1;
                byte[] salt = null;
                byte[] rawKey = null;
                byte[] encryptKey = null;
                if (info.getEncryptionLevel() == Security.ENCRYPT_DES)
                    rawKey = new byte[8];
                else if (info.getEncryptionLevel() == Security.ENCRYPT_DES2)
                    rawKey = new byte[16];
                else if (info.getEncryptionLevel() == Security.ENCRYPT_DES3)
                    rawKey = new byte[24];

                // Windows clients of 7.2 GA or lower use the
                // level-specific key generation.
                if(info.getbV72GAorLower() && isWinDevice(info.getDeviceType()))
                {
                    Security.genDESKey(info.getEncryptionLevel(),
                                       passphrase,
                                       passphrase.length,
                                       salt,
                                       0,
                                       iteration,
                                       rawKey.length,
                                       rawKey,
                                       iv);
                }else{
                        Security.genDESKey(passphrase,
                               passphrase.length,
                               salt,
                               0,
                               iteration,
                               rawKey.length,
                               rawKey,
                               iv);
                }
                // For 56 bit des key, the 8 byte key is used as is.
                if (info.getEncryptionLevel() == Security.ENCRYPT_DES)
                    encryptKey = rawKey;
                // For 112 bit des key, the first 16 bytes of the key
                // are used, and then the first 8 bytes are duplicated
                // for a total of 24 bytes.
                else if (info.getEncryptionLevel() == Security.ENCRYPT_DES2)
                {
                    // After this block desDecrypt always receives an 8-byte key for ENCRYPT_DES
                    // and a 24-byte key for the two triple-key levels.
                    encryptKey = new byte[24];
                    System.arraycopy(rawKey, 0, encryptKey, 0, 16);
                    System.arraycopy(rawKey, 0, encryptKey, 16, 8);
                }
                // For 168 bit des key, all of the 24 bytes are used.
                else if (info.getEncryptionLevel() == Security.ENCRYPT_DES3)
                    encryptKey = rawKey;

                // Only whole 8-byte blocks are decrypted: a 45-byte chunk gives 40 significant
                // bytes, and the last 5 bytes are ignored.
                int significantBytes = (inputData.length / 8) * 8;
                cleartext = Security.desDecrypt(encryptKey,
                                                inputData,
                                                significantBytes);                
            } 
            // Unencrypted chunks are parsed as received; parsing throws MdspException when the
            // bytes do not form a valid message.
            syncMsg = new MdspMsg(cleartext);
        }
        catch(MdspException me)
        {
               status = 499;
               info.setStatus(499);
               DSYUtilities.traceError("MDSSServlet", "doPostPhase1",
                                new StringBuffer().append("MobileServices.badStatusQueryString - status=")
                                       .append(info.getStatus())
                                       .append(", query=")
                                       .append(info.getQueryString()).toString());
               DSYUtilities.traceException("MDSSServlet", "doPostPhase1", me);
               // The break leaves the read loop after a parse error, so later chunks of the same
               // body are not read, and the 499 is written by doPost.
               break;
        }
        catch (Exception e)
        {
            DSYUtilities.traceError("MDSSServlet", "doPostPhase1",
                                new StringBuffer().append("MobileServices.badStatusQueryString - status=401, query=")
                                       .append(info.getQueryString()).toString());
            DSYUtilities.traceException("MDSSServlet", "doPostPhase1", e);
            // Errors other than parse errors propagate out of phase 1; doPost logs them and
            // answers 500.
            throw e;
        }
        // Always assume the messages have an in-order msg#.
        lastInputMsg =
            syncMsg.getDOMlast_message().equals(Primitives.getBooleanString(true));
        // Session, message number, device type, device id and client taken from the message body
        // override the query string values for the rest of this request.
        info.setSession(Integer.parseInt(syncMsg.getDOMSession()));
        info.setMsgNo(Integer.parseInt(syncMsg.getDOMmessage_id()));
        info.setDeviceType(syncMsg.getDOMDeviceName());
        info.setDeviceId(syncMsg.getDOMDeviceId());
        info.setClient(syncMsg.getDOMClient()); 

        // Once a storage or processing error has set 500 in info, later chunks are still parsed
        // but are no longer stored or processed.
        if (info.getStatus() == HttpServletResponse.SC_OK)
        {
            try
            {
                // The existing session is looked up only to decide whether this message may be
                // stored; processBytes creates the session when none exists.
                ClientSession clientSession = allClientSessions_.get(
                                                               info.getClient(),
                                                               info.getSession());
                                                              
                // Here we support duplicate requests. If the messages are
                // duplicated, then skip over them.
                if (doPutInMsgCheck(adapterName, clientSession))
                {
                   // putInMsg reports whether this message number was already stored; only a new
                   // message is passed to processBytes, so a resent message is stored once and not
                   // processed again.
                   previousFileFound = 
                        messageStoreImpl_.putInMsg(cleartext,
                                                   adapterName,
                                                   info.getDeviceType(),
                                                   info.getDeviceId(), 
                                                   info.getSession(), 
                                                   info.getMsgNo());
            
                   if (!previousFileFound)
                   {
                        // We don't want to do these if it is a dup message.
                        status = processBytes(cleartext, syncMsg, 
                                              info.getConfig(),
                                              info.getAdapterName(),
                                              true,
                                              syncMsg.getDOMFirstSubscriptionInSync(), -1,
                                              info);
                   }
                }
                else
                {    // Duplicate request from the client.
                    // A set that has already reached phase1MessageSetArrived, or any existing
                    // CONFIG session, makes this message a duplicate; it is only logged and phase
                    // 1 still answers 200.
                    LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.doPost URL=", info.getQueryString()},
                        "MobileServices.receivedDuplicateRequest", null);
                }
                
            }
            catch(Exception e)
            {
                status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
                info.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                DSYUtilities.traceError("MDSSServlet", "doPostPhase1",
                        new StringBuffer().append("MobileServices.badStatusQueryString - status=401, query=")
                               .append(info.getQueryString()).toString());
                DSYUtilities.traceException("MDSSServlet", "doPostPhase1", e);

            } 
        }
    }

    // The status from processBytes or from a failure is written to info only here, after the loop,
    // so the last value set wins.
    info.setStatus(status);
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "doPostPhase1",
                               new Object[]{new Integer(info.getStatus())});
}
/**
 * Returns true when an incoming phase 1 message may be stored. For CONFIG that holds only while no
 * session exists for the client and session number; for other adapters it also holds while the
 * session exists but phase1MessageSetArrived has not yet been invoked for it.
 */
private boolean doPutInMsgCheck(String adapterName, ClientSession cs)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "doPutInMsgCheck",
                          new Object[]{adapterName, cs});

    boolean result;

    if (adapterName.equals("CONFIG"))
        result = (cs == null);
    else
    {
        result = (cs == null || !cs.isPhase1MessageSetArrivedInvoked());
    }


    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "doPutInMsgCheck",
                          new Object[]{new Boolean(result)});

    return result;
}


/**
 * Phase 2 returns reply message NO to the client. getPhase2Message waits for or fetches the
 * cleartext; it is then encrypted at the request's EN level and written with status 200 and its
 * content length. The response is marked as set, so doPost leaves the status alone afterwards.
 */
private void doPostPhase2(DoPostInfo info) throws Exception
{

    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase2",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
    byte[] cleartext = null;
    byte[] outputData = null;
    String adapterName = info.getAdapterName();

    Device device = null;
    DSYDatabase dsyDB = null;
    // Here the CONFIG remapping keys on the SB parameter, not on a resolved subscription name:
    // configentry keeps CONFIG, and anything else may become FILE.
    if (info.getAdapterName().equals("CONFIG")) {
        if (info.getSubId().equals("configentry") ) {
            adapterName = "CONFIG";
        } else {
            if (messageStoreVersion_ == 1 && messageStoreType_ != 0)
                adapterName = "FILE";
        }

    }else
            {
                dsyDB = DSYDatabase.getSingleInstance();
            }
                
    if (info.getEncryptionLevel() == Security.ENCRYPT_DES ||
        info.getEncryptionLevel() == Security.ENCRYPT_DES2 ||
        info.getEncryptionLevel() == Security.ENCRYPT_DES3)
    {
        // On a request encrypted at a DES level, a missing or non-numeric MibEnum header ends
        // phase 2 with NumberFormatException, which doPost answers with 500.
        String mibenumStr = request.getHeader("MibEnum");
        int mibenum = 2252;
        try
        {
            mibenum = Integer.parseInt(mibenumStr);
        }
        catch(NumberFormatException nfe)
        {
            LogErrorMgr.logError(1, 1,
                    new Object[]{
                            "MDSSServlet.doPost mibenum",mibenumStr
                            },
                    "MobileServices.exception",
                    null,
                    nfe);
            throw nfe;
        }        
    }
    if (info.getStatus() == HttpServletResponse.SC_OK)
    {
        CodeLevel cl = info.getClientCodeLevel();
        int msgNo = info.getMsgNo();
	    // Otherwise the response was already sent
                if (info.getLastMsgNo() != msgNo && 
                            info.getStatus() == HttpServletResponse.SC_OK)
        {
	        // getPhase2Message can set 500 or 408 in info on a timeout and return null; the check
	        // below then skips encryption and writing, and doPost sends that status.
	        cleartext = getPhase2Message(info, msgNo, adapterName);
                    if (info.getStatus() == HttpServletResponse.SC_OK)
            {
                // Encryption uses the same EN level and key derivation the client used for its
                // phase 1 input.
                outputData = encrypt(info, cleartext);
                    if (cl == null) cl = CodeLevel.parse(info.getClientVersion());
                    // Set the status before the body is written.
		    response.setStatus(status);
		    // The flag is set before the body is written, because the status must be in place
		    // before the first write commits the response, and doPost must not set it again.
		    info.setHttpResponseSet();
                    response.setContentLength(outputData.length);
		    response.setIntHeader("content-length", outputData.length);
	            info.getOutputS().write(outputData);                     
                    info.setHttpResponseSet();
                    // The session is looked up again after writing only for tracing; a missing
                    // session is expected after a server restart, as the trace text states.
                    ClientSession clientSession =
                        allClientSessions_.get(info.getClient(),
                                               info.getSession());
                    if (clientSession == null)
                    {
                        // This can only happen if we are in the restart server
                        // case
                        if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("MDSSServlet", "doPostPhase2",
                                       "ClientSession is null, must be in restart server case");
                    }
                    else
                    {
                        if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("MDSSServlet", 
                                            "doPostPhase2",
                                new StringBuffer().append("maxMsgNoReady=")
                                           .append(clientSession.maxMsgNoReady_)
                                           .append(", msgNo=")
                                           .append(msgNo).toString());
                        if (clientSession.maxMsgNoReady_ != msgNo)
                        {
                        }
			if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("MDSSServlet", 
                                               "doPostPhase2",
                                               "Not using single message exchange");
                    }
            }
        }
    }
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPhase2",
                               new Object[]{new Integer(info.getStatus())});
}
/**
 * Phase 3 tells the adapter about the phase 3 request, including the last one when L3=Y, and drops
 * the session's output messages and queue. With client authentication it also resolves the
 * subscription, creates a missing session, returns the session nonce in the MDSS header and
 * removes older sessions of the subscription. Finally, other sessions of the same client and
 * subscription id are flushed and the session is marked as having received phase 3.
 */
private void doPostPhase3(DoPostInfo info)
                                          throws Exception
{
    // Phase 3 hands out the session nonce the client uses for the
    // rest of the session.

    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase3",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
                                                      
    String adapterName = info.getAdapterName();
    if (info.getAdapterName().equals("CONFIG")) {
        if (info.getSubId().equals("configentry") ) {
            adapterName = "CONFIG";
        } else {
            if (messageStoreVersion_ == 1 && messageStoreType_ != 0)
                adapterName = "FILE";
        }
    }

    if (info.getEncryptionLevel() == Security.ENCRYPT_DES ||
        info.getEncryptionLevel() == Security.ENCRYPT_DES2 ||
        info.getEncryptionLevel() == Security.ENCRYPT_DES3)
    {
        String mibenumStr = request.getHeader("MibEnum");
        int mibenum = 2252;
        try
        {
            mibenum = Integer.parseInt(mibenumStr);
        }
        catch(NumberFormatException nfe)
        {
            LogErrorMgr.logError(1, 1,
                    new Object[]{
                            "MDSSServlet.doPost mibenum",mibenumStr
                            },
                    "MobileServices.exception",
                    null,
                    nfe);
            throw nfe;
        }        
    }
                                    
    // Looked up before the authentication block; when it is null, the output flush and adapter
    // calls below are skipped and the session may be created later.
    ClientSession clientSession = allClientSessions_.get(info.getClient(),
                                                              info.getSession());
    if ( clientSession != null ) {
        // L3=Y marks the last phase 3 request of the device.
        if ( info.getURLProps().containsKey("L3") )
        {     
          // Only an L3 value of "Y", after trimming, counts; any other value skips
          // lastPhase3MessageArrived.
          String lastPhase3 = info.getURLProps().getProperty("L3");
            if ( lastPhase3.trim().equals("Y"))
              {       
            lastPhase3MessageArrived(info.getDeviceType(), info.getDeviceId(),
                                        info.getSession());
              } 
         }
    
   // phase3MessageArrived is called for every phase 3 request with a registered session, whether
   // or not L3 was sent.
   phase3MessageArrived(info.getClient(), info.getSession());
   // Holding phase2Lock_ keeps the flush from interleaving with getPhase2Message and putMsgSet,
   // which read, delete and write this session's output messages under the same lock.
   synchronized (clientSession.phase2Lock_)
        {
            // deleteMessages and deleteQueue are true, and the session itself stays registered
            // because deleteClientSession is false.
            flushOut(info.getClient(), info.getSession(), true, true,false);
        }
    }
                                                
     if (isClientAuthenticate_)
    {
        if (!info.getSubId().equals("configentry") )
        {
            String subscriptionName = 
                getSubscriptionName(info.getSubId(), info.getDeviceType(), 
                                    info.getDeviceId(), info.getUser());
            if (subscriptionName != null)
            {
                info.setSubscription(getSubscriptionName(info.getSubId(),
                                                    info.getDeviceType(),
                                                    info.getDeviceId(),
                                                    info.getUser()));
                // The subscription object is found by user and resolved name; a miss is filled in
                // below with a new ClientSubscription.
                info.setCSub(allClientSubscriptions_.get(info.getUser(),
                                                         info.getSubscription()));
            }
            else
               status = 497;
       }
        if (status == HttpServletResponse.SC_OK)
        {
            if (info.getCSub() == null)
            {
                info.setCSub(new ClientSubscription(info.getDeviceType(),
                                                    info.getDeviceId(),
                                                    info.getSubscription(), 
                                                    info.getClientObj(), 
                                                    info.getUser()));
                allClientSubscriptions_.add(info.getUser(),
                                            info.getSubscription(),
                                            info.getCSub());
            }

            // Session creation and nonce handling hold the subscription's monitor, so two phase 3
            // requests of one subscription cannot both create a session or rotate the nonce at
            // once.
            synchronized(info.getCSub())
            {
                if (clientSession == null)
                {
                    clientSession = new ClientSession(info.getDeviceType(),
                                                      info.getDeviceId(),
                                                      info.getSession(), 
                                                      info.getAdapterName(),
                                                      info.getUser());

                    // The key has the form deviceType_deviceId, the same format
                    // doPostProcessQueryString uses for info.getClient, so later lookups by client
                    // find this session.
                    allClientSessions_.add(new StringBuffer().append(info.getDeviceType())
                                                      .append("_")
                                                      .append(info.getDeviceId()).toString(),
                                           info.getSession(),
                                           clientSession);

                    info.getCSub().add(clientSession);
                    info.getCSub().setNextSessionNonce(Security.getNewNonce(), 
                                                       info.getClientCodeLevel());
                    info.setNewNonceStr(Security.getNewNonce());
                    response.setHeader("MDSS", new StringBuffer().append("n=")
                                   .append(info.getNewNonceStr()).toString());
                }
            	// First phase 3 request of this session.
                if (clientSession.isFirstPhase3ForSession())
                {
                    // A fresh nonce is both stored as the subscription's next session nonce for
                    // this code level and sent as "n=<nonce>" in the MDSS header; later phase 3
                    // requests of the same session resend the stored value.
                    info.setNewNonceStr(Security.getNewNonce());
                    info.getCSub().setNextSessionNonce(info.getNewNonceStr(),
                                                        info.getClientCodeLevel());
                    response.setHeader("MDSS", new StringBuffer().append("n=")
                                   .append(info.getNewNonceStr()).toString());
                }
                else
                    response.setHeader("MDSS", new StringBuffer().append("n=")
                       .append(info.getCSub().getNextSessionNonce(
                                                info.getClientCodeLevel())).toString());
            }


            // Remove the previous client sessions of this subscription.

            if (clientSession != null && info.getCSub() != null)
            {
                // While this session's phase 1 processing is not complete, sessions numbered at or
                // above it are kept and lower ones are removed. Once it is complete, every session
                // of the subscription, this one included, is removed from the subscription and
                // from the registry.
                Enumeration en = info.getCSub().getClientSessions();
                while (en.hasMoreElements())
                {
                    ClientSession workCs = (ClientSession) en.nextElement();
                    if (workCs.getSession() >= clientSession.getSession() &&
                        !clientSession.isPhase1MessageSetArrivedProcessingCompleted())
                        continue;
                    // Both removals run inside one block synchronized on the registry, the same
                    // monitor that processBytes and flushOut hold when they change it.
                    synchronized(allClientSessions_)
                    {
                        info.getCSub().remove(workCs);
                        allClientSessions_.remove(workCs);
                    }
                }
            }
        }  //status == 200 support
    }//endif client authenticate

    // This flush runs even without client authentication, whenever both a session and a
    // subscription object are present.
    if (clientSession != null && info.getCSub() != null)
        flushAllClientSessionsExceptThisClientSession(info.getCSub(),
                                                      clientSession);
    // Marks phase 3 on the session, whether it was found in the registry or created above.
    if (clientSession != null)
        clientSession.setPhase3RequestReceived();

    info.setStatus(status);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPhase3",
                               new Object[]{new Integer(info.getStatus())});
}
/**
 * Phase 4 reports whether phase 1 processing of the session failed: it returns 500 if the session
 * recorded a phase 1 exception and 200 otherwise. A session must be registered for the client and
 * session number.
 */
private void doPostPhase4(DoPostInfo info) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase4",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;

    ClientSession clientSession = 
        allClientSessions_.get(info.getClient(),
                                info.getSession());

    if (clientSession.isPhase1Exception())
    {
        status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("MDSSServlet",
                                "doPostPhase0",
                    new StringBuffer().append("MobileServices.badStatusQueryString - status=")
                               .append(status)
                               .append(", queryString=")
                               .append(info.getQueryString()).toString());

    }

    info.setStatus(status);


    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPhase4",
                               new Object[]{new Integer(info.getStatus())});
}
/**
 * Phase 5 issues a fresh authentication nonce. After resolving the subscription (497 if unknown),
 * it finds or creates the ClientSubscription, stores a new nonce for the client's code level,
 * resets the nonce calendar and returns the nonce as "n=<nonce>" in the MDSS header. Preprocessing
 * skips MD5 checks for this mode, so a client can obtain a nonce before it can authenticate.
 */
private void doPostPhase5(DoPostInfo info) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase5",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
                 
    // For configentry the subscription stays as preprocessing left it.
    if (!info.getSubId().equals("configentry") )
    {
        String subName =
                getSubscriptionName(info.getSubId(), info.getDeviceType(),
                                    info.getDeviceId(), info.getUser());
    
    if (subName != null)
        info.setSubscription(getSubscriptionName(info.getSubId(),
                                                info.getDeviceType(),
                                                info.getDeviceId(),
                                                info.getUser()));
    else
       status = 497;
   }
    if (status == HttpServletResponse.SC_OK)
    {
      info.setCSub(allClientSubscriptions_.get(info.getUser(),
                                                     info.getSubscription()));
        if (info.getCSub() == null)
        {
            info.setCSub(new ClientSubscription(info.getDeviceType(),
                                                info.getDeviceId(),
                                                info.getSubscription(), 
                                                info.getClientObj(), 
                                                info.getUser()));
            allClientSubscriptions_.add(info.getUser(), 
                                        info.getSubscription(), 
                                        info.getCSub());
        }   
    info.setNewNonceStr(Security.getNewNonce());
    info.getCSub().setNonce(info.getNewNonceStr(),
                            info.getClientCodeLevel());

    info.getCSub().resetNonceCalendar(info.getClientCodeLevel());
    response.setHeader("MDSS", new StringBuffer().append("n=")
                       .append(info.getNewNonceStr()).toString());
    }
    info.setStatus(status);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPhase5",
                               new Object[]{new Integer(info.getStatus())});
}
/**
 * Phase 6 asks the adapter for a reply through phase6MessageArrived, dumps it when full tracing is
 * on, encrypts it at the EN level and writes it with its length; the status stays as preprocessing
 * left it.
 */
private void doPostPhase6(DoPostInfo info) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase6",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
                            
    String user = info.getUser();
    byte[] cleartext = phase6MessageArrived(info);
    dumpBytes(cleartext,"phase6 cleartext", info.getClient());
    byte[] outputData = encrypt(info, cleartext);
    response.setContentLength(outputData.length);
    response.setIntHeader("content-length", outputData.length);
    info.getOutputS().write(outputData);
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPhase6",
                               new Object[]{new Integer(info.getStatus())});
}
/**
 * Phase 7 asks the adapter for a device ID through phase7MessageArrived and returns it in the
 * MDSS_DEVICEID response header with no body.
 */
private void doPostPhase7(DoPostInfo info) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPhase7",
                                new Object[]{info.getQueryString()});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();
    int status = HttpServletResponse.SC_OK;
                                
    String user = info.getUser();
    
    String deviceId = phase7MessageArrived(info);
    response.setHeader("MDSS_DEVICEID", deviceId);
     
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPhase6",
                               new Object[]{new Integer(info.getStatus()),deviceId});
}
/**
 * Prepares every phase request before dispatch. It reads the user from the User header for clients
 * at CLIENT_7_2_1_ or later, finds or creates the Client and the ClientSubscription, and checks
 * the MD5 Authorization header unless the mode is 0 or 5. It then rejects requests for obsolete
 * sessions and runs the blocked-subscription check for phase 1. It returns and stores 200, 401 or
 * 497, or throws "Info Duplicate Request".
 */
public final int doPostPreprocessRequest(DoPostInfo info)
                                         throws IOException, Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "doPostPreprocessRequest",
                                new Object[]{info.getQueryString(),
                                new Boolean(isClientAuthenticate_),"garner"});

    HttpServletRequest request = info.getRequest();
    HttpServletResponse response = info.getResponse();

    int status = HttpServletResponse.SC_OK;
    int contentLength = request.getContentLength();
    byte[] inputData = null;
    String mibenumStr = "2252";
    // The defaults apply to clients below CLIENT_7_2_1_, for which no MibEnum header is read here.
    int mibenum = 2252;
    String user = null;
    if (info.getClientCodeLevel().greaterThanOrEqualTo(CodeLevel.CLIENT_7_2_1_))
    {
        try
        {
            // A missing or non-numeric MibEnum header is logged and rethrown, and doPost answers
            // 500.
            mibenumStr = request.getHeader("MibEnum");
            mibenum = Integer.parseInt(mibenumStr);
        }
        catch(NumberFormatException nfe)
        {
            LogErrorMgr.logError(1, 1,
                    new Object[]{
                            "MDSSServlet.doPost mibenum",mibenumStr
                            },
                    "MobileServices.exception",
                    null,
                    nfe);
            throw nfe;
        }
        // For older clients no User header is read, so the user stays as doPostProcessQueryString
        // set it from the device.
        user = Base64.decodeHeaderField(request,"User",mibenum);
        info.setUser(user);    
    }
    // One Client per user is kept in allClients_, created the first time the user is seen.
    info.setClientObj(allClients_.get(info.getUser()));
    if (info.getClientObj() == null)
    {
        Client clientObj = new Client(info.getUser());
        info.setClientObj(clientObj);
        allClients_.add(info.getUser(), clientObj);
    }

    if (info.getSubscription() != null ||
        info.getSubId().equals("configentry") )
    {
        info.setCSub(allClientSubscriptions_.get(info.getUser(),
                                                 info.getSubscription()));

        if (!info.getSubId().equals("configentry") )
        {
            info.setSubscription(getSubscriptionName(info.getSubId(),
                                                   info.getDeviceType(),
                                                   info.getDeviceId(), 
                                                   info.getUser()));
        }
        info.setCSub(allClientSubscriptions_.get(info.getUser(),
                                                 info.getSubscription()));
        // After this block a subscription object exists whenever the subscription is set or SB is
        // configentry, which the synchronized blocks below rely on.
        if (info.getCSub() == null)
        {
            info.setCSub(new ClientSubscription(info.getDeviceType(),
                                                info.getDeviceId(), 
                                                info.getSubscription(), 
                                                info.getClientObj(),
                                                info.getUser()));
            allClientSubscriptions_.add(info.getUser(), 
                                        info.getSubscription(), 
                                        info.getCSub());
        }
    }

    if (isClientAuthenticate_ && !(info.getMode() == 5) && !(info.getMode() == 0))
    {
        // MD5 authentication for 7.2.1 clients and for older clients of
        // device types 1, 2 and 7.
        if (!info.getbV72GAorLower() ||
            (info.getbV72GAorLower() && (info.getDeviceType().equals("1") || 
                                         info.getDeviceType().equals("2") ||
                                         info.getDeviceType().equals("7")))
           )
        {
        if (!(info.getMode() == 5))
        {
          // The Authorization header carries both the nonce and the MD5 response; Security
          // extracts each, and the response bytes are converted with the request's mibenum.
          String authValue = request.getHeader("Authorization");
          String nonceStr = Security.getNonce(authValue);
          info.setMd5(Security.getMd5(authValue));
          byte[] clientMd5Bytes = Security.getResponse(info.getMd5(),mibenum);
          // A request for a subscription that could not be resolved is refused with 497 before any
          // MD5 comparison.
          if (info.getSubscription() == null && !info.getSubId().equals("configentry"))
          {
                status = 497;
          }
          else
          {
                boolean authenticate = true;
                if (isClientAuthenticate_)
                {
                 // Authentication holds the subscription's monitor because a failed check may
                 // reset the next session nonce or create a new nonce, state shared by every
                 // request of the subscription.
                 synchronized(info.getCSub())
                 {
                    if (!authenticateClientMD5(info.getUser(),
                                               info.getCSub(),
                                               info.getSession(),
                                               clientMd5Bytes,
                                               info.getDeviceType(),
                                               info.getDeviceId(),
                                               mibenum,
                                               nonceStr, 
                                               info.getClientCodeLevel()))
                    {
                        // Only phase 1 and phase 6 requests get a second try, after
                        // resetNextSessionNonce, and only when a next session nonce exists for the
                        // code level.
                        if(info.getMode() == 1 ||
                            info.getMode() == 6)
                        { 
                            // Retry with the next session nonce reset.
                            if (info.getCSub().getNextSessionNonce( 
                                                 info.getClientCodeLevel()) != null)
                            { 
                                info.getCSub().resetNextSessionNonce(
                                                 info.getClientCodeLevel());
                                if (!authenticateClientMD5(info.getUser(),
                                                        info.getCSub(),
                                                        info.getSession(),
                                                        clientMd5Bytes, 
                                                        info.getDeviceType(), 
                                                        info.getDeviceId(),
                                                        mibenum, nonceStr, 
                                                        info.getClientCodeLevel()))
                                {
                                    authenticate = false;
                                }
                            }
                            else
                            {
                                authenticate = false;
                            }
                        }
                        else
                        {
                            authenticate = false;
                        }
                    } 
                    /*
                     * This check must be in the synchronized block to
                     * prevent double processing.
                     */
                    if (!authenticate)
                    {
                        // On failure the client receives the current nonce in the MDSS header,
                        // created with a fresh calendar when none exists, so it can compute a new
                        // response; the status is 401.
                        if (info.getCSub().getNonce(info.getClientCodeLevel()) == null)
                        {
                            info.setNewNonceStr(Security.getNewNonce());
                            info.getCSub().setNonce(info.getNewNonceStr(),
                                                    info.getClientCodeLevel());
                            info.getCSub().resetNonceCalendar(info.getClientCodeLevel());
                        }
                        else
                        {
                            info.setNewNonceStr(info.getCSub().getNonce(info.getClientCodeLevel()));
                        }
                        response.setHeader("MDSS", new StringBuffer().append("n=")
                                   .append(info.getCSub().getNonce(info.getClientCodeLevel())).toString());
                        status = HttpServletResponse.SC_UNAUTHORIZED;
                    }
                 }
                } // isClientAuthenticate_
          }
        }
        }
    }


    if (status == HttpServletResponse.SC_OK)
    {
        if (info.getCSub() != null && 
            !(info.getMode() == 5))
        {
            synchronized(info.getCSub())
            {
                // For a session the Client reports as obsolete, two cases follow; requests for
                // other sessions pass unchanged.
                if (info.getClientObj().isObsoleteSession(info.getSession()))
                {
                    // A reset device re-sending the first config message starts over: the adapter
                    // is flushed with flag false, every session of the subscription is flushed,
                    // the client's session is reset, and the request continues.
                    if (info.getConfig() && info.getMsgNo() == 1 &&
                        isDeviceReset(info.getDeviceType(),
                                      info.getDeviceId(),
                                      info.getUser()) &&
                        info.getClientObj().getSession() != 0)
                    {
                        adapterFlush(info.getAdapterName(),
                                     info.getDeviceType(),
                                     info.getDeviceId(),
                                     info.getUser(), false);
                        flushAllClientSessions(info.getCSub());
                        info.getClientObj().resetSession();
                    }
                    else if (!info.getConfig() || 
                             (info.getMsgNo() != 1 && info.getMsgNo() != 2) ||
                             info.getSession() != 1)
                    {
                        // Duplicate sessions are allowed for phases 2, 3 and 7.
                        if(info.getMode() != 2 && info.getMode() != 3 && info.getMode() != 7)
                        {
                            LogErrorMgr.logError(1, 1,
                                new Object[] {"MDSSServlet.doPost URL=", info.getQueryString()},
                                "MobileServices.receivedDuplicateRequest", null);
                            // doPost turns this exception message into status 496; phases 2, 3 and
                            // 7 are exempt and continue normally.
                            throw new Exception("Info Duplicate Request");
                        }
                    }
                }
            }
        }

        // Only phase 1 requests for real subscriptions go through the blocked-subscription check,
        // whose status replaces the current 200.
        if(!info.getSubId().equals("configentry"))
	    {
            if (info.getMode() == 1)
                 status = doPostCheckBlockedSubscription(info);
	    } 
    }
        
    info.setStatus(status);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "doPostPreprocessRequest",
                               new Object[]{new Integer(status), user, new Integer(mibenum)});

    return status;
}
/**
 * Copies the query parameters into info: MO mode; AD adapter, uppercased, with CONFIG setting the
 * config flag; SE session except for mode 0; DN device type; DI device id, from which the user and
 * client key are derived; and SB subscription id. For modes 2 to 4 it also reads the QN queue name
 * and the NO message number, and then EN and GE. A non-numeric MO, SE or EN is logged and rethrown
 * as NumberFormatException.
 */
private void doPostProcessQueryString(DoPostInfo info)
{
    String modeString = info.getURLProps().getProperty("MO"); 
    try
    {
        // A missing MO also throws, since parseInt receives null; doPost answers 500.
        info.setMode(Integer.parseInt(modeString));
    }
    catch(NumberFormatException nfe)
    {
        LogErrorMgr.logError(1, 1,
                new Object[]{
                        "MDSSServlet.doPost MO",modeString
                        },
                "MobileServices.exception",
                null,
                nfe);
        throw nfe;
    }
    if(info.getURLProps().containsKey("AD"))
    {
        info.setAdapterName(info.getURLProps().getProperty("AD").toUpperCase());
        if (info.getAdapterName().equals("CONFIG"))
            info.setConfig(true);
        else
            info.setConfig(false);
    }
    else
    {
        // Without AD the adapter's own name is used and the config flag keeps its default.
        info.setAdapterName(getAdapterName().toUpperCase());
    }

    if (info.getMode() != 0 && info.getURLProps().containsKey("SE"))
    {
        String sessionStr = info.getURLProps().getProperty("SE");
        try
        {
            info.setSession(Integer.parseInt(sessionStr));
        }
        catch(NumberFormatException nfe)
        {
            LogErrorMgr.logError(1, 1,
                    new Object[]{
                            "MDSSServlet.doPost SE",sessionStr
                            },
                    "MobileServices.exception",
                    null,
                    nfe);
            throw nfe;
        }
    }
    info.setDeviceType(info.getURLProps().getProperty("DN"));
    info.setDeviceId(info.getURLProps().getProperty("DI",""));

    // The client key has the form deviceType_deviceId, so DN=2 and DI=abc give "2_abc", the same
    // key processBytes builds from the message body.
    if (!info.getDeviceId().equals(""))
    {
        // The user comes from the adapter's device mapping here; for clients at CLIENT_7_2_1_ or
        // later, preprocessing later replaces it with the User header.
        info.setUser(getUser(info.getDeviceType(),
                                     info.getDeviceId()));
        info.setClient(new StringBuffer().append(info.getDeviceType())
                               .append("_")
                               .append(info.getDeviceId()).toString());
    }

    info.setSubId(info.getURLProps().getProperty("SB",""));

    if (info.getMode()  == 2 ||
        info.getMode() == 3 || info.getMode() == 4)
    {
        info.setQueueName(info.getURLProps().getProperty("QN","").toUpperCase());

        // Example: AD=rdb, DN=2, DI=abc and SB=5 without QN give "RDBSYNC.OUT.2_abc.5"; with
        // AD=config the prefix is "CONFIGSYNC.OUT." instead.
        if (info.getQueueName().equals(""))
        {
            // No queue name passed in: build the default one from the
            // adapter, device and subscription.
            if (info.getConfig())
                info.setQueueName(new StringBuffer().append("CONFIGSYNC.OUT.")
                                  .append(info.getDeviceType())
                                  .append("_")
                                  .append(info.getDeviceId())
                                  .append(".")
                                  .append(info.getSubId()).toString());
            else
            info.setQueueName(new StringBuffer().append(info.getAdapterName())
                                  .append("SYNC.OUT.")
                                  .append(info.getDeviceType())
                                  .append("_")
                                  .append(info.getDeviceId())
                                  .append(".")
                                  .append(info.getSubId()).toString());
        }

       // NO is required for modes 2 to 4; a missing or non-numeric value throws
       // NumberFormatException to doPost, which answers 500.
       info.setMsgNo(Integer.parseInt(info.getURLProps().getProperty("NO")));
    }

    String encryptionLevelString = info.getURLProps().getProperty("EN");
    // ENCRYPT_NONE is set first, but a missing EN still throws from parseInt(null), so EN must
    // always be present.
    info.setEncryptionLevel(Security.ENCRYPT_NONE);
    try
    {
        info.setEncryptionLevel(Integer.parseInt(encryptionLevelString));
    }
    catch(NumberFormatException nfe)
    {
        LogErrorMgr.logError(1, 1,
                new Object[]{
                        "MDSSServlet.doPost EN",encryptionLevelString
                        },
                "MobileServices.exception",
                null,
                nfe);
        throw nfe;
    }

    // GE=Y is the only value acceptable for this field
    if (info.getURLProps().containsKey("GE") && info.getURLProps().getProperty("GE").equals("Y"))
    {
        info.setGenerateDB2eUserPassword(true);
    }
}
/**
 * Fetches the token from WPS.getLTPAToken and passes it, with the request's remote user, to
 * adapterWpsSetup.
 */
public void doPostWpsSetup(HttpServletRequest request)
                                         throws DSYLDAPException, Exception
{
     String LTPATokenString = WPS.getLTPAToken();
     adapterWpsSetup(request.getRemoteUser(),LTPATokenString); 

}
/**
 * Writes bytes to the info trace as a hex dump when full tracing is enabled. Each line holds 16
 * bytes, labelled with its byte offset in hex and tagged with the client and text, with a wider
 * gap before the ninth byte.
 */
public static final void dumpBytes(byte[] bytes, String text, String client)
{
    if (!DSYUtilities.tracingAll()) return; 
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "dumpBytes",
                          new Object[]{bytes, text});
    if (bytes == null) return;    
    // A 40-byte array gives two full rows and one remainder row of 8 bytes.
    int noOfFullRows = bytes.length / 16;

    int offset = 0;

    String offsetString = "";
    String out = "";
    String l = "";
    String r = "";
    int startByte;
    int left4Bits; 
    int right4Bits; 
    for(int i = 0; i < noOfFullRows; i++){
        out = "";
        startByte = i*16;
        for(int j = 0; j < 16; j++){
            // The byte is sign-extended to int, shifted so that its bits sit at the top and
            // shifted back unsigned, giving the high nibble; the next shift pair gives the low
            // nibble. For 0xA5 this yields "A" and "5", appended as " A5".
            left4Bits = ((bytes[startByte+j]<<24)>>>28);
            l = Integer.toHexString(left4Bits).toUpperCase();
            right4Bits = ((bytes[startByte+j]<<28)>>>28);
            r = Integer.toHexString(right4Bits).toUpperCase();
            // The byte at index 8 is preceded by five spaces instead of one, splitting the row
            // into two halves of eight.
            if (j != 8){       
                out = out + " " + l + r;
             }
            else{
                out = out + "     " + l + r;
            }
        }
        // The row counter in hex plus a trailing "0" equals the byte offset in hex: row 0 gives
        // "00", row 1 gives "10" and row 10 gives "A0".
        offsetString = new StringBuffer().append(Integer.toHexString(offset).toUpperCase()).append("0").toString();
        if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo("MDSSServlet", "dumpBytes",
                    new StringBuffer().append("MobileServices.doPostWbxml(")
                            .append(client).append(") ")
                               .append(text).append(" ")
                               .append(offsetString).append(" ")
                               .append(out.toString()).toString());
       
        offset++;
     }
    // The final partial row uses the same layout and continues the offset label from the last full
    // row.
    int remainder = bytes.length % 16;
    if (remainder != 0){
        startByte = noOfFullRows*16;
        out = "";
        for(int i = 0; i < remainder; i++){
            left4Bits = ((bytes[i+startByte]<<24)>>>28);
            l = Integer.toHexString(left4Bits).toUpperCase();
            right4Bits = ((bytes[i+startByte]<<28)>>>28);
            r = Integer.toHexString(right4Bits).toUpperCase();
            if (i != 8) {       
                out = out + " " + l + r;
            }
            else{
                out = out + "     " + l + r;
            }
        }
        offsetString =  new StringBuffer()
        	.append(Integer.toHexString(offset).toUpperCase()).append("0").toString();
        if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo("MDSSServlet", "dumpBytes",
                    new StringBuffer ().append("MobileServices.doPostWbxml(")
                            .append(client).append(") ")
                               .append(text).append(" ")
                               .append(offsetString).append(" ")
                               .append(out.toString()).toString());
        
        offset++;
     }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "dumpBytes",
                           null);
}
/**
 * Encrypts reply bytes at the request's EN level. ENCRYPT_NONE returns the same array unchanged.
 * The three DES levels derive the key from the adapter secret exactly as phase 1 decryption does
 * and pass it to desEncrypt. Any other level leaves rawKey null, and the derivation throws.
 */
private byte[] encrypt(DoPostInfo info, byte[] cleartext) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "encrypt",
                                new Object[]{info.getQueryString()});
    byte[] outputData = null;
    if (info.getEncryptionLevel() == Security.ENCRYPT_NONE)
    {
        outputData = cleartext;
    }
    else
    {
        // Create the encryption key.
        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        long iteration = 1;
        byte[] salt = null;
        byte[] passphrase = getSecret(info.getDeviceType(),
                                      info.getDeviceId(),
                                      info.getUser()).getBytes();
        byte[] rawKey = null;
        byte[] encryptKey = null;
        if (info.getEncryptionLevel() == Security.ENCRYPT_DES)
            rawKey = new byte[8];
        else if (info.getEncryptionLevel() == Security.ENCRYPT_DES2)
            rawKey = new byte[16];
        else if (info.getEncryptionLevel() == Security.ENCRYPT_DES3)
            rawKey = new byte[24];
        // Windows clients of 7.2 GA or lower use the
        // level-specific key generation.
        if(info.getbV72GAorLower() && isWinDevice(info.getDeviceType()))
        {
            Security.genDESKey(info.getEncryptionLevel(),
                                   passphrase,
                                   passphrase.length,
                                   salt,
                                   0,
                                   iteration,
                                   rawKey.length,
                                   rawKey,
                                   iv);
        }else{
                Security.genDESKey(passphrase,
                       passphrase.length,
                       salt,
                       0,
                       iteration,
                       rawKey.length,
                       rawKey,
                       iv);
        }
        // For 56 bit des key, the 8 byte key is used as is.
        if (info.getEncryptionLevel() == Security.ENCRYPT_DES)
            encryptKey = rawKey;
        // For 112 bit des key, the first 16 bytes of the key
        // are used, and then the first 8 bytes are duplicated
        // for a total of 24 bytes.
        else if (info.getEncryptionLevel() == Security.ENCRYPT_DES2)
        {
            // As in phase 1, a DES2 key is stretched to 24 bytes, so desEncrypt receives the same
            // key desDecrypt used for this client.
            encryptKey = new byte[24];
            System.arraycopy(rawKey, 0, encryptKey, 0, 16);
            System.arraycopy(rawKey, 0, encryptKey, 16, 8);
        }
            // For 168 bit des key, all of the 24 bytes are used.
        else if (info.getEncryptionLevel() == Security.ENCRYPT_DES3)
            encryptKey = rawKey;

        // desEncrypt receives the whole cleartext, whereas decryption trims the input to whole
        // 8-byte blocks before calling desDecrypt.
        outputData = Security.desEncrypt(encryptKey, cleartext);
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "encrypt",
                               new Object[]{outputData});

    return outputData;
}
/**
 * Converts a DOM to WBXML bytes.
 * @param dom Document
 * @param clientSession ClientSession giving the character set
 * @return byte[]
 */
final static byte[] flattenDOM(Document dom, ClientSession clientSession)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "flattenDOM",
                          new Object[]{clientSession.getClient(),
                                       clientSession.getSessionStr()});

    byte[] result = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    PrintWriter out = new PrintWriter(baos);

    try
    {
        DOM_to_WBXML generator = new DOM_to_WBXML();
        OutputStream wbxml_out = baos;
        // The WBXML encoding uses the character set recorded on the session when its first message
        // was processed.
        generator.write(dom, wbxml_out,clientSession.getCharSet());
        baos.toByteArray();
        result = baos.toByteArray();
    }
    catch (Exception e)
    {
       // Errors are logged and the method returns null; putMsgSet turns a null result into an
       // exception.
       LogErrorMgr.logError(1, 1, null, null, null, e);
    }

    DSYUtilities.tracePerformance("com.ibm.mobileservices.MDSSServlet.flatten DOM",
                               new Object[]{"flatten DOM exit"});
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "flattenDOM",
                         new Object[]{result});
    return result;
}
/**
 * Flushes and removes all client sessions of the subscription.
 */
public final  void flushAllClientSessions(ClientSubscription cSub)
                                          throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "flushAllClientSessions",
                                new Object[]{cSub, allClientSessions_,
                                                    allClientSessions_.
                                                    getAllClientSessionsProp()});
    // The whole loop holds the subscription's monitor, the same one doPostPreprocessRequest and
    // doPostPhase3 hold while they change this subscription.
    synchronized(cSub)
    {
    Vector csVect = cSub.getClientSessionsVect();
    ClientSession cs = null;

    for (int i = 0; i < csVect.size(); i++)
    {
       cs = (ClientSession)csVect.elementAt(i);
       // For each session visited, its stored and in-memory input is flushed, its adapter object
       // is cleared through dereferenceAdapterObjectMembers and stored back, and then the session
       // leaves both the registry and the subscription.
       flushIn(cs);
       Object adapterObject = cs.getAdapterObject();
       dereferenceAdapterObjectMembers(adapterObject);
       cs.setAdapterObject(adapterObject);
       adapterObject = null;

        allClientSessions_.remove(cs);
        cSub.remove(cs);
       }
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "flushAllClientSessions",
                               new Object[]{allClientSessions_, 
                                            cSub.getClientSessionsVect(),
                                            allClientSessions_.
                                            getAllClientSessionsProp()});
}
/**
 * Flushes and removes the other sessions of the same client and
 * subscription id as the given session.
 * @param cSub ClientSubscription
 * @param inCs ClientSession that is kept
 */
public final void flushAllClientSessionsExceptThisClientSession(ClientSubscription cSub, 
                                                                ClientSession inCs)
                                                                throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "flushAllClientSessionsExceptThisCLientSession",
                                new Object[]{cSub, allClientSessions_,
                                             cSub.getClientSessionsVect(),
                                             allClientSessions_.getAllClientSessionsProp()});

    synchronized(cSub)
    {
        // Scans every session in the registry, not only those of the subscription; a session
        // matches when it is a different object with the same client key and an equal, non-null
        // subscription id.
        AllClientSessionsEnumerator en =
          new AllClientSessionsEnumerator(allClientSessions_);

        while (en.hasMoreElements())
        {
           ClientSession cs = (ClientSession)en.nextElement();

                // The identity test keeps inCs itself, while any other session object for the same
                // client and subscription id is flushed.
                if (cs != inCs && cs.getClient().equals(inCs.getClient()) &&
                    cs.getSubscriptionId() != null && cs.getSubscriptionId().equals(inCs.getSubscriptionId()))
            {
                flushIn(cs);
                Object adapterObject = cs.getAdapterObject();
                dereferenceAdapterObjectMembers(adapterObject);
                cs.setAdapterObject(adapterObject);
                adapterObject = null;

                    allClientSessions_.remove(cs);
                    cSub.remove(cs);
           }
        }
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "flushAllClientSessionsExceptThisClientSession",
                               new Object[]{allClientSessions_,
                                            cSub.getClientSessionsVect(),
                                            allClientSessions_.getAllClientSessionsProp()});
}
    /**
     * flushIn flushes the input messages of the session in the message store.
     * @param clientSession ClientSession
     */
    public final void flushIn(ClientSession clientSession)
            throws MessageStoreException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                    "MDSSServlet",
                    "flushIn",
                    new Object[]{clientSession,
                                 new Integer(clientSession.getSession()), 
                                 clientSession.getInputBytesVect(),
                                 clientSession.getClient()});
        DSYUtilities.tracePerformance("MDSSServlet.flushIn", new Object[] { "flushIn entry -remove input msgs" });
        // Stored input is removed first; then the session's in-memory input lists are cleared.
        messageStoreImpl_.flushIn(clientSession.getInputDOMsVect(), 
        						  clientSession.getAdapterName(),
        						  clientSession.getDeviceName(),
        						  clientSession.getDeviceId(),
        						  clientSession.getSession());
        clientSession.flushInput();
        DSYUtilities.tracePerformance("MDSSServlet.flushIn", new Object[] { "flushIn exit" });
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("MDSSServlet", "flushIn", null);
    }
/**
 * Flushes the input of the sessions in the same subscription whose session
 * number is lower than the one of the argument.
 * @param clientSession ClientSession
 */
public final void flushInForLowerThanSessionNumber(ClientSession clientSession)
                                        throws Exception
{
    if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                    "MDSSServlet",
                    "flushInForLowerThanSessionNumber",
                    new Object[]{clientSession.getClient(),
                                 clientSession.getSessionStr()});

    ClientSession thisCs;
    // Enumerates the sessions of the same subscription: with the argument at session 5, sessions 3
    // and 4 are flushed while 5 and 6 are kept.
    AllClientSessionsForSubscriptionEnumerator en =
                            getClientSessionsInSubscription(clientSession);

    while (en.hasMoreElements())
    {
        thisCs = (ClientSession)en.nextElement();
        // Only the input side is flushed; the sessions stay registered and keep their output.
        if (thisCs.getSession() < clientSession.getSession())
        {
           flushIn(thisCs);
        }
    }
    
    DSYUtilities.tracePerformance("MDSSServlet.flushIn",
                              new Object[]{"flushIn exit"});
    if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("MDSSServlet",
                                   "flushInForLowerThanSessionNumber", null);
}
    /**
	 * flushOut flushes the output messages of the client session in the message store.
     * @param client String
     */
    public final void flushOut(String client,
                               int session, 
                               boolean deleteMessages,
                               boolean deleteQueue,
                               boolean deleteClientSession)
    throws Exception
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                    "MDSSServlet",
                    "flushOut", new Object[]{client,new Integer(session), new Boolean(deleteMessages),
                                             new Boolean(deleteQueue), client});
        
        // When no session is registered for the client and session number, the call does nothing.
        ClientSession clientSession = allClientSessions_.get(client, session);
        
        if (clientSession != null)
        {
            // A version 0 store addresses the messages by the session's output queue name and
            // client; any other version addresses them by device, subscription id and session,
            // with the last two store flags false.
            if (messageStoreVersion_ == 0)
                messageStoreImpl_.flushOut(clientSession.getAdapterName(),
										   session,
										   clientSession.getOutputQueueName(), 
										   clientSession.getClient(),
										   deleteMessages, deleteQueue);
            else
		    messageStoreImpl_.flushOut(clientSession.getAdapterName(),
    								   clientSession.getDeviceName(),
    								   clientSession.getDeviceId(), 
    								   clientSession.getSubscriptionId(),
    								   session,
    								   deleteMessages, deleteQueue, false, false);
            
			if (deleteClientSession)
			{
				// Removal holds the registry monitor, the same one processBytes holds while it
				// looks up or creates sessions.
				synchronized(allClientSessions_)
				{
					allClientSessions_.remove(client, session);
				}
			}
       }
        
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("MDSSServlet",
								   "flushOut",
								   new Object[] {client});
	}
/**
 * Returns an adapter servlet.
 * @param qmName Name of the queue manager associated with the adapter.
 * @return The adapter servlet, or null.
 */
public final static MDSSServlet getAdapter(String qmName)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "getAdapter", 
                          new Object[]{qmName});

    MDSSServlet result = null;

    // The linear scan compares each key with equals, so the result is the same as a direct lookup
    // by qmName, or null when the name is absent.
    Enumeration enQmProps = adapterProps_.keys();
    String tempKey;
    while (enQmProps.hasMoreElements())
    {
        tempKey = (String)enQmProps.nextElement();
        if (tempKey.equals(qmName))
        {
            result =  (MDSSServlet)adapterProps_.get(tempKey);
            break;
        }
    }
        
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "getAdapter", 
                          new Object[]{result});

    return result;
}
/**
 * Returns the adapter ID.
 * @return The adapter ID.
 */
public abstract int getAdapterId();
/**
 * Returns the adapter name.
 * @return The adapter name.
 */
public abstract String getAdapterName();
/**
 * Returns the list of all client sessions.
 * @return The list of all client sessions.
 */
public final AllClientSessions getAllClientSessions()
{
    if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry("MDSSServlet",
                                    "getAllClientSessions", null);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getAllClientSessions",
                               new Object[]{allClientSessions_});

    // The live registry object is returned, not a copy, so callers see and change the servlet's
    // own session state.
    return allClientSessions_;
}
/**
 * Returns the live subscription registry, not a copy; only the entry is traced.
 */
public final AllClientSubscriptions getAllClientSubscriptions()
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getAllClientSubscriptions",
                                new Object[]{allClientSubscriptions_});

    return allClientSubscriptions_;
}
/**
 * Delegates to the store's one-argument getAllInputMsgs for the adapter name.
 */
public final void getAllInputMsgs(String adapterName)
                                         throws MessageStoreException
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getAllInputMsgs",
                                new Object[]{adapterName});
    messageStoreImpl_.getAllInputMsgs(adapterName);
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "getAllInputMsgs", null);
}
/**
 * Looks up a registered session by client key and session number; returns null when none is
 * registered.
 */
public final ClientSession getClientSession(String client, int session)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getClientSession",
                                new Object[]{client, new Integer(session)});

    ClientSession cs = allClientSessions_.get(client, session);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getClientSession",
                               new Object[]{cs});

    return cs;
}
/**
 * Builds an enumerator over the sessions filed under this session's subscription name;
 * flushInForLowerThanSessionNumber uses it.
 */
public final AllClientSessionsForSubscriptionEnumerator
                    getClientSessionsInSubscription(ClientSession cs)
{
    if(DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getClientSessionsInSubscription",
                                null);
    AllClientSessionsForSubscriptionEnumerator result =
       new AllClientSessionsForSubscriptionEnumerator(allClientSubscriptions_,
                                                       cs.getSubscription());
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getClientSessionsInSubscription",
                               new Object[]{result});
    return result;
}
/**
 * Finds the subscription for the session's user and subscription name and links it to the session.
 * When none exists, a new one without a Client object is created and registered; only the
 * existing-subscription branch calls setClientSubscription on the session.
 */
public final ClientSubscription getClientSubscription(ClientSession cs)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                   "getClientSubscription", 
                   new Object[]{cs, cs.getUser()});

    ClientSubscription cSub = null;

    if (allClientSubscriptions_.exists(cs.getUser(), cs.getSubscription()))
    {
        cSub =
                    allClientSubscriptions_.get(
                    cs.getUser(),
                    cs.getSubscription());
        cs.setClientSubscription(cSub);
    }
    else
    {
        cSub = new ClientSubscription(cs.getDeviceName(), cs.getDeviceId(),
                                      cs.getSubscription(), cs.getUser());
        allClientSubscriptions_.add(cs.getUser(), cs.getSubscription(), cSub);
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getClientSubscription",
                               new Object[]{cSub});

    return cSub;
}
/**
 * Direct lookup by client name and target subscription; returns null when nothing is registered
 * and never creates an entry.
 */
public final ClientSubscription getClientSubscription(String clientName,
                                                        String target)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getClientSubscription", 
                                new Object[]{clientName, target});
    ClientSubscription result =
        allClientSubscriptions_.get(clientName, target);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getClientSubscription",
                               new Object[]{clientName, result});

    return result;
}
/**
 * Returns a new enumerator over every subscription in the registry.
 */
public final Enumeration getClientSubscriptions()
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getClientSubscriptions",
                                null);

    AllClientSubscriptionsEnumerator result =
        new  AllClientSubscriptionsEnumerator(allClientSubscriptions_);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getClientSubscriptions",
                               new Object[]{result});
    return result;
}
/**
 * Returns the device ID.
 * @param deviceName Name of the device.
 * @return The device ID.
 */
public abstract String getDeviceId(String deviceName);
/**
 * Returns the names of all the input queues.
 * @return The names of all the input queues.
 */
public abstract String[] getInputQueueNames();
public String getMessagesPath(){
return null;
}
public int getMessageStoreType()
{
    return messageStoreType_;
}
public int getMessageStoreVerson()
{
    return messageStoreVersion_;
}
/**
 * Returns a given phase 2 message from the output queue.
 * @param info The request information.
 * @param msgNo An int used to retrieve a given message.
 * @param adapterName The adapter name used in the message store.
 * @return The given phase 2 message.
 */
private byte[] getPhase2Message(DoPostInfo info, int msgNo, String adapterName)
                                             throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "getPhase2Message", 
                                new Object[]{info.getQueryString(),
                                             new Integer(msgNo),
                                             adapterName});

    int status = HttpServletResponse.SC_OK;
    byte[] cleartext = null;
    ClientSession cSess = null;

    // The session decides which of the two strategies below applies.
    cSess = allClientSessions_.get(info.getClient(),
                                   info.getSession());

    // When this server started the session's sync thread, the reply is awaited on the session's
    // semaphore. Otherwise, as after a server restart, it is read from the store or the session
    // cache after at most one fixed sleep.
    if (cSess != null && cSess.getThisServerStartedSyncThread())
    {
        // The sync thread of this server writes the replies; wait for it.
        if (msgNo > cSess.maxMsgNoReady_)
        {
            // The check, the adapter call and the wait all hold replySemaphore_, the monitor
            // putMsgSet holds while it caches a reply and calls notifyWaiters. A notification
            // therefore cannot fall between the check and the wait, which releases the monitor
            // while blocked.
            synchronized(cSess.replySemaphore_)
            {
                cSess.setSubscriptionId(info.getSubId());
                // The adapter is told about the request first and maxMsgNoReady_ is checked again
                // after it returns, so a reply produced during that call avoids the wait.
                phase2MessageArrived(cSess, msgNo);
                if (msgNo > cSess.maxMsgNoReady_)
                {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("MDSSServlet", "getPhase2Message",
                                     new StringBuffer().append("WaitState: msgNo=")
                                                .append(msgNo)
                                                .append(", maxMsgNoReady=")
                                                .append(cSess.maxMsgNoReady_)
                                                .append(", replyWaiters=")
                                                .append(cSess.replyWaiters_).toString());
                    // replyWaiters_ counts the threads in wait, letting notifyWaiters skip
                    // notifyAll when nobody waits. wait returns on notifyAll or after
                    // PHASE2_TIMEOUT_INTERVAL ms and is not repeated, so one early wake-up leads
                    // straight to the check below.
                    cSess.replyWaiters_++;
                    cSess.replySemaphore_.wait(PHASE2_TIMEOUT_INTERVAL);
                    cSess.replyWaiters_--;

                    if (msgNo > cSess.maxMsgNoReady_)
                    {
                        // Clients at or below CLIENT_7_2_1_ get 500 on a timeout; newer ones get
                        // 408.
                        if(info.getClientCodeLevel().lessThanOrEqualTo(CodeLevel.CLIENT_7_2_1_))
                           status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
                        else
                           status = HttpServletResponse.SC_REQUEST_TIMEOUT;
                        if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("MDSSServlet", "getPhase2Message",
                                new StringBuffer().append("Response message is NOT ready for the client after a timeout period of ")
                                           .append(PHASE2_TIMEOUT_INTERVAL / 1000)
                                           .append(" seconds").toString());
                    }
                    else
                    {
                        if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("MDSSServlet", 
                                           "getPhase2Message", "Response message is ready for the client");
                    }
                }
                else
                {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("MDSSServlet", 
                                              "getPhase2Message", "Response message is ready for the client");
                }
            }
        }

        if (status == HttpServletResponse.SC_OK)
        {
            try
            {
                // Reading the reply holds phase2Lock_, the lock putMsgSet holds while writing to
                // the store and doPostPhase3 holds while flushing.
                synchronized(cSess.phase2Lock_)
                {
                    // The in-memory reply cache is tried first; the store is read only on a miss,
                    // addressed by queue name for a version 0 store and by device and subscription
                    // otherwise.
                    cleartext = cSess.getReply(msgNo);
                    if (cleartext == null)
                    {
                        if (messageStoreVersion_ == 0)
                            cleartext = messageStoreImpl_.getOutMsg(adapterName, 
                                                                    cSess.getSession(),
                                                                    cSess.getOutputQueueName(),
                                                                    msgNo);
                        else
                            cleartext = messageStoreImpl_.getOutMsg(adapterName,
                                                cSess.getDeviceName(), cSess.getDeviceId(), 
                                                cSess.getSession(), cSess.getSubscriptionId(), msgNo);
                        if (cleartext == null) {
                            if (messageStoreVersion_ == 0)
                                throw new Exception("Cannot find reply message: adapterName=" +
                                    adapterName + ", sess=" + cSess.getSession() + ", qName=" +
                                    cSess.getOutputQueueName() + ", msgNo=" + msgNo);
                            else
                                throw new Exception("Cannot find reply message: adapterName=" +
                                    adapterName + ", devName=" + cSess.getDeviceName() + ", devId="+
                                    cSess.getDeviceId() + ", sess=" +
                                    cSess.getSession() + ", subId=" + cSess.getSubscriptionId()  +
                                    ", msgNo=" + msgNo);
                        }
                        // Only a reply read from the store is parsed to check last_message; when
                        // it is "true", the message number is recorded on the session and in info.
                        MdspMsg mdspMsg = new MdspMsg(cleartext);
                        String domLastMsg = mdspMsg.getDOMlast_message();
                        if (domLastMsg.equals("true")) 
                        {
                            cSess.setLastMessage(msgNo);
                            info.setLastMsgNo(msgNo);
                        }
                    }
                    else 
                    {
                        // For a cached reply, the last message number recorded on the session is
                        // copied into info.
                        info.setLastMsgNo(cSess.getLastMsgId());
                    }
                }
            }
            catch(Exception e)
            {
                status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
                DSYUtilities.traceException("MDSSServlet", "doPost", e);
                LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.doPost URL=", info.getQueryString()},
                        null,
                        "MobileServices.receivedDuplicateRequest", e);
                // Any failure while fetching the reply is logged and rethrown with the message
                // "Info Duplicate Request", which doPost answers with 496 instead of the 500 set
                // just above.
                throw new Exception("Info Duplicate Request");
            }
            // For a non-chunked request for message n with n above 1, message n-1 is deleted from
            // the store and the cached reply for n is dropped; a request for message 3 removes
            // stored message 2.
            if (!info.isTransferEncodingChunked())
            {
                synchronized(cSess.phase2Lock_)
                {
                    // Message 1 has no predecessor, so nothing is deleted when it is requested.
                    if (msgNo > 1)
                    {
                        if (messageStoreVersion_ == 0)
                            messageStoreImpl_.deleteOutMsg(cSess.getOutputQueueName(),
                                                           cSess.getSession(),
                                                           msgNo-1);
                        else
                            messageStoreImpl_.deleteOutMsg(adapterName, cSess.getDeviceName(), 
                                    cSess.getDeviceId(), cSess.getSession(), cSess.getSubscriptionId(), msgNo-1);
                        cSess.deleteReply(msgNo);
                        cSess.setReplyWrittenCal();
                    }
                }
            }
        }
    }
    else
    {
        // No sync thread of this server for the session (for example after
        // a server restart): look for the reply in the message store or the
        // session and wait once for it.
        cSess = allClientSessions_.get(info.getClient(),
                                       info.getSession());
        // Without a session the reply is read from the store by device type, device id, session
        // and SB subscription id.
        if (cSess == null)
        {
            cleartext = messageStoreImpl_.getOutMsg(adapterName, 
                                            info.getDeviceType(),
                                            info.getDeviceId(), 
                                            info.getSession(),
                                            info.getSubId(), 
                                            msgNo);
            if (cleartext != null && cleartext.length != 0)
            {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo("MDSSServlet", 
                                   "getPhase2Message", "Response message is ready for the client");
            }
            else
            {
                // Unlike the semaphore wait above, this sleep always lasts the full interval
                // before the single retry, holding the request thread the whole time.
                Thread.sleep(PHASE2_TIMEOUT_INTERVAL);
                cleartext = messageStoreImpl_.getOutMsg(adapterName, 
                                            info.getDeviceType(),
                                            info.getDeviceId(), 
                                            info.getSession(),
                                            info.getSubId(), 
                                            msgNo);
                if (cleartext == null || cleartext.length == 0)
                {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("MDSSServlet", 
                                       "getPhase2Message", new StringBuffer().append("Response message is NOT ready for the client after a timeout period of ")
                                       .append(PHASE2_TIMEOUT_INTERVAL / 1000)
                                       .append(" seconds").toString());
                    // In server environment 1 a fresh ClientSession is built; if the store still
                    // has no reply, restartSession replays the session's stored input through
                    // processBytes. The client still receives 500 or 408 for this request.
                    if (getServerEnvironment() == 1)
                    {
                        if (DSYUtilities.tracingInfo()) 
                            DSYUtilities.traceInfo("MDSSServlet", 
                                       "getPhase2Message", "Restarting session becuase of phase2 timeout");
                        cSess = new ClientSession(info.getDeviceType(),
                                                  info.getDeviceId(),
                                                  info.getSession(), 
                                                  info.getAdapterName(),
                                                  info.getUser());
                        cSess.setSubscriptionId(info.getSubId());
                        cSess.setCodeLevel(info.getClientCodeLevel());

                        if (!cSess.getThisServerStartedSyncThread())
                        {
                            cleartext = messageStoreImpl_.getOutMsg(adapterName, 
                                                                info.getDeviceType(),
                                                                info.getDeviceId(), 
                                                                info.getSession(),
                                                                info.getSubId(), 
                                                                msgNo);
                            if (cleartext == null || cleartext.length == 0)
                            {
                                synchronized(cSess)
                                {
                                    cSess.restartSession();
                                    restartSession(cSess,
                                                   info);
                                }
                            }
                        }
                    }
                    if(info.getClientCodeLevel().lessThanOrEqualTo(CodeLevel.CLIENT_7_2_1_))
                       status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
                    else
                       status = HttpServletResponse.SC_REQUEST_TIMEOUT;
                }
            }
        }
        else
        {
            // An existing session not started by this server is looked up in its reply cache, with
            // the same single sleep and retry as above.
            cleartext = cSess.getReply(msgNo);
            if (cleartext != null && cleartext.length != 0) 
            {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo("MDSSServlet",
                               "getPhase2Message", "Response message is ready for the client");
            }
            else
            {
                Thread.sleep(PHASE2_TIMEOUT_INTERVAL);
                cleartext = cSess.getReply(msgNo);
                if (cleartext == null || cleartext.length == 0)
                {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("MDSSServlet", 
                                           "getPhase2Message", new StringBuffer().append("Response message is NOT ready for the client after a timeout period of ")
                                           .append(PHASE2_TIMEOUT_INTERVAL / 1000)
                                           .append(" seconds").toString());
                    // isRestartSession limits the replay to once per session object, since
                    // cSess.restartSession is called on it before the replay.
                    if (getServerEnvironment() == 1 && !cSess.isRestartSession())
                    {
                        if (DSYUtilities.tracingInfo())
                            DSYUtilities.traceInfo("MDSSServlet",
                                           "getPhase2Message", "Restarting session becuase of phase2 timeout");
                        if (!cSess.getThisServerStartedSyncThread())
                        {    
                            cleartext = messageStoreImpl_.getOutMsg(adapterName, 
                                                                info.getDeviceType(),
                                                                info.getDeviceId(), 
                                                                info.getSession(),
                                                                info.getSubId(), 
                                                                msgNo);
                            if (cleartext == null || cleartext.length == 0)
                            {
                                synchronized(cSess)
                                {
                                    cSess.restartSession();
                                    restartSession(cSess,
                                                   info);
                                }
                            }
                        }
                    }
                    if(info.getClientCodeLevel().lessThanOrEqualTo(CodeLevel.CLIENT_7_2_1_))
                         status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
                    else
                         status = HttpServletResponse.SC_REQUEST_TIMEOUT;
                }
            }
        }
    }

    // The first reply of config session 1 triggers a cleanup: the adapter is flushed with flag
    // true, other sessions of the same client and subscription id are flushed, and the client's
    // session is set to 1.
    if (status == HttpServletResponse.SC_OK && info.getConfig() && msgNo == 1 &&
        info.getSession() == 1)
    {
        adapterFlush(info.getAdapterName(), 
                     info.getDeviceType(),
                     info.getDeviceId(), 
                     info.getUser(),
                     true);
        // When a session exists, info.getCSub must not be null, because
        // flushAllClientSessionsExceptThisClientSession locks on it.
        if (cSess != null)
            flushAllClientSessionsExceptThisClientSession(info.getCSub(), cSess);
        info.getClientObj().setSession(1);
    }

    info.setStatus(status);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "getPhase2Message",
                               new Object[]{new Integer(info.getStatus())});

    // Returns null on a timeout; callers check the status in info before using the result.
    return cleartext;
}
/**
 * Returns the queue manager name.
 * @return The queue manager name.
 */
public abstract String getQueueManagerName();
/**
 * Returns the remaining message queue numbers.
 * @param qName String
 * @param qmName String
 * @return The remaining message queue numbers.
 */
public final Vector getRemainingMsgNumbers(String qName, 
                                           String qmName) 
                                           throws MessageStoreException
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getRemainingMsgNumbers",
                                new Object[]{qName,
                                qmName});
    // Queue-based lookup of the remaining message numbers, delegated to the store without caching.
    Vector results = messageStoreImpl_.getRemainingMsgNumbers(qName,
                                                              qmName);
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "getRemainingMsgNumbers",
                               new Object[]{qName, results});

    return results;
}
/**
 * Lists the message numbers the store still holds for the adapter, device and subscription;
 * initMaxMsgNoReady takes the largest of them.
 */
public final Vector getRemainingMsgNumbers(String adapterName,
                                           String deviceType,
                                           String deviceName,
                                           String subscriptionId)
                                                   throws MessageStoreException
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "getRemainingMsgNumbers",
                new Object[]{adapterName, deviceType, deviceName,
                                                    subscriptionId});

    Vector results = messageStoreImpl_.getRemainingMsgNumbers(adapterName,
                                                              deviceType,
                                                              deviceName,
                                                              subscriptionId);

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                           "getRemainingMsgNumbers",
                           new Object[]{results});
    return results;
}
/**
 * Delegates to the store for the output messages it still holds for the adapter, device and
 * subscription.
 */
public Vector getRemainingOutputMsgs(String adapterName,
                                           String deviceType,
                                           String deviceName,
                                           String subscriptionId)
                                                   throws MessageStoreException
{
    return messageStoreImpl_.getRemainingOutputMsgs(adapterName,
                                                              deviceType,
                                                              deviceName,
                                                              subscriptionId);
}
public abstract String getReplyQueueName(String qName,
                                         int sess,
                                         String deviceId);
/**
 * Returns the adapter-specific secret password for authentication.
 * @param deviceType The device type.
 * @param deviceId The device ID.
 * @param clientName Name of the client.
 * @return The adapter-secret password for authentication.
 */
protected abstract String getSecret(String deviceType,
                                    String deviceId,
                                    String clientName);
/**
 * Returns the ServerEnvironment value read in init; getPhase2Message replays timed-out sessions
 * only when it is 1.
 */
public int getServerEnvironment()
{
    return serverEnvironment_;
}
    /**
     * Retrieves the subscription name from the subscription ID.
     * @param subscriptionId String A subscription ID
     * @param deviceType String A device type.
     * @param deviceId String A device ID.
     * @param user String A name of the user.
     * @return String A subscription name
     */
    protected abstract String getSubscriptionName(String subscriptionId,
                                                  String deviceType,
                                                  String deviceId,
                                                  String user);
/**
 * Returns the threshold for enabling the message trace.
 * @return The threshold for enabling trace.
 */
public abstract int getTraceThreshold();
/**
 * Returns the user of a given device.
 * @param deviceType The device type.
 * @param deviceId The device ID.
 * @return The user of a given device.
 */
public abstract String getUser(String deviceType, String deviceId);
/**
 * Reads the server properties, verifies the control database, sets up the
 * message store and starts the adapter initialization and recovery in a
 * background thread.
 * @param servletConfig ServletConfig See servlet.ServletConfig.
 * @exception ServletException The servlet exception.
 */
public final void init(ServletConfig servletConfig) throws ServletException
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "init",
                                new Object[]{servletConfig});

     try
        {
          // Raised for the whole run of init and cleared only after the background thread has been
          // started.
          init_ = true;
          // When the DSYIdflt properties exist, they supply the version, the control-database
          // credentials, the message store settings and the WPS flag; otherwise init fails unless
          // isDSYIdfltRequired returns false.
          DSYIdfltProperties dsyprop = DSYIdfltProperties.getSingleInstance();
          if (dsyprop != null)
          {
            version_  = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                                                          "DSYVersion", "0");
            release_  = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                                                          "DSYRelease", "0");
            modification_ = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                                                          "DSYModification", "0");
            suffix_ = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt", 
                                                          "DSYVRMSuffix", "");
            // With modification "0" the full version is V.R.0; only an empty modification string
            // drops the third part.
            if(!modification_.equals(""))
                fullVersion_ = new StringBuffer().append(version_).append(".")
                        .append(release_).append(".")
                        .append(modification_).toString();
              else
                fullVersion_ = new StringBuffer().append(version_).append(".")
                        .append(release_).toString(); 
                
                String buildDate = DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt",
                                                          "DSYBuildDate", "");
              
                // All three version parts must be integers; a non-numeric value throws
                // NumberFormatException, which the outer catch turns into "Init Failure.".
                codeLevel_ = CodeLevel.getInstance(Integer.parseInt(version_),
                                                   Integer.parseInt(release_),
                                                   Integer.parseInt(modification_),
                                                   suffix_);
                // The startup trace joins the full version and the build date with no separator
                // between them.
                TraceMgr.trace(9, 
                                new StringBuffer()
			.append("MobileServices.IBM DB2 Everyplace SyncServer ")
                               .append(fullVersion_)
	                           .append(buildDate).toString()
	                           , null);
            
            String tUser  = dsyprop.getString("SSDB2.Userid","");
            String tPw    = dsyprop.getString("SSDB2.Password","");
            
            // The control database must accept the SSDB2 credentials and report a level compatible
            // with this version, release and modification; otherwise the message is logged to the
            // database and init fails with a ServletException.
            if (!DsyctldbLevelVerification.checkConnect( tUser, tPw))
            {
                DSYDatabase.getSingleInstance()
                            .log(Messages.DSYG003E, 
                                 new String[] {"DSYCTLDB"});
                throw new ServletException("Unable to connect to DSYCTLDB.");
            }
                
            if (!DsyctldbLevelVerification.verify(tUser, tPw, 
                                                  version_, 
                                                  release_, 
                                                  modification_))
            {
             DSYDatabase.getSingleInstance()
                           .log(Messages.DSYG010E, 
                                new String[] {fullVersion_});
                throw new ServletException("Incompatible DSYCTLDB level.");                     
        }
            messagesPath_ = new StringBuffer().append(dsyprop.getString("DSYINSTDIR"))
                                                        .append(File.separator)
                                                        .append("Server").append(File.separator).toString(); 
        String messageStoreTypeStr = null;
        String messageStoreVersionStr = null;
        String serverEnvironmentStr = null;
        // Absent properties keep the field defaults, 0 for all three; a non-numeric value is
        // traced, logged together with all three raw values and rethrown, ending init.
        try {
            messageStoreTypeStr = dsyprop.getString("MessageStoreType");
            if (messageStoreTypeStr != null)
                messageStoreType_ = Integer.parseInt(messageStoreTypeStr);

            messageStoreVersionStr = 
                dsyprop.getString("MessageStoreVersion");
            if (messageStoreVersionStr != null)
                messageStoreVersion_ = Integer.parseInt(messageStoreVersionStr);
            
            serverEnvironmentStr = dsyprop.getString("ServerEnvironment");
            if (serverEnvironmentStr != null)
                serverEnvironment_ = Integer.parseInt(serverEnvironmentStr);
        }
        catch (NumberFormatException nfe) {
            DSYUtilities.traceException("MDSSServlet", "init", nfe);
            DSYUtilities.traceError("MDSSServlet", "init",
                                    new StringBuffer().append("One of the following properties is invalid (null is valid): MessageStoreType=")
                                               .append(messageStoreTypeStr)
                                               .append(", MessageStoreVersion=")
                                                    .append(messageStoreVersionStr)
                                               .append(", ServerEnvironment=")
                                               .append(serverEnvironmentStr).toString());
            LogErrorMgr.logError(1, 1,
                         new Object[]{ 
                "One of the following properties in DSYIdflt.properties is invalid (null is valid)",
                new StringBuffer().append("MessageStoreType=")
                                           .append(messageStoreTypeStr).toString(),
                new StringBuffer().append("MessageStoreVersion=")
                                                    .append(messageStoreVersionStr).toString(),
                new StringBuffer().append("ServerEnvironment=")
                                                     .append(serverEnvironmentStr).toString()
                                      },
                "MobileServices.exception", null, nfe);
            
            throw nfe;
        }
      } else if (isDSYIdfltRequired()) {
                // Only subclasses that return true from isDSYIdfltRequired, the default, fail here
                // when the DSYIdflt properties are missing.
                ServletException se =
                        new ServletException("DSYIdflt.properties not found.");
                LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.init DSYIdflt.properties not found"},
                        "MobileServices.exception", null, se);
                throw se;
      }
      // Server information is handed to the event handler before the thread pool and the store
      // exist; a failure there is only logged.
      setupSSE();
        	   DSYGdfltProperties dsypropG = DSYGdfltProperties.getSingleInstance();
                   String threadPoolCountStr = null;
                   String p2TimeoutIntervalStr = null;
                   if (dsypropG != null)
                {
                try {
                    threadPoolCountStr = dsypropG.getString("ThreadPoolCount");
                    if (threadPoolCountStr != null)
                        threadPoolCount_ = Integer.parseInt(threadPoolCountStr);

                    p2TimeoutIntervalStr = 
                                DSYPropertiesInstance.getSingleInstance().getString("DSYGdflt", "Server.ResponseTimeout");
                    // Server.ResponseTimeout is given in seconds: a value of 90 gives a 90000 ms
                    // phase 2 timeout.
                    if (p2TimeoutIntervalStr != null)
                        PHASE2_TIMEOUT_INTERVAL = Integer.parseInt(p2TimeoutIntervalStr) * 1000;
                }
                catch (NumberFormatException nfe) {
                    DSYUtilities.traceException("MDSSServlet", "init", nfe);
                    DSYUtilities.traceError("MDSSServlet", "init",
                                            new StringBuffer().append("One of the following properties is invalid (null is valid): ThreadPoolCount=")
                                                       .append(threadPoolCountStr)
                                                       .append(", Server.ResponseTimeout=")
                                                    .append(p2TimeoutIntervalStr).toString());
                    LogErrorMgr.logError(1, 1,
                                 new Object[]{ 
                        "One of the following properties in DSYGdflt.properties is invalid (null is valid)",
                        new StringBuffer().append("ThreadPoolCount=")
                                                   .append(threadPoolCountStr).toString(),
                        new StringBuffer().append("ServerResponseTimeout=")
                                                            .append(p2TimeoutIntervalStr).toString()
                                              },
                        "MobileServices.exception", null, nfe);
                    
                    throw nfe;
                }
                boolean persistNonceInfo = false;
            }
                   // The pool is static, so each init replaces the pool shared by all instances,
                   // sized by the property read above or the default of 20.
                   threadPool_ = new ThreadPool(threadPoolCount_);
                   String wpsValue = dsyprop.getString("WPS", "0");
                if (wpsValue.equals("1")) {
                    wps_ = true;
                    System.out.println("Running in the WPS environment");
                }
                // The adapter's choice is read once here and cached for every request.
                isClientAuthenticate_ = isAuthenticateClientMD5();
                TraceMgr.tracePerformance("MDSSServlet.init",
                new Object[]{"init entry"});
              // With license checking enabled, an invalid license stops init before super.init
              // runs.
              if (isEnableLicenseMgr())
              {
                  LicenseMgr tLicense = new LicenseMgr();
                  if (!tLicense.isValid())
                  {
                    ServletException se = new ServletException("Invalid SyncServer License.");
                    LogErrorMgr.logError(1, 1,
                            new Object[] {"MDSSServlet.init Invalid SyncServer License"},
                            "MobileServices.exception", null, se);
                    throw se;
              }
          }

              // super.init stores the ServletConfig for getServletConfig; it runs only after every
              // property, database and license check has passed.
              super.init(servletConfig);
  
    // Start the task scheduler.
    TaskScheduler.load();

    // Setup the MessageStore object.
    switch (messageStoreType_)
    {
      // For the RDB adapter the DB2 store is initialised under the three names RDB, Config and
      // File; other adapters initialise only their own name.
      case 1:
      {
          messageStoreImpl_ = new DB2();
          String adapterName = getAdapterName();
          DB2 db2Store = (DB2)messageStoreImpl_;
          if (!adapterName.equalsIgnoreCase("RDB"))
          {
            db2Store.init(getAdapterName());
          }
          else
          {
            db2Store.init("RDB");
            db2Store.init("Config");
            db2Store.init("File");
          }
        break;
      }
    
      case 0:
      default:
        // LocalFile receives the adapter name and the input queue names at construction.
        messageStoreImpl_ = new LocalFile(getAdapterName(), getInputQueueNames());
        break;
    }
     // Adapter startup runs off the servlet init thread, so init returns before adapterInit and
     // recover finish; errors there are only logged and do not fail init.
     class BackgroundInitializer implements Runnable
     {
         public void run()
         {
             try
             {
                 adapterInit();
                 // recover replays stored input only in server environment 0, and only after
                 // adapterInit has returned normally.
                 if (serverEnvironment_ == 0) recover();
             }
             catch (Exception e)
             {
                 LogErrorMgr.logError(1, 1, new Object[]{"MDSSServlet.init"}, "MobileServices.exception", null, e);
             }
         }
     }
          
     BackgroundInitializer bi = new BackgroundInitializer();
     Thread adapterInitThread = new Thread(bi);
     adapterInitThread.start();
     
     // As in doGet, a local formatter is used; the load time shown by doGet is stamped only after
     // everything above has succeeded.
     SimpleDateFormat sdf_ = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SS zzz");
     sdf_.setTimeZone(TimeZone.getDefault());
     loadTime_ = sdf_.format(new java.util.Date());
     TraceMgr.tracePerformance("MDSSServlet.init", new Object[]{"init exit"});
     init_ = false;
     }
     catch (ServletException se)
     {
        // Configuration errors are printed to standard output, logged and rethrown unchanged to
        // the container.
        System.out.println(new StringBuffer().append("init ").append(se.toString()).toString());
        LogErrorMgr.logError(1, 1,
                        new Object[]{
                        "MDSSServlet.init Exception"
                        },
                        "MobileServices.exception",
                        null, se);
       throw se;
     }
    catch (Exception e)
    {
        // Any other exception, such as a NumberFormatException from the properties, is wrapped in
        // a ServletException with the message "Init Failure."; its own text is printed to standard
        // output.
        System.out.println(new StringBuffer().append("init ").append(e.toString()).toString());
        ServletException se = new ServletException("Init Failure.");
        LogErrorMgr.logError(1, 1,
                        new Object[]{
                        "MDSSServlet.init Exception"
                        },
                        "MobileServices.exception",
                        null, se);
       throw se;             
    }
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "init", null);
}
/**
 * Returns the largest message number the store still holds for the adapter, device and
 * subscription, or 0 when none remain or the store fails; remaining numbers 3, 7 and 5 give 7.
 */
public final int initMaxMsgNoReady(String adapterName, 
                                     String deviceName,
                                     String deviceId,
                                     String subscriptionId)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "initMaxMsgNoReady", new Object[] {adapterName,
                                                               deviceName,
                                                               deviceId,
                                                               subscriptionId});

    Vector msgNos = new Vector();

    try
    {
        msgNos = getRemainingMsgNumbers(adapterName, deviceName, 
                                        deviceId, subscriptionId);
    }
    catch (MessageStoreException mse)
    {
        // A store failure is logged and the empty vector leaves the result at 0.
        LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.initMaxMsgNoReady"},
                        "MobileServices.exception", null, mse);
    }

    int temp;
    int result = 0;
    for (int i = 0; i < msgNos.size(); i++)
    {
        temp = ((Integer)msgNos.elementAt(i)).intValue();
        if (temp > result)
            result = temp;
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "initMaxMsgNoReady", 
                               new Object[] {new Integer(result)});

    return result;
}
/**
 * The result is cached in isClientAuthenticate_ during init.
 */
protected abstract boolean isAuthenticateClientMD5();
/**
 * Consulted by preprocessing for the first config message of an obsolete session; true lets the
 * request flush and restart instead of being rejected as a duplicate.
 */
public abstract boolean isDeviceReset(String deviceType, 
                                      String deviceId,
                                      String user);
protected abstract boolean isDownloadUserKey();
/**
 * The default requires the DSYIdflt properties; an override returning false lets init continue
 * without them.
 */
public boolean isDSYIdfltRequired() { return true; }
/**
 * When true, init builds a LicenseMgr and fails if it reports an invalid license.
 */
protected abstract boolean isEnableLicenseMgr();
    /**
     * Returns true for the Windows device types.
     * @return true if the device is in Windows platform
     */
    private static final boolean isWinDevice(String deviceName)
    {
        // Device types "2", "7" and "9" return true; a null device type throws
        // NullPointerException.
        if(deviceName.equals("2") ||
            deviceName.equals("7") ||
        	deviceName.equals("9"))

            return true;
        else
            return false;
}
public boolean isWPS() {
        return wps_;
}
/**
 * Called by phase 3 when the request carries L3=Y, with the device type, device id and session
 * number.
 */
public abstract void lastPhase3MessageArrived(String devname, String devId, 
                                           int sess);
    /**
     * Runs a phase 7 request against the RDB adapter.
     * @param
     *            args Arguments
     */
    public static void main(String[] args) {
        // Runs the RDb adapter's phase 7 handler outside a servlet container with a hand-built
        // DoPostInfo and prints the returned ID or the exception.
        try {
            DoPostInfo info = new DoPostInfo();
            info.setUser("user1");
            info.setDeviceType("1");
            info.setClientVersion("7.2.1");
            
            RDb rdb = new RDb();
            String id =  rdb.phase7MessageArrived(info);
            System.out.println(new StringBuffer().append("id=")
			.append(id).toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        
    }
/**
 * Initialization hook for a request; only traces.
 * @param request HttpServletRequest
 * @exception ServletException
 */
private final void mdssInit(HttpServletRequest request)
                     throws ServletException
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "mdssInit",
                                new Object[]{request});

    DSYUtilities.tracePerformance("MDSSServlet.mdssInit",
                              new Object[]{"mdssInit entry"});

    DSYUtilities.tracePerformance("MDSSServlet.mdssInit",
                              new Object[]{"mdssInit exit"});

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "mdssInit", null);
}
/**
 * Called by putMsgSet after each reply message has been stored and waiters woken, with the message
 * number just written.
 */
public abstract void msgNumberWrittenInPutMsgSet(ClientSession clientSession, 
                                                 int msgNo);

/**
 * Raises maxMsgNoReady_ by one per call, without reading msgNo, and wakes phase 2 requests blocked
 * on replySemaphore_ when replyWaiters_ is positive. The caller must hold replySemaphore_, since
 * notifyAll throws IllegalMonitorStateException otherwise; both calls in putMsgSet do.
 */
void notifyWaiters(ClientSession clientSession, int msgNo) 
{

// Each call counts one more ready reply: with replies put in order 1, 2 and 3 the counter reaches
// 3, and a waiter for message 3 finds its check satisfied.
clientSession.maxMsgNoReady_++;

if (clientSession.replyWaiters_ > 0)
{
   if (DSYUtilities.tracingInfo())
       DSYUtilities.traceInfo("MDSSServlet", 
                              "doPostPhase2",
        new StringBuffer().append("MobileServices.putMsgNotifyStates - maxMsgNoReady=")
                               .append(clientSession.maxMsgNoReady_)
                               .append(", replyWaiters=")
                               .append(clientSession.replyWaiters_).toString());
   clientSession.replySemaphore_.notifyAll();
}
// The reply-written time is updated whether or not anyone was waiting.
clientSession.setReplyWrittenCal();

}
/**
 * Called inside processBytes while the session's monitor is held, after the adapter accepted the
 * message, with the message number and whether this is the first subscription in the sync.
 */
public abstract void phase1MessageArrived(ClientSession clientSession,
                                          int messageId, boolean firstSubInSync);
/**
 * Its return value becomes processBytes' status; only 200 lets phase1MessageArrived run and a sync
 * thread start.
 */
public abstract int phase1MessageArrivedBeforeHttpReply
                                                (ClientSession clientSession, 
                                                 boolean firstSubInSync, int mNo);
/**
 * Called for sessions with complete input by recover's final pass and by restart.
 */
public abstract void phase1MessageSetArrived(ClientSession clientSession);
/**
 * Called by getPhase2Message while replySemaphore_ is held, before the reply number is checked
 * again.
 */
public abstract void phase2MessageArrived(ClientSession clientSession,
                                          int msgNo);
/**
 * Called for each phase 3 request that has a registered session, before that session's output is
 * flushed.
 */
public abstract void phase3MessageArrived(String clientName, int sess);
/**
 * Supplies the phase 6 reply cleartext, which doPostPhase6 encrypts and writes.
 */
public abstract byte[] phase6MessageArrived(DoPostInfo info)throws Exception;
/**
 * Supplies the device ID that doPostPhase7 returns in the MDSS_DEVICEID header.
 */
public abstract String phase7MessageArrived(DoPostInfo info)throws Exception;
/**
 * Replays every stored input message of an adapter's queue through processBytes after a restart.
 * Messages are parsed by convertToMdspMsg, which drops every message of a device that has an
 * unparsable one; each survivor is fed with forConfig false and the given flag for
 * phase1MessageSetArrived. The first failure is logged and rethrown, stopping the replay.
 */
private final void processAllInputMessages(boolean callPhase1MessageSetArrived,
                                            String adapterName, String qName)
                                            throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "processAllInputMessages", 
                                new Object[]{new Boolean(callPhase1MessageSetArrived),
                                             adapterName});
    
    Vector allInputMsgVect = messageStoreImpl_.getAllInputMsgs(adapterName, qName);
    Vector allMdspMsgs = convertToMdspMsg(allInputMsgVect);
    
    for(int j=0; j<allMdspMsgs.size(); j++)
    {
        SyncMsg syncMsg = (SyncMsg)allMdspMsgs.elementAt(j);
            byte[] msgBytes = syncMsg.getMsgBytes();
        try
        {
            DoPostInfo info = new DoPostInfo();
            
            // The config flag comes from the message's target adapter, and the session and message
            // number from the message body.
            if(syncMsg.getDOMTargetAdapter().equals("ConfigAdapter"))
                    info.setConfig(false);
            else
                info.setConfig(true);
            
            info.setSession(Integer.parseInt(syncMsg.getDOMSession()));
            info.setMsgNo(Integer.parseInt(syncMsg.getDOMmessage_id()));
            processBytes(msgBytes, syncMsg,
                         false, 
                             adapterName.toUpperCase(),
                         callPhase1MessageSetArrived,
                             syncMsg.getDOMFirstSubscriptionInSync(), -1,
                                 info);
            }
        catch(Exception e)
        {
            LogErrorMgr.logError(1, 1, new Object[]{"MDSSServlet.processOneInputMsgFile"}, "MobileServices.exception", null, e);
            throw e;
        }
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "processAllInputMessages",
                               null);
}
// Parses the input messages; all messages of a device with an unparsable
// message are dropped.
private Vector convertToMdspMsg(Vector allInputMsgVect)
{
    Vector allMdspMsgs = new Vector();
    Vector invalidDevices = new Vector();
    
    for(int i=0; i<allInputMsgVect.size(); i++)
    {
        InputMsg inputMsg = (InputMsg)allInputMsgVect.elementAt(i);
        
        String deviceId = inputMsg.getDeviceId();
        byte[] msgBytes = inputMsg.getMsgBytes();
        
        try
        {
            SyncMsg syncMsg = new MdspMsg(msgBytes);
            allMdspMsgs.add(syncMsg);
        }
        catch(MdspException ex)
        {
            // Later messages of the failing device are removed from the input vector, scanning
            // backwards so that removals do not shift indexes still to be visited; device IDs
            // compare case-insensitively. The caller's vector is changed in place.
            for(int j=allInputMsgVect.size()-1; j>i; j--)
            {
                    InputMsg tempInputMsg = (InputMsg)allInputMsgVect.elementAt(j);
                    String tempDeviceId = tempInputMsg.getDeviceId();
                    if(tempDeviceId.equalsIgnoreCase(deviceId))
                        allInputMsgVect.removeElementAt(j);
            }
            
            // Removing the current element and stepping i back keeps the loop on the message that
            // moved into this index.
            allInputMsgVect.removeElementAt(i);
            --i;
            invalidDevices.add(deviceId);
            continue;
        }
    }
    
    // After the first loop both vectors hold the same surviving messages in the same order, so
    // removing index i from each drops the same message. For input A1, B1, A2 (unparsable), A3,
    // the first loop leaves A1 and B1 and marks device A, and this loop removes A1, returning only
    // B1.
    for(int i=allInputMsgVect.size()-1; i>=0; i--)
    {
        InputMsg currMsgFile = (InputMsg)allInputMsgVect.elementAt(i);
        String deviceId = currMsgFile.getDeviceId();
        
        for(int j=0; j<invalidDevices.size(); j++)
        {
            String currInvalidDeviceId = (String)invalidDevices.elementAt(j);
            
            if(deviceId.equalsIgnoreCase(currInvalidDeviceId))
            {
                allInputMsgVect.removeElementAt(i);
                allMdspMsgs.removeElementAt(i);
                break;
            }
        }
    }
                                    
    return allMdspMsgs;
}
/**
 * Calls phase1MessageSetArrived for every client session whose input is
 * complete.
 * @throws Exception
 */
private final void processAllRemainingCompleteMessageSets()
                                            throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "processAllRemainingCompleteMessageSets",
                                null);

    String deviceName = "";
    String deviceUniqueId = "";
    int session = 0;
    String client = "";
    int message_id = 0;

    try
    {
        // Walks every registered session; each one whose input is complete is added to its
        // subscription and handed to phase1MessageSetArrived.
        AllClientSessionsEnumerator enAllClientSessions =
                new AllClientSessionsEnumerator(allClientSessions_);

        while (enAllClientSessions.hasMoreElements())
        {
            ClientSession clientSession = (ClientSession)enAllClientSessions.nextElement();
            if (clientSession.inputIsComplete())
            {
                // The session's subscription must not be null, which processBytes ensures for
                // every session it creates or sees.
                clientSession.getClientSubscription().add(clientSession);
                phase1MessageSetArrived(clientSession);
            }
        }
    }
    catch (Exception e)
    {
        // The first failure is logged and rethrown, so the sessions after it are not dispatched.
        LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.processMessage"},
                                         "MobileServices.processMessageException",
                                         null, e);
        throw e;
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "processAllRemainingCompleteMessageSets", 
                               new Object[]{client, 
                                            new Integer(session), 
                                            new Integer(message_id)});
}
/**
 * Turns one parsed input message into session state. It finds or creates the Client, the
 * ClientSession keyed by deviceName_deviceId and session number, and the ClientSubscription keyed
 * by user and target subscription, then adds the message to the session and lets the adapter
 * accept it. Once a message set is complete, it starts a SyncServerThread for the session, with
 * the start rule depending on serverEnvironment_. Returns the adapter's pre-reply status.
 */
final int processBytes(byte[] msgBytes,
                       SyncMsg syncMsg,
                       boolean forConfig, 
                       String adapterName,
                       boolean callPhase1MessageSetArrived,
                       boolean firstSubInSync,
                       int msgNo,
                       DoPostInfo info) throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "processBytes",
                                new Object[]{ msgBytes,
                                              syncMsg,
                                              new Boolean(forConfig), 
                                              adapterName,
                                              new Boolean(callPhase1MessageSetArrived),
                                              info});

    TraceMgr.tracePerformance("MDSSServlet.processBytes",
                              new Object[]{"processBytes entry"});

    int status = HttpServletResponse.SC_OK;
    ClientSubscription clientSubscription = null;
    String deviceName = "";
    String deviceUniqueId = "";
    int session = 0;
    String sessionStr = null;
    String user = syncMsg.getDOMUser().trim(); // Must be trimmed from authentication
    int message_id = 0;
    String message_idString = null;
    ClientSession clientSession = null;
    String targetS = syncMsg.getDOMTargetSubscription();
    deviceName = syncMsg.getDOMDeviceName();
    deviceUniqueId = syncMsg.getDOMDeviceId();
    // Both parts are trimmed, so device name " 2" and id "abc " give the key "2_abc".
    String client =
        new StringBuffer().append(deviceName.trim())
                        .append("_").append(deviceUniqueId.trim()).toString();

    // info must not be null. A user set in the request takes precedence over the message's user
    // when the Client is looked up, but a new Client is filed under the message's user.
    Client clientObj = allClients_.get(info.getUser() != null ? info.getUser() : user);
    if (clientObj == null)
    {
        clientObj = new Client(user);
        allClients_.add(user, clientObj);
    }

    // The session number in the message body must be an integer, otherwise NumberFormatException
    // ends processing.
    session = Integer.parseInt(syncMsg.getDOMSession());
    message_idString = syncMsg.getDOMmessage_id();
    // A message without an id counts as message 1.
    if (message_idString == null)
            message_id = 1;
    else
            message_id = Integer.parseInt(message_idString);

    {
        // see if there is a client session with this session number

        synchronized(allClientSessions_)
        {
            // Lookup and creation hold the registry monitor, so two calls to processBytes for a
            // new session create only one ClientSession.
            clientSession = allClientSessions_.get(client, session);

            if (clientSession == null)
            {
                String Qname;

                // The session's queue and adapter name is CONFIG for config input and the adapter
                // name otherwise.
                if (forConfig)
                    Qname = "CONFIG";
                else
                    Qname = adapterName;

                clientSession = new ClientSession(deviceName, deviceUniqueId,
                                                  session, Qname, user);
                clientSession.setCharSet(syncMsg.getMibEnum());
                // Character set, maximum message size and client code level are taken from the
                // message that creates the session; later messages do not change them.
                clientSession.setMaxMessageSize(Integer.parseInt(syncMsg.getDOMmax_message_size()));
                clientSession.setAdapterName(Qname);
                clientSession.setP2RequestMsgNo(msgNo);
                if (info != null && info.getSubId() != null)
                {
                    clientSession.setSubscriptionId(info.getSubId());
                }
                if (info != null && info.getSubscription() != null)
                {
                    clientSession.setSubscription(info.getSubscription());
                }
                // The adapter QM name is the queue manager name followed by "adapterQM", or the
                // adapter name when there is no queue manager.
                if (getQueueManagerName() != null)
                    clientSession.setAdapterQMName(new StringBuffer().append(getQueueManagerName())
                                                       .append("adapterQM")
                                                .toString());
                else
                    clientSession.setAdapterQMName(adapterName);

                clientSession.setCodeLevel(syncMsg.getDOMClientCodeLevel());
                allClientSessions_.add(client, session, clientSession);
            }
        }
    }

    {
        // Lookup and creation of the subscription hold the subscription registry's monitor, so one
        // subscription object exists per user and target.
        synchronized(allClientSubscriptions_)
        {
            if (allClientSubscriptions_.exists(user, targetS))
            {
                clientSubscription = allClientSubscriptions_.get(user, targetS);
            }
            else
            {
                clientSubscription = new ClientSubscription(deviceName, 
                                                        deviceUniqueId, 
                                    targetS, clientObj, 
                                                        user);
                allClientSubscriptions_.add(user, targetS, clientSubscription); 
            }
            // Every message re-links its session to the subscription, even when the session
            // already existed.
            clientSession.setClientSubscription(clientSubscription);
        }
    }
    syncMsg.setClientSession(clientSession);
    // The XML trace is skipped for character sets 1013 and 1014; conversion errors are swallowed
    // so that a trace failure does not stop processing.
    if (clientSession.getCharSet() != 1013 &&
        clientSession.getCharSet() != 1014)
    {
        try
        {
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("MDSSServlet",
                           "processBytes", new StringBuffer().append("DB2AdapterMQLiteMgr_getMsg mdsp:")
                                           .append(WBXMLtoXML(msgBytes, clientSession)).toString());
        }
        catch (Exception e)
        {
        }
    }
    // Log incoming message if tracing active
    if (DSYUtilities.tracingMsgdump())
        InNOutMsgHandler.logIncoming(msgBytes, clientSession, info.getRequest());
    
    boolean last = true;
    // Only the exact string "false" clears last; any other value, including "FALSE", counts as the
    // last message, and a null value throws.
    String last_message = syncMsg.getDOMlast_message();

    if (last_message.equals("false"))
        last = false;

    // Adding the message, the adapter calls and the thread start all hold the session's monitor,
    // so messages of one session are processed one at a time.
    synchronized(clientSession)
    {
        clientSession.add(msgBytes, syncMsg.getDOM(),syncMsg, message_id, last);
        status = phase1MessageArrivedBeforeHttpReply
                        (clientSession,firstSubInSync, message_id);
        if (status == HttpServletResponse.SC_OK)
        {
            phase1MessageArrived(clientSession, message_id, firstSubInSync);
            // Start the sync thread once the message set is complete.
            if(serverEnvironment_ == 0)
            {
                // In environment 0 the thread starts when the input is complete and the caller
                // allows dispatch, provided the client's session is set to this session or equals
                // the request's session, or the request is the first config message of session 1.
                if (((clientObj.isSetSession(session) ||
                      clientObj.getSession() == info.getSession()) && callPhase1MessageSetArrived &&
                     clientSession.inputIsComplete()) ||
                    (info.getConfig() && info.getMsgNo() == 1 && 
                     info.getSession() == 1 && callPhase1MessageSetArrived &&
                     clientSession.inputIsComplete()))
                {
                    // Only when setPhase1MessageSetArrivedInvoked returns true is the session
                    // marked, added to its subscription and given a SyncServerThread, so a false
                    // result starts no thread.
                    if (clientSession.setPhase1MessageSetArrivedInvoked())
                    {
                        clientSession.setThisServerStartedSyncThread();   
                        clientSubscription.add(clientSession);
                        threadPool_.runInThreadHP(new SyncServerThread(this, clientSession));
                    }
                }
            }
            else
            {
                boolean sessionActive = clientObj.isSetSession(session); 
                // In other environments the set is completed from the store when the last message
                // arrives: stored message i gets number i+1, and the first missing message is
                // logged as an incomplete set and ends the reading.
                if (last && callPhase1MessageSetArrived)
                {
                    // Read the missing messages of the set from the message store.
                    if (!clientSession.inputIsComplete())
                    {   
                        Vector inMsgVect = 
                              messageStoreImpl_.getInMsgs(
                                  clientSession.getAdapterName(), 
                                                      clientSession.getDeviceName(), 
                                                      clientSession.getDeviceId(),
                                                      clientSession.getSession());
                        for (int i=0; i<inMsgVect.size(); i++)
                        {
                            Object o = inMsgVect.elementAt(i);
                            if (o == null) {
                                LogErrorMgr.logError(1, 1,
                                    new Object[] {"MDSSServlet.processBytes",
                                                  clientSession.getAdapterName(),
                                                  clientSession.getDeviceName(),
                                                  clientSession.getDeviceId(),new Integer(clientSession.getSession())},
                                                "MobileServices.incompleteMessageSet",  null);
                                break;
                            } else {
                                byte[] msg = (byte[])o;                              
                                SyncMsg workSyncMsg = new MdspMsg(msg);
                                clientSession.add(msg, workSyncMsg.getDOM(), 
                                                      workSyncMsg, i + 1, false);   
                            }
                        }
                    }
                    // Only a set that is complete after the store read starts a SyncServerThread;
                    // an incomplete set starts nothing.
                    if (clientSession.inputIsComplete()) {
                        clientSession.setThisServerStartedSyncThread();   
                        clientSubscription.add(clientSession);
                        threadPool_.runInThreadHP(new SyncServerThread(this, clientSession));
                    }
                } 
            }
        }
    }

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "processBytes", null);

    TraceMgr.tracePerformance("MDSSServlet.processBytes", 
                              new Object[]{" exit"});
    return status;

}
/**
 * Writes a session's replies to the message store and makes them available to waiting phase 2
 * requests. Replies come either from the session's output DOMs, flattened to WBXML and numbered
 * from startingIndex, or, when there are none, from its reply byte arrays starting at index
 * maxMsgNoReady_. Each stored message is followed by notifyWaiters and
 * msgNumberWrittenInPutMsgSet.
 */
public void putMsgSet(ClientSession clientSession, boolean createQ,
                      int startingIndex, String lastMsg)
    throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "putMsgSet",
                                new Object[]{clientSession.getOutputQueueName(), 
                                             clientSession, new Boolean(createQ)});

    DSYUtilities.tracePerformance("MDSSServlet.putMsgSet",
       new Object[]{"putMsgSet entry"});
    Vector outputDOMsVect = clientSession.getOutputDOMsVect();
    Vector outputBytesVect = null;
    byte [] msgBytes;
    int i = startingIndex;       
    String last;
    String adapterName = clientSession.getAdapterName();

    String xmlString="";
    String subscriptionId = clientSession.getSubscriptionId();
    int lastMsgInt = 0;
    // A lastMsg of "true", in any letter case, marks every message of this call with lastMsgInt 1
    // and sets the session's last message to the DOM count plus one.
    if (lastMsg.equalsIgnoreCase("true"))
    {
        lastMsgInt = 1;    
        clientSession.setLastMessage(clientSession.getOutputDOMsVect().size()+1);
    }
    

    // The same CONFIG remapping as deleteMsgs, keyed on the session's subscription id: null
    // becomes "configentry", otherwise a version 1 store of non-zero type uses FILE.
    if (adapterName.equals("CONFIG"))
    {
        if ( clientSession.getSubscriptionId() == null)
        {
            subscriptionId = "configentry";
        }
        else
        {
            if (messageStoreVersion_ == 1 && messageStoreType_ != 0)
            adapterName = "FILE";
        }
    }
    if (outputDOMsVect.size() != 0)
    {
        // DOMs are consumed from the front: with startingIndex 4 and three DOMs, messages 4, 5 and
        // 6 are stored and the vector ends empty.
        while (outputDOMsVect.size() > 0)
        {
            last = "false";
            if (outputDOMsVect.size() == 1)
            {
                last = lastMsg;                
            }
            Document dom = (Document)outputDOMsVect.elementAt(0);
            msgBytes = flattenDOM(dom, clientSession);
            if (msgBytes == null)
                throw new Exception("Unable to convert the reply message to WBXML");
            try
            {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo("MDSSServlet",
                                            "putMsgSet", 
                            new StringBuffer().append("DB2AdapterMQLiteMgr_putMsg mdsp: ")
                                           .append(WBXMLtoXML(msgBytes, clientSession)).toString());
            }
            catch(Exception e)
            {
                
            }
            // Log outgoing message if tracing active
            if (DSYUtilities.tracingMsgdump())
                InNOutMsgHandler.logOutgoing(msgBytes, clientSession);

            // Store writes hold phase2Lock_, the lock getPhase2Message holds while it reads and
            // deletes this session's messages.
            synchronized(clientSession.phase2Lock_)
            {
                   messageStoreImpl_.putOutMsg(adapterName, 
                           clientSession.getDeviceName(), 
                                                   clientSession.getDeviceId(), 
                                                   subscriptionId, 
                           clientSession.getSession(), 
                                                   i, lastMsgInt, msgBytes);
            }
            
            // Cache the reply and wake up the waiting phase 2 requests.
            synchronized(clientSession.replySemaphore_)
            {
                // The reply is cached before notifyWaiters raises maxMsgNoReady_, so a woken phase
                // 2 request finds it in the cache.
                clientSession.addReply(msgBytes);
                notifyWaiters(clientSession, i);
            }

            msgNumberWrittenInPutMsgSet(clientSession, i);

            outputDOMsVect.removeElementAt(0);
            i++;
        }
    }
    else      // reply bytes vect 
    {
        // The byte path is taken only when there are no output DOMs.
        outputBytesVect = clientSession.getReplyBytesVect();

        // notifyWaiters raises maxMsgNoReady_ by one on each pass, which advances the index and
        // ends the loop: with maxMsgNoReady_ at 2 and five arrays, elements 2, 3 and 4 are stored
        // as messages i, i+1 and i+2.
        while (clientSession.maxMsgNoReady_ < outputBytesVect.size())
        {
            msgBytes = (byte[])outputBytesVect.elementAt(clientSession.maxMsgNoReady_);            
            if (clientSession.getCharSet() != 1013 &&
                clientSession.getCharSet() != 1014)
            {
                try
                {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo("MDSSServlet",
                               "putMsgSet", new StringBuffer().append("DB2AdapterMQLiteMgr_putMsg mdsp:")
                                               .append(WBXMLtoXML(msgBytes, clientSession)).toString());
                }
                catch (Exception e)
                {
                }
            }
            // Log outgoing message if tracing active
            if (DSYUtilities.tracingMsgdump())
                InNOutMsgHandler.logOutgoing(msgBytes, clientSession);

            messageStoreImpl_.putOutMsg(adapterName, 
                       clientSession.getDeviceName(), 
                       clientSession.getDeviceId(), 
                       subscriptionId, 
                       clientSession.getSession(), 
                       i, 
                       lastMsgInt, 
                       msgBytes);
            synchronized(clientSession.replySemaphore_)
            {
                notifyWaiters(clientSession, i);
            }

            msgNumberWrittenInPutMsgSet(clientSession, i);

            i++;
        }
    }

    DSYUtilities.tracePerformance("MDSSServlet.putMsgSet",
                              new Object[]{"putMsgSet exit"});
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "putMsgSet", null);
}
/**
 * Recover processes the messages of the input queues after a restart, lets
 * the adapter recover and then processes the complete message sets.
 * @throws Exception
 */
private final void recover() throws Exception
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "recover", null);

    // Every input queue is replayed with set dispatch off, so sessions are rebuilt in the registry
    // before adapterRecover runs and before processAllRemainingCompleteMessageSets dispatches the
    // complete ones.
    String[] inputQueueNames = getInputQueueNames();

    for (int i = 0; i < inputQueueNames.length; i++)
    {
        processAllInputMessages(false, getAdapterName(), inputQueueNames[i]);
    }

    // Now allow the adapter to recover its state.
    adapterRecover();

    // Now process any remaining complete message sets.
    processAllRemainingCompleteMessageSets();

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "recover", null);
    }
/**
 * Removes the adapter servlet registered under the queue manager name.
 * @param qmName String
 */
private final static void removeAdapterServlet(String qmName)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "removeAdapterServlet", 
                          new Object[]{qmName});

    // Removes the first key equal to qmName; a name that is absent leaves the map unchanged.
    Enumeration enAdapterProps = adapterProps_.keys();
    String tempKey;
    while (enAdapterProps.hasMoreElements())
    {
        tempKey = (String)enAdapterProps.nextElement();
        if (tempKey.equals(qmName))
        {
            adapterProps_.remove(tempKey);
            break;
        }
    }
        
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "removeAdapterServlet", 
                               new Object[]{adapterProps_});
}
public static void resetClient(String client) {
}
/**
 * Restarts a session from its previously received input messages.
 */
public final void restart(ClientSession cs)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet", "restart", 
                                new Object[]{cs});

  try
  {
    // Input DOMs are rebuilt from the session's stored bytes, and the set is dispatched only when
    // complete; a parse error is logged against the client.
    cs.reconstructInputDoms();
    if (cs.inputIsComplete())
    {
        phase1MessageSetArrived(cs); 
    }
   } catch (MdspException me) {
     LogErrorMgr.logError(1, 1, 
             new Object[] {"MDSSServlet" +  "restart", me},
             "MobileServices.exception", 
             cs.getClient(), null);
    
    }
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet", "restart", null);
}
    /**
     * Reads the session's stored input messages and feeds each through processBytes with set
     * dispatch enabled, stopping at the first gap, which is logged as an incomplete set. The
     * request's config flag and message number are passed along; the message number becomes the P2
     * request number of any session processBytes creates.
     */
    private final void restartSession(ClientSession clientSession,
                                      DoPostInfo info)
            throws MessageStoreException, MdspException, Exception
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry("MDSSServlet", "restartSession",
                                    new Object[]{clientSession});
        // Reprocess the stored input messages of the session.
        Vector inMsgs = messageStoreImpl_.getInMsgs(clientSession.getAdapterName(), 
                clientSession.getDeviceName(), 
                clientSession.getDeviceId(),
                clientSession.getSession());

     for (int i=0; i<inMsgs.size(); i++)
     {
         Object o = inMsgs.elementAt(i);
         if (o == null) {
             LogErrorMgr.logError(1, 1,
                             new Object[] {"MDSSServlet.processBytes",
                                           clientSession.getAdapterName(),
                                           clientSession.getDeviceName(),
                                           clientSession.getDeviceId(),new Integer(clientSession.getSession())},
                             "MobileServices.incompleteMessageSet", null);
           break;
       } else {
                 byte[] msg = (byte[])o;                              
                 SyncMsg workSyncMsg = new MdspMsg(msg);
                processBytes(msg,
                                 workSyncMsg,
                                 info.getConfig(), 
                                 clientSession.getAdapterName(),
                                 true,
                                 workSyncMsg.getDOMFirstSubscriptionInSync(), 
                                 info.getMsgNo(),
                                 info);   
         }
    }

    if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("MDSSServlet", "restartSession", null);
}
/**
 * Sets the message store type.
 * @param messageStoreType The message store type.
 */
protected final void setMessageStoreType(int messageStoreType)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "setMessageStoreType", null);

    messageStoreType_ = messageStoreType;

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "setMessgeStoreType", null);
}
/**
 * Sets the message store version.
 * @param messageStoreVersion The message store version.
 */
protected final void setMessageStoreVersion(int messageStoreVersion)
{
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry("MDSSServlet",
                                "setMessageStoreVersion", null);

    messageStoreVersion_ = messageStoreVersion;

    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit("MDSSServlet",
                               "setMessgeStoreVersion", null);
}
    // Passes the server information to the sync server event handler.
    private void setupSSE() {
        try {
            // Fills the server information for the event handler: platform from os.name, install
            // directory, server group and server IDs, the replication and synchronization
            // switches, and the build date as both build ID and patch level.
            SyncServerInfoImpl info = new SyncServerInfoImpl();
            DSYIdfltProperties dip = DSYIdfltProperties.getSingleInstance();
            ISyncServer ss = ServerGroupFactory.getSyncServer();

            info.setPlatform(System.getProperty("os.name"));
            info.setBuildID(DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt", "DSYBuildDate", ""));
            info.setDSYINSTDIR(dip.getString("DSYINSTDIR", ""));
            info.setServerGroupID(ServerGroupFactory.getServerGroup().getId());
            info.setServerID(ss.getName());
            // The version joins version, release, modification and suffix with dots, so an empty
            // suffix leaves a trailing dot.
            String fullVersion = new StringBuffer()
                            .append(DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt", "DSYVersion", "0"))
                            .append(".")
                            .append(DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt", "DSYRelease", "0"))
                            .append(".")
                            .append(DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt", "DSYModification", "0"))
                            .append(".")
                            .append(DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt", "DSYVRMSuffix", ""))
                            .toString();
            info.setVersion(fullVersion);
            info.setPatchLevel(DSYPropertiesInstance.getSingleInstance()
                            .getString("DSYIdflt", "DSYBuildDate", ""));
            info.setReplEnabled(ss.getReplication());
            info.setSyncEnabled(ss.getSynchronization());
            
            SyncServerEventHandler.getInstance().setSyncServerInfo(info); 
        } catch (Exception e) {
            // Failures are only logged, so init continues without server information in the event
            // handler.
            LogErrorMgr.logError(1, 1,
                    new Object[] {"MDSSServlet.destroy"},
                    "MobileServices.exception", null, e);
        }
        
    }
    /**
     * Decodes a URL-encoded value: '+' becomes a space and "%hh" the character with that hex code,
     * one char per escape, so multi-byte sequences are not combined. Null or "" gives "". For
     * example "a%2Fb+c" gives "a/b c". A '%' without two following hex digits throws
     * NumberFormatException or StringIndexOutOfBoundsException.
     */
    public static String urlDecode(String in) {
        if (in == null || in.equals("")) return "";
        StringBuffer out = new StringBuffer(in.length());
        int i = 0, j = 0;
        for (; i < in.length(); j++) {
            char ch = in.charAt(i++);
            if (ch == '+') {
                ch = ' ';
            } else if (ch == '%') {
                ch = (char) Integer.parseInt(in.substring(i, i + 2), 16);
                i += 2;
            }
            out.append(ch);
        }
        return new String(out);
  }
  /**
   * Converts WBXML bytes to an XML string for tracing. It parses with WBXML_to_DOM, writes with
   * DOM_to_XML and decodes the result with the platform default charset; on any exception it logs,
   * traces a warning and returns "".
   */
  public static String WBXMLtoXML(byte[] wbxmlBytes, ClientSession cs) throws Exception {
    String result = "";
    byte[] msgBytes = null;
    ByteArrayInputStream bais = new ByteArrayInputStream(wbxmlBytes);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Document document;
        try {
                WBXML_to_DOM parser = new WBXML_to_DOM();
                OutputStream xml_out = baos;
                parser.parse(bais);
                document = parser.getDocument();
                DOM_to_XML generator = new DOM_to_XML();
                
                generator.write(document, xml_out); // use the default encoding.
                byte[] byteMsg = baos.toByteArray();
                result = new String(byteMsg);
            } catch (Exception e) {
                LogErrorMgr.logError(1, 1,
                        new Object[] {"MDSSServlet.WBXMLtoXML"},
                        "MobileServices.exception", null, e);
                DSYUtilities.traceWarning("MDSSServlet", "WBXMLtoXML", "Unable to convert wbxml to xml");
                document = null;
            }

    return result;
}
}
