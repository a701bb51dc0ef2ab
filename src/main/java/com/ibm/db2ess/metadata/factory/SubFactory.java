/*
 * Declares how subs are obtained: lookups by name, by id or all at once through a caller-supplied
 * open Connection, each with a retrieveAdapter flag choosing whether the Adapter is retrieved as
 * well. The creators take the Adapter the new sub is built for.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The SubFactory provides methods to create and read a Sub.<p>
 */

public interface SubFactory 
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public Sub getSubByName(Connection con, 
                          String name,
                          boolean retrieveAdapter) 
    throws SQLException;

  public Sub getSubById(Connection con, 
                        String id,
                        boolean retrieveAdapter) 
    throws SQLException;
  
  public List getSubs(Connection con,
                      boolean retrieveAdapter)
    throws SQLException;
  
  public Sub createSub(Adapter a);

  /**
   * The copyMode flag applies only to RDbSub creation; createSub takes no such flag.
   */
  public RDbSub createRDbSub(Adapter a, 
                             boolean copyMode);
}
