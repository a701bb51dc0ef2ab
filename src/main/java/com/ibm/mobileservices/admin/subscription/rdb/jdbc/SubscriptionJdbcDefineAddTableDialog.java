/*
 * Runs a dialog that adds one or more tables to a JDBC subscription, or edits the settings of one
 * table already in it. Each constructor fixes add or edit mode and the working sub-table, then
 * calls init, which builds the north, center and south panels, loads the widgets from the
 * sub-table, runs checkPage and shows the dialog. A row selection copies that row's table info
 * into jdbcSubTable and refills the fields. Key releases and OK write the widgets back through
 * setValuesToTable, and checkPage recomputes which controls are enabled after each event. OK
 * checks the target name's length and its uniqueness in the subscription and on the mirror, then
 * passes jdbcSubTable to defineDialog.processAddTable or processEditTable.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.BasicContainer;
import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog allows the user set the required information for new targettables
 * in a JDBC subscription.
 * The subscriptions existing on the mirror are cached in
 * allRDbSubscriptionsForMirror by isTargetTableUniqueForMirror.
 */
public class SubscriptionJdbcDefineAddTableDialog extends CommonDialog implements ListSelectionListener, ActionListener, KeyListener
{

	/**
	 * Owning define dialog; it supplies the available tables, the put-mode flag, the
	 * in-subscription uniqueness check and the add, edit and filter callbacks.
	 */
	private SubscriptionJdbcDefineDialog 				defineDialog;

	/**
	 * Table list, created in both modes because checkPage and isAllValid read its selection count;
	 * it is only placed on screen in add mode.
	 */
	private BasicContainer 				container;
	/**
	 * Model over defineDialog.getAvailableTables(); redrawContainer tells it the vector's contents
	 * changed.
	 */
	private TableTableModel  			dataModel;

	private JCheckBox 					deleteAuthCB;
	private JCheckBox 					insertAuthCB;
	private JCheckBox 					selectAuthCB;
	private JCheckBox 					updateAuthCB;

	private SmartField 					targetSchemaTF;
	private SmartField 					targetTableTF;

	private JButton 					filterButton;

	private JButton 					okButton;
	private JButton 					cancelButton;
	private JButton 					helpButton;

	/**
	 * Working sub-table that every widget reads from and writes to; add mode reuses the same
	 * instance for each selected row in turn.
	 */
	private SubscriptionJdbcSubTable 	jdbcSubTable;

	/**
	 * Set by each constructor before init; it decides whether the table list, the status line and
	 * the DB2 load options appear, and which OK and Cancel labels are used.
	 */
	private boolean 					isEdit = true;

	/**
	 * Both DB2 load boxes are always created, but they are only shown for DB2 sources in add mode;
	 * processOKButton reads their state either way.
	 */
	private JCheckBox 					loadDB2ConstraintsCB;
	private JCheckBox 					loadDB2IndexesCB;

	private JCheckBox encryptCB;
	/**
	 * Created here rather than in makeCenterPanel so that setValuesToTable and checkPage can use
	 * the mirror box in put mode, where it is never replaced. An empty JComboBox returns null from
	 * getSelectedItem, so null is then stored as the mirror tablespace.
	 */
	private JComboBox sourceTablespaceCB = new JComboBox();
	private JComboBox mirrorTablespaceCB = new JComboBox();
	private JCheckBox useJoinfilterCB;
	/**
	 * Index 0 or 1 of this box is stored directly as the table's join filter mode; mode 2 means no
	 * join filter.
	 */
	private JComboBox joinfilterCB;

	/**
	 * Schema and table filter patterns, "%" by default; the add constructor overwrites them and
	 * the getters return them.
	 */
	private String schemaFilter = "%";
	private String tableFilter = "%";

	/**
	 * Subscriptions on the mirror, loaded on first use by isTargetTableUniqueForMirror; it is
	 * reloaded only while it is still empty.
	 */
	private Vector allRDbSubscriptionsForMirror = new Vector();
	
	/**
	 * Read-only table model listing the available tables with schema, type and description.
	 */
	private class TableTableModel extends VectorData
	{
		/**
		 * Passes the row vector and pool string 438 to VectorData.
		 */
		public TableTableModel(Vector vec)
		{
			super(vec,DSYStringPool.get(438));
		}


		public boolean isCellEditable(int row, int column)
		{
			return false;
		}


		/**
		 * Maps model columns to table info: 0 table, 1 schema, 2 type, 3 description; any other
		 * index yields an empty string.
		 */
		public Object getValueAt(int row, int column)
		{
			RDbTableInfo ti = getTableAt(row);

			switch (column)
			{
			case 0:
				return  (Object) ti.getTable();
			case 1:
				return  (Object) ti.getSchema();
			case 2:
				return  (Object) ti.getType();
			case 3:
				return  (Object) ti.getDesc();
			default :
				return "";
			}
		}


		/**
		 * Must stay equal to the number of cases handled in getValueAt.
		 */
		public int getColumnCount()
		{
			return 4;
		}


		/**
		 * Every element of the vector must be an RDbTableInfo, or the cast throws
		 * ClassCastException.
		 */
		private RDbTableInfo getTableAt(int row)
		{
			return (RDbTableInfo) getVector().elementAt(row);
		}
	}

	public static final String copyrightNotice =
		"Licensed Materials -- Property of Acme\n(c) Copyright Acme Software Group, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme."; 


	
	/**
	 * Constructor for dialog when adding new table.
	 */
	public SubscriptionJdbcDefineAddTableDialog(SubscriptionJdbcDefineDialog aDialog,
												String aSchema,
												String aTable)
	{
		// Add mode uses title string 328 and help id dsysync/dsjdat.
		super(DSYUtilGUI.getJFrame(), DSYStringPool.get(328), true, "dsysync/dsjdat","",null,1L);
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(getClass().getName(), new Object[]{aDialog});

		defineDialog = aDialog;
		// Fresh sub-table; valueChanged and processOKButton fill it from the chosen rows through
		// setTableInfo.
		jdbcSubTable = new SubscriptionJdbcSubTable(null);
		isEdit = false;
		// The add filter is stored here so getSchemaFilter and getTableFilter can return it.
		schemaFilter = aSchema;
		tableFilter = aTable;
		init();
	}

	
	
	/**
	 * Constructor for dialog when editing an existing table.
	 */
	public SubscriptionJdbcDefineAddTableDialog(SubscriptionJdbcDefineDialog aDialog,
											SubscriptionJdbcSubTable aJdbcSubTable)
	{
		// aJdbcSubTable must be non-null, since its source name is read for the title before any
		// other statement.
		super(DSYUtilGUI.getJFrame(), DSYStringPool.get(329,UICache.array(aJdbcSubTable.getSubscriptionRDbSubTable().getSourceName())), true, "dsysync/dsjdch","",null,1L);
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(getClass().getName(), new Object[]{aDialog, aJdbcSubTable});

		defineDialog = aDialog;
		// The dialog edits the object returned by cloneIt, and on OK that object goes to
		// processEditTable.
		jdbcSubTable = aJdbcSubTable.cloneIt();
		isEdit = true;
		init();

	}


	
	/**
	 * Builds, sizes and shows the dialog.
	 */
	public void init()
	{
		// build the dialog on a hot key panel
		HotKeyPanel p = new HotKeyPanel();
		// The panels are built in north, center, south order; the widgets that setValuesFromTable
		// uses below exist only after makeCenterPanel has run.
		p.setLayout(new BorderLayout(5,5));
		p.setBorder(UICache.EmptyBorder_8_5_5_5);
		p.add("North", makeNorthPanel(getPanel()));
		p.add("Center", makeCenterPanel(getPanel()));
		p.add("South", makeSouthPanel(getPanel()));

		getContentPane().setLayout(new BorderLayout());

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension        dimension = toolkit.getScreenSize();
		// Screens 600 pixels tall or less get the content in a 600 by 500 scroll pane so the
		// dialog still fits.
		if( dimension.height<=600 )
		{
			JScrollPane scroller = new JScrollPane(p);
			scroller.setPreferredSize(new Dimension(600,500));
			getContentPane().add("Center", scroller);
		}
		else
			getContentPane().add("Center", p);

		// show status line if in add mode
		if (!isEdit)
			addStatusLine();
		// Lets windowClosing dispose the dialog when the window is closed.
		addWindowListener(this);

		// size window

		int width = 500;
		int height = 250;
		pack();

		if(getSize().width>width)
			width = getSize().width;

		if(getSize().height>height)
			height = getSize().height;

		setSize(width,height);

		// setValuesFromTable loads target names (and, in edit mode, the flags); refreshValues then
		// reloads the flags in both modes and fills any target field still blank; checkPage sets
		// enablement before the dialog is shown.
		setValuesFromTable();
		refreshValues();
		checkPage();
		setVisible(true);
	}

	
	
	private JPanel makeNorthPanel(JPanel p)
	{

		p.setLayout(new BorderLayout());

		// The instruction text depends on mode: string 326 when adding, string 330 (put) or 327
		// (otherwise) with the source name when editing.
		if (!isEdit)
			p.add("North", new MultiLineLabel(DSYStringPool.get(326)));
		else
		{
			if (defineDialog.isPut())
				p.add("North", new MultiLineLabel(DSYStringPool.get(330,UICache.array(getSubscriptionRDbSubTable().getSourceName()))));                                
			else
				p.add("North", new MultiLineLabel(DSYStringPool.get(327,UICache.array(getSubscriptionRDbSubTable().getSourceName()))));                
		}

		return p;

	}

	
	
	private void makeContainerPanel(JPanel p)
	{

		p.setLayout(new BorderLayout(5,5));
		p.setBorder(UICache.EmptyBorder_8_5_5_5);

		// add the container
		container = new BasicContainer();

		// Mouse and key events from the list come to this dialog; keyReleased syncs values and
		// Enter triggers OK.
		container.addMouseListener(this);
		container.addKeyListener(this);

		dataModel = new TableTableModel(defineDialog.getAvailableTables());
		container.setModel(dataModel) ;

		// Several rows may be selected; processOKButton adds each one as a separate table.
		container.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		container.setSelectionRequired(true);

		ListSelectionModel rowSM = container.getSelectionModel();
		
		// Selection changes reach valueChanged, which loads the first selected row.
		rowSM.addListSelectionListener(this);

		container.getTableHeader().setReorderingAllowed(false);

		JScrollPane scroller = new JScrollPane(container);
		scroller.setPreferredSize(new Dimension(300,200));
		p.add("Center",scroller);

		// add the filter button
		filterButton = new JButton(DSYStringPool.get(192));
		filterButton.setMnemonic(DSYStringPool.getMnemonicCode(192));
		filterButton.addActionListener(this);
		JPanel bpanel = getPanel();
		bpanel.setLayout(new BorderLayout());
		bpanel.add("North", filterButton);
		p.add("East", bpanel);

	}
	
	
	
	private JPanel makeCenterPanel(JPanel p)
	{
		JPanel p1a = getPanel();
		makeContainerPanel(p1a);

		JPanel p1 = getPanel();
		p1.setLayout(new BorderLayout(5,5));
		// The table list is only shown when adding; in edit mode the table is already fixed.
		if (!isEdit)
			p1.add("Center",p1a);

		deleteAuthCB = new JCheckBox(DSYStringPool.get(89));
		insertAuthCB = new JCheckBox(DSYStringPool.get(221));
		selectAuthCB = new JCheckBox(DSYStringPool.get(308));
		updateAuthCB = new JCheckBox(DSYStringPool.get(420));

		// defaults for new table adds
		deleteAuthCB.setSelected(DSYUtilities.isY("Y"));
		insertAuthCB.setSelected(DSYUtilities.isY("Y"));
		selectAuthCB.setSelected(DSYUtilities.isY("Y"));
		updateAuthCB.setSelected(DSYUtilities.isY("Y"));

		deleteAuthCB.addActionListener(this);
		insertAuthCB.addActionListener(this);
		selectAuthCB.addActionListener(this);
		updateAuthCB.addActionListener(this);

		deleteAuthCB.setMnemonic(DSYStringPool.getMnemonicCode(89));
		insertAuthCB.setMnemonic(DSYStringPool.getMnemonicCode(221));
		selectAuthCB.setMnemonic(DSYStringPool.getMnemonicCode(308));
		updateAuthCB.setMnemonic(DSYStringPool.getMnemonicCode(420));

		// add encrypt checkbox
		encryptCB = new JCheckBox(DSYStringPool.get(178));
		encryptCB.setMnemonic(DSYStringPool.getMnemonicCode(178));
		encryptCB.setSelected(DSYUtilities.isY("N"));                        
		encryptCB.addActionListener(this);

		// for handling joinfilter
		{
			useJoinfilterCB = new JCheckBox(DSYStringPool.get(281));
			useJoinfilterCB.setMnemonic(DSYStringPool.getMnemonicCode(281))  ;        
			useJoinfilterCB.addActionListener(this);
			// Two join filter choices whose indices 0 and 1 match the stored modes.
			joinfilterCB = new JComboBox(
				new Object[] { 
					DSYStringPool.get(123),
					DSYStringPool.get(176)
				});
			joinfilterCB.addActionListener(this);
			// Starts disabled; checkPage ties its enabled state to useJoinfilterCB.
			joinfilterCB.setEnabled(false);
		}

		// DB2 load options for constraints and indexes
		loadDB2ConstraintsCB = new JCheckBox(DSYStringPool.get(424));        
		loadDB2ConstraintsCB.setMnemonic(DSYStringPool.getMnemonicCode(424));        
		loadDB2ConstraintsCB.setSelected(false);
		loadDB2ConstraintsCB.addActionListener(this);        

		loadDB2IndexesCB    = new JCheckBox(DSYStringPool.get(425));                
		loadDB2IndexesCB.setMnemonic(DSYStringPool.getMnemonicCode(425));
		loadDB2IndexesCB.setSelected(false);
		loadDB2IndexesCB.addActionListener(this);        
		
		// auth panel
		JPanel authPanel = getPanel();
		authPanel.setLayout(new GridLayout(1,4,5,5));
		authPanel.setBorder(new TitledBorder(new EtchedBorder(),DSYStringPool.get(0)));
		authPanel.add(deleteAuthCB);
		authPanel.add(insertAuthCB);
		authPanel.add(selectAuthCB);
		authPanel.add(updateAuthCB);

		JPanel targetPanel = getPanel();
		targetPanel.setLayout(new BorderLayout(5,5));
		targetSchemaTF = new SmartField(4096, 128);
		targetSchemaTF.setRequired(true);
		targetSchemaTF.addKeyListener(this);
		targetTableTF = new SmartField(4096, 128);
		targetTableTF.setRequired(true);
		targetTableTF.addKeyListener(this);

		JLabel targetschemaLabel = new JLabel(DSYStringPool.get(405));
		targetschemaLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(405));
		targetschemaLabel.setLabelFor(targetSchemaTF);

		JLabel targettableLabel = new JLabel(DSYStringPool.get(406));
		targettableLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(406));
		targettableLabel.setLabelFor(targetTableTF);

		JPanel targetlabels = getPanel();
		targetlabels.setLayout(new GridLayout(2,1,5,5));
		targetlabels.add(targetschemaLabel);
		targetlabels.add(targettableLabel);
		JPanel targetfields = getPanel();
		targetfields.setLayout(new GridLayout(2,1,5,5));
		targetfields.add(targetSchemaTF);
		targetfields.add(targetTableTF);

		targetPanel.add("West", targetlabels);
		targetPanel.add("Center", targetfields);

		// checkbox panel for the encrypt and joinfilter settings
		JPanel checkboxfields = getPanel();
		// Outside put mode the encrypt box and the join filter controls are shown; in put mode
		// only the encrypt box is shown.
		if (!defineDialog.isPut())
		{
			checkboxfields.setLayout(new BorderLayout());
			checkboxfields.add(BorderLayout.NORTH,encryptCB);

			JPanel jfp = getPanel() ;
			jfp.setLayout(new BorderLayout(1,1)) ;
			JPanel jfp2 = getPanel() ;
			jfp2.setLayout(new BorderLayout(1,1)) ;
			jfp2.add(BorderLayout.CENTER, useJoinfilterCB) ;

			JPanel jfp3 = getPanel() ;
			jfp3.setLayout(new BorderLayout(1,1)) ;
			jfp3.add(BorderLayout.WEST, new JLabel("     ")) ;
			jfp3.add(BorderLayout.CENTER, joinfilterCB) ;
			jfp.add(BorderLayout.CENTER, jfp2) ;
			jfp.add(BorderLayout.SOUTH, jfp3) ;
			checkboxfields.add(BorderLayout.SOUTH, jfp) ;
		}
		else
		{
			checkboxfields.setLayout(new GridLayout(1,1,5,5));
			checkboxfields.add(encryptCB);
		}

		JPanel targetPanel2 = getPanel();
		targetPanel2.setLayout(new BorderLayout(5,5));

		// targetPanel contains the modifiable properties
		targetPanel2.add("Center",targetPanel);
		targetPanel2.add("South",checkboxfields);

		JPanel p2 = getPanel();
		p2.setLayout(new BorderLayout(8,5));
		p2.add("Center",targetPanel2);

		// auth panel
		JPanel p3 = getPanel();
		p3.setLayout(new BorderLayout(8,5));

		// The authority panel is hidden in put mode, where checkIsPut forces insert-only
		// authority.
		if (!defineDialog.isPut())
			p3.add("Center",authPanel);		

		// DB2 load options only for DB2 sources and in add mode
		{
			// The master page is cast to CommonJdbcDatasourcePage; the DB2 load options appear
			// only for DB2 sources and only when adding.
			if( (((CommonJdbcDatasourcePage)defineDialog.getParentDialog().getMasterPage())).isDB2() && !isEdit )
			{
				JPanel p3b = getPanel();
				p3b.setLayout(new GridLayout(2,1,5,5));
				p3b.add(loadDB2ConstraintsCB);
				p3b.add(loadDB2IndexesCB);
				p3.add("South",p3b);
			}
		}

		// tablespace selection
		Vector sourceTablespaces = defineDialog.getSubscriptionJdbcDialog().getMasterPage().getMaster().connect().getTablespaceNames();
		sourceTablespaces.addElement("");
		sourceTablespaceCB = new JComboBox(sourceTablespaces);
		String origSourceTablespaceName = null;
		// Any exception while reading the original tablespace is ignored, and the empty entry is
		// selected instead.
		try
		{
			origSourceTablespaceName = getSubscriptionRDbSubTable().getSourceTablespace();
		}
		catch (Exception exc)
		{
		}
		if (origSourceTablespaceName == null)
			origSourceTablespaceName = "";
		sourceTablespaceCB.setSelectedItem(origSourceTablespaceName);
		// Enabled only in add mode and only when there is at least one real name besides the empty
		// entry; for example, two names give size 3, which enables it. checkPage may still enable
		// it later.
		if ((sourceTablespaces.size()>1) && (!isEdit))
			sourceTablespaceCB.setEnabled(true);
		else
			sourceTablespaceCB.setEnabled(false);
		// The mirror tablespace box is only filled outside put mode, using the mirror connection's
		// names plus an empty entry.
		if (!defineDialog.isPut())
		{
			Vector mirrorTablespaces = defineDialog.getSubscriptionJdbcDialog().getMirrorPage().getMirror().connect().getTablespaceNames();
			mirrorTablespaces.addElement("");
			mirrorTablespaceCB = new JComboBox(mirrorTablespaces);
			String origMirrorTablespaceName = null;
			try
			{
				origMirrorTablespaceName = getSubscriptionRDbSubTable().getMirrorTablespace();
			}
			catch (Exception exc)
			{
			}
			if (origMirrorTablespaceName == null)
				origMirrorTablespaceName = "";
			mirrorTablespaceCB.setSelectedItem(origMirrorTablespaceName);
			if ((mirrorTablespaces.size()>1) && (!isEdit))
				mirrorTablespaceCB.setEnabled(true);
			else
				mirrorTablespaceCB.setEnabled(false);
		}
		JPanel tablespacePanel = getPanel();
		// In put mode this panel is never added to the dialog, so the one-row layout there is not
		// seen.
		if (!defineDialog.isPut())
		{
			tablespacePanel.setLayout(new GridLayout(2,2,5,5));
		}
		else
		{
			tablespacePanel.setLayout(new GridLayout(1,2,5,5));
		}
		JLabel sourceTablespaceLabel = new JLabel(DSYStringPool.get(441));
		sourceTablespaceLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(441));
		sourceTablespaceLabel.setLabelFor(sourceTablespaceCB);
		JLabel mirrorTablespaceLabel = new JLabel(DSYStringPool.get(249));
		mirrorTablespaceLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(249));
		mirrorTablespaceLabel.setLabelFor(mirrorTablespaceCB);
		tablespacePanel.add(sourceTablespaceLabel);
		tablespacePanel.add(sourceTablespaceCB);
		tablespacePanel.add(mirrorTablespaceLabel);
		tablespacePanel.add(mirrorTablespaceCB);

		// handle the layout of the authority and tablespace panels
		JPanel p4 = getPanel();
		p4.setLayout(new BorderLayout(5,5));
		p4.add("Center",p3);
		// add tablespace panel below
		if (!defineDialog.isPut())
			p4.add("South",tablespacePanel);

		p2.add("South",p4);

		p1.add("South",p2);
		JPanel f1 = getPanel();
		f1.setLayout(new BorderLayout());
		f1.add("North",p1);
		p.setLayout(new BorderLayout(5,5));
		p.add("Center",f1);
		return p;

	}

	
	
	private JPanel makeSouthPanel(JPanel p)
	{

		// buttons at the bottom
		if (isEdit)
		{
			// Edit mode uses labels 268 and 257, and add mode uses 253 and 259.
			okButton = new JButton(DSYStringPool.get(268));
			okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
			cancelButton = new JButton(DSYStringPool.get(257));
		}
		else
		{
			okButton = new JButton(DSYStringPool.get(253));
			okButton.setMnemonic(DSYStringPool.getMnemonicCode(253));
			cancelButton = new JButton(DSYStringPool.get(259));
		}

		helpButton = new JButton(DSYStringPool.get(263));

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Cancel is excluded from being the default button.
		cancelButton.setDefaultCapable(false);

		helpButton.addActionListener(this);
		helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));

		JPanel p1b = getPanel();
		p1b.setLayout(new GridLayout(1,3,7,7));

		p1b.add(okButton);
		p1b.add(cancelButton);
		p1b.add(helpButton);

		p.setLayout(new BorderLayout(7,7));
		p.add("East",p1b);

		return p;

	}

	
	
	/**
	 * Enter runs the OK processing even while the OK button is disabled; processOKButton checks
	 * isAllValid again before adding or editing anything.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			processOKButton();
			super.keyPressed(e);
		}
	}

	
	
	/**
	 * Each key release in the target fields or the list writes all widget values into the
	 * sub-table, so the sub-table stays in step with what was typed.
	 */
	public void keyReleased(KeyEvent e)
	{
		setValuesToTable();
		checkPage();
	}

	
	
	/**
	 * Only encryptCB among the checkboxes has its own branch; every action, including those from
	 * the other boxes and the join filter combo, ends in checkPage.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if( e.getSource().equals(okButton))
		{
			processOKButton();
		}
		else if( e.getSource().equals(cancelButton))
		{
			processCancelButton();
		}
		else if( e.getSource().equals(helpButton))
		{
			processHelpButton();
		}
		else if( e.getSource().equals(filterButton))
		{
			processFilterButton();
		}
		else if( e.getSource().equals(encryptCB))
		{
			processEncryptCB();
		}
		checkPage();
	}

	
	
	/**
	 * Only warns; the encrypt box stays selected when some installed device type lacks encryption
	 * support.
	 */
	private void processEncryptCB()
	{
		// if encryption is on, check that all installed device types support it
		if (encryptCB.isSelected() == true &&
			Device.allInstalledDeviceTypesSupportEncryption() == false)
		{
			// one or more device types do not support encryption
			DSYUtilGUI.displayDSYMessage(Messages.DSYM162W);
		}

		checkPage();
	}

	
	
	/**
	 * Only the first selected row prefills the fields; the other selected rows are loaded one at a
	 * time in processOKButton.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int[] rows = container.getSelectedRows();

		TableTableModel model = (TableTableModel) container.getModel();

		RDbTableInfo rdbTableInfo = model.getTableAt(rows[0]);
		jdbcSubTable.setTableInfo(rdbTableInfo);

		setValuesFromTable();
		checkPage();
	}


	/**
	 * Because && binds tighter than ||, add mode needs at least one selected row while edit mode
	 * needs none; both target fields must be non-empty and valid, and at least one authority box
	 * must be checked.
	 */
	private boolean isAllValid()
	{
		return 	(!isEdit && container.getSelectedRowCount()>0 || isEdit) &&

			(!targetSchemaTF.getText().equals("")) &&
			targetSchemaTF.isValueValid() &&
			(!targetTableTF.getText().equals("")) &&
			targetTableTF.isValueValid()  &&

			(deleteAuthCB.isSelected()   ||
			insertAuthCB.isSelected()   ||
			selectAuthCB.isSelected()   ||
			updateAuthCB.isSelected());
	}

	
	
	/**
	 * In put mode the authority boxes are forced to insert only, which overrides whatever the
	 * table or the user set.
	 */
	private void checkIsPut()
	{
		// First check for the PUT way
		if( defineDialog.isPut())
		{
			deleteAuthCB.setSelected(false);
			insertAuthCB.setSelected(true);
			selectAuthCB.setSelected(false);
			updateAuthCB.setSelected(false);
		}	   
	}

	
	
	private void setValuesFromTable()
	{
		// Put-mode authority is forced before the table values are read.
		checkIsPut();

		if( getSubscriptionRDbSubTable() == null)
			return;

		SubscriptionRDbSubTable table = getSubscriptionRDbSubTable();

		// A null target schema shows as an empty field; the target table is upper-cased without a
		// null check.
		if (table.getTarget_schema() != null)
			targetSchemaTF.setText(table.getTarget_schema().toUpperCase());
		else
			targetSchemaTF.setText("");

		targetTableTF.setText(table.getTarget_table().toUpperCase());

		// Authority and encrypt flags come from the table only in edit mode; add mode keeps the
		// defaults.
		if (isEdit)
		{
			deleteAuthCB.setSelected(DSYUtilities.isY(table.getDeleteauth()));
			insertAuthCB.setSelected(DSYUtilities.isY(table.getInsertauth()));
			selectAuthCB.setSelected(DSYUtilities.isY(table.getSelectauth()));
			updateAuthCB.setSelected(DSYUtilities.isY(table.getUpdateauth()));
			encryptCB.setSelected(DSYUtilities.isY(table.getEncrypt()))     ;
		}

		// Mode 2 clears and disables the join filter; modes 0 and 1 check the box and select that
		// index; any other value changes nothing.
		int mode = table.getJoinfilter();
		switch (mode)
		{
		case 2 : // no join filter
			{
				joinfilterCB.setEnabled(false);
				useJoinfilterCB.setSelected(false);
				break;
			}
		case 0 :
		case 1 :
			{
				joinfilterCB.setEnabled(true);
				useJoinfilterCB.setSelected(true);
				joinfilterCB.setSelectedIndex(table.getJoinfilter()) ;
			}
		}    
	}
	
	
	
	private void setValuesToTable()
	{
		// Forcing put-mode authority first means put-mode tables are always saved as insert only.
		checkIsPut();

		if( getSubscriptionRDbSubTable() == null)
			return;

		SubscriptionRDbSubTable table = getSubscriptionRDbSubTable();

		table.setTarget_schema(targetSchemaTF.getText().toUpperCase());

		// handle multiple tables add
		if ((isEdit) || (container.getSelectedRowCount()<=1))
			table.setTarget_table(targetTableTF.getText().toUpperCase());
		else  // multiple - make it the same as source
			table.setTarget_table(table.getSource_table().toUpperCase());

		table.setDeleteauth(DSYUtilities.toYN(deleteAuthCB.isSelected()));
		table.setInsertauth(DSYUtilities.toYN(insertAuthCB.isSelected()));
		table.setSelectauth(DSYUtilities.toYN(selectAuthCB.isSelected()));
		table.setUpdateauth(DSYUtilities.toYN(updateAuthCB.isSelected()));

		table.setEncrypt(DSYUtilities.toYN(encryptCB.isSelected()))     ;                        

		table.setSourceTablespace((String) sourceTablespaceCB.getSelectedItem());
		table.setMirrorTablespace((String) mirrorTablespaceCB.getSelectedItem());

		// An unchecked join filter box is stored as mode 2; otherwise the combo index 0 or 1 is
		// stored.
		if (useJoinfilterCB.isSelected() == false)
		{ // no join filter
			table.setJoinfilter(2) ;
		}
		else
		{
			table.setJoinfilter(joinfilterCB.getSelectedIndex()) ;
		}
	}
	
	
	
	/**
	 * Reloads authority, encrypt and join filter from the table in both modes, then fills target
	 * fields only where they are empty, without upper-casing.
	 */
	private void refreshValues()
	{
		if( getSubscriptionRDbSubTable() == null)
			return;

		SubscriptionRDbSubTable table = getSubscriptionRDbSubTable();

		deleteAuthCB.setSelected(DSYUtilities.isY(table.getDeleteauth()));
		insertAuthCB.setSelected(DSYUtilities.isY(table.getInsertauth()));
		selectAuthCB.setSelected(DSYUtilities.isY(table.getSelectauth()));
		updateAuthCB.setSelected(DSYUtilities.isY(table.getUpdateauth()));

		encryptCB.setSelected(DSYUtilities.isY(table.getEncrypt()))     ;

		int mode = table.getJoinfilter();
		switch (mode)
		{
		case 2 : // no join filter
			{
				joinfilterCB.setEnabled(false);
				useJoinfilterCB.setSelected(false);
				break;
			}
		case 0 :
		case 1 :
			{
				joinfilterCB.setEnabled(true);
				useJoinfilterCB.setSelected(true);
				joinfilterCB.setSelectedIndex(table.getJoinfilter()) ;
			}            
		}    

		// Put-mode authority is applied again after the reload so that it is not lost.
		checkIsPut();

		if (targetSchemaTF.getText().equals("") && (table.getTarget_schema() != null))
			targetSchemaTF.setText(table.getTarget_schema()); 

		if (targetTableTF.getText().equals(""))
			targetTableTF.setText(table.getTarget_table());
	}
	
	
	
	/**
	 * Recomputes enablement from the current widget state and the mode; it must run after any
	 * change that can affect validity.
	 */
	private void checkPage()
	{
		okButton.setEnabled(isAllValid());

		// Target fields are editable in edit mode, or in add mode once at least one row is
		// selected.
		boolean state = container.getSelectedRowCount()>0;
		if( isEdit)
			state = true;

		targetSchemaTF.setEnabled(state);
		targetTableTF.setEnabled(state);

		// Authority boxes are re-enabled on every call except in put mode, so unlocking works
		// again once select is re-checked.
		deleteAuthCB.setEnabled(!defineDialog.isPut());
		insertAuthCB.setEnabled(!defineDialog.isPut());
		selectAuthCB.setEnabled(!defineDialog.isPut());
		updateAuthCB.setEnabled(!defineDialog.isPut());

		// if select is not chosen, only insert should be able to be set
		if (!defineDialog.isPut())
			if (selectAuthCB.isSelected() == false)
			{
				insertAuthCB.setSelected(true);
				updateAuthCB.setSelected(false);
				deleteAuthCB.setSelected(false);

				insertAuthCB.setEnabled(false);
				deleteAuthCB.setEnabled(false);
				updateAuthCB.setEnabled(false);
			}

		if (loadDB2ConstraintsCB != null)
			loadDB2ConstraintsCB.setEnabled(state);    

		if (loadDB2IndexesCB != null)
			loadDB2IndexesCB.setEnabled(state);    		

		// if we are adding a new jdbc sub, enable the tablespace selections.

		if (defineDialog.getSubscriptionJdbcDialog().isEdit()==false)
		{
			sourceTablespaceCB.setEnabled(true) ;
			mirrorTablespaceCB.setEnabled(true) ;
		}

		useJoinfilterCB.setEnabled(!defineDialog.isPut());
		joinfilterCB.setEnabled(useJoinfilterCB.isSelected());
		// two or more tables chosen - disable target table
		if ((!isEdit) && (container.getSelectedRowCount()>1))
		{
			targetTableTF.setEnabled(false) ;
			targetTableTF.setText("{" + DSYStringPool.get(334) +"}");
		}

	}
	
	
	
	/**
	 * Returns null only when jdbcSubTable is null; the callers that read from it check for null
	 * first.
	 */
	private SubscriptionRDbSubTable getSubscriptionRDbSubTable()
	{
		if( jdbcSubTable != null )
			return jdbcSubTable.getSubscriptionRDbSubTable();
		else
			return null;
	}


	/**
	 * Hides and disposes the dialog; cancel, window close and a successful edit all end here.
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
	 * Returns false as soon as any other JDBC subscription on the mirror holds a table with the
	 * given full target name. The subscription being edited by the parent dialog is skipped so
	 * that its own tables do not count as conflicts.
	 */
	private boolean isTargetTableUniqueForMirror(String mirrorName, String tablename)
	{
		// if the cached subscriptions are empty, refill them
		if (allRDbSubscriptionsForMirror.size()==0)
		{
			// The local cache is flushed before the reload, so the list comes from the database;
			// once it is non-empty it is kept for the life of this dialog.
			DSYDatabase.flushLocalCache();
			allRDbSubscriptionsForMirror = DSYDatabase.getSingleInstance().getSubscriptionRDbAllByMirrorName(mirrorName);
		}

		// look at each subscription on the mirror
		for (int i = 0; i < allRDbSubscriptionsForMirror.size(); i++)
		{
			Subscription sub = (Subscription) allRDbSubscriptionsForMirror.elementAt(i);

			// skip non-jdbc subs
			if (!sub.isTypeJdbc()) continue ;

			// skip the subscription being edited
			if (defineDialog.getParentDialog().isEdit() &&
				defineDialog.getParentDialog().getSubscription().getId().equals(sub.getId())) continue ;
			SubscriptionJdbc subjdbc = sub.getObjectAsJdbc();
			if (subjdbc.getRDbTableInfoByFullTargetTableName(tablename) != null)
				return false;
		}
		return true;
	}

	
	private void processOKButton()
	{
		// added is true when the define dialog accepts a table; allAdded becomes false if any
		// table is not accepted.
		boolean added;
		boolean hasError;

		boolean allAdded = true;

		if (!isEdit)
		{
			// Each selected row in turn is loaded into the shared jdbcSubTable, written from the
			// widgets, checked and offered to defineDialog. Rows that pass are added even if
			// others fail; for example, with three rows where the second conflicts, rows one and
			// three are added and the conflict is reported.
			int[] rows = container.getSelectedRows();
			for (int i=0; i<rows.length; i++)
			{
				hasError = false;
				TableTableModel model = (TableTableModel) container.getModel();
				RDbTableInfo rdbTableInfo = model.getTableAt(rows[i]);
				jdbcSubTable.setTableInfo(rdbTableInfo);

				clearStatusInfo();
				setValuesToTable();

				// target table names are limited to 128 characters
				if ((jdbcSubTable.getTableInfo().getTargetTableName().length() > 128))
				{
					hasError = true;
					DSYUtilGUI.displayDSYMessage(Messages.DSYM183E,UICache.array(jdbcSubTable.getTableInfo().getTargetTableName()));
				}

				if (!defineDialog.isTargetTableUnique(jdbcSubTable))
				{
					hasError = true;
					DSYUtilGUI.displayDSYMessage(Messages.DSYM082E,UICache.array(((CommonIdentificationPage)defineDialog.getParentDialog().getIdPage()).getName()));
				}

				// check target tables for uniqueness on this mirror too
				if (!defineDialog.isPut())
					if (!isTargetTableUniqueForMirror(defineDialog.getSubscriptionJdbcDialog().getMirrorPage().getMirror().getDatabase(),jdbcSubTable.getTableInfo().getFullTargetTableName()))
					{
						hasError = true;
						DSYUtilGUI.displayDSYMessage(Messages.DSYM174E,new String[] {jdbcSubTable.getTableInfo().getFullTargetTableName(),
					 	                                                          defineDialog.getSubscriptionJdbcDialog().getMirrorPage().getMirror().getDatabase()});
					}

				added = false;

				// A row is only offered when it has no errors and the whole page is valid; each
				// successful add is reported on the status line.
				if( !hasError && isAllValid())
					added = defineDialog.processAddTable(jdbcSubTable, loadDB2ConstraintsCB.isSelected(), loadDB2IndexesCB.isSelected());
				if( !added )
					allAdded = false;
				else if( !hasError )
					showStatusInfo(DSYStringPool.get(407,UICache.array(jdbcSubTable.getTableInfo().getFullTargetTableName())));

			}
		}
		// update mode - just 1 table editing
		else
		{
			// clear the status line
			clearStatusInfo();

			// Edit mode stops at the first uniqueness conflict and keeps the dialog open, and it
			// does not check name length.
			setValuesToTable();

			if (!defineDialog.isTargetTableUnique(jdbcSubTable))
			{  
				DSYUtilGUI.displayDSYMessage(Messages.DSYM082E,UICache.array(((CommonIdentificationPage)defineDialog.getParentDialog().getIdPage()).getName()));
				return;
			}
			if (!defineDialog.isPut())
				if (!isTargetTableUniqueForMirror(defineDialog.getSubscriptionJdbcDialog().getMirrorPage().getMirror().getDatabase(),jdbcSubTable.getTableInfo().getFullTargetTableName()))
				{
					DSYUtilGUI.displayDSYMessage(Messages.DSYM174E,new String[] {jdbcSubTable.getTableInfo().getFullTargetTableName(),
					                                                          defineDialog.getSubscriptionJdbcDialog().getMirrorPage().getMirror().getDatabase()});				
					return;
				}

			added = false;

			if (isAllValid())
				added = defineDialog.processEditTable(jdbcSubTable);

			if (!added)
				allAdded = false;
		}

		// Only edit mode closes on success; add mode stays open so more tables can be added.
		if (isEdit && allAdded)
			shutdown();   // only shutdown on no errors
	}


	private void processFilterButton()
	{
		// Opens the filter dialog and passes it this dialog.
		new SubscriptionJdbcDefineAddTableFilterDialog(this);
	}


	public void processFilter(String aSchema, String aTable)
	{
		// Hands the new filter patterns to defineDialog together with this dialog.
		defineDialog.processFilterChanged(this, aSchema, aTable);
	}


	public String getSchemaFilter()
	{
		return schemaFilter;
	}


	public String getTableFilter()
	{
		return tableFilter;
	}

	
	
	private void redrawContainer()
	{
		// Makes the list re-read the model's vector after its contents change, then rechecks the
		// page.
		dataModel.fireTableDataChanged();
		checkPage();
	}



}
