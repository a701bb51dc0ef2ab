/*
 * Declares the calls that put a CONFIG message's parts into an encoder: a subscription set, its
 * relational, file and custom subscriptions, and its tables and files. Each part arrives as a raw
 * Map whose keys the interface does not fix. Each call may throw IOException.
 */
package com.ibm.db2ess.engines;

import java.io.IOException;
import java.util.Map;

/**
 * Subinterface defined to support encoding of a CONFIG message.
 */
public interface ConfigMsgEncoder extends MsgEncoder {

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
    // START: ConfigMsgEncoder interface implementation
    //=================================================================

    void addSubscriptionSet(Map subscriptionSet) throws IOException;

    /**
     * Takes a relational subscription as a Map; which keys it holds is whatever the implementing
     * encoder reads.
     */
    void addRelSubscription(Map subscription) throws IOException;

    void addFileSubscription(Map subscription) throws IOException;

    /**
     * Custom subscriptions use the same Map form as relational and file ones, with no distinct
     * type.
     */
    void addCustomSubscription(Map subscription) throws IOException;

    void addTable(Map table) throws IOException;

    /**
     * Takes a Map describing the file, unlike FileMsgEncoder.addFile, which takes a name, MIME
     * type, validation code and content stream.
     */
    void addFile(Map file) throws IOException;
    //=================================================================
    // END: ConfigMsgEncoder interface implementation
    //=================================================================
}
