/*
 * Asks for a schema filter and a table filter and passes them back to the
 * SubscriptionJdbcDefineAddTableDialog that opened it. The constructor stores that owner and calls
 * init, which builds the north, center and south panels and sizes the window. It then runs
 * checkPage and shows the dialog. The fields start with the owner's current filters. Each key
 * release and button action calls checkPage, which keeps OK enabled only while both fields are
 * non-empty. OK, or Enter in either field, calls the owner's processFilter and then hides and
 * disposes the dialog; Cancel and closing the window only hide and dispose it.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SubscriptionJdbcDefineAddTableFilterDialog extends CommonDialog
   implements ActionListener, KeyListener {
    /**
     * Owner that supplies the starting filter values and receives the accepted ones through
     * processFilter.
     */
    private SubscriptionJdbcDefineAddTableDialog addDialog;
    private SmartField schemaTF;
    private SmartField tableTF;
    private JButton okButton, cancelButton, helpButton;

    public static final String copyrightNotice = "Licensed Materials -- Property of Northwind\n" +
        "(c) Copyright Northwind Systems Limited, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Northwind Ltd.";

    /**
     * Construct the dialog for adding table filters to this Subscription.
     */

    public SubscriptionJdbcDefineAddTableFilterDialog(SubscriptionJdbcDefineAddTableDialog aDialog) {
        // The title comes from the string pool, and the help topic used by showHelp is given here.
        super(DSYUtilGUI.getJFrame(), DSYStringPool.get(325), true, "dsysync/dsjdft", "", null, 1L);
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] { aDialog });
        }
        this.addDialog = aDialog;
        this.init();
    }

    public void init() {
        HotKeyPanel p = new HotKeyPanel();
        p.setLayout(new BorderLayout(5, 5));
        p.setBorder(UICache.EmptyBorder_8_5_5_5);
        p.add(BorderLayout.NORTH,  this.makeNorthPanel(this.getPanel()));
        p.add(BorderLayout.CENTER, this.makeCenterPanel(this.getPanel()));
        p.add(BorderLayout.SOUTH,  this.makeSouthPanel(this.getPanel()));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(BorderLayout.CENTER, p);
        // The dialog registers itself as a window listener, so closing the window runs
        // windowClosing, which hides and disposes it.
        this.addWindowListener(this);
        this.pack();
        // Packs first, then enforces a minimum size of 350 by 250 while keeping any larger packed
        // size; for example, a packed 300 by 400 becomes 350 by 400.
        int width = 350;
        int height = 250;
        if (this.getSize().width > width)   width  = this.getSize().width;
        if (this.getSize().height > height) height = this.getSize().height;
        this.setSize(width, height);
        // Must run after the fields and buttons exist and before showing, so OK starts disabled
        // when a prefilled filter is empty.
        this.checkPage();
        this.setVisible(true);
    }

    private JPanel makeNorthPanel(JPanel p) {
        p.setLayout(new BorderLayout());

        MultiLineLabel mll = new MultiLineLabel(DSYStringPool.get(324));
        p.add(BorderLayout.NORTH, mll);

        return p;
    }

    private JPanel makeCenterPanel(JPanel p) {
        // Schema text field and label
        schemaTF = new SmartField(4096, 128);
        schemaTF.setRequired(true);
        schemaTF.addKeyListener(this);
        // Prefills the field from the owner, so reopening the dialog shows the filters accepted
        // last time.
        schemaTF.setText(addDialog.getSchemaFilter());

        tableTF = new SmartField(4096, 128);
        tableTF.setRequired(true);
        tableTF.addKeyListener(this);
        tableTF.setText(addDialog.getTableFilter());

        // create labels and their associated fields
        JLabel schemaLabel = new JLabel(DSYStringPool.get(244));
        schemaLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(244));
        schemaLabel.setLabelFor(schemaTF);
        JLabel tableLabel = new JLabel(DSYStringPool.get(245));
        tableLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(245));
        tableLabel.setLabelFor(tableTF);

        // place labels into a panel
        JPanel targetlabels = getPanel();
        targetlabels.setLayout(new GridLayout(2, 1, 7, 7));
        targetlabels.add(schemaLabel);
        targetlabels.add(tableLabel);

        // place text fields into a panel
        JPanel targetfields = getPanel();
        targetfields.setLayout(new GridLayout(2, 1, 7, 7));
        targetfields.add(schemaTF);
        targetfields.add(tableTF);

        // place label and text field panels into a panel
        JPanel targetPanel = getPanel();
        targetPanel.setLayout(new BorderLayout(5, 5));
        targetPanel.add(BorderLayout.WEST, targetlabels);
        targetPanel.add(BorderLayout.CENTER, targetfields);

        // now place targetPanel into center panel
        p.setLayout(new BorderLayout(7, 7));
        p.add(BorderLayout.CENTER, targetPanel);

        return p;
    }

    private JPanel makeSouthPanel(JPanel p) {
        okButton       = new JButton(DSYStringPool.get(268));
        cancelButton   = new JButton(DSYStringPool.get(257));
        helpButton     = new JButton(DSYStringPool.get(263));

        // Add action listeners to the buttons
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Keeps Cancel from becoming the root pane's default button.
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
  
        // mnemonics for buttons
        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));

        JPanel p1b = getPanel();
        p1b.setLayout(new GridLayout(1, 3, 7, 7));
        p1b.add(okButton);
        p1b.add(cancelButton);
        p1b.add(helpButton);

        p.setLayout(new BorderLayout(7, 7));
        p.add(BorderLayout.EAST, p1b);

        return p;
    }

    /**
     * Re-validates after every key release. Key code 10 is Enter, and processOKButton checks
     * validity again, so Enter does nothing while either field is empty.
     */
    public void keyReleased(KeyEvent e) {
        this.checkPage();
        // perform ok processing if enter key is pressed
        if(e.getKeyCode() == 10) {
            this.processOKButton();
        }
    }

    public void actionPerformed(ActionEvent e) {

        if(e.getSource().equals(okButton)) processOKButton();
        else if(e.getSource().equals(cancelButton)) processCancelButton();
        else if(e.getSource().equals(helpButton)) processHelpButton();        
        // Runs even after OK or Cancel has disposed the dialog; it then only re-sets the OK
        // button's enabled state.
        checkPage();
    }

    /**
     * Determines if both filters are specified.
     *
     * @return <CODE>true</CODE> if both filters are not blank.
     *         <CODE>false</CODE> if one of the filters is blank.
     */
    private boolean isAllValid() {
      // Only an exactly empty string counts as blank, so a field holding just spaces passes. For
      // example, schema "" with table "T%" gives false.
      return ((!getSchema().equals("")) && (!getTable().equals("")));
    }

    private void checkPage() {
        okButton.setEnabled(isAllValid());
    }

    private void shutdown() {
        this.setVisible(false);
        this.dispose();
    }

    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        shutdown();
    }

    private void processHelpButton() {
        this.showHelp();
    }

    private void processCancelButton() {
      shutdown();
    }
    private void processOKButton() {
      // The validity check is repeated here because the Enter key reaches this method without
      // going through the disabled OK button.
      if (isAllValid()) {
        addDialog.processFilter(getSchema(), getTable());
        shutdown();
      }
    }

    private String getSchema() {
      return schemaTF.getText();
    }

    private String getTable() {
      return tableTF.getText();
    }

}
