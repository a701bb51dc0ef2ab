package com.ibm.db2ess.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used to load a Properties file.
 *
 */
public class PropertiesLoader {

	/**
	 * Process-wide cache keyed by resource path. Callers get the cached object itself, so a change
	 * by one caller is seen by all later ones.
	 */
	private static Map allProps = new HashMap();

	private static final String PROPS_DSYGDFLT =
		"/com/ibm/mobileservices/DSYGdflt.properties";
	private static final String PROPS_DSYIDFLT =
		"/com/ibm/mobileservices/DSYIdflt.properties";
	private static final String PROPS_DSYLDAP =
		"/com/ibm/mobileservices/DSYLDAP.properties";

	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind Software (c) Copyright Northwind Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";

	public PropertiesLoader() {
	}

	/**
	 * This method returns the Properties as specified by the propsName
	 * parameter. The propsName is taken as the full path to the properties
	 * file.
	 * 
	 * @param propsName			The full path to the Properties file
	 * 
	 */
	public static Properties getInstance(String propsName) throws IOException {

		return getInstance(propsName, false);
	}

	/**
	 * This method returns the Properties file as specified in the propsName
	 * parameter. The propsName is taken as the full path to the properties
	 * file. The underlying detail here is that the properties file will either
	 * be in the cache based on past retrievals; in which, case nothing will be
	 * done; or it will have to be loaded completely if it hasn't been used
	 * before. 
	 * <br><br>
	 * If the reload parameter is set to true, then the properties file will be loaded
	 * even if it exists in the cache.
	 * @param propsName
	 * @param reload
	 */

	private static synchronized Properties getInstance(
		String propsName,
		boolean reload)
		throws IOException {

		Properties props = null;
		InputStream iStream = null;

		// With reload the cache is bypassed and the entry replaced; earlier callers keep the old
		// object.
		if (!reload)
			props = (Properties) allProps.get(propsName);
		if (props == null) {
			props = new Properties();
			// The Class is resolved once and kept; a path starting with "/" is looked up from the
			// classpath root.
			iStream = (propertiesLoaderClass != null
				? propertiesLoaderClass
				: (propertiesLoaderClass =
					classForName("com.ibm.db2ess.utils.PropertiesLoader")))
				.getResourceAsStream(propsName);
			// A missing resource throws before anything is cached, so the next call tries again.
			if (iStream != null) {
				try {
					props.load(iStream);
				} finally {
					iStream.close();
				}
			} else
				throw new IOException(
					"Properties File missing: " + propsName);

			// Only the DSYGdflt file takes system-property overrides, applied before caching so
			// the cached copy includes them.
			if (propsName.equals(PROPS_DSYGDFLT)) {
				overrideWithEnvironmentProp("DSYGdflt.", props);
			}
			allProps.put(propsName, props);
		}

		return props;
	}

	/**
	 * This method simply reloads the value for the propsName and returns it. 
	 * @param propsName
	 */
	public static Properties refresh(String propsName) throws IOException {
		return getInstance(propsName, true);
	}

	/**
	 * Looks through System.getProperties() and copies each
	 * property that starts with the specified prefix into prop,
	 * with the prefix removed from its key.
	 * 
	 * @param prefix				The relavent prefix
	 * @param prop					The properties to override
	 */
	public static void overrideWithEnvironmentProp(
		String prefix,
		Properties prop) {
		Properties sysProps = System.getProperties();

		String currKey = null;
		String currValue = null;
		int len = prefix.length();

		for (Enumeration keys = sysProps.keys();
			keys.hasMoreElements();
			) {

			currKey = (String) keys.nextElement();
			if (currKey.startsWith(prefix)) {
				currValue = System.getProperty(currKey);
				// Example: with prefix "DSYGdflt.", the system property "DSYGdflt.port=5000" sets
				// key "port" to "5000", replacing any file value.
				currKey = currKey.substring(len);
				prop.setProperty(currKey, currValue);
			}

		}

	}

	/**
	 * Returns the Class object associated with the class or interface with the given string name.
	 */

	static Class classForName(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an Error so callers need not declare
			// it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Set on first use inside the synchronized getInstance.
	 */
	static Class propertiesLoaderClass;

}
