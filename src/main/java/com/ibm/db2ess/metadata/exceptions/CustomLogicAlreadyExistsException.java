package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Carries no state beyond DomainSQLException, so callers distinguish it only by type.
 */
public class CustomLogicAlreadyExistsException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so referencing classes hold an inlined copy until they are
   * recompiled.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>CustomLogicAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public CustomLogicAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // The three arguments reach the superclass as given, and vendorCode is not range-checked.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>CustomLogicAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public CustomLogicAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>CustomLogicAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public CustomLogicAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>CustomLogicAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public CustomLogicAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // aDomain and rootCause are forwarded unchanged, with no null check.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>CustomLogicAlreadyExistsException</code> with no detail message.
   */  
  public CustomLogicAlreadyExistsException() 
  {
    // Needed because declaring other constructors removes Java's implicit no-argument constructor.
    super();
  }
}
