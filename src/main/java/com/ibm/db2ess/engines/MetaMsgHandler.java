package com.ibm.db2ess.engines;

import org.xml.sax.SAXException;

/**
 * Subinterface defined to support decoding of meta messages such as CONFIG
 * and FILE messages.
 */
public interface MetaMsgHandler extends MsgHandler {

    //------------
    // constants
    //------------
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";

    //=================================================================
    // METHODS FOR IMPLEMENTER TO IMPLEMENT
    //=================================================================

    void startMessage(MsgHeader msgHeader) throws SAXException;

    /**
     * startSynchronize and startRefresh are separate callbacks, so the handler learns which kind
     * of message is being decoded. Failures are reported as SAXException.
     */
    void startSynchronize() throws SAXException;

    void startRefresh() throws SAXException;

    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
