/*
 * Wraps an RDbTableInfo as a container row that shows its subscription sub-table. The static
 * column layout has two text columns, five check-box columns and a final text column, and getData
 * fills a row array in that same order from the sub-table reached through the table info. Class
 * objects for the column types are looked up on first use and cached in static fields through
 * loadClass. Edits and actions are not handled, and convertToRDbColumnInfo is a separate helper
 * that unwraps column-info container items.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbColumnInfoContainerItem;

import common.GenericObjectVector;

import java.util.Vector;

public class SubscriptionJdbcSubTable extends com.ibm.extend.awt.ContainerItem implements common.ObjectDataInterface {
	/**
	 * Holds the wrapped table metadata; getSubscriptionRDbSubTable tolerates null here, but
	 * cloneIt and getData dereference it directly.
	 */
	private com.ibm.mobileservices.admin.server.RDbTableInfo tableInfo = null;

	public static final String copyrightNotice = "Licensed Materials -- Property of Northwind Systems\n(c) Copyright Northwind Systems, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Northwind Systems.";

	public SubscriptionJdbcSubTable(com.ibm.mobileservices.admin.server.RDbTableInfo aTableInfo)
	{
		super();
		setTableInfo( aTableInfo );
	}
	
	public SubscriptionJdbcSubTable cloneIt()
	{
		// The copy wraps whatever getTableInfo().cloneIt() returns, so how deep the copy goes
		// depends on that method, and a null table info throws here.
		SubscriptionJdbcSubTable st = new SubscriptionJdbcSubTable( getTableInfo().cloneIt() ) ;
		return st;
	}

	
	public static common.ContainerColumn[] getContainerColumns() {

		common.ContainerColumn[] columns;
		columns = new common.ContainerColumn[8];
		// Each type argument reads the cached Class if already set, otherwise loads it and stores
		// it, so later calls reuse the same Class object.
		columns[0] = new common.ContainerColumn(DSYStringPool.get(334), stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 24);
		columns[1] = new common.ContainerColumn(DSYStringPool.get(408), stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 24);
		columns[2] = new common.ContainerColumn(DSYStringPool.get(89), checkBoxClass == null ? (checkBoxClass = loadClass("javax.swing.JCheckBox")) : checkBoxClass, 4);
		columns[3] = new common.ContainerColumn(DSYStringPool.get(221), checkBoxClass == null ? (checkBoxClass = loadClass("javax.swing.JCheckBox")) : checkBoxClass, 4);
		columns[4] = new common.ContainerColumn(DSYStringPool.get(308), checkBoxClass == null ? (checkBoxClass = loadClass("javax.swing.JCheckBox")) : checkBoxClass, 4);
		columns[5] = new common.ContainerColumn(DSYStringPool.get(420), checkBoxClass == null ? (checkBoxClass = loadClass("javax.swing.JCheckBox")) : checkBoxClass, 4);
		columns[6] = new common.ContainerColumn(DSYStringPool.get(177), checkBoxClass == null ? (checkBoxClass = loadClass("javax.swing.JCheckBox")) : checkBoxClass, 4);
		// Unlike the others, the last column passes no width argument; getData fills it with the
		// join filter text.
		columns[7] = new common.ContainerColumn(DSYStringPool.get(229), stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);

		return columns;
	}

	static Class stringClass;
	static Class checkBoxClass;

	public common.ContainerColumn[] getColumns(Object scope) {
		return getContainerColumns();
	}

	public com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable getSubscriptionRDbSubTable()
	{
		if( getTableInfo() != null )
			return getTableInfo().getSub_table();
		return null;
	}
	
	/**
	 * Expects an array sized to the column layout and ignores value. With eight slots, 0 and 1 get
	 * the source and target names, 2 to 5 the delete, insert, select and update flags, 6 the
	 * encrypt flag and 7 the join filter text. Each flag is a Y test on the stored string, passed
	 * through DSYUtilities.getBoolean. The sub-table must be present, since every call
	 * dereferences it.
	 */
	public void getData(Object[] data, Object value) {
		data[0] = getSubscriptionRDbSubTable().getSourceName();
		data[1] = getSubscriptionRDbSubTable().getTargetName();
		// authorization columns exist only in the full column layout
		if ( data.length > 3 )
		{
			data[2] = DSYUtilities.getBoolean( DSYUtilities.isY( getSubscriptionRDbSubTable().getDeleteauth() ) );
			data[3] = DSYUtilities.getBoolean( DSYUtilities.isY( getSubscriptionRDbSubTable().getInsertauth() ) );
			data[4] = DSYUtilities.getBoolean( DSYUtilities.isY( getSubscriptionRDbSubTable().getSelectauth() ) );
			data[5] = DSYUtilities.getBoolean( DSYUtilities.isY( getSubscriptionRDbSubTable().getUpdateauth() ) );
		}
		// Positions here count from the end, so an array of three or fewer slots gets only the
		// encrypt flag in its last slot; for example, length 3 puts the names in 0 and 1 and
		// encrypt in 2.
		if ( data.length > 3 ) {
			data[data.length-2] = DSYUtilities.getBoolean( DSYUtilities.isY( getSubscriptionRDbSubTable().getEncrypt() ) );
			data[data.length-1] = getSubscriptionRDbSubTable().getJoinfilterToString();
		} else {
			data[data.length-1] = DSYUtilities.getBoolean( DSYUtilities.isY( getSubscriptionRDbSubTable().getEncrypt() ) );
		}
	}
	public String getFullName() {
		return null;
	}
	/**
	 * Edits are dropped, so values shown by getData cannot be changed through this item.
	 */
	public void setData(Object value, int col) {}
	
	public common.ObjectAction[] getActions() {
		return null;
	}
	
	public String toString()
	{
		return getClass().getName() + "\nRDbTableInfo=" + getTableInfo();
	}
	
   	/**
   	 * Unwraps each element to its column info and keeps the order. Every element must be a
   	 * SubscriptionRDbColumnInfoContainerItem or the cast fails, and an empty input gives an empty
   	 * Vector.
   	 */
   	public static Vector convertToRDbColumnInfo( GenericObjectVector v )
	{
		Vector newv = new Vector();
		for(int i=0; i<v.size(); i++)
		{
			newv.addElement( ((SubscriptionRDbColumnInfoContainerItem)v.elementAt(i)).getColumnInfo() );
		}
		return newv;
	}

	/**
	 * Returns the tableInfo.
	 * @return RDbTableInfo
	 */
	public RDbTableInfo getTableInfo() {
		return tableInfo;
	}

	/**
	 * Sets the tableInfo.
	 * @param tableInfo The tableInfo to set
	 */
	public void setTableInfo(RDbTableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * column-building expressions can call it inline without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
