package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ConflictReader;
import com.ibm.mobileservices.isync.ISyncException;

import java.sql.ResultSet;

// ======================================================================
/**
 * implements the interface ConflictReader, which includes the 
 * methods used to hold the conflict reader information, primary key
 * data, and data for a rejected row.
 *
 * The Conflict Reader information looks like this:
 *
 * <br>1) schemaName                  - String  (VARCHAR(128))
 * <br>2) tableName                   - String  (VARCHAR(128))
 * <br>3) operation                   - Integer (INT)
 * <br>4) primary key data            - ResultSet(CRResultSet)
 * <br>5) row data                    - ResultSet(CRResultSet)
 */

// ======================================================================

public final class ConflictReaderImpl implements ConflictReader {

 // ------------------------------------------------------------------------
 // INSTANCE variables
 // ------------------------------------------------------------------------


 /**
  * The instance of SyncService
  */
 
 private SyncService service; 


 /**
  * tableName is the name of the table with which this
  * object is associated
  */

 private String tableName;


 /**
  * schemaName is the name of the schema that this conflict
  * reader is associated.
  */

 private String schemaName;


 /**
  * operation is the type of operation that we were
  * performing when the conflict occured.
  */

 private int operation;


 /**
  * numCols is the number of columns in the table.
  */
 
 private int numCols;
 
 
 /**
  * cols is the column name and value for the table
  */
 
 private ColumnInfo cols[];


 /**
 * encoding is the character encoding to use for this record
 */

 private String encoding;
  

 /**
 * crrs contains an instance of ResultSet that is
 * used to get the rejected row data for this conflict
 * record
 */
 
 private ResultSet crrs;


 /**
 * pkrs contains an instance of ResultSet that is
 * used to get the primary key data for this conflict
 * record
 */
 
 private CRResultSet pkrs;


 /**
  * The known information of the column names, types, and data
  */
 
 private String[] colNames;
 private short[] types;
 private String[] typeNames;
 private int[] colLens;


 /**
  * The known primary key column names
  */

 private String[] pkNames;


 /**
  * The conflict type and reason for a given conflict
  */

 private String conflictType;
 private String conflictReason;


 /**
  * The result set types passed to CRResultSet
  */

 static final int RSTYPE_DEFAULT = 0;
 /**
  * This value selects the primary-key view of a CRResultSet, while RSTYPE_DEFAULT selects the
  * rejected-row view.
  */
 static final int RSTYPE_PK = 1;


 
 // ------------------------------------------------------------------------
 // CONSTRUCTORS
 // ------------------------------------------------------------------------


 /**
  * Creates an instance of ConflictReaderImpl
  */

 ConflictReaderImpl(SyncService service,
          String schema,
          String tableName,
          int operation,
          int numCols,
          String[] colNames,
          short[] types,
          String[] typeNames,
          int[] colLens,
          String[] pkNames) {
  // The arrays are shared by reference with the result sets built from them, not copied.
  this.service = service;
  this.schemaName = schema;
  this.tableName = tableName;
  this.operation = operation;
  this.numCols = numCols;
  this.colNames = colNames;
  this.types = types;
  this.typeNames = typeNames;
  this.colLens = colLens;
  this.pkNames = pkNames;

  // With no service, encoding stays null and is passed on as null.
  if(this.service != null) {
   this.encoding=service.getCharEncoding();
  }

  // The rejected-row result set is built eagerly here. The primary-key one is built only on first
  // use in getPrimaryKeys.
  this.crrs = new CRResultSet(this.service,
         this.schemaName,
         this.tableName,
         this.numCols,
         this.colNames,
         this.types,
         this.typeNames,
         this.colLens,
         this.pkNames,
         this.encoding,
         RSTYPE_DEFAULT);
 }


 /**
 * Creates an instance of ConflictReaderImpl for an existing result set.
 */

 ConflictReaderImpl(SyncService service, 
      String schema,
      String tableName,
      ResultSet rs,
      int operation,
      String conflictType) {
  // The column metadata and pkNames stay unset here. setColumnData works only if rs is a
  // CRResultSet, because it casts crrs.
  this.service = service;
  this.crrs = rs;
  this.schemaName = schema;
  this.tableName = tableName;
  this.operation = operation;
  this.conflictType = conflictType;

  if(this.service != null) {
   this.encoding=service.getCharEncoding();
  }
 }
  
     
  // ------------------------------------------------------------------------
    // METHODS
  //----------------------------------------------------------------------- 

  /**
   * Sets the row data for the CRResultSet(s)
   */

  void setColumnData(String conflictType,
       String conflictReason,
       Object[] columnValues) {
   ((CRResultSet)crrs).setColumnValues(columnValues);
   // The conflict type and reason replace any values set by the constructor or an earlier call.
   this.conflictType = conflictType;
   this.conflictReason = conflictReason;
  }
  
  public String getConflictType() {
   return this.conflictType;
  }

  public String getConflictReason() {
   return this.conflictReason;
  }
  

  /**
    * Routine for getting the schema name for this conflict reader
    *
    * @return the schema name
    */
    
  public final String getSchemaName()
   throws ISyncException {
   return this.schemaName;
  }
    
  
  /**
   * Routine for getting the table name for this conflict reader
   *
   * @return the table name
   */
    
  public final String getTableName()
   throws ISyncException {
   return this.tableName;
  }
    

  /**
   * Routine for getting the operation for this conflict reader
   *
   * @return the operation
   */
    
  public final int getOperation()
   throws ISyncException {
   return this.operation;
  }

  
  /**
   * Routine for getting the primary keys for this conflict reader
   *
   * @return the primary key data represented as a ResultSet
   */
    
  public final synchronized ResultSet getPrimaryKeys()
   throws ISyncException {
   // Creation is lazy. Because the method is synchronized, concurrent first callers share one
   // instance, built from the same metadata as the rejected-row set but with RSTYPE_PK.
   if(this.pkrs == null) {
    this.pkrs = new CRResultSet(this.service,
         this.schemaName,
         this.tableName,
         this.numCols,
         this.colNames,
         this.types,
         this.typeNames,
         this.colLens,
         this.pkNames,
         this.encoding,
         RSTYPE_PK);
   }
   return pkrs;
  }
  
  
  /**
  * Get the column data for the rejected row that failed
  * the sync.
  * 
  * @return the rejected row information represented as a ResultSet
  */
  
  public final synchronized ResultSet getRejectedRows()
   throws ISyncException {
   // The same ResultSet object is returned on every call; no new one is created.
   return this.crrs;
  }

 }
