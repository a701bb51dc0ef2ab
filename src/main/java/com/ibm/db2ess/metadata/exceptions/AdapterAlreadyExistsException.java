package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Adds no fields or behaviour to DomainSQLException, so callers can tell this case apart only by
 * catching this type.
 */
public class AdapterAlreadyExistsException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so classes that read it get the text inlined and must be recompiled
   * if it changes.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>AdapterAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public AdapterAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // All three values go to the superclass unchanged, and vendorCode is not range-checked here.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>AdapterAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public AdapterAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>AdapterAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public AdapterAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>AdapterAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public AdapterAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // Both arguments are passed through as given, with no null check in this class.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>AdapterAlreadyExistsException</code> with no detail message.
   */  
  public AdapterAlreadyExistsException() 
  {
    // Declared because the other constructors suppress Java's implicit no-argument constructor,
    // which would otherwise not exist.
    super();
  }
}
