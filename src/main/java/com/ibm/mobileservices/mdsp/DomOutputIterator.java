package com.ibm.mobileservices.mdsp;

import org.w3c.dom.Document;

/*******************************************************
 * interface to tackle stream like search on result doms
 ********************************************************/
public interface DomOutputIterator
{
    /**
     * Interface fields are implicitly static and final, so every implementing class inherits this
     * notice.
     */
    public final static  String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
    /** 
     * add a Dom whose depth is known
     */
    public void addDom(Document doc, int depth, boolean readOnly);
}
