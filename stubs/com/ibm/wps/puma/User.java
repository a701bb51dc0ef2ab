// Stand-in for the portal's user entry com.ibm.wps.puma.User of the in-memory registry; the password is the userPassword attribute.
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;
import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.wps.util.DataBackendException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class User extends Principal {
	public User(Object backendUser) {
	}

	public String getUserID() {
		return (String) attributes.get("uid");
	}

	public String getUid() throws WpsException {
		return getUserID();
	}

	public String getGivenName() {
		return (String) attributes.get("givenName");
	}

	public String getSurName() throws WpsException {
		return (String) attributes.get("sn");
	}

	public Locale[] getPreferredLanguage() throws WpsException {
		String lang = (String) attributes.get("preferredLanguage");
		return lang == null || lang.length() == 0 ? new Locale[0] : new Locale[] {Locale.forLanguageTag(lang.replace('_', '-'))};
	}

	/** The groups that list this user. */
	public List getGroups() throws WpsException {
		Vector groups = new Vector();
		for (Iterator it = puma().groupManagerInstance().findAll().iterator(); it.hasNext();) {
			Group g = (Group) it.next();
			if (g.members.contains(getId()))
				groups.add(g);
		}
		return groups;
	}

	public Object getAttribute(String name) throws MemberNotFoundException, InvalidMemberIdException,
			SchemaViolationException, DataBackendException {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	public void put(String name, Object value) {
		setAttribute(name, value);
	}

	public void setPassword(String password) {
		setAttribute("userPassword", password);
	}

	/** Used by the app-server authenticator stand-in. */
	public boolean hasPassword(String password) {
		Object pw = attributes.get("userPassword");
		return pw != null && pw.toString().length() > 0 && pw.equals(password);
	}
}
