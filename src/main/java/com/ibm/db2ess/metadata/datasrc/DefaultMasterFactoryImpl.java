/*
 * Builds master descriptors from the dsy.jdbc_master and dsy.repl_master tables, either one at a
 * time by setting a key or id and calling load(conn), or all rows at once through a plain query.
 * The JDBC side never calls new JdbcMaster directly for a known driver. Instead createJdbcMaster
 * looks up the driver in the DSYJdbcDriverList properties and returns the class for that brand, so
 * the key lookup, the id lookup and the listing all get brand-specific objects. Single lookups
 * return null whenever load reports false. The list methods close their result set and statement
 * in a finally block, even when a row fails.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.factory.MasterFactory;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DefaultMasterFactoryImpl  implements MasterFactory
{   
  /**
   * Class name passed to the trace calls in createJdbcMaster.
   */
  private static final String  CLASSNAME = "DefaultMasterFactoryImpl"; 
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or" +
    " disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";
  
  /**
   * The driver picks the subclass before anything is read, and JdbcMaster.getLoadStmt selects by
   * this database and driver pair because no id bytes are set. A missing row therefore yields null
   * rather than an exception.
   */
  public JdbcMaster getJdbcMaster(Connection conn, 
                                  String database,
                                  String driver) 
    throws SQLException
  {
    JdbcMaster m = createJdbcMaster(driver);
    m.setDatabase(database);
    m.setDriver(driver);
    return m.load(conn) ? m : null;
  }
  
  public JdbcMaster getJdbcMasterById(Connection conn, 
                                      String id)
    throws SQLException
  {

    // A plain JdbcMaster is used first only to read the row by id and learn its driver, since the
    // brand cannot be known before that.
    JdbcMaster m = new JdbcMaster();
    m.setId(id);
    if(!m.load(conn))
      return null;

    // Same property lookup as createJdbcMaster, with "DB2" as the result when the driver has no
    // entry.
    String dbBrand = DSYPropertiesInstance.getSingleInstance()
      .getString
      
      ("DSYJdbcDriverList", 
       m.getDriver(),
       "DB2");

    // For "DB2" the first object is already the right class and is returned as is. For any other
    // brand, e.g. "Oracle", a fresh OracleJdbcMaster is created, given the same id and loaded a
    // second time, and null comes back if that second load fails.
    if (!dbBrand.equals("DB2"))
    {
      // load with the appropriate subclass
      
      m = createJdbcMaster(m.getDriver());
      // The new object starts empty, so the id must be set again before the second load or it
      // would have nothing to select by.
      m.setId(id);
      
      return m.load(conn) ? m : null;
    }

    return m;
  }
  
  public ReplMaster getReplMaster(Connection conn, 
                                  String system,
                                  String instance, 
                                  String database) 
    throws SQLException
  {              
    // A ReplMaster is keyed by system, instance and database together, so all three are set before
    // load.
    ReplMaster m = new ReplMaster();
    m.setSystem(system);
    m.setInstance(instance);
    m.setDatabase(database);
    return m.load(conn) ? m : null;
  }
  
  public ReplMaster getReplMasterById(Connection conn, 
                                      String id) 
    throws SQLException
  {              
    ReplMaster m = new ReplMaster();
    m.setId(id);

    return m.load(conn) ? m : null;
  }
  
  /**
   * We don't just return new JdbcMaster, we want to return the correct
   * database brand-specific JdbcMaster subclass, which is looked up
   * for the driver in the DSYJdbcDriverList properties.
   * 
   * @param driverId the JDBC driver of the master
   * @return a JdbcMaster suited to the driver's database brand
   */
  public JdbcMaster createJdbcMaster(String driverId)
  {
    // The brand string comes from the DSYJdbcDriverList properties keyed by driver id, and a
    // driver with no entry gets "DB2".
    String dbBrand = DSYPropertiesInstance.getSingleInstance()
      .getString
      ("DSYJdbcDriverList", 
       driverId,
       "DB2");

    // Each recognised brand string maps to one class, and the match is exact and case-sensitive
    // through equals. So "ifx" would not match "Ifx"; like any unlisted value it falls through to
    // a base JdbcMaster instead of an error.
    if (dbBrand.equals("DB2"))
    {
      // Tracing is checked first so the message is only concatenated when info tracing is on;
      // every branch below repeats this pattern.
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of JdbcMaster for " +
                               "database " + dbBrand + " with driver " +
                               driverId);
      return new JdbcMaster();        
    }
    else if (dbBrand.equals("Ifx"))
    {
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of InformixJdbcMaster " +
                               "for database " + dbBrand + " with driver " +
                               driverId);
      return new InformixJdbcMaster();
    }
    else if (dbBrand.equals("Domino"))
    {
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of DominoJdbcMaster " +
                               "for database " + dbBrand + " with driver " +
                               driverId);
      return new DominoJdbcMaster();
    }
    else if (dbBrand.equals("Oracle"))
    {
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of OracleJdbcMaster " +
                               "for database " + dbBrand + " with driver " +
                               driverId);
      return new OracleJdbcMaster();
    }
    else if (dbBrand.equals("SQLServer"))
    {
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of SQLServerJdbcMaster " +
                               "for database " + dbBrand + " with driver " +
                               driverId);
      return new SQLServerJdbcMaster();
    }
    else if (dbBrand.equals("CS"))
    {
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of CloudscapeJdbcMaster " +
                               "for database " + dbBrand + " with driver " +
                               driverId);
      return new CloudscapeJdbcMaster();
    }
    else if (dbBrand.equals("Syb"))
    {
      if (DSYUtilities.tracingInfo())
        DSYUtilities.traceInfo(CLASSNAME,
                               "createJdbcMaster", 
                               "Creating an instance of SybaseJdbcMaster " +
                               "for database " + dbBrand + " with driver " +
                               driverId);
      return new SybaseJdbcMaster();
    }
    else        
      return new JdbcMaster();        
  }
  
  public ReplMaster createReplMaster()
  {
    return new ReplMaster();
  }
  
  /**
   * Protected so a subclass can supply another query. JdbcMaster.construct reads the columns by
   * position in this order, with driver at position 3.
   */
  protected String getLoadJdbcMastersSQL()
  {
    return "select "
      + "id, "
      + "database, "
      + "driver, "
      + "userid, "
      + "password, "
      + "control_tablespace "
      + "from dsy.jdbc_master";
  }
  
  /**
   * The column order here is what ReplMaster.construct receives, so reordering the list changes
   * which field gets which value.
   */
  protected String getLoadReplMastersSQL()
  {
    return "select "
      + "id, "
      + "system, "
      + "instance, "
      + "database, "
      + "userid, "
      + "password, "
      + "databasealias "
      + "from dsy.repl_master";
  }
  
  /**
   * Reads every jdbc_master row. For each row it chooses the class first, then fills the object
   * from the same cursor position.
   */
  public List getJdbcMasters(Connection con) throws SQLException
  {
    Statement jdbcStmt = null;
    ResultSet jdbcRS = null;
    try {
      jdbcStmt = con.createStatement();
      jdbcRS = jdbcStmt.executeQuery(getLoadJdbcMastersSQL());
      ArrayList jdbcMasters = new ArrayList();
      while (jdbcRS.next())
        {
          // The driver is read from column 3 before construct, because the class has to be chosen
          // from it. It is trimmed the same way construct trims it, so the property key matches
          // the stored driver.
          JdbcMaster m = createJdbcMaster(StrUtil.trim(jdbcRS.getString(3)));
          m.construct(jdbcRS, 0);
          jdbcMasters.add(m);
        }
      return jdbcMasters;
    }
    finally {
      // The result set is closed before its statement, on a normal return and on an exception
      // alike.
      Util.close(jdbcRS);
      Util.close(jdbcStmt);
    }
  }
  
  public List getReplMasters(Connection con) throws SQLException
  {
    Statement replStmt = null;
    ResultSet replRS = null;
    try {
      replStmt = con.createStatement();
      replRS = replStmt.executeQuery(getLoadReplMastersSQL());
      ArrayList replMasters = new ArrayList();
      while (replRS.next())
        {
          // Repl masters have no brand lookup, so every row gets the type from createReplMaster.
          ReplMaster m = createReplMaster();
          m.construct(replRS, 0);
          replMasters.add(m);
        }
      return replMasters;
    }
    finally {
      Util.close(replRS);
      Util.close(replStmt);
    }
  }
}
