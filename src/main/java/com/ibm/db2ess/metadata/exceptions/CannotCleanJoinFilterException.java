/*
 * Wraps a Sub in a DomainSQLException whose message is the Messages text keyed DSYM049E, formatted
 * with the sub's name.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.common.Messages;

public class CannotCleanJoinFilterException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotCleanJoinFilterException(Sub sub)
  {
    // The built SQLException holds just the formatted text, with a null SQLState and a zero vendor
    // code. A null sub fails here with NullPointerException.
    super(sub, new java.sql.SQLException(
        Messages.getText(Messages.DSYM049E,
            new Object[] { sub.getName() } )));
  }
}
