/*
 * Buffers like its superclass and also echoes each appended string to standard output, with its
 * first character and trailing line separator removed.
 */
package com.ibm.db2ess.trace;

import java.io.IOException;
import java.io.OutputStream;

public final class TeeCharBufferedOutputStream extends CharBufferedOutputStream
{
	private static String ls;
	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public TeeCharBufferedOutputStream(OutputStream outputStream) throws IOException
	{
		super(outputStream, 64);
		ls = (String)System.getProperties().get("line.separator");
	}

	public TeeCharBufferedOutputStream(OutputStream outputStream, int size) throws IOException
	{
		super(outputStream, size);
		ls = (String)System.getProperties().get("line.separator");
	}

	public synchronized CharBufferedOutputStream append(String s)
	{
		// Each string must be at least one character plus the separator long; e.g. " abc\n" with
		// separator "\n" prints "abc".
		if ((s != null)&&(ls != null))
			System.out.println(s.substring(1, s.length() - ls.length()));

		return super.append(s);
	}

	
}
