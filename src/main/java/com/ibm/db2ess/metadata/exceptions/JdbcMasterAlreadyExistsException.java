/*
 * Reports an attempt to create a JdbcMaster that already exists in the database. The five
 * constructors forward to DomainSQLException, so only the one taking a Domain and an SQLException
 * attaches an entity and a chained cause.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new JdbcMaster
 * but such JdbcMaster already exists in the database
 */
public class JdbcMasterAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public JdbcMasterAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * Reason and SQLState are set, and the vendor code stays 0.
   */
  public JdbcMasterAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public JdbcMasterAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * The cause's message, SQLState and code become this exception's own, and the cause is then
   * reachable through getNextException(). A null rootCause throws before aDomain is stored.
   */
  public JdbcMasterAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public JdbcMasterAlreadyExistsException() {
    super();
  }
}
