package com.ibm.mobileservices.admin.syncmonitor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.JList;

/**
 * SelectionList allows each item in the jlist to have a check box.  This class uses this fact
 * and reacts to a mouse click that occurs on the check box.
 */
class SelectionList extends JList implements MouseListener {
    public SelectionList() {
        super();
        addMouseListener(this);
    }
    
    /**
     * Toggles the checked state of the item whose check box was clicked.
     */
    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        SelectionListModel m = (SelectionListModel) getModel();
        // Assumes a SelectionListModel and a SelectionListCellRenderer are installed; other types
        // throw ClassCastException here.
        SelectionListCellRenderer renderer = (SelectionListCellRenderer)
            getCellRenderer();
        Point p = e.getPoint();
        int index = locationToIndex(p);
        Rectangle r = getCellBounds(index, index);
        // A null cell, as on an empty list, ends the handling.
        if(r == null)
            return;
        // The check box bounds are relative to a cell, so adding the cell's y maps them into list
        // coordinates. Clicks elsewhere in the row leave the checked state alone.
        Rectangle chckBounds = renderer.checkBox.getBounds();
        chckBounds.y += r.y;
        if(chckBounds.contains(p))
            m.setChecked(index, !m.isChecked(index));
        repaint(r);
    }
    
    public void mouseEntered(java.awt.event.MouseEvent e)
    {
    }
    
    public void mouseExited(java.awt.event.MouseEvent e)
    {
    }
    
    public void mousePressed(java.awt.event.MouseEvent e)
    {
    }
    
    public void mouseReleased(java.awt.event.MouseEvent e)
    {
    }
}
