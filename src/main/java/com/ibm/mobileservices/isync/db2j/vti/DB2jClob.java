/*
 * Wraps a byte array as a read-only java.sql.Clob. The constructor stores the array and a length;
 * length() reports that length, while getSubString and getAsciiStream read the array itself. Every
 * method that writes, searches or returns a Reader throws SQLException, and free does nothing.
 */
package com.ibm.mobileservices.isync.db2j.vti;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class DB2jClob implements Clob {

	private byte[]	data;
	/**
	 * This is what length() reports; it can differ from data.length, which the read methods use.
	 */
	private int datalen;
	private int remaining;
	private long pos;

	DB2jClob(byte[] data, int datalen) {
		super();
		this.data = data;
		this.datalen = datalen;
		this.pos=0;
		this.remaining = datalen;
	}
	/* (non-Javadoc)
	 * @see java.sql.Clob#length()
	 */
	public long length() throws SQLException {
		// A 10-byte array built with datalen 6 reports 6 here, yet getAsciiStream still yields all
		// 10 bytes.
		return datalen;
	}

	/* (non-Javadoc)
	 * @see java.sql.Clob#getSubString(long, int)
	 */
	public String getSubString(long position, int length) throws SQLException {
		// position and length count bytes, used as a zero-based offset, e.g. position 0 and length
		// 4 decode data[0] to data[3]. Bounds are checked against the array size, not datalen.
		if ((position < 0) || (length < 0)) {
			throw new SQLException("position or length negative");
		} else if (position > data.length) {
			// Position equal to the array size passes this check; with length 0 the result is an
			// empty string.
			throw new SQLException("position out of range " + data.length);
		} else if (position + length > data.length) {
				// On a 10-byte array, position 8 and length 4 reach 12 and are rejected.
				throw new SQLException("length out of range " + data.length);
		}
		// Bytes are decoded with the platform default charset.
		return new String(data, (int)position, length);
	}

	public InputStream getAsciiStream() throws SQLException {
		// Streams the whole array, whatever datalen is.
		return new ByteArrayInputStream(data);
	}

	public Reader getCharacterStream() throws SQLException {
		// Both character-stream forms throw, so text is read only through getSubString or
		// getAsciiStream.
		throw new SQLException("getCharacterStream not supported");
	}

	public long position(String searchStr, long start) throws SQLException {
		throw new SQLException("position not supported");
	}

	public long position(Clob pattern, long start) throws SQLException {
		throw new SQLException("position not supported");
	}

	public int setString(long l, String x, int start, int end) throws SQLException {
		throw new SQLException("setBytes not supported");
	}

	public int setString(long l, String x) throws SQLException {
		throw new SQLException("setBytes not supported");
	}

	public OutputStream setAsciiStream(long l) throws SQLException {
		throw new SQLException("seAsciiStream not supported");
	}

	public Writer setCharacterStream(long l) throws SQLException {
		throw new SQLException("setCharacterStream not supported");
	}

	public void truncate(long l) throws SQLException {
		throw new SQLException("truncate not supported");
	}


	/**
	 * Releases nothing; the array stays referenced by this object.
	 */
	public void free() throws SQLException
	{ }
	public Reader getCharacterStream(long p1, long p2) throws SQLException
	{ throw new SQLException("getCharacterStream not supported"); }
}
