/*
 * Reports an attempt to create a ReplMirror that already exists in the database. All five
 * constructors forward to DomainSQLException without changing their arguments.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new ReplMirror
 * but such ReplMirror already exists in the database
 */
public class ReplMirrorAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public ReplMirrorAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

  /**
   * No vendor code is supplied, so it is 0; no domain is recorded.
   */
  public ReplMirrorAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public ReplMirrorAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * This is the only form that keeps the entity. The cause's message, SQLState and error code are
   * copied, so a null rootCause throws before anything is stored.
   */
  public ReplMirrorAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public ReplMirrorAlreadyExistsException() {
    super();
  }
}
