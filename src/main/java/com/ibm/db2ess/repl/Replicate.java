package com.ibm.db2ess.repl;

import com.ibm.db2ess.conpool.SQLExceptionHandler;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Drives one replication from a command line or an API call. It parses the arguments, takes a
 * pooled connection to the control database, blocks the mirror database, replicates it and
 * unblocks it. An instance holds at most one block at a time.
 */
public class Replicate {
  static public final String copyrightNotice = 
  "Licensed Materials - Property of IBM " +
  "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with " +
  "IBM Corp.";

  // class name for DSYUtilities trace
  public  static  String dsyClassName_ = "Replicate";

  public  static final String REPLICATION_ON_DEMAND_SERVICE_NAME = "replicateOnDemand";

  /**
   * A non-null value means this instance holds a block. unblock() clears it.
   */
  private  ReplHALBState          replHALBState_ = null;
  private  String                 mirrorDbName_  = null;
  /**
   * Only set while requestReplication runs. The finally block destroys and clears it.
   */
  private  ReplicationMgr         replMgr_       = null;
  /**
   * Passed to exitCriticalSection by unblock(), so it must reflect the last requestReplication
   * call.
   */
  private  boolean                replicationSucceeded_ = false;

  private  String   argMirrorName_  = null;
  /**
   * Stays null unless -timeout was given. It is handed to the block state as is.
   */
  private  Integer  argTimeout_     = null;

  /**
   * Perform the resource block for the specified database. A network problem
   * leads to up to three attempts with a sleep in between.  If the block does
   * not succeed, the last exception recorded by the block state is thrown.
   *
   * @param  iMirrorDbName
   *    Mirror database name to be blocked.
   *
   * @exception  SQLException
   *    Something went wrong when talking with the control database.
   */

  public void  block
  ( String    iMirrorDbName
  , boolean   isRunningInServer
  )
  throws SQLException, Exception
  {
    if(DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry
      ( dsyClassName_
      , "block"
      , new Object[] {iMirrorDbName}
      );
    }

    boolean   succeeded = true;
    int       status    = 0;
    // A second call while a block is held does nothing and returns normally, because succeeded
    // stays true.
    if(replHALBState_ == null)
    {
      replHALBState_ = new ReplHALBState(isRunningInServer);
      // The timeout has to be in place before the first enterCriticalSection call.
      replHALBState_.setTimeout(argTimeout_);

      mirrorDbName_  = iMirrorDbName;

      // If the status code is 2 (network problem), then we allow a
      // re-try of the block.
      //
      int  trial = 1;

      // The post-increment allows attempts with trial 1, 2 and 3. A third status 2 ends the loop
      // with succeeded false.
      do
      {
        // Reset on every attempt so that an earlier network failure does not decide the result of
        // a retry.
        succeeded = true;
        status    = replHALBState_.enterCriticalSection(iMirrorDbName, false);

        // If the status code is 1, then we have determined that replication has
        // been performed by another thread.
        if(status == 1)
        {
          replHALBState_.setMode(0);
          succeeded = false;
        }

        // If the status code is 2, then we have determined that there was a
        // network problem when trying to replicate.
        if(status == 2)
        {
          succeeded = false;
          // The section is left before the sleep, so no entry is held during the wait.
          replHALBState_.exitCriticalSection(iMirrorDbName, false, succeeded);
          replHALBState_.setMode(1);
          long  sleepTime = replHALBState_.getSleepTime
                            ( iMirrorDbName
                            , 20000L
                            );
          if(DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo
            ( dsyClassName_
            , "block"
            , "Network problem.  Sleep for " + sleepTime + "ms."
            );
          }

          // This sleep also happens after the third failed attempt, before the loop ends.
          Thread.sleep(sleepTime);
          if(DSYUtilities.tracingInfo())
          {
            DSYUtilities.traceInfo
            ( dsyClassName_
            , "block"
            , "Network problem.  Slept for " + sleepTime+ "ms.  Now try again."
            );
          }

        }

      } while(status == 2 && trial++ < 3);
    }

    if(!succeeded)
    {
      if(DSYUtilities.tracingException())
      {
        DSYUtilities.traceException
        ( dsyClassName_
        , "block"
        , replHALBState_.lastException_
        );
      }

      // The block state stays set after a failure, so callers still run unblock().
      // replicateNotForMDAC does this in its finally block.
      throw replHALBState_.lastException_;
    }

    if(DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit
      ( dsyClassName_
      , "block"
      , new Object[] {iMirrorDbName}
      );
    }
  }

  /**
   * Issue a synchronous request for replication of a mirror database.  Any
   * exceptions generated by the replication process will be thrown to the
   * caller of this routine.
   *
   * @param  iMirrorDbName
   *    Mirror database that is requesting replication.
   *
   * @param  con
   *    Connection to the control database.
   */

  public void requestReplication
  ( String       iMirrorDbName
  , Connection   con
  , boolean      isRunningInServer
  )
  throws SQLException, ReplicationException, ReplicationRecoveryAlertException, ConnectionPoolException, SessionMonitorException, InterruptedException, Exception
  {
    if(DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry
      ( dsyClassName_
      , "requestReplication"
      , new Object[] {iMirrorDbName}
      );
    }

    // Cleared first so that a failed attempt never reports an earlier success to unblock().
    replicationSucceeded_ = false;

    // Is a mirror database name specified at all?
    if(iMirrorDbName == null)
    {
      TraceMgr.traceInfo
      ( "requestReplication"
      , dsyClassName_
      , "No mirror database name specified"
      );

      throw new IllegalArgumentException
      ( Messages.getText(Messages.DSYD030I, null)
      );
    }

	// Make sure a connection to the control database is provided.
	if(con == null)
	{
	  TraceMgr.traceInfo
	  ( "requestReplication"
	  , dsyClassName_
	  , "No control database connection was specified"
	  );

	  throw new IllegalArgumentException
	  ( Messages.getText(Messages.DSYD030I, null)
	  );
	}

    // Checked before any metadata is read, so a down-level setup fails with DSYD040E and nothing
    // is replicated.
    if(TriggerReplicationEngine.isDownLevel())
    {
      TraceMgr.traceInfo
      ( "requestReplication"
      , dsyClassName_
      , "Jdbc replication migration needs to be performed."
      );

      throw new ReplicationException(Messages.getText(Messages.DSYD040E, null));
    }

    // Now try to perform the replication requested.
    try
    {
	  // Get the current replication information from the control database
      MetaData.updateCacheIfNotUptoDate(con);
      // Get the information for this mirror
      Mirror mirror = getMirror(iMirrorDbName);

      // Verify that there were no errors
      Sub[] subs_= ((DataSource)mirror).getSubs();
      // Replication is refused if any subscription recorded an error. The first such error is
      // rethrown unchanged.
      for (int i=0; i<subs_.length;i++) {
        if (subs_[i].getLastError()!=null) {
          throw subs_[i].getLastError();
        }
      }

      //
      // At this point, we know that the mirror database requires immediate
      // replication.
      //
      replMgr_ = new ReplicationMgr(mirror);
      // Immediate recovery is set before initialize, which differs for server and standalone use.
      replMgr_.setImmediateRecovery(true);
      if (isRunningInServer) {
    	  replMgr_.initialize();
      } else {
    	  replMgr_.initializeForStandalone();
      }
      replMgr_.replicate();

      // If we get to here, then the replication has succeeded for a particular
      // mirror database.
      replicationSucceeded_ = true;
    }
    finally
    {
      // Runs on success and on failure. Clearing the field keeps a later call from reusing a
      // destroyed manager.
      if(replMgr_ != null)
      {
        replMgr_.destroy();
        replMgr_ = null;
      }
    }

    if(DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit
      ( dsyClassName_
      , "requestReplication"
      , new Object[] {iMirrorDbName}
      );
    }
  }





  /**
   * The mirror must exist and have a master. Otherwise DSYD037E is thrown with the mirror name.
   */
  private Mirror getMirror(String iMirrorDbName)
  throws SQLException, IllegalArgumentException {
	  // Make sure the given mirror name points to a master server instance.
	  Mirror mirror = MetaData.getMirrorByName(iMirrorDbName);
	  if ( (mirror== null || mirror.getMaster() == null) ) {

	      String message = Messages.getText(Messages.DSYD037E, new String[] { iMirrorDbName});
	      IllegalArgumentException ex = new IllegalArgumentException(message);
	      throw ex;
	    }
	  return mirror;
  }

  /**
   * Reset the resource block for the database blocked last.  This should be
   * called as soon as possible to avoid keeping that database in a blocked
   * state.
   *
   * @exception  SQLException
   *    Something went wrong when talking with the control database.
   */

  public void  unblock()
  throws SQLException
  {
    // Can run when no block is held, for example from a finally block after block() was never
    // reached. Then only the fields are cleared.
    if(DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry
      ( dsyClassName_
      , "unblock"
      , null
      );
    }

    if(replHALBState_ != null)
    {
      replHALBState_.exitCriticalSection
      ( mirrorDbName_
      , false
      , replicationSucceeded_
      );
    }

    // Clearing the state lets the next block() call create a new block state.
    replHALBState_ = null;
    mirrorDbName_  = null;

    if(DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit
      ( dsyClassName_
      , "unblock"
      , null
      );
    }
  }

  /**
   * Parse the command line parameters for this invocation of the replication
   * program. The assumption here is that there are no spaces allowed in
   * parameters and the all options/parameters are separated by a space.
   *
   * @param  iArgs
   *    Command line arguments for replication.
   *
   * @exception  IllegalArgumentException
   */

  protected  void parseCommandLine(String iArgs[])
  {
    // Accepts one mirror name and the option "-timeout <integer>". Any other option, a second name
    // or an empty array raises IllegalArgumentException. A repeated -timeout keeps the last value.
    if(DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry
      ( dsyClassName_
      , "parseCommandLine"
      , null
      );
    }

    if(iArgs.length <= 0)
    {
      TraceMgr.traceInfo
      ( "parseCommandLine"
      , dsyClassName_
      , "No replication arguments were specified"
      );

      throw new IllegalArgumentException
      ( Messages.getText(Messages.DSYD030I, null)
      );
    }

    //
    // Now process the command line arguments for this replication invocation.
    //
    for(int  argIdx=0; argIdx < iArgs.length; argIdx++)
    {
      String   arg = iArgs[argIdx];;

      //
      // Is this a mirror database name?
      //
      if(arg.charAt(0) != '-')
      {
        //
        // Make sure that we don't have more than one mirror database
        // name associated with the process.
        //
        if(argMirrorName_ != null)
        {
          TraceMgr.traceInfo
          ( "parseCommandLine"
          , dsyClassName_
          , "More than one mirror database name specified: " +
            argMirrorName_ +
            " and " +
            arg
          );

          throw new IllegalArgumentException
          ( Messages.getText(Messages.DSYD030I, null)
          );
        }

        argMirrorName_ = arg;
      }
      else
      {
        //
        // The only option supported is -timeout.
        //
        if(!arg.equals("-timeout"))
        {
          TraceMgr.traceInfo
          ( "parseCommandLine"
          , dsyClassName_
          , "Invalid option: " + arg
          );

          throw new IllegalArgumentException
          ( Messages.getText(Messages.DSYD030I, null)
          );
        }

        // The -timeout option needs a value.
        if(argIdx + 1 >= iArgs.length)
        {
          // -timeout as the last argument has no value. Otherwise the value is consumed through
          // ++argIdx so it is not taken as a mirror name. A non-numeric value raises
          // NumberFormatException, which is an IllegalArgumentException.
          throw new IllegalArgumentException
          ( Messages.getText(Messages.DSYD030I, null)
          );
        }

        //
        // Retrieve the timeout argument here.
        //
        argTimeout_ = new Integer(iArgs[++argIdx]);
      }
    }

    if(DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit
      ( dsyClassName_
      , "parseCommandLine"
      , null
      );
    }
  }

  /**
   * API that could be called for a replication request other than one initiated
   * from the command line.
   *
   * @param  iArgs
   *    Command line arguments for replication.
   *
   * @exception  Exception
   *    Any exception generated by the replication process.
   */

  static public String replicate(
	  String    iArgs[],
	  boolean isRunningInServer)
  throws
	  SQLException,
	  ReplicationException,
	  ReplicationRecoveryAlertException,
	  SessionMonitorException,
	  InterruptedException,
	  ConnectionPoolException, Exception
  {
    // A new instance per call keeps parsed arguments and block state from being shared between
    // calls.
    Replicate  r                 = new Replicate();
    String     replResponse      = null;

    replResponse = r.replicateNotForMDAC(iArgs, isRunningInServer);

    return replResponse;
  }

  /**
   * Determine if the -timeout option is available on this platform.
   *
   * @return
   *    true  - -timeout option is available
   */
  static public boolean isTimeoutAvailable()
  {
    // Always true.
    return true;
  }

  /**
   * Parse the command line, obtain a connection from the connection pool,
   * block the mirror database, replicate it and unblock it again.
   *
   * @param  iArgs
   *          Command line arguments for replication.
   *
   * @return  String
   *          Name of the replicated mirror database.
   *
   * @exception  Exception
   *          Any exception generated by the replication request.
   */

  protected  String replicateNotForMDAC(String  iArgs[], boolean isRunningInServer)
  throws
  SQLException,
  ReplicationException,
  ReplicationRecoveryAlertException, ConnectionPoolException, SessionMonitorException, InterruptedException, Exception
  {
    DSYUtilities.traceEntry
    ( dsyClassName_
    , "replicateNotForMDAC"
    , null
    );

    // Stays null if getConnection fails. The finally block then releases null.
    Connection  con = null;

    try
    {
      //
      // Process the command line parameters before we do anything else. This
      // keeps us from issuing an SQL block command when we don't know a valid
      // mirror database name.
      //
      parseCommandLine(iArgs);


      //
      // Get a connection from the connection pool.
      //
      con = MetaDataFactory.getConnection();


      //
      // Perform a resource block here.
      //
      block(argMirrorName_, isRunningInServer);

      // Perform replication here.
      //
      requestReplication(argMirrorName_, con, isRunningInServer);
    }
    finally
    {
      //
      // Release the connection and unblock the database
      //
      MetaDataFactory.release(con);
      // Runs after the connection is released, even when parsing or getConnection failed before
      // block() was called.
      unblock();
    }

    DSYUtilities.traceExit
    ( dsyClassName_
    , "replicateNotForMDAC"
    , null
    );

    // This is the mirror name as parsed. It is null if only options were given, but in that case
    // requestReplication has already thrown.
    return argMirrorName_;
  }

  /**
   * Main routine for command line invocation.
   *
   * @param  iArgs
   *    Command line arguments for replication.
   */

  public static void main(String iArgs[])
  {
    DSYUtilities.traceEntry
    ( dsyClassName_
    , "main"
    , null
    );

    String   message = null;

    try
    {
      //
      // Please, a mirror database name.
      //
      if(iArgs.length < 1)
      {
        // This literal text is used instead of a Messages lookup for the empty-argument case.
        throw new IllegalArgumentException
        ( "DSYD030I Mirror database name is not specified."
        );
      }

      //
      // Call the static interface for replication.
      //
      String  argMirrorName = replicate(iArgs, false);

      //
      // Provide some trace that the replication request was successful.
      //
      message = Messages.getText
                ( Messages.DSYD031I
                , new String[] {argMirrorName}
                );

      DSYUtilities.traceInfo
      ( dsyClassName_
      , "main"
      , message
      );
    }
    catch(IllegalArgumentException ex)
    {
      //
      // An invalid argument has been provided to this main routine.
      //
      message = ex.getMessage();

      //
      // Put the message out the standard trace channels.
      //
      TraceMgr.traceException
      ( ex
      , message
      );
    }
    catch(SQLException ex)
    {
      // iArgs[0] is the first argument as typed. It is not the mirror name when an option comes
      // first, e.g. "-timeout 30 M" reports "-timeout".
      if(iArgs.length > 0)
      {
        //
        // SQL exceptions during the replication process.
        //
        message = Messages.getText
                  ( Messages.DSYS005E
                  , new String[] {iArgs[0], ex.getMessage()}
                  );
      }
      else
      {
        message = ex.getMessage();
      }

      //
      // Put the message out the standard trace channels.
      //
      SQLExceptionHandler.analyze(ex, message);
    }
    catch(Exception ex)
    {
      if(iArgs.length > 0)
      {
        //
        // Non-SQL exceptions during the replication process.
        //
        message = Messages.getText
                  ( Messages.DSYS005E
                  , new String[] {iArgs[0], ex.getMessage()}
                  );
      }
      else
      {
        message = ex.getMessage();
      }

      //
      // Place the message out the standard trace channels.
      //
      TraceMgr.traceException(ex, message);
    }
    finally
    {
      //
      // Place the message on the standard output.
      //
      System.out.println(message);
    }

    DSYUtilities.traceExit
    ( dsyClassName_
    , "main"
    , null
    );
  }
}
