// Stand-in for the portal server's checked exception com.ibm.portal.WpsException.
package com.ibm.portal;

public class WpsException extends Exception {
	public WpsException(String message) {
		super(message);
	}
}
