package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.mdsp.RelationalAction;
import com.ibm.mobileservices.mdsp.RelationalActionInputIterator;
import com.ibm.mobileservices.mdsp.SessionInfo;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

// *************************************************************************************************
//
//    Class Name:    OutputTableActionInputIterator
//
//    Package:       com.ibm.mobileservices.adapter.rdb
//
//    Usage:         :::::: SAMPLE ::::::::
//                   group4Iterator = new OutputTableActionInputIterator( adapter, sessionInfo, connection );
//                      while( group4Iterator.gotoNextAction() ) {
//
//                      }
//                   group4Iterator.close();
//
//    Purpose:       This class implements Core's RelationalActionInputIterator interface
//                   to provide a way to go through each set of  DSY.xxxO tables for a subscription belonging the RDB database.
//
//    Dependences:   This class utilizes other RDB classes from RDB contained in this package.
//
// *************************************************************************************************
public class OutputTableActionInputIterator implements RelationalActionInputIterator {

    //
    // Local members
    //


	protected RDbDbAdapter       fAdapter;          // DB adapter for RDB
    protected RDbInfo            fDbInfo;           // Keeper of Servlet's dynamic information
    protected Connection         fConnection;       // Pointer to JDBC Connection object
    protected SessionInfo  fSessionInfo;       // Keeper of Session's information.
    protected String             fClient;           // client in question
    protected int                fSession;          // session number
    protected String             fOperation;        // operation string: "ADD", "UPDATE", etc.

    protected Vector             fTableInfos;       // Collection of RDbTableInfo objects representing the actual subTables
    protected Enumeration        fTableInfosEnum;   // Enumerator used to go through the subTables actually on database
    protected RDbTableInfo       fCurrentTableInfo; // Current table being Enumerated through
    protected ResultSet          fCurrentResults;   // result set of current table
    protected JdbcAction         fCurrentAction;    // current action being built: should be having
                                                    // data from current table.
    protected boolean            fGoneBack;

    protected static final int   kNoSuchRow = -1;   // A value for current row number used when it's not on a valid range

    protected int      fCurrentRowNumber;     // row number currently ready to be retrieved.
    protected int      fCurrentMessageNumber; // current message number
    protected PreparedStatement fMessageNumberUpdateStatement;
    protected static final int kIndex_MessageNumber = 1;
    protected static final int kIndex_FirstRowNumber = 2;
    protected static final int kIndex_LastRowNumber = 3;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


    //
    // Constructor
    //

    public OutputTableActionInputIterator( RDbDbAdapter iAdapter, SessionInfo iSessionInfo, Connection iConnection) {


		// Records passed
        //
		fAdapter     = iAdapter;
		fSessionInfo = iSessionInfo;
		// fSessionInfo must not be null. Database info, session, client and operation are read
		// from it once, here, and kept for the life of the iterator.
		fDbInfo      = fSessionInfo.getDbInfo();
	    fSession     = fSessionInfo.getSession();
        fClient      = fSessionInfo.getClient();
        fOperation   = fSessionInfo.getOperationString();

        fConnection  = iConnection;

        // Can Enumerate now!
        //
		fTableInfos = new Vector();

		Vector replSubTables = fSessionInfo.getReplSubTables();

		// Adds one table info per replicated subtable, in the same order, so output tables are
		// visited in subscription order.
		for (int i=0; i < replSubTables.size(); i++) {
			SubscriptionRDbSubTable srsTable = (SubscriptionRDbSubTable) replSubTables.elementAt(i);

			// The lookup key is "schema.table"; for example, target schema "S" and table "T" give
			// "S.T".
			RDbTableInfo tableInfo = fDbInfo.getTable(srsTable.getTarget_schema() + "." + srsTable.getTarget_table());

			fTableInfos.addElement( tableInfo );
		}

        // The enumeration is taken once; gotoNextAction walks it forward and never restarts it.
        fTableInfosEnum = fTableInfos.elements();

        fCurrentMessageNumber = 1;

		// Current results is null so that we can get the next table
		//
        fCurrentResults  = null;
        // Starts false so that the first gotoNextAction call advances to a real row.
        fGoneBack = false;

    }

    // Does nothing.
    public void actionWasPutInDomNumber( int iNumber ) {
    }

    // Releases the current result set and its statement, if any.
    //
    public void close() {
        try {
            closeCurrentResults();
        }
        catch (SQLException e) {
            LogErrorMgr.getInstance();
            LogErrorMgr.logError(1, 1, null, null, fClient, e);
        }
    }

    private void closeCurrentResults() throws SQLException {
        if( fCurrentResults != null ) {
            ResultSet rs = fCurrentResults;
            fCurrentResults = null;
            Statement s = rs.getStatement();
            try {
                rs.close();
            }
            finally {
                if( s != null ) {
                    s.close();
                }
            }
        }
    }

    public RelationalAction getCurrentAction() {
        return fCurrentAction;
    }

    public RDbTableInfo getCurrentTableInfo() {
        return fCurrentTableInfo;
    }



	// getTableResults
	//
	// Gets the results of an output table, given its tableinfo object.
	// return the resutset associated to the output table.
	//

	protected ResultSet getTableResults( RDbTableInfo tableInfo ) {

		ResultSet rs = null;
		PreparedStatement stmt = null;
		TableMapper tableMapper = null;

		try {

			// Get the output table name given
			// the subscription table name.
			//
			tableMapper                 = TableMapper.get( tableInfo.getDbInfo().getName(), tableInfo.getTargetSchemaName(), tableInfo.getTargetTableName() );
			String outputTableName      = tableMapper.getOutputTableName();

	        // The table name is concatenated into the text because JDBC parameters can bind only
	        // values, not table names.
	        String queryString = "select * from dsy.";
	        queryString += outputTableName;
	        queryString += " where client=?" ;
	        // Rows come grouped by reject and then by op, and actions are produced in that order.
	        queryString += " order by reject, op";

			stmt = fConnection.prepareStatement( queryString );
			// The client column is matched against device name, "_" and client; for example,
			// device "D1" and client "C7" give "D1_C7".
			stmt.setString( 1, fSessionInfo.getDeviceName() + "_" + fClient );

			rs = stmt.executeQuery();
		}
	    catch (SessionMonitorException e) {
	        LogErrorMgr.getInstance();
			  LogErrorMgr.logError(1, 1, null, null, fClient, e);
	        return null;
	    }
		catch (SQLException e ) {
            LogErrorMgr.getInstance();
			  LogErrorMgr.logError(1, 1, null, null, fClient, e);
            if( stmt != null ) {
                try {
                    stmt.close();
                }
                catch (SQLException e2) {
                }
            }
            return null;
    	}

		return rs;
	}






    // Makes the next call to gotoNextAction return true for the
    // current action again.
    public void gobackOneAction() {
    		// Only one step back is remembered; calling this twice before gotoNextAction still
    		// replays just one action.
    		fGoneBack = true;
    }

    public boolean gotoNextAction() {

        // Makes next action ready, which may imply going to a different
        // Output table...
        //
        // will return true if a row is ready
        //     false if not

        // two criteria for success
        //
        //  1. still have valuable data on this output table to work out.
        //  2. NBE and more rows in the current output table not returned
        //

		try {
           boolean jumpedRelation = false;

   			// A replay returns true without moving the cursor or building a new action, so
   			// getCurrentAction returns the same object as before.
   			if (fGoneBack) {
   				fGoneBack = false;
                 return true;
			}

			// Skips tables whose result set is null or has no rows, until a row is ready or no
			// tables remain. When the result set is null, next() is not called.
			while ( fCurrentResults == null || !fCurrentResults.next() ) {

                // end of fCurrentResutls
                // or there wasn't any result set to begin with.

				if ( !fTableInfosEnum.hasMoreElements() ) {
                    // leave if end of both fCurrentResutls and the Enumerator
                    // reached.
                    fAdapter.setResultSetsGathered();

                    // The last result set is closed before returning false. Later calls also
                    // return false, and each one calls setResultSetsGathered again.
                    closeCurrentResults();
					return false;
				}

                // Let's assume another table.  Close the result set if it's there.
                //
                fCurrentTableInfo = (RDbTableInfo) fTableInfosEnum.nextElement();

                // The previous table's result set is closed before the next table is queried.
                closeCurrentResults();

                // go get the results set
                //
                fCurrentResults = getTableResults( fCurrentTableInfo );

                jumpedRelation = true;

			}

            // At this time assume current fCurrentResults has a row
            // for fCurrentAction.
            //

            // may need to dispose the TableMapper object used previously.
            //
			fCurrentAction   = new JdbcAction( fCurrentResults, fCurrentTableInfo );

            if (jumpedRelation) {
                // if just entered a different output table, we'll have to set the
                // the following that is bound to it
                //
                RDbTableInfo tableInfo = (RDbTableInfo)fCurrentAction.getTableInfo();
                TableMapper.get( tableInfo.getDbInfo().getName(), tableInfo.getTargetSchemaName(), tableInfo.getTargetTableName() );
            }

			return true;
		}
		catch (Exception e) {
            LogErrorMgr.getInstance();
			  LogErrorMgr.logError(1, 1, null, null, "<client>", e);
            try {
                closeCurrentResults();
            }
            catch (SQLException e2) {
            }
			return false;
		}
	}	// end gotoNextAction
}
