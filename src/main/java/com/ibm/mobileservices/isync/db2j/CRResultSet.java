/*
 * Presents column values that callers hand in as an Object array through a read-only, forward-only
 * JDBC ResultSet, in one of two modes fixed at construction. In default mode the caller passes a
 * single row with setColumnValues and next() exposes it once. In primary-key mode the constructor
 * gathers the columns that have a non-null pkNames entry and sorts them by name, and each next()
 * turns one of them into a six-column row from TABLE_CAT to PK_NAME. Typed getters need a prior
 * next(), parse the stored Strings (binary columns hold byte arrays) and record nulls for wasNull.
 * Methods whose whole body is a throw report an unsupported operation.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.RowId;
import java.sql.NClob;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Holds a single in-memory cursor: pos counts rows already returned, nRows is the total, and
 * columnValues is the current row that every typed getter reads with a 1-based index. The state
 * lives in plain mutable fields, and the getters also write bIsNull; only getMetaData is
 * synchronized.
 */
final class CRResultSet implements ResultSet {

  private SyncService service;
  private String schemaName;
  private String tableName;
  private int numCols;
  private ColumnInfo[] cols;
  private String encoding;
  /**
   * Written by getInt, getShort, getString, getBigDecimal, getDate, getTime, getTimestamp and
   * getObject on each successful call, and read back by wasNull; getBytes leaves it unchanged.
   */
  private boolean bIsNull;
  private int rstype; //0 = default, 1 = primary keys

  /**
   * Built once in the constructor and returned unchanged by getMetaData.
   */
  private ResultSetMetaData crmd;
  /**
   * How many rows next() may return before pos catches up with it: 1 in default mode, the number
   * of key columns in primary-key mode.
   */
  private int nRows;
  /**
   * Filled only in primary-key mode: one entry per key column, sorted by name and indexed by pos
   * in next().
   */
  private ColumnInfo[] data;
  /**
   * Becomes true on the first next() call, whether or not that call found a row, and nothing
   * resets it; the getters and wasNull refuse to read before then.
   */
  private boolean bFetched;
  /**
   * Rows already handed out by next(); setColumnValues and close set it back to 0.
   */
  private int pos;

  private String[] colNames;
  /**
   * One java.sql.Types code per column. In primary-key mode next() replaces this array with the
   * types of the six listing columns, and getString and getObject then consult those.
   */
  private short[] types;
  private String[] typeNames; //not used
  private int[] colLens;
  /**
   * Parallel to colNames; in primary-key mode a non-null entry marks that table column as a key
   * column and supplies the name used for its entry in data.
   */
  private String[] pkNames;
  /**
   * The current row, one slot per column in 0-based order. The casts in the getters require
   * Strings for text, numeric and date-time columns and byte arrays for binary ones.
   */
  private Object[] columnValues;

  final static int RSTYPE_DEFAULT = 0;
  final static int RSTYPE_PK	= 1;

  private final static String SQLSTATE_OUT_OF_BOUND = "HY002";
  private final static String SQLSTATE_CURSOR_NOT_POS = "24504";
  private final static String SQLSTATE_INVALID_CONV = "07006";

  /**
   * Width of the primary-key listing; it matches the six descriptors built in the constructor and
   * the switch in next().
   */
  private final static int MAX_PK_RS_COLUMNS = 6;

  /**
   * In default mode the constructor keeps the caller's column descriptors and expects the row to
   * arrive later through setColumnValues. In primary-key mode it builds the whole key listing at
   * once. In both modes the metadata is created from the constructor arguments.
   */
  CRResultSet(SyncService service,
						  String schema,
						  String tableName,
						  int numCols,
						  String[] colNames,
						  short[] types,
						  String[] typeNames,
						  int[] colLens,
						  String[] pkNames,
						  String encoding,
						  int rstype)
  {
    this.service = service;
    this.tableName = tableName;
    this.encoding = encoding;
    this.rstype = rstype;
    schemaName = schema;
    pos = 0;

    if (rstype == RSTYPE_DEFAULT) {
      // A default-mode set always has exactly one row. setColumnValues replaces its content and
      // rewinds pos, so the same object can serve the next row.
      nRows = 1;
	  this.numCols = numCols;
      this.colNames = colNames;
      this.types = types;
      this.typeNames = typeNames;
	  this.colLens = colLens;
      this.pkNames = pkNames;
    }
    else if (rstype == RSTYPE_PK) {
      //describe the columns of the primary key result set
      ColumnInfo[] pkCols = new ColumnInfo[MAX_PK_RS_COLUMNS];
      // Each descriptor gets a fixed name, a Types code and a 1-based pos, so in a listing row
      // index 1 is TABLE_CAT and index 5 is the SMALLINT KEY_SEQ.
      for(int i=0; i<MAX_PK_RS_COLUMNS; i++) {
        pkCols[i] = new ColumnInfo();
        switch(i) {
          case 0:
            pkCols[i].name = "TABLE_CAT";
            pkCols[i].type = Types.VARCHAR;
            break;
          case 1:
            pkCols[i].name = "TABLE_SCHEM";
            pkCols[i].type = Types.VARCHAR;
            break;
          case 2:
            pkCols[i].name = "TABLE_NAME";
            pkCols[i].type = Types.VARCHAR;
            break;
          case 3:
            pkCols[i].name = "COLUMN_NAME";
            pkCols[i].type = Types.VARCHAR;
            break;
          case 4:
            pkCols[i].name = "KEY_SEQ";
            pkCols[i].type = Types.SMALLINT;
            break;
          case 5:
            pkCols[i].name = "PK_NAME";
            pkCols[i].type = Types.VARCHAR;
            break;
        }
        // Descriptor positions are 1-based to match the JDBC column indexes the getters accept.
        pkCols[i].pos = i + 1;
      }

      // Key columns are counted first so that data can be sized exactly. With no key columns nRows
      // is 0, and next() returns false on its first call.
      nRows = 0;
      for (int i=0; i < numCols; i++) {
        if (pkNames[i] != null)
          nRows++;
      }

      //sort the key columns by column names
      data = new ColumnInfo[nRows];
      int j = 0;
      for (int i=0; i < numCols; i++) {
        if (pkNames[i] != null) {
          // Java evaluates the index expression j++ before the right-hand side, so the third
          // constructor argument receives the already incremented j. The first key column found in
          // table order gets 1, the second 2, and so on.
          data[j++] = new ColumnInfo(pkNames[i], i, j, types[i], colLens[i], null);
        }
      }
      // Sorting moves whole entries, so the number each entry received from j stays with its
      // column while the listing order becomes alphabetical.
      bsort(data);
      // From here on numCols counts listing columns, so the range check in every getter accepts 1
      // to 6 instead of the table's column count.
      this.numCols = MAX_PK_RS_COLUMNS;
      cols = pkCols;
    }

    // numCols, colNames and types are the constructor parameters here, not the fields. In both
    // modes the metadata therefore describes the table's columns as passed in, not the six-column
    // key listing.
    crmd = new CRResultSetMetaData(schemaName, tableName, numCols, encoding, colNames, types);
  }

  //bubble sort to sort the key columns by names
  private static void bsort(ColumnInfo[] arr){
	// Sorts in place by name with String.compareTo, so the order is case-sensitive and by
	// character code: "ID" sorts before "id", and {"B", "A"} becomes {"A", "B"}. Equal names are
	// never swapped, so they keep their relative order. An array of zero or one element skips the
	// loop entirely.
	ColumnInfo tmp = null;

   	for (int i=0; i < arr.length-1; i++) {
	  for (int j=0; j < arr.length - i - 1; j++){
	    if (arr[j].name.compareTo(arr[j+1].name) > 0){
	      tmp=arr[j];
	      arr[j]=arr[j+1];
	      arr[j+1]=tmp;
	    }
	  }
	}
  }

  /**
   * Supplies the row in default mode and rewinds the cursor, so the next call to next() returns
   * true once more. The array is stored by reference. bFetched is not cleared, so after any
   * earlier next() the getters read the new values even before next() is called again.
   */
  void setColumnValues(Object[] columnValues) {
    pos = 0;
    this.columnValues = columnValues;
  }

  /**
   * The by-name getters resolve the name through indexOf and then go through the same checks as
   * the index getter. An unknown name fails with the same out-of-bound SQLState as a bad index.
   */
  public final int getInt(String columnName) throws SQLException
  {
    return getInt(indexOf(columnName));
  }

  /**
   * The checks run in a fixed order: the index range against numCols, then whether next() has been
   * called, then null. A null slot returns 0 and sets bIsNull, so wasNull can tell it apart from a
   * stored "0".
   */
  public final int getInt(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    if (columnValues[columnIndex-1] == null) {
  	  this.bIsNull = true;
   	  return 0;
    }
	this.bIsNull = false;

	String valStr = null;
	int val = 0;
	try
	{
	  // The value must be a String of decimal digits. "42" gives 42, while "4.2", "12a" or a byte
	  // array all end in the invalid-conversion SQLException rather than a runtime exception.
	  valStr = (String)columnValues[columnIndex-1];
	  val = Integer.parseInt(valStr);
	}
	catch (ClassCastException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
	catch (NumberFormatException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
    return val;
  }

  public final short getShort(String columnName) throws SQLException
  {
    return getShort(indexOf(columnName));
  }

  public final short getShort(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    if (columnValues[columnIndex-1] == null) {
      this.bIsNull = true;
      return 0;
    }
	this.bIsNull = false;

	String valStr = null;
	short val = 0;
	try
	{
	  valStr = (String)columnValues[columnIndex-1];
	  // Short.parseShort rejects values outside -32768..32767. "40000" therefore raises the
	  // invalid-conversion SQLException here, although getInt accepts it.
	  val = Short.parseShort(valStr);
	}
	catch (ClassCastException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
	catch (NumberFormatException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}

    return val;
  }


  public final String getString(String columnName) throws SQLException
  {
    return getString(indexOf(columnName));
  }

  /**
   * Values from columns of any type other than TIMESTAMP come back exactly as stored. Only
   * TIMESTAMP values are parsed and reformatted through java.sql.Timestamp.
   */
  public final String getString(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    if (columnValues[columnIndex-1] == null) {
      this.bIsNull = true;
      return null;
    }
	this.bIsNull = false;

	String valStr = null;

 	try
  	{
      valStr = (String)columnValues[columnIndex-1];

  	  // In primary-key mode this reads the listing types that next() installed, so none of the six
  	  // columns takes the timestamp path.
  	  if ( types[columnIndex-1] != Types.TIMESTAMP )
	  {
  		return valStr;
  	  }
	  //parse the fixed positions of a timestamp like 2002-07-29 10.15.16.123000
	  int year = 0;
	  int month = 0;
	  int day = 0;
	  int hour = 0;
	  int minute = 0;
	  int second = 0;
	  int nano = 0;
	  // Fields are read by position only, and the separator characters are never checked. For
	  // "2002-07-29 10.15.16.123000" this yields 2002, 7, 29, 10, 15, 16 and a fraction of 123000.
	  year = Integer.parseInt(valStr.substring(0,4));
	  month = Integer.parseInt(valStr.substring(5,7));
	  day = Integer.parseInt(valStr.substring(8,10));
  	  hour = Integer.parseInt(valStr.substring(11,13));
	  minute = Integer.parseInt(valStr.substring(14,16));
	  second = Integer.parseInt(valStr.substring(17,19));
	  nano = Integer.parseInt(valStr.substring(20));

  	  // The fraction is taken as microseconds whatever its length. The example's 123000 becomes
  	  // 123000000 ns, but a three-digit fraction "123" becomes 123000 ns, not 123 ms.
  	  nano = 1000* nano; //micro to nano

	  // The deprecated constructor takes the year minus 1900 and a 0-based month. toString prints
	  // the JDBC escape form, so the example comes back as "2002-07-29 10:15:16.123", with colons
	  // and without the fraction's trailing zeros.
	  Timestamp val = new Timestamp(year - 1900, month - 1, day, hour, minute, second, nano);
	  return val.toString();
	}
	catch (ClassCastException ex)
  	{
  		throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
  	}
	catch (IllegalArgumentException ex) //invalid number in the timestamp string
	{
	  // NumberFormatException from parseInt is a subclass of IllegalArgumentException, so this
	  // clause covers bad digits as well as the out-of-range values that Timestamp rejects.
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
	catch (IndexOutOfBoundsException ex) //timestamp string too short
	{
	  // substring throws this when the string is shorter than 20 characters, for example a value
	  // without a fractional part.
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
  }

  public final BigDecimal getBigDecimal(String columnName) throws SQLException
  {
    return getBigDecimal(indexOf(columnName));
  }

  public final BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    BigDecimal val = null;
    if (columnValues[columnIndex-1] == null) {
      this.bIsNull = true;
      return null;
    }
	this.bIsNull = false;

	String valStr = null;
	try
	{
	  valStr = (String)columnValues[columnIndex-1];
	  // The BigDecimal keeps the scale written in the string, so "12.50" returns 12.50 with scale
	  // 2. Exponent forms such as "1E3" are accepted as well.
	  val = new BigDecimal(valStr);
	}
	catch (ClassCastException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
	catch (NumberFormatException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}

    return val;
  }

  public final Date getDate(String columnName) throws SQLException
  {
    return getDate(indexOf(columnName));
  }

  public final Date getDate(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    if (columnValues[columnIndex-1] == null) {
      this.bIsNull = true;
      return null;
    }
	this.bIsNull = false;

	String valStr = null;
	try
	{
	  valStr = (String)columnValues[columnIndex-1];
	  // Date.valueOf accepts only the yyyy-[m]m-[d]d form, so "2002-07-29" works and any other
	  // layout becomes the invalid-conversion SQLException.
	  Date val = Date.valueOf(valStr);
	  return val;
	}
	catch (ClassCastException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
	catch (java.lang.IllegalArgumentException ex) //invalid String in Date.valueOf()
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
  }

  public final Time getTime(String columnName) throws SQLException
  {
    return getTime(indexOf(columnName));
  }

  public final Time getTime(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    if (columnValues[columnIndex-1] == null) {
      this.bIsNull = true;
      return null;
    }
	this.bIsNull = false;

	String valStr = null;
	try
	{
	  valStr = (String)columnValues[columnIndex-1];
	  // Time.valueOf expects hh:mm:ss with colons. A time written with dots, as in the timestamp
	  // layout parsed in this class, is rejected here.
	  Time val = Time.valueOf(valStr);
	  return val;
  	}
	catch (ClassCastException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
	catch (java.lang.IllegalArgumentException ex) //invalid String in Time.valueOf()
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
  }

  public final Timestamp getTimestamp(String columnName) throws SQLException
  {
    return getTimestamp(indexOf(columnName));
  }

  /**
   * Uses the same fixed-position parse as getString but returns the Timestamp itself instead of
   * its text. Unlike getString it catches no IndexOutOfBoundsException, so a string shorter than
   * 20 characters surfaces as that runtime exception rather than as an SQLException.
   */
  public final Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

    if (columnValues[columnIndex-1] == null) {
      this.bIsNull = true;
      return null;
    }
	this.bIsNull = false;

	String valStr = null;
	try
	{
	  valStr = (String)columnValues[columnIndex-1];

	//parse the fixed positions of a timestamp like 2002-07-29 10.15.16.123000
	  int year = 0;
	  int month = 0;
	  int day = 0;
	  int hour = 0;
	  int minute = 0;
	  int second = 0;
	  int nano = 0;
	  // The positions match the 2002-07-29 10.15.16.123000 layout. Fractions are scaled by 1000
	  // below, exactly as in getString.
	  year = Integer.parseInt(valStr.substring(0,4));
	  month = Integer.parseInt(valStr.substring(5,7));
	  day = Integer.parseInt(valStr.substring(8,10));
  	  hour = Integer.parseInt(valStr.substring(11,13));
	  minute = Integer.parseInt(valStr.substring(14,16));
	  second = Integer.parseInt(valStr.substring(17,19));
	  nano = Integer.parseInt(valStr.substring(20));

  	  nano = 1000* nano; //micro to nano
  	  Timestamp val = new Timestamp(year - 1900, month - 1, day, hour, minute, second, nano);
  	  return val;
  	}
	catch (ClassCastException ex)
  	{
  	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
  	}
	catch (java.lang.IllegalArgumentException ex) //invalid number in the timestamp string
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
  }

  public final byte[] getBytes(String columnName) throws SQLException
  {
    return getBytes(indexOf(columnName));
  }

  public final byte[] getBytes(int columnIndex) throws SQLException
  {
    if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
      throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

	try
	{
	  // No null check is made and bIsNull is not set. A null slot returns null, and wasNull keeps
	  // reporting the previous getter's result. Any value that is not a byte array, such as a
	  // String, gives the invalid-conversion SQLException.
	  byte[] barr = (byte[])columnValues[columnIndex-1];
	  return barr;
	}
    catch (ClassCastException ex)
	{
	  throw new SQLException("", SQLSTATE_INVALID_CONV , 17);
	}
  }

  public final Object getObject(String columnName) throws SQLException
  {
		return getObject(indexOf(columnName));
	}

	/**
	 * Sets bIsNull from the raw slot before dispatch, then hands off to the typed getter that
	 * matches the column's Types code, so conversions and their errors are the same as calling
	 * that getter directly. A code outside the listed cases, for example FLOAT, throws an
	 * SQLException with an empty SQLState and vendor code 1, even when the value is null.
	 */
	public final Object getObject(int columnIndex) throws SQLException
  {
		if ( (columnIndex <= 0) || (columnIndex > this.numCols) )
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);

		if (!bFetched)
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);

		Object obj = null;

		short type = types[columnIndex-1];
    obj = columnValues[columnIndex-1];
    this.bIsNull = (obj == null);

		switch (type)
		{
		case Types.CHAR: //single byte character string
  		case Types.VARCHAR: //single byte character string

			if (obj == null) return null;

			obj = getString(columnIndex);
			break;

		case Types.DECIMAL:
			if (obj == null) return null;

			obj = getBigDecimal(columnIndex);
			break;

		case Types.SMALLINT:
			if (obj == null) return null;

			// In primary-key mode KEY_SEQ is SMALLINT, so it comes back as a Short parsed from the
			// String that next() stored.
			obj = new Short(getShort(columnIndex));
			break;

		case Types.INTEGER:
			if (obj == null) return null;

			obj = new Integer(getInt(columnIndex));
			break;

		case Types.DATE:
			if (obj == null) return null;

			obj = getDate(columnIndex);
			break;

		case Types.TIME:
			if (obj == null) return null;

			obj = getTime(columnIndex);
			break;

		case Types.TIMESTAMP:
			if (obj == null) return null;

			obj = getTimestamp(columnIndex);
			break;

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
    case Types.BLOB:
			if (obj == null) return null;

			obj = getBytes(columnIndex);
			break;

		default:
			throw new SQLException("", "", 1);
		}
	    return obj;
	}

  /**
   * Reports the null flag left by the most recent getter that sets it; it fails only before the
   * first next().
   */
  public boolean wasNull() throws SQLException
  {
    if (!bFetched)
      throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
    return this.bIsNull;
  }

  public boolean next() throws SQLException
  {
    bFetched = true;

	// next() returns true while pos is below nRows and then advances pos. It marks the set as
	// fetched even when it returns false. In default mode that gives one true per setColumnValues;
	// in primary-key mode one true per key column, in sorted order.
	if (nRows - pos > 0) {
      if (rstype == RSTYPE_PK) {
        // Fills cols with the current key row. Schema and table come from the constructor;
        // COLUMN_NAME and KEY_SEQ come from data[pos], which must be read before pos is
        // incremented below.
        for (int i=0; i < MAX_PK_RS_COLUMNS; i++) {
          switch(i) {
            case 0: //TABLE_CAT
              break;
            case 1: //TABLE_SCHEM
              cols[i].data = schemaName;
              break;
            case 2: //TABLE_NAME
              cols[i].data = tableName;
              break;
            case 3:
              cols[i].data = data[pos].name;
              break;
            case 4:
              Short pkseq = new Short((short)data[pos].pkseq);
              // KEY_SEQ is stored as a String because the numeric getters parse only Strings;
              // getShort and getObject turn it back into a number.
              cols[i].data = pkseq.toString();
              break;
            case 5:
              cols[i].type = Types.VARCHAR;
              break;
          }
        }
        // Copies the descriptors into new arrays, because the typed getters read only columnValues
        // and types. The arrays of the previous row are left untouched.
        columnValues = new Object[MAX_PK_RS_COLUMNS];
        types = new short[MAX_PK_RS_COLUMNS];
        for (int i=0; i < MAX_PK_RS_COLUMNS; i++) {
          columnValues[i] = cols[i].data;
          types[i] = (short)cols[i].type;
        }
      }
	  // Incrementing after the row is built keeps data[pos] pointing at the row being returned
	  // while it is copied.
	  pos++;
	  return true;
	}
	else
	  return false;
  }

  public void close() throws SQLException
  {
    // Only rewinds pos. bFetched and the row data stay, so next() after close returns the rows
    // again and the getters keep working.
    this.pos = 0;
  }

  //unsupported
  public boolean getBoolean(int columnIndex) throws SQLException
  {
    // This method, like every method here whose whole body is a throw, raises
    // DB2jISyncUnsupportedOperationException instead of returning a default value, so a caller
    // that depends on it fails at the call.
    throw new DB2jISyncUnsupportedOperationException();
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public URL getURL(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateRef(int columnIndex, Ref ref) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateArray(int columnIndex, Array array) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateRef(String columnName, Ref ref) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateArray(String columnName, Array array) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateClob(String columnName, Clob clob) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateClob(int columnIndex, Clob clob) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateBlob(int columnIndex, Blob blob) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public void updateBlob(String columnName, Blob blob) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //ResultSet method
  public byte getByte(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public long getLong(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public float getFloat(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public double getDouble(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //deprecated
  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean getBoolean(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public byte getByte(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public long getLong(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public float getFloat(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public double getDouble(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //deprecated
  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public InputStream getAsciiStream(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //deprecated
  public InputStream getUnicodeStream(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //SQLWarning method
  public SQLWarning getWarnings() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void clearWarnings() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public String getCursorName() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  /**
   * Returns the metadata object built in the constructor; in primary-key mode it still describes
   * the table's columns, not the six listing columns.
   */
  public synchronized ResultSetMetaData getMetaData() throws SQLException
  {
    return crmd;
  }

  /**
   * Throws, although the private indexOf performs the same name lookup for the by-name getters.
   */
  public int findColumn(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }
  public Reader getCharacterStream(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //JDBC 2.0 methods
  public boolean isBeforeFirst() throws SQLException
  {
	// True until the first successful next() moves pos to 1, and true again after setColumnValues
	// or close rewinds it. In primary-key mode with no key columns it stays true even after next()
	// has returned false.
	if (pos<1) return true;
	return false;
  	//Maybe throw exception if it's forward only cursor.
  }

  public boolean isAfterLast() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean isFirst() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean isLast() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void beforeFirst() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void afterLast() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean first() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean last() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public int getRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean absolute(int row) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean relative(int rows) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean previous() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void setFetchDirection(int direction) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public int getFetchDirection() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void setFetchSize(int rows) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public int getFetchSize() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  /**
   * Throws instead of reporting a cursor type, although next() is the only way the cursor can
   * move.
   */
  public int getType() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public int getConcurrency() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean rowUpdated() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean rowInserted() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public boolean rowDeleted() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateNull(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateShort(int columnIndex, short x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateInt(int columnIndex, int x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateLong(int columnIndex, long x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateString(int columnIndex, String x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateNull(String columnName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateByte(String columnName, byte x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateShort(String columnName, short x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateInt(String columnName, int x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateLong(String columnName, long x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateFloat(String columnName, float x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateDouble(String columnName, double x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateString(String columnName, String x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateDate(String columnName, Date x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateTime(String columnName, Time x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateTimestamp(String columnName, Timestamp x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateObject(String columnName, Object x) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void insertRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void updateRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void deleteRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void refreshRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void cancelRowUpdates() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void moveToInsertRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public void moveToCurrentRow() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Statement getStatement() throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  /**
   * Throws; only the one-argument getObject converts values, and it ignores any type map.
   */
  public Object getObject(int columnIndex, Map map) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Ref getRef(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Blob getBlob(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Clob getClob(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Array getArray(int columnIndex) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Object getObject(String colName, Map map) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Ref getRef(String colName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Blob getBlob(String colName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Clob getClob(String colName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Array getArray(String colName) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Date getDate(String columnName, Calendar cal) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Time getTime(String columnName, Calendar cal) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
  {
    throw new DB2jISyncUnsupportedOperationException();
  }

  //custom method
  String getCharEncoding() throws ISyncException
  {
    // Returns the encoding string given to the constructor unchanged. No getter in this class uses
    // it to decode values.
    return this.encoding;
  }

  //returns 1-based index
  private int indexOf(String colName) throws SQLException
  {
    // Matching ignores case and the first match wins. The search runs over cols in RSTYPE_PK mode
    // and over colNames otherwise.
    for (int i = 0; i < this.numCols; i++)
      if (colName.equalsIgnoreCase(rstype == RSTYPE_PK ? cols[i].name : colNames[i]))
        return i + 1;

    // Reached only when no name matches. A null name never gets here, because calling
    // equalsIgnoreCase on it throws NullPointerException in the loop; in primary-key mode
    // "table_name" matches TABLE_NAME.
    throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
  }

  //unsupported (JDBC 4)
  public <T> T getObject(int p1, Class<T> p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  /**
   * The generic and stream-based update methods that follow all throw, so no value in this set can
   * be written back.
   */
  public <T> T getObject(String p1, Class<T> p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateClob(String p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateClob(String p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateClob(int p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateClob(int p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBlob(int p1, InputStream p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBlob(String p1, InputStream p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBlob(int p1, InputStream p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBlob(String p1, InputStream p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateAsciiStream(String p1, InputStream p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateAsciiStream(String p1, InputStream p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateAsciiStream(int p1, InputStream p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateAsciiStream(int p1, InputStream p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBinaryStream(int p1, InputStream p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBinaryStream(String p1, InputStream p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBinaryStream(int p1, InputStream p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateBinaryStream(String p1, InputStream p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateCharacterStream(String p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateCharacterStream(int p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateCharacterStream(int p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateCharacterStream(String p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public RowId getRowId(int p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public RowId getRowId(String p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateRowId(String p1, RowId p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateRowId(int p1, RowId p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public int getHoldability() throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  /**
   * Throws instead of reporting state; close itself only rewinds pos and does not make the set
   * unusable.
   */
  public boolean isClosed() throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNString(int p1, String p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNString(String p1, String p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNClob(String p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNClob(int p1, NClob p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNClob(String p1, NClob p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNClob(int p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNClob(int p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNClob(String p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public NClob getNClob(String p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public NClob getNClob(int p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public SQLXML getSQLXML(int p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public SQLXML getSQLXML(String p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateSQLXML(int p1, SQLXML p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateSQLXML(String p1, SQLXML p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public String getNString(int p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public String getNString(String p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public Reader getNCharacterStream(String p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public Reader getNCharacterStream(int p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNCharacterStream(int p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNCharacterStream(String p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNCharacterStream(int p1, Reader p2) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public void updateNCharacterStream(String p1, Reader p2, long p3) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  /**
   * Throws instead of returning this object, so callers cannot reach CRResultSet through the JDBC
   * wrapper methods.
   */
  public <T> T unwrap(Class<T> p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
  public boolean isWrapperFor(Class<?> p1) throws SQLException
  { throw new DB2jISyncUnsupportedOperationException(); }
}
