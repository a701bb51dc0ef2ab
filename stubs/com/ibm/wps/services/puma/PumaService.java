// Stand-in for the portal's member service com.ibm.wps.services.puma.PumaService: holds the in-memory user and group registry.
package com.ibm.wps.services.puma;

import com.ibm.wps.puma.GroupManager;
import com.ibm.wps.puma.UserManager;

public class PumaService {
	private final UserManager users = new UserManager();
	private final GroupManager groups = new GroupManager();

	public UserManager userManagerInstance() {
		return users;
	}

	public GroupManager groupManagerInstance() {
		return groups;
	}
}
