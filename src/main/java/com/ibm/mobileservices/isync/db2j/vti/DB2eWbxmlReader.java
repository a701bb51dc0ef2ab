/*
 * Supplies rows to Derby's table-function interface from a byte stream held in a VtiArgs entry.
 * The constructor takes that entry's stream, remaining byte count and column count. Each next call
 * decodes one row into per-column byte arrays, and the typed getters convert those arrays on
 * demand. Every getter goes through getBytes, so wasNull reflects only the most recent getter
 * call.
 */
package com.ibm.mobileservices.isync.db2j.vti;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.derby.vti.VTITemplate;

/**
 * Table function read by SYSCS_UTIL.SYSCS_BULK_INSERT(schema, table, reader, key): the rows of
 * one downloaded table, from the VtiArgs registered in VtiArgTable under key. Each column is a
 * WBXML multi-byte length (a single 0x80 is a null) followed by its bytes; binary columns are
 * handed on as bytes, the others as text. The number of rows read is set on the VtiArgs.
 */
public class DB2eWbxmlReader extends VTITemplate {

	private VtiArgs va;
	private DataInputStream din;
	/**
	 * Bytes still unread for this table; next stops once it reaches zero, so it must match the
	 * encoded data exactly.
	 */
	private int len;
	private int numCols;
	private byte[][] row;
	private boolean wasNull;
	private int rows;

	public DB2eWbxmlReader(String schema, String table, String key) throws SQLException {
		va = VtiArgTable.get(key);
		if (va == null) throw new SQLException("no reader arguments for " + key);
		din = va.din;
		len = va.datalen;
		numCols = va.rsmd.getColumnCount();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// Passing true keeps the real column types and names, but non-binary columns still report
		// Integer.MAX_VALUE precision.
		return new DB2eResultSetMetaData(va.rsmd, true);
	}

	public boolean next() throws SQLException {
		if (len <= 0) return false;
		row = new byte[numCols][];
		try {
			for (int c = 0; c < numCols; c++) {
				int b, colLen = 0, n = 0;
				do {
					b = din.readByte();
					len--;
					// Only the first byte can mark null; 0x80 later in a length is an ordinary
					// continuation byte. Example: bytes 0x81 0x05 give (1<<7)|5 = 133.
					if (n++ == 0 && (b & 0xff) == 0x80) { colLen = -1; break; }
					colLen = (colLen << 7) | (b & 0x7f);
				} while ((b & 0x80) != 0);
				if (colLen < 0) continue;
				// Rejects a length larger than the remaining byte count before allocating and
				// reading that many bytes.
				if (colLen > len) throw new SQLException("invalid column length " + colLen);
				row[c] = new byte[colLen];
				din.readFully(row[c]);
				len -= colLen;
			}
		} catch (IOException ioe) {
			throw new SQLException(ioe.toString());
		}
		va.setRowCount(++rows);
		return true;
	}

	public void close() {
		row = null;
	}

	public boolean wasNull() {
		return wasNull;
	}

	public byte[] getBytes(int col) {
		// col is 1-based as in JDBC; calling this before next or after close throws
		// NullPointerException because row is null.
		byte[] b = row[col - 1];
		wasNull = b == null;
		return b;
	}

	public String getString(int col) {
		byte[] b = getBytes(col);
		// Decodes with the platform default charset.
		return b == null ? null : new String(b);
	}

	public Blob getBlob(int col) {
		byte[] b = getBytes(col);
		return b == null ? null : new DB2jBlob(b, b.length);
	}

	public Clob getClob(int col) {
		byte[] b = getBytes(col);
		return b == null ? null : new DB2jClob(b, b.length);
	}

	public int getInt(int col) {
		String s = getString(col);
		// SQL null yields 0, which wasNull distinguishes from a real zero; non-numeric text throws
		// NumberFormatException.
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	public short getShort(int col) {
		// The cast silently truncates values outside the short range.
		return (short) getInt(col);
	}

	public long getLong(int col) {
		String s = getString(col);
		return s == null ? 0 : Long.parseLong(s.trim());
	}

	public double getDouble(int col) {
		String s = getString(col);
		return s == null ? 0 : Double.parseDouble(s.trim());
	}

	public float getFloat(int col) {
		return (float) getDouble(col);
	}

	public BigDecimal getBigDecimal(int col) {
		String s = getString(col);
		return s == null ? null : new BigDecimal(s.trim());
	}

	public Date getDate(int col) {
		String s = getString(col);
		return s == null ? null : Date.valueOf(s.trim());
	}

	public Time getTime(int col) {
		String s = getString(col);
		return s == null ? null : Time.valueOf(s.trim());
	}

	public Timestamp getTimestamp(int col) {
		String s = getString(col);
		return s == null ? null : Timestamp.valueOf(s.trim());
	}
}
