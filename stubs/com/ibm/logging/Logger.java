// Stand-in for the app server's JLog trace logger com.ibm.logging.Logger, on java.util.logging.
package com.ibm.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class Logger extends Gate implements LoggerCfg {
	private final java.util.logging.Logger jul;
	private final Vector handlers = new Vector();

	public Logger(String name, String description) {
		jul = java.util.logging.Logger.getLogger(name);
	}

	public void addHandler(Handler handler) {
		handlers.addElement(handler);
	}

	public void entry(long type, Object obj, String method, Object... args) {
		log(Level.FINER, obj, method, "ENTRY " + Arrays.deepToString(args));
	}

	public void exit(long type, Object obj, String method, Object... result) {
		log(Level.FINER, obj, method, "RETURN " + Arrays.deepToString(result));
	}

	public void text(long type, Object obj, String method, String text, Object... params) {
		log(Level.FINE, obj, method, MessageFormat.format(text, params));
	}

	public void exception(long type, Object obj, String method, Throwable t) {
		log(Level.WARNING, obj, method, "EXCEPTION " + t);
	}

	private void log(Level level, Object obj, String method, String msg) {
		if (!isLogging)
			return;
		LogRecord rec = new LogRecord(level, msg);
		rec.setLoggerName(jul.getName());
		rec.setSourceClassName(obj instanceof String ? (String) obj : obj == null ? null : obj.getClass().getName());
		rec.setSourceMethodName(method);
		jul.log(rec);
		for (int i = 0; i < handlers.size(); i++)
			((Handler) handlers.elementAt(i)).publish(rec);
	}
}
