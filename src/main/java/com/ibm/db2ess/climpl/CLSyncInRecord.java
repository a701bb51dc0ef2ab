/*
 * Pairs the incoming user candidate with an optional custom-logic candidate for one row and
 * decides which one prevails. Custom logic gets new candidates through createCLCandidate and
 * installs one with force, which flips the rejected flags on both. getPrevailingCandidate then
 * reads those flags. apply hands the whole record to the adapter given at construction and does
 * nothing once a call has succeeded.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLRecord;

public class CLSyncInRecord implements CLRecord
{
  //-----------------------------------------------------------------------------
  // Fields
  //-----------------------------------------------------------------------------
  private boolean                 applied_              = false;
  /**
   * Only stored and returned here; nothing in this class acts on it.
   */
  private boolean                 rejectNotify_         = false;
  private CLSyncInCandidate       userCandidate_        = null;
  /**
   * Stays null until force receives a candidate other than the user one, and conflictExists
   * reports whether it is set.
   */
  private CLSyncInCandidate       customCandidate_      = null;
  private CLSyncAdapter           clSyncAdapter_        = null;  // holds a reference to the adapter from which apply()
                                                                 // must be called.


  public static final java.lang.String copyrightNotice =
    "Licensed " +
    "Materials - Property of Acme (c) Copyright Acme Co. 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Acme Co.";

  public CLSyncInRecord(CLSyncAdapter iCLSyncAdapter, java.lang.Object[] iFields, CLColumnInfo[] iColInfo, int iOp, CLUserCorrespondent iCorrespondent)
  {
    clSyncAdapter_  = iCLSyncAdapter;
    userCandidate_  = new CLSyncInCandidate(iFields, iColInfo, iOp, iCorrespondent);
  }

  //-----------------------------------------------------------------------
  // CLRecord implementation
  //-----------------------------------------------------------------------
  public boolean applied() { return applied_; }


  public void apply() throws CLCandidateException {
    if (applied()) return;

    // If the adapter throws, applied_ stays false, so a later call tries again.
    clSyncAdapter_.apply(this);

    applied_ = true;
  }


  public boolean conflictExists()
  {
    return customCandidate_ != null;
  }

  public CLCandidate createCLCandidate()
  {
    // The result flags as modified every non-key column that is non-null in the user candidate.
    return userCandidate_.createSkeleton();
  }

  public CLCandidate createCLCandidate(CLCandidate iCandidate)
  {
    if (iCandidate instanceof CLSyncInCandidate)
    {
      return((CLSyncInCandidate)iCandidate).createCopy();
    }
    return null;
  }

  public void force(CLCandidate iCandidate)
  {
    // Candidates of any other class are ignored.
    if (iCandidate instanceof CLSyncInCandidate)
    {
      if (iCandidate == userCandidate_)
      {
        // Choosing the user candidate keeps any custom candidate but marks it rejected.
        if (customCandidate_ != null)
          customCandidate_.setRejected(true);
        userCandidate_.setRejected(false);
      }
      else
      {
        // A later call with another candidate replaces the stored one without touching the old
        // one's flags.
        customCandidate_ = (CLSyncInCandidate)iCandidate;
        customCandidate_.setRejected(false);
        userCandidate_.setRejected(true);
      }
    }
  }

  /**
   * @return shipped candidate
   */
  public CLSyncInCandidate getOriginalCandidate() {
    return userCandidate_;
  }

  public CLCandidate getPrevailingCandidate()
  {
    // Example: after force(custom) the custom candidate is returned, and after force(user) the
    // user one is; null comes back only when the user candidate is rejected and no unrejected
    // custom one exists.
    if (!userCandidate_.isRejected())
      return userCandidate_;
    else if (customCandidate_ != null && !customCandidate_.isRejected())
      return customCandidate_;
    return null;
  }

  public CLCandidate[] getCandidates()
  {
    if (customCandidate_ != null)
      return new CLCandidate[] {userCandidate_, customCandidate_};
    else
      return new CLCandidate[] {userCandidate_};
  }

  public CLColumnInfo[] getColumnsInfo()
  {
    return userCandidate_.getColumnsInfo();
  }

  public boolean getRejectNotification() { return rejectNotify_; }

  public void setRejectNotification(boolean iRejectNotify) { rejectNotify_ = iRejectNotify; }

}
