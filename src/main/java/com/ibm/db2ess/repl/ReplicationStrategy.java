/*
 * Base for replication strategies holding the ReplicationTableMgr given at construction; updating
 * the tuple version table is handed to that manager's default implementation.
 */
package com.ibm.db2ess.repl;

import java.sql.Connection;
import java.sql.SQLException;

public class ReplicationStrategy {
  public static final String copyrightNotice =
  "Licensed Materials - Property of IBM " +
  "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with " +
  "IBM Corp.";

  protected ReplicationTableMgr tableMgr_ = null;

  protected ReplicationStrategy ( ReplicationTableMgr iTableMgr )
  {
    tableMgr_ = iTableMgr    ;
  }

  /**
   * Update the tuple version table through the table manager's default
   * implementation.
   */
  protected void updateTupleVersionTable
  ( Connection  iConnection
  )
  throws SQLException
  {
    // A null table manager passed to the constructor throws NullPointerException here, not at
    // construction.
    tableMgr_.updateTupleVersionTableDefault
    ( iConnection
    )  ;
  }
}
