package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLRecord;
import com.ibm.db2ess.cl.TableReplicatePolicy;

/**
 * A per-row replication policy (CL_IMPL_MAP type 2) of a table with a NAME column: a client's row
 * named "Reject" is rejected, every other one is applied with its NAME in capitals.
 */
public class CapitalNamePolicy extends TableReplicatePolicy {

    public void execute(CLRecord iRecord) throws CLException {
        CLCandidate user = iRecord.getCandidates()[0];
        int name = 0;
        while (!"NAME".equals(user.getColumnsInfo()[name].getName()))
            name++;
        try {
            if ("Reject".equals(user.getString(name))) {
                user.reject();
                return;
            }
            CLCandidate custom = iRecord.createCLCandidate(user);
            custom.setField(name, user.getString(name).toUpperCase());
            iRecord.force(custom);
        } catch (CLCandidateException ex) {
            throw new CLException(ex.getMessage(), ex);
        }
    }
}
