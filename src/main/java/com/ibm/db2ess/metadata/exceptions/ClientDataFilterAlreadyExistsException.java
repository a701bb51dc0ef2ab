package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Carries no state of its own, so a handler relies on its type alone; it is unrelated to
 * ClientAlreadyExistsException except through DomainSQLException.
 */
public class ClientDataFilterAlreadyExistsException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so any class that references it holds an inlined copy.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ClientDataFilterAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ClientDataFilterAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // The three arguments reach DomainSQLException as given, with no checks.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ClientDataFilterAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ClientDataFilterAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ClientDataFilterAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ClientDataFilterAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ClientDataFilterAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ClientDataFilterAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // aDomain and rootCause are forwarded unchanged, and null is not rejected here.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ClientDataFilterAlreadyExistsException</code> with no detail message.
   */  
  public ClientDataFilterAlreadyExistsException() 
  {
    // Needed because declaring other constructors removes Java's default no-argument constructor.
    super();
  }
}
