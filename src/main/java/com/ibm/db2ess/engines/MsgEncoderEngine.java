package com.ibm.db2ess.engines;

import com.ibm.db2ess.messagestores.MessageStore;

/**
 * Interface to use to get at public methods of the engines. Needed so loading
 * subclasses can be soft-coded since we don't know the name of the derived
 * classes ahead of time.
 */
public interface MsgEncoderEngine {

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

    // ---------------------------------------------------------------------------------------
    // NAME:       setEncoding
    // OVERVIEW:   Encoding
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       setMaxMsgSize
    // OVERVIEW:   Max message size
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       getMaxMsgSize
    // OVERVIEW:   get Max message size
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       setMessageStore
    // OVERVIEW:   set Message Store
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       getStore
    // OVERVIEW:   get Message Store
    // ---------------------------------------------------------------------------------------

    void setEncoding(String encoding);

    /**
     * The size arrives as text. AbsMsgEncoder parses it and throws NumberFormatException on
     * non-numeric input.
     */
    void setMaxMsgSize(String maxMsgSize);

    /**
     * The value is in bytes. AbsMsgEncoder starts at 8192.
     */
    int getMaxMsgSize();

    /**
     * AbsMsgEncoder also reads the session and device ids from the store here, so a null store
     * throws.
     */
    void setMessageStore(MessageStore oStore);

    MessageStore getStore();

    String getEncoding();

    boolean isRefresh();

    void setIsRefresh(boolean isRefresh);

    /**
     * In AbsMsgEncoder this is the id captured from the store during setMessageStore.
     */
    String getSessionId();
    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
