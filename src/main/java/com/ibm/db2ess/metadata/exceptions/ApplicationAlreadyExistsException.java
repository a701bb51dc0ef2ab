package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Carries no state of its own beyond DomainSQLException, so its meaning lies entirely in its type.
 */
public class ApplicationAlreadyExistsException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so classes reading it hold an inlined copy that is refreshed only
   * when they are recompiled.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ApplicationAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ApplicationAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // The three arguments reach the superclass unchanged, and no range is checked on vendorCode.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ApplicationAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ApplicationAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ApplicationAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ApplicationAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ApplicationAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ApplicationAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // aDomain and rootCause are forwarded as given, and this class does no null check.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ApplicationAlreadyExistsException</code> with no detail message.
   */  
  public ApplicationAlreadyExistsException() 
  {
    // Kept because the other constructors suppress the implicit no-argument constructor.
    super();
  }
}
