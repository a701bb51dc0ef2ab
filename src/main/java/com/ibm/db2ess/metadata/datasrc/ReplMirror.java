/*
 * Represents one replication mirror row in dsy.repl_mirror, keyed by its binary id or, when that
 * is null, by database name alone. The mirror also holds a sync window and a maximum client count.
 * Its statement builders and construct work like those of ReplMaster: each returns a bound,
 * unexecuted statement, and construct reads a row in the order of REPL_MIRROR_COLUMNS. update
 * reads the stored version before the superclass overwrites it, so updateCustomLogic can see both
 * versions. The DPROPR methods each delegate to the first entry in subs_, cast to DProprSub, and
 * throw IllegalStateException when there is none.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.exceptions.ReplMirrorAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ReplMirrorDoesNotExistException;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

  public class ReplMirror extends Mirror implements DB2DbInfo {

    final static String SQL_DELETE_REPL_MIRROR_BY_ID =
        "delete from dsy.repl_mirror where id=?";

    /**
     * Despite its name, this filters on database only; the database name alone identifies a mirror
     * when the id is unknown.
     */
    final static String SQL_DELETE_REPL_MIRROR_BY_DATABASE_DRIVER =
        "delete from dsy.repl_mirror where database=?";

    final static String SQL_INSERT_REPL_MIRROR =
        "insert into dsy.repl_mirror(id, database, userid, password, sync_window, sync_max_clients) values(generate_unique(),?,?,?,?,?)";

    final static String SQL_SELECT_REPL_MIRROR_ID =
        "select id from dsy.repl_mirror where database=?";

    /**
     * One shared column list, under alias rmir, keeps both selects in the order construct reads;
     * REPL_MIRROR_COLUMN_COUNT matches its six entries.
     */
    final static String REPL_MIRROR_COLUMNS =
    " rmir.id, rmir.database, rmir.userid, rmir.password, rmir.sync_window, rmir.sync_max_clients ";
    final static int REPL_MIRROR_COLUMN_COUNT = 6;

    final static String SQL_SELECT_REPL_MIRROR_BY_ID =
     "select " + REPL_MIRROR_COLUMNS + " from dsy.repl_mirror rmir where id=?";

    final static String SQL_SELECT_REPL_MIRROR_BY_DATABASE_DRIVER =
    "select " + REPL_MIRROR_COLUMNS + " from dsy.repl_mirror rmir where database=?";

    final static String SQL_UPDATE_REPL_MIRROR =
        "update dsy.repl_mirror set database=?, userid=?, password=?, sync_window=?, sync_max_clients=? where id=?";

    final static String ADD_TAG_START =  "<AddReplMirror>";
    final static String ADD_TAG_END =  "</AddReplMirror>";

    final static String RM_TAG_START =  "<RemoveReplMirror>";
    final static String RM_TAG_END =  "</RemoveReplMirror>";


    /**
     * Reads columns 1 to 6 by position and ignores offset. Under JDBC, getInt returns 0 for an SQL
     * NULL, so a missing sync window or client limit becomes 0. The driver is always set to the
     * DB2 app driver.
     */
    public void construct(ResultSet rs, int offset) throws SQLException {
      byteId_ = rs.getBytes(1);
      id_ = DSYUtilities.toHex(byteId_);
      database_ = rs.getString(2);
      driver_ = "COM.ibm.db2.jdbc.app.DB2Driver";
      userid_ = rs.getString(3);
      password_ = rs.getString(4);
      syncWindow_ = rs.getInt(5);
      syncMaxClients_ = rs.getInt(6);
    }

   /**
    * Deletes by id when known, otherwise by database name.
    */
   protected PreparedStatement getDeleteStmt(Connection con) throws SQLException
   {
    if (byteId_ != null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_REPL_MIRROR_BY_ID);
      pStmt.setBytes(1, byteId_);
      return pStmt;
    } else {
      PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_REPL_MIRROR_BY_DATABASE_DRIVER);
      pStmt.setString(1, database_);
      return pStmt;
    }
   }

   public Object getGUI(){
    return null;
   }

   /**
    * id is left out because generate_unique() fills it during the insert.
    */
   protected PreparedStatement getInsertStmt(Connection con) throws SQLException
   {
    PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_REPL_MIRROR);
    pStmt.setString(1, database_);
    pStmt.setString(2, userid_);
    pStmt.setString(3, password_);
    pStmt.setInt(4, syncWindow_);
    pStmt.setInt(5, syncMaxClients_);
    return pStmt;
   }

   protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException
   {
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MIRROR_ID);
    pStmt.setString(1, database_);
    return pStmt;
   }

   protected PreparedStatement getLoadStmt(Connection con) throws SQLException
   {
    if (byteId_ != null) {
      PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MIRROR_BY_ID);
      pStmt.setBytes(1, byteId_);
      return pStmt;
    } else {
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MIRROR_BY_DATABASE_DRIVER);
    pStmt.setString(1, database_);
    return pStmt;
   }
  }

   /**
    * The row is chosen by byteId_, which must already be set; the database column itself can be
    * changed.
    */
   protected PreparedStatement getUpdateStmt(Connection con) throws SQLException
   {
    PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_REPL_MIRROR);
    pStmt.setString(1, database_);
    pStmt.setString(2, userid_);
    pStmt.setString(3, password_);
    pStmt.setInt(4, syncWindow_);
    pStmt.setInt(5, syncMaxClients_);
    pStmt.setBytes(6, byteId_);
    return pStmt;
   }

   /**
    * Writes Database, UserId, Password and SyncWindow as attributes, with SyncWindow in decimal
    * form (30 becomes "30"). appendCustomLogicXML then adds its part at indent+1 before the
    * closing tag.
    */
   public void getAddXML(StringBuffer buff, int indent) {
    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_START);

    char[] space2 = Util.repeat(indent+1, Util.xmlspace);
    XMLUtil.addAttrib(buff, "Database", database_   , space2);
    XMLUtil.addAttrib(buff, "UserId", userid_   , space2);
    XMLUtil.addAttrib(buff, "Password", password_   , space2);
    XMLUtil.addAttrib(buff, "SyncWindow",String.valueOf(syncWindow_)   , space2);
    appendCustomLogicXML(buff, indent+1);

    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_END);
  }

   /**
    * Only the database name is written, which is the mirror's key when no id is used.
    */
   public void getDropXML(StringBuffer buff, int indent) {
    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append('\n');
    buff.append(space);
    buff.append(RM_TAG_START);
    char[] space2 = Util.repeat(indent+1, Util.xmlspace);
    XMLUtil.addAttrib(buff, "Database", database_   , space2);

    buff.append('\n');
    buff.append(space);
    buff.append(RM_TAG_END);
  }

  static final String SQL_SELECT_REPL_MIRROR_SUB_IDS =
    "select rs.id from dsy.repl_subscriptions rs where rs.repl_mirror_id=?";
  /**
   * Finds subscriptions that point at this mirror through repl_mirror_id; byteId_ must be set.
   */
  protected PreparedStatement getSubIdStmt(Connection con) throws SQLException{
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_REPL_MIRROR_SUB_IDS);
    pStmt.setBytes(1, byteId_);
    return pStmt;
   }

  /**
   * Uses the same DB2 name handler as JdbcMaster.
   */
  public IdentifierStringHandler getIdentifierStringHandler() {
    return JdbcMaster.db2NameHandler;
  }

  public SQLException createAlreadyExistsException(SQLException e) {
    return new ReplMirrorAlreadyExistsException(this, e);
  }

  public SQLException createDoesNotExistException(SQLException e) {
    return new ReplMirrorDoesNotExistException(this, e);
  }

  /**
   * The old copy must be fetched by id before super.update writes the new values; fetched
   * afterwards, it would equal the new state and updateCustomLogic would see no difference.
   */
  public void update(Connection conn)
         throws SQLException
  {
    ReplMirror old = MetaDataFactory.getMirrorFactory().getReplMirrorById(conn, getId());
    super.update(conn);
    updateCustomLogic(conn, old);
  }

  public String getReplicationEngineClassName() {
    return "com.ibm.db2ess.repl.DProprReplicationEngine";
  }


  /**
   * Generate a DPROPR password file string.
   *
   *
   * @return the contents of the generated file
   * @throws IllegalStateException  if there is no DPROPR subscription associated.
   * @throws SQLException
   * @throws FileNotFoundException
   * @throws IOException
   */
  public String generateDPROPRPasswordFile()
    throws SQLException,
           FileNotFoundException,
           IOException {
    // subs_ must be non-null. An empty array gives an IllegalStateException that names the mirror
    // database.
    if ( subs_.length == 0 )
      throw new IllegalStateException("There is no DPROPR Subscription associated with mirror database " + getDatabase());

    // Only the first subscription is used, and it must be a DProprSub or the cast fails with
    // ClassCastException.
    DProprSub sub = (DProprSub) subs_[0];

    return sub.generateDPROPRPasswordFile();
  }

  /**
   * Generate a DPROPR password file string.
   *
   *
   * @return the contents of the generated file
   * @throws IllegalStateException  if there is no DPROPR subscription associated.
   * @throws SQLException
   * @throws FileNotFoundException
   * @throws IOException
   */
  public String generateDPROPRPasswordFile(String apply_qualifier)
    throws SQLException,
           FileNotFoundException,
           IOException {
    if ( subs_.length == 0 )
      throw new IllegalStateException("There is no DPROPR Subscription associated with mirror database " + getDatabase());

    DProprSub sub = (DProprSub) subs_[0];

    // Same guard and first-subscription rule as the no-argument version, but the apply qualifier
    // is passed through to the subscription.
    return sub.generateDPROPRPasswordFile( apply_qualifier );
  }

  public List getApply_qualifiers( )
         throws SQLException{
    // Same guard as above; the list comes straight from the first DPROPR subscription.
    if ( subs_.length == 0 )
      throw new IllegalStateException("There is no DPROPR Subscription associated with mirror database " + getDatabase());

    DProprSub sub = (DProprSub) subs_[0];

    return sub.getApply_qualifiers( );

  }


  /**
   * getApplyQualifier
   *
   * @return String
   */
  public String getApplyQualifier() {
    // Same guard; the first subscription supplies the qualifier.
    if ( subs_.length == 0 )
      throw new IllegalStateException("There is no DPROPR Subscription associated with mirror database " + getDatabase());

    DProprSub sub = (DProprSub) subs_[0];

    return sub.getApplyQualifier();
  }

  /**
   * getCSDbInstanceName
   *
   * @return String
   */
  public String getCSDbInstanceName() {
    // Same guard; the instance name comes from the first subscription.
    if ( subs_.length == 0 )
      throw new IllegalStateException("There is no DPROPR Subscription associated with mirror database " + getDatabase());

    DProprSub sub = (DProprSub) subs_[0];

    return sub.getCSDbInstanceName();
  }

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example "
    + "(c) Copyright Example Corp. 1999, 2003     All Rights Reserved. "
    + " US Government Users Restricted Rights - Use, duplication or "
    + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

}
