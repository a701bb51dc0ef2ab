/*
 * Checked exception that, whenever it is built, logs its message under Messages.DSYD006E through
 * the DSYDatabase instance and writes itself to the trace.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TraceMgr;

public class SessionMonitorException
extends Exception
{
	
	// Static constants
	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$
	
	/**
	 * Delegates to the message constructor, which already logs and traces the generic message; the
	 * trace call after it traces the same exception a second time.
	 */
	public SessionMonitorException()
	{
		this("Generic Session Monitor Exception"); //$NON-NLS-1$
		TraceMgr.getInstance().trace(this);
		return;
	}
	
	public SessionMonitorException(String iMessage)
	{
		super(iMessage);
		String msgArgs[] = new String[1];
		msgArgs[0] = iMessage;
		DSYDatabase.getSingleInstance().log(Messages.DSYD006E, msgArgs);
		TraceMgr.getInstance().trace(this);
		return;
	}
}
