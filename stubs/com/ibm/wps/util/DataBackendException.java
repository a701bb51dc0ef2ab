// Stand-in for the portal server's back-end failure com.ibm.wps.util.DataBackendException.
package com.ibm.wps.util;

import com.ibm.portal.WpsException;

public class DataBackendException extends WpsException {
	public DataBackendException(String message) {
		super(message);
	}
}
