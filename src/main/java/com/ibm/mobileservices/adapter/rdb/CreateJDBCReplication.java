/*
 * Command-line tool that creates trigger-based replication for the subscription named in its
 * single argument. It resolves the subscription and its database info, instantiates the
 * replication engine class named there, opens and later releases a connection to the
 * subscription's mirror, and asks TriggerReplicationEngine to create the subscription from all its
 * table info. Each failure prints a message and exits with its own code: 1 usage, 2 engine
 * creation, 4 mirror connection, 3 subscription creation. On success the message is printed,
 * written to jdbc.res in the working directory and traced.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class CreateJDBCReplication
{
  //for tracing purposes
  private static String dsyClassName = "CreateJDBCReplication";
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
    "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or " + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  public static void main(String[] args)
  {
    TriggerReplicationEngine   repEng = null;
    DSYDatabase db = DSYDatabase.getSingleInstance();
    Subscription subs = null;
    if (args.length == 1)
    {
      String subsName = args[0];
      subs = db.getSubscriptionByName(subsName);
    }
    else
    {
      //ToDo - i18n this usage statement
      System.out.println("Usage: CreateJDBCReplication subscription_name");
      // Exits here so that the code below always has a subscription name to work from.
      System.exit(1);
    }
    SubscriptionJdbc jSubs = subs.getObjectAsJdbc();
    RDbInfo dbInfo = db.getRDbInfo(subs);
    ReplicationMgr repMgr = new ReplicationMgr(dbInfo);
    new ReplicationDbMgrStub(dbInfo, repMgr);
    try
    {
      // The class name comes from the database info, so the engine matches that database; a class
      // that is not a TriggerReplicationEngine fails the cast and exits with code 2.
      repEng = (TriggerReplicationEngine)
        Class.forName(dbInfo.getReplicationEngineClassName()).newInstance();
    }
    catch (Exception e)
    {
      System.out.println("Could not create repEng.  " + e);
      System.exit(2);
    }
      
    // We also need the mirror. Get a connection to it.

    Connection mirror = null;
    DSYDatabase mirrorDsyDatabase = jSubs.getMirror().connect();
    try
    {
      mirror = mirrorDsyDatabase.getConnection();
    }
    catch (SQLException ex)
    {
      System.out.println
        ("Unable to get connection to mirror. Could not create repEng.  " + ex);
      System.exit(4);
    } 
  
    RDbSessionMonitor rSM = null;
    try
    {
      rSM = RDbSessionMonitor.getInstance(dbInfo.getName());
      Vector rDbTableInfoSet = jSubs.getAllRDbTableInfo();
      TriggerReplicationEngine.createSubscription(subs, rDbTableInfoSet);
    }
    catch (Exception e)
    {
      System.out.println("CreateJDBCReplication failed.  " + e);
      System.exit(3);
    }

    // Reached only on success; every failure path above ends the JVM with System.exit.
    mirrorDsyDatabase.releaseConnection(mirror);

    String outputMsg = "CreateJDBCReplication is OK.";
    System.out.println(outputMsg);
    
    Process process = null;
    Runtime runtime = Runtime.getRuntime();
    // Unix-like system names run the redirection through sh -c; any other name is handed to cmd
    // /c.
    String tOS = System.getProperty("os.name").toLowerCase();
    try
    {
      if( tOS.startsWith("solaris") || tOS.startsWith("sunos") || tOS.startsWith("aix") || tOS.startsWith("linux"))
      {
        // the shell has to run the whole command line for the redirection to work
        process = runtime.exec(new String[] {"sh", "-c", "echo " + outputMsg + " > jdbc.res"});
      }
     else
      {
        process = runtime.exec("cmd /c echo " + outputMsg + " > jdbc.res");
      }
      // Waits for the shell so jdbc.res is written before the trace; failures here are ignored and
      // do not change the result.
      process.waitFor();
    }
    catch(Exception e)
    { //ignore
    }
    
    TraceMgr.trace(1, outputMsg, null);
  }
}
