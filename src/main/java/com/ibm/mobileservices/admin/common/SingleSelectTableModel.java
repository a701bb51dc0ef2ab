/*
 * Adapts a Vector to a table model with a single String column headed by the given label. Each row
 * shows String.valueOf of the element at that index, so a null element appears as "null".
 */
package com.ibm.mobileservices.admin.common;

import common.AbstractContainerModel;
import common.ContainerColumn;

import java.util.Vector;

public class SingleSelectTableModel extends AbstractContainerModel
{
    Vector objects;

    public static final String copyrightNotice =
      "Licensed Materials -- Property of Example Vendor\n"+
      "(c) Copyright Example Vendor, 2000-2003.\n"+
      "All Rights Reserved.\n"+
      "US Government Users Restricted Rights -\n"+
      "Use, duplication or disclosure restricted by\n"+
      "GSA ADP Schedule Contract with Example Vendor.";

    public SingleSelectTableModel(String label, Vector aObjects)
    {
        super();
        objects = new Vector();

        // The given Vector is stored itself rather than copied, so later changes to it show up in
        // the table, and a null Vector makes getRowCount fail.
        setObjects(aObjects);
        setColumns(new ContainerColumn[]
        {
            new ContainerColumn(label,String.class,128),
        });
    }

    public int getRowCount()
    {
        return getObjects().size();
    }

    public Object getValueAt(int row, int col)
    {
        Object data[] = new Object[getColumnCount()];
        Object obj = getObjects().elementAt(row);
        // The column index is ignored because there is only one column.
        return String.valueOf(obj);
    }

    //-- Accessor methods

    public void setObjects(Vector aObjects)
    {
        objects = aObjects;
    }
    public Vector getObjects()
    {
        return objects;
    }
}
