package com.ibm.mobileservices.adapter.rdb;

/**
 * Values of the OP and REJECTCODE columns of the mirror staging tables (ST).
 */
public class ReplicationStagingTableMgr
{
	/** OP of a staged delete (the old row). */
	public static final char STAGING_OLD_VALUE = 'D';
	/** OP of a staged insert (the new row). */
	public static final char STAGING_NEW_VALUE = 'I';
	/** OP of a staged update. */
	public static final char STAGING_UPDATE_VALUE = 'U';
	/** OP of a staged insert whose key is already in the mirror. */
	public static final char STAGING_BATCHED_INSERT_VALUE = 'B';

	public static final String DSY_MASTER_CONFLICT = "Master Conflict";
	public static final String DSY_PEER_CONFLICT = "Peer Conflict";
	public static final String REPL_UPDATE_FAILED_REJECT_TEXT = "Mirror Update Error";
}
