/*
 * Getter-only interface handed to the After policies' execute methods. It reports counts of user
 * deletes, inserts, rejects and updates, the CLCandidateExceptions gathered, any fatal
 * CLException, and whether the run is a recovery.
 */
package com.ibm.db2ess.cl;

public interface CLResult {

	static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public abstract CLException getFatalException();

    public abstract int getUserDeleteCount();

    public abstract int getUserInsertCount();

    public abstract int getUserRejectCount();

    public abstract int getUserUpdateCount();

    public abstract CLCandidateException[] getExceptions();

    public abstract boolean isRecovery();

}
