package com.ibm.mobileservices.isync.shared;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.util.WBXMLProtoDump;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

/**
 * Abstract class. Implements message flow and common routines designed to
 * isolate connectivity and Subscription logic.
 *
 */
public abstract class JavaCommonISync {

	protected Log log;
	protected int progress;

	protected boolean trace = false;
	protected boolean isLastMsg = true;
	protected long timeOfFlush; // The time when the message was send

	protected long totalBytesSent;

	protected int perSubscriptionSent;
	protected long perSubscriptionSendTime;
	protected long perSubscriptionBuildTime;

	private boolean automationEvents = false;
	private String baseUrl; // Construct once
	private String uri;
	private String sessionId;

	protected String codepage = "2252";
	protected int intCodePage = 2252;
	protected String cp_CodePage = "Cp1252";

	private String servletPath = "db2e/db2erdb";
	private String user;
	private String password;

	protected int msgNO;
	protected int sessNoSE = 8;
	protected String deviceId = null;
	protected String backUpDeviceId = null;
	protected String deviceName;
	private int encodingNumber = 0;
	private byte data[] = new byte[60];
	private String md5base64Key; // Set once
	private String base64UserName; // Set once
	protected String nonce;
	private boolean basicAuth;

	protected String transferMax = "5000000";

	private Object httpConn;
	private DataOutputStream dout;

	protected boolean doGZIPCompression;

	private String subSetName;

	private String clientVersion;

	String lastSubSetName;
	boolean isFirstSubscription;
	String lastSubscriptionSB;

	// Set a member so we can resend the last Message
	private byte[] lastByteArray;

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
			if( clientVersion.equals( "8.1.4"))
				tmp = "11";
			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)
				traceln(func, " client Ver "+clientVersion+" DN "+tmp);
			writeInLineString(ldout, tmp);

			// Device id
			ldout.writeByte(35);
			writeInLineString(ldout, deviceId);
			ldout.writeByte(1);

			boolean isResetFile = false;
			int sendRows = 0;

			if (phaseMO == 1 && subName != null) {

				if (subscription instanceof FileSubscription) {
					isResetFile = true;
					String destFileName = ((FileSubscription) subscription)
							.getDestFileName();
					String path = null;
					int ind = 0;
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
							err = 0x1aa;
						}
						fullPath += perSubPath + "/";
					}
					if (!fullPath.equals("")) {
						destFileName = fullPath + destFileName;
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
							File file = new File(destFileName);
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
						}
					}
				} else {
					if (checkModifiedRows(subscription) == true) {
						int code = 700;
						notifyListener(code, lastSubSetName, subscription, 5, null, progress );
						traceln("DSYC700E: Data too long for synchronization");
						return -858;

					}

					// Send the modified rows that fit
					sendRows = sendModifiedRows2(subscription, ldout);

					if (sendRows == -1)
					{
						// Not all rows fit: change the byte following 0x25 in the
						// header from 0xa8 to 0xa9 and rebuild the buffer
						int j = 1;
						byte[] barray = bout.toByteArray();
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
						isLastMsg = false;
					} else
						isLastMsg = true;
				}
				// Check for SYNC_TEST_TRUE
				if (!isResetFile && sendRows == 0
						&& subscription.getSyncMode() == 1) {
					if (!subscription
							.flagIsSet(64) && subscription.getSubscriptionType() != 1) {
						traceln(func, "p1 SYNC_TRUE false");
						return 99;
					}
				}
			}
			if (sendRows == 0) {
				writeSyncRefreshElement(subscription, false, ldout);
			}

			ldout.writeByte(1);
			ldout.flush();

			if( gos != null)
				gos.finish();

			byte[] sdata = bout.toByteArray();
			long l = sdata.length;

			if (l > 1024 * 1024 * 5) {
				notifyListener(700, lastSubSetName, subscription, 5, null, progress);
				traceln(func,
						"p1 Sending message exceeds the max message size limit");
				return -858;
			}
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
		String func = "writeSyncRefreshElement";

		if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
			traceln(func, " >>>>>>>>>>>>> writeSyncRefreshElement sending "
					+ sendingData);
		}
		if( subscription == null)
		{
			return;
		}
		DataOutputStream ldout = dout;

		String subName = subscription.getName();
		int subSyncMode = subscription.getSyncMode();

		if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func,"MODE IS " + subSyncMode + " name " + subscription.getName());
		if (subSyncMode == 2) {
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
		String func = "encodeUserAuthValues";

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
			traceln(func, " >>>>>>>>>>>> encode User Auth Values");
		}
		if (sessionId != null) {
			if( ServletDebug.DEBUG && ServletDebug.LEVEL> 3)  traceln( func," Send Cookie "+sessionId);
			setRequestProperty(httpConn, "Cookie", sessionId);
		}

		if (base64UserName == null) {
			base64UserName = Base64.base64_Encode(user, cp_CodePage);
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27) {
				traceln(func, " base64UserName is " + base64UserName);
			}
		}

		setRequestProperty(httpConn, "User", base64UserName);

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27) {
			traceln(func, " set MibEnum to " + codepage);
		}
		setRequestProperty(httpConn, "MibEnum", codepage);

		if (nonce != null && md5base64Key == null) {
			// MD5 of user:password:nonce, Base64 encoded
			byte[] data = md5(user, password, nonce, intCodePage, cp_CodePage);

			byte[] hex = new byte[16];
			CL.md5(null, data, 0, data.length, hex, 0);
			md5base64Key = Base64.base64_Encode(hex);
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
			String base64UserNamePassword = Base64.base64_Encode(user + ":"
					+ password, cp_CodePage);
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

		if (baseUrl == null) {
			baseUrl = buildBaseUrl();
		}

		StringBuffer buf = new StringBuffer();
		if (phaseMO != 7) {
			buf.append(baseUrl).append("&SE=").append(sessNoSE)
					.append("&SB=").append(subsSB).append("&NO=")
					.append(msgNO).append("&MO=").append(phaseMO);

			if (adapterAD != null) {
				buf.append("&AD=").append(adapterAD);
			}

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
		uri += ":" + port + "/";

		return uri;
	}

	private String buildBaseUrl() {

		StringBuffer buf = new StringBuffer(uri);

		// Append the default servlet path unless the URL already names one
		if (userSpecifiedServlet(uri) == false)
			buf.append(servletPath);

		buf.append("?");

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

}
