package repl;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.CommonPanel;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.customlogic.CustomLogicPage;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprDialog;

import common.CommonTabbedPane;
import common.GenericObjectVector;
import common.MessageDialog;
import common.ObjectDataInterface;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import navigator.NavStringPool;
import navigator.NavTrace;

/**
 * This class defines the advanced dialog box used by the subscription page.
 */
public class DPSubAdvancedDialog extends CommonDialog 
{   
  private SubscriptionDProprDialog std;
  private GenericObjectVector subMemberVector;
  private DPSubMember  iDefAdvanceItem;
  private ReplDBInterface iDatabase;
  private DPSubscribeFrame iParent;

  private JPanel       iSrcTgtPanel;
  private JPanel       iSrcTgtWestPanel;
  private JLabel       iSrcNameLabel; 
  private JLabel       iSrcName; 
  private JLabel       iTgtNameLabel; 
  private JLabel       iTgtName; 
  private JPanel       iButtonPanel;
  private JPanel       iButtonEastPanel;
  private JButton      iButtonOK;
  private JButton      iButtonCancel;
  private JButton      iButtonHelp;
  private boolean      iUOWColumnsAdded             ;


  private CommonPanel iNotebookPanel;
  private CommonTabbedPane iNotebook;

  private DPSubAdvTgtTyp iAdvTgtTyp;
  private DPSubAdvTgtCol iAdvTgtCol;
  private DPSubAdvRows   iAdvRows;

  private CustomLogicPage clPage;
  /**
   * Finalize method    
   */
  public void finalize() 
  {
    subMemberVector = null;
    iDefAdvanceItem = null;
    iDatabase = null;
    iParent = null;
    iSrcTgtPanel = null;
    iSrcTgtWestPanel = null;
    iSrcNameLabel = null;; 
    iSrcName = null;; 
    iTgtNameLabel = null;; 
    iTgtName = null;; 
    iButtonPanel = null;
    iButtonEastPanel = null;
    iButtonOK = null;
    iButtonCancel = null;
    iButtonHelp = null;
    iNotebookPanel = null;
    iNotebook = null;

    iAdvTgtTyp = null;
    iAdvTgtCol = null;
    std = null;

    try {super.finalize();}catch(Throwable t){};
  }

  /**
   * Constructor for the DPSubAdvancedDialog class.   
   *    
   * @param database The source database or ReplDBInterface   
   * @param selectedMmembers The selected members or ObjectDataInterface[]   
   * @param parent The parent frame or DPSubscribeFrame   
   */
  public DPSubAdvancedDialog(ReplDBInterface database, 
    ObjectDataInterface[] selectedMmembers, DPSubscribeFrame parent) 
  {
    this(null, database, selectedMmembers, parent);
  }

  /**
   * Constructor for the DPSubAdvancedDialog class.   
   *    
   * @param std The subscription table or SubscriptionDProprDialog   
   * @param database The source database or ReplDBInterface   
   * @param selectedMmembers The selected members or ObjectDataInterface[]   
   * @param parent The parent frame or DPSubscribeFrame   
   */
  public DPSubAdvancedDialog(SubscriptionDProprDialog std, ReplDBInterface database, 
    ObjectDataInterface[] selectedMmembers, DPSubscribeFrame parent) 
  {
    // The dialog is modal and is owned by the parent's frame. The parent must be non-null, because
    // it is dereferenced before any field is set.
    super(parent.getParentFrame(), ReplStringPool.get(2), true, 0L);
    setHelp("redw04", "");
    iDatabase = database;
    iParent = parent;
    this.std = std;
    if (selectedMmembers != null) 
    {
	    // Only the first selected member is used. If the array is null, iDefAdvanceItem stays null
	    // and initialize() fails on it. An empty array fails here on index 0.
	    iDefAdvanceItem = (DPSubMember) selectedMmembers[0];
    }
    // run() builds, fills and shows the dialog from inside the constructor. Every field it reads
    // must be assigned above this call.
    run();
  }

  /**
   * Returns true if this is for SubscriptionTable.   
   *    
   * @return True if STD else false   
   */
  public boolean isSTD() { return getSTD() != null; }

  /**
   * Returns the subscription table   
   *    
   * @return The SubscriptionDProprDialog   
   */
  public SubscriptionDProprDialog getSTD() { return std; }

  /**
   * This method enables or disables the OK button.   
   *    
   * @param enable Sets the state of the OK button enabled or disabled   
   */
  public void enableOKButton(boolean enable) 
  {
    iButtonOK.setEnabled(enable);
  }

  /**
   * refreshAdvTgtColContainer Method   
   */
  public void refreshAdvTgtColContainer() 
  {
    iAdvTgtCol.refreshContainer();
  }

  /**
   * @return The DPSubMember object being handled by this notebook
   */
  DPSubMember getSubMember() 
  {
    return iDefAdvanceItem;
  }

  /**
   * setUOWColumnsAdded Method   
   */
  public void setUOWColumnsAdded(boolean isAdded) 
  {
    iUOWColumnsAdded = isAdded;
  }

  /**
   * isUOWColumnsAdded Method   
   */
  public boolean isUOWColumnsAdded() 
  {
    return iUOWColumnsAdded;
  }

  /**
   * Method used to run the dialog     
   */
  public void run() 
  {
    makeLayout();
    initialize();

    addStatusLine();
    //Reset the page valid flag after initialization.
    iAdvTgtCol.MDAC_isPageValid();

    pack();
    // A minimum size of 630x400 is applied only for subscription-table parents. A larger packed
    // size is kept: for example, a packed size of 700x350 becomes 700x400.
    if (iParent.isSTD())
    {

      int windowWidth  = 630;
      int windowHeight = 400;

      if (getSize().width > windowWidth)
      {
        windowWidth = getSize().width;
      }

      if(getSize().height > windowHeight)
      {
        windowHeight = getSize().height;
      }

      setSize(windowWidth, windowHeight);
    }
    setVisible(true);

  }

  /**
   * Method used to create the layout of the dialog  
   */
  private void makeLayout() 
  {
    JPanel panel = getPanel();

    makeMainPanel(panel);

    setClient(panel);

    // Listeners are attached after makeMainPanel(), because that is where the notebook and buttons
    // are created.
    iNotebook.addChangeListener(this);
    addWindowListener(this);
    iButtonOK.addActionListener(this);
    iButtonCancel.addActionListener(this);
    iButtonHelp.addActionListener(this);
  }

  /**
   * Method makes the main dialog panel     
   *    
   * @param panel The main dialog panel
   */
  private void makeMainPanel(JPanel panel) 
  {
    JPanel leftPanel;
    JPanel rightPanel;

    panel.setLayout(new BorderLayout());
    panel.setBorder(new EmptyBorder(5,2,5,2));

    iSrcTgtPanel = getPanel();
    leftPanel = getPanel();
    rightPanel = getPanel();

    iSrcTgtPanel.setLayout(new BorderLayout(5,0));
    leftPanel.setLayout(new GridLayout(2,1));
    rightPanel.setLayout(new GridLayout(2,1));

    iSrcNameLabel = new JLabel(ReplStringPool.get(67));;
    leftPanel.add(iSrcNameLabel);      
    iTgtNameLabel = new JLabel(ReplStringPool.get(86));;
    leftPanel.add(iTgtNameLabel);      
    iSrcName = new JLabel();
    rightPanel.add(iSrcName);
    iTgtName = new JLabel();
    rightPanel.add(iTgtName);
    iSrcTgtPanel.add("West", leftPanel);
    iSrcTgtPanel.add("Center", rightPanel);

    // Place target name at left and OK etc. buttons at right:
    iSrcTgtWestPanel = getPanel();
    iSrcTgtWestPanel.setLayout(new BorderLayout());
    iSrcTgtWestPanel.add("West", iSrcTgtPanel);

    iButtonPanel = getPanel();
    iButtonPanel.setLayout(new GridLayout(1,3,10,0));
    iButtonOK = new JButton(NavStringPool.get(366));
    iButtonPanel.add(iButtonOK);
    iButtonCancel = new JButton(NavStringPool.get(69));
    iButtonPanel.add(iButtonCancel);
    iButtonHelp = new JButton(NavStringPool.get(66));
    iButtonPanel.add(iButtonHelp);

    iButtonEastPanel = getPanel();
    iButtonEastPanel.setLayout(new BorderLayout());
    iButtonEastPanel.add("East", iButtonPanel);

    panel.add("North",  iSrcTgtWestPanel);
    iNotebookPanel = (CommonPanel)getPanel();
    iNotebook = new CommonTabbedPane(JTabbedPane.TOP);

    // The type page is always created, even when it is not added as a tab for a subscription
    // table. initialize(), setColPage() and buttonOK_Action() all call it.
    iAdvTgtTyp = new DPSubAdvTgtTyp(this);
    if (!isSTD() )
      iNotebook.add(ReplStringPool.get(88), iAdvTgtTyp);
    iAdvTgtCol = new DPSubAdvTgtCol(this);
    iNotebook.add(ReplStringPool.get(84), iAdvTgtCol);
    iAdvRows = new DPSubAdvRows(this);
    iNotebook.add(ReplStringPool.get(59), iAdvRows);

    // The type and column pages are linked to each other, so each can consult the other.
    iAdvTgtTyp.setColPage(iAdvTgtCol);  
    iAdvTgtCol.setTypPage(iAdvTgtTyp);   

    iNotebookPanel.setLayout(new GridLayout(1, 1, 0, 0));
    iNotebookPanel.add(iNotebook);

    panel.add("Center", iNotebookPanel);
    panel.add("South", iButtonEastPanel);

    // Custom logic page for subscription tables
    if( iParent.isSTD() && CustomLogicInstance.isSupported() )
    {
      clPage = new CustomLogicPage( getSubMember().getSubscriptionRDbSubTable().getCustomLogic(), 
                                    new int[]{3, 
                                              4, 
                                              6, 
                                              5, 
                                              7 });
      iNotebook.add(DSYStringPool.get(68), clPage);
    }
  }

  /**
   * Initializes the components for this dialog.     
   */
  void initialize() 
  {
    iSrcName.setText(iDefAdvanceItem.getSourceSchema() + "." + iDefAdvanceItem.getSourceName());
    iTgtName.setText(iDefAdvanceItem.getTargetSchema() + "." + iDefAdvanceItem.getTargetName());
    iAdvTgtTyp.initialize();
    iAdvTgtCol.initialize();
    iAdvRows.initialize();
  }

  /**
   * This is called when the selected tab page changes.      
   *    
   * @param e The event
   */
  public void stateChanged(ChangeEvent e) 
  {
    NavTrace t = new NavTrace(this, "stateChanged");
    if (e.getSource() ==  iNotebook) {
      // Tabs are told apart by their title text, so these strings must match the ones used when
      // the tabs were added. Entering the Columns tab also refreshes its unit-of-work columns.
      if (iNotebook.getTitleAt(iNotebook.getSelectedIndex()).equals
                         (ReplStringPool.get(84))) 
      { 
        iAdvTgtCol.updateUOW(); 
        setHelp("redw05", "");
      }
      else if (iNotebook.getTitleAt(iNotebook.getSelectedIndex()).equals
                         (ReplStringPool.get(88))) 
      { setHelp("redw04", ""); }
      else if (iNotebook.getTitleAt(iNotebook.getSelectedIndex()).equals
                         (ReplStringPool.get(59))) 
      { setHelp("redw10", ""); }
    }
    t.x();	

    // Revalidate the columns page.
    iAdvTgtCol.MDAC_isPageValid();

  }

  /**
   * This is called when a button is pressed on the dialog.     
   *    
   * @param e The action event
   */
  public void actionPerformed(ActionEvent e) 
  {
    NavTrace t = new NavTrace(this, "actionPerformed");

    if (e.getSource() == iButtonOK) 
    {
      // Do extra edits, then fill iDefAdvanceItem from data:
      buttonOK_Action();
    } 
    else if (e.getSource() == iButtonCancel)
    {
      dispose();
    } 
    else if (e.getSource() == iButtonHelp) 
    {
      showHelp();
    }

    // The superclass handler runs for every button, after this class's own handling, including
    // after dispose().
    super.actionPerformed(e);

    t.x(e.getSource().toString());
  }

  /**
   * windowClosing is overriden for this dialog.   
   *    
   * @param e The window event
   */
  public void windowClosing(WindowEvent e)
  {
    NavTrace t = new NavTrace(this, "windowClosing");
 	  super.windowClosing(e);
    // The dialog is hidden before it is disposed.
    setVisible(false);
 	  dispose();
    t.x();
  }   

  /**
   * Method to do extra edits   then fill iDefAdvanceItem from data    
   */
  private void buttonOK_Action() 
  {
    // Set the ColumnVector for the subMember:
    if (! getSubMember().isOldMember()) 
    {
      boolean atLeastOneColIsSelected = false;
      Vector v = iAdvTgtCol.getColList().getVectorContents();
      for (Enumeration e = v.elements(); e.hasMoreElements(); ) 
      {
        DPSubColumn column = (DPSubColumn)e.nextElement(); 

        // Force unselect non-master columns for replica targets of source views.
        if ( iAdvTgtTyp.isReplica() ) {
           if (getSubMember().getMemberDef().getSourceViewQual() > 0) {
              if (! column.isMaster() ) 
                 column.setSubscribe(false);
           }
        }

        if (column.getSubscribe())
        {
          atLeastOneColIsSelected = true;
        }
      } // loop all columns
 
      // If none is selected, direct user to the Columns page:
      if (! atLeastOneColIsSelected) {
        // When no column is subscribed, the user is sent to the Columns tab and nothing is saved.
        // The dialog also stays open, because dispose() is skipped.
        iNotebook.setSelectedComponent(iAdvTgtCol);
        return;
      }

      // Set target type data from type page.
      if (iAdvTgtTyp.isReplica()) 
      {
        getSubMember().getMemberDef().setTargetTypeID(8);
      } 
      else if (iAdvTgtTyp.isUserCopy()) 
      {
        getSubMember().getMemberDef().setTargetTypeID(1);
      } 
      else if (iAdvTgtTyp.isStagingTable()) 
      {
        // For a staging table, the unit-of-work option takes precedence over the source-for-future
        // option.
        if (iAdvTgtTyp.isUOWTabCol()) 
		  getSubMember().getMemberDef().setTargetTypeID(5);
		else 
		  if (iAdvTgtTyp.isSrcForFuture()) 
            getSubMember().getMemberDef().setTargetTypeID(4);
		  else
            getSubMember().getMemberDef().setTargetTypeID(3);
      } 
      else if (iAdvTgtTyp.isPointInTime()) 
      {
        getSubMember().getMemberDef().setTargetTypeID(2);
      } 
      else if (iAdvTgtTyp.isBaseAggregate()) 
      {
        getSubMember().getMemberDef().setTargetTypeID(6);
      } 
      else if (iAdvTgtTyp.isChangeAggregate()) 
      {
        getSubMember().getMemberDef().setTargetTypeID(7);
      }
      
      // Set the selected temp V vector as the members ColumnList:
      Vector colList = getSubMember().getMemberDef().getTargetColumnList();
      colList.removeAllElements();;
      for (Enumeration e = v.elements(); e.hasMoreElements(); ) 
      {
        DPSubColumn column = (DPSubColumn)e.nextElement(); 
        colList.addElement(column );;
      }

      // Show an advice message when the base aggregate type is picked.
      if ( getSubMember().getMemberDef().getTargetTypeID()
                 == 6) 
      {
	    new MessageDialog
          (getParentFrame(), "DBA6100", null, 0, null, this, true);
      }
    }
    // The where clause is saved for old members too, even though their column and type settings
    // are left untouched above.
    getSubMember().getMemberDef().setWhereClause(iAdvRows.getWhereClause());
      
    if (iParent.isSTD())
    {
      getSubMember().getSubscriptionRDbSubTable().setWhere_clause(iAdvRows.getClientWhereClause());
      if( CustomLogicInstance.isSupported() )
        getSubMember().getSubscriptionRDbSubTable().setCustomLogic(clPage.getCustomLogicInstances());
    }

    // The dialog closes only on this path. The early return above leaves it open.
    dispose();
  }

}
