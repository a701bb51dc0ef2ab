/*
 * Renders every column header cell of a table through one shared JLabel:
 * getTableCellRendererComponent stores the column index, the selection flag and the text, then
 * returns itself, and paint draws from those fields. paint fills the background, uses red for a
 * selected header and the system control-text colour otherwise, and draws the raised bevel border.
 * When the stored column equals sortByColumn, it draws a small triangle at the left and shifts the
 * text right to make room.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * ColumnHeaderRenderer implements the default cell renderer for column headers
 */
public class ColumnHeaderRenderer
	extends JLabel
	implements TableCellRenderer {

	Border raised = BorderFactory.createRaisedBevelBorder();
	Border lowered = BorderFactory.createLoweredBevelBorder();
	int currentCol;
	boolean selected;
	/**
	 * Triangle vertices in the cell's own pixels: the ascending arrow (4,8),(8,8),(6,6) points up,
	 * and the descending one below spans y 10 to 12 and points down.
	 */
	int[] xAscendingPoints = { 4, 8, 6 };
	int[] yAscendingPoints = { 8, 8, 6 };
	int[] xDescendingPoints = { 4, 8, 6 };
	int[] yDescendingPoints = { 10, 10, 12 };
	/**
	 * -1 matches no column index, so no arrow is drawn while it keeps this value.
	 */
	int sortByColumn = -1;
	boolean ascending;

	public static final String copyrightNotice = 
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved."
			+ "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

public ColumnHeaderRenderer() {
	super();
	setBorder(raised);
}

/**
 * Draws the header text, with a sort arrow when this column is the sort column.
 */
public void paint(Graphics g) {
	int x = 0;
	int y = 0;
	g.setColor(getBackground());
	Dimension d = getSize();
	int w = d.width;
	int h = d.height;
	g.fillRect(x, y, w, h);
	if (!selected) {
		g.setColor(SystemColor.controlText);
	} else {
		g.setColor(Color.red);
	}
	int v = g.getFontMetrics(getFont()).getHeight() + 1;
	if (this != null) {
		int ascent = getFontMetrics(getFont()).getMaxAscent();
		if (sortByColumn == currentCol) {
			if (ascending) {
				g.drawPolygon(xAscendingPoints, yAscendingPoints, 3);
				g.fillPolygon(xAscendingPoints, yAscendingPoints, 3);
			} else {
				g.drawPolygon(xDescendingPoints, yDescendingPoints, 3);
				g.fillPolygon(xDescendingPoints, yDescendingPoints, 3);
			}
			// The text starts at x 10, just past the arrow's right edge at x 8; without an arrow
			// it starts at x 4.
			g.drawString(getText(), x + 2 + 8, y + ascent);
		} else {
			g.drawString(getText(), x + 4, y + ascent);
		}
		getBorder().paintBorder(this, g, x, y, w, h);
	}
}

public java.awt.Component getTableCellRendererComponent(
		javax.swing.JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int col) {
	// These fields are read later by paint, so this call must come before each header cell is
	// painted.
	selected = isSelected;
	currentCol = col;
	setText((value == null) ? "" : value.toString());
	return this;
}
}
