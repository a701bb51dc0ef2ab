/*
 * Runs a modal dialog that creates a new mobile client or edits an existing one. The dialog shows
 * a tabbed notebook of identification, authentication and data filter pages, plus a device page
 * when editing, above an enable-sync checkbox and a row of buttons. The pages call back into
 * checkAllPages, which enables or disables OK, Apply and Reset from each page's validity and
 * change state. OK and Apply both go through processOKButton. It writes every changed attribute
 * over one database connection with auto-commit off. On the first error it rolls back and restores
 * the previous client object; otherwise it commits.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonDataFilterPage;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.group.Group;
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
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class ClientDialog extends CommonDialog
{
	// ui components
	private JCheckBox enableSyncCB;
	/**
	 * Apply and Reset are always created, but they are only placed in the panel and given
	 * listeners when a client is being created. checkButtons still sets their enabled state in
	 * both modes.
	 */
	private JButton okButton, applyButton, resetButton, cancelButton,
			helpButton;

	// tabbed pane
	private CommonTabbedPane notebook;
	/**
	 * These are built in makeCenterPanel. checkButtons returns early while any of them is still
	 * null.
	 */
	private ClientDialogIdentificationPage idPage;
	private ClientDialogAuthenticationPage authPage;
	private ClientDialogDataFilterPage dataFilterPage;
	private ClientDialogDevicePage devicePage;

	// client being created or edited
	private Client client;
	/**
	 * Stays false until a new client has been inserted successfully. Then processOKButton sets it
	 * true, so a later Apply updates the stored row instead of inserting a second client.
	 */
	private boolean isEdit;
	/**
	 * Holds the client instance that DSYDatabase returns for the edited id. It is only set by the
	 * edit constructor.
	 */
	private Client originalEditObject = null;
	
	// allow creating of groups or applications
	private boolean allowGroupCreateButton = true;
	private boolean allowApplicationCreateButton = true;

	// standard error messages ...
	private boolean showedDSYM147E = false;
	private boolean showedDSYM148E = false;
	private boolean showedDSYM151E = false;

	public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights -\n"
			+ "Use, duplication or disclosure restricted by\n"
			+ "GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Create-mode constructor. When aClient is null it builds an empty Client for aDatabase and
	 * gives it aFolder as its parent tree object. That parent later decides the header label, and
	 * it is the folder the saved client is added to.
	 */
	public ClientDialog(Database aDatabase, Client aClient,
			CommonFolder aFolder)
	{

		super(DSYUtilGUI.getJFrame(), DSYStringPool
				.get(46), true, "dsysync/dcdcr",
				"", null, 1L);
		if (DSYUtilities.tracingConstructor())
		{
			DSYUtilities.traceConstructor(getClass().getName(),
					new Object[]{aDatabase, aClient, aFolder});
		}

		client = aClient;
		ProgressWindow progressIndicator = new ProgressWindow(DSYCenter
				.getInstance(), DSYStringPool
				.get(43));
		if (getClient() == null)
		{
			client = new Client(aDatabase);
			((DB2UDBObjectUI) getClient()).setParentTreeObject(aFolder);
		}
		isEdit = false;
		progressIndicator.stop();
	}

	/**
	 * Edit-mode constructor. The client and its status are refreshed from the database before any
	 * page reads them, and the dialog title carries the client's current name.
	 */
	public ClientDialog(Client aClient)
	{

		super(DSYUtilGUI.getJFrame(), DSYStringPool
				.get(47)
				+ " - " + aClient.getName(), true,
				"dsysync/dcded", "", null, 1L);

		if (DSYUtilities.tracingConstructor())
		{
			DSYUtilities.traceConstructor(getClass().getName(),
					new Object[]{aClient});
		}

		client = aClient;
		ProgressWindow progressIndicator = new ProgressWindow(DSYCenter
				.getInstance(), DSYStringPool.get(
				45,
				UICache.array(client.getName())));
		client.refreshClient();
		client.refreshStatus();
		isEdit = true;
		originalEditObject = DSYDatabase.getSingleInstance().getClient(getClient().getId());
		progressIndicator.stop();
	}

	/**
	 * Must be called after a constructor to build and show the window. Listeners are attached only
	 * after makeMainPanel has created the buttons and pages. checkAllPages then runs once so the
	 * buttons start in the right state.
	 */
	public void init()
	{
		addStatusLine();
		JPanel mainPanel = getPanel();
		makeMainPanel(mainPanel);
		setClient(mainPanel);
		if (!isEdit())
		{
			applyButton.addActionListener(this);
			resetButton.addActionListener(this);
		}

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		cancelButton.setDefaultCapable(false);
		helpButton.addActionListener(this);
		notebook.addChangeListener(this);
		addWindowListener(this);
		checkAllPages();
		pack();
		// The dialog is at least 500x400 and grows to the packed size if that is larger. For
		// example, a packed size of 460x520 becomes 500x520.
		int width = 500;
		int height = 400;
		if (getSize().width > width)
			width = getSize().width;
		if (getSize().height > height)
			height = getSize().height;
		setSize(width, height);
		setVisible(true);
	}

	/**
	 * Each section gets a fresh panel from getPanel(). South is built before Center, so the
	 * buttons already exist when the pages are constructed.
	 */
	private JPanel makeMainPanel(JPanel panel)
	{
		panel.setLayout(new BorderLayout());
		panel.setBorder(UICache.EmptyBorder_8_5_5_5);
		panel.add("North", makeNorthPanel(getPanel()));
		panel.add("South", makeSouthPanel(getPanel()));
		panel.add("Center", makeCenterPanel(getPanel()));
		return panel;
	}

	private JPanel makeNorthPanel(JPanel panel)
	{
		panel.setLayout(new BorderLayout());

		String fullname;
		// A new client has no name yet. If it has a parent folder, the folder's full name is
		// shown; otherwise the client's own full object name is used.
		if (isEdit() || ((DB2UDBObjectUI) getClient()).getParentTreeObject() == null)
		{
			fullname = getClient().getFullObjectName();
		}
		else
		{
			fullname = ((DB2UDBObjectUI) getClient())
					.getParentTreeObject().getFullName();
		}
		panel.add("South", new JLabel(fullname));

		return panel;
	}

	/**
	 * When LDAP is supported, the identification and authentication tabs and the sync checkbox are
	 * not added. The page objects are still created because checkButtons and processOKButton query
	 * them. The device tab appears only when editing.
	 */
	private JPanel makeCenterPanel(JPanel panel)
	{
		panel.setLayout(new BorderLayout(0, 5));
		panel.setBorder(UICache.EmptyBorder_8_5_5_5);

		enableSyncCB = new JCheckBox(DSYStringPool
				.get(175));
		enableSyncCB.setMnemonic(DSYStringPool
				.getMnemonicCode(175));
		enableSyncCB.setSelected(getClient().isEnabled());
		
		idPage = new ClientDialogIdentificationPage(this);
		authPage = new ClientDialogAuthenticationPage(this);
		dataFilterPage = new ClientDialogDataFilterPage(this);
		devicePage = new ClientDialogDevicePage(this);

		notebook = new CommonTabbedPane(1);
		if (!DSYDatabase.isLDAPSupported())
			notebook.add(CommonIdentificationPage.getTabTitle(), idPage);
		if (!DSYDatabase.isLDAPSupported())
			notebook.add(CommonAuthenticationPage.getTabTitle(), authPage);
		notebook.add(CommonDataFilterPage.getTabTitle(), dataFilterPage);
		if (isEdit)
			notebook.add(ClientDialogDevicePage.getTabTitle(), devicePage);
		panel.add("Center", notebook);
		if (!DSYDatabase.isLDAPSupported())
			panel.add("South", enableSyncCB);
		return panel;
	}

	/**
	 * In create mode the row is OK, Cancel, Apply, Reset, Help; in edit mode it is OK, Cancel,
	 * Help. Cancel is the only button without a mnemonic.
	 */
	private JPanel makeSouthPanel(JPanel panel)
	{
		panel.setLayout(new BorderLayout());
		JPanel buttonPanel = getPanel();
		buttonPanel.setLayout(new GridLayout(1, 5, 8, 0));

		okButton = new JButton(DSYStringPool
				.get(268));
		cancelButton = new JButton(DSYStringPool
				.get(257));
		helpButton = new JButton(DSYStringPool
				.get(263));
		applyButton = new JButton(DSYStringPool
				.get(256));
		resetButton = new JButton(DSYStringPool
				.get(270));

		okButton.setMnemonic(DSYStringPool
				.getMnemonicCode(268));
		helpButton.setMnemonic(DSYStringPool
				.getMnemonicCode(263));
		applyButton.setMnemonic(DSYStringPool
				.getMnemonicCode(256));
		resetButton.setMnemonic(DSYStringPool
				.getMnemonicCode(270));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		if (!isEdit())
		{
			buttonPanel.add(applyButton);
			buttonPanel.add(resetButton);
		}
		buttonPanel.add(helpButton);
		panel.add("East", buttonPanel);
		return panel;
	}

	/**
	 * The status line is cleared before every action. Events from any other source go to the base
	 * dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		clearStatusInfo();
		if (e.getSource() == okButton)
		{
			processOKButton(false);
		}
		else if (e.getSource() == applyButton)
		{
			processApplyButton();
		}
		else if (e.getSource() == resetButton)
		{
			processResetButton();
		}
		else if (e.getSource() == cancelButton)
		{
			processCancelButton();
		}
		else if (e.getSource() == helpButton)
		{
			processHelpButton();
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	 * Switching tabs re-evaluates the buttons.
	 */
	public void stateChanged(ChangeEvent e)
	{
		clearStatusInfo();
		checkAllPages();
	}

	/**
	 * Shared by Cancel, closing the window and a successful OK.
	 */
	private void shutdown()
	{
		setVisible(false);
		dispose();
	}

	public void windowClosing(WindowEvent e)
	{
		super.windowClosing(e);
		shutdown();
	}

	private void processHelpButton()
	{
		showHelp();
	}

	private void processCancelButton()
	{
		shutdown();
	}

	/**
	 * A client with a non-empty id already exists, so its pages reload their fields from it. A new
	 * client's pages are cleared instead. The device page is not touched here.
	 */
	private void processResetButton()
	{
		if (getClient() != null && !getClient().getId().equals(""))
		{
			idPage.refreshFields();
			authPage.refreshFields();
			dataFilterPage.refreshFields();
		}
		else
		{
			idPage.resetFields();
			authPage.resetFields();
			dataFilterPage.resetFields();
		}
	}

	/**
	 * Apply keeps the dialog open and replaces the in-progress status with a success or failure
	 * message.
	 */
	private void processApplyButton()
	{
		showStatusInfo(DSYStringPool
				.get(267));
		if (processOKButton(true))
		{
			showStatusInfo(DSYStringPool
					.get(265));
		}
		else
		{
			showStatusInfo(DSYStringPool
					.get(266));
		}
	}

	/**
	 * Does nothing when the same non-null group id is chosen again. Otherwise the client takes the
	 * new group, rebuilds its properties, and the data filter page reloads them. A null id on
	 * either side always counts as a change.
	 */
	public void switchGroup(String gid, String gname)
	{
		if (client.getGroup_id() != null && 
		    gid != null &&
		    client.getGroup_id().equals(gid))
		{
			return; // no need
		}
		client.setGroup_id(gid);
		client.setGroupName(gname);
		client.initClientProperties();
		dataFilterPage.refreshProperties();
	}

	/**
	 * Saves the dialog's values and returns true on commit. Every failure path rolls back, turns
	 * auto-commit back on, stops the progress window, frees the connection, shows an error naming
	 * the entered client name, restores client to oldClient and returns false. When isApply is
	 * true, the description, group, password and data filter are written even if unchanged.
	 */
	private boolean processOKButton(boolean isApply)
	{

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(getClass().getName(),
					"processOKButton", new Object[]{isApply + ""});
		}

		// A password mismatch is caught before any database work, and focus moves to the confirm
		// field.
		if (!authPage.getPassword().equals(
				authPage.getConfirmPassword()))
		{
			DSYUtilGUI.displayDSYMessage(Messages.DSYM077E, UICache
					.array(idPage.getName()));
			authPage.getConfirmPasswordTF().requestFocus();

			if (DSYUtilities.tracingExit())
			{
				DSYUtilities.traceExit(getClass().getName(),
						"processOKButton", new Object[]{"DSYM077E"});
			}
			return false;
		}

		// The Context starts without an error and collects the errors from every call below.
		// getConnection reports a failure through context.getSQLException rather than by throwing.
		Context context = new Context(null);
		ProgressWindow progressIndicator;
		if (isEdit())
		{
			progressIndicator = new ProgressWindow(DSYCenter
					.getInstance(), DSYStringPool.get(
					48, UICache
							.array(idPage.getName())));
		}
		else
		{
			progressIndicator = new ProgressWindow(DSYCenter
					.getInstance(), DSYStringPool.get(
					44, UICache
							.array(idPage.getName())));
		}

		Connection con = getClient().getDatabase().getConnection(
				context);
		
		// Kept so that failure paths can drop a freshly inserted client object and go back to the
		// one the dialog started with.
		Client oldClient = getClient();
		boolean resetDevice = false;
		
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
				// With auto-commit off, the insert and all the updates below form one transaction.
				con.setAutoCommit(false);
				/* subsequent errors rollback */
				if (!isEdit())
				{
					// The new row is inserted under the entered name, and its id is then looked up
					// by that name. client is switched to the new object so every later update
					// targets that row.
					Client newClient = new Client(getClient()
							.getDatabase());
					((DB2UDBObjectUI) newClient)
							.setParentTreeObject(((DB2UDBObjectUI) getClient())
									.getParentTreeObject());
					newClient.insert(context, idPage.getName());
					if (context.apiError())
					{
						con.rollback();
						con.setAutoCommit(true);
						progressIndicator.stop();
						newClient.getDatabase().freeConnection(con);
						DSYUtilGUI.displayDSYMessage(
								Messages.DSYM013E, UICache
										.array(idPage.getName()),
								context);
						if (DSYUtilities.tracingExit())
						{
							DSYUtilities.traceExit(getClass().getName(),
									"processOKButton", new Object[]{"DSYM013E"});
						}
						return false;
					}
					newClient.setId(Client.lookupId(context,
							idPage.getName()));
					client = newClient;
				}

				// A null id means the lookup after insert found nothing, or the edited client has
				// no id.
				if (getClient().getId() == null)
				{
					con.rollback();
					con.setAutoCommit(true);
					progressIndicator.stop();
					getClient().getDatabase().freeConnection(con);
					DSYUtilGUI.displayDSYMessage(
							Messages.DSYM012E, UICache
									.array(idPage.getName()), context);
					client = oldClient;
					if (DSYUtilities.tracingExit())
					{
						DSYUtilities.traceExit(getClass().getName(),
								"processOKButton", new Object[]{"DSYM012E"});
					}
					return false;
				}

				// Renaming applies only when editing without LDAP, because on create the name was
				// already given to insert.
				if (idPage.isNameChanged() && isEdit && !DSYDatabase.isLDAPSupported())
				{
					getClient().updateName(context,
							idPage.getName());
					if (context.apiError())
					{
						con.rollback();
						con.setAutoCommit(true);
						progressIndicator.stop();
						getClient().getDatabase().freeConnection(con);
						DSYUtilGUI.displayDSYMessage(
								Messages.DSYM014E, UICache
										.array(idPage.getName()),
								context);
						client = oldClient;
						if (DSYUtilities.tracingExit())
						{
							DSYUtilities.traceExit(getClass().getName(),
									"processOKButton", new Object[]{"DSYM014E"});
						}
						return false;
					}
				}

				if (idPage.isDescriptionChanged() || isApply)
				{
					getClient().updateDescription(context,
							idPage.getDescription());
					if (context.apiError())
					{
						con.rollback();
						con.setAutoCommit(true);
						progressIndicator.stop();
						getClient().getDatabase().freeConnection(con);
						DSYUtilGUI.displayDSYMessage(
								Messages.DSYM015E, UICache
										.array(idPage.getName()),
								context);
						client = oldClient;
						if (DSYUtilities.tracingExit())
						{
							DSYUtilities.traceExit(getClass().getName(),
									"processOKButton", new Object[]{"DSYM015E"});
						}
						return false;
					}
				}

				if (idPage.isGroupNameChanged() || isApply)
				{
					// An empty group name leaves newId null, which clears the client's group. A
					// lookup error aborts with the same message as a failed update.
					String newId = null; // if group is null ...then id is null
					if (!idPage.getGroupName().equals(""))
					{
						newId = Group.lookupId(context, idPage
								.getGroupName());
						if (context.apiError())
						{
							con.rollback();
							con.setAutoCommit(true);
							progressIndicator.stop();
							getClient().getDatabase().freeConnection(
									con);
							DSYUtilGUI.displayDSYMessage(
									Messages.DSYM016E, UICache
											.array(idPage.getName()),
									context);
							client = oldClient;
							if (DSYUtilities.tracingExit())
							{
								DSYUtilities.traceExit(getClass().getName(),
										"processOKButton", new Object[]{"DSYM016E"});
							}
							return false;
						}
					}
					getClient().updateGroup_id(context, newId);
					if (context.apiError())
					{
						con.rollback();
						con.setAutoCommit(true);
						progressIndicator.stop();
						getClient().getDatabase().freeConnection(con);
						DSYUtilGUI.displayDSYMessage(
								Messages.DSYM016E, UICache
										.array(idPage.getName()),
								context);
						client = oldClient;
						if (DSYUtilities.tracingExit())
						{
							DSYUtilities.traceExit(getClass().getName(),
									"processOKButton", new Object[]{"DSYM016E"});
						}
						return false;
					}
					// should reset devices too
					resetDevice = true;
				}

				if (authPage.isPasswordChanged() || isApply)
				{
					getClient().updatePassword(context, authPage
							.getPassword());
					if (context.apiError())
					{
						con.rollback();
						con.setAutoCommit(true);
						progressIndicator.stop();
						getClient().getDatabase().freeConnection(con);
						DSYUtilGUI.displayDSYMessage(
								Messages.DSYM017E, UICache
										.array(idPage.getName()),
								context);
						client = oldClient;
						if (DSYUtilities.tracingExit())
						{
							DSYUtilities.traceExit(getClass().getName(),
									"processOKButton", new Object[]{"DSYM017E"});
						}
						return false;
					}
				}

				// The enabled flag is written on every save. It is true only when the checkbox is
				// both enabled and selected, so a checked but disabled box saves as not enabled.
				getClient().updateEnabled(
						context,
						DSYUtilities
								.toYN((enableSyncCB.isEnabled() && enableSyncCB
										.isSelected())));

				if (context.apiError())
				{
					con.rollback();
					con.setAutoCommit(true);
					progressIndicator.stop();
					getClient().getDatabase().freeConnection(con);
					DSYUtilGUI.displayDSYMessage(Messages.DSYM018E,
							UICache.array(idPage.getName()), context);
					client = oldClient;
					if (DSYUtilities.tracingExit())
					{
						DSYUtilities.traceExit(getClass().getName(),
								"processOKButton", new Object[]{"DSYM018E"});
					}
					return false;
				}

				// A group change also forces this step, because switchGroup rebuilds the client's
				// properties. Both the original and the new property sets are passed to the
				// update.
				if (dataFilterPage.isChanged() ||
						idPage.isGroupNameChanged() ||
						isApply)
				{
					DataFilter.updateDataFilters(false, context,
							getClient().getId(), dataFilterPage
									.getOriginalProperties(), dataFilterPage
									.getNewProperties());
					if (context.apiError())
					{
						con.rollback();
						con.setAutoCommit(true);
						progressIndicator.stop();
						getClient().getDatabase().freeConnection(con);
						DSYUtilGUI.displayDSYMessage(
								Messages.DSYM019E, UICache
										.array(idPage.getName()),
								context);
						client = oldClient;
						if (DSYUtilities.tracingExit())
						{
							DSYUtilities.traceExit(getClass().getName(),
									"processOKButton", new Object[]{"DSYM019E"});
						}
						return false;
					}
				}

				// Auto-commit is switched back on before the connection is freed.
				con.commit();
				con.setAutoCommit(true);
			}
			catch (SQLException e)
			{
				// Rollback and the auto-commit reset each have their own try, so a failure in one
				// still lets the other run and cleanup continue. Both errors are ignored.
				try
				{
					con.rollback();
				}
				catch (Exception ee)
				{
				}
				try
				{
					con.setAutoCommit(true);
				}
				catch (Exception ee)
				{
				}
				progressIndicator.stop();
				getClient().getDatabase().freeConnection(con);
				DSYUtilGUI.handleException(e);
				client = oldClient;
				return false;
			}
		}

		getClient().getDatabase().freeConnection(con);
		
		// sometimes devices need resetting (changing groups)
		if (resetDevice)
		{
			// Runs only when the group step ran, that is when the group name changed or this was
			// an Apply.
			getClient().removeDevices();
		}
		// The saved client is added to its parent folder, which is assumed to be a ClientFolder.
		if (!isEdit)
		{
			if (((DB2UDBObjectUI) getClient())
					.getParentTreeObject() != null)
			{
				((ClientFolder) ((DB2UDBObjectUI) getClient())
						.getParentTreeObject()).addClient(getClient());
			}
			isEdit = true;
		}
		getClient().refreshClient();
		// With OK the dialog is closed here, but execution still continues through the reset and
		// the return below.
		if (!isApply)
		{
			progressIndicator.stop();

			if (DSYUtilities.tracingExit())
			{
				DSYUtilities.traceExit(getClass().getName(),
						"processOKButton", null);
			}

			shutdown();
		}
		
		// The client now has an id, so the pages reload from the stored values. This clears their
		// change flags, so Reset becomes disabled.
		processResetButton();

		progressIndicator.stop();

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(getClass().getName(),
					"processOKButton", null);
		}
		return true;

	} // end processOKButton

	public void checkAllPages()
	{
		checkButtons();
	}

	/**
	 * True only when all four pages, including the device page, report valid.
	 */
	private boolean allIsValid()
	{
		if (idPage.isPageValid() && authPage.isPageValid()
				&& dataFilterPage.isPageValid() && devicePage.isPageValid())
		{
			return true;
		}
		return false;
	}

	/**
	 * Skips all work until every page and the Reset button exist. Sync can only be enabled when
	 * the identification, authentication and data filter pages allow it and the client has
	 * devices. OK needs a valid identification page, and the authentication and data filter pages
	 * must each be empty or valid. Apply follows OK. Reset is enabled only when something has
	 * changed.
	 */
	private void checkButtons()
	{
		if (idPage == null || authPage == null || dataFilterPage == null
				|| devicePage == null)
			return;
		if (resetButton == null)
			return;

		if (idPage.enableSync() && authPage.enableSync()
				&& dataFilterPage.enableSync() 
				&& getClient().hasDevices())
		{
			enableSyncCB.setEnabled(true);
		}
		else
		{
			enableSyncCB.setEnabled(false);
		}
		if (idPage.isPageValid()
				// check password
				&& (authPage.isEmpty() || authPage.isPageValid())
				// check data filter
				&& (dataFilterPage.isEmpty() || dataFilterPage.isPageValid()))
		{

			okButton.setEnabled(true);
		}
		else
		{
			okButton.setEnabled(false);
		}
		applyButton.setEnabled(okButton.isEnabled());
		resetButton.setEnabled(isChanged());
	}

	/**
	 * The device page is not part of this check.
	 */
	private boolean isChanged()
	{
		return (idPage.isChanged() || authPage.isChanged() || dataFilterPage
				.isChanged());
	}

	public boolean isEdit()
	{
		return isEdit;
	}

	public Client getClient()
	{
		return client;
	}

	/**
	 * Returns the name currently typed in the identification page, which may differ from the
	 * stored client name.
	 */
	public String getDialogClientName()
	{
		return idPage.getName();
	}

	public ClientDialogIdentificationPage getIdPage()
	{
		return idPage;
	}

	public boolean getAllowGroupCreateButton() 
	{
		return allowGroupCreateButton;
	}
	public void setAllowGroupCreateButton(boolean allow)
	{
		allowGroupCreateButton = allow;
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
