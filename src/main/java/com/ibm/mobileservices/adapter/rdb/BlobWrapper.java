/*
 * Exposes an in-memory byte array through the JDBC Blob interface, so the bytes can be passed to
 * code that expects a Blob. Only reading is supported: length, getBytes and both getBinaryStream
 * forms read the wrapped array. Both position methods and every write or truncate method throw
 * UnsupportedOperationException. free drops the array, and after that the reading methods fail.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * <p>Description: Implements Blob by wrapping a byte array
 */
public class
    BlobWrapper
implements
	Blob
{

	public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

	protected byte[] byteArray_ = null;

	public BlobWrapper(byte[] iByteArray) {
	    if (DSYUtilities.tracingInfo())
        	DSYUtilities.traceInfo(getClass().getName(), "Constructor", null);
        // The array is stored, not copied, so later changes made by the caller show through every
        // read.
        byteArray_ = iByteArray;
    }
	
	/**
	 * Throws NullPointerException after free, or when the wrapper was built with null.
	 */
	public long length() throws SQLException{
	    if (DSYUtilities.tracingInfo())
        	DSYUtilities.traceInfo(getClass().getName(), "length", "byteArray_.length=" + byteArray_.length);
		return (long)byteArray_.length;
	}
	public byte[] getBytes(long pos, int length) throws SQLException{
        String[] msgArgs = {String.valueOf(pos), String.valueOf(length)};
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(), "getBytes", msgArgs);
        // The result always has exactly length bytes, and positions past the end of the data stay
        // 0. For example, with 5 bytes, getBytes(4, 3) copies bytes 4 and 5 into slots 0 and 1 and
        // leaves slot 2 as 0. A pos below 1 indexes before the array and throws
        // ArrayIndexOutOfBoundsException.
        byte[] returnBytes = new byte[length];
        // pos is 1-based; copy up to length bytes starting at pos
        for(long i=pos; i<pos+length && i<=byteArray_.length; i++) {
            returnBytes[(int)(i-pos)] = byteArray_[(int)(i-1)];
        }
        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(), "getBytes", msgArgs);
        
        return returnBytes;    
	}
	public InputStream getBinaryStream() throws SQLException{
	    if (DSYUtilities.tracingInfo())
        	DSYUtilities.traceInfo(getClass().getName(), "getBinaryStream", null);
		// Streams the whole array from its first byte.
		InputStream istream = new ByteArrayInputStream(byteArray_);
		return istream; 
	}
	public long position(byte[] pattern, long start) throws SQLException{
	    if (DSYUtilities.tracingInfo())
        	DSYUtilities.traceInfo(getClass().getName(), "position", null);
		throw new UnsupportedOperationException("*** position(byte pattern[], long start) is not implemented!!! ***");
	}
	public long position(Blob pattern, long start) throws SQLException{
	    if (DSYUtilities.tracingInfo())
        	DSYUtilities.traceInfo(getClass().getName(), "position", null);
		throw new UnsupportedOperationException("*** position(Blob pattern, long start) is not implemented!!! ***");
	}
    
    public OutputStream setBinaryStream(long pos) throws SQLException{
        throw new UnsupportedOperationException();
    }
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException{
        throw new UnsupportedOperationException();
    }
    public int setBytes(long pos, byte[] bytes) throws SQLException{
        throw new UnsupportedOperationException();
    }
    public void truncate(long len) throws SQLException{
        throw new UnsupportedOperationException();
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException{
        // pos is 1-based, as in getBytes, so pos 1 starts at index 0. The stream stops at the
        // array end if length runs past it, and a pos beyond the array length gives an empty
        // stream.
        return new ByteArrayInputStream(byteArray_, (int)(pos-1), (int)length);
    }
    public void free() throws SQLException{
        // Releases the reference; any later read throws NullPointerException.
        byteArray_ = null;
    }

}
