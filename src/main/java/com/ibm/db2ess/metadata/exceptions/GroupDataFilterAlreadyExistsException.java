package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new group data filter
 * but the group data filter already exists in the database
 */
public class GroupDataFilterAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public GroupDataFilterAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * This form sets no vendor code, so it is 0.
   */
  public GroupDataFilterAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public GroupDataFilterAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * Takes message, SQLState and error code from rootCause, which must be non-null, and chains it
   * with setNextException. aDomain is then available from getDomain.
   */
  public GroupDataFilterAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public GroupDataFilterAlreadyExistsException() {
    super();
  }
}
