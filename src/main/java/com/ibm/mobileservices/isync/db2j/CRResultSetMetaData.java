package com.ibm.mobileservices.isync.db2j;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Metadata for the result sets of a conflict reader
 */
final class CRResultSetMetaData implements ResultSetMetaData {

 // instance variables

 private String schemaName;
 /**
  * tableName is reported for every column, like schemaName.
  */
 private String tableName;
 private int numCols;
 private String encoding;
 /**
  * colNames and types are parallel arrays: element i describes column i + 1.
  */
 private String[] colNames;

 private short[] types;

 /**
  * Create an instance of CRResultSetMetaData
  */
 CRResultSetMetaData(String schema,
       String tableName,
       int numCols,
       String encoding,
       String[] colNames,
       short[] types
 ) {
  // The arrays are kept by reference, not copied. colNames and types must each hold at least
  // numCols entries, because the column getters index them up to numCols - 1.
  this.schemaName = schema;
  this.tableName = tableName;
  this.numCols = numCols;
  this.encoding = encoding;
  this.colNames = colNames;
  this.types = types;
 }


 // java.sql.ResultSetMetaData public methods:

 /**
  * What's the number of columns in this ResultSet?
  * @return the number
  */
 public int getColumnCount() throws SQLException {
  // This count, not the length of the arrays, is the bound that getColumnName and getColumnType
  // check indexes against.
  return this.numCols;
 }


 /**
  * Is the column automatically numbered?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column's index is 1
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isAutoIncrement(int column) throws SQLException {
  // This and the other unsupported getters throw for any column index, even a valid one. Only the
  // column count, name, type, schema and table are answered.
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * Is a column a case sensitive?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2...
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isCaseSensitive(int column) throws SQLException{
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * Can a column be used in a where clause?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2,...
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isSearchable(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * Is the column a cash value?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2,...
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isCurrency(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * Will a column contain a null value?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2,...
  * @return the nullability status
  * @exception SQLException if a database-access error occurs.
  */
 public int isNullable(int column) throws SQLException {
  // There is no nullability value to fall back on; this always throws.
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * Is the column a signed number?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2,...
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isSigned(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * What's the column's normal max width in chars?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2,...
  * @return max col size in chars
  * @exception SQLException if a database-access error occurs.
  */
 public int getColumnDisplaySize(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * What's the suggested column title for use in printouts and
  * displays?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return the column label
  * @exception SQLException if a database-access error occurs.
  */
 public String getColumnLabel(int column) throws SQLException {
  // Callers wanting a title must use getColumnName, since no label is kept.
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * What's a column's name?
  * @param column the first column is 1, the second is 2...
  * @return the column name
  * @exception SQLException if a database-access error occurs.
  */
 public final String getColumnName(int column) throws SQLException {
  // Valid indexes run from 1 to numCols. Zero, negatives and anything past numCols raise
  // SQLException with SQLState HY002 and vendor code 16 instead of an array index error. For
  // example, with numCols 3, column 3 reads colNames[2] and column 4 throws.
  if ((column <= 0) || (column > this.numCols))
   throw new SQLException("", "HY002", 16);
  return this.colNames[column - 1];
 }


 /**
  * What's a column's table's schema?
  * @param column the first column is 1, the second is 2...
  * @return schema column's table's schema
  * @exception SQLException if a database-access error occurs.
  */
 public String getSchemaName(int column) throws SQLException {
  // The column argument is ignored, so every index, even an out-of-range one, gets the same
  // schema.
  return this.schemaName;
 }

    
 /**
  * What's a column's number of decimal digits?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return precision
  * @exception SQLException if a database-access error occurs.
  */
 public int getPrecision(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * What's a column's number of digits to right of the decimal point?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return scale
  * @exception SQLException if a database-access error occurs.
  */
 public int getScale(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * What's a column's table's name?
  * @param column the first column is 1, the second is 2, etc.
  * @return the table name
  * @exception SQLException if a database-access error occurs.
  */
 public String getTableName(int column) throws SQLException {
  // The column argument is ignored here too; no range check is made.
  return this.tableName;
 }



 /**
  * What's a column's table's catalog name?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return catalog name
  * @exception SQLException if a database-access error occurs.
  */
 public String getCatalogName(int column) throws SQLException {
  // No catalog is kept, so this always throws.
  throw(new DB2jISyncUnsupportedOperationException());
 }


 /**
  * What's a column's SQL type?
  * @param column the first column is 1, the second is 2, etc.
  * @return the SQL type
  * @exception SQLException if a database-access error occurs.
  */
 public final int getColumnType(int column) throws SQLException {
  // This is the same 1-based range check as getColumnName, with the same SQLState and vendor code.
  if ((column <= 0) || (column > this.numCols))
   throw new SQLException("", "HY002", 16);
  // The stored short is widened to int unchanged. Its meaning comes from whoever built the types
  // array.
  return this.types[column - 1];
 }


 /**
  * What's a column's data source specific type name?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return type name
  * @exception SQLException if a database-access error occurs.
  */
 public String getColumnTypeName(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * Is a column definitely not writable?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isReadOnly(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * Is it possible for a write on the column to succeed?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isWritable(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }
    

 /**
  * Will a write on the column definitely succeed?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return true if so
  * @exception SQLException if a database-access error occurs.
  */
 public boolean isDefinitelyWritable(int column) throws SQLException {
  throw(new DB2jISyncUnsupportedOperationException());
 }

    
 /**
  * What's a column's Java class name?
  * ISyncResultSet does not support SQL complex data types.
  * @param column the first column is 1, the second is 2, etc.
  * @return type name
  * @exception SQLException if a database-access error occurs.
  */
 public String getColumnClassName(int column) throws SQLException {
  // No Java class mapping is kept for any column, so this always throws.
  throw(new DB2jISyncUnsupportedOperationException());
 }

    

 //unsupported (JDBC 4)
 public <T> T unwrap(Class<T> p1) throws SQLException
 { throw new DB2jISyncUnsupportedOperationException(); }
 public boolean isWrapperFor(Class<?> p1) throws SQLException
 { throw new DB2jISyncUnsupportedOperationException(); }
}
