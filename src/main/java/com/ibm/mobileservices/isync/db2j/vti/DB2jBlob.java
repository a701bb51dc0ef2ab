/*
 * Wraps a byte array as a read-only java.sql.Blob. length reports the datalen passed in. getBytes
 * copies a range checked against the array's real length, and getBinaryStream streams the whole
 * array. Searching, writing and truncating all throw SQLException.
 */
package com.ibm.mobileservices.isync.db2j.vti;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class DB2jBlob implements Blob {
	
	private byte[] data;
	private int datalen;
	private int remaining;
	private long pos;

	DB2jBlob(byte[] data, int datalen) {
		super();
		this.data = data;
		this.datalen = datalen;
		this.pos=0;
		this.remaining = datalen;
	}
	
	public long length() throws SQLException {
		// Reports datalen, which may differ from data.length, the bound used by getBytes and
		// getBinaryStream.
		return datalen;
	}

	/**
	 * Positions count from 0 here. For a 10-byte array, position 4 with length 6 returns the last
	 * six bytes, while length 7 throws "length out of range 10".
	 */
	public byte[] getBytes(long position, int length) throws SQLException {
		if ((position < 0) || (length < 0)) {
			throw new SQLException("position or length negative");
		} else if (position > data.length) {
			throw new SQLException("position out of range " + data.length);
		} else if (position + length > data.length) {
				throw new SQLException("length out of range " + data.length);
		}
		byte[] ret = new byte[length];
		// The cast to int cannot lose bits, because the checks above keep position at or below
		// data.length.
		System.arraycopy(data, (int)position, ret, 0, length);
	   
		return ret;
	}

	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(data);
	}

	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLException("position not supported");
	}

	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLException("position not supported");
	}

	public int setBytes(long l, byte[] x, int start, int end) throws SQLException {
		throw new SQLException("setBytes not supported");
	}

	public int setBytes(long l, byte[] x) throws SQLException {
		throw new SQLException("setBytes not supported");
	}

	public OutputStream setBinaryStream(long l) throws SQLException {
		throw new SQLException("setBinaryStream not supported");
	}

	public void truncate(long l) throws SQLException {
		throw new SQLException("truncate not supported");
	}


	/**
	 * Does nothing, since the blob holds only a heap array.
	 */
	public void free() throws SQLException
	{ }
	public InputStream getBinaryStream(long p1, long p2) throws SQLException
	{ throw new SQLException("getBinaryStream not supported"); }
}
