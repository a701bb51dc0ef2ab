/*
 * Declares how JdbcMirror and ReplMirror objects are obtained: each kind can be fetched by its own
 * key, by id, or as a full list through an open Connection supplied by the caller, and creators
 * build either kind without a Connection. A JdbcMirror lookup takes schema and table name as
 * separate arguments, while a ReplMirror lookup takes one combined schemaAndName string, so the
 * caller joins the two parts first.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.datasrc.JdbcMirror;
import com.ibm.db2ess.metadata.datasrc.ReplMirror;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The MirrorFactory provides methods to create and read a Mirror.<p>
 */
public interface MirrorFactory
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public JdbcMirror getJdbcMirror(Connection con, 
                                  String schema, 
                                  String tableName) 
    throws SQLException;
 
  public JdbcMirror getJdbcMirrorById(Connection con, 
                                      String id) 
    throws SQLException;
 
  public ReplMirror getReplMirror(Connection con, 
                                  String schemaAndName) 
    throws SQLException;
  
  public ReplMirror getReplMirrorById(Connection con, 
                                      String id) 
    throws SQLException;
  
  public List getJdbcMirrors(Connection con) 
    throws SQLException;
  
  public List getReplMirrors(Connection con) 
    throws SQLException;
  
  public JdbcMirror createJdbcMirror();
 
  public ReplMirror createReplMirror();
}
