/*
 * Command-line tool that rewrites trace files so each line's leading numeric timestamp becomes a
 * readable date. main collects options into argTable and splits the -F value at the last file
 * separator into a directory and a wildcard name pattern. It then turns that pattern into a
 * regular expression and lists the matching files. For each file, processFile checks for the
 * Trace.MaxSize marker and reads the user.timezone value to choose a time zone. It writes
 * converted lines to a ".new" file, or with -Otrue to a ".tmp" file that then replaces the
 * original. Static fields carry the parsed options and the current work file between these steps,
 * so files are handled one at a time.
 */
package com.ibm.db2ess.trace;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.TimeZone;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class TraceProcess {

    static RandomAccessFile currentFile = null;

    /**
     * Set by checkArgsValue from the -O option and passed by main to processFile.
     */
    static boolean overWriteFlag = false;
    static RandomAccessFile workFile = null;
    /**
     * Output path for the file being processed, ending in ".tmp" or ".new".
     */
    static String workFileName = null;
    static String lineSeparator = null;
    /**
     * Character class substituted for each '?' outside brackets in a file pattern, so '?' matches
     * one letter, digit, dot or underscore.
     */
    static String validfilechars = "[a-zA-Z0-9._]";

    /**
     * Text whose presence on any line marks a file as a trace file to convert.
     */
    static String SYNCSERVER_TRACE_PATTERN = "Trace.MaxSize";
    /**
     * Maps two-character option keys such as "-F" to the text after them; created when setArgTable
     * sees its first argument.
     */
    static AbstractMap argTable = null;
    static String pathSeparator = null;


	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static void main(String[] args) throws Exception {

        lineSeparator =
            (String) (java.lang.System.getProperties().get("line.separator"));
        pathSeparator =
            (String) (java.lang.System.getProperties().get("file.separator"));

        String regEx = null;
        String dirString = null;

        setArgTable(args);

        String fullFiles = getArgValue("-F");

		// An -F with nothing after it is an error. A missing -F leaves fullFiles null, and
		// checkArgsValue then prints the usage.
		if (fullFiles != null
			&& fullFiles.length() == 0) {

            System.out.println("ERROR : No files specified");
            printUsage();
            System.exit(0);

        }

        String overWrite = getArgValue("-O");
        if (!checkArgsValue(fullFiles, overWrite))
			return;

        // Example: with separator "/", "logs/dsy*.trace" splits into directory "logs" and pattern
        // "dsy*.trace".
        int slashindex = fullFiles.lastIndexOf(pathSeparator);

		if (slashindex < 0) {

            System.out.println("INFO : No directory specified ..Using current Directory");
            System.out.println("");

            regEx = fullFiles;
            // The current directory; processFile later appends "/" and the file name to it.
            dirString = "." + pathSeparator;

        } else {

            regEx = fullFiles.substring(slashindex + 1);
            dirString = fullFiles.substring(0, slashindex);

        }

        File dir = new File(dirString);
        File[] files;

        files = findFiles(dir, regEx);

        // File.listFiles returns null when the directory does not exist or cannot be read. No
        // matches gives an empty array, and main then simply ends.
        if (files == null) {

            System.out.println("INFO : No files to process or Directory not found");
            System.exit(0);

        }

        for (int i = 0; i < files.length; i++) {

            // Files are converted one after another, and each call resets the shared work-file
            // fields.
            processFile(files[i], dirString, 0, overWriteFlag);

        }

    }

    /**
     * Scans line by line and returns true at the first line containing the Trace.MaxSize marker,
     * and false once the end is reached without one.
     */
    static boolean checkSyncServerTrace(String fileName)
        throws FileNotFoundException,
            IOException {

        int idx = -1;
        boolean found = false;
        String rawLine;
        DataInputStream in =
            new DataInputStream(
                new BufferedInputStream(new FileInputStream(fileName)));

        // DataInputStream.readLine turns each byte into one char and strips the line terminator.
        while ((rawLine = in.readLine()) != null) {
            try {
                idx = rawLine.indexOf(SYNCSERVER_TRACE_PATTERN);
                if (idx < 0)
					continue;
				else {

                    found = true;
                    break;

                }
            } catch (Exception e) {

                in.close();
                return false;
            }
        }

        in.close();
        return found;

    }

    /**
     * Returns the text between the '=' and the next ',' on the first suitable line containing
     * user.timezone. For example, "user.timezone=America/Chicago, java.version=x" gives
     * "America/Chicago". Lines with no comma after the '=' are passed over, and null comes back
     * when no line qualifies.
     */
    static String getTimeZone(String fileName)
        throws FileNotFoundException,
            IOException {

        int idx = -1, idx1 = -1;
        String ret_timezone = null;
        boolean found = false;
        String rawLine;
        DataInputStream in =
            new DataInputStream(
                new BufferedInputStream(new FileInputStream(fileName)));

        while ((rawLine = in.readLine()) != null) {
            try {
                idx = rawLine.indexOf("user.timezone");

                if (idx < 0)
					continue;
				else {

                    found = true;

                    idx = rawLine.indexOf("=", idx);
                    idx1 = rawLine.indexOf(",", idx);

                    if (idx1 > idx) {

                        ret_timezone = rawLine.substring(idx + 1, idx1);
                        break;

                    }

                }
            } catch (Exception e) {

                in.close();
                return null;

            }
        }

        in.close();
        return ret_timezone;

    }

    /**
     * Deletes the file named by workFileName, and does nothing before a name is set.
     */
    static void deleteFile() {

		if (workFileName == null)
			return;

        File file = new File(workFileName);

        file.delete();

    }

    /**
     * Each argument must be at least two characters and start with '-'. The first two characters
     * become the key and the rest the value, so "-Otrue" stores "-O" mapped to "true". Any other
     * form, or a null array, prints the usage and exits. A repeated option keeps its last value,
     * and an empty array leaves argTable null, so every lookup then returns null.
     */
    static void setArgTable(String[] args) throws IllegalArgumentException {

        String key = null;
        String val = null;

        if (args != null) {

            int arrayLen = args.length;

            for (int i = 0;
                args != null && i < arrayLen;
                i++) {

                if (argTable == null)
					argTable = new java.util.HashMap();

                if (args[i].length() < 2) {

                    System.out.println("ERROR : Illegal Argumens ...");
                    printUsage();
                    System.exit(0);

                }

                key = args[i].substring(0, 2);

                if (key.startsWith("-")) {

                    val = args[i].substring(2);

                    if (val == null) {

                        System.out.println("ERROR : Illegal Argumens ...");
                        printUsage();
                        System.exit(0);

                    }

                    argTable.put(key, val);

                } else {

                    System.out.println("ERROR : Illegal Argumens ...");
                    printUsage();
                    System.exit(0);

                }

            }

        } else {

            System.out.println("ERROR : Illegal Argumens ...");
            printUsage();
            System.exit(0);

        }

    }

    static String getArgValue(String option) {

        return (
				argTable != null
				? (String)argTable.get(option) : null);

    }

    /**
     * Accepts only true, TRUE, false or FALSE for -O, and a missing -O means false. The result is
     * stored in overWriteFlag as a side effect.
     */
    static boolean checkArgsValue(String fullFile, String overWrite) {

        if (fullFile == null) {

            printUsage();
            return false;

        }

        if (overWrite == null)
			overWriteFlag = false;
		else if (
            overWrite.equals("true") || overWrite.equals("TRUE"))
			overWriteFlag = true;
		else if (overWrite.equals("false") || overWrite.equals("FALSE"))
			overWriteFlag = false;
		else {

            System.out.println("ERROR : flag can be either true or flase");
            return false;

        }

        return true;

    }

    private static void printUsage() {

        System.out.println(
            "Usage : -F<files to be processed including directory> -O<true|false>");
        System.out.println(
            "Example : -Fc:/DB2Everyplace/Server/logs/dsyadmin*.trace -Otrue");
        System.out.println(
            "Example : -Fc:/DB2Everyplace/Server/logs/dsy.?.trace -Ofalse ");

    }

    /**
     * regExFilter must be set before listing; findFiles assigns it right after construction.
     */
    static class RegExFilenameFilter implements FilenameFilter {

        RegularExpression regExFilter;

        public boolean accept(File dir, String name) {

            boolean matches;
            if (name == null)
				name = "*dsy*.trc";

            matches = regExFilter.matches(name);
            return matches;

        }

    }

    /**
     * Only entry names are matched, so subdirectories with matching names are returned too;
     * processFile skips them.
     */
    private static File[] findFiles(File dir, String regEx) {

        String derivedRegExp = parseReg(regEx);
        RegularExpression rx = null;

        try {

            rx = new RegularExpression(derivedRegExp);

        } catch (NoClassDefFoundError cf) {

            // Catching NoClassDefFoundError covers the case where the Xerces regular-expression
            // class is not on the classpath.
            System.out.println("Could not load Regular Expression Class.. Please make sure you have xerces.jar in the CLASSPATH");
            System.exit(0);

        }

        FilenameFilter filter = (FilenameFilter) new RegExFilenameFilter();
        ((RegExFilenameFilter) filter).regExFilter = rx;
        return (dir.listFiles(filter));

    }

    /**
     * Converts a shell-style file pattern into a regular expression: '.' becomes an escaped dot,
     * '*' becomes ".*", '?' becomes validfilechars, and "$" anchors the end. Example:
     * "dsy.?.trace" has no '*', so it becomes "^dsy\.[a-zA-Z0-9._]\.trace$". By contrast,
     * "dsyadmin*.trace" gets no leading anchor and becomes "dsyadmin.*\.trace$".
     */
    private static String parseReg(String regEx) {

		int i, idx = -1;
		boolean bracket = false;

        int len = regEx.length();
        StringBuffer retRegExp = new StringBuffer();
        idx = regEx.indexOf("*");

		int idx2 = regEx.indexOf("?");

		if (idx < 0)
			retRegExp.append("^");

		// A '?' before the first '*' also adds the start anchor. The two conditions never both
		// hold, since the first needs no '*' and the second needs a '*' after the '?'.
		if (idx2 >= 0 && idx2 <= idx)
			retRegExp.append("^");

		for (i = 0; i < len; i++) {

			char ch = regEx.charAt(i);

			switch (ch) {

                case '[' :

				case '(' :

                    // Inside brackets or parentheses, '?' and '*' are dropped rather than
                    // translated, and all other characters pass through unchanged.
                    bracket = true;
                    retRegExp.append(ch);
                    break;

                case ']' :

                case ')' :

                    bracket = false;
                    retRegExp.append(ch);
                    break;

                case '.' :

                    retRegExp.append("\\.");
                    break;

                case '?' :

                    if (!bracket)
                        retRegExp.append(validfilechars);
                    break;
                case '*' :

                    if (!bracket) {

                        retRegExp.append(".");
                        retRegExp.append(ch);

                    }
                    break;
                default :

                    retRegExp.append(ch);

            }

        }

        retRegExp.append("$"); // only match the full name
        return retRegExp.toString();

    }

    /**
     * Replaces write_file, the original, with read_file, the work file. The rename happens only if
     * the original was deleted; otherwise the work file stays beside it.
     */
    private static void overwriteFile(String write_file, String read_file)
        throws FileNotFoundException,
            IOException {

        File origFile = new File(write_file);
        File workFile = new File(read_file);
        if (origFile.delete()) { 
			
			workFile.renameTo(origFile); }
    }

    private static void processFile(
        File file,
        String dir,
        long processFlags,
        boolean overWrite)
        throws FileNotFoundException,
            IOException {

        String remaining_line = null;
		boolean first_time = true;
		boolean error = false;
		int index = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        String time_pallette = null;
        Date dt = null;
        String formatted_time = null;
        String rawLine;
        long timestamp;

		// The name is rebuilt from the directory text with "/" rather than taken from the File,
		// e.g. ".//dsy.trace" when no directory was given.
		String fileName = dir + "/" + file.getName();
		if (file.isDirectory())
			return;
		boolean isServerTrace = checkSyncServerTrace(fileName);

		if (!isServerTrace) {
            System.out.println("Skipping " + fileName + "... Not a trace file");

            return;
        }

        // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
        String timeZone = getTimeZone(fileName);
		if (timeZone == null)
			format.setTimeZone(TimeZone.getDefault());
		else
			format.setTimeZone(TimeZone.getTimeZone(timeZone));

        // The ".tmp" file is renamed over the original at the end, while the ".new" file is left
        // beside it.
        if (overWrite)
			workFileName = fileName + ".tmp";
		else
			workFileName = fileName + ".new";

        workFile = new RandomAccessFile(workFileName, "rw");
        // setLength(0) empties any work file left from an earlier run, because RandomAccessFile
        // opens an existing file without truncating it.
        workFile.setLength(0);

        DataInputStream in =
            new DataInputStream(
                new BufferedInputStream(new FileInputStream(fileName)));

        String line = new String();
		String lineCopy = null;

        while ((rawLine = in.readLine()) != null) {
            try {
              
				error = false;
                // readLine strips the line terminator, so the platform separator is added back to
                // every output line.
                line = rawLine + lineSeparator;
                time_pallette = line;
                remaining_line = null;
                // The text before the first space is the timestamp, and remaining_line keeps the
                // space and everything after it. A line with no space gives index -1, so substring
                // throws and the line is copied unchanged.
                index = line.indexOf(' ');
                remaining_line = line.substring(index);
                time_pallette = line.substring(0, index);

                // Timestamps longer than 11 characters are read as decimal milliseconds, and
                // shorter ones as hexadecimal. For example, "3e8" is 1000 ms and formats in UTC as
                // "19700101 00:00:01.000".
                if (time_pallette.length() > 11)
					timestamp = Long.parseLong(time_pallette);
				else
					timestamp = Long.parseLong(time_pallette, 16);

                dt = new Date(timestamp);
                formatted_time = format.format(dt);

			} catch (Exception e) {

                // Any parse failure keeps the original line text for output.
                error = true;

            }

            if (first_time)
				System.out.println("Processing :" + fileName);

            String convertedLine;
            if (error)
				convertedLine = line;
			else
				convertedLine = formatted_time + remaining_line;

            // writeBytes writes only the low byte of each char.
            workFile.writeBytes(convertedLine);
            lineCopy = null;
            first_time = false;

        }

        try {

			in.close();
			// sync forces the work file's bytes to disk before it may replace the original.
			workFile.getFD().sync();
            workFile.close();

        } catch (Exception e) {
            // Returning here skips overwriteFile, so the original file is kept when closing fails.
            System.out.println("ERROR : Could not complete " + workFileName + " : " + e);
            return;
        }


        if (overWrite)
			overwriteFile(fileName, workFileName);
	}
}
