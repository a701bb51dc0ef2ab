package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A class to hold database prepared statement.
 */
class StatementHolder {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  String key;
  String statement;
  PreparedStatement prepared;
  Connection conn;
  
  // determines how often the statement was requested
  int popularity = 0;

  /**
   * Sets db connection and statement text.
   * @param aStatement String
   * @param aConn Connection
   */
  StatementHolder(String aStatement, Connection aConn) {
    conn = aConn;
    statement = aStatement;
  }

  /**
   * Creates an instance of statement holder. 
   * @param aKey - the key uniquely defining the statement.
   * @param aStatement - full prepared statement text.
   * @param aConn - database connection.
   */  
  StatementHolder(String aKey, String aStatement, Connection aConn) {
    key = aKey;
    conn = aConn;
    statement = aStatement;
  }

  /**
   * Returns the prepared statement, preparing it on the held connection on first use.
   * 
   * @return PreparedStatement the prepared statement, or null if the connection is closed
   */
  public synchronized PreparedStatement getPreparedStatement() throws SQLException {
    // The closed-connection check runs only before the first prepare. After that, the cached
    // statement is returned without looking at the connection again.
    if (prepared == null) {
      if (conn.isClosed()) {
        if (DSYUtilities.tracingError()) {
          DSYUtilities.traceError("StatementHolder","getPreparedStatement","Error: Control Database Connection is closed. PreparedStatement is not valid.");
        }
        return null;
      }      
      prepared = conn.prepareStatement(statement);
    }
    popularity ++;
    return prepared;
  }

  /**
   * @return boolean true if the statement has already been prepared
   */  
  public boolean hasStatement() {
    return prepared != null;
  }

  /**
   * @return String the statement text
   */  
  public String getStatementText() {
    return statement;
  }
  
  /**
   * Closes the statement
   * @throws SQLException
   */  
  public void close() throws SQLException {
    // Only the statement is closed, never the connection. The prepared statement stays referenced,
    // so hasStatement still returns true after close.
    if (prepared != null && !conn.isClosed()) {
      prepared.close();
    }
  }
  
}//end class
