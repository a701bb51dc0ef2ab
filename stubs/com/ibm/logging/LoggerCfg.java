// Stand-in for the app server's JLog interface com.ibm.logging.LoggerCfg (logger configuration).
package com.ibm.logging;

public interface LoggerCfg {
	void addHandler(Handler handler);
}
