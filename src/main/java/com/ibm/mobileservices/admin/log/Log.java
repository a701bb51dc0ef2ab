package com.ibm.mobileservices.admin.log;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionDelete;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.ContainerColumn;
import common.Context;
import common.DeleteInterface;
import common.ObjectDataInterface;
import common.SQLExecute;

import calbefen.DB2UDBObject;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Icon;

import navigator.NavAction;
import navigator.NavObject;

/**
 * Log class.
 *
 */
public final class Log extends DB2UDBObject implements DeleteInterface {

    //
    // CLASS VARIABLES
    //
    /**
     * the columns of the details view.
     */
    private static ContainerColumn[] detailColumns = {
        new ContainerColumn(DSYStringPool.get(252), NavObject.class)
    };

    //
    // INSTANCE VARIABLES
    //
    /**
     * the database helper class.
     */
    private Database database;

    // log id
    // log timestamp
    // log msgnum
    // log msgtext
    // log username
    // log subscriptionname
    // log databasename
    // log hostport
    
    private String id = "";
    private String timestamp = "";
    private String msgnum = "";
    private String msgtext = "";
    private String username = "";
    private String subscriptionname = "";
    private String databasename = "";
    private String hostport = "";

    //
    // CONSTRUCTORS
    //
    /**
     * Log constructor
     * defaults to an empty Log object
     * @param aDatabase the database object
     */
    public Log(Database aDatabase) {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aDatabase });
        }

        setDatabase(aDatabase);
    }

    /**
     * Log constructor
     * sets defaults to the parameter values
     * @param aDatabase the database object
     * @param aId the log id
	 * @param aTimestamp the log timestamp
	 * @param aMsgnum the log msgnum
	 * @param aMsgtext the log msgtext
	 * @param aUsername the log username
	 * @param aSubscriptionname the log subscriptionname
	 * @param aDatabasename the log databasename
	 * @param aHostport the log hostport
     */
    public Log(Database aDatabase, String aId, String aTimestamp, String aMsgnum, String aMsgtext, String aUsername,
            String aSubscriptionname, String aDatabasename, String aHostport) {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aDatabase, aId, aTimestamp, aMsgnum, aMsgtext, aUsername, aSubscriptionname, aDatabasename, aHostport });
        }

        setDatabase(aDatabase);

        if (aId != null) {
            aId = aId.trim();
        }

        if (aTimestamp != null) {
            aTimestamp = aTimestamp.trim();
        }

        if (aMsgnum != null) {
            aMsgnum = aMsgnum.trim();
        }

        if (aMsgtext != null) {
            aMsgtext = aMsgtext.trim();
        }

        if (aUsername != null) {
            aUsername = aUsername.trim();
        }

        if (aSubscriptionname != null) {
            aSubscriptionname = aSubscriptionname.trim();
        }

        if (aDatabasename != null) {
            aDatabasename = aDatabasename.trim();
        }

        if (aHostport != null) {
            aHostport = aHostport.trim();
        }

        setId(aId);
        setTimestamp(aTimestamp);
        setMsgnum(aMsgnum);
        setMsgtext(aMsgtext);
        setUsername(aUsername);
        setSubscriptionname(aSubscriptionname);        
        setDatabasename(aDatabasename);
        setHostport(aHostport);
    }

    //
    // CLASS METHODS
    //
    /**
     * Retrieve the sub-collection of Logs in the given database
     * which match the where clause condition
     * @param db the database object
     * @param logs a vector of logs to fill
     * @param logFolder the Log folder
     * @param whereClause the string condition
     * @return the populated vector of logs to display in the container
     */
    public static Vector getLogs(Database db,
                                 Vector logs,
                                 LogFolderType logFolder,
                                 String whereClause) {


        Context context = new Context(null);
        Connection con = db.getConnection(context);
        if (context.getSQLException()!=null) {
        	DSYUtilGUI.handleException(context);
        	logs = new Vector();
        	db.freeConnection(con);
			return logs;
        }

        // Build the SQL SELECT string
        String sql = "select id,timestamp,msgnum,msgtext,username,subscriptionname,databasename,hostport from DSY.log";

        // append any where criteria
        whereClause = whereClause.trim();
        if (logFolder.getWhereClause() != null) {
            if (! whereClause.equals("")) {
                whereClause = "(" + logFolder.getWhereClause() + ") and (" +
                    whereClause + ")";
            } else {
                whereClause = logFolder.getWhereClause();
            }
        }
        if (whereClause.trim().length() > 0) {
            sql += " where (" + whereClause + ")";
        }

        // append order by
        sql += " order by id";

        // trace the SQL if requested
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL("com.ibm.mobileservices.admin.log.Log",
                                  "getLogs",
                                  new Object[] { db, logs, logFolder, whereClause },
                                  sql);
        }

        // execute the SQL
        // get a result set of all the logs
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null) {
            DSYUtilGUI.handleException(context);
            logs = new Vector();
        } else {
            try {
                // loop through the collection of logs and convert them to log objects
                while ( rs.next() ) {
                    String id = rs.getString(1);
                    if(id!=null) {
                        id = id.trim();
                    }
                    String timestamp = rs.getString(2);
                    if(timestamp!=null) {
                        timestamp = timestamp.trim();
                    }
                    String msgnum = rs.getString(3);
                    if(msgnum!=null) {
                        msgnum = msgnum.trim();
                    }
                    String msgtext = rs.getString(4);
                    if(msgtext!=null) {
                        msgtext = msgtext.trim();
                    }
                    String username = rs.getString(5);
                    if(username!=null) {
                        username = username.trim();
                    }
                    String subscriptionname = rs.getString(6);
                    if(subscriptionname!=null) {
                        subscriptionname = subscriptionname.trim();
                    }
                    String databasename = rs.getString(7);
                    if(databasename!=null) {
                        databasename = databasename.trim();
                    }
                    String hostport = rs.getString(8);
                    if(hostport!=null) {
                        hostport = hostport.trim();
                    }
                    Log log = new Log(db, id, timestamp, msgnum, msgtext, username, subscriptionname, databasename, hostport);
                    log.setParentTreeObject(logFolder);
                    logs.addElement(log);
                }
                rs.close();
            } catch (SQLException e) {
                DSYUtilGUI.handleException(e);
                logs = new Vector();
                try {
                    rs.close();
                } catch (SQLException e2) {
                }
            }
        }
        db.freeConnection(con);

        return logs;
    }

    /**
     * Delete a Log from the database.
     * @return the Context in which the SQL was executed.
     * the context has a SQLException if something went wrong.
     */
    public Context delete() {
        Context context = new Context(null);
        Connection con = database.getConnection(context);
        if (context.getSQLException()!=null) {
        	DSYUtilGUI.handleException(context);
        } else {

            // build the SQL string
            String sql = "DELETE FROM DSY.LOG";

            sql += DSYUtilities.whereId(getId());

            // execute the SQL
            context.setSQL(sql);
            SQLExecute sqlExecute = new SQLExecute(context);
            sqlExecute.run();
            if (!context.apiError()) {
            	// if the sql executed without error then
           		// let all observers know to remove this log
           		setChanged();
           		notifyObservers("DELETE");
            }
        }
		database.freeConnection(con);
        return context;
    }

    /**
     * Return the name of the Log.
     * @return the the log timestamp in a String
     */
    public String getName() {
        return getTimestamp();
    }

    /**
     * Return the log Id in single quotes.
     * @return the log Id in single quotes
     */
    public String getSQLId() {
        return getSQLId(getId());
    }

    /**
     * Return the given log Id in single quotes.
     * @param value the log Id to quote
     * @return the log Id in single quotes
     */
    public static String getSQLId(String value) {
        return DSYUtilities.quoteId(value, false);
    }

    /**
     * Return the String representation of the log timestamp quoted, with trailing blanks trimmed.
     * @return the String representation of the log timestamp quoted, with trailing blanks trimmed
     */
    public String getSQLTimestamp() {
        return getSQLTimestamp(getTimestamp());
    }

    /**
     * Return the String representation of the log timestamp quoted, with trailing blanks trimmed.
     * @param value the log timestamp to quote
     * @return the String representation of the log timestamp quoted, with trailing blanks trimmed
     */
    public static String getSQLTimestamp(String value) {
        return DSYUtilities.quote(value, false);
    }

    /**
     * Return the String representation of the log msgnum quoted, with trailing blanks trimmed.
     * @return the String representation of the log msgnum quoted, with trailing blanks trimmed
     */
    public String getSQLMsgnum() {
        return getSQLMsgnum(getMsgnum());
    }

    /**
     * Return the String representation of the log msgnum quoted, with trailing blanks trimmed.
     * @param value the log msgnum to quote
     * @return the String representation of the log msgnum quoted, with trailing blanks trimmed
     */
    public static String getSQLMsgnum(String value) {
        return DSYUtilities.quote(value, false);
    }

    /**
     * Return the String representation of the log msgtext quoted, with trailing blanks trimmed.
     * @return the String representation of the log msgtext quoted, with trailing blanks trimmed
     */
    public String getSQLMsgtext() {
        return getSQLMsgtext(getMsgtext());
    }

    /**
     * Return the String representation of the log msgtext quoted, with trailing blanks trimmed.
     * @param value the log msgtext to quote
     * @return the String representation of the log msgtext quoted, with trailing blanks trimmed
     */
    public static String getSQLMsgtext(String value) {
        return DSYUtilities.quote(value, false);
    }

    /**
     * Return the String representation of the log username quoted, with trailing blanks trimmed and case preserved.
     * @return the String representation of the log username quoted, with trailing blanks trimmed and case preserved
     */
    public String getSQLUsername() {
        return getSQLUsername(getUsername());
    }

    /**
     * Return the String representation of the log username quoted, with trailing blanks trimmed and case preserved.
     * @param value the log username to quote
     * @return the String representation of the log username quoted, with trailing blanks trimmed and case preserved
     */
    public static String getSQLUsername(String value) {
        return DSYUtilities.quote(value, true);
    }

    /**
     * Return the String representation of the log subscriptionname quoted, with trailing blanks trimmed and case preserved.
     * @return the String representation of the log subscriptionname quoted, with trailing blanks trimmed and case preserved
     */
    public String getSQLSubscriptionname() {
        return getSQLSubscriptionname(getSubscriptionname());
    }

    /**
     * Return the String representation of the log subscriptionname quoted, with trailing blanks trimmed and case preserved.
     * @param value the log subscriptionname to quote
     * @return the String representation of the log subscriptionname quoted, with trailing blanks trimmed and case preserved
     */
    public static String getSQLSubscriptionname(String value) {
        return DSYUtilities.quote(value, true);
    }

    /**
     * Return the String representation of the log databasename quoted, with trailing blanks trimmed and case preserved.
     * @return the String representation of the log databasename quoted, with trailing blanks trimmed and case preserved
     */
    public String getSQLDatabasename() {
        return getSQLDatabasename(getDatabasename());
    }

    /**
     * Return the String representation of the log databasename quoted, with trailing blanks trimmed and case preserved.
     * @param value the log databasename to quote
     * @return the String representation of the log databasename quoted, with trailing blanks trimmed and case preserved
     */
    public static String getSQLDatabasename(String value) {
        return DSYUtilities.quote(value, true);
    }

    /**
     * Return the String representation of the log hostport quoted, with trailing blanks trimmed and case preserved.
     * @return the String representation of the log hostport quoted, with trailing blanks trimmed and case preserved
     */
    public String getSQLHostport() {
        return getSQLHostport(getHostport());
    }

    /**
     * Return the String representation of the log hostport quoted, with trailing blanks trimmed and case preserved.
     * @param value the log hostport to quote
     * @return the String representation of the log hostport quoted, with trailing blanks trimmed and case preserved
     */
    public static String getSQLHostport(String value) {
        return DSYUtilities.quote(value, true);
    }

    /**
     * Easily determine whether this object is the parent/owner of another object.
     * @param parent the prospective parent of this object
     * @return boolean specifying whether the passed in alleged parent is in fact the parent of this object.
     */
    public boolean isParent(DB2UDBObject parent) {
        return (parent != null) && (parent instanceof LogFolderType);
    }

    /**
     * Fill the supplied paramter with data for display.
     * @param data the data array to be filled with data for display.
     */
    public void getDisplayData(Object[] data) {
    	int logType = ((LogFolderType) getParentTreeObject()).getLogType();
		switch (logType) {
			case LogFolderType.TYPE_ALL:
				data[0] = this;
				data[1] = DSYUtilities.display(getMsgnum());
				data[2] = DSYUtilities.display(getMsgtext());
				data[3] = DSYUtilities.display(getUsername());
				data[4] = DSYUtilities.display(getSubscriptionname());        
				data[5] = DSYUtilities.display(getDatabasename());
				data[6] = DSYUtilities.display(getHostport());
				break;
			case LogFolderType.TYPE_REPLICATION:
				data[0] = this;
				data[1] = DSYUtilities.display(getDatabasename());
				data[2] = DSYUtilities.display(getMsgnum());
				data[3] = DSYUtilities.display(getMsgtext());
				data[4] = DSYUtilities.display(getHostport());
				break;
			case LogFolderType.TYPE_SYNC:
				data[0] = this;
				data[1] = DSYUtilities.display(getUsername());
				data[2] = DSYUtilities.display(getSubscriptionname());
				data[3] = DSYUtilities.display(getMsgnum());
				data[4] = DSYUtilities.display(getMsgtext());
				data[5] = DSYUtilities.display(getHostport());
				break;
		}
    }

    /**
     * Return an array of container columns used to display data for the given scoping.
     * @param scope determines which column list is to be returned
     * @return an array of container columns to be displayed
     */
    public ContainerColumn[] getColumns(Object scope) {
    	ContainerColumn[] detailColumns = null;
    	int logType = ((LogFolderType) getParentTreeObject()).getLogType();
		switch (logType) {
			case LogFolderType.TYPE_ALL:
		        detailColumns = new ContainerColumn[7];
        		detailColumns[0] = new ContainerColumn(DSYStringPool.get(411), NavObject.class);
        		detailColumns[1] = new ContainerColumn(DSYStringPool.get(53), String.class);
        		detailColumns[2] = new ContainerColumn(DSYStringPool.get(99), String.class);
        		detailColumns[3] = new ContainerColumn(DSYStringPool.get(428), String.class);
        		detailColumns[4] = new ContainerColumn(DSYStringPool.get(372), String.class);
        		detailColumns[5] = new ContainerColumn(DSYStringPool.get(72), String.class);
        		detailColumns[6] = new ContainerColumn(DSYStringPool.get(212), String.class);
				break;
			case LogFolderType.TYPE_REPLICATION:
		        detailColumns = new ContainerColumn[5];
        		detailColumns[0] = new ContainerColumn(DSYStringPool.get(411), NavObject.class);
        		detailColumns[1] = new ContainerColumn(DSYStringPool.get(72), String.class);
        		detailColumns[2] = new ContainerColumn(DSYStringPool.get(53), String.class);
        		detailColumns[3] = new ContainerColumn(DSYStringPool.get(99), String.class);
        		detailColumns[4] = new ContainerColumn(DSYStringPool.get(212), String.class);
				break;
			case LogFolderType.TYPE_SYNC:
				detailColumns = new ContainerColumn[6];
				detailColumns[0] = new ContainerColumn(DSYStringPool.get(411), NavObject.class);
        		detailColumns[1] = new ContainerColumn(DSYStringPool.get(428), String.class);
        		detailColumns[2] = new ContainerColumn(DSYStringPool.get(372), String.class);
				detailColumns[3] = new ContainerColumn(DSYStringPool.get(53), String.class);
				detailColumns[4] = new ContainerColumn(DSYStringPool.get(99), String.class);
        		detailColumns[5] = new ContainerColumn(DSYStringPool.get(212), String.class);
				break;
		}
		
        // make the first column the NavObject
        // instead of the secondary view
        if (scope == null)
        {
            detailColumns[0] = new ContainerColumn(detailColumns[0].getName(), NavObject.class);
        }
        return detailColumns;
    }

    /**
     * Return a list of popup menu actions for this Log.
     * @return an array of NavAction objects
     */
    public NavAction[] getPopupActions() {
        NavAction[] actions = new NavAction[1];
		actions[0] = new ActionDelete(this);
		return actions;
    }

    /**
     * Return a list of popup menu actions for the array of Logs passed in.
     * @param objects the array of Logs to which the resulting actions will apply
     * @return an aray of NavAction representing the legal actions for the array passed in
     */
    public NavAction[] getPopupActions(ObjectDataInterface[] objects) {
        NavAction[] actions = new NavAction[1];
		actions[0] = new ActionDelete(objects);
		return actions;
    }

    /**
     * Return the fully qualified name of this Log.
     * @return the fully qualified name of this Log
     */
    public String getFullName() {

		if ((this.getName() == null) || (this.getName().equals(""))) {
		    return this.getDatabase().getFullName();
		}
        return this.getDatabase().getFullName() + " - " + getName();
    }

    /**
     * Tells the Navigator whether this is a leaf object or not.
     * @return true if this object is a leaf.
     */
    public boolean isLeaf() {
        return true;
    }

    /**
     * Return the icon to display for this object in the state passed in.
     * @param mode the state of the log.
     * @return the icon to display
     */
    public Icon getIcon(int mode) {
        int index = 400;

        return DB2UDBObjectUI.loadIcon(index);
    }

    /**
     * Nothing to obtain; all data is loaded with the log.
     */
    public void obtainDetails() {
    }

    /**
     * Return the list of columns to be displayed in the list view container for this Log.
     * @return the list of columns to be displayed in the list view container for this Log.
     */
    public ContainerColumn[] getDetailColumns() {
        return detailColumns;
    }

    /**
     * Return the data for this log.
     * @param data the supplied array to hold the data
     * @param scope an object specifying the context in which this data is to be obtained
     */
    public void getData(Object[] data, Object scope) {
        if (scope == null)
        {
            getDisplayData(data);
        }
        else 
        {
            getData(data);        	
        }
    }
    
    /** Return the data for this log.
     * @param data the supplied array to hold the data
     */
    public void getData(Object[] data) {
		getDisplayData(data);
		data[0] = getTimestamp();
    }
    
    /**
     * Returns a string representation of this Log.
     * @returns a string representation of this Log.
     */
    public String toString() {
        return getTimestamp();
    }

    //
    // METHODS FOR INSTANCE VARIABLES
    //
    /**
     * Returns the database value for this log.
     * This is the database object in which this log resides.
     * @return the database value for this log
     */
    public Database getDatabase() {
        return database;
    }

    /**
     * Sets the database value for this log.
     * @param database the new database value
     */
    public void setDatabase(Database database) {
        this.database = database;
    }

    /**
     * Returns the log id value for this log.
     * @return the log id value for this log
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the log id value for this log.
     * @param id the new log id value
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the log timestamp value for this log.
     * @return the log timestamp value for this log
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the log timestamp value for this log.
     * @param timestamp the new log timestamp value
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the log msgnum value for this log.
     * @return the log msgnum value for this log
     */
    public String getMsgnum() {
        return msgnum;
    }

    /**
     * Sets the log msgnum value for this log.
     * @param msgnum the new log msgnum value
     */
    public void setMsgnum(String msgnum) {
        this.msgnum = msgnum;
    }

    /**
     * Returns the log msgtext value for this log.
     * @return the log msgtext value for this log
     */
    public String getMsgtext() {
        return msgtext;
    }

    /**
     * Sets the log msgtext value for this log.
     * @param msgtext the new log msgtext value
     */
    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    /**
     * Returns the log username value for this log.
     * @return the log username value for this log
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the log username value for this log.
     * @param username the new log username value
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the log subscription value for this log.
     * @return the log subscription value for this log
     */
    public String getSubscriptionname() {
        return subscriptionname;
    }

    /**
     * Sets the log subscription value for this log.
     * @param subscriptionname the new log subscription value
     */
    public void setSubscriptionname(String subscriptionname) {
        this.subscriptionname = subscriptionname;
    }
    
    /**
     * Returns the log database value for this log.
     * @return the log database value for this log
     */
    public String getDatabasename() {
        return databasename;
    }

    /**
     * Sets the log database value for this log.
     * @param databasename the new log database value
     */
    public void setDatabasename(String databasename) {
        this.databasename = databasename;
    }

    /**
     * Returns the log hostport value for this log.
     * @return the log hostport value for this log
     */
    public String getHostport() {
        return hostport;
    }

    /**
     * Sets the log hostport value for this log.
     * @param hostport the new log hostport value
     */
    public void setHostport(String hostport) {
        this.hostport = hostport;
    }
}
