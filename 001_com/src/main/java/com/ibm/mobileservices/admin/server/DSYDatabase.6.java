package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcSubTable;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Vector;

public class DSYDatabase
implements ConnectionFactory
{
    /**
     * This is the source name passed to every trace call in this class.
     */
    private static String CLASSNAME = DSYDatabase.class.getSimpleName();

//==============================================================================
/**
 *   Subscription lookups are served from the cache manager when caching is
 *   supported; otherwise they are read from the repository tables.
**/
//------------------------------------------------------------------------------
    private boolean supportsCachingSubscription = true;
    /**
     * This is shared by all instances and is dereferenced without a null check whenever caching is
     * on.
     */
    private static DSYCacheManager cacheManager;

//==============================================================================
/**
 *   Return all RDb subscriptions for specified Client.
**/
//------------------------------------------------------------------------------
    public Vector getAllRDbSubscriptions(Client c) {
            // A null client yields an empty vector rather than null, so callers can iterate the
            // result directly.
            if(c == null) {
                if(DSYUtilities.tracingWarning())
                    DSYUtilities.traceWarning(CLASSNAME,"getAllRDbSubscriptions","client is null");
                return new Vector();
            }
    // Without LDAP, subscriptions are reached through the client's group. With LDAP, they are
    // taken for the client directly from the LDAP service.
    if (!isLDAPSupported()) {
            return getRDbSubscriptions(getSubscriptions(getGroup(c)));
    }
    else {
            return getRDbSubscriptions(WPSLDAPServices.getSingleInstance().getSubscriptions(c));
    }
    }

//==============================================================================
/**
 *   Return all RDb subscriptions for specified Group.
**/
//------------------------------------------------------------------------------
    public Vector getAllRDbSubscriptions(Group g) {
        // A null group yields an empty vector, the same as the Client overload.
        if(g == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllRDbSubscriptions","group is null");
            return new Vector();
        }
        return getRDbSubscriptions(getSubscriptions(g));
    }

    /**
     *   Return all RDbSubscriptions.
     */
    public Vector getSubscriptionRDbAll() {
        // Both type lists come from the shared cache manager, and DPropr subscriptions are
        // appended after the JDBC ones. The query path covers the same two adapter signatures,
        // with no ordering guaranteed.
        if (supportsCachingSubscription) {
            Vector subs = cacheManager.getSubscriptionsOfType("DSYJDBC");
            Vector dproprSubs = cacheManager.getSubscriptionsOfType("DSYDPROPR");
            int dproprSubCount = dproprSubs.size();
            for (int i = 0; i < dproprSubCount; i++) {
                subs.addElement(dproprSubs.elementAt(i));
            }
            return subs;
        }
        // This selects subscriptions whose adapter signature is either DSYJDBC or DSYDPROPR,
        // matching the two cached types above.
        String sql = new StringBuffer("adapter_id")
        .append(" in (select dsy.adapters.id from dsy.adapters where (dsy.adapters.signature=")
        .append(DSYUtilities.quote("DSYJDBC",false))
        .append(" or dsy.adapters.signature=")
        .append(DSYUtilities.quote("DSYDPROPR",false))
        .append("))")
        .toString();
        return runGetSubscriptions(sql);
    }

    /**
     *   Return all RDbSubscriptions by mirror id.
     */
    public Vector getSubscriptionRDbAllByMirrorId(String id) {
        Vector v = new Vector();
        Vector rdbsubs = getSubscriptionRDbAll();
        int size = rdbsubs.size();
        for(int i=0;i<size;++i) {
            Subscription s = (Subscription)rdbsubs.elementAt(i);
            RDbInfo r = s.getRDbInfo();
            SubscriptionDatasourceObject dataSourceObj = r.getMirrorDatasourceObject();
            // A null id never matches, because equals(null) is false, so passing null returns an
            // empty vector.
            if ((dataSourceObj != null)
             && (dataSourceObj.getId() != null)
             && (dataSourceObj.getId().equals(id))) {
                v.addElement(s);
            }
        }
        return(v);
    }

    /**
     *   Return all RDbSubscriptions by mirror name.
     */
    public Vector getSubscriptionRDbAllByMirrorName(String mirrorName) {
        Vector v = new Vector();
        Vector rdbsubs = getSubscriptionRDbAll();
        int size = rdbsubs.size();
        for(int i=0;i<size;++i) {
            Subscription s = (Subscription)rdbsubs.elementAt(i);
            RDbInfo r = s.getRDbInfo();
            SubscriptionDatasourceObject dataSourceObj = r.getMirrorDatasourceObject();
            if (dataSourceObj != null && dataSourceObj.getDatabase() != null ) {
                String subMirrorName = dataSourceObj.getDatabase();
                String uSubMirrorName = subMirrorName.toUpperCase();
                String uMirrorName = mirrorName.toUpperCase();
                // The match ignores case, either on the whole name or on the part after a colon.
                // For example, "node1:mirdb" or "MIRDB" both match a mirrorName of "MirDb".
                // mirrorName must be non-null once any candidate has a database.
                if (subMirrorName.equalsIgnoreCase(mirrorName) ||
                     uSubMirrorName.endsWith(new StringBuffer(":").append(uMirrorName).toString())) {
                    v.addElement(s);
                }
            }
        }
        return(v);
    }

//==============================================================================
/**
 *   Return all SubscriptionDPropR subscriptions for specified Application.
**/
//------------------------------------------------------------------------------
    public Vector getSubscriptionDProprAll(Application a) {
        return getSubscriptionsAll(a,"DSYDPROPR");
    }

//==============================================================================
/**
 *   Set SubscriptionDPropr technology object within Subscription.
**/
//------------------------------------------------------------------------------
    private void runSetSubscriptionDPropr(Subscription s)
    {
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"runSetSubscriptionDPropr",new Object[] {s});

        SubscriptionDPropr st = new SubscriptionDPropr(s);


        DSYDatabaseObject mdobj = null;
        try {

            mdobj = execute("SELECT REPL_MASTER_ID,REPL_MIRROR_ID,TARGET_DATABASE,APPLY_QUALIFIER FROM DSY.REPL_SUBSCRIPTIONS WHERE SUBSCRIPTION_ID=" + Subscription.getSQLId(st.getParent().getId()));
            ResultSet rs = mdobj.getResultSet();
            // Only the first matching row is used. If no row is found, the master and mirror ids
            // stay unset and the following lookups run with them.
            if (rs != null && rs.next() ) {
                st.getMasterAs().setId(trim(rs.getString(1)));
                st.getMirrorAs().setId(trim(rs.getString(2)));
                st.setTarget_database(trim(rs.getString(3)));
                st.setApply_qualifier(trim(rs.getString(4)));
            }
            close(mdobj);


            mdobj = execute("SELECT SYSTEM,INSTANCE,DATABASE,USERID,PASSWORD,DATABASEALIAS FROM DSY.REPL_MASTER " + DSYUtilities.whereId(st.getMasterAs().getId()));
            rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setSystem(trim(rs.getString(1)));
                st.getMasterAs().setInstance(trim(rs.getString(2)));
                st.getMasterAs().setDatabase(trim(rs.getString(3)));
                st.getMasterAs().setUserid(trim(rs.getString(4)));
                st.getMasterAs().setPassword(trim(rs.getString(5)));
                st.getMasterAs().setDatabasealias(trim(rs.getString(6)));
            }
            close(mdobj);


            mdobj = execute("SELECT DATABASE,USERID,PASSWORD,SYNC_WINDOW,SYNC_MAX_CLIENTS FROM DSY.REPL_MIRROR " + DSYUtilities.whereId(st.getMirrorAs().getId()));
            rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMirrorAs().setDatabase(trim(rs.getString(1)));
                st.getMirrorAs().setUserid(trim(rs.getString(2)));
                st.getMirrorAs().setPassword(trim(rs.getString(3)));
                st.getMirrorAs().setSync_window(trim(rs.getString(4)));
            }
            close(mdobj);


            // Sub-tables are appended in ORDER column sequence. Callers see them in that order.
            mdobj = execute("SELECT SOURCE_SCHEMA,SOURCE_TABLE,TARGET_SCHEMA,TARGET_TABLE,DELETEAUTH,INSERTAUTH,SELECTAUTH,UPDATEAUTH,WHERE_CLAUSE,ID,WHERE_CLAUSE2,ENCRYPT,TABLESPACE,JOINFILTER,SOURCE_TABLESPACE FROM DSY.REPL_SUB_TABLES " + DSYUtilities.whereId("SUBSCRIPTION_ID",s.getId(),false) + " order by order" );
            rs = mdobj.getResultSet();
            if (rs != null) {
                while (rs.next() ) {
                    SubscriptionRDbSubTable srst = new SubscriptionRDbSubTable(
                        trim(rs.getString(1)),
                        trim(rs.getString(2)),
                        trim(rs.getString(3)),
                        trim(rs.getString(4)),
                        trim(rs.getString(5)),
                        trim(rs.getString(6)),
                        trim(rs.getString(7)),
                        trim(rs.getString(8)),
                        trim(rs.getString(9)),
                        trim(rs.getString(10)),
                        trim(rs.getString(11)),
                        trim(rs.getString(12)),
                        trim(rs.getString(13)),
                        rs.getInt(14),
                        trim(rs.getString(15)));
                    st.getSubscriptionRDbSubTables().addElement(srst);
                }
            }
            close(mdobj);
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"runSetSubscriptionDPropr",e);
        }
        // This repeats the in-try close so the cursor is also released when an exception skipped
        // it.
        close(mdobj);

        // This is set after the catch, so the DPropr object is attached even when a query failed,
        // with whatever fields were read up to that point.
        s.setObject(st);

        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"runSetSubscriptionDPropr",new Object[] {st});
    }

    public Vector getSubscriptionDProprAll()
    {
        if (supportsCachingSubscription) {
            return(cacheManager.getSubscriptionsOfType("DSYDPROPR"));
        }
        // This is used only when caching is off. It selects subscriptions whose adapter signature
        // is DSYDPROPR.
        return(runGetSubscriptions("adapter_id in (select dsy.adapters.id from dsy.adapters where dsy.adapters.signature=" + DSYUtilities.quote("DSYDPROPR",false) + ")"));
    }

    public String getSubscriptionDProprWhereClause(Client c,RDbTableInfo table)
    {
        return getSubscriptionWhereClause(c,table);
    }

    public String[] getAllApply_qualifiers(String dbid) {


        // This returns null, not an empty array, for a null mirror id. Once the id is non-null,
        // the result is the converted vector, even when no rows match.
        if(dbid == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","id is null");
            return null;
        }

        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"getAllApply_qualifiers",new Object[] {dbid});

        Vector v = new Vector();

        DSYDatabaseObject mdobj = null;
        try {
            // DISTINCT keeps each qualifier once, however many subscriptions on this mirror share
            // it.
            String sql = "SELECT DISTINCT APPLY_QUALIFIER FROM DSY.REPL_SUBSCRIPTIONS " + DSYUtilities.whereId("REPL_MIRROR_ID",dbid,false);
            mdobj = execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if (rs != null) {
                while(rs.next()) {
                    v.addElement(trim(rs.getString(1)));
                }
            }
            close(mdobj);
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"getAllApply_qualifiers",e);
        }
        close(mdobj);

        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"getAllApply_qualifiers",new Object[] {DSYUtilities.toString(v)});

        return DSYUtilities.toArray(v);
    }

    public String[] getAllApply_qualifiers(RDbInfo db) {

        // Each missing link returns null: no info, no subscription, a non-DPropr subscription, or
        // no mirror. Only DPropr subscriptions carry apply qualifiers.
        if(db == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","rdbinfo is null");
            return null;
        }

        Subscription s = db.getSubscription();
        if(s == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","subscription is null");
            return null;
        }
        if(!s.isTypeDPropr()) {
            if(DSYUtilities.tracingError())
                DSYUtilities.traceError(CLASSNAME,"getAllApply_qualifiers","subscription not type DPropr");
            return null;
        }
        SubscriptionDProprMirror mirror = s.getObjectAsDPropr().getMirrorAs();
        if(mirror == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getAllApply_qualifiers","subscription mirror is null");
            return null;
        }
        // The lookup is keyed by the mirror id, so qualifiers of every subscription on the same
        // mirror are returned, not just this one's.
        return getAllApply_qualifiers(mirror.getId());


    }


    public String[] getAllApply_qualifiers(DB2DbInfo db) {

        return getAllApply_qualifiers(db);

    }


    /**
     *      Return the mirror table names (schema.table) of the subscriptions
     *      that use the given apply qualifier.
     */
    public String[] getMirrorTableNamesForApply_qualifier(String apply) {


        // A null qualifier returns null before any query is built.
        if(apply == null) {
            if(DSYUtilities.tracingWarning())
                DSYUtilities.traceWarning(CLASSNAME,"getMirrorTableNamesForApply_qualifier","apply qualifier is null");
            return null;
        }

        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"getMirrorTableNamesForApply_qualifier",new Object[] {apply});


        Vector v = new Vector();

        DSYDatabaseObject mdobj = null;
        try {
            // There is no DISTINCT here, so a table listed in two subscriptions with the same
            // qualifier appears twice.
            String sql = "select target_schema,target_table from dsy.repl_sub_tables where subscription_id in (select subscription_id from dsy.repl_subscriptions where apply_qualifier = " + DSYUtilities.quote(apply,false) + ")";
            mdobj = execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if(rs != null) {
                while(rs.next()) {
                    // Each entry is schema and table joined by a dot. For example, "DSY" and "T1"
                    // give "DSY.T1".
                    v.addElement(trim(rs.getString(1)) + '.' + trim(rs.getString(2)));
                }
            }
            close(mdobj);
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"getMirrorTableNamesForApply_qualifier",e);
        }
        close(mdobj);

        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"getMirrorTableNamesForApply_qualifier",new Object[] {DSYUtilities.toString(v)});

        return DSYUtilities.toArray(v);
    }

//==============================================================================
/**
 *   Return all JDBC subscriptions for specified Application.
**/
//------------------------------------------------------------------------------
    public Vector getSubscriptionJdbcAll(Application a) {
        return getSubscriptionsAll(a,"DSYJDBC");
    }

//==============================================================================
/**
 *   Set SubscriptionJdbc technology object within Subscription.
**/
//------------------------------------------------------------------------------
    private void runSetSubscriptionJdbc(Subscription s)
    {
        if(DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(CLASSNAME,"runSetSubscriptionJdbc",new Object[] {s});

        SubscriptionJdbc st = new SubscriptionJdbc(s);
        // The JDBC object is attached before any query runs. If a lookup fails, the subscription
        // still carries it, partly filled.
        s.setObject(st);

        RDbInfo rdbinfo = new RDbInfo();
        st.setRDbInfo(rdbinfo);
        DSYDatabaseObject mdobj = null;
        DSYDatabase masterdb = null;
        DSYDatabaseObject mastermdobj = null;
        DatabaseMetaData mastermetadata = null;

        try {

            mdobj = execute("SELECT JDBC_MASTER_ID,JDBC_MIRROR_ID,TARGET_DATABASE FROM DSY.JDBC_SUBSCRIPTIONS WHERE SUBSCRIPTION_ID=" + Subscription.getSQLId(st.getParent().getId()));
            ResultSet rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setId(trim(rs.getString(1)));
                st.getMirrorAs().setId(trim(rs.getString(2)));
                st.setTarget_database(trim(rs.getString(3)));
            }
            close(mdobj);


            mdobj = execute("SELECT DATABASE,DRIVER,USERID,PASSWORD,CONTROL_TABLESPACE FROM DSY.JDBC_MASTER " + DSYUtilities.whereId(st.getMasterAs().getId()));
            rs = mdobj.getResultSet();
            if (rs != null && rs.next() ) {
                st.getMasterAs().setDatabase(trim(rs.getString(1)));
                st.getMasterAs().setDriver(trim(rs.getString(2)));
                st.getMasterAs().setUserid(trim(rs.getString(3)));
                st.getMasterAs().setPassword(trim(rs.getString(4)));
                st.getMasterAs().setControlTablespace(trim(rs.getString(5)));
            }
            close(mdobj);
            // masterdb may be null when the master cannot be reached. mastermetadata then stays
            // null, and each RDbTableInfo below is built with null metadata (the trace line
            // records this).
            masterdb = st.getMasterAs().connect();
            if(masterdb != null) {
                masterdb.close(mastermdobj);
                mastermdobj = masterdb.getDatabaseMetaData();
                if(mastermdobj != null)
                    mastermetadata = mastermdobj.getMetaData();
            }

            // The mirror lookup is skipped when no mirror id was read, which leaves the mirror
            // fields unset.
            if (null != st.getMirrorAs() && null != st.getMirrorAs().getId())
            {
                mdobj = execute("SELECT DATABASE,DRIVER,USERID,PASSWORD,SYNC_WINDOW,SYNC_MAX_CLIENTS FROM DSY.JDBC_MIRROR " + DSYUtilities.whereId(st.getMirrorAs().getId()));
                rs = mdobj.getResultSet();
                if (rs != null && rs.next() ) {
                    st.getMirrorAs().setDatabase(trim(rs.getString(1)));
                    st.getMirrorAs().setDriver(trim(rs.getString(2)));
                    st.getMirrorAs().setUserid(trim(rs.getString(3)));
                    st.getMirrorAs().setPassword(trim(rs.getString(4)));
                    st.getMirrorAs().setSync_window(trim(rs.getString(5)));
                }
                close(mdobj);
            }


            st.setSubtables(new Vector());

            mdobj = execute("SELECT SOURCE_SCHEMA,SOURCE_TABLE,TARGET_SCHEMA,TARGET_TABLE,DELETEAUTH,INSERTAUTH,SELECTAUTH,UPDATEAUTH,WHERE_CLAUSE,ID,WHERE_CLAUSE2,ENCRYPT,TABLESPACE,JOINFILTER,SOURCE_TABLESPACE FROM DSY.REPL_SUB_TABLES " + DSYUtilities.whereId("SUBSCRIPTION_ID",s.getId(),false) + " order by order" );
            rs = mdobj.getResultSet();

            //--
            // Read in data to local vector
            //--
            Vector v = new Vector();
            // All sub-table rows are copied into local string arrays and this cursor is closed
            // before any RDbTableInfo is built. The per-table initialisation below therefore runs
            // with no result set of this method still open.
            if (rs != null) {
                while (rs.next() ) {
                    v.addElement(new String[] {
                        trim(rs.getString(1)),
                        trim(rs.getString(2)),
                        trim(rs.getString(3)),
                        trim(rs.getString(4)),
                        trim(rs.getString(5)),
                        trim(rs.getString(6)),
                        trim(rs.getString(7)),
                        trim(rs.getString(8)),
                        trim(rs.getString(9)),
                        trim(rs.getString(10)),
                        trim(rs.getString(11)),
                        trim(rs.getString(12)),
                        trim(rs.getString(13)),
                        trim(rs.getString(14)),
                        trim(rs.getString(15))});
                }
            }
            close(mdobj);
            //--
            // Now create subscription table and table information from local data
            //--
            for(int i=0;i<v.size();++i) {
            String [] foo = (String [])(v.elementAt(i));

                SubscriptionRDbSubTable srst = new SubscriptionRDbSubTable(
                        foo[0],foo[1],foo[2],foo[3],foo[4],foo[5],foo[6],foo[7],
                        foo[8],foo[9],foo[10],foo[11],foo[12],Integer.parseInt(foo[13]), foo[14]);

                if(DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(CLASSNAME, "runSetSubscriptionJdbc",
                            new StringBuffer("create new RDbTableInfo instance: metadata=")
                            .append(mastermetadata)
                            .append("; schema.table=")
                            .append(srst.getSource_schema())
                            .append('.')
                            .append(srst.getSource_table())
                            .toString());
                }
                RDbTableInfo tableInfo = new RDbTableInfo(rdbinfo,
                        srst,mastermetadata,srst.getSource_schema(),srst.getSource_table());
                SubscriptionJdbcSubTable jst = new SubscriptionJdbcSubTable(tableInfo);
                tableInfo.initWithDataFromDSY_RDB_SUB_COLUMNS();
                st.getSubscriptionJdbcSubTables().addElement(jst);
                rdbinfo.getTables().addElement(tableInfo);
            }
        }
        catch(Exception e) {
            if(DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME,"runSetSubscriptionJdbc",e);
        }

        // This repeats the in-try close so the cursor is also released when an exception skipped
        // it.
        close(mdobj);
        // The master connection's metadata object is released only after the loop, so it stays
        // available while every table is built and initialised.
        if(masterdb != null)
            masterdb.close(mastermdobj);
        if(DSYUtilities.tracingExit())
            DSYUtilities.traceExit(CLASSNAME,"runSetSubscriptionJdbc",new Object[] {s});
    }

    public Vector getSubscriptionJdbcAll()
    {
        if (supportsCachingSubscription) {
            return(cacheManager.getSubscriptionsOfType("DSYJDBC"));
        }
        // This is used only when caching is off. It selects subscriptions whose adapter signature
        // is DSYJDBC.
        return(runGetSubscriptions("adapter_id in (select dsy.adapters.id from dsy.adapters where dsy.adapters.signature=" + DSYUtilities.quote("DSYJDBC",false) + ")"));
    }

    public String getSubscriptionWhereClause(Client c,RDbTableInfo table)
    {
        // The JDBC and DPropr where-clause lookups both resolve to the mirror-to-target clause.
        return getSubscriptionWhereClause_MirrorToTarget(c,table);
    }

}
