package com.ibm.db2ess.engines;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Interface which all decoders (of any type) should support. Note there are 2
 * interfaces a decoder must support, one for the engine itself, and another for
 * the message handler within that engine.
 */
public interface MsgDecoder {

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

    void startDecoding() throws IOException, SAXException;

    /**
     * The parameter has the base MsgHandler type. An implementation that needs the methods of a
     * subinterface such as RelMsgHandler or ConfigMsgHandler must check the type and cast.
     */
    void setMsgHandler(MsgHandler mh);

    /**
     * Both read failures (IOException) and parse failures (SAXException) can surface here.
     */
    void endDecoding() throws IOException, SAXException;

    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
