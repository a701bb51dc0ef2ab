package com.ibm.mobileservices.admin.application;

import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionDelete;
import com.ibm.mobileservices.admin.common.ActionEdit;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.subscription.Subscription;

import common.ContainerColumn;
import common.Context;
import common.DeleteInterface;
import common.ObjectDataInterface;
import common.SQLExecute;
import common.SloshBucketItemInt;

import calbefen.DB2UDBObject;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import navigator.NavAction;

/**
 ** Application
 ** 
 ** A unit that groups subscriptions and can be associated
 ** with groups.
 ** 
 **/
public final class Application 
	extends DB2UDBObject
	implements DeleteInterface, SloshBucketItemInt
{

  private static final String CLASSNAME = "Application";
  /**
   * At class initialisation navObjectClass is still null, so this call loads and caches it for
   * later use.
   */
  private static ContainerColumn[] detailColumns = new ContainerColumn[] {
			new ContainerColumn(DSYStringPool.get(252), Application.navObjectClass == null ? (Application.navObjectClass = classForName("navigator.NavObject")) : Application.navObjectClass)
	   	};

	/**
	 * The Database that this application belongs to
	 */
	private Database database;
	
	/**
	 * Unique ID of the Application
	 */
	private String id = "";
	
    /**
     * Human readable name of the Application
     */
    private String name = "";
    
    /**
     * Description of the Application 
     */
    private String description = "";

    /**
     * Signature of the Application
     */
    private String signature = ""; 

    /**
     * List of Subscriptions that this Application owns 
     */
    private java.util.Vector subscriptions = new java.util.Vector();

    /**
     * Number of Groups this Application is Associated with 
     */
    private int groupCount = 0; 
    /**
     * Number of Subscriptions this Application is Associated with 
     */
    private int subscriptionCount = 0; 

	
	public static final String copyrightNotice = "Licensed Materials -- Property of Acme\n" +
                                              "(c) Copyright Acme, 2000-2003.\n" + 
                                              "All Rights Reserved.\n" + 
                                              "US Government Users Restricted Rights -\n" +
                                              "Use, duplication or disclosure restricted by\n" +
                                              "GSA ADP Schedule Contract with Acme.";

	public Application() {
	}

	/**
	 * Constructs a <code> Application </code> from the specified i_database
	 * @param i_database the Database object to get information about the application from
	 */
	public Application(Database i_database) {
	    if(DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor("Application", new Object[] {i_database});
		setDatabase(i_database);
	}

	/**
	 * Constructs an <code> Application </code> from the specified values.
	 * @param i_database the Database object to get information about the application from
	 * @param i_id the Application's id
	 * @param i_name The Application's name
	 * @param i_description The Application's description
	 * @param i_signature The Application's signature
	 * @param i_refresh Whether or not to refresh information about the application
	 */
	public Application(Database i_database, String i_id, String i_name, String i_description, String i_signature, boolean i_refresh) {
	    if(DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor("Application", new Object[] {i_database, i_id, i_name, i_description, i_signature, ""+i_refresh});		
		setDatabase(i_database);
        // Nulls are passed through unchanged; only non-null values are trimmed.
        if(i_id != null) i_id = i_id.trim();
        if(i_name != null) i_name = i_name.trim();
        if(i_description != null) i_description = i_description.trim();
        if(i_signature != null) i_signature = i_signature.trim();
		setId(i_id);
		setName(i_name);
		setDescription(i_description);
        setSignature(i_signature);
        if(i_refresh) refreshMisc();
	}

	/**
	 * Gets a list of applications from the database
	 * @param db the database to get the applications from
	 * @param applications a Vector to store the found applications
	 * @param applicationFolder the the tree object for the application
	 * @param whereClause the clause to limit the results; use <code> new String() </code> if you don't want a limit
	 * @return A list of the found applications 
	 */
	public static java.util.Vector getApplications(Database db, java.util.Vector applications, ApplicationFolder applicationFolder, String whereClause) {
		Context context = new Context(null);
		Connection con = db.getConnection(context);
		// On a connection failure a new empty Vector is returned and the caller's Vector is left
		// untouched, so callers should use the return value.
		if (context.getSQLException() != null) {
			DSYUtilGUI.handleException(context);
			applications = new java.util.Vector();
			db.freeConnection(con);
			return applications;
		}

		// The two correlated subqueries count each application's group links and subscription
		// links in the same row, so no extra query per application is needed; they become columns
		// 5 and 6.
		String sql = "select DSY.applications.id, DSY.applications.name, DSY.applications.description, DSY.applications.signature, (select count(*) from DSY.group_applications where DSY.group_applications.application_id=DSY.applications.id), (select count(*) from DSY.application_subs where DSY.application_subs.application_id=DSY.applications.id) from DSY.applications";
		// whereClause must not be null because it is trimmed; a blank clause means no filter. The
		// clause is wrapped in parentheses so an OR inside it cannot escape the WHERE.
		if (whereClause.trim().length()>0)
			sql += " where (" + whereClause + ')';
		sql += " order by DSY.applications.name"; 

		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "getApplications", new Object[] {db, applications, applicationFolder, whereClause}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs = (ResultSet)context.getResultSet();
		if (rs==null) {
			DSYUtilGUI.handleException(context);
			applications = new java.util.Vector();
		} else {
			try {
				while (rs.next()) {
					String id = rs.getString(1);
		            if(id != null) id = id.trim();
		            String name = rs.getString(2);
		            if(name != null) name = name.trim();
	    	        String description = rs.getString(3);
		            if(description != null) description = description.trim();
		            String signature = rs.getString(4);
		            if(signature != null) signature = signature.trim();
					// Passing false skips the per-application subscription query; the counts come
					// from the joined columns instead.
					Application application = new Application(db, id, name, description, signature, false);
					application.setGroupCount(rs.getInt(5));
					application.setSubscriptionCount(rs.getInt(6));
					((DB2UDBObjectUI)application).setParentTreeObject(applicationFolder);
					applications.addElement(application);
				}
				rs.close();
			}
			catch (SQLException e) {
				DSYUtilGUI.handleException(e);
				// After a read error the caller gets a new empty Vector, even though rows may
				// already have been added to the Vector it passed in.
				applications = new java.util.Vector();
			}
		}
		db.freeConnection(con);
		return applications;
	}

	/**
	 * Runs after the application is loaded from the database
	 */
	private void refreshMisc() {
		refreshSubscriptions();
	}

	/**
	 * Reloads the application's subscriptions
	 */
	public void refreshSubscriptions() {
		// Without a database or a non-empty id, the current subscription list is kept unchanged.
		if (getDatabase()==null || getId()==null || getId().equals(""))
			return;
		// A new Vector is installed before the fetch, so a list handed out earlier by
		// getSubscriptions keeps its old contents and is not appended to.
		setSubscriptions(new java.util.Vector());
		Subscription.getSubscriptionsForApplicationId(getDatabase(), getId(), getSubscriptions());
	}
	
	/**
	 * Get applications associated with a specific group id
	 * @param database Database to access;
	 * @param gid ID of the group
	 * @param available A Vector cache of all the applications that are available
	 * @return A list of applications for the supplied group; these are
	 * 			removed from the list of available applications
	 */
	public static java.util.Vector getApplicationsForGroupId(Database database, String gid, java.util.Vector available) {
		// This changes available in place. Each selected application removes at most one entry,
		// matched by id, not by name.
		java.util.Vector selected = getApplicationsForGroupId(database, gid);
		for (int i=0; i<selected.size(); i++) {
			Application selAppl = (Application)selected.elementAt(i);
			for (int j=0; j<available.size(); j++) {
				Application availAppl = (Application)available.elementAt(j);
				if (availAppl.getId().equals(selAppl.getId())) {
					available.removeElement(availAppl);
					break;
				}
			}
		}
		return selected;
	}

	public static java.util.Vector getApplicationsForGroupId(Database database, String gid) {
		java.util.Vector applications = new java.util.Vector();
		Context context = new Context(null);
		Connection con = database.getConnection(context);
		if (context.getSQLException() != null) {
			DSYUtilGUI.handleException(context);
			database.freeConnection(con);
			return applications;
		}
	
		String sql = "SELECT DSY.APPLICATIONS.ID, DSY.APPLICATIONS.NAME, DSY.APPLICATIONS.DESCRIPTION, DSY.APPLICATIONS.SIGNATURE";
		sql += " FROM DSY.APPLICATIONS,DSY.GROUP_APPLICATIONS";
		sql += " WHERE (DSY.GROUP_APPLICATIONS.GROUP_ID=" + DSYUtilities.quoteId(gid, false);
		sql += " AND DSY.GROUP_APPLICATIONS.APPLICATION_ID = DSY.APPLICATIONS.ID)";
		// Results follow the per-group ORDER column that updateGroup_ApplicationsOrder maintains.
		sql += " ORDER BY DSY.GROUP_APPLICATIONS.ORDER";
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "getApplicationsForGroupId", new Object[] {database, gid}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs = (ResultSet)context.getResultSet();
		if (rs==null) {
			DSYUtilGUI.handleException(context);
			database.freeConnection(con);
			return applications;
		}
	
		try {
			while (rs.next()) {
				String id = rs.getString(1);
		        if(id != null) id = id.trim();
		        String name = rs.getString(2);
		        if(name != null) name = name.trim();
	    	    String description = rs.getString(3);
		        if(description != null) description = description.trim();
		        String signature = rs.getString(4);
		        if(signature != null) signature = signature.trim();
				Application application = new Application(database, id, name, description, signature, false);
				((DB2UDBObjectUI)application).setParentTreeObject(null);
				applications.addElement(application);
			}
			rs.close();
		}
		catch (SQLException e) {
			DSYUtilGUI.handleException(e);
		}
		database.freeConnection(con);
		return applications;
	}

	/**
	 * Get applications associated with a specific subscription id
	 * @param database Database to access;
	 * @param sid subscription ID for the Application
	 * @param available A Vector cache of all the applications that are available
	 * @return A list of applications obtained for the supplied subscription
	 */
	
	public static java.util.Vector getApplicationsForSubscriptionId(Database database, String sid, java.util.Vector available) {
		// This changes available in place. Each selected application removes at most one entry,
		// matched by id, not by name.
		java.util.Vector selected = getApplicationsForSubscriptionId(database, sid);
		for (int i=0; i<selected.size(); i++) {
			Application selAppl = (Application)selected.elementAt(i);
			for (int j=0; j<available.size(); j++) {
				Application availAppl = (Application)available.elementAt(j);
				if (availAppl.getId().equals(selAppl.getId())) {
					available.removeElement(availAppl);
					break;
				}
			}
		}
		return selected;
	}

	/**
	 * Get applications associated with a specific subscription id
	 * @param database Database to access;
	 * @param sid subscription ID for the Application
	 * @return A list of applications obtained for the supplied subscription
	 */
	public static java.util.Vector getApplicationsForSubscriptionId(Database database, String sid) {
		java.util.Vector applications = new java.util.Vector();
		Context context = new Context(null);
		Connection con = database.getConnection(context);
		if (context.getSQLException() != null) {
			DSYUtilGUI.handleException(context);
			database.freeConnection(con);
			return applications;
		}
	
		String sql = "SELECT DSY.APPLICATIONS.ID, DSY.APPLICATIONS.NAME, DSY.APPLICATIONS.DESCRIPTION, DSY.APPLICATIONS.SIGNATURE";
		sql += " FROM DSY.APPLICATIONS,DSY.APPLICATION_SUBS";
		sql += " WHERE (DSY.APPLICATION_SUBS.SUBSCRIPTION_ID=" + DSYUtilities.quoteId(sid, false);
		sql += " AND DSY.APPLICATION_SUBS.APPLICATION_ID = DSY.APPLICATIONS.ID)";
		sql += " ORDER BY DSY.APPLICATIONS.NAME";
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "getApplicationsForSubscriptionId", new Object[] {database, sid}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs = (ResultSet)context.getResultSet();
		if (rs==null) {
			DSYUtilGUI.handleException(context);
			database.freeConnection(con);
			return applications;
		}
	
		try {
			while (rs.next()) {
				String id = rs.getString(1);
		        if(id != null) id = id.trim();
		        String name = rs.getString(2);
		        if(name != null) name = name.trim();
	    	    String description = rs.getString(3);
		        if(description != null) description = description.trim();
		        String signature = rs.getString(4);
		        if(signature != null) signature = signature.trim();
				Application application = new Application(database, id, name, description, signature, false);
				((DB2UDBObjectUI)application).setParentTreeObject(null);
				applications.addElement(application);
			}
			rs.close();
		}
		catch (SQLException e) {
			DSYUtilGUI.handleException(e);
		}
		database.freeConnection(con);
		return applications;
	}

	
	/**
	 * Queries the database to refresh this applications information from the database
	 */
	public void refreshApplication() 
	{
		java.util.Vector newApplications = new java.util.Vector();
		// This reads the Vector that was passed in, not the return value. If the connection fails,
		// the Vector stays empty and nothing below runs.
		getApplications(getDatabase(), newApplications, null, "DSY.APPLICATIONS.ID=" + getSQLId());
		// Fields are copied only when the id matches exactly one row. Zero rows leaves this object
		// as it was.
		if (newApplications.size()==1) {
			Application newApplication = (Application)newApplications.elementAt(0);
			setName(newApplication.getName());
			setDescription(newApplication.getDescription());
			setSignature(newApplication.getSignature());
			// The copy was built with refresh false, so this list is empty; refreshMisc below must
			// follow it to reload the subscriptions.
			setSubscriptions(newApplication.getSubscriptions());
			setGroupCount(newApplication.getGroupCount());
			setSubscriptionCount(newApplication.getSubscriptionCount());
			refreshMisc();
			DSYCenter.getInstance().getContainer().refreshContainer();
		}
	}

	/**
	 * Inserts the current application into the database
	 * @param context A Context object to execute the transaction with
	 * @param aName The name for the new application
	 */
	public void insert(Context context, String aName) {
		String sql = "INSERT INTO DSY.APPLICATIONS";
		sql += " (ID,NAME)";
		sql += " VALUES(";
		// Only ID and NAME are written. The generated id is not stored on this object, so a caller
		// that needs it must resolve it by name with lookupId.
		sql += DSYUtilities.generateUnique();
		sql += ',';
		sql += getSQLName(aName);
		sql += ")";
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "insert", new Object[] {context, aName}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		// The application is added to the parent's child collection only when the insert succeeded
		// and a parent tree object is set.
		if (!context.apiError() && ((DB2UDBObjectUI)this).getParentTreeObject()!=null) {
			((DB2UDBObject)((DB2UDBObjectUI)this).getParentTreeObject()).addChildToCollection(this);
		}
	}

	/**
	 * Returns the trimmed id of the first application with this name. It returns null when no row
	 * matches or the query fails.
	 */
	public static String lookupId(Context context, String aName) {
		String aId = null;
		String sql = "SELECT DSY.APPLICATIONS.ID";
		sql += " FROM DSY.APPLICATIONS";
		sql += " WHERE (DSY.APPLICATIONS.NAME=" + getSQLName(aName) + ")";
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "lookupId", new Object[] {context, aName}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs = (ResultSet)context.getResultSet();
		if (rs==null) {
			DSYUtilGUI.handleException(context);
		} else {
			try {
				if (rs.next()) {
					String id = rs.getString(1);
		            if(id != null) id = id.trim();
		            aId = id;
				}
				rs.close();
			}
			catch (SQLException e) {
				DSYUtilGUI.handleException(e);
				aId = null;
			}
		}
		return aId;
	}

	public static void updateApplicationsForGroupId(Context context, String group_id, java.util.Vector origSelected, java.util.Vector newSelected) throws Exception {
		// Vector.toString lists the elements in order, so a pure reordering still counts as a
		// change. Only the same names in the same order skip all three passes.
		if (origSelected.toString().equals(newSelected.toString()))	// no changes
			return;
		// First pass: remove the group link for every originally selected name that is no longer
		// selected. Names with no matching application are skipped.
		for (int i=0; i<origSelected.size(); i++) {
			String name = ""+origSelected.elementAt(i);
			String application_id = lookupId(context, name);
			if (application_id==null)
				continue;
			if (!DSYUtilities.contains(newSelected, name)) {
				disassociateGroup(context, application_id, group_id);
			}
		}
		// Second pass: insert links for newly selected names, using their 1-based list position as
		// ORDER. The first failed insert throws, so the later names are not linked.
		for (int i=0; i<newSelected.size(); i++) {
			String name = ""+newSelected.elementAt(i);
			String application_id = lookupId(context, name);
			if (application_id==null)
				continue;
			if (!DSYUtilities.contains(origSelected, name)) {
				associateGroup(context, application_id, group_id, (i+1));
				if (context.apiError())
					throw context.getException();
			}
		}
		// now set the order correctly
		for (int i=0; i<newSelected.size(); i++) {
			// Every name in the new list gets ORDER equal to its position plus one, for example
			// the third name gets 3. This also moves applications that were kept but shifted. A
			// name with no id is ignored by the callee.
			String name = ""+newSelected.elementAt(i);
			String application_id = lookupId(context, name);
			updateGroup_ApplicationsOrder(context, group_id, application_id, (i+1));
		}
	}

	public static void updateGroup_ApplicationsOrder(Context context, String group_id, String application_id, int order)
	{
		// A null id, for example a name that lookupId could not resolve, makes this a no-op.
		if ((group_id==null) || (application_id==null))
			return;
		// ORDER<> leaves rows that already hold the right position unchanged.
		String sql = "UPDATE DSY.GROUP_APPLICATIONS set ORDER=" + order + " where" +
			"(GROUP_ID=" + Group.getSQLId(group_id)+" and APPLICATION_ID=" + getSQLId(application_id) + " AND ORDER<>" + order + ")";
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "updateGroup_ApplicationsOrder", new Object[] {context, group_id, application_id, ""+ order}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}
	
	public static void associateGroup(Context context, String application_id, String group_id, int order) {
		String sql = "INSERT INTO DSY.GROUP_APPLICATIONS";
		sql += " (GROUP_ID,APPLICATION_ID,ORDER)";
		sql += " VALUES(";
		sql += DSYUtilities.quoteId(group_id, false);
		sql += ',';
		sql += DSYUtilities.quoteId(application_id, false);
		sql += ',';
		sql += order;
		sql += ')';
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "associateGroup", new Object[] {context, application_id, group_id}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}

	public static void disassociateGroup(Context context, String application_id, String group_id) {
		String sql = "DELETE FROM DSY.GROUP_APPLICATIONS";
		sql += " WHERE (GROUP_ID=" + DSYUtilities.quoteId(group_id, false);
		sql += " AND APPLICATION_ID=" + DSYUtilities.quoteId(application_id, false);
		sql += ")";
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "disassociateGroup", new Object[] {context, application_id, group_id}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}

	/**
	 * Every new name is associated with order 0, including names that were already associated. The
	 * first name that cannot be resolved shows a message and returns. Associations made before it
	 * stay, and no removals happen.
	 */
	public static void updateApplicationsForSubscriptionId(Context context, String subscription_id, java.util.Vector origSelected, java.util.Vector newSelected) {
		java.util.Vector newnames = new java.util.Vector();
		for (int i=0; i<newSelected.size(); i++) {
			String name = ""+newSelected.elementAt(i);
			newnames.addElement(name);
			String application_id = lookupId(context, name);
			if (application_id==null) {
				DSYUtilGUI.displayDSYMessage(com.ibm.mobileservices.common.Messages.DSYM001E, new String[] {name}, context);
				return;
			}
			Subscription.associateApplication(context, subscription_id, application_id, 0);
		}
		for (int i=0; i<origSelected.size(); i++) {
			String name = ""+origSelected.elementAt(i);
			// The comparison uses string forms, because newnames holds the ""+ form of each
			// element.
			if (!newnames.contains(name)) {
				String application_id = lookupId(context, name);
				if (application_id==null)
					continue;
				Subscription.disassociateApplication(context, subscription_id, application_id);
			}
		}
	}

	public boolean targetTablesUnique(Context context) {
		java.util.Vector targetTables = new java.util.Vector();
		String sql = "select target_table from dsy.repl_sub_tables where subscription_id in ";
		sql += "(select subscription_id from dsy.application_subs where application_id = ";
		sql += getSQLId() + ")";

		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "targetTablesUnique", null, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs = (ResultSet)context.getResultSet();
		// A failed query reports the error and answers false.
		if (rs==null) {
			DSYUtilGUI.handleException(context);
			return false;
		}
		try {
			while (rs.next()) {
				String targetTable = rs.getString(1);
		        if(targetTable != null) targetTable = targetTable.trim();
				targetTables.addElement(targetTable);
			}
			rs.close();
		}
		catch (SQLException e) {
			DSYUtilGUI.handleException(e);
			return false;
		}
		return DSYUtilities.uniqueStrings(targetTables);
	}

	/**
	 * Deletes the application from the database; <code> getId() </code> must not be empty
	 * for the delete to work properly
	 * @return the Context object containing the results of the deleting
	 */
	public Context delete() 
	{
		Context context = new Context(null);

		com.ibm.db2.tools.common.ProgressWindow progressIndicator;
		progressIndicator = new com.ibm.db2.tools.common.ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(15, new String[] {getName()}));	

		Connection con = database.getConnection(context);
		if (context.getSQLException() != null)
		{
			DSYUtilGUI.handleException(context);
		} else {    	
			try
			{
				Device.getReferencedDevices(this); 
	
				// With auto-commit off, the delete can be rolled back if the statement reports an
				// error.
				con.setAutoCommit(false);
				String sql = "DELETE FROM DSY.APPLICATIONS";
				// An empty id would not identify this row, as the method comment requires.
				sql += DSYUtilities.whereId(getId());
				context.setSQL(sql);
				if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "delete", null, sql);		
		
				SQLExecute sqlExecute = new SQLExecute(context);
				sqlExecute.run();

				progressIndicator.stop();
				if (context.apiError())
				{
					con.rollback();
					if (context.getSQLException() != null) {
						DSYUtilGUI.handleException(context);
					}
				} else {
					// Observers are told "DELETE" only after the commit has succeeded.
					con.commit();
					setChanged();
					notifyObservers("DELETE");
				}
				// Auto-commit is restored before the connection goes back through freeConnection.
				con.setAutoCommit(true);
			}
			catch (SQLException e) 
			{
				// Rollback and auto-commit restore are each attempted separately. A failure in one
				// must not prevent the other or the error report.
				try	{con.rollback();} catch (Exception exc) {}
				try	{con.setAutoCommit(true);} catch (Exception exc) {}
				progressIndicator.stop();
				DSYUtilGUI.handleException(e);
			}
		}
		// This also stops the progress window on the connection-failure path, where the try block
		// never ran.
		progressIndicator.stop();
		database.freeConnection(con);
		return context;
	}

	/**
	 * Updates the name of the application in the database
	 * @param context Context to use when updating the application
	 * @param aValue The new name of the application
	 */
	public void updateName(Context context, String aValue) {
		update(context, "NAME", getSQLName(aValue));
	}

	/**
	 * Updates the description of the application in the database
	 * @param context Context to use when updating the application
	 * @param aValue The new desription of the application
	 */
	public void updateDescription(Context context, String aValue) {
		update(context, "DESCRIPTION", getSQLDescription(aValue));
	}

	/**
	 * Updates the signature of the application in the database
	 * @param context Context to use when updating the application
	 * @param aValue The new signature of the application
	 */
	public void updateSignature(Context context, String aValue) {
		update(context, "SIGNATURE", getSQLSignature(aValue));
	}

	/**
	 * aField is placed in the statement as given; the value arrives already formatted by the
	 * matching getSQL method.
	 */
	private void update(Context context, String aField, String aValue) {
		String sql = "UPDATE DSY.APPLICATIONS ";
		sql += "SET ";
		sql += aField;
		sql += " =";
		sql += " ";
		sql += aValue;
		sql += DSYUtilities.whereId(getId());
		
		if(DSYUtilities.tracingSQL()) DSYUtilities.traceSQL("Application", "update", new Object[] {context, aField, aValue}, sql);		
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}

	/**
	 * Formats the application's id for use in a SQL statement
	 * @return The formatted application id
	 */
	public String getSQLId() {
		return getSQLId(getId());
	}

	/**
	 * Formats an application id for use in a SQL statement
	 * @return The formatted application id
	 */
	public static String getSQLId(String s) {
		return DSYUtilities.quoteId(s, false);
	}

	/**
	 * Formats the application's name for use in a SQL statement
	 * @return The formatted application name
	 */
	public String getSQLName() {
		return getSQLName(getName());
	}

	/**
	 * Formats an application name for use in a SQL statement
	 * @return The formatted application name
	 */
	public static String getSQLName(String s) {
		return DSYUtilities.quote(s, false);
	}

	/**
	 * Formats the application's description for use in a SQL statement
	 * @return The formatted application description
	 */

	public String getSQLDescription() {
		return getSQLDescription(getDescription());
	}
	/**
	 * Formats an application description for use in a SQL statement
	 * @return The formatted application description
	 */
	public static String getSQLDescription(String s) {
		return DSYUtilities.quote(s, true);
	}

	/**
	 * Formats the application's signature for use in a SQL statement
	 * @return The formatted application signature
	 */
	public String getSQLSignature() {
		return getSQLSignature(getSignature());
	}
	
	/**
	 * Formats an application signature for use in a SQL statement
	 * @return The formatted application signature
	 */
	public static String getSQLSignature(String s) {
		return DSYUtilities.quote(s, true);
	}

	/**
	 * Used by the <code>DB2UDBObjectUI</code> to decide if the 
	 * object specified in the argument should be this objects's parent
     * @param o the tree object "proposed" to be the parent of this onject 
     * @return true if this object can be a child of <code>o</code>
     */
	public boolean isParent(DB2UDBObject o) {
		// Only an ApplicationFolder is accepted as parent; null is rejected.
		return (o!=null && o instanceof ApplicationFolder);
	}

	/**
	 * @see DB2UDBObject#getDisplayData
	 */
	public void getDisplayData(Object[] data) {
		// The slot order (object, description, group count, subscription count) must match the
		// column order built in getColumns.
		data[0] = this;
		data[1] = DSYUtilities.display(getDescription());
		data[2] = DSYUtilities.display(""+getGroupCount());
		data[3] = DSYUtilities.display(""+getSubscriptionCount());
	}


	/**
	 * @see ObjectData#getColumns
	 */
	public ContainerColumn[] getColumns(Object scope) {
		// The four columns are in the same order as the slots filled by getDisplayData.
		ContainerColumn[] detailColumns = new ContainerColumn[]{
			new ContainerColumn(DSYStringPool.get(252), navObjectClass == null ? (navObjectClass = classForName("navigator.NavObject")) : navObjectClass),
			new ContainerColumn(DSYStringPool.get(99), stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass),
			new ContainerColumn(DSYStringPool.get(208), stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass),
			new ContainerColumn(DSYStringPool.get(373), stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)
		};

		if (scope == null)
			detailColumns[0] = new ContainerColumn(detailColumns[0].getName(), navObjectClass == null ? (navObjectClass = classForName("navigator.NavObject")) : navObjectClass);
			
		return detailColumns;
	}

	/**
	 * @see DB2UDBObject#getPopupActions
	 */
	public NavAction[] getPopupActions()
	{
		NavAction separator = new NavAction();
		return new NavAction[] {new ActionEdit(this), separator, new ActionDelete(this)};
	}

	public NavAction[] getPopupActions(ObjectDataInterface[] selectedObjects)
	{
		new NavAction();
		return new NavAction[] { new ActionDelete(selectedObjects)};
	}

	/**
	 * @see DB2UDBObjectUI#isLeaf
	 * @return true because Applications have no children
	 */
	public boolean isLeaf() {
		return true;
	}

	/**
	 * @return The Application's Full Name
	 */
	public String getFullName() 
	{
		// The full name is the application's name, as returned by toString.
		return toString();
	}

	public String getFullObjectName() 
	{
		// Example: database full name "DB1" and name "Sales" gives "DB1 - Sales"; with an empty
		// name, only "DB1" is returned.
		if (getName() != null && !getName().equals("")) 
			return (getDatabase().getFullName() + " - " + getName()); 
		return getDatabase().getFullName();
	}

  /**
   * @see DB2UDBObject
   * @param state the state of the tree cell
   * @return The icon that represents this object
   */
	public javax.swing.Icon getIcon(int state) {
		return DB2UDBObjectUI.loadIcon(399);
	}

  /**
   * @see DB2UDBObjectUI#obtainDetails
   */
	public void obtainDetails() { }

 /**
  * @return the columns that this object is represented by
  */
	public ContainerColumn[] getDetailColumns() {
		return detailColumns;
	}

	/**
	 * @see DB2UDBObject#getData(Object[])
	 */
	public void getData(Object[] data, Object scope) {
		// With no scope, slot 0 holds the object itself; with a scope, it holds the name string.
		if (scope == null)
			getDisplayData(data);
		else
			getData(data);
	}

	/**
	 * @see DB2UDBObject#getData(Object[])
	 */
	public void getData(Object[] data) {
		getDisplayData(data);
		// This overrides only slot 0; the other slots keep the display values.
		data[0] = getName();
	}

	/**
	 * Useful for distinguishing between applications
	 * @return The name of the application
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Builds a string from the id, name and signature that is used
	 * to detect changes between applications
	 * @return the id, name and signature separated by semicolons
	 */
	public String toCompareString() {
		// Description is left out, so editing only the description does not count as a change.
		// Example: id A1, name Sales, signature S gives "A1;Sales;S".
		String foo = "" + getId() + ";" +
						getName() + ";" +
						getSignature();
		return foo;
	}

	public boolean isChanged(Application app) {
		// A missing counterpart always counts as changed.
		if (app == null) return true;
		return (!(this.toCompareString().equals(app.toCompareString())));
	}

	/**
	 * Access the Database field for this Application
	 * @return this Application's database 
	 */
	public Database getDatabase() {
	    return database;
	}

	/**
	 * Sets the Database field for this Application
	 * @param newDatabase The new database for this Application 
	 */
	public void setDatabase(Database newDatabase) {
	    this.database = newDatabase;
	}

	/**
	 * Access the unique ID field for this Application
	 * @return this Application's unique ID 
	 */
	public String getId() {
	    return id;
	}

	/**
	 * Sets the unique ID field for this Application
	 * @param newId The new unique ID for this Application 
	 */
	public void setId(String newId) {
	    this.id = newId;
	}

	/**
	 * Access the name field for this Application
	 * @return this Application's name 
	 */
	public String getName() {
	    return name;
	}

	/**
	 * Sets the name field for this Application
	 * @param newName The new name for this Application 
	 */
	public void setName(String newName) {
	    this.name = newName;
	}

	/**
	 * Access the description field for this Application
	 * @return this Application's description 
	 */
	public String getDescription() {
	    return description;
	}

	/**
	 * Sets the description field for this Application
	 * @param newDescription The new description for this Application 
	 */
	public void setDescription(String newDescription) {
	    this.description = newDescription;
	}

	/**
	 * Access the signature field for this Application
	 * @return this Application's signature 
	 */
	public String getSignature() {
	    return signature;
	}

	/**
	 * Sets the signature field for this Application
	 * @param newSignature The new signature for this Application 
	 */
	public void setSignature(String newSignature) {
	    this.signature = newSignature;
	}

	/**
	 * Access the Subscriptions field for this Application
	 * @return this Application's Subscriptions list 
	 */
	public java.util.Vector getSubscriptions() {
	    return subscriptions;
	}

	/**
	 * Sets the Subscriptions field for this Application
	 * @param newSubscriptions The new Subscriptions list for this Application 
	 */
	public void setSubscriptions(java.util.Vector newSubscriptions) {
	    this.subscriptions = newSubscriptions;
	}

	/**
	 * Access the Groups field for this Application
	 * @return this Application's Groups count 
	 */
	public int getGroupCount() {
	    return groupCount;
	}

	/**
	 * Sets the Groups field for this Application
	 * @param newGroupCount The new Groups count for this Application 
	 */
	public void setGroupCount(int newGroupCount) {
	    this.groupCount = newGroupCount;
	}

	/**
	 * Access the Subscriptions field for this Application
	 * @return this Application's Subscriptions count 
	 */
	public int getSubscriptionCount() {
	    return subscriptionCount;
	}

	/**
	 * Sets the Subscriptions field for this Application
	 * @param newSubscriptionCount The new Subscriptions count for this Application 
	 */
	public void setSubscriptionCount(int newSubscriptionCount) {
	    this.subscriptionCount = newSubscriptionCount;
	}

	static Class navObjectClass;
	static Class stringClass;
	/**
	 * The checked ClassNotFoundException is turned into NoClassDefFoundError so the lazy
	 * initialisers above can call this inline.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
