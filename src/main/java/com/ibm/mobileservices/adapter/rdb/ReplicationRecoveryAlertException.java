package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

/**
 * This class represents replication exceptions thrown by the
 * replication component while a protocol is active on a database.That replication
 * protocol may need recovery
 */
public class ReplicationRecoveryAlertException extends Exception
{
    public static final String
        copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Always overwritten by the constructor from iCrash, so the default value never survives
     * construction.
     */
    boolean isCrashing_ = true;
    
    /**
     * Constructor for an exception from an MDAC online protocol
     * @param iMessage diagnostic text explaining this exception
     * @param iMgr Replication manager of the database whose ongoing replication protocol needs to be recovered
     * @param iCrash whether this exception is traced as a crash
     */
    public ReplicationRecoveryAlertException(String iMessage, ReplicationMgr iMgr, boolean iCrash)
    {
        // iMgr must not be null. Its database name is appended to the message before shutdown or
        // registration run.
        super(iMessage + ", database " + iMgr.getDatabaseName());

        //This allows online operations on this server to stop.
        //Shutting down the Replication Manager
        //leaves replication unavailable on this database
        //until the recovery task initializes it again.
        iMgr.shutdown(); //Replication unavailable on this database on this server till replication recovery involking a new initialize for that database
        // Registering also unblocks the recovery task, so the next scheduled run reinitializes
        // this database.
        ReplicationRecoveryMgr.getInstance().enable(iMgr.getDatabaseName()); //Can't enable till shutdown is complete
        isCrashing_ = iCrash;
        // Only crashing alerts are traced. Non-crashing ones are still shut down and registered
        // for recovery.
        if(iCrash && DSYUtilities.tracingException()) {
            DSYUtilities.traceException("ReplicationException", "ReplicationException", this);
        }
    }

    public boolean isCrashing(){
        return isCrashing_;
    }
}
