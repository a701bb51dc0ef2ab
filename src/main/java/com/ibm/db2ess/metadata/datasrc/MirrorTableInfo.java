package com.ibm.db2ess.metadata.datasrc;

/**
 * MirrorTableInfo keeps information about a table in the mirror database.
 */

public class MirrorTableInfo extends RDbTableInfo {

    /**
     * This class adds no state or behaviour to RDbTableInfo beyond its type.
     */
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use,"
            + " duplication or disclosure restricted by GSA ADP Schedule Contract"
            + " with IBM Corp.";
}
