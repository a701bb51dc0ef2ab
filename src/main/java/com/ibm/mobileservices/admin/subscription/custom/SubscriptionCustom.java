/*
 * Holds the OTHER text of one row in DSY.CUSTOM_SUBSCRIPTIONS, keyed by the id of a parent
 * Subscription. The parent constructor reads that text through a connection it gets and frees
 * itself. insert and updateOther write SQL literals through a Context supplied by the caller.
 * toCompareString and isChanged compare one instance with another. The no-argument constructor
 * leaves parent null, so setParent must be called before any method that reads the parent id.
 */
package com.ibm.mobileservices.admin.subscription.custom;

import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;

import common.Context;
import common.SQLExecute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Title:        SubscriptionCustom
* Description:  Part of the logical definition of the SubscriptionCustom table.
*               It provides methods to manipulate an SubscriptionCustom object.
*/

public class SubscriptionCustom {

    private Subscription parent;
    /**
     * Starts empty; it becomes null if the loaded column value is SQL NULL.
     */
    private String other = "";

    public final static String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Inc.";

    public SubscriptionCustom() {
        if (DSYUtilities.tracingConstructor()) {DSYUtilities.traceConstructor(getClass().getName(), null);}
    }

    /**
     * Loads OTHER for the parent's id at once, reporting any failure to the GUI instead of
     * throwing it.
     */
    public SubscriptionCustom(Subscription aParent) {
        if (DSYUtilities.tracingConstructor()) {DSYUtilities.traceConstructor(getClass().getName(), new Object [] {aParent});}
        setParent(aParent);

        // Reset first, so a failed query or a missing row leaves OTHER as "".
        setOther("");

        Context context = new Context(null);
        Connection con = getParent().getDatabase().getConnection(context);
        // If getting the connection failed, the error is reported, the connection is freed, and
        // the method returns with OTHER still "".
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
            getParent().getDatabase().freeConnection(con);
            return;
        }

        String sql = "select other from DSY.custom_subscriptions ";

        // Adds the condition that whereId builds on SUBSCRIPTION_ID from the parent id.
        sql += DSYUtilities.whereId("SUBSCRIPTION_ID",getParent().getId(),false);

        if (DSYUtilities.tracingSQL()) {DSYUtilities.traceSQL(getClass().getName(), "constructor",  new Object [] {aParent}, sql);}

        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();

        ResultSet rs = context.getResultSet();
        // A null result set means the query failed; the details are in the context.
        if (rs == null) {
            DSYUtilGUI.handleException(context);
        } else {
            // Only the first row is used
            try {
                if (rs.next()) {
                    // Non-null text is trimmed, so "abc  " is stored as "abc"; null is kept as it
                    // is.
                    String value = rs.getString(1);
                    if (value != null) {
                        value = value.trim();
                    }
                    setOther(value);
                }
                rs.close();
            } catch (SQLException e) {
                DSYUtilGUI.handleException(e);
                // A second close is tried after a read error; if that also fails, the error is
                // ignored.
                try {
                    rs.close();
                } catch (SQLException e2) {
                    // already reported above
                }
            }
        }

        // Reached on every path except the early return above, which frees the connection itself.
        getParent().getDatabase().freeConnection(con);
    }

    /**
     * Runs on the caller's context and neither commits nor checks for errors, so the caller must
     * inspect the context afterwards. The values are built as quoted literals, not bound as
     * parameters.
     */
    public void insert(Context context, String aOther) {
        String sql = "INSERT INTO DSY.CUSTOM_SUBSCRIPTIONS";

        sql += " (SUBSCRIPTION_ID,OTHER)";

        sql += " VALUES(" +
               getSQLSubscription_id() +
               "," +
               getSQLOther(aOther) +
               ")";

        if (DSYUtilities.tracingSQL()) {DSYUtilities.traceSQL(getClass().getName(), "insert", new Object [] {context, aOther}, sql);}

        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    public void updateOther(Context context, String aValue) {
        // The value is quoted by getSQLOther before update places it in the statement.
        update(context, "OTHER", getSQLOther(aValue));
    }

    /**
     * aField is added as it stands and aValue must already be an SQL literal; the update affects
     * only the row matching the parent id.
     */
    private void update(Context context, String aField, String aValue) {
        String sql = "UPDATE DSY.CUSTOM_SUBSCRIPTIONS ";

        sql += "SET " + aField + " =";

        sql += " " + aValue;

        sql += DSYUtilities.whereId("SUBSCRIPTION_ID",getParent().getId(), false);

        if (DSYUtilities.tracingSQL()) {DSYUtilities.traceSQL(getClass().getName(), "update", new Object [] {context, aField, aValue}, sql);}

        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    public String getSQLSubscription_id() {
        return getSQLSubscription_id(getParent().getId());
    }
    public static String getSQLSubscription_id(String id) {return DSYUtilities.quoteId(id, false);}

    public String getSQLOther() {
        return getSQLOther(getOther());
    }

    public static String getSQLOther(String other) {return DSYUtilities.quote(other, true);}

    /**
     * Shows the id and name only when a parent is set; OTHER is always shown.
     */
    public String toString() {
        String result = "";
        Subscription aParent = getParent();
        if (aParent != null) {
            result += "id=" + aParent.getId() + "; name=" + aParent.getName() + ';';
        }
        result += " other=" + getOther();
        return result;
    }

    /**
     * Needs a non-null parent, because parent is dereferenced directly.
     */
    public String toCompareString() {
        return parent.toCompareString() + ';' + getOther();
    }

    /**
     * A null argument counts as changed. Otherwise the compare strings decide: with the same
     * parent, OTHER "x" against "y" gives true.
     */
    public boolean isChanged(SubscriptionCustom sub) {
        if (sub == null) {
            return true;
        }
        return !toCompareString().equals(sub.toCompareString());
    }

    public Subscription getParent() {return parent;}
    public void setParent(Subscription param) { this.parent = param; }

    public String getOther() {return other;}
    public void setOther(String param) { this.other = param; }

}
