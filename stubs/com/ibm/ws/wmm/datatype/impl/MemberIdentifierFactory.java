// Stand-in for the member-manager factory com.ibm.ws.wmm.datatype.impl.MemberIdentifierFactory.
package com.ibm.ws.wmm.datatype.impl;

import com.ibm.websphere.wmm.datatype.MemberIdentifier;

public class MemberIdentifierFactory {
	public static MemberIdentifier getInstance(String dn, String uniqueId) {
		return new BaseMemberIdentifierData(dn, uniqueId);
	}
}
