package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.common.Messages;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

public class DSYDatabase implements ConnectionFactory {

	
	private static String CLASSNAME = "DSYDatabase";

	
	/**
	 * Get the list of properties for a client
	 */
	public Vector getProperties(Client c) {
		if(c == null || c.getId() == null)
			return new Vector();
		//without LDAP the property filters come from the client's group
		if(!isLDAPSupported() && (c.getGroup() == null || c.getGroup().getProperties() == null))
			return new Vector();
		//reuse the properties already loaded on the client
		Vector clientProps = c.getProperties();
		// A client with properties already loaded skips both the lookup and the trace.
		if(clientProps != null && clientProps.size() > 0)
			return clientProps;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getProperties-Client",new Object[] {c});		
		Vector dataFilters = null;
		if(isLDAPSupported())
			dataFilters = WPSLDAPServices.getSingleInstance().getGroupProperties(c);
		else
			dataFilters = (Vector) c.getGroup().getProperties().clone();
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT DSY.CLIENT_PROPERTIES.NAME, DSY.CLIENT_PROPERTIES.VALUE"
				+ " FROM DSY.CLIENT_PROPERTIES"
				+ " where (DSY.CLIENT_PROPERTIES.CLIENT_ID=" + DataFilter.getSQLClient_id(c.getId()) + ')');
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String rs1 = rs.getString(1);
					if(rs1 != null) {
						rs1 = rs1.trim();
					}
					String rs2 = rs.getString(2);
					if(rs2 != null) {
						rs2 = rs2.trim();
					}
					// Matching is by exact name after trimming. The first filter with that name
					// takes the value, and rows with no matching filter are dropped.
					for(int i=0;i < dataFilters.size(); i++) {
						DataFilter gdf = (DataFilter) dataFilters.elementAt(i);
						if(gdf.getName().equals(rs1)){
							gdf.setValue(rs2);
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getProperties-Client", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getProperties-Client", new Object[] { DSYUtilities.toString(dataFilters) });
		return dataFilters;
	}

	
	public boolean isSyncable(Client c) {
		if(isLDAPSupported()) {
			return true;
		}
		else {
			// Without LDAP, a client can sync only if both its group and its devices are enabled.
			if(!isGroupEnabled(c) || !isDevicesEnabled(c))
				return false;
		}
		return true;
	}

	
	public boolean validateClient(Client c, String userid, String password)
	{
		if(userid == null || c == null)
			return false;
		// A null password is treated as empty, so it matches a client with no stored password.
		if(password == null)
			password = "";
		String cpwd = c.getPassword();
		if(cpwd == null)
			cpwd = "";
		// The user id must equal the client name exactly, including case.
		if (!c.getName().equals(userid))
			return false;
		if (!passwordsMatch(cpwd, password))
			return false;
		return true;
	}

	/**
	 * Compares without stopping at the first mismatch, so the loop always runs the full length of
	 * the supplied password.
	 */
	private static boolean passwordsMatch(String expected, String supplied) {
		// Unequal lengths leave diff nonzero, so they can never match. For example, "ab" against
		// "abab" starts at 2 ^ 4 = 6, and the loop can only add bits.
		int diff = expected.length() ^ supplied.length();
		int len = expected.length();
		for (int i = 0; i < supplied.length(); i++) {
			// Wrapping the index with % len keeps charAt in range when supplied is longer. An
			// empty expected password compares against 0, so it only matches an empty supplied
			// one.
			char e = len == 0 ? 0 : expected.charAt(i % len);
			diff |= e ^ supplied.charAt(i);
		}
		return diff == 0;
	}

	
	/**
	 * Get the default columns of the table, with their default values
	 * taken from the client properties when the client has any
	 */
	public List getColumnsWithDefaultValues(Client c, RDbTableInfo table ) {
		Vector cols = null;
		if(c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"setColumnDefaultValues","client is null");
			return cols;
		}
		if(table == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"setColumnDefaultValues","table is null");
			return cols;
		}
		cols = table.getDefaultColumns();
		Vector clientProps = c.getProperties();
		// Without client properties the table's own defaults Vector is returned.
		if(clientProps == null || clientProps.size() == 0)
			return cols;
		else {
			int size = cols.size();
			Vector retCols = new Vector(size, 1);
			for(int i=0; i < size; i++) {
				// Defaults are set on the object cloneIt returns, so the table's Vector itself is
				// not changed.
				RDbColumnInfo col = ((RDbColumnInfo) cols.elementAt(i)).cloneIt();
				col.setDefaultValue(c.getPropertyValue(col.getDatafilter()));
				retCols.addElement(col);
			}
			return retCols;
		}
	}


	public Group insertGroup(String groupName, String groupDescription, String groupEnabled, String ldap_UID, String ldap_SecurityName) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "insertGroup", new Object[] { groupName, groupDescription, groupEnabled, ldap_UID, ldap_SecurityName });
		String sql = "INSERT INTO DSY.GROUPS(ID,NAME,DESCRIPTION,ENABLED,LDAP_UID,LDAP_SecurityName) VALUES(" 
				+ DSYUtilities.generateUnique() + ", " + Group.getSQLName(groupName) + ", " + Group.getSQLDescription(groupDescription) 
				+ ", " + Group.getSQLEnabled(groupEnabled) + ", " + Group.getSQLLdap_UID(ldap_UID) + 
				", " + Group.getSQLLdap_SecurityName(ldap_SecurityName) + ')';
		Group group = null;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			int count = mdobj.getUpdateCount();
			// The update statement is closed before getGroupByName runs its own query.
			close(mdobj);
			// A group is looked up only when exactly one row was inserted; otherwise null is
			// returned.
			if (count == 1)
				group = getGroupByName(ldap_SecurityName);
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "insertGroup", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "insertGroup", new Object[] { group });
		return group;
	}

	
	public boolean updateGroup(Group group) {
		return updateGroup(group, group.getName(), group.getDescription(), group.getEnabled(), group.getLdap_UID(), group.getLdap_SecurityName()); 
	}


	public boolean updateGroup(Group group, String newGroupName, String newGroupDescription, String newGroupEnabled, String ldap_UID, String ldap_SecurityName) {
		if (group == null || group.getId() == null)
			return false;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "updateGroup", new Object[] { group, newGroupName, newGroupDescription, newGroupEnabled, ldap_UID, ldap_SecurityName });
		String sql = "UPDATE DSY.GROUPS SET NAME=" + Group.getSQLName(newGroupName)
				+ ", DESCRIPTION=" + Group.getSQLDescription(newGroupDescription)
				+ ", ENABLED=" + Group.getSQLDescription(newGroupEnabled)
				+ ", LDAP_UID=" + Group.getSQLLdap_UID(ldap_UID)
				+ ", LDAP_SecurityName=" + Group.getSQLLdap_SecurityName(ldap_SecurityName)
				+ ' ' + DSYUtilities.whereId(group.getId());
		boolean successful = false;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			// The in-memory group is changed only after exactly one row was updated, so on failure
			// it still holds the stored values.
			if (mdobj.getUpdateCount() == 1) {
				group.setName(newGroupName);
				group.setDescription(newGroupDescription);
				group.setEnabled(newGroupEnabled);
				group.setLdap_UID(ldap_UID);
				group.setLdap_SecurityName(ldap_SecurityName);
				successful = true;
			}
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "updateGroup", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "updateGroup", new Object[] { String.valueOf(successful) });
		return successful;
	}

	
	public boolean deleteGroup(Group group) {
		if (group == null || group.getId() == null)
			return false;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "deleteGroup", new Object[] { group });
		String sql = "DELETE FROM DSY.GROUPS " + DSYUtilities.whereId(group.getId());
		boolean successful = false;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			// True only when exactly one row was deleted; no match or several matches both give
			// false.
			if (mdobj.getUpdateCount() == 1)
				successful = true;
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "deleteGroup", e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "deleteGroup", new Object[] { String.valueOf(successful) });
		return successful;
	}


	/**
	 * Retrieve the groups that belong to a client.
	 */
	public Vector getGroups(Client c) {
		// With LDAP the groups come from LDAP, even for a null client. Without LDAP a null client
		// gives null, while a missing group gives an empty Vector.
		if(isLDAPSupported())
			return WPSLDAPServices.getSingleInstance().getGroups(c);
		if(c==null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroup","client is null");
			return null;
		}
		Vector v = new Vector();
		Group g = getGroup(c.getGroup_id());
		if (g != null)
			v.addElement(g);
		return v;
	}

	
	public Group getGroup(Client c) {
		if(isLDAPSupported()) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroup","not applicable for LDAP");
			return null;
		}
		if(c==null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroup","client is null");
			return null;
		}
		// A group already attached to the client is returned without a query.
		if (c.getGroup() != null)
			return c.getGroup();
		return getGroup(c.getGroup_id());
	}

	
	public Group getGroup(String id) {
		return runGetGroup("ID=" + Group.getSQLId(id), true);
	}


	public Group getGroup(String id, boolean populate) {
		return runGetGroup("ID=" + Group.getSQLId(id), populate);
	}

	//get group by NAME, or by LDAP_SecurityName when LDAP is supported
	public Group getGroupByName(String name) {
		if(name == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getGroupByName","name is null");
			return null;
		}
		if(!isLDAPSupported())
			//This will return the first group with that specific name
			//when there are groups with the same name and different property filters
			return runGetGroup("NAME=" + Group.getSQLName(name), true);
		// In LDAP mode the name is matched against LDAP_SecurityName, not NAME.
		return runGetGroup("Ldap_SecurityName=" + Group.getSQLLdap_SecurityName(name), true);
	}

	
	public Vector getAllGroups() {
		return getAllGroups(true);
	}


	public Vector getAllGroups(boolean populate) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "getAllGroups", new Object[] { populate + "" });
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			// Ids are collected and the query closed first, because each getGroup below runs its
			// own query.
			mdobj = execute("SELECT ID FROM DSY.GROUPS");
			ResultSet rs = mdobj.getResultSet();
			if (rs != null)
				while (rs.next())
					v.addElement(trim(rs.getString(1)));
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "getAllGroups", e);
		}
		close(mdobj);
		int size = v.size();
		Vector groups = new Vector(size, 1);
		for (int i = 0; i < size; i++) {
			String id = (String) v.elementAt(i);
			Group g = getGroup(id, populate);
			if (g != null) {
				if(isLDAPSupported())
					g.setEnabled("Y");
				groups.addElement(g);
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "getAllGroups", new Object[] { DSYUtilities.toString(v) });
		return groups;
	}


	private Group runGetGroup(String whereClause, boolean populate) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "runGetGroup", new Object[] { whereClause, populate + "" });
		Group g = null;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT ID,NAME,DESCRIPTION,ENABLED,LDAP_UID,LDAP_SecurityName FROM DSY.GROUPS"
				+ " WHERE (" + whereClause + ')');
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				// Only the first matching row is used. Further rows, such as duplicate names, are
				// ignored.
				if(rs.next()) {
					g = new Group();
					g.setId(trim(rs.getString(1)));
					g.setName(trim(rs.getString(2)));
					g.setDescription(trim(rs.getString(3)));
					g.setEnabled(trim(rs.getString(4)));
					g.setLdap_UID(rs.getString(5));
					g.setLdap_SecurityName(trim(rs.getString(6)));
					if(isLDAPSupported())
						g.setEnabled("Y");
				}
			}
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "runGetGroup", e);
			// Any failure yields null, even if a group object was partly filled.
			g = null;
		}
		close(mdobj);
		if (g == null) {
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME, "runGetGroup", new Object[] { "group is null"});
			return null;
		}
		// Applications and properties are loaded only after this query is closed, since each runs
		// its own query.
		if(populate) {
			g.setApplications(getApplications(g));
			g.setProperties(getProperties(g));
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "runGetGroup", new Object[] { g } );
		return g;
	}


	public Group refresh(Group g) {
		if(g == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"refresh","group is null");
			return null;
		}
		if(g.getId() == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"refresh","group id is null");
			return null;
		}
		// Returns a newly read and populated group rather than the argument, or null if it no
		// longer exists.
		g = getGroup(g.getId());
		return g;
	}

	
	public boolean isGroupEnabled(Client c) {
		if(isLDAPSupported())
			return true;
		if(c == null)
			return false;
		return isGroupEnabled(getGroup(c));
	}

	
	public boolean isGroupEnabled(Group g) {
		if(isLDAPSupported())
			return true;
		if(g == null)
			return false;
		return g.isEnabled();
	}

	
	///
	// Retrieve the devices for the client
	// or a specific device by its id
	//
	public Vector getDevices(Client c) {
		if(c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDevice","client is null");
			return new Vector();
		}
		return runGetDevices("CLIENT_ID=" + Device.getSQLClient_id(c.getId()));
	}


	public Device getDeviceById(String id) {
		if(id == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDeviceById","id is null");
			return null;
		}
		Vector v = runGetDevices("ID=" + Device.getSQLId(id));
		// Only the first device with this id is returned, whatever its type.
		if (v.size() == 0)
			return null;
		return (Device) v.elementAt(0);
	}


	public Device getDeviceByIdType(String id, String type) {
		if(id == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDeviceByIdType","id is null");
			return null;
		}
		if(type == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getDeviceByIdType","type is null");
			return null;
		}
		Vector v = runGetDevices("ID=" + Device.getSQLId(id) +
			" AND TYPE=" + Device.getSQLType(type));
		if (v.size() == 0)
			return null;
		return (Device) v.elementAt(0);
	}


	private Vector runGetDevices(String whereClause) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "runGetDevices", new Object[] { whereClause } );
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT CLIENT_ID,ID,TYPE,ENABLED,VERSION FROM DSY.DEVICES"
					+ " WHERE " + whereClause);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null)
				while (rs.next())
					v.addElement(new Device(trim(rs.getString(1)), trim(rs.getString(2)), trim(rs.getString(3)), trim(rs.getString(4)), trim(rs.getString(5))));
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "runGetDevices", e);
			// On any error the result is empty rather than partial, so callers cannot tell an
			// error from no devices.
			v = new Vector();
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "runGetDevices", new Object[] { v });
		return v;
	}

	
	public boolean isDevicesEnabled(Client c) {
		if(isLDAPSupported())
			return true;
		if(c == null)
			return false;
		return c.isEnabled();
	}

	
	public boolean isDeviceEnabled(Device d) {
		// A null device is false even with LDAP. isDevicesEnabled, by contrast, returns true for a
		// null client under LDAP.
		if(d == null)
			return false;
		if(isLDAPSupported())
			return true;
		return d.isEnabled();
	}

	
	/**
	 * Register a new device for the client and set its enabled status
	 * (always enabled when LDAP is supported)
	 */
	public Device registerDevice(Client client, String deviceId, String deviceType, String version, boolean enabled) {
		if(client == null){
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"registerDevice","client is null");
			return null;
		}
		if(client.getId() == null) {
			// A client without an id is left with an empty device list.
			client.setDevices(new Vector());
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"registerDevice","client id is null");
			return null;
		}
		// Under LDAP the requested status is ignored and the device is always enabled.
		if(isLDAPSupported())
			enabled = true;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "registerDevice", new Object[] { client, deviceId, deviceType, String.valueOf(enabled) } );
		// ENABLED is not part of the insert. The status is written afterwards by
		// updateDeviceEnabled.
		String sql = "INSERT INTO DSY.DEVICES(CLIENT_ID,ID,TYPE,VERSION) VALUES(" +
		Device.getSQLClient_id(client.getId()) + ',' + Device.getSQLId(deviceId) + ',' +
		Device.getSQLType(deviceType) + ',' + Device.getSQLVersion(version) + ')';
		Device device = null;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			int count = mdobj.getUpdateCount();
			close(mdobj);
			if (count == 1)
				device = getDeviceByIdType(deviceId, deviceType);
		}
		catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "registerDevice", e);
			//Log it now if device already exists for a different client
			Device ownerDevice = getDeviceByIdType(deviceId, deviceType);
			if(ownerDevice != null) {
				Client ownerClient = getClient(ownerDevice);
				if(ownerClient != null && !ownerClient.getId().equals(client.getId()) )
					logUsername(Messages.DSYA002E, new String[] {client.getName(),deviceId, ownerClient.getName()} , client.getName());
			}
		}
		close(mdobj);
		// The device is added to the client's list even when the insert failed and device is still
		// null.
		client.getDevices().addElement(device);
		updateDeviceEnabled(client, device, enabled);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "registerDevice", new Object[] { device } );
		return device;
	}
}
