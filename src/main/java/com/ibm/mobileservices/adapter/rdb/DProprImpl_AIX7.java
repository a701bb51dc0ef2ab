package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Implementation of the DProprImpl.
 * 
 */
public class DProprImpl_AIX7 extends DProprImpl {
    // Copyright
    public static final String copyrightNotice = "" +
            "Licensed Materials - Property of Acme Software " +
            "(c) Copyright Acme Software 1999, 2003    " +
            " All Rights Reserved.  US Government Users " +
            "Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Acme Software.";

    // Environment settings for the database for which this instance is
    // representing DPropr
    private Hashtable myEnvTable_ = new Hashtable();

    // One and only one existence of this class
    private static DProprImpl_AIX7 myInstance_ = null;
    
    // Capture Trace setting
    private static boolean captureTrace_ = false;
    
    // trace manager handle
    private TraceMgr tr = null;
    private runAs ra = new runAs();
    
    // Hide the ctor so nobody else can create an instance
    private DProprImpl_AIX7() {
        tr = TraceMgr.getInstance();

        // Get the value of the capture trace setting
        DSYGdfltProperties myProps = null;
        
        // This runs once, when getInstance first builds the object. captureTrace_ is static and is
        // only ever set to true here, so a later change to Capture.Trace has no effect while the
        // instance lives.
        try{
            myProps = DSYGdfltProperties.getSingleInstance();
            String trcStr = myProps.getString("Capture.Trace");
            // Only the value "1" turns on the extra trace options. A null or any other value
            // leaves them off.
            if ((trcStr != null) && trcStr.equalsIgnoreCase("1")) {
                captureTrace_ = true;
            }
        } catch (Exception e) {
            // Capture tracing stays off if the setting cannot be read
        } finally {
            myProps = null;
        }
        TraceMgr.traceExit(1, 2, "DProprImpl_AIX7 constructed.", null, null);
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
        // Execution reaches here only with a non-null qualifier, since toUpperCase throws
        // NullPointerException on null before any process starts. The qualifier is upper-cased
        // with the default locale.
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
        // This sums every exit code except 1, and any nonzero total after the loop raises an
        // exception. Example: codes 0, 1, 2 give 2 and throw, while codes 0, 1 give 0 and
        // return normally.
        int tRC = 0;

        // Loop through and execute each command
        for (int i = 0; i < iCommands.length; i++) {
            String iuCommand = iCommands[i];
            // Build the command line to run as the mirror user
            String[] iCommand = ra.makeCmd(ra.getMirrorUsername(), iuCommand, false);
            TraceMgr.trace(1, "Executing DPropr Command: "
                    + iuCommand + " for database " + iDbName, null);
            try {
                // A one-element result goes to exec(String), which splits it on whitespace. A
                // longer array goes to exec(String[]), where each element stays one argument.
                if (iCommand.length == 1) {
                    tProcess = Runtime.getRuntime().exec(iCommand[0]);
                } else {
                    tProcess = Runtime.getRuntime().exec(iCommand);
                }
            } catch (Exception e) {
				// If a launch fails, the commands after it in the array are not run and the codes
				// summed so far are dropped.
				throw new DProprException("Unable to execute DataPropagator command");
            } // endtry
            runAs.drain(tProcess.getInputStream());
            runAs.drain(tProcess.getErrorStream());

            // Wait for the process to exit
            int rC = 0;
            try {
                // waitFor blocks until the child exits, so the commands run strictly one after
                // another in array order.
                rC = tProcess.waitFor();
                // A return code of 1 is not counted as a failure
                if (rC != 1) {
                    tRC = tRC + rC;
                    if (rC != 0) {
                        // Nonzero codes other than 1 are traced at level 9 and added to the total.
                        TraceMgr.trace(9, "DPropr Command "
                                + iuCommand + " returned " + String.valueOf(rC), null);
                    } // endif rC
                } // endif
            } catch (Exception e) {
                // Make sure the process is destroyed
                tProcess.destroy();
				// waitFor can be interrupted while the child is still running. The child is
				// destroyed first so it does not outlive this call, and the rest of the array is
				// skipped.
				throw new DProprException("Interrupted out of DataPropagator Process");
            } // endtry

            // Make sure the process is destroyed
            tProcess.destroy();
        } // endfor
        
        // If the resulting return code is nonzero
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
        TraceMgr.traceEntry(1, 1, "DProprImpl_AIX7.getEnvironment", new Object[]{iDbName}, null);
        // A name with no stored environment gives a DProprException with no message.
        // Hashtable.containsKey throws NullPointerException for a null name.
        if (!myEnvTable_.containsKey(iDbName)) {
            throw new com.ibm.mobileservices.adapter.rdb.DProprException();
        } // endif
        TraceMgr.traceExit(1, 1, "DProprImpl_AIX7.getEnvironment", (String[]) myEnvTable_.get(iDbName), null);
        return (String[]) myEnvTable_.get(iDbName);
    } // getEnvironment


    /**
     * Get and return the existence of this class.
     * @return This class.
     */
    public static DProprImpl getInstance() {
        // The object is created lazily on the first call and reused after that, so the constructor
        // and its property read run once.
        if (myInstance_ == null) {
            myInstance_ = new DProprImpl_AIX7();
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
        // The flag is fixed at construction, so every capture run uses the same choice. Both forms
        // share WARM NOPRUNE AUTOSTOP LOGREUSE, and tracing adds TRACE TRCFILE.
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
        // The command carries no database name, and iDbName appears only in the trace message.
        tCommand[0] = "asncmd PRUNE";
        dProprCmd(tCommand, iDbName);
    } // prune


    /**
     * Set the environment for the database.
     * @param iDbName The database for which the environment is needed.
     * @param iEnvironment The DB2 Environment settings.
     */
    public void setEnvironment(String iDbName, String[] iEnvironment) {
        TraceMgr.traceEntry(1, 1, "DProprImpl_AIX7.setEnvironment", new Object[]{iDbName, iEnvironment}, null);
        // put would replace the entry anyway, so the table holds at most one array per database
        // name. Hashtable rejects a null name or a null array with NullPointerException.
        if (myEnvTable_.containsKey(iDbName)) {
            myEnvTable_.remove(iDbName);
        } // endif
        myEnvTable_.put(iDbName, iEnvironment);
        TraceMgr.traceExit(1, 1, "DProprImpl_AIX7.setEnvironment", null, null);
    } // setEnvironment


    /**
     * Set the environment for the database.
     * @param iDbInfo DB2S database information.
     */
    public void setEnvironment(DB2DbInfo iDbInfo) {
        TraceMgr.traceEntry(1, 1, "DProprImpl_AIX7.setEnvironment", new Object[]{iDbInfo}, null);
        String tDbName = iDbInfo.getName();

        if (myEnvTable_.containsKey(tDbName)) {
            myEnvTable_.remove(tDbName);
        } // endif

        // Create the DB2INSTANCE environment variable
        String tDbInstance = "export DB2INSTANCE=" + iDbInfo.getCSDbInstanceName();
        // Create the DB2DBDFT environment variable
        String tDbDefault = "export DB2DBDFT=" + tDbName;
        // System root setting from the default properties
        String tSystemRoot = null;
		
		PropertyResourceBundle myProps = null;
		
		try{
	        // A missing bundle or key raises MissingResourceException, and a bundle that is not
	        // properties-based fails the cast. All of these are caught below.
	        myProps = (PropertyResourceBundle) ResourceBundle.getBundle("com.ibm.mobileservices.DSYIdflt");
	        tSystemRoot = myProps.getString("DPEnv.W32SystemRoot");
		} catch (Exception e) {
			// System root stays null if the setting cannot be read
		} finally {
			myProps = null;
		}			

        // Put the environment up in the table
        String[] tEnvironment = { tDbInstance, tDbDefault, tSystemRoot };
        // The order is instance, default database, system root. Example: database SAMPLE on
        // instance db2inst1 gives "export DB2INSTANCE=db2inst1" and "export DB2DBDFT=SAMPLE". The
        // third element may be null, which Hashtable allows inside the stored array.
        myEnvTable_.put(tDbName, tEnvironment);
        TraceMgr.traceExit(1, 1, "DProprImpl_AIX7.setEnvironment", null, null);
    } // setEnvironment

} // class DProprImpl_AIX7
