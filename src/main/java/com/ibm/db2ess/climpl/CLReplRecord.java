package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLRecord;

/**
 * Represents all the candidate rows involved in a conflict.
 *
 */
public class CLReplRecord implements CLRecord {
  /**
   * Set only after execute() returns without error, so a failed apply can be tried again.
   */
  private boolean applied_ = false;
  private boolean rejectNotify_ = false;
  private CLReplCandidate[] userCandidates_ = null;
  /**
   * Stays null until force() is given a candidate from custom logic.
   */
  private CLReplCandidate customCandidate_ = null;
  private CLReplCandidate sourceCandidate_ = null;
  private CLReplicateTableState replState_ = null;

  public static final String copyrightNotice
      = "Licensed Materials - Property of Acme Holdings (c) Copyright Acme Holdings 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings";

  /**
   * Creates a record from the replication state, the user candidates
   * and the source candidate.  iColInfo is not used.
   * iUserCandidates and iSourceCandidate may contain conflicting candidate(s).
   */
  public CLReplRecord(CLReplicateTableState iReplState, 
                      CLReplCandidate[] iUserCandidates, 
                      CLReplCandidate iSourceCandidate, 
                      CLColumnInfo[] iColInfo ) 
  {
    replState_ = iReplState;
    userCandidates_ =  iUserCandidates;
    sourceCandidate_ = iSourceCandidate;
  }
  
  /**
   * Indicates if a conflict was applied to the database.
   * @return true if the conflict has been applied and false otherwise. 
   */
  public boolean applied() {
    return applied_;
  }
  
  /**
   * Applies the record.  If the record has already been applied,
   * the method does nothing.
   * @throws CLCandidateException Thrown if the conflict cannot be applied.
   */
  public void apply() throws CLCandidateException {
    if ( applied() ) {
      return;
    }
    replState_.execute(); //may throw CLCandidateException
    applied_ = true;
  }

  /**
   * Determine if the record is actually conflicting.
   * @return true if there is more than one user candidate or the first
   * user candidate is rejected.
   */
  public boolean conflictExists() {
    // Assumes at least one user candidate. An empty array throws ArrayIndexOutOfBoundsException.
    if ( ( userCandidates_.length > 1 ) || userCandidates_[0].isRejected() ) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Creates a CLCandidate for the user to check or set the conflicting values.
   * @return A skeleton of the first user candidate.
   */
  public CLCandidate createCLCandidate() {
   return userCandidates_[0].createSkeleton();
  }

  /**
   * Creates a CLCandidate that copies the values of the input CLCandidate
   * for the user to check or set the conflicting values.
   * @param iCandidate A conflicting candidate for this record.
   * @return A CLCandidate that is a copy of the input candidate or <code>null</code> if 
   * the candidate is not a CLReplCandidate.
   */
  public CLCandidate createCLCandidate(CLCandidate iCandidate) {
    if (iCandidate instanceof CLReplCandidate)
      return ((CLReplCandidate)iCandidate).createCopy();  
    else 
      return null;
  }


  /**
   * Rejects all candidates of the record and accepts the given one: for a
   * user candidate the user candidate with the same author is accepted,
   * otherwise the given candidate becomes the accepted source or custom candidate.
   * @param iCandidate A conflicting candidate for this record.
   */
  public void force(CLCandidate iCandidate) {
    // Any other CLCandidate type is ignored and leaves all states unchanged.
    if ( iCandidate instanceof CLReplCandidate ) {
      for ( int i = 0; i < userCandidates_.length; i++ ) {
        userCandidates_[i].setRejected( true );
      }
      if ( customCandidate_ != null ) {
        customCandidate_.setRejected( true );
      }
      if ( sourceCandidate_ != null ) {
        sourceCandidate_.setRejected( true );
      }
      if ( iCandidate.fromUser()) {
        CLCorrespondent user = iCandidate.getAuthor();
        for ( int i = 0; i < userCandidates_.length; i++ ) {
          CLReplCandidate temp =  userCandidates_[i];
          // Authors are compared by reference. Only the first matching user candidate is accepted,
          // and if none matches, every candidate stays rejected.
          if ( temp.getAuthor() == user ) {
            temp.setRejected( false );
            return;
          }
        }
      }
      else if ( iCandidate.fromSource() ) {
        // The given candidate replaces the stored source or custom candidate rather than
        // re-enabling the old one.
        sourceCandidate_ = (CLReplCandidate) iCandidate;
        sourceCandidate_.setRejected( false );
      }
      else {
        customCandidate_ = (CLReplCandidate) iCandidate;
        customCandidate_.setRejected( false );
      }
    }
  }


  /**
   * @return candidate array containing only user candidates,
   *    while getCandidates() also contains the source and
   *    custom candidates.
   */
  public CLReplCandidate[] getUserCandidates()
  {
    return userCandidates_;    
  }



  /**
   * @return the CLCandidate that will be applied (the non-rejected candidate),
   * checking the source candidate, the custom candidate and then the user
   * candidates, or <code>null</code> if all are rejected.
   */
  public CLCandidate getPrevailingCandidate() {
    // Precedence is source, then custom, then user candidates in array order. After force() at
    // most one of these is not rejected.
    if ( sourceCandidate_ != null && !sourceCandidate_.isRejected() ) {
      return sourceCandidate_;
    }
    if ( customCandidate_ != null && !customCandidate_.isRejected() ) {
      return customCandidate_;
    }
    for ( int i = 0; i < userCandidates_.length; i++ ) {
      if ( !userCandidates_[i].isRejected() ) {
        return userCandidates_[i];
      }
    }
    return null;
  }
  
  /**
   * @return A CLCandidate array containing conflicting candidates in this record.
   * Note: Any custom candidate will be the last element
   */
  public CLCandidate[] getCandidates() {  
    int size = userCandidates_.length;
    if ( customCandidate_ != null ) size++;
    if ( sourceCandidate_ != null ) size++;
    CLReplCandidate[] ret = new CLReplCandidate[size];
    // Example: with 3 user candidates plus a source and a custom candidate, size is 5. The source
    // goes at index 3 and the custom candidate at index 4. Without a source candidate, the custom
    // candidate takes index 3.
    System.arraycopy( userCandidates_, 0, ret, 0, userCandidates_.length );
    if ( sourceCandidate_ != null ) {
      ret[userCandidates_.length] = sourceCandidate_;
    }
    if ( customCandidate_ != null ) {
      ret[size - 1] = customCandidate_;
    }
    return (CLCandidate[]) ret;
  }
  
  /**
   * Returns an array of column information.
   */
  public CLColumnInfo[] getColumnsInfo() {
    // Column information is taken from the first user candidate, so the array must not be empty.
    return userCandidates_[0].getColumnsInfo();
  }
  
  /**
   * @return whether the rejecter is to be notified about this record.
   */
  public boolean getRejectNotification() {
    return rejectNotify_;
  }
  /**
   * @param iRejectNotify whether the rejecter is to be notified about this record.
   */
  public void setRejectNotification(boolean iRejectNotify) {
    rejectNotify_ = iRejectNotify;
  }
  
  protected CLReplCandidate getSourceCandidate()
  {
    return sourceCandidate_; 
  }
  
  protected void setSourceCandidate(CLReplCandidate sourceCandidate)
  {
      sourceCandidate_ = sourceCandidate;
  }
}
