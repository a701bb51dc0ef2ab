package com.ibm.db2ess.tools.databasedump;

/**
* <ol>
* A class for creating and holding the output in an internal data structure.
* </ol>
**/
public class DatabaseDumpOutputString implements DatabaseDumpOutputInterface {
    private StringBuffer output = null;
    private StringBuffer outputJS = null;
    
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
     * Opens the string.
     * </ol>
     *
     * @param aName Unused.
     *
     * @exception Exception If the connection could not be made.
     */
    public void open(String aName) throws Exception {
        // These capacities are only starting sizes, and the buffers grow as needed. Calling open
        // again discards earlier content. write and writeJS need open first, because the buffers
        // start out null.
        output = new StringBuffer(256000);
        outputJS = new StringBuffer(25600);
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
        output.append(aString);
        output.append(lineSeparator);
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
        outputJS.append(aString);
        outputJS.append(lineSeparator);
    }

    /**
     * <ol>
     * Unused.
     * </ol>
     *
     * @exception Exception If the connection could not be made.
     */
    public void close() throws Exception {
    }
    
    /**
     * <ol>
     * Returns the HTML that links to the JavaScript file.
     * </ol>
     *
     * @return String The JavaScript HTML link.
     */
    public String getIncludeJSHTML() {
        // This is a placeholder, not a link. toString replaces it with the inline script.
        return "<FUNCTIONS/>";
    }
    
    /**
     * <ol>
     * Returns the output string.
     * </ol>
     *
     * @return String The output.
     */
    public String toString() {
        // The placeholder must have been written through write. Only its first occurrence is
        // replaced, by a script block holding everything passed to writeJS.
        int index = output.toString().indexOf(getIncludeJSHTML());
        
        return output.substring(0, index)
            + "<SCRIPT LANGUAGE=\"JavaScript\" TYPE=\"text/javascript\">\n"
            + outputJS
            + "\n</SCRIPT>"
            + output.substring(index + getIncludeJSHTML().length());
    }
}
