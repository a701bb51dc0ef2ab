/*
 * Runs DataPropagator commands as operating-system processes for the Unix subclasses, which
 * inherit the protected dProprCmd. Each command is wrapped by runAs for the mirror user, started,
 * has its output and error streams drained, and is waited on. Exit codes other than 1 are summed
 * over all commands, and a non-zero sum ends in a DProprException only after every command has
 * run.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.adapter.rdb.runAs;
import com.ibm.mobileservices.admin.common.DSYUtilities;

/**
 * Abstract superclass of all Unix based OS for DProprImpl
 * component
 */
public abstract class DProprImpl_Unix8 extends DProprImpl_8
{

    public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP " +
        "Schedule Contract with IBM Corp.";

    private static final String CLASSNAME = "DProprImpl_Unix8";

    /**
     * Per-instance helper that supplies the mirror user name and wraps each command for that user.
     */
    private runAs ra = new runAs();

    /**
     * Constructor
     */
    protected DProprImpl_Unix8()
    {
        super();
        if (DSYUtilities.tracingConstructor())
        {
            DSYUtilities.traceConstructor(
                                          CLASSNAME,
                                          null);
        }
    }

    /**
     * Generic method to execute Datapropagator commands
     *
     * @param iCommands                   commands to be executed
     * @param iDbName                     name of database
     * @throws DProprException
     *
     */
    protected void dProprCmd(String[] iCommands, String iDbName)
        throws DProprException
    {
        Process tProcess = null;
        int tRC = 0;

        // Commands run strictly in array order; a launch failure or interrupted wait throws
        // immediately and the remaining commands are not started.
        for (int i=0; i < iCommands.length; i++) {
            String iuCommand = iCommands[i];
            // A one-element result goes to exec(String), which splits on whitespace; a longer one
            // goes to exec(String[]), which keeps each element as one argument.
            String[] iCommand = ra.makeCmd(ra.getMirrorUsername(),iuCommand,false);

            if(DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(
                                       CLASSNAME,
                                       "dProprCmd",
                                       "Executing DPropr Command: " + iuCommand + " for database " +
                                       iDbName);
            try
            {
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
            }
            catch(Exception e) {
                throw new DProprException(
                                          "Unable to execute DataPropagator command");
            }
            // Draining both streams before waitFor keeps a chatty child from blocking on full
            // pipes and stalling the wait.
            runAs.drain(tProcess.getInputStream());
            runAs.drain(tProcess.getErrorStream());

            try
            {
                int rC = tProcess.waitFor();
                // Code 1 is ignored, so it counts as success; codes 0, 1, 3 give a total of 3 and
                // fail, while 0, 1, 0 give 0 and pass.
                if (rC != 1)
                {
                    tRC = tRC + rC;
                    if (rC != 0)
                    {
                        if (DSYUtilities.tracingError())
                        {
                            DSYUtilities.traceError(CLASSNAME,
                                                    "dProprCmd",
                                                    "DPropr Command " + iuCommand + " returned " +
                                                    String.valueOf(rC));
                        }
                    }
                }
            }
            catch(Exception e) {
                throw new DProprException(
                                          "Interrupted out of DataPropagator Process");
            }
            finally
            {
                // Runs on every path, including a failed wait, so no child outlives its iteration
                // before the next command starts.
                tProcess.destroy();
            }
        } // end-for

        // Any non-zero total fails. A zero total returns normally.
        if (tRC != 0)
            throw new DProprException("DataPropagator Process did not " +
                                      "complete successfully (RC = " + tRC + ")");
    } // end-dProprCmd

} // end-class
