/*
 * Staging sync event that adds no state or behaviour to SyncEvent. It exists as a separate type so
 * MemoryEventMonitor.FILTER_STAG can pick it out with isInstance. Because it is a subclass,
 * FILTER_SYNC matches it as well.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.engines.SyncSession;
import com.ibm.mobileservices.admin.server.events.SyncServerEvent;

/**
 * A sync event for staging.
 */
public class StagingSyncEvent extends SyncEvent
{
	//------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//------------------------------------------------------------------------------------------------------------

	// Fields	 
	// ---------------------------------------------------------------------------------------
	public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US "
    + "Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------

	// Public Operations
	// ---------------------------------------------------------------------------------------
	public StagingSyncEvent(int taskType, SyncServerEvent depends, SyncSession sess, String serviceID)
	{
		// All four arguments go unchanged to the SyncEvent constructor.
		super(taskType, depends, sess, serviceID);
	}

}
