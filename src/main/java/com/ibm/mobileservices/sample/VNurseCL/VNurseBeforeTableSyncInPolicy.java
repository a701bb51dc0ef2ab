package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.BeforeTableSyncInPolicy;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;

/**
 * Class VNurseBeforeTableSyncInPolicy is an implementation of the BeforeTableSyncInPolicy.
 *
 * It is a custom logic policy class to be called before synchronization-in to each table
 * and is used to print all data onto the screen.
 */

public class VNurseBeforeTableSyncInPolicy extends BeforeTableSyncInPolicy
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /** 
   * Invoked by reconciler before synchronization-in of one table starts.
   * This method displays all data include in input <code>CLCorrespondent</code> onto the screen.
   *
   * @param iCorrespondent
   *   The correspondent or the source of the deltas.
   *
   * @throws com.ibm.db2ess.cl.CLException
   *   Thrown if data synchronization-in fail.
   */

   public void execute(CLCorrespondent iCorrespondent)
      throws CLException
   {
      // Runs before synchronization-in of one table. The "+++++>" prefix marks a before-policy in
      // the output.
      SampleDataLog sdl = SampleDataLog.getInstance();
      String s= new String("\n+++++> BeforeTableSyncInPolicy");
      sdl.writeOut(s);

      // A null correspondent writes only the marker line. This skips the "No clCorrespondent" line
      // that the logger itself would otherwise write.
      if (iCorrespondent != null)
         sdl.log(iCorrespondent, SampleDataLog.LOG_ALL);
   }
}
