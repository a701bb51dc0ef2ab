package com.ibm.mobileservices.admin.server;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Holds the result of a database operation
 */
public final class DSYDatabaseObject
{
        /**
         * Each constructor fills only one of resultSet, updateCount or metaData and leaves the
         * others at these defaults. An updateCount of 0 can therefore mean either a query or
         * metadata result, or an update that changed no rows.
         */
        private Connection connection = null;
        private ResultSet resultSet = null;
        private int updateCount = 0;
        private DatabaseMetaData metaData = null;
        private Statement statement = null;
        /**
         * True when this object obtained its connection itself, false when the creator passed in a
         * connection it still holds. Read it through getOwnsConnection to decide whether this
         * object or its creator returns the connection.
         */
        private boolean ownsConnection = false;

        public static final String copyrightNotice =
"Licensed Materials -- Property of Acme Software\n" +
"(c) Copyright Acme Software, 2000-2003.\n" +
"All Rights Reserved.\n" +
"US Government Users Restricted Rights -\n" +
"Use, duplication or disclosure restricted by\n" +
"GSA ADP Schedule Contract with Acme Software.";


        /**
         * Constructor
         */
        public DSYDatabaseObject(Connection aConnection, ResultSet aResultSet, Statement aStatement, boolean ownerOfConn)
        {
                connection = aConnection;
                resultSet = aResultSet;
                statement = aStatement;
                ownsConnection = ownerOfConn;
        }

        /**
         * Constructor
         */
        public DSYDatabaseObject(Connection aConnection, int aUpdateCount, Statement aStatement, boolean ownerOfConn)
        {
                connection = aConnection;
                updateCount = aUpdateCount;
                statement = aStatement;
                ownsConnection = ownerOfConn;
        }

        /**
         * Constructor
         */
        public DSYDatabaseObject(Connection aConnection, DatabaseMetaData aMetaData, boolean ownerOfConn)
        {
                // The metadata form takes no statement, so getStatement() stays null for such
                // results.
                connection = aConnection;
                metaData = aMetaData;
                ownsConnection = ownerOfConn;
        }

        /**
         * Construct string representation of object
         */
        @Override
        public String toString()
        {
                // The statement and the ownership flag are not part of this text.
                return getClass().getName() + ": connection=" + getConnection() + "; resultSet=" + getResultSet() + "; updateCount=" + getUpdateCount() + "; metadata=" + getMetaData();
        }

        /**
         * Get the connection
         */
        public Connection getConnection()
        {
                return connection;
        }


   /**
   *  Get the ownsConnection flag to determine if this
   *  object will return a connection, or if it was given
   *  a connection that the creator obtained.
   */
        public boolean getOwnsConnection()
        {
                return ownsConnection;
        }

        /**
         * Set the connection
         */
        public void setConnection(Connection param)
        {
                connection = param;
        }

        /**
         * Get the result set
         */
        public ResultSet getResultSet()
        {
                return resultSet;
        }

        /**
         * Set the result set
         */
        public void setResultSet(ResultSet param)
        {
                resultSet = param;
        }

        /**
         * Get the update count
         */
        public int getUpdateCount()
        {
                return updateCount;
        }

        /**
         * Set the update count
         */
        public void setUpdateCount(int param)
        {
                updateCount = param;
        }

        /**
         * Get the meta data
         */
        public DatabaseMetaData getMetaData()
        {
                return metaData;
        }

        /**
         * Set the meta data
         */
        public void setMetaData(DatabaseMetaData param)
        {
                metaData = param;
        }

        /**
         * Get the statement
         */
        public Statement getStatement()
        {
                return statement;
        }

        /**
         * Set the statement
         */
        public void setStatement(Statement param)
        {
                statement = param;
        }
}
