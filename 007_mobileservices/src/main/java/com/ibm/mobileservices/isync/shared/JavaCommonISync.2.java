package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.servlet.Log;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared client-side sync driver. Subclasses supply subscription-set storage and the resumability
 * check. This class orders the full, config-only and resumed runs, and persists session state
 * after each run.
 */
public abstract class JavaCommonISync {
	protected Log log;
	protected int progress;
	protected boolean trace = false;
	protected long totalSyncTime;
	protected int totalMessages;
	protected int timeoutCount;
	protected long timeoutTime;
	protected int totalSubscriptions;
	protected long totalBytesReceived;
	protected long totalBytesSent;
	protected int totalTables;
	protected int totalFiles;
	private boolean automationEvents = false;
	private int syncState = 0;
	protected Vector allSubSets = new Vector();
    protected Vector diffConfigSubSets;
	
	private String sessionId;
	protected String codepage = "2252";
	protected String cp_CodePage = "Cp1252";
	private String user;
	protected int sessNoSE = 8;
	protected String deviceId = null;	
	protected int syncOpID;
	protected String deviceName;		
	protected long totalWaitTimeOnServer = 0;
	protected String nonce;
	protected String serverGroupId;
	private String readServerGroupId;
	protected boolean cancelSync;
	protected String transferMax = "5000000";
	protected boolean resuming;
	protected boolean resumed;
	
	
	private Object httpConn;
	private DataOutputStream dout;
	private DataInputStream din;
	
	private String subSetName;
	private String clientVersion;

	private Vector filterServletSubSets;

    protected Hashtable endHashtable = new Hashtable();
            
	protected int pruneCount;
	private static int DEFAULT_PRUNE_COUNT = 5000;

	protected boolean checkedCollectSize;
	protected boolean checkedPropogateSize;
	protected int globalStateFlags;
	
	private Vector oneSubSet = new Vector(1);
	
	String lastSubSetName;
	String lastSubscriptionName;
	//for resume
	protected String lastSubscription;
	protected int lastPhase;
	protected int lastMode;
	protected int lastMsgNO;
	protected int lastSessNoSE;
	
	protected abstract ISyncSubscriptionSet getNewSSS(String subSetName, String subsetId, int syncMode);	
	protected abstract Vector SSS_getSubscriptions(ISyncSubscriptionSet iss);	
	protected abstract void SSS_addSubscription(ISyncSubscription newSub, ISyncSubscriptionSet iss);
	protected abstract void SSS_setSyncState(ISyncSubscriptionSet iSS, boolean enable, int mode);
		
	/**
	 * The connection is closed before endSync, and the log is closed last so the closing perf
	 * traces still reach it. The byte totals are never cleared by beginSync, so they cover every
	 * run since the object was created.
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
	 * Each stream is closed on its own and its field is nulled even when close throws. One failure
	 * does not leave the others open, and a second call does nothing.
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
	 * Clears only the per-run counters and the per-run server group id. Cumulative byte counts and
	 * session numbers carry over.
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

	protected void performResumeTasks(String subSetName, ISyncSubscription sub, int resumeMsgNO) throws IOException, Exception{
	}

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
	 * A null or empty set list is a no-op.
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
	 * Syncs only the first subscription set, treated as the configuration set. A null list returns
	 * -1, but an empty list makes elementAt(0) throw.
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
			// Runs on success, cancel and failure alike, so the session number, device id and
			// nonce are stored whatever the outcome.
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
	
	public int  sync()  throws ISyncException	
	{
		String func = "sync";
		resuming = false;
		diffConfigSubSets = null;
		System.currentTimeMillis();
		resumed = false;
        beginSync();
		// A servlet-side filter list, when set, replaces allSubSets for this run and for later
		// resume matching.
		if (filterServletSubSets != null) {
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
		// Resume results: -2 is cancel, -3 means the last subscription was not found, and 0 means
		// it finished. Both -3 and 0 go on to a full sync with counters reset again. Any other
		// value is returned as is.
		if (isResumeable()) {
			ret = resume();
			if (ret == -2) {
				syncState = 1014;
				if (trace) traceln("DSYC332I: Synchronization canceled");
				return -2;
			}
			if (ret == -3 || ret == 0) {
				if(ServletDebug.DEBUG && ServletDebug.LEVEL > 8){
					if (ret == -3) {
						//increment sessnoSE
						sessNoSE++;
						traceln(func, "Didn't find lastsubscription");
					}
					traceln(func, "Continue on to full SYNC");
				}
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
		
		// Persisted even when returning -2 or rethrowing, because this finally wraps those returns
		// and throws.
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
	private void setup() {
		cancelSync = false;
	
	}
	
	/**
	 * Re-runs only the single subscription that matches lastSubscription. It uses the stored mode,
	 * phase and message number, and a null lastSubscription matches the first subscription with a
	 * null name. Returns -1 when there are no sets and -3 when nothing matches.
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
		// Never lets the session number go backwards from the stored resume value.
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
							// On 496 the session id is dropped before throwing, so the next run
							// cannot reuse it.
							if (ret == 496) {
								sessionId = null;
								throw new ISyncException(1);
							}
							resuming = false;
							resumed = true;
							// -858 ends the search as a match, so the caller treats the resume as
							// finished.
							if (ret == -858) {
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
							// Cleared here as well, so an exception cannot leave the resuming flag
							// set for the next run.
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
	 * Counts subscriptions in enabled sets, then subtracts one. For example, enabled sets with 3
	 * and 2 subscriptions give 4, and no sets give -1. A set whose isEnabled throws is still
	 * counted.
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
	 * Flag bits: 0x01 upload the trace always, 0x02 upload it on error, 0x04 propagate the upload
	 * trace. A non-null collect clears both low bits first, so an unknown value turns collection
	 * off. For example, flags 0x05 with collect "error" become 0x06.
	 */
	private void setGlobalStateFlags(String collect, String up, String prune) {
		if (collect != null) {
			globalStateFlags &= ~0x03;
			if (collect.equalsIgnoreCase("always")) globalStateFlags |= 0x01;
			else if (collect.equalsIgnoreCase("error")) globalStateFlags |= 0x02;
		}
		// A null value clears 0x04. A non-null value other than yes, true or 1 leaves the bit as
		// it was.
		if (up != null) {
			if (up.equalsIgnoreCase("yes") || up.equalsIgnoreCase("true") ||
				up.equals("1")) {
				globalStateFlags |= 0x04;
			}
		} else {
			globalStateFlags &= ~0x04;
		}
        // Set before parsing, so a missing or unparsable prune value leaves the default of 5000.
        pruneCount = DEFAULT_PRUNE_COUNT;
		try {
	        if (prune != null) pruneCount = Integer.parseInt(prune);
		} catch (Exception e) {
	        traceln("setGlobalStateFlags", "Failed to parse "+prune + e.toString());
		} 
	}

	/**
	 * Starts at -1 so the finally block sees a failure when syncSubSets throws.
	 */
	private int sync(Vector iSyncSubscriptionSets)  throws ISyncException, Exception {

		String func = "sync";
		Vector subSets = iSyncSubscriptionSets;
		long syncStart = System.currentTimeMillis();
		notifyListener(1001, null, 1, null, 0);
		// Each run gets a new operation id, which tags the uploaded trace.
		syncOpID++;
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
			// Device type 775 skips trace upload and stats propagation. For every other device
			// this runs even after an exception.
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
		// Checks every set in allSubSets, not just the ones passed in. Any set with status -1
		// turns the result into -1.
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

}
