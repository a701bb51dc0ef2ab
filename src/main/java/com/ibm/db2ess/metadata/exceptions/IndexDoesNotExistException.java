/*
 * Reports a request for an index that does not exist. The class has no state of its own; the
 * domain entity and the chained cause live in DomainSQLException.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing index entity
 */
public class IndexDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public IndexDoesNotExistException(String reason, String SQLState, int vendorCode) {
    // The fields are set straight from the arguments; getDomain() returns null afterwards.
    super(reason, SQLState, vendorCode);
  }

  public IndexDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public IndexDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Wraps the catalog SQLException. Its message, SQLState and error code are copied and the
   * original is chained as the next exception.
   */
  public IndexDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public IndexDoesNotExistException() {
    super();
  }
}
