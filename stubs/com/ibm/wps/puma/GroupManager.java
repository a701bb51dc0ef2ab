// Stand-in for the portal's group manager com.ibm.wps.puma.GroupManager: the groups of the in-memory registry.
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;
import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.wps.util.DataBackendException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class GroupManager {
	private final Vector groups = new Vector();

	public List findAll() throws WpsException {
		return new Vector(groups);
	}

	/** Groups whose attribute matches the pattern ('*' matches any text), ignoring case. */
	public List findByAttribute(String name, String pattern) {
		StringBuffer regex = new StringBuffer();
		String[] parts = pattern.split("\\*", -1);
		for (int i = 0; i < parts.length; i++)
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		Pattern p = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
		Vector found = new Vector();
		for (Iterator it = new Vector(groups).iterator(); it.hasNext();) {
			Group g = (Group) it.next();
			Object v = g.attributes.get(name);
			if (v != null && p.matcher(v.toString()).matches())
				found.add(g);
		}
		return found;
	}

	/** The group with this DN, numeric id or unique id, or null. */
	public Group findById(String id) throws MemberNotFoundException, InvalidMemberIdException,
			SchemaViolationException, DataBackendException {
		for (Iterator it = new Vector(groups).iterator(); it.hasNext();) {
			Group g = (Group) it.next();
			if (g.hasId(id))
				return g;
		}
		return null;
	}

	public synchronized void delete(Group group) {
		groups.remove(group);
	}

	/** Stores the group: a new one (no DN yet) is added if its name is free. */
	public synchronized void sync(Group group) throws WpsException {
		if (group.getId() == null) {
			String cn = group.getCommonName();
			if (cn == null || cn.length() == 0 || findByAttribute("cn", cn).size() > 0)
				throw new WpsException("cannot add group " + cn);
			group.register("cn=" + cn + ",cn=groups");
			groups.add(group);
			return;
		}
		for (int i = 0; i < groups.size(); i++)
			if (group.getId().equals(((Group) groups.get(i)).getId())) {
				groups.set(i, group);
				return;
			}
		throw new MemberNotFoundException("no group " + group.getId());
	}
}
