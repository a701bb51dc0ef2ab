// Stand-in for the multi-realm group manager com.ibm.pvc.wes.puma.WESGroupManager; the in-memory registry is single-realm and never is one.
package com.ibm.pvc.wes.puma;

import com.ibm.wps.puma.Group;
import com.ibm.wps.puma.User;

import java.util.List;

public interface WESGroupManager {
	String getMyRealmId(String dn);

	String getGroupContainerForRealm(String realmId);

	void add(Group group, Object attributes, String container, User requester);

	List findByAttribute(String name, String value, String realmId, User requester);
}
