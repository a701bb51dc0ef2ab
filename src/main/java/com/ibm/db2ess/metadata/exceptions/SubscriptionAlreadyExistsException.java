/*
 * Reports an attempt to create a subscription that already exists in the database.
 * DomainSQLException supplies everything: the stored domain entity, the SQL fields copied from a
 * wrapped cause, and the chaining.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new subscription
 * but such subscription already exists in the database
 */
public class SubscriptionAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public SubscriptionAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * With only a reason and SQLState, the vendor code defaults to 0 and no entity is attached.
   */
  public SubscriptionAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public SubscriptionAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * The cause's message, SQLState and error code become this exception's own, and the cause stays
   * reachable through getNextException(). rootCause must be non-null, since it is read before
   * aDomain is stored.
   */
  public SubscriptionAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public SubscriptionAlreadyExistsException() {
    super();
  }
}
