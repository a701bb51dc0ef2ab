/*
 * Declares the decoding-side callbacks for relational data messages: start/end pairs for the
 * message, database, table and operation, each able to throw SAXException. Unlike RelMsgEncoder it
 * has no row or per-column calls; row data arrives as an RDBResultSet through newResultSet.
 */
package com.ibm.db2ess.engines;

import org.xml.sax.SAXException;

/**
 * Subinterface defined to support decoding of relational data messages.
 */
public interface RelMsgHandler extends MsgHandler {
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

    void start() throws SAXException;

    void end() throws SAXException;

    void startDatabase(String localDb, boolean isSubscribes)
            throws SAXException;

    /**
     * endDatabase here receives the database name again, where RelMsgEncoder.endDatabase takes
     * only the flag.
     */
    void endDatabase(String localDb, boolean isSubscribes)
            throws SAXException;

    void startTable(String table) throws SAXException;

    void endTable(String table) throws SAXException;

    void startOperation(String op, boolean isSubscribes)
            throws SAXException;

    void endOperation(String op, boolean isSubscribes) throws SAXException;

    /**
     * Row data comes as a whole result set, which the handler reads through RDBResultSet's next()
     * and typed getters rather than one callback per value.
     */
    void newResultSet(RDBResultSet rs) throws SAXException;
}
