package com.ibm.mobileservices.isync.midp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// Contains the meta data for a table of a subscription

public class TableMetaData {

	protected String tableName;
	protected int numcols;
	protected int numpk;
	private short[] types; // ISync field types
    private short[] flags;
	private String[] names;
	private boolean modified;
    protected byte[] binarySchema;
    protected int schemaLen;
    protected boolean readOnlyTable;
    
    protected static final byte T_NULLABLE = 0x01;
    protected static final byte T_PRIMEKEY = 0x02;

    public String operation;

    /**
     * Creates the TableMetaData object.
     * @param name String The table name.
     * @param schema byte[] The ISync schema protocol buffer.
     * @param schemaLen int The length of the schema array to copy.
     * @param readOnlyTable boolean The read-only flag of the table.
     * @exception IOException If problems occur with the binary schema format.
     */

    public TableMetaData(String name, byte[] schema, int schemaLen,  boolean readOnlyTable) throws IOException {
        // The schema is copied, so later changes to the caller's array do not affect this object.
        // schemaLen must be between 0 and schema.length, or the array creation or copy throws.
        // With a null schema, no column arrays exist and the column accessors throw.
        this.tableName = name;
        this.readOnlyTable = readOnlyTable;
        if (schema == null) {
            this.schemaLen = 0;
        }
        else {
            this.schemaLen = schemaLen;
            byte[] copySchema = new byte[schemaLen];
            System.arraycopy( schema, 0, copySchema, 0, schemaLen );
            binarySchema = copySchema;
            convertBinarySchema();
        }
    }


    protected TableMetaData() {}

    protected TableMetaData(String name) {
        this.tableName = name;
    }



    /**
     * On this path setSchema keeps the caller's array without copying it, and a malformed schema
     * does not throw.
     */
    protected TableMetaData(String name, byte[] binarySchema, boolean readOnlyTable) {
        this.tableName = name;
        this.readOnlyTable = readOnlyTable;
        if (binarySchema != null) {
            setSchema(binarySchema);
        }
    }

    /**
     * This method stores the binary schema and converts it to the flags,
     * types, names, and numcols arrays.
     */
    
    void setSchema( byte[] schema ) {

        String func = null;

        binarySchema = schema;
        // The length is always the whole array.
        schemaLen = binarySchema.length;
        try {
            // On an IOException no columns are kept.
            convertBinarySchema();
        } catch (IOException ioe) {
            // A malformed schema leaves the table without columns
            numcols = 0;
            numpk = 0;
            types = null;
            flags = null;
            names = null;
        }
    }

    /**
     * The layout is a short numcols and a short version, then per column a short type, a short
     * flags and, from version 1, a UTF name. For example, two columns named A and B at version 1
     * take 4 + 2×(4+3) = 18 bytes.
     */
    private void convertBinarySchema()  throws IOException {
        String func = null;
        if (binarySchema == null) return;
        ByteArrayInputStream    bin = new ByteArrayInputStream(binarySchema);
        DataInputStream         din = new DataInputStream(bin);
        // A negative count makes the array creation below throw NegativeArraySizeException.
        numcols = din.readShort();
        int version = din.readShort();
        types = new short[numcols];
        flags = new short[numcols];
        // Version 0 schemas carry no names, and getColumnName then returns null.
        if (version >= 1) names = new String[numcols];
        for (int c = 0; c < numcols; c++) {
            types[c] = din.readShort();
            flags[c] = din.readShort();
            // Column flags of 0x03 mark a column that is both nullable and a primary key. numpk
            // only ever grows.
            if ( (flags[c] & T_PRIMEKEY) != 0) numpk++;
            if (version >= 1) names[c] = din.readUTF();
        }
    }
    /**
     * @return  the number of primary key columns in the table.
     */
    public int getNumPrimaryKeys() {
        return numpk;
    }
    /**
    * @param colnum int the column number (0-based).
    * @return  The field type of a column in the table (0-based).
    * @exception - Throws exception if column number is out of range.
    */
    public short getType(int colnum) throws Exception  {
        checkTypes(colnum);
        return types[colnum];
    }
    /**
     * @param colnum int the column number (0-based).
     * @return true if a column is nullable.
     * @exception Exception - Throws exception if column number is out of range.
     */
    public boolean isNullable(int colnum) throws Exception  {
        checkTypes(colnum);
        return (flags[colnum] & T_NULLABLE) != 0;
    }
    /**
     * @param colnum int the column number (0-based).
     * @return true if a column is a primary key.
     * @exception Exception - Throws exception if column number is out of range.
     */
    public boolean isPrimaryKey(int colnum) throws Exception  {
        checkTypes(colnum);
        return (flags[colnum] & T_PRIMEKEY) != 0;
    }

   private void checkTypes(int c) throws Exception {
        // types stays null until a schema is converted, so every column accessor throws on a table
        // built without one.
        if (types == null || c < 0 || c >= types.length) {
            throw new Exception( "TableMetaData.getType bad colnum "+types+ " "+c );
        }
    }
/**
 * This method returns the name of the column.
 * @param colnum int The number of the column (0-relative).
 * @exception Exception If an error occurs.
 * @return String The name of the column.
 */

    public String getColumnName(int colnum) throws Exception {
        checkTypes(colnum);
        if (names == null) return null;
        else return names[colnum];
    }
/**
 * This method returns the name of the table.
 * @return String The name of the table.
 */
    public String getTableName() {
        return tableName;
    }
    /**
     * This method returns the number of columns in a table.
     * @return The number of columns.
     */

    public int  getNumCols() {
        return numcols;
    }

    protected void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * This method returns the modified flag for the table metadata 
     * @return The modified flag.
     */

    protected boolean isModified() {
        return modified;
    }
   
   private final void traceln(String method, String msg) {
    }

    /**
     * This method returns the readOnlyTable flag.
     * @return The readOnlyTable flag.
     */

    public boolean isReadOnlyTable() {
        return readOnlyTable;
    }

    public String toString() {
        String s = tableName;
        if ( operation != null ) {
            s += ":op="+operation;
        }

        return s;
    }
}
