package com.ibm.db2ess.tools.databasedump;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
* <ol>
* A class which sets up and maintains a connection to the file system and writes to a file.
* </ol>
**/
public class DatabaseDumpOutputFile implements DatabaseDumpOutputInterface {
    /**
     * Bare file name of the HTML output, set by open and reused to build the JavaScript file name.
     */
    private String output = null;
    
    private FileWriter outputFile = null;
    private BufferedWriter outputBuffer = null;

    private String outputJS = null;
    
    private FileWriter outputJSFile = null;
    private BufferedWriter outputJSBuffer = null;
    
    private String lineSeparator = System.getProperty("line.separator", "\n");   // The line separator for this platform.

    public static final String copyrightNotice =
        "Licensed Materials -- Property of Example Vendor\n"
            + "(c) Copyright Example Vendor Inc., 2000-2003.\n"
            + "All Rights Reserved.\n"
            + "US Government Users Restricted Rights -\n"
            + "Use, duplication or disclosure restricted by\n"
            + "GSA ADP Schedule Contract with Example Vendor Inc.";
            
    /**
     * <ol>
     * Opens the file system as the output.
     * </ol>
     *
     * @param aName The output string.
     *
     * @exception Exception If the connection could not be made.
     */
    public void open(String aName) throws Exception {
        // Only the last path element is kept, so both files are created in the working directory.
        // For example, "reports/dump.html" becomes "dump.html" plus "dump.html.js".
        output = new File(aName).getName();
        
        outputJS = output + ".js";

        outputFile = new FileWriter(output);
        outputBuffer = new BufferedWriter(outputFile);
        
        outputJSFile = new FileWriter(output + ".js");
        outputJSBuffer = new BufferedWriter(outputJSFile);
    }
    
    /**
     * <ol>
     * Writes a String of content to the output.
     * </ol>
     *
     * @param aString The string for the file system.
     *
     * @exception Exception If the connection could not be made.
     */
    public void write(String aString) throws Exception {
        // Each call becomes one line, ended with the platform separator.
        outputBuffer.write(aString + lineSeparator);
    }
    
    /**
     * <ol>
     * Writes a String of JavaScript content to the output.
     * </ol>
     *
     * @param aString The string for the file system.
     *
     * @exception Exception If the connection could not be made.
     */
    public void writeJS(String aString) throws Exception {
        outputJSBuffer.write(aString + lineSeparator);
    }

    /**
     * <ol>
     * Closes the connection to the file system.
     * </ol>
     *
     * @exception Exception If the connection could not be made.
     */
    public void close() throws Exception {
        // Flush before closing so that buffered text reaches the file. Each buffer is closed
        // before the FileWriter it wraps.
        outputBuffer.flush();
        outputBuffer.close();
        outputFile.close();
        
        outputJSBuffer.flush();
        outputJSBuffer.close();
        outputJSFile.close();
    }
    
    /**
     * <ol>
     * Returns the HTML that links to the JavaScript file.
     * </ol>
     *
     * @return String The output.
     */
    public String getIncludeJSHTML() {
        // SRC is the bare file name, so the page finds its script only while the HTML and JS files
        // sit in the same directory.
        return "<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"" + outputJS + "\"></SCRIPT>";
    }
    
    /**
     * <ol>
     * Returns the output string.
     * </ol>
     *
     * @return String The output.
     */
    public String toString() {
        return null;
    }
}
