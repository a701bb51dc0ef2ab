/*
 * Specializes DSYDatabase so that its connection pool opens connections with a cursor hold
 * attribute set to false in the JDBC server URL, and reports itself as DB2/400 through isDB2400.
 * The driver, user id, password and pool size come unchanged from the base class getters; only the
 * URL is adjusted, and only inside createConnectionPool.
 */
package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.common.DSYUtilities;

public class DSYAS400Database extends DSYDatabase
{
        private static final String CLOSE_CURSOR_ON_COMMIT_ATTR = "cursor hold=";
        private static final String CLOSE_CURSOR_ON_COMMIT_VALUE = "false";  // "false" =>  close cursors on commit

        public static final String copyrightNotice =
        "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

        public DSYAS400Database(String aJdbcServer, String aJdbcDriver, String aUserid, String aPassword, boolean cache)
        {
                super(aJdbcServer, aJdbcDriver, aUserid, aPassword, cache);
        }

        protected ConnectionPool createConnectionPool() throws ConnectionPoolException
        {

                if(DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("DSYAS400Database","createConnectionPool","server="+ getJdbcServer() + "; driver="+ getJdbcDriver() + "; userid="+ getUserid());

                // Add the cursor hold attribute to the JDBC server URL
                // unless it is already present.

                String lJdbcServer = getJdbcServer();
                int index = lJdbcServer.lastIndexOf( ";" );
                if ( index < 0 )
                {
                        lJdbcServer = lJdbcServer + ";" + CLOSE_CURSOR_ON_COMMIT_ATTR +
                                      CLOSE_CURSOR_ON_COMMIT_VALUE;
                }
                else
                {
                        // The search is case-sensitive, so a URL already holding "cursor hold="
                        // keeps its own value, whether true or false.
                        index = lJdbcServer.indexOf( CLOSE_CURSOR_ON_COMMIT_ATTR );
                        if ( index <= 0 )
                        {
                                lJdbcServer = lJdbcServer + ";" + CLOSE_CURSOR_ON_COMMIT_ATTR +
                                              CLOSE_CURSOR_ON_COMMIT_VALUE;
                        }
                }
                // The pool gets the amended URL, while getJdbcServer still returns the URL as it
                // was configured.
                return new ConnectionPool(getJdbcDriver(), lJdbcServer, getUserid(), getPassword(), getMaxConnections());
        }

        public boolean isDB2400()
        {
          // Holds for every instance of this class, whatever URL or driver it was given.
          return true;
        }

}
