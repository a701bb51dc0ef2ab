package com.ibm.mobileservices.isync.midp;

import com.ibm.mobileservices.isync.debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
TableMetaData. <br>

A TableMetaData consists of a table name, a column count, and column names,
 types and flags (separate arrays).
Flags mark a column as Nullable or Primary.<br><br>

*/
public class TableMetaData {
	protected String tableName ;          // object name (table name.)
	protected int numcols;                      // column count
	private int numpk ; 				// number of primary keys
	private short []types; // NUMERIC etc. -----------
	private short []flags; // nullable, primary --------
	private String []names; // optional column names ---
	private boolean modified;
	protected byte[] binarySchema ; // schema download
	protected int schemaLen ;
	protected boolean readOnlyTable;
	
	
	/**
	 * These are bit masks tested against each column's flags value. One column can be both
	 * nullable and a primary key.
	 */
	protected static final byte T_NULLABLE = 1 ;
	protected static final byte T_PRIMEKEY = 2 ;

	protected TableMetaData(String tableName) {
		this.tableName = tableName;
	}
	protected TableMetaData(String tableName, byte[] schema, boolean readOnlyTable ) {
		this.tableName = tableName;
		this.readOnlyTable = readOnlyTable;
		// With a null schema, types stays null, and every column accessor throws until a schema is
		// set.
		if( schema != null ) setSchema(schema);
	}
	
	public TableMetaData(String tableName, byte[] schema, int schemaLen, boolean readOnlyTable ) throws IOException {
		this.tableName = tableName;
		this.readOnlyTable = readOnlyTable;
		// Only the first schemaLen bytes are kept, in a private copy, so the schema array must
		// hold at least that many.
		byte[] copySchema = new byte[schemaLen];
		System.arraycopy(schema, 0, copySchema, 0, schemaLen);
		binarySchema = copySchema;
		if( schema == null ) this.schemaLen = 0;
		else this.schemaLen = schemaLen;
		convertBinarySchema();
	}
	

	
	// set conversion time with schema
	void setSchema( byte[] schema ) {
		String func =null;
		if( Debug.DEBUG ) func = "setSchema";
		binarySchema = schema ;		
		schemaLen = binarySchema.length ;
		try {
			convertBinarySchema();
		} catch( IOException ioe ) {
			 if( Debug.DEBUG ) traceln(func, tableName+" schema "+schema+ " failed "+ioe.toString() );
			 // a malformed schema leaves the table without columns
			 numcols = 0;
			 numpk = 0;
			 types = null;
			 flags = null;
			 names = null;
		}
	}

  // convert binary schema
  private void convertBinarySchema() throws IOException  {
	    String func =null;
	    if( Debug.DEBUG ) func = "convertBinarySchema";
		ByteArrayInputStream bin = new ByteArrayInputStream(binarySchema);
		DataInputStream din = new DataInputStream (bin);  
	    numcols = din.readShort(); 
	    int version = din.readShort();
	    if( Debug.DEBUG && Debug.LEVEL > 20 || Debug.CONFIG_DEBUG & Debug.CONFIG_LEVEL > 20 ) 
	    	traceln(func,  "numcols "+numcols+" version "+version );
	    types = new short[numcols];
	    flags = new short[numcols];
	    if( version >= 1 ) names = new String[numcols];
	    for( int c=0; c < numcols; c++ ) {
	    	types[c] = din.readShort(); 
			flags[c] = din.readShort();
			if( (flags[c]&T_PRIMEKEY) != 0 ) numpk++;
			if( version >= 1 ) names[c] = din.readUTF();
		}
	  }
	
  /*------------------ public methods ---------------*/
  
	/** number of primary key columns for this TableMetaData.<br>
    * @return number of primary key columns.
    */
   public int getNumPrimaryKeys() {
    return numpk;
	}
  
	/**
	* return the SQL Type for this column<br>
	*/	
   public short getType( int colnum ) throws Exception{
	checkTypes(colnum);	
    return types[colnum];
  }
   
   /**
	* return true if this column is nullable<br>
	*/	 
   public boolean isNullable(int colnum) throws Exception{
	checkTypes(colnum);	
    return (flags[colnum]&T_NULLABLE) != 0;
   }
	/**
	* return true if this column is a primary key<br>
	*/	 
	  public boolean isPrimaryKey(int colnum) throws Exception{
	   	checkTypes(colnum);	
    	return (flags[colnum] & T_PRIMEKEY) != 0;
	  }

   /**
    * Until a schema has been parsed, types is null and every column index is rejected.
    */
   private void checkTypes( int c ) throws Exception {
	   if( types == null || c < 0 || c >= types.length ) throw new Exception("TableMetaData.getType bad colnum "+types+" "+c );
   }
   
   public String getColumnName(int colnum) throws Exception{
	checkTypes(colnum);	
	// Names exist only for schemas of version 1 or later.
	if( names == null ) return null;
    return names[colnum];
  }
  
	/**
	 * @return the table name for this TableMetaData.<br>
	 *
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @return the number of columns in this TableMetaData.<br>
	 *
	 */
	public int getNumCols() {
		return numcols;
	}

	protected void setModified(boolean modified) {
		this.modified = modified;
	}

	protected boolean isModified() {
		return modified;
	}
	/**
	 * trace debug output if enabled
	 * @param method method name
	 * @param msg the debug text
	 */
	private final void traceln( String method, String msg ) {
		if( Debug.DEBUG ) System.out.println("TableMetaData."+method+": "+msg );
	}

	/**
	 * is this a read only table?
	 * @return true if read only, false if not
	 */
	public boolean isReadOnlyTable() {
		return readOnlyTable;
	}
}
