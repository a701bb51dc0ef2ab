/*
 * Reports a request for a JdbcMirror that does not exist. The constructors match
 * DomainSQLException's one for one, so catching DomainSQLException also catches this class.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing JdbcMirror entity
 */
public class JdbcMirrorDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public JdbcMirrorDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * The vendor code defaults to 0 because only the reason and SQLState are given.
   */
  public JdbcMirrorDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public JdbcMirrorDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * The only constructor that records the entity; the catalog error is chained behind this
   * exception.
   */
  public JdbcMirrorDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public JdbcMirrorDoesNotExistException() {
    super();
  }
}
