/*
 * Resolves an upload record during table replication: when the record reports a conflict, the
 * first candidate whose fromUser() is true is forced as the winner, then the record is applied and
 * the outcome written to SampleDataLog. A null record is only logged. CLCandidateException from
 * apply() is logged rather than rethrown, so only other CLException failures leave execute().
 */
package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLRecord;
import com.ibm.db2ess.cl.TableReplicatePolicy;

/**
 * Custom logic TableReplicatePolicy of the VNurse sample.
 * 
 * @see CLRecord
 * @see CLCandidate
 * @see TableReplicatePolicy
 */
public class VNurseTableReplicatePolicy extends TableReplicatePolicy
{

    // =========================================================================
    // STATIC DATA
    // =========================================================================
    public static final String copyrightNotice = 
      "Licensed Materials - Property of Example Vendor " +
      "(c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";

    // =====================
    // PUBLIC FUNCTIONS
    // =====================

    /**
     * Executes the policy.
     * 
     * @param iRecord
     *            Upload record containing conflicting candidate(s), if any
     * @exception CLException
     *                from the custom logic API
     */
    public void execute(CLRecord iRecord) throws CLException
    {
    	// One log instance is obtained per call and used for every trace line below.
    	SampleDataLog sdl = SampleDataLog.getInstance();
    	
        String s = new String("\n=====> TableReplicatePolicy");
        sdl.writeOut(s);

        if (iRecord != null)
        {
            // Log the input record
            sdl.log(iRecord, 999999);

            // Conflict exists, find a CUSTOM LOGIC candidate as the winner.
            if (iRecord.conflictExists())
            {
                sdl.writeOut("=================== Conflit exists ==================");
                // A conflict with a null candidate array is only logged, and the record is still
                // applied below with no forced winner.
                CLCandidate candidates[] = iRecord.getCandidates();
                if (candidates != null)
                {
                	for (int i = 0; i < candidates.length; i++)
                	{
                		// The loop stops at the first user candidate, so with several such
                		// candidates the lowest-indexed one wins. If none is found, nothing is
                		// forced.
                		if (candidates[i].fromUser())
                		{
                			sdl.writeOut("Found a Custom Logic winner candidate");
                			sdl.log(candidates[i], 999999);
                			iRecord.force (candidates[i]);
                			break;
                		}
                	}                                    	
                }
                else 
                {
                	sdl.writeOut("!!! ERROR !!! - Conflicts with no candidate ");
                }
            }

            // apply the record
            try
            {
                // apply() runs whether or not a conflict was resolved. The outcome is read back
                // through applied() rather than assumed from a normal return of apply().
                iRecord.apply();
                if (iRecord.applied())
                {
                	sdl.writeOut("Record applied successfully");
                } else
                {
                	sdl.writeOut("Record applied fail");                	
                }
            } catch (CLCandidateException cle)
            {
            	// Only CLCandidateException is caught here. It is logged and execute() returns
            	// normally.
            	sdl.log(cle, 999999);
            }
        } else
        {
        	sdl.writeOut("No CLRecord input parameter.");        	
        }
    } // execute

} // class VNurseTableReplicatePolicy
