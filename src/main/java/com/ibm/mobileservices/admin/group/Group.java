/*
 * Maps rows of the DSY.GROUPS table to objects that sit in the administration tree. The static
 * query methods build SQL strings, run them through a Context and SQLExecute, and turn each result
 * row into a Group with trimmed string fields. Each instance holds its row's values plus derived
 * data: the client count, the application count and whether any group property rows exist. The
 * display, column, icon and popup-action methods read that data to decide what the container
 * shows. Writes (insert, single-column update, enable/disable, delete, application links)
 * concatenate SQL from the quote helpers, and many branches switch on
 * DSYDatabase.isLDAPSupported(), which also changes what getName returns.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.ActionDelete;
import com.ibm.mobileservices.admin.common.ActionDisable;
import com.ibm.mobileservices.admin.common.ActionEdit;
import com.ibm.mobileservices.admin.common.ActionEnable;
import com.ibm.mobileservices.admin.common.ActionReset;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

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

/**
 * Extending DB2UDBObject gives each group a parent tree object plus setChanged/notifyObservers,
 * which delete and fakeDelete use to announce a removal with the "DELETE" argument.
 */
public final class Group extends DB2UDBObject
    implements DeleteInterface,
               SloshBucketItemInt
{
    /**
     * Static one-column array returned by getDetailColumns; it is separate from the arrays that
     * getColumns builds on each call.
     */
    private static ContainerColumn detailColumns[] =
    {
        new ContainerColumn(DSYStringPool.get(252), navigator.NavObject.class)
    };

    /**
     * Raw NAME column value; getName returns the LDAP security name instead when LDAP is supported
     * and that name is non-null.
     */
    private String name = "";
    private Database database;
    private String id = "";
    private String enabled = "";
    private String description = "";
    /**
     * Filled from the client-count subquery in getGroups; allIsValid and the popup menus require
     * it to be above zero.
     */
    private int clientCount = 0;
    /**
     * Vector of DataFilter objects loaded by refreshMisc; toCompareString casts every element to
     * DataFilter.
     */
    private Vector properties = new Vector();
    /**
     * True when the group has at least one DSY.GROUP_PROPERTIES row; shown as a yes/no column.
     */
    private boolean hasOverrideValues = false;
    private Vector applications = new Vector();
    /**
     * Kept separately from applications.size(), because getGroups can set it from a COUNT subquery
     * without loading the applications themselves.
     */
    private int applicationCount = 0;
    private String ldap_UID = "0";
    private String ldap_SecurityName = "";

    private static final String CLASSNAME = "Group";

    public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor.";

    public Group()
    {
    }

    public Group(Database aDatabase)
    {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aDatabase });
        }
        setDatabase(aDatabase);
    }

    /**
     * Trims every string argument except aLdap_UID, which is stored as given. With refreshMisc
     * true, two more queries run per group to load properties and applications, so list loading
     * with this flag costs extra round trips per row.
     */
    public Group(Database aDatabase, String aId, String aName, String aDescription, String aEnabled, String aLdap_UID, String aLdap_SecurityName, boolean refreshMisc)
    {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aDatabase, aId, aName, aDescription, aEnabled, aLdap_UID, aLdap_SecurityName, refreshMisc + "" });
        }
        setDatabase(aDatabase);
        if (aId != null) {
            aId = aId.trim();
        }
        if (aName != null) {
            aName = aName.trim();
        }
        if (aDescription != null) {
            aDescription = aDescription.trim();
        }
        if (aEnabled != null) {
            aEnabled = aEnabled.trim();
        }
        if (aLdap_SecurityName != null) {
            aLdap_SecurityName = aLdap_SecurityName.trim();
        }
        setId(aId);
        setName(aName);
        setDescription(aDescription);
        setEnabled(aEnabled);
        setLdap_UID(aLdap_UID);
        setLdap_SecurityName(aLdap_SecurityName);
        if (refreshMisc) {
            refreshMisc();
        }
    }

    /**
     * Returns a group only when exactly one row has the given id, so zero or duplicate matches
     * both yield null. It checks the vector it passed in rather than getGroups' return value, and
     * refreshMisc is true so properties and applications are loaded.
     */
    public static Group getGroup(Database db, String gid)
    {
        Vector groups = new Vector();
        // The id is quoted by getSQLId before it goes into the WHERE text that getGroups splices
        // into the query.
        getGroups(db, groups, null, "DSY.GROUPS.ID=" + getSQLId(gid), true);
        if (groups != null && groups.size() == 1) {
            return (Group)groups.elementAt(0);
        }

        return null;
    }

    /**
     * Appends the matching groups to the caller's vector and returns that same vector on success.
     * On a connection, query or read failure it reports the error and returns a new empty Vector
     * instead; after a read failure the caller's vector may still hold rows added before it.
     * whereClause is inserted verbatim and must not be null, because trim() is called on it.
     */
    public static Vector getGroups(Database db, Vector groups, GroupFolder groupFolder, String whereClause, boolean refreshMisc)
    {
        Context context = new Context(null);
        // If the connection fails, the method returns before freeConnection is reached.
        Connection con = db.getConnection(context);
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
            groups = new Vector();
            return groups;
        }

        // The common table expression counts clients per group id. The left outer join below keeps
        // groups that have no clients, whose ccount is then SQL NULL.
        String sql = "with cinfo(cgid, ccount) as (select DSY.clients.group_id, count(*)";
        sql += " from DSY.clients,DSY.groups";
        sql += " where (DSY.clients.group_id=DSY.groups.id)";
        sql += " group by DSY.clients.group_id)";
        // the previous stmt gets the client count
        sql += " SELECT DSY.GROUPS.ID, DSY.GROUPS.NAME, DSY.GROUPS.DESCRIPTION, " +
                 "DSY.GROUPS.ENABLED, DSY.GROUPS.LDAP_UID, " +
                 "DSY.GROUPS.LDAP_SECURITYNAME, cinfo.ccount";
        // Without refreshMisc, two scalar subqueries return the property and application counts as
        // columns 8 and 9, so no per-group follow-up queries are needed. With refreshMisc, the
        // counts come from the vectors the constructor loaded.
        if (!refreshMisc) {
            sql += ", (select count(*) from DSY.group_properties where DSY.group_properties.group_id=DSY.groups.id)";
            sql += ", (select count(*) from DSY.group_applications where DSY.group_applications.group_id=DSY.groups.id)";
        }
        sql += " FROM DSY.GROUPS left outer join cinfo";
        sql += " on (DSY.groups.id = cinfo.cgid)";
        // A blank clause adds no WHERE, so every group is returned, ordered by name.
        if (whereClause.trim().length() > 0) {
            sql += " where (" + whereClause + ")";
        }
        sql += " ORDER BY DSY.GROUPS.NAME";
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "getGroups", new Object[] {db, groups, groupFolder, whereClause, refreshMisc + ""}, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        // A null result set means SQLExecute failed and the error is held in the context.
        if (rs == null) {
            DSYUtilGUI.handleException(context);
            groups = new Vector();
        }
        else {
            try {
                while (rs.next())
                {
                    String rs1 = rs.getString(1);
                    if (rs1 != null) {
                        rs1 = rs1.trim();
                    }
                    String rs2 = rs.getString(2);
                    if (rs2 != null) {
                        rs2 = rs2.trim();
                    }
                    String rs3 = rs.getString(3);
                    if (rs3 != null) {
                        rs3 = rs3.trim();
                    }
                    String rs4 = rs.getString(4);
                    if (rs4 != null) {
                        rs4 = rs4.trim();
                    }
                    String rs5 = rs.getString(5);
                    if (rs5 != null) {
                        rs5 = rs5.trim();
                    }
                    String rs6 = rs.getString(6);
                    if (rs6 != null) {
                        rs6 = rs6.trim();
                    }
                    Group group = new Group(db, rs1, rs2, rs3, rs4, rs5, rs6, refreshMisc);
                    // getInt returns 0 for SQL NULL, so a group with no clients gets a count of 0
                    // rather than an error.
                    group.setClientCount(rs.getInt(7));
                    if (!refreshMisc) {
                        // Any positive property count marks the group as having override values;
                        // for example, a count of 3 gives true and 0 gives false.
                        if (rs.getInt(8) <= 0) {
                            group.setHasOverrideValues(false);
                        }
                        else {
                            group.setHasOverrideValues(true);
                        }
                        group.setApplicationCount(rs.getInt(9));
                    }
                    else {
                        if (group.getProperties().size() == 0) {
                            group.setHasOverrideValues(false);
                        }
                        else {
                            group.setHasOverrideValues(true);
                        }
                        group.setApplicationCount(group.getApplications().size());
                    }
                    // The folder may be null, for example when getGroup calls this, and then the
                    // group has no tree parent.
                    group.setParentTreeObject(groupFolder);
                    groups.addElement(group);
                }
                rs.close();
            }
            catch (SQLException e) {
                DSYUtilGUI.handleException(e);
                groups = new Vector();
            }
        }
        // The connection is freed only after the whole result set has been read.
        db.freeConnection(con);
        return groups;
    }

    /**
     * Fills the caller's vector with the groups linked to one application, setting only id, name
     * and the two LDAP fields, so the counts stay at 0. It returns null on a connection or query
     * failure but a new empty Vector on a read failure, so callers must handle both. The passed
     * vector must not be null.
     */
    public static Vector getGroupsForApplicationId(Database db, String applId, Vector groups)
    {
        Context context = new Context(null);
        Connection con = db.getConnection(context);
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
            groups = null;
            db.freeConnection(con);
            return groups;
        }
        // The common table expression gathers the group ids linked to the application, and the
        // join keeps only those groups.
        String sql = "with ainfo(gid) as";
        sql += " (select DSY.group_applications.group_id";
        sql += " from DSY.group_applications";
        sql += " where (DSY.group_applications.APPLICATION_ID = " + getSQLId(applId) + ")";
        sql += ")";
        sql += " select DSY.groups.id,DSY.groups.name,dsy.groups.ldap_UID,dsy.groups.ldap_SecurityName";
        sql += " from DSY.groups,ainfo";
        sql += " where (DSY.groups.id = ainfo.gid)";
        sql += " order by DSY.groups.name";

        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "getGroupsForApplicationId", new Object[] {db, applId, groups}, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null) {
            DSYUtilGUI.handleException(context);
            groups = null;
            db.freeConnection(con);
            return groups;
        }

        try {
            while (rs.next())
            {
                Group group = new Group(db);
                String rs1 = rs.getString(1);
                if (rs1 != null) {
                    rs1 = rs1.trim();
                }
                String rs2 = rs.getString(2);
                if (rs2 != null) {
                    rs2 = rs2.trim();
                }
                String rs3 = rs.getString(3);
                if (rs3 != null) {
                    rs3 = rs3.trim();
                }
                String rs4 = rs.getString(4);
                if (rs4 != null) {
                    rs4 = rs4.trim();
                }
                group.setId(rs1);
                group.setName(rs2);
                group.setLdap_UID(rs3);
                group.setLdap_SecurityName(rs4);
                groups.addElement(group);
            }
            rs.close();
        }
        catch (SQLException e) {
            DSYUtilGUI.handleException(e);
            groups = new Vector();
        }
        db.freeConnection(con);
        return groups;
    }

    /**
     * Always returns its own vector, which holds only id, name and the LDAP fields. It is empty on
     * a connection or query failure and keeps any rows read so far if a read fails.
     */
    public static Vector getGroupsIdName(Database db)
    {
        Vector groups = new Vector();
        Context context = new Context(null);
        Connection con = db.getConnection(context);
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
            db.freeConnection(con);
            return groups;
        }
        String sql = "SELECT ID,NAME,LDAP_UID,LDAP_SECURITYNAME FROM DSY.GROUPS ORDER BY NAME";
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "getGroupsIdName", new Object[] {db}, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null) {
            DSYUtilGUI.handleException(context);
            db.freeConnection(con);
            return groups;
        }

        try {
            while (rs.next())
            {
                Group group = new Group(db);
                String rs1 = rs.getString(1);
                if (rs1 != null) {
                    rs1 = rs1.trim();
                }
                String rs2 = rs.getString(2);
                if (rs2 != null) {
                    rs2 = rs2.trim();
                }
                String rs3 = rs.getString(3);
                if (rs3 != null) {
                    rs3 = rs3.trim();
                }
                String rs4 = rs.getString(4);
                if (rs4 != null) {
                    rs4 = rs4.trim();
                }
                group.setId(rs1);
                group.setName(rs2);
                group.setLdap_UID(rs3);
                group.setLdap_SecurityName(rs4);
                groups.addElement(group);
            }
            rs.close();
        }
        catch (SQLException e) {
            DSYUtilGUI.handleException(e);
        }
        db.freeConnection(con);
        return groups;
    }

    /**
     * Re-reads this group by id through getGroup, which also reloads properties and applications,
     * and copies every field except id and database. If the row no longer exists or the read
     * fails, nothing changes and the container is not refreshed.
     */
    public void refreshGroup()
    {
        Group newGroup = getGroup(getDatabase(), getId());
        if (newGroup != null) {
            setName(newGroup.getName());
            setDescription(newGroup.getDescription());
            setClientCount(newGroup.getClientCount());
            setEnabled(newGroup.getEnabled());
            setLdap_UID(newGroup.getLdap_UID());
            setLdap_SecurityName(newGroup.getLdap_SecurityName());
            setProperties(newGroup.getProperties());
            setApplications(newGroup.getApplications());
            setHasOverrideValues(newGroup.getHasOverrideValues());
            setApplicationCount(newGroup.getApplicationCount());
            DSYCenter.getInstance().getContainer().refreshContainer();
        }
    }

    /**
     * Needs a database and a non-empty id; without them the existing vectors are kept. Otherwise
     * both vectors are replaced by freshly queried ones.
     */
    private void refreshMisc()
    {
        if (getDatabase() == null || getId() == null || getId().equals("")) {
            return;
        }
        setProperties(DataFilter.getDataFiltersForGroupId(getDatabase(), new String[] {getId()}));
        setApplications(Application.getApplicationsForGroupId(getDatabase(), getId()));
    }

    /**
     * The new row gets an id from DSYUtilities.generateUnique() and ENABLED 'N', which
     * allIsValid-based menus later treat as disabled. That generated id is not stored in this
     * object's id field. The object is added to its parent's collection only when the insert
     * reports no API error and a parent is set.
     */
    public void insert(Context context, String aName)
    {
        String sql = "INSERT INTO DSY.GROUPS";
        sql += " (ID,NAME,ENABLED)";
        sql += " VALUES(" + DSYUtilities.generateUnique() + "," + getSQLName(aName) + ",'N')";
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(getClass().getName(), "insert", new Object[] { context, aName }, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        if (!context.apiError())
        {
            if (getParentTreeObject() != null) {
                ((DB2UDBObject)getParentTreeObject()).addChildToCollection(this);
            }
        }
    }

    /**
     * Opens its own connection and delegates to the Context overload; it returns null when the
     * connection fails or no row matches.
     */
    public static String lookupId(Database database, String aName)
    {
        String aId = null;

        Context context = new Context(null);
        Connection con = database.getConnection(context);
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
        }
        else {
            aId = lookupId(context, aName);
        }
        database.freeConnection(con);
        return aId;
    }

    /**
     * Matches on NAME, or on LDAP_SECURITYNAME when LDAP is supported, to mirror what getName
     * shows. It returns the trimmed id of the first row read, or null when no row matches or the
     * query fails. With no ORDER BY, which of several same-named rows wins is up to the database.
     */
    public static String lookupId(Context context, String aName)
    {
        String aId = null;
        String sql = "SELECT DSY.GROUPS.ID";
        sql += " FROM DSY.GROUPS WHERE(DSY.GROUPS.";
        if (!DSYDatabase.isLDAPSupported()) {
            sql += "NAME";
        }
        else {
            sql += "LDAP_SECURITYNAME";
        }
        sql += "=" + getSQLName(aName) + ")";
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "lookupId", new Object[] { context, aName }, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null) {
            DSYUtilGUI.handleException(context);
        }
        else {
            try {
                if (rs.next())
                {
                    String rs1 = rs.getString(1);
                    if (rs1 != null) {
                        rs1 = rs1.trim();
                    }
                    aId = rs1;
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

    /**
     * Collects the target tables of every subscription of every application in this group, then
     * checks that they are unique. Returns false when the query or a read fails.
     */
    public boolean targetTablesUnique(Context context)
    {
        Vector targetTables = new Vector();
        // The nested IN subqueries walk from the group to its applications, from those to their
        // subscriptions, and from those to each subscription's target tables. A table that appears
        // twice, such as two applications replicating to the same target, makes uniqueStrings
        // decide the result.
        String sql = "select target_table from dsy.repl_sub_tables where subscription_id in " +
                        "(select subscription_id from dsy.application_subs where application_id " +
                        "in (select application_id from dsy.group_applications where group_id = " +
                        getSQLId() + "))";
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(getClass().getName(), "targetTablesUnique", null, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null) {
            DSYUtilGUI.handleException(context);
            return false;
        }

        try {
            while (rs.next())
            {
                String rs1 = rs.getString(1);
                if (rs1 != null) {
                    rs1 = rs1.trim();
                }
                // Null target table values are added as null, not skipped.
                targetTables.addElement(rs1);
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
     * Each update method quotes its value with the matching getSQL helper and delegates to update.
     * None of them changes the in-memory field.
     */
    public void updateName(Context context, String aValue)
    {
        update(context, "NAME", getSQLName(aValue));
    }

    public void updateDescription(Context context, String aValue)
    {
        update(context, "DESCRIPTION", getSQLDescription(aValue));
    }

    public void updateEnabled(Context context, String aValue)
    {
        update(context, "ENABLED", getSQLEnabled(aValue));
    }

    public void updateLdap_UID(Context context, String aValue)
    {
        update(context, "LDAP_UID", getSQLLdap_UID(aValue));
    }

    public void updateLdap_SecurityName(Context context, String aValue)
    {
        update(context, "LDAP_SECURITYNAME", getSQLLdap_SecurityName(aValue));
    }

    /**
     * aField is pasted into the SQL unquoted, and aValue must already be a SQL literal, such as
     * the output of the quote helpers. The row is chosen by this object's id. Errors are left in
     * the context for the caller to check.
     */
    private void update(Context context, String aField, String aValue)
    {
        String sql = "UPDATE DSY.GROUPS ";
        sql += "SET " + aField + " =";
        sql += " " + aValue;
        sql += DSYUtilities.whereId(getId());
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(getClass().getName(), "update", new Object[] { context, aField, aValue }, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * Deletes every group link of the application and then re-adds one link per entry of
     * newSelected, so the final set equals newSelected. Each entry is turned into a name by string
     * concatenation and resolved with lookupId. If an entry cannot be resolved or linked, the
     * method shows a message and stops, leaving the earlier deletions and inserts in place.
     * Committing is left to whoever owns the context's connection.
     */
    public static void updateGroupsForApplicationId(Context context, String application_id, Vector origSelected, Vector newSelected)
    {
        String sql = "DELETE FROM DSY.GROUP_APPLICATIONS ";
        sql += DSYUtilities.whereId("APPLICATION_ID", application_id, false);
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "updateGroupsForApplicationId", new Object[] { context, application_id }, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        // insert the newly selected group(s)
        for (int i=0; i<newSelected.size(); i++)
        {
            String name = newSelected.elementAt(i) + "";
            String group_id = lookupId(context, name);
            if (group_id == null) {
                DSYUtilGUI.displayDSYMessage(Messages.DSYM023E, new String[] {name}, context);
                return;
            }
            // we need the max order value
            int maxorder = getMaxApplicationOrder(context, group_id) + 1;
            Application.associateGroup(context, application_id, group_id, maxorder);
            if (context.apiError()) {
                DSYUtilGUI.displayDSYMessage(Messages.DSYM030E, new String[] {name}, context);
                return;
            }
        }
    }

    // calculate the max order value for the given group
    public static int getMaxApplicationOrder(Context context, String groupid)
    {
        String sql = "select max(order) from dsy.group_applications where (group_id = " +
                        getSQLId(groupid) + ")";
        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "getMaxApplicationOrder", null, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        int maxorder = 0;
        if (rs == null) {
            return maxorder;
        }

        try {
            while (rs.next())
            {
                String rs1 = rs.getString(1);
                if (rs1 != null) {
                    rs1 = rs1.trim();
                }
                if (rs1 != null && !rs1.equals("")) {
                    // A non-numeric value here would throw NumberFormatException, which this
                    // method does not catch.
                    maxorder = Integer.parseInt(rs1);
                }
            }
            rs.close();
        }
        catch (SQLException e) {
        }
        return maxorder;
    }

    /**
     * Shows a progress window while the group row is deleted in a manual transaction. On success
     * it commits and notifies observers with "DELETE"; on an API error or SQLException it rolls
     * back. The returned context lets callers check apiError and the SQL error.
     */
    public Context delete()
    {
        Context context = new Context(null);
        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(196, new String[] {getName()}));
        Connection con = database.getConnection(context);
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
        }
        else {
            // Called with this group before its row is deleted.
            Device.getReferencedDevices(this);
            try {
                // Autocommit is turned off so the DELETE can be rolled back if SQLExecute reports
                // an error.
                con.setAutoCommit(false);
                String sql = "DELETE FROM DSY.GROUPS";
                sql += DSYUtilities.whereId(getId());
                context.setSQL(sql);
                if (DSYUtilities.tracingSQL()) {
                    DSYUtilities.traceSQL(getClass().getName(), "delete", null, sql);
                }
                SQLExecute execute = new SQLExecute(context);
                execute.run();
                progressIndicator.stop();
                if (context.apiError()) {
                    con.rollback();
                    if (context.getSQLException() != null) {
                        DSYUtilGUI.handleException(context);
                    }
                }
                else {
                    // Observers hear "DELETE" only after the commit succeeds, so tree listeners
                    // never remove a group whose row still exists.
                    con.commit();
                    setChanged();
                    notifyObservers("DELETE");
                }
                // Restores the connection's default before it returns to the pool through
                // freeConnection.
                con.setAutoCommit(true);
            }
            catch (SQLException e) {
                // Rollback and the autocommit reset each have their own try, so a failed rollback
                // still lets autocommit be restored.
                try {
                    con.rollback();
                }
                catch (Exception exc) { }
                try {
                    con.setAutoCommit(true);
                }
                catch (Exception exc) { }
                progressIndicator.stop();
                DSYUtilGUI.handleException(e);
            }
        }
        // stop() also runs here on every path, including those that already called it.
        progressIndicator.stop();
        database.freeConnection(con);
        return context;
    }

    public Context enable()
    {
        return enableDisable(true);
    }

    public Context disable()
    {
        return enableDisable(false);
    }

    /**
     * Runs only for groups that pass allIsValid. Otherwise it traces and returns null, so callers
     * must handle a null context. On success the in-memory flag is set to the same Y/N value
     * written to the table, and the tree object is refreshed.
     */
    private Context enableDisable(boolean enableSw)
    {
        Context context = null;
        if (allIsValid())
        {
            String sql = "UPDATE DSY.GROUPS SET ENABLED='" +
                DSYUtilities.toYN(enableSw) + "'";
            sql += DSYUtilities.whereId(getId());
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(getClass().getName(), "enableDisable", new Object[] {enableSw + ""}, sql);
            }
            context = new Context(retry);
            Connection con = database.getConnection(context);
            if (context.getSQLException() != null) {
                DSYUtilGUI.handleException(context);
            }
            else
            {
                context.setSQL(sql);
                SQLExecute sqlExecute = new SQLExecute(context);
                sqlExecute.run();
                if (!context.apiError())
                {
                    setEnabled(DSYUtilities.toYN(enableSw));
                    super.refresh();
                }
            }
            database.freeConnection(con);
        }
        else if (DSYUtilities.tracingError()) {
            DSYUtilities.traceError(getClass().getName(), "enableDisable", "error group '" + getName() + "' is not valid; ignoring enable/disable request");
        }
        return context;
    }

    /**
     * Loads the clients of this group and calls removeDevices on each non-null one; the group and
     * client rows themselves are not deleted.
     */
    public void removeClientDevices()
    {
        // first retrieve the clients in this group so that
        // we can traverse them to delete the related device rows
        Vector clients = Client.getClients(getDatabase(), this);
        int size = clients.size();
        for (int i = 0; i < size; i++) {
            Client c = (Client) clients.elementAt(i);
            if (c != null) {
                c.removeDevices();
            }
        }
    }

    /**
     * Under LDAP every group counts as valid. Otherwise the id and name need data and there must
     * be at least one client and one application. For example, a group with 3 clients and 0
     * applications is invalid, so it cannot be enabled and is shown as disabled.
     */
    public boolean allIsValid()
    {
        if (DSYDatabase.isLDAPSupported()) {
            return true;
        }
        else if (DSYUtilities.hasData(getId()) &&
            DSYUtilities.hasData(getName()) &&
            getClientCount() > 0 &&
            getApplicationCount() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isEnabled()
    {
        return DSYUtilities.isY(getEnabled());
    }

    public String getSQLId()
    {
        return getSQLId(getId());
    }

    /**
     * Ids go through quoteId; the other helpers below use quote, passing false for name and
     * enabled and true for description and the LDAP fields.
     */
    public static String getSQLId(String s)
    {
        return DSYUtilities.quoteId(s, false);
    }

    public String getSQLName()
    {
        return getSQLName(getName());
    }

    public static String getSQLName(String s)
    {
        return DSYUtilities.quote(s, false);
    }

    public String getSQLDescription()
    {
        return getSQLDescription(getDescription());
    }

    public static String getSQLDescription(String s)
    {
        return DSYUtilities.quote(s, true);
    }

    public String getSQLEnabled()
    {
        return getSQLEnabled(getEnabled());
    }

    public static String getSQLEnabled(String s)
    {
        return DSYUtilities.quote(s, false);
    }

    public String getSQLLdap_UID()
    {
        return getSQLLdap_UID(getLdap_UID());
    }

    /**
     * For null input this returns null, and update's string concatenation then writes the text
     * null, which sets the column to SQL NULL.
     */
    public static String getSQLLdap_UID(String s)
    {
        if (s == null) {
            return null;
        }
        return DSYUtilities.quote(s, true);
    }

    public String getSQLLdap_SecurityName()
    {
        return getSQLLdap_SecurityName(getLdap_SecurityName());
    }

    public static String getSQLLdap_SecurityName(String s)
    {
        return DSYUtilities.quote(s, true);
    }

    /**
     * Only a GroupFolder is accepted as a parent.
     */
    public boolean isParent(DB2UDBObject o)
    {
        return (o != null) && (o instanceof GroupFolder);
    }

    /**
     * Fills the row for the container in the same order as getColumns: six cells (0 to 5) without
     * LDAP and three (0 to 2) with it, so the array must be at least that long. In non-LDAP mode
     * an invalid group has its in-memory enabled flag forced to 'N' here, which is a side effect
     * of displaying it that is never written to the table.
     */
    public void getDisplayData(Object[] data)
    {
        data[0] = this;

        String yesno;

        if (!allIsValid() && !DSYDatabase.isLDAPSupported()) {
            setEnabled(DSYUtilities.toYN(false));
        }
        yesno = DSYUtilities.toYesNo(getEnabled());
        if (!DSYDatabase.isLDAPSupported()) {
            data[1] = DSYUtilities.display(yesno);
            data[2] = DSYUtilities.display(getDescription());
            data[3] = DSYUtilities.display(String.valueOf(getClientCount()));
            data[4] = DSYUtilities.display(String.valueOf(getApplicationCount()));

            yesno = DSYUtilities.toYesNo(getHasOverrideValues());
            data[5] = DSYUtilities.display(yesno);
        }
        else {
            data[1] = DSYUtilities.display(String.valueOf(getApplicationCount()));
            yesno = DSYUtilities.toYesNo(getHasOverrideValues());
            data[2] = DSYUtilities.display(yesno);
        }
    }

    /**
     * Builds six columns without LDAP support and three with it. The three middle columns are
     * added only in non-LDAP mode, matching the cells getDisplayData fills. With a null scope, the
     * first column is replaced by a new one with the same name and type.
     */
    public ContainerColumn[] getColumns(Object scope) {
        Vector v = new Vector();
        v.addElement(new ContainerColumn(DSYStringPool.get(252), navigator.NavObject.class));
        if (!DSYDatabase.isLDAPSupported()) {
            v.addElement(new ContainerColumn(DSYStringPool.get(176), String.class));
        }
        if (!DSYDatabase.isLDAPSupported()) {
            v.addElement(new ContainerColumn(DSYStringPool.get(99), String.class));
        }
        if (!DSYDatabase.isLDAPSupported()) {
            v.addElement(new ContainerColumn(DSYStringPool.get(52), String.class));
        }
        v.addElement(new ContainerColumn(DSYStringPool.get(25), String.class));
        v.addElement(new ContainerColumn(DSYStringPool.get(71), String.class));

        ContainerColumn[] detailColumns = new ContainerColumn[v.size()];
        for (int i = 0; i < v.size(); i++) {
            detailColumns[i] = (ContainerColumn)v.elementAt(i);
        }

        if (scope == null) {
            detailColumns[0] = new ContainerColumn(detailColumns[0].getName(), navigator.NavObject.class);
        }
        return detailColumns;
    }

    /**
     * Edit is always offered. Delete and enable/disable appear only in non-LDAP mode, and
     * enable/disable also needs a valid group, choosing enable when the flag is not 'Y'. Reset is
     * added when the group has clients. A bare NavAction is placed before each later group, and
     * the one before Reset is added only when the group is invalid.
     */
    public NavAction[] getPopupActions()
    {
        Vector v = new Vector();
        v.addElement(new ActionEdit(this));
        if (!DSYDatabase.isLDAPSupported())
        {
            v.addElement(new navigator.NavAction());
            v.addElement(new ActionDelete(this));
        }
        boolean allIsValid = allIsValid();
        if (allIsValid && !DSYDatabase.isLDAPSupported())
        {
            v.addElement(new navigator.NavAction());
            if (!DSYUtilities.isY(getEnabled())) {
                v.addElement(new ActionEnable(this));
            }
            else {
                v.addElement(new ActionDisable(this));
            }
        }
        if (getClientCount() > 0)
        {
            if (!allIsValid) {
                v.addElement(new navigator.NavAction());
            }
            v.addElement(new ActionReset(this, DSYStringPool.get(305)));
        }
        NavAction[] actions = new NavAction[v.size()];
        for (int i = 0; i < v.size(); i++) {
            actions[i] = (NavAction)v.elementAt(i);
        }
        return actions;
    }

    /**
     * Every selected object is cast to Group, so the selection must contain only groups. Enable is
     * offered if any valid group is 'N' and Disable if any valid group is 'Y'; for example, one
     * enabled and one disabled valid group offer both. The loop stops once both are known. Reset
     * depends on this group's client count, not on the selection.
     */
    public NavAction[] getPopupActions(ObjectDataInterface[] selectedObjects)
    {
        boolean showEnable = false;
        boolean showDisable = false;
        for (int i = 0; i < selectedObjects.length; i++)
        {
            Group g = (Group) selectedObjects[i];
            // if the group is valid, it can be enabled or disabled
            if (g.allIsValid()) {
                if (DSYUtilities.isY(g.getEnabled())) {
                    showDisable = true;
                }
                else if (DSYUtilities.isN(g.getEnabled())) {
                    showEnable = true;
                }
            }
            if (showEnable && showDisable) {
                break;
            }
        }
        Vector v = new Vector();
        if (!DSYDatabase.isLDAPSupported()) {
            v.addElement(new ActionDelete(selectedObjects));
        }
        if ((showEnable || showDisable) && !DSYDatabase.isLDAPSupported())
        {
            v.addElement(new navigator.NavAction());
            if (showEnable) {
                v.addElement(new ActionEnable(selectedObjects));
            }
            if (showDisable) {
                v.addElement(new ActionDisable(selectedObjects));
            }
        }
        if (getClientCount() > 0)
        {
            if (!showEnable && !showDisable) {
                v.addElement(new navigator.NavAction());
            }
            v.addElement(new ActionReset(selectedObjects, DSYStringPool.get(305)));
        }
        NavAction[] actions = new NavAction[v.size()];
        for (int i = 0; i < v.size(); i++) {
            actions[i] = (NavAction)v.elementAt(i);
        }
        return actions;
    }

    public String getFullName()
    {
        return toString();
    }

    /**
     * Prefixes the database's full name; for a group named Sales the result is that name plus " -
     * Sales". The database must be set.
     */
    public String getFullObjectName()
    {
        String objName;
        if (getName() == null || getName().equals("")) {
            objName = getDatabase().getFullName();
        }
        else {
            objName = getDatabase().getFullName() + " - " + getName();
        }
        return objName;
    }

    public boolean isLeaf()
    {
        return true;
    }

    public Icon getIcon(int state)
    {
        Icon icon;
        // The disabled-state icon is used only when the flag is not 'Y' and LDAP is not supported;
        // LDAP groups always get the other icon.
        if (!DSYUtilities.isY(getEnabled()) && !DSYDatabase.isLDAPSupported()) {
            icon = DB2UDBObjectUI.loadIcon(394);
        }
        else {
            icon = DB2UDBObjectUI.loadIcon(393);
        }
        return icon;
    }

    public void obtainDetails()
    {
    }

    public ContainerColumn[] getDetailColumns()
    {
        return detailColumns;
    }

    /**
     * A null scope puts the group object itself in cell 0, while any other scope puts its name
     * string there.
     */
    public void getData(Object[] data, Object scope) {
        if (scope == null) {
            this.getDisplayData(data);
        }
        else {
            this.getData(data);
        }
    }

    /**
     * Reuses getDisplayData, including its side effect on the enabled flag, and then replaces cell
     * 0 with the name.
     */
    public void getData(Object[] data)
    {
        getDisplayData(data);
        data[0] = getName();
    }

    public String toString()
    {
        return getName();
    }


    /**
     * Joins the name and each DataFilter's compare string, each followed by ';'. For example, name
     * A with filters f1 and f2 gives "A;f1;f2;". Description, enabled flag and applications are
     * not included.
     */
    public String toCompareString()
    {
        StringBuffer foo = new StringBuffer(256);
        foo.append(getName());
        foo.append(';');
        Vector props = getProperties();
        int size = props.size();
        for (int i=0; i<size; i++) {
            foo.append(((DataFilter) props.elementAt(i)).toCompareString());
            foo.append(';');
        }
        return foo.toString();
    }

    /**
     * A null argument counts as changed; otherwise only the name and property filters are
     * compared, through toCompareString.
     */
    public boolean isChanged(Group gro)
    {
        if (gro == null) {
            return true;
        }
        return !toCompareString().equals(gro.toCompareString());

    }
    /**
     * Under LDAP, setName has no visible effect while a security name is set, because this returns
     * that name instead of the field.
     */
    public String getName()
    {
        if (DSYDatabase.isLDAPSupported() && getLdap_SecurityName() != null) {
            return getLdap_SecurityName();
        }
        return name;
    }

    public void setName(String param)
    {
        name = param;
    }

    /**
     * Sends the same "DELETE" notification as delete() without touching the database.
     */
    public void fakeDelete() {
        setChanged();
        notifyObservers("DELETE");
    }

    /**
     * Only marks the object changed; observers hear nothing until a later notifyObservers call.
     */
    public void fakeAdd() {
        setChanged();
    }

    public Database getDatabase()
    {
        return database;
    }

    public void setDatabase(Database param)
    {
        database = param;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String param)
    {
        id = param;
    }

    public String getEnabled()
    {
        return enabled;
    }

    public void setEnabled(String param)
    {
        enabled = param;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String param)
    {
        description = param;
    }

    public int getClientCount()
    {
        return clientCount;
    }

    public void setClientCount(int param)
    {
        clientCount = param;
    }

    /**
     * Returns the stored Vector itself, so changes made by the caller affect this group and its
     * toCompareString.
     */
    public Vector getProperties()
    {
        return properties;
    }

    public void setProperties(Vector param)
    {
        properties = param;
    }

    public boolean getHasOverrideValues()
    {
        return hasOverrideValues;
    }

    public void setHasOverrideValues(boolean param)
    {
        hasOverrideValues = param;
    }

    public Vector getApplications()
    {
        return applications;
    }

    /**
     * Stores the given reference; refreshGroup uses this to share the vectors of the freshly read
     * group.
     */
    public void setApplications(Vector param)
    {
        applications = param;
    }

    public int getApplicationCount()
    {
        return applicationCount;
    }

    public void setApplicationCount(int param)
    {
        applicationCount = param;
    }

    public String getLdap_UID()
    {
        return ldap_UID;
    }

    public void setLdap_UID(String param)
    {
        ldap_UID = param;
    }

    public String getLdap_SecurityName()
    {
        return ldap_SecurityName;
    }

    public void setLdap_SecurityName(String param)
    {
        ldap_SecurityName = param;
    }
}
