/*
 * Writes timestamped text lines to a PrintStream, either one that is passed in or one opened on a
 * file. If the file cannot be opened, it falls back to a temporary file, and if that also fails,
 * to System.err. Every write method first checks for a null stream, which is the state after
 * close, and prints to System.err with a "Log: " prefix instead. traceln looks up, by reflection
 * and only on its first call, a static traceln(String, String, String) on a Trace class and
 * forwards to it if found; otherwise it logs locally.
 */
package com.ibm.mobileservices.servlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Filter TForm protocol Exchange log file
 */
public class Log {

    private PrintStream  stream = null;
    private FileOutputStream fos = null;
	private String logFileName;

	public void  initLogger() {
		stream = System.err;
	}

	public Log( PrintStream s) {
		stream = s;
	}
	public Log( String filename) {
		this(filename, true);
	}

	public Log( String filename, boolean append) {
		if (stream != null) return;
		logFileName = filename;
		try {
			// With append true, earlier content of the file is kept and new lines go after it.
			fos = new FileOutputStream( filename, append);
		} catch (Exception e) {
			// Points stream at System.err so the notice below is printed with a timestamp there.
			// If the temporary file cannot be made either, stream stays System.err.
			initLogger();
			try {
				File f = File.createTempFile("dsyFiltServ", null);
				log("FilterServlet Trace to tmpfile " + f.getName());
				fos = new FileOutputStream( f);
			} catch (IOException ioe) {
				log("Can't create tmpfile");
				return;
			}
		}
		try {
			// From here on, output goes to the named file or to the temporary one.
			stream = new PrintStream(fos);
		} catch (Exception e) {
			initLogger(); log("Log() open trace stream " + e.toString());
		}
	}

	public void close()  {
		try {
			if (fos != null)  fos.close();
			fos = null;
		} catch (Exception e) { }
		// Leaves stream null, so later writes take the System.err fallback branch.
		if (stream != null) stream.close();
		stream = null;
	}

	/**
	 * write the line to the log file
	 */
	public void log( String msg) {

		if (stream == null) {
			System.err.println("Log: " + msg + " " + Thread.currentThread().getName());
			return;
		}
		// getTime already ends in a space, which separates the timestamp from the message.
		stream.println(getTime() + msg);
	}

	/**
	 * write the line to the log file
	 */
	public void trace( String msg) {

		if (stream == null) {
			System.err.println("Log: " + msg);
			return;
		}
		// Unlike log(String), trace puts the thread name on the file line, and its fallback line
		// leaves it out.
		stream.println(getTime() + " " + msg + " " + Thread.currentThread().getName() );
	}
	/**
	 * write the byte to the log file
	 */
	public void log( byte b) {

		if (stream == null) {
			System.err.println("Log: " + b);
			return;
		}
		// The byte is printed as a decimal number with no newline, so bytes run together on one
		// line.
		stream.print(b);
	}
	/**
	 * write the char to the log file
	 */
	public void log( char c) {

		if (stream == null) {
			System.err.println("Log: " + c);
			return;
		}
		stream.print(c);
	}
	/**
	 * write an empty line to the log file
	 */
	public void log() {

		if (stream == null) {
			System.err.println("Log: ");
			return;
		}
		stream.println();
	}
	/**
	 * return the output stream
	 */
	public PrintStream getStream() {
		return stream;
	}
	/**
	 * SimpleDateFormat keeps internal state, so it is created lazily and used only inside the
	 * synchronized getTime.
	 */
	SimpleDateFormat formatter = null; ;
	private synchronized String getTime() {
		if (formatter == null)
			formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
		Date currentTime_1 = new Date();
		String dateString = formatter.format(currentTime_1);
		return dateString + " ";
	}
	private Method tracelnMethod;

	private boolean checkedForServletTraceClass = false;
	/**
	 * dynmically trace to DsyLogs
	 */
	public void traceln(String method, String msg) {

		if (!checkedForServletTraceClass) {
			findClassToTraceToDsyLogs();
			checkedForServletTraceClass = true;
		}
		if (tracelnMethod == null) {
			log("JavaCommonISync." + method + ": " + msg);
		}
		else {
			// Each call builds its own argument array, so concurrent callers do not share it.
			String[] traceArgs = new String[3];
			traceArgs[0] = ".JavaCommonISync";
			traceArgs[1] = method;
			traceArgs[2] = msg;
			try {
				// The receiver is null, so traceln must be static. The String[] is taken as the
				// varargs Object[] itself, so it passes three separate string arguments.
				tracelnMethod.invoke(null, traceArgs);
			} catch ( InvocationTargetException ite) {
				System.out.println(" ITE: Failed to invoke " + ite.toString());
			} catch ( Throwable t) {
				System.out.println(" T: Failed to invoke " + t.toString());
			}
		}
        
	}
	/**
	 * Any failure, such as the class or the method being absent, leaves tracelnMethod null, so
	 * traceln logs locally.
	 */
	private void  findClassToTraceToDsyLogs()  {
	  try {
		String className = "com.ibm.mobileservices.servlet.Trace";
		Class traceClass = Class.forName(className);
		Class stringRef = Class.forName("java.lang.String");
	    Class [] classArgs = {stringRef, stringRef, stringRef};
		tracelnMethod = traceClass.getMethod( "traceln", classArgs);
	  } catch (Exception e) {
			// dont worry, traceln not available
	  }
	}
	/**
	 * Flushes only the file stream. A Log built on a supplied PrintStream has no fos, so this does
	 * nothing.
	 */
	public void flush() throws IOException {
		if (fos != null)
			fos.flush();
	}
}
