/*
 * Hosts a PickAndSortListPanel in a dialog and records how it was closed. OK and Cancel both close
 * the dialog. Only OK changes modalResult, which starts as CANCEL_OPTION, so closing the window
 * any other way also reads as cancel. After the dialog closes, the caller checks getModalResult
 * and reads the items and their checked state through getListModel.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * PickAndSortListDlg is dialog that has a list pick and a sort list.  The elements of 
 * the list are check items that can also be reordered.
 */
public class PickAndSortListDlg extends JDialog implements ActionListener {
    PickAndSortListPanel panel = new PickAndSortListPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    int modalResult = JOptionPane.CANCEL_OPTION;

    public static final String copyrightNotice = 
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved." +
      "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

public int getModalResult() {
    return modalResult;
}
    public PickAndSortListDlg(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    //default constructor
    public PickAndSortListDlg() {
        this(null, "", false);
    }
    
    //component initialization
    void jbInit() throws Exception  {
        // pack sizes the dialog from preferred sizes, so this size sets the list's share of the
        // initial dialog.
        panel.jListItems.setPreferredSize(new Dimension(200,150));
        getContentPane().add(panel);
        panel.jButtonOK.addActionListener(this);
        panel.jButtonCancel.addActionListener(this);
        getRootPane().setDefaultButton(panel.jButtonOK);
    }
    
    /**
     * The cast holds because the panel installs a SelectionListModel when it is built; any other
     * model set on the list would make this throw ClassCastException.
     */
    public SelectionListModel getListModel() {
        return (SelectionListModel) panel.jListItems.getModel();
    }
    
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        if(panel.jButtonOK == e.getSource())
            modalResult = JOptionPane.OK_OPTION;
        else if(panel.jButtonCancel == e.getSource())
            modalResult = JOptionPane.CANCEL_OPTION;
        // Only OK and Cancel are registered with this listener, so any event here closes the
        // dialog.
        dispose();
    }
}
