/*
 * Shows a modal message dialog with an icon, an optional message id, wrapped read-only text,
 * either a Close button or Yes and No buttons, and a checkbox to stop showing it again. The
 * constructor first checks a stored property named by propertyType and propertyKey; if it is set,
 * the dialog is never built or shown. Otherwise build assembles the icon, message and button
 * panels and the modal setVisible call waits. A button or Enter reaches processButtons, which
 * hides the dialog, records the button and, if the box is ticked, saves the answer for later calls
 * to doNotDisplayAgain.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.AppearanceManager;
import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.CommonImageRepository;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.properties.DSYProperty;

import db2_390.D391StringPool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is the dialog that displays Information and Error messages,
 * with a check box to stop displaying them again.
 */

public class DSYDoNotDisplayAgainTextDialog extends CommonDialog 
{


    /**
     * Stays null unless the constructor splits an id off the message; makeImagePanel and
     * makeLabelPanel both test it.
     */
    private String messageId = null;        // first word of a DSY message
    private String message = null;          // The message is displayed. Can be long
    
    private JCheckBox doNotDisplayAgainCB = new JCheckBox(D391StringPool.get(1189));
    /**
     * Any aButtonType other than YESNO_BUTTONTYPE gets the single Close button in makeButtonPanel.
     */
    public static int CLOSE_BUTTONTYPE = 0;
    public static int YESNO_BUTTONTYPE = 1;
    private int buttonType = DSYDoNotDisplayAgainTextDialog.CLOSE_BUTTONTYPE;
    public static final String MDAC_TEMP = "MDAC_TEMPORARY";
    public static final String MDAC_PERM = "MDAC_PERMANENT";
    private String propertyType = null;
    private String propertyKey = null;

    private JButton CLOSE_BUTTON = new JButton(DSYStringPool.get(259));
    private JButton YES_BUTTON = new JButton(DSYStringPool.get(434)); 
    private JButton NO_BUTTON = new JButton(DSYStringPool.get(271));    
    /**
     * Starts as CLOSE_BUTTON, so isYesClicked and isNoClicked both return false after Close or
     * Enter, or when the dialog was skipped.
     */
    private JButton buttonClicked = CLOSE_BUTTON;
    // copyright
    public final static String copyrightNotice = "Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Software.";

    // Create a message box, modal dialog
    public DSYDoNotDisplayAgainTextDialog(
            String aPropertyType,
            String aPropertyKey,
            int aButtonType,
            String aTitle,
            String aMessage)

    {
        //intialize dialog
        //Modal.

        super(DSYUtilGUI.getJFrame(),
                DSYStringPool.get(262),
                true,
                1L);

        // Must be set before doNotDisplayAgain runs, since that lookup reads both fields.
        propertyType = aPropertyType;
        propertyKey = aPropertyKey;

        // Don't show the dialog
        if (this.doNotDisplayAgain())
            return;


        // title of dialog
        if (aTitle != null)
            setTitle(aTitle);
        else
            aTitle = getTitle();

        // For example, "DSY100I Done." under the default title gives messageId "DSY100I" and
        // message "Done."; a custom title skips the split and shows the whole text.
        message = aMessage.trim();
       
        // A message starting with "DSY" under the default title carries
        // its id as the first word; split the id off the message.
        if (message.startsWith("DSY") && aTitle.equals(DSYStringPool.get(262)))
        {
            messageId = message.substring(0, message.indexOf(" ")).trim();
            message = message.substring(message.indexOf(" ")).trim();
        }
        
        // Read by build and makeButtonPanel, so it must be set before build is called.
        buttonType = aButtonType;
        
        // Build dialog.
        build();
        // The dialog is modal, so this call blocks until processButtons hides it; afterwards the
        // caller reads isYesClicked or isNoClicked.
        setVisible(true);
    }


    private void build() 
    {    
        JPanel p = getPanel();
        p.setLayout(new BorderLayout(10,10));
        
        p.add(BorderLayout.WEST, makeIconPanel());
        p.add(BorderLayout.CENTER, makeMainPanel());
        p.add(BorderLayout.SOUTH, makeButtonPanel());

        // The Enter key listener is added only for the Close type, so with Yes and No buttons
        // Enter never reaches keyPressed.
        getRootPane().getContentPane().add(BorderLayout.CENTER, p);
        
        // For key press (Enter)
        if (buttonType == CLOSE_BUTTONTYPE)
            p.addKeyListener(this);

        // For window close (red X)
        addWindowListener(this);

        pack();

    }


    private JPanel makeMainPanel() {

        JPanel p = getPanel();
        
        p.setLayout(new GridLayout(1,1));   // Need scroller to resize
        
        // Wrapping at word boundaries with 30 columns and 10 rows sets the preferred size; longer
        // text scrolls instead of growing the dialog.
        JTextArea messageTA = new JTextArea(message);
        messageTA.setLineWrap(true);
        messageTA.setWrapStyleWord(true);
        messageTA.setColumns(30);
        messageTA.setRows(10);
        JScrollPane scroller = new JScrollPane(messageTA);
        
        messageTA.setEditable(false);
        
        p.add(scroller);

        messageTA.setFont(AppearanceManager.getFont("default"));  


        return p;

    }
    
    private JPanel makeIconPanel()
    {
        JPanel p = getPanel();
        p.setLayout(new BorderLayout(5,5));

        p.add(BorderLayout.NORTH, makeImagePanel());
        p.add(BorderLayout.CENTER, makeLabelPanel());
        
        return p;
        
    }
    
    private JPanel makeImagePanel()
    {
        // Just add the image.

        JPanel p = getPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
   
        // The icon is chosen from the title or from the
        // last letter of the message id.

        int iconIndex = 0;
        // Tests run in order, so the title takes precedence: under the title from string 433, an
        // id ending in "E" still gets icon 16; an id ending in neither letter under another title
        // gets 17.
        if ( getTitle().equals(DSYStringPool.get(433)) ||
                ( messageId != null && messageId.endsWith("W") ))
        {
            iconIndex = 16;
        }
        else if (getTitle().equals(DSYStringPool.get(186)) ||
                ( messageId != null && messageId.endsWith("E") ))
        {
            iconIndex = 15;
        }
        else
        {
            iconIndex = 17;
        }

        p.add(new JButton(CommonImageRepository.getScaledIcon(iconIndex)));
        
        return p;
    }
    
    
    private JPanel makeLabelPanel()
    {
        JPanel p = getPanel();
        p.setLayout(new BorderLayout(5,5));

        
        // With no id the panel stays empty, leaving just the icon above it.
        if (messageId != null) // If exists, just display the ID
            p.add(BorderLayout.NORTH, new JLabel(messageId + " ", JLabel.CENTER));
        
        return p;
        
    }


    private JPanel makeButtonPanel() {

        JPanel p = getPanel();
        JPanel bpanel = getPanel();
        
        Vector buttons = new Vector();

        // config the buttons and put them in the button panel (bpanel)
        if (buttonType == YESNO_BUTTONTYPE)
        {
            buttons.addElement(YES_BUTTON);
            buttons.addElement(NO_BUTTON);
        }
        else
        {
            buttons.addElement(CLOSE_BUTTON);

        }
        
        // One row with one equal-width cell per button and a 10-pixel gap, so Yes and No are the
        // same size.
        bpanel.setLayout(new GridLayout(1, buttons.size(), 10, 0));
        
        
        for (int i=0; i < buttons.size(); i++) 
        {

            JButton button = (JButton)buttons.elementAt(i);

            button.addActionListener(this);
            bpanel.add(button);
        }

        // Add the doNotDisplayAgain checkbox
        JPanel cbpanel = getPanel();
        cbpanel.setLayout(new BorderLayout());
        cbpanel.add(BorderLayout.CENTER, this.doNotDisplayAgainCB);
        p.setLayout(new BorderLayout());
        p.add(BorderLayout.WEST, cbpanel);
        p.add(BorderLayout.EAST, bpanel);
        
        return p;
    }


    // Dialog (non-help) shortcuts
    public void keyPressed(KeyEvent e)
    {
        // Just act like the close button was hit
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            processButtons(CLOSE_BUTTON);
        
    }
    

    // actionPerformed - implementing ActionListener
    public void actionPerformed(ActionEvent e) 
    {
        processButtons((JButton)e.getSource());
    }
    
    // Common button processing
    private void processButtons(JButton button)
    {
        // Hiding first releases the modal wait in the constructor.
        setVisible(false);
        buttonClicked = button;
        
        if (doNotDisplayAgainCB.isSelected())
        {
            // Stored values are "1" for Close or Yes and "-1" for No; "0" is the default meaning
            // no saved choice, and the three doNotDisplayAgain methods read these back.
            String value = "1";
            if (button.equals(NO_BUTTON))
                value = "-1";
            DSYPropertiesInstance.getSingleInstance().setProperty(
                new DSYProperty(
                        propertyType,
                        propertyKey,
                        value, 
                        "Do not display [" + propertyType + "] " + propertyKey + " again")); 
        }
    }
    
    public boolean doNotDisplayAgain()
    {
        // A missing property falls back to "0" and gives false; any other value, "1" or "-1",
        // gives true.
        return !(DSYPropertiesInstance.getSingleInstance().getString( 
                propertyType, propertyKey, "0").equals("0"));  
    }
    
    public boolean doNotDisplayAgainYes()
    {
        // True only when the saved choice came from Close or Yes; lets a caller recover the answer
        // when the dialog was skipped.
        return (DSYPropertiesInstance.getSingleInstance().getString( 
                propertyType, propertyKey, "0").equals("1"));  
    }
    
    
    public boolean doNotDisplayAgainNo()
    {
        // True only when No was pressed with the checkbox ticked.
        return (DSYPropertiesInstance.getSingleInstance().getString( 
                propertyType, propertyKey, "0").equals("-1"));  
    }

    /**
     * Compares against the button recorded by processButtons; with the Close type this is always
     * false.
     */
    public boolean isNoClicked()
    {
        return (buttonClicked.equals(NO_BUTTON));
    }
    
    public boolean isYesClicked()
    {
        return (buttonClicked.equals(YES_BUTTON));
    }
    
}
