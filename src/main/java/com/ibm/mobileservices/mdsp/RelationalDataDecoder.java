package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.wbxml.CharSetHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * reads values from the blocks of relational data supplied by an RdbInputIterator.
 */
public class RelationalDataDecoder
{
	/** Flag indicating a null value. */
	protected static final int LENGTH_NULL = -1;
	/** Number of bits used for string and binary length. */
	protected static final int SIZE_WIDTH = 7;
	/** Mask for strings and binaries. */
	protected static final int SIZE_MASK = 0x7f;
	/** Flag bit for strings and binaries. */
	protected static final int FLAG_MASK = 0x80;
	/** Input iterator. */
	protected RdbInputIterator fRdbs;
	/** For handling MDSP string encoding. */
	protected CharSetHandler fCharsetHandler;
	/** Current input stream. */
	protected DataInputStream fCurrentInput;
	public  static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public RelationalDataDecoder( RdbInputIterator rdbs, CharSetHandler charsetHandler)
	{
		fRdbs = rdbs;
		fCharsetHandler = charsetHandler;
		fCurrentInput = new DataInputStream(fRdbs.getCurrentRdbInputStream());
	}

	public boolean hasMoreData()
	{
		try
		{
			// Skips blocks with no bytes left. Returns false when blocks run out or on
			// IOException.
			while (fCurrentInput.available() == 0)
			{
				if  ( ! fRdbs.gotoNextBlockInRelationalData()) {
					return false;
				}
				fCurrentInput = new DataInputStream(fRdbs.getCurrentRdbInputStream());
			}				
			return true;
		} 
		catch (IOException e)
		{
			return false;
		}		
	}
	
	protected boolean isFieldNull(int devType) 
		throws IOException
	{
		// For any devType except 10, a 0x80 byte marks null and is consumed; any other byte is
		// pushed back via reset. For type 10, one boolean byte is always consumed.
		fCurrentInput.mark(2);
		if (devType == 10)
			return fCurrentInput.readBoolean();
		int value = readByte();
		// a 0x80 byte marks a null field
		if (value == -128)
			return true;
		fCurrentInput.reset();
		return false;
	}
	
	protected byte readByte()
		throws IOException
	{
		byte buffer[] = new byte[1];
		readBytes(buffer, 0, 1);
		return buffer[0];
	}
	
	public byte[] readByteArray()
		throws IOException
	{				
		int length = readLength();
		if (length == LENGTH_NULL) {
			return null;
	    }
		return readData(length);		
	}

	private byte[] readData(int length)
		throws IOException
	{
		// Caps the buffer at 4096 so a large declared length is not allocated up front. Length
		// 10000 reads 4096, 4096 and 1808; length 0 returns an empty array.
		int chunkSize = Math.min(length, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte chunk[] = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunkSize);
			readBytes(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	protected void readBytes(byte[] bytes, int off, int len)
		throws IOException
	{
		int amountRead = 0;
		/* watch this carefully: available may return an amount less
		 * than the remaining amount needed in a DOM, or zero at
		 * the end.  Also, it may return an amount larger than
		 * actually requested if we're not at the end of the whole region!
		 */
		while ( amountRead < len)
		{
			// Reads can cross block boundaries; running out of blocks mid-read throws.
			while (fCurrentInput.available() == 0)
			{
				// need to go to the next block but there may not be one
				if ( ! fRdbs.gotoNextBlockInRelationalData()) 
				{
					Thread.dumpStack();
					throw new IOException("RelationalDataDecoder.readBytes: not enough data to complete read.");					
				}
				fCurrentInput = new DataInputStream(fRdbs.getCurrentRdbInputStream());
			}
			amountRead += fCurrentInput.read(bytes,off + amountRead, len - amountRead);
		}
	}
	
	protected int readLength()
		throws IOException
	{
		// Lengths are base-128, most significant group first, and a set high bit means another
		// byte follows. Example: 0x81 0x05 gives (1<<7)|5 = 133. 0x80 is null only as the first
		// byte.
		int length = 0;
		int value = 0;
		do
		{
			value = readByte();
			// a leading 0x80 byte marks a null value
			if ((value == -128) && (length == 0))
				return LENGTH_NULL;
			// Checked before shifting, so the next seven-bit shift cannot overflow int.
			if (length > (Integer.MAX_VALUE >> SIZE_WIDTH))
				throw new IOException("RelationalDataDecoder.readLength: length out of range.");
			length <<= SIZE_WIDTH;
			length |= (value & SIZE_MASK);
		} while ((value & FLAG_MASK) != 0);
		return length;
	}
	
	public String readString()
		throws IOException
	{		
		int length = readLength();
		if (length == LENGTH_NULL) {
			return null;
    }
		byte buff[] = readData(length);
		// Bytes are decoded with the charset handler's encoding.
		return new String(buff, fCharsetHandler.getEncoding());
	}

	public String readUTF()
		throws IOException
	{
	    // readUTF, readInt, readLong, readShort and readBytes() read only the current block and do
	    // not move on to the next one.
	    return fCurrentInput.readUTF();
	}
	
	public int readInt() 
		throws IOException
	{
	    return fCurrentInput.readInt();
	}
	
	public long readLong()
		throws IOException
	{
	    return fCurrentInput.readLong();
	}
	
	public short readShort()
		throws IOException
	{
	    return fCurrentInput.readShort();
	}
	
	public byte[] readBytes()
		throws IOException
	{
	    byte bytes[] = null;
	    int readLen = 0;
	    
	    // The length is a signed short, so the most it can accept is 32767 and negative values are
	    // rejected.
	    readLen = readShort();
	    if (readLen < 0)
	    {
	    	throw new IOException("RelationalDataDecoder.readBytes: length out of range.");
	    }
	    bytes = new byte[readLen];
        int bytesRead = 0;
	    while (bytesRead < readLen)
	    {
	    	int n = fCurrentInput.read(bytes, bytesRead, readLen - bytesRead);
	    	if (n < 0)
	    	{
	    		throw new EOFException("RelationalDataDecoder.readBytes: not enough data to complete read.");
	    	}
	    	bytesRead += n;
	    }
	    return bytes;
	}
}
