package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMaster;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;
import java.sql.ResultSet;
import java.util.Vector;

public class DSYDatabase implements ConnectionFactory
{

    private static String CLASSNAME = "DSYDatabase";

    public String getSubscriptionWhereClause_MirrorToTarget(Client c,
            RDbTableInfo table)
    {
        if (c == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "getSubscriptionWhereClause_MirrorToTarget",
                        "client is null");
            }

            return "";
        }

        if (table == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "getSubscriptionWhereClause_MirrorToTarget",
                        "table is null");
            }

            return "";
        }

        if (table.getWhere_clause_MirrorToTarget() == null
                || table.getWhere_clause_MirrorToTarget().length() == 0)
        {
            return "";
        }

        String whereClause_MirrorToTarget =
                table.getWhere_clause_MirrorToTarget();
        Vector vClientProperties = c.getProperties();
        for (int i1 = 0, s1 = vClientProperties.size(); i1 < s1; i1++)
        {

            DataFilter componentDataFilter = (DataFilter)
                    vClientProperties.elementAt(i1);

            whereClause_MirrorToTarget =
                DSYUtilities.replace(whereClause_MirrorToTarget,
                              componentDataFilter.getName(),
                              componentDataFilter.getClientValue(), true);
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME,
                    "getSubscriptionWhereClause_MirrorToTarget",
                    "whereClause_MirrorToTarget="
                            + whereClause_MirrorToTarget + "; client=" + c
                            + "; client properties="
                            + DSYUtilities.toString(vClientProperties)
                            + "; table=" + table
                            );
        }


        return whereClause_MirrorToTarget;
    }

    public String getSubscriptionWhereClause_MasterToMirror(Client c,
            RDbTableInfo table)
    {
        if (c == null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "getSubscriptionWhereClause_MasterToMirror",
                        "client is null");
            }

            return "";
        }

        if (table == null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "getSubscriptionWhereClause_MasterToMirror",
                        "table is null");
            }

            return "";
        }

        if (table.getWhere_clause_MasterToMirror() == null
                || table.getWhere_clause_MasterToMirror().length() == 0)
        {
            return "";
        }

        String whereClause_MasterToMirror =
                table.getWhere_clause_MasterToMirror();
        Vector vClientProperties = c.getProperties();
        for (int i2 = 0, s2 = vClientProperties.size(); i2 < s2; i2++)
        {

            DataFilter componentDataFilter = (DataFilter)
                    vClientProperties.elementAt(i2);

            whereClause_MasterToMirror =
                DSYUtilities.replace(whereClause_MasterToMirror,
                              componentDataFilter.getName(),
                              componentDataFilter.getClientValue(), true);
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME,
                    "getSubscriptionWhereClause_MasterToMirror",
                    "whereClause_MasterToMirror="
                            + whereClause_MasterToMirror + "; client=" + c
                            + "; client properties="
                            + DSYUtilities.toString(vClientProperties)
                            + "; table=" + table
                            );
        }


        return whereClause_MasterToMirror;
    }


    private void runSetSubscriptionCustom(Subscription s)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "runSetSubscriptionCustom",
                    new Object[]
                    {s});
        }
        SubscriptionCustom sc = new SubscriptionCustom();
        sc.setParent(s);

        DSYDatabaseObject mdobj = null;
        try
        {
            mdobj = execute("SELECT OTHER FROM DSY.CUSTOM_SUBSCRIPTIONS "
                    + DSYUtilities.whereId("SUBSCRIPTION_ID", s.getId(), false));
            ResultSet rs = mdobj.getResultSet();
            if (rs != null && rs.next())
            {
                sc.setOther(trim(rs.getString(1)));
            }

        }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException(CLASSNAME,
                        "runGetSubscriptionCustom", e);
            }

        }
        close(mdobj);
        s.setObject(sc);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "runSetSubscriptionCustom",
                    new Object[]
                    {sc});
        }
    }


    public Subscription createDPROPRSubscription(
            String aName,
            String aDescription,
            String apply_qualifier,
            String target_database,
            String masterSystem,
            String masterInstance,
            String masterDatabase,
            String masterDatabasealias,
            String masterUserid,
            String masterPassword,
            String mirrorDatabase,
            String mirrorUserid,
            String mirrorPassword,
            String mirrorSync_window,
            Vector  repl_sub_tables)
    {

        Subscription subscription = getSubscriptionByName(aName);
        if (subscription != null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDPROPRSubscription", "subscription "
                        + subscription.getName()
                        + " already exists");
            }

            return null;
        }
        subscription = insertSubscription(aName, aDescription, "00000000000000000000000001", 0, "N", null,"Y");
        if (subscription == null)
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDPROPRSubscription",
                        "subscription insert failed");
            }

            return null;
        }

        insertDProprSubscriptionMaster(masterSystem,masterInstance,masterDatabase,masterUserid,masterPassword,masterDatabasealias);
        insertDProprSubscriptionMirror(mirrorDatabase,mirrorUserid,mirrorPassword,mirrorSync_window);
        String masterId = getDProprSubscriptionMasterId(masterSystem,masterInstance,masterDatabase);
        if (masterId == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "createDProprSubscription", "master id is null");
            }
            deleteSubscription(subscription);
            return null;
        }

        String mirrorId = getDProprSubscriptionMirrorId(mirrorDatabase);
        if (mirrorId == null)
        {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                        "createDProprSubscription", "mirror id is null");
            }
            deleteSubscription(subscription);
            return null;
        }
        if (!insertDProprReplSubscriptions(subscription.getId(),masterId,mirrorId,apply_qualifier,target_database))
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDProprSubscription", "insert dpropr repl subscriptions failed");
            }
            deleteSubscription(subscription);
            return null;
        }
        subscription = getSubscription(subscription.getId());
        if (!insertDProprRepl_sub_tables(subscription,repl_sub_tables))
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDProprSubscription", "insert dpropr repl sub tables failed");
            }
            deleteSubscription(subscription);
            return null;
        }
        subscription = getSubscription(subscription.getId());


        if (!createDPROPRTableMgr(subscription))
        {
            if (DSYUtilities.tracingError())
            {
                DSYUtilities.traceError(CLASSNAME,
                        "createDProprSubscription", "createDPROPRTableMgr failed");
            }
            deleteSubscription(subscription);
            return null;
        }
        subscription = getSubscription(subscription.getId());
        return subscription;
    }

    private void insertDProprSubscriptionMaster(
            String masterSystem,String masterInstance,String masterDatabase,String masterUserid,String masterPassword,String masterDatabasealias)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprSubscriptionMaster"
                    , new Object[]
                    {masterSystem,masterInstance,masterDatabase,masterUserid,masterDatabasealias});
        }



        String sql = "INSERT INTO DSY.REPL_MASTER (ID,SYSTEM,INSTANCE,DATABASE,USERID,PASSWORD,DATABASEALIAS) VALUES("
                +  DSYUtilities.generateUnique()
                + ','
                + SubscriptionDProprMaster.getSQLSystem(masterSystem)
                + ','
                + SubscriptionDProprMaster.getSQLInstance(masterInstance)
                + ','
                + SubscriptionDatasourceObject.getSQLDatabase(masterDatabase)
                + ','
                + SubscriptionDatasourceObject.getSQLUserid(masterUserid)
                + ','
                + SubscriptionDatasourceObject.getSQLPassword(masterPassword)
                + ','
                + SubscriptionDProprMaster.getSQLDatabasealias(masterDatabasealias)
                + ')';

        DSYDatabaseObject mdobj = null;
        try
        {
            mdobj = executeUpdate(sql);
        }
        catch (Exception e)
        {

        }


        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprSubscriptionMaster"
                    , null);
        }
        close(mdobj);
    }

    private String getDProprSubscriptionMasterId(
   String masterSystem,String masterInstance,
            String masterDatabase)
   {
       if (DSYUtilities.tracingEntry())
       {
           DSYUtilities.traceEntry(CLASSNAME, "getDProprSubscriptionMasterId", new Object[]
                   {masterSystem,masterInstance,masterDatabase});
       }

       String sql = "SELECT ID FROM DSY.REPL_MASTER WHERE( SYSTEM = "
                + SubscriptionDProprMaster.getSQLSystem(masterSystem)
                + " AND"
                + " INSTANCE = "
                + SubscriptionDProprMaster.getSQLInstance(masterInstance)
                + " AND"
                + " DATABASE = "
                + SubscriptionDProprMaster.getSQLInstance(masterDatabase)
                + ')';

       DSYDatabaseObject mdobj = null;
       String ID = null;
       try
       {
           mdobj = execute(sql);
           ResultSet mdrs = mdobj.getResultSet();
           if (mdrs != null && mdrs.next())
           {
               String rs = mdrs.getString(1);
               if ( rs != null ) {
                   rs = rs.trim();
               }
               ID = rs;
           }

       }
       catch (Exception e)
       {
           if (DSYUtilities.tracingException())
           {
               DSYUtilities.traceException(CLASSNAME,
                                           "getDProprSubscriptionMasterId", e);
           }
       }

       close(mdobj);
       if (DSYUtilities.tracingExit())
       {
           DSYUtilities.traceExit(CLASSNAME, "getDProprSubscriptionMasterId", new Object[]
                                  {ID});
       }
       return ID;

    }

    private void insertDProprSubscriptionMirror(
            String mirrorDatabase,String mirrorUserid,String mirrorPassword,String mirrorSync_window)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprSubscriptionMirror"
                    , new Object[]
                    { mirrorDatabase,mirrorUserid,mirrorSync_window});
        }

        String sql = "INSERT INTO DSY.REPL_MIRROR (ID, DATABASE, USERID, PASSWORD, SYNC_WINDOW) VALUES("
                +  DSYUtilities.generateUnique()
                + ','
                + SubscriptionDatasourceObject.getSQLDatabase(mirrorDatabase)
                + ','
                + SubscriptionDatasourceObject.getSQLUserid(mirrorUserid)
                + ','
                + SubscriptionDatasourceObject.getSQLPassword(mirrorPassword)
                + ','
                + SubscriptionDProprMirror.getSQLSync_window(mirrorSync_window)
                + ')';


        DSYDatabaseObject mdobj = null;
        try
        {
            mdobj = executeUpdate(sql);
        }
        catch (Exception e)
        {

        }


        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprSubscriptionMirror"
                    , null);
        }
        close(mdobj);
    }
    private String getDProprSubscriptionMirrorId(
            String mirrorDatabase)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "getDProprSubscriptionMirrorId", new Object[]
                                    {mirrorDatabase});
        }




        String sql = "SELECT ID FROM DSY.REPL_MIRROR WHERE( DATABASE = "
                + SubscriptionDatasourceObject.getSQLDatabase(mirrorDatabase)
                + ')';


        DSYDatabaseObject mdobj = null;
        String ID = null;
        try
        {
            mdobj = execute(sql);
            ResultSet mdrs = mdobj.getResultSet();
            if (mdrs != null && mdrs.next())
            {
                String rs = mdrs.getString(1);
                if ( rs != null ) {
                    rs = rs.trim();
                }
                ID = rs;
            }

        }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException(CLASSNAME,
                                            "getDProprSubscriptionMirror", e);
            }
        }

        close(mdobj);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "getDProprSubscriptionMirrorId", new Object[]
                                   {ID});
        }
        return ID;

    }
    private boolean insertDProprReplSubscriptions( String subscriptionId,String masterId, String mirrorId, String apply_qualifier,String target_database)
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprReplSubscriptions", new Object[]
                    {subscriptionId,masterId,mirrorId,apply_qualifier,target_database});
        }
        String sql = "INSERT INTO DSY.REPL_SUBSCRIPTIONS (SUBSCRIPTION_ID,REPL_MASTER_ID,REPL_MIRROR_ID,APPLY_QUALIFIER,TARGET_DATABASE) VALUES("
                + Subscription.getSQLId(subscriptionId)
                + ','
                + SubscriptionDatasourceObject.getSQLId(masterId)
                + ','
                + SubscriptionDatasourceObject.getSQLId(mirrorId)
                + ','
                + SubscriptionDPropr.getSQLApply_qualifier(apply_qualifier)
                + ','
                + SubscriptionDPropr.getSQLTarget_database(target_database)
                + ')';
        boolean successful = false;
        DSYDatabaseObject mdobj = null;
        try
            {
                mdobj = executeUpdate(sql);

                if (mdobj.getUpdateCount()==1)
                {

                }
                successful = true;


            }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException(CLASSNAME,
                                            "insertDProprReplSubscriptions", e);
            }
        }
        close(mdobj);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprReplSubscriptions", new Object[]
                                   {String.valueOf(successful)});
        }
        return successful;
    }
    private boolean insertDProprRepl_sub_tables(Subscription subscription,Vector repl_sub_tables)
    {
        if ( subscription == null ) {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                                          "insertDProprRepl_sub_tables", "subscription is null");
            }
            return false;
        } else {
         if ( repl_sub_tables == null ) {
            repl_sub_tables = new Vector();
         }
        }

        Vector v = getMirrorTables(subscription);
        if ( v == null ) {
            if (DSYUtilities.tracingWarning())
            {
                DSYUtilities.traceWarning(CLASSNAME,
                                          "insertDProprRepl_sub_tables", "getMirrorTables returned null");
            }
            return false;
        }

        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(CLASSNAME, "insertDProprRepl_sub_tables", new Object[]
                                    {subscription,DSYUtilities.toString(repl_sub_tables)});
        }

        boolean successful = true;
        DSYDatabaseObject mdobj = null;
        for ( int i=0;i < v.size(); i++ )
        {
            // source schema, source table, target schema, target table
            String[] tables = (String[])v.elementAt(i);
            String sql = "INSERT INTO DSY.REPL_SUB_TABLES "
                         + "(SUBSCRIPTION_ID,"
                         + "SOURCE_SCHEMA,"
                         + "SOURCE_TABLE,"
                         + "TARGET_SCHEMA,"
                         + "TARGET_TABLE,"
                         + "ID,"
                         + "ORDER"
                         + ") VALUES("
                         + subscription.getSQLId()
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLSource_schema(tables[0])
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLSource_table(tables[1])
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLTarget_schema(tables[2])
                         + ','
                         + com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable.getSQLTarget_table(tables[3])
                         + ','
                         + DSYUtilities.generateUnique()
                         + ','
                         + String.valueOf(i+1)
                         + ')';

            try
            {
                mdobj = executeUpdate(sql);

                if (mdobj.getUpdateCount()==1)
                {
                }
                else {
                    successful = false;
                }


            }
            catch (Exception e)
            {
                if (DSYUtilities.tracingException())
                {
                    DSYUtilities.traceException(CLASSNAME,
                                                "insertDProprRepl_sub_tables", e);
                }
            }
            close(mdobj);
            // copy the settings of the matching sub table onto the inserted row
            for ( int ii=0;ii < repl_sub_tables.size();ii++ )
            {
                SubscriptionRDbSubTable srst = (SubscriptionRDbSubTable)repl_sub_tables.elementAt(ii);
                if ( !tables[0].equals(srst.getSource_schema()) ) {
                    successful = false;
                    continue;
                }
                if ( !tables[1].equals(srst.getSource_table()) ) {
                    successful = false;
                    continue;
                }
                if ( !tables[2].equals(srst.getTarget_schema()) ) {
                    successful = false;
                    continue;
                }
                if ( !tables[3].equals(srst.getTarget_table()) ) {
                    successful = false;
                    continue;
                }
                sql = "UPDATE DSY.REPL_SUB_TABLES SET"
                             + " DELETEAUTH = " + srst.getSQLDeleteauth()
                             + ", INSERTAUTH = " + srst.getSQLInsertauth()
                             + ", SELECTAUTH = " + srst.getSQLSelectauth()
                             + ", UPDATEAUTH = " + srst.getSQLUpdateauth()
                             + ", WHERE_CLAUSE = " + srst.getSQLWhere_clause()
                             + ", WHERE_CLAUSE2 = " + srst.getSQLWhere_clause_MasterToMirror()
                             + ", ENCRYPT = " + srst.getSQLEncrypt()
                             + ", TABLESPACE = " + srst.getSQLMirrorTablespace()
                             + ", JOINFILTER = " + srst.getSQLJoinfilter()
                             + ", SOURCE_TABLESPACE = " + srst.getSQLSourceTablespace()
                             + " WHERE ("
                             + " SUBSCRIPTION_ID = "
                         + subscription.getSQLId()
                         + " and"
                         + " SOURCE_SCHEMA = "
                         + srst.getSQLSource_schema()
                         + " and"
                         + " SOURCE_TABLE = "
                         + srst.getSQLSource_table()
                         + " and"
                         + " TARGET_SCHEMA = "
                         + srst.getSQLTarget_schema()
                         + " and"
                         + " TARGET_TABLE = "
                         + srst.getSQLTarget_table()
                         + ')';

                try
                    {
                        mdobj = executeUpdate(sql);

                        if (mdobj.getUpdateCount()==1)
                        {
                        }
                        else {
                            successful = false;
                        }


                    }
                    catch (Exception e)
                    {
                        if (DSYUtilities.tracingException())
                        {
                            DSYUtilities.traceException(CLASSNAME,
                                                        "insertDProprRepl_sub_tables", e);
                        }
                    }
                    close(mdobj);
            }
                close(mdobj);
        }

        close(mdobj);
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(CLASSNAME, "insertDProprRepl_sub_tables", new Object[]
                                   {String.valueOf(successful)});
        }
        return successful;
}


}
