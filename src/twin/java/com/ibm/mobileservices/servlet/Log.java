package com.ibm.mobileservices.servlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log writes traces to a file or PrintStream.
 */
public class Log {

	private PrintStream stream = null;
	private String logFileName ;

	/**
	 * trace to stderr for debug purposes
	 */
	public void initLogger() {
		stream = System.err;
	}

	/**
	 * constructor using a PrintStream
	 * @param s the stream we would like to use
	 */
	public Log(PrintStream s) {
		stream = s;
	}
	/**
	 * constructor using a file name; falls back to a temporary file
	 * if the named file cannot be opened
	 * @param filename the file we would like to use
	 */
	public Log(String filename) {
		if( stream != null ) return;
		logFileName = filename;
		FileOutputStream fos = null;

		
		try {
			// The file is opened in append mode, so earlier trace output is kept.
			fos = new FileOutputStream(filename, true);

		} catch( Exception e ) {
			// Switching to stderr first makes the messages logged during the fallback visible. If
			// no temp file can be created, the Log stays on stderr.
			initLogger();
			try {
				File f = File.createTempFile("dsyFiltServ",null);
				log("FilterServlet Trace to tmpfile "+f.getName());
				// The temp file is new, so append mode is not needed here.
				fos = new FileOutputStream(f);
			} catch( IOException ioe ) {
				log("Can't create tmpfile");
				return;
			}
		}
		try {
			stream = new PrintStream(fos);
		} catch( Exception e ) {
			initLogger();
			log("Log() open trace stream "+e.toString());
		}

}
/**
	 * trace a line
	 * @param s string to trace
	 */
	public void log(String s) {
		// A null stream comes only from Log(null). Those lines go to stderr with a "Log: " prefix
		// and no timestamp.
		if( stream == null ) System.err.println("Log: "+s);
		else stream.println( getTime() +s);
	}
	
	/**
	 * trace a byte
	 * @param b byte to trace
	 */
	public void log(byte b) {
		// The byte and char forms print with no timestamp and no line break.
		if( stream == null ) System.err.println("Log: "+b);
		else stream.print(b);		
	}
	
	/**
	 * trace a character
	 * @param c character to trace
	 */
	public void log(char c) {
		if( stream == null ) System.err.println("Log: "+c);
		else stream.print(c);		
	}
	
	/**
	 * trace a line
	 */
	public void log() { 
		if( stream == null ) System.err.println("Log: ");
		else stream.println();
	}

	/**
	 * return the PrintStream for this Log<br>
	 * 
	 */
	public PrintStream getStream() {
		return stream;
	}

	/**
	 * get the trace time
	 */
	private String getTime() {
		// A new formatter is built on each call. The prefix is month/day and time with
		// milliseconds, then the thread name.
		SimpleDateFormat formatter = null;

		if (formatter == null)
			formatter = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");
		Date currentTime_1 = new Date();
		return formatter.format(currentTime_1) + " " + Thread.currentThread().getName() + " " ;
	}


}
