package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The InterServerCommunicator acts as a central hub for communicating between
 * servers. Services are registered using the publishService() method. Other
 * servers can access these services using the
 * InterServerCommunicatorFactory class or using implementing classes of
 * RemoteServiceObject. If you have access to the InterServerCommunicator that
 * has registered an object, execute() can be used to access the services.
 * <p>
 * This class is not instantiated directly, but rather a class that extends this
 * abstract class is used. Two such classes exist currently: the
 * RMIInterServerCommunicator and HTTPInterServerCommunicator.
 */
public abstract class InterServerCommunicator {
	public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

	/**
	 * The internal representation of the registered object.
	 */
	private class RegisteredObject {
		/**
		 * The method to invoke on the object.
		 */
		private Method method;
		/**
		 * The object the method should be called on.
		 */
		private Object obj;

		/**
		 * Default constructor. Creates an empty RegisteredObject.
		 */
		public RegisteredObject() {
			method = null;
			obj = null;
		}

		/**
		 * Create a RegisteredObject with the provided Object and Method
		 * 
		 * @param obj The object containing the method.
		 * @param method The method to invoke on the provided object.
		 */
		public RegisteredObject(Object obj, Method method) {
			this.method = method;
			this.obj = obj;
		}

		/**
		 * Get the object on which the method is invoked.
		 * 
		 * @return The object.
		 */
		public Object getObject() {
			return obj;
		}

		/**
		 * Sets the object on which the method can be invoked.
		 */
		public void setObject(Object obj) {
			this.obj = obj;
		}

		/**
		 * Get the Method that this RegisteredObject represents.
		 * 
		 * @return The Method object.
		 */
		public Method getMethod() {
			return method;
		}

		/**
		 * Set the Method object that this RegisteredObject represents.
		 * 
		 * @param method The Method.
		 */
		public void setMethod(Method method) {
			this.method = method;
		}

	}

	private Hashtable registeredObjects = new Hashtable();

	/**
	 * Publish the Object that contains the specified method under the
	 * specified key.
	 * 
	 * @param serviceName The name under which to register the object.
	 * @param obj The object to register. Must not be null.
	 * @param method The method to invoke on the passed in obj when the service
	 *        is executed.
	 * @return True if the service was successfully published, false otherwise.
	 */
	public boolean publishService(String serviceName, Object obj, Method method) {
		boolean ret = true;

		synchronized (registeredObjects) {
			if ((serviceName == null) || (obj == null) || (method == null)) {
				ret = false;
			} else if (registeredObjects.containsKey(serviceName)) {
				ret = false;
			} else {
				registeredObjects.put(serviceName, new RegisteredObject(obj, method));
			}
		}

		if (DSYUtilities.tracingInfo()) {
			if (ret) {
				DSYUtilities.traceInfo("InterServerCommunicator", "publishService", "Published service: " + serviceName);
			} else {
				DSYUtilities.traceInfo("InterServerCommunicator", "publishService",
						"Could not publish service: " + serviceName);
			}
		}

		return ret;
	}

	/**
	 * Remove the object published under the specified key.
	 * 
	 * @param serviceName The name under which the RemoteServiceObject was
	 *        registered.
	 * @return True if the service was removed successfully, false otherwise.
	 */
	public boolean removeService(String serviceName) {
		boolean ret;
		RegisteredObject old;

		synchronized (registeredObjects) {
			old = (RegisteredObject) registeredObjects.remove(serviceName);
			ret = (old != null);
			if (DSYUtilities.tracingInfo()) {
				if (ret) {
					DSYUtilities.traceInfo("InterServerCommunicator", "removeService", "Removed service: " + serviceName);
				} else {
					DSYUtilities.traceInfo("InterServerCommunicator", "removeService",
							"Could not remove service: " + serviceName);
				}
			}

			return ret;
		}
	}

	/**
	 * Execute the method associated with the RemoteServiceObject passing in
	 * param.
	 * 
	 * @param serviceName The name of the object to invoke.
	 * @param params The parameters to the method called.
	 * @return The Object that resulted from the method called.
	 * @throws Exception
	 */
	protected Object execute(String serviceName, Object[] params) throws Exception {
		RegisteredObject ro = (RegisteredObject) registeredObjects.get(serviceName);
		StringBuffer sb = null;

		if ((null == ro) || DSYUtilities.tracingInfo()) {
			sb = new StringBuffer();
			int len = (params == null) ? 0 : params.length;
			if (len > 0) {
				sb.append(params[0]); // print first param w/o a comma
				if (len > 1)
					for (int i = 1; i < len; i++) {
						sb.append(", "); // separate subsequent params with a comma
						sb.append(params[i]);
					}
			} else {
				sb.append("none");
			}
		}
		if (DSYUtilities.tracingInfo()) {
			DSYUtilities.traceInfo("InterServerCommunicator", "execute",
					"Running: " + serviceName + "(" + sb.toString() + ")");
		}
		if (ro == null) {
			throw new Exception("Registered Object not found for servicename: " + serviceName + " with params: "
					+ sb.toString());
		}

		return ro.getMethod().invoke(ro.getObject(), params);
	}

	/**
	 * Finalize the InterServerCommunicator
	 */
	public void destroy() {
		synchronized (registeredObjects) {
			registeredObjects.clear();

			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo("InterServerCommunicator", "destroy", "Removed all registered services");
			}
		}
	}

}
