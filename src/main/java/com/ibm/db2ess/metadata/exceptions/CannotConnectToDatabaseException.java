/*
 * Reports a DomainSQLException for a DataSource, using the Messages text keyed DSYG003E with the
 * data source's database as its only argument.
 */
package com.ibm.db2ess.metadata.exceptions;

import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.mobileservices.common.Messages;

public class CannotConnectToDatabaseException
  extends DomainSQLException
{
  public final static String copyrightNotice = 
      "Licensed Materials - Property of Examplesoft " + 
      "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with Examplesoft Inc.";

  public CannotConnectToDatabaseException(DataSource ds)
  {
    // The DataSource is passed on as the domain object. A null ds throws NullPointerException when
    // getDatabase is read, before the superclass constructor completes.
    super(ds, new java.sql.SQLException(
        Messages.getText(Messages.DSYG003E,
                         new Object[] {ds.getDatabase()} )));
  }
}
