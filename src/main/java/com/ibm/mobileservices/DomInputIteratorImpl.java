package com.ibm.mobileservices;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 *
 * When there are multiple DOMs to deal with. This object will help to take care
 * of moving the cursor to the next position and get the DOM out.
 *
 */
public class DomInputIteratorImpl implements DomInputIterator {
    private Vector domVect_;
    private int cursor_ = -1;

    public final static String copyrightNotice = "Licensed Materials - Property of Acme (c) Copyright Acme Ltd. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

    public DomInputIteratorImpl(Vector domVect) {
        domVect_ = domVect;
        cursor_ = -1;
    }

    public Document getCurrentDom() {
        return (Document)domVect_.elementAt(cursor_);
    }
    
    public boolean gotoNextDom() {
        boolean result = false;
        
        if (cursor_ < domVect_.size()-1) {
            cursor_++;
            result = true;
        }
        
        return result;
    }
}
