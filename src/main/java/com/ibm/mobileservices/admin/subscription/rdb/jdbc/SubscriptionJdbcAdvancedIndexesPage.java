package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbIndexInfoContainerItem;
import com.ibm.mobileservices.util.UICache;

import common.CommonContainer;
import common.GenericObjectVector;
import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Responsible to build tab page for indexes for 
 *  Advance Dialog
 */

public class SubscriptionJdbcAdvancedIndexesPage extends HotKeyPanel implements ListSelectionListener, ActionListener {

	//common container
	private common.CommonContainer container;
	
	// local indexes vector
	private GenericObjectVector indexes = new GenericObjectVector();
	
	//Parent dialog
	private SubscriptionJdbcAdvancedDialog advancedDialog;
	
	//buttons
	private JButton addButton, editButton;
	private JButton removeButton;

	/**
	 * Constructor
	 * @param aDialog
	 */
	public SubscriptionJdbcAdvancedIndexesPage(SubscriptionJdbcAdvancedDialog aDialog) {
		super("", "");
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{aDialog});
      	advancedDialog = aDialog; 
		// Edits work on this vector. The table info receives them only through
		// getIndexesAsRDbIndexInfoVector when the dialog's OK is pressed.
		indexes = advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().convertToSubscriptionRDbIndexInfoContainerItemsCloned();
		init();
		checkPage();
	}

	/**
	 * Initialize layout, widget and display
	 */
	public void init() {		
		
		setLayout(new BorderLayout());
		setBorder(UICache.EmptyBorder_8_5_5_5);
		add("North", makeMainPanel(getPanel()));
	}
	
	/**
	 * Used to initialize Common Container for indexes
	 */
	private void initContainer(){
		container = new CommonContainer(new JFrame(), false, false, "");
		container.setSingleSelection(true);
		container.setMinimumSize(new Dimension(475, 100));
		container.setPreferredSize(new Dimension(475, 200));
		// The container is filled from a separate conversion, and afterwards from getIndexes()
		// through replaceObjectList. Row i of the container must match element i of getIndexes(),
		// because selection indexes are used on that vector.
		container.updateContainer(advancedDialog.getSubscriptionJdbcSubTable().getTableInfo().convertToSubscriptionRDbIndexInfoContainerItemsCloned(), SubscriptionRDbIndexInfoContainerItem.getContainerColumns(), this.getClass().getName());
		container.addListSelectionListenerToContainer(this);
	}	

	/**
	 * Add main panel for the buttons
	 */
	private JPanel makeMainPanel(JPanel p) {
		addButton = new JButton(DSYStringPool.get(4));
		addButton.addActionListener(this);
		editButton = new JButton(DSYStringPool.get(173));
		editButton.addActionListener(this);
		removeButton = new JButton(DSYStringPool.get(297));
		removeButton.addActionListener(this);
		
		// Set mnemonics
		addButton.setMnemonic( DSYStringPool.getMnemonicCode(4) );
		editButton.setMnemonic( DSYStringPool.getMnemonicCode(173) );
		removeButton.setMnemonic( DSYStringPool.getMnemonicCode(297) );		
				
		p.setLayout(new BorderLayout(7, 7));

		//create container for indexes and add it to layout
		initContainer();
		p.add("Center", container);

		// button panel
		JPanel p1 = getPanel();
		p1.setLayout(new GridLayout(3, 1, 8, 5));
		p1.add(addButton);
		p1.add(editButton);
		p1.add(removeButton);
		JPanel p2 = getPanel();
		p2.setLayout(new BorderLayout());
		p2.add("North", p1);
		p.add("East", p2);
		return p;
	}
	
	/**
	 * Button listener
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addButton)
			processAddButton();
		else if (e.getSource() == editButton)
			processEditButton();
		else if (e.getSource() == removeButton)
			processRemoveButton();
		checkPage();
	}

    /**
     * Listener enabling edit mode
     */
	public void valueChanged(ListSelectionEvent e) {
		checkPage();
	}
	
	/**
	 * Checks if edit
	 * @return true if Edit
	 */
	public boolean isEdit(){
		return advancedDialog.isEdit();
	}

	/**
	 * Checks validity and enable buttons.
	 */
	private void checkPage() {
		// Add is always available. Edit and Remove need exactly one selected row.
		addButton.setEnabled(false);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		addButton.setEnabled(true);
		if (container.getSelectedObjects() != null && container.getSelectedObjects().length == 1) {
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
		}
		// The dialog's OK button follows every change on this page.
		advancedDialog.checkAllPages();
	}

	/**
	 * Checks full page
	 * @return true if page is valid.
	 */
	public boolean isPageValid() {
		// This clears and sets the dialog status line as a side effect. An empty index list
		// passes.
		advancedDialog.clearStatusInfo();
		//check db2e limit
		if (getIndexes().size() > 14) {
			advancedDialog.showStatusInfo(DSYStringPool.get(217));
			return false;
		}
		
		Vector allcolnames = new Vector();
		//check all columns in all indexes are selected for replication (on the Columns tab)
		for (int i=0; i<getIndexes().size(); i++) {
			RDbIndexInfo indexInfo = ((SubscriptionRDbIndexInfoContainerItem)getIndexes().elementAt(i)).getIndexInfo();
			Vector colnames = indexInfo.getColnamesAsVector();
			Vector subscribedcolnames = advancedDialog.getColumnsPage().getSubscribedDB2eColumnNames();
			for (int colIndex=0; colIndex<colnames.size(); colIndex++) {
				String colname = (String)colnames.elementAt(colIndex);
				boolean found = false;
				for (int subIndex=0; subIndex<subscribedcolnames.size(); subIndex++) {
					String subscribedcolname = (String)subscribedcolnames.elementAt(subIndex);
					// Index column names carry a leading '+' or '-', and subscribed names carry
					// none. For example, "+NAME" matches subscribed "NAME".
					if (colname.equals("+"+subscribedcolname) || colname.equals("-"+subscribedcolname)) {
						found = true;
						break;
					}
				}
				if (!found) {
					// index references a column that is not subscribed
					advancedDialog.showStatusInfo(DSYStringPool.get(222, UICache.array(indexInfo.getName())));
					return false;
				}
				
			}
			//need to check for duplicates
			allcolnames.addElement(indexInfo.getColnames());
		}
		//check for dups
		if (!DSYUtilities.uniqueStrings(allcolnames)) {
			advancedDialog.showStatusInfo(DSYStringPool.get(215));
			return false;
		}

		//All check pass.
		return true;
	}

	/**
	 * Gets currently selected index index.
	 * @return index
	 */
	public int getSelectedContainerIndex() {
		// Returns -1 when nothing is selected.
		if (container.getSelectedObjectIndexes() == null || container.getSelectedObjectIndexes().length == 0)
			return -1;
		return container.getSelectedObjectIndexes()[0];
	}

	/**
	 * Wrapper method for the container's (indexes)  
	 * selected vector element.
	 * @return SubscriptionRDbIndexInfoContainerItem
	 */
	public SubscriptionRDbIndexInfoContainerItem getSelectedIndex() {
		if (container.getSelectedObjectIndexes() == null || container.getSelectedObjectIndexes().length == 0)
			return null;
		// This relies on container rows and getIndexes() sharing the same order.
		return (SubscriptionRDbIndexInfoContainerItem)getIndexes().elementAt(container.getSelectedObjectIndexes()[0]);
	}

	/**
	 * @return Returns the indexes.
	 */
	public GenericObjectVector getIndexes() {
		return indexes;
	}
	
	/**
	 * Add button Listener
	 */
	private void processAddButton() {
		new SubscriptionJdbcAdvancedAddIndexDialog(this);
	}
	
	/**
	 * Called back with the new index. A reference to it is stored as given.
	 */
	public void processAddIndex(RDbIndexInfo newindex) {		
		SubscriptionRDbIndexInfoContainerItem item = new SubscriptionRDbIndexInfoContainerItem(newindex);
		getIndexes().addElement(item);
		container.replaceObjectList(getIndexes());
		advancedDialog.checkAllPages();
	}

	/**
	 * Edit button listener
	 */
	private void processEditButton() {
		// The sub-dialog gets cloneIt()'s result. The stored index changes only when
		// processEditIndex is called back.
		if (getSelectedIndex() != null)
			new SubscriptionJdbcAdvancedAddIndexDialog(this,getSelectedIndex().getIndexInfo().cloneIt());
	}

	public void processEditIndex(RDbIndexInfo newindex) {
		// This returns without change if the selection was lost while the sub-dialog was open.
		if (getSelectedIndex() == null)
			return;
		getSelectedIndex().setIndexInfo(newindex);
		container.replaceObjectList(getIndexes());
		advancedDialog.checkAllPages();
	}
	/**
	 * Remove button listener
	 */
	private void processRemoveButton() {
		// Removal is by object identity of the selected item. actionPerformed calls checkPage
		// afterwards to refresh the buttons and the dialog.
		if (getSelectedIndex() != null)
			getIndexes().removeElement(getSelectedIndex());
		container.replaceObjectList(getIndexes());		
	}
	
	/**
	 * Returns parent dialog for the parents panel.
	 * Called by its children. Only one layer of panels.
	 * @return SubscriptionJdbcAdvancedDialog
	 */
	public SubscriptionJdbcAdvancedDialog getAdvancedDialog() {
		return advancedDialog;
	}
	
	/**
	 * Returns the indexes as a vector of RDbIndexInfo
	 */
	public Vector getIndexesAsRDbIndexInfoVector() {
		// Keeps container order. The vector is new, but the RDbIndexInfo objects are the ones held
		// by the items.
		Vector result = new Vector();
		for (int i=0; i<getIndexes().size(); i++) {
			SubscriptionRDbIndexInfoContainerItem item = (SubscriptionRDbIndexInfoContainerItem)getIndexes().elementAt(i);
			result.addElement(item.getIndexInfo());
		}
		return result; 
	}
	
	
	/**
	 * The string to use to identify the copy of the code.
	 */
	public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n" + "(c) Copyright Example Vendor, 2000-2003.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights -\n" + "Use, duplication or disclosure restricted by\n" + "GSA ADP Schedule Contract with Example Vendor.";

}
