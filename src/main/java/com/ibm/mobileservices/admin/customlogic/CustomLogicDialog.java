/*
 * Shows a modal dialog for editing the enabled flag and class name of one CustomLogicInstance. The
 * constructor keeps the owning page and the instance, then init builds the check box, the class
 * name field and the OK, Cancel and Help buttons, and shows the dialog. Check box clicks and key
 * releases in the class name field both re-run checkPage, which enables OK only when the entries
 * are acceptable. OK writes the entries into the instance and passes a clone to the page's
 * processEdit method. Cancel and the window close button only hide and dispose the dialog, so the
 * page is not called.
 */
package com.ibm.mobileservices.admin.customlogic;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * This class manages a CommonDialog for displaying
 * a CustomLogicInstance.
 */
public class CustomLogicDialog
       extends CommonDialog
       implements ActionListener,
                  KeyListener
{
    private static String CLASSNAME = "com.ibm.mobileservices.admin.customlogic.CustomLogicDialog";
    private CustomLogicPage customLogicPage;
    /**
     * The caller's own object: processOKButton changes it in place before a copy goes to the page.
     */
    private CustomLogicInstance customLogicInstance;
    private CustomLogicInstance origCustomLogicInstance;
    private JCheckBox enabledCB;
    private SmartField classNameTF;
    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp\n"
         + "(c) Copyright Example Corp, 2000-2003.\n"
         + "All Rights Reserved.\n"
         + "US Government Users Restricted Rights -\n"
         + "Use, duplication or disclosure restricted by\n"
         + "GSA ADP Schedule Contract with Example Corp.";


    /**
     * This constructor will return a CustomLogicDialog.
     */
    public CustomLogicDialog(CustomLogicPage aParent, CustomLogicInstance aCustomLogicInstance)
    {
        super(DSYUtilGUI.getJFrame(),
              DSYStringPool.get(172),
              true,
              "dsysync/nohelp",
              "",
              null,
              1L);

        if (DSYUtilities.tracingConstructor())
        {
            DSYUtilities.traceConstructor(
                CLASSNAME,
                new Object[] { aParent });
        }

        customLogicPage = aParent;

        customLogicInstance = aCustomLogicInstance;

        // Copy of the instance as it was on entry, taken before any edit can change it.
        origCustomLogicInstance = customLogicInstance.cloneIt();

        // init ends with setVisible(true) on a modal dialog, so the constructor does not go on
        // until the dialog is closed.
        init();

        checkPage();        
    }

    /**
     * This method initializes the dialog.
     */
    public void init()
    {
        HotKeyPanel p = new HotKeyPanel();

        p.setLayout(new BorderLayout(5, 5));
        p.setBorder(UICache.EmptyBorder_8_5_5_5);
        p.add("North"   , makeNorthPanel(getPanel()));
        p.add("South"   , makeSouthPanel(getPanel()));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center"  ,p);

        addWindowListener(this);

        this.pack();

        /**
         * Use at least 500x250.
         */
        int width  = 500;
        // Packed size is raised to at least 500x250 in each direction; for example, a packed
        // 430x280 becomes 500x280.
        int height = 250;

        if (getSize().width  > width ) width  = getSize().width ;
        if (getSize().height > height) height = getSize().height;

        setSize(width,height);

        /**
         * Make the dialog visible.
         */
        checkPage();
        setVisible(true);
    }

    /**
     * This method builds the north panel.
     */
    private JPanel makeNorthPanel(JPanel p)
    {
        // The check box starts from the instance's current enabled state, and its clicks reach
        // actionPerformed, which re-checks the page.
        enabledCB = new JCheckBox(DSYStringPool.get(176), customLogicInstance.isEnabled());
        enabledCB.addActionListener(this);

        classNameTF = new SmartField(4096, 255);
        // A null class name leaves the field empty rather than setting the text to null.
        if (customLogicInstance.getClassName() != null)
        {
            classNameTF.setText(customLogicInstance.getClassName());
        }
        classNameTF.addKeyListener(this);

        JLabel classNameLabel = new JLabel(DSYStringPool.get(38));
        classNameLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(252));
        // The label's mnemonic moves focus to the class name field.
        classNameLabel.setLabelFor(classNameTF);

        JPanel plabels = getPanel();
        // Two rows line up with the fields panel: the type caption beside the type text, then the
        // class name label beside the field.
        plabels.setLayout(new GridLayout(2, 1, 7, 7));
        plabels.add(new JLabel(DSYStringPool.get(288)));
        plabels.add(classNameLabel);
        
        JPanel pfields = getPanel();
        pfields.setLayout(new GridLayout(2, 1, 7, 7));
        pfields.add(new JLabel(customLogicInstance.getTypeToString()));
        pfields.add(classNameTF);

        // Before layout the field's size is zero, so this falls back to 32 and the preferred size
        // becomes 150 by 32.
        int cheight = (new Double(classNameTF.getSize().getWidth()).intValue());
        if (cheight <= 1) cheight = 32;
        classNameTF.setPreferredSize(new Dimension(150, cheight));

        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add("West"  , plabels);
        p1.add("Center", pfields);
        p1.add("South" , enabledCB);

        p.setLayout(new BorderLayout(7, 7));
        p.add("North"  , p1);

        return p;
    }

    /**
     * This method builds the south panel.
     */
    private JPanel makeSouthPanel(JPanel p)
    {
        okButton     = new JButton(DSYStringPool.get(268));
        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton   = new JButton(DSYStringPool.get(263));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Cancel is kept from being the default button, so Enter does not discard the edits.
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));

        JPanel p1b = getPanel();
        p1b.setLayout(new GridLayout(1, 3, 7, 7));
        p1b.add(okButton);
        p1b.add(cancelButton);
        p1b.add(helpButton);

        p.setLayout(new BorderLayout(7, 7));
        // East keeps the three equal-width buttons at the right edge.
        p.add("East", p1b);

        return p;
    }

    /**
     * This method processes any component that can generate an ActionEvent.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Events from the check box match none of the buttons and only lead to the checkPage call
        // below.
        if (e.getSource().equals(okButton))
        {
            processOKButton();
        }

        else
        if (e.getSource().equals(cancelButton))
        {
            processCancelButton();
        }

        else
        if (e.getSource().equals(helpButton))
        {
            processHelpButton();
        }

        // Runs after every action event, so toggling the check box updates OK at once.
        checkPage();
    }

    /**
     * This method processes KeyReleased events.
     * This is used to re-check the page when the
     * class name is typed.
     *
     * @param e KeyEvent.
     */
    public void keyReleased(KeyEvent e)
    {
        // Only key releases in the class name field re-check, since only its text affects the OK
        // state.
        if (e.getSource().equals(classNameTF))
        {
            checkPage();
        }
    }

    /**
     * This method disables the okButton if the
     * class name is required but not supplied.
     */
    private void checkPage()
    {
        // OK is allowed when logic is disabled, or when it is enabled and the trimmed name is
        // non-blank; enabled with "   " disables OK.
        if (enabledCB.isSelected() && !((JTextComponent)classNameTF).getText().trim().equals("") ||
            !enabledCB.isSelected())
        {
            okButton.setEnabled(true);
        }

        else
        {
            okButton.setEnabled(false);
        }

        // The field's required marking follows the check box.
        classNameTF.setRequired(enabledCB.isSelected());
    }

    public void shutdown()
    {
        setVisible(false);
        dispose();
    }

    /**
     * This method processes the dialog close (X) button.
     */
    public void windowClosing(WindowEvent e)
    {
        // Closing with the window button behaves like Cancel: the page's processEdit is not
        // called.
        super.windowClosing(e);

        shutdown();
    }

    /**
     * Performed when the help button is clicked.
     */
    private void processHelpButton()
    {
        showHelp();
    }

    /**
     * Performed when the cancel button is clicked.
     */
    private void processCancelButton()
    {
         shutdown();
    }

    /**
     * Performed when the OK button is clicked.
     */
    private void processOKButton()
    {
        String className = ((JTextComponent)classNameTF).getText().trim();
        // A blank name is stored as null, the same state that leaves the field empty when the
        // dialog opens.
        if (className.equals("")) className = null;
        customLogicInstance.setClassName(className);

        // The check box state is converted with DSYUtilities.toYN before it is stored.
        customLogicInstance.setEnabled(DSYUtilities.toYN(enabledCB.isSelected()));

        // The page gets a separate clone, so changing the page's copy later does not alter this
        // dialog's instance.
        customLogicPage.processEdit(customLogicInstance.cloneIt());

        shutdown();
    }
}
