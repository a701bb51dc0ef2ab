/*
 * Appends timestamped messages to a log file named by logFile in the directory set by the
 * "Trace.Path" property, or in the working directory when that property is empty. Each logError
 * call opens the file for appending, writes one entry, flushes and closes it, so no handle stays
 * open between calls. Both overloads are static synchronized and so lock the same class monitor;
 * this keeps concurrent entries from interleaving in the shared outI writer. Errors during logging
 * are printed to standard output and never reach the caller.
 */
package com.ibm.mobileservices.util;

import com.ibm.mobileservices.DSYGdfltProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class LogErrorMgr {
  /**
   * Lazily created by getInstance; the logging methods are static and never read it.
   */
  private static LogErrorMgr the_LogErrorMgr = null;
  /**
   * Writer shared by both logError overloads, reopened and closed within every call.
   */
  private static PrintWriter outI = null;
  private static String logFile = "syncadapterinit.log";
  /**
   * Message bundle whose keys are passed as rbMsg and whose patterns are filled by MessageFormat.
   */
  private static ResourceBundle rb = ResourceBundle
      .getBundle("com.ibm.mobileservices.resources.MobileServices");
  public static final String copyrightNotice = "Licensed Materials - Property of Example Co. " + "(c) Copyright Example " + "Co. 1999, 2003 " + "    All Rights Reserved.  " + "US Government Users " + "Restricted Rights - Use," + " duplication or disclosure " + "restricted by GSA "
      + "ADP Schedule Contract with " + "Example Co.";

  /**
   * Creating the instance also resets outI.
   */
  public static synchronized LogErrorMgr getInstance() {
    if (the_LogErrorMgr == null) {
      the_LogErrorMgr = new LogErrorMgr();
      outI = null;
    }
    return the_LogErrorMgr;
  }

  /**
   * Writes nothing when rbMsg is null, but the file is still opened and so created; productCode,
   * traceCategory and client do not appear in the entry.
   */
  public static synchronized void logError(int productCode,
      int traceCategory, Object[] msgArgs, String rbMsg, String client) {
    try {
      DSYGdfltProperties properties = null;
      String path = "";
      properties = DSYGdfltProperties.getSingleInstance();
      if (properties != null) {
        try {
          path = properties.getString("Trace.Path", "");
        } catch (Exception e) {
          // ignore
        }
        // Adds a separator only to a non-empty path without a trailing slash or backslash: "logs"
        // becomes "logs" plus File.separator, while "logs/" and "" stay as they are.
        if (path == null
            || (!path.equals("") && !path.endsWith("/") && !path
                .endsWith("\\"))) {
          path = path + File.separator;
        }
      }
      outI = new PrintWriter(new FileWriter(path + logFile, true));
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
      sdf.setTimeZone(TimeZone.getDefault());
      String dt_stamp = sdf.format(new Date());
      if (rbMsg != null) {
        try {
          // A missing key or a bad pattern falls through to the catch, which writes the raw rbMsg
          // instead.
          String msg = MessageFormat.format(rb.getString(rbMsg), msgArgs);
          outI.println("Timestamp :" + dt_stamp + " XXX " + msg);
        } catch (Exception ex) {
          outI.println("Timestamp :" + dt_stamp + " XXX " + rbMsg);
        }
      }
      outI.flush();
    } catch (Exception e) {
      // Covers failures to open or write the file, such as a Trace.Path directory that does not
      // exist.
      System.out
          .println("Unhandeled exception in LogErrorMgr, print stack trace and continue");
      e.printStackTrace();
    } finally {
      if (outI != null) {
        outI.close();
      }
    }
  }

  /**
   * Unlike the other overload, writes a bare timestamp line when rbMsg is null and then appends
   * the stack trace of e when one is given.
   */
  public static synchronized void logError(int productCode,
      int traceCategory, Object[] msgArgs, String rbMsg, String client,
      Throwable e) {
    try {
      DSYGdfltProperties properties = null;
      String path = "";
      properties = DSYGdfltProperties.getSingleInstance();
      if (properties != null) {
        try {
          path = properties.getString("Trace.Path", "");
        } catch (Exception ex) {
          // ignore
        }
        if (path == null
            || (!path.equals("") && !path.endsWith("/") && !path
                .endsWith("\\"))) {
          path = path + File.separator;
        }
      }
      outI = new PrintWriter(new FileWriter(path + logFile, true));
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
      sdf.setTimeZone(TimeZone.getDefault());
      String dt_stamp = sdf.format(new Date());
      if (rbMsg != null) {
        try {
          String msg = MessageFormat.format(rb.getString(rbMsg), msgArgs);
          outI.println("Timestamp :" + dt_stamp + " XXX " + msg);

        } catch (Exception ex) {
          outI.println("Timestamp :" + dt_stamp + " XXX " + rbMsg);
        }
      } else {
        outI.println("Timestamp : " + dt_stamp);
      }
      if (e != null) {
        e.printStackTrace(outI);
      }
      outI.flush();
    } catch (Exception ex) {
      System.out
          .println("Unhandeled exception in LogErrorMgr, print stack trace and continue");
      ex.printStackTrace();
    } finally {
      if (outI != null) {
        outI.close();
      }
    }
  }
}
