/*
 * Applies each uploaded row for the current table. execute converts the record into actions,
 * queues a reject for the original row when it was rejected and reject notification is on, and
 * passes the prevailing candidate to the owner for writing. The insert statement, the column
 * vectors and the reject iterator must be set through the setters beforehand. Tables count as the
 * same when their full source table names match.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.mobileservices.adapter.rdb.JdbcAction;
import com.ibm.mobileservices.adapter.rdb.MasterTableActionOutputIterator;
import com.ibm.mobileservices.adapter.rdb.RejectAction;
import com.ibm.mobileservices.adapter.rdb.RejectActionInputIterator;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.mdsp.RelationalActionOutputIterator;

import java.util.Vector;

/**
 Represents the state of dataSync while it is running a job
 */
public class CLSyncUploadState extends CLSyncState
{
	public static final String  copyrightNotice = 
		   "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";    
		   

	protected String               insertStmtStr_  = null;
    protected Vector               columns_        = null;
    protected Vector               defaultColumns_ = null;
    protected RejectActionInputIterator   rejectActions_  = null;
    
    public
    CLSyncUploadState(
    	RelationalActionOutputIterator  iOwner, 
    	SubscriptionRDb  iSubscriptionRDb,
    	String           iDeviceId,
        String           iUserName
    )
    {
    	super(iOwner,iSubscriptionRDb,iDeviceId,iUserName);
    }

    public
   	void
   	execute()
   	throws
   	CLCandidateException
    {
    	if(DSYUtilities.tracingEntry())
    		DSYUtilities.traceEntry(this.getClass().getName(),"execute",null);
    		
		// Both candidates are read before the conversion call; the reject decision depends only on
		// the original candidate and the record's notification flag.
		CLCandidate  oldCandidate = currentCLSyncInRecord_.getOriginalCandidate();
		CLCandidate  newCandidate = currentCLSyncInRecord_.getPrevailingCandidate();

		// If it was rejected, do not enter it into the DB, send back a reject
		boolean  rejectOldCandidate = 
		    oldCandidate.isRejected() && currentCLSyncInRecord_.getRejectNotification();
		
		CLSync.convertCandidateToAction(
			currentCLSyncInRecord_,
			this
		);
		
		// The output action is read after convertCandidateToAction has run on this state, and it
		// is the one passed to the owner below.
		JdbcAction  newAction = getOutputAction();
		
		if(rejectOldCandidate) {
			// reject old candidate
			currentUserRejectCount_++;

			JdbcAction  oldAction = getInputAction();
			// setRejectActions must have been called before any record that triggers a reject. The
			// input action is cast to RejectAction, which yields a reject labelled for custom
			// logic.
			rejectActions_.add(((RejectAction)(Object)oldAction).newReject("Custom Logic","Custom Logic"));
		}

		// For example, when the original row was rejected with notification on and there is no
		// prevailing candidate, the reject count rises by one and nothing is written to the table.
		if(newCandidate  != null) {
		    // sync in the new candidate
            String   insertStmtStr = getInsertStmtStr();
            Vector   columns       = getColumns();
            Vector   defaultColumns= getDefaultColumns();
            ((MasterTableActionOutputIterator)(Object)owner_).execute( 
                newAction,
                insertStmtStr,
                columns, 
                defaultColumns,
                newCandidate
            );
		}
		
		if(DSYUtilities.tracingExit())
			DSYUtilities.traceExit(this.getClass().getName(),"execute",null);
   	}
	
	
	protected
	String
	getTableName(
		RDbTableInfo  iRDbTableInfo
	)
	{
        // Two table infos with the same full source table name are treated by setTable as the same
        // table, so no policies run and the counts are not reset.
        return iRDbTableInfo.getFullSourceTableName();
	}


    public
    String
    getInsertStmtStr()
    {
    	return  insertStmtStr_;
    }

    
    public
    void
    setInsertStmtStr(
        String iInsertStmtStr
    )
    {
    	insertStmtStr_ = iInsertStmtStr;
    }    
    
    
    public
    Vector
    getColumns()
    {
    	return  columns_;
    }

    
    public
    void
    setColumns(
    	Vector  iColumns
    )
    {
    	columns_ = iColumns;
    }

    
    public
    Vector
    getDefaultColumns()
    {
    	return  defaultColumns_;
    }

    
    public
    void
    setDefaultColumns(
    	Vector  iDefaultColumns
    )
    {
    	defaultColumns_ = iDefaultColumns;
    }

    
    public
    RejectActionInputIterator
    getRejectActions()
    {
    	return  rejectActions_;
    }
    
    
    public
    void
    setRejectActions(
        RejectActionInputIterator  iRejectActions
    )
    {
    	rejectActions_ = iRejectActions;
    }
    	    
    
	/**
	   Releases resources.
	 */
	public
	void
	close()
	{
		if(DSYUtilities.tracingEntry())
    		DSYUtilities.traceEntry(this.getClass().getName(),"close",null);
    		
        // Clear this one
        insertStmtStr_         = null;
        // The vectors and iterator are dropped before super.close clears the shared table, policy,
        // record and action references.
        columns_               = null;
        defaultColumns_        = null;
        rejectActions_         = null;
               
		// Clear super class
		super.close();
        
		if(DSYUtilities.tracingExit())
    		DSYUtilities.traceExit(this.getClass().getName(),"close",null);
    		
	}
}
