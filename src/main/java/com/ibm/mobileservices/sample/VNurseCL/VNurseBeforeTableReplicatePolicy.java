package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.BeforeTableReplicatePolicy;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;

/**
 * Class VNurseBeforeTableReplicatePolicy is an implementation of the BeforeTableReplicatePolicy.
 *
 * It is a custom logic policy class to be called before data replication before each table is
 * processed and is used to print all data onto the screen.
 */

public class VNurseBeforeTableReplicatePolicy extends BeforeTableReplicatePolicy
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /** 
   * Called by reconciler before data replication processing of a table starts.
   * This method displays all data include in input <code>CLCorrespondent</code> onto the screen.
   *
   * @param iCorrespondents
   *   The array of correspondents.
   *
   * @throws com.ibm.db2ess.cl.CLException
   *   Thrown if the policy fails before table replication.
   */
   public void execute(CLCorrespondent[] iCorrespondents)
      throws CLException
   {
      // Runs before each table is replicated, so the marker appears once per table. The leading
      // newline starts each block on its own line.
      SampleDataLog sdl = SampleDataLog.getInstance();
      String s= new String("\n+++++> BeforeTableReplicatePolicy");
      sdl.writeOut(s);
      // A null or empty array writes only the marker. Each correspondent is logged on one line,
      // and a null element logs "No clCorrespondent".
      if (iCorrespondents != null)
      {
         for(int i=0; i<iCorrespondents.length; i++)
         {
            sdl.log(iCorrespondents[i], SampleDataLog.LOG_ALL);
         }
      }
   }

}
