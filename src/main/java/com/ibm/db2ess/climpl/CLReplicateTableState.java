/*
 * Holds the state for one table during a custom-logic replication pass and runs the before and
 * after user exits for it. The constructor takes a mirror of the table info from
 * `cloneToMirror()`, reads policies 3 and 4 from it, and resolves a table suffix through
 * TableMapper. `executeBefore` queries the distinct clients of the ST table for the current
 * software version, turns them into correspondents and calls the before exit. `execute` hands
 * control to the engine kept in the db state. `executeAfter` packs the counters and exceptions
 * into a CLResultImpl for the after exit. The public counters, candidate-exception vector and
 * fatal exception are shared with other code, and `getInternalException` also writes the fatal
 * exception.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.AfterTableReplicatePolicy;
import com.ibm.db2ess.cl.BeforeTableReplicatePolicy;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.lf.SQLSubstringBuilder;
import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.repl.SimpleReplicationEngine;
import com.ibm.db2ess.repl.TableMapper;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * CLReplicateTableState keeps information about the ST that CLReplEngine
 * is processing.
 */
public class CLReplicateTableState {
	public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Both policies come from the mirror table info in the constructor and are cleared by `close`.
	 */
	protected CustomLogicPolicy beforeTableReplicatePolicy_ = null;
	protected CustomLogicPolicy afterTableReplicatePolicy_ = null;
	
	protected CLReplicateDbState dbState_= null;
	protected RDbInfo rdbInfo_= null;
    public MirrorTableInfo rdbTableInfo_= null;
    /**
     * Appended to "ST" to name the table that `getClientStrings` queries; the constructor throws
     * rather than leave it null.
     */
    protected String suffix_ = null;
	public SQLSubstringBuilder sBldr_ = null;

	// Active Instance State Variables
	public Vector currentCandidateExceptionVect_ = new Vector();
	/**
	 * Set when either user exit throws a CLException, and also whenever `getInternalException`
	 * builds an error, so the after exit can see it.
	 */
	public CLException currentFatalException_ = null;
	public int currentUserDeleteCount_ = 0;
	public int currentUserInsertCount_ = 0;
	public int currentUserUpdateCount_ = 0;
	public int currentUserRejectCount_ = 0;
	
	/**
	 * Constructs CLReplicateTableState.
	 */
	public CLReplicateTableState( CLReplicateDbState iCaller
								, RDbInfo iRDbInfo
								, RDbTableInfo iRDbTableInfo
								) throws CLException
	{
		if(DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),"constructor",null);
		}
		
		dbState_ = iCaller;
		rdbInfo_ = iRDbInfo;
        // The later casts to CustomLogicHolder and SubTable are applied to this mirror object, not
        // to the argument.
        rdbTableInfo_ = iRDbTableInfo.cloneToMirror();

		// 3 = before table replicate policy, 4 = after table replicate policy
		beforeTableReplicatePolicy_ =
			((CustomLogicHolder)rdbTableInfo_).getCustomLogicPolicy(3);
		afterTableReplicatePolicy_ =
			((CustomLogicHolder)rdbTableInfo_).getCustomLogicPolicy(4);

		if(DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),"constructor",null);
		}


        String dbName = null;
        String mirrorSchema = null;
        String mirrorTable = null;
        TableMapper tableMapper = null;
        // A mapper already registered for this database, schema and table is reused, otherwise a
        // new one is built. Any exception here, including a failed cast, becomes an internal
        // error; names not yet read show as null in the message.
        try {
            dbName = rdbInfo_.getDatabase();
            mirrorSchema = ((SubTable)rdbTableInfo_).getTargetSchema();
            mirrorTable = ((SubTable)rdbTableInfo_).getTargetTable();
            tableMapper =  TableMapper.get(dbName, mirrorSchema, mirrorTable);
            if (tableMapper == null) {
                tableMapper = new TableMapper(dbName, mirrorSchema, mirrorTable);
            }
            suffix_ = tableMapper.getSuffix();
        }
        catch (Exception e) {
            String message = "Unable to get or construct TableMapper because "
                + e
                + "  dbName=" + dbName
                + " mirrorSchema=" + mirrorSchema
                + " mirrorTable=" + mirrorTable;
            throw getInternalException(getClass().getName(), "constructor", message);
        }
		// Without this check the query in `getClientStrings` would name the table "STnull".
		if (suffix_ == null) {
			String message = "TableMapper.getSuffix() returned null.  dbName=" + dbName
                + " mirrorSchema=" + mirrorSchema
                + " mirrorTable=" + mirrorTable;
			throw getInternalException(getClass().getName(), "constructor", message);
		}

		// Built last, so it is only created once the suffix is known.
		sBldr_ = new SQLSubstringBuilder(rdbTableInfo_);
	}
	
	
	/**
	 * Called before the replication of a table starts.
	 */
	public void executeBefore(Connection iMirrorDbConnection) throws CLException {
		if(DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),"executeBefore",null);
		}
		
		// When the policy does not implement `execute`, the exit is skipped and the counters and
		// exceptions keep whatever values they already had.
		if(beforeTableReplicatePolicy_.implementsExecute()) {
            Collection clientStringC = getClientStrings(iMirrorDbConnection);
			CLCorrespondent[] clCorrespondentArray = CLReplicateDbState.clientsToCorrespondents(clientStringC);
			// Call user exit
			try {
				((BeforeTableReplicatePolicy)beforeTableReplicatePolicy_).execute(clCorrespondentArray);			
			}
			catch (CLException ce) {
				if(DSYUtilities.tracingException()) {
					DSYUtilities.traceException(getClass().getName(),"executeBefore",ce);
				}	
				// Kept so the after exit still receives the failure even though it is rethrown
				// here.
				currentFatalException_ = ce;
				throw ce;
			}
			
			// User exit succeeded.  Reset internal state.
			currentCandidateExceptionVect_ = new Vector();
			currentFatalException_ = null;
			currentUserDeleteCount_ = 0;
			currentUserInsertCount_ = 0;
			currentUserRejectCount_ = 0;
			currentUserUpdateCount_ = 0;
			

		}
		else {	
			if(DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo( getClass().getName()
									  , "executeBefore"
									  , ((SubTable)rdbTableInfo_).getFullTargetTableName() + " does not implement BeforeTableReplicatePolicy.execute()"
									  );
			}		
		}
				
		if(DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),"executeBefore",null);
		}
	}
	
	/**
	 * Returns the distinct CLIENT values for the current software version, as an empty list if
	 * there are none. For example, suffix "7" and version 12 give "SELECT DISTINCT CLIENT FROM
	 * <schema>.ST7 WHERE SWVER=12". Any failure is rethrown as the RuntimeException from
	 * `getInternalException`.
	 */
	protected Collection getClientStrings( Connection iMirrorDbConnection ) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),"getClientStrings",null);
		}

        int swVer = dbState_.getSWVer(iMirrorDbConnection);

        String sqlString = "SELECT DISTINCT CLIENT"
            + " FROM " + DSYDatabase.getSchema() + ".ST" + suffix_
            + " WHERE SWVER=" + String.valueOf(swVer);
        
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(getClass().getName(),"getClientStrings",null,sqlString);
        }

        Statement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        try {
            stmt = iMirrorDbConnection.createStatement();
            rs = stmt.executeQuery(sqlString);
            // A null CLIENT value is still added to the list as null.
            if(rs!=null) {
                while(rs.next()) {
                    String clientString = rs.getString("CLIENT");
                    result.add(clientString);
                }
            }
        }
        catch (Exception e) {
            String message = "SQL: " + sqlString + " caused " + e;
            throw getInternalException(getClass().getName(),"getClientStrings", message);
        }
        finally {
            // An exception thrown here replaces any exception already leaving the try block.
            try {
                if(rs != null) {
                    rs.close();
                    rs = null;
                }
                if(stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (SQLException se) {
                String message = "Unable to close ResultSet or Statement because " + se;
                throw getInternalException(getClass().getName(),"getClientStrings",message);
            }
        }
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),"getClientStrings",null);
		}

        return result;
	}
	
	
	/**
	 * Called after the replication of a table ends.
	 */
	public void executeAfter() throws CLException {
		if(DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),"executeAfter",null);
		}
				
		if(afterTableReplicatePolicy_.implementsExecute()) {
			CLResultImpl clResult = new CLResultImpl();
			// With no candidate exceptions the array is never set, so `getExceptions()` on the
			// result returns null rather than an empty array.
			if (currentCandidateExceptionVect_.size() > 0) {
				clResult.setExceptions((CLCandidateException[])(currentCandidateExceptionVect_.toArray(new CLCandidateException[0])));
			}
			if (currentFatalException_ != null) {
				clResult.setFatalException(currentFatalException_);
			}
			// These are the counts gathered since the last successful before exit, or since
			// construction.
			clResult.setUserDeleteCount(currentUserDeleteCount_);
			clResult.setUserInsertCount(currentUserInsertCount_);
			clResult.setUserRejectCount(currentUserRejectCount_);
			clResult.setUserUpdateCount(currentUserUpdateCount_);

			// Call user exit
			try {
				((AfterTableReplicatePolicy)afterTableReplicatePolicy_).execute(clResult);			
			}
			catch (CLException ce) {
				if(DSYUtilities.tracingException()) {
					DSYUtilities.traceException(getClass().getName(),"executeAfter",ce);
				}	
				// Recorded for consistency with `executeBefore`, then passed on to the caller.
				currentFatalException_ = ce;
				throw ce;
			}				
		}
				
		if(DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),"executeAfter",null);
		}
	}	
	
	
	/**
	 * Do the replication now.
	 */
	public void execute() throws CLCandidateException {
        if (DSYUtilities.tracingData()) {
            DSYUtilities.traceData(getClass().getName(),"execute", "entry");
        }
        // These checks throw RuntimeExceptions, not the declared CLCandidateException.
        if ( dbState_ == null ) {
            throw getInternalException( getClass().getName(), "execute"
                                      , "dbState_ == null, should never happen");
        }
        CLReplEngine replEngine = dbState_.replEngine_;
        if (replEngine == null) {
            throw getInternalException( getClass().getName(), "execute"
                                      , "replEngine == null.  Did the engine extend CLReplEngine?");
        }
        
        // All replication work runs in the engine taken from the db state; nothing from this
        // object is passed in.
        replEngine.execute();

        if(DSYUtilities.tracingData()) {
            DSYUtilities.traceData(getClass().getName(),"execute", "exit");
        }
    }


    /**
     * Wraps the message in message DSYG001E, stores it as the fatal exception, and logs it twice.
     * It returns the exception instead of throwing it, so callers write "throw
     * getInternalException(...)".
     */
    public RuntimeException getInternalException(String iClassName, String iMethodName, String iMessage) {
        String message = Messages.getText(Messages.DSYG001E,new Object[]{iMessage});
        RuntimeException e = new RuntimeException(message);
        
        /// Be sure to save the exception so later we can pass it to the
        /// after exit in CLResult.setFatalException().
        currentFatalException_ = new CLException(message, e);

        // Log the error through LogErrorMgr and the replication engine.
        LogErrorMgr.getInstance();
        // The subscription name passed to the engine log below is always null.
        LogErrorMgr.logError(1,
                              1,
                              null,
                              null,
                              null,
                              e);

        String dbName = null;
        String subsName = null;
        // After `close` the database info is gone, so the database name is logged as null.
        if (rdbInfo_ != null) {
            dbName = rdbInfo_.getDatabase();
        }
        SimpleReplicationEngine.logInternalError(iClassName, iMethodName, iMessage, subsName, dbName);
        return e;
    }
    
        
	/**
	 * Clears each candidate exception and every policy and table reference. `executeBefore`,
	 * `executeAfter` and the SQL builder depend on these, so none of them can run afterwards.
	 * `dbState_` and `suffix_` are kept.
	 */
	public void close() {
		if(DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(),"close",null);
		}
			
		if (currentCandidateExceptionVect_!=null) {
			Iterator ceIt = currentCandidateExceptionVect_.iterator();
			int ceIdx = 0;
			while (ceIt.hasNext()) {
				ceIt.next();
				// `Vector.set` does not change the vector's structure, so the iterator stays valid
				// while each element is nulled in place.
				currentCandidateExceptionVect_.set(ceIdx++,null);
			}
			currentCandidateExceptionVect_ = null;
		}
		currentFatalException_ = null;

		beforeTableReplicatePolicy_ = null;
		afterTableReplicatePolicy_ = null;

		rdbInfo_ = null;

		rdbTableInfo_ = null;

		sBldr_ = null;

		if(DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(),"close",null);
		}
	}
}
