// Stand-in for the portal's group entry com.ibm.wps.puma.Group of the in-memory registry (members kept by DN).
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Group extends Principal {
	final Vector members = new Vector();

	public Group(Object backendGroup) {
	}

	public String getCommonName() {
		return (String) attributes.get("cn");
	}

	public void add(User user) {
		if (!members.contains(user.getId()))
			members.add(user.getId());
	}

	public void remove(User user) {
		members.remove(user.getId());
	}

	/** The member users that are still in the registry. */
	public List getUsers() throws WpsException {
		Vector users = new Vector();
		UserManager um = puma().userManagerInstance();
		for (Iterator it = new Vector(members).iterator(); it.hasNext();) {
			User u = um.findById((String) it.next());
			if (u != null)
				users.add(u);
		}
		return users;
	}
}
