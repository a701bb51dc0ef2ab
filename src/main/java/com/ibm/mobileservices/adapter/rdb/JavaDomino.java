package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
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
 * A class with basic functions for accessing Domino DB.
*/
public class JavaDomino
{
	/**
	* The Notes API session instance
	*/
	private Session dominoSession;
	
	/**
	* Database directory of the Notes server
	*/
	private DbDirectory dominoDbDir;
	
	/**
	* User name used to initialize the Notes session
	*/
	private String dominoUserID;

	/**
	* Password used to initialize the Notes session
	*/
	private String dominoPassword;

	/**
	* Name of the Notes sever that we are currently communicating
	* with
	*/
	private String dominoServer;
	
	/**
	* The data time string that we will use when we try next time to get 
	* delta
	*/
	private String dominoNextGetDeltaTime;

	/**
	* Universal ID of the most recent Notes doc we have created or touched in
	* the Notes source db
	*/
	private String dominoNewNoteUNID;

	/**
	* The created time of the most recent Notes doc we have created or touched
	* in the Notes source db 
	*/
	private Timestamp dominoDocCreatedTime;


    /**
     * Identifies a client initiated insert event
     * 
     */
    final int CLIENT_INSERTS = 1;
    
	/**
	 * Identifies a client initiated update event
	 * 
	 */
	final int CLIENT_UPDATES = 2;
    
    
    
	public static final String copyrightNotice = "Licensed Materials - " + 
		"Property of IBM (c) Copyright IBM Corp. 1999, 2003  " +
		"   All Rights Reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	/**
	* Initializes the JavaDomino object
	* 
	* This function creates one session with the domino server.
	* 
	* @param userID is the Notes ID to be used
	* @param passWord is the password for this Notes ID
	* @param serverName is the Notes server to be connected to.
	*
	*/
	public void initJavaDominoServer(String userID, String passWord, String serverName)
		throws NotesException
	{
		DSYUtilities.traceEntry(getClass().getName(), "initJavaDominoServer", null);

		setDominoServerName(serverName);
		setDominoUserName(userID);
		setDominoPassword(passWord);
		
		DSYUtilities.traceInfo(getClass().getName(), 
							   "initJavaDominoServer", 
							   new StringBuffer().append("UserID=").append(userID).append(" Password=").append("********").append(" Server=").append(serverName).toString());

		try
		{
			// The thread must be initialized for Notes before any Notes call here.
			// closeDominoSession ends it, and both must run on the same thread.
			NotesThread.sinitThread();
			
			// A null server name selects a local session, which is then switched to the given ID
			// through a Registration. A non-null name opens a remote session with the same
			// credentials.
			if (dominoServer == null)
			{
				DSYUtilities.traceInfo(getClass().getName(),
									   "initJavaDominoServer", 
									   "Create local session.");
				
				//create local session
				setDominoSession(NotesFactory.createSession());
		
				//Create registration object and switch to id
		        Registration reg = dominoSession.createRegistration();
		        reg.switchToID(userID, passWord);
		
				setDominoDbDir(null);
			}
			else
			{
				DSYUtilities.traceInfo(getClass().getName(),
									   "initJavaDominoServer", 
									   "Create remote session.");
				
				//create remote session
				setDominoSession(NotesFactory.createSession(
					serverName, userID, passWord));
				setDominoDbDir("");
			}
		}
		catch (NotesException e)
		{
			DSYUtilities.traceInfo(getClass().getName(), 
							  "initJavaDominoServer", 
							  new StringBuffer().append("Java API message = ").append(e.getMessage()).append(" id = ").append(e.id).toString());
			// On failure the thread is terminated at once and the failure is passed on to the
			// caller, as no session or directory is usable.
			NotesThread.stermThread();
			throw e;
		}
		
		DSYUtilities.traceExit(getClass().getName(), "initJavaDominoServer", null);
	}
	  
	Session getDominoSession()
	{
		return dominoSession;
	}

	void setDominoSession(Session s)
	{
		dominoSession = s;
	}

	String getDominoUserName()
	{
		return dominoUserID;
	}

	void setDominoUserName(String userName)
	{
		dominoUserID = userName;
	}

	String getDominoPassword()
	{
		return dominoPassword;
	}

	void setDominoPassword(String passWord)
	{
		dominoPassword = passWord;
	}

	String getDominoServerName()
	{
		return dominoServer;
	}

	void setDominoServerName(String serverName)
	{
		dominoServer = serverName;
	}
	
	void setDominoDbDir(String serverName)
		throws NotesException
	{
		dominoDbDir = dominoSession.getDbDirectory(serverName);
	}

	DbDirectory getDominoDbDir()
	{
		return dominoDbDir;
	}
	
	 /**
	  * cleans up the JavaDomino session
	  */
	 public void closeDominoSession()
	 {
		try
		{
			if (dominoSession != null)
				dominoSession.recycle();
		}
		catch (NotesException e)
		{
			DSYUtilities.traceInfo(getClass().getName(), "closeDominoSession", new StringBuffer().append("Java API message = ").append(e.getMessage()).append(" id = ").append(e.id).toString());
		}
		NotesThread.stermThread();
	 }

	public boolean getDominoDeltaSet(String masterServerName, String adminDB, String masterTableName, String masterDatabaseName, String masterHistoryTableName, String lastGetDeltaTime)
	{
		DSYUtilities.traceEntry(getClass().getName(), "getDominoDeltaSet", null);
		Document doc = null;
		Database db = null;

		try
		{
			DbDirectory dir = getDominoDbDir();
			db = dir.openDatabase(adminDB);
			Agent deltaAgent = db.getAgent("Get Delta");
			doc = db.createDocument();
			// A scratch document supplies the server's current time. It is taken before the agent
			// runs, so changes made during the run fall after the next start time and are picked
			// up on the following call.
			DateTime dominoTime = doc.getCreated();
			
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" dominoTime = ").append(dominoTime.toString()).toString());
	
			dominoNextGetDeltaTime = dominoTime.toString();
			dominoTime.recycle();
		
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" next time to get delta = ").append(dominoNextGetDeltaTime.toString()).toString());
		
			// Example: table ORDERS gives (@Modified > [<last>]) & (@Contains(Form;"ORDERS")).
			// createDocument stores the table name in Form for new documents, which is what this
			// search matches on.
			String sSearch = new StringBuffer().append("(@Modified > [").append(lastGetDeltaTime).append("]) & (@Contains(Form;\"").append(masterTableName).append("\"))").toString();

			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" masterDatabaseName = ").append(masterDatabaseName).toString());
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" sSearch = ").append(sSearch).toString());
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" lastGetDeltaTime = ").append(lastGetDeltaTime).toString());
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" masterHistoryTableName = ").append(masterHistoryTableName).toString());
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append(" masterServerName = ").append(masterServerName).toString());
		
			// The agent receives its parameters as items on this document and finds it by note ID,
			// so the document is saved before the run.
			doc.replaceItemValue("dbName", masterDatabaseName);
			doc.replaceItemValue("sSearch", sSearch);
			doc.replaceItemValue("sTime", lastGetDeltaTime);
			doc.replaceItemValue("historyTabName", masterHistoryTableName);
			doc.replaceItemValue("serverName", masterServerName);

			doc.save(true, true);
		
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", "Save document.");
		
			String paramId = doc.getNoteID();
		
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", " ** Get Delta begins ** ");

			// A non-zero result means the agent failed. The scratch document is removed on both
			// outcomes.
			if (deltaAgent.runOnServer(paramId) != 0)
			{
				doc.remove(true);
				doc.recycle();
					return false;
			}

			doc.remove(true);
			doc.recycle();
			return true;
		}
		catch (NotesException e)
		{
			DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append("Java API message = ").append(e.getMessage()).append(" id = ").append(e.id).toString());
			try
			{
				if (doc != null && !doc.isNewNote())
					doc.remove(true);
			}
			catch (NotesException ex)
			{
				DSYUtilities.traceInfo(getClass().getName(), "getDominoDeltaSet", new StringBuffer().append("Java API message = ").append(ex.getMessage()).append(" id = ").append(ex.id).toString());
			}
			return false;
		}
		finally
		{
			// Recycling the database also recycles the document and agent obtained from it.
			try
			{
				if (db != null)
					db.recycle();
			}
			catch (NotesException e)
			{
			}
		}
	}

	public String getDominoNextGetDeltaTime()
	{
		return dominoNextGetDeltaTime;
	}

	public String getDominoServerTime(String sourceDatabase) throws NotesException
	{
		DbDirectory dir = getDominoDbDir();
		Database db = dir.openDatabase(sourceDatabase);
	    String dominoTime = null;
	    Document doc = null;

		if (db != null)
		{
			// This scratch document is used only for its creation time and is never saved.
			doc = db.createDocument();
			DateTime created = doc.getCreated();
			dominoTime = created.toString();
			created.recycle();
			if (doc != null)
				doc.recycle();
			db.recycle();
		}
		return dominoTime;
	}

  /**
	* createDocument writes the columns of the current row of iFromRs to a new
	* or an existing Notes document.
	*
	* @param iFromRs is the source table
	* 
	* @return <CODE>true</CODE> if sychronization occur, <CODE>false</CODE> for SQL errors
	* @throws NotesException if Notes fails to write the document
	*/
	
	protected boolean createDocument(int       iFromOffset,
									  Vector         iFromColInfos,
								 	  java.sql.ResultSet iFromRs,
									  String         domDB,
									  String         masterTableName,
                                      int            clientChange,
									  String         noteUNID)
	throws NotesException, java.sql.SQLException
	{
		String methodName = "createDocument";
		Object[] msgArgs = new Object[]
						   {
							   String.valueOf(masterTableName),
                               String.valueOf(clientChange)
						   };
		DSYUtilities.traceEntry(getClass().getName(), 
								methodName,
								msgArgs);

		lotus.domino.Database dbDominoSource = null;
		try
		{
			DbDirectory dir = getDominoDbDir();

			/********************************************************
			 Get the destination Domino database object.
			 ********************************************************/

			DSYUtilities.traceInfo(getClass().getName(),
								   methodName,
								   new StringBuffer().append("Source db = ").append(domDB).toString());

			dbDominoSource	= dir.openDatabase(domDB);

			lotus.domino.Document doc;
      // For inserts, the new UNID and creation time are recorded before the fields are written.
      // Other values of clientChange open the existing document by noteUNID and leave
      // dominoNewNoteUNID unchanged.
      if (clientChange == CLIENT_INSERTS)
      {
			  /********************************************************
	 			  Create the doc
	 			********************************************************/
    	 	doc = dbDominoSource.createDocument();
          dominoNewNoteUNID = doc.getUniversalID();
          DateTime created = doc.getCreated();
          java.util.Date dominoDate = created.toJavaDate();
          created.recycle();
          long javaTime = dominoDate.getTime();
          dominoDocCreatedTime = new Timestamp(javaTime);
          DSYUtilities.traceInfo(getClass().getName(), 
          						 methodName,
          						 new StringBuffer().append("doc created time = ").append(dominoDocCreatedTime.toString()).toString());
			  /********************************************************
				* Form is a special field
				********************************************************/
	 			doc.replaceItemValue("Form",       masterTableName);

        }
        else
        {
          
          doc = dbDominoSource.getDocumentByUNID(noteUNID);
        }
				
				DateTime dt;
  
				// The first two column infos are not copied. The result set column is colIdx +
				// iFromOffset, so with offset 1 the loop starts at column 3.
				for (int colIdx = 2; colIdx < iFromColInfos.size(); colIdx++)
				{
					RDbColumnInfo fromColInfo       = (RDbColumnInfo)iFromColInfos.elementAt(colIdx);
					Object colData = iFromRs.getObject(colIdx + iFromOffset);
					StringBuffer colDataString = null;
 
				DSYUtilities.traceInfo(getClass().getName(), 
									   methodName,
									   new StringBuffer().append("colData = ").append(colData).toString());
 
					// Timestamps are passed to Notes in their string form and dates as
					// java.sql.Date; everything else is stored as the JDBC object.
					if (fromColInfo.getType() == java.sql.Types.TIMESTAMP)
					{	
						 dt = dominoSession.createDateTime(colData.toString());
						 doc.replaceItemValue(fromColInfo.getName(), dt);
						 dt.recycle();
					}
					else if (fromColInfo.getType() == java.sql.Types.DATE)
					{	
	 				   dt = dominoSession.createDateTime(iFromRs.getDate(colIdx + iFromOffset));
					   doc.replaceItemValue(fromColInfo.getName(), dt);
					   dt.recycle();
					}
					else
					{
					doc.replaceItemValue(fromColInfo.getName(), colData);
					}
				}

				// force=true saves even if the document was changed elsewhere since it was opened.
				doc.save(true, true);

        // For updates the stored time is the last-modified time after saving, so
        // getDominoNoteCreatedTime holds the creation time for inserts and the modification time
        // for updates.
        if (clientChange == CLIENT_UPDATES)
        {
          java.util.Date docLastUnID = doc.getLastModified().toJavaDate();
          long javaTime = docLastUnID.getTime();
          dominoDocCreatedTime = new Timestamp(javaTime);
        }
				return true;
		}
		catch (NotesException e)
		{
			DSYUtilities.traceInfo(getClass().getName(), 
								   methodName,
								   new StringBuffer().append("message= ").append(e.getMessage()).append(" id = ").append(e.id).toString());
			// A Notes failure is passed on, so the caller can reject the change.
			throw e;
		}
		catch (java.sql.SQLException e)
		{
			DSYUtilities.traceInfo(getClass().getName(), 
								   methodName,
								   new StringBuffer().append("message= ").append(e.getMessage()).toString());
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
			}
			DSYUtilities.traceExit(getClass().getName(), 
								   methodName,
								   msgArgs);
		}

		// Reached after an SQL exception. The exit trace in finally runs on every path.
		return false;
	}

	/**
	* Returns the date/time of the document
	 * @return the created time of the most recent Notes doc we have created or touched in the Notes source db
	*/
	public Timestamp getDominoNoteCreatedTime()
	{
		return dominoDocCreatedTime;
	}

	/**
	 * @return the Universal ID of the most recent Notes doc we have created or touched in the Notes source db
	 */
	public String getDominoNoteUNID()
	{
		return dominoNewNoteUNID;
	}
}
