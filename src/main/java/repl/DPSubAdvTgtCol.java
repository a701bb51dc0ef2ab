/*
 * Shows the subscription member's target columns in a single-selection table and lets the user
 * toggle key and subscribe flags by clicking cells, with buttons that open the create, change and
 * show-key dialogs. The constructor lays out the table and buttons. initialize fills the table
 * from the member definition's target column list and registers the listeners. setTypPage must run
 * before updateUOW, which adds or removes five IBMSNAP_ columns and relies on a flag kept on the
 * parent dialog. Every click or button action edits the DPSubColumn objects in subColumnsVector
 * and then asks the parent to enable OK according to MDAC_isPageValid, whose checks apply only
 * when iParent.isSTD() is true.
 */
package repl;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.CommonPanel;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;

import common.CommonContainer;
import common.GenericObjectVector;
import common.ObjectDataInterface;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import navigator.NavTrace;

public class DPSubAdvTgtCol extends CommonPanel implements MouseListener {
  /**
   * Owning dialog. It supplies the subscription member, the isSTD mode, OK-button enabling and the
   * status line, for which it is cast to CommonDialog.
   */
  private DPSubAdvancedDialog iParent;
  /**
   * Null until setTypPage is called, and updateUOW dereferences it.
   */
  private DPSubAdvTgtTyp iTypPage;

  /**
   * Each of these holds only the most recent dialog opened by its button.
   */
  private DPSubAddChgColumn iAddColDialog;
  private DPSubAddChgColumn iChgColDialog;
  private DPSubShowKey iShowKeyDialog;

  /**
   * The table view over subColumnsVector. The vector holds the member definition's own DPSubColumn
   * objects, so toggling a cell changes those objects directly.
   */
  private CommonContainer subscribeCols;
  private GenericObjectVector subColumnsVector;
  
  private JButton bCreateColumn, bChange, bShowKeys;			

  /**
   * Cleared by initialize for old members, after which clicks on cells no longer toggle anything.
   */
  private boolean iCheckBoxesEnabled = true;
  
  private static final String copyright =
   "Licensed Materials -- Property of Sample Vendor\n" +
   "(c) Copyright Sample Vendor Ltd., 2000-2003.\n" +
   "All Rights Reserved.\n" +
   "US Government Users Restricted Rights -\n" +
   "Use, duplication or disclosure restricted by\n" +
   "GSA ADP Schedule Contract with Sample Vendor Ltd.";

  /**
   * Drops every reference and swallows any Throwable from the superclass finalizer.
   */
  public void finalize() {
    iParent = null;
    iTypPage = null;

    iAddColDialog = null;
    iChgColDialog = null;
    iShowKeyDialog = null;

    subscribeCols = null;
    subColumnsVector = null;

    bCreateColumn = null;
    bChange = null;
    bShowKeys = null;

    try {
      super.finalize();
    } catch (Throwable t) {}
  }

  /**
   * layoutTgtCol must run first because it creates the buttons. The Change button then starts
   * disabled, except in STD mode, where enableChangeButton forces it on.
   */
  DPSubAdvTgtCol(DPSubAdvancedDialog parent) {
    super("redw05",null);
    iParent = parent;
    
    layoutTgtCol();            //Lays out panel
    enableChangeButton(false);
  }

  public GenericObjectVector getColList() {
    return subColumnsVector;
  }

  /**
   * In STD mode the Create button ends up disabled whatever argument is passed.
   */
  public void enableCreateButton(boolean on) {
    if (on) bCreateColumn.setEnabled(true);
    else bCreateColumn.setEnabled(false);

    if (iParent.isSTD()) {
      bCreateColumn.setEnabled(false);
    }
  }

  /**
   * In STD mode the Change button ends up enabled whatever argument is passed; for example,
   * enableChangeButton(false) still leaves it enabled.
   */
  public void enableChangeButton(boolean on) {
    if (on) bChange.setEnabled(true);
    else bChange.setEnabled(false);

    if (iParent.isSTD()) {
      bChange.setEnabled(true);
    }
  }

  /**
   * Does nothing for old members. The UOW columns are kept only while the type page is read-only,
   * a staging table and a UOW table column; otherwise they are removed. For a replica, a column
   * whose type is neither "A" nor "D" is unsubscribed. An "A" or "D" column is also unsubscribed
   * when the source view qualifier is above zero and the column is not master.
   */
  public void updateUOW() {
    if (!iParent.getSubMember().isOldMember()) {
      if (iTypPage.isReadOnly() && iTypPage.isStagingTable() && iTypPage.isUOWTabCol()) {
        addUOWColumns();
      } else {
        removeUOWColumns();
      }

      if (iTypPage.isReplica()) {
        Enumeration enumeration = subColumnsVector.getVectorContents().elements();
        while (enumeration.hasMoreElements()) {
          DPSubColumn col = (DPSubColumn) enumeration.nextElement();
          if (!(col.getColumnType().equals("A")) && !(col.getColumnType().equals("D"))) {
            col.setSubscribe(false);
            continue;
          } else {
            if (iParent.getSubMember().getMemberDef().getSourceViewQual() > 0) {
              if (!(col.isMaster()))
                col.setSubscribe(false);
            }
          }
        }
      }
    }
  }

  void setTypPage(DPSubAdvTgtTyp typPage) {
    iTypPage = typPage;
  }

  private void layoutTgtCol() {
    GridBagLayout gridBagLayout = new GridBagLayout();
    setLayout(gridBagLayout);

    // The class name string tells the vector which element type it holds.
    subColumnsVector = new GenericObjectVector("repl.DPSubColumn");

    subscribeCols = new CommonContainer(((CommonDialog)iParent).getParentFrame(), subColumnsVector, false, false, "subAdvProfileKey","");
    // With single selection, chgColumn_Action can read just the first selected object.
    subscribeCols.setSingleSelection(true);

    subscribeCols.createContainer();
    
    subscribeCols.setMinimumSize(new Dimension(150,50));
    subscribeCols.setPreferredSize(new Dimension(300, 60));
    
    // The table sits at cell (0,0) with weights of 100 in both directions, so it absorbs all extra
    // space and fills it.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 100;
    gbc.weighty = 100;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(5,5,5,5);
    gridBagLayout.setConstraints(subscribeCols, gbc);
    add(subscribeCols);
    
    //Begin creating container of buttons.
    JPanel panelContainerButton = new JPanel();
    // Three rows in one column, one row per button, with 5 horizontal and 4 vertical pixels of
    // gap.
    panelContainerButton.setLayout(new GridLayout(3,1,5,4) );
    
    // The button panel sits at column 1 with weightx 0, so it never widens; it is pinned to the
    // top right and is not stretched.
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx =   0;
    gbc.weighty = 100;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,5,5,5);
    gridBagLayout.setConstraints(panelContainerButton, gbc);
    add(panelContainerButton);
    
    //Create Column button
		bCreateColumn = new JButton(ReplStringPool.get(105));
		bCreateColumn.reshape(0,0, 54, 24);
		panelContainerButton.add(bCreateColumn);
    // Creating columns is not offered in STD mode.
    if (iParent.isSTD())
      bCreateColumn.setEnabled(false);

		bChange = new JButton(ReplStringPool.get(11));
		bChange.reshape(0,28, 54, 24);
		panelContainerButton.add(bChange);
	
		bShowKeys = new JButton(ReplStringPool.get(119));
		bShowKeys.reshape(0,56, 54, 24);
		panelContainerButton.add(bShowKeys);
  }

  /**
   * Call this only once: fillColumns appends without clearing, and the listeners would be
   * registered a second time. For old members all three buttons and the cell toggles are switched
   * off, but the listeners are still added.
   */
  void initialize() {
    fillColumns();

    if (iParent.getSubMember().isOldMember()) {
      iCheckBoxesEnabled = false;
      bCreateColumn.setEnabled(false);
      bChange.setEnabled(false);
      bShowKeys.setEnabled(false);
    }

    bCreateColumn.addActionListener(this);
    bChange.addActionListener(this);
    bShowKeys.addActionListener(this);
    subscribeCols.addMouseListenerToContainer(this);
  }
  
  /**
   * Always false outside STD mode. Otherwise true when the column name exactly equals the name of
   * any entry in the source index list.
   */
  private boolean isMDACPrimaryKeys(DPSubColumn subColumn) {
    if (!iParent.isSTD())
      return false;
    Vector keyList = iParent.getSubMember().getMemberDef().getSourceIndexList();
    for (int i = 0; i < keyList.size(); i++) {
      DPIndex curKey = (DPIndex)keyList.elementAt(i);
      if (subColumn.getColumnName().equals(curKey.getName()))
        return true;
    }
    return false;
  }
  
  /**
   * Forces the key and subscribe flags on both the DPSubColumn and its RDbColumnInfo. Outside STD
   * mode it does nothing.
   */
  private void setMDACSubColumn(DPSubColumn subColumn) {
    if (!iParent.isSTD())
      return;

    subColumn.setPrimaryKey(true);
    subColumn.setSubscribe(true);
    subColumn.getRDbColumnInfo().setSubscribe(true);
  }

  void fillColumns() {
    DPSubMemberDef memberDef = iParent.getSubMember().getMemberDef();
    DPSubColumn curColumn;
    // Key columns are forced to subscribed before they are appended, so the table first shows them
    // already checked.
    for (int i=0;i<memberDef.getTargetColumnList().size();i++) {
      curColumn = (DPSubColumn)memberDef.getTargetColumnList().elementAt(i);
      if (isMDACPrimaryKeys(curColumn))
        setMDACSubColumn(curColumn);
        
      subColumnsVector.addElement(curColumn);
    }
  }

 /**
  * Invoked when a mouse button has been clicked (pressed
  * and released) on a component.
  */
  public void mouseClicked(MouseEvent me) {
    // The toggle runs before validation, so the OK button reflects the state just changed.
    subscribeColumn_Action(me);
    iParent.enableOKButton(MDAC_isPageValid());
  }
    	
  /** 
   * Invoked when an action occurs. 
   */
  public void actionPerformed(ActionEvent e) {
    // Traces entry here, and the x call traces exit together with the event source.
    NavTrace navTrace = new NavTrace(this, "actionPerformed");
    
    if (e.getSource() ==  bCreateColumn) {
      addColumn_Action();
    } else if (e.getSource() ==  bChange) {
       chgColumn_Action();
    } else if (e.getSource() ==  bShowKeys) {
       showKey_Action();
    }
    // The superclass gets the event after the local handling.
    super.actionPerformed(e);
    navTrace.x(e.getSource().toString());
    // Validity is recomputed after any action, because an opened dialog may have changed the
    // column list.
    iParent.enableOKButton(MDAC_isPageValid());
  }
    	
  void subscribeColumn_Action(MouseEvent me) {
    int colClicked = subscribeCols.getColumnIndexAtX(me.getX());
    int rowClicked = subscribeCols.getRowAtPoint(me.getPoint());

    // -1 means the click landed outside any row or column.
    if (rowClicked == -1 || colClicked == -1)
      return;
    
    // In STD mode any click on a cell enables Change.
    if (iParent.isSTD()) 
      enableChangeButton(true);

    if (iCheckBoxesEnabled) {
	    DPSubColumn subColumn = (DPSubColumn)subColumnsVector.elementAt(rowClicked);
	    if(!iParent.isSTD()) {
	      // Outside STD mode, column 0 toggles primary key unless the column is LOB or Datalink,
	      // and column 3 toggles subscribe. Clicks on any other column change nothing.
	      if ((colClicked == 0) && !(subColumn.isLOBcolumn()) 
	      && !(subColumn.isDatalinkColumn())) {
	        subColumn.setPrimaryKey(!subColumn.getPrimaryKey());
	      } else if (colClicked == 3) {
	        subColumn.setSubscribe(!subColumn.getSubscribe());
	      }
	    } else {
	      // In STD mode, column 4 toggles the DPSubColumn subscribe flag and column 0 toggles the
	      // RDbColumnInfo subscribe flag.
	      if (colClicked == 4) {
		      subColumn.setSubscribe(!subColumn.getSubscribe());
	      } else if (colClicked ==0) {
		      subColumn.getRDbColumnInfo().setSubscribe(!subColumn.getRDbColumnInfo().isSubscribed());
	      }
      
        // Re-forces key columns after the toggle, so they cannot be unsubscribed. For example,
        // clicking column 0 on a key column turns its subscribe flag off, and this call sets it
        // back on.
        if (isMDACPrimaryKeys(subColumn) && (colClicked == 0 || colClicked == 1 || colClicked == 4))
          setMDACSubColumn(subColumn);
	    
        // Flags cascade in order: a primary key becomes target key, replicated and subscribed; a
        // subscribed column becomes replicated. A column left unreplicated is still forced to
        // replicate when it is NOT NULL with no default value.
        if (subColumn.getRDbColumnInfo() != null) {
          if (subColumn.getRDbColumnInfo().isPrimaryKey()) {
            subColumn.getRDbColumnInfo().setTargetKey(true);
            subColumn.getRDbColumnInfo().setReplicate(true);
            subColumn.getRDbColumnInfo().setSubscribe(true);
          }
      
          if (subColumn.getRDbColumnInfo().isSubscribed()) {
            subColumn.getRDbColumnInfo().setReplicate(true);
          }
      
          if (!subColumn.getRDbColumnInfo().isReplicated()) {
            if (subColumn.getRDbColumnInfo().isNullable() == false && subColumn.getRDbColumnInfo().getDefaultValue() == null) {
              subColumn.getRDbColumnInfo().setReplicate(true);
            }
          }
        }
	    }
      
	    // Redraws the table so the changed flags show.
	    subscribeCols.refreshContainer();
    }
    
  }
  
  void addColumn_Action() {
    // Null as the last argument opens the dialog for a new column; chgColumn_Action passes the
    // selected one instead.
    iAddColDialog = new DPSubAddChgColumn(iParent, iParent.getSubMember(), subColumnsVector, null);
  }

  void chgColumn_Action() {
    DPSubColumn selected = null;
    ObjectDataInterface[] selectedCols = subscribeCols.getSelectedObjects();
    // Nothing opens if no row is selected.
    if (selectedCols != null) selected = (DPSubColumn) selectedCols[0];

    if (selected != null) {
      iChgColDialog = new DPSubAddChgColumn(iParent, iParent.getSubMember(), subColumnsVector, selected);
    }
  }
  
  void showKey_Action() {
    iShowKeyDialog = new DPSubShowKey(iParent, iParent.getSubMember());
  }

  private void addUOWColumns() {
    DPSubColumn targetCol;
    
    // The parent flag stops repeated updateUOW calls from appending the five columns twice. Each
    // column gets type "A", and the same name is used as the target, source and original name.
    if (!iParent.isUOWColumnsAdded()) {
      targetCol = new DPSubColumn(false, "IBMSNAP_UOWID", true, iParent.getSubMember().getTargetSchema(), iParent.getSubMember().getTargetName(), "IBMSNAP_UOWID", iParent.getSubMember().getSourceSchema(), iParent.getSubMember().getSourceName(), "IBMSNAP_UOWID", "A", true, false, false, false);
		  subColumnsVector.addElement(targetCol);
		  
      targetCol = new DPSubColumn(false, "IBMSNAP_AUTHTKN", true, iParent.getSubMember().getTargetSchema(), iParent.getSubMember().getTargetName(), "IBMSNAP_AUTHTKN", iParent.getSubMember().getSourceSchema(), iParent.getSubMember().getSourceName(), "IBMSNAP_AUTHTKN", "A", true, false, false, false);
      subColumnsVector.addElement(targetCol);
      
      targetCol = new DPSubColumn(false, "IBMSNAP_AUTHID", true, iParent.getSubMember().getTargetSchema(), iParent.getSubMember().getTargetName(), "IBMSNAP_AUTHID", iParent.getSubMember().getSourceSchema(), iParent.getSubMember().getSourceName(), "IBMSNAP_AUTHID", "A", true, false, false, false);
      subColumnsVector.addElement(targetCol);
      
      targetCol = new DPSubColumn(false, "IBMSNAP_REJ_CODE", true, iParent.getSubMember().getTargetSchema(), iParent.getSubMember().getTargetName(), "IBMSNAP_REJ_CODE", iParent.getSubMember().getSourceSchema(), iParent.getSubMember().getSourceName(), "IBMSNAP_REJ_CODE", "A", true, false, false, false);
      subColumnsVector.addElement(targetCol);
      
      targetCol = new DPSubColumn(false, "IBMSNAP_APPLY_QUAL", true, iParent.getSubMember().getTargetSchema(), iParent.getSubMember().getTargetName(), "IBMSNAP_APPLY_QUAL", iParent.getSubMember().getSourceSchema(), iParent.getSubMember().getSourceName(), "IBMSNAP_APPLY_QUAL", "A", true, false, false, false);
      subColumnsVector.addElement(targetCol);
      
      iParent.setUOWColumnsAdded(true);
    }
  }
  
  private void removeUOWColumns() {
    // Iterates over a clone because removeElement changes the vector, and enumerating the live
    // vector would skip elements. The flag is reset even when nothing matched.
    Enumeration enumeration = ((Vector) subColumnsVector.getVectorContents().clone()).elements();
    while (enumeration.hasMoreElements()) {
      DPSubColumn col = (DPSubColumn) enumeration.nextElement();
      if ((col.getOriginalName()).equals("IBMSNAP_UOWID") ||
          (col.getOriginalName()).equals("IBMSNAP_AUTHTKN") ||
          (col.getOriginalName()).equals("IBMSNAP_AUTHID") ||
          (col.getOriginalName()).equals("IBMSNAP_REJ_CODE") ||
          (col.getOriginalName()).equals("IBMSNAP_APPLY_QUAL")) {
        subColumnsVector.removeElement(col);
      }
    }
    iParent.setUOWColumnsAdded(false);
  }

  /***
   * This method verifies that the complete and valid options
   * have been selected so that the dialog's OK button may be enabled
   *
   */
  public boolean MDAC_isPageValid() {
    // Pages outside STD mode always count as valid. The status line is cleared first, so only the
    // messages from this check remain.
    if (!iParent.isSTD())
      return true;

    ((CommonDialog) iParent).clearStatusInfo();

    for (int i = 0; i < subColumnsVector.size(); i++) {
      DPSubColumn dpcol = (DPSubColumn) subColumnsVector.elementAt(i);
      RDbColumnInfo col = dpcol.getRDbColumnInfo();
      // Whether a datafilter is required depends on whether the subscription sub-table supports
      // insert. The first column that needs one but has a null or empty filter shows message 272
      // and makes the method return false at once.
      if (col.requiresDatafilter(iParent.getSubMember().getSubscriptionRDbSubTable().supportsInsert())) {
        if (col.getDatafilter() == null || col.getDatafilter().equals("")) {
      	  ((CommonDialog) iParent).showStatusInfo(DSYStringPool.get(272, new String[] {iParent.getSubMember().getTargetSchema() + "." + iParent.getSubMember().getTargetName(), col.getTargetName()}));
      	  return false;
        }
      }
    }

    boolean hasSubscribe = false;
    boolean hasKey = false;
    boolean hasReplicate = false;

    // Scans for at least one subscribed column, one target-key column and one replicated column,
    // stopping early once all three are found.
    for (int i = 0; i < subColumnsVector.size(); i++) {
      DPSubColumn dpcol = (DPSubColumn) subColumnsVector.elementAt(i);
      RDbColumnInfo col = dpcol.getRDbColumnInfo();
      if (col.isSubscribed())
        hasSubscribe = true;
      if (col.isTargetKey())
        hasKey = true;
      if (col.isReplicated())
        hasReplicate = true;

      if (hasSubscribe && hasKey && hasReplicate)
        break;
    }

    // Every failed condition adds its own status message, so several messages can appear together.
    boolean hasUniqueTargetColumns = hasUniqueTargetColumns();
    if (!hasUniqueTargetColumns) {
  	  ((CommonDialog) iParent).showStatusInfo(DSYStringPool.get(170, new String[] {iParent.getSubMember().getTargetSchema() + "." + iParent.getSubMember().getTargetName()}));
    }
    
    if (!hasSubscribe)
  	  ((CommonDialog) iParent).showStatusInfo(DSYStringPool.get(275, new String[] {iParent.getSubMember().getTargetSchema() + "." + iParent.getSubMember().getTargetName()}));
    if (!hasKey)
  	  ((CommonDialog) iParent).showStatusInfo(DSYStringPool.get(273, new String[] {iParent.getSubMember().getTargetSchema() + "." + iParent.getSubMember().getTargetName()}));
    if (!hasReplicate)
  	  ((CommonDialog) iParent).showStatusInfo(DSYStringPool.get(274, new String[] {iParent.getSubMember().getTargetSchema() + "." + iParent.getSubMember().getTargetName()}));

    // The page also needs at least one subscribed non-primary-key column, and no message is shown
    // here when that check alone fails.
    if (hasSubscribe && hasKey && hasUniqueTargetColumns && hasReplicate && DPSubscribeFrame.hasAtLeastOneSubscribedNonPrimaryKey(DSYUtilGUI.toVector(subColumnsVector)))
      return true;
    else
      return false;
  }

  private boolean hasUniqueTargetColumns()
  {
    // The vector is converted to a plain Vector for the static check.
    return DPSubscribeFrame.hasUniqueTargetColumns(DSYUtilGUI.toVector(subColumnsVector));
  }

  public void refreshContainer() {
    // Lets outside callers redraw the table after changing its columns.
    subscribeCols.refreshContainer();
  }
}
