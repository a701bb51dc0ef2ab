/*
 * Pins the first column added to exactly rowHeaderLen pixels by setting its minimum and maximum
 * width; later columns keep their own widths.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class RowHeaderColumnModel extends DefaultTableColumnModel
{
    public int rowHeaderLen = 0;
    
    public void addColumn(TableColumn col)
    {
        if(tableColumns.size() == 0)
        {
            col.setMaxWidth(rowHeaderLen);
            col.setMinWidth(rowHeaderLen);
        }
        super.addColumn(col);	
    }
}
