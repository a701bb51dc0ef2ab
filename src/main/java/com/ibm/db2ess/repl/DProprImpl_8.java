package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.common.DSYProperties;

 abstract public class DProprImpl_8
  extends DProprImpl
{


   // Path options passed to the apply and capture programs
    protected String applyPathOption = "";
    protected String capturePathOption = "";

    // Used to store option for password file to use
    protected static final String PWDFILENAME = "asnpwd.aut";
    protected String passwordUsingOption = "";

    // Builds the path and password file options from the configured trace path
   protected DProprImpl_8()
   {
      DSYProperties myProps = null;
      String tracePath = null;
      String pathChar = null;
      String pathSep = null;
      myProps = (DSYProperties)DSYGdfltProperties.getSingleInstance();
      tracePath = myProps.getString("Trace.Path");
      if (tracePath != null)
         {
           pathChar = System.getProperty("file.separator");
           pathSep = System.getProperty("path.separator");
           while (tracePath.endsWith(pathChar) || tracePath.endsWith(pathSep))
            tracePath = tracePath.substring(0,tracePath.length() - 1);
           applyPathOption = (new StringBuffer(" apply_path=")).append(tracePath).toString();
           capturePathOption = (new StringBuffer(" capture_path=")).append(tracePath).toString();
           String pwdPathName = (new StringBuffer(tracePath)).append(pathChar).append(PWDFILENAME).toString();
           passwordUsingOption = (new StringBuffer(" using ")).append(pwdPathName).toString();
         }

   }

   //  ***************************************************************
   //  * Public Facilities - Replication
   //  ***************************************************************

   /**
    * This method runs the apply program once for the given
    * apply qualifier on the given control server.
    *
    * @param mirrorDBName  name of mirror database
    * @param iApplyQualifier the master-to-mirror apply qualifier string
    */
   public void applyBidirectional(String mirrorDBName, String iApplyQualifier) throws DProprException {
      String[] tCommands = new String[1];

      // Command: asnapply
      String tCommand =
         (new StringBuffer("asnapply apply_qual=")).append(iApplyQualifier.toUpperCase()).append(" " +
                                                                                                 "control_server=")
         .append(mirrorDBName).append(applyPathOption).append(" logreuse=y inamsg=n loadxit=n " +
                                                              "notify=n " +
                                                              "copyonce=y trlreuse=y").toString();
      tCommands[0] = tCommand;
      this.dProprCmd(tCommands,mirrorDBName);
   }

   public void applyFromMaster(String mirrorDBName, String iApplyQualifier) throws DProprException{

   }

   public void applyToMaster (String mirrorDBName, String iApplyQualifier) throws DProprException{

   }


   /**
    * This method processes a collection of DProp command strings
    *
    * @param iDbName Name of the database for which the DProp command applies
    * @param iCommands A String[] representing a list of DProp Commands.
    * */
   abstract protected void dProprCmd(String[] iCommands, String iDbName) throws DProprException;

   /**
    * This method generates the DProp password file
    *
    * @param masterNodeNick  name of master node nickname
    * @param masterUserid  master db userid
    * @param masterPwd  master db userid password
    * @param mirrorNodeNick  name of mirror node nickname
    * @param mirrorUserid  mirror db userid
    * @param mirrorPwd  mirror db userid password
    */
   public void generateDProprPasswordFile (
      String masterNodeNick,
      String masterUserid,
      String masterPwd,
      String mirrorNodeNick,
      String mirrorUserid,
      String mirrorPwd ) throws DProprException {

      // Initialize password file using "asnpwd init"
       try {
           String tCommand = new StringBuffer("asnpwd init").append(passwordUsingOption).toString();
           String[] tCommands = new String[1];
           tCommands[0] = tCommand;
           this.dProprCmd(tCommands, mirrorNodeNick);
       }
       catch (DProprException e) {
       }

       // Delete old Aliases
       try {
           String tCommand =
               (new StringBuffer("asnpwd delete alias ")).append(mirrorNodeNick).append(passwordUsingOption).toString();
           String[] tCommands = new String[1];
           tCommands[0] = tCommand;
         this.dProprCmd(tCommands, mirrorNodeNick);
       }
       catch (DProprException e) {
       }

       try {
           String tCommand =
               (new StringBuffer("asnpwd delete alias ")).append(masterNodeNick).append(passwordUsingOption).toString();
           String[] tCommands = new String[1];
           tCommands[0] = tCommand;
         this.dProprCmd(tCommands, masterNodeNick);
       }
       catch (DProprException e) {
       }

       // Create new aliases
       // Mirror
       String tCommand =
           (new StringBuffer("asnpwd add alias ")).append(mirrorNodeNick).append(" id ").append(mirrorUserid).append(" password ").append(mirrorPwd).append(passwordUsingOption).toString();
       String[] tCommands = new String[1];
       tCommands[0] = tCommand;
       this.dProprCmd(tCommands, mirrorNodeNick);

       // Master
       tCommand =
           (new StringBuffer("asnpwd add alias ")).append(masterNodeNick).append(" id ").append(masterUserid).append(" password ").append(masterPwd).append(passwordUsingOption).toString();
       tCommands = new String[1];
         tCommands[0] = tCommand;
         this.dProprCmd(tCommands, masterNodeNick);
       }


    /**
    * This method starts capture on the given database
    *
    * @param mirrorNodeNick  name of mirror node nickname
    *
    */
    public void midTierCapture(String mirrorNodeNick) throws DProprException {

    // Command: asncap
    String tCommand = (new StringBuffer("asncap capture_server=")).append(mirrorNodeNick).append
        (capturePathOption).append(" autoprune=n autostop=y logreuse=y").toString();
    String[] tCommands = new String[1];
    tCommands[0] = tCommand;
    this.dProprCmd(tCommands,mirrorNodeNick);
    }

    /**
    * This method starts capture with pruning on the given database
    *
    * @param mirrorNodeNick  name of mirror node nickname
    *
    */
    public void prune(String mirrorNodeNick) throws DProprException {

    // Command: asncap
    String tCommand = (new StringBuffer("asncap capture_server=")).append(mirrorNodeNick).append
        (capturePathOption).append(" autoprune=y prune_interval=1 autostop=y logreuse=y").toString();
    String[] tCommands = new String[1];
    tCommands[0] = tCommand;
    this.dProprCmd(tCommands,mirrorNodeNick);
    }

   public void setEnvironment(String iDb, String[] iValue) {}

   public void setEnvironment(DB2DbInfo iDbsrc) {}

}
