package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.Domain;

import java.sql.SQLException;

/**
 * Adds no fields or logic, so its meaning comes only from its type when caught.
 */
public class ColumnAlreadyExistsException
  extends DomainSQLException
{

  /**
   * A compile-time constant, so its text is inlined into the classes that reference it.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * Constructs a <code>ColumnAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   * @param vendorCode this is a database vendor specific exception code
   */
  public ColumnAlreadyExistsException(String reason,
                                      String SQLState,
                                      int vendorCode)
  {
    // Passes its arguments to the superclass unchanged, and vendorCode is not checked.
    super(reason, SQLState, vendorCode);
  }

  /**
   * Constructs a <code>ColumnAlreadyExistsException</code> with the specified
   * detail message (which is the reason) and the specified
   * SQLState.
   *
   * @param reason a description of the exception
   * @param SQLState an X/Open code describing the exception
   */
  public ColumnAlreadyExistsException(String reason, String SQLState)
  {
    super(reason, SQLState);
  }

  /**
   * Constructs a <code>ColumnAlreadyExistsException</code> with the specified
   * detail message (which is the reason); the SQL state is set to null.
   *
   * @param reason a description of the exception
   */
  public ColumnAlreadyExistsException(String reason)
  {
    super(reason);
  }

  /**
   * Constructs a <code>ColumnAlreadyExistsException</code> with the specified
   * Domain object whose source caused the exception, and the specified SQLException
   * as the root cause.
   *
   * @param aDomain a Domain object whose source caused the exception
   * @param rootCause an SQLException with error text describing the reason for the error
   */
  public ColumnAlreadyExistsException(Domain aDomain, SQLException rootCause)
  {
    // Neither argument is checked for null in this class.
    super(aDomain, rootCause);
  }

  /**
   * Constructs a <code>ColumnAlreadyExistsException</code> with no detail message.
   */  
  public ColumnAlreadyExistsException() 
  {
    // Must be declared, because the other constructors suppress Java's default no-argument
    // constructor.
    super();
  }
}
