package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * A sibling of CustomLogicAlreadyExistsException, so the two are never caught by the same specific
 * handler.
 */
public class CustomLogicDoesNotExistException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so its text is inlined where it is read.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>CustomLogicDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public CustomLogicDoesNotExistException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Passes reason, SQLState and vendorCode on unchanged, without checks.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>CustomLogicDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public CustomLogicDoesNotExistException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>CustomLogicDoesNotExistException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public CustomLogicDoesNotExistException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>CustomLogicDoesNotExistException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public CustomLogicDoesNotExistException(Domain aDomain, SQLException rootCause)
  {
    // Both arguments go to the superclass as given, and nothing here rejects null.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>CustomLogicDoesNotExistException</code> with no detail message.
   */  
  public CustomLogicDoesNotExistException() 
  {
    // Kept because the other constructors suppress the default no-argument constructor.
    super();
  }
}
