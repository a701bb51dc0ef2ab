package com.ibm.mobileservices.util;

import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Wrapper class for tracing and logging.
 * Provides compatibility with MSGS code.
 * Performance objects are kept in TraceMgrPerformanceObjects.
 */
public class TraceMgr
{
  /** Trace Point definition (severity levels) for backwards compatibility
      with MSGS. */
  public final static int  GENERAL_TRACE_POINT = 1;
  public final static int  METHOD_ENTRY_EXIT = 2;
  public final static int  PERFORMANCE_TRACE_POINT = 5;
  public final static int  ERROR_TRACE_POINT = 9;

  /** Mapped into dsy levels */
  public final static long  ENTRY = 0x0004;
  /**
   * Each level is a distinct bit, so levels can be combined with OR. The two lowest bits are used
   * by ALL and CONSOLE.
   */
  public final static long  ERROR = 0x0008;
  public final static long  GENERAL = 0x0010;
  public final static long  MQE = 0x0020;
  public final static long  PERFORM = 0x0040;
  public final static long  MSGDUMP = 0x0080;
  public final static long  REQUEST = 0x0100;
  public final static long  DATA = 0x0200;
  public final static long  SQL = 0x0400;

  /** Map some defaults for backwards compatibility with MSGS */
  public final static long  CONSTRUCTOR = ENTRY;
  /**
   * These aliases share bits with the base levels, so enabling GENERAL also enables WARNING and
   * INFO.
   */
  public final static long  WARNING = GENERAL;
  public final static long  EXIT = ENTRY;
  public final static long  INFO = GENERAL;
  public final static long  EXCEPTION = ERROR;
  public final static long  PERFORMANCE = PERFORM;

  /** Tracing device definition. The ALL setting indicates sending
      the tracing to a file, CONSOLE indicates tracing directly
      to stdout. These can be or-bit together to trace to both
      devices.
  */
  public static long  ALL = 0x0001;
  public static long  CONSOLE = 0x0002;


  /** Current tracing level. If zero, tracing is disabled. */
  public static long  currentTraceLevel = 0;
  public static long  savedTraceLevel = 0;


  private static TraceMgr    singleInstance;
  /**
   * The bundle is loaded when the class is initialized. If it cannot be found, the class fails to
   * load.
   */
  private static ResourceBundle  rb = ResourceBundle.getBundle("com.ibm.mobileservices.resources.MobileServices");
  private static TraceMgrPerformanceObjects perfObjects = new TraceMgrPerformanceObjects( ); 

  protected  final static  String  FILENAME = "dsy.#.trace";
  protected  final static  String  MDAC_FILENAME = "dsyadmin.#.trace";

  public final static String  copyrightNotice =
            "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
            "     All Rights Reserved." + 
            "  US Government Users Restricted Rights " +
            "- Use, duplication or disclosure restricted" +
            " by GSA ADP Schedule Contract with IBM Corp.";

  public static synchronized TraceMgr getSingleInstance()
  {
    // Console output is on by default.
    return getSingleInstance( true );  // default console output so as not to break legacy behavior
  }

  public static synchronized TraceMgr getSingleInstance( boolean consoleTraceOn  )
  {
     if ( singleInstance == null  ) {
         // ERROR is the fallback level whenever the properties cannot be read or the level string
         // cannot be translated.
         currentTraceLevel = TraceMgr.ERROR;

         DSYGdfltProperties properties;
         properties = DSYGdfltProperties.getSingleInstance( );
         if( properties != null ) {  // properties constructor was successful
             try {
                 String traceLevel = properties.getString( "Trace.Level", "*|CONSOLE" ); // default to old console behavior if not set in properties
                 currentTraceLevel = AsciiTracer.translateTraceLevel(traceLevel, consoleTraceOn);
             } 
             catch ( Exception e ) {
             	 currentTraceLevel = ERROR;  	
             }
         } else {
        	 TraceMgr.trace(ERROR_TRACE_POINT, "unable to locate file " + "DSYGdflt.properties; default Trace.Level=ERROR", (Object[])null);
        	 // The trace call above passes through supportsLogging, which overwrites
        	 // currentTraceLevel, so ERROR is set again afterwards.
        	 currentTraceLevel = ERROR;
         }
         
         // The copy is taken once, when the instance is first created.
         savedTraceLevel = currentTraceLevel;
         
         // AsciiTracer is initialized only after the level has been worked out.
         singleInstance = new TraceMgr();         
     }
     return singleInstance;
  }

  
// Constructor is private for the singleton
  private TraceMgr() {
	  AsciiTracer.init( "dsyadmin" );
  }

  
  /** Return an instance of the trace manager object. The Trace Manager
   * object is a singleton class responsible for managing trace
   * and logging. The instance is created on first use.
   * @return An instance of the Trace Manager object.
   */
  public static synchronized TraceMgr getInstance()
  {
    return getSingleInstance( );
  }


  /** 
   * Trace a message object.
   * @param entrySeverity The severity of this trace point. Used for compatibility with MSGS 
   *          severity levels. The severity level will be mapped to an action level.
   * @param message The message to be traced or logged.
   * @param objects Objects to be appended to the tracepoint associated with the message.
   */
    public static void trace(int entrySeverity, String message, Object[] objects) {
      // Severities without a case are used directly as the bit mask. 4 gives 0x0004 (ENTRY) and 8
      // gives 0x0008 (ERROR). 0 is never logged, because it shares no bit with any level.
      long level=entrySeverity;  
      switch (entrySeverity) {
          case METHOD_ENTRY_EXIT: 
        	  level= ENTRY; 
        	  break;
           case PERFORMANCE_TRACE_POINT: 
        	   level= PERFORM; 
        	   break;
           case ERROR_TRACE_POINT: 
        	   level= ERROR; 
        	   break;
           case GENERAL_TRACE_POINT: 
        	   level= GENERAL; 
        	   break;
      }
	  log( level, message, objects);
	 
    }

  
    public static boolean supportsLogging( long level) {
    	
        // The level is read from AsciiTracer on every call, so changes made there apply at once.
        // This call also overwrites the public currentTraceLevel field.
        currentTraceLevel = AsciiTracer.getTraceLevel();
    	
    	// Levels are bit masks, and a message is logged when it shares any bit with the current
    	// level. With 0x0018 (ERROR | GENERAL), GENERAL 0x0010 is logged and PERFORM 0x0040 is
    	// not.
    	if( (currentTraceLevel == 0) || ( (currentTraceLevel & level) == 0 ) ) {
 		   return false;
 	   	}
    	
    	return true;
    }
  
  
    public static void log( long level, String message, Object[] objects) {
  		   if ( ! supportsLogging(level) ) return;  //nothing to do
  		   
  		   StringBuffer buffer = new StringBuffer();
  	             synchronized ( buffer ) {
  	                 // With null objects the argument text is empty. A null element, or one whose
  	                 // toString throws, shows as "null"; for {"a", null} the text is "(a# null)".
  	                 if ( objects != null ) {
  	                 buffer.append('(');
  	                 for (int i = 0; i < objects.length; i++) {

  	                   // null objects get a literal string "null"
  	                   if (objects[i] == null) {
  	                     buffer.append( "null");
  	                   } else {
  	                     try {
  	                       buffer.append( objects[i].toString());
  	                     } catch (Exception e) {
  	                       // error converting object; add a string
  	                       // to indicate it
  	                       buffer.append( "null");
  	                     }
  	                   }

  	                   // if not the last object, append separation delimiter
  	                   if (i < objects.length - 1)
  	                     buffer.append( "# ");
  	                 } // end for

  	                 buffer.append(')');
  	               } // end if objects
  	             } //synchronized( buffer )
  	     // The message is wrapped in parentheses; for example, "started" is written as
  	     // "(started)".
  	     AsciiTracer.writeTraceLine( "(" + message + ")", buffer.toString() );      
    }

    public static void log( long level, char traceType, String methodName, String className, String message) {
 		   if ( ! supportsLogging(level) ) return;  //nothing to do   
 		   AsciiTracer.writeTraceLine( traceType, methodName, className, "(" + message + ")" );       
   }
  
  public static void log( long level, char traceType, String methodName, String className, Object[] objects) {
  		   if ( ! supportsLogging(level) ) return;  //nothing to do
  		   
  		   StringBuffer buffer = new StringBuffer();
  	             synchronized ( buffer ) {
  	                 if ( objects != null ) {
  	                 buffer.append('(');
  	                 for (int i = 0; i < objects.length; i++) {

  	                   // null objects get a literal string "null"
  	                   if (objects[i] == null) {
  	                     buffer.append( "null");
  	                   } else {
  	                     try {
  	                       buffer.append( objects[i].toString());
  	                     } catch (Exception e) {
  	                       // error converting object; add a string
  	                       // to indicate it
  	                       buffer.append( "null");
  	                     }
  	                   }

  	                 // if not the last object, append separation delimiter
  	                   if (i < objects.length - 1)
  	                     buffer.append( "# ");
  	                 } // end for

  	                 buffer.append(')');
  	               } // end if objects
  	             } //synchronized( buffer )
  	     AsciiTracer.writeTraceLine( traceType, methodName, className, buffer.toString() );      
    }


  /** 
   * Trace a message object.
   * Handles the additional parameters required for internationalization.
   * @param entrySeverity The severity of this trace point. Used for compatibility with MSGS 
   *          severity levels. The severity level will be mapped to an action level.
   * @param msgArgs arguments needed for l18n.
   * @param rbMsg l18n message name in the resource bundle file.
   * @param client Name of the server issuing the message.
   */
    public static void trace(int productCode, int entrySeverity, Object[] msgArgs, String rbMsg, String client) {
      try {
          // A missing resource key or a formatting failure is discarded, and nothing is traced.
          trace(entrySeverity,MessageFormat.format(rb.getString(rbMsg),msgArgs),null);
      } catch (Exception e){
      }
    }


  /** 
   * Trace format an exception object.
   * Handles the additional parameters required for internationalization.
   * @param entrySeverity The severity of this trace point. Used for compatibility with MSGS 
   *		      severity levels. The severity level will be mapped to an action level.
   * @param client Name of the server issuing the message.
   * @param e The exception to be traced.
   */
  public static void trace(int productCode, int entrySeverity, String client, Throwable e) {
    try {
        // A failure here, including one caused by a null exception, is discarded.
        trace(entrySeverity,e.toString(),null);          
    } catch (Exception e2){
    }

  }

  /** 
   * Trace format an exception object.
   * @param e The exception to be traced.
   */
    public static void trace( Exception e) {
       // Product code 0 and a null client are passed on.
       trace(0, ERROR_TRACE_POINT, null,e);
    }
    
    // severity 4 is not mapped, so it is logged at the ENTRY level
    public static void traceEntry(int productCode, int entrySeverity, String method, Object[] msgArgs, String client) {
         trace(4, "E " + method, msgArgs);    
    }

    public static void traceExit(int productCode, int entrySeverity, String method, Object[] msgArgs, String client) {
        trace(4, "X " + method, msgArgs);    
    }

    public static void tracePerformance( String method, Object[] msgArgs) {
        if ( DSYUtilities.tracingPerformance() ) {
           // Timers are kept per thread name, so threads that share a name share timers.
           perfObjects.trace(Thread.currentThread().getName() , method, msgArgs);
      }

    }  

    //reset (basically removes) trace performance timers for current thread
    public static void resetTracePerformance() { 
        perfObjects.remove(Thread.currentThread().getName());
    }

    //No-Op
    public static void setThreshold(int severity) {
        return;    
    }

    //No threshold supported, so always return 0
    public static int getEntrySeverityThreshold() {
        return 0;    
    }
    
    public static boolean getMQeTrace() {
    	// True when the MQE bit is set in the current level.
    	return supportsLogging( MQE );
    }
}
