/*
 * Parses a lookup-filter string for a mirror (domain) table by handing it to the parent
 * FilterParser in the constructor, then exposes the parser's results as deduplicated column lists,
 * lookup table metadata and where clauses for each change type. Every getter reads fields that the
 * parent fills during filter(), so a constructed instance is always fully parsed. Column lists for
 * the domain table and for each lookup table are built once and cached. The non-primary-key lists
 * are derived from those cached lists through removePK. needToHandleLF uses the non-PK lists to
 * decide whether a link between a lookup table and the domain table needs handling.
 */
package com.ibm.db2ess.lf;

import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.exceptions.TableDoesNotExistException;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.repl.SimpleReplicationEngine;
import com.ibm.mobileservices.adapter.rdb.filterparser.FilterParser;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LookupFilteringInfo extends FilterParser implements LookupFilteringParserInterface {
  public static final String copyrightNotice =
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Tag passed to every trace and log call in this class.
   */
  private static String CLASSNAME = "LookupFilteringInfo";

  //constants
  public static final String DUMMY = "DUMMY";
  /**
   * D and L are the only polarity values needToHandleLF acts on; any other character yields false.
   */
  protected static final char D = 'D';
  protected static final char L = 'L';

  //vars

  //domain table info or domain
  protected MirrorTableInfo domainTableInfo_ = null;

  //lookup table + columns hashed by full lookup table name
  protected Map lColumnVectHash_ = null;		//cache for getLColumnVect
  /**
   * Keyed by hashKey of a lookup table and filled lazily by getLNonPKColumnVect, which derives its
   * value from lColumnVectHash_.
   */
  protected Map lNonPKColumnVectHash_ = null;

  /**
   * Null until the first getDColumnVect call; after that the same list is returned on every call.
   */
  protected List dColumnVect_ = null;				//cache for getDColumnVect
  protected List dNonPKColumnVect_ = null;

  /**
   * Written out to the error trace only when removePK receives a null column list.
   */
  protected StringBuffer traceBuffer_ = null;

  /**
   * iDomainTableInfo is dereferenced before it is stored, so it must not be null; its userid is
   * passed to the parent along with the filter string.
   */
  public LookupFilteringInfo(MirrorTableInfo iDomainTableInfo, String iFilterString) throws SQLException {
    super(iFilterString, iDomainTableInfo.getDbInfo().getUserid());

    domainTableInfo_ = iDomainTableInfo;

    lColumnVectHash_ = new Hashtable();
    lNonPKColumnVectHash_ = new Hashtable();

    traceBuffer_ = new StringBuffer();

    // Any Throwable from parsing is rethrown as an SQLException whose DSYD029W text names the
    // mirror table, its database, the original error and the filter string.
    try {
      filter(); //let the parent do the actual work
    } catch (Throwable e) {
      String mirrorTableFullName = iDomainTableInfo.getFullTargetTableName();
      String dbName = iDomainTableInfo.getDbInfo().getDatabase();
      String message = Messages.getText(Messages.DSYD029W, new Object[]{mirrorTableFullName, dbName, e, iFilterString });

      DSYUtilities.traceError(CLASSNAME, "constructor", message);
      SQLException newE = new SQLException(message);
      throw newE;
    }

  }

  /**
   * Returns the customized where clause for iRawLookupTableName that the
   * parent generated while parsing, for a delete ('D') or insert ('I') change type.
   */
  public String getCustomizedWhereClause(String iRawLookupTableName,
                                         String iChgType) throws SQLException {
    String customizedWhereClause = null;
    // Only the first character is checked, so "D" and "DELETE" both select the delete hash; an
    // empty string or null fails here. A table with no parsed clause gives null.
    switch (iChgType.charAt(0)) {
      case 'D':
        customizedWhereClause =
            (String) super.parsedCustomizedWhereClauseForDeleteHash_.
            get(iRawLookupTableName);
        break;
      case 'I':
        customizedWhereClause =
            (String) super.parsedCustomizedWhereClauseForInsertHash_.
            get(iRawLookupTableName);
        break;
      default:
        // An unknown change type is reported as an unchecked RuntimeException, not as the declared
        // SQLException.
        throw new RuntimeException("Invalid iChgType: " + iChgType +
                                   " iRawLookupTableName=" +
                                   iRawLookupTableName);
    }

    return customizedWhereClause;
  }

  /**
   * Return the filter columns that belong to a particular lookup table via a Vector of String objects
   */
  public List getLColumnVect(MirrorTableInfo iLookupTable) {
    String CMETHOD = "getLColumnVect";

    //cache the result via a key:
    String key = hashKey(iLookupTable);
    DSYUtilities.traceEntry(CLASSNAME, CMETHOD, new Object[]{key});

    // The cached Vector itself is returned, so every caller shares one instance; changing it
    // changes the cache.
    Vector lColumnVect = (Vector) lColumnVectHash_.get(key);
    if (lColumnVect == null) {
      //declare
      lColumnVect = new Vector();

      DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "cache miss");

      //get lookup table + columns hashed by full name of lookup table
      Vector parsedLColumnVect =
          ((Vector) super.parsedLColumnVectHash_.get(key));

      //fill the hashtable with the lookup table column names.
      //By using a hashtable as a temporary container, we make sure that there
      //are no duplicates.
      Hashtable tmpHash = new Hashtable();

      int i = 0;
      for (i = 0; i < parsedLColumnVect.size(); i++) {
        Object tmpKey = parsedLColumnVect.elementAt(i);
        if (!tmpHash.containsKey(tmpKey)) {
          tmpHash.put(tmpKey, DUMMY);
        }
      }

      Enumeration e = tmpHash.keys();
      while (e.hasMoreElements()) {
        String lColumn = (String) e.nextElement();
        lColumnVect.addElement(lColumn);
        DSYUtilities.traceInfo(CLASSNAME, CMETHOD,
                               "lColumnVect.addElement(" + lColumn + ")");
      }

      //store
      lColumnVectHash_.put(key, lColumnVect);
    }

    DSYUtilities.traceExit(CLASSNAME, CMETHOD, new Object[]{key});
    return (lColumnVect);
  }

  /**
   * Return the filter columns that belong to the domain table via a Vector of String objects
   */
  public List getDColumnVect() {
    String CMETHOD = "getDColumnVect";
    DSYUtilities.traceEntry(CLASSNAME, CMETHOD, null);

    if (dColumnVect_ == null) {
      DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "cache miss");

      //declare
      List localDColumnVect = new ArrayList();

      //fill the hashmap with the domain table column names.
      //By using a hashmap as a temporary container, we make sure that there
      //are no duplicates.
      HashMap tmpHash = new HashMap();

      int i = 0;
      for (i = 0; i < super.parsedDColumnVect_.size(); i++) {
        Object tmpKey = super.parsedDColumnVect_.elementAt(i);
        if (!tmpHash.containsKey(tmpKey)) {
          tmpHash.put(tmpKey, DUMMY);
        }
      }

      Iterator e = tmpHash.keySet().iterator();
      while (e.hasNext()) {
        String dColumn = (String) e.next();
        localDColumnVect.add(dColumn);
        DSYUtilities.traceInfo(CLASSNAME, CMETHOD,
                               "localDColumnVect.add(" + dColumn +
                               ")");
      }

      //store
      dColumnVect_ = localDColumnVect;
    }//endif cache miss

    DSYUtilities.traceExit(CLASSNAME, CMETHOD, null);
    return dColumnVect_;
  }

  /**
   * Get all the lookup tables in this filter clause via a Vector of MirrorTableInfo objects
   */
  public List getLookupTableVect() throws SQLException {
    String CMETHOD = "getLookupTableVect";

    DSYUtilities.traceEntry(CLASSNAME, CMETHOD, null);

    int i = 0;

    //declare
    Vector lookupTableVect = new Vector();

    // Resolves each full table name recorded by the parser to mirror metadata; the result is
    // rebuilt on every call and not cached.
    for (i = 0; i < super.parsedLookupTableVect_.size(); i++) {
      String lookupTableFullName =
          (String) super.parsedLookupTableVect_.elementAt(i);

      RDbSub subs = domainTableInfo_.getDbInfo().getSub();

      RDbTableInfo aTable = subs.getMirror().getTable(lookupTableFullName);

      // A lookup table named in the filter but absent from the mirror database stops the whole
      // call.
      if (aTable == null) {
        throw new TableDoesNotExistException(lookupTableFullName,
                                             subs.getMirror().getDatabase());
      }

      // A fresh MirrorTableInfo is produced on each call, so callers get new objects every time.
      MirrorTableInfo lookupTableInfo = aTable.cloneToMirror();

      if (lookupTableInfo != null) {
        lookupTableVect.addElement(lookupTableInfo);
        DSYUtilities.traceInfo(CLASSNAME, CMETHOD,
                               "lookupTableVect.addElement(" +
                               lookupTableFullName + ")");
      } else {
        // A failed clone is written to the trace and to the database log under DSYD032E, with the
        // subscription name and database, before it is thrown.
        String[] msgArgs = new String[]{lookupTableFullName, domainTableInfo_
            .getFullTargetTableName(), subs
            .getName()};
        String message = Messages.getText(Messages.DSYD032E,
                                          msgArgs);
        SQLException ex = new SQLException(message);
        DSYUtilities.traceError(CLASSNAME, CMETHOD, message);

        DSYDatabase.getSingleInstance().log(Messages.DSYD032E, msgArgs,
                                            null,
                                            subs.getName(),
                                            subs.getRDbInfo().getDatabase());
        throw ex;
      }
    }

    DSYUtilities.traceExit(CLASSNAME, CMETHOD, null);
    return (lookupTableVect);
  }

  /**
   * Returns the parent's parsed list directly, without copying.
   */
  public List getRawLookupTableCorrelationVect() throws SQLException {
    return super.parsedRawLookupTableCorrelationVect_;
  }

  /**
   * Returns the parent's parsed list directly, without copying.
   */
  public List getRawLookupTableNameVect() throws SQLException {
    return super.parsedRawLookupTableNameVect_;
  }

  /**
   * Built on getLColumnVect, so it has the same precondition that the parser recorded columns for
   * this table.
   */
  public List getLNonPKColumnVect(MirrorTableInfo iLookupTable) {
    String CMETHOD = "getLNonPKColumnVect";

    String key = hashKey(iLookupTable);
    DSYUtilities.traceEntry(CLASSNAME, CMETHOD, new Object[]{key});

    List value = (List) lNonPKColumnVectHash_.get(key);
    if (value == null) {
      List vect = getLColumnVect(iLookupTable);
      value = removePK(iLookupTable, vect);
      lNonPKColumnVectHash_.put(key, value);
    }
    DSYUtilities.traceExit(CLASSNAME, CMETHOD, new Object[]{key});
    return value;
  }

  /**
   * Built on getDColumnVect and cached in dNonPKColumnVect_ after the first call.
   */
  public List getDNonPKColumnVect() {
    String CMETHOD = "getDNonPKColumnVect";
    DSYUtilities.traceEntry(CLASSNAME, CMETHOD, null);

    List value = dNonPKColumnVect_;
    if (value == null) {
      List vect = getDColumnVect();
      value = removePK(domainTableInfo_, vect);
      dNonPKColumnVect_ = value;
    }
    DSYUtilities.traceExit(CLASSNAME, CMETHOD, null);
    return value;
  }

  /**
   * This utility returns whether we need to handle the key propagation link between the lookup table and the domain table.
   *
   * @param iLookupTable
   * @param iPolarity (whether we want to handle updates to the lookup table or riding on the insertion/deletion of the domain table)
   * @return boolean - whether we need to handle the link
   */
  public boolean needToHandleLF(MirrorTableInfo iLookupTable, char iPolarity) {
    String CMETHOD = "needToHandleLF";

    Object msgArgs[] = new Object[2];
    msgArgs[0] = iLookupTable.getFullTargetTableName();
    msgArgs[1] = String.valueOf(iPolarity);
    DSYUtilities.traceEntry(CLASSNAME, CMETHOD, msgArgs);

    boolean value = false;
    // Example: if every lookup filter column is part of the lookup table's primary key, the non-PK
    // list is empty and the result is false.
    switch (iPolarity) {
      case L:
        //the lookup table
        value = getLNonPKColumnVect(iLookupTable).size() > 0;
        break;
      case D:
        //the domain table
        value = getDNonPKColumnVect().size() > 0;
        break;
      // Unrecognised polarities are only traced and leave the result false.
      default:
        DSYUtilities.traceInfo(CLASSNAME, CMETHOD,
                               "should never get here!!  iPolarity" +
                               iPolarity);
        break;
    }

    DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "value = " + value);

    DSYUtilities.traceExit(CLASSNAME, CMETHOD, msgArgs);
    return value;
  }

  /**
   * The full target table name is the key format shared by the parent's parsedLColumnVectHash_ and
   * both lookup caches here; it must match for cache lookups to hit.
   */
  public static String hashKey(RDbTableInfo iTableInfo) {
    return iTableInfo.getFullTargetTableName();
  }

  /**
   * Keeps each column that resolves to a non-primary-key column of iTableInfo, in input order. An
   * exact name lookup comes first, then a case-insensitive fallback; columns that cannot be
   * resolved are dropped.
   */
  protected List removePK(MirrorTableInfo iTableInfo,
                          List iColumnVect) {
    String CMETHOD = "removePK";

    //declare
    List nonPKColumns = new ArrayList();

    // A null list is logged as an internal error and its stack is dumped, but an empty list is
    // returned instead of the exception being thrown.
    if (iColumnVect == null) {
      String message = Messages.getText(Messages.DSYG001E,
                                        new Object[]{new String("A null iColumnVect was passed to removePK.")});
      SQLException e = new SQLException(message);

      DSYUtilities.traceError(CLASSNAME, CMETHOD, traceBuffer_.toString());
      SimpleReplicationEngine.logInternalError(CLASSNAME, CMETHOD, message, null,
                                               iTableInfo.getDbInfo().
                                               getDatabase());
      dumpStack(e);
      return nonPKColumns;
    }

    int i = 0;
    for (i = 0; i < iColumnVect.size(); i++) {
      String columnName = (String) iColumnVect.get(i);
      RDbColumnInfo columnInfo = iTableInfo.getColumn(columnName);

      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "10706: The column name parsed from the mirror filter is " + columnName);
      }

      if (columnInfo == null) {
        //case insensitive search for the column

        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "10706: RDbTableInfo.getColumn(" +
                                 columnName +
                                 ") returned null.  "
                                 +
                                 "This can be caused by a mixed case " +
                                 "column name in the source.  Perform "
                                 + "case-insensive search.");
        }

        RDbColumnInfo[] allColumns = iTableInfo.getColumns();

        // Only the table's actual names are uppercased, so a parsed name matches only if it is
        // already uppercase. For example, a parsed "PRICE" matches an actual column "Price", and
        // "Price" is what gets added. The first match wins.
        for (int j = 0; j < allColumns.length; j++) {
          String upperColumnName = allColumns[j].getName().toUpperCase();
          if (upperColumnName.equals(columnName)) {
            columnInfo = allColumns[j];
            columnName = allColumns[j].getName();
            if (DSYUtilities.tracingInfo()) {
              DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "10706: The case-insensive search found " +
                                     allColumns[j].getName());
            }
            break;
          }
        }
      }

      // Columns still unresolved at this point are only traced and left out of the result.
      if (columnInfo == null) {
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, CMETHOD, "8070: RDbTableInfo.getColumn(" +
                                 columnName +
                                 ") returned null, which" +
                                 " should never happen.");
        }
      } else {
        if (!columnInfo.isPrimaryKey()) {
          nonPKColumns.add(columnName);
        }
      }
    }
    return nonPKColumns;
  }

  /**
   * Being static synchronized, dumps from all instances of this class are serialized before being
   * delegated to LookupFiltering.
   */
  public synchronized static void dumpStack(Exception e) {
    LookupFiltering.dumpStack(e);
  }

}
