/*
 * Lays out a checkable, reorderable list: a SelectionList in a bevelled scroll pane fills the
 * centre, and a column on the east holds Up and Down buttons and then OK and Cancel. The panel
 * installs a SelectionListModel and a SelectionListCellRenderer, and the list's click handling,
 * the move handlers and the dialog all cast to these types, so the three must be changed together.
 * The move handlers swap the selected item with its neighbour through moveItem and move the
 * selection along with it, so repeated clicks keep moving the same item. OK and Cancel have no
 * listeners here; the hosting dialog attaches them.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import com.ibm.mobileservices.util.StrUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * PickAndSortListPanel shows a list of checkable items with buttons to move the
 * selected item up or down, plus OK and Cancel buttons.
 */
public class PickAndSortListPanel extends JPanel {
    BorderLayout borderLayoutMain = new BorderLayout();
    JPanel jPanelList = new JPanel();
    JPanel jPanelButtons = new JPanel();
    BorderLayout borderLayoutList = new BorderLayout();
    GridBagLayout gridBagLayoutButtons = new GridBagLayout();
    JButton jButtonDown = new JButton();
    JButton jButtonUp = new JButton();
    
    JButton jButtonOK = new JButton();
    JButton jButtonCancel = new JButton();
    Border borderList;
    SelectionList jListItems = new SelectionList();
    /**
     * The scroll pane wraps the list created on the previous line, so the list field must be
     * initialised before this one.
     */
    JScrollPane jScrollPane1 = new JScrollPane(jListItems);
    Border border1;

    public static final String copyrightNotice = 
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved." +
      "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
public PickAndSortListPanel() {
    try    {
        jbInit();
    }
    catch(Exception ex) {
        ex.printStackTrace();
    }
}

void jbInit() throws Exception
{
    borderList =
        BorderFactory.createBevelBorder(
            BevelBorder.LOWERED,
            Color.white,
            Color.white,
            new Color(148, 145, 140),
            new Color(103, 101, 98));
    border1 =
        BorderFactory.createBevelBorder(
            BevelBorder.LOWERED,
            Color.white,
            Color.white,
            new Color(148, 145, 140),
            new Color(103, 101, 98));
    this.setLayout(borderLayoutMain);
    jPanelList.setLayout(borderLayoutList);
    jPanelButtons.setLayout(gridBagLayoutButtons);
    jButtonDown.setText(StrUtil.getTextMessage("SM_MvDwn"));
    jButtonDown.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            jButtonDown_actionPerformed(e);
        }
    });
    jButtonUp.setText(StrUtil.getTextMessage("SM_MvUp"));
    jButtonUp.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            jButtonUp_actionPerformed(e);
        }
    });

    jButtonOK.setText(StrUtil.getTextMessage("SM_OK"));
    jButtonCancel.setText(StrUtil.getTextMessage("SM_Cancel"));
    // The renderer reads checked state from this model by index, and SelectionList hit-tests the
    // renderer's check box, so the model and renderer are set as a pair.
    jListItems.setModel(new SelectionListModel());
    jListItems.setCellRenderer(new SelectionListCellRenderer());
    jScrollPane1.setBorder(borderList);
    this.add(jPanelList, BorderLayout.CENTER);

    jPanelList.add(jScrollPane1, BorderLayout.CENTER);
    this.add(jPanelButtons, BorderLayout.EAST);
    Insets insets_5_5_5_5 = new Insets(5,5,5,5);
    // Up is placed in row 0 and Down in row 1 even though Down is added first. The 50 pixel top
    // inset on OK, in row 2, separates the confirm buttons from the move buttons. Horizontal fill
    // stretches each button to the widest in the column.
    jPanelButtons.add(jButtonDown,       Util.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets_5_5_5_5, 0, 0));
    jPanelButtons.add(jButtonUp,         Util.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets_5_5_5_5, 0, 0));
    jPanelButtons.add(jButtonOK,         Util.getGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(50,5,5,5), 0, 0));
    jPanelButtons.add(jButtonCancel,     Util.getGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets_5_5_5_5, 0, 0));
}

void jButtonUp_actionPerformed(ActionEvent e)
{
    int index = jListItems.getSelectedIndex();
    // Both -1 (nothing selected) and 0 (already at the top) are ignored; for example, index 3
    // swaps with 2 and the selection moves to 2.
    if(index > 0) {
        SelectionListModel m = (SelectionListModel) jListItems.getModel();
        m.moveItem(index, index - 1);
        // Reselecting the new index keeps the moved item selected for the next click.
        jListItems.setSelectedIndex(index - 1);
    }
}

void jButtonDown_actionPerformed(ActionEvent e) {
    int index = jListItems.getSelectedIndex();
    SelectionListModel m = (SelectionListModel) jListItems.getModel();
    // With 5 items, indexes 0 to 3 can move down; index 4 is already last and -1 means nothing is
    // selected, so both are skipped.
    if(index >= 0 && index < m.getSize() - 1) {
        m.moveItem(index, index + 1);
        jListItems.setSelectedIndex(index + 1);
    }
}
}
