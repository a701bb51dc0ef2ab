/*
 * Remaps negative primary keys on inbound synchronization. For each candidate with operation code
 * 2 whose first column holds a negative int, a copy is made with that column negated and forced
 * onto the record. The record is then applied and the result logged through SampleDataLog. A null
 * record is only logged; a record with no candidate array is logged and still applied.
 */
package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLRecord;
import com.ibm.db2ess.cl.TableSyncInPolicy;

/**
 * Custom logic TableSyncInPolicy of the VNurse sample.
 * 
 * @see CLRecord
 * @see CLCandidate
 * @see TableSyncInPolicy
 */
public class VNurseTableSyncInPolicy extends TableSyncInPolicy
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
        SampleDataLog sdl = SampleDataLog.getInstance();
        String s = new String("\n=====> TableSyncInPolicy");
        sdl.writeOut(s);
        
        // The primary key is taken to be column 0 of each candidate, and both the read and the
        // write below use this index.
        int pkColInd = 0;

        if (iRecord != null)
        {
            // Log the input record
            sdl.log(iRecord, 999999);

            CLCandidate candidates[] = iRecord.getCandidates();
            if (candidates != null)
            {
	            for (int i = 0; i < candidates.length; i++)
	            {
					// The try sits inside the loop, so a CLCandidateException from one candidate
					// is logged and the loop goes on to the next candidate.
					try
					{
						if (candidates[i].getOp() == 2)
						{
							// check the candidate has negative PK value								
							int oldPkValue = candidates[i].getInt(pkColInd);
							sdl.writeOut("=========> PK column value: " + oldPkValue);
							// Zero and positive keys are left untouched; only values below zero
							// are remapped.
							if (oldPkValue < 0)
							{
								sdl.writeOut("Found a record to be PK mapped");
								// The original candidate is not modified. The change is made on
								// this copy, which is then forced onto the record.
								CLCandidate newCandidate = iRecord.createCLCandidate (candidates[i]);
								
								if (newCandidate != null)
								{
									// map negative PK value to be a positive value
									int newPkValue = 0 - oldPkValue;
									// Negation maps, for example, an old key of -42 to a new key
									// of 42.
									sdl.writeOut("Old values: " + oldPkValue + ". New values: " + newPkValue);
									// force() is called only when setField reports success. A
									// false return is logged and nothing is forced for this
									// candidate.
									if (newCandidate.setField(pkColInd, newPkValue))
									{
										sdl.writeOut("New PK value sets successfully");
										iRecord.force(newCandidate);										
									}
									else 
									{
										sdl.writeOut("New PK value fails to set");										
									}
								}
								else 
								{
										sdl.writeOut("!!!Cannot clone the candidate!!!");	
								}
							}
						} // if getOp()
					} catch (CLCandidateException ex)
					{
						sdl.writeOut("!!!CLCandidateException occurs!!!");						
						// Log exception
						sdl.log(ex,999999);
					}
	            }                                    	
            }
            else 
            {
                sdl.writeOut("!!! ERROR !!! - Conflicts with no candidate ");            	
            }


            // apply the record
            try
            {
                // The record is applied even when no candidate was remapped, so records without
                // negative keys pass through unchanged.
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
            	sdl.log(cle, 999999);
            }
        } else
        {
        	sdl.writeOut("No CLRecord input parameter.");        	
        }
    } // execute

} // class VNurseTableSyncInPolicy
