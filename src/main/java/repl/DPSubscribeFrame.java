/*
 * Shows a dialog for defining a new replication subscription set or editing an existing one,
 * either on its own or as a page of a standard subscription property dialog held in the std field.
 * Each constructor takes an update lock on the source database or the subscription, builds the
 * layout, fills the target server list and loads the member tables, in that order. The member
 * tables come either from parallel schema/table arrays or from the rows of an existing
 * subscription. Buttons and table clicks open sub-dialogs or edit the shared subMembersVector,
 * which feeds the table container and the DPSubSetDefinition. OK either writes the members back to
 * the property dialog or opens a run dialog that reports through processResult. Every path that
 * closes the dialog goes through releaseLock, which unlocks the object taken at construction.
 */
package repl;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.CommonPanel;
import com.ibm.db2.tools.common.CommonTrace;
import com.ibm.db2.tools.common.ResultProcessor;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionTimingDialog;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;
import com.ibm.mobileservices.common.Messages;

import common.CommonContainer;
import common.Context;
import common.GenericObjectVector;
import common.LockManager;
import common.LockObjectInterface;
import common.MessageDialog;

import calbefen.DBDirectoryEntry;
import calbefen.DSDataString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import navigator.NavTrace;
import navigator.ToolsSettingsObject;

/**
 * Registers itself as the action, document, mouse and result listener, so every button, both text
 * fields, the table container and the run dialog call back into the methods below.
 */
public class DPSubscribeFrame extends CommonDialog implements ResultProcessor, DocumentListener, MouseListener
{
	/** current subscription property dialog */
	private SubscriptionDProprDialog std = null;

    /**
     * Source server; while defining a new set it is also the object locked in makeLayout and
     * unlocked in releaseLock.
     */
    private ReplDBInterface iDatabase;
    /**
     * Table container that shows subMembersVector; its selection state drives checkButtons and the
     * up/down moves.
     */
    private CommonContainer idcTables;
	/** current members (of type: DPSubMember) for display in the idcTables container */
    private GenericObjectVector subMembersVector = null;
    private DPSubSrcAddDialog iAddDialog;
    private DPSubSrcAddDialog iChgDialog;
    private DPSubAdvancedDialog iAdvancedDialog;
    private DPSubSetDefinition iRSSetDef;
    /**
     * Built by setMemberList or populateDate; every member added to subMembersVector is also added
     * to the definition, which the run dialog and processResult work from.
     */
    private DPSubSet iRSSet;
    private DPSubSQLDialog iSQLDialog;
    private DPSubTimingDialog iTimingDialog;
    private DPSubEdtRun iRunDialog;
    private Vector iDBList;
    /**
     * Null while defining; when set, it is the lock target, and it sends processResult and
     * buttonOK_Action down their edit branches.
     */
    private ReplicationSubscription iRepSub;
    private JLabel iLabelPath;
    private JPanel iPanelButton;
    private JButton iButtonOK;
    private JButton iButtonSQL;
    private JButton iButtonTiming;
    private JButton iButtonCancel;
    private JButton iButtonHelp;
    private JPanel iPanel1;
    private JLabel iLabelSubName;
    private JTextField itfSubName;
    private JLabel iLabelTarServer;
    private JComboBox iChoiceTarServer;
    private JLabel iLabelAppQual;
    private JTextField itfAppQual;
    private JPanel iPanelContainerButton;
    private JButton iButtonAdvanced;
    private JButton iButtonAdd;
    private JButton iButtonChange;
    private JButton iButtonRemove;
    private JLabel iLabelMSJet;
    private JCheckBox iCheckboxMSJet;
    private String labelText;
    /**
     * True for the two creation constructors; it decides which object is locked and whether
     * updateOK checks the name, qualifier and member list.
     */
    private boolean isDefine;
	/**
	 * Both move buttons are always created, but they only get listeners and a place in the layout
	 * in standard mode.
	 */
	private JButton upButton = new JButton(DSYStringPool.get(251));
	private JButton downButton = new JButton(DSYStringPool.get(250));
    /**
     * Lock owner token; lockForUpdate and unlockFromUpdate must receive this same object for the
     * unlock to match the lock.
     */
    private Object updateKey = new Object();
    /**
     * True only while this dialog holds the lock; releaseLock clears it, so repeated shutdowns
     * unlock at most once.
     */
    private boolean locked = false;

	/**
	 * Release storage taken by this dialog.
	 */
	public void finalize() {
		// Drops every reference the dialog holds and then runs the superclass finalizer.
		std = null;
		iDatabase = null;
		idcTables = null;
		subMembersVector = null;
		iAddDialog = null;
		iChgDialog = null;
		iAdvancedDialog = null;
		iRSSetDef = null;
		iRSSet = null;
		iSQLDialog = null;
		iTimingDialog = null;
		iRunDialog = null;
		iDBList  = null;
		iRepSub = null;
		iLabelPath = null;
		iPanelButton = null;
		iButtonOK = null;
		iButtonSQL = null;
		iButtonTiming = null;
		iButtonCancel = null;
		iButtonHelp = null;
		iPanel1 = null;
		iLabelSubName = null;
		itfSubName = null;
		iLabelTarServer = null;
		iChoiceTarServer = null;
		iLabelAppQual = null;
		itfAppQual = null;
		iPanelContainerButton = null;
		iButtonAdvanced = null;
		iButtonAdd = null;
		iButtonChange = null;
		iButtonRemove = null;
		iLabelMSJet = null;
		iCheckboxMSJet = null;
		labelText = null;
		updateKey = null;

		// Any Throwable from the superclass finalizer is discarded, so finalization always
		// completes.
		try {
			super.finalize();
		} catch (Throwable t) {}

	}

	/**
	 * Constructor - create a new (non standard) subscription.
	 */

    public DPSubscribeFrame(JFrame parent, ReplDBInterface db, String[] schema, String[] table) {
		// Passes false as the third argument where the other three constructors pass true.
		super(parent, ReplStringPool.get(32), false, 0L);
		setHelp("redw01", "");

        iDatabase = db;
        labelText = iDatabase.getFullName();

        isDefine = true;
        // makeLayout returns false when the lock could not be taken; the dialog has then already
        // been shut down, and nothing else runs.
        if (makeLayout()) {
            fillDBList();
            setMemberList(schema, table);
            // OK starts disabled; checkButtons then calls updateOK, which enables it only when a
            // name, an apply qualifier and at least one member are present.
            iButtonOK.setEnabled(false);
            checkButtons();
            setVisible(true);
        }
    }
	/**
	 * Constructor - edit an existing (non standard) subscription.
	 */
    public DPSubscribeFrame(JFrame parent, ReplDBInterface db, ReplicationSubscription repSub) {
    	// Delegates to the standard edit constructor with a null property dialog, so an edit
    	// without one runs the same code with isSTD() false.
    	this(null, parent, db, repSub);
    }
	/**
	 * Constructor - create a new standard subscription.
	 */

    public DPSubscribeFrame(SubscriptionDProprDialog stdDialog, JFrame parent, ReplDBInterface db, String[] schema, String[] table) {
		super(parent, ReplStringPool.get(32), true, 0L);
		setHelp("redw01", "");

        iDatabase = db;
        labelText = iDatabase.getFullName();

        isDefine = true;
        // std must be set before makeLayout, because the layout and the member setup both branch
        // on isSTD().
        std = stdDialog;
        if (makeLayout()) {
            fillDBList();
            setMemberList(schema, table);
            iButtonOK.setEnabled(false);
            checkButtons();
            show();
        }
    }

	/**
	 * Constructor - edit an existing subscription.
	 */
    public DPSubscribeFrame(SubscriptionDProprDialog stdDialog, JFrame parent, ReplDBInterface db, ReplicationSubscription repSub) {
		// The title is a fixed pool string followed by the subscription name.
		super(parent, ReplStringPool.get(136) +
                    repSub.getName(), true, 0L);
		setHelp("reiw01", "");
		this.iDatabase = db;
		this.iRepSub = repSub;
		labelText = repSub.getFullName();
        isDefine = false;
		// std is assigned before makeLayout for the same reason as in the standard create
		// constructor.
		std = stdDialog;
		if (makeLayout()) {
			fillDBList();
			populateDate();
			// populateDate skips replica rows and some view rows, so a standard edit can end with
			// no members; the property dialog is then flagged invalid and unsuccessful, but the
			// dialog is still shown.
			if (isSTD() && (subMembersVector.size() == 0)) {
				DSYUtilGUI.displayDSYMessage(Messages.DSYM047E);
				getSTD().setIsDPSubscriptionValid(false);
				getSTD().setIsDPSubscriptionSuccessful(false);
			}
			checkButtons();
			show();
		}
    }

    /**
     * Does this page represent a standard subscription?
     */
	public boolean isSTD() {
		// Standard mode is defined only by a non-null property dialog.
		return getSTD() != null;
	}
	/**
	 * Get current subscription property dialog.
	 */
	public SubscriptionDProprDialog getSTD() {
		return std;
	}
	/**
	 * Build Vector of SubscriptionRDbSubTable elements that represent
	 * the rows in the idcTables container.
	 */
	public Vector getRSubTables() {
		// Sets the target type on every member before collecting its sub-table, so the list handed
		// to the property dialog has a uniform type and follows the current row order, including
		// any up/down moves.
		Vector v = new Vector();
		for (int i = 0; i < subMembersVector.size(); i++) {
			DPSubMember newItem = (DPSubMember)subMembersVector.elementAt(i);
			newItem.getMemberDef().setTargetTypeID(8);
			v.addElement(newItem.getSubscriptionRDbSubTable());
		}
		return v;
	}
	/**
	 * Cleanup after DPROPR run.
	 */
	public void dproprCleanup() {
		// Each step has its own try block, so a failure in one step does not skip the ones after
		// it; the lock is released first.
		try {releaseLock();} catch (Exception e) {};
		try {DPConnection.removeDummyConnsFromList();} catch (Exception e) {}
		try {DPConnection.cleanUpConnsList();} catch (Exception e) {}
	}
 
	/**
	 * lockForUpdate returns a Context only when it fails; a null result means the lock is held.
	 */
	private boolean makeLayout() {
	    Context lockContext;
	    if (isDefine) {
	    	lockContext = LockManager.lockForUpdate((LockObjectInterface)iDatabase, updateKey);
	    } else {
	    	lockContext = LockManager.lockForUpdate(iRepSub, updateKey);
	    }
	    if (lockContext != null) {
            // The lock was not taken, so locked stays false and the releaseLock inside shutdown
            // does not unlock an object this dialog never locked.
            locked = false;
	        if (lockContext.hasAnyMessage()) {
	            String[] messages = new String[1];
	            // Only the first error message from the lock context is shown.
	            messages[0] = (String)lockContext.getErrorMsg().elementAt(0);
	            new MessageDialog(getParentFrame(), messages, 0, null, true);
	        }
	        shutdown();
	        return false;
	    } else {
            locked = true;
	    }
	    JPanel mainPanel = getPanel();
	    makeMainPanel(mainPanel);

	    setClient(mainPanel);
		addStatusLine();
		pack();

        // Listeners are attached only after the widgets exist; the dialog handles its own window
        // closing.
        this.addWindowListener(this);
        idcTables.addMouseListenerToContainer(this);

        iButtonOK.addActionListener(this);
        iButtonCancel.addActionListener(this);
        iButtonHelp.addActionListener(this);
        iButtonAdvanced.addActionListener(this);
        iButtonAdd.addActionListener(this);
        iButtonChange.addActionListener(this);
        iButtonRemove.addActionListener(this);
        iButtonSQL.addActionListener(this);
        iButtonTiming.addActionListener(this);

        // Every insert or removal in the name or apply qualifier field re-evaluates the OK button
        // through updateOK.
        itfSubName.getDocument().addDocumentListener(this);
        itfAppQual.getDocument().addDocumentListener(this);

        return true;

	}
	/**
	 * Places the path label in grid row 0, the field panel in row 1, the table container and its
	 * side buttons in row 3, and the button row in row 4.
	 */
	private void makeMainPanel(JPanel p) {

		GridBagLayout gridBagLayout = new GridBagLayout();
		p.setLayout(gridBagLayout);
		// addNotify creates the native peer, so the getInsets calls below return the window's real
		// insets.
		this.addNotify();

		iLabelPath = new JLabel(labelText);
        iLabelPath.reshape(getInsets().left + 0, getInsets().top + 3, 127, 21);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 10, 0, 0);
		gridBagLayout.setConstraints(iLabelPath, gbc);
        p.add(iLabelPath);
        // iLabelPath

        iPanelButton = getPanel();
        iPanelButton.setLayout(new FlowLayout(FlowLayout.RIGHT,  5, 5));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        gridBagLayout.setConstraints(iPanelButton, gbc);
        p.add(iPanelButton);
        // iPanelButton

        iButtonOK = new JButton(ReplStringPool.get(112));
        iButtonOK.reshape(5, 5, 31, 21);
        iPanelButton.add(iButtonOK);

        iButtonSQL = new JButton(ReplStringPool.get(120));
        iButtonSQL.reshape(41, 5, 38, 21);
        iPanelButton.add(iButtonSQL);
		// The SQL dialog is not offered for a standard subscription.
		if (isSTD()) {
			iButtonSQL.setEnabled(false);
		}

        iButtonTiming = new JButton(ReplStringPool.get(125));
        iButtonTiming.reshape(84, 5, 51, 21);
        iPanelButton.add(iButtonTiming);

        iButtonCancel = new JButton(ReplStringPool.get(9));
        iButtonCancel.reshape(140, 5, 53, 21);
        iPanelButton.add(iButtonCancel);

        iButtonHelp = new JButton(ReplStringPool.get(39));
        iButtonHelp.reshape(198, 5, 40, 21);
        iPanelButton.add(iButtonHelp);

        iPanel1 = getPanel();
        // Standard mode needs only name and apply qualifier (2 rows); otherwise the target server
        // row and the checkbox row are added (4 rows).
        if (isSTD())
			iPanel1.setLayout(new GridLayout(2, 2, 20, 5));
		else
			iPanel1.setLayout(new GridLayout(4, 2, 20, 5));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 10, 0, 0);
        gridBagLayout.setConstraints(iPanel1, gbc);
        p.add(iPanel1);
        // iPanel1

        iLabelSubName = new JLabel(ReplStringPool.get(82));
        iLabelSubName.reshape(0, 0, 108, 20);
        iPanel1.add(iLabelSubName);

        itfSubName = new JTextField();
        itfSubName.reshape(128, 0, 108, 20);
        iPanel1.add(itfSubName);

       	iLabelTarServer = new JLabel(ReplStringPool.get(85));
		iLabelTarServer.reshape(0, 25, 108, 20);
		// The target label and combo are created in both modes but shown only outside standard
		// mode; fillDBList still fills and selects the hidden combo.
		if (!isSTD()) {
			iPanel1.add(iLabelTarServer);
		}

        iChoiceTarServer = new javax.swing.JComboBox();
        iChoiceTarServer.reshape(128, 25, 108, 21);
		if (!isSTD()) {
	        iPanel1.add(iChoiceTarServer);
		}

		// In standard mode the name comes from the property dialog and cannot be edited.
		if (isSTD()) {
			// use orig name - user cannot change it
		    itfSubName.setText(std.getName());
			itfSubName.setEnabled(false);
		}

		// Assumes getPanel returns a CommonPanel; the cast fails otherwise.
		CommonPanel iPanelMSJet = (CommonPanel)getPanel();
		iPanelMSJet.setLayout(new BorderLayout());
        iPanelMSJet.setBorder(new EmptyBorder(0, 20, 0, 0));

		iCheckboxMSJet = new JCheckBox(ReplStringPool.get(146));
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(iPanelMSJet, gbc);
		iPanelMSJet.add("Center", iCheckboxMSJet);

		if (!isSTD()) {
	        iPanel1.add(iPanelMSJet);
		}

		iLabelMSJet = new JLabel(" ");
        iLabelMSJet.reshape(128, 50, 108, 20);
		if (!isSTD()) {
	        iPanel1.add(iLabelMSJet);
		}

        iCheckboxMSJet.setEnabled(false);

        iLabelAppQual = new JLabel(ReplStringPool.get(4));
        iLabelAppQual.reshape(0, 75, 108, 20);
        iPanel1.add(iLabelAppQual);

        itfAppQual = new JTextField();
        itfAppQual.reshape(128, 75, 108, 20);
        iPanel1.add(itfAppQual);
		if (isSTD()) {
		    // The apply qualifier is prefilled from the property dialog's table mirror but stays
		    // editable.
		    itfAppQual.setText(std.getTableMirror());
			// User can change it
		}

		// Holds DPSubMember objects only; the class name string types the vector.
		subMembersVector = new GenericObjectVector("repl.DPSubMember");

		// Standard mode binds the container to the column set from DPSubMember.getMDACColumns;
		// otherwise the container's default constructor form is used.
		if (isSTD()) {
	   	    idcTables = new CommonContainer(getParentFrame(), false, false, "");
   	   	    idcTables.updateContainer(subMembersVector, DPSubMember.getMDACColumns(), "subFrameProfilekey");
		}
		else {
        	idcTables = new CommonContainer(getParentFrame(), subMembersVector, false, false, "subFrameProfilekey", "");
		}

      	idcTables.setSingleSelection(true);
		idcTables.createContainer();
		idcTables.setMinimumSize(new Dimension(150,75));
		idcTables.setPreferredSize(new Dimension(150,150));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 100.0;
        gbc.weighty = 100.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);
        gridBagLayout.setConstraints(idcTables, gbc);
        p.add(idcTables);

        iPanelContainerButton = getPanel();
        // Six rows leave space for the up and down buttons added at the end of this method.
        if (isSTD())
	        iPanelContainerButton.setLayout(new GridLayout(6, 1, 5, 4));
		else
	        iPanelContainerButton.setLayout(new GridLayout(4, 1, 5, 4));

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 100.0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 5, 5);
        gridBagLayout.setConstraints(iPanelContainerButton, gbc);
        p.add(iPanelContainerButton);

        iButtonAdvanced = new JButton(ReplStringPool.get(100));
        iButtonAdvanced.reshape(0, 0, 54, 24);
        iPanelContainerButton.add(iButtonAdvanced);

        iButtonAdd = new JButton(ReplStringPool.get(97));
        iButtonAdd.reshape(0, 28, 54, 24);
        iPanelContainerButton.add(iButtonAdd);

        iButtonChange = new JButton(ReplStringPool.get(11));
        iButtonChange.reshape(0, 56, 54, 24);
        iPanelContainerButton.add(iButtonChange);

        iButtonRemove = new JButton(ReplStringPool.get(106));
        iButtonRemove.reshape(0, 84, 54, 24);
        iPanelContainerButton.add(iButtonRemove);
		// Only here do the move buttons get listeners, so outside standard mode they can never
		// raise an action.
		if (isSTD()) {
			upButton.setMnemonic(DSYStringPool.getMnemonicCode(251));
			upButton.addActionListener(this);
			
			downButton.setMnemonic(DSYStringPool.getMnemonicCode(250));
			downButton.addActionListener(this);
			
			iPanelContainerButton.add(upButton);
			iPanelContainerButton.add(downButton);
		}
	}

	/**
	 * Result callback from the run dialog: both arguments must be Boolean, and the first chooses
	 * the run-or-save branch. On success a new set is created and its control server registered,
	 * or an edit is confirmed, and then the dialog shuts down. In standard mode the property
	 * dialog is told of the result before and after, whether it succeeded or not.
	 */
	public void processResult(Object runOrSave, Object arg) {
		boolean success = ((Boolean)arg).booleanValue();

		if (isSTD()) {
			// Marks the subscription valid and records the outcome before any branch runs, so the
			// property dialog sees the state even when the run failed.
			getSTD().setIsDPSubscriptionValid(true);
			getSTD().setIsDPSubscriptionSuccessful(success);
		}

		if (success) {

			if (iRepSub == null) {
				if (((Boolean)runOrSave).booleanValue()) {
	            	iRSSetDef.createRepSub();

		    		if (!isSTD()) {
						new MessageDialog(getParentFrame(), "DBA6003", null, 0, null, this, true);
					}
					// The settings store is initialized before the apply qualifier and control
					// server of the new set are added.
					DPSetting.initialize();
					DPSetting.addControlServer(iRSSetDef.getApplyQual(),iRSSetDef.getControlServer());
				}
			}
			else {
				if (((Boolean)runOrSave).booleanValue()) {
		    		if (!isSTD()) {
						new MessageDialog(getParentFrame(), "DBA6004", null, 0, null, this, true);
					}				}
			}
            // Closes the dialog only on success; after a failure it stays open for another
            // attempt.
            shutdown();
		}

		if (isSTD()) {
			getSTD().processDPROPRSubscriptionComplete();
		}
	}

	/**
	 * Fill the target server list with the known databases.
	 */
    public void fillDBList() {
		// The known databases are loaded into DPDatabase from the source server first; the version
		// check then decides, for each element, whether it is read as a ReplDBInterface or a
		// DBDirectoryEntry.
		DPDatabase.setDBList(iDatabase);
		Enumeration enumeration = DPDatabase.getDBList().elements();
		while (enumeration.hasMoreElements()) {
	        if (DSYIdfltProperties.getSingleInstance().isInstalledDB2VersionOrLess("070104")) {
				ReplDBInterface db = (ReplDBInterface)enumeration.nextElement();
				iChoiceTarServer.addItem(db.getAlias());
	        } else {
				DBDirectoryEntry db = (DBDirectoryEntry)enumeration.nextElement();
				iChoiceTarServer.addItem(db.getAlias());
			}
        }
		// In standard mode the table mirror is selected in the hidden combo; if it is not among
		// the aliases the selection does not change, and only a trace error records the mismatch.
		if (isSTD()) {
       	    String tableTarget = getSTD().getTableMirror();
       	    iChoiceTarServer.setSelectedItem(tableTarget);
       	    if (!((String)iChoiceTarServer.getSelectedItem()).equals(tableTarget)) {
		        if (DSYUtilities.tracingError())
			        DSYUtilities.traceError(this.getClass().getName(), "fillDBList",
						"target database '" + tableTarget + "' does not exist" + " in hidden database combobox!");
       	    }
		}

    }

	public ReplDBInterface getSourceServer() {
		return iDatabase;
	}

	public boolean isDefine() {
		return isDefine;
	}

	/**
	 * Does nothing outside standard mode. Otherwise it initializes the member with the property
	 * dialog's credentials and reuses the subscription's existing sub-table with the same target
	 * schema and name, or creates a new one from source and target names. It then loads the
	 * columns and forces the primary keys.
	 */
	private void initDPSubMember_SubscriptionRDbSubTable(DPSubMember newItem) {
		if (isSTD()) {
			newItem.initSubscriptionRDbSubTable(isDefine(), 
					false, 
			        ((CommonAuthenticationPage)getSTD().getAuthPage()).getUserid(),
					((CommonAuthenticationPage)getSTD().getAuthPage()).getPassword());
			newItem.getMemberDef().setTargetTypeID(8);

			SubscriptionRDbSubTable rst = SubscriptionRDbSubTable.lookupSubTableByTarget(
				getSTD().getSubscription().getObjectAsDPropr().getSubscriptionRDbSubTables(),
                newItem.getTargetSchema(), 
				newItem.getTargetName());
	        // No sub-table with that target exists in the subscription yet, so a new one is built
	        // from the member's four names.
	        if (rst == null) {
				rst = new SubscriptionRDbSubTable(
	                newItem.getSourceSchema(), 
					newItem.getSourceName(), 
	                newItem.getTargetSchema(), 
					newItem.getTargetName());
	        }
			newItem.setSubscriptionRDbSubTable(rst);

    		newItem.MDAC_InitSubColumns(
				false,
		        ((CommonAuthenticationPage)getSTD().getAuthPage()).getUserid(),
				((CommonAuthenticationPage)getSTD().getAuthPage()).getPassword()
		    );
			newItem.MDAC_ForcePrimaryKeys();
		}
	}
	
	/**
	 * Check that all members has a primary key.
	 */
	private boolean MDAC_CheckHasPrimaryKey() {
		// A null or empty member list passes. For each member the primary keys are forced first,
		// and then at least one target column must be both subscribed and a primary key; the first
		// member without one gets a message naming source and target, and false is returned.
		if (subMembersVector == null)
			return true;
			
		for (int i = 0; i < subMembersVector.size(); i++) {
			DPSubMember subMember = (DPSubMember)subMembersVector.elementAt(i);

			// Ensure at least one primary key is marked as replicated
			subMember.MDAC_ForcePrimaryKeys();

			DPSubMemberDef memberDef = subMember.getMemberDef();
			boolean hasPrimaryKey = false;
			for (int j = 0; j < memberDef.getTargetColumnList().size(); j++) {
				DPSubColumn curColumn = (DPSubColumn)memberDef.getTargetColumnList().elementAt(j);
				if (curColumn.getSubscribe() && curColumn.getPrimaryKey()) {
					hasPrimaryKey = true;
					break;
				}
			}
			if (hasPrimaryKey == false) {
				DSYUtilGUI.displayDSYMessage(Messages.DSYM074E,
					new String[] {
						subMember.getSourceSchema() + "." + subMember.getSourceName(),
						subMember.getTargetSchema() + "." + subMember.getTargetName()
					});
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check the validity of all members in the subscription.
	 */
	private boolean MDAC_allIsValid() {

		// Outside standard mode, or with no vector, everything is valid; otherwise the first
		// invalid member stops the scan.
		if (isSTD() == false)
			return true;

		if (subMembersVector == null)
			return true;
			
		for (int i = 0; i < subMembersVector.size(); i++) {
			DPSubMember subMember = (DPSubMember)subMembersVector.elementAt(i);
			if (!MDAC_isMemberValid(subMember)) {
				return false;
			}
		}
			
		return true;
            
	}

	/**
	 * Clears the status line and first rejects any column that needs a data filter but has a null
	 * or empty one; whether a filter is needed depends on the sub-table's insert support. It then
	 * checks for a subscribed column, a target key, a replicated column and unique target names,
	 * posting a status message for each one missing. It returns their conjunction together with
	 * hasAtLeastOneSubscribedNonPrimaryKey, which posts no message of its own.
	 */
	private boolean MDAC_isMemberValid(DPSubMember subMember) {
		if (isSTD() == false)
			return true;
		DPSubMemberDef memberDef = subMember.getMemberDef();
		Vector subColumnsVector = memberDef.getTargetColumnList();

		clearStatusInfo();

		// MDAC specific validation
		for (int i = 0; i < subColumnsVector.size(); i++) {
			DPSubColumn dpcol = (DPSubColumn)subColumnsVector.elementAt(i);
			RDbColumnInfo col = dpcol.getRDbColumnInfo();
			boolean requiresFilter = col.requiresDatafilter(subMember.getSubscriptionRDbSubTable().supportsInsert());
			if (requiresFilter) {
				if (col.getDatafilter() == null || col.getDatafilter().equals("")) {
					showStatusInfo(DSYStringPool.get(272,
						new String[] {subMember.getTargetSchema() + "." + subMember.getTargetName(),
						              col.getTargetName()}));
					return false;
				}
			}
		}
		
		// we must have at least one subscribed column
		// we must have at least one replicated column
		// we must have at least one key
		// unique targetname
		boolean hasSubscribe = false;
		boolean hasKey = false;
		boolean hasReplicate = false;
		for (int i = 0; i < subColumnsVector.size(); i++) {
			DPSubColumn dpcol = (DPSubColumn)subColumnsVector.elementAt(i);
			RDbColumnInfo col = dpcol.getRDbColumnInfo();
			if (col.isSubscribed())
				hasSubscribe = true;
			if (col.isTargetKey())
				hasKey = true;
			if (col.isReplicated())
				hasReplicate = true;
			// Stops scanning once all three flags are found, because none of them can be unset
			// again.
			if (hasSubscribe && hasKey && hasReplicate)
				break;
		}
		
		boolean hasUniqueTargetColumns = hasUniqueTargetColumns(memberDef.getTargetColumnList());

		if (hasUniqueTargetColumns == false) {
			showStatusInfo(DSYStringPool.get(170,
				new String[] {subMember.getTargetSchema() + "." + subMember.getTargetName()}));
			
		}
		if (hasSubscribe == false) {
			showStatusInfo(DSYStringPool.get(275,
				new String[] {subMember.getTargetSchema() + "." + subMember.getTargetName()}));
		}
		if (hasKey == false) {
			showStatusInfo(DSYStringPool.get(273,
				new String[] {subMember.getTargetSchema() + "." + subMember.getTargetName()}));
		}
		if (hasReplicate == false) {
			showStatusInfo(DSYStringPool.get(274,
				new String[] {subMember.getTargetSchema() + "." + subMember.getTargetName()}));
		}
		// The checks in the return expression run in order and stop at the first false.
		return 
			hasSubscribe && 
			hasKey && hasUniqueTargetColumns && hasReplicate
			&& hasAtLeastOneSubscribedNonPrimaryKey(subColumnsVector);
	}
    
    /**
     * check for unique column names
     **/
    public static boolean hasUniqueTargetColumns(Vector subColumnsVector) {
		// Collects every column's target name, including duplicates, and lets
		// DSYUtilities.uniqueStrings decide whether any name repeats.
		Vector v = new Vector();
		for (int i = 0; i < subColumnsVector.size(); i++) {
			DPSubColumn dpcol = (DPSubColumn)subColumnsVector.elementAt(i);
			RDbColumnInfo col = dpcol.getRDbColumnInfo();
			v.addElement(col.getTargetName());
		}
		return DSYUtilities.uniqueStrings(v);
	}

	/**
	 * Returns true at the first column that is subscribed and not a primary key. Otherwise it
	 * returns true only if every column is a primary key, so an empty vector passes. Example: PK
	 * column A and unsubscribed non-key B give pkcount 1 against size 2, so the result is false.
	 */
	public static boolean hasAtLeastOneSubscribedNonPrimaryKey(Vector v) {
		int pkcount = 0;
		for (int i = 0; i < v.size(); i++) {
			DPSubColumn dpcol = (DPSubColumn)v.elementAt(i);
			RDbColumnInfo col = dpcol.getRDbColumnInfo();
			if (col.isPrimaryKey() == false && col.isSubscribed())
				return true;
			// Count the primary keys
			if (col.isPrimaryKey()) {
				pkcount++;
			}
		}
		// If all primary keys -> true
		return pkcount == v.size();
	}

	/**
	 * Setup the member list of the REPLDefinitionTable
	 */
	/* uses getParentFrame() */
    public void setMemberList(String[] schema, String[] table) {
        // Starts a fresh set and definition for the source database. schema and table are parallel
        // arrays, and table must be at least as long as schema. A null schema leaves the list
        // empty with no selection.
        iRSSet = new DPSubSet(getParentFrame(), iDatabase);
        iRSSet.init();
        iRSSetDef = new DPSubSetDefinition(iRSSet);
		iRSSetDef.init();

		if (schema != null) {
	        for (int i = 0; i < schema.length; i++) {
	            DPSubMember newItem = new DPSubMember(iRSSetDef);
	            newItem.setDatabase(iDatabase);
	            newItem.setSourceSchema(schema[i]);
	            newItem.setSourceName(table[i]);
	            newItem.setTargetSchema(schema[i]);
	            newItem.setTargetName(table[i]);
	            // Whether the target table is created follows tool setting 6 being the string "1".
	            newItem.setCreateTable(ToolsSettingsObject.getToolSetting(6).equals("1"));
		 		
				// Also sets the SubscriptionRDbSubTable to the member.
				initDPSubMember_SubscriptionRDbSubTable(newItem);

	            subMembersVector.addElement(newItem);
    	        iRSSetDef.addMember(newItem);	            
			}
			// In standard mode the members are re-sorted into the subscription's stored sub-table
			// order before the first row is selected.
			if (isSTD()) {
				reorderTables();
			}
			idcTables.setSelectionInterval(0,0);
		}
	}

    /**
     * Loads an existing set from the subscription, shows its name, target server and apply
     * qualifier read-only, and rebuilds members from its change-member rows.
     */
    public void populateDate() {
        iRSSet = new DPSubSet(getParentFrame(), iRepSub);
        iRSSet.init();
        iRSSetDef = new DPSubSetDefinition(iRSSet);
		iRSSetDef.init();

        itfSubName.setText(iRepSub.getSetName());
		itfSubName.setEnabled(false);
		iChoiceTarServer.setSelectedItem(iRepSub.getTargetServer().trim());
		iChoiceTarServer.setEnabled(false);
		itfAppQual.setText(iRepSub.getApplyQual());
		itfAppQual.setEnabled(false);

		// subMembersVector is a GenericObjectVector of DPSubMember objects.
        Enumeration enumeration = (iRSSet.getChangeMembers().getRows()).elements();
        while (enumeration.hasMoreElements()) {
            DPSubMembrRow membrRow = (DPSubMembrRow)enumeration.nextElement();
			// Only non-replica rows whose source view qualifier is below 2 become members.
			if ((membrRow.isReplica() == false) && (membrRow.getSourceViewQual() < 2)) {
	            DPSubMember newItem = new DPSubMember(iRSSetDef);
	            newItem.setDatabase(iDatabase);

	            newItem.setSourceSchema(membrRow.getSourceOwner());
	            newItem.setSourceName(membrRow.getSourceTable());
	            newItem.setTargetSchema(membrRow.getTargetOwner());
	            newItem.setTargetName(membrRow.getTargetTable());

            	// Existing members are subscribed, never create their table, and are marked as old
            	// so the definition can tell them from added ones.
            	newItem.setSubscribe(true);
	            newItem.setCreateTable(false);
				newItem.setOldMember(true);

				// Also sets the SubscriptionRDbSubTable to the member.
				initDPSubMember_SubscriptionRDbSubTable(newItem);						
				
				subMembersVector.addElement(newItem);
	    	    iRSSetDef.addMember(newItem);
			}
		}

		if (isSTD()) {
			reorderTables();
		}

		idcTables.setSelectionInterval(0,0);
		iButtonChange.setEnabled(false);

        checkButtons();
    }

    public DPSubSetDefinition getSubSetDef() { return iRSSetDef; }

    /**
     * Places the dialog at a fixed 50,50 screen position whenever it is shown or hidden.
     */
    public synchronized void setVisible(boolean b) { 
        
        int w = 50;
        int h = 50;

        setLocation(w,h);
        
        super.setVisible(b);
    }
	/**
	 * Attribute changes do not alter the text, so the OK state does not need to be checked.
	 */
	public void changedUpdate(DocumentEvent e) {

    }
    public void insertUpdate(DocumentEvent e) {

        updateOK();
    }
    public void removeUpdate(DocumentEvent e) {

        updateOK();
    }

    /**
     * Dispatches on the event source and then passes every event to the superclass handler; the
     * move buttons are compared with equals, while the rest use identity.
     */
    public void actionPerformed(ActionEvent e) {

        NavTrace navTrace = new NavTrace(this,"actionPerformed");

        if (e.getSource() == iButtonOK) {
	            buttonOK_Action(e);
        } else if (e.getSource() == iButtonCancel) {
            buttonCancel_Action(e);
        } else if (e.getSource() == iButtonHelp) {
            showHelp();
        } else if (e.getSource() == iButtonAdvanced) {
            buttonAdvanced_Action(e);
        } else if (e.getSource() == iButtonAdd) {
            buttonAdd_Action(e);
        } else if (e.getSource() == iButtonChange) {
            buttonChange_Action(e);
        } else if (e.getSource() == iButtonSQL) {
            buttonSQL_Action(e);
        } else if (e.getSource() == iButtonTiming) {
            buttonTiming_Action(e);
        } else if (e.getSource() == iButtonRemove) {
            buttonRemove_Action(e);
		} else if (e.getSource().equals(upButton)) {
			processUpButton(getSelectedItems());
		} else if (e.getSource().equals(downButton)) {
			processDownButton(getSelectedItems());
		}

        super.actionPerformed(e);

        navTrace.x();
    }

	/**
	 * Maps the click to a row and a model column; the row index is used directly in
	 * subMembersVector, so the container rows must stay in vector order. Outside standard mode
	 * only model column 2 reacts, toggling create-table. In standard mode columns 2 to 6 flip the
	 * insert, update, delete, select and encrypt flags through isY/toYN, and columns 0, 1 and 7
	 * are read-only.
	 */
	public void mouseClicked(MouseEvent me) {
		
		// where was the mouse clicked?
		int colClicked = idcTables.getColumnIndexAtX(me.getX());
		int rowClicked = idcTables.getRowAtPoint(me.getPoint());
		
		// -1 means the click fell outside any row or column, and it is ignored.
		if (rowClicked != -1 && colClicked != -1) {
			int colInModel = idcTables.convertColumnIndexToModel( colClicked );
			DPSubMember subMember = (DPSubMember)subMembersVector.elementAt(rowClicked);
		boolean refreshContainer = true;
			if (isSTD() == false) {
				// Create Table in Target
				if (colInModel == 2) {
					subMember.setCreateTable(!subMember.getCreateTable());
				}
				else
					refreshContainer = false;
			}
			else {
				// toggle the authorization flag of the clicked column
				switch (colInModel) {
					case 0: 
					case 1:
					case 7:
						// Cannot change Source/Target schema/table names
						refreshContainer = false;
						break;
					case 2:
						subMember.getSubscriptionRDbSubTable().setInsertauth(DSYUtilities.toYN(!DSYUtilities.isY(subMember.getSubscriptionRDbSubTable().getInsertauth())));
						break;
					case 3: 
						subMember.getSubscriptionRDbSubTable().setUpdateauth(DSYUtilities.toYN(!DSYUtilities.isY(subMember.getSubscriptionRDbSubTable().getUpdateauth())));
						break;
					case 4: 
						subMember.getSubscriptionRDbSubTable().setDeleteauth(DSYUtilities.toYN(!DSYUtilities.isY(subMember.getSubscriptionRDbSubTable().getDeleteauth())));
						break;
					case 5: 
						subMember.getSubscriptionRDbSubTable().setSelectauth(DSYUtilities.toYN(!DSYUtilities.isY(subMember.getSubscriptionRDbSubTable().getSelectauth())));
						break;
					case 6: 
						subMember.getSubscriptionRDbSubTable().setEncrypt(DSYUtilities.toYN(!DSYUtilities.isY(subMember.getSubscriptionRDbSubTable().getEncrypt())));
						break;
				}				
			}
			
			// Without select support only insert is allowed
			if (subMember.getSubscriptionRDbSubTable().supportsSelect() == false) {
				subMember.getSubscriptionRDbSubTable().setInsertauth(DSYUtilities.toYN(true));
				subMember.getSubscriptionRDbSubTable().setUpdateauth(DSYUtilities.toYN(false));
				subMember.getSubscriptionRDbSubTable().setDeleteauth(DSYUtilities.toYN(false));
			}
			
			// Update the idcTables container, since size may change
			checkButtons();
			// Read-only columns skip the refresh; any other column redraws the container after the
			// change.
			if (refreshContainer) {
				idcTables.refreshContainer();
			}
		}
	}

    /**
     * Cleans up connections and container observers, runs the superclass handling, and then
     * releases the lock before hiding and disposing, so the lock is never left held by a disposed
     * dialog.
     */
    public void windowClosing(WindowEvent e) {
        NavTrace navTrace = new NavTrace(this,"windowClosing");
        DPConnection.cleanUpConnsList();
        if (idcTables != null)
        	idcTables.removeObserversFromContainer();
        super.windowClosing(e);
      	releaseLock();
        setVisible(false);
        dispose();
        navTrace.x();
    }
    
    /**
     * With a selection, Advanced and Change are enabled, and Remove only while more than one
     * member exists, so the last member cannot be removed. In standard mode the move buttons
     * follow the same rule. Without a selection those three are disabled and the move buttons keep
     * their state; OK is re-evaluated in both cases.
     */
    void checkButtons() {
		if ((idcTables.getSelectedObjects() != null) && (idcTables.getSelectedObjects().length != 0)) {
			iButtonAdvanced.setEnabled(true);
			iButtonChange.setEnabled(true);
			iButtonRemove.setEnabled((subMembersVector != null) && (subMembersVector.size() > 1));

			if (isSTD()) {
				upButton.setEnabled((getSubMembers().size() > 1) && (getSelectedItems().size() > 0));
				downButton.setEnabled(upButton.isEnabled());
			}
		}
		else {
		    iButtonAdvanced.setEnabled(false);
			iButtonChange.setEnabled(false);
			iButtonRemove.setEnabled(false);
		}
		updateOK();
    }

    /**
     * In standard mode the property dialog re-checks all its pages before this dialog shuts down.
     */
    void buttonCancel_Action(ActionEvent event) {
		DPConnection.cleanUpConnsList();

		if (isSTD()) {
			getSTD().checkAllPages();
        }
        shutdown();
   }

    /**
     * Standard mode first requires a replicated primary key in every member. A new set copies its
     * name, apply qualifier and target server into the definition. Standard mode then writes the
     * apply qualifier and sub-tables into the property dialog's subscription and only hides this
     * dialog, keeping the lock until dproprCleanup or stdShutdown. Otherwise the run dialog is
     * opened.
     */
    void buttonOK_Action(ActionEvent event) {
		if (isSTD() && (MDAC_CheckHasPrimaryKey() == false)) {
			return;
		}
       	DPConnection.removeDummyConnsFromList();

        if (iRepSub == null) {
	        // Name and qualifier are trimmed and passed through DSDataString before they reach the
	        // definition.
	        DSDataString dataString = new DSDataString(itfSubName.getText().trim());
            iRSSetDef.setSetName(dataString.getString());
	        dataString = new DSDataString(itfAppQual.getText().trim());
            iRSSetDef.setApplyQual(dataString.getString());
 			iRSSetDef.setTargetServer(((String)iChoiceTarServer.getSelectedItem()).trim());

          }
	      if (isSTD()) {
			getSTD().setIsDPSubscriptionValid(true);
		    getSTD().getSubscription().getObjectAsDPropr().setApply_qualifier(itfAppQual.getText().trim());
			getSTD().getSubscription().getObjectAsDPropr().setSubtables(getRSubTables());
			DPConnection.cleanUpConnsList();
            setVisible(false);
    	}
	    else
			processOKButton();
    }
    
    public void processOKButton() {
        // The run dialog gets this dialog as its result target, which is how processResult is
        // reached.
        iRunDialog = new DPSubEdtRun(iRSSetDef, getParentFrame(), this, isSTD());
    }
    
    private String getMirrorDatabase() {
        String mirror_database;
        // Returns the trimmed alias currently selected in the target combo.
        mirror_database = ((String)iChoiceTarServer.getSelectedItem()).trim();
        return mirror_database;
    }

    void buttonAdvanced_Action(ActionEvent event) {
		if (isSTD()) {
            // The advanced dialog gets every selected member; in standard mode it also gets the
            // property dialog.
            iAdvancedDialog = new DPSubAdvancedDialog(getSTD(), iDatabase, idcTables.getSelectedObjects(), this);
		}
		else {
            iAdvancedDialog = new DPSubAdvancedDialog(iDatabase, idcTables.getSelectedObjects(), this);
		}
	}

    void buttonAdd_Action(ActionEvent event) {
        // The add dialog gets the live member vector and a null member; the change dialog gets the
        // selected member, and the final flag tells the two cases apart.
        iAddDialog = new DPSubSrcAddDialog(iDatabase, subMembersVector, null, this, true);
    }

    void buttonChange_Action(ActionEvent event) {
		// Only the first selected member is edited; the container and buttons are refreshed once
		// the dialog constructor returns.
		if (idcTables.getSelectedObjects() == null) {
			return;
		}

		Object[] selected = idcTables.getSelectedObjects();
		DPSubMember selectedMember = (DPSubMember)selected[0];

        iChgDialog = new DPSubSrcAddDialog(iDatabase, subMembersVector, selectedMember, this, false);

        idcTables.refreshContainer();
		checkButtons();
	}


    void buttonRemove_Action(ActionEvent event) {
		// With exactly one member the removal is refused and message DBA6006 names the table; with
		// zero members nothing happens.
		if (subMembersVector.size() == 1) {
			DPSubMember removeTable = (DPSubMember)idcTables.getSelectedObjects()[0];

            String vars[] = new String[1];
            vars[0] = removeTable.getSourceSchema() + "." + removeTable.getSourceName();
            new MessageDialog(getParentFrame(), "DBA6006", vars, 0, null, null, true);
        }else if (subMembersVector.size() > 1) {
			DPSubMember removeTable = (DPSubMember)idcTables.getSelectedObjects()[0];
            // The member is unsubscribed before it leaves the vector, and the first row is then
            // reselected so that the buttons have a selection to work from.
            removeTable.setSubscribe(false);

            subMembersVector.removeElement(removeTable);
		    idcTables.replaceObjectList(subMembersVector);
            
			idcTables.setSelectionInterval(0,0);
			checkButtons();	            
			updateOK();
       }
    }
   

    void buttonSQL_Action(ActionEvent event) {
        iSQLDialog = new DPSubSQLDialog(iDatabase, this);
    }
    void buttonTiming_Action(ActionEvent event) {
   		// Standard mode uses the subscription timing dialog bound to the property dialog;
   		// otherwise the replication timing dialog for the source server is used.
   		if (isSTD()) {
			new SubscriptionTimingDialog(getSTD(), this);
		}
		else {
       		iTimingDialog = new DPSubTimingDialog(iDatabase, this);
		}
    }


    public void updateOK() {
		// The checks apply only while defining; in edit mode OK stays enabled. Example: a name of
		// three spaces trims to length 0, so OK is disabled.
		if (isDefine && ((idcTables.getAllObjects() == null) || (idcTables.getAllObjects().size() == 0) || (itfSubName.getText().trim().length() <= 0) || (itfAppQual.getText().trim().length() <= 0)))
        {
			iButtonOK.setEnabled(false);
        }
        else {
            iButtonOK.setEnabled(true);
        }
    }

	public void stdShutdown() {
		// Public entry that lets a standard property dialog close this dialog and release its
		// lock.
		shutdown();
	}

    private void shutdown() {
      	// The lock is released before the window is disposed.
      	releaseLock();
        setVisible(false);
        dispose();
	}

	protected String getSubSetName() {
		// Returns the set name as typed, trimmed.
		return itfSubName.getText().trim();
	}

  	private void releaseLock() {
		// Unlocks the same object makeLayout locked, chosen by isDefine, with the same updateKey;
		// clearing locked makes any later call a no-op.
		if (isDefine) {
      	    if (locked) {
      	    	LockManager.unlockFromUpdate((LockObjectInterface)iDatabase, updateKey);
      	    	locked = false;
      	    }
		} else {
      	    if (locked) {
	        	LockManager.unlockFromUpdate(iRepSub, updateKey);
      	    	locked = false;
      	    }
		}
	}
	
	/**
	 * Get the container with the tables that will be subscribed
	 */
	protected CommonContainer getIdcTables() {
		// Gives access to the table container that lists the subscribed tables.
		return idcTables;
	}
	
	/**
	 * Get a vector of the tables that will be subscribed
	 */
	public GenericObjectVector getSubMembers() {
		return subMembersVector;
	}
	
	private void processUpButton(Vector members) {
		// -1 moves each selected member one row toward the top.
		processUpDown(members, -1);
	}

	private void processDownButton(Vector members) {
		// +1 moves each selected member one row toward the bottom.
		processUpDown(members, 1);
	}
	
	private void processUpDown(Vector members, int dir) {
		// Moving up walks the selection from first to last, and moving down from last to first, so
		// a selected member never swaps with a selected neighbour that has not moved yet. Example:
		// rows 2 and 3 moving up become 1 and 2. The moved rows are then reselected at their new
		// indexes.
		int[] indexes = new int[members.size()];
		if (dir == -1) {
			for (int i = 0; i < members.size(); i++) {
				indexes[i] = processMove((DPSubMember)members.elementAt(i), dir);
			}			
		}
		else {
			for (int i = members.size() - 1; i >= 0; i--) {
				indexes[i] = processMove((DPSubMember)members.elementAt(i), dir);
			}
		}

		idcTables.deselectAll();
		for (int i=0; i < indexes.length; i++) {
			idcTables.addSelectionInterval(indexes[i], indexes[i]);
		}
	}

	private int processMove(DPSubMember obj, int dir) {
		// Swaps the member with its neighbour and returns the new index. The target is clamped to
		// the vector bounds, so the first row moving up swaps with itself and stays at 0.
		int curIndex = subMembersVector.indexOf(obj);
		int toIndex = curIndex + dir;
		if (toIndex < 0) {
			toIndex = 0;
		}
		else if (toIndex >= subMembersVector.size()) {
			toIndex  = subMembersVector.size() - 1;
		}
		DPSubMember curMember = (DPSubMember)subMembersVector.elementAt(curIndex);
		DPSubMember toMember = (DPSubMember)subMembersVector.elementAt(toIndex);
		subMembersVector.setElementAt(curMember, toIndex);
		subMembersVector.setElementAt(toMember, curIndex);
		return toIndex;
	}
	
	private Vector getSelectedItems() {
		// Copies the container's selected objects into a Vector and returns an empty one when
		// nothing is selected.
		Object[] v = idcTables.getSelectedObjects();
		if (v == null || v.length == 0) {
			return new Vector();
		}
		Vector newv = new Vector();
		for (int i = 0; i < v.length; i++) {
			newv.addElement(v[i]);
		}
		return newv;		
	}	
	
	/**
	 * Reorder the tables according to SubscriptionRDbSubTable
	 */	
	private void reorderTables() {
		// Rebuilds the member list in the order of the subscription's stored sub-tables, matching
		// each member on source schema, source table, target schema and target table. Members with
		// no matching row are dropped. Example: stored order B, A and members A, B, C give B, A.
		// Without a property dialog or subscription nothing changes.
		Vector tables;
		if ((getSTD() == null) || (getSTD().getSubscription() == null)) {
			return;
		}
		tables = SubscriptionRDbSubTable.getRepl_sub_tables(getSTD().getSubscription());
  		GenericObjectVector newSubMembersVector = new GenericObjectVector("repl.DPSubMember");
		for (int i = 0; i < tables.size(); i++) {
			SubscriptionRDbSubTable tableRow = (SubscriptionRDbSubTable)tables.elementAt(i);
			for (int j = 0; j < subMembersVector.size(); j++) {
				DPSubMember dpMember = (DPSubMember)subMembersVector.elementAt(j);
				if (
					(dpMember.getSubscriptionRDbSubTable().getSource_schema().equals(tableRow.getSource_schema())) &&
					(dpMember.getSubscriptionRDbSubTable().getSource_table().equals(tableRow.getSource_table())) &&
					(dpMember.getSubscriptionRDbSubTable().getTarget_schema().equals(tableRow.getTarget_schema())) &&
					(dpMember.getSubscriptionRDbSubTable().getTarget_table().equals(tableRow.getTarget_table()))
				) {
					newSubMembersVector.addElement(dpMember);
				}
			}
		}
		subMembersVector = newSubMembersVector;
		idcTables.updateContainer(subMembersVector , DPSubMember.getMDACColumns(), "subFrameProfilekey");
	}


}
