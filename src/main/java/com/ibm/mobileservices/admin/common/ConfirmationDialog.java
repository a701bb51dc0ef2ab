package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.AppearanceManager;
import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;

import common.BasicContainer;
import common.ConfirmationTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;

import navigator.NavStringPool;

/**
 * This class is a basic list from which one or more items can be selected.
 */

public class ConfirmationDialog extends CommonDialog implements ActionListener,MouseListener,ListSelectionListener

{

    //Instance variables

    private BasicContainer container;
    private ConfirmationTableModel dataModel;
    private JButton customButton = new JButton();

    
    // All the objects that are currently checked
    private Vector selectedList = new Vector();

        // All the original objects, which may or may not be chosen.
    private Vector origList = new Vector();


    // Instructions
    private String instructionMessage = NavStringPool.get(280);
    
    //column title = e.g. "date created"
    private String columnTitle = "";


    // Title of the optional custom button
    private String customButtonString = null;

    // Keep track of the mouse button clicks
    private int colClicked = 0;
    private int rowClicked = 0;

    
    // copyright
    public static final String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";


    public ConfirmationDialog(JFrame parent,
                              Vector aOrigList,
                              String aTitle,
                              String aInstructionMessage,
                              String aColumnTitle,
                              String aCustomButtonString,
                              boolean visible)
    {
        //intialize dialog
        //Modal.

        super(parent, 
              aTitle,
              true,null,
              "",
              null, 
              6L);

        // Fields are set before makeLayout() because the layout reads them. A null instruction or
        // column title keeps the default. origList must not be null, since makeContainerPanel
        // calls its size().
        origList = aOrigList;
        if (aInstructionMessage != null)
             instructionMessage = aInstructionMessage;
        
        if (aColumnTitle != null)
             columnTitle = aColumnTitle;

        customButtonString = aCustomButtonString;
        if (customButtonString != null)
            customButton = new JButton(customButtonString);

        // The dialog is created modal, so with visible true this call does not return until OK or
        // Cancel hides it; getSelected() is meaningful only after that.
        makeLayout();
        setVisible(visible);

    }

    private void makeLayout() 
    {

        JPanel mainPanel = new JPanel();

        makeMainPanel(mainPanel);

        // The main panel is the "client"
        // Command buttons added by super class
        setClient(mainPanel);


        // Make the OK, Cancel, ... action listeners
        // point to this dialog object.
        addButtonsActionListener(this);

        // Size is set to the packed preferred size so the 500-pixel scroller width from
        // makeContainerPanel determines the dialog width.
        pack();
        setSize(getPreferredSize());

    }



    private void makeMainPanel(JPanel p) {
        // main panel is a borderlayout, 2 rows

        JPanel northPanel = getPanel();
        JPanel centerPanel = getPanel();

        makeNorthPanel(northPanel);
        makeCenterPanel(centerPanel);

        p.setLayout(new BorderLayout());
        p.add(northPanel,BorderLayout.NORTH);
        p.add(centerPanel,BorderLayout.CENTER);
        p.add(getPanel(),BorderLayout.SOUTH);

    }


    // instruction panel at top
    private void makeNorthPanel(JPanel p) {

        
        
        // A null message was already replaced by the default in the constructor, so only an empty
        // string leaves this panel blank.
        if ((instructionMessage != null)  &&
            (!instructionMessage.equals("")))
        {
            p.setLayout(new BorderLayout());
            p.setBorder(new EmptyBorder(10,10,5,5));
            p.add(new MultiLineLabel(instructionMessage), BorderLayout.CENTER);
        }
        
    }
 
    /**
     * Make the center panel that has the table in it.
     */

    private void makeCenterPanel(JPanel p) 
    {
        JPanel containerPanel = getPanel();
        makeContainerPanel(containerPanel);

        p.setLayout(new BorderLayout());
        p.add(containerPanel,BorderLayout.CENTER);
        
        // Add the custom button below the table.
        if (customButtonString != null) {
        	// The custom button is laid out and wired only when a label was given. Otherwise
        	// getCustomButton() returns an unlabelled button that is never shown.
        	JPanel buttonPanel = getPanel();
            buttonPanel.setLayout(new BorderLayout());
            buttonPanel.setBorder(new EmptyBorder(0, 0, 10, 10));
            buttonPanel.add(BorderLayout.EAST, customButton);
            customButton.addActionListener(this);
            p.add(buttonPanel,BorderLayout.SOUTH);
        }
    }
    
    /**
     * Make the table and scroll bars, and put them in panel p.
     */
    private void makeContainerPanel(JPanel p) 
    {


        p.setLayout(new BorderLayout());
        // spaces around the data
        p.setBorder(new EmptyBorder(10,10,10,10));

        // Make basic container. Add mouse click event handling later.
        container = new BasicContainer();

        // Make the row height no smaller than 20
        container.setRowHeight(Math.max(AppearanceManager.getTextFontHeight(), 20));

        // The dialog handles mouse clicks on the table itself.
        container.addMouseListener(this);


        dataModel = makeTableModel();

        //  Must be done after container exists and dataModel exists
        container.setModel(dataModel);
        container.setBackground(getBackground());
        container.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Column reordering is off, so the view index from getColumnIndexAtX always matches the
        // model column, and column 0 stays the check box column that mouseReleased toggles.
        container.getTableHeader().setReorderingAllowed(false);
        

        // Select the 1st row.
        if (origList.size() > 0)
            container.setRowSelectionInterval(0, 0);

               

        JScrollPane scroller = new JScrollPane(container);
        
        // The preferred height fits 12 rows. For example, 20-pixel rows give a 500 x 240 viewport,
        // and longer lists scroll.
        scroller.setPreferredSize(new Dimension(500,12*container.getRowHeight()));

        p.add(scroller,BorderLayout.CENTER);

    }

    protected ConfirmationTableModel makeTableModel() {

        return new ConfirmationTableModel(origList, columnTitle);
    }

        

    // actionPerformed - from ActionListener, listens for button clicks.
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        Object actionSource = e.getSource();

        // Only the OK, Help and Cancel commands are acted on here. Any other command, such as the
        // custom button's, has no effect here and can be handled by listeners added through
        // getCustomButton().
        if (actionCommand == "OK") {
            processOKButton();
        } else if (actionCommand == "Help") {
            showHelp();
        } else if (actionCommand == "Cancel") {
            processCancelButton();
           
        }

    }

    /**
     * Remember the cell where the mouse was pressed.
     */
    public void mousePressed(MouseEvent e)
    {
        // Both indexes are -1 when the press falls outside the columns or rows; mouseReleased
        // compares against them.
        colClicked =
            container.getColumnModel().getColumnIndexAtX(e.getX());
        rowClicked = container.rowAtPoint(e.getPoint());
               
    }

    /**
     * Returns the origList element of the row last pressed. The result is null when the press was
     * outside any row or the index is out of range. Before any press rowClicked is 0, so the first
     * element is returned if the list has one.
     */
    public Object getSelectedObject()
    {
        Object obj = null;
        
        if (rowClicked < 0)
        {
            return obj;
        }
        
        try
        {
            obj = origList.elementAt(rowClicked);
        }
        catch (Exception exc)
        {
        }
        
        return obj;
    }

    /**
     * Toggle the check box when the mouse is pressed and released on
     * the same cell of the first column.
     */
    public void mouseReleased(MouseEvent e)
    {
        int colReleased =
            container.getColumnModel().getColumnIndexAtX(e.getX());
        int rowReleased = container.rowAtPoint(e.getPoint());

               

        // A toggle needs the press and the release on the same cell, in column 0 (the check box
        // column), and on a real row; rowAtPoint gives -1 below the last row.
        if (colClicked == colReleased && rowClicked == rowReleased)
        {
            if (colReleased == 0 && rowClicked != -1)
            {
                // XOR with true flips the value: a checked row becomes unchecked and an unchecked
                // one becomes checked.
                this.container.setValueAt(
                                    new Boolean(((Boolean)dataModel.getValueAt(rowReleased, colReleased)).booleanValue() ^ true),
                                    rowClicked,
                                    colClicked);
            }
        }

    }


    /**
     * Cancel button processing
     */
    private void processCancelButton() {

        // clear all objects in the selected list
        selectedList = new Vector();
    
        // Hide the dialog.
        setVisible(false);
    }


    /**
     * Ok button processing
     */
    private void processOKButton() {

    // Move all checked objects to the selected vector
    selectedList = dataModel.getCheckedVector();

    // Hide the dialog.
    setVisible(false);

    }


    /**
     * Returns a vector of all the items selected.
     * Must call this after the OK button has been pressed.
     */
    public Vector getSelected()  {
        // This is an empty Vector before OK is pressed and after Cancel. After OK it holds the
        // model's checked objects.
        return selectedList;
    }

    // Getter for the custom button.
    public JButton getCustomButton() {
    	return customButton;
    }
}
