package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;

/**
 * Base class for persisted metadata elements. byteId_ and id_ hold the same key in byte and hex
 * form, and the setters keep them in step.
 */
public abstract class Domain implements Serializable, XMLProvider, Cloneable {

  static int counter = 0;

  /**
   * A sequence number taken from a static counter at construction. It is not the database key.
   */
  public int objectId_ = counter++;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
  private static final String CLASSNAME = "Domain";

  protected byte[] byteId_; // our unique key holder
  protected String id_; // unique key in Hex format
  protected String name_; // descriptive name of this element

  //==============================================================================
  // Constructors
  //==============================================================================
  protected Domain() {
  }

  //==============================================================================
  // Accessors
  //==============================================================================

  public byte[] getByteId() {
    return byteId_;
  }

  public void setByteId(byte[] id) {
    byteId_ = id;
    id_ = DSYUtilities.toHex(id);
  }

  public String getId() {
    return id_;
  }

  public void setId(String id) {
    id_ = id;
    byteId_ = DSYUtilities.toDecimal(id);
  }

  public void setId(ResultSet rs) throws SQLException {
    // The key is read from column 1 of the id query.
    byteId_ = rs.getBytes(1);
    id_ = DSYUtilities.toHex(byteId_);
  }

  public String getName() {
    return name_;
  }

  public void setName(String aName) {
    // Names are stored trimmed, so name comparisons and lookups see the trimmed value.
    name_ = StrUtil.trim(aName);
  }

  /**
   * The gui we obtain for a given domain is determined by 
   * the application that is trying to get it.
   */
  public abstract Object getGUI();

  // SQL access methods
  protected abstract PreparedStatement getInsertStmt(Connection conn) throws SQLException;

  protected abstract PreparedStatement getUpdateStmt(Connection conn) throws SQLException;

  protected abstract PreparedStatement getDeleteStmt(Connection conn) throws SQLException;

  protected abstract PreparedStatement getLoadStmt(Connection conn) throws SQLException;

  protected abstract PreparedStatement getLoadIdStmt(Connection conn) throws SQLException;

  // CRUD methods

  // Insert object
  public void insert(Connection conn) throws SQLException {
    PreparedStatement pStmt = null;
    ResultSet idRS = null;

    try {
      pStmt = getInsertStmt(conn);

      try {
        pStmt.executeUpdate();
      } catch (SQLException e) {
        // SQLCODE -803 becomes the subclass's already-exists exception. Any other error is
        // rethrown unchanged.
        if (e.getErrorCode() == -803) { // duplicate key
          throw createAlreadyExistsException(e);
        }

        throw e; // pass through other error
      } finally {
        // Closed here so pStmt can be reused for the id statement, which the outer finally closes.
        pStmt.close();
      } 

      pStmt = getLoadIdStmt(conn);
      // With no id statement, the key set before insert is kept.
      if (pStmt != null) { // a null statement means the id is not reloaded
        idRS = pStmt.executeQuery();
        // If the query returns no row, the id is left as it was.
        if (idRS.next())
          setId(idRS);
      }
    } finally {
      Util.close(idRS);
      Util.close(pStmt);
    }
  }

  // Load object
  public boolean load(Connection conn) throws SQLException {

    PreparedStatement pStmt = null;
    ResultSet rs = null;

    try {
      pStmt = getLoadStmt(conn);

      rs = pStmt.executeQuery();
      // Only the first row is used; no row returns false and leaves the object unchanged.
      if (rs.next()) {
        construct(rs, 0);
        return true;
      }

      return false;
    } finally {
      Util.close(rs);
      Util.close(pStmt);
    }
  }

  // Update object
  public void update(Connection conn) throws SQLException {

    PreparedStatement pStmt = null;

    try {
      pStmt = getUpdateStmt(conn);
      // Zero updated rows is reported as the object not existing.
      if (pStmt.executeUpdate() < 1) {
        // SANITY CHECK - check for valid update count
        throw createDoesNotExistException(
          new SQLException("Update failed. " + getName() + " does not exist."));
      }
    } finally {
      Util.close(pStmt);
    }
  }

  // Delete object
  public void delete(Connection conn) throws SQLException {
    PreparedStatement pStmt = null;
    ResultSet idRS = null;

    try {
      pStmt = getDeleteStmt(conn);
      // The update count is not checked, so deleting a row that is not there raises no error.
      pStmt.executeUpdate();
    } finally {
      Util.close(idRS);
      Util.close(pStmt);
    }
  }

  // Construct a new object from the result set
  public abstract void construct(ResultSet rs, int colOffset) throws SQLException;

  // utility method for comparison functions
  public static DomainComparatorById comparatorById = new DomainComparatorById();
  public static NameToStringComparator compareNamesToString = new NameToStringComparator();
  public static DomainComparatorByName comparatorByName = new DomainComparatorByName();
  public static final String FETCH_FIRST_READ_ONLY = " fetch first row only for read only";
  public static final String READ_ONLY = " for read only";

  public Comparator getIdComparator() {
    return comparatorById;
  }

  public Comparator getNameComparator() {
    return comparatorByName;
  }

  /**
   * super.clone() is shallow, so the byteId_ array is shared with the copy.
   */
  public Object cloneIt() {
    try {
      return super.clone();
    } catch (Exception ex) {
      throw new RuntimeException(ex.getMessage());
    }
  }

  // If insert fails, we need to know if it was because of a duplicate.
  public abstract SQLException createAlreadyExistsException(SQLException cause);

  // When an update fails, we need to know if it was because the object does NOT exist.
  public abstract SQLException createDoesNotExistException(SQLException cause);

  /*
    Used to get the String representation of an object.
  */
  public String toString() {
    // Falls back to the hex id when no name is set.
    return name_ != null ? name_ : id_;
  }

  /*
    Used to get the String representation of an object for
    comparison purposes. By default assume it's the same
    as the toString representation.
  */
  public String toCompareString() {
    return toString();
  }

  public abstract void getDropXML(StringBuffer buff, int indent);

  public abstract void getAddXML(StringBuffer buff, int indent);

}
