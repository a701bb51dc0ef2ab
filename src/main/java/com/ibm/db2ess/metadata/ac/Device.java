/*
 * Represents one row of dsy.devices as a Domain object. It supplies the prepared statements that
 * insert, load, update and delete that row, and it converts device type codes to and from their
 * names for XML. It also tracks configuration levels. configLevel_ is the level stored for the
 * device. latestConfigLevel_ and the add/update map and delete list are filled by
 * loadConfigChangeList, which runs one recursive SQL query over the client's group, apps,
 * subscriptions and tables. The client, and its group, must be set before that call. After it,
 * hasConfigChanges and getConfigState give answers, and recordLatestConfigLevel stores the new
 * level and clears the collected changes.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.ChangeDescriptor;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.ROMirrorCV;
import com.ibm.db2ess.metadata.datasrc.ROMirrorReplState;
import com.ibm.db2ess.metadata.datasrc.ROMirrorTableSuffix;
import com.ibm.db2ess.metadata.exceptions.DeviceAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.DeviceDoesNotExistException;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.util.ConfigChangeRecord;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Device extends Domain 
{
	/**
	 * configLevel_ starts at this value; isNew tests for it, and both hasConfigChanges overloads
	 * return false while it holds.
	 */
	public static final int BRAND_NEW_DEVICE_CONFIG_LEVEL = -1;
	/**
	 * dataLevel_ starts at this value until construct or setDataLevel replaces it.
	 */
	public static final int BRAND_NEW_DEVICE_DATA_LEVEL = -1;
	
	protected String type_;
	/**
	 * Bound as raw bytes in the insert and update statements; setClient copies it from
	 * Client.getByteId so it matches client_.
	 */
	protected byte[] clientId_;
	protected boolean enabled_;
	protected String version_;
	protected Timestamp timestamp_;
	protected String db2eUserid_;
	protected String db2ePassword_;
	
	/**
	 * Cached answer of supportsEncryption: null until its first call, then computed once from
	 * type_ and kept.
	 */
	protected Boolean supportsEncryption_;
	
	// the current configuration level of this device
	protected int configLevel_ = BRAND_NEW_DEVICE_CONFIG_LEVEL;
	
	// latest configuration level of this device, this is set by
	// loadConfigChangeList();
	protected int latestConfigLevel_;
	
	// maps the id of each added or updated object to its change descriptor
	protected Map configAddUpdateChanges_ = Collections.EMPTY_MAP;
	
	// list of objects to be deleted.
	protected List configDeleteChanges_ = Collections.EMPTY_LIST;
	
	// the current replication level of this device
	protected int dataLevel_ = BRAND_NEW_DEVICE_DATA_LEVEL;
	
	// latest replication level of this device
	protected int latestDataLevel_;
	
	// the client this device is joined with
	protected Client client_;
	
	// Should never be renamed or changed 'cuz those values are saved in the database.
	public static final String DEVICE_TYPE_PALM = "1"; 
	public static final String DEVICE_TYPE_WINCE = "2";
	public static final String DEVICE_TYPE_EPOC = "3";
	public static final String DEVICE_TYPE_NEUTRINO = "4";
	public static final String DEVICE_TYPE_LINUX = "5";
	public static final String DEVICE_TYPE_EMBEDDEDLINUX = "6";
	public static final String DEVICE_TYPE_WINDOWS = "7";
	public static final String DEVICE_TYPE_EPOC_UNICODE = "8"; 	
	public static final String DEVICE_TYPE_WIN32_UNICODE = "9"; 
	public static final String DEVICE_TYPE_MIDP = "10"; 
	public static final String DEVICE_TYPE_DB2J = "11";
	public static final String DEVICE_TYPE_PE = "12";
    

	/**
	 * All twelve type codes in ascending numeric order.
	 */
	public static final String [] ALL_DEVICES = 
	                                      {DEVICE_TYPE_PALM,
	                                       DEVICE_TYPE_WINCE,
	                                       DEVICE_TYPE_EPOC,
	                                       DEVICE_TYPE_NEUTRINO,
	                                       DEVICE_TYPE_LINUX,
	                                       DEVICE_TYPE_EMBEDDEDLINUX,
	                                       DEVICE_TYPE_WINDOWS,
	                                       DEVICE_TYPE_EPOC_UNICODE,
	                                       DEVICE_TYPE_WIN32_UNICODE,              
	                                       DEVICE_TYPE_MIDP,
	                                       DEVICE_TYPE_DB2J,
	                                       DEVICE_TYPE_PE};
	
	/**
	 * The same twelve codes joined by ';' with a trailing ';', the layout getNumericDeviceTypes
	 * produces; getFriendlyDeviceTypes turns it into "PALM;WINCE;EPOC;...;PE;".
	 */
	public static final String ALL_DEVICES_CONCAT =
		"1;2;3;4;5;6;7;8;9;10;11;12;";
		// don't change this; it is already saved in database.
	
	public static final String[] ENCRYPTION_SUPPORTED_DEVICE_TYPES = new String[]{	DEVICE_TYPE_PALM,
																					DEVICE_TYPE_WINCE,
																					DEVICE_TYPE_WINDOWS,
																					DEVICE_TYPE_WIN32_UNICODE,
																					DEVICE_TYPE_EPOC_UNICODE,
																					DEVICE_TYPE_NEUTRINO,
																					DEVICE_TYPE_LINUX
																				};

	
	/**
	 * State characters compared with ChangeDescriptor.getState; the change-list SQL filters on the
	 * literals 'A', 'D' and 'U', so these values and those literals must agree.
	 */
	public static final char CONFIGSTATE_ADD = 'A';
	public static final char CONFIGSTATE_UPDATE = 'U';
	public static final char CONFIGSTATE_DELETE = 'D';
	public static final char CONFIGSTATE_NONE = '-';
	/**
	 * getConfigState returns this alias for objects with no add or update entry, so "unknown" and
	 * "none" are the same character '-'.
	 */
	public static final char CONFIGSTATE_UNKNOWN = CONFIGSTATE_NONE;

	/**
	 * Object type characters; loadConfigChangeList branches on the parent type: 'G' pulls in the
	 * group's apps, 'A' the app's subscriptions, 'S' the subscription's tables.
	 */
	public static final char OBJECT_TYPE_GROUP = 'G';
	public static final char OBJECT_TYPE_CLIENT = 'U';
	public static final char OBJECT_TYPE_APPLICATION = 'A';
	public static final char OBJECT_TYPE_SUBSCRIPTION = 'S';
	public static final char OBJECT_TYPE_TABLE = 'T';
	public static final char OBJECT_TYPE_COLUMN = 'C';
	public static final char OBJECT_TYPE_INDEX = 'I';

	//
	// SQL statements
	//

	static final String SQL_DROP_DEVICE_BY_ID =
		"delete from dsy.devices d where d.id=?";

	/**
	 * Eight placeholders, bound by getInsertStmt in this column order; timestamp and data_level
	 * are not listed, so the insert leaves them to the database.
	 */
	static final String SQL_INSERT_DEVICE =
		"insert into dsy.devices" +
		"(id, type, client_id, enabled, version, " +
		"config_level, db2e_userid, db2e_password) values(?,?,?,?,?,?,?,?)";

	/**
	 * Column order here is the order construct reads by position, 1 through 10.
	 */
	static final String DEVICE_COLUMNS =
		" d.id, d.type, d.client_id, d.enabled, d.version, d.timestamp, " +
		"d.config_level, d.data_level, d.db2e_userid, d.db2e_password ";
		
	/**
	 * Number of columns listed in DEVICE_COLUMNS.
	 */
	static final int DEVICE_COLUMN_COUNT = 10;
		
	/**
	 * DB2 syntax: returns at most one row and declares the cursor read-only.
	 */
	static final String SQL_LOAD_DEVICE_BY_ID =
		"select " +
		DEVICE_COLUMNS +
		" from dsy.devices as d where d.id=?  " +
		"fetch first row only for read only";

	/**
	 * Type, data_level and the db2e credentials are not touched here; recordDataLevel,
	 * recordNewVersion and saveDb2eUserIdAndPassword update those separately.
	 */
	static final String SQL_UPDATE_DEVICE =
		"update dsy.devices set" +
		" client_id=?,enabled=?,version=?,timestamp=?, config_level=? where id=?";

	/**
	 * Used only by recordLatestConfigLevel.
	 */
	static final String SQL_UPDATE_CONFIG_LEVEL =
		"update dsy.devices set" +
		" config_level=? where id=?";

	/**
	 * Package-private, so instances are created inside this package; both levels start at -1.
	 */
	Device()
	{
	}

	/**
	 * Reads columns by fixed positions 1 to 10 in the DEVICE_COLUMNS order. enabled_ becomes true
	 * only for the exact string "Y", so null, "N" or "y" all give false.
	 */
	public void construct(ResultSet rs, int offset) throws SQLException
	{
		id_ = rs.getString(1);
		type_ = rs.getString(2);
		clientId_ = rs.getBytes(3);
		enabled_= "Y".equals(rs.getString(4))? true : false;
		version_ = rs.getString(5);
		timestamp_ = rs.getTimestamp(6);
		configLevel_ = rs.getInt(7);
		dataLevel_ = rs.getInt(8);
		db2eUserid_ = rs.getString(9);
		db2ePassword_= rs.getString(10);
		Debug.ASSERT(true);
	}
	
	public Object getGUI()
	{
		return MetaDataFactory.getGUIFactory().getDeviceGUI();
	}


	/**
	 * Deletes by id_ alone; id_ must be set before the call.
	 */
	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException
	{
		PreparedStatement pStmt = con.prepareStatement(SQL_DROP_DEVICE_BY_ID);
		pStmt.setString(1, id_);
		return pStmt;
	}

	/**
	 * enabled_ is stored as "Y"/"N", the form construct reads back; configLevel_ is written as is,
	 * so a device never given a level is stored with -1.
	 */
	protected PreparedStatement getInsertStmt(Connection con) throws SQLException
	{
		PreparedStatement pStmt =
			con.prepareStatement(SQL_INSERT_DEVICE);

		pStmt.setString(1, id_);
		pStmt.setString(2, type_);
		pStmt.setBytes(3, clientId_);
		pStmt.setString(4, enabled_ ? "Y" : "N");
		pStmt.setString(5, version_);
		pStmt.setInt(6, configLevel_);
		pStmt.setString(7, db2eUserid_);
		pStmt.setString(8, db2ePassword_);

		return pStmt;
	}

	protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException
	{
		return null;
	}
	/**
	 * Selects by id_; the row it returns has the column layout that construct reads.
	 */
	protected PreparedStatement getLoadStmt(Connection con)
		throws SQLException
	{
		PreparedStatement pStmt =
			con.prepareStatement(SQL_LOAD_DEVICE_BY_ID);
		pStmt.setString(1, id_);
		return pStmt;
	}

	/**
	 * id_ is bound last because it is the where-clause parameter after the five set columns.
	 */
	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException
	{
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_DEVICE);
		pStmt.setBytes(1, clientId_);
		pStmt.setString(2, enabled_ ? "Y" : "N");
		pStmt.setString(3, version_);
		pStmt.setTimestamp(4, timestamp_);
		pStmt.setInt(5, configLevel_);
		pStmt.setString(6, id_);
		return pStmt;
	}

	/**
	 * Stores latestConfigLevel_ as the device's level and then forgets the collected changes.
	 * Equal levels return at once without opening a connection. Fields change only after
	 * executeUpdate returns, so a failing update leaves configLevel_ and both change collections
	 * as they were. The statement and connection are released in finally in either case.
	 */
	public void recordLatestConfigLevel() throws SQLException
	{
		if (configLevel_ == latestConfigLevel_)
			return;

		Connection conn = null;
		PreparedStatement pStmt = null;
		try
		{
			conn = MetaDataFactory.getConnection();
			pStmt = conn.prepareStatement(SQL_UPDATE_CONFIG_LEVEL);
			pStmt.setInt(1, latestConfigLevel_);
			pStmt.setString(2, getId());

			pStmt.executeUpdate();

			// After these three assignments hasConfigChanges() returns false and getConfigState
			// reports '-' for every object until the change list is loaded again.
			configLevel_ = latestConfigLevel_;
			configAddUpdateChanges_ = Collections.EMPTY_MAP;
			configDeleteChanges_ = Collections.EMPTY_LIST;
		}
		finally
		{
			Util.close(pStmt);
			MetaDataFactory.release(conn);
		}
	}

	public Client getClient()
	{
		return client_;
	}

	public byte[] getClientId()
	{
		return clientId_;
	}

	/**
	 * Dirty means only that configuration changes are pending; other field edits do not count.
	 */
	public boolean isDirty()
	{
		return hasConfigChanges();
	}

	public boolean isEnabled()
	{
		return enabled_;
	}

	public Timestamp getTimestamp()
	{
		return timestamp_;
	}

	public String getType()
	{
		return type_;
	}

	public String getVersion()
	{
		return version_;
	}

	/**
	 * client must be non-null, since its byte id is copied into clientId_ to keep the two in step.
	 */
	public void setClient(Client client)
	{
		client_ = client;
		clientId_ = client.getByteId();
	}

	/**
	 * Changes only the id bytes; client_ keeps whatever object it held.
	 */
	public void setClientId(byte[] clientId)
	{
		clientId_ = clientId;
	}

	public void setEnabled(boolean enabled)
	{
		enabled_ = enabled;
	}

	public void setTimestamp(Timestamp timestamp)
	{
		timestamp_ = timestamp;
	}

	public void setType(String type)
	{
		type_ = type;
	}
	
	public void setVersion(String version)
	{
		version_ = version;
	}

	public void setId(ResultSet rs)throws SQLException
	{
	}

	/**
		Sets the id.
	**/
	public void setId(String id)
	{
		id_ = id;
	}
	
	
	
	public static DeviceComparator deviceComparator = new DeviceComparator();
	
	static Hashtable xmlDeviceNameToNumberMap = null;
	static Hashtable xmlDeviceNumberToNameMap = null;
	/**
	 * The name map is built on the first call and reused. Several names share a code:
	 * "EPOCUNICODE", "SYMBIAN" and the "_ARM"/"_X86" variants all give "8", and every "WINCE_*"
	 * name gives "2". Lookup is case-sensitive; getNumericDeviceTypes uppercases before calling. A
	 * null name makes Hashtable.get throw NullPointerException.
	 */
	public static String getDeviceTypeNumber(String deviceTypeName) throws NumberFormatException
	{
		String retval;
		if(xmlDeviceNameToNumberMap == null)
		{
			xmlDeviceNameToNumberMap = new Hashtable();
			xmlDeviceNameToNumberMap.put("EMBEDDEDLINUX", Device.DEVICE_TYPE_EMBEDDEDLINUX); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EPOC", Device.DEVICE_TYPE_EPOC); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EPOCUNICODE", Device.DEVICE_TYPE_EPOC_UNICODE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("SYMBIAN", Device.DEVICE_TYPE_EPOC_UNICODE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("LINUX", Device.DEVICE_TYPE_LINUX); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("MIDP", Device.DEVICE_TYPE_MIDP); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("NEUTRINO", Device.DEVICE_TYPE_NEUTRINO); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("PALM", Device.DEVICE_TYPE_PALM); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WIN32UNICODE", Device.DEVICE_TYPE_WIN32_UNICODE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WINCE", Device.DEVICE_TYPE_WINCE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WIN32", Device.DEVICE_TYPE_WINDOWS); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EMBEDDEDLINUX_X86", Device.DEVICE_TYPE_EMBEDDEDLINUX); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EPOC_ARM", Device.DEVICE_TYPE_EPOC); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EPOCUNICODE_ARM", Device.DEVICE_TYPE_EPOC_UNICODE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("LINUX_X86", Device.DEVICE_TYPE_LINUX); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("NEUTRINO_X86", Device.DEVICE_TYPE_NEUTRINO); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("PALM_M68K", Device.DEVICE_TYPE_PALM); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WIN32UNICODE_X86", Device.DEVICE_TYPE_WIN32_UNICODE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WINCE_ARM", Device.DEVICE_TYPE_WINCE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WIN32_X86", Device.DEVICE_TYPE_WINDOWS); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EPOC_X86", Device.DEVICE_TYPE_EPOC); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("EPOCUNICODE_X86", Device.DEVICE_TYPE_EPOC_UNICODE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WINCE_SH3", Device.DEVICE_TYPE_WINCE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WINCE_SH4", Device.DEVICE_TYPE_WINCE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WINCE_MIPS", Device.DEVICE_TYPE_WINCE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("WINCE_X86", Device.DEVICE_TYPE_WINCE); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("DB2J",Device.DEVICE_TYPE_DB2J); //$NON-NLS-1$
			xmlDeviceNameToNumberMap.put("PE", Device.DEVICE_TYPE_PE);//$NON-NLS-1$
		}
		
		Object obj = xmlDeviceNameToNumberMap.get(deviceTypeName);
		
		if(obj == null)
		{
			// then assume its numeric.  
			retval = String.valueOf(Integer.parseInt(deviceTypeName));
		}
		else
		{
			retval = (String)obj;
		}
		return retval;
	}
	
	/**
	 * Reverse map with one name per code; code "8" maps to "SYMBIAN", not "EPOCUNICODE". Built on
	 * the first call; a null argument makes Hashtable.get throw.
	 */
	public static String getDeviceTypeName(String deviceTypeNumber)
	{
		String retval;
		if(xmlDeviceNumberToNameMap == null)
		{
			xmlDeviceNumberToNameMap = new Hashtable();
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_EMBEDDEDLINUX, "EMBEDDEDLINUX"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_EPOC, "EPOC"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_EPOC_UNICODE, "SYMBIAN"); //$NON-NLS-1$			
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_LINUX, "LINUX"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_MIDP, "MIDP"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_NEUTRINO, "NEUTRINO"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_PALM, "PALM"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_WIN32_UNICODE, "WIN32UNICODE"); //$NON-NLS-1$
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_WINCE, "WINCE"); //$NON-NLS-1$		
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_WINDOWS, "WIN32"); //$NON-NLS-1$			
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_DB2J, "DB2J");//$NON-NLS-1$		
			xmlDeviceNumberToNameMap.put(Device.DEVICE_TYPE_PE, "PE");//$NON-NLS-1$		
		}
		
		Object obj = xmlDeviceNumberToNameMap.get(deviceTypeNumber);
		
		// Values with no entry, such as "PALM" or "99", come back unchanged, so a name passed in
		// survives a round trip.
		if(obj == null)
		{
			// then assume its named already.  
			retval = deviceTypeNumber;
		}
		else
		{
			retval = (String)obj;
		}
		return retval;	
	}
	
	/**
	 * Splits on ';', trims each token, maps it with getDeviceTypeName and appends ';' after every
	 * token, the last included. Example: "1; 7" gives "PALM;WIN32;". Empty tokens are skipped by
	 * StringTokenizer, and input with no tokens at all, such as "" or ";;", is returned unchanged.
	 */
	public static String getFriendlyDeviceTypes(String numericTypes)
	{
		if (numericTypes == null)
		{
			return null;
		}
		StringTokenizer st = new StringTokenizer(numericTypes, ";", false);
		if (st.hasMoreTokens())
		{
			StringBuffer sb = new StringBuffer();
			do
			{
				String token = st.nextToken();
				sb.append(Device.getDeviceTypeName(token.trim()));
				sb.append(';');
		    	}
			while(st.hasMoreTokens());
			return sb.toString();
		}
		return numericTypes;
	}
	
	/**
	 * Uppercases the whole list first, so "palm;wince" gives "1;2;". Each token is trimmed and
	 * converted by getDeviceTypeNumber. An unknown non-numeric token throws NumberFormatException
	 * and no partial result is returned.
	 */
	public static String getNumericDeviceTypes(String friendlyTypes)throws NumberFormatException
	{
		if(friendlyTypes == null)
		{
			return null;
		}
		friendlyTypes = friendlyTypes.toUpperCase();
		StringTokenizer st = new StringTokenizer(friendlyTypes, ";", false);		
		if(st.hasMoreTokens())
		{	
			StringBuffer sb = new StringBuffer();
			do {
				String token = st.nextToken();				
				sb.append(Device.getDeviceTypeNumber(token.trim()));
				sb.append(';');
			}			
			while(st.hasMoreTokens());
			return sb.toString();
		}
		// Input with no tokens is returned in its uppercased form, not the original.
		return friendlyTypes;
	}
    
	static final String ADD_TAG_START = "<AddDevice>";
	static final String ADD_TAG_END = "</AddDevice>";
	static final String RM_TAG_START = "<RemoveDevice>";
	static final String RM_TAG_END = "</RemoveDevice>";

	/**
	 * Writes CRLF, indent and the start tag, then the Id, Type and Enabled attributes one level
	 * deeper through XMLUtil.addAttrib, then CRLF, indent and the end tag. Type is written as its
	 * name, so stored "7" appears as "WIN32".
	 */
	public void getAddXML(StringBuffer buff, int indent)
	{
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);

		char[] space2 = Util.repeat(indent+1, Util.xmlspace);

		XMLUtil.addAttrib(buff, "Id", id_, space2);
		XMLUtil.addAttrib(buff, "Type", Device.getDeviceTypeName(type_), space2);
		XMLUtil.addAttrib(buff, "Enabled", enabled_? "Y" : "N", space2);

		buff.append(Util.CRLF);
		buff.append(space);

		buff.append(ADD_TAG_END);
	}

	/**
	 * Appends the XML that removes this device.
	 */
	public void getDropXML(StringBuffer buff, int indent)
	{
		// Same layout as getAddXML, but it writes only Id and Type, and the attributes get the
		// same indent as the tags.
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_START);

		space = Util.repeat(indent, Util.xmlspace);
		XMLUtil.addAttrib(buff, "Id", id_, space);
		XMLUtil.addAttrib(buff, "Type", Device.getDeviceTypeName(type_), space);

		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_END);
	}

	//
	// Select for list of configuration changes:
	//

	static final String SQL_GRP =
		"with GRP(object_id, parent_id) as" +
		" (select g.id, '' as pid from dsy.groups g where g.id=?)," +
		"";
	/**
	 * GRP seeds the tree with the group whose id is parameter 1 and an empty parent. GRP_APPS adds
	 * that group's apps with the group as parent, and APP_SUBS and SUB_TABLES below go one level
	 * deeper each. Every expression yields (object_id, parent_id) pairs.
	 */
	static final String SQL_GRP_APPS =
		"GRP_APPS(object_id, parent_id) as" +
		" (select ga.application_id, ga.group_id" +
		" from dsy.group_applications ga, GRP" +
		" where ga.group_id=GRP.object_id)," +
		"";
	/**
	 * Subscriptions of the apps found in GRP_APPS, with the app as parent.
	 */
	static final String SQL_APP_SUBS =
		"APP_SUBS(object_id, parent_id) as" +
		" (select sa.subscription_id, sa.application_id" +
		" from dsy.application_subs sa, GRP_APPS" +
		" where sa.application_id=GRP_APPS.object_id)," +
		"";
	/**
	 * Tables of the subscriptions found in APP_SUBS, with the subscription as parent.
	 */
	static final String SQL_SUB_TABLES =
		"SUB_TABLES(object_id, parent_id) as" +
		" (select t.id, t.subscription_id" +
		" from dsy.repl_sub_tables t, APP_SUBS" +
		" where t.subscription_id=APP_SUBS.object_id)," +
		"";
	/**
	 * P holds every edge of the group's tree; plain UNION removes duplicate pairs.
	 */
	static final String SQL_PARENTS =
		"P(object_id, parent_id) as" +
		" (select * from GRP_APPS" +
		" union select * from APP_SUBS" +
		" union select * from SUB_TABLES" +
		" union select * from GRP)," +
		"";
		
	/**
	 * Keeps config_changes rows whose parent is any object in P and whose level is above parameter
	 * 2, the device's configLevel_. With level 5, rows at 6 and up qualify; a new device at -1
	 * sees every row with level 0 or more.
	 */
	static final String SQL_CHANGES =
		"CHANGES(state, object_id, object_name, object_type, parent_object_id," +
		" parent_object_name, parent_object_type, config_level) as" +
		" (select c.state, c.object_id, c.object_name, c.object_type," +
		" c.parent_object_id, c.parent_object_name, c.parent_object_type, c.config_level" +
		" from P, dsy.config_changes c where c.parent_object_id=P.object_id and c.config_level>? ),";
		// hint: The only possible "state" values are Device.CONFIGSTATE_ADD,
		// Device.CONFIGSTATE_UPDATE, and Device.CONFIGSTATE_DELETE.
		
	//// 
	//// The following are only aggregate counts:
	////
		
	static final String SQL_ADDS =
		"A as (select state, object_id, object_name, object_type," +
		" parent_object_id, parent_object_name, parent_object_type, max(config_level) as config_level, count(*) as count" +
		" from CHANGES where state='A' group by" +
		" (state, object_id, object_name, object_type," +
		" parent_object_id, parent_object_name, parent_object_type)),";

	/**
	 * A, D and U each group one state by object and parent, keeping the highest level and the
	 * number of rows; those counts let adds and deletes of the same object cancel.
	 */
	static final String SQL_DELETES =
		"D as (select state, object_id, object_name, object_type," +
		" parent_object_id, parent_object_name, parent_object_type, max(config_level) as config_level, count(*) as count" +
		" from CHANGES where state='D' group by" + 
		" (state, object_id, object_name, object_type," +
		" parent_object_id, parent_object_name, parent_object_type)),";

	/**
	 * Updates grouped the same way; U1 later drops those that coincide with a net add or delete.
	 */
	static final String SQL_UPDATES =
		"U as (select state, object_id, object_name, object_type," +
		" parent_object_id, parent_object_name, parent_object_type, max(config_level) as config_level, count(*) as count" +
		" from CHANGES where state='U' group by" +
		" (state, object_id, object_name, object_type," +
		" parent_object_id, parent_object_name, parent_object_type)),";
		
	//
	// Adds that outnumber the deletes of the same object:
	//

	static final String SQL_ADDS_COLLAPSED =
		"A1 as (select A.* from A left outer join D" +
		" on A.object_id=D.object_id and A.parent_object_id=D.parent_object_id" +
		" where A.count>D.count or D.count is NULL),"; 
	
	//
	// Children of added parents count as implicitly added.
	//
	
	static final String SQL_ALL_ADDS_INCLUDING_CHILDREN_OF_ADDED_PARENTS=
		"TREE_A(object_id) as (select object_id from A1" +
		" union all select P.object_id from TREE_A, P" +
		" where TREE_A.object_id=P.parent_id)," ;
		
	/**
	 * TREE_A walks down P from every net add (A1), so it holds the added objects and all their
	 * descendants, possibly repeated; IMPLICIT_A removes the repeats.
	 */
	static final String SQL_UNIQUE_ALL_ADDS_INCLUDING_CHILDREN_OF_ADDED_PARENTS =
		"IMPLICIT_A as (select distinct object_id from TREE_A),";	
	
	/**
	 * A delete survives only if it outnumbers adds of the same object and parent and its parent is
	 * not inside an added subtree. Added twice and deleted once gives A count 2 and D count 1: the
	 * object lands in A1, not D1. Added once and deleted once appears in neither.
	 */
	static final String SQL_DELETES_NOT_ALREADY_IN_ADDS =
		"D1 as (select D.* from D left outer join A" +
		" on D.object_id=A.object_id and D.parent_object_id=A.parent_object_id" +
		" where (D.count>A.count or A.count is NULL)" +
		" and D.parent_object_id not in (select object_id from IMPLICIT_A)),";
	
	/**
	 * Updates are kept only for objects with no net add or delete and whose parent is not inside
	 * an added subtree.
	 */
	static final String SQL_UPDATES_NOT_ALREADY_IN_ADDS =
		"U1 as (select U.* from (U left outer join A1" +
		" on U.object_id=A1.object_id and U.parent_object_id=A1.parent_object_id)" +
		" left outer join D1" +
		" on U.object_id=D1.object_id and U.parent_object_id=D1.parent_object_id" +
		" where A1.count is NULL and D1.count is NULL" +
		" and U.parent_object_id not in (select object_id from IMPLICIT_A))," ;
		
	//
	// Finally, we want to keep only the top level adds
	//
	
	static final String SQL_TOP_LEVEL_ADDS =
		"A2 as (select A1.* from A1" +
		" where A1.parent_object_id not in (select object_id from IMPLICIT_A))";
	
	/**
	 * A2 keeps net adds whose parent is not itself under an add, so a whole added subtree is
	 * reported once, at its root. The three sets share the grouped columns: state, object and
	 * parent ids, names and types, max level and count.
	 */
	static final String SQL_SUMMARY_OF_CHANGES =
		"select * from A2" +
		" union all select * from D1" +
		" union all select * from U1";
	
	/**
	 * Each expression refers to earlier ones, so the concatenation order matters. All but
	 * SQL_TOP_LEVEL_ADDS end with a comma, and that one closes the with clause before the final
	 * select. Two parameters: group id bytes, then the config level.
	 */
	static final String SQL_CHANGE_LIST =
		SQL_GRP + SQL_GRP_APPS + SQL_APP_SUBS + SQL_SUB_TABLES + SQL_PARENTS +
		SQL_CHANGES +
		SQL_ADDS + SQL_DELETES + SQL_UPDATES +
		SQL_ADDS_COLLAPSED +
		SQL_ALL_ADDS_INCLUDING_CHILDREN_OF_ADDED_PARENTS +
		SQL_UNIQUE_ALL_ADDS_INCLUDING_CHILDREN_OF_ADDED_PARENTS +
		SQL_DELETES_NOT_ALREADY_IN_ADDS +
		SQL_UPDATES_NOT_ALREADY_IN_ADDS +
		SQL_TOP_LEVEL_ADDS +
		SQL_SUMMARY_OF_CHANGES;

	/**
	 * Returns without touching any field when the client or its group is null. Otherwise it runs
	 * the change query for the group and collects deletes into a list and adds and updates into a
	 * map keyed by object id. For each add or update it also adds synthetic UPDATE records for the
	 * other children of the same parent. The connection belongs to the caller and is not released
	 * here.
	 */
	public void loadConfigChangeList(Connection con) throws SQLException
	{
		Client c = getClient();
		if (c == null)
			return;

		Group g = c.getGroup();
		if (g == null)
			return;

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try
		{
			pStmt = con.prepareStatement(SQL_CHANGE_LIST);
			pStmt.setBytes(1, g.getByteId());
			// Only changes newer than the stored level are fetched.
			pStmt.setInt(2, configLevel_);
			rs = pStmt.executeQuery();

			ChangeDescriptor cd;
			// maps the object id to its ChangeDescriptor
			HashMap changesAddUpdate = new HashMap();
			ArrayList changesDelete = new ArrayList();
			int currConfigLevel;
			// Starting at configLevel_ means that with no rows latestConfigLevel_ equals
			// configLevel_, so hasConfigChanges stays false.
			int maxConfigLevel = configLevel_;
			String currObjectKey;
			while (rs.next())
			{
				cd = buildConfigChangeRecord(rs);
				currObjectKey = cd.getObjectId();
				currConfigLevel = cd.getConfigLevel();
				if (currConfigLevel > maxConfigLevel)
					maxConfigLevel = currConfigLevel;

				// deletes are collected separately
				if (cd.getState() != Device.CONFIGSTATE_DELETE)
				{
					// add the change descriptor for current object
					changesAddUpdate.put(currObjectKey, cd);
					// Now since the current object is an ADD or UPDATE, we need to
					// add/update its parent.

					// if parent type is a Group, that means one of the group's apps
					// is an ADD OR UPDATE, so we need to add the app to the list.
					ConfigChangeRecord ccr;
					// The real descriptor was just put, overwriting any synthetic record for that
					// id. Synthetic records are added only for ids still absent, so they never
					// replace a real one.
					if (cd.getParentObjectType() == Device.OBJECT_TYPE_GROUP)
					{
						App []apps = g.getApps();
						App app;
						for (int i = 0; i < apps.length; i++)
						{
							app = apps[i];
							// add the apps one by one.
							if (changesAddUpdate.get(app.getId()) == null)
							{
								ccr = new ConfigChangeRecord();
								// Synthetic records take the level of the row that caused them,
								// not a level of their own.
								ccr.configLevel_ = currConfigLevel;
								ccr.objectId_ = app.getId();
								ccr.objectName_ = app.getName();
								ccr.objectType_ = Device.OBJECT_TYPE_APPLICATION;
								ccr.parentObjectId_ = g.getId();
								ccr.parentObjectName_ = g.getName();
								ccr.parentObjectType_ = Device.OBJECT_TYPE_GROUP;
								// the app's change is actually UPDATE because one of the app's subs
								// is an ADD OR UPDATE
								ccr.state_ = Device.CONFIGSTATE_UPDATE;
								changesAddUpdate.put(ccr.objectId_, ccr);
							}
						}
					}
					// if parent type is Application, that means that one of the
					// Subscription is the source of the change. So we have to find
					// the application in the current group and add its subscriptions.
					else if (cd.getParentObjectType() == Device.OBJECT_TYPE_APPLICATION)
					{
						// 1. find the parent app in the list of apps
						App []apps = g.getApps();
						// A negative index means the parent app is not among the group's apps, and
						// no subscriptions are added.
						int index = Util.findDomainById(apps, cd.getParentObjectId());
						// 2. if we found the parent, then we have to add its subs
						// to the change list.
						if (index > -1)
						{
							App app = apps[index];
							// get the list of subs for the parent
							Sub [] subs = app.getSubs();

							Sub sub;
							// add the subs one by one.
							for (int i = 0; i < subs.length; i++)
							{
								sub = subs[i];
								if (changesAddUpdate.get(sub.getId()) == null)
								{
									ccr = new ConfigChangeRecord();
									ccr.configLevel_ = currConfigLevel;
									ccr.objectId_ = sub.getId();
									ccr.objectName_ = sub.getName();
									ccr.objectType_ = Device.OBJECT_TYPE_SUBSCRIPTION;
									ccr.parentObjectId_ = app.getId();
									ccr.parentObjectName_ = app.getName();
									ccr.parentObjectType_ = Device.OBJECT_TYPE_APPLICATION;
									// the sub's change is actually UPDATE because one of the sub's
									// tables is an ADD OR UPDATE
									ccr.state_ = Device.CONFIGSTATE_UPDATE;
									changesAddUpdate.put(ccr.objectId_, ccr);

								}
							}
						}
					}
					else if (cd.getParentObjectType() == Device.OBJECT_TYPE_SUBSCRIPTION)
					{
						// 1. find the parent of the current sub in the list of apps and their subs
						App []apps = g.getApps();
						Sub [] subs;
						int index;
						// loop through each app in the list
						for (int j = 0; j < apps.length; j++)
						{
							// Searches each app's subscriptions for the parent; the first match is
							// handled and the break stops the app loop. A non-relational
							// subscription also breaks, adding no tables.
							subs = apps[j].getSubs();
							index = Util.findDomainById(subs, cd.getParentObjectId());
							if (index > -1)
							{
								RDbTableInfo[]tables;
								Sub sub = subs[index];
								// If tables are relational type, then
								// we need to add them to the change list.
								// 2. get the list of tables for that sub
								if (sub.isTypeRDb())
									tables = ((RDbSub)sub).getTables();
								else
									break;

								RDbTableInfo t;
								ConfigChangeRecord ccr2;
								// add the tables one by one.
								for (int k = 0; k < tables.length; k++)
								{
									t = tables[k];
									if (changesAddUpdate.get(t.getId()) == null)
									{
										ccr2 = new ConfigChangeRecord();
										ccr2.configLevel_ = currConfigLevel;
										ccr2.objectId_ = t.getId();
										// Tables are named by their target table name.
										ccr2.objectName_ = t.getTargetTable();
										ccr2.objectType_ = Device.OBJECT_TYPE_TABLE;
										ccr2.parentObjectId_ = sub.getId();
										ccr2.parentObjectName_ = sub.getName();
										ccr2.parentObjectType_ = Device.OBJECT_TYPE_SUBSCRIPTION;
										// the tables' changes are actually UPDATE because one of the tables
										// that the subscription owns is an ADD OR UPDATE
										ccr2.state_ = Device.CONFIGSTATE_UPDATE;
										changesAddUpdate.put(ccr2.objectId_, ccr2);
									}
								}
								break;
							}
						}
					}
				}
				else
					changesDelete.add(cd);
			}
			// The three fields are replaced only after every row is read, so an SQLException
			// leaves the previous change list in place.
			latestConfigLevel_ = maxConfigLevel;
			configAddUpdateChanges_ = changesAddUpdate;
			configDeleteChanges_ = changesDelete;
		}
		finally
		{
			// Only the result set and statement are closed; the connection stays open for the
			// caller.
			Util.close(rs);
			Util.close(pStmt);
		}
	}
	
	// subclasses can override this
	protected ChangeDescriptor buildConfigChangeRecord(ResultSet rs) throws SQLException
	{
		// hasConfigChanges(Domain) casts every entry to ConfigChangeRecord, so an override
		// returning another ChangeDescriptor type would make it throw ClassCastException.
		return new ConfigChangeRecord(rs);
	}

	public Map getConfigAddUpdateChanges()
	{
		return configAddUpdateChanges_;
	}

	/**
	 * The map replaced here is what getConfigState and hasConfigChanges(Domain) read.
	 */
	public void setConfigAddUpdateChanges(Map configChanges)
	{
		configAddUpdateChanges_ = configChanges;
	}

	public int getConfigLevel()
	{
		return configLevel_;
	}

	/**
	 * Setting -1 makes isNew true and turns off change detection.
	 */
	public void setConfigLevel(int configLevel)
	{
		configLevel_ = configLevel;
	}

	/**
	 * Checks whether the latest configuration level differs from the recorded one.
	 */
	public boolean hasConfigChanges()
	{
		// if this device is just added to the client and no configuration level
		// is recorded, then this device is not dirty.
		if (isNew())
			return false;
		// latestConfigLevel_ is 0 until loadConfigChangeList or setLatestConfigLevel sets it, so a
		// device loaded with level 3 reports changes before the list is loaded.
		return latestConfigLevel_ != configLevel_;
	}
	/**
	 * True when any pending add, update or delete has aParent as its direct parent. Only direct
	 * children count: a table change under a subscription does not make the subscription's app
	 * report true unless a record names the app as parent.
	 */
	public boolean hasConfigChanges(Domain aParent)
	{
		// if this device is just added to the client and no configuration level
		// is recorded, then this device is not dirty.
		if (isNew())
			return false;
		if (latestConfigLevel_ == configLevel_)
			return false;

		// look in the adds and updates first
		int len = configAddUpdateChanges_.size();
		if (len > 0)
		{
			Iterator changes = configAddUpdateChanges_.values().iterator();
			ConfigChangeRecord aChange;
			while (changes.hasNext())
			{
				aChange = (ConfigChangeRecord)changes.next();
				if (aChange.parentObjectId_.equals(aParent.getId()))
				{
					return true;
				}
			}
		}

		// then look in the deletes set
		len = configDeleteChanges_.size();
		if (len > 0)
		{
			List deletes = configDeleteChanges_;
			ConfigChangeRecord aChange;
			for (int i = 0; i < len; i++)
			{
				aChange = (ConfigChangeRecord)deletes.get(i);
				if (aChange.parentObjectId_.equals(aParent.getId()))
					return true;
			}
			return false;
		}
		else
			return false;

	}

	/**
	 * Only the add/update map is consulted, so deleted and unchanged objects both give '-'.
	 * Synthetic entries from loadConfigChangeList give 'U'.
	 */
	public char getConfigState(Domain object)
	{
		Object obj = configAddUpdateChanges_.get(object.getId());

		if (obj == null)
			return Device.CONFIGSTATE_UNKNOWN;

		ChangeDescriptor changeInfo = (ChangeDescriptor)obj;

		return changeInfo.getState();
	}
	
	/**
	 * Client and group must be set; searches every subscription of every app in the group and
	 * returns the first with an equal id, or null.
	 */
	public Sub getDeviceSubById(String id)
	{
		if (id == null)
			return null;
		
		Sub[] subs;
		App[] apps = getClient().getGroup().getApps();
		
		for (int i=0; i<apps.length; i++)
		{
			subs = apps[i].getSubs();
			for (int j=0; j<subs.length; j++)
			{
				if (id.equals(subs[j].getId()))
					return subs[j];
			}
		}
		
		return null;
	}

	/**
	 * Same search as getDeviceSubById, but it matches on name; with duplicate names the first
	 * app's subscription wins.
	 */
	public Sub getDeviceSubByName(String name)
	{
		if (name == null)
			return null;
		
		Sub[] subs;
		App[] apps = getClient().getGroup().getApps();
		
		for (int i=0; i<apps.length; i++)
		{
			subs = apps[i].getSubs();
			for (int j=0; j<subs.length; j++)
			{
				if (name.equals(subs[j].getName()))
					return subs[j];
			}
		}
		
		return null;
	}

	public List getConfigDeleteChanges()
	{
		return configDeleteChanges_;
	}

	public void setConfigDeleteChanges(List configDeleteChanges)
	{
		configDeleteChanges_ = configDeleteChanges;
	}

	/**
	 * Decided only by the stored configuration level being -1.
	 */
	public boolean isNew()
	{
		return configLevel_ == BRAND_NEW_DEVICE_CONFIG_LEVEL;
	}
	
	/**
	 * The client must be set. Without a group the answer is false. A group below data level 1
	 * counts as true. Otherwise the device must be strictly ahead: group 4 with device 5 gives
	 * true, device 4 gives false.
	 */
	public boolean hasReplicatedSince()
	{
		Group g = getClient().getGroup();
		if (g != null)
		{
			// a group that has not replicated yet counts as replicated since
			if (g.getDataLevel() < 1)
				return true;
			return dataLevel_ > g.getDataLevel();
		}
		else
			return false;
	}
	
	/**
	 * Non-relational subscriptions, subscriptions without a mirror and those without tables all
	 * give true. Otherwise only the first table's suffix is used to read the device's out version
	 * and the mirror's software version. The result is false when outVersion + 1 >= swVer: out 7
	 * with sw 8 gives false, sw 9 gives true. The mirror connection is released in finally.
	 */
	public boolean hasReplicatedSince(Sub sub) throws SQLException
	{
		boolean hasReplSince = true;
		if (sub.isTypeRDb())
		{
			RDbSub rdbSub = (RDbSub)sub;
			Mirror mirror = rdbSub.getMirror();
			if (mirror == null)
				return true;

			ConnectionFactory conFactory = mirror.connect();
			Connection con = null;
			try
			{
				con = conFactory.getConnection();
				RDbTableInfo[]tables = rdbSub.getTables();
				if (tables.length > 0)
				{
					RDbTableInfo table = tables[0];
					ROMirrorTableSuffix tblSuffixRows = new ROMirrorTableSuffix(false, con);
					String suffix = tblSuffixRows.getSuffix(table.getTargetSchema(),
														table.getTargetTable(),
														con);
					ROMirrorCV cvTbl = new ROMirrorCV(suffix, false, con);
					
					// The key is the type, an underscore and the id: type "1" with id "D7" gives
					// "1_D7".
					int outVersion = cvTbl.getOutVersion(getType()+'_'+getId(), con);
						
					ROMirrorReplState replState = new ROMirrorReplState(false, con);
					int swVer = replState.getSWVer(con);
					
					// hasReplicatedSince if swVer > outVer+1
					if (outVersion+1 >= swVer)
						hasReplSince = false;
				}
			}
			finally
			{
				conFactory.release(con);
			}
		}
		return hasReplSince;
	}
	
	public int getDataLevel()
	{
		return dataLevel_;
	}
	
	public void setDataLevel(int dataLevel)
	{
		dataLevel_ = dataLevel;
	}
	
	/**
	 * The client must be set, and a missing group throws IllegalStateException; otherwise the
	 * group's data level is stored for this device.
	 */
	public void recordLatestDataLevel() throws SQLException
	{
		Group g = getClient().getGroup();
		if (g == null)
			throw new IllegalStateException("The group of the device is null, cannot record data level.");
		
		recordDataLevel(g.getDataLevel());
	}
	
	/**
	 * The field is updated only after executeUpdate returns, so a failure leaves dataLevel_
	 * unchanged.
	 */
	public void recordDataLevel(int dataLevel) throws SQLException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		try
		{
			conn = MetaDataFactory.getConnection();
			pStmt = conn.prepareStatement(SQL_UPDATE_DATA_LEVEL);
			pStmt.setInt(1, dataLevel);
			pStmt.setString(2, getId());
			
			pStmt.executeUpdate();
			
			dataLevel_ = dataLevel;
		}
		finally
		{
			Util.close(pStmt);
			MetaDataFactory.release(conn);
		}
	}
	
	static final String SQL_UPDATE_DATA_LEVEL =
		"update dsy.devices set" +
		" data_level=? where id=?";
	
	/**
	 * Writes only the version column; version_ changes after the update succeeds.
	 */
	public void recordNewVersion(String newVersion) throws SQLException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		try
		{
			conn = MetaDataFactory.getConnection();
			pStmt = conn.prepareStatement(SQL_UPDATE_DEVICE_VERSION);
			pStmt.setString(1, newVersion);
			pStmt.setString(2, getId());
			
			pStmt.executeUpdate();
			
			version_ = newVersion;
		}
		finally
		{
			Util.close(pStmt);
			MetaDataFactory.release(conn);
		}
	}
	
	static final String SQL_UPDATE_DEVICE_VERSION =
		"update dsy.devices set" +
		" version=? where id=?";
	
	/**
	 * Wraps the SQLException in the device-specific exception, carrying this device.
	 */
	public SQLException createAlreadyExistsException(SQLException e)
	{
		return new DeviceAlreadyExistsException(this, e);
	}
	
	public SQLException createDoesNotExistException(SQLException e)
	{
		return new DeviceDoesNotExistException(this, e);
	}
	
	public int getLatestConfigLevel()
	{
		return latestConfigLevel_;
	}
	
	/**
	 * Linear search of the seven supported codes, cached in supportsEncryption_. Type "7" gives
	 * true and "10" gives false; a null type matches nothing and gives false.
	 */
	public boolean supportsEncryption()
	{
		if (supportsEncryption_ == null)
		{
			for (int i = 0; i < ENCRYPTION_SUPPORTED_DEVICE_TYPES.length; i++)
			{
				if (ENCRYPTION_SUPPORTED_DEVICE_TYPES[i].equals(getType()))
				{
					supportsEncryption_ = Boolean.TRUE;
					break;
				}
			}
			if (supportsEncryption_ == null)
			{
				supportsEncryption_ = Boolean.FALSE;
			}
		}
		
		return supportsEncryption_.booleanValue();
	}
	
	/**
	 * The value set here is what hasConfigChanges compares with and what recordLatestConfigLevel
	 * stores.
	 */
	public void setLatestConfigLevel(int latestConfigLevel)
	{
		latestConfigLevel_ = latestConfigLevel;
	}
	
	/**
	 * Lists id, type, version, enabled flag, config level and timestamp only.
	 */
	public String toString()
	{
		return 
			"ID=" + id_ + ", " +
			"TYPE=" + type_ + ", " +
			"VERSION=" + version_ + ", " +
			"ENABLED=" + enabled_ + ", " +
			"CONFIG_LEVEL=" + configLevel_ + ", " +
			"TIMESTAMP=" + timestamp_;
	}
	
	
	public String getDb2ePassword()
	{
		return db2ePassword_;
	}

	public String getDb2eUserid()
	{
		return db2eUserid_;
	}
	/**
	 * Both setters trim through StrUtil.trim and change only memory until
	 * saveDb2eUserIdAndPassword writes them.
	 */
	public void setDb2ePassword(String db2e_Password)
	{
		db2ePassword_ = StrUtil.trim(db2e_Password);
	}
	public void setDb2eUserid(String db2e_Userid)
	{
		db2eUserid_ = StrUtil.trim(db2e_Userid);
	}
	
	/**
	 * Opens its own connection from MetaDataFactory and releases it in finally, even when the
	 * update throws.
	 */
	public void saveDb2eUserIdAndPassword()
	   throws SQLException
	{
	    Connection con = null;
	    try
	    {
	        con = MetaDataFactory.getConnection();
	        saveDb2eUserIdAndPassword(con);
	    }
	    finally
	    {
	        MetaDataFactory.release(con);
	    }
	}

	/**
	 * Uses the caller's connection and closes only the statement; only the userid and password
	 * columns of this device's row are written.
	 */
	public void saveDb2eUserIdAndPassword(Connection con)
	   throws SQLException
	{
		PreparedStatement pStmt = null;
		
		try
		{
			pStmt = con.prepareStatement(SQL_UPDATE_DB2E_USERID_PASSWORD_BY_DEVICE_ID);
			pStmt.setString(1, db2eUserid_);
			pStmt.setString(2, db2ePassword_);
			pStmt.setString(3, getId());
			
			pStmt.executeUpdate();
		}
		finally
		{
			Util.close(pStmt);
		}
	}
	
	static final String SQL_UPDATE_DB2E_USERID_PASSWORD_BY_DEVICE_ID =
		"update dsy.devices set" +
		" db2e_userid=?, db2e_password=? where id=?";

}
