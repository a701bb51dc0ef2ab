/*
 * Provides a modal dialog that creates a new custom subscription or edits a stored one, using an
 * identification tab and an applications tab. A constructor picks the mode and prepares the
 * subscription. init then builds the panels, wires the listeners and shows the dialog, and
 * checkButtons keeps the buttons in step with page validity. On OK or Apply, processOKButton
 * blocks an edited subscription, writes the changed parts inside one JDBC transaction on the
 * subscription database's connection, commits or rolls back, then refreshes caches and unblocks.
 * The isEdit flag and the subscription field are shared state, and a successful create switches
 * the dialog into edit mode on the new subscription.
 */
package com.ibm.mobileservices.admin.subscription.custom;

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

public class SubscriptionCustomDialog extends CommonDialog
{
	
	// GUI components
	private JButton okButton;
	private JButton applyButton;
	private JButton resetButton;
	private JButton cancelButton;
	private JButton helpButton;
	
	private CommonTabbedPane	notebook;
	private SubscriptionCustomDialogIdentificationPage idPage;
	private SubscriptionCustomDialogApplicationsPage applicationsPage;
	
	private Subscription subscription;
	/**
	 * True when editing a stored subscription. processOKButton also sets it after every successful
	 * save, so a second Apply after a create updates the subscription instead of inserting it
	 * again.
	 */
	private boolean isEdit;
	/**
	 * Copy of the edited subscription, fetched by id from the DSYDatabase singleton in the edit
	 * constructor; it stays null in create mode.
	 */
	private Subscription originalEditObject = null;
	/**
	 * Whether the subscription was already blocked before the current save started; when true,
	 * processOKButton leaves it blocked instead of calling unblock.
	 */
	private boolean origBlock = false;
	
	/**
	 * Defaults to true and is only read and written through its accessor pair.
	 */
	private boolean allowApplicationCreateButton=true;
	public static final String copyrightNotice =
		"Licensed Materials -- Property of Example Vendor\n"
		+ "(c) Copyright Example Vendor, 2000-2003.\n"
		+ "All Rights Reserved.\n"
		+ "US Government Users Restricted Rights -\n"
		+ "Use, duplication or disclosure restricted by\n"
		+ "GSA ADP Schedule Contract with Example Vendor.";
		
	/**
	 * Constructor for creating new Subscription.
	 * @param    aFolder the selected subscription folder
	 */
	public SubscriptionCustomDialog(Database aDatabase, Subscription aSubscription, CommonFolder aFolder)
	{
		super(DSYUtilGUI.getJFrame(), DSYStringPool.get(347) , true, "dsysync/dscdcr", "", null, 1L);
		
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{aDatabase, aSubscription, aFolder});
			
		this.subscription = aSubscription;
			
		ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(345));
		
		// A null argument means a brand-new subscription. Its parent folder is recorded so that,
		// after a successful insert, processOKButton can add it to that folder.
		if (getSubscription() == null)
		{
			subscription = new Subscription(aDatabase);
			getSubscription().setParentTreeObject(aFolder);
		};
		isEdit = false;
		progressIndicator.stop();
	}
	
	/**
	 * Constructor for editing a Persisted Subscription.
	 * @param    aSubscription the subscription to edit
	 */
	public SubscriptionCustomDialog(Subscription aSubscription)
	{
		// Edit mode: the title appends the subscription name, and the object is reloaded from
		// storage before the pages read it.
		super(DSYUtilGUI.getJFrame(), DSYStringPool.get(348) + " - " + aSubscription.getName(), true, "dsysync/dscded", "", null, 1L);
		
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{aSubscription});
			
		this.subscription = aSubscription;
		ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(346, UICache.array(subscription.getName())));
		getSubscription().refreshSubscription();
		isEdit = true;
		originalEditObject = DSYDatabase.getSingleInstance().getSubscription(getSubscription().getId());
		progressIndicator.stop();
	}
	
	public void init()
	{
		// Must run after a constructor. The panels are built first because the buttons, pages and
		// notebook wired below are all created inside makeMainPanel.
		addStatusLine();
		JPanel mainPanel = getPanel();
		(mainPanel) = makeMainPanel(mainPanel);
		setClient(mainPanel);
		
		// Apply and Reset get listeners only in create mode; makeSouthPanel places just OK, Cancel
		// and Help in the button row.
		if (!isEdit())
		{
			applyButton.addActionListener(this);
			resetButton.addActionListener(this);
		}
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Keeps Cancel from becoming the root pane's default button.
		cancelButton.setDefaultCapable(false);
		helpButton.addActionListener(this);
		
		notebook.addChangeListener(this);
		
		addWindowListener(this);
		
		checkAllPages();
		
		pack();
		
		// The packed size is raised to at least 500 by 400 pixels; for example, a packed 620 by
		// 350 dialog ends up 620 by 400.
		int width = 500;
		int height = 400;
		if (getSize().width > width)
			width = getSize().width;
		if (getSize().height > height)
			height = getSize().height;
		setSize(width, height);
		
		if (idPage != null) 
		{
			idPage.checkPage();
			// a new subscription needs at least one adapter to choose from
			if (!isEdit() && idPage.getAdapterCB().getItemCount() == 0)
			{
				// The dialog is disposed before it ever becomes visible, so init returns with
				// nothing shown.
				DSYUtilGUI.displayDSYMessage(Messages.DSYM127E);
				shutdown();
				return;
			}
		}
		setVisible(true);
	}
	
	/**
	 * Each area gets its own panel from getPanel. South is built before Center, so the buttons
	 * exist before the pages are constructed; checkButtons still returns early while either page
	 * is missing.
	 */
	private JPanel makeMainPanel(JPanel p)
	{
		p.setLayout(new BorderLayout());
		p.setBorder(UICache.EmptyBorder_8_5_5_5);
		p.add("North", makeNorthPanel(getPanel()));
		p.add("South", makeSouthPanel(getPanel()));
		p.add("Center", makeCenterPanel(getPanel()));
		return p;
	}
	private JPanel makeNorthPanel(JPanel p)
	{
		p.setLayout(new BorderLayout());
		
		// Both constructors leave the subscription non-null, so the label shows the subscription's
		// full object name.
		String fullname;
		if (getSubscription() != null)
			fullname = getSubscription().getFullObjectName();
		else
			fullname = getSubscription().getParentTreeObject().getFullName();
			
		p.add("South", new JLabel(fullname));
		return p;
	}
	
	private JPanel makeCenterPanel(JPanel p)
	{
		p.setLayout(new BorderLayout(0, 5));
		p.setBorder(UICache.EmptyBorder_8_5_5_5);
		
		// Both pages receive this dialog. The identification tab's title is what stateChanged
		// matches on, and the tab order is identification, then applications.
		idPage					= new SubscriptionCustomDialogIdentificationPage(this);
		applicationsPage		= new SubscriptionCustomDialogApplicationsPage(this);
		
		notebook				= new CommonTabbedPane(JTabbedPane.TOP);
		
		notebook.add(CommonIdentificationPage.getTabTitle(), idPage);
		notebook.add(CommonApplicationsPage.getTabTitle(), applicationsPage);
		p.add("Center", notebook);
		return p;
	}
	
	private JPanel makeSouthPanel(JPanel p)
	{
		p.setLayout(new BorderLayout());
		JPanel p1 = getPanel();
		// The grid is sized for five columns. Apply and Reset are created and given mnemonics
		// here, but only three buttons are added.
		p1.setLayout(new GridLayout(1, 5, 8, 0));
		
		okButton		= new JButton(DSYStringPool.get(268));
		cancelButton	= new JButton(DSYStringPool.get(257));
		helpButton		= new JButton(DSYStringPool.get(263));
		applyButton		= new JButton(DSYStringPool.get(256));
		resetButton		= new JButton(DSYStringPool.get(270));
		
		okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
		helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
		applyButton.setMnemonic(DSYStringPool.getMnemonicCode(256));
		resetButton.setMnemonic(DSYStringPool.getMnemonicCode(270));
		
		p1.add(okButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p.add("East", p1);
		return p;
	}
	
	/**
	 * Clears the status line on every action, then routes by event source; unknown sources go to
	 * CommonDialog's handler.
	 */
	public void actionPerformed(ActionEvent e)
	{
		clearStatusInfo();
		if (e.getSource() == okButton)
		{
			// false marks a full OK, so a successful save closes the dialog.
			processOKButton(false);
		}
		else
		if (e.getSource() == applyButton)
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
			super.actionPerformed(e);
	}
	
	/**
	 * Re-validates the identification page whenever its tab becomes selected, matched by tab title
	 * rather than by index.
	 */
	public void stateChanged(ChangeEvent e)
	{
		clearStatusInfo();
		if (e.getSource() == notebook)
		if (notebook.getTitleAt(notebook.getSelectedIndex()).equals(CommonIdentificationPage.getTabTitle()))
		{
			idPage.checkPage();
		}
	}
	
	/**
	 * Hides, then disposes. Cancel, window close, a successful OK and init's no-adapter exit all
	 * use this.
	 */
	public void shutdown()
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
	 * When the subscription already carries a custom object, as it does after the insert in
	 * processOKButton, the pages reload their fields; otherwise they go back to their defaults.
	 * processOKButton calls this after each successful save.
	 */
	private void processResetButton()
	{
		if (getSubscription() != null && getSubscription().getObjectAsCustom() != null)
		{
			idPage.refreshFields();
			applicationsPage.refreshFields();
		}
		else
		{
			idPage.resetFields();
			applicationsPage.resetFields();
		}
	}
	
	/**
	 * Shows one pool string while saving, then one of two others depending on whether
	 * processOKButton(true) succeeds; the dialog stays open either way.
	 */
	private void processApplyButton()
	{
		showStatusInfo(DSYStringPool.get(267));
		if (processOKButton(true))
			showStatusInfo(DSYStringPool.get(265));
		else
			showStatusInfo(DSYStringPool.get(266));
	}
	
	/**
	 * Saves the pages' values and returns true on success. isApply keeps the dialog open and
	 * forces the description and application updates even when unchanged. The steps are: block the
	 * edited subscription, open a transaction, insert or update each part, commit, then refresh
	 * and unblock. Each failure after the transaction starts rolls back, restores auto-commit,
	 * frees the connection, shows a message and unblocks unless origBlock is set; most of those
	 * paths also point subscription back at the object held on entry.
	 */
	private boolean processOKButton(boolean isApply)
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(this.getClass().getName(), "processOKButton", new Object[]{isApply+""});
			
		// Stays true when there is no customizer, so the check before commit passes.
		boolean customizerSave = true;
		
		ProgressWindow progressIndicator;
		// Collects SQL and API errors from the calls below instead of throwing them; each step is
		// followed by a check of this context.
		Context context = new Context(null);
		Connection con;
		
		// Records whether the subscription was already blocked, so the later unblocks leave a
		// user's block in place.
		if (isEdit() && getSubscription() != null)
			origBlock = DSYUtilities.isY(getSubscription().getBlock());
			
		if (isEdit())
		{
			progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(37 ,UICache.array(idPage.getName())));
			boolean blocked = false;
			try
					{
						if (DSYUtilities.tracingInfo())
							DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #1: block subscription");
						// The subscription is blocked before any change. An exception leaves
						// blocked false and leads to the failure path below.
						blocked = getSubscription().block();
					}
			catch (Exception exc)
			{
				if (DSYUtilities.tracingException())
					DSYUtilities.traceException(this.getClass().getName(), "processOKButton-block", exc);
			}
			progressIndicator.stop();
			
			// If the block did not take, nothing has been written. The method reports the error,
			// unblocks unless user-blocked, and returns false without asking for a connection.
			if (!blocked)
			{
				DSYUtilGUI.displayDSYMessage(Messages.DSYM157E, UICache.array(idPage.getName()), context);
				
				if (DSYUtilities.tracingExit())
					DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
				try
				{
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
						
					if (origBlock)
					{
						if(DSYUtilities.tracingInfo())	
							DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
					}
					else
						getSubscription().unblock();
				}
				catch (Exception exc)
				{
					if (DSYUtilities.tracingException())
						DSYUtilities.traceException(this.getClass().getName(), "processOKButton-unblock", exc);
				}
				return false;
			}
		}
		
		
		if (isEdit())
			progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(349, UICache.array(idPage.getName())));
		else
			progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(344, UICache.array(idPage.getName())));
			
		// A connection error is left in context rather than thrown, and it is checked a few lines
		// below.
		con = getSubscription().getDatabase().getConnection(context);
		
		// Saved so that failure paths after a create can point subscription back at the unsaved
		// object it held on entry.
		Subscription oldSubscription = getSubscription();
	
	
	Device.getReferencedDevices(getSubscription());
	
	
	
	if (DSYUtilities.tracingInfo())
	DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #3: update subscription");
	
// No transaction has started yet, so only the block is undone.
if (context.getSQLException() != null)
{
DSYUtilGUI.handleException(context);
progressIndicator.stop();
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
if (isEdit() && !origBlock)
getSubscription().unblock();
return false;
}
else
{
try
{
// start transaction
con.setAutoCommit(false);

			   	
// Create path: inserts the subscription row, reads back its id by name, then inserts the custom
// row carrying the identification page's other value.
if (!isEdit())
{// insert
Subscription newSubscription = new Subscription(getSubscription().getDatabase());
newSubscription.setParentTreeObject(getSubscription().getParentTreeObject());
newSubscription.insert(context, idPage.getName(), idPage.getAdapter_id());

if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
newSubscription.getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM141E, UICache.array(idPage.getName()), context);
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM141E"});

return false;
}

// No exception, get the ID
newSubscription.setId(Subscription.lookupId(context, idPage.getName()));

// insert custom
newSubscription.setObject(new SubscriptionCustom(newSubscription));
// The other value is stored here in the insert, which is why the later update of the other value
// runs only in edit mode.
newSubscription.getObjectAsCustom().insert(context, getOther());

if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
newSubscription.getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM142E, UICache.array(idPage.getName()), context);
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM142E"});

return false;
}

// From here on, the new object is the dialog's subscription, while oldSubscription still holds the
// one built by the constructor.
subscription = newSubscription;
// Gives the applications page an empty Vector through setSelected before the application update,
// which receives the page's original and new selections.
applicationsPage.setSelected(new Vector());
}

// Without an id, the updates that follow cannot address the row, so the transaction is abandoned.
if (getSubscription().getId() == null)
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM143E, UICache.array(idPage.getName()), context);
subscription = oldSubscription;
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM143E"});
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
return false;
}

// Update subscription name
if (idPage.isNameChanged() && isEdit())
{
getSubscription().updateName(context, idPage.getName());
if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM144E, UICache.array(idPage.getName()), context);
subscription = oldSubscription;
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM144E"});
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
return false;
}
}

 // Update subscription description
if (idPage.isDescriptionChanged() || isApply)
{
getSubscription().updateDescription(context, idPage.getDescription());
if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM145E, UICache.array(idPage.getName()), context);
subscription = oldSubscription;
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM145E"});
if (isEdit() )
{
if (DSYUtilities.tracingInfo())
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
}
return false;
}
}

// Update adapter id
if (idPage.isAdapterChanged() && isEdit())
{
getSubscription().updateAdapter_id(context, idPage.getAdapter_id());
if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM146E, UICache.array(idPage.getName()), context);
subscription = oldSubscription;
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM146E"});
if (isEdit() )
{
if (DSYUtilities.tracingInfo())
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
}
return false;
}
}

// Update encryption level
if (idPage.getSelectedEncryptionLevel() != getSubscription().getEncryptionLevel())
{
getSubscription().updateEncryption_level(context, idPage.getSelectedEncryptionLevel());
if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM136E, UICache.array(idPage.getName()), context);
subscription = oldSubscription;
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM136E"});
if (isEdit() )
{
if (DSYUtilities.tracingInfo())
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
}
return false;
}
}

// Update other
if (idPage.isOtherChanged() && isEdit())
{
getSubscription().getObjectAsCustom().updateOther(context, getOther());
if (context.apiError())
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM122E, UICache.array(idPage.getName()), context);
subscription = oldSubscription;
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM122E"});
if (isEdit() )
{
if (DSYUtilities.tracingInfo())
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
}
return false;
}
}

// Insert/Update applications
if (applicationsPage.isChanged() || isApply)
{
// Receives both the original and the new selections. This call and the timestamp update below are
// not followed by a context check.
Application.updateApplicationsForSubscriptionId(context, getSubscription().getId(), applicationsPage.getOriginalSelected(), applicationsPage.getNewSelected());
}

// Update last updated timestamp
if (isEdit())
getSubscription().updateTimestamp(context);

// An optional customizer from the identification page saves against the current subscription. It
// runs before commit, so a false result rolls back every step above.
if (idPage.getCustomizer() != null)
{
idPage.getCustomizer().setSubscription(getSubscription());
customizerSave = idPage.getCustomizer().customizerSave();
}
if (!customizerSave)
{
con.rollback();
con.setAutoCommit(true);
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.displayDSYMessage(Messages.DSYM133E, UICache.array(idPage.getName()), context);
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", new Object[]{"DSYM133E"});
if (isEdit() )
{
if (DSYUtilities.tracingInfo())
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
}
return false;
}
// Commits only after every step and the customizer have passed, then restores auto-commit for the
// pooled connection.
con.commit();
con.setAutoCommit(true);
}
catch (SQLException e)
{
// Rollback and the auto-commit reset sit in separate try blocks, so a failing rollback still lets
// auto-commit be restored and the connection be freed.
try
	   		{
con.rollback();
 
}
catch (Exception exc)
{
//do nothing
}
try
{con.setAutoCommit(true);}
catch (Exception exc)
{
//do nothing
}
progressIndicator.stop();
getSubscription().getDatabase().freeConnection(con);
DSYUtilGUI.handleException(e);
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
if (isEdit() )
{
if (DSYUtilities.tracingInfo())
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
if (origBlock)
{
if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
}
return false;
}

// start finalization
}
// The connection is freed on the commit path.
getSubscription().getDatabase().freeConnection(con);

 // Only a newly created subscription is added to its parent folder; an edited one is not added
 // again.
 if (!isEdit && getSubscription().getParentTreeObject() != null)
 ( (SubscriptionFolder)getSubscription().getParentTreeObject()).addSubscription(getSubscription());

 // Reloads the stored state after commit, then refreshes device references and application
 // ordering through the database singleton.
 getSubscription().refreshSubscription();

 
 Device.getReferencedDevices(getSubscription());

 DSYDatabase.getSingleInstance().fixApplication_subs_Order();

 
 progressIndicator.stop();
    
 // Remove the subscription from the database cache so it can be refreshed
 if (DSYUtilities.tracingInfo())
 DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #4: remove subscription from cache");
 DSYDatabase.getSingleInstance().removeSubscriptionFromCache(getSubscription());
    
    
 // Unblocking comes last, after the commit and the cache work, so the subscription stays blocked
 // while it is being changed.
 if (isEdit() )
 {
 progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(419, UICache.array(idPage.getName())));
 if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Step #7: unblock subscription");
 if (origBlock)
 {
 if(DSYUtilities.tracingInfo())	
DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user");
}
else
getSubscription().unblock();
 progressIndicator.stop();
 }


getSubscription().refreshSubscription();


// OK closes the dialog. Both OK and Apply then reload the pages through processResetButton.
if (!isApply)
{
progressIndicator.stop();
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
shutdown();
}
processResetButton();
if (DSYUtilities.tracingExit())
DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);
// Switches to edit mode, so a further Apply updates the same subscription instead of inserting it
// again; origBlock is then recomputed from its block flag.
isEdit = true;
return true;
}

/**
 * Clears the status line and re-evaluates the buttons. It is public, so it can be triggered from
 * outside the dialog.
 */
public void checkAllPages()
{
clearStatusInfo();
checkButtons();
}

/**
 * Stricter than checkButtons: both pages must be valid, with no allowance for an empty
 * applications page.
 */
private boolean allIsValid()
{
if (idPage.isPageValid() &&
applicationsPage.isPageValid())
return true;
return false;
}

private void checkButtons()
{
if (idPage == null || applicationsPage == null)
return;
if (resetButton == null)
return;

// For example, a valid identification page plus an empty applications page enables OK. A valid
// identification page plus a non-empty, invalid applications page disables it.
if (idPage.isPageValid() && (applicationsPage.isEmpty() || applicationsPage.isPageValid()))
okButton.setEnabled(true);
else
okButton.setEnabled(false);

applyButton.setEnabled(okButton.isEnabled());

// Reset is enabled only when either page reports a change.
resetButton.setEnabled(isChanged());
}

private boolean isChanged()
{
return idPage.isChanged() ||
applicationsPage.isChanged();
}

public boolean isEdit()
{
return isEdit;
}

public Subscription getSubscription()
{
return subscription;
}

/**
 * The other value lives on the identification page; the insert and the update of the custom row
 * both read it through here.
 */
public String getOther()
{
return idPage.getOther();
}

public void setOther(String other)
{
idPage.setOther(other);
}

public boolean getAllowApplicationCreateButton()
{
	return allowApplicationCreateButton;
}

public void setAllowApplicationCreateButton(boolean param)
{
	allowApplicationCreateButton=param;
}
}
