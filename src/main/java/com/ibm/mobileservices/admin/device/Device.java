/*
 * Models one row of the DSY.DEVICES table (client id, device id, type, enabled flag, version) and
 * offers static helpers that read, delete and look up devices in the database. Reads build SQL
 * strings with the quoting helpers, run them through a Context with SQLExecute or through the
 * DSYDatabase singleton, and turn each result row into a Device with trimmed values. The type
 * codes "1" to "12" in ALL_DEVICES are mapped to display text, filtered against the installed
 * types from DSYIdfltProperties, and checked against the encryption list. The per-instance status
 * list stays empty until refreshStatus or setStatus fills it, and getStatusFormatted reads only
 * that list.
 */
package com.ibm.mobileservices.admin.device;

import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.adapter.rdb.RDbSessionMonitor;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import common.Context;
import common.SQLExecute;

import calbefen.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * class for 'Devices' object.
 *
 * @see common.SQLExecute
 */

public final class Device
{
	/**
	 * Initial value of the enabled field, so a device built without a Y/N value reports
	 * isEnabled() as false.
	 */
	public static final String DEFAULT_ENABLED="N";

	/**
	 * Cached owning client; stays null unless setClient is called, in which case remove looks the
	 * client up through DSYDatabase.
	 */
	private Client client = null;

    private String client_id = "";
    private String id = "";
    private String type = "";
    private String enabled = DEFAULT_ENABLED;
	/**
	 * Holds one String[] per state entry, the shape getStatusFormatted casts each element to;
	 * refreshStatus replaces the whole Vector rather than editing it.
	 */
	private Vector status = new Vector();
    private String version = "";
    private SimpleDateFormat sdf_ = null;
	
	// Device_ types.
	public static final String DEVICE_TYPE_PALM = "1";
	public static final String DEVICE_TYPE_WINCE = "2";
	public static final String DEVICE_TYPE_EPOC = "3";
	public static final String DEVICE_TYPE_NEUTRINO = "4";
	
	public static final String DEVICE_TYPE_LINUX = "5";
	public static final String DEVICE_TYPE_EMBEDDEDLINUX = "6";
	
	public static final String DEVICE_TYPE_WINDOWS= "7";
	public static final String DEVICE_TYPE_EPOC_UNICODE = "8";
	public static final String DEVICE_TYPE_WIN32_UNICODE = "9";
	
	public static final String DEVICE_TYPE_MIDP = "10";
	
	public static final String DEVICE_TYPE_DB2J = "11";
	
	public static final String DEVICE_TYPE_PE = "12";
	
	/**
	 * Twelve codes, kept in the same order as ALL_DEVICES_CONCAT; getSupportedDeviceTypes and
	 * getTypeFromText scan this array to recognise a type.
	 */
	public static final String[] ALL_DEVICES = { DEVICE_TYPE_PALM, DEVICE_TYPE_WINCE, DEVICE_TYPE_EPOC, DEVICE_TYPE_NEUTRINO,
			DEVICE_TYPE_LINUX, DEVICE_TYPE_EMBEDDEDLINUX, DEVICE_TYPE_WINDOWS, DEVICE_TYPE_EPOC_UNICODE, DEVICE_TYPE_WIN32_UNICODE,
			DEVICE_TYPE_MIDP, DEVICE_TYPE_DB2J, DEVICE_TYPE_PE };
	/**
	 * Gives "1;2;3;4;5;6;7;8;9;10;11;12;", with a separator after every code including the last;
	 * getInstalledDeviceTypes returns it when no installed types are configured.
	 */
	public static final String ALL_DEVICES_CONCAT = DEVICE_TYPE_PALM+";"+DEVICE_TYPE_WINCE+";"+DEVICE_TYPE_EPOC+";"+
			DEVICE_TYPE_NEUTRINO+";"+DEVICE_TYPE_LINUX+";"+DEVICE_TYPE_EMBEDDEDLINUX+";"+DEVICE_TYPE_WINDOWS+";"+DEVICE_TYPE_EPOC_UNICODE+
			";"+DEVICE_TYPE_WIN32_UNICODE+";"+DEVICE_TYPE_MIDP+";"+DEVICE_TYPE_DB2J+";"+DEVICE_TYPE_PE+";";

	// device types that support encryption
	public static final String[] ENCRYPTION_SUPPORTED_DEVICE_TYPES = { DEVICE_TYPE_PALM, DEVICE_TYPE_WINCE, DEVICE_TYPE_NEUTRINO,
			DEVICE_TYPE_LINUX, DEVICE_TYPE_WINDOWS, DEVICE_TYPE_EPOC_UNICODE, DEVICE_TYPE_WIN32_UNICODE }; 
	
	public static final String CONFIGSTATE_ADD = "A";
	public static final String CONFIGSTATE_UPDATE = "U";
	public static final String CONFIGSTATE_DELETE = "D";
	public static final String CONFIGSTATE_UNKNOWN = "-";
	
	
	public static final String OBJECT_TYPE_GROUP = "G";
	public static final String OBJECT_TYPE_CLIENT = "U";
	public static final String OBJECT_TYPE_APPLICATION = "A";
	public static final String OBJECT_TYPE_SUBSCRIPTION = "S";
	public static final String OBJECT_TYPE_TABLE = "T";
	public static final String OBJECT_TYPE_COLUMN = "C";
	public static final String OBJECT_TYPE_INDEX = "I";
	
	public static final String copyrightNotice = "Licensed Materials -- Property of Acme Ltd\n(c) Copyright Acme Ltd, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Ltd.";

	
/**
 * Leaves every field at its initial value ("" strings, enabled "N", empty status);
 * getReferencedDevices builds devices this way and then sets only id, type and client id.
 */
public Device()
{
	super();
}
public Device(String aClient_id,
              String aId,
              String aType,
              String aEnabled,
              String aVersion)
{
  // Tracing gets the raw arguments before trimming.
  if (DSYUtilities.tracingConstructor()) { DSYUtilities.traceConstructor(getClass().getName(), new Object[] {aClient_id, aId, aType, aEnabled, aVersion}); }

  // Trim whitespace from the values
  if (aClient_id!=null) aClient_id = aClient_id.trim();
  // Null arguments are not replaced: a null id is stored as null, overwriting the "" initial
  // value.
  if (aId!=null) aId = aId.trim();
  if (aType!=null) aType = aType.trim();
  if (aEnabled!=null) aEnabled = aEnabled.trim();
  if (aVersion!=null) aVersion = aVersion.trim();

  setClient_id(aClient_id);
  setId(aId);
  setType(aType);
  // The enabled field already holds DEFAULT_ENABLED here because field initializers run before the
  // constructor body, so assigning it back keeps "N".
  if (aEnabled==null || aEnabled.length() == 0) // if Y/N doesnt come through we keep the default
  {
	  aEnabled = enabled;
  }
  setEnabled(aEnabled);
  setVersion(aVersion);
}

/**
 * Returns every device whose CLIENT_ID matches cid. If no connection is obtained, or the query
 * gives no result set, the error goes to handleException and an empty Vector is returned; an
 * SQLException while reading stops the loop and the rows read so far are still returned.
 */
public static Vector getDevicesForClientId(Database database, String cid)
{
    Vector v = new Vector();
    Context context = new Context(null);
    Connection con = database.getConnection(context);
    if(context.getSQLException() != null)
    {
        DSYUtilGUI.handleException(context);
    }
    else
    {
    	// select device table
        String sql = "SELECT DSY.DEVICES.CLIENT_ID, DSY.DEVICES.ID, DSY.DEVICES.TYPE, DSY.DEVICES.ENABLED, DSY.DEVICES.VERSION";
        sql += " FROM DSY.DEVICES";
        sql += DSYUtilities.whereId("DSY.DEVICES.CLIENT_ID", cid, false);

        if (DSYUtilities.tracingSQL())
        {
        	DSYUtilities.traceSQL("com.ibm.mobileservices.admin.device.Device", "getDeviceForClientId", new Object[] {database, cid}, sql);
        }

        context.setSQL(sql);
        SQLExecute sqlExecute=new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = (ResultSet)context.getResultSet();
        if(rs == null)
        {
            DSYUtilGUI.handleException(context); 
        }
        else
        {
            try
            {
                // Values are trimmed here and again in the constructor; the second trim changes
                // nothing.
                while(rs.next())
                {
                	// create device
                    String client_id = rs.getString(1); if (client_id!=null) client_id = client_id.trim();
                    String id = rs.getString(2); if (id!=null) id = id.trim();
                    String type = rs.getString(3); if (type!=null) type = type.trim();
               		String enabled = rs.getString(4); if (enabled!=null) enabled = enabled.trim();
               		String version = rs.getString(5); if (version!=null) version = version.trim();
               		Device device = new Device(client_id, id, type, enabled, version);
                    v.add(device);
                }
            }
            catch(SQLException e)
            {
                DSYUtilGUI.handleException(e);
            }
            finally
            {
                // The result set is closed even after a read failure; a failure while closing is
                // ignored.
                try { rs.close(); } catch(SQLException e) {}
            }
        }
    }

    // Reached on every path, including a failed connection, so the connection is always handed
    // back.
    database.freeConnection(con);
    return v;
}

/**
 * Deletes the device row, matched on ID and TYPE together, so the client id plays no part in which
 * row goes. Nothing happens when the device, its id or its type is null.
 */
public static void remove(Database database, Device device)
{
	if(device == null || device.getId() == null || device.getType() == null) 
	{
		return;
	}

	// get connection
	Context context = new Context(null);
	Connection con = database.getConnection(context);
	if(context.getSQLException() != null)
	{
		DSYUtilGUI.handleException(context);
	}
	else
	{
		// get client object for this device
		Client dclient = device.getClient();
    	// The client is looked up before the row is deleted, while the device still exists,
    	// because its name is needed for the log entry afterwards.
    	if (dclient == null){ dclient = DSYDatabase.getSingleInstance().getClient(device); }
		
		
		// reset the device before its row is removed
		ResetDevice.resetDevice(device.getType(), device.getId());
		
		// remove device
		String sql = "DELETE FROM DSY.DEVICES WHERE (ID=" + device.getSQLId() + " AND TYPE=" + 
				device.getSQLType() + ")";

		if (DSYUtilities.tracingSQL())
		{
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.device.Device", "remove", new Object[] {database, device}, sql);
		}

		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
		if(context.getSQLException() != null)
		{
			DSYUtilGUI.handleException(context);
		}
		else
		{
		// log the removal; failures here are ignored
		try
		{
			// Runs only after the delete succeeded; any exception from here, including one raised
			// when no client was found, is swallowed and the delete stands.
			DSYDatabase.getSingleInstance().logUsername(Messages.DSYM168I, new String[] {dclient.getName(), device.getId(), device.getType()}, dclient.getName());
		}
		catch (Exception exc)
		{}
		}
	}
	database.freeConnection(con);
}

// get the device isEnabled status
public boolean isEnabled()
{
	// Delegates the Y/N test of the stored enabled string, so the default "N" gives false.
	return DSYUtilities.isY(getEnabled());
}

/**
 * get the device types allowed. convenience wrapper to
 * DSYIdfltProperties; falls back to all device types when none are set.
 */
public static String getInstalledDeviceTypes()
{
	// Never returns null; when the property is null, the full list of all twelve codes is used.
	String devicetypes = DSYIdfltProperties.getSingleInstance().getInstalledDeviceTypes();
	if (devicetypes == null) return ALL_DEVICES_CONCAT;
	return devicetypes;
}

/**
 * Returns true when the supported list is empty, since the loop then never finds a type outside
 * the encryption list. Example: if the installed types are "1" and "3", type "3" is not in
 * ENCRYPTION_SUPPORTED_DEVICE_TYPES, so the result is false.
 */
public static boolean allInstalledDeviceTypesSupportEncryption()
{
	Vector v = getSupportedDeviceTypes(); // get supported AND installable device types
	for (int i = 0; i < v.size(); i++)
	{
		String type = (String)v.elementAt(i);
		boolean supportsEncryption = false;
		for (int k = 0; k < Device.ENCRYPTION_SUPPORTED_DEVICE_TYPES.length; k++)
		{
			if (type.equals(ENCRYPTION_SUPPORTED_DEVICE_TYPES[k]))
			{
				supportsEncryption = true;
				break;
			}
		}
		if (!supportsEncryption)
		{
			return false;
		}
	}
	return true;
}

/**
 * get the supported device type strings (4,8,1 etc)
 */
public static Vector getSupportedDeviceTypes()
{
	// Keeps installed entries that match a known code, ignoring case, in installed order and as
	// written; empty entries and unknown codes are dropped, and repeated entries are kept.
	// Example: parsed entries "1", "99" and "5" give ["1", "5"].
	Vector v = new Vector();
	String types = getInstalledDeviceTypes();
	
	if (types == null) return v;
	
	Vector typesv = DSYUtilities.getPropertiesAsVector(types); // get the ones installed to this server
	int size = typesv.size();
	for (int k = 0; k < size; k++)
	{
		String foo = (String)typesv.elementAt(k);
		if (foo.length() > 0)
		{
			for (int i = 0; i < Device.ALL_DEVICES.length; i++)
			{
				if (Device.ALL_DEVICES[i].equalsIgnoreCase(foo)) // if the installed matches a real device type, add it
				{
					v.addElement(foo);
					break;
				}
			}
		}
	}
	return v;
}

/**
 * static method we can use to get the device type from the text name (Palm, EPOC) etc
 * @param type
 * @return the device type, or "" if no name matches
 */
public static String getTypeFromText(String type)
{
	// Compares the display text of each known code with the given name, ignoring case, and returns
	// the first match; a null name matches nothing and gives "". Since the text for type "2"
	// depends on LDAP support, which name maps to "2" changes with it.
	for(int i = 0; i < ALL_DEVICES.length; i++) 
	{
		if(getTypeAsText(ALL_DEVICES[i]).equalsIgnoreCase(type))
		{
			return ALL_DEVICES[i];
		}
	}
	return "";
}

//------------------------------------------------------------------------------

public String getTypeAsText() { return getTypeAsText(getType()); }

/**
 * Each known code maps to its own pooled string; null gives "" and any other value gives a shared
 * fallback string.
 */
public static String getTypeAsText(String aType)
{
    if (aType==null) return "";

    if      (aType.equals(DEVICE_TYPE_PALM)) return DSYStringPool.get(114);

    // the WinCE name depends on whether LDAP is supported
    else if (aType.equals(DEVICE_TYPE_WINCE)) { if (DSYDatabase.isLDAPSupported()) return DSYStringPool.get(116);
                                                return DSYStringPool.get(118); }
    else if (aType.equals(DEVICE_TYPE_EPOC)) return DSYStringPool.get(109);
    else if (aType.equals(DEVICE_TYPE_NEUTRINO)) return DSYStringPool.get(113);
    else if (aType.equals(DEVICE_TYPE_EMBEDDEDLINUX)) return DSYStringPool.get(108);	
    else if (aType.equals(DEVICE_TYPE_LINUX)) return DSYStringPool.get(111);
    else if (aType.equals(DEVICE_TYPE_WINDOWS)) return DSYStringPool.get(119);
    else if (aType.equals(DEVICE_TYPE_MIDP)) return DSYStringPool.get(112);
    else if (aType.equals(DEVICE_TYPE_WIN32_UNICODE)) return DSYStringPool.get(117);
    else if (aType.equals(DEVICE_TYPE_EPOC_UNICODE)) return DSYStringPool.get(110);
    else if (aType.equals(DEVICE_TYPE_DB2J)) return DSYStringPool.get(107);
    else if (aType.equals(DEVICE_TYPE_PE)) return DSYStringPool.get(115);
    else return DSYStringPool.get(105);
}


//------------------------------------------------------------------------------

public String getSQLClient_id() { return getSQLClient_id(getClient_id()); }

/**
 * The client id goes through quoteId while id, type, enabled and version go through quote.
 */
public static String getSQLClient_id(String s)
{
    return DSYUtilities.quoteId(s, false);
}

//------------------------------------------------------------------------------

public String getSQLId() { return getSQLId(getId()); }

/**
 * Used by remove to build the WHERE clause for the ID column.
 */
public static String getSQLId(String s)
{
    return DSYUtilities.quote(s, false);
}

//------------------------------------------------------------------------------

public String getSQLType() { return getSQLType(getType()); }

public static String getSQLType(String s)
{
    return DSYUtilities.quote(s, false);
}

//------------------------------------------------------------------------------

public String getSQLEnabled() { return getSQLEnabled(getEnabled()); }

public static String getSQLEnabled(String s)
{
    return DSYUtilities.quote(s, false);
}


//------------------------------------------------------------------------------

public String getSQLVersion() { return getSQLVersion(getVersion()); }

/**
 * Version is the only field quoted with the flag set to true.
 */
public static String getSQLVersion(String s)
{
    return DSYUtilities.quote(s, true);
}

/**
 * Pooled message shown when no device is available; it has no device-specific content.
 */
public static String getNoDeviceMessage()
{
	return DSYStringPool.get(101);
}

public String toString()
{
	// getReferencedDevices results print version "" and enabled "N" here, since only id, type and
	// client id are set on them; combineReferencedVectors compares entries by this string.
	return "device id="+getId()+"; type="+getType()+"; version="+getVersion()+"; enabled="+getEnabled()+"; client_id="+getClient_id();
}

/**
 * get the status of this specified device from the session monitor.
 */
public void refreshStatus()
{
	// The status is emptied first so that a device with no id ends with an empty list instead of
	// keeping a stale one.
	setStatus(new Vector());
	if (getId() == null || getId().length() == 0) return;
	// The session monitor receives this whole device.
	setStatus(RDbSessionMonitor.getClientStateStrings(this));
	return;
}

public String getStatusFormatted()
{
	// Each String[] fills pooled message 342 as its arguments, and lines are joined with '\n'.
	// Example: two entries give "line1\nline2"; null entries are skipped.
	Vector stat = getStatus();
	if (stat == null || stat.size() == 0) return "";
	StringBuffer foo = new StringBuffer();
	int size = stat.size();
	for (int i = 0; i < size; i++)
	{
		String[] s = (String[])stat.elementAt(i);
		if (s == null) continue;
		foo.append(DSYStringPool.get(342, s));
		if (i < (size-1)) foo.append('\n');
	}
	return foo.toString();
}

/**
 * get the devices that use the given object (group, client, application, subscription,
 * table, column or index).
 */
public static Vector getReferencedDevices(Object instance)
{
	// Returns a new empty Vector for null input, so callers can iterate the result without a null
	// check.
	if (instance == null)
	{
		return new Vector();
	}

	// LDAP looks the references up itself
	if (DSYDatabase.isLDAPSupported())
	{
		// With LDAP support the lookup is delegated entirely and no SQL runs.
		return WPSLDAPServices.getSingleInstance().
				getReferencedDevices(instance);
	}
	if (DSYUtilities.tracingEntry())
	{
		DSYUtilities.traceEntry("com.ibm.mobileservices.admin.device.Device", "getReferencedDevices", new Object[] { instance });
	}

	// The opening parenthesis after "where" stays open until the closing parenthesis is appended
	// after the type branches.
	String sql = "select dsy.devices.id,dsy.devices.type,client_id from dsy.devices where(dsy.devices.client_id ";
	// Each branch walks the link tables one step further from clients: group to clients;
	// application through group_applications; subscription through application_subs; table through
	// repl_sub_tables; column and index through their sub-table rows. Each added step means one
	// more closing parenthesis.
	if ((instance instanceof Group))
	{
		sql += "in (select dsy.clients.id from dsy.clients where dsy.clients.group_id = "+((Group)instance).getSQLId()+")";
	}
	else if ((instance instanceof Client))
	{
		{
			sql += "= " + ((Client)instance).getSQLId();
		}
	}
	else if ((instance instanceof Application))
	{
		{
			sql += "in (select dsy.clients.id from dsy.clients where dsy.clients.group_id in (select dsy.group_applications.group_id from dsy.group_applications where dsy.group_applications.application_id=";
			sql += ((Application)instance).getSQLId()+"))";
		}
	}
	else if ((instance instanceof Subscription))
	{
		{
			sql += "in (select dsy.clients.id from dsy.clients where dsy.clients.group_id in (select dsy.group_applications.group_id from dsy.group_applications where dsy.group_applications.application_id in (select dsy.application_subs.application_id from dsy.application_subs where dsy.application_subs.subscription_id=";
			sql += ((Subscription)instance).getSQLId()+")))";
		}
	}
	else if ((instance instanceof RDbTableInfo))
	{
		{
			sql += "in (select dsy.clients.id from dsy.clients where dsy.clients.group_id in (select dsy.group_applications.group_id from dsy.group_applications where dsy.group_applications.application_id in (select dsy.application_subs.application_id from dsy.application_subs where dsy.application_subs.subscription_id in (select dsy.repl_sub_tables.subscription_id from dsy.repl_sub_tables where dsy.repl_sub_tables.id=";
			// For a table, the match is on the id of its sub_table, not on the table object's own
			// id.
			sql += ((RDbTableInfo)instance).getSub_table().getSQLId()+"))))";
		}
	}
	else if ((instance instanceof RDbColumnInfo))
	{
		{
			sql += "in (select dsy.clients.id from dsy.clients where dsy.clients.group_id in (select dsy.group_applications.group_id from dsy.group_applications where dsy.group_applications.application_id in (select dsy.application_subs.application_id from dsy.application_subs where dsy.application_subs.subscription_id in (select dsy.repl_sub_tables.subscription_id from dsy.repl_sub_tables where dsy.repl_sub_tables.id in (select dsy.rdb_sub_columns.REPL_SUB_TABLE_ID from dsy.rdb_sub_columns where id=";
			sql += ((RDbColumnInfo)instance).getSQLId()+")))))";
		}
	}
	else if ((instance instanceof RDbIndexInfo))
	{
		{
			sql += "in (select dsy.clients.id from dsy.clients where dsy.clients.group_id in (select dsy.group_applications.group_id from dsy.group_applications where dsy.group_applications.application_id in (select dsy.application_subs.application_id from dsy.application_subs where dsy.application_subs.subscription_id in (select dsy.repl_sub_tables.subscription_id from dsy.repl_sub_tables where dsy.repl_sub_tables.id in (select dsy.RDB_SUB_INDEXES.REPL_SUB_TABLE_ID from dsy.RDB_SUB_INDEXES where id=";
			sql += ((RDbIndexInfo)instance).getSQLId()+")))))";
		}
	}

	// close the where clause
	sql += ')';

	Vector v = new Vector();
	DSYDatabase db = DSYDatabase.getSingleInstance();
	DSYDatabaseObject mdobj = null;
	try
	{
      // Any exception from running the query or reading rows is only traced; devices read before
      // it are returned.
      mdobj = db.execute(sql);
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
      {
	      	while (rs.next())
	      	{
				String id = rs.getString(1);if (id!=null) id = id.trim();
				String type = rs.getString(2); if (type!=null) type = type.trim();
				String client_id = rs.getString(3); if (client_id != null) client_id = client_id.trim();
				Device d = new Device();
				d.setId(id);
				d.setType(type);
				d.setClient_id(client_id);
				v.addElement(d);
	      	} // while nexting
		}	// if(rs!=null
	} // try
	catch (Exception e) // sql problem or return null
	{
		if (DSYUtilities.tracingException())
		{
			DSYUtilities.traceException("com.ibm.mobileservices.admin.device.Device", "getReferencedDevices", e);
		}
	}

	// Runs after success and failure alike; mdobj is still null if execute threw.
	db.close(mdobj);
	if (DSYUtilities.tracingExit())
	{
		DSYUtilities.traceExit("com.ibm.mobileservices.admin.device.Device", "getReferencedDevices", new Object[] { v });
	}
	return v;
}	// method

/**
 * combine two referenced vectors into one, adding entries of b only if
 * their string form is not already present.
 */
public static Vector combineReferencedVectors(Vector a, Vector b)
{
	// When b is empty, a itself is returned rather than a copy, so later changes to the result
	// also change a.
	if (b.size() == 0) return a;
	int sizeA = a.size();
	int sizeB = b.size();
	Vector v = new Vector(sizeA+sizeB+1);
	// Entries of a are copied in order without any check, so duplicates already in a remain; only
	// entries of b are tested against the growing result.
	for (int i = 0; i < sizeA; i++)	 v.addElement(a.elementAt(i));
	for (int i = 0; i < sizeB; i++)
	{
		Object newd = b.elementAt(i);
		// Matching is by toString, so for Device entries two objects with equal id, type, version,
		// enabled and client id count as the same.
		if (!DSYUtilities.contains(v, newd.toString())) v.addElement(newd);
	}
	return v;
}

/**
 * Linear scan of the seven codes in ENCRYPTION_SUPPORTED_DEVICE_TYPES; a null or unknown type
 * gives false.
 */
public boolean supportsEncryption()
{
	for (int i = 0; i < ENCRYPTION_SUPPORTED_DEVICE_TYPES.length; i++)
	{
		if (ENCRYPTION_SUPPORTED_DEVICE_TYPES[i].equals(getType()))
		{
			return true;
		}
	}
	return false;
}

public String toDetailsString()
{
	// Example: a device of type "1", version "2.0" and id "A1" gives the display text for type "1"
	// followed by ":2.0:A1".
	return getTypeAsText()+":"+getVersion()+":"+getId();
}

public Client getClient() {return this.client;}
public void setClient(Client param) {this.client = param;}

public String getClient_id() {return this.client_id;}
public void setClient_id(String param) {this.client_id = param;}

public String getId() {return this.id;}
public void setId(String param) {this.id = param;}

public String getType() {return this.type;}
public void setType(String param) {this.type = param;}

public String getEnabled() {return this.enabled;}
public void setEnabled(String param) {this.enabled = param;}

public Vector getStatus() { return status; }
public void setStatus(Vector status) { this.status = status; }

public String getVersion() {return this.version;}
public void setVersion(String param) {this.version = param;}



}
