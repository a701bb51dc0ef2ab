/*
 * Reads records from a binary trace file and prints each as one text line, to standard output or
 * to a named file, until the input ends. Each record is read in this fixed order: an 8-byte
 * millisecond timestamp, a short-length-prefixed string, a one-byte type, the class name and the
 * method name, each short-length-prefixed. Then a bracketed payload follows whose layout depends
 * on the type. main picks the constructor from its argument count and calls format once.
 */
package com.ibm.db2ess.trace;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BinaryTraceFormatter {

private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");

private DataInputStream dIn  = null;
private PrintStream 	out  = null;

public static final String copyrightNotice = 
"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

public BinaryTraceFormatter(String inFile) throws FileNotFoundException 
{

	File f = new File(inFile);
	FileInputStream fis = null;
	fis = new FileInputStream(f);
	dIn = new DataInputStream(fis);
	out = System.out;
}

public BinaryTraceFormatter(String inFile, String outFile) throws FileNotFoundException 
{
	File f = new File(inFile);
	FileInputStream fis = new FileInputStream(f);
	dIn = new DataInputStream(fis);

	f = new File(outFile);
	FileOutputStream fos = new FileOutputStream(f);
	out = new PrintStream(fos);
}

public void format() throws IOException
{
	try {
		while(true) {
			// First read time
			out.print (sdf.format(new Date(dIn.readLong())));

			// readShort is signed, so each of these prefixed fields holds at most 32767 bytes.
			int len  = dIn.readShort();
			byte[] bytes = new byte[len];
			dIn.read(bytes);
			out.print (" "+ new String(bytes));

			// Now read type
			char type = (char)dIn.readByte();
			out.print(" " + type);

			// Now read class name
			len  = dIn.readShort();
			bytes = new byte[len];
			dIn.read(bytes);
			out.print (" "+ new String(bytes));

			// Now read method name	
			len  = dIn.readShort();
			bytes = new byte[len];
			dIn.read(bytes);
			out.print (":"+ new String(bytes));
			
			out.print("[");
			// An entry record carries a one-byte count of int-length-prefixed values; an exit
			// record carries exactly one such value; any other type has an empty payload "[]".
			if(type == 'e') {
				len = dIn.readByte();
				int j  = len;
				for(int i=0; i < j; i++) {
					// Each value is wrapped as "><value><", so values "a" and "b" print as
					// "[><a><><b><]".
					out.print("><");
					len = dIn.readInt();
					bytes = new byte[len];
					dIn.read(bytes);
					out.print(new String(bytes));
					out.print("><"); 
				}
			}
			else if(type=='x') {
				len = dIn.readInt();
				bytes = new byte[len];
				dIn.read(bytes);
				out.print(new String(bytes));
			}

			out.print("]");
			out.println();
		} //while

	} catch(EOFException ex)
		{
			// End of the trace file reached
			dIn.close();
			out.flush();
			// Standard output is flushed but left open so the caller's console keeps working.
			if(out != System.out)
				out.close();
			return;
		}
}

public static void main(String[] args) throws Exception
{
	String inFileName  = null;
	String outFileName = null;
	BinaryTraceFormatter tf = null;

	// Zero or more than two arguments prints the usage line and exits with status 0.
	if(args.length == 0 || args.length > 2)
	{
		System.err.println("Usage: com.ibm.db2ess.trace.BinaryTraceFormatter <inputFileName> [outputFileName]");
		System.exit(0);
	}
	else if(args.length == 1)
	{
		inFileName  = args[0];
		tf = new BinaryTraceFormatter(inFileName);
	}
	else if(args.length == 2)
	{
		inFileName  = args[0];
		outFileName = args[1];
		tf = new BinaryTraceFormatter(inFileName,outFileName);
	}
		tf.format();
}

} //com.ibm.db2ess.trace.BinaryTraceFormatter
