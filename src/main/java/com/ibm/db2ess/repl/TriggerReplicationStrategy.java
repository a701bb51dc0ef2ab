/*
 * Adds no behaviour to ReplicationStrategy: it passes the table manager to the superclass and
 * traces construction when tracing is enabled.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

public class TriggerReplicationStrategy extends ReplicationStrategy {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  "
                                               + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
                                               + "Contract with Example Vendor Inc."; //$NON-NLS-1$

    public TriggerReplicationStrategy(ReplicationTableMgr iTableMgr) {
        super(iTableMgr);
        // The trace check runs only after the superclass constructor has finished with iTableMgr.
        if (DSYUtilities.tracingConstructor())
            DSYUtilities
                    .traceConstructor("TriggerReplicationStrategy", new Object[] { iTableMgr }); //$NON-NLS-1$
    }
}
