package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * A sibling of ClientAlreadyExistsException and not a subtype of it, so the two are caught
 * separately.
 */
public class ClientDoesNotExistException
  extends DomainSQLException
{
  /**
   * A compile-time constant, inlined into classes that use it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ClientDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ClientDoesNotExistException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // All three values go to DomainSQLException unchanged, and no range check is made.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ClientDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ClientDoesNotExistException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ClientDoesNotExistException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ClientDoesNotExistException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ClientDoesNotExistException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ClientDoesNotExistException(Domain aDomain, SQLException rootCause)
  {
    // aDomain and rootCause are handed on as given, with no null check.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ClientDoesNotExistException</code> with no detail message.
   */  
  public ClientDoesNotExistException() 
  {
    // Declared because the other constructors remove the implicit no-argument constructor.
    super();
  }
}
