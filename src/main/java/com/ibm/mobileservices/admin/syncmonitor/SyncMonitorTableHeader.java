package com.ibm.mobileservices.admin.syncmonitor;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/*
 * Table header that draws its columns with a ColumnHeaderRenderer.
 */
class SyncMonitorTableHeader extends JTableHeader {
	ColumnHeaderRenderer renderer = new ColumnHeaderRenderer();
	/**
	 * Every column header uses this one renderer, which holds the sort state.
	 */
	public TableCellRenderer getDefaultRenderer() {
		return renderer;
	}
}
