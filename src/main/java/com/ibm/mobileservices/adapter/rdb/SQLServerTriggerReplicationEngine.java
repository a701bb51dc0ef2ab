package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLServerTriggerReplicationEngine
extends SybTriggerReplicationEngine
{
	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd."; //$NON-NLS-1$

	/**
	 * lockTableInShareMode
	 * To lock the mirror table content in preparation for the write back process,
	 * we use TABLOCKX lock hint (disables the generation and use of data row locks) and
	 * ensures exclusive access to the data.
	 */
	protected void lockTableInShareMode(Connection iConnection, String iFullTableName)
		throws SQLException
	{
    	Object[] msgArgs = new Object[] { iFullTableName };
	    DSYUtilities.traceEntry(this.getClass().getName(), "lockTableInShareMode", msgArgs); //$NON-NLS-1$
		
		// The lock lasts until the enclosing transaction ends, so it covers the write back only if
		// the connection is not in auto-commit mode.
		Statement lockStmt = iConnection.createStatement();
        String lockString =
	        new StringBuffer().append("SELECT * FROM ") //$NON-NLS-1$
	                          .append(iFullTableName)
	                          .append(" WITH (TABLOCKX)") //$NON-NLS-1$
	                          .toString();
		
		DSYUtilities.traceSQL(this.getClass().getName(), "lockTableInShareMode", null, lockString); //$NON-NLS-1$
        // No rows are read; the query runs only to take the table lock. Closing the statement also
        // closes its result set.
        try {
            lockStmt.executeQuery(lockString);
        } finally {
            lockStmt.close();
        }
        
	    DSYUtilities.traceExit(this.getClass().getName(), "lockTableInShareMode", msgArgs); //$NON-NLS-1$
	}
}
