/*
 * Runs DataPropagator command strings one at a time as Windows processes started through db2cmd
 * for a named database. It exposes one lazily created instance through getInstance. The command
 * builders inherited from DProprImpl_8 pass their strings to dProprCmd. Exit codes are totalled
 * across the batch, and the batch fails only after every command has run.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

public class DProprImpl_NT8
    extends DProprImpl_8
{
   private static final String CLASSNAME = "DProprImpl_NT8";
   //  Member Variables
   private static DProprImpl_NT8 myInstance_ = null;

   //  ***************************************************************
   //  * Private Facilities
   //  ***************************************************************

   //  Private constructor to ensure DProprImpl_NT8 instance is singular (Use Singleton
   // Pattern)
   private DProprImpl_NT8 ()
   {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor("DProprImpl_NT8",null);
        }
   }

   //  ***************************************************************
   //  * Protected Facilities
   //  ***************************************************************


   /**
    * This method processes a collection of DProp command strings
    */
   protected void dProprCmd (String[] iCommands, String iDbName)
   throws DProprException
   {
      // Holds the process for the current command and is replaced on each pass of the loop.
      Process tProcess = null;
      int tRC = 0;

      // An empty array starts no process and returns without an exception.
      for (int i = 0; i < iCommands.length; ++i)
      {
         String iCommand = iCommands[i];
         // Passwords are masked before the command is traced
         String tTraceCommand = (iCommand == null) ? null : iCommand.replaceAll(" password \\S+", " password ********");
         if (DSYUtilities.tracingInfo()) {
             DSYUtilities.traceInfo("DProprImpl_NT8", "dProprCmd",
                                    (new StringBuffer("Executing DPropr Command: ")).append(tTraceCommand).append(" for database ")
                                    .append(iDbName).toString());
         }

         try
         {
           // Each command goes to db2cmd as one string, and the database name becomes part of the
           // trace file name in the same text. A null entry is concatenated as the text null.
           tProcess = Runtime.getRuntime().exec("db2cmd -c -w -i " + iCommand + " 2>&1 1>" + iDbName + ".trace");
         }
         catch (Exception e)
         {  // Unable to execute DPropr command
            // A failure to start a process ends the batch here, and the remaining commands are not
            // run.
            throw new DProprException ("Unable to execute DataPropagator command");
         }

         try
         {
            int rC = tProcess.waitFor();
            // An exit code of 1 is left out of the total. Other codes are added, so exit codes 0,
            // 1 and 4 give a total of 4 and a final exception showing RC = 4.
            if (rC != 1)
            {
               tRC += rC;
               if (rC != 0) {
                  if (DSYUtilities.tracingError()) {
                      DSYUtilities.traceError("DProprImpl_NT8", "dProprCmd",
                                              (new StringBuffer("DPropr Command ")).append(tTraceCommand).append(" returned ")
                                              .append(String.valueOf(rC)).toString());
                  }
              }
            }
         }
         catch (Exception e)
         {  // Interrupted while waiting for completion
            // An interrupted wait ends the process and stops the batch without running the rest.
            tProcess.destroy();
            throw new DProprException ("Interrupted out of DataPropagator Process");
         }
         tProcess.destroy();
      }
      // A failing command is only logged inside the loop, so the commands after it still run
      // before this check throws.
      if (tRC != 0)
      {  // One or more of the commands did not complete successfully
         throw new DProprException ((new StringBuffer("DataPropagator Process did not complete successfully (RC = ")).append(tRC).append(")").toString());
      }
   }

   //  ***************************************************************
   //  * Public Facilities General
   //  ***************************************************************

    /**
     * @return com.ibm.db2ess.repl.DProprImpl
     */
    public static DProprImpl getInstance()
    {
        if (myInstance_ == null) myInstance_ = new DProprImpl_NT8();
        return myInstance_;
    }

}
