/*
 * Reports a request for a group data filter that does not exist. Its constructors map one to one
 * onto DomainSQLException's, so callers choose between plain message fields and wrapping a catalog
 * SQLException together with the entity.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing group data filter entity
 */
public class GroupDataFilterDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public GroupDataFilterDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  public GroupDataFilterDoesNotExistException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   /**
    * Only the reason is set here; SQLState stays null and the vendor code stays 0.
    */
   public GroupDataFilterDoesNotExistException(String reason) {
    super(reason);
  }
  
  /**
   * Takes the message, SQLState and code from rootCause and chains rootCause through
   * setNextException. A null rootCause fails before the domain is stored.
   */
  public GroupDataFilterDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public GroupDataFilterDoesNotExistException() {
    super();
  }
}
