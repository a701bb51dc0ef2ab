/*
 * Reports an attempt to create a JdbcMirror that already exists in the database. All behavior
 * comes from DomainSQLException: the stored domain entity, the copied SQL fields and the chained
 * root cause.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Thrown when one attempts to create a new JdbcMirror
 * but such JdbcMirror already exists in the database
 */
public class JdbcMirrorAlreadyExistsException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public JdbcMirrorAlreadyExistsException(String reason, String SQLState, int vendorCode) {
    // Passes the three values through unchanged; no cause is chained and no domain is set.
    super(reason, SQLState, vendorCode);
  }

  public JdbcMirrorAlreadyExistsException(String reason, String SQLState) {
    super(reason, SQLState);
  }

   public JdbcMirrorAlreadyExistsException(String reason) {
    super(reason);
  }
  
  /**
   * Requires a non-null rootCause, whose message, SQLState and error code are copied. rootCause is
   * also linked as the next exception.
   */
  public JdbcMirrorAlreadyExistsException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public JdbcMirrorAlreadyExistsException() {
    super();
  }
}
