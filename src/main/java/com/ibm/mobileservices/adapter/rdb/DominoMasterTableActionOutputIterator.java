package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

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
 * Writes master table actions as documents into a Domino database.
 * Deletes are ignored and updates are rejected.
 *
 * @see JdbcAction
 **/
public class DominoMasterTableActionOutputIterator extends MasterTableActionOutputIterator {

   private static final String CLASSNAME = "DominoMasterTableActionOutputIterator";
   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected DSYDatabase dsyDatabase_ = null;


	//  === Initialization ===

	public DominoMasterTableActionOutputIterator(SubscriptionJdbc subscription, RejectActionInputIterator rejectActions, int swVersion, String client, boolean recover, Connection iConnection, boolean iIsHandlingSessionCancellation) throws SQLException {

		super(subscription, rejectActions, swVersion, client, recover, iConnection, iIsHandlingSessionCancellation);

		// Only the master's userid, password and JDBC server string are read from this, and only
		// in putAction.
		dsyDatabase_ = subscription.getMaster().connect();
	}



	//  === Operation ===

	/**
	 * Creates a Domino document for an INSERT; DELETE is ignored and UPDATE is rejected.
	 **/
	public void putAction(JdbcAction action, RDbTableInfo tableInfo, Connection connection, boolean recover) {
      if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "putAction", new Object[]{"recover=" + recover});

      boolean traceInfo = DSYUtilities.tracingInfo();

		char verb = action.getVerb();
		// A DELETE returns before any Notes session is opened, so nothing is written and nothing
		// is rejected.
		if (verb == 'D') {
         if (traceInfo) TraceMgr.trace(1,"DominoMasterTableActionOutputIterator.putAction has ignored a DELETE.", null);
			return;
      }

        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 1 ***");
		// The action is rejected with DSYJ000E and logged. The cast assumes every action passed in
		// is a RejectAction.
		if (verb == 'U') { // UPDATE is not allowed on this master table.
			String[] msgArgs = new String[] {"UPDATE"};
			String message = Messages.getText(Messages.DSYJ000E, msgArgs);
			rejectActions_.add(((RejectAction)action).newReject("Unauthorized Operation", message));
        	DSYDatabase.getSingleInstance().log(Messages.DSYJ000E, msgArgs);
         if (DSYUtilities.tracingError()) TraceMgr.trace(8, message, null);
			return;
		}

        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 2 ***");
		Vector columns = tableInfo.getSubscribedColumns();
        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 3 ***");

      DSYDatabase DSYInstance = DSYDatabase.getSingleInstance();
        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 4 ***");

		//Get device id and device type to look up client info.
      String tDeviceId = fClient.substring(fClient.indexOf("_")+1);
      // fClient is split at its first '_'. For example, "T_ab_c" gives type "T" and id "ab_c".
      // Without a '_', substring(0, -1) throws.
      String tDeviceType = fClient.substring(0, fClient.indexOf("_"));

        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 4a ***");
			// The client is looked up only on the first call, and later actions on this iterator
			// reuse it.
			if (cachedClient_ == null) cachedClient_ = DSYInstance.getClientByDeviceIdType(tDeviceId, tDeviceType);
        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 4b tmpClient= "+cachedClient_+" ***");

        if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 5 ***");
		List tDefaultColumns = DSYInstance.getColumnsWithDefaultValues(cachedClient_, tableInfo);
		Vector defaultColumns = new Vector();
        if (tDefaultColumns.size() > 0) {
          if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 7 ***");
			for (int i=0; i < tDefaultColumns.size(); i++) {
				RDbColumnInfo obj = (RDbColumnInfo) tDefaultColumns.get(i);
				// Defaults already covered by a subscribed column are skipped. Otherwise the
				// second loop below would overwrite the action's value with the default.
				if (!columns.contains(obj))

				defaultColumns.addElement(obj);
			}
			tDefaultColumns = null;
        }

		if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "*** GDF PUT 8 ***");

		String masterUserId = dsyDatabase_.getUserid();
		String masterPassword = dsyDatabase_.getPassword();
		String masterJdbc = dsyDatabase_.getJdbcServer();
		String dominoSourceDatabaseName = getSourceDatabaseName(masterJdbc);
		String dominoSourceServerName = getSourceServerName(masterJdbc);


		// The password is masked so that it never appears in the trace.
		if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "UserID=" + masterUserId + " Password=********" + " Server=" + dominoSourceServerName + " DBsourceName=" + dominoSourceDatabaseName);

		Session dominoSession = null;
		DbDirectory dir = null;
		Database dbDominoSource = null;

		try {

			// Each exit path below calls stermThread to pair with this call: the NotesException
			// handler and the normal return.
			NotesThread.sinitThread();  // Initializes the Notes runtime for this thread.

			// The server name is null when there is no '/' after index 14 in the JDBC string. In
			// that case a local session is opened and switched to the master user's ID. Otherwise
			// the session is opened on that server with the master credentials.
			if (dominoSourceServerName == null) {
				dominoSession = NotesFactory.createSession();
				Registration reg = dominoSession.createRegistration();
				reg.switchToID(masterUserId, masterPassword);
				dir = dominoSession.getDbDirectory(null);
			}
			else {
				dominoSession = NotesFactory.createSession(dominoSourceServerName, masterUserId, masterPassword);
         		dir = dominoSession.getDbDirectory("");
			}
			dbDominoSource = dir.openDatabase(dominoSourceDatabaseName);
			Document doc = dbDominoSource.createDocument();

			// The Form item is set to the full source table name, so each table's rows are saved
			// under their own form.
			doc.replaceItemValue("Form", tableInfo.getFullSourceTableName()); //Set table name as form in dominosource database

         short colJdbcType=0;
         int i=0;
         int count=0;
			for (i = 0; i < columns.size(); i++) {
				RDbColumnInfo column = (RDbColumnInfo) columns.elementAt(i);
				String colName = column.getName();
				Object colData = action.getValueForColumn(column);
            	colJdbcType = column.getType();
				// TIMESTAMP values go to Domino as a DateTime parsed from their string form, and
				// other types, and null values, are stored as-is.
				if (colJdbcType == Types.TIMESTAMP && colData != null) {
					DateTime dt = dominoSession.createDateTime (colData.toString());
					doc.replaceItemValue(colName, dt);
				}else
				{
					doc.replaceItemValue(colName, colData);
				}
			}
			
			// Defaults are written after the action's columns and hold only columns the action
			// does not carry.
			for (i = 0; i < defaultColumns.size(); i++) {
				RDbColumnInfo column = (RDbColumnInfo) defaultColumns.elementAt(i);
				String colName = column.getName();
				Object colData = column.getDefaultValue();
            	colJdbcType = column.getType();
				if (colJdbcType == Types.TIMESTAMP) {
					DateTime dt = dominoSession.createDateTime (colData.toString());
					doc.replaceItemValue(colName, dt);
				}else					
				doc.replaceItemValue(colName, colData);
			}
			
			// The first true forces the save even if the document changed since it was opened.
			doc.save(true, true);
		
		} catch (NotesException ne) {

			// Any Notes failure in opening, writing or saving rejects the action as "Master
			// Conflict". The Notes error id is added to the message.
			String[] msgArgs = new String[] {ne.getMessage() + " Error code=" + Integer.toString(ne.id)};
			String message = Messages.getText(Messages.DSYJ001E, msgArgs);
			rejectActions_.add(((RejectAction)action).newReject("Master Conflict", message));
        	DSYDatabase.getSingleInstance().log(Messages.DSYJ001E, msgArgs);
			if (DSYUtilities.tracingError()) TraceMgr.trace(8, message, null);
		    if (traceInfo) DSYUtilities.traceInfo(CLASSNAME, "putAction", "fClient=" + fClient + ": " + ne);

			NotesThread.stermThread();

         return;
      }

		NotesThread.stermThread();
        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "putAction", new Object[]{"recover=" + recover});
	}

	/*
	 * @param jdbcServer the JDBC server name
	 * @return Name of the Domino database name parsed from jdbc server name
	 */
	public String getSourceDatabaseName(String jdbcServer)
	{
		// The database name starts at index 13 and ends at the first '/' after index 14, otherwise at the ';'
		int indexOfFwdSlash = jdbcServer.indexOf('/',14);
		
		// Example: 13 leading characters followed by "sales.nsf/hub;x" give "sales.nsf". 13
		// leading characters followed by "sales.nsf;x" also give "sales.nsf". Without a '/', a ';'
		// is required.
		int indexOfSemiCol = jdbcServer.indexOf(';');
		if (indexOfFwdSlash != -1 ) // Fwd slash exists, extract db name from it
			return jdbcServer.substring(13,indexOfFwdSlash);
		else
			return jdbcServer.substring(13,indexOfSemiCol);
	}

	/*
	 * @param jdbcServer the JDBC server name
	 * @return Name of the Domino server name parsed from jdbc server name
	 */
	public String getSourceServerName(String jdbcServer)
	{
		// The server name lies between the first '/' after index 14 and the ';'
		int indexOfFwdSlash = jdbcServer.indexOf('/',14);
		
		// Example: 13 leading characters followed by "sales.nsf/hub;x" give "hub". The ';' must
		// come after the '/' for the substring to be valid.
		int indexOfSemiCol = jdbcServer.indexOf(';');
		if (indexOfFwdSlash != -1 ) // Fwd slash exists, extract server name from it
			return jdbcServer.substring(indexOfFwdSlash+1,indexOfSemiCol);
		else
			return null;
	}

}
