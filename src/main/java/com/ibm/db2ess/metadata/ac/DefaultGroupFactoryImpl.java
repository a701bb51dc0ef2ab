/*
 * Builds Group objects from the dsy.groups, dsy.group_properties and dsy.group_applications
 * tables. Single lookups set a name or id and call load or loadGroupOnly. getGroups runs three
 * queries sorted by group name and walks them in lockstep, holding one lookahead row for
 * properties and one for application ids. Properties are matched to a group by the hex form of
 * their parent id, and application ids by group name.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.factory.GroupFactory;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DefaultGroupFactoryImpl 
    implements GroupFactory {
    
	public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Default constructor for DefaultGroupFactoryImpl.
     */
    public DefaultGroupFactoryImpl() {
    }

    /**
     * @see com.ibm.db2ess.metadata.factory.GroupFactory#getGroupByName(java.sql.Connection, java.lang.String, boolean)
     */
    public Group getGroupByName(Connection conn, String name, boolean populate) 
        throws SQLException {
        Group group = createGroup();
        group.setName(name);
        if(populate) {
        	if(group.load(conn)) {
        		return group;
        	}
        }
        else {
        	if(group.loadGroupOnly(conn)) {
        		return group;
        	}
        }
        
        
        return null;
    }
    
    /**
     * @see com.ibm.db2ess.metadata.factory.GroupFactory#getGroupById(java.sql.Connection, java.lang.String, boolean)
     */
    public Group getGroupById(Connection conn, String id, boolean populate) 
        throws SQLException {
        Group group = createGroup();
        group.setId(id);
        if(populate) {
        	if(group.load(conn)) {
        		return group;
        	}
        }
        else {
        	if(group.loadGroupOnly(conn)) {
        		return group;
        	}
        }
        
        return null; 
    }

    /**
     * @see com.ibm.db2ess.metadata.factory.GroupFactory#createGroup()
     */
    public Group createGroup() {
        return new Group();
    }

    /**
     * @see com.ibm.db2ess.metadata.factory.GroupFactory#createDataFilter()
     */
    public GroupDataFilter createDataFilter() {
        return new GroupDataFilter();
    }
    
    /**
     * SQL statement for loading all groups
     */
    protected String getLoadGroupsSQL() {

        return "select  g.id, g.name, g.description, "
            + "g.enabled, g.ldap_UID, g.ldap_securityname, g.data_level "
            + " from dsy.groups g order by g.name";
    }

    /**
     * Load data filters for groups
     */    
    protected String getLoadGroupPropsSQL() {
        // Columns 1 to 3 (group id, property name, value) are what DataFilter.construct reads.
        // Unlike the client property query, rows with null values are kept here.
        return "select p.group_id, p.name as propname, value, g.name as groupname "
            + "from dsy.group_properties as p, dsy.groups as g "
            + "where p.group_id=g.id "
            + "order by g.name, p.name";
    }

    /**
     * Load application ids for groups
     */    
    protected String getLoadGroupAppsSQL() {
        // Ordering by ga.order within each group keeps each group's application ids in their
        // stored order.
        return "select g.name as groupname, ga.application_id, ga.order " 
        		+ "from dsy.groups as g, dsy.group_applications ga "
            + "where ga.group_id=g.id "
            + "order by g.name, ga.order";
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.GroupFactory#getGroups(java.sql.Connection)
     */
    public List getGroups(Connection conn) throws SQLException {
    	Statement groupStmt = null;
    	Statement propStmt = null;
    	Statement appStmt = null;
    	ResultSet groupRS = null;
    	ResultSet propRS = null;
    	ResultSet appRS = null;
        
		try{
			groupStmt = conn.createStatement();
			propStmt = conn.createStatement();
			appStmt = conn.createStatement();
			groupRS =
				groupStmt.executeQuery(getLoadGroupsSQL());
			propRS =
				propStmt.executeQuery(getLoadGroupPropsSQL());
			appRS = 
				appStmt.executeQuery(getLoadGroupAppsSQL());
	
			// df, and the pair gname and appId, hold a row already read that belongs to a later
			// group; gname names the group of the pending appId.
			GroupDataFilter df = null;
			String gname = null;
			String appId = null;
			
			ArrayList groups = new ArrayList();
			ArrayList groupApps = new ArrayList();
			ArrayList groupDataFilters = new ArrayList();
			while (groupRS.next()) {
				Group g = createGroup();
				g.construct(groupRS, 0);
		
				// The same list is reused for every group, so it is cleared before this group's
				// rows are gathered.
				groupDataFilters.clear();
				if (df != null
					&& (DSYUtilities.toHex(df.getParentId()).equals(g.getId()))) {
					// add df to the array
					groupDataFilters.add(df);
					df = null;
				}
		
				if (df == null) {
					while (propRS.next()) {
						df = createDataFilter();
						df.construct(propRS, 0);
						// A row for another group ends the scan and stays in df for the next
						// iteration.
						if (!DSYUtilities.toHex(df.getParentId()).equals(g.getId())) {
							break;
						}
						groupDataFilters.add(df);
						df = null;
					}
				}
                g.setProperties(groupDataFilters);
			
				groupApps.clear();
				// gname is always set together with appId, so it is non-null whenever appId is.
				if (appId != null
					&& gname.equals(g.getName())) {
					// add appId to the array
					groupApps.add(appId);
					appId = null;
				}
		
				if (appId == null) {
					while (appRS.next()) {
						gname = appRS.getString(1);
						// Application ids are stored as hex strings of the raw id bytes.
						appId = DSYUtilities.toHex(appRS.getBytes(2));
						if (!gname.equals(g.getName())) {
							break;
						}
						groupApps.add(appId);
						appId = null;
					}
				}
                // A copy is stored because groupApps is cleared and refilled for the next group.
                g.setAppIds(new ArrayList(groupApps));
				
				groups.add(g);
			}
			// Groups come back in name order, as returned by the group query.
			return groups;
		} finally {
		    // All three result sets and statements are closed on both normal and exceptional exit.
		    Util.close(groupRS);
			Util.close(groupStmt);
			Util.close(propRS);
			Util.close(propStmt);
			Util.close(appStmt);
			Util.close(appRS);
		}
    }
    
    /**
     * for debug
     */    
    public static void main(String[] args) {
        Connection con = null;
        List groups = null;
        try {
            con = MetaDataFactory.getConnection();
            groups = MetaDataFactory.getGroupFactory().getGroups(con);
            System.out.println(groups);
            // Debug output lists each group's id and name after the full list is printed.
            for(int i=0; i<groups.size(); i++) {
                Group g = (Group)groups.get(i);
                System.out.println(" ID: "+g.getId()+" name: "+g.getName());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
           MetaDataFactory.release(con);
        }
    }
}
