package repl;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.server.RDbTypeMappingsProperties;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

import java.util.Vector;

//-----------------------------------------------------------------------------
// Class:	DPSubMember
// Package:	repl
//-----------------------------------------------------------------------------
public class DPSubMember extends ContainerItem implements ObjectDataInterface {

  private String iSourceSchema, iSourceName;
  private String iTargetSchema, iTargetName;
  private boolean iOldMember, iSubscribe = true, iCreateTable = false;
  private DPSubMemberDef iRSMemDef;					// created lazily by getMemberDef
  private ReplDBInterface iDatabase;
  private DPSubSetDefinition iRSSetDef;

  //-- model for all aspects of member columns for a set
  //   this create and populate this merge of DSY_RDB_SUB_COLUMNS and RDBCAPI
  private SubscriptionRDbSubTable subscriptionRDbSubTable;
  /**
   * Filled by MDAC_InitSubColumns. It stays null when no unsupported columns were found.
   */
  public String      unsupportedColumnText  = null;
  /**
   * Copied from the source table by MDAC_InitSubColumns. It keeps its initial true until a source
   * table has been read.
   */
  public boolean     unsupportedColumnsValid = true;

  //-----------------------------------------------------------------------------
  // Method:	DPSubMember
  // Purpose:	initialize 
  // Params:	DPSubSetDefinition rsSetDef: definition object reference
  // Returns:	none
  // Throws:	nothing
  //-----------------------------------------------------------------------------
  public DPSubMember(DPSubSetDefinition rsSetDef) {
    super(null, "Replication source member");
    // The member definition created later by getMemberDef is built from this set definition. With
    // the no-argument constructor it is built from null.
    iRSSetDef = rsSetDef;
  }

  //-----------------------------------------------------------------------------
  // Method:	DPSubMember
  // Purpose:	initialize 
  // Params:	None
  // Returns:	none
  // Throws:	nothing
  //-----------------------------------------------------------------------------
  public DPSubMember() {}

  //-----------------------------------------------------------------------------
  // Method:	finalize
  // Purpose:	cleanup
  // Params:	none
  // Returns:	none
  // Throws:	nothing
  //-----------------------------------------------------------------------------
  public void finalize() {
    iSourceSchema	= null;
    iSourceName		= null;
    iTargetSchema	= null;
    iTargetName		= null;
    iRSSetDef		= null;
    iRSMemDef		= null;
    iDatabase		= null;
  }


  //-----------------------------------------------------------------------------
  // Method:	initSubscriptionRDbSubTable
  //
  // Function:
  //   (1) populate RDbTable,Column Model Objects for this member 
  //
  // Input:
  //   isDefine        - true   --> definition mode
  //                   - false  --> editing mode
  //   loadConstraints - true   --> create model operates on constraints as well
  //   aUserid         - string
  //   aPassword       - string 
  //
  // Returns:	none
  // Throws:	nothing
  //-----------------------------------------------------------------------------
  public void initSubscriptionRDbSubTable(boolean isDefine,
                                          boolean loadConstraints,
                                          String  aUserid,
                                          String  aPassword
                                         )
  {

    //-- generate model for the member represented by this object
    setCreateTable(isDefine);
    // The model has to exist before MDAC_InitSubColumns, because the RDbTableInfo built there
    // receives it through getSubscriptionRDbSubTable().
    setSubscriptionRDbSubTable(new SubscriptionRDbSubTable(this.getSourceSchema(),
                                                           this.getSourceName(),
                                                           this.getTargetSchema(),
                                                           this.getTargetName()));
    MDAC_InitSubColumns(loadConstraints, aUserid, aPassword);
    // Key marking runs after MDAC_InitSubColumns, so the primary key and subscribe flags it sets
    // are the last values this method leaves on those columns.
    MDAC_ForcePrimaryKeys();

  } //-- end of initSubscriptionRDbSubTable



  //---------------------------------------------------------------------------
  // Method:	getSubscriptionRDbSubTable()
  //
  // Function:
  //
  //   Return the SubscriptionRDbSubTable object reference
  //   (Model) relevant to this replica table.
  //
  // Input:	
  // Returns:	SubscriptionRDbSubTable object reference
  //---------------------------------------------------------------------------
  public SubscriptionRDbSubTable getSubscriptionRDbSubTable() {	
    // Null until initSubscriptionRDbSubTable or setSubscriptionRDbSubTable has run. getColumns and
    // getData check for that null to pick the short layout.
    return subscriptionRDbSubTable;
  }	

  //----------------------------------------------------------------------------
  // Method:	setSubscriptionRDbSubTable
  // Function:	
  //   Update the class variable which holds the subscription table model.
  // Params:	
  //   SubscriptionRDbSubTable value
  //----------------------------------------------------------------------------
  public void setSubscriptionRDbSubTable(SubscriptionRDbSubTable value) {	
    subscriptionRDbSubTable = value;
  }	

  //-----------------------------------------------------------------------------
  // Method:	MDAC_ForcePrimaryKeys
  //
  // Function:
  //  Mark every subscription column that matches a source index key (with or
  //  without surrounding quotes) as primary key and subscribed.
  //
  // Params:	none
  //-----------------------------------------------------------------------------
  public void MDAC_ForcePrimaryKeys() {

    //-- return if no member definition
    if (getMemberDef() == null) return;
    Vector keyList    = getMemberDef().getSourceIndexList();
    Vector subColumns = getMemberDef().getTargetColumnList();
    // A null key list or a null column list leaves every column unchanged.
    if (keyList != null && subColumns != null) {
      for (int i = 0; i < subColumns.size(); i++) {
        DPSubColumn subColumn = (DPSubColumn)subColumns.elementAt(i);
        String quoteSubColumn = "\"" + subColumn.getColumnName() + "\"";	// DB LITERAL!?
        for (int j = 0; j < keyList.size(); j++) {
          DPIndex   curKey      = (DPIndex)keyList.elementAt(j);
          String    quoteCurKey = "\"" + curKey.getName() + "\"";	// DB LITERAL!?
          // A column counts as a key column when its name equals the index key name either bare or
          // wrapped in double quotes, so quoted and unquoted spellings of the same identifier both
          // match.
          if (subColumn.getColumnName().equals(curKey.getName()) ||
              subColumn.getColumnName().equals(quoteCurKey) ||
              quoteSubColumn.equals(curKey.getName())		     ||
              quoteSubColumn.equals(quoteCurKey)) {		   // DB LITERAL!?
            subColumn.setPrimaryKey(true);
            subColumn.setSubscribe(true);
            // Stop at the first matching key. A column is marked only once, however many index
            // entries name it.
            break;
          } //-- end if
        } //-- end of for j = 0
      } //-- end of for i = 0
    } //-- end of if keyList != null
  } //-- end of MDAC_ForcePrimaryKeys



  //---------------------------------------------------------------------------
  // Method:	MDAC_InitSubColumns
  //
  // Function:
  //
  //   Make DAL calls to retrieve all (source) table and column property information.
  //   Merge RDbmsCapi source information with "pre-existing" target information  
  //   in DSY_RDB_SUB* rows (if any).
  //
  // Input:
  //        loadConstraints - true -> always create model wrt constraints
  //   sourceUserid/Password - source userid and password
  //---------------------------------------------------------------------------
  public void MDAC_InitSubColumns(boolean loadConstraints, 
                                  String  sourceUserid, 
                                  String  sourcePassword
                                 )
  {
    //-- return if no member definition
    if (getMemberDef() == null) return;
    Vector subColumns = getMemberDef().getTargetColumnList();
    // Returning here happens before the entry trace, so this exit is not traced.
    if (subColumns == null) return;

    //-- ...otherwise continue
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(), "MDAC_InitSubColumns",
                              new Object[] {""+loadConstraints, sourceUserid});

    // setDatabase must have been called first. getAlias is called on iDatabase without a null
    // check, and the JDBC URL is built from that alias.
    DSYDatabase fooDb = DSYDatabase.getCachedDatabase("JDBC:DB2:"      + 
                                                      iDatabase.getAlias(),
                                                      "COM.ibm.db2.jdbc.app.DB2Driver",
                                                      sourceUserid, sourcePassword);

    //-- get the definition of all source columns associated with this  member.
    //   note various column "access modes" are relevant to the replica table
    //   and are for the most part inserted as (target) column properties in
    //   the RDBCAPI DatabaseMetaData Refernce model (DAL).
    RDbTableInfo sourceTable   = null;
    DSYDatabaseObject dbobj    = null;
    if (fooDb != null) {
      // If metadata cannot be fetched, the failure is swallowed and dbobj stays null. No source
      // table is built, and every column is then initialized with null below.
      try { dbobj = fooDb.getDatabaseMetaData(); } catch (Exception ebj) {}
      if (dbobj != null) {
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(getClass().getName(), "MDAC_InitSubColumns",
                                 new StringBuffer("create new RDbTableInfo instance: ").
                                         append("metadata=").append(dbobj.getMetaData()).
                                         append("; schema.table=").append(iSourceSchema).
                                         append(".").append(iSourceName).toString());
        }

        //-- (1) create and populate model Source 'table' object
        //
        //   passed schema.table assumed are tablenames in the source db
        sourceTable = 
        new RDbTableInfo(null,
                         this.getSubscriptionRDbSubTable(),
                         dbobj.getMetaData(),
                         iSourceSchema,
                         iSourceName);

      }  //-- end of meta data exists
    
      //-- release meta data
      fooDb.close(dbobj);

      //-- (2) loadConstraints iff requested by caller
      if (sourceTable != null && loadConstraints ) {
        // Constraint loading is best effort. On any exception the source table is kept without
        // constraints.
        try {
          Vector constraints =  fooDb.getConstraints(sourceTable.getSourceSchemaName(),
                                                     sourceTable.getSourceTableName()
                                                    );
          sourceTable.associateConstraints(constraints);
        } catch (Exception ecb) {}
      } //-- end of loadConstraints

    } //-- end of db != null

    //-- (3) If source tables applied retrieve any target information associated
    //   with this source table and associate it with the RDbTableInfo object. 
    if (sourceTable != null) {
      // Target rows are merged in only after the source columns and any constraints have been
      // loaded into the table object.
      sourceTable.initWithDataFromDSY_RDB_SUB_COLUMNS();
    }

    //-- Merge source information, target information => Model Columns
    for (int i = 0; i < subColumns.size(); i++) {
      DPSubColumn subColumn = (DPSubColumn)subColumns.elementAt(i);
      // Every subscription column is initialized. Without a source table, or without a source
      // column of the same name, it gets whatever getColumn returns or null.
      if (sourceTable != null) {

        //-- mark subscription column to be associated with a source column
        //
        subColumn.MDAC_Init(sourceTable.getColumn(subColumn.getColumnName()));
      } else {
        subColumn.MDAC_Init(null);
      } //-- end if/else
    } //-- end of table stuff...for ea. column


    //-- use the TypeMappings singleton to clarify known support, lack thereof
    //   for data types of the source columns.
    //
    if (sourceTable != null) {
      RDbColumnInfo column,  mappedCol;
      for (int i=0; i<sourceTable.getColumns().size(); i++) {

        //-- for each source column ...
        column = (RDbColumnInfo) sourceTable.getColumns().elementAt(i);
        // The mapping is looked up per source column for the driver of the cached database opened
        // above.
        mappedCol =
          RDbTypeMappingsProperties.getSingleInstance().
              mapUnsupported(column, fooDb.getJdbcDriver());
        // This only ever clears the supported flag. A column already marked unsupported is never
        // set back to supported here.
        if (!mappedCol.isTypeSupported()) {
          column.setTypeSupported(false);
        } //-- end if
      }

      //-- necessary status information from this table to be potentially reused later
      unsupportedColumnsValid = sourceTable.isUnsupportedColumnsValid();
      // These status fields are reset only when a source table exists. If no source table was
      // built, the values from an earlier call stay in place.
      unsupportedColumnText = null;
      Vector unsupportedColumns = sourceTable.getUnsupportedColumns();
      // An empty list leaves unsupportedColumnText null rather than an empty string.
      if (unsupportedColumns.size() > 0) {
        unsupportedColumnText = "";
        for (int i=0; i<unsupportedColumns.size(); i++) {
          column = (RDbColumnInfo) unsupportedColumns.elementAt(i);
          // Entries are built as name [typeName/type]. For example, columns C1 (type name T, type
          // 5) and C2 (type name U, type 7) give "C1 [T/5], C2 [U/7]".
          unsupportedColumnText =
            unsupportedColumnText + column.getName() + " [" +
            column.getTypeName() + "/" + column.getType() + "]";
          // The separator goes only between entries, never after the last one.
          if (i < (unsupportedColumns.size() - 1)) {
            unsupportedColumnText += ", ";
          }
        }
      } //-- end of unsupportedColumns.size>0
    } //-- end of sourceTable != null


    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(getClass().getName(), "MDAC_InitSubColumns", null);
    } //-- end of if tracingExit


  }	//-- end of MDAC_InitSubColumns



  public boolean getSubscribe() {
    return iSubscribe;
  }
  public void setSubscribe(boolean subscribe) {
    iSubscribe = subscribe;
  }

  public boolean getCreateTable() {
    return iCreateTable;
  }
  public void setCreateTable(boolean createTable) {
    iCreateTable = createTable;
  }

  public boolean isOldMember() {
    return iOldMember;
  }
  public void setOldMember(boolean old) {
    iOldMember = old;
  }

  public ReplDBInterface getDatabase() {
    return iDatabase;
  }
  public void setDatabase(ReplDBInterface db) {
    iDatabase = db;
  }

  public String getSourceSchema() {
    return iSourceSchema;
  }
  public void setSourceSchema(String sourceSchema) {
    iSourceSchema = sourceSchema;
  }

  public String getSourceName() {
    return iSourceName;
  }
  public void setSourceName(String sourceName) {
    iSourceName = sourceName;
  }

  public String getTargetSchema() {
    return iTargetSchema;
  }
  public void setTargetSchema(String targetSchema) {
    iTargetSchema = targetSchema;
  }

  public String getTargetName() {
    return iTargetName;
  }
  public void setTargetName(String targetName) {
    iTargetName = targetName;
  }

  public DPSubMemberDef getMemberDef() {
    // The definition is built once, from whatever iRSSetDef holds at that moment. Later calls
    // return the same object.
    if (iRSMemDef == null) {
      iRSMemDef = new DPSubMemberDef(iRSSetDef, this);
    }
    return iRSMemDef;
  }

  public ObjectAction[] getActions() {
    return null;
  }

  private static Class stringClass;
  private static Class checkBoxClass;

  /**
   * Eight columns, in the same order as indices 0 to 7 written by getData. The column classes are
   * resolved on first use and cached in the static fields.
   */
  public static ContainerColumn[] getMDACColumns() {
    return new ContainerColumn[] {
      new ContainerColumn(ReplStringPool.get(67), 
                          stringClass != null 
                          ? stringClass 
                          : (stringClass = classForName("java.lang.String"))),
      new ContainerColumn(ReplStringPool.get(86), 
                          stringClass != null 
                          ? stringClass 
                          : (stringClass = classForName("java.lang.String"))),
      new ContainerColumn(DSYStringPool.get(221), 
                          checkBoxClass != null 
                          ? checkBoxClass 
                          : (checkBoxClass = classForName("javax.swing.JCheckBox")), 
                          4),
      new ContainerColumn(DSYStringPool.get(420), 
                          checkBoxClass != null 
                          ? checkBoxClass 
                          : (checkBoxClass = classForName("javax.swing.JCheckBox")), 
                          4),
      new ContainerColumn(DSYStringPool.get(89), 
                          checkBoxClass != null 
                          ? checkBoxClass 
                          : (checkBoxClass = classForName("javax.swing.JCheckBox")), 
                          4),
      new ContainerColumn(DSYStringPool.get(308), 
                          checkBoxClass != null 
                          ? checkBoxClass 
                          : (checkBoxClass = classForName("javax.swing.JCheckBox")), 
                          4), 
      new ContainerColumn(DSYStringPool.get(177), 
                          checkBoxClass != null 
                          ? checkBoxClass 
                          : (checkBoxClass = classForName("javax.swing.JCheckBox")),
                          4),
      new ContainerColumn(DSYStringPool.get(229), 
                          stringClass != null 
                          ? stringClass 
                          : (stringClass = classForName("java.lang.String")))
    };
  }

  /**
   * The column set depends on whether the model exists: eight columns with a model, three without.
   * getData relies on the same split through data.length.
   */
  public ContainerColumn[] getColumns(Object scopeIgnored) {
    if (getSubscriptionRDbSubTable() != null) {
      return getMDACColumns();
    } else {
    return new ContainerColumn[] {
      new ContainerColumn(ReplStringPool.get(67), 
                          stringClass != null 
                          ? stringClass 
                          : (stringClass = classForName("java.lang.String"))),
      new ContainerColumn(ReplStringPool.get(86), 
                          stringClass != null 
                          ? stringClass 
                          : (stringClass = classForName("java.lang.String"))),
      new ContainerColumn(ReplStringPool.get(19), 
                          checkBoxClass != null 
                          ? checkBoxClass 
                          : (checkBoxClass = classForName("javax.swing.JCheckBox"))
                         )
    };
    }
  }

  public void getData(Object[]   data, Object scopeIgnored) {
    // A null schema or name is appended as the text "null", e.g. "null.T1".
    data[0] = new StringBuffer().append(iSourceSchema).
                         append(".").append(iSourceName).toString();
    data[1] = new StringBuffer().append(iTargetSchema).
                         append(".").append(iTargetName).toString();
    // The authority and encrypt columns are filled only for the eight-column layout with a model
    // present. Otherwise index 2 shows the create-table flag, matching the three-column layout.
    if (data.length == 8 && getSubscriptionRDbSubTable() != null) {	
      data[2] = new Boolean(DSYUtilities.isY(getSubscriptionRDbSubTable().getInsertauth()));
      data[3] = new Boolean(DSYUtilities.isY(getSubscriptionRDbSubTable().getUpdateauth()));
      data[4] = new Boolean(DSYUtilities.isY(getSubscriptionRDbSubTable().getDeleteauth()));
      data[5] = new Boolean(DSYUtilities.isY(getSubscriptionRDbSubTable().getSelectauth()));
      data[6] = new Boolean(DSYUtilities.isY(getSubscriptionRDbSubTable().getEncrypt()));
      data[7] = getSubscriptionRDbSubTable().getJoinfilterToString();
    } else {
      // Without a model, the third cell reflects the create-table flag set by setCreateTable or
      // initSubscriptionRDbSubTable.
      data[2] = new Boolean(iCreateTable);
    }
  }

  public void setData(Object value, int column) {
  }
  public String getFullName() {
    return null;
  }

  /**
   * The checked ClassNotFoundException becomes an unchecked Error, so this can be called inside
   * the column initializer expressions.
   */
  private static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
