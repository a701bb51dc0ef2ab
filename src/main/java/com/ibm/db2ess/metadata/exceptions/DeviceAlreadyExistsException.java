package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Adds nothing to DomainSQLException, so only its type tells handlers that this case occurred.
 */
public class DeviceAlreadyExistsException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so its text is inlined into the classes that read it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>DeviceAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public DeviceAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Forwards the three arguments unchanged, without checking vendorCode.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>DeviceAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public DeviceAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>DeviceAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public DeviceAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>DeviceAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public DeviceAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // Both arguments are passed on as given, and this class does no null check.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>DeviceAlreadyExistsException</code> with no detail message.
   */  
  public DeviceAlreadyExistsException() 
  {
    // Needed because the other constructors remove the implicit no-argument constructor.
    super();
  }
}
