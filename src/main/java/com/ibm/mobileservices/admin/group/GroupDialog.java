package com.ibm.mobileservices.admin.group;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonDataFilterPage;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.CommonTabbedPane;
import common.Context;

import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * The GroupDialog class is used to present the UI for a Group create and edit.
 */
public class GroupDialog
        extends CommonDialog
{
    private JCheckBox              enableSyncCB; // combined with all the enableSync() methods

    private JButton                okButton;
    private JButton                applyButton;
    private JButton                resetButton;
    private JButton                cancelButton;
    private JButton                helpButton;

    private CommonTabbedPane       notebook;

    private GroupDialogIdentificationPage  idPage;
    private GroupDialogAuthenticationPage  authPage;
    private GroupDialogClientsPage         clientsPage;
    private GroupDialogApplicationsPage    applicationsPage;
    private GroupDialogDataFilterPage      dataFilterPage;
    private Group                  group;
    private boolean                isEdit;
    /**
     * Stays null in create mode; only the edit constructor fills it.
     */
    private Group                  originalEditObject       = null;

    private boolean                allowClientCreateButton  = true;

    private boolean                allowApplicationCreateButton  = true;

    public static final String     copyrightNotice          = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Corp.";

    /**
     * GroupDialog - Constructor used to create Group dialog from Group folder.
     * @param aDatabase     Database for Group.
     * @param aGroup      Group, or null to create a new one.
     * @param aFolder       Parent folder for Group.
     * @pre (aDatabase and aFolder not null, folder is instanceof GroupFolder)
     */
    public GroupDialog(Database aDatabase,
                       Group aGroup,
                       CommonFolder aFolder)
    {
        // Create constructor. When aGroup is null, a new unsaved Group is built and attached to
        // aFolder. The save and the north label read that parent later.
        super(DSYUtilGUI.getJFrame(),
              DSYStringPool.get(200),
              true,
              "dsysync/dgdcr",
              "",
              null,
              1L);

        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(getClass().getName(),new Object[]
                                   {
                                   aDatabase,
                                   aGroup,
                                   aFolder});

        group = aGroup;  // Set the Group object:

        // Show progress while the dialog is configured
        ProgressWindow progressIndicator =
            new ProgressWindow(DSYCenter.getInstance(),
                               DSYStringPool.get(197));

        if (getGroup() == null)
        {
            // Create a new Group object:
            group = new Group(aDatabase);
            ((DB2UDBObjectUI)getGroup()).setParentTreeObject(aFolder);
        }

        isEdit = false; // The dialog is not in edit mode

        progressIndicator.stop();

    }
    /**
     * GroupDialog - Constructor used to edit Group dialog from Group.
     * @param aGroup      Group being edited in dialog.
     * @pre (All parameters not null)
     */
    public GroupDialog(Group aGroup)
    {
        // Edit constructor. aGroup must not be null because its name is used in the title before
        // any other statement runs.
        super(DSYUtilGUI.getJFrame(),
              DSYStringPool.get(201)
               + " - "
               + aGroup.getName(),
              true,
              "dsysync/dgde",
              "",
              null,
              1L);

        if (DSYUtilities.tracingConstructor())
            DSYUtilities
                   .traceConstructor(getClass().getName(),new Object[]
                                                                                           {
                                                                                           aGroup});

        group = aGroup;  // Set the Group object:

        // Show progress while the dialog is configured
        ProgressWindow progressIndicator =
            new ProgressWindow(DSYCenter.getInstance(),
                               DSYStringPool.get(199,
                                                 UICache
                                                        .array(group.getName())));

        // Loads the current details so the pages show stored values. originalEditObject keeps a
        // separate copy read from the database.
        getGroup().refreshGroup();  // Update all the Group details that will
        // be shown in the dialog:

        isEdit = true; // Modify the dialog to be in edit mode

        // Get the original object from the database to preserve the
        // original settings
        originalEditObject = DSYDatabase.getSingleInstance().getGroup(getGroup()
                                                       .getId());


        progressIndicator.stop();
    }
    /**
     * The panels have to be built first, because makeSouthPanel and makeCenterPanel create the
     * buttons, pages and notebook that get listeners here. Apply and Reset are wired only in
     * create mode, the only mode in which makeSouthPanel adds them.
     */
    public void init()
    {
        addStatusLine();

        JPanel mainPanel = getPanel();

        makeMainPanel(mainPanel);

        setClient(mainPanel);

        if (!isEdit())
        {
            // For edit mode, we don't want the apply or the reset buttons
            applyButton.addActionListener(this);
            resetButton.addActionListener(this);
        }

        okButton.addActionListener(this);

        cancelButton.addActionListener(this);
        // Cancel cannot become the default button.
        cancelButton.setDefaultCapable(false);

        helpButton.addActionListener(this);


        notebook.addChangeListener(this);

        addWindowListener(this);

        // Runs once the pages and buttons exist, so the initial button and checkbox states match
        // the loaded data.
        checkAllPages();

        // Set the sizing of dialog:
        pack();

        // The dialog is at least 500 by 400 and grows to its packed size. For example, a packed
        // size of 620 by 350 becomes 620 by 400.
        int width = 500;
        int height = 400;

        if (getSize().width > width)
            width = getSize().width;
        if (getSize().height > height)
            height = getSize().height;
        setSize(width,
                height);

        setVisible(true);
    }
    /**
     * makeMainPanel - This method handles all the setup of the dialog widgets.
     * @param p      JPanel to use in the dialog.
     * @return JPanel  Returns the panel to lay in the dialog.
     * @pre (None)
     * @post (The dialog contents will be fully updated)
     */
    private JPanel makeMainPanel(JPanel p)
    {

        // South is built before Center, so the buttons exist before the pages are created.
        // checkButtons also tolerates the reverse order.
        p.setLayout(new BorderLayout());
        p.setBorder(UICache.EmptyBorder_8_5_5_5);

        p.add("North",
              makeNorthPanel(getPanel()));
        p.add("South",
              makeSouthPanel(getPanel()));
        p.add("Center",
              makeCenterPanel(getPanel()));

        return p;
    }

    private JPanel makeNorthPanel(JPanel p)
    {
        p.setLayout(new BorderLayout());

        String fullname;

        // The label names the group being edited, or the folder a new group goes to. A new group
        // without a folder is named like an edited one.
        if (isEdit() || ((DB2UDBObjectUI)getGroup()).getParentTreeObject() == null)
            fullname = getGroup().getFullObjectName();
        else
            fullname = ((DB2UDBObjectUI)getGroup()).getParentTreeObject()
                                                                 .getFullName();

        p.add("South", new JLabel(fullname));
        return p;
    }

    /**
     * makeCenterPanel - Make the center panel with the notebook and the
     *     enable checkbox.
     * @param p JPanel to populate with
     * @pre (Pass in panel)
     * @post (The center JPanel will assume the layout of other widgets)
     */
    private JPanel makeCenterPanel(JPanel p)
    {

        p.setLayout(new BorderLayout(0,
                                     5));
        p.setBorder(UICache.EmptyBorder_8_5_5_5);


        // Allow the enabling or disabling of the Group
        enableSyncCB = new JCheckBox(DSYStringPool.get(175));
        enableSyncCB.setMnemonic(DSYStringPool.getMnemonicCode(175));
        // The checkbox starts from the group's stored enabled flag.
        enableSyncCB.setSelected(DSYUtilities.isY(getGroup().getEnabled()));

        // All five pages are created even under LDAP. The validity checks and the save read them
        // whether or not their tab is shown.
        idPage = new GroupDialogIdentificationPage(this);
        authPage = new GroupDialogAuthenticationPage(this);
        clientsPage = new GroupDialogClientsPage(this);
        applicationsPage = new GroupDialogApplicationsPage(this);
        dataFilterPage = new GroupDialogDataFilterPage(this);

        notebook = new CommonTabbedPane(JTabbedPane.TOP);

        // No Identification page for LDAP
        if (!DSYDatabase.isLDAPSupported())
            notebook.add(CommonIdentificationPage.getTabTitle(),
                         idPage);

        // No Client Buckets page for LDAP
        if (!DSYDatabase.isLDAPSupported())
            notebook.add(GroupDialogClientsPage.getTabTitle(),
                         clientsPage);

        notebook.add(CommonApplicationsPage.getTabTitle(),
                     applicationsPage);

        notebook.add(CommonDataFilterPage.getTabTitle(),
                     dataFilterPage);

        p.add("Center",
              notebook);


        // Under LDAP the identification and clients tabs and the enable checkbox are left out. The
        // save still reads the checkbox.
        if (!DSYDatabase.isLDAPSupported())
            p.add("South",
                  enableSyncCB);

        return p;
    }
    /**
     * makeSouthPanel - Make the south panels for the dialog.
     * @param p      Panel to populate.
     * @pre (Widgets are setup appropriately.)
     * @post (JButton panel for dialog is setup.)
     */
    private JPanel makeSouthPanel(JPanel p)
    {
        p.setLayout(new BorderLayout());

        JPanel p1 = getPanel();
        // One row of up to five equal buttons with 8-pixel gaps. In edit mode only OK, Cancel and
        // Help are added.
        p1.setLayout(new GridLayout(1,
                                    5,
                                    8,
                                    0));

        // Buttons
        okButton = new JButton(DSYStringPool.get(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton = new JButton(DSYStringPool.get(263));
        applyButton = new JButton(DSYStringPool.get(256));
        resetButton = new JButton(DSYStringPool.get(270));

        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        applyButton.setMnemonic(DSYStringPool.getMnemonicCode(256));
        resetButton.setMnemonic(DSYStringPool.getMnemonicCode(270));

        // Cancel is the one button given no mnemonic.
        p1.add(okButton);
        p1.add(cancelButton);
        if (!isEdit())
        {
            // For edit mode, don't allow an Apply or Reset
            p1.add(applyButton);
            p1.add(resetButton);
        }
        p1.add(helpButton);

        p.add("East",
              p1);
        return p;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Any previous status message is cleared before a button is handled. Unknown sources go to
        // the superclass.
        clearStatusInfo();

        if (e.getSource() == okButton)
            processOKButton(false); // Apply mode is false as this is the OK button
        else if (e.getSource() == applyButton)
            processApplyButton();
        else if (e.getSource() == resetButton)
            processResetButton();
        else if (e.getSource() == cancelButton)
            processCancelButton();
        else if (e.getSource() == helpButton)
            processHelpButton();
        else
            super.actionPerformed(e);

    }

    /**
     * stateChanged - Process any tab changes.
     * @param e      The event that called this method.
     * @pre (Tab action must have been taken.)
     * @post (Actions/state for dialog will be update based upon choice made.)
     */
    public void stateChanged(ChangeEvent e)
    {
        // Switching tabs clears the status line and re-evaluates the buttons.
        clearStatusInfo();

        checkAllPages();
    }

    /**
     * shutdown - Cancel the dialog window and exit.
     * @pre (None)
     * @post (The dialog will be closed.)
     */
    private void shutdown()
    {
        setVisible(false);
        dispose();
    }

    /**
     * windowClosing - This method allows all subclass windows to be close when
     *     the parent class is closed.
     * @param e      The window event.
     * @pre (None)
     */
    public void windowClosing(WindowEvent e)
    {
        // The superclass handles the event first, then the dialog is hidden and disposed.
        super.windowClosing(e);

        shutdown();
    }

    /**
     * processHelpButton - Handle the help button for this dialog.  Called from
     *     actionPerformed
     * @pre (None)
     * @post (The correct help will be displayed.)
     */
    private void processHelpButton()
    {
        showHelp();
    }

    /**
     * processCancelButton - This method cancels this dialog.
     * @pre (None)
     * @post (The Group dialog will be canceled.)
     */
    private void processCancelButton()
    {
        shutdown();

    }

    /**
     * processResetButton - This method resets the fields in the dialog to their
     *     defaults.
     * @pre (None)
     * @post (All of the fields will be set to their default.)
     */
    private void processResetButton()
    {
        // A group with a non-empty id exists in the database, so its pages are reloaded from it.
        // An unsaved group gets the pages' default values.
        if ((getGroup() != null)
             && !getGroup().getId().equals(""))
        {
            ((CommonIdentificationPage)idPage).refreshFields();
            ((CommonAuthenticationPage)authPage).refreshFields();
            ((CommonSloshBucketPage)clientsPage).refreshFields();
            ((CommonSloshBucketPage)applicationsPage).refreshFields();
            ((CommonDataFilterPage)dataFilterPage).refreshFields();
        }
        else
        {
            ((CommonIdentificationPage)idPage).resetFields();
            ((CommonAuthenticationPage)authPage).resetFields();
            ((CommonSloshBucketPage)clientsPage).resetFields();
            ((CommonSloshBucketPage)applicationsPage).resetFields();
            ((CommonDataFilterPage)dataFilterPage).resetFields();
        }
    }

    private void processApplyButton()
    {
        // The in-progress status is shown first and replaced by a success or failure message once
        // processOKButton returns.
        showStatusInfo(DSYStringPool.get(267));

        // If it was valid then we need to reset the buttons to be valid again
        // IF it wasn't valid then we need to reset the status line
        if (processOKButton(true)) // Process the OK button (any data and also
                                   // in Apply mode)
        {
            showStatusInfo(DSYStringPool.get(265));
        }
        else
        {
            showStatusInfo(DSYStringPool.get(266));
        }
    }



    /**
     * Saves the dialog in one transaction on the group's connection. A new group is inserted first
     * so that every later step has an id to work with. Each failure branch rolls back, turns
     * autocommit back on, stops the progress window and frees the connection before it shows its
     * message. It then puts oldGroup back and returns false.
     */
    private boolean processOKButton(boolean isApply)
    {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(getClass().getName(),"processOKButton",new Object[] {
                                            ""+isApply});

        Context context = new Context(null);
        ProgressWindow progressIndicator = null;

        if (isEdit())
            progressIndicator =
                new ProgressWindow(DSYCenter.getInstance(),
                                   DSYStringPool.get(202,
                                                     UICache
                                                            .array(((CommonIdentificationPage)idPage)
                                                                   .getName())));
        else
            progressIndicator =
                new ProgressWindow(DSYCenter.getInstance(),
                                   DSYStringPool.get(198,
                                   UICache.array(((CommonIdentificationPage)idPage).getName())));


        // Save a copy of the Group in case anything fails:
        Connection con = getGroup().getDatabase().getConnection(context);
        Group oldGroup = getGroup();

        Device.getReferencedDevices(getGroup());

        // If getting the connection left an SQL exception in the context, nothing is written. The
        // exception is reported and false is returned.
        if (context.getSQLException() != null)
        {
            DSYUtilGUI.handleException(context);
            progressIndicator.stop();
            return false;
        }
        else
        {
            try
            {
                // With autocommit off, the insert, every update and the uniqueness checks below
                // commit or roll back together. Every exit from this try turns autocommit back on
                // before the connection is freed.
                con.setAutoCommit(false);

                if (!isEdit())
                {
                    // A fresh Group is inserted instead of the placeholder built by the create
                    // constructor, so the placeholder is still held in oldGroup for the failure
                    // paths. The parent tree object is copied so that the folder lookups near the
                    // end reach the same GroupFolder.
                    Group newGroup = new Group(getGroup().getDatabase());
                    ((DB2UDBObjectUI)newGroup).setParentTreeObject(((DB2UDBObjectUI)getGroup())
                                                   .getParentTreeObject());
                    newGroup.insert(context,
                                    ((CommonIdentificationPage)idPage)
                                                                      .getName());

                    if (context.apiError())
                    {
                        con.rollback();
                        con.setAutoCommit(true);
                        progressIndicator.stop();
                        newGroup.getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM024E,
                                                     UICache
                                                            .array(((CommonIdentificationPage)idPage)
                                                                   .getName()),
                                                     context);

                        return false;
                    }

                    // The insert does not hand back an id; it is read back by the name just
                    // inserted. A null result is caught by the id check below.
                    newGroup.setId(Group.lookupId(context,
                                                                 ((CommonIdentificationPage)idPage)
                                                                                                                   .getName()));

                    // From here getGroup() returns the new group. Any failure below restores
                    // oldGroup, so the dialog again points at the unsaved placeholder.
                    group = newGroup;

                    ((CommonSloshBucketPage)applicationsPage).setSelected(new Vector());
                    ((CommonSloshBucketPage)clientsPage).setSelected(new Vector());
                }

                // We have now created the Group so now we need to update any
                // changes
                if (getGroup().getId() == null)
                {
                    // A group without an id cannot own clients, applications or filters. The check
                    // also runs in edit mode, before any update is written.
                    con.rollback();
                    con.setAutoCommit(true);

                    progressIndicator.stop();
                    getGroup().getDatabase().freeConnection(con);

                    DSYUtilGUI.displayDSYMessage(Messages.DSYM023E,
                                                 UICache
                                                        .array(((CommonIdentificationPage)idPage)
                                                                                                                               .getName()),
                                                 context);

                    group = oldGroup; // Put original back in place

                    if (DSYUtilities.tracingExit())
                        DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                        "DSYM023E"});
                    return false;
                }

                // .......................................................................
                // Update any Name changes
                if (((CommonIdentificationPage)idPage).isNameChanged()
                         && isEdit()
                         && !DSYDatabase.isLDAPSupported())
                {
                    // Renaming is done only when editing and only without LDAP. On create the name
                    // was already written by the insert.
                    getGroup().updateName(context,
                                                         ((CommonIdentificationPage)idPage)
                                                                        .getName());
                                                            if (context.apiError())
                    {
                        // Name could not be changed
                        con.rollback();
                        con.setAutoCommit(true);

                        progressIndicator.stop();
                        getGroup().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM025E,
                                                     UICache
                                                            .array(((CommonIdentificationPage)idPage)
                                                                   .getName()),
                                                     context);

                        group = oldGroup; // Put original back in place

                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                            "DSYM025E"});
                        return false;
                    }
                }

                // .......................................................................

                // Update any Description changes
                if (((CommonIdentificationPage)idPage).isDescriptionChanged()
                         || isApply)
                {
                    // On Apply the description is written even when unchanged, so the stored value
                    // always matches the field after an Apply.
                    getGroup().updateDescription(context,
                                                                    ((CommonIdentificationPage)idPage).getDescription());
                    if (context.apiError())
                    {
                        con.rollback();
                        con.setAutoCommit(true);

                        progressIndicator.stop();
                        getGroup().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM026E,
                                                     UICache
                                                                                            .array(((CommonIdentificationPage)idPage)
                                                                                                   .getName()),
                                                                                                             context);

                        group = oldGroup; // Put original back in place

                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                            "DSYM026E"});
                        return false;
                    }
                }

                // .......................................................................

                // Update any changes to the enabled state
                getGroup()
                                                    .updateEnabled(context,
                                                                   DSYUtilities
                                                                                                                                        .toYN(enableSyncCB.isEnabled() && enableSyncCB
                                                                                                                                                               .isSelected()));
                // The enabled flag above is written on every save. It is Y only when the checkbox
                // is both ticked and enabled, so a ticked box that checkButtons has disabled
                // stores N.
                if (context.apiError())
                {
                    con.rollback();
                    con.setAutoCommit(true);

                    progressIndicator.stop();
                    getGroup().getDatabase().freeConnection(con);

                    DSYUtilGUI.displayDSYMessage(Messages.DSYM028E,
                                                 UICache
                                                        .array(((CommonIdentificationPage)idPage)
                                                               .getName()),
                                                 context);

                    group = oldGroup; // Put original back in place

                    if (DSYUtilities.tracingExit())
                        DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                        "DSYM028E"});
                    return false;
                }

                // .......................................................................
                // Populate the Clients with the Group Id
                if (((CommonSloshBucketPage)clientsPage).isChanged()
                         || isApply)
                {
                                                // Both the original and the new selection are
                                                // passed, so the update can add and remove client
                                                // assignments. On Apply this runs even when the page
                                                // reports no change.
                                                Client.updateGroupClients(context,
                                                        getGroup().getId(),
                                                        ((CommonSloshBucketPage)clientsPage).getOriginalSelected(),
                                                        ((CommonSloshBucketPage)clientsPage).getNewSelected());
                                                if (context.apiError())
                    {
                        con.rollback();
                        con.setAutoCommit(true);

                        progressIndicator.stop();
                        getGroup().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM029E,
                                                     UICache
                                                            .array(((CommonIdentificationPage)idPage)
                                                                   .getName()),
                                                     context);

                        group = oldGroup; // Put original back in place

                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                            "DSYM029E"});
                        return false;
                    }
                }

                // .......................................................................
                // Populate the Applications with the Group Id
                if (((CommonSloshBucketPage)applicationsPage).isChanged()
                         || isApply)
                {
                    // As with clients, both selections are handed over so that applications can be
                    // assigned to and removed from this group id.
                    Application.updateApplicationsForGroupId(context,
                                                                             getGroup().getId(),
                                                                             ((CommonSloshBucketPage)applicationsPage).getOriginalSelected(),
                                                                             ((CommonSloshBucketPage)applicationsPage)
                                                                                                                                                                                    .getNewSelected());
                    if (context.apiError())
                    {
                        con.rollback();
                        con.setAutoCommit(true);

                        progressIndicator.stop();
                        getGroup().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM030E,
                                                     UICache
                                                            .array(((CommonIdentificationPage)idPage)
                                                                   .getName()),
                                                     context);

                        group = oldGroup; // Put original back in place

                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                            "DSYM030E"});
                        return false;
                    }
                }

                // .......................................................................
                // Populate the Data Filters
                if (((CommonDataFilterPage)dataFilterPage).isChanged()
                        || isApply)
                {
                    // Data filters are replaced from the original and new properties of the filter
                    // page, keyed by the group id.
                    DataFilter.updateDataFilters(true,
                                                 context,
                                                 getGroup().getId(),
                                                 dataFilterPage.getOriginalProperties(),
                                                 ((CommonDataFilterPage)dataFilterPage).getNewProperties());
                    if (context.apiError())
                    {
                        con.rollback();
                        con.setAutoCommit(true);

                        progressIndicator.stop();
                        getGroup().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM031E,
                                                     UICache
                                                           .array(((CommonIdentificationPage)idPage)
                                                                                                         .getName()),
                                                     context);

                        group = oldGroup; // Put original back in place

                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[]
                                                        {"DSYM031E"});
                        return false;
                    }
                }


                // Check that the target tables of the Group are unique

                if (!getGroup().targetTablesUnique(context))
                {
                    // The uniqueness checks run only after all updates have been made. On failure
                    // everything is rolled back, and the group is removed from its folder's tree
                    // view. This relies on the parent tree object being a GroupFolder in both
                    // create and edit mode.
                    con.rollback();
                    con.setAutoCommit(true);
                    progressIndicator.stop();

                    GroupFolder groupFolderToUpdate =
                        (GroupFolder)(((DB2UDBObjectUI)group)
                                                                                              .getParentTreeObject());

                    // Remove the created/modified element from the tree
                    // view
                    groupFolderToUpdate.removeGroup(group);

                    getGroup().getDatabase().freeConnection(con);

                    DSYUtilGUI.displayDSYMessage(Messages.DSYM084E,
                                                 UICache
                                                     .array(((CommonIdentificationPage)idPage).getName()),
                                                 context);

                    group = oldGroup; // Put original back in place

                    if (DSYUtilities.tracingExit())
                        DSYUtilities.traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                        "DSYM084E"});

                    return false;
                }

                // Check that the target tables of each selected Application
                // are unique
                for (int i = 0; i < ((CommonSloshBucketPage)applicationsPage)
                                                               .getNewSelected().size(); i++)
                {
                    // Each newly selected application is checked in turn. The first one whose
                    // target tables are not unique aborts the whole save.
                    Application clientApplication =
                        (Application)((CommonSloshBucketPage)applicationsPage)
                                .getNewSelected().elementAt(i);

                    if (!clientApplication.targetTablesUnique(context))
                    {
                        con.rollback();
                        con.setAutoCommit(true);
                        progressIndicator.stop();

                        GroupFolder groupFolderToUpdate =
                            (GroupFolder)(((DB2UDBObjectUI)group)
                                                                                                  .getParentTreeObject());

                        // Remove the created/modified element from the tree
                        // view
                        groupFolderToUpdate.removeGroup(group);

                        getGroup().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM087E,
                                                     UICache
                                                         .array(((CommonIdentificationPage)idPage).getName()),
                                                     context);

                        group = oldGroup; // Put original back in place

                        if (DSYUtilities.tracingExit())
                            DSYUtilities
                                   .traceExit(getClass().getName(),"processOKButton",new Object[] {
                                                            "DSYM087E"});

                        return false;
                    }
                }

                // This is the only commit. Every check above must have passed before it is
                // reached.
                con.commit();
                con.setAutoCommit(true);
            }
            catch (Exception e)
            {
                // Rollback and the autocommit reset each have their own try, so a failure in one
                // does not skip the other. After the exception is shown, the connection is freed,
                // the original group is put back and false is returned.
                try
                {
                    con.rollback();
                }
                catch(Exception FILE_DA){}

                try
                {
                    con.setAutoCommit(true);
                }
                catch (Exception FILE_DA)
                {}
                progressIndicator.stop();
                DSYUtilGUI.handleException(e);

                getGroup().getDatabase().freeConnection(con);

                group = oldGroup; // Put original back in place

                return false;
            }
        } // end of else ( no exceptions retrieving connection

        // This frees the connection on the commit path. The early returns above free it
        // themselves.
        getGroup().getDatabase().freeConnection(con);

        // Only a newly created group is added to its folder, and only after the save block has
        // run. An edited group is already in the tree.
        if (!isEdit)
        {
            // At this point we have a valid database object to add to the
            // system to display this new Group Id
            GroupFolder groupFolderToUpdate =
                (GroupFolder)(((DB2UDBObjectUI)getGroup())
                                                                                                      .getParentTreeObject());

            if ((groupFolderToUpdate != null))
                // Add the created/modified element from the tree
                // view
                groupFolderToUpdate.addGroup(getGroup());

            isEdit = true;
        }

        getGroup().refreshGroup();
        progressIndicator.stop();

        // OK closes the dialog; Apply keeps it open for further changes.
        if (!isApply) // Close the dialog if we are not in apply mode
        {
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(getClass().getName(),"processOKButton",null);

            shutdown();
        }

        // After a save the group has a stored id, so this reloads every page from the database
        // instead of clearing it. A group created by Apply is therefore shown as saved.
        processResetButton(); // Call the reset button to refresh the info in
        // the controls.

        progressIndicator.stop();   // Stop this process

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(getClass().getName(),"processOKButton",null);

        return true;

    } // end processOKButton()


    /**
     * checkAllPages - Call all of the pages check function to determine if they
     *     are valid.
     * @pre (None)
     * @post (The Create/Edit/Close buttons will be set appropriately.)
     */
    public void checkAllPages()
    {
        checkButtons();
    }

    /**
     * allIsValid - Determine if all the pages are in valid states.
     * @return  Boolean  True if all of the pages are valid.  False if any one
     *     of them is not.
     * @pre (None)
     * @post (None)
     */
    private boolean allIsValid()
    {
        // Every page must be valid here. checkButtons instead accepts a page that is either empty
        // or valid.
        if (((CommonIdentificationPage)idPage).isPageValid()
                 && ((CommonAuthenticationPage)authPage).isPageValid()
                 && ((CommonSloshBucketPage)clientsPage).isPageValid()
                 && ((CommonSloshBucketPage)applicationsPage).isPageValid()
                 && ((CommonDataFilterPage)dataFilterPage).isPageValid())
            return true;

        return false;
    }

    /**
     * checkButtons - This method determines if the buttons will be aactive or
     *     not based on tab selection.
     * @pre (None)
     * @post (Will update the button states.)
     */
    private void checkButtons()
    {
        // These guards let checkButtons be called before the pages and buttons have been created.
        if ((idPage == null)
                || (authPage == null)
                || (clientsPage == null)
                || (applicationsPage == null)
                || (dataFilterPage == null))
            return;

        // resetButton is one of the last widgets created by makeSouthPanel.
        if (resetButton == null)
            return;   // Too early to check states

        // Enable or disable of the Group can only occur if all the pages
        // are in a state where they can be enabled
        if (((CommonIdentificationPage)idPage).enableSync()
                 && ((CommonAuthenticationPage)authPage).enableSync()
                 && clientsPage.enableSync()
                 && ((CommonSloshBucketPage)applicationsPage).isPageValid()
                 && ((CommonDataFilterPage)dataFilterPage).enableSync())
            enableSyncCB.setEnabled(true);
        else
            enableSyncCB.setEnabled(false);


        // Enable or disbale the control buttons
        if (((CommonIdentificationPage)idPage).isPageValid()
                 && (((CommonAuthenticationPage)authPage).isEmpty()
                              || ((CommonAuthenticationPage)authPage).isPageValid())
                 && (((CommonSloshBucketPage)clientsPage).isEmpty()
                              || ((CommonSloshBucketPage)clientsPage).isPageValid())
                 && (((CommonSloshBucketPage)applicationsPage).isEmpty()
                              || ((CommonSloshBucketPage)applicationsPage).isPageValid())
                 && (((CommonDataFilterPage)dataFilterPage).isEmpty()
                              || ((CommonDataFilterPage)dataFilterPage).isPageValid()))
            okButton.setEnabled(true);
        else
            okButton.setEnabled(false);

        // Apply is enabled exactly when OK is.
        applyButton.setEnabled(okButton.isEnabled()); // are the same

        // Reset is enabled only while some page reports a change.
        resetButton.setEnabled(isChanged());

    }

    private boolean isChanged()
    {
        // True if any of the five pages reports a change, including pages not shown as tabs.
        return (((CommonIdentificationPage)idPage).isChanged()
                    || ((CommonAuthenticationPage)authPage).isChanged()
                    || ((CommonSloshBucketPage)clientsPage).isChanged()
                    || ((CommonSloshBucketPage)applicationsPage).isChanged()
                    || ((CommonDataFilterPage)dataFilterPage).isChanged());
    }

    public boolean isEdit()
    {
        return isEdit;
    }

    public Group getGroup()
    {
        return group;
    }

    public String getDialogGroupName()
    {
        return ((CommonIdentificationPage)idPage).getName();
    }

    public boolean getAllowClientCreateButton()
    {
        return allowClientCreateButton;
    }

    /**
     * Pages can read these flags to decide whether to offer create buttons. Both start as true.
     */
    public void setAllowClientCreateButton(boolean allow)
    {
        allowClientCreateButton = allow;
    }

    public boolean getAllowApplicationCreateButton()
    {
        return allowApplicationCreateButton;
    }

    public void setAllowApplicationCreateButton(boolean allow)
    {
        allowApplicationCreateButton = allow;
    }
}
