/*
 * Interface to a record that holds a set of CLCandidate objects. getCandidates lists them,
 * conflictExists and getPrevailingCandidate report on them, and force names a chosen candidate.
 * apply, which declares CLCandidateException, pairs with applied. createCLCandidate makes new
 * candidates, optionally from a template. TableReplicatePolicy and TableSyncInPolicy receive it in
 * execute.
 */
package com.ibm.db2ess.cl;

public interface CLRecord {

	static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public abstract boolean applied();

    public abstract void apply() throws CLCandidateException;

    public abstract boolean conflictExists();

    public abstract CLCandidate createCLCandidate();

    public abstract CLCandidate createCLCandidate(CLCandidate iTemplate);

    public abstract void force(CLCandidate iCandidate);

    public abstract CLCandidate getPrevailingCandidate();

    public abstract CLCandidate[] getCandidates();

    public abstract CLColumnInfo[] getColumnsInfo();

    public abstract boolean getRejectNotification();

    public abstract void setRejectNotification(boolean iNotify);

}
