package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.TableSyncInPolicy;
import com.ibm.mobileservices.adapter.rdb.JdbcAction;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.common.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CLSync {

	public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static final String CLASSNAME = "CLSync";

 	/**
	 * Process a single input row in a sync session.
     */
	public static void processRow(CLSyncState ioCLSyncState) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(CLASSNAME, "processRow", null);
		}
		
		// Get the user's CLPolicy
		TableSyncInPolicy tableSyncInPolicy =
			(TableSyncInPolicy) ioCLSyncState.getCurrentTableSyncInPolicy();

		// Convert the PDA row's JdbcAction to a CLSyncInRecord
		JdbcAction inputAction = ioCLSyncState.getInputAction();
		// Field order follows getSubscribedColumns(). getActionFromCandidate reads values back by
		// the same index, so both must see the same column order.
		Object[] fields = getFieldsFromAction(inputAction, ioCLSyncState);
		int op = getOpFromAction(inputAction, ioCLSyncState);
		CLSyncInRecord syncInRecord = ioCLSyncState.newCLSyncInRecord(fields, op);		
		
		// Call the user's CLPolicy on the row
		try {
			// apply() runs only if the policy returns normally. No exception propagates: each is
			// stored as currentFatalException_, so callers must check that field after every row.
			tableSyncInPolicy.execute(syncInRecord);

			// Apply the SyncInRecord to the mirror table
			syncInRecord.apply();
		}
		catch (CLException ce) {
			if ( DSYUtilities.tracingException() ) {
				DSYUtilities.traceException(CLASSNAME, "processRow", ce);
			}
			ioCLSyncState.currentFatalException_ = ce;
		}
		catch (Exception e) {
			if ( DSYUtilities.tracingException() ) {
				DSYUtilities.traceException(CLASSNAME, "processRow", e);
			}
			// Other exceptions are wrapped with their full stack trace as the message. 8092 is
			// only the initial buffer size, and the writer grows as needed.
			StringWriter sw = new StringWriter(8092);
			PrintWriter ps = new PrintWriter(sw);
			e.printStackTrace(ps);
			ioCLSyncState.currentFatalException_ = new CLException(sw.toString(), e);
		}

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(CLASSNAME, "processRow", null);
		}
	}	
		

	/**
	 * Converts from the old JdbcAction format to
	 * the new CLCandidate format.
	 * @param iInputAction Represents an operation on a row of an RDbTable.
	 * @return CLCandidate The prevailing candidate of the row.
	 */
	public static CLCandidate convertActionToCandidate(JdbcAction iInputAction, CLSyncState iSyncState ) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(CLASSNAME, "convertActionToCandidate", null);
		}

		// Convert the PDA row's JdbcAction to a CLSyncInRecord
		Object[] fields = getFieldsFromAction(iInputAction, iSyncState);
		int op = getOpFromAction(iInputAction, iSyncState);
		// No policy is run and nothing is applied; the record exists only to read its prevailing
		// candidate.
		CLSyncInRecord syncInRecord = iSyncState.newCLSyncInRecord(fields, op);		

		// Take the prevailing candidate
		CLCandidate prevailingCandidate = syncInRecord.getPrevailingCandidate();

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(CLASSNAME, "convertActionToCandidate", null);
		}
		return prevailingCandidate;
	}

	/**
	 * Converts from the new CLCandidate format to
	 * the old JdbcAction format.
	 * @param iSyncInRecord The record whose prevailing candidate, or else
	 * original candidate, is converted.
	 */
	public static void convertCandidateToAction( CLSyncInRecord iSyncInRecord
                                               , CLSyncState oSyncState 
											   )
	{
 		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(CLASSNAME, "convertCandidateToAction", null);
		}
        
		// Get winning candidate
		CLCandidate winningCandidate = iSyncInRecord.getPrevailingCandidate();
		// Falls back to the original candidate when no prevailing one is set.
		if (winningCandidate == null) {
			winningCandidate = iSyncInRecord.getOriginalCandidate();
        }

		// Convert to JdbcAction
		JdbcAction outputAction = getActionFromCandidate(winningCandidate, oSyncState);

		// Set on CLSyncState
		oSyncState.setOutputAction(outputAction);

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(CLASSNAME, "convertCandidateToAction", null);
		}
	}    


   //////////////
	// Helper methods
	
	// Get all the fields from a JdbcAction
	protected static Object[] getFieldsFromAction(JdbcAction iAction, CLSyncState iCLSyncState) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry( CLASSNAME, "getFieldsFromAction", null );
		}

		List columnList = iAction.getTableInfo().getSubscribedColumns();
		Iterator columnIterator = columnList.iterator();
		Vector fieldVect = new Vector();
		while (columnIterator.hasNext()) {
			RDbColumnInfo rDbColumnInfo = (RDbColumnInfo) columnIterator.next();
			fieldVect.addElement(iAction.getValueForColumn(rDbColumnInfo));
		}
		
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit( CLASSNAME, "getFieldsFromAction", null );
		}
		return fieldVect.toArray();
	}


	// Determine the operation from a JdbcAction: 1 = delete, 2 = insert, 3 = update
	protected static int getOpFromAction(JdbcAction iAction, CLSyncState iCLSyncState) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry( CLASSNAME, "getOpFromAction", null );
		}

		// -1 is never returned; an unknown verb is logged and thrown.
		int op = -1;
		char verb = iAction.getVerb();
		switch (verb) {
		case 'D':
			op = 1;
			break;
		case 'I':
			op = 2;
			break;
		case 'U':
			op = 3;
			break;
		default:
			String message = Messages.getText( Messages.DSYG001E,
					 new Object[] {"Invalid verb: " + verb});
			RuntimeException e = new RuntimeException(message);
			iCLSyncState.logInternalError(CLASSNAME, "getOpFromAction", message);
			CLSyncState.dumpStack(e);
			throw e;
		}
			
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit( CLASSNAME, "getOpFromAction", null );
		}
		return op;
	}	


	// Converts a candidate to a JdbcAction
	protected static JdbcAction getActionFromCandidate(CLCandidate iCandidate, CLSyncState iCLSyncState) {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry( CLASSNAME, "getActionFromCandidate", null );
		}

		JdbcAction action = new JdbcAction();

		// Determine op
		int op = iCandidate.getOp();
		switch (op) {
		case 1:
			action.setVerb('D');
			break;
		case 2:
			action.setVerb('I');
			break;
		case 3:
			action.setVerb('U');
			break;
		default:
			String message = Messages.getText( Messages.DSYG001E,
					 new Object[] {"Invalid op: " + op});
			RuntimeException e = new RuntimeException(message);
			iCLSyncState.logInternalError(CLASSNAME, "getActionFromCandidate", message);
			CLSyncState.dumpStack(e);
			throw e;
		}

		// Set the table info
		RDbTableInfo rDbTableInfo = iCLSyncState.getCurrentRDbTableInfo();
		action.setTableInfo(rDbTableInfo);

		// Set all the field values
		List columnList = rDbTableInfo.getSubscribedColumns();
		Iterator columnIterator = columnList.iterator();
		RDbColumnInfo rDbColumnInfo = null;
		Object value = null;
		int columnIndex = 0;
		CLCandidateException candidateException = null;
		// columnIndex counts subscribed columns in list order, and the loop stops at the first
		// failing getObject. For example, a failure on the third column reports getObject(2).
		while (columnIterator.hasNext()) {
			rDbColumnInfo = (RDbColumnInfo) columnIterator.next();
			
			// Get the value from the candidate
			value = null;
			try {
				value = iCandidate.getObject(columnIndex);
			}
			catch (CLCandidateException candidateException_) {
				candidateException = candidateException_;
				break;
			}
			
			// Set the value on the action
			action.setValueForColumn(value, rDbColumnInfo);
			columnIndex++;
		}

		// Report a malformed CLCandidate after the loop, outside the try block.
		if (candidateException != null) {
			String message = Messages.getText( Messages.DSYG001E,
					 new Object[] { "CLCandidate.getObject(" + columnIndex + ") failed.  " + candidateException
								  + "  rDbColumnInfo = " + rDbColumnInfo });
			RuntimeException e = new RuntimeException(message);
			iCLSyncState.logInternalError(CLASSNAME, "getActionFromCandidate", message);
			CLSyncState.dumpStack(e);
			throw e;
		}
			
		if (DSYUtilities.tracingInfo()) {
			DSYUtilities.traceInfo( CLASSNAME, "getActionFromCandidate", "action = " + action.toString());
		}
			
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit( CLASSNAME, "getActionFromCandidate", null );
		}
		return action;
	}	
}
