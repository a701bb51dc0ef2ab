package com.ibm.mobileservices;

import org.w3c.dom.Document;

/**
 *
 * When there are multiple DOMs to deal with. This object will help to take care
 * of moving the cursor to the next position and get the DOM out.
 *
 */
public interface DomInputIterator {
    public final static String copyrightNotice = "Licensed Materials - Property of Acme (c) Copyright Acme Ltd. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

    public Document getCurrentDom();
    public boolean gotoNextDom();
}
