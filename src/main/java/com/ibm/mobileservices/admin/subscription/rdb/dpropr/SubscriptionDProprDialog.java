/*
 * Builds a Swing dialog that either creates a DPROPR replication subscription or edits an existing
 * one, using identification, authentication and applications notebook pages, OK, Cancel and Help
 * buttons, and a block-until-replicate check box. The constructor chosen fixes add or edit mode;
 * init then builds the window and either shows it or disposes it at once. OK and Apply both run
 * processOKButton. It validates input, stores the mirror credentials, blocks the subscription in
 * edit mode, checks master and mirror connectivity, quiesces replication and writes the metadata
 * on one connection with auto-commit off. When a DPSubscribeFrame is attached the last step is
 * handed to that frame, and processDPROPRSubscriptionComplete is the public way to finish the
 * save; otherwise processCleanup runs directly and either rolls back and releases blocks, or
 * commits, sets up mirror tables, requests replication and refreshes caches.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.lf.LookupFiltering;
import com.ibm.db2ess.metadata.Compatibility;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.repl.ReplicationTableMgr;
import com.ibm.mobileservices.adapter.rdb.Replicate;
import com.ibm.mobileservices.adapter.rdb.filterparser.FilterParser;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionFolder;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.UICache;

import common.CommonTabbedPane;
import common.Context;
import common.GenericObjectVector;

import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import repl.DPSubColumn;
import repl.DPSubMember;
import repl.DPSubscribeFrame;

/**
 * DPROPR Subscription GUI, composed of three panels:
 * <ul>
 * <li>SubscriptionDProprDialogIdentificationPage
 * <li>SubscriptionDProprDialogAuthenticationPage
 * <li>SubscriptionDProprDialogApplicationsPage
 * </ul>
 */
public class SubscriptionDProprDialog extends CommonDialog {
	/**
	 * CLASSNAME is the class tag passed to every trace call. SQLCODE_UNEXPECTED_TOKEN is compared
	 * with the vendor error code of a failed ALTER TABLE on the master in processCleanup; a match
	 * skips the exception trace, and any other code is traced.
	 */
	final static String CLASSNAME = "SubscriptionDProprDialog";
	final static int SQLCODE_UNEXPECTED_TOKEN = -104;
    //--------------
    // Fill-ins
    //--------------
    JButton okButton;
    /**
     * Apply and Reset are built in makeSouthPanel but get listeners only in add mode.
     * enableButtons sets their state together with OK and Cancel, and checkButtons makes Apply
     * follow OK exactly and Reset follow isChanged.
     */
    private JButton applyButton;
    private JButton resetButton;
    private JButton cancelButton;
    private JButton helpButton;
    private CommonTabbedPane notebook;
    /**
     * The three pages are created in makeCenterPanel and stay null until init has built the main
     * panel; checkButtons, stateChanged and the two change handlers test for null before they use
     * them.
     */
    private SubscriptionDProprDialogIdentificationPage idPage;
    private SubscriptionDProprDialogAuthenticationPage authPage;
    private SubscriptionDProprDialogApplicationsPage applicationsPage;
    /**
     * The subscription being added or edited. It is never null once either constructor returns.
     * Its attached SubscriptionDPropr, reached through getSubscriptionDPropr, is the working
     * object that processOKButton clones into newst before it writes anything.
     */
    private Subscription subscription;
    /**
     * Set once by the constructor: false for add, true for edit. Almost every branch in
     * processOKButton and processCleanup tests it.
     */
    private boolean isEdit;
    /**
     * Apply sets this true and OK sets it false before processOKButton runs; processCleanup(true)
     * reads it to decide whether the dialog closes or stays open and is reset.
     */
    private boolean isApply = false;

	/**
	 * Copy of the subscription as stored before editing. It is fetched by id in the edit
	 * constructor and stays null in add mode. It is the baseline for determineAddDeleteTables, for
	 * rebuilding dropped tables on rollback, and for deciding whether to flush the data source
	 * cache.
	 */
	private Subscription originalEditObject = null;
    //----------------
    // Processing
    //----------------
    private Context context;
    /**
     * Connection held for the whole save. processOKButton opens it and turns auto-commit off;
     * processCleanup commits or rolls back, restores auto-commit and frees it.
     */
    private Connection con;

    /**
     * Reset and the source and mirror change handlers clear both DPROPR flags. In add mode
     * checkButtons keeps OK off until setIsDPSubscriptionValid(true) is called. When a frame is
     * attached, processDPROPRSubscriptionComplete needs both flags true to commit.
     */
    private boolean isDPSubscriptionValid = false;
    private boolean allowApplicationCreateButton = true;

    /**
     * Set from outside through setDpSubscribeFrame. When it is non-null, processOKButton also
     * drops removed tables, re-associates tables, columns and custom logic, checks row filters,
     * and gives the last step to the frame's own processOKButton.
     */
    private DPSubscribeFrame dpSubscribeFrame;
    private boolean isDPSubscriptionSuccessful = false;
    /**
     * Devices that reference the subscription, captured in processOKButton before any metadata is
     * written.
     */
    private Vector originalReferencedDevices = new Vector();

    private CommonFolder commonFolder;
    /**
     * Clone of the working object that processOKButton fills from the pages and writes.
     * processCleanup(true) reconnects to the master and mirror held in it to alter capture
     * settings, so processOKButton must have set it first.
     */
    private SubscriptionDPropr newst;

    /**
     * createSessionMonitorTables is cleared at the start of each OK and set only on the successful
     * route through processDPROPRSubscriptionComplete. displayedError is cleared at the start of
     * OK and set on every path that shows an error; a true value suppresses the DSYM100I success
     * message.
     */
    private boolean createSessionMonitorTables = false;
    private boolean displayedError = false;
    /**
     * Non-null only when processOKButton quiesced the mirror: always in add mode, and in edit mode
     * only with the check box selected. processCleanup releases it on both outcomes, and the
     * quiesce-failure path releases it directly.
     */
    private Replicate replicateInstance = null;
	/**
	 * Set when the server group reports any alive server or when that lookup throws. init then
	 * disposes an add dialog without showing it, and in both modes enableButtons and checkButtons
	 * keep OK disabled.
	 */
	private boolean hasAliveServers = false;
	/**
	 * Records whether the subscription was already blocked before OK blocked it. Each unblock in
	 * this class tests it and skips the unblock when it is true, so a block the user set by hand
	 * stays in place.
	 */
	private boolean origBlock = false;
	/**
	 * Tables added to and removed from the subscription compared with originalEditObject. Both are
	 * replaced with new vectors at the start of the update step and again in processCleanup(true).
	 * processCleanup(false) uses delTables to rebuild tables that were already dropped on the
	 * mirror.
	 */
	private Vector addTables = new Vector();
	private Vector delTables = new Vector();

    //----------------
    // Advanced
    //----------------
    private JCheckBox blockUntilReplicateCB;

    // -----------------------------------------------------
    // Public - Constructor - add Subscription
    // -----------------------------------------------------

    public SubscriptionDProprDialog( Database aDatabase,
                                     Subscription aSubscription,
                                     CommonFolder aFolder ) {

        super( DSYUtilGUI.getJFrame(), DSYStringPool.get( 375 ), true, "dsysync/dstdcr", "", null, 1L );

        if ( DSYUtilities.tracingConstructor() )
            DSYUtilities.traceConstructor( CLASSNAME, new Object[]{ aDatabase, aSubscription, aFolder } );

        subscription = aSubscription;
        commonFolder = aFolder;

        // Without a subscription from the caller, a new one is created on aDatabase. The folder
        // may be null; processCleanup then skips adding the new subscription to a folder.
        if ( getSubscription() == null ) {
            subscription = new Subscription( aDatabase );
        }

        // The working object is always replaced with a new SubscriptionDPropr, even for a
        // subscription the caller passed in, so the add dialog does not start from any object
        // attached earlier.
        subscription.setObject( new SubscriptionDPropr( subscription ) );

        isEdit = false;

		// Either an alive server or a failed server-group lookup leads to DSYM165E and sets
		// hasAliveServers, and init then disposes the add dialog. For example, getAliveServers
		// returning null or an empty vector leaves the flag false, and the dialog opens.
		boolean displayDSYM165E = false;
		try {
			// check if alive server groups exist
			Vector servers = ServerGroupFactory.getServerGroup().getAliveServers() ;
			if ((servers != null) && (servers.size() > 0)) {
				displayDSYM165E = true;
			}
		} catch (Exception exc) {
			displayDSYM165E = true;
		}

		if (displayDSYM165E) {
			DSYUtilGUI.displayDSYMessage( Messages.DSYM165E );
			hasAliveServers = true;
		}
    }

    // -----------------------------------------------------
    // Public - Constructor - edit Subscription
    // -----------------------------------------------------

    public SubscriptionDProprDialog( Subscription aSubscription ) {

        super( DSYUtilGUI.getJFrame(), new StringBuffer().append( DSYStringPool.get( 376 ) ).append( " - " ).append( aSubscription.getName() ).toString(), true, "dsysync/dstded", "", null, 1L );

        if ( DSYUtilities.tracingConstructor() )
            DSYUtilities.traceConstructor( CLASSNAME, new Object[]{ aSubscription } );

        // The subscription and its DPROPR object are refreshed first. A separate copy is then
        // fetched from the control database by id as originalEditObject, so later comparisons
        // start from the stored state.
        subscription = aSubscription;
        getSubscription().refreshSubscription();
        getSubscriptionDPropr().refresh();

        isEdit = true;

		// save copy of the subscription so that we can compare the attributes
		// to see if we need to flush the cache of datasources in the GUI
		originalEditObject = DSYDatabase.getSingleInstance().getSubscription(getSubscription().getId());

		// Same alive-server test as in add mode, but the edit dialog still opens after DSYM166W,
		// which names the subscription; through hasAliveServers only OK stays disabled.
		boolean displayDSYM166W = false;
		try {
			// check if alive server groups exist
			Vector servers = ServerGroupFactory.getServerGroup().getAliveServers() ;
			if ((servers != null) && (servers.size() > 0)) {
				displayDSYM166W = true;
			}
		} catch (Exception exc) {
			displayDSYM166W = true;
		}

		if (displayDSYM166W) {
			DSYUtilGUI.displayDSYMessage( Messages.DSYM166W, new String[] { subscription.getName() } );

			// disable ok button
			hasAliveServers = true;
		}
    }

    // -----------------------------------------------------
    // Public - inherited
    // -----------------------------------------------------

    public void init() {
        //--------------
        // common
        //--------------

        addStatusLine();

        // init must run once after construction. It builds the pages and buttons, wires the
        // listeners, sizes the window, and finally shows or disposes the dialog.
        JPanel mainPanel = getPanel();
        makeMainPanel( mainPanel );
        setClient( mainPanel );

        //--------------
        // Add-only
        //--------------

        if ( !isEdit() ) {
            // In edit mode these two buttons get no listener, so actionPerformed never receives
            // them as sources.
            applyButton.addActionListener( this );
            resetButton.addActionListener( this );
        }

        //--------------
        // common
        //--------------

        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        cancelButton.setDefaultCapable( false );
        helpButton.addActionListener( this );
        // Tab changes reach stateChanged, which rechecks the identification page; window events
        // reach windowClosing.
        notebook.addChangeListener( this );
        addWindowListener( this );

        //--------------
        // post init
        //--------------

        checkAllPages();

        // Edit mode starts with the DPROPR state marked valid, so
        // processDPROPRSubscriptionComplete and checkButtons are not held back when a frame is
        // later attached. Add mode stays invalid until setIsDPSubscriptionValid(true) is called.
        if ( isEdit() ) {
            isDPSubscriptionValid = true;
        }

        //--------------
        // close
        //--------------

        pack();

        //======================
        // display window, idPage 2 check...
        //======================

        int width = 500;
        // The window is never smaller than 500 by 400 pixels. For example, a packed size of 620 by
        // 350 becomes 620 by 400, and 450 by 300 becomes 500 by 400.
        int height = 400;

        if ( getSize().width > width ) {
            width = getSize().width;
        }
        if ( getSize().height > height ) {
            height = getSize().height;
        }

        setSize( width, height );

		// The identification page is checked once more after sizing, before the show-or-dispose
		// decision below.
		if (idPage != null) {
			idPage.checkPage();
		}

		// An add dialog with alive servers is disposed without being shown. If
		// displayUDBv8Installed returns true, the dialog is disposed in either mode. Otherwise it
		// is made visible.
		if (hasAliveServers && ! isEdit()) {
			shutdown();
		} else if (SubscriptionDPropr.displayUDBv8Installed()) {
			shutdown();
		} else {
			setVisible( true );
		}
    }

    // -----------------------------------------------------
    // Private - Panel creation method
    // -----------------------------------------------------

    private JPanel makeMainPanel( JPanel p ) {
        // Each region gets a new panel from getPanel. The south panel is built before the center
        // panel, so the buttons exist before the pages do.
        p.setLayout( new BorderLayout() );
        p.setBorder( UICache.EmptyBorder_8_5_5_5 );

        p.add( BorderLayout.NORTH, makeNorthPanel( getPanel() ) );
        p.add( BorderLayout.SOUTH, makeSouthPanel( getPanel() ) );
        p.add( BorderLayout.CENTER, makeCenterPanel( getPanel() ) );

        return ( p );
    }

    // -----------------------------------------------------
    // Private - Panel creation method
    // -----------------------------------------------------

    private JPanel makeNorthPanel( JPanel p ) {
        // The label in the south region shows the subscription's full object name above the
        // notebook.
        p.setLayout( new BorderLayout() );

        String labelString = "";

        if ( getSubscription() != null ) {
            labelString = getSubscription().getFullObjectName();
        } else
        {
            labelString = ( ( DB2UDBObjectUI ) getSubscription() ).getParentTreeObject().getFullName();
        }

        p.add( BorderLayout.SOUTH, new JLabel( labelString ) );

        return ( p );
    }

    // -----------------------------------------------------
    // Private - Panel creation method
    // -----------------------------------------------------

    private JPanel makeCenterPanel( JPanel p ) {
        // The notebook holds the identification, authentication and applications pages in that tab
        // order, with tab titles taken from the shared Common page classes.
        p.setLayout( new BorderLayout( 0, 5 ) );
        p.setBorder( UICache.EmptyBorder_8_5_5_5 );

        //----------------------------------
        // Notebook page
        //----------------------------------

        idPage = new SubscriptionDProprDialogIdentificationPage( this );

        authPage = new SubscriptionDProprDialogAuthenticationPage( this );

        applicationsPage = new SubscriptionDProprDialogApplicationsPage( this );

        notebook = new CommonTabbedPane( CommonTabbedPane.TOP );
        notebook.add( CommonIdentificationPage.getTabTitle(), idPage );
        notebook.add( CommonAuthenticationPage.getTabTitle(), authPage );
        notebook.add( CommonApplicationsPage.getTabTitle(), applicationsPage );

        p.add( BorderLayout.CENTER, notebook );

        return ( p );
    }

    // -----------------------------------------------------
    // Private - Panel creation method
    // -----------------------------------------------------

    private JPanel makeSouthPanel( JPanel p ) {
        // Because the row count is non-zero, GridLayout ignores the column count of nButtons + 2
        // (five). It lays out the three buttons actually added in one row with 8-pixel gaps.
        int nButtons = 3;

        //==============
        // Buttons
        //==============

        p.setLayout( new BorderLayout() );

        JPanel p1 = getPanel();
        p1.setLayout( new GridLayout( 1, nButtons + 2, 8, 0 ) );

        // Each button's label and mnemonic come from the string pool under the same number; Cancel
        // gets no mnemonic.
        okButton = new JButton( DSYStringPool.get( 268 ) );
        cancelButton = new JButton( DSYStringPool.get( 257 ) );
        helpButton = new JButton( DSYStringPool.get( 263 ) );
        applyButton = new JButton( DSYStringPool.get( 256 ) );
        resetButton = new JButton( DSYStringPool.get( 270 ) );
        okButton.setMnemonic( DSYStringPool.getMnemonicCode( 268 ) );
        helpButton.setMnemonic( DSYStringPool.getMnemonicCode( 263 ) );
        applyButton.setMnemonic( DSYStringPool.getMnemonicCode( 256 ) );
        resetButton.setMnemonic( DSYStringPool.getMnemonicCode( 270 ) );

        p1.add( okButton );
        p1.add( cancelButton );
        p1.add( helpButton );

        p.add( BorderLayout.EAST, p1 );

        //==============
        // Block until replicate
        //==============

        blockUntilReplicateCB = new JCheckBox( DSYStringPool.get( 299 ) );
        // The check box also reports to actionPerformed, where it matches no button and falls
        // through to the CommonDialog handler. Its state matters only in processOKButton and
        // processCleanup, which read it directly.
        blockUntilReplicateCB.setMnemonic( DSYStringPool.getMnemonicCode( 299 ) );
        blockUntilReplicateCB.addActionListener( this );

		blockUntilReplicateCB.setSelected(!DSYUtilities.isY("Y"));

        p.add(blockUntilReplicateCB, BorderLayout.WEST);

        return ( p );
    }

    // -----------------------------------------------------
    // Public - ActionListener implementation of abstract
    // -----------------------------------------------------

    public void actionPerformed( ActionEvent e ) {
        // Every action clears the status line first. OK and Apply both disable the buttons around
        // processOKButton and enable them again afterwards, whatever it returned.
        clearStatusInfo();

        if ( e.getSource() == okButton ) {
			// OK clears isApply so that a successful processCleanup closes the dialog. Apply sets
			// it true through processApplyButton, so the dialog stays open and is reset for the
			// next entry.
			isApply = false;
			enableButtons(false);
            processOKButton();
			enableButtons(true);
        } else if ( e.getSource() == applyButton ) {
            processApplyButton();
        } else if ( e.getSource() == resetButton ) {
            processResetButton();
        } else if ( e.getSource() == cancelButton ) {
            processCancelButton();
        } else if ( e.getSource() == helpButton ) {
            processHelpButton();
        } else
        {
            super.actionPerformed( e );
        }
    }

    // -----------------------------------------------------
    // Public - ChangeListener implementation of abstract
    // -----------------------------------------------------

	public void stateChanged(ChangeEvent e)
	{
		// A tab change clears the status line and rechecks the identification page, which is null
		// until makeCenterPanel has run.
		clearStatusInfo();

		if (getIdPage() != null)
			getIdPage().checkPage();
	}

    // -----------------------------------------------------
    // Private - Event processing
    // -----------------------------------------------------

    private void shutdown() {
        // Cancel, the window close box and a successful save without Apply all end here. Cancel
        // and the close box do not touch the database.
        setVisible( false );
        dispose();
    }

    // -----------------------------------------------------
    // Public - WindowListener implementation of abstract
    // -----------------------------------------------------

    public void windowClosing( WindowEvent e ) {
        super.windowClosing( e );
        shutdown();
    }

    // -----------------------------------------------------
    // Private - Preform actions on user events
    // -----------------------------------------------------

    private void processHelpButton() {
        showHelp();
    }

    // -----------------------------------------------------
    private void processCancelButton() {
        shutdown();
    }

    // -----------------------------------------------------
    private void processResetButton() {
        // Reset detaches the DPROPR frame and clears both DPROPR flags, then reloads the pages:
        // refreshFields when the subscription has a working object, resetFields otherwise.
        // processCleanup(true) also calls it after a successful save.
        isDPSubscriptionValid = false;
        dpSubscribeFrame = null;
        isDPSubscriptionSuccessful = false;

        if ( ( getSubscription() != null ) && ( getSubscriptionDPropr() != null ) ) {
            idPage.refreshFields();
            ( ( CommonAuthenticationPage ) authPage ).refreshFields();
            ( ( CommonSloshBucketPage ) applicationsPage ).refreshFields();
        } else {
            idPage.resetFields();
            ( ( CommonAuthenticationPage ) authPage ).resetFields();
            ( ( CommonSloshBucketPage ) applicationsPage ).resetFields();
        }
    }

    // -----------------------------------------------------
    private void processApplyButton() {
        showStatusInfo( DSYStringPool.get( 267 ) );
		isApply = true;
		enableButtons(false);
        processOKButton();
		enableButtons(true);
    }

    // -----------------------------------------------------

	public boolean processOKButton()
	{
		// Runs the whole save in order: the edit confirmation, the password checks, the mirror
		// credential row, the edit-mode block, a connection with auto-commit off, parsing of the
		// table source, connectivity checks, quiesce, then the metadata writes. Failures before
		// the connection, and a quiesce failure, return false directly; most other failures go
		// through processCleanup(false). It returns true once it has handed off to the frame or
		// run processCleanup(true).
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"processOKButton", null);

		// In edit mode with the check box clear, a yes/no dialog naming the subscription and
		// mirror must be confirmed first. Answering no returns false before anything is read or
		// written.
		if (isEdit && !blockUntilReplicateCB.isSelected())
		{
			boolean sw = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(433),
				DSYStringPool.get( 285, new String[]{ idPage.getName(), idPage.getTableMirror() } ));

			if (!sw)
				return false;
		}

        // Per-attempt state is cleared so that the result of an earlier Apply does not carry into
        // this attempt.
        displayedError = false;
        createSessionMonitorTables = false;
        setIsDPSubscriptionSuccessful( false );

        //===============================================================

        //----------------------------------
        // Validate userid & password
        //----------------------------------

        if ( !( ( CommonAuthenticationPage ) getAuthPage() ).getPassword().equals( ( ( CommonAuthenticationPage ) getAuthPage() ).getConfirmPassword() ) ) {
            // The master password and its confirmation must match exactly. On a mismatch, nothing
            // has been written yet, the error is shown and focus moves to the confirmation field.
            // The mirror pair is checked the same way next.
            displayedError = true;
            DSYUtilGUI.displayDSYMessage( Messages.DSYM079E, UICache.array( idPage.getName() ) );
            ( ( CommonAuthenticationPage ) getAuthPage() ).getConfirmPasswordTF().requestFocus();

            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM079E" } );

            return false;
        }

        //----------------------------------
        // Validate mirror userid & password
        //----------------------------------

        if ( !( ( CommonAuthenticationPage ) getAuthPage() ).getPassword2().equals( ( ( CommonAuthenticationPage ) getAuthPage() ).getConfirmPassword2() ) ) {
            displayedError = true;
            DSYUtilGUI.displayDSYMessage( Messages.DSYM080E, UICache.array( idPage.getName() ) );
            ( ( CommonAuthenticationPage ) getAuthPage() ).getConfirmPasswordTF2().requestFocus();

            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM080E" } );

            return false;
        }

        //==============================
        // Update Mirror Password
        //==============================

        DSYDatabase ctldb = DSYDatabase.getSingleInstance();
		// flush the local cache
		DSYDatabase.flushLocalCache();
        // The local cache is flushed first so the mirror lookup sees current rows. With no row for
        // the mirror name, a row is inserted with the mirror userid and password; with a row, only
        // the password is updated, and only if it changed on the page. Both statements run through
        // the control database object, not through con, and failures are only traced.
        SubscriptionDatasourceObject datasource = DSYDatabase.getMirrorDatasourceObject( getTableMirror() );

        if ( datasource == null ) {
            StringBuffer sql = new StringBuffer();
            sql.append( "insert into dsy.repl_mirror (id, database, userid, password) values(GENERATE_UNIQUE(), " );
            sql.append( DSYUtilities.quote( getTableMirror(), false ) + ',' );
            sql.append( DSYUtilities.quote( getAuthPage().getUserid2(), false ) + ',' );
            sql.append( DSYUtilities.quote( getAuthPage().getPassword2(), false ) );
            sql.append( ')' );

            try {
                DSYDatabaseObject dbobj = ctldb.execute( sql.toString() );
                ctldb.close( dbobj );
				DSYDatabase.flushLocalCache();
            } catch ( Exception ex ) {
                DSYUtilities.traceException( CLASSNAME, "processOKButton", ex );
            }
        } else if ( ( ( CommonAuthenticationPage ) getAuthPage() ).isPasswordChanged2() ) {
            StringBuffer sql = new StringBuffer();
            sql.append( "update dsy.repl_mirror set" );
            sql.append( " password=" + DSYUtilities.quote( getAuthPage().getPassword2(), false ) );
            sql.append( " where" );
            sql.append( " database=" + DSYUtilities.quote( datasource.getDatabase(), false ) );

            try {
                DSYDatabaseObject dbobj = ctldb.execute( sql.toString() );
                ctldb.close( dbobj );
				DSYDatabase.flushLocalCache();
            } catch ( Exception ex ) {
                DSYUtilities.traceException( CLASSNAME, "processOKButton", ex );
            }
        }

        //==============================
        // Block subscription
        //==============================

		if ((isEdit()) && (getSubscription() != null))
			origBlock = DSYUtilities.isY(getSubscription().getBlock());

        // origBlock, read just above from the stored block flag, is taken before this method
        // blocks the subscription. Cleanup uses it to leave a manual block alone.
        if ( isEdit() ) {
            boolean blocked = false;

            try {
                if ( DSYUtilities.tracingInfo() )
                    DSYUtilities.traceInfo( CLASSNAME, "processOKButton", "Step #1: block subscription" );

                // A false result and an exception both count as failure. DSYM157E is shown, the
                // subscription is unblocked unless origBlock is set, and false is returned before
                // any connection is opened.
                blocked = getSubscription().block();
            } catch ( Exception exc ) {
                if ( DSYUtilities.tracingException() )
                    DSYUtilities.traceException( CLASSNAME, "processOKButton-block", exc );
            }

            if ( !blocked ) {
                DSYUtilGUI.displayDSYMessage( Messages.DSYM157E, UICache.array( getIdPage().getName() ), context );

                if ( DSYUtilities.tracingExit() )
                    DSYUtilities.traceExit( CLASSNAME, "processOKButton", null );

                //------------------------------
                // Unblock subscription
                //------------------------------

				try {
					if ( DSYUtilities.tracingInfo() )
						DSYUtilities.traceInfo( CLASSNAME, "processOKButton", "Step #7: unblock subscription" );

                   // only unblock if it was not blocked manually
                   if ( origBlock ) {
                      if ( DSYUtilities.tracingInfo() )
                         DSYUtilities.traceInfo( this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user" );
                   } else {
                      getSubscription().unblock();
                   }
				} catch ( Exception exc ) {
					if ( DSYUtilities.tracingException() )
						DSYUtilities.traceException( CLASSNAME, "processOKButton-unblock", exc );
				}

                return false;
            }
		}

        originalReferencedDevices = Device.getReferencedDevices( getSubscription() );

        //===============================================================

        context = new Context( null );
        // A connection failure is reported, the subscription is unblocked (unless the user had
        // blocked it) and false is returned.
        con = getSubscription().getDatabase().getConnection( context );

        // Nothing has been written on con yet, so a connection failure needs no rollback.
        if ( context.getSQLException() != null ) {
            DSYUtilGUI.handleException( context );
            if ( isEdit() && !origBlock ) {
                try {
                    getSubscription().unblock();
                } catch ( Exception exc ) {
                    if ( DSYUtilities.tracingException() )
                        DSYUtilities.traceException( CLASSNAME, "processOKButton-unblock", exc );
                }
            }
            return false;
        } else {
            try {
                //==============================
                // Update DPROPR Metadata
                //==============================

                boolean updateMasterProp = true;

                boolean updateMirrorProp = true;

                // Auto-commit stays off from here until processCleanup commits or rolls back and
                // restores it. Changes are made on newst, a clone, so the working object returned
                // by getSubscriptionDPropr stays as it was.
                con.setAutoCommit( false );
                newst = getSubscriptionDPropr().cloneIt();

                //==============================
                // Validate input parms
                //==============================

                //----------------------------------
                // target tables not unique
                //----------------------------------

                if ( !isEdit() && !SubscriptionRDbSubTable.targetTablesUnique( newst.getSubscriptionRDbSubTables() ) ) {
                    // Only new subscriptions check that the target tables of the clone are unique.
                    // A failure goes through processCleanup(false), which in add mode also deletes
                    // the new subscription object.
                    if ( DSYUtilities.tracingError() )
                        DSYUtilities.traceError( CLASSNAME, "processOKButton", "target tables are not unique" );

                    displayedError = true;
                    DSYUtilGUI.displayDSYMessage( Messages.DSYM082E, UICache.array( idPage.getName() ), context );

                    if ( DSYUtilities.tracingExit() )
                        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM082E" } );

                    return processCleanup( false );
                }

                //------------------------------
                // tableSource
                //------------------------------

                StringTokenizer st = new StringTokenizer( idPage.getTableSource(), "." );
                // The table source is split on dots. StringTokenizer drops empty tokens, so
                // "a..b.c" yields three parts. Fewer than three parts is rejected with DSYM045E.
                Vector v = new Vector();

                while ( st.hasMoreTokens() ) {
                    v.addElement( st.nextToken() );
                }

                if ( v.size() < 3 ) {
                    if ( DSYUtilities.tracingError() )
                        DSYUtilities.traceError( CLASSNAME, "processOKButton", new StringBuffer().append( "table source '" ).append( idPage.getTableSource() ).append( "' does not contain 3 elements" ).toString() );

                    displayedError = true;
                    DSYUtilGUI.displayDSYMessage( Messages.DSYM045E, UICache.array( idPage.getName() ), context );

                    if ( DSYUtilities.tracingExit() )
                        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM045E" } );

                    return processCleanup( false );
                }

                // The last two parts become the instance and the database, and everything before
                // them, joined again with dots, becomes the system. For "sysA.net.INST1.DB1" there
                // are four tokens: the loop runs for i = 0 and 1 and adds a dot only after i = 0,
                // giving system "sysA.net", instance "INST1" and database "DB1". With exactly
                // three parts, the system is the first part alone.
                String newSystem = "";

                for ( int i = 0; i < v.size() - 2; i++ ) {
                    newSystem = new StringBuffer().append( newSystem ).append( ( String ) v.elementAt( i ) ).toString();

                    if ( i < v.size() - 3 ) {
                        newSystem = new StringBuffer().append( newSystem ).append( "." ).toString();
                    }
                }

                String newInstance = ( String ) v.elementAt( v.size() - 2 );
                String newDatabase = ( String ) v.elementAt( v.size() - 1 );

                //------------------------------
                // Reset all data
                //------------------------------

                newst.getMasterAs().setSystem( newSystem );
                // All master and mirror fields of newst are overwritten from the pages, so the
                // connectivity checks and writes below use what the user entered, not stored
                // values.
                newst.getMasterAs().setInstance( newInstance );
                newst.getMasterAs().setDatabase( newDatabase );
                newst.getMirrorAs().setDatabase( getTableMirror() );
                newst.setTarget_database( idPage.getTableTarget() );
                newst.getMasterAs().setUserid( getAuthPage().getUserid() );
                newst.getMasterAs().setPassword( getAuthPage().getPassword() );
                newst.getMirrorAs().setUserid( getAuthPage().getUserid2() );
                newst.getMirrorAs().setPassword( getAuthPage().getPassword2() );

                //------------------------------
                // Validate system
                //------------------------------

                if ( ( newst.getMasterAs().getSubDatabase() != null ) && ( newst.getMasterAs().getSubDatabase().getAlias() != null ) && ( !newst.getMasterAs().getSubDatabase().getAlias().equals( "" ) ) )
                {
                    // The master is tested only when its sub-database has a non-empty alias. A
                    // connection already in the cache is shut down and removed before
                    // reconnecting, so the test does not reuse an earlier session.
                    DSYDatabase masterDB = newst.getMasterAs().connect();

						// drop the cached connection and reconnect
						if ( masterDB != null )
						{
							masterDB.shutdown();
							DSYDatabase.getCachedDatabases().remove( masterDB );
							masterDB = newst.getMasterAs().connect();
						}

                    // An unreachable master shows DSYG003E with the alias and rolls back through
                    // processCleanup(false). A reachable one is shut down at once, because only
                    // the check was needed.
                    if ( !masterDB.isConnected() ) {
                        masterDB.shutdown();
                        masterDB = null;
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYG003E, UICache.array( newst.getMasterAs().getSubDatabase().getAlias() ) );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYG003E master" } );

                        return processCleanup( false );
                    }

                    if ( masterDB != null ) {
                        masterDB.shutdown();
                    }

                    masterDB = null;
                }

                // The mirror is always tested, with the same drop-and-reconnect of a cached
                // connection. A failure shows DSYG003E with the mirror database name.
                DSYDatabase mirrorDB = newst.getMirrorAs().connect();

					// drop the cached connection and reconnect
						if ( mirrorDB != null )
						{
							mirrorDB.shutdown();
							DSYDatabase.getCachedDatabases().remove( mirrorDB );
							mirrorDB = newst.getMirrorAs().connect();
						}

                if ( !mirrorDB.isConnected() ) {
                    mirrorDB.shutdown();
                    mirrorDB = null;
                    displayedError = true;
                    DSYUtilGUI.displayDSYMessage( Messages.DSYG003E, UICache.array( newst.getMirrorAs().getDatabase() ) );

                    if ( DSYUtilities.tracingExit() )
                        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYG003E mirror" } );

                    return processCleanup( false );
                }

                if ( mirrorDB != null ) {
                    mirrorDB.shutdown();
                }

                mirrorDB = null;

                //==============================
                // Quiesce
                //==============================

				replicateInstance = null;
				// Quiesce runs for every new subscription and, in edit mode, only with the check
				// box selected. Edit mode requests replication of the mirror database by name; add
				// mode blocks a newly connected mirror. replicateInstance is assigned before the
				// call, so a failure can still unblock it.
				if ((! isEdit()) || blockUntilReplicateCB.isSelected())
				{
					replicateInstance = new Replicate();

					//----------------------------
					// Block subscription / replicate
					//----------------------------

	            try {
					if ( DSYUtilities.tracingInfo() )
						DSYUtilities.traceInfo( CLASSNAME, "processOKButton-requestReplication", null );

					if ( DSYUtilities.tracingInfo() )
						DSYUtilities.traceInfo( CLASSNAME, "processOKButton", "Step #2: block mirror and replicate" );

					if (isEdit())
					{
						if ( DSYUtilities.tracingInfo() )
							DSYUtilities.traceInfo( CLASSNAME, "processOKButton", 
							new StringBuffer().append( "calling Replicate.requestReplication(" ).append( newst.getMirrorAs().getDatabase() ).append( ")").toString());

						replicateInstance.requestReplication( newst.getMirrorAs().getDatabase() );
	
						if ( DSYUtilities.tracingInfo() )
							DSYUtilities.traceInfo( CLASSNAME, "processOKButton", 
							new StringBuffer().append( "return  Replicate.requestReplication(" ).append( newst.getMirrorAs().getDatabase() ).append( ")").toString());
					}
					else	
					{
						if ( DSYUtilities.tracingInfo() )
							DSYUtilities.traceInfo(CLASSNAME, "processOKButton", 
							new StringBuffer().append( "calling Replicate.block(" ).append( newst.getMirrorAs().getDatabase() ).append( " DSYDatabase instance)").toString());

						replicateInstance.block(newst.getMirrorAs().connect());

						if ( DSYUtilities.tracingInfo() )
							DSYUtilities.traceInfo(CLASSNAME, "processOKButton", 
							new StringBuffer().append( "return  Replicate.block(" ).append( newst.getMirrorAs().getDatabase() ).append( " DSYDatabase instance)").toString());
					}
	            } catch ( Exception exc ) {
	                if ( DSYUtilities.tracingException() )
	                    DSYUtilities.traceException( CLASSNAME, "processOKButton-requestReplication", exc );

	                // On a quiesce failure, DSYM171E reports the mirror name and the exception.
	                // The mirror block and the subscription block are released under the same
	                // rules as elsewhere, the connection is freed, and false is returned directly.
	                DSYUtilGUI.displayDSYMessage( Messages.DSYM171E, new String[]{ newst.getMirrorAs().getDatabase(), exc.toString() }, context );

					try
					{
						if ( replicateInstance != null )
						{
							if ( DSYUtilities.tracingInfo() )
								DSYUtilities.traceInfo( CLASSNAME, "processOKButton-requestReplication", "Step #6: unblock mirror" );

							replicateInstance.unblock();
						}
					} catch (Exception exc2 )
					{
						if ( DSYUtilities.tracingException() )
							DSYUtilities.traceException( CLASSNAME, "processOKButton-replicateInstance.unblock", exc2 );
					}

					//------------------------------
					// Unblock subscription
					//------------------------------

					try
					{
						if ( DSYUtilities.tracingInfo() )
							DSYUtilities.traceInfo( CLASSNAME, "processOKButton", "Step #7: unblock subscription" );

                   // only unblock if it was not blocked manually
                   if ( origBlock ) {
                      if ( DSYUtilities.tracingInfo() )
                         DSYUtilities.traceInfo( this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user" );
                   } else {
                      getSubscription().unblock();
                   }
					} catch ( Exception exc2 )
					{
						if ( DSYUtilities.tracingException() )
							DSYUtilities.traceException( CLASSNAME, "processOKButton-unblock", exc2 );
					}

	                clearStatusInfo();
	                getSubscription().getDatabase().freeConnection( con );
	                return false;
	            }

				}

                //==============================
                // Update Subscription
                //==============================

                if ( DSYUtilities.tracingInfo() )
                    DSYUtilities.traceInfo( CLASSNAME, "processOKButton", "Step #3: update subscription" );

                // While the writes below run, the status line shows string 377 in edit mode or 374
                // in add mode, each naming the subscription and followed by an ellipsis.
                if ( isEdit() )
                {
                    showStatusInfo( new StringBuffer().append( DSYStringPool.get( 377, UICache.array( idPage.getName() ) ) ).append( "..." ).toString() );
                } else {
                    showStatusInfo( new StringBuffer().append( DSYStringPool.get( 374, UICache.array( idPage.getName() ) ) ).append( "..." ).toString() );
                }

				// The table diff is taken before any write, against a temporary Subscription that
				// has the stored id, name and adapter but the current working object. Comparing
				// originalEditObject with it gives the added tables at index 0 and the removed
				// tables at index 1.
				addTables = new Vector();
				delTables = new Vector();
                if ( getDpSubscribeFrame() != null && isEdit()) {
					Subscription tempsub = new Subscription();
					tempsub.setId(getSubscription().getId());
					tempsub.setName(getSubscription().getName());
					tempsub.setAdapter_id(getSubscription().getAdapter_id());
					tempsub.setAdapter(getSubscription().getAdapter());
					tempsub.setObject(getSubscriptionDPropr());
					Vector[] varray = Subscription.determineAddDeleteTables(originalEditObject, tempsub);
					addTables = varray[0];
					delTables = varray[1];

					try {
						// drop the replication tables
						// delete rows and delete tables for any table that was deleted from this replication
						if (delTables.size() > 0) {
                           // Removed tables are dropped on the mirror by LookupFiltering.dropSub
                           // and then ReplicationTableMgr.dropTables, on a connection from the
                           // mirror's factory that the finally block releases. A null factory or
                           // connection raises CannotConnectToDatabaseException, which is handled
                           // by the DSYM072E branch below.
                           DProprSub dpSub = Compatibility.createReplSub(getSubscription());
                           Connection mirrCon = null;
                           Mirror mirror = ((RDbSub) dpSub).getMirror();
                           ConnectionFactory conFact = null;

                           try {
                              conFact = ((DataSource) mirror).connect();
                                 if (conFact == null)
                                    throw new CannotConnectToDatabaseException(mirror);
                                 mirrCon = conFact.getConnection();
                                 if (mirrCon == null)
                                    throw new CannotConnectToDatabaseException(mirror);
                                 RDbTableInfo[] tablesToDelete = Compatibility.convertTables(dpSub, delTables);

                                 // drop delTables
                                 if (DSYUtilities.tracingEntry()) {
                                    DSYUtilities.traceEntry(CLASSNAME, "processOKButton", new Object[] {
                                                "call LookupFiltering.dropSubscription", DSYUtilities.toString(delTables)});
                                 }
                                 LookupFiltering.dropSub(mirrCon, dpSub, tablesToDelete);

                                 if (DSYUtilities.tracingExit()) {
                                    DSYUtilities.traceExit(CLASSNAME, "processOKButton", new Object[] {"done LookupFiltering.dropSubscription"});
                                 }

                                 if (DSYUtilities.tracingEntry()) {
                                    DSYUtilities.traceEntry(CLASSNAME, "processOKButton", new Object[] {
                                                "call ReplicationTableMgr.dropTables", DSYUtilities.toString(delTables)});
                                 }
										
                                 ReplicationTableMgr.dropTables(mirrCon, Arrays.asList(tablesToDelete));

                                 if (DSYUtilities.tracingExit()) {
                                    DSYUtilities.traceExit(CLASSNAME, "processOKButton", new Object[] {"done ReplicationTableMgr.dropTables"});
                                 }
										
                              } finally
                              {
                                 if ( conFact != null ) {
                                    conFact.release( mirrCon );
                                 }
                              }
						   }
					} catch (Exception exc) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM072E, new String[]{ idPage.getName() }, exc );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM072E" } );

                        // These drops use their own mirror connection, not con.
                        // processCleanup(false) therefore rebuilds them from delTables, which is
                        // already filled at this point.
                        return processCleanup( false );
					}
				}

                if ( !isEdit() ) {
                    // For a new subscription the row is inserted first and its id is read back by
                    // name, because the cross-checks and every later update and association use
                    // getSubscription().getId().
                    getSubscription().insert( context, idPage.getName(), ( ( CommonIdentificationPage ) idPage ).getAdapter_id() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM046E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM046E" } );

                        return processCleanup( false );
                    }

                    //------------------------------
                    // Get the subscription id
                    //------------------------------

                    getSubscription().setId( Subscription.lookupId( context, idPage.getName() ) );

                    //==============================
                    // Master DPROPR Database
                    //==============================

                    newst.getMasterAs().setId( SubscriptionDProprMaster.lookupId( context, newst.getMasterAs().getSystem(), newst.getMasterAs().getInstance(), newst.getMasterAs().getDatabase() ) );

                    // The master row is looked up by system, instance and database, inserted only
                    // when none exists, and its id is read back. A newly inserted row already
                    // holds the page values, so updateMasterProp is cleared and the per-field
                    // master updates below are skipped; an existing row keeps the flag.
                    if ( newst.getMasterAs().getId() == null ) {
                        newst.getMasterAs().insert( context );

                        if ( context.apiError() ) {
                            displayedError = true;
                            DSYUtilGUI.displayDSYMessage( Messages.DSYM048E, UICache.array( idPage.getName() ), context );

                            if ( DSYUtilities.tracingExit() )
                                DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM048E" } );

                            return processCleanup( false );
                        }

                        //------------------------------
                        // Get the master id
                        //------------------------------

                        newst.getMasterAs().setId( SubscriptionDProprMaster.lookupId( context, newst.getMasterAs().getSystem(), newst.getMasterAs().getInstance(), newst.getMasterAs().getDatabase() ) );

                        updateMasterProp = false;
                    }

                    //==============================
                    // Mirror DPROPR Database
                    //==============================

                    newst.getMirrorAs().setId( SubscriptionDProprMirror.lookupId( context, newst.getMirrorAs().getDatabase() ) );

                    // The mirror row follows the same rule, keyed by the mirror database name
                    // alone, and a newly inserted row clears updateMirrorProp.
                    if ( newst.getMirrorAs().getId() == null ) {
                        newst.getMirrorAs().insert( context );

                        if ( context.apiError() ) {
                            displayedError = true;
                            DSYUtilGUI.displayDSYMessage( Messages.DSYM049E, UICache.array( idPage.getName() ), context );

                            if ( DSYUtilities.tracingExit() )
                                DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM049E" } );

                            return processCleanup( false );
                        }

                        //------------------------------
                        // Get the mirror id
                        //------------------------------

                        newst.getMirrorAs().setId( SubscriptionDProprMirror.lookupId( context, newst.getMirrorAs().getDatabase() ) );

                        updateMirrorProp = false;
                    }

                    //==============================
                    // RS and RDB & RT ids
                    //==============================

                    //------------------------------
                    // Update RS record
                    //------------------------------

                    newst.insertRs( context );

                    // insertRs runs only for new subscriptions; a failure shows DSYM142E.
                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM142E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM142E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Cross check ids
                //==============================

                if ( getSubscription().getId() == null ) {
                    // Whether just inserted or already stored, all three ids must now be set. A
                    // null subscription, master or mirror id stops the save with DSYM143E,
                    // DSYM052E or DSYM053E.
                    displayedError = true;
                    DSYUtilGUI.displayDSYMessage( Messages.DSYM143E, UICache.array( idPage.getName() ), context );

                    if ( DSYUtilities.tracingExit() )
                        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM143E" } );

                    return processCleanup( false );
                }

                if ( newst.getMasterAs().getId() == null ) {
                    displayedError = true;
                    DSYUtilGUI.displayDSYMessage( Messages.DSYM052E, UICache.array( idPage.getName() ), context );

                    if ( DSYUtilities.tracingExit() )
                        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM052E" } );

                    return processCleanup( false );
                }

                if ( newst.getMirrorAs().getId() == null ) {
                    displayedError = true;
                    DSYUtilGUI.displayDSYMessage( Messages.DSYM053E, UICache.array( idPage.getName() ), context );

                    if ( DSYUtilities.tracingExit() )
                        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM053E" } );

                    return processCleanup( false );
                }

                //==============================
                // Update Name
                //==============================

                if ( ( ( CommonIdentificationPage ) idPage ).isNameChanged() && isEdit() ) {
                    // Name and adapter are written only in edit mode and only when changed,
                    // because insert has already stored them for a new subscription. Description
                    // is written in both modes when it changed.
                    getSubscription().updateName( context, idPage.getName() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM144E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM144E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Update Desc
                //==============================

                if ( ( ( CommonIdentificationPage ) idPage ).isDescriptionChanged() ) {
                    getSubscription().updateDescription( context, ( ( CommonIdentificationPage ) idPage ).getDescription() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM145E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM145E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Update Adapter
                //==============================

                if ( ( ( CommonIdentificationPage ) idPage ).isAdapterChanged() && isEdit() ) {
                    getSubscription().updateAdapter_id( context, ( ( CommonIdentificationPage ) idPage ).getAdapter_id() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM146E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM146E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Update Encryption level
                //==============================

                if ( ( ( CommonIdentificationPage ) idPage ).getSelectedEncryptionLevel() != getSubscription().getEncryptionLevel() ) {
                    // Encryption level is compared by value with the level held by the
                    // subscription, not through a changed flag, and is written in both modes.
                    getSubscription().updateEncryption_level( context, ( ( CommonIdentificationPage ) idPage ).getSelectedEncryptionLevel() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM136E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM136E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Add Apply Qualifier
                //==============================

                //------------------------------
                // target_database
                //------------------------------

                if ( idPage.isTableTargetChanged() ) {
                    // The target database and the apply qualifier are written from the clone. The
                    // apply qualifier is written only in edit mode, with a frame attached and a
                    // non-null value.
                    newst.updateTarget_database( context, newst.getTarget_database() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM066E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM066E" } );

                        return processCleanup( false );
                    }
                }

                //------------------------------
                // Apply Qualifier
                //------------------------------

                if ( ( getDpSubscribeFrame() != null ) && ( newst.getApply_qualifier() != null ) && isEdit() ) {
                    newst.updateApply_qualifier( context, newst.getApply_qualifier() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM067E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM067E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Master tableSource:
                //==============================

                if ( ( ( idPage.isTableSourceChanged() ) && updateMasterProp ) ) {
                    // A changed source updates system, instance and database in that order, each
                    // stopping with its own message, then the alias without an error check. All of
                    // this is skipped when the master row was just inserted.
                    newst.getMasterAs().updateSystem( context, newst.getMasterAs().getSystem() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM056E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM056E" } );

                        return processCleanup( false );
                    }

                    newst.getMasterAs().updateInstance( context, newst.getMasterAs().getInstance() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM057E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM057E" } );

                        return processCleanup( false );
                    }

                    newst.getMasterAs().updateDatabase( context );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM058E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM058E" } );

                        return processCleanup( false );
                    }

                    newst.getMasterAs().updateDatabasealias( context );
                }

                // Master userid and password are written only when changed on the page and only
                // for a master row that already existed.
                if ( ( ( CommonAuthenticationPage ) getAuthPage() ).isUseridChanged() && updateMasterProp ) {
                    newst.getMasterAs().updateUserid( context );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM059E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM059E" } );

                        return processCleanup( false );
                    }
                }

                if ( ( ( CommonAuthenticationPage ) getAuthPage() ).isPasswordChanged() && updateMasterProp ) {
                    newst.getMasterAs().updatePassword( context );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM060E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM060E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Mirror Database
                //==============================

                if ( ( getDpSubscribeFrame() != null ) && ( newst.getMirrorAs().getDatabase() != null ) && updateMirrorProp && ( !newst.getMirrorAs().getDatabase().equals( subscription.getObjectAsDPropr().getMirrorAs().getDatabase() ) ) ) {
                    // The mirror database is rewritten only with a frame attached, for an existing
                    // mirror row, and when its name differs from the one in the subscription's
                    // working object.
                    newst.getMirrorAs().updateDatabase( context );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM061E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM061E" } );

                        return processCleanup( false );
                    }
                }

                // Mirror userid and password are written when changed and the mirror row already
                // existed. The sync window is written whenever a frame is attached and the value
                // is set, in either mode.
                if ( ( ( CommonAuthenticationPage ) getAuthPage() ).isUseridChanged2() && updateMirrorProp ) {
                    newst.getMirrorAs().updateUserid( context );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM062E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM062E" } );

                        return processCleanup( false );
                    }
                }

                if ( ( ( CommonAuthenticationPage ) getAuthPage() ).isPasswordChanged2() && updateMirrorProp ) {
                    newst.getMirrorAs().updatePassword( context );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM063E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM063E" } );

                        return processCleanup( false );
                    }
                }

                if ( ( getDpSubscribeFrame() != null ) && ( newst.getMirrorAs().getSync_window() != null ) ) {
                    newst.getMirrorAs().updateSync_window( context, newst.getMirrorAs().getSync_window() );

                    if ( context.apiError() ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM064E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM064E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Update RT and associate
                //==============================

                if ( getDpSubscribeFrame() != null ) {
                    //------------------------------
                    // Disassociate RT from RS
                    //------------------------------

                    Subscription.disassociateAllReplSubTables( context, getSubscription().getId() );

                    // All tables are first disassociated from the subscription, then each table of
                    // newst is associated again with a 1-based position, so the stored order
                    // follows the vector order; three tables get positions 1, 2 and 3. The first
                    // failure stops with DSYM070E.
                    for ( int i = 0; i < newst.getSubscriptionRDbSubTables().size(); i++ ) {
                        SubscriptionRDbSubTable rst = ( ( SubscriptionRDbSubTable ) newst.getSubscriptionRDbSubTables().elementAt( i ) );

                        //------------------------------
                        // Associate RT
                        //------------------------------

                        Subscription.associateReplSubTable( context, getSubscription().getId(), rst, i + 1 );

                        if ( context.apiError() ) {
                            displayedError = true;
                            DSYUtilGUI.displayDSYMessage( Messages.DSYM070E, UICache.array( idPage.getName() ), context );

                            if ( DSYUtilities.tracingExit() )
                                DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM070E" } );

                            return processCleanup( false );
                        }
                    }
                }

                //==============================
                // Replicaton Type
                //==============================

                //----------------------------
                // Initialize
                //----------------------------

                if ( getDpSubscribeFrame() != null ) {
                    // Members come from the attached frame's submembers, not from newst; each one
                    // provides its table object and its target column definitions.
                    GenericObjectVector submembers = getDpSubscribeFrame().getSubMembers();

                    for ( int i = 0; i < submembers.size(); i++ ) {
                        DPSubMember submember = ( DPSubMember ) submembers.elementAt( i );
                        SubscriptionRDbSubTable rst = submember.getSubscriptionRDbSubTable();
                        // The table id can change after the reassociation above, so the old id is
                        // kept for deleting custom logic and the new id is looked up under the
                        // subscription id.
                        String oldId = rst.getId();

                        rst.setId( rst.lookupId( context, getSubscription().getId() ) );

                        //------------------------------
                        // Disassociate all existing columns before
                        // associating them again
                        //------------------------------

                        Vector subColumns = submember.getMemberDef().getTargetColumnList();
                        // Columns are cleared for the new table id and then associated one by one
                        // from the member's target column list. Any failure stops with DSYM138E.
                        com.ibm.mobileservices.admin.server.RDbTableInfo.disassociateAllColumns( context, rst.getId() );

                        for ( int ii = 0; ii < subColumns.size(); ii++ ) {
                            DPSubColumn subcol = ( DPSubColumn ) subColumns.elementAt( ii );

                            RDbColumnInfo rdbcol = subcol.getRDbColumnInfo();
                            com.ibm.mobileservices.admin.server.RDbTableInfo.associateColumn( context, rst.getId(), rdbcol );

                            if ( context.apiError() ) {
                                displayedError = true;
                                DSYUtilGUI.displayDSYMessage( Messages.DSYM138E, UICache.array( idPage.getName() ), context );

                                if ( DSYUtilities.tracingExit() )
                                    DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM138E" } );

                                return processCleanup( false );
                            }
                        }

                        //----------------------------
                        // Reset ids in custom logic instances
                        // to point to new table id
                        //----------------------------

						if (CustomLogicInstance.isSupported())
						{
							// When custom logic is supported, rows under both the old and the new
							// table id are deleted. Each instance is then pointed at the new id
							// and inserted again, and a failed insert stops with DSYM169E naming
							// the logic type.
							CustomLogicInstance.delete(context, oldId);
							CustomLogicInstance.delete(context, rst.getId());

	                        for (int j = 0; j < rst.getCustomLogic().size(); j++)
		                    {
			                    CustomLogicInstance customLogic = (CustomLogicInstance)rst.getCustomLogic().elementAt(j);
				                customLogic.setObject_id(rst.getId());
	    
		                        customLogic.insert(context);
			                    if ( context.apiError() )
				                {
					                displayedError = true;
						            DSYUtilGUI.displayDSYMessage( Messages.DSYM169E, new String[]{ getIdPage().getName(), customLogic.getTypeToString() }, context );
							        if ( DSYUtilities.tracingExit() )
								        DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM169E" } );
									 
	                                return processCleanup( false );
		                        }
			        		}
						}
                    }

                   //==============================
                   // verify row filter statements
                   //==============================
                   boolean global_RowFilter_OutOfScope_Delete = DSYPropertiesInstance.getSingleInstance().getInt( "DSYGdflt", "RowFilter.OutOfScope.Delete", 0 ) == 1;

                   // global_RowFilter_OutOfScope_Delete is true only when the DSYGdflt property
                   // RowFilter.OutOfScope.Delete is exactly 1; the default 0 leaves it false. For
                   // example, with the global value off, a table whose joinfilter is 2 is not
                   // checked, while one with 1 still is.
                   for ( int i = 0; i < submembers.size(); i++ ) {
                       DPSubMember submember = ( DPSubMember ) submembers.elementAt( i );
                       SubscriptionRDbSubTable rst = submember.getSubscriptionRDbSubTable();
                       int table_RowFilter_OutOfScope_Delete = rst.getJoinfilter();
                       // 1 always checks the filter, 2 only when the global setting is on
                       if (( table_RowFilter_OutOfScope_Delete == 1) || ( global_RowFilter_OutOfScope_Delete && (table_RowFilter_OutOfScope_Delete == 2) )) {
                          // A null or blank mirror-to-target filter is skipped. Otherwise it is
                          // parsed with the mirror userid, and any Throwable from the parser, not
                          // only an Exception, stops the save with DSYM175E naming the
                          // subscription and the target table.
                          String filter = rst.getWhere_clause_MirrorToTarget();
                          if ( (filter != null) && (! filter.trim().equals("")) ) {
                             try {
                                 FilterParser parser = new FilterParser(filter, newst.getMirrorAs().getUserid());
                                 parser.filter();
									}
									catch (Throwable exc) {
                              displayedError = true;
                              DSYUtilGUI.displayDSYMessage( Messages.DSYM175E,
                                    new String[] { idPage.getName(), rst.getTargetName(), exc.toString() },
                                    context );

                              if ( DSYUtilities.tracingExit() )
                                 DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM175E" } );

                              return processCleanup( false );
									}
	                 	     }
			             }
                   } // end for ...
                }

                //==============================
                // Update association tables
                //==============================

                if ( ( ( CommonSloshBucketPage ) ( applicationsPage ) ).isChanged() ) {
                    // Application links are updated from the page's original and new selections
                    // only when the applications page changed.
                    Application.updateApplicationsForSubscriptionId( context, getSubscription().getId(), ( ( CommonSloshBucketPage ) ( applicationsPage ) ).getOriginalSelected(), ( ( CommonSloshBucketPage ) ( applicationsPage ) ).getNewSelected() );
                }

                //------------------------------
                // validate selected applications
                //------------------------------

                for ( int i = 0; i < ( ( CommonSloshBucketPage ) ( applicationsPage ) ).getNewSelected().size(); i++ ) {
                    // After the link update, each newly selected application must still have
                    // unique target tables. The first application that fails stops the save with
                    // DSYM086E.
                    Application a = ( ( Application ) ( ( CommonSloshBucketPage ) ( applicationsPage ) ).getNewSelected().elementAt( i ) );

                    if ( !a.targetTablesUnique( context ) ) {
                        displayedError = true;
                        DSYUtilGUI.displayDSYMessage( Messages.DSYM086E, UICache.array( idPage.getName() ), context );

                        if ( DSYUtilities.tracingExit() )
                            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "DSYM086E" } );

                        return processCleanup( false );
                    }
                }

                //==============================
                // Block until replicate
                //==============================

				// flip logic; a checked box means do not block until replicate
            getSubscription().setBlockUntilReplicate( DSYUtilities.toYN(!blockUntilReplicateCB.isSelected()));
            // The subscription object is updated first and the same value is then stored, so the
            // in-memory and stored settings agree; a checked box stores toYN(false).
            getSubscription().updateBlockUntilReplicate( context, getSubscription().getBlockUntilReplicate() );

                //=============================
                // Update timestamp
                //=============================

                if ( isEdit() ) {
                    // The timestamp is updated only for edits.
                    getSubscription().updateTimestamp( context );
                }
            }      //end try
            catch ( SQLException e ) {
                // A SQLException from setAutoCommit or any other JDBC call in the block is
                // reported here, and control then continues to the final step below.
                DSYUtilGUI.handleException( e );
            }      //end catch
        }

        // With a frame attached, the last step belongs to the frame's processOKButton, and this
        // method does not call processCleanup itself. Without a frame, processCleanup(true)
        // commits and finishes here.
        if ( getDpSubscribeFrame() != null ) {
            if ( DSYUtilities.tracingEntry() )
                DSYUtilities.traceEntry( CLASSNAME, "processOKButton", new Object[]{
                    "call DPSubscribeFrame.processOKButton" } );

            getDpSubscribeFrame().processOKButton();

            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{
                    "done DPSubscribeFrame.processOKButton" } );

        } else {
            processCleanup( true );
        }

        if ( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME, "processOKButton", new Object[]{ "done!" } );

        // true is returned after either hand-off. Failures routed through processCleanup(false)
        // returned false earlier.
        return true;
    }

    // -----------------------------------------------------

    public boolean processDPROPRSubscriptionComplete() {
        // Finishes a save from outside this method. With a frame attached and either DPROPR flag
        // false, the save is rolled back through processCleanup(false); otherwise
        // processCleanup(true) completes it. The result of the cleanup is returned.
        if ( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME, "processDPROPRSubscriptionComplete", null );

        boolean sw = false;

        //============================
        // Error occurred during update
        //============================

        if ( ( getDpSubscribeFrame() != null ) && ( ( !getIsDPSubscriptionValid() ) || ( !getIsDPSubscriptionSuccessful() ) ) )
        {
            if ( DSYUtilities.tracingError() )
                DSYUtilities.traceError( CLASSNAME, "processDPROPRSubscriptionComplete", "DPROPR subscription failed" );

            sw = processCleanup( false );

            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processDPROPRSubscriptionComplete", new Object[]{ "kickout; state=" + sw } );

            return sw;
        }

        // createSessionMonitorTables is set only on this successful route.
        createSessionMonitorTables = true;

        sw = processCleanup( true );

        // DSYM100I is shown only for a new subscription that completed with no error message
        // shown. For example, a DSYM072E from a failed mirror setup during cleanup suppresses it.
        if ( sw && !displayedError && !isEdit() ) {
            DSYUtilGUI.displayDSYMessage( Messages.DSYM100I, UICache.array( idPage.getName() ) );
        }

        if ( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME, "processDPROPRSubscriptionComplete", new Object[]{ "state=" + sw } );

        return sw;
    }

    // -----------------------------------------------------

    private boolean processCleanup( boolean successful ) {
        // false rolls back con, frees it, deletes a new subscription object, rebuilds dropped
        // mirror tables and releases the mirror and subscription blocks, then returns false. true
        // commits, alters capture settings, sets up added mirror tables, updates the caches,
        // requests replication, may close the dialog, and returns true. The buttons stay disabled
        // during the work and are enabled again before either return.
        if ( DSYUtilities.tracingEntry() )
            DSYUtilities.traceEntry( CLASSNAME, "processCleanup", new Object[]{ String.valueOf( successful ) } );

        showStatusInfo( "" );
        enableButtons( false );

        if ( !successful ) {
            //------------------------------
            // Rollback
            //------------------------------

            try {
                // Rollback and restoring auto-commit come before freeConnection. A SQLException is
                // reported, and cleanup continues.
                con.rollback();
                con.setAutoCommit( true );
            } catch ( SQLException e ) {
                DSYUtilGUI.handleException( e );
            }

            getSubscription().getDatabase().freeConnection( con );
            // The frame's dproprCleanup runs on both outcomes.
            if ( getDpSubscribeFrame() != null ) {
                getDpSubscribeFrame().dproprCleanup();
            }

            //------------------------------
            // Remove cached blank subscription.
            //------------------------------

            if ( !isEdit() ) {
                getSubscription().delete();
            }

            //------------------------------
            // Updating Management Console Database
            //------------------------------

            showStatusInfo( DSYStringPool.get( 266 ) );

			// if any tables were dropped, recreate them
			if ( isEdit() && (getDpSubscribeFrame() != null) && (delTables.size() > 0) )
			{
				// Tables dropped in processOKButton are rebuilt from originalEditObject in the
				// reverse order of the drop: ReplicationTableMgr.setup first, then
				// LookupFiltering.createSub, on a mirror connection released in finally. Any
				// failure is only traced, so the rest of the rollback still runs.
				try {
               DProprSub dpSub = Compatibility.createReplSub(originalEditObject);
               Connection mirrCon = null;
               ConnectionFactory conFact = null;
               Mirror mirror = ((RDbSub) dpSub).getMirror();
               try {
                  conFact = ((DataSource) mirror).connect();
                     if (conFact == null) {
                        throw new CannotConnectToDatabaseException(mirror);
                     }
                     mirrCon = conFact.getConnection();
                     if (mirrCon == null) {
                        throw new CannotConnectToDatabaseException(mirror);
                     }
                     RDbTableInfo[] tablesToDelete = Compatibility.convertTables(dpSub, delTables);

                     // recreate deleted tables
                     if (DSYUtilities.tracingEntry()) {
                        DSYUtilities.traceEntry(CLASSNAME, "processCleanup", new Object[] {
                                    "call ReplicationTableMgr.setup to recreate dropped tables", DSYUtilities.toString(addTables)});
                     }
                     ReplicationTableMgr.setup(mirrCon, ((DataSource) mirror).getDatabase(), Arrays.asList(tablesToDelete));

                     if (DSYUtilities.tracingExit()) {
                        DSYUtilities.traceExit(CLASSNAME, "processCleanup", new Object[] {"done ReplicationTableMgr.setup"});
                     }
               
                     if (DSYUtilities.tracingEntry()) {
                        DSYUtilities.traceEntry(CLASSNAME, "processCleanup", new Object[] {
                                    "call LookupFiltering.createSubscription to recreate dropped tables",
                                    DSYUtilities.toString(addTables)});
                     }
                  
                     LookupFiltering.createSub(mirrCon, dpSub, tablesToDelete);

                     if (DSYUtilities.tracingExit()) {
                        DSYUtilities.traceExit(CLASSNAME, "processCleanup", new Object[] {"done LookupFiltering.createSubscription"});
                     }
                  } finally {
                     if (conFact != null) {
                        conFact.release(mirrCon);
                     }
                  }
				} catch (Exception exc) {  // not going to do anything, just log error
					if ( DSYUtilities.tracingException() )
						DSYUtilities.traceException( CLASSNAME, "processCleanup failed to recreate dropped tables", exc );
				}
			}


			try
			{
				// The mirror block is released only if a quiesce took place. Failures are traced
				// and ignored, so the subscription unblock below still runs.
				if (replicateInstance != null)
				{
					if ( DSYUtilities.tracingInfo() )
						DSYUtilities.traceInfo( CLASSNAME, "processCleanup", "Step #6: unblock mirror" );

					replicateInstance.unblock();
				}
			} catch (Exception exc )
			{
				if ( DSYUtilities.tracingException() )
					DSYUtilities.traceException( CLASSNAME, "processCleanup-unblock", exc );
			}

			//------------------------------
			// Unblock subscription
			//------------------------------

			if (isEdit())
			{
				try
				{
					if ( DSYUtilities.tracingInfo() )
						DSYUtilities.traceInfo( CLASSNAME, "processCleanup", "Step #7: unblock subscription" );

                   // only unblock if it was not blocked manually
                   if ( origBlock ) {
                      if ( DSYUtilities.tracingInfo() )
                         DSYUtilities.traceInfo( this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user" );
                   } else {
                      getSubscription().unblock();
                   }
				}
				catch (Exception exc)
				{
					if ( DSYUtilities.tracingException() )
						DSYUtilities.traceException( CLASSNAME, "processCleanup-unblock", exc );
				}
			}

            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processCleanup", new Object[]{ "kickout; not successful" } );

            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processCleanup", new Object[]{ "false" } );

			// The buttons are enabled again before returning false, so the user can correct the
			// input and retry.
			enableButtons( true );
            return false;
        }

        //============================
        // Commit
        //============================

        try {
            // The commit makes the writes on con permanent. Auto-commit is restored, the frame is
            // cleaned up and the connection is freed before the remaining work, which uses other
            // connections.
            con.commit();
            con.setAutoCommit( true );
        } catch ( SQLException e ) {
            DSYUtilGUI.handleException( e );
        }

        if ( getDpSubscribeFrame() != null ) {
            getDpSubscribeFrame().dproprCleanup();
        }

        getSubscription().getDatabase().freeConnection( con );

		// for new subscriptions, add the subscription to its folder
        if (! isEdit() && commonFolder != null )
		{
            ((DB2UDBObjectUI) getSubscription()).setParentTreeObject( commonFolder );
            ((SubscriptionFolder) ((DB2UDBObjectUI) getSubscription()).getParentTreeObject()).addSubscription( getSubscription() );
        }

        //============================
        // Refresh subscription
        //============================

        getSubscription().refreshSubscription();
        // The subscription is refreshed so that the capture loop and the table diff below work
        // from the committed table list.
        Device.getReferencedDevices( getSubscription() );

        //------------------------------
        // Cleanup capture schemas
        //------------------------------

        DSYDatabase masterdb = newst.getMasterAs().connect();
        DSYDatabase mirrordb = newst.getMirrorAs().connect();
        DSYDatabaseObject masterdbobj = null;
        DSYDatabaseObject mirrordbobj = null;

        // Each table's source on the master and target on the mirror is altered with DATA CAPTURE
        // CHANGES INCLUDE LONGVAR COLUMNS. Failures never stop the loop: on the master, an error
        // whose code equals SQLCODE_UNEXPECTED_TOKEN is not even traced, and on the mirror any
        // exception is traced.
        for ( int i = 0; i < getSubscription().getObjectAsDPropr().getSubscriptionRDbSubTables().size(); i++ ) {
            SubscriptionRDbSubTable rst = ( ( SubscriptionRDbSubTable ) getSubscription().getObjectAsDPropr().getSubscriptionRDbSubTables().elementAt( i ) );

            try {
                masterdbobj = masterdb.executeUpdate( new StringBuffer().append( "ALTER TABLE " ).append( rst.getSourceName() ).append( " DATA CAPTURE CHANGES INCLUDE LONGVAR COLUMNS" ).toString() );
            } catch ( SQLException e ) {
                if ( e.getErrorCode() != SQLCODE_UNEXPECTED_TOKEN ) {
                    if ( DSYUtilities.tracingException() )
                        DSYUtilities.traceException( CLASSNAME, "processCleanup", e );
                }
            }

            masterdb.close( masterdbobj );

            try {
                mirrordbobj = mirrordb.executeUpdate( new StringBuffer().append( "ALTER TABLE " ).append( rst.getTargetName() ).append( " DATA CAPTURE CHANGES INCLUDE LONGVAR COLUMNS" ).toString() );
            } catch ( Exception e ) {
                if ( DSYUtilities.tracingException() )
                    DSYUtilities.traceException( CLASSNAME, "processCleanup", e );
            }

            mirrordb.close( mirrordbobj );
        }

        masterdb.close( masterdbobj );
        mirrordb.close( mirrordbobj );

		// The table diff is taken again after the commit. A new subscription treats all its tables
		// as added; an edit compares originalEditObject with the refreshed subscription. Without a
		// frame, both vectors stay empty and no mirror setup runs.
		addTables = new Vector();
		delTables = new Vector();
        if ( getDpSubscribeFrame() != null ) {
			if (! isEdit())
				addTables = getSubscription().getRDbInfo().getTables();
			else
			{
				Vector[] varray = Subscription.determineAddDeleteTables(originalEditObject, getSubscription());
				addTables = varray[0];
				delTables = varray[1];
			}
        }
		DSYUtilities.traceInfo( CLASSNAME, "processCleanup", new StringBuffer().append( "addTables=" ).append( DSYUtilities.toString(addTables) ).toString() );   
		DSYUtilities.traceInfo( CLASSNAME, "processCleanup", new StringBuffer().append( "delTables=" ).append( DSYUtilities.toString(delTables) ).toString() );   

		if ( getDpSubscribeFrame() != null ) 
		{
			boolean kickOut = false;
			Exception exc = null;

            try {
				// Added tables get ReplicationTableMgr.setup and then LookupFiltering.createSub on
				// the mirror, the same pair used to rebuild dropped tables, on a connection
				// released in finally.
				if (addTables.size() > 0)
				{
                   DProprSub dpSub = Compatibility.createReplSub(getSubscription());
                   Connection mirrCon = null;
                   ConnectionFactory conFact = null;
                   Mirror mirror = ((RDbSub) dpSub).getMirror();

                   try {
                      conFact = ((DataSource) mirror).connect();
                      if (conFact == null) {
							throw new CannotConnectToDatabaseException(mirror);
                      }
                      mirrCon = conFact.getConnection();
                      if (mirrCon == null) {
							throw new CannotConnectToDatabaseException(mirror);
                     }
                     RDbTableInfo[] tablesToAdd = Compatibility.convertTables(dpSub, addTables);

                     if (DSYUtilities.tracingEntry()) {
                        DSYUtilities.traceEntry(CLASSNAME, "processCleanup", new Object[] {
                                    "call ReplicationTableMgr.setup", DSYUtilities.toString(addTables)});
                     }
                     ReplicationTableMgr.setup(mirrCon, ((DataSource) mirror).getDatabase(), Arrays.asList(tablesToAdd));

                     if (DSYUtilities.tracingExit()) {
                        DSYUtilities.traceExit(CLASSNAME, "processCleanup", new Object[] {"done ReplicationTableMgr.setup"});
                     }

                     if (DSYUtilities.tracingEntry()) {
                        DSYUtilities.traceEntry(CLASSNAME, "processCleanup", new Object[] {
                                    "call LookupFiltering.createSubscription", DSYUtilities.toString(addTables)});
                     }
                     LookupFiltering.createSub(mirrCon, dpSub, tablesToAdd);
                     if (DSYUtilities.tracingExit()) {
                        DSYUtilities.traceExit(CLASSNAME, "processCleanup", new Object[] {"done LookupFiltering.createSubscription"});
                     }
                  } finally {
                     if (conFact != null) {
                        conFact.release(mirrCon);
                     }
                  }
               }
            } catch (Exception e) {
					// con is already committed at this point. In edit mode the failure is reported
					// as DSYM073I and the edit stands; for a new subscription it is reported as
					// DSYM072E and the just-committed subscription is deleted.
					kickOut = true;
					exc = e;
            }

				if (kickOut)
				{
					if (isEdit())
					{
		                displayedError = true;
        		        DSYUtilGUI.displayDSYMessage( Messages.DSYM073I, new String[]{ idPage.getName() }, exc);
					}
					else
					{
                  displayedError = true;
                  DSYUtilGUI.displayDSYMessage( Messages.DSYM072E, new String[]{ idPage.getName() }, exc );

						getSubscription().delete();
					}
				}
		}

		// keep the application/subscription ordering consistent before the cache is updated
			DSYDatabase.getSingleInstance().fixApplication_subs_Order();

        //============================
        // Uncache blank subscription
        //============================

        if ( DSYUtilities.tracingInfo() )
            DSYUtilities.traceInfo( CLASSNAME, "processCleanup", "Step #4: remove subscription from cache" );

        DSYDatabase.getSingleInstance().removeSubscriptionFromCache( getSubscription() );

        //============================
        // Fulfill quiesce
        //============================

        if ( replicateInstance != null ) {
            // Replication is requested only when the check box is selected. The mirror block is
            // released afterwards whether or not the request threw.
            try {
            if ( blockUntilReplicateCB.isSelected())
            {
                if ( DSYUtilities.tracingInfo() )
                    DSYUtilities.traceInfo( CLASSNAME, "processCleanup", "Step #5: replicate" );

                //------------------------------
                // Replicate subscription
                //------------------------------

                if ( DSYUtilities.tracingInfo() )
                    DSYUtilities.traceInfo( CLASSNAME, "processCleanup", 
                    new StringBuffer().append( "calling Replicate.requestReplication(" ).append( getSubscriptionDPropr().getMirrorAs().getDatabase() ).append( ")").toString());

                replicateInstance.requestReplication( getSubscriptionDPropr().getMirrorAs().getDatabase() );

                if ( DSYUtilities.tracingInfo() )
                    DSYUtilities.traceInfo( CLASSNAME, "processCleanup", 
                    new StringBuffer().append( "return Replicate.requestReplication(" ).append( getSubscriptionDPropr().getMirrorAs().getDatabase() ).append( ")").toString());
            }
        } catch ( Exception exc ) {
            if ( DSYUtilities.tracingException() )
                DSYUtilities.traceException( CLASSNAME, "processCleanup-requestReplication", exc );
        }

            if ( DSYUtilities.tracingInfo() )
                DSYUtilities.traceInfo( CLASSNAME, "processCleanup", "Step #6: unblock mirror" );

            replicateInstance.unblock();
        }

        //------------------------------
        // Unquiesce and unblock
        //------------------------------

        if (isEdit())
        {
            // The subscription block taken in processOKButton is released last, after the mirror
            // block, unless origBlock shows it was already set before the save.
            try {
				if ( DSYUtilities.tracingInfo() )
					DSYUtilities.traceInfo( CLASSNAME, "processCleanup", "Step #7: unblock subscription" );

        // only unblock if it was not blocked manually
        if ( origBlock ) {
          if ( DSYUtilities.tracingInfo() )
             DSYUtilities.traceInfo( this.getClass().getName(), "processOKButton", "skipping unblock as subscription was manually blocked by user" );
        } else {
          getSubscription().unblock();
        }
            } catch ( Exception exc ) {
                if ( DSYUtilities.tracingException() )
                    DSYUtilities.traceException( CLASSNAME, "processCleanup-unblock", exc );
            }
        }

        //------------------------------
        // Flush cache
        //------------------------------

		if ( originalEditObject != null)
		{		
			// Only flush the cache of sources if the master or mirror source was changed
			if (getSubscription().getObjectAsDPropr().getMasterAs().isChanged(originalEditObject.getObjectAsDPropr().getMasterAs()))
			{
            // Only edits have a baseline. The data source cache is flushed when the master differs
            // from it, or otherwise when a non-null mirror differs from it.
            DSYDatabase.getSingleInstance().flushCache();
         }
         else if ((getSubscription().getObjectAsDPropr().getMirrorAs() != null) && 
            (getSubscription().getObjectAsDPropr().getMirrorAs().isChanged(originalEditObject.getObjectAsDPropr().getMirrorAs())))
			{
            DSYDatabase.getSingleInstance().flushCache();
         }
		}

        getSubscription().refreshSubscription();

        //------------------------------
        // Close the dialog unless applying
        //------------------------------

        if ( !isApply )
        {
            // OK closes the dialog here and Apply skips this step. The status message, reset and
            // button enabling below still run after shutdown.
            if ( DSYUtilities.tracingExit() )
                DSYUtilities.traceExit( CLASSNAME, "processCleanup", new Object[]{ "done! exiting dialog" } );

			enableButtons(true);
            shutdown();
        }

        //============================
        // Reset for adding more
        //============================

        showStatusInfo( DSYStringPool.get( 265 ) );
        // After a successful save the pages are reloaded and the frame and DPROPR flags are
        // cleared, so after Apply the dialog is ready for the next change.
        processResetButton();

        //============================
        //
        //============================

        enableButtons( true );

        if ( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME, "processCleanup", new Object[]{ "done!" } );

        if ( DSYUtilities.tracingExit() )
            DSYUtilities.traceExit( CLASSNAME, "processCleanup", new Object[]{ "true" } );

        return true;
    }

    // -----------------------------------------------------

    private void enableButtons( boolean state ) {
        // OK is disabled again whenever hasAliveServers is set, so no caller can enable it. Help
        // is never touched.
        okButton.setEnabled( state );
		if (hasAliveServers)
			okButton.setEnabled(false);
        cancelButton.setEnabled( state );
        applyButton.setEnabled( state );
        resetButton.setEnabled( state );
    }

    // -----------------------------------------------------
    //    Public - refresh the mirror credentials after the
    //             mirror tableSource changed
    // -----------------------------------------------------

    public void processReplicationMirrorChanged() {
        // Returns at once before the authentication page exists. Otherwise the attached frame and
        // both DPROPR flags are cleared, and setIsDPSubscriptionValid(false) makes checkButtons
        // reevaluate OK and Apply.
        if ( authPage == null )
        {
            return;
        }

        //============================
        // Clear DPROPR subscription
        //============================

        setDpSubscribeFrame( null );
        setIsDPSubscriptionValid( false );
        setIsDPSubscriptionSuccessful( false );

        //============================
        // Get mirror info
        //============================

        Context context = new Context( null );
        // The local context and connection hide the fields of the same names, so the transaction
        // state that processOKButton uses is not touched.
        Connection con = getSubscription().getDatabase().getConnection( context );

        if ( context.getSQLException() == null ) {
            try {
                SubscriptionDPropr st = getSubscriptionDPropr();

                // The mirror row is found by the mirror name on the page. When it exists and
                // refreshes, its userid and password fill the second credential set, with null
                // values shown as empty. With no row, or on any exception, all three mirror fields
                // are blanked. Password and confirmation always get the same value, so the OK
                // check passes.
                st.getMirrorAs().setId( SubscriptionDProprMirror.lookupId( context, getTableMirror() ) );

                if ( st.getMirrorAs().getId() != null ) {
                    st.getMirrorAs().refresh();

                    if ( st.getMirrorAs().getUserid() != null ) {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid2( st.getMirrorAs().getUserid() );
                    } else {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid2( "" );
                    }

                    if ( st.getMirrorAs().getPassword() != null ) {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword2( st.getMirrorAs().getPassword() );
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword2( st.getMirrorAs().getPassword() );
                    } else {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword2( "" );
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword2( "" );
                    }
                } else {
                    ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid2( "" );
                    ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword2( "" );
                    ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword2( "" );
                }
            } catch ( Exception e ) {
                ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid2( "" );
                ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword2( "" );
                ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword2( "" );
            }
        }

        getSubscription().getDatabase().freeConnection( con );
    }

    // -----------------------------------------------------
    //    Public - refresh the master credentials after the
    //             master tableSource changed
    // -----------------------------------------------------

    public void processReplicationSourceChanged() {
        // Same steps as the mirror handler, for the master credential set. The master row is
        // looked up by the system, instance and database already held in the working object, not
        // by values read from the page.
        if ( authPage == null )
        {
            return;
        }

        //============================
        // Clear DPROPR subscription
        //============================

        setDpSubscribeFrame( null );
        setIsDPSubscriptionValid( false );
        setIsDPSubscriptionSuccessful( false );

        //============================
        // Get master info
        //============================

        Context context = new Context( null );
        Connection con = getSubscription().getDatabase().getConnection( context );

        if ( context.getSQLException() == null ) {
            try {
                SubscriptionDPropr st = getSubscriptionDPropr();

                st.getMasterAs().setId( SubscriptionDProprMaster.lookupId( context, st.getMasterAs().getSystem(), st.getMasterAs().getInstance(), st.getMasterAs().getDatabase() ) );

                if ( st.getMasterAs().getId() != null ) {
                    st.getMasterAs().refresh();

                    if ( st.getMasterAs().getUserid() != null ) {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid( st.getMasterAs().getUserid() );
                    } else {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid( "" );
                    }

                    if ( st.getMasterAs().getPassword() != null ) {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword( st.getMasterAs().getPassword() );
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword( st.getMasterAs().getPassword() );
                    } else {
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword( "" );
                        ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword( "" );
                    }
                } else {
                    ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid( "" );
                    ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword( "" );
                    ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword( "" );
                }
            } catch ( Exception e ) {
                ( ( CommonAuthenticationPage ) getAuthPage() ).setUserid( "" );
                ( ( CommonAuthenticationPage ) getAuthPage() ).setPassword( "" );
                ( ( CommonAuthenticationPage ) getAuthPage() ).setConfirmPassword( "" );
            }
        }

        getSubscription().getDatabase().freeConnection( con );
    }

    // -----------------------------------------------------
    //    Public - adapter changed, nothing to do
    // -----------------------------------------------------

    public void processAdapterChanged() {
    }

    // -----------------------------------------------------
    //    Public - check all pages
    // -----------------------------------------------------

    public void checkAllPages() {
        // Delegates to checkButtons.
        checkButtons();
    }

    // -----------------------------------------------------
    //    Private - All pages valid?
    // -----------------------------------------------------

    private boolean allIsValid() {
        // All three pages must be valid here; unlike checkButtons, an empty applications page is
        // not accepted.
        if ( idPage.isPageValid() && ( ( CommonAuthenticationPage ) ( getAuthPage() ) ).isPageValid() && ( ( CommonSloshBucketPage ) ( applicationsPage ) ).isPageValid() ) {
            return true;
        } else {
            return false;
        }
    }

    // -----------------------------------------------------
    //    Private - Control button enablement
    // -----------------------------------------------------

    private void checkButtons() {
        // Returns early until all three pages and the Reset button exist. makeMainPanel builds the
        // south panel before the center panel, so the pages are the last to exist.
        if ( ( idPage == null ) || ( authPage == null ) || ( applicationsPage == null ) ) {
            return;
        }

        if ( resetButton == null )
        {
            return;
        }

        boolean state = false;

        // The pages count as valid when identification and authentication are valid and the
        // applications page is either empty or valid. For example, in add mode with valid pages
        // but no DPROPR validation yet, the test below still forces OK off.
        if ( idPage.isPageValid() && ( ( CommonAuthenticationPage ) getAuthPage() ).isPageValid() && ( ( ( CommonSloshBucketPage ) ( applicationsPage ) ).isEmpty() || ( ( CommonSloshBucketPage ) applicationsPage ).isPageValid() )) {
            state = true;
        }

        //------------------------------
        // Disable if DPROPR subscription did not validate or
        // failed during processing
        //------------------------------

        if ( ( ( getDpSubscribeFrame() != null ) && ( !getIsDPSubscriptionValid() ) ) || ( ( !isEdit() ) && ( !getIsDPSubscriptionValid() ) ) ) {
            state = false;
        }

        // Apply takes OK's final state, including the alive-server rule. Reset is enabled only
        // when some page changed.
        okButton.setEnabled( state );
		if (hasAliveServers)
			okButton.setEnabled(false);
        applyButton.setEnabled( okButton.isEnabled() );
        resetButton.setEnabled( isChanged() );
    }

    // -----------------------------------------------------
    //    Private - Page changed?
    // -----------------------------------------------------

    private boolean isChanged() {
        // Used only for the Reset button's enabled state.
        return ( ( idPage.isChanged() ) || ( ( CommonAuthenticationPage ) ( getAuthPage() ) ).isChanged() || ( ( CommonSloshBucketPage ) ( applicationsPage ) ).isChanged() );
    }

    // -----------------------------------------------------
    //    Public - Is adding or modifying
    // -----------------------------------------------------

    public boolean isEdit() {
        return isEdit;
    }

    // -----------------------------------------------------
    //    Public - return idPage object
    // -----------------------------------------------------

    public SubscriptionDProprDialogIdentificationPage getIdPage() {
        return idPage;
    }

    // -----------------------------------------------------
    //    Public - return authPage object
    // -----------------------------------------------------

    public SubscriptionDProprDialogAuthenticationPage getAuthPage() {
        return authPage;
    }

    // -----------------------------------------------------
    //    Public - return the subscription object
    // -----------------------------------------------------

    public Subscription getSubscription() {
        return subscription;
    }

    // -----------------------------------------------------
    //    Public - return the subscription Name
    // -----------------------------------------------------

    public String getName() {
        // Reads the name from the identification page, not from the stored subscription, so it
        // reflects unsaved edits.
        return idPage.getName();
    }

    // -----------------------------------------------------
    //    Public - return the target Mirror
    // -----------------------------------------------------

    public String getTableMirror() {
        return idPage.getTableMirror();
    }

    // -----------------------------------------------------
    //    Public - DPROPR subscription validity
    // -----------------------------------------------------

    public boolean getIsDPSubscriptionValid() {
        return isDPSubscriptionValid;
    }

    public void setIsDPSubscriptionValid( boolean valid ) {
        // This setter rechecks the buttons at once, unlike setIsDPSubscriptionSuccessful, so a
        // change in validity shows on OK and Apply immediately.
        isDPSubscriptionValid = valid;
        checkButtons();
    }

    // -----------------------------------------------------
    //    Public - Return working object
    // -----------------------------------------------------

    public SubscriptionDPropr getSubscriptionDPropr() {
        // The DPROPR object attached to the subscription; during a save, the writes go to its
        // clone newst instead.
        return getSubscription().getObjectAsDPropr();
    }

    // -----------------------------------------------------
    //    Public - allow the create application button
    // -----------------------------------------------------

    public boolean getAllowApplicationCreateButton() {
        return allowApplicationCreateButton;
    }

    public void setAllowApplicationCreateButton( boolean allow ) {
        // Only stored; within this class it is read only through the getter.
        allowApplicationCreateButton = allow;
    }

    // -----------------------------------------------------
    //    Public - dpSubcribeFrame
    // -----------------------------------------------------

    public DPSubscribeFrame getDpSubscribeFrame() {
        return dpSubscribeFrame;
    }

    public void setDpSubscribeFrame( DPSubscribeFrame frame ) {
        // Setting the frame does not recheck the buttons. The change handlers clear it together
        // with the flags, and their setIsDPSubscriptionValid call then triggers the recheck.
        dpSubscribeFrame = frame;
    }

    // -----------------------------------------------------
    //    Public - DPROPR subscription result
    // -----------------------------------------------------

    public boolean getIsDPSubscriptionSuccessful() {
        return isDPSubscriptionSuccessful;
    }

    public void setIsDPSubscriptionSuccessful( boolean successful ) {
        // No button recheck here; processDPROPRSubscriptionComplete reads the flag together with
        // the validity flag.
        isDPSubscriptionSuccessful = successful;
    }

}
