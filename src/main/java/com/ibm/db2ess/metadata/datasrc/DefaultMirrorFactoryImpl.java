/*
 * Builds mirror descriptors for the dsy.jdbc_mirror and dsy.repl_mirror tables. Single lookups set
 * a key (database and driver, database alone, or id) on a fresh object and return it only if
 * load(conn) reports success, otherwise null. The list methods read all rows and fill each object
 * through construct. Each object then gets loadCustomLogic on the same connection before it is
 * added, and the result set and statement are closed in a finally block. Every object comes from
 * createJdbcMirror or createReplMirror, so overriding those two changes every path.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.factory.MirrorFactory;
import com.ibm.db2ess.metadata.util.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DefaultMirrorFactoryImpl implements MirrorFactory
{    
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or" +
    " disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

  public JdbcMirror getJdbcMirror(Connection conn, 
                                  String database,
                                  String driver) 
    throws SQLException
  {
    // Going through createJdbcMirror rather than new lets an overriding factory supply its own
    // mirror type here as well.
    JdbcMirror m = createJdbcMirror();
    m.setDatabase(database);
    m.setDriver(driver);
    return m.load(conn) ? m : null;
  }
  
  public JdbcMirror getJdbcMirrorById(Connection conn, 
                                      String id)
    throws SQLException
  {
    JdbcMirror m = createJdbcMirror();
    m.setId(id);
    return m.load(conn) ? m : null;
  }

  public ReplMirror getReplMirror(Connection conn, 
                                  String database) 
    throws SQLException
  {              
    // A repl mirror is keyed by database alone, unlike the JDBC mirror, which also needs the
    // driver.
    ReplMirror m = createReplMirror();
    m.setDatabase(database);

    return m.load(conn) ? m : null;
  }

  public ReplMirror getReplMirrorById(Connection conn, 
                                      String id)
    throws SQLException
  {              
    ReplMirror m = createReplMirror();
    
    m.setId(id);

    return m.load(conn) ? m : null;
  }
  
  public JdbcMirror createJdbcMirror()
  {
    return new JdbcMirror();        
  }

  public ReplMirror createReplMirror()
  {
    return new ReplMirror();
  }
  
  protected String getLoadJdbcMirrorsSQL()
  {
    // Seven columns, passed in this order to JdbcMirror.construct. The repl mirror query below has
    // no driver column, so it has six.
    return 
      "select  "
      + "jmir.id, "
      + "jmir.database, "
      + "jmir.driver, "
      + "jmir.userid, "
      + "jmir.password, "
      + "jmir.sync_window, "
      + "jmir.sync_max_clients "
      + " from dsy.jdbc_mirror jmir";    
  }

  protected String getLoadReplMirrorsSQL()
  {
    return 
      "select  "
      + "rmir.id, "
      + "rmir.database, "
      + "rmir.userid, "
      + "rmir.password, "
      + "rmir.sync_window, "
      + "rmir.sync_max_clients "
      + " from dsy.repl_mirror rmir";
  }
  
  public List getJdbcMirrors(Connection con) throws SQLException
  {
    Statement jdbcStmt = null;
    ResultSet jdbcRS = null;
    try {
      jdbcStmt = con.createStatement();
      jdbcRS = jdbcStmt.executeQuery(getLoadJdbcMirrorsSQL());
      ArrayList jdbcMirrors = new ArrayList();
      while (jdbcRS.next())
        {
          JdbcMirror m = createJdbcMirror();
          m.construct(jdbcRS, 0);
          // loadCustomLogic runs while the mirror result set is still open on the same connection,
          // and only after construct has filled the row's fields.
          m.loadCustomLogic(con);
          jdbcMirrors.add(m);
        }
      return jdbcMirrors;
    }
    finally {
      Util.close(jdbcRS);
      Util.close(jdbcStmt);
    }
  }
  
  public List getReplMirrors(Connection con) throws SQLException
  {
    Statement replStmt = null;
    ResultSet replRS = null;
    try {
      replStmt = con.createStatement();
      replRS = replStmt.executeQuery(getLoadReplMirrorsSQL());
      ArrayList replMirrors = new ArrayList();
      while (replRS.next())
        {
          ReplMirror m = createReplMirror();
          m.construct(replRS, 0);
          // Same order as for JDBC mirrors: construct first, then loadCustomLogic, then add to the
          // list.
          m.loadCustomLogic(con);
          replMirrors.add(m);
        }
      return replMirrors;
    }
    finally {
      Util.close(replRS);
      Util.close(replStmt);
    }
  }
}
