/*
 * Lets the user build a new index on one table by moving that table's columns from an available
 * list into an ordered selected list, choosing ascending or descending order for each column, and
 * naming the index. The dialog works on a clone of the index instance it is given, and fills the
 * available list from that instance's comma-separated column names. checkPage runs after every
 * action, list selection change and key release in the name field. It keeps the buttons enabled or
 * disabled and the "+"/"-" sort marks in step with the lists. On OK the selected entries are
 * turned back into a column string and the clone's create method is called; after a success the
 * dialog resets for another index instead of closing.
 */
package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Implements a class to create indexes on a table.
 **/
public class SubscriptionRDbSuggestedIndexAddDialog extends CommonDialog implements ActionListener, KeyListener {
    /**
     * Source instance given to the constructor; it supplies the server, table and column names, is
     * never reassigned after the constructor, and is cloned again after each successful create.
     */
    private SubscriptionRDbSuggestedIndexInstance origSi;
    /**
     * Working copy that receives the chosen name and columns and on which create is called; after
     * a successful create it is replaced by a fresh clone, so getSi then returns that clone.
     */
    private SubscriptionRDbSuggestedIndexInstance si;

    /**
     * aList shows available columns as plain names; sList shows the chosen index columns in index
     * order, each prefixed with "+" (ascending) or "-" (descending) once checkPage has run.
     */
    private JList aList, sList;
    private DefaultListModel aListModel, sListModel;

    private SmartField indexName = new SmartField(4096, 18);

    // Left-side buttons
    private JButton singleSelectButton = new JButton(">");
    /**
     * ">" and "<" move the highlighted entries, while ">>" and "<<" move every entry of the source
     * list.
     */
    private JButton allSelectButton = new JButton(">>");
    private JButton singleAvailButton = new JButton("<");
    private JButton allAvailButton = new JButton("<<");

    // Right-side buttons
    private JButton upButton, downButton;
    /**
     * The sort choice only sets the mark of columns that reach the selected list while it is set;
     * columns already marked keep their mark when it changes.
     */
    private JRadioButton ascRB, descRB;

    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;

    private DSYDatabase mirrorDatabase;

    public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Ltd, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Ltd.";

    /**
     * Constructor
     * @param   srcSi   the SubscriptionRDbSuggestedIndexInstance
     */
    public SubscriptionRDbSuggestedIndexAddDialog(SubscriptionRDbSuggestedIndexInstance srcSi) {
        super(DSYUtilGUI.getJFrame(), DSYStringPool.get(6), true, "dsysync/dsjdin", "", null, 1L);

        origSi = srcSi;
        // Edits go to a clone, and origSi is kept so it can be cloned again after each successful
        // create.
        si = origSi.cloneIt();

        init();
    }


    /**
     * Get the created si.
     * @return  the created si
     */
    public SubscriptionRDbSuggestedIndexInstance getSi() {
        return si;
    }

    /**
     * Initialize
     */
    public void init() {
        HotKeyPanel p = new HotKeyPanel();
        p.setLayout(new BorderLayout(5, 5));
        p.setBorder(UICache.EmptyBorder_8_5_5_5);
            // The list models and all buttons are created while these panels are built, so this
            // must come before initDialog, whose checkPage reads and enables them.
            p.add("North", makeNorthPanel(getPanel()));
            p.add("Center", makeCenterPanel(getPanel()));
            p.add("South", makeSouthPanel(getPanel()));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", p);

        addWindowListener(this);

        addStatusLine();

        pack();

        initDialog();

        // Use the packed size but no less than 500 by 250; for example, a packed 460 by 300
        // becomes 500 by 300.
        int width = 500;
        int height = 250;
        if (getSize().width > width) width = getSize().width;
        if (getSize().height > height) height = getSize().height;
        setSize(width, height);

        // Shown last, once the content, listeners and initial state are in place.
        setVisible(true);
    } // End of init()

    /**
     * Initialize selection
     */
    private void initDialog() {
        // Set new name
        si.setNewIndexname();
        // Show the generated name in the field; on OK the name is read back from the field, so any
        // user edit replaces it.
        setIndexName(si.getIndexname());

        // Start with every column available and none selected, so the OK button begins disabled.
        initAvailableSelected();
        checkPage();
    }

    /**
     * Create and return the North panel.
     * @param   p  the local panel to which the components are added.
     * @return  the North panel
     */
    private JPanel makeNorthPanel(JPanel p) {
        p.setLayout(new BorderLayout(5, 5));
        // Heading text 384 is filled with the JDBC server of the mirror database and the table
        // name, both taken from origSi.
        p.add(new MultiLineLabel(DSYStringPool.get(384,
                                    new String[] {
                                        origSi.getMirrorDatabase().getJdbcServer(),
                                        origSi.getTablename()
                                    }
                                 )),
            "Center");

        return p;
    }

    /**
     * Create and return the Center panel.
     * @param   p  the local panel to which the components are added.
     * @return  the Center panel
     */
    private JPanel makeCenterPanel(JPanel p) {
        aListModel = new DefaultListModel();
        sListModel = new DefaultListModel();

        aList = new JList(aListModel);
        sList = new JList(sListModel);

        // A selection change on either list re-runs checkPage through valueChanged, which enables
        // or disables the move and up/down buttons.
        aList.addListSelectionListener(this);
        sList.addListSelectionListener(this);

        // Setup fixed size
        aList.setFixedCellWidth(125);
        sList.setFixedCellWidth(125);

        // Left: available columns
        JPanel ap1 = getPanel();
        ap1.setLayout(new BorderLayout(5, 5));
        JScrollPane ascrollPane = new JScrollPane(aList);
            aList.setName(DSYStringPool.get(31));
        ap1.add("Center", ascrollPane);

        // Right: selected index columns
        JPanel ap2 = getPanel();
        ap2.setLayout(new BorderLayout(5, 5));
        JScrollPane sscrollPane = new JScrollPane(sList);
            sList.setName(DSYStringPool.get(312));
        ap2.add("Center", sscrollPane);

		// Control buttons
		JPanel ap3 = getPanel();
        // Five rows with a blank label first, so the four arrow buttons sit below the top edge in
        // equal-size cells.
        ap3.setLayout(new GridLayout(5, 1, 5, 5));
            ap3.add(new JLabel(""));
            ap3.add(singleSelectButton);
            ap3.add(allSelectButton);
            ap3.add(singleAvailButton);
            ap3.add(allAvailButton);

        singleSelectButton.addActionListener(this);
        allSelectButton.addActionListener(this);
        singleAvailButton.addActionListener(this);
        allAvailButton.addActionListener(this);

        // Left panel
		JPanel leftPanel = getPanel();
		leftPanel.setLayout(new BorderLayout(5, 5));
        leftPanel.add("Center", ap1);
        leftPanel.add("East", ap3);

        upButton = new JButton(DSYStringPool.get(251));
            upButton.addActionListener(this);
            upButton.setMnemonic(DSYStringPool.getMnemonicCode(251));
        downButton = new JButton(DSYStringPool.get(250));
            downButton.addActionListener(this);
            downButton.setMnemonic(DSYStringPool.getMnemonicCode(250));
        // Make ascending and descending sort radio buttons
        ascRB = new JRadioButton(DSYStringPool.get(26));
            ascRB.addActionListener(this);
            ascRB.setSelected(true);
            ascRB.setMnemonic(DSYStringPool.getMnemonicCode(26));
        descRB = new JRadioButton(DSYStringPool.get(98));
            descRB.addActionListener(this);
            descRB.setMnemonic(DSYStringPool.getMnemonicCode(98));
        // Grouping makes the two radio buttons exclusive; ascending starts selected.
        ButtonGroup bg = new ButtonGroup();
            bg.add(ascRB);
            bg.add(descRB);

        // Right-side buttons
        JPanel p1b = getPanel();
        p1b.setLayout(new GridLayout(5, 1, 5, 5));
            p1b.add(new JLabel(" "));
            p1b.add(upButton);
            p1b.add(downButton);
            p1b.add(ascRB);
            p1b.add(descRB);

        // Right panel
        JPanel rightPanel = getPanel();
        rightPanel.setLayout(new BorderLayout(5, 5));
        rightPanel.add("Center", ap2);
        rightPanel.add("East", p1b);

        // Master
		JPanel p1c = getPanel();
		p1c.setLayout(new GridLayout(1, 2, 5, 5));
            p1c.add(leftPanel);
            p1c.add(rightPanel);

        p.setLayout(new BorderLayout(5, 5));

        JPanel p2 = new JPanel();
        p2.setLayout(new BorderLayout(5, 5));
        p2.add("West", new JLabel(DSYStringPool.get(219)));
        p2.add("Center", indexName);
        indexName.addKeyListener(this);

        JPanel p3 = new JPanel();
        p3.setLayout(new BorderLayout(5, 5));
        p3.add("North", p2);
        p3.add("Center", p1c);

        // Placing p3 at North of p4 keeps the name field and lists at their preferred height
        // instead of stretching to fill the center.
        JPanel p4 = new JPanel();
        p4.setLayout(new BorderLayout());
        p4.add("North", p3);

        p.add("Center", p4);

        return p;
    }

    /**
     * Create and return the South panel.
     * @param   p  the local panel to which the components are added.
     * @return  the South panel
     */
    private JPanel makeSouthPanel(JPanel p) {
        okButton = new JButton(DSYStringPool.get(253));
            okButton.setMnemonic(DSYStringPool.getMnemonicCode(253));
        cancelButton = new JButton(DSYStringPool.get(259));
        helpButton = new JButton(DSYStringPool.get(263));
            helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Cancel cannot become the default button, so Enter does not trigger it.
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);

		JPanel p1b = getPanel();
		p1b.setLayout(new GridLayout(1, 3, 7, 7));
            p1b.add(okButton);
            p1b.add(cancelButton);
            p1b.add(helpButton);

        p.setLayout(new BorderLayout(7, 7));
        p.add("East", p1b);

        return p;
    }

    /**
     * Perform actions for the specified ActionEvent.
     * @param e the ActionEvent to be handled
     * @see    java.awt.event.ActionEvent
     */
	public void actionPerformed(ActionEvent e) {
        // Each branch compares the event source with one button; the move and up/down branches
        // pass vector copies of the entries, so the helpers can change the models while looping.
        if (e.getSource().equals(singleSelectButton)) {
            processToSelect(DSYUtilities.toVector(aList.getSelectedValues()));
        }
        else if (e.getSource().equals(allSelectButton)) {
            processToSelect(DSYUtilities.toVector(aListModel.elements()));
        }
        else if (e.getSource().equals(singleAvailButton)) {
            processToAvail(DSYUtilities.toVector(sList.getSelectedValues()));
        }
        else if (e.getSource().equals(allAvailButton)) {
            processToAvail(DSYUtilities.toVector(sListModel.elements()));
        }
        else if (e.getSource().equals(upButton)) {
            processUpButton(DSYUtilities.toVector(sList.getSelectedValues()));
        }
        else if (e.getSource().equals(downButton)) {
            processDownButton(DSYUtilities.toVector(sList.getSelectedValues()));
        }

        // Done
        else if (e.getSource().equals(okButton)) {
            processOKButton();
        }
        // Cancel
        else if (e.getSource().equals(cancelButton)) {
            processCancelButton();
        }
        // Help
        else if (e.getSource().equals(helpButton)) {
            processHelpButton();
        }

        // Runs after every action, including the radio buttons, which have no branch of their own;
        // this is where newly moved columns get or lose their sort mark.
        checkPage();
    }

    private boolean isAllValid() {
        // OK needs at least one selected column; the name is checked separately in checkPage.
        if (getSelected().size() == 0) return false;
        return true;
    }

	public void keyReleased(KeyEvent e) {
        checkPage();
    }

    /**
     * Initiate some widgets depending on the user input/ panel startup.
     */
	private void checkPage() {
        // OK is enabled only with at least one selected column and a name that is not "", compared
        // as typed without trimming.
        okButton.setEnabled(isAllValid() && !getIndexName().equals(""));

        int[] aIndexes = aList.getSelectedIndices();
        int[] sIndexes = sList.getSelectedIndices();

        // Stop adding columns once more than 8 are selected
        singleSelectButton.setEnabled(aIndexes.length > 0 && sListModel.size() <= 8);
        allSelectButton.setEnabled(aListModel.size() > 0 && sListModel.size() <= 8);
        singleAvailButton.setEnabled(sIndexes.length > 0);
        allAvailButton.setEnabled(sListModel.size() > 0);
        upButton.setEnabled(sIndexes.length > 0);
        downButton.setEnabled(sIndexes.length > 0);

        // Update ascending/descending sort marks
        Vector avail = getAvailable();
        Vector sel = getSelected();
        for (int i = 0; i < avail.size(); i++) {
            String foo = (String) avail.elementAt(i);
            if (foo.startsWith("+") || foo.startsWith("-")) {
                foo = foo.substring(1);
                aListModel.setElementAt(foo, i);
            }
        }
        // Only unmarked entries, meaning those just moved in, take the current radio choice: with
        // Descending set, "NAME" becomes "-NAME", while an existing "+ID" keeps its mark.
        for (int i = 0; i < sel.size(); i++) {
            String foo = (String) sel.elementAt(i);
            if (!foo.startsWith("+") && !foo.startsWith("-")) {
                if (descRB.isSelected()) {
                    foo = "-" + foo;
                }
                else {
                    foo = "+" + foo;
                }
                sListModel.setElementAt(foo, i);
            }
        }
    }

    private Vector getAllColumnNames() {
        Vector v = new Vector();
        // The names come from origSi as one comma-separated string and each is trimmed; "ID, NAME"
        // gives "ID" and "NAME", and "ID,,NAME" also gives two names because StringTokenizer skips
        // empty tokens.
        StringTokenizer st = new StringTokenizer(origSi.getColnames(), ",");
        while (st.hasMoreTokens()) {
            String foo = st.nextToken();
            v.addElement(foo.trim());
        }

        return v;
    }

    private void initAvailableSelected() {
        // Both lists are cleared first, so a reset after a successful create keeps no entries from
        // the previous index.
        aListModel.removeAllElements();
        sListModel.removeAllElements();
        processToAvail(getAllColumnNames());
    }

    /**
     * Shutdown the dialog screen
     */
	public void shutdown() {
        setVisible(false);
        dispose();
    }

    /**
     * Window close method
     * @param e the WindowEvent thrown from Window close method
     * @see    java.awt.event.WindowEvent
     */
	public void windowClosing(WindowEvent e) {
        // Closing the window hides and disposes the dialog, just as Cancel does.
        super.windowClosing(e);
        shutdown();
    }

    private void processHelpButton() {
        showHelp();
    }

    private void processCancelButton() {
        shutdown();
    }

    private void processOKButton() {
        setValuesToIndex();

        // The result of create and any exception are kept apart. An exception is reported and
        // shown in the status line, true shows a success message, and false leaves the dialog as
        // it is with no message.
        boolean successful = false;
        Exception exc = null;
        try {
            successful = si.create();
        }
        catch (Exception ex) {
            exc = ex;
        }

        if (exc != null) {
            DSYUtilGUI.handleException(exc);
            showStatusInfo(DSYStringPool.get(383, new String [] {exc.toString()}));
        }
        else if (successful) {
            showStatusInfo(DSYStringPool.get(385));
            // Reset the original one
            si = origSi.cloneIt();
            initDialog();
        }
    }

    private void setValuesToIndex() {
        si.setIndexname(getIndexName());
        // Builds the column string from the marked entries: the mark is dropped, "-" adds " DESC",
        // and entries are joined with commas, so "+ID" and "-NAME" give "ID,NAME DESC".
        String colnames = "";
        for (int i = 0; i < getSelected().size(); i++) {
            String colname = (String) getSelected().elementAt(i);
            if (colname.startsWith("-")) {
                colname = colname + " DESC";
            }
            colnames += colname.substring(1);
            if (i < getSelected().size() - 1) {
                colnames += ",";
            }
        }
        si.setColnames(colnames);
    }


    /**
     * Removes the entry from the available list if it is there and appends it to the end of the
     * selected list, so the selected order is the order of moving.
     */
    private void processToSelect(String foo) {
        if (aListModel.contains(foo)) {
            aListModel.removeElement(foo);
        }
        sListModel.addElement(foo);
    }


    /**
     * Mirror of the move to the selected list; at start-up it also fills the available list while
     * the selected list is empty.
     */
    private void processToAvail(String foo) {
        if (sListModel.contains(foo)) {
            sListModel.removeElement(foo);
        }
        aListModel.addElement(foo);
    }


    /**
     * A batch move runs checkPage once at the end, which marks or unmarks the moved entries.
     */
    private void processToAvail(Vector v) {
        for (int i=0; i < v.size(); i++) {
            processToAvail((String) v.elementAt(i));
        }
        checkPage();
    }


    private void processToSelect(Vector v) {
        for (int i=0; i < v.size(); i++) {
            processToSelect((String) v.elementAt(i));
        }
        checkPage();
    }


    /**
     * getAvailable and getSelected return new vectors built from the model contents, so callers
     * can change the models while looping over them.
     */
    private Vector getAvailable() {
        return DSYUtilities.toVector(aListModel.toArray());
    }

    private Vector getSelected() {
        return DSYUtilities.toVector(sListModel.toArray());
    }


    /**
     * Re-checks buttons and marks whenever the selection of either list changes.
     */
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        checkPage();
    }


    private void processUpButton(Vector v) {
        processUpDown(v, -1);
    }


    private void processDownButton(Vector v) {
        processUpDown(v, 1);
    }


    /**
     * dir is -1 for up and 1 for down; indexes collects each entry's new position so the same
     * entries stay selected afterwards.
     */
    private void processUpDown(Vector v, int dir) {
        int[] indexes = new int[v.size()];
        // Moving up handles the selected entries from the first one on, in the index order that
        // getSelectedValues returns.
        if (dir == -1) {
            for (int i = 0; i < v.size(); i++) {
                indexes[i] = processMove((String) v.elementAt(i), dir);
            }
        }
        else {
            // Moving down handles the entries from the last one back, so adjacent selected entries
            // do not swap back. For example, with A,B,C,D and B,C selected, C moves first to give
            // A,B,D,C, then B gives A,D,B,C.
            for (int i = v.size() - 1; i >= 0; i--) {
                indexes[i] = processMove((String) v.elementAt(i), dir);
            }
        }
        sList.setSelectedIndices(indexes);
    }

    private int processMove(String foo, int dir) {
        // The entry is found by value, so the first equal entry in the list is the one moved.
        int curIndex = sListModel.indexOf(foo);
        int toIndex = curIndex + dir;
        // The target is clamped to the list, so the first entry moving up or the last moving down
        // swaps with itself and stays in place.
        if (toIndex < 0) {
            toIndex = 0;
        }
        else if (toIndex >= sListModel.size()) {
            toIndex = sListModel.size() - 1;
        }
        // Move by swapping with the neighbour
        String curfoo = (String) sListModel.elementAt(curIndex);
        String tofoo = (String) sListModel.elementAt(toIndex);
        sListModel.setElementAt(curfoo, toIndex);
        sListModel.setElementAt(tofoo, curIndex);

        // The returned position is used to reselect the moved entry.
        return toIndex;
    }


    /**
     * The name is read from the field as typed, both in checkPage and when OK is pressed.
     */
    private String getIndexName() {
        return indexName.getText();
    }

    private void setIndexName(String foo) {
        indexName.setText(foo);
    }
}
