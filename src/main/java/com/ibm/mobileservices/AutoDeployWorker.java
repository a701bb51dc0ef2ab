package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;


/**
 * Worker class for auto-deployment
 */
public class AutoDeployWorker {
	private static final String AUTODEPLOYWORKER = "AutoDeployWorker";
	
	// File headers
	private static final String FILE_HEADER_COUNT = "COUNT";
	private static final String FILE_HEADER_STARTAT = "STARTAT";
	private static final String FILE_HEADER_FILENAME = "FILENAME";
	private static final String FILE_HEADER_FILELEN = "FILELEN";
	private static final String FILE_HEADER_TARGETDIR = "TARGETDIR";
	
	// Query parameters
	private static final String QUERY_PARAM_DEVTYPE = "DEVTYPE";
	private static final String QUERY_PARAM_DEVARCH = "DEVARCH";
	
	private static final String DSYDEPLOY_PROPERTIES = "DSYDeploy.properties";
	
	// HTTP headers
	private static final String HTTP_HEADER_FILESHASH = "FilesHash";
	
	/**
	 * Inner class used to store header info about the files to deploy
	 */
	private class FileHeader implements Comparable {
		
		private int _count = 0;
		private File _file = null;
		private String _targetDir = null;
		private String _toString = null;
		private int _charset = 106;
		private int _startAt = 0;
		
		/**
		 * Constructor.
		 * @param charset the character set id used to encode the header values
		 * @param file the File object
		 * @param targetDir name of the target directory to store this file
		 */
		public FileHeader(int charset, File file, String targetDir) {
			_file = file;
			_targetDir = targetDir;
			_charset = charset;
			_startAt = 0;
		}
		
		/**
		 * Returns the FileHeader index/count
		 * @return int the FileHeader index/count
		 */
		public int getCount() {
			return _count;
		}
		
		/**
		 * Sets the FileHeader index/count
		 * @param count the FileHeader index/count
		 */
		public void setCount(int count) {
			_count = count;
		}
		
		/**
		 * Returns the File object
		 * @return File the File object
		 */
		public File getFile() {
			return _file;
		}
		
		/**
		 * Returns the target directory
		 * @return String the target directory
		 */
		public String getTargetDir() {
			return _targetDir;
		}
		
		/**
		 * Returns the size of the file in bytes
		 * @return int the size of the file in bytes
		 */
		public int getFileLength() {
			return (int) _file.length();
		}
		
		/**
		 * Returns the starting position in bytes within the File to begin reading
		 * @return int the starting position in bytes within the File to begin reading
		 */
		public int getStartAt() {
			return _startAt;
		}
		
		/**
		 * Sets the starting position in bytes within the File to begin reading
		 * @param startAt the starting position in bytes within the File to begin reading
		 */
		public void setStartAt(int startAt) {
			_startAt = startAt;
		}
		
		/**
		 * Returns the File Header String representation of this object
		 * @return String the File Header String representation of this object
		 */
		public String toString() {
			// The result is COUNT=n;STARTAT=n;FILELEN=n;FILENAME=name;, followed by TARGETDIR=dir;
			// only when a target directory is set. For example, index 0, no resume and a 100-byte
			// a.bin give a 45-character string. calculateContentLength counts the encoded bytes of
			// this string, so changing the format changes Content-Length.
			StringBuffer sb = new StringBuffer();
			ByteArrayOutputStream _fhBAOS = new ByteArrayOutputStream();
			try {
				sb.append(FILE_HEADER_COUNT);
				sb.append('=');
				sb.append(_count);
				sb.append(';');
				sb.append(FILE_HEADER_STARTAT);
				sb.append('=');
				sb.append(_startAt);
				sb.append(';');
				sb.append(FILE_HEADER_FILELEN);
				sb.append('=');
				sb.append(_file.length());
				sb.append(';');
				sb.append(FILE_HEADER_FILENAME);
				sb.append('=');
				// _fhBAOS is a buffer local to this call, so concurrent requests do not share
				// it. The name is encoded with the device charset and read back
				// with toString(), which decodes with the platform default charset. reset()
				// empties the buffer for the next value.
				_fhBAOS.write(_file.getName().getBytes(CharSetHandlerChooser.getCharSetHandler(_charset).getEncoding()));
				sb.append(_fhBAOS.toString());
				_fhBAOS.reset();
				sb.append(';');
				if (_targetDir != null) {
					sb.append(FILE_HEADER_TARGETDIR);
					sb.append('=');
					_fhBAOS.write(_targetDir.getBytes(CharSetHandlerChooser.getCharSetHandler(_charset).getEncoding()));
					sb.append(_fhBAOS.toString());
					_fhBAOS.reset();
					sb.append(';');
				}
				_toString = sb.toString();
			} catch (Exception e) {
				LogErrorMgr.logError(1, 1, null, null, null, e);
			}
			// If encoding throws, the error is logged and the last string this object built is
			// returned, which is null if none was built.
			return _toString;
		}
		
		/**
		 * Compares the names of the files associated with two FileHeader objects, ignoring case
		 * @return int negative if this file's name sorts before the other's, 0 if equal, or positive
		 * if it sorts after
		 */
		public int compareTo(Object o) {
			// Ordering uses the file name only, ignoring case. This order fixes each file's index
			// and the hash input.
			if (o == null) {
				throw new ClassCastException("Cannot compare null object");
			}
			String objName = ((FileHeader) o).getFile().getName();
			String thisName = _file.getName();
			return thisName.compareToIgnoreCase(objName);
		}
	}
	
	/**
	 * Constructor.
	 */
	public AutoDeployWorker() {
	}
	
	/**
	 * Writes header and data info for the files to be sent to the device
	 * @param request the Http servlet request object
	 * @param response the Http servlet response object
	 */
	public void getUpgrade(HttpServletRequest request, HttpServletResponse response) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(AUTODEPLOYWORKER, "getUpgrade", null);
		}
		
		// Determine the servlet's action (i.e. request the query string from the request object)
		// and determine what responses to send through the response object.
		String user = null;
		HttpSession httpSession = null;
		String qString = null;
		String deviceType = null;
		String deviceArch = null;
		String md5FilesHash = null;
		int deviceCharset = 106;
		int count = 0;
		int startAt = 0;

		// For general exception handling
		try {
			// Determine user and session info
			httpSession = request.getSession();
			user = (String) httpSession.getAttribute("session.user");
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "getUpgrade", "(user=" + user + ", sessId=" + httpSession.getId() + ")");
			}
			if (user == null) {
				DSYDatabase.getSingleInstance().log(Messages.DSYS019I);
			} else {
				DSYDatabase.getSingleInstance().logUsername(Messages.DSYS019I, new String[]{user}, user);
			}
			
			// Get query information
			qString = request.getQueryString();
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "getUpgrade", "(query=" + qString + ")");
			}
			// Without a query string there are no DEVTYPE or DEVARCH parameters, so the request
			// gets an empty 400.
			if (qString == null) {
				response.setContentLength(0);
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				DSYUtilities.traceWarning(AUTODEPLOYWORKER, "getUpgrade", "No query string exists");
			} else {
				// Get the "COUNT" query parameter if it exists
				try {
					// A missing or non-numeric COUNT throws and falls back to 0, which starts from
					// the first file. The charset is 106 on both paths.
					count = Integer.parseInt(request.getParameter(FILE_HEADER_COUNT));
					deviceCharset = 106;
				} catch (Exception e) {
					count = 0;
					deviceCharset = 106;
				}
				
				// Get the "STARTAT" query parameter if it exists
				try {
					startAt = Integer.parseInt(request.getParameter(FILE_HEADER_STARTAT));
				} catch (Exception e) {
					startAt = 0;
				}
				md5FilesHash = request.getHeader(HTTP_HEADER_FILESHASH);
				
				// Determine device type (i.e. the "DEVTYPE" query parameter)
				deviceType = request.getParameter(QUERY_PARAM_DEVTYPE);
				// Determine the device architecture (i.e. the "DEVARCH" query parameter)
				deviceArch = request.getParameter(QUERY_PARAM_DEVARCH);
				// Both DEVTYPE and DEVARCH are needed to select property entries, and either one
				// missing gives an empty 400.
				if (deviceType == null || deviceArch == null) {
					response.setContentLength(0);
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					DSYUtilities.traceWarning(AUTODEPLOYWORKER, "getUpgrade", "Query is missing either " + QUERY_PARAM_DEVTYPE + "=typeOfDevice, or " + QUERY_PARAM_DEVARCH + "=devArch");
				} else {
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo(AUTODEPLOYWORKER, "getUpgrade", "(deviceType=" + deviceType + ", deviceArch=" + deviceArch + ")");
					}
					
					// Write files
					writeFiles(deviceCharset, deviceType, deviceArch, count, startAt, md5FilesHash, httpSession, response);
				}
			}
		} catch (Exception e) {
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			DSYUtilities.traceError(AUTODEPLOYWORKER, "getUpgrade", "Internal server error: " + e.toString());
			LogErrorMgr.logError(1, 1, null, null, null, e);
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(AUTODEPLOYWORKER, "getUpgrade", null);
		}
	}
	
	/**
	 * Notifies that the device successfully received the application files and extracted them properly
	 * @param request the Http servlet request object
	 * @param response the Http servlet response object
	 */
	public void upgradeSuccessful(HttpServletRequest request, HttpServletResponse response) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(AUTODEPLOYWORKER, "upgradeSuccessful", null);
		}
		
		String user = null;
		HttpSession httpSession = null;

		// For general exception handling
		try {
			// Determine user and session info
			httpSession = request.getSession();
			user = (String) httpSession.getAttribute("session.user");
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "upgradeSuccessful", "(user=" + user + ", sessId=" + httpSession.getId() + ")");
			}
			
			// Acknowledge upgrade alert
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			DSYUtilities.traceError(AUTODEPLOYWORKER, "upgradeSuccessful", "Internal server error: " + e.toString());
			LogErrorMgr.logError(1, 1, null, null, null, e);
		} finally {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "upgradeSuccessful", "Invalidating session (user=" + user + ", sessId=" + httpSession.getId() + ")");
			}
			// The session is invalidated in finally, so it ends even when the acknowledgement
			// fails. The outcome is logged afterwards.
			httpSession.invalidate();
			if (user == null) {
				DSYDatabase.getSingleInstance().log(Messages.DSYS017I);
			} else {
				DSYDatabase.getSingleInstance().logUsername(Messages.DSYS017I, new String[]{user}, user);
			}
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(AUTODEPLOYWORKER, "upgradeSuccessful", null);
		}
	}
	
	/**
	 * Notifies that the device failed to receive or extract the application files
	 * @param request the Http servlet request object
	 * @param response the Http servlet response object
	 */
	public void upgradeFailed(HttpServletRequest request, HttpServletResponse response) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(AUTODEPLOYWORKER, "upgradeFailed", null);
		}
		
		String user = null;
		HttpSession httpSession = null;

		// For general exception handling
		try {
			// Determine user and session info
			httpSession = request.getSession();
			user = (String) httpSession.getAttribute("session.user");
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "upgradeFailed", "(user=" + user + ", sessId=" + httpSession.getId() + ")");
			}
			
			// Acknowledge upgrade alert
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			DSYUtilities.traceError(AUTODEPLOYWORKER, "upgradeFailed", "Internal server error: " + e.toString());
			LogErrorMgr.logError(1, 1, null, null, null, e);
		} finally {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "upgradeFailed", "Invalidating session (user=" + user + ", sessId=" + httpSession.getId() + ")");
			}
			// The session is invalidated in finally, so it ends even when the acknowledgement
			// fails. The failure report is logged afterwards.
			httpSession.invalidate();
			if (user == null) {
				DSYDatabase.getSingleInstance().log(Messages.DSYS018E);
			} else {
				DSYDatabase.getSingleInstance().logUsername(Messages.DSYS018E, new String[]{user}, user);
			}
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(AUTODEPLOYWORKER, "upgradeFailed", null);
		}
	}
	
	/**
	 * Writes the files to the response object
	 * @param deviceCharset the character set id of the device. 
	 *     See CharSetHandlerChooser getCharSetHandler()
	 * @param deviceType the type of device being deployed to (this could determine which files to send)
	 * @param deviceArch the architecture of the device being deployed to (this could determine which files to send)
	 * @param count the count/index of the file to begin writing in the list of FileHeader objects
	 * @param startAt the starting position in bytes within the File to begin reading
	 * @param md5FilesHash the Base64-encoded MD5 hash of the file headers for the files being deployed
	 * @param httpSession the session object
	 * @param response the message response object
	 */
	private void writeFiles(int deviceCharset, String deviceType, String deviceArch, int count, int startAt, String md5FilesHash,
	                        HttpSession httpSession, HttpServletResponse response) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(AUTODEPLOYWORKER, "writeFiles", new Object[]{"deviceCharset=" + deviceCharset, "deviceArch=" + deviceArch, "count=" + count, "startAt=" + startAt + "md5FilesHash=" + md5FilesHash});
		}

		PrintStream ps = null;
		FileHeader fh = null;
		ArrayList fileHeaders = null;
		String curHash = null;
		FileInputStream fis = null;
		int i = 0;           // Loop counter
		int fSize = 0;       // File size
		int bSize = 8192;    // Default buffer size
		int nRead = 0;       // For read action in stream
		byte[] buf = null;   // Buffer for IO
		// For general exception handling
		try {
			// Get file and application info
			fileHeaders = createListOfFileHeaders(deviceType, deviceArch, deviceCharset);
			// This must run before any header is printed or measured, because it also stores each
			// FileHeader's index in its COUNT field. The list is rebuilt on every request, so only
			// the hash shows that the device's earlier list still matches.
			curHash = createHashForFileHeaders(fileHeaders);
			
			// Do not use an index other than zero if the hashes do not match! Set it to zero instead
			if (md5FilesHash != null && curHash != null && curHash.equals(md5FilesHash)) {
				if (fileHeaders != null && fileHeaders.isEmpty() == false) {
					// A count at or beyond the list size makes get throw, and the catch below
					// answers with an empty 500.
					fh = (FileHeader) fileHeaders.get(count);
					// Putting startAt into the first header changes its STARTAT field and its
					// length, and both feed the Content-Length computed next.
					fh.setStartAt(startAt);
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo(AUTODEPLOYWORKER, "writeFiles", "Using previous session's list of files: " + fileHeaders);
					}
				}
			} else {
				// A missing FilesHash header or any mismatch restarts from the first byte of the
				// first file. A mismatch follows from files being added, removed, renamed, resized
				// or touched.
				count = 0;
				startAt = 0;
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(AUTODEPLOYWORKER, "writeFiles", "Created new list of files: " + fileHeaders);
				}
			}
			
			// Set the content length
			int cl = calculateContentLength(fileHeaders, count, startAt);
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "writeFiles", "Content-Length=" + cl);
			}
			response.setContentLength(cl);
			
			// Length, type, status and headers are all set before getOutputStream is used, since
			// they cannot change once body bytes are committed.
			response.setContentType("application/octet-stream");
			response.setStatus(HttpServletResponse.SC_OK);
			// The hash is returned so the device can send the same value back when resuming. A
			// match is the only case where COUNT and STARTAT are honoured.
			response.setHeader(HTTP_HEADER_FILESHASH, curHash);
			ps = new PrintStream(response.getOutputStream());
			
			// Loop through list of file headers.
			for (i = count; fileHeaders != null && i < fileHeaders.size(); i++) {
				fh = (FileHeader) fileHeaders.get(i);
				
				// Write file header
				ps.print(fh.toString());
				// These two bytes are the +2 per file in calculateContentLength.
				ps.print('\r');
				ps.print('\n');
				
				
				// Create the input stream
				fis = new FileInputStream(fh.getFile());
				
				// Skip startAt bytes in file (only the first file resumes mid-way)
				fis.skip((long) startAt);
				// Only the first file written resumes part-way. Later files are sent whole.
				startAt = 0;
				
				// Write the file to the output stream
				// Set proper buffer size
				fSize = fh.getFileLength();
				// The buffer is at most 8192 bytes and never larger than the file.
				buf = new byte[fSize < bSize ? fSize : bSize];
				// Read and write to output stream
				while ((nRead = fis.read(buf, 0, buf.length)) != -1) {
					ps.write(buf, 0, nRead);
					// For a zero-length file the buffer has length 0, so read returns 0 rather
					// than -1, and this break ends the loop.
					if (nRead <= 0)
						break;
				}
				
				// Close input stream
				fis.close();
			}
		} catch (Exception e) {
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			DSYUtilities.traceError(AUTODEPLOYWORKER, "writeFiles", "Internal server error: " + e.toString());
			LogErrorMgr.logError(1, 1, null, null, null, e);
		} finally {
			if (ps != null) {
				ps.close();
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {
			}
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(AUTODEPLOYWORKER, "writeFiles", null);
		}
	}
	
	/**
	 * Creates ArrayList of FileHeader objects based on info in the properties file.
	 * @param devType the device operating system or family type
	 * @param devArch the architecture name of the device
	 * @param devCharSet the character set id of the device. See CharSetHandlerChooser getCharSetHandler()
	 * @return ArrayList an ArrayList of FileHeader objects for the matching files, sorted by name
	 */
	private ArrayList createListOfFileHeaders(String devType, String devArch, int devCharSet) throws Exception {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(AUTODEPLOYWORKER, "createListOfFileHeaders", null);
		}

		ArrayList fileHeaders = null;
		Properties props = null;
		Enumeration e = null;
		StringTokenizer st = null;
		File[] dirList = null;
		File file = null;
		String fileName = null;
		String myPropKey = null;
		String myPropValue = null;
		String propDevType = null;
		String propDevArch = null;
		String propExt = null;
		String propName = null;
		String md5FilesHash = null;
		int totalLen = 0;
		int count = 0;
		
		// Flag to indicate whether or not an exception must be thrown
		boolean dirDoesNotExist = false;

		// Get file info
		fileHeaders = new ArrayList();
		// Read from properties file
		props = readPropertiesFile(DSYDEPLOY_PROPERTIES);
		// Iterate through each key of properties hashtable ( e.g. "deviceType.arch.EXT.propName" ) 
		for (e = props.keys(); e.hasMoreElements();) {
			myPropKey = (String) e.nextElement();
		
			// Parse the properties key into key elements: propDevType, propDevArch, propExt, and propName
			st = new StringTokenizer(myPropKey, ".");
			propDevType = propDevArch = propExt = propName = null;
			// Keys have the form deviceType.arch.EXT.propName, and each value is a directory path.
			if (st.hasMoreTokens())
				propDevType = st.nextToken();
			if (st.hasMoreTokens())
				propDevArch = st.nextToken();
			if (st.hasMoreTokens())
				propExt = st.nextToken();
			if (st.hasMoreTokens())
				propName = st.nextToken();

			// Check to make sure that the properties key elements used in this iteration are OK
			if (propDevType == null || propDevArch == null || propName == null) {
				continue;
			} else {
				// If the properties keys refer to the current device type, then filter the file list based on properties values
				if (propDevType.equalsIgnoreCase(devType) && propDevArch.equalsIgnoreCase(devArch)) {
					// Type and architecture match ignoring case. Every matching file directly
					// inside the directory is added, and subdirectories are not searched.
					fileName = props.getProperty(myPropKey);
					file = new File(fileName);
					// The properties value must be an existing directory
					if (file.exists() && file.isDirectory()) {
						dirList = file.listFiles();
						for (int i = 0; dirList != null && i < dirList.length; i++) {
							file = dirList[i];
							if(isValidFileName(file, propExt)) {
								totalLen += file.length();
								fileHeaders.add(new FileHeader(devCharSet, file, null));
							}
						}
						// Sorting after each directory keeps the combined list ordered by name
						// when several keys match.
						Collections.sort(fileHeaders);
					} else {
						// Directory does not exist, so trace and log an error
						String[] msgVals = new String[] {fileName};
						DSYUtilities.traceError(AUTODEPLOYWORKER, "createListOfFileHeaders", Messages.getText(Messages.DSYS020E, msgVals));
						LogErrorMgr.logError(1, 1, null, null, null, new Exception(Messages.getText(Messages.DSYS020E, msgVals)));
						DSYDatabase.getSingleInstance().log(Messages.DSYS020E, msgVals);
						
						// Indicate that an error has occurred: the specified directory does not exist
						dirDoesNotExist = true;
					}
				} else {
					continue;
				}
			}
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(AUTODEPLOYWORKER, "createListOfFileHeaders", new Object[]{fileHeaders});
		}
		
		// Throw an exception if one or more specified directories do not exist
		if (dirDoesNotExist) {
			// This is thrown only after every key has been processed, so each missing directory
			// gets logged. writeFiles turns the exception into an empty 500.
			throw new Exception("One or more directories do not exist.");
		}
		return fileHeaders;
	}
	
	/**
	 * Reads the properties file from the class path
	 * @param propertyFile String indicating the filename
	 * @return Properties the loaded properties
	 */
	public Properties readPropertiesFile(String propertyFile) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(AUTODEPLOYWORKER, "readPropertiesFile", null);
		}
	
		Properties props = null;
		InputStream is = null;
		// For general error handling
		try {
			props = new Properties();
			is = this.getClass().getResourceAsStream(propertyFile);
			// getResourceAsStream resolves a relative name against this class's package. If the
			// resource is missing, load fails on the null stream and the error is logged. The
			// empty Properties is then returned, which gives an empty file list.
			props.load(is);
		} catch (Exception e) {
			DSYUtilities.traceError(AUTODEPLOYWORKER, "readPropertiesFile", "Unable to read properties file '" + DSYDEPLOY_PROPERTIES + "': " + e.toString());
			LogErrorMgr.logError(1, 1, null, null, null, e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ioe) {
			}
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(AUTODEPLOYWORKER, "readPropertiesFile", new Object[]{props});
		}
		return props;
	}
	
	/**
	 * Tests to see if the file is valid (i.e. is not a directory and matches the extension)
	 * @param file the File object 
	 * @param ext the file extension to match for determining if the File object is valid
	 * @return boolean true if the file is valid, false otherwise
	 */
	private boolean isValidFileName(File file, String ext) {
		String filename = null;
		String fileExt = null;
		int fileExtIndex = 0;
		// Directories are never valid
		if (file.isDirectory()) {
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(AUTODEPLOYWORKER, "isValidFileName", "'" + file.getName() +"' is a directory");
			}
			return false;
		} else {
			filename = file.getName();
			// Without a dot, lastIndexOf returns -1 and the whole name is used as the extension,
			// so README is compared with ext as README. The comparison ignores case.
			fileExtIndex = filename.lastIndexOf('.');
			fileExt = filename.substring(fileExtIndex+1, filename.length());
			// For the wildcard match, '*', all files, regardless of whether or not they have an extension are considered valid
			// For single extension matches, e.g. ".ext", only files having the same extension are valid
			if (!ext.equals("*") && !fileExt.equalsIgnoreCase(ext)) {
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(AUTODEPLOYWORKER, "isValidFileName", "'" + file.getName() + "' does not match the extension '." + ext + "'");
				}
				return false;
			}
		}
		if (DSYUtilities.tracingInfo()) {
			DSYUtilities.traceInfo(AUTODEPLOYWORKER, "isValidFileName", "'" + file.getName() +"' is valid");
		}
		return true;
	}
	
	/**
	 * Adds the header and file lengths of the FileHeader entries in the fileHeaders list starting at the count index
	 * and then subtracts the startAt value
	 * @param fileHeaders ArrayList of FileHeader objects
	 * @param count the index in fileHeaders to begin counting the other File lengths
	 * @param startAt the number of bytes to skip at the beginning of the File specified in the count index
	 * @return int the total length of the headers and Files in the fileHeaders ArrayList beginning at count index, minus the startAt value
	 */
	private int calculateContentLength(ArrayList fileHeaders, int count, int startAt) throws Exception {
		FileHeader fh = null;
		int length = 0;
		// This sums header bytes, file bytes and 2 for the CRLF of each file from index count
		// onward. It then removes the startAt bytes skipped in the first file.
		for (int i = count; fileHeaders != null && i < fileHeaders.size(); i++) {
			fh = (FileHeader) fileHeaders.get(i);
			length += fh.toString().getBytes().length;
			length += fh.getFileLength();
			length += 2;
		
		}
		length-=startAt;
		return length;
	}
	
	/**
	 * Creates a hash based on the FileHeader objects for the files to be deployed
	 * @param fileHeaders ArrayList of FileHeader objects
	 * @return String the hash based on the FileHeader objects for the files to be deployed
	 */
	private String createHashForFileHeaders(ArrayList fileHeaders) throws NoSuchAlgorithmException {
		StringBuffer sb = new StringBuffer();
		String md5FilesHash = null;
		MessageDigest md5 = null;
		FileHeader fh = null;
		File file = null;
		for (int i = 0; fileHeaders != null && i < fileHeaders.size(); i++) {
			fh = (FileHeader) fileHeaders.get(i);
			// Indexes follow the sorted order, so COUNT values sent to the device refer to this
			// order.
			fh.setCount(i);
			file = fh.getFile();
			// The name, size and last-modified time of every file feed the hash, so changing any
			// of them or the set of files forces a fresh transfer.
			sb.append(file.getName());
			sb.append(';');
			sb.append(file.length());
			sb.append(';');
			sb.append(file.lastModified());
			sb.append(';');
		}
		md5FilesHash = sb.toString();
		if (DSYUtilities.tracingInfo()) {
			DSYUtilities.traceInfo(AUTODEPLOYWORKER, "createHashForFileHeaders", "Pre-Hash=" + md5FilesHash + ", Pre-Len=" + md5FilesHash.length());
		}
		md5 = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform default charset. The MD5 digest is Base64-encoded so it can
		// be sent as an HTTP header value.
		md5FilesHash = java.util.Base64.getEncoder().encodeToString(md5.digest(md5FilesHash.getBytes()));
		if (DSYUtilities.tracingInfo()) {
			DSYUtilities.traceInfo(AUTODEPLOYWORKER, "createHashForFileHeaders", "Post-Hash=" + md5FilesHash + ", Post-Len=" + md5FilesHash.length());
		}
		return md5FilesHash;
	}
	
	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
