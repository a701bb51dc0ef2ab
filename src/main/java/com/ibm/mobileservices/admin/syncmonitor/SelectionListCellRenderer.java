/*
 * Renders each list cell as a check box followed by a standard list label, in one panel reused for
 * every cell. For each cell, the check box shows the model's checked state for that index, the
 * label renders the value with the list's normal selection colours, and the label's background is
 * copied to the panel and check box so the whole row highlights together. The list's model must
 * implement CheckedListModel.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * SelectionListCellRenderer implements a check box cell renderer for use in a selection list
 */
class SelectionListCellRenderer extends JPanel implements ListCellRenderer {
    DefaultListCellRenderer label = new DefaultListCellRenderer();
    /**
     * SelectionList reads this check box's bounds to decide whether a click toggles the item, so
     * the layout here sets the clickable area.
     */
    JCheckBox checkBox = new JCheckBox();
    
    public SelectionListCellRenderer() {
        super();
        FlowLayout layout = new FlowLayout();
        layout.setHgap(2);
        layout.setVgap(0);
        layout.setAlignment(FlowLayout.LEFT);
        setLayout(layout);
        add(checkBox);
        add(label);
    }
    
    public java.awt.Component getListCellRendererComponent(
            javax.swing.JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // The cast requires a CheckedListModel; a plain ListModel throws ClassCastException here.
        CheckedListModel model =
           (CheckedListModel) list.getModel();
        checkBox.setSelected(model.isChecked(index));
        label.getListCellRendererComponent
           (list, value, index, isSelected, cellHasFocus);
        Color background = label.getBackground();
        setBackground(background);
        checkBox.setBackground(background);
        return this;
    }
}
