package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

/**
 *
 * This class builds all the tables necessary for CDDM replication for one RDbTableInfo
 *
 */
public class ReplicationTableBuilder
{
   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp " +
                                                "(c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  " +
                                                "US Government Users Restricted Rights - " +
                                                "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                                "Contract with Example Corp.";

   private static final String  CLASSNAME                  = "ReplicationTableBuilder";
   private RDbTableInfo    myTableInfo_            = null;
   private String          myDatabaseName_         = null;
   /**
    * All replication tables are created in mySchema_. The mirror schema and name only key the
    * TableMapper and fill messages.
    */
   private String          mySchema_               = null;
   private String          myMirrorSchema_         = null;
   private String          myMirrorName_           = null;
   private TableMapper     myTableMapper_          = null;

   /**
    * The suffix as read at construction; the revise steps use it, while createTables and
    * deleteTables ask the mapper again.
    */
   private String          mySuffix_               = null;
   /**
    * Empty when no mirror tablespace is set, so builders can always append it; otherwise " IN "
    * followed by the tablespace.
    */
   private String          myTablespaceString_      = "";
   // these are strings for building the replication tables
   String myFullPKColDefs_ = null;
   /**
    * These strings stay null until initStrings runs, so builders that read them must follow a call
    * to it.
    */
   String myFullPKColRefs_ = null;
   String mySyncPKColDefs_ = null;
   String mySyncPKColRefs_ = null;
   String mySyncDCColDefs_ = null;
   String mySyncDCColRefs_ = null;
   String myDefaultColDefs_ = null;

   /**
    * Must equal the level recorded by the last table step in reviseTables and describe the layout
    * createTables builds.
    */
   private static final int REQUIRED_REVISION_LEVEL = 7;
   /**
    * Must equal the level recorded by the last global step in reviseTables.
    */
   private static final int GLOBAL_REQUIRED_REVISION_LEVEL = 3;
   /**
    * Key under which the global revision level is stored, passed where the table suffix goes for
    * per-table levels.
    */
   private static final String GLOBAL_SUFFIX = "0000000000000000";


  ReplicationTableBuilder(RDbTableInfo iTableInfo) throws ReplicationException
  {
    if ( DSYUtilities.tracingConstructor() )
      DSYUtilities.traceConstructor( CLASSNAME, new Object[] { iTableInfo } );

    myTableInfo_ = iTableInfo;

    RDbInfo tDbInfo = myTableInfo_.getDbInfo();
    myDatabaseName_ = tDbInfo.getName();

    mySchema_ = DSYDatabase.getSchema();
    myMirrorSchema_ = iTableInfo.getTargetSchemaName();
    myMirrorName_ = iTableInfo.getTargetTableName();

    if (iTableInfo.getMirrorTablespace() != null)
    {
       myTablespaceString_ = new StringBuffer().append(" IN ")
                                               .append(iTableInfo.getMirrorTablespace()).toString();
    }

    try
    {
      // An existing mapping for this database and mirror table is reused, so its suffix names the
      // existing tables; otherwise a fresh mapper is made.
      myTableMapper_ = TableMapper.get(myDatabaseName_, myMirrorSchema_, myMirrorName_);
      if (myTableMapper_ == null)
      {
        myTableMapper_ = new TableMapper(myDatabaseName_, myMirrorSchema_, myMirrorName_);
      }

      mySuffix_ = myTableMapper_.getSuffix();
    }
    catch (SessionMonitorException e)
    {
      DSYUtilities.traceException(CLASSNAME, "ReplicationTableBuilder", e);
      // The SessionMonitorException is only traced; the thrown message names the database and
      // table.
      throw new ReplicationException("Unable to construct ReplicationTableBuilder for database "+
                                     myDatabaseName_+", table "+myMirrorSchema_+"."+myMirrorName_);
    }
  }

   /**
    *
    * This method creates the global client version table.
    *
    * @param iConn       Connection to database
    *
    * @exception SQLException  Thrown if unable to create table
    *
    */
   private boolean createGCVTable(Connection iConn) throws SQLException
   {
      if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry( CLASSNAME, "createGCVTable", new Object[] { iConn });

      // Returns true when GLOBALCV was created and false when it already existed (error -601). One
      // GLOBALCV serves every table, so repeated calls are expected. Any other SQL error is
      // rethrown; errors while closing are ignored.
      boolean ret = true;
      Statement stmt = null;
      try
      {
         // Create result statement
         stmt = iConn.createStatement();

         String query = getCreateGCVTableString();

         if ( DSYUtilities.tracingSQL() )
           DSYUtilities.traceSQL( "ReplicationDbMgr", "createGCVTable", null, query );

         stmt.executeUpdate(query);
      }
      catch (SQLException e)
      {
        // this is ok - we are creating the table more than once
        if (e.getErrorCode() == -601)
        {
          ret = false;
        }
        else
        {
          // query failed - rethrow it
          throw e;
        }
      }
      finally
      {
         try
         {
            // Close the statement
            if (stmt != null)
               stmt.close();
         }
         catch (Exception e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( "ReplicationDbMgr", "createGCVTable", null );

      return ret;
   }

   /**
    *
    * This method creates all the client replication tables for this table
    * if they have not been created yet.
    *
    */
   public void createTables(Connection iConnection) throws SessionMonitorException,
                                                           SQLException
   {
     if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "createTables",
                                new Object[] { iConnection });

     Statement stmt = null;
     String uTableName = null;
     String query = null;
     // set up column definition and reference strings for building sync table, tuple table
     initStrings();

     // The suffix is fixed once, before the retry loop, so a retried attempt creates the same
     // names again; the rollback of the failed attempt is what frees them.
     String tNameSuffix = generateSuffix();
     boolean tCreateTable = false;

     // Only a mapper without a suffix gets new tables; once a suffix has been set and saved, later
     // calls do nothing.
     if (myTableMapper_.getSuffix() == null)
     {

       boolean deadlock = false;
       do
       {
         try
         {
           deadlock = false;


           // if all the tables are not created, then we want to attempt to clean them up
           iConnection.setAutoCommit(false);

           try
           {
             stmt = iConnection.createStatement();
           }
           catch (SQLException e)
           {
             String[] msgArgs = new String[] {myMirrorSchema_, myMirrorName_, myDatabaseName_};
             DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD011E, msgArgs, msgArgs[2]);

             if ( DSYUtilities.tracingException() )
               DSYUtilities.traceException( CLASSNAME, "createTables", e );
             throw e;
           }

           ReplicationDbMgr tDbMgr = new ReplicationDbMgr(myTableInfo_.getDbInfo(), null);

           // create the dspsync.revisions table if it doesn't exist
           tDbMgr.createRevisionsTable(iConnection);
           // right off the bat, set the table revision level to the latest release.
           // regardless of whether tables have been created already
           // the code will auto-update them as soon as it sees an old revision level.
           tDbMgr.setRevisionLevel(REQUIRED_REVISION_LEVEL, tNameSuffix, iConnection);

           // New tables are built directly in the REQUIRED_REVISION_LEVEL layout recorded just
           // above. A change to any DDL builder used here therefore needs a new level, a matching
           // revise step and a case in reviseTables, or existing tables will differ from new ones.
           query = getCreateStagingTableString(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getCreateStagingTableIndex3String(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getCreateClientVersionTableString(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getAlterClientVersionTableString(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           // Create global version table
           createGCVTable(iConnection);

           // createGCVTable just above returns false instead of failing when GLOBALCV already
           // exists, since one GLOBALCV serves every table. NOT LOGGED INITIALLY is added only on
           // this path; the revise steps build TV without it.
           query = getCreateTupleVersionTableString(tNameSuffix) +
                     " NOT LOGGED INITIALLY";
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getCreateTupleVersionTableIndex1String(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getCreateTupleVersionTableIndex2String(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getCreateTupleVersionTableIndex3String(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           // The SRID trigger must follow the TV table it is defined on.
           query = getCreateSRIDTriggerString(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           query = getCreateSessionCancellationTableString(tNameSuffix);
           if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
           stmt.executeUpdate(query);

           // Null when the table has no default columns; DV is then not created. revise5To6 uses
           // the same test, and the DV drop in deleteTables then fails silently.
           query = getCreateDefaultValueTableString(tNameSuffix);
           if (query != null)
           {
             if ( DSYUtilities.tracingSQL() )
               DSYUtilities.traceSQL( CLASSNAME, "createTables", null, query );
             stmt.executeUpdate(query);
           }

           // The mapper receives the suffix only after every create has succeeded, and the commit
           // follows the save.
           myTableMapper_.setSuffix(tNameSuffix);
           TableMapper.save(myTableMapper_);

           iConnection.commit();

         }
         catch (SQLException e)
         {
           iConnection.rollback();

           String[] msgArgs = new String[] {myMirrorSchema_, myMirrorName_, myDatabaseName_};
           DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);

           if ( DSYUtilities.tracingException() )
             DSYUtilities.traceException( CLASSNAME, "createTables", e );

           // Error code -911, handled here as a deadlock, is the only one retried: the whole
           // sequence runs again with a new statement after the rollback. Every other SQLException
           // is rethrown.
           if (e.getErrorCode() == -911)
           {
             deadlock = true;
           }
           else
           {
             throw e;
           }
         }
         catch (SessionMonitorException e)
         {
           // A SessionMonitorException is logged after the rollback, clears the suffix from the
           // mapper and is rethrown without a retry.
           iConnection.rollback();
           myTableMapper_.setSuffix(null);
           String[] msgArgs = new String[] {myMirrorSchema_, myMirrorName_, myDatabaseName_};
           DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);

           if ( DSYUtilities.tracingException() )
             DSYUtilities.traceException( CLASSNAME, "createTables", e );
           throw e;
         }
         finally
         {
           try
           {
             // Close the statement
             if (stmt != null)
             {
               stmt.close();
             }
             // Auto-commit is restored on every exit; a retry turns it off again at the top of the
             // loop.
             iConnection.setAutoCommit(true);
           }
           catch(SQLException e)
           {
           }
         }

       } while (deadlock);
     }

     if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "createTables", null );
   }


  /**
   * Deletes all rows from the given table.
   * @param iName target table to delete
   * @exception SQLException              executeUpdate failed
   */
  private void deleteAllRows(Statement iStmt, String iName) throws SQLException
  {
    if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry( CLASSNAME, "deleteAllRows", new Object[] {iStmt, iName});

    String query = new StringBuffer().append("DELETE FROM ")
                                   .append(iName).toString();

    if ( DSYUtilities.tracingSQL() )
      DSYUtilities.traceSQL( CLASSNAME, "deleteAllRows", null, query );

    iStmt.executeUpdate(query);
  }

  /**
   *
   * This method drops all the client replication tables and triggers for this table,
   * removes its revision level and deletes its table mapping.
   *
   */

  public void deleteTables(Connection iConnection)
  {
    if ( DSYUtilities.tracingEntry() )
      DSYUtilities.traceEntry( CLASSNAME, "deleteTables",
                               new Object[] { iConnection });

    Statement stmt = null;
    String tNameSuffix = null;

    boolean deadlock = false;
    // Nothing is dropped when the mapper has no suffix.
    tNameSuffix = myTableMapper_.getSuffix();

    if (tNameSuffix != null)
    {
      do
      {
        try
        {
          deadlock = false;
          iConnection.setAutoCommit(false);

          try
          {
            stmt = iConnection.createStatement();
          }
          catch (SQLException e)
          {
            String[] msgArgs = new String[] {myMirrorSchema_, myMirrorName_, myDatabaseName_};
            DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD011E, msgArgs, msgArgs[2]);

            if ( DSYUtilities.tracingException() )
              DSYUtilities.traceException( CLASSNAME, "deleteTables", e );
            throw e;
          }

          // Every object is dropped whether or not it exists, because dropDbObject ignores all
          // errors; a failed drop does not stop the sequence.
          dropDbObject(stmt, "Table", mySchema_ + ".ST" + tNameSuffix);
          dropDbObject(stmt, "Table", mySchema_ + ".CV" + tNameSuffix);

          dropDbObject(stmt, "Table", mySchema_ + ".TV" + tNameSuffix);

          dropDbObject(stmt, "Trigger", mySchema_+".T1"+tNameSuffix);

          dropDbObject(stmt, "Table", mySchema_+".DT"+tNameSuffix);

          dropDbObject(stmt, "Table", mySchema_+".OT"+tNameSuffix);
          dropDbObject(stmt, "Table", mySchema_+".SC"+tNameSuffix);

          dropDbObject(stmt, "Table", mySchema_+".DV"+tNameSuffix);

          // Triggers on tables already dropped above may already be gone; their drops then fail
          // silently.
          dropDbObject(stmt, "Trigger", mySchema_+".T2"+tNameSuffix);
          dropDbObject(stmt, "Trigger", mySchema_+".T3"+tNameSuffix);
          dropDbObject(stmt, "Trigger", mySchema_+".T4"+tNameSuffix);
          dropDbObject(stmt, "Trigger", mySchema_+".T5"+tNameSuffix);
          dropDbObject(stmt, "Trigger", mySchema_+".T6"+tNameSuffix);

          // remove this table's revision level
          ReplicationDbMgr tDbMgr = new ReplicationDbMgr(myTableInfo_.getDbInfo(), null);
          tDbMgr.deleteRevisionLevel(tNameSuffix, iConnection);

          TableMapper.delete(myTableMapper_, iConnection);

          // After a successful delete the mapper field is null, so this builder must not be used
          // again.
          myTableMapper_ = null;

          iConnection.commit();

        }
        catch (SQLException e)
        {
          try
          {
            iConnection.rollback();
          }
          catch (SQLException e1)
          {
            // If the rollback itself fails, its exception replaces the original one for logging
            // and for the -911 check.
            e = e1;
          }

          String[] msgArgs = new String[] {myMirrorSchema_, myMirrorName_, myDatabaseName_};
          DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD012E, msgArgs, msgArgs[2]);

          if ( DSYUtilities.tracingException() )
            DSYUtilities.traceException( CLASSNAME, "deleteTables", e );

          // Only -911 is retried. Every other SQLException is logged and swallowed, and a
          // SessionMonitorException is swallowed, so no checked exception leaves this method.
          if (e.getErrorCode() == -911)
          {
            deadlock = true;
          }
        }
        catch (SessionMonitorException e)
        {
        }
        finally
        {
          try
          {
            // Close the statement
            if (stmt != null)
            {
              stmt.close();
            }
            iConnection.setAutoCommit(true);
          }
          catch(SQLException e)
          {
          }
        }
      } while (deadlock);
    }
    if ( DSYUtilities.tracingExit() )
      DSYUtilities.traceExit( CLASSNAME, "deleteTables", null );
  }


  /**
   * drop dbobject by name, no error if does not exist
   * @param iStmt                         used for drop command
   * @param iType                         type of db object
   * @param iName                         name of the object
   */
  private void dropDbObject(Statement iStmt, String iType, String iName )
  {
    // iType goes into the SQL as given, for example Table, Trigger or Index. A name without a
    // schema resolves to the connection's default schema. All errors, including a missing object,
    // are ignored, so callers can drop unconditionally.
    String query = new StringBuffer().append("DROP ")
                                     .append(iType).append(" ")
                                     .append(iName).toString();

    if ( DSYUtilities.tracingSQL() )
      DSYUtilities.traceSQL( CLASSNAME, "dropDbObject", null, query );

    try
    {
      iStmt.executeUpdate(query);
    }
    catch(SQLException e)
    {
    }
  }

   /**
    *
    * This method generates a suffix for the CDDM replication tables, based on the current timestamp.
    *
    * @returns the suffix for the table
    *
    */
   private String generateSuffix()
   {
      // get current time and create suffix from it
      Calendar tCalendar = Calendar.getInstance();
      // Builds the table suffix from the current time: the year, then the day of year as 3 digits,
      // hour, minute and second as 2 digits each, and milliseconds as 3 digits, 16 digits for a
      // four-digit year. Day 5 at 09:07:03.042 gives YYYY005090703042. Two calls within the same
      // millisecond return the same suffix.
      StringBuffer tTime = new StringBuffer(String.valueOf(tCalendar.get(Calendar.YEAR)));
      // Left-pads the day of year, 1 to 366, to three digits: 5 becomes 005 and 45 becomes 045.
      switch (String.valueOf(tCalendar.get(Calendar.DAY_OF_YEAR)).length())
      {
         case 1:
            tTime.append("00");
            break;
         case 2:
            tTime.append("0");
      }
      tTime.append(String.valueOf(tCalendar.get(Calendar.DAY_OF_YEAR)));
      switch (String.valueOf(tCalendar.get(Calendar.HOUR_OF_DAY)).length())
      {
         case 1:
            tTime.append("0");
      }
      tTime.append(String.valueOf(tCalendar.get(Calendar.HOUR_OF_DAY)));
      switch (String.valueOf(tCalendar.get(Calendar.MINUTE)).length())
      {
         case 1:
            tTime.append("0");
      }
      tTime.append(String.valueOf(tCalendar.get(Calendar.MINUTE)));
      switch (String.valueOf(tCalendar.get(Calendar.SECOND)).length())
      {
         case 1:
            tTime.append("0");
      }
      tTime.append(String.valueOf(tCalendar.get(Calendar.SECOND)));
      // Milliseconds, 0 to 999, are padded to three digits the same way, so 7 becomes 007.
      switch (String.valueOf(tCalendar.get(Calendar.MILLISECOND)).length())
      {
         case 1:
            tTime.append("00");
            break;
         case 2:
            tTime.append("0");
      }
      tTime.append(String.valueOf(tCalendar.get(Calendar.MILLISECOND)));

      return tTime.toString();
   }

   /**
    *
    * This method generates the SQL for creating the client version (CV) table.
    *
    * @returns the SQL for creating the CV table
    *
    */
   private String getCreateClientVersionTableString(String iSuffix)
   {
      String ret =
         new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                                   .append(".CV").append(iSuffix)
                                                   .append(" (CLIENT VARCHAR(60) NOT NULL PRIMARY KEY,")
                                                   .append(" STAGE_VERSION INT NOT NULL,")
                                                   .append(" OUT_VERSION INT NOT NULL)")
                                                   .append(myTablespaceString_)
                                                   .toString();
      // CLIENT is the primary key, so CV holds one row per client.
      return ret;
   }

   /**
    *
    * This method generates the SQL for altering the client version (CV) table to be volatile.
    *
    * @returns the SQL for altering the CV table
    *
    */
   private String getAlterClientVersionTableString(String iSuffix)
   {
      String ret =
         new StringBuffer().append("ALTER TABLE ").append(mySchema_)
                           .append(".CV").append(iSuffix)
                           .append(" VOLATILE")
                           .toString();

      // VOLATILE tells DB2 the table's size varies widely, so its plans prefer the index over
      // table statistics.
      return ret;
   }

   /**
    *
    * This method generates the string for trigger1 of the CV Table, which updates the GCV table.
    *
    * @returns the string for trigger1 of the CV Table
    *
    */
   private String getCreateCVTableTrigger1String(String iSuffix)
   {
      // update the global client version count when a result version is accepted
      String ret =
         new StringBuffer().append("CREATE TRIGGER ").append(mySchema_)
                           .append(".T3").append(iSuffix)
                           .append(" AFTER UPDATE OF OUT_VERSION ON ")
                           .append(mySchema_).append(".CV").append(iSuffix)
                           .append(" REFERENCING OLD AS oldrow NEW AS newrow")
                           .append(" FOR EACH ROW MODE DB2SQL")
                           .append(" WHEN (oldrow.OUT_VERSION <> newrow.OUT_VERSION)")
                           .append(" UPDATE ").append(mySchema_).append(".GLOBALCV SET COUNT=COUNT+1")
                           .append(" WHERE VERSION=newrow.OUT_VERSION")
                           .toString();
      // The CV triggers T3 to T6 keep GLOBALCV.COUNT in step with CV. An insert adds 1 to the rows
      // for the new client's stage and out versions, and a delete subtracts 1 from both. An
      // OUT_VERSION change adds 1 to the new version, and a STAGE_VERSION change subtracts 1 from
      // the old one. They only update existing rows, so a version without a GLOBALCV row is not
      // counted. A client whose two versions are equal touches that row once. Insert and delete
      // ignore clients with a negative OUT_VERSION. createTables does not create these triggers.
      return ret;
   }

   /**
    *
    * This method generates the string for trigger2 of the CV Table, which updates the GCV table.
    *
    * @returns the string for trigger2 of the CV Table
    *
    */
   private String getCreateCVTableTrigger2String(String iSuffix)
   {
      // update the global client version count when a client is deleted
      String ret =
         new StringBuffer().append("CREATE TRIGGER ").append(mySchema_)
                           .append(".T4").append(iSuffix)
                           .append(" AFTER DELETE ON ")
                           .append(mySchema_).append(".CV").append(iSuffix)
                           .append(" REFERENCING OLD AS oldrow")
                           .append(" FOR EACH ROW MODE DB2SQL")
                           .append(" WHEN (oldrow.OUT_VERSION >= 0)")
                           .append(" UPDATE ").append(mySchema_).append(".GLOBALCV SET COUNT=COUNT-1")
                           .append(" WHERE VERSION=oldrow.STAGE_VERSION")
                           .append(" OR VERSION=oldrow.OUT_VERSION")
                           .toString();

      return ret;
   }

   /**
    *
    * This method generates the string for trigger3 of the CV Table, which updates the GCV table.
    *
    * @returns the string for trigger 3 of the CV Table
    *
    */
   private String getCreateCVTableTrigger3String(String iSuffix)
   {
      // update the global client version count when new data is staged
      String ret =
         new StringBuffer().append("CREATE TRIGGER ").append(mySchema_)
                           .append(".T5").append(iSuffix)
                           .append(" AFTER UPDATE OF STAGE_VERSION ON ")
                           .append(mySchema_).append(".CV").append(iSuffix)
                           .append(" REFERENCING OLD AS oldrow NEW AS newrow")
                           .append(" FOR EACH ROW MODE DB2SQL")
                           .append(" WHEN (oldrow.STAGE_VERSION <> newrow.STAGE_VERSION)")
                           .append(" UPDATE ").append(mySchema_).append(".GLOBALCV SET COUNT=COUNT-1")
                           .append(" WHERE VERSION=oldrow.STAGE_VERSION")
                           .toString();

      return ret;
   }

   /**
    *
    * This method generates the string for trigger4 of the CV Table, which updates the GCV table.
    *
    * @returns the string for trigger 4 of the CV Table
    *
    */
   private String getCreateCVTableTrigger4String(String iSuffix)
   {
      // update the global client version count when a client is inserted
      String ret =
         new StringBuffer().append("CREATE TRIGGER ").append(mySchema_)
                           .append(".T6").append(iSuffix)
                           .append(" AFTER INSERT ON ")
                           .append(mySchema_).append(".CV").append(iSuffix)
                           .append(" REFERENCING NEW AS newrow")
                           .append(" FOR EACH ROW MODE DB2SQL")
                           .append(" WHEN (newrow.OUT_VERSION >= 0)")
                           .append(" UPDATE ").append(mySchema_).append(".GLOBALCV SET COUNT=COUNT+1")
                           .append(" WHERE VERSION=newrow.STAGE_VERSION")
                           .append(" OR VERSION=newrow.OUT_VERSION")
                           .toString();

      return ret;
   }

   /**
    *
    * This method generates the SQL for creating the default value (DV) table.
    *
    * @returns the SQL for creating the DV table
    *
    */
   private String getCreateDefaultValueTableString(String iSuffix)
   {
      String ret = null;
      Vector tDfltCols = myTableInfo_.getDefaultColumns();
      if ((tDfltCols != null) && (tDfltCols.size() != 0))
      {
         Vector tDefaultCols = myTableInfo_.getDefaultColumns();
         StringBuffer tDVBuffer = new StringBuffer();
         for(int i = 0; i < tDefaultCols.size(); i++)
         {
           RDbColumnInfo tCol = (RDbColumnInfo) (tDefaultCols.elementAt(i));
           tDVBuffer.append(new StringBuffer().append(" ").append(tCol.getCreateColumnSQL("$")).toString());
           if (i < tDefaultCols.size() - 1)
             tDVBuffer.append(",");
         }
         String tDefaultColDefs = tDVBuffer.toString();

         // One row per CLIENT and SWVER. The columns are the default columns as given by
         // getCreateColumnSQL("$"), joined by commas.
         ret =
            new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                                      .append(".DV").append(iSuffix)
                                                      .append(" (CLIENT VARCHAR(60) NOT NULL,")
                                                      .append(" SWVER INT NOT NULL,")
                                                      .append(tDefaultColDefs)
                                                      .append(",")
                                                      .append(" PRIMARY KEY (CLIENT,SWVER))")
                                                      .append(myTablespaceString_)
                                                      .toString();
      }
      return ret;
   }

   /**
    * This method generates the SQL for altering a table's CLIENT column to have max length 60
    */
   private String getCreateExtendClientString(String iTablename)
   {
      // iTablename is unqualified; mySchema_ is prepended here.
      String ret =
         new StringBuffer().append("ALTER TABLE ").append(mySchema_).append(".")
                           .append(iTablename).append(" ALTER COLUMN CLIENT SET DATA TYPE VARCHAR(60)")
                           .toString();
      return ret;
   }

   /**
    *
    * This method generates the SQL for creating the global client version (GCV) table.
    *
    * @returns the SQL for creating the GCV table
    *
    */
   private String getCreateGCVTableString()
   {
      String ret =
         new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                                   .append(".GLOBALCV")
                                                   .append(" (VERSION INT NOT NULL PRIMARY KEY,")
                                                   .append(" COUNT INT NOT NULL,")
                                                   .append(" REPL_DATE DATE NOT NULL)")
                                                   .toString();
      return ret;
   }

   /**
    *
    * This method generates the string for trigger1 of the GCV Table, which removes entries from GCV.
    *
    * @returns the string for trigger1 of the GCV Table
    *
    */
   private String getCreateGCVTableTrigger1String()
   {
      String ret =
         new StringBuffer().append("CREATE TRIGGER ").append(mySchema_)
                           .append(".T7GCV")
                           .append(" AFTER UPDATE ON ")
                           .append(mySchema_).append(".GLOBALCV")
                           .append(" REFERENCING NEW AS newrow FOR EACH ROW MODE DB2SQL")
                           .append(" WHEN (newrow.COUNT=0)")
                           .append(" DELETE FROM ").append(mySchema_).append(".GLOBALCV")
                           .append(" WHERE VERSION=newrow.VERSION")
                           .toString();

      // Deletes a GLOBALCV row as soon as an update leaves its COUNT at 0. reviseGlobal1To2 drops
      // this trigger.
      return ret;
   }

   /**
    *
    * This method generates the SQL for creating the output (OT) table.
    *
    * @returns the SQL for creating the OT table
    *
    */
   private String getCreateOutputTableString(String iSuffix)
   {
      // NOT NULL is removed from the data column definitions in both cases, so output rows may
      // leave data columns null. REJECT is part of the key, so one client and key can have rows
      // with different REJECT values.
      String ret =
         new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                                   .append(".OT").append(iSuffix)
                                                   .append(" (CLIENT VARCHAR(60) NOT NULL,")
                                                   .append(" OP CHAR(1) NOT NULL,")
                                                   .append(mySyncPKColDefs_)
                                                   .append(DSYUtilities.replace(DSYUtilities.replace(mySyncDCColDefs_," NOT NULL", "" , false)," not null", "" , false)) // remove NOT NULLs
                                                   .append(",")
                                                   .append(" REJECT INT NOT NULL WITH DEFAULT,")
                                                   .append(" REJECTCODE VARCHAR(40) NOT NULL WITH DEFAULT,")
                                                   .append(" MSGNUM INT,")
              		                                   .append(" PRIMARY KEY (CLIENT, ")
                                                   .append(mySyncPKColRefs_).append(", REJECT))")
                                                   .append(myTablespaceString_)
                                                   .toString();
      return ret;
   }


   /**
    * This method generates the SQL for creating the output (OT) table for tables that existed
    * before revision 2 (with both the ROWNUM and the MSGNUM column)
    * @returns the SQL for creating the OT table
    */
   private String getCreateOutputTableStringPreRevision2(String iSuffix)
   {
      // Used only by revise0To1. Keeps CLIENT at VARCHAR(32) and adds ROWNUM, which revise1To2
      // later removes. Adds no tablespace clause.
      String ret =
         new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                                   .append(".OT").append(iSuffix)
                                                   .append(" (CLIENT VARCHAR(32) NOT NULL,")
                                                   .append(" OP CHAR(1) NOT NULL,")
                                                   .append(mySyncPKColDefs_)
                                                   .append(DSYUtilities.replace(DSYUtilities.replace(mySyncDCColDefs_," NOT NULL", "" , false)," not null", "" , false)) // remove NOT NULLs
                                                   .append(",")
                                                   .append(" REJECT INT NOT NULL WITH DEFAULT,")
                                                   .append(" REJECTCODE VARCHAR(40) NOT NULL WITH DEFAULT,")
                                                   .append(" ROWNUM INT,")
                                                   .append(" MSGNUM INT,")
   										                             .append(" PRIMARY KEY (CLIENT, ")
 								                                   .append(mySyncPKColRefs_).append(", REJECT))")
                                                   .toString();
      return ret;
   }

   private String getCreateSessionCancellationTableString(String iSuffix)
   {
      // Same layout as OT without MSGNUM.
      String ret =
         new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                                   .append(".SC").append(iSuffix)
                                                   .append(" (CLIENT VARCHAR(60) NOT NULL,")
                                                   .append(" OP CHAR(1) NOT NULL,")
                                                   .append(mySyncPKColDefs_)
                                                   .append(DSYUtilities.replace(DSYUtilities.replace(mySyncDCColDefs_," NOT NULL", "" , false)," not null", "" , false)) // remove NOT NULLs
                                                   .append(",")
                                                   .append(" REJECT INT NOT NULL WITH DEFAULT,")
                                                   .append(" REJECTCODE VARCHAR(40) NOT NULL WITH DEFAULT,")
             		                                   .append(" PRIMARY KEY (CLIENT, ")
                                                   .append(mySyncPKColRefs_).append(", REJECT))")
                                                   .append(myTablespaceString_)
                                                   .toString();
      return ret;
   }

   /**
    *
    * This method generates the string for a trigger that generates a unique RID for the TV table.
    *
    * @returns the string for a SRID trigger on the TV table
    *
    */
   private String getCreateSRIDTriggerString(String iSuffix)
   {
      // BEFORE INSERT sets SRID on every inserted row and overrides any supplied value.
      // generate_unique() returns 13 bytes of bit data, which fits TV's CHAR(13) FOR BIT DATA.
      String ret = new StringBuffer().append("CREATE TRIGGER ").append(mySchema_)
                                     .append(".T1").append(iSuffix)
                                     .append(" NO CASCADE BEFORE INSERT ON ")
                                     .append(mySchema_).append(".TV").append(iSuffix)
                                     .append(" REFERENCING NEW AS newrow")
                                     .append(" FOR EACH ROW MODE DB2SQL SET SRID = generate_unique()")
                                     .toString();
      return ret;
   }

   /**
    *
    * This method generates the string for index2 of the ST Table.
    *
    * @returns the string for index2 of the ST Table
    *
    */
   private String getCreateStagingTableIndex2String(String iSuffix)
   {
      // ST index2 and index3 are both named IC plus the suffix, so only one can exist per suffix;
      // revise3To4 drops the first before creating the second.
      String ret =
         new StringBuffer().append("CREATE INDEX IC").append(iSuffix)
                           .append(" ON ").append(mySchema_)
                           .append(".ST").append(iSuffix)
                           .append("(SWVER ASC,ACCEPT DESC)")
                           .toString();
      return ret;
   }

   /**
    *
    * This method generates the string for index3 of the ST Table.
    *
    * @returns the string for index3 of the ST Table
    *
    */
   private String getCreateStagingTableIndex3String(String iSuffix)
   {
      String ret = new StringBuffer().append("CREATE INDEX IC").append(iSuffix)
                                     .append(" ON ").append(mySchema_)
                                     .append(".ST").append(iSuffix)
                                     .append("(SWVER DESC,ACCEPT ASC,OP ASC,CLIENT ASC)")
                                     .toString();
      return ret;
   }

   /**
    *
    * This method generates the SQL for creating the staging (ST) table.
    *
    * @returns the SQL for creating the ST table
    *
    */
   private String getCreateStagingTableString(String iSuffix)
   {
      // The primary key is the key columns, SWVER and CLIENT. ACCEPT defaults to -1.
      String ret =
         new StringBuffer().append("CREATE TABLE ").append(mySchema_).append(".ST").append(iSuffix)
                                                   .append(" (CLIENT VARCHAR(60) NOT NULL,")
                                                   .append(" OP CHAR(1) NOT NULL WITH DEFAULT,")
                                                   .append(mySyncPKColDefs_)
                                                   .append(DSYUtilities.replace(mySyncDCColDefs_," NOT NULL", "" , false)) // remove NOT NULLS
                                                   .append(",")
                                                   .append(" ACCEPT INT NOT NULL WITH DEFAULT -1,")
                                                   .append(" SWVER INT NOT NULL,")
                                                   .append(" REJECTCODE VARCHAR(40) NOT NULL WITH DEFAULT,")
                                                   .append(" PRIMARY KEY(")
                                                   .append(mySyncPKColRefs_)
                                                   .append(",SWVER,CLIENT))")
                                                   .append(myTablespaceString_)
                                                   .toString();
      return ret;
   }

   /**
    *
    * This method generates the string for index1 of the TV Table.
    *
    * @returns the string for index1 of the TV Table
    *
    */
   private String getCreateTupleVersionTableIndex1String(String iSuffix)
   {
      // Unique over the key columns, so TV holds at most one row per key.
      String ret =
         new StringBuffer().append("CREATE UNIQUE INDEX IB").append(iSuffix)
                           .append(" ON ").append(mySchema_).append(".TV")
                           .append(iSuffix).append("(")
                           .append(mySyncPKColRefs_)
                           .append(" ASC)")
                           .toString();

      return ret;
   }

   /**
    *
    * This method generates the string for index2 of the TV Table.
    *
    * @returns the string for index2 of the TV Table
    *
    */
   private String getCreateTupleVersionTableIndex2String(String iSuffix)
   {
      String ret =
         new StringBuffer().append("CREATE INDEX ID").append(iSuffix)
                           .append(" ON ").append(mySchema_).append(".TV")
                           .append(iSuffix).append("(VERSION DESC,DELETED ASC)")
                           .toString();

      return ret;
   }

   /**
    *
    * This method generates the string for index3 of the TV Table.
    *
    * @returns the string for index3 of the TV Table
    *
    */
   private String getCreateTupleVersionTableIndex3String(String iSuffix)
   {
      String ret = new StringBuffer().append("CREATE INDEX IE").append(iSuffix)
                                     .append(" ON ").append(mySchema_).append(".TV")
                                     .append(iSuffix).append("(VERSION ASC)")
                                     .toString();
      return ret;
   }

   /**
    *
    * This method generates the SQL for creating the tuple version (TV) table.
    *
    * @returns the SQL for creating the TV table
    *
    */
   private String getCreateTupleVersionTableString(String iSuffix)
   {
      // SRID is the primary key. Key columns come from the full list, while copies into TV name
      // the sync list; both come from getReplicatedPrimaryKeyColumns.
      String ret = new StringBuffer().append("CREATE TABLE ").append(mySchema_)
                                     .append(".TV").append(iSuffix)
                                     .append(" (SRID CHAR(13) FOR BIT DATA NOT NULL, ")
                                     .append(myFullPKColDefs_)
                                     .append(",")
                                     .append(" VERSION INT NOT NULL,")
                                     .append(" DELETED INT NOT NULL WITH DEFAULT,")
                                     .append(" CLIENT VARCHAR(60) NOT NULL WITH DEFAULT,")
                                     .append(" PRIMARY KEY (SRID))")
                                     .append(myTablespaceString_)
                                     .toString();
      return ret;
   }

   /**
    *
    * This method initializes local string constants used in CDDM table creation.
    *
    */
   private void initStrings()
   {
      Vector tFullPKCols = myTableInfo_.getReplicatedPrimaryKeyColumns();
      myTableInfo_.getReplicatedNonPrimaryKeyColumns();
      Vector tSyncPKCols = myTableInfo_.getReplicatedPrimaryKeyColumns();
      Vector tSyncDataCols = myTableInfo_.getSubscribedColumnsNotReplicatedPrimaryKeyColumns();

      RDbColumnInfo tCol;
      StringBuffer tPKBuffer = new StringBuffer();
      StringBuffer tPKBuffer1 = new StringBuffer();
      StringBuffer tPKBuffer2 = new StringBuffer();
      StringBuffer tPKBuffer3 = new StringBuffer();
      // Every builder puts the key strings in a PRIMARY KEY or index column list, and the DDL has
      // no form without them, so at least one replicated primary-key column is expected.
      for(int i = 0; i < tFullPKCols.size(); i++)
      {
         tCol = (RDbColumnInfo)(tFullPKCols.elementAt(i));
         tPKBuffer.append(new StringBuffer().append(" ").append(tCol.getCreateColumnSQL("$")).toString());
         tPKBuffer1.append(tCol.getName("$"));
         if (i < tFullPKCols.size() - 1)
         {
           tPKBuffer.append(",");
           tPKBuffer1.append(", ");
         }
      }
      for (int i = 0; i < tSyncPKCols.size(); i++)
      {
        tCol = (RDbColumnInfo)(tSyncPKCols.elementAt(i));
        tPKBuffer2.append(new StringBuffer().append(" ").append(tCol.getCreateColumnSQL("$")).toString());
        tPKBuffer3.append(tCol.getName("$"));
        if (i < tSyncPKCols.size() - 1)
        {
            tPKBuffer2.append(",");
            tPKBuffer3.append(", ");
        }
      }
      // With key columns A and B, the definitions read " <A def>, <B def>" and the references "A,
      // B". Each def is what getCreateColumnSQL("$") returns and each name what getName("$")
      // returns. The full and sync lists come from the same call, so they are equal.
      myFullPKColDefs_ = tPKBuffer.toString();
      myFullPKColRefs_ = tPKBuffer1.toString();
      mySyncPKColDefs_ = tPKBuffer2.toString();
      mySyncPKColRefs_ = tPKBuffer3.toString();

      // Each data column definition is preceded by ", ", so mySyncDCColDefs_ is appended straight
      // after the key definitions and is empty when there are no data columns. With data columns C
      // and D the definitions read ", <C def>, <D def>" and the references "C,D", with no space.
      StringBuffer tSyncDCBuffer = new StringBuffer();
      StringBuffer tSyncDCRefBuffer = new StringBuffer();
      for (int i = 0; i < tSyncDataCols.size(); i++)
      {
         tSyncDCBuffer.append(", ");
         tCol = (RDbColumnInfo)(tSyncDataCols.elementAt(i));
         tSyncDCBuffer.append(new StringBuffer().append(" ").append(tCol.getCreateColumnSQL("$")).toString());
         tSyncDCRefBuffer.append(tCol.getName("$"));
         if (i < tSyncDataCols.size() - 1)
           tSyncDCRefBuffer.append(",");
      }

      mySyncDCColDefs_ = tSyncDCBuffer.toString();
      mySyncDCColRefs_ = tSyncDCRefBuffer.toString();
   }

   public static boolean isGlobalLevelCorrect(int oldLevel)
   {
      // Only an exact match counts, so a stored level above GLOBAL_REQUIRED_REVISION_LEVEL also
      // reports false, while reviseTables runs no step for it.
      if (oldLevel != GLOBAL_REQUIRED_REVISION_LEVEL)
        return false;
      return true;
   }

   public static boolean isLevelCorrect(int oldLevel)
   {
     // Exact match only, as for the global level; a higher stored level also reports false.
     if (oldLevel != REQUIRED_REVISION_LEVEL)
       return false;
     return true;
   }
   /**
    *
    * This method loads existing client versions into the global client version table.
    *
    * @param iConn    Connection to database
    * @param iSuffix  The suffix for the subscription being replicated
    *
    * @exception SQLException  Thrown if unable to perform load
    *
    */
   private void loadToGCV(Connection iConn, String iSuffix) throws SQLException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "loadToGCV", new Object[] {iConn, iSuffix });

      ResultSet rs = null;
      Statement stmt = null;
      PreparedStatement pStmt = null;
      try
      {
         stmt = iConn.createStatement();
         // Adds a COUNT 0 row for every version that a client of this CV table holds as
         // STAGE_VERSION or OUT_VERSION. Negative versions and versions already in GLOBALCV are
         // skipped. The EXCEPT compares whole rows, but 0 and CURRENT DATE are the same on both
         // sides, so only VERSION decides.
         String query = new StringBuffer().append("INSERT INTO ").append(mySchema_)
                                          .append(".GLOBALCV(VERSION,COUNT,REPL_DATE)")
                                          .append(" (SELECT STAGE_VERSION,0,CURRENT DATE FROM ").append(mySchema_)
                                          .append(".CV").append(iSuffix)
                                          .append(" WHERE STAGE_VERSION >= 0")
                                          .append(" UNION")
                                          .append(" SELECT OUT_VERSION,0,CURRENT DATE FROM ").append(mySchema_)
                                          .append(".CV").append(iSuffix)
                                          .append(" WHERE OUT_VERSION >= 0)")
                                          .append(" EXCEPT")
                                          .append(" SELECT VERSION,0,CURRENT DATE FROM ").append(mySchema_)
                                          .append(".GLOBALCV")
                                          .toString();

         if ( DSYUtilities.tracingSQL() )
           DSYUtilities.traceSQL( CLASSNAME, "loadToGCV", null, query );
         stmt.executeUpdate(query);

         // Adds to every GLOBALCV row the number of clients in this CV table whose stage or out
         // version equals it; a client matching on both counts once. Clients (stage 5, out 4) and
         // (stage 5, out 5) add 1 to version 4 and 2 to version 5. Rows with no match, including
         // rows from other tables, get 0 added.
         query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".GLOBALCV SET COUNT = COUNT +")
                                   .append(" (SELECT COUNT(CLIENT) FROM ").append(mySchema_).append(".CV").append(iSuffix)
                                   .append(" WHERE ").append(mySchema_).append(".GLOBALCV.VERSION = STAGE_VERSION")
                                   .append(" OR ").append(mySchema_).append(".GLOBALCV.VERSION = OUT_VERSION)")
                                   .toString();
         if ( DSYUtilities.tracingSQL() )
           DSYUtilities.traceSQL( CLASSNAME, "loadToGCV", null, query );
         stmt.executeUpdate(query);
      }
      catch (SQLException e)
      {
         if ( DSYUtilities.tracingException() )
           DSYUtilities.traceException( CLASSNAME, "loadToGCV", e );
         throw e;
      }
      finally
      {
         if (rs != null)
         {
            rs.close();
            rs = null;
         }
         if (stmt != null)
         {
            stmt.close();
            stmt = null;
         }
         if (pStmt != null)
         {
            pStmt.close();
            pStmt = null;
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "loadToGCV", null );
   }

   private void modifyTupleVersionTableForVerticalPartitioning()
   {
     // not used
   }

   /**
    * Rebuilds ST, TV, OT and SC under a temporary suffix, copies the data, drops the originals and
    * renames the copies back to the current suffix. OT is built in its pre-revision-2 layout so
    * revise1To2 can convert it next. Indexes are left to later steps.
    */
   private void revise0To1( Connection iConn ) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise0To1", new Object[] {iConn });

      // set up column definition and reference strings for building sync table, tuple table
      initStrings();

      String newSuffix = generateSuffix();

      Statement stmt = null;

      try
      {
        stmt = iConn.createStatement();

        // Drop old tables
        // original suffix drop
        // drop the DT table and the T2 and T1 triggers
        dropDbObject( stmt, "Table", mySchema_ + ".DT" + mySuffix_ );
        // T1 is recreated only at the end, on the renamed TV, so no trigger rewrites SRIDs while
        // TV rows are copied.
        dropDbObject( stmt, "Trigger", mySchema_ + ".T2" + mySuffix_ );
        dropDbObject( stmt, "Trigger", mySchema_ + ".T1" + mySuffix_ );

        // Create new tables and indices
        String query = getCreateStagingTableString(newSuffix);
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        query = getCreateTupleVersionTableString(newSuffix);
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        query = getCreateOutputTableStringPreRevision2(newSuffix);
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        query = getCreateSessionCancellationTableString(newSuffix);
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // update original staging table op from null to empty, accept from null to -1
        // and rejectcode from null to empty
        query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".ST").append(mySuffix_)
                                  .append(" SET OP = '' WHERE OP IS NULL").toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        // The new ST declares OP, ACCEPT and REJECTCODE NOT NULL, so nulls in the old table are
        // replaced before the copy. The same is done below for CLIENT in TV and REJECTCODE in OT
        // and SC.
        stmt.executeUpdate(query);

        query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".ST").append(mySuffix_)
                                  .append(" SET ACCEPT = -1 WHERE ACCEPT IS NULL").toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".ST").append(mySuffix_)
                                  .append(" SET REJECTCODE = '' WHERE REJECTCODE IS NULL").toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // copy data to new staging table
        query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".ST").append(newSuffix)
                                  .append(" SELECT * FROM ").append(mySchema_).append(".ST").append(mySuffix_)
                                  .toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        // SELECT * relies on the old and new tables having the same columns in the same order; the
        // OT and SC copies below rely on it too.
        stmt.executeUpdate(query);

        // update original tuple version table, change client from null to empty
        query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".TV").append(mySuffix_)
                                  .append(" SET CLIENT = '' WHERE CLIENT IS NULL").toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // copy data to new tuple version table
        query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".TV").append(newSuffix)
                                  .append("(SRID,")
                                  .append(mySyncPKColRefs_)
                                  .append(",VERSION,DELETED,CLIENT) SELECT SRID,")
                                  .append(mySyncPKColRefs_)
                                  .append(",VERSION,DELETED,CLIENT FROM ").append(mySchema_)
                                  .append(".TV").append(mySuffix_)
                                  .toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        // TV is copied by column name with the old SRID values. The new table has no SRID trigger
        // yet, so those values are kept.
        stmt.executeUpdate(query);

        // update original output table, change rejectcode from null to empty
        query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".OT").append(mySuffix_)
                                  .append(" SET REJECTCODE = '' WHERE REJECTCODE IS NULL").toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // copy data to new output table
        query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".OT").append(newSuffix)
                                  .append(" SELECT * FROM ").append(mySchema_).append(".OT").append(mySuffix_)
                                  .toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // update original session cancellation table, change rejectcode from null to empty
        query = new StringBuffer().append("UPDATE ").append(mySchema_).append(".SC").append(mySuffix_)
                                  .append(" SET REJECTCODE = '' WHERE REJECTCODE IS NULL").toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // copy data to session cancellation table
        query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".SC").append(newSuffix)
                                  .append(" SELECT * FROM ").append(mySchema_).append(".SC").append(mySuffix_)
                                  .toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // drop the original storage tables
        dropDbObject( stmt, "Table", mySchema_ + ".ST" + mySuffix_ );
        dropDbObject( stmt, "Table", mySchema_ + ".TV" + mySuffix_ );
        dropDbObject( stmt, "Table", mySchema_ + ".OT" + mySuffix_ );
        dropDbObject( stmt, "Table", mySchema_ + ".SC" + mySuffix_ );

        // rename the new storage tables
        query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".ST").append(newSuffix)
                                      .append(" TO ").append("ST").append(mySuffix_).toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        // RENAME TABLE takes an unqualified new name, and the table stays in mySchema_. The
        // originals must already be dropped, or the new names would clash.
        stmt.executeUpdate(query);

        query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".TV").append(newSuffix)
                                      .append(" TO ").append("TV").append(mySuffix_).toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".OT").append(newSuffix)
                                      .append(" TO ").append("OT").append(mySuffix_).toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".SC").append(newSuffix)
                                      .append(" TO ").append("SC").append(mySuffix_).toString();
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        stmt.executeUpdate(query);

        // create the SRID trigger on the TV table
        query = getCreateSRIDTriggerString(mySuffix_);
        if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise0to1", null, query );
        // Recreating T1 last means only rows inserted after the upgrade get generated SRIDs.
        stmt.executeUpdate(query);

      }
      catch (Exception e)
      {
         // Any failure, including a failed copy, becomes ReplicationException, and reviseTables
         // then rolls back the whole step.
         DSYUtilities.traceException( CLASSNAME, "revise0to1", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
        try
          {
            // close the statement
            if (stmt != null)
               stmt.close();
          }
          catch (SQLException e)
          {
          }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise0To1", null );
   }

   /**
    * Rebuilds OT without the ROWNUM column: a new OT under a temporary suffix, a copy by column
    * name, then the drop and a rename back to the current suffix. Needs initStrings for the column
    * reference lists.
    */
   private void revise1To2(Connection iConn) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise1To2", new Object[] {iConn });

      // set up column definition and reference strings for building sync table, tuple table
      initStrings();
      String newSuffix = generateSuffix();

      Statement stmt = null;

      try
      {
         stmt = iConn.createStatement();

         // create new output table
         String query = getCreateOutputTableString(newSuffix);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise1to2", null, query );
         stmt.executeUpdate(query);
         // copy data to new output table (except rownum column)
         query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".OT").append(newSuffix)
                                   .append(" SELECT CLIENT,OP,").append(mySyncPKColRefs_).append(",")
                                   .append(mySyncDCColRefs_).append(",REJECT,REJECTCODE,MSGNUM FROM ").append(mySchema_)
                                   .append(".OT").append(mySuffix_).toString();
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise1to2", null, query );
         // Columns are listed by name so ROWNUM is left behind. The order must match the new OT:
         // CLIENT, OP, key columns, data columns, REJECT, REJECTCODE, MSGNUM.
         stmt.executeUpdate(query);
         // drop the original output table
         dropDbObject( stmt, "Table", mySchema_ + ".OT" + mySuffix_ );
         // rename the new table
         query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".OT").append(newSuffix)
                                   .append(" TO ").append("OT").append(mySuffix_).toString();
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise1to2", null, query );
         stmt.executeUpdate(query);
      }
      catch (Exception e)
      {
         DSYUtilities.traceException( CLASSNAME, "revise1to2", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
        try
         {
           // Close the statement
           if (stmt != null)
              stmt.close();
         }
         catch (SQLException e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise1To2", null );
   }

   /**
    *
    * This method drops the staging table and tuple versions table and recreates it with the revised index.
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    *
    */
   private void revise2To3(Connection iConn) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise2To3", new Object[] {iConn });

      // set up column definition and reference strings for building sync table, tuple table
      initStrings();
      Statement stmt = null;

      String newSuffix = generateSuffix();
      try
      {
         stmt = iConn.createStatement();

         // drop the old T1 trigger, if there is one
         dropDbObject( stmt, "Trigger", mySchema_ + ".T1" + mySuffix_ );

         // necessary for dropping/recreating the ST table
         String query = getCreateStagingTableString(newSuffix);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);
         // create the new tuple version table
         query = getCreateTupleVersionTableString(newSuffix);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);
         // now create the index on the current suffix
         query = getCreateStagingTableIndex2String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);
         // copy data to new staging table
         query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".ST").append(newSuffix)
                                   .append(" SELECT * FROM ").append(mySchema_).append(".ST").append(mySuffix_)
                                   .toString();
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);
         // copy data to new tuple version table
         query = new StringBuffer().append("INSERT INTO ").append(mySchema_).append(".TV").append(newSuffix)
                                   .append("(SRID,")
                                   .append(mySyncPKColRefs_)
                                   .append(",VERSION,DELETED,CLIENT) SELECT SRID,")
                                   .append(mySyncPKColRefs_)
                                   .append(",VERSION,DELETED,CLIENT FROM ").append(mySchema_)
                                   .append(".TV").append(mySuffix_)
                                   .toString();
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         // As in revise0To1, SRIDs are copied unchanged because the SRID trigger is recreated only
         // after the rename.
         stmt.executeUpdate(query);

         // The originals are dropped only after both copies succeed; an earlier failure leaves
         // them in place for the rollback.
         dropDbObject( stmt, "Table", mySchema_ + ".ST" + mySuffix_ );
         dropDbObject( stmt, "Table", mySchema_ + ".TV" + mySuffix_ );

         // rename the new storage tables
         query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".ST").append(newSuffix)
                                       .append(" TO ").append("ST").append(mySuffix_).toString();
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);

         query = new StringBuffer().append("RENAME TABLE ").append(mySchema_).append(".TV").append(newSuffix)
                                       .append(" TO ").append("TV").append(mySuffix_).toString();
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);

         // recreate the SRID trigger on the renamed TV table
         query = getCreateSRIDTriggerString(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise2to3", null, query );
         stmt.executeUpdate(query);

      }
      catch (Exception e)
      {
         DSYUtilities.traceException( CLASSNAME, "revise2to3", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
        try
         {
           // Close the statement
           if (stmt != null)
              stmt.close();
         }
         catch (SQLException e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise2To3", null );

   }

   /**
    *
    * This method drops and recreates the tuple version and staging table indexes using adjusted column sort orders.
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    *
    */
   private void revise3To4(Connection iConn) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise3To4", new Object[] {iConn });

      // set up column definition and reference strings for building sync table, tuple table
      initStrings();
      Statement stmt = null;

      try
      {
         // IC is dropped by unqualified name and recreated with the index3 column order. The TV
         // indexes IB and ID are created here; none of the earlier steps create them.
         stmt = iConn.createStatement();
         // Drop existing indexes
         dropDbObject( stmt, "Index", "IC" + mySuffix_ );
         // Create new indices
         String query = getCreateStagingTableIndex3String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise3to4", null, query );
         stmt.executeUpdate(query);
         query = getCreateTupleVersionTableIndex1String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise3to4", null, query );
         stmt.executeUpdate(query);
         query = getCreateTupleVersionTableIndex2String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise3to4", null, query );
         stmt.executeUpdate(query);
      }
      catch (Exception e)
      {
         DSYUtilities.traceException( CLASSNAME, "revise3to4", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
        try
         {
           // Close the statement
           if (stmt != null)
              stmt.close();
         }
         catch (SQLException e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise3To4", null );

   }

   /**
    *
    * This method adds the global client version table, loads the existing client versions
    * into it, creates the client version table triggers that maintain it and creates
    * the third index of the tuple version table.
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    *
    */
   private void revise4To5(Connection iConn) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise4To5", new Object[] {iConn });

      Statement stmt = null;

      // Triggers T3 to T6 only update GLOBALCV rows and never insert them, so the rows and
      // starting counts are loaded from the current CV content first; from then on the triggers
      // track changes.
      try
      {
         // Create the global version table if it doesn't exist
         createGCVTable(iConn);
         // Load the existing client versions into the global version table
         loadToGCV(iConn, mySuffix_);

         stmt = iConn.createStatement();
         // Create the client version table triggers
         String query = getCreateCVTableTrigger1String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise4to5", null, query );
         stmt.executeUpdate(query);

         query = getCreateCVTableTrigger2String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise4to5", null, query );
         stmt.executeUpdate(query);

         query = getCreateCVTableTrigger3String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise4to5", null, query );
         stmt.executeUpdate(query);

         query = getCreateCVTableTrigger4String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise4to5", null, query );
         stmt.executeUpdate(query);

         query = getCreateTupleVersionTableIndex3String(mySuffix_);
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise4to5", null, query );
         stmt.executeUpdate(query);

      }
      catch (Exception e)
      {
         if ( DSYUtilities.tracingException() )
           DSYUtilities.traceException( CLASSNAME, "revise4to5", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
         try
         {
            // Close the statement
            if (stmt != null)
               stmt.close();
         }
         catch (SQLException e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise4To5", null );

   }

   /**
    *
    * This method makes the client columns of all mirror tables VARCHAR(60) instead of VARCHAR(32)
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    *
    */
   private void revise5To6(Connection iConn) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise5To6", new Object[] {iConn });

      Statement stmt = null;

      try
      {
         String query = null;
         stmt = iConn.createStatement();

         // Alter the st table
         query = getCreateExtendClientString(new StringBuffer().append("ST").append(mySuffix_).toString());
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise5to6", null, query );
         stmt.executeUpdate(query);

         // Alter the cv table
         query = getCreateExtendClientString(new StringBuffer().append("CV").append(mySuffix_).toString());
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise5to6", null, query );
         stmt.executeUpdate(query);

         // Alter the tv table
         query = getCreateExtendClientString(new StringBuffer().append("TV").append(mySuffix_).toString());
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise5to6", null, query );
         stmt.executeUpdate(query);

         // Alter the sc table
         query = getCreateExtendClientString(new StringBuffer().append("SC").append(mySuffix_).toString());
         if ( DSYUtilities.tracingSQL() )
          DSYUtilities.traceSQL( CLASSNAME, "revise5to6", null, query );
         stmt.executeUpdate(query);

         // Alter the dv table (if it exists)
         Vector tDfltCols = myTableInfo_.getDefaultColumns();
         // DV exists only when there are default columns, the same test createTables uses. OT
         // needs no change because revise1To2 already built it with VARCHAR(60).
         if ((tDfltCols != null) && (tDfltCols.size() != 0))
         {
            query = getCreateExtendClientString(new StringBuffer().append("DV").append(mySuffix_).toString());
            if ( DSYUtilities.tracingSQL() )
             DSYUtilities.traceSQL( CLASSNAME, "revise5to6", null, query );
            stmt.executeUpdate(query);
         }
      }
      catch (Exception e)
      {
         if ( DSYUtilities.tracingException() )
           DSYUtilities.traceException( CLASSNAME, "revise5to6", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
         try
         {
            // Close the statement
            if (stmt != null)
               stmt.close();
         }
         catch (SQLException e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise5To6", null );

   }

   /**
    * This method drops the output table and the client version table triggers
    * and makes the client version table volatile.
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    *
    */
   private void revise6To7(Connection iConn) throws ReplicationException
   {
      if ( DSYUtilities.tracingEntry() )
       DSYUtilities.traceEntry( CLASSNAME, "revise6To7", new Object[] {iConn });

      Statement stmt = null;

      try
      {
         String query = null;
         stmt = iConn.createStatement();
         // After this step the layout matches what createTables builds: no OT, no CV triggers, and
         // a volatile CV. The trigger names are qualified with mySchema_, where they were created.
         dropDbObject( stmt, "Table", mySchema_ + ".OT" + mySuffix_ );

         dropDbObject( stmt, "Trigger", mySchema_ + ".T3" + mySuffix_ );
         dropDbObject( stmt, "Trigger", mySchema_ + ".T4" + mySuffix_ );
         dropDbObject( stmt, "Trigger", mySchema_ + ".T5" + mySuffix_ );
         dropDbObject( stmt, "Trigger", mySchema_ + ".T6" + mySuffix_ );

         query = getAlterClientVersionTableString(mySuffix_);
         if (DSYUtilities.tracingSQL())
           DSYUtilities.traceSQL(CLASSNAME, "revise6To7", null, query);
         stmt.executeUpdate(query);
      }
      catch (Exception e)
      {
         if ( DSYUtilities.tracingException() )
           DSYUtilities.traceException( CLASSNAME, "revise6to7", e );
         throw new ReplicationException("Unable to revise sync tables");
      }
      finally
      {
         try
         {
            // Close the statement
            if (stmt != null)
               stmt.close();
         }
         catch (SQLException e)
         {
         }
      }

      if ( DSYUtilities.tracingExit() )
       DSYUtilities.traceExit( CLASSNAME, "revise6To7", null );

   }

   /**
    * This method makes the CLIENT column of the global SESSIONMONITOR table VARCHAR(60)
    */
   private void reviseGlobal0To1(Connection iConn) throws ReplicationException
   {
    if ( DSYUtilities.tracingEntry() )
     DSYUtilities.traceEntry( CLASSNAME, "reviseGlobal0To1", new Object[] {iConn });

    Statement stmt = null;

    try
    {
       String query = null;
       stmt = iConn.createStatement();
       // SESSIONMONITOR is shared by all tables, so it is widened once under the global marker
       // rather than per table.
       query = getCreateExtendClientString("SESSIONMONITOR");
       if (DSYUtilities.tracingSQL())
         DSYUtilities.traceSQL( CLASSNAME, "reviseGlobal0to1", null, query );
       stmt.executeUpdate(query);
    }
    catch (Exception e)
    {
       if ( DSYUtilities.tracingException() )
         DSYUtilities.traceException( CLASSNAME, "reviseGlobal0to1", e );
       throw new ReplicationException("Unable to revise global sync tables");
    }
    finally
    {
       try
       {
          // Close the statement
          if (stmt != null)
             stmt.close();
      }
      catch (SQLException e)
      {
      }
    }

    if ( DSYUtilities.tracingExit() )
     DSYUtilities.traceExit( CLASSNAME, "reviseGlobal0To1", null );

   }

   /**
    * This method drops the T7GCV trigger from the GLOBALCV global mirror table.
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    *
    */
   private void reviseGlobal1To2(Connection iConn) throws ReplicationException
   {
    if ( DSYUtilities.tracingEntry() )
     DSYUtilities.traceEntry( CLASSNAME, "reviseGlobal1To2", new Object[] {iConn });

    Statement stmt = null;

    try
    {
       stmt = iConn.createStatement();
       dropDbObject( stmt, "Trigger", mySchema_+".T7GCV" );
    }
    catch (Exception e)
    {
       if ( DSYUtilities.tracingException() )
         DSYUtilities.traceException( CLASSNAME, "reviseGlobal1to2", e );
       throw new ReplicationException("Unable to revise global sync tables");
    }
    finally
    {
       try
       {
          // Close the statement
          if (stmt != null)
             stmt.close();
      }
      catch (SQLException e)
      {
      }
    }

    if ( DSYUtilities.tracingExit() )
     DSYUtilities.traceExit( CLASSNAME, "reviseGlobal1To2", null );

   }

   /**
    * This method drops the LOCKSTATUS table from the global mirror.
    *
    * @param iConn    Connection to database to upgrade
    *
    * @exception ReplicationException  Thrown if unable to upgrade database
    */
   private void reviseGlobal2To3(Connection iConn) throws ReplicationException
   {
    if ( DSYUtilities.tracingEntry() )
     DSYUtilities.traceEntry( CLASSNAME, "reviseGlobal2To3", new Object[] {iConn });

    Statement stmt = null;

    try
    {
       stmt = iConn.createStatement();
       dropDbObject( stmt, "Table", mySchema_+".LOCKSTATUS" );
    }
    catch (Exception e)
    {
       if ( DSYUtilities.tracingException() )
         DSYUtilities.traceException( CLASSNAME, "reviseGlobal2to3", e );
       throw new ReplicationException("Unable to revise global sync tables");
    }
    finally
    {
       try
       {
          // Close the statement
          if (stmt != null)
             stmt.close();
      }
      catch (SQLException e)
      {
      }
    }

    if ( DSYUtilities.tracingExit() )
     DSYUtilities.traceExit( CLASSNAME, "reviseGlobal2To3", null );

   }

   /**
    * <p>
    * This method brings the dspsync database tables for this table
    * up to the latest revision level if necessary.
    * </p><p>
    * To be called during startup and whenever a new table set is
    * created in order to ensure that all existing sync tables are
    * at the proper revision level.
    * </p>
    *
    */
   void reviseTables(int oldLevel, ReplicationDbMgr iDbMgr)
     throws ReplicationException
   {
     if ( DSYUtilities.tracingEntry() )
      DSYUtilities.traceEntry( CLASSNAME, "reviseTables", new Object[]{new Integer(oldLevel), iDbMgr});

     ConnectionPool connPool = iDbMgr.getConnectionPool();

     Connection conn = null;
     // always get the global revision level marker.
     int gOldLevel = iDbMgr.getRevisionLevel(GLOBAL_SUFFIX);
     try
     {
       conn = connPool.getConnectionHP();
       conn.setAutoCommit(false);
       // Both switches fall through on purpose. Starting at the stored level, every later step
       // runs in turn, so global level 0 runs all three global steps and table level 2 runs 2-to-3
       // up to 6-to-7. A level with no case, including one at or above the required level, runs
       // nothing.
       switch(gOldLevel)
       {
         case 0:
           // perform global revision from revision 0 - 1
           reviseGlobal0To1(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(1, GLOBAL_SUFFIX, conn);
           // Each step and the level it records commit together. A failure rolls back only the
           // step in progress, the stored level still names the last finished step, and the next
           // call resumes from there.
           conn.commit();
         case 1:
           // perform global revision from revision 1 - 2
           reviseGlobal1To2(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(2, GLOBAL_SUFFIX, conn);
           conn.commit();
         case 2:
           // perform global revision from revision 2 - 3
           reviseGlobal2To3(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(3, GLOBAL_SUFFIX, conn);
           // The last global step has no commit of its own. It is committed by the first commit in
           // the table switch or, when no table step runs, by setAutoCommit(true) in the finally
           // block, which under JDBC commits an open transaction.
           break;
       }

       // Table steps act on the suffix read in the constructor. Steps that build tables under a
       // new suffix rename them back to this one, so the suffix the mapper holds stays valid.
       switch (oldLevel)
       {
         case 0:
         // perform revision from revision 0 - 1
           revise0To1(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(1, mySuffix_, conn);
           conn.commit();
         case 1:
           // perform revision from revision 1 - 2
           revise1To2(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(2, mySuffix_, conn);
           conn.commit();
         case 2:
           // perform revision from revision 2 - 3
           revise2To3(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(3, mySuffix_, conn);
           conn.commit();
         case 3:
           // perform revision from revision 3 - 4
           revise3To4(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(4, mySuffix_, conn);
           conn.commit();
         case 4:
           // perform revision from revision 4 - 5
           revise4To5(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(5, mySuffix_, conn);
           // commit it all here - so that the next revision starts clean.
           conn.commit();
         case 5:
           // perform revision from revision 5 - 6
           revise5To6(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(6, mySuffix_, conn);
           // commit it all here - so that the next revision starts clean.
           conn.commit();
         case 6:
           // perform revision from revision 6 - 7
           revise6To7(conn);
           // update the revision level in the revisions table
           iDbMgr.setRevisionLevel(7, mySuffix_, conn);
           // commit it all here - so that the next revision starts clean.
           conn.commit();
           break;
         }
     }
     catch (ReplicationException e)
     {
       try
       {
        if (conn != null)
          conn.rollback();
       }
       catch (SQLException e1)
       {
         if ( DSYUtilities.tracingException() )
           DSYUtilities.traceException( CLASSNAME, "reviseTables", e1 );
       }
       // The revise steps turn every failure into ReplicationException, so this rollback undoes
       // the current step and its level before the exception is passed on.
       throw e;
     }
     catch (SQLException e)
     {
       try
       {
        if (conn != null)
          conn.rollback();
       }
       catch (SQLException e1)
       {
         if ( DSYUtilities.tracingException() )
           DSYUtilities.traceException( CLASSNAME, "reviseTables", e1 );
       }

       DSYUtilities.traceException( CLASSNAME, "reviseTables", e );
       throw new ReplicationException("Unable to revise sync tables");
     }
     catch (ConnectionPoolException e)
     {
       DSYUtilities.traceException( CLASSNAME, "reviseTables", e );
       throw new ReplicationException("Unable to revise sync tables");
     }
     finally
     {
       if (conn!=null)
       {
         try
         {
           conn.setAutoCommit(true);
         }
         catch (SQLException e)
         {
         }

         // The connection goes back to the pool only after auto-commit is restored, so the next
         // user does not inherit an open transaction.
         connPool.releaseConnection(conn);
       }
     }
     if ( DSYUtilities.tracingExit() )
      DSYUtilities.traceExit( CLASSNAME, "reviseTables", null );
   }


}
