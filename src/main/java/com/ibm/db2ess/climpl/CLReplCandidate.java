package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLCorrespondent;

/**
 * Represents a candidate row involved in a conflict.
 *
 */
public class CLReplCandidate extends CLCandidateImpl {
  public static final String copyrightNotice
      = "Licensed Materials - Property of Acme Holdings (c) Copyright Acme Holdings 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings";

  public CLReplCandidate(Object[] iFields,
                         CLColumnInfo[] iColInfo,
                         int iOp,
                         CLCorrespondent iAuthor,
                         boolean rowExists ) {
    super(iFields, iColInfo, iOp, iAuthor, rowExists );
  }

  //Returns a copy of this candidate authored by custom logic.
  CLReplCandidate createCopy() {
    Object[] tFields = createFieldsCopy();
    return new CLReplCandidate( tFields, colInfo_, op_,
      CLCustomLogicCorrespondent.getSingleInstance(), false );
  }
  
  //Returns a skeleton authored by custom logic in which all columns that
  //are neither keys nor null in the original candidate are marked modified.
  //It is used in CLReplRecord.createCLCandidate().
  CLReplCandidate createSkeleton() {
    Object[] tFields = createFieldsSkeleton();
    // An operation of -1 marks the skeleton's operation as not yet set.
    CLReplCandidate c = new CLReplCandidate( tFields, colInfo_, -1,
      CLCustomLogicCorrespondent.getSingleInstance(), false );
    for ( int i = 0; i < fields_.length; i++ ) {
      // A key sequence below 1 means the column is not a key. Key columns and null columns are
      // left unmarked.
      if ( (colInfo_[i].getKeySeq() < 1) && !isNull(i) ) {
        c.modified( i );
      }
    }
    return c;
  }
  
  public boolean isFieldModifiable(int iIndex) {
    // Only custom-logic candidates can be changed, and never in their key columns.
    return( fromCustomLogic() && colInfo_[iIndex].getKeySeq() < 1 );
  }

  public boolean isOpModifiable() {
    return( fromCustomLogic() );
  }

}
