package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.AfterTableReplicatePolicy;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLResult;

/**
 * Class VNurseAfterTableReplicatePolicy is an implementation of the AfterTableReplicatePolicy.
 *
 * It is a custom logic policy class to be called after data replication one table has been done and
 * is used to print all replicated data onto the screen.
 */

public class VNurseAfterTableReplicatePolicy extends AfterTableReplicatePolicy
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /** 
   * Called by reconciler after data replication of one table has been done.
   * This method displays all data include in input <code>CLResult</code> onto the screen.
   *
   * @param iCLResult
   *   The result of the reconciliation after data replication of one table has been done.
   *
   * @throws com.ibm.db2ess.cl.CLException
   *   Thrown if data replication fail.
   */

   public void execute(CLResult iCLResult)
      throws CLException
   {
      // Called by the reconciler after each table is replicated, so this output repeats once per
      // table. The leading newline and the "----->" prefix mark the start of each table's block in
      // the output.
      SampleDataLog sdl = SampleDataLog.getInstance();
      String s= new String("\n-----> AfterTableReplicatePolicy");
      sdl.writeOut(s);
      // The whole result is logged at LOG_ALL. A null result writes only "No clResult.", so the
      // log shows a call even without data.
      sdl.log(iCLResult, SampleDataLog.LOG_ALL);
   }
}
