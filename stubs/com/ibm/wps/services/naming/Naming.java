// Stand-in for the portal's JNDI helper com.ibm.wps.services.naming.Naming: binds only the member-manager EJB home.
package com.ibm.wps.services.naming;

import com.ibm.websphere.wmm.objects.MemberServiceHome;

public class Naming {
	public static Object lookup(Object context, String name) {
		return "ejb/MemberServiceHome".equals(name) ? new MemberServiceHome() : null;
	}
}
