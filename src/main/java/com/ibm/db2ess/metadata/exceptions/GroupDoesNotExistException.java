/*
 * Reports a request for a group that does not exist. Each constructor delegates to the matching
 * DomainSQLException constructor, so a caller that has the group can attach it for getDomain().
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing group entity
 */
public class GroupDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public GroupDoesNotExistException(String reason, String SQLState, int vendorCode) {
    // Keeps all three values as given; no domain is recorded.
    super(reason, SQLState, vendorCode);
  }

  public GroupDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public GroupDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Wraps the catalog error. Its SQLState and error code are copied, and the original stays
   * reachable through getNextException().
   */
  public GroupDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public GroupDoesNotExistException() {
    super();
  }
}
