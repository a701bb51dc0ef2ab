package com.ibm.db2ess.lf;

import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;

import java.sql.SQLException;

/**
 * Read-side contract for a parsed lookup filter, linking one domain table to the lookup tables its
 * filter condition references.
 */
public interface LookupFilteringParserInterface
{
  public static final String copyrightNotice =
          "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public String getCustomizedWhereClause(String iRawLookupTableName, String iChgType) throws java.sql.SQLException;

  /**
     * Return the columns that belong to iLookupTable that appear in the lookup table
     portion of the lookup filtering condition, via a Vector of String objects
     */
  public java.util.List getLColumnVect(MirrorTableInfo iLookupTable);

  /**
     * Return the filter columns that belong to the domain table that appear in the domain table
     portion of the lookup filtering condition, via a Vector of String objects
     */
  public java.util.List getDColumnVect();

  /**
     * Get all the lookup tables in this filter clause via a List of MirrorTableInfo objects
     */
  public java.util.List getLookupTableVect() throws SQLException;

  /**
   * Raw lookup table names and correlation names as written in the filter text.
   */
  public java.util.List getRawLookupTableCorrelationVect() throws  SQLException;
  public java.util.List getRawLookupTableNameVect() throws  SQLException;


  /**
     * Return the filter columns of iLookupTable that are not part of its primary key.
     *
     * @param iLookupTable - a Mirror Table
     * @return List - the non primary key column names
     */
  public java.util.List getLNonPKColumnVect(MirrorTableInfo iLookupTable);

  /**
   * Filter columns of the domain table that are not part of its primary key.
   */
  public java.util.List getDNonPKColumnVect();

  /**
   * iPolarity is D for the domain table or L for the lookup table; true only when non-key filter
   * columns exist.
   */
  public boolean needToHandleLF(MirrorTableInfo iLookupTable, char iPolarity);

}
