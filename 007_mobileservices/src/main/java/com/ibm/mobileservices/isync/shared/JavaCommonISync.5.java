package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.db2j.CSTableMetaData;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncListener;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public abstract class JavaCommonISync {
	// to turn progress trace on/off
	protected boolean trace = false;

	protected int progress;

	// SYNC timing
	protected long timeOfFlush;
	protected long totalSyncTime;
	protected int totalMessages;
	protected int timeoutCount;
	protected long timeoutTime;
	protected int totalSubscriptions;	// number of subscriptions sync'ed
	protected long totalBytesReceived;
	protected long totalBytesSent;
	protected int totalTables;
	protected int totalFiles;
	// subscription data
	protected long perSubscriptionTime;
	protected int perSubscriptionSent;
	protected int perSubscriptionReceived;

	protected long perSubDatabaseTime;
	protected long perSubscriptionSendTime;
	protected long perSubscriptionReceiveTime;
	protected String perSubSentRowCount;
	protected String perSubReceivedRowCount;

	private String user;
	/** the Sync Client device ID */
	protected String deviceId = null;
	protected String backUpDeviceId = null;
	protected int syncOpID;
	// SyncClient device platform type
	protected String deviceName;
	protected long totalWaitTimeOnServer = 0;
	protected ISyncListener listener;

	// Instance variables used for current operation
	private Object httpConn;
	private DataInputStream din;
	protected ByteArrayInputStream din_array = null;
	protected DataInputStream din_cp = null;
	protected boolean is_din_recv_error = false;
	private boolean gzipInputStream;
	protected boolean doGZIPCompression;
	protected Hashtable tableHashtable = new Hashtable();
	protected Hashtable fileHashtable = new Hashtable();
	protected Hashtable endHashtable = new Hashtable();
	protected int globalStateFlags;
	String lastSubSetName;

	private int doCancel(ISSSet subSet, ISyncSubscription subscription, int subSetSyncMode, int subSyncMode ) {
		//send performance callback before cancellation
		infoStatistics(subSet, subscription, 0,"[",subSetSyncMode, subSyncMode, 0, false/*notify listener*/,0,-2);
		return -2;
	}

//	append performance histogram, log per subs stats and send callbacks to listeners
      private void infoStatistics(ISSSet subSet, ISyncSubscription subscription,long subscriptionStart,
    		                           String perPhaseMsgs, int subSetSyncMode, int subSyncMode,
                                     long end, boolean notify, int excEvtError, int status ){
  		final String func = "infoStatistics";
  		if (trace) traceln(func, subscription.getName());
		// append performance information
		setPerfProperty(subscription, "isync.statsType","substats");
		setPerfProperty(subscription, "isync.protocol.messages.bytes.sent",perSubscriptionSent);
		setPerfProperty(subscription, "isync.protocol.messages.bytes.received",perSubscriptionReceived);

		// Properties go into one shared hashtable per subscription kind, so each call overwrites
		// the previous subscription's values.
		perSubscriptionTime = (end-subscriptionStart);
		setPerfProperty(subscription, "isync.protocol.messages.bytes.time",perSubscriptionTime);
		setPerfProperty(subscription, "isync.protocol.messages.number",perPhaseMsgs + "]");
		// file data
		if (subscription instanceof FileSubscription) {
			FileSubscription fileSub = (FileSubscription) subscription;
			// totalFiles and totalTables are per-sync totals that endPerformanceCallbacks reports.
			totalFiles++;
			setPerfProperty(subscription, "isync.io.time", fileSub.getIOTime());
			// For a file, the receive time reuses the I/O time and the send time is always "0".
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
			// For tables A and B this builds "['A','B']".
			String tableString = "[";
			if(tbls != null){
				sz = tbls.size();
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
						if (subSetSyncMode == 2) {
							perSubSentRowCount += ",";
						}
					}
					// Only CSTableMetaData adds a count, so other tables leave an empty slot, as
					// in "[,7]". Tables with 5 and 7 rows give "[5,7]".
					if (tab instanceof CSTableMetaData){
						perSubReceivedRowCount += ((CSTableMetaData)tab).getRowsReceived();
					}
					// In sync mode 2 each table adds "0" to perSubSentRowCount. The closing
					// bracket is appended only when the value is stored.
					if (subSetSyncMode == 2) {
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
		// Listeners hear about subscription stats only when both tracing and notify are on.
		if (trace && notify) {
			notifyListener(1019, lastSubSetName, subscription,
					1,
					p, progress);
		}
		// Stats are not logged when deviceName is "775".
		if (!this.deviceName.equals("775")) {
			log_subs_stats(subSet, this.syncOpID, this.user, this.deviceId, subscription, (Hashtable) p,
					subSyncMode, status, excEvtError);
		}
	}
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
		final long endSync = System.currentTimeMillis();
		totalSyncTime = endSync - start;

		String stat = "S";

        // -1 maps to F and -2 to C; every other status maps to S.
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
		// Tables only gives "[tables]" and "[3]". Files only gives "[files]" and "[2]". Both give
		// "[tables,files]" and "[3,2]". With neither, the two keys are not written.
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
		// Sync-level stats reach listeners only while tracing is on.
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
	final String func = "checkBytesInStream";
	try{
		// Only phase 2 bodies are buffered; other phases never ask for a retry.
		if (phase != 2) {
			return false;
		}
	    int headersize=0;
		headersize = getContentLength(httpConn);
		is_din_recv_error = false;
	    // A zero Content-Length is treated as a failed receive, and the caller retries.
	    if (headersize == 0) {
	    	return true;
	    }

	    ByteArrayOutputStream received = new ByteArrayOutputStream();

	    byte[] tmpArray = new byte[1024];
	    int tmpRt = 0, tmpCnt = 0;

		// A read that would pass the Content-Length is counted but not buffered, so the count ends
		// above headersize and the exact-length branch is skipped. With headersize 2500, reads of
		// 1024, 1024 and 452 give exactly 2500; a last read of 600 gives 2648.
		while (-1 != (tmpRt = din.read(tmpArray, 0, 1024))) {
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
		final String func = "syncRequest";

		int ret = 0;
		final int maxRetries = 2;
		int retry = 0;
		long start = System.currentTimeMillis();
		boolean isNeedRetry = false;

		// Clears buffers from an earlier request so a stale body is never read.
		din_cp = null;
		din_array = null;

		// Attempts are numbered 0 and 1 for makePostRequest. Because retry is incremented before
		// the loop test, there are at most two posts, repeated only on 401 or a bad receive.
		do {
			ret = makePostRequest(adapterAD, targetName, subsSB, subscription, phase, retry);
			// 99 and -858 come back from the post step and are returned before any response code
			// is read.
			if (ret == 99) return ret;
			if (ret == -858) return ret;

			ret = checkResponseCode();

			final long end = System.currentTimeMillis();
			// timeOfFlush is not set in this method; the time since it is added to the
			// per-subscription receive time.
			final long elapsed = end-timeOfFlush;
			perSubscriptionReceiveTime += elapsed;
			++totalMessages;
			++retry;

			if (ret == 401) {
				traceln(func,"got 401: retry "+retry);
			} else if (ret == 200) {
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

			// -2 is returned at once, with no retry and no error reporting.
			if (ret == -2) return ret;

		} while ((ret == 401 || isNeedRetry) && retry < maxRetries);

		// these codes are returned quietly
		if (ret == 401 || ret == 204 || ret == 403 ||
				ret == 495 || ret == 493) {
			return ret;
		}

		if (ret != 200) {
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>2) traceln(func," resCode return: "+ret);
			String msg;
 			switch(ret) {
				case 488:
				case 500:
       				msg = "DSYC613E: Server error";
					notifyListener(613,
							msg+": http result "+ret,
							5,
							(Exception)null);
					this.writeError(ret, msg);
					traceln(msg);
					// When deviceName is "10", errors are recorded and the code is returned
					// instead of thrown. The same rule applies to each case below.
					if (!this.deviceName.equals("10")){
						throw new ISyncException(613);
					}
					break;
       	case 490:
       		 msg = "DSYC315E: Failed to register the device";
	          this.writeError(ret, msg);
	            traceln(msg);
	          if (!this.deviceName.equals("10")){
	             throw new ISyncException(315, msg);
	          }
			  break;
			    case 491:
			        msg = "DSYC315E: Failed to register the device";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(315, msg);
		            }
		            break;
			    case 492:
			        msg = "DSYC314E: User not assigned to any group with synchronization capability";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(314, msg);
		            }
					break;
			    case 494:
			        msg = "DSYC614E: Server not responding";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(614, msg);
		            }
					break;
			    case 495:
			        msg = "DSYC614E: Server not responding";
		            this.writeError(ret, msg);
		            traceln(msg);
		            if (!this.deviceName.equals("10")){
		                throw new ISyncException(315, msg);
		            }
					break;
				case 496:
					// Bit 0x10 of globalStateFlags decides between failing and switching to the
					// backup ID.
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
						// The current ID moves to backUpDeviceId and deviceId is cleared before
						// the session is saved, so the saved state already reflects the switch.
						this.backUpDeviceId = this.deviceId;
						this.deviceId = null;
						saveSessionInfo();
						return 496;
					}
       	case 497:
       		 String subName = subscription.getName();
       		// A subscription with no name is reported as CONFIG. This code is returned without an
       		// exception.
       		if(subName == null) subName = "CONFIG";

       		msg = "DSYC311E: Subscription not found "+subName ;
	          this.writeError(ret, msg);
	            traceln(msg);

	            return ret;
		   case 498:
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
			case 499:
				msg = "Protocol Parse Error";
				break;
			default:
				msg = "Failed: http result code "+ret;
			}
 			if (this.deviceName.equals("10")) {
				writeError(ret, msg);
			} else {
				traceln(func, "Sync Server error: "+msg);
			}
			return ret;
		}

		// The gzip wrapper is added only after a 200, and only when both compression flags are
		// set.
		if(doGZIPCompression == true && gzipInputStream){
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
			// The server wait total grows only while tracing or performance debugging is on.
			totalWaitTimeOnServer += elapsed;
		}
		if (phase != 2) {
			return 0;
		}
		if (ServletDebug.PROTO_DEBUG && din != null) {
			traceln(func, "din.available: "+din.available());
		}
		ret = readInputStream(subscription, hasNewClientChanges);
		// Buffered streams are closed and cleared after parsing so the next request starts without
		// them.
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




}
