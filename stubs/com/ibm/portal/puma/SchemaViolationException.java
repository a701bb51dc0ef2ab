// Stand-in for the portal server's member-manager exception com.ibm.portal.puma.SchemaViolationException.
package com.ibm.portal.puma;

import com.ibm.portal.WpsException;

public class SchemaViolationException extends WpsException {
	public SchemaViolationException(String message) {
		super(message);
	}
}
