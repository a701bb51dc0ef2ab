/*
 * Adapts a Vector of RDbTableInfo objects to a one-column container model. Each row index is the
 * index into the vector, the single String column shows that table's full source name, and
 * getTableAt returns the object behind a row. setTables can later replace the vector.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import java.util.Vector;

public class TableTableModel extends common.AbstractContainerModel {

	Vector tables = new Vector();

	public static final String copyrightNotice = "Licensed Materials -- Property of Northwind Systems\n(c) Copyright Northwind Systems, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Northwind Systems.";
	static Class stringClass;

	public TableTableModel( Vector aTables ) 
	{
		super();
		// Keeps a reference to the caller's vector, so later changes to that vector change the row
		// count and values seen here.
		setTables( aTables );
		common.ContainerColumn[] columns = new common.ContainerColumn[1];
		columns[0] = new common.ContainerColumn(com.ibm.mobileservices.admin.DSYStringPool.get(392), stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 257);
		this.setColumns( columns );
	}

public int getRowCount()
{
	return getTables().size();
}

/**
 * Ignores col because the model defines one column; a row outside the vector's range makes
 * elementAt throw.
 */
public Object getValueAt( int row, int col )
{
	com.ibm.mobileservices.admin.server.RDbTableInfo table = (com.ibm.mobileservices.admin.server.RDbTableInfo)getTables().elementAt(row);
	return table.getFullSourceTableName();
}

public com.ibm.mobileservices.admin.server.RDbTableInfo getTableAt( int row )
{
	return (com.ibm.mobileservices.admin.server.RDbTableInfo)getTables().elementAt(row);
}
    
/**
 * Sets the tables.
 * @param tables The tables to set
 */
public void setTables(Vector tables) {
	this.tables = tables;
}

/**
 * Returns the tables.
 * @return Vector
 */
public Vector getTables() {
	return tables;
}

/**
 * Converts the checked lookup failure into an unchecked error so the constructor can call it
 * inline.
 */
static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch(ClassNotFoundException exception) {
		throw new NoClassDefFoundError(exception.getMessage());
	}
}

}
