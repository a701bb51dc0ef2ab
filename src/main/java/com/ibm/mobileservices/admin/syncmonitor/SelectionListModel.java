/*
 * Adds checked state and in-place swapping to a DefaultListModel. Checked state is kept in a
 * separate vector of the element objects, matched with equals rather than by index, so it follows
 * an item when it is moved and is shared by equal elements.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * SelectionListModel implements the CheckedListModel interface
 */
class SelectionListModel extends DefaultListModel implements CheckedListModel, MoveListModel, ListModel {
    Vector checkedItems = new Vector();

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved."
            + "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

public SelectionListModel() {
    super();
}
    public boolean isChecked(int index) {
        return checkedItems.contains(getElementAt(index));
    }
    
    public void setChecked(int index, boolean checked) {
        // Checking an already checked item adds a second copy, and removeElement drops only one
        // copy, so after two checks a single uncheck still leaves the item checked.
        if(checked)
            checkedItems.addElement(getElementAt(index));
        else
            checkedItems.removeElement(getElementAt(index));
    }
    
    /**
     * Swaps the items at the two indexes.
     */
    public void moveItem(int oldIndex, int newIndex) {
        // Swaps rather than shifts: moveItem(2, 1) on [a, b, c] gives [a, c, b], and each affected
        // index gets its own change event.
        Object obj = getElementAt(oldIndex);
        setElementAt(getElementAt(newIndex), oldIndex);
        setElementAt(obj, newIndex);
        fireContentsChanged(this, oldIndex, oldIndex);
        fireContentsChanged(this, newIndex, newIndex);
    }
}
