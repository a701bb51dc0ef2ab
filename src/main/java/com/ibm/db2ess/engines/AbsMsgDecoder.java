package com.ibm.db2ess.engines;

import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.xml.helpers.DefaultWbxmlHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Abstract class used as the basis for all message decoders. Defines the
 * protected interface that derived classes should support.
 */
public abstract class AbsMsgDecoder extends DefaultWbxmlHandler
        implements MsgDecoder, MsgDecoderEngine {

    //------------
    // members
    //------------
    //******************************************************************
    // This is the message store that needs to be downloaded.
    //******************************************************************
    protected MessageStore[] stores = null;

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
    // NAME:      setMessageStore
    // OVERVIEW:  set Message Store
    /**
     * Specify message store corresponding to decoded message.
     */
    public final void setMessageStore(MessageStore[] iStores) {
        // The array is kept by reference, not copied, so later changes the caller makes to its
        // elements are seen here. The method is final, so subclasses cannot change how the stores
        // are set.
        stores = iStores;
    }

    //=================================================================
    // START: MsgDecoder interface implementation
    //=================================================================

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       startDecoding
    // OVERVIEW:   start decoding
    /**
     * Begin decoding message.
     */
    public abstract void startDecoding() throws IOException, SAXException;

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       setMsgHandler
    // OVERVIEW:   set message handler
    /**
     * Set the message handler for this decoder.
     */
    public abstract void setMsgHandler(MsgHandler mh);

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       endDecoding
    // OVERVIEW:   end decoding
    /**
     * Finish decoding message.
     */
    public abstract void endDecoding() throws IOException, SAXException;
    //=================================================================
    // END: MsgDecoder interface implementation
    //=================================================================
}
