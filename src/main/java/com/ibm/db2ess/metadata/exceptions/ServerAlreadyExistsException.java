/*
 * Reports an attempt to create a server that already exists in the database. The class adds
 * nothing beyond its constructors, each of which hands its arguments to DomainSQLException.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new server
 * but the server already exists in the database
 */
public class ServerAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public ServerAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * The vendor code stays 0 in this form, and getDomain() returns null.
   */
  public ServerAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public ServerAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * rootCause supplies the message, SQLState and error code, and is chained as the next exception;
   * it must not be null.
   */
  public ServerAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public ServerAlreadyExistsException() {
    super();
  }
}
