package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * A sibling of AdapterAlreadyExistsException rather than a subtype of it, so catching one never
 * catches the other.
 */
public class AdapterDoesNotExistException
  extends DomainSQLException
{
  /**
   * A compile-time constant, so its text is inlined into any class that reads it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>AdapterDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public AdapterDoesNotExistException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Passes reason, SQLState and vendorCode straight to DomainSQLException, with no checks.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>AdapterDoesNotExistException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public AdapterDoesNotExistException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>AdapterDoesNotExistException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public AdapterDoesNotExistException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>AdapterDoesNotExistException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public AdapterDoesNotExistException(Domain aDomain, SQLException rootCause)
  {
    // Neither aDomain nor rootCause is checked for null here, and both go to the superclass as
    // given.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>AdapterDoesNotExistException</code> with no detail message.
   */  
  public AdapterDoesNotExistException() 
  {
    // Needed explicitly, because declaring other constructors removes Java's implicit no-argument
    // constructor.
    super();
  }
}
