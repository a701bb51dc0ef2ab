package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.dsylog.CtrlDBLogger;
import com.ibm.mobileservices.adapter.rdb.ReplicationTableMgr;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.log.Log;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.ResultSet;
import java.util.Vector;

public class DSYDatabase implements ConnectionFactory {
    private static String CLASSNAME = "DSYDatabase";

    /**
     * Nothing in this class clears this flag, so the cache paths are the ones taken.
     */
    private boolean supportsCachingSubscription = true;  // allow caching

    private static DSYCacheManager cacheManager;

    /**
     * Get list of mirror tables based on a DPropR subscription name.
     * @param subscription
     */
    private Vector getMirrorTables(Subscription subscription) {
        // Mirror tables can be read only when the subscription has a DPropR mirror object; without
        // one the result is null.
        SubscriptionDProprMirror mirrorObj = subscription.getObjectAsDPropr().getMirrorAs();
        if (mirrorObj == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getMirrorTables","subscription mirror object is null");
            return null;
        }

        String jdbcserver = "JDBC:DB2:"+mirrorObj.getDatabase();
        // The URL is built from the mirror's database name and always uses the DB2 app driver.
        DSYDatabase mirror = getCachedDatabase(jdbcserver,"COM.ibm.db2.jdbc.app.DB2Driver",mirrorObj.getUserid(),mirrorObj.getPassword());

        // if connect to mirror
        if (mirror == null || !mirror.isConnected()) {
            if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getMirrorTables","failed to connect to mirror");
            return null;
        }

        // get list from mirror
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"getMirrorTables",new Object[] {subscription});

        String setName = subscription.getName();
        // Doubling single quotes keeps a name containing ' inside the SQL literal.
        if (setName != null) { setName = setName.replace("'", "''"); } // escape quotes in SQL literal

        String sql;
        sql = "SELECT "
            + "SOURCE_OWNER, "
            + "SOURCE_TABLE, "
            + "TARGET_OWNER, "
            + "TARGET_TABLE "
            + "FROM "
            + "ASN.IBMSNAP_SUBS_MEMBR "
            + "WHERE( "
            + "SET_NAME = '"+setName+"'"
            + " AND"
            + " WHOS_ON_FIRST = 'S'"
            + ")";

        DSYDatabaseObject mdobj = null;
        Vector v = new Vector();
        try {
            mdobj = mirror.execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if (rs != null) {
                String rs1,rs2,rs3,rs4;
                while (rs.next()) {
                    rs1 = rs.getString(1); if (rs1 != null) { rs1 = rs1.trim(); }
                    rs2 = rs.getString(2); if (rs2 != null) { rs2 = rs2.trim(); }
                    rs3 = rs.getString(3); if (rs3 != null) { rs3 = rs3.trim(); }
                    rs4 = rs.getString(4); if (rs4 != null) { rs4 = rs4.trim(); }
                    // Each element is {source owner, source table, target owner, target table},
                    // trimmed, with SQL NULLs kept as null.
                    v.addElement(new String[] {rs1,rs2,rs3,rs4});
                }
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"getMirrorTables",e);
        }
        // This close and shutdown run whether or not the query threw, because the catch above
        // swallows the exception.
        mirror.close(mdobj);
        mirror.shutdown();

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"getMirrorTables",new Object[] {DSYUtilities.toString(v)});

        // An empty list comes back as null, so null covers all of these cases: no mirror object,
        // connection failure, query error and no matching rows.
        if (v.size() == 0) { return null; }

        return v;
    }

    /**
     * Create DPROPR table manager
     * @param subscription
     * @return true is created, false otherwise
     */
    private boolean createDPROPRTableMgr(Subscription subscription) {
        Vector tables = new Vector();
        boolean successful = false;
        try {
            if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry("DSYDatabase", "createDPROPRTableMgr", new Object[] {"call QSDProprTableMgr.setup", tables});

            DB2DbInfo db2dbinfo = new DB2DbInfo(subscription);
            // Setup runs only for a non-empty table list, so an empty or null list returns false
            // without calling ReplicationTableMgr.
            tables = db2dbinfo.getTablesAsDB2DbInfo();

            if (tables != null && tables.size() > 0) {
                ReplicationTableMgr.setup(subscription, tables);
                successful = true;
            }

        } catch (Exception e) /* setup QSDProprTableMgr */ {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"createDPROPRTableMgr setup",e);
        }

        // Cleanup runs only when a non-empty table list was obtained and setup then threw. If
        // getting the list itself fails, tables is still the empty Vector and nothing is dropped.
        if (!successful && tables.size() > 0) {
            // on setup error attempt clean up
            try {
                ReplicationTableMgr.dropTables(subscription,tables);
            } catch (Exception e) {
                if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"createDPROPRTableMgr drop tables",e);
            }
        }

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit("SubscriptionDProprDialog", "createDPROPRTableMgr", new Object[] {"done QSDProprTableMgr.setup","successful="+successful});

        return successful;
    }

    public Adapter getAdapter(String id) {
        if (id == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getAdapter","id is null");
            return null;
        }
        // While caching is on, the cache answers and DSY.ADAPTERS is not queried.
        if (supportsCachingSubscription) {
            // get from cache
            return cacheManager.getAdapter(null,id);
        }
        Vector v = runGetAdapters("ID="+Adapter.getSQLId(id)); // get from database
        // Exactly one matching row is required; zero or several rows give null.
        if (v != null && v.size() == 1) {
            return (Adapter)v.elementAt(0);
        }
        if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getAdapter","no adapters found");
        return null;
    }

    public Adapter getAdapterByName(String name) {
        if (name == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getAdapterByName","name is null");
            return null;
        }
        if (supportsCachingSubscription) {
            // get from cache
            return cacheManager.getAdapterByName(null,name);
        }
        Vector v = runGetAdapters("NAME="+Adapter.getSQLName(name)); // get from database
        if (v != null && v.size() == 1) {
            return (Adapter)v.elementAt(0);
        }
        if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getAdapterByName","adapter not found");
        return null;
    }

    public Adapter getAdapter(Subscription sub) {
        if (sub == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getAdapter","subscription is null");
            return null;
        }
        return getAdapter(sub.getAdapter_id());
    }

    /**
     * A null where clause lists every adapter. On error the vector holds the rows read so far and
     * is never null.
     */
    private Vector runGetAdapters(String whereClause) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"runGetAdapters",new Object[] {whereClause});

        Vector v = new Vector();

        DSYDatabaseObject mdobj = null;
        try {
            String sql = "SELECT ID,NAME,DESCRIPTION,FILE_ATTRIBUTES,COMM_ATTRIBUTES,SIGNATURE,CLASSNAME FROM DSY.ADAPTERS";
            if (whereClause != null) {
                sql = sql + " WHERE " + whereClause;
            }

            mdobj = execute(sql);
            ResultSet rs = mdobj.getResultSet();
            if (rs != null) {
                while (rs.next()) {
                    Adapter obj = new Adapter();
                    obj.setId(trim(rs.getString(1)));
                    obj.setName(trim(rs.getString(2)));
                    obj.setDescription(trim(rs.getString(3)));
                    obj.setFile_attributes(trim(rs.getString(4)));
                    obj.setComm_attributes(trim(rs.getString(5)));
                    obj.setSignature(trim(rs.getString(6)));
                    obj.setClassname(trim(rs.getString(7)));
                    v.addElement(obj);
                }
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"runGetAdapters",e);
        }
        close(mdobj);

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"runGetAdapters",new Object[] {DSYUtilities.toString(v)});

        return v;
    }

    public boolean log(String msgnum) {
        return log(msgnum, null, null, null, null);
    }

    public boolean log(String msgnum, String[] msgvalues) {
        return log(msgnum,msgvalues,null,null,null);
    }

    public boolean logUsername(String msgnum, String[] msgvalues, String username) {
        return log(msgnum,msgvalues,username,null,null);
    }

    public boolean logUsernameSubscriptionname(String msgnum, String[] msgvalues, String username, String subscriptionname) {
        return log(msgnum,msgvalues,username,subscriptionname,null);
    }

    public boolean logDatabasename(String msgnum, String[] msgvalues, String databasename) {
        return log(msgnum,msgvalues,null,null,databasename);
    }

    public boolean log(String msgnum, String[] msgvalues, String username, String subscriptionname, String databasename) {
        // Every log overload ends here, passing null for each username, subscription name or
        // database name it does not take.
        return CtrlDBLogger.log(msgnum,msgvalues,username,subscriptionname,databasename);
    }

    /**
     * Purge logs older than time in days
     * @param days the maximum age in days
     * @return the number of rows deleted
     */
    public int logPurgeOlderThan(int days) {
        // days() compares calendar days only. With days=30, rows dated 30 or more days before
        // today are deleted.
        return logPurgeRun(" where (days(dsy.log.timestamp) < (days(CURRENT TIMESTAMP) - "+days+"))");
    }

    /**
     * Purge logs to size.
     * Number of logs in database kept at Log.PruneToSize value.  Purges oldest log records first.
     * Default Log.PruneToSize is 10000.
     */
    public int logPruneToSize() {
        int pruneToSize = DSYPropertiesInstance.getSingleInstance().getInt("DSYGdflt","Log.PruneToSize",10000);
        // A zero or negative Log.PruneToSize turns pruning off.
        if (pruneToSize <= 0) {
            return 0;
        }

        DSYDatabase db = getSingleInstance();
        DSYDatabaseObject mdobj = null;

        // count number of logs
        int rowCount = 0;
        try {
            mdobj = db.execute("select count(*) from dsy.log");
            ResultSet rs = mdobj.getResultSet();
            if (rs.next()) {
                rowCount = rs.getInt(1);
            }
        } catch (Exception e) {
            // The close after this block is not reached on this path, so the result is closed
            // before returning.
            db.close(mdobj);
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"logPruneToSize",e);
            return 0;
        }
        db.close(mdobj);

        // verify number of logs over prune length
        if (rowCount < pruneToSize) {
            return 0;
        }

        // get timestamp
        String timestamp = null;
        int counter = rowCount - pruneToSize;
        try {
            mdobj = db.execute("select timestamp from dsy.log order by timestamp");
            ResultSet rs = mdobj.getResultSet();
            // This stops after the (rowCount - pruneToSize) oldest rows. For example, 10050 rows
            // with a size of 10000 leave timestamp on the 50th oldest row. The delete below uses
            // <=, so rows sharing that timestamp are removed too, and the table can end slightly
            // under the size.
            while (rs.next() && counter > 0) {
                timestamp = rs.getString(1);
                counter--;
            }
        } catch (Exception e) {
            db.close(mdobj);
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"logPruneToSize",e);
            return 0;
        }
        db.close(mdobj);

        if (timestamp == null) {
            return 0;
        }

        return logPurgeRun(" where (timestamp<="+Log.getSQLTimestamp(timestamp)+")");
    }

    /**
     * Run delete on logs.
     * @param whereClause where clause
     * @return int number of rows deleted
     */
    private int logPurgeRun(String whereClause) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"logPurgeRun",new Object[] {whereClause});

        // -1 is returned when the delete throws, as distinct from 0 rows deleted.
        int count = -1;
        DSYDatabaseObject mdobj = null;
        try {
            String sql = "DELETE FROM DSY.LOG";
            if (whereClause != null) {
                sql = sql + ' ' + whereClause;
            }

            mdobj = executeUpdate(sql);
            count = mdobj.getUpdateCount();

        } catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"logPurgeRun",e);
        }
        close(mdobj);

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"logPurgeRun",new Object[] {String.valueOf(count)});

        return count;
    }

    /**
     * Return a vector of unique RDbInfo(s)
     * @return Vector of unique RDbInfo(s), or empty Vector if none
     */
    public Vector getUniqueRDbInfo() {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"getUniqueRDbInfo",null);

        Vector v = null;

        // With caching on, the cache's result is returned as is and the per-subscription merge
        // below is skipped.
        if (supportsCachingSubscription) {
            // get from cache
            v = cacheManager.getUniqueRDbInfo();
            if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"getUniqueRDbInfo",new Object[] {DSYUtilities.toString(v)});
            return v;
        }

        v = new Vector();
        Vector subs = getSubscriptionRDbAll();
        if (subs == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getUniqueRDbInfo","subscriptions is null");
            return v;
        }

        if (DSYUtilities.tracingInfo()) {
            String className = CLASSNAME;
            DSYUtilities.traceInfo(className,"getUniqueRDbInfo","cached allSubscriptions.size="+cacheManager.getSubscriptionCount()+": "+DSYUtilities.toString(cacheManager.subscriptions()));
            DSYUtilities.traceInfo(className,"getUniqueRDbInfo","found "+subs.size()+" RDb subscriptions: "+DSYUtilities.toString(subs));
        }
        for (int i=0; i < subs.size(); i++) {
            Subscription s = (Subscription)(subs.elementAt(i));
            RDbInfo dbinfo = getRDbInfo(s);
            if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","subscription #"+i+" "+s.getName()+" RDbInfo="+dbinfo);
            RDbInfo existing_dbinfo = null;
            if (dbinfo.isValid()) {
                if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo is valid");
                // check unique
                boolean foundsw = false;
                for (int ii=0; ii < v.size(); ii++) {
                    RDbInfo tdbinfo = (RDbInfo)(v.elementAt(ii));
                    // Uniqueness is by exact, case-sensitive name. The first RDbInfo seen for a
                    // name is kept, and later subscriptions with that name only merge their tables
                    // into it through addUniqueTables.
                    if (tdbinfo.getName().equals(RDbInfo.getName(s))) {
                        existing_dbinfo = tdbinfo;
                        foundsw = true;
                        break;
                    }
                }

                if (!foundsw) {
                    // this is a unique RDbInfo add it to our list
                    if (dbinfo.isValid()) {
                        if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo not found in vector, adding");
                        if (dbinfo instanceof DB2DbInfo) {
                            v.addElement(((DB2DbInfo)dbinfo).cloneDB2DbInfo());
                        } else {
                            v.addElement(dbinfo.cloneRDbInfo());
                        }
                    }
                } else {
                    // add the unique table(s) of this RDbInfo that have not already been added
                    if (dbinfo instanceof DB2DbInfo) {
                        existing_dbinfo.addUniqueTables(((DB2DbInfo)dbinfo).cloneDB2DbInfo());
                    } else {
                        existing_dbinfo.addUniqueTables(dbinfo.cloneRDbInfo());
                    }
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo found in vector, adding unique tables");
                }
            } else {
                if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME,"getUniqueRDbInfo","RDbInfo is invalid: "+dbinfo);
            }
        }

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME,"getUniqueRDbInfo",new Object[] {DSYUtilities.toString(v)});

        return v;
    }

    /**
     * Get RDbInfo of subscription
     */
    public synchronized RDbInfo getRDbInfo(Subscription s) {
        if (s == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getRDbInfo","subscription is null");
            return null;
        }
        // Only RDb-type subscriptions yield an RDbInfo; other types and null give null.
        if (!s.isTypeRDb()) {
            if (DSYUtilities.tracingError()) DSYUtilities.traceError(CLASSNAME,"getRDbInfo","subscription not type rdb");
            return null;
        }

        return s.getRDbInfo();
    }

    /**
     * Get RDbInfo by database name
     */
    public RDbInfo getRDbInfo(String database) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME,"getRDbInfo",new Object[] {database});

        if (database == null) {
            if (DSYUtilities.tracingWarning()) DSYUtilities.traceWarning(CLASSNAME,"getRDbInfo","name is null");
            return null;
        }

        Vector v = getUniqueRDbInfo();
        for (int i=0; i < v.size(); i++) {
            RDbInfo dbinfo = (RDbInfo)v.elementAt(i);
            if (dbinfo != null) {
                // Lookup ignores case and returns the first match, although the uniqueness check
                // above is case-sensitive.
                if (dbinfo.getName().equalsIgnoreCase(database)) {
                    return dbinfo;
                }
            }
        }
        return null;
    }

    /**
     * Return true if parameter is a UDB driver
     */
    public static boolean isDB2Driver(String foo) {
        // Both the app and net DB2 driver class names count as DB2; any other name, or null, does
        // not.
        if (foo != null && (
            foo.equals("COM.ibm.db2.jdbc.app.DB2Driver")
         || foo.equals("COM.ibm.db2.jdbc.net.DB2Driver")  ))  {
            return true;
        }
        return false;
    }

    /**
     * Return true if parameter is a UDB Type 2 driver (local)
     */
    public static boolean isDB2DriverLocal(String foo) {
        // Only the app driver class name counts here.
        if (foo != null && (
            foo.equals("COM.ibm.db2.jdbc.app.DB2Driver") ))  {
            return true;
        }
        return false;
    }

    /**
     * Return true if current database selection is a UDB driver
     */
    public boolean isDB2() {
        return isDB2Driver(getJdbcDriver());
    }

    /**
     * Return true if url supports DB2 390
     */
    public boolean isDB2390() {
        boolean is390 = false;
        DSYDatabaseObject obj = null;
        try {
            obj = getDatabaseMetaData();
            // The whole product name must equal "DB2", ignoring case. Any exception, including a
            // null product name, yields false.
            is390 = ((obj.getMetaData().getDatabaseProductName().equalsIgnoreCase("DB2")));
        } catch (Exception e) { }
        close(obj);
        return is390;
    }

    /**
     * Return true if url supports DB2 400
     */
    public boolean isDB2400() {
        boolean isAS400 = false;
        DSYDatabaseObject obj = null;
        try {
            obj = getDatabaseMetaData();
            // The whole product name must equal "AS", ignoring case; errors yield false.
            isAS400 = ((obj.getMetaData().getDatabaseProductName().equalsIgnoreCase("AS")));
        } catch (Exception e) { }
        close(obj);
        return isAS400;
    }

    /**
     * Return true if url supports DB2 400 version 5 release 1
     */
    public boolean isDB2400SupportedVersion() {
        // This check opens and closes its own metadata object before the one below is opened.
        if (!isDB2400()) {
            return false;
        }

        boolean isSupported = false;
        DSYDatabaseObject obj = null;
        try {
            obj = getDatabaseMetaData();
            String version = obj.getMetaData().getDatabaseProductVersion();
            version = StrUtil.trim(version);
            // Only the text before the first space is used as the version.
            int indexOfSpace = version.indexOf(' ');
            if (indexOfSpace  > -1) { // get first item or none
                version = version.substring(0,indexOfSpace);
            }
            if (version == null || version.length() == 0) {
                // This early return skips the close at the end, so the metadata object is closed
                // here.
                close(obj);
                return false;
            }
            version = version.replace('.', ';');
            Vector versions = DSYUtilities.getPropertiesAsVector(version);
            version = "";
            for (int i=0; i<versions.size(); i++) {
                String av = (String)versions.elementAt(i);
                if (i == 0) {
                    version = av;
                } else if (i == 1) {
                    version = version+"."+av;
                } else {
                    version = version+av;
                }
            }
            Double dv = new Double(version);
            double v = dv.doubleValue();
            // The version string is rebuilt as major.minor with every later part appended without
            // a separator: parts 05, 01, 0000 give "05.010000", which is 5.01 and passes. Parts 5,
            // 1 give 5.1, which also passes; any non-numeric part makes the Double constructor
            // throw, and the catch then leaves the result false.
            if (v >= 5.01) { // 5.1 supported, support no older
                isSupported = true;
            }
        } catch (Exception e) {
            DSYUtilities.traceException(CLASSNAME,"isDB2400SupportedVersion",e);
        }

        close(obj);

        return isSupported;
    }

}
