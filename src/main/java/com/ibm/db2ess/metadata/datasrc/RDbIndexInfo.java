/*
 * Models one row of dsy.rdb_sub_indexes, an index defined on a subscription table, and turns it
 * into CREATE INDEX SQL, catalog statements and XML. init, called directly or through construct
 * from a result row, fills the fields and flags the special DB2e index. setName and setColNames
 * clear the cached column list and CREATE INDEX text through resetDerivedFields, so those caches
 * always follow the current name and column string. The get*Stmt methods prepare JDBC statements
 * over the catalog table and return them unexecuted; delete and load select the row by byte id
 * when one is set, otherwise by name.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.exceptions.IndexAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.IndexDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RDbIndexInfo extends TableItem {
  private String colNames_;
  private boolean isSpecialDB2eIndex = false;
  public static final int MAX_INDEXES=14;
  public static final int MAX_COLUMNS=8;
 public static final String DSYIX_PREFIX="DSYIX";
 public static final String DSYIX_COLNAMES="+$dirty;";
 //Length of a special DB2e index name.
 public static final int RDB_SUB_INDEXES_NAME_LEN=18;
 protected boolean mirrorOnly_=false;
 protected List columns_;
 protected String createSQL_;
 public static final String copyrightNotice =
	  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     "
	+ "All Rights Reserved.  US Government Users Restricted Rights - Use, "
	+ "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM"
	+ " Corp.";

  RDbIndexInfo() {
  }

  public void init(
    byte[] aRepl_sub_table_id,
    byte[] indexId,
    String aName,
    String aColnames) {
    setReplSubTableId(aRepl_sub_table_id);
    this.setByteId(indexId);
    setName(aName);
    setColNames(aColnames);
    // The values are read back through the getters after the setters ran, so the prefix test sees
    // the upper-cased name, and the name must be exactly 18 characters long.
    String name = getName();
    String colNames = getColNames();
    // a DSYIX-prefixed name of full length on the dirty column marks the special DB2e index
    if(name!=null&&name.startsWith(DSYIX_PREFIX)&&name.length()==RDB_SUB_INDEXES_NAME_LEN&&
       colNames!=null&&colNames.equals(DSYIX_COLNAMES)) {
      this.isSpecialDB2eIndex=true;
    }
  }
  /**
   * @return Returns a List of the columns that make up the index, i.e., the values of the ColNames
   */
  public List getColNamesAsList() {
    // The list is built once from the colnames string and cached in columns_ until setName or
    // setColNames clears it.
    if (columns_==null)
      columns_=DSYUtilities.getPropertiesAsVector(getColNames());
    return columns_;
  }

  /**
   * The text is cached in createSQL_; for name IX1, table T and entries "+A", "-B" the loop yields
   * "CREATE INDEX IX1 ON T(A ASC,B DESC)".
   */
  public String getCreateIndexSQL() {
    if (createSQL_==null) {
      String sql="CREATE INDEX "+getName()+" ON "+table_.getTargetTable()+'(';
      List cols=getColNamesAsList();
      int size=cols.size();
      for (int i=0; i<size; i++) {
        String col=(String)cols.get(i);
        // The first character of each entry is the order sign and is always dropped: '-' gives
        // DESC and any other character gives ASC, so an entry without a sign loses its first
        // letter.
        if (col.startsWith("-"))
          sql+=col.substring(1)+" DESC";
        else
          sql+=col.substring(1)+" ASC";
        // Commas go between entries only, so an empty list produces "()".
        if (i<size-1)
          sql+=',';
      }
      sql+=')';
      this.createSQL_=sql;
    }
    return createSQL_;
  }

  public String getCreateIndexMirrorSQL() {
    // Same construction as getCreateIndexSQL but on the full target table name, and rebuilt on
    // every call rather than cached.
    String sql="CREATE INDEX "+getName()+" ON "+table_.getFullTargetTableName()+'(';
    List cols=getColNamesAsList();
    int size=cols.size();
    for (int i=0; i<size; i++) {
      String col=(String)cols.get(i);
      if (col.startsWith("-"))
        sql+=col.substring(1)+" DESC";
      else
        sql+=col.substring(1)+" ASC";
      if (i<size-1)
        sql+=',';
    }
    sql+=')';
    
    return sql;
  }

  public void setName(String name) {
    // Names are stored upper-cased and null stays null; derived fields are reset because the
    // cached CREATE INDEX text contains the name.
    if (name!=null) {
      name_=name.toUpperCase();
    } else  {
      name_=name;
    }
    resetDerivedFields();
  }

  public boolean isSpecialDB2eIndex() {
    return isSpecialDB2eIndex;
  }
  
  public String toString() {
    return "name: "+getName()+"; colnames="+getColNames()+"; id="+getId()+
      "; repl_sub_table_id="+getReplSubTableId();
  }

  public String toCompareString() {
    // Uses the raw fields, so ids and the subscription table id play no part; two indexes
    // differing only in those compare equal.
    return name_+';'+colNames_;
  }

  public boolean isChanged(RDbIndexInfo ind) {
    // ind must not be null; returns true when the name or the column string differs.
    return !this.toCompareString().equals(ind.toCompareString());
  }



  public void construct(ResultSet rs, int offset) throws SQLException {
    // Reads four consecutive columns starting after offset, in the order of INDEX_COLUMNS: offset
    // 0 reads repl_sub_table_id, id, name and colnames from columns 1 to 4.
    this.init(rs.getBytes(1+offset), rs.getBytes(2+offset), 
      rs.getString(3+offset), rs.getString(4+offset));

  }

 static final String SQL_DELETE_INDEX_BY_ID ="delete from dsy.rdb_sub_indexes where id=?";
 static final String SQL_DELETE_INDEX_BY_INDEX_NAME ="delete from dsy.rdb_sub_indexes where name=?";
  protected PreparedStatement getDeleteStmt(Connection con) throws SQLException {
    PreparedStatement pStmt;
    // Deleting by id takes precedence; the name is used only when no byte id is set.
    if (this.byteId_!=null) {
      pStmt=con.prepareStatement(SQL_DELETE_INDEX_BY_ID);
      pStmt.setBytes(1, byteId_);
    } else {
      pStmt=con.prepareStatement(SQL_DELETE_INDEX_BY_INDEX_NAME);
      pStmt.setString(1, name_);
    }
    return pStmt;
  }

  public Object getGUI() {
  	return null;
  }

  static final String SQL_INSERT_INDEX="insert into dsy.rdb_sub_indexes("+
    "id, repl_sub_table_id, name, colnames)"+
    " values(GENERATE_UNIQUE(),?,?,?)";
  /**
   * The id is produced by GENERATE_UNIQUE() in the database, so byteId_ is not bound;
   * getLoadIdStmt can read an id back by name.
   */
  protected PreparedStatement getInsertStmt(Connection con) throws SQLException {
    PreparedStatement pStmt=con.prepareStatement(SQL_INSERT_INDEX);
    pStmt.setBytes(1, replSubTableId_);
    pStmt.setString(2, name_);
    pStmt.setString(3, colNames_);
    return pStmt;
  }

  static final String SQL_LOAD_INDEX_ID="select id from dsy.rdb_sub_indexes"
  	+" where name=? "
  	+" fetch first row only for read only";
  protected PreparedStatement getLoadIdStmt(Connection con)
  	throws SQLException
  {
  	PreparedStatement pStmt=con.prepareStatement(SQL_LOAD_INDEX_ID);
  	pStmt.setString(1, name_);
  	return pStmt;
  }
  
  static final String INDEX_COLUMNS=
  " ix.repl_sub_table_id, ix.id, ix.name, ix.colnames ";
  /**
   * Number of columns INDEX_COLUMNS selects, so a caller can step offset past this index's columns
   * in a joined row.
   */
  static final int INDEX_COLUMN_COUNT=4;
  static final String SQL_LOAD_INDEX_BY_ID="select "+INDEX_COLUMNS
     +" from dsy.rdb_sub_indexes ix"
     +" where id=? "
     +" fetch first row only for read only";
  static final String SQL_LOAD_INDEX_BY_NAME="select "+INDEX_COLUMNS
     +" from dsy.rdb_sub_indexes ix"
     +" where name=? "
     +" fetch first row only for read only";
  protected PreparedStatement getLoadStmt(Connection con)
    throws SQLException
  {
    PreparedStatement pStmt;
    if (byteId_!=null) {
      pStmt=con.prepareStatement(SQL_LOAD_INDEX_BY_ID);
      pStmt.setBytes(1, byteId_);
    } else {
      pStmt=con.prepareStatement(SQL_LOAD_INDEX_BY_NAME);
      pStmt.setString(1, name_);
    }
    return pStmt;
  }

  static final String SQL_UPDATE_INDEX="update dsy.rdb_sub_indexes set "+
    "repl_sub_table_id=?, name=?, colnames=? where id=?";
  /**
   * The row is matched on byteId_ alone, so the id must already be set.
   */
  protected PreparedStatement getUpdateStmt(Connection con)
    throws SQLException
  {
    PreparedStatement pStmt;
    pStmt=con.prepareStatement(SQL_UPDATE_INDEX);
    pStmt.setBytes(1, replSubTableId_);
    pStmt.setString(2, name_);
    pStmt.setString(3, colNames_);
    pStmt.setBytes(4, byteId_);
    return pStmt;
  }

  /**
   * @return Returns the colNames_.
   */
  public String getColNames() {
    return colNames_;
  }
  /**
   * @return Returns the replSubTableId_.
   */
  public byte[] getReplSubTableId() {
    return replSubTableId_;
  }
  /**
   * @param aColNames The colNames_ to set.
   */
  public void setColNames(String aColNames) {
    colNames_ = aColNames;
    resetDerivedFields();
  }
  /**
   * @param aReplSubTableId The replSubTableId_ to set.
   */
  public void setReplSubTableId(byte[] aReplSubTableId) {
    replSubTableId_ = aReplSubTableId;
  }

  final static String ADD_TAG_START="<AddIndex>";
  final static String ADD_TAG_END="</AddIndex>";
  final static String RM_TAG_START="<RemoveIndex>";
  final static String RM_TAG_END="</RemoveIndex>";
  
  public void getAddXML(StringBuffer buff, int indent) {
    char[] space=Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    // A mirror-only index gets a MirrorOnly="TRUE" attribute on the opening tag; otherwise the
    // plain AddIndex tag is written.
    if (!this.isMirrorOnly()) 
      buff.append(ADD_TAG_START);
    else {
      buff.append('<');
      buff.append("AddIndex");
      buff.append(' ');
      buff.append("MirrorOnly");
      buff.append("=\"TRUE\">");
    }
    // Attributes are indented one level deeper than the element tags.
    char[] space2=Util.repeat(indent+1, Util.xmlspace); 
    XMLUtil.addAttrib(buff, "Name", this.name_, space2);
    XMLUtil.addAttrib(buff, "ColNames", colNames_, space2);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_END);
  }

  public void getDropXML(StringBuffer buff, int indent) {
    // Writes only the Name attribute, which is all the RemoveIndex element carries.
    char[] space=Util.repeat(indent, Util.xmlspace);
    buff.append('\n');
    buff.append(space);
    buff.append(RM_TAG_START);
    XMLUtil.addAttrib(buff, "Name", this.getName(), Util.repeat(indent+1,Util.xmlspace));
    buff.append('\n');
    buff.append(space);
    buff.append(RM_TAG_END);
  }

  /**
   * Clears the lazily built column list and CREATE INDEX text so the next getter rebuilds them,
   * then lets the superclass clear its own.
   */
  public void resetDerivedFields() {
    columns_=null;
    createSQL_=null;
    super.resetDerivedFields();
  }

  public SQLException createAlreadyExistsException(SQLException e) {
    // Wraps the SQL error in an index-specific exception that keeps a reference to this index.
    return new IndexAlreadyExistsException(this, e);
  }

  public SQLException createDoesNotExistException(SQLException e) {
    return new IndexDoesNotExistException(this, e);
  }

	/**
	 * @return Returns the mirrorOnly_.
	 */
	public boolean isMirrorOnly() {
		return this.mirrorOnly_;
	}
	/**
	 * @param mirrorOnly_ The mirrorOnly_ to set.
	 */
	public void setMirrorOnly(boolean mirrorOnly_) {
		this.mirrorOnly_ = mirrorOnly_;
	}

}
