/*
 * Builds the Rows tab of the advanced subscription dialog: two text areas that edit the
 * master-to-mirror and mirror-to-target where clauses. They are filled from the subscription
 * table's info when the page is built. The dialog's OK handler reads them back through the two
 * getters and stores them on the subscription table.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  Responsible to build tab page for rows for 
 *  Advance Dialog
 */
public class SubscriptionJdbcAdvancedRowsPage extends HotKeyPanel {
	//Parent dialog
	private SubscriptionJdbcAdvancedDialog advancedDialog;
	private JTextArea mirrorToTargetTA = null;
	private JTextArea masterToMirrorTA = null;
	

	/**
	 * Constructor
	 */
	public SubscriptionJdbcAdvancedRowsPage(SubscriptionJdbcAdvancedDialog aDialog) {
		super("", "");
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{aDialog});
		// The dialog must be set before init, because makeMainPanel reads the table info and the
		// put flag through it.
		advancedDialog = aDialog;
		init();
	}

	/**
	 * Initialize layout and widgets
	 */
	public void init() {
		setLayout(new BorderLayout());
		setBorder(UICache.EmptyBorder_8_5_5_5);
		add("North", makeMainPanel(getPanel()));
	}

	private JPanel makeMainPanel(JPanel p) {

		// Both areas start with the table info's current clauses, so pressing OK without editing
		// passes the loaded text along unchanged.
		mirrorToTargetTA = new JTextArea(advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().getWhere_clause_MirrorToTarget());
		masterToMirrorTA = new JTextArea(advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().getWhere_clause_MasterToMirror());
		mirrorToTargetTA.setText(advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().getWhere_clause_MirrorToTarget());
		masterToMirrorTA.setText(advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().getWhere_clause_MasterToMirror());
		// For put subscriptions the dialog does not add this tab, but it still reads both getters
		// on OK. Disabling the areas keeps the loaded clauses from being changed.
		mirrorToTargetTA.setEnabled(!advancedDialog.isPut());
		masterToMirrorTA.setEnabled(!advancedDialog.isPut());
		p.setLayout(new BorderLayout(7, 7));
		p.add("North", new MultiLineLabel(DSYStringPool.get(129)));

		// Labels
		JLabel where1Label = new JLabel(DSYStringPool.get(130));
		where1Label.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(130));
		// The first label and first scroll pane belong to the master-to-mirror clause. The second
		// pair belongs to mirror-to-target, matching the order the panels are added to p3.
		where1Label.setLabelFor(masterToMirrorTA);
		JLabel where2Label = new JLabel(DSYStringPool.get(131));
		where2Label.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(131));
		where2Label.setLabelFor(mirrorToTargetTA);

		// Where clause panels
		JPanel p1 = getPanel();

		p1.setLayout(new BorderLayout(5, 5));
		p1.add("North", where1Label);
		JScrollPane scroller = new JScrollPane(masterToMirrorTA);
		scroller.setPreferredSize(new Dimension(300, 60));
		p1.add("Center", scroller);
		JPanel p2 = getPanel();
		p2.setLayout(new BorderLayout(5, 5));
		p2.add("North", where2Label);
		JScrollPane scroller2 = new JScrollPane(mirrorToTargetTA);
		scroller2.setPreferredSize(new Dimension(300, 60));
		p2.add("Center", scroller2);

		JPanel p3 = getPanel();
		// Two rows in a GridLayout give the two clause editors equal height.
		p3.setLayout(new GridLayout(2, 1, 8, 5));
		p3.add(p1);
		p3.add(p2);

		// Add main panel
		p.add("Center", p3);
		return p;
	}

	/**
	 * Always true, so whether the dialog's OK button is enabled depends only on the columns and
	 * indexes pages.
	 */
	public boolean isPageValid() {
		return true;
	}

	/**
	 * Returns the text as typed, with no trimming or checking.
	 */
	public String getWhere_clause_MirrorToTarget() {
		return mirrorToTargetTA.getText();
	}
	public String getWhere_clause_MasterToMirror() {
		return masterToMirrorTA.getText();
	}

	/**
	 * The string to use to identify the copy of the code.
	 */
	public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n" + "(c) Copyright Example Vendor, 2000-2003.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights -\n" + "Use, duplication or disclosure restricted by\n" + "GSA ADP Schedule Contract with Example Vendor.";
}
