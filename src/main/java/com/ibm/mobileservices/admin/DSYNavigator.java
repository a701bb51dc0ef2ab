package com.ibm.mobileservices.admin;

import com.ibm.db2.tools.common.CommonPopupMenu;

import common.BasicContainer;
import common.ContainerColumn;
import common.GenericObjectVector;
import common.ObjectAction;
import common.ObjectDataInterface;

import calbefen.DB2UDBObject;
import calbefen.DB2UDBObjectUI;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import navigator.NavAction;
import navigator.NavTreeObject;
import navigator.Navigator;
import navigator.NavigatorTreeModel;
import navigator.ObjectTreeNode;

/**
 * The MobileData Navigator: a tree on the left and a container on the
 * right, with its own popup menu for the objects in the container.
 */
public class DSYNavigator extends Navigator implements MouseListener {
    private DSYCenter mdac = null;

    // Tree node types
	public static final int TREENODE_GROUP			= 0;
	public static final int TREENODE_USER			= 1;
	public static final int TREENODE_SUBSCRIPTIONSETS    = 2;
	public static final int TREENODE_SUBSCRIPTIONS		 = 3;
	
	public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor";

public DSYNavigator(DSYCenter mdac, NavTreeObject root) {
        // The code below uses tree and cmnContainer from Navigator, so it must run after the
        // superclass constructor.
        super(mdac, root); // parentWindow, treeRoot
        
		this.mdac = mdac;
        
		// Set the properties of the navigator tree
		((JTree)tree).setRootVisible(false);
		((JTree)tree).setShowsRootHandles(true);   

        // Remove the container popup menu so that we can take private action
        cmnContainer.removePopupAdapter();
        
        // Capture mouse events on the container so we can show our own popup menu
        ((Component)cmnContainer.getTable()).addMouseListener(this);
        
    }
    
    /**
     * Whether press, release or click is the popup trigger depends on the platform, so all three
     * callbacks check isPopupTrigger.
     */
    public void mousePressed(MouseEvent mouseEvent) { 
        if (mouseEvent.isPopupTrigger()) showPopup(mouseEvent); // If this is triggering a popup, do it
    }                                               
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) showPopup(mouseEvent);
    }
    public void mouseReleased(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) showPopup(mouseEvent);
    }   
    
    /** 
     * Changes the root for this navigator. The table is also reset appropriately
     * @param newRoot The new root for this navigator
     */
    public void setRoot(NavTreeObject newRoot) {
        // update the model
        ((JTree)tree).setModel
            ( new NavigatorTreeModel
                (new ObjectTreeNode(null, newRoot), this));
        
        // Set the Info bar back to empty               
        getContainer().setInfoAreaText("");
                
        // Reset the container to empty
        ContainerColumn[] col = new ContainerColumn[1];
        // One String column with an empty title over an empty vector leaves the table with no rows
        // after the root changes.
        col[0] = new ContainerColumn("",String.class);
        getContainer().updateContainer(new GenericObjectVector(new Vector()),col,null);

        // Select the first tree row
		treeSelect(0);
    }

    /** 
     * Selects a row in the tree
     */
    public void treeSelect(int row) {
        // Any exception from selecting the row is swallowed, so callers such as setRoot get no
        // sign that selection failed.
        try {
          ((JTree)tree).setSelectionRow(row);
        } catch (Exception exc) { }
    }
    
    /**
     * Gets an array of actions that apply to the current selection on the
     * table. Builds the action by making an underlying call to the 
     * object in the container to get its actions
     * @return An array of NavActions
     */
    private NavAction[] getTableActions() {
        // Stays null when nothing is selected; buildPopupMenu treats null and an empty array
        // alike.
        NavAction[] actions = null;
        
		ObjectDataInterface[] db2Objects = cmnContainer.getSelectedObjects();
        if (db2Objects != null && db2Objects.length > 0) {

            // Only the first selected object decides the actions
		    DB2UDBObject db2Object =  (DB2UDBObject) db2Objects[0];

            // Every selected object must be a DB2UDBObject and the first also a DB2UDBObjectUI, or
            // the casts throw ClassCastException.
            actions = (NavAction[]) ((DB2UDBObjectUI) db2Object).getActions(db2Objects);
        }
        return actions;
    }
    
    /**
     * Constructs a popup menu based on the list of actions that were passed in
     * @param actions An array of NavActions
     */
    private CommonPopupMenu buildPopupMenu(NavAction[] actions) {
        // Stays null when there are no actions, so callers must check before showing it.
        CommonPopupMenu popup = null;
        
        if (actions != null && actions.length > 0) {
            popup = new CommonPopupMenu();

            // Iterate through the action list and build the menu items
            for (int i = 0; i < actions.length; i++) {
                // Every action must also be an ObjectAction, since dividers are only found through
                // this cast; a divider becomes a separator with no listener.
                if (((ObjectAction) actions[i]).isDivider()) {
                    popup.addSeparator();
                } else {
                    JMenuItem menuItem = new JMenuItem(actions[i].getName());
                    // The NavAction is its own listener, so choosing the item runs that action.
                    menuItem.addActionListener(actions[i]);
                    popup.add(menuItem);
            }
        }
        }
        return popup;
    }

    /**
     * Shows a popup menu after a mouse click on the table
     * @param me The mouse event that triggered the popup
     */
    private void showPopup(MouseEvent me) {
        // Get the object that is being requested for popup
        DB2UDBObject db2Object = null;
        NavAction[] actions = null;
        
        // Set the selected row before getting the actions
        ((BasicContainer)cmnContainer.getTable()).doPopupSelectionPolicy(cmnContainer.getRowAtPoint(me.getPoint()));
        
		actions = getTableActions();
        
        JPopupMenu popup = buildPopupMenu(actions);
        // No menu appears when no actions apply; otherwise it opens at the pointer, relative to
        // the clicked component.
        if (popup != null) popup.show(me.getComponent(), me.getX(), me.getY());
    }
    
    /**
     * Gets the popup menu relating to the current selection. The selection
     * can fall in either the tree or the container. The menu for the tree will
     * be returned if focus is on the tree, otherwise the menu for the current
     * selection in the container is returned.
     * @return A JPopupMenu if menu items are available otherwise null
     */
    public CommonPopupMenu getSelectedMenu() {
        CommonPopupMenu menu = null;
        // Focus, not where a selection exists, picks the source; without tree focus an empty
        // container selection yields null.
        if (((JComponent)tree).hasFocus()) {
            menu = tree.getSelectedMenu();
        } else {
			menu = buildPopupMenu(getTableActions());
        }
        return menu;
    }

}
