/*
 * Writes timestamped, thread-tagged trace lines to a ring of numbered files in a configured
 * directory, moving to the next slot when a line would pass the size limit. init builds one
 * instance. Its constructor reads settings from the DSYGdflt properties, picks the most recently
 * modified slot with positionTraceFile and reopens it for appending through nextTraceFile. All
 * file state is static: out, curFileSize and currentFileNumber change under lock, and every line
 * goes through writeTraceLine, which may call nextTraceFile to close, advance, reopen and write a
 * prolog. The trace methods filter on bits of currentTraceLevel, which translateTraceLevel builds
 * from a keyword string, and traceDisable and traceEnable save, clear and restore that mask.
 */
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

/** 
 *  Class to enable writing a trace file.
 *  Each individual trace entry is formatted as 
 *       xxxxxxxxxxxxxx tttttttttttttttttttt [T] Class:Method(args)
 *    Where 
 *     xxxxxxxxxxxxxx - Unique hex string identifying system time ms since 01/01/1970
 *     tttttttttttttttttttt  - thread name.
 *     [T] - Single character indicating trace entry type ( [e - method entry] [x - method exit] [i-informational] [% - Error log] )
 *     Class:Method(args) - translated between entry and exit entries.
 */

public class AsciiTracer
{
    // VARIABLES
       private static CharBufferedOutputStream out    = null;
       /**
        * Characters counted against MAXFILESIZE for the open file; open seeds it with the file's
        * length on disk and each written line adds its character count.
        */
       private static long  curFileSize    = 0;
       private static boolean inProlog    = false; // set while open writes the prolog, which is never rotated away
       
       /**
        * Buffer size handed to the output stream for the dsy prefix only; other prefixes get 0.
        * The constructor clamps it to at least 0.
        */
       private static int    traceBufferSize;
       private static String traceFileName;
       /**
        * Slot index of the open file, from 0 to MAXFILES-1 after nextTraceFile runs;
        * positionTraceFile may leave it at -1 so the next increment lands on slot 0.
        */
       private static int 	  currentFileNumber        = 0;
       /**
        * Bit mask tested by supportsLogging; 0 means tracing is off. traceDisable copies it into
        * savedTraceLevel before zeroing it.
        */
       private static long 	  currentTraceLevel        = 0;
       private static long       savedTraceLevel          = 0;
       /**
        * Guards out, curFileSize and file switching. The synchronized static methods hold the
        * class monitor instead, not this object.
        */
       private static Object lock = new Object();

	   /**
	    * Appended to every line and also used by traceException to cut the separator
	    * PrintWriter.println leaves, so both must come from the same system property.
	    */
	   private static String LINESEPARATOR = System.getProperty("line.separator");
       
       private static long   MAXFILESIZE = Long.parseLong(AsciiTracer.DEFAULT_MAX_FILE_SIZE); // until setup reads Trace.MaxSize; kept if setup fails first
       /**
        * Number of slots in the ring; 0 until the constructor reads Trace.MaxFiles, and with 0 or
        * less every rotation reuses slot 0.
        */
       private static int    MAXFILES = 0;
       /**
        * Only the value 1 turns on gzip, and only for the dsy prefix; the same test adds the .gz
        * suffix in getTraceFileName.
        */
       private static int    IS_ZIP = 0;
       private static File   TRACEDIR; // Directory where trace files are stored.
       private static String PRODUCT_NAME = "DB2 Everyplace Sync Server version ";
       /**
        * A trace prefix equal to this gets the shutdown hook, gzip output and the configured
        * buffer size; any other prefix gets none of these.
        */
       private static String INSTALL_HOOK_PREFIX = "dsy";
       /**
        * Replaced by the prefix passed to the first init.
        */
       private static String TRACEFILE_PREFIX = "dsy";
       private static String TRACEFILE_SUFFIX = ".trace";
       private static String ZIP_SUFFIX = ".gz";

       // paths for all of the properties we're going to look at
       private static final String PROPS_DSYGDFLT = "/com/ibm/mobileservices/DSYGdflt.properties";
       private static final String PROPS_DSYIDFLT = "/com/ibm/mobileservices/DSYIdflt.properties";
       private static final String PROPS_DSYLDAP = "/com/ibm/mobileservices/DSYLDAP.properties";
    // property strings
       private static final String PROP_LINE_SEPARATOR = "line.separator";
       private static final String PROP_TRACE_LEVEL = "Trace.Level";
       private static final String PROP_TRACE_PATH = "Trace.Path";
       private static final String PROP_MAX_FILES = "Trace.MaxFiles";
       private static final String PROP_MAX_FILE_SIZE = "Trace.MaxSize";
       private static final String PROP_ZIP = "Trace.Zip";
       private static final String PROP_TRACE_BUFFER_SIZE = "Trace.BufferSize";
       private static final String PROP_TRACE_FLUSH_INTERVAL = "Trace.FlushInterval";

       // default values for properties
       private static final String TRACE_LEVEL_NONE = "NONE";
       /**
        * Kept as strings because they serve as getProperty defaults and are parsed together with
        * the configured values.
        */
       private static final String DEFAULT_MAX_FILES = "10";
       private static final String DEFAULT_MAX_FILE_SIZE = "10000000";
       private static final String DEFAULT_ZIP = "0";
       private static final String DEFAULT_TRACE_BUFFER_SIZE = "64";

    // Trace file markers - these are embedded on each line of the trace file
    private static final char MARKER_EXIT  = 'x';
    private static final char MARKER_ENTRY = 'e';
    private static final char MARKER_INFO  = 'i';
    private static final char MARKER_ERROR = '%';
    private static final char MARKER_WARN  = 'w';

    // Trace level flags
    public static final long ENTRY 				= 0x00000004;
    public static final long ERROR 				= 0x00000008;
    public static final long GENERAL 		    = 0x00000010;
    public static final long MQE			 	= 0x00000020;
    public static final long PERFORM 			= 0x00000040;
    public static final long MSGDUMP 			= 0x00000080;
    public static final long REQUEST			= 0x00000100;
    public static final long DATA				= 0x00000200;
    public static final long SQL 				= 0x00000400;
    public static final long CONSTRUCTOR        = 0x00000004;
    public static final long WARNING            = 0x00000010;
    public static final long EXIT               = 0x00000004;
    public static final long INFO               = 0x00000010;
    public static final long EXCEPTION          = 0x00000008;   
    public static final long PERFORMANCE       = 0x00000040;
    /**
     * ALL and CONSOLE are the only flags not declared final. CONSOLE is tested when a file is
     * opened, to pick the stream class.
     */
    public static long ALL             = 0x00000001;
    public static long CONSOLE         = 0x00000002;
    
    
    /**
     * Set by the first init; later calls return it and ignore their prefix.
     */
    private static AsciiTracer singleInstance = null;
    
    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * Loaded on the first init and used as the monitor that serializes construction.
     */
    static Class tracerClass;

    /**
     * Reads settings, positions the ring and opens the file. Because out and all settings are
     * static, it returns at once if a file is already open.
     */
    private AsciiTracer(String tracePrefix)
    {
        // All trace files will go to the trace directory specified by
        // the Trace.Path parameter.
        try
        {
            if (out != null)
                return;
            // get the line separator so we can do std. System.out.println() stuff
            LINESEPARATOR = (String)System.getProperties().get(PROP_LINE_SEPARATOR);

            // Trace.Path is read without a default, unlike the settings below.
            Properties dsygProps = PropertiesLoader.getInstance(PROPS_DSYGDFLT);

            // get the trace path.
            TRACEDIR = new File(dsygProps.getProperty( PROP_TRACE_PATH ));
            TRACEFILE_PREFIX = tracePrefix;
            // mkdirs also creates missing parents; its result is not checked, so a failure shows
            // up only when open cannot create the file.
            if (!TRACEDIR.exists())
                TRACEDIR.mkdirs();

            // get the max number of files they want - default to 10
            MAXFILES = Integer.parseInt(dsygProps.getProperty(PROP_MAX_FILES, DEFAULT_MAX_FILES));

            // default the max file size to 10000000
            MAXFILESIZE = Long.parseLong(dsygProps.getProperty(PROP_MAX_FILE_SIZE, DEFAULT_MAX_FILE_SIZE));

            // whether or not we zip ... default to zero (no .gz)
            IS_ZIP = Integer.parseInt (dsygProps.getProperty(PROP_ZIP, DEFAULT_ZIP));
           
            // Use a default of 64 for the trace buffer size. Since this
            // value may be unspecified or incorrectly formatted we use
            // a try catch for the conversion.
            try{
            	traceBufferSize = Integer.parseInt(dsygProps.getProperty(PROP_TRACE_BUFFER_SIZE, DEFAULT_TRACE_BUFFER_SIZE));
            }catch(NumberFormatException e){
            	traceBufferSize = 64;
            }

        	// Example: Trace.BufferSize=-5 becomes 0.
        	if(traceBufferSize < 0)
        		traceBufferSize = 0;

            // Trace level defaults to everything, including console output.
            String traceLevel = dsygProps.getProperty(PROP_TRACE_LEVEL, "*|CONSOLE");
            // translateTraceLevel always sets ERROR, so the level is never 0 here; the default
            // "*|CONSOLE" gives 0x5BF, so the first file uses the console-tee stream.
            currentTraceLevel = translateTraceLevel(traceLevel, true);
            // Must run before nextTraceFile below, which adds one to the slot this leaves.
            positionTraceFile();
            
            if(tracePrefix.equals(INSTALL_HOOK_PREFIX))
            	installShutdownHook();
            
        }
        catch (Exception e)
        {
            // A failure leaves out null, so writeTraceLine drops every line; a trace level already
            // set above still makes supportsLogging answer true.
            System.out.println ("ERROR : Could not initialize trace module ..Disabling Trace");
            e.printStackTrace();
            return;
        }
        
        // Runs only after a successful setup. It opens the slot chosen by positionTraceFile for
        // appending.
        nextTraceFile(true); 
		
    }
        
    /**
     * Builds the single tracer on the first call under the class monitor. If setup failed, the
     * instance still exists with out null, so later calls do not retry.
     */
    public static AsciiTracer init(String traceFilePrefix)
    {
    	// tracerClass is loaded lazily through classForName and then used as the lock object; a
    	// missing class surfaces as NoClassDefFoundError.
    	synchronized (tracerClass == null ? tracerClass = classForName("com.ibm.db2ess.trace.AsciiTracer") : tracerClass)
        {
        if(singleInstance == null)
        	singleInstance = new AsciiTracer(traceFilePrefix);
	
        }
        	
	return singleInstance;
    }
    
    /**
     * Opens the current slot's file, wraps it in the trace stream and writes the prolog.
     * nextTraceFile calls it after close has nulled out, so if opening fails out stays null and
     * lines are dropped until nextTraceFile runs again.
     */
    public static void open(boolean append)
    {
        try
        {
            File file = new File(TRACEDIR, getTraceFileName());
            OutputStream stream = null;
            String filename = file.getAbsolutePath();
            
            if (IS_ZIP == 1 && TRACEFILE_PREFIX.equals(INSTALL_HOOK_PREFIX))
                // Gzip output bytes on the fly
                stream = new GZIPOutputStream(new FileOutputStream (filename,append));
            else
                stream = new FileOutputStream (filename,append);
            
            // The CONSOLE bit is read here, so a later level change affects the stream only at the
            // next open.
            if(TRACEFILE_PREFIX.equals(INSTALL_HOOK_PREFIX)){
	            if(supportsLogging(CONSOLE))
	            	out = new TeeCharBufferedOutputStream(stream, traceBufferSize);
	            else
	            	out = new CharBufferedOutputStream(stream, traceBufferSize);                	
            }
            else{
	            if(supportsLogging(CONSOLE))
	            	out = new TeeCharBufferedOutputStream(stream, 0);
	            else
	            	out = new CharBufferedOutputStream(stream, 0);
            }                

            // Seeds the count with what is on disk: appending to a 9,000,000-byte file under the
            // 10,000,000 default leaves room for 1,000,000 more characters. With gzip this is the
            // compressed length.
            curFileSize = file.length();  // used for size checking.

            // The prolog lines still add to curFileSize; only the size check is skipped while the
            // flag is set.
            inProlog = true;
            writeTraceProlog();
            inProlog = false;
        }
        catch (IOException io)
        {
            System.out.println("Could not open file" + getTraceFileName());
            io.printStackTrace ();
        }
        catch (Exception e)
        {
            System.out.println("Could not open file" + getTraceFileName());
            e.printStackTrace (System.out);
        }
    }


    /**
     * Writes a banner with the version string, current date, buffer size, three property sets and
     * the system properties, all with type "I". Each version property falls back to "-", and any
     * exception ends the prolog there but keeps the open file in use.
     */
    public static void writeTraceProlog()
    {
        // Obtain information about all of the properties and version to write as a prologue to all
        // trace files
        try
        {
            // Get a properties object from CtrlDBPropertiesLoader to get Version Info
            Properties   dsyVersionProperties = CtrlDBPropertiesLoader.getInstance();

            String version		     = dsyVersionProperties.getProperty("DSYVersion", "-" );
            String release		     = dsyVersionProperties.getProperty("DSYRelease", "-" );
            String modification	     = dsyVersionProperties.getProperty("DSYModification", "-" );
            String propSuffix		 = dsyVersionProperties.getProperty("DSYVRMSuffix", "-" );
            String buildDate		 = dsyVersionProperties.getProperty("DSYBuildDate", "-" );
            // Example: version 8, release 1, modification 4 and suffix a give PRODUCT_NAME
            // followed by "8.1.4a, build " and the build date.
            String productStr        = PRODUCT_NAME + version + "." + release + "." + modification + propSuffix + ", build " + buildDate;

            // Write the product string to the log
            writeTraceLine("I", "--------------------------------------------------------------------------------");
            writeTraceLine("I", productStr );
            writeTraceLine("I", "" + new Date() + " Trace.BufferSize=" + traceBufferSize );
            writeTraceLine("I", ((DSYProperties)DSYGdfltProperties.getSingleInstance()).toString());
            writeTraceLine("I", ((DSYProperties)DSYIdfltProperties.getSingleInstance()).toString());
            writeTraceLine("I", ((DSYProperties)DSYLDAPProperties.getSingleInstance()).toString());
            writeTraceLine("I", "SystemProperties:" + System.getProperties().toString());
            writeTraceLine("I", "--------------------------------------------------------------------------------");
        }
        catch (Exception e)
        {
            System.out.println ("WARNING !! Could not obtain properties info to write to trace file ..");
            e.printStackTrace();
        }
    }

    /**
     * Closes the current file, advances the slot with wrap-around and opens the next, all under
     * lock so no line lands in between. With MAXFILES 10, slot 9 is followed by slot 0. append
     * false, as on rotation and on enable, truncates the slot; the constructor passes true to
     * continue the newest file.
     */
    public static void nextTraceFile(boolean append)
    {
      synchronized(lock)
      {
        close();
        currentFileNumber++;

        if (currentFileNumber >= MAXFILES)
            currentFileNumber = 0;
        open(append);
      }
    }

    /**
     * out becomes null only when close returns normally; an IOException is printed and leaves out
     * as it was.
     */
    public static void close()
    {
      synchronized(lock)
      {
        try {
            if (out != null) {
                out.close();
            }
            out = null;            
        }catch (IOException io)
        {
            io.printStackTrace ();
        }
      }
    }
    
    /**
     * Prints a line to standard output on every call, then flushes out under lock if a file is
     * open.
     */
    public static void flush()
    {
    	System.out.println("Flusher called ... " + new Date());
      synchronized(lock)
      {
        if(out != null)
        	out.flush();
      }
    }


    /**
     * Finds the most recently modified slot and leaves currentFileNumber one below it, so the
     * constructor's nextTraceFile(true) reopens that slot for appending. A missing file has
     * lastModified 0, and the >= test lets the later slot win a tie.
     */
    private static void positionTraceFile()
    {
        long oldLastModified = 0;
        long lastModified = Long.MIN_VALUE;
        File keepFile;
        int oldIndex = -1;
        for (int i =0; i < MAXFILES; i++)
        {
            // Set on each pass so getTraceFileName builds the name of slot i.
            currentFileNumber = i;
            keepFile = new File(TRACEDIR, getTraceFileName());
            lastModified = keepFile.lastModified();
            // Example with MAXFILES 3: slots modified at 100, 300 and 200 give oldIndex 1 and
            // currentFileNumber 0, so slot 1 is appended to.
            if (lastModified >= oldLastModified)
            {
                oldLastModified = lastModified;
                oldIndex = i;
            }
        }

        // With no files present every lastModified is 0 and oldLastModified stays 0, so writing
        // starts at slot 0; with MAXFILES 0 the loop never runs and oldIndex -1 also maps to 0.
        if (oldIndex < 0 || oldLastModified == 0)
           oldIndex = 0;  // set to the first file to write to.

        if (oldIndex > -1)
           currentFileNumber = oldIndex - 1;  // nextTraceFile() increments before opening the next file.
    }



    /**
     * Tests whether a file is open, not the level; isTraceOn tests the level.
     */
    public static boolean isTraceEnabled()
    {
      if (out != null)
        return true;
      else
        return false;
    }

    /**
     * INFO shares bit 0x10 with GENERAL, so a level containing GEN or * also passes this test.
     */
    public static void traceInfo(String mthName, String className, String info)
    {
        if (supportsLogging(INFO))
            writeTraceLine(MARKER_INFO, mthName, className, "(" + info + ")");
    }

    /**
     * ENTRY is bit 0x4, the same as EXIT, so entry and exit lines are enabled together. A null
     * value is written as ().
     */
    public static void traceEntry(String mthName, String className, String oValue)
    {
        if (supportsLogging(ENTRY))
            writeTraceLine(MARKER_ENTRY, mthName, className, "(" + ((oValue == null) ? "" : oValue) + ")");
    }

    /**
     * The typed traceExit overloads differ only in how the value becomes text inside the
     * parentheses, e.g. byte 5 gives (5); each is gated by the EXIT bit.
     */
    public static void traceExit(byte b, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + Byte.toString(b)  + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }

    public static void traceExit (char c,String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + String.valueOf(c) + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }

    public static void traceExit(short s, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + Short.toString(s)  + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }

    public static void traceExit(int i, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + Integer.toString(i)  + ")";
            writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
        }
    }

    public static void traceExit(float f, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + Float.toString(f)  + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }

    public static void traceExit(boolean b, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + String.valueOf(b)  + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }

    public static void traceExit(double d, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + Double.toString(d)  + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }
            
    public static void traceExit(long l, String mthName,String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + Long.toString(l)  + ")";
            writeTraceLine(MARKER_EXIT, mthName,instanceClassName , tmp_str);
        }
    }
            
    /**
     * String concatenation writes a null value as (null), unlike traceEntry, which writes ().
     */
    public static void traceExit(Object oValue, String mthName, String instanceClassName)
    {
        if(supportsLogging(EXIT))
        {
            String tmp_str = "(" + oValue  + ")";
            writeTraceLine(MARKER_EXIT, mthName, instanceClassName, tmp_str);
        }
    }

    public static void traceExit(String mthName,String instanceClassName)
    {   
        if(supportsLogging(EXIT))
            writeTraceLine(MARKER_EXIT, mthName, instanceClassName, "()");
    }

    /**
     * Writes an error line with "-" as class and method, the info in parentheses, then the stack
     * trace on following lines. It is not checked against the level, so it writes whenever a file
     * is open.
     */
    public static void traceException(Throwable t, String info)
    {
        // Using a String writer to give accurate definition of the trace output to
        // write to the file.(vs using the bytebuffer)
        StringWriter sw = new StringWriter (8092); // holds data in a stringbuffer.
        PrintWriter pw = new PrintWriter (sw);
        if (info != null)
            pw.print("(" + info + ")");

        // Ends the info line so the stack trace starts on its own line.
        pw.println();
        if (t != null)
            t.printStackTrace(pw); // dump the stack trace.

        // Example: info "x" and t null give "(x)" plus one separator, which is cut so the line
        // ends "% -:-(x)".
        String ex = sw.getBuffer().toString();
        // println and printStackTrace leave a trailing line separator, and writeTraceLine adds
        // one, so the trailing one is cut here. With null info and null t, the message becomes
        // empty.
        writeTraceLine(MARKER_ERROR, "-","-", ex.substring(0,ex.length()-LINESEPARATOR.length())); // string already has the line separator on it
    }


    /**
     * Formats one line as hex time, thread name, type, class:method and message, then appends it
     * under lock. Example: type 'e', class Foo, method bar and message (1) on thread main give the
     * hex time followed by " main e Foo:bar(1)"; callers supply the parentheses.
     */
    public static void writeTraceLine (char traceType, String methodName, String className, String traceMsg)
    {
        // Checked without the lock so disabled tracing returns at once; checked again below under
        // lock because another thread may close the file in between.
        if (out == null)
            return;

        // The line is built before taking lock, so formatting does not hold up other writers.
        StringBuffer threadLocalBuf = new StringBuffer();
        synchronized(threadLocalBuf)
        {
            threadLocalBuf.setLength(0);
            threadLocalBuf.append(Long.toHexString(System.currentTimeMillis()));
            threadLocalBuf.append(' ').append(Thread.currentThread().getName());
            threadLocalBuf.append(' ').append(traceType).append(' ').append(className).append(':').append(methodName);
            threadLocalBuf.append(traceMsg);
            threadLocalBuf.append(LINESEPARATOR);
        }

        String traceLine = threadLocalBuf.toString();
        synchronized(lock)
        {
            if (out == null)
                return;
            // Sizes are in characters, not encoded bytes. Example: limit 10,000,000, curFileSize
            // 9,999,990 and a 20-character line give 10,000,010, so the file rotates and the line
            // goes after the new file's prolog.
            int lineLen = traceLine.length();
            if (!inProlog && (curFileSize + lineLen) > MAXFILESIZE)
                nextTraceFile(false);
            if (out == null)
                return; // the next file could not be opened

            out.append(traceLine);
            // After a rotation, open reset the count and the prolog grew it, so this line is added
            // on top of that.
            curFileSize += lineLen;
        }
    }

    /**
     * Same flow as the other overload, but the caller passes type, class and method already
     * joined, e.g. "I" from the prolog, and one space separates it from the message.
     */
    public static void writeTraceLine (String traceTypeClassMethod, String traceMsg)
    {
        if (out == null)
            return;

        StringBuffer threadLocalBuf = new StringBuffer();
        synchronized(threadLocalBuf)
        {
            threadLocalBuf.setLength(0);
            threadLocalBuf.append(Long.toHexString(System.currentTimeMillis()));
            threadLocalBuf.append(' ').append(Thread.currentThread().getName());
            threadLocalBuf.append(' ').append(traceTypeClassMethod);
            threadLocalBuf.append(' '); // space is added here cause no closing parenthesis
            threadLocalBuf.append(traceMsg);
            threadLocalBuf.append(LINESEPARATOR);
        }

        String traceLine = threadLocalBuf.toString();
        synchronized(lock)
        {
            if (out == null)
                return;
            int lineLen = traceLine.length();
            if (!inProlog && (curFileSize + lineLen) > MAXFILESIZE)
                nextTraceFile(false);
            if (out == null)
                return; // the next file could not be opened

            out.append(traceLine);
            curFileSize += lineLen;
        }
    }


    /**
     * Builds the name for currentFileNumber from the prefix, the number zero-padded to four digits
     * and .trace, plus .gz when gzip is on. Example: prefix dsy and slot 7 give dsy0007.trace, or
     * dsy0007.trace.gz with Trace.Zip=1; five-digit numbers get no padding.
     */
    private static String getTraceFileName()
    {
         int MAX_LEADING_ZEROS = 4;
         String postFix = "";
         String lBuf = null;

         // A negative slot is reset to 0 in the shared field itself, not just for this name.
         if (currentFileNumber < 1)
            currentFileNumber = 0;

         lBuf = Integer.toString(currentFileNumber);
         int len = lBuf.length();
         // pad the file number with leading zeros to four digits
         for (int i = 0; i < MAX_LEADING_ZEROS - len; i++)
             postFix += "0";

         postFix += lBuf;

         traceFileName = TRACEFILE_PREFIX + postFix + TRACEFILE_SUFFIX;
       
         if (IS_ZIP == 1 && TRACEFILE_PREFIX.equals(INSTALL_HOOK_PREFIX))
           traceFileName += ZIP_SUFFIX;

         return traceFileName;
    }

    //Take a string and translate it into a trace level
    public static long translateTraceLevel (String iLevel, boolean consoleTraceOn) throws Exception
    {
        // The result starts with ERROR, so every input, including null, empty or NONE, gives at
        // least 0x8 and never 0.
        long level = ERROR;

        try
        {
         if (iLevel == null)
            iLevel = "";
         // Matching ignores case and works by substring, so e.g. "performance" matches PERF and
         // "general" matches GEN.
         iLevel = iLevel.toUpperCase();
         if (iLevel.length() == 0)
            level = ERROR;

         // Only * sets the ALL bit 0x1; the word ALL turns on the same groups as * below except
         // MQE.
         if (iLevel.indexOf('*') > -1)
           level |= ALL;
         if (iLevel.indexOf("INFO") > -1)
           level |= INFO;

         // CONSOLE counts only when consoleTraceOn is true; both calls in this class pass true.
         if ((iLevel.indexOf("CONSOLE") > -1) && consoleTraceOn)
            level |= CONSOLE;

         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("ALL") > -1) || (iLevel.indexOf("ENTRY") > -1))
            level |= ENTRY;

         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("ALL") > -1) || (iLevel.indexOf("ERROR") > -1))
            level |= ERROR;

         // GEN turns on SQL along with GENERAL.
         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("ALL") > -1) || (iLevel.indexOf("GEN") > -1))
            level |= GENERAL|SQL;

         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("MQE") > -1))
            level |= MQE;

         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("SQL") > -1))
            level |= SQL;

         // DATA and PERF have to be named; neither * nor ALL includes them.
         if ((iLevel.indexOf("DATA") > -1))
            level |= DATA;

         if ((iLevel.indexOf("PERF") > -1))
            level |= PERFORM;


         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("ALL") > -1) || (iLevel.indexOf("MSGDUMP") > -1))
            level |= MSGDUMP;

         if ((iLevel.indexOf('*') > -1) || (iLevel.indexOf("ALL") > -1) || (iLevel.indexOf("REQUEST") > -1))
            level |= REQUEST;
         return level;
      }
      catch(Exception e)
      {
       level =  ERROR;
       throw e;
      }
    }

    /**
     * True when any bit of level is set in the mask. Example: mask 0x18 (ERROR and INFO) passes
     * INFO and ERROR and fails ENTRY.
     */
    public static boolean supportsLogging(long level)
    {
		if (currentTraceLevel == 0)
			return false;

		if ((currentTraceLevel & level) != 0)
			return true;
		return false;
    }

    /**
     * Tests the level, not whether a file is open; masks from translateTraceLevel are positive, so
     * > 0 means nonzero.
     */
    public synchronized static boolean isTraceOn() throws Exception
    {
       if (currentTraceLevel > 0)
           return true;
       return false;
    }


    /**
     * Replaces the mask at once, but the open stream keeps its console choice until the next open.
     * Holds the class monitor, not lock.
     */
    public synchronized static void setTraceLevel(String iLevel) throws Exception
    {
        currentTraceLevel = translateTraceLevel(iLevel, true);
    }

    public synchronized static long getTraceLevel()
    {
        return currentTraceLevel;
    }

    /**
     * Restores the trace level saved by traceDisable, reopening the trace file if it was enabled.
     */
    public synchronized static void traceEnable()
    {
        // savedTraceLevel is set only by traceDisable; with nothing saved, the current level is
        // kept. Re-enabling moves to the next slot and truncates it.
        if ((savedTraceLevel > 0) )
        {
            // open runs while currentTraceLevel is still 0, so the CONSOLE bit is not seen and the
            // plain stream is chosen for this file.
            nextTraceFile(false);
            // Written before the level is restored; writeTraceLine does not check the level, so
            // the line still lands in the new file.
            writeTraceLine('I',"traceEnaable", "TraceMgr", "Trace Enabled");
        }
        // savedTraceLevel is kept after restoring, so a second traceEnable without a disable
        // rotates and logs again.
        if (savedTraceLevel > 0)
            currentTraceLevel = savedTraceLevel;
     }

    /**
     * Saves the current trace level, closes the trace file and turns tracing off.
     */
    public synchronized static void traceDisable()
    {
        // Once the level is 0, further calls do nothing, so savedTraceLevel is not overwritten
        // with 0.
        if (currentTraceLevel != 0)
        {
            // Logged before close so the line lands in the file being closed.
            writeTraceLine('I',"traceDisable", "TraceMgr", "Trace Disabled");
            savedTraceLevel = currentTraceLevel;
            close();
            currentTraceLevel = 0;
        }
     }
     
     /**
      * Registers a thread that closes the trace file when the JVM exits; exceptions inside it are
      * ignored, and any Throwable from registration is reported on standard error.
      */
     public static void installShutdownHook() {
         try {
         Runtime.getRuntime().addShutdownHook(new Thread(){
             public void run() {
               try{ 
                 System.out.println("Invoking AsciiTracer shutdown hook");
                 AsciiTracer.close();
               } catch (Exception e) { 
             }}
          });
         } catch (Throwable t) {
             System.err.println("Unable to install shutdown hook (proabably not using jdk1.3 or greater)");
         } 
     }
     
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so init can call this
     * inside an expression.
     */
    static Class classForName (String className) {
        try {
          return Class.forName (className);
        } catch (ClassNotFoundException notFound) {
          throw new NoClassDefFoundError (notFound.getMessage());
        }
      }


}
