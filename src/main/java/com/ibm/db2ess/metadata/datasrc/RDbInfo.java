/*
 * Describes a replication data source: its connection settings, sync window, validity checks,
 * subscription and mirror, and lookup of its tables by name with or without an owner.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.sub.RDbSub;

public interface RDbInfo {
	public static final String copyrightNotice =
		  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     "
		+ "All Rights Reserved.  US Government Users Restricted Rights - Use, "
		+ "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	boolean isMirror();
	String getReplicationEngineClassName();
	boolean isValid();
	String getDatabaseUrl();
	String getDatabase();
	String getDriver();
	String getUserid();
	String getPassword();
	int getSyncWindow();
	RDbTableInfo getTable(String ownerName, String tableName);
	RDbTableInfo getTable(String tableName);
	public RDbSub getSub();
	public Mirror getMirror();
	RDbTableInfo[] getTables();
	boolean isCachedValid();
}
