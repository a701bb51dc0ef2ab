package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.customlogic.CustomLogicPage;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.CommonTabbedPane;
import common.Context;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *  Responsible to build dialog for advanced options
 *  of the Define Subscription Table dialog
 *
 */
public class SubscriptionJdbcAdvancedDialog extends com.ibm.db2.tools.common.CommonDialog {
	//connection handle
	private java.sql.Connection con;
	
	//tabs
	private SubscriptionJdbcAdvancedColumnsPage columnsPage;
	private SubscriptionJdbcAdvancedIndexesPage indexesPage;
	private SubscriptionJdbcAdvancedRowsPage rowsPage;
	private CustomLogicPage clPage;
	
	//tabbed pane
	private common.CommonTabbedPane notebook;
	
	//help page
	private static final String dialogID = "dsysync/dsjdad.htm";

	//Parent dialog
	private SubscriptionJdbcDefineDialog parent;
	
	// the subscription table of interest
	private SubscriptionJdbcSubTable subscriptionJdbcSubTable;
    
	/**
	 * Context object
	 */
    private Context context;
    
	/**
	 *  Dialog buttons.
	 */
	private JButton helpButton, okButton, cancelButton;

	/**
	 * Constructor for the advanced dialog.
	 * @param aParent parent dialog
	 * @param aSt subscription table
	 */
	public SubscriptionJdbcAdvancedDialog(SubscriptionJdbcDefineDialog aParent, SubscriptionJdbcSubTable aSt) {
		// The dialog is built and shown from this constructor, because init() ends with
		// setVisible(true).
		super(DSYUtilGUI.getJFrame(), DSYStringPool.get(360), true, dialogID, "", null, 0x01);
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{aParent, aSt});
		parent = aParent;
		subscriptionJdbcSubTable = aSt;
		init();
		// This runs once init() has returned, after the pages exist. During page construction
		// checkButtons returns early.
		checkButtons();
	}
	/**
	 * ColumnsPage getter. Used for cross checks
	 * @return
	 */
	public SubscriptionJdbcAdvancedColumnsPage getColumnsPage(){
		return columnsPage;
	}
	
	/**
	 * Initialize widget and display
	 */
	public void init() {
		this.addStatusLine();
		JPanel mainPanel = getPanel();
		// panels layout
		makeMainPanel(mainPanel);
		setClient(mainPanel);
		
		// action listeners
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		cancelButton.setDefaultCapable(false);
		helpButton.addActionListener(this);
		notebook.addChangeListener(this);
		addWindowListener (this);
		checkAllPages();
		// The pack happens first so the packed size can serve as a lower bound below.
		pack();//need to do a pack before we get our size
		
		// normalize width and height
		int width = 600;
		int height = 400;
		
		int origWidth = getSize().width;
		int origHeight = getSize().height;
		
		// The window is at least 600x400 and never smaller than its packed size. For example, a
		// packed 520x450 becomes 600x450.
		if (origWidth > width) width = origWidth;
		if (origHeight > height) height = origHeight;		
		setSize(width,height);
		
		if (isPut())
			setTitle(DSYStringPool.get(13));
		
		setVisible(true);
	}

	// build form layout
	private JPanel makeMainPanel(JPanel p) {

		p.setLayout(new BorderLayout());
		p.setBorder(UICache.EmptyBorder_8_5_5_5);
		// The south panel must be built before the center panel. The page constructors call
		// checkAllPages, which enables okButton, so that button has to exist first.
		p.add(makeNorthPanel(getPanel()), BorderLayout.NORTH);
		p.add(makeSouthPanel(getPanel()), BorderLayout.SOUTH);
		p.add(makeCenterPanel(getPanel()), BorderLayout.CENTER);
		return p;
	}

	private JPanel makeNorthPanel(JPanel p) {
		// Nothing yet
		p.setLayout(new BorderLayout());
		return p;
	}

	private JPanel makeCenterPanel(JPanel p) {
		p.setLayout(new BorderLayout(5, 5));
		p.setBorder(UICache.EmptyBorder_8_5_5_5);

		//create columns tab
		columnsPage = new SubscriptionJdbcAdvancedColumnsPage(this);
		//create indexes tab
		indexesPage = new SubscriptionJdbcAdvancedIndexesPage(this);
		//create rows tab 
		rowsPage = new SubscriptionJdbcAdvancedRowsPage(this);

		//create custom logic tab
		if(CustomLogicInstance.isSupported()){
			// clPage is created only when custom logic is supported and stays null otherwise.
			// Every later use checks isSupported() first.
			if(isPut()){
				clPage=new CustomLogicPage(subscriptionJdbcSubTable.getTableInfo().getSub_table().getCustomLogic(),
				new int[]{6, 5, 7});
			}
			else{
				clPage=new CustomLogicPage(subscriptionJdbcSubTable.getTableInfo().getSub_table().getCustomLogic(),
				new int[]{3, 2, 4, 6, 5, 7});
			}
		}
		// create tabs
		notebook = new CommonTabbedPane(1);
		notebook.add(DSYStringPool.get(402), columnsPage);
		notebook.add(DSYStringPool.get(264), indexesPage);
		// In put mode the rows page is built but not shown as a tab. processOKButton still reads
		// its where clauses.
		if (!isPut())
			notebook.add(DSYStringPool.get(306), rowsPage);
		if(CustomLogicInstance.isSupported())
			notebook.add(DSYStringPool.get(68), clPage);
		p.add(notebook, BorderLayout.CENTER);

		return p;
	}
	private JPanel makeSouthPanel(JPanel p) {
		// Buttons at the SOUTH position

		p.setLayout(new BorderLayout());
		JPanel p1 = getPanel();
		p1.setLayout(new GridLayout(1, 4, 8, 0));
		okButton = new JButton(DSYStringPool.get(268));
		cancelButton = new JButton(DSYStringPool.get(257));
		helpButton = new JButton(DSYStringPool.get(263));
		
		// Set mnemonics 
		okButton.setMnemonic( DSYStringPool.getMnemonicCode(268) );
		helpButton.setMnemonic( DSYStringPool.getMnemonicCode(263) );
		
		p1.add(okButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p.add(p1, BorderLayout.EAST);
		return p;
	}

	/**
	 * Button listener
	 */
	public void actionPerformed(ActionEvent e) {
		// The status line is cleared first so a message from an earlier action does not outlast
		// this one.
		clearStatusInfo();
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
	 * If table is alter
	 * @return alter
	 */
	public boolean isEdit(){
		// The edit state comes from two levels up: this dialog's parent, then that dialog's
		// parent.
		return parent.getParentDialog().isEdit();
	}
	/**
	 * Returns parent dialog for the table definition panel.
	 * Called by its children.
	 * @return SubscriptionJdbcDefineDialog
	 */
	public SubscriptionJdbcDefineDialog getParentDialog() {
		return parent;
	}
	
	/**
	 * Exit contained container
	 */
	private void shutdown() {
		setVisible(false);
		dispose();
	}

	/**
	 * Window listener (Quit)
	 */
	public void windowClosing(java.awt.event.WindowEvent e) {
		super.windowClosing(e);
		shutdown();
	}

	/**
	 * Help button listener
	 */
	private void processHelpButton() {
		showHelp();
	}

	/**
	 * Cancel button listener
	 */
	private void processCancelButton() {
		shutdown();
	}

	/**
	 * Nothing reaches the table info until OK is pressed. Cancel and window close just dispose, so
	 * all page edits are dropped.
	 */
	public void processOKButton() {
		Vector columns = SubscriptionJdbcSubTable.convertToRDbColumnInfo(columnsPage.getColumns());
		//INTERNAL COLUMS FOR DOMINO
		if (isDominoSubscription()) {
			Vector dominoInternalCols = columnsPage.getInternalDominoColumns();
			// Element 1 is inserted at position 1, then element 0 at position 1. This puts them at
			// positions 1 and 2, in list order, right after the first column.
			if (dominoInternalCols.size() > 1) {	
				RDbColumnInfo col = (RDbColumnInfo)dominoInternalCols.elementAt(1);
				col.setReplicate(true);
				col.setSubscribe(false);				
				columns.insertElementAt(col, 1);
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Internal Lotus DOmino Column: "+col);				
				col = (RDbColumnInfo)dominoInternalCols.elementAt(0);
				col.setReplicate(true);
				col.setSubscribe(false);				
				columns.insertElementAt(col, 1);
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo(this.getClass().getName(), "processOKButton", "Internal Lotus DOmino Column: "+col);				
			}
		}

		RDbTableInfo tableInfo = getSubscriptionJdbcSubTable().getTableInfo();
		tableInfo.setColumns(columns);
		// returns true if some of the user's indexes were removed
		boolean indexesRemoved = getSubscriptionJdbcSubTable().getTableInfo().setIndexes(indexesPage.getIndexesAsRDbIndexInfoVector());
		
		tableInfo.getSub_table().setWhere_clause(rowsPage.getWhere_clause_MirrorToTarget());
		tableInfo.getSub_table().setWhere_clause_MasterToMirror(rowsPage.getWhere_clause_MasterToMirror());
		
		// The parent re-checks only after columns, indexes and where clauses have been written, so
		// it sees the new values.
		parent.checkPage();
		
		
		if (indexesRemoved)
			DSYUtilGUI.displayDSYMessage(Messages.DSYM149W);
		//Custom Logic
		if(CustomLogicInstance.isSupported()){
			tableInfo.getSub_table().setCustomLogic(clPage.getCustomLogicInstances());
		}		
		shutdown();
	}
	
	/**
	 * Pages check
	 */
	public void checkAllPages() {
		checkButtons();
	}

	private boolean allPagesValid() {
		// The custom logic tab takes no part in enabling OK.
		if (columnsPage.isPageValid() &&
			indexesPage.isPageValid() && 
			rowsPage.isPageValid())
			return true;
		return false;
	}

	private void checkButtons() {
		// Pages call checkAllPages from their constructors while later pages are still null.
		// Returning early here avoids a null dereference.
		if (columnsPage == null || indexesPage == null || rowsPage == null)
			return;

		boolean state = allPagesValid();
		okButton.setEnabled(state);			
	}
	
	// always reports a change
	private boolean isChanged() {
		return true;
	}

	/**
	 * Returns subtable info for the table definition panel.
	 * Called by its tabbed children.
	 * @return subscription table in use
	 */
	public SubscriptionJdbcSubTable getSubscriptionJdbcSubTable() {
		return subscriptionJdbcSubTable;
	}
    /**
     * Getter subscription type
     * @return
     */
	public boolean isPut(){
		return parent.isPut();
	}
	/**
	 * Return domino subscription
	 * @return
	 */
	public boolean isDominoSubscription(){
		return parent.isDominoSubscription();
	}

	/**
	 * The string to use to identify the copy of the code.
	 */
	public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n" + "(c) Copyright Example Vendor, 2000-2003.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights -\n" + "Use, duplication or disclosure restricted by\n" + "GSA ADP Schedule Contract with Example Vendor.";

}
