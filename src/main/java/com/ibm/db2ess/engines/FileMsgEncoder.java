package com.ibm.db2ess.engines;

import java.io.IOException;
import java.io.InputStream;

/**
 * Subinterface defined to support encoding of a FILE message.
 */
public interface FileMsgEncoder extends MsgEncoder {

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
    // SUPERCLASS METHODS
    //=================================================================

    // none

    //=================================================================
    // METHODS FOR IMPLEMENTER TO IMPLEMENT
    //=================================================================

    // ---------------------------------------------------------------------------------------
    // NAME:       addFile
    // OVERVIEW:   Add file to the FILE message
    // ---------------------------------------------------------------------------------------
    void addFile(String name,
                 String mimeType, int validationCode, InputStream content) throws IOException;

    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
