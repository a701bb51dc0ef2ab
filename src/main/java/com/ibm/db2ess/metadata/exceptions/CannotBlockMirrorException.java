/*
 * Reports a DomainSQLException for a Mirror whose message is the Messages text keyed DSYT028E,
 * with the mirror's database filled in as its only argument.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.mobileservices.common.Messages;

public class CannotBlockMirrorException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotBlockMirrorException(Mirror mirror)
  {
    // The mirror is handed on as the domain object. A null mirror throws NullPointerException
    // here, before the superclass constructor runs.
    super(mirror, new java.sql.SQLException(
        Messages.getText(Messages.DSYT028E,
                         new String[] {mirror.getDatabase()} )));
  }
}
