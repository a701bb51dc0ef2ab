// Stand-in for the member-manager checked exception com.ibm.websphere.wmm.exception.WMMException.
package com.ibm.websphere.wmm.exception;

public class WMMException extends Exception {
	public WMMException(String message) {
		super(message);
	}
}
