package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * A sibling of ApplicationAlreadyExistsException, so a handler for one does not catch the other;
 * catching DomainSQLException catches both.
 */
public class ApplicationDoesNotExistException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so its text is inlined into the classes that reference it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ApplicationDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ApplicationDoesNotExistException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Forwards all three values to DomainSQLException, doing no validation.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ApplicationDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ApplicationDoesNotExistException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ApplicationDoesNotExistException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ApplicationDoesNotExistException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ApplicationDoesNotExistException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ApplicationDoesNotExistException(Domain aDomain, SQLException rootCause)
  {
    // Both arguments pass through unchanged, and null is not rejected here.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ApplicationDoesNotExistException</code> with no detail message.
   */  
  public ApplicationDoesNotExistException() 
  {
    // Must be declared explicitly, since the other constructors remove Java's default no-argument
    // constructor.
    super();
  }
}
