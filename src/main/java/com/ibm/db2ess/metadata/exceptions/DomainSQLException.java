package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * DomainSQLException is the parent of all domain exceptions dealing with entities in the meta-data domain.
 */
public class DomainSQLException extends SQLException {
  /**
   * Domain entity that caused the task to fail
   */
  Domain domain_;
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor taking the domain, and the embedded SQLException from the catalog subsystem.
   * The root cause is chained as the next exception of this SQLException.
   * @param aDomain The domain entity involved in the failure
   * @param rootCause The SQLException that was thrown by the catalog subsystem
   */
  public DomainSQLException(Domain aDomain, SQLException rootCause) {
    // A null rootCause throws NullPointerException here, before the domain is stored. Copying its
    // state and code lets callers test getSQLState and getErrorCode on this exception directly.
    super(rootCause.getMessage(), rootCause.getSQLState(), rootCause.getErrorCode());
    domain_ = aDomain;
    // Callers walking getNextException reach rootCause and then whatever rootCause already chains.
    setNextException(rootCause);
  }

  /**
   * Used by derived clasess
   * @see java.sql.SQLException#SQLException
   */
  public DomainSQLException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * Used by derived clasess
   * @see java.sql.SQLException#SQLException
   */
  public DomainSQLException(String reason, String SQLState) {
    super(reason, SQLState);
  }
/**
   * Used by derived clasess to throw their own exception and message
   */
  public DomainSQLException(String reason) {
    super(reason);
  }
    
  public DomainSQLException() {
    super();
  }

  /**
   * Provide access to the specific entity on which the application requested a task to be carried out.
   * @return The domain entity requested by the application
   */
  public Domain getDomain() {
    // Null for every constructor except the one taking a Domain, and also when that one was given
    // a null domain.
    return domain_;
  }
}
