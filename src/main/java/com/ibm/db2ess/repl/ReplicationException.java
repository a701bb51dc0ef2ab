/*
 * Checked exception for replication failures; each construction traces itself when exception
 * tracing is on.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

public class ReplicationException
extends Exception
{
	static public final String copyrightNotice = 
	"Licensed Materials - Property of IBM " +
	"(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
	"US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with " +
	"IBM Corp.";
	

	public ReplicationException()
	{
		// The no-argument form uses a fixed generic message and still traces.
		this("Generic Replication Exception");
	}
	
	public ReplicationException(String iMessage)
	{
		super(iMessage);
		if ( DSYUtilities.tracingException() ){
			DSYUtilities.traceException("ReplicationException", "ReplicationException", this);
		}
	}
}
