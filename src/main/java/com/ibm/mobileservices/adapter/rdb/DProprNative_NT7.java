/*
 * Wraps two commands from a native library that loads when the class is first initialized. apply
 * and capture each put fixed leading arguments ahead of the caller's options, trace the call, and
 * return the int result of the matching native method.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.util.TraceMgr;

import java.util.Arrays;

public class DProprNative_NT7 {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  static {
    // If the library cannot be found, this throws UnsatisfiedLinkError and the class cannot be
    // used.
    System.loadLibrary("JNIDProprMethodsNT7");
  }

  DProprNative_NT7() {
    tr = TraceMgr.getInstance();
    TraceMgr.traceExit(1,
                       2,
                       "DProprNative_NT7 constructed.",
                       null,
                       null);
  }

  /**
   * Field initializers run before the constructor body, so this null does not undo the
   * constructor's assignment.
   */
  TraceMgr tr = null;

  // DPropR Native methods

  public int apply(String iQual, String iCSrvr, String[] iParms) {
    // The order is qualifier, server, fixed keyword, then the options, so two options give five
    // elements.
    String [] tParms = new String[iParms.length + 3];
    tParms[0] = iQual;
    tParms[1] = iCSrvr;
    tParms[2] = "COPYONCE";
    System.arraycopy(iParms, 0, tParms, 3, iParms.length);

    TraceMgr.trace(1, "Executing Apply DPropr Command on database " + iCSrvr +
                      " with apply qualifer " + iQual + " with options " + Arrays.toString(iParms), null);
    return nativeApply(tParms);
  }

  public int capture(String iDbName, String[] iParms) {
    // One option gives {iDbName, "AUTOSTOP", option}.
    String [] tParms = new String[iParms.length + 2];
    tParms[0] = iDbName;
    tParms[1] = "AUTOSTOP";
    System.arraycopy(iParms, 0, tParms, 2, iParms.length);
    TraceMgr.trace(1, "Executing Capture DPropr Command for database " + iDbName +
                      " with options " + Arrays.toString(iParms), null);
    return nativeCapture(tParms);
  }

  private native int nativeApply(String[] iParms);

  private native int nativeCapture(String[] iParms);
}
