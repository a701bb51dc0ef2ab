package com.ibm.db2ess.trace;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Builds a map from class name to the list of methods to include, or null for no method list,
 * starting from the component named by the "components" property.
 */
public class PropertiesTraceModifier {
    private static final String EXCLUDE_CLASS = "exclude.class.";
    private static final String EXCLUDE_CLASS_METHOD = "exclude.class.method.";
    private static final String IGNORE_PATTERN = "ignore.class.pattern.";

    private static final String COMPONENT_PREFIX = "components.";
    private static final String CLASS_POSTFIX = ".class";


    private Map classesAndMethods = null;
    private String[] ignorePatterns = null;

    private java.util.Map propertiesMap = null;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * @param propertiesName the properties file to load up
     */
    public PropertiesTraceModifier(String propertiesName) throws IOException {
        // The map is created once. Repeated getIncludeModifier calls add to it and return the same
        // instance.
        classesAndMethods = new java.util.HashMap();
        loadTraceProperties(propertiesName);
    }

    public String[] getIgnorePatterns() {
        return ignorePatterns;
    }

    private void loadTraceProperties(String propertiesName) throws IOException {
        propertiesMap = com.ibm.db2ess.utils.PropertiesLoader.getInstance(propertiesName);
    }

	/**
	 * This method returns a map object containing the included classes and methods
	 * in the trace file.
	 */
    public java.util.Map getIncludeModifier() {
        String componentsName = (String) propertiesMap.get("components");
        int traceLevel = 0;

        // This is the list of components we should renable

        String lComponentName = componentsName;
        processComponent(lComponentName, traceLevel);

        return classesAndMethods;
    }

    /**
      * Currently only handles include of content
      *
      * @param componentName the component to process
      */
    private void processComponent(String componentName, int traceLevel) {

		// We need to look for two different things:
		//   - components.<componentName>=
		//   - <componentName>.class.<postfix stuff>

		// Make the minusCompPrefix string
		String minusCompPrefix = componentName
			+ CLASS_POSTFIX;

		// The match is exact, so a key such as "components.ab" does not match component "a".
		// Components referring to each other in a loop recurse without end, since no visited set
		// is kept.
		String prefixedComponent = COMPONENT_PREFIX + componentName;

		boolean foundComponentEntry = false;
		Iterator it = propertiesMap.keySet().iterator();

		while (it.hasNext()) {
			String type = (String) it.next();
			String values = (String) propertiesMap.get(type);

			if (type.equals(prefixedComponent)) {

				foundComponentEntry = true;

				//  If we have a subcompoent redefine, it must be one or more
				//  components that exist (we should probably check to see if they
				//  really are component) so we'll recurse on each one we find.

				StringTokenizer st = new StringTokenizer(values, ",");
				while (st.hasMoreTokens()) {
					processComponent(st.nextToken(), traceLevel);
				}

			} else if (type.startsWith(minusCompPrefix)) {

				// register the class (and optionally its methods) to include

				String className = null;
				// The value has the form "Class:m1,m2". For example, "Foo:run,stop" maps Foo to
				// [run, stop], and "Foo" alone maps Foo to null. An empty value is skipped.
				StringTokenizer st = new StringTokenizer(values, ":");

				if (st.hasMoreTokens())
					className = st.nextToken();
				else
					continue;

				// Check to see if this class has any methods to include
				String methodNames = null;
				if (st.hasMoreTokens()) {
					methodNames = st.nextToken();
				}

				List methodList = null;

				if (methodNames != null) {
					st = new StringTokenizer(methodNames, ",");
					methodList = new java.util.ArrayList();

					while (st.hasMoreTokens()) {
						String methodName = st.nextToken();
						methodList.add(methodName);
					}

				}

				// A later entry for the same class replaces an earlier one. Which one wins follows
				// the map's iteration order.
				classesAndMethods.put(className, methodList);
			}
		}

		// Found no entry for definition, may we're trying to overwrite a
		// previous component (looks like a subcomponent, but its not)
		if (!foundComponentEntry) {

			// Only a warning. Class entries found for this name are still registered.
			System.err.println(
				"Didn't find subcomponent entry in the properties file for :"
					+ componentName);

		}
	}
}
