package com.ibm.db2ess.trace;

import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;
import com.ibm.db2ess.utils.PropertiesLoader;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.common.DSYProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

public class AsciiTracer {

/**
 * Null means file tracing is off; isTraceEnabled and writeTraceLine test it.
 */
private static CharBufferedOutputStream out = null;
private static long curFileSize = 0;
private static boolean inProlog = false; // set while open writes the prolog, which is never rotated away
private static int traceBufferSize = 0;
private static String traceFileName;
private static int currentFileNumber = 0;
private static long currentTraceLevel = 0;
private static long savedTraceLevel = 0; // Used to save currentTraceLevel when traceDisable() is called.
private static Object lock = new Object();
private static String LINESEPARATOR = System.getProperty("line.separator");

private static long MAXFILESIZE = Long.parseLong(AsciiTracer.DEFAULT_MAX_FILE_SIZE); // until setup reads Trace.MaxSize; kept if setup fails first
private static int MAXFILES = 0;
private static int IS_ZIP=0;
private static java.io.File TRACEDIR;
private static String PRODUCT_NAME = "DB2 Everyplace Sync Server version ";

private static String INSTALL_HOOK_PREFIX = "dsy";
private static String TRACEFILE_PREFIX = "dsy";
private static String TRACEFILE_SUFFIX = ".trace";
private static String ZIP_SUFFIX = ".gz";
private static final String PROPS_DSYGDFLT =
    "/com/ibm/mobileservices/DSYGdflt.properties";
private static final String PROPS_DSYIDFLT =
    "/com/ibm/mobileservices/DSYIdflt.properties";
private static final String PROPS_DSYLDAP =
    "/com/ibm/mobileservices/DSYLDAP.properties";
private static final String PROP_LINE_SEPARATOR = "line.separator";
private static final String PROP_TRACE_LEVEL = "Trace.Level";
private static final String PROP_TRACE_PATH = "Trace.Path";
private static final String PROP_MAX_FILES = "Trace.MaxFiles";
private static final String PROP_MAX_FILE_SIZE = "Trace.MaxSize";
private static final String PROP_ZIP = "Trace.Zip";
private static final String PROP_TRACE_BUFFER_SIZE = "Trace.BufferSize";
private static final String PROP_TRACE_FLUSH_INTERVAL = "Trace.FlushInterval";
private static final String TRACE_LEVEL_NONE = "NONE";
private static final String DEFAULT_MAX_FILES = "10";
private static final String DEFAULT_MAX_FILE_SIZE = "10000000";
private static final String DEFAULT_ZIP = "0";
private static final String DEFAULT_TRACE_BUFFER_SIZE = "64";
private static final char MARKER_EXIT = 'x';
private static final char MARKER_ENTRY = 'e';
private static final char MARKER_INFO = 'i';
private static final char MARKER_ERROR = '%';
private static final char MARKER_WARN = 'w';


/** ENTRY , 0x4L */
public static final long ENTRY = 0x4L;
/** ERROR, 0x8L */
public static final long ERROR = 0x8L;
/** GENERAL , 0x10L */
public static final long GENERAL= 0x10L;
/** MQE , 0x20L */
public static final long MQE	= 0x20L;
/** PERFORM, 0x40L */
public static final long PERFORM = 0x40L;
/** MSGDUMP , 0x80L */
public static final long MSGDUMP = 0x80L;
/** REQUEST , 0x100L */
public static final long REQUEST = 0x100L;
/** DATA , 0x200L */
public static final long DATA	= 0x200L;
/** SQL , 0x400L */
public static final long SQL	= 0x400L;

/** CONSTRUCTOR , 0x4L */
public static final long CONSTRUCTOR= 0x4L;
/** WARNING , 0x10L   setting warningTraceLevel same as generalTraceLevel
    for backward compatibility */
public static final long WARNING	= 0x10L;
/** EXIT , 0x4L */
public static final long EXIT  = 0x4L;
/** INFO , 0x10L */
public static final long INFO	= 0x10L;
/** EXCEPTION , 0x8L */
public static final long EXCEPTION = 0x8L;
/** PERFORMANCE , 0x40L */
public static final long PERFORMANCE = 0x40L;


/** ALL , 0x1L */
public static long ALL = 0x1L;
/** CONSOLE , 0x2L */
public static long CONSOLE = 0x2L;


private static AsciiTracer singleInstance = null;

public static final String copyrightNotice =
"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

// Class object used as the lock in init; resolved on first use.
static Class asciiTracerClass;


private AsciiTracer(String tracePrefix) {

	try {
		// A repeated construction keeps the stream already open and its settings.
		if (out != null)  {
		    return;
		}
		
		LINESEPARATOR = (String)System.getProperties().get(PROP_LINE_SEPARATOR);
		Properties dsygProps = PropertiesLoader.getInstance(PROPS_DSYGDFLT);
		TRACEDIR = new java.io.File(dsygProps.getProperty(PROP_TRACE_PATH));
		TRACEFILE_PREFIX = tracePrefix;
		
		if (!TRACEDIR.exists()) {
		    TRACEDIR.mkdirs();
		}
		
		MAXFILES = Integer.parseInt(
					dsygProps.getProperty(PROP_MAX_FILES, DEFAULT_MAX_FILES));	
		
		MAXFILESIZE =  Long.parseLong(
					dsygProps.getProperty(PROP_MAX_FILE_SIZE, DEFAULT_MAX_FILE_SIZE));	
		
		IS_ZIP = Integer.parseInt(dsygProps.getProperty(PROP_ZIP, DEFAULT_ZIP));

		try {
			traceBufferSize =
			    Integer.parseInt(dsygProps.getProperty(PROP_TRACE_BUFFER_SIZE,
								   DEFAULT_TRACE_BUFFER_SIZE));
		}
		catch(NumberFormatException nfe) {
			traceBufferSize = Integer.parseInt(DEFAULT_TRACE_BUFFER_SIZE);
		}
		// A negative buffer size is clamped to 0; a non-numeric one falls back to 64.
		if (traceBufferSize < 0) {
		    traceBufferSize = 0;
		}
		
		// With no Trace.Level setting, "*|CONSOLE" translates to 0x5BF: every bit except DATA and
		// PERFORM.
		String traceLevel = dsygProps.getProperty(PROP_TRACE_LEVEL, "*|CONSOLE");
			
		// The level must be set before the first open, because open checks the CONSOLE bit to
		// choose the stream class.
		currentTraceLevel = translateTraceLevel(traceLevel, true);
		
		positionTraceFile();

		if(tracePrefix.equals(INSTALL_HOOK_PREFIX)) {
			// Installed only for the "dsy" prefix, the one prefix given the configured buffer size
			// and compression.
			installShutdownHook();
		}
	}
	catch (Exception e) {
	
	    System.out.println("ERROR : Could not initialize trace module ..Disabling Trace");
	    e.printStackTrace();
	    return;
	}

	// Runs only when setup above completed; a failed setup leaves the trace file closed.
	nextTraceFile(true);
	
}


//// B E G I N    M E T H O D    S P E C I F I C A T I O N ////
//
// METHOD:	init
//
// ABSTRACT:    Initializes the AsciiTracer Class.
//		Sets up trace environment for the
//		current invocation of the DB2 Everyplace
//		Sync Server.
//
//// E N D        M E T H O D    S P E C I F I C A T I O N ////
public static AsciiTracer init(String traceFilePrefix) {

  // Lock on the class object, resolving it lazily.
  synchronized((asciiTracerClass == null) ?
			( asciiTracerClass = loadClass("com.ibm.db2ess.trace.AsciiTracer")) :
			   asciiTracerClass ) {

    // Only the first caller's prefix is used; later calls get the same instance whatever prefix
    // they pass.
    if (singleInstance == null) {

	singleInstance = new AsciiTracer(traceFilePrefix);

    } // if(it does not exist)
  }//synchronized 

  return singleInstance;
}

public static void open(boolean append) {
	try {

	    java.io.File file = new File(TRACEDIR, getTraceFileName());
    	OutputStream ostream = null;
		String filename = file.getAbsolutePath();

		// Compression applies only to the "dsy" prefix. getTraceFileName adds ".gz" under the same
		// test, so the two conditions must stay in step.
		if(IS_ZIP == 1 && TRACEFILE_PREFIX.equals(INSTALL_HOOK_PREFIX)) {
			ostream = new GZIPOutputStream( new FileOutputStream(filename,append));
		}
		else {
			ostream = new FileOutputStream(filename,append);
		}

		
		// Only the "dsy" prefix gets the configured buffer size; other prefixes use size 0.
		if(TRACEFILE_PREFIX.equals(INSTALL_HOOK_PREFIX)) {
			if(supportsLogging(CONSOLE))
				out = new TeeCharBufferedOutputStream(ostream, traceBufferSize);
			else	
				out = new CharBufferedOutputStream(ostream, traceBufferSize);
		}
		else
		if(supportsLogging(CONSOLE))
			out = new TeeCharBufferedOutputStream(ostream, 0);
		else	
		    out = new CharBufferedOutputStream(ostream, 0);
		// For an appended file, the existing on-disk length counts toward MAXFILESIZE.
		curFileSize = file.length();
		inProlog = true;
		writeTraceProlog();
		inProlog = false;
	}
	catch (java.io.IOException io) { 
	    System.out.println("Could not open file" +
			       AsciiTracer.getTraceFileName());
	    io.printStackTrace();
	}
	catch (Exception e) {
	    System.out.println("Could not open file" +
			       AsciiTracer.getTraceFileName());
	    e.printStackTrace(System.out);
	}
}//open

public static void writeTraceProlog() {
    try {
	Properties dsyVersionProperties = 
		   CtrlDBPropertiesLoader.getInstance();
	String version = 
		   dsyVersionProperties.getProperty("DSYVersion","-");
	String release = 
		   dsyVersionProperties.getProperty("DSYRelease","-");
	String modification = 
		   dsyVersionProperties.getProperty("DSYModification","-");
	String propSuffix = 
		   dsyVersionProperties.getProperty("DSYVRMSuffix","-");
	String buildDate = 
		   dsyVersionProperties.getProperty("DSYBuildDate","-");
	String productStr = 
		PRODUCT_NAME + version + "." + release + "." + 
		modification + "." + propSuffix +", build " + buildDate;

	writeTraceLine("I", "--------------------------------------------------------------------------------");
	writeTraceLine("I", productStr);
	writeTraceLine("I", new Date()+ " Trace.BufferSize="+traceBufferSize);
	writeTraceLine("I", ((DSYProperties)DSYGdfltProperties.getSingleInstance()).toString());
	writeTraceLine("I", ((DSYProperties)DSYIdfltProperties.getSingleInstance()).toString());
	writeTraceLine("I", ((DSYProperties)DSYLDAPProperties.getSingleInstance()).toString());
	writeTraceLine("I", "SystemProperties:" + System.getProperties().toString());
	writeTraceLine("I", "--------------------------------------------------------------------------------");
  }
  catch(Exception e) {
	System.out.println("WARNING !! Could not obtain properties info to write to trace file ..");
	e.printStackTrace();
  }
      
}//writeTraceProlog

public static void nextTraceFile(boolean append) {
  synchronized(lock) {
    
  close();
  
  currentFileNumber++;
  // Slots cycle from 0 to MAXFILES-1. With MAXFILES 10, slot 9 is followed by slot 0, reusing that
  // name.
  if (currentFileNumber >= MAXFILES) currentFileNumber = 0;
    
  open(append);
  }
    
}// nextTraceFile

public static void close() {
	synchronized(lock) {
	try {
		if(out!=null) out.close();
		out = null;
	}
	catch (java.io.IOException io) { io.printStackTrace(); }    
	}
}//close

/**
 * Prints a line to stdout on every call.
 */
public static void flush() {

	java.util.Date d = new java.util.Date();
	System.out.println("Flusher called ... " + d);
	
	synchronized(lock) {
	if(out!=null)
	   out.flush();
	}
}//flush 
	
/**
 * Picks the most recently modified of the MAXFILES trace files so that a restart continues the
 * last file written. Missing files report lastModified 0, and ">=" lets the later index win a tie.
 */
private static void positionTraceFile() {
    
	long oldLastModified = 0;
	long lastModified = Long.MIN_VALUE;
	int  oldIndex     = -1;
	    
    for (int i=0; i < MAXFILES; i++) {
    
	currentFileNumber = i;
    
	java.io.File keepFile = new File(TRACEDIR,getTraceFileName());
	lastModified = keepFile.lastModified();
    
	if(lastModified >= oldLastModified){
	    oldLastModified = lastModified;
	    oldIndex = i;
	}
    } // for i
    // If every file is missing, the loop still ends on the last index, so fall back to slot 0.
    if (oldIndex < 0 || oldLastModified == 0) oldIndex = 0;
    // Stores one below the newest slot because nextTraceFile increments before it opens. For
    // example, if dsy0002.trace is newest this stores 1, and the constructor's nextTraceFile(true)
    // reopens slot 2 in append mode. With no files at all it stores -1, which becomes slot 0.
    if(oldIndex > -1) currentFileNumber = oldIndex-1 ;
    
}// positionTraceFile

public static boolean isTraceEnabled()       { return out!=null; }

public static void traceInfo (String mthName, String className, String info) {

	// Only trace if the GENERAL bit is set in the current trace level
	if(supportsLogging(GENERAL))
	  writeTraceLine(MARKER_INFO, mthName, className, "(" + info +")");
}

public static void traceEntry (String mthName, String className, String oValue) {

	// If oValue == null, just use the "" string.
	if(supportsLogging(ENTRY))
		writeTraceLine(MARKER_ENTRY, mthName, className, "(" + (oValue == null ? "" : oValue) + ")");
}

public static void traceExit (byte b, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+Byte.toString(b)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (char c, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+String.valueOf(c)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (short s, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+Short.toString(s)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (int i, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+Integer.toString(i)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (float f, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+Float.toString(f)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (boolean b, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+String.valueOf(b)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (double d, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+Double.toString(d)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (long l, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+Long.toString(l)+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
	  }
}

public static void traceExit (Object oValue, String mthName, String instanceClassName)
{
	if(supportsLogging(EXIT))
	  {
		String tmp_str = "("+oValue+")";
	    writeTraceLine(MARKER_EXIT, mthName, instanceClassName,tmp_str);
	  }
}

public static void traceExit (String mthName, String instanceClassName) {
	if(supportsLogging(EXIT))
	   writeTraceLine(MARKER_EXIT, mthName, instanceClassName, "()");
}

/**
 * Written whenever the file is open, with no trace-level check.
 */
public static void traceException (Throwable t, String info) {

     StringWriter sw = new StringWriter(8092);
	 PrintWriter pw  = new PrintWriter(sw);

	 if (info != null) pw.print("(" + info + ")");
	 pw.println();
	 if (t != null) t.printStackTrace(pw);

	 String ex = sw.getBuffer().toString();

	 // Drops the final separator left by println or printStackTrace, so writeTraceLine's own
	 // separator does not add a blank line.
	 writeTraceLine(MARKER_ERROR, "-", "-", ex.substring(0, ex.length() - LINESEPARATOR.length()));
}

/**
 * Writes regardless of trace level; only out being null suppresses output. Line layout: hex epoch
 * millis, thread name, marker, class:method, then traceMsg appended directly.
 */
public static void writeTraceLine(char traceType, String methodName, String className, String traceMsg) {

   if (out==null) return;

   StringBuffer threadLocalBuf = new StringBuffer();
   synchronized(threadLocalBuf) {
      threadLocalBuf.setLength(0);
      threadLocalBuf.append(Long.toHexString(System.currentTimeMillis()));
      threadLocalBuf.append(' ').append(Thread.currentThread().getName());
      threadLocalBuf.append(' ').append(traceType).append(' ').append(className).append(':').append(methodName);
      threadLocalBuf.append(traceMsg); threadLocalBuf.append(LINESEPARATOR);
   }
   String traceLine = threadLocalBuf.toString();

   synchronized(lock) {
      if (out==null) return;
      int lineLen = traceLine.length();
      // The size check and the append share one lock so that rotation and the size count stay
      // consistent across threads. Rotation opens the next slot with append false, truncating it.
      // The monitor is reentrant, so the prolog that open writes during rotation can call back in
      // here on the same thread.
      if (!inProlog && (curFileSize + lineLen) > MAXFILESIZE) nextTraceFile(false);
      if (out==null) return; // the next file could not be opened
      out.append(traceLine);
      // Counts characters, not bytes written to disk.
      curFileSize += lineLen;
   }
}

public static void writeTraceLine(String traceTypeClassMethod, String traceMsg) {

   if (out==null) return;

   StringBuffer threadLocalBuf = new StringBuffer();
   synchronized(threadLocalBuf) {
      threadLocalBuf.setLength(0);
      threadLocalBuf.append(Long.toHexString(System.currentTimeMillis()));
      threadLocalBuf.append(' ').append(Thread.currentThread().getName());
      threadLocalBuf.append(' ').append(traceTypeClassMethod).append(' ');
      threadLocalBuf.append(traceMsg);
      threadLocalBuf.append(LINESEPARATOR);
   }
   String traceLine = threadLocalBuf.toString();

   synchronized(lock) {
      if (out==null) return;
      int lineLen = traceLine.length();
      // Same size check and rotation rule as the four-argument form.
      if (!inProlog && (curFileSize + lineLen) > MAXFILESIZE) nextTraceFile(false);
      if (out==null) return; // the next file could not be opened
      out.append(traceLine);
      curFileSize += lineLen;
   }
}

private static String getTraceFileName()
{
    final int MAX_LEADING_ZEROS = 4;
    String postFix = "";

    // A negative number is clamped to 0, and the clamp is written back into currentFileNumber.
    if(currentFileNumber < 1) currentFileNumber = 0;
    String lBuf = Integer.toString(currentFileNumber);
    int len = lBuf.length();
	// Pads to at least four digits: 7 gives "dsy0007.trace", while 12345 gets no padding.
	for(int i=0; i < MAX_LEADING_ZEROS-len; i++) postFix += "0";
    postFix += lBuf;
    traceFileName = TRACEFILE_PREFIX + postFix + TRACEFILE_SUFFIX;
    
   if(IS_ZIP == 1 && TRACEFILE_PREFIX.equals(INSTALL_HOOK_PREFIX)) {
		traceFileName += ZIP_SUFFIX;
   }
	
	
	return traceFileName;
}

//// B E G I N   M E T H O D    S P E C I F I C A T I O N ////
//
// NAME:	translateTraceLevel
//
// ABSTRACT:	converts the user defined tracelevel to internal
//		bit level that is used to determine whether to trace
//		or not
//
//// E N D   M E T H O D    S P E C I F I C A T I O N ////
public static long translateTraceLevel(String iLevel, boolean consoleTraceOn) throws Exception
{
	// Keywords match as upper-cased substrings anywhere in iLevel, so "GEN" also matches
	// "GENERAL". ERROR (0x8) is always set, so even "NONE" yields 0x8. Only '*' sets ALL. "ALL"
	// sets most bits but not DATA, PERFORM or CONSOLE. Aliases share bits: INFO and WARNING are
	// GENERAL, EXIT and CONSTRUCTOR are ENTRY, EXCEPTION is ERROR.
	long level = ERROR; // By default errors will be logged

	try {
		if (iLevel == null) iLevel = "";

		iLevel = iLevel.toUpperCase();
		if(iLevel.length() == 0) level = ERROR;
		if(iLevel.indexOf('*') > -1) level |= ALL;

		if(iLevel.indexOf("INFO") > -1) level |= INFO;

		// CONSOLE is honoured only when the caller passes consoleTraceOn.
		if(iLevel.indexOf("CONSOLE") > -1 && consoleTraceOn) level |= CONSOLE;

		if(iLevel.indexOf('*') > -1 || 
		   iLevel.indexOf("ALL") > -1 || 
		   iLevel.indexOf("ENTRY") > -1) level |= ENTRY;

		if(iLevel.indexOf('*') > -1 || 
		   iLevel.indexOf("ALL") > -1 || 
		   iLevel.indexOf("ERROR") > -1) level |= ERROR;

		 if(iLevel.indexOf('*') > -1 || 
		    iLevel.indexOf("ALL") > -1 || 
		    iLevel.indexOf("GEN") > -1) {
			// GEN also turns on SQL.
			level |= GENERAL | SQL;

		}
		if(iLevel.indexOf('*') > -1 || 
			(iLevel.indexOf("MQE") > -1)) level |= MQE;
		if(iLevel.indexOf('*') > -1 || 
			(iLevel.indexOf("SQL") > -1)) level |= SQL;

		if(iLevel.indexOf("DATA") > -1) level |= DATA;
		
		if (iLevel.indexOf("PERF") > -1) level |= PERFORM;


		if(iLevel.indexOf('*') > -1 || 
		   iLevel.indexOf("ALL") > -1 || 
		   iLevel.indexOf("MSGDUMP") > -1) level |= MSGDUMP;


		if(iLevel.indexOf('*') > -1 || 
		   iLevel.indexOf("ALL") > -1 || 
		   iLevel.indexOf("REQUEST") > -1) level |= REQUEST;

	} //try
	catch (Exception e) { level = ERROR; throw e; }
		
	return level;
 
} // translateTraceLevel

//// B E G I N   M E T H O D    S P E C I F I C A T I O N ////
//
// NAME:		supportsLogging
//
// ABSTRACT:		determines if the bit level put in for the code
//			is supported by the current trace level
//
//// E N D   M E T H O D    S P E C I F I C A T I O N ////
public static boolean supportsLogging(long level)
{
	if( currentTraceLevel == 0 || (currentTraceLevel & level) == 0L)
		return false;
	else
		return true;

} //supportsLogging

//// B E G I N   M E T H O D    S P E C I F I C A T I O N ////
//
// NAME:	isTraceOn
//
// ABSTRACT:	returns boolean value indicating whether trace is ON
//		or not
//
//// E N D   M E T H O D    S P E C I F I C A T I O N ////
public synchronized static boolean isTraceOn() throws Exception
{
 	// translateTraceLevel always sets ERROR, so this is false only after traceDisable.
 	return  (currentTraceLevel > 0);

} // isTraceOn

//// B E G I N   M E T H O D    S P E C I F I C A T I O N ////
//
// NAME:	setTraceLevel
//
// ABSTRACT:	sets the trace level to user desired level
//
//// E N D   M E T H O D    S P E C I F I C A T I O N ////
public synchronized static void setTraceLevel(String iLevel) throws Exception
{
	currentTraceLevel =   translateTraceLevel(iLevel, true);
} //setTraceLevel

//// B E G I N   M E T H O D    S P E C I F I C A T I O N ////
//
// NAME:	getTraceLevel
//
// ABSTRACT:	return the current trace level setting
//
//// E N D   M E T H O D    S P E C I F I C A T I O N ////
public synchronized static long getTraceLevel()
{
	return currentTraceLevel;
}

public synchronized static void traceEnable()
{
	if (savedTraceLevel > 0)
	{
		// Reopens into the next slot, truncating it, before the level is restored. The line is
		// still written because writeTraceLine checks only that the stream is open.
		nextTraceFile(false);
		writeTraceLine('I', "traceEnaable", "TraceMgr", "Trace Enabled");
	}
	// Without a prior traceDisable, savedTraceLevel is 0 and the current level is kept.
	if (savedTraceLevel > 0) currentTraceLevel = savedTraceLevel;
}

public synchronized static void traceDisable()
{
	if (currentTraceLevel != 0)
	{
		// Must come before close, since writeTraceLine drops lines once out is null.
		writeTraceLine('I', "traceDisable", "TraceMgr", "Trace Disabled");
		savedTraceLevel = currentTraceLevel;
		AsciiTracer.close();
		currentTraceLevel = 0;
	}
}

/**
 * Closing at JVM exit lets a gzip stream write its trailer. A failure to register is reported on
 * stderr, not thrown.
 */
public static void installShutdownHook() {
	try {
	    Runtime.getRuntime().addShutdownHook(
	        new Thread() {
	            public void run() {
		            try {
		                System.out.println(
		                    "Invoking AsciiTracer shutdown hook");
		                AsciiTracer.close();
		            }
		            catch(Exception e) {}    

	            } // run		
	        } // Thread
	    );
	}
	catch(Throwable t) {
	    System.err.println("Unable to install shutdown " +
				   "hook (proabably not using jdk1.3 " +
				   "or greater)");
	}
}

/**
 * Turns ClassNotFoundException into NoClassDefFoundError so that init's synchronized expression
 * needs no checked exception.
 */
static Class loadClass(String className) {
	try
	{
		return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}
}


} //AsciiTracer
