package com.ibm.mobileservices.admin.subscription.file;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionFolder;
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
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * A file subscription edit dialog
 */
public class SubscriptionFileDialog extends CommonDialog {
    // Buttons
    private JButton okButton, applyButton, resetButton, cancelButton, helpButton;

    // Notebook
    private CommonTabbedPane notebook;

    // Pages
    private SubscriptionFileDialogIdentificationPage idPage;

    private SubscriptionFileDialogApplicationsPage applicationsPage;
    
    /**
     * Replaced by the inserted subscription after a successful create, and put back to the
     * previous object when a save fails.
     */
    private Subscription subscription;

    // Origianl edit object
    private Subscription originalEditObject = null;

    // Edit mode
    private boolean isEdit;

    // Whether the application create button may be used
    private boolean allowApplicationCreateButton = true;

    /**
     * Set only by processOKButton and stopped in actionPerformed.
     */
    private ProgressWindow progressIndicator;
    // original block flag value before GUI was opened
    private boolean origBlock = false;

    /**
     * Copyright notice
     */
    public static final String copyrightNotice = "Licensed Materials -- Property of Example Systems\n(c) Copyright Example Systems Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Systems Inc.";

    /**
     * Constructs a new dialog for creating a subscription in the given folder.
     * If no subscription is given, an empty one is created for the database.
     */
    public SubscriptionFileDialog(Database aDatabase, Subscription aSubscription,
            CommonFolder aFolder) {
        super(DSYUtilGUI.getJFrame(),
                DSYStringPool.get(356),
                true, "dsysync/dsfdcr", "", null, 1L);
        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] {
                    aDatabase, aSubscription, aFolder });

        subscription = aSubscription;
        
        // This window is local to the constructor and is stopped before it returns. The
        // progressIndicator field is set only by processOKButton.
        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(),
                DSYStringPool.get(354));

        // Without a subscription, an empty one is made for the database and placed under aFolder.
        // After a create, that folder receives the new subscription.
        if (getSubscription() == null) {
            subscription = new Subscription(aDatabase);
            ((DB2UDBObjectUI)getSubscription()).setParentTreeObject(aFolder);
        }
        // Create mode: originalEditObject stays null, and OK or Apply inserts a new row instead of
        // updating this object until the first successful save.
        isEdit = false;
        progressIndicator.stop();
        
        return;
    }

    /**
     * Constructs a new dialog for editing the specified subscription object.
     * 
     * Shares code with the other constructor, so if you change one, consider
     * changing the other.
     */
    public SubscriptionFileDialog(Subscription aSubscription) {
        // aSubscription must not be null, since its name is read for the title. For example, a
        // subscription named Sub1 gives the text of entry 357 followed by " - Sub1".
        super(DSYUtilGUI.getJFrame(),
                DSYStringPool.get(357) + ' '
                        + '-' + ' ' + aSubscription.getName(), true, "dsysync/dsfded", "", null,
                1L);
        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] { aSubscription });

        subscription = aSubscription;
        
        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(),
                DSYStringPool.get(355, UICache
                        .array(subscription.getName())));

        // Runs before init(), so the pages are built from the reloaded subscription.
        getSubscription().refreshSubscription();
        isEdit = true;
        // Looked up in the shared database object by the id of the reloaded subscription. It is
        // set only in edit mode.
        originalEditObject = DSYDatabase.getSingleInstance().getSubscription(
                getSubscription().getId());
        progressIndicator.stop();

    }

    /**
     * Method init.
     */
    public void init() {
        addStatusLine();
        JPanel mainPanel = getPanel();
        mainPanel = makeMainPanel(mainPanel);
        setClient(mainPanel);
        // Apply and Reset get listeners, and appear in the button row, only in create mode.
        if (!isEdit()) {
            applyButton.addActionListener(this);
            resetButton.addActionListener(this);
        }
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
        notebook.addChangeListener(this);
        addWindowListener(this);

        // Must come after makeMainPanel, because checkButtons does nothing until the pages and the
        // Reset button exist.
        checkAllPages();

        pack();

        // Each dimension keeps the packed size only if it is larger than this minimum. For
        // example, a packed 620x350 becomes 620x400.
        int width = 500;
        int height = 400;

        if (getSize().width > width) {
            width = getSize().width;
        }
        if (getSize().height > height) {
            height = getSize().height;
        }
        setSize(width, height);

        if (idPage != null) {
            idPage.checkPage();
        }

        setVisible(true);
    }

    /**
     * Go ahead and create all the panels then add them all in here with a
     * border layout
     */
    private JPanel makeMainPanel(JPanel panel) {
        panel.setLayout(new BorderLayout());
        panel.setBorder(UICache.EmptyBorder_8_5_5_5);

        // The south panel is built before the center, so the buttons exist by the time the pages
        // are constructed with a reference to this dialog.
        panel.add(BorderLayout.NORTH, makeNorthPanel(getPanel()));
        panel.add(BorderLayout.SOUTH, makeSouthPanel(getPanel()));
        panel.add(BorderLayout.CENTER, makeCenterPanel(getPanel()));
        return panel;
    }

    /**
     * Build the north panel that holds the label with the full name of the
     * subscription
     */
    private JPanel makeNorthPanel(JPanel panel) {
        panel.setLayout(new BorderLayout());
        String fullname;
        if (getSubscription() != null) {
            fullname = getSubscription().getFullObjectName();
        } else {
            fullname = ((DB2UDBObjectUI)getSubscription()).getParentTreeObject()
                    .getFullName();
        }
        panel.add(BorderLayout.SOUTH, new JLabel(fullname));
        return panel;
    }

    /**
    * Build the center panel that holds the notebook with the identification
    * and applications pages
    */
    private JPanel makeCenterPanel(JPanel panel) {
        panel.setLayout(new BorderLayout(0, 5));
        panel.setBorder(UICache.EmptyBorder_8_5_5_5);

        idPage = new SubscriptionFileDialogIdentificationPage(this);

        applicationsPage = new SubscriptionFileDialogApplicationsPage(this);

        notebook = new CommonTabbedPane(JTabbedPane.TOP);
        notebook.add(CommonIdentificationPage.getTabTitle(), idPage);
        notebook.add(CommonApplicationsPage.getTabTitle(), applicationsPage);
        panel.add(BorderLayout.CENTER, notebook);


        return panel;
    }

    /**
    * Build the south panel that holds all the buttons
    */
    private JPanel makeSouthPanel(JPanel panel) {
        panel.setLayout(new BorderLayout());
        JPanel buttonPanel = getPanel();
        // Five columns with an 8 pixel gap leave room for every button. In edit mode only three
        // are added.
        buttonPanel.setLayout(new GridLayout(1, 5, 8, 0));
        okButton = new JButton(DSYStringPool.get(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton = new JButton(DSYStringPool.get(263));
        // Apply and Reset are built even when editing, so checkButtons can enable them without
        // null checks.
        applyButton = new JButton(DSYStringPool.get(256));
        resetButton = new JButton(DSYStringPool.get(270));

        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        applyButton.setMnemonic(DSYStringPool.getMnemonicCode(256));
        resetButton.setMnemonic(DSYStringPool.getMnemonicCode(270));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        if (!isEdit()) {
            buttonPanel.add(applyButton);
            buttonPanel.add(resetButton);
        }
        buttonPanel.add(helpButton);

        panel.add(BorderLayout.EAST, buttonPanel);
        return panel;
    }

    /**
     * Method actionPerformed.
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        clearStatusInfo();
        if (e.getSource() == okButton) {
            processOKButton(false);
        } else if (e.getSource() == applyButton) {
            processApplyButton();
        } else if (e.getSource() == resetButton) {
            processResetButton();
        } else if (e.getSource() == cancelButton) {
            processCancelButton();
        } else if (e.getSource() == helpButton) {
            processHelpButton();
        } else {
            super.actionPerformed(e);
        }
        // Stops the window that processOKButton left running, including after its early returns.
        // Other buttons leave it as it is.
        if (progressIndicator != null)
            progressIndicator.stop();
    }

    /**
     * Method stateChanged.
     * 
     * @param e
     */
    public void stateChanged(ChangeEvent e) {
        clearStatusInfo();
        if (e.getSource() == notebook) {
            // The tab is matched by its title, so this does not depend on the order the pages were
            // added in.
            if (((((JTabbedPane)notebook)))
                    .getTitleAt((((JTabbedPane)notebook)).getSelectedIndex())
                    .equals(CommonIdentificationPage.getTabTitle())) {
                idPage.checkPage();
            }
        }
    }

    /**
     * Method shutdown.
     */
    private void shutdown() {
        setVisible(false);
        dispose();
    }

    /**
     * Method windowClosing.
     * 
     * @param e
     */
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        shutdown();
    }

    /**
     * Method processHelpButton.
     */
    private void processHelpButton() {
        showHelp();
    }

    /**
     * Method processCancelButton.
     */
    private void processCancelButton() {
        shutdown();
    }

    /**
     * Method processResetButton.
     */
    private void processResetButton() {

        // A missing file part means nothing has been saved yet (create mode before a successful
        // Apply), so the fields go back to their initial values. Otherwise they reload from the
        // stored subscription.
        if (getSubscription() == null || getSubscription().getObjectAsFile() == null) {
            idPage.resetFields();
            applicationsPage.resetFields();
        } else {
            idPage.refreshFields();
            applicationsPage.refreshFields();
        }
    }

    /**
     * Method processApplyButton.
     */
    private void processApplyButton() {
        // Note: all of the guts of processOKButton is applicable here, just
        // don't close the dialog

        showStatusInfo(DSYStringPool.get(267));
        // Passing true keeps the dialog open and forces the description, target and applications
        // to be written even if unchanged.
        if (processOKButton(true)) {
            showStatusInfo(DSYStringPool.get(265));
        } else {
            showStatusInfo(DSYStringPool.get(266));
        }
    }

    /**
     * Handle the OK button.
     * 
     * @param isApply
     * @return
     */
    private boolean processOKButton(boolean isApply) {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry(this.getClass().getName(), "processOKButton", new Object[] { isApply + "" });

        // If we found an error last time, clear it out of the context
        Context context = new Context(null);
        // Stored in the field rather than a local so that actionPerformed can stop it after this
        // method returns. None of the early false returns below stop it themselves.
        progressIndicator = new ProgressWindow(DSYCenter.getInstance(), "", 0);
        // The steps below read indexes 1, 3, 4 and 7 of this vector, so it must hold at least
        // eight messages.
        progressIndicator.setProgressMessages(getSubscription().getProgressWindowMessagesVector());

		// capture the original block flag so that unblock processing takes this
		// value into account
		// so that we don't block and unblock a subscription that was manually
		// blocked by the user
		if (isEdit() && getSubscription() != null)
			origBlock = DSYUtilities.isY(getSubscription().getBlock());
        
        String blockedSubscriptionId = null;
        if (isEdit()) {
            progressIndicator.setProgressMessage(1);
            showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(1));
            
            boolean blocked = false;
            try {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton",
                            "Step #1: block subscription");

                // A false result and an exception are handled the same way: blocked stays false
                // and the save stops before any database write.
                blocked = getSubscription().block();
            } catch (Exception exc) {
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(this.getClass().getName(), "processOKButton-block", exc);
            }
            if (!blocked) {
                DSYUtilGUI.displayDSYMessage(Messages.DSYM157E, UICache
                        .array(idPage.getName()), context);
                if (DSYUtilities.tracingExit())
                    DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
                // unblock if we blocked it otherwise it will stay
                // blocked and this subscription can not be edited even though
                // no sync is happening
                // in case there was an exception during blocking the status is
                // not New or blank
                // in case someone else blocked the subscription
                try {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton",
                                "Step #7: unblock subscription");
                    
                    progressIndicator.setProgressMessage(7);
                    showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

					// origBlock was read before block() was called, so a subscription that was
					// already blocked before this save stays blocked after the save is abandoned.
					if (origBlock) {
						if (DSYUtilities.tracingInfo())
							DSYUtilities
									.traceInfo(this.getClass().getName(),
											"processOKButton",
											"skipping unblock as subscription was manually blocked by user");
					} else {
						getSubscription().unblock();
					}
                } catch (Exception exc) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(this.getClass().getName(),
                                                   "processOKButton-unblock", exc);

                }
                clearStatusInfo();
                return false;
            }
            
            blockedSubscriptionId = getSubscription().getId();
        }
        
        progressIndicator.setProgressMessage(3);
        showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(3));

        // A connection failure is reported through context rather than thrown, and is checked
        // before the transaction starts.
        Connection con = getSubscription().getDatabase().getConnection(context);
        Subscription oldSubscription = getSubscription();

        Device.getReferencedDevices(getSubscription());

        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton",
                    "Step #3: update subscription");

        boolean markDirty = false;
        // When getting the connection failed, the whole update block is skipped and the save
        // stops after unblocking.
        if (context.getSQLException() != null) {
            DSYUtilGUI.handleException(context);
            if (isEdit() && !origBlock)
                getSubscription().unblock();
            return false;
        } else {
            try {
                // All writes below form one transaction. Every error path rolls back, restores
                // auto-commit, frees the connection, shows its message and returns false. Only the
                // end of the block commits.
                con.setAutoCommit(false);

                // Create the subscription if need be
                if (!isEdit()) {
                    Subscription newSubscription = new Subscription(getSubscription()
                            .getDatabase());
                    ((DB2UDBObjectUI)newSubscription)
                            .setParentTreeObject(((DB2UDBObjectUI)getSubscription())
                                    .getParentTreeObject());
                    // In create mode the row is inserted first and its id is then read back by
                    // name, not taken from the insert.
                    newSubscription.insert(context, idPage.getName(), idPage.getAdapter_id());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        newSubscription.getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM141E,
                                UICache.array(idPage.getName()), context);
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM141E" });
                        return false;
                    }
                    newSubscription.setId(Subscription.lookupId(context,
                   				 				   idPage.getName()));
                    // The file part can only be attached once the new subscription has an id to
                    // build it from.
                    newSubscription.setObject(new SubscriptionFile(newSubscription));
                    newSubscription.getObjectAsFile().insert(context, idPage.getFileSource());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        newSubscription.getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM142E,
                                UICache.array(idPage.getName()), context);
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM142E" });
                        return false;
                    }
                    // From here on getSubscription() returns the inserted subscription, and the
                    // error paths below put oldSubscription back.
                    subscription = newSubscription;
                    applicationsPage.setSelected(new Vector<>());
                }

                // Reached in both modes. In create mode a failed lookup by name leaves the id
                // null.
                if (getSubscription().getId() == null) {
                    con.rollback();
                    con.setAutoCommit(true);
                    getSubscription().getDatabase().freeConnection(con);

                    // If we didn't get an id for the subscription
                    // something
                    // must be wrong
                    DSYUtilGUI.displayDSYMessage(Messages.DSYM143E,
                            UICache.array(idPage.getName()), context);
                    // Puts back the object the dialog held before this save, so a rolled back
                    // create leaves the dialog on the unsaved subscription instead of the inserted
                    // one.
                    subscription = oldSubscription;
                    if (DSYUtilities.tracingExit())
                        DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                new Object[] { "DSYM143E" });
                    if (isEdit()) {
                        // unblock if we blocked it otherwise it will stay
                        // blocked and this subscription can not be edited even
                        // though no sync is happening
                        // in case there was an exception during blocking the
                        // status is not New or blank
                        // in case someone else blocked the subscription

						if (DSYUtilities.tracingInfo())
							DSYUtilities.traceInfo(this.getClass().getName(),
									"processOKButton",
									"Step #7: unblock subscription");
						progressIndicator.setProgressMessage(7);
						showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

						if (origBlock) {
							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
										"processOKButton",
										"skipping unblock as subscription was manually blocked by user");
						} else {
							getSubscription().unblock();
						}
                    }

                    return false;
                }

                // Name, adapter and file source are written only when editing, because the create
                // path above already inserted them.
                if (idPage.isNameChanged() && isEdit()) {
                    markDirty = true;
                    getSubscription().updateName(context, idPage.getName());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        getSubscription().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM144E,
                                UICache.array(idPage.getName()), context);
                        subscription = oldSubscription;
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM144E" });
                        if (isEdit()) {
                            // unblock if we blocked it otherwise it will
                            // stay blocked and this subscription can not be
                            // edited even
                            // though no sync is happening
                            // in case there was an exception during blocking
                            // the status is not New or blank
                            // in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
										"processOKButton",
										"Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
											"processOKButton",
											"skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
                        }
                        return false;
                    }
                }

                // Apply rewrites the description even when it has not changed. It does not set
                // markDirty, so a change to the description alone leaves the refresh timestamp as
                // it was.
                if (idPage.isDescriptionChanged() || isApply) {
                    getSubscription().updateDescription(context, idPage.getDescription());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        getSubscription().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM145E,
                                UICache.array(idPage.getName()), context);
                        subscription = oldSubscription;
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM145E" });
                        if (isEdit()) {
                            // unblock if we blocked it otherwise it will
                            // stay blocked and this subscription can not be
                            // edited even
                            // though no sync is happening
                            // in case there was an exception during blocking
                            // the status is not New or blank
                            // in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
										"processOKButton",
										"Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
											"processOKButton",
											"skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
                        }
                        return false;
                    }
                }

                // Compared with the stored level rather than a change flag, so this also runs in
                // create mode whenever the chosen level differs from the new row's.
                if (idPage.getSelectedEncryptionLevel() != getSubscription()
                        .getEncryptionLevel()) {
                    markDirty = true;
                    getSubscription().updateEncryption_level(context,
                            idPage.getSelectedEncryptionLevel());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        getSubscription().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM136E,
                                UICache.array(idPage.getName()), context);
                        subscription = oldSubscription;
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM136E" });
                        if (isEdit()) {
                            // unblock if we blocked it otherwise it will
                            // stay blocked and this subscription can not be
                            // edited even
                            // though no sync is happening
                            // in case there was an exception during blocking
                            // the status is not New or blank
                            // in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
										"processOKButton",
										"Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
											"processOKButton",
											"skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
                        }
                        return false;
                    }
                }

				// Like the description, an adapter change does not set markDirty.
				if (idPage.isAdapterChanged() && isEdit()) {
					getSubscription().updateAdapter_id(context,
													   idPage.getAdapter_id());
					if (context.apiError()) {
						con.rollback();
						con.setAutoCommit(true);
						getSubscription().getDatabase().freeConnection(con);

						DSYUtilGUI.displayDSYMessage(Messages.DSYM146E,
													 UICache.array(idPage.getName()),
													 context);
						subscription = oldSubscription;
						if (DSYUtilities.tracingExit())
							DSYUtilities.traceExit(this.getClass().getName(),
												   "processOKButton",
												   new Object[] { "DSYM146E" });
						if (isEdit()) {
							// unblock if we blocked it otherwise it will
							// stay blocked and this subscription can not be
							// edited even
							// though no sync is happening
							// in case there was an exception during blocking
							// the status is not New or blank
							// in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
													   "processOKButton",
													   "Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
														   "processOKButton",
														   "skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
						}
						return false;
					}
				}
                if (idPage.isFileSourceChanged() && isEdit()) {
                    markDirty = true;
                    getSubscription().getObjectAsFile().updateSource(context,
                            idPage.getFileSource());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        getSubscription().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM042E,
                                UICache.array(idPage.getName()), context);
                        subscription = oldSubscription;
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM042E" });
                        if (isEdit()) {
                            // unblock if we blocked it otherwise it will
                            // stay blocked and this subscription can not be
                            // edited even
                            // though no sync is happening
                            // in case there was an exception during blocking
                            // the status is not New or blank
                            // in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
										"processOKButton",
										"Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
											"processOKButton",
											"skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
                        }
                        return false;
                    }
                }
                // Unlike the source, the target is written in both modes, and always on Apply.
                if (idPage.isFileTargetChanged() || isApply) {
                    markDirty = true;
                    getSubscription().getObjectAsFile().updateTarget(context,
                            idPage.getFileTarget());
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        getSubscription().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM043E,
                                UICache.array(idPage.getName()), context);
                        subscription = oldSubscription;
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM043E" });
                        if (isEdit()) {
                            // unblock if we blocked it otherwise it will
                            // stay blocked and this subscription can not be
                            // edited even
                            // though no sync is happening
                            // in case there was an exception during blocking
                            // the status is not New or blank
                            // in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
													   "processOKButton", "Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
														   "processOKButton",
														   "skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
                        }
                        return false;
                    }
                }

                if (applicationsPage.isChanged() || isApply) {
                    markDirty = true;
                    Application.updateApplicationsForSubscriptionId(context, getSubscription()
                            .getId(), applicationsPage.getOriginalSelected(), applicationsPage
                            .getNewSelected());
                }

                // Device types are written on every save, whether or not they changed.
                getSubscription().updateDevice_types(context, idPage.getSelectedDevice_types());
                if (context.apiError()) {
                    con.rollback();
                    con.setAutoCommit(true);
                    getSubscription().getDatabase().freeConnection(con);
                    DSYUtilGUI.handleException(context);
                    subscription = oldSubscription;
                    if (isEdit() && !origBlock)
                        getSubscription().unblock();
                    return false;
                }

                // Set by name, encryption, source, target and application changes. The file part's
                // refresh timestamp is bumped once, however many of these changed.
                if (markDirty) {
                    getSubscription().getObjectAsFile().updateRefresh_Timestamp(context);
                    if (context.apiError()) {
                        con.rollback();
                        con.setAutoCommit(true);
                        getSubscription().getDatabase().freeConnection(con);

                        DSYUtilGUI.displayDSYMessage(Messages.DSYM040E,
                                UICache.array(idPage.getName()), context);
                        subscription = oldSubscription;
                        if (DSYUtilities.tracingExit())
                            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton",
                                    new Object[] { "DSYM040E" });
                        if (isEdit()) {
                            // unblock if we blocked it otherwise it will
                            // stay blocked and this subscription can not be
                            // edited even
                            // though no sync is happening
                            // in case there was an exception during blocking
                            // the status is not New or blank
                            // in case someone else blocked the subscription

							if (DSYUtilities.tracingInfo())
								DSYUtilities.traceInfo(this.getClass().getName(),
										"processOKButton",
										"Step #7: unblock subscription");
							progressIndicator.setProgressMessage(7);
							showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

							if (origBlock) {
								if (DSYUtilities.tracingInfo())
									DSYUtilities.traceInfo(this.getClass().getName(),
											"processOKButton",
											"skipping unblock as subscription was manually blocked by user");
							} else {
								getSubscription().unblock();
							}
                        }
                        return false;
                    }
                }
                // Only an existing subscription gets its timestamp updated; a new row is left as
                // inserted.
                if (isEdit()) {
                    getSubscription().updateTimestamp(context);
                }
                
                con.commit();
                con.setAutoCommit(true);
            } catch (SQLException e) {
                // Rollback and the auto-commit reset each have their own try, so a failure in one
                // does not skip the other. After the message, the save stops and returns false.
                try {
                    con.rollback();
                } catch (Exception exc) {
                };
                try {
                    con.setAutoCommit(true);
                } catch (Exception exc) {
                };
                DSYUtilGUI.handleException(e);
                getSubscription().getDatabase().freeConnection(con);
                subscription = oldSubscription;
                if (isEdit() && !origBlock)
                    getSubscription().unblock();
                return false;
            }
        }

        // Now clean up
        getSubscription().getDatabase().freeConnection(con);
        
        // Make sure this subscription is in the table
        if (!isEdit() && ((DB2UDBObjectUI)getSubscription()).getParentTreeObject() != null) {
            ((SubscriptionFolder) ((DB2UDBObjectUI)getSubscription()).getParentTreeObject())
                    .addSubscription(getSubscription());
        }

        getSubscription().refreshSubscription();
        Device.getReferencedDevices(getSubscription());
        DSYDatabase.getSingleInstance().fixApplication_subs_Order();

        // force refresh of Subscription in cache later
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton",
                    "Step #4: remove subscription from cache");

        progressIndicator.setProgressMessage(4);
        showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(4));

        DSYDatabase.getSingleInstance().removeSubscriptionFromCache(getSubscription());
		
		// Unblocking comes only after the commit, so the subscription stays blocked for the whole
		// write. As on the error paths, a subscription that was blocked before the save is left
		// blocked.
		if (isEdit()) {
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(this.getClass().getName(),
									   "processOKButton", "Step #7: unblock subscription");
			progressIndicator.setProgressMessage(7);
			showStatusInfo((String) getSubscription().getProgressWindowMessagesVector().elementAt(7));

			if (origBlock) {
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(this.getClass().getName(),
										   "processOKButton",
										   "skipping unblock as subscription was manually blocked by user");
			} else {
				getSubscription().unblock();
			}
		}

        getSubscription().refreshSubscription();

        progressIndicator.stop();
        clearStatusInfo();

        // OK closes the dialog here; Apply leaves it open.
        if (!isApply) {
            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
            shutdown();
        }

        // For Apply this reloads the fields from the saved subscription. After a create that
        // subscription now has a file part, so refreshFields is used rather than resetFields.
        processResetButton();
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);

        isEdit = true;
        return true;
    }

    public void processAdapterChanged() {
        // No adapter-specific processing for file subscriptions.
    }

    /**
     * Method checkAllPages.
     */
    public void checkAllPages() {
        clearStatusInfo();
        checkButtons();
    }

    /**
     * A simple method for telling if we are ready to go
     */
    private boolean allIsValid() {

        if (idPage.isPageValid() && applicationsPage.isPageValid()) {
            return true;
        }
        return false;
    }

    private void checkButtons() {
        // Returns quietly until both pages and the Reset button exist, so it may be called while
        // the dialog is still being built.
        if ((idPage == null) || (applicationsPage == null)) {
            return;
        }

        // If the page isn't already built, fast exit out
        if (resetButton == null) {
            return;
        }
        /*
         * If nothing is selected in the apps then we are ok to do ok
         */
        if (idPage.isPageValid() && (applicationsPage.isEmpty() || applicationsPage.isPageValid())) {
            // This is looser than allIsValid: an empty applications page is accepted even when it
            // does not report itself valid.
            okButton.setEnabled(true);
        } else
            okButton.setEnabled(false);

        // Apply always follows OK, while Reset needs only a change on either page.
        applyButton.setEnabled(okButton.isEnabled());
        resetButton.setEnabled(isChanged());
    }

    private boolean isChanged() {
        return (idPage.isChanged() || applicationsPage.isChanged());
    }

    /**
     * Return true if this is a edit panel, false if this is a new panel
     */
    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Return the subscription object that this panel is working with
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Check to see if we should allow the application create button to be used
     */
    public boolean getAllowApplicationCreateButton() {
        return allowApplicationCreateButton;
    }

    /**
     * Set whether the application create button may be used.
     */
    public void setAllowApplicationCreateButton(boolean allow) {
        allowApplicationCreateButton = allow;
    }

}
