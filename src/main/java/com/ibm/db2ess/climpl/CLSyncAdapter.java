package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidateException;

/**
 * Applies a sync-in record to the target table; CLSyncInRecord.apply() calls it.
 */
public interface CLSyncAdapter
{
  public void apply(CLSyncInRecord iRecord) throws CLCandidateException;
}
