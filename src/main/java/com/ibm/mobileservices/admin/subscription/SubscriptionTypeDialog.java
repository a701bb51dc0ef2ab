/*
 * Shows a dialog for choosing which kind of subscription to create, then opens the editor for that
 * kind and closes itself. The constructor only stores the database; init builds the radio-button
 * panel and the OK/Cancel/Help row, wires every control to actionPerformed, then packs and shows
 * the dialog. OK, Cancel and window closing all end in shutdown, which hides and disposes the
 * dialog. The Upload choice does not have its own editor: it reuses the JDBC editor with put mode
 * switched on.
 */
package com.ibm.mobileservices.admin.subscription;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustomDialog;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFileDialog;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog;
import com.ibm.mobileservices.util.UICache;

import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
* Title:        SubscriptionTypeDialog
* Description:  Provide a GUI for choosing a subscription type
*/

public class SubscriptionTypeDialog extends CommonDialog {

    /**
     * Created in makeSouthPanel, so they stay null until init has built the panels.
     */
    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;

    /**
     * Created in makeCenterPanel; all are listened to, but the DPROPR button may never be placed
     * in the panel or the button group.
     */
    private JRadioButton typeCustomRB;
    private JRadioButton typeDproprRB;
    private JRadioButton typeFileRB;
    private JRadioButton typeJdbcRB;
    private JRadioButton typeUploadRB;

    /**
     * Passed unchanged to whichever editor dialog processOKButton opens.
     */
    private Database database;

    public final static String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Inc.";

    /**
     * Only stores the database; the caller must call init afterwards to build the controls and
     * show the dialog.
     */
    public SubscriptionTypeDialog(Database aDatabase) {
        super(DSYUtilGUI.getJFrame(), DSYStringPool.get(382), true, "dsysync/dstdty", "", null, 1L);
        if (DSYUtilities.tracingConstructor()) {DSYUtilities.traceConstructor(getClass().getName(), new Object [] {aDatabase});}
        database = aDatabase;
    }

    public void init() {
        JPanel mainPanel = getPanel();
        mainPanel = makeMainPanel(mainPanel);
        setClient(mainPanel);

        // Listeners are added only after makeMainPanel, because the buttons do not exist until
        // makeSouthPanel has run.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Stops Cancel from becoming the default button, so Enter is not taken as Cancel.
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
        this.addWindowListener(this);

        // pack sizes the dialog to the preferred sizes of the panels just built, before it is
        // shown.
        pack();
        setVisible(true);
    }

    private JPanel makeMainPanel(JPanel p) {
        p.setLayout(new BorderLayout());
        p.setBorder(UICache.EmptyBorder_8_5_5_5);
        // Each sub-panel starts from a fresh panel taken from getPanel.
        p.add("Center", makeCenterPanel(getPanel()));
        p.add("South", makeSouthPanel(getPanel()));
        return p;
    }

    private JPanel makeCenterPanel(JPanel p) {
        p.setLayout(new BorderLayout());
        typeCustomRB = new JRadioButton(DSYStringPool.get(62));
        typeCustomRB.setMnemonic(DSYStringPool.getMnemonicCode(62));
        typeFileRB = new JRadioButton(DSYStringPool.get(63));
        typeFileRB.setMnemonic(DSYStringPool.getMnemonicCode(63));
        typeDproprRB = new JRadioButton(DSYStringPool.get(65));
        typeDproprRB.setMnemonic(DSYStringPool.getMnemonicCode(65));
        typeJdbcRB = new JRadioButton(DSYStringPool.get(64));
        typeJdbcRB.setMnemonic(DSYStringPool.getMnemonicCode(64));
        typeUploadRB = new JRadioButton(DSYStringPool.get(66));
        typeUploadRB.setMnemonic(DSYStringPool.getMnemonicCode(66));
        // Custom starts selected, and the button group then keeps exactly one choice selected, so
        // OK always has a choice.
        typeCustomRB.setSelected(true);
        // Clicks on a radio button are not one of the three buttons, so actionPerformed passes
        // them on to CommonDialog.
        typeCustomRB.addActionListener(this);
        typeFileRB.addActionListener(this);
        typeDproprRB.addActionListener(this);
        typeJdbcRB.addActionListener(this);
        typeUploadRB.addActionListener(this);
        ButtonGroup bg = new ButtonGroup();
        // Collects the buttons in display order; its size also sets the grid row count.
        Vector<JRadioButton> v = new Vector<JRadioButton>();
        v.addElement(typeCustomRB);
        // DPROPR is offered only when isInstalledDB2Version8 is false. For example, if it returns
        // true, four buttons are shown in four rows, and the DPROPR branch of processOKButton can
        // never match.
        if (!DSYIdfltProperties.getSingleInstance().isInstalledDB2Version8()) {
            v.addElement(typeDproprRB);
        }
        v.addElement(typeFileRB);
        v.addElement(typeJdbcRB);
        v.addElement(typeUploadRB);
        JPanel p1 = getPanel();
        // One column, one row per offered button, with 5-pixel gaps.
        p1.setLayout(new GridLayout(v.size(), 1, 5, 5));
        for (int i=0; i < v.size(); i++) {
            JRadioButton rb = v.elementAt(i);
            bg.add(rb);
            p1.add(rb);
        }
        p.add("Center", p1);
        return p;
    }

    private JPanel makeSouthPanel(JPanel p) {
        p.setLayout(new BorderLayout());
        JPanel p1 = getPanel();
        // A 1x3 grid gives the three buttons equal widths, separated by 8-pixel gaps.
        p1.setLayout(new GridLayout(1, 3, 8, 0));
        okButton     = new JButton(DSYStringPool.get(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton   = new JButton(DSYStringPool.get(263));
        // Only OK and Help get mnemonics; Cancel has none.
        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        p1.add(okButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        // Placing the grid at East keeps the buttons at the right edge at their preferred width.
        p.add("East", p1);
        return p;
    }

    public void actionPerformed(ActionEvent e) {
        // Clears any earlier status message on every action, radio clicks included.
        clearStatusInfo();
        if (e.getSource() == okButton) {
            processOKButton();
        } else if (e.getSource() == cancelButton) {
            processCancelButton();
        } else if (e.getSource() == helpButton) {
            processHelpButton();
        } else {
            super.actionPerformed(e);
        }
    }

    private void shutdown() {
        setVisible(false);
        dispose();
    }

    /**
     * Lets CommonDialog handle the close first, then disposes this dialog.
     */
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        shutdown();
    }

    private void processHelpButton() {
        showHelp();
    }

    private void processCancelButton() {
        shutdown();
    }

    /**
     * Checks the choices in the order file, custom, JDBC, DPROPR, upload. Each branch creates the
     * matching editor with this database and two null arguments, blocks application creation in
     * it, runs its init, and only after that returns traces exit and shuts this dialog down.
     */
    private void processOKButton() {
        if (DSYUtilities.tracingEntry()) {DSYUtilities.traceEntry(getClass().getName(), "processOKButton", null);}
        if (typeFileRB.isSelected()) {
            SubscriptionFileDialog d = new SubscriptionFileDialog(database, null, null);
            d.setAllowApplicationCreateButton(false);
            d.init();
            if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);}
            shutdown();
        } else if (typeCustomRB.isSelected()) {
            SubscriptionCustomDialog d = new SubscriptionCustomDialog(database, null, null);
            d.setAllowApplicationCreateButton(false);
            d.init();
            if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);}
            shutdown();
        } else if (typeJdbcRB.isSelected()) {
            SubscriptionJdbcDialog d = new SubscriptionJdbcDialog(database, null, null);
            d.setAllowApplicationCreateButton(false);
            d.init();
            if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);}
            shutdown();
        } else if (typeDproprRB.isSelected()) {
            SubscriptionDProprDialog d = new SubscriptionDProprDialog(database, null, null);
            d.setAllowApplicationCreateButton(false);
            d.init();
            if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);}
            shutdown();
        } else if (typeUploadRB.isSelected()) {
            // Upload uses the JDBC editor with setPut(true) rather than an editor of its own.
            SubscriptionJdbcDialog d = new SubscriptionJdbcDialog(database, null, null);
            d.setAllowApplicationCreateButton(false);
            d.setPut(true);
            d.init();
            if (DSYUtilities.tracingExit()) {DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);}
            shutdown();
        }
    }

}
