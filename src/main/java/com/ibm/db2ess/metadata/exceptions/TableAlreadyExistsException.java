/*
 * Reports an attempt to create a table that already exists in the database. The constructors
 * forward to DomainSQLException, and only the Domain-and-SQLException form attaches an entity and
 * a chained cause.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new table
 * but such table already exists in the database
 */
public class TableAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public TableAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * Sets the reason and SQLState with vendor code 0; no domain is recorded.
   */
  public TableAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public TableAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * Copies the message, SQLState and error code from rootCause and links it as the next exception.
   * A null rootCause throws immediately.
   */
  public TableAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public TableAlreadyExistsException() {
    super();
  }
}
