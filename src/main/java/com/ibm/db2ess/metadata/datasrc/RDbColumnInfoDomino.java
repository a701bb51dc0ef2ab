package com.ibm.db2ess.metadata.datasrc;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * These are column info objects for Domino databases.
 */


public class RDbColumnInfoDomino extends RDbColumnInfo
{

    private static final String CLASSNAME = "RDbColumnInfoDomino";

	/**
	 * Constructor - nothing is required
	 */
	public RDbColumnInfoDomino () { }


	/**
	 * Loads the specific meta data from a Domino database.  This assumes that the result set
	 * is loaded with the fields returned from the meta data query.
	 */
	public void constructFromMetaData (ResultSet result)
		throws SQLException
    {
		// Values are read by fixed position, so the result set must have the column layout of the
		// meta data query. Every column is marked as part of the key.
		init( StrUtil.trim(result.getString(4)),            // column name
				result.getShort(5),                         // type like metamodel.columnType.DOUBLE
              StrUtil.trim(result.getString(6)),            // type name like float
              result.getInt(7),                             // size like 15 for a float
              result.getInt(9),                             // number of digits
              /* no default value */ null,                  // DEFAULT value can not be retrieved
              result.getInt(16),                            // char octet length
              /* whether this column part of primary key */ true);   // Assume it is part of key, since Notes has no such notion
        
		// The trace text, which calls toString on this column, is built only when info tracing is
		// on.
		if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "constructFromMetaData", "initialized column " + this);
         }

    } // constructFromMetaData


	/**
	 * Determines if the current column is a primary key column.
	 */
	public boolean isPrimaryKey()
    {
        // Notes has no primary key notion;
        // assume that column is in primary key if it is in the target key
		return isTargetKey();
	}

    /**
     * Determines if the current column is a nullable column.
     */
    public boolean isNullable()
    {
        // Primary key columns are never nullable
        if (isPrimaryKey())
        {
            // Because isPrimaryKey follows isTargetKey, a column's nullability changes with its
            // membership in the target key.
            return false;
        }
        else
        {
            return super.isNullable();
        }
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use,"
            + " duplication or disclosure restricted by GSA ADP Schedule Contract"
            + " with IBM Corp.";
}
