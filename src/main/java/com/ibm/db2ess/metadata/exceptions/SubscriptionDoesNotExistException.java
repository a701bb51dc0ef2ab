/*
 * Reports a request for a subscription that does not exist. Each constructor forwards to the
 * matching DomainSQLException constructor with its arguments unchanged.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing subscription entity
 */
public class SubscriptionDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public SubscriptionDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  public SubscriptionDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   /**
    * Only the message is set; SQLState is null, the vendor code is 0 and getDomain() returns null.
    */
   public SubscriptionDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Wraps a catalog SQLException. Its SQL details are copied, it is chained, and aDomain is kept
   * for handlers.
   */
  public SubscriptionDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public SubscriptionDoesNotExistException() {
    super();
  }
}
