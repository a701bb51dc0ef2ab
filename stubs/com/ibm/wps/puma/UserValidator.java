// Stand-in for the portal's user validator com.ibm.wps.puma.UserValidator (named by puma.userValidator): required attributes and password must be non-empty.
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;

import java.util.Properties;

public class UserValidator {
	private String[] required = {"uid"};

	public void init(Properties props) {
		required = props.getProperty("puma.requiredUserAttributes", "uid").split(",");
	}

	/** Checks uid and the required attributes; the password is checked by validatePwd. */
	public UserState validate(User user) throws WpsException {
		UserState state = new UserState();
		state.setState("uid", filled(user.getUid()));
		for (int i = 0; i < required.length; i++) {
			String name = required[i].trim();
			if (!name.equalsIgnoreCase("PASSWORD") && !name.equalsIgnoreCase("userPassword"))
				state.setState(name, filled(user.getAttribute(name)));
		}
		return state;
	}

	public UserState validatePwd(User user, UserState state) throws WpsException {
		state.setState("userPassword", filled(user.getAttribute("userPassword")));
		return state;
	}

	private static String filled(Object value) {
		return value != null && value.toString().trim().length() > 0 ? "valid" : "invalid";
	}
}
