package com.ibm.db2ess.climpl;

import com.ibm.db2ess.adapters.rdb.MirrorSyncMonitor;
import com.ibm.db2ess.cl.AfterDbReplicatePolicy;
import com.ibm.db2ess.cl.BeforeDbReplicatePolicy;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.repl.ReplicationEngine;
import com.ibm.db2ess.repl.SessionMonitorException;
import com.ibm.db2ess.repl.SimpleReplicationEngine;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The CLReplicateDbState represents a DSY DataSourceReplicationPlan in a
 * transient state during the on going repliction process. 
 * <p>
 * It maintains references to all state objects for the repliction process of this
 * data source.</p>
 */
public class CLReplicateDbState
{       

public static final String copyrightNotice =
"Licensed Materials - Property of Example Software " +
"(c) Copyright Example Software Corp. 1999, 2003 " +
"    All Rights Reserved.  " +
"US Government Users Restricted Rights - Use, duplication or disclosure " +
"restricted by GSA ADP Schedule Contract with Example Software Corp."  ;


    private static final String CLASSNAME = "CLReplicateDbState";

    /**
     * Custom logic policy for the <b>beforeDbCallback</b> of <b>UR</b>.
     * */
    protected CustomLogicPolicy beforeDbReplicatePolicy_ = null;

    /**
     * Custom logic policy for the <b>afterDbCallback</b> of <b>UR</b>.
     * */
    public CustomLogicPolicy afterDbReplicatePolicy_ = null;

    /**
     * DSY meta data for the data source.
     * */
    protected RDbInfo rdbInfo_ = null;

    /**
     * The current Fatal exception thown by this repl.
     *
     * @see com.ibm.db2ess.cl.CLException
     */
    public CLException currentFatalException_ = null;

    /**
     * List of Table State objects for this database 
     * */
    public List tableStates_ = null;

    /**
     * Replication engine, set only when it is a CLReplEngine.
     * */
    public CLReplEngine replEngine_ = null;



    /**
     * Caches the before and after database policies from the mirror and builds one table state per
     * table, in the order getTables returns them. The mirror must be a CustomLogicHolder, or the
     * cast fails.
     */
    public CLReplicateDbState(RDbInfo rdbInfo,ReplicationEngine replEngine) throws CLException
    {

        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"constructor",null);

        rdbInfo_ = rdbInfo;
        Mirror db = rdbInfo.getMirror();

        // Slot 0 holds the before-database policy and slot 1 the after-database policy.
        // executeBeforeDb and executeAfterDb cast them to those types when implementsExecute is
        // true.
        beforeDbReplicatePolicy_ = ((CustomLogicHolder)db).getCustomLogicPolicy(0);
        afterDbReplicatePolicy_ = ((CustomLogicHolder)db).getCustomLogicPolicy(1);


        RDbTableInfo[] tables = rdbInfo_.getTables();
        // A data source with no tables gives an empty list, so the table loops below do nothing.
        tableStates_ = new ArrayList(tables.length);
        for (int i= 0;i < tables.length; i++)
        {
            CLReplicateTableState tableState = new CLReplicateTableState(this,rdbInfo_,tables[i]);
            tableStates_.add(tableState);
        }

        // For any other engine replEngine_ stays null, and getSWVer cannot run on this state.
        if (replEngine instanceof CLReplEngine)
        {
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(getClass().getName(),"constructor","iReplEngine instanceof CLReplEngine");
             replEngine_ = (CLReplEngine)replEngine;
             // close clears this back reference, so the engine does not keep a closed state.
             replEngine_.setCLDbState(this); // back reference from the engine to this state

        }



        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"constructor",null);


    }



	/**
	 * executeBefore.
	 * @param mirrorDbConnection mirror db connection.
	 */
	public void executeBefore(Connection mirrorDbConnection) throws CLException
    {

        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"executeBefore",null);



        // The database callback runs before any table callback. If it throws, no table callback
        // runs.
        executeBeforeDb(mirrorDbConnection);
        executeBeforeTables(mirrorDbConnection);


        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"executeBefore",null);
    }



    /**
     * executeBeforeDb execute before db callback policy if implemented.
     * @param mirrorDbConnection mirror db connection.
     */
    protected void executeBeforeDb(Connection mirrorDbConnection) throws CLException
    {

        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"executeBeforeDb",null);



        if (beforeDbReplicatePolicy_.implementsExecute())
        {   // Condition for only executing if before Db callback if implemented in order to avoid overhead of obtaining client info

                // get list of all sync users of this replication cycle
                Collection clientStringC = getClientStrings(mirrorDbConnection);
                // Convert client info to correspondent info
                CLCorrespondent[] clCorrespondent = clientsToCorrespondents(clientStringC);


                // A callback failure is stored before it is rethrown, so a later executeAfterDb on
                // this state can hand it to the after callback. The reset below is reached only on
                // success or when the callback is not implemented. That reset also drops a failure
                // left from the previous cycle.
                try
                {
                    ((BeforeDbReplicatePolicy)beforeDbReplicatePolicy_).execute (clCorrespondent);
                }
                catch (CLException ce)
                {

                    if (DSYUtilities.tracingException())
                         DSYUtilities.traceException(getClass().getName(),"executeBeforeDb",ce);


                    // set current exception to thrown exception
                    currentFatalException_ = ce;
                    throw ce;
                }

        }
        else if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(getClass().getName(),"executeBeforeDb",rdbInfo_.getDatabase() + " does not implement BeforeDbReplicatePolicy.execute()");
        }
        // Reset current exception in prep for next repl cycle
        currentFatalException_ = null;

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"executeBeforeDb",null);


    }



    /**
     * clientsToCorrespondents convert from DSY client string information to custom logic correspondant
     * @param clientStringC  collection of client strings.
     * @return Array of correspondant's
     */
    protected static CLCorrespondent[] clientsToCorrespondents(Collection clientStringC)
    {
        // Client strings with no known device give null and are skipped. The array can therefore
        // be shorter than the input, and an empty collection gives a zero-length array.
        ArrayList resultList = new ArrayList();

        for (Iterator clientStringIt = clientStringC.iterator(); clientStringIt.hasNext();)
        {
            String clientString = (String)clientStringIt.next();
            CLUserCorrespondent clCorrespondent = clientToCorrespondent(clientString);
            if (clCorrespondent != null)
                resultList.add(clCorrespondent);
        }

        CLCorrespondent[] aCLCorrespondent = new CLCorrespondent[resultList.size()];
        return (CLCorrespondent[]) resultList.toArray(aCLCorrespondent);

    }



    /** Convert single client string to single CLCorrespondent
     *
     * @param clientString
     * @return correspondent object derived from clientString
     */
    public static CLUserCorrespondent clientToCorrespondent(String clientString)
    {
        // The client string is split at '_'. The second part is used as the device id. SplitInTwo
        // must return at least two elements.
        String[] tokens = StrUtil.SplitInTwo(clientString,'_');
        String deviceType = tokens[0];
        String deviceId = tokens[1];

        Device device = null;
        try
        {
            // This method has no throws clause, so a lookup failure is logged and rethrown
            // unchecked.
            device =  MetaData.getDevicePlus(deviceId);
        }
        catch (SQLException se)
        {
            String msg = "MetaData.getDevicePlus failed. "+ "deviceId=" + deviceId + " because "+ se;

            SimpleReplicationEngine.logDatabaseError("CLReplicateDbState", "clientToCorrespondent", se);
            String text = Messages.getText(Messages.DSYG001E, new Object[] {msg});
            RuntimeException re = new RuntimeException(text);
            throw re;
        }

        CLUserCorrespondent result = null;
        // An unknown device yields null, which clientsToCorrespondents drops. A device with no
        // client is treated as an error, not skipped.
        if (device != null)
        {
            Client client = device.getClient();
            if (client == null)
            {
                String msg = "MetaData bug? Client=null; Device=" + device;

                String text = Messages.getText(Messages.DSYG001E, new Object[] {msg});
                RuntimeException e = new RuntimeException(text);
                throw e;
            }


            result = new CLUserCorrespondent (deviceId, client.getName());

        }
        return result;
    }





    /**
     * executeBeforeTables
     * @param mirrorDbConnection mirror db connection.
     */
    protected void executeBeforeTables(Connection mirrorDbConnection) throws CLException
    {

        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"executeBeforeTables",null);


        for (Iterator tableStateIt = tableStates_.iterator(); tableStateIt.hasNext();)
        {
            CLReplicateTableState tableState = (CLReplicateTableState) tableStateIt.next();
            tableState.executeBefore(mirrorDbConnection);

        }




        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"executeBeforeTables",null);

    }


	/**executeAfter  -- callback executeAfter for tables and database.
	 *
	 */
	public void executeAfter() throws CLException
    {

        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"executeAfter",null);


        // Tables go first so that executeAfterDb sums the counts and candidate exceptions they
        // leave behind.
        executeAfterTables();
        executeAfterDb();


        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"executeAfter",null);

    }



	/**
	 * executeAfterDb
	 */
	protected void executeAfterDb() throws CLException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"executeAfterDb",null);


         if (afterDbReplicatePolicy_.implementsExecute())
         {

            // A new result is built each cycle. It carries any fatal exception recorded in the
            // before stage or by getInternalException.
            CLResultImpl clResult = new CLResultImpl();
            // Set the fatal exception (null if none)
            if (currentFatalException_ != null)
                clResult.setFatalException(currentFatalException_);



            // Aggregate the Conflict Actions Counts and the CL Candidate Reject failure exceptions from the table objects

             int totalUserDeleteCount = 0;
             int totalUserInsertCount=0;
             int totalUserUpdateCount = 0;
             int totalUserRejectCount = 0;
             ArrayList totalCandidateExceptionList = new ArrayList();

             // Totals are summed over all tables. For example, delete counts of 3 and 4 give a
             // total of 7.
             for (Iterator tableStateIt = tableStates_.iterator(); tableStateIt.hasNext();)
             {
                 CLReplicateTableState tableState = (CLReplicateTableState) tableStateIt.next();

                 totalUserDeleteCount += tableState.currentUserDeleteCount_;
                 totalUserInsertCount += tableState.currentUserInsertCount_;
                 totalUserUpdateCount += tableState.currentUserUpdateCount_;
                 totalUserRejectCount += tableState.currentUserRejectCount_;


                 totalCandidateExceptionList.addAll(tableState.currentCandidateExceptionVect_);

             }
             // Set the repliction Action count status
             clResult.setUserDeleteCount(totalUserDeleteCount);
             clResult.setUserInsertCount(totalUserInsertCount);
             clResult.setUserUpdateCount(totalUserUpdateCount);
             clResult.setUserRejectCount(totalUserRejectCount);
             // Set the exceptions for failed CL Candidates
             if (totalCandidateExceptionList.size() > 0)
             {

                 // Every element gathered from the tables must be a CLCandidateException, or the
                 // typed toArray fails.
                 CLCandidateException[] candidateExceptions = (CLCandidateException[]) totalCandidateExceptionList.toArray(new CLCandidateException[totalCandidateExceptionList.size()]);
                 clResult.setExceptions(candidateExceptions);
             }

            try
            {
                    // Execute the after db replicate call back
                    ((AfterDbReplicatePolicy)afterDbReplicatePolicy_).execute(clResult);

            }
            catch (CLException ce)
            {
                if (DSYUtilities.tracingException())
                     DSYUtilities.traceException(getClass().getName(),"executeAfterDb",ce);

                    // The failure is stored on this state as well as being thrown to the caller.
                    currentFatalException_ = ce;
                    throw ce;

            }

         }





        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"executeAfterDb",null);

    }

	/**
	 * executeAfterTables
	 */
	protected void executeAfterTables() throws CLException
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"executeAfterTables",null);

        for (Iterator tableStateIt = tableStates_.iterator(); tableStateIt.hasNext();)
        {
            CLReplicateTableState tableState = (CLReplicateTableState) tableStateIt.next();
            tableState.executeAfter();

        }

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"executeAfterTables",null);
    }




    /** Returns Collection of client stings of all sync users in this cycle in order to
     * provide the required correspondents information to the before db replicate callback
	 *
	 *
	 * @param mirrorDbConnection mirror db connection.
     * @return collection client string obejcts.
     *
     */
    protected Collection getClientStrings(Connection mirrorDbConnection)
    {


        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"getClientStrings",null);


        Collection result = null;
        try
        {
            // The software version of the open staging is passed on to the sync user query.
            int swVer = getSWVer(mirrorDbConnection);
            result = MirrorSyncMonitor.retrieveAllSyncUsers(mirrorDbConnection, swVer);

        }
        catch (SQLException se)
        {

            final String msg = "SQLException caused : " + se;

            // Unchecked, so the SQL failure stops executeBeforeDb before the reset of
            // currentFatalException_. The failure stays recorded here.
            throw getInternalException(getClass().getName(), "getClientStrings", msg);

        }




        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"getClientStrings",null);


        return result;
    }


    /** Creates and logs an internal exception and records it as the current fatal exception
     *
     * @param className class name of calling method.
     * @param methodName method name of calling method.
     * @param msg message String.
     * @return RuntimeException internal runtime exception.
     */
    public RuntimeException getInternalException(String className, String methodName, String msg)
    {
            // Besides building the exception, this sets currentFatalException_ and logs the error.
            // The caller is expected to throw the returned exception.
            String txt = Messages.getText(Messages.DSYG001E, new Object[] {msg});
            RuntimeException internalException = new RuntimeException(txt);

            currentFatalException_ = new CLException(txt, internalException);
            LogErrorMgr.logError(1, 1, null, null, null,internalException);
            // subsName is passed as null. dbName is null once close has cleared rdbInfo_.
            String dbName = null;
            String subsName = null;
            if (rdbInfo_ != null)
                dbName = rdbInfo_.getDatabase();

            SimpleReplicationEngine.logInternalError(className, methodName, msg, subsName, dbName);
            return internalException;
    }


    /** close
     *
     */
    public void close()
    {
        // Drops every reference held by this state. Any execute call after close fails on the
        // cleared fields.
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"close", null);

        if (replEngine_ != null)
        {
            // The engine's back reference is cleared before replEngine_ is dropped, so the engine
            // stops pointing at this closed state.
            replEngine_.setCLDbState(null);
            replEngine_ = null;
        }
        if (tableStates_ != null)
        {
            tableStates_.clear();
            tableStates_ = null;
        }

        currentFatalException_ = null;
        beforeDbReplicatePolicy_ = null;
        afterDbReplicatePolicy_ = null;
        rdbInfo_ =null;

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"close",null);

    }
/** Returns the software version of the open staging for this repl cycle
     *
     *
     * @return Software version no.
     */
    int getSWVer(Connection con)
    {
       if ( DSYUtilities.tracingEntry())
           DSYUtilities.traceEntry("CLReplicateDbState","getSWVer",new Object[]{con});

       Integer INTswVer ;

        try
        {
            // Needs the engine stored by the constructor. replEngine_ is null when the constructor
            // was given an engine that is not a CLReplEngine.
            SimpleReplicationEngine simpleReplEngine_ = (SimpleReplicationEngine)replEngine_;

            INTswVer = simpleReplEngine_.getRepState().getOpenStagingSWVer(con);
        }
        catch (SessionMonitorException sme)
        {
            // System error

            final String msg = sme.toString();

            // A monitor failure is recorded as the current fatal exception and rethrown unchecked.
            throw getInternalException(getClass().getName(), "getSWVer", msg);

        }


        if ( DSYUtilities.tracingExit())
            DSYUtilities.traceExit("CLReplicateDbState","getSWVer",new Object[]{INTswVer});
        return INTswVer;

    }


    protected static final String DSY = "DSY";




}
