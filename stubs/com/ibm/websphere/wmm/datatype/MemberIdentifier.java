// Stand-in for the member-manager type com.ibm.websphere.wmm.datatype.MemberIdentifier.
package com.ibm.websphere.wmm.datatype;

public interface MemberIdentifier {
	String getMemberUniqueId();
}
