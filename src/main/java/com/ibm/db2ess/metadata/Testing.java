/*
 * Command-line timing check of one large recursive SQL query on a connection taken from the
 * DSYDatabase singleton. It times 1000 runs through a single prepared statement, then 1000 runs
 * that each create and close a plain Statement, printing the elapsed milliseconds of each, and
 * finally runs the query once more and prints column 1 of every row. Any exception is printed, and
 * the finally block closes the JDBC objects and hands the connection back to DSYDatabase.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Testing 
{
    public static final String copyrightNotice = com.ibm.db2ess.metadata.MetaConstants.COPYRIGHTNOTICE;
    public Testing() 
    {
    }

    public static void main(String[] args) 
    {
        // For the group named GROUP1 the query walks its applications, their subscriptions and
        // their subscription tables, gathers config_changes rows under those objects newer than a
        // fixed timestamp, and groups them per state A, D and U with counts and latest timestamps.
        // It keeps A rows that outnumber D rows for the same object and parent, D rows that
        // outnumber A rows, and U rows with neither, dropping rows whose parent lies in the TREE_A
        // descendants of kept A objects.
        String sql = "with GRP(object_id, parent_id) as (select g.id, '' as pid from dsy.groups g where g.name='GROUP1'), GRP_APPS(object_id, parent_id) as (select ga.application_id, ga.group_id from dsy.group_applications ga, GRP where ga.group_id=GRP.object_id), APP_SUBS(object_id, parent_id) as (select sa.subscription_id, sa.application_id from dsy.application_subs sa, GRP_APPS where sa.application_id=GRP_APPS.object_id), SUB_TABLES(object_id, parent_id) as (select t.id, t.subscription_id from dsy.repl_sub_tables t, APP_SUBS where t.subscription_id=APP_SUBS.object_id), P(object_id, parent_id) as (select * from GRP_APPS union select * from APP_SUBS union select * from SUB_TABLES union select * from GRP),  CHANGES(state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type, insert_timestamp) as (select c.state, c.object_id, c.object_name, c.object_type, c.parent_object_id, c.parent_object_name, c.parent_object_type, c.insert_timestamp  from P, dsy.config_changes c where c.parent_object_id=P.object_id and c.insert_timestamp>'2002-12-19 21:10:23.304002' order by insert_timestamp asc), A as (select state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type, max(insert_timestamp) as insert_timestamp, count(*) as count from CHANGES where state='A' group by (state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type)), D as (select state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type, max(insert_timestamp) as insert_timestamp, count(*) as count from CHANGES where state='D' group by (state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type)), U as (select state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type, max(insert_timestamp) as insert_timestamp, count(*) as count from CHANGES where state='U' group by (state, object_id, object_name, object_type, parent_object_id, parent_object_name, parent_object_type)), A1 as (select A.* from A left outer join D on A.object_id=D.object_id and A.parent_object_id=D.parent_object_id where A.count>D.count or D.count is NULL order by A.insert_timestamp), TREE_A(object_id) as (select object_id from A1 union all select P.object_id from TREE_A, P where TREE_A.object_id=P.parent_id), D1 as (select D.* from D left outer join A on D.object_id=A.object_id and D.parent_object_id=A.parent_object_id where D.count>A.count or A.count is NULL and D.parent_object_id not in (select object_id from TREE_A) order by D.insert_timestamp), U1 as (select U.* from (U left outer join A1 on U.object_id=A1.object_id and U.parent_object_id=A1.parent_object_id) left outer join D1 on U.object_id=D1.object_id and U.parent_object_id=D1.parent_object_id where A1.count is NULL and D1.count is NULL and U.parent_object_id not in (select object_id from TREE_A) order by U.insert_timestamp), A2 as (select A1.* from A1 where A1.parent_object_id not in (select object_id from TREE_A)) select * from A2 union all select * from D1 union all select * from U1"; 
        Connection con=null;
        ResultSet rs=null;
        PreparedStatement pStmt = null;
        Statement stmt = null;
        
        try {
            con=DSYDatabase.getSingleInstance().getConnection();
            {
                // The start time is taken before preparing, so the single prepare is counted once
                // and all 1000 executions reuse that statement.
                long t = System.currentTimeMillis();
            	pStmt = con.prepareStatement(sql);
                for (int i = 0; i < 1000; i++) {
                	rs = pStmt.executeQuery();
                	rs.close();
                }
                pStmt.close();
                long t2 = System.currentTimeMillis();
            	System.out.println(t2 - t);
            }
            {
                // Every iteration creates, runs and closes its own Statement, so statement setup
                // is paid 1000 times in this figure.
                long t = System.currentTimeMillis();
            		for (int i = 0; i < 1000; i++) {
                			stmt = con.createStatement();
                			rs = stmt.executeQuery(sql);
                			rs.close();
                			stmt.close();
            		}
                long t2 = System.currentTimeMillis();
            	System.out.println(t2 - t);
            }
            // A final untimed run whose rows are printed.
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while(rs.next()) 
            {
                System.out.println("Entry:");
                // Only column 1 is printed, which is the state column of each unioned row.
                System.out.println(rs.getString(1));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            Util.close(rs);
            Util.close(pStmt);
            Util.close(stmt);
            // The connection is released to the DSYDatabase pool rather than closed.
            DSYDatabase.getSingleInstance().releaseConnection(con);
        }
    }
}
