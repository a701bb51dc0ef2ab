/*
 * Subclasses ConnectionPool, passing driver, server, credentials and connection limit to it
 * unchanged. It overrides ensureAutoCommit to do nothing and ensureTransactionIsolation to report
 * success.
 */
package com.ibm.mobileservices.adapter.rdb;

import java.sql.Connection;
import java.sql.SQLException;

public class DominoConnectionPool extends ConnectionPool {

   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	//  === Initialization ===

	public DominoConnectionPool(String aJdbcDriver, String aJdbcServer, String aUserid, String aPassword, int maxConn) throws ConnectionPoolException {
		super(aJdbcDriver, aJdbcServer, aUserid, aPassword, maxConn);
	}


	//  === Operation ===

	protected void ensureAutoCommit(Connection iConnection) throws SQLException {

	}

	/**
	 * Always returns true without reading or changing the connection's isolation level.
	 */
	protected boolean ensureTransactionIsolation(Connection iConnection) {
		return true;
	}


}
