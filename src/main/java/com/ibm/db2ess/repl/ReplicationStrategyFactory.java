/*
 * Maps a replication engine to a matching strategy. The engine's runtime type picks which strategy
 * class is built around the given table manager, and null comes back when no check matches.
 */
package com.ibm.db2ess.repl;

public class ReplicationStrategyFactory {

    
	public static final String copyrightNotice = 
        "Licensed Materials - Property of IBM "
        + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by "
        + "GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Construct the right instance of ReplicationStrategy by looking at
     * the engine passed in.
     * @param iMgr
     * @param iEngine 
     * @return 
     */
    public static ReplicationStrategy getStrategyInstance(ReplicationTableMgr iMgr, ReplicationEngine iEngine) {

        // This stays null when the engine matches none of the three types, including a null
        // engine, because instanceof is false for null.
        ReplicationStrategy strategy = null;
                
        // The checks are separate ifs rather than else-if, so an engine that is an instance of
        // more than one of these types gets the last matching strategy.
        if (iEngine instanceof DProprReplicationEngine_7) {
            strategy = new DProprReplicationStrategy_7(iMgr);            
        }
        
        if (iEngine instanceof DProprReplicationEngine_8) {
            strategy = new DProprReplicationStrategy_8(iMgr);            
        }
                
        if (iEngine instanceof TriggerReplicationEngine) {
            strategy = new TriggerReplicationStrategy(iMgr);            
        }
        
        return strategy;
    }    
}
