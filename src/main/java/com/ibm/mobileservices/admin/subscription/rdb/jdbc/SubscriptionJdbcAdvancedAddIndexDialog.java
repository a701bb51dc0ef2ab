/*
 * Runs a dialog that defines a table index as a name plus an ordered list of columns, each stored
 * with a leading "+" or "-" for ascending or descending. The columns offered come from the
 * subscribed columns on the parent's columns page. They move between an available list and a
 * selected list, and the selected list can be reordered. Every button press, key release in the
 * name field and list selection change runs checkPage. checkPage revalidates the whole form,
 * resets button enables and adds or strips the sign prefixes. OK copies the form into indexInfo
 * and passes a clone to the indexes page's add or edit handler.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class SubscriptionJdbcAdvancedAddIndexDialog extends com.ibm.db2.tools.common.CommonDialog
    implements java.awt.event.ActionListener,
	       java.awt.event.KeyListener
{
  private SubscriptionJdbcAdvancedIndexesPage indexesPage;
  /**
   * The index being built. Its name and colnames are overwritten from the form on OK.
   */
  private RDbIndexInfo                        indexInfo;
  /**
   * Set only by the edit constructor and null in add mode. isAllValid reads it only after a
   * `!isEdit ||` test, so add mode never touches it.
   */
  private RDbIndexInfo                        origEditIndexInfo;

  private com.ibm.db2.tools.common.smart.SmartField nameTF;

  private javax.swing.JList aList;
  private javax.swing.JList sList;

  private javax.swing.DefaultListModel aListModel;
  private javax.swing.DefaultListModel sListModel;

  private javax.swing.JButton singleSelectButton = new javax.swing.JButton(">");
  private javax.swing.JButton allSelectButton    = new javax.swing.JButton(">>");
  private javax.swing.JButton singleAvailButton  = new javax.swing.JButton("<");
  private javax.swing.JButton allAvailButton     = new javax.swing.JButton("<<");

  private javax.swing.JButton   upButton;
  private javax.swing.JButton   downButton;
  private javax.swing.JRadioButton ascRB;
  private javax.swing.JRadioButton descRB;

  private javax.swing.JButton okButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton helpButton;

  /**
   * Each constructor sets this explicitly, so the initial value never takes effect. It picks the
   * title, the OK/Cancel labels, whether OK closes the dialog and which page handler OK calls.
   */
  private  boolean     isEdit = true;  // Add and Edit are similarly implemented

  public static final String copyrightNotice =
          "Licensed Materials -- Property of IBM\n" +
          "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
          "All Rights Reserved.\n" +
          "US Government Users Restricted Rights -\n" +
          "Use, duplication or disclosure restricted by\n" +
          "GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Add mode starts from an empty RDbIndexInfo, so the name field and selected list open empty.
   */
  public SubscriptionJdbcAdvancedAddIndexDialog(SubscriptionJdbcAdvancedIndexesPage aParent) {
    super(DSYUtilGUI.getJFrame(), DSYStringPool.get(261), true,
	  "dsysync/dsjdin", "", null, 1L);

    if( DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(this.getClass().getName(),
				    new Object [] { aParent });

    indexesPage = aParent;
    isEdit      = false;
    indexInfo   = new RDbIndexInfo(null, null, "", "");
    init();
  }

  /**
   * Edit mode keeps the caller's object in both indexInfo and origEditIndexInfo. setValuesToIndex
   * on OK therefore writes the new name and columns into that same object.
   */
  public SubscriptionJdbcAdvancedAddIndexDialog(SubscriptionJdbcAdvancedIndexesPage aParent,
						RDbIndexInfo aIndexInfo) {
    super(DSYUtilGUI.getJFrame(), DSYStringPool.get(255), true,
	  "dsysync/dsjdin", "", null, 1L);

    if( DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(this.getClass().getName(),
				    new Object [] { aParent, aIndexInfo });

    indexesPage = aParent;
    isEdit      = true;
    indexInfo   = aIndexInfo;
    origEditIndexInfo = indexInfo;
    init();
  }

  public SubscriptionJdbcAdvancedIndexesPage getIndexesPage() {
    return indexesPage;
  }

  public Vector getAllSubscribedColumnNames() {
    // Reaches through the parent indexes page and its advanced dialog to the columns page. These
    // names fill the available list.
    return getIndexesPage().getAdvancedDialog().getColumnsPage().getSubscribedDB2eColumnNames();
  }

  public RDbIndexInfo getIndexInfo() {
    return indexInfo;
  }

  /**
   * The three make*Panel calls create nameTF, the lists and okButton. They must run before
   * initDialog, because initDialog and checkPage use those fields.
   */
  public void init() {
    HotKeyPanel p = new HotKeyPanel();
    p.setLayout(new java.awt.BorderLayout(5, 5));
    p.setBorder(UICache.EmptyBorder_8_5_5_5);
    p.add("North",  makeNorthPanel(getPanel()));
    p.add("Center", makeCenterPanel(getPanel()));
    p.add("South",  makeSouthPanel(getPanel()));

    getContentPane().setLayout(new java.awt.BorderLayout());
    getContentPane().add("Center", p);

    addWindowListener(this);
    addStatusLine(); // Add the status line to the dialog
    pack();
    initDialog();

    // use the packed size if it's larger
    int width  = 500;
    int height = 250;
    if (this.getSize().width  > width)  width  = this.getSize().width;
    if (this.getSize().height > height) height = this.getSize().height;

    setSize(width, height);
    this.setVisible(true);

  }

  private void initDialog() {
    nameTF.setText("");
    // The name field is filled only in edit mode. After OK resets indexInfo, an add dialog
    // therefore shows a blank name again.
    if (isEdit) {
      if (indexInfo != null) {
	if (indexInfo.getName() != null) {
	  nameTF.setText(indexInfo.getName());
	}
      }
    }

    initAvailableSelected();

    // Must run after the lists are filled, since every enable and the sign prefixes depend on
    // their contents.
    checkPage();              // have to check at end to set enables
  }

  private JPanel makeNorthPanel(JPanel p) {
    nameTF = new com.ibm.db2.tools.common.smart.SmartField(4096, 18);
    nameTF.setRequired(true);
    // Key releases in this field reach keyReleased, which reruns checkPage so OK tracks the name
    // as it is typed.
    nameTF.addKeyListener(this);
    javax.swing.JLabel nameLabel = new javax.swing.JLabel(DSYStringPool.get(252));
    nameLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(252));
    nameLabel.setLabelFor(nameTF);
    JPanel p1 = getPanel();
    p1.setLayout(new java.awt.BorderLayout(7, 7));
    p1.add("West", nameLabel);
    p1.add("Center", nameTF);

    p.setLayout(new java.awt.BorderLayout(7, 7));
    p.add("North", p1);

    return p;
  }

  private JPanel makeCenterPanel(JPanel p) {
    aListModel = new DefaultListModel<String>();
    sListModel = new DefaultListModel<String>();

    aList = new javax.swing.JList(aListModel);
    sList = new javax.swing.JList(sListModel);

    // Selection changes go to valueChanged, which reruns checkPage so the move and up/down buttons
    // follow the current selection.
    aList.addListSelectionListener(this);
    sList.addListSelectionListener(this);

    aList.setFixedCellWidth(125);
    sList.setFixedCellWidth(125);

    JPanel ap1 = getPanel();
    ap1.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.EmptyBorder(1, 1, 1, 1), DSYStringPool.get(31)));
    ap1.setLayout(new java.awt.BorderLayout(5, 5));
    JScrollPane ascrollPane = new JScrollPane(aList);
    aList.setName(DSYStringPool.get(31));
    ap1.add("Center", ascrollPane);

    JPanel ap2 = getPanel();
    ap2.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.EmptyBorder(1, 1, 1, 1), DSYStringPool.get(312)));
    ap2.setLayout(new java.awt.BorderLayout(5, 5));
    JScrollPane sscrollPane = new JScrollPane(sList);         
    sList.setName(DSYStringPool.get(312));
    ap2.add("Center", sscrollPane);

    JPanel ap3 = getPanel();
    ap3.setLayout(new java.awt.GridLayout(5, 1, 5, 5));
    // An empty first grid row pushes the four move buttons down, beside the lists rather than at
    // their top.
    ap3.add(new javax.swing.JLabel(""));
    ap3.add(singleSelectButton);
    ap3.add(allSelectButton);
    ap3.add(singleAvailButton);
    ap3.add(allAvailButton);
    singleSelectButton.addActionListener(this);
    allSelectButton.addActionListener(this);
    singleAvailButton.addActionListener(this);
    allAvailButton.addActionListener(this);

    JPanel leftPanel = getPanel();
    leftPanel.setLayout(new java.awt.BorderLayout(5, 5));
    leftPanel.add("Center", ap1);
    leftPanel.add("East", ap3);

    upButton = new javax.swing.JButton(DSYStringPool.get(251));
    upButton.addActionListener(this);
    upButton.setMnemonic(DSYStringPool.getMnemonicCode(251));
    downButton = new javax.swing.JButton(DSYStringPool.get(250));
    downButton.addActionListener(this);
    downButton.setMnemonic(DSYStringPool.getMnemonicCode(250));

    ascRB = new javax.swing.JRadioButton(DSYStringPool.get(26));
    ascRB.addActionListener(this);
    // Ascending is the default. The radio choice applies only when checkPage finds a selected
    // column without a sign. A column that is already prefixed keeps its direction: "-COL" stays
    // "-COL" after switching to ascending.
    ascRB.setSelected(true);
    ascRB.setMnemonic(DSYStringPool.getMnemonicCode(26));
    descRB = new javax.swing.JRadioButton(DSYStringPool.get(98));
    descRB.addActionListener(this);
    descRB.setMnemonic(DSYStringPool.getMnemonicCode(98));
    javax.swing.ButtonGroup bg = new javax.swing.ButtonGroup();
    bg.add(ascRB);
    bg.add(descRB);

    JPanel p1b = getPanel();     
    p1b.setLayout(new GridLayout(5, 1, 5, 5));
    p1b.add(new JLabel(" ")); 
    p1b.add(upButton);
    p1b.add(downButton);
    p1b.add(ascRB);
    p1b.add(descRB);

    JPanel rightPanel = getPanel();
    rightPanel.setLayout(new BorderLayout(5, 5));
    rightPanel.add("Center", ap2);
    rightPanel.add("East", p1b);

    JPanel p1c = getPanel();
    p1c.setLayout(new java.awt.GridLayout(1, 2, 5, 5));
    p1c.add(leftPanel);
    p1c.add(rightPanel);

    p.setLayout(new java.awt.BorderLayout(7, 7));
    p.add("Center", p1c);

    return p;
  }

  private JPanel makeSouthPanel(JPanel p) {
    if (isEdit) {
      okButton  = new javax.swing.JButton(DSYStringPool.get(268));
      okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
      cancelButton   = new javax.swing.JButton(DSYStringPool.get(257));
    } else {
      okButton  = new javax.swing.JButton(DSYStringPool.get(253));
      okButton.setMnemonic(DSYStringPool.getMnemonicCode(253));
      cancelButton   = new javax.swing.JButton(DSYStringPool.get(259));
    }
    helpButton   = new javax.swing.JButton(DSYStringPool.get(263));
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    cancelButton.setDefaultCapable(false);
    helpButton.addActionListener(this);
    helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));

    JPanel p1b = getPanel();
    p1b.setLayout(new java.awt.GridLayout(1, 3, 7, 7));
    p1b.add(okButton);
    p1b.add(cancelButton);
    p1b.add(helpButton);

    p.setLayout(new java.awt.BorderLayout(7, 7));
    p.add("East", p1b);

    return p;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(singleSelectButton)) {
      processToSelect(DSYUtilities.toVector(aList.getSelectedValues()));
    } else if (e.getSource().equals(allSelectButton)) {
      processToSelect(DSYUtilities.toVector(aListModel.elements()));

    } else if (e.getSource().equals(singleAvailButton)) {
      processToAvail(DSYUtilities.toVector(sList.getSelectedValues()));
    } else if (e.getSource().equals(allAvailButton)) {
      processToAvail(DSYUtilities.toVector(sListModel.elements()));

    } else if (e.getSource().equals(upButton)) {
      processUpButton(DSYUtilities.toVector(sList.getSelectedValues()));
    } else if (e.getSource().equals(downButton)) {
      processDownButton(DSYUtilities.toVector(sList.getSelectedValues()));

    } else if (e.getSource().equals(okButton)) {
      processOKButton();
    } else if (e.getSource().equals(cancelButton)) {
      processCancelButton();
    } else if (e.getSource().equals(helpButton)) {
      processHelpButton();
    }

    // Runs after every button, including OK and Cancel, so enables and the status line always
    // reflect the current lists.
    checkPage();
  }

  /**
   * Checks run in a fixed order and stop at the first failure, which puts its message in the
   * status line. The order is: no columns, too many indexes, name clash, duplicate column list,
   * more than 8 columns, then name field validity.
   */
  private boolean isAllValid() {
    if (getSelected().size() == 0) return false;

    Vector v = indexesPage.getIndexesAsRDbIndexInfoVector();

    // Check the limit on indexes per table
    if (!isEdit && v.size() > 14) {
      showStatusInfo(DSYStringPool.get(217));
      return false;
    }

    Vector allcolnames = new Vector();
    RDbIndexInfo info;
    for (int i = 0; i < v.size(); i++) {
      info = (RDbIndexInfo) v.elementAt(i);
      // Names are compared ignoring case. In edit mode the row currently selected on the indexes
      // page is exempt from the clash check, and special DB2e indexes always are.
      if (getNameTFText().equalsIgnoreCase(info.getName()) && (!isEdit || i != indexesPage.getSelectedContainerIndex()) && !info.isSpecialDB2eIndex()) {
	showStatusInfo(DSYStringPool.get(216, UICache.array(info.getName())));
	return false;
      }
      // In edit mode, an index whose name and column string both equal the original is left out.
      // This stops the edited index from clashing with its own unchanged column list.
      if (!isEdit || !info.getName().equals(origEditIndexInfo.getName()) || !info.getColnames().equals(origEditIndexInfo.getColnames())) {
	// 	remove "origNAME" from other names - when there's no change
      allcolnames.addElement(info.getColnames());
      }
    }
    // Builds the new index's column string in selected order with a trailing ";", such as
    // "+A;-B;". Both order and direction make two column strings different.
    String colnames = "";
    for (int i = 0; i < getSelected().size(); i++)
      colnames += (String) getSelected().elementAt(i) + ";";
    allcolnames.addElement(colnames);
    // The candidate's column string is compared against the strings collected from the other
    // indexes. A match shows message 215.
    if (!DSYUtilities.uniqueStrings(allcolnames)) {
      showStatusInfo(DSYStringPool.get(215));
      return false;
    }

    // checkPage keeps the move-right buttons enabled while 8 or fewer columns are selected, so a
    // 9th column can be moved in. At 9 selected, this check disables OK and shows the limit of 8,
    // and the move-right buttons turn off.
    if (getSelected().size() > 0) if (getSelected().size() > 8) { showStatusInfo(DSYStringPool.get(218, UICache.array(String.valueOf(8)))); return false; }                                                                           

    if (nameTF.isValueValid()) return true;
    return false;
  }

  public void keyReleased(KeyEvent e) {
    if (e.getSource().equals(nameTF)) {
      checkPage();
    }
  }

  private void checkPage() {
    clearStatusInfo();
    // isAllValid runs right after the status line is cleared, so only the first failing check's
    // message is shown.
    okButton.setEnabled(isAllValid());

    int[] aIndexes = aList.getSelectedIndices();
    int[] sIndexes = sList.getSelectedIndices();

    singleSelectButton.setEnabled(aIndexes.length > 0 && sListModel.size() <= 8);
    allSelectButton.setEnabled(aListModel.size() > 0 && sListModel.size() <= 8);

    singleAvailButton.setEnabled(sIndexes.length > 0);
    allAvailButton.setEnabled(sListModel.size() > 0);
    upButton.setEnabled(sIndexes.length > 0);
    downButton.setEnabled(sIndexes.length > 0);

    String foo;
    Vector avail = getAvailable();
    Vector sel   = getSelected();
    // Strips the sign from any column moved back to available. For example, "+NAME" becomes
    // "NAME", so the available list holds plain names.
    for (int i = 0; i < avail.size(); i++) {
      foo = (String) avail.elementAt(i);
      if (foo.startsWith("+") || foo.startsWith("-")) {
	foo = foo.substring(1);
	aListModel.setElementAt(foo, i);
      }
    }
    // Adds the current radio direction to any selected column that has no sign yet. The snapshot
    // indices still line up with the model because setElementAt never changes the model's size.
    for (int i = 0; i < sel.size(); i++) {
      foo = (String) sel.elementAt(i);
      if (!foo.startsWith("+") && !foo.startsWith("-")) {
	if (descRB.isSelected())
	  foo = '-' + foo;
	else
	  foo = '+' + foo;
	sListModel.setElementAt(foo, i);
      }
    }     
  }

  // **************** These are a whole bunch of move functions

  private void initAvailableSelected() {
    // Rebuilds both lists from scratch. Each stored column carries a sign, for example "+NAME".
    // Its plain name "NAME" is removed from available explicitly, because processToSelect would
    // look for "+NAME" there. The signed form is then appended to selected.
    aListModel.removeAllElements();
    sListModel.removeAllElements();
    processToAvail(getAllSubscribedColumnNames());

    Vector colnames = getIndexInfo().getColnamesAsVector();
    String col;
    for (int i = 0; i < colnames.size(); i++) {
      col = (String) colnames.elementAt(i);
      aListModel.removeElement(col.substring(1));
      processToSelect(col);
    }
  }

  // **************** These are the button action functions

  public void shutdown() {
    this.setVisible(false);
    this.dispose();
  }
  public void windowClosing(WindowEvent e) {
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
    // The page receives a clone, so resetting indexInfo below does not change what it stored.
    setValuesToIndex();
    if (isEdit) {
      indexesPage.processEditIndex(getIndexInfo().cloneIt());
    } else {
      indexesPage.processAddIndex(getIndexInfo().cloneIt());
    }
    // Edit closes the dialog. In both modes the form is then reset to an empty index, which leaves
    // an add dialog ready for another index.
    if (isEdit)shutdown();
    indexInfo   = new RDbIndexInfo(null, null, "", "");
    initDialog();
  }

  private void setValuesToIndex() {
    getIndexInfo().setName(getNameTFText());
    String colnames = "";
    for (int i = 0; i < getSelected().size(); i++)
      colnames += (String) getSelected().elementAt(i) + ";";
    getIndexInfo().setColnames(colnames);
  }

  // **************** These are the move functions

  private String getNameTFText() {
    // The name is upper-cased here, so both the stored name and the clash check use the upper-case
    // form.
    return((javax.swing.text.JTextComponent) nameTF).getText().toUpperCase();
  }

  /**
   * Always appends at the end of the selected list. Any sign is added later by checkPage.
   */
  private void processToSelect(String foo) {
    if (aListModel.contains(foo)) aListModel.removeElement(foo);
    sListModel.addElement(foo);
  }

  /**
   * Appends at the end of available, so returned columns do not regain their earlier position.
   * Signs are stripped by the following checkPage.
   */
  private void processToAvail(String foo) {
    if (sListModel.contains(foo)) sListModel.removeElement(foo);
    aListModel.addElement(foo);
  }

  // **************** These are functions to move multiple fields

  private void processToAvail(Vector v) {
    for (int i = 0; i < v.size(); i++) {
      processToAvail((String) v.elementAt(i));
    }
    checkPage();
  }

  private void processToSelect(Vector v) {
    for (int i = 0; i < v.size(); i++) {
      processToSelect((String) v.elementAt(i));
    }
    checkPage();
  }

  // **************** These are functions to read the lists

  private Vector getAvailable() {
    return DSYUtilities.toVector(aListModel.toArray());
  }

  /**
   * Returns a fresh Vector. Callers can iterate it while checkPage edits the model in place.
   */
  private Vector getSelected() {
    Vector v = new Vector();
    for (java.util.Enumeration e = sListModel.elements(); e.hasMoreElements(); ) {
      String foo = (String) e.nextElement();
      v.addElement(foo);
    }
    return v;
  }

  // *********** These are for list management purposes

  public void valueChanged(ListSelectionEvent e) {
    checkPage();
  }

  // **************** These are the up/down functions

  private void processUpButton(Vector v) {
    processUpDown(v, -1);
  }
  private void processDownButton(Vector v) {
    processUpDown(v, +1);
  }

  /**
   * v holds the selected values in list order. When moving up, a value already at slot i is part
   * of a block packed at the top and stays there. When moving down, the loop runs from the last
   * value, and `last` is the slot it would hold in a block packed at the bottom. For example, in
   * [A,B,C,D] with B and D selected, D is at 3 == last and stays. B moves from 1 to 2, giving
   * [A,C,B,D] with {2,3} reselected.
   */
  private void processUpDown(Vector v, int dir) {
    int[] indexes = new int[v.size()];
    if (dir == -1) {
      for (int i = 0; i < v.size(); i++) {
	indexes[i] = (sListModel.indexOf(v.elementAt(i)) == i) ? i : processMove((String) v.elementAt(i), dir);
      }
    } else {
      for (int i = v.size()-1; i >= 0; i--) {
	int last = sListModel.size() - v.size() + i;
	indexes[i] = (sListModel.indexOf(v.elementAt(i)) == last) ? last : processMove((String) v.elementAt(i), dir);
      }
    }
    sList.setSelectedIndices(indexes);
  }

  /**
   * Swaps the value with its neighbour in direction dir. At either end of the list the target is
   * clamped to the same index, so the swap changes nothing. The new index is returned so the
   * selection can follow the moved value.
   */
  private int processMove(String foo, int dir) {
    int curIndex  = sListModel.indexOf(foo);
    int toIndex   = curIndex + dir;
    if (toIndex < 0) {
      toIndex = 0;
    } else if (toIndex >= sListModel.size()) {
      toIndex = sListModel.size()-1;
    }

    String curfoo = (String) sListModel.elementAt(curIndex);
    String tofoo  = (String) sListModel.elementAt(toIndex);
    sListModel.setElementAt(curfoo, toIndex);
    sListModel.setElementAt(tofoo, curIndex);

    return toIndex;
  }

}
