package com.ibm.db2ess.trace;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

/**
 * Class <code>TraceMgr</code> provides interface to Logging and Tracing (to dsytrace file).
 * It mainly provides higher level routines to trace exceptions and informational data.
 * 
 */
public class TraceMgr {
	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Defaults to writing the DSYLOG entry as well.
	 */
	static public void traceException(Throwable t, String info) {
	    traceException(t, info, true);
	}

	/**
	 * Always writes to the trace file and to LogErrorMgr. DSYLOG is written only when toDSYLOG is
	 * true, using t.toString(), or info when t is null.
	 */
	static public void traceException(Throwable t, String info, boolean toDSYLOG) {
		// Trace to the trace file
		AsciiTracer.traceException(t, info);

		// Log to the Message text trace if one of the listener is enabled
	        LogErrorMgr.logError(
			1,
			1,
			null,
			info,
			null,
			t);

        // Log to the DSYLOG
        if (toDSYLOG == true) {
        	DSYDatabase.getSingleInstance().log(
        			Messages.DSYG001E,
                    new String[] { (t == null) ? info: t.toString() });
        }
    }

	public static void traceInfo(
		String methodName,
		String className,
		String info) {

		// Trace to the trace file
		if (AsciiTracer.isTraceEnabled()) {
			AsciiTracer.traceInfo(methodName, className, info);
		}
	}
}
