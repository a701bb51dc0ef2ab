/*
 * Lets the user pick one synchronization group for the client being edited in a ClientDialog, and
 * writes the chosen name back into that dialog's group name field. The constructor only stores the
 * owning ClientDialog, so init must be called next. init builds the panels, loads the groups of
 * the client's database into a GroupTableModel, preselects the client's current group and shows
 * the dialog. OK passes the chosen name to the ID page for validation before copying it. The
 * create button opens a GroupDialog and appends any groups that did not exist before to the same
 * shared list.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.ClientDialog;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.UICache;

import common.BasicContainer;
import common.HotKeyPanel;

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
import javax.swing.event.ListSelectionListener;

public class GroupSingleSelectDialog extends CommonDialog implements ListSelectionListener, ActionListener
{
    /**
     * Owning client dialog. Its client gives the database to query, and its ID page holds the
     * group name field that is read at load and written on OK.
     */
    private ClientDialog clientDialog;
	private BasicContainer container;
	/**
	 * Wraps the same Vector of groups that the container shows, and processCreateButton appends to
	 * that vector directly.
	 */
	private GroupTableModel dataModel;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;
	private JButton createButton;

    // copyright notice...
    public final static String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Ltd., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor Ltd.";

    public GroupSingleSelectDialog(ClientDialog aClientDialog)
    {
        super(DSYUtilGUI.getJFrame(), DSYStringPool.get(210), true,
        		"dsysync/dgssd", "", null, 1L);

     	if (DSYUtilities.tracingConstructor())
    		DSYUtilities.traceConstructor(getClass().getName(), new Object[] {aClientDialog});

    	// The progress window is created here and stopped before the constructor returns. Groups
    	// are not loaded in between, because loading happens in init.
    	ProgressWindow progressIndicator = new ProgressWindow(
    		DSYCenter.getInstance(), DSYStringPool.get(209));

        clientDialog = aClientDialog;

        progressIndicator.stop();
    }

    /**
     * Must be called after the constructor, because building the center panel reads clientDialog,
     * which is set only there.
     */
    public void init()
    {
		// Create a panel
		HotKeyPanel p = new HotKeyPanel();
		p.setLayout(new BorderLayout(5, 5));
		p.setBorder(UICache.EmptyBorder_8_5_5_5);

		p.add("North", makeNorthPanel(getPanel()));
		p.add("Center", makeCenterPanel(getPanel()));
		p.add("South", makeSouthPanel(getPanel()));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", p);

		checkButtons();
		addWindowListener(this);

		pack();

		// Sets a minimum size of 500 by 250 but keeps any larger packed dimension: a packed size
		// of 420 by 310 becomes 500 by 310.
		int width = 500;
		int height = 250;

		if (getSize().width > width)
			width = getSize().width;

		if (getSize().height > height)
			height = getSize().height;

		setSize(width, height);

		setVisible(true);
	 }

	 private JPanel makeNorthPanel(JPanel p)
 	 {
		p.setLayout(new BorderLayout());
		p.add("North", new MultiLineLabel(DSYStringPool.get(208)));

		return p;
	}

	private void makeContainerPanel(JPanel p)
	{
		// Create a panel
		p.setLayout(new BorderLayout());
		p.setBorder(new EmptyBorder(7,7,7,7));

		container = new BasicContainer();
		// The dialog itself is registered as the table's mouse listener.
		container.addMouseListener(this);

		Vector groups = new Vector();

		// Fills the empty vector in place with the groups of the client's database.
		Group.getGroups(clientDialog.getClient().getDatabase(),
			groups, null, "", false);

		dataModel = new GroupTableModel(groups);
		container.setModel(dataModel);
		// Single selection lets processOKButton rely on there being at most one selected row.
		container.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		ListSelectionModel rowSM = container.getSelectionModel();
		rowSM.addListSelectionListener(this);

		//Select the group associated with the client
		for (int i = 0; i < groups.size(); i++)
		{
			Group group = (Group)groups.elementAt(i);

			// Preselects the first group whose name exactly matches the text now in the ID page's
			// group field. With no match, or an empty list, nothing is selected, and OK then
			// leaves the field unchanged.
			if (group.getName().equals(clientDialog.getIdPage().getGroupNameTF().getText()))
			{
				container.setRowSelectionInterval(i, i);
				break;
			}
		}

		container.getTableHeader().setReorderingAllowed(false);

		JScrollPane scroller =
			new JScrollPane(container);

		// The preferred height fits twelve rows at the table's row height; for example, 16-pixel
		// rows give 12 × 16 = 192 pixels.
		scroller.setPreferredSize(new Dimension(300, 12 * container.getRowHeight()));

		p.add("Center", scroller);
	}

	private JPanel makeCenterPanel(JPanel p)
	{
		//Create the buttons
		createButton = new JButton(DSYStringPool.get(260));
		createButton.addActionListener(this);
		// Group creation is enabled only when the owning client dialog allows it.
		createButton.setEnabled(clientDialog.getAllowGroupCreateButton());

		// Create a panel
		JPanel p1a = getPanel();

		makeContainerPanel(p1a);

		JPanel p1b = getPanel();
		p1b.setLayout(new BorderLayout());
		p1b.add("West", createButton);

		JPanel p1 = getPanel();
		p1.setLayout(new BorderLayout(7, 7));
		p1.add("Center", p1a);
		p1.add("South", p1b);

		JPanel f1 = getPanel();
		f1.setLayout(new BorderLayout());
		f1.add("North", p1);

		p.setLayout(new BorderLayout(7, 7));
		p.add("Center", f1);


		// done - return the panel
		return p;
	}

	private JPanel makeSouthPanel(JPanel p)
	{
		// create buttons
		okButton = new JButton(DSYStringPool.get(268));
		cancelButton = new JButton(DSYStringPool.get(257));
		helpButton = new JButton(DSYStringPool.get(263));

		// button action listener
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		cancelButton.setDefaultCapable(false);
		helpButton.addActionListener(this);

		// create panel layout
		JPanel p1b = getPanel();
		p1b.setLayout(new GridLayout(1, 3, 7, 7));
		p1b.add(okButton);
		p1b.add(cancelButton);
		p1b.add(helpButton);

		p.setLayout(new BorderLayout(7, 7));
		p.add("East", p1b);

		// Done - return panel
		return p;
	}

	/**
	 * Buttons are told apart by the event source. Any other source falls through to checkButtons
	 * only.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(okButton))
			processOKButton();
		else if (e.getSource().equals(cancelButton))
			processCancelButton();
		else if (e.getSource().equals(helpButton))
			processHelpButton();
		else if (e.getSource().equals(createButton))
			processCreateButton();

		checkButtons();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		checkButtons();
	}

	private void checkButtons()
	{
	}

	private void shutdown()
	{
		setVisible(false);
		dispose();
	}

	public void windowClosing(WindowEvent e)
	{
		super.windowClosing(e);

		shutdown();
	}

	/**
	* user wants help
	*/
	private void processHelpButton()
	{
		showHelp();
	}

	/**
	* user cancels the dialog
	*/
	private void processCancelButton()
	{
		shutdown();
	}

	/**
	* OK button
	*/
	private void processOKButton()
	{
		// A value of -1 means no row is selected. In that case the dialog closes without touching
		// the group field.
		if (container.getSelectedRow() > -1)
		{
			// Column 0 of the model holds the group name. Concatenating with the empty string
			// turns the cell value into text.
			String newGroupName = "" + dataModel.getValueAt(container.getSelectedRow(), 0);

			// The ID page may reject the change. The method then returns early and the dialog
			// stays open with the selection unchanged.
			if (!clientDialog.getIdPage().processGroupNameChanged(newGroupName))
				return;

			clientDialog.getIdPage().getGroupNameTF().setText(newGroupName);
		}
		shutdown();
	}

	private void processCreateButton()
	{

		// The GroupDialog works on the same database and is not allowed to offer client creation.
		GroupDialog d =
			new GroupDialog(clientDialog.getClient().getDatabase(), null, null);
		d.setAllowClientCreateButton(false);
		d.init();

		// After the group dialog has run, any group id in the database that the model does not yet
		// hold counts as new. Each id is matched by scanning the model's whole list.
		Vector allGroupIds = Group.getGroupsIdName(clientDialog.getClient().getDatabase());

		for (int i = 0; i < allGroupIds.size(); i++)
		{
			Group aGroup = (Group)allGroupIds.elementAt(i);

			String gid = aGroup.getId();
			boolean found = false;

			for (int j = 0; j < dataModel.getGroups().size(); j++)
			{
				Group ogroup = (Group)dataModel.getGroups().elementAt(j);

				if (gid.equals(ogroup.getId()))
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				// found the new group - get everything and add it to the
				// internal list
				Group newGroup =
					Group.getGroup(clientDialog.getClient().getDatabase(), gid);

				// The full group is fetched by id, and a null result is skipped, leaving the list
				// unchanged.
				if (newGroup != null)
				{
					dataModel.getGroups().addElement(newGroup);

					// The table is refreshed and its last row, the group just appended, is
					// selected. When several groups are new, the last one appended stays selected.
					redrawContainer();

					if ((dataModel.getRowCount() - 1) >= 0)
						container.setRowSelectionInterval(
							dataModel.getRowCount() - 1, dataModel.getRowCount() - 1);
				}
			}
		}
	}

    private void redrawContainer()
    {
		// Signals that the whole shared vector may have changed, so rows appended in
		// processCreateButton are shown.
		dataModel.fireTableDataChanged();
		checkButtons();
    }
} // end of GroupSingleSelectDialog class
