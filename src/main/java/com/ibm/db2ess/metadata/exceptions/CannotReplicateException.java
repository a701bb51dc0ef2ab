/*
 * Turns any Exception raised for a Mirror into a DomainSQLException that keeps only the root
 * cause's message text.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.datasrc.Mirror;

public class CannotReplicateException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotReplicateException(Mirror mirror, Exception rootCause)
  {
    // Only getMessage is copied. The root cause is not set as the SQLException's cause, so its
    // type and stack trace are lost, and a null rootCause throws NullPointerException.
    super(mirror, new java.sql.SQLException(rootCause.getMessage()));
  }
}
