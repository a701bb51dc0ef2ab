/*
 * Reports an attempt to define an index that is already defined. The class only forwards
 * constructor arguments to DomainSQLException, which holds the failing entity and any chained
 * SQLException.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to define the 
 * same index twice
 */
public class IndexAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public IndexAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * The vendor code defaults to 0 in this two-argument form, so handlers that test error codes see
   * 0.
   */
  public IndexAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public IndexAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * rootCause must be non-null, because its message, SQLState and error code are read while the
   * superclass is built.
   */
  public IndexAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public IndexAlreadyExistsException() {
    super();
  }
}
