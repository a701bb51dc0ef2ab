/*
 * Lets the user view and change a subscription's synchronization window, in seconds, through a
 * spin button limited to 0..86400. Either constructor stores the owning subscription dialog,
 * DPropr or JDBC, in parent and then calls init, which builds the panels, registers listeners and
 * shows the dialog. The spin button's starting value comes from the parent's subscription mirror;
 * if that still equals the 3600 default and the mirror already exists, the stored value is read
 * from the matching mirror table instead. OK writes the chosen value back to the subscription's
 * mirror, while Cancel and window closing only dispose the dialog.
 */
package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.util.UICache;

import common.SpinButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import repl.DPSubscribeFrame;

public class SubscriptionTimingDialog
	extends CommonDialog
{
	public static final int SYNC_WINDOW_MIN_VALUE = 0;
	/**
	 * 86400 is 24 * 60 * 60, the number of seconds in one day.
	 */
	public static final int SYNC_WINDOW_MAX_VALUE = 86400; //maximum one day, in seconds
	private JButton okButton, cancelButton, helpButton;
	private SpinButton windowSB;
	/**
	 * Holds either a SubscriptionDProprDialog or a SubscriptionJdbcDialog; getSync_window and
	 * setSync_window test for the DPropr type and cast anything else to SubscriptionJdbcDialog, so
	 * any other type would raise a ClassCastException.
	 */
	private Object parent;

	public static final String copyrightNotice =
		"Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights -\n"
			+ "Use, duplication or disclosure restricted by\n"
			+ "GSA ADP Schedule Contract with IBM Corp.";

/**
 * SubscriptionTimingDialog constructor comment.
 * @param aParent com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog
 * @param aFrame repl.DPSubscribeFrame
 */
public SubscriptionTimingDialog(SubscriptionDProprDialog aParent, DPSubscribeFrame aFrame)
{
	super(
		DSYUtilGUI.getJFrame(),
		DSYStringPool.get(381),
		true,
		"dsysync/dstdti",
		"",
		null,
		1L);

	if (DSYUtilities.tracingConstructor())
		DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aParent,aFrame});

	// parent must be assigned before init, because init reaches getSync_window through
	// makeCenterPanel, and that method reads parent.
	parent = aParent;
	init();
}
//
/**
 * SubscriptionTimingDialog constructor comment.
 * @param aParent com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog
 */
public SubscriptionTimingDialog(SubscriptionJdbcDialog aParent)
{
	super(
		DSYUtilGUI.getJFrame(),
		DSYStringPool.get(381),
		true,
		"dsysync/dstdti",
		"",
		null,
		1L);

	if (DSYUtilities.tracingConstructor())
		DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aParent});

	parent = aParent;
	init();
}
//--------------------------------------------------------------------------

/**
 * Builds the dialog contents, registers the listeners and shows the dialog.
 */
private void init()
{
	JPanel mainPanel = getPanel();
	makeMainPanel(mainPanel);
	setClient(mainPanel);

	// The buttons exist only after makeMainPanel has run makeSouthPanel, so the listeners can only
	// be attached at this point.
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	cancelButton.setDefaultCapable(false);
	helpButton.addActionListener(this);
	addWindowListener(this);

	// pack sizes the window to the panels' preferred sizes before it is shown; the dialog becomes
	// visible from inside the constructor.
	pack();
	setVisible(true);
}
/**
 * The makeMainPanel property.
 * @return p javax.swing.JPanel
 */
private JPanel makeMainPanel(JPanel p)
{
	p.setLayout(new BorderLayout(7, 7));
	p.setBorder(UICache.EmptyBorder_8_5_5_5);
	// Each region gets its own fresh panel from getPanel, which the make methods fill in and
	// return.
	p.add("North", makeNorthPanel(getPanel()));
	p.add("South", makeSouthPanel(getPanel()));
	p.add("Center", makeCenterPanel(getPanel()));
	return p;
}
//
/**
 * The makeNorthPanel property.
 * @return p javax.swing.JPanel
 */
private JPanel makeNorthPanel(JPanel p)
{
	p.setLayout(new BorderLayout());
	p.add("North", new MultiLineLabel(DSYStringPool.get(292)));
	return p;
}
//
/**
 * The makeCenterPanel property. Holds the sync window label, spin button and unit label.
 * @return p javax.swing.JPanel
 */
private JPanel makeCenterPanel(JPanel p)
{
	windowSB = new SpinButton();
	windowSB.setRange(SYNC_WINDOW_MIN_VALUE, SYNC_WINDOW_MAX_VALUE);
	// The initial value is the string from getSync_window, for example "3600" when neither the
	// subscription nor the mirror table has another value.
	windowSB.setValue(getSync_window());
	windowSB.setResizable(true); // Adjust the size of buttons to the new value

	//window panel
	JLabel windowLabel = new JLabel(DSYStringPool.get(34));
	windowLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(34));
	windowLabel.setLabelFor(windowSB);
	JPanel p1 = getPanel();
	p1.setLayout(new GridLayout(1, 3, 7, 7));
	p1.add(windowLabel);
	p1.add(windowSB);
	p1.add(new JLabel(DSYStringPool.get(307)));

	p.setLayout(new BorderLayout(7, 7));
	p.add("West", p1);
	return p;
}
/**
 * The makeSouthPanel property.
 * @return p javax.swing.JPanel
 */
private JPanel makeSouthPanel(JPanel p)
{
	p.setLayout(new BorderLayout());

	JPanel p1 = getPanel();
	p1.setLayout(new GridLayout(1, 5, 8, 0)); // gap btw components
	okButton = new JButton(DSYStringPool.get(268));
	cancelButton = new JButton(DSYStringPool.get(257));
	helpButton = new JButton(DSYStringPool.get(263));
	okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
	helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));

	p1.add(okButton);
	p1.add(cancelButton);
	p1.add(helpButton);

	p.add("East", p1);
	return p;
}
/**
 * The method called on a button or menu activation. Perform the menu or button action.
 * @param java.awt.event.ActionEvent e
 */
public void actionPerformed(ActionEvent e)
{
	// Only the three buttons are handled here; events from any other source go to CommonDialog's
	// handling.
	if (e.getSource() == okButton)
		processOKButton();
	else if (e.getSource() == cancelButton)
		processCancelButton();
	else if (e.getSource() == helpButton)
		processHelpButton();
	else
		super.actionPerformed(e);
}

/**
 * Hides and disposes the dialog.
 */
private void shutdown()
{
	setVisible(false);
	dispose();
}
/**
 * windowClosing method comment.
 * @param java.awt.event.WindowEvent e
 */
public void windowClosing(WindowEvent e)
{
	// Closing the window keeps no changes, the same as Cancel.
	super.windowClosing(e);
	shutdown();
}
/**
 * The processHelpButton property.
 */
private void processHelpButton()
{
	showHelp();
}
/**
 * The processCancelButton property.
 */
private void processCancelButton()
{
	shutdown();
}
/**
 * The processOKButton property.
 */
private void processOKButton()
{
	if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(getClass().getName(), "processOKButton", null);
	// The spin value is turned into its decimal string; for example, 7200 becomes "7200", the form
	// that setSync_window stores.
	String window = "" + windowSB.getValue();

	if ((window == null) || window.equals(""))
		window = getDefaultSync_window();

	setSync_window(window);

	if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);
	shutdown();

}
//--------------------------------------------------------------------------
private String getSync_window()
{
	DSYDatabase db = DSYDatabase.getSingleInstance();
	String syncWindow = getDefaultSync_window();

	String mirrorName = null;
	String table = null;
	if(parent instanceof SubscriptionDProprDialog)
	{
		mirrorName = ((SubscriptionDProprDialog) parent).getIdPage().getTableMirror();
		// The subscription's own value replaces the default assigned above, and the DPropr and
		// JDBC cases read different mirror tables.
		syncWindow = ((SubscriptionDProprDialog) parent).getSubscription().getObjectAsDPropr().getMirrorAs().getSync_window();
		table = "DSY.REPL_MIRROR";
	}else
	{
		mirrorName = ((CommonJdbcDatasourcePage) ((SubscriptionJdbcDialog) parent).getMirrorPage()).getDatabase();
		syncWindow = ((SubscriptionJdbcDialog) parent).getSubscription().getObjectAsJdbc().getMirrorAs().getSync_window();
		table = "DSY.JDBC_MIRROR";
	}
	
	// the subscription still has the default: look up the stored value of the mirror
	if ((mirrorName != null) && syncWindow.equals(getDefaultSync_window()))
	{
		SubscriptionDatasourceObject mirrorObj = DSYDatabase.getMirrorDatasourceObject(mirrorName);
		if ((mirrorObj != null) && (mirrorObj.getId() != null))
		{

			// there is an existing mirror: read its sync window from the mirror table
			DSYDatabaseObject mdobj = null;
			try
			{
				// Builds a query such as "select sync_window from DSY.JDBC_MIRROR " followed by
				// the id clause for this mirror.
				mdobj =
					db.execute(
						"select sync_window from "
							+table+" "
							+DSYUtilities.whereId(mirrorObj.getId()));
				ResultSet rs = mdobj.getResultSet();
				if (rs != null)
				{
					// If several rows match, the value from the last row is kept.
					while (rs.next())
					{
						syncWindow = rs.getString(1);
					}
				}
			} catch (Exception e)
			{
				//ignore it  
			}
			// Releases the query object once reading is done, whether or not the read succeeded.
			db.close(mdobj);
			// A NULL sync_window column gives a null string, which falls back to the 3600 default.
			if (syncWindow == null)
				return getDefaultSync_window();
			else
				return syncWindow;
		}
		else
			return syncWindow;
	}
	else
		return syncWindow;
}
/**
 * getDefaultSync_window method
 * @return java.lang.String
 */
private String getDefaultSync_window()
{
	// 3600 seconds is one hour; the same string is used both as the fallback and as the marker
	// that triggers the mirror table lookup.
	return String.valueOf(3600);
}
/**
 * setSync_window method
 */
private void setSync_window(String value)
{
	// The new value goes to the mirror of whichever subscription type the parent dialog holds.
	if(parent instanceof SubscriptionDProprDialog)
		((SubscriptionDProprDialog) parent).getSubscription().getObjectAsDPropr().getMirrorAs().setSync_window(value);
	else
		((SubscriptionJdbcDialog) parent).getSubscription().getObjectAsJdbc().getMirrorAs().setSync_window(value);
}
}
