// Stand-in for the app server's JLog class com.ibm.logging.Gate (the on/off switch of a logger).
package com.ibm.logging;

public class Gate {
	public boolean isLogging;

	public boolean isLogging() {
		return isLogging;
	}
}
