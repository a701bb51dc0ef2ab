/*
 * Adds a group-name field and a group-picker button to the shared identification page (name and
 * description) for a client. The field and button are created in every case but are placed on the
 * page only when LDAP is not supported. Each key release in the field looks the typed name up in
 * the client's database, tells the parent dialog to switch group, and records whether the name
 * resolved. The validity, change, emptiness and sync checks each combine the superclass answer
 * with that group state, and checkPage re-checks every page of the parent dialog.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.group.GroupSingleSelectDialog;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClientDialogIdentificationPage extends CommonIdentificationPage
    implements ActionListener
{
  private ClientDialog   parent;
  private SmartField		 groupNameTF;
  private JButton		     groupButton;
  /**
   * Becomes true once a group is picked or a typed name resolves, and is never reset on this page.
   */
  private boolean		     groupNameChanged = false;
  /**
   * Starts true, so a page that never had a lookup counts as having a valid group.
   */
  private boolean		     isGroupNameValid = true;
  /**
   * Set when a typed name fails to resolve, and cleared each time the group button is pressed.
   */
  private boolean		     displayedInvalidGroupNameMessage = false;

  public ClientDialogIdentificationPage(ClientDialog aParent)
  {
    super(aParent);
    // Assigned before init(), because the getOrig... overrides the superclass may call during init
    // read the client through parent.
    parent	= aParent;
    init();
  }
    
  public void makeMainPanel(JPanel p)
  {
    super.makeMainPanel(p);

    groupNameTF =
		  new SmartField(4096, 254);
		// Not required, so the group may be left empty.
		groupNameTF.setRequired(false);
    
		groupButton = new JButton(DSYStringPool.get(124));
		
		// Listeners are attached even when the field is not shown, and the field always exists, so
		// getGroupName never meets a null field.
		groupNameTF.addKeyListener(this);
		groupButton.addActionListener(this);

    // the group field is only shown when LDAP is not in use
    if (!DSYDatabase.isLDAPSupported())
    {
      JLabel groupLabel = new JLabel(DSYStringPool.get(195));
 	    groupLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(195));
  	  groupLabel.setLabelFor(groupNameTF);
  		getMainPanelLabels().add(groupLabel);

      JPanel groupPanel = getPanel();
      groupPanel.setLayout(new BorderLayout());
      groupPanel.add("Center", groupNameTF);
      groupPanel.add("East",   groupButton);
      // The label and the field are appended to the superclass's label and field panels in the
      // same order, so they form one row together.
      getMainPanelFields().add(groupPanel);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource().equals(groupButton))
    {
      processGroupButton();
    }
  }

  private void processGroupButton()
  {
    displayedInvalidGroupNameMessage = false;
	  	
    // The name is taken before the picker runs and compared after dialog.init() returns. Null
    // before and a name after counts as a change, and so does any non-null name that differs
    // afterwards, including one that became null.
    String origName = getOrigGroupName();
    GroupSingleSelectDialog dialog = new GroupSingleSelectDialog(parent);
    dialog.init();
	  	
    if (origName == null && getOrigGroupName() != null ||
        origName != null && !origName.equals(getOrigGroupName()))
      groupNameChanged = true;
  }
	
  public void keyReleased(KeyEvent e)
  {
    // The lookup runs on every key release in the group field, while super.keyReleased still runs
    // for every source.
    if (e.getSource().equals(groupNameTF))
      processGroupNameChanged(getGroupName());
	  	
    super.keyReleased(e);
  }

  public boolean processGroupNameChanged(String newName)
  {
    String newGid = null;

    // An empty name skips the lookup: newGid stays null, the parent is switched to (null, ""), and
    // the page counts as valid.
    if (!newName.equals(""))
    {
      newGid = Group.lookupId(parent.getClient().getDatabase(), newName);
      if (newGid == null || newGid.equals(""))
      {        
        // A null or empty id means no group has that name. The page is marked invalid and the
        // parent is still switched to the unmatched name, but groupNameChanged is not set on this
        // path.
        isGroupNameValid = false;
        checkPage();
        displayedInvalidGroupNameMessage = true;
        parent.switchGroup(newGid, newName);

        return false;
      }
    }
	  	
    parent.switchGroup(newGid, newName);
    groupNameChanged = true;
	    			
    isGroupNameValid = true;
    checkPage();
    // True when the name resolved or was empty.
    return true;
  }
	
  public boolean isEmpty()
  {
    // The page is empty only when the superclass fields and the group text are all empty.
    return	super.isEmpty() && getGroupName().equals("");
  }

  public void resetFields()
  {
    groupNameTF.setText("");
    
    super.resetFields();
  }
	
  public void refreshFields()
  {
    super.refreshFields();

    // Restores the client's current group name without re-running the lookup, so isGroupNameValid
    // keeps its last value.
    groupNameTF.setText(getOrigGroupName());
    checkPage();
  }
	
  public boolean isPageValid()
  {
    // An empty group always passes, while a non-empty one needs the last lookup to have succeeded.
    // For example, typing a name with no match makes the page invalid, and clearing the field
    // makes it valid again.
    return	super.isPageValid() && (getGroupName().equals("") ||
                               isGroupNameValid); 
  }

  public boolean isGroupNameChanged()
  {
    return groupNameChanged;
  }
	
  public boolean isChanged()
  {
    return super.isChanged() || isGroupNameChanged();
  }

  public boolean enableSync()
  {
    // Sync needs both a non-empty group name and a successful lookup, unlike isPageValid.
    return super.enableSync() && !getGroupName().equals("") &&
           isGroupNameValid;
  }

  public void checkPage()
  {
 	// Delegates to the parent, so a change on this page can alter the state of the dialog's
 	// buttons for all pages.
 	parent.checkAllPages();
  }
		
	public String getGroupName()			{return groupNameTF.getText();}
	public SmartField getGroupNameTF	()	{return groupNameTF;}
  public boolean isEdit()        {return parent.isEdit();}

	//-------------------
	//overriding methods that control type of page
	//-------------------
	public int getMainPanelRowCount	    ()	{return 6;}

	public String getOrigName		   		  ()	{return parent.getClient().getName();}
	public String getOrigDescription		()	{return parent.getClient().getDescription();}
	public String getOrigGroupName		  ()	{return parent.getClient().getGroupName();}

	/**
	 * These limits and flags tell the superclass how to size and validate its name field (254) and
	 * description field (128).
	 */
	public int	getNameLength				 	()	{return 254;}
	public boolean getNameRequired				()	{return true;}
	public int	getDescriptionLength		()		{return 128;}
	public boolean 	getDescriptionRequired	()		{return false;}

	/**
	 * The superclass is told the client is LDAP-related exactly when the database reports LDAP
	 * support.
	 */
	public boolean	isLDAPRelatedObject		()	{return DSYDatabase.isLDAPSupported();}

  public static final String copyrightNotice = 
    "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";
}
