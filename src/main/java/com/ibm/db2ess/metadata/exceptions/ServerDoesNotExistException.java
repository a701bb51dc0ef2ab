/*
 * Reports a request for a server that does not exist. Every constructor delegates to
 * DomainSQLException, so the SQLState and error code match whatever was passed in or copied from
 * the cause.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing server entity
 */
public class ServerDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public ServerDoesNotExistException(String reason, String SQLState, int vendorCode) {
    // Sets the fields as given; no cause is chained.
    super(reason, SQLState, vendorCode);
  }

  public ServerDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public ServerDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Records aDomain and chains rootCause after copying its message, SQLState and error code.
   */
  public ServerDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public ServerDoesNotExistException() {
    super();
  }
}
