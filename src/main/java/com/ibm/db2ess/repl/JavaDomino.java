package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import lotus.domino.Agent;
import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Registration;
import lotus.domino.Session;

/**
 * Java Classes for replication from Domino.
 *
 */
public class JavaDomino
{
   /**
    * All state is per instance. createDocument and getDominoDeltaSet store results that the
    * getters read afterwards, so a call and its getter must use the same instance.
    */
   private Session dominoSession;
   private DbDirectory dominoDbDir;
   private String dominoUserID;
   private String dominoPassword;
   private String dominoServer;
   /**
    * Set by getDominoDeltaSet from the creation time of its request note. The caller passes it
    * back as the next lastGetDeltaTime.
    */
   private String dominoNextGetDeltaTime;

   // store new document UNID
   private String dominoNewNoteUNID;
   private Timestamp dominoDocCreatedTime;
   /**
    * Values for createDocument's clientChange. Any value other than CLIENT_INSERTS is handled as
    * an update.
    */
   final int CLIENT_INSERTS = 1;
   final int CLIENT_UPDATES = 2;

   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   //-------------------------------------------------------------------------------
   /**
    * Initialize Java Domino Server
    *
    */
   public void initJavaDominoServer(
      String userID,
      String passWord,
      String serverName)
      throws Exception
   {
      DSYUtilities.traceEntry(getClass().getName(), "initJavaDominoServer", null);
      setDominoServerName(serverName);
      setDominoUserName(userID);
      setDominoPassword(passWord);
      // The password is masked in the trace and never written out.
      DSYUtilities.traceInfo(
         getClass().getName(),
         "initJavaDominoServer",
         new StringBuffer().append("UserID=").append(userID).append(
               " Password=").append("********").append(
               " Server=").append(serverName).toString());

      // Create Domino Server session
      try
      {
         // A null server name selects a local session, any other value a remote session on that
         // server.
         if (dominoServer == null)
         {
            // sinitThread must be matched by stermThread. That happens in the catch below on
            // failure and in closeDominoSession otherwise, and only for the local path.
            NotesThread.sinitThread();
            DSYUtilities.traceInfo(
               getClass().getName(),
               "initJavaDominoServer",
               "Create local session.");
            // Create a session on the local server
            setDominoSession(NotesFactory.createSession());

            // Switching to the ID file specified
            Registration reg = dominoSession.createRegistration();
            reg.switchToID(userID, passWord);
            // The local path passes null to getDbDirectory, the remote path passes "".
            setDominoDbDir(null);
         }
         else
         {
            DSYUtilities.traceInfo(
               getClass().getName(),
               "initJavaDominoServer",
               "Create remote session.");
            // Create a session on the specified server
            setDominoSession(
               NotesFactory.createSession(serverName, userID, passWord));
            setDominoDbDir("");
         }
      }
      catch (NotesException e)
      {
         String msg =
            new StringBuffer().append(
               "Fail to create Domino Session. Please check your Domino Server ").append(
               serverName).toString();
         String[] msgArgs = new String[] { msg };
         DSYUtilities.traceError(getClass().getName(), "initJavaDominoServer", msg);
         DSYDatabase.getSingleInstance().log(Messages.DSYJ001E, msgArgs, null, null, null);
         e.printStackTrace();
         // Only the local path called sinitThread, so only it ends the thread here.
         if (dominoServer == null)
            NotesThread.stermThread();
         throw new Exception();
      }
      DSYUtilities.traceExit(getClass().getName(), "initJavaDominoServer", null);
   }

   //-------------------------------------------------------------------------------
   /**
    * Return a session for Java Domino Server
    *
    *@return dominoSession     return the created Domino session
    */
   Session getDominoSession()
   {
      return dominoSession;
   }

   //-------------------------------------------------------------------------------
   /**
    * force the Domino server to use the given session.
    *
    */
   void setDominoSession(Session s)
   {
      dominoSession = s;
   }

   //-------------------------------------------------------------------------------
   /**
    * Get Domino Login Name
    *
    *@return dominoUserID     return Domino login Name
    */
   String getDominoUserName()
   {
      return dominoUserID;
   }
   //-------------------------------------------------------------------------------
   /**
    * Set Domino Login Name
    *
    */
   void setDominoUserName(String userName)
   {
      dominoUserID = userName;
   }

   //-------------------------------------------------------------------------------
   /**
    * Get Domino Login Password
    *
    *@return dominoPassword   return Domino login password
    */
   String getDominoPassword()
   {
      return dominoPassword;
   }

   //-------------------------------------------------------------------------------
   /**
    * Set Domino Login Password
    *
    */
   void setDominoPassword(String passWord)
   {
      dominoPassword = passWord;
   }

   //-------------------------------------------------------------------------------
   /**
    * Get Domino Server Name
    *
    *@return dominoServer   return Domino Server name
    */
   String getDominoServerName()
   {
      return dominoServer;
   }

   //-------------------------------------------------------------------------------
   /**
    * Set Domino Server name
    *
    */
   void setDominoServerName(String serverName)
   {
      dominoServer = serverName;
   }

   //-------------------------------------------------------------------------------
   /**
    * Set Domino Database Directory
    *
    */
   void setDominoDbDir(String serverName) throws NotesException
   {
      dominoDbDir = dominoSession.getDbDirectory(serverName);
   }

   //-------------------------------------------------------------------------------
   /**
    * Get Domino Database Directory
    *
    *@return dominoDbDir return a Domino Server Database Directory
    */
   DbDirectory getDominoDbDir()
   {
      return dominoDbDir;
   }

   //-------------------------------------------------------------------------------
   /**
    * Close Domino Session
    *
    */
   public void closeDominoSession() throws NotesException
   {
      // Back-end objects are recycled directory first, then session. The thread is ended only for
      // local sessions, matching initJavaDominoServer.
      if (dominoDbDir != null)
         ((Base) dominoDbDir).recycle();
      if (dominoSession != null)
         ((Base) dominoSession).recycle();
      if (dominoServer == null)
         NotesThread.stermThread();
   }

   //-------------------------------------------------------------------------------
   /**
    * Get Domino Source Delta Set
    *
    *@param masterServerName        Master database server name
    *@param adminDB                 Admin Database
    *@param masterTableName         Master Table name
    *@param masterDatabaseName      Source Database Name
    *@param masterHistoryTableName  History Table Name
    *@param lastGetDeltaTime        Last get delta time
    *@return deleteUNID       Return Delta UNID Set
    */
   public synchronized Vector getDominoDeltaSet(
      String masterServerName,
      String adminDB,
      String masterTableName,
      String masterDatabaseName,
      String masterHistoryTableName,
      String lastGetDeltaTime)
   {
      // Synchronized so that only one request note per instance is in flight and
      // dominoNextGetDeltaTime is not overwritten midway.
      DSYUtilities.traceEntry(
         getClass().getName(),
         "getDominoDeltaSet",
         new Object[] {
            masterServerName,
            adminDB,
            masterTableName,
            masterDatabaseName,
            masterHistoryTableName,
            lastGetDeltaTime });
      Database db = null;
      Agent deltaAgent = null;
      Document doc = null;
      String noteId = null;

      // Get a vector object
      Vector deleteUNID = new Vector();
      try
      {
         // Get access to the admin database, and get the agent called Get
         // Delta
         db = dominoDbDir.openDatabase(adminDB);
         deltaAgent = db.getAgent("Get Delta");

         // create a new note in the admin database
         doc = db.createDocument();
         // Get the doc created time
         DateTime dominoTime = doc.getCreated();
         DSYUtilities.traceInfo(
            getClass().getName(),
            "getDominoDeltaSet",
            new StringBuffer().append(" dominoTime = ").append(
               dominoTime.toString()).toString());
         // The request note's creation time is captured before the agent runs, so changes made
         // during the run have a later @Modified and are picked up on the next call.
         dominoNextGetDeltaTime = dominoTime.toString();
         DSYUtilities.traceInfo(
            getClass().getName(),
            "getDominoDeltaSet",
            new StringBuffer().append(" next time to get delta = ").append(
               dominoNextGetDeltaTime.toString()).toString());

         // construct search string
         String sSearch =
            new StringBuffer()
               .append("(@Modified > [")
               .append(lastGetDeltaTime)
               .append("]) & (@Contains(Form;\"")
               .append(masterTableName)
               .append("\"))")
               .toString();
         // For table "T" and last time X the formula is (@Modified > [X]) & (@Contains(Form;"T")).
         // It matches the Form item set by createDocument.
         DSYUtilities.traceInfo(
            getClass().getName(),
            "getDominoDeltaSet",
            new StringBuffer().append(" sSearch = ").append(sSearch).toString());

         // fill in item fields for the agent parameters
         doc.replaceItemValue("dbName", masterDatabaseName);
         doc.replaceItemValue("sSearch", sSearch);
         doc.replaceItemValue("sTime", lastGetDeltaTime);
         doc.replaceItemValue("historyTabName", masterHistoryTableName);
         doc.replaceItemValue("serverName", masterServerName);

         // save the document
         doc.save(true, true);
         DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", "Save document.");
         // runOnServer, blocks until agent completes - 0 means no error
         noteId = doc.getNoteID();
         DSYUtilities.traceInfo(
            getClass().getName(),
            "getDominoDeltaSet",
            " ** Get Delta begins ** ");
         // A nonzero result means the agent failed. The request note is deleted and null returned,
         // so callers must tell null apart from an empty Vector.
         if (deltaAgent.runOnServer(noteId) != 0)
         {
            doc.remove(true);
            doc.recycle();
            if (dominoTime != null)
            {
               dominoTime.recycle();
            }
            return null;
         }
         // after the agent is done, get back the result
         doc.recycle();
         // The agent writes its results into the stored note, so the note is reloaded by ID after
         // recycling the in-memory copy.
         Document returnDoc = db.getDocumentByID(noteId);
         deleteUNID = returnDoc.getItemValue("modifiedDoc");
         // remove the return doc and recycle domino time
         returnDoc.remove(true);
         if (dominoTime != null)
         {
            dominoTime.recycle();
         }
         return deleteUNID;
      }
      catch (NotesException e)
      {
         DSYUtilities.traceInfo(
            getClass().getName(),
            "getDominoDeltaSet",
            "Fails to get delta from source.");
         e.printStackTrace();
         try
         {
            if (doc != null && !doc.isNewNote())
               doc.remove(true);
         }
         catch (NotesException ex)
         {
            DSYUtilities.traceInfo(
               getClass().getName(),
               "getDominoDeltaSet",
               new StringBuffer().append("message= ").append(ex.getMessage()).append(
                  " id = ").append(ex.id).toString());
         }
      }
      finally
      {
         // Recycling the database also recycles the documents and agent obtained from it.
         try
         {
            if (db != null)
               db.recycle();
         }
         catch (NotesException e)
         {
            e.printStackTrace();
         }
      }
      return null;
   }

   //-------------------------------------------------------------------------------
   /**
    *  Return next time to get delta
    *
    *@return dominoNextGetDeltaTime  Return next get delta time
    */
   public String getDominoNextGetDeltaTime()
   {
      return dominoNextGetDeltaTime;
   }
   //-------------------------------------------------------------------------------
   /**
    *  Return Domino Server Time
    *
    *@return dominoTime  return Domino Server time
    */
   public String getDominoServerTime(String sourceDatabase) throws NotesException
   {
      String methodName = "getDominoServerTime";
      DSYUtilities.traceInfo(
         getClass().getName(),
         methodName,
         new StringBuffer().append("DB source = ").append(sourceDatabase).toString());
      // The document is created only to read the server's creation time. It is never saved, so
      // nothing is added to the database.
      Database db = dominoDbDir.openDatabase(sourceDatabase);
      Document doc = null;
      String dominoTime = null;
      
      if (db != null)
      {
         doc = db.createDocument();
         DateTime created = doc.getCreated();
         dominoTime = created.toString();
         created.recycle();
         if (doc != null)
            doc.recycle();
      }
      
      if (db != null)
         db.recycle();

      DSYUtilities.traceInfo(
         getClass().getName(),
         methodName,
         new StringBuffer().append("Domino Server Time = ").append(dominoTime).toString());
      return dominoTime;
   }

   //-------------------------------------------------------------------------------
   /**
    * Create Domino Document
    *
    *@param iFromOffset       list offset
    *@param iFromColInfos     list of column
    *@param iFromRs           client database data
    *@param domDB             Domino Source database name
    *@param masterTableName   Master Table name
    *@param clientChange      insert  condition
    *@param noteUNID          Domino document UNID
    *@return                 Return if insert is OK
    */
   protected boolean createDocument(
      int iFromOffset,
      List iFromColInfos,
      ResultSet iFromRs,
      String domDB,
      String masterTableName,
      int clientChange,
      String noteUNID)
      throws NotesException, SQLException
   {
      String methodName = "createDocument";
      Object[] msgArgs =
         { String.valueOf(masterTableName), String.valueOf(clientChange)};
      DSYUtilities.traceEntry(getClass().getName(), methodName, msgArgs);
      Database dbDominoSource = null;

      try
      {
         DSYUtilities.traceInfo(
            getClass().getName(),
            methodName,
            new StringBuffer().append("Source db = ").append(domDB).toString());

         dbDominoSource = dominoDbDir.openDatabase(domDB);
         Document doc;

         // An insert creates a new document and records its UNID and creation time for
         // getDominoNoteUNID and getDominoNoteCreatedTime. An update opens the existing document
         // by noteUNID.
         if (clientChange == CLIENT_INSERTS)
         {
            doc = dbDominoSource.createDocument();
            dominoNewNoteUNID = doc.getUniversalID();
            // Get document created time
            DateTime created = doc.getCreated();
            long javaTime = created.toJavaDate().getTime();
            created.recycle();
            dominoDocCreatedTime = new Timestamp(javaTime);
            DSYUtilities.traceInfo(
               getClass().getName(),
               methodName,
               new StringBuffer().append("doc created time = ").append(
                     dominoDocCreatedTime.toString()).toString());
            // Form is set to the master table name so the delta search formula in
            // getDominoDeltaSet finds documents created here.
            doc.replaceItemValue("Form", masterTableName);
         }
         else
            doc = dbDominoSource.getDocumentByUNID(noteUNID);

         // start from 2: the first two columns are not copied
         DateTime dt = null;
         // The JDBC column number is colIdx + iFromOffset. With offset 1, list entry 2 reads
         // result column 3.
         for (int colIdx = 2; colIdx < iFromColInfos.size(); colIdx++)
         {
            RDbColumnInfo fromColInfo =
               (RDbColumnInfo) iFromColInfos.get(colIdx);
            String colName = fromColInfo.getName();
            Object colData = iFromRs.getObject(colIdx + iFromOffset);
            int colType = fromColInfo.getType();
            DSYUtilities.traceInfo(
               getClass().getName(),
               methodName,
               new StringBuffer().append("colData = ").append(colData).append(
                     ", colType = ").append(colType).toString());
            // Null values are skipped, so on an update the existing item is left unchanged rather
            // than cleared.
            if (colData != null)
            {
               // The three temporal types become Domino DateTime values. TIMESTAMP goes through
               // its string form, TIME and DATE through the typed getters.
               if (colType == java.sql.Types.TIMESTAMP)
               {
                  // Create DateTime Object
                  if (dt != null)
                     dt.recycle();
                  dt = dominoSession.createDateTime(colData.toString());
                  doc.replaceItemValue(colName, dt);
               }
               else if (colType == java.sql.Types.TIME)
               {
                  // Create DateTime Object
                  if (dt != null)
                     dt.recycle();
                  dt = dominoSession.createDateTime(iFromRs.getTime(colIdx + iFromOffset));
                  doc.replaceItemValue(colName, dt);                  
               }
               else if (colType == java.sql.Types.DATE)
               {
                  // Create DateTime Object
                  if (dt != null)
                     dt.recycle();
                  dt = dominoSession.createDateTime( iFromRs.getDate(colIdx + iFromOffset) );
                  doc.replaceItemValue(colName, dt);
               }                  
               else
               {
                  doc.replaceItemValue(colName, colData);
               }
            }
         }
         doc.save(true, true);
         if (dt != null)
            dt.recycle();
         // For an update, record the document last modified time
         if (clientChange == CLIENT_UPDATES)
         {
            // Get document last modified time
            long javaTime = doc.getLastModified().toJavaDate().getTime();
            // For an update the stored value is the last-modified time after save, so
            // getDominoNoteCreatedTime returns that rather than the creation time.
            dominoDocCreatedTime = new Timestamp(javaTime);
         }
         if (doc != null)
            doc.recycle();
         return true;
      }
      catch (NotesException ne)
      {
         DSYUtilities.traceInfo(
            getClass().getName(),
            methodName,
            new StringBuffer().append("message= ").append(ne.getMessage()).append(
               " id = ").append(ne.id).toString());
         ne.printStackTrace();
         // A Notes failure is passed on, so the caller can reject the change.
         throw ne;
      }
      catch (SQLException sqlEx)
      {
         // A failure to read the row returns false instead of propagating.
         DSYUtilities.traceInfo(
            getClass().getName(),
            methodName,
            new StringBuffer().append("message= ").append(sqlEx.getMessage()).toString());
         return false;
      }
      finally
      {
         try
         {
            if (dbDominoSource != null)
               dbDominoSource.recycle();
         }
         catch (NotesException e)
         {
            e.printStackTrace();
         }
         DSYUtilities.traceExit(getClass().getName(), methodName, msgArgs);
      }
   }

   //-------------------------------------------------------------------------------
   /**
    * Get Domino Document created time
    *
    *@return dominoDocCreatedTime return Domino document created time
    *
     */
   public Timestamp getDominoNoteCreatedTime()
   {
      return dominoDocCreatedTime;
   }

   //-------------------------------------------------------------------------------
   /**
    * Get the UNID of the last document created by an insert
    *
    *@return dominoNewNoteUNID return Domino Note UNID
    */
   public String getDominoNoteUNID()
   {
      return dominoNewNoteUNID;
   }

   /**
    * Deletes the document with the given UNID from dbSource, with force set to true.
    */
   public void removeDocumentByUNID(String dbSource, String unid)
      throws NotesException
   {
      System.out.println(new StringBuffer().append("dbSource=").append(dbSource).toString());
      Database db = dominoDbDir.openDatabase(dbSource);
      Document doc = db.getDocumentByUNID(unid);
      doc.remove(true);
      db.recycle();
   }
}
