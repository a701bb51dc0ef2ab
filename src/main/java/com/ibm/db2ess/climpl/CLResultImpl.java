package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLResult;

/**
 * CLResultImpl is an implementation of the CLResult interface.
 * 
 * @see com.ibm.db2ess.cl.CLPolicy
 */
public class CLResultImpl implements CLResult {
	
	/**
	 * Once setRecovery() is called this stays true; nothing resets it.
	 */
	private boolean inRecovery_ = false;
	/**
	 * Counts default to 0 and the exceptions to null until they are set.
	 */
	private int deleted_;
	private int inserted_;
	private int rejected_;
	private int updated_;

	private CLException fatalException_ = null;
	private CLCandidateException[] candidateExceptions_ = null;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Returns an exception that kept the table sync or apply from continuing.
	 */
	public CLException getFatalException() {
		return fatalException_;
	}	
	
	/**
	 * Returns the number of deleted rows with corresponding apply actions.
	 */		
	public int getUserDeleteCount() {
		return deleted_;
	}

	
	/**
	 * Returns the number of inserted rows with corresponding apply actions.
	 */		
	public int getUserInsertCount() {
		return inserted_;
	}

		
	/**
	 * Returns the number of row differences for which no apply actions will be performed.
	 */		
	public int getUserRejectCount() {
		return rejected_;
	}
	
	
	/**
	 * Returns the number of updated rows with corresponding apply actions.
	 */		
	public int getUserUpdateCount() {
		return updated_;
	}	
	
	
	/**
	 * Returns a list of non-fatal exceptions encountered during the sync or apply.
	 */		
	public CLCandidateException[] getExceptions() {
		return candidateExceptions_;
	}
	
	
	/////////////////////////////////
	// implementation-only methods
	
	public void setExceptions(CLCandidateException[] iExceptions) {
		// Stores the given array reference as is; no copy is made.
		candidateExceptions_ = iExceptions;
	}


	public void setFatalException(CLException iExc) {
		fatalException_ = iExc;
	}
	
	
	public void setUserDeleteCount(int iCnt) {
		deleted_ = iCnt;
	}
	
	/**
	 * Sets the number of inserted rows with corresponding apply actions.
	 * @param iCnt int.
	 */		
	public void setUserInsertCount(int iCnt) {
		inserted_ = iCnt;
	}

		
	/**
	 * Sets the number of row differences for which no apply actions will be performed.
	 * @param iCnt int.
	 */		
	public void setUserRejectCount(int iCnt) {
		rejected_ = iCnt;
	}
	
	/**
	 * Sets the number of updated rows with corresponding apply actions.
	 * @param iCnt int.
	 */
	public void setUserUpdateCount(int iCnt) {
		updated_ = iCnt;
	}

	
	/**
	 * Is the policy being executed from within a crash recovery?
	 */
	public boolean isRecovery() {
		return inRecovery_;
	}
	
	/**
	 * Notifies that we are inside a recovery.
	 */
	public void setRecovery() {
		inRecovery_ = true;
	}

}
