// Stand-in for the member-manager entry com.ibm.websphere.wmm.datatype.Member.
package com.ibm.websphere.wmm.datatype;

public class Member {
	private final MemberIdentifier identifier;

	public Member(MemberIdentifier identifier) {
		this.identifier = identifier;
	}

	public MemberIdentifier getMemberIdentifier() {
		return identifier;
	}
}
