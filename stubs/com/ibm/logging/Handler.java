// Stand-in for the app server's JLog class com.ibm.logging.Handler, on java.util.logging.
package com.ibm.logging;

public abstract class Handler {
	protected java.util.logging.Handler handler;

	public void stop() {
		if (handler != null) {
			handler.close();
			handler = null;
		}
	}

	void publish(java.util.logging.LogRecord rec) {
		if (handler != null)
			handler.publish(rec);
	}
}
