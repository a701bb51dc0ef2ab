/*
 * Reports a request for a JdbcMaster that does not exist. Like its siblings, it delegates every
 * constructor to DomainSQLException and adds nothing else.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing JdbcMaster entity
 */
public class JdbcMasterDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public JdbcMasterDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  public JdbcMasterDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   /**
    * Message only: SQLState is null, the vendor code is 0 and there is no domain.
    */
   public JdbcMasterDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Keeps aDomain for getDomain() and chains rootCause after copying its message, SQLState and
   * error code.
   */
  public JdbcMasterDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public JdbcMasterDoesNotExistException() {
    super();
  }
}
