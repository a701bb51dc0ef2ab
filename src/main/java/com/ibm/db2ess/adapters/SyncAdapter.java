/*
 * Declares what a sync adapter must offer. It is set up once with a thread pool, then handles each
 * slice of work by reading from a message decoder and writing to an encoder for a given session.
 * Results come back as option maps, with recovery, monitoring and pause, resume and destroy hooks
 * around that work.
 */
package com.ibm.db2ess.adapters;

import com.ibm.db2ess.engines.MsgDecoder;
import com.ibm.db2ess.engines.MsgEncoder;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.threadpool.ThreadPool;
import com.ibm.mobileservices.admin.servlet.BlockTimeoutException;
import com.ibm.mobileservices.admin.servlet.IllegalReplicationStateException;
import com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.xml.sax.SAXException;

public interface SyncAdapter
{
  /**
   * Adapter option key for return code for this slice of work
   **/
  String RETURN_CODE = "adapter.return.code";

  String getName();

  String getFQCN();

  void init(ThreadPool threadPool) throws Exception;

  /**
   * Returns an option map; the RETURN_CODE key names its entry for the result of this slice.
   */
  Map process(MsgDecoder msgDecoder, MsgEncoder msgEncoder, SyncSession syncSession);

  Map postProcess(SyncSession syncSession);

  /**
   * Recovery gets its own encoder, decoder and session, plus a session number and flag.
   */
  void doRecovery(MsgEncoder searchMsgEncoder, MsgDecoder searchMsgDecoder,
                  SyncSession searchSyncSession, int searchSessionNum, boolean flag)
                  throws BlockTimeoutException,
                         IllegalReplicationStateException, SQLException,
                         NoSuchMethodException,
                         SubscriptionDoesNotExistException,
                         IOException, SAXException;

  SyncMonitor getSyncMonitor(SyncSession session) throws SQLException;

  void pause();

  void resume();

  void destroy();

  String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
