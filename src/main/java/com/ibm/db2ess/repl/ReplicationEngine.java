/*
 * Defines what a replication engine must provide: per-table SQL that picks out deleted, inserted,
 * rejected, updated or changed rows, and calls to initialize against a ReplicationDbMgr and
 * RDbInfo, set up or remove a Sub's tables, replicate, complete, recover and shut down.
 * ReplicationEngineFactory returns instances of this type.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.sub.Sub;

import java.sql.Connection;
import java.util.List;

public interface ReplicationEngine {
  String copyrightNotice =
  "Licensed Materials - Property of IBM " +
  "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with " +
  "IBM Corp.";

  String getIdentifyDeletesSQL(String iTableName);
  String getIdentifyInsertsSQL(String iTableName);
  String getIdentifyRejectsSQL(String iTableName);
  String getIdentifyUpdatesSQL(String iTableName);
  String getIdentifyChangesSQL(String iTableName);

  void initialize ( ReplicationDbMgr iDbMgr, RDbInfo iInfo )
    throws Exception;
  void recover ( Connection iConnection, int iSWVer, int iRecoveryMode   )
    throws Exception;
  void remove ( Sub iSub, List iTableList )
    throws Exception;
  void replicate ( Connection iConnection, int iSWVer )
    throws Exception;
  void replicateComplete ( Connection iConnection )
    throws Exception ;
  /**
   * Overload of replicateComplete that also receives the info of one table.
   */
  void replicateComplete ( Connection iConnection, RDbTableInfo iTableInfo )
    throws Exception ;
  void setAutoTableCompletion(boolean iAutoCompletion);
  void setup ( Sub iSub, List iTableList )
    throws Exception;
  void shutdown(  )  ;
}
