package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncService;

import java.sql.ResultSet;

/**
 * Provides access to the result set containing the rows that were rejected on
 * the server due to a conflict. It also provides access to the result set
 * containing the replica's primary key values that can be used to reconcile the
 * conflicts.
 *
 */
public final class ConflictReader
{
	//----------------------------------------------------------------
	// local data

	private ISyncDriver 			driver;
	private String          	tableName;
	private String				schemaName;
	private int             	operation;
	private int             	numCols;
	private ColumnInfo[]    	cols;
    private String              encoding;   
	private ResultSet 			crrs;
    private CRResultSet			pkrs;
	private String[] colNames;
	private short[]  types;
    private String[] typeNames;
    private int []   colLens;
    private String[] pkNames;

    private String 				conflictType;
    private String 				conflictReason;

    /**
     * Result set kinds passed to CRResultSet: DEFAULT holds the rejected row values, PK holds the
     * primary key values.
     */
    static final int RSTYPE_DEFAULT = 0;
    static final int RSTYPE_PK = 1;
	
	//----------------------------------------------------------------
	// constructor
	//
	/**
	 * Not for use by isync consumers.  Required for Java doc "package visibility".
	 * @param driver
	 * @param schema     
	 * @param tableName  
	 * @param op         
	 *                  
	 * @param numCols    
	 * @param colNames   
	 * @param types      
	 * @param typeNames  
	 * @param colLens    
	 * @param pkNames    
	 * @see ColumnInfo 
	 */
    ConflictReader( ISyncDriver driver,
			   String  schema,
			   String  tableName,
			   int     op,
			   int     numCols,
			   String[] colNames, short[] types, String[] typeNames, int[] colLens, String[] pkNames
			  )
	{
        // save params
		this.driver   	= driver;
		this.schemaName = schema;
		this.tableName  = tableName;
		this.operation  = op;
		this.numCols    = numCols;
        this.colNames  = colNames;
        this.types     = types;
        this.typeNames = typeNames;
        this.colLens   = colLens;
        // All arrays are kept by reference and later passed on to both result sets.
        this.pkNames   = pkNames;
        // get encoding if a driver is given, else leave it null
		if(this.driver != null) {
			// Encoding stays null when there is no driver or when getCharEncoding throws, and that
			// error is dropped. A non-null driver must implement ISyncService, or the cast throws
			// ClassCastException.
			try {
				encoding = ((ISyncService)driver).getCharEncoding( );
			}
			catch (ISyncException ise) { /* ignore */ }
		}

		// create the result set for the rejected row(s); the primary key
		// result set is created lazily
        crrs   = new CRResultSet( driver, schema, tableName, numCols, 
                                  colNames, types, typeNames, colLens, pkNames,
                                  encoding, RSTYPE_DEFAULT);
	}  // end of constructor 1


	// constructor taking an already built result set of rejected rows
    ConflictReader( ISyncDriver driver,
			   String  schema,
			   String  tableName,
			   ResultSet rs, int op, String conflictType)
	{
        // save params
		this.driver     = driver;
		this.schemaName = schema;
		// This form takes ready rows and leaves numCols and the column arrays unset, so
		// getPrimaryKeys later passes zero and nulls to CRResultSet.
		this.tableName  = tableName;
		this.operation  = op;
		this.conflictType = conflictType;
        // get encoding if a driver is set, else leave it null
		if(this.driver != null) {
			try {
				encoding = ((ISyncService)driver).getCharEncoding( );
			}
			catch (ISyncException ise) { /* ignore */ }
		}
        // setColumnData casts this to CRResultSet, so rs must be one if rows are loaded later; any
        // other ResultSet gives ClassCastException there.
        crrs   = rs; // passed in and filled in via setColumnData
	}  // end of constructor 2
    

    /**
	 * Not for use by isync consumers.  Required for Java doc "package visibility" 
	 * Resets the data of the rejected row (for multi-row processing)
	 * @param conflictType
	 * @param conflictReason
	 * @param columnValues
	 */
    void setColumnData(String conflictType, String conflictReason,
                       Object[] columnValues)
    {
        ((CRResultSet) crrs).setColumnValues(columnValues);
        // Both conflict strings are overwritten for each row; the previous row's values are not
        // kept here.
        this.conflictType = conflictType;
        this.conflictReason = conflictReason;
    }

    /**
     * Returns the type of the conflict.
     *<br>
     * Not for use by isync consumers.  Required for Java doc "package visibility". 
     * @return conflict type
     */
    public String getConflictType()
    {
        return conflictType;
    }
    
    /**
     * Returns the reason why the conflict occurred.
     *<br>
     * Not for use by isync consumers.  Required for Java doc "package visibility".
     *@return  reason for conflict
   */
    public String getConflictReason()
    {
        return conflictReason;
    }

	//----------------------------------------------------------------
	// Public API
	//----------------------------------------------------------------

    /**
     *  Returns the subscription/table schema name for this conflict context 
     * @return schema name
    */
    public final String getSchemaName() throws ISyncException
	{
        return schemaName;
	}


    /**
     *  Returns the table name for this conflict context 
      * @return name of table
    */
    public final String getTableName()
        throws ISyncException
	{
        return tableName;
	}

    /**
     *  Returns  the operation being performed for this conflict context.
	 *  @return the operation code
    */
    public final int getOperation()
        throws ISyncException
	{
        return operation;
	}

	
    /**
     *  Returns the temporary result set containing the primary key values
     * of the row that could not be synchronized back to the server.
     * The result set is created on first use.
     *
     * @return primary keys of this row
     *@throws ISyncException in the case of an error.
     */
 	 public final synchronized ResultSet getPrimaryKeys()
        throws ISyncException
	 {
        // Built on the first call and then reused. The method is synchronized, so two first
        // callers cannot build two instances.
        if ( pkrs == null ) {
            pkrs = new CRResultSet( driver, schemaName, tableName, numCols,
                                  colNames, types, typeNames, colLens, pkNames,
		                          encoding, RSTYPE_PK);        
        }
		return pkrs;
	}

	/**
     *  Returns the temporary result set containing the values of the
     * row that could not be synchronized back to the server.
     *
     *@return result set of the values of this row 
     *@throws ISyncException in the case of errors.
	 */
    public final synchronized ResultSet getRejectedRows()
			throws ISyncException
		{
	        // The same object is returned on every call, never a new one.
	        return crrs;
		}

} // end of ConflictReader
