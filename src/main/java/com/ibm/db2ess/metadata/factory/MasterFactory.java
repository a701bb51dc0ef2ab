/*
 * Declares how JdbcMaster and ReplMaster objects are obtained: each kind can be fetched by its own
 * key, by id, or all at once through a caller-supplied open Connection. The keys differ, a
 * JdbcMaster taking schema and table name while a ReplMaster takes table name plus separate
 * schemaAndServer and serverName strings.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.datasrc.JdbcMaster;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The MasterFactory provides methods to create and read a Master.<p>
 */

public interface MasterFactory
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public JdbcMaster getJdbcMaster(Connection con, 
                                  String schema,
                                  String tableName) 
    throws SQLException;
  
  public JdbcMaster getJdbcMasterById(Connection con, 
                                      String id) 
    throws SQLException;
  
  public ReplMaster getReplMaster(Connection con, 
                                  String tableName, 
                                  String schemaAndServer, 
                                  String serverName) 
    throws SQLException;
   
  public ReplMaster getReplMasterById(Connection con, 
                                      String id) 
    throws SQLException;
  
  public List getJdbcMasters(Connection con) 
    throws SQLException;

  public List getReplMasters(Connection con) 
    throws SQLException;

  /**
   * Unlike createReplMaster, this creator takes the id as an argument, so the caller supplies the
   * identifier when the object is made.
   */
  public JdbcMaster createJdbcMaster(String id);

  public ReplMaster createReplMaster();
}
