/*
 * Shows a dialog that lists local DB2 databases and lets the user pick one for a subscription,
 * then passes the choice back to the owning subscription dialog. The constructor stores the
 * options and calls init, which builds the north, center and south panels. Building the center
 * panel runs getDatabases, which finds a local instance, loads its databases and filters out
 * unsuitable ones before filling the table model. On OK, processOKButton sends the selected alias
 * to the DPropr dialog's ID page or to a JDBC dialog page. Refresh opens a new dialog with the
 * same stored options and disposes this one, and Create opens a database-creation dialog.
 */
package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYControlDatabaseConst;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.SingleSelectTableModel;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.BasicContainer;
import common.GenericObjectVector;
import common.HotKeyPanel;

import calbefen.DB2System;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;
import calbefen.Host;
import calbefen.Instance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import sg.DatabaseNewSg;

/**
 * Class for prompting for a single database selection
 *
 */
public class
DatabaseSingleSelectDialog extends CommonDialog
    implements ActionListener
{
    /**
     * Owning dialog, typed Object so one class can serve both subscription dialog types; isDPropr
     * and isJdbc tell them apart, and every parent-specific step branches on them.
     */
    private Object parent;
    /**
     * Table of candidate database aliases; processOKButton reads column 0 of its selected row
     * through dataModel.
     */
    private BasicContainer container;
    private SingleSelectTableModel dataModel;

    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JButton createButton;
    private JButton refreshButton;

    /**
     * These option fields are kept, not just used during construction, so processRefreshButton can
     * rebuild an identical dialog.
     */
    private String title = null;
    private String instructions = null;
    private String helpfilename = null;
    /**
     * When false, the control database alias is removed from the list even if it passes every
     * other check.
     */
    private boolean includeDSYCTLDB = false;
    private boolean supportsCreate = true;
    private boolean supportsRefresh = true;
    /**
     * When true, databases already used as mirrors by the other subscription kind are excluded,
     * and in the JDBC case the current master database is hidden too.
     */
    private boolean limitResults = true;
    /**
     * Selects which error message getDatabases shows and whether OK updates the JDBC master page
     * or the mirror page.
     */
    private boolean isMaster = false;

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Corp.";

    // Constructor
    /**
     * Constructor
     *
     */
    public
    DatabaseSingleSelectDialog(Object aDialog,
                               String aTitle,
                               String aInstructions,
                               String aHelpfilename,
                               boolean aIncludeDSYCTLDB,
                               boolean aSupportsCreate,
                               boolean aLimitResults,
                               boolean aIsMaster)
    {
        super(DSYUtilGUI.getJFrame(), aTitle, true, aHelpfilename, "", null, 1L);

        if ( DSYUtilities.tracingConstructor() )
            DSYUtilities.traceConstructor(getClass().getName(), new Object[] { aDialog });

        // Setup progress window
        final ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(79));

        // Initialize variables
        parent = aDialog;
        progressIndicator.stop();
        title = aTitle;
        instructions = aInstructions;
        helpfilename = aHelpfilename;
        includeDSYCTLDB = aIncludeDSYCTLDB;
        supportsCreate = aSupportsCreate;
        limitResults = aLimitResults;
        // Every field must be assigned before init runs, because building the center panel calls
        // getDatabases, which reads parent, isMaster, limitResults and includeDSYCTLDB.
        isMaster = aIsMaster;

        // Create GUI
        init();
    }

    /**
     * Method to initialize
     *
     */
    public void
    init()
    {
        // Make the GUI
        final HotKeyPanel p = new HotKeyPanel();
        p.setLayout(new BorderLayout(5, 5));
        p.setBorder(UICache.EmptyBorder_8_5_5_5);
        // The center panel is built before the south panel, so any error message from getDatabases
        // appears before the OK button exists and before the dialog is shown.
        p.add("North", makeNorthPanel(getPanel()));
        p.add("Center", makeCenterPanel(getPanel()));
        p.add("South", makeSouthPanel(getPanel()));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", p);
        checkButtons();

        // Pack and show window
        addWindowListener(this);
        pack();
        // After pack, the size is raised to at least 500x250 on each axis; for example, a packed
        // 420x310 becomes 500x310.
        int width = 500;
        int height = 250;
        if ( this.getSize().width > width )
            width = this.getSize().width;
        if ( this.getSize().height > height )
            height = this.getSize().height;
        setSize(width, height);
        setVisible(true);
    }

    /*
     * Create title panel
     */

    private JPanel
    makeNorthPanel(JPanel p)
    {
        p.setLayout(new BorderLayout());
        // With null instructions the north panel is added empty and takes no visible space.
        if ( instructions != null )
            p.add("North", new MultiLineLabel(instructions));
        return p;
    }

    private boolean
    isDPropr()
    {
        // Both type tests are false for any other parent type; most branches then do nothing.
        return parent instanceof SubscriptionDProprDialog;
    }

    private boolean
    isJdbc()
    {
        return parent instanceof SubscriptionJdbcDialog;
    }

    /**
     * These casts throw ClassCastException for the wrong parent type, so callers check isDPropr or
     * isJdbc first.
     */
    private SubscriptionDProprDialog
    getParentAsDProprDialog()
    {
        return (SubscriptionDProprDialog) parent;
    }

    private SubscriptionJdbcDialog
    getParentAsJdbcDialog()
    {
        return (SubscriptionJdbcDialog) parent;
    }

    /**
     * Any parent that is not a DPropr dialog takes the JDBC cast, so a parent of a third type
     * fails here.
     */
    private Subscription
    getSubscription()
    {
        if ( isDPropr() )
            return getParentAsDProprDialog().getSubscription();
        else
            return getParentAsJdbcDialog().getSubscription();
    }

    /**
     * Returns the aliases of the local databases that may be chosen: their instance is located,
     * their database objects are fetched, and each one is filtered against the subscription's own
     * master and existing mirror usage.
     */
    private Vector
    getDatabases()
    {
        // Get selected working instance
        Instance workingInstance = null;
        Instance localInstance = null;

        // If selected instance is local, use it
        workingInstance = getSubscription().getDatabase().getInstance();
        // The subscription's own instance is used directly when it is local; otherwise a local
        // instance is sought on the same host.
        if ( workingInstance.isLocal() )
        {
        	localInstance = workingInstance;
        	if ( DSYUtilities.tracingInfo() )
        		DSYUtilities.traceInfo(getClass().getName(),
        				"getDatabases",
        				"working instance "+((DB2UDBObjectUI)workingInstance).getName()+" is local");
        }
        // If selected instance is remote, use the local instance on the remote system (if any)
        else
        {
            // Get the working system from the working host
            DB2System localSystem = null;
            // Remote case: the host's systems are scanned in order, and the first one that reports
            // itself local is taken.
            Host workingHost = workingInstance.getSystem().getHost();
            GenericObjectVector systemsVector = workingHost.getSystems();
            for (int i = 0; i < systemsVector.size(); i++)
            {
                DB2System aSystem = (DB2System) systemsVector.elementAt(i);
                if ( DSYUtilities.tracingInfo() )
                    DSYUtilities.traceInfo(getClass().getName(),
                                           "getDatabases",
                                           "working host "+workingHost.getName()+" has system "+aSystem.getName()+"; local? "+aSystem.isLocal());
                if ( aSystem.isLocal() )
                {
                    localSystem = aSystem;
                    break;
                }
            }

            // Get local instance from local system
            if ( localSystem != null )
            {
                // Within that system, the first instance that reports itself local is used; if
                // there is none, localInstance stays null.
                GenericObjectVector instancesVector = localSystem.getInstances(true);
                for (int i = 0; i < instancesVector.size(); i++)
                {
                    Instance aInstance = (Instance) instancesVector.elementAt(i);
                    if ( DSYUtilities.tracingInfo() )
                        DSYUtilities.traceInfo(getClass().getName(),
                                               "getDatabases",
                                               "local system "+localSystem.getName()+" has instance "+((DB2UDBObjectUI)aInstance).getName()+"; local? "+aInstance.isLocal());
                    if ( aInstance.isLocal() )
                    {
                        localInstance = aInstance;
                        break;
                    }
                }
            }
        }

        // If there is no usable local instance, use an empty vector
        GenericObjectVector v = new GenericObjectVector();
        if ( localInstance != null )
        {
            v = localInstance.getDatabases(true);
            if ( DSYUtilities.tracingInfo() )
                DSYUtilities.traceInfo(
                                       getClass().getName(),
                                       "getDatabases",
                                       "local instance "+((DB2UDBObjectUI)localInstance).getName()+" has "+v.size()+" databases");
        }
        // For no instance, a null list or an empty list, an error is shown (worded by isMaster)
        // and the dialog continues with an empty table.
        if ( localInstance == null
        	|| !localInstance.isLocal()
            || v == null
            || v.size() == 0 )
        {
        	if (isMaster)
            {
                DSYUtilGUI.displayDSYMessage(Messages.DSYM176E);
            }	
        	else
            {
                DSYUtilGUI.displayDSYMessage(Messages.DSYM128E);
            }
            v = new GenericObjectVector();
        }

        // Only databases without a subscription
        Vector databases = new Vector();
        Vector existingDatabases = new Vector();
        // Exclusion crosses subscription kinds: the DPropr dialog hides names already used as JDBC
        // mirrors, and the JDBC dialog hides names already used as replication mirrors; with
        // limitResults false the list stays empty.
        if ( limitResults )
        {
            if ( isDPropr() )
                existingDatabases = DSYDatabase.getSingleInstance().getUniqueJdbcMirrorDatabaseNames();
            else if ( isJdbc() )
                existingDatabases = DSYDatabase.getSingleInstance().getUniqueReplMirrorDatabaseNames();
        }

        Vector existingMirrorDatabaseNamesNotUsingSource = new Vector();
        String sourceName = null;
        // Any exception while reading the source name is swallowed, leaving sourceName null, which
        // is then passed on unchanged.
        try
        {
            if ( isDPropr() )
            	sourceName = getParentAsDProprDialog().getSubscriptionDPropr().getMasterAs().getSID();
            else if ( isJdbc() )
            	sourceName = getParentAsJdbcDialog().getMasterPage().getDatabase();
        }
        catch (Exception e) {}
        // Names already used as mirrors by subscriptions with a different source; any alias found
        // here is rejected below.
        existingMirrorDatabaseNamesNotUsingSource = DSYDatabase.getSingleInstance().getExistingMirrorDatabaseNamesNotUsingSource(sourceName);

        // Add those without subscriptions to the "ok" vector
        for (int i = 0; i < v.size(); i++)
        {
        	// Each database starts as accepted, and the rules below can only clear the flag.
        	boolean adddb = true;

        	String dbname = null;
        	try
        	{
	        	Database db = (Database) v.elementAt(i);
	        	dbname = db.getAlias();
	
	        	// Don't add back the currently selected database
	        	if ( isDPropr() )
	        	{
	        		// In the DPropr case the master's database and the control database are both
	        		// rejected, but only when the subscription and its master are non-null; here
	        		// includeDSYCTLDB does not override the control database check.
	        		if (getParentAsDProprDialog().getSubscriptionDPropr() != null)
		        		if ( getParentAsDProprDialog().getSubscriptionDPropr().getMasterAs() != null )
				        		if ( ( getParentAsDProprDialog().getSubscriptionDPropr().getMasterAs().getDatabase() != null
				        			&& getParentAsDProprDialog().getSubscriptionDPropr().getMasterAs().getDatabase().equalsIgnoreCase(dbname) )
			        				|| dbname.equalsIgnoreCase(DSYControlDatabaseConst.DATABASE) )
				        			adddb = false;
	        	}
	        	else if ( isJdbc() )
	        	{
	        		// The JDBC master may hold a plain alias or a URL; for example, master
	        		// "jdbc:db2:SALES" matches alias "sales" ignoring case, and it is hidden only
	        		// when limitResults is true.
	        		if ( getParentAsJdbcDialog().getMasterPage().getDatabase() != null )
	        			if ( getParentAsJdbcDialog().getMasterPage().getDatabase().equalsIgnoreCase(dbname)
        					|| getParentAsJdbcDialog().getMasterPage().getDatabase().equalsIgnoreCase("jdbc:db2:"+dbname)
        					)
	        				if ( limitResults )
	        					adddb = false;
	        	}
	        	// Databases that are not local are never offered.
	        	if ( adddb )
	        		if ( ! db.isLocal() )
	        			adddb = false;
        	}
        	catch (Exception e)
        	{
        		// Any exception while reading a row, such as a failed cast, drops that row; dbname
        		// may already be set and still feeds the trace.
        		adddb = false;
        	}
        	
        	// Don't add the control database or databases existing subscriptions
        	if ( ! includeDSYCTLDB && dbname != null && dbname.equalsIgnoreCase(DSYControlDatabaseConst.DATABASE) )
        		adddb = false;
            else
        		if ( DSYUtilities.containsIgnoreCase(existingDatabases, dbname) )
        			adddb = false;
        		else
        			if (DSYUtilities.containsIgnoreCase(existingMirrorDatabaseNamesNotUsingSource, dbname) )
        				adddb = false;

        	if ( DSYUtilities.tracingInfo() )
        		DSYUtilities.traceInfo(getClass().getName(), "getDatabases", "add database "+dbname+"? "+adddb);
        	// A null alias is never added, so the model holds only non-null strings.
        	if ( adddb )
            	if ( dbname != null )
            		databases.addElement(dbname);
        }

        return databases;
    }

    private void
    makeContainerPanel(JPanel p)
    {
        p.setLayout(new BorderLayout());
        p.setBorder(new EmptyBorder(7, 7, 7, 7));
        // Mouse and selection events from the table both go to this dialog; selection changes
        // reach valueChanged, which calls checkButtons.
        container = new BasicContainer();
            container.addMouseListener(this);
            dataModel = new SingleSelectTableModel(DSYStringPool.get(252), getDatabases());
            container.setModel(dataModel);
            // Single selection guarantees processOKButton reads exactly one row.
            container.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            final ListSelectionModel rowSM = container.getSelectionModel();
            rowSM.addListSelectionListener(this);
        container.getTableHeader().setReorderingAllowed(true);
        final JScrollPane scroller = new JScrollPane(container);
        // The viewport is 300 wide and 12 rows high; for example, a row height of 16 gives
        // 300x192.
        scroller.setPreferredSize(new Dimension(300, 12 * container.getRowHeight()));
        p.add("Center", scroller);
    }

    /*
     * Create center panel
     */

    private JPanel
    makeCenterPanel(JPanel p)
    {
        // Create buttons
        {
            // Create
            createButton = new JButton(DSYStringPool.get(260));
            createButton.setMnemonic(DSYStringPool.getMnemonicCode(260));
            createButton.addActionListener(this);
            // Create starts disabled when DSYIdfltProperties reports that DB2 version 8 is
            // installed.
            createButton.setEnabled(! DSYIdfltProperties.getSingleInstance().isInstalledDB2Version8());

            // Refresh
            refreshButton = new JButton(DSYStringPool.get(294));
            refreshButton.setMnemonic(DSYStringPool.getMnemonicCode(294));
            refreshButton.addActionListener(this);
        }

        // Container panel & buttons
        JPanel p1a = getPanel();
        makeContainerPanel(p1a);
        JPanel p1b = getPanel();
        p1b.setLayout(new GridLayout(1, 2, 7, 7));
        // Create and Refresh are added together, and only when supportsCreate is true; otherwise
        // neither appears.
        if ( supportsCreate )
        {
            p1b.add(createButton);
            p1b.add(refreshButton);
        }
        JPanel p1b2 = getPanel();
        p1b2.setLayout(new BorderLayout());
        p1b2.add("West", p1b);
        JPanel p1 = getPanel();
        p1.setLayout(new BorderLayout(7, 7));
        p1.add("Center", p1a);
        p1.add("South", p1b2);

        // Collect panels on panel
        JPanel f1 = getPanel();
        f1.setLayout(new BorderLayout());
        f1.add("North", p1);
        p.setLayout(new BorderLayout(7, 7));
        p.add("Center", f1);

        // Return panel
        return p;
    }

    private JPanel
    makeSouthPanel(JPanel p)
    {
        // Create buttons
        okButton = new JButton(DSYStringPool.get(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton = new JButton(DSYStringPool.get(263));
        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Not default-capable, so Cancel can never become the dialog's default button.
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
        JPanel p1b = getPanel();
        p1b.setLayout(new GridLayout(1, 3, 7, 7));
        p1b.add(okButton);
        p1b.add(cancelButton);
        p1b.add(helpButton);


        // Collect panels on panel
        p.setLayout(new BorderLayout(7, 7));
        p.add("East", p1b);

        // Return panel
        return p;
    }

    /*
     * Process actions
     */

    /**
     * Method which is called when buttons are pressed
     *
     * @param e ActionEvent that happened
     */
    public void
    actionPerformed(ActionEvent e)
    {
        // We determine which button caused the event, and pass control to a
        // method to handle pressing that button.

        if ( e.getSource().equals(okButton) )
            processOKButton();
        else if ( e.getSource().equals(cancelButton) )
            processCancelButton();
        else if ( e.getSource().equals(helpButton) )
            processHelpButton();
        else if ( e.getSource().equals(createButton) )
            processCreateButton();
        else if ( e.getSource().equals(refreshButton) )
            processRefreshButton();

        // Recheck buttons
        checkButtons();
    }

    /**
     * Method which is called when items in the list are selected
     *
     * @param e ListSelectionEvent that happened
     */
    public void
    valueChanged(ListSelectionEvent e)
    {
        // Each selection change re-evaluates button states, as each button action does.
        checkButtons();
    }

    private void
    checkButtons()
    {
    }

    /*
     * Shutdown
     */

    /**
     * Method to shut down the dialog
     *
     * @return Nothing
     */
    private void
    shutdown()
    {
        // Make the dialog go away
        setVisible(false);
        // Shared exit for Cancel, OK, Refresh and the window close box; the dialog is hidden and
        // then its resources are released.
        dispose();
    }

    /**
     * Process MS Windows "X" icon to close window
     *
     * @param e   Window event that happened
     */
    public void
    windowClosing(WindowEvent e)
    {
        // The superclass handling runs first, then the dialog is disposed like any other exit.
        super.windowClosing(e);
        shutdown();
    }

    /**
     * Method to handle help button
     *
     * @return Nothing
     */
    private void
    processHelpButton()
    {
        showHelp();
    }

    /**
     * Method to handle cancel button
     * Done without confirming if anything changed
     *
     * @return Nothing
     */
    private void
    processCancelButton()
    {
        shutdown();
    }

    /**
     * Method to handle OK button
     *
     * @return Nothing
     */
    private void
    processOKButton()
    {
        // With no row selected, nothing is written back, but the dialog still closes.
        if ( container.getSelectedRow() > -1 )
        {
	        // Concatenation with "" turns the cell value into a String, giving "null" for a null
	        // cell.
	        String newName = ""+dataModel.getValueAt(container.getSelectedRow(), 0);
	        if ( isDPropr() )
	        {
	            // The ID page is updated only when the choice differs from the current table
	            // mirror, so reselecting the same database triggers nothing.
	            if ( ! getParentAsDProprDialog().getIdPage().getTableMirror().equals(newName) )
	            	getParentAsDProprDialog().getIdPage().processMirrorDatabaseButton(newName);
	        }
	        else if ( isJdbc() )
        	{
	            // isMaster chooses whether the master page or the mirror page receives the choice;
	            // both are cast to CommonJdbcDatasourcePage to reach processDatabaseSelectButton.
	            if ( isMaster )
	            {
		            if ( ! newName.equals(getParentAsJdbcDialog().getMasterPage().getDatabase()) )
		            	((CommonJdbcDatasourcePage) getParentAsJdbcDialog().getMasterPage()).processDatabaseSelectButton(newName);
		        }
	            else
	            {
	            	if ( ! ((CommonJdbcDatasourcePage)getParentAsJdbcDialog().getMirrorPage()).getDatabase().equals(newName) )
	            		((CommonJdbcDatasourcePage) getParentAsJdbcDialog().getMirrorPage()).processDatabaseSelectButton(newName);
	            }
	        }
        }

        // Shutdown
        shutdown();
    }

    /**
     * Method to handle create button
     *
     * @return Nothing
     */
    private void
    processCreateButton()
    {
    	// Opens a creation dialog for the subscription's database; this call does not reload the
    	// list, which changes only after Refresh rebuilds the dialog.
    	if ( isDPropr() )
    		new DatabaseNewSg(getParentAsDProprDialog().getSubscription().getDatabase());
    	else if ( isJdbc() )
    		new DatabaseNewSg(getParentAsJdbcDialog().getSubscription().getDatabase());
    }
    
    /**
     * Method to handle refresh button
     *
     * @return Nothing
     */
    private void
    processRefreshButton()
    {
        // Shut down previous dialog
        hide();

        // Redirect to a different dialog
        if ( isDPropr() )
            new DatabaseSingleSelectDialog(getParentAsDProprDialog(),
                                           title,
                                           instructions,
                                           helpfilename,
                                           includeDSYCTLDB,
                                           supportsCreate,
                                           limitResults,
                                           isMaster);
        else if ( isJdbc() )
            new DatabaseSingleSelectDialog(getParentAsJdbcDialog(),
                                           title,
                                           instructions,
                                           helpfilename,
                                           includeDSYCTLDB,
                                           supportsCreate,
                                           limitResults,
                                           isMaster);

        // Shutdown
        shutdown();
    }

}
