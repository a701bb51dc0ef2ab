/*
 * Reports an attempt to create a group that already exists. The class adds no fields or behavior
 * and relies on DomainSQLException for the domain entity and the chained SQLException.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new group
 * but the group already exists in the database
 */
public class GroupAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public GroupAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * Sets the reason and SQLState but leaves the vendor code at 0. No domain is recorded, so
   * getDomain() returns null.
   */
  public GroupAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public GroupAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * This is the only overload that records a domain; the other constructors leave getDomain()
   * returning null.
   */
  public GroupAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public GroupAlreadyExistsException() {
    super();
  }
}
