/*
 * Creates, removes and prunes the DSY-schema tables, indexes and triggers that track changes for
 * sync filters that refer to non-key columns or to lookup tables, and turns such a filter into SQL
 * that picks rows per client. The static createSub, dropSub and pruneLFTables build a driver
 * instance. That instance walks each domain table, fetches the table's cached instance through
 * getLookupFiltering, and runs DDL or deletes. Per-table instances hold the parsed filter in
 * lfInfo_ and answer getSQLStatement and getSQLConditionForSC through genUnionPhrase, genLV and
 * genLVTableExpr. The shared field domainTableInfo_ must name the current domain table before any
 * helper that reads it runs.
 */
package com.ibm.db2ess.lf;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.exceptions.TableDoesNotExistException;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.repl.RDbSessionMonitor;
import com.ibm.db2ess.repl.SessionMonitorException;
import com.ibm.db2ess.repl.SimpleReplicationEngine;
import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LookupFiltering {
	public static final String copyrightNotice =
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
		"    All Rights Reserved.  US Government Users Restricted Rights - Use, duplication " +
		"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Class label passed to the trace and log calls.
	 */
	private static final String CLASSNAME = "LookupFiltering";
	/**
	 * Join-filter settings compared with getJoinFilter(). GLOBAL defers to the
	 * RowFilter.OutOfScope.Delete property, where only the value "1" enables filtering; the
	 * filtered constructor also treats any unknown value like GLOBAL.
	 */
	public static final int GLOBAL = 2;
	public static final int DISABLED = 0;
	public static final int ENABLED = 1;
	public static final boolean lookupFilteringEnabled_ = true;
	/**
	 * Prefixes of object names in the DSY schema. LF tables and LI indexes are created here, TV
	 * tables are read and written by the triggers, CV tables are read while pruning, IN, D0, D1
	 * and SP name triggers, and LV starts the name from getLVFunctionName.
	 */
	public static final String LF = "LF";
	public static final String LV = "LV";
	public static final String LI = "LI";
	public static final String TV = "TV";
	public static final String CV = "CV";
	public static final String IN = "IN";
	public static final String D0 = "D0";
	public static final String D1 = "D1";
	public static final String SP = "SP";
	public static final String DUMMY = "DUMMY";
	/**
	 * Table polarity: D marks the domain table, which is index 0 of getTableVect(), and L marks
	 * each lookup table after it. Polarity picks column lists, object-name suffixes and which
	 * triggers are created.
	 */
	public static final char D = 'D';
	public static final char L = 'L';

	/**
	 * Mirror copy of the domain table. The filtered constructor sets it once. Driver instances
	 * overwrite it for each table in setup, remove, pruneLFTables and
	 * isAnyTableHasLookupFiltering, and getTableSuffix(), getLFTableName and createLF read it, so
	 * each walk must set it before those calls.
	 */
	protected MirrorTableInfo domainTableInfo_ = null;
	/**
	 * Builds primary-key column lists for generatePK; it is only set when the domain table has a
	 * non-empty filter, so generatePK needs a filtered instance.
	 */
	protected SQLSubstringBuilder domainSBldr_ = null;
	/**
	 * Cache of lookup suffixes keyed by LF table name, filled by getLookupSuffix so the catalog is
	 * queried once per table for the life of this instance.
	 */
	protected Map lookupSuffixHash_ = null;
	/**
	 * Parsed filter. It stays null on driver instances and on filtered instances whose filter was
	 * empty or whose parse threw; needToHandleLF and isDPKOnly check for that before use.
	 */
	protected LookupFilteringParserInterface lfInfo_ = null;
	/**
	 * Set when the parsed filter names non-key domain columns or any lookup table; it gates
	 * getSQLStatement, getSQLConditionForSC and the DDL walks.
	 */
	protected boolean hasLookupFilter_ = false;
	/**
	 * Only the filtered constructor clears it. While it is true, getSQLStatement returns an empty
	 * string and getLookupTableVect returns null.
	 */
	protected boolean disabledForPerf_ = true; // true will disable the LF
	// functionality for performance
	protected List tableVect_ = null; // Vector<RDbTableInfo>
	/**
	 * Schema of the LF, TV, CV and REPLICATIONSTATE tables and of the triggers and indexes; set in
	 * initialize().
	 */
	protected String dsySchema_ = null;
	protected StringBuffer traceBuffer_ = null;
	
	/**
	 * Tablespace used by createTable when the mirror table reports none.
	 */
	private static final String DEFAULT_TABLESPACE = "USERSPACE1";

	/**
	 * used by getLookupFiltering
	 */
	public LookupFiltering(MirrorTableInfo iDomainTableInfo)
		throws TableDoesNotExistException {
		// Builds the per-table instance that getLookupFiltering caches. It clones the table to a
		// mirror, decides whether filtering is enabled, then parses the filter. A missing
		// referenced table, or any other parse failure, gives an instance without a lookup filter
		// instead of an exception.
		if (DSYUtilities.tracingEntry()) {
			Object[] msgArgs = { iDomainTableInfo.getFullTargetTableName()};
			DSYUtilities.traceEntry(CLASSNAME, "Constructor", msgArgs);
		}

		initialize();

		// The clone, not the caller's object, becomes domainTableInfo_; the key-list builder below
		// still uses the caller's object.
		domainTableInfo_ = iDomainTableInfo.cloneToMirror();
		String whereClause = iDomainTableInfo.getWhereClauseMirrorToTarget();

		// A null or empty filter leaves lfInfo_ null and hasLookupFilter_ false, so no SQL or DDL
		// is produced for this table.
		if (whereClause == null || whereClause.length() <= 0) {
			DSYUtilities.traceInfo(
				CLASSNAME,
				"Constructor",
				"RDbTableInfo.getWhere_clause_MirrorToClient() returned null.");

			hasLookupFilter_ = false;
		} else {
			DSYUtilities.traceInfo(
				CLASSNAME,
				"Constructor",
				new StringBuffer()
					.append("RDbTableInfo.getWhere_clause_MirrorToClient() returned '")
					.append(whereClause)
					.append("'.")
					.toString());

			// The per-table setting decides disabledForPerf_: ENABLED clears it, DISABLED sets it,
			// and GLOBAL or any other value defers to the DSYGdflt property.
			int joinFilteringSetting = domainTableInfo_.getJoinFilter();

			switch (joinFilteringSetting) {
				case ENABLED :
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo(
							CLASSNAME,
							"Constructor",
							"Disabled for performance for this table");
					}
					disabledForPerf_ = false;
					break;
					
				case DISABLED :
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo(
							CLASSNAME,
							"Constructor",
							"Disabled for performance for this table");
					}
					disabledForPerf_ = true;
					break;

				case GLOBAL :
				default :
					// An absent property defaults to "0". Only the exact string "1" enables
					// filtering, so values such as "true" or " 1" leave it disabled.
					String propertyValue =
						DSYPropertiesInstance.getSingleInstance().getString(
							"DSYGdflt",
							"RowFilter.OutOfScope.Delete",
							"0");
					if (propertyValue != null && propertyValue.equals("1")) {
						DSYUtilities.traceInfo(
							CLASSNAME,
							"Constructor",
							"Enabled for performance by DSYGdfltProperties");
						disabledForPerf_ = false;
					} else {
						DSYUtilities.traceInfo(
							CLASSNAME,
							"Constructor",
							"Disabled for performance by DSYGdfltProperties");
						disabledForPerf_ = true;
					}
					break;
			}

			try {
				// The parser splits the filter into non-key domain columns and lookup tables. The
				// instance counts as filtered when either list is non-empty; when both are empty
				// it stays unfiltered.
				lfInfo_ = new LookupFilteringInfo(domainTableInfo_, whereClause);
				domainSBldr_ = new SQLSubstringBuilder(iDomainTableInfo);

				if (lfInfo_.getDNonPKColumnVect().size() > 0
					|| lfInfo_.getLookupTableVect().size() > 0) {
					hasLookupFilter_ = true;
				} else {
					hasLookupFilter_ = false;
				}
			} catch (TableDoesNotExistException tdnee) {
				DSYUtilities.traceInfo(
					CLASSNAME,
					"Constructor",
					"Not throw exception if table not found");
			} catch (Exception e) {
				hasLookupFilter_ = false;
				dumpStack(e);
			}
		}

		if (DSYUtilities.tracingExit()) {
			Object[] msgArgs = { iDomainTableInfo.getFullTargetTableName()};
			DSYUtilities.traceExit(CLASSNAME, "Constructor", msgArgs);
		}
	}

	/**
	 * Driver instance for createSub and dropSub. Only initialize() runs, so lfInfo_ stays null and
	 * the subscription serves tracing alone.
	 */
	public LookupFiltering(RDbSub iSub) throws SQLException, SessionMonitorException {
		Object[] msgArgs = { iSub.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "ConstructorForSetupRemove", msgArgs);
		initialize();
		DSYUtilities.traceExit(CLASSNAME, "ConstructorForSetupRemove", msgArgs);
	}

	/**
	 * Driver instance for pruneLFTables. Like the subscription form, it only initializes and uses
	 * the database info for tracing.
	 */
	public LookupFiltering(RDbInfo iDbInfo) throws SQLException {
		Object[] msgArgs = { iDbInfo.getDatabase()};
		DSYUtilities.traceEntry(
			CLASSNAME,
			"ConstructorForPruningLFTables",
			msgArgs);
		initialize();
		DSYUtilities.traceExit(
			CLASSNAME,
			"ConstructorForPruningLFTables",
			msgArgs);
	}

	/**
	 * Sets the schema name and creates a fresh trace buffer and lookup-suffix cache. Each
	 * constructor calls it before any suffix lookup can happen.
	 */
	protected void initialize() {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "initialize", null);

		dsySchema_ = "DSY";
		traceBuffer_ = new StringBuffer();
		lookupSuffixHash_ = new Hashtable<>(32);

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "initialize", null);
	}

	/**
	 * Sets up the lookup filtering tables, indexes and triggers for all
	 * tables of the subscription.
	 * @param iSub, iRDbTableInfoVect
	 */
	public static void createSub(
		Connection con_,
		 RDbSub iSub,
		 RDbTableInfo[] iRDbTableInfoVect)
		throws Exception {
		// Uses a driver instance and mirror clones of every table the subscription reports, so
		// setup sees the whole subscription.
		Object[] msgArgs = { iSub.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "createSub", msgArgs);

		LookupFiltering lf = new LookupFiltering(iSub);
		
		RDbTableInfo[] allTablesInSub = iSub.getTables();
		MirrorTableInfo[] allTables = new MirrorTableInfo[allTablesInSub.length];
		for (int i=0; i<allTablesInSub.length; ++i) {
			allTables[i] = allTablesInSub[i].cloneToMirror();
		}
		lf.setup(con_, allTables);

		DSYUtilities.traceExit(CLASSNAME, "createSub", msgArgs);
	}

	/**
	 * Creates LF objects for each domain table in the given mirror tables, and does nothing unless
	 * some table has filtering enabled. In each table list, index 0 is the domain (D) and the rest
	 * are lookups (L). Tables that need LF handling get a table, an index and triggers, while a
	 * domain table that does not still gets its LF table and index.
	 */
	protected void setup(
		Connection con_,
		RDbTableInfo[] iRDbTableInfoVect)
		throws SQLException {
		int domainTabIdx = 0;
		boolean allTableHasNoLookupFiltering = false;

		// Side effect: this call also rewrites domainTableInfo_, which the loop below sets again
		// for each table.
		allTableHasNoLookupFiltering = !isAnyTableHasLookupFiltering(iRDbTableInfoVect);

		if (allTableHasNoLookupFiltering) {
			return;
		}
		for (domainTabIdx = 0;
			domainTabIdx < iRDbTableInfoVect.length;
			++domainTabIdx)
		 {
			// Must be set before createLF and createTriggers, which reach the domain's parsed
			// filter through getLookupFiltering(domainTableInfo_). The cast needs mirror entries,
			// which createSub supplies.
			domainTableInfo_ = (MirrorTableInfo) iRDbTableInfoVect[domainTabIdx];			

			// Cached per-table instance holding the parsed filter; this driver has no filter of
			// its own.
			LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
			if (!domainLf.hasLookupFilter_)
				continue;

			List tableVect = domainLf.getTableVect(); // Vector<TableInfo>
			for (int tableIdx = 0; tableIdx < tableVect.size(); ++tableIdx) 
			{
				// An SQLException for one table is traced and the loop moves on, so one failing
				// table does not stop the rest.
				try {
					RDbTableInfo tempTable =
						(RDbTableInfo) tableVect.get(tableIdx);
					MirrorTableInfo tableInfo = (MirrorTableInfo) tableVect.get(tableIdx);
					char polarity = (tableIdx == 0) ? D : L;

					// check if the table needs LF handling
					if (domainLf.needToHandleLF(tableInfo, polarity)) {
						setupTable(con_, tableInfo, polarity);
					} else if (polarity == D)
					{
						createLF(con_, tableInfo, polarity);
					}
				} catch (SQLException e) {
					// do nothing and continue
					DSYUtilities.traceInfo(
						CLASSNAME,
						"setup",
						new StringBuffer()
							.append("ignores ")
							.append(e)
							.toString());
				}
			}
		}
		return;
	}

	/**
	 * Creates the LF table and index, ignoring any failure there, then the triggers. Trigger
	 * failures other than object-not-found propagate to setup, which traces them.
	 */
	protected void setupTable(
		Connection con_,
		 MirrorTableInfo iTableInfo,
		char iPolarity)
		throws SQLException {
		Object[] msgArgs = { iTableInfo.getFullTargetTableName()};
		DSYUtilities.traceEntry(CLASSNAME, "setupTable", msgArgs);

		// create an LF table
		try 
		{
			// Any exception here, including one from the index statements, is traced, and trigger
			// creation still runs.
			createLF(con_, iTableInfo, iPolarity);
			DSYUtilities.traceInfo(CLASSNAME, "setupTable", "LF has been created.");
		}
		catch(Exception e) 
		{
			// do nothing and continue
			DSYUtilities.traceInfo(
						CLASSNAME,
						"setupTable",
						new StringBuffer()
							.append("ignores ")
							.append(e)
							.toString());
		}

		createTriggers(con_, iTableInfo, iPolarity);
		DSYUtilities.traceInfo(CLASSNAME, "setupTable", "Triggers have been created.");

		DSYUtilities.traceExit(CLASSNAME, "setupTable", msgArgs);
	}

	/**
	 * Builds the DSY LF table with a 13-byte binary DSYSRID, a one-character DSYchgtype and a copy
	 * of each filter column for this polarity, then re-creates its LI index on DSYSRID. With
	 * filter columns A and B, the column text is the two fixed columns plus the definitions of A
	 * and B from getCreateColumnSQL, with the final ", " cut.
	 */
	protected void createLF(
		Connection con_,
		 MirrorTableInfo iTableInfo,
		char iPolarity)
		throws SQLException {
		String lfTabName = getLFTableName(iTableInfo, iPolarity);
		StringBuffer lfColBuf = new StringBuffer();
		lfColBuf.append("DSYSRID CHAR(13) FOR BIT DATA NOT NULL, ");
		lfColBuf.append("DSYchgtype CHAR(1) NOT NULL, ");

		// Column choice comes from the domain's parsed filter: for D the domain's non-key filter
		// columns, for L the filter columns of that lookup table.
		LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
		List colVect =
			domainLf.getNonPKColumnVect(iTableInfo, iPolarity);
		// without PK

		for (int colIdx = 0; colIdx < colVect.size(); ++colIdx) {
			String colName = (String) colVect.get(colIdx);

			RDbColumnInfo colInfo = iTableInfo.getColumn(colName);

			lfColBuf.append(colInfo.getCreateColumnSQL());
			lfColBuf.append(", ");
		}

		// Cutting two characters works even with no filter columns, because the two fixed columns
		// always leave a trailing ", ".
		lfColBuf.setLength(lfColBuf.length() - 2);

		// Handle exception but doesn't stop the table set up process	
		try
		{		
			// createTable runs its statement silently, so an existing table is kept as it is and
			// no error reaches this catch from the CREATE itself.
			createTable(con_, 
						new StringBuffer().append(dsySchema_).append(".").append(lfTabName).toString(),
				   		lfColBuf.toString(), 
				   		iTableInfo.getMirrorTableSpace());
		}
		catch(SQLException e)
		{
			DSYUtilities.traceInfo(CLASSNAME, "createLF",
								   new StringBuffer().append("ignores ").append(e).toString());
		}
		// The index is dropped silently and then re-created. For L, the index name comes from the
		// LF table's catalog creation time, so the table must exist before this step, or
		// getLookupSuffix finds no row and returns null.
		executeUpdateSilently(con_, new StringBuffer().append("DROP INDEX ").append(dsySchema_).append(".")
									.append(getLIndexName(con_, iTableInfo, iPolarity)).toString());
		executeUpdate(con_, new StringBuffer().append("CREATE INDEX ").append(dsySchema_).append(".")
							.append(getLIndexName(con_, iTableInfo, iPolarity)).append(" ON ").append(dsySchema_)
							.append(".").append(lfTabName).append("(DSYSRID)").toString());
	}

	// for LookupFiltering.getSQLStatement only
	protected String genLV(
		MirrorTableInfo iTableInfo,
		char iPolarity,
		String iClient,
		String iChgtype,
		int iClientVersion,
		String iWhereClause,
		String iRawLookupTableName,
		String iRawLookupTableCorrelation)
		throws SQLException {
		// Returns a parenthesized subquery that selects domain key values. For D it is "(SELECT pk
		// FROM te WHERE filter)" over the table expression. For L it selects from the domain
		// target table, with the lookup table's name in the filter replaced by that expression.
		String pk = null;
		StringBuffer pkBuf = new StringBuffer(256);
		getLookupFiltering(domainTableInfo_);		
		// Key columns of the domain are joined as "K1, K2" and the trailing ", " is cut, so at
		// least one replicated key column is required.
		List pkInfoVect = domainTableInfo_.getReplicatedPrimaryKeyColumns();
		for(int i = 0; i < pkInfoVect.size(); i++) {			
			RDbColumnInfo pkColInfo = (RDbColumnInfo) pkInfoVect.get(i); 
			String pkColName = pkColInfo.getName();
			pkBuf.append(pkColName);
			pkBuf.append(", ");
			pkColName = null;
			pkColInfo = null;
		}	
		pkBuf.setLength(pkBuf.length() - 2);
		pk = pkBuf.toString();
		

		String selectClause = null;
		String filter = iWhereClause;
		String tableExpr =
			genLVTableExpr(
				iTableInfo,
				iPolarity,
				iClient,
				iChgtype,
				iClientVersion,
				iRawLookupTableCorrelation);

		// The domain filter is applied unchanged on top of the table expression, whose columns
		// carry the domain's key and non-key names.
		if (iPolarity == D) {
			selectClause =
				new StringBuffer().append("SELECT ").append(pk).append(
					" FROM ").append(
					tableExpr).append(
					" WHERE ").toString();

			filter = iWhereClause;
		} else
		{
			//	L: replace the lookup table in the filter with the
			// LV table expression

			selectClause =
				new StringBuffer().append("SELECT ").append(pk).append(
					" FROM ").append(
					domainTableInfo_.getFullTargetTableName()).append(
					" WHERE ").toString();

			String strippedWhereClause;

			// check if the where clause includes ( )
			int whereClauseLength = iWhereClause.length();
			// Outer parentheses are dropped only when the first character is "(" and the last is
			// ")": "(X = 1)" becomes "X = 1", while "X = 1" is kept. An empty clause throws at
			// charAt(0).
			if (iWhereClause.charAt(0) != '('
				|| iWhereClause.charAt(whereClauseLength - 1) != ')') {
				strippedWhereClause = iWhereClause;
			} else {
				strippedWhereClause =
					iWhereClause.substring(1, whereClauseLength - 1);
			}

			// A fresh parser over the stripped clause supplies the clause customized for this
			// lookup table and change type; occurrences of the raw lookup table name are then
			// replaced by the table expression.
			LookupFilteringParserInterface tmpLfInfo =						
					new LookupFilteringInfo(domainTableInfo_, strippedWhereClause);

			String customizedWhereClause =
				tmpLfInfo.getCustomizedWhereClause(
					iRawLookupTableName,
					iChgtype);
			// replace with LF
			filter =				
				DSYUtilities.replace(
					customizedWhereClause,
					iRawLookupTableName,
					tableExpr,
					true);
			DSYUtilities.traceInfo(
					CLASSNAME,
					"genLV",
					new StringBuffer().append("DSYUtilities.replace returned '").append(filter).append("'").toString());
		}

		// do not forget the parenthesis
		return new StringBuffer().append("(").append(selectClause).append(
			filter).append(
			")").toString();
	}

	/**
	 * For client query which has filter which refers to this table.
	 */
	protected String genLVTableExpr(
		MirrorTableInfo iTableInfo,
		char iPolarity,
		String iClient,
		String iChgtype,
		int iClientVersion,
		String iRawLookupTableCorrelation)
		throws SQLException {
		// Builds a "(SELECT ... WHERE ..." subquery over the TV table whose closing parenthesis
		// comes from clientVersionClause. Key columns appear as "tv.<prepended> AS <name>".
		// Without LF handling it reads TV alone; with it, LF is joined on lf.DSYSRID = tv.SRID and
		// the filter's non-key columns are selected as well.
		Object[] msgArgs = { iTableInfo.getFullTargetTableName()};
		DSYUtilities.traceEntry(CLASSNAME, "genLVTableExpr", msgArgs);

		LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);		

		// The empty qualifier gives bare names, each followed by ", ", so the list can sit
		// directly before the key columns.
		String nonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "");

		String pKCols = null;
		StringBuffer pKColsBuf = new StringBuffer(128);
		SQLSubstringBuilder builder = new SQLSubstringBuilder(iTableInfo);
		String[] pKColsPrependedArray = builder.getPKColArrayPrepend();
		String[] pKColsArray = builder.getPKColArray();
		for (int i = 0; i < pKColsArray.length; ++i) {
			String tvColName = pKColsPrependedArray[i];
			String colName = pKColsArray[i];
			pKColsBuf.append("tv.");
			pKColsBuf.append(tvColName);
			pKColsBuf.append(" AS ");
			pKColsBuf.append(colName);
			pKColsBuf.append(", ");
			tvColName = null;
			colName = null;
		}
		// Cutting the last ", " assumes at least one key column.
		pKColsBuf.setLength(pKColsBuf.length() - 2);
		pKCols = pKColsBuf.toString();

		// For client version 8888 this yields "tv.version > (VALUES 8888))": the first ")" closes
		// VALUES and the second closes the subquery. The derived table gets the fixed alias only
		// when no correlation name was passed.
		String clientVersionClause=
			new StringBuffer()
				.append("tv.version > (VALUES ")
				.append(iClientVersion)			
			.append("))")
			.append(iRawLookupTableCorrelation.length() > 0 ? "" : " AS DSYTE130278")				
			.toString();
		
		String te = null;
		String tvChgtypeCond = "";
		String lfChgtypeCond = "";
		// Only "D" and "I" narrow the rows. "D" adds "tv.deleted = 1 AND " and "lf.DSYchgtype =
		// 'D' AND ", "I" uses 0 and 'I', and any other first letter adds neither. The whole
		// change-type string, not just its first letter, goes into the LF condition.
		if (iChgtype.charAt(0) == D || iChgtype.charAt(0) == 'I') {
			tvChgtypeCond =
				new StringBuffer()
					.append("tv.deleted = ")
					.append(iChgtype.charAt(0) == D ? "1" : "0")
					.append(" AND ")
					.toString();
			lfChgtypeCond =
				new StringBuffer()
					.append("lf.DSYchgtype = '")
					.append(iChgtype)
					.append("' AND ")
					.toString();
		}

		// needToHandleLF is asked of this instance, which must be the domain's filtered one;
		// driver instances always answer false.
		if (!needToHandleLF(iTableInfo, iPolarity)) {
			te =
				new StringBuffer()
					.append("(SELECT ")
					.append(pKCols)
					.append(" FROM ")
					.append(dsySchema_)
					.append(".")
					.append(TV)
					.append(getTableSuffix(iTableInfo))
					.append(" tv WHERE ")
					.append(tvChgtypeCond)
					.append(clientVersionClause)
					.toString();
		} else {
			te =
				new StringBuffer()
					.append("(SELECT ")
					.append(nonPKCols)
					.append(pKCols)
					.append(" FROM ")
					.append(dsySchema_)
					.append(".")
					.append(getLFTableName(iTableInfo, iPolarity))
					.append(" lf, ")
					.append(dsySchema_)
					.append(".")
					.append(TV)
					.append(getTableSuffix(iTableInfo))
					.append(" tv WHERE ")
					.append("lf.DSYSRID = tv.SRID AND ")
					.append(lfChgtypeCond)
					.append(clientVersionClause)
					.toString();
		}
		DSYUtilities.traceInfo(
			CLASSNAME,
			"genLVTableExpr",
			new StringBuffer().append("genLVTableExpr will return ").append(te).toString());

		DSYUtilities.traceExit(CLASSNAME, "genLVTableExpr", msgArgs);
		return te;
	}

	protected void createTriggers(
		Connection con_,
		 MirrorTableInfo iTableInfo,
		char iPolarity)
		throws SQLException {

		// Creates up to four triggers, each named by its prefix plus getLVSuffix. IN, for lookup
		// tables only, copies base-row values into LF when a TV row is inserted. D0 re-marks a row
		// as 'I' when its TV row is undeleted. D1 records the delete of a base row. SP records a
		// change to filter columns. Each trigger is first dropped silently, so reruns replace it.
		executeUpdateSilently(con_, new StringBuffer().append("DROP TRIGGER ").append(dsySchema_).append(".")
									.append(IN).append(getLVSuffix(con_, iTableInfo, iPolarity)).toString());
		String tvTableName = new StringBuffer().append(dsySchema_).append(".").append(TV)
											   .append(getTableSuffix(iTableInfo)).toString();			
		String lfTableName = new StringBuffer().append(dsySchema_).append(".")
											   .append(getLFTableName(iTableInfo, iPolarity)).toString();			
		String tableName = iTableInfo.getFullTargetTableName();			
		String pkCondTv = null;
		String sql = null;

		LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);		
		// Column lists that are bare or qualified with "t." to read the base row. Each item ends
		// in ", " so the fixed LF columns can follow.
		String nonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "");
		
		String tDotNonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "t.");
				
		// Shared INSERT ... SELECT into LF. The base row t is matched to the trigger's TV row by
		// key, with pkCondTv appended by the users, and its filter values are stored with tv.SRID
		// and a change type chosen by each variant.
		String insertLFClause1 = new StringBuffer().append("INSERT INTO ").append(lfTableName).append(" (")
												   .append(nonPKCols).append("DSYSRID, DSYchgtype) SELECT ")
												   .append(tDotNonPKCols).append("tv.SRID, ").toString();
		
		String insertLFClause2 = new StringBuffer().append(" FROM ").append(tableName).append(" t WHERE ")
												   .toString();
		String insertLFClauseI = new StringBuffer().append(insertLFClause1).append("'I'")
												   .append(insertLFClause2).toString();
		
		// In the IN trigger the change type follows tv.deleted, where 0 gives 'I' and 1 gives 'D';
		// the D0 variant always writes 'I'.
		String insertLFClauseCase = new StringBuffer().append(insertLFClause1)
													  .append("CASE tv.deleted WHEN 0 THEN 'I' WHEN 1 THEN 'D' END")
													  .append(insertLFClause2).toString();
		
		// Key match "t.K=tv.<prepended K>" joined by AND, which completes the WHERE of both insert
		// variants.
		pkCondTv = getPKCond(iTableInfo, "t.", "tv.");
		// incoming trigger	
		sql = new StringBuffer().append("CREATE TRIGGER ").append(dsySchema_).append(".").append(IN)
								.append(getLVSuffix(con_, iTableInfo, iPolarity))
								.append(" AFTER INSERT ON ").append(tvTableName).append(" REFERENCING NEW AS tv ")
								.append("FOR EACH ROW MODE DB2SQL ").append(insertLFClauseCase)
								.append(pkCondTv).toString();
		if (iPolarity == L) // only create IN trigger for lookup tables (L).
		{
			executeUpdate(con_, sql);
		}

		executeUpdateSilently(con_, new StringBuffer().append("DROP TRIGGER ").append(dsySchema_).append(".")
									.append(D0).append(getLVSuffix(con_, iTableInfo, iPolarity)).toString());
		
		// D0 fires when deleted goes from 1 on the old row, named tv, to 0 on the new row. It
		// removes that SRID's 'D' entries and inserts a fresh 'I' entry from the current base row.
		// Because it is created silently, a failure here does not stop setup.
		sql = new StringBuffer().append("CREATE TRIGGER ").append(dsySchema_).append(".").append(D0)
								.append(getLVSuffix(con_, iTableInfo, iPolarity)).append(" AFTER UPDATE OF ")
								.append("deleted ON ").append(tvTableName)
								.append(" REFERENCING OLD as tv NEW AS n ").append("FOR EACH ROW MODE DB2SQL WHEN ( n.deleted = 0 AND tv.deleted = 1 ) BEGIN ATOMIC DELETE ")
								.append("FROM ").append(lfTableName).append(" WHERE DSYchgtype = 'D' AND ")
								.append("DSYSRID = tv.SRID; ").append(insertLFClauseI)
								.append(pkCondTv).append("; END").toString();
		executeUpdateSilently(con_, sql);

		executeUpdateSilently(con_, new StringBuffer().append("DROP TRIGGER ").append(dsySchema_).append(".")
									.append(D1).append(getLVSuffix(con_, iTableInfo, iPolarity)).toString());
		String nonPKInequalityTest = "";
		String nonPKEqualityTest = "";
		
		// "<>" test: for column C it gives "o.C<>n.C OR (o.C IS NULL AND n.C IS NOT NULL) OR (n.C
		// IS NULL AND o.C IS NOT NULL)", so a change to or from NULL also fires SP.
		nonPKInequalityTest =domainLf.getNonPKCond(iTableInfo, iPolarity, "o.", "n.", "<>", " OR ");		
		// "=" test: each column gives "(lf.C=o.C OR (lf.C IS NULL AND o.C IS NULL))", joined by
		// AND, which matches LF rows that hold the old values.
		nonPKEqualityTest = domainLf.getNonPKCond(iTableInfo, iPolarity, "lf.", "o.", "=", " AND ");
		
		String pkCondOTv = getPKCond(iTableInfo, "o.", "tv.");
				
		String oDotNonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "o.");
		String nDotNonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "n.");
		
		// strip the trailing ", "
		nonPKCols = nonPKCols.substring(0, nonPKCols.length() - 2);
		
		SQLSubstringBuilder sBuilder = new SQLSubstringBuilder(iTableInfo);
		
		// Prefix shared by D1 and SP. It inserts a TV row with SRID '0', the old key values and
		// SWVer, and the deleted flag ("1" for D1, "0" for SP) is spliced in between the two
		// clauses.
		String d1SplitCommonClause1 = new StringBuffer().append("BEGIN ATOMIC INSERT INTO ").append(tvTableName)
													    .append(" (SRID, ").append(sBuilder.getPKColListPrepend())
													    .append(", version, ").append("deleted) SELECT '0', ")
													    .append(sBuilder.getPKColList("o")).append(", SWVer, ")
													    .toString();
		
		// The TV insert reads from REPLICATIONSTATE and runs only when no TV row has the old key
		// (COUNT(*) = 0). The body then deletes the LF rows for that key's SRID that hold the old
		// values, and inserts a 'D' row carrying the old values.
		String d1SplitCommonClause2 = new StringBuffer().append(" FROM ").append(dsySchema_)
														.append(".REPLICATIONSTATE WHERE 0 = ")
														.append("(SELECT COUNT(*) FROM ").append(tvTableName)
														.append(" tv WHERE ").append(pkCondOTv)
														.append("); DELETE FROM ").append(lfTableName)
														.append(" lf WHERE ").append(nonPKEqualityTest).append(" AND lf.DSYSRID IN (SELECT tv.SRID FROM ")
														.append(tvTableName).append(" tv WHERE ").append(pkCondOTv).append("); INSERT INTO ")
														.append(lfTableName).append(" (").append(nonPKCols).append(", DSYSRID, DSYchgtype) SELECT ")
														.append(oDotNonPKCols).append("tv.SRID, 'D' FROM ")
														.append(tvTableName).append(" tv WHERE ").append(pkCondOTv)
														.append("; ").toString();
		
		// D1 fires after a base row is deleted and records deleted = 1 plus a 'D' LF row. Failures
		// other than object-not-found propagate.
		sql = new StringBuffer().append("CREATE TRIGGER ").append(dsySchema_).append(".").append(D1)
								.append(getLVSuffix(con_, iTableInfo, iPolarity))
								.append(" AFTER DELETE ON ").append(tableName).append(" REFERENCING OLD as o ")
								.append("FOR EACH ROW MODE DB2SQL ")
								.append(d1SplitCommonClause1).append("1").append(d1SplitCommonClause2).append("END")
								.toString();
		executeUpdate(con_, sql);		
				
		executeUpdateSilently(con_, new StringBuffer().append("DROP TRIGGER ").append(dsySchema_).append(".")
									.append(SP).append(getLVSuffix(con_, iTableInfo, iPolarity)).toString());	
		
		// SP fires when an update changes any filter column, including to or from NULL. It records
		// deleted = 0, a 'D' row for the old values and an 'I' row for the new values.
		sql = new StringBuffer().append("CREATE TRIGGER ").append(dsySchema_).append(".").append(SP)
								.append(getLVSuffix(con_, iTableInfo, iPolarity)).append(" AFTER UPDATE OF ")
								.append(nonPKCols).append(" ON ").append(tableName).append(" REFERENCING OLD as o NEW AS n ")
								.append("FOR EACH ROW MODE DB2SQL WHEN (").append(nonPKInequalityTest).append(") ")
								.append(d1SplitCommonClause1).append("0").append(d1SplitCommonClause2)
								.append("INSERT INTO ").append(lfTableName).append(" (").append(nonPKCols).append(", DSYSRID, DSYchgtype) ")
								.append("SELECT ").append(nDotNonPKCols).append("tv.SRID, 'I' FROM ")
								.append(tvTableName).append(" tv WHERE ").append(pkCondOTv)
								.append("; END").toString();		
		
		executeUpdate(con_, sql);		
		sql = null;
		tvTableName = null;
		lfTableName = null;
		tableName = null;		
		nonPKCols = null;
		tDotNonPKCols = null;		
		insertLFClause1 = null;
		insertLFClause2 = null;
		insertLFClauseI = null;
		insertLFClauseCase = null;
		pkCondTv = null;
		nonPKEqualityTest = null;
		nonPKInequalityTest = null;
		pkCondOTv = null;		
		oDotNonPKCols = null;
		nDotNonPKCols = null;
	}

	/**
	 * Removes the lookup filtering triggers, indexes and tables of the given
	 * tables of the subscription.
	 *
	 * @param iSub, iRDbTableInfoVect
	 */
	public static void dropSub(
		Connection con_,
		 RDbSub iSub,
		 RDbTableInfo[] iRDbTableInfoVect)
		throws Exception {
		// Works on mirror clones of the tables given: an edit removing other tables keeps the rest.
		Object[] msgArgs = { iSub.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "dropSub", msgArgs);

		// remove() both checks for enabled filtering and walks these clones.
		LookupFiltering lf = new LookupFiltering(iSub);
		RDbTableInfo[] allTablesInSub = iRDbTableInfoVect;
		MirrorTableInfo[] allMirrorTables = new MirrorTableInfo[allTablesInSub.length];
		for (int i=0; i<allTablesInSub.length; ++i) {
			allMirrorTables[i] = allTablesInSub[i].cloneToMirror();
		}
		lf.remove(con_, iRDbTableInfoVect, allMirrorTables);

		DSYUtilities.traceExit(CLASSNAME, "dropSub", msgArgs);
	}

	protected void remove(
		Connection con_,
		RDbTableInfo[] mdacTables,
		RDbTableInfo[] allTablesInSub)
		throws SQLException {
		// Drops the triggers, LI index and LF table that setup created for each filtered domain
		// table, tolerating failure object by object. It returns early when no table has filtering
		// enabled.
		RDbTableInfo[] iRDbTableInfoVect = null;
		
		boolean allTableHasNoLookupFiltering = false;
		
		allTableHasNoLookupFiltering = !isAnyTableHasLookupFiltering(allTablesInSub);
		
		if (allTableHasNoLookupFiltering) {
			return;
		}
		
		iRDbTableInfoVect = allTablesInSub;
		
		int domainTabIdx = 0;
		for (domainTabIdx = 0;
			domainTabIdx < iRDbTableInfoVect.length;
			++domainTabIdx)
		 {
			// domainTableInfo_ must name the current domain before the name helpers run, because
			// every D name and the first part of every L table name use its suffix.
			domainTableInfo_ = iRDbTableInfoVect[domainTabIdx].cloneToMirror();

			LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
			if (!domainLf.hasLookupFilter())
				continue;

			DSYUtilities.traceInfo(
				CLASSNAME,
				"remove",
				new StringBuffer()
					.append("Domain table is ")
					.append(domainTableInfo_.getFullTargetTableName())
					.toString());

			List tableVect = domainLf.getTableVect(); // Vector<TableInfo>
			for (int tableIdx = 0; tableIdx < tableVect.size(); ++tableIdx) 
			{
				MirrorTableInfo tableInfo = (MirrorTableInfo) tableVect.get(tableIdx);
				char polarity = (tableIdx == 0) ? D : L;

				// check if the table needs LF handling
				if (domainLf.needToHandleLF(tableInfo, polarity)) {
					DSYUtilities.traceInfo(
						CLASSNAME,
						"remove",
						new StringBuffer()
							.append("Clean up for ")
							.append(polarity)
							.append(" table ")
							.append(tableInfo.getFullTargetTableName())
							.toString());

					String[] triggerPrefix =
						 { IN, D0, D1, SP };
					// Computed once, before any drop. For L it reads the LF table's catalog
					// creation time, which only works while that table exists, so the triggers and
					// the index go before the table.
					String triggerSuffix =
						getLVSuffix(con_, tableInfo, polarity);
					for (int triggerIdx = 0;
						triggerIdx < triggerPrefix.length;
						++triggerIdx) 
					{
						// Handle exception but doesn't stop process
						try
						{
							// IN triggers exist only for lookup tables, so for the domain this
							// drop runs silently and is expected to fail. The other drops use
							// executeUpdate, which only traces object-not-found.
							if (polarity == D && triggerPrefix[triggerIdx].equals(IN))
								executeUpdateSilently(
									con_,
									new StringBuffer()
										.append("DROP TRIGGER ")
										.append(dsySchema_)
										.append(".")
										.append(triggerPrefix[triggerIdx])
										.append(triggerSuffix)
										.toString());
							else							
								executeUpdate(
									con_,
									new StringBuffer()
									.append("DROP TRIGGER ")
									.append(dsySchema_)
									.append(".")
									.append(triggerPrefix[triggerIdx])
									.append(triggerSuffix)
									.toString());
						}
						catch(SQLException se)
						{
							// Each failed drop is traced and the next trigger is still tried.
							if (polarity == D && triggerPrefix[triggerIdx].equals(IN))
								DSYUtilities.traceInfo(CLASSNAME, "remove", 
								new StringBuffer().append("Dropping ").append(triggerPrefix[triggerIdx]).append(triggerSuffix)
								.append(" trigger failure below is expected @8650 ").toString());
							DSYUtilities.traceInfo(CLASSNAME, "remove",
								new StringBuffer().append("Drop ").append(triggerPrefix[triggerIdx])
												  .append(triggerSuffix).append(" trigger failed ")
												  .append(se).toString());
							continue;
						}
					}
					// Handle exceptions but doesn't stop the process
					try
					{					
						executeUpdate(con_, new StringBuffer().append("DROP INDEX ").append(dsySchema_)
												.append(".").append(getLIndexName(con_, tableInfo, polarity)).toString());
					}
					catch(SQLException se)
					{
						DSYUtilities.traceInfo(CLASSNAME, "remove", new StringBuffer()
															 .append("Drop LI failed ")
															 .append(se).toString());						
					}
					try
					{
						executeUpdate(con_, new StringBuffer().append("DROP TABLE ").append(dsySchema_)
												.append(".").append(getLFTableName(tableInfo, polarity)).toString());
					}
					catch(SQLException se)
					{						
						DSYUtilities.traceInfo(CLASSNAME, "remove", new StringBuffer()
																	.append("Drop LF failed ")
																	.append(se).toString());
					}
				} 
				else if (polarity == D)
				{
					// A domain table without LF handling got only an LF table and index from
					// setup; only its LF table is dropped here.
					try
					{
						executeUpdate(con_, new StringBuffer().append("DROP TABLE ").append(dsySchema_)
												.append(".").append(getLFTableName(tableInfo, polarity)).toString());
					}
					catch(SQLException se)
					{						
						DSYUtilities.traceInfo(CLASSNAME, "remove", new StringBuffer()
																	.append("Drop domain LF failed ")
																	.append(se).toString());
					}		
				}
			}
		}
		// Clear the tableVect_ cache as we have just altered the sub
		DSYUtilities.traceInfo(CLASSNAME, "remove", "Empty tableVect_ ");
		// Clears this instance's cached table list so that a later getTableVect rebuilds it.
		tableVect_ = null;
	}

	public boolean hasLookupFilter() {
		return hasLookupFilter_;
	}

	/**
	 * @param iClient is the client id
	 * @param iClientVersion is the client's current version
	 * @param iSelectPkFromMirrorWhere is "SELECT PKCols FROM Mirror Where ..."
	 * @param iWhereClause is the where clause of the table
	 * @param iPKPrefix
	 * @return the where clause for server cleanup
	 */
	public String getSQLConditionForSC(
		 String iClient,
		 int iClientVersion,
		 String iSelectPkFromMirrorWhere,
		 String iWhereClause,
		 String iPKPrefix)
		throws SQLException {
		Object[] msgArgs =
			{
				iClient,
				String.valueOf(iClientVersion),
				iWhereClause,
				iPKPrefix };
		DSYUtilities.traceEntry(CLASSNAME, "getSQLConditionForSC", msgArgs);

		// Returns "" when there is no filter or the statement is empty. Otherwise it returns "(K1,
		// K2) IN (<delete statement>)", with key names from generatePK(iPKPrefix) and the delete
		// statement built with no key prefix.
		String sqlCondForSC = "";
		if (hasLookupFilter()) {
			String pk = generatePK(iPKPrefix);
			String generalDeleteStatement =
				getSQLStatement(
					iClient,
					"D",
					iClientVersion,
					iSelectPkFromMirrorWhere,
					iWhereClause,
					null);

			sqlCondForSC =
				generalDeleteStatement.length() == 0
					? ""
					: new StringBuffer().append("(").append(pk).append(
							") IN (").append(generalDeleteStatement).append(
							")").toString();

		}

		DSYUtilities.traceExit(CLASSNAME, "getSQLConditionForSC", msgArgs);

		return sqlCondForSC;
	}

	/**
	 * @param iClient is the client id
	 * @param iChgtype is 'D' or 'I'
	 * @param iClientVersion is the client's current version
	 * @param iSelectFromClause is "SELECT PKCols FROM Mirror WHERE"
	 * @param iWhereClause is the where clause of the client sync filter
	 * @param iPKPrefix
	 * @return the query phrase in the WHERE part of the query between client and
	 *         mirror table
	 */
	public String getSQLStatement(
		String iClient,
		String iChgtype,
		int iClientVersion,
		String iSelectFromClause,
		String iWhereClause,
		String iPKPrefix)
		throws SQLException {
		Object[] msgArgs = { iClient, iChgtype };
		DSYUtilities.traceEntry(CLASSNAME, "getSQLStatement", msgArgs);
		
		// Returns "" unless the instance has a lookup filter and is enabled; otherwise it returns
		// a UNION of per-table IN subqueries.
		String unionClause = null;
		if (!hasLookupFilter()) {
			DSYUtilities.traceInfo(CLASSNAME, "getSQLStatement", "No lookup filter");
			DSYUtilities.traceExit(CLASSNAME, "getSQLStatement", msgArgs);
			unionClause = ""; 
		} 
		else if (disabledForPerf_) 
		{
			DSYUtilities.traceInfo(CLASSNAME, "getSQLStatement", "Disabled for performance");
			DSYUtilities.traceExit(CLASSNAME, "getSQLStatement", msgArgs);
			unionClause = "";
		} 
		else 
		{
			unionClause = genUnionPhrase(
					iClient,
					iChgtype,
					iClientVersion,
					iSelectFromClause,
					iWhereClause,
					iPKPrefix);
					
			// for deletes with lookup tables, exclude rows still matching the filter
			if (iChgtype.charAt(0) == D 
				&& lfInfo_.getLookupTableVect().size() > 0) 
			{
				// With iSelectFromClause "SELECT K FROM M WHERE " and filter F, this appends "
				// EXCEPT (SELECT K FROM M WHERE F)".
				String exceptClause = new StringBuffer().append(" EXCEPT (").append(
					iSelectFromClause).append(iWhereClause).append(')').toString();

				unionClause = new StringBuffer().append(unionClause).append(exceptClause).toString();
			}
		}
		DSYUtilities.traceInfo(CLASSNAME, "getSQLStatement", 
							   new StringBuffer().append("unionClause: ").append(unionClause).toString());

		DSYUtilities.traceExit(CLASSNAME, "getSQLStatement", msgArgs);
		msgArgs = null;
		return unionClause;
	}

	protected String genUnionPhrase(
		String iClient,
		String iChgtype,
		int iClientVersion,
		String iSelectFromClause,
		String iWhereClause,
		String iPKPrefix)
		throws SQLException {
		// Joins one "(<select>(pk) IN <genLV>)" part per table with " UNION (". For "I" the domain
		// table is skipped, so a domain with two lookup tables gives three parts for "D" and two
		// for "I". The raw name and correlation lists are read at tableIdx - 1 because index 0 of
		// the table list is the domain, which has no entry there.
		Object[] msgArgs =
			{ iClient, iChgtype,(iPKPrefix != null ? "Prepend" : "Not prepend") };
		DSYUtilities.traceEntry(CLASSNAME, "genUnionPhrase", msgArgs);
		List tableVect = getTableVect();
		List rawLookupTableNameVect = lfInfo_.getRawLookupTableNameVect();
		List rawLookupTableCorrelationVect =
			lfInfo_.getRawLookupTableCorrelationVect();
		StringBuffer orPhrase = new StringBuffer(128 * tableVect.size());
		int tableIdx = 0;
		int startIdx = (iChgtype.charAt(0) == 'I' ? 1 : 0);
		for (tableIdx = startIdx; tableIdx < tableVect.size();
			++tableIdx) {
			MirrorTableInfo tableInfo = (MirrorTableInfo) tableVect.get(tableIdx);
			char polarity = (tableIdx == 0) ? D : L;
			DSYUtilities.traceInfo(
				CLASSNAME,
				"genUnionPhrase",
				new StringBuffer().append("Table: ").append(tableInfo.getFullTargetTableName()).toString());

			String pk = generatePK(iPKPrefix);
			// The domain entry gets a placeholder name, which genLV never reads for D, and an
			// empty correlation, so its table expression gets the fixed alias.
			String rawLookupTableName =
				(tableIdx > 0) ? (String) rawLookupTableNameVect.get(tableIdx - 1): "I don't care";
			String rawLookupTableCorrelation =
				(tableIdx > 0) ? (String) rawLookupTableCorrelationVect.get(tableIdx - 1) :"";
			String tableOrPhrase =
				new StringBuffer()
					.append((tableIdx == startIdx) ? "(" : " UNION (")
					.append(iSelectFromClause)
					.append('(')
					.append(pk)
					.append(") IN ")
					.append(
						genLV(
							tableInfo,
							polarity,
							iClient,
							iChgtype,
							iClientVersion,
							iWhereClause,
							rawLookupTableName,
							rawLookupTableCorrelation))
					.append(')')
					.toString();

			orPhrase.append(tableOrPhrase);
			tableInfo = null;
			pk = null;
			tableOrPhrase = null;
		}
		DSYUtilities.traceInfo(CLASSNAME, "genUnionPhrase", 
							   new StringBuffer().append("orPhrase: ").append(orPhrase.toString()).toString());

		DSYUtilities.traceExit(CLASSNAME, "genUnionPhrase", msgArgs);
		msgArgs = null;
		tableVect = null;
		return orPhrase.toString();
	}

	/**
	 * Chooses the key list by prefix. null gives the plain names and "$" the prepended names; "o$"
	 * passes "o" with flag true, and "o" passes "o" with flag false.
	 */
	protected String generatePK(String iPKPrefix) {
		String pk = null;
		if (iPKPrefix == null) 
		{
			pk = domainSBldr_.getPKColList();
		} else if (iPKPrefix.equals("$")) 
		{
			pk = domainSBldr_.getPKColListPrepend();
		} 
		else if (iPKPrefix.endsWith("$")) 
		{
			pk = domainSBldr_.getPKColList(iPKPrefix.substring(0, iPKPrefix.length() - 1), true);
		} 
		else 
		{
			pk = domainSBldr_.getPKColList(iPKPrefix, false);
		}
		return pk;
	}

	/**
	 * Prunes LF rows for every table of the database through a driver instance.
	 */
	public static void pruneLFTables(Connection con_, RDbInfo iDbInfo) throws SQLException {
		Object[] msgArgs = { iDbInfo.getDatabase()};
		DSYUtilities.traceEntry(CLASSNAME, "pruneLFTables", msgArgs);

		LookupFiltering lf = new LookupFiltering(iDbInfo);
		RDbTableInfo[] tableInfoVect = iDbInfo.getTables();
		lf.pruneLFTables(con_, tableInfoVect);

		DSYUtilities.traceExit(CLASSNAME, "pruneLFTables", msgArgs);
	}

	protected void pruneLFTables(Connection con_, RDbTableInfo[] iRDbTableInfoVect)
			throws SQLException {	
		
		// For each filtered domain table, reads the smallest out_version from its CV table. If
		// that is above 0, it deletes LF rows whose TV version is below it and LF rows whose SRID
		// is gone from TV.
		int domainTabIdx = 0;
		
		// We have RDbTableInfoVect but we need MirrorTableInfo 	
		MirrorTableInfo [] tables = new MirrorTableInfo[iRDbTableInfoVect.length];
		
		for (int i=0; i<iRDbTableInfoVect.length; ++i) {
			tables[i] = iRDbTableInfoVect[i].cloneToMirror();
		}

		boolean isSubHasFilter = false;
	
		isSubHasFilter = isAnyTableHasLookupFiltering(tables);
		if (!isSubHasFilter) 
		{
			DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables", "Subscription doesn't have filter");
			return;
		}

		for (domainTabIdx = 0;
		domainTabIdx < iRDbTableInfoVect.length;
		++domainTabIdx) 
		{
			domainTableInfo_ = iRDbTableInfoVect[domainTabIdx].cloneToMirror();

			LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
			
			if (!domainLf.hasLookupFilter())
				continue;

			DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables", 
								  new StringBuffer().append("Domain table is ")
								  					.append(domainTableInfo_.getFullTargetTableName())
								  					.toString());

			// getTableSuffix() reads domainTableInfo_, set just above, so this CV table belongs to
			// the current domain.
			String sql =
						new StringBuffer()
							.append("SELECT MIN(out_version) AS smallestSWV FROM ")
							.append(dsySchema_)
							.append(".")
							.append(CV)
							.append(getTableSuffix())
							.toString();
			// Stays -1 when no row comes back. MIN over an empty CV table is NULL, which getInt
			// reads as 0. Either way nothing is pruned, because the test below needs a value above
			// 0.
			int smallestSWV = -1;
			DSYUtilities.traceSQL(CLASSNAME, "pruneLFTables", null, sql);
			
			// The statement is closed in finally even when the query fails; the error is logged
			// and rethrown, which ends the whole prune.
			Statement stmt = con_.createStatement();
			
			try 
			{
				ResultSet rs = stmt.executeQuery(sql);
				if (rs != null && rs.next()) 
				{
					smallestSWV = rs.getInt("smallestSWV");
				}
				rs.close();				
			} 
			catch (SQLException se) 
			{
				logDatabaseError("pruneLFTables", se);
				throw se;
			} 
			finally 
			{
				stmt.close();
			}
			DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables", 
								   new StringBuffer().append("smallestSWV = ").append(smallestSWV).toString());	
			
			if (smallestSWV > 0) 
			{			
				List tableVect = domainLf.getTableVect();
				int tableIdx = 0;
				for (tableIdx = 0; tableIdx < tableVect.size();
					++tableIdx) 
				{				

					MirrorTableInfo tableInfo = (MirrorTableInfo) tableVect.get(tableIdx);
		
					char polarity = (tableIdx == 0) ? D : L;
		
					if (domainLf.needToHandleLF(tableInfo, polarity)) 
					{
						DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables", 
												new StringBuffer().append("Prune the LF Table of ")
																  .append(tableInfo.getFullTargetTableName()).toString());

						// For smallestSWV 5, LF rows tied to TV rows of version 4 or lower are
						// deleted, since no CV row has an out_version below 5.
						sql = new StringBuffer().append("DELETE FROM ").append(dsySchema_)
											 .append(".").append(getLFTableName(tableInfo, polarity))
											 .append(" lf WHERE lf.DSYSRID IN (SELECT tv.SRID FROM ")
											 .append(dsySchema_).append(".").append(TV).append(getTableSuffix(tableInfo))
											 .append(" tv WHERE tv.version < ").append(smallestSWV).append(')').toString();
						
						// Handle exceptions but doesn't stop the process
						try
						{						
							executeUpdate(con_, sql);
						}
						catch(SQLException se)
						{
							// executeUpdate already swallows object-not-found, so errors caught
							// here are dropped and the next delete still runs.
							if (se.getErrorCode() == -204) continue;	// continue to next
						}
							
						// Removes LF rows whose SRID no longer appears in TV at all.
						sql = new StringBuffer().append("DELETE FROM ").append(dsySchema_)
												.append(".").append(getLFTableName(tableInfo, polarity))
												.append(" lf WHERE lf.DSYSRID NOT IN (SELECT SRID FROM ")
												.append(dsySchema_).append(".").append(TV).append(getTableSuffix(tableInfo))
												.append(")").toString();
							
						// Handle exceptions but doesn't stop the process
						try
						{						
							executeUpdate(con_, sql);
						}
						catch(SQLException se)
						{
							if (se.getErrorCode() == -204) continue;	// continue to next
						}
						sql = null;
					}
				}
			}
		}
	}

	// Helper functions:
	protected static String getPKCond(MirrorTableInfo iTableInfo, String iLeftQualDot, String iRightQualDot) 
	{
		// For key columns A and B with qualifiers "t." and "tv.", returns "t.A=tv.<prepended A>
		// AND t.B=tv.<prepended B>". The last " AND " (5 characters) is cut, so a table without
		// key columns makes setLength throw.
		StringBuffer pKCondBuf = new StringBuffer(128);
		SQLSubstringBuilder builder = new SQLSubstringBuilder(iTableInfo);
		String[] pKColsPrependedArray = builder.getPKColArrayPrepend();
		String[] pKColsArray = builder.getPKColArray();
		for (int i = 0; i < pKColsArray.length; ++i) 
		{
			String tvColName = pKColsPrependedArray[i];
			String colName = pKColsArray[i];

			pKCondBuf.append(iLeftQualDot);
			pKCondBuf.append(colName);
			pKCondBuf.append("=");
			pKCondBuf.append(iRightQualDot);
			pKCondBuf.append(tvColName);
			pKCondBuf.append(" AND ");
			tvColName = null;
			colName = null;
		}
		pKCondBuf.setLength(pKCondBuf.length() - 5);
		builder = null;
		pKColsPrependedArray = null;
		pKColsArray = null;
		return pKCondBuf.toString();
	}

	protected String getNonPKCond(MirrorTableInfo iTableInfo, char iPolarity,
			 String iLeftQualDot,
			 String iRightQualDot,
			 String iComparator,
			 String iConjunction) 
	{	
		// Builds a test for each column: "<>" means any difference, counting changes to or from
		// NULL, and "=" means equal or both NULL. The tests are joined by iConjunction and its
		// last copy is cut. Any other comparator, or no columns, leaves the buffer shorter than
		// the conjunction, and setLength throws.
		StringBuffer nonPKBuf = new StringBuffer(128);
		List nonPKColsVect = getNonPKColumnVect(iTableInfo, iPolarity);
		
		int i = 0;			
		
		// The "<>" branch also joins its three alternatives with iConjunction, so it expects " OR
		// ", which is what createTriggers passes.
		if (iComparator.equals("<>")) 
		{
			for (i = 0; i < nonPKColsVect.size(); ++i) 
			{
				String colName = (String) nonPKColsVect.get(i);				
				// not synchronized condition
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(iComparator);
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);				
				// null values condition
				nonPKBuf.append(iConjunction);		
				nonPKBuf.append('(');
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" IS NULL AND ");
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" IS NOT NULL)");
				
				nonPKBuf.append(iConjunction);
				
				nonPKBuf.append('(');
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" IS NULL AND ");
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" IS NOT NULL)");
				
				nonPKBuf.append(iConjunction);			
				
				colName = null;
			}
		}
		
		if (iComparator.equals("="))
		{
			for (i = 0; i < nonPKColsVect.size(); ++i) 
			{
				String colName = (String) nonPKColsVect.get(i);
				// synchronized condition
				nonPKBuf.append('(');
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(iComparator);
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);					
				nonPKBuf.append(" OR ");
				// General support for NULL values
				nonPKBuf.append('(');
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" IS NULL AND ");
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" IS NULL))");					
				
				nonPKBuf.append(iConjunction);
				colName = null;
			}
		}						
		nonPKBuf.setLength(nonPKBuf.length() - iConjunction.length());
		nonPKColsVect = null;
		return nonPKBuf.toString();
	}

	protected String getNonPKColumnList(
		MirrorTableInfo iTableInfo,
		char iPolarity,
		String iQualDot) 
	{
		// Returns each column with iQualDot in front and ", " after; "o." with A and B gives "o.A,
		// o.B, ", and no columns gives "". Callers rely on the trailing separator to append fixed
		// columns.
		StringBuffer nonPKColsBuf = new StringBuffer(64);
		List nonPKColsVect = getNonPKColumnVect(iTableInfo, iPolarity);
		
		int i = 0;

		for (i = 0; i < nonPKColsVect.size(); ++i) 
		{
			String colName = (String) nonPKColsVect.get(i);
			nonPKColsBuf.append(iQualDot);
			nonPKColsBuf.append(colName);
			nonPKColsBuf.append(", ");
			colName = null;
		}
		nonPKColsVect = null;
		return nonPKColsBuf.toString();
	}

	protected List getNonPKColumnVect(MirrorTableInfo iTableInfo, char iPolarity) 
	{
	 	// D reads the parsed filter's non-key domain columns and L reads that lookup table's
	 	// filter columns; both need lfInfo_, so this only works on a filtered instance.
	 	List value = null;		
		if (iPolarity == D) 
		{
			value = getDColumnVect(false);
		} 
		else 
		{
			value = getLNonPKColumnVect(iTableInfo);
		}
		return value;
	}

	public List getDColumnVect(boolean iIncludePK)
	{
		// Delegates to the parser: true selects getDColumnVect and false the non-key list. lfInfo_
		// must be set.
		Object[] msgArgs = { new Boolean(iIncludePK) };
		DSYUtilities.traceEntry(CLASSNAME, "getDColumnVect", msgArgs);

		List value = (iIncludePK)
			? lfInfo_.getDColumnVect()
			: lfInfo_.getDNonPKColumnVect();

		DSYUtilities.traceExit(CLASSNAME, "getDColumnVect", msgArgs);
		return value;
	}

	protected List getLNonPKColumnVect(MirrorTableInfo iLookupTable) 
	{	
		// The hash key is only traced; the column list comes straight from the parser.
		String key = hashKey(iLookupTable);
		DSYUtilities.traceEntry(CLASSNAME, "getLNonPKColumnVect", new Object[] { key });

		List value = lfInfo_.getLNonPKColumnVect(iLookupTable);

		DSYUtilities.traceExit(CLASSNAME, "getLNonPKColumnVect", new Object[] { key });
		return value;
	}

	// Vector<RDbTableInfo> tableVect
	// The 1st one is domain, the rest are lookup tables
	protected List getTableVect() throws SQLException {
		// Built once and cached in tableVect_. Lookup tables keep the parser's order, which
		// genUnionPhrase relies on when it reads the raw name lists at tableIdx - 1.
		DSYUtilities.traceEntry(CLASSNAME, "getTableVect", null);

		if (tableVect_ == null) 
		{
			DSYUtilities.traceInfo(CLASSNAME, "getTableVect", "cache miss");

			List localTableVect = new ArrayList<>(8);
			localTableVect.add(domainTableInfo_);
			DSYUtilities.traceInfo(
				CLASSNAME,
				"getTableVect",
				new StringBuffer()
					.append("domain table: ")
					.append(domainTableInfo_.getFullTargetTableName())
					.toString());
			// Tracing the suffix calls the session monitor, which takes a connection from the
			// mirror's factory on each cache miss.
			DSYUtilities.traceInfo(
				CLASSNAME,
				"getTableVect",
				new StringBuffer()
					.append("domain Suffix: ")
					.append(getTableSuffix(domainTableInfo_))
					.toString());
			List lookupTableVect =
				lfInfo_.getLookupTableVect();
			for (int i = 0; i < lookupTableVect.size(); ++i) 
			{
				MirrorTableInfo lookupTable = (MirrorTableInfo) lookupTableVect.get(i);
				localTableVect.add(lookupTable);
				DSYUtilities.traceInfo(CLASSNAME, "getTableVect", 
				new StringBuffer().append("localTableVect.add(")
					.append(lookupTable.getFullTargetTableName())
					.append(")")
					.toString());
			}
			tableVect_ = localTableVect;
		}
		DSYUtilities.traceExit(CLASSNAME, "getTableVect", null);
			
		return tableVect_;
	}

	protected String getLFTableName(MirrorTableInfo iTableInfo, char iPolarity)	throws SQLException 
	{
		// D gives "LF" plus the domain suffix. L gives "LF" plus the domain suffix plus the lookup
		// table's suffix, so each domain and lookup pair has its own table.
		String suffix = null;
		if (iPolarity == D) {
			suffix = getTableSuffix();
		} else {
			String lookupTableSuffix = getTableSuffix(iTableInfo);
			suffix = new StringBuffer().append(getTableSuffix()).append(lookupTableSuffix).toString();
		}
		return new StringBuffer().append(LF).append(suffix).toString();
	}

	protected String getLIndexName(Connection con_, MirrorTableInfo iTableInfo, char iPolarity)	throws SQLException 
	{
		// The D index uses the domain suffix. The L index uses getLookupSuffix, which comes from
		// the LF table's catalog creation time, not from the session monitor.
		String suffix = null;
		if (iPolarity == D) {
			suffix = getTableSuffix();
		} else {
			suffix = getLookupSuffix(con_, iTableInfo);
		}
		return new StringBuffer().append(LI).append(suffix).toString();
	}

	protected String getLVFunctionName(Connection con_, MirrorTableInfo iTableInfo, char iPolarity) throws SQLException
	{
		// Puts LV in front of the same suffix the triggers use.
		return new StringBuffer()
							.append(LV)
							.append(getLVSuffix(con_, iTableInfo, iPolarity))
							.toString();
	}

	protected String getLVSuffix(Connection con_, MirrorTableInfo iTableInfo, char iPolarity)
			throws SQLException 
	{
		// Suffix shared by trigger and LV names: the domain suffix for D, the catalog-derived
		// lookup suffix for L.
		String suffix = null;
		if (iPolarity == D) {
			suffix = getTableSuffix();
		} else {
			suffix = getLookupSuffix(con_, iTableInfo);
		}
		return suffix;
	}

	protected String getLookupSuffix(Connection con_, MirrorTableInfo iLookupTableInfo)
			throws SQLException 
	{	
		// Using syscat system tables to discover base name
		
		String lfTableName = getLFTableName(iLookupTableInfo, L);		
		// Cached by LF table name. On a miss, it reads that table's create_time from syscat.tables
		// in the DSY schema and keeps 16 of its digits. If no row matches, null is returned and
		// not cached, so the next call queries again.
		String lookupSuffix =
			(String) lookupSuffixHash_.get(lfTableName);
		
		if (lookupSuffix == null) 
		{
			DSYUtilities.traceInfo(CLASSNAME, "getLookupSuffix", "cache miss");
			
			String syscatSql =
				new StringBuffer()
					.append("SELECT create_time FROM syscat.tables WHERE tabname='")
					.append(lfTableName)
					.append("' AND tabschema='")
					.append(dsySchema_)
					.append("'")
					.toString();
			DSYUtilities.traceSQL(CLASSNAME, "getLookupSuffix", null, syscatSql);
			
			ResultSet rs = null;
			Statement stmt = null;
			
			try 
			{
				stmt = con_.createStatement();
				rs = stmt.executeQuery(syscatSql);
				if (rs == null)
				{
					Object [] messageArgument  = { 	"LF not found in syscat."	};					
					String message = 
					Messages.getText(Messages.DSYG001E, messageArgument);
					SQLException e = new SQLException(message);
					logInternalError(CLASSNAME, "getLookupSuffix", message);
					dumpStack(e);
					throw e;
				}
				if (rs.next()) 				
				{
					Timestamp timestamp =
						rs.getTimestamp("create_time");
						
					lookupSuffix =
						convertTimestampToSuffix(timestamp);
						
					// add to hash and return
					lookupSuffixHash_.put(lfTableName, lookupSuffix);				
				}				
			} 
			catch (SQLException se) 
			{
				// Any SQL error is logged with its chained exceptions and rethrown; rs and stmt
				// are closed in finally either way.
				logDatabaseError("getLookupSuffix", se);
				throw se;
			} 
			finally 
			{
				DSYUtilities.close(rs);
				DSYUtilities.close(stmt);
			}
		}
		return lookupSuffix;
	}

	protected static String convertTimestampToSuffix(Timestamp iTimestamp) 
	{
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff". Starting at index 2 skips the
		// first two year digits, and at most 16 digits are collected: two each for year, month,
		// day, hour, minute and second, plus four fraction digits. A fraction printed as ".0"
		// yields 13 digits.
		String timestamp = iTimestamp.toString();			
		StringBuffer suffix = new StringBuffer(16);
		int i = 2, j = 0;
		for (i = 2, j = 0; i < timestamp.length() && j < 16; ++i) 
		{
			char c = timestamp.charAt(i);
			if (Character.isDigit(c)) 
			{
				suffix.append(c);
				++j;
			}
		}
		return suffix.toString();
	}

	protected String getTableSuffix() 
		throws SQLException {
			// Domain suffix, so the result depends on which table domainTableInfo_ names at the
			// time of the call.
			return getTableSuffix(domainTableInfo_);
	}	

	/**
	 * @param iTableInfo
	 *            the mirror table
	 * @return the table suffix reported by the session monitor
	 * @throws SQLException if the session monitor cannot provide the suffix
	 */
	protected static String getTableSuffix(MirrorTableInfo iTableInfo	)
		throws SQLException {
		// Borrows a connection from the subscription's mirror factory for the session-monitor call
		// and returns it in finally. A SessionMonitorException becomes a logged SQLException that
		// names database, schema and table.
		ConnectionFactory cf =
			connect(iTableInfo.getDbInfo().getSub());
		Connection con = cf.getConnection();
		String suffix = null;

		RDbInfo dbInfo = iTableInfo.getDbInfo();
		String dbName = dbInfo.getDatabase();
		String schemaName = iTableInfo.getTargetSchema();
		String tableName = iTableInfo.getTargetTable();

		try {
			suffix = RDbSessionMonitor
			.getTableSuffix(iTableInfo, con);
		} catch (SessionMonitorException sme) {
			dumpStack(sme);
			String message =
				Messages.getText(
					Messages.DSYG001E,
					new Object[] {
						new StringBuffer()
							.append("Could not get table suffix for ")
							.append(dbName)
							.append(".")
							.append(schemaName)
							.append(".")
							.append(tableName)
							.append(" from session monitor.")
							.toString()
				});
			SQLException e = new SQLException(message);
			SimpleReplicationEngine.logInternalError(
				CLASSNAME,
				"getTableSuffix",
				message,
				null,
				dbName);
			throw e;
		} finally {
			cf.release(con);
		}

		return suffix;
	}

	public boolean needToHandleLF(MirrorTableInfo iLookupTable, char iPolarity)
	{
		// Driver instances and unfiltered instances have no parser and answer false; otherwise the
		// parser decides per table and polarity.
		if (lfInfo_ == null)
			return false;

		return lfInfo_.needToHandleLF(iLookupTable, iPolarity);
	}

	public List getLookupTableVect() throws SQLException 
	{	
		// Returns null, not an empty list, when filtering is disabled, there is no lookup filter
		// or there is no parser; callers must check for null.
		if ((!disabledForPerf_)
			&& hasLookupFilter()
			&& lfInfo_ != null)
			return lfInfo_.getLookupTableVect();
		else
			return null;
	}
	
	public boolean isDPKOnly() 
	{
		if (DSYUtilities.tracingEntry()) 
		{
			DSYUtilities.traceEntry(CLASSNAME, "isDPKOnly", null);
		}		
		// True only when a parser exists and the filter names neither lookup tables nor non-key
		// domain columns. A parser error while counting lookup tables also gives false.
		boolean result = true;		
		if (lfInfo_ == null) 
		{
			result = false;
			if (DSYUtilities.tracingInfo()) 
			{
				DSYUtilities.traceInfo(CLASSNAME, "isDPKOnly", "8861: isDPKOnly() returns false because the parser does not recognize the filter.");	
			}
		} 
		else 
		{
			try 
			{
				int numberOfLookupTables = lfInfo_.getLookupTableVect().size();
				if (numberOfLookupTables > 0) 
				{
					result = false;									
					if (DSYUtilities.tracingInfo()) 
					{
						DSYUtilities.traceInfo(CLASSNAME, "isDPKOnly", "8861: isDPKOnly() returns false because the filter references look-up tables.");
					}
				}
			} 
			catch (SQLException se) 
			{
				if (DSYUtilities.tracingInfo()) 
				{
					DSYUtilities.traceInfo(CLASSNAME, "isDPKOnly", 
										   new StringBuffer().append("8861: isDPKOnly() returns false because lfInfo_.getLookupTableVect() threw ").append(se)
										   .toString());
				}
				result = false;
			}
		}
		
		// lfInfo_ is non-null here, because result can still be true only in the branch where the
		// parser exists.
		if (result && lfInfo_.getDNonPKColumnVect().size() > 0) 
		{
			result = false;			
			if (DSYUtilities.tracingInfo()) 
			{
				DSYUtilities.traceInfo(CLASSNAME, "isDPKOnly", "8861: isDPKOnly() returns false because the filter references some non-primary-key columns.");	
			}
		}
		
		if (DSYUtilities.tracingExit())
		{ 
			DSYUtilities.traceExit(CLASSNAME, "isDPKOnly", null);
		}
			
		return result;
	}

	protected static ConnectionFactory connect(RDbSub iSub) 
	{
		// Returns the mirror database's connection factory; callers release the connection they
		// take from it.
		ConnectionFactory dsyDatabase =
			iSub.getMirror().connect();
		return dsyDatabase;
	}
	
	public static LookupFiltering getLookupFiltering(MirrorTableInfo iRDbTableInfo) {
		// Lazily creates and stores one instance per table object. It locks that object so
		// concurrent callers share a single instance. Construction errors come back as a
		// RuntimeException that carries only the message text.
		LookupFiltering lf = null;
		String methodName = "getLookupFiltering";
		synchronized (iRDbTableInfo) {
			lf = iRDbTableInfo.getLookupFiltering();
			if (lf == null) {
				try {
					lf = new LookupFiltering(iRDbTableInfo);
					iRDbTableInfo.setLookupFiltering(lf);
				} catch (Exception e) {
					DSYUtilities.traceException(CLASSNAME, methodName, e);
					throw new RuntimeException(e.toString());
				}
			}
		}
		return lf;
	}

	/**
	 * Uses the default tablespace.
	 */
	protected static void createTable(Connection iCon, String iTable, String iColumns) throws SQLException {
		createTable(iCon, iTable, iColumns, null);
	}	

	/**
	 * Creates the table in the given tablespace, or in USERSPACE1 when that is null. Errors, such
	 * as an existing table, are only traced, because the statement runs through
	 * executeUpdateSilently.
	 */
	protected static void createTable(Connection iCon, String iTable, 
									  String iColumns, String iTablespace) throws SQLException {
			Object[] msgArgs = { iTable, iColumns, iTablespace};
			DSYUtilities.traceEntry(CLASSNAME, "createTable", msgArgs);
			String tbsStr = "";
			
			if (iTablespace != null) 
			{
				tbsStr = new StringBuffer().append(" IN ")
										   .append(iTablespace).toString();
			}
			else 
			{
				tbsStr = new StringBuffer().append(" IN ").append(DEFAULT_TABLESPACE).toString();
			}
		
			executeUpdateSilently(iCon, new StringBuffer().append("CREATE TABLE ").append(iTable)
														  .append(" (").append(iColumns).append(")")
														  .append(tbsStr).toString());
		
			DSYUtilities.traceExit(CLASSNAME, "createTable", msgArgs);
	}

	/**
	 * Only throw if the exception is other than "object doesn't exist"
	 * (SQLCODE=-204, SQLSTATE=42704).
	 *
	 * @param iCon
	 * @param iSQLStmt
	 * @throws SQLException
	 */
	protected static void executeUpdate(
		Connection iCon,
		 String iSQLStmt)
		throws SQLException {
		// The statement is closed in finally. Errors other than -204 are logged with their chain
		// before they are rethrown, and a failure to close still propagates.
		DSYUtilities.traceEntry(CLASSNAME, "executeUpdate", null);
		Statement stmt = null;

		try {
			stmt = iCon.createStatement();

			if (DSYUtilities.tracingSQL())
				DSYUtilities.traceSQL(
					CLASSNAME,
					"executeUpdate",
					null,
					iSQLStmt);

			stmt.executeUpdate(iSQLStmt);
		} catch (SQLException se) {
			if (se.getErrorCode() != -204) {
				logDatabaseError("executeUpdate", se);
				throw se;
			} else {
				DSYUtilities.traceInfo(
					CLASSNAME,
					"executeUpdate",
					new StringBuffer()
						.append("Fail to execute: ")
						.append(se)
						.toString());
			}
		} finally {
			if (stmt != null)
				stmt.close();
		}
		DSYUtilities.traceExit(CLASSNAME, "executeUpdate", null);
	}

	/**
	 * Executes a write statement during the setup, clean up, or prune phase;
	 * any SQLException is traced and otherwise ignored.
	 *
	 * @param iCon
	 * @param iSQLStmt
	 */
	protected static void executeUpdateSilently(
		Connection iCon,
		 String iSQLStmt) {
		// Errors from execute and from close are traced only at info level, so the caller cannot
		// tell whether the statement ran.
		DSYUtilities.traceEntry(CLASSNAME, "executeUpdateSilently", null);

		Statement stmt = null;

		try {
			stmt = iCon.createStatement();

			if (DSYUtilities.tracingSQL())
				DSYUtilities.traceSQL(
					CLASSNAME,
					"executeUpdateSilently",
					null,
					iSQLStmt);

			stmt.executeUpdate(iSQLStmt);
		} catch (SQLException se) {
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(
					CLASSNAME,
					"executeUpdateSilently",
					se.getMessage());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(
							CLASSNAME,
							"executeUpdateSilently",
							se.getMessage());
				}
			}
		}
		DSYUtilities.traceExit(CLASSNAME, "executeUpdateSilently", null);
	}

	protected static void logDatabaseError(
		String iMethodName,
		SQLException se) 
	{
		// Walks the getNextException chain and writes one line per exception with its message, SQL
		// state and error code. The final newline is cut, so se must not be null. The text is
		// traced and logged through DSYDatabase under DSYJ001E.
		StringBuffer databaseMessage = new StringBuffer();

		while (se != null) 
		{
			databaseMessage.append(se.getLocalizedMessage());
			databaseMessage.append(
				new StringBuffer()
					.append("  SQL state=")
					.append(se.getSQLState())
					.toString());
			databaseMessage.append(
				new StringBuffer()
					.append(" Error code=")
					.append(Integer.toString(se.getErrorCode()))
					.toString());
			databaseMessage.append('\n');
			se = se.getNextException();
		}

		// eliminate last newline
		databaseMessage.setLength(databaseMessage.length() - 1);
		String[] msgArgs = { databaseMessage.toString()};

		String message = Messages.getText(Messages.DSYJ001E, msgArgs);
		DSYUtilities.traceError(CLASSNAME, iMethodName, message);
		DSYDatabase.getSingleInstance().log(
			Messages.DSYJ001E,
			msgArgs,
			null,
			null,
			null);
	}

	public void logInternalError(
		String iClassName,
		String iMethodName,
		String iMessage) 
	{
		// Adds the mirror database and subscription names when a domain table is known; otherwise
		// nulls are passed.
		String mirrorDbName = null;
		String subsName = null;
		if (domainTableInfo_ != null) 
		{
			mirrorDbName =domainTableInfo_.getDbInfo().getDatabase();
			subsName = domainTableInfo_.getDbInfo().getSub().getName();
		}
		SimpleReplicationEngine.logInternalError(
			iClassName,
			iMethodName,
			iMessage,
			subsName,
			mirrorDbName);
	}

	public static synchronized void dumpStack(Exception e) 
	{
		// Passes the exception to LogErrorMgr; the method is synchronized on the class, so
		// concurrent reports are serialized.
		LogErrorMgr.logError(1,
			1,
			null,
			null,
			null,
			e);
	}

	public static String hashKey(RDbTableInfo iTableInfo) 
	{
		return LookupFilteringInfo.hashKey(iTableInfo);
	}
	
	protected boolean isAnyTableHasLookupFiltering(RDbTableInfo[] allTablesInSub) throws SQLException
	{
		// Returns true at the first table that has a non-empty filter and a join setting of
		// ENABLED, or GLOBAL while the control-database property is "1"; DISABLED and other values
		// are skipped. If the properties cannot be loaded it returns false, and each walk that
		// calls it then does nothing.
		String methodName = "isAnyTableHasLookupFiltering";
		boolean isLF = false;
		String filterString = null;
		int localJoinFilterSetting;
		// Reads RowFilter.OutOfScope.Delete from the control-database properties, whereas the
		// constructor reads the same key from DSYGdflt.
		String propertyValue = "0";
			
		Properties gProps = null;
		try
		{
			gProps =	CtrlDBPropertiesLoader.getInstance();
			propertyValue = gProps.getProperty("RowFilter.OutOfScope.Delete", "0");
			
		}
		catch(Exception ex)
		{
			DSYUtilities.traceInfo(CLASSNAME, methodName,
										   "Can not determine global filter setting");
			return isLF; 
		}
		
		DSYUtilities.traceInfo(CLASSNAME, methodName,
							   new StringBuffer().append("GlobalJoinFilterSetting=").append(propertyValue)
							   .toString());
		boolean globalJoinFilterSetting;
		
		if (propertyValue.equals("1")) 
		{
			globalJoinFilterSetting = true;
		} 
		else 
		{
			globalJoinFilterSetting = false;
		}
		
		int domainTabIdx = 0;
		
	    for (domainTabIdx = 0; domainTabIdx < allTablesInSub.length; ++domainTabIdx) 
		{
    	   // Rewrites the shared domainTableInfo_ for each table visited, and the callers set it
    	   // again afterwards; the cast needs mirror entries.
    	   domainTableInfo_ = (MirrorTableInfo) allTablesInSub[domainTabIdx];
    	   
    	   filterString = domainTableInfo_.getWhereClauseMirrorToTarget();
   
           if (filterString == null || filterString.length() == 0) 
           {
			continue;
           }
           // Take a look at the join filter setting
		   localJoinFilterSetting = domainTableInfo_.getJoinFilter();
		   if (localJoinFilterSetting == ENABLED) 
		   {		
			isLF = true;
			return isLF;
		   } 
		   else if (localJoinFilterSetting == GLOBAL && globalJoinFilterSetting)
		   {
			isLF = true;
			return isLF;
		   }			
		   
		   DSYUtilities.traceInfo(CLASSNAME, methodName,
			  					  new StringBuffer().append("Domain table is ")
				  					 .append(domainTableInfo_.getFullTargetTableName())
				  					 .toString());
	    }
	    return isLF;
	}	

	// For unit test
	public static void main(String[] args) {
		// Manual test driver. It looks up a JDBC subscription, named "LF" by default or by
		// args[0], clones its tables to mirrors and runs one action on a mirror connection.
		Connection con_ = null;

		DSYDatabase dsydb = null;

		try  
		{
			String subsName = "LF";
			if (args.length > 0) {
				subsName = args[0];
			}
			System.out.println(
				new StringBuffer().append("JDBC Sub name = ").append(subsName).toString());
			System.out.println();

			JdbcSub subs =
				(JdbcSub) MetaData.getSubByName(subsName);
			
			RDbTableInfo [] jTInfoVect = subs.getTables();
			MirrorTableInfo [] jTableInfoVect = new MirrorTableInfo[jTInfoVect.length];
			for (int i=0; i<jTInfoVect.length; ++i) {
				jTableInfoVect[i] = jTInfoVect[i].cloneToMirror();
			}			
			
			dsydb = subs.getMirror().connect();				
			try 
			{
				con_ = dsydb.getConnection();				

				// Fixed at 'o', which prints, for each table, the delete SQL with key prefix "$"
				// and the insert SQL with no prefix, for client version 8888. The 'c', 'd' and 'p'
				// cases run createSub, dropSub and pruneLFTables.
				int testCommand = 'o';
				
				switch(testCommand) {
					case 'c':
						createSub(con_, subs, jTableInfoVect); 
						System.out.println("createSub looks good.");
						break;
					case 'd':
						dropSub(con_, subs, jTableInfoVect);
						System.out.println("dropSub looks good.");
						break;
					case 'o':

						for (int i = 0; i < jTableInfoVect.length; ++i) 
						{
							MirrorTableInfo tableInfo = jTableInfoVect[i];
							System.out.println(tableInfo.getFullTargetTableName());
							LookupFiltering lf = getLookupFiltering(tableInfo);							
							String filter = tableInfo.getWhereClauseMirrorToTarget();
							String orClause =
								lf.getSQLStatement(
									"*TestClient*",
									"D",
									8888,
									"*iSelectFromClause*",
									filter,
									"$");
							System.out.println(orClause);
							orClause =
								lf.getSQLStatement(
									"*TestClient*",
									"I",
									8888,
									"*iSelectFromClause*",
									filter,
									null);
							System.out.println(orClause);
						}

						break;
					case 'p':
						{
							RDbInfo dbInfo = subs.getRDbInfo();
							pruneLFTables(con_, dbInfo);
							System.out.println("pruneLFTables looks good.");
							break;
						}

					default :
						throw new SQLException("bad testCommand o");
				}
			} catch (Exception e) {
				String message = new StringBuffer().append("Something is bad. ").append(e).toString();
				System.out.println(message);
				DSYUtilities.traceError(CLASSNAME, "main", message );
				e.printStackTrace();

			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			// The connection goes back to the factory whether or not the test failed; System.exit
			// then ends the JVM.
			if (dsydb != null) dsydb.release(con_);
		}
		System.exit(0);		
	}
}
