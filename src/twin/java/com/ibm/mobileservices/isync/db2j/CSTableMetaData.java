package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Table metadata built from the RowSet wire. It carries the create statement, the index statements
 * and the names of the insert, update and delete tables, with flags for which of those tables this
 * side has created.
 */
public class CSTableMetaData extends TableMetaData
{
    // same structure as TableMetaData but from the RowSet wire,
    // so there is a string to create a DB2j version of the table
    private String   createStatement; 	    // create statement from tables
    boolean modified; 			    // flag if the schema was modified
    private Vector 		indexes;    // create statements from indexes.
					    // These are upper case names
    private String   		ins_TableName;   // table containing inserts
    private String   		up_TableName;   // table containing updates
    private String   		del_TableName;   // table containing deletes
    private String   		baseTableName;  // Base table allowing multiple mode
    private String   		schema; 	// schema
    private boolean 		conflict = false; //conflict table flag
    private ConflictReader	cr; // conflict spec
    private boolean 		schemaCreated; // if software is creating
					       // tables
    private Log 		log; // debugging
 
    private boolean 		created; // true if user table was created
 
    private boolean 		copyInsTableCreated; // true if insert
					// backup copy table was created
 
    private boolean 		copyDelTableCreated; // true if delete
					// backup copy table was created
 
    private boolean 		copyUpTableCreated; // true if update
						// backup copy table was created
    
    
    protected CSTableMetaData(String name, Log log)
    {
	// Only the name is set here; numcols keeps its default until setNumCols is called.
	super( name );
	this.log = log;
	if( log != null && DB2jDebug.DB2j_DEBUG &&
	    DB2jDebug.DB2j_LEVEL > 10) {
	    log.log("CSTableMetaData " + name );
	}
    }
    
    
    protected CSTableMetaData( String name, int numcols, String schema,
			      Log log, boolean mode ) 
    {
	super( name, null, mode );
	this.log = log;
	this.numcols = numcols;
	this.schema = schema;
	if( log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
	    log.log("CSTableMetaData " + name + " schema " + schema +
		    " #cols " + numcols);
	}
    }
    
    
    /* with a conflict reader for a rejected row */
    protected CSTableMetaData( String name, int numcols, String schema,
			       Log log, ConflictReader cr)
    {
	super( name );
	this.log = log;
	this.numcols = numcols;
	this.schema = schema;
	this.cr = cr;
	if( log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
	    log.log("CSTableMetaData " + name + " schema " + schema +
		    " #cols " + numcols + " cr " + cr);
	}
    }
    
    
    public CSTableMetaData(boolean mapTypes,
			   String name, String createStatement, String schema,
			   Log log, boolean mode)
    {
	super(name, null, mode);
	this.log = log;
	// Mapping happens once, here. A statement later given to setTableInfo is stored as is.
	if(mapTypes)
	    this.createStatement = mapDataTypes(createStatement); 
	else
	    this.createStatement = createStatement;
	this.schema = schema;
	if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
	    log.log("CSTableMetaData " + name + " schema " + schema + " " +
		    createStatement);
	}
    }

    // change some types from e-Pack to pure Java
    private String mapDataTypes(String createStmt) 
    {
	// Delimiters come back as tokens, so spaces and parentheses are copied back unchanged. Only
	// whole tokens match, in any case. Example: "a blob(1K), b clob(2M)" becomes "a  bit varying
	// (1K), b  long varchar ".
	java.util.StringTokenizer tok = new java.util.StringTokenizer(createStmt," \t()",true);
	String val;
	String newStmt = "";
	boolean skipLobTokens = false;
	while(tok.hasMoreElements()) {
	    val = tok.nextToken();
	    if( val.equalsIgnoreCase("blob" )) {
		newStmt = newStmt + " bit varying ";
		continue;
	    }
	    if( val.equalsIgnoreCase("clob" )) {
		skipLobTokens = true;  // skip the rest of the clob definition up to ")"
		newStmt = newStmt + " long varchar ";
	    }
	    // When a "(" follows, tokens are dropped up to and including the next ")".
	    if(skipLobTokens) {
		String pending = "";
		while(tok.hasMoreElements()) {
		    val = tok.nextToken();
		    if(val.equals(" ") || val.equals("\t")) {
			pending = pending + val;
			continue;
		    }
		    if(val.equals("(")) {
			while(tok.hasMoreElements()) {
			    val = tok.nextToken();
			    if(val.equals(")")) break;
			}
		    } else {
			newStmt = newStmt + pending + val;
		    }
		    break;
		}
		skipLobTokens = false;
		continue;
	    }
	    newStmt = newStmt + val;
	}
	if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30) {
	    log.log("MapDataTypes returns " + newStmt);
	}
	return newStmt;
    }
    
    
    /* getTableInfo is used to create a version of the table */
    String getTableInfo()
    { 
	return this.createStatement; 
    }
    
    /* setTableInfo sets the statement used to create a version of the table */
    void setTableInfo(String stmt)
    { 
	this.createStatement = stmt; 
    }

    void setSchema(String schema) 
    {
    }
    
    void setNumCols(int n) 
    {
	this.numcols = n;
    }
    
    public void setModified(boolean modified ){ this.modified = modified; } 
    public boolean isModified( ) { return modified; } 
 
    /**
     * The vector is created on the first add.
     */
    public void addCreateIndex(String indexName, String create)
    {
	if(indexes == null) indexes = new Vector();
	indexes.addElement(create);
    }
    
    /**
     * Null until addCreateIndex has run once; otherwise the live vector, not a copy.
     */
    public Vector getIndexes() { return indexes; }
    
    void setInsTableName(String tbl)
    {
	this.ins_TableName = tbl;
	if (log != null && DB2jDebug.DB2j_DEBUG &&
	    DB2jDebug.DB2j_LEVEL > 10) {
	    log.log("CSRS: setInsTableName " + tbl);
	}
    }
    
    String getInsTableName()
    {
	// The default is derived on first read and cached: table "ORDERS" gives "INORDERS". A set call
	// before the first read wins, and a later set replaces the cached name.
	if(ins_TableName == null) ins_TableName = "IN" + this.tableName;
	if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
	    log.log("CSRS: getInsTableName " + this.ins_TableName);
	}
	return this.ins_TableName;
    }
    
    void setUpTableName(String tbl)
    {
	this.up_TableName = tbl;
    }
    
    String getUpTableName()
    {
	// Same rule as getInsTableName, with prefix "UP"; the delete table uses "DL".
	if(up_TableName == null) up_TableName = "UP" + this.tableName;
	return this.up_TableName;
    }
    
    void setDelTableName(String tbl)
    {
	this.del_TableName = tbl;
    }
    
    String getDelTableName()
    {
	if(del_TableName == null) del_TableName = "DL" + this.tableName;
	return this.del_TableName;
    }
    
    String getSchemaName() { return this.schema; }
    
    void setConflictTable() { conflict = true; }
    boolean isConflictTable() { return conflict; }
    
    /**
     * This flag and created can only be set to true; nothing in this class clears them.
     */
    void setSchemaCreated() {
	schemaCreated = true;
    }
    boolean isSchemaCreated() {
	return schemaCreated;
    }

    protected void setCreated() {
	created = true;
    }
    protected boolean wasCreated() {
	return created;
    }
    protected void setCopyInsTableCreated(boolean v) {
        copyInsTableCreated = v;
    }
    protected boolean wasCopyInsTableCreated() {
        return copyInsTableCreated;
    }
    protected void setCopyDelTableCreated(boolean v) {
        copyDelTableCreated = v;
    }
    protected boolean wasCopyDelTableCreated() {
        return copyDelTableCreated;
    }
    protected void setCopyUpTableCreated(boolean v) {
        copyUpTableCreated = v;
    }
    protected boolean wasCopyUpTableCreated() {
        return copyUpTableCreated;
    }

  /*
    * Method to extract the conflict reader object associated with this
    * table meta data object; may be null.
    */
    protected ConflictReader getConflictReader()
    {
        return cr;
    }
   
} // end of CSTableMetaData
