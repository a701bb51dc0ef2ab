/*
 * Presents one table's data to JDBC callers in two shapes: a single row of string-encoded column
 * values supplied through setColumnValues, or a primary-key listing that yields one row per key
 * column under six fixed columns. The constructor picks the shape from rstype and, in key mode,
 * builds and name-sorts the key entries; next() advances pos and, in key mode, copies the current
 * entry into columnValues. The typed getters share one pattern: check the 1-based index against
 * numCols, require that next() has run once, record null status in bIsNull, then cast the stored
 * value and parse it, turning failures into SQLState 07006. Calls must go in this order:
 * construct, then setColumnValues in default mode, then next(), then the getters. Scrolling,
 * updates and most other ResultSet features throw.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * A read-only, forward-only cursor that converts column values from their stored form on every
 * getter call and caches nothing between calls.
 */
final class CRResultSet implements ResultSet {

	/**
	 * numCols bounds every column index and becomes six in key mode. nRows is how many times
	 * next() can return true before pos must be reset. rstype selects the mode.
	 */
	private int numCols, nRows, rstype;
	private String schemaName, encoding, tableName;
	/**
	 * The current row, 0-based, so the getters read index columnIndex-1. In default mode it is the
	 * caller's array from setColumnValues; in key mode it is a six-slot array that each next()
	 * rewrites.
	 */
	private Object[] columnValues;
	private ISyncDriver driver;
	/**
	 * Key mode only. cols holds the six fixed output columns and stays null in default mode, which
	 * indexOf relies on. data holds one entry per key column, sorted by name.
	 */
	private ColumnInfo[] cols, data;
	private ResultSetMetaData crmd;
	/**
	 * bFetched turns true on the first next() call and is never cleared, even when next() returns
	 * false. bIsNull holds the null status recorded by the last getter.
	 */
	private boolean bFetched, bIsNull;
	/**
	 * Counts the rows already delivered by next(). While it is below nRows it is also the index
	 * into data of the next key entry.
	 */
	private int pos;
	private String[] colNames;
	/**
	 * The JDBC type of each column, which getString and getObject consult; key mode replaces it
	 * with the six fixed types.
	 */
	private short[] types;
	private String[] typeNames;
	private int[] colLens;
	private String[] pkNames;

	/**
	 * Any other rstype value sets up neither branch, so nRows and numCols stay 0 and next()
	 * returns false.
	 */
	static final int RSTYPE_DEFAULT = 0;
	static final int RSTYPE_PK = 1;

	/**
	 * SQLStates used by the getters: a column index or name out of range, a read before next(),
	 * and a value that can't be converted to the requested type.
	 */
	private static final String SQLSTATE_OUT_OF_BOUND = "HY002";
	private static final String SQLSTATE_CURSOR_NOT_POS = "24504";

	private static final String SQLSTATE_INVALID_CONV = "07006";

	/**
	 * Width of the key listing; it sizes cols, columnValues and types in key mode.
	 */
	private static final int MAX_PK_RS_COLUMNS = 6;
	
	/**
	 * Ascending bubble sort on name using String.compareTo, so the order is case-sensitive and by
	 * UTF-16 code unit ('Z' sorts before 'a'). Each outer pass moves the largest remaining name to
	 * the end, which is why the inner bound shrinks. Arrays of length 0 or 1 skip the outer loop.
	 * Equal names are never swapped, so they keep their column order.
	 */
	private static void bsort(ColumnInfo[] data) {
		ColumnInfo  tmp = null;
		for(int i=0; i <data.length-1; i++) {
			for (int j=0; j <(data.length-i-1); j++) {
				if (data[j].name.compareTo(data[j+1].name) > 0) {
					tmp = data[j];
					data[j] = data[j+1];
					data[j+1] = tmp;
				}
			}
		}
	}

	/**
	 * Create a result set over a table's columns, or over its primary key
	 * columns (sorted by name) when rstype is RSTYPE_PK.
	 */
	CRResultSet(ISyncDriver driver, String schemaName, String tableName, int numCols,
			String[] colNames, short[] types, String[] typeNames, int[] colLens,
			String[] pkNames, String encoding, int rstype) {
		int i=0;

		this.driver = driver;
		this.tableName = tableName;
		this.encoding = encoding;
		this.rstype = rstype;

		this.schemaName = schemaName;
		this.pos = 0;

		// Default mode keeps the caller's arrays by reference, so later changes to them show
		// through. columnValues stays null until setColumnValues supplies the row, and that must
		// happen before the getters read it.
		if (rstype == RSTYPE_DEFAULT) {
			this.nRows = 1;
			this.numCols = numCols;
			this.colNames = colNames;
			this.types = types;
			this.typeNames = typeNames;
			this.colLens = colLens;
			this.pkNames = pkNames;
		} else if (rstype == RSTYPE_PK) {
			// Key mode numbers the fixed columns 1 to 6. types mirrors their JDBC types, so
			// getObject and getString dispatch on the output columns rather than on the table's
			// columns.
			cols = new ColumnInfo[MAX_PK_RS_COLUMNS];
			this.columnValues = new Object[MAX_PK_RS_COLUMNS];
			this.types = new short[MAX_PK_RS_COLUMNS];
			for(; i < MAX_PK_RS_COLUMNS; i++) {
				cols[i] = new ColumnInfo();
				switch(i) {
				case 0: cols[i].name = "TABLE_CAT"; cols[i].type = Types.VARCHAR; break;
				case 1: cols[i].name = "TABLE_SCHEM"; cols[i].type = Types.VARCHAR; break;
				case 2: cols[i].name = "TABLE_NAME"; cols[i].type = Types.VARCHAR; break;
				case 3: cols[i].name = "COLUMN_NAME"; cols[i].type = Types.VARCHAR; break;
				case 4: cols[i].name = "KEY_SEQ"; cols[i].type = Types.SMALLINT; break;
				case 5: cols[i].name = "PK_NAME"; cols[i].type = Types.VARCHAR; break;
				}
				cols[i].pos = i+1;
				this.types[i] = (short)cols[i].type;
			}

			// One row is made per table column whose pkNames entry is non-null, so pkNames needs
			// at least numCols entries. For example, numCols 4 with pkNames {null, "ID", null,
			// "CODE"} gives nRows 2.
			this.nRows = 0;
			for ( i=0; i < numCols; i++) {
				if (pkNames[i] != null) {
					nRows++;
				}
			}
			
			data = new ColumnInfo[nRows];
			int j = 0;
			// The array index j++ is evaluated before the right-hand side, so the third
			// constructor argument already sees the incremented j. In the example above it is 1
			// for the first key column and 2 for the second, in table column order.
			for(i=0; i < numCols; i++) {
				if (pkNames[i] != null) {
					data[j++] = new ColumnInfo(pkNames[i], i, j, types[i], colLens[i], null) ;
				}
			}
			
			// Sorting after the numbers are assigned reorders the entries by their name field, and
			// each entry keeps the number it was given.
			bsort(data);
			// This is set last because the loops above count with the numCols parameter, which
			// shadows the field; from here on the field limits indices to six.
			this.numCols = MAX_PK_RS_COLUMNS;

		}

		// Here numCols, encoding, colNames and types all name the constructor parameters, which
		// shadow the fields. In both modes the metadata therefore describes the table columns that
		// were passed in.
		this.crmd = new CRResultSetMetaData(this.schemaName, this.tableName, numCols, encoding, colNames, types);

	}

	/**
	 * Installs the next default-mode row by reference and resets pos, so the following next()
	 * returns true again. Values are expected as Strings, or as byte[] for columns read through
	 * getBytes, and the array must cover numCols entries.
	 */
	void setColumnValues(Object[] columnValues) {
		this.pos = 0;
		this.columnValues = columnValues;
	}

	public final int getInt(String columnName) throws SQLException {
		return getInt(indexOf(columnName));
	}

	/**
	 * Parses the stored string with Integer.parseInt, which accepts an optional sign but no
	 * spaces. "42" gives 42, while " 42" or "4.2" raise NumberFormatException and become 07006. A
	 * null value sets bIsNull and yields 0, so callers must check wasNull to tell it from a stored
	 * zero.
	 */
	public final int getInt(int columnIndex) throws SQLException {
		String valStr;
		int val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		// This check runs after the index check, so a bad index is reported as HY002 even before
		// next() has been called.
		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return 0;
		}
		bIsNull = false;
		valStr = null;
		val = 0;
		try {
			valStr = (String)this.columnValues[columnIndex-1];
			val = Integer.parseInt(valStr);
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(NumberFormatException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}
		return val;
	}

	public final short getShort(String columnName) throws SQLException {
		return getShort(indexOf(columnName));
	}

	/**
	 * Works like getInt but uses Short.parseShort, so a value outside -32768 to 32767, such as
	 * "40000", is reported as 07006 instead of being truncated.
	 */
	public final short getShort(int columnIndex) throws SQLException {
		String valStr;
		short val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return 0;
		}
		bIsNull = false;

		valStr = null;
		val = 0;

		try {
			valStr = (String)this.columnValues[columnIndex-1];
			val = Short.parseShort(valStr);
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(NumberFormatException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}

		return val;
	}

	public final String getString(String columnName) throws SQLException {
		return getString(indexOf(columnName));
	}

	/**
	 * Returns the stored string unchanged, except for TIMESTAMP columns, which are reparsed and
	 * returned in Timestamp.toString form. A null value returns null with bIsNull set.
	 */
	public final String getString(int columnIndex) throws SQLException {
		String valStr;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return null;
		}
		bIsNull = false;
		valStr = null;
		try {
			valStr = (String)this.columnValues[columnIndex-1];
			// Fields come from fixed offsets: year 0-3, month 5-6, day 8-9, hour 11-12, minute
			// 14-15, second 17-18, and the fraction from 20 to the end. The characters at 4, 7,
			// 10, 13, 16 and 19 are skipped unchecked, so any separator is accepted. The fraction
			// is read as microseconds and multiplied by 1000: "000123" becomes 123000 ns.
			if(this.types[columnIndex-1] == Types.TIMESTAMP) {
				int year = Integer.parseInt(valStr.substring(0,4));
				int month = Integer.parseInt(valStr.substring(5,7));
				int day = Integer.parseInt(valStr.substring(8,10));
				int hour = Integer.parseInt(valStr.substring(11,13));
				int minute = Integer.parseInt(valStr.substring(14,16));
				int second = Integer.parseInt(valStr.substring(17,19));
				int nano = (Integer.parseInt(valStr.substring(20))*1000);
				// The deprecated constructor takes years since 1900 and a 0-based month, hence the
				// adjustments. A fraction above 999999 gives nanos beyond 999999999, which the
				// constructor rejects with IllegalArgumentException.
				Timestamp val = new Timestamp(year-1900, month-1, day,
						hour, minute, second, nano);
				return val.toString();
			}
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(IllegalArgumentException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(IndexOutOfBoundsException ex3) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}
		return valStr;

	}

	public final java.math.BigDecimal getBigDecimal(String columnName)
	throws SQLException {
		return getBigDecimal(indexOf(columnName));
	}

	/**
	 * new BigDecimal(String) keeps the written scale, so "1.50" has scale 2, and it accepts
	 * exponent forms such as "1E3". Any other text becomes 07006.
	 */
	public final java.math.BigDecimal getBigDecimal(int columnIndex)
	throws SQLException {
		String valStr;
		java.math.BigDecimal val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		val = null;
		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return null;
		}
		bIsNull = false;
		valStr = null;

		try {
			valStr = (String)this.columnValues[columnIndex-1];
			val = new BigDecimal(valStr);
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(NumberFormatException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}

		return val;
	}

	public final java.sql.Date getDate(String columnName) throws SQLException {
		return getDate(indexOf(columnName));
	}

	/**
	 * Date.valueOf needs the form yyyy-[m]m-[d]d; any other layout throws IllegalArgumentException
	 * and becomes 07006.
	 */
	public final java.sql.Date getDate(int columnIndex) throws SQLException {
		String valStr;
		java.sql.Date val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return null;
		}
		bIsNull = false;
		valStr = null;
		try {
			valStr = (String)this.columnValues[columnIndex-1];
			val = java.sql.Date.valueOf(valStr);
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(IllegalArgumentException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}

		return val;
	}

	public final java.sql.Time getTime(String columnName) throws SQLException {
		return getTime(indexOf(columnName));
	}

	/**
	 * Time.valueOf needs hh:mm:ss with no fraction; any other layout becomes 07006.
	 */
	public final java.sql.Time getTime(int columnIndex) throws SQLException {
		String valStr;
		java.sql.Time val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return null;
		}
		bIsNull = false;
		valStr = null;
		try {
			valStr = (String)this.columnValues[columnIndex-1];
			val = java.sql.Time.valueOf(valStr);
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(IllegalArgumentException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}

		return val;
	}

	public final java.sql.Timestamp getTimestamp(String columnName)
	throws SQLException {
		return getTimestamp(indexOf(columnName));
	}

	/**
	 * Parses the same fixed-offset layout as the TIMESTAMP branch of getString, but returns the
	 * Timestamp itself. A non-string value, a non-numeric field or an out-of-range fraction
	 * becomes 07006.
	 */
	public final java.sql.Timestamp getTimestamp(int columnIndex)
	throws SQLException {
		String valStr;
		java.sql.Timestamp val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		if (columnValues[columnIndex-1] == null) {
			bIsNull = true;
			return null;
		}
		bIsNull = false;
		valStr = null;
		try {
			valStr = (String)this.columnValues[columnIndex-1];
			int year = Integer.parseInt(valStr.substring(0,4));
			int month = Integer.parseInt(valStr.substring(5,7));
			int day = Integer.parseInt(valStr.substring(8,10));
			int hour = Integer.parseInt(valStr.substring(11,13));
			int minute = Integer.parseInt(valStr.substring(14,16));
			int second = Integer.parseInt(valStr.substring(17,19));
			int nano = (Integer.parseInt(valStr.substring(20))*1000);
			val = new Timestamp(year-1900, month-1, day,
					hour, minute, second, nano);
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		} catch(IllegalArgumentException ex2) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}

		return val;
	}

	public final byte[] getBytes(String columnName) throws SQLException {
		return getBytes(indexOf(columnName));
	}

	/**
	 * Returns the stored array itself rather than a copy, so a caller who changes it alters the
	 * row. A null value comes back as null, because casting null succeeds.
	 */
	public final byte[] getBytes(int columnIndex) throws SQLException {
		byte[] val;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		try {
			val = (byte[])this.columnValues[columnIndex-1];
		} catch(ClassCastException ex1) {
			throw new SQLException("", SQLSTATE_INVALID_CONV, 17);
		}

		return val;
	}

	public final Object getObject(String columnName) throws SQLException {
		return getObject(indexOf(columnName));
	}

	/**
	 * Chooses the getter from the column's declared type in types, not from the class of the
	 * stored value, and boxes the int and short results. In key mode the declared types are the
	 * six fixed ones, so KEY_SEQ is parsed back into a Short from its string form.
	 */
	public final Object getObject(int columnIndex) throws SQLException {
		short type;
		Object obj;

		if ((columnIndex <= 0) || (columnIndex > this.numCols)) {
			throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
		}

		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}

		type = types[columnIndex-1];
		obj = columnValues[columnIndex-1];
		// Set before the switch because the null branches return without calling a getter, and
		// getBytes never touches bIsNull.
		bIsNull = (obj == null);
		// Null is returned before delegating. Types outside this list fail with a SQLException.
		switch(type) {
		case Types.VARCHAR:
		case Types.CHAR:
			if(obj == null) {
				return null;
			}
			obj = this.getString (columnIndex);
			break;
		case Types.DECIMAL:
			if(obj == null) {
				return null;
			}
			obj = this.getBigDecimal (columnIndex);
			break;
		case Types.INTEGER:
			if(obj == null) {
				return null;
			}
			obj = new Integer(this.getInt (columnIndex));
			break;
		case Types.SMALLINT:
			if(obj == null) {
				return null;
			}
			obj = new Short(this.getShort (columnIndex));
			break;
		case Types.DATE:
			if(obj == null) {
				return null;
			}
			obj = this.getDate (columnIndex);
			break;
		case Types.TIME:
			if(obj == null) {
				return null;
			}
			obj = this.getTime (columnIndex);
			break;
		case Types.TIMESTAMP:
			if(obj == null) {
				return null;
			}
			obj = this.getTimestamp (columnIndex);
			break;
		case Types.BLOB:
			if(obj == null) {
				return null;
			}
			obj = this.getBytes (columnIndex);
			break;
		default:
			throw new SQLException("", "", 1);
		}
		return obj;
	}

	/**
	 * Reports the null status of the most recent getter call. getBytes leaves it unchanged.
	 */
	public boolean wasNull() throws SQLException {
		// The flag reflects the last getter call on any column, not on a particular column.
		if (!bFetched) {
			throw new SQLException("", SQLSTATE_CURSOR_NOT_POS, 19);
		}
		return bIsNull;
	}

	/**
	 * Advances one row while pos is below nRows. In default mode this returns true exactly once
	 * per setColumnValues, with the values already in place. In key mode each call copies the
	 * entry at data[pos] into the shared columnValues, overwriting the previous row.
	 */
	public boolean next() throws SQLException {

		// Set even when no row remains, so getters called after a false next() pass the cursor
		// check and read the last row's values.
		bFetched = true;

		if (nRows - pos > 0) {
			if (rstype == RSTYPE_PK) {
				// Only indices 1 to 4 receive data here. TABLE_CAT and PK_NAME keep whatever data
				// their ColumnInfo held when the constructor built it, and case 5 only resets the
				// type.
				for (int i=0; i< MAX_PK_RS_COLUMNS; i++) {
					switch(i) {
					case 1: cols[i].data = this.schemaName; break;
					case 2: cols[i].data = this.tableName; break;
					case 3: cols[i].data = data[pos].name; break;
					case 4: {
						// KEY_SEQ is stored as the decimal string of its number, for example 2 as
						// "2", so getShort and getObject parse it back like any other value.
						Short pkseq = new Short((short)data[pos].pkseq);
						cols[i].data = pkseq.toString(); break;
					}
					case 5: cols[i].type = Types.VARCHAR; break;
					}
					columnValues[i] = cols[i].data;
				}
			}
			pos++;
			return true;
		}
		return false;
	}

	/**
	 * A closed set stays usable: next() starts again from the first row, and the getters keep
	 * working because bFetched is not cleared.
	 */
	public void close() throws SQLException {
		// Lightweight object: closing only resets the row position
		pos = 0;
	}

	/**
	 * The methods below whose body only throws use the one-argument SQLException, so their
	 * SQLState is null, unlike the getters above.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public byte getByte(int columnIndex) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public long getLong(int columnIndex) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public float getFloat(int columnIndex) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public double getDouble(int columnIndex) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.InputStream getAsciiStream(int columnIndex)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.InputStream getUnicodeStream(int columnIndex)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.InputStream getBinaryStream(int columnIndex)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean getBoolean(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public byte getByte(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public long getLong(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public float getFloat(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public double getDouble(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.math.BigDecimal getBigDecimal(String columnName, int scale)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.InputStream getAsciiStream(String columnName)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.InputStream getUnicodeStream(String columnName)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.InputStream getBinaryStream(String columnName)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * Throws instead of returning null, so callers that poll for warnings after each fetch must
	 * catch it.
	 */
	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void clearWarnings() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.lang.String getCursorName() throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * Returns the single metadata object built in the constructor, so repeated calls give the same
	 * instance.
	 */
	public synchronized java.sql.ResultSetMetaData getMetaData()
	throws SQLException {
		return this.crmd;
	}

	public int findColumn(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.Reader getCharacterStream(int columnIndex)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.io.Reader getCharacterStream(String columnName)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * True until next() has delivered a row. Because setColumnValues and close reset pos, it
	 * becomes true again after either call, and it stays true for a set with no rows.
	 */
	public boolean isBeforeFirst() throws SQLException {
		if (pos < 1) {
			return true;
		}
		return false;
	}

	public boolean isAfterLast() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean isFirst() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean isLast() throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * Scrolling is rejected. The only movement is next(), and close or setColumnValues rewinds to
	 * the start.
	 */
	public void beforeFirst() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void afterLast() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean first() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean last() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public int getRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean absolute(int row) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean relative(int rows) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean previous() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void setFetchDirection(int direction) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public int getFetchDirection() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void setFetchSize(int rows) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public int getFetchSize() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public int getType() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public int getConcurrency() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean rowUpdated() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean rowInserted() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public boolean rowDeleted() throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * Every updateXxx method, and the insert, update, delete and refresh row calls below, throw.
	 * Values change only through setColumnValues or next().
	 */
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateString(int columnIndex, java.lang.String x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateDate(int columnIndex, java.sql.Date x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateTime(int columnIndex, java.sql.Time x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x,
			int length) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x,
			int length) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x,
			int length) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateObject(int columnIndex, Object x, int scale)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateNull(String columnName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateShort(String columnName, short x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateInt(String columnName, int x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateLong(String columnName, long x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBigDecimal(String columnName, java.math.BigDecimal x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateString(String columnName, java.lang.String x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateDate(String columnName, java.sql.Date x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateTime(String columnName, java.sql.Time x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateTimestamp(String columnName, java.sql.Timestamp x)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateAsciiStream(String columnName, java.io.InputStream x,
			int length) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateBinaryStream(String columnName, java.io.InputStream x,
			int length) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateCharacterStream(String columnName, java.io.Reader reader,
			int length) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateObject(String columnName, Object x, int scale)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void insertRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void updateRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void deleteRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void refreshRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void cancelRowUpdates() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public void moveToCurrentRow() throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Statement getStatement() throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * Type maps are rejected; getObject without a map is the only object accessor that works.
	 */
	public Object getObject(int columnIndex,
			Map map) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
	throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Ref getRef(int i) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Blob getBlob(int i) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Clob getClob(int i) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Array getArray(int i) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public Object getObject(String colName,
			Map map) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Ref getRef(String colName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Blob getBlob(String colName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Clob getClob(String colName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public java.sql.Array getArray(String colName) throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * The Calendar variants throw. The plain getDate, getTime and getTimestamp build their values
	 * in the JVM's default time zone.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("Unsupported");
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("Unsupported");
	}

	/**
	 * Returns the encoding given to the constructor, unchanged.
	 */
	java.lang.String getCharEncoding() throws ISyncException {
		return encoding;
	}

	/**
	 * Linear, case-insensitive search that returns a 1-based index; in key mode "column_name"
	 * matches COLUMN_NAME in slot 3 and yields 4. The first match wins on duplicates. An unknown
	 * name raises HY002, the same state as an out-of-range index. A null name throws
	 * NullPointerException, because equalsIgnoreCase is called on it.
	 */
	private int indexOf(String colName) throws SQLException {

		int i = 0;
		for (; i<numCols; i++) {
			// Primary key result sets keep their column names in cols, others in colNames
			String name = (cols != null) ? cols[i].name : colNames[i];
			if (colName.equalsIgnoreCase(name)) {
				return i + 1;
			}
		}
		throw new SQLException("", SQLSTATE_OUT_OF_BOUND, 16);
	}

}
