/*
 * A dialog that edits the target name, data filter and constraint of the column selected on the
 * columns page, working on a clone of that column. The constructor clones the selection and calls
 * init. init builds the fields and buttons, wires the listeners, sets the starting OK state and
 * shows the dialog as its last step. After each key release in the target or filter field, and on
 * each button press, checkButtons runs again. OK copies the field values into the clone and passes
 * it to the page's processEditColumn, while Cancel and closing the window only hide and dispose
 * the dialog.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbColumnInfoContainerItem;
import com.ibm.mobileservices.util.UICache;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This dialog is used for editing the target name, data filter and
 * constraint of a subscription column.
 */
public class
SubscriptionJdbcAdvancedColumnEditDialog extends CommonDialog
    implements KeyListener
{
    /**
     * Created in makeSouthPanel; checkButtons dereferences okButton, so it must not run before
     * that method.
     */
    private JButton okButton, cancelButton, helpButton;
    private SubscriptionJdbcAdvancedColumnsPage subscriptionJdbcColumnsPage;
    /**
     * Private copy of the selected column; edits reach the page only through processEditColumn on
     * OK, so cancelling leaves the page's column unchanged.
     */
    private SubscriptionRDbColumnInfoContainerItem column;
    private SmartField targetTF;
    private SmartField datafilterTF;
    private SmartField constraintTF;
    /**
     * Set by init from the server group's list of alive servers; if that lookup throws, it stays
     * true.
     */
    private boolean serverOnline = true;

    public  static final String copyrightNotice  =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

/**
 * Constructor.
 *
 * @param columnsPage Reference to the columns page containing this dialog.
 */
public
SubscriptionJdbcAdvancedColumnEditDialog (SubscriptionJdbcAdvancedColumnsPage columnsPage)
{
    // The title is string 323 filled with the selected column's name, so the page must have a
    // selection when this dialog is built; the page's processEditButton checks for one first.
    super (DSYUtilGUI.getJFrame(),
        DSYStringPool.get (323, UICache.array (columnsPage.getSelectedColumn().getColumnInfo().getName())),
        true,
        "dsysync/dsjdco",
        "", null, 1L);

        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor
                (getClass().getName(), new Object[] {columnsPage});
    //end-if

    this.subscriptionJdbcColumnsPage = columnsPage;
    // The clone is edited instead of the page's own item so that Cancel needs no rollback.
    this.column = columnsPage.getSelectedColumn().cloneIt();
    init();
}

/**
 * initialize GUI components
 */
public void
init()
{
        // Check whether any server is alive
        serverOnline = false;
        // The flag is cleared first and set again only when at least one alive server is found.
        try {
            Vector aliveServers =
                ServerGroupFactory.getServerGroup().getAliveServers();
            if ((aliveServers != null) && (aliveServers.size() > 0))
                serverOnline = true;
        }
        catch (Exception exc) {
            // A failed lookup is treated as online rather than offline.
            serverOnline = true;
        }

    JPanel mainPanel = getPanel();         // Primary panel of this dialog.
    makeMainPanel(mainPanel);
    JPanel clientPanel = getPanel();       // Client panel of this dialog.
    clientPanel.setLayout(new BorderLayout());
    clientPanel.add (BorderLayout.NORTH, mainPanel);
    setClient(clientPanel);

    okButton.addActionListener (this);
    cancelButton.addActionListener (this);
    cancelButton.setDefaultCapable (false);
    helpButton.addActionListener (this);
    addWindowListener (this);
    // okButton already exists here because makeMainPanel built the south panel, so the first
    // enable state is set before the dialog is shown.
    checkButtons();

    // Pack the dialog.
    pack();

    // Set application size.
    int width = 350;
    // The packed size is used only where it is larger than 350 by 300; for example, a packed size
    // of 420 by 260 becomes 420 by 300.
    int height = 300;
    if (getSize().width > width)
        width = getSize().width;
    if (getSize().height > height)
        height = getSize().height;
    setSize (width, height);
    setVisible (true);

}

// Main Panel
private JPanel
makeMainPanel (JPanel panel)
{
    panel.setLayout (new BorderLayout (5, 5));
    panel.setBorder (UICache.EmptyBorder_8_5_5_5);

    panel.add (BorderLayout.CENTER, makeCenterPanel (getPanel()));
    panel.add (BorderLayout.SOUTH, makeSouthPanel (getPanel()));
    return panel;
}

private JPanel
makeCenterPanel (JPanel panel)
{
    panel.setLayout (new BorderLayout(5, 5));

    // Text Fields
    int nbrCols = 18;
    targetTF = new SmartField (4096, nbrCols);
    targetTF.setRequired (true);

    constraintTF = new SmartField (4096, nbrCols);
    constraintTF.setRequired (false);

    datafilterTF = new SmartField (4096, nbrCols);
    // Whether the data filter is required depends on the column info and on whether the
    // subscription table supports insert; the same test is repeated in checkButtons.
    datafilterTF.setRequired (column.getColumnInfo().requiresDatafilter(subscriptionJdbcColumnsPage.getAdvancedDialog().getSubscriptionJdbcSubTable().getTableInfo().getSub_table().supportsInsert()));

    JPanel labelsPanel, fieldsPanel;
    // The filter field may be disabled here while still marked required by the line above,
    // depending on what the column info returns.
    datafilterTF.setEnabled(column.getColumnInfo().allowsDatafilter(subscriptionJdbcColumnsPage.getAdvancedDialog().getSubscriptionJdbcSubTable().getTableInfo().getSub_table().supportsInsert()));

    targetTF.setText(column.getColumnInfo().getTargetName());
    if (column.getColumnInfo().getConstraint() != null) {
        constraintTF.setText(column.getColumnInfo().getConstraint());
    }
    if (column.getColumnInfo().getDatafilter() != null) {
        datafilterTF.setText(column.getColumnInfo().getDatafilter());
    }
    // The constraint cannot be edited when the advanced dialog is in PUT mode.
    constraintTF.setEnabled(!subscriptionJdbcColumnsPage.getAdvancedDialog().isPut());

    JPanel inputPanel = getPanel();
    inputPanel.setLayout(new BorderLayout(5,5));

    // labels & tf's
    JLabel l = null;

    labelsPanel = getPanel();
    labelsPanel.setLayout(new GridLayout(3,1, 5, 5));

    JLabel targetLabel = new JLabel(DSYStringPool.get(401));
    targetLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode (401));
    targetLabel.setLabelFor(targetTF);
    labelsPanel.add(targetLabel);

    l = new JLabel(DSYStringPool.get(87));
    l.setDisplayedMnemonic(DSYStringPool.getMnemonicCode (87));
    l.setLabelFor(datafilterTF);
    // Each label greys out together with its field.
    l.setEnabled(datafilterTF.isEnabled());
    labelsPanel.add(l);

    l = new JLabel(DSYStringPool.get(59));
    l.setDisplayedMnemonic(DSYStringPool.getMnemonicCode (59));
    l.setLabelFor(constraintTF);
    l.setEnabled(constraintTF.isEnabled());
    labelsPanel.add(l);


    fieldsPanel = getPanel();
    fieldsPanel.setLayout(new GridLayout(3,1, 5, 5));
    fieldsPanel.add(targetTF);
    fieldsPanel.add(datafilterTF);
    fieldsPanel.add(constraintTF);

    // check for target table exists
    if ( (subscriptionJdbcColumnsPage.getAdvancedDialog().getSubscriptionJdbcSubTable().getSubscriptionRDbSubTable().getId()) != null)  {
        // A non-null id on the subscription table locks the target name, so the column keeps the
        // name it already has.
        targetLabel.setEnabled(false);
        targetTF.setEnabled(false);
    }

    inputPanel.add(BorderLayout.WEST, labelsPanel);
    inputPanel.add(BorderLayout.CENTER, fieldsPanel);

    panel.add(BorderLayout.CENTER, inputPanel);


    // Key listener.
    targetTF.addKeyListener (this);
    // The constraint field gets no key listener because checkButtons does not look at it.
    datafilterTF.addKeyListener (this);
    // okButton is only created later in makeSouthPanel, so the OK button state is not evaluated
    // here. checkButtons first runs in init once the buttons exist.
    checkFields();

    return panel;
}

private JPanel
makeSouthPanel (JPanel panel)
{
    panel.setLayout (new BorderLayout());
    JPanel buttonsPanel = getPanel ();

    // Buttons
    buttonsPanel.setLayout (new GridLayout (1, 5, 8, 0));
    okButton = new JButton (DSYStringPool.get (268));
    cancelButton = new JButton (DSYStringPool.get (257));
    helpButton = new JButton (DSYStringPool.get (263));
    okButton.setMnemonic (DSYStringPool.getMnemonicCode (268));
    helpButton.setMnemonic (DSYStringPool.getMnemonicCode (263));

    // Set button panel.
    buttonsPanel.add (okButton);
    buttonsPanel.add (cancelButton);
    buttonsPanel.add (helpButton);

    // Set main panel.
    panel.add (BorderLayout.EAST, buttonsPanel);
    return panel;
}

/*********************************************************************************************
 * Event handling methods.
 *********************************************************************************************/
/**
 * Implements the keyReleased method of the KeyListener interface.
 */
public void
keyReleased (KeyEvent event)
{
    // Re-evaluates the OK state after each keystroke in the target or filter field.
    checkFields();
    checkButtons();
}

/**
 * actionPerformed implementation of ActionListener interface.
 */
public void
actionPerformed (ActionEvent e)
{
    checkFields();
    checkButtons();

    // Controls are matched by identity, and only the three buttons are handled.
    if (e.getSource() == okButton) {
        processOKButton();
    } else if (e.getSource() == cancelButton) {
        processCancelButton();
    } else if (e.getSource() == helpButton) {
        processHelpButton();
    }
}

private void
checkFields()
{
}

/**
 * Hide and dispose of the dialog.
 */
private void
shutdown()
{
    setVisible(false);
    dispose();
}

/**
 * Override of windowClosing() method. It's necessary to call shutdown().
 */
public void
windowClosing (WindowEvent event)
{
    // The superclass runs its own close handling first, and then the dialog is hidden and
    // disposed.
    super.windowClosing(event);
    shutdown();
}

private void processHelpButton()
{
   // launch help screen
   showHelp();
 }

private void
processCancelButton()
{
    // Clean up.
    shutdown();
}

public void
processOKButton()
{
    // Process response.
    checkFields();

    // The constraint is stored as typed, so an empty field stores an empty string rather than
    // null.
    column.getColumnInfo().setTargetName(targetTF.getText());

    column.getColumnInfo().setConstraint(constraintTF.getText());

    // The data filter is written back only for replicated columns; for other columns the filter
    // text is ignored.
    if (column.getColumnInfo().isReplicated()){
        column.getColumnInfo().setDatafilter(datafilterTF.getText());
    }
    // The page replaces its selected item with this clone and refreshes its container, so the
    // page's selection must not change while this dialog is open.
    subscriptionJdbcColumnsPage.processEditColumn(column);

    shutdown();
}

private void
checkButtons()
{
    // check for required entries here
    boolean state = true;

    // check for target input
    if (targetTF.getText().equals(""))
        state = false;

    // For example, if the column requires a filter and the filter field is empty, OK stays
    // disabled even though a target name is filled in.
    if ((column.getColumnInfo().requiresDatafilter(subscriptionJdbcColumnsPage.getAdvancedDialog().getSubscriptionJdbcSubTable().getTableInfo().getSub_table().supportsInsert())) && ( (datafilterTF.getText().equals(""))))
        state = false;

    // set ok button
    okButton.setEnabled(state);
}

} // End of class.
