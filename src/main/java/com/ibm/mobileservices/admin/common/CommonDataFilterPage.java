/*
 * Shows a table of data filters with Add, Change and Remove buttons, and edits a working copy of
 * the filters that a subclass supplies through getOriginalProperties. init copies those filters,
 * builds the table and buttons, and sets button states from the selection. Add and Change go to
 * the processDataFilter hook. The dialog calls back processDataFilterDialogOKButton or
 * processDataFilterDialogApplyButton, which reject duplicate names and otherwise store the filter
 * and redraw the table. isChanged compares the working copy with the originals.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.UICache;

import common.BasicContainer;
import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CommonDataFilterPage extends HotKeyPanel
        implements ListSelectionListener {

   private BasicContainer container;

   private DataFilterTableModel dataModel;

   private JButton addButton;

   private JButton changeButton;

   private JButton removeButton;

   /**
    * Working copy of the filters. refreshProperties rebuilds it, the dialog callbacks and Remove
    * change it in place, and getProperties and getNewProperties return this same vector.
    */
   private Vector properties;

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme\n"
           + "(c) Copyright Acme Software Ltd, 2000-2003.\n"
           + "All Rights Reserved.\n" + "US Government Users Restricted Rights -\n"
           + "Use, duplication or disclosure restricted by\n"
           + "GSA ADP Schedule Contract with Acme Ltd.";

   /**
    * The aParent argument is not stored, and no layout happens until init() is called.
    */
   public CommonDataFilterPage(CommonDialog aParent) {
      super("", "");
   }

   public void refreshProperties() {
      // A new vector of new DataFilter objects is built from the originals, so edits on the page
      // leave the originals untouched and isChanged can tell the two apart.
      properties = new Vector();
      for (int i = 0; i < getOriginalProperties().size(); i++) {
         DataFilter ari = (DataFilter) getOriginalProperties().elementAt(i);
         properties.addElement(new DataFilter(ari.getName(), ari
                 .getDefaultValue(), ari.getValue()));
      }
      // Before init has created the table model this redraw does nothing, because redrawContainer
      // checks dataModel for null.
      redrawContainer();
   }

   public void init() {
      // Properties are loaded before the table exists. checkButtons runs last because it reads
      // both the table selection and the properties vector.
      refreshProperties();
      setLayout(new BorderLayout(7, 7));
      setBorder(UICache.EmptyBorder_8_5_5_5);

      add(BorderLayout.NORTH, makeNorthPanel(getPanel()));
      add(BorderLayout.CENTER, makeCenterPanel(getPanel()));

      checkButtons();
   }

   private JPanel makeNorthPanel(JPanel aPanel) {
      aPanel.setLayout(new BorderLayout());
      aPanel.add(BorderLayout.NORTH, new MultiLineLabel(getInstructionText()));
      return aPanel;
   }

   private void makeContainerPanel(JPanel aPanel) {
      aPanel.setLayout(new BorderLayout());
      aPanel.setBorder(new EmptyBorder(7, 7, 7, 7));

      container = new BasicContainer();
      container.addMouseListener(this);

      dataModel = new DataFilterTableModel(this);
      container.setModel(dataModel);

      // Only one row can be selected at a time, which matches Change and Remove acting on
      // getSelectedRow(). Column reordering is turned off.
      container.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ListSelectionModel rowSM = container.getSelectionModel();
      rowSM.addListSelectionListener(this);
      container.getTableHeader().setReorderingAllowed(false);

      JScrollPane scroller = new JScrollPane(container);
      // The preferred height is twelve rows: with a row height of 16 that is 192 pixels, at a
      // width of 300.
      scroller.setPreferredSize(new Dimension(300, 12 * container.getRowHeight()));

      aPanel.add(scroller, BorderLayout.CENTER);
   }

   private JPanel makeCenterPanel(JPanel aPanel) {
      addButton = new JButton(DSYStringPool.get(254));
      addButton.setMnemonic(DSYStringPool.getMnemonicCode(254));

      changeButton = new JButton(DSYStringPool.get(258));
      changeButton.setMnemonic(DSYStringPool.getMnemonicCode(258));

      removeButton = new JButton(DSYStringPool.get(269));
      removeButton.setMnemonic(DSYStringPool.getMnemonicCode(269));

      // All three buttons get listeners, even when isAddSupported or isRemoveSupported leaves them
      // off the page.
      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      changeButton.addActionListener(this);

      JPanel containerPanel = getPanel();
      makeContainerPanel(containerPanel);

      JPanel buttonHPanel = getPanel();
      // Three slots for at most three buttons: Change is always present, while Add and Remove
      // appear only when the subclass enables them.
      buttonHPanel.setLayout(new GridLayout(3, 1, 7, 7));
      if (isAddSupported())
         buttonHPanel.add(addButton);
      buttonHPanel.add(changeButton);
      if (isRemoveSupported())
         buttonHPanel.add(removeButton);

      JPanel buttonVPanel = getPanel();
      buttonVPanel.setLayout(new BorderLayout());
      buttonVPanel.add(BorderLayout.NORTH, buttonHPanel);

      JPanel flowPanel = getPanel();
      flowPanel.setLayout(new BorderLayout(7, 7));
      flowPanel.add(BorderLayout.CENTER, containerPanel);
      flowPanel.add(BorderLayout.EAST, buttonVPanel);

      JPanel topPanel = getPanel();
      topPanel.setLayout(new BorderLayout());
      topPanel.add(BorderLayout.NORTH, flowPanel);

      aPanel.setLayout(new BorderLayout(7, 7));
      aPanel.add(BorderLayout.CENTER, topPanel);

      return aPanel;
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getSource().equals(addButton))
         processAddButton();
      else if (e.getSource().equals(changeButton))
         processChangeButton();
      else if (e.getSource().equals(removeButton))
         processRemoveButton();

      // Button states are rechecked after every action, since Remove can leave no row selected.
      checkButtons();
   }

   public void valueChanged(ListSelectionEvent e) {
      checkButtons();
   }

   private void checkButtons() {
      boolean state = false;
      // getSelectedRow() is -1 when nothing is selected, and the size test also keeps both buttons
      // off for an empty list.
      if (container.getSelectedRow() > -1 && properties.size() > 0)
         state = true;

      // Change and Remove need a selected row
      changeButton.setEnabled(state);
      removeButton.setEnabled(state);
   }

   public void resetFields() {
   }

   public void refreshFields() {
   }

   private void processAddButton() {
      processDataFilter(new DataFilter(), false);
   }

   private void processChangeButton() {
      // The element itself, not a copy, goes to the hook, so the original the dialog later passes
      // back can be found by indexOf.
      processDataFilter((DataFilter) properties.elementAt(container
              .getSelectedRow()), true);
   }

   private void processRemoveButton() {
      // The selected row index is used directly as the index into the vector.
      properties.removeElementAt(container.getSelectedRow());
      redrawContainer();
   }

   /**
    * Override this method to launch the Data Filter dialog when the Add or
    * Change button on the Data Filters notebook is pressed.
    */
   public void processDataFilter(DataFilter aDataFilter, boolean isEdit) {
   }

   private boolean processDataFilterDialog(DataFilter origDataFilter,
           DataFilter newDataFilter) {
      // An original with an empty name is treated as an addition: if any existing filter already
      // has the new name the call fails, otherwise the new filter is appended.
      if (origDataFilter.getName().equals("")) { // new Data Filter
         for (int i = 0; i < properties.size(); i++) {
            DataFilter currDataFilter = (DataFilter) properties.elementAt(i);
            if (currDataFilter.getName()
                    .equals(newDataFilter.getName()))
               return false; // DataFilter already exists
         }
         properties.addElement(newDataFilter); // add DataFilter to Structure
      } else {
         // When changing, the original's own position is skipped, so keeping the same name is
         // allowed but taking another filter's name is not. With filters A and B, renaming B to A
         // finds A at index 0 and fails, while renaming B to B succeeds and replaces it in place.
         for (int i = 0; i < properties.size(); i++) {
            DataFilter currDataFilter = (DataFilter) properties.elementAt(i);
            if (i != properties.indexOf(origDataFilter))
               if (currDataFilter.getName()
                       .equals(newDataFilter.getName()))
                  return false; // DataFilter already exists.
         }
         // indexOf finds the original by DataFilter.equals, and the new object replaces it at that
         // index.
         properties.setElementAt(newDataFilter, properties
                 .indexOf(origDataFilter));
      }

      // Only a successful store reaches the redraw; a false return leaves the vector unchanged.
      redrawContainer();
      return true;
   }

   public void redrawContainer() {
      // Does nothing until the model exists; after that, the table reloads from the model and
      // button states are rechecked.
      if (dataModel != null) {
         dataModel.fireTableDataChanged();
         checkButtons();
      }
   }

   public boolean processDataFilterDialogOKButton(DataFilter origDataFilter,
           DataFilter newDataFilter) {
      // OK and Apply are checked and stored the same way; the dialog decides whether to close.
      return processDataFilterDialog(origDataFilter, newDataFilter);
   }

   public boolean processDataFilterDialogApplyButton(DataFilter origDataFilter,
           DataFilter newDataFilter) {
      return processDataFilterDialog(origDataFilter, newDataFilter);
   }

   private void setInitialFocus() {
      addButton.requestFocus();
   }

   public boolean isEmpty() {
      return true;
   }

   public boolean isPageValid() {
      return true;
   }

   public boolean isChanged() {
      // Compared with DataFilter.equal against the vector returned by getOriginalProperties.
      if (!DataFilter.equal(getOriginalProperties(), properties))
         return true;
      return false;
   }

   public boolean enableSync() {
      return true;
   }

   public Vector getProperties() {
      // Returns the live working vector, not a copy, as getNewProperties does.
      return properties;
   }

   public Vector getNewProperties() {
      return properties;
   }

   public static String getTabTitle() {
      return DSYStringPool.get(71);
   }

   public String getInstructionText() {
      return null;
   }

   /**
    * Subclasses should override this method to indicate whether the data filter
    * page supports the Add button.
    * 
    * @return true if the Add button should be on the page.
    */
   public boolean isAddSupported() {
      return false;
   }

   /**
    * Subclasses should override this method to indicate whether the data filter
    * page supports the Remove button.
    * 
    * @return true if the Remove button should be on the page.
    */
   public boolean isRemoveSupported() {
      return false;
   }

   public Vector getOriginalProperties() {
      // The default returns null; refreshProperties reads this list, so a subclass supplies the
      // original filters here.
      return null;
   }
}
