/*
 * Lists the tables and columns a lookup filter refers to. It combines the domain table with its
 * columns and each distinct lookup table with its columns, as held by the inherited
 * LookupFilteringInfo state. The result is a matrix with one row per table: the table name comes
 * first, then its column names, and the domain table's row is first. A small main method parses a
 * filter for one mirror table from the command line and prints this matrix.
 */
package com.ibm.db2ess.lf;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SimpleParserInfo extends LookupFilteringInfo implements SimpleParserInterface 
{
  static public final String copyrightNotice = 
      "Licensed Materials - Property of IBM " + 
      "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved." + 
      "  US Government Users Restricted Rights " + 
      "- Use, duplication or disclosure restricted by GSA ADP " + 
      "Schedule Contract with IBM Corp.";

  /**
   * Class name passed to the entry and exit trace calls.
   */
  static final String CLASSNAME = "SimpleParserInfo";

  /** Creates a parser info for the given mirror table and filter string. */

  static public SimpleParserInterface getInstance
  (
    MirrorTableInfo iMirrorTableInfo,
    String          iFilterString
  )
  throws SQLException
  {
    return new SimpleParserInfo(iMirrorTableInfo, iFilterString);
  }

  private SimpleParserInfo(MirrorTableInfo iMirrorTableInfo, String iFilterString) 
  throws SQLException
  {
    super(iMirrorTableInfo, iFilterString);
  }

  /** SimpleParserInterface. */
  
  public String[][] getTableColumnMatrix() 
  throws SQLException 
  {
    if(DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "getTableColumnMatrix", null);

    List lookupTableList = super.getLookupTableVect();
    // Removes duplicate lookup tables by their equals and hashCode; the set loses the original
    // list order, so lookup rows after the first can come in any order.
    lookupTableList = stripDup(lookupTableList);

    // Holds the domain table followed by the distinct lookup tables; capacity is sized to fit
    // both.
    List tableList = new ArrayList(1 + lookupTableList.size());
    tableList.add(super.domainTableInfo_);
    tableList.addAll(lookupTableList);
    String[][] matrix = new String[tableList.size()][];

    for(int i = 0; i < matrix.length; i++)
    {
      List columnList = null;
      MirrorTableInfo tableInfo = (MirrorTableInfo)tableList.get(i);

      // Row 0 is the domain table and takes the domain column list; every later row asks for the
      // column list of that lookup table.
      if(i == 0)
         columnList = super.getDColumnVect();
      else
         columnList = super.getLColumnVect(tableInfo);
     
      // Column 0 holds the table name, so the row is one longer than the column list and column j
      // maps to list index j - 1.
      matrix[i] = new String[1 + columnList.size()];
      matrix[i][0] = tableInfo.getName();
      for(int j = 1; j < matrix[i].length; j++)
      {
        matrix[i][j] = (String)columnList.get(j - 1);
      }
    }

    if(DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "getTableColumnMatrix", null);
    return matrix;
  }

  private static List stripDup(List iList)
  {
    HashSet set = new HashSet(iList.size());

    for(Iterator it = iList.iterator(); it.hasNext(); ) set.add(it.next());

    return new ArrayList(set);
  }

  /** For command-line testing. */
  
  public static void main(String[] args) 
  {
    if(DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "main", null);

    // Expects three arguments: the mirror database name, the table name (both upper-cased) and the
    // filter text; fewer raises ArrayIndexOutOfBoundsException.
    String           mirrorDb    = args[0].toUpperCase(),
                     mirrorTable = args[1].toUpperCase(),
                     whereClause = args[2];
    Mirror           mirror;
    MirrorTableInfo  mti;
    SimpleParserInterface spi;

    try
    {
      MetaData.updateCacheIfNotUptoDate();

      mirror = MetaData.getMirrorByName("jdbc:db2:" + mirrorDb);
      // Looks the table up under the mirror's user id, upper-cased, as its schema.
      mti    = mirror.getTable(mirror.getUserid().toUpperCase(),
                               mirrorTable).cloneToMirror();

      spi = SimpleParserInfo.getInstance(mti, whereClause);
      
      String[][] m = spi.getTableColumnMatrix();
      // Prints one table per line, name first, each value followed by a tab.
      for(int i = 0; i < m.length; i++)
      {
        for(int j = 0; j < m[i].length; j++)
          System.out.print(m[i][j] + '\t');
        System.out.println();
      }
    }
    catch (SQLException se) 
    {
      System.out.println(se.toString());
      se.printStackTrace();
    }

    if(DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "main", null);
    // Exits with status 0 even when an SQLException was caught and printed.
    System.exit(0);
  }

}
