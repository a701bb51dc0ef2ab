/*
 * Wraps a Sub in a DomainSQLException, taking its message from the Messages text keyed DSYM049E
 * with the sub's name as the one argument.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.common.Messages;

public class CannotCleanMirrorException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotCleanMirrorException(Sub sub)
  {
    // The sub's name is read before super runs, so a null sub throws NullPointerException. The
    // SQLException gets no SQLState or vendor code.
    super(sub, new java.sql.SQLException(
        Messages.getText(Messages.DSYM049E,
        new Object[] { sub.getName() } )));
  }
}
