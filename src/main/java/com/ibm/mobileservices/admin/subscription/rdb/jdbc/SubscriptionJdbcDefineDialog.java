/*
 * Shows the dialog where the tables of a JDBC subscription are chosen, ordered and configured,
 * keeping them in selectedTables, which the CommonContainer displays row by row. Add runs a
 * metadata query into availableTables and opens SubscriptionJdbcDefineAddTableDialog, which calls
 * back into processFilterChanged, processAddTable or processEditTable; those validate a table
 * before it enters selectedTables. Clicks in the permission and encryption columns toggle Y/N
 * flags on the selected row in place. Most changes end in checkPage, which clears the status line
 * and reruns the isAllValid checks that enable OK, so the first failed check leaves its message on
 * the status line. Most edits also call parent.setDisplayedDefineDialog().
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionTimingDialog;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.CommonContainer;
import common.ContainerColumn;
import common.GenericObjectVector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

/**
 * The dialog for creating or editing a JDBC Subscription (second page/dialog).
 * This class handles the table definition dialog;
 * the class SubscriptionJdbcDialog handles all the dialogs.
 */
public class SubscriptionJdbcDefineDialog extends CommonDialog implements MouseListener
{
    // GUI components
    private JButton okButton, timingButton, cancelButton, helpButton, advancedButton;
    private JButton addButton, editButton, removeButton;

    /**
     * Created when the field is initialised rather than in makeCenterPanel, which only adds their
     * mnemonics and listeners; checkButtons enables both or neither.
     */
    private JButton upButton = new JButton(DSYStringPool.get(251));
    private JButton downButton = new JButton(DSYStringPool.get(250));
    
    // parent
    private SubscriptionJdbcDialog parent;
    private DSYDatabase database;

    /**
     * Shows selectedTables; its rows are the SubscriptionJdbcSubTable objects themselves, so
     * getSelectedObjects returns those objects and not copies of their values.
     */
    private CommonContainer container;

    // selected tables, available tables
    private GenericObjectVector selectedTables = new GenericObjectVector();
    /**
     * Filled by refreshAvailableTables, sorted by source name and capped at MAX_TABLES; exposed to
     * the add dialog through getAvailableTables.
     */
    private Vector availableTables = new Vector();

    // filters for display of available tables
    private String schemaFilter = "%";
    /**
     * "%" is the JDBC metadata wildcard, so until processFilterChanged replaces these, Add lists
     * every schema and table the driver reports.
     */
    private String tableFilter = "%";

    // restrict the number of displayable tables
    private static int MAX_TABLES = 300;

    /**
     * Record the filters of the most recent processAddButton call.
     */
    private String lastSchema = null;
    private String lastTable = null;

    private static final String CLASSNAME = "SubscriptionJdbcDefineDialog";

    /**
     * Constructor.
     */
    public SubscriptionJdbcDefineDialog(SubscriptionJdbcDialog aParent, DSYDatabase aDatabase)
    {
        super(DSYUtilGUI.getJFrame(),
              DSYStringPool.get(352),
              true,
              "dsysync/dsjddr",
              "",
              null, 1L);

        if (DSYUtilities.tracingConstructor())
        {
            DSYUtilities.traceConstructor(CLASSNAME, new Object[]{aParent, aDatabase});
        }
        
        parent = aParent;
        
        // In edit mode the title names the subscription; UICache.displayString is a shared scratch
        // array filled just before each formatted string lookup, so it must be set immediately
        // before the get call that reads it.
        if (parent.isEdit())
        {
            UICache.displayString[0] = ((CommonIdentificationPage)aParent.getIdPage()).getName();
            setTitle(DSYStringPool.get(353, UICache.displayString));
        }
        
        database = aDatabase;
        // Must be set before init, because initContainer binds the container to this vector; in
        // edit mode it starts with the subscription's existing tables.
        selectedTables = new GenericObjectVector(getSubscriptionJdbc().getSubscriptionJdbcSubTables());

        init();

        checkPage();
    }

    /**
     * Initialize the dialog
     */
    private void init()
    {
        // The status line must exist before checkPage, since the validation checks write their
        // failure messages to it.
        addStatusLine();
        JPanel mainPanel = getPanel();

        makeMainPanel(mainPanel);


        setClient(mainPanel);

        // Lets windowClosing run, which disposes the dialog the same way Cancel does.
        addWindowListener(this);

        // Sets the initial button states before pack so the dialog is shown with OK disabled when
        // the table list is empty or invalid.
        checkPage();

        pack();

        // The packed size is only ever enlarged, never shrunk: a packed size of 450x350 becomes
        // 500x350.
        int width = 500;
        int height = 300;

        if (getSize().width > width)
            width = getSize().width;

        if (getSize().height > height)
            height = getSize().height;

        setSize(width, height);

        // PUT Subscriptions get their own title
        //
        if(isPut())
        {
        	// PUT subscriptions use their own titles, string 370 with the name when editing and
        	// 369 otherwise.
        	if(parent.isEdit())
        	{
        		UICache.displayString[0] = ((CommonIdentificationPage)parent.getIdPage()).getName();
        		setTitle(DSYStringPool.get(370, UICache.displayString));
        		// disable the edit button
        		editButton.setEnabled(false);
        	}
        	else
        		setTitle(DSYStringPool.get(369)); 
        }

        // Shown last, after the size and title are final.
        setVisible(true);
    }

    // Create the parts that go into the dialog
    //
    private JPanel makeMainPanel(JPanel p)
    {
        p.setLayout(new BorderLayout(5, 5));

        p.setBorder(UICache.EmptyBorder_8_5_5_5);

        // Each part is built on its own fresh panel from getPanel, so the two BorderLayouts do not
        // interfere.
        p.add("North", makeCenterPanel(getPanel()));
        p.add("South", makeSouthPanel(getPanel()));

        return p;
    }

    private JPanel makeCenterPanel(JPanel p)
    {
        p.setLayout(new BorderLayout(5, 5)); //The normal JPanel layout is FlowLayout which is not appropriate here

        // The container must exist before it is added; the action buttons are created after it.
        initContainer();
        p.add("Center", container);

        //GUI components
        advancedButton = new JButton(DSYStringPool.get(14));
        addButton = new JButton(DSYStringPool.get(4));
        editButton = new JButton(DSYStringPool.get(173));
        removeButton = new JButton(DSYStringPool.get(297));

        // Add actionlisteners to all of the components
        advancedButton.addActionListener(this);
        addButton.addActionListener(this);
        editButton.addActionListener(this);
        removeButton.addActionListener(this);

        advancedButton.setMnemonic(DSYStringPool.getMnemonicCode(14));
        addButton.setMnemonic(DSYStringPool.getMnemonicCode(4));
        editButton.setMnemonic(DSYStringPool.getMnemonicCode(173));
        removeButton.setMnemonic(DSYStringPool.getMnemonicCode(297));

        upButton.setMnemonic(DSYStringPool.getMnemonicCode(251));
        upButton.addActionListener(this);
        downButton.setMnemonic(DSYStringPool.getMnemonicCode(250));
        downButton.addActionListener(this);

        JPanel p1 = getPanel();
        // Six rows for the six buttons; placing p1 in the North of p2 keeps the buttons at their
        // natural height instead of stretching them over the container's height.
        GridLayout gridLayout1 = new GridLayout(6, 1, 8, 5);

        p1.setLayout(gridLayout1);
        p1.add(advancedButton);
        p1.add(addButton);
        p1.add(editButton);
        p1.add(removeButton);
        p1.add(upButton);
        p1.add(downButton);

        JPanel p2 = getPanel();
        p2.setLayout(new BorderLayout());
        p2.add("North", p1);

        p.add("East", p2);

        return p;
    }

    private JPanel makeSouthPanel(JPanel p)
    {
        p.setLayout(new BorderLayout());

        JPanel p1 = getPanel();
        // Four columns for OK, Timing, Cancel and Help; for PUT only three buttons are added.
        GridLayout gridLayout1 = new GridLayout(1, 4, 8, 0);
        p1.setLayout(gridLayout1);
        okButton = new JButton(DSYStringPool.get(268));
        timingButton = new JButton(DSYStringPool.get(412));
            // Timing is disabled for PUT and, further down, not added to the panel at all.
            timingButton.setEnabled(!parent.isPut());
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton = new JButton(DSYStringPool.get(263));

        okButton.addActionListener(this);
        timingButton.addActionListener(this);
        cancelButton.addActionListener(this);
            // Cancel is kept from becoming the default button, so Enter does not trigger it.
            cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);

        // Set up the mnemonics
        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        timingButton.setMnemonic(DSYStringPool.getMnemonicCode(412));
        
        p1.add(okButton);
        
        if(!isPut())
        	// Only display the timing button if the Subscription type is not PUT
        	p1.add(timingButton);

        p1.add(cancelButton);
        p1.add(helpButton);

        p.add("East", p1);

        return p;
    }

    /**
     * Initialize the Container
     */
    private void initContainer()
    {
    	// Single selection, set at the end of this method, means at most one row is selected,
    	// which getSelectedTable and processAdvancedButton rely on by reading element 0.
    	container = new CommonContainer(new JFrame(), false, false, "");
    	((JComponent)container).setMinimumSize(new Dimension(300, 60));
    	((JComponent)container).setPreferredSize(new Dimension(400, 150));
    	
    	if ( !isPut() )
    	{
    		// Non-PUT subscriptions show every column, so container column indexes equal the
    		// indexes that mouseReleased switches on.
    		container.updateContainer(selectedTables, SubscriptionJdbcSubTable.getContainerColumns(), CLASSNAME);
    	}
    	else
    	{
    		// For PUT Subscriptions only a subset of the columns, ending with
    		// the encryption column, is displayed.

    		// Column number associated with the SUB Table's attributes
    		int[] columns = {	0,
								1,
								6
							};
    		// Save off a subset of the total set
    		ContainerColumn[] putRelatedColumns = new ContainerColumn[columns.length];
    		// The PUT view keeps columns 0, 1 and 6 of the full set, so view column 2 is full
    		// column 6; mouseReleased maps it back.
    		ContainerColumn[] allColumns = SubscriptionJdbcSubTable.getContainerColumns();
    		
    		for (int i = 0; i < columns.length; i++)
    			putRelatedColumns[i] = allColumns[columns[i]];
    		
    		container.updateContainer(selectedTables, putRelatedColumns, CLASSNAME);    		
    	}
        // Selection changes reach valueChanged and clicks reach mouseReleased, both of which rerun
        // checkPage.
        container.addListSelectionListenerToContainer(this);
        container.addMouseListenerToContainer(this);
        container.setSingleSelection(true);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        checkPage();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the event source; each branch hands off to a process method.
        if (e.getSource() == okButton)
        {
            processOKButton();
        }
        else if (e.getSource() == timingButton)
        {
            processTimingButton();
        }
        else if (e.getSource() == cancelButton)
        {
            processCancelButton();
        }
        else if (e.getSource() == helpButton)
        {
            processHelpButton();
        }
        else if (e.getSource() == addButton)
        {
            // Uses the stored filters, so a second Add reuses whatever processFilterChanged last
            // set.
            processAddButton(schemaFilter, tableFilter);
        }
        else if (e.getSource() == editButton)
        {
            processEditButton();
        }
        else if (e.getSource() == removeButton)
        {
            processRemoveButton();
        }
        else if (e.getSource() == advancedButton)
        {
            processAdvancedButton();
        }
        else if(e.getSource().equals(upButton))
        {
            processUpButton(getSelectedItems());
        }
        else if(e.getSource().equals(downButton))
        {
            processDownButton(getSelectedItems());
        }
    }

    // used to switch check boxes
    public void mouseReleased(MouseEvent e)
    {
    	// Acts on the selected row; the click in the same release usually also selected it, so a
    	// click on an unselected row toggles that row.
    	SubscriptionJdbcSubTable table = getSelectedTable();
        if(table == null)
            return;

        // Get the index of the column in which the event occurred
        int tableindex = container.getColumnIndexAtX(e.getX());
        SubscriptionRDbSubTable st = table.getTableInfo().getSub_table();
                
        // Translate a column index in the context of the PUT Subscription's columns
        // to the index of the same column in the context of all columns.
        if(isPut())
        {
        	// The encryption column is at index 6 in the context of all columns.
        	tableindex = (tableindex == 2) ? 6 : tableindex;
        }
        
        boolean refreshList = false;
        // Full column indexes 2 to 5 toggle delete, insert, select and update authority, and 6
        // toggles encryption, each through DSYUtilities.switchYN; columns 0 and 1 and any other
        // index change nothing.
        switch (tableindex)
        {
        case 2:
            st.setDeleteauth(DSYUtilities.switchYN(st.getDeleteauth()));
            refreshList = true;
            break;

        case 3:
            st.setInsertauth(DSYUtilities.switchYN(st.getInsertauth()));
            refreshList = true;
            break;

        case 4:
            st.setSelectauth(DSYUtilities.switchYN(st.getSelectauth()));
            refreshList = true;
            break;

        case 5:
            st.setUpdateauth(DSYUtilities.switchYN(st.getUpdateauth()));
            refreshList = true;
            break;
            
        case 6:
            st.setEncrypt(DSYUtilities.switchYN(st.getEncrypt()));
            // The warning shows only when encryption has just been turned on and some installed
            // device type lacks encryption support; the flag stays set either way.
            if(DSYUtilities.isY(st.getEncrypt()))
            {
	            if(!Device.allInstalledDeviceTypesSupportEncryption())
	            {
		            // display a warning message
	            	DSYUtilGUI.displayDSYMessage(Messages.DSYM162W);	            		            
	            }		
            }
            refreshList = true;
            break;

        default:
            // do nothing
            break;
        }

        // For non-PUT rows whose sub table does not support select, every click forces insert Y,
        // update N and delete N, overriding the toggle just made: clicking delete on such a row
        // still leaves delete N.
        if(!isPut() && !st.supportsSelect())
        {
            st.setInsertauth(DSYUtilities.toYN(true));
            st.setUpdateauth(DSYUtilities.toYN(false));
            st.setDeleteauth(DSYUtilities.toYN(false));
            refreshList = true;
        }

        if(refreshList)
        {
            // Marks the parent and redraws the container from selectedTables so the flipped Y/N
            // values show.
            parent.setDisplayedDefineDialog();
            container.replaceObjectList(selectedTables);
        }
        
        checkPage();
    }

    private void shutdown()
    {
        // Hides and disposes; OK, Cancel and window closing all end here.
        setVisible(false);
        dispose();
    }

    public void windowClosing(WindowEvent e)
    {
        // Runs the base class handling before disposing.
        super.windowClosing(e);
        shutdown();
    }

    // FOR REFRESHING AVAILABLE TABLES USING METADATA
    static final String[] TABLE_TYPES = { "TABLE" };

    public static final String copyrightNotice =
        "Licensed Materials -- Property of Example Vendor\n" +
        "(c) Copyright Example Vendor Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Example Vendor Corp.";

    // Gets the list of all tables currently available for selection for the subscription from the database
    //
    private void refreshAvailableTables(String aSchema, String aTable) {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "refreshAvailableTables",
                new String[] {aSchema, aTable});
        }

        // A new vector each call, so results from an earlier filter never mix with the new query.
        availableTables = new Vector();

        UICache.displayString[0] = database.getJdbcServer();
        String message = DSYStringPool.get(350, UICache.displayString);

        ((CommonDialog)parent).showStatusInfo(message);

        // The progress window is stopped on both the failure path and the normal path below.
        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), message);

        DSYDatabaseObject mdobj = null;

        try {

            // The metadata object is released by database.close after the query, whether or not it
            // failed.
            mdobj = database.getDatabaseMetaData();

            ResultSet rs = null;

            // When isDominoSubscription is true the schema filter is ignored and only type TABLE
            // is asked for; otherwise the schema filter applies and all table types are returned.
            if (isDominoSubscription()) {

                // Domino: restricted to tables of type TABLE, any schema
                rs = mdobj.getMetaData().getTables(null, null, aTable, TABLE_TYPES);
            }
            else {

                // non-Domino repository
                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(CLASSNAME, "refreshAvailableTables",
                        "metadata.getTables(null, " + aSchema + ", " + aTable + ", null)");
                }

                rs = mdobj.getMetaData().getTables(null, aSchema, aTable, null);

                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(CLASSNAME, "refreshAvailableTables",
                        "metadata.getTables complete");
                }
            }

            // Stops once MAX_TABLES tables are held: with 450 matching rows the loop ends at 300
            // and the warning below is shown with 300.
            while (rs.next() && availableTables.size() != MAX_TABLES) {

                // get the schema
                String rs2 = rs.getString(2);

                // Per JDBC getTables, column 2 is the schema and column 3 the table name; both are
                // trimmed of surrounding blanks before use.
                if(rs2 != null) {
                    rs2 = rs2.trim();
                }

                // get the table name
                String rs3 = rs.getString(3);

                if(rs3 != null) {
                    rs3 = rs3.trim();
                }

                // Table names beginning with "/" are skipped and never listed.
                if(!rs3.startsWith("/")) {

                    // The source and target schema and table names all start as the metadata
                    // names; the user can change the target later.
                    SubscriptionRDbSubTable srst = new SubscriptionRDbSubTable(rs2, rs3, rs2, rs3);

                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, "refreshAvailableTables",
                            "create new RDbTableInfo instance: metadata=" + mdobj.getMetaData() + "; schema.table=" +
                            srst.getSource_schema() + "." + srst.getSource_table());
                    }

                    // Linked to the subscription's RDb info with no columns loaded yet; result set
                    // columns 4 and 5 are the JDBC table type and remarks.
                    RDbTableInfo table = new RDbTableInfo(parent.getSubscription().getRDbInfo(), srst, null,
                                                          srst.getSource_schema(), srst.getSource_table());
                    table.setType(rs.getString(4));
                    table.setDesc(rs.getString(5));
                    addAvailableTable(table);
                }
            }
        }
        catch (Exception e) {

            ((CommonDialog)parent).clearStatusInfo();
            // On failure the message names the server, both filters and the exception; tables
            // collected before the failure stay in availableTables.
            progressIndicator.stop();

            DSYUtilGUI.displayDSYMessage(Messages.DSYM179E, new String[] {
                database.getJdbcServer(),
                aSchema,
                aTable,
                e.toString()
            });

            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "refreshAvailableTables", e);
            }
        }

        // Reached on both paths, so the metadata connection is closed even after an error.
        database.close(mdobj);

        progressIndicator.stop();

        ((CommonDialog)parent).clearStatusInfo();

        // Uses >= because the loop stops at exactly MAX_TABLES, so a database with exactly 300
        // matching tables also gets the warning.
        if (availableTables.size() >= MAX_TABLES) {

            String strMaxTables = String.valueOf(MAX_TABLES);

            DSYUtilGUI.displayDSYMessage(Messages.DSYM115W, new String[] {
                strMaxTables,
                parent.getMasterPage().getDatabase(),
                strMaxTables
            });
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "refreshAvailableTables",
                new Object[] {availableTables.toString()});
        }
    }

    // Adds a table to the list of available tables in alphabetical order
    //
    private void addAvailableTable(RDbTableInfo table) {

        // Insertion sort on the source name with String.compareTo, so order is case-sensitive:
        // with [EMP, ORG], DEPT goes in at 0 and PROJ is appended.
        String s1 = table.getSub_table().getSourceName();

        for ( int i = 0; i < availableTables.size(); i++ ) {

            RDbTableInfo temp = (RDbTableInfo) availableTables.elementAt(i);

            if ( s1.compareTo( temp.getSub_table().getSourceName() ) < 0 ) {

                availableTables.insertElementAt( table, i );
                return;
            }
            else if ( s1.compareTo( temp.getTargetTableName() ) == 0 ) {

                // The table is dropped when its source name equals the target table name of an
                // element scanned before its insertion point.
                return;
            }
        }

        availableTables.addElement( table );
    }

    public void processFilterChanged(SubscriptionJdbcDefineAddTableDialog addDialog, String aSchema, String aTable)
    {
        // Closes the add dialog first; processAddButton below requeries and opens a new one with
        // the new filters.
        addDialog.shutdown();

        schemaFilter = aSchema;
        tableFilter = aTable;

        // Allow case sensitivity for DB2
        if ((database != null) && database.isDB2())
        {
            // Only convert to upper case when the caller has not specified a delimiter
            if ((schemaFilter != null) && (schemaFilter.indexOf('"') == -1))
            {
                // Under isDB2 a filter without a double quote is uppercased, so "emp%" becomes
                // "EMP%", while a quoted name such as "\"MixedCase\"" keeps its case.
                schemaFilter = schemaFilter.toUpperCase();
            }
            if ((tableFilter != null) && (tableFilter.indexOf('"') == -1))
            {
                tableFilter = tableFilter.toUpperCase();
            }
        }

        processAddButton( schemaFilter , tableFilter);
    }

    private void processHelpButton()
    {
        showHelp();
    }

    private void processCancelButton()
    {
        shutdown();
    }

    public boolean processOKButton()
    {
        // The parent collects the dialog's values before shutdown disposes it; this always returns
        // true.
        parent.setMoreSubscriptionUserValues();
        shutdown();

        return true;
    }

    public void processTimingButton()
    {
        // The timing dialog works on the parent subscription dialog, not on this one.
        new SubscriptionTimingDialog(getParentDialog());
    }

    public void processAddButton(String schema, String table)
    {
        // The query runs before the add dialog opens, so that dialog reads the fresh
        // availableTables through getAvailableTables.
        refreshAvailableTables(schema, table);

        lastSchema = schema;
        lastTable = table;

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processAddButton",
                "selected tables before="+
                    DSYUtilGUI.toString(selectedTables));
        }

        // Open the dialog that lists the available tables and table statistics
        new SubscriptionJdbcDefineAddTableDialog(this, schema, table);
    }

    public boolean processAddTable(SubscriptionJdbcSubTable st,
    		boolean loadConstraints, boolean loadIndexes)
    {
        // The parent is marked even when the checks below reject the table.
        parent.setDisplayedDefineDialog();

        // Loading and validation run on the clone, and only the clone is added, so the caller's
        // object is not put into selectedTables.
        SubscriptionJdbcSubTable newst = st.cloneIt();
        
        RDbTableInfo newstTableInfo = newst.getTableInfo();
        // Columns are set up first, then their data from DSY_RDB_SUB_COLUMNS; constraints and
        // indexes below attach to these columns.
        newstTableInfo.initColumns();

        newstTableInfo.initWithDataFromDSY_RDB_SUB_COLUMNS();
        
        SubscriptionJdbcDialogMasterPage masterPage = getParentDialog().getMasterPage();
        // Constraints and indexes are loaded only when the master page reports isDB2 and the
        // matching flag is set; each load opens its own connection through connect().
        if (((CommonJdbcDatasourcePage)masterPage).isDB2())
        {
            if(loadConstraints)
            {
                DSYDatabase mdb = ((CommonJdbcDatasourcePage)masterPage).connect();
                Vector constraints = mdb.getConstraints(newstTableInfo.getSourceSchemaName(),
                		newstTableInfo.getSourceTableName());
                newstTableInfo.associateConstraints(constraints);
            }
            
            if(loadIndexes)
            {
                DSYDatabase mdb = ((CommonJdbcDatasourcePage)masterPage).connect();
                Vector indexes = mdb.importIndexes(newstTableInfo.getSourceSchemaName(),
                		newstTableInfo.getSourceTableName());
                // setIndexes returns true when it dropped some indexes; the user is told, but the
                // table is still added.
                boolean indexesRemoved = newstTableInfo.setIndexes(indexes);
                
                // Inform the user if some indexes were removed
                if (indexesRemoved)
                {
                	DSYUtilGUI.displayDSYMessage(Messages.DSYM150I);
                }
            }
        }

        // A source primary key is required unless isDominoSubscription is true; returning false
        // leaves selectedTables unchanged.
        if (!isDominoSubscription()) {
            if (!newstTableInfo.hasSourcePrimaryKey()) {
                DSYUtilGUI.displayDSYMessage(Messages.DSYM137E,
                    UICache.array(
                        newstTableInfo.getFullSourceTableName()));
                return false;
            }
        }

        if(!newstTableInfo.allPrimaryKeysValid())
        {
        	DSYUtilGUI.displayDSYMessage(Messages.DSYM163E,
                    UICache.array(
                        newstTableInfo.getFullSourceTableName()));
                return false;
        }
        
        // Warn when target column names are too long
        if (!newstTableInfo.allTargetColumnNameLengthsValid()){
        	// A warning only, with "18" passed as the length in the message; the table is still
        	// added.
        	DSYUtilGUI.displayDSYMessage (Messages.DSYM170E, new String[]
                                    {  newstTableInfo.getFullSourceTableName(), "18" });
        }
        
        Vector unsupportedColumns = newstTableInfo.getUnsupportedColumns();
        if(unsupportedColumns.size() > 0)
        {
        	// Builds one entry per unsupported column as NAME [typeName/typeCode], joined by ", ",
        	// so two columns give "A [t1/c1], B [t2/c2]"; this is informational and shown whether
        	// or not the check below rejects.
        	String unsupportedColumnText = "";
        	for(int i = 0; i < unsupportedColumns.size(); i++)
        	{
        		RDbColumnInfo column = (RDbColumnInfo)unsupportedColumns.elementAt(i);
        		unsupportedColumnText +=  column.getName() + " [" + column.getTypeName() + "/" +
        			 column.getType() + "]";
        		if(i < unsupportedColumns.size() - 1)
        			unsupportedColumnText += ", ";
        	}
        	DSYUtilGUI.displayDSYMessage(Messages.DSYM177I,
                new String[]{newstTableInfo.getFullSourceTableName(), unsupportedColumnText});
        }
        
        // Only this unsupported-column check blocks the add; the list above is informational.
        if (!newstTableInfo.isUnsupportedColumnsValid())
        {
        	DSYUtilGUI.displayDSYMessage(Messages.DSYM180E,
                    new String[]{newstTableInfo.getFullSourceTableName()});
        	return false;
        }
        
        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processAddTable",
                newst.toString());
        }
        
        // New tables go at the end; refreshing and checkPage then decide whether OK is enabled.
        selectedTables.addElement(newst);
        container.refreshContainer();
        checkPage();

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processAddTable",
                "selected tables now="+DSYUtilGUI.toString(selectedTables));
        }

        return true;
    }

    private void processEditButton()
    {
    	// The edit dialog returns its result through processEditTable, which replaces the row that
    	// is still selected.
    	SubscriptionJdbcSubTable seltable = getSelectedTable();
        if(seltable == null)
            return;

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processEditButton",
                    "selected tables before="+
                        DSYUtilGUI.toString(selectedTables));
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processEditButton",
                seltable.toString());
        }

        // Finally, show the dialog.
        new SubscriptionJdbcDefineAddTableDialog(this, seltable);
    }

    public boolean processEditTable(SubscriptionJdbcSubTable st)
    {
        parent.setDisplayedDefineDialog();

        // The row replaced is the currently selected one, so the selection must not move while the
        // edit dialog is open.
        SubscriptionJdbcSubTable seltable = getSelectedTable();
        if(seltable == null)
            return false;

        // Unlike processAddTable, there is no isDominoSubscription exemption here: every edited
        // table needs a source primary key.
        if (!st.getTableInfo().hasSourcePrimaryKey())
        {
            UICache.displayString[0] = st.getTableInfo().getFullSourceTableName();
            DSYUtilGUI.displayDSYMessage(Messages.DSYM137E, UICache.displayString);
            return false;
        }
        
        if(!st.getTableInfo().allPrimaryKeysValid())
        {
        	DSYUtilGUI.displayDSYMessage(Messages.DSYM163E,
                    UICache.array(
                        st.getTableInfo().getFullSourceTableName()));
                return false;
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processEditTable",
                seltable.toString());
        }

        // The edited table replaces the old one at the same position, keeping the table order.
        int index = selectedTables.indexOf(seltable);
        selectedTables.setElementAt(st, index);

        container.refreshContainer();

        checkPage();

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processEditTable",
                "selected tables now="+DSYUtilGUI.toString(selectedTables));
        }

        return true;
    }

    private GenericObjectVector getSelectedTables()
    {
        return selectedTables;
    }

    private Vector getSelectedItems()
    {
        // Copies the selected container objects into a Vector; returns an empty Vector when
        // nothing is selected.
        Object[] v = container.getSelectedObjects();
        if((v == null) || (v.length == 0))
            return new Vector();

        Vector newv = new Vector();
        for(int i=0; i<v.length; i++)
            newv.addElement(v[i]);

        return newv;
    }

    private SubscriptionJdbcSubTable getSelectedTable()
    {
        // Returns the first selected object, or null when nothing is selected.
        Object[] v = container.getSelectedObjects();
        if((v == null) || (v.length == 0))
            return  null;

        return (SubscriptionJdbcSubTable)v[0];
    }

    private void processRemoveButton()
    {
    	SubscriptionJdbcSubTable seltable = getSelectedTable();
        if(seltable == null)
            return;

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processRemoveButton",
                seltable.toString());
        }

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processRemoveButton",
                "selected tables before="+
                    DSYUtilGUI.toString(selectedTables));
        }

        // Remove is only enabled with at least two tables, so this never empties the list.
        selectedTables.removeElement(seltable);

        container.refreshContainer();
        checkPage();
        parent.setDisplayedDefineDialog();

        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(CLASSNAME, "processRemoveButton",
                "selected tables now="+
                    DSYUtilGUI.toString(selectedTables));
        }
    }

    private void processAdvancedButton()
    {
        // Reads the first selected object directly; the button is only enabled while exactly one
        // row is selected.
        new SubscriptionJdbcAdvancedDialog(this, ((SubscriptionJdbcSubTable)container.getSelectedObjects()[0]));
        parent.setDisplayedDefineDialog();
    }

    public void checkPage()
    {
        // The status line is cleared first so only a message from the checks that run now remains.
        clearStatusInfo();
        // Update the OK, Edit, Advanced and Remove buttons
        checkButtons();
    }
    
    /**
     * Compares target names case-insensitively, skipping the row at the selected index so an
     * edited table does not clash with its old self: with EMP, DEPT and DEPT being edited to
     * "emp", the result is false; with no selection every row is compared.
     */
    public boolean isTargetTableUnique(SubscriptionJdbcSubTable st)
    {
    	// Get the table being edited
        int selindex = -1;
        int[] rows = container.getSelectedObjectIndexes();
        if (rows != null && rows.length > 0)
            selindex = rows[0];
        
        // Iterate through the selected tables ensuring that the target table name of no other 
        // table matches the target table name.
        int size = selectedTables.size();
        for (int j = 0; j < size; j++)
        {
        	SubscriptionJdbcSubTable st2 = (SubscriptionJdbcSubTable)selectedTables.elementAt(j);
        	if ((j != selindex) && st.getSubscriptionRDbSubTable().getTargetName().equalsIgnoreCase(st2.getSubscriptionRDbSubTable().getTargetName()))
        	{
        		return false;
        	}
        }	
        
        return true;
    }
    
    private boolean isTargetTablesUnique()
    {
    	// Iterate through the selected tables ensuring that no two tables
    	// have the same target table name.
    	int size = selectedTables.size();
    	// Compares every pair case-insensitively, so "Emp" and "EMP" clash; unlike most checks
    	// this one writes no status message.
    	for (int i = 0; i < size; i++)
    	{
    		SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
    		String targetName = st.getSubscriptionRDbSubTable().getTargetName();
    		
    		for (int j = 0; j < size; j++)
    		{
    			if (j != i)
    			{
    				SubscriptionJdbcSubTable st2 = (SubscriptionJdbcSubTable)selectedTables.elementAt(j);
    				if (targetName.equalsIgnoreCase(st2.getSubscriptionRDbSubTable().getTargetName()))
    				{
    					return false;
    				}	
    			}
    		}	
    	}
    	return true;
    }

    // Checks all selected tables; called from checkButtons()
    //
    private boolean isAllValid() {

        // && stops at the first failure, so the check order decides which status message shows; an
        // empty list always disables OK.
        return ((selectedTables.size() > 0) &&
                isTargetTablesUnique() &&
                allHasKey() &&
                allHasSubscribe() &&
                allHasReplicate() &&
                allHasUniqueIndexes() &&
                allReplicatedHasDatafilter() &&
                allHasAtLeastOneSubscribedNonPrimaryKey() &&
                allPrimaryKeysValid()
                && allTargetColumnNameLengthsValid()
           );
    }

    // Verification method: index names must be unique across all selected tables
    //
    private boolean allHasUniqueIndexes() {

        // Collects index names from all tables except special DB2e indexes: T1 and T2 each holding
        // an index IX1 fail this check.
        Vector indexnames = new Vector();
        int size = getSelectedTables().size();

        for(int i=0; i<size; i++) {

        	SubscriptionJdbcSubTable jst = (SubscriptionJdbcSubTable)getSelectedTables().elementAt(i);
            Vector sourceIndexes = jst.getTableInfo().getIndexes();
            int nIndexes = sourceIndexes.size();

            for(int sourceI = 0; sourceI < nIndexes; sourceI++) {

                RDbIndexInfo sourceIndex = (RDbIndexInfo)sourceIndexes.elementAt(sourceI);

                // Special DB2e indexes are skipped
                if(!sourceIndex.isSpecialDB2eIndex()) {
                    indexnames.addElement(sourceIndex.getName());
                }
            }
        }

        // A non-null result is a duplicated name, shown on the status line.
        String dupindexname = DSYUtilities.uniqueStringsString(indexnames);
        if(dupindexname != null) {

            UICache.displayString[0] = dupindexname;
            showStatusInfo(DSYStringPool.get(216, UICache.displayString));
            return false;
        }

        return true;
    }

    // Verification method: All tables for subscription must have a key
    //
    private boolean allHasKey()
    {
        // Every table needs a target key; the first table without one is named on the status line.
        int size = selectedTables.size();
        for(int i=0; i<size; i++)
        {
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
            if (!st.getTableInfo().hasTargetKey())
            {
                UICache.displayString[0] = st.getSubscriptionRDbSubTable().getTargetName();
                showStatusInfo(DSYStringPool.get(273, UICache.displayString));
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Run thru the entire vector of selected tables and check
     * that all target column name lengths are valid.
     */
    private boolean allTargetColumnNameLengthsValid(){
    	
              
        // Sets no status message, so a failure here only disables OK.
        for (int i=0; i<selectedTables.size(); i++){
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable) selectedTables.elementAt(i);
        	if (!st.getTableInfo().allTargetColumnNameLengthsValid()){
        		return false;
        	}
        }
    	return true;
    }


    // Verification method: All tables for subscription must have something selected for subscription
    //
    private boolean allHasSubscribe()
    {
        // Every table needs at least one subscribed column; the first failing table is named.
        int size = selectedTables.size();
        for(int i=0; i<size; i++)
        {
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
            if (!st.getTableInfo().hasSubscribed())
            {
                UICache.displayString[0] = st.getSubscriptionRDbSubTable().getTargetName();
                showStatusInfo(DSYStringPool.get(275, UICache.displayString));
                return false;
            }
        }

        return true;
    }

    private boolean allHasAtLeastOneSubscribedNonPrimaryKey()
    {
        // Tables whose columns are all primary key columns pass; otherwise at least one non-key
        // column must be subscribed: with 5 columns, 2 keys and only the 2 keys subscribed, 2 - 2
        // = 0 fails.
        int size = selectedTables.size();
        for(int i=0; i<size; i++)
        {
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
        	RDbTableInfo tableInfo = st.getTableInfo();
            int colsSize = tableInfo.getColumns().size();
            int currSubPKs = tableInfo.getSourcePrimaryKeyColumns().size();
            
            if(colsSize != currSubPKs)//not ALL columns are PKs
            {
            	// at least one non-key column must be subscribed
            	int selectedCols = tableInfo.getSubscribedColumns().size();
            	if((selectedCols - currSubPKs) <= 0)
            		return false;
            }
        }

        return true;
    }

    private boolean allHasReplicate()
    {
        // Every table needs at least one replicated column; the first failing table is named.
        int size = selectedTables.size();
        for(int i=0; i<size; i++)
        {
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
            if (!st.getTableInfo().hasReplicated())
            {
                UICache.displayString[0] = st.getSubscriptionRDbSubTable().getTargetName();
                showStatusInfo(DSYStringPool.get(274, UICache.displayString));
                return false;
            }
        }

        return true;
    }

    // Verification method: Columns which must be associated with a datafilter have them
    //
    private boolean allReplicatedHasDatafilter()
    {
        // For each replicated column, requiresDatafilter is asked with the table's supportsInsert;
        // a null or empty datafilter then fails and names both the table and the column.
        int size = selectedTables.size();

        for(int i=0; i<size; i++)
        {
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
            RDbTableInfo tableInfo = st.getTableInfo();
            Vector cols = tableInfo.getReplicatedColumns();

            int nCols = cols.size();
            for(int ii = 0; ii < nCols; ii++)
            {
                RDbColumnInfo col = (RDbColumnInfo)cols.elementAt(ii);
                if ((col.requiresDatafilter(tableInfo.getSub_table().supportsInsert()))
                		&& ((col.getDatafilter() == null) || col.getDatafilter().equals("")))
                {
                    showStatusInfo(DSYStringPool.get(272,
                        new String[] { tableInfo.getSub_table().getTargetName(), col.getTargetName() }));

                    return false;
                }
            }
        }

        return true;
    }
    
    /**
     * Checks that the primary keys of all selected tables are valid.
     */
    private boolean allPrimaryKeysValid(){
    	// Sets no status message; it only disables OK.
    	int size = selectedTables.size();
        for(int i=0; i<size; i++)
        {
        	SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)selectedTables.elementAt(i);
            RDbTableInfo tableInfo = st.getTableInfo();
            
            if(!tableInfo.allPrimaryKeysValid())
                return false;
        }
        
        return true;
    }
       
    private void checkButtons()
    {
        // Requires exactly one selected row in a non-empty list; with single selection this holds
        // whenever any row is selected.
        boolean selected = container.getSelectedObjects() != null && selectedTables.size() > 0 && container.getSelectedObjects().length == 1;

        advancedButton.setEnabled(selected);
        addButton.setEnabled(true);
        editButton.setEnabled(selected);
        // At least two tables are needed to remove one, matching isAllValid, which rejects an
        // empty list.
        removeButton.setEnabled(selected && selectedTables.size() > 1);

        // OK follows the full validation, whose first failure also leaves its message on the
        // status line.
        boolean state = isAllValid();
        okButton.setEnabled(state);

        // Reordering needs at least two tables and a selection; Down always follows Up.
        upButton.setEnabled((getSelectedTables().size() > 1) && (getSelectedItems().size() > 0));
        downButton.setEnabled(upButton.isEnabled());
    }

    private boolean isChanged()
    {
        // Always reports a change
        return true;
    }

    public SubscriptionJdbcDialog getSubscriptionJdbcDialog()
    {
        return parent;
    }

    /**
     * Return the underlying SubscriptionJdbc instance.
     */
    public SubscriptionJdbc getSubscriptionJdbc()
    {
        // Fetched through the parent on each call; the constructor uses it to seed selectedTables.
        return parent.getSubscription().getObjectAsJdbc();
    }

    public boolean isPut()
    {
        return parent.isPut();
    }

    public boolean isDominoSubscription()
    {
        return parent.isDominoSubscription();
    }

    public Vector getAvailableTables()
    {
        return availableTables;
    }

    public SubscriptionJdbcDialog getParentDialog()
    {
        return parent;
    }

    // Table reorder operations
    private void processUpButton(Vector v)
    {
        processUpDown(v, -1);
    }

    private void processDownButton(Vector v)
    {
        processUpDown(v, 1);
    }

    private void processUpDown(Vector v, int dir)
    {
        // dir is -1 for up and +1 for down; upward moves run front to back and downward moves back
        // to front so that adjacent selected rows do not swap with each other, then the moved rows
        // are reselected at their new indexes.
        parent.setDisplayedDefineDialog();
        
        int[] indexes = new int[v.size()];
        if(dir == -1)
        {
            for(int i=0; i<v.size(); i++)
                indexes[i] = processMove((SubscriptionJdbcSubTable)v.elementAt(i), dir);
        }
        else
        {
            for(int i=v.size()-1; i>=0; i--)
                indexes[i] = processMove((SubscriptionJdbcSubTable)v.elementAt(i), dir);
        }

        container.deselectAll();

        for(int i=0; i<indexes.length; i++)
            container.addSelectionInterval(indexes[i], indexes[i]);
    }

    // Swaps the table with its neighbour in the given direction, clamped to the list bounds
    private int processMove(SubscriptionJdbcSubTable obj, int dir)
    {
        GenericObjectVector selected = getSelectedTables();

        // The target index is clamped to the list bounds, so moving the first row up or the last
        // row down swaps the row with itself: with 3 tables, index 2 moved down gives 3, clamped
        // to 2.
        int curIndex = selected.indexOf(obj);
        int toIndex = curIndex + dir;

        if(toIndex < 0)
            toIndex = 0;
        else if(toIndex >= selected.size())
            toIndex = selected.size() - 1;

        SubscriptionJdbcSubTable curfoo = (SubscriptionJdbcSubTable)selected.elementAt(curIndex);
        SubscriptionJdbcSubTable tofoo = (SubscriptionJdbcSubTable)selected.elementAt(toIndex);

        selected.setElementAt(curfoo, toIndex);
        selected.setElementAt(tofoo, curIndex);

        return toIndex;
    }
    
}
