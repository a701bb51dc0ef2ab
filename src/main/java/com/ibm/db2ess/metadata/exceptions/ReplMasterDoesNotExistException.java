/*
 * Reports a request for a ReplMaster that does not exist. The class holds no state;
 * DomainSQLException carries the domain entity and the chained cause.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a nonexisting ReplMaster object
 */
public class ReplMasterDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public ReplMasterDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  public ReplMasterDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   /**
    * Only the reason is set; SQLState remains null.
    */
   public ReplMasterDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Takes the SQL details from rootCause, keeps the original reachable through getNextException(),
   * and stores aDomain for getDomain().
   */
  public ReplMasterDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public ReplMasterDoesNotExistException() {
    super();
  }
}
