/*
 * Reports a request for a ReplMirror that does not exist. The class delegates to
 * DomainSQLException, which holds the entity and chains any wrapped SQLException.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a nonexisting ReplMirror object
 */
public class ReplMirrorDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public ReplMirrorDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  public ReplMirrorDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   /**
    * Message only: SQLState is null and the vendor code is 0.
    */
   public ReplMirrorDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Wraps the catalog error, copying its SQLState and code, and records aDomain so a handler can
   * see which mirror failed.
   */
  public ReplMirrorDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public ReplMirrorDoesNotExistException() {
    super();
  }
}
