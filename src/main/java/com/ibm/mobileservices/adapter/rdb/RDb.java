package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.ClientSubscription;
import com.ibm.mobileservices.CodeLevel;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.DoPostInfo;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.MdspMsg;
import com.ibm.mobileservices.Security;
import com.ibm.mobileservices.adapter.BlockMechanismStateInfo;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.adapter.config.ConfigServlet;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicator;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.common.MsgId;
import com.ibm.mobileservices.mdsp.DomToRelationalActionConverter;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import com.ibm.db2ess.apache.xerces.utils.Base64;

public class RDb extends MDSSServlet implements AdapterConst,MdspConst {

    private static String dsyClassName_="RDb";
    private RDb rDbServlet_ = null;
    private ConfigServlet ConfigServlet_ = null;
    private ConfigServlet configServlet_ = null;
    protected MasterRDbAdapter masterRDbAdapter_;

    protected TraceMgr tr_;
    protected LogErrorMgr lm_;
    
    private static BlockMechanism blockMechanism_;
    private static String restartStagingWaitTime_ = "00000000000130.0";

    /**
     * ISyncServer object used to get information for Sync Server. 
     */
    private ISyncServer iSyncServer_;

    /**
     * Indicates whether Sync is enabled for a particular sev server. 
     */
    private boolean syncEnabled_;

    protected DSYDatabase dsy_ = DSYDatabase.getSingleInstance();

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor "
            + "(c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights "
            + "- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    public RDb() {
        tr_ = TraceMgr.getInstance();
        lm_ = LogErrorMgr.getInstance();
    }

    

   /**
     * Asks whether a phase 1 message set for the given subscription
     * may be accepted.
     *
     * @param subId the subscription ID
     * @param deviceType the device type
     * @param deviceId the device ID
     * @param user the user name associated with the client
     * @return int the status to return to the client in the http header
     */
    public int adapterAcceptPhase1Message(
        String subId,
        String deviceType,
        String deviceId,
        String user) throws Exception {

        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"adapterAcceptPhase1Message",new Object[]{subId,deviceType,deviceId,user});
        DSYDatabase dsyDB = null;
        Device device = null;
        int status = HttpURLConnection.HTTP_OK;

        dsyDB = DSYDatabase.getSingleInstance();
        device = dsyDB.getDeviceByIdType(deviceId, deviceType);
        
        if (device == null)
            status = HttpURLConnection.HTTP_UNAUTHORIZED;
        else {
            Subscription subscription = dsyDB.getSubscription(subId);
            if (subscription.isTypeRDb()) {
                RDbInfo rdbInfo = subscription.getRDbInfo();
                Vector tableInfos = rdbInfo.getTables();
                int j = tableInfos.size();
                for (int i = 0; i < j; i++) {
                    RDbTableInfo tableInfo = (RDbTableInfo) tableInfos.get(i);
                }
            }
        
            if (status == HttpURLConnection.HTTP_OK) {
                try {
                	// Ask the blocking mechanism if we should accept
                    status = blockMechanism_.okToAcceptPhase1Message(subId);
                }
                catch (SubscriptionDoesNotExistException e) {
                    DSYDatabase.getSingleInstance().logUsername(Messages.DSYD033E, new String[] { subId, deviceType, deviceId }, user);
                    status = 497;
                }
            }
        }
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"adapterAcceptPhase1Message",new Object[]{subId,new Integer(status)});
        return status;
    }


    /**
     * Shuts down the adapter, the inter server communicator and the session monitor.
     */
    public void adapterDestroy(){
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"adapterDestroy",null);

        masterRDbAdapter_.destroy();
        
        try {
            ServerGroupFactory.getSyncServer().setStatus(0);
        }
        catch (Exception e) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { dsyClassName_+".adapterDestroy" },
                    "MobilesServices.adapterDestroyException",
                    null,
                    e);
        }
        
        InterServerCommunicatorFactory.getInterServerCommunicator().destroy();
        RDbSessionMonitor.shutdown();
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"adapterDestroy",null);
    }

   
    /**
     *  Called when a HTTP request has been received from a mobile client.
     *
     *  Possible return values are:
     *  HTTP_FORBIDDEN  (403 decimal) - means synchronization is currently disabled
     *  HTTP_OK (200 decimal) - normal return value
     *
     * @param request a reference to the HttpServletRequest object
     * @return an int containing the HttpServlet response code
     */
    public int adapterDoPost(HttpServletRequest request) {
        int result = HttpURLConnection.HTTP_OK;

        if (!syncEnabled_)
            result = HttpURLConnection.HTTP_FORBIDDEN;

        return result;
    }


    /**
     * Event notification; not used by this adapter.
     * @param eventCode - a event code indicating which event occurred.
     */
    public void adapterEvent(int eventCode){
    	
    }
    
    /**
     * Event notification with a message; not used by this adapter.
     * @param message - the message of the event. 
     * @param severity - the severity of the event.
     */
    public void adapterEvent(String message, int severity){
    
    }


    /**
     * Performs a FLUSH for the given device and user: removes the session
     * monitor entries of the device in each mirror database of the user's
     * subscriptions and deletes the device's pending RDB, FILE and CONFIG messages.
     *
     * @param adapterName - the name of the adapter to be flushed
     * @param deviceType - type of device to be flushed
     * @param deviceId - id of device to be flushed
     * @param user - the user name
     * @param exceptSession1 - flush option passed by the caller
     */
    public void adapterFlush(
            String adapterName,
            String deviceType,
            String deviceId,
            String user,
            boolean exceptSession1) throws Exception
    {
        // Clean up the session monitor entries of this device
        // in every mirror database of the user's subscriptions
        DSYDatabase dsy = DSYDatabase.getSingleInstance();
        String deviceKey = null;
        Vector subVect = null;
        Subscription sub = null;
        RDbInfo rdbInfo = null;
        ConnectionPool cp = null;
        Connection conn = null;
        Client c = dsy.getClientByName(user);
        if (c != null) {
            subVect = dsy.getSubscriptions(c);
            if (subVect != null) {
                deviceKey = deviceType+'_'+deviceId;
                for (int i = 0; i < subVect.size(); i++) {
                    sub = (Subscription) subVect.elementAt(i);
                    if (sub != null) {
                        rdbInfo = sub.getRDbInfo();
                        if (rdbInfo != null && rdbInfo.isMirror()) {
                            cp = MasterRDbAdapter.getConnectionPool(rdbInfo.getName());
                            conn = cp.getConnectionHP();
                            try {
                                RDbSessionMonitor.getInstance(rdbInfo.getName());
                                RDbSessionMonitor.removeAllEntries(deviceKey, conn);
                            } finally {
                                cp.releaseConnection(conn);
                            }
                        }
                    }
                }
            }
        }
        
        deleteMsgs("RDB",deviceType,deviceId,-1,null);
        deleteMsgs("FILE",deviceType,deviceId,-1,null);
        
        deleteMsgsExceptThisSessionSubscription("CONFIG",deviceType,deviceId,1,"configentry");
    }


   /**
    *    adapterInit allocates and initializes any data
    * objects required by the servlet.
    *
    * @exception Exception if adapter initialization fails.
    */
    public void adapterInit() throws Exception
    {
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"adapterInit",null);
        if (DSYUtilities.tracingPerformance()) TraceMgr.tracePerformance(dsyClassName_+".adapterInit",new Object[]{"adapterInit entry"});

        try {
            com.ibm.db2ess.metadata.MetaData.initServerSide();
            iSyncServer_ = ServerGroupFactory.getSyncServer();
            iSyncServer_.setStatus(0);
            
            BlockMechanism bm = BlockMechanism.getSingleInstance(true);
            iSyncServer_.setStatus(999);

            // Refresh the cache.
            bm.refreshCachedBlocks();
            
            DSYGdfltProperties dsypropG = DSYGdfltProperties.getSingleInstance();
            if (dsypropG != null) {
                restartStagingWaitTime_ = dsypropG.getString("RestartStagingWaitTimeStampDuration",restartStagingWaitTime_);
            }
            
            masterRDbAdapter_ = MasterRDbAdapter.getInstance();
            masterRDbAdapter_.initialize(this);

            configServlet_ = new ConfigServlet(this);
            configServlet_.adapterInit();

            // Publish refreshSyncEnabled through the inter server communicator.
            InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator();
            Class myClass = getClass();
            Class[] none = new Class[0];
            String methodName = "refreshSyncEnabled";
            Method method = myClass.getMethod(methodName, none);
            isc.publishService(methodName, this, method);

            // get Sync start/stop status
            syncEnabled_ = iSyncServer_.getSynchronization();

            try {
                blockMechanism_ = BlockMechanism.getSingleInstance(true);
            }
            catch (Exception e) {
                System.out.println("blockMechanism_" + blockMechanism_);
                LogErrorMgr.logError(
                        1,
                        1,
                        new Object[] { dsyClassName_+".adapterInit BlockMechanism is null" },
                        "MobileServices.adapterInitException",
                        null,
                        e);
                throw e;
            }
        }
        catch (ReplicationException re) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { dsyClassName_+".init" },
                    "MobileServices.adapterInitException",
                    null,
                    re);
            throw re;
        }
        catch (Exception e) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { dsyClassName_+".init" },
                    "MobileServices.adapterInitException",
                    null,
                    e);
            throw e;
        }
       
        if (DSYUtilities.tracingPerformance()) TraceMgr.tracePerformance(dsyClassName_+".adapterInit",new Object[]{"adapterInit exit"});
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"adapterInit",new Object[]{blockMechanism_});

    }


    /**
     * Recovers the master RDb adapter and the config servlet.
     */
    public void adapterRecover()
    {
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"adapterRecover",null);

        try {
            masterRDbAdapter_.getInstance().recover();

            configServlet_.adapterRecover();
        }
        catch (SessionMonitorException sme){
            LogErrorMgr.logError(
            1,
            1,
            null,
            null,
            null, sme);
        }
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"adapterRecover",null);
    }


    public void adapterWpsSetup(String user, String LTPATokenString)
        throws DSYLDAPException, Exception
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                "MDSSServlet",
                "doPostWpsSetup",
                new Object[] { user });

        try {
            DSYDatabase.getSingleInstance().getClientByName(user, LTPATokenString);
        }
        catch (DSYLDAPException ldapE) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] {dsyClassName_+".adapterWpsSetup"},
                    "MobileServices.exception",
                    null,
                    ldapE);

            throw ldapE;
        }
        catch (Exception e) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { dsyClassName_+".adapterWpsSetup" },
                    "MobileServices.exception",
                    null,
                    e);
            throw e;
        }


        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("MDSSServlet", "doPostWpsSetup", null);
    }

    protected boolean authenticateClientMD5(
            String user,
            ClientSubscription cSub,
            byte[] clientMD5,
            int mibenum,
            String serverSessionId,
            CodeLevel syncCodeLevel)
            throws Exception {
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceEntry(dsyClassName_,"authenticateClientMD5",new Object[]{user,cSub,clientMD5});
        
        boolean result = false;
        Client c = DSYDatabase.getSingleInstance().getClientByName(user);
        if (c != null) {
            String mdacPw = c.getPassword();
            if (mdacPw == null)
                mdacPw = "";
            result = authenticateClientMD5(cSub, user, mdacPw, clientMD5, mibenum, serverSessionId, syncCodeLevel);
        } else {
            result = false;
        }

        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceExit(dsyClassName_,"authenticateClientMD5", new Object[]{new Boolean(result)});
        return result;
    }

    
    protected boolean authenticateUser(
            String userName,
            String userPwd,
            String deviceName,
            String deviceId) {
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceEntry(dsyClassName_,"authenticateUser",new Object[]{userName,deviceId,deviceName});
        
        boolean result = false;
        Client c = DSYDatabase.getSingleInstance().getClientByName(userName);
        if (c != null) {
            String mdacPw = c.getPassword();
            if (mdacPw == null)
                mdacPw = "";
            result = mdacPw.equals(userPwd == null ? "" : userPwd);
        }

        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceExit(dsyClassName_,"authenticateUser", new Object[]{new Boolean(result)});
        return result;
    }

    

    /**
     *   Builds a cumulative error message for the client session
     * from the supplied cumulative error information.
     *
     * @param clientSession a ClientSession object that represents the mobile client session
     * @param cumErrorInfo the cumulative errors to put into the message
     */
    public void buildCumulativeErrorMessage(
    		ClientSession clientSession,
            CumulativeErrorsInfo cumErrorInfo)
    {
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"buildCumulativeErrorMessage",new Object[]{clientSession});

        MessageBuilder messageBuilder=new MessageBuilder(
            this,
            clientSession,
   		    CharSetHandlerChooser.getCharSetHandler(clientSession.getCharSet()),
   		    clientSession.getMaxMessageSize(),
   		    1); 

        try{
        	messageBuilder.addCumulativeErrors(cumErrorInfo);
            messageBuilder.done();	// Finish the message.
        }
        catch(ResultAssemblyException rae){
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { dsyClassName_+".buildCumulativeErrorMessage" },
                    null,
                    clientSession.getClient(),
                    rae);
        }

   		if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"buildCumulativeErrorMessage",null);

    }


    /**
     * Clears the references held by an AllTablesInfo adapter object so that
     * the referenced objects can be garbage collected.
     * @param adapterObject the AllTablesInfo adapter object, or null
     */
    protected void dereferenceAdapterObjectMembers(Object adapterObject) {
        if (adapterObject != null) {
            AllTablesInfo allTablesInfo = (AllTablesInfo) adapterObject;
            Client client = allTablesInfo.getAdminClient();
            client = null;
            allTablesInfo.setClient(client);
            
            Properties p = allTablesInfo.getAllTablesInfoProp();
            if (p != null) {
                p.clear();
            
                CumulativeErrorsInfo cumErrorInfo = allTablesInfo.getCumulativeErrorsInfo();
                cumErrorInfo = null;
                allTablesInfo.setCumulativeErrorsInfo(cumErrorInfo);
                allTablesInfo.setRDbInfo(null);
                allTablesInfo.setSubscription(null);
                allTablesInfo.setSubscriptionTable(null);
            }
            adapterObject = null;
        }
        
    }

    public void doPostWpsSetup() {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry("MDSSServlet", "doPostWpsSetup", null);

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("MDSSServlet", "doPostWpsSetup", null);
    }


    /**
     * Returns the ID of this adapter.
     * @return int the ID of this adapter.
     */
    public int getAdapterId() {
        return 1;
    }



    public String getAdapterName()
    {
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"adapterName",null);
        if (DSYUtilities.tracingPerformance()) TraceMgr.tracePerformance(dsyClassName_+".adapterName",new Object[]{"adapterName entry"});

        return "RDb";

    }

    /**
     * getDeviceId returns the device ID associated with the given user.
     * No device is looked up, so the result is always "".
     * @param user the client user name
     * @return String containing a device ID, "" if none
     */
    public String getDeviceId(String user)
    {
        String result = "";
        
        DSYDatabase dsy = DSYDatabase.getSingleInstance();
        dsy.getClientByName(user);
        Device d = null;
        if (d != null )
            result = d.getId();
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"getDeviceId",new Object[]{user,result});
        
        return result;
    }


    /**
     * Returns the input queue names of this adapter.
     * @return Returns an array of Strings containing the list of input queue names.
     */
    public String[] getInputQueueNames()
    {
        return new String[] { "RDb", "Config" };
    }

    /**
     * Returns the log level of this adapter.
     * @return Integer always 0
     */
    public Integer getLogLevel()
    {
        return new Integer(0);
    }

    public String getQueueManagerName(){
        return "RDb";
    }

    /**
     *   getReplyQueueName
     * returns the reply queue name for this device and session.
     *
     * @param deviceName_Id the device name_ID 
     * @param currentSession the client session number
     * @param subscriptionTableName the subscription name (not used)
     */
    public String getReplyQueueName(
        String deviceName_Id,
        int currentSession,
        String subscriptionTableName) {

        return new StringBuffer()
       .append("RDBSYNC.OUT.")
       .append(deviceName_Id)
       .append('.')
       .append(currentSession)
       .toString();
    }
    public static String getReplyQueueName(
            String deviceName_Id,
            Subscription subscription) {

            return new StringBuffer()
           .append("RDBSYNC.OUT.")
           .append(deviceName_Id)
           .append('.')
           .append(subscription.getId())
           .toString();
        }
    /**
     * <code>getRestartStagingWaitTime</code>
     *
     * @return String
     */
    public String getRestartStagingWaitTime() {
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"getRestartStagingWaitTime",new Object[]{restartStagingWaitTime_});
        return restartStagingWaitTime_;
    }

    protected String getSecret(String deviceName, String deviceId, String userName) {
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceEntry(dsyClassName_,"getSecret",new Object[]{deviceName,deviceId,userName});
        
        String result = null;
        Client c = DSYDatabase.getSingleInstance().getClientByName(userName);
        if (c != null)
            result = c.getPassword();
        if (result == null)
            result = "";
        
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceExit(dsyClassName_,"getSecret",null);
        
        return result;
        
    }

    protected String getSubscriptionName(String subId, String deviceType, String deviceId, String user) {
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"getSubscriptionName",new Object[]{subId,deviceType,deviceId,user});
        
        String result = null;
        try {
            result = DSYDatabase.getSingleInstance().getSubscription(subId).getName();
        } catch (Exception e) {
            DSYDatabase.getSingleInstance().logUsername(Messages.DSYD033E, new String[] {subId, deviceType, deviceId}, user);
        }
        if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"getSubscriptionName",new Object[]{result});
        return result;
    }

    /**
     * Returns the entry severity threshold of the trace manager.
     * @return int the trace threshold
     */
    public int getTraceThreshold()
    {
        return TraceMgr.getEntrySeverityThreshold();
    }

    
    /**
     * getUser returns the user name of the client
     * registered for the given device.
     * @param deviceType deviceType
     * @param deviceId deviceId
     * @return String containing a user name, or null if no
     * client matching the device can be found
     */
    public String getUser(String deviceType,String deviceId)
    {
        String result = null;
        Client c = DSYDatabase.getSingleInstance().getClientByDeviceIdType(deviceId, deviceType);
        if (c != null)
            result = c.getName();
        if (TraceMgr.supportsLogging(4L))  DSYUtilities.traceExit("RDb","getUser",
                new Object[] {deviceType,deviceId,c,result});
        return result;
    }

    /**
     * Indicates whether MD5 client authentication is used.
     * @return boolean false on WPS, true otherwise
     */
    public boolean isAuthenticateClientMD5(){
    	boolean result = true;
    	
    	if (isWPS())
    	    result = false;
    	
		DSYUtilities.traceInfo("RDb", "isAuthenticateClientMDS","result="+result+" WPS="+isWPS());

    	return result;
    }

       /** Not used by this adapter.
        *
        * @param adapterName - the name of the adapter
        */
    public void isClientSessionStarted(
        String adapterName,
        String deviceType,
        String deviceId,
        int session){

    }


    /**
     *    Determines if the client device has been reset, that is,
     * if no device with the given ID and type is registered.
     *
     * @param deviceType - type of device for which a reset is being asked
     * @param deviceId - id of device for which a reset is being asked
     * @param user - the user name
     * @return boolean containing true if the device was reset, false if not
     */
    public boolean isDeviceReset(
        String deviceType,
        String deviceId,
        String user) {
		boolean result = false;
		Device d = DSYDatabase.getSingleInstance().getDeviceByIdType(deviceId, deviceType);
		if (d == null)
		    result = true;

        return result;
    }


    protected boolean isDownloadUserKey()
    {
       return true;
    }


    protected boolean isEnableLicenseMgr()
    {
        return true;
    }


    /*
    *   lastPhase3MessageArrived logs that the last phase 3 message
    *  of the client registered for the device arrived.
    *
    * @param deviceType
    * @param deviceId
    * @param session
    */
    public void lastPhase3MessageArrived(
    		String deviceType,
            String deviceId,
            int session)
    {
		if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceEntry(dsyClassName_,"lastPhase3MessageArrived",new Object[]{deviceType,deviceId,new Integer(session)});
		Client c = DSYDatabase.getSingleInstance().getClientByDeviceIdType(deviceId,deviceType);
		if (c != null)
		    DSYDatabase.getSingleInstance().logUsername(Messages.DSYS009I,new String[]{c.getName() }, c.getName());
		
		if (TraceMgr.supportsLogging(4L)) DSYUtilities.traceExit(dsyClassName_,"lastPhase3MessageArrived",new Object[]{deviceType,deviceId,new Integer(session)});
    }


    public static void main(String[] args) {

        String deviceName = "1";
        String deviceId = "222";
        int session = 3;
        String Qname = "qname";
        String user = "user";
        ClientSession clientSession =
            new ClientSession(deviceName, deviceId, session, Qname, user);
        clientSession.setCharSet(2252);
        clientSession.setMaxMessageSize(2000);
        clientSession.setSubscriptionId("sub3");
        clientSession.setAdapterName("RDb");
        CumulativeErrorsInfo cei = new CumulativeErrorsInfo();
        cei.addElement(clientSession.getClient(), clientSession.getSession(), "mdsp.illegal_mdsp" ,"mdsp.invalid_subscription","OPERATIONS");

        RDb rdb = new RDb();
        rdb.buildCumulativeErrorMessage(clientSession,cei);

    }
    
    /**
     * Records the number of the message written in the put message set
     * for the client session in the session monitor of a mirror database.
     * Without a connection in the adapter object, the session monitor is
     * updated without one.
     * @param cs ClientSession
     * @param n int
     */
    public void msgNumberWrittenInPutMsgSet(ClientSession cs, int n) {
        String methodName = "msgNumberWrittenInPutMsgSet";
        Connection con = null;
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] { cs, new Integer(n) });

        try {
            AllTablesInfo tInfo = (AllTablesInfo) cs.getAdapterObject();
            if (tInfo != null && tInfo.getRDbInfo().isMirror()) {
                String dbName = tInfo.getDatabase();
                RDbSessionMonitor rSM = RDbSessionMonitor.getInstance(dbName);
                con = tInfo.getConnection();
                if (con != null) {
                    rSM.setLastMsg(cs.getClient(), cs.getSession(), n, con);
                } else {
                    if (DSYUtilities.tracingWarning())
                        DSYUtilities.traceWarning(dsyClassName_, methodName, "Must be building an error message");
                    rSM.setLastMsg(cs.getClient(), cs.getSession(), n);
                }
            }
        }
        catch (SessionMonitorException se) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { cs.getClient(), new Integer(n) },
                    null,
                    cs.getClient(),
                    se);
        }
    }

    /**
     * Records the number of the message written in the put message set
     * for the client session in the session monitor of a mirror database,
     * using the given connection.
     * @param cs ClientSession
     * @param n int
     * @param con the connection to use
     */
    public void msgNumberWrittenInPutMsgSet(ClientSession cs, int n, Connection con) {
        String methodName = "msgNumberWrittenInPutMsgSet";
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] { cs, new Integer(n) });

        try {
            AllTablesInfo tInfo = (AllTablesInfo) cs.getAdapterObject();
            if (tInfo != null && tInfo.getRDbInfo().isMirror()) {
                String dbName = tInfo.getDatabase();
                RDbSessionMonitor rSM = RDbSessionMonitor.getInstance(dbName);
                rSM.setLastMsg(cs.getClient(), cs.getSession(), n, con);
            }
        }
        catch (SessionMonitorException se) {
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { cs.getClient(), new Integer(n) },
                    null,
                    cs.getClient(),
                    se);
        }
    }

    /** 
     *  Called when a phase 1 message arrives for a client session.
     *  For the first message it logs the start of the sync, or passes
     *  the session to the config servlet for the Config adapter.
     * @param clientSession the ClientSession object for the given client
     * @param msgNo the message number of the phase 1 message that just arrived
     * @param firstSubInSync - whether this is the first subscription in the sync
     */
    public void phase1MessageArrived(ClientSession clientSession,int msgNo, boolean firstSubInSync) {
        try {
            if (msgNo == 1) {
                if (firstSubInSync)
                    DSYDatabase.getSingleInstance().logUsername(Messages.DSYS008I,new String[]{ clientSession.getUser() }, clientSession.getUser());

                if (!clientSession.getAdapterName().equalsIgnoreCase("Config")) {
                    DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS006I,
                            new String[] {
                                    clientSession.getUser(),
                                    String.valueOf(clientSession.getSession()),
                                    clientSession.getClientSubscription().getTargetSubscription() },
                                    clientSession.getUser(),
                                    clientSession.getClientSubscription().getTargetSubscription());
                }
                else
                    configServlet_.phase1MessageArrived(clientSession);
            }
        }
        catch (MdspException me) {

            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { clientSession.getClient(), new Integer(msgNo)},
                    null,
                    clientSession.getClient(),
                    me);
        }
    }


    /**
     *    Called after a phase 1 message is processed, but before an
     * HTTP reply is sent back to the user.
     *
     * @param clientSession
     * @param firstSyncInSub
     * @param msgNo
     * @return the HTTP status to reply with
     */
    public int phase1MessageArrivedBeforeHttpReply(
            ClientSession clientSession,
            boolean firstSyncInSub,
            int msgNo)
    {
        int httpStatus = HttpURLConnection.HTTP_OK;
        
        if (clientSession != null){
            if (msgNo == 1 ) {
                if (firstSyncInSub)
                    DSYDatabase.getSingleInstance().log(Messages.DSYS008I,new String[]{ clientSession.getUser() }); 
                    
                DSYDatabase.getSingleInstance().log(Messages.DSYS006I,
                    new String[] {
                                    clientSession.getUser(),
                                    String.valueOf(clientSession.getSession()),
                                    clientSession.getClientSubscription().getTargetSubscription() });
            }
            if (clientSession.getAdapterName().equalsIgnoreCase("Config"))
                httpStatus = configServlet_.phase1MessageArrivedBeforeHttpReply(clientSession);
        }
        return httpStatus;
    }


    /**
     *  Called when all messages of a phase 1 message set have arrived.
     * Waits for the block mechanism, processes the message set and
     * marks the request complete.  On failure a cumulative error
     * message is built for the client.
     * 
     * @param clientSession the ClientSession object for the given client
     */
    public void phase1MessageSetArrived(ClientSession clientSession)
    {
        if (TraceMgr.supportsLogging(4L)) 
            DSYUtilities.traceEntry(dsyClassName_,"phase1MessageSetArrived",new Object[]{clientSession});
        
        BlockMechanismStateInfo bmStateInfo = new BlockMechanismStateInfo(clientSession.getSubscriptionId());

        try {
            // Wait until the sync of this subscription may start
            waitToStartSyncThread(clientSession.getSubscriptionId(), clientSession.getDeviceName(),
                    clientSession.getDeviceId(), clientSession.getUser(), clientSession.getSession());

            bmStateInfo.setWaitToSyncThreadInvoked(true);
            processPhase1MessageSetArrived(clientSession, bmStateInfo);
        } catch (Exception sdne) {
            // Set an error message and send it back to the client!!!
            CumulativeErrorsInfo cumulativeErrorsInfo = new CumulativeErrorsInfo();

            cumulativeErrorsInfo.addElement(
                    clientSession.getClient(),
                    clientSession.getSession(),
                    "mdsp.illegal_mdsp",
                    "mdsp.invalid_subscription",
                    "OPERATIONS");


            buildCumulativeErrorMessage(clientSession, cumulativeErrorsInfo);
        }
        finally {
            try {
                if (bmStateInfo.isWaitToSyncThreadInvoked())
                    setRequestComplete(clientSession.getSubscriptionId(), clientSession.getDeviceName(),
                            clientSession.getDeviceId(), clientSession.getUser(), clientSession.getSession());

                bmStateInfo.setWaitToSyncThreadInvoked(false);
            } catch (SubscriptionDoesNotExistException sdne) {
                // Set an error message and send it back to the client!!!
                CumulativeErrorsInfo cumulativeErrorsInfo = new CumulativeErrorsInfo();

                cumulativeErrorsInfo.addElement(
                        clientSession.getClient(),
                        clientSession.getSession(),
                        "mdsp.illegal_mdsp",
                        "mdsp.invalid_subscription",
                        "OPERATIONS");


                buildCumulativeErrorMessage(clientSession, cumulativeErrorsInfo);
            }

            clientSession.setPhase1MessageSetArrivedProcessingCompleted();
        }


        if (TraceMgr.supportsLogging(4L)) 
            DSYUtilities.traceExit(dsyClassName_,"phase1MessageSetArrived",null);
        
    }


    /**
     *  Processes an arrived phase 1 message set.  Config messages are passed
     * to the config servlet.  Otherwise the first message supplies the device
     * and the target subscription, the reply queue is set, and non-put
     * subscriptions are processed by a QSRDbDbAdapter while put subscriptions
     * are only marked as initialized.
     * @param clientSession the ClientSession object for the given client
     * @param bmStateInfo the BlockMechanismStateInfo object for the given client
     */
    public void processPhase1MessageSetArrived(ClientSession clientSession,
            BlockMechanismStateInfo bmStateInfo) {
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceEntry(dsyClassName_,"processPhase1MessageSetArrived",new Object[] { clientSession, String.valueOf(bmStateInfo), String.valueOf(bmStateInfo)});
        if (DSYUtilities.tracingPerformance()) TraceMgr.tracePerformance(dsyClassName_+".processPhase1MessageSetArrived",new Object[]{"processPhase1MessageSetArrived entry"});

        String clientId = "";
        String deviceName = "";
        String deviceUniqueId = "";
        int session = clientSession.getSession();
        CumulativeErrorsInfo cumulativeErrorsInfo = new CumulativeErrorsInfo();
        ClientSubscription cSub = clientSession.getClientSubscription();

        if (clientSession
            .getInputQueueName()
            .equals(configServlet_.getInputQueueName() + "sync")) {
            configServlet_.phase1MessageSetArrived(clientSession);
        }
        else {
            Subscription subscription = null;
            try {
                DSYDatabase msacDb = DSYDatabase.getSingleInstance();
                AllTablesInfo allTablesInfo = new AllTablesInfo();
                allTablesInfo.setCumulativeErrorsInfo(cumulativeErrorsInfo);
                if (cSub != null) {
                    Subscription sub = msacDb.getSubscriptionByName(cSub.getTargetSubscription());
                    if (sub.isTypeRDb()) {
                        if (sub.isTypeJdbc()) {
                            SubscriptionJdbc subTable = sub.getObjectAsJdbc();
                            cSub.setDatabaseName(subTable.getMaster().toString());
                        } else {
                            SubscriptionDPropr subTable = sub.getObjectAsDPropr();
                            cSub.setDatabaseName(subTable.getApply_qualifier());
                        }
                    }
                }
                // Put the AllTablesInfo object into the ClientSession object

                clientSession.setAdapterObject(allTablesInfo);
                allTablesInfo.setSession(session);

                allTablesInfo.setWbxml(true);

                int j;
                Vector mdspMsgVect = clientSession.getMdspMsgVect();
                // Only the first message carries the device and target subscription
                for (j = 0; j < mdspMsgVect.size(); j++) {
                    MdspMsg mdspMsg = (MdspMsg) mdspMsgVect.elementAt(j);
                    if (j == 0) {
                        allTablesInfo.setMIBEnum(clientSession.getCharSet());
                        allTablesInfo.setMaxMsgSize(clientSession.getMaxMessageSize());
                        deviceUniqueId = mdspMsg.getDOMDeviceId();
                        if (deviceUniqueId == null) {
                            cumulativeErrorsInfo.addElement(clientId, session, "mdsp.illegal_mdsp", "mdsp.invalid_deviceName/uniqueId", "OPERATIONS");
                        }
                        else {

                            deviceName = mdspMsg.getDOMDeviceName();
                            allTablesInfo.setDeviceNameId(deviceName, deviceUniqueId);

                            // Make sure devicename is not null
                            if (deviceName == null) {
                                cumulativeErrorsInfo.addElement(clientId, session, "mdsp.illegal_mdsp", "mdsp.invalid_deviceName/uniqueId", "OPERATIONS");
                            } else {
                                // Get Client ID 
                                clientId = deviceName + '_' + deviceUniqueId;
                                allTablesInfo.setClient(clientId);
                                Client client = msacDb.getClientByDeviceIdType(deviceUniqueId, deviceName);
                                if (client == null) {
                                    // No client is registered for this device
                                    cumulativeErrorsInfo.addElement(clientId, session, "mdsp.illegal_mdsp", "mdsp.illegal_target", "OPERATIONS");
                                }
                                else {
                                    allTablesInfo.setClient(client);
                                    String target = DomToRelationalActionConverter.getSubscriptionFromDom(mdspMsg.getDOM());
                                    if (target == null) {
                                        cumulativeErrorsInfo.addElement(clientId, session, "mdsp.illegal_mdsp", "mdsp.illegal_target", "OPERATIONS");
                                    }
                                    else {
                                        allTablesInfo.setTargetSubscription(target);
                                        // Put the target subscription into the ClientSession Object
                                        clientSession.setSubscription(target);
                                        subscription =
                                            msacDb.getSubscriptionByName(
                                                client,
                                                target);
                                        if (subscription != null) {
                                            clientSession.setSubscriptionId(subscription.getId());
                                            allTablesInfo.setSubscription(subscription);
                                            SubscriptionRDb subscriptionTable;
                                            if (subscription.isTypeJdbc()) {
                                                subscriptionTable =
                                                    msacDb.getSubscriptionJdbc(subscription);
                                            } else {
                                                subscriptionTable =
                                                    msacDb.getSubscriptionDPropr(subscription);
                                            }
                                            allTablesInfo.setSubscriptionTable(subscriptionTable);
                                            allTablesInfo.setSubscriptionReplSubTableVect(subscriptionTable.getSub_tables());
                                            RDbInfo rDbInfo = subscription.getRDbInfo();
                                            allTablesInfo.setRDbInfo(rDbInfo);
                                            String databaseName = rDbInfo.getName();
                                            allTablesInfo.setDatabaseName(databaseName);
                                            String operation = DomToRelationalActionConverter.getOperationFromDom(mdspMsg.getDOM());
                                            allTablesInfo.setOperation(operation);

                                        } else {
                                            cumulativeErrorsInfo.addElement(clientId, session, "mdsp.illegal_mdsp", "mdsp.illegal_target", "OPERATIONS");
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

                if (subscription == null) {
                    buildCumulativeErrorMessage(clientSession, cumulativeErrorsInfo);
                    return;
                }
                String deviceKey = deviceName + '_' + deviceUniqueId;
                clientSession.setOutputQueueName(
                    getReplyQueueName(deviceKey, subscription));
                getReplyQueueName(deviceKey, subscription);
                MsgId msgId = new MsgId(clientId, session);


                boolean isPut = false;

                if (subscription.isTypeJdbc()) {
                    SubscriptionJdbc jSubs = subscription.getObjectAsJdbc();
                    isPut = jSubs.isPut();

                } else {
                    TraceMgr.trace(1,"******** It is NOT a JDBC subscription.",null);
                }

                if (!isPut) {
                    TraceMgr.trace(1,"******** It is NOT a Put subscription.",null);
                    QSRDbDbAdapter qsAdapter =
                        new QSRDbDbAdapter(
                            msgId,
                            clientSession,
                            0,
                            this,
                            bmStateInfo);

                    qsAdapter.setSubscription(subscription);
                    qsAdapter.process(0);
                } else {
                    clientSession.setPhase1InitDoneFlag();

                }

            }
            catch (Exception e1) {
                LogErrorMgr.logError(
                        1,
                        1,
                        new Object[] {dsyClassName_+".processPhase1MessageSetArrived"},
                        "DB2_phase1MessageSetArrived_exception",
                        null,
                        e1);

                DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS002E,
                    new String[] {
                            clientSession.getUser(),
                            String.valueOf(clientSession.getSession()),
                            clientSession.getClientSubscription().getTargetSubscription(),
                            e1.toString() },
                            clientSession.getUser(),
                            clientSession.getClientSubscription().getTargetSubscription());

                cumulativeErrorsInfo.addElement(
                        clientId,
                        session,
                        "mdsp.unhandled_exception",
                        "mdsp.unhandled_exception",
                        "MDSP_MESSAGE");


            } finally{
                bmStateInfo = null;
            }
        }

        if (DSYUtilities.tracingPerformance()) TraceMgr.tracePerformance(dsyClassName_+".processPhase1MessageSetArrived",new Object[]{"processPhase1MessageSetArrived exit"});
        if (TraceMgr.supportsLogging(4L)) 
            DSYUtilities.traceExit(dsyClassName_,"processPhase1MessageSetArrived",new Object[] { clientSession, clientId, new Integer(session) });
        
    }



    public void phase2MessageArrived(ClientSession clientSession,int msgNo) {
            
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                getClass().getName(),
                "phase2MessageArrived",
                new Object[] {
                    clientSession,
                    clientSession.getClient(),
                    String.valueOf(clientSession.getSession()),
                    String.valueOf(msgNo)});

        try {

            boolean isPut = false;
            ClientSubscription cSub = clientSession.getClientSubscription();
            Subscription subscription = null;
            String subId = clientSession.getSubscriptionId();
            if (subId != null ) {
                subscription = dsy_.getSubscription(subId);
                if (subscription != null && subscription.isTypeJdbc()) {
                    SubscriptionJdbc jSubs = subscription.getObjectAsJdbc();
                    isPut = jSubs.isPut();
                    if (isPut) {
                        TraceMgr.trace(1,"******** It is a JDBC Put subscription.",null);
                        synchronized (clientSession) {
                            if (clientSession.getPhase1InitDoneFlag() && clientSession.setAdapterProcessPhase1Invoked()) {
                                TraceMgr.trace(1,"******** It is a JDBC Put subscription.",null);
                                Vector csVect = new Vector();
                                Vector cSubCSVect =  cSub.getClientSessionsVect();
                                for (int i = 0; i < cSubCSVect.size(); i++) {
                                    ClientSession tempCS = (ClientSession) cSubCSVect.elementAt(i);
                                    if (!tempCS.isPhase3RequestReceived()) {
                                        csVect.add(tempCS);
                                    }
                                }
                                
                                TraceMgr.trace(1,"phase2MessageArrived - putSubscription csVect.",new Object[]{csVect});
                                MasterJdbcPutAdapter masterJdbcPut = new MasterJdbcPutAdapter(csVect,0,this,null);
                                jSubs.getMaster().connect();
                                masterJdbcPut.process(jSubs,0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
             LogErrorMgr.logError(
                        1,
                        1,
                        new Object[] { clientSession.getClient(), new Integer(msgNo)},
                        null,
                        clientSession.getClient(),
                        e);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(
                getClass().getName(),
                "phase2MessageArrived",
                new Object[] {
                    clientSession,
                    clientSession.getClient(),
                    String.valueOf(clientSession.getSession()),
                    String.valueOf(msgNo)});
    }
    public void phase3MessageArrived(String client,int session){
        ClientSession  clientSession = getClientSession(client,session);
        if (clientSession != null) {
            if (clientSession.getAdapterName().equalsIgnoreCase("Config")) {
                configServlet_.phase3MessageArrived(clientSession);
            }
        }
       
    }

    /*
    *    Builds the phase 6 message with the DB2e user ID and password of the
    * client.  The stored credentials are used unless one of them is missing or
    * new ones are requested, in which case random ones are generated and stored
    * with the client.  If the client is unknown, the status is set to 500 and
    * null is returned.
    * @param info the DoPostInfo object that describes the request from the client
    * @return byte[] an array of bytes containing the phase 6 message, or null
    */
    public byte[] phase6MessageArrived(DoPostInfo info) throws Exception{
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                dsyClassName_,
                "phase6MessageArrived",
                new Object[] { info.getUser(),new Boolean(info.getGenerateDB2eUserPassword())});

        byte[] result = null;
        boolean newDB2eCred = false;
        String dsyUserStr = null;
        String dsyPasswordStr = null;
        Client c = DSYDatabase.getSingleInstance().getClientByName(info.getUser());
        if (c == null) {
            info.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
            LogErrorMgr.logError(
                    1,
                    1,
                    new Object[] { dsyClassName_+".processPhase6MessageSetArrived"},
                    "DB2_phase6MessageArrived_exception",
                    null);
        } else {
            // the user is already there
            dsyUserStr = c.getDb2e_Userid();
            dsyPasswordStr = c.getDb2e_Password();
            byte[] db2eUser;
            byte[] db2ePassword;
            if (dsyUserStr != null 
                && dsyUserStr.length() != 0
                && dsyPasswordStr != null
                && dsyPasswordStr.length() != 0
                && !info.getGenerateDB2eUserPassword())
            {
                db2eUser = dsyUserStr.getBytes();
                db2ePassword = dsyPasswordStr.getBytes();
                newDB2eCred = false;
            } else {
                // generate a new user/password
                db2eUser = Base64.encode(Security.random(12));
                c.setDb2e_Userid(new String(db2eUser));
                db2ePassword = Base64.encode(Security.random(12));
                c.setDb2e_Password(new String(db2ePassword).trim());
                DSYDatabase.getSingleInstance().updateClient(c);
                newDB2eCred = true;
            }
            Phase6Builder p6b = new Phase6Builder(db2eUser,db2ePassword,newDB2eCred);
            p6b.done();
            result = p6b.getMessageBytes();  // Get final bytes of construction
            p6b.dumpBytes(result);
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(
                dsyClassName_,
                "phase6MessageArrived",
                new Object[] { result, dsyUserStr, new Boolean(newDB2eCred),new Boolean(info.getGenerateDB2eUserPassword())});

        return result;

    }


    /**
     * Generates a random phase 7 ID, Base64 encoded with '=', '+' and '/'
     * replaced by '#', '_' and '@'.
     * @param info the DoPostInfo object of the request
     * @return String the generated ID
     */
    public String phase7MessageArrived(DoPostInfo info) throws Exception{
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                getClass().getName(),
                "phase7MessageArrived",
                new Object[] { info.getUser() });

        byte[] randomBytes = Security.random(15);
        String b64Id = new String(Base64.encode(randomBytes));
        b64Id = b64Id.replace('=', '#');
        b64Id = b64Id.replace('+', '_');
        b64Id = b64Id.replace('/', '@');
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(
                getClass().getName(),
                "phase7MessageArrived",
                new Object[] { b64Id });

        return b64Id;
    }

    public void refreshSyncEnabled() throws Exception {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(
                dsyClassName_,
                " refreshSyncEnabled",
                null); 

        syncEnabled_ = iSyncServer_.getSynchronization();

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(
                dsyClassName_,
                "refreshSyncEnabled",
                new Object[] { new Boolean(syncEnabled_)});
    }



    /**
     * Not supported by this adapter.
     * @param clientSession
     */
    public void restartClientSession(ClientSession clientSession)
    {

    }
    /**
     * Tells the block mechanism that the sync thread of the subscription finished.
     * @param subId Subscription id for finished sync.
     */
    public void setRequestComplete(String subId, String deviceType, String deviceId, String user, int session) throws SubscriptionDoesNotExistException {
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceEntry(dsyClassName_,"setRequestComplete",new Object[]{subId, deviceType, deviceId, user,new Integer(session)});

        try {
            blockMechanism_.finishedSyncThread(subId);
        }
        catch (SubscriptionDoesNotExistException e){
            DSYDatabase.getSingleInstance().logUsername(Messages.DSYD033E, new String[] { subId, deviceType, deviceId }, user);
            throw e;
        }

        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceExit(dsyClassName_,"setRequestComplete",new Object[]{subId, deviceType, deviceId, user, new Integer(session)});
    }

    /**
     * Waits until the block mechanism lets a sync thread start for the
     * subscription.  On failure the sync thread is marked finished.
     * @param subId Subscription id for starting sync.
     */
    public void waitToStartSyncThread(String subId, String deviceType, String deviceId, String user, int session) throws Exception {
        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceEntry(dsyClassName_, "waitToStartSyncThread", new Object[] {
                    subId, deviceType, deviceId, user,new Integer(session)});

        try {
            blockMechanism_.waitToStartSyncThread(subId);
        } catch (Exception e) {
            blockMechanism_.finishedSyncThread(subId);
            throw e;
        }

        if (TraceMgr.supportsLogging(4L))
            DSYUtilities.traceExit(dsyClassName_, "waitToStartSyncThread",new Object[] {subId, deviceType, deviceId, user,new Integer(session)});
    }
}
