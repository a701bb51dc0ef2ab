package com.ibm.db2ess.repl;

/**
 * Marker interface for the DataPropagator replication engine.
 */ 
public interface DProprReplicationEngine extends ReplicationEngine
{

    /**
     * This interface adds only this constant. Every method comes from ReplicationEngine.
     */
    public static final String copyrightNotice=
            "Licensed Materials - Property of IBM " +
            "(c) Copyright IBM Corp. 1999, 2003 " +
            "    All Rights Reserved.  US Government Users Restricted Rights - " +
            "Use, duplication or disclosure restricted by GSA ADP " +
            "Schedule Contract with IBM Corp.";    
} // end-interface
