// Stand-in for the portal's command com.ibm.wps.command.puma.CreateGroupCommand: adds a group to the in-memory registry (any caller may).
package com.ibm.wps.command.puma;

import com.ibm.portal.WpsException;
import com.ibm.wps.puma.Group;
import com.ibm.wps.puma.User;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.puma.PumaService;

public class CreateGroupCommand {
	private String groupID;

	public void setCaller(User caller) {
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void execute() throws WpsException {
		Group group = new Group(null);
		group.setCommonName(groupID);
		((PumaService) ServiceManager.getService(PumaService.class, true)).groupManagerInstance().sync(group);
	}
}
