package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.BeforeDbReplicatePolicy;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;

/**
 * Class VNurseBeforeDbReplicatePolicy is an implementation of the BeforeDbReplicatePolicy.
 *
 * It is a custom logic policy class to be called before complete database replication and
 * is used to print all data onto the screen.
 */

public class VNurseBeforeDbReplicatePolicy extends BeforeDbReplicatePolicy
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /** 
   * Called by reconciler before complete database replication is done.
   * This method displays all data include in input <code>CLCorrespondent</code> onto the screen.
   *
   * @param iCorrespondents
   *   The array of correspondents.
   *
   * @throws com.ibm.db2ess.cl.CLException
   *   Thrown if the policy fails before database replication.
   */
   public void execute(CLCorrespondent[] iCorrespondents)
      throws CLException
   {
      // Runs once before the whole database is replicated. The "+++++>" prefix marks a
      // before-policy in the output.
      SampleDataLog sdl = SampleDataLog.getInstance();
      String s= new String("\n+++++> BeforeDbReplicatePolicy");
      sdl.writeOut(s);
      // A null array writes only the marker. An empty array also writes only the marker. A null
      // element logs "No clCorrespondent" rather than throwing.
      if (iCorrespondents != null)
      {
         for(int i=0; i<iCorrespondents.length; i++)
            sdl.log(iCorrespondents[i], SampleDataLog.LOG_ALL);
      }
   }
}
