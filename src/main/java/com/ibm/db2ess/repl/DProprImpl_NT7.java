package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.DSYProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

 public class DProprImpl_NT7
    extends DProprImpl
{
//  Member Variables
   private Map myEnvTable_ = new HashMap();
    private static DProprImpl_NT7 myInstance_ = null;
    private static boolean captureTrace_ = false;

    //  ***************************************************************
    //  * Private Facilities
    //  ***************************************************************
    //  Private constructor to ensure DProprImpl_NT7 instance is singular (Use Singleton Pattern)
    private DProprImpl_NT7 ()
    {
        DSYProperties myProps = null;

        try {

        myProps = (DSYProperties)DSYGdfltProperties.getSingleInstance();
        String trcStr = myProps.getString("Capture.Trace");

        if (trcStr != null && trcStr.equalsIgnoreCase("1")) {
              captureTrace_ = true;
          }


            myProps = null;
        }
        catch (Exception e) {
            // Ignored; capture tracing stays off.
            myProps = null;
        }
        finally {
            myProps = null;
        }
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor("DProprImpl_NT7",null);
        }
    }

   //  ***************************************************************
   //  * Public Facilities - Replication
   //  ***************************************************************

   /**
    * This method runs the apply program once for the given
    * apply qualifier on the given database.
    *
    * @param iMidTierDbName  name of mirror database
    * @param iApplyQualifier the master-to-mirror apply qualifier string
    */
   public void applyBidirectional(String iMidTierDbName, String iApplyQualifier)
   throws DProprException
   {
      String[] tCommands = new String[1];
      String tCommand = null;
      // Command: asnapply
      tCommand = (new StringBuffer("asnapply ")).append(iApplyQualifier.toUpperCase()).append(" ").append(iMidTierDbName).append(" " +
                                                                                                                                 "TRCFLOW " +
                                                                                                                                 "TRCFILE " +
                                                                                                                                 "NOINAM " +
                                                                                                                                 "NONOTIFY " +
                                                                                                                                 "NOLOADX " +
                                                                                                                                 "COPYONCE " +
                                                                                                                                 "LOGREUSE " +
                                                                                                                                 "TRLREUSE").toString();
      tCommands[0] = tCommand;
      this.dProprCmd(tCommands,iMidTierDbName);
   }

   public void applyFromMaster (String iMidTierDbName, String iApplyQualifier)
   throws DProprException
   {

   }

   public void applyToMaster (String iMidTierDbName, String iApplyQualifier)
   throws DProprException
   {

   }

   /**
    * This method processes a collection of DProp command strings
    *
    * @param iDbName Name of the database for which the DProp command applies
    * @param iCommands A String[] representing a list of DProp Commands.
    */
   private void dProprCmd (String[] iCommands, String iDbName)
   throws DProprException
   {
      Process tProcess = null;
      int tRC = 0;

      for (int i = 0; i < iCommands.length; ++i)
      {
         String iCommand = iCommands[i];
         if (DSYUtilities.tracingInfo()) {
             DSYUtilities.traceInfo("DProprImpl_NT7", "dProprCmd",
                                    (new StringBuffer("Executing DPropr Command: ")).append(iCommand).append(" for database ")
                                    .append(iDbName).toString());
         }

         try
         {
           tProcess = Runtime.getRuntime().exec("db2cmd -c -w -i " + iCommand + " 2>&1 1>" + iDbName + ".trace");
         }
         catch (Exception e)
         {  // Unable to execute DPropr command
            throw new DProprException ("Unable to execute DataPropagator command");
         }

         try
         {
            int rC = tProcess.waitFor();
            if (rC != 1)
            {
               tRC += rC;
               if (rC != 0) {
                  if (DSYUtilities.tracingError()) {
                      DSYUtilities.traceError("DProprImpl_NT7", "dProprCmd",
                                              (new StringBuffer("DPropr Command ")).append(iCommand).append(" returned ")
                                              .append(String.valueOf(rC)).toString());
                  }
              }
            }
         }
         catch (Exception e)
         {  // Interrupted while waiting for completion
            tProcess.destroy();
            throw new DProprException ("Interrupted out of DataPropagator Process");
         }
         tProcess.destroy();
      }
      if (tRC != 0)
      {  // One or more of the commands did not complete successfully
         throw new DProprException ((new StringBuffer("DataPropagator Process did not complete successfully (RC = ")).append(tRC).append(")").toString());
      }
   }

   /**
    * This method returns the environment that was set
    * for the given database.
    *
    * @param iDbName of the database we want to export
    * the necessary Environment settings.
    * @return value of the environment.
    */
   private String[] getEnvironment(String iDbName)
   throws DProprException
   {
      String[] msgArgs;


      if (DSYUtilities.tracingEntry()) {
          DSYUtilities.traceEntry("DProprImpl_NT7","getEnvironment",new Object[] {iDbName});
      }
      if (!myEnvTable_.containsKey(iDbName))
      {
         throw new DProprException();
      }

      if (DSYUtilities.tracingExit()) {
          msgArgs = (String[])myEnvTable_.get(iDbName);
          DSYUtilities.traceExit("DProprImpl_NT7","getEnvironment",msgArgs);
      }
      return ((String[])myEnvTable_.get(iDbName));
   }

   //  ***************************************************************
   //  * Public Facilities General
   //  ***************************************************************

    /**
     * @return com.ibm.db2ess.repl.DProprImpl
     */
    public static DProprImpl getInstance()
    {
        if (myInstance_ == null) myInstance_ = new DProprImpl_NT7();
        return myInstance_;
    }

    /**
    * This method starts capture on the given database
    *
    * @param mirrorDBName  name of mirror database
    *
    */
    public void midTierCapture(String mirrorDBName)
   throws DProprException {

     String tCommand = null;

     if (captureTrace_) {
         tCommand =
             (new StringBuffer("asnccp ")).append(mirrorDBName).append(" WARM " +
                 "NOPRUNE " +
                 "AUTOSTOP " +
                 "TRACE " +
                 "TRCFILE " +
                 "LOGREUSE").toString();
     }
     else {
           tCommand = (new StringBuffer("asnccp ")).append(mirrorDBName).
               append(" WARM " + "NOPRUNE " + "AUTOSTOP " + "LOGREUSE").
               toString();
       }

     String[] tCommands = new String[1];
     tCommands[0] = tCommand;
     this.dProprCmd(tCommands, mirrorDBName);
    }

    /**
    * This method issues the capture prune command
    *
    * @param mirrorDBName  name of mirror database
    *
    */
    public void prune(String mirrorDBName) throws DProprException {

     String[] tCommands = new String[1];
     tCommands[0] = "asncmd PRUNE";
     this.dProprCmd(tCommands, mirrorDBName);
    }

    /**
     * This method sets the Environment for a database
     * that is required to execute a process for the
     * database.
     *
     * @param iDbName name of the database we want to replicate to.
     * @param iValue description of the environment.
     */
    public void setEnvironment(String iDbName, String[] iValue)
    {

      if (DSYUtilities.tracingEntry()) {
          DSYUtilities.traceEntry("DProprImpl_NT7","setEnvironment",new Object[] {iDbName,iValue});
      }
      if (myEnvTable_.containsKey(iDbName))
      {
         myEnvTable_.remove(iDbName);
      }
      myEnvTable_.put(iDbName,iValue);
      if (DSYUtilities.tracingExit()) {
          DSYUtilities.traceExit("DProprImpl_NT7","setEnvironment",null);
      }
   }

   /**
     * This method sets the Environment for a database
     * that is required to execute a process for the
     * database.
     *
     * @param iDbInfo the database we want to set the environment for.
     */
    public void setEnvironment(DB2DbInfo iDbInfo)
    {

      if (DSYUtilities.tracingEntry()) {
          DSYUtilities.traceEntry("DProprImpl_NT7","setEnvironment",new Object[] {iDbInfo});
      }
      String tDbName = ((RDbInfo)iDbInfo).getDatabase();
      if (myEnvTable_.containsKey(tDbName))
      {
         myEnvTable_.remove(tDbName);
      }
      String tDbInstance = (new StringBuffer("SET DB2INSTANCE=")).append(iDbInfo.getCSDbInstanceName()).toString();
      String tDbDefault = (new StringBuffer("SET DB2DBDFT=")).append(tDbName).toString();
      String tSystemRoot = null;

      // Read the system root setting from the resource bundle
      PropertyResourceBundle myProps = null;
      try {

          myProps = (PropertyResourceBundle)ResourceBundle.getBundle("com.ibm.mobileservices.DSYIdflt");
          tSystemRoot = myProps.getString("DPEnv.W32SystemRoot");

          myProps = null;
      }
      catch (Exception e) {
          // Ignored; the system root stays unset.
          myProps = null;
      }
      finally {
          myProps = null;
      }
      String[] tEnvironment = new String[] {tDbInstance,tDbDefault,tSystemRoot};
      myEnvTable_.put(tDbName,tEnvironment);
      if (DSYUtilities.tracingExit()) {
          DSYUtilities.traceExit("DProprImpl_NT7","setEnvironment",null);
      }
   }
}
