package com.ibm.mobileservices.common;

import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.DSYVersionProperties;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All state is static, so each constructor call reconfigures the one process-wide log. Entries go
 * to files named by putting 0 to logMaxFiles-1 in place of '#', and the files are reused in a
 * circle.
 */
public class LogManager
{
    /**
     * The '#' marks where the file number goes. With 10 files, "#.log" gives "0.log" up to
     * "9.log".
     */
    public static final String DEFAULT_LOGFILENAME = "#.log";
    public static final int DEFAULT_LOGMAXFILES = 10;
    /**
     * This is also a floor: setLogMaxSize raises any smaller value to it.
     */
    public static final long DEFAULT_LOGMAXSIZE = 1000000;
    /**
     * A level of 0 switches logging off, because supportsLogging returns false for every type.
     */
    public static final long DEFAULT_LOGLEVEL   = 0;

    private static Object lock = LogManager.class;  // Used for synchronising the constructor

    private static SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd HH:mm:ss.SSS" );
    private static String currentFilename = null;
    private static RandomAccessFile currentRandomAccessFile = null;
    private static long currentSeekPos = 0;
    public static int isHookInstalled = 0;

    private static int currentFileCounter = -1;

    private static String logFilename = DEFAULT_LOGFILENAME;

    private static int logMaxFiles = DEFAULT_LOGMAXFILES;

    private static long logMaxSize = DEFAULT_LOGMAXSIZE;

    private static long logLevel = DEFAULT_LOGLEVEL;

    private static long savedLogLevel = DEFAULT_LOGLEVEL;

    /**
     * ALL and CONSOLE are bit flags tested against the level mask. A level with CONSOLE set also
     * echoes every written line to System.out.
     */
    public static long ALL = 0x01;

    public static long CONSOLE = 0x02;

    /**
     * While true, the next open() appends to the existing file instead of deleting it. open()
     * clears the flag, so only the first file opened after construction is continued.
     */
    private static boolean reuseLogs = true;

    /**
     * Create a {@code LogManager} instance with the specified filename, the maximum
     * number of back-up log files (defined by {@code DEFAULT_LOGMAXFILES}), the
     * maximum size per log file ({@code DEFAULT_LOGMAXSIZE}), the log level
     * ({@code DEFAULT_LOGLEVEL}), and the current reuse logs flag.
     * 
     * @param aLogFilename
     */
    public LogManager( String aLogFilename )
    {
        this( aLogFilename, DEFAULT_LOGMAXFILES, DEFAULT_LOGMAXSIZE, DEFAULT_LOGLEVEL, reuseLogs );
    }

    /**
     * Create a {@code LogManager} instance with the specified filename, the maximum
     * number of back-up log files, maximum size per log file, the log level
     * ({@code DEFAULT_LOGLEVEL}), and the current reuse logs flag.
     * 
     * @param aLogFilename
     * @param aMaxFiles
     * @param aMaxSize
     */
    public LogManager( String aLogFilename, int aMaxFiles, long aMaxSize )
    {
        this( aLogFilename, aMaxFiles, aMaxSize, DEFAULT_LOGLEVEL, reuseLogs );
    }

    /**
     * Create a {@code LogManager} instance with the specified filename, the maximum
     * number of back-up log files, maximum size per log file, log level, and the
     * reuse logs flag.
     * 
     * @param aLogFilename
     * @param aMaxFiles
     * @param aMaxSize
     * @param aLevel
     * @param aReuseLogs
     */
    public LogManager( String aLogFilename, int aMaxFiles, long aMaxSize, long aLevel,
            boolean aReuseLogs )
    {
        synchronized (lock)
        {
            // set up static variables for logging

            // Set the timezone to be the current locale (use the default)
            sdf.setTimeZone( TimeZone.getDefault() );
            setLogFilename( aLogFilename );
            setLogMaxFiles( aMaxFiles );
            // setLogMaxSize also moves currentSeekPos past the limit, so the first write() after
            // construction rotates through next() and opens a file.
            setLogMaxSize( aMaxSize );
            setLogLevel( aLevel );
            // setLogLevel applies a level only when the current one is non-zero. Restoring
            // afterwards makes a non-negative aLevel take effect either way.
            restoreLogLevel();
            reuseLogs = aReuseLogs;

            if( reuseLogs )
            {
                // find the most recently modified existing log file
                // so that logging continues in it after a restart

                // use timestamp cuz there is no "index" file
                long oldLastModified = Long.MIN_VALUE;
                // default to an invalid value
                int oldIndex = -1;

                int maxFiles = getLogMaxFiles();

                // lastModified() is 0 for a missing file. Because of ">=", ties go to the higher
                // index, so with no files index maxFiles-1 wins and is reset to 0 below.
                for( int i = 0; i < maxFiles; i++ )
                {
                    File keepFile = new File( getLogFilename( i ) );
                    long lastModified = keepFile.lastModified();
                    if( lastModified >= oldLastModified )
                    {
                        oldLastModified = lastModified;
                        oldIndex = i;
                    } // end if
                } // end for loop

                // no log files exist yet (lastModified() returns 0),
                // so start with file 0
                if( (oldIndex < 0) || (oldLastModified == 0) )
                    oldIndex = 0;

                // the counter is incremented before the next file is opened
                if( oldIndex > -1 )
                    currentFileCounter = oldIndex - 1;

                // logWrite skips the level check, so these lines are written even with logging
                // off. The first one triggers opening the reused file, and its prolog comes before
                // the blank lines.
                if( oldLastModified > 0 )
                {
                    // Write 3 empty log entries
                    logWrite( "", null );
                    logWrite( "", null );
                    logWrite( "", null );
                }
            } // end if reuseLogs
        } // end synch

    } // end ctor

    /*
     * Return the timestamp entry for log entry (i.e. miliseconds since January
     * 1, 1970, 00:00:00 GMT).
     */
    public static long getProlog()
    {
        // The prefix is raw epoch milliseconds, not a formatted date.
        return System.currentTimeMillis();
    }

    /**
     * @return the text to be inserted before each log entry's prolog
     */
    public static String getPreProlog()
    {
        String retVal = "";
        return retVal;
    }

    /**
     * @return the text to be inserted after each log entry's prolog
     */
    public static String getPostProlog()
    {
        String retVal = "";
        return retVal;
    }

    /**
     * @return the text to be inserted before each log entry's message
     */
    public static String getPreMessage()
    {
        String retVal = "";
        return retVal;
    }

    /**
     * @return the text to be inserted after each log entry's message
     */
    public static String getPostMessage()
    {
        String retVal = "";
        return retVal;
    }

    /**
     * @return true if this type of trace is being gathered.
     */
    public static boolean supportsLogging( long aLevel )
    {
        // Type 0 shares no bit with any mask, so the overloads without a type, which pass 0, never
        // reach the file.
        long l = LogManager.getLogLevel();
        if( (l == 0) || ((l & aLevel) == 0) )
            return false;
        else
            return true;
    }

    /**
     * Logs a message to the log file and, if enabled, to System.out.
     * The optional object list is appended to the message in parentheses.
     */
    public static void log( long aType, String aMsg, Object[] aObjList )
    {
        // return if this type of logging is not activated
        if( !supportsLogging( aType ) )
            return;

        logWrite( aMsg, aObjList );
    }

    /**
     * This writes regardless of the level. Only the log() overloads apply supportsLogging.
     */
    private static void logWrite( String aMsg, Object[] aObjList )
    {
        // Line is: timestamp thread-name message(objects)

        StringBuffer sb = new StringBuffer( 256 );

        int i, len;
        String s;

        synchronized (sb)
        {
            sb.append( getPreProlog() );
            sb.append( getProlog() );
            sb.append( ' ' );
            sb.append( Thread.currentThread().getName() );
            sb.append( getPostProlog() );
            sb.append( ' ' );

            sb.append( getPreMessage() );
            sb.append( aMsg );

            if( aObjList != null )
            {
                sb.append( '(' );

                len = aObjList.length;
                for( i = 0; i < len; i++ )
                {
                    if( aObjList[i] == null )
                    {
                        sb.append( "null" );
                    }
                    else
                    {
                        try
                        {
                            // A toString() that throws is shown as "null", so one bad argument
                            // does not lose the whole entry.
                            sb.append( aObjList[i].toString() );
                        }
                        catch( Exception ex )
                        {
                            sb.append( "null" );
                        }
                    }
                    if( i < (len - 1) )
                    {
                        sb.append( ", " );
                    }
                }

                sb.append( ')' );
            } // end if ojbect list

            sb.append( getPostMessage() );
        }

        s = sb.toString();

        // Replace carriage returns with a semicolon and newlines with a space
        if( s != null )
        {
            // This keeps each entry on one physical line, because write() adds the "\r\n"
            // terminator itself.
            s = s.replace( '\r', ';' );
            s = s.replace( '\n', ' ' );
        }

        write( s );

        // The CONSOLE echo depends only on the level mask, not on the entry's type.
        if( supportsLogging( CONSOLE ) )
            System.out.println( s );
    } // end log

    /**
     * Logs a message with level 0 to the log file and, if enabled, to System.out.
     * The optional object list is appended to the message in parentheses.
     */
    public static void log( String aMsg, Object[] aObjList )
    {
        LogManager.log( 0L, aMsg, aObjList );
    } // end log

    /**
     * Logs a message to the log file and, if enabled, to System.out.
     */
    public static void log( long aType, String aMsg, Vector aObjList )
    {
        if( aObjList == null )
        {
            // The cast selects the Object[] overload. A bare null would be ambiguous between
            // Object[] and Vector.
            log( aType, aMsg, (Object[]) null );
            return;
        }

        // COnstruct the array from the vector
        Object[] obj = new Object[aObjList.size()];

        for( int i = 0; i < aObjList.size(); i++ )
        {
            obj[i] = aObjList.elementAt( i );
        }

        LogManager.log( aType, aMsg, obj );
    } // end log

    /**
     * Logs a message with level 0 to the log file and, if enabled, to System.out.
     */
    public static void log( String aMsg, Vector aObjList )
    {
        log( 0L, aMsg, aObjList );
    } // end log

    /**
     * Logs a message to the log file and, if enabled, to System.out.
     */
    public static void log( long aType, String aMsg )
    {
        log( aType, aMsg, (Object[]) null );
    }

    /**
     * Logs a message with level 0 to the log file and, if enabled, to System.out.
     */
    public static void log( String aMsg )
    {
        log( 0L, aMsg );
    }

    /**
     * log an instance of an exception object
     */
    public static void log( long type, Exception ex )
    {
        // A null exception is ignored without output.
        if( ex != null )
            log( type, "exception " + ex.toString() );
    }

    /**
     * log an instance of an exception object
     */
    public static void log( Exception ex )
    {
        log( 0L, ex );
    }

    /**
     * Write information at the beginning of a file including the product version,
     * the date, the default property files and the system properties
     */
    private static void writeProlog()
    {
        logWrite( "--------------------------------------------------------------------------------", null );
        logWrite( DSYVersionProperties.getSingleInstance().toProductFormattedString(), null );
        logWrite( "" + new Date(), null );
        logWrite( "", null );
        // incrementFile has already run, so the counter names the file being started.
        logWrite( "com.ibm.mobileservices.common.LogManager: Logging started to " + getLogFilename( currentFileCounter ), null );
        logWrite( "", null );
        logWrite( "com.ibm.mobileservices.DSYGdflt.properties: " + DSYGdfltProperties.getSingleInstance().toString(), null );
        logWrite( "com.ibm.mobileservices.DSYIdflt.properties: " + DSYIdfltProperties.getSingleInstance().toString(), null );
        logWrite( "com.ibm.mobileservices.DSYLDAP.properties: " + DSYLDAPProperties.getSingleInstance().toString(), null );
        logWrite( "System properties: " + System.getProperties().toString(), null );
        logWrite( "--------------------------------------------------------------------------------", null );
    }

    /*
     * Close the currentFile and increment fileCounter to start writing to the
     * next file.
     */
    private static void next()
    {
        // The old handle must be closed before open() replaces it. open() uses the currentFilename
        // that incrementFile sets.
        close();
        incrementFile();
        open();
    }

    /**
     * Increment the trace file that is being used
     */
    private static void incrementFile()
    {
        // increment next file, start writing at 0 once we have reached the limit
        currentFileCounter++;

        // The counter wraps: with 10 files it goes 9, then 0, and open() deletes the old file 0
        // unless logs are still being reused.
        if( currentFileCounter >= getLogMaxFiles() )
            currentFileCounter = 0;

        // update name of file that we are writing to
        currentFilename = getLogFilename( currentFileCounter );
    } // end incrementFile

    /**
     * Build the name of the log file with the given number in place of '#'
     */
    private static String getLogFilename( int i )
    {
        String aLogFilenameNum = null; // circular, e.g. 0-9 or 0-19 etc.
        String aLogFilename = getLogFilename();
        // setLogFilename guarantees a '#', so dividerIndex is never -1 here. Only the first '#' is
        // replaced, so "trace#.log" with i=3 gives "trace3.log".
        int dividerIndex = aLogFilename.indexOf( '#' );

        aLogFilenameNum = aLogFilename.substring( 0, dividerIndex ) + String.valueOf( i ) + aLogFilename.substring( dividerIndex + 1 );

        return aLogFilenameNum;
    } // end getLogFilename( int )

    private static synchronized void close()
    {
        if( currentRandomAccessFile != null )
        {
            try
            {
                // flush logs to disk
                currentRandomAccessFile.getFD().sync();
            }
            catch( Exception ex )
            {
            }
            finally
            {
                try
                {
                    currentRandomAccessFile.close();
                }
                catch( Exception closeNFE )
                {
                }
                finally
                {
                    // null means no file is open. write() then hits a NullPointerException and
                    // drops the entry.
                    currentRandomAccessFile = null;
                }
            }
        }
    } // end close

    private static synchronized void delete()
    {
        File file = new File( currentFilename );
        file.delete();
    } // end delete

    /**
     * Open the currentFilename for writing. An old file is deleted, unless
     * logs are reused, in which case writing continues at its end.
     */
    private static synchronized void open()
    {
        // Deleting first makes the file start empty. Opening with "rw" alone would keep old bytes
        // past the end of the new writes.
        if( reuseLogs == false )
        {
            close();
            delete();
        }

        currentSeekPos = 0;
        try
        {
            if( currentRandomAccessFile != null )
                close();

            // In the server, a shutdown hook closes the file so buffered entries are flushed at
            // exit. isHookInstalled limits this to one hook across rotations.
            if( DSYDatabase.isRunningInServer() )
            {
                currentRandomAccessFile = new BufferedRandomAccessFile( currentFilename, "rw" );

                if( isHookInstalled == 0 )
                {
                    Runtime.getRuntime().addShutdownHook( new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                LogManager.close();
                            }
                            catch( Exception ex )
                            {
                            }
                        }
                    } );
                    isHookInstalled = 1;
                }
            }
            else
                currentRandomAccessFile = new RandomAccessFile( currentFilename, "rw" );

            if( reuseLogs == true )
            {
                // Reuse applies to the first open only, so later rotations delete and restart
                // their files.
                reuseLogs = false;
                // The existing length counts toward the maximum size, so a nearly full reused file
                // rotates soon.
                currentSeekPos = currentRandomAccessFile.length();
                // start writing at the end of the old file
                currentRandomAccessFile.seek( currentSeekPos );
            } // end re-use old file

            writeProlog();
        }
        catch( Exception e )
        {
            // After a failure currentRandomAccessFile stays null, and later entries are dropped by
            // write().
            System.out.println( Messages.getText( Messages.DSYG007I, new Object[]
            { e } ) );
        } // end catch
    } // end open

    /**
     * Write the offset that should be used to synchronize timestamps in the
     * trace file with timestamps in the DSYCTLDB database
     */
    private static void writeTimestampDelta()
    {
        Long jLongDelta = DSYDatabase.getCurrentTimestampDelta();
        if( jLongDelta != null )
        {
            long lngDelta = jLongDelta.longValue();
            String tailComment = null;
            // Example: a delta of 250 says to subtract 250 msec, and -250 says to add 250 msec.
            // Zero takes the else branch and prints "Add 0".
            if( lngDelta > 0 )
                tailComment = new String( " msec.  Subtract " + String.valueOf( lngDelta ) + " msec from trace timestamp to get equivalent DSYCTLDB timestamp." );
            else
                tailComment = new String( " msec.  Add " + String.valueOf( -lngDelta ) + " msec to trace timestamp to get equivalent DSYCTLDB timestamp." );

            logWrite( "Trace synchronization timestamp delta: " + String.valueOf( lngDelta ) + tailComment, null );
        } // end if
    } // end writeTimestampDelta

    private static synchronized void write( String msg )
    {
        if( msg == null )
            return;

        try
        {
            // The +2 is the "\r\n". Example: at position 999990, a 10-character message with max
            // 1000000 gives 1000002, which rotates first.
            if( (currentSeekPos + msg.length() + 2) > getLogMaxSize() )
            {
                next();
            }

            msg = msg + "\r\n";
            // This uses the platform default charset. currentSeekPos advances by bytes, while the
            // size check above uses characters.
            byte[] bytes = msg.getBytes();
            currentRandomAccessFile.write( bytes, 0, bytes.length );

            // update position of next write
            currentSeekPos += bytes.length;
        }
        catch( java.lang.NullPointerException ex )
        {
            // no log file is open
        }
        catch( Exception e )
        {
            System.out.println( Messages.getText( Messages.DSYG008I, new Object[]
            { currentFilename + "", e } ) );
        }
    } // end write

    // @return Filename for log output; '#' marks where the file number goes
    public static String getLogFilename()
    {
        return LogManager.logFilename;
    } // end getLogFilename()

    // @param param Filename for log entries
    public static void setLogFilename( String param )
    {
        LogManager.logFilename = param;

        // default name if bad input
        if( (LogManager.logFilename == null) || (LogManager.logFilename.length() == 0) )
        {
            LogManager.logFilename = DEFAULT_LOGFILENAME;
        } // end if

        // # is used to determine where the filenum goes
        int dividerIndex = LogManager.logFilename.indexOf( '#' );
        if( dividerIndex < 0 )
            LogManager.logFilename = DEFAULT_LOGFILENAME;
    }

    // @return Backup count of max log files
    public static int getLogMaxFiles()
    {
        return LogManager.logMaxFiles;
    } // end getLogMaxFiles

    // @param param Max number of backup log files before recylcing
    public static void setLogMaxFiles( int param )
    {
        LogManager.logMaxFiles = param;
        // Values below 1 fall back to 10 files.
        if( LogManager.logMaxFiles < 1 )
            LogManager.logMaxFiles = DEFAULT_LOGMAXFILES;
    }

    // @return Max size of a log file before moving to the next one
    public static long getLogMaxSize()
    {
        return LogManager.logMaxSize;
    } // end getLogMaxSize

    // @param param Max size of a log file before moving to the next one
    public static void setLogMaxSize( long param )
    {
        LogManager.logMaxSize = param;
        // Any size under 1000000 is raised to 1000000.
        if( LogManager.logMaxSize < DEFAULT_LOGMAXSIZE )
            LogManager.logMaxSize = DEFAULT_LOGMAXSIZE;

        // Now that we have a maximum size, make sure a new trace file will be
        // picked up
        // at the next write
        currentSeekPos = getLogMaxSize() + 1;
    }

    // @return Mask for log/dump entries to generate
    public static long getLogLevel()
    {
        return LogManager.logLevel;
    } // end getLogLevel

    public static void restoreLogLevel()
    {
        LogManager.logLevel = savedLogLevel;
    }

    public static void setLogLevel( long param )
    {
        // A negative level is ignored entirely, and the saved level stays as it was.
        if( param < 0 )
            return;

        // Logging might be off (e.g. logLevel is 0) as a result of
        // the tracing command.
        // Save the level and apply it only if logLevel is non-zero here
        if( LogManager.logLevel != 0 )
            LogManager.logLevel = param;

        // While logging is off, the new level is only stored. It takes effect at restoreLogLevel
        // or traceOn.
        savedLogLevel = param;
    } // end setLogLevel


    /**
     * Enable tracing: move to the next trace file and restore the saved log level.
     */
    public static void traceOn()
    {
        AsciiTracer.nextTraceFile( false );

        // open() restarts the current file: unless first-open reuse is still pending, it deletes
        // the file and writes a fresh prolog.
        if( (LogManager.logLevel == 0) && (LogManager.savedLogLevel > 0) )
        {
            open();
            String endString = "Trace Enabled";

            logWrite( endString, null );
        }

        restoreLogLevel();
    }

    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
