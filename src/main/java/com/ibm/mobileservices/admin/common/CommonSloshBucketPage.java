/*
 * Shows two lists, available items on the left and chosen items on the right, that the user moves
 * items between, with optional Up/Down buttons to reorder the right list and an optional Create
 * button. The baseline lists live in the available and selected fields, which subclasses fill
 * through refreshAvailableSelected, setAvailable and setSelected. refreshFields rebuilds both
 * lists from that baseline but keeps the moves the user has already made. checkPage enables the
 * reorder buttons, and isChanged and isPageValid judge the right list against that baseline. init
 * must run first, because it creates the slosh bucket that most methods read.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.MultiLineLabel;
import com.ibm.db2.tools.common.SloshBucketPanel;
import com.ibm.db2.tools.common.SloshBucketPanelListener;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;
import common.SloshBucketList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is used as the base class for the panels that allow
 * these common properties to be set.
 * <br> 
 */
public class CommonSloshBucketPage extends HotKeyPanel 
implements SloshBucketPanelListener
{
   //--------------------------------------------------------------------------
   // D A T A
   //--------------------------------------------------------------------------
   
   private Vector available = new Vector();
   /**
    * Baseline of chosen items from the last refresh; isChanged compares the right list against it.
    */
   private Vector selected  = new Vector();
   /**
    * Created in makeNorthPanel, so it stays null until init runs.
    */
   private SloshBucketPanel sb;
   private JButton createButton = new JButton(DSYStringPool.get(260));   
   private boolean newObjectCreated = false;

   /**
    * The reorder buttons are always built and wired, but they appear only when
    * supportsUpDownOrdering is true.
    */
   private JButton upButton   = new JButton(DSYStringPool.get(251));
   private JButton downButton = new JButton(DSYStringPool.get(250));
   
   //--------------------------------------------------------------------------
   // C O N S T R U C T O R S
   //--------------------------------------------------------------------------
   public CommonSloshBucketPage(CommonDialog aParent)
   {
      super("","");
   }
   /**
    * A reset rebuilds from the baseline exactly as a refresh does, so the user's moves are kept
    * rather than discarded.
    */
   public void resetFields()
   {
      refreshFields();
   }
   public void refreshFields()
   {
      // Reads what is on screen before the baseline is replaced, so the user's moves can be
      // replayed afterwards.
      Vector newAvail = getNewAvailable();
      Vector newSel   = getNewSelected();
      // The fields are emptied before the refreshAvailableSelected hook runs; a subclass that sets
      // nothing leaves both lists empty.
      setAvailable(new Vector());
      setSelected(new Vector());
      refreshAvailableSelected();

      if (sb != null){
         ((SloshBucketList)sb.getLeftPanel()).clear();
         ((SloshBucketList)sb.getRightPanel(0)).clear();   

         ((SloshBucketList)sb.getLeftPanel()).addItems(getAvailable(), true);
         ((SloshBucketList)sb.getRightPanel(0)).addItems(getSelected(), true);

         // Replays earlier choices. For example, with baseline selected [A], available [B, C] and
         // the user having moved B right, newSel is [A, B]: B is found among the available items,
         // so the old B is added on the right, the new B is removed on the left, and the result is
         // right [A, B], left [C].
         for (int i = 0; i < newSel.size(); i++)
         {
            Object newSelObj = newSel.elementAt(i);
            for (int ii = getAvailable().size()-1; ii >= 0; ii--)
            {
               Object availObj = getAvailable().elementAt(ii);
               // Items match by identity or by equal toString text, so a freshly loaded object
               // with the same text counts as the one the user moved.
               if (availObj == newSelObj || availObj.toString().equals(newSelObj.toString()))
               {
                  Vector v = new Vector();
                  v.addElement(newSelObj);
                  ((SloshBucketList)sb.getRightPanel(0)).addItems(v, false);
                  ((SloshBucketList)sb.getLeftPanel()).removeItems(new Object[]{availObj});
               }
            }
         }
         // The mirror pass returns items the user had moved back to the left list even if the new
         // baseline lists them as selected.
         for (int i = 0; i < newAvail.size(); i++)
         {
            Object newAvailObj = newAvail.elementAt(i);
            for (int ii = getSelected().size()-1; ii >= 0; ii--)
            {
               Object selObj = getSelected().elementAt(ii);
               if (selObj == newAvailObj || selObj.toString().equals(newAvailObj.toString()))
               {
                  Vector v = new Vector();
                  v.addElement(newAvailObj);
                  ((SloshBucketList)sb.getLeftPanel()).addItems(v, false);
                  ((SloshBucketList)sb.getRightPanel(0)).removeItems(new Object[]{selObj});
               }
            }
         }
      }
      checkPage();
   }
   public void init()
   {
      setLayout(new BorderLayout());
      setBorder(UICache.EmptyBorder_8_5_5_5);
      add("North",makeNorthPanel(getPanel()));

      checkPage();
   }
   //--------------------------------------------------------------------------
   // M E T H O D S
   //--------------------------------------------------------------------------
   private JPanel makeNorthPanel(JPanel p)
   {
      upButton.setMnemonic(DSYStringPool.getMnemonicCode(251));
      upButton.addActionListener(this);
      downButton.setMnemonic(DSYStringPool.getMnemonicCode(250));
      downButton.addActionListener(this);
   
      sb = new SloshBucketPanel(new SloshBucketList(getAvailableText(), false),
                                new SloshBucketList(getSelectedText() , false));
      // Must follow the creation of sb, because refreshFields reads both list panels.
      refreshFields();

      // Registered after the initial fill, so later changes to the right list call
      // sloshBucketItemStateChanged and then checkPage.
      sb.getRightPanel(0).addPanelListener(this);
      JPanel sbpanel =  getPanel();
      sbpanel.setLayout(new BorderLayout());
      sbpanel.add("Center", sb);

      JPanel udpanel =  getPanel();
      // Three rows, with a blank label on top, so the buttons sit one row below the top of the
      // lists.
      udpanel.setLayout(new GridLayout(3, 1, 7, 7));
      udpanel.add(new JLabel());
      udpanel.add(upButton);
      udpanel.add(downButton);

      JPanel udpanel2 =  getPanel();
      udpanel2.setLayout(new BorderLayout());
      udpanel2.add("North", udpanel);

      if (supportsUpDownOrdering())
         sbpanel.add("East", udpanel2); 

      createButton.setMnemonic(DSYStringPool.getMnemonicCode(260));
      createButton.addActionListener(this);
      // The Create button's enabled state is fixed here from enableCreateButton and is not updated
      // later by checkPage.
      createButton.setEnabled(enableCreateButton());
   
      JPanel p1a =  getPanel();
      p1a.setLayout(new BorderLayout(7, 7));
      p1a.add("North", new MultiLineLabel(getInstructionText()));
      p1a.add("Center", sbpanel);

      JPanel p1b =  getPanel();
      p1b.setLayout(new BorderLayout(7, 7));
      if (displayCreateButton())
         p1b.add("West", createButton);

      JPanel p1 =  getPanel();
      p1.setLayout(new BorderLayout(7, 7));
      p1.add("Center", p1a);
      p1.add("South", p1b);
   
      JPanel f1 =  getPanel();
      f1.setLayout(new BorderLayout(7, 7));
      f1.add("North", p1);
   
      // Main panel
      p.setLayout(new BorderLayout(7, 7));
      p.add("Center", f1);
   
      return p;
   }
   /**
    * set the initial focus on the dialog
    */
   private void setInitialFocus()
   {
     // set the focus on the slosh bucket
     ((JComponent)sb).requestFocus();
   }

   //--------------------------------------------------------------------
   // ActionListener interface
   //--------------------------------------------------------------------
   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource().equals(createButton) )
         processCreateButton();
      else if (e.getSource().equals(upButton))
         processUpButton(getNewSelectedSelected());
      else if (e.getSource().equals(downButton))
         processDownButton(getNewSelectedSelected());
   }
   /**
    * determine if the page is empty
    * @return true if nothing is selected
    */
   public boolean isEmpty()
   {
      // Unlike isPageValid, this reads sb without a null check, so it needs init to have run.
      return !((SloshBucketList)sb.getRightPanel(0)).hasItems();
   }
   public boolean isPageValid()
   {
      if (sb == null) return (false);
      return (((SloshBucketList)sb.getRightPanel(0)).hasItems());
   }
   
   public boolean isChanged()
   {
      // Compares the toString text of the two vectors, so reordering the same items also counts as
      // a change.
      return !getOriginalSelected().toString().equals(getNewSelected().toString());
   }
   public void sloshBucketItemStateChanged()
   {
      checkPage();
   }
   public Vector getOriginalSelected()
   {
      return getSelected();
   }

   public Vector getNewAvailable()
   {
      return DSYUtilities.toVector(((SloshBucketList)sb.getLeftPanel()).getAllItems());
   }
   public Vector getNewSelected()
   {
      return DSYUtilities.toVector(((SloshBucketList)sb.getRightPanel(0)).getAllItems());
   }
   private Vector getNewSelectedSelected()
   {
      return DSYUtilities.toVector(((SloshBucketList)sb.getRightPanel(0)).getSelectedItems());
   }
   public String getInstructionText()
   {
      return null;
   }
   public boolean enableCreateButton()
   {
      return false;
   }
   public boolean displayCreateButton()
   {
      return true;
   }
   public void checkPage()
   {
      if (supportsUpDownOrdering())
      {
         // Reordering needs at least two chosen items and at least one of them highlighted; Down
         // always shares Up's state.
         upButton.setEnabled(getNewSelected().size() > 1 && getNewSelectedSelected().size() > 0);
         downButton.setEnabled(upButton.isEnabled());
      }
   }
   public String getAvailableText()
   {
      return null;
   }
   public String getSelectedText()
   {
      return null;
   }
   public void processCreateButton()
   {
      refreshFields(); 
   }
   public void refreshAvailableSelected()
   {
   }
   public boolean supportsUpDownOrdering()
   {
      return false;
   }
   private void processUpButton(Vector v)
   {
      processUpDown(v, -1);
   }
   private void processDownButton(Vector v)
   {
      processUpDown(v, 1);
   }
   /**
    * Moves each highlighted item one step and then highlights the items at their new positions.
    */
   private void processUpDown(Vector v, int dir)
   {
      int[] indexes = new int[v.size()];
      if (dir == -1)
      {
         // Items already packed against the top stay put. For example, with right list [A, B, C,
         // D] and A and C highlighted, A is at edge 0 so it stays and edge becomes 1; C at 2 swaps
         // with B, giving [A, C, B, D], and indexes 0 and 1 are highlighted.
         int edge = 0;
         for (int i = 0; i < v.size(); i++)
         {
            int cur = getNewSelected().indexOf(v.elementAt(i));
            indexes[i] = (cur == edge) ? edge++ : processMove(v.elementAt(i), dir);
         }
      }
      else
      {
         // Moving down walks the highlighted items from last to first against the bottom edge,
         // mirroring the upward case.
         int edge = getNewSelected().size()-1;
         for (int i = v.size()-1; i >= 0; i--)
         {
            int cur = getNewSelected().indexOf(v.elementAt(i));
            indexes[i] = (cur == edge) ? edge-- : processMove(v.elementAt(i), dir);
         }
      }
      ((SloshBucketList)sb.getRightPanel(0)).getList().setSelectedIndices(indexes);
   }
   private int processMove(Object obj, int dir)
   {
      // Works on the right list's items as read through getNewSelected; this local shadows the
      // selected field.
      Vector selected = getNewSelected();
      int curIndex = selected.indexOf(obj);
      int toIndex = curIndex + dir;
      // Clamps the target index to the list bounds; a clamped move swaps the item with itself.
      if (toIndex < 0)
      {
         toIndex = 0;
      }
      else if (toIndex >= selected.size())
      {
         toIndex = selected.size()-1;
      }
      Object curObj = selected.elementAt(curIndex);
      Object toObj = selected.elementAt(toIndex);
      // After swapping the two items, the right list is cleared and refilled from the vector so
      // the screen shows the new order.
      selected.setElementAt(curObj, toIndex);
      selected.setElementAt(toObj, curIndex);
      ((SloshBucketList)sb.getRightPanel(0)).clear();
      ((SloshBucketList)sb.getRightPanel(0)).addItems(selected, true);
      return toIndex;
   }

   /**
    * Returns the baseline of available items that refreshAvailableSelected sets; it is not the
    * left list as currently shown.
    */
   public Vector getAvailable()
   {
      return available;
   }
   public void setAvailable(Vector value)
   {
      this.available = value;
   }
   public Vector getSelected()
   {
      return selected;
   }
   public void setSelected(Vector value)
   {
      this.selected = value;
   }

   //--------------------------------------------------------------------------
   // C O P Y R I G H T
   //--------------------------------------------------------------------------
   public static final String copyrightNotice =
   "Licensed Materials -- Property of IBM\n"+
   "(c) Copyright International Business Machines Corporation, 2000-2003.\n"+
   "All Rights Reserved.\n"+
   "US Government Users Restricted Rights -\n"+
   "Use, duplication or disclosure restricted by\n"+
   "GSA ADP Schedule Contract with IBM Corp.";

}
