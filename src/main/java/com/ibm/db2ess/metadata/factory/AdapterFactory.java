/*
 * Declares how adapters are obtained: createAdapter builds one without a Connection, while the
 * name, id and all-adapters lookups read through an open JDBC Connection that the caller supplies
 * and report database failures as SQLException.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.sub.Adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface AdapterFactory
{
  /**
   * Licensing notice constant; as an interface field it is implicitly public, static and final.
   */
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public Adapter createAdapter();

  public Adapter getAdapterByName(Connection con, 
                                  String name)
    throws SQLException;

  public Adapter getAdapterById(Connection con, 
                                String id)
    throws SQLException;   

  public List getAdapters(Connection con) 
    throws SQLException;
}
