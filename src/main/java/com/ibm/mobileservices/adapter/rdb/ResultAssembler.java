/*
 * Builds and runs the SQL that collects, for one client, the rows to send back after a sync, and
 * feeds them into a MessageBuilder as conflict, delete, update or refresh-insert records.
 * initialize derives the ST, CV, TV and SC table names from a schema and suffix and precomputes
 * SQL fragments. The make* helpers later join those fragments with version numbers written as
 * literals and '?' markers that are bound to the client id. assembleSynchronizeResults reads the
 * client's versions from CV and then either refreshes the whole mirror table or sends rejects,
 * deletes and updates newer than the client's out version. updateOutputVersion and
 * confirmAssembleResults then record the new out version and prune the client's ST rows.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Assemble sync results as MessageBuilder objects.
 */

public class ResultAssembler
{
	/**
	 * Class name passed to the DSYUtilities trace and error calls in this class.
	 */
	private static final String dsyClassName_ = "ResultAssembler";

	/**
	 * Supplies the table info, the current output version, the SQL substring builder and the
	 * database manager; set once by the constructor and read by every SQL builder and assembler
	 * here.
	 */
	ReplicationTableMgr rtm_;

	// Schema Names
	private String mySTName_;
	/**
	 * Each name is the schema, a dot, a two-letter prefix and the suffix, set in initialize; for
	 * schema S and suffix 7 the CV name is S.CV7 and the TV name is S.TV7.
	 */
	private String myCVName_;
	private String myTVName_;
	private String mySCName_;
	private String myFullMirrorName_;

	//Table Schemas
	private TableSchemaHelper tsh_;
	// SQL Statements
	private String sqlGetRefreshResultA_ = null;

	/**
	 * Fragments for the delete queries; all stay null until initialize, and makeGetDeletesSQL
	 * completes them per call with the client version written as a literal and a '?' for the
	 * client.
	 */
	private String sqlGetDeletesFromSCa_ = null;
	private String sqlGetDeletesFromSCb_ = null;
	private String sqlGetDeletesFromMTa1_ = null;
	private String sqlGetDeletesFromMTa2_ = null;
	private String sqlGetDeletesFromMTb_ = null;
	private String sqlGetDeletesFromMTc_ = null;
	private String sqlGetDeletesFromRejectsA_ = null;
	private String sqlGetDeletesFromRejectsB_ = null;
	private String sqlGetDeletesFromRejectsC_ = null;

	/**
	 * Fragments for the update queries: the SC pair forms the optional recovery query, and the MT
	 * pieces join into one mirror query that contains two '?' markers, both bound to the client.
	 */
	private String sqlGetUpdatesFromSCa_ = null;
	private String sqlGetUpdatesFromSCb_ = null;
	private String sqlGetUpdatesFromMTa1_ = null;
	private String sqlGetUpdatesFromMTa2_ = null;
	private String sqlGetUpdatesFromMTb_ = null;
	private String sqlGetUpdatesFromMTc_ = null;
	private String sqlGetUpdatesFromMTd_ = null;
	private String sqlGetUpdatesFromMTe_ = null;

	/**
	 * Rejects query in three parts: A is followed by the output version literal, B by the client
	 * marker, and C adds the ordering by op.
	 */
	private String sqlGetRejectsA_ = null;
	private String sqlGetRejectsB_ = null;
	private String sqlGetRejectsC_ = null;

	/**
	 * UPDATE in parts: a, then the output version literal, then b, a '?' for the client, and the
	 * empty c.
	 */
	private String sqlUpdateCOVa_ = null;
	private String sqlUpdateCOVb_ = null;
	private String sqlUpdateCOVc_ = null;

	/**
	 * Select and delete fragments used by confirmAssembleResults to prune the client's ST rows.
	 */
	private String sqlCleanupSTSelect_a_ = null;
	private String sqlCleanupSTSelect_b_ = null;
	private String sqlCleanupSTDelete_a_ = null;
	private String sqlCleanupSTDelete_b_ = null;

	/**
	 * INSERT parts placed around a single '?' for the client.
	 */
	private String sqlAddCVEntryA_ = null;
	private String sqlAddCVEntryB_ = null;

	/**
	 * Read-version prefixes; each complete query is the prefix plus '?' plus the empty B part.
	 */
	private String sqlGetCOVA_ = null;
	private String sqlGetCOVB_ = null;
	private String sqlGetCSVA_ = null;
	private String sqlGetCSVB_ = null;

	/**
	 * Selects the mirror's primary key columns with an open WHERE; handed to LookupFiltering as
	 * the prefix for the conditions it generates.
	 */
	private String sqlSelectPkFromMirrorWhere_ = null;

	/** Disable this flag only to make sure that for some reason or another MaxTV can't be used
	 * even if it could be used (to simulate a larger data size scenario).
	*/
	private static final boolean DISABLE_MAX_TV_USE = false;
	/**
	 * Table info taken from rtm_ in initialize; feeds the schema helper and the LookupFiltering
	 * lookup.
	 */
	private RDbTableInfo myTableInfo_;

	/**
	 * Construct a new ResultAssembler object with the specified
	 * ReplicationTableMgr.
	 * 
	 * @param  iRTM  ReplicationTableMgr to use
	 */
	public ResultAssembler(ReplicationTableMgr iRTM)
	{
		rtm_ = iRTM;
	}

	/**
	 * Initializes this ResultAssembler with the replication table names
	 * built from the specified schema name and table suffix, and with the
	 * mirror table full name.
	 * 
	 * @param schemaName the schema of the replication tables
	 * @param tableSuffix the suffix used in the tables (staging, client version,
	 * temporary version table, changes table) to identify the replicated
	 * table of interest
	 * @param iFullMirrorName the fully qualified name of the data mirror table
	 * as it is identified by the database
	 */

	public void initialize(String schemaName, String tableSuffix,
		String iFullMirrorName)
	{
		// Must run before any assemble or update method: until then the table info, the table
		// names and every SQL fragment are null.
		myTableInfo_ = rtm_.getTableInfo();

		mySTName_ = schemaName + ".ST" + tableSuffix;
		myCVName_ = schemaName + ".CV" + tableSuffix;
		myTVName_ = schemaName + ".TV" + tableSuffix;
		mySCName_ = schemaName + ".SC" + tableSuffix;
		myFullMirrorName_ = iFullMirrorName;

		// The helper must exist before the init calls below, because the later ones take their
		// column lists from it.
		tsh_ = new TableSchemaHelper(myTableInfo_);

		initAddCVEntrySQL();
		initGetCOVSQL();
		initGetCSVSQL();
		initUpdateCOVSQL();
		initCleanupSTSQL();
		initGetDeletesSQL();
		initGetUpdatesSQL();
		initGetRejectsSQL();
		initGetRefreshResultSQL();
	}

	private void initAddCVEntrySQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append(myCVName_);
		sb.append(" VALUES(");
		sqlAddCVEntryA_ = sb.toString();

		// The full statement is INSERT INTO <CV> VALUES(?,-1,-1): the client followed by two -1
		// values.
		sqlAddCVEntryB_ = ",-1,-1)";
	}

	/**
	 * The client is not written into the SQL; addClientVersionEntry binds it to the '?'.
	 */
	private String makeAddCVEntrySQL(String iClient)
	{
		return sqlAddCVEntryA_ + "?" + sqlAddCVEntryB_;
	}

	private void initGetCOVSQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT OUT_VERSION FROM ");
		sb.append(myCVName_);
		sb.append(" WHERE CLIENT = ");
		sqlGetCOVA_ = sb.toString();

		// Nothing follows the marker, so the complete query is SELECT OUT_VERSION FROM <CV> WHERE
		// CLIENT = ?.
		sqlGetCOVB_ = "";
	}

	private void initGetCSVSQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT STAGE_VERSION FROM ");
		sb.append(myCVName_);
		sb.append(" WHERE CLIENT = ");
		sqlGetCSVA_ = sb.toString();

		sqlGetCSVB_ = "";
	}

	/**
	 * Both version readers bind the client at marker index 1.
	 */
	private String makeGetCOVSQL(String iClient)
	{
		return sqlGetCOVA_ + "?" + sqlGetCOVB_;
	}
	private String makeGetCSVSQL(String iClient)
	{
		return sqlGetCSVA_ + "?" + sqlGetCSVB_;
	}

	private void initUpdateCOVSQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append(myCVName_);
		sb.append(" SET OUT_VERSION=");

		sqlUpdateCOVa_ = sb.toString();
		sqlUpdateCOVb_ = " WHERE CLIENT=";

		sqlUpdateCOVc_ = "";
	}

	/**
	 * The output version is read from rtm_ at call time and inlined as a number; 42 gives UPDATE
	 * <CV> SET OUT_VERSION=42 WHERE CLIENT=?.
	 */
	private String makeUpdateCOVSQL(String iClient)
	{
		return (sqlUpdateCOVa_ + rtm_.getOutputVersion() + sqlUpdateCOVb_ +
		"?" + sqlUpdateCOVc_);
	}

	private void initCleanupSTSQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT SWVER,");
		// Result columns are SWVER first, then the subscribed key columns; confirmAssembleResults
		// binds the DELETE markers in this same order.
		sb.append(tsh_.getSubscribedPrimaryKeyColumnNames(",", "$",
		false));
		sb.append(" FROM ");
		sb.append(mySTName_);
		sb.append(" WHERE CLIENT=");
		sqlCleanupSTSelect_a_ = sb.toString();

		// The output version is appended after this part when the query is made, so only rows
		// staged at or below it are selected.
		sqlCleanupSTSelect_b_ = " AND SWVER<=";

		sb.setLength(0);
		sb.append("DELETE FROM ");
		sb.append(mySTName_);
		sb.append(" WHERE CLIENT=");
		sqlCleanupSTDelete_a_ = sb.toString();

		sb.setLength(0);
		// The DELETE has markers for the client, SWVER and each key column in that order, so it
		// has key count + 2 markers.
		sb.append(" AND SWVER=? AND ");
		sb.append(tsh_.getSubscribedPrimaryKeyColumnNamesWithQMarks(
		" AND ", "$"));
		sqlCleanupSTDelete_b_ = sb.toString();
	}

	/**
	 * The version is read from rtm_ on each call, so it matches the value updateOutputVersion
	 * writes only if the output version has not changed between the two calls.
	 */
	private String makeCleanupSTSQLSelect(String iClient)
	{
		return (sqlCleanupSTSelect_a_ + "?" + sqlCleanupSTSelect_b_ +
		+rtm_.getOutputVersion());
	}

	/**
	 * The client marker is the first '?', followed by the SWVER and key markers from fragment b.
	 */
	private String makeCleanupSTSQLDelete(String iClient)
	{
		return (sqlCleanupSTDelete_a_ + "?" + sqlCleanupSTDelete_b_);
	}

	private void initGetUpdatesSQL()
	{
		// The builder gives the key lists and key equality tests used on the mirror side, while
		// tsh_ gives the column lists used on the SC side.
		SQLSubstringBuilder sBldr = rtm_.getSQLSubstringBuilder();

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		// SC columns are referenced as <SC>.$<column>, one for each subscribed column.
		sb.append(tsh_.getSubscribedColumnNames(",",
		(mySCName_ + ".$"), false));
		sb.append(" FROM ");
		sb.append(mySCName_);
		sb.append(" WHERE ");
		sb.append(mySCName_);
		sb.append(".client=");
		sqlGetUpdatesFromSCa_ = sb.toString();

		sb.setLength(0);
		sb.append(" AND ");
		sb.append(mySCName_);
		sb.append(".reject=0 AND ");
		sb.append(mySCName_);
		sb.append(".op<>'D' ");
		// EXCEPT drops SC rows whose key also appears in TV with a version above the one appended
		// when the query is made.
		sb.append("EXCEPT SELECT ");
		sb.append(tsh_.getSubscribedColumnNames(",",
		(mySCName_ + ".$"), false));
		sb.append(" FROM ");
		sb.append(mySCName_);
		sb.append(",");
		sb.append(myTVName_);
		sb.append(" WHERE ");
		sb.append(tsh_.getPrimaryKeyEqualityString((mySCName_ + ".$"),
		(myTVName_ + ".$")));
		sb.append(" AND ");
		sb.append(myTVName_);
		sb.append(".VERSION>");
		sqlGetUpdatesFromSCb_ = sb.toString();

		sb.setLength(0);
		sb.append("SELECT ");
		sb.append(tsh_.getSubscribedColumnNames(",", null, false));
		sb.append(" FROM ");
		sb.append(myFullMirrorName_);
		sb.append(" WHERE ");
		sqlGetUpdatesFromMTa1_ = sb.toString();

		// The mirror query keeps rows whose key is IN a union of key sets: keys that another
		// client changed in TV after the client's version and that are not deleted, plus the
		// branches added below.
		sb.setLength(0);
		sb.append("(");
		sb.append(sBldr.getPKColList(myFullMirrorName_));
		sb.append(") ");
		sb.append("IN ");
		sb.append("(");
		sb.append("SELECT ");
		sb.append(sBldr.getPKColListPrepend(myTVName_));
		sb.append(" FROM ");
		sb.append(myTVName_);
		sb.append(", ");
		sb.append(myFullMirrorName_);
		sb.append(" WHERE ");
		sb.append(sBldr.getMirrorPKEqualityTest(myTVName_));
		sb.append(" AND ");
		sb.append(myTVName_);
		sb.append(".VERSION > ");
		sqlGetUpdatesFromMTa2_ = sb.toString();

		sb.setLength(0);
		sb.append(" AND ");
		sb.append(myTVName_);
		sb.append(".CLIENT <> ");
		sqlGetUpdatesFromMTb_ = sb.toString();

		sb.setLength(0);
		sb.append(" AND ");
		sb.append(myTVName_);
		sb.append(".DELETED = 0 ");
		sqlGetUpdatesFromMTc_ = sb.toString();

		// Second branch: keys this client staged in ST with ACCEPT < 0 whose TV row is not
		// deleted, so the mirror's current values for rejected changes are sent back.
		sb.setLength(0);
		sb.append(" UNION SELECT ");
		sb.append(sBldr.getPKColListPrepend(myTVName_));
		sb.append(" FROM ");
		sb.append(mySTName_);
		sb.append(", ");
		sb.append(myTVName_);
		sb.append(" WHERE ");
		sb.append(sBldr.getPKEqualityTest(mySTName_, myTVName_));
		sb.append(" AND ");
		sb.append(mySTName_);
		sb.append(".CLIENT = ");
		sqlGetUpdatesFromMTd_ = sb.toString();

		sb.setLength(0);
		sb.append(" AND ");
		sb.append(mySTName_);
		sb.append(".ACCEPT < 0 AND ");
		sb.append(myTVName_);
		sb.append(".DELETED = 0");
		sqlGetUpdatesFromMTe_ = sb.toString();

		// label for LookupFiltering
		sb.setLength(0);
		// Used only as a prefix passed to LookupFiltering, not run on its own.
		sb.append("SELECT ");
		sb.append(sBldr.getPKColList(myFullMirrorName_));
		sb.append(" FROM ");
		sb.append(myFullMirrorName_);
		sb.append(" WHERE ");
		sqlSelectPkFromMirrorWhere_ = sb.toString();
	}

	/**
	 * Returns the SC recovery query first when recoverLastSession is true, then the mirror query;
	 * assembleUpdatesResult binds the second marker only on the last element.
	 */
	private String[] makeGetUpdatesSQL(String iClient, String iClause,
		boolean recoverLastSession, int cOV) throws ResultAssemblyException
	{
		String[] sqls = new String[recoverLastSession ? 2 : 1];
		int i = 0;
		String tClause = "";

		// A null or empty clause adds nothing; otherwise it is ANDed to the first key branch and
		// again to the outer mirror query.
		if ((iClause != null) && (iClause.length() != 0))
		{
			tClause = " AND " + iClause;
		}

		// look if LookupFiltering is provided for the client computer
		LookupFiltering lf = getLookupFiltering();

		String lfClauseForSC = "";
		String lfClauseForInsert = "";

		try
		{
			//get the SQL statements for the client computer from the LookupFiltering
			if (recoverLastSession)
			{
				// The SC condition only serves the recovery query, so it is requested only in that
				// case.
				lfClauseForSC = lf.getSQLConditionForSC(
					iClient, cOV, sqlSelectPkFromMirrorWhere_, iClause,
					mySCName_ + ".$");
			}

			lfClauseForInsert =
				lf.getSQLStatement(iClient, "I", cOV,
				sqlSelectPkFromMirrorWhere_, iClause, null);
			// An empty statement means no lookup-filter inserts; otherwise it becomes one more
			// UNION branch of the key set, placed before the closing parenthesis.
			if (lfClauseForInsert.length() > 0)
			{
				lfClauseForInsert = " UNION " + lfClauseForInsert;
			}

		}
		catch (Exception e)
		{
			DSYUtilities.traceError(dsyClassName_, "makeGetUpdatesSQL",
				"lf.getSQL failed: " + e.getMessage());
			DSYUtilities.traceException(dsyClassName_, "makeGetUpdatesSQL", e);
			// Any failure in lookup filtering becomes an internal_error ResultAssemblyException
			// that keeps the cause.
			throw new ResultAssemblyException(e,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.internal_error",
			null));
		}

		// recover lost update from last time
		if (recoverLastSession)
		{
			// The lookup-filter condition is negated, so matching SC rows are left out of
			// recovery; it is placed right after the client marker.
			String scFilter = "";
			if (lfClauseForSC.length() > 0)
			{
				scFilter = " AND NOT " + lfClauseForSC;
			}
			sqls[i] =
				sqlGetUpdatesFromSCa_ + "?" + scFilter + sqlGetUpdatesFromSCb_ + cOV;
			i++;
		}

		// get update from mirror & remove dups
		sqls[i] =
			sqlGetUpdatesFromMTa1_ +
			sqlGetUpdatesFromMTa2_ +
			cOV +
			sqlGetUpdatesFromMTb_ +
			"?" +
			sqlGetUpdatesFromMTc_ +
			tClause +
			sqlGetUpdatesFromMTd_ +
			"?" +
			sqlGetUpdatesFromMTe_ +
			lfClauseForInsert +
			")" +
			tClause;

		// With cOV 5, the last element reads SELECT cols FROM mirror WHERE (keys) IN (SELECT TV
		// keys ... TV.VERSION > 5 AND TV.CLIENT <> ? AND TV.DELETED = 0 [clause] UNION SELECT TV
		// keys FROM ST, TV ... ST.CLIENT = ? AND ST.ACCEPT < 0 AND TV.DELETED = 0 [UNION lf])
		// [clause].
		return sqls;
	}

	/**
	 * Prepares three query families: SC recovery deletes, TV deletes newer than the client, and
	 * keys of the client's rejected ST rows.
	 */
	private void initGetDeletesSQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(
			tsh_.getSubscribedPrimaryKeyColumnNames(",", mySCName_ + ".$",
			false));
		sb.append(" FROM ");
		sb.append(mySCName_);
		sb.append(" WHERE ");
		sb.append(mySCName_);
		sb.append(".client=");
		sqlGetDeletesFromSCa_ = sb.toString();

		sb.setLength(0);
		sb.append(" AND ");
		sb.append(mySCName_);
		sb.append(".reject=0 AND ");
		sb.append(mySCName_);
		sb.append(".op='D'");
		// EXCEPT removes keys that TV holds with a version above the one appended when the query
		// is made.
		sb.append(" EXCEPT SELECT ");
		sb.append(
			tsh_.getSubscribedPrimaryKeyColumnNames(",", myTVName_ + ".$",
			false));
		sb.append(" FROM ");
		sb.append(myTVName_);
		sb.append(" WHERE ");
		sb.append(myTVName_);
		sb.append(".version>");
		sqlGetDeletesFromSCb_ = sb.toString();

		sb.setLength(0);
		sb.append("SELECT ");
		sb.append(
			tsh_.getSubscribedPrimaryKeyColumnNames(",", myTVName_ + ".$",
			false));
		sb.append(" FROM ");
		sb.append(myTVName_);
		sb.append(" WHERE ");
		sqlGetDeletesFromMTa1_ = sb.toString();

		// Keys marked DELETED=1 in TV after the client's version by clients other than this one.
		sb.setLength(0);
		sb.append(myTVName_);
		sb.append(".DELETED=1 AND ");
		sb.append(myTVName_);
		sb.append(".VERSION > ");
		sqlGetDeletesFromMTa2_ = sb.toString();

		sb.setLength(0);
		sb.append(" AND ");
		sb.append(myTVName_);
		sb.append(".CLIENT <> ");
		sqlGetDeletesFromMTb_ = sb.toString();

		sqlGetDeletesFromMTc_ = "";

		sb.setLength(0);
		// Selects the key columns and op of the client's rejected ST rows with SWVER at or below
		// the output version; there is no op filter, so every rejected row yields a key record in
		// the deletes section.
		sb.append("SELECT ");
		sb.append(
			tsh_.getSubscribedPrimaryKeyColumnNames(",", "$", false));
		sb.append(",op FROM ");
		sb.append(mySTName_);
		sb.append(" WHERE SWVER<=");
		sqlGetDeletesFromRejectsA_ = sb.toString();

		sqlGetDeletesFromRejectsB_ = " AND ACCEPT<0 AND CLIENT=";

		sqlGetDeletesFromRejectsC_ = " order by op";

	}

	/**
	 * Builds 3 queries when recoverLastSession is true and 2 otherwise; the built-in parts of each
	 * carry a single '?' for the client, which assembleDeletesResult binds at index 1.
	 */
	private String[] makeGetDeletesSQL(String iClient, String iClause,
		boolean recoverLastSession, int cOV) throws ResultAssemblyException
	{
		String[] sqls = new String[recoverLastSession ? 3 : 2];
		int i = 0;

		LookupFiltering lf = getLookupFiltering();

		//  recover lost deletes from last time
		if (recoverLastSession)
		{
			// Recovery query: SC rows of this client with reject=0 and op 'D', minus keys that TV
			// changed after cOV.
			sqls[i] =
				sqlGetDeletesFromSCa_ +
				"?" +
				sqlGetDeletesFromSCb_ +
				cOV;

			i++;
		}

		// form the filter (DColumnNegation) of Delete operation
		String tvDeleteFilter = getTVDeleteFilter(lf, iClause);

		// get deletes from mirror
		sqls[i] =
			sqlGetDeletesFromMTa1_ +
			sqlGetDeletesFromMTa2_ +
			cOV +
			sqlGetDeletesFromMTb_ +
			"?" +
			sqlGetDeletesFromMTc_ +
			tvDeleteFilter;

		// get deletes from LF state
		String lfClauseForDelete;
		// The lookup-filter delete statement is joined to the TV query with UNION, and only when
		// it is non-empty.
		try
		{
			lfClauseForDelete =
				lf.getSQLStatement(
				iClient,
				"D",
				cOV,
				sqlSelectPkFromMirrorWhere_,
				iClause,
				null);
		}
		catch (Exception e)
		{
			DSYUtilities.traceError(dsyClassName_, "makeGetDeletesSQL",
				"lf.getSQLStatement failed: " + e.getMessage());
			DSYUtilities.traceException(dsyClassName_, "makeGetDeletesSQL", e);
			throw new ResultAssemblyException(e,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.internal_error",
			null));
		}

		// union original deletes and lf deletes
		if (lfClauseForDelete.length() > 0)
		{
			// The lookup-filter statement becomes part of the same query, so its rows share the TV
			// query's single '?' bound to the client.
			sqls[i] = sqls[i] + " UNION " + lfClauseForDelete;
		}

		// Moves on to the rejects query, which ignores iClause and uses the current output
		// version, not cOV.
		i++;

		// get client reject deletes
		// reject doesn't care about iClause
		sqls[i] =
			sqlGetDeletesFromRejectsA_ +
			rtm_.getOutputVersion() +
			sqlGetDeletesFromRejectsB_ +
			"?" +
			sqlGetDeletesFromRejectsC_;

		return sqls;
	}

	/** Form the filter (DColumnNegation) of Delete operation of TV.
	 * It only applies if there is no lookup filter and no DInverseFilter;
	 * the D columns in the clause are qualified with the TV table name.
	 */
	private String getTVDeleteFilter(LookupFiltering iLF, String iClause)
	{
		// The clause is rewritten for TV only when it is non-empty, no lookup filter exists and
		// getDColumnVect(false) is empty; in every other case an empty string is returned and TV
		// deletes are not narrowed by the clause.
		if ((iClause != null) && (iClause.length() > 0) &&
		!iLF.hasLookupFilter() && iLF.getDColumnVect(false).isEmpty())
		{
			// Each column in getDColumnVect(true) is rewritten in the clause so that it refers to
			// TV's $-prefixed column.
			Vector columns = iLF.getDColumnVect(true);
			String ret = new String(iClause);
			for (int i = 0; i < columns.size(); i++)
			{
				String tStr = (String) columns.elementAt(i);
				// replace plain column names
				// pre-pending by TV name
				ret =
					DSYUtilities.replace(
					ret,
					tStr,
					myTVName_ + ".$" + tStr,
					true);
				// replace all column names
				// qualified by table name
				// pre-pending again by TV name
				ret =
					DSYUtilities.replace(
					ret,
					tStr,
					myTVName_ + ".$" + tStr,
					true,
					true);
			} // for each column
			// The leading AND lets the filter follow the TV.CLIENT <> ? condition directly.
			ret = " AND " + ret;
			return ret;
		}
		else
		{
			return "";
		}
	} // getTVDeleteFilter()

	private void initGetRejectsSQL()
	{
		StringBuffer sb = new StringBuffer();
		// Column order is rejectcode, the subscribed columns, then op; assembleRejectsResult reads
		// op at subscribed count + 2.
		sb.append("SELECT rejectcode,");
		sb.append(tsh_.getSubscribedColumnNames(",", "$", false));
		sb.append(",op FROM ");
		sb.append(mySTName_);
		sb.append(" WHERE SWVER<=");

		sqlGetRejectsA_ = sb.toString();

		sqlGetRejectsB_ = " AND ACCEPT<0 AND CLIENT=";

		sqlGetRejectsC_ = " order by op";
	}

	/**
	 * The rejects SQL depends only on the current output version; the client is bound later at
	 * marker 1.
	 */
	private String makeGetRejectsSQL(String iClient, String iClause)
	{
		String sql =
			sqlGetRejectsA_ +
			rtm_.getOutputVersion() +
			sqlGetRejectsB_ +
			"?" +
			sqlGetRejectsC_;
		return sql;
	}

	private void initGetRefreshResultSQL()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(tsh_.getSubscribedColumnNames(",", null, false));
		sb.append(" FROM ");
		sb.append(myFullMirrorName_);

		sqlGetRefreshResultA_ = sb.toString();
	}

	private String makeGetRefreshResultSQL(String iClient, String iClause)
	{
		// A null or empty clause selects every mirror row; otherwise the clause is used verbatim
		// as the WHERE.
		if ((iClause != null) && (iClause.length() != 0))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(sqlGetRefreshResultA_);
			sb.append(" where ");
			sb.append(iClause);
			return sb.toString();
		}
		else
		{
			return sqlGetRefreshResultA_;
		}
	}

	/**
	 * A null LookupFiltering for this table is traced and turned into an internal_error exception,
	 * so callers never receive null.
	 */
	private LookupFiltering getLookupFiltering() throws ResultAssemblyException
	{
		LookupFiltering lf = LookupFiltering.getLookupFiltering(myTableInfo_);
		if (lf == null)
		{
			String message = Messages.getText(Messages.DSYG001E,
				new Object[]
				{
					myTableInfo_.getFullTargetTableName() +
					"returns a null LF!"
				});
			DSYUtilities.traceError(dsyClassName_, "getLookupFiltering",
				message);
			throw new ResultAssemblyException(null,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.internal_error",
			null));
		}
		return lf;
	}

	private String opToMessageVerb(char op)
	{
		switch (op)
		{
			case 'D':
			case 'd':
				return "remove";
			case 'I':
			case 'i':
				return "insert";
			default:
				return "update";
		}

	}

	// Return true if there were any rejects
	private boolean assembleRejectsResult(Connection iConnection,
		String iClient, String iClause, boolean recoverLastSession,
		MessageBuilder mb) throws ResultAssemblyException
	{
		String sql = makeGetRejectsSQL(iClient, iClause);
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean ret = false;
		// With 3 subscribed columns, rejectcode is at 1, the columns are at 2 to 4 and op is at 5.
		int opColumnIndex = tsh_.getSubscribedColumnsCount() + 2;
		// 0 matches no op character read from a row, so the first row with an op always opens a
		// section.
		char prevOp = 0;

		try
		{
			stmt = iConnection.prepareStatement(sql);
			stmt.setString(1, iClient);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "assembleRejectResult",
					null, sql);
			}
			rs = stmt.executeQuery();

			while (rs.next())
			{
				// A row counts as a reject even when its op is null or empty; such a row adds no
				// record.
				ret = true;
				String s = rs.getString(opColumnIndex);
				if (s != null && s.length() >= 1)
				{
					char op = s.charAt(0);

					if (op != prevOp)
					{
						mb.startConflictsSection(tsh_.getSubscribedTableName(),
							opToMessageVerb(op));
						prevOp = op;
					}

					// Rejected deletes send only the key; other ops send every subscribed column.
					if (op == 'D')
					{
						tsh_.addRecordToMessageBuilder(
							mb,
							true, //isConflict
							rs,
							true); //isPrimaryKeyOnly
					}
					else
					{
						tsh_.addRecordToMessageBuilder(
							mb,
							true, //isConflict
							rs,
							false); //isPrimaryKeyOnly
					}
				}
			}

		}
		catch (ResultAssemblyException rae)
		{
			DSYUtilities.traceError(dsyClassName_, "assembleRejectsResult",
				"ERROR in addRecordToMessageBuilder: " +
				sql +
				": " +
				rae.toString());
			DSYUtilities.traceException(dsyClassName_, "assembleRejectsResult",
				rae);
			throw rae;
		}
		catch (SQLException se)
		{
			DSYUtilities.traceError(dsyClassName_, "assembleRejectsResult",
				"SQL operation failed: " + sql + ": " + se.getMessage());
			DSYUtilities.traceException(dsyClassName_, "assembleRejectsResult",
				se);
			// SQL failures become sql_error exceptions; close failures in finally are swallowed so
			// they cannot replace the error being thrown.
			throw new ResultAssemblyException(se,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.sql_error",
			null));
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException se)
			{
			}
		}
		return ret;
	}

	/**
	 * Runs the 2 or 3 delete queries in order and writes each row's key into the message.
	 */
	private void assembleDeletesResult(Connection iConnection, String iClient,
		String iClause, boolean recoverLastSession, MessageBuilder mb,
		int cOV) throws ResultAssemblyException
	{
		String[] sqls = makeGetDeletesSQL(iClient, iClause, recoverLastSession,
		cOV);

		// One deletes section is shared by all queries and opened at the first row found, so if no
		// query returns a row the message gets no deletes section.
		boolean sectionCreated = false;
		for (int q = 0; q < sqls.length; q++)
		{
			ResultSet rs = null;
			PreparedStatement stmt = null;
			try
			{
				stmt = iConnection.prepareStatement(sqls[q]);
				// Each delete query has a single marker for the client.
				stmt.setString(1, iClient);

				if (DSYUtilities.tracingSQL())
				{
					DSYUtilities.traceSQL(dsyClassName_,
						"assembleDeletesResult", null, sqls[q]);
				}

				rs = stmt.executeQuery();

				while (rs.next())
				{
					if (!sectionCreated)
					{
						mb.startDeletesSection(tsh_.getSubscribedTableName());
						sectionCreated = true;
					}

					tsh_.addRecordToMessageBuilder(
						mb,
						false, //isConflict
						rs,
						true); //isPrimaryKeyOnly
				}
			}
			catch (ResultAssemblyException rae)
			{
				DSYUtilities.traceError(dsyClassName_, "assembleDeletesResult",
					"ERROR in addRecordToMessageBuilder: " +
					sqls[q] +
					": " +
					rae.toString());
				DSYUtilities.traceException(dsyClassName_,
					"assembleDeletesResult", rae);
				throw rae;
			}
			catch (SQLException se)
			{
				DSYUtilities.traceError(dsyClassName_, "assembleDeletesResult",
					"SQL operation failed: " +
					sqls[q] +
					": " +
					se.getMessage());
				DSYUtilities.traceException(dsyClassName_,
					"assembleDeletesResult", se);
				throw new ResultAssemblyException(se,
				new CumulativeError(
				null,
				0,
				"server.result_assembly",
				"server.sql_error",
				null));
			}
			finally
			{
				try
				{
					if (rs != null)
					{
						rs.close();
					}
					rs = null;
					if (stmt != null)
					{
						stmt.close();
					}
					stmt = null;
				}
				catch (SQLException se)
				{
				}
			}
		}
	}

	private void assembleUpdatesResult(Connection iConnection, String iClient,
		String iClause, boolean recoverLastSession, MessageBuilder mb,
		int cOV) throws ResultAssemblyException
	{

		String[] sqls =
			makeGetUpdatesSQL(iClient, iClause, recoverLastSession, cOV);

		// As with deletes, one updates section covers the recovery and mirror queries and is
		// opened only at the first row.
		boolean sectionCreated = false;
		for (int q = 0; q < sqls.length; q++)
		{
			ResultSet rs = null;
			PreparedStatement stmt = null;
			try
			{
				stmt = iConnection.prepareStatement(sqls[q]);
				// Marker 1 is the client in both update queries: the SC client test in the
				// recovery query and TV.CLIENT <> in the mirror query.
				stmt.setString(1, iClient);
				// the mirror query (always the last one) names the client twice
				if (q == sqls.length - 1)
				{
					stmt.setString(2, iClient);
				}

				if (DSYUtilities.tracingSQL())
				{
					DSYUtilities.traceSQL(dsyClassName_,
						"assembleUpdatesResult", null, sqls[q]);
				}

				rs = stmt.executeQuery();

				while (rs.next())
				{
					if (!sectionCreated)
					{
						mb.startUpdatesSection(tsh_.getSubscribedTableName());
						sectionCreated = true;
					}
					tsh_.addRecordToMessageBuilder(
						mb,
						false, //isConflict
						rs,
						false); //isPrimaryKeyOnly
				}

				// Closed early and set to null so the finally block does not close it a second
				// time.
				if (rs != null)
				{
					rs.close();
				}
				rs = null;

			}
			catch (ResultAssemblyException rae)
			{
				DSYUtilities.traceError(dsyClassName_, "assembleUpdatesResult",
					"ERROR in addRecordToMessageBuilder: " +
					sqls[q] +
					": " +
					rae.toString());
				DSYUtilities.traceException(dsyClassName_,
					"assembleUpdatesResult", rae);
				throw rae;
			}
			catch (SQLException se)
			{
				DSYUtilities.traceError(dsyClassName_, "assembleUpdatesResult",
					"SQL operation failed: " +
					sqls[q] +
					": " +
					se.getMessage());
				DSYUtilities.traceException(dsyClassName_,
					"assembleUpdatesResult", se);
				throw new ResultAssemblyException(se,
				new CumulativeError(
				null,
				0,
				"server.result_assembly",
				"server.sql_error",
				null));
			}
			finally
			{
				try
				{
					if (rs != null)
					{
						rs.close();
					}
					rs = null;
					if (stmt != null)
					{
						stmt.close();
					}
					stmt = null;
				}
				catch (SQLException se)
				{
				}
			}
		}
	} // assembleUpdatesResult()

	/**
	 * A negative STAGE_VERSION removes the CV entry and forces a refresh; otherwise a non-null
	 * OUT_VERSION selects the incremental path of rejects, then deletes, then updates; a missing
	 * OUT_VERSION falls back to a refresh.
	 */
	public void assembleSynchronizeResults(Connection iConnection,
		String iClient, String iClause, boolean recoverLastSession,
		MessageBuilder mb) throws ResultAssemblyException
	{
		// get the current isolation level
		int isolation = -1;

		try
		{
			// get stage_version to decide refresh or not
			Integer cSVInteger = getClientStagingVersion(iConnection, iClient);
			Integer cOVInteger = null;

			// A null staging version, from no CV row or a NULL value, still goes on to read
			// OUT_VERSION.
			if (cSVInteger != null && cSVInteger.intValue() < 0)
			{
				DSYUtilities.traceWarning(dsyClassName_,
					"assembleSynchronizeResults",
					"STAGE_VERSION was -1, a refresh will be forced");

				// force refresh
				rtm_.deleteClientVersionEntry(iConnection, iClient);
			}
			else
			{
				// This is the only place cOVInteger is set, so the forced-refresh branch always
				// leads to assembleRefreshResults.
				cOVInteger = getClientOutVersion(iConnection, iClient);
			}
			// the usual path, getClientOutVersion
			if (cOVInteger != null)
			{
				int cOV = cOVInteger.intValue();

				//change the isolation level explicitly
				isolation = iConnection.getTransactionIsolation();

				// isolation now holds a real level, so the finally block restores it even if a
				// later step throws.
				if (isolation != Connection.TRANSACTION_READ_UNCOMMITTED)
				{
					iConnection.setTransactionIsolation(
						Connection.TRANSACTION_READ_UNCOMMITTED);
				}

				// get the rejected operations of this client
				boolean rejects =
					assembleRejectsResult(iConnection, iClient, iClause,
					recoverLastSession, mb);

				// assume changes unless the MaxTV check shows none
				boolean changes = true;

				// If the maxTV lookup throws, the exception is dropped and changes stays true, so
				// the delete and update queries still run.
				try
				{
					int maxTV =
						rtm_.getDbMgr().getMaxTV(
							myFullMirrorName_,
							getLookupFiltering().getLookupTableVect());
					// With cOV 12 and maxTV 12 there are no newer TV changes; if there were also
					// no rejects, the delete and update queries are skipped.
					if (cOV >= maxTV)
					{
						changes = false;
					}
				}
				catch (Exception e)
				{
				}

				// only query deletes and updates when there may be something to send
				if (rejects || changes)
				{
					// get Deletes
					assembleDeletesResult(iConnection, iClient, iClause,
						recoverLastSession, mb, cOV);

					// get Updates
					assembleUpdatesResult(iConnection, iClient, iClause,
						recoverLastSession, mb, cOV);
				}
			}
			else
			{
				// use refresh to assemble
				//  Compile Inserts results
				assembleRefreshResults(iConnection, iClient, iClause, mb);

			}
		}
		catch (SQLException se)
		{
			// SQL errors from the version reads or the isolation changes surface as sql_error
			// exceptions.
			DSYUtilities.traceError(dsyClassName_,
				"assembleSynchronizeResults",
				"ERROR setTransactionIsolation : " + se.getMessage());
			DSYUtilities.traceException(dsyClassName_,
				"assembleSynchronizeResults", se);
			throw new ResultAssemblyException(se,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.sql_error",
			null));
		}
		catch (ResultAssemblyException rae)
		{
			DSYUtilities.traceError(dsyClassName_, "assembleSynchronizeResults",
				rae.getMessage());

			throw rae;
		}
		finally
		{
			try
			{
				// restore the isolation level
				if (isolation != -1)
				{
					// The level is restored only if it was read; -1 means the incremental path was
					// never entered.
					iConnection.setTransactionIsolation(isolation);
				}
			}
			catch (SQLException se)
			{
			}
		}
	} // assembleSynchronizeResults()

	/**
	 * Sends every mirror row that matches the clause as inserts, then adds a CV entry for the
	 * client; the entry is written even when no rows were found.
	 */
	public void assembleRefreshResults(Connection iConnection, String iClient,
		String iClause, MessageBuilder mb) throws ResultAssemblyException
	{
		Statement stmt = null;
		ResultSet rs = null;

		String sql = makeGetRefreshResultSQL(iClient, iClause);
		boolean sectionCreated = false;
		// get the current isolation level
		int isolation = -1;

		try
		{
			isolation = iConnection.getTransactionIsolation();

			if (isolation != Connection.TRANSACTION_READ_UNCOMMITTED)
			{
				// use read uncommitted to avoid locking table
				iConnection.setTransactionIsolation(
					Connection.TRANSACTION_READ_UNCOMMITTED);
			}

			// A plain Statement is enough because the refresh SQL has no markers.
			stmt = iConnection.createStatement();

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "assembleRefreshResults",
					null, sql);
			}
			rs = stmt.executeQuery(sql);

			while (rs.next())
			{
				if (!sectionCreated)
				{
					mb.startInsertsSection(tsh_.getSubscribedTableName());
					sectionCreated = true;
				}

				tsh_.addRecordToMessageBuilder(
					mb,
					false, //isConflict
					rs,
					false); //isPrimaryKeyOnly
			}

			// Runs only after every row has been added; an exception while adding rows skips it.
			addClientVersionEntry(iConnection, iClient);
		}
		catch (SQLException se)
		{
			DSYUtilities.traceError(dsyClassName_, "assembleRefreshResults",
				"ERROR addClientVersionEntry() or setTransactionISolation: " +
				sql +
				": " +
				se.getMessage());
			DSYUtilities.traceException(dsyClassName_, "assembleRefreshResults",
				se);
			throw new ResultAssemblyException(se,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.sql_error",
			null));
		}
		catch (ResultAssemblyException rae)
		{

			DSYUtilities.traceError(dsyClassName_, "assembleRefreshResults",
				"ERROR in addRecordToMessageBuilder: " +
				sql +
				": " +
				rae.toString());
			DSYUtilities.traceException(dsyClassName_, "assembleRefreshResults",
				rae);
			throw rae;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}

				// Restoring here also covers the failure paths, since isolation is set before the
				// first possible throw.
				if (isolation != -1)
				{
					iConnection.setTransactionIsolation(isolation);
				}
			}
			catch (SQLException se)
			{
			}
		}

	} // assembleRefreshResults()

	/**
	 * Sets the client's OUT_VERSION to rtm_'s current output version; the update count is not
	 * read, so a client without a CV row gives no error.
	 */
	public void updateOutputVersion(Connection iConnection, String iClient)
		throws ResultAssemblyException
	{
		PreparedStatement stmt = null;
		PreparedStatement prepStmt = null;
		String sql = null;

		try
		{
			sql = makeUpdateCOVSQL(iClient);
			stmt = iConnection.prepareStatement(sql);
			stmt.setString(1, iClient);
			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "updateOutputVersion",
					null, sql);
			}
			// Any SQLException from preparing or running the update is rethrown as sql_error.
			stmt.executeUpdate();
		}
		catch (SQLException se)
		{
			DSYUtilities.traceError(dsyClassName_, "updateOutputVersion",
				"ERROR in executeUpdate: " +
				sql +
				": " +
				se.getMessage());
			DSYUtilities.traceException(dsyClassName_, "updateOutputVersion",
				se);
			throw new ResultAssemblyException(se,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.sql_error",
			null));
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * Deletes the client's ST rows with SWVER at or below the output version, running one DELETE
	 * per selected row that matches on SWVER and every key column.
	 */
	public void confirmAssembleResults(Connection iConnection, String iClient)
		throws ResultAssemblyException
	{
		PreparedStatement stmt = null;
		PreparedStatement prepStmt = null;
		String sql = null;
		ResultSet rs = null;

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(dsyClassName_, "confirmAssembleResults",
				null);
		}

		try
		{
			// The select and the later delete both use the output version and key order fixed in
			// initCleanupSTSQL.
			sql = makeCleanupSTSQLSelect(iClient);
			stmt = iConnection.prepareStatement(sql);
			stmt.setString(1, iClient);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "confirmAssembleResults",
					null, sql);
			}
			rs = stmt.executeQuery();

			// The DELETE is prepared once and run again for each selected row.
			sql = makeCleanupSTSQLDelete(iClient);
			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "confirmAssembleResults",
					null, sql);
			}
			prepStmt = iConnection.prepareStatement(sql);
			// Marker 1 is the client for every execution; markers 2 onward are rebound for each
			// row.
			prepStmt.setString(1, iClient);

			while (rs.next())
			{
				int i = 1;
				// With 2 key columns j is 4, so result columns 1 to 3 (SWVER, key1, key2) are
				// bound to markers 2 to 4.
				int j = +tsh_.getSubscribedPrimaryKeyColumnsCount() + 2;
				while (i < j)
				{
					prepStmt.setObject(i + 1, rs.getObject(i));
					i++;
				}
				// Each delete runs while the select cursor on the same table is still open.
				prepStmt.executeUpdate();
			}
		}
		catch (SQLException se)
		{
			// the staging table cleanup failure is only traced
			DSYUtilities.traceError(dsyClassName_, "confirmAssembleResults",
				"ERROR in executeUpdate: " +
				sql +
				": StagingTable cleanup failed, continue anyways - " +
				se.getMessage());
			DSYUtilities.traceException(dsyClassName_, "confirmAssembleResults",
				se);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				rs = null;
				if (stmt != null)
				{
					stmt.close();
				}
				stmt = null;
				if (prepStmt != null)
				{
					prepStmt.close();
				}
				prepStmt = null;
			}
			catch (SQLException e)
			{
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "confirmAssembleResults",
				null);
		}
	}

	/**
	 * Inserts the client's CV row with two -1 values; a failure is rethrown as sql_error, which
	 * makes the refresh fail as well.
	 */
	private void addClientVersionEntry(
		Connection iConnection,
		String iClient)
		throws ResultAssemblyException
	{
		PreparedStatement stmt = null;
		String sql = "";

		try
		{
			sql = makeAddCVEntrySQL(iClient);
			stmt = iConnection.prepareStatement(sql);
			// The only marker is the client id.
			stmt.setString(1, iClient);

			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			DSYUtilities.traceError(dsyClassName_, "addClientVersionEntry",
				"ERROR in executeUpdate: " + sql + ": " + e.getMessage());
			DSYUtilities.traceException(dsyClassName_, "addClientVersionEntry",
				e);
			throw new ResultAssemblyException(e,
			new CumulativeError(
			null,
			0,
			"server.result_assembly",
			"server.sql_error",
			null));
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException se)
			{
			}
		}
	}

	// Retrieve the client output version
	private Integer getClientOutVersion(Connection iConnection, String iClient)
		throws ResultAssemblyException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(
				dsyClassName_,
				"getClientOutVersion",
				new Object[]
				{ iConnection,
				iClient });
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Integer ret = null;
		String sql = null;

		try
		{
			sql = makeGetCOVSQL(iClient);
			stmt = iConnection.prepareStatement(sql);
			stmt.setString(1, iClient);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "getClientOutVersion",
					null, sql);
			}
			rs = stmt.executeQuery();
			// No CV row leaves ret null, which assembleSynchronizeResults treats as a reason to
			// refresh.
			if (rs.next())
			{
				// wasNull tells a NULL column apart from a stored 0, so NULL also yields null.
				int i = rs.getInt("OUT_VERSION");
				if (!rs.wasNull())
				{
					ret = new Integer(i);
				}
			}
		}
		catch (SQLException e)
		{
			DSYUtilities.traceError(dsyClassName_, "getClientOutVersion",
				"ERROR in executeQuery: " + sql + ": " + e.getMessage());
			DSYUtilities.traceException(dsyClassName_, "getClientOutVersion", e);
			throw new ResultAssemblyException(e, new CumulativeError(null,
			0, "server.result_assembly",
			"server.sql_error", null));
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (SQLException se)
			{
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getClientOutVersion", new
				Object[]
				{ ret });
		}
		return ret;
	}

	// Get the staging version
	private Integer getClientStagingVersion(
		Connection iConnection,
		String iClient)
		throws ResultAssemblyException
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(
				dsyClassName_,
				"getClientStagingVersion",
				new Object[]
				{ iConnection,
				iClient });
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Integer ret = null;
		String sql = null;

		try
		{
			sql = makeGetCSVSQL(iClient);
			stmt = iConnection.prepareStatement(sql);
			stmt.setString(1, iClient);

			if (DSYUtilities.tracingSQL())
			{
				DSYUtilities.traceSQL(dsyClassName_, "getClientStagingVersion",
					null, sql);
			}
			rs = stmt.executeQuery();
			// Only the first row is read; a negative value makes assembleSynchronizeResults force
			// a refresh.
			if (rs.next())
			{
				int i = rs.getInt("STAGE_VERSION");
				if (!rs.wasNull())
				{
					ret = new Integer(i);
				}
			}
		}
		catch (SQLException e)
		{
			DSYUtilities.traceError(dsyClassName_, "getClientStagingVersion",
				"ERROR in executeQuery: " + sql + ": " + e.getMessage());
			DSYUtilities.traceException(dsyClassName_,
				"getClientStagingVersion", e);
			throw new ResultAssemblyException(e, new CumulativeError(null,
			0, "server.result_assembly",
			"server.sql_error", null));
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (SQLException se)
			{
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(dsyClassName_, "getClientStagingVersion", new
				Object[]
				{ ret });
		}
		return ret;
	}

}
