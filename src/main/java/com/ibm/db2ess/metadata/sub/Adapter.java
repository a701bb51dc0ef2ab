/*
 * Maps one row of dsy.adapters to an object, back to SQL statements, and out to XML change
 * scripts. construct fills the fields from a row and picks a sub creator from the adapter's hex
 * id; createSub and supportsSubType then dispatch on that same id, treating any id outside the
 * three built-ins as custom. The get*Stmt methods build and bind a prepared statement for each
 * operation, keying on the binary id when it is known and falling back to the name for delete and
 * load.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.exceptions.AdapterAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.AdapterDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Adapter extends Domain
{
  /**
   * Built-in ids are kept as the hex text that construct derives from the binary id, so they are
   * compared against id_, not byteId_.
   */
  public static final String ID_DSYFILE = "00000000000000000000000000";
  public static final String SIGNATURE_DSYFILE = "DSYFILE";
  public static final String ID_DSYDPROPR = "00000000000000000000000001";
  public static final String SIGNATURE_DSYDPROPR = "DSYDPROPR";
  public static final String ID_DSYJDBC = "00000000000000000000000002";
  public static final String SIGNATURE_DSYJDBC = "DSYJDBC";
  public static final String SIGNATURE_DSYCUSTOM = "DSYCUSTOM";
  /**
   * Parallel to DSY_ADAPTER_SIGNATURES by index: 0 is the file adapter, 1 DPROPR and 2 JDBC.
   * SIGNATURE_DSYCUSTOM appears in neither array, as there is no fixed custom id.
   */
  public static final String [] DSY_ADAPTER_IDS = {
    ID_DSYFILE,
    ID_DSYDPROPR,
    ID_DSYJDBC,
  };

  public static final String [] DSY_ADAPTER_SIGNATURES = {
    SIGNATURE_DSYFILE,
    SIGNATURE_DSYDPROPR,
    SIGNATURE_DSYJDBC,
  };

  /**
   * The text fields start as empty strings, so an adapter whose setters were never called binds
   * empty strings on insert or update rather than SQL NULL.
   */
  protected String description_ = "";
  protected String fileAttributes_ = "";
  protected String commAttributes_ = "";
  protected String signature_ = "";  
  protected String classname_ = "";
  /**
   * Assigned in construct and used by createSub; nothing else in this class sets it.
   */
  SubCreator subCreator;
  
  static final String SQL_DELETE_ADAPTER_BY_ID =
    "delete from dsy.adapters where id=?";
  static final String SQL_DELETE_ADAPTER_BY_NAME =
    "delete from dsy.adapters where name=?";
  /**
   * generate_unique() lets the database assign the id when none is known; the statement below
   * inserts a given id instead.
   */
  static final String SQL_INSERT_ADAPTER =
    "insert into dsy.adapters(id, name, description, file_attributes, comm_attributes, signature, classname) " +
    "values(generate_unique(),?,?,?,?,?,?)"; 
  static final String SQL_INSERT_ADAPTER_WITH_ID =
    "insert into dsy.adapters(id, name, description, file_attributes, comm_attributes, signature, classname) " +
    "values(?,?,?,?,?,?,?)";  
  /**
   * Each load query stops after the first row, so a name shared by several rows still yields a
   * single adapter.
   */
  static final String SQL_LOAD_ADAPTER_ID = "select id from dsy.adapters where name=? " + 
    "fetch first row only for read only";
  
  static final String ADAPTER_COLUMNS = " adp.id, adp.name, adp.description, " +
    "adp.file_attributes, adp.comm_attributes, adp.signature, adp.classname ";
  static final int ADAPTER_COLUMN_COUNT = 7;
  
  static final String SQL_LOAD_ADAPTER_BY_NAME =
    "select " + ADAPTER_COLUMNS +
    " from dsy.adapters adp where adp.name=? " +
    "fetch first row only for read only";
  static final String SQL_LOAD_ADAPTER_BY_ID =
    "select " + ADAPTER_COLUMNS +
    " from dsy.adapters adp where adp.id=? " +
    "fetch first row only for read only";
  static final String SQL_UPDATE_ADAPTER =
    "update dsy.adapters set name=?, description=?, " +
    "file_attributes=?, comm_attributes=?, signature=?, " +
    "classname=? " + 
    "where id=?";
 
  static final String ADD_TAG_START = "<AddAdapter>";
  static final String ADD_TAG_END =   "</AddAdapter>";
  static final String RM_TAG_START =  "<RemoveAdapter>";  
  static final String RM_TAG_END =    "</RemoveAdapter>";   

  Adapter()
  {
  }

  /**
   * Reads columns 1 to 7 by position, so the result set must list them in ADAPTER_COLUMNS order:
   * id, name, description, file attributes, comm attributes, signature, classname.
   */
  public void construct(ResultSet rs, 
                        int offset)
    throws SQLException
  {
    byteId_ = rs.getBytes(1);
    id_ = DSYUtilities.toHex(byteId_);
    name_ = rs.getString(2);
    description_ = rs.getString(3);
    fileAttributes_ = rs.getString(4);
    commAttributes_ = rs.getString(5);
    signature_ = rs.getString(6);
    classname_ = rs.getString(7);   
    // Pick the sub creator matching the built-in adapter id;
    // any other id is a custom adapter
    if(id_.equals(ID_DSYJDBC)) {
      subCreator = new JdbcAdapterSubFactory();
    } else if(id_.equals(ID_DSYFILE)) {
      subCreator = new FileAdapterSubFactory();
    } else if(id_.equals(ID_DSYDPROPR)) {
      subCreator = new ReplAdapterSubFactory();
    } else {
      subCreator = new CustomAdapterSubFactory();
    }
    Debug.ASSERT(true);
  }

  public Object getGUI()
  { 
    return MetaDataFactory.getGUIFactory().getAdapterGUI();
  }

  public String getClassname()
  {
    return classname_;
  }

  public String getCommAttributes()
  {
    return commAttributes_;
  }

  public String getDescription()
  {
    return description_;
  }

  public String getFileAttributes()
  {
    return fileAttributes_;
  }

  public String getSignature()
  {
    return signature_;
  }

  /**
   * Each setter stores the value after passing it through StrUtil.trim.
   */
  public void setClassname(String classname)
  {
    classname_= StrUtil.trim(classname);
  }

  public void setCommAttributes(String commAttributes)
  {
    commAttributes_ = StrUtil.trim(commAttributes);
  }
  
  public void setDescription(String descr)
  {
    description_ = StrUtil.trim(descr);
  }

  public void setFileAttributes(String fileAttributes)
  {
    fileAttributes_ = StrUtil.trim(fileAttributes);
  }
  
  public void setSignature(String signature)
  {
    signature_ = StrUtil.trim(signature);
  }

  /**
   * Deletes by binary id when one is set, otherwise by name; the name delete has no row limit, so
   * it removes every row carrying that name.
   */
  protected PreparedStatement getDeleteStmt(Connection con) 
    throws SQLException
  {
    if(byteId_ != null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_ADAPTER_BY_ID);
      pStmt.setBytes(1, byteId_);
      return pStmt;
    } else {
      PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_ADAPTER_BY_NAME);
      pStmt.setString(1, name_); 
      return pStmt;
    }
  }

  /**
   * Without a binary id the database generates one and the bound values start at position 1; with
   * an id it is bound first, moving the other six values to positions 2 to 7.
   */
  protected PreparedStatement getInsertStmt(Connection con) throws SQLException
  {
    if(byteId_ == null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_ADAPTER);
      pStmt.setString(1, name_);
      pStmt.setString(2, description_);
      pStmt.setString(3, fileAttributes_);
      pStmt.setString(4, commAttributes_);
      pStmt.setString(5, signature_);  
      pStmt.setString(6, classname_);
      return pStmt;
     
    } else {
      PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_ADAPTER_WITH_ID);
      pStmt.setBytes(1, byteId_);
      pStmt.setString(2, name_);
      pStmt.setString(3, description_);
      pStmt.setString(4, fileAttributes_);
      pStmt.setString(5, commAttributes_);
      pStmt.setString(6, signature_);  
      pStmt.setString(7, classname_);
      return pStmt;
    }
  }

  /**
   * Binds only the name, so it can run before the id is known.
   */
  protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_ADAPTER_ID);
    pStmt.setString(1, name_);
    return pStmt;
  }

  /**
   * The name is used only when byteId_ is null, so an adapter that has just a name can still be
   * loaded.
   */
  protected PreparedStatement getLoadStmt(Connection con) throws SQLException
  {
    if(byteId_ != null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_ADAPTER_BY_ID);
      pStmt.setBytes(1, byteId_);
      return pStmt;
    } else {
      PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_ADAPTER_BY_NAME);
      pStmt.setString(1, name_);
      return pStmt;
    }
  }

  /**
   * The WHERE clause uses byteId_, bound last at position 7, so the name can be changed but the id
   * must already be known.
   */
  protected PreparedStatement getUpdateStmt(Connection con) throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_ADAPTER);
    pStmt.setString(1, name_);
    pStmt.setString(2, description_);
    pStmt.setString(3, fileAttributes_);
    pStmt.setString(4, commAttributes_);
    pStmt.setString(5, signature_);
    pStmt.setString(6, classname_);
    pStmt.setBytes(7, byteId_);
    return pStmt;
  }

  /**
   * Starts the element on a new line at the given indent and writes each attribute one level
   * deeper; with indent 2 the tags sit at two xmlspace units and the attributes at three.
   */
  public void getAddXML(StringBuffer buff, 
                        int indent)
  {
    char [] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_START);              
    char [] space2 = Util.repeat(indent + 1, Util.xmlspace);    
    XMLUtil.addAttrib(buff, "Name", name_, space2);
    XMLUtil.addAttrib(buff, "Description", description_, space2);
    XMLUtil.addAttrib(buff, "FileAttributes", fileAttributes_, space2);
    XMLUtil.addAttrib(buff, "CommAttributes", commAttributes_, space2);
    XMLUtil.addAttrib(buff, "Signature", signature_, space2);
    XMLUtil.addAttrib(buff, "ClassName", classname_, space2);
    buff.append(Util.CRLF);
    buff.append(space);    
    buff.append(ADD_TAG_END);    
  }
  
  /**
   * Only the name is written, so a remove script identifies the adapter by name, not id.
   */
  public void getDropXML(StringBuffer buff, 
                         int indent)
  {
    char [] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(RM_TAG_START);
    XMLUtil.addAttrib(buff, "Name", name_, Util.repeat(indent + 1, Util.xmlspace));
    buff.append(Util.CRLF);
    buff.append(space);    
    buff.append(RM_TAG_END);
  }

  /**
   * Delegates to the creator chosen in construct, so the kind of Sub returned follows the
   * adapter's id.
   */
  public Sub createSub()
  {
    Sub s = subCreator.createSub();
    return s;
  }

  /**
   * Same id dispatch as construct: a JDBC adapter accepts only JDBC subs, and an adapter with an
   * id outside the built-ins accepts only custom subs.
   */
  public boolean supportsSubType(Sub s)
  {
    if(id_.equals(ID_DSYJDBC)) {
      return s.isTypeJdbc();
    } else if(id_.equals(ID_DSYFILE)) {
      return s.isTypeFile();
    } else if(id_.equals(ID_DSYDPROPR)) {
      return s.isTypeDPropR();
    } else {
      return s.isTypeCustom();
    }
  }

  // OVERRIDE
  public SQLException createAlreadyExistsException(SQLException e)
  {
    // Wraps the database error in an adapter-specific exception that carries this adapter, so the
    // caller can report which adapter clashed.
    return new AdapterAlreadyExistsException(this, e);
  }

  // OVERRIDE
  public SQLException createDoesNotExistException(SQLException e)
  {
    return new AdapterDoesNotExistException(this, e);
  }
}
