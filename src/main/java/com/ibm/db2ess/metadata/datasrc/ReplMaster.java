/*
 * Represents one replication master row in dsy.repl_master and builds the SQL statements that
 * load, insert, update and delete it. A row is found by its binary id when byteId_ is set, and
 * otherwise by the system, instance and database triple. Each get*Stmt method only prepares and
 * binds a statement from the current fields, so the caller must execute and close it. construct
 * fills the fields from a result row in the column order of the select statements. getAddXML and
 * getDropXML write the same fields as XML elements, and the remaining methods supply DB2-specific
 * metadata objects, naming rules and exceptions.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.exceptions.ReplMasterAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ReplMasterDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.TriggerReplicationEngine;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

  public class ReplMaster extends Master {

    /**
     * system_, instance_ and database_ together form the lookup key used whenever byteId_ is null;
     * databaseAlias_ is stored and written out but never used to find a row.
     */
    protected String system_, instance_, database_, databaseAlias_;

    final static String SQL_DELETE_REPL_MASTER_BY_ID =
        "delete from dsy.repl_master where id=?";

    final static String SQL_DELETE_REPL_MASTER_BY_SYS_INS_DB =
        "delete from dsy.repl_master where system=? and instance=? and database=?";

    /**
     * The id comes from DB2's generate_unique() on the server, so after an insert the new id is
     * not held in this object until it is read back by the key triple (see getLoadIdStmt).
     */
    final static String SQL_INSERT_REPL_MASTER =
        "insert into dsy.repl_master(id, system, instance, database, userid, password, databasealias) values(generate_unique(),?,?,?,?,?,?)";

    final static String SQL_SELECT_REPL_MASTER_ID =
        "select id from dsy.repl_master where system=? and instance=? and database=?";

    /**
     * Lists the same seven columns in the same order as the other selects, because construct reads
     * them by position.
     */
    final static String SQL_SELECT_REPL_MASTER =
    "select id, system, instance, database, userid, password, databasealias from dsy.repl_master";

    final static String SQL_SELECT_REPL_MASTER_BY_ID =
     "select id, system, instance, database, userid, password, databasealias from dsy.repl_master where id=?";

    final static String SQL_SELECT_REPL_MASTER_BY_SYS_INS_DB =
    "select id, system, instance, database, userid, password, databasealias from dsy.repl_master where system=? and instance=? and database=?";

    final static String SQL_UPDATE_REPL_MASTER =
        "update dsy.repl_master set system=?, instance=?, database=?, userid=?, password=?, databasealias=? where id=?";

    final static String ADD_TAG_START =  "<AddReplMaster>";
    final static String ADD_TAG_END =  "</AddReplMaster>";

    final static String RM_TAG_START =  "<RemoveReplMaster>";
    final static String RM_TAG_END =  "</RemoveReplMaster>";


    /**
     * Reads columns 1 to 7 by fixed position and ignores offset, so the result set must start with
     * id, system, instance, database, userid, password, databasealias. id_ is the hex text of the
     * binary id. The driver is always set to the DB2 app driver and is not read from the row.
     */
    public void construct(ResultSet rs, int offset) throws SQLException {
      byteId_ = rs.getBytes(1);
      id_ = DSYUtilities.toHex(byteId_);
      system_ = rs.getString(2);
      instance_ = rs.getString(3);
      database_ = rs.getString(4);
      driver_ = "COM.ibm.db2.jdbc.app.DB2Driver";
      userid_ = rs.getString(5);
      password_ = rs.getString(6);
      databaseAlias_ = rs.getString(7);
    }

   /**
    * Deletes by id when it is known, otherwise by the triple; SQL "=?" never matches a NULL
    * column, so a null key field deletes nothing.
    */
   protected PreparedStatement getDeleteStmt(Connection con) throws SQLException
   {
    if (byteId_ != null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_REPL_MASTER_BY_ID);
      pStmt.setBytes(1, byteId_);
      return pStmt;
    } else {
      PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_REPL_MASTER_BY_SYS_INS_DB);
      pStmt.setString(1, system_);
      pStmt.setString(2, instance_);
      pStmt.setString(3, database_);
      return pStmt;
    }
   }

   public Object getGUI(){
    return null;
   }

   /**
    * Parameters 1 to 6 follow the column list after id, since id is generated by the insert
    * itself.
    */
   protected PreparedStatement getInsertStmt(Connection con) throws SQLException
   {
    PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_REPL_MASTER);
    pStmt.setString(1, system_);
    pStmt.setString(2, instance_);
    pStmt.setString(3, database_);
    pStmt.setString(4, userid_);
    pStmt.setString(5, password_);
    pStmt.setString(6, databaseAlias_);
    return pStmt;
   }

   protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException
   {
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MASTER_ID);
    pStmt.setString(1, system_);
    pStmt.setString(2, instance_);
    pStmt.setString(3, database_);
    return pStmt;
   }

   protected PreparedStatement getLoadStmt(Connection con) throws SQLException
   {
    if (byteId_ != null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MASTER_BY_ID);
      pStmt.setBytes(1, byteId_);
      return pStmt;
    } else {
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MASTER_BY_SYS_INS_DB);
    pStmt.setString(1, system_);
    pStmt.setString(2, instance_);
    pStmt.setString(3, database_);
    return pStmt;
   }
  }

   /**
    * Rewrites all six value columns, key columns included, for the row chosen by byteId_, so the
    * id must already be known, e.g. from construct or a prior id lookup.
    */
   protected PreparedStatement getUpdateStmt(Connection con) throws SQLException
   {
    PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_REPL_MASTER);
    pStmt.setString(1, system_);
    pStmt.setString(2, instance_);
    pStmt.setString(3, database_);
    pStmt.setString(4, userid_);
    pStmt.setString(5, password_);
    pStmt.setString(6, databaseAlias_);
    pStmt.setBytes(7, byteId_);
    return pStmt;
   }

   /**
    * Writes the opening tag at indent, each attribute at indent+1 through XMLUtil.addAttrib, then
    * the closing tag back at indent. For example, indent 2 puts both tags two xmlspace units in
    * and the attributes three units in.
    */
   public void getAddXML(StringBuffer buff, int indent) {
    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_START);

    char[] space2 = Util.repeat(indent+1, Util.xmlspace);
    XMLUtil.addAttrib(buff, "System", system_   , space2);
    XMLUtil.addAttrib(buff, "Instance", instance_   , space2);
    XMLUtil.addAttrib(buff, "Database", database_   , space2);
    XMLUtil.addAttrib(buff, "UserId", userid_   , space2);
    XMLUtil.addAttrib(buff, "Password", password_   , space2);
    XMLUtil.addAttrib(buff, "DatabaseAlias", databaseAlias_   , space2);

    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_END);
  }

   /**
    * Only the key triple is written, since that is enough to identify the master to remove; lines
    * break with '\n' here rather than CRLF.
    */
   public void getDropXML(StringBuffer buff, int indent) {
    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append('\n');
    buff.append(space);
    buff.append(RM_TAG_START);
    char[] space2 = Util.repeat(indent+1, Util.xmlspace);
    XMLUtil.addAttrib(buff, "System", system_   , space2);
    XMLUtil.addAttrib(buff, "Instance", instance_   , space2);
    XMLUtil.addAttrib(buff, "Database", database_   , space2);

    buff.append('\n');
    buff.append(space);
    buff.append(RM_TAG_END);
  }

  public String getDatabase()
  {
    return database_;
  }

  public String getInstance()
  {
    return instance_;
  }

  public String getSystem()
  {
    return system_;
  }

  /**
   * Setters trim their input with StrUtil.trim, so stored key values carry no surrounding
   * whitespace when they are bound into the where clauses.
   */
  public void setDatabase(String database)
  {
    database_ = StrUtil.trim(database);
  }

  public void setInstance(String instance)
  {
    instance_ = StrUtil.trim(instance);
  }

  public void setSystem(String system)
  {
    system_ = StrUtil.trim(system);
  }

  public String getDatabaseAlias()
  {
    return databaseAlias_;
  }

  public void setDatabaseAlias(String databaseAlias)
  {
    databaseAlias_ = StrUtil.trim(databaseAlias);
  }

  static final String SQL_SELECT_REPL_MASTER_SUB_IDS =
    "select rs.id from dsy.repl_subscriptions rs where rs.repl_master_id=?";
  /**
   * Finds subscriptions that point at this master through repl_master_id, so byteId_ must be set
   * first.
   */
  protected PreparedStatement getSubIdStmt(Connection con) throws SQLException{
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MASTER_SUB_IDS);
    pStmt.setBytes(1, byteId_);
    return pStmt;
   }

  public RDbColumnInfo createColumn() {
    return new RDbColumnInfo();
  }
  /**
   * Tables of this master are described by DB2TableInfo, the DB2-specific table type.
   */
  public RDbTableInfo createTable() {
    return new DB2TableInfo();
  }
  public RDbIndexInfo createIndex() {
    return new RDbIndexInfo();
  }

  /**
   * One handler instance is shared by every ReplMaster.
   */
  static IdentifierStringHandler db2IdentifierHandler = new DB2IdentifierStringHandler();

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example "
    + "(c) Copyright Example Corp. 1999, 2003     All Rights Reserved. "
    + " US Government Users Restricted Rights - Use, duplication or "
    + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public IdentifierStringHandler getIdentifierStringHandler() {
    return db2IdentifierHandler;
  }

  /**
   * Built from the database name only, so the alias is not used; database "SAMPLE" gives
   * "jdbc:db2:SAMPLE".
   */
  public String getDatabaseUrl() {
    return ("jdbc:db2:" + getDatabase());
  }

  /**
   * Wraps the SQL error in a type that also carries this master.
   */
  public SQLException createAlreadyExistsException(SQLException e) {
    return new ReplMasterAlreadyExistsException(this, e);
  }

  public SQLException createDoesNotExistException(SQLException e) {
    return new ReplMasterDoesNotExistException(this, e);
  }

  public TriggerReplicationEngine createReplicationEngine() {
    return null;
  }
  /**
   * Gives the replication engine as a class name rather than an instance.
   */
  public String getReplicationEngineClassName() {
    return "com.ibm.db2ess.repl.DProprReplicationEngine";
  }

}
