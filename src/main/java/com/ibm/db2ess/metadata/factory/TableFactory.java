/*
 * Declares a single creator for RDbTableInfo, so callers get table-info objects through this
 * interface rather than a concrete class; it takes no Connection, unlike the lookup factories.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;

public interface TableFactory
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public RDbTableInfo createTable();
}
