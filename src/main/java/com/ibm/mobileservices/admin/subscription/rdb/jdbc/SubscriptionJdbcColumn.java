/*
 * Wraps one RDbColumnInfo so it can be shown as a row in a subscription column table.
 * getContainerColumns defines seven columns, and getData fills a seven-slot row whose positions
 * match them: subscribed, target key, name, target name, replicated, data filter and constraint.
 * getData also changes the wrapped info before reading it, so showing a row can turn on its
 * target-key and replicate flags. The column types are loaded once and cached in static fields.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

public class SubscriptionJdbcColumn extends ContainerItem implements ObjectDataInterface {
    /**
     * Every accessor reads this one object, so flag changes made in getData are seen by any other
     * holder of the same RDbColumnInfo.
     */
    private RDbColumnInfo columnInfo = null;

    public static final String copyrightNotice = "Licensed Materials -- Property of Northwind\n" +
        "(c) Copyright Northwind Systems Limited, 2000-2001.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Northwind Ltd.";

    public SubscriptionJdbcColumn(RDbColumnInfo aColumnInfo) {
        this.setColumnInfo(aColumnInfo);
    }

    /**
     * Builds the column and then overwrites the identifying and subscription fields on the
     * supplied info object itself; "Y"-style strings are turned into booleans through
     * DSYUtilities.isY.
     */
    private SubscriptionJdbcColumn(String aId,
                                  RDbColumnInfo aColumnInfo,
                                  String aRepl_sub_table_id, String aSubscribe, String aKey,
                                  String aTargetName,
                                  String aConstraint, String aDatafilter) {
        this(aColumnInfo);
        this.getColumnInfo().setId(aId);
        this.getColumnInfo().setRepl_sub_table_id(aRepl_sub_table_id);
        this.getColumnInfo().setSubscribe(DSYUtilities.isY(aSubscribe));
        this.getColumnInfo().setTargetKey(DSYUtilities.isY(aKey));
        if (aTargetName != null && !this.getColumnInfo().getTargetName().equals(""))
            this.getColumnInfo().setTargetName(aTargetName);
        this.getColumnInfo().setConstraint(aConstraint);
        this.getColumnInfo().setDatafilter(aDatafilter);
    }

    /**
     * Wraps the result of the column info's own cloneIt, not this item's instance, so the copy
     * does not keep this item's reference.
     */
    public SubscriptionJdbcColumn cloneIt() {
        return new SubscriptionJdbcColumn(this.getColumnInfo().cloneIt());
    }

    /**
     * Column order must match the indices written in getData: slots 0, 1 and 4 are checkbox
     * columns for boolean values, and the rest are String columns. The same ContainerColumn array
     * is returned whatever the scope.
     */
    public static ContainerColumn[] getContainerColumns() {
        return new ContainerColumn[] { new ContainerColumn(DSYStringPool.get(371), jCheckBoxClass == null ?
            (jCheckBoxClass = loadClass( "javax.swing.JCheckBox" )) : jCheckBoxClass, 4),
                                       new ContainerColumn(DSYStringPool.get(290), jCheckBoxClass == null ?
                                       (jCheckBoxClass = loadClass( "javax.swing.JCheckBox" )) : jCheckBoxClass, 4),
                                       new ContainerColumn(DSYStringPool.get(331), stringClass == null ? (stringClass = loadClass( "java.lang.String" )) : stringClass, 16),
                                       new ContainerColumn(DSYStringPool.get(401), stringClass == null ? (stringClass = loadClass( "java.lang.String" )) : stringClass, 16),
                                       new ContainerColumn(DSYStringPool.get(298), jCheckBoxClass == null ?
                                       (jCheckBoxClass = loadClass( "javax.swing.JCheckBox" )) : jCheckBoxClass, 4),
                                       new ContainerColumn(DSYStringPool.get(87),  stringClass == null ? (stringClass = loadClass( "java.lang.String" )) : stringClass),
                                       new ContainerColumn(DSYStringPool.get(59),  stringClass == null ? (stringClass = loadClass( "java.lang.String" )) : stringClass, 32)};
    }

    public ContainerColumn[] getColumns(Object scope) {
        return getContainerColumns();
    }

    /**
     * The data array must hold at least seven slots. A primary-key column is forced to be a target
     * key, and a subscribed column is forced to be replicated, before the values are copied out.
     */
    public void getData(Object[] data, Object scope) {
        if (this.getColumnInfo() != null) {
            if (this.getColumnInfo().isPrimaryKey()) {
                this.getColumnInfo().setTargetKey( true );
            }
            if (this.getColumnInfo().isSubscribed())   // if subscribed, turn on replicate
                this.getColumnInfo().setReplicate(true);
        }
        // free form data for updating the table model
        data[0] = DSYUtilities.getBoolean(this.getColumnInfo().isSubscribed());
        data[1] = DSYUtilities.getBoolean(this.getColumnInfo().isTargetKey());
        data[2] = this.getColumnInfo().getName();
        data[3] = this.getColumnInfo().getTargetName();
        data[4] = DSYUtilities.getBoolean(this.getColumnInfo().isReplicated());
        data[5] = this.getColumnInfo().getDatafilter();
        data[6] = this.getColumnInfo().getConstraint();
    }

    public String getFullName() {
        return null;
    }

    /**
     * Does nothing, so an edit made in the table is not written back to the column info through
     * this method.
     */
    public void setData(Object value, int column) {}

    public ObjectAction[] getActions() {
        return null;
    }

    public String toString() {
        return super.getClass().getName() + ' ' + getColumnInfo();
    }

    public RDbColumnInfo getColumnInfo() {
        return columnInfo;
    }
    public void setColumnInfo(RDbColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }

	static Class jCheckBoxClass;
	static Class stringClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, which is unchecked, so getContainerColumns
	 * can stay free of a throws clause. Callers store the result in the static cache fields so
	 * each class is looked up at most once.
	 */
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );

		} catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );

		}
	}
}
