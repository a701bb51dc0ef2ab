/*
 * Models one row of the DSY.SUBSCRIPTIONS table as a navigator tree node. It loads rows with SQL
 * built from an optional join table, where clause and order clause, and writes single columns
 * back. It keeps the links in DSY.APPLICATION_SUBS, DSY.REPL_SUB_TABLES and the adapter column up
 * to date. The subscription type is set in setAdapter from the adapter signature, and
 * refreshObject then builds the matching file, custom, DPROPR or JDBC detail object that the
 * getObjectAs casts depend on. Deletion runs in this order: block, per-type cleanup with yes/no
 * prompts after failures, row delete, cache removal, then unblock.
 */
package com.ibm.mobileservices.admin.subscription;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.exceptions.CannotCleanJoinFilterException;
import com.ibm.db2ess.metadata.exceptions.CannotCleanMirrorException;
import com.ibm.db2ess.metadata.exceptions.CannotCleanSourceException;
import com.ibm.db2ess.metadata.exceptions.CannotReplicateException;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.adapter.rdb.LookupFiltering;
import com.ibm.mobileservices.adapter.rdb.Replicate;
import com.ibm.mobileservices.adapter.rdb.ReplicationTableMgr;
import com.ibm.mobileservices.adapter.rdb.TriggerReplicationEngine;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.common.ActionBlock;
import com.ibm.mobileservices.admin.common.ActionDelete;
import com.ibm.mobileservices.admin.common.ActionEdit;
import com.ibm.mobileservices.admin.common.ActionReset;
import com.ibm.mobileservices.admin.common.ActionUnblock;
import com.ibm.mobileservices.admin.common.DSYDoNotDisplayAgainTextDialog;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFile;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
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
import navigator.NavObject;

/** Subscription contains a name and text description of the content of an
 * adapter and how it should be handled
 * */
public final class Subscription extends DB2UDBObject implements DeleteInterface, SloshBucketItemInt
{
    /**
     * Class name passed to every trace call of this class so trace output can be grouped by
     * source.
     */
    private static final String CLASSNAME = "Subscription";
    /**
     * Single static column reused in two places: getDetailColumns returns this array, and
     * getColumns copies its name when the scope is null.
     */
    private static ContainerColumn[] detailColumns = {
        new ContainerColumn(DSYStringPool.get(252), NavObject.class) };
    /**
     * Initial value of the block field, so a newly built object starts unblocked until a stored
     * value replaces it.
     */
    public final static String DEFAULT_BLOCK = "N";
    /**
     * Initial value of blockUntilReplicate; isBlockUntilReplicate passes it to DSYUtilities.isY,
     * so new objects start with the confirm-dialog path in deleteDPropr and deleteJdbc rather than
     * replication blocking.
     */
    public final static String DEFAULT_BLOCK_UNTIL_REPL = "Y";
    /**
     * Source of connections and adapter lookups; while it is null, refreshObject, refreshMisc and
     * refreshAdapter do nothing.
     */
    private Database database;
    /**
     * Starts empty rather than null, so the length check in refreshObject and refreshMisc skips
     * loading for an object that has no id yet.
     */
    private String id = "";
    private String name = "";
    private String description = "";
    private String adapter_id = "";
    private String timestamp = null;
    /**
     * Applications linked through DSY.APPLICATION_SUBS, filled by refreshMisc; applicationCount is
     * kept separately because list loads without refreshMisc take the count from SQL instead.
     */
    private Vector applications = new Vector();
    private int applicationCount = 0;
    /**
     * Type-specific detail object built by refreshObject; the getObjectAs methods cast it, so it
     * must match the current type value.
     */
    private Object object = null;
    /**
     * Resolved adapter; assigning it through setAdapter also recomputes type, so this field and
     * type always change together.
     */
    private Adapter adapter = null;
    private int encryptionLevel = 0;
    private String block = DEFAULT_BLOCK;
    /**
     * Defaults to all installed device types; getSupportedDeviceTypes parses this string each time
     * it is asked.
     */
    private String device_types = Device.getInstalledDeviceTypes();
    /**
     * Flag only read and written through the accessors at the end of this class.
     */
    private boolean cachedValid = false;
    private String blockUntilReplicate = DEFAULT_BLOCK_UNTIL_REPL;

    /**
     * Values stored in the ENCRYPTION_LEVEL column; getEncryptionLevelAsText shows any value other
     * than 1 or 2 with the same text as level 0.
     */
    public static final int ENCRYPTION_LEVEL_NONE = 0;
    public static final int ENCRYPTION_LEVEL_KEY8 = 1;
    public static final int ENCRYPTION_LEVEL_KEY16 = 2;
    /**
     * Set only by setAdapter; 0 means no adapter is known, in which case every isType method
     * returns false.
     */
    private int type = 0;
    /**
     * The type codes are compared with == in the isType methods, so exactly one type holds at a
     * time; isTypeRDb groups JDBC and DPROPR.
     */
    final static int TYPE_FILE = 1;
    final static int TYPE_JDBC = 2;
    final static int TYPE_DPROPR = 4;
    final static int TYPE_CUSTOM = 8;
    public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

    /**
     * Leaves database null, so the refresh methods have no effect until setDatabase is called.
     */
    public Subscription()
    {
    }

    /**
     * Used for lightweight entries such as those from getSubscriptionsIdName, where only id and
     * name are filled in afterwards.
     */
    public Subscription(Database aDatabase)
    {
        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor("Subscription", new Object[] { aDatabase });
        setDatabase(aDatabase);
    }

    /**
     * Builds a subscription from column values. It always resolves the adapter, and therefore the
     * type, but builds the detail object and loads applications only when refresh is true.
     */
    public Subscription(Database aDatabase, String aId, String aName, String aDescription, String aAdapter_id, String aTimestamp, int aEncryption_level, String aBlock, String aDevice_types, String aBlockUntilReplicate, boolean refresh)
    {
        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor("Subscription", new Object[] { aDatabase, aId, aName, aDescription, aAdapter_id, aTimestamp, String.valueOf(aEncryption_level), aBlock, aDevice_types, aBlockUntilReplicate, String.valueOf(refresh) });
        setDatabase(aDatabase);
        // Each string is trimmed only when non-null, so a null argument stays null in its field
        // instead of taking the field's default.
        if (aId != null)
            aId = aId.trim();
        if (aName != null)
            aName = aName.trim();
        if (aDescription != null)
            aDescription = aDescription.trim();
        if (aAdapter_id != null)
            aAdapter_id = aAdapter_id.trim();
        if (aTimestamp != null)
            aTimestamp = aTimestamp.trim();
        if (aBlock != null)
            aBlock = aBlock.trim();
        if (aDevice_types != null)
            aDevice_types = aDevice_types.trim();
        if (aBlockUntilReplicate != null)
            aBlockUntilReplicate = aBlockUntilReplicate.trim();
        setId(aId);
        setName(aName);
        setDescription(aDescription);
        setAdapter_id(aAdapter_id);
        setTimestamp(aTimestamp);
        setEncryptionLevel(aEncryption_level);
        setBlock(aBlock);
        setDevice_types(aDevice_types);
        setBlockUntilReplicate(aBlockUntilReplicate);
        // Runs even when refresh is false, so list loads still know the type for icons and display
        // text without building detail objects.
        refreshAdapter();
        if (refresh)
        {
            // Must come after refreshAdapter has set the type, since the detail class is chosen
            // from it; refreshObject also calls refreshAdapter itself.
            refreshObject();
            refreshMisc();
        }
    }

    /**
     * Replaces the detail object with a new instance on every call. Only the DPROPR and JDBC
     * objects are refreshed from storage right away. With type 0 the existing object is left as it
     * is.
     */
    public void refreshObject()
    {
        refreshAdapter();
        if (getDatabase() != null && getId() != null && getId().length() > 0)
        {
            if (isTypeFile())
                setObject(new SubscriptionFile(this));
            else if (isTypeCustom())
                setObject(new SubscriptionCustom(this));
            else if (isTypeDPropr())
            {
                setObject(new SubscriptionDPropr(this));
                // The cast reads back the object set just above, so this refresh loads DPROPR
                // details into the new instance.
                getObjectAsDPropr().refresh();
            }
            else if (isTypeJdbc())
            {
                setObject(new SubscriptionJdbc(this));
                getObjectAsJdbc().refresh();
            }
        }
    }

    /**
     * Requires a database and a non-empty id; the result Vector is stored as is by
     * setApplications.
     */
    public void refreshMisc()
    {
        if (getDatabase() != null && getId() != null && getId().length() > 0)
            setApplications(Application.getApplicationsForSubscriptionId(getDatabase(), getId()));
    }

    /**
     * Fetches the adapter only while none is cached, so once an adapter is set, a later change to
     * adapter_id does not reload it through this method. An empty or null adapter_id leaves the
     * adapter null and the type at 0.
     */
    public void refreshAdapter()
    {
        if (getAdapter() == null && getDatabase() != null && getAdapter_id() != null && !getAdapter_id().equals(""))
            setAdapter(Adapter.getAdapter(getDatabase(), getAdapter_id(), false));
    }

    /**
     * Lazily creates the database info object and stores it on the detail object, so repeated
     * calls return the same instance. Returns null for file and custom types or when no detail
     * object has been built yet.
     */
    public RDbInfo getRDbInfo()
    {
        Object obj = getObject();
        if (isTypeRDb() && obj != null)
        {
            if (isTypeDPropr())
            {
                SubscriptionDPropr sd = (SubscriptionDPropr)obj;
                if (sd.getDb2DbInfo() == null)
                    sd.setDb2DbInfo(new DB2DbInfo(this));
                return sd.getDb2DbInfo();
            }
            else if (isTypeJdbc())
            {
                SubscriptionJdbc sj = (SubscriptionJdbc)obj;
                if (sj.getRDbInfo() == null)
                    sj.setRDbInfo(new RDbInfo(this));
                return sj.getRDbInfo();
            }
        }
        return null;
    }

    /**
     * Appends one Subscription per row to the caller's Vector and returns it. On a connection,
     * query or read error it returns a new empty Vector instead, and the caller's Vector keeps any
     * rows added before the failure. The connection is freed on every path.
     */
    public static Vector getSubscriptions(Database db, Vector subscriptions, SubscriptionFolder subscriptionFolder, String additionalTable, String whereClause, boolean refreshMisc, String additionalOrder)
    {
        Context context = new Context(null);
        Connection con = db.getConnection(context);
        if (context.getSQLException() != null)
        {
            DSYUtilGUI.handleException(context);
            subscriptions = new Vector();
            db.freeConnection(con);
            return subscriptions;
        }
        // Nine fixed columns whose order must match the rs.getString indexes below and the
        // constructor's argument order.
        String sql = "select DSY.subscriptions.id, DSY.subscriptions.name, DSY.subscriptions.description" + ", DSY.subscriptions.adapter_id, DSY.subscriptions.timestamp, DSY.subscriptions.encryption_level" + ", DSY.subscriptions.block, DSY.subscriptions.device_types, DSY.subscriptions.BLOCK_UNTIL_REPL ";
        // When details are not refreshed, a count subquery adds a tenth column with the number of
        // linked applications. When they are refreshed, the count comes from the loaded
        // applications instead.
        if (!refreshMisc)
            sql += ", (select count(*) from DSY.application_subs where DSY.application_subs.subscription_id=DSY.subscriptions.id)";
        sql += " from DSY.subscriptions";
        // The extra table is added to the FROM list with a comma, so the where clause must carry
        // the join condition, as getSubscriptionsForApplicationId does.
        if (additionalTable != null && additionalTable.length() > 0)
            sql += "," + additionalTable;
        // whereClause must not be null because trim is called on it directly; an empty or blank
        // string means no WHERE clause at all.
        if (whereClause.trim().length() >0)
        {
            sql += " where (" + whereClause + ')';
        }
        // The caller's order comes first and name breaks ties. For example, the application lookup
        // yields "order by dsy.application_subs.order,DSY.subscriptions.name".
        sql += " order by ";
        if (additionalOrder != null && additionalOrder.length() > 0)
        {
            sql += additionalOrder;
            sql += ',';
        }
        sql += "DSY.subscriptions.name";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "getSubscriptions", new Object[] { db, subscriptions, subscriptionFolder, additionalTable, whereClause, String.valueOf(refreshMisc) }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null)
        {
            DSYUtilGUI.handleException(context);
            subscriptions = new Vector();
        }
        else
        {
            try
            {
                while (rs.next())
                {
                    String rs1 = rs.getString(1);
                    if (rs1 != null)
                        rs1 = rs1.trim();
                    String rs2 = rs.getString(2);
                    if (rs2 != null)
                        rs2 = rs2.trim();
                    String rs3 = rs.getString(3);
                    if (rs3 != null)
                        rs3 = rs3.trim();
                    String rs4 = rs.getString(4);
                    if (rs4 != null)
                        rs4 = rs4.trim();
                    String rs5 = rs.getString(5);
                    if (rs5 != null)
                        rs5 = rs5.trim();
                    String rs6 = rs.getString(6);
                    if (rs6 != null)
                        rs6 = rs6.trim();
                    // A null or blank encryption level becomes "0" so Integer.parseInt below
                    // receives digits; the column is otherwise expected to hold a number.
                    if (rs6 == null || rs6.length() == 0)
                        rs6 = String.valueOf(0);
                    String rs7 = rs.getString(7);
                    if (rs7 != null)
                        rs7 = rs7.trim();
                    String rs8 = rs.getString(8);
                    if (rs8 != null)
                        rs8 = rs8.trim();
                    String rs9 = rs.getString(9);
                    if (rs9 != null) rs9 = rs9.trim();
                    // refreshMisc doubles as the constructor's refresh flag, so detail objects and
                    // applications are loaded only for detailed reads.
                    Subscription subscription = new Subscription(db, rs1, rs2, rs3, rs4, rs5, Integer.parseInt(rs6), rs7, rs8, rs9, refreshMisc);
                    // Column 10 exists only when refreshMisc is false, which matches the condition
                    // that added the count subquery.
                    if (!refreshMisc)
                        subscription.setApplicationCount(rs.getInt(10));
                    else
                        subscription.setApplicationCount(subscription.getApplications().size());
                    ( (DB2UDBObjectUI)subscription).setParentTreeObject(subscriptionFolder);
                    subscriptions.addElement(subscription);
                }
                rs.close();
            }
            catch (SQLException e)
            {
                // Close errors are swallowed so that the original SQLException is the one
                // reported.
                try { rs.close(); } catch (Exception e2) { }
                DSYUtilGUI.handleException(e);
                subscriptions = new Vector();
            }
        }

        db.freeConnection(con);
        return subscriptions;
    }

    /**
     * Restricts the load to subscriptions linked to the application and orders them by the link's
     * ORDER column. It returns the caller's Vector rather than getSubscriptions' return value, so
     * on error the caller sees the rows read so far.
     */
    public static Vector getSubscriptionsForApplicationId(Database database, String aid, Vector selected)
    {
        getSubscriptions(database, selected, null, "DSY.APPLICATION_SUBS", "DSY.subscriptions.id=DSY.application_subs.subscription_id and DSY.APPLICATION_SUBS.APPLICATION_ID=" + DSYUtilities.quoteId(aid, false), false, "dsy.application_subs.order");
        return selected;
    }

    /**
     * Same pattern as the application lookup, but filtering only on the adapter column with no
     * extra table. For example, id A1 gives where (DSY.subscriptions.adapter_id=<quoted A1>) order
     * by DSY.subscriptions.name.
     */
    public static Vector getSubscriptionsForAdapterId(Database database, String aid, Vector selected)
    {
        getSubscriptions(database, selected, null, null, "DSY.subscriptions.adapter_id=" + DSYUtilities.quoteId(aid, false), false, null);
        return selected;
    }

    /**
     * Loads only id and name. The entries have no adapter, so their type stays 0, the isType
     * methods return false and getIcon returns null.
     */
    public static Vector getSubscriptionsIdName(Database db)
    {
        Vector subscriptions = new Vector();
        Context context = new Context(null);
        Connection con = db.getConnection(context);
        if (context.getSQLException() != null)
        {
            DSYUtilGUI.handleException(context);
            db.freeConnection(con);
            return subscriptions;
        }
        String sql = "SELECT DSY.SUBSCRIPTIONS.ID, DSY.SUBSCRIPTIONS.NAME FROM DSY.SUBSCRIPTIONS ORDER BY DSY.SUBSCRIPTIONS.NAME";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "getSubscriptionsIdName", new Object[] { db }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null)
        {
            DSYUtilGUI.handleException(context);
            db.freeConnection(con);
            return subscriptions;
        }

        try
        {
            while (rs.next())
            {
                Subscription subscription = new Subscription(db);

                String rs1 = rs.getString(1);
                if (rs1 != null)
                    rs1 = rs1.trim();
                String rs2 = rs.getString(2);
                if (rs2 != null)
                    rs2 = rs2.trim();
                subscription.setId(rs1);
                subscription.setName(rs2);

                subscriptions.addElement(subscription);
            }
            rs.close();
        }
        catch (SQLException e)
        {
            // On a read error the subscriptions collected so far are still returned.
            DSYUtilGUI.handleException(e);
        }

        db.freeConnection(con);
        return subscriptions;
    }

    /**
     * Reloads this subscription by id with full details and copies every field over only when
     * exactly one row comes back. If the row is gone, this object is left unchanged.
     */
    public void refreshSubscription()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "refreshSubscription", null);

        Vector newSubscriptions = new Vector();
        // Passing true builds the detail object and applications in the temporary copy, which are
        // then moved into this object.
        getSubscriptions(getDatabase(), newSubscriptions, null, null, "DSY.SUBSCRIPTIONS.ID=" + getSQLId(), true, null);
        if (newSubscriptions.size() == 1)
        {
            Subscription newSubscription = (Subscription)newSubscriptions.elementAt(0);
            setName(newSubscription.getName());
            setDescription(newSubscription.getDescription());
            setAdapter_id(newSubscription.getAdapter_id());
            setTimestamp(newSubscription.getTimestamp());
            setEncryptionLevel(newSubscription.getEncryptionLevel());
            setBlock(newSubscription.getBlock());
            setDevice_types(newSubscription.getDevice_types());
            setBlockUntilReplicate(newSubscription.getBlockUntilReplicate());
            setApplications(newSubscription.getApplications());
            // The object is copied before the adapter; setAdapter then recomputes type from the
            // copy's adapter, and a null adapter resets the type to 0.
            setObject(newSubscription.getObject());
            setAdapter(newSubscription.getAdapter());
            setApplicationCount(newSubscription.getApplicationCount());
            // Refreshes the shared container view only when something was copied.
            DSYCenter.getInstance().getContainer().refreshContainer();
        }

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "refreshSubscription", null);
    }

    /**
     * Inserts a row with an id generated inside the SQL text. That id is not stored in this
     * object, so the object's id stays as before. Columns not listed take the table's defaults.
     */
    public void insert(Context context, String aName, String aAdapter_id)
    {
        String sql = "INSERT INTO DSY.SUBSCRIPTIONS (ID,NAME,ADAPTER_ID,TIMESTAMP) " + "VALUES(" + DSYUtilities.generateUnique() + ',' + getSQLName(aName) + ',' + getSQLAdapter_id(aAdapter_id) + ", current timestamp)";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "insert", new Object[] { context, aName, aAdapter_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        // The object is added to its parent's collection only when the insert reported no error
        // and a parent is set.
        if (!context.apiError() && ( (DB2UDBObjectUI)this).getParentTreeObject() != null)
            ( (DB2UDBObject)((DB2UDBObjectUI)this).getParentTreeObject()).addChildToCollection(this);
    }

    /**
     * Returns the id of the first row with that exact name, or null when none exists or on error.
     * With duplicate names, the query has no ORDER BY, so which row comes first is not fixed.
     */
    public static String lookupId(Context context, String aName)
    {
        String aId = null;
        String sql = "SELECT DSY.SUBSCRIPTIONS.ID FROM DSY.SUBSCRIPTIONS WHERE (DSY.SUBSCRIPTIONS.NAME=" + getSQLName(aName) + ")";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "lookupId", new Object[] { context, aName }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        if (rs == null)
            DSYUtilGUI.handleException(context);
        else
        {
            try
            {
                if (rs.next())
                {
                    String rs1 = rs.getString(1);
                    if (rs1 != null)
                        rs1 = rs1.trim();
                    aId = rs1;
                }
                rs.close();
            }
            catch (SQLException e)
            {
                DSYUtilGUI.handleException(e);
                aId = null;
            }
        }

        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "lookupId", "found id: " + aId);
        return aId;
    }

    /**
     * These update methods change only the stored column, not this object's field, so
     * refreshSubscription is needed to see the new value here.
     */
    public void updateName(Context context, String aValue)
    {
        update(context, "NAME", getSQLName(aValue));
    }

    public void updateDescription(Context context, String aValue)
    {
        update(context, "DESCRIPTION", getSQLDescription(aValue));
    }

    /**
     * Passes the SQL keyword without quotes, so the server's current time is stored.
     */
    public void updateTimestamp(Context context)
    {
        update(context, "TIMESTAMP", "CURRENT TIMESTAMP");
    }

    public void updateEncryption_level(Context context, int aValue)
    {
        updateEncryption_level(context, String.valueOf(aValue));
    }

    /**
     * The String overload inserts the value unquoted, so it must already be a numeric literal such
     * as "2".
     */
    public void updateEncryption_level(Context context, String aValue)
    {
        update(context, "ENCRYPTION_LEVEL", getSQLEncryption_level(aValue));
    }

    public void updateBlock(Context context, String aValue)
    {
        update(context, "BLOCK", getSQLBlock(aValue));
    }

    public void updateBlockUntilReplicate(Context context, String aValue)
    {
        update(context, "BLOCK_UNTIL_REPL", getSQLBlockUntilReplicate(aValue));
    }

    public void updateDevice_types(Context context, String aValue)
    {
        update(context, "DEVICE_TYPES", getSQLDevice_types(aValue));
    }

    public void updateAdapter_id(Context context, String aValue)
    {
        update(context, "ADAPTER_ID", getSQLAdapter_id(aValue));
    }

    /**
     * aValue must already be a complete SQL literal, such as one from the getSQL helpers, because
     * it is appended as is; the row is chosen by this object's id.
     */
    private void update(Context context, String aField, String aValue)
    {
        String sql = "UPDATE DSY.SUBSCRIPTIONS SET " + aField + " = " + aValue + DSYUtilities.whereId(getId());
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "update", new Object[] { context, getId(), aField, aValue }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    // update the subscriptions associated with an adapter
    public static void updateSubscriptionsForAdapterId(Context context, String adapter_id, Vector origSelected, Vector newSelected)
    {
        // first go thru the new list and add subscriptions for the adapter
        for (int i = 0; i < newSelected.size(); i++)
        {
            // String.valueOf on a Subscription returns its name through toString, so new entries
            // match original ones by name; origSelected must hold Subscription objects for the
            // cast below.
            String name = String.valueOf(newSelected.elementAt(i));
            boolean exists = false;
            // if the subscription is not in the original list then proceed
            for (int j = 0; j < origSelected.size(); j++)
            {
                Subscription c = (Subscription)origSelected.elementAt(j);
                if (c.getName().equals(name))
                {
                    exists = true;
                    break;
                }
            }

            if (!exists)
            {
                // get the subscription id, used to associate to the adapter
                String subscription_id = lookupId(context, name);

                if (subscription_id == null)
                {
                    // ERROR - unable to lookup subscription id
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM032E, new String[] { name }, context);
                    // Returns at the first failure after showing a message, so associations made
                    // earlier in this call remain in place and the removal pass does not run.
                    return;
                }

                // associate the subscription to the adapter
                associateAdapter(context, subscription_id, adapter_id);

                if (context.apiError())
                {
                    // ERROR - unable to associate subscription to the adapter
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM098E, new String[] { name }, context);
                    return;
                }
            }
        }

        // second, go thru the original list and delete any subscriptions not found in the new list
        for (int i = 0; i < origSelected.size(); i++)
        {
            // Any original subscription whose name is missing from the new list has its adapter
            // column cleared.
            Subscription s = (Subscription)origSelected.elementAt(i);

            boolean exists = false;
            for (int j = 0; j < newSelected.size(); j++)
            {
                String name = String.valueOf(newSelected.elementAt(j));
                if (s.getName().equals(name))
                {
                    exists = true;
                    break;
                }
            }

            if (!exists)
            {
                // disassociate the adapter from the subscription
                disassociateAdapter(context, s.getId());

                if (context.apiError())
                {
                    // ERROR - unable to disassociate subscription from adapter
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM099E, new String[] { s.getName() }, context);
                    // Stops at the first failed disassociation; later entries keep their adapter.
                    return;
                }
            }
        }
    }

    /**
     * Overwrites the adapter column, so a subscription moved here stops belonging to any other
     * adapter.
     */
    public static void associateAdapter(Context context, String subscription_id, String adapter_id)
    {
        String sql = "UPDATE DSY.SUBSCRIPTIONS SET ADAPTER_ID = " + getSQLAdapter_id(adapter_id) + " " + DSYUtilities.whereId(subscription_id);
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "associateAdapter", new Object[] { context, subscription_id, adapter_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    public static void disassociateAdapter(Context context, String subscription_id)
    {
        // Writes whatever quoteId produces for null with the same flag used by associateAdapter.
        String sql = "UPDATE DSY.SUBSCRIPTIONS SET ADAPTER_ID = " + getSQLAdapter_id(null) + " " + DSYUtilities.whereId(subscription_id);
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "disassociateAdapter", new Object[] { context, subscription_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    // update the subscriptions associated with an application
    public static void updateSubscriptionsForApplicationId(Context context, String application_id, Vector origSelected, Vector newSelected) throws Exception
    {
        // Vector.toString joins element strings in order, so lists with the same names in the same
        // order are treated as unchanged. For example, [s1, s2] against [s2, s1] differs and
        // proceeds, and the third pass rewrites the order.
        if (origSelected.toString().equals(newSelected.toString()))
        { // no changes
            return;
        }
        // first go thru the original list and delete any subscriptions not found in the new list
        for (int i = 0; i < origSelected.size(); i++)
        {
            // Each name is looked up again by id; names with no matching row are skipped silently.
            String name = "" +  origSelected.elementAt(i);

            // get the subscription id, used to disassociate from the application
            String sub_id = lookupId(context, name);

            if (sub_id != null)
            {
                // if the subscription is not in the new list then delete it
                if(!DSYUtilities.contains(newSelected, name)){

                    // Errors from removing a link are not checked here, unlike the association
                    // pass below.
                    disassociateApplication(context, sub_id, application_id);
                }
            }

        }

        // second go thru the new list and add subscriptions for the application
        for (int i = 0; i < newSelected.size(); i++)
        {
            String name = "" +  newSelected.elementAt(i);

            // get the subscription id, used to associate to the application
            String sub_id = lookupId(context, name);
            // Only names new to the list are inserted, using their 1-based position as the order;
            // for example, the third entry gets ORDER 3.
            if(sub_id != null && !DSYUtilities.contains(origSelected, name)){
                // associate the subscription to the application
                associateApplication(context, sub_id, application_id, i+1);

                if (context.apiError())
                {
                    // The stored exception ends the method, so the reordering pass does not run
                    // for this call.
                    throw(context.getException());
                }
            }

        }

        // third go thru the final list again and update application_subs order by
         for (int i = 0; i < newSelected.size(); i++)
        {
            // Rewrites ORDER for every entry in the final list, so entries that were already
            // linked move to their new positions too.
            String name = "" +  newSelected.elementAt(i);
            // get the subscription id
            String sub_id = lookupId(context, name);
            //update this new application subs order by
            updateApplication_SubsOrder(context, application_id, sub_id, i+1);
        }
    }

    /**
     * Does nothing when either id is null. The ORDER<> condition leaves a link already at the
     * requested position untouched; for example, order 2 changes no row whose ORDER is already 2.
     */
    public static void updateApplication_SubsOrder(Context context, String application_id, String sub_id, int order){
        if(application_id != null && sub_id != null){
             String sql = "UPDATE DSY.APPLICATION_SUBS set ORDER=" + order + " where(" +
                    "APPLICATION_ID=" + Application.getSQLId(application_id) + " and SUBSCRIPTION_ID=" + getSQLId(sub_id) +
                    " AND ORDER<>"+order+")";

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "updateApplication_SubsOrder", new Object[] { context, application_id, sub_id, order+"" }, sql);
            context.setSQL(sql);
            SQLExecute sqlExecute = new SQLExecute(context);
            sqlExecute.run();
        }
    }

    /**
     * Inserts the link with its position; a link that already exists is left to whatever the
     * table's constraints do with the insert.
     */
    public static void associateApplication(Context context, String subscription_id, String application_id, int order)
    {
        String sql = "INSERT INTO DSY.APPLICATION_SUBS " +
                          "(APPLICATION_ID, SUBSCRIPTION_ID, ORDER) " +
                          "VALUES(" + DSYUtilities.quoteId(application_id, false) + ',' +
                                    DSYUtilities.quoteId(subscription_id, false) +
                                    ","+order+")";

        if (DSYUtilities.tracingSQL()){
            DSYUtilities.traceSQL(CLASSNAME, "associateApplication", new Object[] { context, subscription_id, application_id }, sql);
        }
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    public static void disassociateApplication(Context context, String subscription_id, String application_id)
    {
        String sql = "DELETE FROM DSY.APPLICATION_SUBS WHERE (APPLICATION_ID=" + DSYUtilities.quoteId(application_id, false) + " AND SUBSCRIPTION_ID=" + DSYUtilities.quoteId(subscription_id, false) + ')';
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "disassociateApplication", new Object[] { context, subscription_id, application_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * Inserts one replicated table link. The 17 values line up with the column list: WHERE_CLAUSE2
     * takes the master-to-mirror clause, TABLESPACE takes the mirror tablespace, and
     * SOURCE_TABLESPACE comes last.
     */
    public static void associateReplSubTable(Context context, String subscription_id, SubscriptionRDbSubTable rst, int order)
    {
        String sql = "INSERT INTO DSY.REPL_SUB_TABLES (SUBSCRIPTION_ID,SOURCE_SCHEMA,SOURCE_TABLE,TARGET_SCHEMA,TARGET_TABLE,DELETEAUTH,INSERTAUTH,SELECTAUTH,UPDATEAUTH,WHERE_CLAUSE" +
                          ",ID,WHERE_CLAUSE2,ORDER,ENCRYPT,TABLESPACE,JOINFILTER,SOURCE_TABLESPACE) " +
                          "VALUES(" + DSYUtilities.quoteId(subscription_id, false) + ',' + rst.getSQLSource_schema() + ',' +
                           rst.getSQLSource_table() + ',' + rst.getSQLTarget_schema() + ',' + rst.getSQLTarget_table() +
                           ',' + rst.getSQLDeleteauth() + ',' + rst.getSQLInsertauth() + ',' + rst.getSQLSelectauth() + ',' +
                           rst.getSQLUpdateauth() + ',' + rst.getSQLWhere_clause();
        // Reuses the table's id when it has one, so a re-added table keeps its identity; otherwise
        // a new id is generated in the SQL.
        if (rst.getId() == null)
            sql += "," + DSYUtilities.generateUnique();
        else
            sql += "," + rst.getSQLId();
        sql +=  "," + rst.getSQLWhere_clause_MasterToMirror() +
                "," + order + "," + rst.getSQLEncrypt() + "," + rst.getSQLMirrorTablespace() + "," + rst.getSQLJoinfilter() +
                "," + rst.getSQLSourceTablespace() + ')';
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "associateReplSubTable", new Object[] { context, subscription_id, rst }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * Removes every replicated table link of a subscription. A null id does nothing.
     */
    public static void disassociateAllReplSubTables(Context context, String subscription_id)
    {
        if (subscription_id == null)
            return ;
        // Column and index rows are found through a subquery on DSY.REPL_SUB_TABLES, so they must
        // be deleted before those parent rows; deleting the parents first would leave the
        // subqueries matching nothing.
        disassociateAllRDB_SUB_COLUMNS(context, subscription_id);
        disassociateAllRDB_SUB_INDEXES(context, subscription_id);
        String sql = "DELETE FROM DSY.REPL_SUB_TABLES " + DSYUtilities.whereId("SUBSCRIPTION_ID", subscription_id, false);
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "disassociateAllReplSubTables", new Object[] { context, subscription_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    private static void disassociateAllRDB_SUB_COLUMNS(Context context, String subscription_id)
    {
        if (subscription_id == null)
            return ;
        String sql = "DELETE FROM DSY.RDB_SUB_COLUMNS WHERE REPL_SUB_TABLE_ID IN " +
                          "(SELECT ID FROM DSY.REPL_SUB_TABLES WHERE SUBSCRIPTION_ID=" + getSQLId(subscription_id) + ")";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "disassociateAllRDB_SUB_COLUMNS", new Object[] { context, subscription_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    private static void disassociateAllRDB_SUB_INDEXES(Context context, String subscription_id)
    {
        if (subscription_id == null)
            return ;
        String sql = "DELETE FROM DSY.RDB_SUB_INDEXES WHERE REPL_SUB_TABLE_ID IN " +
                          "(SELECT ID FROM DSY.REPL_SUB_TABLES WHERE SUBSCRIPTION_ID=" + getSQLId(subscription_id) + ")";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(CLASSNAME, "disassociateAllRDB_SUB_INDEXES", new Object[] { context, subscription_id }, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    public boolean block()
    { return block(getId()); }

    /**
     * The step numbers in these traces mark where block and unblock fall in the delete sequence.
     */
    public static boolean block(String aId)
    {
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "block", "Step #1: block subscription (" + aId + ")");
        return blockUnblock(aId, true);
    }

    public boolean unblock()
    { return unblock(getId()); }

    public static boolean unblock(String aId)
    {
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "unblock", "Step #7: unblock subscription (" + aId + ")");
        return blockUnblock(aId, false);
    }

    /**
     * A null id counts as success without any call. Blocking succeeds only if every live server
     * then reports the subscription as quiesced; unblocking succeeds unless an exception is
     * thrown.
     */
    private static boolean blockUnblock(String aId, boolean block)
    {
        if (aId == null)
            return true;
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "blockUnblock", new Object[] { aId, "" + block });
        boolean successful = true;

        try
        {
            BlockMechanism b = BlockMechanism.getSingleInstance(false);
            if (block)
            {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "blockUnblock", "calling BlockMechanism.blockSubscriptionDB(" + aId + ")");
                b.blockSubscriptionDB(aId);
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "blockUnblock", "return BlockMechanism.blockSubscriptionDB(" + aId + ")");
                successful = isSubscriptionThreadQuiesced(aId);
            }
            else
            {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "blockUnblock", "calling BlockMechanism.unblockSubscriptionDB(" + aId + ")");
                b.unblockSubscriptionDB(aId);
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "blockUnblock", "return BlockMechanism.unblockSubscriptionDB(" + aId + ")");
            }
        }
        catch (SubscriptionDoesNotExistException exc)
        { if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "blockUnblock", "subscription does not exist"); }
        catch (Exception exc)
        { if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "blockUnblock", exc);
             successful = false; }

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "blockUnblock", new Object[] { "" + successful });
        return successful;
    }

    /**
     * Asks every live server through DSYDatabase; a null id returns true without asking.
     */
    private static boolean isSubscriptionThreadQuiesced(String aId)
    {
        if (aId == null)
            return true;
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "isSubscriptionThreadQuiesced", new Object[] { aId });
        // The singleton's result is not used; only the static call below decides the outcome.
        DSYDatabase.getSingleInstance();
        boolean successful = DSYDatabase.executeOnAllAliveServers("isSubscriptionThreadQuiesced", new Object[] { aId });
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "isSubscriptionThreadQuiesced", new Object[] { "" + successful });
        return successful;
    }

    /**
     * Reloads this subscription, blocks it, runs the type-specific delete, then unblocks. Errors
     * are reported through the returned Context and message dialogs rather than a boolean result.
     */
    public Context delete()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "delete", null);

        refreshSubscription();
        refreshObject();

        Context context = new Context(null);
        // DPROPR subscriptions are left alone when DB2 version 8 is installed; getPopupActions
        // hides Edit and Delete in the same case.
        if (isTypeDPropr() && DSYIdfltProperties.getSingleInstance().isInstalledDB2Version8())
        {
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(CLASSNAME, "delete", new String[] { "Delete ignored for UDB v8 DPROPR subscription '" + getName() + "'" });
            return context;
        }

        // The connection is only checked for errors and freed; none of the calls below receive it.
        Connection con = database.getConnection(context);
        if (context.getSQLException() != null)
        {
            DSYUtilGUI.handleException(context);
            database.freeConnection(con);
            return context;
        }

        boolean successful = false;
        boolean blocked = block();
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "delete", "blocked=" + blocked);
        if (!blocked)
            DSYUtilGUI.displayDSYMessage(Messages.DSYM157E, new String[] { getName() }, context);
        else
        {
            // Rebuilds the detail object after blocking, so the type-specific delete works on
            // freshly loaded state.
            refreshObject();
            if (isTypeDPropr())
                successful = deleteDPropr(context);
            else if (isTypeJdbc())
                successful = deleteJdbc(context);
            else
                successful = deleteSubscriptionInstance(context);
        }
        // Runs whether or not blocking or deleting succeeded, so a failed delete does not leave
        // the subscription blocked.
        unblock();
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "delete", new Object[] { "" + successful });
        database.freeConnection(con);
        return context;
    }

    // returns the Replicate instance, or null if blocking failed and the user chose not to delete anyway
    private Replicate blockReplication(String mirrorName)
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "blockReplication Step #2: block mirror replication", new Object[] { mirrorName });
        // The instance is created before the request, so even a failed request has an object to
        // unblock or to return when the user proceeds anyway.
        Replicate replicateInstance = new Replicate();
        try
        {
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "blockReplication", "calling Replicate.requestReplication(" + mirrorName + ")");
            replicateInstance.requestReplication(mirrorName);
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "blockReplication", "return Replicate.requestReplication(" + mirrorName + ")");
        }
        catch (Exception exc)
        {   // block did not occur so show an error message
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "blockReplication", exc);
            DSYUtilGUI.displayDSYMessage(Messages.DSYM171E, new String[] { mirrorName, exc.toString() });
            boolean deleteAnyways = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(416),
                DSYStringPool.get(415, new String[] { getName(), mirrorName, exc.toString(), getName() }));
            // Declining undoes the partial block and returns null, which deleteDPropr treats as
            // cancel; accepting returns the instance so it is unblocked at the end.
            if (!deleteAnyways) {
                unblockReplication(replicateInstance);
                replicateInstance = null;
            }
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "blockReplication", new Object[] { replicateInstance });
        return replicateInstance;
    }

    /**
     * Returns true on success. On failure it shows the error and returns the user's answer, so
     * true also means "continue anyway".
     */
    private boolean lookupFilteringDropSubscription(Vector tables)
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "lookupFilteringDropSubscription Step #3a: lookupFiltering drop tables", new Object[] { this, tables });
        boolean successful = false;
        try
        {
            LookupFiltering.dropSubscription(this, tables);
            successful = true;
        }
        catch (Exception exc)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "lookupFilteringDropSubscription failed", exc);
            DSYUtilGUI.displayDSYMessage(Messages.DSYM173E, new String[] { getName(), exc.toString() });
            successful = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(242), exc.toString(), getName() }));
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "lookupFilteringDropSubscription", new Object[] { "" + successful });
        return successful;
    }

    /**
     * Same pattern as the lookup filtering step but for the replication table manager; each step
     * passes its own pool string naming the failed component.
     */
    private boolean replicationTableMgrDropTables(Vector tables)
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "replicationTableMgrDropTables Step #3b: replication table manager drop tables", new Object[] { this, tables });
        boolean successful = false;
        try
        {
            ReplicationTableMgr.dropTables(this, tables);
            successful = true;
        }
        catch (Exception exc)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "replicationTableMgrDropTables failed", exc);
            DSYUtilGUI.displayDSYMessage(Messages.DSYM173E, new String[] { getName(), exc.toString() });
            successful = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(302), exc.toString(), getName() }));
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "replicationTableMgrDropTables", new Object[] { "" + successful });
        return successful;
    }

    /**
     * Same continue-anyway pattern for the trigger replication engine; this step is not called by
     * either delete path in this class.
     */
    private boolean triggerReplicationEngineDropSubscription(Vector tables)
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "triggerReplicationEngineDropSubscription Step #3c: trigger replication engine drop tables", new Object[] { this, tables });
        boolean successful = false;
        try
        {
            TriggerReplicationEngine.dropSubscription(this, tables);
            successful = true;
        }
        catch (Exception exc)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "triggerReplicationEngineDropSubscription failed", exc);
            DSYUtilGUI.displayDSYMessage(Messages.DSYM173E, new String[] { getName(), exc.toString() });
            successful = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(413), exc.toString(), getName() }));
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "triggerReplicationEngineDropSubscription", new Object[] { "" + successful });
        return successful;
    }

    /**
     * Deletes a DPROPR subscription in this order: optional confirmation or replication block,
     * drop replication subscription, collect tables, lookup filtering drop, table manager drop,
     * then row delete. Each refusal returns false after unblocking replication.
     */
    private boolean deleteDPropr(Context context)
    {
        getObjectAsDPropr().refresh();
        String mirrorName = getObjectAsDPropr().getMirrorAs().getDatabase();
        Replicate replicateInstance = null;

        if (isBlockUntilReplicate())
        {
            DSYDoNotDisplayAgainTextDialog d = new DSYDoNotDisplayAgainTextDialog("MDAC_TEMPORARY",
                "PENDING_SYNC_DELETE_MSG", DSYDoNotDisplayAgainTextDialog.YESNO_BUTTONTYPE,
                DSYStringPool.get(433),
                DSYStringPool.get(286, new String[] { getName(), mirrorName }) );
            // Either pressing No or a remembered "no" from the do-not-display-again choice
            // cancels. In the confirm branch replicateInstance stays null, so the later
            // unblockReplication calls do nothing.
            if (d.isNoClicked() || d.doNotDisplayAgainNo())
                return false;
        }
        else if ((replicateInstance = blockReplication(mirrorName)) == null)
            return false;

        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "Step #3: deleteDPropr", null);
        try
        {
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "deleteDPropr", "calling DPROPR.dropReplicationSubscription()");
            getObjectAsDPropr().dropReplicationSubscription();
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "deleteDPropr", "return DPROPR.dropReplicationSubscription()");
        }
        catch (Exception exc)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "delete Step #3: DPROPR.dropReplicationSubscription failed", exc);
            if (!DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(435), exc.toString(), getName() }) ) )
            {
                unblockReplication(replicateInstance);
                return false;
            }
        }

        // tables starts as an empty Vector, so if reading the info fails and the user continues,
        // the empty-tables prompt below still asks a second time.
        DB2DbInfo dbinfo;
        Vector tables = new Vector();
        try
        {
            dbinfo = new DB2DbInfo(this);
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "deleteDPropr", "DB2DbInfo=" + dbinfo);
            tables = dbinfo.getTablesAsDB2DbInfo();
        }
        catch (Exception exc)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "deleteDPropr DB2DbInfo failed", exc);
            if (!DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(435), exc.toString(), getName() }) ) )
            {
                unblockReplication(replicateInstance);
                return false;
            }
        }
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "deleteDPropr", "tables=" + DSYUtilities.toString(tables));

        // no tables found: ask whether the delete should go on anyway
        if (tables == null || tables.size() == 0)
        {
            if (!DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(435),
                    DSYStringPool.get(436), getName() }) ) )
            {
                unblockReplication(replicateInstance);
                return false;
            }
        }

        // The drop steps run in this fixed order and stop at the first refusal; the subscription
        // row is removed only after both succeed or are waived.
        if (!lookupFilteringDropSubscription(tables))
        {
            unblockReplication(replicateInstance);
            return false;
        }

        if (!replicationTableMgrDropTables(tables))
        {
            unblockReplication(replicateInstance);
            return false;
        }

        if (!deleteSubscriptionInstance(context))
        {
            unblockReplication(replicateInstance);
            return false;
        }

        // last step, unblock replication
        unblockReplication(replicateInstance);
        return true;
    }

    /**
     * Deletes a JDBC subscription through the metadata layer rather than
     * deleteSubscriptionInstance. It notifies observers, updates the folder and clears the cache
     * itself when the drop is committed.
     */
    private boolean deleteJdbc(Context context)
    {
        getObjectAsJdbc().refresh();

        // Put-type JDBC subscriptions skip the confirmation and metadata drop and only have their
        // stored rows removed.
        if (getObjectAsJdbc().isPut())
            return deleteSubscriptionInstance(context);

        if (isBlockUntilReplicate())
        {
            DSYDoNotDisplayAgainTextDialog d = new DSYDoNotDisplayAgainTextDialog("MDAC_TEMPORARY",
                "PENDING_SYNC_DELETE_MSG", DSYDoNotDisplayAgainTextDialog.YESNO_BUTTONTYPE,
                DSYStringPool.get(433),
                DSYStringPool.get(286, new String[] { getName(), getObjectAsJdbc().getMirror().getDatabase() }) );
            if (d.isNoClicked() || d.doNotDisplayAgainNo())
                return false;
        }

        Connection con = null;
        boolean deleted = false;

        try
        {
            boolean deleteAnyways = false;
            con = MetaDataFactory.getConnection();
            // Loads the metadata object by this subscription's id; a missing object or failed cast
            // falls through to the outer catch, which returns false.
            JdbcSub jdbc = (JdbcSub)MetaDataFactory.getSubFactory().getSubById(con, getId(), true);

            try
            {
                // The first drop passes true; the continue-anyway path below retries with false,
                // and nothing is marked deleted until commit succeeds.
                jdbc.drop(con, null, true);
                con.commit();
                deleted = true;
            }
            catch (CannotReplicateException exc)
            {
                try { con.rollback(); } catch (Exception exc2) { }
                DSYUtilities.traceException(CLASSNAME, "deleteJdbc", exc);
                // Unlike the other catches, this message names the mirror database, matching the
                // replication wording used in blockReplication.
                deleteAnyways = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(416),
                    DSYStringPool.get(415, new String[] { getName(), ( (DataSource) ( (RDbSub)jdbc).getMirror()).getDatabase(), exc.toString(), getName() }) );
            }
            catch (CannotCleanSourceException exc)
            {
                try { con.rollback(); } catch (Exception exc2) { }
                DSYUtilities.traceException(CLASSNAME, "deleteJdbc", exc);
                deleteAnyways = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                    DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(413), exc.toString(), getName() }) );
            }
            catch (CannotCleanMirrorException exc)
            {
                try { con.rollback(); } catch (Exception exc2) { }
                DSYUtilities.traceException(CLASSNAME, "deleteJdbc", exc);
                deleteAnyways = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                    DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(302), exc.toString(), getName() }) );
            }
            catch (CannotCleanJoinFilterException exc)
            {
                try { con.rollback(); } catch (Exception exc2) { }
                DSYUtilities.traceException(CLASSNAME, "deleteJdbc", exc);
                deleteAnyways = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96),
                    DSYStringPool.get(95, new String[] { getName(), DSYStringPool.get(242), exc.toString(), getName() }) );
            }
            catch (Exception exc)
            {
                try { con.rollback(); } catch (Exception exc2) { }
                DSYUtilities.traceException(CLASSNAME, "deleteJdbc", exc);
                deleteAnyways = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(96), 
                    DSYStringPool.get(95, new String[] { getName(), "", exc.toString(), getName() }) );
            }

            // The retry passes false. If it still throws, the object is deleted through its Domain
            // interface, and the commit after either branch makes deleted true.
            if (deleteAnyways)
            {
                try
                {
                    jdbc.drop(con, null, false);
                }
                catch (Exception exc)
                {
                    ((Domain)jdbc).delete(con);
                }
                con.commit();
                deleted = true;
            }
        }
        catch (Exception exc)
        {
            // The rollback is wrapped so that its own failure, including a connection that was
            // never obtained, does not hide the original exception.
            try { con.rollback(); } catch (Exception exc2) { }
            DSYUtilities.traceException(CLASSNAME, "deleteJdbc", exc);
            DSYUtilGUI.handleException(exc);
            return false;
        }
        finally
        {
            // Runs on every path, including the early return from the outer catch.
            MetaDataFactory.release(con);
        }

        if (deleted)
        {
            setChanged();
            notifyObservers("DELETE");

            // Reached only for JDBC here, so the type check always holds and removal depends only
            // on the parent being a SubscriptionFolder.
            if (isTypeRDb() && ((DB2UDBObjectUI)this).getParentTreeObject() != null
                && ((DB2UDBObjectUI)this).getParentTreeObject() instanceof SubscriptionFolder)
                ( (SubscriptionFolder) ( (DB2UDBObjectUI)this).getParentTreeObject()).removeSubscription(this);
            removeFromCache();
        }
        // The cache entry is removed and true is returned only when the subscription was deleted.
        return deleted;
    }

    /**
     * Removes the subscription row. RDb types have their replicated table links removed first.
     * Success means exactly one row was deleted; a count of zero, which includes a row already
     * gone, counts as failure.
     */
    private boolean deleteSubscriptionInstance(Context context)
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "deleteSubscriptionInstance Step #3d: delete subscription", null);

        // Runs before the row delete, and its errors are not checked here, so the row delete is
        // attempted either way.
        if (isTypeRDb())
            disassociateAllReplSubTables(context, getId());

        // The return value is not used here.
        Device.getReferencedDevices(this);

        DSYDatabaseObject mdobj = null;
        boolean successful = false;

        try
        {
            mdobj = DSYDatabase.getSingleInstance().executeUpdate("DELETE FROM DSY.SUBSCRIPTIONS" + DSYUtilities.whereId(getId()));
            if (mdobj.getUpdateCount() == 1)
                // delete successful
                successful = true;
            else
            {   // unable to delete
                successful = false;
                if (DSYUtilities.tracingError())
                    DSYUtilities.traceError(CLASSNAME, "deleteSubscriptionInstance", "no DSY.SUBSCRIPTIONS row deleted (count=" + mdobj.getUpdateCount() + ')');
            }
        }
        catch (Exception exc)
        {
            successful = false;
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "deleteSubscriptionInstance", exc);
            DSYUtilGUI.displayDSYMessage(Messages.DSYM173E, new String[] { getName(), exc.toString() });
        }
        // Called on every path; mdobj is null here when executeUpdate threw.
        DSYDatabase.getSingleInstance().close(mdobj);

        // Observers, folder and cache are updated only after a confirmed single-row delete.
        if (successful)
        {
            setChanged();
            notifyObservers("DELETE");
            if (isTypeRDb() && ((DB2UDBObjectUI)this).getParentTreeObject() != null
                && ((DB2UDBObjectUI)this).getParentTreeObject() instanceof SubscriptionFolder)
                ( (SubscriptionFolder) ( (DB2UDBObjectUI)this).getParentTreeObject()).removeSubscription(this);
            removeFromCache();
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "deleteSubscriptionInstance", new Object[] { "" + successful });
        return successful;
    }

    private void removeFromCache()
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "removeFromCache Step #4: remove subscription from cache", null);
        // remove from the subscription cache
        DSYDatabase.getSingleInstance().removeSubscriptionFromCache(this);

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "removeFromCache", null);
    }

    /**
     * A null instance is a no-op, which lets every exit path of deleteDPropr call this whether or
     * not replication was actually blocked.
     */
    private void unblockReplication(Replicate replicateInstance)
    {
        if (replicateInstance == null)
            return ;
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME, "unblockReplication Step #6: unblock mirror replication", new Object[] { replicateInstance });
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "unblockReplication", "calling Replicate.unblock()");
        replicateInstance.unblock();
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "unblockReplication", "return Replicate.unblock()");
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME, "unblockReplication", null);
    }

    /**
     * Each instance getSQL method applies its static counterpart to the current field; insert,
     * update and the link methods build their statements from the static ones.
     */
    public String getSQLId()
    { return getSQLId(getId()); }

    public static String getSQLId(String value)
    { return DSYUtilities.quoteId(value, false); }

    public String getSQLName()
    { return getSQLName(getName()); }

    public static String getSQLName(String value)
    { return DSYUtilities.quote(value, false); }

    public String getSQLDescription()
    { return getSQLDescription(getDescription()); }

    public static String getSQLDescription(String value)
    { return DSYUtilities.quote(value, true); }

    public String getSQLAdapter_id()
    { return getSQLAdapter_id(getAdapter_id()); }

    /**
     * Adapter ids use quoteId with true while subscription ids use false; keep each column on the
     * same helper wherever its SQL is built.
     */
    public static String getSQLAdapter_id(String value)
    { return DSYUtilities.quoteId(value, true); }

    public String getSQLTimestamp()
    { return getSQLTimestamp(getTimestamp()); }

    public static String getSQLTimestamp(String value)
    { return DSYUtilities.quote(value, true); }

    public String getSQLEncryption_level()
    { return getSQLEncryption_level(getEncryptionLevel()); }

    public static String getSQLEncryption_level(int value)
    { return String.valueOf(value); }

    /**
     * The String form is returned unchanged, so the value goes into SQL as an unquoted number.
     */
    public static String getSQLEncryption_level(String value)
    { return value; }

    public String getSQLBlock()
    { return getSQLBlock(getBlock()); }

    /**
     * Block flags are quoted with false, the same as the name; description, timestamp and device
     * types use true.
     */
    public static String getSQLBlock(String value)
    { return DSYUtilities.quote(value, false); }

    public String getSQLBlockUntilReplicate()
    { return getSQLBlockUntilReplicate(getBlockUntilReplicate()); }
    
    public static String getSQLBlockUntilReplicate(String value)
    { return DSYUtilities.quote(value, false); }

    public String getSQLDevice_types()
    { return getSQLDevice_types(getDevice_types()); }

    public static String getSQLDevice_types(String value)
    { return DSYUtilities.quote(value, true); }

    public boolean isTypeFile()
    { return this.type == TYPE_FILE; }

    public boolean isTypeCustom()
    { return this.type == TYPE_CUSTOM; }

    public boolean isTypeRDb()
    { return isTypeDPropr() || isTypeJdbc(); }

    public boolean isTypeJdbc()
    { return this.type == TYPE_JDBC; }

    public boolean isTypeDPropr()
    { return this.type == TYPE_DPROPR; }

    /**
     * Picks a display string from the type. For JDBC it builds the detail object when missing and
     * then checks isPut to choose between two strings; type 0 yields an empty string.
     */
    private String getDisplayType()
    {
        if (isTypeFile())
            return DSYStringPool.get(188);
        else if (isTypeDPropr())
            return DSYStringPool.get(125);
        else if (isTypeJdbc())
        {
            SubscriptionJdbc jdbcSub = getObjectAsJdbc();
            if (jdbcSub == null)
                refreshObject();
            jdbcSub = getObjectAsJdbc();
            if (jdbcSub != null && jdbcSub.isPut())
                return DSYStringPool.get(422);
            else
                return DSYStringPool.get(224);
        }
        else if (isTypeCustom())
            return DSYStringPool.get(67);
        else
            return "";
    }

    /**
     * These casts throw ClassCastException if the detail object does not match the current type;
     * getObjectAsTable is another name for the DPROPR cast.
     */
    public SubscriptionFile getObjectAsFile()
    { return (SubscriptionFile)getObject(); }
    public SubscriptionCustom getObjectAsCustom()
    { return (SubscriptionCustom)getObject(); }
    public SubscriptionDPropr getObjectAsTable()
    { return getObjectAsDPropr(); }
    public SubscriptionDPropr getObjectAsDPropr()
    { return (SubscriptionDPropr)getObject(); }
    public SubscriptionJdbc getObjectAsJdbc()
    { return (SubscriptionJdbc)getObject(); }

    public boolean isParent(DB2UDBObject o)
    { return (o != null && o instanceof SubscriptionFolder); }

    /**
     * Fills one row whose order must match getColumns: this object, type, description, adapter
     * name, application count, encryption (only without LDAP support) and block. data must hold 7
     * entries, or 6 with LDAP support.
     */
    public void getDisplayData(Object[] data)
    {
        Vector v = new Vector();
        v.addElement(this);
        v.addElement(DSYUtilities.display(getDisplayType()));
        v.addElement(DSYUtilities.display(getDescription()));

        // May query the database to resolve the adapter, so showing a row can cost a lookup when
        // the adapter is not cached.
        refreshAdapter();
        if (getAdapter() != null && getAdapter().getName() != null)
            v.addElement(getAdapter().getName());
        else
            v.addElement("");
        v.addElement(String.valueOf(getApplicationCount()));
        if (!DSYDatabase.isLDAPSupported())
            v.addElement(getEncryptionLevelAsText());
        v.addElement(DSYUtilities.toYesNo(getBlock()));

        for (int i = 0; i < v.size(); ++i)
            data[i] = v.elementAt(i);
    }

    /**
     * Builds headers in the same order and with the same LDAP rule as getDisplayData, so the row
     * width and the column count agree.
     */
    public ContainerColumn[] getColumns(Object scope)
    {
        Vector v = new Vector();
        v.addElement(new ContainerColumn(DSYStringPool.get(252), NavObject.class));
        v.addElement(new ContainerColumn(DSYStringPool.get(414), String.class));
        v.addElement(new ContainerColumn(DSYStringPool.get(99), String.class));
        v.addElement(new ContainerColumn(DSYStringPool.get(1), String.class));
        v.addElement(new ContainerColumn(DSYStringPool.get(25), String.class));
        if (!DSYDatabase.isLDAPSupported())
            v.addElement(new ContainerColumn(DSYStringPool.get(179), String.class));
        v.addElement(new ContainerColumn(DSYStringPool.get(35), String.class));
        // With no scope the first column is replaced by a fresh column built from the static
        // detail column's name and class.
        if (scope == null)
            v.setElementAt(new ContainerColumn(Subscription.detailColumns[0].getName(), NavObject.class), 0);

        ContainerColumn[] detailColumns = new ContainerColumn[v.size()];
        for (int i = 0; i < v.size(); ++i)
            detailColumns[i] = (ContainerColumn)v.elementAt(i);

        return detailColumns;
    }

    /**
     * Edit and Delete are omitted for DPROPR under DB2 version 8, matching delete(). Block or
     * Unblock is chosen from the live blocked state, and Reset is offered only for file
     * subscriptions.
     */
    public NavAction[] getPopupActions()
    {
        Vector v = new Vector();

        if (!isTypeDPropr() || !DSYIdfltProperties.getSingleInstance().isInstalledDB2Version8())
        {
            v.addElement(new ActionEdit(this));
            // Plain NavAction instances are placed between the action groups.
            v.addElement(new NavAction());
            v.addElement(new ActionDelete(this));
            v.addElement(new NavAction());
        }

        if (isBlocked())
            v.addElement(new ActionUnblock(this, DSYStringPool.get(417)));
        else
            v.addElement(new ActionBlock(this, DSYStringPool.get(35)));

        if (isTypeFile())
        {
            v.addElement(new ActionReset(this));
        }

        NavAction[] actions = new NavAction[v.size()];
        for (int i = 0; i < v.size(); ++i)
            actions[i] = (NavAction)v.elementAt(i);

        return actions;
    }

    /**
     * Return an array of Actions for multiple subscriptions selections.
     * @return NavAction[] - the array of actions.
     */
    public NavAction[] getPopupActions(ObjectDataInterface[] selectedObjects)
    {
        Vector v = new Vector();

        v.addElement(new ActionDelete(selectedObjects));
        v.addElement(new NavAction());
        v.addElement(new ActionBlock(selectedObjects, DSYStringPool.get(35)));
        v.addElement(new ActionUnblock(selectedObjects, DSYStringPool.get(417)));
        if (isTypeFile())
        {
            v.addElement(new ActionReset(this));
        }

        NavAction[] actions = new NavAction[v.size()];
        for (int i = 0; i < v.size(); ++i)
            actions[i] = (NavAction)v.elementAt(i);

        return actions;
    }

    public String getFullName()
    { return toString(); }

    /**
     * Requires a database; an empty or null name falls back to the database's full name alone.
     */
    public String getFullObjectName()
    {
        if (getName() != null && !getName().equals(""))
            return getDatabase().getFullName() + " - " + getName();
        else
            return getDatabase().getFullName();

    }

    public boolean isLeaf()
    { return true; }

    /**
     * The icon is chosen by type and by whether adapter_id is null; an empty adapter_id counts as
     * set. Type 0 returns no icon.
     */
    public Icon getIcon(int state)
    {
        if (isTypeFile())
        {
            if (getAdapter_id() != null)
                return DB2UDBObjectUI.loadIcon(405);
            else
                return DB2UDBObjectUI.loadIcon(406);
        }
        else if (isTypeCustom())
        {
            if (getAdapter_id() != null)
                return DB2UDBObjectUI.loadIcon(411);
            else
                return DB2UDBObjectUI.loadIcon(412);
        }
        else if (isTypeJdbc())
        {
            if (getAdapter_id() != null)
                return DB2UDBObjectUI.loadIcon(407);
            else
                return DB2UDBObjectUI.loadIcon(408);
        }
        else if (isTypeDPropr())
        {
            if (getAdapter_id() != null)
                return DB2UDBObjectUI.loadIcon(409);
            else
                return DB2UDBObjectUI.loadIcon(410);
        }
        else
            return null;
    }

    public void obtainDetails()
    {
        // no details just yet
    }

    public ContainerColumn[] getDetailColumns()
    { return detailColumns; }

    /**
     * With no scope, data[0] is this object; otherwise getData replaces it with the name string.
     */
    public void getData(Object[] data, Object scope)
    {
        if (scope == null)
            getDisplayData(data);
        else
            getData(data);
    }

    public void getData(Object[] data)
    {
        getDisplayData(data);
        data[0] = getName();
    }

    /**
     * Returning the name is what lets the list methods above match subscriptions by name through
     * String.valueOf and Vector.toString.
     */
    public String toString()
    { return getName(); }

    public String getEncryptionLevelAsText()
    {
        if (isEncryptionLevelKey8())
            return DSYStringPool.get(182);
        else if (isEncryptionLevelKey16())
            return DSYStringPool.get(180);
        else
            return DSYStringPool.get(184);
    }

    public boolean isEncryptionLevelNone()
    { return getEncryptionLevel() == ENCRYPTION_LEVEL_NONE; }

    public boolean isEncryptionLevelKey8()
    { return getEncryptionLevel() == ENCRYPTION_LEVEL_KEY8; }

    public boolean isEncryptionLevelKey16()
    { return getEncryptionLevel() == ENCRYPTION_LEVEL_KEY16; }

    /**
     * Asks the database singleton on every call, so the popup menu reflects the current blocked
     * state.
     */
    public boolean isBlocked()
    { return DSYDatabase.getSingleInstance().isBlockingSubscription(this, false); }

    public boolean setBlocked(boolean sw)
    { return DSYDatabase.getSingleInstance().blockSubscription(this, sw); }

    /**
     * Drives the choice in deleteDPropr and deleteJdbc between a confirmation dialog and blocking
     * replication.
     */
    public boolean isBlockUntilReplicate()
    { return DSYUtilities.isY(getBlockUntilReplicate()); }
        
    public String getBlockUntilReplicate()
    { return blockUntilReplicate; }
        
    public void setBlockUntilReplicate(String value)
    { this.blockUntilReplicate = value; }

    /**
     * A null device_types yields an empty Vector, so supportsDeviceType then returns false for
     * every type; the string is parsed again on every call.
     */
    public Vector getSupportedDeviceTypes()
    {
        if (getDevice_types() == null)
            return new Vector();
        else
            return DSYUtilities.getPropertiesAsVector(getDevice_types());
    }

    public boolean supportsDeviceType(String type)
    { return getSupportedDeviceTypes().contains(type); }

    public boolean isCachedValid()
    { return getCachedValid(); }

    /**
     * Joins only name, adapter id, encryption level and device types. For example, name S, adapter
     * A1, level 2 and null device types give "S;A1;2;null". Description, block and timestamp
     * changes are not seen by isChanged.
     */
    public String toCompareString()
    {
        String foo = getName() + ';' + getAdapter_id() + ';' + getEncryptionLevel() + ';' + getDevice_types();
        return foo;
    }

    /**
     * Casts both detail objects using this object's type, so sub must be the same type and both
     * detail objects must be built.
     */
    public boolean isObjectChanged(Subscription sub)
    {
        if (isTypeCustom())
            return getObjectAsCustom().isChanged(sub.getObjectAsCustom());
        else if (isTypeFile())
            return getObjectAsFile().isChanged(sub.getObjectAsFile());
        else if (isTypeDPropr())
            return getObjectAsDPropr().isChanged(sub.getObjectAsDPropr());
        else if (isTypeJdbc())
            return getObjectAsJdbc().isChanged(sub.getObjectAsJdbc());
        else
            return false;
    }

    /**
     * A null subscription counts as changed; otherwise only the fields in toCompareString are
     * compared.
     */
    public boolean isChanged(Subscription sub)
    {
        if (sub == null)
            return true;
        return !toCompareString().equals(sub.toCompareString());
    }

    // returns Vector[0]=rdbTablesInfoToAdd, Vector[1]=rdbTablesInfoToDel
    public static Vector[] determineAddDeleteTables(Subscription oldsub, Subscription newsub)
    {
        // Non-RDb subscriptions have no tables, so both lists come back empty. oldsub must be the
        // same type as newsub because its accessor is chosen from newsub's type.
        if (!newsub.isTypeRDb())
            return new Vector[] { new Vector(), new Vector() };

        Vector oldrdbTableInfos = new Vector();
        Vector newrdbTableInfos = new Vector();
        if (newsub.isTypeJdbc())
        {
            if (oldsub != null)
                oldrdbTableInfos = oldsub.getObjectAsJdbc().getAllRDbTableInfo();
            newrdbTableInfos = newsub.getObjectAsJdbc().getAllRDbTableInfo();
        }
        else if (newsub.isTypeDPropr())
        {
            if (oldsub != null)
                oldrdbTableInfos = oldsub.getRDbInfo().getTables();
            newrdbTableInfos = newsub.getRDbInfo().getTables();
        }

        Vector addTables = new Vector();
        Vector delTables = new Vector();

        // Tables match on full source plus full target name. A matched but changed table goes into
        // both lists, to be deleted and re-added. For example, old {A-X, B-Y} and new {A-X
        // changed, C-Z} give delete {A-X, B-Y} and add {A-X, C-Z}.
        for (int i=0; i<oldrdbTableInfos.size(); ++i)
        {
            boolean newtablesContain = false;
            RDbTableInfo oldrdbTableInfo = (RDbTableInfo)oldrdbTableInfos.elementAt(i);
            for (int j=0; j<newrdbTableInfos.size(); ++j)
            {
                RDbTableInfo newrdbTableInfo = (RDbTableInfo)newrdbTableInfos.elementAt(j);
                if (oldrdbTableInfo.getFullSourceTableName().equals(newrdbTableInfo.getFullSourceTableName()) &&
                    oldrdbTableInfo.getFullTargetTableName().equals(newrdbTableInfo.getFullTargetTableName()))
                {
                    newtablesContain = true;
                    if (oldrdbTableInfo.isChanged(newrdbTableInfo))
                    {
                        delTables.addElement(oldrdbTableInfo);
                        addTables.addElement(newrdbTableInfo);
                    }
                    break;
                }
            }
            if (!newtablesContain)
                delTables.addElement(oldrdbTableInfo);
        }

        // Adds tables that only the new subscription has; with a null oldsub every new table lands
        // here.
        for (int i=0; i<newrdbTableInfos.size(); ++i)
        {
            boolean oldtablesContain = false;
            RDbTableInfo newrdbTableInfo = (RDbTableInfo)newrdbTableInfos.elementAt(i);
            for (int j=0; j<oldrdbTableInfos.size(); ++j)
            {
                RDbTableInfo oldrdbTableInfo = (RDbTableInfo)oldrdbTableInfos.elementAt(j);
                if (newrdbTableInfo.getFullSourceTableName().equals(oldrdbTableInfo.getFullSourceTableName()) &&
                    newrdbTableInfo.getFullTargetTableName().equals(oldrdbTableInfo.getFullTargetTableName()))
                {
                    oldtablesContain = true;
                    break;
                }
            }
            if (!oldtablesContain)
                addTables.addElement(newrdbTableInfo);
        }

        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "determineAddDeleteTables", "tables to add   : " + DSYUtilities.toString(addTables));
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "determineAddDeleteTables", "tables to delete: " + DSYUtilities.toString(delTables));
        return new Vector[] { addTables, delTables };
    }

    /**
     * Returns eight progress messages, the first empty; entries that receive an argument array
     * have the subscription name inserted.
     */
    public Vector getProgressWindowMessagesVector()
    {
        Vector v = new Vector();
        v.addElement("");
        v.addElement(DSYStringPool.get(37, new String[] { getName() }));
        v.addElement(DSYStringPool.get(303));
        v.addElement(DSYStringPool.get(421, new String[] { getName() }));
        v.addElement(DSYStringPool.get(193, new String[] { getName() }));
        v.addElement(DSYStringPool.get(303));
        v.addElement(DSYStringPool.get(418));
        v.addElement(DSYStringPool.get(419, new String[] { getName() }));
        return v;
    }

    public Database getDatabase()
    { return database; }

    public void setDatabase(Database value)
    { this.database = value; }

    public String getId()
    { return id; }

    public void setId(String value)
    { this.id = value; }

    public String getName()
    { return name; }

    public void setName(String value)
    { this.name = value; }

    public String getDescription()
    { return description; }

    public void setDescription(String value)
    { this.description = value; }

    public String getAdapter_id()
    { return adapter_id; }

    public void setAdapter_id(String value)
    { this.adapter_id = value; }

    public String getTimestamp()
    { return timestamp; }

    public void setTimestamp(String value)
    { this.timestamp = value; }

    public Vector getApplications()
    { return applications; }

    /**
     * Stores the given Vector reference itself, so later changes by the caller show up here.
     */
    public void setApplications(Vector value)
    { this.applications = value; }

    public int getApplicationCount()
    { return applicationCount; }

    public void setApplicationCount(int value)
    { applicationCount = value; }

    public Object getObject()
    { return object; }

    public void setObject(Object value)
    { this.object = value; }

    public Adapter getAdapter()
    { return adapter; }

    /**
     * Sets the adapter and derives the type from its signature. Any signature other than the three
     * listed becomes custom, and null resets the type to 0. The adapter's signature must not be
     * null.
     */
    public void setAdapter(Adapter value)
    {
        this.adapter = value;
        if (value != null)
        {
            // derive the subscription type from the adapter signature
            String adapterSignature = value.getSignature();
            if (adapterSignature.equals("DSYJDBC"))
                type = TYPE_JDBC;
            else if (adapterSignature.equals("DSYFILE"))
                type = TYPE_FILE;
            else if (adapterSignature.equals("DSYDPROPR"))
                type = TYPE_DPROPR;
            else
                type = TYPE_CUSTOM;
        }
        else
            type = 0;
    }

    public int getEncryptionLevel()
    { return encryptionLevel; }

    public void setEncryptionLevel(int value)
    { encryptionLevel = value; }

    public String getBlock()
    { return block; }

    public void setBlock(String value)
    { this.block = value; }

    public String getDevice_types()
    { return device_types; }

    public void setDevice_types(String value)
    { this.device_types = value; }

    public boolean getCachedValid()
    { return cachedValid; }

    public void setCachedValid(boolean value)
    { cachedValid = value; }
}
