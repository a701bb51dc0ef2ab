package com.ibm.db2ess.engines;

import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.utils.MiscUtils;

import java.io.IOException;

/**
 * Abstract class used as the basis for all message encoders. Defines the
 * protected interface that derived classes should support.
 */
public abstract class AbsMsgEncoder implements MsgEncoderEngine, MsgEncoder {

    //------------
    // members
    //------------
    //******************************************************************
    // message store being downloaded.
    //******************************************************************
    private MessageStore store = null;
    //******************************************************************
    // the maximum message size.
    //******************************************************************
    protected int maxMsgSize = 8192;
    //******************************************************************
    // the device's id.
    //******************************************************************
    private String devId = null;
    //******************************************************************
    // the encoding to be used for the message.
    //******************************************************************
    private int mibEnum = 0;
    /**
     * mibEnum is derived from this string and only updated in setEncoding. A subclass that assigns
     * encoding directly leaves the two out of step.
     */
    protected String encoding = null;

    //******************************************************************
    // the session's id.
    //******************************************************************
    private String session = null;
    //******************************************************************
    // flag to indicate it is a refresh message.
    //******************************************************************
    private boolean isRefresh = false;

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
    // ACCESSORS RELATED METHODS
    //=================================================================

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      setEncoding
    // OVERVIEW:  set Encoding method.
    /**
     * Specify the message's encoding type.
     */
    public void setEncoding(String encoding) {
        // Both fields change together. A null encoding is stored as is and also handed to
        // MiscUtils.getMibEnum.
        this.encoding = encoding;
        // This is recomputed on every call, so mibEnum follows the most recent encoding string.
        mibEnum = MiscUtils.getMibEnum(encoding);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      setMaxMsgSize
    // OVERVIEW:  set max message size method.
    /**
     * Specify the maximum number of bytes per message packet.
     */
    public void setMaxMsgSize(String maxMsgSize) {
        // Integer.parseInt throws NumberFormatException on null, empty, non-numeric or
        // out-of-int-range text, and the old value is then kept. Negative and zero values are
        // accepted. Until this is called the size stays 8192.
        this.maxMsgSize = Integer.parseInt(maxMsgSize);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      setMessageStore
    // OVERVIEW:  set Message Store
    /**
     * Specify message store corresponding to encoded message.
     */
    public void setMessageStore(MessageStore oStore) {
        // store is assigned before oStore is used. A null oStore therefore leaves store null but
        // keeps the previous session and devId, and then throws NullPointerException.
        store = oStore;
        // The session id is read once here. If the store's id changes later, getSessionId still
        // returns this value.
        session = oStore.getSessionId();
        devId = oStore.getDeviceId();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      getEncoding
    // OVERVIEW:  get Encoding method
    /**
     * Returns the message's encoding type as a string.
     */
    public String getEncoding() {
        // This is the string given to setEncoding, or null if it was never called.
        return encoding;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      getSessionId
    // OVERVIEW:  get Session id
    /**
     * Returns the sessions unique ID.
     */
    public String getSessionId() {
        // Null until setMessageStore has been called.
        return session;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      getStore
    // OVERVIEW:  get Message store representing the data being encoded here.
    /**
     * Returns the message store being used to extract the device's data from.
     */
    public MessageStore getStore() {
        return store;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:      isRefresh
    // OVERVIEW:  Is refresh true or false
    /**
     * Returns an indication as to whether a session's data should be refreshed
     * or not.
     */
    public boolean isRefresh() {
        // False unless setIsRefresh(true) was called.
        return isRefresh;
    }

    //=================================================================
    // START: MsgEncoderEngine interface implementation
    //=================================================================

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       setIsRefresh
    // OVERVIEW:   whether this is a refresh message.
    /**
     * Set whether this session represents a refresh of data, or an update.
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       getMaxMsgSize
    // OVERVIEW:   get maximum message size.
    /**
     * Returns the maximum size in bytes of this message.
     */
    public int getMaxMsgSize() {
        // 8192 bytes unless setMaxMsgSize changed it.
        return maxMsgSize;
    }

    //=================================================================
    // END: MsgEncoderEngine interface implementation
    //=================================================================

    //=================================================================
    // START: ErrorEncoder interface implementation
    //=================================================================

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       start_ERROR_LIST
    // OVERVIEW:   start error list
    /**
     * Called by subclasses when decoder detects we're at start of a new
     * ERROR_LIST wbxml token.
     */
    public abstract void start_ERROR_LIST() throws IOException;

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       end_ERROR_LIST
    // OVERVIEW:   end error list
    /**
     * Called by subclasses when decoder detects we're at end of an ERROR_LIST
     * wbxml token.
     */
    public abstract void end_ERROR_LIST() throws IOException;

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       add_ERROR
    // OVERVIEW:   add error
    /**
     * Send the sync error information to this handler.
     */
    public abstract void add_ERROR(String id, String type, String text) throws IOException;
    //=================================================================
    // END: ErrorEncoder interface implementation
    //=================================================================

    //=================================================================
    // START: MsgEncoder interface implementation
    //=================================================================

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       start
    // OVERVIEW:   start
    /**
     * Begin encoding this message.
     */
    public abstract void start() throws IOException;

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       end
    // OVERVIEW:   end
    /**
     * Finish encoding this message.
     */
    public abstract void end() throws IOException;
    //=================================================================
    // END: MsgEncoder interface implementation
    //=================================================================
}
