package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.AfterTableSyncInPolicy;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLResult;

/**
 * Class VNurseAfterTableSyncInPolicy is an implementation of the AfterTableSyncInPolicy.
 *
 * It is a custom logic policy class to be called after single table synchronization-in has been done
 * and is used to print all data onto the screen.
 */

public class VNurseAfterTableSyncInPolicy extends AfterTableSyncInPolicy
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /** 
   * Invoked by reconciler after single table synchronization-in has been done
   * This method displays all data include in input <code>CLResult</code> onto the screen.
   *
   * @param iCorrespondent
   *   The correspondent or the source of the deltas.
   * @param iCLResult
   *   The result of the single table synchronization-in.
   *
   * @throws com.ibm.db2ess.cl.CLException
   *   Thrown if synchronization-in fail.
   */

   public void execute(CLCorrespondent iCorrespondent,
      CLResult iCLResult)
      throws CLException
   {
      // Runs after synchronization-in of a single table. The newline and the "----->" prefix
      // separate this block from the before-policy output marked "+++++>".
      SampleDataLog sdl = SampleDataLog.getInstance();
      String s= new String("\n-----> AfterTableSyncInPolicy");
      sdl.writeOut(s);
      // The result is logged in full at LOG_ALL, covering the fatal exception, the row counts and
      // any candidate exceptions. A null result logs "No clResult.".
      sdl.log(iCLResult, SampleDataLog.LOG_ALL);
   }

}
