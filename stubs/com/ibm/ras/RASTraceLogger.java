// Stand-in for the app server's RAS trace logger com.ibm.ras.RASTraceLogger, on java.util.logging.
package com.ibm.ras;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RASTraceLogger {
	private final Logger jul;

	public RASTraceLogger(String name) {
		jul = Logger.getLogger(name);
	}

	/**
	 * Ignores type, unlike the IBM logger, which tests it; this only asks whether FINE is enabled.
	 */
	public boolean isLoggable(long type) {
		return jul.isLoggable(Level.FINE);
	}

	public void entry(long type, Object obj, String method, Object... args) {
		log(Level.FINER, obj, method, "ENTRY " + Arrays.deepToString(args));
	}

	public void exit(long type, Object obj, String method, Object... result) {
		log(Level.FINER, obj, method, "RETURN " + Arrays.deepToString(result));
	}

	public void trace(long type, Object obj, String method, String text) {
		log(Level.FINE, obj, method, text);
	}

	public void exception(long type, Object obj, String method, Throwable t) {
		log(Level.FINE, obj, method, "EXCEPTION " + t);
	}

	private void log(Level level, Object obj, String method, String msg) {
		jul.logp(level, obj instanceof String ? (String) obj : obj.getClass().getName(), method, msg);
	}
}
