// Stand-in for the portal server's member-manager exception com.ibm.portal.puma.MemberNotFoundException.
package com.ibm.portal.puma;

import com.ibm.portal.WpsException;

public class MemberNotFoundException extends WpsException {
	public MemberNotFoundException(String message) {
		super(message);
	}
}
