package com.ibm.mobileservices.adapter.rdb;

/**
 * Every instance carries a message, because the no-argument constructor is private.
 */
public class StagingException
extends Exception
{
	// Static constants
	// ----------------------------------------
	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$
	
	// Prevent "public" use:
	private StagingException()
	{
	}

	/** 
	 * public constructor
	 *
	 * @param  iMessage the exception message
	 *
	 */
	public StagingException
		(String iMessage) 
	{
		super(iMessage);
		return;
	}
}
