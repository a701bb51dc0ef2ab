/*
 * Runs DataPropagator command lines (asnapply, asnccp, asncmd) as child processes for a database,
 * under the mirror user name that runAs supplies. The apply, capture and prune operations each
 * build one command string and pass it to dProprCmd. dProprCmd launches the commands in array
 * order, waits for each one, and adds their exit codes into a single total that decides whether
 * DProprException is thrown. getInstance creates one instance on first use, and its constructor
 * reads Capture.Trace once. A per-database table of environment arrays is filled by the
 * setEnvironment overloads and read by getEnvironment.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class DProprImpl_linux7 extends DProprImpl {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private DProprImpl_linux7() {

    tr = TraceMgr.getInstance();
    
    /**
     *  Reads the capture trace setting from the default properties
     */

    DSYGdfltProperties myProps = null;
    try {
     myProps = DSYGdfltProperties.getSingleInstance();
     String trcStr = myProps.getString("Capture.Trace");
     // The comparison ignores case, and only "1" turns tracing on; null or any other value leaves
     // it off. captureTrace_ is static and only set here, so later changes to the property are not
     // seen.
     if ((trcStr != null) && (trcStr.equalsIgnoreCase("1"))) {
        captureTrace_=true;
     }
    } catch (Exception e) {
      // Keep capture tracing off
    } finally {
    myProps = null;
    }

    TraceMgr.traceExit(1,
                       2,
                       "DProprImpl_linux7 constructed.",
                       null,
                       null);
  }

  private Hashtable myEnvTable_ = new Hashtable();
  private TraceMgr tr = null;

  private static DProprImpl_linux7 myInstance_ = null;
  
  /**
   * Fixed at the first construction; midTierCapture reads it to choose the command form.
   */
  private static boolean captureTrace_ = false;
  
  private runAs ra = new runAs();

  public void applyBidirectional(String iMidTierDbName, String iApplyQualifier) throws DProprException {
    // A null qualifier makes toUpperCase throw NullPointerException before any process starts; the
    // database name is used as given.
    String tCommand = "asnapply " + iApplyQualifier.toUpperCase() + " " + iMidTierDbName +
                      " TRCFLOW TRCFILE NOINAM NONOTIFY NOLOADX COPYONCE LOGREUSE TRLREUSE";

    String tCommands[] = {tCommand};
    dProprCmd(tCommands, iMidTierDbName);
  }

  /**
   * Returns without running any command or raising an error.
   */
  public void applyFromMaster(String iMidTierDbName, String iApplyQualifier) throws DProprException {
    return;
  }

  public void applyToMaster(String iMidTierDbName, String iApplyQualifier) throws DProprException {
    return;
  }

  private void dProprCmd(String [] iCommands, String iDbName) throws DProprException {
    Process tProcess = null;
    // Sum of every exit code except 1. Example: codes 0, 1, 3 give 3 and throw; codes 2 and -2 sum
    // to 0 and do not throw.
    int tRC = 0;

    for (int i=0; i<iCommands.length; ++i) {
      String iuCommand = iCommands[i];
      String[] iCommand = ra.makeCmd(ra.getMirrorUsername(),iuCommand,false);

      TraceMgr.trace(1, "Executing DPropr Command: " + iuCommand +
                        " for database " + iDbName, null);
      
      try {
        // A one-element result goes to exec(String), which splits it on whitespace; a longer array
        // is passed element by element to exec(String[]).
        if (iCommand.length == 1) {
          tProcess = Runtime.getRuntime().exec(iCommand[0]);
        } else {
          tProcess = Runtime.getRuntime().exec(iCommand);
        }
      } catch (Exception e) {
        // A launch failure ends the loop, so later commands are not run and the codes summed so
        // far are dropped.
        throw new DProprException("Unable to execute DataPropagator command");
      }
      runAs.drain(tProcess.getInputStream());
      runAs.drain(tProcess.getErrorStream());

      try {
        // waitFor blocks until the child exits, so the commands run one at a time.
        int rC = tProcess.waitFor();
        if (rC != 1) {
          tRC+= rC;

          if (rC != 0) {
            TraceMgr.trace(9, "DPropr Command " + iuCommand +
                              " returned " + String.valueOf(rC), null);
          }
        }
      } catch (Exception e) {
        // Destroying the child before throwing keeps an interrupted wait from leaving it running.
        tProcess.destroy();
        throw new DProprException("Interrupted out of DataPropagator Process");
      }
      tProcess.destroy();
    }

    if (tRC != 0) throw new DProprException("DataPropagator Process did not complete successfully " + 
                                           "(RC = " + tRC + ")");
  }

  private String[] getEnvironment(String iDbName) throws DProprException {
    TraceMgr.traceEntry(1, 1, "DProprImpl_linux7.getEnvironment", new Object[] {iDbName}, null);

    // A name never stored gives a DProprException with no message; a null name makes Hashtable
    // throw NullPointerException.
    if (!myEnvTable_.containsKey(iDbName)) throw new DProprException();

    Object[] msgArgs = (String[]) myEnvTable_.get(iDbName);
    TraceMgr.traceExit(1, 1, "DProprImpl_linux7.getEnvironment", msgArgs, null);

    return (String[]) myEnvTable_.get(iDbName);
  }

  public static DProprImpl getInstance() {
    // The first call builds the instance and later calls reuse it, so the constructor's property
    // read happens once.
    if (myInstance_ == null) {
      myInstance_ = new DProprImpl_linux7();
    }
    return myInstance_;
  }

  public void midTierCapture(String iDbName) throws DProprException {
    String tCommand;
    // TRACE TRCFILE is added only when Capture.Trace was "1" at construction; the other options
    // match.
    if (captureTrace_) {
    tCommand = "asnccp " + iDbName + " WARM NOPRUNE AUTOSTOP TRACE TRCFILE LOGREUSE";
    } else {
    tCommand = "asnccp " + iDbName + " WARM NOPRUNE AUTOSTOP LOGREUSE";
    }
    String tCommands[] = {tCommand};
    dProprCmd(tCommands, iDbName);
  }

  public void prune(String iDbName) throws DProprException {
    // The database name is not part of the command and appears only in dProprCmd's trace message.
    String tCommand[] = {"asncmd PRUNE"};
    dProprCmd(tCommand, iDbName);
  }

  public void setEnvironment(String iDbName, String[] iEnvironment) {
    TraceMgr.traceEntry(1, 1, "DProprImpl_linux7.setEnvironment", new Object[] {iDbName, iEnvironment}, null);
    // put would replace the entry anyway, so one array is kept per name; a null name or array
    // throws NullPointerException.
    if (myEnvTable_.containsKey(iDbName)) myEnvTable_.remove(iDbName);
    myEnvTable_.put(iDbName, iEnvironment);
    TraceMgr.traceExit(1, 1, "DProprImpl_linux7.setEnvironment", null, null);
  }

  /**
   * Given a DB2DbInfo object, we can get the database name and database instance
   * and construct an enviroment array that will be passed to the DPropR methods
   */
  public void setEnvironment(DB2DbInfo iDbInfo) {
    TraceMgr.traceEntry(1,
                        1,
                        "DProprImpl_linux7.setEnvironment",
                        new Object[] {iDbInfo},
                        null);

    String tDbName = iDbInfo.getName();

    if (myEnvTable_.containsKey(tDbName)) {
      myEnvTable_.remove(tDbName);
    }
    String tDbInstance = "export DB2INSTANCE=" + iDbInfo.getCSDbInstanceName();
    String tDbDefault = "export DB2DBDFT=" + tDbName;
    String tSystemRoot = null;

    /**
     * Getting data from com.ibm.mobileservices.DSYIdflt.properties
     */
    PropertyResourceBundle myProps = null;
    try
    {
      // A missing bundle or key, or a bundle that fails the cast, is caught below and leaves
      // tSystemRoot null.
      myProps = (PropertyResourceBundle) ResourceBundle.getBundle("com.ibm.mobileservices.DSYIdflt");
      tSystemRoot = myProps.getString("DPEnv.W32SystemRoot");
    }
    catch (Exception e)
    {
  //Continue working
    }
    finally
    {
      myProps = null;
    }

    // Order is instance, default database, system root. Example: database SAMPLE on instance
    // db2inst1 gives "export DB2INSTANCE=db2inst1" and "export DB2DBDFT=SAMPLE"; the third entry
    // may be null.
    String[] tEnvironment = new String[3];
    tEnvironment[0] = tDbInstance;
    tEnvironment[1] = tDbDefault;
    tEnvironment[2] = tSystemRoot;

    myEnvTable_.put(tDbName, tEnvironment);

    TraceMgr.traceExit(1,
                       1,
                       "DProprImpl_linux7.setEnvironment",
                       null,
                       null);
  }
}
