// Stand-in for the portal server's member-manager exception com.ibm.portal.puma.InvalidMemberIdException.
package com.ibm.portal.puma;

import com.ibm.portal.WpsException;

public class InvalidMemberIdException extends WpsException {
	public InvalidMemberIdException(String message) {
		super(message);
	}
}
