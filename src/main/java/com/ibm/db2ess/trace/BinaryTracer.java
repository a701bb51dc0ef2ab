/*
 * Writes binary method entry and exit records to one shared static DataOutputStream, so one of the
 * open methods must run before any trace call, and close ends the stream. Each record starts with
 * the current time in milliseconds, the thread name with a short length prefix, and a marker byte:
 * 'e' for entry or 'x' for exit. The short class name and the method name follow. Entry records
 * then add a one-byte argument count and each argument as text with an int length, while exit
 * records add the return value as text. The traceExit overloads turn their value into text and
 * pass it to traceExitHelper, which writes the same header layout as traceEntry.
 */
package com.ibm.db2ess.trace;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinaryTracer  {

    /**
     * Null until one of the open methods runs, and every trace method and close use it, so they
     * must come after an open.
     */
    private static DataOutputStream out = null;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static void close() throws IOException {
        out.close();
    }

    public static void open(OutputStream oStream) throws IOException {

        // Wraps the caller's stream, so a later close also closes that stream through the
        // DataOutputStream.
        out = new DataOutputStream(oStream);

    }

    public static void open() throws IOException {

        java.util.Properties dsygProps =
            com.ibm.db2ess.utils.PropertiesLoader.getInstance(
                "/com/ibm/mobileservices/DSYGdflt.properties");

        // If Trace.Path is absent, getProperty returns null and File(null, name) resolves
        // dsytrace.bin against the current directory.
        String traceDir = dsygProps.getProperty("Trace.Path");
        File f = new File(traceDir, "dsytrace.bin");
        // FileOutputStream truncates any existing dsytrace.bin, so each open starts a fresh file.
        FileOutputStream fos = new FileOutputStream(f);

        out = new DataOutputStream(fos);

    }

    /**
     * Synchronized on the class, which is the same lock traceExitHelper uses, so records from
     * different threads do not interleave. IO failures are printed to standard error and not
     * thrown.
     */
    public synchronized static Object[] traceEntry(
        String mthName,
        Object o,
        Object[] args) {
        String tmpStr = null;

        try {
            out.writeLong(new java.util.Date().getTime());

            tmpStr = Thread.currentThread().getName();
            // writeShort stores the char count, and writeBytes keeps only the low byte of each
            // char, so the prefix equals the number of bytes that follow.
            out.writeShort(tmpStr.length());
            out.writeBytes(tmpStr);

            out.writeByte('e');

            // write out the class / object name

            if (o instanceof String) {
                // A String argument supplies the class name directly; any other object yields text
                // such as "class com.x.Foo" from getClass().toString().
                tmpStr = o.toString();
            } else {
                tmpStr = o.getClass().toString();
            }

            // Keeps the text after the last dot, so "class com.x.Foo" becomes "Foo". With no dot,
            // lastIndexOf gives -1 and the whole text, e.g. "class Foo", is kept.
            tmpStr =
            tmpStr.substring(tmpStr.lastIndexOf('.') + 1, tmpStr.length());

            out.writeShort(tmpStr.length());
            out.writeBytes(tmpStr);

            // write out the method name
            tmpStr = mthName.substring(4);
            // The name written is mthName without its first four characters, so mthName needs at
            // least four, or substring throws StringIndexOutOfBoundsException.
            out.writeShort(tmpStr.length());
            out.writeBytes(tmpStr);

            if (args != null) {
                // The count is stored in a single byte, so it is exact only for up to 255
                // arguments.
                out.writeByte(args.length);

                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String) {
                        tmpStr = args[i].toString();
                    } else {
                        // String concatenation turns a null argument into the text "null" instead
                        // of throwing.
                        tmpStr = "" + args[i];
                    }

                    // Argument text uses an int length prefix, unlike the short prefixes on the
                    // names.
                    out.writeInt(tmpStr.length());
                    out.writeBytes(tmpStr);

                }
            } else {
                // A null args array is recorded as zero arguments, the same as an empty one.
                out.writeByte(0);
            }

            // Flushing after each record keeps the output complete up to the last traced call.
            out.flush();
        } catch (IOException ex) {
			System.err.println("INFO: Unable to write trace line");
			ex.printStackTrace();
        }

		return null;
	}

    /**
     * Each primitive overload formats its value with String.valueOf, e.g. true becomes "true", and
     * hands it to traceExitHelper.
     */
    public static void traceExit(byte b, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(b));
    }

    public static void traceExit(char c, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(c));
    }

    public static void traceExit(short s, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(s));
    }

    public static void traceExit(int i, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(i));
    }

    public static void traceExit(float f, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(f));
    }

    public static void traceExit(boolean b, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(b));
    }

    public static void traceExit(double d, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(d));
    }

    public static void traceExit(long l, String mthName, Object o) {
        traceExitHelper(mthName, o, String.valueOf(l));
    }

    public static void traceExit(Object oValue, String mthName, Object o) {
        // A null return value is recorded as the text "null".
        traceExitHelper(mthName, o, oValue == null ? "null" : oValue.toString());
    }


    public static void traceExit(String mthName, Object o) {
        // Methods without a return value are recorded with the text "void".
        traceExitHelper(mthName, o, "void");
    }

    public synchronized static void traceExitHelper(
        String mthName,
        Object o,
        String oValue) {
        String tmpStr = null;
        try {
            out.writeLong(new java.util.Date().getTime());

            tmpStr = Thread.currentThread().getName();
            out.writeShort(tmpStr.length());
            out.writeBytes(tmpStr);

            // 'x' marks an exit record; the header before and after it mirrors traceEntry.
            out.writeByte('x');

            if (o instanceof String) {
                tmpStr = o.toString();
            } else {
                tmpStr = o.getClass().toString();
            }

            tmpStr =
            tmpStr.substring(tmpStr.lastIndexOf('.') + 1, tmpStr.length());
            out.writeShort(tmpStr.length());
            out.writeBytes(tmpStr);

            // write the method name
            tmpStr = mthName.substring(4);
            out.writeShort(tmpStr.length());
            out.writeBytes(tmpStr);

            // write the return value of this method
            tmpStr = oValue.toString();
            // The return value ends the record and carries an int length prefix, like entry
            // arguments.
            out.writeInt(tmpStr.length());
            out.writeBytes(tmpStr);

            out.flush();
        } catch (IOException ex) {
			System.err.println("INFO: Unable to write trace line");
			ex.printStackTrace();
        }
	}
}
