package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;

import java.util.Vector;

/**
 * This is the base interface for all replication engines.
 */
public interface ReplicationEngine
{
    /**
     * Interface fields are implicitly public static final, so every engine implementation inherits
     * this constant.
     */
    public static final String
        copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Sets up all the tables and SQL needed to replicate deletes, inserts, updates.
     * @param <code>iSubscription</code> subscription to perform setup for.
     * @param <code>iTables</code> tables of the subscription.
     * @exception Exception if any error occurs.
     */
    public void setup(Subscription iSubscription, Vector iTables) throws Exception;

    /**
     * Removes all the tables and SQL associated with a subscription.
     * @param <code>iSubscription</code> subscription to remove.
     * @param <code>iTables</code> tables of the subscription.
     * @exception Exception if any error occurs.
     */
    public void remove(Subscription iSubscription, Vector iTables) throws Exception;

    /**
     * Replicate data based on table information in RDbTableInfo.
     * @param iDbc An open dbc
     * @param iMode indicates upload or download
     */
    public void replicate(java.sql.Connection iDbc, int iMode) throws Exception;

    /**
     * Recovers replication processing.
     * @param iDbc An open dbc
     * @param iVersion The version/gen that failed.
     * @param iState The state replication was in when it failed.
     */
    public void recover(java.sql.Connection iDbc, int iVersion, int iState) throws Exception;

    /**
     * Initialize any utility tables required to replicate.
     * @param iReplicationDbMgr the database manager using this engine
     * @param iRDbInfo the database information
     * @exception Exception if any error occurs.
     */
    public void initialize(ReplicationDbMgr iReplicationDbMgr, RDbInfo iRDbInfo) throws Exception;
    
    /**
     * Cleanup any initialization.
     */
    public void shutdown();

    /**
     * Post-processing replication statements.
     * (generally empty stub that can be implemented by derived classes as and if needed).
     *
     * @param iDbc An open dbc
     * @exception Exception if any error occurs.
     */
    public void replicateComplete(java.sql.Connection iDbc) throws Exception;

    /**
     * Post-processing of replication statement for one specific table.
     * (generally empty stub that can be implemented by derived classes as and if needed).
     *
     * @param iDbc An open dbc
     * @param iTableInfo RDbTableInfo
     * @exception Exception if any error occurs.
     */
    public void replicateComplete(java.sql.Connection iDbc, RDbTableInfo iTableInfo) throws Exception;

    /**
     * This method is used for recovery and testing to bypass automatically marking
     * the entire subscriptions replication as completed.
     */
    public void setAutoTableCompletion(boolean iAuto);

    /**
     * Identify deletes (tupleKeys should come from the key table - needed for RI deletes)
     * Not all replication types may need to execute SQL here.
     *
     * @param iTableName The name of the table replication this table belongs to.
     */
    public String getIdentifyDeletesSQL(String iTableName) ;

    /**
     * Identify inserts (tupleKeys should come from base table)
     * Not all replication types may need to execute SQL here.
     *
     * @param iTableName The name of the table replication this table belongs to.
     */
    public String getIdentifyInsertsSQL(String iTableName);

    /**
     * This method returns the SQL needed to identify updates for delta MDAT.
     * This is not used by all replication types and the type of replication
     * mechanism (i.e. trigger, db2bar) should return a NULL String indicating
     * this SQL is not needed.
     * @param iTableName The table to identify updates for.
     * @return the SQL string to execute.
     */
    public String getIdentifyUpdatesSQL(String iTableName);

    /**
     * Get the SQL statement to identify changes to any of the replication
     */
    public String getIdentifyChangesSQL(String iTableName);

    /**
     * This method returns the SQL statement to identify rejected replication
     * operations. These are all the rows that failed from replication resulting
     * an entry in the exception table.
     */
    public String getIdentifyRejectsSQL(String iTableName);

}
