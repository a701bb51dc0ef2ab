package com.ibm.db2ess.lf;

import java.sql.SQLException;

/**
 * Read-side contract of a parsed lookup filter for index suggestions: the domain table and the
 * lookup tables of the filter, each with the columns the filter uses.
 */
public interface SimpleParserInterface
{
  public static final String copyrightNotice =
          "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Row 0 is the domain table, each later row one lookup table; a row holds the table name
   * followed by its filter column names.
   */
  public String[][] getTableColumnMatrix() throws SQLException;
}
