package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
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
import java.util.Vector;

public class LookupFiltering
{
    /**
     * Values compared with getJoinFilteringSetting in the table-info constructor; only DISABLED
     * and ENABLED have their own case, so GLOBAL or any other value falls to the default branch
     * that reads the RowFilter.OutOfScope.Delete property.
     */
    public static final int GLOBAL   = 2;
	public static final int DISABLED =  0;
	public static final int ENABLED  =  1;

	public static final boolean lookupFilteringEnabled_ = true; 

	public static final String LF = "LF"; // Lookup Filter table
	public static final String LV = "LV"; // Lookup View
	public static final String LI = "LI"; // Index on LF
	/**
	 * Prefix, followed by a table suffix, of the table whose SRID, version and deleted columns the
	 * LF rows, generated subqueries and triggers are joined against.
	 */
	public static final String TV = "TV";
	/**
	 * Prefix, followed by the domain table's suffix, of the table whose smallest out_version
	 * bounds pruning in pruneLFTables.
	 */
	public static final String CV = "CV";
	public static final String IN = "IN"; // Insert trigger on TV
	public static final String D0 = "D0"; // Deleted flag reset trigger on TV
	public static final String D1 = "D1"; // Delete trigger on source table
	public static final String SP = "SP"; // Split trigger on source table

	public static final String DUMMY = "DUMMY"; // Non-null 'anything'

	/**
	 * Polarity passed through most methods: D selects the domain-table naming and column set, L
	 * the lookup-table ones; setup, remove, pruneLFTables and genUnionPhrase give D to index 0 of
	 * the table list and L to the rest.
	 */
	public static final char D = 'D'; // Domain table
	public static final char L = 'L'; // Lookup tables

	/**
	 * Current domain table; LF table names and domain-polarity LI and trigger names use its
	 * suffix, and genLV takes its PK list from it, so setup, remove and pruneLFTables overwrite it
	 * for each domain table before naming anything.
	 */
	protected RDbTableInfo domainTableInfo_ = null;
	/**
	 * PK column builder for the domain table, used by generatePK; set only when the table-info
	 * constructor builds lfInfo_ without an exception.
	 */
	protected SQLSubstringBuilder domainSBldr_ = null;

	/**
	 * Maps an LF table name to the suffix getLookupSuffix derived from its create time, so the
	 * catalog is queried once per LF table per instance.
	 */
	protected Hashtable  lookupSuffixHash_ = null;

	/**
	 * Parsed lookup filter of the domain table's WHERE clause; it stays null for instances built
	 * from a subscription or database info, which makes needToHandleLF return false on them.
	 */
	protected LookupFilteringParserInterface lfInfo_ = null;

	/**
	 * True only when the parsed filter has domain non-PK columns or lookup tables.
	 */
	protected boolean hasLookupFilter_ = false;
	/**
	 * Starts true, so an instance whose table has no WHERE clause never produces lookup SQL; only
	 * the table-info constructor can clear it.
	 */
	protected boolean disabledForPerf_ = true;

	/**
	 * Built lazily by getTableVect: domain table at index 0, then the lookup tables in parser
	 * order.
	 */
	protected List tableVect_ = null;
	
	/**
	 * Schema qualifying the LF, TV, CV and REPLICATIONSTATE tables, the LI indexes and the
	 * triggers named here.
	 */
	protected String dsySchema_ = null;

	protected StringBuffer traceBuffer_ = null;
	
	/**
	 * Mirror database and connection used for DDL and catalog queries; set by the subscription and
	 * database constructors and released by cleanup, or opened and released inside genUnionPhrase.
	 */
	protected DSYDatabase dsyDatabase_ = null;
	protected Connection  con_ = null;
	
	
	public static final String copyrightNotice =
		"Licensed Materials - Property of Example Corp (c) Copyright Example Corp. " +
		"1999, 2003 " +
		"    All Rights Reserved." +
		"  US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String CLASSNAME = "LookupFiltering";



	/** Builds the lookup filtering information for one domain table. */
    public LookupFiltering(RDbTableInfo iDomainTableInfo)
	{
		Object[] msgArgs = {iDomainTableInfo.getFullTargetTableName()};
		DSYUtilities.traceEntry(CLASSNAME, "Constructor", msgArgs);

        // Must run before anything else, since it sets dsySchema_ and the suffix cache that the
        // naming methods use.
        initialize();

		domainTableInfo_ = iDomainTableInfo;

		// The lookup filter is taken from the domain table's WHERE clause
		String whereClause = iDomainTableInfo.getWhere_clause_MirrorToTarget();

		// The WHERE clause must be non-null; an empty clause means no lookup filter and skips
		// parsing altogether.
		if (whereClause.length() > 0) {
			DSYUtilities.traceInfo(CLASSNAME, "Constructor",
				"RDbTableInfo.getWhere_clause_MirrorToClient() "
				+ "returned '" + whereClause + "'.");

			// 0=disable, 1=enable, otherwise RowFilter.OutOfScope.Delete decides
			int joinFilteringSetting =
				domainTableInfo_.getJoinFilteringSetting();

			// Example: a setting of 1 enables lookup SQL for this table whatever the property
			// says; a setting of 2 (GLOBAL) reaches the default branch, where a property value of
			// "1" enables it and anything else, including the default "0", disables it.
			switch (joinFilteringSetting) {
			case DISABLED:
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(CLASSNAME, "Constructor",
						"Disabled for performance for this table");
				}
				disabledForPerf_ = true;
				break;
			case ENABLED:
				if (DSYUtilities.tracingInfo()) {
					DSYUtilities.traceInfo(CLASSNAME, "Constructor",
						"Enabled for performance for this table");
				}
				disabledForPerf_ = false;
				break;
			default:
				String rowFiltering =
					DSYPropertiesInstance.getSingleInstance().getString
						("DSYGdflt", "RowFilter.OutOfScope.Delete", "0");
				if (rowFiltering != null && rowFiltering.equals("1")) {
					DSYUtilities.traceInfo(CLASSNAME, "Constructor",
						"Enabled for performance by DSYGdfltProperties");
					disabledForPerf_ = false;
				}
				else{
					DSYUtilities.traceInfo(CLASSNAME, "Constructor",
						"Disabled for performance by DSYGdfltProperties");
					disabledForPerf_ = true;
				}
			} // End of switch()

			try {
            	// Any failure while parsing the WHERE clause or building the PK builder is logged
            	// through dumpStack and leaves the table treated as having no lookup filter,
            	// instead of failing construction.
            	lfInfo_ = new LookupFilteringInfo(
							iDomainTableInfo, whereClause);
				domainSBldr_ = new SQLSubstringBuilder(iDomainTableInfo);

        	    // A filter counts only if it reads at least one non-PK domain column or at least
        	    // one lookup table; a clause on PK columns alone leaves hasLookupFilter_ false.
        	    if(lfInfo_.getDNonPKColumnVect().size() <=0
                       && lfInfo_.getLookupTableVect().size() <=0)
        	      hasLookupFilter_ = false;
        	    else
        	      hasLookupFilter_ = true;
			}
			catch(Exception e)
			{
			hasLookupFilter_ = false;
			dumpStack(e);
			}
		} // End of if where_clause is non-empty

		else {
			DSYUtilities.traceInfo(CLASSNAME, "Constructor",
			"RDbTableInfo.getWhere_clause_MirrorToClient() returned null.");
			hasLookupFilter_ = false;
		}

		DSYUtilities.traceExit(CLASSNAME, "Constructor", msgArgs);
	}



	/** @param iSubscription The subscription whose mirror database is
	connected to. */
	public LookupFiltering(Subscription iSubscription)
		throws SQLException, SessionMonitorException
	{
		Object[] msgArgs = {iSubscription.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "ConstructorForSetupRemove",
			msgArgs);

        initialize();

		// connect returns a database only for DPropR or JDBC subscriptions, so the next line needs
		// one of those two types.
		dsyDatabase_ = connect(iSubscription);
		con_ = dsyDatabase_.getConnection();

		RDbSessionMonitor rSM = null;
		rSM = RDbSessionMonitor.getInstance(dsyDatabase_.getRDbInfo(
			iSubscription).getName());

		DSYUtilities.traceExit(CLASSNAME, "ConstructorForSetupRemove", msgArgs);
	}
	
	
	
	/** @param iDbInfo The database to connect to for pruning the entire 
	database. */
	public LookupFiltering(RDbInfo iDbInfo)	throws SQLException
	{
		Object[] msgArgs = {iDbInfo.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "ConstructorForPruningLFTables",
			msgArgs);

        initialize();

		// Connects through the database's mirror datasource with no subscription; lfInfo_ stays
		// null, so this instance only runs SQL while per-table instances decide which tables are
		// tracked.
		dsyDatabase_ = iDbInfo.getMirrorDatasourceObject().connect();
		con_ = dsyDatabase_.getConnection();

		DSYUtilities.traceExit(CLASSNAME, "ConstructorForPruningLFTables",
			msgArgs);
	}
	

	
	/**
	 * Shared by all three constructors; creates the empty suffix cache and reads the schema the
	 * naming methods depend on.
	 */
	protected void initialize()
	{
		DSYUtilities.traceEntry(CLASSNAME, "initialize", null);
	
		dsySchema_ = DSYDatabase.getSchema();
		traceBuffer_ = new StringBuffer();
        lookupSuffixHash_ = new Hashtable(32);
	
		DSYUtilities.traceExit(CLASSNAME, "initialize", null);
	}



	/**
	 * Ends work started by a subscription or database constructor: commits what ran on con_, then
	 * releases the connection even when the commit fails, since that failure is only logged. It
	 * dereferences con_ and dsyDatabase_, so it needs an instance that still holds a connection.
	 */
	public void cleanup()
	{
		DSYUtilities.traceEntry(CLASSNAME, "cleanup", null);
	
		try {
			con_.commit();
		}
		catch (SQLException se) {
			logDatabaseError("cleanup", se);
		}
		
		dsyDatabase_.releaseConnection(con_);
		dsyDatabase_ = null;
		con_ = null;
		dsySchema_ = null;

		DSYUtilities.traceExit(CLASSNAME, "cleanup", null);
	}



	/**
	 * Clears references before the superclass finalizer; no connection is released here, so
	 * cleanup is still needed.
	 */
	public void finalize() throws Throwable
	{
		domainTableInfo_ = null;
		domainSBldr_ = null;
        lookupSuffixHash_ = null;
		tableVect_ = null;
		dsySchema_ = null;
		traceBuffer_ = null;
		dsyDatabase_ = null;
		con_ = null;
		
		super.finalize();
	}
	

	
	// -------------------------------------------------------------------------
	// Methods for subscription setup and remove
	// -------------------------------------------------------------------------

	public static void createSubscription(
		Subscription iSubscription, Vector iRDbTableInfoVect) throws Exception
	{
		Object[] msgArgs = {iSubscription.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "createSubscription", msgArgs);
	
		// Opens a mirror connection through the subscription; cleanup in the finally block commits
		// whatever setup ran and releases the connection even if setup throws.
		LookupFiltering lf = new LookupFiltering(iSubscription);
		try {
			lf.setup(iRDbTableInfoVect);
		}
		finally {
			lf.cleanup();
		}
		lf = null;
	
		DSYUtilities.traceExit(CLASSNAME, "createSubscription", msgArgs);
	}

	

	/**
	 * Walks each domain table, asking its cached per-table instance which tables need LF tracking
	 * while this instance, which holds the connection, runs the DDL. A failure on one table is
	 * traced and the loop goes on, so setup can end partly done.
	 */
	protected void setup(Vector iRDbTableInfoVect) throws Exception
	{
		int domainTabIdx = 0;
		for (domainTabIdx = 0;
			 domainTabIdx < iRDbTableInfoVect.size();
			 domainTabIdx++) {
			// Get lookup objects from each domain table in the subscription
			domainTableInfo_ = (RDbTableInfo)
				iRDbTableInfoVect.elementAt(domainTabIdx);
            // The assignment above has to come first, because createLF and createTriggers name
            // every object from domainTableInfo_'s suffix.
            LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
			if (domainLf.hasLookupFilter()) {
				DSYUtilities.traceInfo(CLASSNAME, "setup",
					"Domain table is " + domainTableInfo_.
						getFullTargetTableName());
				List tableVect = domainLf.getTableVect();
				int tableIdx = 0;
				for (tableIdx = 0; tableIdx < tableVect.size(); tableIdx++) {
					try {
						// Domain table first, then lookup tables
						RDbTableInfo tableInfo = (RDbTableInfo)
							tableVect.get(tableIdx);

						// Index 0 is the domain table as built by getTableVect; everything after
						// it is a lookup table.
						char polarity = tableIdx == 0 ? D : L;

						// Asked of domainLf rather than this, because this instance has no parsed
						// filter. A tracked table gets its LF table, index and triggers; an
						// untracked domain table still gets an LF table and index with no
						// triggers, which remove drops later.
						if (domainLf.needToHandleLF(tableInfo, polarity)) {
							setupTable(tableInfo, polarity);
						}
						else if (polarity == D) {
							createLF(tableInfo, polarity);
						}
					}
					catch (Exception e) {
						DSYUtilities.traceInfo(CLASSNAME, "setup",
							"ignores " + e);
					}
				}
			}
		}
	}
	

	
	/**
	 * The LF table is created before the triggers because, for a lookup table, trigger names come
	 * from the LF table's create time in the catalog; a create failure is only traced since the
	 * table may already exist.
	 */
	protected void setupTable(RDbTableInfo iTableInfo, char iPolarity)
		throws Exception 
	{
		Object[] msgArgs = {iTableInfo.getFullTargetTableName()};
		DSYUtilities.traceEntry(CLASSNAME, "setupTable", msgArgs);
		
		try {
			createLF(iTableInfo, iPolarity);
			DSYUtilities.traceInfo(CLASSNAME, "setupTable",
				"LF has been created.");
		}
		catch(Exception e) {
			DSYUtilities.traceInfo(CLASSNAME, "setupTable",
				"ignores " + e);
		}
		
		createTriggers(iTableInfo, iPolarity);
		DSYUtilities.traceInfo(CLASSNAME, "setupTable",
			"Triggers have been created.");

		DSYUtilities.traceExit(CLASSNAME, "setupTable", msgArgs);
	}
	
		
	
	/**
	 * Creates the LF table with DSYSRID, DSYchgtype and the table's tracked non-PK columns, then
	 * rebuilds the LI index on DSYSRID. Example: one tracked column C gives "DSYSRID CHAR(13) FOR
	 * BIT DATA NOT NULL, DSYchgtype CHAR(1) NOT NULL, <definition of C>" once the last ", " is
	 * trimmed.
	 */
	protected void createLF(RDbTableInfo iTableInfo, char iPolarity)
		throws Exception
	{
		String lfTabName = getLFTableName(iTableInfo, iPolarity);

		StringBuffer lfColBuf = new StringBuffer();
		lfColBuf.append("DSYSRID CHAR(13) FOR BIT DATA NOT NULL, ");
		lfColBuf.append("DSYchgtype CHAR(1) NOT NULL, ");
		
		// Column sets come from the per-table instance for domainTableInfo_, since only that
		// instance holds the parsed filter.
		LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
		Vector colVect = domainLf.getNonPKColumnVect(iTableInfo, iPolarity);

		int colIdx = 0;
		for (colIdx = 0; colIdx < colVect.size(); colIdx++) {
			String colName = (String) colVect.elementAt(colIdx);
			RDbColumnInfo colInfo = iTableInfo.getColumn(colName);
			lfColBuf.append(colInfo.getCreateColumnSQL());
			lfColBuf.append(", ");
		} 
		// Drops the trailing ", "; the two fixed columns keep the buffer long enough even with no
		// tracked columns.
		lfColBuf.setLength(lfColBuf.length() - 2);
		
		// Errors creating the table are not raised, so an existing LF table is reused as it
		// stands.
		try {
			createTable(con_, dsySchema_ + "." + lfTabName, lfColBuf.toString(),
			iTableInfo.getMirrorTablespace());
		}
		catch(Exception e) {
			DSYUtilities.traceInfo(CLASSNAME, "createLF",
				"ignores " + e);
		}
	
		// The index is dropped quietly first so a rerun recreates it; for a lookup table its name
		// is read from the catalog, so the LF table must exist by now. A failure creating the
		// index does propagate.
		executeUpdateSilently(con_,
			"DROP INDEX " + dsySchema_ + "."
			+ getLIndexName(iTableInfo, iPolarity));
		
		executeUpdate(con_,	"CREATE INDEX " + dsySchema_ + "."
			+ getLIndexName(iTableInfo, iPolarity) + " ON "
			+ dsySchema_ + "." + lfTabName + "(DSYSRID)");
	}


	

	/**	@param iWhereClause The original where clause to return LV* based
	where clause */
	protected String genLV(RDbTableInfo iTableInfo,
						   char iPolarity,
						   String iClient,
						   String iChgtype,
						   int iClientVersion,
						   String iWhereClause,
						   String iRawLookupTableName,
						   String iRawLookupTableCorrelation) throws Exception
	{
		// Local variables
		String pk = null; // SELECTed primary key columns, without qualifiers
		// Builds the unqualified replicated PK list of the domain table, e.g. columns A and B give
		// "A, B"; this is the select list of the LV query whichever table is being checked.
		StringBuffer pkBuf = new StringBuffer(256);
		LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
			Vector pkInfoVect =
				domainTableInfo_.getReplicatedPrimaryKeyColumns();
			int i = 0;
			for (i = 0; i < pkInfoVect.size(); i++) {
				RDbColumnInfo pkColInfo = (RDbColumnInfo) pkInfoVect.elementAt(i);
				String pkColName = pkColInfo.getName();
				pkBuf.append(pkColName);
				pkBuf.append(", ");
				pkColName = null;
				pkColInfo = null;
			}
			// Needs at least one replicated PK column, since the trailing ", " is cut without a
			// check.
			pkBuf.setLength(pkBuf.length() - 2);
		pk = pkBuf.toString();

	
		// local variables
		String selectClause = null;
		String filter = iWhereClause;

		// This is used as the table expression for the select in the derived table
        String tableExpr = genLVTableExpr(
            iTableInfo, iPolarity, iClient, iChgtype, iClientVersion, iRawLookupTableCorrelation);

		// Domain polarity selects the PK straight from the derived table of changed rows and
		// applies the caller's WHERE clause to it: "(SELECT A, B FROM <derived table> WHERE
		// <clause>)".
		if (iPolarity == D) {
			//
			// SELECT pk FROM tableExpr WHERE filter
			//
			selectClause = "SELECT " + pk + " FROM " + tableExpr + " WHERE ";
			filter = iWhereClause;
		}
		else {
			//
			// SELECT pk FROM target WHERE newFilter
			//
			selectClause = "SELECT " + pk + " FROM "
				+ domainTableInfo_.getFullTargetTableName() + " WHERE ";
			
			// Lookup polarity queries the domain table with the filter text for this lookup table,
			// whose raw table name is replaced by the derived table, so the filter joins against
			// changed lookup rows instead of the live table. The derived table keeps the lookup
			// table's own correlation, since genLVTableExpr adds none when one is given.
			String customizedWhereClause = lfInfo_.getCustomizedWhereClause(iRawLookupTableName);
			 
			// Substitute the lookup table with its table expression
			filter = DSYUtilities.replace(customizedWhereClause, iRawLookupTableName, tableExpr, true); 
			        
			DSYUtilities.traceInfo(CLASSNAME, "genLV",
				"DSYUtilities.replace returned '" + filter + "'");
			
		}
				
		String orignialFilter = domainTableInfo_.getWhere_clause_MirrorToTarget();
		// Wrapped in parentheses so genUnionPhrase can place it right after IN.
		String lvSql = "(" + selectClause + filter + ")";
		
		pk = null;
		pkBuf = null;
		pkInfoVect = null;
		selectClause = null;
		orignialFilter = null;

		return lvSql;
	}



	/**
	@param iPolarity Indicates domain (D) or lookup (L) perspective.
	@param iRawLookupTableCorrelation Correlation of the lookup table;
	if empty, the derived table gets its own correlation name.
	*/
	protected String genLVTableExpr(RDbTableInfo iTableInfo,
									char iPolarity,
									String iClient,
									String iChgtype,
									int iClientVersion,
									String iRawLookupTableCorrelation)
		throws Exception
	{
		Object[] msgArgs = {iTableInfo.getFullTargetTableName()};
		DSYUtilities.traceEntry(CLASSNAME, "genLVTableExpr", msgArgs);
	
        //Variables
        LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
        // Only the LF branch below uses this list; each item keeps a trailing ", " so it sits
        // directly before the PK select items.
        String  nonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "");
        String pKCols = null;
        StringBuffer pKColsBuf = new StringBuffer(128);
        SQLSubstringBuilder builder = new SQLSubstringBuilder(iTableInfo);
        String[] pKColsPrependedArray = builder.getPKColArrayPrepend();
        String[] pKColsArray = builder.getPKColArray();
        int i = 0;
        // Maps each TV column back to the source PK name so the outer query can select the plain
        // PK, e.g. "tv.<TV name of A> AS A"; both arrays come from the same builder and are read
        // at the same index.
        for (i = 0; i < pKColsArray.length; i++) {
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
        pKColsBuf.setLength(pKColsBuf.length() - 2);
        pKCols = pKColsBuf.toString();
	
		// Only rows newer than the client's version; the extra ')' closes
		// the derived table opened below
		String clientVersionClause = "tv.version > (VALUES " + iClientVersion
            + "))"
            + (iRawLookupTableCorrelation.length() > 0
                ? "" : " AS DSYTE130278");
	
		// Restrict the change type to the requested one
		String te = null;
		String tvChgtypeCond = "";
	    String lfChgtypeCond = "";
	    // Only D or I matter for the intersection of changes and rows,
		// since there is no meaningful intersection of C and anything.
    	if ((iChgtype.charAt(0) == 'D') || (iChgtype.charAt(0) == 'I')) {
			// Example: "D" gives "tv.deleted = 1 AND " and "lf.DSYchgtype = 'D' AND "; "I" gives
			// deleted = 0 and 'I'. Any other first character leaves both empty, so the subquery
			// keeps rows of every change type; iChgtype must not be empty.
			tvChgtypeCond = "tv.deleted = " +
                (iChgtype.charAt(0)== 'D' ? "1" : "0") + " AND ";
        	lfChgtypeCond = "lf.DSYchgtype = '" + iChgtype + "' AND ";
        }	
		

		// Untracked tables read only TV; tracked tables join LF rows to TV by SRID so the values
		// recorded by the triggers are available to the filter. Example for a tracked table asking
		// for deletes at version 8888: "(SELECT C, tv.<TV name> AS A FROM <schema>.LF.. lf,
		// <schema>.TV.. tv WHERE lf.DSYSRID = tv.SRID AND lf.DSYchgtype = 'D' AND tv.version >
		// (VALUES 8888))", plus a correlation name when none was passed.
		if(!needToHandleLF(iTableInfo, iPolarity)) {
			// Not lookup filter case:
			// SELECT pk FROM dsySchema.TV* WHERE ...
			te = "(SELECT " + pKCols + " FROM "
               + dsySchema_ + "." + TV + getTableSuffix(iTableInfo)
               + " tv WHERE "
			   + tvChgtypeCond + clientVersionClause;
		}
        else {
            // SELECT nonPKCols, pk
            // FROM   LookupFilterTable lf, TV* tv
            // WHERE  join
            // AND    clientVersionClause
			te = "(SELECT " + nonPKCols + pKCols + " FROM "
			   + dsySchema_ + "." + getLFTableName(iTableInfo, iPolarity)
               + " lf, "
			   + dsySchema_ + "." + TV + getTableSuffix(iTableInfo)
               + " tv WHERE "
			   + "lf.DSYSRID = tv.SRID AND "
			   + lfChgtypeCond + clientVersionClause;
		}

		DSYUtilities.traceInfo(CLASSNAME, "genLVTableExpr",
			"genLVTableExpr will return " + te);
		DSYUtilities.traceExit(CLASSNAME, "genLVTableExpr", msgArgs);
		
		return te;
	}
		
	
	
	/**
	 * Creates up to four triggers named by prefix plus getLVSuffix: IN on TV inserts, D0 on TV
	 * deleted-flag resets, D1 on source deletes and SP on source updates of tracked columns. Each
	 * is dropped quietly first so setup can be rerun; D0 creation failures are ignored too, while
	 * lookup IN, D1 and SP failures propagate.
	 */
	protected void createTriggers(RDbTableInfo iTableInfo, char iPolarity)
		throws Exception
	{
		// Insert
		executeUpdateSilently(con_,
			"DROP TRIGGER " + dsySchema_ + "."
			+ IN + getLVSuffix(iTableInfo, iPolarity));
	
		String tvTableName = dsySchema_ + "."
			+ TV + getTableSuffix(iTableInfo);
		String lfTableName = dsySchema_ + "."
			+ getLFTableName(iTableInfo, iPolarity);
		String tableName = iTableInfo.getFullTargetTableName();
	
		LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
		String nonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "");
		String tDotNonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "t.");
	
		// Shared INSERT into LF copying the source row's tracked values, found by PK through
		// pkCondTv, with the TV SRID; the change type is placed between the two halves.
		String insertLFClause1 = "INSERT INTO " + lfTableName + " ("
			+ nonPKCols + "DSYSRID, DSYchgtype) SELECT " + tDotNonPKCols + "tv.SRID, ";
		String insertLFClause2 = " FROM " + tableName + " t WHERE ";
		String insertLFClauseI = insertLFClause1 + "'I'" + insertLFClause2;
		// Maps the new TV row's deleted flag to a change type: 0 gives 'I', 1 gives 'D'.
		String insertLFClauseCase = insertLFClause1
			+ "CASE tv.deleted WHEN 0 THEN 'I' WHEN 1 THEN 'D' END" + insertLFClause2;
		String pkCondTv = getPKCond(iTableInfo, "t.", "tv.");
	
		String sql =
			"CREATE TRIGGER " + dsySchema_ + "."
			+ IN + getLVSuffix(iTableInfo, iPolarity) + " AFTER INSERT ON "
			+ tvTableName + " REFERENCING NEW AS tv FOR EACH ROW MODE DB2SQL "
			+ insertLFClauseCase + pkCondTv;
	
		// The domain table never gets an IN trigger, which is why remove treats that drop failure
		// as expected.
		if (iPolarity == L) {
			// No insert trigger on domain table
			executeUpdate(con_, sql);
		}
	
		// Deleted flag reset from 1 to 0
		executeUpdateSilently(con_,
			"DROP TRIGGER " + dsySchema_ + "."
			+ D0 + getLVSuffix(iTableInfo, iPolarity));
	
		// When a TV row's deleted flag goes from 1 back to 0, its 'D' LF rows are removed and an
		// 'I' row with the current source values is recorded.
		sql =
			"CREATE TRIGGER " + dsySchema_ + "."
			+ D0 + getLVSuffix(iTableInfo, iPolarity) + " AFTER UPDATE OF "
			+ "deleted ON " + tvTableName + " REFERENCING OLD as tv "
			+ "NEW AS n FOR EACH ROW MODE DB2SQL WHEN ( n.deleted = 0 AND "
			+ "tv.deleted = 1 ) BEGIN ATOMIC DELETE FROM " + lfTableName
			+ " WHERE DSYchgtype = 'D' AND DSYSRID = tv.SRID; "
			+ insertLFClauseI + pkCondTv + "; END";

		executeUpdateSilently(con_, sql);
	
		executeUpdateSilently(con_,
			"DROP TRIGGER " + dsySchema_ + "."
			+ D1 + getLVSuffix(iTableInfo, iPolarity));

		// Null-aware test that any tracked column changed, used as the SP trigger's WHEN
		// condition; see getNonPKCond for the expansion.
		String nonPKInequalityTest =
			domainLf.getNonPKCond(iTableInfo, iPolarity, "o.", "n.", "<>", " OR ");
						
		// Null-aware match of an LF row's values against the old source row, so D1 and SP remove
		// only LF rows that recorded exactly those values.
		String nonPKEqualityTest = 
			domainLf.getNonPKCond(iTableInfo, iPolarity, "lf.", "o.", "=", " AND ");
		
		// Delete
		String pkCondOTv = getPKCond(iTableInfo, "o.", "tv.");
		String oDotNonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "o.");
		String nDotNonPKCols = domainLf.getNonPKColumnList(iTableInfo, iPolarity, "n.");
		// The trailing ", " is dropped because from here the list ends a column list instead of
		// preceding more items; this needs at least one tracked column.
		nonPKCols = nonPKCols.substring(0, nonPKCols.length() - 2);
		SQLSubstringBuilder sBuilder = new SQLSubstringBuilder(iTableInfo);
 			
		// Common head of D1 and SP: inserts a TV row for the PK with SRID '0', the SWVer read from
		// REPLICATIONSTATE and a deleted flag supplied next, but only when TV holds no row for
		// that PK yet.
		String d1SplitCommonClause1 =
				"BEGIN ATOMIC INSERT INTO " + tvTableName
				+ " (SRID, " + sBuilder.getPKColListPrepend()
 				+ ", version, deleted) SELECT "
 				+ "'0', " + sBuilder.getPKColList("o") + ", SWVer, "; 
 					
		// Common tail: after the optional TV insert, deletes LF rows holding the old values for
		// this PK's SRID and adds a 'D' row with the old values. The TV insert comes first so the
		// SRID subqueries find a row.
		String d1SplitCommonClause2 =
				" FROM " + dsySchema_ + ".REPLICATIONSTATE WHERE 0 = "
				+ "(SELECT COUNT(*) FROM " + tvTableName + " tv WHERE "
 				+ pkCondOTv + "); "
 			
 				+ "DELETE FROM " + lfTableName + " lf WHERE "
 				+ nonPKEqualityTest + " AND lf.DSYSRID IN "
 				+ "(SELECT tv.SRID FROM " + tvTableName + " tv WHERE "
 				+ pkCondOTv + "); "
 
				+ "INSERT INTO " + lfTableName + " ("
 				+ nonPKCols + ", DSYSRID, DSYchgtype) "
				+ "SELECT " + oDotNonPKCols + "tv.SRID, 'D' FROM "
 				+ tvTableName + " tv WHERE " + pkCondOTv + "; ";
 
		// D1: after a source row is deleted, a new TV row gets deleted flag 1 and LF gets a 'D'
		// row with the row's last values.
		sql =
			"CREATE TRIGGER " + dsySchema_ + "."
			+ D1 + getLVSuffix(iTableInfo, iPolarity) + " AFTER DELETE ON "
			+ tableName + " REFERENCING OLD as o FOR EACH ROW MODE DB2SQL "
			+ d1SplitCommonClause1
 			+ "1"
 			+ d1SplitCommonClause2
			+ "END";

		executeUpdate(con_, sql);
		
		executeUpdateSilently(con_,
			"DROP TRIGGER " + dsySchema_ + "."
			+ SP + getLVSuffix(iTableInfo, iPolarity));
	
		// Split
		sql = "CREATE TRIGGER " + dsySchema_ + "."
			+ SP + getLVSuffix(iTableInfo, iPolarity) + " AFTER UPDATE OF "
			+ nonPKCols + " ON " + tableName + " REFERENCING OLD as o "
			+ "NEW AS n FOR EACH ROW MODE DB2SQL WHEN ("
            + nonPKInequalityTest
			+ ") "
 			+ d1SplitCommonClause1
 			+ "0"
 			+ d1SplitCommonClause2
            + "INSERT INTO " + lfTableName + " (" + nonPKCols
            + ", DSYSRID, DSYchgtype) "
            + "SELECT " + nDotNonPKCols + "tv.SRID, 'I' FROM "
            + tvTableName + " tv WHERE "
            + pkCondOTv + "; "
			+ "END";
	
		// SP splits an update of tracked columns into a delete of the old values and an insert of
		// the new ones: deleted flag 0 for a new TV row, a 'D' LF row with the o. values, then an
		// 'I' LF row with the n. values. Updates leaving every tracked column equal, nulls
		// included, do not fire it.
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

	
	
	public static void dropSubscription(
		Subscription iSubscription, Vector iRDbTableInfoVect) throws Exception
	{
		Object[] msgArgs = {iSubscription.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "dropSubscription", msgArgs);
	
		// Mirrors createSubscription: connects through the subscription, removes the objects and
		// commits and releases in cleanup even when remove throws.
		LookupFiltering lf = new LookupFiltering(iSubscription);
		try {
			lf.remove(iRDbTableInfoVect);
		}
		finally {
			lf.cleanup();
		}
		lf = null;
	
		DSYUtilities.traceExit(CLASSNAME, "dropSubscription", msgArgs);
	}

	

	/**
	 * Drops what setup created for each domain table, tracing each failure instead of stopping.
	 * Trigger and index names are computed before the LF table is dropped, because for a lookup
	 * table they come from that table's create time in the catalog.
	 */
	protected void remove(Vector iRDbTableInfoVect) throws Exception
	{
		int domainTabIdx = 0;
		for (domainTabIdx = 0;
			 domainTabIdx < iRDbTableInfoVect.size();
			 domainTabIdx++) {
			domainTableInfo_ = (RDbTableInfo)
				iRDbTableInfoVect.elementAt(domainTabIdx);
			LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);	
			if (domainLf.hasLookupFilter()) {
				DSYUtilities.traceInfo(CLASSNAME, "remove",
					"Domain table is " + domainTableInfo_.
						getFullTargetTableName());
				List tableVect = domainLf.getTableVect();
				int tableIdx = 0;
				for (tableIdx = 0; tableIdx < tableVect.size(); tableIdx++) {
					// Domain table first, then lookup tables
					RDbTableInfo tableInfo = (RDbTableInfo)
						tableVect.get(tableIdx);
	
					char polarity = tableIdx == 0 ? D : L;
	
                    if (domainLf.needToHandleLF(tableInfo, polarity)) {
						DSYUtilities.traceInfo(CLASSNAME, "remove",
							"Clean up for " + polarity + " table "
								+ tableInfo.getFullTargetTableName());
						// The same four prefixes createTriggers uses; the suffix is fetched once,
						// before any drop.
						String[] triggerPrefix = new String[] {IN, D0, D1, SP};
						String triggerSuffix = getLVSuffix(tableInfo, polarity);
						int triggerIdx = 0;
						for (triggerIdx = 0;
							 triggerIdx < triggerPrefix.length;
							 triggerIdx++) {
							try {
								executeUpdate(con_, "DROP TRIGGER "
									+ dsySchema_ + "."
									+ triggerPrefix[triggerIdx] + triggerSuffix);
							}
							catch (SQLException se) {
								// The domain table has no IN trigger, so that failure is traced as
								// expected before the general trace.
								if (polarity == D
									&& triggerPrefix[triggerIdx].equals(IN)) {
									DSYUtilities.traceInfo(CLASSNAME, "remove",
										"Dropping " + triggerPrefix[triggerIdx]
										+ triggerSuffix + " trigger failure below"
										+ " is expected @8650 "); 
								}
								DSYUtilities.traceInfo(CLASSNAME, "remove",
									"Drop " + triggerPrefix[triggerIdx]
									+ triggerSuffix
									+ " trigger failed " + se);
							}
						}
						try {
							executeUpdate(con_, "DROP INDEX " + dsySchema_ + "."
								+ getLIndexName(tableInfo, polarity));
						}
						catch (SQLException se) {
							DSYUtilities.traceInfo(CLASSNAME, "remove",
								"Drop LI failed " + se);
						}
						try {
							executeUpdate(con_, "DROP TABLE " + dsySchema_ + "."
								+ getLFTableName(tableInfo, polarity));
						}
						catch (SQLException se) {
							DSYUtilities.traceInfo(CLASSNAME, "remove",
								"Drop LF failed " + se);
						}
					}
					else if (polarity == D) {
						// An untracked domain table only got an LF table and index from setup, and
						// only the table is dropped here.
						try {
							executeUpdate(con_, "DROP TABLE " + dsySchema_ + "."
								+ getLFTableName(tableInfo, polarity));
						}
						catch (SQLException se) {
							DSYUtilities.traceInfo(CLASSNAME, "remove",
								"Drop domain LF failed " + se);
						}
					}
				}
			}
		}
	}
	


	// -------------------------------------------------------------------------
	// Methods for selection & propagation
	// -------------------------------------------------------------------------
	
	
	public boolean hasLookupFilter()
	{
		return hasLookupFilter_;
	}


	
	/** The first three arguments are used to get the general SQL
	statement for delete; the last two arguments specify the private
	WHERE condition. */
	public String getSQLConditionForSC(
		String iClient,
		int iClientVersion,
		String iSelectPkFromMirrorWhere,
		String iWhereClause,
		String iPKPrefix) throws Exception
	{
		Object[] msgArgs = {iClient, String.valueOf(iClientVersion),
			iWhereClause, iPKPrefix};
		DSYUtilities.traceEntry(CLASSNAME, "getSQLConditionForSC", msgArgs);

		String sqlCondForSC = "";
		// An empty WHERE clause gives an empty condition. Otherwise the delete statement is built
		// with unqualified PKs and the caller's PK, qualified by iPKPrefix, is tested against it,
		// e.g. "(A, B) IN (<statement>)"; an empty statement also gives an empty condition.
		if (iWhereClause.length() > 0) {
			String pk = generatePK(iPKPrefix);
	
			String generalDeleteStatement =
				getSQLStatement(iClient, "D", iClientVersion,
				iSelectPkFromMirrorWhere, iWhereClause, null);
	
			sqlCondForSC = (generalDeleteStatement.length() == 0
				? "" : "(" + pk + ") IN (" + generalDeleteStatement + ")");
		}
	
		DSYUtilities.traceExit(CLASSNAME, "getSQLConditionForSC", msgArgs);
		return sqlCondForSC;
	}
	

	
	/**
	@param iChgtype Change type; 'D' adds an EXCEPT of the rows still
	matching the WHERE clause when there are lookup tables.
	@param iWhereClause WHERE condition for the domain table.
	@param iPKPrefix Indicates if the PK should have a table
	qualifier and what the qualifier is--null means no qualifier
	is used; see generatePK.
	@return Returns the UNION of LV* queries, or an empty string if
	there is no lookup filter or it is disabled for performance. */
	public String getSQLStatement(String iClient,
								  String iChgtype,
								  int iClientVersion,
								  String iSelectFromClause,
								  String iWhereClause,
								  String iPKPrefix)
		throws Exception
	{
		Object[] msgArgs = {iClient, iChgtype};
		DSYUtilities.traceEntry(CLASSNAME, "getSQLStatement", msgArgs);

        String unionClause = null;
		// Both early exits return an empty string, which getSQLConditionForSC turns into an empty
		// condition.
		if (!hasLookupFilter()) {
			DSYUtilities.traceInfo(CLASSNAME, "getSQLStatement",
				"No lookup filter");
			DSYUtilities.traceExit(CLASSNAME, "getSQLStatement", msgArgs);
            unionClause = "";
		}
		else if (disabledForPerf_) {
			DSYUtilities.traceInfo(CLASSNAME, "getSQLStatement",
				"Disabled for performance");
			DSYUtilities.traceExit(CLASSNAME, "getSQLStatement", msgArgs);
            unionClause = "";
		}
        else {
            unionClause = genUnionPhrase(
                iClient, iChgtype, iClientVersion,
                iSelectFromClause, iWhereClause, iPKPrefix);
			// For deletes with lookup tables, keys whose rows still satisfy the WHERE clause are
			// subtracted, e.g. "(...) UNION (...) EXCEPT (<select-from><where>)", so a lookup
			// change that leaves a row in scope does not report it; iSelectFromClause must be
			// written so iWhereClause can follow it directly.
			if (iChgtype.charAt(0) == 'D'
				&& (lfInfo_.getLookupTableVect().size()) > 0) {
				//
				// <unionClause>
				// EXCEPT (iSelectFromClause iWhereClause)
				//
				String exceptClause = " EXCEPT (" + iSelectFromClause
					+ iWhereClause + ')';
				unionClause = unionClause + exceptClause;
			}
        }

		DSYUtilities.traceInfo(CLASSNAME, "getSQLStatement",
			"unionClause: " + unionClause);
		DSYUtilities.traceExit(CLASSNAME, "getSQLStatement", msgArgs);
		msgArgs = null;
		
		return unionClause;
	}
	
	
	
	/**
	@return Returns a UNION partial SQL statement containing one
	element per table:
		(iSelectFromClause (pk) IN LV*)
	starting with the domain table (skipped for inserts) followed by
	each lookup table. */
	protected synchronized String genUnionPhrase(String iClient,
									String iChgtype,
									int iClientVersion,
									String iSelectFromClause,
                                    String iWhereClause,
									String iPKPrefix)
		throws Exception
	{
		Object[] msgArgs =
			{iClient, iChgtype, iPKPrefix != null ? "Prepend" : "Not prepend"};
		DSYUtilities.traceEntry(CLASSNAME, "genUnionPhrase", msgArgs);

		// Table i, for i of 1 or more, uses raw name and correlation i-1, so this relies on the
		// parser giving those lists in the order of its lookup tables.
		List tableVect = getTableVect();
		// There are only n-1 lookup tables with names
		List rawLookupTableNameVect = lfInfo_.getRawLookupTableNameVect();
		List rawLookupTableCorrelationVect =
			lfInfo_.getRawLookupTableCorrelationVect();
		StringBuffer orPhrase = new StringBuffer(128 * tableVect.size());

		// Opens its own mirror connection into the shared con_ and dsyDatabase_ fields, because
		// getLookupSuffix queries the catalog through con_; the method is synchronized so two
		// callers on one instance do not share or release it. The finally block releases it and
		// clears both fields.
		try {
			// Get connection info
			
			dsyDatabase_ = domainTableInfo_.getDbInfo()
				.getMirrorDatasourceObject().connect();
			con_ = dsyDatabase_.getConnection();
			
			// The subquery for a lookup table is different from the
			// domain table's
			int tableIdx = 0;
			// Inserts skip the domain table at index 0 and start at the first lookup table; with
			// no lookup tables an insert request yields an empty string.
			int startIdx = iChgtype.charAt(0) == 'I' ? 1 : 0;
			for (tableIdx = startIdx; tableIdx < tableVect.size(); tableIdx++) {
				RDbTableInfo tableInfo = (RDbTableInfo) tableVect.get(tableIdx);
				char polarity = tableIdx == 0 ? D : L;
				DSYUtilities.traceInfo(CLASSNAME, "genUnionPhrase",
					"Table: " + tableInfo.getFullTargetTableName());
				String pk;
				pk = generatePK(iPKPrefix);
				// The domain table needs no raw name because genLV reads it only for lookup
				// polarity, and its empty correlation makes genLVTableExpr add its own correlation
				// name.
				String rawLookupTableName =
					(String)(tableIdx > 0
					? rawLookupTableNameVect.get(tableIdx-1) : "I don't care");
				String rawLookupTableCorrelation =
					(String)(tableIdx > 0
					? rawLookupTableCorrelationVect.get(tableIdx-1) : ""); 
				// Example with two elements: "(<select-from>(A, B) IN (<LV>)) UNION
				// (<select-from>(A, B) IN (<LV>))"; iSelectFromClause must end where a predicate
				// can follow.
				String tableOrPhrase = (tableIdx == startIdx ? "(" : " UNION (")
					+ iSelectFromClause +
					'(' + pk + ") IN "
					+ genLV(tableInfo, polarity, iClient, iChgtype, iClientVersion,
						iWhereClause, rawLookupTableName, rawLookupTableCorrelation) + ')';
	
				orPhrase.append(tableOrPhrase);
				
				tableInfo = null;
				pk = null;
				tableOrPhrase = null;
			}
		} 
		catch(Exception e) {
			throw e;
		}
		finally {
			if (dsyDatabase_ != null && con_ != null) {
				dsyDatabase_.releaseConnection(con_);
				dsyDatabase_ = null;
				con_ = null;
			}
		}
		
		DSYUtilities.traceInfo(CLASSNAME, "genUnionPhrase", "orPhrase: "
			+ orPhrase.toString());
		DSYUtilities.traceExit(CLASSNAME, "genUnionPhrase", msgArgs);
		
		msgArgs = null;
		tableVect = null;
		
		return orPhrase.toString();
	}
	
	
	
	/** @param iPKPrefix Indicate whether or not to qualify the PK,
	and what the table qualifier is--null means no qualifier; if
	iPKPrefix is '$', the PK is qualified with the original table
	qualifiers; if it ends with '$', the rest is used as qualifier
	together with the original ones; otherwise, iPKPrefix is an
	explicit table name qualifier. */
	protected String generatePK(String iPKPrefix)
	{
		// Example: prefix "T" requalifies the PK list with T through getPKColList("T", false);
		// "T$" strips the '$' and passes T with true, keeping the original qualifiers as well.
		String pk = null;
		
		// Unqualified
		if (iPKPrefix == null) {
			pk = domainSBldr_.getPKColList();
		}
		// Original table qualifier without '.'
		else if (iPKPrefix.equals("$")) {
			pk = domainSBldr_.getPKColListPrepend();
		}
		// Original table qualifier with '.'
		else if (iPKPrefix.endsWith("$")) {
			pk = domainSBldr_.getPKColList(iPKPrefix.substring(
				0, iPKPrefix.length() - 1), true);
		}
		// Replace with new table qualifier
		else {
			pk = domainSBldr_.getPKColList(iPKPrefix, false);
		}
	
		return pk;
	}



	public static void pruneLFTables(RDbInfo iDbInfo) throws Exception
	{
		Object[] msgArgs = {iDbInfo.getName()};
		DSYUtilities.traceEntry(CLASSNAME, "pruneLFTables", msgArgs);
	
		// Prunes the LF tables of every table in the database through one mirror connection, which
		// cleanup commits and releases even on failure.
		LookupFiltering lf = new LookupFiltering(iDbInfo);
		Vector tableInfoVect = iDbInfo.getTables();
		try {
			lf.pruneLFTables(tableInfoVect);
		}
		finally {
			lf.cleanup();
		}
		lf = null;
	
		DSYUtilities.traceExit(CLASSNAME, "pruneLFTables", msgArgs);
	}

	

	/**
	 * For each domain table with a lookup filter, reads the smallest out_version in its CV table
	 * and deletes the LF rows older than it.
	 */
	protected void pruneLFTables(Vector iRDbTableInfoVect) throws Exception
	{
		int domainTabIdx = 0;
		for (domainTabIdx = 0;
			 domainTabIdx < iRDbTableInfoVect.size();
			 domainTabIdx++) {
			domainTableInfo_ = (RDbTableInfo)
				iRDbTableInfoVect.elementAt(domainTabIdx);
			LookupFiltering domainLf = getLookupFiltering(domainTableInfo_);
			if (domainLf.hasLookupFilter()) {
				DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables",
					"Domain table is " + domainTableInfo_.
						getFullTargetTableName());
		
				// Get the smallest out_version from CV
				String sql = "SELECT MIN(out_version) AS smallestSWV FROM "
					+ dsySchema_ + "." + CV + getTableSuffix();
				// Stays -1 when no row comes back; MIN over an empty CV table is SQL NULL, which
				// getInt reads as 0. Either way the check below skips pruning.
				int smallestSWV = -1;
				DSYUtilities.traceSQL(CLASSNAME, "pruneLFTables", null, sql);
				// Query failures are logged and rethrown, which ends the whole prune.
				Statement stmt = con_.createStatement();
				try {
					ResultSet rs = stmt.executeQuery(sql);
					if ( (rs != null) && rs.next() ) {
						smallestSWV = rs.getInt("smallestSWV");
					}
					rs.close();
				}
				catch (SQLException se) {
					logDatabaseError("pruneLFTables", se);
					throw se;
				}
				finally {
					stmt.close();
				}
			
				DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables",
					"smallestSWV = " + smallestSWV);
				// Example: smallest out_version 5 removes LF rows whose TV row has a version of 4
				// or less, then any LF row whose SRID no longer exists in TV.
				if (smallestSWV > 0) {
					List tableVect = domainLf.getTableVect();
					int tableIdx = 0;
					for (tableIdx = 0; tableIdx < tableVect.size(); tableIdx++) {
						// Domain table first, then lookup tables
						RDbTableInfo tableInfo = (RDbTableInfo)
							tableVect.get(tableIdx);
			
						char polarity = tableIdx == 0 ? D : L;
		
                        // Only tracked tables have LF rows to prune.
                        if (domainLf.needToHandleLF(tableInfo, polarity)) {
							DSYUtilities.traceInfo(CLASSNAME, "pruneLFTables",
								"Prune the LF Table of "
								+ tableInfo.getFullTargetTableName());
		
							// Get rid of out-of-date LF rows
							sql =
								"DELETE FROM " + dsySchema_ + "."
								+ getLFTableName(tableInfo, polarity) +
								" lf WHERE lf.DSYSRID IN (SELECT tv.SRID FROM "
								+ dsySchema_ + "."
								+ TV + getTableSuffix(tableInfo)
								+ " tv WHERE tv.version < "
								+ smallestSWV + ')';
							executeUpdate(con_, sql);
				
							// Get rid of LF rows without a TV row
							sql = "DELETE FROM " + dsySchema_ + "."
								+ getLFTableName(tableInfo, polarity)
								+ " lf WHERE lf.DSYSRID NOT IN (SELECT SRID FROM "
								+ dsySchema_ + "." + TV
								+ getTableSuffix(tableInfo) + ")";
							// Runs second so LF rows whose TV row is gone entirely are removed
							// too.
							executeUpdate(con_, sql);
			
							sql = null;
						}
					}
				}
			}
		}
	}



	// -------------------------------------------------------------------------
	// Protected common methods
	// -------------------------------------------------------------------------
	
	
	
	protected static String getPKCond(
		RDbTableInfo iTableInfo, String iLeftQualDot, String iRightQualDot)
	{
		// Example: PK columns A and B with "t." and "tv." give "t.A=tv.<TV name of A> AND
		// t.B=tv.<TV name of B>"; the left side uses source PK names, the right side TV names. The
		// last " AND " is five characters, so at least one PK column is needed.
		StringBuffer pKCondBuf = new StringBuffer(128);

		SQLSubstringBuilder builder = new SQLSubstringBuilder(iTableInfo);
		String[] pKColsPrependedArray = builder.getPKColArrayPrepend();
		String[] pKColsArray = builder.getPKColArray();
		int i = 0;
		for (i = 0; i < pKColsArray.length; i++) {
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



	/**
	@param iLeftQualDot Qualifier such as "o."--it must either
	be empty or must terminate with a '.'.
	@param iRightQualDot Same as iLeftQualDot for the right side.
	@param iComparator Values include: = and <>.
	@param iConjunction Joins the per-column conditions, e.g. " AND "
	or " OR ".
	@return Returns the null-aware comparison of the non-PK columns.
	*/
    protected String getNonPKCond(
		RDbTableInfo iTableInfo,
		char iPolarity,
		String iLeftQualDot,
		String iRightQualDot,
		String iComparator,
		String iConjunction)
	{
		// Example for column C: "<>" with "o.", "n.", " OR " adds "o.C<>n.C OR (o.C IS NULL AND
		// n.C IS NOT NULL) OR (n.C IS NULL AND o.C IS NOT NULL)"; "=" with "lf.", "o.", " AND "
		// adds "(lf.C=o.C OR (lf.C IS NULL AND o.C IS NULL))". The null tests are written out
		// because an SQL comparison with NULL is never true.
		StringBuffer nonPKBuf = new StringBuffer(128);
		Vector nonPKColsVect = getNonPKColumnVect(iTableInfo, iPolarity);

		int i = 0;

		if (iComparator.equals("<>")) {
			for (i = 0; i < nonPKColsVect.size(); i++) {
				String colName = (String) nonPKColsVect.elementAt(i);
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(iComparator);
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);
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
		if (iComparator.equals("=")) {
			for (i = 0; i < nonPKColsVect.size(); i++) {
				String colName = (String) nonPKColsVect.elementAt(i);
				nonPKBuf.append('(');
				nonPKBuf.append(iLeftQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(iComparator);
				nonPKBuf.append(iRightQualDot);
				nonPKBuf.append(colName);
				nonPKBuf.append(" OR ");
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
		// Get rid of the last conjunction
		nonPKBuf.setLength(nonPKBuf.length() - iConjunction.length());
		
		nonPKColsVect = null;
				
		return nonPKBuf.toString();
	}
	

	
	protected String getNonPKColumnList(RDbTableInfo iTableInfo,
		char iPolarity, String iQualDot)
	{
		// Example: columns C and E with "o." give "o.C, o.E, "; the trailing ", " is kept so
		// callers can append PK or DSYSRID items directly, and no columns give an empty string.
		StringBuffer nonPKColsBuf = new StringBuffer(64);

		Vector nonPKColsVect = getNonPKColumnVect(iTableInfo, iPolarity);

		int i = 0;
		for (i = 0; i < nonPKColsVect.size(); i++) {
			String colName = (String) nonPKColsVect.elementAt(i);
			nonPKColsBuf.append(iQualDot);
			nonPKColsBuf.append(colName);
			nonPKColsBuf.append(", ");
			colName = null;
		}
		
		nonPKColsVect = null;
				
		return nonPKColsBuf.toString();
	}

	
	
	/**
	@param iTableInfo Used only when iPolarity == L. */
	protected Vector getNonPKColumnVect(RDbTableInfo iTableInfo, char iPolarity)
	{
		Vector value = null;

		if (iPolarity == D) {
			value = getDColumnVect(false);
		}
		else {
			value = getLNonPKColumnVect(iTableInfo);
		}

		return value;
	}
	
	
	
	/**
	@return Returns the domain table columns from the lookup filter,
	with or without the PK columns; caller must not modify the result. */
	public Vector getDColumnVect(boolean iIncludePK)
	{
		Object[] msgArgs = {new Boolean(iIncludePK)};
		DSYUtilities.traceEntry(CLASSNAME, "getDColumnVect", msgArgs);

		Vector value = iIncludePK
			? lfInfo_.getDColumnVect() : lfInfo_.getDNonPKColumnVect();

		DSYUtilities.traceExit(CLASSNAME, "getDColumnVect", msgArgs);
		return value;
	} // End of getDColumnVect
	

	
	/**
	@return Returns the non-PK columns of the given lookup table;
	caller must not modify the result. */
	protected Vector getLNonPKColumnVect(RDbTableInfo iLookupTable)
	{
		// The key is used only for tracing; the columns come from the parsed filter.
		String key = hashKey(iLookupTable);
		DSYUtilities.traceEntry(CLASSNAME, "getLNonPKColumnVect",
			new Object[] {key});
		
        Vector value = lfInfo_.getLNonPKColumnVect(iLookupTable);
		
		DSYUtilities.traceExit(CLASSNAME, "getLNonPKColumnVect",
			new Object[] {key});
		
		return value;
	}
	

	
	/**
	@return Returns domain table first, then tables in lookup filter
	table parameter object. */
	protected List getTableVect() throws Exception
	{
		DSYUtilities.traceEntry(CLASSNAME, "getTableVect", null);

		// Built once and cached
		if (tableVect_ == null) {
			DSYUtilities.traceInfo(CLASSNAME, "getTableVect", "cache miss");
			tableVect_ = new ArrayList(8);
			// The domain table goes first; callers pick polarity D for index 0 on that basis.
			tableVect_.add(domainTableInfo_);

            Vector lookupTableVect = lfInfo_.getLookupTableVect();
			int i = 0;
			for (i = 0; i < lookupTableVect.size(); i++) {
				RDbTableInfo lookupTable = (RDbTableInfo)
					lookupTableVect.elementAt(i);
				tableVect_.add(lookupTable);
				DSYUtilities.traceInfo(CLASSNAME, "getTableVect",
					"tableVect_.addElement(" + lookupTable.
						getFullTargetTableName() + ")");
			}

		}

		DSYUtilities.traceExit(CLASSNAME, "getTableVect", null);
		return tableVect_;
	} // End of getTableVect


	
	/**
	@return For the domain table, returns LF plus the domain table's
	suffix; for a lookup table, LF plus the domain table's suffix
	followed by the lookup table's suffix. */
	protected String getLFTableName(RDbTableInfo iTableInfo, char iPolarity)
		throws Exception
	{
		// Example: domain suffix S and lookup suffix K give LFS for the domain table and LFSK for
		// that lookup table, so each domain and lookup pair gets its own LF table.
		String suffix = null;
		
		if (iPolarity == D) {
			suffix = getTableSuffix();
		}
		else {
			String lookupTableSuffix = getTableSuffix(iTableInfo);
			suffix = getTableSuffix() + lookupTableSuffix;				
		}
		
		return LF + suffix;
	} // End of getLFTableName


	
	/** @return Returns the LI index name; for a lookup table it is
	derived from the LF table's create time. */
	protected String getLIndexName(RDbTableInfo iTableInfo, char iPolarity)
		throws Exception
	{
		// Example: domain suffix S gives LIS; a lookup table gives LI followed by the digits from
		// getLookupSuffix.
		String suffix = null;
		
		if (iPolarity == D) {
			suffix = getTableSuffix();
		}
		else {
			suffix = getLookupSuffix(iTableInfo);
		}
		
		return LI + suffix;
	} // End of getLIndexName


	
	/** @return Returns the LV* name for the given table. */
	protected String getLVFunctionName(RDbTableInfo iTableInfo, char iPolarity) throws Exception
	{
		return LV + getLVSuffix(iTableInfo, iPolarity);
	} // End of getLVFunctionName



	/** @return Returns the suffix used for the LV* and trigger names. */	
	protected String getLVSuffix(RDbTableInfo iTableInfo, char iPolarity)
		throws Exception
	{
		// A lookup table's IN, D0, D1 and SP triggers share the create-time suffix of its LI
		// index.
		String suffix = null;

		if (iPolarity == D) { //Domain
			suffix = getTableSuffix();
		}
	    else {
			suffix = getLookupSuffix(iTableInfo);
		}
	    
		return suffix;
	}

	
	/**
	@return Returns up to sixteen digits of the LF table's create time,
	cached per LF table name. */
	protected String getLookupSuffix(RDbTableInfo iLookupTableInfo)
		throws Exception
	{
        // Keyed by LF table name, so each domain and lookup pair caches separately. On a miss the
        // catalog is queried by table and schema name; with no row, null is returned and nothing
        // is cached, so the next call queries again.
        String lfTableName = getLFTableName(iLookupTableInfo, L); 
		String lookupSuffix = (String) lookupSuffixHash_.get(lfTableName);
	
		if (lookupSuffix == null) {
			DSYUtilities.traceInfo(CLASSNAME, "getLookupSuffix", "cache miss");
			String syscatSql = "SELECT create_time FROM syscat.tables"
				+ " WHERE tabname='" + lfTableName + '\''
				+ " AND tabschema='" + dsySchema_ + '\'';
			Statement stmt = con_.createStatement();	
			DSYUtilities.traceSQL(CLASSNAME, "getLookupSuffix", null, syscatSql); 
			try {
				ResultSet rs = stmt.executeQuery(syscatSql);
								
				if (rs == null) {
					String message = Messages.getText(Messages.DSYG001E, new Object[]{
						"LF not found in syscat."});
					Exception e = new Exception(message);
            		logInternalError(CLASSNAME, "getLookupSuffix", message);
					dumpStack(e);
					throw e;
				}
				else if (rs.next()) {
					Timestamp timestamp = rs.getTimestamp("create_time");
					lookupSuffix = convertTimestampToSuffix(timestamp);	
					lookupSuffixHash_.put(lfTableName,	lookupSuffix);
				}
	
				rs.close();	
			}
			catch (SQLException se) {
				logDatabaseError("getLookupSuffix", se);
				throw se;
			}
			finally {
				stmt.close();
			}
		}
	
		return lookupSuffix;
	}


	
	protected static String convertTimestampToSuffix(Timestamp iTimestamp)
	{
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss followed by a fraction, so starting at
		// index 2 drops the century and keeping digits yields yymmddhhmmss plus the fraction, cut
		// at 16 digits; a fraction printed as a single 0 leaves 13 digits.
		String timestamp = iTimestamp.toString();
		StringBuffer suffix = new StringBuffer(16);
	
		int i = 2;
		int j = 0;
		for (i = 2, j = 0; i < timestamp.length() && j < 16; i++) {
			char c = timestamp.charAt(i);
			if (Character.isDigit(c)) {
				suffix.append(c);
				j++;
			}
		}
		
		return suffix.toString();
	}
	
	
	
	protected String getTableSuffix() throws Exception
	{
		return getTableSuffix(domainTableInfo_);
	}
	
	
	protected static String getTableSuffix(RDbTableInfo iTableInfo)
		throws Exception
	{
		// The suffix comes from the session monitor's TableMapper for the database, target schema
		// and table; when the monitor has none, a new mapper is built from the same three names.
		// Monitor failures are logged and rethrown as a plain Exception with the message.
		TableMapper tableMapper = null;
		RDbInfo dbInfo = iTableInfo.getDbInfo();
		String dbName = dbInfo.getName();
		String schemaName = iTableInfo.getTargetSchemaName();
		String tableName = iTableInfo.getTargetTableName();
		
		try {
			tableMapper = RDbSessionMonitor.getTableMapper(dbName, schemaName, tableName);
			if (tableMapper == null) {
				tableMapper = new TableMapper(dbName, schemaName, tableName);
			}
		}
		catch (SessionMonitorException sme) {
	    	dumpStack(sme);
			String message = Messages.getText(Messages.DSYG001E, new Object[]{
				"Could not get table mapper for " + dbName + '.' + schemaName + '.'
				+ tableName + " from session monitor."});
			Exception e = new Exception(message);
			SimpleReplicationEngine.logInternalError(
				CLASSNAME, "getTableSuffix", message, null, dbName);
			throw e;
		}
		
		return tableMapper.getSuffix();
	}
	


	// -------------------------------------------------------------------------
	// Methods for source consistency at the specified version
	// -------------------------------------------------------------------------
	/** @return Returns whether the LF table and its triggers are
	needed for the given table; false if there is no lookup filter
	information. */
	public boolean needToHandleLF(RDbTableInfo iLookupTable, char iPolarity)
	{
		if (lfInfo_ == null) {
			return false;
		}
		
		return lfInfo_.needToHandleLF(iLookupTable, iPolarity);
	}


	
	public Vector getLookupTableVect() throws Exception
	{
		// Returns null rather than an empty vector when lookup SQL is disabled for performance or
		// there is no filter, so callers must check for null.
		if (!disabledForPerf_ && hasLookupFilter() && lfInfo_ != null) {
			return lfInfo_.getLookupTableVect();
		}
		
		return null;
	}
		


	// -------------------------------------------------------------------------
	// Static methods
	// -------------------------------------------------------------------------
	
	
	
	protected static DSYDatabase connect(Subscription iSubscription)
	{
		// Picks the mirror by subscription type; any other type is logged as an internal error and
		// null is returned.
		DSYDatabase dsyDatabase = null;
		if (iSubscription.isTypeDPropr()) {
			dsyDatabase = iSubscription.getObjectAsDPropr().getMirrorAs().connect();
		}
		else if (iSubscription.isTypeJdbc()) {
			dsyDatabase = iSubscription.getObjectAsJdbc().getMirrorAs().connect();
		}
		else {
			String message = Messages.getText(Messages.DSYG001E,
				new Object[]{"Subscription is not DPropR or JDBC."});
			Exception e = new Exception(message);
            SimpleReplicationEngine.logInternalError(CLASSNAME, "connect",
				message, iSubscription.getName(), null);
			dumpStack(e);
			dsyDatabase = null;
		}
		
		return dsyDatabase;
	}
    
    
	
	public static LookupFiltering getLookupFiltering(RDbTableInfo iRDbTableInfo)
	{
		LookupFiltering lf = null;
		
		// One instance per table, created on first use
		synchronized(iRDbTableInfo) {
			// Locking the table-info object makes the check and set one step, so concurrent
			// callers for the same table share one instance, whose construction parses the filter.
			lf = iRDbTableInfo.getLookupFiltering();
			
			if (lf == null) {
				lf = new LookupFiltering(iRDbTableInfo);
				iRDbTableInfo.setLookupFiltering(lf);
			}
		}
		return lf;
	}
     
	
	
	protected static void createTable(Connection iCon, String iTable, String iColumns)
		throws SQLException																						   
	{
		createTable(iCon, iTable, iColumns, null);
	}
		
	
	
	protected static void createTable(Connection iCon, String iTable,
		String iColumns, String iTablespace) throws SQLException
	{
		Object[] msgArgs = {iTable, iColumns, iTablespace};
		DSYUtilities.traceEntry(CLASSNAME, "createTable", msgArgs);
		
		// Example: table S.LFX, columns "A INT" and tablespace TS give "CREATE TABLE S.LFX (A INT)
		// IN TS"; the statement runs through executeUpdateSilently, so failures such as an
		// existing table are traced, not thrown.
		String tbsStr = "";
		if (iTablespace != null) {
			tbsStr = " IN " + iTablespace;
		}

		executeUpdateSilently(iCon, "CREATE TABLE " + iTable + " ("
			+ iColumns + ")" + tbsStr);

		DSYUtilities.traceExit(CLASSNAME, "createTable", msgArgs);
	}



	protected static void executeUpdate(Connection iCon, String iSQLStmt)
		throws SQLException
	{
		// Logs the whole SQLException chain and rethrows; the statement is closed in both cases.
		DSYUtilities.traceEntry(CLASSNAME, "executeUpdate", null);

		Statement stmt = null;
		try {
			stmt = iCon.createStatement();
			if (DSYUtilities.tracingSQL()) {
				DSYUtilities.traceSQL(CLASSNAME, "executeUpdate", null, iSQLStmt);
			}
			stmt.executeUpdate(iSQLStmt);
		}
		catch (SQLException se) {
			logDatabaseError("executeUpdate", se);
			throw se;
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}

		DSYUtilities.traceExit(CLASSNAME, "executeUpdate", null);
	}



	protected static void executeUpdateSilently(Connection iCon, String iSQLStmt)
	{
		// Used for drops and creates that may fail harmlessly; each SQLException, including one
		// from close, is traced only when info tracing is on.
		DSYUtilities.traceEntry(CLASSNAME, "executeUpdateSilently", null);

		Statement stmt = null;
		try {
			stmt = iCon.createStatement();
			if (DSYUtilities.tracingSQL()) {
				DSYUtilities.traceSQL(CLASSNAME, "executeUpdateSilently", null, iSQLStmt);
			}
			stmt.executeUpdate(iSQLStmt);
		}
		catch (SQLException se) {
			// Ignore the exception
			if (DSYUtilities.tracingInfo()) {
				DSYUtilities.traceInfo(CLASSNAME, "executeUpdateSilently", se.getMessage());
			}
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException se) {
					// Ignore the exception.
					if (DSYUtilities.tracingInfo()) {
						DSYUtilities.traceInfo(CLASSNAME, "executeUpdateSilently", se.getMessage());
					}
				}
			}
		}

		DSYUtilities.traceExit(CLASSNAME, "executeUpdateSilently", null);
	}



	protected static void logDatabaseError(String iMethodName, SQLException se)
	{
		// Example: a chain of two exceptions gives two lines, each with message, SQL state and
		// error code, and the trailing newline is cut. The text goes to the error trace and to the
		// database log under DSYJ001E.
		StringBuffer databaseMessage = new StringBuffer();

		for ( ; se != null; se = se.getNextException()) {
			databaseMessage.append(se.getLocalizedMessage());
			databaseMessage.append("  SQL state=" + se.getSQLState());
			databaseMessage.append(" Error code=" + Integer.toString(se.getErrorCode()));
			databaseMessage.append('\n');
		}
		
		databaseMessage.setLength(databaseMessage.length() - 1);
		
		String[] msgArgs = {databaseMessage.toString()};
		String message = Messages.getText(Messages.DSYJ001E, msgArgs);

		DSYUtilities.traceError(CLASSNAME, iMethodName, message);
        DSYDatabase.getSingleInstance().log(Messages.DSYJ001E, msgArgs,
			null, null, null);
	}



    public void logInternalError(String iClassName, String iMethodName, String iMessage)
    {
		// The database and subscription names are filled in only when a domain table is known;
		// otherwise both go as null.
		String mirrorDbName = null;
		String subsName = null;

		if (domainTableInfo_ != null) {
			mirrorDbName = domainTableInfo_.getDbInfo().getName();
			subsName = domainTableInfo_.getDbInfo().getSubscription().getName(); 
		}

		SimpleReplicationEngine.logInternalError(
			iClassName, iMethodName, iMessage, subsName, mirrorDbName);  
    }



	public static synchronized void dumpStack(Exception e)
	{
		LogErrorMgr.logError(1, 1,
		  null, null, null, e);		
	}
		


	// -------------------------------------------------------------------------
	// Support methods
	// -------------------------------------------------------------------------
	

	
	public static String hashKey(RDbTableInfo iTableInfo)
	{
		return LookupFilteringInfo.hashKey(iTableInfo);
	}



	// -------------------------------------------------------------------------
	public static void main(String[] args)
	{
		// Manual driver: takes a subscription name, "LF" by default, and runs the case picked by
		// the constant testCommand, so as written only case 111 runs.
		String subsName = "LF";
		if (args.length > 0) subsName = args[0];
		
		System.out.println("JDBC Subscription name = "+subsName);
		System.out.println();
	
		DSYDatabase db = DSYDatabase.getSingleInstance();
		Subscription subs = db.getSubscriptionByName(subsName);
		SubscriptionJdbc jSubs = subs.getObjectAsJdbc();
		Vector jTableInfoVect = jSubs.getAllRDbTableInfo();

		try {
            final int testCommand = 111;
            switch (testCommand) {
            case 112:
                RDbInfo dbInfo = db.getRDbInfo(subs);
                pruneLFTables( dbInfo );
			    System.out.println("pruneLFTables looks good.");
                break;
			case 99:
				createSubscription( subs, jTableInfoVect );
				System.out.println("createSubscription looks good.");
				break;
			case 100:
				dropSubscription( subs, jTableInfoVect );
				System.out.println("dropSubscription looks good.");
				break;
            case 111:
				// Prints, for each table, the delete statement with PK prefix "$" and the
				// unqualified insert statement, at client version 8888.
				for (int i = 0; i < jTableInfoVect.size(); i++) {
					RDbTableInfo tableInfo = (RDbTableInfo)jTableInfoVect.elementAt(i);
					System.out.println( tableInfo.getFullTargetTableName());
                    LookupFiltering lf = getLookupFiltering(tableInfo);
					String filter = tableInfo.getWhere_clause_MirrorToTarget();
                    String orClause = lf.getSQLStatement(
                        "*TestClient*", "D", 8888, "*iSelectFromClause*", filter, "$");
    				System.out.println( orClause );
                    orClause = lf.getSQLStatement(
                        "*TestClient*", "I", 8888, "*iSelectFromClause*", filter, null);
    				System.out.println( orClause );
				}
                break;
			default: throw new Exception("bad testCommand o");
			}
		} catch (Exception e) {
			String message = "Something is bad. " + e;
			System.out.println( message );
            DSYUtilities.traceError(CLASSNAME, "main", message);
			e.printStackTrace();
		}
		// Exits with status 0 whether or not a test failed.
		System.exit(0);
	} // End of main()
	                                                                                          		
} // End of class LookupFiltering
