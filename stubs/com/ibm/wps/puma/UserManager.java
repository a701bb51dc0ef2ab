// Stand-in for the portal's user manager com.ibm.wps.puma.UserManager: the users of the in-memory registry.
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;
import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.wps.util.DataBackendException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UserManager {
	private final Vector users = new Vector();

	public String getDefaultSearchAttribute() {
		return "uid";
	}

	/** Users whose attribute equals the value, ignoring case. */
	public List findByAttribute(String name, String value) {
		Vector found = new Vector();
		for (Iterator it = new Vector(users).iterator(); it.hasNext();) {
			User u = (User) it.next();
			Object v = u.attributes.get(name);
			if (v != null && v.toString().equalsIgnoreCase(value))
				found.add(u);
		}
		return found;
	}

	/** The user with this DN, numeric id or unique id, or null. */
	public User findById(String id) throws MemberNotFoundException, InvalidMemberIdException,
			SchemaViolationException, DataBackendException {
		for (Iterator it = new Vector(users).iterator(); it.hasNext();) {
			User u = (User) it.next();
			if (u.hasId(id))
				return u;
		}
		return null;
	}

	public boolean exists(User user) {
		return user.getUserID() != null && !findByAttribute("uid", user.getUserID()).isEmpty();
	}

	public synchronized void add(User user) throws WpsException {
		if (user.getUserID() == null || exists(user))
			throw new WpsException("cannot add user " + user.getUserID());
		user.register("uid=" + user.getUserID() + ",cn=users");
		users.add(user);
	}

	/** Removes the user and its group memberships. */
	public synchronized void delete(User user) throws WpsException {
		for (Iterator it = Principal.puma().groupManagerInstance().findAll().iterator(); it.hasNext();)
			((Group) it.next()).remove(user);
		users.remove(user);
	}

	/** Stores the user in place of the entry with its DN. */
	public synchronized void sync(User user) throws WpsException {
		for (int i = 0; i < users.size(); i++)
			if (user.getId() != null && user.getId().equals(((User) users.get(i)).getId())) {
				users.set(i, user);
				return;
			}
		throw new MemberNotFoundException("no user " + user.getId());
	}
}
