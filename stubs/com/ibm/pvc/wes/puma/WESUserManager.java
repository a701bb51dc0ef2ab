// Stand-in for the multi-realm user manager com.ibm.pvc.wes.puma.WESUserManager; the in-memory registry is single-realm and never is one.
package com.ibm.pvc.wes.puma;

import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.wps.puma.User;
import com.ibm.wps.util.DataBackendException;

import java.util.List;

public interface WESUserManager {
	String prepareDN(String realmQualifiedName);

	List getMultiValuedAttribute(User user, String attributeName) throws MemberNotFoundException,
			InvalidMemberIdException, SchemaViolationException, DataBackendException;
}
