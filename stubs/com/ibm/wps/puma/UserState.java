// Stand-in for the portal's validation result com.ibm.wps.puma.UserState: a state ("valid", ...) per attribute.
package com.ibm.wps.puma;

import java.util.Hashtable;

public class UserState {
	private final Hashtable states = new Hashtable();

	public void setState(String attribute, String state) {
		states.put(attribute, state);
	}

	public String getState(String attribute) {
		return (String) states.get(attribute);
	}

	public boolean isValid() {
		return !states.isEmpty() && !states.values().stream().anyMatch(s -> !"valid".equals(s));
	}
}
