/*
 * A replication strategy that adds no behavior of its own: its only constructor passes the given
 * table manager unchanged to the ReplicationStrategy constructor.
 */
package com.ibm.db2ess.repl;

/**
 * Declares no instance fields, so any state belongs to the superclass.
 */
public class DProprReplicationStrategy extends ReplicationStrategy {
    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * <p>Constructor for DProprReplicationStrategy.</p>
     *
     * @param iTableMgr a <code>ReplicationTableMgr</code> value
     */
    public DProprReplicationStrategy(ReplicationTableMgr iTableMgr) {
        super(iTableMgr);
    }
    
}
