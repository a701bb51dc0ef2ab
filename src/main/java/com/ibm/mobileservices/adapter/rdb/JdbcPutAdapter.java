/*
 * Applies a device's uploaded changes for one JDBC put subscription and queues the reply. In
 * process, the client session's incoming DOM messages are converted to relational actions and fed
 * to a MasterTableActionOutputIterator on the caller's connection; rejected rows are collected in
 * a RejectActionInputIterator. After the output is closed, those rejects are converted back to DOM
 * messages and written to the client session. Both converters share one CumulativeErrorsInfo, so
 * errors recorded while applying reach the reply.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.ClientSessionDomOutputIterator;
import com.ibm.mobileservices.adapter.BlockMechanismStateInfo;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.MsgId;
import com.ibm.mobileservices.mdsp.DomToRelationalActionConverter;
import com.ibm.mobileservices.mdsp.RelationalActionToDomConverter;
import com.ibm.mobileservices.mdsp.SessionInfo;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.sql.Connection;

/**
 * Applies the put messages of one client session of a JDBC put subscription directly to the
 * master tables (MasterTableActionOutputIterator) on the connection of the caller, which commits,
 * and queues the reply with the rejected rows for the device.
 */
public class JdbcPutAdapter
{
  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved. " +
    " US Government Users Restricted Rights - Use, duplication or disclosure" +
    " restricted by GSA ADP Schedule Contract with IBM Corp.";

  protected MsgId msgId_ = null;
  protected ClientSession clientSession_ = null;
  protected int syncState_ = -1;
  protected RDb rDbServlet_ = null;
  protected Connection connection_ = null;
  /**
   * Passed unchanged to both the action output and the DOM-to-action converter, so both see the
   * same cancellation mode.
   */
  protected boolean isHandlingSessionCancellation_ = false;
  protected BlockMechanismStateInfo blockMechStateInfo_ = null;

  public JdbcPutAdapter(MsgId iMsgId, ClientSession iClientSession, int iSyncState, RDb iRDbServlet,
    Connection iConnection, boolean iIsHandlingSessionCancellation, BlockMechanismStateInfo iBlockMechStateInfo)
  {
     msgId_ = iMsgId;
     clientSession_ = iClientSession;
     syncState_ = iSyncState;
     rDbServlet_ = iRDbServlet;
     connection_ = iConnection;
     isHandlingSessionCancellation_ = iIsHandlingSessionCancellation;
     blockMechStateInfo_ = iBlockMechStateInfo;
  }

  /**
   * A DeadlockException from an insert propagates so that the caller retries the whole batch.
   */
  public void process(SubscriptionJdbc iJdbcSubscription, int iState) throws Exception
  {
     if (DSYUtilities.tracingEntry())
       DSYUtilities.traceEntry(getClass().getName(), "process", new Object[] {clientSession_.getClient()});

     // The same instance is later given to the reply converter, which is how errors counted during
     // the apply step end up in the reply.
     CumulativeErrorsInfo errorsInfo = new CumulativeErrorsInfo();
     SessionInfo sessionInfo = new SessionInfo(errorsInfo);
     sessionInfo.setClient(clientSession_.getDeviceId());
     sessionInfo.setSession(clientSession_.getSession());
     sessionInfo.setDeviceName(clientSession_.getDeviceName());
     sessionInfo.setUserName(clientSession_.getUser());
     sessionInfo.setOperation(1);
     sessionInfo.setDbInfo(iJdbcSubscription.getRDbInfo());

     // Acts as the sink for rejected rows while applying and then as the input for building the
     // reply, so it must outlive both steps.
     RejectActionInputIterator rejectActions = new RejectActionInputIterator();
     MasterTableActionOutputIterator actionOutput = new MasterTableActionOutputIterator(iJdbcSubscription,
         rejectActions, 0, clientSession_.getClient(), false, connection_, isHandlingSessionCancellation_);
     // The input and reply conversions both pick their character-set handler from the session's
     // charset, so device text is decoded and encoded the same way.
     new DomToRelationalActionConverter(sessionInfo, CharSetHandlerChooser.getCharSetHandler(clientSession_.getCharSet()))
         .convertDomsToActions(clientSession_.getDomInputIterator(), actionOutput, false, isHandlingSessionCancellation_);
     // Closed before the reply is built, so the reply reads rejectActions only after applying has
     // finished.
     actionOutput.close();

     // The reply holds the rejected rows; with none it is the empty last message.
     RelationalActionToDomConverter replyConverter = new RelationalActionToDomConverter(
         clientSession_.getDeviceId(), clientSession_.getSession(), clientSession_.getDeviceName(),
         iJdbcSubscription.getTarget_database(), 1, CharSetHandlerChooser.getCharSetHandler(clientSession_.getCharSet()),
         errorsInfo, clientSession_.getMaxMessageSize());
     // Messages are split by the session's maximum message size and written through the servlet to
     // the client session.
     replyConverter.convertActionsToDoms(rejectActions, new ClientSessionDomOutputIterator(clientSession_, rDbServlet_));

     if (DSYUtilities.tracingExit())
       DSYUtilities.traceExit(getClass().getName(), "process", null);
  }
}
