package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncListener;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Shared client sync logic. Subclasses supply the connection, the storage, listener delivery and
 * the wire writers. This class handles response headers, preferences and merging server
 * configuration diffs.
 */
public abstract class JavaCommonISync
{
	/**
	 * The current progress value, passed with every listener event.
	 */
	protected int progress;
	protected boolean trace = false;

	// members to track client/server bytes received
	protected long totalBytesReceived;		// client/server bytes received for 
	// all synchronizations
	protected int perSubscriptionReceived;	// client/server bytes received for
	// current subscription

	// members to track client/server messages for automated client/server testing
	private boolean automationEvents = false;

	protected Vector allSubSets = new Vector();
	// the list of all subscription sets in the client

	protected Vector diffConfigSubSets;
	// vector of ISSSet objects containing the configuration changes sent from
	// the server.  changes are applied to the allSubSets vector

	private boolean readConfig;

	private String baseUrl;

	private String sessionId;

	protected String deviceId = null;
	// client device id returned from the server

	private	String md5base64Key;
	// MD5 key for the current nonce; cleared when the server sends a new nonce

	protected String nonce;
	// nonce returned from the server in the mdss header

	protected boolean cancelSync;
	// true - the user asked to cancel the synchronization
	// false - default value

	protected ISyncListener listener;
	// a reference to the listener object the user created to receive messages
	// from the ISync client

	private boolean basicAuth;

	private Object httpConn;
	// the current connection object.  a reference is maintained in order to
	// close the connection upon error/end of synchronization.

	private DataInputStream din;
	// a reference to the InputStream object of the connection

	protected DataInputStream din_cp = null;
	// the data input stream the server reply is parsed from

	private boolean gzipInputStream;
	// true if the server reply is gzip content-encoded
	// default value is false

	protected boolean doGZIPCompression;
	// true - check the server reply for gzip content-encoding
	// false - default

	private Hashtable subscripParams; 
	// a List of parameters for the current subscription

	String lastSubSetName;
	// saved off on progress update messages so other progress messages can
	// see the name.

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
		// code stays 0 only if getResponseCode throws, and in that case the method rethrows rather
		// than returning it.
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
				// The mdss header value carries two leading characters before the nonce, which
				// substring(2) drops. The cached MD5 key is cleared so it is rebuilt for the new
				// nonce instead of reusing one made for the old nonce.
				this.nonce = h.substring(2);
				this.md5base64Key = null;
				if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func," NONCE is "+this.nonce);
			}
			// Check if the server sent us a new deviceId
			h = this.getHeaderField(this.httpConn,"MDSS_DEVICEID");
			if (h != null) { // we got a new device id
				// A new device id clears baseUrl. Anything built from the old id must not be
				// reused.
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
				String ltpcookie=null;
				String scookie=null;
				String cval=null;
				int i = 0;
				// Header fields are walked by position until the connection returns null. Only
				// values starting with LtpaToken= or JSESSIONID= are kept, each cut at its first
				// ';' so attributes after the cookie value are dropped.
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
					this.sessionId = ltpcookie+"; "+scookie;
					if(ServletDebug.DEBUG && ServletDebug.LEVEL > 30) traceln(func," cookie session updated");
				}
			}
			else {
				// Session ID...
				String cval = this.getHeaderField(this.httpConn, "Set-Cookie");
				// Only a Set-Cookie that starts with JSESSIONID= replaces sessionId, and only the
				// part before the first ';' is kept. For example, "JSESSIONID=ab12; Path=/"
				// becomes "JSESSIONID=ab12".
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

			// A length of zero or below adds nothing, so an unknown length does not reduce the
			// byte counters.
			if (len > 0) {
				this.totalBytesReceived += len;
				this.perSubscriptionReceived += len;
			}

			// A 401 is handled before the cancel check. basicAuth is set from the WWW-Authenticate
			// header, and that flag decides which cookie parsing the next response gets. The
			// connection is closed and 401 is returned.
			if (code == 401) { // basic authentication...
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

			// Cancellation is checked only after the headers are read. The nonce, device id and
			// cookies from this response are recorded even when the sync is being canceled.
			if (this.cancelSync) { 
				cancel(func);
				return -2;
			}

			if (code == 200)
				return 200;

		} catch (IOException ioe) {
			if (this.httpConn != null) 
				closeConn();
			traceln(func, "!!!!ioexception: "+ioe.toString());
			throw ioe;
		}

		// Any code other than 200, 401 or a cancel ends here. The connection is closed and the raw
		// HTTP code goes back to the caller.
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
		String func = "readInputStream";
		int retcode;
		if (ServletDebug.DEBUG && ServletDebug.LEVEL> 5)
			traceln(func,"din "+din);

		// On cancel the connection is closed before the listener is told, and the reply is never
		// parsed.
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
		// readConfig selects the parser: the configuration reply is merged into allSubSets, and
		// otherwise the subscription data is read. With no din_cp, nothing is parsed and 0 is
		// returned.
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

		// The msg argument is not used. Every cancel raises the same 1014 event.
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
		if(preference == 3)
			return deviceId;

		if(preference == 1) {
			if (trace)
				return "Y";
			else
				return "N";
		}
		// Dir has no stored value, so the empty string is always returned.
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
			// The comparison is case-sensitive: any value other than "Y" turns trace off. A null
			// prefValue throws NullPointerException here and at the AutomationEvents branch.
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
		// The table is created on first use, so subscripParams stays null until a parameter is
		// added. A repeated key replaces the earlier value.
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
		// With no listener the call is skipped and 0 is returned, so callers cannot tell an absent
		// listener from a listener result of 0.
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
		// The default answers every query with 1.
		return 1;
	} // end notifyListenerQuery

	protected abstract int notifyListener(int eventCode, String refUUID, ISyncSubscription subscription, int eventType, Object obj, int progress);

	protected abstract int notifyListener(int eventID,String eventMsg,int eventType, Exception e,int progress);

	protected abstract void persistSyncInfo(String refUUID,int lastServerChangeLogStep,int serverChangeLogInstr,int lastClientChangeLogStep,int tranz) throws Exception;

	protected abstract boolean readPersistentSyncInfo() throws Exception, IOException;

	protected abstract void clearPersistentSyncInfo();

	protected abstract void beginSubscriptionSetSync(ISyncSubscription subscription, int syncType, int tranz) throws Exception;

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
		// The default reports no modified rows.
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
		// Layout written: two CDATA tag bytes, table name, 0x27, verb, 0x01, 0xc3, a 32-bit
		// length, the buffered bytes, 0x01. The length prefix must match the number of bytes that
		// follow.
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

		// The length is taken from the buffer snapshot. For example, 37 buffered bytes write 37 as
		// the length, then exactly those 37 bytes.
		writeWbInt32(tlen,ldout);
		ldout.write(ba, 0, tlen);

		// The buffer is reset so the next table's statements do not repeat this table's
		// statements.
		tmpBout.reset();

		ldout.writeByte(0x01);


	} /* end writeCData() */

	protected abstract void writeConfigDB() throws IOException;

	protected abstract void sendConfigDB(Vector diffConfigSubSets, int disconnect) throws IOException; 

	/*********
	 * @brief Returns a vector containing sub sets
	 * <p>
	 *
	 *@return	all subscription sets, or null
	 ********/
	public Vector getSubSets() {
		// The caller gets the live allSubSets vector, so any change it makes changes the client's
		// subscription list.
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

		// One-element array used as an out parameter. The find methods store the index of the
		// match in ret[0].
		int 		ret[] = new int[1];
		boolean		hadChanges = false;
		curSS = -1;
		if(trace)
			traceln("DSYC000I: (Differential Config) #subSets="+(diffConfigSubSets==null?0:diffConfigSubSets.size()));

		// With nothing to apply the method returns false and leaves diffConfigSubSets untouched.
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
			// hadChanges becomes true whenever any level (subset, subscription or table) carries
			// an operation, even if the target then cannot be found.
			if (ssOp != null)
				hadChanges = true;

			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func,"DIFFCONFIG: SubSet #"+ss+" "+subName+" op "+ssOp );

			// find it in the tree
			curSubSet = null; 
			curSubSet = findSubSetByID(dcSubSet.getId(), allSubSets, ret);
			curSS = ret[0];

			if (ssOp != null && ssOp.equals("D")) 
			{	// delete subset 
				if (curSubSet != null) { 
					// A delete removes by the index found for the subset's id. A delete for an
					// unknown subset is only traced.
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

			// Subscriptions are processed only when both a current subset and a non-negative index
			// are known. Otherwise the whole subset entry is skipped.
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

					// The subscription is looked up by id across all subsets. curS is the index
					// that a delete below removes from curSubSet's subscriptions.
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

						// A deleted subscription's tables are not examined.
						continue; // next dcSub
					}

					if (subOp != null && subOp.equals("A")) { // aka add
						if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
							traceln(func,"Add subscription "+dcSub.getName() );
						// The diff subscription object is inserted as is, and its tables are not
						// processed separately.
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
					// A subscription with no table vector skips the loop. Only the
					// subscription-level update below runs.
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

						// updateTable is called whenever the diff table has an operation, even
						// when no current table matched. In that case curTab is null.
						if (dcTab.operation != null) // if curTab Exists or not
							updateTable(curSubSet, curSub, dcTab, curTab, curT);

					} // tables	

					// When a subscription operation is present, the full update runs. Otherwise
					// only metadata is merged, and that counts as a change only if the merge
					// reports one.
					if(subOp != null) {
						updateSubscriptions(dcSubSet,curSubSet, dcSub, curSub, curS);
					}
					else if (updateSubscriptionsMetaData(dcSubSet,curSubSet, dcSub, curSub, curS) )
						hadChanges = true;

				} // end Subscriptions for dcConfig

				// The subset-level update runs only for subsets that carry an operation, after
				// their subscriptions are handled.
				if (ssOp != null) 
					updateAllSubSets(dcSubSet, curSubSet, curSS);

			}

		}

		if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			dumpSubSets(allSubSets, "updateConfigDB DONE: allSubSets");

		// The diff is cleared once applied, so a second call returns false until the server sends
		// a new diff.
		diffConfigSubSets = null;
		return hadChanges;

	} // end updateConfigDB() 


} // end abstract class JavaCommonISync
