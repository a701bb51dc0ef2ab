/*
 * Decides whether a control database install may proceed by comparing a requested version, release
 * and modification against the values stored in DSY.PROPERTIES. main takes a log file path, user,
 * password, version, release and modification. It writes "dsyctldb install ok" to the log only
 * when verify returns true, and exits with status 0 whether or not the check passes. verify
 * connects through getConnection, which leaves any failure message in the shared static
 * exceptionState for verify to inspect.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYIdfltProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DsyctldbInstallableCheck - checks the given version against the currently
 * installed DSY version as defined by the dsyctldb.version,
 * dsyctldb.release and dsyctldb.modification in the DSY.PROPERTIES table.
 */


public class DsyctldbInstallableCheck {

    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static String dsyClassName_ = "DsyctldbInstallableCheck";

    /**
     * Static and shared by verify and getConnection, so it keeps the last failure message across
     * calls. verify searches it for DB2 message codes.
     */
    static String exceptionState = "";

    public static void main(String args[]) {

        boolean succeeded = false;
        File logFile = null;
        FileWriter log = null;

        // Without exactly six arguments, or when the log file cannot be opened, the program exits
        // before verify runs, so nothing is written.
        if (args.length == 6) {
            try {
                logFile = new File(args[0]);
                log = new FileWriter(logFile);
            }
            catch (Exception e) {
                log = null;
                logFile = null;
                System.exit(0);
            }
        }
        else {
            System.exit(0);
        }

      try {
         if (verify(args[1], args[2], args[3], args[4], args[5])) { // ==>true when we can go ahead
            try {
               log.write("dsyctldb install ok");
               log.flush();
            }
            catch (IOException ioe) {
            }
         }
      }
      finally {
         try {
            if (log != null) log.close();
         } catch (IOException e) {}
      }

        System.exit(0);

    } // end of main

  public static boolean verify(String iUser, String iPw, String iVer, String iRel, String iMod) {

      Hashtable       props = new Hashtable(3);
        Connection      conn = null;
        Statement       stmt = null;
        ResultSet       rs   = null;
      boolean         nullResult = true;

      String query = "SELECT NAME,VALUE FROM DSY.PROPERTIES WHERE NAME='dsyctldb.version' OR NAME='dsyctldb.release' OR NAME='dsyctldb.modification'";

    try {
            conn = getConnection(iUser, iPw);
      if (conn == null) {
         // indexOf > 0 needs the code after the first character of the message. A connection
         // failure for any other reason is treated as installable.
         if (exceptionState.indexOf("SQL1403N") > 0) return false; // Password wrong
         return true;
            }
      else {
               stmt = conn.createStatement();
         rs = stmt.executeQuery (query);
         while (rs.next()) { 
            nullResult = false;
                  props.put(rs.getString("NAME"),
                            rs.getString("VALUE"));
         }
               // No matching rows means no level is recorded yet, so the install may proceed.
               if (nullResult) return true;
         } // connected
    } // end try
    catch (SQLException e) {
      exceptionState = e.getMessage();
      if (exceptionState.indexOf("SQL0204N") > 0) return true; // table missing, ok
         // Any SQL error other than a missing table blocks the install.
         return false;
    }

      finally {

         try {
            // Runs on the early returns too, closing result set, statement and connection in
            // reverse order of opening; close errors are ignored.
            if (rs != null) { rs.close(); rs = null; }
            if (stmt != null) { stmt.close(); stmt = null; }
            if (conn != null) { conn.close(); conn = null; }
         }
         catch (SQLException ex) {}

      }

      // The version is compared numerically when both values are numbers; release and modification
      // are compared as strings. A higher version returns true without checking release or modification.
      String tStr = (String)props.get("dsyctldb.version");
      int result = compareLevel(iVer, tStr);

      if (result < 0)
         return false;
      else if (result > 0)
         return true;

      tStr = (String)props.get("dsyctldb.release");
      // Plain string order, so release "10" ranks below "9".
      result = iRel.compareTo(tStr);

      if (result < 0)
         return false;
      else if (result > 0)
         return true;

      tStr = (String)props.get("dsyctldb.modification");
      result = iMod.compareTo(tStr);

      // An equal modification also returns true, so reinstalling the same level is allowed.
      if (result < 0)
         return false;

    return true;

  } // end of verify method

  /**
   * For a = "10" and b = "9", both parse, 10 > 9, and the result is 1. If either value is not a
   * number, string order is used instead, and "10" then ranks below "9".
   */
  private static int compareLevel(String a, String b) {
     try {
        int x = Integer.parseInt(a.trim());
        int y = Integer.parseInt(b.trim());
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
     }
     catch (NumberFormatException e) {
        return a.compareTo(b);
     }
  }

  /**
   * Loads the DB2 app driver and registers a new instance only if DriverManager lists none of that
   * class. It then connects to the database named by DSYIdfltProperties, and on any exception
   * stores the message in exceptionState and returns null.
   */
  static Connection getConnection(String iUser, String iPw) {

     try {

         Class tDriverClass = Class.forName ("COM.ibm.db2.jdbc.app.DB2Driver");

         Enumeration tEnum = DriverManager.getDrivers();
         boolean tHaveDriver = false;
         while (tEnum.hasMoreElements()) {
            if (tEnum.nextElement().getClass().equals(tDriverClass)) {
               tHaveDriver = true;
               break;
            }
         }
         if (!tHaveDriver)
            DriverManager.registerDriver((Driver)tDriverClass.newInstance());

         Connection conn = DriverManager.getConnection ("jdbc:db2:"+DSYIdfltProperties.getSingleInstance().getDSYCTLDB(), iUser, iPw);

         return conn;
      }
      catch (SQLException e) {
     exceptionState = e.getMessage();
         return null;
      }
      catch (Exception e2) {
     exceptionState = e2.getMessage();
         return null;
      }

  } // end of getConnection

} // end of DsyctldbInstallableCheck class
