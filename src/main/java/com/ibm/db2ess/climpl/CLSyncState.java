/*
 * Tracks the per-table state used while uploaded rows are applied: the current table, its before,
 * row and after custom logic policies, its column info array and the per-table result counters.
 * setTable switches tables only when both the table object and the table name differ. A switch
 * runs the outgoing table's after-policy with the accumulated results, loads the new table's
 * policies and column info, resets the counters, and then runs the new table's before-policy. Each
 * row is wrapped by newCLSyncInRecord and applied through apply, which hands it to the subclass's
 * execute. Subclasses supply the table name used for both the comparison and the policy lookup.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.AfterTableSyncInPolicy;
import com.ibm.db2ess.cl.BeforeTableSyncInPolicy;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.mobileservices.adapter.rdb.JdbcAction;
import com.ibm.mobileservices.adapter.rdb.SimpleReplicationEngine;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.mdsp.RelationalActionOutputIterator;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 Represents the state of dataSync as its processing a file.
 */
public abstract class CLSyncState implements CLSyncAdapter
{
	public static final String  copyrightNotice = 
		   "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";    
		   
   /**
    * Class name used for tracing in the static buildCLColumnInfoArray, which has no instance to
    * call getClass() on.
    */
   private static final String  CLASSNAME = "CLSyncState";
   
 	
	/**
	 * The upload subclass casts this to MasterTableActionOutputIterator to write rows, so for that
	 * subclass it must be of that type.
	 */
	protected RelationalActionOutputIterator  owner_;
	
	protected SubscriptionRDb  subscriptionRDb_;
    /**
     * Created once per state from the device id and user name, and passed to every record and to
     * the before and after policies.
     */
    protected CLUserCorrespondent     currentCLUserCorrespondent_;
    /**
     * Null until the first table switch; setTable compares against it first by identity and then
     * by name.
     */
    protected RDbTableInfo     currentRDbTableInfo_     = null;
   	protected CustomLogicPolicy currentBeforeTableSyncInPolicy_ = null;
   	protected CustomLogicPolicy currentTableSyncInPolicy_       = null;
   	protected CustomLogicPolicy currentAfterTableSyncInPolicy_  = null;
   	/**
   	 * Holds the last record built by newCLSyncInRecord or passed to apply; execute reads the
   	 * record from here.
   	 */
   	protected CLSyncInRecord   currentCLSyncInRecord_   = null;
    /**
     * Rebuilt on each table switch and handed to every new record, so setTable must be called for
     * a table before its rows are built.
     */
    protected CLColumnInfo[]   currentCLColumnInfoArray_ = null;
    protected JdbcAction       inputAction_             = null;
    protected JdbcAction       outputAction_            = null;

	/* Per-table results, reset whenever a new table becomes current */
	public Vector   currentCandidateExceptionVect_ = new Vector();
    /**
     * Set when a before or after policy throws CLException, and reported to the outgoing table's
     * after policy as the fatal exception.
     */
    public CLException  currentFatalException_     = null;
    /**
     * These counts go to the after policy when the table changes and are then reset to zero; the
     * upload subclass increments the reject count.
     */
    public int currentUserDeleteCount_             = 0;
    public int currentUserInsertCount_             = 0;
    public int currentUserRejectCount_             = 0;
    public int currentUserUpdateCount_             = 0;

	public
	CLSyncState()
	{}

	public
	CLSyncState(
	    RelationalActionOutputIterator  iOwner,
		SubscriptionRDb                 iSubscriptionRDb,
	    String                          iDeviceId,
	    String                          iUserName
	)
	{
	    owner_              = iOwner;
	    subscriptionRDb_    = iSubscriptionRDb;
	    currentCLUserCorrespondent_ = new CLUserCorrespondent(iDeviceId,iUserName);
	}
	
    public RDbTableInfo
    getCurrentRDbTableInfo()
    {
        return  currentRDbTableInfo_;
    }
	
	/**
	    Makes the given table current unless it already is (same object or same name).
	 */
	public void
	setTable(
		RDbTableInfo  iRDbTableInfo
	)
	{
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(this.getClass().getName(),"setTable",null);
            
		// When it is the same object there is nothing to switch, so the counts keep accumulating
		// for the current table.
		if(iRDbTableInfo == currentRDbTableInfo_) {
		    if(DSYUtilities.tracingExit())
                DSYUtilities.traceExit(this.getClass().getName(),"setTable",null);
			return;
		}
		
		String  thisTableName = getTableName(iRDbTableInfo);
		// The placeholder text only appears in trace output; the name test below also requires a
		// current table, so it can never match a real name.
		String currentTableName =
		    (currentRDbTableInfo_ != null) ?  getTableName(currentRDbTableInfo_)  : "(no current table)";
		if(DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(
                this.getClass().getName(),
                "setTable",
                "compare tables: '"+thisTableName+"' and '"+currentTableName+"'"
            );
		// For example, if the current table is named X and a different info object also named X
		// arrives, the method returns: no policies run and the counters are not reset.
		if( currentRDbTableInfo_ != null && thisTableName.equals(currentTableName) ) {
		    if(DSYUtilities.tracingExit())
                DSYUtilities.traceExit(this.getClass().getName(),"setTable",null);
			return;
		}
		
		loadTableAsCurrent( iRDbTableInfo, currentTableName, thisTableName);
        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(this.getClass().getName(),"setTable",null);
	}
	
    public
	CLSyncInRecord
    newCLSyncInRecord(
        Object[]  iFields,
        int       iOp
    )
    {
    	// The record takes the current column info array and correspondent, so it reflects
    	// whichever table setTable last loaded.
    	currentCLSyncInRecord_ = new CLSyncInRecord(this, iFields, currentCLColumnInfoArray_, iOp,
    	                                            currentCLUserCorrespondent_);
    	return currentCLSyncInRecord_;
    }

    /**
     * Applies the record by executing this state on it.
     */
    public void apply(CLSyncInRecord iRecord) throws CLCandidateException
    {
    	// The record is stored before execute runs because execute takes no parameter and reads
    	// currentCLSyncInRecord_ instead.
    	currentCLSyncInRecord_ = iRecord;
    	execute();
    }
	
	
    public CLUserCorrespondent
    getCurrentCLUserCorrespondent()
    {
        return  currentCLUserCorrespondent_;
    }
    
    public CustomLogicPolicy
	getCurrentTableSyncInPolicy()
	{
      return  currentTableSyncInPolicy_;
	}

	protected abstract
	String
	getTableName( RDbTableInfo  iRDbTableInfo );
	

    /**
         assumes iRDbTableInfo has been initialized
     */
    protected
    void
    loadTableAsCurrent(
		RDbTableInfo  iNewRDbTableInfo,
		String        iCurrentTableName,
		String        iNewTableName
    )
    {
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(this.getClass().getName(),"loadTableAsCurrent",null);
		
	    // Runs for the outgoing table before anything is replaced; on the first load no after
	    // policy is held yet, so this step is skipped.
	    if( currentAfterTableSyncInPolicy_ != null && currentAfterTableSyncInPolicy_.implementsExecute()) {
            if(DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo( 
                    this.getClass().getName(),
                    "loadTableAsCurrent",
                    "call AfterTableSyncInPolicy.execute for "+iCurrentTableName
                );
            CLResultImpl clResult = new CLResultImpl();
            // The exceptions are set only when there are any, so an empty vector leaves the
            // result's exceptions at CLResultImpl's default.
            if (currentCandidateExceptionVect_.size()>0)
                clResult.setExceptions( (CLCandidateException[])(currentCandidateExceptionVect_.toArray(new CLCandidateException[0])) );
            if (currentFatalException_ != null)
                clResult.setFatalException(currentFatalException_);
            clResult.setUserDeleteCount(currentUserDeleteCount_);
            clResult.setUserInsertCount(currentUserInsertCount_);
            clResult.setUserRejectCount(currentUserRejectCount_);
            clResult.setUserUpdateCount(currentUserUpdateCount_);
            try{
                ((AfterTableSyncInPolicy)currentAfterTableSyncInPolicy_).execute(
                    currentCLUserCorrespondent_,
                    clResult
                );
            } catch (CLException cea) {
                if(DSYUtilities.tracingException())
                    DSYUtilities.traceException(this.getClass().getName(),"loadTableAsCurrent",cea);
                // A policy failure is caught and recorded instead of propagated, so the table
                // switch still completes.
                currentFatalException_ = cea;
            }
        }
		
		// assume iRDbTableInfo != currentRDbTableInfo_
	    
		// Assign the new table
		currentRDbTableInfo_      = iNewRDbTableInfo;
	    
        // The lookup uses the new table's name as produced by the subclass's getTableName.
        List tableSyncInPolicies = CLPolicyMgr.getPolicies(subscriptionRDb_,iNewTableName);
		
		// policies are looked up by their slot in the returned list
		Object         o = tableSyncInPolicies.get(6);
		currentBeforeTableSyncInPolicy_ = (CustomLogicPolicy)o;
		o = tableSyncInPolicies.get(5);
		currentTableSyncInPolicy_       = (CustomLogicPolicy)o;
		o = tableSyncInPolicies.get(7);
		currentAfterTableSyncInPolicy_  = (CustomLogicPolicy)o;
        
        currentCLColumnInfoArray_ = buildCLColumnInfoArray(iNewRDbTableInfo);

	    // Starts fresh results for the new table; this reset comes after the outgoing table's
	    // after policy has received the old values.
	    currentCandidateExceptionVect_ = new Vector();
	    currentFatalException_         = null;
        currentUserDeleteCount_        = 0;
        currentUserInsertCount_        = 0;
        currentUserRejectCount_        = 0;
        currentUserUpdateCount_        = 0;
		
		// Runs after the reset, so a CLException thrown here becomes the new table's fatal
		// exception and reaches that table's after policy at the next switch.
		if(currentBeforeTableSyncInPolicy_.implementsExecute()) {
            if(DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo( 
                    this.getClass().getName(),
                    "loadTableAsCurrent",
                    "call BeforeTableSyncInPolicy.execute for "+iCurrentTableName
                );
			try{
			    ((BeforeTableSyncInPolicy)currentBeforeTableSyncInPolicy_).execute(
			        currentCLUserCorrespondent_
			    );
			} catch (CLException ceb) {
				if(DSYUtilities.tracingException())
                    DSYUtilities.traceException(this.getClass().getName(),"loadTableAsCurrent",ceb);
			    currentFatalException_ = ceb;
			}
		}
		
        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(this.getClass().getName(),"loadTableAsCurrent",null);
    }

	/**
	    Assume iRDbTableInfo has been initialized.
		The array is sized by what's subscribed.
	 */
	protected
	static
	CLColumnInfo[]
	buildCLColumnInfoArray(
		RDbTableInfo  iRDbTableInfo
	)
	{
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"buildCLColumnInfoArray",null);
            
		Collection  rdbColumnInfoC   = iRDbTableInfo.getSubscribedColumns();
		Iterator    rdbColumnInfoIt  = rdbColumnInfoC.iterator();
		// The array length equals the number of subscribed columns, so a table with no subscribed
		// columns yields an empty array.
		CLColumnInfo[] clColumnInfoArray = new CLColumnInfo[ rdbColumnInfoC.size() ];
		int i = 0;
		while(rdbColumnInfoIt.hasNext()) {
		    RDbColumnInfo  rdbColumnInfo = (RDbColumnInfo)rdbColumnInfoIt.next();
		}
		
        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"buildCLColumnInfoArray",null);
		
		return  clColumnInfoArray;
	}
 
	public abstract
	void
	execute()
	throws
	CLCandidateException;
    
    public JdbcAction
    getInputAction()
    {
        return inputAction_;
    }

    public void
    setInputAction(
        JdbcAction  iAction
    )
    {
        inputAction_ = iAction;
    }
    
    public JdbcAction
    getOutputAction()
    {
        return outputAction_;
    }

    public void
    setOutputAction(
        JdbcAction  iAction
    )
    {
        outputAction_ = iAction;
    }
    
    
	/**
	   Releases resources.
	 */
	public
	void
	close()
	{
        // Only references are dropped; the counters, the fatal exception and the correspondent
        // keep their values.
        subscriptionRDb_    = null;
        
        // Clear the old table
        currentRDbTableInfo_      = null;
		currentBeforeTableSyncInPolicy_ = null;
    currentTableSyncInPolicy_       = null;
		currentAfterTableSyncInPolicy_  = null;
		currentCLSyncInRecord_    = null;
    currentCLColumnInfoArray_ = null;
        
        inputAction_            = null;
        outputAction_           = null;
	}
	    
    public void
    logInternalError(
        String iClassName,
        String iMethodName,
        String iMessage
    )
    {
        // The database and subscription names stay null when the table, its database info, the
        // subscription or its parent is absent, and the nulls are passed on to the engine's
        // logger.
        String  dbName = null;
        if(currentRDbTableInfo_ != null && currentRDbTableInfo_.getDbInfo() != null)
            dbName = currentRDbTableInfo_.getDbInfo().getName();
        String subsName = null;
        if(subscriptionRDb_ != null && subscriptionRDb_.getParent() != null)
            subsName = subscriptionRDb_.getParent().getName();
        SimpleReplicationEngine.logInternalError(iClassName,iMethodName,iMessage,subsName,dbName);
    }

    
    /**
       Logs the exception through the error manager.
     */
    public static synchronized void 
    dumpStack(
        Exception  e
    )
    {
        // Static and synchronized, so concurrent callers log one exception at a time through
        // LogErrorMgr.
        LogErrorMgr.logError(1,1,null,null,null,e);
    }
}
