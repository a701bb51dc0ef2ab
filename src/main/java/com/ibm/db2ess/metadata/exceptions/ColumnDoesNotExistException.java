package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * A sibling of ColumnAlreadyExistsException, so a catch for one does not catch the other.
 */
public class ColumnDoesNotExistException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so it is inlined into any class that reads it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ColumnDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ColumnDoesNotExistException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Forwards the three values unchanged, with no validation here.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ColumnDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ColumnDoesNotExistException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ColumnDoesNotExistException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ColumnDoesNotExistException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ColumnDoesNotExistException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ColumnDoesNotExistException(Domain aDomain, SQLException rootCause)
  {
    // Both arguments are passed through as given, and null is not rejected.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ColumnDoesNotExistException</code> with no detail message.
   */  
  public ColumnDoesNotExistException() 
  {
    // Declared because the other constructors suppress the implicit no-argument constructor.
    super();
  }
}
