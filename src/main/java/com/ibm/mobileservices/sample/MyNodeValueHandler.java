package com.ibm.mobileservices.sample;

import com.ibm.mobileservices.xmlscripting.NodeValueHandler;

import org.w3c.dom.Node;

/**
 * This class is an example to illustrate
 * how to implement NodeValueHandler.
 * A node value of the form '$name$' is replaced with the
 * property 'name' from the sample properties; any other value
 * is returned unchanged.
 * <BR> <BR> For e.g. if the sample properties contain the following:
 * ibmmobile.username = myuser
 * then the value '$ibmmobile.username$' becomes "myuser".
 */
public class MyNodeValueHandler implements NodeValueHandler
{
    public static final String copyrightNotice = 
	  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
	  "    All Rights Reserved.  " +
	  "US Government Users Restricted Rights - Use, duplication or disclosure " +
	  "restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * A value is treated as a variable only when it both starts and ends with '$'. For example,
     * "$user1$" has length 7, and substring(1, 6) gives the key "user1". The looked-up value is
     * trimmed before it is returned.
     */
    public String handleValue(Node aNode, String originalValue)
    {
        if (originalValue.startsWith("$") && originalValue.endsWith("$"))
        {
            int l = originalValue.length();
            String variable = originalValue.substring(1, l - 1);
            DSYSampleProperties properties = DSYSampleProperties.getSingleInstance();
            String value = properties == null ? null : properties.getString(variable);
            if (value == null)
                throw new IllegalArgumentException("No value for " + originalValue + " in dsysample.properties");
            return value.trim();
        }
        return originalValue;
    }
    /**
     * Returns a new handler on every call. The handler keeps no state of its own.
     */
    public static NodeValueHandler createDefaultNodeValueHandler()
    {
        return new MyNodeValueHandler();
    }
}
