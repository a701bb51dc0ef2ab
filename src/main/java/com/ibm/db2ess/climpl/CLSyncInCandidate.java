/*
 * Holds one incoming row version as a candidate built from field values, column info and an op
 * code. Copies and skeletons made from it are credited to the custom-logic correspondent. Only
 * such custom-logic candidates may have their fields edited, and the op can never be changed.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLCorrespondent;

public class CLSyncInCandidate extends CLCandidateImpl
{
  public static final java.lang.String copyrightNotice =
    "Licensed " +
    "Materials - Property of Acme (c) Copyright Acme Co. 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Acme Co.";

  public CLSyncInCandidate(java.lang.Object[] iFields, CLColumnInfo[] iColInfo, int iOp, CLCorrespondent iAuthor)
  {
    super(iFields, iColInfo, iOp, iAuthor, false);
  }

  /**
   * The copy duplicates the field values but reuses the same column info and op.
   */
  CLSyncInCandidate createCopy()
  {
    java.lang.Object[] tFields = createFieldsCopy();
    return new CLSyncInCandidate(tFields, colInfo_, op_, CLCustomLogicCorrespondent.getSingleInstance());
  }

  CLSyncInCandidate createSkeleton()
  {
    java.lang.Object[] tFields = createFieldsSkeleton();
    CLSyncInCandidate c = new CLSyncInCandidate(tFields, colInfo_, op_, CLCustomLogicCorrespondent.getSingleInstance());

    // On the skeleton, each non-key column that is non-null here is flagged modified; key columns
    // (key sequence 1 or higher) and null columns stay unflagged.
    for (int i = 0; i < fields_.length; ++i)
    {
      if (colInfo_[i].getKeySeq() < 1 && !isNull(i))
        c.modified(i);
    }
    return c;
  }

  public boolean isFieldModifiable(int iIndex)
  {
    // Example: a column with key sequence 1 is editable only when op_ is 2, while a key-sequence-0
    // column is editable for any op.
    return fromCustomLogic() && (op_ == 2 || !(colInfo_[iIndex].getKeySeq() >= 1));
  }

  public boolean isOpModifiable()
  {
    return false;
  }
}
