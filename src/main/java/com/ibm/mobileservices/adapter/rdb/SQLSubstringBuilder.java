package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;

/**
 * The column lists and predicates of com.ibm.db2ess.lf.SQLSubstringBuilder for a table of the
 * administration metadata (admin.server.RDbTableInfo), as this package's replication and lookup
 * filtering use them.
 */
public class SQLSubstringBuilder extends com.ibm.db2ess.lf.SQLSubstringBuilder {

  public SQLSubstringBuilder(RDbTableInfo iTableInfo)
  {
    super(iTableInfo.getReplicatedPrimaryKeyColumns(), iTableInfo.getReplicatedNonPrimaryKeyColumns(),
          iTableInfo.getSubscribedColumnsNotReplicatedPrimaryKeyColumns(), iTableInfo.getDefaultColumns(),
          iTableInfo.getTargetSchemaName() + "." + iTableInfo.getTargetTableName());
  }

  protected String name(Object iColumn, String iPrefix)
  {
    return ((RDbColumnInfo) iColumn).getName(iPrefix);
  }
}
