package com.ibm.db2ess.tools.databasedump;

/**
* <ol>
* The common interface to various outputs.
* </ol>
**/
public interface DatabaseDumpOutputInterface {
            
    /**
     * <ol>
     * Opens the output.
     * </ol>
     *
     * @param aName The output string.
     *
     * @exception Exception If the output could not be opened.
     */
    public void open(String aName) throws Exception;
    
    /**
     * <ol>
     * Closes the output.
     * </ol>
     *
     * @exception Exception If the output could not be closed.
     */
    public void close() throws Exception;
    
    /**
     * <ol>
     * Writes a String of content to the output.
     * </ol>
     *
     * @param aString Typically HTML contents.
     *
     * @exception Exception If the output could not be written to.
     */
    public void write(String aString) throws Exception;
    
    /**
     * <ol>
     * Writes a String of JavaScript to the output.
     * </ol>
     *
     * @param aString Typically JavaScript contents.
     *
     * @exception Exception If the output could not be written to.
     */
    public void writeJS(String aString) throws Exception;
    
    /**
     * <ol>
     * Returns the HTML that links to the JavaScript file.
     * </ol>
     *
     * @return String The output.
     */
    public String getIncludeJSHTML();
    
    /**
     * <ol>
     * Returns the content of the output.
     * </ol>
     *
     * @return String The output.
     */
    public String toString();
}
