/*
 * Describes a result set's columns from arrays handed in at construction: the column count, each
 * column's name and type by 1-based index, and one schema and table name shared by every column.
 * Every other ResultSetMetaData query throws an SQLException with the message "Unsupported", so
 * callers can rely only on these five lookups.
 */
package com.ibm.mobileservices.isync.db2j;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final class CRResultSetMetaData implements ResultSetMetaData
{
    private String  schemaName;
    private String  tableName;
    private int     numCols;
    private String  encoding;
    private String[] colNames;
    private short[] types;
    

    //----------------------------------------------------------------
    // constructor
    
    
    CRResultSetMetaData(String schema, String tableName,
                        int n, String encoding, String[] colNames, short[] types)
	{
        // The arrays are kept by reference, not copied. Both must hold at least n entries, because
        // the index checks below test against n rather than the array lengths.
        this.schemaName = schema;
        this.tableName = tableName;
        this.numCols   = n;
        this.encoding = encoding;
        this.colNames = colNames;
        this.types = types;
	}
    
    //----------------------------------------------------------------
    // java.sql.ResultSetMetaData API
    
    public int getColumnCount() throws SQLException
    {
        // Reports the n given to the constructor, not the length of colNames.
        return numCols;
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isSearchable(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isCurrency(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public int isNullable(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isSigned(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public String getColumnLabel(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public final String getColumnName(int column) throws SQLException
    {
        // Valid indexes run from 1 to numCols. Anything else, including 0, fails with SQLState
        // HY002 and vendor code 16. With numCols 3, column 3 reads colNames[2] and column 4
        // throws.
        if (column < 1 || column > numCols) {
            throw new SQLException("", "HY002", 16);
        }
        
        return colNames[column-1];
    }

    public String getSchemaName(int column) throws SQLException
    {
        // The column argument is neither checked nor used, so any index, even 0, gets the single
        // schema name, which is null if null was passed in.
        return schemaName;
    }

    public int getPrecision(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public int getScale(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public String getTableName(int column) throws SQLException
    {
        // As with the schema, one table name answers for every column index, valid or not.
        return tableName;
    }

    public String getCatalogName(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public final int getColumnType(int column) throws SQLException
    {
        if (column < 1 || column > numCols) {
            throw new SQLException("", "HY002", 16);
        }
        // The stored short is widened to int, after the same 1-based bound check and HY002 error
        // as getColumnName.
        return (int) types[column-1];
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isReadOnly(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isWritable(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }

    public String getColumnClassName(int column) throws SQLException
    {
        throw new SQLException("Unsupported");
    }
    

} // CRResultSetMetaData
