/*
 * Reports a request for a table that does not exist. Unlike its siblings, it has no
 * reason-plus-SQLState constructor; its two-String overload builds the message through Messages
 * from a table name and a database name.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.mobileservices.common.Messages;

import java.sql.SQLException;

/**
 * Thrown when one requests a not existing table entity
 */
public class TableDoesNotExistException extends DomainSQLException {
  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructor
   * @see DomainSQLException#DomainSQLException
   */
  public TableDoesNotExistException(String reason, String SQLState, int vendorCode) {
    super(reason, SQLState, vendorCode);
  }

   public TableDoesNotExistException(String reason) {
    super(reason);
  }
   
   /**
    * Every call with two Strings binds here, so the second argument is read as a database name,
    * not a SQLState. The text that Messages.getText produces for DSYG028E, given both names,
    * becomes the reason; SQLState stays null.
    */
   public TableDoesNotExistException(String tableName, String dbName) {
     super(Messages.getText(Messages.DSYG028E, new String[] {tableName,dbName}));
   }
   
  /**
   * The only constructor that records the domain, and the only one that chains a cause.
   */
  public TableDoesNotExistException(Domain aDomain, SQLException rootCause) {
    super(aDomain, rootCause);
  }

  public TableDoesNotExistException() {
    super();
  }
}
