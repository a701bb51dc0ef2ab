/*
 * A ReplicationStrategy built on a given ReplicationTableMgr; it adds no behaviour of its own
 * beyond tracing its construction.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

/**
 * TriggerReplicationStrategy 
 */

public class TriggerReplicationStrategy extends ReplicationStrategy {

    public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

	/**
	 * Construct a TriggerReplicationStrategy.
	 * @param iTableMgr the ReplicationTableMgr to use with this strategy
	 */
	public TriggerReplicationStrategy(ReplicationTableMgr iTableMgr) {
		super(iTableMgr);
	    // The trace runs only after super returns, so nothing is traced if the superclass
	    // constructor throws.
	    if (DSYUtilities.tracingConstructor()) {
	      DSYUtilities.traceConstructor("TriggerReplicationStrategy", new Object [] {iTableMgr});
	    }
	}
}
