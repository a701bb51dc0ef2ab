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
public class DProprImpl_Solaris7 extends DProprImpl {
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
    private static DProprImpl_Solaris7 myInstance_ = null;
    
    // Capture Trace setting
    private static boolean captureTrace_ = false;
    
    // trace manager handle
    private TraceMgr tr = null;
    private runAs ra = new runAs();
    
    // Hide the ctor so nobody else can create an instance
    private DProprImpl_Solaris7() {
        tr = TraceMgr.getInstance();

        // Get the value of the capture trace setting
        DSYGdfltProperties myProps = null;
        
        // This runs once, when getInstance first builds the object. captureTrace_ is static and
        // only ever set to true here, so later changes to Capture.Trace are ignored.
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
        TraceMgr.traceExit(1, 2, "DProprImpl_Solaris7 constructed.", null, null);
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
        // This is the sum of every exit code except 1, and it throws if the total ends up
        // non-zero. Example: codes 0, 1, -2 give -2 and throw, and codes 0, 2 give 2 and throw.
        int tRC = 0;

        // Loop through and execute each command
        for (int i = 0; i < iCommands.length; i++) {
	    String iuCommand = iCommands[i];
	    // Build the command line to run as the mirror user
	    String[] iCommand = ra.makeCmd(ra.getMirrorUsername(), iuCommand, false);
            TraceMgr.trace(1, "Executing DPropr Command: "
                    + iuCommand + " for database " + iDbName, null);
            try {
                // A one-element result goes to exec(String), which splits it on whitespace.
                // Otherwise each array element is passed to exec(String[]) as one argument.
                if (iCommand.length == 1) {
		    tProcess = Runtime.getRuntime().exec(iCommand[0]);
		} else {
		    tProcess = Runtime.getRuntime().exec(iCommand);
		}
            } catch (Exception e) {
				// If a launch fails, the remaining commands are not run and the codes summed so
				// far are dropped.
				throw new DProprException("Unable to execute DataPropagator command");
            } // endtry
            runAs.drain(tProcess.getInputStream());
            runAs.drain(tProcess.getErrorStream());

            // Wait for the process to exit
            int rC = 0;
            try {
                // waitFor blocks until the child exits, so the commands run one at a time in array
                // order.
                rC = tProcess.waitFor();
                // A return code of 1 is not counted as a failure
                if (rC != 1) {
                    tRC = tRC + rC;
                    if (rC != 0) {
                        // Every code other than 0 and 1 is traced, at level 9.
                        TraceMgr.trace(9, "DPropr Command "
                                + iuCommand + " returned " + String.valueOf(rC), null);
                    } // endif rC
                } // endif
            } catch (Exception e) {
                // Make sure the process is destroyed
                tProcess.destroy();
				// An interrupted wait can leave the child running, so it is destroyed before the
				// exception skips the rest of the array.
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
        TraceMgr.traceEntry(1, 1, "DProprImpl_Solaris7.getEnvironment", new Object[]{iDbName}, null);
        // A name with no stored environment gives a DProprException with no message, and a null
        // name throws NullPointerException from Hashtable.
        if (!myEnvTable_.containsKey(iDbName)) {
            throw new com.ibm.mobileservices.adapter.rdb.DProprException();
        } // endif
        TraceMgr.traceExit(1, 1, "DProprImpl_Solaris7.getEnvironment", (String[]) myEnvTable_.get(iDbName), null);
        return (String[]) myEnvTable_.get(iDbName);
    } // getEnvironment


    /**
     * Get and return the existence of this class.
     * @return This class.
     */
    public static DProprImpl getInstance() {
        // The object is created on the first call and reused after that, so the constructor and
        // its property read run once.
        if (myInstance_ == null) {
            myInstance_ = new DProprImpl_Solaris7();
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
        // The flag is fixed at construction. Both forms share WARM NOPRUNE AUTOSTOP LOGREUSE, and
        // tracing adds TRACE TRCFILE.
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
        TraceMgr.traceEntry(1, 1, "DProprImpl_Solaris7.setEnvironment", new Object[]{iDbName, iEnvironment}, null);
        // put would replace the entry anyway, so the table keeps at most one array per name. A
        // null name or a null array throws NullPointerException.
        if (myEnvTable_.containsKey(iDbName)) {
            myEnvTable_.remove(iDbName);
        } // endif
        myEnvTable_.put(iDbName, iEnvironment);
        TraceMgr.traceExit(1, 1, "DProprImpl_Solaris7.setEnvironment", null, null);
    } // setEnvironment


    /**
     * Set the environment for the database.
     * @param iDbInfo DB2S database information.
     */
    public void setEnvironment(DB2DbInfo iDbInfo) {
        TraceMgr.traceEntry(1, 1, "DProprImpl_Solaris7.setEnvironment", new Object[]{iDbInfo}, null);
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
        // third element may be null.
        myEnvTable_.put(tDbName, tEnvironment);
        TraceMgr.traceExit(1, 1, "DProprImpl_Solaris7.setEnvironment", null, null);
    } // setEnvironment

} // class DProprImpl_Solaris7
