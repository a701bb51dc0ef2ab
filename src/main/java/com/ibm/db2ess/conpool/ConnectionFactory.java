package com.ibm.db2ess.conpool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>Description: Wrapper of something that can obtain a database connection for internal
 * sync engine use.</p>
 */


public interface ConnectionFactory
{
	/**
	 * Fields declared in an interface are implicitly public, static and final, so every
	 * implementing class exposes this notice as a constant. Connections obtained through
	 * getConnection or getConnections are meant to be handed back through release.
	 */
	public final static String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";	

	/**
	 * Get a connection.
	 * 
	 * @return connection
	 * @throws SQLException ex
	 */
	public abstract Connection getConnection() throws SQLException;

	/**
	 * Get a collection of connections.
	 * 
	 * @param num_connections number of connections requested
	 * @return array of connections
	 * @throws SQLException
	 */
	public abstract Connection[] getConnections(int num_connections) throws SQLException;

	/**
	 * Swaps a closed/bad connection with a fresh one.
	 * 
	 * @param con
	 * @throws SQLException
	 */
	public Connection swapConnection(Connection con) throws SQLException;
	
	/**
	 * Checks if the provided connection is valid.
	 * 
	 * @param con
	 * @throws SQLException
	 */
	public abstract void checkConnection(Connection con) throws SQLException;
	
	/**
	 * <p>Releases the given connection.</p>
	 * @param con connection to be released
	 */
	public abstract void release(Connection con);
}
