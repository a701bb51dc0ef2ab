/*
 * Command-line migration that upgrades the JDBC trigger-replication setup of mirror databases and
 * records its progress in shared properties so that it can be run again. main reads an optional
 * log file path, source database URL, tablespace and source table from its arguments. It then runs
 * two phases, but only when TriggerReplicationEngine.isDownLevel() is true: first it rebuilds
 * lookup filtering for every qualifying subscription, then it revises the per-table replication
 * objects through a TriggerReplicationEngine built by reflection. A per-mirror "Done" property
 * lets a repeated run skip finished mirrors. The global replication level property is written only
 * when every mirror is done and the first phase raised no error.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.lf.LookupFiltering;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.properties.DSYProperty;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Holds only static members; the log writer is shared static state that main opens and closes
 * around both migration phases.
 */
public class JdbcReplicationMigration
{
    
    public final static String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users Restricted Rights - Use, " +
        "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
        "IBM Corp.";

    /**
     * Class tag passed to every DSYUtilities trace call in this class.
     */
    private static String dsyClassName_ = "JdbcReplicationMigration";
    /**
     * Log file writer opened by main from args[0]; while it is null, log() discards every message.
     */
    private static PrintWriter printWriter = null;
    /**
     * Property type for the per-mirror migration markers; each marker's key is a mirror database
     * URL.
     */
    private static final String JDBC_REPLICATION_MIGRATION_PROPERTY_TYPE = "JdbcReplicationMigration";
    /**
     * Marker value that wasMigrated compares against; any other stored value counts as not
     * migrated.
     */
    private static final String JDBC_REPLICATION_MIGRATION_PROPERTY_VALUE = "Done";
    private static final String JDBC_REPLICATION_MIGRATION_PROPERTY_DESCRIPTION = "The JDBC replication migration status of this mirror";
    
    /**
     *  Restrictions:
     *  + Can only be used to migrate Jdbc subscriptions coming from Sync Server
     *    v8.1.2 or earlier to Sync Server v8.1.4 or later.
     *  
     *  Protocol:
     *  + This program can be run more than once.  Mirrors that were already
     *    migrated are skipped; on subsequent executions any JDBC replication
     *    core infrastructure that was not successfully migrated is migrated.
     * 
     */
    public static void main(String[] args) {
            
        // Sets up the trace manager singleton before any DSYUtilities trace call is made.
        TraceMgr.getSingleInstance(false);
        
        try{
            // Any failure while enabling tracing is swallowed, so trace setup can never stop the
            // migration.
            AsciiTracer.setTraceLevel("*");
        } catch(Exception p_ex)
        {
        //Ignoring ex.
        }
        // Entry trace passes no argument array.
        DSYUtilities.traceEntry(dsyClassName_, "main", null);
        
        // Becomes false when either phase fails; it gates the final success message and tells the
        // second phase whether an earlier error occurred.
        boolean succeeded = true;
        printWriter = null;
        String userSpecifiedSourceDatabaseUrl = null;
        String userSpecifiedSourceTableSpace = null;
        String userSpecifiedSourceTableName = null;
        
        // Arguments are positional: args[0] is the log file, args[1] the source database URL,
        // args[2] the tablespace and args[3] the source table name.
        if (args.length > 0)
        {
            try
            {
                // If the file cannot be created, the error is only traced and the run continues
                // with file logging turned off.
                printWriter = new PrintWriter(new FileWriter(args[0]));
            }
            catch (IOException e)
            {
                DSYUtilities.traceError(dsyClassName_, "main", e.toString());
            }
            if (args.length > 1)
            {
                // The URL is only trimmed, because the later comparison against master URLs
                // ignores case.
                userSpecifiedSourceDatabaseUrl = args[1].trim();
                
                if (args.length > 2)
                {
                    // The tablespace is upper-cased here, while the table name below is only
                    // trimmed and is matched case-insensitively later.
                    userSpecifiedSourceTableSpace = args[2].trim().toUpperCase();
                    
                    if (args.length > 3)
                    {
                        userSpecifiedSourceTableName = args[3].trim();
                        
                        // More than four arguments prints the usage text and ends main without
                        // migrating anything.
                        if (args.length > 4)
                        {
                            // Cannot specify the additional arguments.
                            displayInfo();
                            return;
                        }
                    }
                }
                else
                {
                    // A URL given without a tablespace, for example args {"mig.log",
                    // "jdbc:db2:X"}, has length 2 and reaches this branch, so the usage text is
                    // printed and nothing is migrated.
                    displayInfo();
                    return;
                }
            }
        }

        // Both phases run only when the engine reports the down-level state; otherwise main goes
        // straight to the closing steps and logs success.
        if (TriggerReplicationEngine.isDownLevel())
        {
            // PLAN: Migrate the filtering infrastructure for every non-Put
            //       subscription. 
            if (userSpecifiedSourceDatabaseUrl == null)
            {
                // Filtering is migrated only on a full run; when a source URL is given, only the
                // core infrastructure of the matching mirrors is migrated.
                try
                {
                    migrateLFForEachNonPutSubscription();
                    log("Migration of the filtering infrastructure succeeded.");
                }
                catch (Exception e)
                {
                    DSYUtilities.traceError(dsyClassName_, "main", e.toString());
                    succeeded = false;
                    log("Migration of the filtering infrastructure failed with the error: " + e.toString());
                }
            }
            
            // PLAN: Migrate the core replication infrastructure of the
            //       JDBC-replicated tables.
            boolean wasError = false;
            // Passing !succeeded keeps the global level property unset when the filtering phase
            // has failed, even if every mirror migrates cleanly.
            wasError = migrateInfrastructureFromPre814LevelTo814Level(userSpecifiedSourceDatabaseUrl, userSpecifiedSourceTableSpace, userSpecifiedSourceTableName, !succeeded);
            if (wasError)
            {
                succeeded = false;
            }
        }
        
        // On failure nothing is logged here, because each failing step has already written its own
        // message.
        if (succeeded)
        {
            log("Jdbc subscription migration was successful.");
        }
        
        // Flushing before close makes sure buffered log lines reach the file.
        if (printWriter != null)
        {
            printWriter.flush();
            printWriter.close();
        }
        
        DSYUtilities.traceExit(dsyClassName_, "main", null);
        // The process exits with status 0 whether or not migration succeeded, so the outcome is
        // reported only through the log file and console messages.
        System.exit(0);
    }
    

    /**
     * Writes one line to the log file if one was opened; otherwise the message is dropped without
     * any error.
     */
    private static void log(String message)
    {
    	if (printWriter != null)
    	{
    		printWriter.println(message);
    	}
    }
    
    /**
     *  Display some info about how the application works.
     *
     */
    private static void displayInfo()
    {
    	// Prints usage text to standard output; main calls this for argument counts it does not
    	// accept and then returns.
    	System.out.println("Purpose: Migrate Jdbc subscriptions from Sync Server v8.1.2 and earlier to Sync Server v8.1.4 and later.");
    	System.out.println();
    	System.out.println("Usage: " + "dsyjdbcmigration [sourceDatabaseUrl sourceTableSpace [sourceTableName]] where");
    	System.out.println("sourceDatabaseUrl is the URL of the source database to migrate,");
    	System.out.println("sourceTableSpace is the name of the tablespace in which Sync Server control tables should be created,");
    	System.out.println("and sourceTableName is the name of the source table to migrate.");
    	System.out.println();
    	System.out.println("For example, to migrate all subscriptions, execute:");
    	System.out.println("dsyjdbcmigration");
    	System.out.println();
    	System.out.println("To migrate the subscriptions on the VNURSE database using the tablespace named mytablespace, execute:");
    	System.out.println("dsyjdbcmigration jdbc:db2:VNURSE mytablespace");
    	System.out.println();
    	System.out.println("To migrate the subscriptions on the table DSYSAMPLE.VNMEDICALRECORD in the VNURSE database");
    	System.out.println("using the tablespace named mytablespace, execute:");
    	System.out.println("dsyjdbcmigration jdbc:db2:VNURSE mytablespace dsysample.vnmedicalrecord");
    }

    
    /**
     * PLAN: Migrate the filtering infrastructure for every non-Put
     *       subscription.
     *
     */
    public static void migrateLFForEachNonPutSubscription() throws Exception
    {
        DSYUtilities.traceEntry(dsyClassName_, "migrateLFForEachNonPutSubscription", null);

        // Loads the subscription list from metadata; the argument 3 is passed through as given.
        List subVect = MetaData.getSubs(3);

        // Any exception from a subscription ends the loop and reaches main, so subscriptions after
        // a failing one are not processed in that run.
        for(int subIdx = 0; subIdx < subVect.size(); subIdx++)
        {
            Sub sub = (Sub)subVect.get(subIdx);
            String subName = ((Domain)sub).getName();
            DSYUtilities.traceInfo(dsyClassName_, "migrateLFForEachNonPutSubscription",
                                   "Examine the subscription " + subName);
            // Only subscriptions that are not upload-type and are relational are rebuilt; all
            // others are traced and skipped.
            if( !sub.isTypeUpload() &&
                sub.isTypeRDb() )
            {
                DSYUtilities.traceInfo(dsyClassName_, "migrateLFForEachNonPutSubscription",
                                	   subName + " is RDb.");
                RDbSub jSub = (RDbSub)sub;
                RDbTableInfo[] tables = jSub.getTables();
                // Rebuilds lookup filtering through a fresh connection to the subscription's
                // mirror data source, passing the subscription and its tables.
                LookupFiltering.createSub(((DataSource)sub.getMirror()).connect().getConnection(),
            	                          (RDbSub)sub,
            							  tables);
            }
       	    DSYUtilities.traceInfo(dsyClassName_, "migrateLFForEachNonPutSubscription",
       	    					   "Finish migrating the subscription " + subName);
        }
        DSYUtilities.traceExit(dsyClassName_, "migrateLFForEachNonPutSubscription", null);
    }


    /**
     *  Was migration performed for the mirror data source?
     *
     */
    private static boolean wasMigrated(String mirrorDatabaseUrl)
    {
        // Returns true only when the stored marker for this mirror URL equals "Done"; a missing
        // property, seen as null, gives false.
        final String methodName = "wasMigrated";

        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] {mirrorDatabaseUrl});
        
        boolean wasMigrated = false;
        // Looks the marker up by mirror URL, so mirrors sharing one URL share one marker.
        String migrationStatus = DSYPropertiesInstance.getSingleInstance().getString(JDBC_REPLICATION_MIGRATION_PROPERTY_TYPE, mirrorDatabaseUrl);
        if (migrationStatus != null && migrationStatus.equals(JDBC_REPLICATION_MIGRATION_PROPERTY_VALUE))
        {
            wasMigrated = true;
        }
        
        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(dsyClassName_, methodName, new Object[] {String.valueOf(wasMigrated)});

        return wasMigrated;
    }
    
    
    /**
     * PLAN: Migrate the core replication infrastructure of the
     *       JDBC-replicated tables.
     *
     */
    private static boolean migrateInfrastructureFromPre814LevelTo814Level(String userSpecifiedSourceDatabaseUrl,
                                                                          String userSpecifiedSourceTableSpace,
                                                                          String userSpecifiedSourceTableName,
                                                                          boolean werePreviousErrors)
    {
        // Returns true on any error. It migrates each JDBC-engine mirror that matches the optional
        // source URL, adds a "Done" marker per fully migrated mirror, and sets the global level
        // once everything is complete.
        final String methodName = "migrateInfrastructureFromPre814LevelTo814Level";

        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(dsyClassName_, methodName, new Object[] {userSpecifiedSourceDatabaseUrl,
                                                                                                          userSpecifiedSourceTableSpace,
                                                                                                          userSpecifiedSourceTableName});

        // foundDatabase and foundTable drive the "nothing found" console messages after the loop
        // when the user named a database or a table.
        boolean foundDatabase = false;
        boolean foundTable = false ;
        boolean wasError = false;
        // Starts true, so with no JDBC mirrors at all the global level is still written, provided
        // there were no earlier errors.
        boolean doneMigratingAllMirrors = true;
        try
        {
            // Any exception outside the per-mirror try, for example while loading this list, is
            // handled by the outer catch and skips the level update.
            List mirrorList = MetaData.getMirrorsInUse();
            
            for (int i = 0; i < mirrorList.size(); i++)
            {
                Mirror mirror = (Mirror)mirrorList.get(i);
                Master master = mirror.getMaster();
                String replEngineClassName = mirror.getReplicationEngineClassName();
                
                // Only mirrors using the JDBC trigger replication engines are migrated.
                if (replEngineClassName != null
                        && !replEngineClassName.equals("com.ibm.db2ess.repl.DProprReplicationEngine")
                        && !replEngineClassName.equals("com.ibm.db2ess.repl.DominoTriggerReplicationEngine")
                        && !replEngineClassName.equals("com.ibm.db2ess.repl.CSTriggerReplicationEngine"))
                {
                    // With no URL given, every JDBC mirror is selected; otherwise the master URL
                    // must equal the given URL, ignoring case.
                    if (userSpecifiedSourceDatabaseUrl == null || ((DataSource)master).getDatabaseUrl().equalsIgnoreCase(userSpecifiedSourceDatabaseUrl))
                    {
                        foundDatabase = true;
                        
                        // An already-migrated pair also sets foundTable, so a named table on that
                        // database does not trigger the "not found" message.
                        if (wasMigrated(((DataSource)mirror).getDatabaseUrl()))
                        {
                            foundTable = true;
                            
                            log("Migration of the subscriptions that use the source database '" + ((DataSource)master).getDatabaseUrl() + "' and the mirror database '" + ((DataSource)mirror).getDatabaseUrl() + "' is not needed.");
                            
                        }
                        else
                        {
                            try
                            {                        
                                // Migrate all the tables of the source database and mirror database pair.
                                Class treClass = Class.forName(replEngineClassName);
                                // The engine class named by the mirror is created reflectively and
                                // must be a TriggerReplicationEngine subclass with a no-argument
                                // constructor; a failure goes to the per-mirror catch.
                                TriggerReplicationEngine tre = (TriggerReplicationEngine)(treClass.newInstance());                    
                                // These engine fields are filled in by hand before any engine
                                // method runs, because the revise methods below read them.
                                tre.rdbInfo_ = mirror;
                                tre.mirrorDsyDatabase_ = ((DataSource)mirror).connect();
                                if (tre.mirrorDsyDatabase_ == null)
                                {
                                    // A null connection is turned into an exception so that the
                                    // per-mirror catch logs it and moves on to the next mirror.
                                    throw new CannotConnectToDatabaseException(mirror);
                                }
                                tre.masterDsyDatabase_ = ((DataSource)master).connect();
                                if (tre.masterDsyDatabase_ == null)
                                {
                                    throw new CannotConnectToDatabaseException(master);
                                }
                                // The tables to migrate come from the mirror's table list, each
                                // later cast to SubTable.
                                tre.masterTableInfos_ = ((DataSource)mirror).getTables();
                                tre.rowTraceBuffer = new StringBuffer(1024);
                                tre.isDB2OnAS400 = tre.masterDsyDatabase_.isDB2400();
                                tre.isDB2OnOS390 = tre.masterDsyDatabase_.isDB2390();
                                
                                // The tablespace checks run before the log line and before any
                                // connection is taken; a failed check ends the whole mirror loop
                                // via break and leaves the level unset.
                                if (userSpecifiedSourceTableSpace != null)
                                {
                                    // A tablespace is only allowed for DB2 sources other than DB2 on AS/400.
                                    if (!replEngineClassName.equals("com.ibm.db2ess.repl.DB2TriggerReplicationEngine") || tre.isDB2OnAS400)
                                    {
                                        // Goes to the console, not the log, because it reports a
                                        // bad argument.
                                        System.out.println("A tablespace cannot be specified for the Sync Server tables in " + "the database '" + userSpecifiedSourceDatabaseUrl + "'.");
                                        wasError = true;
                                        doneMigratingAllMirrors = false;
                                        break;
                                    }
                                    
                                    if (tre.masterDsyDatabase_.isDB2390())
                                    {
                                        // On DB2 for OS/390 a dot must follow at least one
                                        // character: "DB1.TS1" (index 3) passes, while ".TS1"
                                        // (index 0) and "TS1" (index -1) are rejected.
                                        if (userSpecifiedSourceTableSpace.indexOf(".") <= 0)
                                        {
                                            System.out.println("The sourceTableSpace parameter must be in the format 'databaseName.tableSpaceName' where databaseName is the name of the database in which the tablespace with name tableSpaceName was created.");
                                            wasError = true;
                                            doneMigratingAllMirrors = false;
                                            break;
                                        }
                                    }
                                }
                                
                                // Logged only after all argument checks pass, just before the work
                                // on this pair begins.
                                log("Migrating the subscriptions that use the source database '" + ((DataSource)master).getDatabaseUrl() + "' and the mirror database '" + ((DataSource)mirror).getDatabaseUrl() + "' ...");
                                
                                try
                                {
                                    // Get connections.
                                    tre.mirror_ = tre.mirrorDsyDatabase_.getConnection();
                                    // If a connection is null, the exception still passes through
                                    // the finally below, so the engine is cleaned up before the
                                    // outer catch logs the failure.
                                    if (tre.mirror_ == null)
                                    {
                                        throw new CannotConnectToDatabaseException(mirror);
                                    }
                                    // The master connection is obtained through the engine, not
                                    // straight from the database object as the mirror connection
                                    // is.
                                    tre.master_ = tre.getMasterConnection(tre.masterDsyDatabase_);
                                    if (tre.master_ == null)
                                    {
                                        throw new CannotConnectToDatabaseException(master);
                                    }
                                    
                                    // Both transactions are set up once per mirror, before the
                                    // table loop; the arguments 2 and false are passed through to
                                    // the engine.
                                    tre.setupMasterTransactionForSetup();

                                    tre.setupTransaction(tre.mirror_, 2, false);
                                    
                                    // What should be emitted to the log.
                                    boolean doneMigratingAllTables = true;
                                    
                                    // One pass over all tables of the pair; a failure on one table
                                    // is recorded and the loop goes on with the rest.
                                    for (int j = 0; j < tre.masterTableInfos_.length; j++)
                                    {
                                        // masterTableInfo and the mirror id are set for every
                                        // table, selected or not, so that
                                        // needToRevisePerDatabaseObjects in the else branch sees
                                        // the current table.
                                        tre.masterTableInfo = tre.masterTableInfos_[j];
                                        
                                        // Set up other global variables appropriately.
                                        tre.setMirrorId(((SubTable)tre.masterTableInfo).getFullTargetTableName());
                                        
                                        // A table is selected when no table name was given or when
                                        // its full source name matches, ignoring case; for example
                                        // "dsysample.vnmedicalrecord" matches
                                        // DSYSAMPLE.VNMEDICALRECORD.
                                        if (userSpecifiedSourceTableName == null || ((SubTable)tre.masterTableInfo).getFullSourceTableName().equalsIgnoreCase(userSpecifiedSourceTableName))
                                        {
                                            // Found some migration work to be performed. 
                                            foundTable = true;
                                            
                                            // Migrate the core replication infrastructure for this table.
                                            try
                                            {
                                                // True means objects were revised, and false means
                                                // the table was already current; both count as
                                                // success for the pair.
                                                boolean migrated = tre.reviseInfrastructure(userSpecifiedSourceTableSpace);
                                                
                                                if (migrated)
                                                {
                                                    log("Migration of the core replication infrastructure of the source table '" + ((SubTable)tre.masterTableInfo).getFullSourceTableName() + "' and the mirror table '" + ((SubTable)tre.masterTableInfo).getFullTargetTableName() + "' succeeded.");
                                                }
                                                else
                                                {
                                                    log("Migration of the core replication infrastructure of the source table '" + ((SubTable)tre.masterTableInfo).getFullSourceTableName() + "' and the mirror table '" + ((SubTable)tre.masterTableInfo).getFullTargetTableName() + "' is not needed.");
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                // A per-table error only clears
                                                // doneMigratingAllTables, so the pair gets no "Done"
                                                // marker and is tried again on the next run.
                                                DSYUtilities.traceException(dsyClassName_, methodName, e);
                                                log("Migration of the core replication infrastructure of the source table '" + ((SubTable)tre.masterTableInfo).getFullSourceTableName() + "' and the mirror table '" + ((SubTable)tre.masterTableInfo).getFullTargetTableName() + "' failed with the error: " + e.toString());
                                                wasError = true;
                                                doneMigratingAllTables = false;
                                            }
                                        }
                                        else if (tre.needToRevisePerDatabaseObjects(tre.master_))
                                        {
                                            // A table of this source and mirror database pair that
                                            // was not selected still needs migration.
                                            doneMigratingAllTables = false;
                                        }
                                    }
                                    
                                    // Successfully migrated all eligible tables of this source and mirror
                                    // database pair. 
                                    if (doneMigratingAllTables)
                                    {
                                        // Flag that migration has been done.
                                        DSYProperty property = new DSYProperty(JDBC_REPLICATION_MIGRATION_PROPERTY_TYPE,
                                                                               ((DataSource)mirror).getDatabaseUrl(),
                                                                               JDBC_REPLICATION_MIGRATION_PROPERTY_VALUE,
                                                                               JDBC_REPLICATION_MIGRATION_PROPERTY_DESCRIPTION);
                                        // Stores the "Done" marker under the mirror URL, which
                                        // wasMigrated checks so that later runs skip this pair. It
                                        // is written only when every selected table succeeded and
                                        // no unselected table still needs revising.
                                        DSYPropertiesInstance.getSingleInstance().setProperty(property);
                                    }
                                    else
                                    {
                                        // Failed to successfully migrate all 
                                        // eligible tables of this source and 
                                        // mirror database pair. 
                                        doneMigratingAllMirrors = false;
                                    }
                                }
                                finally
                                {
                                    // Runs on success or failure, so the engine's post-revise step
                                    // and both connection releases happen before any per-mirror
                                    // error is logged.
                                    tre.postReviseInfrastructure();
                                    tre.safelyReleaseConnection(tre.masterDsyDatabase_, tre.master_);
                                    tre.safelyReleaseConnection(tre.mirrorDsyDatabase_, tre.mirror_);                        
                                }                    
                            }
                            catch (Exception e)
                            {
                                // Errors for this pair, including failed connections,
                                // instantiation and table-loop exceptions, are logged and the loop
                                // continues with the next mirror.
                                DSYUtilities.traceException(dsyClassName_, methodName, e);
                                log("Migration of the subscriptions that use the source database '" + ((DataSource)master).getDatabaseUrl() + "' and the mirror database '" + ((DataSource)mirror).getDatabaseUrl() + "' failed with the error: " + e.toString());
                                wasError = true;
                                doneMigratingAllMirrors = false;
                            }
                        }
                    }
                    else if (!wasMigrated(((DataSource)mirror).getDatabaseUrl()))
                    {
                        // A mirror outside the selected source database still needs migration.
                        doneMigratingAllMirrors = false;
                    }
                }
            }

            // For all databases requiring migration, this is a successful 
            // migration of the JDBC replication infrastructure. 
            if (doneMigratingAllMirrors && !werePreviousErrors)
            {
                // Marks the whole JDBC replication setup as level "1" in the DSYGdflt property
                // type.
                DSYProperty property = new DSYProperty("DSYGdflt",
                        "Jdbc.Replication.Level",
                        "1",
                        "The current level of the JDBC replication infrastructure");
                DSYPropertiesInstance propertiesSingleInstance = DSYPropertiesInstance.getSingleInstance();
                propertiesSingleInstance.setProperty(property);
                // With the global level set, the per-mirror markers are no longer needed, so every
                // property of the marker type is removed.
                propertiesSingleInstance.removePropertiesOfType(JDBC_REPLICATION_MIGRATION_PROPERTY_TYPE);
            }            
        }
        catch (Exception e)
        {
            // Reached only for errors outside the per-mirror handling; the level update is skipped
            // in this case.
            DSYUtilities.traceException(dsyClassName_, methodName, e);
            log("Migration of the core replication infrastructure failed with the error: " + e.toString());
            wasError = true;
        }
        
        // The console messages below appear only when the user named a database, and only when no
        // other error was reported.
        if (userSpecifiedSourceDatabaseUrl != null)
        {
            if (!foundDatabase)
            {
                if (!wasError)
                {
                    System.out.println("No JDBC subscriptions requiring migration were found on the source database '" + userSpecifiedSourceDatabaseUrl + "'.");
                    wasError = true;
                }
            }
            else if (userSpecifiedSourceTableName != null && !foundTable && !wasError)
            {
                // Shown when the named table matched no table in any selected, not-yet-migrated
                // pair; this also counts as an error for main.
                System.out.println("No JDBC subscriptions requiring migration were found on the source table '" + userSpecifiedSourceTableName + "'.");
                wasError = true;
            }
        }
        
        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(dsyClassName_, methodName, new Object[] {String.valueOf(wasError)});

        // main treats true as failure and then leaves out its final success message.
        return wasError;
    }    
}
