package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a data filter page: one row per data filter of the page's working copy, with
 * the name, default value and value columns of the data filter dialog.
 */
public class DataFilterTableModel extends AbstractTableModel
{
    private static final int[] HEADINGS = { 282, 86, 42 };

    private CommonDataFilterPage page;

    public DataFilterTableModel(CommonDataFilterPage aPage)
    {
        page = aPage;
    }

    public int getRowCount()
    {
        return page.getProperties() == null ? 0 : page.getProperties().size();
    }

    public int getColumnCount()
    {
        return HEADINGS.length;
    }

    public String getColumnName(int column)
    {
        return DSYStringPool.get(HEADINGS[column]);
    }

    public Object getValueAt(int row, int column)
    {
        DataFilter df = (DataFilter) page.getProperties().elementAt(row);
        if (column == 0) return df.getName();
        if (column == 1) return df.getDefaultValue();
        return df.getValue();
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
