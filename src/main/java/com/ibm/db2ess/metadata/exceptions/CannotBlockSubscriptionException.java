/*
 * Reports a DomainSQLException for a Sub whose message is the Messages text keyed DSYM157E, with
 * the sub's name as its single argument.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.common.Messages;

public class CannotBlockSubscriptionException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotBlockSubscriptionException(Sub sub)
  {
    // The sub becomes the domain object. The new SQLException carries only this text, so its
    // SQLState is null and its vendor code is zero.
    super(sub, new java.sql.SQLException(
        Messages.getText(Messages.DSYM157E,
        new Object[] {sub.getName() } )));
  }
}
