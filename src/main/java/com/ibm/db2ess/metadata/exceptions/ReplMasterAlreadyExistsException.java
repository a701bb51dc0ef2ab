/*
 * Reports an attempt to create a ReplMaster that already exists in the database. Each constructor
 * delegates to DomainSQLException, so callers choose between plain message fields and wrapping a
 * catalog SQLException with the entity.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new ReplMaster
 * but such ReplMaster already exists in the database.
 */
public class ReplMasterAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public ReplMasterAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * Sets the reason and SQLState; the vendor code stays 0 and getDomain() returns null.
   */
  public ReplMasterAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public ReplMasterAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * Copies the message, SQLState and error code from rootCause, then chains it. Because those
   * getters run first, rootCause must not be null.
   */
  public ReplMasterAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public ReplMasterAlreadyExistsException() {
    super();
  }
}
