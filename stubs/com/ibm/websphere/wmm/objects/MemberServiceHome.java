// Stand-in for the member-manager EJB home com.ibm.websphere.wmm.objects.MemberServiceHome.
package com.ibm.websphere.wmm.objects;

import com.ibm.websphere.wmm.MemberService;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class MemberServiceHome {
	public MemberService create() throws CreateException, RemoteException {
		return new MemberService();
	}
}
