/*
 * Migrates existing trigger-based replication setups in two passes that main runs in order. The
 * first pass reruns lookup-filtering subscription creation for JDBC subscriptions that are not put
 * and for DPropR subscriptions. The second pass goes through each unique RDb. For each one it
 * opens mirror and master connections and reads their table metadata. For JDBC-engine databases it
 * then creates an index on each master table's history table. main can write a success line to a
 * log file named by its single argument, and then always exits with status 0.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * a terminating program for migrating existing trigger-based databases
 */
@SuppressWarnings("unchecked")
public class JdbcReplicationMigration
{

public static final String copyrightNotice = 
"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " +
"All Rights Reserved.  US Government Users Restricted Rights - Use, duplication " +
"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

private static String dsyClassName_ = "JdbcReplicationMigration";

/**
 * Success is reported only through the log line. That line is written only when exactly one
 * argument is given, the file opens, and the first pass throws nothing.
 */
public static void main(String[] args)
  {	
	TraceMgr.getSingleInstance(false);

    String method = "main";
    DSYUtilities.traceEntry(dsyClassName_, method, null);

    boolean succeeded = true;
    File logFile = null;
    FileWriter log = null;
    // Any argument count other than one leaves log null, so no log file is created.
    if (args.length == 1)
    { try
      { logFile = new File(args[0]);
        log = new FileWriter(logFile);
      }
      catch (Exception e)
      { DSYUtilities.traceError(dsyClassName_, method, e.toString());
        // If the file cannot be opened, the migration still runs; it just leaves no success
        // record.
        log = null;
      }
    }

    try
      { migrateLFForEachNonPutSubscription();
      }
    catch (Exception e)
      { DSYUtilities.traceError(dsyClassName_, method, e.toString());
        succeeded = false;
      }

    // Runs even when the first pass failed. A failure here is traced but does not clear succeeded,
    // so the success line can still be written.
    try
      { createIndexOnEachHistoryTable();
      }
    catch (Exception e)
      { DSYUtilities.traceError(dsyClassName_, method, e.toString());
      }

    if ((succeeded) && (log != null))
    { try
      { log.write("dsyjdbcmigration migration ok");
        log.flush();
        log.close();
      }
      catch (IOException e)
      { DSYUtilities.traceError(dsyClassName_, method, e.toString());
      }
    }
    
    DSYUtilities.traceExit(dsyClassName_, method, null);
    // Ends the JVM with status 0 whatever the outcome of either pass.
    System.exit(0);
  }


/**
 * Walks every RDb subscription from DSYDatabase. JDBC subscriptions marked put are skipped, and
 * subscriptions of any other type are only traced. The table list passed on depends on the type:
 * JDBC uses getAllRDbTableInfo, while DPropR goes through a DB2DbInfo built from the subscription.
 * An exception from LookupFiltering.createSubscription propagates and stops the remaining
 * subscriptions.
 */
public static void migrateLFForEachNonPutSubscription() throws Exception
{
	String method = "migrateLFForEachNonPutSubscription";
    DSYUtilities.traceEntry(dsyClassName_, method, null);
	
	// Runs the lookup-filtering design-time logic for each non-PUT JDBC
	// subscription and each DPropR subscription.
	
    Vector subVect = DSYDatabase.getSingleInstance().getSubscriptionRDbAll();
        // vector of Subscription
        
    for (int subIdx = 0; subIdx < subVect.size(); subIdx++)
    {
       Subscription sub     = (Subscription) subVect.elementAt(subIdx);
       String       subName = sub.getName();
       
       DSYUtilities.traceInfo(dsyClassName_, method, "Examine the subscription " + subName);
       
       if (sub.isTypeJdbc())
       {
    	  DSYUtilities.traceInfo(dsyClassName_, method, subName + " is JDBC.");
    	  SubscriptionJdbc jSub = sub.getObjectAsJdbc();
    	  if (! jSub.isPut())
    	  {
              Vector tables = jSub.getAllRDbTableInfo();     // RDbTableInfo
              LookupFiltering.createSubscription(sub, tables);
    	  }
    	  else DSYUtilities.traceInfo(dsyClassName_, method, subName + " is Put.  Ignored");
       }
       else if (sub.isTypeDPropr())
       {
    	  DSYUtilities.traceInfo(dsyClassName_, method, subName + " is DPropR.");
          DB2DbInfo dbInfo = new DB2DbInfo(sub);
          Vector tables = dbInfo.getTablesAsDB2DbInfo();
          LookupFiltering.createSubscription(sub, tables);
       }
       DSYUtilities.traceInfo(dsyClassName_, method, "Finish migrating the subscription " + subName); 
    }

    DSYUtilities.traceExit(dsyClassName_, method, null);	
}

public static void createIndexOnEachHistoryTable() throws Exception
{
	String method = "createIndexOnEachHistoryTable";
    DSYUtilities.traceEntry(dsyClassName_, method, null);
		
	// Scan each hub-host RDBMS and, for each of its master tables, create
	// an index on the primary key plus change-type columns of its
	// change-history table
	

    Vector rdbInfoVect = DSYDatabase.getSingleInstance().getUniqueRDbInfo();
        // vector of RDbInfo
    for (int dbIdx=0; dbIdx < rdbInfoVect.size(); dbIdx++) // each host RDBMS in this hub-edge
    {
    	RDbInfo rdbInfo = (RDbInfo) rdbInfoVect.elementAt(dbIdx);

	    // force autobind by reading the metadata of mirror and master
	    DSYDatabase masterDsyDatabase=null, mirrorDsyDatabase=null;
	    Connection  master           =null, mirror           =null;
	    // The mirror is read before the master, so an exception in the mirror step skips the
	    // master read. Exceptions here are only traced, and the database still goes on to the
	    // engine step below.
	    try
	    {
	       if (DSYUtilities.tracingInfo())
			            DSYUtilities.traceInfo(dsyClassName_, method, "5508: " + "Begin force autobind for " + rdbInfo.getName());

		   mirrorDsyDatabase = rdbInfo.getMirrorDatasourceObject().connect();
		   mirror            = mirrorDsyDatabase.getConnection();
	       mirror.getMetaData().getTables(null, "%", "%", null);
	       
	       if (DSYUtilities.tracingInfo())
	                    DSYUtilities.traceInfo(dsyClassName_, method, "5508: " + "Finished force autobind for mirror " + rdbInfo.getName());

		   masterDsyDatabase = rdbInfo.getMasterDatasourceObject().connect();
		   master            = masterDsyDatabase.getConnection();
		   master.getMetaData().getTables(null, "%", "%", null);
		   
		   if (DSYUtilities.tracingInfo())
		                    DSYUtilities.traceInfo(dsyClassName_, method, "5508: " + "Finished force autobind for master of " + rdbInfo.getName());
	    }
	    catch (Exception e)
	    {
	    	if (DSYUtilities.tracingInfo())
		       DSYUtilities.traceInfo(dsyClassName_, method, "(during force autobind) got " + e);
	    }
	    finally
	    {
		   // Releases whatever was obtained before the engine opens its own master connection
		   // further down.
		   if (master != null)
		   { masterDsyDatabase.releaseConnection(master);
			 master           = null;
			 masterDsyDatabase = null;
		   }
		   
		   if (mirror != null)
		   { mirrorDsyDatabase.releaseConnection(mirror);
			 mirror           = null;
			 mirrorDsyDatabase = null;
		   }
	    }
	    			
    	DSYUtilities.traceInfo(dsyClassName_, method, "Examine the master db of this mirror: " + rdbInfo.getName());
    	
        // A null engine class name, or the DPropR engine class, skips the database. Every other
        // name is loaded reflectively.
        String reName = rdbInfo.getReplicationEngineClassName();
        // ignore the non-JDBC case
        if ((reName == null) ||
        	(reName.equals("com.ibm.mobileservices.adapter.rdb.DProprReplicationEngine")))
        {	DSYUtilities.traceInfo(dsyClassName_, method, "Skip this non-JDBC mirror db: " + rdbInfo.getName());
        	continue;
        }
        
        // instantiate the engine only to connect to the master and create indexes
        Class treClass = Class.forName(reName);
        
        // Needs a public no-arg constructor. A load, instantiation or cast failure here propagates
        // out of the method and aborts the remaining databases.
        TriggerReplicationEngine tre = (TriggerReplicationEngine) treClass.newInstance();

        try
        {
            // The connection is stored directly in the engine's fields so that createIndex below
            // runs against this master. A connect failure skips only this database.
            tre.masterDsyDatabase_ = rdbInfo.getMasterDatasourceObject().connect();

            tre.master_ = tre.masterDsyDatabase_.getConnection();
            if (tre.master_ == null)
               throw new Exception("masterDsyDatabase_.getConnection() returned null.");
        }
        catch (Exception e)
        {
            DSYUtilities.traceInfo(dsyClassName_, 
            		method, "ignores " + e);
        	DSYUtilities.traceInfo(dsyClassName_, method, "skips master db: " + rdbInfo.getName());
        	continue;
        }
        

          try
          {
          Vector tabInfoVect = rdbInfo.getTables();
          for (int tabIdx=0; tabIdx < tabInfoVect.size(); tabIdx++)
          {
        	// An SQLException for one table is traced and the loop moves on to the next table.
        	// Other exception types leave the loop, but the finally still releases the connection.
        	try
        	{
               RDbTableInfo tabInfo = (RDbTableInfo) tabInfoVect.elementAt(tabIdx);

    	       String masterSchemaName = tabInfo.getSourceSchemaName();
   		       String masterTableName  = tabInfo.getSourceTableName();
   	       
   	           DSYUtilities.traceInfo(dsyClassName_, method, "Examine the master table: " + masterSchemaName + "." + masterTableName);
		   
		   // The history table and index names both come from the engine's fullName for the same
		   // source schema and table, using the prefixes DSYH and DSYI.
		   String masterHistoryTableName  = tre.fullName("DSYH", masterSchemaName,  masterTableName);
		   String masterHistoryIndexName  = tre.fullName("DSYI",   masterSchemaName,  masterTableName);	

		   StringBuffer sourcePKWithNoType = new StringBuffer();		    
		   Vector v = tabInfo.getSourcePrimaryKeyColumns();
			Enumeration e = v.elements();
			while (e.hasMoreElements())
			{ RDbColumnInfo col = (RDbColumnInfo) e.nextElement();
			  sourcePKWithNoType.append(col.getName()); sourcePKWithNoType.append(", ");
			}
			// Example: primary key columns A and B give "A, B, DSYchgtype ", so the index column
			// list becomes "(A, B, DSYchgtype ASC)". A table with no primary key columns gives
			// "(DSYchgtype ASC)".
			String mhPKWithNoType = sourcePKWithNoType + "DSYchgtype ";				    
	    		    
		   // create an index on each history table			 
			   tre.createIndex(tre.master_, masterHistoryIndexName,  
    					masterHistoryTableName, "(" + mhPKWithNoType + "ASC)");
    	}
        	catch (SQLException se)
        	{	
        		DSYUtilities.traceInfo(dsyClassName_, method, "ignores " + se);
        	}
          }
          }
          finally
          {
             // Runs on every path after a successful connect, so the engine instance is left
             // holding no connection.
             tre.masterDsyDatabase_.releaseConnection(tre.master_);
             tre.master_ = null;
             tre.masterDsyDatabase_ = null;
          }
      		    
          DSYUtilities.traceInfo(dsyClassName_, method, "Finish migrating master db: " + rdbInfo.getName());
    			
      } // end for each rdb

      DSYUtilities.traceExit(dsyClassName_, method, null);	
}




} // end JdbcReplicationMigration
