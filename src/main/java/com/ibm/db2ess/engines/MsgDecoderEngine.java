package com.ibm.db2ess.engines;

import com.ibm.db2ess.messagestores.MessageStore;

/**
 * Interface to use to get at public methods of the engines. Needed so loading
 * subclasses can be soft-coded since we don't know the name of the derived
 * classes ahead of time.
 */
public interface MsgDecoderEngine {

    //------------
    // constants
    //------------
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";

    /**
     * This takes an array of stores, unlike MsgEncoderEngine, which takes a single store.
     * AbsMsgDecoder keeps the array as given.
     */
    void setMessageStore(MessageStore[] stores);

    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
