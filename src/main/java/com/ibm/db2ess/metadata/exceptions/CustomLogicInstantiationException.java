package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Separate from CannotInstantiateCustomLogicClassException: both extend DomainSQLException, but
 * catching one does not catch the other.
 */
public class CustomLogicInstantiationException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so it is inlined into the classes that reference it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>CustomLogicInstantiationException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public CustomLogicInstantiationException(String reason,
                                           String SQLState,
                                           int vendorCode)
  {
    // All three values are forwarded unchanged, with no validation of vendorCode.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>CustomLogicInstantiationException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public CustomLogicInstantiationException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>CustomLogicInstantiationException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public CustomLogicInstantiationException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>CustomLogicInstantiationException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public CustomLogicInstantiationException(Domain aDomain, SQLException rootCause)
  {
    // aDomain and rootCause pass through as given, and null is not checked here.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>CustomLogicInstantiationException</code> with no detail message.
   */  
  public CustomLogicInstantiationException() 
  {
    // Declared because the other constructors suppress Java's implicit no-argument constructor.
    super();
  }
}
