/*
 * Builds reusable SQL text fragments (column lists, delimiters and primary-key join or equality
 * conditions) for one mirror table from its primary-key, replicated non-key, subscribed non-key
 * and default column lists. The constructor does all the work once: it writes each fragment as a
 * template whose column references carry a "q1." (and "q2.") marker and keeps the column names in
 * arrays. The getters then put a caller's qualifier where the markers are, optionally adding the
 * "$" prefix, so one builder serves many statements. The instance is never changed after
 * construction.
 */
package com.ibm.db2ess.lf;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.List;

public class SQLSubstringBuilder {
  static public final String copyrightNotice = "Licensed Materials - Property of IBM "
                                               + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved."
                                               + "  US Government Users Restricted Rights "
                                               + "- Use, duplication or disclosure restricted by GSA ADP "
                                               + "Schedule Contract with IBM Corp.";
  /**
   * Assigned only by the public constructor, after all fragments are built; the protected
   * constructor leaves it null.
   */
  private RDbTableInfo tableInfo_;
  /**
   * True when there are no replicated non-key columns, or when there are some but no subscribed
   * ones.
   */
  private boolean primaryKeysOnly_ = false;
  /**
   * True when the replicated and subscribed non-key column counts differ.
   */
  private boolean vertPart_ = false;
  private boolean useDefaultValues_ = false;
  //replicated tables
  private int fullDCCount_ = 0;
  /**
   * Template such as "q1.C1, q1.C2" with no leading space, or "" when there are no such columns.
   */
  private String fullDCStringQ1_ = null;
  // subscribed tables
  private int syncDCCount_ = 0;
  private String[] fullDCList_ = null;
  private String[] fullDCListPrepend_ = null;
  private String[] syncDCList_ = null;
  private String[] syncDCListPrepend_ = null;
  private String syncDCStringQ1_ = null;
  private String fullDCDelimiter_ = null;
  private String syncDCDelimiter_ = null;
  // default values
  private String defaultDelimiter_ = null;
  private int defaultCount_ = 0;
  private String[] defaultList_ = null;
  private String[] defaultListPrepend_ = null;
  private String defaultStringQ1_ = null;
  // primary keys
  private int pKCount_ = 0;
  private String[] pKList_ = null;
  private String[] pKListPrepend_ = null;
  private String[] prePKListQ1_ = null;
  private String pKStringQ1_ = null;
  // misc
  private String prefix_ = null;
  /**
   * Template " (q1.$A = ?) AND (q1.$B = ?)", one placeholder per key column in key order.
   */
  private String q1PrePKEqualsQMark_ = null;
  /**
   * Template joining mirror-table key columns to prefixed q1 columns; the mirror side keeps the
   * full schema.table name.
   */
  private String mirrorPKEqualsQ1PrePK_ = null;
  private String q1PrePKEqualsQ2PrePK_ = null;

  /**
   * The constructor takes a RDbTableInfo object to get the table name and the
   * target schema name to know who owns the mirrored table.
   * 
   * @param iTableInfo
   */
  public SQLSubstringBuilder(RDbTableInfo iTableInfo) 
  {
    // Get the list of primary key columns and non primary key columns (full based
    // non pks)
    this(iTableInfo.getReplicatedPrimaryKeyColumns(), iTableInfo.getReplicatedNonPrimaryKeyColumns(),
         iTableInfo.getSubscribedColumnsNotReplicatedPrimaryKeyColumns(), iTableInfo.getDefaultColumns(),
         iTableInfo.getTargetSchema() + "." + iTableInfo.getTargetTable());
    // Set after this(...) returns, because Java needs the delegating call first.
    tableInfo_ = iTableInfo;
  }

  /**
   * The same from the column lists of a table and "schema.table" of its mirror table, for tables
   * of another metadata model, whose column names name() gives.
   */
  protected SQLSubstringBuilder(List tPKCols, List tFullDCols, List tSyncDCols, List tDefaultCols, String iTargetTable) 
  {
    prefix_ = "$";

    pKCount_ = tPKCols.size();
    fullDCCount_ = tFullDCols.size();
    syncDCCount_ = tSyncDCols.size();
    defaultCount_ = tDefaultCols.size();

    // get vert part boolean
    vertPart_ = false;
    useDefaultValues_ = false;
    // Default columns count only when the table is vertically partitioned; otherwise
    // hasDefaultValues() is false even if defaults exist.
    if (fullDCCount_ != syncDCCount_) 
    {
      vertPart_ = true;
      if (defaultCount_ != 0)
        useDefaultValues_ = true;
    }

    StringBuffer tPKBufferQ1 = new StringBuffer();
    StringBuffer tPrePKEqualQuestionBufferQ1 = new StringBuffer();
    StringBuffer tMirrorPKEqualsQ1PrePKBuffer = new StringBuffer();
    StringBuffer tQ1PrePKEqualsQ2PrePKBuffer = new StringBuffer();

    // get the names of the primary key columns
    pKList_ = new String[pKCount_];
    pKListPrepend_ = new String[pKCount_];
    prePKListQ1_ = new String[pKCount_];
    // For keys A and B and target S.T this yields " S.T.A = q1.$A AND S.T.B = q1.$B", " q1.$A =
    // q2.$A AND q1.$B = q2.$B", " (q1.$A = ?) AND (q1.$B = ?)" and " q1.A, q1.B". Every key
    // fragment starts with a space. With no keys every fragment is "".
    for (int i = 0; i < pKCount_; i++) 
    {
      String tColName = name(tPKCols.get(i), null);
      String tColNamePrepend = name(tPKCols.get(i), prefix_);
      tMirrorPKEqualsQ1PrePKBuffer
          .append(" " + iTargetTable + "."
                  + tColName + " = q1." + tColNamePrepend);
      tQ1PrePKEqualsQ2PrePKBuffer.append(" q1." + tColNamePrepend + " = q2." + tColNamePrepend);
      tPrePKEqualQuestionBufferQ1.append(" (q1." + tColNamePrepend + " = ?)");
      tPKBufferQ1.append(" q1." + tColName);
      // Separators go only between items, so the last column has no trailing AND or comma.
      if (i < pKCount_ - 1) 
      {
        tMirrorPKEqualsQ1PrePKBuffer.append(" AND");
        tQ1PrePKEqualsQ2PrePKBuffer.append(" AND");
        tPrePKEqualQuestionBufferQ1.append(" AND");
        tPKBufferQ1.append(",");
      }
      pKList_[i] = tColName;
      pKListPrepend_[i] = tColNamePrepend;
      prePKListQ1_[i] = "q1." + tColNamePrepend;
    }
    mirrorPKEqualsQ1PrePK_ = tMirrorPKEqualsQ1PrePKBuffer.toString();
    q1PrePKEqualsQ2PrePK_ = tQ1PrePKEqualsQ2PrePKBuffer.toString();
    q1PrePKEqualsQMark_ = tPrePKEqualQuestionBufferQ1.toString();
    pKStringQ1_ = tPKBufferQ1.toString();

    // get the name of the non primary key, full based delivered columns

    fullDCList_ = new String[fullDCCount_];
    syncDCListPrepend_ = new String[syncDCCount_];
    StringBuffer tDCBufferQ1 = new StringBuffer();
    StringBuffer tSyncDCBufferQ1 = new StringBuffer();
    if (fullDCCount_ != 0) 
    {
      fullDCDelimiter_ = ", ";
      for (int i = 0; i < fullDCCount_; i++) 
      {
        String tColName = name(tFullDCols.get(i), null);
        fullDCList_[i] = tColName;
        tDCBufferQ1.append("q1." + tColName);
        if (i < fullDCCount_ - 1) 
        {
          tDCBufferQ1.append(", ");
        }
      }
      // Replicated non-key columns exist but none are subscribed, so subscribed lists and
      // delimiter are empty and the table counts as key-only.
      if (syncDCCount_ == 0) 
      {
        primaryKeysOnly_ = true;
        syncDCDelimiter_ = "";
        tSyncDCBufferQ1.append("");
      } 
      else 
      {
        syncDCDelimiter_ = ", ";
        for (int i = 0; i < syncDCCount_; i++) 
        {
          String tColName = name(tSyncDCols.get(i), null);
          String tColNamePrepend = name(tSyncDCols.get(i), prefix_);
          syncDCListPrepend_[i] = tColNamePrepend;
          tSyncDCBufferQ1.append("q1." + tColName);
          if (i < syncDCCount_ - 1) 
          {
            tSyncDCBufferQ1.append(", ");
          }
        }
      }
    } 
    else 
    {
      // With no replicated non-key columns, both delimiters are "" so callers can join lists
      // without a dangling comma.
      primaryKeysOnly_ = true;
      fullDCDelimiter_ = "";
      syncDCDelimiter_ = "";
      tDCBufferQ1.append("");
      tSyncDCBufferQ1.append("");
    }
    fullDCStringQ1_ = tDCBufferQ1.toString();
    syncDCStringQ1_ = tSyncDCBufferQ1.toString();

    defaultList_ = new String[defaultCount_];
    defaultListPrepend_ = new String[defaultCount_];

    tDCBufferQ1 = new StringBuffer();
    // Same scheme for default columns: delimiter ", " and a q1 template when present, else "" for
    // both.
    if (defaultCount_ != 0) 
    {
      defaultDelimiter_ = ", ";
      for (int i = 0; i < defaultCount_; i++) 
      {
        String tColName = name(tDefaultCols.get(i), null);
        String tColNamePrepend = name(tDefaultCols.get(i), prefix_);
        defaultList_[i] = tColName;
        defaultListPrepend_[i] = tColNamePrepend;
        tDCBufferQ1.append("q1." + tColName);
        if (i < defaultCount_ - 1) 
        {
          tDCBufferQ1.append(", ");
        }
      }
    } 
    else 
    {
      defaultDelimiter_ = "";
      tDCBufferQ1.append("");
    }
    defaultStringQ1_ = tDCBufferQ1.toString();
  }

  /** The column's name, with the prefix inside any quotes, as RDbColumnInfo.getName(prefix) gives it. */
  protected String name(Object iColumn, String iPrefix)
  {
    return ((RDbColumnInfo) iColumn).getName(iPrefix);
  }

  public String getDefaultColDelimiter() 
  {
    return defaultDelimiter_;
  }
  public String[] getDefaultColArrayPrepend() 
  {
    return defaultListPrepend_;
  }
  public int getDefaultColCount() 
  {
    // Equals the default column count given at construction, since the array was sized from it.
    return defaultListPrepend_.length;
  }
  public String getDefaultColList() 
  {
    return getDefaultColList("", false);
  }
  public String getDefaultColList(String iQual) 
  {
    return getDefaultColList(iQual, false);
  }
  public String getDefaultColList(String iQual, boolean iPre) 
  {
    // A qualifier "t" becomes "t."; "t." is kept; "" stays empty so the names come out bare. The
    // prefix, when asked for, is placed after the qualifier, giving "t.$C".
    if (iQual.length() != 0 && !iQual.endsWith("."))
    {
      iQual = iQual + ".";
    }
    String tPre = null;
    if (iPre) 
    {
      tPre = prefix_;
    } 
    else 
    {
      tPre = "";
    }
    // The q1. markers in the template are replaced by qualifier plus prefix, e.g. "q1.C1, q1.C2"
    // with ("t", true) gives "t.$C1, t.$C2".
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(defaultStringQ1_,
        "q1.",
        iQual + tPre,
        false);
  }
  public String getDefaultColListPrepend() 
  {
    return getDefaultColList("", true);
  }
  public String getDefaultColListPrepend(String iQual) 
  {
    return getDefaultColList(iQual, true);
  }
  public String getMirrorPKEqualityTest(String iQual) 
  {
    if (iQual.length() != 0 && !iQual.endsWith(".")) 
    {
      iQual = iQual + ".";
    }
    // Only the q1 side is requalified; with "" the result is like " S.T.A = $A", comparing mirror
    // columns to bare prefixed names.
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(mirrorPKEqualsQ1PrePK_,
        "q1.",
        iQual,
        false);
  }
  public String[] getPKColArray() 
  {
    return pKList_;
  }
  public String[] getPKColArrayPrepend() 
  {
    return pKListPrepend_;
  }
  public int getPKColCount() 
  {
    return pKListPrepend_.length;
  }
  public String getPKColList() 
  {
    return getPKColList("", false);
  }
  public String getPKColList(String iQual) 
  {
    return getPKColList(iQual, false);
  }
  public String getPKColList(String iQual, boolean iPre) 
  {

    if (iQual.length() != 0 && !iQual.endsWith(".")) 
    {
      iQual = iQual + ".";
    }
    String tPre = null;
    if (iPre) 
    {
      tPre = prefix_;
    } 
    else 
    {
      tPre = "";
    }
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(pKStringQ1_,
        "q1.",
        iQual + tPre,
        false);
  }
  public String getPKColListPrepend() 
  {
    return getPKColList("", true);
  }
  public String getPKColListPrepend(String iQual) 
  {
    return getPKColList(iQual, true);
  }
  public String getPKEqualityTest(String iQual) 
  {
    if (iQual.length() != 0 && !iQual.endsWith(".")) 
    {
      iQual = iQual + ".";
    }
    // Gives one "= ?" test per key, e.g. " (t.$A = ?)" for qualifier "t", so the caller binds key
    // values in key-column order.
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(q1PrePKEqualsQMark_,
        "q1.",
        iQual,
        false);
  }
  public String getPKEqualityTest(String iQual1, String iQual2) 
  {
    if (iQual1.length() != 0 && !iQual1.endsWith(".")) 
    {
      iQual1 = iQual1 + ".";
    }
    if (iQual2.length() != 0 && !iQual2.endsWith(".")) 
    {
      iQual2 = iQual2 + ".";
    }
    // Replaces q1. first, then q2., on the result: " q1.$A = q2.$A" with ("a", "b") becomes " a.$A
    // = b.$A".
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(com.ibm.mobileservices.admin.common.DSYUtilities.replace(q1PrePKEqualsQ2PrePK_,
        "q1.",
        iQual1,
        false), "q2.", iQual2, false);
  }
  public String getReplicatedNonPKColDelimiter() 
  {
    return fullDCDelimiter_;
  }
  public String[] getReplicatedNonPKColArray() 
  {
    return fullDCList_;
  }
  public int getReplicatedNonPKColCount() 
  {
    // Equals the replicated non-key column count.
    return fullDCList_.length;
  }
  public String getReplicatedNonPKColList() 
  {
    return getReplicatedNonPKColList("", false);
  }
  public String getReplicatedNonPKColList(String iQual) 
  {
    return getReplicatedNonPKColList(iQual, false);
  }
  public String getReplicatedNonPKColList(String iQual, boolean iPre) 
  {
    if (iQual.length() != 0 && !iQual.endsWith(".")) 
    {
      iQual = iQual + ".";
    }

    String tPre = null;
    if (iPre) 
    {
      tPre = prefix_;
    } 
    else 
    {
      tPre = "";
    }
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(fullDCStringQ1_,
        "q1.",
        iQual + tPre,
        false);
  }
  public String getReplicatedNonPKColListPrepend() 
  {
    return getReplicatedNonPKColList("", true);
  }
  public String getReplicatedNonPKColListPrepend(String iQual) 
  {
    return getReplicatedNonPKColList(iQual, true);
  }
  public String[] getSubscribedNonPKColArrayPrepend() 
  {
    return syncDCListPrepend_;
  }
  public int getSubscribedNonPKColCount() 
  {
    // Equals the subscribed non-key column count; the array is sized from it even when it holds no
    // names.
    return syncDCListPrepend_.length;
  }
  public String getSubscribedNonPKColDelimiter() 
  {
    return syncDCDelimiter_;
  }
  public String getSubscribedNonPKColList() 
  {
    return getSubscribedNonPKColList("", false);
  }
  public String getSubscribedNonPKColList(String iQual) 
  {
    return getSubscribedNonPKColList(iQual, false);
  }
  public String getSubscribedNonPKColList(String iQual, boolean iPre) 
  {
    if (iQual.length() != 0 && !iQual.endsWith(".")) 
    {
      iQual = iQual + ".";
    }
    String tPre = null;
    if (iPre) 
    {
      tPre = prefix_;
    } 
    else 
    {
      tPre = "";
    }
    // Yields "" when there are no subscribed non-key columns, matching the "" delimiter.
    return com.ibm.mobileservices.admin.common.DSYUtilities.replace(syncDCStringQ1_,
        "q1.",
        iQual + tPre,
        false);
  }
  public String getSubscribedNonPKColListPrepend() 
  {
    return getSubscribedNonPKColList("", true);
  }
  public String getSubscribedNonPKColListPrepend(String iQual) 
  {
    return getSubscribedNonPKColList(iQual, true);
  }
  public boolean hasDefaultValues() 
  {
    return useDefaultValues_;
  }
  public boolean isPrimaryKeyOnly() 
  {
    return primaryKeysOnly_;
  }
  public boolean isVerticallyPartitioned() 
  {
    return vertPart_;
  }
}
