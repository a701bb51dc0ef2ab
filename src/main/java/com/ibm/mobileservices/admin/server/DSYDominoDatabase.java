/*
 * Specializes DSYDatabase so that its connection pool is a DominoConnectionPool, built from the
 * base class's driver, server URL, user id, password and maximum connection count.
 */
package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.adapter.rdb.DominoConnectionPool;

public class DSYDominoDatabase extends DSYDatabase
{
        public static final String copyrightNotice =
        "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

        public DSYDominoDatabase(String aJdbcServer, String aJdbcDriver, String aUserid, String aPassword, boolean cache)
        {
                super(aJdbcServer, aJdbcDriver, aUserid, aPassword, cache);
        }

        protected ConnectionPool createConnectionPool() throws ConnectionPoolException
        {
                // The server URL is passed as configured, with no cursor hold attribute added as
                // the AS400 variant does.
                return new DominoConnectionPool(getJdbcDriver(), getJdbcServer(), getUserid(), getPassword(), getMaxConnections());
        }
}
