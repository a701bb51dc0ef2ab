// Stand-in for the portal's service registry com.ibm.wps.services.ServiceManager: one instance per service class in this JVM.
package com.ibm.wps.services;

import java.util.Hashtable;

public class ServiceManager {
	private static final Hashtable services = new Hashtable();

	public static synchronized Object getService(Class service, boolean create) {
		Object s = services.get(service);
		if (s == null && create) {
			try {
				s = service.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e.toString());
			}
			services.put(service, s);
		}
		return s;
	}
}
