package com.ibm.mobileservices.admin.servergroup;

import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * <p>This is the identification notebook page for the sync server Dialog object.</p>
 */
public class SyncServerDialogIdentificationPage extends HotKeyPanel implements KeyListener
{

	private SyncServerDialog parent;
	private SmartField   nameTF, ipTF, portTF, descriptionTF;
	private JCheckBox   syncCB, replCB, blockCB;
	// Set once addServer succeeds, so later presses update that server instead of adding it again.
	private boolean added = false;

	public static final String copyrightNotice = 
		"Licensed Materials -- Property of IBM\n" +
		"(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Constructs a new <code>SyncServerDialogIdentificationPage</code>
	 */
	public SyncServerDialogIdentificationPage ( SyncServerDialog aParent ) 
	{
		// init runs inside this constructor, so aParent must already hold its sync server.
		super ( "", "" );
		parent = aParent;
		init();
	}

	public void init () 
	{
		setLayout( new BorderLayout() );
		setBorder ( new EmptyBorder(8,5,5,5) );

		add ( "North", makeMainPanel () );

		// In edit mode, stored values replace the defaults set in makeMainPanel.
		if ( parent.isEdit() )
			refreshFields();

		// The Replication and Block check boxes can be edited only while the server is offline.
		boolean isOffline = parent.getSyncServer().isOffline();

		replCB.setEnabled( isOffline );
		blockCB.setEnabled( isOffline );
	}

	private JPanel makeMainPanel () 
	{
		nameTF         = new SmartField ( 4096, 128 );
		nameTF.setRequired ( true );
		nameTF.addKeyListener ( this );

		ipTF           = new SmartField ( 4096, 128 );
		ipTF.setRequired ( true );
		ipTF.addKeyListener ( this );
		// Add mode starts with the loopback address and port 8080.
		ipTF.setText( "127.0.0.1" );

		portTF          = new SmartField ( "", 12288, 0L, (long)999999 );
		portTF.addKeyListener ( this );
		portTF.setText( (new Integer(8080)).toString() );

		descriptionTF  = new SmartField ( 4096, 128 );
		descriptionTF.setRequired ( false );

		syncCB         = new JCheckBox ( DSYStringPool.get(390) , true );
		replCB         = new JCheckBox ( DSYStringPool.get(301) , true );
		replCB.setMnemonic( DSYStringPool.getMnemonicCode(301) );
		blockCB        = new JCheckBox ( DSYStringPool.get(36) , true );  

		JPanel p3 = getPanel();
		// Labels (p3) and fields (p4) use identical 4x1 grids and gaps, so each label lines up
		// with its field. Both must keep the order name, description, IP, port.
		p3.setLayout( new GridLayout(4, 1, 7, 7) );

		JLabel label  = new JLabel ( DSYStringPool.get ( 252 ) );
		label.setDisplayedMnemonic( DSYStringPool.getMnemonicCode(252) );
		label.setLabelFor( nameTF );
		JLabel labelDesc  = new JLabel ( DSYStringPool.get ( 99 ) );
		labelDesc.setDisplayedMnemonic( DSYStringPool.getMnemonicCode(99) );
		labelDesc.setLabelFor( descriptionTF );

		JLabel ipLabel  = new JLabel ( DSYStringPool.get ( 223 ) );
		ipLabel.setDisplayedMnemonic( DSYStringPool.getMnemonicCode(223) );
		ipLabel.setLabelFor( ipTF );
		JLabel portLabel  = new JLabel ( DSYStringPool.get ( 289 ) );
		portLabel.setDisplayedMnemonic( DSYStringPool.getMnemonicCode(289) );
		portLabel.setLabelFor( portTF );
        
		p3.add( label );
		p3.add( labelDesc );
		p3.add( ipLabel );
		p3.add( portLabel );

		JPanel p4 = getPanel();
		p4.setLayout( new GridLayout(4, 1, 7, 7) );
		p4.add( nameTF );
		p4.add( descriptionTF );
		p4.add( ipTF );
		p4.add( portTF );

		JPanel p5 = getPanel();
		p5.setLayout( new GridLayout(1, 1, 7, 7) );
		p5.add( replCB );

		JPanel p6 = getPanel();
		p6.setLayout( new BorderLayout(7, 7) );
		p6.add( "West", p3 );
		p6.add( "Center", p4 );
		p6.add( "South", p5 );

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout( new BorderLayout(7, 7) );
		mainPanel.add( "North", p6 );

		return mainPanel;
	}

	/** {@inheritDoc}
	 * <p>checks out of page if field changes,key release event</p>
	 *
	 * @param   e  The key event
	 */
	public void   keyReleased( KeyEvent e)
	{
		checkPage();
	}

	/**
	 * <p>Returns true if the fields are empty</p>
	 *
	 * @return boolean Returns true if the fields are empty
	 */
	public boolean isEmpty()
	{
		// The description is ignored here. After resetFields the port holds "8080", so this
		// returns false.
		if ( nameTF.getText().equals("") && ipTF.getText().equals("") && portTF.getText().equals("") ) return true;
		else return false;
	}

	/**
	 * <p>Reset the fields back to the initial state</p>
	 */
	public void resetFields() 
	{
		nameTF.setText( "" );
		ipTF.setText( "" );
		portTF.setText( ( new Integer ( 8080 ) ).toString() );
		descriptionTF.setText( "" );
		replCB.setSelected( false );
		blockCB.setSelected( false );

		checkPage();
	}

	/**
	 * <p>Refresh the fields for the current object</p>
	 */
	public void refreshFields() 
	{
		// Cleared first, so a getter that throws leaves its field at the reset value rather than
		// old text. Each field has its own try, so one failure does not stop the others.
		resetFields();
		// A server not yet added has no stored values, so there is nothing to read or report.
		if ( parent.getSyncServer().getSyncServer() == null ) return;
		try { nameTF.setText( parent.getSyncServer().getSyncServer().getName() ); } catch (Exception e) { DSYUtilGUI.handleException(e); }
		try { ipTF.setText( parent.getSyncServer().getSyncServer().getIP() ); } catch (Exception e) { DSYUtilGUI.handleException(e); }
		try
		{
			portTF.setText( "" + parent.getSyncServer().getSyncServer().getPort() );
			// A stored port of 0 is shown as 8080.
			if ( portTF.getText().equals("0") ) portTF.setText( ( new Integer ( 8080 ) ).toString() );
		}
		catch (Exception e) { DSYUtilGUI.handleException(e); }
		try { descriptionTF.setText( parent.getSyncServer().getSyncServer().getDescription() ); } catch (Exception e) { DSYUtilGUI.handleException(e); }
		try { replCB.setSelected( parent.getSyncServer().getSyncServer().getReplication() ); } catch (Exception e) { DSYUtilGUI.handleException(e); }

		checkPage();
	}

	/**
	 * <p>Check to see if the fields are valid</p>
	 *
	 * @return boolean Returns true if the fields are valid
	 */
	public boolean isPageValid() 
	{
		// The fields are null until makeMainPanel has created them.
		if ( nameTF == null ) return ( false );
    
		// Name, IP and port must all be non-empty; the description is optional.
		if ( !nameTF.getText().equals("") && !ipTF.getText().equals("") && !portTF.getText().equals("") ) return (true);
    
		return (false);
	}

	/**
	 * <p>Has anything been changed in the page</p>
	 *
	 * @return boolean Returns true if a field has been changed
	 */
	public boolean isChanged() 
	{
		return (true);
	}

	/**
	 * <p>Check the page</p>
	 */
	public void checkPage() 
	{
		parent.checkButtons();
	}

	/**
	 * <p>Process the fields on the OK button</p>
	 */
	public void processOKButton() 
	{
		String name = nameTF.getText();
		String ip = ipTF.getText();
		// The port is parsed once and used by both the add and the edit paths.
		int port = Integer.parseInt( portTF.getText() );

		if ( !parent.isEdit() && !added ) 
		{
			try 
			{
				ServerGroupFactory.getServerGroup().
					addServer(
								 name, 
								 ip, 
								 port,
								 descriptionTF.getText(),
								 true,
								 replCB.isSelected(),
								 0,
								 false);

				// The new server is looked up by name, IP and port, the same values just passed to
				// addServer.
				SyncServerInstance ssi = new SyncServerInstance(
																   parent.getSyncServer().getDatabase(), 
																   ServerGroupFactory.getSyncServer( name ,ip ,port ));

				ssi.setParentTreeObject( parent.getSyncServer().getParentTreeObject() );
				// The dialog now points at the added server, so a later reset or refresh reads it.
				parent.setSyncServer( ssi );
				added = true;

				((SyncServerFolder) ssi.getParentTreeObject()).addSyncServer( ssi );
				DSYCenter.getInstance().getContainer().refreshContainer();
	  
			} 
			catch (Exception exc) 
			{
				DSYUtilGUI.handleException(exc);
			}
		}
		else 
		{
			try 
			{
				// Each setter has its own try. A failure is reported, the remaining values are
				// still applied, and earlier ones stay in place.
				parent.getSyncServer().getSyncServer().setName( name );
			}
			catch (Exception e) 
			{
				DSYUtilGUI.handleException(e);
			}
			try 
			{
				parent.getSyncServer().getSyncServer().setIP( ip );
			}
			catch (Exception e) 
			{
				DSYUtilGUI.handleException(e);
			}
			try 
			{
				parent.getSyncServer().getSyncServer().setPort( port );
			}
			catch (Exception e) 
			{
				DSYUtilGUI.handleException(e);
			}
			try 
			{
				parent.getSyncServer().getSyncServer().setDescription( descriptionTF.getText() );
			}
			catch (Exception e) 
			{
				DSYUtilGUI.handleException(e);
			}
			try 
			{
				// operation 1 toggles replication
				parent.getSyncServer().enableDisable ( 1, replCB.isSelected() );
			}
			catch (Exception e) 
			{
				DSYUtilGUI.handleException(e);
			}
		}
	}

	/**
	 * <p>Gets the name of the sync server</p>
	 *
	 * @return String Returns the name of the sync server
	 */
	public String getName()
	{
		// This overrides Component.getName, so callers asking for this panel's name get the
		// entered server name.
		return (nameTF.getText());
	}
}
