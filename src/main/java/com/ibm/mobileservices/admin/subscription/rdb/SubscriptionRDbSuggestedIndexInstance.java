package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ConfirmationDialog;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * One row in the suggested-index list: a table name, a comma-separated column list and a generated
 * index name. The row can run CREATE INDEX for itself.
 */
public class SubscriptionRDbSuggestedIndexInstance
  extends ContainerItem
  implements ObjectDataInterface, ActionListener {
  private String indexname = null;
  private String tablename = null;
  private String colnames = null;
  private ConfirmationDialog confirmDialog = null;
  private DSYDatabase mirrorDatabase = null;
  private static final String CLASSNAME = "SubscriptionRDbSuggestedIndexInstance";
  public static final String copyrightNotice =
    "Licensed Materials -- Property of IBM\n"
      + "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights -\n"
      + "Use, duplication or disclosure restricted by\n"
      + "GSA ADP Schedule Contract with IBM Corp.";

  public SubscriptionRDbSuggestedIndexInstance() {
    super();
  }

  public SubscriptionRDbSuggestedIndexInstance(
    DSYDatabase aMirrorDatabase,
    String aTablename,
    String aColnames) {
    super();
    setMirrorDatabase(aMirrorDatabase);
    setTablename(aTablename);
    setColnames(aColnames);
    // Every instance built from a table and column list gets a fresh generated index name.
    setNewIndexname();
  }
  /**
   * The copy keeps this instance's index name, overwriting the fresh one that its constructor
   * generated.
   */
  public SubscriptionRDbSuggestedIndexInstance cloneIt() {
    SubscriptionRDbSuggestedIndexInstance ci =
      new SubscriptionRDbSuggestedIndexInstance(getMirrorDatabase(), getTablename(), getColnames());
    ci.setIndexname(getIndexname());
    return ci;
  }
  public void setNewIndexname() {
    // The index is later created in schema DSY, so the final name is DSY.DSYSI followed by the
    // generated key.
    setIndexname("DSYSI" + DSYUtilities.generateKey(13));
  }
  public static ContainerColumn[] getContainerColumns() {
    // Two columns: table name (width 24) and column list (width 128). Their order must match
    // getData.
    ContainerColumn[] columns =
      {
        new ContainerColumn(
          DSYStringPool.get(248),
          stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
          24),
        new ContainerColumn(
          DSYStringPool.get(312),
          stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
          128) };
    return columns;
  }
  public ContainerColumn[] getColumns(Object scopeIgnored) {
    return getContainerColumns();
  }
  public void getData(Object[] data, Object scopeIgnored) {
    // The caller must pass an array with at least two slots.
    data[0] = getTablename();
    data[1] = getColnames();
  }
  public String getFullName() {
    return null;
  }
  public void setData(Object value, int column) {
  }
  public ObjectAction[] getActions() {
    return null;
  }
  //--------------------------------------------------------------------------

  // Helper method to create a suggested index with the given argument values
  // return null if the suggested index already exists with the same columns.

  public static SubscriptionRDbSuggestedIndexInstance createSuggestedIndex(
    DSYDatabase mirrorDatabase,
    String mirrorTableSchema,
    String mirrorTableName,
    Vector columns) {
    SubscriptionRDbSuggestedIndexInstance si = null;
    String columnsString = "";
    // build a comma-separated list of the upper-case column names
    for (int i = 0; i < columns.size(); i++) {
      if (columns.elementAt(i) instanceof RDbColumnInfo) {
        RDbColumnInfo col = (RDbColumnInfo) columns.elementAt(i);
        columnsString += col.getName().toUpperCase();
        if (i < (columns.size() - 1))
          columnsString += ",";
      }
      else if (columns.elementAt(i) instanceof com.ibm.db2ess.metadata.datasrc.RDbColumnInfo) {
        com.ibm.db2ess.metadata.datasrc.RDbColumnInfo col =
          (com.ibm.db2ess.metadata.datasrc.RDbColumnInfo) columns.elementAt(i);
        columnsString += col.getName().toUpperCase();
        if (i < (columns.size() - 1))
          columnsString += ",";
      }
    } // end for

    ResultSet rs = null;
    try {

      // unique=false asks for all indexes, not just unique ones. JDBC orders the rows by index
      // name and then by ordinal position, so each index's columns arrive together and in index
      // order.
      rs =
        mirrorDatabase.getDatabaseMetaData().getMetaData().getIndexInfo(
          null,
          mirrorTableSchema,
          mirrorTableName,
          false,
          false);
      String lastIndexName = null;
      String lastColnames = "";
      while (rs.next()) {
          /*  1. TABLE_CAT String => Table catalog (may be null) 
          2. TABLE_SCHEM String => Table schema (may be null) 
          3. TABLE_NAME String => Table name 
          4. NON_UNIQUE boolean => Can index values be non-unique. false when TYPE is tableIndexStatistic 
          5. INDEX_QUALIFIER String => Index catalog (may be null); null when TYPE is tableIndexStatistic 
          6. INDEX_NAME String => Index name; null when TYPE is tableIndexStatistic 
          7. TYPE short => Index type: 
          * tableIndexStatistic - this identifies table statistics that are returned in conjuction with a table's index descriptions
          * tableIndexClustered - this is a clustered index 
          * tableIndexHashed - this is a hashed index 
          * tableIndexOther - this is some other style of index 
          8. ORDINAL_POSITION short => Column sequence number within index; zero when TYPE is tableIndexStatistic 
          9. COLUMN_NAME String => Column name; null when TYPE is tableIndexStatistic 
          10. ASC_OR_DESC String => Column sort sequence, "A" for ascending, "D" for descending*/
          String INDEX_QUALIFIER = rs.getString(5);
          if (INDEX_QUALIFIER != null)
            INDEX_QUALIFIER = INDEX_QUALIFIER.trim().toUpperCase();

          String INDEX_NAME = rs.getString(6);
          if (INDEX_NAME != null)
            INDEX_NAME = INDEX_NAME.trim().toUpperCase();
          String COLUMN_NAME = rs.getString(9);
          if (COLUMN_NAME != null)
            COLUMN_NAME = COLUMN_NAME.trim().toUpperCase();
          String indexName = INDEX_QUALIFIER + "." + INDEX_NAME;
          // Statistics rows have null name and column and are skipped. The "null.X" text built
          // above is never used for them.
          if (INDEX_QUALIFIER != null && INDEX_NAME != null && COLUMN_NAME != null) {
            // The first index row starts the first group. Its name then equals lastIndexName, so
            // the else branch appends its column.
            if (lastIndexName == null)
              lastIndexName = indexName;
            // A new name means the previous index is complete, so it is compared before being
            // replaced. The match is order-sensitive: an index on (B,A) does not match "A,B".
            if (!indexName.equalsIgnoreCase(lastIndexName)) {
              // see if the last index has the same columns so this is not
              // a suggested index
              if (lastColnames.equalsIgnoreCase(columnsString)) {
                // The close after the loop is skipped on this early return, so the result set is
                // closed here.
                if (rs != null)
                  rs.close();
                return null;
              }
              // a new index starts: reset the last variables
              lastIndexName = indexName;
              lastColnames = COLUMN_NAME;
            }
            else { // same name - keep looking for column names and append them
              if (!lastColnames.equals(""))
                lastColnames += ",";
              lastColnames = lastColnames + COLUMN_NAME;
            }
          }
        } // end while
      if (rs != null)
        rs.close();
      // see if the last index has the same columns so this is not
      // a suggested index
      if (lastColnames.equalsIgnoreCase(columnsString))
        return null;
    }
    catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "createSuggestedIndexes", exc);
      // Any failure, including a metadata lookup failure, gives null, the same result as an
      // existing matching index.
      return null;
    }
    si =
      new SubscriptionRDbSuggestedIndexInstance(
        mirrorDatabase,
        mirrorTableSchema + '.' + mirrorTableName,
        columnsString);
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(CLASSNAME, "createSuggestedIndex", si.toString());
    return si;
  }
  /**
   * Dialog displays the list of selectable indexes to create. 
   */
  public void displaySuggestedIndexesDialog(
    JFrame parent,
    DSYDatabase mirrorDatabase,
    Vector suggestedIndexes) {
    // No selectable indexes to create
    if (suggestedIndexes.size() == 0)
      return;
    if (parent == null)
      parent = new JFrame();
      
    // The previous dialog is disposed so that actionPerformed always refers to the dialog being
    // shown.
    if (confirmDialog != null) {
      ((CommonDialog) confirmDialog).dispose();
      confirmDialog = null;
    }
    confirmDialog =
      new ConfirmationDialog(
        parent,
        suggestedIndexes,
        DSYStringPool.get(387) + " - " + mirrorDatabase.getJdbcServer(),
        DSYStringPool.get(386, new String[] { mirrorDatabase.getJdbcServer()}),
        DSYStringPool.get(5),
        DSYStringPool.get(14),
        false);

    // This instance handles the custom button through actionPerformed.
    confirmDialog.getCustomButton().addActionListener(this);
    ((CommonDialog) confirmDialog).setVisible(true);
    Vector toCreate = confirmDialog.getSelected();
    // A null selection means nothing is created.
    if (toCreate == null)
      return;
    for (int i = 0; i < toCreate.size(); i++) {
      SubscriptionRDbSuggestedIndexInstance si =
        (SubscriptionRDbSuggestedIndexInstance) toCreate.elementAt(i);
      // A failure on one index is reported and the loop goes on with the rest.
      try {
        si.create();
      }
      catch (Exception exc) {
        DSYUtilGUI.handleException(exc);
      }
    }
  }
  public void actionPerformed(ActionEvent e) {
    // Only the custom button is handled. It opens the add dialog for the highlighted entry, and
    // does nothing if no entry is highlighted.
    if (e.getSource() == confirmDialog.getCustomButton()) {
      SubscriptionRDbSuggestedIndexInstance selsi =
        (SubscriptionRDbSuggestedIndexInstance) confirmDialog.getSelectedObject();
      if (selsi != null)
        processAdvancedButton(selsi);
    }
  }
  private void processAdvancedButton(SubscriptionRDbSuggestedIndexInstance selsi) {
    new SubscriptionRDbSuggestedIndexAddDialog(selsi);
  }
  /**
   * Perform CREATE INDEX on the suggested index specification
   */
  public boolean create() throws Exception {
	  boolean successful = false;
    // Example: CREATE INDEX DSY.DSYSI<key> ON S.T(A,B). Names are concatenated without quoting.
    String sql =
      "CREATE INDEX DSY."
        + getIndexname()
        + " ON "
        + getTablename()
        + "("
        + getColnames()
        + ")";
    try {
		// Returns true only after the update succeeds. Failures are traced and rethrown, so false
		// is never returned.
		getMirrorDatabase().executeUpdate(sql);
		successful = true;
	}
    catch (Exception exc) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "create", exc);
		throw exc;
    }
	return successful;
  }
  public String toString() {
    return CLASSNAME
      + " >> mirrorDatabase="
      + getMirrorDatabase()
      + "; tablename="
      + getTablename()
      + "; colnames="
      + getColnames();
  }

  /**
   * The colnames property.
   * @return String
   */
  public String getColnames() {
    return colnames;
  }

  /**
   * Sets the colnames property.
   * @param value The new value for the property.
   * @see #getColnames
   */
  public void setColnames(String value) {
    this.colnames = value;
  }

  /**
   * The indexname property.
   * @return String
   */
  public String getIndexname() {
    return indexname;
  }

  /**
   * Sets the indexname property.
   * @param value The new value for the property.
   * @see #getIndexname
   */
  public void setIndexname(String value) {
    this.indexname = value;
  }

  /**
   * The tablename property.
   * @return String
   */
  public String getTablename() {
    return tablename;
  }
  /**
   * Sets the tablename property.
   * @param value The new value for the property.
   * @see #getTablename
   */
  public void setTablename(String value) {
    this.tablename = value;
  }
  /**
   * The mirrorDatabase property.
   * @return com.ibm.mobileservices.admin.server.DSYDatabase
   */
  public DSYDatabase getMirrorDatabase() {
    return mirrorDatabase;
  }
  /**
   * Sets the mirrorDatabase property.
   * @param database The new value for the property.
   * @see #getMirrorDatabase
   */
  public void setMirrorDatabase(DSYDatabase database) {
    this.mirrorDatabase = database;
  }
  // Lazily loaded String class used as the column type
  static Class stringClass;
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      // Turns the checked exception into an Error, so callers need no handler.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
