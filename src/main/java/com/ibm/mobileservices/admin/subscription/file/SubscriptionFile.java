package com.ibm.mobileservices.admin.subscription.file;

import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;

import common.Context;
import common.SQLExecute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds the one DSY.file_subscriptions row for a parent subscription. Values are kept as strings
 * and written back as SQL text built by the getSQL* helpers.
 */
public class SubscriptionFile {

    private Subscription parent;    /** parent subscription instance for this file subscription */

    /** instance members from rows in file_subscriptions in database for this subscription_id */
    private String source;
    private String target;
    private String dirty;
    private String refresh_timestamp;

    /** default value for the dirty field */
    public static final String DEFAULT_DIRTY = "Y";                                                 /** dirty */

    public static final String copyrightNotice =
        "Licensed Materials -- Property of Sample Vendor\n" +
        "(c) Copyright Sample Vendor Inc., 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Sample Vendor Inc.";

    /**
     * SubscriptionFile default constructor
     */
    public SubscriptionFile() {
        super();
        source = "";
        target = "";
        dirty = DEFAULT_DIRTY;
        refresh_timestamp = null;
    }

    /**
     * SubscriptionFile constructor
     * @param aParent parent subscription instance for this file subscription
     */
    public SubscriptionFile(Subscription aParent) {
        super();
        source = "";
        target = "";
        dirty = DEFAULT_DIRTY;
        refresh_timestamp = null;
        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(getClass().getName(), new Object[]{aParent});
        setParent(aParent);
        setSource("");
        setTarget("");
        setDirty(DEFAULT_DIRTY);
        setRefresh_timestamp(null);
        // This Context carries the connection error, the SQL and the result set. The connection is
        // freed on the early return and at the end.
        Context context = new Context(null);
        Connection con = getParent().getDatabase().getConnection(context);
        // If no connection is available, the object keeps its defaults: empty source and target,
        // dirty "Y" and a null timestamp.
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
            getParent().getDatabase().freeConnection(con);
            return;
        }
        String sql = "select source,target,dirty,refresh_timestamp from DSY.file_subscriptions ";
        // The query is keyed on the parent id, so setParent must run before this line.
        sql += DSYUtilities.whereId("SUBSCRIPTION_ID", getParent().getId(), false);
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(getClass().getName(), "constructor", new Object[]{aParent}, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        ResultSet rs = context.getResultSet();
        // A null result set means the query did not run. The error is reported and the defaults
        // stay.
        if (rs == null)
            DSYUtilGUI.handleException(context);
        else {
            try {
                // Only the first matching row is read. With no matching row the defaults stay.
                if (rs.next()) {
                    // populate object memebers with retrieved values
                    String sourceValue = rs.getString(1);
                    // Values are trimmed so surrounding blanks from the stored columns do not
                    // reach the fields or toCompareString. A null column stays null.
                    if (sourceValue != null)
                        sourceValue = sourceValue.trim();
                    String targetValue = rs.getString(2);
                    if (targetValue != null)
                        targetValue = targetValue.trim();
                    String dirtyValue = rs.getString(3);
                    if (dirtyValue != null)
                        dirtyValue = dirtyValue.trim();
                    String refreshTimestampValue = rs.getString(4);
                    if (refreshTimestampValue != null)
                        refreshTimestampValue = refreshTimestampValue.trim();
                    // A null column overwrites the "" default with null, which toCompareString
                    // then shows as "null".
                    setSource(sourceValue);
                    setTarget(targetValue);
                    setDirty(dirtyValue);
                    setRefresh_timestamp(refreshTimestampValue);
                }
                rs.close();
            } catch (SQLException e) {
                DSYUtilGUI.handleException(e);
            }
        }
        getParent().getDatabase().freeConnection(con);
    }

    /**
     * Is the dirty flag set
     */
    public boolean isDirty() {
        // True only when DSYUtilities.isY accepts the stored dirty value.
        return DSYUtilities.isY(getDirty());
    }

    /**
     * SubscriptionFile SQL insert
     * @param context SQL Execution context
     * @param aSource subscription source field
     */
    public void insert(Context context, String aSource) {
        // initial subscription file database table entry
        String sql = "INSERT INTO DSY.FILE_SUBSCRIPTIONS";
        // TARGET is not written here. Dirty starts as DEFAULT_DIRTY and the timestamp comes from
        // the database clock.
        sql += " (SUBSCRIPTION_ID,SOURCE,DIRTY,REFRESH_TIMESTAMP)";
        sql += " VALUES(" + getSQLSubscription_id() + ",";
        sql += getSQLSource(aSource);   // no instance member value yet from source method
        sql += ",'" + DEFAULT_DIRTY + "',CURRENT TIMESTAMP)";
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(getClass().getName(), "insert", new Object[]{context, aSource}, sql);
        // The caller supplies the connection through the context and checks it for errors
        // afterwards.
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * SubscriptionFile SQL update of source field
     * @param context SQL Execution context
     */
    public void updateSource(Context context, String aValue) {
        // Target is quoted with flag true, while source, dirty and timestamp use false. Keep each
        // column's flag when adding callers.
        update(context, "SOURCE", getSQLSource(aValue));
    }

    /**
     * SubscriptionFile SQL update of target field
     * @param context SQL Execution context
     */
    public void updateTarget(Context context, String aValue) {
        update(context, "TARGET", getSQLTarget(aValue));
    }

    /**
     * SubscriptionFile SQL update of dirty field
     * @param context SQL Execution context
     */
    public void updateDirty(Context context) {
        // Always writes DEFAULT_DIRTY, not the value held in this instance.
        update(context, "DIRTY", getSQLDirty(DEFAULT_DIRTY));
    }

    /**
     * SubscriptionFile SQL update of refresh_timestamp field
     * @param context SQL Execution context
     */
    public void updateRefresh_Timestamp(Context context) {
        // Passed without quotes so the database evaluates CURRENT TIMESTAMP itself.
        update(context, "REFRESH_TIMESTAMP", "CURRENT TIMESTAMP");
    }

    /**
     * SubscriptionFile SQL update of dirty and refresh_timestamp field
     */
    public void updateRefresh_Timestamp() {
        // If getConnection throws, con stays null when it reaches freeConnection.
        Connection con = null;
        try {
            // update dirty and refresh_timestamp database table entry
            Context context = new Context(null);
            con = getParent().getDatabase().getConnection(context);
            if (context.getSQLException() == null) {
                // These are two separate UPDATE statements on one context. Nothing is checked
                // between them.
                updateRefresh_Timestamp(context);
                updateDirty(context);
            }
        } catch (Exception e) {
            DSYUtilGUI.handleException(e);
        }
        getParent().getDatabase().freeConnection(con);
    }

    /**
     * Update a single field in file subscriptions table
     * @param context SQL Execution context
     * @param aField Field to be updated
     * @param aValue Field value to be updated
     */
    private void update(Context context, String aField, String aValue) {
        // aValue is appended as is, so callers must pass ready SQL text: getSQL* output or an SQL
        // expression.
        String sql = "UPDATE DSY.FILE_SUBSCRIPTIONS ";
        sql += "SET " + aField + " =";
        sql += " " +  aValue;
        // Every single-field update is limited to rows of the parent subscription id.
        sql += DSYUtilities.whereId("SUBSCRIPTION_ID", getParent().getId(), false);
        if (DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL(getClass().getName(), "update", new Object[]{context, aField, aValue}, sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * Get field value for subscription_id field in file_subscriptions
     * @return SQL syntax string for subscription_id value
     */
    public String getSQLSubscription_id() {
        return getSQLSubscription_id(getParent().getId());
    }

    /**
     * Get field value for subscription_id field in file_subscriptions
     * @param value actual String value to be returned as SQL syntax
     * @return SQL syntax string for subscription_id value
     */
    public static String getSQLSubscription_id(String value) {
        return DSYUtilities.quoteId(value, false);
    }

    /**
     * Get field value for source field in file_subscriptions
     * @return SQL syntax string for source value
     */
    public String getSQLSource() {
        return getSQLSource(getSource());
    }

    /**
     * Get field value for source field in file_subscriptions
     * @param value actual String value to be returned as SQL syntax
     * @return SQL syntax string for source value
     */
    public static String getSQLSource(String value) {
        return DSYUtilities.quote(value, false);
    }

    /**
     * Get field value for target field in file_subscriptions
     * @return SQL syntax string for target value
     */
    public String getSQLTarget() {
        return getSQLTarget(getTarget());
    }

    /**
     * Get field value for target field in file_subscriptions
     * @param value actual String value to be returned as SQL syntax
     * @return SQL syntax string for target value
     */
    public static String getSQLTarget(String value) {
        return DSYUtilities.quote(value, true);
    }

    /**
     * Get field value for dirty field in file_subscriptions
     * @return SQL syntax string for dirty value
     */
    public String getSQLDirty() {
        return getSQLDirty(getDirty());
    }

    /**
     * Get field value for dirty field in file_subscriptions
     * @param value actual String value to be returned as SQL syntax
     * @return SQL syntax string for dirty value
     */
    public static String getSQLDirty(String value) {
        return DSYUtilities.quote(value, false);
    }

    /**
     * Get field value for refresh_timestamp field in file_subscriptions
     * @return SQL syntax string for refresh_timestamp value
     */
    public String getSQLRefresh_timestamp() {
        return getSQLRefresh_timestamp(getRefresh_timestamp());
    }

    /**
     * Get field value for refresh_timestamp field in file_subscriptions
     * @param value actual String value to be returned as SQL syntax
     * @return SQL syntax string for refresh_timestamp value
     */
    public static String getSQLRefresh_timestamp(String value) {
        return DSYUtilities.quote(value, false);
    }

    /**
     * Subscription File Object as String
     * @return String
     */
    public String toString() {
        String text = "";
        Subscription aParent = getParent();
        if (aParent != null) {
            // Id and name are included only when a parent is set.
            text += "id=" + aParent.getId()
                + "; name=" + aParent.getName() + ';';
        }
        text += "source=" + getSource()
            + "; target=" + getTarget()
            + "; dirty=" + getDirty()
            + "; timestamp=" + getRefresh_timestamp();
        return text;
    }

    /**
     * Subscription File Object as String for Change Detection
     * @return String
     */
    public String toCompareString() {
        // Covers all four fields, with null shown as "null". For source "a", target null, dirty
        // "Y" and timestamp null the result is "a;null;Y;null;".
        return getSource() + ';'
            + getTarget() + ';'
            + getDirty() + ';'
            + getRefresh_timestamp() + ';';
    }

    /**
     * Subscription File Object is Changed Detection
     * @param file subscription file object, usually from database
     * @return true if object values are different then parameter value, else false
     */
    public boolean isChanged(SubscriptionFile file) {
        boolean answer = false;
        // A null argument counts as changed.
        if (file == null)
            answer = true;  // file not in database so file subscription member is changed
        else
            answer = !toCompareString().equals(file.toCompareString());
        return(answer);
    }

    /**
     * This method was generated for support of the 'parent' property.
     * @return The parent subscription instance for this file subscription
     */
    public Subscription getParent() {
        return this.parent;
    }

    /**
     * This method was generated for support of the 'parent' property.
     * @param param The parent subscription instance for this file subscription
     */
    public void setParent(Subscription param) {
        this.parent = param;
    }

    /**
     * This method was generated for support of the 'source' property.
     * @return The source field value
     */
    public String getSource() {
        return this.source;
    }

    /**
     * This method was generated for support of the 'source' property.
     * @param param The source field value
     */
    public void setSource(String param) {
        this.source = param;
    }

    /**
     * This method was generated for support of the 'target' property.
     * @return The target field value
     */
    public String getTarget() {
        return this.target;
    }

    /**
     * This method was generated for support of the 'target' property.
     * @param param The target field value
     */
    public void setTarget(String param) {
        this.target = param;
    }

    /**
     * This method was generated for support of the 'dirty' property.
     * @return The dirty field value
     */
    public String getDirty() {
        return this.dirty;
    }

    /**
     * This method was generated for support of the 'dirty' property.
     * @param param The dirty field value
     */
    public void setDirty(String param) {
        this.dirty = param;
    }

    /**
     * This method was generated for support of the 'refresh_timestamp' property.
     * @return The refresh_timestamp field value
     */
    public String getRefresh_timestamp() {
        return this.refresh_timestamp;
    }

    /**
     * This method was generated for support of the 'refresh_timestamp' property.
     * @param param The refresh_timestamp field value
     */
    public void setRefresh_timestamp(String param) {
        this.refresh_timestamp = param;
    }

}
