/*
 * Runs DB2 DataPropagator replication programs as operating-system processes. applyBidirectional,
 * midTierCapture and prune each build one command line and pass it to dProprCmd, which runs it as
 * the mirror user from runAs, waits for it and turns a non-zero summed exit code into a
 * DProprException. The two setEnvironment overloads fill a per-database environment table that
 * getEnvironment reads back. getInstance hands out one shared object, and its first call runs the
 * constructor that reads the capture-trace setting used by midTierCapture.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.adapter.rdb.runAs;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class DProprImpl_Solaris7
    extends com.ibm.db2ess.repl.DProprImpl
{
    public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP " +
        "Schedule Contract with IBM Corp.";

    /**
     * Keys are database names and values are environment arrays; each name holds at most one
     * entry, replaced by either setEnvironment overload.
     */
    private Map myEnvTable_ = new HashMap();

    private static DProprImpl_Solaris7 myInstance_ = null;
    /**
     * Static and only ever set to true, so once the constructor turns it on it stays on for the
     * life of the class.
     */
    private static boolean captureTrace_ = false;
    private TraceMgr tr = null;
    private runAs ra = new runAs();

    /**
     * Private so getInstance is the only way to build the object. Any exception while reading the
     * defaults is swallowed and leaves capture tracing off.
     */
    private DProprImpl_Solaris7()
    {
        tr = TraceMgr.getInstance();

        DSYGdfltProperties myProps=null;
        try {
        myProps = DSYGdfltProperties.getSingleInstance();
        String trcStr = myProps.getString("Capture.Trace");
        // Only "1", in any case, enables tracing; "0", "true", empty or null all leave it off.
        if((trcStr != null) && trcStr.equalsIgnoreCase("1"))
        {
          captureTrace_ = true;
        }
        	myProps=null;
        }catch(Exception e){
        	myProps=null;
        }finally
        {
        	myProps=null;
        }

        if (DSYUtilities.tracingConstructor())
                DSYUtilities.traceConstructor("DProprImpl_Solaris7", null);
    }

    public void applyBidirectional(String iMidTierDbName, String iApplyQualifier)
                        throws DProprException
    {
        // Qualifier "aq1" and database "MIDDB" give "asnapply AQ1 MIDDB TRCFLOW ..."; only the
        // qualifier is upper-cased, and a null qualifier makes toUpperCase throw
        // NullPointerException.
        String tCommand =
              "asnapply " +
            iApplyQualifier.toUpperCase() + " " +
            iMidTierDbName +
            " TRCFLOW TRCFILE NOINAM NONOTIFY NOLOADX COPYONCE LOGREUSE TRLREUSE";
        String[] tCommands = new String[1];
        tCommands[0] = tCommand;

             dProprCmd(tCommands, iMidTierDbName);
    }

    public void applyFromMaster(String iMidTierDbName, String iApplyQualifier)
                   throws DProprException
    {
   }

    public void applyToMaster(String iMidTierDbName, String iApplyQualifier)
                 throws DProprException
    {
       }

    private void dProprCmd(String[] iCommands, String iDbName)
                         throws DProprException
    {
        Process tProcess = null;
        int tRC = 0;

        // Commands run one at a time in array order; a launch failure or an interrupted wait
        // throws at once and skips the rest, while exit codes are only checked after the loop.
        for (int i=0; i < iCommands.length; i++) {
                    String iuCommand = iCommands[i];
            // makeCmd returns either one command string or an argument array, which selects the
            // exec overload below.
            String[] iCommand = ra.makeCmd(ra.getMirrorUsername(),iuCommand,false);
                        TraceMgr.trace(TraceMgr.GENERAL_TRACE_POINT, "Executing DPropr Command: " + iuCommand + " for database " +
                              iDbName, null);

                        try {
                    // exec(String) splits the single string on whitespace, whereas exec(String[])
                    // passes each element as one argument unchanged.
                    if (iCommand.length==1)
                    {
                        tProcess = Runtime.getRuntime().exec(iCommand[0]);
                    }
                    else
                    {
                        //if we have specified a user name here, the next call will
                        //behave differently
                        tProcess = Runtime.getRuntime().exec(iCommand);
                    }
                        } catch(Exception e) {
                                throw new DProprException(
                                "Unable to execute DataPropagator command");
                        }

                        // Both streams go to runAs.drain before waitFor, because a child whose
                        // pipes are not read can block once they fill, and waitFor would then not
                        // return.
                        runAs.drain(tProcess.getInputStream());
                        runAs.drain(tProcess.getErrorStream());

                        try {
                int rC = tProcess.waitFor();
                                // Exit code 1 is neither added nor traced, so it counts as
                                // success; codes 0, 1, 4 total 4 and fail, while 0, 1, 1 total 0
                                // and pass.
                                if (rC != 1)
                                {
                                        tRC = tRC + rC;
                                        if (rC != 0)
                        {
                            TraceMgr.trace(TraceMgr.ERROR_TRACE_POINT, "DPropr Command " + iuCommand + " returned " +
                                                String.valueOf(rC), null);
                        }
                                }
                        } catch(Exception e) {
                                tProcess.destroy();
                                throw new DProprException(
                                "Interrupted out of DataPropagator Process");
                        }
                        tProcess.destroy();
        }

        // Any non-zero total raises an exception. A zero total returns normally.
        if (tRC != 0)
                throw new DProprException("DataPropagator Process did not " +
                                          "complete successfully (RC = " + tRC + ")");
    }

    /**
     * Throws DProprException with no message when setEnvironment has stored nothing under iDbName.
     */
    private String[] getEnvironment (String iDbName)
                           throws DProprException
    {
        if (DSYUtilities.tracingEntry())
                DSYUtilities.traceEntry("DProprImpl_Solaris7","getEnvironment",
                        new Object[]{iDbName});

        if (!myEnvTable_.containsKey(iDbName))
            throw new DProprException();

        if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit("DProprImpl_Solaris7","getEnvironment",
                        (String[])myEnvTable_.get(iDbName));

        return (String[])myEnvTable_.get(iDbName);
    }

    public static com.ibm.db2ess.repl.DProprImpl getInstance()
    {
        // Created on the first call only; later calls share the same environment table and capture
        // setting.
        if (myInstance_ == null)
            myInstance_ = new DProprImpl_Solaris7();

        return (com.ibm.db2ess.repl.DProprImpl)myInstance_;
    }

    public void midTierCapture(String iDbName)
            throws DProprException
    {
        String tCommand = null;
        // With tracing on, database "SAMPLE" yields "asnccp SAMPLE WARM NOPRUNE AUTOSTOP TRACE
        // TRCFILE LOGREUSE"; with it off, TRACE TRCFILE is dropped.
        if(captureTrace_){
          tCommand =
                "asnccp " + iDbName + " WARM NOPRUNE AUTOSTOP TRACE TRCFILE LOGREUSE";
        }
        else{
          tCommand =
                "asnccp " + iDbName + " WARM NOPRUNE AUTOSTOP LOGREUSE";
        }
        String[] tCommands = new String[1];

        tCommands[0] = tCommand;

            dProprCmd(tCommands, iDbName);
    }

    public void prune(String iDbName) throws DProprException
    {
        // The command names no database; iDbName reaches dProprCmd only for its trace message.
        String[] tCommand = {"asncmd PRUNE"};

        dProprCmd(tCommand, iDbName);
    }

    public void setEnvironment(String iDbName, String[] iEnvironment)
    {
            if (DSYUtilities.tracingEntry())
                DSYUtilities.traceEntry("DProprImpl_Solaris7","setEnvironment",
                        new Object[]{iDbName,iEnvironment});

            if (myEnvTable_.containsKey(iDbName))
                myEnvTable_.remove(iDbName);

            // The caller's array itself is stored, so later changes to its elements show in the
            // table.
            myEnvTable_.put(iDbName,iEnvironment);

            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit("DProprImpl_Solaris7","setEnvironment",null);
    }

    public void setEnvironment(DB2DbInfo iDbInfo)
    {

        if (DSYUtilities.tracingEntry())
                DSYUtilities.traceEntry("DProprImpl_Solaris7","setEnvironment",
                                        new Object[]{iDbInfo});

            String tDbName = ((RDbInfo)iDbInfo).getDatabase();

            if (myEnvTable_.containsKey(tDbName))
                myEnvTable_.remove(tDbName);

            // Instance "db2inst1" and database "SAMPLE" give "export DB2INSTANCE=db2inst1" and
            // "export DB2DBDFT=SAMPLE".
            String tDbInstance = "export DB2INSTANCE=" +
                                 iDbInfo.getCSDbInstanceName();

            String tDbDefault = "export DB2DBDFT=" + tDbName;


String tSystemRoot=null;
PropertyResourceBundle myProps=null;
try{
	myProps=(PropertyResourceBundle)ResourceBundle.getBundle("com.ibm.mobileservices.DSYIdflt");
	// A missing bundle or key is swallowed, leaving tSystemRoot null and so the third array
	// element null.
	tSystemRoot = myProps.getString("DPEnv.W32SystemRoot");

	myProps=null;
}catch(Exception e){
	myProps=null;
}finally{
	myProps=null;
}

      // Element order is fixed: instance export, default-database export, then the system-root
      // value.
      String[] tEnvironment = {tDbInstance,tDbDefault,tSystemRoot};

            myEnvTable_.put(tDbName,tEnvironment);


         if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit("DProprImpl_Solaris7","setEnvironment",null);

    }

}
