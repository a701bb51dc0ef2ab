/*
 * Table model that presents a Vector of Group objects in a BasicContainer, one row per group.
 * Column names come from a placeholder Group built with a null database, and each cell is computed
 * on demand by asking the row's group to fill an array of display values. The vector is kept by
 * reference, so a caller that appends to getGroups and then fires a data-changed event sees the
 * new rows.
 */
package com.ibm.mobileservices.admin.group;

import common.AbstractContainerModel;
import common.ContainerColumn;

import calbefen.Database;

import java.util.Vector;

public class GroupTableModel extends AbstractContainerModel
{
	Vector groups = new Vector();

    // copyright notice...
    public final static String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Ltd., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor Ltd.";

	//
	// c'tors
	//
	public GroupTableModel(
		Vector aGroups)
	{
		super();

		setGroups(aGroups);

		// Used only to obtain column names: it is built with a null database and dropped
		// afterwards.
		Group dummyGroup = new Group((Database)null); // dummy
		ContainerColumn[] uicols = dummyGroup.getColumns("");
		ContainerColumn[] cols = new ContainerColumn[uicols.length];

		for (int i = 0; i < cols.length; i++)
		{
			// Every column is typed String, and only the first column also gets the extra argument
			// 254.
			if (i == 0)
				cols[i] = new ContainerColumn(uicols[i].getName(),
					(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass),
					254);
			else
				cols[i] = new ContainerColumn(uicols[i].getName(),
					(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
		}

		super.setColumns(cols);
	}

	public int getRowCount()
	{
		return getGroups().size();
	}

	public Object getValueAt(int row, int col)
	{
		// Each call allocates a fresh array sized to the column count, lets getDisplayData fill
		// it, then returns one entry as text. A null entry comes out as the text null.
		Object[] data = new Object[getColumnCount()];
		Group group = (Group)getGroups().elementAt(row);
		group.getDisplayData(data);

		return "" + data[col];
	}

	public void setGroups(Vector aGroups)
	{
		groups = aGroups;
	}

	public Vector getGroups()
	{
		return groups;
	}

	/**
	 * Cached String class, looked up on first use in the constructor.
	 */
	static Class stringClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked lookup failure into an unchecked error, so callers need no try
			// block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
} // end of GroupTableModel class
