/*
 * Represents one row of DSY.CLIENTS as a navigator object: static getClients runs a SELECT joining
 * DSY.GROUPS and DSY.CLIENTS, trims each column into a new Client, and then attaches devices
 * through DSYDatabase. Instance state (ids, names, credentials, device list and DataFilter
 * properties) is filled through setters, and initClientProperties merges group-level data filters
 * with per-client overrides from DSY.CLIENT_PROPERTIES. Insert, update and delete methods build
 * SQL text and run it with SQLExecute on a Context, whose apiError and SQLException the callers
 * check afterwards. When DSYDatabase.isLDAPSupported is true, the name comes from the LDAP
 * security name and group filters come from WPSLDAPServices. In that mode the container columns,
 * display data and popup actions also drop the enabled, description and group entries and the
 * delete and enable/disable actions.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionDelete;
import com.ibm.mobileservices.admin.common.ActionDisable;
import com.ibm.mobileservices.admin.common.ActionEdit;
import com.ibm.mobileservices.admin.common.ActionEnable;
import com.ibm.mobileservices.admin.common.ActionReset;
import com.ibm.mobileservices.admin.common.ActionSyncStatus;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.admin.server.DSYDatabase;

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
import java.util.Vector;

import javax.swing.Icon;

import navigator.NavAction;

public final class Client extends DB2UDBObject implements DeleteInterface, SloshBucketItemInt
{
	/**
	 * Built during class initialization while navObjectClass is still null, so this loads
	 * NavObject and caches it in that static field; the later declaration has no initializer, so
	 * it leaves the cached value in place.
	 */
	private static ContainerColumn[] detailColumns =  {
		new ContainerColumn(
		DSYStringPool.get(252), 
		Client.navObjectClass == null ? Client.navObjectClass = loadClass("navigator.NavObject") : Client.navObjectClass)
	};

	/**
	 * Text fields start as empty strings, but the full constructor and the setters accept null, so
	 * the code below checks for both null and "".
	 */
	private String name= "";
	private Database database;
	private String group_id= "";
	private String groupName= "";
	private String id= "";
	private String description= "";
	private String password= "";
	private boolean hasOverrideValues= false;
	
	private Group group;
	/**
	 * The LDAP and db2e fields default to null; getName prefers ldap_SecurityName over name
	 * whenever LDAP is supported and it is non-null.
	 */
	private String ldap_UID= null;
	private String ldap_SecurityName= null;
	private String ldap_RemoteUser= null;
	private String ldap_LTPAToken= null;
	private String db2e_Userid= null;
	private String db2e_Password= null;	
	/**
	 * hasDevices and many loops call size() on this, so it is expected to be non-null; setDevices
	 * replaces the whole vector rather than copying into it.
	 */
	private Vector devices= new Vector();
	/**
	 * setProperties rewrites $USERNAME keyword filters in this vector, and initClientProperties
	 * overlays per-client values onto it.
	 */
	private Vector properties= new java.util.Vector(); // DataFilter
	
	private static final String CLASSNAME = "Client";

	public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

/**
 * Class objects cached on first use by loadClass, shared by every Client for building container
 * columns.
 */
static Class navObjectClass, stringClass;


	public Client()	{
		super();
	}

	/**
	 * Database is the only state set here; the text fields keep their empty defaults and the
	 * device list stays empty.
	 */
	public Client(Database aDatabase) {
		this();		
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(CLASSNAME, new Object[] {aDatabase});
		setDatabase(aDatabase);
	}

	/**
	 * Trims every string except aGroupName and aLdap_UID before storing it; with refreshMisc true
	 * it also loads this client's devices by id.
	 */
	public Client(Database aDatabase,String aGroup_id,
					String aGroupName,String aId,
					String aName,String aDescription,
					String aPassword, String aLdap_UID,
					String aLdap_SecurityName,
					String aDb2e_Userid,String aDb2e_Password,
					boolean refreshMisc)
	{
		this();
		// The trace masks the password as "****" and leaves out the db2e password.
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(CLASSNAME,new Object[] {
						aDatabase,aGroup_id,aGroupName,aId,aName,
						aDescription,"****", aLdap_UID,
						aLdap_SecurityName,
						aDb2e_Userid,refreshMisc+""
			});
		// The database must be set before refreshMisc, which reads devices through it.
		setDatabase(aDatabase);
		if (aGroup_id!=null)
			aGroup_id= aGroup_id.trim();
		if (aId!=null)
			aId= aId.trim();
		if (aName!=null)
			aName= aName.trim();
		if (aDescription!=null)
			aDescription= aDescription.trim();
		if (aPassword!=null)
			aPassword= aPassword.trim();
		if (aLdap_SecurityName!=null)
			aLdap_SecurityName= aLdap_SecurityName.trim();
		if (aDb2e_Userid!=null)
			aDb2e_Userid= aDb2e_Userid.trim();
		if (aDb2e_Password!=null)
			aDb2e_Password= aDb2e_Password.trim();
		setGroup_id(aGroup_id);
		setGroupName(aGroupName);		
		setId(aId);
		setName(aName);
		setDescription(aDescription);
		setPassword(aPassword);
		setLdap_UID(aLdap_UID);
		setLdap_SecurityName(aLdap_SecurityName);
		setDb2e_Userid(aDb2e_Userid);
		setDb2e_Password(aDb2e_Password);
		// Needs both the id and the database set above; with an empty id no device query is made.
		if (refreshMisc)
			refreshMisc();
	}

	/**
		Returns null if the client doesn't exist.
	**/
	public static Client getClient(Database db, String aId) {
		// Runs getClients with a WHERE on the quoted id and refreshMisc true; only an exact single
		// match is returned, so zero rows or more than one row give null.
		Vector clients= new Vector();
		getClients(db,clients,null,"DSY.CLIENTS.ID="+getSQLId(aId),true);
		if ((clients!=null) && (clients.size()==1)) {
			return (Client) clients.elementAt(0);
		}
		return null;
	}

	public static Vector getClients(Database db,Group group) {
		Vector clients= new Vector();
		// A null group or a group without an id returns an empty vector without touching the
		// database.
		if ((group!=null) && (group.getId()!=null)) { // clients who are in the specified group
			getClients(db,clients,null,"DSY.CLIENTS.GROUP_ID="+getSQLGroup_id(group.getId()),true);
		}
		return clients;
	}

	/**
	 * Fills the caller's vector and returns it, but on a connection, query or read failure it
	 * reports the error and returns a fresh empty vector instead, so callers must use the return
	 * value. whereClause must be non-null because it is trimmed; clientFolder may be null and
	 * becomes each client's parent tree object.
	 */
	public static Vector getClients(Database db,Vector clients, ClientFolder clientFolder, String whereClause, boolean refreshMisc) {

		Context context= new Context(null);
		Connection con= db.getConnection(context);
		if (context.getSQLException()!=null) {
			DSYUtilGUI.handleException(context);
			clients= new Vector();
			db.freeConnection(con);
			return clients;
		}

		// Column order matters: indexes 1 to 10 are read by position below, and the count subquery
		// becomes column 11 only when refreshMisc is false.
		String sql= "SELECT DSY.CLIENTS.GROUP_ID,DSY.GROUPS.NAME,DSY.CLIENTS.ID,DSY.CLIENTS.NAME,DSY.CLIENTS.DESCRIPTION,DSY.CLIENTS.PASSWORD"+
			", DSY.CLIENTS.LDAP_UID, DSY.CLIENTS.LDAP_SECURITYNAME"+
			", DSY.CLIENTS.DB2E_USERID, DSY.CLIENTS.DB2E_PASSWORD";
		// Counts override rows per client in the same query, so a listing needs no property load
		// per client just to fill the override flag.
		if (!refreshMisc) { // check if has overriding properties
			sql+= ", (select count(*) from DSY.client_properties where DSY.client_properties.client_id=DSY.clients.id)";
		}
		// The right outer join keeps clients that have no group; for them GROUP_ID and the group
		// NAME arrive as null.
		sql+=" FROM (DSY.GROUPS RIGHT OUTER JOIN DSY.CLIENTS "+
			" ON (DSY.GROUPS.ID = DSY.CLIENTS.GROUP_ID)) ";

		// An empty or blank clause adds no WHERE, so every client is returned.
		if (whereClause.trim().length()>0)
			sql+= " WHERE ("+whereClause+")";
		sql += " ORDER BY DSY.CLIENTS.NAME,DSY.GROUPS.NAME";

		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(		CLASSNAME, "getClients", new Object[] {db,clients,clientFolder,whereClause,refreshMisc+""},
							sql);
		context.setSQL(sql);
		SQLExecute sqlExecute= new SQLExecute(context);
		sqlExecute.run();
		// A null result set signals a failed statement; the Context carries the error reported
		// next.
		ResultSet rs= context.getResultSet();
		if (rs==null) {
			DSYUtilGUI.handleException(context);
			clients= new Vector();
		} else {
			try {
				while (rs.next())
				{
					Client client;
					String groupId= rs.getString(1);
					if (groupId!=null)
						groupId= groupId.trim();
					String groupName= rs.getString(2);
					if (groupName!=null)
						groupName= groupName.trim();
					String clientId= rs.getString(3);
					if (clientId!=null)
						clientId= clientId.trim();
					String clientName= rs.getString(4);
					if (clientName!=null)
						clientName= clientName.trim();
					String description= rs.getString(5);
					if (description!=null)
						description= description.trim();
					String password= rs.getString(6);
					if (password!=null)
						password= password.trim();
					String ldapUid= rs.getString(7);
					if (ldapUid!=null)
						ldapUid= ldapUid.trim();
					String ldapSecurityName= rs.getString(8);
					if (ldapSecurityName!=null)
						ldapSecurityName= ldapSecurityName.trim();
					String db2eUserid= rs.getString(9);
					if (db2eUserid!=null)
						db2eUserid= db2eUserid.trim();
					String db2ePassword= rs.getString(10);
					if (db2ePassword!=null)
						db2ePassword= db2ePassword.trim();

					client= new Client(db, groupId,groupName, clientId, clientName,
								description, password, ldapUid, ldapSecurityName,
								db2eUserid, db2ePassword, refreshMisc);

					// Column 11 exists only without refreshMisc; a count of 3 sets the flag true
					// and 0 sets it false. With refreshMisc the flag follows the size of the
					// properties vector instead.
					if (!refreshMisc) { // gather whether has overriding values
						if (rs.getInt(11)<=0)
							client.setHasOverrideValues(false);
						else
							client.setHasOverrideValues(true);
					}
					else {
						if (client.getProperties().size()==0)
							client.setHasOverrideValues(false);
						else
							client.setHasOverrideValues(true);
					}
					client.setParentTreeObject(clientFolder);
					clients.addElement(client);
				}
				rs.close();
			} catch (SQLException e) {
				DSYUtilGUI.handleException(e);
				try {
					rs.close();
				} catch (SQLException exc) {
				}
				// Partially read clients are dropped; the caller gets an empty vector, not a
				// partial list.
				clients= new Vector();
			}
		}
		// The connection is released before the device loop, which makes one
		// DSYDatabase.getDevices call per client and replaces any list refreshMisc set in the
		// constructor.
		db.freeConnection(con);
		for (int i=0; i<clients.size(); i++) {
			Client c= (Client)clients.elementAt(i);
			c.setDevices(DSYDatabase.getSingleInstance().getDevices(c));
		};
		return clients;
	}

	/**
	 * Returns trimmed ids as strings; on a connection or query error it returns an empty vector,
	 * and on a read error it keeps the ids read so far.
	 */
	public static Vector getClientIds(Database db) {

		Vector clients= new Vector();
		Context context= new Context(null);
		Connection con= db.getConnection(context);
		if (context.getSQLException()!=null) {
			DSYUtilGUI.handleException(context);
			db.freeConnection(con);
			return clients;
		}
		String sql= "SELECT ID FROM DSY.CLIENTS";

		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(		CLASSNAME, "getClientIds", new Object[] {db},
							sql);
		context.setSQL(sql);
		SQLExecute sqlExecute= new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs= context.getResultSet();
		if (rs==null) {
			DSYUtilGUI.handleException(context);
			db.freeConnection(con);
			return clients;
		} else {
			try {
				while (rs.next())
				{
					String clientId= rs.getString(1);
					if (clientId!=null)
						clientId= clientId.trim();
					clients.addElement(clientId);
				}
				rs.close();
			} catch (SQLException e) {
				DSYUtilGUI.handleException(e);
			}
		}
		db.freeConnection(con);
		return clients;
	}

	/**
	 * Reloads this client by id and copies its fields across; if the row is gone, nothing changes
	 * and the container is not refreshed. RemoteUser and LTPAToken are copied too, and a freshly
	 * loaded client leaves both null.
	 */
	public void refreshClient() {
		Client newClient= Client.getClient(getDatabase(),getId());
		if (newClient!=null) {
			setGroup_id(newClient.getGroup_id());
			setGroupName(newClient.getGroupName());
			// Under LDAP, getName on the new client returns its security name, so that value is
			// what lands in the name field.
			setName(newClient.getName());
			setDescription(newClient.getDescription());
			setPassword(newClient.getPassword());
			setLdap_UID(newClient.getLdap_UID());
			setLdap_SecurityName(newClient.getLdap_SecurityName());
			setLdap_RemoteUser(newClient.getLdap_RemoteUser());
			setLdap_LTPAToken(newClient.getLdap_LTPAToken());
			setDb2e_Userid(newClient.getDb2e_Userid());
			setDb2e_Password(newClient.getDb2e_Password());
			setDevices(newClient.getDevices());
			// Properties are loaded on the new client first and then taken over by reference,
			// together with its override flag.
			newClient.initClientProperties();
			setProperties(newClient.getProperties());
			setHasOverrideValues(newClient.getHasOverrideValues());
			
			// The whole container is redrawn, not just this row, so the new values show
			// everywhere.
			DSYCenter.getInstance().getContainer().refreshContainer();	
		}
	}

	/**
	 * Reloads devices only when a database is set and the id is non-empty; otherwise the current
	 * device list is kept.
	 */
	private void refreshMisc() {
		if (getDatabase()!=null) {
			if ((getId()!=null) && (!getId().equals(""))) {
				setDevices(Device.getDevicesForClientId(getDatabase(),getId()));
			}
		}
	}

	/**
	 * Resets properties and the override flag, then loads group filters: all of the user's LDAP
	 * groups when LDAP is supported, otherwise only this client's group. Client rows from
	 * DSY.CLIENT_PROPERTIES then override matching names; rows with no matching group filter are
	 * dropped. For example, group filters A and B with client rows B=5 and C=7 give B the value 5,
	 * set the flag, and ignore C.
	 */
	public void initClientProperties() {
		setProperties(new java.util.Vector()); // DataFilter
		setHasOverrideValues(false);

		// A client with no group and no LDAP support keeps the empty property list and a false
		// flag.
		if (((getGroup_id()!=null) && (!getGroup_id().equals(""))) || (DSYDatabase.isLDAPSupported())) { // have a group_id or use LDAP groups
			if (DSYDatabase.isLDAPSupported()) {
				// query the LDAP groups for the user and get the properties for all the groups
				Vector groups= WPSLDAPServices.getSingleInstance().getGroups(this);
				Vector groupids= new Vector();
				for (int i=0; i<groups.size(); i++) {
					Group g= (Group) groups.elementAt(i);
					groupids.addElement(g.getId());
				}
				// setProperties applies the $USERNAME substitution to the group filters before any
				// client override replaces a value.
				setProperties(DataFilter.getDataFiltersForGroupId(getDatabase(),DSYUtilities.toArray(groupids)));
			}
			else {
                		setProperties(DataFilter.getDataFiltersForGroupId(getDatabase(),new String[] {getGroup_id()}));
			}
			if ((getId()!=null) && (!getId().equals(""))) {
                		Context context= new Context(null);
                		Connection con= getDatabase().getConnection(context);
		                if (context.getSQLException()!=null) {
		                        DSYUtilGUI.handleException(context);
		                } else {
					String sql="SELECT DSY.CLIENT_PROPERTIES.NAME, DSY.CLIENT_PROPERTIES.VALUE FROM DSY.CLIENT_PROPERTIES";
					sql+= DSYUtilities.whereId("DSY.CLIENT_PROPERTIES.CLIENT_ID",
									getId(), false);
					sql+= " ORDER BY DSY.CLIENT_PROPERTIES.NAME";

					if (DSYUtilities.tracingSQL())
						DSYUtilities.traceSQL(		CLASSNAME, "getClientProperties", null, sql);
					context.setSQL(sql);
					SQLExecute sqlExecute= new SQLExecute(context);
					sqlExecute.run();
					ResultSet rs= context.getResultSet();
					if (rs==null) {
						DSYUtilGUI.handleException(context);
					} else {
						try {
							Vector props= getProperties();
							// The size is taken once; the loop only changes existing filters and
							// never adds to the vector.
							int size= props.size();
							while (rs.next()) {
		                                                String propName= rs.getString(1);
                		                                if (propName!=null)
                                		                        propName= propName.trim();
								String propValue= rs.getString(2);
                		                                if (propValue!=null)
                                		                        propValue= propValue.trim();
								DataFilter newdf= new DataFilter(propName,null,propValue);
								for (int i=0; i<size; i++) {
									DataFilter df=(DataFilter)props.elementAt(i);
									if (df.getName().equals(newdf.getName())) {
										df.setValue(newdf.getValue());
										setHasOverrideValues(true);
										break;
									}
								}								
							}
							rs.close();
						} catch (SQLException e) {
							DSYUtilGUI.handleException(e);
							// On a read failure all properties are discarded, including the group
							// filters, and the flag is cleared.
							setProperties(new java.util.Vector(0,1)); // DataFilter
							setHasOverrideValues(false);							
						}
					}
				}
				// Runs even when getConnection reported an error, so the connection is released on
				// both paths.
				getDatabase().freeConnection(con);
			}
		}
	}

	/**
	 * Stores only a generated unique ID and the quoted name; the generated id is not kept on this
	 * object, but lookupId can find it by name. On success this object joins its parent tree
	 * object's collection, if it has one.
	 */
	public void insert(Context context, String aName) {
		String sql= "INSERT INTO DSY.CLIENTS (ID,NAME) VALUES("
			+DSYUtilities.generateUnique()+','
			+getSQLName(aName)+')';

		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(CLASSNAME, "insert", new Object[]{context,aName}, sql);
		context.setSQL(sql);
		SQLExecute sqlExecute= new SQLExecute(context);
		sqlExecute.run();
		if (!context.apiError())  {
                        if (getParentTreeObject()!= null)
                        ((DB2UDBObject)getParentTreeObject()).addChildToCollection(this);
		}
	}

	/**
		Returns null, if the name is not found in the database.
	*/
	public static String lookupId(Context context, String aName) {
		String aId= null;
		String sql= "SELECT DSY.CLIENTS.ID FROM DSY.CLIENTS WHERE (DSY.CLIENTS.NAME="+getSQLName(aName)+')';

		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(CLASSNAME, "lookupId", new Object[]{context,aName}, sql);
		context.setSQL(sql);
		SQLExecute sqlExecute= new SQLExecute(context);
		sqlExecute.run();
		ResultSet rs= context.getResultSet();
		if (rs!=null) {
			try {
				if (rs.next())
				{
					String clientId= rs.getString(1);
					if (clientId!=null)
						clientId= clientId.trim();
					aId= clientId;
				}
				rs.close();
			} catch (SQLException e) {
				DSYUtilGUI.handleException(e);
				aId= null;
			}
		}
		return aId;
	}

	/**
	 * Each update wrapper passes a value already quoted for SQL; the quoting flag sent to
	 * DSYUtilities differs per column.
	 */
	public void updateGroup_id(Context context, String aValue) {
		update(context,"GROUP_ID",getSQLGroup_id(aValue));
	}

	public void updateName(Context context, String aValue) {
		update(context,"NAME",getSQLName(aValue));
	}

	public void updateDescription(Context context, String aValue) {
		update(context,"DESCRIPTION",getSQLDescription(aValue));
	}

	public void updatePassword(Context context, String aValue) {
		update(context,"PASSWORD",getSQLPassword(aValue));
	}

	/**
	 * Changes only DSY.DEVICES rows for this client id, and only when devices are loaded in
	 * memory; with none loaded the Context is left untouched.
	 */
	public void updateEnabled(Context context, String aValue) {
		// if it has devices, then update all of them
		if (hasDevices()) {
			String sql= "UPDATE DSY.DEVICES SET ENABLED="+DSYUtilities.quote(aValue,false)
				+DSYUtilities.whereId("CLIENT_ID",getId(),false);

			if (DSYUtilities.tracingSQL())
				DSYUtilities.traceSQL(CLASSNAME, "updateEnabled",
							new Object[]{context,aValue},
							sql);
			context.setSQL(sql);
			SQLExecute sqlExecute= new SQLExecute(context);
			sqlExecute.run();
		}		
	}

	/**
	 * aValue must already be a quoted SQL literal and aField is inserted as-is, so only the column
	 * names from the wrappers above reach here.
	 */
	private void update(Context context, String aField, String aValue) {
		String sql= "UPDATE DSY.CLIENTS SET "+aField+" = "+aValue
			+DSYUtilities.whereId(getId());

		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(CLASSNAME, "update",
						new Object[]{context,aField,aValue},
						sql);
		context.setSQL(sql);
		SQLExecute sqlExecute= new SQLExecute(context);
		sqlExecute.run();
	}

	/**
	 * Sets the group by client name, then deletes every device of clients with that name, so
	 * moving a client between groups removes its devices. The delete runs whatever the outcome of
	 * the first statement; callers check the Context afterwards.
	 */
	private static void updateGroup_id(Context context,String clientName,String group_id) {
		String sql= "UPDATE DSY.CLIENTS SET GROUP_ID = "+getSQLGroup_id(group_id)
			+" where (name="+Client.getSQLName(clientName)+')';
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(CLASSNAME, "updateGroup_id",
						new Object[]{context,clientName,group_id},
						sql);
		context.setSQL(sql);
		SQLExecute sqlExecute= new SQLExecute(context);
		sqlExecute.run();
		sql= "DELETE FROM DSY.DEVICES"
			+" WHERE (CLIENT_ID IN"
			+" (SELECT ID FROM DSY.CLIENTS WHERE (NAME="+Client.getSQLName(clientName)+")))";
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL(CLASSNAME, "updateGroup_id",
						new Object[]{context,clientName,group_id},
						sql);
		context.setSQL(sql);
		sqlExecute= new SQLExecute(context);
		sqlExecute.run();
	}

	/**
	 * newSelected is compared through String.valueOf, which uses toString, and Client.toString
	 * returns the name, so it may hold names or Client objects. With original {a,b} and new {b,c},
	 * c gets group_id, a gets a null group, and b is untouched. Work stops at the first apiError,
	 * and earlier changes stay applied.
	 */
	public static void updateGroupClients(	Context context,
						String group_id,
						Vector origSelected,
						Vector newSelected)
	{
		//	Vector origSelected    existing list of group clients
		//	Vector newSelected     new list that user selected
		// step 1: add clients in newSelected to Group
		for (int i=0; i<newSelected.size(); i++) {
			String name= String.valueOf(newSelected.elementAt(i));
			// find name in origSelected
			boolean exists= false;
			for (int j=0; j<origSelected.size(); j++) {
					Client c= (Client)origSelected.elementAt(j);
					if (c.getName().equals(name)) {
						exists= true;
						break;
					}
			}
			if (!exists) {
				updateGroup_id(context, name, group_id);
				if (context.apiError())
					return;
			}
		}
		// step 2: remove clients from Group that are in origSelected, but not in newSelected
		for (int i=0; i<origSelected.size(); i++) {
			Client c= (Client)origSelected.elementAt(i);
			boolean exists= false;
			for (int j=0; j<newSelected.size(); j++) {
				String name= String.valueOf(newSelected.elementAt(j));
				if (c.getName().equals(name)) {
					exists= true;
					break;
				}
			}
			if (!exists) {
				updateGroup_id(context, c.getName(), null);
				if (context.apiError())
					return;
			}
		}
	}

	/**
	@return the context of the delete operation
	*/
	public Context delete()	{

		Context context= new Context(null);

// The progress window is named with the client name through string 41 and is stopped on every
// path: after execute, in the catch, and again after the branch.
ProgressWindow progressIndicator= new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(41, new String[] {getName()}));

		Connection con= database.getConnection(context);
		if (context.getSQLException()!=null) {
			DSYUtilGUI.handleException(context);
		} else {
			try {
				// Auto-commit is turned off so the rollback below can undo the delete.
				con.setAutoCommit(false);
				String sql = "DELETE FROM DSY.CLIENTS"+DSYUtilities.whereId(getId());
				context.setSQL(sql);

				if (DSYUtilities.tracingSQL())
					DSYUtilities.traceSQL(CLASSNAME, "delete", null, sql);
				SQLExecute sqlExecute= new SQLExecute(context);
				sqlExecute.run();

progressIndicator.stop();

				if (context.apiError()) {
					con.rollback();
					if (context.getSQLException() != null) {
						DSYUtilGUI.handleException(context);
					}
				} else {
					con.commit();
					setChanged();
					notifyObservers("DELETE");
				}
				// Restores auto-commit so the connection goes back to freeConnection in its normal
				// mode; the catch does the same.
				con.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					con.rollback();
				} catch (Exception exc) {
				}
				try {
					con.setAutoCommit(true);
				} catch (Exception exc) {
				}

progressIndicator.stop();

				DSYUtilGUI.handleException(e);
			}
		}


progressIndicator.stop();


		// Runs even when getConnection reported an error.
		database.freeConnection(con);

		return context;
	}

	/**
	 * Removes each loaded device, then reloads the client from the database and reloads its device
	 * list once more through refreshMisc.
	 */
	public void removeDevices() {
		for (int i=0; i<getDevices().size(); i++) {
			Device device= (Device)getDevices().elementAt(i);
			Device.remove(getDatabase(), device);
		}
		refreshClient();
		refreshMisc();
	}

	/**
	 * A null device is ignored, with no database call and no refresh.
	 */
	public void removeDevice(Device device) {
		if (device!=null) {
			Device.remove(getDatabase(), device);
			refreshClient();
			refreshMisc();			
		}
	}

	/**
	 * Enables each loaded device through DSYDatabase, then refreshes the node; it always returns
	 * null rather than a Context.
	 */
	public Context enable() {
		for (int i=0; i<getDevices().size(); i++) {
			Device device= (Device)getDevices().elementAt(i);
			DSYDatabase.getSingleInstance().updateDeviceEnabled(this,device, true);
		}
		refresh();
		return null;		
	}

	/**
	 * Same as enable with false; it also always returns null.
	 */
	public Context disable() {
		for (int i=0; i<getDevices().size(); i++) {
			Device device= (Device)getDevices().elementAt(i);
			DSYDatabase.getSingleInstance().updateDeviceEnabled(this,device, false);
		}
		refresh();
		return null;		
	}

	/**
	 * A client with no devices counts as disabled; otherwise every device must be enabled. With
	 * two devices, one of them disabled, this returns false.
	 */
	public boolean isEnabled() {
		if (getDevices().size()==0)
			return false;
		for (int i=0; i<getDevices().size(); i++) {
			Device device= (Device)getDevices().elementAt(i);
			if (!device.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Always true, so the checks that depend on it come down to their device tests.
	 */
	public boolean allIsValid() {
		return true;
	}

	/**
		@return the value of the specified property name, null otherwise
	*/
	public String getPropertyValue(String name) {
		Vector props= getProperties();
		int size= props.size();
		for (int i=0; i<size; i++) {
			DataFilter df= (DataFilter)props.elementAt(i);
			if (df.getName().equals(name)) {
				return df.getClientValue();
			}
		}		
		return null;
	}

	/**
	 * This instance form goes through getSQLId, not the static getSQLGroup_id, so it quotes with
	 * the false flag.
	 */
	public String getSQLGroup_id()
	{
		return getSQLId(getGroup_id());
	}

	public static String getSQLGroup_id(String s)
	{
		return DSYUtilities.quoteId(s,true);
	}
	public String getSQLId()
	{
		return getSQLId(getId());
	}

	public static String getSQLId(String s)
	{
		return DSYUtilities.quoteId(s,false);
	}
	public String getSQLName()
	{
		return getSQLName(getName());
	}

	public static String getSQLName(String s)
	{
		return DSYUtilities.quote(s,false);
	}
	public String getSQLDescription()
	{
		return getSQLDescription(getDescription());
	}

	public static String getSQLDescription(String s)
	{
		return DSYUtilities.quote(s,true);
	}
	public String getSQLPassword()
	{
		return getSQLPassword(getPassword());
	}

	public static String getSQLPassword(String s)
	{
		return DSYUtilities.quote(s,true);
	}
	public String getSQLLdap_UID()
	{
		return getSQLLdap_UID(getLdap_UID());
	}

	/**
	 * Unlike the other helpers, a null input returns null instead of being passed to
	 * DSYUtilities.quote.
	 */
	public static String getSQLLdap_UID(String s)
	{
		if (s==null)
			return null;
		else
			return DSYUtilities.quote(s,true);
	}
	public String getSQLLdap_SecurityName()
	{
		return getSQLLdap_SecurityName(getLdap_SecurityName());
	}

	public static String getSQLLdap_SecurityName(String s)
	{
		return DSYUtilities.quote(s,true);
	}
	public String getSQLDb2e_Userid()
	{
		return getSQLDb2e_Userid(getDb2e_Userid());
	}

	public static String getSQLDb2e_Userid(String s)
	{
		return DSYUtilities.quote(s,true);
	}
	public String getSQLDb2e_Password()
	{
		return getSQLDb2e_Password(getDb2e_Password());
	}

	public static String getSQLDb2e_Password(String s)
	{
		return DSYUtilities.quote(s,true);
	}

	// returns the status of all devices assigned to the client

	/**
	* @param refresh refresh the status of each device first
	*/
	public String getStatusFormatted(boolean refresh) {
		String s= "";
		String deviceStatus= null;
		for (int i=0; i<getDevices().size(); i++) {
			Device device= (Device)getDevices().elementAt(i);
			if (refresh)
				device.refreshStatus();
			deviceStatus= device.getStatusFormatted();
			if (deviceStatus!=null && !deviceStatus.equals(""))
				s+= deviceStatus + "; ";
		}
		return s;
	}

	public boolean isParent(DB2UDBObject o) { 
		return ((o!=null) && (o instanceof ClientFolder));
	}

	/**
	Computes the container data for this object.
	Data includes the container for the name for this object.
	*/
	public void getDisplayData(Object[] data) {
		if (!DSYDatabase.isLDAPSupported()) {
			data[0]= this;
			if (!allIsValid() && hasDevices())
				disable();
			// With no devices, the enabled slot gets the plain toYesNo(false) value without the
			// display wrapper.
			if (getDevices().size()==0) {
				data[1]= DSYUtilities.toYesNo(false);
			} else {			
				data[1]= DSYUtilities.display(DSYUtilities.toYesNo(isEnabled()));
			}
			data[2]= DSYUtilities.display(getDescription());
			if ((getGroupName()!=null) && (!getGroupName().equals("")))
				data[3]= DSYUtilities.display(getGroupName());
			else
				data[3]= "";
			data[4]= DSYUtilities.display(DSYUtilities.toYesNo(getHasOverrideValues()));
			data[5]= ""+this.getDetailsDevices();
			if (hasDevices())
				data[6]= DSYUtilities.display(DSYUtilities.replace(getStatusFormatted(false), "\n", "; ", false));
			else
				data[6]= Device.getNoDeviceMessage();			
		} else {
			data[0]= this;
			data[1]= DSYUtilities.display(DSYUtilities.toYesNo(getHasOverrideValues()));
			data[2]= getDevices().size()+"";
			if (hasDevices())
				data[3]= DSYUtilities.display(DSYUtilities.replace(getStatusFormatted(false), "\n", "; ", false));
			else
				data[3]= Device.getNoDeviceMessage();					
		}
	}

	/**
	Returns the right columns for the specific object view.
	*/
	public ContainerColumn[] getColumns(Object scope) {
		Vector v= new Vector();  	
		v.addElement( 
			new ContainerColumn(
				DSYStringPool.get(252),
				navObjectClass == null ? navObjectClass = loadClass("navigator.NavObject") : navObjectClass));
		if (!DSYDatabase.isLDAPSupported()) {		
			v.addElement( 
				new ContainerColumn(
					DSYStringPool.get(176),
					stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass));
		}
		if (!DSYDatabase.isLDAPSupported()) {
			v.addElement(	
				new ContainerColumn(
					DSYStringPool.get(99),
					stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass));
		}
		if (!DSYDatabase.isLDAPSupported()) {		
			v.addElement( 
				new ContainerColumn(
					DSYStringPool.get(195),
					stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass));
		}
		v.addElement( 
			new ContainerColumn(
				DSYStringPool.get(71),
				stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)); // override
		v.addElement( 
			new ContainerColumn(
				DSYStringPool.get(120),
				stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)); // devices
		v.addElement( 
			new ContainerColumn(
				DSYStringPool.get(388),
				stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)); // status

		ContainerColumn[] cols= new ContainerColumn[v.size()];
		for (int i=0;i<v.size();i++) {
			cols[i]= (ContainerColumn)v.elementAt(i);
		}  
		if (scope==null) // scope may be null for table view
			cols[0]= new ContainerColumn(cols[0].getName(), // just copy it
				navObjectClass == null ? navObjectClass = loadClass("navigator.NavObject") : navObjectClass);

		return cols;	
	}

	/**
	 * A plain NavAction acts as a separator. Order: Edit, then separator and Delete outside LDAP,
	 * a separator, Enable or Disable outside LDAP, Reset when devices exist, a separator, and
	 * SyncStatus.
	 */
	public NavAction[] getPopupActions() {
		Vector v= new Vector();
		v.addElement( new ActionEdit(this));
		if (!DSYDatabase.isLDAPSupported()) {
			v.addElement(new NavAction());
			v.addElement( new ActionDelete(this));
		}
		if (allIsValid() || (getDevices()!=null))
			v.addElement(new NavAction());
		if (allIsValid() && !DSYDatabase.isLDAPSupported() && (getDevices()!=null)) {
			if (!isEnabled())
				v.addElement( new ActionEnable(this));
			else
				v.addElement( new ActionDisable(this));
		}
		if (hasDevices())
			v.addElement( new ActionReset(this));
		v.addElement(new NavAction());
		v.addElement( new ActionSyncStatus(this));

		NavAction[] actions= new NavAction[v.size()];
		for (int i=0; i<v.size(); i++) {
			actions[i]= (NavAction)v.elementAt(i);
		}
		return actions;
	}

	 /**
	  * Every selected object must be a Client because of the cast. Across the selection, any
	  * enabled client with devices shows Disable, any disabled one shows Enable, and any client
	  * with devices shows Reset. The loop stops once all three are set.
	  */
	 public NavAction[] getPopupActions(ObjectDataInterface[] selectedObjects) {
		boolean showEnable= false;
		boolean showDisable= false;
		boolean showReset= false;
		for (int i=0; i<selectedObjects.length; i++) {
			Client c= (Client)selectedObjects[i];
			if (c.allIsValid() && c.hasDevices()) {
				if (c.isEnabled())
					showDisable= true;
				else if (!c.isEnabled())
					showEnable= true;
			}
			if (c.hasDevices())
				showReset= true;
			if (showEnable && showDisable && showReset)
				break; // we need to show all actions
		}

		// LDAP mode also drops Delete, so only Reset and SyncStatus can remain.
		if (DSYDatabase.isLDAPSupported()) { // no enable/disable in ldap
			showEnable= false;
			showDisable= false;
		}
		// One separator instance is added twice.
		NavAction separator= new NavAction();
		Vector v= new Vector();
		if (!DSYDatabase.isLDAPSupported())
			v.addElement( new ActionDelete(selectedObjects));
		if (showEnable || showDisable || showReset) {
			if (!DSYDatabase.isLDAPSupported()) // only show this separator if the delete action is displayed
				v.addElement(separator);
			if (showEnable)
				v.addElement( new ActionEnable(selectedObjects));
			if (showDisable)
				v.addElement( new ActionDisable(selectedObjects));
			if (showReset)
				v.addElement( new ActionReset(selectedObjects));
		} 
		// sync status
		v.addElement(separator);
		v.addElement( new ActionSyncStatus(selectedObjects));
		NavAction[] actions= new NavAction[v.size()];
		for (int i=0; i<v.size(); i++) {
			actions[i]= (NavAction)v.elementAt(i);
		}
		return actions;
	}

	public String getFullName() {
		return toString();
	}

	/**
	 * Gives "database - client" or, for an empty or null name, the database name alone.
	 */
	public String getFullObjectName() {
		if (getName()==null || getName().equals(""))
			return getDatabase().getFullName();
		else
			return getDatabase().getFullName()+" - "+getName();
	}

	public boolean isLeaf() {
		return true;
	}

	/**
	 * Outside LDAP, a client with no devices counts as disabled and gets icon 397.
	 */
	public Icon getIcon() {
		if (!isEnabled() && !DSYDatabase.isLDAPSupported())
			return DB2UDBObjectUI.loadIcon(397);		
		else
			return DB2UDBObjectUI.loadIcon(395);		
	}

	public void obtainDetails() {
	}

	/**
	 * Returns the shared static array itself, so changes by a caller affect every Client.
	 */
	public ContainerColumn[] getDetailColumns() {
		return detailColumns;
	}

	/**
	Fills the container data for this object.
	@param scope if null, the display data is used, otherwise the name is shown in the first column.
	*/
	public void getData(Object[] data, Object scope) {
		if (scope == null)
			getDisplayData(data); // include client name column
		else // show user object for table display
			getData(data);
	}

	public void getData(Object[] data) {
		getDisplayData(data); // include client name column
		data[0]= getName(); // show user object
	}

	public String toString() {
		return getName();
	}

	/**
	 * Refreshes each device's status; with no devices it reloads the device list from the database
	 * instead, then refreshes the node.
	 */
	public void refreshStatus() {
		if (getDevices().size()!=0) {
			// refresh status
			for (int i=0; i<getDevices().size(); i++) {
				Device device= (Device)getDevices().elementAt(i);
				device.refreshStatus();
			}
		} else {
			refreshMisc(); // in case devices returned 0, resync again
		}
		refresh();
	}

	public Vector getProperties() {
		return properties;
	}

	/**
	 * Keeps the given vector by reference and changes its filters in place: a keyword filter whose
	 * default or current value is "$USERNAME" takes getName(). The name must be set before this
	 * call, as refreshClient does, or the old name is written.
	 */
	public void setProperties(Vector param) {
		properties=param;
		// for keyword properties, substitute the client name for the $USERNAME keyword
		if (param!=null) {
			int size=param.size();
			for (int i=0; i<size; i++) {
				DataFilter df=(DataFilter)param.elementAt(i);
				if (df.isKeyword())
				{
					if (df.getDefaultValue()!=null && df.getDefaultValue().equals("$USERNAME")) {
						df.setValue(getName());
					} else if (df.getValue()!=null && df.getValue().equals("$USERNAME")) {
						df.setValue(getName());
					}
				}
			}
		}
	}

	/**
		Returns definition for equals; tells whether it's dirty
	*/
	public String toCompareString() {
		StringBuffer foo= new StringBuffer(256);
		foo.append(getGroup_id());
		foo.append(';');
		foo.append(getId());
		foo.append(';');
		foo.append(getName());
		foo.append(';');
		foo.append(getPassword());
		foo.append(';');
		Vector props= getProperties();
		int size= props.size();
		for (int i=0; i<size; i++) {
			foo.append(((DataFilter)props.elementAt(i)).toCompareString());
			foo.append(';');
		}
		return foo.toString();
	}

	/**
	 * A missing client to compare against always counts as changed.
	 */
	public boolean isChanged(Client cli) {
		if (cli==null)
			return true;
		return !((toCompareString()).equals(cli.toCompareString()));
	}

	/**
	 * Under LDAP with a security name present, the stored name is ignored, and so are setName
	 * calls.
	 */
	public String getName() {
    		if (DSYDatabase.isLDAPSupported() && getLdap_SecurityName()!=null) { // a client can only have one name in ldap based on the user login name
			return getLdap_SecurityName();
        	}
		return name;
	}

	public void setName(String param) {
		name=param;
	}
	/**
	 * Notifies observers of "DELETE" without any database change.
	 */
	public void fakeDelete() {
		setChanged();
		notifyObservers("DELETE");
	}
	/**
	 * Only sets the changed flag; no notification is sent here.
	 */
	public void fakeAdd() {
		setChanged();
	}

	public Vector getDevices() {
		return devices;
	}

	public void setDevices(Vector param) {
		this.devices= param;
	}

	public boolean hasDevices() {
		return (getDevices().size()>0);
	}

	/**
	 * With two devices it gives "[2] d1; d2; ", using each device's toDetailsString; with none it
	 * gives "".
	 */
	public String getDetailsDevices() {
		if (!hasDevices())
			return "";
		
		String foo= "["+getDevices().size()+"] ";
		for (int i=0; i<getDevices().size(); i++) {
			Device device= (Device)getDevices().elementAt(i);
			foo+= device.toDetailsString()+"; ";
		}
		return foo;
	}

	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database param) {
		database=param;
	}
	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String param) {
		group_id= param;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String param) {
		groupName= param;
	}

	public String getId() {
		return id;
	}

	public void setId(String param) {
		id= param;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String param) {
		description= param;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String param) {
		password= param;
	}

	public boolean getHasOverrideValues() {
		return hasOverrideValues;
	}

	public void setHasOverrideValues(boolean param) {
		hasOverrideValues= param;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group param) {
		group=param;
	}
	public String getLdap_UID() {
		return ldap_UID;
	}

	public void setLdap_UID(String param) {
		ldap_UID= param;
	}
	public String getLdap_SecurityName() {
		return ldap_SecurityName;
	}

	public void setLdap_SecurityName(String param) {
		ldap_SecurityName= param;
	}
	public String getLdap_RemoteUser() {
		return ldap_RemoteUser;
	}

	public void setLdap_RemoteUser(String param) {
		ldap_RemoteUser= param;
	}
	public String getLdap_LTPAToken() {
		return ldap_LTPAToken;
	}

	public void setLdap_LTPAToken(String param) {
		ldap_LTPAToken= param;
	}
	public String getDb2e_Userid() {
		return db2e_Userid;
	}

	public void setDb2e_Userid(String param) {
		db2e_Userid= param;
	}
	public String getDb2e_Password() {
		return db2e_Password;
	}

	public void setDb2e_Password(String param) {
		db2e_Password= param;
	}

/**
 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the field initializers
 * and column builders can call it without a try block.
 */
static Class loadClass(String className) {
        try {
                return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
        }
}

}
