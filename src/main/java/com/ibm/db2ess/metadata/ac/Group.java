/*
 * Holds one row of dsy.groups, together with the group's ordered subscription applications
 * (dsy.group_applications) and its property data filters (dsy.group_properties). It builds the
 * prepared statements that insert, update, delete and look up the row, choosing the binary id when
 * known and otherwise the name. load, insert and update also bring the application links and
 * filter rows into line with the object's state. Applications are held either as resolved App
 * objects in apps_ or as pending hex ids in appIds_. While appIds_ is non-null it takes
 * precedence, and getApps resolves it on demand. It also writes add and remove XML, resets the
 * devices of the group's clients, and caches the group's client list.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.DataLevelProvider;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.exceptions.GroupAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.GroupDoesNotExistException;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Group extends PropertyHolder 
{
	////////////////////////////////////////////////////////////////////////////// 
	//                       Class Data Members                                 //
	////////////////////////////////////////////////////////////////////////////// 

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private static final String CLASSNAME="Group";
	
	protected String description_;  
	protected boolean enabled_;
	/**
	 * Stays -1 until construct reads the data_level column.
	 */
	protected int dataLevel_ = -1;
	/**
	 * setApps replaces a null or empty list with this shared empty array rather than null.
	 */
	protected App[] apps_ = Util.EMPTY_APP_ARRAY;
	// List of ids of child Apps.
	protected List appIds_;
	protected List clients_; // List of clients of this group
	
  // finds target tables that appear more than once across the subscription sets
  // of groups
  static final String SQL_FIND_DUPLICATE_TABLES_IN_SUBSETS =
    "select t.target_schema from dsy.repl_sub_tables t, " +
    "dsy.subscriptions s, " +
    "dsy.application_subs sa, dsy.applications a, " +
    "dsy.group_applications ga, dsy.groups g " +
    "where t.subscription_id = s.id and sa.subscription_id=s.id and " +
    "sa.application_id=a.id and ga.application_id=a.id and ga.group_id=g.id " +
    "group by t.target_schema, t.target_table " +
    "having count(t.target_schema)>1";


  // deleteById id deletes a row of table dsy.groups given
  // group id
  static final String SQL_DELETE_GROUP_BY_ID =
    "delete from dsy.groups g where g.id=?";

  // deleteByName id deletes a row of table dsy.groups given
  // group name
  static final String SQL_DELETE_GROUP_BY_NAME =
    "delete from dsy.groups g where g.name=?";

  // insert inserts a row in table dsy.group
  static final String SQL_INSERT_GROUP =
    "insert into dsy.groups(id, name, description, enabled) values(GENERATE_UNIQUE(),?,?,?)";

  // selectId performs a ready-only fetch of a row of table dsy.Group given
  // group name
  static final String SQL_SELECT_GROUP_ID =
    "select id from dsy.groups where name=? fetch first row only for read only";

  // select statement columns
  static final String GROUP_COLUMNS =
    " g.id, g.name, g.description, g.enabled, g.ldap_UID, g.ldap_securityname, g.data_level ";

  // column count
  static final int GROUP_COLUMN_COUNT = 7;
  
  // select performs a ready-only fetch of a row of table dsy.Group for a given
  // id
  static final String SQL_LOAD_GROUP_BY_ID = 
    "select " + GROUP_COLUMNS + " from dsy.groups g where g.id=? fetch first row only for read only";

  // select performs a ready-only fetch of a row of table dsy.Group for a given
  // name
  static final String SQL_LOAD_GROUP_BY_NAME =
    "select " + GROUP_COLUMNS +" from dsy.groups g where g.name=? fetch first row only for read only";

  // update updates a row in dsy.Group table for a given
  // group id
  static final String SQL_UPDATE_GROUP = "update dsy.groups " +
      "set name=?, description=?, enabled=? where id=?";
      
  // Select statement for loading apps for this group
  static final String SQL_LOAD_APP_FOR_GROUP = 
      "select application_id from dsy.group_applications where group_id=? order by order";
      
	static final String SQL_LOAD_PROPS_FOR_GROUP = "select p.group_id, p.name, p.value from dsy.group_properties p where p.group_id=? order by p.name";
	
	/**
	 * Tags wrapping the XML written by getAddXML and getDropXML.
	 */
	static final String ADD_TAG_START = "<AddGroup>";
	static final String ADD_TAG_END = "</AddGroup>";
	static final String RM_TAG_START = "<RemoveGroup>";
	static final String RM_TAG_END = "</RemoveGroup>";
		
	/**
	 * Returns the id and type of each device, with its client's name, for every client whose
	 * group_id matches; resetDevices reads these columns by position.
	 */
	static final String SQL_GET_DEVICES_FOR_GROUP = "select d.id, d.type, c.name from dsy.devices d, dsy.clients c where c.id=d.client_id and d.client_id in (select c2.id from dsy.clients c2 where c2.group_id=?)";		


	////////////////////////////////////////////////////////////////////////////// 
	//                             Methods                                      //
	////////////////////////////////////////////////////////////////////////////// 
	
	Group()  { 
	}
		
  /**
   * offset shifts every column index, so the GROUP_COLUMNS block can start later in a wider row.
   * At offset 0, id is column 1 and data_level is column 7. Columns 5 and 6 (the ldap columns) are
   * not read.
   */
  public void construct(
		ResultSet rs,
		int offset) throws SQLException
	{
		byteId_ = rs.getBytes(1 +offset);
		id_ = DSYUtilities.toHex(byteId_);
		name_ = rs.getString(2 + offset);
		description_ = rs.getString(3 + offset);
		// Only the exact string "Y" enables the group; "N", any other value, or SQL NULL gives
		// false.
		enabled_ = "Y".equals(rs.getString(4 + offset));
		dataLevel_ = rs.getInt(7 + offset);
		Debug.ASSERT(true);	
	}
		
  public Object getGUI() {
    return MetaDataFactory.getGUIFactory().getGroupGUI();
  }
			
  /**
   * Targets the row by binary id when one is known and otherwise by name. The returned statement
   * is left open.
   */
  protected PreparedStatement getDeleteStmt(Connection con) throws SQLException
	{
    PreparedStatement pStmt; 
    if(byteId_ != null) {
      pStmt = con.prepareStatement(SQL_DELETE_GROUP_BY_ID);
      pStmt.setBytes(1, byteId_);
    } else { // use name_
      pStmt = con.prepareStatement(SQL_DELETE_GROUP_BY_NAME);
      pStmt.setString(1, name_);
		}						
    return pStmt;
	}

  /**
   * The database generates the id with GENERATE_UNIQUE, so byteId_ is not bound here. The enabled
   * flag is stored as "Y" or "N".
   */
  protected PreparedStatement getInsertStmt(Connection con) throws SQLException
	{
    PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_GROUP);
		pStmt.setString(1, name_);
    pStmt.setString(2, description_);
		pStmt.setString(3, enabled_?"Y":"N"); 
		return pStmt;
	}

  /**
   * Looks the id up by name, which is how a generated id can be found after the insert.
   */
  protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException
	{    
    // use name_
    PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_GROUP_ID);
    pStmt.setString(1, name_);
    return pStmt;
	}

  /**
   * Uses the same id-or-name choice as getDeleteStmt. It selects GROUP_COLUMNS in the order that
   * construct reads at offset 0.
   */
  protected PreparedStatement getLoadStmt(Connection con) throws SQLException
	{
    PreparedStatement pStmt;
    if(byteId_ != null) {
        pStmt = con.prepareStatement(SQL_LOAD_GROUP_BY_ID);
        pStmt.setBytes(1, byteId_);
    } else { // use name_
        pStmt = con.prepareStatement(SQL_LOAD_GROUP_BY_NAME);
        pStmt.setString(1, name_);
    }
    return pStmt;
	}
	
  /**
   * The WHERE clause binds byteId_, so the id must be set; the name can be changed through this
   * statement.
   */
  protected PreparedStatement getUpdateStmt(Connection con) throws SQLException
	{
    PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_GROUP);
    pStmt.setString(1, name_);
    pStmt.setString(2, description_);
		pStmt.setString(3, enabled_?"Y":"N"); 
    pStmt.setBytes(4, byteId_);
		return pStmt;
  }

  /**
   * Apps and properties are loaded only when the row itself was found. Apps are resolved to App
   * objects here, because populate is true.
   */
  public boolean load(Connection conn) throws SQLException
	{
		if(!super.load(conn)) {
			return false;
		}
    loadApps(conn, true);
		loadProps(conn);
		return true;
  }

  /**
   * With populate true, each linked id is resolved through MetaData.getAppById, ids that resolve
   * to null are dropped, and the list goes to setApps, which clears appIds_. With populate false,
   * only the hex ids are stored, and getApps resolves them later. Both branches keep the table's
   * order column, and the statement and result set are closed even when a call throws.
   */
  public void loadApps(Connection conn, boolean populate) throws SQLException
	{
		PreparedStatement pStmt = null;
    ResultSet rs = null;
		try {
			pStmt = conn.prepareStatement(SQL_LOAD_APP_FOR_GROUP);
			pStmt.setBytes(1, byteId_);
      rs = pStmt.executeQuery();
      ArrayList applications = new ArrayList();
			if (populate) {
				while (rs.next()) {
					// Get the hexadecimal representation of this ID
					String appId = DSYUtilities.toHex(rs.getBytes(1));
					App anApp = MetaData.getAppById(conn, appId);
					if (anApp != null) {
						applications.add(anApp);
					}
        }
        setApps(applications);
      } else {
        while (rs.next()) {
          // Get the hexadecimal representation of this ID
          applications.add(DSYUtilities.toHex(rs.getBytes(1)));
        }
        setAppIds(applications);
      }
    } finally {
      Util.close(rs);
      Util.close(pStmt);
    }
  }

  /**
   * Each property row becomes a GroupDataFilter built at offset 0, and the whole set replaces the
   * existing properties. Rows arrive sorted by name.
   */
  public void loadProps(Connection conn) throws SQLException
	{
		PreparedStatement pStmt = null;
    ResultSet rs = null;
		try {
			pStmt = conn.prepareStatement(SQL_LOAD_PROPS_FOR_GROUP); 
			pStmt.setBytes(1, byteId_);
      rs = pStmt.executeQuery();
      ArrayList dataFilters = new ArrayList();
			while (rs.next()) {
        GroupDataFilter df = createDataFilter();
        df.construct(rs, 0);
        // While loading from DB/2, a filter has a parent set
        df.setParent(this);
        dataFilters.add(df);
      }
      setProperties(dataFilters);
    } finally {
      Util.close(rs);
      Util.close(pStmt);
    }
  }

  /**
	 * Load this group from the database.
	 * Note that PropertyHolder / DataHolder has overloaded function load,
	 * it is desired to load the group with only superclass's load and not load
	 * any of its properties or apps.
	 */
  public boolean loadGroupOnly(Connection con) throws SQLException
  {
    return super.load(con);
  }

  /**
   * Counts pending ids without resolving them. With three pending ids this returns 3, even if
   * getApps later drops some that do not resolve.
   */
  public int getAppCount() {
		// use list if available. The apps may not be populated.
		if(appIds_ != null) {
			return appIds_.size();
		}
		return apps_.length;
	}

	/**
	 * Pending ids are resolved. Ids that resolve to null are dropped, so the result can be shorter
	 * than getAppCount; a failed lookup is traced and thrown, and the ids are kept.
	 * setApps then clears appIds_, so the lookup is not repeated.
	 */
	public App[] getApps(){
		if(appIds_ != null) {
			ArrayList list = new ArrayList(appIds_.size());
			int n = appIds_.size();
			for(int i=0; i<n; i++) {
				try {
					App anApp = MetaData.getAppById((String)appIds_.get(i));
					if(anApp != null)
						list.add(anApp);
				} catch(Exception ex) {
					DSYUtilities.traceException(CLASSNAME, "getApps", ex);
					throw new RuntimeException(ex);
				}
			}
			setApps(list);
		}
		return apps_;
	}

	/**
	 * Pending ids are resolved first through getApps, and then the apps are scanned in order for
	 * the first one whose id matches. A null id, or no match, gives null.
	 */
	public App getGroupAppById(String id) {
		if(id == null) {
			return null;
	}
	App[] app = getApps();
		int n = app.length;
		for(int i=0; i<n; i++) {
			if(id.equals(app[i].getId()))
				return app[i];
		}
		return null;
	}
	
	/**
	 * Clearing appIds_ first makes apps_ the list that counts from now on, even when the new list
	 * is empty.
	 */
	public void setApps(List apps){
		appIds_ = null;
		if(apps == null || apps.size() == 0) {
			apps_ = Util.EMPTY_APP_ARRAY;
			return;
		}
		App[] temp = new App[apps.size()];
		apps_ = (App[])apps.toArray(temp);
	}

	/**
	 * The ++indent at 377 puts the attributes, the property tags and each IncludeSubscriptionSet
	 * tag one level deeper than the outer tag, and each set's Name attribute goes one level deeper
	 * again. Example: indent 1 puts AddGroup at 1 xmlspace unit, Name and IncludeSubscriptionSet
	 * at 2, and the set's Name at 3.
	 */
	public void getAddXML(StringBuffer buff, int indent) {
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);
		char[] space2 = Util.repeat(++indent, Util.xmlspace);
		XMLUtil.addAttrib(buff, "Name", name_, space2);
		XMLUtil.addAttrib(buff, "Description", description_, space2);
		XMLUtil.addAttrib(buff, "Enabled", enabled_? "Y": "N", space2);			
		for(int i=0; i<properties_.length; i++) {
			properties_[i].getAddXML(buff,indent);
		}
		char[] space3 = Util.repeat(indent+1, Util.xmlspace);
		// The result is not used; the call is made so that pending ids are resolved into apps_
		// before the loop reads apps_ directly.
		getApps();
		for(int i=0; i<apps_.length; i++) {
			// Add each subscription set tag on its own line
			buff.append(Util.CRLF);
			buff.append(space2);
			buff.append('<');
			buff.append("IncludeSubscriptionSet");
			buff.append('>');
			XMLUtil.addAttrib(buff, "Name", apps_[i].getName(), space3);
			buff.append(Util.CRLF);
			buff.append(space2);
			buff.append("</");
			buff.append("IncludeSubscriptionSet");
			buff.append('>');
		}
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_END);
	}
	
	/**
	 * A remove entry carries only the group name.
	 */
	public void getDropXML(StringBuffer buff, int indent) {
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_START);
		XMLUtil.addAttrib(buff, "Name", name_, Util.repeat(++indent, Util.xmlspace));
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_END);
	}
	
	public GroupDataFilter createDataFilter() {
    return new GroupDataFilter();
  }

  public String getDescription() {
    return description_;
  }

  public boolean isEnabled() {
    return enabled_;
  }

  /**
   * The description is stored trimmed by StrUtil.
   */
  public void setDescription(String description){
    description_ = StrUtil.trim(description);
  }

  public void setEnabled(boolean enabled){
    enabled_ = enabled;
  }

  /**
   * A null app is ignored. getApps resolves any pending ids first, so the new app is added after
   * the existing ones.
   */
  public void addApp(App app){
    if(app ==null) {
      return;
    }
    apps_ = (App[])Util.grow(getApps(), app);
	  appIds_= null; // This will force reloading the apps
  }

	public void removeApp(String appName) {
    if(appName ==null) {
      return;
    }
		// Finds the app's index by name in apps_ and removes it by that index.
		removeApp(Util.findDomainByName(apps_, appName));
	}

	/**
	 * Clearing appIds_ keeps a stale id list from overriding the shortened array.
	 */
	public void removeApp(int index) {
	  apps_ = (App[])Util.remove(apps_, index);
		appIds_ = null; // This will force reloading the apps		
  }
  
  static String SQL_RESET_DEVICE_FOR_GROUP = "delete from dsy.devices d where d.client_id in (select id from dsy.clients c where c.group_id=?)";
  
  /**
   * Resets every device registered for the clients of this group, then
   * deletes those device rows. Returns the number of deleted rows.
   */
  public int resetDevices(Connection con) throws SQLException
  {
  	// first reset devices
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(SQL_GET_DEVICES_FOR_GROUP);
			ps.setBytes(1, byteId_);
			rs = ps.executeQuery();
			// Every device is reset and logged under its client's name before any device row is
			// deleted, and the result set is closed before the delete statement is prepared.
			while(rs.next()) {	
				// for each device, trigger reset
				String deviceId = rs.getString(1);
				String deviceType = rs.getString(2);
				String clientName = rs.getString(3);
				ResetDevice.resetDevice(deviceType, deviceId);
				DSYDatabase.getSingleInstance().
					logUsername(Messages.DSYM168I, new String[]{clientName, deviceId, deviceType}, clientName);
			}						
		} finally {
			Util.close(rs);
			Util.close(ps);
		}    		
  
    ps = null;
    try {
			ps = con.prepareStatement(SQL_RESET_DEVICE_FOR_GROUP);
			ps.setBytes(1, byteId_);
			// The delete runs only after all resets have been made. It returns the number of
			// device rows removed.
			return ps.executeUpdate();
	} finally {
		Util.close(ps);
    }
	}

	/**
	 * Builds a list with one entry per group property, in the group's order. When the client list
	 * holds a filter with the same name, that client filter object is reused, and its default
	 * value is overwritten with the group's value. Otherwise a clone of the group property is
	 * added. Client filters with no matching group property are left out. Example: group
	 * properties A and B with client filters B and C give [clone of A, client B with the group's
	 * value as its default].
	 */
	public List getClientProperties(List clientProps){
		ArrayList list = new ArrayList(properties_.length);
    int n = properties_.length;
		for(int i=0; i<n; i++) {
            int index = Util.findDomainByName(clientProps, properties_[i].getName());
			if(index > -1) {
				ClientDataFilter cdf = (ClientDataFilter)clientProps.get(index);
				cdf.setDefaultValue(properties_[i].getValue());
                list.add(cdf);
			} else {                
				list.add(properties_[i].cloneIt());
      }
    }
    return list;
  }

	/**
	 * Be careful ! Could return null;
	 */ 
	public List getAppIds() {
		return appIds_;
  }
  
	/**
	 * While this list is non-null, getApps and getAppCount use it in preference to apps_.
	 */
	public void setAppIds(List appIds) {
		appIds_ = appIds;
	}

   ////////////////////////////the following are for data level interfaces/////////////////////////
   static final String SQL_LOAD_APPS_DATA_LEVELS_BY_GROUP = "select a.id, a.data_level from dsy.applications a, dsy.group_applications ga where ga.group_id=? and ga.application_id=a.id";
   public static final String SQL_INSERT_GROUP_APP = "insert into dsy.group_applications(group_id, application_id, order) values(?,?,?)";
   public static final String SQL_REMOVE_GROUP_APP = "delete from dsy.group_applications where group_id=? and application_id=?";
   public static final String SQL_UPDATE_GROUP_APP = "update dsy.group_applications set order=? where group_id=? and application_id=?";
   
   /**
    * Selects the id and data_level of every application linked to this group.
    */
   public String getChildDataLevelSQL()
   {
      return SQL_LOAD_APPS_DATA_LEVELS_BY_GROUP;
   }
   
   /**
    * The resolved apps serve as this group's data level providers, so any pending ids are looked
    * up here.
    */
   public DataLevelProvider[] getDataLevelProviders()
   {
   	return getApps();
   }
   
   /**
    * Wraps the SQL failure in a group-specific exception that carries this group.
    */
   public SQLException createAlreadyExistsException(SQLException e){
		return new GroupAlreadyExistsException(this, e);
   }
   public SQLException createDoesNotExistException(SQLException e){
		return new GroupDoesNotExistException(this, e);
   }

	/**
	 * The stored state is read before super.update writes the row, so the changes are measured
	 * against what is in the database. Filters are matched by name: those only in the old set are
	 * deleted, those only in the new set are inserted, and those in both are updated. Apps are
	 * also matched by name: new links are inserted and dropped links removed. Finally the order of
	 * every current app is rewritten to its position, which replaces the provisional order that
	 * associateApps gave each added link.
	 */
	public void update(Connection conn) throws SQLException {
		// compute diff
		Group old = MetaDataFactory.getGroupFactory().getGroupById(conn, getId(), true);
		super.update(conn);
		DataFilter dataFilter;
		
		// DataFilters
		// Remove diff
		List removedDataFilters = Util.diff(old.getProperties(), getProperties(),
															Domain.comparatorByName);
    for(int i=0; i< removedDataFilters.size(); i++) {
      dataFilter = (DataFilter)removedDataFilters.get(i);
			dataFilter.delete(conn);  		
    }
		removedDataFilters = null;
		// Add diff
		List addedDataFilters = Util.diff(getProperties(), old.getProperties(),
														Domain.comparatorByName);
    for(int i=0; i< addedDataFilters.size(); i++) {
			dataFilter = (DataFilter)addedDataFilters.get(i);
			dataFilter.insert(conn);
    }
		addedDataFilters = null;
		// Update intersection
		List updatedDataFilters = Util.intersect(getProperties(), old.getProperties(),
																Domain.comparatorByName);
    for(int i=0; i< updatedDataFilters.size(); i++) {
			dataFilter = (DataFilter)updatedDataFilters.get(i);
			dataFilter.update(conn);
    }
		updatedDataFilters = null;
		
		// Apps
		List addedApps = Util.diff(getApps(), old.getApps(), Domain.comparatorByName);
		List removedApps = Util.diff(old.getApps(), getApps(), Domain.comparatorByName);
		associateApps(conn, addedApps);
		disassociateApps(conn, removedApps);
		updateAppsOrdering(conn, Arrays.asList(getApps()));
  }
  
   /**
    * Inserts one link row per app, with order set to the app's index in the given list. One
    * statement is reused for every row and closed in finally, and an empty list prepares nothing.
    */
   private void associateApps(Connection conn, List applications) throws SQLException {
      Debug.print("Adding Apps to Group: " + getName());
      Debug.print(applications.toString());
      int n = applications.size();
      if(n > 0) {
         PreparedStatement pStmt = null;
         try {
            pStmt = conn.prepareStatement(SQL_INSERT_GROUP_APP);
            for(int i =0; i< n; i++) {
               pStmt.setBytes(1,  byteId_);
               pStmt.setBytes(2, ((App)applications.get(i)).getByteId());
               pStmt.setInt(3, i);
               pStmt.executeUpdate();
            }
         } finally {
            Util.close(pStmt);
         }
      }
   }

	/**
	 * Deletes the link row of each given app for this group, reusing one statement that is closed
	 * in finally.
	 */
	private void disassociateApps(Connection conn, List applications) throws SQLException {
	  Debug.print("Removing Apps of Group: " + getName());
	  Debug.print(applications.toString());
	  int n = applications.size();
	  if(n > 0) {
      PreparedStatement pStmt = null;
      try {
         pStmt = conn.prepareStatement(SQL_REMOVE_GROUP_APP);
         for(int i=0; i<n; i++) {
            pStmt.setBytes(1, byteId_);
            pStmt.setBytes(2, ((App)applications.get(i)).getByteId());
            pStmt.executeUpdate();
         }
		} finally {
         Util.close(pStmt);
		}
      }
	}

   /**
    * Sets each link's order to its index in the given list; for example, apps [X, Y, Z] get orders
    * 0, 1 and 2.
    */
   private void updateAppsOrdering(Connection conn, List applications) throws SQLException {
      Debug.print("Updating Apps of Group: " + getName());
      Debug.print(applications.toString());
      int n = applications.size();
      if(n > 0) {
         PreparedStatement pStmt = null;
         try {
            pStmt = conn.prepareStatement(SQL_UPDATE_GROUP_APP);
            for(int i=0; i<n; i++) {
               pStmt.setInt(1, i);
               pStmt.setBytes(2, byteId_);
               pStmt.setBytes(3, ((App)applications.get(i)).getByteId());
               pStmt.executeUpdate();
            }
         } finally {
            Util.close(pStmt);
         }
      }
   }

   /**
    * Links apps_ in array order once the group row is inserted; the statement binds byteId_, so
    * the id must be set by this point.
    */
   public void insert(Connection conn) throws SQLException {
      super.insert(conn);
      associateApps(conn, Arrays.asList(apps_));
   }

	/**
	 * The first list fetched is cached. Later calls return it without querying, whatever
	 * connection is passed, until setClients replaces it.
	 */
	public List getClients(Connection con) throws SQLException {
		if(clients_ == null) {
			clients_ = MetaDataFactory.getClientFactory().getClientsForGroup(con, this);
		}
		return clients_;
	}

	/**
	 * Opens its own connection and releases it in finally. On an SQLException the error is traced,
	 * clients_ stays null (so the next call tries again), and null is returned.
	 */
	public List getClients() {
		if(clients_ == null) {
			Connection con = null;
			try {
				con = MetaDataFactory.getConnection();
				clients_ = MetaDataFactory.getClientFactory().getClientsForGroup(con, this);
			} catch(SQLException e) {
				DSYUtilities.traceException(CLASSNAME, "getClients", e);
			} finally {
				MetaDataFactory.release(con);
			}			
		}
		return clients_;
	}

	public void setClients(List clients) {
		clients_ = clients;
	}
}
