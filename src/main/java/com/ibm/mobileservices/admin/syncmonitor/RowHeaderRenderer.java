/*
 * Draws 1-based row numbers as row-header cells for the table it is constructed with.
 * getTableCellRendererComponent sets the number text and picks a lowered border for selected rows
 * and a raised one otherwise; paint then fills the background, draws the text in red when
 * userStatus has state code 0 and in the control-text colour otherwise, and draws the border.
 * userStatus must be set before the first paint, because paint dereferences it. The renderer
 * listens to the table's selection model and repaints the whole table on each change, so row
 * borders follow the selection.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import com.ibm.mobileservices.SyncUserStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * RowHeaderRenderer will draw the row number from 1 to n for the n rows in a table.
 */
public class RowHeaderRenderer extends JComponent
	implements TableCellRenderer, ListSelectionListener {

	Border raised = BorderFactory.createRaisedBevelBorder();
	Border lowered = BorderFactory.createLoweredBevelBorder();
	
	public SyncUserStatus userStatus;
	public JTable table;
	public String text;
	public static final String copyrightNotice = 
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved."
			+ "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

public RowHeaderRenderer(JTable jTable) {
	super();
	setBackground(SystemColor.control);
	setOpaque(true);
	setBorder(raised);
	jTable.getSelectionModel().addListSelectionListener(this); 
	table = jTable;
}

/**
 * Draws the row number; red when the user status state code is 0.
 */
public void paint(Graphics g) {
	int x = 0;
	int y = 0;

	g.setColor(getBackground());
	g.fillRect(x, y, getWidth(), getHeight());
	if (userStatus.getStateCode() != 0) {
		g.setColor(SystemColor.controlText);
	} else {
		g.setColor(Color.red);
	}
	int v = g.getFontMetrics(getFont()).getHeight() + 1;
	// text is null until getTableCellRendererComponent has run, and then neither the text nor the
	// border is drawn.
	if (text != null) {
		int ascent = getFontMetrics(getFont()).getMaxAscent();
		g.drawString(text, x + 2, y + ascent);
		getBorder().paintBorder(this, g, x, y, getWidth(), getHeight());
	}
}

public Component getTableCellRendererComponent(
		javax.swing.JTable table,
		Object value,
		boolean isSelected,
		boolean cellHasFocus,
		int row,
		int col) {
	if (isSelected) {
		setBorder(lowered);
	} else {
		setBorder(raised);
	}
	// Row indexes start at 0, so row 0 is shown as "1" and row 9 as "10".
	text = Integer.toString(row + 1);
	return this;
}

public void valueChanged(javax.swing.event.ListSelectionEvent e) {
	// Repaints the whole table rather than just the changed rows, so every header border is
	// redrawn against the new selection.
	table.repaint();
}
}
