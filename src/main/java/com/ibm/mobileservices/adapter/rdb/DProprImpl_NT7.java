package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DB2DbInfo;

import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Implementation of the DProprImpl.
 * 
 */
public class DProprImpl_NT7 extends DProprImpl {
    // Copyright
    public static final String copyrightNotice = "" 
        + "Licensed Materials - Property of Acme Software " 
        + "(c) Copyright Acme Software 1999, 2003    "
        + " All Rights Reserved.  US Government Users " 
        + "Restricted Rights - Use, duplication or disclosure " 
        + "restricted by GSA ADP Schedule Contract with Acme Software.";

    // Environment settings for the database for which this instance is
    // representing DPropr
    private Hashtable myEnvTable_ = new Hashtable();

    // One and only one existence of this class
    private static DProprImpl_NT7 myInstance_ = null;
    
    // Capture Trace setting
    private static boolean captureTrace_ = false;
    
    
    // Hide the ctor so nobody else can create an instance
    private DProprImpl_NT7() {
        
        // Get the value of the capture trace setting
        DSYGdfltProperties myProps = null;
        
        // This runs once, when getInstance first builds the object. captureTrace_ is static and
        // only ever set to true here, so later changes to Capture.Trace are not seen.
        try{
            myProps = DSYGdfltProperties.getSingleInstance();
            String trcStr = myProps.getString("Capture.Trace");
            // Only the value "1" enables the trace options. A null or any other value leaves them
            // off.
            if ((trcStr != null) && trcStr.equalsIgnoreCase("1")) {
                captureTrace_ = true;
            }
        } catch (Exception e) {
            // Capture tracing stays off if the setting cannot be read
        } finally {
            myProps = null;
        }
        
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor("DProprImpl_NT7", null);
        } // endif
    } // ctor


    /**
     * Perform DPropr Apply function.
     * @param iMidTierDbName Mid Tier Database name
     * @param iApplyQualifier Apply Qualifier for the Mid Tier Database
     */
    public void applyBidirectional(String iMidTierDbName, String iApplyQualifier)
            throws DProprException {

        // Issue the command for execution
        String tCommand = "asnapply " + iApplyQualifier.toUpperCase() + " " + iMidTierDbName
                + " TRCFLOW TRCFILE NOINAM NONOTIFY NOLOADX COPYONCE LOGREUSE TRLREUSE";
        // Execution reaches here only with a non-null qualifier, because toUpperCase throws
        // NullPointerException on null before any process starts.
        String[] tCommands = { tCommand };

        dProprCmd(tCommands, iMidTierDbName);

    } // applyBidirectional


    /**
     * DPropr Apply from the master; currently does nothing.
     * @param iMidTierDbName Mid Tier Database name
     * @param iApplyQualifier Apply Qualifier for the Mid Tier Database
     */
    public void applyFromMaster(String iMidTierDbName, String iApplyQualifier)
            throws DProprException {
    } // applyFromMaster


    /**
     * DPropr Apply to the master; currently does nothing.
     * @param iMidTierDbName Mid Tier Database name
     * @param iApplyQualifier Apply Qualifier for the Mid Tier Database
     */
    public void applyToMaster(String iMidTierDbName, String iApplyQualifier)
            throws DProprException {
    } // applyToMaster


    /**
     * Executes the given DataPropagator commands for the database.
     * @param iCommands The commands to execute.
     * @param iDbName The database the commands are run for.
     */
    private void dProprCmd(String[] iCommands, String iDbName) throws DProprException {
        // Initialize loop variables
        Process tProcess = null;
        String tCommand;
        // This is the sum of every exit code except 1; a non-zero total after the loop throws.
        int tRC = 0;

        // Loop through and execute each command
        for (int i = 0; i < iCommands.length; i++) {
            String iCommand = iCommands[i];
            // The check keeps the message string from being built when info tracing is off.
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo("DProprImpl_NT7", "dProprCmd", "Executing DPropr Command: " + iCommand + " for database "
                        + iDbName);
            } // endif

            // Run the command in a DB2 command window, output going to <dbname>.trace
            tCommand = "db2cmd -c -w -i " + iCommand + " 2>&1 1>" + iDbName + ".trace";
            try {
                // exec(String) splits the line on whitespace and starts db2cmd without a shell.
                // Every later token, including the redirection parts, is passed to db2cmd as an
                // argument, and a database name with spaces becomes several tokens.
                tProcess = Runtime.getRuntime().exec(tCommand);
            } catch (Exception e) {
				// If a launch fails, the remaining commands are skipped and the codes summed so
				// far are dropped.
				throw new DProprException("Unable to execute DataPropagator command");
            } // endtry

            // Wait for the process to exit
            try {
                // waitFor blocks until db2cmd exits, so the commands run one at a time in array
                // order.
                int rC = tProcess.waitFor();
                // A return code of 1 is not counted as a failure
                if (rC != 1) {
                    tRC = tRC + rC;
                    if (rC != 0) {
                        if (DSYUtilities.tracingError()) {
                            DSYUtilities.traceError("DProprImpl_NT7", "dProprCmd", "DPropr Command "
                                            + iCommand + " returned " + String.valueOf(rC));
                        } // endif
                    } // endif rC
                } // endif
            } catch (Exception e) {
                // Make sure the process is destroyed
                tProcess.destroy();
				// An interrupted wait can leave the child running, so it is destroyed before the
				// exception ends the loop.
				throw new DProprException("Interrupted out of DataPropagator Process");
            } // endtry

            // Make sure the process is destroyed
            tProcess.destroy();
        } // endfor
        
        // If the resulting return code is not 0
        if (tRC != 0) {
            // then throw an exception
            throw new DProprException("DataPropagator Process did not complete successfully (RC = "
                    + tRC + ")");
        } // endif

    } // dProprCmd


    /**
     * Get and return the environment for the database.
     * @param iDbName The database for which the environment is needed.
     * @return environment settings
     */
    private String[] getEnvironment(String iDbName)
            throws com.ibm.mobileservices.adapter.rdb.DProprException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprImpl_NT7", "getEnvironment", new Object[] { iDbName });
        } // endif
        // A name with no stored environment gives a DProprException with no message, and a null
        // name throws NullPointerException from Hashtable.
        if (!myEnvTable_.containsKey(iDbName)) {
            throw new com.ibm.mobileservices.adapter.rdb.DProprException();
        } // endif
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprImpl_NT7", "getEnvironment", (String[]) myEnvTable_.get(iDbName)
            );
        } // endif
        return (String[]) myEnvTable_.get(iDbName);
    } // getEnvironment


    /**
     * Get and return the existence of this class.
     * @return This class.
     */
    public static DProprImpl getInstance() {
        // The object is created on the first call and returned on every later one, so the capture
        // flag is read only once.
        if (myInstance_ == null) {
            myInstance_ = new DProprImpl_NT7();
        } // endif
        return myInstance_;
    } // getInstance


    /**
     * Perform DPropr Capture function.
     * @param iDbName Mid Tier Database name
     */
    public void midTierCapture(String iDbName) throws DProprException {
        // Issue the command for execution
        String tCommand;
        // The choice is fixed after construction. Both forms share WARM NOPRUNE AUTOSTOP LOGREUSE,
        // and tracing adds TRACE TRCFILE.
        if (captureTrace_) {
            tCommand = "asnccp " + iDbName + " WARM NOPRUNE AUTOSTOP TRACE TRCFILE LOGREUSE";
        } else {
            tCommand = "asnccp " + iDbName + " WARM NOPRUNE AUTOSTOP LOGREUSE";
        } // endif
        String[] tCommands = { tCommand };
        dProprCmd(tCommands, iDbName);
    } // midTierCapture


    /**
     * Perform DPropr Prune function.
     * @param iDbName Mid Tier Database name.
     */
    public void prune(String iDbName) throws DProprException {
        // Issue the command for execution
        String[] tCommand = new String[1];
        // The command holds no database name. iDbName only names the <dbname>.trace output file
        // and appears in the trace message.
        tCommand[0] = "asncmd PRUNE";
        dProprCmd(tCommand, iDbName);
    } // prune


    /**
     * Set the environment for the database.
     * @param iDbName The database for which the environment is needed.
     * @param iEnvironment The DB2 Environment settings.
     */
    public void setEnvironment(String iDbName, String[] iEnvironment) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprImpl_NT7", "setEnvironment", new Object[] { iDbName, iEnvironment
            });
        } // endif
        // put would replace the entry anyway, so there is at most one array per database name. A
        // null name or a null array throws NullPointerException from Hashtable.
        if (myEnvTable_.containsKey(iDbName)) {
            myEnvTable_.remove(iDbName);
        } // endif
        myEnvTable_.put(iDbName, iEnvironment);
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprImpl_NT7", "setEnvironment", null);
        } // endif
    } // setEnvironment


    /**
     * Set the environment for the database.
     * @param iDbInfo DB2S database information.
     */ 
    public void setEnvironment(DB2DbInfo iDbInfo) {  
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("DProprImpl_NT7", "setEnvironment", new Object[] { iDbInfo
            });
        } // endif
        String tDbName = iDbInfo.getName();

        if (myEnvTable_.containsKey(tDbName)) {
            myEnvTable_.remove(tDbName);
        } // endif

        // Create the DB2INSTANCE environment variable
        String tDbInstance = "SET DB2INSTANCE=" + iDbInfo.getCSDbInstanceName();
        // Create the DB2DBDFT environment variable
        String tDbDefault = "SET DB2DBDFT=" + tDbName;
        // System root setting from the default properties
        String tSystemRoot = null;
		PropertyResourceBundle myProps = null;
		
		try{
	        // A missing bundle or key raises MissingResourceException, and a bundle that is not
	        // properties-based fails the cast. Both are caught below.
	        myProps = (PropertyResourceBundle) ResourceBundle.getBundle("com.ibm.mobileservices.DSYIdflt");
	        tSystemRoot = myProps.getString("DPEnv.W32SystemRoot");
		} catch (Exception e) {
			// System root stays null if the setting cannot be read
		} finally {
		    myProps = null;
		}
        // Put the environment up in the table
        String[] tEnvironment = { tDbInstance, tDbDefault, tSystemRoot };
        // The order is instance, default database, system root, in Windows SET form. Example:
        // database SAMPLE on instance DB2 gives "SET DB2INSTANCE=DB2" and "SET DB2DBDFT=SAMPLE".
        // The third element may be null.
        myEnvTable_.put(tDbName, tEnvironment);
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("DProprImpl_NT7", "setEnvironment", null);
        } // endif
    } // setEnvironment
} // class DProprImpl_NT7
