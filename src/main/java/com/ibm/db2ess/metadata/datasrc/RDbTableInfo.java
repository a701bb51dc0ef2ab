package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.lf.LookupFiltering;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.DataFilter;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.exceptions.TableAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableDoesNotExistException;
import com.ibm.db2ess.metadata.factory.ColumnFactory;
import com.ibm.db2ess.metadata.factory.IndexFactory;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RDbTableInfo extends SubTable 
{
	  private static final String CLASSNAME = "RDbTableInfo";

	  protected RDbInfo dbInfo_ = null;
	  protected RDbColumnInfo[] columns_ = Util.EMPTY_COLUMN_INFO_ARRAY;
	  protected RDbIndexInfo[] indexes_= Util.EMPTY_INDEX_INFO_ARRAY;

	  // the following are buffered values derived from other base data members.
	  protected List dB2eIndexesSQLList_;
	  protected List defaultColumns_;
	  protected List subscribedColumns_;
	  protected List subscribedPrimaryKeyColumns_;
	  protected List subscribedPrimaryKeyColumnsInPKOrder_;
	  protected List subscribedColumnsDB2eNames_;
	  protected List replicatedColumns_;
	  protected List columnsAsList_;
	  protected String mirrorTableSuffix_;
	  protected int maxTV_;

	  protected SoftReference mirrorTableInfo_;

	  protected boolean columnsAreLoaded_ = false;
	  protected LookupFiltering lookupFiltering = null;

	  static final String ADD_TAG_START = "<AddTable>";
	  static final String ADD_TAG_END = "</AddTable>";
	  static final String RM_TAG_START = "<RemoveTable>";
	  static final String RM_TAG_END = "</RemoveTable>";
	 
    /**
     * Validate the whereClauseMasterToMirror by querying master.
     * @return an error message or null
     */
    public String validateWhere_clause_MasterToMirror(DataSource sdo) {
        if (sdo == null){
          return null;
        }
       if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "validateWhere_clause_MasterToMirror", new Object[]{sdo});
       }
        
        DSYDatabase masterDB = sdo.connect();
        // When the master cannot be reached, the clause is not checked and no error message is
        // returned.
        if (masterDB == null){
          // master is not reachable, so nothing can be validated now
          return null;
        }
        Connection con = null;
        String messageString = null;
        try {
            con = masterDB.getConnection();
            messageString = validateWhere_clause_MasterToMirror(con);
        } catch (SQLException e) {
            if (DSYUtilities.tracingException()){
              DSYUtilities.traceException(CLASSNAME, "validateWhere_clause_MasterToMirror", e);
            }
            
            messageString = com.ibm.mobileservices.common.Messages.getText(Messages.DSYM167E, new String[]{this.getName(), this.getWhereClauseMasterToMirror()});
        }finally {
            // Runs even when getConnection threw, so con may still be null here.
            masterDB.releaseConnection(con);
        }
        if (DSYUtilities.tracingExit()){
          DSYUtilities.traceExit(CLASSNAME, "validateWhere_clause_MasterToMirror", new Object[]{messageString});
        }
        return messageString;
     }
    
    
    /**
     * Validate the whereClauseMasterToMirror by querying master.
     *  Master connection is closed by the caller.
     * @return an error message or null
     */
    public String validateWhere_clause_MasterToMirror(Connection mastCon) {
          
        if (mastCon == null){
          return null;
        }
         
        String messageString = null;
        String whereclause = getWhereClauseMasterToMirror();
        
        if (whereclause == null || whereclause.trim().equals("")){
          // nothing to validate
        }else{
                    
          String tablename = getFullSourceTableName();
          StringBuffer sql = new StringBuffer(256);
          sql.append("select ");
          
          List cols = getReplicatedColumns();
          for (int i=0; i<cols.size(); i++){
            sql.append(((RDbColumnInfo)cols.get(i)).getName());
            if (i < cols.size()-1){
              sql.append(',');
            }
          }
          sql.append(" from ").append(tablename);
          // The clause gets its own parentheses so an OR inside it cannot escape the "0=1"
          // conjunct. For example, "a=1 or b=2" becomes "where ((a=1 or b=2) and 0=1)".
          sql.append(" where ((").append(whereclause);
          // The extra "and 0=1" makes the query return no rows, but the master still has to parse
          // the clause and resolve every column and table name, so a bad clause surfaces here as
          // an SQLException.
          sql.append(") and 0=1)");
          
          Statement stmt = null;
          ResultSet rs = null;
          try {
              stmt = mastCon.createStatement();
              String temp = sql.toString();
              if (DSYUtilities.tracingSQL()){
                DSYUtilities.traceSQL(CLASSNAME, "validateWhere_clause_MasterToMirror", null, temp);
              }
              
              rs = stmt.executeQuery(temp);
          }catch (SQLException e) {
              if (DSYUtilities.tracingException()){
                DSYUtilities.traceException(CLASSNAME, "validateWhere_clause_MasterToMirror", e);
              }
              
              messageString = Messages.getText(Messages.DSYM167E, new String[]{tablename, whereclause});
          }finally{
              Util.close(rs);
              Util.close(stmt);
          }
        }

        if (DSYUtilities.tracingExit()){
          DSYUtilities.traceExit(CLASSNAME, "validateWhere_clause_MasterToMirror", new Object[]{messageString});
        }
          
        return messageString;
     }
    
   /*
    * Clone this table but remember that columns 
    * may refer to related parents or children.
    */
    public Object cloneIt(){
		RDbTableInfo t = (RDbTableInfo)super.cloneIt();
		
		RDbColumnInfo[] cols = new RDbColumnInfo[columns_.length];
		for (int i=0; i<cols.length; i++){
			cols[i] = (RDbColumnInfo)columns_[i].cloneIt();
			// Each cloned column is pointed at the clone, so lookups through a column reach the
			// new table.
			cols[i].setTable(t);
		}
		
        // setColumns clears the clone's buffered lists, so they are rebuilt from the cloned
        // columns and not the columns of this table.
        t.setColumns(cols);  // resets derived fields
		
		RDbIndexInfo[] indexes  = new RDbIndexInfo[indexes_.length];
		for (int i=0; i<indexes.length; i++){
			indexes[i] = (RDbIndexInfo)indexes_[i].cloneIt();
			indexes[i].setTable(t);
		}
        t.setIndexes(indexes);  // resets derived fields
		
		return t;
	}
	
  /**
   * Method cloneToMirror.
   * Creates a MirrorTableInfo object that is associated to this RDbTableInfo object.
   * @return MirrorTableInfo
   */
  public MirrorTableInfo cloneToMirror()
  {
    // The mirror copy is held only softly. The garbage collector may drop it, and then it is
    // rebuilt here. resetDerivedFields also drops it whenever columns or indexes change.
    if (mirrorTableInfo_ != null) {
      MirrorTableInfo t = (MirrorTableInfo)mirrorTableInfo_.get();
      if (t != null)
        return t;
    }

    MirrorTableInfo t = new MirrorTableInfo();
    t.init(
      getByteId(),
      getSubId(),
      getTargetSchema(),
      getTargetTable(),
      getSourceSchema(),
      getSourceTable(),
      isDeleteAuth(),
      isInsertAuth(),
      isSelectAuth(),
      isUpdateAuth(),
      getWhereClauseMirrorToTarget(),
      getWhereClauseMasterToMirror(),
      getOrder(),
      isEncrypt(),
      getMirrorTableSpace(),
      getJoinFilter(),
      getSourceTableSpace());
    t.setDbInfo(getDbInfo());
    t.setParentSub(getParentSub());
    t.setColumns(getColumnsMappedToMirror());
	t.setMirrorTableSuffix(getMirrorTableSuffix());
	t.setMaxTV(getMaxTV());

    // Associate the column objects to the mirror table.
    RDbColumnInfo[] columns = t.getColumns();
    for (int i = 0; i < columns.length; i++) {
      (columns[i]).setTable(t);
    }
    // Associate the index objects to the mirror table.
    RDbIndexInfo[] indexes = new RDbIndexInfo[indexes_.length];
    for (int i = 0; i < indexes.length; i++) {
      indexes[i] = (RDbIndexInfo) indexes_[i].cloneIt();
      indexes[i].setTable(t);
    }
    t.setIndexes(indexes);
	t.customLogic_ = customLogic_;
    
    // Copying the flag keeps the mirror's getColumns from starting its own database load when this
    // table loaded an empty column set.
    t.columnsAreLoaded_ = columnsAreLoaded_;  
	// The copy is cached only after it is fully built.
	mirrorTableInfo_ = new SoftReference(t);  
	return t;
  }
  
  /**
   * Returns the columns mapped to mirror types
   * @return A list of RDbColumnInfo objects
   */
  public List getColumnsMappedToMirror() {
    DataSource ds = getParentSub().getTableDataSource();
    String driver = ds.getDriver();
    
    List v = new ArrayList(columns_.length);
    for (int i = 0; i < columns_.length; i++) {
      v.add(RDbTypeMappingsProperties.getSingleInstance().mapColumnToMirror(columns_[i], driver));
    }
    return v;
  }  

  /*
   * Loads the columns and indexes of this table from the master database
   * and the control database.
   */
  public void loadColumns()
  {  
	Connection con = null;
	
	try
    {
      con = MetaDataFactory.getConnection(); // metadata db
      RDbSub parentSub=getDbInfo().getSub();
      Master master = parentSub.getMaster();
      ConnectionFactory masterDb = master.connect();
      // If the master is not reachable, columns and indexes stay as they were and nothing is
      // thrown.
      if(masterDb == null)
      {
        DSYUtilities.traceError(CLASSNAME, "loadColumns", "Could not connect to master database " +
                                                           master.getDatabase());
        return;
      }
      
      Connection metaDataConn = null;
      DatabaseMetaData metaData = null;
      try
      {
        metaDataConn = masterDb.getConnection();
        if ( metaDataConn == null )
        {
          DSYUtilities.traceError(CLASSNAME, "loadColumns", "Could not connect to master database " +
                                                              master.getDatabase());
          return;
        }                                                     
        metaData = metaDataConn.getMetaData();
        if(metaDataConn!=null)
        {
          // Order matters here. Control database values are matched by name onto the columns just
          // read from the master, and loadIndexes goes through setIndexes, which needs the primary
          // key flags of those columns.
          loadColumns(con, parentSub.getColumnFactory(), metaData);
          initWithDataFromControlDb(con);
          loadIndexes(con);
        }                                                     
      }
      finally
      {
        if ( masterDb != null )
        {
          masterDb.release(metaDataConn);
        }                              
      }
    }
    catch(SQLException e)
    {
    	DSYUtilities.traceException(CLASSNAME, "loadColumns", e);
    	// The SQLException is only traced. The caller gets an unchecked exception that does not
    	// carry it as its cause.
    	throw new RuntimeException("Unexpected error loading columns.");
    }
    finally
    {
      MetaDataFactory.release(con);
    }
  }
  
  public void initKeySequenceForPkColumns() {
  }

  /*
   * Load table columns.
   */
  public void loadColumns(Connection conToCtlDb, ColumnFactory columnFactory, DatabaseMetaData srcMetaData)
  throws SQLException
  {      
    boolean traceInfo = DSYUtilities.tracingInfo();
    List cols = new ArrayList();
    
    if (traceInfo) {
      DSYUtilities.traceInfo(CLASSNAME, "loadColumns", "schema="+DSYUtilities.stripDoubleQuotes(getSourceSchema())+
                                                       "; table="+DSYUtilities.stripDoubleQuotes(getSourceTable()));
    }

    ResultSet rs = null;
    try 
    {
      // For DProprSub subscriptions the target schema and table are read from the metadata instead
      // of the source ones. The quotes are stripped because the metadata calls take plain names.
      if(getParentSub() instanceof DProprSub)
      {
        rs = srcMetaData.getColumns(null,  
                                  DSYUtilities.stripDoubleQuotes(getTargetSchema()),
                                  DSYUtilities.stripDoubleQuotes(getTargetTable()),
                                  "%");
      }
      else
      {
      rs = srcMetaData.getColumns(null,  
                                  DSYUtilities.stripDoubleQuotes(getSourceSchema()),
                                  DSYUtilities.stripDoubleQuotes(getSourceTable()),
                                  "%");
      }
      while (rs.next())
      {
        RDbColumnInfo col = columnFactory.createColumn();
        col.constructFromMetaData(rs);
          
        col.setTable(this);
        if (DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(CLASSNAME, "loadColumns", "added column "+col);
        }
        
        cols.add(col);
      }
    }finally{
      Util.close(rs);
    }
    
    // Columns are stored before the primary key pass because getColumn searches columns_. An empty
    // result still leaves an empty array, never null.
    setColumns(cols);

    if(cols.size() == 0)
    {
      Debug.print("There are no columns for table "+getSourceSchema()+"."+getSourceTable());
    }

    rs = null;
    try 
    {
      if(getParentSub() instanceof DProprSub)
      {
        rs = srcMetaData.getPrimaryKeys(null, 
                                      DSYUtilities.stripDoubleQuotes(getTargetSchema()), 
                                      DSYUtilities.stripDoubleQuotes(getTargetTable()));
      }
      else
      {
      rs = srcMetaData.getPrimaryKeys(null, 
                                      DSYUtilities.stripDoubleQuotes(getSourceSchema()), 
                                      DSYUtilities.stripDoubleQuotes(getSourceTable()));
      }
      while (rs.next())
      {
        // In getPrimaryKeys results, column 4 is COLUMN_NAME and column 5 is KEY_SEQ. The name is
        // trimmed so it matches the names read from getColumns.
        String colName = StrUtil.trim(rs.getString(4));
        RDbColumnInfo col = getColumn(colName);
        
        if (traceInfo) {
          DSYUtilities.traceInfo(CLASSNAME, "loadColumns", "setting primary key column for "+colName+": "+col);
        }      
            
        // Key columns that are not among the loaded columns are ignored.
        if (col != null){            
          // the KEY_SEQ column contains the 1's based column sequence (position) in the primary key index
          col.setKeySeq(rs.getShort(5));
             
          if (traceInfo) {
            DSYUtilities.traceInfo(CLASSNAME, "loadColumns", "  setting key sequence for "+colName+": "+col.getKeySeq());        
          }
        }
      }
    }finally{
      Util.close(rs);
    }
      
    // for DProprR subs target == source, so only need to init mapping for mirror case
    if (! getDbInfo().getSub().isTypeDPropR()){
      String driver = (getDbInfo().getSub().getMaster()).getDriver(); 
      initColumnMappings(driver);
    }
    // Setting the flag here keeps getColumns, when reached through setIndexes during loadIndexes,
    // from starting another load.
    columnsAreLoaded_ = true; 
  }
  
  /**
   * Instaniate the type mappings between data source and the PDADB Mirror, 
   * including unsupported types.
   * @param srcDriver
   */
  public void initColumnMappings(String srcDriver){
    
    RDbTypeMappingsProperties mappings = RDbTypeMappingsProperties.getSingleInstance();
    for (int i=0; i<columns_.length; i++){
      RDbColumnInfo col = columns_[i];
      
      // flag all typically unidentified types
      RDbColumnInfo mappedCol = mappings.mapUnsupported(col, srcDriver);
      // This only ever clears the supported flag. A column already marked unsupported stays that
      // way.
      if (! mappedCol.isTypeSupported()){
        col.setTypeSupported(false);
        if (DSYUtilities.tracingInfo()){
          DSYUtilities.traceInfo(CLASSNAME, "initColumnMappings", "column type not supported; column: "+col);
        }
      }
    }
  }  

  /**
   * A table is valid if it has columns.
   */
  public boolean isValid(){
	  if (columns_.length==0){
		  return false;
	  }else{
	  	return true;
	  }
  }
  
  /**
   * returns Column info
   * 
   * @param colName name of the column
   * @return Column info for the named column
   */
  public RDbColumnInfo getColumn(String colName)
  {
    int n = columns_.length;
    for (int i=0; i<n; i++){
      RDbColumnInfo col = columns_[i];
      if(col.getName().equals(colName))
        return col;
    }
    return null;
  }

  
  /**
   * returns Column info
   * 
   * @param colName name of the column
   * @return Column info for the named column
   */
  public RDbColumnInfo getColumnByTargetName(String colName)
  {
    int n = columns_.length;
    for (int i=0; i<n; i++){
      RDbColumnInfo col = columns_[i];
      if(col.getTargetName().equals(colName)){
        return col;
      }
    }
    return null;
  }
  
  
  /**
   * returns Column info
   *  
   * @param colName name of the column
   * @return Column info for the named column
   */
  public RDbColumnInfo getColumnByTargetNameIgnoreCase(String colName)
  {
    int n = columns_.length;
    for (int i=0; i<n; i++){
      RDbColumnInfo col = columns_[i];
      if(col.getTargetName().equalsIgnoreCase(colName))
        return col;
    }
    return null;
  }
  
  
  public String getDoubleQuotedName() {
    return getTargetTable();
  }

  /**
   * Get SQL to CREATE the target table on the device.
   * The information about target types needs to come from somewhere -
   * the RDbTypeMappingsProperties is where we go to find out.
   * @param device
   * @return Returns the SQl
   */
  public String getCreateTargetTableSQL(Device device) {
	DataSource ds = parentSub_.getTableDataSource();
	String sourceDriver = ds.getDriver();
    String mirrorDriver = null;
	// Upload subscriptions pass a null mirror driver to the type mapping.
	if (! parentSub_.isTypeUpload()){
      mirrorDriver = parentSub_.getMirror().getDriver();
    }
    
    return getCreateTargetTableSQL(device, sourceDriver, mirrorDriver);      
  }
  
  
  /**
   * Get SQL to CREATE the target table on the device, based on the source data type.
   * @param device
   * @param sourceDriver
   * @param mirrorDriver
   * @return the SQL string
   */
  public String getCreateTargetTableSQL(Device device, String sourceDriver, String mirrorDriver) {
     
	  RDbTypeMappingsProperties typeMappings = RDbTypeMappingsProperties.getSingleInstance();
	  StringBuffer sql = new StringBuffer(512);
	  
	  sql.append("CREATE TABLE ");
	  sql.append(this.getTargetTable());
	  sql.append('(');
	  
	  List cols = getSubscribedColumns();
	  RDbColumnInfo col;
	  // now dealing with column mappings
	  for (int i=0; i < cols.size(); i++) {
		col = (RDbColumnInfo)cols.get(i);
        
        col = typeMappings.mapColumnToTarget(col, sourceDriver, mirrorDriver, device.getType());   
        
		sql.append(col.getCreateColumnSQL());
		if (i < cols.size() - 1){
		  sql.append(',');
		}
	  }
	  
	  // add primary key if one exists
  	  cols = getSubscribedPrimaryKeyColumnsInPKOrder();
	  if (cols.size() > 0){
		sql.append(", PRIMARY KEY(");
		for (int i=0; i < cols.size(); i++) {
			col = (RDbColumnInfo)cols.get(i);
			sql.append(col.getTargetName());
			if (i < cols.size() - 1)
				sql.append(',');
		}
		sql.append(')');
	  }
	 
	  sql.append(')');
      // WITH ENCRYPTION is added only when the table asks for encryption and the device supports
      // it.
      boolean isEncrypted = this.isEncrypt() && device.supportsEncryption();
      if (isEncrypted){
        sql.append(" WITH ENCRYPTION");
      }
      
	  return sql.toString();

  }
  
  
  /**
   * Return a list of SQL statements for creating the indexes for this table
   * in the Device database
   */
  public List getCreateDB2eIndexesSQL()
  {
    // When there are no indexes, the shared immutable empty list is returned and nothing is
    // cached.
    if (indexes_.length == 0) {
      return Collections.EMPTY_LIST;
    }

    if (dB2eIndexesSQLList_ == null) {
      List list = new ArrayList(indexes_.length);
    
      int n = indexes_.length;
      for (int i=0; i<n; i++){
        list.add(indexes_[i].getCreateIndexSQL());
      }
      dB2eIndexesSQLList_ = list;
    }
    return dB2eIndexesSQLList_;
  } 

  /**
   * Method getDefaultColumns.
   * @return the columns that have a data filter
   */
  public List getDefaultColumns()
  {
    if (defaultColumns_ == null) {
      List list = new ArrayList();
      int n = columns_.length;
      for (int i=0; i<n; i++){
        RDbColumnInfo col = columns_[i];
        if (col.getDatafilter() != null){
          list.add(col);
        }
      }
      defaultColumns_ = list;
    }
    return defaultColumns_;
  }

    
	public boolean whereClauseContainsProperty(List changedProps) {
		String masterToMirror = this.getWhereClauseMasterToMirror();
		String mirrorToTarget = this.getWhereClauseMirrorToTarget();
		if (masterToMirror != null && masterToMirror.length() > 0) {
			int n = changedProps.size();
			for (int i=0; i<n; i++) {
				DataFilter df = (DataFilter) changedProps.get(i);
				// This is a plain substring test. A property named "ID" also matches a clause that
				// only mentions "USERID". Every element of changedProps must be a DataFilter.
				if (masterToMirror.indexOf(df.getName()) != -1) {
					return true;
				}
			}
		}

		if (mirrorToTarget != null && mirrorToTarget.length() > 0) {
			int n = changedProps.size();
			for (int i=0; i<n; i++) {
				DataFilter df = (DataFilter) changedProps.get(i);
				if (mirrorToTarget.indexOf(df.getName()) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	

  /**
   * toString method - summary of this object.
   * @return String summary of object
   */
  public String toString()
  {
    // Uses the identity hash, not the names that equals compares.
    return "RDbTableInfo@" + Integer.toHexString(hashCode());
  }

  /**
   * toStringVerbose method - detail of this object.
   * @return String detailed summary of object
   */
  public String toStringVerbose()
  { 
    String s = "source_table="+fullSourceTableName_+
      ", target_table="+fullTargetTableName_+
      ", where_clause_MasterToMirror="+whereClauseMasterToMirror_+
      ", where_clause_MirrorToTarget="+whereClauseMirrorToTarget_;
    return s;
  }

  /**
   * Tables are equal if their identifying names are equal.
   */
  public boolean equals(Object otherInfo)
  {
    // Equality rests on the database name plus the full source and full target names, not on
    // identity.
    if (otherInfo == null || ! (otherInfo instanceof RDbTableInfo)) {
     return false;
   }
   // reference check lets eliminate it!
   if(otherInfo == this){
     return true;
   // not equal if identifying names are different!
   }else if(!toStringNames().equals(((RDbTableInfo)otherInfo).toStringNames())){
     return false;
   }
   return true;
  }
  
  /**
   * The identifying names for the table
   */
  public String toStringNames()
  {
    String s = "RDbInfo.name=";           
    if(getDbInfo() != null)
    {
      s+=getDbInfo().getDatabase();
    }
    else
    {
      s+="null";
    }
    s+="; fullSourceTableName="+getFullSourceTableName();
    s+="; fullTargetTableName="+getFullTargetTableName();
    return s;
 	     
  }
  
  public boolean hasSourcePrimaryKey()
  { 
    return getSourcePrimaryKeyColumns().size() > 0;
  }  
  
  
  public boolean hasDb2eKey()
  {
    return getSubscribedPrimaryKeyColumns().size() > 0;
  }  

  public boolean hasSubscribed()
  {
    return getSubscribedColumns().size() > 0;
  }
  
  public boolean hasReplicated()
  {
    return getReplicatedColumns().size() > 0;
  }       

  /**
   * Method initWithDataFromControlDb.
   * Sets/defaults the values that are read from the controlDb.
   * This assumes a null byteId_ implies that there are no properties
   * for this table in the controlDB, so the column defaults are used.
   */
  public void initWithDataFromControlDb(Connection con) throws SQLException
  {
    // A null byteId_ is taken to mean the table has no rows in the control database, so every
    // column gets the defaults.
    if (byteId_ == null) {
      // initialize properties and defaults
      initColumns();
      return;
    }
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      pStmt = con.prepareStatement(SQL_LOAD_COLUMNS_BY_TABLE_ID);
      pStmt.setBytes(1, byteId_);
      rs = pStmt.executeQuery();

      while (rs.next()){
        String source = StrUtil.trim(rs.getString(1));    
        
        // find matching col in source column definition      
        int n = columns_.length;
        for (int i=0; i<n; i++){
          RDbColumnInfo col = columns_[i];
                  
          if(col.getName().equals(source)){
            // Control rows are matched to columns by exact source name, and the first match wins.
            // Rows with no matching column are ignored. The row layout must follow
            // SQL_LOAD_COLUMNS_BY_TABLE_ID.
            col.construct(rs, 0);  
            break;
          }
        }
      }
    }finally{
      Util.close(rs);
      Util.close(pStmt);
    }    
  }
  
  public void initColumns()
  {       
    int n = columns_.length;
    for (int i=0; i<n; i++){
      RDbColumnInfo col = columns_[i];
      // By default every column is subscribed and replicated, and is a target key exactly when it
      // is a source primary key column.
      col.setSubscribe(true);
      col.setReplicate(true);
      col.setOrigSubscribe(true);
      col.setOrigReplicate(true);

      // pk columns set target key to the same; 
      col.setTargetKey(col.isPrimaryKey());
    }
 }
  
  // SQL to SELECT columns for current Table 
  //    by repl_sub_table id. - Used to get the properties.
  static final String SQL_LOAD_COLUMNS_BY_TABLE_ID = 
    "select  "+
    "co.source,co.target,co.subscribe,co.replicate,co.key,co.constrnt,co.datafilter  "+
    "from dsy.rdb_sub_columns co "+
    "where co.repl_sub_table_id=? " +
    "for read only";
    
  // SQL to SELECT indexes for current Table 
  //    by repl_sub_table id.
  static final String SQL_LOAD_INDEXES_BY_TABLE_ID = 
    "select  "+
    "ix.repl_sub_table_id, ix.id, ix.name, ix.colnames  "+
    "from dsy.rdb_sub_indexes ix "+
    "where repl_sub_table_id=? " +
    "for read only";  
      
  public void associateConstraints(List list){  
    if (list == null || list.size() == 0){
      return;
    }   
    int n = columns_.length;
    for (int i=0; i<n; i++){
      RDbColumnInfo col = columns_[i];
              
      int k = list.size();
      for (int j=0; j<k; j++){ 
        String constraint = (String)list.get(j);
        // When several constraints name the same column, the last one in the list wins.
        if(col.getName().equals(DSYUtilities.getPropertyName(constraint)))
        {
            col.setConstraint(DSYUtilities.getPropertyValue(constraint));
        }
      }
    }
  }
  
  public void insert(Connection conn) throws SQLException
  {
    // The table row is written first. Columns are then inserted with this table set on them, and
    // indexes are stamped with byteId_ as their table id.
    super.insert(conn);
    
    associateCols(conn,Arrays.asList(columns_));
    associateIndexes(conn, Arrays.asList(indexes_));
  }
  
  public void associateCols(Connection con, List cols) throws SQLException
  {
    Debug.print("Inserting Columns of Table: "+getName());
    Debug.print("Number of columns: "+cols.size());
    int n = cols.size();
    for (int i=0; i<n; i++){
      RDbColumnInfo c = (RDbColumnInfo)cols.get(i);        
      c.setTable(this);
      c.insert(con);
    }
  }
  
  public void disassociateCols(Connection con, List cols) throws SQLException
  {
    Debug.print("Removing Columns of Table: "+getName());
    Debug.print(cols.toString());

    int n = cols.size();
    for (int i=0; i<n; i++){
      RDbColumnInfo c = (RDbColumnInfo)cols.get(i);
      c.delete(con);
    }     
  }
  
  public void updateCols(Connection conn,List cols) throws SQLException 
  {
    Debug.print("Updating Columns of Table: "+getName());
    Debug.print(cols.toString());
   
    int n = cols.size();
    for (int i=0; i<n; i++){
      RDbColumnInfo c = (RDbColumnInfo)cols.get(i);
      c.update(conn);
    }
  }
  
  public void update(Connection conn, RDbTableInfo oldTable) throws SQLException
  {
    super.update(conn);  
    
    // Indexes are paired by name. Names only in the new table are added, names only in the old
    // table are removed, and names in both are rewritten only if their compare strings differ.
    // Column changes are not handled here.
    List addedIndexes   = Util.diff(indexes_, oldTable.getIndexes(), Domain.comparatorByName);
    List removedIndexes = Util.diff(oldTable.getIndexes(), indexes_, Domain.comparatorByName);
    List updatedIndexes = Util.intersect(indexes_, oldTable.getIndexes(), Domain.comparatorByName);
          
    ArrayList reallyUpdatedIndexes = new ArrayList(updatedIndexes.size());
     
    // keep only the indexes whose definition actually changed
    for (int i = 0; i < updatedIndexes.size();i++) {
      RDbIndexInfo newIndex = (RDbIndexInfo)updatedIndexes.get(i);
      RDbIndexInfo oldIndex = oldTable.getIndex(newIndex.getName());
      if(!(oldIndex.toCompareString()).equals(newIndex.toCompareString()))
      {
        reallyUpdatedIndexes.add(newIndex);
      }
    }
           
    updateIndexes(conn,reallyUpdatedIndexes);
    associateIndexes(conn,addedIndexes);
    disassociateIndexes(conn,removedIndexes);
    updateCustomLogic(conn,oldTable);    
  }
  
  // an index is updated by deleting and re-inserting it
  public void updateIndexes(Connection conn,List indexes) throws SQLException 
  {
    Debug.print("Updating Indexes of Table: "+getName());
    Debug.print(indexes.toString());
   
    int n = indexes.size();
    for (int i=0; i<n; i++){
      RDbIndexInfo c = (RDbIndexInfo)indexes.get(i);
      // An index is rewritten by deleting it and inserting it again.
      c.delete(conn);
      c.insert(conn);
    }
  }
  
   public void associateIndexes(Connection con, List indexes) throws SQLException
  {
    Debug.print("Inserting Indexes of Table: "+getName());
    Debug.print(indexes.toString());
      
    int n = indexes.size();
    for (int i=0; i<n; i++){
      RDbIndexInfo c = (RDbIndexInfo)indexes.get(i);
      c.setReplSubTableId(byteId_);
      c.insert(con);
    }        
  }
  
  public void disassociateIndexes(Connection con, List indexes) throws SQLException
  {
    Debug.print("Removing Indexes of Table: "+getName());
    Debug.print(indexes.toString());

    int n = indexes.size();
    for (int i=0; i<n; i++){
      RDbIndexInfo c = (RDbIndexInfo)indexes.get(i);
      c.delete(con);
    }     
  }

  /**
   * Get SQL to CREATE the PDADB Mirror Table.
   * The information about target types needs to come from somewhere - 
   * the RDbTypeMappingsProperties is where we go to find out.
   * @return Returns the SQl
   */
  public String getCreateMirrorTableSQL() {
    
    DataSource ds = this.getParentSub().getTableDataSource();
    String driver = ds.getDriver();
    
    // Builds, for example, "CREATE TABLE S.T(A INTEGER, B CHAR(10), PRIMARY KEY(A)) IN TS". The IN
    // clause is added only when a mirror table space is set.
    String sql = "CREATE TABLE "+getFullTargetTableName()+'(';
    
    RDbTypeMappingsProperties typeMappings = RDbTypeMappingsProperties.getSingleInstance();
    
    // now dealing with column mappings
    List list = this.getReplicatedColumns();
    int n = list.size();
    for (int i=0; i < n; i++) {
      RDbColumnInfo col = (RDbColumnInfo)list.get(i);
      col = typeMappings.mapColumnToMirror(col, driver);   
      
      sql += col.getCreateColumnSQL();
      if (i < n - 1){
        sql += ", ";
      }
    }


    // The mirror key uses source primary key columns in key sequence order and their source names.
    // The device key in getCreateTargetTableSQL uses subscribed target key columns and target
    // names instead.
    list = this.getSourcePrimaryKeyColumns();
    if (list.size() > 0) {
      sql += ", PRIMARY KEY(";
      int n1 = list.size();
      for (int i=0; i < n1; i++) {
        RDbColumnInfo col = (RDbColumnInfo)list.get(i);
        sql += col.getName();
        if (i < list.size() - 1){
          sql += ',';
        }
      }
      sql += ')';
    }
 
    sql += ')';
    
    // add tablespace if set
    if (this.getMirrorTableSpace() != null && this.getMirrorTableSpace().length() > 0){
      sql += " IN "+this.getMirrorTableSpace();
    }
    
    return sql;          
  }
  
  //////////////// Buffering Logic ///////////////
  
  
  // keeps the order of cols
  private List getTargetKeyColumns(List cols, boolean isKey) {
    List list = new ArrayList(cols.size());
    for (int i=0; i<cols.size(); i++) {
      RDbColumnInfo col = (RDbColumnInfo)cols.get(i);
      if (col.isTargetKey() == isKey){
        list.add(col);
      }
    }
    return list;
  }
  
    /**
   * get the columns that have a subscribe value indication that the data should 
   * be sent to the Device.
   *
   * The list of columns is built from walking the columns array so the ordering
   * is identical to the columns array.
   * 
   * @return the subscribed columns, in order of the columns array
   * @see #getSubscribedPrimaryKeyColumns
   * @see #getSubscribedNonPrimaryKeyColumns 
   */
  public List getSubscribedColumns() {  
    if (subscribedColumns_ == null){
      List list = new ArrayList();
      int n = columns_.length;
      for (int i=0; i<n; i++){
        RDbColumnInfo col = columns_[i];
        if(col.isSubscribe()) {
          list.add(col);
        }
      }
    
      subscribedColumns_ = list;
    }
    return subscribedColumns_;
  }

  /**
   * get the column names that have a subscribe value indication that the data should 
   * be sent to the Device. 
   * 
   * The list of columns is built from walking the columns array so the ordering
   * is identical to the columns array.
   * This is useful for generating lists of column names by prepending a table name
   * for SELECT lists, etc.
   * 
   * @return a list of Strings - the target names for those columns that are to be written to the device 
   * @see #getSubscribedColumns - this is the underlying list that returns get the column name
   */
  public List getSubscribedColumnsTargetNames() {  
    if (subscribedColumnsDB2eNames_ == null){
      List list = getSubscribedColumns();
      List newList = new ArrayList(list.size());
    
      int n = list.size();
      for (int i=0; i<n; i++){
        RDbColumnInfo col = (RDbColumnInfo)list.get(i);
         newList.add(col.getTargetName());
      }
      subscribedColumnsDB2eNames_ = newList;
    }
    
    return subscribedColumnsDB2eNames_;
  } 
  
  /**
   * get the subscribed columns that are target key columns.
   *    
   * @return the subscribed target key columns, in order of the columns array
   * @see #getSubscribedColumns
   */
  public List getSubscribedPrimaryKeyColumns() {
    if (subscribedPrimaryKeyColumns_ == null){
      // order may or maynot be the same as the DB's Primary Key column order 
    	subscribedPrimaryKeyColumns_ = getTargetKeyColumns(getSubscribedColumns(), true);
    }
    return subscribedPrimaryKeyColumns_;
  }
  
  
  /**
   * get the subscribed target key columns in primary key order.
   *    
   * @return the subscribed target key columns, ordered by key sequence
   * @see #getSubscribedColumns
   */
  public List getSubscribedPrimaryKeyColumnsInPKOrder() {
    
    if (subscribedPrimaryKeyColumnsInPKOrder_ == null){
      // convert into target primary key order 
      List cols = getSubscribedPrimaryKeyColumns();
      List list = new ArrayList(cols);

      // Orders the key columns by ascending key sequence. Columns without a key sequence (0 or
      // less) follow in column order. The sort is stable, so equal sequences keep column order.
      Collections.sort(list, new Comparator() {
        public int compare(Object o1, Object o2) {
          int k1 = ((RDbColumnInfo)o1).getKeySeq();
          int k2 = ((RDbColumnInfo)o2).getKeySeq();
          if (k1 <= 0) k1 = Integer.MAX_VALUE;
          if (k2 <= 0) k2 = Integer.MAX_VALUE;
          return k1 < k2 ? -1 : (k1 == k2 ? 0 : 1);
        }
      });
      subscribedPrimaryKeyColumnsInPKOrder_ = list;
    }
    return subscribedPrimaryKeyColumnsInPKOrder_;
  }
  
  /**
   * get the subscribed columns that are not target key columns.
   *    
   * @return the subscribed non-key columns, in order of the columns array
   * @see #getSubscribedColumns
   */
  public List getSubscribedNonPrimaryKeyColumns() {
    // This list is not cached, so it is rebuilt on every call.
    return getTargetKeyColumns(getSubscribedColumns(), false);
  }
  
  public List getSubscribedColumnsNotReplicatedPrimaryKeyColumns() {
    List list = getSubscribedColumns();
    List cols = new ArrayList(list.size());
    
    int n = list.size();
    for (int i=0; i<n; i++){
      RDbColumnInfo col = (RDbColumnInfo)list.get(i);
      // Filters on the source primary key flag, not the target key flag.
      if (!col.isPrimaryKey()){
        cols.add(col);
      }
    }
    return cols;
  }
  
  /**
   * get the columns that have a replicate value indication == 'Y'.
   * @return the replicated columns, in order of the columns array. 
   */
  public List getReplicatedColumns()
  {
    if (replicatedColumns_ == null){
      List list = new ArrayList();
      int n = columns_.length;
      for (int i=0; i<n; i++){
        RDbColumnInfo col = columns_[i];
        if(col.isReplicate()){
          list.add(col);
        }
      }
    
      replicatedColumns_ = list;
    }
    return replicatedColumns_;
  }  

  /**
   * get the columns that have a replicate value indication == 'Y' and is pk
   *    
   * @return the replicated primary key columns, in order of the columns array
   * @see #getReplicatedColumns
   */
  public List getReplicatedPrimaryKeyColumns() {
    return getReplicatedPrimaryKeyColumns(true);
  }  
  
  /**
   * get the columns that have a replicate value indication == 'Y' and is not pk
   *    
   * @return the replicated non-key columns, in order of the columns array
   * @see #getReplicatedColumns
   */
  public List getReplicatedNonPrimaryKeyColumns() {
    return getReplicatedPrimaryKeyColumns(false);
  }
  
  private List getReplicatedPrimaryKeyColumns(boolean isKey) {
    List list = getReplicatedColumns();
    List cols = new ArrayList();
    
    int n = list.size();
    for (int i=0; i<n; i++){
      RDbColumnInfo col = (RDbColumnInfo)list.get(i);
      if (col.isPrimaryKey() == isKey){
        cols.add(col);
      }
    }
    return cols;
  }
  
  public List getColumnsList() {
    if (columnsAsList_ == null){
      // The list is a fixed-size view over the current array. setColumns drops it, so a replaced
      // array is never seen through an old view.
      columnsAsList_ = Arrays.asList(columns_);
    }
    return columnsAsList_;
  }
  
  /**
   * get the columns that are part of the primary key on the underlying source table.
   *    
   * @return the source primary key columns, ordered by key sequence
   */
  public List getSourcePrimaryKeyColumns() {
    return getSourcePrimaryKeyColumns(true);
  }
  
  public List getSourceNonPrimaryKeyColumns() {
    return getSourcePrimaryKeyColumns(false);
  }
  
  public  boolean allPrimaryKeysValid(){
	int len = 0;
	List list = getSourcePrimaryKeyColumns();
    int n = list.size();
    for (int i=0; i<n; i++){
      RDbColumnInfo col = (RDbColumnInfo)list.get(i);
      // Each source key column may be at most 255 long, and their sum at most 1024. Four columns
      // of 255 total 1020 and pass; five total 1275 and fail.
      if (col.getLength() > 255){
        return false;
      }else{
        len += col.getLength();
      }
    }
    
    if (len > 1024){
      return false;
    }else{
      return true;
    }
  }
  
  private List getSourcePrimaryKeyColumns(boolean isKey) {
    RDbColumnInfo[] cols = getColumns();
    List list = null;

    list = new ArrayList();
    for (int i=0; i<cols.length; i++){
      RDbColumnInfo col = cols[i];
      if (col.isPrimaryKey() == isKey){
        list.add(col);
      }
    }
    // Non-key columns keep array order. Only key columns are reordered by key sequence.
    if (! isKey) {
        return list;
    }    
    // convert into primary key order
    List rv = new ArrayList(list.size());
    int size = list.size();
    for (int i=0; i<size; i++){
      // search for column with key column order corresponding to i+1.
      for (int ii=0; ii<size; ii++){
        RDbColumnInfo col = (RDbColumnInfo)list.get(ii);
        // Only key sequences 1..n are placed, so a gap in the sequence drops the later columns
        // from the returned list.
        if (col.getKeySeq() == i+1) {
          rv.add(col);
          break;
        }
      }
    }
    return rv;
  }

  private void addSpecialDB2eIndex() {
  }
  
  /**
   * Return the indexes on this table. 
   */
  public RDbIndexInfo[] getIndexes()
  {
    addSpecialDB2eIndex();
    return indexes_;
  }
  
  public boolean setIndexes(RDbIndexInfo[] param)
  {        
    // Clears the cached index SQL and the other buffered lists before the array is replaced. The
    // method returns true only if at least one primary key index was filtered out.
    resetDerivedFields();
    
  	boolean indexesRemoved = false;
    indexes_ = param;

    /**
     * Remove the indexes whose columns are exactly the source
     * primary key columns.
     */
    List indexesToRemove = new ArrayList(indexes_.length);

    int n = indexes_.length;
    for (int i=0; i<n; i++){
      RDbIndexInfo index = indexes_[i];
      
      List v = index.getColNamesAsList();
      // An index is dropped from this table when it lists exactly as many columns as the source
      // primary key and every listed column is a source primary key column. The '+' and ';'
      // markers of the stored column list are stripped before the name lookup.
      if(v.size()==getSourcePrimaryKeyColumns().size())
      {
         boolean allPrimaryKeys = true;
			  

         // Is it a pk index
         for(int j=0;j<v.size();j++)
         {
           String colname = (String)v.get(j);
           colname = StrUtil.remove(colname, '+');
           colname = StrUtil.remove(colname, ';');
           RDbColumnInfo col = getColumn(colname);           
           if(col==null || !col.isPrimaryKey())
           {
             allPrimaryKeys=false;
             break;
           }
         }         
         
         if (allPrimaryKeys)
         {
                      
          indexesToRemove.add(index);
         }                
        
      }
    }
    int nRemove = indexesToRemove.size();
    if (nRemove > 0){
			indexesRemoved = true;
			List indexesToKeep = new ArrayList(indexes_.length);
			int n1 =indexes_.length;
			for(int i=0; i<n1; i++){
				if(!indexesToRemove.contains(indexes_[i]))
					indexesToKeep.add(indexes_[i]);
			}
			indexes_ = (RDbIndexInfo[])indexesToKeep.toArray(new RDbIndexInfo[indexesToKeep.size()]);
    }
    
    addSpecialDB2eIndex();
    
  	return indexesRemoved;
  	
  }

  public LookupFiltering getLookupFiltering(){
	return lookupFiltering;
  }

  public void setLookupFiltering(LookupFiltering iLookupFiltering){
	lookupFiltering = iLookupFiltering;
  }
  
  public RDbIndexInfo getIndex(String iname)
  {
      int n = indexes_.length;
      for (int i=0; i<n; i++){
        RDbIndexInfo foo = indexes_[i];
        if(foo.getName().equals(iname))
          return foo;
      }
      return null;
   }
   
  public String toCompareString() {
    String str = "RDbTableInfo.toCompareString: "+super.toCompareString();
    str += ';'+DSYUtilities.toCompareString(getColumns());
    str += ';'+DSYUtilities.toCompareString(getIndexes());
    str += ';'+DSYUtilities.toCompareString(getCustomLogic());
    return str;
  }
  
  public String toUpdateString() {
    String str = super.toUpdateString();
    str += ';'+DSYUtilities.toCompareString(getIndexes());    
    str += ';'+DSYUtilities.toCompareString(getCustomLogic());
  
    return str;
  }
  
  public String toDropReCreateString() {
    String str = super.toDropReCreateString();    
    str += ';'+DSYUtilities.toCompareString(getColumns());
    return str;
  }
  
  public boolean isChanged(RDbTableInfo tab) {
    // Tables count as changed when their compare strings differ, and these cover columns, indexes
    // and custom logic.
    return (!toCompareString().equals(tab.toCompareString()));
  }

  public boolean isDropReCreateRequired(RDbTableInfo tab) {
  	// Only column differences, plus what the superclass string holds, call for dropping and
  	// recreating the table. Index and custom logic changes go through toUpdateString instead.
  	return (!toDropReCreateString().equals(tab.toDropReCreateString()));  	
  }

  
  public boolean allDB2eColumnNameLengthsValid() {
    for (int i=0; i<columns_.length; i++){
      RDbColumnInfo col = columns_[i];
      // Target column names longer than 18 characters are rejected. A 19-character name makes this
      // return false.
      if (col.getTargetName().length() > 18){
        return false;
      }
    }
    return true;
  }
   
  
   // constructor
   RDbTableInfo(){
   }

  /**
   * Method getDbInfo.
   * @return RDbInfo
   */
  public RDbInfo getDbInfo() {
    return dbInfo_;
  }

  /**
   * Sets the rdbInfo.
   * @param param The rdbInfo to set
   */
  public void setDbInfo(RDbInfo param) {
    dbInfo_ = param;
  }

  /**
   * Method getColumns.
   * @return RDbColumnInfo array
   */
  public RDbColumnInfo[] getColumns() {       
    // Loading only happens while no columns are held and none have been loaded. The second check
    // inside the lock keeps two callers from loading the same instance twice.
    if (columns_.length==0 
        && !columnsAreLoaded_ ) {
      synchronized (this) {
        if (!columnsAreLoaded_) {  
          loadColumns();
          // The flag is set even when loadColumns returned early because the master could not be
          // reached. Later calls then return the empty array without trying again.
          columnsAreLoaded_ = true;
        }
      }
    }  
    return columns_;
  }

  /**
   * Sets the columns.
   * @param param The columns to set
   */
  public void setColumns(RDbColumnInfo[] param){
    resetDerivedFields();
    columns_ = param;
  }
  
  public void setColumns(List cols){
    resetDerivedFields();
    if (cols == null) {
      columns_ = Util.EMPTY_COLUMN_INFO_ARRAY;
      return;
    }
    // A null list resets the columns to the shared empty array.
    columns_ = (RDbColumnInfo[])cols.toArray(new RDbColumnInfo[cols.size()]);
  }
  
  /**  
   * Method getName.
   * @return String
   */
  public String getName(){
    return getFullTargetTableName();
  }

  /*
   * Loads the indexes of this table from the control database.
   */
  public void loadIndexes(Connection con) throws SQLException
  {
    // With no table id there is nothing in the control database, so the current indexes are kept.
    if (byteId_ == null) {
      return;
    }
    IndexFactory factory = getParentSub().getIndexFactory();
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      pStmt = con.prepareStatement(SQL_LOAD_INDEXES_BY_TABLE_ID);
      pStmt.setBytes(1, byteId_);
      rs = pStmt.executeQuery();
      List list = new ArrayList();
      while (rs.next()){         
        RDbIndexInfo indexInfo = factory.createIndex();
        indexInfo.construct(rs, 0);
        indexInfo.setTable(this);
        list.add(indexInfo);
      }
      // setIndexes filters out primary key indexes, so fewer indexes may remain than rows read.
      setIndexes((RDbIndexInfo[])list.toArray(new RDbIndexInfo[list.size()]));
    } finally {
      Util.close(rs);
      Util.close(pStmt);
    }
  }

  /**
   * Method getAddXML.
   * @param buff StringBuffer
   * @param indent int
   */
  public void getAddXML(StringBuffer buff, int indent) {

    char[] space = Util.repeat(indent, Util.xmlspace);
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_START);

    char[] space2 = Util.repeat(indent + 1, Util.xmlspace);
    XMLUtil.addAttrib(buff, "TargetSchema", getTargetSchema(), space2);
    XMLUtil.addAttrib(buff, "TargetTable", getTargetTable(), space2);
    XMLUtil.addAttrib(buff, "SourceSchema", getSourceSchema(), space2);
    XMLUtil.addAttrib(buff, "SourceTable", getSourceTable(), space2);
    XMLUtil.addAttrib(buff, "DeleteAuth", deleteAuth_ ? "Y" : "N", space2);
    XMLUtil.addAttrib(buff, "InsertAuth", insertAuth_ ? "Y" : "N", space2);
    XMLUtil.addAttrib(buff, "UpdateAuth", updateAuth_ ? "Y" : "N", space2);
    XMLUtil.addAttrib(buff, "SelectAuth", selectAuth_ ? "Y" : "N", space2);
    XMLUtil.addAttrib(buff, "WhereClauseMirrorToMobile", whereClauseMirrorToTarget_, space2);
    XMLUtil.addAttrib(buff, "WhereClauseMasterToMirror", whereClauseMasterToMirror_, space2);
    // joinFilter_ 1, 0 and 2 are written as Y, N and G. Any other value leaves the attribute out.
    if(joinFilter_ == 1) //Y
    	XMLUtil.addAttrib(buff, "JoinFilter", "Y", space2);
    else if(joinFilter_ == 0) //N
    	XMLUtil.addAttrib(buff, "JoinFilter", "N", space2);
    else if(joinFilter_ == 2) //G
        XMLUtil.addAttrib(buff, "JoinFilter", "G", space2);
    XMLUtil.addAttrib(buff, "TableSpace", mirrorTableSpace_, space2);
    XMLUtil.addAttrib(buff, "SourceTableSpace", sourceTableSpace_, space2);

    // order_ is zero-based internally but written one-based, so an order of 0 appears as
    // Order="1".
    XMLUtil.addAttrib(buff, "Order", String.valueOf(order_ + 1), space2);
    XMLUtil.addAttrib(buff, "Encrypt", encrypt_ ? "Y" : "N", space2);

    indent++;
    //Getting the columns will return the complete list here and not a subset.
    columns_ = getColumns();// note forces initialization of columns_
    for (int i = 0; i < columns_.length; i++) {
      columns_[i].getAddXML(buff, indent);
    }
    
    for (int i = 0; i < indexes_.length; i++) {
      indexes_[i].getAddXML(buff, indent);
    }
     
    // For delete and re-create case
    getMirrorIndexesXML(buff, indent);
    
    appendCustomLogicXML(buff, indent);
        
    buff.append(Util.CRLF);
    buff.append(space);
    buff.append(ADD_TAG_END);
  }
  
  /**
   * Return text suitable for inclusion in the 
   * "RemoveTable" section of an RDb add request.  i.e.,
   *	<RemoveTable 		
   * 		TargetSchema
   */
  public void getDropXML(StringBuffer buff, int indent) {
  	
  	char[] space = Util.repeat(indent, Util.xmlspace);
  	buff.append(Util.CRLF);
  	buff.append(space);
  	buff.append(RM_TAG_START);
  		char[] space2 = Util.repeat(indent, Util.xmlspace);
  		XMLUtil.addAttrib(buff, "TargetSchema", getTargetSchema(), space2);
  		XMLUtil.addAttrib(buff, "TargetTable", getTargetTable(), space2);
  	buff.append(Util.CRLF);
  	buff.append(space);
  	buff.append(RM_TAG_END);
        
  }
   /**
   * Return index text suitable for inclusion in the 
   * "AddTable" section of an RDb add request.  i.e.,  
   * ONLY Used for delete and re-create operation.
   */  
  protected void getMirrorIndexesXML(StringBuffer buff, int indent){
	  RDbIndexInfo[] mirrorIndexes = loadMirrorIndexes();
	  for( int i = 0; i < mirrorIndexes.length; ++i){
		  mirrorIndexes[i].getAddXML(buff, indent);
	  }
  }
  /**
   * Load existing index for the table from the 
   * mirror.
   * @return RDbIndexInfo[]
   * ONLY Used for delete and re-create operation.
   */
  protected RDbIndexInfo[] loadMirrorIndexes(){
	RDbSub parentSub = getParentSub();
	if( parentSub == null ){
		throw new IllegalStateException("Parent subscription of table " + getFullTargetTableName() + " is null.");
	}
	
	Mirror mirror = parentSub.getMirror();
	// Without a mirror there are no mirror indexes to add.
	if( mirror == null ){
		//return empty array.  Upload case
		return Util.EMPTY_INDEX_INFO_ARRAY;
	}
	
	Connection mirrCon = null;
	ResultSet rs       = null;
	
	// A null factory means the mirror database is not reachable. That case is traced and gives no
	// mirror indexes.
	ConnectionFactory mirrConFact = mirror.connect();//null for not installed/ not running
	if( mirrConFact == null ){
	  DSYUtilities.traceWarning(CLASSNAME, "loadMirrorIndexes", "Mirror database " + 
        				mirror.getDatabase() + 
        				" is not accesible. Cannot get index descriptions for mirror tables.");
		
		//return empty array
		return 	Util.EMPTY_INDEX_INFO_ARRAY;	
	}
	
	try{
		mirrCon = mirrConFact.getConnection();
		DatabaseMetaData md    = mirrCon.getMetaData();		
		// The two false arguments ask for all indexes, not only unique ones, and for exact rather
		// than approximate data.
		rs = md.getIndexInfo(
					    null,
						DSYUtilities.stripDoubleQuotes(getTargetSchema()),
						DSYUtilities.stripDoubleQuotes(getTargetTable()),
						false,
						false);		
		
		IndexFactory factory = getParentSub().getIndexFactory();
		
		RDbIndexInfo index = null;
		String lastIndexName = "";		
		ArrayList list = new ArrayList();
		
		while( rs.next() ){
			
			// Result columns follow DatabaseMetaData.getIndexInfo: 5 is INDEX_QUALIFIER, 6 is
			// INDEX_NAME, 9 is COLUMN_NAME, 10 is ASC_OR_DESC. Rows with a null index name, such
			// as table statistic rows, and indexes qualified by SYSIBM are skipped.
			String indexName = rs.getString(6);//INDEX_NAME
			
			//Cannot load an index without a name or
			//indexes created by "internal" users.
			if( indexName == null ||
			    "SYSIBM".equals(rs.getString(5))){ //INDEX_QUALIFIER
				continue;
			}
			
			String colName   = rs.getString(9);//COLUMN_NAME
			// Anything other than "A", including a null sort order, is recorded as descending.
			String ascOrDesc = "A".equals(rs.getString(10)) ?
							   "+" :   //ASC_OR_DESC
							   "-" ;  
			
			// getIndexInfo returns the rows of one index next to each other, in column position
			// order, so a change of name starts a new index. Column names build up as "+A;-B;" for
			// ascending A and descending B.
			if(lastIndexName.equals(indexName)){
				//already got at least 1 of these
				//must be <1..n> for n rows...				
				index.setColNames(index.getColNames()
								  + ascOrDesc
								  + colName
								  + ";" );
								  
								  
			}else{
				
				//First, or not of this index
				index = factory.createIndex();	
				index.setMirrorOnly(true);
				index.setName(indexName);
				lastIndexName = indexName;
				index.setTable(this);					
				index.setColNames(ascOrDesc				  
								  + colName
								  + ";" );		
				list.add(index);						  								 

			}
		}
		
		RDbIndexInfo[] infos = (RDbIndexInfo[])list.toArray(new RDbIndexInfo[list.size()]);
		
		return infos;
		
	}catch(SQLException e){		
		// On a database error the error is only traced, and an empty array is returned.
		DSYUtilities.traceException(CLASSNAME, "loadMirrorIndexes",  e);
	}finally{
		Util.close(rs);		
		mirrConFact.release(mirrCon);
	}
	
	return Util.EMPTY_INDEX_INFO_ARRAY;
  }  
  /**
   * Method addCol.
   * @param c The col to add.
   */
  public void addCol(RDbColumnInfo c) {
    // A null column is ignored. Adding goes through setColumns, so the buffered lists are cleared.
    if (c == null){
      return;
    }
    c.setTable(this);
    setColumns((RDbColumnInfo[])Util.grow(columns_, c)); 
  }  
    
  /**
   * Method removeCol.
   * @param colName name of the col to remove
   */
  public void removeCol(String colName) {
    if (colName != null){
      removeCol(Util.findDomainByName(columns_, colName));
    }
  }
  
  /**
   * Removes a column from the list of columns
   * @param index The index of the column in the internal buffer
   */
   public void removeCol(int index) {
    setColumns((RDbColumnInfo[])Util.remove(columns_, index)); 
   }   
        
  /**
   * Method addIndex.
   * @param i The index to add.
   */
  public void addIndex(RDbIndexInfo i) {
    // A null index is ignored. Adding goes through setIndexes, so a primary key index added here
    // is dropped again.
    if (i == null){
      return;
    }
    i.setTable(this);
	setIndexes((RDbIndexInfo[])Util.grow(indexes_, i)); 
  }  
    
  /**
   * Method removeIndex.
   * @param indexName name of the index to remove
   */
  public void removeIndex(String indexName) {
    if (indexName != null){
      removeIndex(Util.findDomainByName(indexes_, indexName));
    }
  }
  
  /**
   * Removes an index from the list of indexes
   * @param index The index of the index in the internal buffer
   */
   public void removeIndex(int index) {
	  setIndexes((RDbIndexInfo[])Util.remove(indexes_, index)); 
   }
   
  
  /**
   * reset derived fields: 
   *     subscribedColumns_;
   *     subscribedPrimaryKeyColumns_;
   *     subscribedPrimaryKeyColumnsInPKOrder_;
   *     subscribedColumnsDB2eNames_;
   *     replicatedColumns_;
   * 
   */
  protected void resetDerivedFields() {
    dB2eIndexesSQLList_ = null;
  defaultColumns_ = null;
  subscribedColumns_ = null;
  subscribedPrimaryKeyColumns_ = null;
  subscribedPrimaryKeyColumnsInPKOrder_ = null;
  subscribedColumnsDB2eNames_ = null;
  replicatedColumns_ = null;
  columnsAsList_ = null;
  // Every buffered list is rebuilt lazily from columns_ and indexes_. Any new derived field has to
  // be cleared here, or it will go stale after setColumns or setIndexes.
  mirrorTableInfo_ = null;  // invalidate my clone also     
   }
   
  /**
   * @see com.ibm.db2ess.metadata.datasrc.SubTable#createAlreadyExistsException(java.sql.SQLException)
	*/
  public SQLException createAlreadyExistsException(SQLException e) {
		return new TableAlreadyExistsException(this, e);
	}

  /**
   * @see com.ibm.db2ess.metadata.datasrc.SubTable#createDoesNotExistException(java.sql.SQLException)
   */
  public SQLException createDoesNotExistException(SQLException e) {
    return new TableDoesNotExistException(this, e);
  }

  /**
   * Method getUnsupportedColumns.
   * @return List
   */
  public List getUnsupportedColumns() {
    List v = new ArrayList();
    for (int i = 0; i < columns_.length; i++) {
      RDbColumnInfo col = columns_[i];
      if (!col.isTypeSupported()) {
        v.add(col);
      }
    }
    return v;
  }
  
  // true if table to subscribe has all unsupported columns that are nullable or have a default value
  public boolean isUnsupportedColumnsValid() {
    List unsupportedColumns = getUnsupportedColumns();
    for (int j = 0; j < unsupportedColumns.size(); j++) {
      RDbColumnInfo column = (RDbColumnInfo)unsupportedColumns.get(j);
      if (!column.isNullable() && column.getDefaultValue() == null){
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the mirrorTableSuffix.
   * @return String
   */
  public String getMirrorTableSuffix() {
    return mirrorTableSuffix_;
  }

  /**
   * Sets the mirrorTableSuffix.
   * @param mirrorTableSuffix The mirrorTableSuffix to set
   */
  public void setMirrorTableSuffix(String mirrorTableSuffix) {
    this.mirrorTableSuffix_ = mirrorTableSuffix;
  }
  
  /**
   * Returns the maximum table version.
   * @return int
   */
  public int getMaxTV() {
    return maxTV_;
  }

  /**
   * Sets the maximum table version.
   * @param maxTV The maxTV to set
   */
  public void setMaxTV(int maxTV) {
    this.maxTV_ = maxTV;
    // propagate the new value to the cloned mirror table if any 
    if (this.mirrorTableInfo_ != null) {
      // A cached mirror copy gets the new value as well, because it is not rebuilt on this change.
      MirrorTableInfo mtInfo = (MirrorTableInfo) this.mirrorTableInfo_.get();
      if (mtInfo != null) {
        mtInfo.setMaxTV(maxTV);
      }   
    }    
  }

  public static final Comparator orderComparator =
    new Comparator() {
    public int compare(Object o1, Object o2) {
      // Sorts tables by ascending order value.
      return ((RDbTableInfo) o1).getOrder() - ((RDbTableInfo) o2).getOrder();
    }
  };
}
