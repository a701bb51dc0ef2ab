/*
 * Declares the three calls that send sync errors to the destination: open an error list, add each
 * error as id, type and text strings, and close the list. MsgEncoder extends it, so each message
 * encoder must offer these calls.
 */
package com.ibm.db2ess.engines;

import java.io.IOException;

/**
 * Subinterface defined to support transmission of sync errors to the
 * destination handler.
 */
public interface ErrorEncoder {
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

    void start_ERROR_LIST() throws IOException;

    void end_ERROR_LIST() throws IOException;

    /**
     * All three fields are plain strings; the interface puts no format on id or type.
     */
    void add_ERROR(String id, String type, String text) throws IOException;

    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
