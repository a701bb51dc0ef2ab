/*
 * Maps one row of dsy.jdbc_master (id, database, driver, userid, password, control_tablespace) to
 * an object and supplies prepared statements for loading, inserting, updating and deleting it.
 * Statements that can use the binary id do so when byteId_ is set, and otherwise fall back to the
 * database and driver pair. Insert leaves the id to generate_unique() in the database. The class
 * also writes add and remove XML elements and builds the column, table and index info, the name
 * handler and typed exceptions, which brand subclasses override.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.exceptions.JdbcMasterAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.JdbcMasterDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcMaster extends Master
{
  /**
   * Value of the control_tablespace column. Insert and update write it, and the add XML exports it
   * as ControlTableSpace.
   */
  protected String controlTableSpace_;
  
  static final String SQL_DELETE_JDBC_MASTER_BY_ID 
    = "delete from dsy.jdbc_master where id=?";

  static final String SQL_DELETE_JDBC_MASTER_BY_DATABASE_DRIVER 
    = "delete from dsy.jdbc_master where database=? and driver=?";

  /**
   * The id is never bound here, because generate_unique() creates it. The insert binds only the
   * five data columns, and the new id has to be read back, e.g. with SQL_SELECT_JDBC_MASTER_ID by
   * database and driver.
   */
  static final String SQL_INSERT_JDBC_MASTER
    = "insert into dsy.jdbc_master"
    + "(id, database, driver, userid, password, control_tablespace) "
    + "values(generate_unique(),?,?,?,?,?)";

  /**
   * "fetch first row only" keeps the result to one row even if several rows share the same
   * database and driver.
   */
  static final String SQL_SELECT_JDBC_MASTER_ID 
    = "select id from dsy.jdbc_master where "
    + "database=? and driver=? "
    + "fetch first row only for read only";
  
  static final String SQL_SELECT_JDBC_MASTER 
    = "select id, database, driver, userid, password, control_tablespace "         
    + "from dsy.jdbc_master";
  
  static final String SQL_SELECT_JDBC_MASTER_BY_ID 
    = "select id, database, driver, userid, password, control_tablespace "
    + "from dsy.jdbc_master where "
    + "id=? "
    + "fetch first row only for read only";
  
  static final String SQL_SELECT_JDBC_MASTER_BY_DATABASE_DRIVER 
    = "select id, database, driver, userid, password, control_tablespace "
    + "from dsy.jdbc_master where "
    + "database=? and driver=? "
    + "fetch first row only for read only";
  
  static final String SQL_UPDATE_JDBC_MASTER  
    = "update dsy.jdbc_master set "
    + "database=?, driver=?, userid=?, password=?, control_tablespace=? "    
    + "where id=?";
  

  static final String ADD_TAG_START    = "<AddJdbcMaster>";
  static final String ADD_TAG_END      = "</AddJdbcMaster>";
  static final String RM_TAG_START    = "<RemoveJdbcMaster>";
  static final String RM_TAG_END      = "</RemoveJdbcMaster>";
  
            
  public void construct(ResultSet rs, int index) throws SQLException
  {
    // columns are always read from the start of the row
    byteId_       = rs.getBytes(1);
    // id_ holds the hex text of the raw id bytes. byteId_ stays the form that is bound in the
    // delete, load, update and subscription statements.
    id_           = DSYUtilities.toHex(byteId_);
    
    // Each text column is passed through StrUtil.trim. Positions 2 to 6 follow the select lists in
    // this class and in DefaultMasterFactoryImpl.
    database_   = StrUtil.trim(rs.getString(2));
    driver_     = StrUtil.trim(rs.getString(3));
    userid_     = StrUtil.trim(rs.getString(4));
    password_   = StrUtil.trim(rs.getString(5));
    controlTableSpace_   = StrUtil.trim(rs.getString(6));
  }

  protected PreparedStatement getDeleteStmt(Connection con)
    throws SQLException
  {
    // With id bytes the delete targets the row with that id. Without them it removes every row
    // matching the database and driver pair.
    if (byteId_ != null)
    {              
      PreparedStatement pStmt 
        = con.prepareStatement(SQL_DELETE_JDBC_MASTER_BY_ID);
      
      pStmt.setBytes(1, byteId_);
      return pStmt;
    }
    else
    {
      PreparedStatement pStmt 
        = con.prepareStatement(
          SQL_DELETE_JDBC_MASTER_BY_DATABASE_DRIVER);
      
      pStmt.setString(1, database_);
      pStmt.setString(2, driver_);
      
      return pStmt;       
    }
  }

  /** No GUI is attached to a JDBC master. **/
  public Object getGUI()
  {
    return null;
  }

  protected PreparedStatement getInsertStmt(Connection con)
    throws SQLException
  {           
    PreparedStatement pStmt 
      = con.prepareStatement(SQL_INSERT_JDBC_MASTER);

    // Parameters 1 to 5 follow the column list after id in SQL_INSERT_JDBC_MASTER.
    pStmt.setString(1, database_);
    pStmt.setString(2, driver_);
    pStmt.setString(3, userid_);
    pStmt.setString(4, password_);
    pStmt.setString(5, controlTableSpace_);

    return pStmt;       
  }

  protected PreparedStatement getLoadIdStmt(Connection con)
    throws SQLException
  {      
    PreparedStatement pStmt
      = con.prepareStatement(SQL_SELECT_JDBC_MASTER_ID);
      
    // Only the database and driver pair is bound here, and the query returns just the id of the
    // first matching row.
    pStmt.setString(1, database_);
    pStmt.setString(2, driver_);
    
    return pStmt;       
  }

  protected PreparedStatement getLoadStmt(Connection con)
    throws SQLException
  {
    // Same choice as getDeleteStmt: the id wins when present, so changing database_ or driver_
    // after an id is set does not change which row loads.
    if (byteId_ != null)
    {              
      PreparedStatement pStmt 
        = con.prepareStatement(SQL_SELECT_JDBC_MASTER_BY_ID); 

      pStmt.setBytes(1, byteId_);
      return pStmt;
    }
    else
    {
      PreparedStatement pStmt 
        = con.prepareStatement(SQL_SELECT_JDBC_MASTER_BY_DATABASE_DRIVER);
      
      pStmt.setString(1, database_);
      pStmt.setString(2, driver_);
      return pStmt;       
    }
  }

  protected PreparedStatement getUpdateStmt(Connection con)
    throws SQLException
  {           
    PreparedStatement pStmt 
      = con.prepareStatement(SQL_UPDATE_JDBC_MASTER);

    pStmt.setString(1, database_);
    pStmt.setString(2, driver_);
    pStmt.setString(3, userid_);
    pStmt.setString(4, password_);
    pStmt.setString(5, controlTableSpace_);
    // The id is bound last because it fills the where clause after the five set columns. This also
    // means database and driver themselves can be changed through update.
    pStmt.setBytes(6, byteId_);
    return pStmt;       
  }

  public void getAddXML(StringBuffer buff, int indent)
  {
    // With indent 1 the output is a CRLF, Util.repeat(1, Util.xmlspace) and the start tag. Each
    // attribute follows at indent 2 through XMLUtil.addAttrib, then a CRLF, the same indent and
    // the end tag.
    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_START);
    
    char[] space2 = Util.repeat(indent+1, Util.xmlspace);
    XMLUtil.addAttrib(buff, "Database", database_, space2);
    XMLUtil.addAttrib(buff, "Driver", driver_, space2);
    XMLUtil.addAttrib(buff, "UserId", userid_, space2);
    XMLUtil.addAttrib(buff, "Password", password_, space2);
    XMLUtil.addAttrib(buff, "ControlTableSpace", controlTableSpace_, space2);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_END);
   }

  public void getDropXML(StringBuffer buff, int indent)
  {
    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(RM_TAG_START);
    
    char[] space2 = Util.repeat(indent+1, Util.xmlspace);
    // Removal carries only Database and Driver, the pair that identifies a master without its id.
    XMLUtil.addAttrib(buff, "Database", database_, space2);
    XMLUtil.addAttrib(buff, "Driver", driver_, space2);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(RM_TAG_END);
  }

  /**
   * Lists the subscriptions that point at this master through jdbc_master_id.
   */
  static final String SQL_SELECT_JDBC_MASTER_SUB_IDS
    = "select js.id from dsy.jdbc_subscriptions js " +
      "where js.jdbc_master_id=?";

  protected PreparedStatement getSubIdStmt(Connection con)
     throws SQLException
   {
      PreparedStatement pStmt
         = con.prepareStatement(SQL_SELECT_JDBC_MASTER_SUB_IDS);

      // Binds the raw id bytes, so byteId_ must already be set. The database and driver pair is
      // not used here.
      pStmt.setBytes(1, byteId_);

      return pStmt;
   }

  /* 
   * Database-Specific subclasses override these methods in order to
   * get database-specific column information.
   */
  public RDbColumnInfo createColumn()
  {
    return new RDbColumnInfo();
  }

  public RDbTableInfo createTable()
  {
    // The base table type is SrcTableInfo, while column and index use the plain RDb types.
    // DominoJdbcMaster overrides column and table.
    return new SrcTableInfo();
  }

  public RDbIndexInfo createIndex()
  {
    return new RDbIndexInfo();
  }

  /**
   * Static, so every instance of a class that does not override getIdentifierStringHandler shares
   * this one handler.
   */
  static IdentifierStringHandler db2NameHandler 
    = new DB2IdentifierStringHandler();
  
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or" +
    " disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

  public IdentifierStringHandler getIdentifierStringHandler()
  {
    return db2NameHandler;
  }	
  

  public SQLException createAlreadyExistsException(SQLException e)
  {
    // Wraps the SQLException in a typed exception that carries this master as well as the cause.
    // createDoesNotExistException below does the same for a missing master.
    return new JdbcMasterAlreadyExistsException(this, e);
  }

  public SQLException createDoesNotExistException(SQLException e)
  {
    return new JdbcMasterDoesNotExistException(this, e);
  }
  
  public String getControlTableSpace()
  {
    return controlTableSpace_;
  }
  
  public void setControlTableSpace(String s)
  {
    controlTableSpace_ = s;
  }
}
