/*
 * Serves a sync client's configuration requests and file-subscription downloads, reading each
 * message of a ClientSession as a DOM and writing replies through ConfigBuilder and FileBuilder.
 * The phase1 callbacks route each DOM by type: config requests go to processConfigMsg, and the
 * others, file requests, go to processFileMsg. processConfigMsg names a per-device output queue
 * and calls buildConfig. buildConfig checks the device id, client, device and sync permission,
 * then calls buildConfigMessage. That walks the client's applications and subscriptions and turns
 * each into a Properties map for the builder. Most failures reach the client as a cumulative error
 * in the builder output, and the RDb given at construction must be an MDSSServlet for the casts
 * that use it.
 */
package com.ibm.mobileservices.adapter.config;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.CodeLevel;
import com.ibm.mobileservices.DomInputIterator;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.MasterRDbAdapter;
import com.ibm.mobileservices.adapter.rdb.RDb;
import com.ibm.mobileservices.adapter.rdb.ReplicationMgr;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFile;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.Primitives;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * The only instance field is rDbServlet_, so every request's data lives in the ClientSession and
 * in local variables of each call rather than in the object.
 */
public class ConfigServlet implements MdspConst
// ---------------------------------------------------------------------------------------------------------------------
{
	/**
	 * Component name passed as the first argument of every trace and error-log call in this class.
	 */
	private static final String CONFIGSERVLET = "ConfigServlet";

	/**
	 * Handed to every ConfigBuilder and FileBuilder, and cast to MDSSServlet for flushIn, isWPS
	 * and getMessageStoreType; those casts fail if it is any other RDb type.
	 */
	private RDb rDbServlet_ = null;
	
	/**
	 * Stores the reference without a null check; the later casts and calls made through it would
	 * throw on null.
	 */
	public ConfigServlet (RDb rDbServlet)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		rDbServlet_ = rDbServlet;	
	} // ConfigServlet


	//---------------------------------------------------------------------------------------------------------------------
	public void adapterDestroy ()
	// ---------------------------------------------------------------------------------------------------------------------
	{
	} // adapterDestroy



	//---------------------------------------------------------------------------------------------------------------------
	public void adapterInit ()
	// ---------------------------------------------------------------------------------------------------------------------
	{
	} // adapterInit



	//---------------------------------------------------------------------------------------------------------------------
	public void adapterRecover ()
	// ---------------------------------------------------------------------------------------------------------------------
	{
	} // adapterRecover


	//---------------------------------------------------------------------------------------------------------------------
	public int phase1MessageArrivedBeforeHttpReply (ClientSession cSession)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Runs processConfigMsg on each DOM in the session's input that is a config request. The
		// returned status is the one from the last config request processed, or 200 when no DOM is
		// a config request.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "phase1MessageArrivedBeforeHttpReply", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

		// Stays 200 when there is no config request, and also when processConfigMsg throws,
		// because the assignment only happens after a call returns normally.
		int httpStatus = 200;
		MdspConfigMsg inConfigMsg = null;
		DomInputIterator domIter = null;

		try
		{	
			domIter = cSession.getDomInputIterator(); 
			// A single message object is reused; init reloads it from each DOM, so nothing from
			// the previous DOM should be relied on after the next init.
			inConfigMsg = new MdspConfigMsg();

			while (domIter.gotoNextDom())
			{
				inConfigMsg.init(domIter.getCurrentDom());
				
				if (inConfigMsg.isConfigRequest())
					httpStatus = processConfigMsg(inConfigMsg, cSession);
			}
		}
		catch (Exception ex)
		{
			// The exception is traced and logged but not rethrown, so the caller still gets a
			// status. A failure part-way through keeps whatever status the last completed config
			// request set, and any later DOMs are skipped.
			DSYUtilities.traceError(CONFIGSERVLET, "phase1MessageArrivedBeforeHttpReply", "Failed to process phase1 message set");
			DSYUtilities.traceException(CONFIGSERVLET, "phase1MessageArrivedBeforeHttpReply", ex);

			// The returned instance is not used; logError is called through the class.
			LogErrorMgr.getInstance(); 
			LogErrorMgr.logError(1, 1, null, null, null, ex);
        }

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "phase1MessageArrivedBeforeHttpReply", new Object[]{"httpStatus=" + httpStatus, "user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

		return httpStatus;

	} // phase1MessageArrivedBeforeHttpReply


	//---------------------------------------------------------------------------------------------------------------------
	public int phase1MessageArrived (ClientSession cSession) throws MdspException
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Does no processing of its own. For each DOM that is not a config request it writes a
		// DSYS006I log entry naming the user, the session number and the requested file
		// subscription, and it always returns 200. There is no catch here, so any exception from
		// the iterator or from logging goes to the caller.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "phase1MessageArrived", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

		int httpStatus = 200;
		MdspConfigMsg inConfigMsg = null;
		DomInputIterator domIter = cSession.getDomInputIterator();

		inConfigMsg = new MdspConfigMsg(); 
		DSYDatabase dsyDB = null;

		while (domIter.gotoNextDom())
		{
			inConfigMsg.init(domIter.getCurrentDom());

			if ( !inConfigMsg.isConfigRequest())	
			{
				// The singleton is fetched again for each non-config DOM instead of once before
				// the loop.
				dsyDB = DSYDatabase.getSingleInstance();
				dsyDB.logUsernameSubscriptionname(Messages.DSYS006I,
						new String[]{cSession.getUser(), String.valueOf(cSession.getSession()),
									 inConfigMsg.getFileSubID()}, cSession.getUser(), inConfigMsg.getFileSubID());
			}
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "phase1MessageArrived", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

		return httpStatus;

	} // phase1MessageArrived


	//---------------------------------------------------------------------------------------------------------------------
	public void phase1MessageSetArrived (ClientSession cSession)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Handles the file side of a message set: each DOM that is not a config request is passed
		// to processFileMsg, while config requests are left to
		// phase1MessageArrivedBeforeHttpReply. An exception stops the loop, so the DOMs after the
		// failing one are not processed.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "phase1MessageSetArrived", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

		MdspConfigMsg inConfigMsg = null;
		DomInputIterator domIter = null;

		try
		{	
			domIter = cSession.getDomInputIterator(); 
			inConfigMsg = new MdspConfigMsg();

			while (domIter.gotoNextDom())
			{
				inConfigMsg.init(domIter.getCurrentDom());

				// A file request that throws, for example because its subscription name is not
				// found, is caught by the catch below, and later DOMs are skipped.
				if ( !inConfigMsg.isConfigRequest())	
					processFileMsg(inConfigMsg, cSession);
			}
		}
		catch (Exception ex)
		{
			// The trace text names the message set, as in the config-request callback, so the
			// method argument is what tells the two apart in the trace.
			DSYUtilities.traceError(CONFIGSERVLET, "phase1MessageSetArrived", "Failed to process phase1 message set");
			DSYUtilities.traceException(CONFIGSERVLET, "phase1MessageSetArrived", ex);

			LogErrorMgr.getInstance(); 
			LogErrorMgr.logError(1, 1, null, null, null, ex);
        }

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "phase1MessageSetArrived", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

	} // phase1MessageSetArrived


	//---------------------------------------------------------------------------------------------------------------------
	public void phase3MessageArrived (ClientSession cSession)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Runs in phase 3 and only acts when the session carries a config timestamp, which
		// buildConfig in this class sets when the client's code level differs from the stored
		// device version. In that case it looks up the client by user name.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "phase3MessageArrived", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

		Client client = null;
		Device device = null;
		DSYDatabase dsyDB = null;
		String timestamp = null;

		try
		{
			if (cSession.getConfigTimestamp() != null) 
			{
				dsyDB = DSYDatabase.getSingleInstance();

				client = dsyDB.getClientByName(cSession.getUser());

				if (client != null && device != null)
				{
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CONFIGSERVLET, "phase3MessageArrived", "Setting device not dirty for user=" + cSession.getUser());

					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CONFIGSERVLET, "phase3MessageArrived", "Remove config state for user=" + cSession.getUser());

					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CONFIGSERVLET, "phase3MessageArrived", "removeConfigState(time<=" + timestamp + ", user=" + cSession.getUser() + ", device=" + device + ") removed no entries in dsy.deviceconfig");
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception is only traced at warning level and not rethrown, so phase 3 always
			// completes normally for the caller.
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CONFIGSERVLET, "phase3MessageArrived", "Exception occurred: " + ex.toString());
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CONFIGSERVLET, "phase3MessageArrived", "This exception is probably be tolerable");
		} 

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "phase3MessageArrived", new Object[]{"user=" + cSession.getUser(), "devId=" + cSession.getDeviceId()});

	} // phase3MessageArrived


	//---------------------------------------------------------------------------------------------------------------------
	public final static String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	//---------------------------------------------------------------------------------------------------------------------


	//---------------------------------------------------------------------------------------------------------------------
	public String getInputQueueName() 
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Fixed name of the queue this adapter reads; the replies go to queues with the separate
		// CONFIGSYNC.OUT prefix built below.
		return "CONFIG";
	} // getInputQueueName


	//---------------------------------------------------------------------------------------------------------------------
	private int processConfigMsg (MdspConfigMsg inConfigMsg, ClientSession cSession)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Builds the reply for one config request. For example, device name "2" and device id
		// "ABC1" give the queue "CONFIGSYNC.OUT.2_ABC1.configentry". buildConfig then writes the
		// reply and chooses the status, and afterwards the session's inbound messages are flushed,
		// even when buildConfig rejected the request.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "processConfigMsg", new Object[]{inConfigMsg});

		if (DSYUtilities.tracingPerform())
		{
			TraceMgr.getInstance();
			TraceMgr.tracePerformance("com.ibm.mobileservices.adapter.config.ConfigServlet.processConfigMsg", new Object[]{"Process Config Msg"});
		}

		// Replaced by buildConfig's result; problems in the flush step below never change it.
		int httpStatus = 200;
  	    String outQConfig = null;

		// ------------------------------------------------------------------------
		// outQConfig looks something like:
		//   CONFIGSYNC.OUT.TYPE_ID.configentry
		// ------------------------------------------------------------------------
		outQConfig = "CONFIGSYNC.OUT." + 
			  		 cSession.getDeviceName() + '_' + cSession.getDeviceId() +
			  		 ".configentry"; 

		// The queue name is fixed per device, so every config reply for that device goes to the
		// same queue, whatever the request.
		httpStatus = buildConfig(cSession, outQConfig, inConfigMsg);
		
		// ------------------------------------------------------------------------
		// Flush the inbound messages and mark this server as having started
		// the sync thread.
		// ------------------------------------------------------------------------
		try
		{
			((MDSSServlet)rDbServlet_).flushIn(cSession);
			// Reached only when flushIn returned normally; if flushIn throws, the session is not
			// marked and the exception is only traced.
			cSession.setThisServerStartedSyncThread();
		}
		catch (Exception ex)
		{
			// Traced rather than logged through LogErrorMgr, unlike the other failures in this
			// class.
			DSYUtilities.traceException(CONFIGSERVLET, "processConfigMsg", ex);
		}
		
		if (DSYUtilities.tracingPerform())
		{
			TraceMgr.getInstance();
			TraceMgr.tracePerformance("com.ibm.mobileservices.adapter.config.ConfigServlet.processConfigMsg", new Object[]{"Process Config Msg exit"});
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "processConfigMsg", new Object[]{"outQName=" + cSession.getOutputQueueName(),  "outQName=" + outQConfig, "devId=" + cSession.getDeviceId(), "client=" + cSession.getClient(), "httpStatus=" + httpStatus});

		return httpStatus;
	} // processConfigMsg  


	//---------------------------------------------------------------------------------------------------------------------
	private int buildConfig (ClientSession cSession, String qName, MdspConfigMsg inConfigMsg) 
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Works in two stages. The first checks the request. An invalid device id returns 492 with
		// no builder output. Each other rejection writes a ConfigBuilder message holding one
		// not_authorized CumulativeError and returns 200. The second stage builds the real
		// configuration, and its status comes from buildConfigMessage.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "buildConfig", null);

		// Every error path below returns this initial 200; only the invalid device id returns 492,
		// and only buildConfigMessage can change the value.
		int httpStatus = 200;
		ConfigBuilder cb = null;

		Device device = null;
		Client client = null;
		boolean newDevice = false;
		// Fetched outside the try, so a failure in getSingleInstance goes to the caller instead of
		// becoming a cumulative error for the client.
		DSYDatabase dsyDB = DSYDatabase.getSingleInstance();

		try
		{
	  		// ----------------------------------------------------------
			// Get or insert the client
	  		// ----------------------------------------------------------
			if (!isValidDevId(cSession.getDeviceId()))
				return 492;
			
			// A null result means the user is not a registered client yet.
			client = dsyDB.getClientByName(cSession.getUser());  
			if (client == null)
			{
				// ----------------------------------------------------------------------------
				// Client not registered yet, register them now, however
				// they will still not be able to sync in this request
				// ----------------------------------------------------------------------------
				client = dsyDB.insertClient(cSession.getUser(), "Unknown User", "");
				// A new client's device is registered with a final argument of false. An unknown
				// device of an existing client, further down, is registered with true. Either way
				// this request ends with an error rather than a configuration.
				device = dsyDB.registerDevice(client, cSession.getDeviceId(), cSession.getDeviceName(), cSession.getCodeLevel().toString(), false);
				// Each rejection follows the same three steps: a fresh ConfigBuilder on the config
				// queue, one CumulativeError with an mdsp reason key, then done to finish the
				// message.
				cb = new ConfigBuilder(rDbServlet_, cSession, qName);
				cb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.new_client_registered", "n/a"));
				cb.done();
				// Traced as an error even though the client was just registered, so the trace
				// shows the new client and device objects.
				DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Client does not exist (client=" + client + ", device=" + device + ')');
				if (DSYUtilities.tracingExit())
					DSYUtilities.traceExit(CONFIGSERVLET, "buildConfig", null);
				// Returns 200: the client gets the error in the message body, not in the HTTP
				// status.
				return httpStatus;
			}

			// ----------------------------------------------------------------------------
			// Look for the device among the client's devices.
			// ----------------------------------------------------------------------------
			for (int i = 0; device == null && i < client.getDevices().size(); i++)
			{
				// A device matches only when both its id and its type equal the session's; the
				// loop condition stops at the first match.
				Device d = (Device) client.getDevices().elementAt(i);
				if (d.getId().equals(cSession.getDeviceId()) && d.getType().equals(cSession.getDeviceName()))
					device = d;
			}

			// ----------------------------------------------------------------------------
			// Add device to database if it's not there.
			// ----------------------------------------------------------------------------
			if (device == null)
			{
				// Marks the device as new so that buildConfigMessage is asked for a full refresh,
				// which isRefresh || newDevice passes on.
				newDevice = true;
				device = dsyDB.registerDevice(client, cSession.getDeviceId(), 
											  cSession.getDeviceName(), cSession.getCodeLevel().toString(), true);
				// registerDevice can return null, and that is treated as a registration failure
				// and sent as device_registration_failed.
				if (device == null)
				{
					cb = new ConfigBuilder(rDbServlet_, cSession, qName);
					cb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.device_registration_failed", "n/a"));
					cb.done();
					DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Device registration failed (client=" + client + ", device=" + device + ')');
					if (DSYUtilities.tracingExit())
						DSYUtilities.traceExit(CONFIGSERVLET, "buildConfig", null);
					return httpStatus;
				}
			}

			// A device found by the loop already matches on both fields, so this check can only
			// reject a device that registerDevice returned with a different id or type.
			if (!device.getId().equals(cSession.getDeviceId())
				|| !device.getType().equals(cSession.getDeviceName()))
			{
				cb = new ConfigBuilder(rDbServlet_, cSession, qName);
				cb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.device_does_not_belong_to_client", "n/a"));
				cb.done();
				DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Bad deviceId or deviceType (client=" + client + ", device=" + device + ')');
				if (DSYUtilities.tracingExit())
					DSYUtilities.traceExit(CONFIGSERVLET, "buildConfig", null);
				return httpStatus;
			}

			// ----------------------------------------------------------------------------
			// If client/group is not sync'able then stop now.
			// ----------------------------------------------------------------------------
			if (!dsyDB.isSyncable(client))
			{
				// Clients whose client or group is not syncable get a no_permission_to_sync error
				// and no configuration.
				cb = new ConfigBuilder(rDbServlet_, cSession, qName);
				cb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.no_permission_to_sync", "n/a"));
				cb.done();
				DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Client/Group is not syncable (client=" + client + ", device=" + device + ')');
				if (DSYUtilities.tracingExit())
					DSYUtilities.traceExit(CONFIGSERVLET, "buildConfig", null);
				return httpStatus;
			}
		}
		catch (Exception ex)
		{
			// Any exception in the checks is logged, then reported to the client as
			// unhandled_exception. If writing that error fails too, the second exception is only
			// logged, and the status stays 200.
			LogErrorMgr.getInstance(); 
			LogErrorMgr.logError(1, 1, null, null, null, ex);
			DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Unhandled exception (client=" + client + ", device=" + device + ')');
			try {
				cb = new ConfigBuilder(rDbServlet_, cSession, qName);
				cb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.unhandled_exception", "n/a"));
				cb.done();
			} catch (Exception ex2)
			{
				LogErrorMgr.getInstance(); 
				LogErrorMgr.logError(1, 1, null, null, null, ex2);
				DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Exception within exception");
			}

			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CONFIGSERVLET, "buildConfig", null);

			return httpStatus;
		}

		try
		{
			// The session's code level may be null; csVersion is then null and the version
			// comparison below is skipped.
			CodeLevel csCodeLevel = cSession.getCodeLevel();
			String csVersion = (csCodeLevel != null) ? csCodeLevel.toString() : null;
			// When csVersion is set and differs from the stored device version, or none is stored,
			// the session's config timestamp is set to now. For example, stored "8.0.1" against
			// session "8.1" sets it, and equal strings leave it unset.
			String devVersion = device.getVersion();

			// ----------------------------------------------------------
			// If the version has changed then we'll force all
			// subscriptions to be refreshed.
			// ----------------------------------------------------------
			if (csVersion != null && (devVersion == null || 
									  !devVersion.equals(csVersion)))
						cSession.setConfigTimestamp(new Date());
			
			// ----------------------------------------------------------
			// Run the config request for this client given this device
			// ----------------------------------------------------------
			cb = new ConfigBuilder(rDbServlet_, cSession, qName);
			// Refresh is requested either by the message or by a device registered in this
			// request. isOldClient is true for code levels below CLIENT_8_0_2_, and
			// buildConfigMessage finishes cb itself with done.
			httpStatus = buildConfigMessage(client, device, cb, 
											(inConfigMsg.isRefresh() || newDevice), 
											csCodeLevel.lessThan(CodeLevel.CLIENT_8_0_2_));
			// The builder is not used again after a successful build; only the catch below creates
			// another.
			cb = null;
		}
		catch (Exception ex)
		{
			// If buildConfigMessage throws, httpStatus keeps its initial 200 and the client gets
			// an unhandled_exception error in a new builder message.
			LogErrorMgr.getInstance(); 
			LogErrorMgr.logError(1, 1, null, null, null, ex);
			DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Unhandled exception building config (client=" + client + ", device=" + device + ')');
			try {
				cb = new ConfigBuilder(rDbServlet_, cSession, qName);
				cb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.unhandled_exception", "n/a"));
				cb.done();
			} catch (Exception ex2)
			{
				LogErrorMgr.getInstance(); 
				LogErrorMgr.logError(1, 1, null, null, null, ex2);
				DSYUtilities.traceError(CONFIGSERVLET, "buildConfig", "Exception within exception");
			}
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "buildConfig", null);

		return httpStatus;

	}	// buildConfig


	//---------------------------------------------------------------------------------------------------------------------
	private int buildConfigMessage (Client client, Device device, ConfigBuilder cb, 
									boolean isRefresh, boolean isOldClient) 
			throws Exception
	//---------------------------------------------------------------------------------------------------------------------
	{
		// Chooses the mode first. Old client without refresh gets a synchronize section with
		// nothing in it. A refresh or an old client gets a refresh section. Anything else gets a
		// synchronize section. After that come the config, misc and files sections, the deletes
		// (synchronize only), and then one subscription set per application holding its
		// subscriptions. The status is 204 only for a synchronize from a newer client where no RDb
		// subscription was found to have replicated.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "buildConfigMessage", new Object[]{"client=" + client, "device=" + device, "isRefresh=" + isRefresh, "isOldClient=" + isOldClient});

		// Only the no-data-changes case below changes this; old-client and refresh requests always
		// return 200.
		int httpStatus = 200;
		Vector appVec = null;
		Vector subVec = null;
		Vector tableVec = null;
		Vector indexVec = null;
		Application app = null;
		Subscription sub = null;
		SubscriptionRDbSubTable subTable = null;
		RDbInfo dbInfo = null;
		RDbTableInfo tableInfo = null;
		RDbIndexInfo indexInfo = null;
		// The same singleton instance that buildConfig used.
		DSYDatabase dsyDB = DSYDatabase.getSingleInstance();

		// --------------------------------------------------------------------------------
		// First time or refresh or old client, we'll send the data, otherwise do a synchronize
		// --------------------------------------------------------------------------------
		if (isOldClient && !isRefresh)
		{
			// --------------------------------------------------
			// For older clients, just do synchronize
			// --------------------------------------------------
			cb.startSynchronizeSection();
			// The old-client synchronize reply has nothing between the section start and done, and
			// no application or subscription data is read.
			cb.done();

			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CONFIGSERVLET, "buildConfigMessage", null);

			return httpStatus;
		}
		else if (isRefresh || isOldClient)
		{							
			// Covers refresh from any client and the case of old client with refresh; both get the
			// full set of properties in every map below.
			cb.startRefreshSection();
		}
		else
		{
			// Synchronize mode for newer clients: the property maps below carry only what changed,
			// and the deletes section is added.
			cb.startSynchronizeSection();
		}

		// ----------------------
		// DSYS Config section
		// ----------------------
		cb.buildConfigSection();

		// ----------------------
		// DSYS Misc section     
		// ----------------------
		cb.buildMiscSection();

		// -------------------------
		// DSYS Build Files section   
		// -------------------------
		cb.buildFilesSection();

		// -------------------------
		// DSYS Build Deletes section   
		// -------------------------
		if (!isRefresh && !isOldClient)
			buildConfigDeletes(cb, device);

		// --------------------------------------------------
		// grab list of applications
		// --------------------------------------------------
		appVec = dsyDB.getApplications(client);
		// Starts true and is cleared only when the check below finds that an RDb subscription has
		// replicated. File and custom subscriptions never clear it, and old clients skip the
		// check.
		boolean noDataChanges = true;

		// A null application list is handled like an empty one, so the reply then holds only the
		// leading sections.
		for (int i=0; appVec != null && i<appVec.size(); i++)
		{
			app = (Application) appVec.elementAt(i);
			// getAppPropertyMap returns null outside refresh and old-client mode, so in
			// synchronize mode each set starts with null properties.
			cb.startSubscriptionSet(getAppPropertyMap(device, app, isRefresh, isOldClient));

			// grab list of subscriptions for this app
			subVec = app.getSubscriptions();

			// A null subscription list is skipped the same way.
			for (int j=0; subVec != null && j<subVec.size(); j++)
			{
				sub = (Subscription) subVec.elementAt(j);

				if (sub.isTypeRDb())
				{
					// Defaults to replicated. Old clients keep this value, so every RDb
					// subscription is built for them as if it had replicated.
					boolean subHasReplicatedSince = true;

					if (!isOldClient)
					{
						try
						{
							// JDBC subscriptions marked as put skip the replication check and are
							// always built as not replicated.
							if (sub.isTypeJdbc() && sub.getObjectAsJdbc().isPut())
							{
								subHasReplicatedSince = false;
							}
							else
							{
								// --------------------------------------------------------------------------------
								// Get our Replication Manager instance and determine if subscription
								// has been replicated since the last device sync
								// --------------------------------------------------------------------------------
								String mirrorName = sub.getRDbInfo().getName();
								// The mirror database name selects the ReplicationMgr. A missing
								// manager is thrown as an exception and handled by the catch below
								// like any other check failure.
								ReplicationMgr repMgr = MasterRDbAdapter.getInstance().getReplicationMgr(mirrorName);

								if (repMgr == null)
									throw new Exception("Replication Manager for mirror database '" + mirrorName + "' does not exist.");

								ConnectionPool cp = MasterRDbAdapter.getConnectionPool(mirrorName);
								// The connection is taken from the mirror's pool, and the finally
								// block gives it back even when hasReplicatedSince throws.
								Connection conn = cp.getConnectionHP();

								try
								{
									// The device key is type and id joined by an underscore, for
									// example "2_ABC1", the same form used in the output queue
									// names.
									subHasReplicatedSince = repMgr.hasReplicatedSince(sub, device.getType() + '_' + device.getId(), conn);
								}
								finally
								{
									cp.releaseConnection(conn);
								}
							}

							if (subHasReplicatedSince)
							{
								// At least one RDb subscription has new data, so the reply will
								// not be 204.
								noDataChanges = false;
							}
						}
						catch (Exception ex)
						{
							// On failure the subscription keeps subHasReplicatedSince as true, so
							// it is still built with its replicated properties; the loop carries
							// on with the next subscription.
							DSYUtilities.traceError(CONFIGSERVLET, "buildConfigMessage", "Failed to determine if subscription has replicated since last config request - assume replication has occurred");
							DSYUtilities.traceException(CONFIGSERVLET, "buildConfigMessage", ex);

							LogErrorMgr.getInstance(); 
							LogErrorMgr.logError(1, 1, null, null, null, ex);
						}
					}

					// The map can be null when nothing applies, for example in synchronize mode
					// for a subscription that has not replicated.
					cb.buildSubscription(getRDbSubPropertyMap(device, app, sub, isRefresh, isOldClient, subHasReplicatedSince));

					// --------------------------------------------------
					// grab the list of tables that exist in this sub
					// --------------------------------------------------
					if (sub.isTypeJdbc())
						tableVec = sub.getObjectAsJdbc().getSubscriptionRDbSubTables();
					else
						tableVec = sub.getObjectAsDPropr().getSubscriptionRDbSubTables();

					// Tables come from the JDBC or the DPropr form of the subscription, chosen by
					// type; a null vector adds no tables.
					for (int k=0; tableVec != null && k<tableVec.size(); k++)
					{
						// Each entry names a target table, which is looked up in the
						// subscription's database info.
						subTable = (SubscriptionRDbSubTable) tableVec.elementAt(k);

						// --------------------------------------------------
						// grab the tidbits on that table
						// --------------------------------------------------
						dbInfo = dsyDB.getRDbInfo(sub);
						// The database info is fetched again for each table, and the table
						// metadata is found by its target name.
						tableInfo = dbInfo.getTable(subTable.getTargetName());
						// Table entries go through buildTable with a map from
						// getTableSubPropertyMap, which is null in synchronize mode.
						cb.buildTable(getTableSubPropertyMap(device, app, sub, tableInfo, isRefresh, isOldClient));

						// --------------------------------------------------
						// now grab the tidbits of all of its indexes,
						// except for MIDP devices
						// --------------------------------------------------
						if (getDeviceType(device) != 10)
						{
							// Devices of type 10, which the code's comments call MIDP, get no
							// index entries. Other devices get one buildTable call per index, told
							// apart from tables by the "type" value of "index" in its map.
							indexVec = tableInfo.getIndexes();
	
							for (int l=0; indexVec != null && l<indexVec.size(); l++)
							{
	 							indexInfo = (RDbIndexInfo) indexVec.elementAt(l);
	 							// The map is null in synchronize mode, as for tables.
	 							cb.buildTable(getIndexSubPropertyMap(device, sub, tableInfo, indexInfo, isRefresh, isOldClient));
	 						}
						}
					}
				}
				else if (sub.isTypeFile())
				{
					// Type 10 devices get only a warning trace for file subscriptions. Other
					// devices get buildFile with a map that can be null, for example when the
					// device type is not listed for the subscription.
					if (getDeviceType(device) == 10)
					{
						if (DSYUtilities.tracingWarning())
							DSYUtilities.traceWarning(CONFIGSERVLET, "buildConfigMessage", "MIDP device does not support file subscriptions (subName=" + sub.getName() + ')');
					}
					else
						cb.buildFile(getFileSubPropertyMap(device, app, sub, isRefresh, isOldClient));
				}
				else if (sub.isTypeCustom() &&
						 (sub.getAdapter() == null || sub.getAdapter().getName() == null ||
						  ((!sub.getAdapter().getName().equalsIgnoreCase("AgentAdapter")) &&
						   !sub.getAdapter().getName().equalsIgnoreCase("Agent Adapter"))))
				{			
					// Add the subscription info, but not for the agent adapter
					cb.buildSubscription(getCustomSubPropertyMap(device, app, sub, isRefresh, isOldClient));
				}				
			}
		}

		// Example: a synchronize from a newer client whose only RDb subscription is a JDBC put
		// leaves noDataChanges true and gives 204. The message is still finished by done below.
		if (!isRefresh && !isOldClient && noDataChanges)
		{
			// No subscription data has changed since the last sync
			httpStatus = 204;
		}		

		// Called for both the 200 and the 204 result, so the builder output is always completed
		// here.
		cb.done();

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "buildConfigMessage", new Object[]{"httpStatus=" + httpStatus});

		return httpStatus;
	} // buildConfigMessage


	//---------------------------------------------------------------------------------------------------------------------
	private Properties getAppPropertyMap (Device device, Application app, boolean isRefresh, boolean isOldClient)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Returns null unless the request is a refresh or comes from an old client. In those cases
		// it returns the application id and name with mode "R".
		Properties props = null;
		boolean isConfigChanged = false;

		// --------------------------------------------------
		// old clients will always get something back
		// --------------------------------------------------
		if (isRefresh || isOldClient || isConfigChanged)
		{
			// Application id and name are what identify the subscription set in the reply.
			props = new Properties();
			props.put("id", app.getId());
			props.put("name", app.getName());
		}

		// --------------------------------------------------------------------------------------------------------------
		// Since we aren't doing any sort of synchronize/refresh/config specific stuff, we know that if the client just
		// sent a config, then it wants some refresh data 
		// --------------------------------------------------------------------------------------------------------------
		if (props != null)
			props.put("mode", "R");

		// Traces the map, or null, for every application.
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CONFIGSERVLET, "getAppPropertyMap", "props=" + props);

		return props;
	} // getAppPropertyMap


	//----------------------------------------------------------------------------------------------------
  	private int getDeviceType(Device device)
	//----------------------------------------------------------------------------------------------------
	{
		// Parses the device's type string as a decimal integer, for example "10" gives 10. A
		// non-numeric type throws NumberFormatException, which buildConfig catches and turns into
		// an unhandled_exception error.
		return Integer.parseInt(device.getType());
	} // getDeviceType


	//---------------------------------------------------------------------------------------------------------------------
	private Properties getIndexSubPropertyMap (Device device, Subscription sub, RDbTableInfo tableInfo, 
											   RDbIndexInfo indexInfo,	boolean isRefresh, boolean isOldClient)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Returns null in synchronize mode. Otherwise it returns an index entry keyed by the
		// subscription id, with the CREATE INDEX SQL produced for this table and empty attributes.
		Properties props = null;
		boolean isConfigChanged = false;

		// --------------------------------------------------
		// old clients will always get something back
		// --------------------------------------------------
		if (isRefresh || isOldClient || isConfigChanged)
		{
			props = new Properties();
     		props.put("adapterEntryID", sub.getId());
			props.put("name", indexInfo.getName());
			props.put("type", "index");
			props.put("info", indexInfo.getCreateIndexSQL(tableInfo));
			props.put("attributes", "");
		} 

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CONFIGSERVLET, "getIndexSubPropertyMap", "props=" + props);

		return props;
	} // getIndexSubPropertyMap 


	//---------------------------------------------------------------------------------------------------------------------
	private Properties getRDbSubPropertyMap (Device device, Application app, Subscription sub, 
											 boolean isRefresh, boolean isOldClient, boolean subHasReplicatedSince)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Builds the map in three layers. The id and name are added for refresh, for an old
		// client, or when the subscription has replicated. Adapter, target and comm are added only
		// for refresh or an old client. jobID and sync are added only in synchronize mode when the
		// subscription has replicated. So a synchronize with replication gives id, name, mode,
		// jobID and sync, and a synchronize without replication gives null.
		Properties props = null;
		String adapter = null;
		String comm = null;
		// Parsed once here and reused for every type test below.
		int devType = getDeviceType(device);	
		boolean isConfigChanged = false;

		// --------------------------------------------------
		// old clients will always get something back
		// --------------------------------------------------
		if (isRefresh || isOldClient || isConfigChanged || subHasReplicatedSince)
		{
			// In every case where the later puts run, this line has already created the map.
			props = new Properties();
     		props.put("id", sub.getId());
     		props.put("name", sub.getName());
		}

		if (isRefresh || isOldClient || isConfigChanged)
		{
			// The library descriptor depends on the device type number: 1 gets its own value, 2,
			// 3, 7, 8 and 9 share one, and 4, 5 and 6 share another. Any other type gets an empty
			// string, and type 10 gets no adapter property at all.
			if (devType == 1) 
				adapter = "libname=imsadb2e.lib;type=libr;creator=AD2E;";
			else if (devType == 2 || 
					 devType == 3 ||
					 devType == 7 ||
					 devType == 8 ||
					 devType == 9)
				adapter = "libname=imsadb2e.dll;type=libr;creator=AD2E;";
			else if (devType == 4 || 
					 devType == 5 || 
					 devType == 6)
				adapter = "libname=libimsadb2e.so;type=libr;creator=AD2E;";
			else
				adapter = "";

			// No adapter property for MIDP clients
			if (devType != 10) 
				props.put("adapter", adapter);

			//Every DSYS rdb subscription has a target of rdbadapter
			props.put("target", "rdbadapter");

			// For example, encryption level 1 on a DPropr subscription when not running under WPS
			// gives "q=RDBsync;en=1;ST=D;OP=0;md5=1". Type 10 gets no comm, only a warning trace
			// when an encryption level above zero is set.
			if (devType != 10)
				comm = "q=RDBsync;en=" + sub.getEncryptionLevel()+';' + getCommSubTypeAndOp(sub);
			else if (sub.getEncryptionLevel() > 0 && DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CONFIGSERVLET, "getRDbSubPropertyMap", "MIDP device does not support encryption level " + sub.getEncryptionLevel());

			// For type 10, comm is still null at this point and is left out of the map.
			if (devType != 10) 
				props.put("comm", comm);
		}

		// --------------------------------------------------------------------------------------------------------------
		// Since we aren't doing any sort of synchronize/refresh/config specific stuff, we know that if the client just
		// sent a config, then it wants some refresh/sync data 
		// --------------------------------------------------------------------------------------------------------------
		if (props != null)
			props.put("mode", "R");

		// In synchronize mode the job id added here is the application id.
		if (!isRefresh && !isOldClient)
		{
			// The props map exists here because subHasReplicatedSince true already created it
			// above.
			if (isConfigChanged || subHasReplicatedSince) 
			{
				props.put("jobID", app.getId());
			}
		
			// --------------------------------------------------
			// Add the sync flag only when the subscription has replicated
			// --------------------------------------------------
			if (subHasReplicatedSince)
			{
				// Guarded by subHasReplicatedSince, so the value is always the true string from
				// Primitives.
				props.put("sync", Primitives.getBooleanString(subHasReplicatedSince));
			}
		}

		// Traces the finished map, or null, for each RDb subscription.
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CONFIGSERVLET, "getRDbSubPropertyMap", "props=" + props);

		return props;
	} // getRDbSubPropertyMap


	//---------------------------------------------------------------------------------------------------------------------
	private Properties getCustomSubPropertyMap (Device device, Application app, Subscription sub, 
												boolean isRefresh, boolean isOldClient)
	//---------------------------------------------------------------------------------------------------------------------
	{
		// Returns null in synchronize mode. Otherwise it fills the entry from the subscription's
		// Adapter record: class name, full name as the target, library string, comm attributes,
		// and the custom subscription's own config text.
		Properties props = null;
		String adapter = null;
		Adapter adapterObj = null;
		String comm = null;
		SubscriptionCustom subCustom = null;
		boolean isConfigChanged = false;

		// --------------------------------------------------
		// old clients will always get something back
		// --------------------------------------------------
		if (isRefresh || isOldClient || isConfigChanged)
		{
			// Keyed by adapterEntryID like tables and indexes, not by "id" like RDb and file
			// subscriptions.
			props = new Properties();
			props.put("adapterEntryID", sub.getId());
			props.put("name", sub.getName());

			// The custom form of the subscription supplies the config value put at the end of this
			// block.
			subCustom = sub.getObjectAsCustom();

			// --------------------------------------------------------------
			// Note: comm_attributes is followed by ST=C;OP=0;md5=0|1
			// --------------------------------------------------------------
			adapterObj = sub.getAdapter();
			// The library name and the adapter's other text are joined by a semicolon. For example
			// libname "x.dll" and other "type=libr;" give "libname=x.dll;type=libr;".
			adapter = "libname="+adapterObj.getLibname()+';'+adapterObj.getOther();
			// The adapter's comm attributes, a semicolon, then the custom type and md5 suffix. For
			// example "A" gives "A;ST=C;OP=0;md5=1".
			comm = adapterObj.getComm_attributes()+";"+getCommSubTypeAndOp(sub);
			props.put("classname", adapterObj.getClassname());
			props.put("target", adapterObj.getFullName());
			props.put("adapter", adapter);
			props.put("comm", comm);
			// The config value comes from the custom subscription object, not from the adapter
			// record.
			props.put("config", subCustom.getOther());
		}
		// Only a map built above gets a mode, which is always "R".
		if (props != null)
			props.put("mode", "R");

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CONFIGSERVLET, "getCustomSubPropertyMap", "props=" + props);

		return props;

	} // getCustomSubPropertyMap


	//---------------------------------------------------------------------------------------------------------------------
	private Properties getFileSubPropertyMap (Device device, Application app, Subscription sub, 
											  boolean isRefresh, boolean isOldClient)
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Sends the file subscription only to device types listed in its device_types string. In
		// refresh or old-client mode it fills the id, names, target, timestamp, job and comm. mode
		// "R" is added only for refresh, so an old client without refresh gets the map without a
		// mode.
		Properties props = null;
		String timestamp = null;
		SubscriptionFile subFile = null;
		boolean isConfigChanged = false;
		// Expected to hold the type numbers, each ended by a semicolon.
		String eligableDevTypes = sub.getDevice_types(); 
		// Looks for the device type followed by a semicolon. For example, device_types "2;4;" and
		// type "4" find "4;". A null list means the subscription is not sent to any device.
		if (eligableDevTypes != null &&
			eligableDevTypes.indexOf(device.getType() + ';') != -1)
		{
			// --------------------------------------------------
			// old clients will always get something back
			// --------------------------------------------------
			if (isRefresh || isOldClient || isConfigChanged)
			{
				// Created only inside the eligibility check, so an ineligible device always gets
				// null.
				props = new Properties();
				subFile = sub.getObjectAsFile();

				props.put("id", sub.getId());
				props.put("subscription", sub.getName());
				props.put("target", subFile.getTarget());
				// A missing refresh timestamp is sent as an empty string rather than being left
				// out.
				timestamp = subFile.getRefresh_timestamp();
				props.put("timestamp", (timestamp == null) ?  "" : timestamp); 
				props.put("jobID", app.getId());
				// For example, encryption level 0 when not running under WPS gives
				// "en=0;ST=F;OP=0;md5=1".
				props.put("comm", "en=" + sub.getEncryptionLevel()+';' + getCommSubTypeAndOp(sub));
			}

			// --------------------------------------------------------------------------------------------------------------
			// Since we aren't doing any sort of synchronize/refresh/config specific stuff, we know that if the client just
			// sent a config, then it wants some refresh data 
			// --------------------------------------------------------------------------------------------------------------
			if (isRefresh || isConfigChanged) // new or refresh
				props.put("mode", "R");

			// The trace runs only for eligible subscriptions; the else branch below traces without
			// checking tracingInfo.
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CONFIGSERVLET, "getFileSubPropertyMap", "props=" + props);
		}
		else
			DSYUtilities.traceInfo(CONFIGSERVLET, "getFileSubPropertyMap", "File subscription '" + sub.getName() + "' was not intended for this device type: " + device.getType());

		// null both for an ineligible device type and for a synchronize request.
		return props;
	} // getFileSubPropertyMap 


	//---------------------------------------------------------------------------------------------------------------------
	private Properties getTableSubPropertyMap (Device device, Application app, Subscription sub, 
											   RDbTableInfo tableInfo,
											   boolean isRefresh, boolean isOldClient) 
			throws IOException
	// ---------------------------------------------------------------------------------------------------------------------
	{
		// Returns null in synchronize mode. Otherwise it returns the table name and attributes,
		// plus a binary column schema for type 10 devices or the target CREATE TABLE SQL for every
		// other type. Writing the binary schema can throw IOException, which is declared here.
		Properties props = null;
		boolean isConfigChanged = false;
		String createStmt;
		// Parsed once and used both for the type 10 branch and for the encryption list below.
		int devType = getDeviceType(device);

		// --------------------------------------------------------------------------------------
		// Old clients always get the table info.
		// --------------------------------------------------------------------------------------
		if (isRefresh || isOldClient || isConfigChanged)
		{
			// adapterEntryID ties the table to its subscription's id.
			props = new Properties();
     		props.put("adapterEntryID", sub.getId());
			props.put("name", tableInfo.getTargetTableName());

			// Attribute 1 marks tables without insert, update or delete capability
			if (!tableInfo.supportsDelete() &&
				!tableInfo.supportsInsert() &&
				!tableInfo.supportsUpdate())
			{
				// For example, a table that only supports insert gets "0"; only a table with none
				// of the three gets "1".
				props.put("attributes", "1");  
			} 
			else
			{
				props.put("attributes", "0");
			}
			
			// Type 10 gets a binary column description in place of SQL.
			if (devType == 10)
			{
				// Only the subscribed columns are written, in vector order, and that order is the
				// column order in the schema.
				Vector subscribedColumns = tableInfo.getSubscribedColumns();
				RDbColumnInfo colInfo = null;
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// DataOutputStream writes big-endian shorts. The schema starts with the column
				// count and then the value 1. Each column follows as its type, a flag and its name
				// in modified UTF-8 with a two-byte length. For two columns that is four header
				// bytes, then four bytes plus the name for each column.
				DataOutputStream dos = new DataOutputStream(baos);

				//write the subscribed column count
				dos.writeShort(subscribedColumns.size());
				
				//Write the remote source
				dos.writeShort(1);
			
				for (int i = 0; i < subscribedColumns.size(); i++)
				{
					// The column type is written as a short, so a type code outside the short
					// range would be cut to its low 16 bits.
					colInfo = (RDbColumnInfo)subscribedColumns.elementAt(i);
					
					//Write the col type (long, time, char...)
					dos.writeShort(colInfo.getType());
					
					// The primary-key flag 2 is tested first, so a nullable primary-key column is
					// still written as 2.
					if (colInfo.isPrimaryKey())
						dos.writeShort(2);
					else if (colInfo.isNullable())
						dos.writeShort(1);
					else
						dos.writeShort(0);
						
					//write the col name
					dos.writeUTF(colInfo.getName());
				}
				
				// Stored with put, so the value is a byte array; Properties.getProperty returns
				// null for values that are not Strings, so readers must use get.
				props.put("schema", baos.toByteArray());

                // toString decodes the bytes with the platform default charset, so the length
                // shorts appear as unreadable characters in the trace.
                if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo("MdspConfigMsg", "handleRDbSub", "Config schema = " + baos.toString());
			}
			else
			{
				// The SQL is produced for this subscription and this device.
				createStmt = tableInfo.getCreateTargetTableSQL(sub, device);
				
				// The suffix is added only for encrypted tables on device types listed in
				// Device.ENCRYPTION_SUPPORTED_DEVICE_TYPES. The break stops at the first match, so
				// the suffix is appended once. For example, if type "2" is listed, a type 2 device
				// gets the statement with " WITH ENCRYPTION" on the end.
				if(tableInfo.isEncrypted())
				{
					for (int i=0; i < Device.ENCRYPTION_SUPPORTED_DEVICE_TYPES.length; i++)
					{
						if (devType == Integer.parseInt(Device.ENCRYPTION_SUPPORTED_DEVICE_TYPES[i]))
						{
							createStmt += " WITH ENCRYPTION";
							if(DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(CONFIGSERVLET, "getTableSubPropertyMap", "Table " + tableInfo.getFullTargetTableName() + " for device " + devType + " will be encrypted locally");
							break;
						}
					}
				}
				
				// Unlike the type 10 schema, this value is a String.
				props.put("info", createStmt);

				// Types 11 and 12 also get the target schema name, as a String under the same key
				// that type 10 uses for bytes.
				if (devType == 11 || devType == 12)
					props.put("schema", tableInfo.getTargetSchemaName());  
			}
		}

		// Traces the finished map, or null, for each table.
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CONFIGSERVLET, "getTableSubPropertyMap", "props=" + props);

		return props;
	} // getTableSubPropertyMap 


	//---------------------------------------------------------------------------------------------------------------------
	private void buildConfigDeletes (ConfigBuilder cb, Device device) throws Exception
	//---------------------------------------------------------------------------------------------------------------------
	{
		// Called from buildConfigMessage only in synchronize mode, after the files section and
		// before the application sets.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "buildConfigDeletes", new Object[]{"device=" + device});

		Vector delDevCfgs = null;
		Properties props = null;

		//Don't send a deleteset if there are no deletes
		if (delDevCfgs != null && !delDevCfgs.isEmpty())
		{
			cb.startSubscriptionSet(null);
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "buildConfigDeletes", null);

	} // buildConfigDeletes


	//---------------------------------------------------------------------------------------------------
	private String getCommSubTypeAndOp(Subscription sub)
	//---------------------------------------------------------------------------------------------------
	{
		// Tests the subscription kinds in order DPropr, File, Custom, then JDBC, and the first
		// match wins. It then appends an md5 flag, which is 0 when the servlet reports WPS and 1
		// otherwise. For example, a JDBC put gives "ST=J;OP=1;md5=1", and a subscription of none
		// of these kinds gives just "md5=1".
		String comm = null;

		if (sub.isTypeDPropr())
		{
			comm = "ST=D;OP=0";
		} 
		else if (sub.isTypeFile())
		{
			comm = "ST=F;OP=0";
		} 
		else if (sub.isTypeCustom())
		{
			comm = "ST=C;OP=0";
		}
		else if (sub.isTypeJdbc())
		{
			// Only JDBC distinguishes the operation: a put gives OP=1, anything else OP=0.
			SubscriptionJdbc jdbcSub = sub.getObjectAsJdbc();

			if (jdbcSub.isPut())
				comm = "ST=J;OP=1";
			else
				comm = "ST=J;OP=0";
		}
		else
			comm = "";
		
		// The isWPS call needs rDbServlet_ to be an MDSSServlet, like the other casts.
		String md5 = "1";
		if(((MDSSServlet)rDbServlet_).isWPS())
			md5 = "0";
		
		// With no kind matched, comm is empty, so the md5 flag is added without a leading
		// semicolon.
		if (comm.length() == 0)
			comm = "md5="+md5;
		else
			comm += ";md5="+md5;
						
		return comm;
	} // getCommSubTypeAndOp


	//---------------------------------------------------------------------------------------------------
	private void processFileMsg (MdspConfigMsg inConfigMsg, ClientSession cSession)
	//---------------------------------------------------------------------------------------------------
	{
		// Sends one file subscription to the device. It looks the subscription up by the name in
		// the message, stores its id on the session and logs the start. It then writes a refresh
		// holding the file to a per-subscription queue and flushes input. On failure it logs and
		// sends an invalid_source_file error on the same queue. The finally block logs completion
		// either way. An unknown name leaves sub null, and the NullPointerException goes to
		// phase1MessageSetArrived's catch.
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CONFIGSERVLET, "processFileMsg", new Object[]{inConfigMsg});

		if (DSYUtilities.tracingPerform())
		{
			TraceMgr.getInstance();
			TraceMgr.tracePerformance("ConfigServlet.processFileMsg", new Object[]{"Process File Msg"});
		}

  	    String fileName = null;
  	    String outQFile = null;
		FileBuilder fb = null;

		DSYDatabase dsyDB = DSYDatabase.getSingleInstance();
		// The message carries the subscription name, which is used for the lookup.
		Subscription sub = dsyDB.getSubscriptionByName(inConfigMsg.getFileSubID());
		SubscriptionFile fileSub = sub.getObjectAsFile();

		// The subscription's source is what is handed to addFile as the file to send.
		fileName = fileSub.getSource();

		// Remember the subscription id in the session
		cSession.setSubscriptionId(sub.getId());

		// Start-of-transfer log entry with the user, session number and subscription name.
		dsyDB.logUsernameSubscriptionname(Messages.DSYS000I, 
			new String[] {DSYStringPool.get(294), 
				  					  cSession.getUser(), 
				  					  String.valueOf(cSession.getSession()), 
				  					  sub.getName()},
			cSession.getUser(), sub.getName());

		// ------------------------------------------------------------------------
		// outQFile looks something like:
		//   CONFIGSYNC.OUT.TYPE_ID.subscription-id
		// ------------------------------------------------------------------------
	    outQFile = "CONFIGSYNC.OUT." +
	  		 	   cSession.getDeviceName() + '_' + cSession.getDeviceId() + '.' +
	  		 	   sub.getId(); 
		
		// The queue is specific to the subscription. For example, device "2", id "ABC1" and
		// subscription id "7" give "CONFIGSYNC.OUT.2_ABC1.7". The session's adapter name is set to
		// "File" only when the servlet's message store type is 1.
		if(((MDSSServlet)rDbServlet_).getMessageStoreType() == 1)
			cSession.setAdapterName("File");
		
		try
		{
			// The file refresh is finished with done before the flush. A flushIn failure therefore
			// also goes to the catch, which then writes an error message after a completed file
			// message.
			fb = new FileBuilder(rDbServlet_, cSession, outQFile);
			fb.startRefresh();

			fb.addFile(sub.getName(), fileName);

			fb.done();
		
			((MDSSServlet)rDbServlet_).flushIn(cSession);
		}	

		// ------------------------------------------------------------------------
		// The file could not be sent.  Let the client know.
		// ------------------------------------------------------------------------
		catch (Exception ex)
	    {
			// Error log entry that includes the exception text along with the user, session and
			// subscription.
			dsyDB.logUsernameSubscriptionname(Messages.DSYS002E, 
				new String[] {cSession.getUser(), 
							  String.valueOf(cSession.getSession()), 
							  sub.getName(), 
							  ex.toString()},
				cSession.getUser(), sub.getName());

	        LogErrorMgr.getInstance(); 
	        LogErrorMgr.logError(1, 1, 
	                new Object[] {getClass().getName() + ".processFileMsg"}, null, null, ex);

			try
			{
				// The failed builder is dropped and a new one starts a fresh refresh on the same
				// queue to carry the error.
				fb = null;
				fb = new FileBuilder(rDbServlet_, cSession, outQFile);
				fb.startRefresh();
				// The last argument is "REFRESH" here, where the config errors pass "n/a".
				fb.addCumulativeError(new CumulativeError(cSession.getClient(), cSession.getSession(), "mdsp.not_authorized", "mdsp.invalid_source_file", "REFRESH"));
				fb.done();
			} catch (Exception e2)
			{
				// A failure while sending the error is only traced and logged, and the finally
				// block still runs.
				DSYUtilities.traceError(CONFIGSERVLET, "processFileMsg", "Exception within exception");
	        	LogErrorMgr.getInstance(); 
	        	LogErrorMgr.logError(1, 1, 
	                	new Object[] {getClass().getName() + ".processFileMsg"}, null, null, e2);
			}
	    }  // catch
		finally 
		{
			// Logged on both success and failure, so every start entry gets a completion entry
			// unless an exception is thrown before the try.
			dsyDB.logUsernameSubscriptionname(Messages.DSYS001I, 
				new String[] {cSession.getUser(), 
							  String.valueOf(cSession.getSession()), 
							  sub.getName()},
				cSession.getUser(), sub.getName());

		} // finally

		if (DSYUtilities.tracingPerform())
		{
			TraceMgr.getInstance();
			TraceMgr.tracePerformance("com.ibm.mobileservices.adapter.config.ConfigServlet.processFileMsg", new Object[]{"Process File Msg exit"});
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CONFIGSERVLET, "processFileMsg", null);

	} // processFileMsg


	//---------------------------------------------------------------------------------------------------
	private boolean isValidDevId(String devId)
	//---------------------------------------------------------------------------------------------------
	{
		// Accepts a non-empty id made only of letters, digits (both as judged by Character, so
		// Unicode counts), '@', '#', '_' and '-'. For example "PDA_01" passes, while "PDA 01"
		// fails on the space. buildConfig returns 492 for any id that fails, including null or
		// empty.
		int strLen;

		// The length is assigned inside the condition, and only once devId is known to be
		// non-null.
		if (devId == null || (strLen = devId.length()) <= 0)
		{
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CONFIGSERVLET, "isValidDevId", "Invalid device id: " + devId);

			return false;
		}

		for (int i=0; i<strLen; i++)
		{
			// Each character is checked in turn, and the first one outside the allowed set rejects
			// the whole id.
			char charAt = devId.charAt(i);
			if (!Character.isLetterOrDigit(charAt) 
				&& charAt != '@' && charAt != '#' 
				&& charAt != '_' && charAt != '-')
			{
				if (DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning(CONFIGSERVLET, "isValidDevId", "Invalid device id: " + devId);

				return false;
			}
		}

		// Reached only when every character passed.
		return true;

	} // isValidDevId 


} // ConfigServlet
