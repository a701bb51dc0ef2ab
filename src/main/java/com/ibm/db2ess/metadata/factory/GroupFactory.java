package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.ac.Group;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The GroupFactory provides methods to create and read a Group.<p>
 */
public interface GroupFactory
{
  /**
   * Interface fields are implicitly public, static and final, so every implementation shares this
   * constant. The lookups below need a connection the caller opens and keeps open.
   */
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  /** 
   * Factory method for returning a new Group.
   * @return An empty Group
   */
  public Group createGroup();

  /** 
   * Factory method for finding a Group by name.
   * @param con An open SQL connection
   * @param name the name of the group
   * @param withClients true to pull clients
   * @return null if the Group is not found, the Group otherwise.
   * @exception SQLException
  */
  public Group getGroupByName(Connection con, 
                              String name,
                              boolean withClients) 
    throws SQLException;

  /** 
   * Factory method for finding a group given a known ID.
   * @param con An open SQL connection
   * @param id The ID of the group
   * @param withClients true to pull clients
   * @return null if group not found, the group otherwise.
   * @exception SQLException
   */
  public Group getGroupById(Connection con, 
                            String id,
                            boolean withClients) 
    throws SQLException;

  /** 
   * Factory method to get all Groups from the data store.
   * @param con An open SQL connection
   * @return An empty list if no groups are found, the list of groups otherwise.
   * @exception SQLException
  */
  public List getGroups(Connection con) 
    throws SQLException;
}
