/*
 * Sets the RowFilter.OutOfScope.Delete entry of DSYGdflt.properties to 1 or 0 from command-line
 * words. main joins and lowercases the arguments, decides help or the filter value by substring
 * search, and finds the file under classes or directly under the working directory. It reads all
 * lines into a Vector, replaces or appends the entry, and hands the Vector to writeFile to
 * overwrite the file.
 */
package com.ibm.mobileservices.admin.tools;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.common.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Title: DSYFilter
 * 
 * <p> The DSYFilter tool turns out-of-scope row filtering on or off.</p>
 */
public class DSYFilter {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
		+ "     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure restricted"
		+ " by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * Main method so that DSYFilter can be launched from the jvm.
	 * 
	 * @param args Arguments specifying filter "on" or "off".
	 */
	public static void main(String args[]) {

		// Check input parms, if none, print instructions
		if (args == null || args.length == 0) {
			displayInstructions();
			return;
		}

		// Each argument is followed by a space and the whole line is lowercased, so later tests
		// are case-insensitive substring searches.
		String parms = "";
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				parms = parms + "" + args[i] + " ";
			}
			parms = parms.toLowerCase();
		}

		// If requested, print instructions and exit without processing

		if ((parms.indexOf("?") >= 0) || (parms.indexOf("help") >= 0)) {
			displayInstructions();
			return;
		}

		System.out.println("DSYFilter " + parms + "\n");
		String filename = "";

		// Default to turning on the filter
		boolean filter = true;
		// The on test runs second and so wins: "off 1" gives true, "off" alone gives false, and
		// words matching neither keep the default of true.
		if ((parms.indexOf("0") >= 0) || (parms.indexOf("off") >= 0))
			filter = false;
		if ((parms.indexOf("1") >= 0) || (parms.indexOf("on") >= 0))
			filter = true;

		// The path is relative to the working directory; when neither it nor the shorter fallback
		// exists, the message names the fallback and nothing is changed.
		filename = "classes"
			+ File.separator
			+"com" 
			+ File.separator
			+ "ibm" 
			+ File.separator
			+ "mobileservices" 
			+ File.separator
		    + "DSYGdflt.properties" ;

		File file = new File(filename);
		if (!file.exists()) {
			filename =	"com"
    			+ File.separator
				+ "ibm" 
				+ File.separator
				+ "mobileservices" 
				+ File.separator
			    + "DSYGdflt.properties" ;
			file = new File(filename);
			if (!file.exists()) {
				System.out.println(Messages.getText(Messages.DSYG003E,
					new String[] 
					{filename }));
				return;
			}
		}

		try {
			String oldFilterLevel = "";
			String newFilterLevel = "";
			Vector v = new Vector();
			BufferedReader buffIn =
				new BufferedReader(
					new InputStreamReader(new FileInputStream(filename)));

			//
			// Read the Default Configuration properties file from disk
			// and store entries in a vector.
			//

			String s;
			// The whole file is held in memory because writeFile replaces its contents instead of
			// editing in place.
			while ((s = buffIn.readLine()) != null) {
				v.addElement(s);
			}
			buffIn.close();

			boolean foundFilterLevel = false;
			int foundFilterLevelIndex = -1;
			for (int i = 0; i < v.size(); i ++) {
				String line = (String) v.elementAt(i);
				// Only the first line starting with the key is replaced, keeping its position; if
				// none matches, the new line is appended at the end.
				if (line.startsWith("RowFilter.OutOfScope.Delete")) {
					oldFilterLevel = line;
					foundFilterLevel = true;
					foundFilterLevelIndex = i;
					break;
				}
			}

			newFilterLevel = "RowFilter.OutOfScope.Delete=";
			if (filter) {
				newFilterLevel += "1";
			} else if (filter == false) {
				newFilterLevel += "0";
			}
			if (foundFilterLevel == false) {
				v.addElement(newFilterLevel);
			} else {
				v.setElementAt(newFilterLevel, foundFilterLevelIndex);
			}

			// Write back to the file

			writeFile(filename, v);

			if (filter) {
				System.out.println(
					DSYStringPool.get(144)
						+ "\n"
						+ newFilterLevel);
			} else if (filter == false) {
				System.out.println(
					DSYStringPool.get(143)
						+ "\n"
						+ newFilterLevel);
			} else {
				System.out.println(oldFilterLevel);
			}
		} catch (Exception exc) {
			System.out.println(exc);
		}

		return;
	}
	private static void displayInstructions() {
		System.out.println(DSYStringPool.get(142));
	}
	/**
	 * FileWriter opens the file for overwrite, so every line of the Vector is written back, each
	 * ended with the platform line separator, or "\n" when that property is unset.
	 */
	private static void writeFile(String filename, Vector v) throws IOException {
		FileWriter file = new FileWriter(filename);
		BufferedWriter buff = new BufferedWriter(file);

		String text;
		String lineSeparator = System.getProperty("line.separator", "\n");
		for (int i = 0; i < v.size(); i ++) {
			text = (String) v.elementAt(i) + lineSeparator;
			buff.write(text, 0, text.length());
		}

		buff.flush();
		buff.close();
		file.close();
	}
}
