/*
 * Shows a dialog for entering a data filter's name, default value and value, either to add a new
 * filter or to change an existing one, and hands the result to the owning CommonDataFilterPage.
 * The constructor stores the page, the filter and the edit flag. Then init builds the panels,
 * loads the filter into the fields and shows the dialog. Each key release and each field load
 * reruns checkButtons, which compares the fields with the stored filter. OK and Apply build a
 * fresh DataFilter from the fields and ask the page to store it; the page refuses duplicate names,
 * and the dialog reports that on its status line.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.UICache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * The dialog prompts you to enter information used to create or change a data
 * filter.
 */
public class CommonDataFilterDialog extends CommonDialog implements
        KeyListener {
    private SmartField nameTF;

    private SmartField valueTF;

    private SmartField defaultValueTF;

    private JLabel nameLabel;

    private JLabel valueLabel;

    private JLabel defaultValueLabel;

    /**
     * The filter the dialog opened with. It is never reassigned, is the original that OK and Apply
     * pass to the page, and is the baseline that decides whether Reset is enabled.
     */
    private DataFilter dataFilter;

    private JButton okButton;

    private JButton applyButton;

    private JButton resetButton;

    private JButton cancelButton;

    private JButton helpButton;

    /**
     * The page that checks and stores the filters built here; OK and Apply act on its true or
     * false answer.
     */
    private CommonDataFilterPage parent;

    /**
     * True when changing an existing filter: the name field is locked, and Apply and Reset are
     * left off the dialog.
     */
    private boolean isEdit;

    public static final String copyrightNotice = "Licensed Materials -- Property of Acme\n"
            + "(c) Copyright Acme Software Ltd, 2000-2003.\n"
            + "All Rights Reserved.\n"
            + "US Government Users Restricted Rights -\n"
            + "Use, duplication or disclosure restricted by\n"
            + "GSA ADP Schedule Contract with Acme Ltd.";

    public CommonDataFilterDialog(CommonDataFilterPage aParent, DataFilter aDataFilter,
            boolean aIsEdit) {
        super(DSYUtilGUI.getJFrame(), "", true, "", "", null, 1L);

        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(getClass().getName(), new Object[] {
                    aParent, aDataFilter, aIsEdit + "" });

        // These assignments must come before init(), which reads isEdit() while laying out the
        // form and reads the filter while filling the fields.
        parent = aParent;
        dataFilter = aDataFilter;
        isEdit = aIsEdit;

        if (isEdit())
            setTitle(DSYStringPool.get(58));
        else
            setTitle(DSYStringPool.get(57));

        init();
    }

    private void init() {
        // getHelpFilename() returns null unless a subclass overrides it.
        setHelp(getHelpFilename(), "");

        JPanel mainPanel = getPanel();
        makeMainPanel(mainPanel);
        setClient(mainPanel);

        addWindowListener(this);

        fillInFields();

        // After packing, the size is raised to at least 450 by 100 pixels; a packed size of 380 by
        // 220, for example, becomes 450 by 220, and larger packed sizes stay as they are.
        pack();
        int buttonWidth = 450;
        int buttonHeight = 100;
        if (getSize().width > buttonWidth)
            buttonWidth = getSize().width;
        if (getSize().height > buttonHeight)
            buttonHeight = getSize().height;
        setSize(buttonWidth, buttonHeight);

        // Showing the dialog is the last step, after the fields and buttons are in their starting
        // state.
        setVisible(true);
    }

    private JPanel makeMainPanel(JPanel mainPanel) {
        mainPanel.setLayout(new BorderLayout(7, 7));
        mainPanel.setBorder(UICache.EmptyBorder_8_5_5_5);

        // Each region is built on its own fresh panel from getPanel().
        mainPanel.add(BorderLayout.NORTH, makeNorthPanel(getPanel()));
        mainPanel.add(BorderLayout.CENTER, makeCenterPanel(getPanel()));
        mainPanel.add(BorderLayout.SOUTH, makeSouthPanel(getPanel()));

        return mainPanel;
    }

    private JPanel makeNorthPanel(JPanel panel) {
        panel.setLayout(new BorderLayout(7, 7));

        // The instruction label is added only for non-null, non-empty text; the default
        // getInstructionText() returns null, so no label appears unless a subclass supplies one.
        if (getInstructionText() != null && !getInstructionText().equals(""))
            panel.add(BorderLayout.NORTH,
                    new MultiLineLabel(getInstructionText()));

        return panel;
    }

    private JPanel makeCenterPanel(JPanel mainPanel) {
        nameLabel = new JLabel(DSYStringPool.get(282));
        defaultValueLabel = new JLabel(DSYStringPool.get(86));
        valueLabel = new JLabel(DSYStringPool.get(42));
        nameTF = new SmartField(4096, 18);
        // Only the name is marked required; the default value and value may stay empty.
        nameTF.setRequired(true);
        defaultValueTF = new SmartField(4096, 36);
        defaultValueTF.setRequired(false);
        valueTF = new SmartField(4096, 36);
        valueTF.setRequired(false);

        nameLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(282));
        nameLabel.setLabelFor(nameTF);
        defaultValueLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(86));
        defaultValueLabel.setLabelFor(defaultValueTF);
        valueLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(42));
        valueLabel.setLabelFor(valueTF);

        // Key releases in any of the three fields rerun checkButtons, so the buttons follow each
        // edit.
        nameTF.addKeyListener(this);
        defaultValueTF.addKeyListener(this);
        valueTF.addKeyListener(this);

        // With isGroup() false, the default, name and default value are greyed out and only the
        // value field is editable; a subclass returning true gets name and default value instead.
        if (!isGroup()) {
            nameLabel.setEnabled(false);
            nameTF.setEnabled(false);
            defaultValueLabel.setEnabled(false);
            defaultValueTF.setEnabled(false);;
        }

        // When changing an existing filter the name is locked whatever isGroup() says, so the name
        // the page matches on stays as it was.
        if (isEdit()) {
            nameLabel.setEnabled(false);
            nameTF.setEnabled(false);
        }

        // Two rows (name, default value) for a group, three (adding value) otherwise; labels and
        // fields are added in the same order so each label sits beside its field.
        int numRows = 2;
        if (!isGroup()) {
            numRows = 3;
        }
        JPanel labelPanel = getPanel();
        labelPanel.setLayout(new GridLayout(numRows, 1, 7, 7));
        labelPanel.add(nameLabel);
        labelPanel.add(defaultValueLabel);
        if (!isGroup())
            labelPanel.add(valueLabel);

        JPanel fieldPanel = getPanel();
        fieldPanel.setLayout(new GridLayout(numRows, 1, 7, 7));
        fieldPanel.add(nameTF);
        fieldPanel.add(defaultValueTF);
        if (!isGroup())
            fieldPanel.add(valueTF);

        JPanel rowPanel = getPanel();
        rowPanel.setLayout(new BorderLayout(7, 7));
        rowPanel.add(BorderLayout.WEST, labelPanel);
        rowPanel.add(BorderLayout.CENTER, fieldPanel);

        JPanel formPanel = getPanel();
        formPanel.setLayout(new BorderLayout());
        formPanel.add(BorderLayout.NORTH, rowPanel);

        mainPanel.setLayout(new BorderLayout(7, 7));
        mainPanel.add(BorderLayout.CENTER, formPanel);

        // Focus goes to the first editable field: the name for a group, the value otherwise.
        if (isGroup())
            nameTF.requestFocus();
        else
            valueTF.requestFocus();

        return mainPanel;
    }

    private JPanel makeSouthPanel(JPanel panel) {
        okButton = new JButton(DSYStringPool.get(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton = new JButton(DSYStringPool.get(263));
        applyButton = new JButton(DSYStringPool.get(256));
        resetButton = new JButton(DSYStringPool.get(270));

        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        applyButton.setMnemonic(DSYStringPool.getMnemonicCode(256));
        resetButton.setMnemonic(DSYStringPool.getMnemonicCode(270));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
        // Apply and Reset are wired and placed only when adding; in edit mode they are created but
        // never shown, though checkButtons still toggles them.
        if (!isEdit()) {
            applyButton.addActionListener(this);
            resetButton.addActionListener(this);
        }

        panel.setLayout(new BorderLayout());
        JPanel buttonPanel = getPanel();

        // With the row count fixed at one, GridLayout adds columns as needed, so the row holds
        // three buttons in edit mode and five when adding.
        buttonPanel.setLayout(new GridLayout(1, 3, 8, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        if (!isEdit()) {
            buttonPanel.add(applyButton);
            buttonPanel.add(resetButton);
        }

        addStatusLine();
        buttonPanel.add(helpButton);
        panel.add(BorderLayout.EAST, buttonPanel);

        return panel;
    }

    public void keyReleased(KeyEvent e) {
        checkButtons();
    }

    public void actionPerformed(ActionEvent e) {
        // In add mode the status line is cleared before each button is handled, so a message from
        // an earlier Apply does not linger.
        if (!isEdit())
            clearStatusInfo();

        if (e.getSource() == okButton)
            processOKButton();
        else if (e.getSource() == applyButton)
            processApplyButton();
        else if (e.getSource() == resetButton)
            processResetButton();
        else if (e.getSource() == cancelButton)
            processCancelButton();
        else if (e.getSource() == helpButton)
            processHelpButton();
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Clears all three fields and moves focus to the name; Apply uses it after a successful store
     * so the next filter can be typed.
     */
    private void resetFields() {
        nameTF.setText("");
        defaultValueTF.setText("");
        valueTF.setText("");
        nameTF.requestFocus();
        checkButtons();
    }

    /**
     * Starts from cleared fields and then copies the stored filter in; a null default value or
     * value leaves that field empty. Reset calls this to return to the opening values.
     */
    private void fillInFields() {
        resetFields();

        nameTF.setText(dataFilter.getName());
        if (dataFilter.getDefaultValue() != null)
            defaultValueTF.setText(dataFilter.getDefaultValue());
        if (dataFilter.getValue() != null)
            valueTF.setText(dataFilter.getValue());

        // If DataFilter.equals finds the fields equal to the filter, Reset ends disabled here; OK
        // and Apply are enabled only for a non-empty name.
        checkButtons();
    }

    private void processHelpButton() {
        showHelp();
    }

    private void processCancelButton() {
        shutdown();
    }

    private void processResetButton() {
        fillInFields();
    }

    /**
     * The page returns false when another filter already has the new name. The dialog then stays
     * open and names the clash in the status line; otherwise it closes.
     */
    private void processOKButton() {
        // Update the current Data Filter with the new Data Filter.
        if (!parent.processDataFilterDialogOKButton(dataFilter, newDataFilter()))
            showStatusInfo(DSYStringPool.get(56,
                    UICache.array(newDataFilter().getName())));
        else
            shutdown();
    }

    private void processApplyButton() {
        // Update the current Data Filter with the new Data Filter.
        if (!parent.processDataFilterDialogApplyButton(dataFilter, newDataFilter()))
            showStatusInfo(DSYStringPool.get(56,
                    UICache.array(newDataFilter().getName())));
        else {
            // On success the fields are cleared and a confirmation is shown, and the dialog stays
            // open for another filter. dataFilter is unchanged, so later Apply calls pass the same
            // original.
            resetFields();
            showStatusInfo(DSYStringPool.get(265));
        }
    }

    /**
     * Each call builds a separate DataFilter from the current text of the three fields.
     */
    private DataFilter newDataFilter() {
        return new DataFilter(nameTF.getText(), defaultValueTF.getText(), valueTF
                .getText());
    }

    /**
     * All three buttons are switched off first and only turned back on by the checks below. Reset
     * turns on when the fields differ from the opening filter. OK and Apply turn on when the name
     * is non-empty; for example, a name of "x" with empty values enables both.
     */
    private void checkButtons() {
        okButton.setEnabled(false);
        resetButton.setEnabled(false);
        applyButton.setEnabled(false);

        if (!dataFilter.equals(newDataFilter()))
            resetButton.setEnabled(true);

        if (!nameTF.getText().equals("")) {
            okButton.setEnabled(true);
            applyButton.setEnabled(true);
        }
    }

    /**
     * Hides the dialog and then disposes it, releasing its window resources.
     */
    private void shutdown() {
        setVisible(false);
        dispose();
    }

    /**
     * Closing the window goes through the same shutdown as Cancel.
     */
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        shutdown();
    }

    /**
     * Subclasses should override this method to name the help file that the
     * Help button launches.
     */
    public String getHelpFilename() {
        // The default null is what init passes to setHelp.
        return null;
    }

    /**
     * Subclasses should override this method if they want an instruction text
     * placed at the top of the dialog.
     */
    public String getInstructionText() {
        return null;
    }

    /**
     * The default false selects the layout in which the value field is editable; see
     * makeCenterPanel for the other case.
     */
    public boolean isGroup() {
        return false;
    }
}
