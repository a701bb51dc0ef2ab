// Stand-in for the member-manager identifier com.ibm.ws.wmm.datatype.impl.BaseMemberIdentifierData (DN and unique id).
package com.ibm.ws.wmm.datatype.impl;

import com.ibm.websphere.wmm.datatype.MemberIdentifier;

public class BaseMemberIdentifierData implements MemberIdentifier {
	private final String dn;
	private final String uniqueId;

	public BaseMemberIdentifierData(String dn, String uniqueId) {
		this.dn = dn;
		this.uniqueId = uniqueId;
	}

	public String getMemberDN() {
		return dn;
	}

	public String getMemberUniqueId() {
		return uniqueId;
	}
}
