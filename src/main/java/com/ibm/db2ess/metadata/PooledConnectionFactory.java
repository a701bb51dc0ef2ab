package com.ibm.db2ess.metadata;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connection factory that delegates to the pooled connections
 * of the DSYDatabase singleton.
 */
class PooledConnectionFactory implements ConnectionFactory {
	public static final String copyrightNotice = com.ibm.db2ess.metadata.MetaConstants.COPYRIGHTNOTICE;
    /**
     * Returns the default database connection
     *
     * @return the default database connection
     *
     * @exception SQLException if a database specific error occurs
     *
     */
    public Connection getConnection() throws SQLException {
        // Each call looks up the DSYDatabase singleton, so this class keeps no state of its own
        // and any number of instances behave alike.
        return DSYDatabase.getSingleInstance().getConnection();
    }
    public Connection[] getConnections(int num) throws SQLException {
    	return DSYDatabase.getSingleInstance().getConnections(num);
    }
    
    public Connection swapConnection(Connection oldConn) throws SQLException {
    	return DSYDatabase.getSingleInstance().swapConnection(oldConn);
    }
    
    public void checkConnection(Connection conn) throws SQLException {
    	DSYDatabase.getSingleInstance().checkConnection(conn);
    }


   /**
     * Releases a database connection that was previously retrieved using
     * the "getConnection" method of this class back to DSYDatabase.
     *
     * @see #getConnection
     *
     * @param conn Connection retrieved using the "getConnection" method
     *             of this class.
     */
    public void release(Connection conn) {
        // Pass only connections that came from this factory; they go back to the same DSYDatabase
        // singleton that handed them out.
        DSYDatabase.getSingleInstance().releaseConnection(conn);
    }
}
