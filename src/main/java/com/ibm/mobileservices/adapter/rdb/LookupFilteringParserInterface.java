package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbTableInfo;

import java.util.Vector;

/**
 * Read side of a parsed lookup filter. Polarity 'D' selects the domain table's columns and 'L' a
 * lookup table's. Column vectors hold unique names, in no guaranteed order.
 */
public interface LookupFilteringParserInterface 
{
	public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     "
	+ "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication "
	+ "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Maps a raw lookup table name, as written in the filter, to its where-clause term; the
	 * implementation returns null when there is none.
	 */
	public String getCustomizedWhereClause(String iRawLookupTableName) throws Exception;
	
	
	/**
	 * @return Vector of unique column names of the lookup table referenced by the filter, if any. 
	 * @param iLookupTable a lookup table 
	 */
	public Vector getLColumnVect(RDbTableInfo iLookupTable);
	
	/**
	 * @return Vector of unique domain column names referenced by the filter, if any. 
	 */
	public Vector getDColumnVect();
	
	/**
	 * @return a vector of RDbTableInfo, one per lookup table
	 * @throws Exception
	 */
	public Vector getLookupTableVect() throws Exception;
	
	/**
	 * @return a vector of LTrawCorrelation as in [ frmLT,stoCorr ]
	 * @throws Exception
	 */
	public Vector getRawLookupTableCorrelationVect() throws Exception;
	
	/**
	 * @return a vector of raw lookup table names
	 * @throws Exception
	 */
	public Vector getRawLookupTableNameVect() throws Exception;

	/**
	 * @param iLookupTable    a lookup table
	 * @return A vector of non-PK column names of the lookup table referenced by the filter.
	 */
	public Vector getLNonPKColumnVect(RDbTableInfo iLookupTable);

	/**
	 * @return A vector of non-PK domain column names referenced by the filter.
	 */
	public Vector getDNonPKColumnVect();
	
	/**
	 * @return true if the given side of the filter references any non-PK column.
	 */
	public boolean needToHandleLF(RDbTableInfo iLookupTable, char iPolarity);
	
}
