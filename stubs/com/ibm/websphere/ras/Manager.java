// Stand-in for the app server's RAS logger factory com.ibm.websphere.ras.Manager.
package com.ibm.websphere.ras;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;

public class Manager {
	private static final Manager MANAGER = new Manager();

	public static Manager getManager() {
		return MANAGER;
	}

	public RASMessageLogger createRASMessageLogger(String org, String product, String component, String name) {
		return new RASMessageLogger();
	}

	/**
	 * Ignores org, product and component; only name is used.
	 */
	public RASTraceLogger createRASTraceLogger(String org, String product, String component, String name) {
		return new RASTraceLogger(name);
	}
}
