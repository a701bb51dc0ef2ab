/*
 * Collects text in a StringBuffer and writes it to the wrapped OutputStream in batches, converting
 * it with the platform's default charset. Capacity is counted in characters, as size times 1024.
 * Text that would overflow the buffer first flushes it, and a single piece larger than the
 * capacity bypasses the buffer. The append and flush methods and the char-array write synchronize
 * on the instance, and close flushes before closing the wrapped stream.
 */
package com.ibm.db2ess.trace;

import java.io.IOException;
import java.io.OutputStream;

public class CharBufferedOutputStream {

    private static int DEFAULT_TRACE_BUFFER_SIZE = 64;
    private static int KILOBYTES = 1024;
    private int BuffSz;

    private int filledLength;
    private boolean dirty;

    private StringBuffer buff;
    private OutputStream os;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public CharBufferedOutputStream(OutputStream outputStream) throws IOException {
        this(outputStream, DEFAULT_TRACE_BUFFER_SIZE);
    }

    /**
     * size is in kilobytes, so 64, which the one-argument constructor passes, gives 65,536
     * characters.
     */
    public CharBufferedOutputStream(OutputStream outputStream, int size) throws IOException {
        os = outputStream;
        // BuffSz is a character count, and the append and write paths keep filledLength at or
        // below it.
        BuffSz = size * KILOBYTES;
        init();
    }

    private void init() {
        dirty = false;
        buff = new StringBuffer(BuffSz);
    }

    public synchronized void close() throws IOException {
        flush();
        os.close();
    }

    public synchronized CharBufferedOutputStream append(String s) {

		// A null string counts as four characters because StringBuffer.append(null) adds the text
		// "null".
		int len = (s == null) ? 4 : s.length();

        // Oversize text is written straight through after a flush, so any earlier buffered text
        // still comes out first.
        if (len > BuffSz) {
            flush();
            try {
                os.write(s.getBytes());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return this;
        }
        
        // Example: with BuffSz 65,536, filledLength 65,530 and a 10-character string, the buffer
        // is flushed first and the string starts the next batch.
        if (filledLength+len > BuffSz) {
            flush();
        }
        
        buff.append(s);
        filledLength += len;
        
        dirty = true;

        return this;
    }
    
    public synchronized CharBufferedOutputStream append(char c) {
        
        if (filledLength >= BuffSz) {
            flush();
        }
        
        buff.append(c);
        filledLength++;
        
        dirty = true;
        
        return this;
    }

    public synchronized void flush() {
        if (dirty) {
            try {
                os.write((buff.toString()).getBytes());
                os.flush();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // The finally block clears the buffer even when the write fails, so text that
                // failed to write is dropped, not retried.
                buff.setLength(0);
                filledLength = 0;
                dirty = false;
            }
        }
    }

    /**
     * Closes the stream and ignores any exception.
     */
    public void run() {
        try {
            close();
        } catch (Exception e) {
        }
    }

    public void write(int b) throws IOException {
		// The int is cast to char, keeping its low 16 bits, and is buffered as a character rather
		// than written as a raw byte.
		append((char) b);
    }

	public void write(String str) {
        append(str);
    }
    
	public synchronized void write(char[] cbuf, int off, int len) {

        if (len <= 0)
			return;
        
        if (len > BuffSz) {
            flush();
            try {
                os.write((new String(cbuf, off, len)).getBytes());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return;
        }
        
        if (filledLength+len > BuffSz)
            flush();
        
        buff.append(cbuf, off, len);
        filledLength += len;
        dirty = true;
    }

    public void write(String str, int off, int len) throws IOException {
		// Only a range covering the whole string is accepted; any other offset or length throws
		// IOException.
		if ((off == 0) && (len == str.length()))
			write(str);
		else
			throw new IOException("do not expect this to be used");
    }
}
