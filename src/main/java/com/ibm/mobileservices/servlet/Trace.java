/*
 * Sends each trace line to the static Log set by setLog, if one is set, and to DSYUtilities
 * request tracing when that is on.
 */
package com.ibm.mobileservices.servlet;

import com.ibm.mobileservices.admin.common.DSYUtilities;

public class Trace {
	private static Log log;
	public static void setLog(Log _log) {
		log = _log;
	}
	
	public static final void traceln(String cls, String method, String msg) {
		if(log != null) log.log(cls+"."+method+":"+msg);
		if(DSYUtilities.tracingRequest()) DSYUtilities.traceRequest(cls, method, ":FS: "+msg);
	}

}
