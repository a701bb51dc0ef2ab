// Stand-in for the app server's login com.ibm.ws.security.util.ServerSideAuthenticator: checks a user id (or DN) and password against the in-memory registry.
package com.ibm.ws.security.util;

import com.ibm.wps.puma.User;
import com.ibm.wps.puma.UserManager;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.puma.PumaService;

import java.util.List;

import org.omg.SecurityLevel2.Credentials;

public class ServerSideAuthenticator {
	/** Credentials for a right password, else null. */
	public Credentials authenticate(String userId, String password) throws Exception {
		UserManager um = ((PumaService) ServiceManager.getService(PumaService.class, true)).userManagerInstance();
		User user = um.findById(userId);
		List byUid = um.findByAttribute("uid", userId);
		if (user == null && byUid.size() == 1)
			user = (User) byUid.get(0);
		if (user == null || !user.hasPassword(password))
			return null;
		return new Credentials() {
		};
	}
}
