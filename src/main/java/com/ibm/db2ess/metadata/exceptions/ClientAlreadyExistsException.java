package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Adds nothing to DomainSQLException, so callers recognise this case only by catching this type.
 */
public class ClientAlreadyExistsException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so its text is inlined into the classes that read it and changes need
   * a recompile of those classes.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ClientAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ClientAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Passes all three values to the superclass unchanged, without checking vendorCode.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ClientAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ClientAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ClientAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ClientAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ClientAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ClientAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // Neither argument is checked for null here.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ClientAlreadyExistsException</code> with no detail message.
   */  
  public ClientAlreadyExistsException() 
  {
    // Declared because the other constructors suppress the implicit no-argument constructor.
    super();
  }
}
