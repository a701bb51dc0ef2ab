/*
 * Applies the queued put messages of a batch of client sessions to a master database in one JDBC
 * transaction, and retries the whole batch with a growing wait when a DeadlockException is raised.
 * process gets a connection through getConnection and runs a JdbcPutAdapter for each session on
 * that one connection. It then commits through releaseConnection(true), and only after that
 * flushes each session's input messages from the servlet. connection_ and dsyDatabase_ are shared
 * state: getConnection sets them, and releaseConnection commits or rolls back, hands the
 * connection back to its database and nulls both, so each getConnection call must be matched by
 * one releaseConnection call. Any other exception rolls back and ends processing without a retry.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.adapter.BlockMechanismStateInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.common.MsgId;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.sql.Connection;
import java.util.Vector;

public class MasterJdbcPutAdapter
{
  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved. " +
    " US Government Users Restricted Rights - Use, duplication or disclosure" +
    " restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Sessions whose messages are applied together in one transaction; process casts every element
   * to ClientSession.
   */
  protected Vector clientSessionVect_ = null;
  protected int syncState_ = -1;
  protected RDb rDbServlet_ = null;
  /**
   * Passed unchanged to each JdbcPutAdapter that process creates.
   */
  protected BlockMechanismStateInfo blockMechStateInfo_ = null;
  /**
   * Non-null only between getConnection and releaseConnection, which sets it back to null.
   */
  protected Connection connection_ = null;
  /**
   * Set and cleared together with connection_; releaseConnection needs both to be non-null.
   */
  protected DSYDatabase dsyDatabase_ = null;

  /**
   * Only stores the references it is given; no connection is opened until process runs.
   */
  public MasterJdbcPutAdapter(Vector iClientSessionVect, int iSyncState,
    RDb iRDbServlet, BlockMechanismStateInfo iBlockMechStateInfo)
  {
     Object[] msgArgs ={iClientSessionVect,String.valueOf(iSyncState),
                        iRDbServlet};
     if (DSYUtilities.tracingEntry())
     {
       DSYUtilities.traceEntry(getClass().getName(), "constructor", msgArgs);
     }

     clientSessionVect_ = iClientSessionVect;
     syncState_ = iSyncState;
     rDbServlet_ = iRDbServlet;
     blockMechStateInfo_ = iBlockMechStateInfo;

     if (DSYUtilities.tracingExit())
     {
       DSYUtilities.traceExit(getClass().getName(), "constructor", msgArgs);
     }
  }

  /**
   * Returns normally whether the batch succeeds or fails, because failures are rolled back and
   * traced, not rethrown; iState is used only in the trace arguments.
   */
  public void process(SubscriptionJdbc iJdbcSubscription, int iState)
  {
     //
     // The client Session is used to get the client Id and session Id.
     //
     Object[] msgArgs ={iJdbcSubscription.getParent().getName(),
                        String.valueOf(iState)};
     if (DSYUtilities.tracingEntry())
     {
       DSYUtilities.traceEntry(getClass().getName(), "process", msgArgs);
     }

     // If the number of client sessions is more than 1 then handle session 
     // cancellation

     int numberOfClientSessions = clientSessionVect_.size();

     if (DSYUtilities.tracingInfo())
     {
       DSYUtilities.traceInfo(getClass().getName(), "process",
           "5545: numberOfClientSessions = " + numberOfClientSessions);
     }

     boolean isHandlingSessionCancellation = false;

     // With two or more sessions the adapters are told to handle session cancellation; a single
     // session (or an empty vector) leaves it false.
     if (numberOfClientSessions > 1)
     {
       isHandlingSessionCancellation = true;
     }
     else
     {
       isHandlingSessionCancellation = false;
     }

     MsgId msgId = null;
     ClientSession clientSession;
     JdbcPutAdapter jdbcPutAdapter;
                                                                        
     // attempts is used only in trace output; it starts at 1 and counts deadlock retries.
     int attempts = 1;
     // Wait before a retry, doubled after each deadlock: 50 ms, then 100, 200, 400 and so on, with
     // no upper limit on the number of retries.
     long sleepTime = 50;
     boolean succeeded = false;

     do 
     {
       try
       {
         // Each attempt gets a fresh connection, because the release after a failed attempt nulled
         // the old one.
         connection_ = getConnection(iJdbcSubscription);

         for (int i = 0; i < numberOfClientSessions; i++)
         {
            clientSession = (ClientSession) clientSessionVect_.elementAt(i);

            if (DSYUtilities.tracingInfo())
            {
              DSYUtilities.traceInfo(getClass().getName(), "process",
                  "5545: Process client session " + 
                  "i=" + i + " clientSession=" + clientSession);
            }

            msgId = new MsgId(clientSession.getClient(), 
                clientSession.getSession());

            // Every adapter shares connection_, so the writes from all sessions join the same
            // transaction; 0 is passed as the state for each one.
            jdbcPutAdapter = new JdbcPutAdapter(msgId, clientSession,
                0,
                rDbServlet_, connection_,
                isHandlingSessionCancellation, blockMechStateInfo_);

            iJdbcSubscription.getMaster().connect();
            jdbcPutAdapter.process(iJdbcSubscription,
                0);

            jdbcPutAdapter = null;
            clientSession = null;

         }

         // A connection left in auto-commit mode by getConnection is not committed here.
         if (!connection_.getAutoCommit())
           connection_.commit();
         // Commits again, returns the connection and clears connection_ and dsyDatabase_.
         releaseConnection(true);

         // Input messages are flushed only after the commit, so an exception before this point
         // leaves every session's messages in the queue.
         for (int i = 0; i < numberOfClientSessions; i++)
         {
            clientSession = (ClientSession) clientSessionVect_.elementAt(i);

            if (DSYUtilities.tracingInfo())
            {
              DSYUtilities.traceInfo(getClass().getName(), "process",
                 "5545: Remove the input messages from the queue " +
                  "i=" + i );
            }

            ((MDSSServlet)rDbServlet_).flushIn(clientSession);

         }

         succeeded = true;
       }           
       catch (DeadlockException de)
       {
         if (DSYUtilities.tracingInfo())
         {
           DSYUtilities.traceInfo(getClass().getName(), "process",
               "8052: Rollback transaction for " + de);
         }
         releaseConnection(false);
                                                                              
         if (DSYUtilities.tracingInfo())
         {
            DSYUtilities.traceInfo(getClass().getName(), "process",
               "8052: Before Thread.currentThread().yield()");
         }
         //
         // Allow other threads to run first before retrying failed transaction 
         //
         Thread.currentThread().yield();
                                                                              
         try
         {
            Thread.currentThread().sleep(sleepTime);
         }
         catch (java.lang.InterruptedException ie)
         {
            if (DSYUtilities.tracingInfo())
            {
              DSYUtilities.traceInfo(getClass().getName(), "process",
                  "8052: Caught "+ie);
            }
            Thread.currentThread().interrupt();
            break;
         }                                                       

         if (DSYUtilities.tracingInfo())
         {
           DSYUtilities.traceInfo(getClass().getName(), "process",
               "8052: succeeded was " + succeeded + ". " +
               "sleepTime=" + sleepTime + 
               " About to retry it. Attempt#" + attempts);
         }
         attempts++;
         sleepTime = sleepTime * 2;
                                                                              
       }   
       catch (Exception e)
       {
          if (DSYUtilities.tracingInfo())
          {
             DSYUtilities.traceInfo(getClass().getName(), "process",
                  "5545: Rollback transaction for " + e);
          }
          releaseConnection(false);
          break ;
       }
     } while (!succeeded);

     if (DSYUtilities.tracingExit())
     {
       DSYUtilities.traceExit(getClass().getName(), "process", msgArgs);
     }

  }

  /**
   * Connects through the subscription's master and stores both the database and its connection in
   * the shared fields. When the connection is null it logs an internal error, dumps the stack and
   * throws.
   */
  public Connection getConnection(SubscriptionJdbc iJdbcSubscription)
    throws Exception
  {
     Object[] msgArgs ={iJdbcSubscription.getParent().getName()};
     if (DSYUtilities.tracingEntry())
     {
       DSYUtilities.traceEntry(getClass().getName(), "getConnection", msgArgs);
     }

     dsyDatabase_ = iJdbcSubscription.getMaster().connect();
     connection_ = dsyDatabase_.getConnection();

     // Auto-commit is turned off for every driver except the one class named here, which keeps its
     // default mode.
     if (connection_ != null
         && !"lotus.jdbc.domino.DominoDriver".equals(dsyDatabase_.getJdbcDriver()))
        connection_.setAutoCommit(false); //so that we can control transactions

     // A null connection is fatal; dsyDatabase_ stays set, so a later releaseConnection will skip
     // its release because connection_ is null.
     if (connection_ == null)
     {
       String message = Messages.getText(Messages.DSYG001E,
              new Object[] {"5545: dsyDatabase_.getConnection() returned " + "null."});

       logInternalError(getClass().getName(), "getConnection", message);
       Exception e = new Exception(message);
                                                                                
       dumpStack(e);

       //
       // Before throwing the exception, log a trace message.
       //
       if (DSYUtilities.tracingExit())
       {
          DSYUtilities.traceExit(getClass().getName(), "getConnection", msgArgs); 
       }

       //
       // Throw exception to indicate fatal error occurred. 
       //
       throw e;
     }

     if (DSYUtilities.tracingExit())
     {
       DSYUtilities.traceExit(getClass().getName(), "getConnection", msgArgs);
     }

     return connection_;
  }

  /**
   * Commits when iCommit is true and rolls back otherwise. A failed commit or rollback is only
   * traced, and the finally block still returns the connection and nulls both fields. A second
   * call therefore takes the else branch and logs an internal error without throwing.
   */
  public void releaseConnection(boolean iCommit)
  {
     Object[] msgArgs ={String.valueOf(iCommit)};

     if (DSYUtilities.tracingEntry())
     {
       DSYUtilities.traceEntry(getClass().getName(), "releaseConnection", 
           msgArgs);
     }

     if ((dsyDatabase_ != null) && (connection_ != null))
     {
       try
       {
          if (iCommit)
          {
            if (DSYUtilities.tracingInfo())
            {
              DSYUtilities.traceInfo(getClass().getName(), "releaseConnection",
                  "* Commit Put transaction *");
            }

            connection_.commit();
          }
          else
          {
            if (DSYUtilities.tracingInfo())
            {
              DSYUtilities.traceInfo(getClass().getName(), "releaseConnection",
                  "* Rollback transaction *");
            }

            connection_.rollback();
          }
       }
       catch (Exception e)
       {
          if (DSYUtilities.tracingInfo())
          {
             DSYUtilities.traceInfo(getClass().getName(), "releaseConnection",
                 "5545: Cannot commit or rollback for " + e);
          }
       }
       finally
       {
          // Runs whether or not the commit or rollback succeeded, so the connection is always
          // handed back to its database.
          dsyDatabase_.releaseConnection(connection_);
          connection_ = null;
          dsyDatabase_ = null;
       }
     }
     else
     {
        // Reached when release is called without a matching getConnection, or after an earlier
        // release already cleared the fields.
        String message = Messages.getText(Messages.DSYG001E,
          new Object[] {"5545: dsyDatabase_ or " + "connection_ is null."});

        logInternalError(getClass().getName(), "releaseConnection", message);

        Exception e = new Exception(message);

        dumpStack(e);
     }

     if (DSYUtilities.tracingExit())
     {
        DSYUtilities.traceExit(getClass().getName(), "releaseConnection", msgArgs);
     }

  }

  /**
   * Forwards to SimpleReplicationEngine with null subscription and mirror database names, since
   * this adapter tracks neither.
   */
  public void logInternalError(String iClassName, String iMethodName,
                               String iMessage)
  {
    String subsName = null;
    String mirrorDbName = null;
                                                                                
    SimpleReplicationEngine.logInternalError(iClassName, iMethodName,
                                             iMessage, subsName, mirrorDbName);
  }

  /**
   * Static and synchronized, so concurrent callers record their stack traces one at a time through
   * LogErrorMgr, with null for the three text arguments.
   */
  static public synchronized void dumpStack(Exception e)
  {
    LogErrorMgr.getInstance();
    LogErrorMgr.logError(1, 
        1, null, null, null, e);
  }
}
