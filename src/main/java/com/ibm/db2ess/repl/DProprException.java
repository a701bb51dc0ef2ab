/*
 * Defines a ReplicationException subclass whose no-argument constructor supplies a fixed generic
 * message.
 */
package com.ibm.db2ess.repl;

/**
 * <p>Exception raised by the DataPropagator implementation.</p>
 */
public class DProprException extends ReplicationException
{
	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public DProprException()
	{
		// Delegates to the message constructor, so both constructors reach the same superclass
		// constructor.
		this("Generic DataPropagator Exception");
	}


	public DProprException(String iMessage)
	{
		super(iMessage);
	}
}
