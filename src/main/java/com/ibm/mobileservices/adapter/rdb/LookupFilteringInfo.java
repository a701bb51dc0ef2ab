/*
 * Parses a lookup-filtering filter string for one domain table through the FilterParser
 * superclass, whose filter() runs in the constructor. The result is exposed as column lists for
 * the domain ('D') and lookup ('L') sides, resolved lookup table infos, raw names, correlations,
 * and customized where-clause terms per lookup table. Derived lists are built lazily from the
 * inherited parsed* fields and then cached. Column vectors have duplicates removed. The non-PK
 * vectors are built on top of the deduplicated ones, with primary-key columns filtered out.
 * Lookup-side caches are keyed by a table's full target name, and needToHandleLF uses the non-PK
 * lists to decide whether a side needs handling.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.rdb.filterparser.FilterParser;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LookupFilteringInfo 
 extends FilterParser
  implements LookupFilteringParserInterface
{
public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     "
	+ "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication "
	+ "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static String dsyClassName_ = "LookupFilteringInfo";
	/**
	 * Placeholder value stored in the deduplication hashtables, where only the keys matter.
	 */
	public static final String DUMMY = "DUMMY";

	/**
	 * Polarity codes that needToHandleLF switches on.
	 */
	protected static final char D = 'D';
	protected static final char L = 'L';
	
	protected RDbTableInfo domainTableInfo_= null;
	/**
	 * Both tables are keyed by hashKey. One caches the deduplicated lookup columns, the other
	 * their non-PK subset.
	 */
	protected Hashtable lColumnVectHash_   = null;
	protected Hashtable lNonPKColumnVectHash_ = null;
	/**
	 * Domain-side caches stay null until the first call to their getter.
	 */
	protected Vector dColumnVect_          = null;
	protected Vector dNonPKColumnVect_     = null;
	/**
	 * Its contents are traced as the error text when removePK receives a null vector.
	 */
	protected StringBuffer traceBuffer_    = null;
	
	public LookupFilteringInfo(RDbTableInfo iDomainTableInfo, String iFilterString) 
																throws Exception
	{
		// The superclass gets the filter string and the userid of the domain table's database
		// before any field of this class is set.
		super(iFilterString, iDomainTableInfo.getDbInfo().getUserid());
		domainTableInfo_ = iDomainTableInfo;
		lColumnVectHash_ = new Hashtable();
		lNonPKColumnVectHash_ = new Hashtable();
		traceBuffer_ = new StringBuffer();
		
		try 
		{
			// Any Throwable from parsing, including Errors, becomes a plain Exception. Its
			// DSYD029W message is built from the target table, the database name, the cause and
			// the filter text.
			filter();
		} 
		catch (Throwable e)
		{
			Object[] msgArgs = {iDomainTableInfo.getFullTargetTableName(),
						   		iDomainTableInfo.getDbInfo().getName(),
						   		e,
						   		iFilterString};
			String message = Messages.getText(Messages.DSYD029W, msgArgs);
			DSYUtilities.traceError(getClass().getName(), "constructor", message);
			
			Exception newE = new Exception(message);
			throw newE;
		}
   }

	/**
	 * @param iRawLookupTableName   lt 
	 * @return  matching where-clause term to iRawLookupTableName 
	 * @throws Exception 
	 */
	public String getCustomizedWhereClause(String iRawLookupTableName) 
									  throws Exception
	{
		// Returns null when the raw name has no entry.
		return (String) parsedCustomizedWhereClauseForInsertHash_.get(iRawLookupTableName);
	}
		
	
	/**
	 * The first call for a table deduplicates the parsed column names and caches the result. The
	 * result follows Hashtable key order, not the order in the filter. For example, parsed [A, B,
	 * A] yields A and B in hash order.
	 */
	public Vector getLColumnVect(RDbTableInfo iLookupTable) 
	{
		String key = hashKey(iLookupTable);
		
		DSYUtilities.traceEntry(getClass().getName(), "getLColumnVect", new Object[] {key});
		
		Vector lColumnVect = (Vector) lColumnVectHash_.get(key);
		
		if (lColumnVect == null)
		{	
			lColumnVect = new Vector();
			
			DSYUtilities.traceInfo(getClass().getName(), "getLColumnVect", "cache miss");
			
			Vector parsedLColumnVect = (Vector) parsedLColumnVectHash_.get(key);
			
			// Remove duplicate column names
			
			Hashtable tmpHash = new Hashtable();
			int i = 0;
			
			for (i=0; i < parsedLColumnVect.size(); i++)
			{
				Object tmpKey = parsedLColumnVect.elementAt(i);
				if (! tmpHash.containsKey(tmpKey)) 
				{
					tmpHash.put(tmpKey, DUMMY);
				}
			}
			
			Enumeration e = tmpHash.keys();
			while (e.hasMoreElements())
			{
				String lColumn = (String) e.nextElement();
				lColumnVect.addElement(lColumn);
				DSYUtilities.traceInfo(getClass().getName(), 
						"getLColumnVect", 
						"lColumnVect.addElement(" + lColumn + ")");
			}
			
			// Callers receive the cached Vector itself, so later calls return the same object.
			lColumnVectHash_.put(key, lColumnVect);
				
		}
				
		DSYUtilities.traceExit(getClass().getName(), "getLColumnVect", new Object[] {key});
		return lColumnVect;
	}

	/**
	 * Returns the unique domain column names referenced by the filter,
	 * computed once and cached.
	 */		
	public Vector getDColumnVect()
	{
		// Same approach as getLColumnVect, but built from parsedDColumnVect_ and cached in a field
		// instead of a hashtable.
		DSYUtilities.traceEntry(getClass().getName(), "getDColumnVect", null);
		
		if (dColumnVect_ == null)
		{
			DSYUtilities.traceInfo(getClass().getName(), "getDColumnVect", "cache miss");
			
			dColumnVect_ = new Vector();
			
			Hashtable tmpHash = new Hashtable();
			int i = 0;
			
			for (i=0; i < parsedDColumnVect_.size(); i++)
			{
				Object tmpKey = parsedDColumnVect_.elementAt(i);
				if (! tmpHash.containsKey(tmpKey)) 
				{
					tmpHash.put(tmpKey, DUMMY);
				}
			}
			
			Enumeration e = tmpHash.keys();
			while (e.hasMoreElements())
			{
				String dColumn = (String) e.nextElement();
				dColumnVect_.addElement(dColumn);
				DSYUtilities.traceInfo(getClass().getName(), 
						"getDColumnVect", 
						"dColumnVect_.addElement(" + dColumn + ")");
			}
			
		}
				
		DSYUtilities.traceExit(getClass().getName(), "getDColumnVect", null);
		return dColumnVect_;
	}

	/**
	 * @return a vector of RDbTableInfo, one per parsed lookup table
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Vector getLookupTableVect() throws Exception 
	{
		String method = "getLookupTableVect";
		DSYUtilities.traceEntry(getClass().getName(), method, null);
		
		int i = 0;
		Vector lookupTableVect = new Vector();
		
		// Each name is resolved in the database of the domain table's subscription. One missing
		// table logs and throws DSYD032E, so no partial list is returned.
		for (i=0; i < parsedLookupTableVect_.size(); i++)
		{
			String lookupTableFullName = (String) parsedLookupTableVect_.elementAt(i);
			
			DSYDatabase db = DSYDatabase.getSingleInstance();
			Subscription subs = domainTableInfo_.getDbInfo().getSubscription();
			
			// The RDbInfo is looked up again by this name, and its getTable resolves the full
			// lookup-table name.
			String dbName = db.getRDbInfo(subs).getName();
			DSYUtilities.traceInfo(getClass().getName(), method, "db.getRDbInfo(subs).getName() returned " + dbName);
			
			// look for the lookup table in the subscription's database
			RDbTableInfo lookupTableInfo = 
				db.getRDbInfo(dbName).getTable(lookupTableFullName);
			
			if (lookupTableInfo == null)
			{				
				String[] msgArgs = {lookupTableFullName, 
									domainTableInfo_.getFullTargetTableName(),
									subs.getName()};
				String message = Messages.getText(Messages.DSYD032E, msgArgs);
				Exception ex = new Exception(message);
				DSYUtilities.traceError(getClass().getName(), method, message);

				DSYDatabase.getSingleInstance().log(Messages.DSYD032E, msgArgs, null, subs.getName(), dbName);
				throw ex;
			}
			
			lookupTableVect.addElement(lookupTableInfo);
		
			DSYUtilities.traceInfo(getClass().getName(), 
						method, 
						"lookupTableVect.addElement(" + lookupTableFullName + ")");

		}
		
		DSYUtilities.traceExit(getClass().getName(), method, null);
		return lookupTableVect;
	}
	
	/**
	 * @return a vector of LTrawCorrelation as in [ frmLT,stoCorr ]
	 * @throws Exception
	 */
	public Vector getRawLookupTableCorrelationVect() throws Exception 
	{
		// Returns the inherited vector directly, not a copy.
		return parsedRawLookupTableCorrelationVect_;
	}
	
	/**
	 * @return a vector of raw lookup table names
	 * @throws Exception
	 */
	public Vector getRawLookupTableNameVect() throws Exception 
	{
		// Returns the inherited vector directly, not a copy.
		return parsedRawLookupTableNameVect_;
	}
	
	/**
	 * Built from getLColumnVect on first use. removePK returns a new Vector, so the deduplicated
	 * cache is not modified.
	 */
	public Vector getLNonPKColumnVect(RDbTableInfo iLookupTable)
	{
		String key = hashKey(iLookupTable);
		DSYUtilities.traceEntry(getClass().getName(), "getLNonPKColumnVect", new Object[] {key});

		Vector value = (Vector) lNonPKColumnVectHash_.get(key);
		
		if (value == null)
		{	value = getLColumnVect(iLookupTable);
		    value = removePK(iLookupTable, value);
		    lNonPKColumnVectHash_.put(key, value);
		}
		DSYUtilities.traceExit(getClass().getName(), "getLNonPKColumnVect", new Object[] {key});
		return value;
	}

	/**
	 * Same approach for the domain table, derived from getDColumnVect and cached in
	 * dNonPKColumnVect_.
	 */
	public Vector getDNonPKColumnVect()
	{
		DSYUtilities.traceEntry(getClass().getName(), "getDNonPKColumnVect", null);

		Vector value = dNonPKColumnVect_;
		
		if (value == null)
		{
			value = getDColumnVect();
			value = removePK(domainTableInfo_, value);
			dNonPKColumnVect_ = value;
		}
		DSYUtilities.traceExit(getClass().getName(), "getDNonPKColumnVect", null);
		return value;
	}

	/* Tells whether the domain ('D') or the lookup ('L') side of the filter
	 * references any non-primary-key column.
	 */
	
	public boolean needToHandleLF(RDbTableInfo iLookupTable, char iPolarity)
	{
		// iLookupTable must be non-null even for 'D', because its name is read here for tracing.
		Object[] msgArgs = {iLookupTable.getFullTargetTableName(), String.valueOf(iPolarity)};
		
		DSYUtilities.traceEntry(getClass().getName(), "needToHandleLF", msgArgs);

		boolean value = false;
		
		switch (iPolarity)
		{	
		case D:
			value = (getDNonPKColumnVect().size() > 0);
			break;
		case L:
			value = (getLNonPKColumnVect(iLookupTable).size() > 0);
			break;
		// Any polarity other than 'D' or 'L' leaves the result false.
		default:
			DSYUtilities.traceInfo(getClass().getName(), "needToHandleLF", "should never get here!!  iPolarity" + iPolarity);
		}
		
		DSYUtilities.traceInfo(getClass().getName(), "needToHandleLF", "value = " + value);
		DSYUtilities.traceExit(getClass().getName(), "needToHandleLF", msgArgs);
		return value;
	}
	
	/**
	 * Keeps the input order. Names the table does not know are skipped after tracing. Example:
	 * [ID, NAME] with ID as the key gives [NAME]. A null vector logs an internal error, dumps a
	 * stack trace and returns an empty vector.
	 */
	protected Vector removePK(RDbTableInfo iTableInfo, Vector iColumnVect) 
	{
		Vector nonPKColumns = new Vector();
		
		if (iColumnVect == null)
		{ 
			String message = Messages.getText(Messages.DSYG001E,
					new Object[]{new String("A null iColumnVect was passed to removePK.")});
								 
	            Exception e = new Exception(message);
	            DSYUtilities.traceError(getClass().getName(), "removePK", 
										traceBuffer_.toString());
	            SimpleReplicationEngine.logInternalError(dsyClassName_, "removePK", 
	                                                      message, null, iTableInfo.getDbInfo().getName());
	            
	            dumpStack(e);
	            return nonPKColumns;
		}
		
	    // for each column, test if actually part of the key		
		
		int i = 0;
		for (i=0; i < iColumnVect.size(); i++)
		{
			String columnName = (String) iColumnVect.elementAt(i);
			RDbColumnInfo columnInfo = iTableInfo.getColumn(columnName);
			
			if (columnInfo == null)
			{
				if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(getClass().getName(), "removePK", 
					"8070: " + 
					"RDbTableInfo.getColumn(" + columnName + 
					") returned null, which" + 
					" should never happen.");
				
			    continue;
			}
			
			if (! columnInfo.isPrimaryKey())
			{	
				nonPKColumns.addElement(columnName);
			}
		}		
		return nonPKColumns;
	}

	
    /**
     * Synchronized on the class, so dumps made through this method run one at a time.
     */
    public static synchronized void dumpStack(Exception e)
    {
    	LookupFiltering.dumpStack(e);
    }

    /**
     * Two table infos with the same full target name share the same cache entries.
     */
    public static String hashKey(RDbTableInfo iTableInfo)
    {
    	return iTableInfo.getFullTargetTableName();
    }
}
