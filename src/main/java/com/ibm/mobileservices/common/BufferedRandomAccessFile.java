/*
 * Extends RandomAccessFile with a write buffer of 2^LogBuffSz bytes. write copies small writes
 * into buff and flushes first when the new bytes would not fit. Writes larger than the buffer
 * flush and then go straight to the file. close flushes before closing, so buffered bytes reach
 * the file only through a flush.
 */
package com.ibm.mobileservices.common;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class BufferedRandomAccessFile extends RandomAccessFile 
{
	/**
	 * This is an exponent, not a byte count: 16 gives 65536 bytes, and a size argument of 10 gives
	 * 1024.
	 */
	private int     LogBuffSz      =  16;
	private int     BuffSz;
	/**
	 * The number of bytes at the front of buff that are not yet written to the file.
	 */
	private int     filledLength;
	private boolean dirty;
	private byte    buff[];
   public  final static String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   
	public BufferedRandomAccessFile(String name, String mode) throws IOException {
		super(name, mode);
		init();
	}

	public BufferedRandomAccessFile(String name, String mode, int size)  throws IOException {
		super(name, mode);
		LogBuffSz = size;
		init();
	}
	private void init() {
		dirty  =  false;
		BuffSz =  1<<LogBuffSz;
		buff   =  new byte[BuffSz];
	}
	
	public void close() throws IOException {
		flushBuffer();
		super.close();
	}
	private void flushBuffer() throws IOException {
		if (dirty) {
			super.write(buff, 0, filledLength);
			filledLength = 0;
			dirty = false;
		}	
	}
	public void writeLocal(String s) throws IOException {
        int len = s.length();

		if (len > BuffSz) {
			flushBuffer();
			super.writeBytes(s);
			return;
		}

        byte b[] = new byte[len];
        b = s.getBytes();
		write(b, 0 , b.length);
		dirty = true;
    }
    
	public void write(byte b[], int off, int len) throws IOException {

		if (len > BuffSz) {
			flushBuffer();
			super.write(b, off, len);
			return;
		}
		
		// For example, with 65536 bytes of buffer and 65000 filled, a 1000-byte write flushes
		// first and then copies to offset 0.
		if (filledLength + len > BuffSz) {
			flushBuffer();
		}

		System.arraycopy(b, off, buff, filledLength, len);
		filledLength += len;
		dirty = true;
	}
}
