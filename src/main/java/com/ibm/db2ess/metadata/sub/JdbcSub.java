/*
 * Extends the relational subscription with JDBC master and mirror ids and a target database name.
 * It reads these from a query row, writes them to dsy.jdbc_subscriptions and renders them as add
 * XML. Insert and update call the base method first, so the base subscription is written before
 * the JDBC row that shares its byteId_ key. getAddXML wraps the base common and table XML in an
 * AddJdbcSubscription element.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Adds the JdbcSub attributes to RDbSub.
*/
public class JdbcSub extends RDbSub
{
    private static final String CLASSNAME = "JdbcSub";

    /**
     * Select-list fragment for the JDBC columns, with target_database aliased to
     * jdbc_target_database; JDBCSUB_COLUMN_COUNT matches its three entries.
     */
    static final String JDBCSUB_COLUMNS =
        " js.jdbc_master_id, js.jdbc_mirror_id, js.target_database as jdbc_target_database ";
    static final int    JDBCSUB_COLUMN_COUNT = 3;

    static final String SQL_INSERT_JDBCSUB =
        "insert into dsy.jdbc_subscriptions(subscription_id, jdbc_master_id, jdbc_mirror_id, target_database) values(?,?,?,?)";
    static final String SQL_UPDATE_JDBCSUB =
        "update dsy.jdbc_subscriptions set jdbc_master_id=?, jdbc_mirror_id=?, target_database=? where subscription_id=?";

    static final String ADD_TAG_START = "<AddJdbcSubscription>";
    static final String ADD_TAG_END   = "</AddJdbcSubscription>";

    public void construct(ResultSet rs, int offset) throws SQLException
    {
        super.construct(rs, offset);
        // After the base class reads its columns, the three JDBC fields are read at fixed
        // positions 16 to 18, not relative to offset.
        masterId_ = rs.getBytes(16);
        mirrorId_ = rs.getBytes(17);
        targetDatabase_ = rs.getString(18);
        Debug.ASSERT(true);
    }

    /**
    * Returns the gui object of the base subscription.
    * @return the gui object
    */
    public Object getGUI()
    {
        return super.getGUI();
    }

    public void insert(Connection conn) throws SQLException
    {
        super.insert(conn);

        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(SQL_INSERT_JDBCSUB);
            // Bind order follows the insert column list: subscription key first, then master id,
            // mirror id and target database.
            ps.setBytes(1, byteId_);
            ps.setBytes(2, masterId_);
            ps.setBytes(3, mirrorId_);
            ps.setString(4, targetDatabase_);
            ps.executeUpdate();
        }
        finally
        {
            // Runs in finally so the statement is released even when binding or executeUpdate
            // throws.
            Util.close(ps);
        }
    }

    public void update(Connection conn) throws SQLException
    {
        super.update(conn);

        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(SQL_UPDATE_JDBCSUB);
            ps.setBytes(1, masterId_);
            ps.setBytes(2, mirrorId_);
            ps.setString(3, targetDatabase_);
            // The key is bound last because it fills the where-clause placeholder after the three
            // set values.
            ps.setBytes(4, byteId_);
            ps.executeUpdate();
        }
        finally
        {
            Util.close(ps);
        }
    }

    public void getAddXML(StringBuffer buff, int indent)
    {
        // With indent 2, the element tags get two xmlspace units and the nested common XML,
        // attributes and tables get three.
        char[] space = Util.repeat(indent, Util.xmlspace);
        buff.append(Util.CRLF);
        buff.append(space).append("<AddJdbcSubscription>");
        appendCommonSubXML(buff, indent+1);

        char[] space2 = Util.repeat(indent + 1, Util.xmlspace);
        XMLUtil.addAttrib(buff, "MasterDb", master_.getDatabase(), space2);
        XMLUtil.addAttrib(buff, "MasterDriver", master_.getDriver(), space2);
        // Master attributes are always written, so master_ must be set before this call; mirror
        // attributes appear only when a mirror exists.
        if (mirror_ != null)
        {
            XMLUtil.addAttrib(buff, "MirrorDb", mirror_.getDatabase(), space2);
            XMLUtil.addAttrib(buff, "MirrorDriver", mirror_.getDriver(), space2);
        }
        appendTablesXML(buff, indent+1);

        buff.append(Util.CRLF);
        buff.append(space).append("</AddJdbcSubscription>");
    }

    public boolean isTypeJdbc() { return true; }

    /**
    * Drops a JDBC sub.
    * Calls the base drop() function.
    */
    public void drop(Connection conn, ProgressListener l, boolean stopOnError) throws SQLException
    {
        super.drop(conn, l, stopOnError);
    }

    public int getType()
    {
        return 1;
    }

	public static final String copyrightNotice =
		"Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Corp. 1999, 2003"
		+ "     All Rights Reserved." + "  US Government Users Restricted Rights - "
		+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract "
		+ "with Examplesoft Corp.";
}
