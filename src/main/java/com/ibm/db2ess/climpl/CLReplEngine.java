package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.cl.TableReplicatePolicy;
import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.repl.TriggerReplicationEngine;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.db2ess.utils.OpUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// TriggerReplicationEngine subclass responsible for performing a custom-logic
// upload of data for a particular Mirror Table

public abstract class CLReplEngine extends TriggerReplicationEngine
{
    
	public static final String copyrightNotice =
		"Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Corp. 1999, 2003 " +
		"    All Rights Reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with Examplesoft Corp.";

	// record reference to tracing class name
	private static final String CLASSNAME = "CLReplEngine";
	
	// the associated CLReplicateDbState holding this object
	protected CLReplicateDbState	clDbState_ = null;

	// the TableReplicatePolicy that specifies custom logic to be invoked
	// before replication of a single row of a table
	protected CustomLogicPolicy		tableReplicatePolicy_ = null;

	// the CLReplRecord used when performing replication
	protected CLReplRecord 			clReplRecord_ = null;

	// the table state for this CLReplEngine
	protected CLReplicateTableState clTableState_ = null;

	// private fields

	private boolean customLogicExists	= false;
	/**
	 * This and the fields below describe the current ST row. They are reset for each row in
	 * uploadChanges and read by execute() and rejectCandidate().
	 */
	private boolean masterConflictExists	= false;
	private boolean masterRowExists   = false;

	private CLColumnInfo[] clColInfos = null;

	private char currentOp;

	private String defaultClient = null;
	
	private PreparedStatement pStmtSelectCandidatesFromSTyyyDVyyy = null;
	private ResultSet rsSelectFromSTyyy = null;
	private ResultSet rsSelectFromMaster = null;

	/**
	 * This is set by execute() when a SQLException cannot be turned into a candidate rejection.
	 * uploadChanges rethrows it.
	 */
	private SQLException potentiallyFatalSQLException = null;

	/**
	 * These count changes since the last commit. They are moved into clTableState_ on commit and
	 * cleared on commit or rollback.
	 */
	private int numUncommittedDeletes = 0;
	private int numUncommittedInserts = 0;
	private int numUncommittedUpdates = 0;
	private int numUncommittedRejects = 0;

	// Methods

	public void setCLDbState( CLReplicateDbState iCLDbState )
	{
		clDbState_ = iCLDbState;
	}

	protected static CLColumnInfo[] buildCLColumnInfoArray( MirrorTableInfo iRDbTableInfo )
	{
		final String METHODNAME = "buildCLColumnInfoArray";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( CLASSNAME, METHODNAME, new Object[] { iRDbTableInfo } );

		Collection rdbColumnInfoC = ((RDbTableInfo)iRDbTableInfo).getReplicatedColumns();
		Iterator rdbColumnInfoIt = rdbColumnInfoC.iterator();
		
		final CLColumnInfo[] clColumnInfoArray = new CLColumnInfo[ rdbColumnInfoC.size() ];
		RDbColumnInfo rdbColumnInfo;

		// The array keeps the order of getReplicatedColumns. The candidate fields are matched to
		// these entries by index.
		for( int i=0; rdbColumnInfoIt.hasNext(); )
		{
			rdbColumnInfo = (RDbColumnInfo)rdbColumnInfoIt.next();
			clColumnInfoArray[ i++ ] = new CLColumnInfo( rdbColumnInfo );
		}

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( CLASSNAME, METHODNAME, new Object[] { clColumnInfoArray } );
		return clColumnInfoArray;
	}

	// This method creates and returns a CLCandidate using the current row
	// from iResultSet and the values from iColumnInfos describing the
	// subscribed columns of the table being replicated.  The CLCandidate
	// is from a user, and therefore the CLUserCorrespondent, rejected
	// status and op of the CLCandidate are initialized to be consistent
	// with the columns CLIENT, ACCEPT and OP in the current row.
	//
	// REQUIRES:
	// - iResultSet must have a current row
	// - iResultSet contains the columns CLIENT, OP and ACCEPT, and the
	//   column $<col> for each column in iColumnInfos
	//
	// EFFECTS:
	// - returns a CLCandidate containing the fields from the current row
	//   of iResultSet for columns specified by iColumnInfos
	// - if the ACCEPT column is negative in the current row, the
	//   CLCandidate is marked as being rejected.
	// - returns null if the CLIENT field of the current row is not a referenced
	//   client within the current Db-level user list
	CLReplCandidate convertRsToUserCandidate( CLReplicateTableState iTableState,
			ResultSet iResultSet,
			CLColumnInfo[] iColumnInfos )
	throws SQLException
	{
		final String METHODNAME = "convertRsToUserCandidate";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { iTableState, iColumnInfos } );

		String stOp = iResultSet.getString( "OP" );
		// OP must be non-null and non-empty. Only its first character is used.
		int op = OpUtils.getOpAsInt( stOp.charAt( 0 ) );

		String clientString = iResultSet.getString( "CLIENT" );
		
		CLUserCorrespondent author = CLReplicateDbState.clientToCorrespondent(clientString);

		CLReplCandidate candidate = null;
		
		if( author != null )
		{
			// The client string is kept on the correspondent so execute() can compare it with
			// defaultClient and delete that client's ST row.
			author.stClientString_ = clientString;

			ArrayList fieldList = new ArrayList();

			CLColumnInfo columnInfo;
			String columnName;
			Object field;

			for( int i=0; i<iColumnInfos.length; i++ )
			{
				columnInfo = iColumnInfos[i];
				// ST columns carry a "$" prefix before the column name. Values are added in
				// iColumnInfos order, so index i of the fields matches iColumnInfos[i].
				columnName = "$" + columnInfo.getName();
				field = iResultSet.getObject( columnName );
				fieldList.add( field );
			}

			candidate = new CLReplCandidate( fieldList.toArray(), iColumnInfos,
			                                 op, author, false );

			int accept = iResultSet.getInt( "ACCEPT" );
			// A negative ACCEPT, such as the -2 set when a row is rejected, marks an earlier
			// rejection.
			if( accept < 0 )
				candidate.setRejected( true );

		}

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { candidate } );
        return candidate;
	}

	// This method creates and returns a CLCandidate using the current row
	// from iResultSet, iColumnInfos, iSourceOp, and iRowExists.  The CLCandidate
	// is from the Source, is marked as being rejected, and its op is iSourceOp.
	//
	// EFFECTS:
	// - If iRowExists is true, every field is taken from the column <col>
	//   of the current row.
	// - If iRowExists is false, only the primary key fields are set, taken
	//   from the columns $<col> of the current row; the other fields are null.
	CLReplCandidate convertRsToSourceCandidate( CLReplicateTableState iTableState,
	                                    ResultSet iResultSet,
	                                    CLColumnInfo[] iColumnInfos,
	                                    char iSourceOp, boolean iRowExists )
	throws SQLException
	{
		final String METHODNAME = "convertRsToSourceCandidate";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { iTableState, iColumnInfos, String.valueOf( iSourceOp ), String.valueOf( iRowExists ) } );

		int op = OpUtils.getOpAsInt( iSourceOp );

		CLSourceCorrespondent author = CLSourceCorrespondent.getSingleInstance();

		Object[] fieldArray = new Object[ iColumnInfos.length ];

		for( int i=0; i<fieldArray.length; i++ )
			fieldArray[i] = null;

		CLColumnInfo columnInfo;
		String columnName;

		for( int i=0; i<iColumnInfos.length; i++ )
		{
			columnInfo = iColumnInfos[i];
			
			if( iRowExists )
			{
				// Master Table columns have no "$" prefix, while ST columns do.
				columnName = columnInfo.getName();
				Object field = iResultSet.getObject( columnName );
				fieldArray[i] = field;
			}
			else if( columnInfo.getKeySeq() > 0 )
			{
				columnName = "$" + columnInfo.getName();
				Object field = iResultSet.getObject( columnName );
				fieldArray[i] = field;
			}
		}

		CLReplCandidate candidate = new CLReplCandidate( fieldArray, iColumnInfos, 
												         op, author, iRowExists );
		// A source candidate is always created rejected.
		candidate.setRejected( true );
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { candidate } );
		return candidate;
	}

	// This method returns the internal exception created by the associated
	// CLReplicateDbState for the specified iMessage.
	public RuntimeException getInternalException( String iClassName,
												  String iMethodName,
	                                 			  String iMessage )
	{
		return clDbState_.getInternalException( iClassName, iMethodName, iMessage );
	}

	// This method appends "-->" followed by iMessage to oTraceBuffer.
	public void traceAppend( String iMessage, StringBuffer oTraceBuffer )
	{
		oTraceBuffer.append( "-->" );
		oTraceBuffer.append( iMessage );
	}

	// This method builds the query selecting the candidates for one primary
	// key from the ST table of the mirror for the current swver.  When the
	// mirror has default columns, the ST table is joined with the DV table
	// on CLIENT and SWVER.  The rows are ordered by ACCEPT descending.
	private String sqlSelectCandidatesFromSTyyyDVyyy()
	{
        List pkColInfos = ((RDbTableInfo)super.mirrorTableInfo).getSubscribedPrimaryKeyColumns();
        String pkEqualityCond = DBUtils.getColumnEqualityStringWithRightSideQMarks( pkColInfos, "ST.$" );
        
		List subColInfos = ((RDbTableInfo)super.mirrorTableInfo).getSubscribedColumns();
        String subColNames = DBUtils.getColumnNames( subColInfos, ",", "ST.$", false, false );
        
		List defaultColInfos = ((RDbTableInfo)super.mirrorTableInfo).getDefaultColumns();
        String defaultColNames = DBUtils.getColumnNames( defaultColInfos, ",", "DV.$", false, false );
		
		int numDefaultCols = defaultColInfos.size();
        
		StringBuffer sql = null;
        
		if( numDefaultCols > 0 )
		{
			sql = new StringBuffer( "SELECT ST.CLIENT, ST.OP, ST.ACCEPT, " );
			sql.append( subColNames );
			sql.append( ',' );
			sql.append( defaultColNames );
			sql.append( " FROM " );
			sql.append( DSYDatabase.getSchema() );
			sql.append( '.' );
			sql.append( "ST" );
			sql.append( super.mirrorSuffix );
			sql.append( " ST, " );
			sql.append( DSYDatabase.getSchema() );
			sql.append( '.' );
			sql.append( "DV" );
			sql.append( super.mirrorSuffix );
			sql.append( " DV" );
			// This inner join returns only ST rows that have a DV row with the same CLIENT and
			// SWVER.
			sql.append( " WHERE ST.CLIENT=DV.CLIENT AND ST.SWVER=DV.SWVER AND " );
			sql.append( pkEqualityCond );
			sql.append( " AND ST.SWVER=" );
			// swv is placed in the SQL text and not bound as a parameter. Only the primary key
			// values are ? markers.
			sql.append( super.swv );
			// Rejected rows have a negative ACCEPT, so they sort after accepted ones.
			sql.append( " ORDER BY ST.ACCEPT DESC" );
		}
		else
		{
			sql = new StringBuffer( "SELECT ST.CLIENT, ST.OP, ST.ACCEPT, " );
			sql.append( subColNames );
			sql.append( " FROM " );
			sql.append( DSYDatabase.getSchema() );
			sql.append( '.' );
			sql.append( "ST" );
			sql.append( super.mirrorSuffix );
			sql.append( " ST WHERE " );
			sql.append( pkEqualityCond );
			sql.append( " AND ST.SWVER=" );
			sql.append( super.swv );
			sql.append( " ORDER BY ST.ACCEPT DESC" );
		}
        
		String sqlString = sql.toString();
		if( DSYUtilities.tracingSQL() ) DSYUtilities.traceSQL( getClass().getName(), "sqlSelectCandidatesFromSTyyyDVyyy", null, sqlString );
		return sqlString;
	}

	// This method uses the primary key fields from the current row of the
	// given STyyy result set to select the user candidates for that row and
	// returns them as an array, in the order of the query.  Candidates from
	// clients that are not registered are skipped.
	//
	// REQUIRES:
	// - rs must have a current row.
	private CLReplCandidate[] getUserCandidates( Connection con, ResultSet rs, int rsIndex )
	 throws SQLException
	{
		final String METHODNAME = "getUserCandidates";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con } );

		ArrayList candidatesList = new ArrayList();

		ResultSet rsSelectCandidates = null;
		CLReplCandidate replCandidate = null;

        // The statement is prepared once per upload and reused for each row. The schema, mirror
        // suffix and swver are written into its text, so it must be closed and set to null (see
        // postUpload) before another mirror or swver is used.
        if( pStmtSelectCandidatesFromSTyyyDVyyy == null )
            pStmtSelectCandidatesFromSTyyyDVyyy = con.prepareStatement( sqlSelectCandidatesFromSTyyyDVyyy() );
		
		DBUtils.setPreparedStmtParameters( pStmtSelectCandidatesFromSTyyyDVyyy, 1, rs,
		                           rsIndex, super.mirrorPkColInfos,
		                           super.mirrorPkColInfos, super.rowTraceBuffer );

		try
		{
			rsSelectCandidates = pStmtSelectCandidatesFromSTyyyDVyyy.executeQuery();
			
			while( rsSelectCandidates.next() )
			{
				replCandidate = convertRsToUserCandidate( clTableState_, rsSelectCandidates, clColInfos );
				if( replCandidate != null )
					candidatesList.add( replCandidate );
			}
		}
		finally
		{
			DBUtils.close( rsSelectCandidates );
		}

		CLReplCandidate[] candidatesArray = new CLReplCandidate[ candidatesList.size() ];
		candidatesList.toArray( candidatesArray );

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { candidatesArray } );
		return( candidatesArray );
	}

	// This method returns whether the Master Row conflicts with the change
	// in the current row of rsFromSTyyy.
	//
	// EFFECTS:
	// - If the Master Row exists, returns true for an insert, and otherwise
	//   the result of the superclass method of the same name.
	// - If the Master Row does not exist, returns true only for an update.
	private boolean conflictExists( Connection con, ResultSet rsFromSTyyy, boolean masterRowExists,
	                                char op )
	throws SQLException
	{
		final String METHODNAME = "conflictExists";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con, String.valueOf( masterRowExists ), String.valueOf( op ) } );

		boolean exists = false;

		if( masterRowExists )
		{
			// An insert conflicts whenever the Master Row already exists. An update conflicts when
			// the Master Row is missing. A delete of a missing row never conflicts.
			if( op == 'I' )
				exists = true;
			else if( super.conflictExists( con, rsFromSTyyy, 2 ) ) 
				exists = true;
		}
		else if( op == 'U' )
			exists = true;
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( exists ) } );
		return exists;
	}

	// This method returns the Source CLCandidate corresponding to the
	// rsFromSTyyy ST row.
	//
	// EFFECTS:
	// - If the Master Row exists, the fields are taken from rsFromMaster and
	//   the op is:
	//   - for an insert, I if the superclass reports a conflict, otherwise N
	//   - for other ops, U if sourceConflictExists, otherwise N
	// - If the Master Row does not exist, the primary key fields are taken
	//   from rsFromSTyyy and the op is N for an insert, otherwise D.
	private CLReplCandidate getSourceCandidate( Connection con, ResultSet rsFromSTyyy,
		ResultSet rsFromMaster, boolean masterRowExists,
		boolean sourceConflictExists, char op ) throws SQLException
	{
		final String METHODNAME = "getSourceCandidate";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con, String.valueOf( masterRowExists ), String.valueOf( sourceConflictExists ), String.valueOf( op ) } );

		CLReplCandidate sourceCandidate = null;
		
		char sourceOp;
		if( masterRowExists )
		{
			if( op == 'I' )
			{
				if( super.conflictExists( con, rsFromSTyyy, 2 ) )
					sourceOp = 'I';
				else
					sourceOp = 'N';
			}
			else
			{
			    if( sourceConflictExists )
		            sourceOp = 'U';
		        else
		            sourceOp = 'N';
			}
					
			sourceCandidate = convertRsToSourceCandidate( clTableState_, rsFromMaster,
			                         clColInfos, sourceOp, masterRowExists );
		}
		else
		{
			if( op == 'I' ) 
				sourceOp = 'N';
			else
				sourceOp = 'D';

			sourceCandidate = convertRsToSourceCandidate( clTableState_, rsFromSTyyy,
			                         clColInfos, sourceOp, masterRowExists );
		}
			
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { sourceCandidate } );
		return sourceCandidate;
	}

	// This method undoes the change in the Mirror Table for the current row
	// of rsSelectFromSTyyy.
	//
	// EFFECTS:
	// - for an insert, deletes the Mirror row
	// - for an update without a conflict, resets the Mirror row from the
	//   Master Row
	// - for a delete without a conflict, reinserts the Master Row into the
	//   Mirror if the Master Row exists
	private void undoChangeToMirrorTable()
	throws SQLException
	{
		final String METHODNAME = "undoChangeToMirrorTable";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, null );
		
		if( currentOp == 'I' )
		  deleteRowFromMirror( mirrorConnection, rsSelectFromSTyyy, 2, 
		                       super.mirrorPkColInfos, super.mirrorPkColInfos );
		else if( currentOp == 'U' )
		{
			if( !masterConflictExists )
				updateMirrorRow( mirrorConnection, rsSelectFromMaster, 1 );
		}
		else
		{
			// With no Master Row there is nothing to put back into the Mirror.
			if( !masterConflictExists && masterRowExists )
				insertRowIntoMirror( mirrorConnection, rsSelectFromMaster, 1 );
		}
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method returns the operation to perform on the Master Table for
	// the candidate op (1 = D, 2 = I, 3 = U) and masterRowExists.
	//
	// EFFECTS:
	// - D: DELETE if the Master Row exists, otherwise 0 (nothing to do)
	// - I: UPDATE if the Master Row exists, otherwise INSERT
	// - U: UPDATE if the Master Row exists, otherwise INSERT
	// - any other op: 0
	private int getOpToPerformOnMaster( int op, boolean masterRowExists )
	{
		final String METHODNAME = "getOpToPerformOnMaster";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { String.valueOf( op ), String.valueOf( masterRowExists ) } );

		// 0 means no statement is run and applyChangeToMasterTable returns 0.
		int opToPerform = 0;

		switch( op )
		{
			case 1: // D op
				if( masterRowExists )
					opToPerform = op;
				break;

			case 2: // I op
				if( masterRowExists )
					opToPerform = 3; // UPDATE
				else
					opToPerform = op;
				break;

			case 3:	// U op
				if( masterRowExists )
					opToPerform = op;
				else
					opToPerform = 2; // INSERT
				break;
		}

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( opToPerform ) } );
		return opToPerform;
	}

	// This method applies candidate to the Master Table using the operation
	// returned by getOpToPerformOnMaster, and returns 1 if an operation was
	// performed, otherwise 0.
	private int applyChangeToMasterTable( Connection con, CLCandidate candidate )
	throws SQLException, CLCandidateException
	{
		final String METHODNAME = "applyChangeToMasterTable";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con, candidate } );
		
		int op = getOpToPerformOnMaster( candidate.getOp(), masterRowExists );

		int numRowsAffected = 0;
		
		switch( op )
		{
			case 1: // D op
				deleteRowFromMaster( con, candidate );
				numRowsAffected = 1;
				break;

			case 2: // I op
				insertRowIntoMaster( con, candidate );
				numRowsAffected = 1;
				break;

			case 3: // U op
				updateMasterRow( con, candidate );
				numRowsAffected = 1;
				break;
		}

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( numRowsAffected ) } );
		return numRowsAffected;
	}

	// This method deletes the Master Row with the primary key of candidate
	// and returns the number of rows deleted.
	private int deleteRowFromMaster( Connection con, CLCandidate candidate )
	throws SQLException, CLCandidateException
	{
		final String METHODNAME = "deleteRowFromMaster";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con, candidate } );

		if( super.pStmtDeleteRowFromMaster == null )
			super.pStmtDeleteRowFromMaster = con.prepareStatement( sqlDeleteRowFromMaster() );
		
		DBUtils.setPreparedStmtParametersPkOnly( super.pStmtDeleteRowFromMaster,
			1, candidate, super.mirrorColInfos, super.masterColInfos, super.rowTraceBuffer );

		int numRowsDeleted = super.pStmtDeleteRowFromMaster.executeUpdate();

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( numRowsDeleted ) } );
		return numRowsDeleted;
	}

	// This method inserts a row with the fields of candidate into the
	// Master Table and returns the number of rows inserted.
	private int insertRowIntoMaster( Connection con, CLCandidate candidate )
	throws SQLException, CLCandidateException
	{
		final String METHODNAME = "insertRowIntoMaster";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con, candidate } );
		
		if( super.pStmtInsertRowIntoMaster == null )
			super.pStmtInsertRowIntoMaster = con.prepareStatement( sqlInsertRowIntoMaster() );
		
		DBUtils.setPreparedStmtParameters( super.pStmtInsertRowIntoMaster, 1,
		                           candidate, super.mirrorColInfos, super.masterColInfos,
		                           super.rowTraceBuffer );

		int numRowsInserted = super.pStmtInsertRowIntoMaster.executeUpdate();

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( numRowsInserted ) } );
		return numRowsInserted;
	}

	// This method updates the Master Row with the fields of candidate and
	// returns the number of rows updated.  A CLCandidateException is thrown
	// if the Master Table has no non-primary-key columns.
	private int updateMasterRow( Connection con, CLCandidate candidate )
	throws SQLException, CLCandidateException
	{
		final String METHODNAME = "updateMasterRow";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { con, candidate } );
		
        int numNonPkCols = super.masterNonPkColInfos.size();
        int numRowsUpdated = 0;

        // An update needs at least one non-key column to set. Otherwise the candidate is refused.
        if( numNonPkCols > 0 )
        {
        	if( super.pStmtUpdateMasterRow == null )
            	super.pStmtUpdateMasterRow = con.prepareStatement( sqlUpdateMasterRow() );

            // the non-key columns are set first, followed by the key columns
            int nonPkIndex = 1;
            // Non-key values fill parameters 1 to numNonPkCols and the key values follow. For
            // example, with 3 non-key columns the keys start at parameter 4.
            int pkIndex = (nonPkIndex + numNonPkCols);

	    	DBUtils.setPreparedStmtParameters( super.pStmtUpdateMasterRow, pkIndex, nonPkIndex,
                                       candidate, super.mirrorColInfos, super.masterColInfos, 
                                       super.rowTraceBuffer );

            numRowsUpdated = super.pStmtUpdateMasterRow.executeUpdate();
        }
        else
        	throw new CLCandidateException( candidate, "The primary keys cannot be modified." );
        
        if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( numRowsUpdated ) } );
		return numRowsUpdated;
	}

	// This method returns the operation counted as performed on the Master
	// Table for the candidate op (1 = D, 2 = I, 3 = U) and masterRowExists.
	//
	// EFFECTS:
	// - D: DELETE
	// - I: UPDATE if the Master Row exists, otherwise INSERT
	// - U: UPDATE if the Master Row exists, otherwise INSERT
	// - any other op: -1
	private int getOpPerformedOnMaster( int op, boolean masterRowExists )
	{
		final String METHODNAME = "getOpPerformedOnMaster";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { String.valueOf( op ), String.valueOf( masterRowExists ) } );

		// Unlike getOpToPerformOnMaster, a delete is counted as a DELETE even when no Master Row
		// exists. For example, op 1 with masterRowExists false performs 0 but counts as 1.
		int opPerformed = -1;

		switch( op )
		{
			case 1: // D op
				opPerformed = op;
				break;

			case 2: // I op
				if( masterRowExists )
					opPerformed = 3; // UPDATE
				else
					opPerformed = op;
				break;

			case 3:	// U op
				if( masterRowExists )
				  opPerformed = op;
				else
				{
					opPerformed = 2; // INSERT
				}
				break;
		}

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { String.valueOf( opPerformed ) } );
		return opPerformed;
	}

	private void updateCountOfUncommittedUserChanges( CLReplRecord record,
													  boolean applied,
													  boolean sourceRowExists )
	{
		final String METHODNAME = "updateCountOfUncommittedUserChanges";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { record, String.valueOf( applied ), String.valueOf( sourceRowExists ) } );

		CLCandidate prevailingCandidate = record.getPrevailingCandidate();

		// A user candidate that prevails counts as one change and the remaining user candidates as
		// rejects. For example, 3 candidates give 1 update and 2 rejects. If the record is not
		// applied, or a source or custom-logic candidate prevails, all 3 count as rejects.
		if( applied
			&& (prevailingCandidate != null)
			&& prevailingCandidate.fromUser() )
		{
			int op = getOpPerformedOnMaster( prevailingCandidate.getOp(), sourceRowExists );

			switch( op )
			{
				case 1: // D op
					++numUncommittedDeletes;
					break;
	
				case 2: // I op
					++numUncommittedInserts;
					break;
	
				case 3:	// U op
					++numUncommittedUpdates;
					break;
			}
				
			// all other user candidates count as rejects
			numUncommittedRejects += (record.getUserCandidates().length - 1);
		}
		else
		{
			// no user candidate prevailed, so all of them count as rejects
			numUncommittedRejects += record.getUserCandidates().length;
		}
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	private void updateCountOfCommittedUserChanges()
	{
		final String METHODNAME = "updateCountOfCommittedUserChanges";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, null );

		// This is called only after both connections commit, so the table state counts only
		// durable changes.
		clTableState_.currentUserDeleteCount_ += numUncommittedDeletes;
		clTableState_.currentUserInsertCount_ += numUncommittedInserts;
		clTableState_.currentUserUpdateCount_ += numUncommittedUpdates;
		clTableState_.currentUserRejectCount_ += numUncommittedRejects;

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	private void resetCountOfUncommittedUserChanges()
	{
		final String METHODNAME = "resetCountOfUncommittedUserChanges";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, null );

		// This runs after each commit and after each rollback, so no batch is counted twice.
		numUncommittedDeletes = 0;
		numUncommittedInserts = 0;
		numUncommittedUpdates = 0;
		numUncommittedRejects = 0;

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method invokes superclass method of same signature and
	// additionally closes the Prepared Statement used in custom-logic
	// replication.
	//
	// EFFECTS:
	// - Calls superclass implementation of this method
	// - in the case of custom-logic replication only, closes the PS
	//   pStmtSelectCandidatesFromSTyyyDVyyy
	protected void postUpload()
	{
		final String METHODNAME = "postUpload";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, null );

		super.postUpload();

		// The statement is prepared only on the custom-logic path. Setting it to null makes the
		// next upload prepare it again with its own mirror suffix and swver.
		if( customLogicExists ) // this is the CL-specific code
		{
			DBUtils.close( pStmtSelectCandidatesFromSTyyyDVyyy );
			pStmtSelectCandidatesFromSTyyyDVyyy = null;
		}

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method examines the Policy types to determine if custom-logic
	// is required for replication, prepares the custom-logic state if so,
	// and then invokes the superclass upload method.
	protected void upload( RDbTableInfo masterTableInfo_, MirrorTableInfo iMirrorTableInfo,
	  boolean iIsFirstPass,   boolean iRecovery )
	throws SQLException
	{
		final String METHODNAME = "upload";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { masterTableInfo_, iMirrorTableInfo, String.valueOf( iIsFirstPass ), String.valueOf( iRecovery ) } );

        if( DSYUtilities.tracingInfo() ) DSYUtilities.traceInfo( getClass().getName(), METHODNAME, "Full source table name=" + ((SubTable)masterTableInfo_).getFullSourceTableName()
                                    + ", full mirror table name=" + ((SubTable)iMirrorTableInfo).getFullTargetTableName() );
		
		CustomLogicPolicy afterTableReplicatePolicy = null;
		CustomLogicPolicy afterDbReplicatePolicy= null;

		try
		{
			tableReplicatePolicy_ = ((CustomLogicHolder)iMirrorTableInfo).getCustomLogicPolicy( 2 );
			afterTableReplicatePolicy = ((CustomLogicHolder)iMirrorTableInfo).getCustomLogicPolicy( 4 );
			afterDbReplicatePolicy= clDbState_.afterDbReplicatePolicy_;
		}
		catch( CLException clException )
		{
			// The checked CLException is turned into an unchecked exception because upload
			// declares only SQLException.
			throw new IllegalStateException( clException.toString() );
		}

		// If none of the three policies implements execute, the superclass does plain replication,
		// and clTableState_ and clColInfos are not set for this upload.
		if( tableReplicatePolicy_.implementsExecute()
			|| afterTableReplicatePolicy.implementsExecute()
			|| afterDbReplicatePolicy.implementsExecute() )
		{
			customLogicExists = true;
			
			clTableState_ = (CLReplicateTableState)clDbState_.tableStates_.get( mirTabIdx_ );
			clColInfos = buildCLColumnInfoArray( iMirrorTableInfo );
		}
		else
			customLogicExists = false;
		
		super.upload( masterTableInfo_, iMirrorTableInfo, iIsFirstPass, iRecovery );

		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method uploads all inserts using custom-logic replication.  If no
	// custom-logic is required, then the superclass method is invoked.
	protected void uploadInserts( boolean iRecovery )
	throws SQLException
	{
		final String METHODNAME = "uploadInserts";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { String.valueOf( iRecovery ) } );

		if( !customLogicExists )
			super.uploadInserts( iRecovery );
		else
		{
			currentOp = 'I';
			uploadChanges( iRecovery );
		}
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method uploads all updates using custom-logic replication.  If no
	// custom-logic is required, then the superclass method is invoked.
	protected void uploadUpdates( boolean iRecovery )
	throws SQLException
	{
		final String METHODNAME = "uploadUpdates";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { String.valueOf( iRecovery ) } );

		if( !customLogicExists )
			super.uploadUpdates( iRecovery );
		else
		{
			currentOp = 'U';
			uploadChanges( iRecovery );
		}
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method uploads all deletes using custom-logic replication.  If no
	// custom-logic is required, then the superclass method is invoked.
	protected void uploadDeletes( boolean iRecovery )
	throws SQLException
	{
		final String METHODNAME = "uploadDeletes";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { String.valueOf( iRecovery ) } );

		if( !customLogicExists )
			super.uploadDeletes( iRecovery );
		else
		{
			currentOp = 'D';
			uploadChanges( iRecovery );
		}
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}

	// This method replicates the changes of currentOp by resolving the
	// candidates of each ST row with the CustomLogic policies.  Changes are
	// committed every numOpsPerTransaction rows; on a deadlock or timeout
	// the uncommitted work is rolled back and retried up to two times.
	private void uploadChanges( boolean iRecovery )
	throws SQLException
	{
		final String METHODNAME = "uploadChanges";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { String.valueOf( iRecovery ) } );
		
		CLReplCandidate userCandidates[] = null;
		CLReplCandidate sourceCandidate = null;
		int numUncommittedChanges = 0;
		
		// The count is taken once. The loop ends only when this many rows have been committed.
		int numRowsToUpload = selectRowCountFromST( mirror_, currentOp );
		int numRowsUploaded = 0;

		int numRetries = 0;
		while( numRowsUploaded < numRowsToUpload )
		{
			Statement stmtSelectFromSTyyy = null;
			try
			{
				rsSelectFromSTyyy = selectRowsFromSTyyy( mirror_, currentOp ); 
				stmtSelectFromSTyyy = rsSelectFromSTyyy.getStatement();
				while( rsSelectFromSTyyy.next() )
				{
					try
					{
						// The trace buffer is cleared for each row, so a failure traces only that
						// row's statements.
						rowTraceBuffer.setLength( 0 );
						
						// Column 1 of the STyyy row is its client. The primary key columns start
						// at column 2, which is why 2 is passed as the start index in every call
						// for this row.
						defaultClient = rsSelectFromSTyyy.getString( 1 );
						if( DSYUtilities.tracingInfo() ) DSYUtilities.traceInfo( getClass().getName(), METHODNAME, "The default winner among the clients is " + defaultClient );

						userCandidates = getUserCandidates( mirrorConnection, rsSelectFromSTyyy, 2 );

						rsSelectFromMaster = selectRowFromMasterForUpdate( masterConnection, rsSelectFromSTyyy, 2 );		

						// rsSelectFromMaster stays positioned on this row. It supplies the source
						// candidate's fields and the values used by undoChangeToMirrorTable.
						masterRowExists = rsSelectFromMaster.next();
						masterConflictExists = conflictExists( masterConnection, rsSelectFromSTyyy, masterRowExists, currentOp );
						sourceCandidate = getSourceCandidate( masterConnection, rsSelectFromSTyyy, 
							rsSelectFromMaster, masterRowExists, masterConflictExists, currentOp );
				
						clReplRecord_ = new CLReplRecord( clTableState_, userCandidates, sourceCandidate, clColInfos );
						// On a conflict the source candidate is forced, so the record prevails
						// with the Master state unless custom logic changes it.
						if( masterConflictExists )
							clReplRecord_.force( sourceCandidate );
					
						try
						{
							if( tableReplicatePolicy_.implementsExecute() )
								((TableReplicatePolicy)tableReplicatePolicy_).execute( this.clReplRecord_ );
							
							clReplRecord_.apply();

							// a SQLException recorded by execute() must not be ignored
							if( potentiallyFatalSQLException != null )
								throw potentiallyFatalSQLException;
						
							updateCountOfUncommittedUserChanges( clReplRecord_, true, masterRowExists );
						}
						catch( Throwable throwable )
						{		
							// A SQLException recorded by execute() takes priority over any other
							// throwable. It is rethrown so the outer handler can roll back and
							// retry, and the other throwable is only traced.
							if( potentiallyFatalSQLException != null )
							{
								if( throwable != (Throwable)potentiallyFatalSQLException )
								{
									DSYUtilities.traceError( getClass().getName(), METHODNAME, "The following error is being ignored because an earlier error occurred and it cannot be ignored: " + throwable.toString() );
									DSYUtilities.traceException( getClass().getName(), METHODNAME, throwable );
								}
								throw potentiallyFatalSQLException;
							}

							// The record was written even though something failed afterwards, so
							// it is counted as applied instead of being rejected.
							if( clReplRecord_.applied() )
							{
								DSYUtilities.traceError( getClass().getName(), METHODNAME, "The following error is being ignored since the record was successfully applied: " + throwable.toString() );
								DSYUtilities.traceException( getClass().getName(), METHODNAME, throwable );

								updateCountOfUncommittedUserChanges( clReplRecord_, true, masterRowExists );							
							}
							else
								rejectCandidate( userCandidates[0], throwable );
						}
					}
					catch( SQLException sqlException )
					{
						DSYUtilities.traceError( getClass().getName(), METHODNAME, rowTraceBuffer.toString() );
						throw sqlException;
					}
					finally
					{
					    // The Master result set is closed after each row, even when the row fails.
					    DBUtils.close( rsSelectFromMaster );
					    rsSelectFromMaster = null;
					}

					// Both connections are committed together every numOpsPerTransaction rows. The
					// counters are moved into the table state only after the commit, so
					// rolled-back rows are never counted.
					if( ++numUncommittedChanges == numOpsPerTransaction )
					{
						masterConnection.commit();
						mirrorConnection.commit();
						
						numRowsUploaded += numUncommittedChanges;
						numUncommittedChanges = 0;

						numRetries = 0;

						updateCountOfCommittedUserChanges();
						resetCountOfUncommittedUserChanges();
					}
				}
				
				if( numUncommittedChanges > 0 )
				{
					masterConnection.commit();
					mirrorConnection.commit();
					
					numRowsUploaded += numUncommittedChanges;
					numUncommittedChanges = 0;
					
					numRetries = 0;

					updateCountOfCommittedUserChanges();
					resetCountOfUncommittedUserChanges();
				}
			}
			catch( SQLException sqlException )
			{
				// Only deadlocks and timeouts are retried, at most twice for the same batch, since
				// numRetries is cleared on every commit. Both connections are rolled back, so the
				// rows after the last commit are selected again by the outer loop; numRowsUploaded
				// counts only committed rows.
				if( isDeadlockOrTimeout( sqlException ) && (numRetries++ < 2) )
				{
					masterConnection.rollback();
					mirrorConnection.rollback();

					numUncommittedChanges = 0;
					// The recorded exception belonged to the rolled-back work, so it must not make
					// the retried rows fail again.
					potentiallyFatalSQLException = null; // the rolled back work is retried
					resetCountOfUncommittedUserChanges();
				}
				else
					throw sqlException;
			}
			finally
			{
				DBUtils.close( rsSelectFromSTyyy );
				DBUtils.close( stmtSelectFromSTyyy );
			}
		}
		
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, new Object[] { ((SubTable)super.masterTableInfo).getFullTargetTableName(), ((SubTable)super.masterTableInfo).getFullSourceTableName(), String.valueOf( numRowsUploaded ) } );
	}

	// This method undoes the Mirror change of the current ST row, marks the
	// default client's ST row as rejected and records the error in the table
	// state.
	private void rejectCandidate( CLReplCandidate userCandidate, Throwable throwable )
	throws SQLException
	{
		final String METHODNAME = "rejectCandidate";
		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, new Object[] { userCandidate, throwable } );

		DSYUtilities.traceError( getClass().getName(), METHODNAME, "The following error occurred applying the record with the primary key(s) " + CLUtils.getPkColValues( userCandidate ) + ": " + throwable.toString() );
		DSYUtilities.traceError( getClass().getName(), METHODNAME, rowTraceBuffer.toString() );

		CLException clException;
		CLCandidateException clCandidateException;
		String message;
		
		// The Mirror row is restored before the ST row is marked rejected with ACCEPT -2. The
		// counts are updated with applied false, so every user candidate counts as a reject.
		undoChangeToMirrorTable();
		updateSTyyyRowToBeReject( mirrorConnection, rsSelectFromSTyyy, 2, defaultClient, -2, "Custom Logic" );			
		updateCountOfUncommittedUserChanges( clReplRecord_, false, masterRowExists );

		if( throwable instanceof Exception )
		{
			message = "An exception occurred processing the candidate(s) for the record with ";
			message += ("the primary key(s): " + CLUtils.getPkColValues( userCandidate ) + ".");

			clException = new CLException( message, (Exception)throwable );
			// Each rejection overwrites the fatal exception, so the table state keeps only the
			// last one. Errors that are not Exceptions are traced but never recorded.
			clTableState_.currentFatalException_ = clException;

			clCandidateException = new CLCandidateException( userCandidate, message, (Exception)throwable );
			clTableState_.currentCandidateExceptionVect_.add( clCandidateException );
		}

		DSYUtilities.traceError( getClass().getName(), METHODNAME, "The candidate " + CLUtils.getColValues( userCandidate ) +
						 " from the client " + defaultClient + " was rejected because of the" +
						 " following error: " + throwable.toString() );

		DSYUtilities.traceException( getClass().getName(), METHODNAME, throwable );
		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
	}
    
    // This method applies the prevailing candidate of clReplRecord_ to the
    // Master Table and updates the ST, HX and TV tables accordingly.  A data
    // error while applying re-reads the Master Row, refreshes the source
    // candidate and throws a CLCandidateException; any other SQLException is
    // kept in potentiallyFatalSQLException.
    public void execute()
    throws CLCandidateException
    {
    		final String METHODNAME = "execute";
    		if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(), METHODNAME, null );

    		CLReplCandidate prevailingCandidate = (CLReplCandidate)clReplRecord_.getPrevailingCandidate();

    		try
    		{
    			if( (prevailingCandidate != null)
    			    && !prevailingCandidate.fromSource() )
    			{
    				if( prevailingCandidate.fromCustomLogic() )
    				{
    					if( DSYUtilities.tracingInfo() ) DSYUtilities.traceInfo( getClass().getName(), METHODNAME, "The prevailing candidate is from custom logic." );

    					int numRowsApplied = applyChangeToMasterTable( masterConnection, prevailingCandidate );
			
    					// Nothing changed in the Master Table, so the Mirror change is undone to
    					// keep the two tables equal.
    					if( numRowsApplied <= 0 )
    						undoChangeToMirrorTable();

    					// Even when custom logic prevails, the default client's ST row is kept and
    					// marked rejected rather than deleted.
    					updateSTyyyRowToBeReject( mirrorConnection, rsSelectFromSTyyy, 2, defaultClient, -2, "Custom Logic" );
    				}
    				else // it's a user
    				{
    				    CLUserCorrespondent clUserCorrespondent = (CLUserCorrespondent)prevailingCandidate.getAuthor();
    					String winningClient = clUserCorrespondent.stClientString_;

    					if( DSYUtilities.tracingInfo() ) DSYUtilities.traceInfo( getClass().getName(), METHODNAME, "The prevailing candidate is from the client " + winningClient );
    					
    					// A client other than the default won. Its change is applied directly, its
    					// own ST row is deleted, and the default client's ST row is marked
    					// rejected with ACCEPT -2.
    					if( !defaultClient.equals( winningClient ) )
    					{
    						int numRowsAffected = applyChangeToMasterTable( masterConnection, prevailingCandidate );
			
    						if( numRowsAffected <= 0 )
    							undoChangeToMirrorTable();
			
    						// The winning client's ST row is deleted before the default client's
    						// row is marked rejected.
    						deleteRowFromSTyyy( mirrorConnection, rsSelectFromSTyyy, 2, winningClient );
    						updateSTyyyRowToBeReject( mirrorConnection, rsSelectFromSTyyy, 2, defaultClient, -2, "Custom Logic" );
    					}
    					else
    					{
    					    // the default client won, so the change is recorded as in
    					    // regular replication
    						int numRowsAffected = applyChangeToMasterTable( masterConnection, prevailingCandidate );
			
    						// Zero rows means a delete with no Master Row, because
    						// getOpToPerformOnMaster returns 0 for that case. It is handled as a
    						// redundant delete instead of being recorded in HX and TV.
    						if( numRowsAffected > 0 )
    						{
    						    updateHxxxReaders( masterConnection, rsSelectFromSTyyy, 2, null,
                                                   super.mirrorReaderId, super.mirrorPkColInfos, super.masterPkColInfos );
			    
    							recordChangeInTVyyy( mirrorConnection, rsSelectFromSTyyy, 2, 
    							    OpUtils.getOpAsUppercaseChar( prevailingCandidate.getOp() ), winningClient, 
    							    super.mirrorPkColInfos, super.mirrorPkColInfos );
    						}
    						else
    						    handleRedundantDelete( masterConnection, mirrorConnection, 
    						                           rsSelectFromSTyyy, 2, winningClient );
			
    						deleteRowFromSTyyy( mirrorConnection, rsSelectFromSTyyy, 2, winningClient );
    					}
    				}
    			}
    			else // null, or from the source
    			{
    				if( DSYUtilities.tracingInfo() )
    				{
    				    String message = (prevailingCandidate == null ? "The prevailing candidate is null." : "The prevailing candidate is from the source.");
    				    DSYUtilities.traceInfo( getClass().getName(), METHODNAME, message );
    				}

    				// No user change prevails, so the Mirror is put back to the Master state and
    				// the client's row is marked rejected.
    				undoChangeToMirrorTable();
    				updateSTyyyRowToBeReject( mirrorConnection, rsSelectFromSTyyy, 2, defaultClient, -2, "Custom Logic" );
    			}
    		}
    		catch( SQLException sqlException1 )
    		{
    			DSYUtilities.traceError( getClass().getName(), METHODNAME, "The following exception occurred applying the prevailing candidate with the fields " + CLUtils.getColValues( prevailingCandidate ) + ": " + sqlException1.toString() );
			
    			if( isDataError( sqlException1 ) )
    			{
    				try
    				{
						// After a data error the Master Row is read again, and the source
						// candidate and conflict state are rebuilt. The CLCandidateException then
						// ends execute(). Because the record is not applied, uploadChanges rejects
						// the row, and the undo uses this refreshed Master Row.
						rsSelectFromMaster.close();
						rsSelectFromMaster = selectRowFromMasterForUpdate( masterConnection, rsSelectFromSTyyy, 2 );		
						masterRowExists = rsSelectFromMaster.next();						
						masterConflictExists = conflictExists( masterConnection, rsSelectFromSTyyy, masterRowExists, currentOp );
						
						CLReplCandidate sourceCandidate = getSourceCandidate( masterConnection, rsSelectFromSTyyy, 
							rsSelectFromMaster, masterRowExists, masterConflictExists, currentOp );

						clReplRecord_.setSourceCandidate( sourceCandidate );
						if( masterConflictExists )
							clReplRecord_.force( sourceCandidate );
						
						String message = "An exception occurred applying the prevailing candidate with the fields: " + CLUtils.getColValues( prevailingCandidate );
						throw new CLCandidateException( prevailingCandidate, message, sqlException1 );
    				}
    				catch( SQLException sqlException2 )
    				{
    					DSYUtilities.traceError( getClass().getName(), METHODNAME, "Recovery from the following exception failed: " + sqlException1.toString() );
						// The recovery failure is the one kept and rethrown later by
						// uploadChanges. The original data error is only traced.
						potentiallyFatalSQLException = sqlException2;
    				}
    			}
    			else
    				potentiallyFatalSQLException = sqlException1;
    		}
    		
    		if( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(), METHODNAME, null );
    }
	
}
