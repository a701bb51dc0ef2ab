package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.TraceMgr;

/**
 * Interface to native method calls for Replication
 */

public class DProprNative_NT7
{
 public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP " +
    "Schedule Contract with IBM Corp.";

    static {
//Load the native library
        System.loadLibrary("JNIDProprMethodsNT7");
    }

    TraceMgr tr = null;

    /**
     * Constructor for DProprNative_NT7
     */
    DProprNative_NT7()
    {
        tr = TraceMgr.getInstance();

        if (DSYUtilities.tracingConstructor())
                DSYUtilities.traceConstructor("DProprImpl_NT7", null);
    }

    /**
     * Method to call native method for applying DPropr profiles
     * on DB2
     *
     * @param iQual                 qualifier
     * @param iCSrvr                control center server
     * @param iParms                DPropr parameters
     */
    public int apply(String iQual, String iCSrvr, String[] iParms)
    {
        // Three fixed leading slots hold the qualifier, the server and "COPYONCE", followed by the
        // caller's parameters. Two parameters give a length of 5. A null iParms throws
        // NullPointerException.
        String[] tParms = new String[iParms.length+3];
        tParms[0] = iQual;
        tParms[1] = iCSrvr;
        tParms[2] = "COPYONCE";

        System.arraycopy(iParms,0,tParms,3,iParms.length);

        TraceMgr.trace(TraceMgr.GENERAL_TRACE_POINT, "Executing Apply DPropr Command on database " + iCSrvr + " with " +
                      "apply qualifer " + iQual + " with options " + java.util.Arrays.toString(iParms), null);

        return nativeApply(tParms);
    }

    /**
     * Implemented in the native library loaded by the static block. If that library cannot load,
     * the class fails to initialise.
     */
    private native int nativeApply(String [] tParms);

    /**
     * Method to call native method for capturing DPropr profiles
     * on DB2
     *
     * @param iDbName               name of database
     * @param iParms                DPropr parameters
     */
    public int capture(String iDbName, String[] iParms)
    {
        // Two fixed leading slots hold the database name and "AUTOSTOP", followed by the caller's
        // parameters. One parameter gives a length of 3.
        String[] tParms = new String[iParms.length+2];
        tParms[0] = iDbName;
        tParms[1] = "AUTOSTOP";

        System.arraycopy(iParms,0,tParms,2,iParms.length);

        TraceMgr.trace(TraceMgr.GENERAL_TRACE_POINT, "Executing Capture DPropr Command for database " + iDbName + " with " +
                      "options " + java.util.Arrays.toString(iParms), null);

        return nativeCapture(tParms);
    }

    private native int nativeCapture(String [] tParms);
}
