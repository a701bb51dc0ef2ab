package com.ibm.mobileservices.adapter.rdb;

/**
 * This class attempst to solve the problem of different replication mechanism
 * requiring different initialization, different ordering of replication
 * statements, handling of subscriptions that are composed of different types
 * of subscriptions (base-key vs detail) etc.
 */
public class ReplicationStrategy
{

    public static final String
        copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    protected ReplicationTableMgr tableMgr_ = null;
    /**
     * Protected, so instances are created through subclasses such as those returned by
     * ReplicationStrategyFactory.
     */
    protected ReplicationStrategy(ReplicationTableMgr iTableMgr) {
        tableMgr_ = iTableMgr;
    }
    /**
     * The default behaviour delegates to the table manager. Being package-private, this can only
     * be overridden within this package.
     */
    void updateTupleVersionTable(java.sql.Connection iDbc) throws java.sql.SQLException{
       tableMgr_.updateTupleVersionTableDefault(iDbc);
    }
}
