package com.ibm.mobileservices.adapter.rdb;

/**
 * This class returns an instance of a strategy based on the
 * the type of replication engine used.
 */
public class ReplicationStrategyFactory
{

    public static final String
        copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Factory to create an instance Strategy replication
     * @param iMgr the table manager the strategy works on
     * @param iEngine the replication engine in use
     * @return the matching strategy, or null if the engine type is not known
     */
    public static ReplicationStrategy getStrategyInstance(ReplicationTableMgr iMgr, ReplicationEngine iEngine) {

       ReplicationStrategy strategy = null;
       // The checks are not exclusive. An engine matching both types gets the trigger strategy,
       // because the second check overwrites the first.
       if(iEngine instanceof DProprReplicationEngine) {
           strategy = new DProprReplicationStrategy(iMgr);
       }
       if (iEngine instanceof TriggerReplicationEngine) {
           strategy = new TriggerReplicationStrategy(iMgr);
       }
       // Null for any other engine type, and for a null iEngine, since instanceof is false for
       // null.
       return strategy;
   }
}
