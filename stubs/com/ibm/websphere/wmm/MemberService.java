// Stand-in for the member-manager EJB com.ibm.websphere.wmm.MemberService: finds members of the in-memory registry by unique id.
package com.ibm.websphere.wmm;

import com.ibm.websphere.wmm.datatype.Member;
import com.ibm.websphere.wmm.datatype.MemberIdentifier;
import com.ibm.websphere.wmm.exception.WMMException;
import com.ibm.wps.puma.Principal;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.puma.PumaService;

import java.rmi.RemoteException;

public class MemberService {
	/** The member with the identifier's unique id, or null. */
	public Member getMember(MemberIdentifier identifier, Object attributes) throws RemoteException, WMMException {
		PumaService puma = (PumaService) ServiceManager.getService(PumaService.class, true);
		String id = identifier.getMemberUniqueId();
		try {
			Principal p = puma.userManagerInstance().findById(id);
			if (p == null)
				p = puma.groupManagerInstance().findById(id);
			return p == null ? null : p.getMember();
		} catch (Exception e) {
			throw new WMMException(e.getMessage());
		}
	}
}
