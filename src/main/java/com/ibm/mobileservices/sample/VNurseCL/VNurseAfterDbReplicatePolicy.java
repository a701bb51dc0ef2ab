package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.AfterDbReplicatePolicy;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLResult;

/**
 * Class VNurseAfterDbReplicatePolicy is an implementation of the AfterDbReplicatePolicy.
 *
 * It is a custom logic policy class to be called after complete database replication and
 * is used to print all replicated data onto the screen.
 */

public class VNurseAfterDbReplicatePolicy extends AfterDbReplicatePolicy
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /** 
   * Called by reconciler after complete database replication has been done.
   * This method displays all data include in input <code>CLResult</code> onto the screen.
   *
   * @param iCLResult
   *   The result of the reconciliation after complete database replication has been done.
   *
   * @throws com.ibm.db2ess.cl.CLException
   *   Thrown if data replication fail.
   */
   public void execute(CLResult iCLResult)
      throws CLException
   {
      // Called by the reconciler once the whole database has been replicated. The marker starts
      // with a newline so that each policy's output begins on its own line. The "----->" prefix
      // marks an after-policy, and "+++++>" marks a before-policy.
      SampleDataLog sdl = SampleDataLog.getInstance();
      String s= new String("\n-----> AfterDbReplicatePolicy");
      sdl.writeOut(s);
      // The whole result is logged at LOG_ALL. A null result writes only "No clResult." and
      // nothing is thrown.
      sdl.log(iCLResult, SampleDataLog.LOG_ALL);
   }
}
