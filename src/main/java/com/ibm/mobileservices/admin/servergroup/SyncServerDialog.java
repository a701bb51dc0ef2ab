/*
 * Builds a modal dialog that creates a new sync server or edits an existing one, showing a single
 * identification tab whose page performs the add or update. The constructor used decides the mode:
 * the database-and-folder form stays in create mode and supplies a blank server if none is passed,
 * while the one-argument form refreshes the given server and sets edit mode. init must be called
 * after construction, because it builds the panels, wires the listeners and shows the dialog.
 * Button clicks go through actionPerformed to the process methods, and the page calls checkButtons
 * on key release to keep the button states current.
 */
package com.ibm.mobileservices.admin.servergroup;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.CommonTabbedPane;

import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

/**
 * <p>This is the dialog for the sync server information.</p>
 */
public class SyncServerDialog extends CommonDialog 
{

	private JButton           okButton;
	private JButton           applyButton;
	private JButton           resetButton;
	private JButton           cancelButton;
	private JButton           helpButton;

	private CommonTabbedPane  notebook;

	private SyncServerDialogIdentificationPage idPage;

	/**
	 * Set only by the constructors, false for create and true for edit; it decides whether Apply
	 * and Reset are placed in the button row and given listeners.
	 */
	private boolean				isEdit;
	/**
	 * In create mode the identification page replaces this with a new instance after a successful
	 * add, so later saves update that server instead of adding it again.
	 */
	private SyncServerInstance  syncServer;

	public static final String copyrightNotice = 
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * <p>Constructs a new dialog where the parent is the database specified and the selected object is the sync Server specified</p>
	 *
	 * @param aDatabase aDatabase the database that is associated with this dialog
	 * @param aSyncServerInstance The sync server instance to display
	 * @param aFolder aFolder the folder of the Sync Server that is associated with this dialog
	 */
	public SyncServerDialog ( Database aDatabase, SyncServerInstance aSyncServerInstance, CommonFolder aFolder ) 
	{
		super(
		      DSYUtilGUI.getJFrame(),
		      DSYStringPool.get(337),
		      true,
		      "dsysync/dsyhmst90",
		      "",
		      null,
		      1L);

		if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor( getClass().getName(), new Object[] {aDatabase, aSyncServerInstance, aFolder} );

		// A null argument is replaced below by a new instance for the database, parented to the
		// folder, so the page and processOKButton always have a server and a parent folder to work
		// with.
		setSyncServer(aSyncServerInstance);
		ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get ( 335 ));
		if (getSyncServer() == null) 
		{
			setSyncServer(new SyncServerInstance(aDatabase));
			getSyncServer().setParentTreeObject(aFolder);
		}
		// The page constructor reads this flag to decide whether to load stored values into its
		// fields.
		isEdit = false;

		progressIndicator.stop();
	}

	/**
	 * <p>Constructs a new dialog for the specified Sync Server</p>
	 *
	 * @param aSyncServerInstance the sync server that is associated with this dialog
	 */
	public SyncServerDialog ( SyncServerInstance aSyncServerInstance ) 
	{
		super(
		      DSYUtilGUI.getJFrame(),
		      DSYStringPool.get(338) + " - " + aSyncServerInstance.getName() ,
		      true,
		      "dsysync/dsyhmst91",
		      "",
		      null,
		      1L);
    
		if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor( getClass().getName(), new Object[] {aSyncServerInstance} );

		setSyncServer(aSyncServerInstance);
		ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get ( 336, new String[]{getSyncServer().getName()} ));
		// The server is refreshed here, before init builds the page whose refreshFields reads
		// these values.
		getSyncServer().refresh();
		isEdit = true;

		progressIndicator.stop();
	}

	/** {@inheritDoc} */
	public void init ()
	{
		addStatusLine();
		// makeMainPanel creates the buttons and the notebook, so the listener wiring below must
		// come after it.
		setClient(makeMainPanel(getPanel()));

		if (!isEdit()) 
		{
			// In edit mode Apply and Reset are never added to the panel, so they get no listeners.
			applyButton.addActionListener ( this );
			resetButton.addActionListener ( this );
		}

		okButton.addActionListener ( this );
		cancelButton.addActionListener ( this );
		cancelButton.setDefaultCapable ( false );
		helpButton.addActionListener ( this );
		notebook.addChangeListener ( this );
		addWindowListener ( this );

		// Sets the initial button states now that the page and all buttons exist.
		checkAllPages();
      
		pack();
		// The dialog keeps its packed size but is never smaller than 500 by 400. For example, a
		// packed size of 450 by 520 becomes 500 by 520.
		int width = 500;
		int height = 400;
		if (getSize().width > width) width = getSize().width;
		if (getSize().height > height) height = getSize().height;
		setSize(width, height);
  
		setVisible(true);
	}

	private JPanel makeMainPanel ( JPanel panel ) 
	{
		panel.setLayout ( new BorderLayout() );
		panel.setBorder ( new EmptyBorder(8, 5, 5, 5) );

		panel.add ( "North", makeNorthPanel ( getPanel() ) );
		panel.add ( "South", makeSouthPanel ( getPanel() ) );
		panel.add ( "Center", makeCenterPanel ( getPanel() ) );
		return panel;
	}

	private JPanel makeNorthPanel ( JPanel panel ) 
	{
		panel.setLayout ( new BorderLayout() );
		String fullname;
		if ( getSyncServer() != null )
			fullname = getSyncServer().getFullObjectName();
		else
			fullname = getSyncServer().getParentTreeObject().getFullName();
		panel.add ( "South", new JLabel ( fullname ) );
		return panel;
	}

	private JPanel makeCenterPanel ( JPanel panel ) 
	{
		panel.setLayout ( new BorderLayout(0, 5) );
		panel.setBorder ( new EmptyBorder(8, 5, 5, 5) );

		// The page constructor can call checkButtons through refreshFields before idPage is
		// assigned. The idPage null check in checkButtons makes that early call do nothing.
		idPage      = new SyncServerDialogIdentificationPage ( this );
		notebook     = new CommonTabbedPane ( JTabbedPane.TOP );

		notebook.add ( DSYStringPool.get(214) , idPage);

		panel.add ( "Center", notebook );
		return panel;
	}

	private JPanel makeSouthPanel ( JPanel panel ) 
	{
		panel.setLayout ( new BorderLayout() );

		JPanel p2 = getPanel();
		// The grid has one row of five equal cells with 8-pixel gaps. In edit mode only OK, Cancel
		// and Help fill it.
		p2.setLayout ( new GridLayout(1, 5, 8, 0) );

		okButton     = new JButton ( DSYStringPool.get(268) );
		cancelButton = new JButton ( DSYStringPool.get(257) );
		helpButton   = new JButton ( DSYStringPool.get(263) );
		applyButton  = new JButton ( DSYStringPool.get(256) );
		resetButton  = new JButton ( DSYStringPool.get(270) );

		okButton.setMnemonic( DSYStringPool.getMnemonicCode(268) );
		helpButton.setMnemonic( DSYStringPool.getMnemonicCode(263) );
		applyButton.setMnemonic( DSYStringPool.getMnemonicCode(256) );
		resetButton.setMnemonic( DSYStringPool.getMnemonicCode(270) );

		p2.add ( okButton );
		p2.add ( cancelButton );
		if (!isEdit()) 
		{
			p2.add ( applyButton );
			p2.add ( resetButton );
		}

		p2.add ( helpButton );
		panel.add ( "East", p2 );

		return panel;
	}

	/** {@inheritDoc} */
	public   void   actionPerformed   ( ActionEvent e )
	{
		clearStatusInfo();

		// Buttons are told apart by object identity, and any other source goes to the superclass
		// handler.
		if (  e.getSource() == okButton )
		{
			processOKButton ( false );
		}
		else if (  e.getSource() == applyButton )
		{
			processApplyButton();
		}
		else if (  e.getSource() == resetButton )
		{
			processResetButton();
		}
		else if (  e.getSource() == cancelButton )    
		{
			processCancelButton();
		}
		else if (  e.getSource() == helpButton )   
		{
			processHelpButton();
		}
		else super.actionPerformed ( e  );      
	}

	/** {@inheritDoc} */
	public void stateChanged ( ChangeEvent e  ) 
	{
		// Switching tabs clears the status line and re-evaluates which buttons are enabled.
		clearStatusInfo();
		checkAllPages();
	}

	private void shutdown() 
	{
		setVisible(false);
		dispose();
	}

	/** {@inheritDoc} */
	public void windowClosing ( WindowEvent e  ) 
	{
		super.windowClosing ( e  );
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

	private void processResetButton() 
	{
		// In create mode syncServer is set by the constructor, so refreshFields runs. It resets
		// the fields first and stops there if nothing has been added yet.
		if ( getSyncServer() == null ) idPage.resetFields();
		else idPage.refreshFields();
	}

	private void processApplyButton() 
	{ 
		showStatusInfo ( DSYStringPool.get ( 267 ) );
    
		// A working message is shown first, then it is replaced by a success or failure message
		// chosen by the return value of processOKButton.
		if ( processOKButton( true ) )
			showStatusInfo ( DSYStringPool.get ( 265 ) );
		else
			showStatusInfo ( DSYStringPool.get ( 266 ) );
	}

	private boolean processOKButton( boolean isApply ) 
	{
		if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(getClass().getName(), "processOKButton", new Object[] {""+isApply});
  
		// The parent must be a SyncServerFolder, or the cast fails. It is read before the page
		// saves, and a newly added instance takes the same parent.
		SyncServerFolder folder = (SyncServerFolder ) getSyncServer().getParentTreeObject();

		idPage.processOKButton();
    
		// The folder is refreshed after the page saves so that the tree shows the added or changed
		// server.
		folder.refresh();

		if ( !isApply ) 
		{
			if (DSYUtilities.tracingExit()) DSYUtilities.traceExit( getClass().getName(), "processOKButton", null);
			shutdown();
		}

		// After an Apply, the fields are reloaded. For a server that was just added, this shows
		// the values stored for it.
		processResetButton();
    
		if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);
		return (true);
	}


	/**
	 * <p>checks all the notebook pages</p>
	 */

	public void checkAllPages()
	{
		checkButtons();
	}


	private boolean allIsValid()
	{
		return idPage.isPageValid();
	}

	/** {@inheritDoc} */
	public void checkButtons() 
	{
		// idPage is null while the page is still being constructed, and resetButton is null until
		// makeSouthPanel has run.
		if ( idPage == null ) return;
		// if null then notebook is not built yet

		if ( resetButton == null ) return;

		okButton.setEnabled( idPage.isPageValid() );

		// Apply is enabled under the same condition as OK, which is that name, IP and port are all
		// non-empty.
		applyButton.setEnabled( okButton.isEnabled() );

		// Reset is enabled according to the page's isChanged result.
		resetButton.setEnabled( isChanged() );
	}


	private boolean isChanged() 
	{
		return idPage.isChanged();
	}

	/**
	 * <p>Returns whether this dialog edits an existing sync server</p>
	 *
	 * @return boolean true if an existing sync server is edited
	 */
	public boolean isEdit()
	{
		return isEdit;
	}

	/**
	 * <p>Returns the sync server for this dialog</p>
	 *
	 * @return SyncServerInstance the sync server for this dialog
	 */
	public SyncServerInstance getSyncServer()
	{
		return this.syncServer;
	}

	/**
	 * <p>Sets the sync server for this dialog</p>
	 *
	 * @param aSyncServerInstance The sync server instance
	 */
	public void setSyncServer( SyncServerInstance aSyncServerInstance )
	{
		this.syncServer = aSyncServerInstance;
	}
}
