/*
 * Signals that a requested device does not exist. Every constructor passes its arguments unchanged
 * to DomainSQLException, which supplies the message, SQLState, vendor code and optional chained
 * cause.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one tries to obtain a non-existing device
 */
public class DeviceDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public DeviceDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  public DeviceDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public DeviceDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * The cause's message, SQLState and error code become this exception's own, and the cause is
   * linked as the next exception. rootCause must not be null, because its getters are called at
   * once.
   */
  public DeviceDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  /**
   * Without arguments, reason and SQLState are null and no domain is recorded.
   */
  public DeviceDoesNotExistException() {
    super();
  }
}
