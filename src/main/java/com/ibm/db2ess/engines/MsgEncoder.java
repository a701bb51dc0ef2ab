/*
 * Forms the common base of the message encoders: start() and end() bound one message, and through
 * ErrorEncoder each encoder also accepts an error list. ConfigMsgEncoder, FileMsgEncoder and
 * RelMsgEncoder extend it with calls for their own message kinds. AbsMsgEncoder implements it and
 * leaves start, end and the error calls abstract for subclasses.
 */
package com.ibm.db2ess.engines;

import java.io.IOException;

/**
 * Subinterface defined to support encoding messages of all types.
 */
public interface MsgEncoder extends ErrorEncoder {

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
    // NAME:       start
    // OVERVIEW:   Start message
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       end
    // OVERVIEW:   Finish message
    // ---------------------------------------------------------------------------------------

    void start() throws IOException;

    /**
     * Declared to throw IOException, so callers must handle a write failure at the close of a
     * message as well as at its start.
     */
    void end() throws IOException;
    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
