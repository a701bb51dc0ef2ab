/*
 * Serves a mobile stored-procedure agent over HTTP: a GET returns a small HTML page naming the
 * servlet and its version, while a POST carries a WBXML request that is run against a database and
 * answered in WBXML. doPost reads the whole body and hands it to handleSPRequest, which parses it
 * to a DOM, pulls out the command, SQL, database name, credentials, code page and parameter list,
 * and asks AgentDBInfo for database credentials. A CALL command runs prepareParams, execute,
 * retrieveOutputParams and retrieveResultSets in that order, because the parameter types recorded
 * by prepareParams drive the reading of outputs; a PROCCOL command returns procedure-column
 * metadata. Errors become ErrorCode entries inside the reply's Params element, and the static wps_
 * flag, set by the constructor, makes each request require an LTPA token.
 */
package com.ibm.mobileservices.adapter.agent;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.WPS;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.client.dom.DOM_to_XML;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.dom.Xml4j;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;
import com.ibm.mobileservices.wbxml.DOM_to_WBXML;
import com.ibm.mobileservices.wbxml.OpaqueHelper;
import com.ibm.mobileservices.wbxml.WBXML_to_DOM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Description:  MobileServices Agent servlet.

public class AgentServlet extends HttpServlet {
	public static final String
			copyrightNotice = "Licensed Materials - Property of Acme (c) Copyright Acme 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme.";

	//Error code definitions
	private static String ERR_XML_CONVERSION = "59120";
	/**
	 * Codes placed in ErrorCode entries: ERR_XML_CONVERSION when building or sending the WBXML
	 * reply fails, ERR_GENERAL for other non-SQL failures; SQL failures report the driver's
	 * SQLState instead.
	 */
	private static String ERR_GENERAL = "59121";

	/**
	 * Key read from every request child element; the constants below are the values it may carry
	 * in the info and params blocks, always compared ignoring case.
	 */
	private static String ATTNAME_NAME = "name";
	private static String ATTVAL_INFO = "info";
	private static String ATTVAL_CODEPAGE = "codepage";
	private static String ATTVAL_COMMAND = "command";
	private static String ATTVAL_SQL = "SQL";
	private static String ATTVAL_DBNAME = "dbname";
	private static String ATTVAL_USER = "user";
	private static String ATTVAL_PASSWORD = "password";
	private static String ATTVAL_PARAMS = "params";

	/**
	 * Written into the session field of every log message, since requests here carry no session.
	 */
	private static String SESSION_NA = "NA";

    /**
     * Only shown on the page returned by doGet.
     */
    private static String VERSION = "8.1.4";
	/**
	 * Static, so one setting is shared by all instances of the servlet.
	 */
	private static boolean wps_ = false; //Running in Websphere Portal Server

	public AgentServlet() {

		// Initialises the trace manager and property singletons before the property lookup below.
		TraceMgr.getInstance();
		DSYIdfltProperties dsyprop = DSYIdfltProperties.getSingleInstance();

		// Only a WPS property of exactly "1" turns WPS mode on; nothing here ever sets it back to
		// false.
		String wpsValue = dsyprop.getString("WPS", "0");
		if (wpsValue.equals("1"))
			wps_ = true;
		DSYUtilities.traceInfo(getClass().getName(), "CheckEnv", "WPS environment : " + wps_);

	}

	//mangle string from query string
	String decode(String s) {
		StringBuffer buf = new StringBuffer(100);

		// Only '+' becomes a space; percent escapes pass through unchanged, so "a+b%20c" yields "a
		// b%20c".
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) == '+')
				buf.append(' ');
			else
				buf.append(s.charAt(i));
		}

		return buf.toString();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Answers any GET with a fixed HTML page showing the class name and VERSION; request
		// parameters are ignored.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println(
				"<HTML>\n" +
						"<HEAD><TITLE>" + getClass().getName() + "</TITLE></HEAD>\n" +
						"<BODY>\n" +
						"<H2>" + getClass().getName() + "</H2>" +
						"<H2>" + "Version " + VERSION + "</H2>" +
						"</BODY>" +
						"</HTML>");
	}

	/**
	 * Reads the whole request body into memory, then passes it to handleSPRequest, which writes
	 * the response.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		DSYUtilities.traceEntry(getClass().getName(), "doPost", null);

		// Get the number of bytes of data that is being sent
		int nLength = request.getContentLength();
		// A zero or unknown (-1) length only prints a note here; reading still goes on below.
		if (nLength <= 0)
			System.out.println("\nContent length <= 0");

		// Get the input stream
		byte[] content = new byte[Math.max(nLength, 0)];
		ServletInputStream is = request.getInputStream();
		// getContentLength returns -1 when the client sent no length, so the body is read in
		// 4096-byte blocks until end of stream; the copy loop below is then skipped because
		// nLength is negative.
		if (nLength < 0) {
			// length unknown: read until end of stream
			ByteArrayOutputStream bodyOS = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = is.read(buf); n != -1; n = is.read(buf))
				bodyOS.write(buf, 0, n);
			content = bodyOS.toByteArray();
		}

		// Combine any and all packets containing content
		int nTotalRead = 0;
		int nRead = 0;
		// With a known length, read may return fewer bytes than asked, so it repeats until nLength
		// bytes have arrived; -1 means the stream ended early, leaving the tail of content
		// zero-filled, and that partial body is still processed.
		while (nTotalRead < nLength) {
			nRead = is.read(content, nTotalRead, (nLength - nTotalRead));
			nTotalRead += nRead;
			if (nRead == -1) {
				System.out.println("\nNot all content has been received.");
				DSYUtilities.traceInfo("AgentServlet", "doPost", "Not all content has been received");
				break;
			}
		}

		// handle the sp request
		handleSPRequest(request, response, content);

		DSYUtilities.traceExit(getClass().getName(), "doPost", null);

	}

	/**
	 * Returns the procedure name of a CALL statement, or null for any other statement. Example:
	 * "call S1.MYPROC (?, ?)" gives first token "call" and then "S1.MYPROC"; "CALL MYPROC(?,?)"
	 * splits "MYPROC(?,?)" at "(" to give "MYPROC". A blank query, or a bare "CALL", makes
	 * nextToken throw NoSuchElementException, which handleSPRequest's outer catch turns into an
	 * ERR_GENERAL reply.
	 */
	private String getProcName(String sqlQuery) {
		DSYUtilities.traceEntry(getClass().getName(), "getProcName", null);

		//get the proc name out of the sql query
		StringTokenizer strTok = new StringTokenizer(sqlQuery, " ");
		String tok = strTok.nextToken().trim();
		if (tok.toLowerCase().equals("call")) {
			// get the proc name
			strTok = new StringTokenizer(strTok.nextToken().trim(), "(");
			return strTok.nextToken().trim();
		} else
			return null;

	}

	/**
	 * Appends a DATA element named ErrorCode, holding the given code as text, to the Params
	 * element; each call adds another one, so one reply can carry several codes.
	 */
	private void handleError(String error, Element paramNode, Document doc) {
		Element paramData = doc.createElement("DATA");
		paramData.setAttribute("name", "ErrorCode");
		paramNode.appendChild(paramData);
		paramData.appendChild(doc.createTextNode(error));
	}

	/**
	 * Sends the bytes of a local file whose path is the second '='-separated token of the query
	 * string, so "file=a.bin" names "a.bin". A query string without '=' throws
	 * NoSuchElementException. The whole file is buffered first so the content length can be set
	 * before anything is written.
	 */
	private void handleFileRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		//Get the name of the file
		String fileName;

		StringTokenizer strTok = new StringTokenizer(request.getQueryString(), "=");
		strTok.nextToken();
		fileName = strTok.nextToken().trim();

		System.out.println("Retrieving file: " + fileName);

		//Retrieve the file data
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//Read array of bytes from stream
		int len = 4096;
		byte[] byteArray = new byte[len];
		// Counts the bytes actually read; this count sets the content length and limits how much
		// of the buffer is sent.
		int totalLen = 0;
		for (int currLen = in.read(byteArray, 0, len); currLen != -1;
			 currLen = in.read(byteArray, 0, len)) {
			totalLen += currLen;

			//Write bytes to byte array output stream
			baos.write(byteArray, 0, len);
		}

		System.out.println("Read " + totalLen + " bytes");

		//Set the content length
		response.setContentLength(totalLen);

		//Deliver the file to the client
		OutputStream out = response.getOutputStream();

		//Write the data
		out.write(baos.toByteArray(), 0, totalLen);

		out.flush();
		out.close();

	}

	/**
	 * Runs one request end to end and answers with a WBXML document whose MDSP_MESSAGE root holds
	 * a Params element (output values or ErrorCode entries) and a ResultSets element.
	 */
	private void handleSPRequest(HttpServletRequest request, HttpServletResponse response,
								 byte[] content) throws ServletException, IOException {
		String sqlQuery = "";
		String dbName = "";
		String procName = "";
		String username = "";
		String password = "";
		String dbUsername = "";
		String dbPassword = "";
		String command = "";

		Document doc = null;
		Vector paramVec = new Vector();        //Vector holding parameters
		Vector outParamTypeVec = new Vector(); //Vector holding output parameter types for output vars
		Connection con = null;
		// Code page used to encode result-set text and the WBXML reply; the request's codepage
		// entry overrides this default, which still applies when the request fails before that
		// entry is read.
		int nCodePage = 2252;
		// Set only after the start message has been logged, so failure messages are logged only
		// for requests that passed the credential check.
		boolean bLogStarted = false;
		Element paramNode = null;
		AgentDBInfo agentInfo = null;


		String LTPATokenString = null; //LTPA Auth. Token for WPS
		String LTPARemoteUser = null; //LTPA Auth. Token Userid for WPS

		DSYUtilities.traceEntry(getClass().getName(), "handleSPRequest", null);

		try {

			// Obtain LTPA token if Running in WPS
			if (wps_) {
				// Under WPS a missing LTPA token aborts the request through the outer catch with
				// ERR_GENERAL; outside WPS the token and remote user stay null when handed to
				// getDBInfo.
				LTPATokenString = WPS.getLTPAToken();
				if (LTPATokenString == null)
					throw new Exception("WPS LTPATokenString is null");
				LTPARemoteUser = request.getRemoteUser();

			}

			// create DOM tree
			doc = Xml4j.createDocument();

			// create root element
			Element mdspMessage = doc.createElement("MDSP_MESSAGE");
			mdspMessage.setAttribute("version", "1.0"); // should use version

			// create subelements for the results in advance
			// element for output parameters
			paramNode = doc.createElement("DATA_ELEM");
			paramNode.setAttribute("name", "Params");
			// element for result sets
			Element resultSetNode = doc.createElement("DATA_ELEM");
			resultSetNode.setAttribute("name", "ResultSets");
			// append now in case we encounter an error
			mdspMessage.appendChild(paramNode);
			mdspMessage.appendChild(resultSetNode);
			doc.appendChild(mdspMessage);
			Document document = null;

			// A body that is not valid WBXML is traced and rethrown, ending in the outer catch.
			try {
				WBXML_to_DOM parser = new WBXML_to_DOM();
				ByteArrayInputStream bais = new ByteArrayInputStream(content);
				parser.parse(bais);
				document = parser.getDocument();

			} catch (Exception e) {
				DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e);
				e.printStackTrace();
				throw e;
			}

			DOM_to_XML domToXML2 = new DOM_to_XML();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			domToXML2.write(document, baos);

			// Extract all the information we need from the XML
			Element mdspElement = (Element) document.getFirstChild();
			String value = mdspElement.getAttribute("version");

			// Get info
			Element infoElement = (Element) mdspElement.getFirstChild();
			String attr;

			Node node3;

			// A mismatched name is only reported; the element is still read as the info block.
			if (!infoElement.getAttribute(ATTNAME_NAME)
					.equalsIgnoreCase(ATTVAL_INFO))
				System.out.println("\nNo " + ATTVAL_INFO + " attribute");

			// Get subnodes
			NodeList nl = infoElement.getChildNodes();
			Element el;
			for (int i = 0; i < nl.getLength(); i++) {
				el = (Element) nl.item(i);
				attr = el.getAttribute(ATTNAME_NAME);
				node3 = el.getFirstChild();
				// An entry with no content yields an empty string; for codepage, parseInt then
				// throws NumberFormatException and the request fails with ERR_GENERAL.
				value = (node3 != null) ? node3.getNodeValue() : "";
				// The password is masked in the trace; unknown names are ignored, and when a name
				// repeats, its last value wins.
				DSYUtilities.traceInfo(getClass().getName(), "handleSPRequest",
						"attr=" + attr + " ,value="
								+ (attr.equalsIgnoreCase(ATTVAL_PASSWORD) ? "********" : value));

				// Set member variables
				if (attr.equalsIgnoreCase(ATTVAL_CODEPAGE))
					nCodePage = Integer.parseInt(value);
				else if (attr.equalsIgnoreCase(ATTVAL_COMMAND))
					command = value;
				else if (attr.equalsIgnoreCase(ATTVAL_SQL))
					sqlQuery = value;
				else if (attr.equalsIgnoreCase(ATTVAL_DBNAME))
					dbName = value;
				else if (attr.equalsIgnoreCase(ATTVAL_USER))
					username = value;
				else if (attr.equalsIgnoreCase(ATTVAL_PASSWORD))
					password = value;
			}

			// Get params
			Element paramElement = (Element) mdspElement.getLastChild();
			if (!paramElement.getAttribute(ATTNAME_NAME)
					.equalsIgnoreCase(ATTVAL_PARAMS)) {
				System.out.println("\nNo " + ATTVAL_PARAMS + " attribute");
				DSYUtilities.traceInfo(getClass().getName(), "handleSPRequest", "\nNo " + ATTVAL_PARAMS + " attribute");
			}

			// Add params to vector
			nl = paramElement.getChildNodes();
			// Values keep their order: an empty element becomes null (bound as SQL NULL), an
			// element carrying a WBXML-DOM.BINARY.LENGTH attribute becomes its opaque bytes, and
			// any other becomes its text. The client sends values only for IN and INOUT positions;
			// prepareParams inserts placeholders for OUT ones.
			for (int i = 0; i < nl.getLength(); i++) {
				el = (Element) nl.item(i);
				attr = el.getAttribute(ATTNAME_NAME);
				node3 = el.getFirstChild();
				if (node3 != null) {
					if (el.getAttribute("WBXML-DOM.BINARY.LENGTH").length() != 0) {
						byte[] myB = OpaqueHelper.getOpaqueDataForElement(el);
						paramVec.addElement(myB);
					} else {
						value = node3.getNodeValue();
						paramVec.addElement(value);
					}
				} else
					paramVec.addElement(null);
			}

			// Get the proc name
			procName = getProcName(sqlQuery);

			agentInfo = new AgentDBInfo();
			// getDBInfo checks the caller and, on success, supplies the database user and password
			// for the connection; on failure its error code goes into Params and con stays null,
			// so no statement runs but a reply is still sent.
			if (agentInfo.getDBInfo(username, password, procName, dbName, LTPATokenString, LTPARemoteUser)) {
				//Get dbUsername and dbPassword from the agentInfo object
				dbUsername = agentInfo.getDbUsername();
				dbPassword = agentInfo.getDbPassword();
				agentInfo.logUsernameSubscriptionname(Messages.DSYS000I,
						new String[]{DSYStringPool.get(391),
									 agentInfo.getUserName(),
									 SESSION_NA,
									 agentInfo.getSubName()
						},
						agentInfo.getUserName(), agentInfo.getSubName());
				bLogStarted = true;

				// connect to the database
				Class tDriverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
				// Loads the driver class by name and registers a new instance with DriverManager
				// on every request, before connecting to the URL built from dbName.
				DriverManager.registerDriver((Driver) tDriverClass.newInstance());
				try {
					// A connection failure records its SQLState in Params and leaves con null,
					// which skips the command below.
					con = DriverManager.getConnection("jdbc:db2:" + dbName, dbUsername, dbPassword);
				} catch (SQLException e) {
					DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e);
					handleError(e.getSQLState(), paramNode, doc);
				}

			} else {
				String err = agentInfo.getError();
				handleError(err, paramNode, doc);
				con = null;
			}
			// Only CALL and PROCCOL, in any letter case, do any work; any other command leaves
			// both result containers empty.
			try {
				// handle the sp request
				if ((con != null) && (command.equalsIgnoreCase("CALL"))) {
					// Order matters: prepareParams binds inputs and registers outputs before
					// execute, and the outParamTypeVec it fills tells retrieveOutputParams which
					// positions to read and how; result sets are read last.
					CallableStatement callStmt = con.prepareCall(sqlQuery);

					// if there is a proc name, must set parameters
					if (procName != null)
						prepareParams(procName, dbUsername, paramVec, outParamTypeVec, callStmt, con);

					// execute the query
					callStmt.execute();

					// if there is a proc name, must extract the parameters
					if (procName != null)
						retrieveOutputParams(paramNode, doc, paramVec, outParamTypeVec, callStmt);

					// extract the result sets
					retrieveResultSets(resultSetNode, doc, callStmt, nCodePage, null);

				} else if ((con != null) && (command.equalsIgnoreCase("PROCCOL"))) {
					// here paramVec has 4 elements,
					// catalog, schema name, procname, col name pattern

					DatabaseMetaData md = con.getMetaData();
					// PROCCOL reads the first four values as strings; fewer than four values throw
					// ArrayIndexOutOfBoundsException and a binary value throws ClassCastException,
					// and both are reported as ERR_GENERAL. The metadata result set is passed in
					// with a null statement, so only it is encoded.
					ResultSet rs =
							md.getProcedureColumns(
									(String) paramVec.elementAt(0), // catalog
									(String) paramVec.elementAt(1), // schema name pattern
									(String) paramVec.elementAt(2), // procedure name pattern
									(String) paramVec.elementAt(3)); // column name pattern
					// extract the result sets
					retrieveResultSets(resultSetNode, doc, null, nCodePage, rs);
				}

			} catch (SQLException e) {

				// Puts the SQLState into Params; anything already added to ResultSets stays in the
				// reply.
				DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e);
				e.printStackTrace();
				handleError(e.getSQLState(), paramNode, doc);
			} catch (Exception e) {

				DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e);
				System.out.println("Inside exception aaa :");
				// The failure is logged only if the start message was logged.
				if (bLogStarted && (agentInfo != null))
					agentInfo.logUsernameSubscriptionname(Messages.DSYS002E,
							new String[]{agentInfo.getUserName(),
										 SESSION_NA, agentInfo.getSubName(),
										 e.toString()},
							agentInfo.getUserName(), agentInfo.getSubName());
				e.printStackTrace();
				handleError(ERR_GENERAL, paramNode, doc);
			}

			DOM_to_XML domToXML = new DOM_to_XML();
			ByteArrayOutputStream xml_out = new ByteArrayOutputStream();
			domToXML.write(doc, xml_out);

			// convert to WBXML
			DOM_to_WBXML domToWBXML = new DOM_to_WBXML();

			//Send the return stream
			ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
			try {
				// The reply, including any ErrorCode entries, is encoded with the request's code
				// page; building it in a buffer first lets Content-Length be set to the exact size
				// before writing.
				domToWBXML.write(doc, byteOS, nCodePage);

				// Now send the data back
				response.setContentLength(byteOS.size());

				OutputStream out = response.getOutputStream();
				byteOS.toByteArray();
				out.write(byteOS.toByteArray());
				out.flush();
				out.close();
				// The completion message is logged only after the reply has been written and
				// closed.
				agentInfo.logUsernameSubscriptionname(Messages.DSYS001I,
						new String[]{agentInfo.getUserName(), SESSION_NA,
									 agentInfo.getSubName()},
						agentInfo.getUserName(), agentInfo.getSubName());
			} catch (Exception e) {

				DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e);

				if (bLogStarted && (agentInfo != null))
					agentInfo.logUsernameSubscriptionname(Messages.DSYS002E,
							new String[]{agentInfo.getUserName(),
										 SESSION_NA, agentInfo.getSubName(),
										 e.toString()},
							agentInfo.getUserName(), agentInfo.getSubName());
				System.out.println("AgentServlet: Error creating WBXML or sending reply...");
				e.printStackTrace();
				handleError(ERR_XML_CONVERSION, paramNode, doc);
			}


		} catch (Exception e) {

			// Reached for failures outside the inner handlers: a missing LTPA token, an unparsable
			// body, an unexpected request layout, a bad codepage number, or a failure in
			// getProcName, getDBInfo or driver loading.
			DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e);

			if (bLogStarted && (agentInfo != null))
				agentInfo.logUsernameSubscriptionname(Messages.DSYS002E,
						new String[]{agentInfo.getUserName(), SESSION_NA,
									 agentInfo.getSubName(),
									 e.toString()},
						agentInfo.getUserName(), agentInfo.getSubName());
			System.out.println("Unhandled Exception!");
			e.printStackTrace();
			handleError(ERR_GENERAL, paramNode, doc);
			// Second attempt to send the document, now with ERR_GENERAL added; if this also fails,
			// the error is only traced and printed.
			try {
				// send the error back to the client
				ByteArrayOutputStream errOS = new ByteArrayOutputStream();
				new DOM_to_WBXML().write(doc, errOS, nCodePage);
				response.setContentLength(errOS.size());
				OutputStream out = response.getOutputStream();
				out.write(errOS.toByteArray());
				out.flush();
				out.close();
			} catch (Exception e2) {
				DSYUtilities.traceException(getClass().getName(), "handleSPRequest", e2);
				e2.printStackTrace();
			}
		} finally {
			// The connection is closed on every path, and errors from close are ignored.
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
	}



	// create an MDSP compliant RDB node
	private Element makeRDBNode(byte[] rdb, Document doc) {
		// Wraps the encoded rows as opaque WBXML data in a DATA element named ResultSet; rdb must
		// not be null, because its length is read.
		Element parent = doc.createElement("DATA");
		parent.setAttribute("name", "ResultSet");
		OpaqueHelper.setOpaqueDataForElement(rdb, 0, rdb.length, parent, doc);
		return parent;

	}

	// prepare SP parameters
	private void prepareParams(String procName, String dbUsername, Vector paramVec,
							   Vector outParamTypeVec, CallableStatement callStmt, Connection con) throws SQLException {
		DSYUtilities.traceEntry(getClass().getName(), "prepareParams", null);

		// get the SP parameters and their types from the database
		// then we can prepare the parameters
		// we must now get the parameter types from the database
		procName = procName.toUpperCase();
		// Reads each parameter's type name and mode from the catalog in ordinal order, so count
		// matches the 1-based JDBC parameter index.
		String strQuery = "select TYPENAME, PARM_MODE from SYSIBM.SYSPROCPARMS where PROCNAME=?";
		String strProc, strSchema;
		// we must first see if the proc name contains the schema
		int nIndex = procName.indexOf('.');
		// procName is already upper-cased, so "s1.myproc" splits into schema "S1" and procedure
		// "MYPROC"; without a dot, the upper-cased database user name is used as the schema.
		if (nIndex != -1) {
			strSchema = procName.substring(0, nIndex);
			strProc = procName.substring(nIndex + 1);
		} else {
			strSchema = dbUsername.toUpperCase();
			strProc = procName;
		}

		strQuery += " and procschema=?";
		strQuery += " order by ordinal";
		PreparedStatement paramTypeStmt = con.prepareStatement(strQuery);
		paramTypeStmt.setString(1, strProc);
		paramTypeStmt.setString(2, strSchema);
		ResultSet paramTypeRS = paramTypeStmt.executeQuery();
		String type;
		int count = 1;
		String paramType;

		// Each row handles one parameter. IN and INOUT modes (both start with "IN") bind the value
		// at count-1. OUT and INOUT modes (anything but exactly "IN") register an output of the
		// matching JDBC type and add a type tag to outParamTypeVec, while IN adds null there,
		// keeping that vector aligned with the parameter positions.
		while (paramTypeRS.next()) {
			type = paramTypeRS.getString(1).toLowerCase().trim();
			paramType = paramTypeRS.getString(2).trim();
			// The client sends no value for OUT positions, so a null is inserted here to shift
			// later values into place. Example: modes IN, OUT, IN with values [a, b] become [a,
			// null, b].
			if (paramType.equals("OUT"))
				paramVec.insertElementAt(null, count - 1);

			// Each branch casts the stored value: blob expects a byte array and every other type a
			// String; a null binds SQL NULL of that type.
			if (type.equals("double")) {
				// handle value
				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr == null)
						callStmt.setNull(count, Types.DOUBLE);
					else
						callStmt.setDouble(count, Double.valueOf(valStr).doubleValue());
				}
				// handle param type
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.DOUBLE);
					outParamTypeVec.addElement("double");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("blob")) {
				if (paramType.substring(0, 2).equals("IN")) {
					byte[] valBytes = (byte[]) paramVec.elementAt(count - 1);
					if (valBytes == null)
						callStmt.setNull(count, Types.BINARY);
					else
						callStmt.setBytes(count, valBytes);
				}

				if (!paramType.equals("IN")) {
					// Blob parameters are both bound and registered as Types.BINARY.
					callStmt.registerOutParameter(count, Types.BINARY);
					outParamTypeVec.addElement("blob");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("integer")) {
				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr == null)
						callStmt.setNull(count, Types.INTEGER);
					else
						callStmt.setInt(count, Integer.parseInt(valStr));
				}
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.INTEGER);
					outParamTypeVec.addElement("integer");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("varchar") || type.equals("character")) {
				// handle input values
				if (paramType.substring(0, 2).equals("IN")) {
					// varchar and character parameters both bind as VARCHAR and are tagged
					// "varchar" for reading back.
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr == null)
						callStmt.setNull(count, Types.VARCHAR);
					else
						callStmt.setString(count, valStr);
				}
				// handle param type
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.VARCHAR);
					outParamTypeVec.addElement("varchar");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("smallint")) {
				// handle value

				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr == null)
						callStmt.setNull(count, Types.SMALLINT);
					else
						callStmt.setShort(count, Short.parseShort(valStr));
				}
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.SMALLINT);
					outParamTypeVec.addElement("smallint");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("date")) {
				// handle value
				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr != null) {
						// Expects yyyy-mm-dd text. This Date(year, month, day) constructor takes
						// the year minus 1900 and a zero-based month, hence the subtractions; the
						// day is everything from index 8.
						Date date =
								new Date(
										Integer.parseInt(valStr.substring(0, 4)) - 1900,
										Integer.parseInt(valStr.substring(5, 7)) - 1,
										Integer.parseInt(valStr.substring(8)));
						callStmt.setDate(count, date);
					} else
						callStmt.setNull(count, Types.DATE);
				}
				// handle param type
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.DATE);
					outParamTypeVec.addElement("date");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("time")) {
				// handle value
				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr != null) {
						// Expects hh:mm:ss text: characters 0-1, 3-4 and 6 onward give hour,
						// minute and second, so "13:05:09" gives 13, 5 and 9.
						Time time =
								new Time(
										Integer.parseInt(valStr.substring(0, 2)),
										Integer.parseInt(valStr.substring(3, 5)),
										Integer.parseInt(valStr.substring(6)));
						callStmt.setTime(count, time);
					} else
						callStmt.setNull(count, Types.TIME);
				}
				// handle param type
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.TIME);
					outParamTypeVec.addElement("time");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("timestamp")) {
				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					// The client form is yyyy-mm-dd-hh.mm.ss.ffffff. The separators at indexes 10,
					// 13 and 16 are replaced to give yyyy-mm-dd hh:mm:ss.ffffff, and three
					// appended zeros turn a six-digit fraction into nine digits, the most
					// Timestamp.valueOf accepts.
					if (valStr != null) {
						// convert to the yyyy-mm-dd hh:mm:ss.f... form
						valStr =
								valStr.substring(0, 10)
										+ " "
										+ valStr.substring(11, 13)
										+ ":"
										+ valStr.substring(14, 16)
										+ ":"
										+ valStr.substring(17)
										+ "000";
						java.sql.Timestamp ts = java.sql.Timestamp.valueOf(valStr);

						callStmt.setTimestamp(count, ts);
					} else
						callStmt.setNull(count, Types.TIMESTAMP);
				}
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.TIMESTAMP);
					outParamTypeVec.addElement("timestamp");
				} else
					outParamTypeVec.addElement(null);
			} else if (type.equals("decimal")) {
				// handle value
				if (paramType.substring(0, 2).equals("IN")) {
					String valStr = (String) paramVec.elementAt(count - 1);
					if (valStr == null)
						callStmt.setNull(count, Types.DECIMAL);
					else {
						// The decimal text goes to BigDecimal unchanged, so its scale is kept.
						callStmt.setBigDecimal(count, new BigDecimal(valStr));
					}
				}
				// handle param type
				if (!paramType.equals("IN")) {
					callStmt.registerOutParameter(count, Types.DECIMAL);
					outParamTypeVec.addElement("decimal");
				} else
					outParamTypeVec.addElement(null);
			} else
				System.out.println("\ntype is not handled");

			// Once an INOUT value has been bound, its slot is cleared; output values are read from
			// the statement, not from paramVec.
			if (paramType.equals("INOUT"))
				paramVec.setElementAt(null, count - 1);

			count++;
		}
		paramTypeRS.close();

	}


	// retrieve SP output parameter values
	private void retrieveOutputParams(Element paramNode, Document doc,
									  Vector paramVec, Vector outParamTypeVec, CallableStatement callStmt) throws SQLException {
		DSYUtilities.traceEntry(getClass().getName(), "retrieveOutputParams", null);
		String type;
		//Get the output values
		for (int i = 0; i < paramVec.size(); i++) {
			// A null tag marks an IN parameter, which gets no output element; paramVec and
			// outParamTypeVec are index-aligned, and position i is JDBC parameter i+1.
			if (outParamTypeVec.elementAt(i) == null)
				continue;

			type = (String) outParamTypeVec.elementAt(i);

			//Container for the value
			String value = null;

			//Container if a byte array is returned.
			byte[] byteValue = null;

			if (type.equals("double"))
				value = Double.toString(callStmt.getDouble(i + 1));
			else if (type.equals("integer"))
				value = Integer.toString(callStmt.getInt(i + 1));
			else if (type.equals("smallint"))
				value = Integer.toString(callStmt.getShort(i + 1));
			else if (type.equals("varchar"))
				value = callStmt.getString(i + 1);
			else if (type.equals("blob"))
				byteValue = callStmt.getBytes(i + 1);
			else if (type.equals("timestamp")) {
				Timestamp timestamp = callStmt.getTimestamp(i + 1);
				if (timestamp != null)
					value = timestamp.toString();

				// Timestamp.toString gives a fraction of one to nine digits. Padding with six
				// zeros and cutting to 26 characters fixes it at six digits, and replacing the
				// space and colons then gives the yyyy-mm-dd-hh.mm.ss.ffffff form that
				// prepareParams parses. Example: a fraction of .5 becomes .500000.
				if (value != null) {
					value = value.concat("000000");
					value = value.substring(0, 26);
					value = value.replace(' ', '-');
					value = value.replace(':', '.');
				}
			} else if (type.equals("date")) {
				java.sql.Date date = callStmt.getDate(i + 1);
				if (date != null)
					value = date.toString();
			} else if (type.equals("time")) {
				java.sql.Time time = callStmt.getTime(i + 1);
				if (time != null)
					value = time.toString();
			} else if (type.equals("decimal")) {
				BigDecimal bigdecimal = callStmt.getBigDecimal(i + 1);
				if (bigdecimal != null)
					value = bigdecimal.toString();
			}

			// This condition is handled at the client where a null is seen as
			// being returned.
			if (callStmt.wasNull())
				value = null;

			//Create parameter output nodes
			Element paramData = doc.createElement("DATA");
			// Each output becomes a DATA element named by its 1-based parameter position, such as
			// "2" for the second parameter.
			paramData.setAttribute("name", Integer.toString(i + 1));
			paramNode.appendChild(paramData);

			//put the value into the xml
			if ((type.equals("blob")) && (byteValue != null)) {
				// Non-null blob bytes are stored as opaque data; every other type, and a null
				// blob, is written as a text node holding value.
				OpaqueHelper.setOpaqueDataForElement(byteValue, 0, byteValue.length, paramData, doc);

			} else
				paramData.appendChild(doc.createTextNode(value));
		}

	}

	/**
	 * Encodes either the single ResultSet passed in (with a null statement) or every result set
	 * produced by callStmt. Each set becomes a DATA_ELEM named by its 1-based number, holding a
	 * TableColumns description and an encoded ResultSet element; the data attribute set at the end
	 * holds the number of sets, or 0 when there are none.
	 */
	private void retrieveResultSets(Element resultSetNode, Document doc, CallableStatement callStmt,
									int nCodePage, ResultSet rs) throws SQLException, IOException {
		DSYUtilities.traceEntry(getClass().getName(), "retrieveResultSets", null);

		//Get the result sets here
		int count = 1;
		new CharSetHandlerChooser();
		// One encoder, chosen by the code page, is created for all the result sets of this call.
		DataEncoder encoder = new DataEncoder(CharSetHandlerChooser.getCharSetHandler(nCodePage));

		do {
			// rs is null on every pass except a first one given a ResultSet; the statement's
			// current result set is fetched then, and a null ends the loop, as when the call
			// produced no result set.
			if (rs == null)
				rs = callStmt.getResultSet();
			if (rs == null)
				break;

			ResultSetMetaData rsmd = rs.getMetaData();
			int colNum = rsmd.getColumnCount();
			int[] arColType = new int[colNum];

			// set up xml for result set
			Element oneResultSet = doc.createElement("DATA_ELEM");
			oneResultSet.setAttribute("name", Integer.toString(count));

			RDbColumnInfo colInfo;
			String colStr = "(";
			resultSetNode.appendChild(oneResultSet);

			String delimiter = "";
			for (int j = 0; j < colNum; j++) {
				boolean nullFlag = false;
				// isNullable returns 1 (ResultSetMetaData.columnNullable) for nullable columns;
				// unknown nullability counts as not nullable.
				if (rsmd.isNullable(j + 1) == 1)
					nullFlag = true;

				int nPrecision = rsmd.getPrecision(j + 1);

				int nColumnType = rsmd.getColumnType(j + 1);
				arColType[j] = nColumnType;

				// For binary large columns, the reported precision is replaced by a fixed 32000 in
				// the column description.
				if ((nColumnType == Types.LONGVARBINARY) || (nColumnType == Types.BLOB))
					nPrecision = 32000;

				colInfo =
						new RDbColumnInfo(
								rsmd.getColumnName(j + 1),
								(short) nColumnType,
								rsmd.getColumnTypeName(j + 1),
								nPrecision,
								rsmd.getScale(j + 1),
								nPrecision,
								null,
								nullFlag);

				// append this column info
				colStr += delimiter + colInfo.getCreateColumnSQL();
				// Column definitions are joined with ", " inside parentheses, giving "(" + first +
				// ", " + second + ")" for two columns.
				delimiter = ", ";

			}
			colStr += ")";

			while (rs.next()) {
				// encode the row
				byte[] arByte;
				String value;
				for (int j = 0; j < colNum; j++) {
					// Rows are written column by column in order: binary large columns through
					// writeByteArray, and every other column read as a string and written with
					// writeString.
					if ((arColType[j] != Types.LONGVARBINARY) && (arColType[j] != Types.BLOB)) {
						// Get the value
						value = rs.getString(j + 1);
						encoder.writeString(value);
					} else {
						// Get the value
						arByte = rs.getBytes(j + 1);
						encoder.writeByteArray(arByte);
					}
				}
			}

			// store the column structure formatted in SQL
			Element colStrNode = doc.createElement("DATA");
			colStrNode.setAttribute("name", "TableColumns");
			oneResultSet.appendChild(colStrNode);
			colStrNode.appendChild(doc.createTextNode(colStr));
			// store the RDB
			oneResultSet.appendChild(makeRDBNode(encoder.getRDB(), doc));
			// finish
			encoder.close();
			count++;
			// Clearing rs makes the next pass fetch from the statement; getMoreResults moves to
			// the next result, and the loop stops when it returns false or when there is no
			// statement.
			rs = null;
		} while ((callStmt != null) && callStmt.getMoreResults());
		resultSetNode.setAttribute("data", Integer.toString(count - 1));

	}

}
