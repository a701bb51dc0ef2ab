/*
 * Callback interface with a single method that receives a DOM node together with its current value
 * string and returns a string value for it.
 */
package com.ibm.mobileservices.xmlscripting;

import org.w3c.dom.Node;

public interface NodeValueHandler
{
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";

    String handleValue( Node node, String currentNodeValue );
}
