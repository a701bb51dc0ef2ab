package com.ibm.mobileservices.isync.debug;

import java.io.PrintStream;

public class AutoTraceDebug {

	/**
	 * A compile-time constant false, so code guarded by "if (AutoTraceDebug.DEBUG)" is dropped by
	 * the compiler; changing it means recompiling the callers too.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Not assigned in this class; it stays null unless a caller sets it.
	 */
	public static PrintStream trcStream;

	/**
	 * Trace hook for the calling class and method name, plus the text supplied; currently does nothing.
	 * @param callerClass   The class that this method is called from
	 * @param callerMethod  The method that this method is called from
	 * @param text          The text you want to appear in the trace output
	 */
	public static final void traceln(String callerClass, String callerMethod, String text) {
	}

	/**
	 * Trace hook for the calling class and method name, plus the text supplied, without a new line; currently does nothing.
	 * @param callerClass   The class that this method is called from
	 * @param callerMethod  The method that this method is called from
	 * @param text          The text you want to appear in the trace output
	 */
	public static final void trace(String callerClass, String callerMethod, String text) {
	}

	/**
	 * Trace hook for the supplied text without a new line; currently does nothing.
	 * @param text The text you want to appear in the trace stream. 
	 */
	public static final void trace(String text) {
	}

	/**
	 * Trace hook for an empty line; currently does nothing.
	 */
	public static final void traceln() {
	}

}
