package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbColumnInfoContainerItem;
import com.ibm.mobileservices.util.UICache;

import common.CommonContainer;
import common.ContainerColumn;
import common.GenericObjectVector;
import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for editing subscription column data.
 */
public class
SubscriptionJdbcAdvancedColumnsPage extends HotKeyPanel
    implements ListSelectionListener, ActionListener, MouseListener
{
    private SubscriptionJdbcAdvancedDialog advancedDialog;
    private CommonContainer container;
    private GenericObjectVector columns = new GenericObjectVector();
    private JButton editButton;
    private JButton setConstraintsButton;
    private Hashtable hashConstraints = new Hashtable();
    private Vector internalDominoColumns = new Vector(2);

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
 * @param dialog Reference to the dialog containing this panel.
 */
public
SubscriptionJdbcAdvancedColumnsPage (SubscriptionJdbcAdvancedDialog dialog)
{
    super("", "");

    if (DSYUtilities.tracingConstructor())
        DSYUtilities.traceConstructor(getClass().getName(), new Object[] {dialog});

    this.advancedDialog = dialog;
    // initContainer repeats this load during init. The vector from that later call is the one the
    // container shows and the one getSelectedColumn indexes into.
    columns = getContainerContents();
    init();
    // checkPage needs the container and the edit button, so it runs only after init has built
    // them.
    checkPage();
}

/**
 * Initialize this panel for JDBC column data.
 */
public void
init()
{
    // Set panel layout.
    setLayout(new BorderLayout());

    // Set the border for the panel.
    setBorder(UICache.EmptyBorder_8_5_5_5);

    // Add the main panel.
    add(makeMainPanel(getPanel()), BorderLayout.NORTH);
}

/**
 * Get the column container items of the subscription table.
 *
 * @returns vector of RDbColumnInfoContainerItems.
 */
protected GenericObjectVector
getContainerContents()
{
    columns = advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().convertToSubscriptionRDbColumnInfoContainerItemsCloned();
    internalDominoColumns.removeAllElements();

    // For Domino, keep the internal UNID and Modified columns aside and
    // leave the other internal Note columns out of the list.
    if (advancedDialog.isDominoSubscription()) {
        int size = columns.size();
        if (size > 0) {
            Vector temp = new Vector(size);
            for (int i = 0; i < size; i++) {
                SubscriptionRDbColumnInfoContainerItem col =
                    (SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i);
                RDbColumnInfo info = col.getColumnInfo();
                info.setIsDomino(true); // Force Domino handling
                String name = info.getName();
                if (name.equals("NoteUNID") ||
                    name.equals("NoteModified")) {
                    internalDominoColumns.addElement(info);
                }
                else if (name.equals("NoteID") ||
                         name.equals("NoteRef") ||
                         name.equals("NoteFile") ||
                         name.equals("NoteForm") ||
                         name.equals("NoteFormType") ||
                         name.equals("NoteCreated") ||
                         name.equals("NoteConflict") ||
                         name.equals("NoteAccessed")) {
                }
                else {
                    temp.addElement(col);
                }
            }
            // The list is replaced in place by the kept columns. NoteUNID and NoteModified are
            // reachable only through getInternalDominoColumns.
            columns.setVectorContents(temp);
        }
    }

    return columns;
}

/**
 * Initialize the CommonContainer object.
 */
private void
initContainer()
{
    container = new CommonContainer(new JFrame(), false, false, "");
    container.setSingleSelection(true);
    container.setMinimumSize(new Dimension (475, 100));
    container.setPreferredSize(new Dimension (475, 200));

    // Update the container with the current columns.
    ContainerColumn[] containerCols
        = SubscriptionRDbColumnInfoContainerItem.getContainerColumns();
    // if we are doing a PUT, leave out the container column at index 4
    ContainerColumn[] columnsToShow;
    // containerCols must hold at least seven columns. In PUT mode, shown positions 4 and 5 take
    // source columns 5 and 6.
    if (advancedDialog.isPut()) {
        columnsToShow = new ContainerColumn[6];
        columnsToShow[0] = containerCols[0];
        columnsToShow[1] = containerCols[1];
        columnsToShow[2] = containerCols[2];
        columnsToShow[3] = containerCols[3];
        columnsToShow[4] = containerCols[5];
        columnsToShow[5] = containerCols[6];
    } else {
        columnsToShow = containerCols;
    }
    container.updateContainer(getContainerContents(), columnsToShow,
        getClass().getName());
    container.addListSelectionListenerToContainer(this);
    container.addMouseListenerToContainer(this);
}

/**
 * Make the main panel for this page.
 */
private JPanel
makeMainPanel(JPanel panel)
{
    // Edit button.
    editButton = new JButton(DSYStringPool.get(173));
    editButton.addActionListener(this);
    editButton.setMnemonic(DSYStringPool.getMnemonicCode(173));

    // Layout.
    panel.setLayout(new BorderLayout(7, 7));

    // Container panel.
    initContainer();
    panel.add(container, BorderLayout.CENTER);

    // Button panel.
    JPanel buttonPanel = getPanel();
    buttonPanel.setLayout(new GridLayout(1, 1, 8, 5));
    buttonPanel.add(editButton);

    // East panel.
    JPanel eastPanel = getPanel();
    eastPanel.setLayout(new BorderLayout());
    eastPanel.add(buttonPanel, BorderLayout.NORTH);
    panel.add(eastPanel, BorderLayout.EAST);

    return panel;
}

/**
 * Method implementing the ActionListener interface.
 *
 * @param event ActionEvent being processed.
 */
public void
actionPerformed(ActionEvent event)
{
    if (event.getSource() == editButton)
        processEditButton();
    // The page is rechecked after any action, not only after the edit button.
    checkPage();
}

/**
 * Method implementing the ListSelectionListener interface.
 *
 * @param event ListSelectionEvent being processed.
 */
public void
valueChanged(ListSelectionEvent event)
{
    // Process.
    checkPage();
}

public boolean
isEdit()
{
    return advancedDialog.isEdit();
}

/**
 * Check the state of the page, and update the enables of buttons,
 * menu items, etc.
 */
private void
checkPage()
{
    // Force required checkbox fields.
    forceFields();

    // Determine if edit button should be enabled.
    if ((container.getSelectedObjects() != null) && container.getSelectedObjects().length > 0) {

        // Only a replicated column can be edited, because the edit dialog writes the data filter
        // back only for replicated columns.
        SubscriptionRDbColumnInfoContainerItem col = getSelectedColumn();
        RDbColumnInfo colInfo = col.getColumnInfo();

        // Enable or disable edit button depending on the state of the selected
        // column.
        editButton.setEnabled(colInfo.isReplicated());
    }
    else
        editButton.setEnabled(false);

    // Notify the advanced dialog to check all pages.
    advancedDialog.checkAllPages();
}

/**
 * Get the subscribed column names from this page.
 *
 * @returns Vector containing a list of the subscribed DB2e column names.
 */
public Vector
getSubscribedDB2eColumnNames()
{
    // The names returned are the target names of the subscribed columns.
    Vector names = new Vector();
    for (int i=0; i<columns.size(); i++) {
       SubscriptionRDbColumnInfoContainerItem col =
            (SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i);
        if (col.getColumnInfo().isSubscribed())
            names.addElement(col.getColumnInfo().getTargetName());
    }
    return names;
}

/**
 * Force fields as required.
 */
private void
forceFields()
{
    // Force the primary key column.
    for (int i=0; i<columns.size(); i++) {

        SubscriptionRDbColumnInfoContainerItem col =
            (SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i);
        RDbColumnInfo colInfo = col.getColumnInfo();
        if (col != null && colInfo != null) {
            // These rules hold after every check. A primary key column is always target key,
            // replicated and subscribed. A subscribed column is always replicated. A non-nullable
            // column without a default value is always replicated.
            if (colInfo.isPrimaryKey()) {
                colInfo.setTargetKey(true);
                colInfo.setReplicate(true);
                colInfo.setSubscribe(true);
            }
            if (colInfo.isSubscribed())
                colInfo.setReplicate(true);
            if ((!colInfo.isReplicated()) && (!colInfo.isNullable()) && (colInfo.getDefaultValue() == null))
                colInfo.setReplicate(true);
        }
    }
}

/**
 * Implements the mouseReleased() method of the MouseListener interface.
 */
public void
mouseReleased(MouseEvent event)
{
    // Selected column.
    SubscriptionRDbColumnInfoContainerItem col = getSelectedColumn();
    if (col == null)
        return;

    // Figure out which column was clicked.
    int columnIndex = container.getColumnIndexAtX(event.getX());

    RDbColumnInfo colInfo = col.getColumnInfo();

    boolean fieldClicked = false;
    // Only positions 0, 1 and 4 change the column; clicks elsewhere leave it as it is.
    switch (columnIndex) {

        // Checkbox.
        //---------------------------------------------------------------------------
        case 0:

            // Set this field as subscribed.
            //
            // Effect on other fields:
            //     If the field has been enabled, then it MUST ALSO be replicated.
            fieldClicked = true;
            // A column of an unsupported type can never be subscribed, so a click here only clears
            // the flag.
            if (! colInfo.isTypeSupported())
                colInfo.setSubscribe(false);
            else
                colInfo.setSubscribe (!colInfo.isSubscribed());
            if (colInfo.isSubscribed())
                colInfo.setReplicate(true); // If subscribed, must also be replicated.
            break;

        // Target Key.
        //---------------------------------------------------------------------------
        case 1:

            fieldClicked = true;

            // Handle DOMINO target key differently.
            if (advancedDialog.isDominoSubscription()) {

                // Set the field with the reverse state.
                colInfo.setTargetKey(!colInfo.isTargetKey());

                colInfo.setIsDomino(true); // Force Domino handling.
            }

            // Selecting the key for RDB tables.
            else {
                // Not Domino processing.
                if ((colInfo != null) && colInfo.isPrimaryKey()){
                    // For non-Domino tables the target key follows the primary key. Clicking a
                    // non-key column changes nothing, and a key column cannot be cleared.
                    colInfo.setTargetKey(true); // Force to primary key.
                }
            }
            break;

        // Replicate.
        //---------------------------------------------------------------------------
        case 4:

            fieldClicked = true;
            // Turning replication off also unsubscribes the column. forceFields below turns
            // replication back on for primary keys and for non-nullable columns without a default,
            // so such clicks have no lasting effect.
            if (! colInfo.isTypeSupported())
                colInfo.setReplicate(false);
            else
                colInfo.setReplicate(!colInfo.isReplicated());
            if (colInfo.isReplicated() == false)
                colInfo.setSubscribe(false); // Not Replicated => Not Subscribed
            break;

        default:
            break;
    };

    // forceFields must run before the refresh so the container shows the enforced flags.
    if (fieldClicked) {

        // Force fields.
        forceFields();

        // Refresh container
        container.replaceObjectList(getColumns());

        // Check state of page and update GUI.
        checkPage();
    };
}

/**
 * Determine if the page contents are valid.
 *
 * @returns TRUE if the contents are valid.
 */
public boolean
isPageValid()
{
    // Clear status information from dialog.
    advancedDialog.clearStatusInfo();

    //Check required fields
    boolean supportsInsert = advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().getSub_table().supportsInsert();
    int size = columns.size();
    for (int i=0; i<size; i++) {
        RDbColumnInfo col = ((SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i)).getColumnInfo();
        // The first column that needs a data filter but has none, or an empty one, ends
        // validation. The message names the table and that column.
        if (col.requiresDatafilter(supportsInsert) && (col.getDatafilter() == null || (col.getDatafilter()).equals(""))) {
          advancedDialog.showStatusInfo(DSYStringPool.get(272, new String[] {(advancedDialog.getSubscriptionJdbcSubTable().getSubscriptionRDbSubTable().getTargetName()), col.getTargetName()}));
          return false;
        }
    }

    // Make sure that at least one column is subscribed, one is a target key
    // and one is replicated.
    boolean hasSubscribe = false;
    boolean hasKey = false;
    boolean hasUniqueTargetColumns = false;
    boolean hasReplicate = false;
    for (int i=0; i<size; i++) {

        RDbColumnInfo col = ((SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i)).getColumnInfo();

        if (col.isSubscribed())
            hasSubscribe = true;
        if (col.isTargetKey())
            hasKey = true;
        if (col.isReplicated())
            hasReplicate = true;

        // Scanning stops once all three flags are found. With no columns all three stay false and
        // the page is invalid.
        if (hasSubscribe && hasKey && hasReplicate)
            break;
    };

    // Each missing requirement adds its own status message, so several can show at once.
    hasUniqueTargetColumns = hasUniqueTargetColumns();
    if (! hasUniqueTargetColumns) {
        advancedDialog.showStatusInfo(DSYStringPool.get(170, UICache.array(advancedDialog.getSubscriptionJdbcSubTable().getSubscriptionRDbSubTable().getTargetName())));
    }

    if (! hasSubscribe)
        advancedDialog.showStatusInfo(DSYStringPool.get(275, UICache.array(advancedDialog.getSubscriptionJdbcSubTable().getSubscriptionRDbSubTable().getTargetName())));

    if (! hasKey)
        advancedDialog.showStatusInfo(DSYStringPool.get(273, UICache.array(advancedDialog.getSubscriptionJdbcSubTable().getSubscriptionRDbSubTable().getTargetName())));

    if (! hasReplicate)
        advancedDialog.showStatusInfo(DSYStringPool.get(274, UICache.array(advancedDialog.getSubscriptionJdbcSubTable().getSubscriptionRDbSubTable().getTargetName())));

    // A failing hasAtLeastOneSubscribedNonPrimaryKey makes the page invalid without adding a
    // status message.
    return(hasSubscribe && hasKey && hasUniqueTargetColumns && hasReplicate &&
           hasAtLeastOneSubscribedNonPrimaryKey());
}

/**
 * True when some non-primary-key column is subscribed, or when every column is a primary key. Two
 * key columns plus one unsubscribed non-key column give false; an empty list gives true.
 */
private boolean
hasAtLeastOneSubscribedNonPrimaryKey()
{
    int pkcount = 0;

    for (int i=0, size=columns.size(); i<size; i++) {
        SubscriptionRDbColumnInfoContainerItem col = (SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i);
        RDbColumnInfo colInfo = col.getColumnInfo();
        // We found a subscribed col that is not a primary key:
        if( !colInfo.isPrimaryKey() && colInfo.isSubscribed() ) {
            return true;
        }
        if( colInfo.isPrimaryKey() ) {
            pkcount++;
        }
    }
    // Otherwise valid only if all columns are primary keys:
    return pkcount == columns.size();
}

/**
 * Determine if there are columns having the same target name.
 *
 * @returns TRUE if there are no columns with the same target name.
 */
private boolean
hasUniqueTargetColumns()
{
    int size = columns.size();
    Vector targetNames = new Vector(size);
    for (int i=0; i<size; i++) {
        SubscriptionRDbColumnInfoContainerItem col = (SubscriptionRDbColumnInfoContainerItem)columns.elementAt(i);
        targetNames.addElement(col.getColumnInfo().getTargetName());
    }
    return(DSYUtilities.uniqueStrings(targetNames));
}

/**
 * Obtain the seleced column.
 */
public SubscriptionRDbColumnInfoContainerItem
getSelectedColumn()
{
    if ((container.getSelectedObjectIndexes() == null) || (container.getSelectedObjectIndexes().length == 0))
        return null;
    // The selection index is used directly on columns, so the container list must hold the same
    // items in the same order.
    return (SubscriptionRDbColumnInfoContainerItem) getColumns().elementAt(container.getSelectedObjectIndexes()[0]);
}

/**
 * Get all the columns in this container.
 */
public GenericObjectVector
getColumns()
{
    return columns;
}

/**
 * Process the edit button being pressed.
 */
private void
processEditButton()
{
    // The dialog's constructor reads the selected column, so the dialog is built only when a
    // column is selected.
    if (getSelectedColumn() != null){
        SubscriptionJdbcAdvancedColumnEditDialog dlg = new
            SubscriptionJdbcAdvancedColumnEditDialog(this);
    }
}

/**
 * Process editing the target column.
 *
 * @param col Edited column replacing the selected column.
 */
public void processEditColumn (SubscriptionRDbColumnInfoContainerItem col)
{
    if (getSelectedColumn() == null)
        return;

    // The edited clone takes the selected item's position, so the order and the selection index
    // stay the same.
    int index = columns.indexOf(getSelectedColumn());
    columns.setElementAt(col, index);
    container.replaceObjectList(columns); //refresh container object list

    advancedDialog.checkAllPages();
}

public SubscriptionJdbcAdvancedDialog getAdvancedDialog(){
    return advancedDialog;
}

/**
 * Obtain a vector of internal Domino columns
 * (NoteUNID, NoteModified).
 *
 * @returns Vector of internal columns.
 */
public Vector
getInternalDominoColumns()
{
    return internalDominoColumns;
}
}
