/*
 * Reports a DomainSQLException for a CustomLogic, with the Messages text keyed DSYG013E filled in
 * with the class name that the CustomLogic returns.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.CustomLogic;
import com.ibm.mobileservices.common.Messages;

public class CannotInstantiateCustomLogicClassException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotInstantiateCustomLogicClassException(CustomLogic cl)
  {
    // The CustomLogic is kept as the domain object. A null cl throws NullPointerException on
    // getClassName, and the new SQLException has a null SQLState.
    super(cl, new java.sql.SQLException(
        Messages.getText(Messages.DSYG013E,
                         new String[] {cl.getClassName()} )));
  }
}
